package app;

import com.RoomApi;
import com.SessionInfo;
import com.SessionLauncher;

import decorder.clipboard.RemoteClipboard;
import decorder.scapDec.DrawingPanel;
import decorder.scapDec.JScreenViewer;
import decorder.viewer.ScreenConnector;
import decorder.viewer.channel.PaletteMessage;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import resource.ImageResources;
import ui.BackgroundImage;
import ui.StatusPanel;
import ui.UpperPanel;

/**
 * The viewer's shared state: the launch argument, the session info, the strings, images, colours
 * and fonts, the modes the launch decides, and the main parts of the window once they register
 * themselves (the frame, the upper panel, the status bar).
 */
public class AppContext {

	private static AppContext instance = null;

	/** 0 Windows, 1 Mac, 2 any other system (as com.Global). */
	public static int osType = osTypeOf(System.getProperty("os.name", ""));
	/** The look of the dialogs: 0 the Windows look, 1 the look of the other systems. */
	public static int uiType = (osType == 0) ? 0 : 1;
	/** 0 ko, 1 ja, 2 zh, 3 en (set by checkDisplayMode from the locale). */
	public static int language = 3;
	/** 1 selects the Hangul key as the remote language key. */
	public static int languageType = 0;
	public static int productType = 0;
	/** 0 the main edition, 1 the second edition (the system property appType, 0 if not set). */
	public static int appType = Integer.getInteger("appType", 0).intValue();
	/** 0 or 2 the main window, 1 a child viewer. */
	public static int windowMode = 0;
	/** 1 full rights, 2 restricted. */
	public static int userType = 1;
	/** 1 safe-mode, 2 administrator account. */
	public static int accountType = 0;
	public static int viewerType = 0;
	/** 0 normal end, 1 release everything before the end. */
	public static int runMode = 0;
	/** 0 while recording, 1 otherwise. */
	public static int recordState = 1;
	/** 0 the mouse trace is drawn, 1 it is not (the menu item unmarked). */
	public static int mouseTraceMode = 1;
	public static int ConnType = 0;
	public static int relayState = 0;
	public static int transferMode = 0;
	public static int compact = 0;
	public static String localServerPort = "";
	public static String hostName = "";
	public static String hostDescription = "";
	public static long lastInputTime = 0;
	public static boolean gcRequested = false;
	public static boolean resourcesReleased = false;

	private static String downloadPath = System.getProperty("user.home");
	private static String hostLabel = "";

	public String sessionParams = "";
	public String savedSessionParams = "";
	public HashMap lastResponse = null;
	public boolean closeConfirmed = false;
	public boolean autoPosition = true;
	public boolean mouseReleased = false;

	private final ResourceBundle strings;
	private final ImageResources images;
	private final SessionInfo sessionInfo = new SessionInfo();
	private RoomApi api = null;
	private JFrame mainFrame = null;
	private UpperPanel upperPanel = null;
	private StatusPanel statusPanel = null;
	private ScreenConnector screenConnector = null;
	private SessionLauncher sessionLauncher = null;
	private MonitorInfo monitorInfo = null;
	private PaletteMessage paletteMessage = null;
	private final RemoteClipboard clipboard = new RemoteClipboard();
	private int currentMonitor = 0;
	private String launchMode = "0";
	private String runModeName = "0";
	private ArrayList<String> filesToSend = new ArrayList<String>();

	/** The settings of the control-settings dialog once changed; 0 the session's launch keys. */
	private char networkType = 0;
	private char controlMode = 0;
	private int bitsPerPixel = 0;
	private int jpgQuality = 0;
	private final ScreenshotStore screenshotStore = new ScreenshotStore();

	private final Color backgroundColor = new Color(36, 36, 36);
	private final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
	private final Font buttonFont = new Font("Dialog", Font.PLAIN, 12);

	private AppContext() {
		strings = ResourceBundle.getBundle("resources.viewer");
		images = new ImageResources();
	}

	private static int osTypeOf(String osName) {
		if (osName.startsWith("Windows"))
			return 0;
		if (osName.startsWith("Mac"))
			return 1;
		return 2;
	}

	/** Creates the one instance: strings and images are loaded here. */
	public static synchronized void initialize() {
		if (instance == null)
			instance = new AppContext();
	}

	public static AppContext getInstance() {
		if (instance == null)
			initialize();
		return instance;
	}

	public static int getOsType() {
		return osType;
	}

	public static void setDownloadPath(String path) {
		downloadPath = path;
	}

	public static String getDownloadPath() {
		return downloadPath;
	}

	/** 0 the screenshot folder inside the download folder; any other kind the download folder. */
	public static String getPath(int kind) {
		if (kind == 0)
			return downloadPath + getSeparator() + "screenshot";
		return downloadPath;
	}

	public static String getSeparator() {
		return (osType == 0) ? "\\" : "/";
	}

	/** The folder of the user's application data (the chat program's folder on a Mac). */
	public static String getUserAppDir() {
		return System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support";
	}

	/** The short label of the remote host, shown in the upper panel. */
	public static String getHostLabel() {
		return hostLabel;
	}

	public static void setHostLabel(String label) {
		hostLabel = label;
	}

	public static void setMouseTraceMode(int mode) {
		mouseTraceMode = mode;
	}

	/** Picks the language of the menu labels from the default locale. */
	public void checkDisplayMode() {
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("ko"))
			language = 0;
		else if (lang.equals("ja"))
			language = 1;
		else if (lang.equals("zh"))
			language = 2;
		else
			language = 3;
	}

	public String getString(String key) {
		return strings.getString(key);
	}

	public ImageResources getImageResources() {
		return images;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	/** The web API of the session, reading and filling the session info. */
	public RoomApi getApi() {
		if (api == null) {
			api = new RoomApi();
			api.setUserInfo(sessionInfo);
		}
		return api;
	}

	public void setFrame(JFrame frame) {
		mainFrame = frame;
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public JScreenViewer getScreenViewer() {
		return ((BackgroundImage) mainFrame).getBodyPanel().getScreenViewer();
	}

	/** The drawing layer over the screen: pen width and colour. */
	public DrawingPanel getDrawingSettings() {
		return getScreenViewer().drawPane;
	}

	public void setUpperPanel(UpperPanel panel) {
		upperPanel = panel;
	}

	public UpperPanel getUpperPanel() {
		return upperPanel;
	}

	public void setStatusPanel(StatusPanel panel) {
		statusPanel = panel;
	}

	public StatusPanel getStatusPanel() {
		return statusPanel;
	}

	public void setScreenConnector(ScreenConnector connector) {
		screenConnector = connector;
	}

	public ScreenConnector getScreenConnector() {
		return screenConnector;
	}

	/** The launcher of the running session; closing it ends the session's connection. */
	public void setSessionLauncher(SessionLauncher launcher) {
		sessionLauncher = launcher;
	}

	public SessionLauncher getSessionLauncher() {
		return sessionLauncher;
	}

	public MonitorInfo getMonitorInfo() {
		return monitorInfo;
	}

	public void setMonitorInfo(MonitorInfo info) {
		monitorInfo = info;
	}

	/** 0 none (the whole screen), 1..monitorCount one monitor. */
	public int getCurrentMonitor() {
		return currentMonitor;
	}

	public void setCurrentMonitor(int monitor) {
		currentMonitor = monitor;
	}

	/** "0" a new session, "1" a reconnect after a reboot, "2" a reconnect. */
	public String getLaunchMode() {
		return launchMode;
	}

	public void setLaunchMode(String mode) {
		launchMode = mode;
	}

	/** "4" is the mode in which the window is neither resized nor closed by the close button. */
	public String getRunMode() {
		return runModeName;
	}

	public void setFilesToSend(ArrayList<String> files) {
		filesToSend = files;
	}

	public ArrayList<String> getFilesToSend() {
		return filesToSend;
	}

	/** The remote side's clipboard as the data channel receives it. */
	public RemoteClipboard getClipboard() {
		return clipboard;
	}

	public PaletteMessage getPaletteMessage() {
		return paletteMessage;
	}

	public void setPaletteMessage(PaletteMessage modes) {
		paletteMessage = modes;
	}

	/** 'Z' or 'J' general network, 'R' rapid network: the launch key networkmode until changed ('Z'). */
	public char getNetworkType() {
		return (networkType != 0) ? networkType : launchCode(sessionInfo.networkMode, 'Z');
	}

	/** 'D' rapid control mode, 'P' graphic control mode: the launch key controlmode until changed ('P'). */
	public char getControlMode() {
		return (controlMode != 0) ? controlMode : launchCode(sessionInfo.controlMode, 'P');
	}

	/** 2, 8, 16 or 24: the launch key colormode until changed (16). */
	public int getBitsPerPixel() {
		return (bitsPerPixel != 0) ? bitsPerPixel : launchNumber(sessionInfo.colorMode, 16);
	}

	/** 10, 30, 50, 70 or 90: the launch key screenquality until changed (50). */
	public int getJpgQuality() {
		return (jpgQuality != 0) ? jpgQuality : launchNumber(sessionInfo.screenQuality, 50);
	}

	private static char launchCode(String value, char none) {
		return (value == null || value.length() == 0) ? none : value.charAt(0);
	}

	private static int launchNumber(String value, int none) {
		return (value == null || value.length() == 0) ? none : Integer.parseInt(value.trim());
	}

	/** The screenshots of the save-screenshot dialog. */
	public ScreenshotStore getScreenshotStore() {
		return screenshotStore;
	}

	public void setSettings(char control, char network, int bpp, int quality) {
		controlMode = control;
		networkType = network;
		bitsPerPixel = bpp;
		jpgQuality = quality;
	}

	public void release() {
		resourcesReleased = true;
	}

	/** Ends the viewer at once. */
	public void terminate() {
		System.exit(0);
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getPanelColor() {
		return new Color(9, 76, 100);
	}

	public Color getGradientTopColor() {
		return new Color(60, 60, 60);
	}

	public Color getGradientBottomColor() {
		return Color.BLACK;
	}

	public Color getTextColor() {
		return new Color(220, 220, 220);
	}

	public Color getRolloverColor() {
		return new Color(133, 202, 218);
	}

	public Color getPopupBackground() {
		return new Color(48, 48, 48);
	}

	public Color getHighlightColor() {
		return new Color(80, 120, 160);
	}

	public Font getDefaultFont() {
		return defaultFont;
	}

	public Font getButtonFont() {
		return buttonFont;
	}
}
