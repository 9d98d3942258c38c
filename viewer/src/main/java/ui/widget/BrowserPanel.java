/*
 * Shows a page in an embedded browser, with a URL field and send and cancel buttons below it.
 * initComponents builds the widgets, attaches the browser listeners and then loads the address
 * from buildUrl. The browser and a white overlay take turns being visible: mouse presses show the
 * overlay, and download, title and status events hide or show the browser again. actionPerformed
 * records which button was pressed, and the typed URL on send, then closes the owning CaptionPanel
 * when one was given.
 */
package ui.widget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jdic.browser.BrowserEngineManager;
import org.jdesktop.jdic.browser.IWebBrowser;
import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;

import app.AppContext;
import com.SessionInfo;

/**
 * Embedded web browser with a URL field and send and cancel buttons. choice is 0 after send and 1
 * after cancel, and mode 1 of ScreenshotDialog reads it.
 */
public final class BrowserPanel extends JPanel implements ActionListener,
		ComponentListener, MouseListener, Refreshable {
	private JLabel urlLabel;
	private JTextField urlField;
	private JButton sendButton;
	private JButton cancelButton;
	/**
	 * Stays at its default 0 until a button is pressed, so a read before any click looks the same
	 * as a send.
	 */
	private int choice;
	/**
	 * Null until the first send.
	 */
	private String typedUrl;
	/**
	 * Null when the no-argument constructor is used, which is why actionPerformed checks it before
	 * closing.
	 */
	private CaptionPanel owner;
	private WebBrowser browser;
	private IWebBrowser webView;
	private JPanel overlay;
	/**
	 * Read and cleared in downloadCompleted; while it is false, a finished download only restores
	 * visibility.
	 */
	private boolean pendingForward = false;

	/**
	 * initComponents must run first, because registerListeners attaches listeners to buttons that
	 * initComponents creates.
	 */
	public BrowserPanel(CaptionPanel panel) {
		owner = panel;
		initComponents();
		registerListeners();
	}

	public BrowserPanel() {
		initComponents();
		registerListeners();
	}

	public final int getChoice() {
		return choice;
	}

	public final String getTypedUrl() {
		return typedUrl;
	}

	/**
	 * Appends the query values without URL encoding. A null pageUrl becomes "null" via
	 * String.valueOf. For example, pageUrl "p", encUserId "u" and roomId 7 give
	 * "p?encurid=u&room_id=7".
	 */
	public static String buildUrl() {
		// Session values are read again on every call, so a reload triggered from statusTextChange
		// uses the current session rather than the values seen at construction.
		SessionInfo session = AppContext.getInstance().getSessionInfo();
		String url = session.sendViewUrl;

		url = new StringBuilder(String.valueOf(url)).append("?").toString();
		url = new StringBuilder(String.valueOf(url)).append("encurid=")
				.append(session.encUrid).append("&").toString();
		url = new StringBuilder(String.valueOf(url)).append("room_id=")
				.append(session.roomId).toString();

		return url;
	}

	private void initComponents() {
		urlLabel = new JLabel("URL");
		urlField = new JTextField();
		sendButton = new JButton("send");
		cancelButton = new JButton("cancel");
		overlay = new JPanel();

		urlLabel.setForeground(Color.WHITE);
		overlay.setBackground(Color.WHITE);

		// osType 0 uses the default embedded engine; any other value selects WebKit.
		if (AppContext.osType == 0) {
			browser = new WebBrowser();
			add(browser);
		} else {
			BrowserEngineManager manager = BrowserEngineManager.instance();
			manager.setActiveEngine(BrowserEngineManager.WEBKIT);

			webView.setContent("MacRoman");
		}

		// Registers this panel's own print-only mouse handlers, separate from the browser's
		// adapter below.
		super.addMouseListener(this);

		// A click swaps the browser for the white overlay until a download completes.
		browser.addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent e) {
				overlay.setVisible(true);
				browser.setVisible(false);
			}

			public final void mouseClicked(MouseEvent e) {
				overlay.setVisible(true);
				browser.setVisible(false);
			}
		});

		// The listeners are attached before the first setURL call, so events from the initial load
		// reach them.
		browser.addWebBrowserListener(new WebBrowserListener() {
			public final void downloadStarted(WebBrowserEvent event) {
				browser.setVisible(false);
			}

			// A forward requested during loading is replayed once, after the page arrives.
			public final void downloadCompleted(WebBrowserEvent event) {
				// Undoes the swap made by a mouse press: the overlay hides and the browser
				// returns.
				overlay.setVisible(false);
				browser.setVisible(true);

				if (pendingForward) {
					browser.forward();
					pendingForward = false;
				}
			}

			public final void downloadProgress(WebBrowserEvent event) {
			}

			public final void downloadError(WebBrowserEvent event) {
			}

			public final void documentCompleted(WebBrowserEvent event) {
			}

			// The browser stays hidden until a later downloadCompleted or a matching status data
			// string shows it again.
			public final void titleChange(WebBrowserEvent event) {
				browser.setVisible(false);
				System.out.println("titleChange");
			}

			// Nearly every listed event ID hides the browser, and the data string then decides
			// whether it is shown again. Status text containing "@opt" stops the browser and
			// reloads the session URL, and any failure there is dropped.
			public final void statusTextChange(WebBrowserEvent e) {
				if (e.getID() == 3001) {
					System.out.println("jane doe");
				} else if (e.getID() == 3034) {
					System.out.println("jane doe : KEYDONW");
					browser.setVisible(false);
				} else if (e.getID() == 3037) {
					System.out.println("jane doe : WEBBROWSER_CLOSE");
					browser.setVisible(false);
				} else if (e.getID() == 3022) {
					System.out
							.println("jane doe : WEBBROWSER_COMMAND_STATE_CHANGE");
					browser.setVisible(false);
				} else if (e.getID() == 3044) {
					System.out
							.println("jane doe : WEBBROWSER_DESTROYWINDOW_SUCC");
					browser.setVisible(false);
				} else if (e.getID() == 3007) {
					System.out
							.println("jane doe : WEBBROWSER_DOCUMENT_COMPLETED");
					browser.setVisible(false);
				} else if (e.getID() == 3004) {
					System.out
							.println("jane doe : WEBBROWSER_DOWNLOAD_COMPLETED");
					browser.setVisible(false);
				} else if (e.getID() == 3006) {
					System.out
							.println("jane doe : WEBBROWSER_DOWNLOAD_ERROR");
					browser.setVisible(false);
				} else if (e.getID() == 3005) {
					System.out
							.println("jane doe : WEBBROWSER_DOWNLOAD_PROGRESS");
					browser.setVisible(false);
				} else if (e.getID() == 3003) {
					System.out
							.println("jane doe : WEBBROWSER_DOWNLOAD_STARTED");
					browser.setVisible(false);
				} else if (e.getID() == 3063) {
					System.out
							.println("jane doe : WEBBROWSER_EXECUTESCRIPT");
					browser.setVisible(false);
				} else if (e.getID() == 3043) {
					System.out
							.println("jane doe : WEBBROWSER_FOCUS_REQUEST");
					browser.setVisible(false);
				} else if (e.getID() == 3061) {
					System.out.println("jane doe : WEBBROWSER_GETCONTENT");
					browser.setVisible(false);
				} else if (e.getID() == 3041) {
					System.out.println("jane doe : WEBBROWSER_INIT_FAILED");
					browser.setVisible(false);
				} else if (e.getID() == 3042) {
					System.out
							.println("jane doe : WEBBROWSER_INIT_WINDOW_SUCC");
					browser.setVisible(false);
				} else if (e.getID() == 3034) {
					System.out.println("jane doe : WEBBROWSER_KEYDOWN");
					browser.setVisible(false);
				} else if (e.getID() == 3021) {
					System.out.println("jane doe : WEBBROWSER_RETURN_URL");
					browser.setVisible(false);
				} else if (e.getID() == 3062) {
					System.out.println("jane doe : WEBBROWSER_SETCONTENT");
					browser.setVisible(false);
				} else if (e.getID() == 3024) {
					System.out
							.println("jane doe : WEBBROWSER_STATUSTEXT_CHANGE");
					browser.setVisible(false);
				} else if (e.getID() == 3023) {
					System.out.println("jane doe : WEBBROWSER_TITLE_CHANGE");
					browser.setVisible(false);
				}

				System.out.println("statusTextChange");

				// The branches below run for every status event, whichever ID branch matched
				// above.
				String s = e.getData();

				// With null data, nothing here changes visibility, so the browser keeps whatever
				// state the ID branches left.
				if (s == null) {
					System.out.println("e.getData() : null");
				} else if (s.contains("\ufffd\u03f7\ufffd")) {
					browser.setVisible(true);
				} else {
					System.out.println(s);

					if (s.contains("@opt")) {
						try {
							browser.setVisible(false);
							browser.stop();

							URL url = null;

							// Builds a fresh address from the session, the same way the initial
							// load does.
							url = new URL(buildUrl());

							browser.setURL(url);
						} catch (Exception ex) {
						}
					}
				}
			}

			public final void initializationCompleted(
					WebBrowserEvent event) {
			}

			public final void windowClose(WebBrowserEvent event) {
			}
		});

		// Loads the initial page; a malformed URL only prints a stack trace.
		try {
			// A failure here leaves the browser with no page, and the listeners stay attached.
			browser.setURL(new URL(buildUrl()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		setBackground(AppContext.getInstance().getBackgroundColor());
		// Absolute layout with the overlay over the lower browser area, hidden until a click.
		setLayout(null);
		add(urlLabel);
		add(urlField);
		add(sendButton);
		add(cancelButton);
		add(overlay);
		// Worked layout: the browser covers y 35 to 235 and the overlay y 50 to 240, so the
		// overlay hides all of the browser except its top 15 px. The buttons sit at y 250 to 270,
		// below both.
		setSize(300, 280);
		urlLabel.setBounds(0, 15, 30, 20);
		urlField.setBounds(40, 15, 280, 20);
		browser.setBounds(0, 35, 300, 200);
		overlay.setBounds(0, 50, 300, 190);
		sendButton.setBounds(115, 250, 90, 20);
		cancelButton.setBounds(210, 250, 90, 20);
		// Hidden at start, so the browser shows first; it appears only after a mouse press on the
		// browser.
		overlay.setVisible(false);
	}

	/**
	 * The component handlers this registers are all empty; only the two button registrations
	 * change behaviour.
	 */
	private void registerListeners() {
		addComponentListener(this);
		sendButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	private static void noop() {
	}

	public final void componentHidden(ComponentEvent e) {
	}

	public final void componentMoved(ComponentEvent e) {
	}

	public final void componentResized(ComponentEvent event) {
	}

	public final void componentShown(ComponentEvent e) {
	}

	/**
	 * typedUrl is captured only on send, so cancel keeps the previous value. A panel made without
	 * its CaptionPanel closes nothing; its host reads the choice.
	 */
	public final void actionPerformed(ActionEvent event) {
		// The source is compared by identity, and events from any other source are ignored.
		if (event.getSource() == sendButton) {
			System.out.println("click send button");
			// choice is set before close, so a host that reads it after the panel closes sees the
			// new value.
			choice = 0;
			typedUrl = urlField.getText();
			if (owner != null)
				owner.close();
		} else if (event.getSource() == cancelButton) {
			System.out.println("click cancel button");
			// Only choice changes here; urlField is not read.
			choice = 1;
			if (owner != null)
				owner.close();
		}
	}

	/**
	 * Satisfies Refreshable; a refresh leaves this panel as it is.
	 */
	public final void refresh() {
	}

	/**
	 * These handlers only print, so clicks on the panel have no effect beyond console output.
	 */
	public final void mouseClicked(MouseEvent event) {
		System.out.println("mouseClicked");
	}

	public final void mouseEntered(MouseEvent event) {
		System.out.println("mouseEntered");
	}

	public final void mouseExited(MouseEvent event) {
		System.out.println("mouseExited");
	}

	public final void mousePressed(MouseEvent event) {
		System.out.println("mousePressed");
	}

	public final void mouseReleased(MouseEvent event) {
		System.out.println("mouseReleased");
	}
}
