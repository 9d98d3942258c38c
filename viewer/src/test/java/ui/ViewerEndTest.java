/*
 * Runs the viewer as its own process and checks two ways it exits with status 0 without a
 * confirmation: a robot click on the top bar's close button, and an 'X' byte on a local socket
 * that the viewer connects to.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Point;
import java.awt.Robot;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The viewer run as its own program ends without asking: the close button, the agent's 'X'. */
class ViewerEndTest extends ViewerHarness {

	@Test
	void theCloseButtonEndsTheViewerAtOnce() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		robot = new Robot();
		Process viewer = runViewer("");
		try {
			// the top bar's tile
			Point at = windowCorner(15000);
			robot.delay(1000);
			// 780 px in from the left of the 800-wide window, near its right end.
			click(at.x + 780, at.y + 17, 1);
			assertTrue(viewer.waitFor(10, TimeUnit.SECONDS));
			assertEquals(0, viewer.exitValue());
		} finally {
			viewer.destroyForcibly();
		}
	}

	@Test
	void theAgentsCloseAllEndsTheViewerWithoutAsking() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		try (ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			agent.setSoTimeout(15000);
			// localserverport makes the viewer connect to this socket; accept waits at most 15 s.
			Process viewer = runViewer("runtype=0@textsize=12@autorecord=false@localserverport=" + agent.getLocalPort());
			try (Socket link = agent.accept()) {
				link.getOutputStream().write('X');
				assertTrue(viewer.waitFor(10, TimeUnit.SECONDS));
				assertEquals(0, viewer.exitValue());
				// Once the process has exited its end of the link is closed, so the read sees end
				// of stream.
				assertEquals(-1, link.getInputStream().read());
			} finally {
				viewer.destroyForcibly();
			}
		}
	}
}
