/*
 * Drives the updater end to end. Each test writes info.conf, an optional versioninfo.txt and old
 * files into a temporary install folder and fills served with bodies. It then starts RemoteCall in
 * a child JVM on the test classpath, with output to run.log, and checks the agent.log lines, the
 * request URIs the loopback HttpServer recorded and the resulting files. The same server also
 * answers requests sent to it as an HTTP proxy. Tests that open dialogs are skipped without
 * DISPLAY, and the proxy-dialog tests find and click the dialog with a Robot.
 */
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the updater as its users do (class RemoteCall in the install folder that holds info.conf)
 * against a static update server on 127.0.0.1; the agent stand-in records its parameter string in
 * agent.log.
 */
public class RemoteCallTest {
	@TempDir
	Path install;

	private HttpServer server;
	// file bodies, one char a byte
	private final Map<String, String> served = new HashMap<>();
	/**
	 * Synchronized because the server's handler adds entries on its own thread while the test
	 * thread clears and reads the list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Every child started here, so stopServer can kill the ones still running, such as a process
	 * left waiting at a dialog.
	 */
	private final List<Process> started = new ArrayList<>();

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which port() reads back. Backlog 0 asks for the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers GET /rs/java/<name>; a proxied request arrives with the whole URL
		server.createContext("/rs/java/", ex -> {
			// A direct request records only its path, such as /rs/java/a.txt. A proxied one
			// records the absolute URL, which the dialog test compares against.
			requests.add(ex.getRequestURI().toString());
			// getPath drops scheme and host, so both request forms map to the same key:
			// "/rs/java/a.txt" becomes "a.txt".
			String body = served.get(ex.getRequestURI().getPath().substring("/rs/java/".length()));
			// ISO-8859-1 turns each char into exactly one byte, so zip bodies stored as strings go
			// out byte for byte.
			byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.ISO_8859_1);
			// An unknown name gets 404 with length -1, meaning no body. A known one gets 200 with
			// its exact length.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		Files.createSymbolicLink(install.resolve("RemoteCallAgent.app"),
				Paths.get(System.getProperty("stubs.dir"), "launchers/RemoteCallAgent.app"));
	}

	@AfterEach
	void stopServer() {
		// Children are killed before the server stops, so none of them keeps retrying against a
		// closed port.
		started.forEach(Process::destroyForcibly);
		server.stop(0);
	}

	private int port() {
		return server.getAddress().getPort();
	}

	private static int closedPort() throws Exception {
		// The socket is closed on return, so nothing listens on the returned port and connections
		// to it are refused unless another process takes it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private void setUp(int port, String localVersions, String... files) throws Exception {
		// The updater appends /java to updatedir, so updatedir=/rs here appears as
		// updatedir=/rs/java in the agent's parameters.
		Files.writeString(install.resolve("info.conf"), "updateaddr=127.0.0.1\nupdateport=" + port + "\nupdatedir=/rs\n");
		// null writes no versioninfo.txt, as on a fresh install.
		if (localVersions != null) {
			Files.writeString(install.resolve("versioninfo.txt"), localVersions);
		}
		for (String f : files) {
			// The marker content "old <name>" lets a test tell whether the updater replaced the
			// file.
			Files.writeString(install.resolve(f), "old " + f);
		}
	}

	/** A zip archive of one entry, as a served body. */
	private static String zip(String entry, byte[] content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content);
		}
		// ISO-8859-1 keeps each byte as one char, which the handler turns back into the same
		// bytes.
		return out.toString(StandardCharsets.ISO_8859_1);
	}

	private static void needDisplay() {
		// An assumption marks the test as skipped, not failed, on a machine without a display.
		assumeTrue(System.getenv("DISPLAY") != null, "the progress and proxy dialogs need a display");
	}

	private Process start(String... args) throws Exception {
		// The child reuses this JVM and its classpath, so the updater classes resolve. args holds
		// JVM options followed by the main class and its arguments.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		Collections.addAll(cmd, args);
		// stdout and stderr both go to run.log in the install folder. The version test reads it
		// and the no-info.conf test scans it for exceptions.
		Process p = new ProcessBuilder(cmd).directory(install.toFile()).redirectErrorStream(true)
				.redirectOutput(install.resolve("run.log").toFile()).start();
		started.add(p);
		return p;
	}

	/** Runs the updater to its end and returns the parameter lines the agent stand-in received. */
	private List<String> run(String... args) throws Exception {
		Process p = start(args);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "updater did not end");
		return agentLog(1);
	}

	private List<String> agentLog(int lines) throws Exception {
		Path log = install.resolve("agent.log");
		// Polls up to 100 times at 100 ms, about 10 s, because the agent can still be writing
		// after the updater has exited.
		for (int i = 0; i < 100 && (!Files.exists(log) || Files.readAllLines(log).size() < lines); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.exists(log), "agent not launched");
		return Files.readAllLines(log);
	}

	private String param(int port, String remotecall, String proxyPort) {
		return "updateaddr=127.0.0.1@updateport=" + port + "@updatedir=/rs/java@remotecall=" + remotecall
				+ "@proxyip=" + (proxyPort.isEmpty() ? "" : "127.0.0.1") + "@proxyport=" + proxyPort
				+ "@proxyusername=@proxypasswd=";
	}

	@Test
	void versionPrintsTheVersionLine() throws Exception {
		Process p = start("RemoteCall", "-version");
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals("Sample RemoteCall StartUp Version is 1.0.2.3", Files.readString(install.resolve("run.log")).trim());
	}

	@Test
	void updateFetchesMissingAndChangedFilesThenNothing() throws Exception {
		needDisplay();
		String versions = "startup.jar=1.0.2.3\na.txt=1.0.0.2\nb.txt=1.0.1\nc.txt=1.0.0.1\nd.txt=2.0.0.0\n";
		served.putAll(Map.of("versioninfo.txt", versions, "a.txt", "new a", "c.txt", "new c", "d.txt", "new d"));
		// a changed, b unchanged, c unchanged but missing, d not listed locally
		setUp(port(), "startup.jar=1.0.2.3\na.txt=1.0.0.1\nb.txt=1.0.1\nc.txt=1.0.0.1\n", "b.txt", "startup.jar");

		assertEquals(List.of(param(port(), "", "")), run("RemoteCall"));
		// The list is sorted so download order is not asserted. Unchanged and present b.txt and
		// startup.jar are never requested, and versioninfo.txt is requested twice in one run.
		assertEquals(List.of("/rs/java/a.txt", "/rs/java/c.txt", "/rs/java/d.txt", "/rs/java/versioninfo.txt",
				"/rs/java/versioninfo.txt"), requests.stream().sorted().toList());
		for (String f : new String[] { "a.txt", "c.txt", "d.txt", "versioninfo.txt" }) {
			assertEquals(served.get(f), Files.readString(install.resolve(f)), f);
			// no other local user may replace what the agent runs
			assertFalse(Files.getPosixFilePermissions(install.resolve(f)).contains(PosixFilePermission.OTHERS_WRITE), f);
		}
		// b.txt has the same version and is present, so it keeps its old content.
		assertEquals("old b.txt", Files.readString(install.resolve("b.txt")));

		requests.clear();
		// On the second run local and remote versions match. agentLog(2) waits for the second
		// appended line, and versioninfo.txt is now asked for only once.
		start("RemoteCall").waitFor(60, TimeUnit.SECONDS);
		assertEquals(2, agentLog(2).size());
		assertEquals(List.of("/rs/java/versioninfo.txt"), requests);
	}

	@Test
	void changedStartupJarIsHandedToTheAgentNotFetched() throws Exception {
		needDisplay();
		served.put("versioninfo.txt", "startup.jar=1.0.2.4\n");
		setUp(port(), "startup.jar=1.0.2.3\n");

		// A newer startup.jar shows up as remotecall=true, and only versioninfo.txt is requested,
		// never the jar.
		assertEquals(List.of(param(port(), "true", "")), run("RemoteCall"));
		assertEquals(List.of("/rs/java/versioninfo.txt", "/rs/java/versioninfo.txt"), requests);
	}

	@Test
	void failedDownloadKeepsTheInstalledFileAndItsVersion() throws Exception {
		needDisplay();
		// a newer a.txt is listed, but the server (here also the proxy) has none
		served.put("versioninfo.txt", "a.txt=1.0.0.2\n");
		setUp(port(), "a.txt=1.0.0.1\n", "a.txt");

		assertEquals(List.of(param(port(), "", String.valueOf(port()))),
				run("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port(), "RemoteCall"));
		assertEquals("old a.txt", Files.readString(install.resolve("a.txt")));
		// still the old version, so the next run fetches a.txt again
		assertEquals("a.txt=1.0.0.1\n", Files.readString(install.resolve("versioninfo.txt")));
	}

	@Test
	void packageModuleIsUnpackedInAFolderWithSpaces() throws Exception {
		needDisplay();
		// install now points at a subfolder with a space in its name. The agent link made in
		// startServer is in the parent, so a new link is made here.
		install = Files.createDirectory(install.resolve("Remote Call"));
		Files.createSymbolicLink(install.resolve("RemoteCallAgent.app"),
				Paths.get(System.getProperty("stubs.dir"), "launchers/RemoteCallAgent.app"));
		served.putAll(Map.of("versioninfo.txt", "DockAdder.zip=1.0.0.1\n", "DockAdder.zip",
				zip("DockAdder.app/Contents/Resources/dockadd.sh", "#!/bin/sh\n".getBytes())));
		setUp(port(), null);

		assertEquals(List.of(param(port(), "", "")), run("RemoteCall"));
		// The unpacked script must end up executable in the nested folder under the spaced path.
		assertTrue(Files.isExecutable(install.resolve("DockAdder.app/Contents/Resources/dockadd.sh")));
	}

	@Test
	void jniLibsAreMovedOnceUnpackedBeforeTheAgentStarts() throws Exception {
		needDisplay();
		// 20 << 20 is 20971520 zero bytes. A move started before unpacking ended would count fewer
		// bytes than this.
		byte[] lib = new byte[20 << 20];
		served.putAll(Map.of("versioninfo.txt", "lib.zip=1.0.0.1\n", "lib.zip", zip("lib.bin", lib)));
		setUp(port(), null);
		// the move script (not held here) records the size of the library it finds
		Path move = Files.writeString(install.resolve("movejni.sh"), "#!/bin/sh\nwc -c < lib.bin > moved.log\n");
		move.toFile().setExecutable(true);

		assertEquals(List.of(param(port(), "", "")), run("RemoteCall"));
		// A matching size shows the script ran, and found lib.bin fully written.
		assertEquals(String.valueOf(lib.length), Files.readString(install.resolve("moved.log")).trim());
	}

	@Test
	void refusedServerStillLaunchesTheAgent() throws Exception {
		int closed = closedPort();
		setUp(closed, null);

		// Even with every connection refused, the agent is launched with the info.conf values.
		assertEquals(List.of(param(closed, "", "")), run("RemoteCall"));
	}

	@Test
	void nothanksMarkerSkipsTheUpdate() throws Exception {
		served.put("versioninfo.txt", "a.txt=1.0.0.1\n");
		setUp(port(), null);
		Files.writeString(install.resolve("nothanksautoup.psy"), "");

		// With the marker, the parameters carry no address or port, only updatedir=/java, and the
		// server gets no request at all.
		assertEquals(List.of("updateaddr=@updateport=@updatedir=/java@remotecall=@proxyip=@proxyport=@proxyusername=@proxypasswd="),
				run("RemoteCall"));
		assertEquals(List.of(), requests);
	}

	@Test
	void nothanksMarkerHandsTheProxyToTheAgent() throws Exception {
		setUp(port(), null);
		Files.writeString(install.resolve("nothanksautoup.psy"), "");

		// The proxy from the JVM properties still reaches the agent while the update is skipped.
		assertEquals(List.of("updateaddr=@updateport=@updatedir=/java@remotecall=@proxyip=127.0.0.1@proxyport=3128@proxyusername=@proxypasswd="),
				run("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=3128", "RemoteCall"));
	}

	@Test
	void withoutInfoConfTheHttpsProxyGoesToTheAgent() throws Exception {
		// Without info.conf, remotecall is true and the https proxy properties fill proxyip and
		// proxyport.
		assertEquals(List.of("updateaddr=@updateport=@updatedir=/java@remotecall=true@proxyip=127.0.0.1@proxyport=3128@proxyusername=@proxypasswd="),
				run("-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=3128", "RemoteCall"));
		assertFalse(Files.readString(install.resolve("run.log")).contains("Exception"));
	}

	@Test
	void agentModeTellsTheAgentItWasNotARemoteCall() throws Exception {
		served.put("versioninfo.txt", "a.txt=1.0.0.1\n");
		setUp(port(), "a.txt=1.0.0.1\n", "a.txt");

		long t = System.nanoTime();
		assertEquals(List.of(param(port(), "false", "")), run("RemoteCall", "agent"));
		// 2_000_000_000 ns is 2 s. The "agent" argument must not let the run finish faster than
		// that, and it yields remotecall=false.
		assertTrue(System.nanoTime() - t >= 2_000_000_000L);
		assertEquals(List.of("/rs/java/versioninfo.txt"), requests);
	}

	/**
	 * Starts the update through a proxy that refuses, waits for the proxy dialog (270x250, centred
	 * horizontally, its top a dialog height above the middle) and returns its top-left corner.
	 */
	private int[] proxyDialog(int refusingProxy, Robot robot, String... credentials) throws Exception {
		served.putAll(Map.of("versioninfo.txt", "a.txt=1.0.0.1\n", "a.txt", "new a"));
		setUp(port(), null);
		List<String> args = new ArrayList<>(List.of(credentials));
		Collections.addAll(args, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + refusingProxy, "RemoteCall");
		start(args.toArray(new String[0]));
		java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// 135 is half the dialog's 270-pixel width, so x is the left edge of a horizontally
		// centred dialog.
		int x = screen.width / 2 - 135;
		int y = screen.height / 2 - 250;
		// Polls up to 300 times at 100 ms, about 30 s, until the pixel 10 px inside the expected
		// corner has the dialog's colour.
		for (int i = 0; i < 300 && !robot.getPixelColor(x + 10, y + 10).equals(new Color(15, 122, 161)); i++) {
			Thread.sleep(100);
		}
		assertEquals(new Color(15, 122, 161), robot.getPixelColor(x + 10, y + 10), "proxy dialog not shown");
		Thread.sleep(500);
		return new int[] { x, y };
	}

	private static void click(Robot robot, int x, int y) {
		// Moves, then presses and releases the left button. The 300 ms delay lets the click be
		// handled before the next input.
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(300);
	}

	@Test
	void proxyDialogOkRetriesWithTheTypedProxy() throws Exception {
		needDisplay();
		Robot robot = new Robot();
		// A closed port as the proxy makes the first attempt fail, which opens the dialog.
		int[] at = proxyDialog(closedPort(), robot);
		// the update server itself answers proxied GETs: type its port into the port field
		click(robot, at[0] + 190, at[1] + 109);
		// Ctrl+A selects the field's current text, so the typed digits replace it.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		for (char c : String.valueOf(port()).toCharArray()) {
			// VK_0 to VK_9 are consecutive codes in digit order, so '7' maps to VK_0 + 7, which is
			// VK_7.
			robot.keyPress(KeyEvent.VK_0 + c - '0');
			robot.keyRelease(KeyEvent.VK_0 + c - '0');
		}
		// The click at 112, 201 from the corner is the OK button.
		click(robot, at[0] + 112, at[1] + 201);

		assertEquals(List.of(param(port(), "", String.valueOf(port()))), agentLog(1));
		String base = "http://127.0.0.1:" + port() + "/rs/java/";
		// After the retry through the typed proxy, the three requests arrive as absolute URLs in
		// this order.
		assertEquals(List.of(base + "versioninfo.txt", base + "a.txt", base + "versioninfo.txt"), requests);
		assertEquals("new a", Files.readString(install.resolve("a.txt")));
	}

	@Test
	void proxyDialogCancelLaunchesTheAgent() throws Exception {
		needDisplay();
		Robot robot = new Robot();
		int refusing = closedPort();
		int[] at = proxyDialog(refusing, robot);
		// The click at 209, 201 is Cancel. The agent still starts, with the refusing port as
		// proxyport.
		click(robot, at[0] + 209, at[1] + 201);

		assertEquals(List.of(param(port(), "", String.valueOf(refusing))), agentLog(1));
		// No request ever reached the update server.
		assertEquals(List.of(), requests);
	}

	@Test
	void proxyDialogAlsoOpensWhenTheKnownCredentialsFail() throws Exception {
		needDisplay();
		Robot robot = new Robot();
		int refusing = closedPort();
		// The credential properties are passed first, ahead of the proxy properties and the main
		// class.
		int[] at = proxyDialog(refusing, robot, "-Dhttp.proxyUser=user", "-Dhttp.proxyPassword=secret");
		click(robot, at[0] + 209, at[1] + 201);

		// The expected line is param's with the user and password filled in from the JVM
		// properties.
		assertEquals(List.of(param(port(), "", String.valueOf(refusing)).replace("@proxyusername=@proxypasswd=",
				"@proxyusername=user@proxypasswd=secret")), agentLog(1));
	}
}
