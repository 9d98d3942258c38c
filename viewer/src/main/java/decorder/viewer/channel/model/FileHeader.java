package decorder.viewer.channel.model;

import control.Converter;

import decorder.protocol.BinaryRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The header of one file of a transfer (209/4), 1048 bytes:
 * u32 LE low and u32 LE high half of the modification time as a Windows FILETIME (100 ns ticks
 * since 1601-01-01 UTC); the file name, UTF-16LE, NUL-padded to 520 bytes; the sub-folder under
 * the sent folder, UTF-16LE, NUL-padded to 520 bytes (all NUL for a single file). path, the
 * sender's own full path, is not sent.
 */
public final class FileHeader implements BinaryRecord {
	private static final int NAME_BYTES = 520;
	private static final long FILETIME_EPOCH_MS = 11644473600000L;

	public static final class Info {
		public byte[] nameBytes = new byte[NAME_BYTES];
		public int timeHigh;
		public int timeLow;
	}

	public String path = "";
	public String subPath = "";
	public Info fileInfo = new Info();

	/** Takes the name and modification time of file. */
	public void fillFromFile(File file) {
		Arrays.fill(fileInfo.nameBytes, (byte) 0);
		putUtf16(file.getName(), fileInfo.nameBytes, 0);
		long fileTime = (file.lastModified() + FILETIME_EPOCH_MS) * 10000L;
		fileInfo.timeHigh = (int) (fileTime >>> 32);
		fileInfo.timeLow = (int) fileTime;
	}

	/** A file of a sent folder: the same record as fillFromFile. */
	public void fillFromFolder(File file) {
		fillFromFile(file);
	}

	/** Writes s as UTF-16LE into a NAME_BYTES field at off, keeping at least one NUL pair after it. */
	private static void putUtf16(String s, byte[] b, int off) {
		byte[] text = s.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(text, 0, b, off, Math.min(text.length, NAME_BYTES - 4));
	}

	@Override
	public int size() {
		return 8 + 2 * NAME_BYTES;
	}

	@Override
	public void write(byte[] b, int off) {
		System.arraycopy(Converter.getBytesFromIntLE(fileInfo.timeLow), 0, b, off, 4);
		System.arraycopy(Converter.getBytesFromIntLE(fileInfo.timeHigh), 0, b, off + 4, 4);
		System.arraycopy(fileInfo.nameBytes, 0, b, off + 8, NAME_BYTES);
		Arrays.fill(b, off + 8 + NAME_BYTES, off + size(), (byte) 0);
		putUtf16(subPath == null ? "" : subPath, b, off + 8 + NAME_BYTES);
	}

	/** subPath keeps the whole field, NUL padding included, as FileTransferChannel cuts it there. */
	@Override
	public void read(byte[] b, int off) {
		fileInfo.timeLow = Converter.readIntLittleEndian(b, off);
		fileInfo.timeHigh = Converter.readIntLittleEndian(b, off + 4);
		fileInfo.nameBytes = Arrays.copyOfRange(b, off + 8, off + 8 + NAME_BYTES);
		subPath = new String(b, off + 8 + NAME_BYTES, NAME_BYTES, StandardCharsets.UTF_16LE);
	}

	@Override
	public void applyRange(byte[] b, int start, int dstOff, int dstLen) {
		read(b, start);
	}
}
