package decorder.scapDec;

import app.AppContext;

import com.IpcClient;
import com.SessionLauncher;
import com.net.ByteSource;

import decorder.model.Frame;
import decorder.pipeline.Listener;
import decorder.pipeline.Sink;
import decorder.region.Span;
import decorder.viewer.ScapViewer;
import decorder.viewer.channel.ResolutionMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

import ui.BodyPanel;
import ui.UpperPanel;
import ui.action.SendAction;
import ui.widget.ScreenshotDialog;

/**
 * The remote-screen component in the middle of the main window and the hub of the session: it
 * starts the session (SessionLauncher), paints the screen the decoder writes, keeps the zoom and
 * window-size state, and opens the viewer's dialogs (ScreenshotDialog modes) for the menus.
 */
public class JScreenViewer extends JPanel implements Listener {

	/** Zoom and frame-size arithmetic between the remote screen and the window. */
	public final class ScreenAdjuster {
		/** 1 normal window, 2 full size, 3 full-screen viewer. */
		private int frameMode = 1;
		/** 0 auto ratio (fit the window), 1 real ratio, 2 user ratio. */
		private int ratioMode = 0;
		/** Percent of the remote screen's size. */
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

		public int getScale() {
			return scale;
		}

		/** 25 to 200 percent. */
		public void setScale(int percent) {
			scale = Math.max(25, Math.min(200, percent));
		}

		/** The shown width of the remote screen. */
		public int getWidth() {
			return remoteWidth * scale / 100;
		}

		public int getHeight() {
			return remoteHeight * scale / 100;
		}

		/** A width change cut so that the shown screen does not grow beyond 100 percent. */
		public int adjustWidth(int dx) {
			return Math.min(dx, remoteWidth - getWidth());
		}

		public int adjustHeight(int dy) {
			return Math.min(dy, remoteHeight - getHeight());
		}

		/** The height of the screen shown dw wider, at the remote aspect ratio. */
		public int heightForWidth(int dw) {
			return (getWidth() + dw) * remoteHeight / Math.max(1, remoteWidth);
		}

		public int widthForHeight(int dh) {
			return (getHeight() + dh) * remoteWidth / Math.max(1, remoteHeight);
		}
	}

	/** The painted screen: ratio commands and the mouse trace. */
	public final class ScreenPanel {
		private boolean mouseTrace = false;
		private long restoreTime = 0;

		/** Steps the ratio mode: auto, real, user. */
		public void changeScreenRatio() {
			setScreenRatio((screenAdjuster.getRatioMode() + 1) % 3);
		}

		public void clearMouseTrace() {
			repaint();
		}

		public void setMouseTrace(boolean on) {
			mouseTrace = on;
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

	/** Screen updates of the remote side. */
	public final class ScreenControl {
		private boolean suspended = false;

		public void setSuspended(boolean value) {
			suspended = value;
		}
	}

	/** The view settings the screen and navigator dialogs read. */
	public final class Settings {
		/** 0 the local screen fitted, 1 the local screen at the zoom, 2 and 3 the remote screen. */
		private int screenMode = 3;
		private int screenValue = 100;

		public int getScreenMode() {
			return screenMode;
		}

		public int getScreenValue() {
			return screenValue;
		}

		/** Applies a view mode and its zoom; returns the zoom taken. */
		public int applyScreenMode(int mode, int value) {
			screenMode = mode;
			screenValue = value;
			return screenValue;
		}

		public Image getPreviewImage() {
			return screen.image;
		}

		public Rectangle getPreviewBounds() {
			return getVisibleRect();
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
	private Frame screen;
	private int remoteWidth;
	private int remoteHeight;
	private boolean connected = false;
	/** 1 normal window, 2 maximized. */
	private int sizeMode = 1;
	/** 0 the remote screen takes the mouse, 1 the drawing layer does. */
	private short viewerMode = 0;
	private boolean crossDraw = false;
	private int laserType = 0;
	private boolean laserEnabled = false;
	private boolean windowActive = false;
	private JDialog activeDialog = null;
	private ScreenshotDialog topBarDialog = null;
	private ScreenshotDialog previewDialog = null;
	private Vector imagePanes = null;

	public JScreenViewer(SendAction sndAct, BodyPanel body) {
		this.sndAct = sndAct;
		this.body = body;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		remoteWidth = d.width;
		remoteHeight = d.height;
		screen = new Frame(remoteWidth, remoteHeight, this);
		drawPane.setViewer(this);
		setBackground(Color.BLACK);
		setOpaque(true);
	}

	private ui.BackgroundImage frame() {
		return (ui.BackgroundImage) AppContext.getInstance().getMainFrame();
	}

	private UpperPanel upper() {
		return AppContext.getInstance().getControlPanel();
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
		AppContext.getInstance().setSessionChannel(launcher);
		Thread t = new Thread(new Runnable() {
			public void run() {
				ByteSource session = launcher.createSession(false);
				if (session == null)
					return;
				scapViewer = new ScapViewer(session, sndAct);
				if (!scapViewer.start(new Sink(screen)))
					System.out.println("JScreenViewer : no screen stream");
			}
		}, "session");
		t.start();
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
		upper().setButtonMode(connected ? 1 : 0);
	}

	public void onSessionDisconnected() {
		connected = false;
		upper().setButtonMode(0);
	}

	public void setWindowActive(boolean active) {
		windowActive = active;
	}

	public IpcClient getIpcClient() {
		return ipcClient;
	}

	public void regionDone(Span span) {
		repaint();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!connected)
			return;
		if (screenAdjuster.getRatioMode() == 0)
			g.drawImage(screen.image, 0, 0, getWidth(), getHeight(), this);
		else
			g.drawImage(screen.image, 0, 0, screenAdjuster.getWidth(), screenAdjuster.getHeight(), this);
	}

	/** A copy of the remote screen as shown now. */
	public Image captureImage() {
		BufferedImage copy = new BufferedImage(screen.image.getWidth(), screen.image.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(screen.image, 0, 0, null);
		return copy;
	}

	/** Keeps the screenshots of the save-screenshot dialog. */
	public void saveImages(Vector panes) {
		imagePanes = panes;
	}

	public Vector getImagePanes() {
		return imagePanes;
	}

	/** Shows the part r of the remote screen (the navigator's frame). */
	public void setVisibleRect(Rectangle r) {
		scrollRectToVisible(r);
		repaint();
	}

	// window size and zoom

	public int getSizeMode() {
		return sizeMode;
	}

	public void setSizeMode(int mode) {
		sizeMode = mode;
	}

	/** 0 auto ratio, 1 real ratio, 2 user ratio; the choice is marked in the screen menu. */
	public void setScreenRatio(int mode) {
		screenAdjuster.setRatioMode(mode);
		if (mode == 0)
			screenAdjuster.setScale(100);
		upper().setScreenRatioButton(mode == 1 ? 3 : mode == 0 ? 0 : 2);
		repaint();
	}

	public void autoRatio() {
		setScreenRatio(0);
	}

	public void realRatio() {
		screenAdjuster.setScale(100);
		setScreenRatio(1);
	}

	public void resetView(int x, int y) {
		scrollRectToVisible(new Rectangle(x, y, 1, 1));
		repaint();
	}

	public void changeMonitor() {
		repaint();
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

	public void viewerLock() {
		ScreenshotDialog.show(this, null, 9);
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

	/** The screen settings of the control-settings dialog. */
	public void changeSettings(char control, char network, int bpp, int quality) {
		AppContext.getInstance().setSettings(control, network, bpp, quality);
	}

	/** A new screen mode chosen in the control-settings dialog. */
	public void sendMessage(ResolutionMessage message) {
		System.out.println("sendResolution : " + message.width + "x" + message.height);
	}

	public void showClipboard(int x, int y) {
		sndAct.requestClipboardData();
	}

	public void showSendUrl(int x, int y) {
	}

	public void showSessionShare(int x, int y) {
	}

	public void showReportPage(int x, int y) {
	}

	public void showFavorite(boolean refresh, int x, int y) {
	}

	public void showSystemInfo(boolean refresh, int x, int y) {
	}

	public void showProcessInfo(boolean refresh, int x, int y) {
	}

	public void openChattingFrame() {
	}

	public void openChat() {
		openChattingFrame();
	}

	public void openRevFolder() {
	}

	// drawing and pointer

	public short getViewerMode() {
		return viewerMode;
	}

	public int getDrawType() {
		return drawPane.getTool();
	}

	/** Hands the mouse to the drawing layer with a tool (DrawingPanel FREEHAND 0 .. STRAIGHT 4). */
	public void callDrawPane(int tool) {
		drawPane.setTool(tool);
		viewerMode = 1;
	}

	/** Hands the mouse back to the remote screen. */
	public void callRemotePane() {
		viewerMode = 0;
	}

	public void eraseAll() {
		drawPane.clearBuffer();
		drawPane.repaint();
	}

	public void eraseDrawPane() {
		eraseAll();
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

	public void onDrawingFinished() {
	}

	public void setLaserType(int type) {
		laserType = type;
	}

	public void setLaserEnabled(boolean enabled) {
		laserEnabled = enabled;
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

	public void setControlMode() {
	}

	public void setViewMode() {
	}

	public void setTextSize(int size) {
	}

	// remote side's messages (DataChannel)

	public void setRemoteInfo(byte[] payload) {
	}

	public void setMonitorsInfo(byte[] payload) {
	}

	public static void setCurrentResolution(byte[] payload) {
		currentResolution = payload;
	}

	public void setResolutionModes(byte[] payload) {
	}

	public void setFavoriteList(byte[] payload, int length) {
	}

	public void setSystemInfo(byte[] payload, int length) {
	}

	public void setProcessList(byte[] payload) {
	}

	public void startSessionShare() {
	}

	public void requestReconnect(String mode, int index, int type) {
	}

	public void onReconnectRejected() {
	}

	// commands of the menus that the session issues fill in

	public void sendSessionInfo(String urid, String guid, String roomId) {
	}

	public void remoteReconnect() {
	}

	public void remoteRebootConnect() {
	}

	public void safeModeConnect() {
	}

	public void adminAccountConnect() {
	}

	public void recordStart() {
	}

	public void remoteCallPlayer() {
	}

	public void sendScreen() {
	}

	public void remoteScreenLock() {
	}

	public void closeViewer() {
		frame().close();
	}
}
