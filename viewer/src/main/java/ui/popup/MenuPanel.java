package ui.popup;

import app.AppContext;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The body of a PaintPopup menu: background, raised border and the splitter lines between item
 * groups. The splitters are painted, not added as children, so the menu's items keep their child
 * indexes.
 */
class MenuPanel extends JPanel {
	private final ArrayList<Integer> splitters = new ArrayList<Integer>();
	private final Color lefttoplineColor = new Color(154, 228, 255);
	private final Color rightbotlineColor = new Color(0, 77, 105);

	/** A splitter line across the menu at y. */
	public void addSplitter(int y) {
		splitters.add(Integer.valueOf(y));
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g.setColor(AppContext.getInstance().getPopupBackground());
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < splitters.size(); i++) {
			int y = splitters.get(i).intValue();
			g.setColor(rightbotlineColor);
			g.drawLine(10, y, w - 10, y);
			g.setColor(lefttoplineColor);
			g.drawLine(10, y + 1, w - 10, y + 1);
		}
		g.setColor(lefttoplineColor);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, 0, 0, h);
		g.setColor(rightbotlineColor);
		g.drawLine(w, 0, w, h);
		g.drawLine(0, h, w, h);
	}
}
