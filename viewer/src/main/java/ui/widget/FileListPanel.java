/*
 * Builds a checkbox table of files inside a scroll pane, and lets callers add rows, count or
 * remove the checked ones, and open a file with a double click. Each model row holds six values: a
 * check flag, a FileEntry, size, type and date strings, and a path whose column is removed from
 * the view. SelectAllListener and RowMouseListener read this panel's table, model and parent
 * directly. Opening a file stores the launched process in a field that ErrorStreamReader then
 * reads.
 */
package ui.widget;

import app.AppContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class FileListPanel {
	
	private Object[] columnNames = null;
	private Object[][] rowData = null;
	
	DefaultTableModel tableModel = null;
	JTable table = null;

	private JScrollPane scrollPane = null;

	JPanel parent = null;

	Process process = null; 
	
	public FileListPanel(JPanel parent) {
		// Titles come from localized strings; the first is blank because its header is drawn by
		// the checkbox renderer, and PATH never shows because that column leaves the view.
		columnNames = new Object[]{"", AppContext.getInstance().getString("S_FILENAME"), AppContext.getInstance().getString("S_FILESIZE"), AppContext.getInstance().getString("S_FILETYPE"), AppContext.getInstance().getString("S_FILEDATE"), "PATH"};
		rowData = new Object[][]{};
		
		this.parent = parent;
		
		// Create Table.
		initTable();

		attachMouseListener();
	}
	
	private void initTable() {
		DefaultTableCellRenderer renderer;
		TableColumnModel columnModel;
		TableColumn column;
		tableModel = new EditableTableModel(rowData, columnNames);
		table = new JTable(tableModel);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		// Fix column order. Not allow drag the columns to change order. 
		table.getTableHeader().setReorderingAllowed(false);
		
		// Set the first column
		columnModel = table.getColumnModel();
		column = columnModel.getColumn(0);
		// Add "Select all" machanism to the header
		HeaderCheckBox headerCheckBox = new HeaderCheckBox(createItemListener());
        column.setHeaderRenderer(headerCheckBox);
        // Check box. 
		column.setCellEditor(table.getDefaultEditor(Boolean.class));
		column.setCellRenderer(table.getDefaultRenderer(Boolean.class));
		column.setPreferredWidth(25);
		
		// Set the second column.
		column = columnModel.getColumn(1);
		// icon and text.
		column.setCellRenderer(new IconTextCellRenderer());
		column.setPreferredWidth(120);

		// Set the third col.
		renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		column = columnModel.getColumn(2);
		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);
		
		// Set the 4th col.
		column = columnModel.getColumn(3);
		column.setPreferredWidth(90);

		// Set the 5th col.
		column = columnModel.getColumn(4);
		renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
 		column.setCellRenderer(renderer);
		column.setPreferredWidth(130);
		
		// Set the hidden column.
		column = columnModel.getColumn(5);
		// removeColumn drops the column only from the view's column model, so the path stays in
		// the table model at index 5, where removeSelectedRows reads it.
		table.removeColumn(column);
		
		// Set up scroll Panel.
		scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(416, 155));
		scrollPane.getViewport().setBackground(Color.WHITE);

	}

	private void attachMouseListener() {
		table.addMouseListener(createMouseListener());
	}
	
	
	/**
	 * Each item must be an Object[] of at least six values matching the casts below, or a
	 * ClassCastException ends the loop after the rows already added.
	 */
	public final void addRows(ArrayList items) {
		Object[] args;
		for (int i = 0; i < items.size(); ++i) {
			args = (Object[])items.get(i);
			tableModel.addRow(new Object[]{(Boolean)args[0], (FileEntry)args[1], (String)args[2], (String)args[3], (String)args[4], (String)args[5]});
		}
	}
	
	public final Vector getDataVector() {
		return tableModel.getDataVector();
	}

	public final JScrollPane getScrollPane() {
		return this.scrollPane;
	}
	
	void openSelected() {
		FileEntry en;
		// The selected view row is used directly as a model row; the two line up while no row
		// sorter is set.
		en = (FileEntry)tableModel.getValueAt(table.getSelectedRow(), 1);
		if (AppContext.osType == 1) {
			try {
				// A process is launched with the Open command on the file under
				// AppContext.getPath(2) only when osType is 1; other OS types leave the process
				// field as it was.
				process = new ProcessBuilder("Open", AppContext.getPath(2) + "/" + en.name).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ErrorStreamReader en_reader;
		// The reader is started in every case and reads whatever process the field holds.
		en_reader = new ErrorStreamReader(this);
		en_reader.start();
	}

	public final ArrayList removeSelectedRows() {
		ArrayList files = new ArrayList();
		// Walks from the last row down, so removing row i never shifts a row not yet checked; with
		// rows 1 and 2 of three checked, row 2 goes first and the paths come back in reverse
		// order.
		for(int i = table.getRowCount() - 1; i >= 0; --i) {
			if ((Boolean)tableModel.getValueAt(i, 0)) {
				files.add(tableModel.getValueAt(i, 5));
				tableModel.removeRow(i);
			}
		}
		return files;
	}

	public final int countSelected() {
		int count = 0;
		for(int i = 0; i < table.getRowCount(); ++i) {
			if ((Boolean)tableModel.getValueAt(i, 0)) {
				++count;
			}
		}
		return count;
		
	}

	private  int getRowCount() {
		return table.getRowCount();
	}
	
	private ItemListener createItemListener() {
	    return new SelectAllListener(this);
	}
	
	private MouseListener createMouseListener() {
	    return new RowMouseListener(this);
	}
}
