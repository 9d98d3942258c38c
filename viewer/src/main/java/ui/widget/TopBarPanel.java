/*
 * Builds a fixed-position toolbar of six icon buttons, a clock label and three window-control
 * buttons, and routes their mouse events. Clicks on the icon buttons open popup menus held by the
 * upper panel, while presses on the window-control buttons close, minimize or restore the main
 * frame. The first componentMoved event starts a TimeUpdater thread that keeps the clock label
 * current, and stopTimer ends it by clearing timeThread; each move also re-applies the screen
 * ratio icons and places the upper panel's dialog under the host dialog. Mouse enter and exit
 * events are forwarded to the host.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ui.BackgroundImage;
import ui.CustomButton;
import ui.UpperPanel;
import ui.popup.PaintPopup;

/**
 * <p> Defines the top buttons.
 *
 */
public final class TopBarPanel extends JPanel implements ActionListener,
        ComponentListener, MouseListener, MouseMotionListener , Refreshable{
    /**
     * Supplies the dialog whose bounds position the upper panel's dialog on each move, and
     * receives every forwarded mouse enter and exit event.
     */
    private CaptionPanel host;
    /**
     * Full size restored by expand; collapse keeps this width and sets the height to 0.
     */
    private int width = 359;
    private int height = 35;
    private CustomButton flButton;
    private CustomButton mkButton;
    private CustomButton paButton;
    private CustomButton scrButton;
    private CustomButton tlButton;
    private CustomButton adtButton;
    /**
     * Package-private so the TimeUpdater thread can set its text directly.
     */
    JLabel timeLabel;
    private CustomButton closeButton;
    private CustomButton fullScreenButton;
    private CustomButton minimizeButton;
    private PaintPopup popupPainter;
    private UpperPanel upperPanel;
    private int ratio; //화면 스케일
    /**
     * Icon arrays below are indexed 0 normal, 1 rollover, 2 pressed and, where present, 3
     * disabled, matching how each button assigns them.
     */
    private resource.ImageResources skin;

    public TopBarPanel(CaptionPanel host) {
        this.host = host;

        // Null layout keeps the absolute setBounds positions below; with a layout manager the
        // children would be moved on every layout pass.
        setLayout(null);
        setOpaque(false);
        skin = app.AppContext.getInstance().getImageResources();
        // Requires the main frame to be a BackgroundImage; otherwise the cast throws
        // ClassCastException during construction. The upper panel fetched here owns the popup
        // menus and the dialog used later.
        upperPanel = ((BackgroundImage) app.AppContext.getInstance().getMainFrame()).getBodyPanel()
                                                              .getUpperPanel();
        // The initial ratio comes from the screen viewer's adjuster; componentMoved later passes
        // it back into setRatio to choose the scr button's icons.
        ratio = app.AppContext.getInstance().getScreenViewer().screenAdjuster.getScale();

        flButton = new CustomButton("", true);
        flButton.setDependencyStyle(true);
        mkButton = new CustomButton("", true);
        mkButton.setDependencyStyle(true);
        paButton = new CustomButton("", true);
        paButton.setDependencyStyle(true);
        scrButton = new CustomButton("", true);
        scrButton.setDependencyStyle(true);
        tlButton = new CustomButton("", true);
        tlButton.setDependencyStyle(true);
        adtButton = new CustomButton("", true);
        adtButton.setDependencyStyle(true);
        adtButton.setOpaque(false);
        // Window-control buttons get a default icon as well as rollover and pressed ones, and no
        // disabled icon.
        closeButton = new CustomButton("", false);
        closeButton.setDependencyStyle(true);
        closeButton.setIcon(skin.sysCloseIcons[0]);
        closeButton.setRolloverIcon(skin.sysCloseIcons[1]);
        closeButton.setPressedIcon(skin.sysCloseIcons[2]);
        closeButton.setDefaultIcon(skin.sysCloseIcons[0]);
        fullScreenButton = new CustomButton("", false);
        fullScreenButton.setDependencyStyle(true);
        fullScreenButton.setIcon(skin.sysRestoreIcons[0]);
        fullScreenButton.setRolloverIcon(skin.sysRestoreIcons[1]);
        fullScreenButton.setPressedIcon(skin.sysRestoreIcons[2]);
        fullScreenButton.setDefaultIcon(skin.sysRestoreIcons[0]);
        minimizeButton = new CustomButton("", false);
        minimizeButton.setDependencyStyle(true);
        minimizeButton.setIcon(skin.sysMiniIcons[0]);
        minimizeButton.setRolloverIcon(skin.sysMiniIcons[1]);
        minimizeButton.setPressedIcon(skin.sysMiniIcons[2]);
        minimizeButton.setDefaultIcon(skin.sysMiniIcons[0]);

        flButton.setIcon(skin.flashIcon);
        mkButton.setIcon(skin.mousekbIcons[0]);
        mkButton.setRolloverIcon(skin.mousekbIcons[1]);
        mkButton.setPressedIcon(skin.mousekbIcons[2]);
        mkButton.setDisabledIcon(skin.mousekbIcons[3]);
        mkButton.setHorizontalAlignment(SwingConstants.CENTER);
        paButton.setIcon(skin.painterIcons[0]);
        paButton.setRolloverIcon(skin.painterIcons[1]);
        paButton.setPressedIcon(skin.painterIcons[2]);
        paButton.setDisabledIcon(skin.painterIcons[3]);
        paButton.setHorizontalAlignment(SwingConstants.CENTER);
        scrButton.setIcon(skin.screenIcons[0]);
        scrButton.setRolloverIcon(skin.screenIcons[1]);
        scrButton.setPressedIcon(skin.screenIcons[2]);
        scrButton.setDisabledIcon(skin.screenIcons[3]);
        scrButton.setHorizontalAlignment(SwingConstants.CENTER);
        tlButton.setIcon(skin.toolIcons[0]);
        tlButton.setRolloverIcon(skin.toolIcons[1]);
        tlButton.setPressedIcon(skin.toolIcons[2]);
        tlButton.setDisabledIcon(skin.toolIcons[3]);
        tlButton.setHorizontalAlignment(SwingConstants.CENTER);
        adtButton.setIcon(skin.additionIcons[0]);
        adtButton.setRolloverIcon(skin.additionIcons[1]);
        adtButton.setPressedIcon(skin.additionIcons[2]);
        adtButton.setDisabledIcon(skin.additionIcons[3]);
        adtButton.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel = new JLabel();
        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel.setForeground(Color.WHITE);
        timeLabel.setFont(app.AppContext.getInstance().getDefaultFont());
        timeLabel.setOpaque(false);
        timeLabel.setText("00:00:00");
        // Children are added with no constraints; their positions come only from the setBounds
        // calls that follow.
        add(flButton, null);
        add(mkButton, null);
        add(paButton, null);
        add(scrButton, null);
        add(tlButton, null);
        add(adtButton, null);
        add(timeLabel, null);
        add(closeButton, null);
        add(fullScreenButton, null);
        add(minimizeButton, null);
        // Layout: the flash button spans x 1 to 41, a separator sits at 45, five 30-pixel icon
        // buttons run from 55 to 205, a separator sits at 224, the clock spans 229 to 289, a
        // separator sits at 292, and the window buttons start at 297.
        flButton.setBounds(1, 0, 40, 35);
        separatorX1 = 45;
        mkButton.setBounds(55, 4, 30, 26);
        paButton.setBounds(85, 4, 30, 26);
        scrButton.setBounds(115, 4, 30, 26);
        tlButton.setBounds(145, 4, 30, 26);
        adtButton.setBounds(175, 4, 30, 26);
        separatorX2 = 224;
        timeLabel.setBounds(229, 4, 60, 26);
        separatorX3 = 292;
        // The three window buttons are squares sized by the close icon's height and placed side by
        // side; for n = 20 they sit at x 297, 317 and 337, ending at 357 within the 359-pixel
        // width.
        int n = skin.sysCloseIcons[0].getIconHeight();
        minimizeButton.setBounds(292 + 5, 5, n, n);
        fullScreenButton.setBounds(292 + 5 + n, 5, n, n);
        closeButton.setBounds(292 + 5 + n + n, 5, n, n);

        // Mouse events over a child go to the child, not this panel, so each child also registers
        // the panel; that is how clicks, presses and enter/exit forwarding reach the handlers
        // below.
        addComponentListener(this);
        addMouseListener(this);
        flButton.addMouseListener(this);
        mkButton.addMouseListener(this);
        paButton.addMouseListener(this);
        scrButton.addMouseListener(this);
        tlButton.addMouseListener(this);
        adtButton.addMouseListener(this);
        timeLabel.addMouseListener(this);
        closeButton.addMouseListener(this);
        fullScreenButton.addMouseListener(this);
        minimizeButton.addMouseListener(this);
    }

    /**
     * <p> Shows the current time text and starts the thread that keeps the clock label updated.
     *     Only starts once.
     */
    private void startTimer() {
        // componentMoved calls this on every move, so a non-null timeThread means a clock thread
        // is already running and no second one is started.
        if (timeThread != null) return;
        // The text is set at once because TimeUpdater waits one second before its first update.
        String time = app.AppContext.getInstance().getStatusPanel()
                                    .getTimeText();
        timeLabel.setText(time);
        timeThread = new TimeUpdater(this);
        timeThread.start();
    }

    /**
     * Hides the panel by shrinking it to 0 by 0, then stops the clock. Interrupt ends a sleeping
     * TimeUpdater through its catch; otherwise the null reference ends its loop test. Does nothing
     * when no clock is running.
     */
    public final void stopTimer() {
        if (timeThread != null) {
            setSize(0, 0);
            timeThread.interrupt();
            timeThread = null;
        }
    }

    /**
     * <p> Formats an elapsed time in seconds as HH:MM:SS and returns it as a String.
     */
    private static String formatTime(long totalSeconds) {
        // Example: 3725 seconds gives 62 total minutes, so 1 hour, 2 minutes and 5 seconds,
        // formatted "01:02:05". Hours do not wrap, so 90000 seconds gives "25:00:00".
        long totalMinutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        long minutes = totalMinutes % 60L;
        long hours = totalMinutes / 60L;
        return String.format("%02d:%02d:%02d", Long.valueOf(hours),
                Long.valueOf(minutes), Long.valueOf(seconds));
    }

    /**
     * <p> Creates a blank 33x33 ImageIcon from a MemoryImageSource.
     */
    private static ImageIcon createBlankIcon() {
        MemoryImageSource source = new MemoryImageSource(33, 33, null, 0, 33);
        Image image = Toolkit.getDefaultToolkit().createImage(source);
        return new ImageIcon(image);
    }

    /**
     * Initializes the AppContext singleton and registers a new JFrame with it; the frame is not
     * sized or shown here.
     */
    private static void showInFrame() {
        app.AppContext.initialize();
        JFrame frame = new JFrame();
        app.AppContext.getInstance().setFrame(frame);
    }

    /**
     * Restores the 359 by 35 size set in the fields.
     */
    public final void expand() {
        setSize(width, height);
    }

    /**
     * Keeps the width but sets the height to 0, so nothing is visible while the component stays in
     * its parent.
     */
    public final void collapse() {
        setSize(width, 0);
    }

    /**
     * <p> Draws the three separators, each a black line with a white line beside it.
     */
    @Override
    public final void paintComponent(Graphics g) {
        // This method paints no background on the non-opaque panel. Each separator is a 1-pixel
        // black line from y 3 to 30 with a white line one pixel to its right, e.g. black at x 45
        // and white at x 46.
        g.setColor(Color.BLACK);
        g.drawLine(separatorX1, 3, separatorX1, 30);
        g.drawLine(separatorX2, 3, separatorX2, 30);
        g.drawLine(separatorX3, 3, separatorX3, 30);
        g.setColor(Color.WHITE);
        g.drawLine(separatorX1 + 1, 3, separatorX1 + 1, 30);
        g.drawLine(separatorX2 + 1, 3, separatorX2 + 1, 30);
        g.drawLine(separatorX3 + 1, 3, separatorX3 + 1, 30);
    }

    public void refresh() {
    }

    public final void actionPerformed(ActionEvent e) {
    }

    public final void componentHidden(ComponentEvent e) {
    }

    /**
     * Runs on every move of this panel. It re-applies the stored ratio and places the upper
     * panel's dialog 50 pixels below the host dialog's top-left corner, e.g. a host dialog at
     * (100, 200) gives (100, 250). It also starts the clock on the first move.
     */
    public final void componentMoved(ComponentEvent e) {
        setRatio(ratio);
        upperPanel.setDialogPosition(host.dialog.getBounds().x,
                host.dialog.getBounds().y + 50);
        startTimer();
    }

    public final void componentResized(ComponentEvent e) {
    }

    public final void componentShown(ComponentEvent e) {
    }

    /**
     * Each icon button opens its own popup from the upper panel at the click point, 3 pixels
     * lower, in the button's coordinates. Clicks on the clock label, the window buttons or the
     * panel itself do nothing here.
     */
    public final void mouseClicked(MouseEvent e) {
        if (e.getSource() == flButton) {
            Component c = (Component) e.getSource();
            upperPanel.flPopupMenu.show2(c, e.getX(), e.getY() + 3);
        } else if (e.getSource() == mkButton) {
            Component c = (Component) e.getSource();
            upperPanel.mkPopupMenu.show2(c, e.getX(), e.getY() + 3);
        } else if (e.getSource() == paButton) {
            Component c = (Component) e.getSource();
            upperPanel.paPopupMenu.show2(c, e.getX(), e.getY() + 3);
        } else if (e.getSource() == scrButton) {
            Component c = (Component) e.getSource();
            upperPanel.scrPopupMenu.show2(c, e.getX(), e.getY() + 3);
        } else if (e.getSource() == tlButton) {
            Component c = (Component) e.getSource();
            upperPanel.tlPopupMenu.show2(c, e.getX(), e.getY() + 3);
        } else if (e.getSource() == adtButton) {
            Component c = (Component) e.getSource();
            upperPanel.adtPopupMenu.show2(c, e.getX(), e.getY() + 3);
        }
    }

    private boolean isActive() {
        return active;
    }

    private boolean isPaused() {
        return paused;
    }

    private boolean paused = true;

    /**
     * Forwarded for every source registered in the constructor, so the host sees the pointer enter
     * the panel or any child.
     */
    public final void mouseEntered(MouseEvent e) {
        host.mouseEntered(e);
    }

    public final void mouseExited(MouseEvent e) {
        host.mouseExited(e);
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void mouseDragged(MouseEvent e) {
    }

    public final void mouseMoved(MouseEvent e) {
    }

    /**
     * <p> Restores the frame mode saved before full screen and records the timestamp.
     */
    private void exitFullScreen() {
        // A saved mode of 2 calls fullSizeFrame and 1 calls normalSizeFrame; any other value
        // leaves the frame size unchanged, while the button text and restore time below are still
        // updated.
        BackgroundImage mainFrame = (BackgroundImage) app.AppContext.getInstance().getMainFrame();
        int beforeFullscreenMode = mainFrame.getBeforeFullscreenMode();

        if (beforeFullscreenMode == 2) {
            mainFrame.fullSizeFrame();
        } else if (beforeFullscreenMode == 1) {
            mainFrame.normalSizeFrame();
        }

        // The label text is looked up by key from the AppContext strings.
        upperPanel.setFullScreenBtnText(app.AppContext.getInstance().getString(
                "S_SCREEN_FULL"));
        // Records the current time in milliseconds on the screen panel.
        app.AppContext.getInstance().getScreenViewer().screenPanel
                .setRestoreTime(System.currentTimeMillis());
    }

    /**
     * <p> Handles mouse presses on the close, full screen and minimize buttons.
     */
    public final void mousePressed(MouseEvent e) {
        // Acts on press rather than click. The three tests are independent, but a source matches
        // at most one button, and presses on other sources do nothing.
        if (e.getSource() == closeButton) {
            ((BackgroundImage) app.AppContext.getInstance().getMainFrame()).close();
        }

        if (e.getSource() == fullScreenButton) {
            onFullScreenButton();
        }

        if (e.getSource() == minimizeButton) {
            System.out.println("m_sysMiniBtn");
            BackgroundImage mainFrame = (BackgroundImage) app.AppContext.getInstance().getMainFrame();
            mainFrame.minimumSize();
            mainFrame.miniSizeFrame();
        }
    }

    /**
     * Full screen button handler.
     */
    private void onFullScreenButton() {
        // Delegates entirely to exitFullScreen, so this button restores the saved frame mode and
        // never enters full screen from here.
        exitFullScreen();
    }

    /**
     * <p> Sets the icons of the screen ratio button for the given ratio (its own icons unless the ratio is 100) and updates the ratio display text.
     */
    public final void setRatio(int ratio) {
        // Stored so the next componentMoved re-applies the same ratio. At 100 the plain screen
        // icons return and setRatioTxt gets an empty string with false. Any other value, e.g. 150,
        // selects the ratio-mark icons and passes "150" with true.
        this.ratio = ratio;
        if (ratio == 100) {
            scrButton.setIcon(skin.screenIcons[0]);
            scrButton.setRolloverIcon(skin.screenIcons[1]);
            scrButton.setPressedIcon(skin.screenIcons[2]);
            scrButton.setDisabledIcon(skin.screenIcons[3]);
            scrButton.setRatioTxt("", false);
        } else {
            scrButton.setIcon(skin.ratioMarkIcons[0]);
            scrButton.setRolloverIcon(skin.ratioMarkIcons[1]);
            scrButton.setPressedIcon(skin.ratioMarkIcons[2]);
            scrButton.setDisabledIcon(skin.ratioMarkIcons[3]);
            scrButton.setRatioTxt(String.valueOf(ratio), true);
        }
        // Repaints so the new icon and text appear without waiting for another paint request.
        scrButton.repaint();
    }

    /**
     * Performs the same setup as the constructor: it fetches the skin, upper panel and ratio,
     * creates and adds all ten children, and sets their bounds and the separator positions, but
     * registers no listeners.
     */
    private void initComponents() {

        setLayout(null);
        setOpaque(false);
        skin = app.AppContext.getInstance().getImageResources();
        upperPanel = ((BackgroundImage) app.AppContext.getInstance().getMainFrame()).getBodyPanel()
                                                              .getUpperPanel();
        ratio = app.AppContext.getInstance().getScreenViewer().screenAdjuster.getScale();

        flButton = new CustomButton("", true);
        flButton.setDependencyStyle(true);
        mkButton = new CustomButton("", true);
        mkButton.setDependencyStyle(true);
        paButton = new CustomButton("", true);
        paButton.setDependencyStyle(true);
        scrButton = new CustomButton("", true);
        scrButton.setDependencyStyle(true);
        tlButton = new CustomButton("", true);
        tlButton.setDependencyStyle(true);
        adtButton = new CustomButton("", true);
        adtButton.setDependencyStyle(true);
        adtButton.setOpaque(false);
        closeButton = new CustomButton("", false);
        closeButton.setDependencyStyle(true);
        closeButton.setIcon(skin.sysCloseIcons[0]);
        closeButton.setRolloverIcon(skin.sysCloseIcons[1]);
        closeButton.setPressedIcon(skin.sysCloseIcons[2]);
        closeButton.setDefaultIcon(skin.sysCloseIcons[0]);
        fullScreenButton = new CustomButton("", false);
        fullScreenButton.setDependencyStyle(true);
        fullScreenButton.setIcon(skin.sysRestoreIcons[0]);
        fullScreenButton.setRolloverIcon(skin.sysRestoreIcons[1]);
        fullScreenButton.setPressedIcon(skin.sysRestoreIcons[2]);
        fullScreenButton.setDefaultIcon(skin.sysRestoreIcons[0]);
        minimizeButton = new CustomButton("", false);
        minimizeButton.setDependencyStyle(true);
        minimizeButton.setIcon(skin.sysMiniIcons[0]);
        minimizeButton.setRolloverIcon(skin.sysMiniIcons[1]);
        minimizeButton.setPressedIcon(skin.sysMiniIcons[2]);
        minimizeButton.setDefaultIcon(skin.sysMiniIcons[0]);

        flButton.setIcon(skin.flashIcon);
        mkButton.setIcon(skin.mousekbIcons[0]);
        mkButton.setRolloverIcon(skin.mousekbIcons[1]);
        mkButton.setPressedIcon(skin.mousekbIcons[2]);
        mkButton.setDisabledIcon(skin.mousekbIcons[3]);
        mkButton.setHorizontalAlignment(SwingConstants.CENTER);
        paButton.setIcon(skin.painterIcons[0]);
        paButton.setRolloverIcon(skin.painterIcons[1]);
        paButton.setPressedIcon(skin.painterIcons[2]);
        paButton.setDisabledIcon(skin.painterIcons[3]);
        paButton.setHorizontalAlignment(SwingConstants.CENTER);
        scrButton.setIcon(skin.screenIcons[0]);
        scrButton.setRolloverIcon(skin.screenIcons[1]);
        scrButton.setPressedIcon(skin.screenIcons[2]);
        scrButton.setDisabledIcon(skin.screenIcons[3]);
        scrButton.setHorizontalAlignment(SwingConstants.CENTER);
        tlButton.setIcon(skin.toolIcons[0]);
        tlButton.setRolloverIcon(skin.toolIcons[1]);
        tlButton.setPressedIcon(skin.toolIcons[2]);
        tlButton.setDisabledIcon(skin.toolIcons[3]);
        tlButton.setHorizontalAlignment(SwingConstants.CENTER);
        adtButton.setIcon(skin.additionIcons[0]);
        adtButton.setRolloverIcon(skin.additionIcons[1]);
        adtButton.setPressedIcon(skin.additionIcons[2]);
        adtButton.setDisabledIcon(skin.additionIcons[3]);
        adtButton.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel = new JLabel();
        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel.setForeground(Color.WHITE);
        timeLabel.setFont(app.AppContext.getInstance().getDefaultFont());
        timeLabel.setOpaque(false);
        timeLabel.setText("00:00:00");
        this.add(flButton, null);
        this.add(mkButton, null);
        this.add(paButton, null);
        this.add(scrButton, null);
        this.add(tlButton, null);
        this.add(adtButton, null);
        this.add(timeLabel, null);
        this.add(closeButton, null);
        this.add(fullScreenButton, null);
        this.add(minimizeButton, null);
        flButton.setBounds(1, 0, 40, 35);
        separatorX1 = 45;
        mkButton.setBounds(55, 4, 30, 26);
        paButton.setBounds(85, 4, 30, 26);
        scrButton.setBounds(115, 4, 30, 26);
        tlButton.setBounds(145, 4, 30, 26);
        adtButton.setBounds(175, 4, 30, 26);
        separatorX2 = 224;
        timeLabel.setBounds(229, 4, 60, 26);
        separatorX3 = 292;
        int n = skin.sysCloseIcons[0].getIconHeight();
        minimizeButton.setBounds(292 + 5, 5, n, n);
        fullScreenButton.setBounds(292 + 5 + n, 5, n, n);
        closeButton.setBounds(292 + 5 + n + n, 5, n, n);
    }

    /**
     * Non-null while a clock thread is running; TimeUpdater polls it as its stop signal, and
     * startTimer uses it as a start-once guard.
     */
    Thread timeThread = null;

    /**
     * X positions of the three separators, set during layout and read by paintComponent; they are
     * zero until then.
     */
    private int separatorX1 = 0;
    private int separatorX2 = 0;
    private int separatorX3 = 0;

    /**
     * Registers this panel for component events and for mouse events on itself and all ten
     * children, the same set the constructor registers.
     */
    private void registerListeners() {
        addComponentListener(this);
        addMouseListener(this);
        flButton.addMouseListener(this);
        mkButton.addMouseListener(this);
        paButton.addMouseListener(this);
        scrButton.addMouseListener(this);
        tlButton.addMouseListener(this);
        adtButton.addMouseListener(this);
        timeLabel.addMouseListener(this);
        closeButton.addMouseListener(this);
        fullScreenButton.addMouseListener(this);
        minimizeButton.addMouseListener(this);
    }

    private boolean active = true;

}
