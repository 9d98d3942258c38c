package ui.widget;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Preview of the screen settings: the local window and the remote screen in it as the chosen mode
 * shows them (0 local screen fitted, 1 local screen at the zoom, 2 and 3 the remote screen at the
 * alternate zoom).
 */
final class ImageViewPanel extends JComponent {
	private int viewMode = 0;
	private int zoom = 100;
	private int altZoom = 100;

	public void setViewMode(int mode) {
		viewMode = mode;
		repaint();
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		repaint();
	}

	public int getZoom() {
		return zoom;
	}

	public void setAltZoom(int zoom) {
		altZoom = zoom;
		repaint();
	}

	public int getAltZoom() {
		return altZoom;
	}

	@Override
	protected void paintComponent(Graphics g) {
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(0, 0, w, h);
		int percent = (viewMode == 0) ? 100 : (viewMode == 1) ? zoom : altZoom;
		int sw = Math.min(w - 20, (w - 20) * percent / 100);
		int sh = Math.min(h - 20, (h - 20) * percent / 100);
		g.setColor(Color.GRAY);
		g.fillRect(10, 10, sw, sh);
		g.setColor(Color.WHITE);
		g.drawString(percent + "%", 16, 26);
	}
}
