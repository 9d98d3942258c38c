package ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;

import app.AppContext;
import decorder.scapDec.JScreenViewer;
import ui.popup.PaintPopup;

import stubs.remote.RemoteSide;

/**
 * What the viewer's job tests share: the stand-in remote side and the viewer started through its
 * main in this process (both stopped after the class), waits, the stand-in's log, the menu items,
 * message boxes, and the viewer run as its own program driven by the robot.
 */
public abstract class ViewerHarness {
	protected static RemoteSide side;
	protected static BackgroundImage frame;
	protected static JScreenViewer viewer;
	protected static Robot robot;
	/** This system's AppContext.osType, put back after a test that plays another system (no Mac or Windows is here). */
	private static int here;

	/** The launch argument for a session with the stand-in's web API, then more keys. */
	protected static String launchArg(String keys) {
		String url = "http://127.0.0.1:" + side.port() + "/";
		return "runtype=0@textsize=12@autorecord=false@encurid=E1@room_id=R1@url_userwait=" + url
				+ "userwait@url_viewerinit=" + url + "viewerinit" + keys;
	}

	/** Starts the viewer through its main and waits for its window. */
	protected static void launch(String arg) throws Exception {
		BackgroundImage.main(new String[] { arg });
		await(() -> AppContext.getInstance().getMainFrame() != null && AppContext.getInstance().getMainFrame().isShowing());
		frame = (BackgroundImage) AppContext.getInstance().getMainFrame();
		viewer = frame.getBodyPanel().getScreenViewer();
		here = AppContext.osType;
	}

	@AfterEach
	protected void systemAsHere() {
		if (frame != null)
			AppContext.osType = here;
	}

	/** Starts the stand-in (set up before) and the viewer on a session with it. */
	protected static void startViewer(String keys) throws Exception {
		side.start();
		launch(launchArg(keys));
	}

	@AfterAll
	protected static void stop() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		if (side != null)
			side.stop();
	}

	/** A black picture with a filled rectangle of the colour. */
	protected static BufferedImage picture(int width, int height, Color color, int x, int y, int w, int h) {
		BufferedImage p = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = p.getGraphics();
		g.setColor(color);
		g.fillRect(x, y, w, h);
		return p;
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		await(10000, condition);
	}

	protected static void await(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	protected static String log(String text, int from) throws InterruptedException {
		return log(text, from, 10000);
	}

	protected static String log(String text, int from, long millis) throws InterruptedException {
		String line = side.awaitLog(text, from, millis);
		assertNotNull(line, "stand-in log: " + text);
		return line;
	}

	/** The menu items of the popups, by label: enabled or not. */
	protected static Map<String, Boolean> items() {
		Map<String, Boolean> items = new HashMap<>();
		for (Window w : frame.getOwnedWindows())
			if (w instanceof PaintPopup)
				for (Component c : ((PaintPopup) w).getComponents())
					items.put(((AbstractButton) c).getText(), c.isEnabled());
		return items;
	}

	/** A menu item of the popups, by label. */
	protected static AbstractButton menuItem(String label) {
		for (Window w : frame.getOwnedWindows())
			if (w instanceof PaintPopup)
				for (Component c : ((PaintPopup) w).getComponents())
					if (label.equals(((AbstractButton) c).getText()))
						return (AbstractButton) c;
		throw new AssertionError("no item " + label);
	}

	/** The components of the type inside c. */
	protected static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** The first component of the type inside c, a button labelled text unless text is null. */
	protected static <T> T find(Container c, Class<T> type, String text) {
		for (T found : all(c, type))
			if (text == null || text.equals(((AbstractButton) found).getText()))
				return found;
		return null;
	}

	/** Clicks the button labelled text inside panel. */
	protected static void press(Container panel, String text) throws Exception {
		AbstractButton b = find(panel, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** The message box that shows text at its start. */
	protected static JOptionPane messageBox(String text) throws InterruptedException {
		JOptionPane[] pane = new JOptionPane[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
						&& String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()).startsWith(text))
					pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			return pane[0] != null;
		});
		return pane[0];
	}

	/** The message box showing text, answered with the value. */
	protected static void answer(String text, Object value) throws Exception {
		JOptionPane pane = messageBox(text);
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		await(() -> !pane.isShowing());
	}

	/** The remote screen as the viewer paints itself. */
	protected static BufferedImage shown() throws Exception {
		BufferedImage image = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> viewer.paint(image.getGraphics()));
		return image;
	}

	/** The viewer run as its own program with the launch argument. */
	protected static Process runViewer(String arg) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "ui.BackgroundImage", arg).inheritIO().start();
	}

	/** The corner of the viewer's window (800 x 600, centred), once the top bar's tile shows there. */
	protected static Point windowCorner(long millis) throws InterruptedException {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Point corner = new Point((screen.width - 800) / 2, (screen.height - 600) / 2);
		await(millis, () -> robot.getPixelColor(corner.x + 600, corner.y + 3).equals(new Color(40, 44, 52)));
		return corner;
	}

	/** Clicks with the robot's left button, count times. */
	protected static void click(int x, int y, int count) {
		robot.mouseMove(x, y);
		for (int i = 0; i < count; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.delay(400);
	}
}
