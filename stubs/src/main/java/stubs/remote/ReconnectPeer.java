package stubs.remote;

import java.io.IOException;
import java.util.Map;

/**
 * Plays the remote agent's part in the viewer's reconnects, and logs its send-screen request:
 * answers the reconnect request 218/0 with 218/1 (218/2 with the setting reconnect=reject), the
 * restart request 212/0 with 212/1 and the safe-mode one 212/5 with 212/7. When the viewer goes
 * (218/3, 212/3, 212/6) it closes the channel (200/8) and drops the connections; after a restart
 * the web API's reconnect call answers retcode=0 (the remote PC is away) for the setting reboot
 * (seconds), then retcode=100 again (the remote PC is back).
 */
public final class ReconnectPeer {

	static void install(RemoteSide side) {
		side.settings.put("reconnect", "accept");
		side.settings.put("reboot", "5");
		Protocol.name(212, 0, "restart request");
		Protocol.name(212, 1, "restart confirm");
		Protocol.name(212, 3, "restart go");
		Protocol.name(212, 5, "safe-mode restart request");
		Protocol.name(212, 6, "safe-mode restart go");
		Protocol.name(212, 7, "safe-mode restart confirm");
		Protocol.name(218, 0, "reconnect request");
		Protocol.name(218, 1, "reconnect confirm");
		Protocol.name(218, 2, "reconnect reject");
		Protocol.name(218, 3, "reconnect go");
		Protocol.name(219, 0, "send-screen request");
		side.onFrame(218, 0, (ch, f) -> ch.send(218, "reject".equals(side.settings.get("reconnect")) ? 2 : 1, null));
		side.onFrame(212, 0, (ch, f) -> ch.send(212, 1, null));
		side.onFrame(212, 5, (ch, f) -> ch.send(212, 7, null));
		side.onFrame(218, 3, (ch, f) -> leave(side, ch, "the agent restarts under the administrator account"));
		side.onFrame(212, 3, (ch, f) -> restart(side, ch, "the remote PC restarts"));
		side.onFrame(212, 6, (ch, f) -> restart(side, ch, "the remote PC restarts in safe mode"));
		side.onFrame(219, 0, (ch, f) -> side.log("send-screen request: the viewer offers its screen (not shown here)"));
	}

	private static void leave(RemoteSide side, Channel ch, String what) throws IOException {
		side.log(what);
		ch.send(200, 8, null);
		for (Channel c : side.channels()) {
			c.drop();
		}
	}

	private static void restart(RemoteSide side, Channel ch, String what) throws IOException {
		Map<String, String> reply = side.web.reply("reconnect");
		String retcode = reply.put("retcode", "0");
		leave(side, ch, what + " (back in " + side.settings.get("reboot") + " s)");
		Thread back = new Thread(() -> {
			try {
				Thread.sleep(1000L * Integer.parseInt(side.settings.get("reboot")));
			} catch (InterruptedException e) {
				// back at once
			}
			reply.put("retcode", retcode);
			side.log("the remote PC is back");
		}, "remote-restart");
		back.setDaemon(true);
		back.start();
	}
}
