/*
 * Builds undecorated dialogs whose content is a CaptionPanel chosen by an integer mode, each mode
 * with a fixed size, and registers them with the screen viewer through showAt. Static fields carry
 * state between calls: the position passed to showAt, the modal flag set by show, the text that
 * sizes mode 10 and the last result read from a finished dialog's panel. Each dialog listens to
 * its own mouse, window and component events. This lets it be dragged and re-placed after resizes,
 * and lets the mode 15 strip grow on hover and shrink back through HideTimer.
 */
package ui.widget;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import app.AppContext;

public class ScreenshotDialog extends JDialog implements
		ComponentListener, MouseListener,
		MouseMotionListener, WindowListener {
	/**
	 * Pointer position inside the dialog, recorded on press; drags measure movement from it.
	 */
	private int dragX = 0;
	private int dragY = 0;
	private CaptionPanel pane = null;
	private int mode = 0;
	/**
	 * Shared by all instances; mode 10 derives its width from this text's length.
	 */
	private static String text = "";
	private boolean locked = false;
	private boolean dirty = false;
	/**
	 * Last value read from a panel by showAt; modes that read nothing return whatever an earlier
	 * call left here.
	 */
	private static int result = 0;
	/**
	 * Set by each showAt call to true only while that call comes through show.
	 */
	private static boolean modal = true;
	private static boolean opening = false;
	/**
	 * Position passed to showAt, read by the non-modal constructor and by placeWindow; close and
	 * cancel reset it to 0.
	 */
	private static int savedX = 0;
	private static int savedY = 0;
	/**
	 * Package-visible so HideTimer can check whether the pointer re-entered during its 100 ms
	 * wait.
	 */
	boolean hovered = false;
	/**
	 * Cached top-left used by placeWindow; null until the first placement, and updated by drags.
	 */
	private Rectangle bounds;

	/**
	 * Non-modal form: applySize shows the dialog and returns at once, so the saved position is
	 * applied to a visible dialog; a savedX of 0 or less leaves placement to placeWindow.
	 */
	private ScreenshotDialog(JFrame owner, JComponent component, int mode) {
		super(owner, "save screenshot", false);
		this.mode = mode;
		pane = new CaptionPanel(component, this, mode);
		registerListeners();

		applySize();
		if (savedX > 0)
			setLocation(savedX, savedY);
	}

	/**
	 * Modal form: the superclass is asked for a modal dialog, so the setVisible call in applySize
	 * blocks until the dialog is hidden, and showAt can then read the panel's result.
	 */
	private ScreenshotDialog(JFrame owner, JComponent component, int mode,
			boolean modal) {
		super(owner, "save screenshot", true);
		this.mode = mode;
		pane = new CaptionPanel(component, this, mode);
		registerListeners();

		applySize();
	}

	private ScreenshotDialog(int mode) {
		this.mode = mode;
		pane = new CaptionPanel(null, this, mode);
		applySize();
		registerListeners();
	}

	public static void setText(String s) {
		text = s;
	}

	public static String getText() {
		return text;
	}

	public final JComponent getPane() {
		return pane.getView();
	}


	/**
	 * setUndecorated must run before the dialog becomes displayable, so it comes before
	 * setVisible. Mode 15 starts as a 12-pixel-high collapsed strip, and modes without a size get
	 * 0 by 0.
	 */
	private void applySize() {
		setUndecorated(true);
		setContentPane(pane);

		if (mode == 0)
			setSize(560, 220);
		else if (mode == 1)
			setSize(330, 330);
		else if (mode == 2)
			setSize(328, 470);
		else if (mode == 3)
			setSize(426, 326);
		else if ((mode == 4) || (mode == 8))
			setSize(447, 310);
		else if ((mode == 5) || (mode == 6) || (mode == 7))
			setSize(347, 485);
		else if (mode == 9)
			setSize(462, 122);
		else if (mode == 10) {
			// Nine pixels per character with a floor of 310: a 50-character text gives 450, a
			// 20-character one gives 180, which is raised to 310.
			int w = text.length() * 9;

			if (w < 310)
				w = 310;

			setSize(w, 120);
		} else if (mode == 11)
			setSize(514, 325);
		else if (mode == 12)
			setSize(320, 385);
		else if (mode == 13)
			setSize(434, 160);
		else if (mode == 14)
			setSize(322, 254);
		else if (mode == 15) {
			setSize(359, 12);
		} else {
			setSize(0, 0);
		}
		setVisible(true);
	}

	private static int computeWidth(String s) {
		int w = s.length() * 9;

		if (w < 310)
			w = 310;

		return w;
	}

	private void resize() {
		if (mode == 0) {
			setSize(560, 220);
			return;
		}
		if (mode == 1) {
			setSize(330, 330);
			return;
		}
		if (mode == 2) {
			setSize(328, 470);
			return;
		}
		if (mode == 3) {
			setSize(426, 326);
			return;
		}
		if ((mode == 4) || (mode == 8)) {
			setSize(447, 310);
			return;
		}
		if ((mode == 5) || (mode == 6) || (mode == 7)) {
			setSize(347, 485);
			return;
		}
		if (mode == 9) {
			setSize(462, 122);
			return;
		}
		if (mode == 10) {
			int w = text.length() * 9;

			if (w < 310)
				w = 310;

			setSize(w, 120);
			return;
		}
		if (mode == 11) {
			setSize(514, 325);
			return;
		}
		if (mode == 12) {
			setSize(320, 385);
			return;
		}
		if (mode == 13) {
			setSize(434, 160);
			return;
		}
		if (mode == 14) {
			setSize(322, 254);
			return;
		}
		if (mode == 15) {
			setSize(359, 12);
			return;
		}
		setSize(0, 0);
	}

	public final void lock() {
		locked = true;
	}

	public final void markDirty(boolean flag) {
		dirty = flag;
	}

	/**
	 * Raises opening around the call so showAt marks dialogs modal; showAt is always given a null
	 * dialog and position 0,0 here.
	 */
	public static int show(JComponent owner, JDialog dialog, int mode) {
		opening = true;
		result = showAt(owner, null, mode, 0, 0);
		opening = false;

		return result;
	}

	/**
	 * Modes 1, 4, 8, 9 and 10 build a modal dialog, and modes 14 and 15 go to their own manager
	 * slots. Other modes create a dialog only when none is given, otherwise they re-show the given
	 * one. The result is read from the current dialog's panel for modes 1, 4, 8, 9 and 10; all
	 * other modes return the previous static result unchanged.
	 */
	public static int showAt(JComponent owner, JDialog dialog, int mode, int x, int y) {
		if (opening)
			modal = true;
		else
			modal = false;

		// Stored before any constructor runs, because the non-modal constructor and placeWindow
		// read these statics.
		savedX = x;
		savedY = y;
		// Callers must pass a ScreenshotDialog or null; any other dialog type fails this cast.
		ScreenshotDialog target = (ScreenshotDialog) dialog;

		if ((mode == 8) || (mode == 4) || (mode == 9) || (mode == 1)) {
			AppContext.getInstance().getScreenViewer().setDialog(
					new ScreenshotDialog(AppContext.getInstance().getMainFrame(), owner, mode, true));
		} else if (mode == 10) {
			AppContext.getInstance().getScreenViewer().setDialog(
					new ScreenshotDialog(AppContext.getInstance().getMainFrame(), owner, mode, true));
		} else if (mode == 15) {
			AppContext.getInstance().getScreenViewer().setTopBarDialog(
					new ScreenshotDialog(AppContext.getInstance().getMainFrame(), owner, mode));
		} else if (mode == 14) {
			AppContext.getInstance().getScreenViewer().setPreviewDialog(
					new ScreenshotDialog(AppContext.getInstance().getMainFrame(), owner, mode));
		} else if (dialog == null) {
			AppContext.getInstance().getScreenViewer().setDialog(
					new ScreenshotDialog(AppContext.getInstance().getMainFrame(), owner, mode));
		} else {
			// Re-showing path: reposition from the cached bounds, refresh the panel, then show the
			// dialog again.
			target.placeWindow();
			target.pane.refresh();
			target.setVisible(true);
		}

		// For the modal modes, setVisible returned only after the dialog was hidden, so the
		// panel's final value is read here. Each cast needs the active dialog's content to be the
		// panel for that mode.
		JDialog activeDialog = AppContext.getInstance().getScreenViewer().getActiveDialog();

		if (mode == 1) {
			BrowserPanel browserPanel = (BrowserPanel) activeDialog.getContentPane();
			result = browserPanel.getChoice();
		} else if (mode == 2) {
			activeDialog.getContentPane();
		} else if (mode == 3) {
			activeDialog.getContentPane();
		} else if (mode == 4) {
			ReceivedFilesPanel panel = (ReceivedFilesPanel) activeDialog.getContentPane();
			result = panel.getState();
		} else if (mode == 8) {
			FileSendPanel panel = (FileSendPanel) activeDialog.getContentPane();
			result = panel.getResult();
		} else if (mode == 9) {
			UnlockPanel panel = (UnlockPanel) activeDialog.getContentPane();
			result = panel.getLockState();
		} else if (mode == 10) {
			ConfirmDialogPanel panel = (ConfirmDialogPanel) activeDialog
					.getContentPane();
			result = panel.getResult();
		} else if (mode == 11) {
			activeDialog.getContentPane();
		}

		return result;
	}

	/**
	 * Reports the shared static flag, not the value given to the superclass, so every instance
	 * reflects the latest showAt call.
	 */
	public boolean isModal() {
		return modal;
	}

	/**
	 * Returns 999 when there is no panel, or it is disabled or off screen, so a hidden dialog is
	 * told apart from every real mode.
	 */
	public final int getVisibleMode() {
		if ((pane != null) && (pane.isEnabled()) && (pane.isShowing()))
			return mode;

		return 999;
	}

	private void refresh() {
		placeWindow();
		pane.refresh();
	}

	private void registerListeners() {
		addComponentListener(this);
		addWindowListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	private static void noop() {}

	/**
	 * Writes the current bounds under four keys in the user preferences node for this class's
	 * package.
	 */
	private void savePosition() {
		Preferences prefs = Preferences
				.userNodeForPackage(ScreenshotDialog.class);
		Rectangle r = getBounds();
		prefs.putInt("Navigator xPos", r.x);
		prefs.putInt("Navigator yPos", r.y);
		prefs.putInt("Navigator width", r.width);
		prefs.putInt("Navigator height", r.height);
	}

	/**
	 * Does nothing while locked. A dirty dialog holds a PreviewPanel, which is stopped; its bounds
	 * are saved and the viewer's preview slot is cleared before the flag resets.
	 */
	public final void close() {
		if (locked)
			return;

		if (dirty) {
			PreviewPanel previewPanel = (PreviewPanel) pane.getView();

			previewPanel.setStopped(true);

			savePosition();
			AppContext.getInstance().getScreenViewer().setPreviewDialog(null);
			dirty = false;
		}

		// The mode is read from the panel, not from this dialog's field.
		if (pane.getMode() == 0) {
			ScreenSavePanel screenSavePanel = (ScreenSavePanel) pane.getView();
			screenSavePanel.saveThumbnails();
		}
		// Cleared so that the next dialog is centered instead of reusing this position.
		savedX = 0;
		savedY = 0;
		dispose();
	}

	/**
	 * Unlike close, this runs even when locked and does not save the mode 0 thumbnails.
	 */
	public final void cancel() {
		AppContext.getInstance().getUpperPanel().setDialogPosition(0, 0);

		// Only mode 15 holds a TopBarPanel with a timer, which is stopped before disposal.
		if (mode == 15) {
			TopBarPanel topBarPanel = (TopBarPanel) pane.getView();
			topBarPanel.stopTimer();
		}
		savedX = 0;
		savedY = 0;
		dispose();
	}

	private void stopTopBarTimer() {
		if (mode != 15)
			return;
		TopBarPanel topBarPanel = (TopBarPanel) pane.getView();
		topBarPanel.stopTimer();
	}

	private void expandFullPane() {
		if (mode != 15)
			return;
		setSize(359, 50);
		validate();
		TopBarPanel topBarPanel = (TopBarPanel) pane.getView();
		topBarPanel.expand();
	}

	/**
	 * Shrinks the mode 15 strip back to 12 pixels high and switches the panel to its collapsed
	 * view; other modes ignore the call.
	 */
	public final void collapse() {
		if (mode != 15)
			return;
		setSize(359, 12);
		validate();
		TopBarPanel topBarPanel = (TopBarPanel) pane.getView();
		topBarPanel.collapse();
	}

	private void startHideTimer() {
		if (mode != 15)
			return;
		Thread thread = new HideTimer(this);
		thread.start();
	}

	public final void setRatio(int ratio) {
		if (mode != 15)
			return;
		TopBarPanel topBarPanel = (TopBarPanel) pane.getView();
		topBarPanel.setRatio(ratio);
	}

	public void mouseClicked(MouseEvent e) {}

	/**
	 * Marks hover first, so a pending HideTimer sees it and skips collapsing; mode 15 then grows
	 * to 50 pixels high.
	 */
	public void mouseEntered(MouseEvent e) {
		hovered = true;

		if (mode == 15) {
			setSize(359, 50);
			validate();
			TopBarPanel topBarPanel = (TopBarPanel) pane.getView();
			topBarPanel.expand();
		}
	}

	/**
	 * Each exit starts a new HideTimer, so a strip that is left and re-entered within 100 ms stays
	 * expanded.
	 */
	public void mouseExited(MouseEvent e) {
		hovered = false;

		if (mode == 15) {
			Thread thread = new HideTimer(this);
			thread.start();
		}
	}

	public void mousePressed(MouseEvent e) {
		dragX = e.getX();
		dragY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
		dragX = 0;
		dragY = 0;
	}

	/**
	 * Moves the dialog by the pointer's offset from the press point. For example, pressing at
	 * 10,10 and dragging to 15,12 gives dx 5 and dy 2, so the dialog shifts by 5,2. dragX then
	 * becomes 15 - 5 = 10, so the anchor stays at the press point while the window follows.
	 */
	public void mouseDragged(MouseEvent e) {
		if (locked)
			return;

		int x = e.getX();
		int y = e.getY();
		int dx = x - dragX;
		int dy = y - dragY;

		Rectangle bounds = getBounds();
		// Keeps the cached bounds in step, so a later placeWindow does not snap the dialog back.
		this.bounds.x = bounds.x + dx;
		this.bounds.y = bounds.y + dy;
		setBounds(bounds.x + dx, bounds.y + dy, getWidth(), getHeight());

		dragX = x - dx;
		dragY = y - dy;
	}

	public void mouseMoved(MouseEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	public void windowClosing(WindowEvent e) {}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {
		placeWindow();
	}

	public Rectangle getBounds() {
		return super.getBounds();
	}

	/**
	 * With no saved x and no cached bounds, the dialog is centered on the main frame: a frame at x
	 * 100 with width 1000 and a 560-wide dialog gives x = 100 + (1000 - 560) / 2 = 320. Otherwise
	 * the cached position, built once from savedX and savedY, is kept while the size follows the
	 * current one.
	 */
	private void placeWindow() {
		if ((savedX <= 0) && (this.bounds == null)) {
			// center on the main frame
			Rectangle ownerBounds = AppContext.getInstance().getMainFrame().getBounds();

			Rectangle bounds = new Rectangle(ownerBounds.x
					+ (ownerBounds.width - getWidth()) / 2, ownerBounds.y
					+ (ownerBounds.height - getHeight()) / 2, getWidth(),
					getHeight());

			this.bounds = bounds;
			setBounds(bounds);
			return;
		}

		if (this.bounds == null)
			this.bounds = new Rectangle(savedX, savedY, getWidth(), getHeight());
		setBounds(bounds.x, bounds.y, getWidth(), getHeight());
	}

	public void componentHidden(ComponentEvent e) {}

	public void componentMoved(ComponentEvent e) {}

	/**
	 * Re-anchors after every resize, such as the mode 15 strip growing or shrinking, so its
	 * top-left stays at the cached position.
	 */
	public void componentResized(ComponentEvent e) {
		placeWindow();
	}

	public void componentShown(ComponentEvent e) {}

	/**
	 * Returns the panel's view, not the CaptionPanel installed by setContentPane; showAt casts
	 * this result to the mode's panel type.
	 */
	public Container getContentPane() {
		return pane.getView();
	}
}
