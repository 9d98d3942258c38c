/*
 * Draws a framed tooltip that splits its tip text on newlines. getPreferredSize and paintComponent
 * both call lines, so the box is sized from the same lines it paints: the widest line plus 12
 * pixels across, and one font height per line plus 8 down.
 */
package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JToolTip;

/**
 * Tooltip of the menu buttons: the text is "title\nmessage", shown on two lines with the title in
 * bold. The top-menu variant has a dark background.
 */
public class MenuToolTip extends JToolTip {
	private final boolean topMenu;

	public MenuToolTip(boolean topMenu) {
		this.topMenu = topMenu;
		setOpaque(true);
		setBackground(topMenu ? new Color(48, 48, 48) : new Color(255, 255, 225));
		setForeground(topMenu ? Color.WHITE : Color.BLACK);
	}

	private String[] lines() {
		String text = getTipText();
		// A null tip gives no lines, so the preferred size shrinks to the bare 12 by 8 padding.
		return (text == null) ? new String[0] : text.split("\n");
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int w = 0;
		String[] lines = lines();
		for (int i = 0; i < lines.length; i++)
			w = Math.max(w, fm.stringWidth(lines[i]));
		return new Dimension(w + 12, lines.length * fm.getHeight() + 8);
	}

	public void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(topMenu ? Color.GRAY : Color.BLACK);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(getForeground());
		FontMetrics fm = getFontMetrics(getFont());
		String[] lines = lines();
		for (int i = 0; i < lines.length; i++) {
			g.setFont(getFont().deriveFont(i == 0 ? Font.BOLD : Font.PLAIN));
			// Baselines step one font height down from 4 + ascent: with ascent 12 and height 16,
			// the lines sit at y 16, 32 and 48.
			g.drawString(lines[i], 6, 4 + fm.getAscent() + i * fm.getHeight());
		}
	}
}
