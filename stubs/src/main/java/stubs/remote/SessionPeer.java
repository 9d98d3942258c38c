package stubs.remote;

import java.awt.image.BufferedImage;

/**
 * Plays the remote agent's end of the data channel: when the viewer opens it, sends the remote
 * info (220/1, the screen's size and depth and the host's name) and the control state (202/1,
 * setting "control"); answers each nop request (201/0) with a nop reply (201/1).
 */
public final class SessionPeer {

	static void install(RemoteSide side) {
		side.onKind(Protocol.DATA, ch -> {
			BufferedImage picture = side.picture();
			ch.send(220, 1, RemoteInfo.encode(picture.getWidth(), picture.getHeight(),
					Integer.parseInt(side.settings.get("bpp")), side.settings.get("host"),
					side.settings.get("description"), side.settings.get("label")));
			ch.send(202, 1, new byte[] { (byte) Integer.parseInt(side.settings.get("control")) });
		});
		side.onFrame(201, 0, (ch, f) -> ch.send(201, 1, null));
	}
}
