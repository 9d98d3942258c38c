package decorder.scapDec;

import app.AppContext;
import app.MonitorInfo;

import com.IpcClient;
import com.RoomApi;
import com.SessionInfo;
import com.SessionLauncher;
import com.net.ByteSource;

import control.Converter;

import decorder.data.FrameData;
import decorder.model.Frame;
import decorder.pipeline.Listener;
import decorder.pipeline.Sink;
import decorder.region.Span;
import decorder.viewer.ScapViewer;
import decorder.viewer.channel.FileTransferChannel;
import decorder.viewer.channel.PaletteMessage;
import decorder.viewer.channel.ResolutionMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ui.BodyPanel;
import ui.UpperPanel;
import ui.action.SendAction;
import ui.widget.BrowserPanel;
import ui.widget.ChatLauncher;
import ui.widget.ModalLauncher;
import ui.widget.MonitorPanel;
import ui.widget.ScreenshotDialog;

/**
 * The remote-screen component in the middle of the main window and the hub of the session: it
 * starts the session (SessionLauncher), paints the screen the decoder writes, keeps the zoom and
 * window-size state, and opens the viewer's dialogs (ScreenshotDialog modes) for the menus.
 */
public class JScreenViewer extends JPanel implements Listener {

	/** Zoom and frame-size arithmetic between the shown part of the remote screen and the window. */
	public final class ScreenAdjuster {
		/** 1 normal window, 2 full size, 3 full-screen viewer. */
		private int frameMode = 1;
		/** 0 auto ratio (fit the window, at most 100 percent), 1 real ratio, 2 user ratio. */
		private int ratioMode = 0;
		/** The user ratio, percent of the remote screen's size. */
		private int scale = 100;

		public int getFrameMode() {
			return frameMode;
		}

		public void setFrameMode(int mode) {
			frameMode = mode;
		}

		public int getRatioMode() {
			return ratioMode;
		}

		public void setRatioMode(int mode) {
			ratioMode = mode;
		}

		/** The shown ratio in percent: fitted in auto ratio, 100 in real ratio, the user's in user ratio. */
		public int getScale() {
			return (int) Math.round(factor() * 100);
		}

		/** The user ratio, 25 to 200 percent: the screen is shown at it. */
		public void setScale(int percent) {
			scale = Math.max(25, Math.min(200, percent));
			ratioMode = 2;
			ratioChanged();
		}

		/** Shown pixels per remote pixel. */
		double factor() {
			if (ratioMode == 1)
				return 1;
			if (ratioMode == 2)
				return scale / 100.0;
			Rectangle src = source();
			if (JScreenViewer.this.getWidth() <= 0 || JScreenViewer.this.getHeight() <= 0)
				return 1;
			return Math.min(1, Math.min((double) JScreenViewer.this.getWidth() / src.width,
					(double) JScreenViewer.this.getHeight() / src.height));
		}

		/** The shown width of the remote screen. */
		public int getWidth() {
			return (int) Math.round(source().width * factor());
		}

		public int getHeight() {
			return (int) Math.round(source().height * factor());
		}

		/** A width change cut so that the shown screen does not grow beyond 100 percent. */
		public int adjustWidth(int dx) {
			return Math.min(dx, source().width - getWidth());
		}

		public int adjustHeight(int dy) {
			return Math.min(dy, source().height - getHeight());
		}

		/** The height of the screen shown dw wider, at the remote aspect ratio. */
		public int heightForWidth(int dw) {
			return (getWidth() + dw) * source().height / Math.max(1, source().width);
		}

		public int widthForHeight(int dh) {
			return (getHeight() + dh) * source().width / Math.max(1, source().height);
		}
	}

	/** The painted screen: ratio commands and the mouse trace. */
	public final class ScreenPanel {
		private long restoreTime = 0;

		/** Steps the ratio mode: auto, real, user. */
		public void changeScreenRatio() {
			screenAdjuster.setRatioMode((screenAdjuster.getRatioMode() + 1) % 3);
			ratioChanged();
		}

		public void clearMouseTrace() {
			pointer.clearTrace();
			repaint();
		}

		public void setMouseTrace(boolean on) {
			pointer.setTracing(on);
		}

		public void realSize() {
			realRatio();
		}

		public void autoSize() {
			autoRatio();
		}

		public void normalSize() {
			sizeMode = 1;
			frame().normalSizeFrame();
		}

		/** When the window came back from full screen. */
		public void setRestoreTime(long time) {
			restoreTime = time;
		}
	}

	/** Screen updates of the remote side: while suspended the screen shown stays as it was. */
	public final class ScreenControl {
		private BufferedImage frozen = null;

		public void setSuspended(boolean value) {
			frozen = value ? (BufferedImage) captureImage() : null;
			repaint();
		}
	}

	/** The view settings the screen and navigator dialogs read. */
	public final class Settings {
		/**
		 * The screen mode of the ratio: 0 the local window, fitted (auto ratio), 1 the local window
		 * at the zoom (user ratio), 2 the remote screen at the zoom, 3 the remote screen's size
		 * (real ratio).
		 */
		public int getScreenMode() {
			int mode = screenAdjuster.getRatioMode();
			return mode == 0 ? 0 : mode == 2 ? 1 : 3;
		}

		public int getScreenValue() {
			return screenAdjuster.getScale();
		}

		/** Applies a screen mode and its zoom; returns the zoom taken. */
		public int applyScreenMode(int mode, int value) {
			if (mode == 0)
				autoRatio();
			else if (mode == 3)
				realRatio();
			else
				screenAdjuster.setScale(value);
			return screenAdjuster.getScale();
		}

		public Image getPreviewImage() {
			return screen.image;
		}

		/** The part of the remote screen in the window, in remote pixels (a new rectangle). */
		public Rectangle getPreviewBounds() {
			Rectangle src = source();
			double f = screenAdjuster.factor();
			return new Rectangle(src.x + (int) (viewX / f), src.y + (int) (viewY / f),
					(int) Math.min(src.width, getWidth() / f), (int) Math.min(src.height, getHeight() / f));
		}
	}

	public final ScreenAdjuster screenAdjuster = new ScreenAdjuster();
	public final ScreenPanel screenPanel = new ScreenPanel();
	public final ScreenControl screenControl = new ScreenControl();
	public final Settings settings = new Settings();
	/** The drawing layer over the screen. */
	public final DrawingPanel drawPane = new DrawingPanel();

	public boolean channelClosed = false;
	public boolean reconnected = false;

	private static byte[] currentResolution = null;

	private final SendAction sndAct;
	private final BodyPanel body;
	private SessionLauncher launcher = null;
	private ScapViewer scapViewer = null;
	private IpcClient ipcClient = null;
	/** The recording of the screen (SessionRecorder), open or the last one made. */
	private SessionRecorder recorder = null;
	private Frame screen;
	/** The size of the remote screen as last shown. */
	private Dimension shownSize = new Dimension(1, 1);
	/** Where the window's top left is in the shown screen (scrolled or panned). */
	private int viewX = 0;
	private int viewY = 0;
	private Point panFrom = null;
	private boolean connected = false;
	/** 1 normal window, 2 maximized. */
	private int sizeMode = 1;
	/** 0 the remote screen takes the mouse, 1 the drawing layer does. */
	private short viewerMode = 0;
	private boolean crossDraw = false;
	private int laserType = 0;
	private boolean laserEnabled = false;
	/** The mouse over the screen: input to the remote PC, mouse trace and laser pointer. */
	private final PointerInput pointer;
	private boolean windowActive = false;
	private JDialog activeDialog = null;
	private ScreenshotDialog topBarDialog = null;
	private ScreenshotDialog previewDialog = null;
	/** The favourites / system / process dialog, while it is open. */
	private ModalLauncher additions = null;
	/** Where the session-share page opens once the remote side agreed. */
	private Point sharePosition = new Point(0, 0);

	public JScreenViewer(SendAction sndAct, BodyPanel body) {
		this.sndAct = sndAct;
		this.body = body;
		// the picture takes the remote screen's size from its resolution (223/0) or its spans
		screen = new Frame(1, 1, this);
		if (frame() != null)
			screenAdjuster.setRatioMode(frame().getRatiomode());
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				ratioChanged();
			}
		});
		MouseAdapter scroller = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				panFrom = e.getPoint();
			}

			public void mouseDragged(MouseEvent e) {
				if (panFrom != null && scrollPreferences().getBoolean("Panning", false)) {
					scrollBy(panFrom.x - e.getX(), panFrom.y - e.getY());
					panFrom = e.getPoint();
				}
			}

			public void mouseMoved(MouseEvent e) {
				if (scrollPreferences().getBoolean("AutoScroll", false))
					scrollBy(edgeStep(e.getX(), getWidth()), edgeStep(e.getY(), getHeight()));
			}
		};
		addMouseListener(scroller);
		addMouseMotionListener(scroller);
		pointer = new PointerInput(this, sndAct);
		addMouseListener(pointer);
		addMouseMotionListener(pointer);
		addMouseWheelListener(pointer);
		drawPane.setViewer(this);
		setBackground(Color.BLACK);
		setOpaque(true);
	}

	private ui.BackgroundImage frame() {
		return (ui.BackgroundImage) AppContext.getInstance().getMainFrame();
	}

	private UpperPanel upper() {
		return AppContext.getInstance().getUpperPanel();
	}

	/** Typed keys are not sent: key presses and releases carry the input. */
	public static void handleKeyTyped(KeyEvent event) {
		event.consume();
	}

	/**
	 * Starts the session of the launch argument in mode "0" (new), "1" or "2" (reconnect with the
	 * kept guid): SessionLauncher registers it and connects; the channels then run on the
	 * connection. Without a session to start the viewer stays ready.
	 */
	public void start(java.awt.Frame frm, String mode, String guid) {
		AppContext.getInstance().setLaunchMode(mode);
		launcher = new SessionLauncher(frm, mode, guid);
		launcher.setType(0);
		AppContext.getInstance().setSessionLauncher(launcher);
		Thread t = new Thread(new Runnable() {
			public void run() {
				ByteSource session = launcher.createSession(false);
				connectIpc();
				if (session == null) {
					if (!"0".equals(mode))
						reconnectFailed();
					return;
				}
				SessionInfo info = AppContext.getInstance().getSessionInfo();
				frame().sendSessionInfo(info.encUrid, info.sessionGuid, info.roomId);
				scapViewer = new ScapViewer(session, sndAct);
				if (!scapViewer.start(new Sink(screen)))
					System.out.println("JScreenViewer : no screen stream");
				if (AppContext.productType == 0)
					AppContext.getInstance().getApi().notifyConnectOk();
			}
		}, "session");
		t.start();
	}

	/** The link to the local agent on the launch key localserverport, when one is given. */
	private void connectIpc() {
		String port = AppContext.getInstance().getSessionInfo().localServerPort;
		if (ipcClient != null || port == null || port.trim().length() == 0)
			return;
		IpcClient ipc = new IpcClient();
		if (ipc.connect(Integer.parseInt(port.trim())))
			ipcClient = ipc;
	}

	/** Ends the session's channels. */
	public void disconnect() {
		if (scapViewer != null)
			scapViewer.stop();
		connected = false;
	}

	public void release() {
		disconnect();
	}

	public void stopThreads() {
		if (scapViewer != null)
			scapViewer.stop();
	}

	public void releaseResources() {
		screen.image.flush();
	}

	/** Closes the dialogs the viewer opened. */
	public void closePopups() {
		if (activeDialog instanceof ScreenshotDialog && activeDialog.isShowing())
			((ScreenshotDialog) activeDialog).close();
	}

	/** Called every 250 ms by the UI tick. */
	public void refresh() {
		repaint();
	}

	public boolean isConnected() {
		return connected;
	}

	/** 1 once the remote side has sent its information: the menus follow the session. */
	public void setState(int state) {
		connected = (state == 1);
		final int mode = connected ? 1 : 0;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				upper().setButtonMode(mode);
			}
		});
	}

	/**
	 * The session ended under the viewer (its data channel failed, or the remote side closed it
	 * with 200/8): the channels stop, the menus go back to their state before a connection with
	 * Reconnect enabled, the status bar to Ready, and the viewer asks whether to close.
	 */
	public void onSessionDisconnected() {
		ScapViewer lost = scapViewer;
		if (lost == null)
			return;
		scapViewer = null;
		lost.stop();
		connected = false;
		AppContext.getInstance().getStatusPanel().setStatusConnState("Ready");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				upper().setButtonMode(0);
				upper().setInterruptSession();
				if (frame().conformClose())
					frame().forceClose();
			}
		});
	}

	public void setWindowActive(boolean active) {
		windowActive = active;
	}

	public IpcClient getIpcClient() {
		return ipcClient;
	}

	public void regionDone(Span span) {
		if (recorder != null)
			recorder.regionDone(screen.image, span);
		if (screen.image.getWidth() != shownSize.width || screen.image.getHeight() != shownSize.height) {
			shownSize = new Dimension(screen.image.getWidth(), screen.image.getHeight());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ratioChanged();
				}
			});
		}
		repaint();
	}

	/** The chosen part of the remote screen at the ratio, scrolled to the view position. */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!connected)
			return;
		Rectangle src = source();
		BufferedImage image = (screenControl.frozen != null) ? screenControl.frozen : screen.image;
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, -viewX, -viewY, screenAdjuster.getWidth() - viewX, screenAdjuster.getHeight() - viewY,
				src.x, src.y, src.x + src.width, src.y + src.height, this);
		pointer.paint((Graphics2D) g);
	}

	/** The remote-screen point under x, y of the view, at the ratio and scroll (kept on the screen shown). */
	public Point remotePoint(int x, int y) {
		Rectangle src = source();
		double f = screenAdjuster.factor();
		return new Point(src.x + Math.min(src.width - 1, (int) ((x + viewX) / f)),
				src.y + Math.min(src.height - 1, (int) ((y + viewY) / f)));
	}

	/** The part of the remote screen shown: the chosen monitor, or the whole screen. */
	private Rectangle source() {
		Rectangle all = new Rectangle(0, 0, screen.image.getWidth(), screen.image.getHeight());
		MonitorInfo info = AppContext.getInstance().getMonitorInfo();
		int n = AppContext.getInstance().getCurrentMonitor();
		if (info == null || n < 1 || n > info.monitorCount)
			return all;
		FrameData m = info.monitors[n - 1];
		Rectangle r = new Rectangle(m.left, m.top, m.width(), m.height()).intersection(all);
		return r.isEmpty() ? all : r;
	}

	/** After a change of ratio, size or monitor: the view, the ratio marks and the navigator follow. */
	private void ratioChanged() {
		scrollBy(0, 0);
		int mode = screenAdjuster.getRatioMode();
		if (upper() != null) {
			upper().setScreenRatioButton(mode == 1 ? 3 : mode == 0 ? 0 : 2);
			upper().setIconRatioMarkButton(screenAdjuster.getScale());
		}
		repaint();
		refreshNavigator();
	}

	/** Moves the view, kept inside the shown screen. */
	private void scrollBy(int dx, int dy) {
		viewX = Math.max(0, Math.min(viewX + dx, screenAdjuster.getWidth() - getWidth()));
		viewY = Math.max(0, Math.min(viewY + dy, screenAdjuster.getHeight() - getHeight()));
		repaint();
	}

	/** The auto-scroll step of a mouse position near an edge of the window. */
	private static int edgeStep(int at, int size) {
		return at < 16 ? -16 : at >= size - 16 ? 16 : 0;
	}

	/** Where the control-settings dialog keeps the auto-scroll and panning choices. */
	private static Preferences scrollPreferences() {
		return Preferences.userNodeForPackage(ui.widget.ScreenSettingsPanel.class);
	}

	/** A copy of the remote screen as it is now. */
	public Image captureImage() {
		BufferedImage copy = new BufferedImage(screen.image.getWidth(), screen.image.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(screen.image, 0, 0, null);
		return copy;
	}

	/** Scrolls the view to the part r of the remote screen (remote pixels; the navigator's frame). */
	public void setVisibleRect(Rectangle r) {
		Rectangle src = source();
		double f = screenAdjuster.factor();
		viewX = 0;
		viewY = 0;
		scrollBy((int) Math.round((r.x - src.x) * f), (int) Math.round((r.y - src.y) * f));
	}

	// window size and zoom

	public int getSizeMode() {
		return sizeMode;
	}

	public void setSizeMode(int mode) {
		sizeMode = mode;
	}

	/** The shown ratio in percent (set with the screen icon): the status bar and the top bar show it. */
	public void setScreenRatio(final int ratio) {
		if (AppContext.getInstance().getStatusPanel() != null)
			AppContext.getInstance().getStatusPanel().setStatusRatio(ratio);
		final ScreenshotDialog topBar = topBarDialog;
		if (topBar != null) {
			// after the events that give a new top bar its content
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					topBar.setRatio(ratio);
				}
			});
		}
	}

	public void autoRatio() {
		screenAdjuster.setRatioMode(0);
		ratioChanged();
	}

	public void realRatio() {
		screenAdjuster.setRatioMode(1);
		ratioChanged();
	}

	/** Shows the whole remote screen again, scrolled to x, y. */
	public void resetView(int x, int y) {
		AppContext.getInstance().setCurrentMonitor(0);
		changeMonitor();
		scrollBy(x, y);
	}

	/** Shows the current monitor (AppContext.getCurrentMonitor; 0 the whole screen) from its top left. */
	public void changeMonitor() {
		viewX = 0;
		viewY = 0;
		ratioChanged();
		MonitorPanel.requestRefresh();
	}

	/** Shows the full-screen top bar strip at x, y. */
	public void showMainMenuAt(int x, int y) {
		ScreenshotDialog.showAt(this, null, 15, x, y);
	}

	public void exitFullScreen() {
		if (topBarDialog != null)
			topBarDialog.cancel();
		topBarDialog = null;
		screenAdjuster.setFrameMode(1);
	}

	public void refreshNavigator() {
		if (previewDialog != null)
			previewDialog.repaint();
	}

	// dialogs

	public void setDialog(ScreenshotDialog dialog) {
		activeDialog = dialog;
	}

	public JDialog getActiveDialog() {
		return activeDialog;
	}

	public void setTopBarDialog(ScreenshotDialog dialog) {
		topBarDialog = dialog;
	}

	public void setPreviewDialog(ScreenshotDialog dialog) {
		previewDialog = dialog;
	}

	public void showSaveScreenshot(int x, int y) {
		ScreenshotDialog.showAt(this, null, 0, x, y);
	}

	public void showControlSetting(int x, int y) {
		ScreenshotDialog.showAt(this, null, 2, x, y);
	}

	public void showRemoteMonitor(int x, int y) {
		ScreenshotDialog.showAt(this, null, 3, x, y);
	}

	public void openRevList() {
		ScreenshotDialog.show(this, null, 4);
	}

	/** The files chosen in the send dialog go to a file-transfer channel. */
	public void fileSend() {
		if (ScreenshotDialog.show(this, null, 8) == 0 && scapViewer != null)
			scapViewer.openFtpChannel(true, AppContext.getInstance().getFilesToSend());
	}

	public void fileReceive() {
		if (scapViewer != null)
			scapViewer.openFtpChannel(false, null);
	}

	/** The lock notice blocks the viewer until its OK; returns its lock state then (0 unlocked). */
	public int viewerLock() {
		return ScreenshotDialog.show(this, null, 9);
	}

	public void showScreenSetting(int x, int y) {
		ScreenshotDialog.showAt(this, null, 12, x, y);
	}

	public void showUserRatio(int x, int y) {
		ScreenshotDialog.showAt(this, null, 13, x, y);
	}

	public void showNavigator() {
		ScreenshotDialog.showAt(this, null, 14, 0, 0);
	}

	/**
	 * The screen settings of the control-settings dialog, kept and sent to the remote side (222/2:
	 * control mode, network type, bits per pixel, JPEG quality, one byte each).
	 */
	public void changeSettings(char control, char network, int bpp, int quality) {
		AppContext.getInstance().setSettings(control, network, bpp, quality);
		byte[] data = { (byte) control, (byte) network, (byte) bpp, (byte) quality };
		sndAct.m_dataChannel.sendMessage(222, 2, data, data.length);
	}

	/** A new screen mode chosen in the control-settings dialog, sent to the remote side (223/0). */
	public void sendMessage(ResolutionMessage message) {
		sndAct.m_dataChannel.sendPayload(223, 0, message, message.size());
	}

	/** Asks the remote side for its clipboard (215/0); DataChannel places its answer on this machine's. */
	public void showClipboard(int x, int y) {
		sndAct.requestClipboardData();
	}

	/**
	 * The send-URL dialog: on Windows BrowserPanel's JDIC browser (mode 1), elsewhere the modal
	 * program's SENDURL, on the send-URL page: the URL sent opens on the remote PC (206/102
	 * url=...); cancel and the close icon send nothing.
	 */
	public void showSendUrl(int x, int y) {
		if (AppContext.osType == 0) {
			String url = null;
			if (ScreenshotDialog.show(this, null, 1) == 0)
				url = ((BrowserPanel) getActiveDialog().getContentPane()).getTypedUrl();
			if (url != null && url.length() > 0)
				sendText(206, 102, "url=" + url);
			return;
		}
		new ModalLauncher().launch("modal=SENDURL@url=" + BrowserPanel.buildUrl() + "@xPos=" + x + "@yPos=" + y,
				new ModalLauncher.LineListener() {
					public void line(String line) {
						if (line.length() > 0 && !line.equals("cancel"))
							sendText(206, 102, "url=" + line);
					}
				});
	}

	/**
	 * Asks the remote side to share the session (213/0): its 213/1 opens the session-share page
	 * here (startSessionShare), its 213/2 tells of the refusal (BackgroundImage.rejectSessionShare).
	 */
	public void showSessionShare(int x, int y) {
		sharePosition = new Point(x, y);
		sndAct.m_dataChannel.sendCommand(213, 0);
	}

	/** The report page of the session, as on close but whatever the session's options. */
	public void showReportPage(int x, int y) {
		frame().openReportPage(true);
	}

	public void showFavorite(boolean refresh, int x, int y) {
		showAddition(refresh, "FAVORITE", 206, 100, x, y);
	}

	public void showSystemInfo(boolean refresh, int x, int y) {
		showAddition(refresh, "SYSTEMINFO", 207, 2, x, y);
	}

	public void showProcessInfo(boolean refresh, int x, int y) {
		showAddition(refresh, "PROCESSINFO", 208, 0, x, y);
	}

	/**
	 * Opens the favourites / system / process dialog (the modal program) on its page, unless
	 * refresh or while it is open, and asks the remote side for the page's list (206/100, 207/2,
	 * 208/0); the list reaches the dialog as its files when it arrives (setFavoriteList ...).
	 */
	private void showAddition(boolean refresh, String page, int index, int type, int x, int y) {
		if (!refresh) {
			if (additions != null && additions.isRunning())
				return;
			new File(ModalLauncher.installDir(), "ModalArg.txt").delete();
			new File(ModalLauncher.installDir(), "ModalImage.jdata").delete();
			additions = new ModalLauncher();
			additions.launch("modal=" + page + "@xPos=" + x + "@yPos=" + y, new ModalLauncher.LineListener() {
				public void line(String line) {
					onAdditionLine(line);
				}
			});
		}
		sndAct.m_dataChannel.sendCommand(index, type);
	}

	/**
	 * A line of the favourites / system / process dialog: a refresh asks for its list again, a
	 * process to end goes to the remote side as 208/2 <name>, a page's or the control panel's
	 * command (url=, folder=, program=, control=) as 206/102.
	 */
	private void onAdditionLine(String line) {
		if (line.equals("favrefresh"))
			showFavorite(true, 0, 0);
		else if (line.equals("sysrefresh"))
			showSystemInfo(true, 0, 0);
		else if (line.equals("prorefresh"))
			showProcessInfo(true, 0, 0);
		else if (line.startsWith("processkill="))
			sendText(208, 2, line.substring(12));
		else if (line.indexOf('=') > 0)
			sendText(206, 102, line);
	}

	/** A text to the remote side on the data channel, UTF-8. */
	private void sendText(int index, int type, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		sndAct.m_dataChannel.sendMessage(index, type, data, data.length);
	}

	/** Starts the chat program with the session's keys; the remote side's 221 opens it too. */
	public void openChattingFrame() {
		new ChatLauncher().launch();
	}

	public void openChat() {
		openChattingFrame();
	}

	/** Opens the download folder, where received files land. */
	public void openRevFolder() {
		FileTransferChannel.openFolder(AppContext.getPath(2));
	}

	// drawing and pointer

	public short getViewerMode() {
		return viewerMode;
	}

	public int getDrawType() {
		return drawPane.getTool();
	}

	/**
	 * Hands the mouse to the drawing layer with a tool (DrawingPanel FREEHAND 0 .. STRAIGHT 4): the
	 * layer goes over the screen, its buffer at the shown ratio. The pen width,
	 * colour and erase items follow the viewer mode.
	 */
	public void callDrawPane(int tool) {
		drawPane.setTool(tool);
		float f = (float) screenAdjuster.factor();
		drawPane.setScale(f, f);
		viewerMode = 1;
		body.moveToTopDrawer();
		drawPane.refreshBuffer();
		if (connected)
			upper().setButtonModeConnected();
	}

	/** Hands the mouse back to the remote screen: the drawing layer shrinks to nothing. */
	public void callRemotePane() {
		viewerMode = 0;
		body.movtToBackDrawer();
		if (connected)
			upper().setButtonModeConnected();
	}

	/** Clears the drawing layer and asks the remote side to erase the drawings on its screen (204/1). */
	public void eraseAll() {
		eraseDrawPane();
		sndAct.m_dataChannel.sendCommand(204, 1);
	}

	/** Clears the drawing layer; the next stroke draws into a new buffer. */
	public void eraseDrawPane() {
		drawPane.refreshBuffer();
		drawPane.repaint();
	}

	public boolean isCrossDraw() {
		return crossDraw;
	}

	public void startCrossDraw() {
		crossDraw = true;
	}

	public void stopCrossDraw() {
		crossDraw = false;
	}

	public void showPopupMenu(int x, int y) {
		upper().showPopupMenu(1, x, y); // UpperPanel.POPUP_DRAW
	}

	/**
	 * A finished stroke goes to the remote side (204/0): its DrawInfo (u16 draw type, u32 colour
	 * 0xRRGGBB, u16 width), then its points (s16 x, s16 y each: every point of a freehand stroke,
	 * the start and the end of the other tools).
	 */
	public void onDrawingFinished() {
		byte[] info = drawPane.toDrawInfoBytes();
		byte[] points = drawPane.toPointBytes();
		byte[] data = Arrays.copyOf(info, info.length + points.length);
		System.arraycopy(points, 0, data, info.length, points.length);
		sndAct.m_dataChannel.sendMessage(204, 0, data, data.length);
	}

	public void setLaserType(int type) {
		laserType = type;
	}

	/** The laser pointer takes the place of the mouse cursor over the screen. */
	public void setLaserEnabled(boolean enabled) {
		laserEnabled = enabled;
		setCursor(enabled ? getToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB),
				new Point(0, 0), "laser") : null);
		repaint();
	}

	public boolean isLaserArrowOn() {
		return laserEnabled && laserType == 0;
	}

	public boolean isLaserCircleOn() {
		return laserEnabled && laserType == 1;
	}

	public void clickLanguageKey() {
		sndAct.clickLanguageKey();
	}

	// session launch (SessionLauncher)

	public void prepareView() {
		connected = false;
		repaint();
	}

	/** A session that controls the remote PC (runtype 0 and 2), as the status bar shows it. */
	public void setControlMode() {
		AppContext.getInstance().getStatusPanel().setStatusConnType("Control");
	}

	/** A session that only views the remote screen (runtype 1). */
	public void setViewMode() {
		AppContext.getInstance().getStatusPanel().setStatusConnType("View");
	}

	/** The chat program takes the text size with the session's keys (ChatLauncher). */
	public void setTextSize(int size) {
	}

	// remote side's messages (DataChannel)

	/**
	 * The remote side's information (220), the sign that the session is up: u16 LE width, u16 LE
	 * height and u8 bits per pixel of the remote screen, then the remote host's name, description
	 * and short label, each UTF-8 text ended by a 0 byte. The status bar shows the connection and
	 * (as for 223/0) the resolution and the colours; the upper panel shows the host once the menus
	 * are enabled.
	 */
	public void setRemoteInfo(byte[] payload) {
		AppContext.getInstance().getStatusPanel().setStatusConnState("Connected");
		if (payload == null || payload.length < 5)
			return;
		setCurrentResolution(payload);
		String[] texts = new String(payload, 5, payload.length - 5, java.nio.charset.StandardCharsets.UTF_8)
				.split("\0", -1);
		AppContext.hostName = texts[0];
		AppContext.hostDescription = (texts.length > 1) ? texts[1] : "";
		AppContext.setHostLabel((texts.length > 2) ? texts[2] : "");
	}

	/**
	 * The remote monitors (205/1): u16 LE count, then per monitor u16 LE left, top, right, bottom
	 * (exclusive) in the remote screen. A chosen monitor that is gone gives the whole screen.
	 */
	public void setMonitorsInfo(byte[] payload) {
		MonitorInfo info = new MonitorInfo();
		info.monitorCount = Converter.readShortLittleEndian(payload, 0) & 0xFFFF;
		info.monitors = new FrameData[info.monitorCount];
		info.screen = new FrameData();
		for (int i = 0; i < info.monitorCount; i++) {
			FrameData m = info.monitors[i] = new FrameData();
			m.left = Converter.readShortLittleEndian(payload, 2 + 8 * i) & 0xFFFF;
			m.top = Converter.readShortLittleEndian(payload, 4 + 8 * i) & 0xFFFF;
			m.right = Converter.readShortLittleEndian(payload, 6 + 8 * i) & 0xFFFF;
			m.bottom = Converter.readShortLittleEndian(payload, 8 + 8 * i) & 0xFFFF;
			info.screen.right = Math.max(info.screen.right, m.right);
			info.screen.bottom = Math.max(info.screen.bottom, m.bottom);
		}
		AppContext.getInstance().setMonitorInfo(info);
		if (AppContext.getInstance().getCurrentMonitor() > info.monitorCount)
			AppContext.getInstance().setCurrentMonitor(0);
		changeMonitor();
	}

	/**
	 * The remote screen's current mode (223/0, a ResolutionMessage): the picture takes its size,
	 * the status bar shows it.
	 */
	public static void setCurrentResolution(byte[] payload) {
		currentResolution = payload;
		ResolutionMessage mode = new ResolutionMessage();
		mode.read(payload, 0);
		JScreenViewer viewer = AppContext.getInstance().getScreenViewer();
		if (mode.width != viewer.screen.image.getWidth() || mode.height != viewer.screen.image.getHeight()) {
			viewer.screen.resize(mode.width, mode.height);
			viewer.regionDone(null);
		}
		AppContext.getInstance().getStatusPanel().setStatusResolution(mode.width + " x " + mode.height);
		AppContext.getInstance().getStatusPanel().setStatusColor(mode.colorBit);
	}

	/** The remote screen's modes (223/1, a PaletteMessage), listed by the control-settings dialog. */
	public void setResolutionModes(byte[] payload) {
		PaletteMessage modes = new PaletteMessage();
		modes.read(payload, 0);
		AppContext.getInstance().setPaletteMessage(modes);
	}

	/**
	 * The remote PC's control-panel items for the favourites page (206/101: the .cpl names joined
	 * by &, UTF-8), with the session's favourite pages (viewer-init reply).
	 */
	public void setFavoriteList(byte[] payload, int length) {
		SessionInfo s = AppContext.getInstance().getSessionInfo();
		writeAdditionFile("ModalArg.txt", ("@siteUrl=" + s.favoriteViewUrl + "@folderUrl=" + s.folderViewUrl
				+ "@programUrl=" + s.programViewUrl + "@encurid=" + s.encUrid + "@room_id=" + s.roomId + "@cplist="
				+ text(payload, length)).getBytes(StandardCharsets.UTF_8));
	}

	/** The remote PC's system information (207/3: the dialog's tree and table records, UTF-8). */
	public void setSystemInfo(byte[] payload, int length) {
		writeAdditionFile("ModalArg.txt", ("@sysinfo=" + text(payload, length)).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The remote PC's processes (208/1): the list (UTF-8, "a&b&name1&name2...") ended by a 0 byte,
	 * then their icons as the dialog's ModalImage.jdata holds them (big-endian).
	 */
	public void setProcessList(byte[] payload) {
		byte[] p = (payload != null) ? payload : new byte[0];
		int end = 0;
		while (end < p.length && p[end] != 0)
			end++;
		writeAdditionFile("ModalImage.jdata", Arrays.copyOfRange(p, Math.min(end + 1, p.length), p.length));
		writeAdditionFile("ModalArg.txt", ("@proinfo=" + text(p, end)).getBytes(StandardCharsets.UTF_8));
	}

	private static String text(byte[] payload, int length) {
		return (payload == null) ? "" : new String(payload, 0, length, StandardCharsets.UTF_8);
	}

	/** A list for the favourites / system / process dialog while it is open. */
	private void writeAdditionFile(String name, byte[] data) {
		if (additions != null && additions.isRunning())
			ModalLauncher.writeFile(name, data);
	}

	/**
	 * The remote side agreed to share the session (213/1): the session-share page (the modal
	 * program's SENDSESSION on url_support_roundshare), where the share is made.
	 */
	public void startSessionShare() {
		SessionInfo s = AppContext.getInstance().getSessionInfo();
		new ModalLauncher().launch("modal=SENDSESSION@url=" + s.supportRoundshareUrl + "?encurid=" + s.encUrid + "&room_id="
				+ s.roomId + "@xPos=" + sharePosition.x + "@yPos=" + sharePosition.y, new ModalLauncher.LineListener() {
					public void line(String line) {
						System.out.println("sessionshare : " + line);
					}
				});
	}

	/**
	 * The remote side agreed to restart (212/1, 212/7: mode "1") or to reconnect under the
	 * administrator account (218/1: mode "2"): the viewer answers index/type (212/3, 212/6,
	 * 218/3), the remote side closes the channel (200/8) and the viewer connects again.
	 */
	public void requestReconnect(String mode, int index, int type) {
		channelClosed = false;
		sndAct.m_dataChannel.sendCommand(index, type);
		reconnect(mode, true);
	}

	/** The remote side refused the reconnect (218/2): the session goes on. */
	public void onReconnectRejected() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(frame(), AppContext.getInstance().getString("S_MSG_RECONNECTREJECT"));
			}
		});
	}

	/**
	 * Connects the session again in mode "1" (after a restart) or "2" with the kept guid: after
	 * the remote side closed the channel (confirmed, at most 10 s) the channels end; the reconnect
	 * call of the web API is repeated every 2 s until the remote side is back (at most 3 minutes),
	 * the reconnect state goes to the gate URL of its reply, and SessionLauncher connects.
	 */
	private void reconnect(final String mode, final boolean confirmed) {
		AppContext.getInstance().setLaunchMode(mode);
		new Thread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; confirmed && !channelClosed && i < 100; i++)
						Thread.sleep(100);
					ScapViewer old = scapViewer;
					scapViewer = null;
					if (old != null)
						old.stop();
					setState(0);
					SessionInfo info = AppContext.getInstance().getSessionInfo();
					RoomApi api = AppContext.getInstance().getApi();
					String guid = info.savedSessionGuid;
					for (int i = 0; !api.requestReconnect(info.roomId, info.encUrid, guid, info.sessionGuid); i++) {
						if (i == 90) {
							reconnectFailed();
							return;
						}
						Thread.sleep(2000);
					}
					api.sendReconnect(info.gateConnectUrl, info.encUrid, info.roomId, guid,
							(info.localPort != null) ? info.localPort : "", info.sslUse ? "1" : "0", mode);
					start(frame(), mode, guid);
				} catch (InterruptedException e) {
					reconnectFailed();
				}
			}
		}, "reconnect").start();
	}

	/** A reconnect that did not come through: the viewer stays disconnected, Reconnect enabled. */
	private void reconnectFailed() {
		System.out.println("JScreenViewer : reconnect failed");
		AppContext.getInstance().setLaunchMode("0");
		AppContext.getInstance().getStatusPanel().setStatusConnState("Ready");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				upper().setButtonMode(0);
				upper().setInterruptSession();
			}
		});
	}

	// commands of the menus that the session issues fill in

	/** Tells the local agent the session's user id, guid and room id ('I'). */
	public void sendSessionInfo(String urid, String guid, String roomId) {
		if (ipcClient == null || !ipcClient.isConnected())
			return;
		try {
			ipcClient.send('I', urid, guid, roomId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Connects the lost session again (mode "2", the kept guid). */
	public void remoteReconnect() {
		reconnect("2", false);
	}

	/** Asks the remote side to restart and reconnect (212/0); it agrees with 212/1. */
	public void remoteRebootConnect() {
		sndAct.m_dataChannel.sendCommand(212, 0);
	}

	/** Asks the remote side to restart in safe mode and reconnect (212/5); it agrees with 212/7. */
	public void safeModeConnect() {
		sndAct.m_dataChannel.sendCommand(212, 5);
	}

	/** Asks the remote side to reconnect under the administrator account (218/0); it agrees with 218/1. */
	public void adminAccountConnect() {
		sndAct.m_dataChannel.sendCommand(218, 0);
	}

	/** Records the screen into a new file of the download folder (SessionRecorder), unless recording. */
	public void recordStart() {
		if (recorder != null && recorder.isOpen())
			return;
		try {
			recorder = new SessionRecorder(AppContext.getDownloadPath(), screen.image);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void recordStop() {
		if (recorder != null)
			recorder.close();
	}

	/**
	 * Starts the session player, RSPlayer.app in the viewer's folder, with the last recording (or
	 * the download folder when there is none).
	 */
	public void remoteCallPlayer() {
		String dir = System.getProperty("user.dir");
		String player = new File(dir, "RSPlayer.app/Contents/MacOS/JavaApplicationStub").getPath();
		String target = (recorder != null) ? recorder.file.getPath() : AppContext.getDownloadPath();
		System.out.println("player : " + player + " " + target);
		try {
			new ProcessBuilder(player, target).directory(new File(dir)).inheritIO().start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Asks the remote side to show this PC's screen (219/0). */
	public void sendScreen() {
		sndAct.m_dataChannel.sendCommand(219, 0);
	}

	/** Asks the remote side to lock its screen (222/3). */
	public void remoteScreenLock() {
		sndAct.m_dataChannel.sendCommand(222, 3);
	}

	public void closeViewer() {
		frame().close();
	}
}
