package stubs.remote;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Plays the remote agent's screen stream: when the viewer opens the screen channel, sends the
 * picture as one screen message (ScreenEncoder); the command "screen &lt;file&gt;" makes another
 * picture the remote screen and sends it.
 */
public final class ScreenPeer {

	static void install(RemoteSide side) {
		side.onKind(Protocol.SCREEN, ch -> send(side, ch));
		side.console.register("screen", "screen <file>: another picture as the remote screen, sent at once", args -> {
			BufferedImage picture = ImageIO.read(new File(args.trim()));
			if (picture == null) {
				throw new IllegalArgumentException("not a picture: " + args.trim());
			}
			side.setPicture(picture);
			Channel ch = side.channel(Protocol.SCREEN);
			if (ch != null) {
				send(side, ch);
			} else {
				side.log("screen: no screen channel open; the picture goes when one opens");
			}
		});
	}

	private static void send(RemoteSide side, Channel ch) throws java.io.IOException {
		BufferedImage picture = side.picture();
		ch.sendRaw(ScreenEncoder.encode(picture), "screen message " + picture.getWidth() + "x" + picture.getHeight());
	}
}
