package modal;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/** A node of the system-info tree with its own key and its parent's key. */
public class SysTreeItem extends TreeItem {
	public int parentKey;
	public int key;
	public int existList;

	public SysTreeItem(Tree parent, int style, int parentKey, int key, int existList) {
		super(parent, style);
		this.parentKey = parentKey;
		this.key = key;
		this.existList = existList;
	}

	public SysTreeItem(TreeItem parent, int style, int parentKey, int key, int existList) {
		super(parent, style);
		this.parentKey = parentKey;
		this.key = key;
		this.existList = existList;
	}

	// SWT refuses subclasses of its widgets unless this check is overridden
	protected void checkSubclass() {
	}
}
