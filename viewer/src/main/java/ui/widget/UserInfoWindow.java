/*
 * Shows a modal, always-on-top 290 by 320 SWT shell holding a browser that loads the given URL, a
 * custom-painted background and a close icon. The private constructor creates colors and a font
 * and loads two classpath images. It then calls open, which builds the widgets and runs the
 * display's event loop, so the constructor returns only after the shell is disposed. Dragging on
 * the content area moves the shell, releasing over the close icon closes it, and each resize
 * redraws the buffered background. Closing from another thread goes through CloseShellTask via
 * syncExec.
 */
package ui.widget;

import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class UserInfoWindow {

	private String url = "";
	private Composite content = null;
	private Color backgroundColor = null;
	private Display display = null;
	private BufferedImage bufferedImage;
	private TexturePaint texturePaint;
	private Color textColor = null;
	private Font font = null;
	private Image topBorderImage;
	private Image closeButtonImage;
	
	private Point dragOffset = null;
	/**
	 * Package-private so CloseShellTask can close it on the display thread.
	 */
	Shell m_shell = null;
	private Browser browser = null;
	
	/**
	 * Set by the first closeShellOnce call, so later calls return without closing again.
	 */
	private boolean requestClose = false;
	private StatusIcon closeButton = null;
	public String userId;
	public String userName;
	
	private UserInfoWindow(Shell parent, String url) {
		this.url = url;
		backgroundColor = new Color(display, 15, 122, 161);
		new Color(display, 154, 228, 255);
		new Color(display, 0, 77, 105);
		textColor = new Color(display, 185, 222, 236);
		font = new Font(display, "Arial", 10, SWT.BOLD);
		// A failure loading either image is swallowed, leaving that image field null.
		try {
			InputStream stream = getClass().getClassLoader().getResourceAsStream("resources/border/top1_back.png");
			topBorderImage = new Image(display, stream);
			stream.close();
			
			stream = getClass().getClassLoader().getResourceAsStream("resources/system/close_system_btn.png");
			closeButtonImage = new Image(display, stream);
			stream.close();
		} catch (Exception e) {
		}

		open();
	}
	
	private void loadResources() {
		backgroundColor = new Color(display, 15, 122, 161);
		new Color(display, 154, 228, 255);
		new Color(display, 0, 77, 105);
		textColor = new Color(display, 185, 222, 236);
		font = new Font(display, "Arial", 10, SWT.BOLD);
		
		try {
			InputStream stream = getClass().getClassLoader().getResourceAsStream("resources/border/top1_back.png");
			topBorderImage = new Image(display, stream);
			stream.close();
			
			stream = getClass().getClassLoader().getResourceAsStream("resources/system/close_system_btn.png");
			closeButtonImage = new Image(display, stream);
			stream.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * syncExec runs CloseShellTask on the display's UI thread and blocks the caller until it
	 * finishes, since SWT widgets may be touched only from that thread.
	 */
	private void closeShellOnce() {
		if (requestClose) return;
		requestClose = true;
		display.syncExec(new CloseShellTask(this));
	}
	
	/**
	 * The thread wakes every 300 ms and calls closeShellOnce; after the first call, the flag makes
	 * each later call return at once.
	 */
	private void startCloseLoop() {
		Thread th= new Thread(){
			public void run() {
				while (true) {
					try {
						Thread.sleep(300);
					} catch (Exception e) {						
					}
					closeShellOnce();
				}
			}
		};
		th.start();		
	}

	public String getUrl() {
		return null;
	}
	
	public String getTitle() {
		return null;
	}
	
	/**
	 * The buffer image is cached on content under a data key. It is recreated, and the old one
	 * disposed, only when its size differs from content's, e.g. after a resize from 288 to 300
	 * pixels wide. The top border image is stretched from its full bounds across the whole content
	 * width, drawn at y -1.
	 */
	public void redrawBuffer() {
		Image image = (Image)content.getData("double-buffer-image");
		if (image == null || image.getBounds().width != content.getSize().x || image.getBounds().height != content.getSize().y) {
			if(image != null) image.dispose();
			image = new Image(display, content.getSize().x, content.getSize().y);
			content.setData("double-buffer-image", image);
		}

		GC g = new GC(image);
		g.setBackground(backgroundColor);
		Rectangle bounds = image.getBounds();
		g.fillRectangle(0, 0, bounds.width, bounds.height);
		g.setForeground(textColor);
		g.setFont(font);
		Rectangle topBarBounds = topBorderImage.getBounds();
		g.drawImage(topBorderImage, 0, 0, topBarBounds.width, topBarBounds.height, 0, -1, bounds.width, topBarBounds.height);

		g.dispose();
		content.setBackgroundImage(image);
	}
	
	private void open() {
		display = Display.getDefault();
		
		m_shell = new Shell(SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.NO_TRIM);
		m_shell.setSize(290, 320);
		m_shell.setText("User Infomation");
		
		m_shell.setLayout(new FillLayout());
		
		content = new Composite(m_shell, SWT.BORDER);
		content.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				redrawBuffer();
			}
		});
		
		closeButton = new StatusIcon(content, closeButtonImage, 20);
		
		// MouseDown records the pointer offset inside the widget. MouseMove maps the pointer to
		// display coordinates and moves the shell back by that offset, e.g. offset (30, 10) and
		// mapped point (530, 410) place the shell at (500, 400). MouseUp clears the offset to end
		// the drag.
		Listener mouseHandler = new Listener() {
			
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					dragOffset = new Point(event.x, event.y);
					if (event.widget == closeButton.label) closeButton.setActive(true);
					break;
				case SWT.MouseUp:
					dragOffset = null;
					if (event.widget == closeButton.label) {
						// The shell closes only when closeButton.hitTest accepts the release
						// point.
						if (closeButton.hitTest(event.x, event.y)) {
							m_shell.close();
						}
					}
					break;
				case SWT.MouseMove:
					if (dragOffset != null) {
						Point pos = display.map(m_shell, null, event.x, event.y);
						m_shell.setLocation(pos.x - dragOffset.x, pos.y - dragOffset.y);
					}
					break;
				case SWT.Resize:
					System.out.println("resize");
					break;
				case SWT.MouseEnter:
					if (event.widget == closeButton.label) closeButton.highlight();
					break;				
				case SWT.MouseExit:
					if (event.widget == closeButton.label) {
						closeButton.clearHighlight();
					}
					break;
				}
			}
		};
		
		closeButton.addEventListener(SWT.MouseDown, mouseHandler);
		closeButton.addEventListener(SWT.MouseEnter, mouseHandler);
		closeButton.addEventListener(SWT.MouseExit, mouseHandler);
		closeButton.addEventListener(SWT.MouseUp, mouseHandler);
		
		content.addListener(SWT.MouseDown, mouseHandler);
		content.addListener(SWT.MouseMove, mouseHandler);
		content.addListener(SWT.MouseUp, mouseHandler);
				
		// Children that keep default backgrounds inherit the content background, so the buffered
		// image shows behind them.
		content.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Null layout: the close icon and browser keep the bounds set explicitly below.
		content.setLayout(null);
			
		closeButton.label.setBounds(262, 4, 20, 20);
		
		/* Initialize browser */
		browser = new Browser(content, SWT.BORDER);
		browser.setUrl(url);
		
		browser.setBounds(5, 35, 275, 260);
		
		m_shell.open();
		// Event loop: dispatches events until the shell is disposed and sleeps when none are
		// pending, which blocks the calling constructor.
		while (!m_shell.isDisposed() && display != null) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	public UserInfoWindow() {
	}

	private static void info(String message) {
	}

	private static void debug(String message) {
	}
}
