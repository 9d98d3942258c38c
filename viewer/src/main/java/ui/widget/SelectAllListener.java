/*
 * Applies the header checkbox's state to the check column of every row and, under a FileSendPanel
 * parent, updates that panel's buttons afterwards.
 */
package ui.widget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

final class SelectAllListener implements ItemListener {
	
	private FileListPanel owner;
	
    SelectAllListener(FileListPanel owner) {
		super();
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e) {
        Object o = e.getSource();
        if (!(o instanceof AbstractButton)) {
            return;
        }

        // Get the new state of event source
        boolean checked = e.getStateChange() == ItemEvent.SELECTED ? true : false;
        
        // Update states of checkboxes
        for (int i = 0; i < owner.table.getRowCount(); i++) {
        	// Column 0 is the check column in both view and model, since only column 5 was removed
        	// from the view.
        	owner.table.setValueAt(new Boolean(checked), i, 0);
        }

        //Update buttons
        if (owner.parent.getClass() == FileSendPanel.class) {
        	((FileSendPanel)owner.parent).updateButtons();
        }

    }

}
