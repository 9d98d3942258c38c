/*
 * Encodes a pointer event as 5 bytes, x and y as 16-bit little-endian values followed by a
 * one-byte button, and read decodes it back; applyRange does nothing.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;

public final class PointMessage implements BinaryRecord {
    public int x;
    public int y;
    public int button;

    public PointMessage() {
        super();
        this.x = 0;
        this.y = 0;
        this.button = 0;
    }

	@Override
	public final int size() {
		return 5;
	}

	@Override
	public final void write(byte[] szBuffer, int nIndex) {
		int nTemp = nIndex;
		// Coordinates are truncated to 16 bits, so 70000 is written as 4464.
		byte[] nTempBytes = Converter.getBytesFromShortLE((short) x);
		System.arraycopy(nTempBytes, 0, szBuffer, nTemp, 2);
		nTemp = nTemp + 2;
		nTempBytes = Converter.getBytesFromShortLE((short)y);
		System.arraycopy(nTempBytes, 0, szBuffer, nTemp, 2);
		nTemp = nTemp + 2;
		nTempBytes = Converter.getBytesFromCharLE((char) button);
		// Only the first of the char's bytes is kept as the button.
		System.arraycopy(nTempBytes, 0, szBuffer, nTemp, 1);
	}	

	@Override
	public final void read(byte[] szBuffer, int nStart) {
		byte[] nTemp = new byte[2];
		byte[] nTemp2 = new byte[1];
		System.arraycopy(szBuffer, nStart, nTemp, 0, 2);
		x = Converter.readShortLittleEndian(nTemp);
		nStart = nStart + 2;
		System.arraycopy(szBuffer, nStart, nTemp, 0, 2);
		y = Converter.readShortLittleEndian(nTemp);
		nStart = nStart + 2;
		System.arraycopy(szBuffer, nStart, nTemp2, 0, 1);
		// The button is read as a signed byte, so 200 comes back as -56.
		button = nTemp2[0];
	}

	@Override
	public final void applyRange(byte[] szBuffer, int nStart, int dstOffset, int dstLen) {
		
	}
}
