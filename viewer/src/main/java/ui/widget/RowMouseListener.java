/*
 * Routes table mouse events by the exact class of the panel's parent: a double click opens the
 * selected file only under ReceivedFilesPanel, and any release under FileSendPanel updates that
 * panel's buttons.
 */
package ui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowMouseListener extends MouseAdapter {
	
	private FileListPanel owner;

	RowMouseListener(FileListPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
    	if(e.getClickCount() == 2) {
    		if (owner.parent.getClass() == ReceivedFilesPanel.class) {
    			// Open file
    			owner.openSelected();
    		}
    	}
    }
	
	@Override
	public final void mouseReleased(MouseEvent e) {
        if (owner.parent.getClass() == FileSendPanel.class) {
        	((FileSendPanel)owner.parent).updateButtons();
        }
    }
}
