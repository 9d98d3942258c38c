package ui.widget;

import javax.swing.JPanel;

/** Content of the dialog's mode 11: an empty area of the dialog's client size. */
final class ModeElevenPanel extends JPanel implements Refreshable {
	ModeElevenPanel(CaptionPanel owner) {
		setOpaque(false);
		setLayout(null);
		setSize(484, 290);
	}

	public void refresh() {
		repaint();
	}
}
