package ui.widget;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;

import app.AppContext;
import decorder.viewer.channel.model.ReceiverConfig;

final class ButtonListener extends MouseAdapter {

	private ReceivedFilesPanel panel = null;
	
	ButtonListener(ReceivedFilesPanel panel) {
		super();
		this.panel = panel;
	}
	
	@Override
	public final void mouseEntered(MouseEvent ev) {
	  	// Exact class match: only plain JButton sources change colour, not subclasses.
	  	if(ev.getSource().getClass().equals(JButton.class)) {
	  		JButton button = (JButton)ev.getSource();
	  		if(AppContext.layout == 1) {
	  			button.setForeground(Color.BLUE);
	  		} else {
	  			button.setForeground(Color.YELLOW);
	  		}
	  	}
	}
	@Override
	public final void mouseExited(MouseEvent ev) {
	  	if(ev.getSource().getClass().equals(JButton.class)) {
	  		JButton button = (JButton)ev.getSource();
	  		// These restore the colours createButton set for each layout.
	  		if(AppContext.layout == 1) {
	  			button.setForeground(Color.BLACK);
	  		} else {
	  			button.setForeground(Color.WHITE);
	  		}
	  	}      		
	}
	
	@Override
	public final void mouseClicked(MouseEvent ev) {
		// Buttons are compared by identity with the panel's own fields.
		if (ev.getSource() == panel.deleteButton) {
			Preferences pref = Preferences.userNodeForPackage(ReceiverConfig.class);
			ArrayList delete = panel.fileList.removeSelectedRows();
			for (int i = 0; i < delete.size(); i++) {
				// Longer names are stored as values under a placeholder key, so they are removed
				// by value.
				if (((String) delete.get(i)).length() > 80) {
					ReceivedFilesPanel.removeEntry(pref, (String) delete.get(i));
				} else {
					pref.remove((String) delete.get(i));
				}
			}
		} else if (ev.getSource() == panel.openFolderButton) {
			AppContext.getInstance().getWindowManager().closeAll();
		} else if(ev.getSource() == panel.closeButton) {
			// The state is reset before the parent frame closes.
			panel.state = 1;
			panel.frame.close();
		}		
	}
}
