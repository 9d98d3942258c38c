package ui.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.AppContext;
import resource.ImageResources;

/**
 * Base of the settings sliders: a fixed-size panel holding a position, painted by the subclass
 * and moved by its clicks. The click listener is registered first, so listeners added later see
 * the new position.
 */
abstract class BasePanel extends javax.swing.JPanel {
	private int position = 0;

	protected BasePanel(int width, int height) {
		setOpaque(false);
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (isEnabled())
					onClick(e.getX());
			}
		});
	}

	protected abstract void paintContent(Graphics g);

	/** x is the click's position in the panel. */
	protected abstract void onClick(int x);

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
		repaint();
	}

	/** The images of the sliders: thumb, track, step and the colour-depth tracks. */
	public ImageResources getIcons() {
		return AppContext.getInstance().getImageResources();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(getForeground());
		paintContent(g);
	}
}
