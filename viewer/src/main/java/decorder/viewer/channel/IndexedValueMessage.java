/*
 * Packs and unpacks the five-byte channel frame header, with the index byte first and the value
 * after it; applyRange ignores dstOff and dstLen and reads the whole header from start.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;

/** Frame header of the channel protocol: u8 index (channel/command 200..226), u32 LE length. */
public final class IndexedValueMessage implements BinaryRecord {
	public int index;
	public int value;

	@Override
	public final int size() {
		return 5;
	}

	@Override
	public final void write(byte[] b, int off) {
		b[off] = (byte) index;
		System.arraycopy(Converter.getBytesFromIntLE(value), 0, b, off + 1, 4);
	}

	@Override
	public final void read(byte[] b, int off) {
		// Masked so that indexes above 127 come back positive: byte 0xC8 reads as 200, not -56.
		index = b[off] & 0xFF;
		value = Converter.readIntLittleEndian(b, off + 1);
	}

	@Override
	public final void applyRange(byte[] b, int start, int dstOff, int dstLen) {
		read(b, start);
	}
}
