/*
 * Checks the undecorated main window with no session in this JVM, moving the real pointer with a
 * Robot: layout and menu items, drags that move the window and resize it against a minimum of 800
 * x 600, maximize, restore and minimize, each top menu's popup, and the close question. The
 * ordered tests share the window; test 2 returns it to the normal state so later clicks land on
 * it, and test 5 hides it and starts a separate viewer process in the same centred spot.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import ui.popup.PaintPopup;
import ui.widget.ScreenshotDialog;

/**
 * The viewer started through its main with an empty launch argument, on the X display from the
 * environment, driven with real mouse input.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewerWindowTest extends ViewerHarness {
	/**
	 * JUnit makes this folder before start runs and removes it afterwards; it holds the home
	 * directory.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		// a home with a space in its path, as the download folder is made in it
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home dir")).toString());
		launch("");
		robot = new Robot();
		// 15 ms between robot events, and 500 ms for the window to settle before the first test.
		robot.setAutoDelay(15);
		robot.delay(500);
	}

	/**
	 * Hides the harness's await with the same signature, so waits in this class last 8 s instead
	 * of 10 s.
	 */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		await(8000, condition);
	}

	static void drag(int x, int y, int dx, int dy) {
		// A move onto the start point just before the press, so the window has a pointer event
		// there when the drag begins.
		robot.mouseMove(x - 1, y);
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// each step waits until the window has followed: a step read against the window's old place moves it twice
		for (int i = 1; i <= 10; i++) {
			// Step i of 10 goes i tenths of the way with integer division: for dx = 60 the x steps
			// are 6, 12, up to 60, ending exactly on the target.
			robot.mouseMove(x + dx * i / 10, y + dy * i / 10);
			robot.waitForIdle();
			robot.delay(40);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(400);
	}

	static Point centre(Component c) {
		Point p = c.getLocationOnScreen();
		return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
	}

	static PaintPopup openPopup() {
		// A popup counts as open only while visible with a width above 0, so one shrunk to width 0
		// counts as closed.
		for (Window w : frame.getOwnedWindows())
			if (w instanceof PaintPopup && w.isVisible() && w.getWidth() > 0)
				return (PaintPopup) w;
		return null;
	}

	static boolean hasLabel(Container c, String text) {
		// Only direct children that are showing count.
		for (Component child : c.getComponents())
			if (child instanceof JLabel && text.equals(((JLabel) child).getText()) && child.isShowing())
				return true;
		return false;
	}

	@Test
	@Order(1)
	void mainWindowShowsMenusStatusAndSideStripsWithItemsDisabled() throws Exception {
		assertTrue(frame.isUndecorated());
		assertEquals(new Dimension(800, 600), frame.getSize());
		BodyPanel body = frame.getBodyPanel();
		assertTrue(body.getUpperPanel().isShowing());
		assertEquals(6, body.getLeftPanel().getWidth());
		assertEquals(6, body.getRightPanel().getWidth());
		assertTrue(body.getLeftPanel().isShowing() && body.getRightPanel().isShowing());
		await(() -> hasLabel(body.getStatusPanel(), "Ready"));
		// before a session connects only the device menu's Close item is enabled
		int items = 0;
		for (Window w : frame.getOwnedWindows())
			if (w instanceof PaintPopup)
				for (Component item : ((PaintPopup) w).getComponents()) {
					String text = ((AbstractButton) item).getText();
					assertEquals(text.equals("Close"), item.isEnabled(), text);
					items++;
				}
		assertEquals(46, items);
		// The folder appears under the user.home set in start, whose path has a space.
		await(() -> new File(System.getProperty("user.home"), "Rsupport").isDirectory());
	}

	@Test
	@Order(2)
	void windowMovesResizesMaximizesMinimizesAndStaysOnTop() throws Exception {
		Rectangle r = frame.getBounds();
		// Dragging the top bar at x 620 by (60, 40) moves the window by exactly that.
		drag(r.x + 620, r.y + 20, 60, 40);
		assertEquals(new Point(r.x + 60, r.y + 40), frame.getLocation());

		r = frame.getBounds();
		// The right edge dragged 100 gives width 900; the left edge dragged 300 would give 600,
		// but the width stops at 800, so x moves only 100 and the right edge stays.
		drag(r.x + r.width - 2, r.y + r.height / 2, 100, 0);
		assertEquals(r.width + 100, frame.getWidth());
		r = frame.getBounds();
		drag(r.x + 2, r.y + r.height / 2, 300, 0);
		assertEquals(800, frame.getWidth());
		assertEquals(r.x + 100, frame.getX());
		// from 850 x 650 the north edge and the north-west corner stop at 800 x 600 too, the far
		// sides kept
		r = frame.getBounds();
		// Trace: this corner drag gives 850 x 650; the north edge then stops with y moved 650 -
		// 600 = 50, and the north-west corner with x moved 850 - 800 = 50.
		drag(r.x + r.width - 2, r.y + r.height - 2, 50, 50);
		r = frame.getBounds();
		drag(r.x + r.width / 2, r.y + 2, 0, 300);
		assertEquals(new Rectangle(r.x, r.y + r.height - 600, 850, 600), frame.getBounds());
		r = frame.getBounds();
		drag(r.x + 2, r.y + 2, 300, 300);
		assertEquals(new Rectangle(r.x + r.width - 800, r.y, 800, 600), frame.getBounds());

		Rectangle normal = frame.getBounds();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// A double click on the top bar maximizes to the full screen width from y 20, 50 px
		// shorter than the screen.
		click(normal.x + 620, normal.y + 20, 2);
		assertEquals(new Rectangle(0, 20, screen.width, screen.height - 50), frame.getBounds());
		// the max button sits 48 px left of the right edge: it restores
		click(screen.width - 48 + 10, 20 + 17, 1);
		assertEquals(normal, frame.getBounds());

		UpperPanel upper = frame.getBodyPanel().getUpperPanel();
		// cmdAlwaysTop toggles: the first call sets always on top, the second clears it.
		SwingUtilities.invokeAndWait(upper::cmdAlwaysTop);
		assertTrue(frame.isAlwaysOnTop());
		SwingUtilities.invokeAndWait(upper::cmdAlwaysTop);
		assertFalse(frame.isAlwaysOnTop());

		// The minimize button sits 67 px left of the right edge; the window is set back to normal
		// afterwards so the next tests can click it.
		click(normal.x + normal.width - 67 + 10, normal.y + 17, 1);
		await(() -> (frame.getExtendedState() & java.awt.Frame.ICONIFIED) != 0);
		SwingUtilities.invokeAndWait(() -> frame.setExtendedState(java.awt.Frame.NORMAL));
	}

	@Test
	@Order(3)
	void everyTopMenuOpensItsPopupAndClosesAgain() throws Exception {
		UpperPanel upper = frame.getBodyPanel().getUpperPanel();
		// The component at (20, 18) serves the null title; the other titles are found by button
		// text.
		Component flash = upper.getComponentAt(20, 18);
		String[] titles = { null, "Control", "Draw", "Screen", "Tools", "Addition" };
		Point away = centre(frame.getBodyPanel().getScreenViewer());
		java.util.Set<PaintPopup> opened = new java.util.HashSet<>();
		for (String title : titles) {
			Component button = flash;
			for (Component c : upper.getComponents())
				if (title != null && c instanceof AbstractButton && title.equals(((AbstractButton) c).getText()))
					button = c;
			Point p = centre(button);
			click(p.x, p.y, 1);
			await(() -> openPopup() != null);
			PaintPopup popup = openPopup();
			// Each popup opens 35 px below the top of the upper panel.
			assertEquals(upper.getLocationOnScreen().y + 35, popup.getY(), String.valueOf(title));
			opened.add(popup);
			// Clicking the screen view's centre closes the popup before the next button.
			click(away.x, away.y, 1);
			await(() -> !popup.isVisible() || popup.getWidth() == 0);
		}
		// Six distinct popups: each button opens its own.
		assertEquals(6, opened.size());
	}

	/**
	 * The first showing ScreenshotDialog, whatever its size.
	 */
	static ScreenshotDialog confirmDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof ScreenshotDialog && w.isShowing())
				return (ScreenshotDialog) w;
		return null;
	}

	@Test
	@Order(4)
	void closingTheWindowAsksAndCancelKeepsIt() throws Exception {
		// Posting WINDOW_CLOSING to the event queue acts as a close from the window system.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		await(() -> confirmDialog() != null && confirmDialog().getContentPane() != null);
		ScreenshotDialog dialog = confirmDialog();
		assertEquals(10, dialog.getVisibleMode());
		Component cancel = null;
		for (Component c : ((Container) dialog.getContentPane()).getComponents())
			if (c instanceof AbstractButton && "Cancel".equals(((AbstractButton) c).getText()))
				cancel = c;
		// the panel places its buttons when it is resized, after it shows: cancel starts 10 px right of the middle
		Component button = cancel, pane = dialog.getContentPane();
		// Waits for that layout so the click hits the button's final place.
		await(() -> pane.getWidth() > 0 && button.getX() == pane.getWidth() / 2 + 10 && button.isShowing());
		robot.waitForIdle();
		Point p = centre(cancel);
		click(p.x, p.y, 1);
		await(() -> confirmDialog() == null);
		// A second after the dialog goes, it must still be gone.
		robot.delay(1000);
		// asked once: the dialog does not come back after Cancel
		assertNull(confirmDialog());
		assertTrue(frame.isShowing());
	}

	@Test
	@Order(5)
	void closeFromTheMenuAsksAndOkEndsTheViewer() throws Exception {
		// The in-process window is hidden so the robot's pixel reads and clicks reach the new
		// process's window, centred in the same place.
		SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		Process viewer = runViewer("");
		try {
			// the top bar's tile, then the confirmation's OK button over the black screen area
			Point at = windowCorner(8000);
			int x = at.x, y = at.y;
			robot.delay(500);
			// The first pass answers with the button at x 455, which leaves the viewer running and
			// the screen area black again; the second answers with OK at 345 and the process exits
			// with status 0.
			for (int answer : new int[] { 455, 345 }) {
				click(x + 26, y + 20, 1);
				// The Close item, 416 px down the device popup, which opens 35 px below the top
				// bar as test 3 checks.
				click(x + 41, y + 35 + 416, 1);
				await(() -> !robot.getPixelColor(x + 345, y + 344).equals(Color.BLACK));
				click(x + answer, y + 344, 1);
				if (answer == 455) {
					robot.delay(1000);
					assertTrue(viewer.isAlive());
					assertEquals(Color.BLACK, robot.getPixelColor(x + 345, y + 344));
				}
			}
			assertTrue(viewer.waitFor(10, TimeUnit.SECONDS));
			assertEquals(0, viewer.exitValue());
		} finally {
			viewer.destroyForcibly();
		}
	}
}
