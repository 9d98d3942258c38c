/*
 * Drives the viewer's mouse and key handling and checks, byte for byte, every input frame the
 * RemoteSide gets back. Setup sends each 202/20 and 202/21 frame to one shared queue. Each test
 * then takes frames from it in arrival order with expect, or shows it empty with expectNothing.
 * The tests depend on order and on state the earlier ones leave behind: the first grants control
 * and the later tests keep it, the second changes the scale and resets it before it ends, and the
 * last one sets other control states.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ui.action.SendAction;

import stubs.remote.Frame;
import stubs.remote.RemoteSide;

/**
 * Keyboard and mouse control of the remote PC: the viewer started through its main against the
 * stand-in (in this process), which grants control only when asked; the input frames it receives
 * (202/20 key, 202/21 pointer) are compared byte for byte.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InputJobsTest extends ViewerHarness {
	private static SendAction sndAct;
	/**
	 * Filled on RemoteSide's threads and drained by the test thread. Frames a test leaves here are
	 * met by the next test's expect, so each test must take every frame it causes.
	 */
	private static final BlockingQueue<Frame> input = new LinkedBlockingQueue<>();

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		side = new RemoteSide(0, new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
		side.set("control=0");
		side.onFrame(202, 20, (ch, f) -> input.add(f));
		side.onFrame(202, 21, (ch, f) -> input.add(f));
		startViewer("");
		sndAct = frame.getBodyPanel().getSendAction();
		await(() -> viewer.isConnected() && menuItem("Control").isEnabled());
		// Shows the remote screen at its real size, so a view point and a remote point are the
		// same until a test changes the scale.
		SwingUtilities.invokeAndWait(() -> viewer.realRatio());
	}

	static void click(String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem(label).doClick());
	}

	static void mouse(int id, int x, int y, int modifiers) throws Exception {
		// Button 3 is named only when its mask is set. Every other event, releases and moves
		// included, names button 1.
		int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(
				new MouseEvent(viewer, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button)));
	}

	static void key(int id, int modifiers, int code) throws Exception {
		KeyEvent e = new KeyEvent(frame, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			if (id == KeyEvent.KEY_PRESSED)
				frame.keyPressed(e);
			else
				frame.keyReleased(e);
		});
	}

	/** The next input frames' payloads must be these, in this order. */
	static void expect(byte[]... payloads) throws InterruptedException {
		for (byte[] p : payloads) {
			// Waits up to 10 seconds for each frame. When the bytes differ, the message shows the
			// payload that came, in hex.
			Frame f = input.poll(10, TimeUnit.SECONDS);
			assertNotNull(f, "an input frame");
			assertArrayEquals(p, f.payload, Frame.hex(f.payload));
		}
	}

	/** 202/21: s16 x, s16 y, u8 buttons. */
	static byte[] pointer(int x, int y, int buttons) {
		// Little-endian: pointer(300, 260, 1) gives 2C 01 04 01 01, and bits above 16 are dropped.
		return new byte[] { (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) buttons };
	}

	/** 202/20: u8 down, u16 0, u32 keysym, u16 state. */
	static byte[] keysym(int down, int sym, int state) {
		// The keysym goes in bytes 3 and 4 and the state in byte 7, little-endian, with only their
		// low 16 and 8 bits set; keysym(1, 'A', 8) gives 01 00 00 41 00 00 00 08 00.
		return new byte[] { (byte) down, 0, 0, (byte) sym, (byte) (sym >> 8), 0, 0, (byte) state, 0 };
	}

	/** Nothing more was sent: a nop (201/0) sent after the input arrives with no input frame before it. */
	static void expectNothing() throws Exception {
		int mark = side.mark();
		sndAct.m_dataChannel.sendCommand(201, 0);
		log("201/0 nop request", mark);
		// poll without a timeout returns at once, so an input frame counts only if it was queued
		// before the nop's line was seen.
		assertNull(input.poll(), "no input frame");
	}

	@Test
	@Order(1)
	void controlItemAsksForControlThenSuspendsAndResumesIt() throws Exception {
		int mark = side.mark();
		// The first click asks for control; RemoteSide answers with state 03, which the viewer
		// keeps as 3.
		click("Control");
		log("202/0 control request", mark);
		log("202/1 control state len=1: 03", mark);
		await(() -> sndAct.m_nKeyMouseControlState == 3);
		// A second click while control is granted suspends it, and the press and release after it
		// must send nothing.
		click("Control");
		log("202/3 control suspend", mark);
		mouse(MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 10, 10, 0);
		expectNothing();
		click("Control");
		log("202/4 control resume", mark);
		assertEquals(3, sndAct.m_nKeyMouseControlState);
	}

	@Test
	@Order(2)
	void clickAndDragGoInRemoteCoordinatesAtEachRatio() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 100, 50, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 300, 260, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 300, 260, 0);
		// At the real ratio the view point is the remote point. Button 1 is the value 1, and a
		// release sends 0.
		expect(pointer(100, 50, 1), pointer(300, 260, 1), pointer(300, 260, 0));
		// At scale 50 the remote screen is shown at half size, so view (100, 50) is remote (200,
		// 100); button 3 is the value 4.
		SwingUtilities.invokeAndWait(() -> viewer.screenAdjuster.setScale(50));
		mouse(MouseEvent.MOUSE_PRESSED, 100, 50, InputEvent.BUTTON3_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 100, 50, 0);
		expect(pointer(200, 100, 4), pointer(200, 100, 0));
		// beside the screen shown: its edge
		mouse(MouseEvent.MOUSE_MOVED, 700, 500, 0);
		// View (700, 500) would be remote (1400, 1000), past the 640 by 480 screen, so both
		// coordinates are clamped to the last pixel.
		expect(pointer(639, 479, 0));
		SwingUtilities.invokeAndWait(() -> viewer.realRatio());
	}

	@Test
	@Order(3)
	void wheelTurnsAreWheelButtonPresses() throws Exception {
		for (int rotation : new int[] { 2, -1 })
			SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new MouseWheelEvent(viewer, MouseEvent.MOUSE_WHEEL,
					System.currentTimeMillis(), 0, 20, 30, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
		// Rotation 2 gives two presses of 16, each followed by a release, and rotation -1 gives
		// one press of 8 and a release, all at the event's point.
		expect(pointer(20, 30, 16), pointer(20, 30, 0), pointer(20, 30, 16), pointer(20, 30, 0), pointer(20, 30, 8),
				pointer(20, 30, 0));
	}

	@Test
	@Order(4)
	void typedKeysGoAsKeysymsWithTheirModifiers() throws Exception {
		key(KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT);
		key(KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A);
		key(KeyEvent.KEY_RELEASED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A);
		key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_SHIFT);
		// Shift sends its own keysym with state 0, while A pressed with Shift carries state 8.
		expect(keysym(1, 0xffe1, 0), keysym(1, 'A', 8), keysym(0, 'A', 8), keysym(0, 0xffe1, 0));
		int ctrlAlt = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
		key(KeyEvent.KEY_PRESSED, ctrlAlt, KeyEvent.VK_DELETE);
		key(KeyEvent.KEY_RELEASED, ctrlAlt, KeyEvent.VK_DELETE);
		// The viewer presses Ctrl and then Alt before Delete. After Delete's release it lets them
		// go in the same order, Ctrl first.
		expect(keysym(1, 0xffe3, 0), keysym(1, 0xffe9, 0), keysym(1, 0xffff, 0), keysym(0, 0xffff, 0),
				keysym(0, 0xffe3, 0), keysym(0, 0xffe9, 0));
		for (int code : new int[] { KeyEvent.VK_ENTER, KeyEvent.VK_BACK_SPACE }) {
			key(KeyEvent.KEY_PRESSED, 0, code);
			key(KeyEvent.KEY_RELEASED, 0, code);
		}
		expect(keysym(1, 0xff0d, 0), keysym(0, 0xff0d, 0), keysym(1, 0xff08, 0), keysym(0, 0xff08, 0));
		// with Ctrl they keep their keysyms
		for (int code : new int[] { KeyEvent.VK_ENTER, KeyEvent.VK_BACK_SPACE }) {
			key(KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, code);
			key(KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, code);
		}
		// Ctrl wraps each key in its own press and release, with state 0 throughout.
		expect(keysym(1, 0xffe3, 0), keysym(1, 0xff0d, 0), keysym(0, 0xff0d, 0), keysym(0, 0xffe3, 0),
				keysym(1, 0xffe3, 0), keysym(1, 0xff08, 0), keysym(0, 0xff08, 0), keysym(0, 0xffe3, 0));
	}

	@Test
	@Order(5)
	void ctrlAltDelItemSends206Slash150() throws Exception {
		int mark = side.mark();
		click("Ctrl+Alt+Del");
		log("206/150 ctrl-alt-del len=0", mark);
	}

	@Test
	@Order(6)
	void languageItemAndCtrlBSendTheLanguageKey() throws Exception {
		// The four frames that both the item and Ctrl+B must produce: keysym 0xffe7 held down
		// around a space.
		byte[][] cmdSpace = { keysym(1, 0xffe7, 0), keysym(1, ' ', 0), keysym(0, ' ', 0), keysym(0, 0xffe7, 0) };
		click("Language key");
		expect(cmdSpace);
		key(KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B);
		key(KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B);
		expect(cmdSpace);
		expectNothing();
	}

	@Test
	@Order(7)
	void mouseTraceIsDrawnWhileOn() throws Exception {
		// Turns the trace on; the line between the two moves passes (100, 300), which turns
		// yellow.
		click("Mouse trace");
		mouse(MouseEvent.MOUSE_MOVED, 50, 300, 0);
		mouse(MouseEvent.MOUSE_MOVED, 150, 300, 0);
		expect(pointer(50, 300, 0), pointer(150, 300, 0));
		assertEquals(Color.YELLOW.getRGB(), shown().getRGB(100, 300));
		click("Mouse trace");
		assertEquals(Color.BLACK.getRGB(), shown().getRGB(100, 300));
	}

	@Test
	@Order(8)
	void laserPointerIsDrawnAndEndsControl() throws Exception {
		int mark = side.mark();
		// Choosing a laser pointer suspends control, as the Control item does, so the moves in
		// this test send no input.
		click("Laser pointer (arrow)");
		log("202/3 control suspend", mark);
		mouse(MouseEvent.MOUSE_MOVED, 200, 200, 0);
		// Pixel (210, 222) lies inside the arrow drawn at the pointer but outside the circle,
		// which the circle check below relies on.
		assertEquals(Color.RED.getRGB(), shown().getRGB(210, 222));
		click("Laser pointer (circle)");
		mouse(MouseEvent.MOUSE_MOVED, 200, 200, 0);
		BufferedImage circle = shown();
		assertEquals(Color.RED.getRGB(), circle.getRGB(200, 200));
		assertEquals(Color.BLACK.getRGB(), circle.getRGB(210, 222));
		expectNothing();
		click("Laser pointer (circle)");
		assertEquals(Color.BLACK.getRGB(), shown().getRGB(200, 200));
	}

	@Test
	@Order(10)
	void noInputFrameWithoutControlGranted() throws Exception {
		// RemoteSide pushes each control state in turn: 01 lets only keys through, 02 only the
		// pointer, and 04, 00 and 07 neither.
		for (String state : new String[] { "04", "00", "07", "01", "02" }) {
			side.command("send 202 1 " + state);
			await(() -> sndAct.m_nKeyMouseControlState == Integer.parseInt(state));
			mouse(MouseEvent.MOUSE_MOVED, 10, 20, 0);
			key(KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_Q);
			if (state.equals("01"))
				expect(keysym(1, 'Q', 0));
			else if (state.equals("02"))
				expect(pointer(10, 20, 0));
			// The language key counts as keys, so it goes out only under 01.
			click("Language key");
			if (state.equals("01"))
				expect(keysym(1, 0xffe7, 0), keysym(1, ' ', 0), keysym(0, ' ', 0), keysym(0, 0xffe7, 0));
			expectNothing();
		}
	}
}
