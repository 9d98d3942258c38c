package ui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for UnlockPanel's OK button.
 */
final class ButtonListener extends MouseAdapter
{

	private UnlockPanel panel;

	ButtonListener(UnlockPanel panel)
	{
		super();
		this.panel = panel;
	}

	public final void mouseClicked(MouseEvent e) {
		if (e.getSource() == panel.okButton)
		{
			// Unlocked before closing, so getLockState reads 0 during close.
			panel.lockState = 0;
			panel.controller.close();
		}
	}

}
