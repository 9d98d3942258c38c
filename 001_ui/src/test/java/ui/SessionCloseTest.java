package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import stubs.remote.RemoteSide;

/**
 * The viewer run as its own program on a session with the stand-in remote side: Close from the
 * device menu, confirmed, ends the session and the viewer.
 */
class SessionCloseTest {
	private Robot robot;

	void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	void click(int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(400);
	}

	/** Starts the viewer on the session, closes it from the menu; returns what the agent link got. */
	String closeFromTheMenu(RemoteSide side, String keys, ServerSocket agent) throws Exception {
		String url = "http://127.0.0.1:" + side.port() + "/";
		int mark = side.mark();
		Process viewer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "ui.BackgroundImage",
				"runtype=0@textsize=12@autorecord=false@encurid=E1@room_id=R1@url_userwait=" + url
						+ "userwait@url_viewerinit=" + url + "viewerinit" + keys).inheritIO().start();
		try {
			Socket link = (agent != null) ? agent.accept() : null;
			assertNotNull(side.awaitLog("202/1 control state", mark, 15000));
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int x = (screen.width - 800) / 2, y = (screen.height - 600) / 2;
			// the top bar's tile; the remote screen is black, the confirmation's OK button is not
			await(() -> robot.getPixelColor(x + 600, y + 3).equals(new Color(40, 44, 52)));
			robot.delay(1000);
			click(x + 26, y + 20);
			click(x + 41, y + 35 + 416);
			await(() -> !robot.getPixelColor(x + 345, y + 344).equals(Color.BLACK));
			click(x + 345, y + 344);
			assertTrue(viewer.waitFor(15, TimeUnit.SECONDS));
			assertEquals(0, viewer.exitValue());
			assertNotNull(side.awaitLog("closed data", mark, 5000));
			assertTrue(side.awaitLog("http closesession", mark, 5000).contains("guid="));
			if (link == null)
				return null;
			try (InputStream in = link.getInputStream()) {
				return new String(in.readAllBytes());
			}
		} finally {
			viewer.destroyForcibly();
		}
	}

	@Test
	void closeTellsTheWebApiDisconnectsAndEndsAndFirstTellsTheAgent() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		robot = new Robot();
		RemoteSide side = new RemoteSide(0, new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
		side.start();
		try (ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			agent.setSoTimeout(15000);
			assertNull(closeFromTheMenu(side, "", null));
			// the session info the viewer tells the agent first ('I'), then 'A' and 'V' on close
			String told = closeFromTheMenu(side, "@localserverport=" + agent.getLocalPort(), agent);
			assertTrue(told.startsWith("I") && told.endsWith("AV"), told);
		} finally {
			side.stop();
		}
	}
}
