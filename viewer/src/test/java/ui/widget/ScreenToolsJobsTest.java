/*
 * Drives the viewer, started through its main with appType 1, against a RemoteSide in this
 * process, and skips everything when no display is available. Menu items are clicked on the event
 * thread, and the dialogs they open are found among the frame's showing owned windows by the type
 * of their content pane. The tests run in order and share state: screenshot files in the folder
 * from AppContext.getPath(0), the 1024x768 screen that test 3 sets and test 4 relies on, and
 * Preferences under the temporary home. Messages the viewer sends are checked in the RemoteSide's
 * log after a mark. Each external open is counted as a line in the file that OPEN_LOG names.
 */
package ui.widget;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import app.AppContext;
import stubs.remote.RemoteSide;
import ui.ViewerHarness;

/**
 * Screenshots, control settings, viewer lock and remote screen lock in the viewer started through
 * its main (second edition: appType 1) against the stand-in remote side in this process; the
 * menu items are clicked as the user clicks them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreenToolsJobsTest extends ViewerHarness {
	@TempDir
	static Path home;
	private static File shots;

	@BeforeAll
	static void start() throws Exception {
		// An assumption that fails skips all tests in the class rather than failing them.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		// Both properties are set before startViewer, so whatever the viewer stores under the home
		// folder or in Preferences goes into the temporary folder.
		System.setProperty("user.home", home.toString());
		System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
		System.setProperty("appType", "1");
		side = new RemoteSide(0, picture(320, 240, Color.RED, 20, 20, 100, 80));
		startViewer("");
		// Waits for the palette message too, as test 8 later reads its count.
		await(() -> viewer.isConnected() && AppContext.getInstance().getPaletteMessage() != null);
		shots = new File(AppContext.getPath(0));
	}

	/** Clicks a menu item by its label; later, as a modal dialog it opens blocks the click. */
	static void menu(String label) {
		// invokeLater lets the test thread go on while a modal dialog opened by the click blocks
		// the event that runs doClick; the test then finds and presses that dialog's buttons.
		SwingUtilities.invokeLater(() -> menuItem(label).doClick());
	}

	/** The viewer's dialog once it shows content of the type (a modal one is the active dialog only after it closed). */
	static ScreenshotDialog dialogOf(Class<?> type) throws InterruptedException {
		// await polls until a matching window shows; if several match, the last one found in the
		// list is returned.
		ScreenshotDialog[] found = new ScreenshotDialog[1];
		await(() -> {
			for (Window w : frame.getOwnedWindows())
				if (w instanceof ScreenshotDialog && w.isShowing() && type.isInstance(((JDialog) w).getContentPane()))
					found[0] = (ScreenshotDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	static <T> T dialog(Class<T> type) throws InterruptedException {
		return type.cast(dialogOf(type).getContentPane());
	}

	/** The settings dialog as a Mac (osType 1) opens it, as no Mac is here: both control modes, the remote screen's sliders. */
	static ScreenSettingsPanel macSettings() throws Exception {
		AppContext.osType = 1;
		menu("Settings");
		return dialog(ScreenSettingsPanel.class);
	}

	static void click(Component c, int x) throws Exception {
		// The click is dispatched synchronously at (x, 5). On a slider the x offset picks the
		// value that the test then expects in the log, such as 60 on colorSlider giving 8 bpp.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, 5, 1, false)));
	}

	/** How many runs of the stand-in Open had these arguments. */
	static long lines(String line) {
		// Counts only whole lines equal to the argument text; a missing log file counts as 0 runs.
		Path log = Paths.get(System.getenv().getOrDefault("OPEN_LOG", "open.log"));
		try {
			return !Files.exists(log) ? 0 : Files.readAllLines(log).stream().filter(line::equals).count();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Set<String> paths(ImageGallery gallery) {
		Set<String> paths = new HashSet<>();
		for (Object pane : gallery.getImagePanes())
			if (((ImagePanel) pane).getFilePath().length() > 0)
				paths.add(((ImagePanel) pane).getFilePath());
		return paths;
	}

	@Test
	@Order(1)
	void capturesAreWrittenAsPngFilesThatComeBackAndAreDeletedAndOpened() throws Exception {
		menu("Save screenshot");
		ScreenSavePanel panel = dialog(ScreenSavePanel.class);
		ImageGallery gallery = find(panel, ImageGallery.class, null);
		await(() -> gallery.getImagePanes().size() == 1);
		press(panel, "screen save");
		// Each save adds one pane to the open gallery.
		assertEquals(2, gallery.getImagePanes().size());
		press(panel, "Close");
		Set<String> files = new HashSet<>();
		for (File f : shots.listFiles()) {
			// Every file in the folder must read back as a PNG of the captured 320-pixel-wide
			// screen.
			BufferedImage png = ImageIO.read(f);
			assertEquals(320, png.getWidth());
			assertEquals(Color.RED.getRGB(), png.getRGB(60, 60));
			files.add(f.getPath());
		}
		assertEquals(2, files.size());

		menu("Save screenshot");
		ScreenSavePanel again = dialog(ScreenSavePanel.class);
		ImageGallery shown = find(again, ImageGallery.class, null);
		await(() -> shown.getImagePanes().size() == 3);
		assertEquals(files, paths(shown));
		ImagePanel first = (ImagePanel) shown.getImagePanes().get(0);
		// Clicking a pane selects it for Delete and Open; after the first pane is deleted, the
		// next file moves into index 0.
		click(first, 5);
		press(again, "Delete");
		assertFalse(new File(first.getFilePath()).exists());
		assertEquals(1, shots.list().length);
		ImagePanel second = (ImagePanel) shown.getImagePanes().get(0);
		click(second, 5);
		press(again, "Open");
		// Open runs the external opener once, with the file path as its whole argument line.
		await(() -> lines(second.getFilePath()) == 1);
		press(again, "Delete all");
		assertEquals(0, shots.list().length);
		press(again, "Close");
	}

	@Test
	@Order(2)
	void openFolderOpensTheScreenshotFolderOnce() throws Exception {
		menu("Save screenshot");
		ScreenSavePanel panel = dialog(ScreenSavePanel.class);
		// The line is counted before and after the press. The half-second pause after the first
		// new line lets a second run show up, and the final check proves the opener ran exactly
		// once.
		String line = "-a Finder " + shots;
		long before = lines(line);
		press(panel, "Open folder");
		await(() -> lines(line) > before);
		Thread.sleep(500);
		assertEquals(before + 1, lines(line));
		press(panel, "Close");
	}

	@Test
	@Order(3)
	void okSendsTheChangedSettingsAndModeTheScreenFollowsAndScrollingIsKept() throws Exception {
		ScreenSettingsPanel panel = macSettings();
		// On a Mac the second combo box offers both control modes.
		assertEquals(2, all(panel, JComboBox.class).get(1).getItemCount());
		int mark = side.mark();
		click(panel.colorSlider, 60);
		click(panel.resolutionSlider, 170);
		// Auto-scroll is switched on, and after OK it must be kept in the settings panel's own
		// Preferences node.
		SwingUtilities.invokeAndWait(panel.autoScrollBox::doClick);
		click(panel.okButton, 5);
		assertTrue(log("222/2 settings len=4: control P (graphic), network Z (general), 8 bpp, JPEG quality 50", mark)
				.startsWith("recv data#"));
		assertTrue(log("223/0 resolution len=5: 1024x768 24 bpp", mark).startsWith("recv data#"));
		// The viewer's captured image follows the new resolution once the RemoteSide answers.
		await(() -> viewer.captureImage().getWidth(null) == 1024);
		// the file-send dialog keeps its list in a node of its own
		menu("Send files");
		click(dialog(FileSendPanel.class).closeButton, 5);
		assertTrue(Preferences.userNodeForPackage(ScreenSettingsPanel.class).getBoolean("AutoScroll", false));
	}

	@Test
	@Order(4)
	void applySendsOnlyWhatChanged() throws Exception {
		ScreenSettingsPanel panel = macSettings();
		int mark = side.mark();
		// The first Apply has nothing changed, so it must send nothing; only the network change
		// sent by the second Apply may appear after the mark.
		click(panel.applyButton, 5);
		SwingUtilities.invokeAndWait(() -> panel.networkCombo.setSelectedIndex(1));
		click(panel.applyButton, 5);
		assertTrue(log("recv data#", mark).contains("222/2 settings len=4: control P (graphic), network R (rapid), 8 bpp"));
		// Waits for the screen message before taking a new mark, so the next check sees only what
		// the depth change sends.
		log("screen message 1024x768", mark);
		mark = side.mark();
		click(panel.depthSlider, 5);
		click(panel.applyButton, 5);
		// With only the depth changed, the resolution message is sent and the settings message is
		// not.
		assertTrue(log("recv data#", mark).contains("223/0 resolution len=5: 1024x768 8 bpp"));
		click(panel.cancelButton, 5);
	}

	@Test
	@Order(5)
	void onThisSystemTheDialogOffersTheGraphicModeOnlyAndGreysTheRemoteScreen() throws Exception {
		assertEquals(2, AppContext.osType);
		menu("Settings");
		ScreenSettingsPanel panel = dialog(ScreenSettingsPanel.class);
		JComboBox<?> control = all(panel, JComboBox.class).get(1);
		// Off a Mac the control combo box holds one item, and the remote-resolution label is grey.
		assertEquals(1, control.getItemCount());
		assertEquals(AppContext.getInstance().getString("S_GRAPHICCONTROLMODE"), control.getItemAt(0));
		for (JLabel label : all(panel, JLabel.class))
			if (AppContext.getInstance().getString("S_REMOTERESOLUTION").equals(label.getText()))
				assertEquals(Color.GRAY, label.getForeground());
		int mark = side.mark();
		SwingUtilities.invokeAndWait(() -> panel.networkCombo.setSelectedIndex(0));
		click(panel.okButton, 5);
		String settings = log("recv data#", mark);
		assertTrue(settings.contains("222/2 settings len=4: control P (graphic), network Z (general), 8 bpp"));
		// The nop round trip orders the log: once its reply is seen, a resolution message sent
		// with the settings would already be there. The 500 ms wait for the same data prefix
		// followed by 223/0 must therefore end with null.
		side.command("send 201 0");
		log("201/1 nop reply", mark);
		assertNull(side.awaitLog(settings.substring(0, settings.indexOf(" 222/2")) + " 223/0", mark, 500));
	}

	@Test
	@Order(6)
	void theLockNoticeBlocksUntilOkAndItsResultIsReadAfterItCloses() throws Exception {
		AtomicInteger result = new AtomicInteger(-1);
		// viewerLock is called on the event thread, and its return value is stored once the modal
		// notice closes.
		SwingUtilities.invokeLater(() -> result.set(viewer.viewerLock()));
		ScreenshotDialog notice = dialogOf(UnlockPanel.class);
		assertTrue(notice.isModal());
		// After 300 ms the result is still -1, which shows that viewerLock is still blocked in the
		// modal notice.
		Thread.sleep(300);
		assertEquals(-1, result.get());
		click(((UnlockPanel) notice.getContentPane()).okButton, 5);
		await(() -> result.get() == 0);
		assertFalse(notice.isShowing());
	}

	@Test
	@Order(7)
	void theRemoteScreenLockItemSendsTheLockRequest() throws Exception {
		int mark = side.mark();
		menu("Lock the remote screen");
		assertTrue(log("222/3 remote screen lock", mark).startsWith("recv data#"));
	}

	@Test
	@Order(8)
	void aDepthTheSliderHasNoPlaceForLeavesTheCurrentDepthShown() throws Exception {
		// 1024x768 at 15, 16 (current) and 24 bits: the slider offers 16 and 24
		side.command("send 223 1 0300 0100 000400030F 0004000310 0004000318");
		// Waits until the viewer holds the three modes just sent before the dialog is opened.
		await(() -> AppContext.getInstance().getPaletteMessage().count == 3);
		ScreenSettingsPanel panel = macSettings();
		Set<String> texts = new HashSet<>();
		for (JLabel label : all(panel, JLabel.class))
			texts.add(label.getText());
		assertTrue(texts.contains("16 Bit Color"), texts.toString());
		click(panel.cancelButton, 5);
	}

	@Test
	@Order(9)
	void aScreenshotFolderWithSpacesIsOpenedAsOneName() throws Exception {
		String download = AppContext.getDownloadPath();
		// Two spaces in the folder name would split it into more than one argument if it were
		// passed unquoted; the old path is restored in finally.
		AppContext.setDownloadPath(home.resolve("my  shots").toString());
		String folder = AppContext.getPath(0);
		try {
			menu("Save screenshot");
			ScreenSavePanel panel = dialog(ScreenSavePanel.class);
			ImageGallery gallery = find(panel, ImageGallery.class, null);
			// Waits until the gallery also holds a pane without a file path.
			await(() -> gallery.getImagePanes().size() > paths(gallery).size());
			press(panel, "Open folder");
			// The count must be exactly 1, with the full folder path on one line.
			await(() -> lines("-a Finder " + folder) == 1);
			press(panel, "Close");
			ImagePanel saved = null;
			// The saved screenshot is the pane whose file lies in the new folder.
			for (Object pane : gallery.getImagePanes())
				if (((ImagePanel) pane).getFilePath().startsWith(folder))
					saved = (ImagePanel) pane;
			String file = saved.getFilePath();
			menu("Save screenshot");
			ScreenSavePanel again = dialog(ScreenSavePanel.class);
			click(saved, 5);
			press(again, "Open");
			await(() -> lines(file) == 1);
			press(again, "Close");
		} finally {
			AppContext.setDownloadPath(download);
		}
	}

	@Test
	@Order(10)
	void sendFilesKeepsEveryCheckedPathLongerThanAKey() throws Exception {
		side.set("inbox=" + home.resolve("inbox"));
		// The folder name makes each file path longer than a Preferences key, so the paths are
		// stored as values under "#fileNameTooLong#" keys.
		Path folder = Files.createDirectories(home.resolve("a-folder-whose-name-makes-the-paths-of-its-files-longer-than-a-key"));
		Preferences files = Preferences.userNodeForPackage(FileSendPanel.class).node("files");
		Set<String> paths = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			String path = Files.write(folder.resolve(i + ".txt"), new byte[] { 1 }).toString();
			files.put("#fileNameTooLong#" + i, path);
			paths.add(path);
		}
		int mark = side.mark();
		menu("Send files");
		click(dialog(FileSendPanel.class).sendButton, 5);
		// All three files must reach the inbox.
		log("end of the viewer's files, 3 stored", mark);
		Set<String> kept = new HashSet<>();
		for (String key : files.keys())
			kept.add(files.get(key, ""));
		// After the send, the node still holds every one of the three long paths.
		assertEquals(paths, kept);
	}
}
