package decorder.clipboard;

import control.Converter;

import decorder.protocol.BinaryRecord;

/**
 * Start of the remote clipboard's contents (215/3): u16 LE format (0 text, 1 file list, 2 image,
 * 3 none), u32 LE size of the data that the 215/2 messages carry.
 */
public final class ClipboardInfo implements BinaryRecord {
	public short format;
	public int dataSize;

	@Override
	public int size() {
		return 6;
	}

	@Override
	public void write(byte[] b, int off) {
		System.arraycopy(Converter.getBytesFromShortLE(format), 0, b, off, 2);
		System.arraycopy(Converter.getBytesFromIntLE(dataSize), 0, b, off + 2, 4);
	}

	@Override
	public void read(byte[] b, int off) {
		format = Converter.readShortLittleEndian(b, off);
		dataSize = Converter.readIntLittleEndian(b, off + 2);
	}

	@Override
	public void applyRange(byte[] b, int start, int dstOff, int dstLen) {
		read(b, start);
	}
}
