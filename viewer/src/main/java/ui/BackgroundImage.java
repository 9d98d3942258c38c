/*
 * Hosts the remote-screen viewer in an undecorated Swing frame that draws no native border, so the
 * frame does its own border resizing, window dragging, layout switching and shutdown. main
 * prepares AppContext and builds the frame on the event thread. initialize then registers the
 * frame, reads the saved ratio mode, builds BodyPanel and UIController, wires listeners, prepares
 * the download folder and starts the viewer. mouseMoved picks a resize mode from the cursor
 * position and snapshots the bounds into resizeRect, mousePressed records a reference point, and
 * mouseDragged combines both through the getCap helpers to resize or move. Each layout change
 * records frame mode 1, 2 or 3 on the screen viewer's screenAdjuster, and m_rcNormal holds the
 * bounds that normal size restores.
 */
package ui;

import app.AppContext;
import app.MonitorInfo;

import com.IpcClient;
import com.SessionInfo;

import decorder.viewer.ScreenConnector;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ui.widget.ScreenshotDialog;

/**
 * The frame listens to its own key, mouse and motion events, registered in __addAction. Keys go to
 * the remote side through the body panel's send action, and border drags become resizes or moves.
 */
public class BackgroundImage extends javax.swing.JFrame implements
                ComponentListener, KeyListener, MouseListener,
                MouseMotionListener {

        JScrollPane scrollPane;
        /**
         * Content pane that holds the screen viewer and the side panels. releaseAll sets it to
         * null, and after that every method here that reaches the viewer through it throws
         * NullPointerException.
         */
        private BodyPanel bodyPane;

        /**
         * Created and started in initialize with this frame, and released and cleared by
         * releaseAll.
         */
        private UIController m_UIController;

        /**
         * All setup runs inside initialize, so the frame is visible and the viewer started when
         * the constructor returns.
         */
        public BackgroundImage() {
                initialize();
        }

        /**
         * Starts the viewer. args[0] is the launch argument, key=value pairs joined by '@' that
         * com.SessionLauncher reads from AppContext.sessionParams; empty starts no session.
         */
        public static void main(String[] args) {
                // Sets up the shared context before the constructor reaches
                // AppContext.getInstance().
                AppContext.initialize();
                // With no argument an empty string is stored, never null.
                AppContext.getInstance().sessionParams = (args.length > 0) ? args[0] : "";
                // The frame is built and shown on the Swing event thread, as Swing components
                // require.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                new BackgroundImage();
                        }
                });
        }

        public BodyPanel getBodyPanel() {
                return bodyPane;
        }

        /**
         * Holds one of the RESIZE values or -1, chosen by mouseMoved from where the cursor sits
         * and read by mouseDragged. AWT delivers no mouseMoved while a button is held, so the mode
         * stays fixed for a whole drag.
         */
        private short resizingMode = -1;
        /**
         * Bounds snapshot that each drag step builds on instead of the live bounds. mouseMoved
         * refreshes it on the border, and every resize step copies the new bounds back into it.
         */
        private Rectangle resizeRect = null;

        /**
         * Drag reference point in component coordinates: mousePressed sets it, each drag step
         * shifts it, and mouseReleased zeroes it.
         */
        private int m_nOldMousePosX = 0;
        private int m_nOldMousePosY = 0;

        /**
         * The eight values serve as case labels in mouseDragged, so they must stay distinct
         * compile-time constants.
         */
        final short RESIZE_NW = 0;
        final short RESIZE_SW = 1;
        final short RESIZE_SE = 2;
        final short RESIZE_NE = 3;
        final short RESIZE_N = 4;
        final short RESIZE_W = 5;
        final short RESIZE_S = 6;
        final short RESIZE_E = 7;

        /**
         * Smallest frame a border drag can produce; initialize also uses it as the starting size.
         */
        final short MINIMUMSIZE_X = 800;
        final short MINIMUMSIZE_Y = 600;

        /**
         * Bounds that normalSizeFrame restores. Until the first switch away from normal size
         * stores real bounds, it is an empty rectangle at the origin.
         */
        private Rectangle m_rcNormal = new Rectangle(0, 0, 0, 0);
        /**
         * Screen viewer size mode at the moment fullScreenViewer was last entered, exposed through
         * getBeforeFullscreenMode.
         */
        private int m_beforFullscreenMode = 0;

        public int getBeforeFullscreenMode() {
                return (m_beforFullscreenMode);
        }

        /**
         * Hides the four side panels, stretches body and frame over the screen, and then sets
         * frame mode 3.
         */
        public void fullScreenViewer() {
                // Bounds are stored only when leaving size mode 1, so entering full screen from
                // full size keeps the earlier normal bounds.
                if (bodyPane.getScreenViewer().getSizeMode() == 1)
                        m_rcNormal = this.getBounds();
                m_beforFullscreenMode = bodyPane.getScreenViewer().getSizeMode();

                this.getBodyPanel().getUpperPanel().setVisible(false);
                this.getBodyPanel().getRightPanel().setVisible(false);
                this.getBodyPanel().getStatusPanel().setVisible(false);
                this.getBodyPanel().getLeftPanel().setVisible(false);

                Rectangle rect;
                Dimension screen;
                // Toolkit screen size of the default screen; the branch below may shrink this same
                // Dimension.
                screen = getToolkit().getScreenSize();

                // On osType 0 the frame covers the screen from the origin. Otherwise it is 50
                // pixels shorter and starts 20 down; for example, a 1440x900 screen gives a frame
                // at (0,20) sized 1440x850. The reduced Dimension also goes to the body and to
                // resize.
                if (AppContext.osType == 0) { // window
                        bodyPane.resize(screen);
                        bodyPane.resizeSubPanel(screen);
                        rect = new Rectangle(0, 0, screen.width, screen.height);
                        setBounds(rect);
                } else {
                        screen.height = screen.height - 50;
                        bodyPane.resize(screen);
                        bodyPane.resizeSubPanel(screen);
                        rect = new Rectangle(0, 20, screen.width, screen.height);
                        this.setBounds(rect);
                }

                // resize(Dimension) is the older equivalent of setSize and applies the same size
                // again.
                this.resize(screen);

                // Lays out the resized body. The main menu then appears 180 pixels left of the
                // horizontal center at the frame's top, for example at x 780 on a 1920-wide
                // screen.
                this.validate();

                // 자동으로 메인메뉴를 아래로 보이게 하는 것...
                this.getBodyPanel().getScreenViewer()
                                .showMainMenuAt(((screen.width / 2) - 180), rect.y);
                // Frame mode 3 marks full screen; fullSizeFrame and normalSizeFrame test for it so
                // that exitFullScreen runs before their own layout.
                this.getBodyPanel().getScreenViewer().screenAdjuster
                                .setFrameMode(3);
        }

        /**
         * 현재 스크린이 보이는 상태가 전체화면 보이는 상태 인지를 리턴하는 함수
         * 
         * @return
         */
        private boolean isFullSize() {
                boolean ret = false;
                // Frame mode 2 is the value fullSizeFrame sets. mouseMoved and mouseDragged return
                // early on it, so a full-size frame cannot be resized or moved by dragging.
                if (this.getBodyPanel().getScreenViewer().screenAdjuster.getFrameMode() == 2)
                        ret = true;
                return (ret);
        }

        /**
         * Covers the screen like fullScreenViewer but keeps the side panels visible, and then sets
         * frame mode 2.
         */
        public void fullSizeFrame() {
                // Leaves full screen first, so the viewer's own full-screen state is undone before
                // the panels come back.
                if (3 == this.getBodyPanel()
                                .getScreenViewer().screenAdjuster.getFrameMode()) {
                        this.getBodyPanel().getScreenViewer().exitFullScreen();
                }

                // From size modes 0 and 1 the current bounds become the restore target; from any
                // other mode the stored bounds are kept.
                if (bodyPane.getScreenViewer().getSizeMode() == 1
                                || bodyPane.getScreenViewer().getSizeMode() == 0)
                        m_rcNormal = this.getBounds();

                Dimension screen = getToolkit().getScreenSize();

                this.getBodyPanel().getUpperPanel().setVisible(true);
                this.getBodyPanel().getRightPanel().setVisible(true);
                this.getBodyPanel().getStatusPanel().setVisible(true);
                this.getBodyPanel().getLeftPanel().setVisible(true);

                // Same split as fullScreenViewer: the whole screen on osType 0, otherwise 50
                // pixels shorter and 20 down.
                if (AppContext.osType == 0) { // window
                        bodyPane.resize(screen);
                        bodyPane.resizeSubPanel(screen);
                        this.setBounds(0, 0, screen.width, screen.height);
                } else {
                        screen.height = screen.height - 50;
                        bodyPane.resize(screen);
                        bodyPane.resizeSubPanel(screen);
                        this.setBounds(0, 20, screen.width, screen.height);
                }

                this.resize(screen);

                this.validate();

                // Mode 2 disables border dragging through isFullSize.
                this.getBodyPanel().getScreenViewer().screenAdjuster
                                .setFrameMode(2);
        }

        /** 현재 화면 비율 모드를 preference에 저장한다. */
        private void setPreference() {
                // Writes under this class's package node in the user preferences, using the same
                // key getPreference reads.
                Preferences pref = Preferences
                                .userNodeForPackage(BackgroundImage.class);
                pref.putInt("ratiomode", this.getBodyPanel().getScreenViewer().screenAdjuster
                                .getRatioMode());
        }

        /**
         * Ratio mode loaded at startup, or 0 when no value was saved. setPreference writes the
         * adjuster's current value rather than this field, so the field keeps the startup value.
         */
        private int m_ratiomode = 0;

        public int getRatiomode()
        {
            return m_ratiomode;
        }
        /**
         * Called once from initialize, before BodyPanel is built.
         */
        private void getPreference() {
                Preferences pref = Preferences
                                .userNodeForPackage(BackgroundImage.class);
                m_ratiomode = pref.getInt("ratiomode", 0);
        }

        /**
         * Returns from full size or full screen to the stored bounds with all panels visible, and
         * then sets frame mode 1.
         */
        public void normalSizeFrame() {
                if (3 == this.getBodyPanel()
                                .getScreenViewer().screenAdjuster.getFrameMode()) {
                        this.getBodyPanel().getScreenViewer().exitFullScreen();
                }

                this.getBodyPanel().getUpperPanel().setVisible(true);
                this.getBodyPanel().getRightPanel().setVisible(true);
                this.getBodyPanel().getStatusPanel().setVisible(true);
                this.getBodyPanel().getLeftPanel().setVisible(true);

                // If nothing was stored yet, this applies the empty starting rectangle.
                this.setBounds(m_rcNormal);
                this.resize(new Dimension(m_rcNormal.width, m_rcNormal.height));

                this.validate();
                // Leaves the frame not pinned above other windows.
                this.setAlwaysOnTop(false);

                this.getBodyPanel().getScreenViewer().screenAdjuster
                                .setFrameMode(1);
        }

        public void miniSizeFrame() {
                // ICONIFIED is the inherited Frame state constant, so this minimizes the window.
                this.setExtendedState(BackgroundImage.ICONIFIED);
        }

        /**
         * Call order matters here: frame registration, preference, body panel, window setup,
         * controller, listeners, folder, and last the viewer start.
         */
        private void initialize() {
                // Registered first: BodyPanel and the popups read the frame back while they are
                // built.
                AppContext.getInstance().setFrame(this);

                // Loads the saved ratio mode before any panel exists.
                getPreference();

                this.addMouseMotionListener(this);

                bodyPane = new BodyPanel();
                this.setContentPane(bodyPane);
                // Without native decorations there is no system title bar or border, which is why
                // this class implements edge resizing and window dragging itself.
                this.setUndecorated(true);
                // Closing the window goes through close(), which asks first; Cancel keeps it.
                this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                this.setBackground(Color.BLACK);
                this.setIconImage(AppContext.getInstance().getImageResources().appIcon
                                .getImage());
                this.setTitle("RemoteCall");
                // Starts at the 800x600 minimum, centered on the screen by the null argument, and
                // is shown before the controller, listeners and viewer start.
                this.setSize(MINIMUMSIZE_X, MINIMUMSIZE_Y);
                this.setLocationRelativeTo(null);
                this.setVisible(true);

                // 액션 데이타
                resizeRect = new Rectangle(0, 0, 0, 0);

                // The controller gets this frame and is started before the listeners are attached.
                m_UIController = new UIController(this);
                m_UIController.start();

                __addAction();
                // initSetting fixes the download path, and the screen viewer starts only after it.
                initSetting();

                // ScreenViewer 뷰어 시작
                bodyPane.startRt(this);

        }

        /**
         * 운제체제에 따른 file 분별 '윈도우 - \ ' '매 - /' 를 반환 한다.
         * 
         * @return string
         */
        private String getFileSlash() {
                // osType 0 gets a backslash, and every other value gets a forward slash.
                if (AppContext.osType == 0)
                        return "\\";
                else
                        return "/";
        }

        /**
         * Sets AppContext's download path under the user's home directory and makes sure the
         * folder exists; the path is set before creation is tried in both branches.
         */
        private void initSetting() {

                // 초기화 사항을 정의를 한다.
                String usrHm = System.getProperty("user.home");

                // On non-zero osType the folder is made by running an external mkdir and waiting
                // for it. The exit status is not read, so an existing folder or a failed create
                // passes silently; only a failure to start the process is printed.
                if (AppContext.osType != 0) {
                        usrHm = usrHm + this.getFileSlash() + "Rsupport";

                        AppContext.setDownloadPath(usrHm);
                        java.lang.Process proc;
                        try {
                                proc = Runtime.getRuntime().exec(
                                                new String[] { "mkdir", usrHm });
                                proc.waitFor();
                        } catch (Exception e) {
                                e.printStackTrace();
                        }

                } else {
                        // On osType 0 a download subfolder is created with File.mkdir when
                        // missing. File.mkdir reports failure through its boolean result, so the
                        // catch sees only runtime exceptions such as a SecurityException.
                        usrHm = usrHm + this.getFileSlash() + "download";

                        AppContext.setDownloadPath(usrHm);
                        File file = new File(usrHm);
                        if (!file.exists()) {
                                try {
                                        file.mkdir();
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                        file = null;

                }

                return;
        }

        /**
         * Overrides JFrame.dispose so that a dispose request goes through close and its
         * confirmation; the superclass dispose is not called.
         */
        public void dispose() {
                this.close();
        }

        private void __addAction() {
                // Window events arrive here because the default close operation does nothing.
                this.addWindowListener(new java.awt.event.WindowAdapter() {
                        public void windowClosing(java.awt.event.WindowEvent e) {
                                super.windowClosing(e);
                                // Once AppContext.closeConfirmed is true, closing the window
                                // triggers nothing here.
                                if (!AppContext.getInstance().closeConfirmed)
                                        close();
                        }

                        // The viewer's active flag follows window focus: opened and activated set
                        // it, and deactivated clears it.
                        public void windowOpened(java.awt.event.WindowEvent e) {

                                bodyPane.getScreenViewer().setWindowActive(true);
                        }

                        public void windowActivated(java.awt.event.WindowEvent e) {
                                bodyPane.getScreenViewer().setWindowActive(true);
                        }

                        public void windowDeactivated(java.awt.event.WindowEvent e) {
                                bodyPane.getScreenViewer().setWindowActive(false);
                        }
                });
                setFocusTraversalKeysEnabled(false); // tab을 사용을 하기위해서
                // Routes the frame's own key, mouse and motion events to the handlers in this
                // class.
                addKeyListener(this);
                addMouseListener(this);
                addMouseMotionListener(this);
        }

        /**
         * Releases the body panel, controller and shared context in that order, and clears the
         * fields. A second call skips the first two but calls AppContext release again. close uses
         * this in run mode 1 just before exiting.
         */
        public void releaseAll() {
                if (bodyPane != null) {
                        bodyPane.releaseAll();
                        bodyPane = null;
                }

                if (m_UIController != null) {
                        m_UIController.releaseAll();
                        m_UIController = null;
                }

                AppContext.getInstance().release();

        }

        public void exec() {
                bodyPane.exec();
        }

        /**
         * Exits without asking; ipc_allclose uses it. It hides the frame, saves the ratio mode,
         * stops the viewer and disconnects. Unlike close, it does not close the ScreenConnector or
         * the session launcher.
         */
        public void forceClose() {
                this.setVisible(false);
                this.setPreference();
                bodyPane.getScreenViewer().closePopups();
                bodyPane.getScreenViewer().stopThreads();
                bodyPane.getScreenViewer().disconnect();
                bodyPane.getScreenViewer().releaseResources();
                System.exit(0);
        }

        /**
         * 
         * 서버에 연결하였는지 이부를 체크한다.
         * 
         */
        private boolean isConnected() {
                return bodyPane.getScreenViewer().isConnected();
        }

        /** 입력값의 중괄호를 url 인코딩 한다 */
        private String urlEncoding(String str) {
                // Replaces each brace one at a time and searches again from the start after each
                // replacement; the replacements hold no braces, so both loops end. For example,
                // "a{b}" becomes "a%7Bb%7D", and every other character stays as it is.
                StringBuilder sb = new StringBuilder(str);
                int pos = 0;

                pos = sb.indexOf("{");
                while (pos != -1) {
                        sb = sb.replace(pos, pos + 1, "%7B");
                        pos = sb.indexOf("{");
                }

                pos = 0;
                pos = sb.indexOf("}");
                while (pos != -1) {
                        sb = sb.replace(pos, pos + 1, "%7D");
                        pos = sb.indexOf("}");
                }

                return sb.toString();
        }

        // 리포트 페이지를 오픈한다. asked: from the menu, whatever the options say.
        public void openReportPage(boolean asked) {
                // Returns silently when not connected or when viewerType is not 0.
                if (!this.isConnected())
                        return;

                if (AppContext.viewerType != 0)
                        return;
                SessionInfo sessionInfo;
                int option = 0;

                sessionInfo = AppContext.getInstance().getSessionInfo();
                // configOption is parsed as a decimal string, and a non-numeric value throws
                // NumberFormatException.
                option = new Integer(sessionInfo.configOption).intValue();

                // Bit 0x4 enables the report unless asked is true. For example, option 5 (binary
                // 101) opens it, while option 3 does not.
                if (!asked && (option & 0x4) <= 0)
                        return;

                // The query is reportUrl?encurid=...&room_guid=... with the values appended as
                // they are. Only the braces are encoded afterwards.
                String url = sessionInfo.reportUrl;
                url = url + "?encurid=";
                url = url + sessionInfo.encUrid;
                url = url + "&room_guid=";
                url = url + sessionInfo.roomGuid;
                url = this.urlEncoding(url);
                // Both argument arrays pass the URL as one argument, so the quotes in runcmd
                // appear only in the printed line.
                String[] cmd = { "open", "-a", "Safari", url };
                String[] winCmd = { "explorer", url };

                String runcmd = null;
                if (AppContext.getOsType() == 0)
                        runcmd = "explorer \"" + url + "\"";
                else
                        runcmd = "Open -a Safari \"" + url + "\"";

                System.out.println("cmd : " + runcmd);
                try {
                        // as printed: explorer on Windows, Safari through open on the other systems
                        if (AppContext.getOsType() != 0) {
                                Runtime.getRuntime().exec(cmd);
                        } else
                                Runtime.getRuntime().exec(winCmd);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Value of the dialog result that lets close proceed.
         */
        private final int OK = 0;

        /**
         * 종료 확인 후 화면 비율 설정을 preference에 저장하고 연결과 스레드를 정리한 뒤 종료한다.
         * 
         */
        public void close() {
                // The close message is shown in the dialog. Any result other than OK returns with
                // nothing changed.
                ScreenshotDialog.setText(AppContext.getInstance().getString("S_MSG_CLOSE"));
                if (ScreenshotDialog.show(bodyPane, null, 10) != this.OK) {
                        return;
                }

                // Hides the frame and saves the ratio mode before any teardown, so the setting is
                // kept whichever exit path follows.
                this.setVisible(false);
                this.setPreference();// 화면 비율 설정을 저장시킨다.

                ScreenConnector sc = null;
                // Closes the ScreenConnector held by AppContext, when there is one.
                if ((sc = AppContext.getInstance().getScreenConnector()) != null)
                        sc.close();

                // Viewer popups, threads and resources are released before the exit paths split.
                bodyPane.getScreenViewer().closePopups();
                bodyPane.getScreenViewer().stopThreads();
                bodyPane.getScreenViewer().releaseResources();

                IpcClient ipc = null;
                // With a connected IPC client, 'A' then 'V' are sent, and the finally block closes
                // the launcher and exits even when a send throws. The run-mode branches below are
                // therefore reached only without a connected client.
                if ((ipc = bodyPane.getScreenViewer().getIpcClient()) != null
                                && ipc.isConnected()) {
                        try {
                                bodyPane.getScreenViewer().getIpcClient()
                                                .send('A');
                                bodyPane.getScreenViewer().getIpcClient()
                                                .send('V');
                        } catch (Exception e) {
                                e.printStackTrace();
                        } finally {
                                AppContext.getInstance().getSessionLauncher().close();
                                System.exit(0);
                        }
                        return;
                }

                // Run mode 0 opens the report page before disconnecting, because openReportPage
                // returns early once not connected. Run mode 1 releases everything through
                // releaseAll. For any other run mode the method returns with the frame hidden and
                // the process still running.
                if (AppContext.runMode == 0) {
                        openReportPage(false);
                        bodyPane.getScreenViewer().disconnect();
                        AppContext.getInstance().getSessionLauncher().close();
                        System.exit(0);
                } else if (AppContext.runMode == 1) {
                        releaseAll();
                        System.exit(0);
                }
        }

        /**
         * Acts only when the id matches the current room: it shows a message and then calls close,
         * which still asks for confirmation. Other ids are ignored.
         */
        public void rejectViewer(String sessionId) {
                SessionInfo _si = AppContext.getInstance().getSessionInfo();
                if (_si.roomId.equals(sessionId)) {
                        System.out.println("same roomid rejectViewer ... ");
                        JOptionPane.showMessageDialog(this, AppContext.getInstance()
                                        .getString("S_MSG_REJECTVIEWER"));
                        close();

                }
        }

        public void rejectSessionShare() {
                // on the event thread: the data channel that tells of the refusal reads on
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                JOptionPane.showMessageDialog(BackgroundImage.this, AppContext.getInstance().getString(
                                                "S_MSG_SESSIONREJECT"));
                        }
                });
        }

        public void keyPressed(KeyEvent evt) {
                // Each key press goes to the remote side first, including presses that also work
                // as the shortcuts below.
                bodyPane.getSendAction().SendKeyEvent(evt);
                // The monitor shortcuts work only while monitor information is present.
                if (AppContext.getInstance().getMonitorInfo() != null) {
                        // Shift+Left moves to the previous monitor while the current number is
                        // above 1, so monitor numbers start at 1.
                        if (evt.isShiftDown()
                                        && evt.getKeyCode() == KeyEvent.VK_LEFT
                                        && AppContext.getInstance().getCurrentMonitor() > 1) {
                                AppContext.getInstance().setCurrentMonitor(
                                                AppContext.getInstance().getCurrentMonitor() - 1);
                                bodyPane.getScreenViewer().changeMonitor();
                        }

                        if (evt.isShiftDown()
                                        && evt.getKeyCode() == KeyEvent.VK_RIGHT) {
                                MonitorInfo _mic = AppContext
                                                .getInstance().getMonitorInfo();
                                int maxMonNum = _mic.monitorCount;
                                // Shift+Right moves forward only from 1 up to count-1. With 3
                                // monitors, 1 goes to 2 and 2 goes to 3, while 3 stays; current
                                // monitor 0 moves in neither direction.
                                if (AppContext.getInstance().getCurrentMonitor() > 0
                                                && AppContext.getInstance().getCurrentMonitor() < maxMonNum) {
                                        AppContext.getInstance().setCurrentMonitor(
                                                        AppContext.getInstance().getCurrentMonitor() + 1);
                                        bodyPane.getScreenViewer().changeMonitor();
                                }
                        }
                        // Ctrl+W calls resetView(0, 0) on the viewer.
                        if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_W) {
                                bodyPane.getScreenViewer().resetView(0, 0);
                        }
                }

                // Records user activity for every key press.
                AppContext.lastInputTime = System.currentTimeMillis();
        }

        public void sendSessionInfo(String URID, String GUID,
                        String RoomID) {
                bodyPane.getScreenViewer().sendSessionInfo(URID, GUID,
                                RoomID);

        }

        public void ipc_activity() {
                // show(true) is the older form of setVisible(true). Setting always-on-top and
                // clearing it again brings the frame to the front without leaving it pinned.
                this.show(true);
                setAlwaysOnTop(true);
                setAlwaysOnTop(false);
        }

        public void ipc_unactivity() {
        }

        public void ipc_hide() {
                // hide() is the older form of setVisible(false), so the viewer stays running.
                this.hide();
        }

        public void ipc_close() {
                // Goes through the confirmation dialog, unlike ipc_allclose.
                this.close();
        }

        public void ipc_allclose() {
                this.forceClose();
        }

        /**
         * The screen-channel, data-channel and disconnect events all lead to the same
         * onSessionDisconnected handling.
         */
        public void exceptionSessionScreenChannel() {
                bodyPane.getScreenViewer().onSessionDisconnected();
        }

        public void exceptionSessionDataChannel() {
                bodyPane.getScreenViewer().onSessionDisconnected();
        }

        public void disconnectSession() {
                bodyPane.getScreenViewer().onSessionDisconnected();
        }

        public boolean conformClose() {
                JOptionPane jop = new JOptionPane();

                jop = new JOptionPane();

                // showConfirmDialog is static, so it runs the same through the instance.
                int answer = jop
                                .showConfirmDialog(this,
                                                "Disconned session from server. Are you close viewer?",
                                                "information",
                                                javax.swing.JOptionPane.OK_CANCEL_OPTION);

                // YES_OPTION has the same value as OK_OPTION, so OK returns true; Cancel or
                // closing the dialog returns false.
                if (answer == javax.swing.JOptionPane.YES_OPTION) {
                        return true;
                } else {
                        return false;
                }
        }

        public void keyReleased(KeyEvent evt) {
                // Key releases are forwarded like key presses.
                bodyPane.getSendAction().SendKeyEvent(evt);
        }

        @Override
        public void keyTyped(KeyEvent arg0) {
                // Typed characters are consumed and not forwarded; only presses and releases reach
                // the remote side.
                arg0.consume();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
                int m_nDiffX = 0;
                int m_nDiffY = 0;

                // No resizing or moving while the frame is in full size.
                if (isFullSize())
                        return;
                // In run mode "4", a drag in a resize mode returns; mouseMoved never picks one
                // there, so this holds only a mode set earlier.
                if (AppContext.getInstance().getRunMode() == "4")
                        if (resizingMode != -1)
                                return;
                                
                if (AppContext.getInstance().getRunMode() != "4")
                	AppContext.lastInputTime = System.currentTimeMillis();

                // Each resize case follows the same steps: take the delta from the reference
                // point, clamp it to the minimum size, convert it through a getCap helper, apply
                // it to resizeRect, copy the bounds back and shift the reference point.
                switch (resizingMode) {
                // The left and top edges move. With x 100 and width 900, a press at x 3 dragged to
                // x 13 gives a delta of 10, so x becomes 110 and width 890.
                case RESIZE_NW:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        // The clamp stops shrinking at the minimum: with width 805 and a delta of
                        // 10, 795 is below 800, so the delta becomes 5 and the width becomes 800.
                        if ((resizeRect.width - m_nDiffX) < MINIMUMSIZE_X)
                                m_nDiffX = resizeRect.width - MINIMUMSIZE_X;
                        if ((resizeRect.height - m_nDiffY) < MINIMUMSIZE_Y)
                                m_nDiffY = resizeRect.height - MINIMUMSIZE_Y;

                        setBounds(resizeRect.x - getCapNW(m_nDiffX, m_nDiffY).x,
                                        resizeRect.y - getCapNW(m_nDiffX, m_nDiffY).y,
                                        resizeRect.width + getCapNW(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapNW(m_nDiffX, m_nDiffY).y);

                        // Copies the new bounds into the existing rectangle, so the next step
                        // builds on this one.
                        getBounds(resizeRect);
                        // The frame origin moved by the delta, so the cursor now sits at e.getX()
                        // minus the delta in frame coordinates. In the example above this is
                        // 13-10=3, which keeps the reference under the cursor.
                        m_nOldMousePosX = e.getX() - m_nDiffX;
                        m_nOldMousePosY = e.getY() - m_nDiffY;

                        validate();
                        return;
                // The left edge moves and the bottom edge grows downward; only the x reference
                // shifts, because only the left edge moves the origin.
                case RESIZE_SW:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.width - m_nDiffX) < MINIMUMSIZE_X)
                                m_nDiffX = resizeRect.width - MINIMUMSIZE_X;
                        if ((resizeRect.height + m_nDiffY) < MINIMUMSIZE_Y)
                                m_nDiffY = MINIMUMSIZE_Y - resizeRect.height;

                        setBounds(resizeRect.x - getCapSW(m_nDiffX, m_nDiffY).x, resizeRect.y,
                                        resizeRect.width + getCapSW(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapSW(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX() - m_nDiffX;
                        m_nOldMousePosY = e.getY();

                        validate();
                        return;
                // The right and bottom edges move while the origin stays, so the reference is
                // simply the new cursor position.
                case RESIZE_SE:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.width + m_nDiffX) < MINIMUMSIZE_X)
                                m_nDiffX = MINIMUMSIZE_X - resizeRect.width;
                        if ((resizeRect.height + m_nDiffY) < MINIMUMSIZE_Y)
                                m_nDiffY = MINIMUMSIZE_Y - resizeRect.height;

                        setBounds(resizeRect.x, resizeRect.y,
                                        resizeRect.width + getCapSE(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapSE(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX();
                        m_nOldMousePosY = e.getY();

                        validate();
                        return;
                // The right edge and the top edge move; only the y reference shifts with the top
                // edge.
                case RESIZE_NE:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.width + m_nDiffX) < MINIMUMSIZE_X)
                                m_nDiffX = MINIMUMSIZE_X - resizeRect.width;
                        if ((resizeRect.height - m_nDiffY) < MINIMUMSIZE_Y)
                                m_nDiffY = resizeRect.height - MINIMUMSIZE_Y;

                        setBounds(resizeRect.x, resizeRect.y - getCapNE(m_nDiffX, m_nDiffY).y,
                                        resizeRect.width + getCapNE(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapNE(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX();
                        m_nOldMousePosY = e.getY() - m_nDiffY;

                        validate();
                        return;
                // Only the top edge follows the cursor vertically; the width changes only by what
                // getCapNorth returns.
                case RESIZE_N:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.height - m_nDiffY) < MINIMUMSIZE_Y)
                                m_nDiffY = resizeRect.height - MINIMUMSIZE_Y;

                        setBounds(resizeRect.x, resizeRect.y - getCapNorth(m_nDiffX, m_nDiffY).y,
                                        resizeRect.width + getCapNorth(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapNorth(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX();
                        m_nOldMousePosY = e.getY() - m_nDiffY;

                        validate();
                        return;
                // Only the left edge follows the cursor horizontally, and the reference shifts by
                // the clamped x delta.
                case RESIZE_W:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.width - m_nDiffX) < MINIMUMSIZE_X)
                                m_nDiffX = resizeRect.width - MINIMUMSIZE_X;

                        setBounds(resizeRect.x - getCapWest(m_nDiffX, m_nDiffY).x, resizeRect.y,
                                        resizeRect.width + getCapWest(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapWest(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX() - m_nDiffX;
                        m_nOldMousePosY = e.getY();

                        validate();
                        return;
                // The bottom edge moves with the origin fixed, so the raw cursor becomes the
                // reference.
                case RESIZE_S:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.height + m_nDiffY) < MINIMUMSIZE_Y)
                                m_nDiffY = MINIMUMSIZE_Y - resizeRect.height;

                        setBounds(resizeRect.x, resizeRect.y, resizeRect.width
                                        + getCapSouth(m_nDiffX, m_nDiffY).x, resizeRect.height
                                        + getCapSouth(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX();
                        m_nOldMousePosY = e.getY();

                        validate();
                        return;
                // The right edge moves with the origin fixed, so the raw cursor becomes the
                // reference.
                case RESIZE_E:
                        m_nDiffX = e.getX() - m_nOldMousePosX;
                        m_nDiffY = e.getY() - m_nOldMousePosY;

                        if ((resizeRect.width + m_nDiffX) < MINIMUMSIZE_X)
                                m_nDiffX = MINIMUMSIZE_X - resizeRect.width;

                        setBounds(resizeRect.x, resizeRect.y,
                                        resizeRect.width + getCapEast(m_nDiffX, m_nDiffY).x,
                                        resizeRect.height + getCapEast(m_nDiffX, m_nDiffY).y);

                        getBounds(resizeRect);
                        m_nOldMousePosX = e.getX();
                        m_nOldMousePosY = e.getY();

                        validate();
                        return;
                // Not on a border: the whole frame moves, but only for drags whose source is the
                // upper panel, screen viewer or status panel. Any other source, the frame itself
                // included, does nothing.
                default:
                        if (e.getSource() == bodyPane.getUpperPanel()
                                        || e.getSource() == bodyPane.getScreenViewer()
                                        || e.getSource() == bodyPane.getStatusPanel()) {
                                // Records that the user placed the window by hand.
                                AppContext.getInstance().autoPosition = false;
                                int curMouseX = e.getX();
                                int curMouseY = e.getY();

                                m_nDiffX = curMouseX - m_nOldMousePosX;
                                m_nDiffY = curMouseY - m_nOldMousePosY;

                                Rectangle rect = getBounds();
                                setBounds(rect.x + m_nDiffX, rect.y + m_nDiffY, this
                                                .getWidth(), this.getHeight());
                                show();

                                // The frame moved by the same delta as the cursor, so the
                                // reference stays unchanged and the cursor returns to it in
                                // component coordinates.
                                m_nOldMousePosX = curMouseX - m_nDiffX;
                                m_nOldMousePosY = curMouseY - m_nDiffY;

                        }
                }
        }

        /**
         * 북서쪽 모서리를 끌 때 변경될 폭과 높이를 계산함. 화면맞춤 모드에서는 화면 비율을 유지한다.
         * 
         * @param xPoint
         * @param yPoint
         * @return 변경될 크기
         */
        private Point getCapNW(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Without a connection the raw delta is negated on both axes, because dragging the
                // corner left or up grows it; for example, a delta of -10 gives a width change of
                // +10.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(-xPoint, -yPoint);

                // In ratio mode 0, growing at scale 100 returns no change. Otherwise adjustWidth
                // gives the width change, and the height change is heightForWidth of that value
                // minus the adjuster's height, so the vertical drag is ignored.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && xPoint < 0)
                                return new Point(0, 0);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.adjustWidth(-xPoint);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.heightForWidth(capX)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getHeight();
                } else {
                        // Other ratio modes follow the cursor freely on both axes.
                        capX = -xPoint;
                        capY = -yPoint;
                }
                return new Point(capX, capY);
        }

        /**
         * 북동쪽 모서리를 끌 때 변경될 폭과 높이를 계산함.
         * 
         * @param xPoint
         * @param yPoint
         * @return 변경될 크기
         */
        private Point getCapNE(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // The x delta passes unchanged on the right edge and y is negated for the top
                // edge.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(xPoint, -yPoint);

                // As for the northwest corner, but a positive x delta means growth, so that is
                // what is refused at scale 100.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && xPoint > 0)
                                return new Point(0, 0);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.adjustWidth(xPoint);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.heightForWidth(capX)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getHeight();
                } else {
                        capX = xPoint;
                        capY = -yPoint;
                }
                return new Point(capX, capY);
        }

        /**
         * 남동쪽 모서리를 끌 때 변경될 폭과 높이를 계산함.
         * 
         * @param xPoint
         * @param yPoint
         * @return 변경될 크기
         */
        private Point getCapSE(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Both edges grow with positive deltas, so the raw delta is returned.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(xPoint, yPoint);

                // At scale 100, dragging right returns no change; otherwise the height follows the
                // width through the adjuster.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && xPoint > 0)
                                return new Point(0, 0);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.adjustWidth(xPoint);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.heightForWidth(capX)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getHeight();
                } else {
                        capX = xPoint;
                        capY = yPoint;
                }
                return new Point(capX, capY);
        }

        // 남서쪽 모서리를 끌 때 변경될 폭과 높이를 계산함.
        private Point getCapSW(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Negates x for the left edge and keeps y for the bottom edge.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(-xPoint, yPoint);

                // At scale 100, dragging left, which grows this corner, is refused.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && xPoint < 0)
                                return new Point(0, 0);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.adjustWidth(-xPoint);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.heightForWidth(capX)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getHeight();
                } else {
                        capX = -xPoint;
                        capY = yPoint;
                }
                return new Point(capX, capY);
        }

        // 동쪽 변을 끌 때 변경될 폭과 높이를 계산함.
        private Point getCapEast(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Width only, with no height change.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(xPoint, 0);

                // Ratio mode 0 can still change the height, derived from the width change through
                // the adjuster.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && xPoint > 0)
                                return new Point(0, 0);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.adjustWidth(xPoint);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.heightForWidth(capX)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getHeight();
                } else {
                        capX = xPoint;
                        capY = 0;
                }

                return new Point(capX, capY);
        }

        /**
         * 서쪽 변을 끌 때 변경될 폭과 높이를 계산함.
         * 
         * @param xPoint
         * @param yPoint
         * @return 변경될 크기
         */
        private Point getCapWest(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Width only, negated for the left edge.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(-xPoint, 0);

                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && xPoint < 0)
                                return new Point(0, 0);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.adjustWidth(-xPoint);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.heightForWidth(capX)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getHeight();
                } else {
                        capX = -xPoint;
                        capY = 0;
                }

                return new Point(capX, capY);
        }

        /**
         * 남쪽 변을 끌 때 변경될 폭과 높이를 계산함.
         * 
         * @param xPoint
         * @param yPoint
         * @return 변경될 크기
         */
        private Point getCapSouth(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Height only, with no width change.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(0, yPoint);

                // For this edge the height leads: adjustHeight gives the height change, and the
                // width change is widthForHeight of it minus the adjuster's width. At scale 100 a
                // downward drag is refused.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && yPoint > 0)
                                return new Point(0, 0);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.adjustHeight(yPoint);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.widthForHeight(capY)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getWidth();
                } else {
                        capX = 0;
                        capY = yPoint;
                }

                return new Point(capX, capY);
        }

        /**
         * 북쪽 변을 끌 때 변경될 폭과 높이를 계산함.
         * 
         * @param xPoint
         * @param yPoint
         * @return 변경될 크기
         */
        private Point getCapNorth(int xPoint, int yPoint) {
                int capX = 0;
                int capY = 0;

                // Height only, negated for the top edge.
                if (!this.bodyPane.getScreenViewer().isConnected())
                        return new Point(0, -yPoint);

                // At scale 100 an upward drag, which grows this edge, is refused; otherwise the
                // width is derived from the height like the south edge.
                if (this.bodyPane.getScreenViewer().screenAdjuster.getRatioMode() == 0) {
                        if (this.bodyPane.getScreenViewer().screenAdjuster.getScale() == 100
                                        && yPoint < 0)
                                return new Point(0, 0);
                        capY = this.bodyPane.getScreenViewer().screenAdjuster.adjustHeight(-yPoint);
                        capX = this.bodyPane.getScreenViewer().screenAdjuster.widthForHeight(capY)
                                        - this.bodyPane.getScreenViewer().screenAdjuster.getWidth();
                        System.out.println("capY : " + yPoint);
                        System.out.println("x : " + capX);
                        System.out.println("y : " + capY);
                } else {
                        capX = 0;
                        capY = -yPoint;
                }

                return new Point(capX, capY);
        }

        /**
         * Hit-zone sizes in pixels: 5 for the plain edges, 7 for three corners, and 15 for the
         * bottom-right corner.
         */
        private final int CUR_OUTLINE = 5;
        private final int CUR_CORNER = 7;
        private final int CUR_MAINCORNER = 15;

        /**
         * The tests run in order, corners before edges, so a point near a corner picks the corner
         * mode; for example, (3,3) gives northwest, not north.
         */
        public void mouseMoved(MouseEvent e) {
                boolean isResize = true;

                // In run mode "4" no border resize is offered and movement does not count as user
                // input.
                if (AppContext.getInstance().getRunMode() == "4") {
                        isResize = false;
                }
                else
                	AppContext.lastInputTime = System.currentTimeMillis();

                // Returns before any change, so in full size the cursor and mode stay as they were
                // last set.
                if (this.isFullSize()) {
                        return;
                }

                if (e.getX() < CUR_CORNER && e.getY() < CUR_CORNER && isResize) {
                        setCursor(Cursor.NW_RESIZE_CURSOR);
                        resizingMode = RESIZE_NW;
                        // Each resize mode snapshots the current bounds so that the next drag
                        // starts from them.
                        getBounds(resizeRect);
                } else if (e.getX() > getWidth() - CUR_CORNER && e.getY() < CUR_CORNER
                                && isResize) {
                        setCursor(Cursor.NE_RESIZE_CURSOR);
                        resizingMode = RESIZE_NE;
                        getBounds(resizeRect);
                } else if (e.getX() < CUR_CORNER
                                && e.getY() > getHeight() - CUR_CORNER && isResize) {
                        setCursor(Cursor.SW_RESIZE_CURSOR);
                        resizingMode = RESIZE_SW;
                        getBounds(resizeRect);
                } else if (e.getX() > getWidth() - CUR_MAINCORNER
                                && e.getY() > getHeight() - CUR_MAINCORNER && isResize) {
                        setCursor(Cursor.SE_RESIZE_CURSOR);

                        resizingMode = RESIZE_SE;
                        getBounds(resizeRect);
                } else if (e.getY() < CUR_OUTLINE && isResize) {
                        setCursor(Cursor.N_RESIZE_CURSOR);
                        resizingMode = RESIZE_N;
                        getBounds(resizeRect);
                } else if (e.getX() < CUR_OUTLINE && isResize) {
                        setCursor(Cursor.W_RESIZE_CURSOR);
                        resizingMode = RESIZE_W;
                        getBounds(resizeRect);
                } else if (e.getY() > getHeight() - CUR_OUTLINE && isResize) {
                        setCursor(Cursor.S_RESIZE_CURSOR);
                        resizingMode = RESIZE_S;
                        getBounds(resizeRect);
                } else if (e.getX() > getWidth() - CUR_OUTLINE && isResize) {
                        setCursor(Cursor.E_RESIZE_CURSOR);
                        resizingMode = RESIZE_E;
                        getBounds(resizeRect);
                } else {
                        // Away from the border the mode is -1, so a drag moves the window instead.
                        setCursor(Cursor.DEFAULT_CURSOR);

                        resizingMode = -1;
                }
        }

        public void componentHidden(ComponentEvent arg0) {

        }

        public void componentMoved(ComponentEvent arg0) {

        }

        public void componentShown(ComponentEvent arg0) {

        }

        public void componentResized(ComponentEvent arg0) {

        }

        public void mouseClicked(MouseEvent e) {
                // A double-click switches size mode 2 to normal size and size mode 1 to full size;
                // other size modes are left alone.
                if (e.getClickCount() == 2) {
                        if (bodyPane.getScreenViewer().getSizeMode() == 2) {
                                this.bodyPane.getScreenViewer().setSizeMode(1);
                                this.normalSizeFrame();

                        } else if (bodyPane.getScreenViewer().getSizeMode() == 1) {
                                // fullSizeFrame keeps the normal bounds only while the size mode is
                                // still 1.
                                this.fullSizeFrame();
                                this.bodyPane.getScreenViewer().setSizeMode(2);
                        }

                }

                AppContext.lastInputTime = System.currentTimeMillis();
        }

        public void mouseEntered(MouseEvent e) {

        }

        public void mouseExited(MouseEvent e) {

        }

        public void mousePressed(MouseEvent e) {
                // Closes any open viewer popups and takes the press point as the drag reference.
                bodyPane.getScreenViewer().closePopups();
                m_nOldMousePosX = e.getX();
                m_nOldMousePosY = e.getY();
                
                AppContext.lastInputTime = System.currentTimeMillis();
        }

        public void mouseReleased(MouseEvent e) {
                // The next drag gets a fresh reference from mousePressed.
                m_nOldMousePosX = 0;
                m_nOldMousePosY = 0;
        }

        private void startHookerThread() {

        }

}
