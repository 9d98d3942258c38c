/*
 * Packs the send request into a fixed twelve bytes, with the count after the 8-byte total;
 * applyRange reads from start and ignores dstOff and dstLen.
 */
package decorder.viewer.channel.model;

import control.Converter;

import decorder.protocol.BinaryRecord;

/** The file-send request (209/0): u64 LE total bytes, u32 LE number of files. */
public final class SendStats implements BinaryRecord {
	public long totalBytes;
	public int fileCount;

	@Override
	public int size() {
		return 12;
	}

	@Override
	public void write(byte[] b, int off) {
		System.arraycopy(Converter.getBytesFromLongLE(totalBytes), 0, b, off, 8);
		System.arraycopy(Converter.getBytesFromIntLE(fileCount), 0, b, off + 8, 4);
	}

	@Override
	public void read(byte[] b, int off) {
		totalBytes = Converter.readLongLittleEndian(b, off);
		// fileCount is kept as a signed int, so a wire value above 2^31 - 1 reads back negative.
		fileCount = Converter.readIntLittleEndian(b, off + 8);
	}

	@Override
	public void applyRange(byte[] b, int start, int dstOff, int dstLen) {
		read(b, start);
	}
}
