package stubs.remote;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the remote PC's drawing on its screen (index 204): it draws the viewer's finished
 * strokes (204/0: draw type, colour, width and points, decoded in the log) on the remote screen
 * and erases them all on 204/1, sending the screen after each. The remote side starts and ends
 * cross-draw with "send 204 30" and "send 204 31".
 */
public final class DrawPeer {
	private static final String[] TOOLS = { "freehand", "line", "rect", "oval", "arrow" };

	private final RemoteSide side;
	/** The remote screen without the drawings, while there are some. */
	private BufferedImage clean = null;

	private DrawPeer(RemoteSide side) {
		this.side = side;
	}

	static void install(RemoteSide side) {
		DrawPeer peer = new DrawPeer(side);
		Protocol.name(204, 0, "stroke");
		Protocol.name(204, 1, "erase all");
		Protocol.register(204, 0, DrawPeer::describe);
		side.onFrame(204, 0, peer::draw);
		side.onFrame(204, 1, peer::erase);
	}

	/** "line colour FF0000 width 3, 2 points: 10,20 110,70". */
	static String describe(Frame f) {
		byte[] p = f.payload;
		if (p == null || p.length < 8) {
			return null;
		}
		int type = Frame.readShort(p, 0);
		StringBuilder s = new StringBuilder(type < TOOLS.length ? TOOLS[type] : "type " + type);
		s.append(String.format(" colour %06X width %d, %d points:", Frame.readInt(p, 2), Frame.readShort(p, 6),
				(p.length - 8) / 4));
		for (int i = 8; i + 4 <= p.length; i += 4) {
			s.append(' ').append(coordinate(p, i)).append(',').append(coordinate(p, i + 2));
		}
		return s.toString();
	}

	private static int coordinate(byte[] p, int off) {
		return (short) Frame.readShort(p, off);
	}

	private synchronized void draw(Channel ch, Frame f) throws IOException {
		byte[] p = f.payload;
		if (p == null || p.length < 12) {
			return;
		}
		if (clean == null) {
			clean = side.picture();
		}
		BufferedImage screen = copy(side.picture());
		Graphics2D g = screen.createGraphics();
		g.setColor(new Color(Frame.readInt(p, 2)));
		g.setStroke(new BasicStroke(Frame.readShort(p, 6)));
		int n = (p.length - 8) / 4;
		int[] x = new int[n];
		int[] y = new int[n];
		for (int i = 0; i < n; i++) {
			x[i] = coordinate(p, 8 + 4 * i);
			y[i] = coordinate(p, 10 + 4 * i);
		}
		int type = Frame.readShort(p, 0);
		int left = Math.min(x[0], x[n - 1]);
		int top = Math.min(y[0], y[n - 1]);
		int w = Math.abs(x[n - 1] - x[0]);
		int h = Math.abs(y[n - 1] - y[0]);
		if (type == 2) {
			g.drawRect(left, top, w, h);
		} else if (type == 3) {
			g.drawOval(left, top, w, h);
		} else {
			g.drawPolyline(x, y, n);
		}
		g.dispose();
		show(screen, "screen message with the stroke");
	}

	private synchronized void erase(Channel ch, Frame f) throws IOException {
		if (clean != null) {
			show(clean, "screen message without the drawings");
			clean = null;
		}
	}

	private static BufferedImage copy(BufferedImage picture) {
		BufferedImage copy = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(picture, 0, 0, null);
		return copy;
	}

	/** The picture becomes the remote screen and goes to the viewer. */
	private void show(BufferedImage picture, String what) throws IOException {
		side.setPicture(picture);
		Channel screen = side.channel(Protocol.SCREEN);
		if (screen != null) {
			screen.sendRaw(ScreenEncoder.encode(picture), what);
		}
	}
}
