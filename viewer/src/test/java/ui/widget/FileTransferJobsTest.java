/*
 * Runs the viewer's file-transfer channel, opened through ScapViewer.openFtpChannel, against a
 * RemoteSide in this process, with the tests in a fixed order. Each test relies on what earlier
 * ones left behind: files in the temporary folder, the download folder, and the Preferences node
 * of ReceiverConfig where received names are logged. start points the session at the RemoteSide's
 * port and moves the Preferences root and the download path into the temporary folder. It then
 * builds one ScapViewer around a shared SendAction. transfer marks the RemoteSide's log and waits
 * for a closing line, so later checks search only the lines written after that mark.
 */
package ui.widget;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import app.AppContext;
import com.SessionInfo;
import decorder.viewer.ScapViewer;
import decorder.viewer.channel.model.ReceiverConfig;
import stubs.remote.RemoteSide;
import ui.ViewerHarness;
import ui.action.SendAction;

/**
 * File transfers opened as the viewer opens them (ScapViewer.openFtpChannel on a kind-2 channel)
 * against the stand-in remote side in this process: send, receive, resume, a refused path, and
 * the received-files list the received names fill.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileTransferJobsTest extends ViewerHarness {
	/**
	 * Static, so one folder serves every test in the class and the files written by earlier tests
	 * are still there for later ones.
	 */
	@TempDir
	static Path dir;
	private static ScapViewer viewer;
	private static SendAction action;
	private static Path download;

	@BeforeAll
	static void start() throws Exception {
		// Puts the Preferences store under the temporary folder, so the received-names node that
		// received() reads starts empty and is not the user's own store.
		System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
		side = new RemoteSide(0, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
		side.start();
		// inbox is where the RemoteSide stores the files the viewer sends; test 1 compares against
		// it and test 8 changes it and then restores it.
		side.set("inbox=" + dir.resolve("inbox"));
		SessionInfo info = AppContext.getInstance().getSessionInfo();
		info.vhubIp = "127.0.0.1";
		info.vhubPort = String.valueOf(side.port());
		download = Files.createDirectories(dir.resolve("download"));
		// Files the viewer receives are written here; tests 2 to 7 read them back.
		AppContext.setDownloadPath(download.toString());
		action = new SendAction();
		viewer = new ScapViewer(null, action);
	}

	/**
	 * Creates any missing parent folders, writes the bytes and sets the modification time, which
	 * assertCopy later compares to the millisecond.
	 */
	private static File file(Path path, byte[] data, long modified) throws Exception {
		Files.createDirectories(path.getParent());
		File f = Files.write(path, data).toFile();
		f.setLastModified(modified);
		return f;
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		// Seeding with the length makes the content the same on every run, so a 1200000-byte file
		// written in test 2 has the bytes that test 3 expects to resume.
		new Random(n).nextBytes(b);
		return b;
	}

	/** Opens a transfer as the viewer does and waits for the stand-in's last line of it. */
	private static int transfer(boolean send, ArrayList<String> files, String end) throws Exception {
		// The mark keeps the wait from matching an earlier transfer's identical end line: tests 2,
		// 3, 4, 6 and 7 all wait for "end of the files sent".
		int mark = side.mark();
		viewer.openFtpChannel(send, files);
		// Waits up to 20000 ms; a null result means the line never appeared, and the assertion
		// then reports the awaited text.
		assertNotNull(side.awaitLog(end, mark, 20000), end);
		return mark;
	}

	private static void assertCopy(Path expected, Path actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(actual), actual.toString());
		assertEquals(expected.toFile().lastModified(), actual.toFile().lastModified(), actual.toString());
	}

	private static Set<String> received() throws Exception {
		// Only the keys are read here; test 6 shows that names too long for a key are stored as
		// values instead.
		return new HashSet<>(Arrays.asList(Preferences.userNodeForPackage(ReceiverConfig.class).keys()));
	}

	@Test
	@Order(1)
	void sentFilesAndFolderArriveWithTheirBytesNamesSubFoldersAndTimes() throws Exception {
		Path src = dir.resolve("src");
		file(src.resolve("a.txt"), "hello".getBytes(), 1614834367890L);
		file(src.resolve("\ubcf4\uace0\uc11c"), "\ud55c\uad6d\uc5b4".getBytes("UTF-8"), 1577836798000L);
		// A zero-length file, inside a folder that has the same name as its parent folder.
		file(src.resolve("src/readme.md"), new byte[0], 1591517350000L);
		file(src.resolve("src/inner/deep.bin"), random(1500000), 1514764801000L);
		ArrayList<String> list = new ArrayList<>();
		// a folder named like a folder above it keeps its own place in the sub-paths
		for (String name : new String[] { "a.txt", "\ubcf4\uace0\uc11c", "src" })
			list.add(src.resolve(name).toString());
		// The count is of files, not folders: two loose files plus readme.md and deep.bin make 4.
		transfer(true, list, "end of the viewer's files, 4 stored");
		// In the inbox each file keeps its path relative to the folder the sent items were chosen
		// from, sub-folders included.
		for (String name : new String[] { "a.txt", "\ubcf4\uace0\uc11c", "src/readme.md", "src/inner/deep.bin" })
			assertCopy(src.resolve(name), dir.resolve("inbox").resolve(name));
	}

	@Test
	@Order(2)
	void receivedFilesLandInTheDownloadFolderWithTheirTimesAndNamesAreLogged() throws Exception {
		Path outbox = dir.resolve("outbox");
		file(outbox.resolve("one.txt"), "remote one".getBytes(), 1493960705500L);
		file(outbox.resolve("sub/big.dat"), random(1200000), 1465193166000L);
		// U+AC00 is 00 AC in UTF-16LE: the name must not end at that zero byte
		file(outbox.resolve("sub/\uac00"), "ga".getBytes(), 1420074061000L);
		side.set("outbox=" + outbox);
		// A null list with send false makes the viewer receive whatever the RemoteSide's outbox
		// holds.
		transfer(false, null, "end of the files sent");
		for (String name : new String[] { "one.txt", "sub/big.dat", "sub/\uac00" })
			assertCopy(outbox.resolve(name), download.resolve(name));
		// Names are logged as paths relative to the download folder, with "/" between folders.
		assertEquals(new HashSet<>(Arrays.asList("one.txt", "sub/big.dat", "sub/\uac00")), received());
	}

	@Test
	@Order(3)
	void aFileReceivedBeforeWithTheSameTimeIsResumedAtItsLength() throws Exception {
		File big = download.resolve("sub/big.dat").toFile();
		long time = big.lastModified();
		// Cutting the file to 500000 bytes leaves a partial copy. Restoring its time below is
		// needed because changing the length also changes the time, and a resume only happens when
		// the time matches.
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
			f.setLength(500000);
		}
		big.setLastModified(time);
		int mark = transfer(false, null, "end of the files sent");
		// 1200000 minus the 500000 bytes already here leaves 700000 bytes to send. The complete
		// one.txt gets 0 of its 10 bytes. A timeout of 0 is enough because transfer already waited
		// for the end line.
		assertNotNull(side.awaitLog("sent sub/big.dat, 700000 of 1200000 bytes from byte 500000", mark, 0));
		assertNotNull(side.awaitLog("sent one.txt, 0 of 10 bytes from byte 10", mark, 0));
		assertCopy(dir.resolve("outbox/sub/big.dat"), big.toPath());
	}

	@Test
	@Order(4)
	void aNameThatWouldLeaveTheDownloadFolderIsRefused() throws Exception {
		Path evil = dir.resolve("evil");
		file(evil.resolve("x.txt"), "x".getBytes(), 1420074061000L);
		// prefix=../ makes the RemoteSide offer x.txt as ../x.txt. Accepting it would write into
		// dir, the parent of the download folder, which the next lines check stays empty.
		side.set("outbox=" + evil + " prefix=../");
		int mark = transfer(false, null, "end of the files sent");
		assertNotNull(side.awaitLog("../x.txt not sent: the viewer answered reject", mark, 0));
		assertFalse(dir.resolve("x.txt").toFile().exists());
		assertFalse(received().contains("../x.txt"));
	}

	@Test
	@Order(5)
	void theReceivedFilesListShowsTheLoggedNamesAndDeleteRemovesThem() throws Exception {
		// The array carries the panel out of the lambda, which builds it on the event thread.
		ReceivedFilesPanel[] panel = new ReceivedFilesPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ReceivedFilesPanel(null));
		Set<Object> shown = new HashSet<>();
		// Column 5 holds each logged name. The three rows shown must match the three logged names
		// left by tests 2 to 4.
		for (Object row : panel[0].fileList.getDataVector())
			shown.add(((java.util.Vector<?>) row).get(5));
		assertEquals(received(), shown);
		javax.swing.table.DefaultTableModel model = panel[0].fileList.tableModel;
		// Column 0 is the row's check box; only the big.dat row is checked.
		for (int i = 0; i < model.getRowCount(); i++)
			model.setValueAt("sub/big.dat".equals(model.getValueAt(i, 5)), i, 0);
		new ButtonListener(panel[0]).mouseClicked(new MouseEvent(panel[0].deleteButton, MouseEvent.MOUSE_CLICKED,
				0, 0, 1, 1, 1, false));
		// Delete removes the logged name and its row (3 rows become 2) but leaves the file in the
		// download folder.
		assertEquals(new HashSet<>(Arrays.asList("one.txt", "sub/\uac00")), received());
		assertEquals(2, model.getRowCount());
		assertTrue(download.resolve("sub/big.dat").toFile().exists());
	}

	@Test
	@Order(6)
	void namesOfReceivedFilesLongerThanAKeyWithTheirSubFolderAreLoggedAsValues() throws Exception {
		// sub/name-1.txt is 29 + 1 + 64 = 94 characters, longer than the 80 a Preferences key may
		// hold, while the 64-character name alone would fit.
		String sub = "a-sub-folder-of-the-remote-pc";
		String name = "a-received-file-whose-name-alone-fits-in-a-preferences-key";
		Path outbox = dir.resolve("longnames");
		file(outbox.resolve(sub + "/" + name + "-1.txt"), "1".getBytes(), 1420074061000L);
		file(outbox.resolve(sub + "/" + name + "-2.txt"), "2".getBytes(), 1420074061000L);
		file(outbox.resolve("z.txt"), "z".getBytes(), 1420074061000L);
		// An empty prefix undoes the ../ set in test 4.
		side.set("outbox=" + outbox + " prefix=");
		transfer(false, null, "end of the files sent");
		Preferences node = Preferences.userNodeForPackage(ReceiverConfig.class);
		Set<String> values = new HashSet<>();
		for (String key : node.keys())
			values.add(node.get(key, ""));
		for (String path : new String[] { sub + "/" + name + "-1.txt", sub + "/" + name + "-2.txt" }) {
			assertCopy(outbox.resolve(path), download.resolve(path));
			assertTrue(values.contains(path), path);
		}
		// A short name is still logged as a key.
		assertTrue(received().contains("z.txt"));
	}

	@Test
	@Order(7)
	void aFileThatCannotBeOpenedHereIsRefusedAndTheRestArrives() throws Exception {
		Path outbox = dir.resolve("taken");
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" })
			file(outbox.resolve(name), name.getBytes(), 1420074061000L);
		// a folder with files in it holds the name b.txt in the download folder
		file(download.resolve("b.txt/inside.txt"), "kept".getBytes(), 1420074061000L);
		side.set("outbox=" + outbox + " prefix=");
		int mark = transfer(false, null, "end of the files sent");
		assertNotNull(side.awaitLog("b.txt not sent: the viewer answered reject", mark, 0));
		assertCopy(outbox.resolve("c.txt"), download.resolve("c.txt"));
		assertFalse(received().contains("b.txt"));
	}

	@Test
	@Order(8)
	void aSendEndsWhenItsChannelDropsBeforeTheAnswer() throws Exception {
		// with a file as its inbox the stand-in stores nothing and answers no header
		side.set("inbox=" + file(dir.resolve("not-a-folder"), new byte[0], 1420074061000L));
		// A send of one.txt, which test 2 wrote into the outbox.
		int mark = side.mark();
		viewer.openFtpChannel(true, new ArrayList<>(Arrays.asList(dir.resolve("outbox/one.txt").toString())));
		assertNotNull(side.awaitLog("file transfer ended", mark, 20000));
		// The connection drops only after the RemoteSide has ended its side of the transfer, with
		// no answer given; the viewer must still release the channel's socket.
		side.command("drop");
		await(() -> action.m_ftpChannel.getSocket() == null);
		// Restores the inbox that start set.
		side.set("inbox=" + dir.resolve("inbox"));
	}

	@Test
	@Order(9)
	void theReceivedFilesHeaderListensOnceHoweverOftenItIsDrawn() throws Exception {
		ReceivedFilesPanel[] panel = new ReceivedFilesPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ReceivedFilesPanel(null));
		javax.swing.table.JTableHeader header = panel[0].fileList.table.getTableHeader();
		SwingUtilities.invokeAndWait(() -> {
			// The header is given a size and painted three times on the event thread; each paint
			// must not add another HeaderCheckBox listener.
			header.setSize(400, 20);
			for (int i = 0; i < 3; i++)
				header.paint(new BufferedImage(400, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
		assertEquals(1, Arrays.stream(header.getMouseListeners()).filter(l -> l instanceof HeaderCheckBox).count());
	}
}
