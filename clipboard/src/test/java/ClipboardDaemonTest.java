import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the daemon (Launcher) as its own process against a peer played by the test. */
public class ClipboardDaemonTest {
	@TempDir
	Path tmp;

	private Process daemon;
	private ServerSocket server;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private final List<Process> copies = new ArrayList<>();

	@AfterEach
	void tearDown() throws Exception {
		for (Process p : copies)
			p.destroy();
		if (socket != null)
			socket.close();
		if (server != null)
			server.close();
		if (daemon != null)
			daemon.destroyForcibly().waitFor();
	}

	private Process start(String arg, boolean withDisplay) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "Launcher", arg);
		if (!withDisplay)
			pb.environment().remove("DISPLAY");
		return pb.redirectErrorStream(true).redirectOutput(tmp.resolve("daemon.log").toFile()).start();
	}

	private String log() throws Exception {
		return Files.readString(tmp.resolve("daemon.log"));
	}

	/** Listens, starts the daemon on that port, accepts it and waits for its start ping ('1'). */
	private void connect() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(20000);
		daemon = start(String.valueOf(server.getLocalPort()), true);
		accept();
		assertEquals('1', (char) in.readUnsignedByte());
	}

	/** Accepts the daemon's next connection on the listening socket. */
	private void accept() throws Exception {
		socket = server.accept();
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	private void send(char type, byte[] payload) throws Exception {
		out.write(type);
		out.writeInt(Integer.reverseBytes(payload.length));
		out.write(payload);
		out.flush();
	}

	/** Reads a '3' or '4' frame of the given type and returns its payload. */
	private byte[] receive(char type) throws Exception {
		assertEquals(type, (char) in.readUnsignedByte());
		byte[] payload = new byte[Integer.reverseBytes(in.readInt())];
		in.readFully(payload);
		return payload;
	}

	private void assertNothingMoreSent() throws Exception {
		socket.setSoTimeout(2000);
		assertThrows(SocketTimeoutException.class, () -> in.readUnsignedByte());
	}

	private static byte[] xclip(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("xclip", "-selection", "clipboard"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] b = p.getInputStream().readAllBytes();
		p.waitFor(5, TimeUnit.SECONDS);
		return b;
	}

	/** Waits until the X clipboard, read as the given target, holds something that passes check. */
	private static byte[] awaitClipboard(String target, java.util.function.Predicate<byte[]> check) throws Exception {
		byte[] b = null;
		for (int i = 0; i < 50; i++) {
			b = xclip("-t", target, "-o");
			if (check.test(b))
				return b;
			Thread.sleep(100);
		}
		fail("clipboard never held the expected " + target + ", last: " + new String(b));
		return null;
	}

	/** Owns the X clipboard like a local application that copied the file as the given target. */
	private void copy(String target, File file) throws Exception {
		copies.add(new ProcessBuilder("xclip", "-quiet", "-selection", "clipboard", "-t", target, "-i",
				file.getPath()).start());
	}

	private static byte[] png(int width, int height, RGB left, RGB right) {
		PaletteData palette = new PaletteData(0xFF0000, 0xFF00, 0xFF);
		ImageData data = new ImageData(width, height, 24, palette);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				data.setPixel(x, y, palette.getPixel(x < width / 2 ? left : right));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		loader.save(b, SWT.IMAGE_PNG);
		return b.toByteArray();
	}

	private static void assertImage(byte[] bytes, int width, int height, RGB left, RGB right) {
		ImageData data = new ImageLoader().load(new ByteArrayInputStream(bytes))[0];
		assertEquals(width, data.width);
		assertEquals(height, data.height);
		assertEquals(left, data.palette.getRGB(data.getPixel(1, 1)));
		assertEquals(right, data.palette.getRGB(data.getPixel(width - 2, height - 2)));
	}

	@Test
	void printsTheVersionWithoutADisplay() throws Exception {
		daemon = start("-version", false);
		assertTrue(daemon.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, daemon.exitValue());
		assertTrue(log().contains(" Clipboard Version is 1.0.2.3"), log());
	}

	@Test
	void peerTextLandsOnTheClipboardAndIsNotSentBack() throws Exception {
		connect();
		send('4', "text from the peer".getBytes());
		awaitClipboard("UTF8_STRING", b -> new String(b).equals("text from the peer"));
		assertNothingMoreSent();
	}

	@Test
	void copiedTextIsSentToThePeerOnce() throws Exception {
		connect();
		File f = tmp.resolve("copied.txt").toFile();
		Files.writeString(f.toPath(), "copied on this machine");
		copy("UTF8_STRING", f);
		assertEquals("copied on this machine", new String(receive('4')));
		assertNothingMoreSent();
	}

	@Test
	void reconnectsWhenThePeerHangsUpAndSendsCopiesOnTheNewConnection() throws Exception {
		connect();
		socket.close();
		accept();
		File f = tmp.resolve("copied.txt").toFile();
		Files.writeString(f.toPath(), "copied after the reconnect");
		copy("UTF8_STRING", f);
		assertEquals("copied after the reconnect", new String(receive('4')));
	}

	@Test
	void imagesGoBothWays() throws Exception {
		connect();
		RGB red = new RGB(255, 0, 0), blue = new RGB(0, 0, 255), green = new RGB(0, 128, 0), white = new RGB(255, 255, 255);
		send('3', png(40, 30, red, blue));
		byte[] onClipboard = awaitClipboard("image/png", b -> b.length > 8 && b[1] == 'P'
				&& new ImageLoader().load(new ByteArrayInputStream(b))[0].width == 40);
		assertImage(onClipboard, 40, 30, red, blue);
		assertNothingMoreSent();

		File f = tmp.resolve("copied.png").toFile();
		Files.write(f.toPath(), png(64, 48, green, white));
		copy("image/png", f);
		socket.setSoTimeout(10000);
		assertImage(receive('3'), 64, 48, green, white);
	}

	@Test
	void stopFromThePeerEndsTheDaemonWithExitCodeZero() throws Exception {
		connect();
		out.write('2');
		out.flush();
		assertTrue(daemon.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, daemon.exitValue());
		assertTrue(log().contains("[SWT_Clipboard_Daemon_End]"), log());
	}

	@Test
	void givesUpAfterFiveTriesWhenNobodyListens() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		daemon = start(String.valueOf(port), true);
		assertTrue(daemon.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, daemon.exitValue());
		String log = log();
		assertTrue(log.contains("[SWT_Clipboard_Daemon_interruptCount : 5]"), log);
		assertFalse(log.contains("[SWT_Clipboard_Daemon_interruptCount : 6]"), log);
		assertTrue(log.contains("[SWT_Clipboard_Daemon_End]"), log);
	}
}
