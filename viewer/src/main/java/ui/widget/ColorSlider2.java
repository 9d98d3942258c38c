package ui.widget;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Colour-depth slider of the connection settings: four positions (4 colours, 256 colours, high
 * colour, true colour) on a plain track.
 */
final class ColorSlider2 extends BasePanel {
	private static final int COUNT = 4;
	private final int margin = 4;
	private final int thumbWidth = 9;

	ColorSlider2() {
		super(175, 22);
		setForeground(Color.WHITE);
	}

	private int step() {
		return (getWidth() - 2 * margin - thumbWidth) / (COUNT - 1);
	}

	@Override
	protected void paintContent(Graphics g) {
		int y = getHeight() / 2;
		g.drawLine(margin, y, getWidth() - margin, y);
		for (int i = 0; i < COUNT; i++)
			g.drawLine(margin + thumbWidth / 2 + step() * i, y + 4, margin + thumbWidth / 2 + step() * i, y + 6);
		g.drawImage(getIcons().thumbIcon.getImage(), margin + step() * getPosition(), 1, thumbWidth,
				getHeight() - 2, this);
	}

	/** Moves to the position nearest to x. */
	@Override
	protected void onClick(int x) {
		int n = (x - margin + step() / 2) / Math.max(1, step());
		setPosition(Math.max(0, Math.min(COUNT - 1, n)));
	}
}
