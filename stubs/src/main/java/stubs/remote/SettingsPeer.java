package stubs.remote;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the remote agent's screen settings, part of RemoteSide. When the data channel
 * opens it sends the remote screen's current mode (223/0: u16 width, u16 height, u8 bits per
 * pixel) and its modes (223/1: u16 count, u16 current, count modes of 5 bytes): the picture's
 * size, 640x480, 800x600 and 1024x768, each at 8, 16 and 24 bits. It logs the viewer's settings
 * change (222/2: control mode, network type, bits per pixel, JPEG quality, one byte each), screen
 * mode (223/0) and remote screen lock (222/3). After a settings change or a mode the screen
 * follows: the picture, scaled to the mode's size and cut to the lower of the mode's and the
 * settings' colour depth, is sent again after the new mode (223/0, 223/1).
 */
public final class SettingsPeer {
	private static final int[][] SIZES = { { 640, 480 }, { 800, 600 }, { 1024, 768 } };
	private static final int[] DEPTHS = { 8, 16, 24 };

	private final RemoteSide side;
	/** The picture before any mode; shown is what was sent last. */
	private BufferedImage original;
	private BufferedImage shown;
	private int width;
	private int height;
	private int depth;
	private int transferDepth = 24;

	private SettingsPeer(RemoteSide side) {
		this.side = side;
	}

	static void install(RemoteSide side) {
		SettingsPeer peer = new SettingsPeer(side);
		side.onKind(Protocol.DATA, peer::opened);
		Protocol.name(222, 2, "settings");
		Protocol.name(222, 3, "remote screen lock");
		Protocol.register(222, 2, SettingsPeer::describeSettings);
		Protocol.register(223, 0, f -> f.length() == 5 ? describeMode(f.payload, 0) : null);
		Protocol.register(223, 1, SettingsPeer::describeModes);
		side.onFrame(222, 2, (ch, f) -> {
			peer.transferDepth = f.payload[2] & 0xFF;
			peer.follow(ch);
		});
		side.onFrame(223, 0, (ch, f) -> {
			peer.width = Frame.readShort(f.payload, 0);
			peer.height = Frame.readShort(f.payload, 2);
			peer.depth = f.payload[4] & 0xFF;
			peer.follow(ch);
		});
		side.onFrame(222, 3, (ch, f) -> side.log("remote screen locked: the remote PC's screen and input are locked"));
	}

	private synchronized void opened(Channel ch) throws IOException {
		if (side.picture() != shown) {
			original = side.picture();
			width = original.getWidth();
			height = original.getHeight();
			depth = Integer.parseInt(side.settings.get("bpp"));
		}
		ch.send(223, 0, mode(width, height, depth));
		ch.send(223, 1, modes());
	}

	/** The new mode to the viewer, then the picture at that mode on the screen channel. */
	private synchronized void follow(Channel ch) throws IOException {
		if (side.picture() != shown) {
			original = side.picture();
		}
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(original, 0, 0, width, height, null);
		g.dispose();
		int bpp = Math.min(depth, transferDepth);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				scaled.setRGB(x, y, reduce(scaled.getRGB(x, y), bpp));
			}
		}
		shown = scaled;
		side.setPicture(shown);
		side.settings.put("bpp", String.valueOf(depth));
		ch.send(223, 0, mode(width, height, depth));
		ch.send(223, 1, modes());
		Channel screen = side.channel(Protocol.SCREEN);
		if (screen != null) {
			screen.sendRaw(ScreenEncoder.encode(shown), "screen message " + width + "x" + height + " at " + bpp + " bpp");
		}
	}

	/** A colour cut to bpp bits: 4 grey levels (2), 3-3-2 (8), 5-6-5 (15, 16), as it is above. */
	static int reduce(int rgb, int bpp) {
		int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
		if (bpp <= 2) {
			int grey = (r + g + b) / 3 >> 6;
			return grey * 0x555555;
		}
		if (bpp <= 8) {
			return (r & 0xE0) << 16 | (g & 0xE0) << 8 | (b & 0xC0);
		}
		if (bpp <= 16) {
			return (r & 0xF8) << 16 | (g & 0xFC) << 8 | (b & 0xF8);
		}
		return rgb & 0xFFFFFF;
	}

	private static byte[] mode(int width, int height, int bpp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Frame.writeShort(out, width);
		Frame.writeShort(out, height);
		out.write(bpp);
		return out.toByteArray();
	}

	/** The sizes by area, each at every depth; the current one is the mode now. */
	private byte[] modes() {
		List<int[]> sizes = new ArrayList<>();
		for (int[] s : SIZES) {
			sizes.add(s);
		}
		int[] picture = { original.getWidth(), original.getHeight() };
		if (sizes.stream().noneMatch(s -> s[0] == picture[0] && s[1] == picture[1])) {
			sizes.add(picture);
		}
		if (sizes.stream().noneMatch(s -> s[0] == width && s[1] == height)) {
			sizes.add(new int[] { width, height });
		}
		sizes.sort((a, b) -> a[0] * a[1] != b[0] * b[1] ? a[0] * a[1] - b[0] * b[1] : a[0] - b[0]);
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		int count = 0, current = 0;
		for (int[] s : sizes) {
			for (int d : DEPTHS) {
				if (s[0] == width && s[1] == height && (d == depth || d == 24 && depth > 24)) {
					current = count;
				}
				list.writeBytes(mode(s[0], s[1], d));
				count++;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Frame.writeShort(out, count);
		Frame.writeShort(out, current);
		out.writeBytes(list.toByteArray());
		return out.toByteArray();
	}

	private static String describeMode(byte[] p, int at) {
		return Frame.readShort(p, at) + "x" + Frame.readShort(p, at + 2) + " " + (p[at + 4] & 0xFF) + " bpp";
	}

	private static String describeModes(Frame f) {
		if (f.length() < 4) {
			return null;
		}
		int count = Frame.readShort(f.payload, 0), current = Frame.readShort(f.payload, 2);
		return count + " modes, current " + (current < count && f.length() >= 9 + 5 * current
				? describeMode(f.payload, 4 + 5 * current) : current);
	}

	private static String describeSettings(Frame f) {
		if (f.length() != 4) {
			return null;
		}
		char control = (char) f.payload[0], network = (char) f.payload[1];
		return "control " + control + (control == 'D' ? " (rapid)" : control == 'P' ? " (graphic)" : "")
				+ ", network " + network + (network == 'R' ? " (rapid)" : network == 'J' ? " (general, JPEG)"
						: network == 'Z' ? " (general)" : "")
				+ ", " + (f.payload[2] & 0xFF) + " bpp, JPEG quality " + (f.payload[3] & 0xFF);
	}
}
