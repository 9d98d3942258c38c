package decorder.viewer.channel.model;

import control.Converter;

import decorder.protocol.BinaryRecord;

/**
 * Fixed-size record holding two packed little-endian int32 values.
 */
public final class IntPair implements BinaryRecord {

    public int first;
    public int second;

    @Override
    public void write(byte[] buffer, int offset) {
        // Writes first at offset and second at offset+4, both little-endian; the buffer needs 8
        // bytes from offset, matching size().
        int at = offset;
        System.arraycopy(Converter.getBytesFromIntLE(first), 0, buffer, at, 4); at += 4;
        System.arraycopy(Converter.getBytesFromIntLE(second), 0, buffer, at, 4);
    }

    @Override
    public void read(byte[] szBuffer, int nStart) {
        int nIndex = nStart;
        // Reads the layout write() produces, so a write and read round trip restores both fields.
        first  = Converter.readIntLittleEndian(szBuffer, nIndex); nIndex += 4;
        second = Converter.readIntLittleEndian(szBuffer, nIndex);
    }

    @Override
    public void applyRange(byte[] szBuffer, int start, int dstOffset, int dstLen) {
        // no-op: both fields are fixed-size
    }

    @Override
    public int size() {
        return 8;
    }
}
