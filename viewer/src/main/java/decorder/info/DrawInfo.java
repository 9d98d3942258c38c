package decorder.info;

import control.Converter;

/** How a stroke is drawn: u16 LE draw type, u32 LE colour 0xRRGGBB, u16 LE line width. */
public class DrawInfo {
	private char drawType;
	private int color;
	private char lineWidth;

	public int size() {
		return 8;
	}

	public void setDrawType(char drawType) {
		this.drawType = drawType;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(char lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void writeTo(byte[] b, int off) {
		System.arraycopy(Converter.getBytesFromCharLE(drawType), 0, b, off, 2);
		System.arraycopy(Converter.getBytesFromIntLE(color), 0, b, off + 2, 4);
		System.arraycopy(Converter.getBytesFromCharLE(lineWidth), 0, b, off + 6, 2);
	}
}
