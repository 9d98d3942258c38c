/*
 * Serializes a fixed 9-byte outbound header; applyRange and read do nothing, so this type is only
 * written.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;

public final class ExtendedHeader implements BinaryRecord {
	public byte type;
	public short count;
	public int value;

	@Override
	public final int size() {
		return 9;
	}

	@Override
	public final void applyRange(byte[] szBuffer, int nStart, int dstOffset, int dstLen) {
		return;
	}

	@Override
	public final void write(byte[] szBuffer, int nStart) {
		// Layout from nStart: type (1 byte), two zero bytes, value as 4 little-endian bytes, then
		// count as 2 little-endian bytes, which makes the 9 bytes reported by size().
		int idx = nStart;
		byte typeValue = this.type; 
		szBuffer[idx] = typeValue;
		++idx;
		byte[] reservedBytes = Converter.getBytesFromShortLE((short)0); 
		System.arraycopy(reservedBytes,  0, szBuffer, idx, 2);
		idx = idx + 2;
		int valueInt = this.value;          
		byte[] bytes = Converter.getBytesFromIntLE(valueInt); 
		System.arraycopy(bytes,  0, szBuffer, idx, 4);
		idx = idx + 4;
		short countValue = this.count;
		bytes = Converter.getBytesFromShortLE(countValue); 
		System.arraycopy(bytes,  0, szBuffer, idx, 2);
		
	}

	@Override
	public final void read(byte[] szBuffer, int nStart) {
	}
	
	private static int reverseInt(int value) {
		return value >> 24 | (value & 0xff0000) >> 8 | (value & 0xff00) << 8 | (value & 0xff) << 24;
	}

	/**
	 * Masks to the low 32 bits, so -1 becomes 4294967295.
	 */
	private static long toUnsignedLong(int value) {
		return value & 4294967295L;
	}

}
