package control;

/**
 * Little-endian conversions between primitive values and byte arrays, shared by the viewer,
 * the clipboard daemon and the modal dialogs.
 */
public class Converter {

	public static byte[] getBytesFromIntLE(int value) {
		return getBytesLE(value, Integer.BYTES);
	}

	public static byte[] getBytesFromShortLE(short value) {
		return getBytesLE(value, Short.BYTES);
	}

	public static byte[] getBytesFromCharLE(char value) {
		return getBytesLE(value, Character.BYTES);
	}

	public static byte[] getBytesFromLongLE(long value) {
		return getBytesLE(value, Long.BYTES);
	}

	private static byte[] getBytesLE(long value, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (value >>> (8 * i));
		}
		return b;
	}

	/** Reads up to size bytes from offset; a shorter array gives the value of the bytes it holds. */
	private static long readLE(byte[] b, int offset, int size) {
		long value = 0;
		int end = Math.min(b.length, offset + size);
		for (int i = end - 1; i >= offset; i--) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	public static short readShortLittleEndian(byte[] b) {
		return readShortLittleEndian(b, 0);
	}

	public static short readShortLittleEndian(byte[] b, int offset) {
		return (short) readLE(b, offset, Short.BYTES);
	}

	public static int readIntLittleEndian(byte[] b) {
		return readIntLittleEndian(b, 0);
	}

	public static int readIntLittleEndian(byte[] b, int offset) {
		return (int) readLE(b, offset, Integer.BYTES);
	}

	public static long readLongLittleEndian(byte[] b, int offset) {
		return readLE(b, offset, Long.BYTES);
	}
}
