package ui.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import app.AppContext;
import app.LayoutData;
import ui.CustomButton;

/**
 * Root panel the dialog's content panels are added to. Holds a reference 
 * to the dialog containing the panel. Draws the border and the caption bar, 
 * and creates the content panel that matches its mode.
 */

public final class CaptionPanel
    extends JPanel
    implements ActionListener, ComponentListener, MouseListener, MouseMotionListener {

    /**
     * Component given at construction.
     */
    protected JComponent content;

    /**
     * Background image for the caption.
     */
    private BufferedImage captionImage = null;

    /**
     * Color of the border line.
     */
    private Color borderColor;

    /**
     * Background color of the panel.
     */
    private Color backgroundColor;

    /**
     * Color of the caption title.
     */
    private Color titleColor;

    /**
     * Color of the separator lines under the caption.
     */
    private Color separatorColor;

    /**
     * Height of the caption.
     */
    private int captionHeight = 0;

    /**
     * Content for panel. Later to be initialized as one of the custom content panels.
     */
    private JPanel view;

    /**
     * Bounds of the client area of the caption.
     */
    private Rectangle contentBounds = null;

    /**
     * Selects which content panel is created and how the caption is drawn.
     */
    private int mode = 0;

    /**
     * A dialog that contains that panel.
     */
    protected JDialog dialog = null;

    /**
     * Content view that is refreshed on request.
     */
    private Refreshable controller = null;

    /**
     * Button that closes the panel.
     */
    private CustomButton closeButton = null;

    /**
     * Close button shown in modes 4 and 8.
     */
    private CustomButton systemCloseButton = null;

    /**
     * Image used to draw dots on title.
     */
    private Image dotImage = null;

    /**
     * Image used to draw title background.
     */
    private Image backImage = null;

    /**
     * Normal, rollover and pressed icons of the close button.
     */
    private ImageIcon[] closeIcons = null;

    /**
     * Image that is used to draw border of the caption.
     */
    private Image borderImage = null;

    /**
     * Image that is used to draw background for the caption.
     */
    private Image captionBackImage = null;

    /**
     * Normal, rollover and pressed icons of the system close button.
     */
    private ImageIcon[] systemCloseIcons = null;

    /**
     * Constructs CaptionPanel. Loads the caption images and creates the close buttons.
     *
     * @param content Content of the client area of the caption.
     * @param dialog Caption panel's dialog.
     * @param mode Content mode.
     */
	public CaptionPanel(JComponent content, JDialog dialog, int mode) {
		// Order matters: initState sets backgroundColor, which buildCaptionImage fills with, and
		// loadImages fills the icon arrays the buttons read below.
		this.content = content;
		this.dialog = dialog;
		this.mode = mode;
		setLayout(null);
		initState();
		buildCaptionImage();
		loadImages();
		closeButton = new CustomButton("", true);
		closeButton.addActionListener(this);
		closeButton.setIcon(closeIcons[0]);
		closeButton.setRolloverIcon(closeIcons[1]);
		closeButton.setPressedIcon(closeIcons[2]);
		systemCloseButton = new CustomButton("", true);
		systemCloseButton.addActionListener(this);
		systemCloseButton.setIcon(systemCloseIcons[0]);
		systemCloseButton.setRolloverIcon(systemCloseIcons[1]);
		systemCloseButton.setPressedIcon(systemCloseIcons[2]);
		add(closeButton);
		add(systemCloseButton);
		registerListeners();
		setOpaque(false);
	}

	/**
	 * Returns the content view.
	 */
	public final JComponent getView() {
		return this.view;
	}
	
	
	public final int getMode() {
		return mode;
	}

	/**
	 * Initializes color state of the caption.
	 */
	private void initState() {
		LayoutData data = new LayoutData();
		this.backgroundColor = data.background;
		this.borderColor = data.border;
		this.titleColor = data.title;
		this.separatorColor = data.separator;
	}

	/**
	 * Loads images and sets initial values for components.
	 */
	private void initResources() {

		setLayout(null);
		initState();
		buildCaptionImage();
		loadImages();
		
		closeButton = new CustomButton("", true);
		closeButton.addActionListener(this);
		closeButton.setIcon(closeIcons[0]);
		closeButton.setRolloverIcon(closeIcons[1]);
		closeButton.setPressedIcon(closeIcons[2]);

		systemCloseButton = new CustomButton("", true);
		systemCloseButton.addActionListener(this);
		systemCloseButton.setIcon(systemCloseIcons[0]);
		systemCloseButton.setRolloverIcon(systemCloseIcons[1]);
		systemCloseButton.setPressedIcon(systemCloseIcons[2]);
		
		add(closeButton);
		add(systemCloseButton);
	}

	/**
	 * Regiesters listeners for the CaptionPanel.
	 */
	private void registerListeners() {
		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	/**
	 * Builds the caption background image and measures the caption height.
	 */
	private void buildCaptionImage() {
        
		ClassLoader loader = getClass().getClassLoader();
		float koeff = 1;
		URL url = null;
		// Modes 4 and 8 use the frame caption tile stretched to 1.1 times its height; other modes
		// use the menu tile at its own height.
		if (mode == 4 || mode == 8) {
			url = loader.getResource("resources/tile/frame_caption.png");
			koeff = 1.1f;
		} else {
			url = loader.getResource("resources/tile/menu_top_back.png");
		}

		// Wrapping the image in an ImageIcon waits for it to load, so getWidth and getHeight below
		// return real sizes instead of -1.
		ImageIcon icon = new ImageIcon(url);
		Image unScaled = icon.getImage();

		Image image = unScaled.getScaledInstance(unScaled.getWidth(null), (int) (unScaled.getHeight(null) * koeff), 0);

		// The scaled instance is again wrapped in an ImageIcon so it is fully loaded before being
		// measured and drawn.
		icon = new ImageIcon(image);
        image = icon.getImage();
        
		// TYPE_INT_RGB has no alpha, so any transparent pixels of the tile end up as the
		// background color filled first.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);

		Graphics g = bufferedImage.createGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
		g.setColor(Color.WHITE);
        
        g.drawLine(20, 2, 30, 10);
		g.drawImage(image, 0, 0, null);
		g.dispose();
        
		captionImage = bufferedImage;
        
		// The caption height follows the scaled height, so a 30 pixel tile in modes 4 and 8 gives
		// 33 (the cast truncates).
		captionHeight = image.getHeight(null);

		new TexturePaint(captionImage, new Rectangle(0, 0, captionImage.getWidth(), captionImage.getHeight()));
	}

	private BufferedImage buildTiledImage(Image source) {
		ImageIcon icon = new ImageIcon(source);
	    Image image = icon.getImage();
        
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);

		Graphics g = bufferedImage.createGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
		g.setColor(Color.WHITE);
        
        g.drawLine(20, 2, 30, 10);
		g.drawImage(image, 0, 0, null);
		g.dispose();
        
        return bufferedImage;
	}
	
	/**
	 * Forces content to refresh its state.
	 */
	public final void refresh() {
		// The controller is null until the first resize creates the content view.
		controller.refresh();
	}

	/**
	 * Renders background of the caption panel. Draws the caption images, or the caption
	 * title with separator lines under it, and then the border.
	 */
	@Override
	public final void paintComponent(Graphics g) {

		super.paintComponents(g);
		Graphics2D g2D = (Graphics2D) g;

		// One less than the size, so the border lines fall on the last pixel row and column inside
		// the panel.
		int width = getWidth() - 1;
		int height = getHeight() - 1;

		g2D.setColor(backgroundColor);
		g2D.fillRect(0, 0, getWidth(), getHeight());

		if (mode == 4 || mode == 8) {
			g2D.fillRect(0, 0, getWidth(), 30);
			g2D.setColor(titleColor);
			// The caption tile is stretched across the full width at its own height.
			g2D.drawImage(captionBackImage, 0, 0, width, captionBackImage.getHeight(null), 0, 0, captionBackImage.getWidth(null), captionBackImage.getHeight(null), null);
			if (mode == 4) {
				// The title is drawn with its baseline at y = 22, 30 pixels in from the left.
				g2D.drawString(AppContext.getInstance().getString("S_RECEIVEDFILELISTCONFIRM"), 30, 22);
			} else if (mode == 8) {
				g2D.drawString(AppContext.getInstance().getString("S_FILESENDTITLE"), 30, 22);
			}
			g2D.setColor(separatorColor);
			// Two one-pixel lines at y = 32 and 33 separate the caption from the client area.
			g2D.fillRect(0, 32, getWidth() - 2, 1);
			g2D.setColor(Color.BLACK);
			g2D.fillRect(0, 33, getWidth() - 2, 1);
		} else {
		    g2D.drawImage(borderImage, 0, 0, width, borderImage.getHeight(null), 0, 0,
		            borderImage.getWidth(null), borderImage.getHeight(null), null);

		    // The background tile starts 2 pixels down and is stretched to 1.7 times its height.
		    g2D.drawImage(backImage, 0, 2, width, (int) (backImage.getHeight(null) * 1.7), 0, 0, 
		            backImage.getWidth(null), backImage.getHeight(null), null);
		                      

		    // Row of dots in the middle of the caption.
		    int startX = (getWidth() - 27) / 2;
		    // Nine dots 3 pixels apart span 27 pixels, which is why startX subtracts 27; a width
		    // of 200 gives startX = 86 and dots at 86 to 110.
		    for (int i = 0; i < 9; i++) {
		        g2D.drawImage(dotImage, startX, 4, null);
		        startX += 3;
		    }
		}

		g.setColor(borderColor);
		g.drawLine(0, 0, width, 0);
		g.drawLine(0, 0, 0, height);
		g.drawLine(width, 0, width, height);
		g.drawLine(0, height, width, height);
	}

	/**
	 * Closes dialog. 
	 */
	public final void close() {
		fireCloseAction();
	}

	/**
	 * Creates content view for this dialog. Depending on dialog's mode creates corresponding
	 * content panel, then places it in the client area.
	 */
	private void createContentView() {

		// The view is created only on the first call; later resizes re-add the same view and
		// re-center it. The mode has to be one of the values handled below.
		if (view == null) {
			if (mode == 0) {
				view = new ScreenSavePanel(this);
				controller = (ScreenSavePanel) view;
			} else if (mode == 1) {
				view = new BrowserPanel(this);
				controller = (BrowserPanel) view;
			} else if (mode == 2) {
				view = new ScreenSettingsPanel(this);
				controller = (ScreenSettingsPanel) view;
			} else if (mode == 3) {
				view = new MonitorPanel(this);
				controller = (MonitorPanel) view;
			} else if (mode == 4) {
				view = new ReceivedFilesPanel(this);
				controller = (ReceivedFilesPanel) view;
			} else if (mode == 8) {
                view = new FileSendPanel(this);
                controller = (FileSendPanel) view;
            } else if (mode == 9) {
				view = new UnlockPanel(this, 9);
				controller = (UnlockPanel) view;
			} else if (mode == 10) {
				view = new ConfirmDialogPanel(this, ScreenshotDialog.getText());
				controller = (ConfirmDialogPanel) view;
			} else if (mode == 11) {
				view = new ModeElevenPanel(this);
				controller = (ModeElevenPanel) view;
			} else if (mode == 12) {
				view = new ScreenSettingsPanel2(this);
				controller = (ScreenSettingsPanel2) view;
			} else if (mode == 13) {
				view = new RatioPanel(this);
				controller = (RatioPanel) view;
			} else if (mode == 14) {
				view = new PreviewPanel(this);
				controller = (PreviewPanel) view;
			} else if (mode == 15) {
				view = new TopBarPanel(this);
				controller = (TopBarPanel) view;
			}
		}

		// Needs contentBounds, which componentResized sets just before calling this method.
		Rectangle bounds = computeContentBounds();

		add(view);
		view.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		
		// Mode 15 hides the small close button again on every resize.
		if (mode == 15) {
			closeButton.setVisible(false);
		}
	}

	/**
	 * Calculates client rectangle bounds.
	 */
	private void updateContentBounds() {
		this.contentBounds = new Rectangle(5, 5 + captionHeight, getWidth() - 10, getHeight() - 10 - captionHeight
				- 2);
	}

	/**
	 * Loads the caption images and the close button icons.
	 */
	private void loadImages() {

		ClassLoader loader = getClass().getClassLoader();

		URL url = loader.getResource("resources/border/top1_back.png");
		this.borderImage = new ImageIcon(url).getImage();

		url = loader.getResource("resources/tile/menu_top_dot.png");
		this.dotImage = new ImageIcon(url).getImage();

		url = loader.getResource("resources/tile/menu_top_back.png");
		this.backImage = new ImageIcon(url).getImage();

		url = loader.getResource("resources/system/popup_close_btn.png");
		ImageIcon icon = new ImageIcon(url);
		closeIcons = new ImageIcon[3];
		// The icon strip holds three 11 by 9 frames side by side: normal, rollover, pressed.
		splitIcons(icon.getImage(), closeIcons, 11, 9);

        url = loader.getResource("resources/tile/frame_caption.png");
        this.captionBackImage = new ImageIcon(url).getImage();

		url = loader.getResource("resources/system/close_system_btn.png");
		icon = new ImageIcon(url);
		systemCloseIcons = new ImageIcon[3];
		// Same layout as above with 20 by 20 frames.
		splitIcons(icon.getImage(), systemCloseIcons, 20, 20);
	}

	/**
	 * Splits given image into three images using given width of the subimage and the 
	 * same height.
	 */
	private void splitIcons(Image image, ImageIcon[] array, int width, int height) {
		// Crops three equal frames from a horizontal strip at x = 0, width and 2 * width; with
		// width 11 the crops start at 0, 11 and 22. The source has to be at least 3 * width wide.
		ImageProducer producer = image.getSource();
		Image subImage = createImage(new FilteredImageSource(producer, new CropImageFilter(0, 0, width, height)));
		array[0] = new ImageIcon(subImage);
		subImage = createImage(new FilteredImageSource(producer, new CropImageFilter(0 + width, 0, width, height)));
		array[1] = new ImageIcon(subImage);
		subImage = createImage(new FilteredImageSource(producer, new CropImageFilter(0 + width + width, 0, width,
				height)));
		array[2] = new ImageIcon(subImage);
	}

	/**
	 * Gets rectangle that centers the content view in the client area of the panel.
	 *
	 */
	private Rectangle computeContentBounds() {
		Rectangle bounds = new Rectangle(0, 0, 0, 0);
		// Centering uses the view's own size, so each content panel has to size itself in its
		// constructor. If the view is larger than the client area, the difference is negative and
		// the view shifts up and to the left.
		int differenceX = contentBounds.width - view.getWidth();
		int differenceY = contentBounds.height - view.getHeight();
		// Integer division: for a client area 290 wide at x = 5 and a view 250 wide, x = 5 + 40 /
		// 2 = 25.
		bounds.x = contentBounds.x + differenceX / 2;
		bounds.y = contentBounds.y + differenceY / 2;
		bounds.width = view.getWidth();
		bounds.height = view.getHeight();
		return bounds;
	}

	/**
	 * Fake method for the component hidden event.
	 */
	public final void componentHidden(ComponentEvent e) {
	}

	/**
	 * Fake method for the component moved event.
	 */
	public final void componentMoved(ComponentEvent e) {
	}

	/**
	 * Called when size of the panel is changed. Recalculates bounds of the client rectangle
	 * and moves close button to a new place. After that creates and places the content view.
	 */
	public final void componentResized(ComponentEvent e) {
		// The client area starts 5 pixels in from each edge and 2 pixels below the caption.
		contentBounds = new Rectangle(5, 5 + captionHeight + 2, getWidth() - 10,
				getHeight() - 10 - captionHeight - 2);
		
		if (mode == 4 || mode == 8) {
			// Button bounds match the icon frame sizes cut in loadImages: 20 by 20 for the system
			// close button, 11 by 9 for the small one.
			systemCloseButton.setBounds(getWidth() - 27, 8, 20, 20);
		} else {
			closeButton.setBounds(getWidth() - 13, 1, 11, 9);
		}

		// Runs on every resize, so the content view keeps following the panel size.
		createContentView();
	}

	/**
	 * Fake method for the component shown event.
	 */
	public final void componentShown(ComponentEvent e) {
	}

	/**
	 * Fake method for the mouse clicked event.
	 */
	public final void mouseClicked(MouseEvent e) {
	}

	/**
	 * Passes the event to the dialog's mouseEntered method.
	 */
	public final void mouseEntered(MouseEvent e) {
    		// The dialog has to be a ScreenshotDialog; any other dialog makes this cast throw
    		// ClassCastException.
    		ScreenshotDialog screenshotDialog = ((ScreenshotDialog) dialog);
    		screenshotDialog.mouseEntered(e);
	}

	/**
	 * Passes the event to the dialog's mouseExited method.
	 */
	public final void mouseExited(MouseEvent e) {
    		ScreenshotDialog screenshotDialog = ((ScreenshotDialog) dialog);
    		screenshotDialog.mouseExited(e);
	}

	/**
	 * Passes the event to the dialog's mousePressed method.
	 */
	public final void mousePressed(MouseEvent e) {
    		ScreenshotDialog screenshotDialog = ((ScreenshotDialog) dialog);
    		screenshotDialog.mousePressed(e);
	}

	/**
	 * Passes the event to the dialog's mouseReleased method.
	 */
	public final void mouseReleased(MouseEvent e) {
    		ScreenshotDialog screenshotDialog = ((ScreenshotDialog) dialog);
    		screenshotDialog.mouseReleased(e);
	}

	/**
	 * Fake method for the mouse moved event.
	 */
	public final void mouseMoved(MouseEvent e) {
	}

	/**
	 * Passes the event to the dialog's mouseDragged method.
	 */
	public final void mouseDragged(MouseEvent e) {
    		ScreenshotDialog screenshotDialog = ((ScreenshotDialog) dialog);
    		screenshotDialog.mouseDragged(e);
	}

	/**
	 * When event source is a close button, listener will close the dialog.
	 */
	public final void actionPerformed(ActionEvent e) {
		
		// Both buttons end in fireCloseAction, the small one through close().
		if (e.getSource() == closeButton)
			close();
		else if (e.getSource() == systemCloseButton)
			fireCloseAction();
	}

	/**
	 * Asks the containing dialog to close.
	 */
	private void fireCloseAction() {
            ScreenshotDialog screenshotDialog = ((ScreenshotDialog) dialog);
            screenshotDialog.close();
	}
}
