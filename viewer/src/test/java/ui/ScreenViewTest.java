/*
 * Drives the viewer's screen view in this JVM against a RemoteSide whose first picture is two
 * coloured halves, comparing what the viewer holds (remote, read from captureImage) with what it
 * paints (shown). The ordered tests share one session and build on each other: test 1 replaces the
 * picture and later tests read its colours, scroll and scale state carries over, and test 7 resets
 * the ratio to auto. Helpers find labels, buttons and ScreenshotDialogs by walking the Swing tree,
 * and each UI action runs on the event thread through invokeAndWait so the next assertion sees its
 * result.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.AppContext;
import decorder.scapDec.JScreenViewer;
import ui.widget.ScreenshotDialog;

import stubs.remote.RemoteSide;

/**
 * The remote screen in the viewer started through its main against the stand-in remote side (in
 * this process), on the X display from the environment: updates, ratios, navigator, monitors,
 * suspend, full screen, the screen settings and the resolution.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreenViewTest extends ViewerHarness {
	/**
	 * Colours of the left and right halves of the first picture; they differ, so one pixel tells
	 * which half, and which picture, the viewer holds.
	 */
	private static final int LEFT = 0x2A5599, RIGHT = 0xF0A000;

	@BeforeAll
	static void start() throws Exception {
		// Without an X display the whole class is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		side = new RemoteSide(0, halves(LEFT, RIGHT));
		startViewer("");
		// Pixel (1000, 700) lies in the right half, so it reads RIGHT only once the full picture
		// has arrived; until the image is that large, remote returns -1 and the wait goes on.
		await(() -> viewer.isConnected() && remote(1000, 700) == RIGHT);
		// Starts from the auto ratio, the state test 2 checks first.
		SwingUtilities.invokeAndWait(viewer::autoRatio);
	}

	static BufferedImage halves(int left, int right) {
		// Pixels with x below 512 take left and the rest take right: x = 511 is left, x = 512 is
		// right.
		BufferedImage p = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 1024; x++)
			for (int y = 0; y < 768; y++)
				p.setRGB(x, y, x < 512 ? left : right);
		return p;
	}

	static void sendPicture(BufferedImage p) throws Exception {
		// The picture reaches the RemoteSide as a PNG path in its screen command; the file stays
		// until the JVM exits.
		File file = File.createTempFile("screen", ".png");
		file.deleteOnExit();
		ImageIO.write(p, "png", file);
		side.command("screen " + file);
	}

	/** A pixel of the remote screen as the viewer holds it. */
	static int remote(int x, int y) {
		// The mask drops the alpha byte so results compare with plain 0xRRGGBB constants; -1 for a
		// point outside the image never equals a masked colour, so a wait on a pixel beyond the
		// current size keeps waiting.
		BufferedImage image = (BufferedImage) viewer.captureImage();
		return x < image.getWidth() && y < image.getHeight() ? image.getRGB(x, y) & 0xFFFFFF : -1;
	}

	/** A pixel of the viewer as it paints itself. */
	static int shown(int x, int y) throws Exception {
		// Paints the whole view into a fresh image on every call, then reads one pixel with alpha
		// masked off.
		return shown().getRGB(x, y) & 0xFFFFFF;
	}

	/**
	 * Searches depth-first: && binds tighter than ||, so a child matches if it is a JLabel with
	 * the text or a container holding one at any depth.
	 */
	static boolean hasLabel(Container c, String text) {
		for (Component child : c.getComponents())
			if (child instanceof JLabel && text.equals(((JLabel) child).getText())
					|| child instanceof Container && hasLabel((Container) child, text))
				return true;
		return false;
	}

	/** Clicks the button labelled text in c; false when there is none. */
	static boolean click(Container c, String text) throws Exception {
		// Returns on the first match in depth-first order, so of two buttons with the same text
		// only the first is clicked.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				// invokeAndWait returns only after doClick and its listeners have run on the event
				// thread, so callers can assert at once.
				SwingUtilities.invokeAndWait(((AbstractButton) child)::doClick);
				return true;
			}
			if (child instanceof Container && click((Container) child, text))
				return true;
		}
		return false;
	}

	/** The viewer's dialog of the given size that shows now, or null. */
	static ScreenshotDialog dialog(int width, int height) {
		// The size tells the dialogs apart: 359 x 12 in full screen, 320 x 385 for screen settings
		// and 328 x 470 for control settings in the tests below.
		for (Window w : Window.getWindows())
			if (w instanceof ScreenshotDialog && w.isShowing() && w.getWidth() == width && w.getHeight() == height)
				return (ScreenshotDialog) w;
		return null;
	}

	@Test
	@Order(1)
	void showsThePictureAndItsUpdate() throws Exception {
		assertEquals(LEFT, shown(10, 10));
		sendPicture(halves(0xCC0000, 0x00AA00));
		// Waiting on the right half, which changes too, makes sure the whole new picture is held
		// before the painted left half is checked against its new colour.
		await(() -> remote(1000, 700) == 0x00AA00);
		assertEquals(0xCC0000, shown(10, 10));
	}

	@Test
	@Order(2)
	void autoRealAndUserRatio() throws Exception {
		JScreenViewer.ScreenAdjuster zoom = viewer.screenAdjuster;
		// Auto ratio shrinks the 1024 x 768 picture to fit but never enlarges it: a 700 x 600 view
		// gives min(0.684, 0.781) = 0.684, a scale of 68 and a width of 700.
		double fit = Math.min(1, Math.min(viewer.getWidth() / 1024.0, viewer.getHeight() / 768.0));
		assertEquals(Math.round(fit * 100), zoom.getScale());
		assertEquals(Math.round(1024 * fit), zoom.getWidth());
		// adjustWidth grants at most what is left up to 1024: from a width of 700, asking for 5000
		// gives 324.
		assertEquals(1024 - zoom.getWidth(), zoom.adjustWidth(5000));
		// The height keeps the picture's 4:3 ratio with integer division: width 700 plus 40 gives
		// 740 * 768 / 1024 = 555.
		assertEquals((zoom.getWidth() + 40) * 768 / 1024, zoom.heightForWidth(40));
		SwingUtilities.invokeAndWait(viewer::realRatio);
		assertEquals(1024, zoom.getWidth());
		// The status label follows the ratio later, hence the wait.
		await(() -> hasLabel(frame.getBodyPanel().getStatusPanel(), "100%"));
		// A scale of 300 is capped at 200 and switches to the user ratio mode, 2.
		SwingUtilities.invokeAndWait(() -> zoom.setScale(300));
		assertEquals(2, zoom.getRatioMode());
		assertEquals(200, zoom.getScale());
		SwingUtilities.invokeAndWait(() -> zoom.setScale(50));
		// At 50 the 768-pixel height becomes 384.
		assertEquals(384, zoom.getHeight());
		await(() -> hasLabel(frame.getBodyPanel().getStatusPanel(), "50%"));
	}

	@Test
	@Order(3)
	void theNavigatorsFrameScrollsTheView() throws Exception {
		SwingUtilities.invokeAndWait(viewer::realRatio);
		// An x of 5000 lies far past the picture's 1024 columns; the preview bounds show it
		// clamped to 1024 minus the view width, while y = 100 is kept and the size is the view's
		// own.
		SwingUtilities.invokeAndWait(() -> viewer.setVisibleRect(new Rectangle(5000, 100, 10, 10)));
		Rectangle shownPart = viewer.settings.getPreviewBounds();
		assertEquals(new Rectangle(1024 - viewer.getWidth(), 100, viewer.getWidth(), viewer.getHeight()), shownPart);
		// Scrolled to the right end, view x 300 shows remote x 1024 - width + 300, expected in the
		// right half that test 1 made 0x00AA00.
		assertEquals(0x00AA00, shown(300, 0));
	}

	@Test
	@Order(4)
	void twoMonitorsSwitchAndReset() throws Exception {
		// Sends message 205 with this hex payload; the viewer keeps the monitor info it reads from
		// it in AppContext.
		side.command("send 205 1 0200" + "0000000000020003" + "0002000000040003");
		await(() -> AppContext.getInstance().getMonitorInfo() != null);
		assertEquals(2, AppContext.getInstance().getMonitorInfo().monitorCount);
		AppContext.getInstance().setCurrentMonitor(1);
		SwingUtilities.invokeAndWait(viewer::changeMonitor);
		// Monitor 1 limits the view to 512 columns, so view x 500 shows the left half and x 600 is
		// painted black (0).
		assertEquals(512, viewer.screenAdjuster.getWidth());
		assertEquals(0xCC0000, shown(500, 10));
		assertEquals(0, shown(600, 10), "monitor 1 only");
		// Shift+Right steps to the next monitor, 2, whose first column shows the right half.
		SwingUtilities.invokeAndWait(() -> frame.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0,
				KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(2, AppContext.getInstance().getCurrentMonitor());
		assertEquals(0x00AA00, shown(10, 10));
		// Ctrl+W sets monitor 0 and the view returns to the full 1024 width.
		SwingUtilities.invokeAndWait(() -> frame.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0,
				KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, 'w')));
		assertEquals(0, AppContext.getInstance().getCurrentMonitor());
		assertEquals(1024, viewer.screenAdjuster.getWidth());
	}

	@Test
	@Order(5)
	void suspendedUpdatesShowOnResume() throws Exception {
		// Log searches from the mark only see lines written after it, so earlier 222 lines cannot
		// end the wait.
		int mark = side.mark();
		side.command("send 222 0");
		assertNotNull(side.awaitLog("222/0", mark, 10000));
		// Gives the viewer time to act on the suspend before the next picture arrives.
		Thread.sleep(300);
		sendPicture(halves(0x123456, 0x123456));
		// The held image takes the new picture while the painted view keeps the old left colour:
		// updates arrive but are not painted until the resume.
		await(() -> remote(10, 10) == 0x123456);
		assertEquals(0xCC0000, shown(10, 10));
		side.command("send 222 1");
		// BooleanSupplier cannot throw checked exceptions, so an exception from shown is rethrown
		// unchecked, which ends await and fails the test.
		await(() -> {
			try {
				return shown(10, 10) == 0x123456;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	@Order(6)
	void fullScreenWithTheTopBarAndBack() throws Exception {
		// Full screen shows the 359 x 12 dialog and frame mode 3; normal size removes it and gives
		// mode 1.
		SwingUtilities.invokeAndWait(frame::fullScreenViewer);
		await(() -> dialog(359, 12) != null);
		assertEquals(3, viewer.screenAdjuster.getFrameMode());
		SwingUtilities.invokeAndWait(frame::normalSizeFrame);
		await(() -> dialog(359, 12) == null);
		assertEquals(1, viewer.screenAdjuster.getFrameMode());
	}

	@Test
	@Order(7)
	void screenSettingsDialogAppliesItsMode() throws Exception {
		// Sets the auto ratio before the dialog opens, so the settings start from a known mode.
		SwingUtilities.invokeAndWait(viewer::autoRatio);
		SwingUtilities.invokeAndWait(() -> viewer.showScreenSetting(0, 0));
		await(() -> dialog(320, 385) != null);
		ScreenshotDialog settings = dialog(320, 385);
		// The button may not exist yet when the dialog shows, so the click is retried until a
		// button with the localized text is found; click returns false until then.
		await(() -> {
			try {
				return click(settings, AppContext.getInstance().getString("S_SS_REMOTESCREEN"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Apply sets ratio mode 1 and leaves the dialog open; the local screen with OK sets mode 0
		// and closes it.
		click(settings, AppContext.getInstance().getString("S_APPLY"));
		assertEquals(1, viewer.screenAdjuster.getRatioMode());
		click(settings, AppContext.getInstance().getString("S_SS_LOCALSCREEN"));
		click(settings, AppContext.getInstance().getString("S_OK"));
		assertEquals(0, viewer.screenAdjuster.getRatioMode());
		await(() -> dialog(320, 385) == null);
	}

	@Test
	@Order(8)
	void resolutionAndModesShow() throws Exception {
		side.command("send 223 0 0005000410");
		// remote returns -1 until the held image covers (1279, 1023), so the wait also proves the
		// image was resized; the label confirms the new resolution.
		await(() -> remote(1279, 1023) == 0 && hasLabel(frame.getBodyPanel().getStatusPanel(), "1280 x 1024"));
		assertTrue(hasLabel(frame.getBodyPanel().getStatusPanel(), "High Color"));
		side.command("send 223 1 0300" + "0100" + "0004000318" + "0005000410" + "0008000318");
		// The palette message appears in AppContext once the viewer has read message 223 of type
		// 1.
		await(() -> AppContext.getInstance().getPaletteMessage() != null);
		// the remote screen's modes are listed as on a Mac (osType 1), as no Mac is here
		AppContext.osType = 1;
		// The harness puts osType back after each test, so later tests run as this system again.
		SwingUtilities.invokeAndWait(() -> viewer.showControlSetting(0, 0));
		await(() -> dialog(328, 470) != null && hasLabel(dialog(328, 470), "1280 x 1024"));
		SwingUtilities.invokeAndWait(dialog(328, 470)::close);
	}
}
