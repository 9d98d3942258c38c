package stubs.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Plays the remote PC's clipboard. A clipboard request (215/0) gets its contents: the begin
 * (215/3: u16 LE format, 0 text or 2 image, then u32 LE size), the data in parts of at most 8 KiB
 * (215/2) and the end (215/4). Text goes as UTF-8, an image as the bytes of an image file. The
 * command "clipboard text <text>" or "clipboard image [file]" (without a file: a PNG of the
 * remote screen's picture) chooses what the next request gets; at first it is a text.
 */
public final class RemoteClipboardPeer {
	private static final int PART = 8192;

	private volatile int format = 0;
	private volatile byte[] data = "Text on the remote clipboard".getBytes(StandardCharsets.UTF_8);

	static void install(RemoteSide side) {
		RemoteClipboardPeer peer = new RemoteClipboardPeer();
		Protocol.name(215, 2, "clipboard data");
		Protocol.name(215, 3, "clipboard begin");
		Protocol.name(215, 4, "clipboard end");
		Protocol.register(215, 3, f -> f.length() < 6 ? null
				: (Frame.readShort(f.payload, 0) == 2 ? "image, " : "text, ") + Frame.readInt(f.payload, 2) + " bytes");
		side.console.register("clipboard", "clipboard text <text> | clipboard image [file]: what a clipboard request "
				+ "(215/0) gets (without a file a PNG of the screen's picture)", args -> peer.choose(side, args));
		side.onFrame(215, 0, (ch, f) -> peer.send(ch));
	}

	private void choose(RemoteSide side, String args) throws IOException {
		String[] a = args.trim().split("\\s+", 2);
		if (a[0].equals("text")) {
			data = (a.length > 1 ? a[1] : "").getBytes(StandardCharsets.UTF_8);
			format = 0;
		} else if (a[0].equals("image")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			if (a.length == 1) {
				ImageIO.write(side.picture(), "png", png);
			}
			data = a.length > 1 ? Files.readAllBytes(Paths.get(a[1])) : png.toByteArray();
			format = 2;
		} else {
			side.log("clipboard text <text> | clipboard image [file]");
			return;
		}
		side.log("remote clipboard: " + (format == 0 ? "text" : "image") + ", " + data.length + " bytes");
	}

	private void send(Channel ch) throws IOException {
		byte[] d = data;
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		Frame.writeShort(info, format);
		Frame.writeInt(info, d.length);
		ch.send(215, 3, info.toByteArray());
		for (int off = 0; off < d.length; off += PART) {
			ch.send(215, 2, Arrays.copyOfRange(d, off, Math.min(d.length, off + PART)));
		}
		ch.send(215, 4, null);
	}
}
