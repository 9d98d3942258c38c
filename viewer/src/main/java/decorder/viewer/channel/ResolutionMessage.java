/*
 * Reads and writes one fixed five-byte screen mode, laid out the same as each entry of
 * PaletteMessage; applyRange ignores dstOff and dstLen and reads from start.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;

/** One screen mode of the remote side: u16 LE width, u16 LE height, u8 bits per pixel. */
public final class ResolutionMessage implements BinaryRecord {
	public int width;
	public int height;
	public int colorBit;

	@Override
	public final int size() {
		return 5;
	}

	@Override
	public final void write(byte[] b, int off) {
		System.arraycopy(Converter.getBytesFromShortLE((short) width), 0, b, off, 2);
		System.arraycopy(Converter.getBytesFromShortLE((short) height), 0, b, off + 2, 2);
		// colorBit goes out as a single byte, so only values 0..255 survive a round trip.
		b[off + 4] = (byte) colorBit;
	}

	@Override
	public final void read(byte[] b, int off) {
		// Masked so that widths and heights above 32767 stay positive.
		width = Converter.readShortLittleEndian(b, off) & 0xFFFF;
		height = Converter.readShortLittleEndian(b, off + 2) & 0xFFFF;
		colorBit = b[off + 4] & 0xFF;
	}

	@Override
	public final void applyRange(byte[] b, int start, int dstOff, int dstLen) {
		read(b, start);
	}
}
