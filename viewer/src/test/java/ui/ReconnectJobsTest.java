/*
 * Runs the viewer's reconnect kinds, recording, player launch, screen sending and agent window
 * commands as ordered tests over one launched session. The test thread holds the agent end of the
 * viewer's local link and reads from it what the viewer reports after each connect, so each new
 * session's report must be read before the next one's. The guid from the first report is kept in a
 * static field, and every reconnect is checked to reuse it. The recording test relaunches the
 * session and takes the guid anew.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.AppContext;
import ui.widget.ScreenshotDialog;

import stubs.remote.RemoteSide;

/**
 * The viewer started through its main against the stand-in remote side (in this process, its
 * remote PC back 1 s after a restart) and a local agent link (a socket of the test): reconnects,
 * recording, the player, send own screen, the agent's window commands, the close button.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReconnectJobsTest extends ViewerHarness {
	private static UpperPanel upper;
	private static DataInputStream agentIn;
	private static OutputStream agentOut;
	private static Path dir;
	/**
	 * arg is the launch string without its autorecord value, which each launch appends.
	 */
	private static String arg, guid;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		side = new RemoteSide(0, picture(Color.ORANGE));
		side.set("reboot=1");
		side.start();
		dir = Files.createTempDirectory("reconnect");
		// Loopback only, with a backlog of 1 and a 15 s timeout, so the accept below fails instead
		// of hanging if the viewer never connects.
		ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		agent.setSoTimeout(15000);
		String url = "http://127.0.0.1:" + side.port() + "/";
		// Key=value pairs are joined by @, and autorecord comes last so that its value can be
		// appended.
		arg = "runtype=0@textsize=12@encurid=E1@room_id=R1@accounttype=2@localserverport=" + agent.getLocalPort()
				+ "@url_userwait=" + url + "userwait@url_viewerinit=" + url + "viewerinit@autorecord=";
		launch(arg + "false");
		var link = agent.accept();
		agentIn = new DataInputStream(link.getInputStream());
		agentOut = link.getOutputStream();
		upper = frame.getBodyPanel().getUpperPanel();
		AppContext.setDownloadPath(dir.toString());
	}

	static BufferedImage picture(Color color) {
		return picture(640, 480, color, 0, 0, 640, 480);
	}

	protected static String log(String text, int from) throws InterruptedException {
		// Every two-argument log call in this class goes through here, with 15000 as its third
		// argument.
		return log(text, from, 15000);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The close confirmation (ScreenshotDialog mode 10), cancelled. */
	static void cancelCloseConfirmation() throws Exception {
		// A one-slot array lets the polling lambda hand back the dialog it finds.
		ScreenshotDialog[] d = new ScreenshotDialog[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ScreenshotDialog && w.isShowing() && ((ScreenshotDialog) w).getVisibleMode() == 10)
					d[0] = (ScreenshotDialog) w;
			return d[0] != null;
		});
		// Queued with invokeLater; the await that follows is what waits for the dialog to hide.
		SwingUtilities.invokeLater(d[0]::cancel);
		await(() -> !d[0].isShowing());
		assertTrue(frame.isShowing());
	}

	/** What the viewer told the agent: 'I', user id, guid, room id. */
	static String[] sessionInfo() throws IOException {
		assertEquals('I', agentIn.read());
		String[] info = new String[3];
		for (int i = 0; i < 3; i++) {
			// Lengths are little-endian: the bytes 02 00 00 00 read as 0x02000000, and reversing
			// them gives 2.
			byte[] b = new byte[Integer.reverseBytes(agentIn.readInt())];
			agentIn.readFully(b);
			info[i] = new String(b, StandardCharsets.UTF_8);
		}
		return info;
	}

	static void agentSends(char command, String text) throws IOException {
		agentOut.write(command);
		if (text != null) {
			// The length is sent the same way with only its low byte set, so the text must be
			// shorter than 256 characters.
			agentOut.write(new byte[] { (byte) text.length(), 0, 0, 0 });
			agentOut.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The command asks; the remote side's go frame (none for a lost session), then the web API's
	 * reconnect calls with the kept guid and the launch mode, a new session that tells the agent.
	 */
	static void reconnects(Runnable command, String go, String mode) throws Exception {
		int mark = side.mark();
		edt(command);
		if (go != null)
			assertTrue(log(go, mark).startsWith("recv data"));
		// The reconnect call must give the kept guid both as the old guid and as the new one.
		String call = log("http reconnect", mark);
		assertTrue(call.contains("guid=" + guid + ",") && call.contains("newguid=" + guid), call);
		// Mode 1, used by restart and safe mode, must also report retcode 0.
		if (mode.equals("1"))
			assertTrue(call.contains("-> retcode=0"), call);
		assertTrue(log("http gateconnect", mark).contains("reconnectstat=" + mode));
		String init = log("http viewerinit", mark);
		assertTrue(init.contains("comm_reconnect=" + mode) && init.contains("guid=" + guid), init);
		log("open data", mark);
		// The launch mode back at 0 and the reconnected flag mark the end of a reconnect, not just
		// any connection.
		await(() -> viewer.isConnected() && AppContext.getInstance().getLaunchMode().equals("0") && viewer.reconnected);
		// Reading the report here keeps the agent stream in step for the next session.
		assertArrayEquals(new String[] { "E1", guid, "R1001" }, sessionInfo());
	}

	@Test
	@Order(1)
	void connectsTellsTheAgentAndOffersTheAccountsReconnect() throws Exception {
		await(() -> viewer.isConnected());
		String[] info = sessionInfo();
		guid = info[1];
		assertArrayEquals(new String[] { "E1", guid, "R1001" }, info);
		await(() -> items().get("Reconnect as administrator"));
		assertFalse(items().get("Safe mode reconnect"));
	}

	@Test
	@Order(2)
	void adminAccountReconnectIsRefusedOrReconnectsWithTheKeptGuid() throws Exception {
		side.set("reconnect=reject");
		int mark = side.mark();
		edt(upper::cmdAdminAccountConnect);
		assertTrue(log("218/0 reconnect request", mark).startsWith("recv data"));
		log("218/2 reconnect reject", mark);
		// A rejection leaves the current session connected once the message is acknowledged.
		answer(AppContext.getInstance().getString("S_MSG_RECONNECTREJECT"), JOptionPane.OK_OPTION);
		assertTrue(viewer.isConnected());
		side.set("reconnect=accept");
		reconnects(upper::cmdAdminAccountConnect, "218/3 reconnect go", "2");
	}

	@Test
	@Order(3)
	void restartAndSafeModeWaitForTheRemotePcAndReconnect() throws Exception {
		reconnects(upper::cmdRemoteRebootConnect, "212/3 restart go", "1");
		reconnects(upper::cmdSafeModeConnect, "212/6 safe-mode restart go", "1");
	}

	@Test
	@Order(4)
	void aLostSessionReconnectsFromTheMenu() throws Exception {
		side.command("drop");
		answer("Disconned session from server", JOptionPane.CANCEL_OPTION);
		await(() -> items().get("Reconnect"));
		reconnects(upper::cmdRemoteReconnect, null, "2");
	}

	static File recording() {
		File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".rec"));
		// Gives null unless exactly one recording exists, so a leftover .rec file would make the
		// later waits fail.
		return files.length == 1 ? files[0] : null;
	}

	/** The last record of a recording of whole-screen records, once it holds two or more. */
	static byte[] lastRecord(File file, int record) {
		try {
			byte[] b = Files.readAllBytes(file.toPath());
			// Whole records follow a 4-byte header. With the 921612-byte records of a 640 by 480
			// screen, a file of 1843228 bytes yields its second record, and a file ending in a
			// partly written record yields null.
			return b.length < 4 + 2 * record || (b.length - 4) % record != 0 ? null : java.util.Arrays.copyOfRange(b, b.length - record, b.length);
		} catch (IOException e) {
			return null;
		}
	}

	/** The remote side's new screen, once the viewer shows it. */
	static void newScreen(Color color) throws Exception {
		File png = dir.resolve("screen.png").toFile();
		ImageIO.write(picture(color), "png", png);
		side.command("screen " + png);
		// Pixel (320, 240) is the middle of the screen; the wait ends once the viewer shows the
		// new colour there.
		await(() -> ((BufferedImage) viewer.captureImage()).getRGB(320, 240) == color.getRGB());
	}

	@Test
	@Order(5)
	void recordWritesTheScreenUpdatesUntilStoppedAndAutorecordStartsItself() throws Exception {
		// 12 header bytes plus 3 bytes a pixel for 640 by 480 pixels: 921612 bytes.
		int record = 12 + 640 * 480 * 3;
		edt(upper::cmdRecordProc);
		assertTrue(items().containsKey("Stop recording"));
		File file = recording();
		newScreen(Color.GREEN);
		// the screen shows green before its record is written, and the reconnect's screen may come first: the green one is the last record
		byte[][] last = new byte[1][];
		// Byte 13 is the green value of the first pixel, which is 255 only in the green screen's
		// record.
		await(() -> (last[0] = lastRecord(file, record)) != null && last[0][13] == (byte) 255);
		byte[] b = Files.readAllBytes(file.toPath());
		assertEquals("REC1", new String(b, 0, 4, StandardCharsets.US_ASCII));
		// u32 ms, u16 left, top, right, bottom, then R G B
		assertArrayEquals(new byte[] { 0, 0, 0, 0, (byte) 0x80, 2, (byte) 0xE0, 1 }, java.util.Arrays.copyOfRange(last[0], 4, 12));
		assertArrayEquals(new byte[] { 0, (byte) 255, 0 }, java.util.Arrays.copyOfRange(last[0], 12, 15));
		edt(upper::cmdRecordProc);
		assertTrue(items().containsKey("Start recording"));
		long length = file.length();
		newScreen(Color.BLUE);
		// Gives a stopped recording time to grow before its length is compared.
		Thread.sleep(500);
		assertEquals(length, file.length());

		assertTrue(file.delete());
		side.command("drop");
		answer("Disconned session from server", JOptionPane.CANCEL_OPTION);
		AppContext.getInstance().sessionParams = arg + "true";
		frame.getBodyPanel().startRt(frame);
		await(() -> viewer.isConnected() && recording() != null && items().containsKey("Stop recording"));
		// The new session's report must be read here, and its guid is the one the later tests
		// compare.
		guid = sessionInfo()[1];
	}

	@Test
	@Order(6)
	void thePlayerGetsTheRecording() throws Exception {
		Path stub = dir.resolve("RSPlayer.app/Contents/MacOS/JavaApplicationStub");
		Files.createDirectories(stub.getParent());
		// An executable script at the path the viewer runs; it writes the arguments it gets to a
		// file named given.
		Files.writeString(stub, "#!/bin/sh\necho \"$@\" > given\n");
		stub.toFile().setExecutable(true);
		String userDir = System.getProperty("user.dir");
		// user.dir points at the folder holding the script only for this call and is restored in
		// finally, so later code sees the old value.
		System.setProperty("user.dir", dir.toString());
		try {
			edt(upper::cmdRemoteCallPlayer);
		} finally {
			System.setProperty("user.dir", userDir);
		}
		File given = dir.resolve("given").toFile();
		await(() -> given.length() > 0);
		assertEquals(recording().getPath(), Files.readString(given.toPath()).trim());
	}

	@Test
	@Order(7)
	void sendOwnScreenAsksTheRemoteSide() throws Exception {
		int mark = side.mark();
		edt(upper::cmdSendScreen);
		assertTrue(log("219/0 send-screen request", mark).startsWith("recv data"));
	}

	@Test
	@Order(8)
	void theAgentsWindowCommands() throws Exception {
		agentSends('H', null);
		await(() -> !frame.isShowing());
		agentSends('S', null);
		await(() -> frame.isShowing());
		// another room's viewer is not this one
		agentSends('R', "R9999");
		agentSends('R', "R1001");
		answer(AppContext.getInstance().getString("S_MSG_REJECTVIEWER"), JOptionPane.OK_OPTION);
		cancelCloseConfirmation();
		agentSends('C', null);
		cancelCloseConfirmation();
	}
}
