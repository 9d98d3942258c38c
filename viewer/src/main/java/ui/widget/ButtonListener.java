/*
 * Mouse handler with two modes, chosen by which constructor built it. For an UnlockPanel, a click
 * on the OK button unlocks the panel and closes it. For a ReceivedFilesPanel, it recolours buttons
 * on hover and, on a click, deletes the selected entries, opens the received-files folder or
 * closes the window. Every method tests filesPanel first; whichever panel reference the
 * constructor did not set stays null.
 */
package ui.widget;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;

import app.AppContext;
import decorder.viewer.channel.model.ReceiverConfig;

/**
 * Mouse handler for UnlockPanel's OK button and for the buttons of ReceivedFilesPanel.
 */
final class ButtonListener extends MouseAdapter
{

	private UnlockPanel panel;

	private ReceivedFilesPanel filesPanel = null;

	ButtonListener(UnlockPanel panel)
	{
		super();
		this.panel = panel;
	}

	ButtonListener(ReceivedFilesPanel panel) {
		super();
		this.filesPanel = panel;
	}

	@Override
	public final void mouseEntered(MouseEvent ev) {
		// Hover colours apply only in files mode; the UnlockPanel OK button keeps its colour.
		if (filesPanel == null)
			return;
	  	// This is an exact class match, so subclasses of JButton are not recoloured.
	  	if(ev.getSource().getClass().equals(JButton.class)) {
	  		JButton button = (JButton)ev.getSource();
	  		// uiType 1 highlights in blue and restores black; other types highlight in yellow and
	  		// restore white, as mouseExited does.
	  		if(AppContext.uiType == 1) {
	  			button.setForeground(Color.BLUE);
	  		} else {
	  			button.setForeground(Color.YELLOW);
	  		}
	  	}
	}
	@Override
	public final void mouseExited(MouseEvent ev) {
		if (filesPanel == null)
			return;
	  	if(ev.getSource().getClass().equals(JButton.class)) {
	  		JButton button = (JButton)ev.getSource();
	  		if(AppContext.uiType == 1) {
	  			button.setForeground(Color.BLACK);
	  		} else {
	  			button.setForeground(Color.WHITE);
	  		}
	  	}      		
	}

	public final void mouseClicked(MouseEvent e) {
		// Files mode handles the event and returns before the UnlockPanel check, because panel is
		// null in that mode.
		if (filesPanel != null) {
			filesClicked(e);
			return;
		}
		if (e.getSource() == panel.okButton)
		{
			// getLockState reports 0 as unlocked.
			panel.lockState = 0;
			panel.controller.close();
		}
	}

	private void filesClicked(MouseEvent ev) {
		if (ev.getSource() == filesPanel.deleteButton) {
			Preferences pref = Preferences.userNodeForPackage(ReceiverConfig.class);
			// removeSelectedRows returns the removed keys as strings, and each key is also removed
			// from the user Preferences node for ReceiverConfig's package.
			ArrayList delete = filesPanel.fileList.removeSelectedRows();
			for (int i = 0; i < delete.size(); i++) {
				// Preferences.remove rejects keys longer than MAX_KEY_LENGTH (80 characters), so
				// longer keys go through ReceivedFilesPanel.removeEntry instead.
				if (((String) delete.get(i)).length() > Preferences.MAX_KEY_LENGTH) {
					ReceivedFilesPanel.removeEntry(pref, (String) delete.get(i));
				} else {
					pref.remove((String) delete.get(i));
				}
			}
		} else if (ev.getSource() == filesPanel.openFolderButton) {
			AppContext.getInstance().getScreenViewer().openRevFolder();
		} else if(ev.getSource() == filesPanel.closeButton) {
			filesPanel.state = 1;
			filesPanel.frame.close();
		}		
	}

}
