package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The viewer run as its own program ends without asking: the close button, the agent's 'X'. */
class ViewerEndTest {

	static Process viewer(String arg) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "ui.BackgroundImage", arg).inheritIO().start();
	}

	@Test
	void theCloseButtonEndsTheViewerAtOnce() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		Robot robot = new Robot();
		Process viewer = viewer("");
		try {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int x = (screen.width - 800) / 2, y = (screen.height - 600) / 2;
			long end = System.currentTimeMillis() + 15000;
			// the top bar's tile
			while (!robot.getPixelColor(x + 600, y + 3).equals(new Color(40, 44, 52)))
				assertTrue(System.currentTimeMillis() < end, "no viewer window");
			robot.delay(1000);
			robot.mouseMove(x + 780, y + 17);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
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
			Process viewer = viewer("runtype=0@textsize=12@autorecord=false@localserverport=" + agent.getLocalPort());
			try (Socket link = agent.accept()) {
				link.getOutputStream().write('X');
				assertTrue(viewer.waitFor(10, TimeUnit.SECONDS));
				assertEquals(0, viewer.exitValue());
				assertEquals(-1, link.getInputStream().read());
			} finally {
				viewer.destroyForcibly();
			}
		}
	}
}
