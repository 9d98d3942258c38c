package decorder.model;

import control.Converter;

/** One point of a drawing stroke: s16 LE x, s16 LE y. */
public class PointRecord {
	public short x;
	public short y;

	public PointRecord() {
	}

	public PointRecord(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public int size() {
		return 4;
	}

	public void writeTo(byte[] b, int off) {
		System.arraycopy(Converter.getBytesFromShortLE(x), 0, b, off, 2);
		System.arraycopy(Converter.getBytesFromShortLE(y), 0, b, off + 2, 2);
	}
}
