package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.AppContext;
import ui.popup.PaintColorPopup;
import ui.popup.PaintPopup;
import ui.popup.PaintThicknessPopup;

import stubs.remote.RemoteSide;

/**
 * Drawing on the remote screen in a viewer started through its main against the stand-in remote
 * side (in this process): the mouse goes to whatever lies under it in the screen's layered pane,
 * and the stand-in hands over what the viewer sends on 204.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DrawJobsTest extends ViewerHarness {
	private static final BlockingQueue<byte[]> strokes = new LinkedBlockingQueue<>();
	private static final BlockingQueue<String> erases = new LinkedBlockingQueue<>();

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		side = new RemoteSide(0, new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
		side.onFrame(204, 0, (ch, f) -> strokes.add(f.payload));
		side.onFrame(204, 1, (ch, f) -> erases.add("204/1"));
		startViewer("");
		await(() -> viewer.isConnected() && item("S_CURVELINE").isEnabled());
	}

	static PaintPopup drawMenu() {
		for (Window w : frame.getOwnedWindows())
			if (w instanceof PaintPopup && ((AbstractButton) ((PaintPopup) w).getComponents()[0]).getText()
					.equals(AppContext.getInstance().getString("S_CURVELINE")))
				return (PaintPopup) w;
		throw new AssertionError("no draw menu");
	}

	/** The draw menu's item with the label of a string key. */
	static AbstractButton item(String key) {
		for (Component c : drawMenu().getComponents())
			if (((AbstractButton) c).getText().equals(AppContext.getInstance().getString(key)))
				return (AbstractButton) c;
		throw new AssertionError(key);
	}

	static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** What lies under a point of the screen area (the layered pane's coordinates). */
	static Component under(int x, int y) {
		JLayeredPane layers = (JLayeredPane) viewer.getParent();
		return SwingUtilities.getDeepestComponentAt(layers, x, y);
	}

	/** Presses at the first point, drags through the others and releases at the last. */
	static void drag(int button, int... xy) throws Exception {
		Component c = under(xy[0], xy[1]);
		int mask = (button == MouseEvent.BUTTON1) ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, xy[0], xy[1], 1, false, button));
			for (int i = 2; i < xy.length; i += 2)
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mask, xy[i], xy[i + 1], 1, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, xy[xy.length - 2], xy[xy.length - 1], 1, false, button));
		});
	}

	/** The 204/0 payload: u16 draw type, u32 colour, u16 width, then s16 x, s16 y per point. */
	static byte[] stroke(int type, int rgb, int width, int... xy) {
		ByteBuffer b = ByteBuffer.allocate(8 + 2 * xy.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) type).putInt(rgb).putShort((short) width);
		for (int v : xy)
			b.putShort((short) v);
		return b.array();
	}

	static byte[] nextStroke() throws InterruptedException {
		byte[] s = strokes.poll(10, TimeUnit.SECONDS);
		assertNotNull(s, "no stroke sent");
		return s;
	}

	static <T extends Window> T shownPopup(Class<T> type) throws InterruptedException {
		Window[] found = new Window[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Chooses row n (1..9) of the thickness or colour popup as the mouse does. */
	static void choose(Window popup, int row) throws Exception {
		Thread.sleep(500); // the popup's activation picks its current row first
		int y = 5 + 20 * (row - 1) + 10;
		SwingUtilities.invokeAndWait(() -> {
			popup.dispatchEvent(new MouseEvent(popup, MouseEvent.MOUSE_MOVED, 0, 0, 50, y, 0, false));
			popup.dispatchEvent(new MouseEvent(popup, MouseEvent.MOUSE_CLICKED, 0, 0, 50, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** Opens a sub-popup from its draw-menu item, as a release on the item does. */
	static void openFromMenu(AbstractButton item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			drawMenu().showPos(null, 100, 100);
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	@Order(1)
	void eachToolSendsItsStrokeFreehandEveryPointTheOthersStartAndEnd() throws Exception {
		String[] tools = { "S_CURVELINE", "S_LINE", "S_RECT", "S_CIRCLE", "S_ARROW" };
		for (int tool = 0; tool < tools.length; tool++) {
			click(item(tools[tool]));
			assertEquals(1, viewer.getViewerMode());
			assertEquals(tool, viewer.getDrawType());
			assertSame(viewer.drawPane, under(10, 20));
			drag(MouseEvent.BUTTON1, 10, 20, 60, 45, 110, 70);
			byte[] expected = (tool == 0) ? stroke(0, 0xFF0000, 3, 10, 20, 60, 45, 110, 70)
					: stroke(tool, 0xFF0000, 3, 10, 20, 110, 70);
			assertArrayEquals(expected, nextStroke(), tools[tool]);
		}
		// the painter icon leaves the draw mode, and again starts it with the free line
		click(frame.getBodyPanel().getUpperPanel().painterIconBtn);
		assertEquals(0, viewer.getViewerMode());
		click(frame.getBodyPanel().getUpperPanel().painterIconBtn);
		assertEquals(1, viewer.getViewerMode());
		drag(MouseEvent.BUTTON1, 30, 40, 35, 45);
		assertArrayEquals(stroke(0, 0xFF0000, 3, 30, 40, 35, 45), nextStroke());
	}

	@Test
	@Order(2)
	void thePenWidthAndColourPopupsChangeTheNextStroke() throws Exception {
		click(item("S_LINE"));
		await(() -> item("S_LINETHICK").isEnabled());
		openFromMenu(item("S_LINETHICK"));
		// each opens below its item, at the item's left edge
		Window popup = shownPopup(PaintThicknessPopup.class);
		assertEquals(item("S_LINETHICK").getLocationOnScreen().x, popup.getX());
		choose(popup, 5);
		openFromMenu(item("S_COLOR"));
		popup = shownPopup(PaintColorPopup.class);
		assertEquals(item("S_COLOR").getLocationOnScreen().x, popup.getX());
		choose(popup, 6);
		drag(MouseEvent.BUTTON1, 200, 100, 300, 150);
		assertArrayEquals(stroke(1, 0x0000FF, 5, 200, 100, 300, 150), nextStroke());
	}

	@Test
	@Order(3)
	void eraseAllAsksTheRemoteSideToEraseAndLeavingHandsTheMouseBack() throws Exception {
		click(item("S_CURVELINE"));
		drag(MouseEvent.BUTTON1, 40, 40, 90, 40);
		nextStroke();
		click(item("S_ALLERASE"));
		assertEquals("204/1", erases.poll(10, TimeUnit.SECONDS));
		// the layer takes freehand strokes after the erase
		drag(MouseEvent.BUTTON1, 10, 10, 20, 20);
		assertArrayEquals(stroke(0, 0x0000FF, 5, 10, 10, 20, 20), nextStroke());
		// choosing the active tool again leaves the draw mode: the pen items go off with it
		click(item("S_CURVELINE"));
		assertEquals(0, viewer.getViewerMode());
		assertSame(viewer, under(50, 50));
		assertFalse(item("S_LINETHICK").isEnabled() || item("S_COLOR").isEnabled() || item("S_ALLERASE").isEnabled());
	}

	@Test
	@Order(4)
	void crossDrawStartsAndEndsFromTheMenuAndFromTheRemoteSide() throws Exception {
		click(item("S_CROSSDRAW"));
		assertTrue(viewer.isCrossDraw());
		assertEquals(1, viewer.getViewerMode());
		assertSame(viewer.drawPane, under(50, 50));
		click(item("S_CROSSDRAW"));
		assertFalse(viewer.isCrossDraw());
		assertSame(viewer, under(50, 50));
		side.command("send 204 30");
		await(() -> viewer.isCrossDraw() && under(50, 50) == viewer.drawPane);
		drag(MouseEvent.BUTTON1, 50, 50, 70, 60);
		assertArrayEquals(stroke(0, 0x0000FF, 5, 50, 50, 70, 60), nextStroke());
		side.command("send 204 31");
		await(() -> !viewer.isCrossDraw() && viewer.getViewerMode() == 0 && under(50, 50) == viewer);
	}

	@Test
	@Order(5)
	void aRightClickOnTheLayerOpensTheDrawMenuThereAndDrawsNothing() throws Exception {
		click(item("S_RECT"));
		drag(MouseEvent.BUTTON3, 200, 150);
		PaintPopup menu = drawMenu();
		Point at = viewer.drawPane.getLocationOnScreen();
		await(() -> menu.isShowing() && menu.getWidth() > 0);
		assertEquals(new Point(at.x + 200, at.y + 150), menu.getLocation());
		SwingUtilities.invokeAndWait(menu::hidemenu);
		drag(MouseEvent.BUTTON1, 5, 5, 15, 25);
		assertArrayEquals(stroke(2, 0x0000FF, 5, 5, 5, 15, 25), nextStroke());
	}

	@Test
	@Order(6)
	void aStrokeOnAScrolledViewLandsWhereItWasDrawnOnTheRemoteScreen() throws Exception {
		side.command("send 223 0 0005000410");
		await(() -> viewer.captureImage().getWidth(null) == 1280);
		SwingUtilities.invokeAndWait(viewer::realRatio);
		SwingUtilities.invokeAndWait(() -> viewer.setVisibleRect(new Rectangle(5000, 5000, 10, 10)));
		Rectangle shown = viewer.settings.getPreviewBounds();
		click(item("S_LINE"));
		drag(MouseEvent.BUTTON1, 10, 20, 60, 45);
		assertArrayEquals(stroke(1, 0x0000FF, 5, shown.x + 10, shown.y + 20, shown.x + 60, shown.y + 45), nextStroke());
	}
}
