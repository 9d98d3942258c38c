package stubs.remote;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Stand-in for the remote side's screen encoder (encoding 74, not in this repository): turns a
 * picture into one screen message as the viewer's TileDecoder reads it.
 * <p>
 * Message: u8 encoding 74, u16 LE span count (1), u8 tail length (0), the span u16 LE left, top,
 * right, bottom (exclusive). The span is cut into row blocks of ((0x40000 / width) + 15) &amp; ~15
 * rows; each block is: u16 LE J + J bytes of JPEG strip (J == 0xFFFF: a second u16 LE J2 + J2
 * bytes follow), then the block's tile bytes, raw deflate (one continuous stream, SYNC_FLUSH at
 * the block's end) in chunks of u16 LE len + len bytes, 65535 meaning more follows (the last chunk
 * is shorter, maybe empty).
 * <p>
 * Tiles are 16x16 (clipped at the edges), row-major: a tile of one colour is solid (0x00 = the
 * last solid colour, 0x81 + index of the colour cache, 0x01 + R G B); a tile of 2..32 colours is a
 * palette tile (n, mask of (n + 7) / 8 bytes LE: bit set = new colour R G B, clear = index into the
 * 32-colour cache; then the pixels' palette indices, LSB first, 1..5 bits); other tiles are JPEG
 * tiles (254), their pixels taken from the block's strip: one JPEG picture 16 rows high holding
 * the block's JPEG tiles side by side, 16 pixels apart, in tile order. New palette colours go into
 * the cache slots the tile did not reference, in slot order. The message assumes nothing about
 * the cache or the last colour left by earlier messages.
 */
public class ScreenEncoder {
	private static final int BLOCK_PIXELS = 0x40000;
	private static final int MAX_CHUNK = 0xFFFF;
	/** The viewer inflates at most this many bytes at a time: keep a block's tile bytes below it. */
	private static final int BLOCK_BUDGET = 131072 - 64;

	private final int[] cache = new int[32];
	private final boolean[] cacheKnown = new boolean[32];
	private int lastColor = -1;

	public static byte[] encode(BufferedImage picture) {
		return new ScreenEncoder().encodeMessage(picture);
	}

	private byte[] encodeMessage(BufferedImage picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(74);
		writeShort(out, 1);
		out.write(0);
		writeShort(out, 0);
		writeShort(out, 0);
		writeShort(out, width);
		writeShort(out, height);
		int rows = ((BLOCK_PIXELS / width) + 15) & ~15;
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		for (int top = 0; top < height; top += rows) {
			encodeBlock(picture, top, Math.min(top + rows, height), out, deflater);
		}
		deflater.end();
		return out.toByteArray();
	}

	private void encodeBlock(BufferedImage picture, int top, int bottom, ByteArrayOutputStream out, Deflater deflater) {
		int width = picture.getWidth();
		int tilesLeft = ((width + 15) / 16) * ((bottom - top + 15) / 16);
		ByteArrayOutputStream tiles = new ByteArrayOutputStream();
		BufferedImage strip = new BufferedImage(16 * tilesLeft, 16, BufferedImage.TYPE_INT_RGB);
		int jpegTiles = 0;
		for (int y = top; y < bottom; y += 16) {
			for (int x = 0; x < width; x += 16) {
				tilesLeft--;
				int w = Math.min(16, width - x);
				int h = Math.min(16, bottom - y);
				int[] pixels = picture.getRGB(x, y, w, h, null, 0, w);
				byte[] tile = encodeTile(pixels, BLOCK_BUDGET - tiles.size() - 4 * tilesLeft);
				if (tile == null) {
					tiles.write(254);
					for (int i = 0; i < 16; i++) {
						for (int j = 0; j < 16; j++) {
							strip.setRGB(16 * jpegTiles + j, i, pixels[Math.min(i, h - 1) * w + Math.min(j, w - 1)] & 0xFFFFFF);
						}
					}
					jpegTiles++;
				} else {
					tiles.write(tile, 0, tile.length);
				}
			}
		}
		byte[] jpeg = jpegTiles == 0 ? new byte[0] : writeJpeg(strip.getSubimage(0, 0, 16 * jpegTiles, 16));
		writeShort(out, Math.min(jpeg.length, MAX_CHUNK));
		out.write(jpeg, 0, Math.min(jpeg.length, MAX_CHUNK));
		if (jpeg.length >= MAX_CHUNK) {
			writeShort(out, jpeg.length - MAX_CHUNK);
			out.write(jpeg, MAX_CHUNK, jpeg.length - MAX_CHUNK);
		}
		deflater.setInput(tiles.toByteArray());
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		do {
			n = deflater.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH);
			packed.write(buf, 0, n);
		} while (n == buf.length);
		byte[] data = packed.toByteArray();
		int pos = 0;
		do {
			int len = Math.min(MAX_CHUNK, data.length - pos);
			writeShort(out, len);
			out.write(data, pos, len);
			pos += len;
			if (len < MAX_CHUNK) {
				break;
			}
		} while (true);
	}

	/** One tile's bytes in the tile stream, or null when it takes a JPEG tile (over 32 colours or room bytes). */
	private byte[] encodeTile(int[] pixels, int room) {
		int[] colours = new int[32];
		int count = 0;
		int[] index = new int[pixels.length];
		for (int p = 0; p < pixels.length; p++) {
			int c = pixels[p] & 0xFFFFFF;
			int i = 0;
			while (i < count && colours[i] != c) {
				i++;
			}
			if (i == count) {
				if (count == 32) {
					return null;
				}
				colours[count++] = c;
			}
			index[p] = i;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (count == 1) {
			int c = colours[0];
			int slot = cacheSlot(c);
			if (c == lastColor) {
				out.write(0);
			} else if (slot >= 0) {
				out.write(0x81);
				out.write(slot);
			} else {
				out.write(1);
				writeColour(out, c);
			}
			lastColor = c;
			return out.toByteArray();
		}
		out.write(count);
		boolean[] used = new boolean[32];
		int[] slots = new int[count];
		long mask = 0;
		for (int i = 0; i < count; i++) {
			slots[i] = cacheSlot(colours[i]);
			if (slots[i] < 0) {
				mask |= 1L << i;
			} else {
				used[slots[i]] = true;
			}
		}
		for (int i = 0; i < (count + 7) / 8; i++) {
			out.write((int) (mask >> (8 * i)));
		}
		for (int i = 0; i < count; i++) {
			if (slots[i] < 0) {
				writeColour(out, colours[i]);
			} else {
				out.write(slots[i]);
			}
		}
		int bits = count == 2 ? 1 : count <= 4 ? 2 : count <= 8 ? 3 : count <= 16 ? 4 : 5;
		long acc = 0;
		int held = 0;
		for (int p = 0; p < pixels.length; p++) {
			acc |= (long) index[p] << held;
			held += bits;
			while (held >= 8) {
				out.write((int) acc);
				acc >>>= 8;
				held -= 8;
			}
		}
		if (held > 0) {
			out.write((int) acc);
		}
		if (out.size() > room) {
			return null;
		}
		int k = 0;
		for (int i = 0; i < count; i++) {
			if (slots[i] < 0) {
				while (used[k]) {
					k++;
				}
				cache[k] = colours[i];
				cacheKnown[k++] = true;
			}
		}
		return out.toByteArray();
	}

	private int cacheSlot(int colour) {
		for (int i = 0; i < 32; i++) {
			if (cacheKnown[i] && cache[i] == colour) {
				return i;
			}
		}
		return -1;
	}

	/** The strip as JPEG, at a quality low enough to fit the two parts of a block (131070 bytes). */
	private static byte[] writeJpeg(BufferedImage strip) {
		try {
			for (float quality = 0.9f;; quality -= 0.2f) {
				ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(Math.max(quality, 0.05f));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(bytes);
				writer.setOutput(stream);
				writer.write(null, new IIOImage(strip, null, null), param);
				stream.close();
				writer.dispose();
				if (bytes.size() <= 2 * MAX_CHUNK || quality <= 0.05f) {
					return bytes.toByteArray();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeColour(ByteArrayOutputStream out, int rgb) {
		out.write(rgb >> 16);
		out.write(rgb >> 8);
		out.write(rgb);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}
}
