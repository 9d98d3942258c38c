package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.remote.RemoteSide;

/**
 * The viewer run as its own program on a session with the stand-in remote side: Close from the
 * device menu, confirmed, ends the session and the viewer.
 */
class SessionCloseTest extends ViewerHarness {
	/** Starts the viewer on the session, closes it from the menu; returns what the agent link got. */
	String closeFromTheMenu(String keys, ServerSocket agent) throws Exception {
		int mark = side.mark();
		Process viewer = runViewer(launchArg(keys));
		try {
			Socket link = (agent != null) ? agent.accept() : null;
			assertNotNull(side.awaitLog("202/1 control state", mark, 15000));
			// the top bar's tile; the remote screen is black, the confirmation's OK button is not
			Point at = windowCorner(15000);
			int x = at.x, y = at.y;
			robot.delay(1000);
			click(x + 26, y + 20, 1);
			click(x + 41, y + 35 + 416, 1);
			await(15000, () -> !robot.getPixelColor(x + 345, y + 344).equals(Color.BLACK));
			click(x + 345, y + 344, 1);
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
		side = new RemoteSide(0, new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
		side.start();
		try (ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			agent.setSoTimeout(15000);
			assertNull(closeFromTheMenu("", null));
			// the session info the viewer tells the agent first ('I'), then 'A' and 'V' on close
			String told = closeFromTheMenu("@localserverport=" + agent.getLocalPort(), agent);
			assertTrue(told.startsWith("I") && told.endsWith("AV"), told);
		} finally {
			side.stop();
		}
	}
}
