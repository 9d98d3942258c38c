package ui.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that switches the screen color view when the network type
 * changes.
 */
final class NetworkComboListener implements ActionListener {

	/** The screen setting panel */
	private ScreenSettingsPanel owner = null;

	/**
	 * Create a new network combo listener.
	 * 
	 * @param parent
	 *            The screen settings panel.
	 */
	NetworkComboListener(ScreenSettingsPanel parent) {
		this.owner = parent;
	}

	/**
	 * Interface method implementation.
	 * 
	 * @param event
	 *            The action event object.
	 */
	public final void actionPerformed(ActionEvent event) {

		// Only handle the network combo box
		if (event.getSource() == owner.networkCombo) {

			// Index 1 always shows the description. Index 0 shows the quality slider only for True
			// Color; otherwise the view stays as updateColorLabel last set it.
			if ((owner.networkCombo.getSelectedIndex() == 1)) {
				owner.switchView("desc");
			} else if ((owner.networkCombo.getSelectedIndex() == 0 && owner.colorSlider.getPosition() == 3)) {
				owner.switchView("slider");
			}
		}
	}
}
