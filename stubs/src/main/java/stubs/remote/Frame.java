package stubs.remote;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One frame of the session's channels, little-endian: u8 index, u32 N (bytes that follow), then
 * u8 type and, when N &gt; 1, u32 L and L bytes of data. Also the stand-in's little-endian and hex
 * helpers.
 */
public final class Frame {
	public final int index;
	public final int type;
	/** The data, null for a frame without (N = 1). */
	public final byte[] payload;

	public Frame(int index, int type, byte[] payload) {
		this.index = index;
		this.type = type;
		this.payload = (payload != null && payload.length == 0) ? null : payload;
	}

	public int length() {
		return payload == null ? 0 : payload.length;
	}

	/** The frame's bytes as the viewer's ChannelBase.sendMessage lays them out. */
	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(index);
		writeInt(out, payload == null ? 1 : 5 + payload.length);
		out.write(type);
		if (payload != null) {
			writeInt(out, payload.length);
			out.write(payload, 0, payload.length);
		}
		return out.toByteArray();
	}

	/** Reads one frame; null when the peer closed the connection between frames. */
	public static Frame read(DataInputStream in) throws IOException {
		int index = in.read();
		if (index < 0) {
			return null;
		}
		byte[] n = new byte[4];
		in.readFully(n);
		int length = readInt(n, 0);
		if (length < 1) {
			return new Frame(index, -1, null);
		}
		byte[] body = new byte[length];
		in.readFully(body);
		byte[] payload = null;
		if (length >= 5) {
			int l = Math.max(0, Math.min(readInt(body, 1), length - 5));
			payload = new byte[l];
			System.arraycopy(body, 5, payload, 0, l);
		}
		return new Frame(index, body[0] & 0xFF, payload);
	}

	public static int readShort(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
	}

	public static int readInt(byte[] b, int off) {
		return readShort(b, off) | readShort(b, off + 2) << 16;
	}

	public static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}

	public static void writeInt(ByteArrayOutputStream out, int v) {
		writeShort(out, v);
		writeShort(out, v >> 16);
	}

	public static String hex(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xFF));
		}
		return s.toString();
	}

	/** Hex digits, spaces allowed between bytes: "c9 01 00" or "c90100". */
	public static byte[] fromHex(String text) {
		String digits = text.replaceAll("\\s+", "");
		if (digits.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits: " + text);
		}
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
