package stubs.remote;

/** Opens the viewer's chat from the remote side: the command "chat" sends 221/0. */
public final class ChatPeer {

	static void install(RemoteSide side) {
		side.console.register("chat", "chat: the remote side opens the viewer's chat (221/0)", args -> {
			Channel ch = side.channel(Protocol.DATA);
			if (ch == null) {
				side.log("chat: no open data channel");
			} else {
				ch.send(221, 0, null);
			}
		});
	}
}
