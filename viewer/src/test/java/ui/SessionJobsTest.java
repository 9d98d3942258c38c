/*
 * Runs one viewer in this JVM through a series of sessions against a RemoteSide, checking the web
 * calls and channels it opens, the status labels and which popup items are enabled. The ordered
 * tests depend on each other: test 1 records when the data channel opened for test 2's timing,
 * tests 4 and 5 end sessions, and tests 5 and 6 start new ones through restart after changing the
 * RemoteSide's settings. Progress is read from the RemoteSide's log, searched from a mark so only
 * later lines count.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.AppContext;

import stubs.remote.RemoteSide;

/**
 * The viewer started through its main with launch keys that point at the stand-in remote side
 * (in this process), on the X display from the environment: one session after the other.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionJobsTest extends ViewerHarness {
	/**
	 * Launch argument kept for restart, which starts new sessions with the same keys.
	 */
	private static String arg;
	/**
	 * When the data channel's open was seen, the base for test 2's wait.
	 */
	private static long openedAt;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		side = new RemoteSide(0, picture(640, 480, Color.ORANGE, 40, 40, 200, 100));
		startViewer("");
		arg = launchArg("");
	}

	/**
	 * Looks only at direct children of c, not deeper.
	 */
	static boolean hasLabel(Container c, String text) {
		for (Component child : c.getComponents())
			if (child instanceof JLabel && text.equals(((JLabel) child).getText()))
				return true;
		return false;
	}

	static boolean status(String text) {
		return hasLabel(frame.getBodyPanel().getStatusPanel(), text);
	}

	static void restart() {
		AppContext.getInstance().sessionParams = arg;
		// sessionParams is set first because startRt begins the session from it.
		frame.getBodyPanel().startRt(frame);
	}

	@Test
	@Order(1)
	void connectShowsTheSessionAndEnablesTheItemsOfItsFeatures() throws Exception {
		// Each log call here searches from the start of the log, so these lines check that each
		// step happened, not their order.
		log("http userwait", 0);
		assertTrue(log("http viewerinit", 0).contains("encurid=E1"));
		log("open data", 0);
		openedAt = System.currentTimeMillis();
		log("open screen", 0);
		log("http connectok", 0);
		await(() -> viewer.isConnected());
		await(() -> status("Control") && status("640 x 480") && status("True Color"));
		await(() -> status("00:00:01"));
		await(() -> hasLabel(frame.getBodyPanel().getUpperPanel(), "remote-pc, Windows 10 Pro - 127.0.0.1"));
		await(() -> items().get("Chat"));
		Map<String, Boolean> items = items();
		for (String item : new String[] { "Settings", "Control", "Mouse trace", "Ctrl+Alt+Del", "Chat" })
			assertTrue(items.get(item), item);
		assertFalse(items.get("Reconnect"));
	}

	@Test
	@Order(2)
	void keepAliveAnswersTheRemoteNopAndSendsOneAfterAMinuteWithoutTraffic() throws Exception {
		// the viewer's first nop waits for a minute without traffic, not for its 3 s check
		Thread.sleep(Math.max(0, openedAt + 3500 - System.currentTimeMillis()));
		assertNull(side.awaitLog("201/0", 0, 0));
		int mark = side.mark();
		side.command("send 201 0");
		assertTrue(log("recv data", mark).contains("201/1 nop reply"));
		mark = side.mark();
		// Moving the last send time back by 60 s makes the channel look idle for a minute, so the
		// next check sends a nop request.
		frame.getBodyPanel().getSendAction().m_dataChannel.lastSentTime -= 60000;
		assertTrue(log("201/0 nop request", mark).startsWith("recv data"));
	}

	@Test
	@Order(3)
	void dataChannelHandsEachMessageToItsPart() throws Exception {
		// Each message reaches a different part: 202 sets the control state, 204 toggles cross
		// drawing, 223 changes the resolution labels, and 200 with 02 makes the viewer open a file
		// channel.
		side.command("send 202 1 05");
		await(() -> frame.getBodyPanel().getSendAction().m_nKeyMouseControlState == 5);
		side.command("send 204 30");
		await(() -> viewer.isCrossDraw());
		side.command("send 204 31");
		await(() -> !viewer.isCrossDraw());
		side.command("send 223 0 2003 5802 10");
		await(() -> status("800 x 600") && status("High Color"));
		int mark = side.mark();
		// the remote side asks for a file-transfer channel
		side.command("send 200 0 02");
		log("open file", mark);
	}

	@Test
	@Order(4)
	void aDroppedSessionAsksToCloseAndCancelKeepsTheViewerDisconnected() throws Exception {
		int mark = side.mark();
		// A dropped connection brings the close question; Cancel leaves the frame up and
		// disconnected, with Reconnect and Close enabled and the session items not.
		side.command("drop");
		log("closed data", mark);
		answer("Disconned session from server", JOptionPane.CANCEL_OPTION);
		assertFalse(viewer.isConnected());
		await(() -> status("Ready"));
		Map<String, Boolean> items = items();
		assertTrue(items.get("Reconnect") && items.get("Close"));
		assertFalse(items.get("Settings") || items.get("Control") || items.get("Chat"));
		assertTrue(frame.isShowing());
	}

	@Test
	@Order(5)
	void anotherFeatureSetEnablesOtherItemsAndTheRemoteCloseEndsTheSession() throws Exception {
		// The next viewerinit answer carries config_function 3, which enables Settings and Control
		// but not Mouse trace, Ctrl+Alt+Del or Chat.
		side.set("viewerinit.config_function=3");
		restart();
		await(() -> viewer.isConnected() && items().get("Control"));
		Map<String, Boolean> items = items();
		assertTrue(items.get("Settings"));
		assertFalse(items.get("Mouse trace") || items.get("Ctrl+Alt+Del") || items.get("Chat"));

		// Message 200 with 8 from the remote side ends the session with the same question as a
		// drop.
		side.command("send 200 8");
		answer("Disconned session from server", JOptionPane.CANCEL_OPTION);
		assertFalse(viewer.isConnected());
	}

	@Test
	@Order(6)
	void aRefusedSessionDoesNotConnect() throws Exception {
		// The next viewerinit answer carries retcode 500, and the viewer then opens no channel.
		side.set("viewerinit.retcode=500");
		int mark = side.mark();
		restart();
		assertTrue(log("http viewerinit", mark).contains("retcode=500"));
		// Joining the threads named session, up to 10 s each, lets the refused session finish
		// before the log is checked for any open after the mark.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("session"))
				t.join(10000);
		assertNull(side.awaitLog("open ", mark, 0));
		assertFalse(viewer.isConnected());
		assertTrue(status("Ready"));
	}
}
