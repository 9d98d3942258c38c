package decorder.protocol;

/**
 * A fixed-layout record of the channel protocol (little-endian). write and read use the same
 * layout of size() bytes at the given offset; applyRange loads a record from a received range.
 */
public interface BinaryRecord {
	public int size();

	public void write(byte[] b, int off);

	public void read(byte[] b, int off);

	public void applyRange(byte[] b, int start, int dstOff, int dstLen);
}
