package decorder.data;

/** A rectangle of the remote screen; right and bottom are exclusive. */
public class FrameData {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	public int getWidth() {
		return width();
	}

	public int getHeight() {
		return height();
	}
}
