package ui.widget;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import app.AppContext;

/**
 * This listener is shared by the panel's three buttons and four sliders. Hover colouring applies
 * to buttons only, while clicks are handled for all seven.
 */
final class SettingsMouseListener extends MouseAdapter {

	/** The screen settings panel */
	private ScreenSettingsPanel owner = null;

	/**
	 * Create and initialize a new mouse listener for the screen settings panel.
	 */
	SettingsMouseListener(ScreenSettingsPanel parent) {
		super();
		this.owner = parent;
	}

	/**
	 * mouse listener method to perform action on mouse moving over a button
	 * 
	 * @param event
	 *            The mouse event object.
	 */
	@Override
	public final void mouseEntered(MouseEvent event) {

		// This is an exact class match, so a JButton subclass gets no hover colour. The hover
		// colours pair with the defaults set in createButton.
		if (event.getSource().getClass().equals(JButton.class)) {
			JButton button = (JButton) event.getSource();
			if (AppContext.uiType == 1) {
				button.setForeground(Color.BLUE);
			} else {
				button.setForeground(Color.YELLOW);
			}
		}
	}

	/**
	 * mouse listener method to perform action on mouse leaving a button
	 * 
	 * @param event
	 *            The mouse event object.
	 */
	@Override
	public final void mouseExited(MouseEvent event) {

		if (event.getSource().getClass().equals(JButton.class)) {

			JButton button = (JButton) event.getSource();
			if (AppContext.uiType == 1) {
				button.setForeground(Color.BLACK);
			} else {
				button.setForeground(Color.WHITE);
			}
		}
	}

	/**
	 * mouse listener method to perform an action on clicking a slider or a
	 * button.
	 * 
	 * @param event
	 *            The mouse event object.
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {

		// Perform on click action
		if (event.getSource() == owner.colorSlider) {

			// Slider clicks only refresh labels, and nothing is sent until OK or Apply is pressed.
			owner.updateColorLabel();
		} else if (event.getSource() == owner.resolutionSlider) {

			owner.updateResolutionLabel();
		} else if (event.getSource() == owner.depthSlider) {

			owner.updateDepthLabel();
		} else if (event.getSource() == owner.okButton) {

			// Check if any settings have changed
			if (owner.hasSettingsChanged()) {
				// Apply the new settings
				AppContext
						.getInstance()
						.getScreenViewer()
						.changeSettings(owner.getControlMode(), owner.getNetworkType(),
								owner.getBitsPerPixel(), owner.getJpgQuality());
			}

			// Check if the resolution has changed
			if (owner.hasResolutionChanged()) {
				// Send the new resolution to the server
				owner.sendResolution();
			}

			// Save the scroll settings
			owner.saveSettings();

			// OK applies exactly as Apply does, then closes. changeSettings runs before the
			// resolution message, and each is sent only when its values changed.
			owner.parent.close();

		} else if (event.getSource() == owner.cancelButton) {

			// Cancel sends and saves nothing, including the scroll checkboxes.
			owner.parent.close();

		} else if (event.getSource() == owner.applyButton) {

			// Check if any settings have changed
			if (owner.hasSettingsChanged()) {
				// Apply the new settings
				AppContext
						.getInstance()
						.getScreenViewer()
						.changeSettings(owner.getControlMode(), owner.getNetworkType(),
								owner.getBitsPerPixel(), owner.getJpgQuality());
			}

			// Check if the resolution has changed
			if (owner.hasResolutionChanged()) {
				// Send the new resolution to the server
				owner.sendResolution();
			}

			// Save the scroll settings
			owner.saveSettings();

		}
	}

}
