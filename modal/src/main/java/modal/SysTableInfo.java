package modal;

/** One table of the system-info page, shown when the tree node with key parentKey is selected. */
public class SysTableInfo {
	public int parentKey;
	public String[] columnNames;
	/** The cells row by row: columnNames.length values per row. */
	public String[] valueNames;
}
