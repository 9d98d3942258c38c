/*
 * Table model in which only the first column, index 0, can be edited.
 */
package ui.widget;

import javax.swing.table.DefaultTableModel;

final class EditableTableModel extends DefaultTableModel {
	public EditableTableModel(Object data[][], Object[] columnNames) {
		super(data, columnNames);
	}

	public final boolean isCellEditable(int row, int column) {
		if (column == 0)
			return true;

		return false;
	}
}
