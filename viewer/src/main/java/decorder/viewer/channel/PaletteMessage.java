/*
 * Serializes the list of screen modes: size is a four-byte head plus five bytes per entry. read
 * rebuilds the entries array from the count it decodes, so count and entries.length agree after a
 * read.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;

/**
 * The remote side's list of screen modes (223/1): u16 LE count, u16 LE index of the current mode,
 * then count entries of u16 LE width, u16 LE height, u8 bits per pixel.
 */
public final class PaletteMessage implements BinaryRecord {

	public static final class Entry {
		public int width;
		public int height;
		public int bitsPerPixel;
	}

	public int count;
	public int mode;
	public Entry[] entries = new Entry[0];

	@Override
	public final int size() {
		// With count 3 this is 4 + 15 = 19 bytes; write indexes entries up to count - 1, so
		// entries must hold at least count items.
		return 4 + 5 * count;
	}

	@Override
	public final void write(byte[] b, int off) {
		// The short casts keep only the low 16 bits of count and mode.
		System.arraycopy(Converter.getBytesFromShortLE((short) count), 0, b, off, 2);
		System.arraycopy(Converter.getBytesFromShortLE((short) mode), 0, b, off + 2, 2);
		for (int i = 0; i < count; i++) {
			int at = off + 4 + 5 * i;
			System.arraycopy(Converter.getBytesFromShortLE((short) entries[i].width), 0, b, at, 2);
			System.arraycopy(Converter.getBytesFromShortLE((short) entries[i].height), 0, b, at + 2, 2);
			b[at + 4] = (byte) entries[i].bitsPerPixel;
		}
	}

	@Override
	public final void read(byte[] b, int off) {
		// Masking to 0..65535 keeps a count with its top bit set from turning negative, which
		// would make new Entry[count] throw NegativeArraySizeException.
		count = Converter.readShortLittleEndian(b, off) & 0xFFFF;
		mode = Converter.readShortLittleEndian(b, off + 2) & 0xFFFF;
		entries = new Entry[count];
		for (int i = 0; i < count; i++) {
			int at = off + 4 + 5 * i;
			entries[i] = new Entry();
			entries[i].width = Converter.readShortLittleEndian(b, at) & 0xFFFF;
			entries[i].height = Converter.readShortLittleEndian(b, at + 2) & 0xFFFF;
			entries[i].bitsPerPixel = b[at + 4] & 0xFF;
		}
	}

	@Override
	public final void applyRange(byte[] b, int start, int dstOff, int dstLen) {
		read(b, start);
	}
}
