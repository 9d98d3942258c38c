package decorder.scapDec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The JPEG tiles of one row block. Their strip is one JPEG picture (anything javax.imageio reads)
 * holding the block's JPEG tiles side by side, 16 pixels apart, in the order the decoder meets
 * them; a part of exactly 65535 bytes is continued by the next part. Each decodeJpgTile takes the
 * next tile of the strip.
 */
public class JppDec {
	private static final int FULL_PART = 0xFFFF;

	private byte[] data = new byte[0];
	private int dataLength;
	private boolean continued;
	private BufferedImage strip;
	private int nextTile;

	public JppDec(DecoderBase owner) {
	}

	public void setJpgData(byte[] buf, int len) {
		if (!continued) {
			dataLength = 0;
		}
		if (data.length < dataLength + len) {
			data = Arrays.copyOf(data, dataLength + len);
		}
		System.arraycopy(buf, 0, data, dataLength, len);
		dataLength += len;
		continued = len == FULL_PART;
		strip = null;
		nextTile = 0;
	}

	/** Writes the next w x h tile of the strip into dst, 3 bytes a pixel, R G B (whole or overlaid alike). */
	public void decodeJpgTile(int w, int h, byte[] dst, boolean whole) {
		if (strip == null && dataLength > 0) {
			try {
				strip = ImageIO.read(new ByteArrayInputStream(data, 0, dataLength));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int x0 = 16 * nextTile++;
		if (strip == null || x0 + w > strip.getWidth() || h > strip.getHeight()) {
			return;
		}
		int i = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = strip.getRGB(x0 + x, y);
				dst[i++] = (byte) (rgb >> 16);
				dst[i++] = (byte) (rgb >> 8);
				dst[i++] = (byte) rgb;
			}
		}
	}
}
