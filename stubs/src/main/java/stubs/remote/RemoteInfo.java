package stubs.remote;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The remote-info payload (220/1), the message that tells the viewer the session is up: u16 LE
 * width, u16 LE height, u8 bits per pixel of the remote screen, then the remote host's name, its
 * description and its short label, each UTF-8 text ended by a 0 byte.
 */
public final class RemoteInfo {

	public static byte[] encode(int width, int height, int bpp, String host, String description, String label) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Frame.writeShort(out, width);
		Frame.writeShort(out, height);
		out.write(bpp);
		for (String text : new String[] { host, description, label }) {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			out.write(b, 0, b.length);
			out.write(0);
		}
		return out.toByteArray();
	}

	static String describe(byte[] p) {
		if (p == null || p.length < 5) {
			return null;
		}
		String[] texts = new String(p, 5, p.length - 5, StandardCharsets.UTF_8).split("\0", -1);
		return Frame.readShort(p, 0) + "x" + Frame.readShort(p, 2) + " " + (p[4] & 0xFF) + " bpp, host '"
				+ texts[0] + "'" + (texts.length > 1 ? ", '" + texts[1] + "'" : "")
				+ (texts.length > 2 ? ", label '" + texts[2] + "'" : "");
	}
}
