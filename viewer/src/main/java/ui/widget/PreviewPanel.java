/*
 * Draws a dimmed, stretched copy of the preview image from the application settings, and overlays
 * a draggable canvas on the region given by the settings' preview bounds, scaled to the panel. The
 * constructor loads the image, creates the canvas and starts a PreviewRefreshThread. That thread,
 * and every move of the component, calls updateCanvasBounds to rescale and reposition the canvas.
 * The image area sits between a top strip of titleBarHeight pixels and a fixed 15-pixel strip at
 * the bottom, and both drawing and scaling use that same area.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import app.AppContext;

public final class PreviewPanel extends JPanel implements ComponentListener, MouseListener, Refreshable {

	private CaptionPanel owner = null;

	private int panelWidth = 320, panelHeight = 242;
	DraggableImagePanel canvas;
	boolean stopped = false;

	public static int mainLimitX = 0, mainLimitY = 0;
	public static int thumbLimitX = 0, thumbLimitY = 0;

	public PreviewPanel(final CaptionPanel parent) {
		super();
		initPanel();
		registerListeners();
	}

	/**
	 * Once stopped is true, the refresh thread leaves its loop at its next check, after at most
	 * one more pass.
	 */
	public final void setStopped(final boolean val) {
		stopped = true;
	}

	private void initPanel() {
		setLayout(null);
		setSize(panelWidth, panelHeight);
	    setOpaque(false);
	    // The image has to be loaded before the canvas is created so the canvas receives it; if
	    // loading failed, the canvas receives null.
	    loadSourceImage();
	    canvas = new DraggableImagePanel();
	    canvas.setImage(sourceImage);
	    mainLimitX = 1000;
	    mainLimitY = 1000;
	    thumbLimitX = 200;
	    thumbLimitY = 100;
	    add(canvas);
	    startRefreshThread();
	}

	private void registerListeners() {
		addComponentListener(this);
		addMouseListener(this);
	}

	private Image sourceImage = null;

	/**
	 * Any exception from the settings lookup is swallowed, which leaves sourceImage null so that
	 * paintComponent draws nothing.
	 */
	private void loadSourceImage() {
		try {
			sourceImage = AppContext.getInstance().getScreenViewer().settings.getPreviewImage();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the cached image, or retries the load and schedules a repaint, so a later paint can
	 * pick up an image that was missing earlier.
	 */
	private Image getImageOrLoad() {
		if (sourceImage != null) {
			return sourceImage;
		}
		loadSourceImage();
		repaint();
		return sourceImage;
	}

	public static int leftInset = 0;

	/**
	 * Height of the strip above the image; the bottom strip is hard-coded as 15 in paintComponent
	 * and updateCanvasBounds.
	 */
	public static int titleBarHeight = 15;

    @Override
    public final void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        // Until an image exists nothing is painted, and since the panel is not opaque the parent
        // shows through.
        if (sourceImage == null) {
        	return;
        }
        g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, getWidth(), getHeight());
        // The whole source image is stretched into the rectangle from (0, titleBarHeight) to
        // (width, height − 15); for a 320×242 panel that covers y 15 to 227.
        g2.drawImage(getImageOrLoad(), 0, titleBarHeight, getWidth(), getHeight() - 15, 0, 0, sourceImage.getWidth(null), sourceImage.getHeight(null), null);
        g2.setColor(Color.WHITE);
        g2.drawRect(0, 15, getWidth() - 1, getHeight() - 15 - 15);
        // An alpha of 100 out of 255 dims the image and the white frame under a single translucent
        // black layer.
        g2.setColor(new Color(0, 0, 0, 100));
        g2.fillRect(0, 0, getWidth(), getHeight());
    }

	private float scaleX = 0.0f;
	private float scaleY = 0.0f;

	@SuppressWarnings("unused")
	private void setScale(final float x_ratio, final float y_ratio) {
		scaleX = x_ratio;
		scaleY = y_ratio;
	}

	@SuppressWarnings("unused")
	private void updateScale() {
		scaleX = (float)getWidth() / (float)sourceImage.getWidth(null);
		scaleY = (float)(getHeight() - titleBarHeight - 15) / (float)sourceImage.getHeight(null);
		canvas.setScale(scaleX, scaleY);
	}

	@SuppressWarnings("unused")
	private Rectangle scaleRect(final Rectangle rc) {
		rc.x = (int)(rc.x * scaleX);
		rc.y = (int)(rc.y * scaleY);
		rc.width = (int)(rc.width * scaleX);
		rc.height = (int)(rc.height * scaleY);
		canvas.setVisibleRect(rc);
		return rc;
	}

	private static void fetchPreviewBounds() {
		AppContext.getInstance().getScreenViewer().settings.getPreviewBounds();
	}

	private void startRefreshThread() {
		Thread refreshThread = new PreviewRefreshThread(this);
		refreshThread.start();
	}

	/**
	 * Maps the settings' preview bounds from image pixels to panel pixels. Example: panel 320×242
	 * and image 1280×1024 give scaleX 0.25 and scaleY 212/1024 ≈ 0.207. Bounds (640, 512, 640,
	 * 512) then become (160, 106, 160, 106), and the canvas is placed at (160, 121) because the
	 * top strip is added.
	 */
	final void updateCanvasBounds() {
		scaleX = (float)getWidth() / (float)sourceImage.getWidth(null);
		scaleY = (float)(getHeight() - titleBarHeight - 15) / (float)sourceImage.getHeight(null);
		canvas.setScale(scaleX, scaleY);
		Rectangle rect = AppContext.getInstance().getScreenViewer().settings.getPreviewBounds();
		rect.x = (int)(rect.x * scaleX);
		rect.y = (int)(rect.y * scaleY);
		rect.width = (int)(rect.width * scaleX);
		rect.height = (int)(rect.height * scaleY);
		final int left = 0;
		final int top = titleBarHeight;
		canvas.setVisibleRect(rect);
		// Shifting by titleBarHeight lines the canvas up with the image, which paintComponent also
		// draws starting at that y.
		canvas.setBounds(left + rect.x, top + rect.y, rect.width, rect.height);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// Only moves trigger an immediate recalculation; a resize is picked up by the refresh
		// thread's next pass, within about a second.
		updateCanvasBounds();
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
