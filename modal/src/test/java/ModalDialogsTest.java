import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the modal program (Launcher) as its caller does, one dialog per process, drives the dialog
 * with xdotool on the X display from the environment and reads what it prints. Pages come from a
 * local HTTP server; each page fills its browser with one link and pings /loaded-NAME once shown.
 */
public class ModalDialogsTest {
	// every dialog opens at (X, Y); the coordinates below are screen points inside its widgets
	private static final int X = 100, Y = 100;

	@TempDir
	Path tmp;

	private final List<Process> started = new ArrayList<>();
	private HttpServer server;
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
	private BlockingQueue<String> out;

	@AfterEach
	void stop() {
		started.forEach(Process::destroyForcibly);
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves pages named NAME at /NAME.html, each one link to href. Returns the server's base URL. */
	private String serve(String... nameAndHref) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			requests.add(uri);
			seen.add(uri);
			String body = "";
			for (int i = 0; i < nameAndHref.length; i += 2) {
				if (uri.startsWith("/" + nameAndHref[i] + ".html")) {
					body = "<html><body style='margin:0' onload=\"new Image().src='/loaded-" + nameAndHref[i]
							+ "'\"><a href='" + nameAndHref[i + 1] + "' style='display:block;height:2000px'>"
							+ nameAndHref[i] + "</a></body></html>";
				}
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Waits until the server has been asked for a URI starting with prefix. */
	private void awaitRequest(String prefix) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			String uri = requests.poll(1, TimeUnit.SECONDS);
			if (uri != null && uri.startsWith(prefix)) {
				Thread.sleep(500);
				return;
			}
		}
		fail("no request for " + prefix);
	}

	private Process start(Path dir, String arg) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + tmp.resolve("prefs"), "-cp", System.getProperty("java.class.path"),
				"Launcher", arg).directory(dir.toFile()).redirectError(Redirect.INHERIT);
		Process p = pb.start();
		started.add(p);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		out = lines;
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;) {
					lines.add(l);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		return p;
	}

	private Process startDialog(Path dir, String arg) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
		return start(dir, arg);
	}

	private String line() throws InterruptedException {
		String l = out.poll(30, TimeUnit.SECONDS);
		assertNotNull(l, "no output");
		return l;
	}

	private static void ends(Process p) throws InterruptedException {
		assertTrue(p.waitFor(15, TimeUnit.SECONDS), "still running");
		assertEquals(0, p.exitValue());
	}

	private static void xdo(Object... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("xdotool"));
		for (Object a : args) {
			cmd.add(String.valueOf(a));
		}
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		Thread.sleep(400);
	}

	/** Clicks the point (x, y) of the dialog's canvas, which sits 1 px inside the shell border. */
	private static void click(int x, int y) throws Exception {
		xdo("mousemove", X + 1 + x, Y + 1 + y, "click", 1);
	}

	/** Opens the table's popup menu at (x, y), picks its n-th item and returns the clipboard text. */
	private static String copyWithMenu(int x, int y, int n) throws Exception {
		xdo("mousemove", X + 1 + x, Y + 1 + y, "click", 1, "click", 3);
		for (int i = 0; i < n; i++) {
			xdo("key", "Down");
		}
		xdo("key", "Return");
		Process p = new ProcessBuilder("xclip", "-selection", "clipboard", "-o").start();
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Writes a caller file as the caller must: under another name, then renamed. */
	private static void write(Path file, byte[] data) throws Exception {
		Path part = file.resolveSibling(file.getFileName() + ".part");
		Files.write(part, data);
		Files.move(part, file, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Waits until the dialog has read (and deleted) the file. */
	private static void awaitRead(Path file) throws InterruptedException {
		for (int i = 0; i < 300 && Files.exists(file); i++) {
			Thread.sleep(100);
		}
		assertFalse(Files.exists(file), file + " not read");
		Thread.sleep(700);
	}

	/** Opens the dialog on page NAME at (X, Y), clicks (x, y) and expects one line and the end. */
	private void answers(String modal, String base, String name, int x, int y, String expected) throws Exception {
		Process p = startDialog(tmp, "modal=" + modal + "@url=" + base + "/" + name + ".html@xPos=" + X + "@yPos=" + Y);
		awaitRequest("/loaded-" + name);
		click(x, y);
		assertEquals(expected, line());
		ends(p);
	}

	@Test
	void sendUrlPrintsTheChosenUrlAndKeepsItInTheHistory() throws Exception {
		String base = serve("fav", "app@id:3000@param:http://127.0.0.1/chosen");
		String arg = "modal=SENDURL@url=" + base + "/fav.html@xPos=" + X + "@yPos=" + Y;

		Process p = startDialog(tmp, arg);
		awaitRequest("/loaded-fav");
		click(150, 150); // the page link fills the combo
		click(239, 308); // Send
		assertEquals("http://127.0.0.1/chosen", line());
		ends(p);

		// the history shows the URL again; Enter in the combo sends it
		p = startDialog(tmp, arg);
		awaitRequest("/loaded-fav");
		click(200, 36);
		xdo("key", "Return");
		assertEquals("http://127.0.0.1/chosen", line());
		ends(p);

		answers("SENDURL", base, "fav", 317, 308, "cancel"); // Cancel
	}

	@Test
	void sessionShareHandsBackTheLinkAndTheReportPageClosesWithItsButton() throws Exception {
		String base = serve("share", "app@id:3000@param:session-42");
		answers("SENDSESSION", base, "share", 350, 4, ""); // close
		// the report page is 450 px high: its page reaches below the 330 px of the other dialogs
		answers("REPORTPAGE", base, "share", 150, 420, "session-42");
	}

	@Test
	void unknownModalNameOpensTheSendUrlDialog() throws Exception {
		answers("NOSUCH", serve("fav", "app@id:3000@param:x"), "fav", 317, 308, "cancel"); // Cancel
	}

	@Test
	void argumentsMatchKeysByPrefixAndLaterEntriesWin() throws Exception {
		String base = serve("one", "app@param:one", "two", "app@param:two");
		// far from the centre, so a click there misses a centred dialog
		Process p = startDialog(tmp, "junk@modal=SENDURL@modal=SENDSESSION@url=" + base + "/one.html@urlX=" + base
				+ "/two.html@xPos=900@yPos=600");
		awaitRequest("/loaded-two");
		xdo("mousemove", 930, 640, "click", 1);
		assertEquals("two", line());
		ends(p);
		assertFalse(seen.contains("/one.html"));
	}

	@Test
	void emptyArgumentOpensNothingAndAnUnparsablePositionFails() throws Exception {
		Process p = start(tmp, "");
		ends(p);
		assertNull(out.poll(1, TimeUnit.SECONDS));

		p = start(tmp, "modal=SENDURL@xPos=left");
		assertTrue(p.waitFor(15, TimeUnit.SECONDS));
		assertNotEquals(0, p.exitValue());
	}

	@Test
	void theModalTypeIsTheNamedOne() {
		new ModalEntry("modal=OPENURLPAGE"); // opens no dialog
		assertEquals(com.Global.MODAL_OPENURL, com.Global.GetInstance().getModalType());
	}

	@Test
	void favoritesPrintPageLinksAndControlPanelItems() throws Exception {
		String base = serve("site", "app@id:3000@title:t@param:C:/site@opt:1", "folder", "app@id:3000@param:x",
				"program", "app@id:3000@param:y");
		// lines are joined; the unknown control-panel name is left out of the list
		write(tmp.resolve("ModalArg.txt"), ("@siteUrl=" + base + "/site.html@folderUrl=" + base
				+ "/folder.html\n@programUrl=" + base + "/program.html@encurid=E1@room_id=R1"
				+ "@cplist=sysdm.cpl&bogus.cpl&ncpa.cpl").getBytes(StandardCharsets.UTF_8));
		Process p = startDialog(tmp, "modal=FAVORITE@xPos=" + X + "@yPos=" + Y);
		awaitRequest("/loaded-site");
		assertTrue(seen.contains("/site.html?encurid=E1&room_id=R1"));
		click(150, 250);
		assertEquals("url=C:/site", line());

		click(150, 451); // the control panel header opens its list
		Thread.sleep(1000);
		xdo("mousemove", X + 1 + 60, Y + 1 + 149, "click", "--repeat", 2, "--delay", 100, 1);
		assertEquals("control=sysdm.cpl", line());
		xdo("key", "Down", "Return");
		assertEquals("control=ncpa.cpl", line());

		click(335, 4); // close
		ends(p);
	}

	@Test
	void systemInfoShowsTheTablesOfTheSelectedNodeAndRefreshes() throws Exception {
		Path arg = tmp.resolve("ModalArg.txt");
		// root "Computer" (key 1) with child "OS" (key 2); one table for each; "&&" tokens are skipped
		write(arg, "@sysinfo=0&-1&1&1&3&Computer&&0&1&2&0&5&OS&1&1&2&Item&Value&2&Name&host1&CPU&x86&1&2&1&Version&1&Linux"
				.getBytes(StandardCharsets.UTF_8));
		Process p = startDialog(tmp, "modal=SYSTEMINFO@xPos=" + X + "@yPos=" + Y);
		awaitRead(arg);
		assertEquals("Name\thost1\r\nCPU\tx86\r\n", copyWithMenu(50, 294, 2));
		assertEquals("Name\thost1", copyWithMenu(50, 294, 1));

		click(70, 59); // the root node, then the child below it
		xdo("key", "Down");
		assertEquals("Linux\r\n", copyWithMenu(50, 294, 2));

		click(304, 466); // Refresh
		assertEquals("sysrefresh", line());
		write(arg, "@sysinfo=0&-1&1&1&3&Computer&1&1&1&Item&1&Disk".getBytes(StandardCharsets.UTF_8));
		awaitRead(arg);
		assertEquals("Disk\r\n", copyWithMenu(50, 294, 2));

		click(335, 4);
		ends(p);
	}

	@Test
	void aTabOpenedDuringTheFirstLoadWaitsForIt() throws Exception {
		Path arg = tmp.resolve("ModalArg.txt");
		Process p = startDialog(tmp, "modal=SYSTEMINFO@xPos=" + X + "@yPos=" + Y);
		xdo("search", "--sync", "--onlyvisible", "--pid", p.pid());
		click(110, 30); // the process tab, while the system page still waits for its file
		assertNull(out.poll(2, TimeUnit.SECONDS));
		write(arg, "@sysinfo=0&-1&1&1&3&Computer&1&1&1&Item&1&Disk".getBytes(StandardCharsets.UTF_8));
		awaitRead(arg);
		assertEquals("prorefresh", line());
		write(arg, "@proinfo=9&x&init".getBytes(StandardCharsets.UTF_8));
		write(tmp.resolve("ModalImage.jdata"), images(1));
		awaitRead(tmp.resolve("ModalImage.jdata"));
		click(65, 30); // back to the system page, filled from its own file
		assertEquals("Disk\r\n", copyWithMenu(50, 294, 2));
		click(335, 4);
		ends(p);
	}

	private static byte[] images(int count) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeInt(count);
		for (int i = 0; i < count; i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
			data.writeInt(i);
			data.writeInt(png.size());
			data.write(png.toByteArray());
		}
		return bytes.toByteArray();
	}

	@Test
	void processInfoListsProcessesAndEndsTheSelectedOne() throws Exception {
		Path arg = tmp.resolve("ModalArg.txt");
		Path img = tmp.resolve("ModalImage.jdata");
		// the first two tokens are not shown; the third row has no image
		write(arg, "@proinfo=9&x&init&bash&java".getBytes(StandardCharsets.UTF_8));
		write(img, images(2));
		Process p = startDialog(tmp, "modal=PROCESSINFO@xPos=" + X + "@yPos=" + Y);
		awaitRead(img);
		assertEquals("init\r\nbash\r\njava\r\n", copyWithMenu(50, 58, 4));

		xdo("key", "Down"); // bash
		click(207, 466); // End Process
		assertEquals("processkill=bash", line());
		assertEquals("prorefresh", line());
		write(arg, "@proinfo=9&x&init&java".getBytes(StandardCharsets.UTF_8));
		write(img, images(1));
		awaitRead(img);
		assertEquals("init\r\njava\r\n", copyWithMenu(50, 58, 4));

		click(304, 466); // Refresh
		assertEquals("prorefresh", line());
		click(335, 4);
		ends(p);
	}
}
