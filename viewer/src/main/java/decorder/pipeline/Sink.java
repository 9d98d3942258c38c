package decorder.pipeline;

import decorder.data.FrameData;
import decorder.model.Frame;

import java.awt.image.BufferedImage;

/** Where a decoder writes its pixels: 3 bytes a pixel, R G B, into the frame's image. */
public class Sink {
	public int pixelSize = 3;
	public Frame frame;

	public Sink(Frame frame) {
		this.frame = frame;
	}

	/** Writes a tile of rect's size (rows of rect.width() pixels from off) at rect, clipped to the image. */
	public void writeTile(byte[] tile, int off, FrameData rect) {
		BufferedImage image = frame.image;
		int w = Math.min(rect.width(), image.getWidth() - rect.left);
		int h = Math.min(rect.height(), image.getHeight() - rect.top);
		if (w <= 0 || h <= 0 || rect.left < 0 || rect.top < 0) {
			return;
		}
		int[] rgb = new int[w * h];
		for (int y = 0; y < h; y++) {
			int i = off + y * rect.width() * pixelSize;
			for (int x = 0; x < w; x++, i += pixelSize) {
				rgb[y * w + x] = (tile[i] & 0xFF) << 16 | (tile[i + 1] & 0xFF) << 8 | (tile[i + 2] & 0xFF);
			}
		}
		image.setRGB(rect.left, rect.top, w, h, rgb, 0, w);
	}
}
