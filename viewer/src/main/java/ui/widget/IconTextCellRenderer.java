/*
 * Renders a table cell as the icon and name of a FileEntry, and leaves other values to the default
 * renderer.
 */
package ui.widget;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a FileEntry cell as its icon and name. */
final class IconTextCellRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof FileEntry) {
			FileEntry entry = (FileEntry) value;
			setIcon(entry.icon);
			setText(entry.name);
		} else {
			// The renderer is reused from cell to cell, so a non-FileEntry cell must clear the
			// icon of the previous cell.
			setIcon(null);
		}
		return this;
	}
}
