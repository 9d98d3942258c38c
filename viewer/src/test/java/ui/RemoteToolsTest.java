/*
 * Exercises the viewer's helper programs and the remote side's tool messages. The test talks to a
 * separately launched Java program through files in the install folder. The viewer starts
 * ModalStandIn from modal.jar; it writes what it reads to seen.txt, which seen waits on, and
 * prints the lines the test puts in say.txt, which the viewer takes as the program's answers.
 * Everything printed to System.out in this process is also kept in out, where the chat and
 * session-share tests look for the viewer's lines. The tests run in order over one session and
 * share seen.txt, out and AppContext.osType.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import org.jdesktop.jdic.browser.WebBrowser;

import app.AppContext;
import ui.widget.BrowserPanel;

import stubs.remote.RemoteSide;

/**
 * The clipboard, chat, favourites / system / process, send-URL, session-share and report-page
 * jobs of a viewer started through its main against the stand-in remote side (in this process),
 * in an install folder (user.dir) that holds a chat.jar with the stubs' chat stand-in and a
 * modal.jar whose program (ModalStandIn) prints what the test tells it and records what it reads.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteToolsTest extends ViewerHarness {
	private static Path dir;
	/**
	 * A StringBuffer, since any thread that prints appends to it.
	 */
	private static final StringBuffer out = new StringBuffer();

	/** The modal program's stand-in: records its argument and the files it reads, prints what say.txt holds. */
	public static class ModalStandIn {
		public static void main(String[] args) throws Exception {
			// Resolves its files against user.dir, which must be the install folder the test
			// watches.
			Path dir = Paths.get(System.getProperty("user.dir"));
			record(dir, "arg " + args[0]);
			// Polls every 50 ms with no end of its own; only an exit line in say.txt stops it.
			for (;; Thread.sleep(50)) {
				Path image = dir.resolve("ModalImage.jdata"), arg = dir.resolve("ModalArg.txt"), say = dir.resolve("say.txt");
				if (Files.exists(image)) {
					// Only the first four bytes are read, as a big-endian int, and the file is
					// then deleted so each new one is recorded once.
					record(dir, "ModalImage.jdata count=" + new DataInputStream(Files.newInputStream(image)).readInt());
					Files.delete(image);
				}
				if (Files.exists(arg)) {
					record(dir, "ModalArg.txt " + Files.readString(arg));
					Files.delete(arg);
				}
				if (Files.exists(say)) {
					java.util.List<String> lines = Files.readAllLines(say);
					// Deleted before its lines are printed, so say can return before the program
					// has acted on them.
					Files.delete(say);
					for (String line : lines) {
						// Lines after exit in the same file are never printed.
						if (line.equals("exit"))
							System.exit(0);
						System.out.println(line);
					}
				}
			}
		}

		static void record(Path dir, String line) throws Exception {
			// Appends, creating the file on first use, so seen.txt grows over the whole run.
			Files.writeString(dir.resolve("seen.txt"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}

	/** A jar of a manifest alone: its main class and a class path entry (a jar or a folder). */
	static void jar(Path file, String main, Class<?> onPath) throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The Class-Path entry is the location of the class's code as a URL string, so the
		// otherwise empty jar runs classes found there.
		m.getMainAttributes().put(Attributes.Name.CLASS_PATH, onPath.getProtectionDomain().getCodeSource().getLocation().toString());
		// chat.jar gets no Main-Class; the viewer's command line names it with -cp, as the chat
		// test checks.
		if (main != null)
			m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, main);
		new JarOutputStream(Files.newOutputStream(file), m).close();
	}

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		dir = Files.createTempDirectory("install");
		// Set before the jars are written and the viewer is started, so both see the temporary
		// folder as the install folder.
		System.setProperty("user.dir", dir.toString());
		jar(dir.resolve("modal.jar"), ModalStandIn.class.getName(), ModalStandIn.class);
		jar(dir.resolve("chat.jar"), null, RemoteSide.class);
		PrintStream console = System.out;
		// Copies each byte to the console and to out. Each byte becomes one char, so only ASCII
		// text is searched in out.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				out.append((char) b);
			}
		}, true));
		// the JDK's X clipboard classes set up here: a first use from two threads at once can deadlock
		clipboard(DataFlavor.stringFlavor);
		side = new RemoteSide(0, picture(640, 480, Color.ORANGE, 40, 40, 200, 100));
		// Page URLs carried by the viewerinit reply, which then show up in the favourites
		// arguments.
		side.set("viewerinit.url_send_view=http://127.0.0.1/send viewerinit.url_favorite_view=http://127.0.0.1/fav"
				+ " viewerinit.url_forder_view=http://127.0.0.1/folder viewerinit.url_program_view=http://127.0.0.1/program");
		startViewer("@url_support_roundshare=http://127.0.0.1/share@url_report=http://127.0.0.1/report");
		await(() -> frame.getBodyPanel().getScreenViewer().isConnected());
	}

	protected static String log(String text, int from) throws InterruptedException {
		return log(text, from, 15000);
	}

	/** Runs a menu command of the upper panel as a click does. */
	static void menu(java.util.function.Consumer<UpperPanel> command) throws Exception {
		SwingUtilities.invokeAndWait(() -> command.accept(frame.getBodyPanel().getUpperPanel()));
	}

	static String text(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			// A missing file reads as empty, so waits can start before the program has written
			// anything.
			return "";
		}
	}

	/** Waits until the modal stand-in has recorded text. */
	static void seen(String text) throws InterruptedException {
		await(() -> text(dir.resolve("seen.txt")).contains(text));
	}

	/** Lines for the modal stand-in to print (written whole, as the viewer writes its files). */
	static void say(String... lines) throws Exception {
		// Waits for the previous say.txt to be taken, so no unread lines are overwritten.
		await(() -> !Files.exists(dir.resolve("say.txt")));
		Path part = dir.resolve("say.part");
		Files.write(part, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		// Written to say.part first and moved in one step, so the 50 ms poll never reads half a
		// file.
		Files.move(part, dir.resolve("say.txt"), StandardCopyOption.ATOMIC_MOVE);
		// Returns once the program has deleted the file, which it does before printing.
		await(() -> !Files.exists(dir.resolve("say.txt")));
	}

	static Object clipboard(DataFlavor flavor) {
		try {
			return Toolkit.getDefaultToolkit().getSystemClipboard().getData(flavor);
		} catch (Exception e) {
			// Any failure, including no data in this flavour, gives null, so await simply polls
			// again.
			return null;
		}
	}

	@Test
	@Order(1)
	void clipboardTextAndImageOfTheRemoteSideArePlacedHere() throws Exception {
		side.command("clipboard text Grüße vom Rechner");
		menu(UpperPanel::cmdOpenClipboardDlg);
		await(() -> "Grüße vom Rechner".equals(clipboard(DataFlavor.stringFlavor)));
		// an image of more than one data part
		BufferedImage noise = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		// Seed 1 makes the pixels the same on every run.
		Random random = new Random(1);
		for (int y = 0; y < 90; y++)
			for (int x = 0; x < 120; x++)
				noise.setRGB(x, y, random.nextInt());
		Path file = dir.resolve("noise.png");
		ImageIO.write(noise, "png", file.toFile());
		side.command("clipboard image " + file);
		int mark = side.mark();
		menu(UpperPanel::cmdOpenClipboardDlg);
		log("215/4 clipboard end", mark);
		// While the earlier text is still on the clipboard this gives null, so the wait ends only
		// once the image has replaced it.
		await(() -> clipboard(DataFlavor.imageFlavor) instanceof BufferedImage);
		BufferedImage got = (BufferedImage) clipboard(DataFlavor.imageFlavor);
		assertEquals(120, got.getWidth());
		// The last pixel shows that the whole image arrived, not only its first part.
		assertEquals(noise.getRGB(119, 89), got.getRGB(119, 89));
	}

	@Test
	@Order(2)
	void chatOpensFromTheMenuAndFromTheRemoteSideWithTheSessionKeys() throws Exception {
		side.command("chat");
		// the keys come one a line, textsize after room_guid and encurid
		await(() -> out.indexOf("chat: textsize=12") >= 0);
		assertTrue(out.indexOf("chat: room_guid=G1001") >= 0);
		assertTrue(out.indexOf("-XstartOnFirstThread -Xdock:icon=chat.icns -Djava.library.path=/examplevendor/lib -cp "
				+ dir.resolve("chat.jar") + ":") >= 0);
		assertTrue(out.indexOf("chat: encurid=E1") >= 0);
		menu(UpperPanel::cmdOpenChattingFrame);
		// Searching from just after the first match finds a second chat start, the one from the
		// menu.
		await(() -> out.indexOf("chat stand-in", out.indexOf("chat stand-in") + 1) >= 0);
		// a Java whose version is its number alone ("17")
		String version = System.getProperty("java.version");
		System.setProperty("java.version", "17");
		try {
			menu(UpperPanel::cmdOpenChattingFrame);
		} finally {
			System.setProperty("java.version", version);
		}
		// Three starts in all: splitting text that has three matches gives four parts, and -1
		// keeps an empty last part.
		await(() -> out.toString().split("chat stand-in", -1).length == 4);
	}

	@Test
	@Order(3)
	void favouriteSystemAndProcessListsGoToTheDialogAndItsLinesToTheRemoteSide() throws Exception {
		int mark = side.mark();
		menu(UpperPanel::cmdFavorite);
		log("206/100 favorite list request", mark);
		seen("ModalArg.txt @siteUrl=http://127.0.0.1/fav@folderUrl=http://127.0.0.1/folder@programUrl=http://127.0.0.1/program"
				+ "@encurid=E1@room_id=R1001@cplist=sysdm.cpl&ncpa.cpl&appwiz.cpl&timedate.cpl");
		menu(UpperPanel::cmdSystemInfo); // the dialog is open: nothing more opens
		say("sysrefresh");
		seen("ModalArg.txt @sysinfo=0&-1&1&1&3&Computer&0&1&2&1&19&Network&1&1&2&Item&Value&2&Name&remote-pc&OS&Windows 10 Pro"
				+ "&1&2&2&Item&Value&1&Address&127.0.0.1");
		say("prorefresh");
		// A process refresh sends an image file with count 4 as well as the process list.
		seen("ModalImage.jdata count=4");
		seen("ModalArg.txt @proinfo=4&0&explorer.exe&notepad.exe&calc.exe&remote-agent.exe");
		mark = side.mark();
		// Six lines in one file: the kill and the refresh change the list, and each of the rest
		// makes the remote PC run something.
		say("processkill=calc.exe", "prorefresh", "url=http://127.0.0.1/site", "folder=C:/Users", "program=C:/app.exe",
				"control=ncpa.cpl");
		log("remote PC ended process calc.exe", mark);
		seen("ModalArg.txt @proinfo=3&0&explorer.exe&notepad.exe&remote-agent.exe");
		for (String command : new String[] { "url=http://127.0.0.1/site", "folder=C:/Users", "program=C:/app.exe",
				"control=ncpa.cpl" })
			log("remote PC runs " + command, mark);
		say("exit");
		// Exactly one modal start since seen.txt began, so the system info item opened nothing
		// new.
		assertEquals(1, text(dir.resolve("seen.txt")).split("arg modal=").length - 1);
	}

	@Test
	@Order(4)
	void sendUrlSendsTheUrlChosenAndCancelNothing() throws Exception {
		int mark = side.mark();
		menu(UpperPanel::cmdSendURL);
		seen("arg modal=SENDURL@url=http://127.0.0.1/send?encurid=E1&room_id=R1001@xPos=");
		// The line printed is taken as the URL to send.
		say("http://127.0.0.1/page", "exit");
		assertTrue(log("206/102", mark).endsWith("url=http://127.0.0.1/page"));
		mark = side.mark();
		menu(UpperPanel::cmdSendURL);
		// Cancel and then an empty line must send no 206/102; the nop round trip gives the viewer
		// time to act before the 500 ms check.
		say("cancel", "", "exit");
		side.command("send 201 0");
		log("201/1 nop reply", mark);
		assertNull(side.awaitLog("206/102", mark, 500));
	}

	/** Opens Send URL from the menu (on Windows, the viewer's own modal screen) and types the URL there. */
	static BrowserPanel browserScreen(String url) throws Exception {
		// invokeLater because the dialog is modal, and the call would not return until it closes.
		SwingUtilities.invokeLater(() -> frame.getBodyPanel().getUpperPanel().cmdSendURL());
		BrowserPanel[] shown = new BrowserPanel[1];
		await(() -> {
			for (Window w : frame.getOwnedWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane() instanceof BrowserPanel)
					shown[0] = (BrowserPanel) ((JDialog) w).getContentPane();
			// Ready only once the dialog's browser component shows, not just the dialog itself.
			return shown[0] != null && all(shown[0], WebBrowser.class).get(0).isShowing();
		});
		SwingUtilities.invokeAndWait(() -> all(shown[0], JTextField.class).get(0).setText(url));
		return shown[0];
	}

	@Test
	@Order(5)
	void sendUrlOnWindowsSendsTheUrlTypedInTheBrowserScreenAndCancelNothing() throws Exception {
		// Stays set for the rest of the run, and the later tests keep it.
		AppContext.osType = 0;
		int mark = side.mark();
		press(browserScreen("http://127.0.0.1/typed"), "send");
		assertTrue(log("206/102", mark).endsWith("url=http://127.0.0.1/typed"));
		mark = side.mark();
		press(browserScreen("http://127.0.0.1/other"), "cancel");
		side.command("send 201 0");
		log("201/1 nop reply", mark);
		assertNull(side.awaitLog("206/102", mark, 500));
	}

	@Test
	@Order(6)
	void sessionShareIsRefusedOrOpensTheSharePage() throws Exception {
		int mark = side.mark();
		menu(UpperPanel::cmdOpenSessionShare);
		log("213/0 session share request", mark);
		side.command("share reject");
		// The message box stays open while the next lines run.
		JOptionPane pane = messageBox("");
		assertEquals("The session share was refused.", pane.getMessage());
		// the data channel reads on while the message is shown
		side.command("send 201 0");
		log("201/1 nop reply", mark);
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		menu(UpperPanel::cmdOpenSessionShare);
		side.command("share accept");
		// An accepted share starts the modal program with the share URL.
		seen("arg modal=SENDSESSION@url=http://127.0.0.1/share?encurid=E1&room_id=R1001@xPos=");
		say("helper-2", "exit");
		// The line printed comes back as the helper the viewer reports.
		await(() -> out.indexOf("sessionshare : helper-2") >= 0);
	}

	@Test
	@Order(7)
	void reportPageOpensFromTheMenuAndOnCloseWhenTheOptionsAskForIt() throws Exception {
		// OPEN_LOG must be set in the environment; the file it names gets one line for each page
		// opened.
		Path opened = Paths.get(System.getenv("OPEN_LOG"));
		Files.deleteIfExists(opened);
		menu(UpperPanel::cmdReportpage);
		String line = "-a Safari http://127.0.0.1/report?encurid=E1&room_guid=G1001\n";
		await(() -> text(opened).equals(line));
		AppContext.getInstance().getSessionInfo().configOption = "3";
		frame.openReportPage(false);
		AppContext.getInstance().getSessionInfo().configOption = "4";
		frame.openReportPage(false);
		// Waits for a second line. The equality below then shows that only one of the two calls,
		// with options 3 and 4, opened the page.
		await(() -> text(opened).length() > line.length());
		assertEquals(line + line, text(opened));
	}

	@Test
	@Order(8)
	void dataChannelReadsEveryBodyAndTakesMessagesWithoutData() throws Exception {
		side.command("send 200 0");
		side.command("send 202 1");
		side.command("raw db 03 00 00 00 aa bb cc"); // 219 with a body
		side.command("raw e2 02 00 00 00 01 02"); // 226
		side.command("raw f0 04 00 00 00 c8 01 00 00"); // an unknown index, its body like a header
		// Sent last: once the state reads 5, every earlier frame has been read past with the
		// channel still connected.
		side.command("send 202 1 05");
		await(() -> frame.getBodyPanel().getSendAction().m_nKeyMouseControlState == 5);
		assertTrue(frame.getBodyPanel().getScreenViewer().isConnected());
	}
}
