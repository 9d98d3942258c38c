/*
 * Pairs the icon and file name shown together in the file list's name column.
 */
package ui.widget;

import javax.swing.Icon;

final class FileEntry {
	
	public Icon icon;
	public String name;

	public FileEntry(Icon icon, String name) {
		super();
		this.icon = null;
		this.name = null;
		this.icon = icon;
		this.name = name;
	}

}
