package decorder.scapDec;

import io.airlift.compress.MalformedInputException;
import io.airlift.compress.lzo.LzoDecompressor;

/** LZO1X block decompression for the LZO chunks of LzoStreamReader. */
public class unlzo {

	/** Decompresses srcLen bytes of src into dst; returns the output length, or -1 for bad input. */
	public static int decompress(byte[] dst, byte[] src, int srcLen) {
		try {
			return new LzoDecompressor().decompress(src, 0, srcLen, dst, 0, dst.length);
		} catch (MalformedInputException e) {
			return -1;
		}
	}
}
