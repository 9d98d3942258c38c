package control;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An Inflater that keeps the last 32 KB of its output, the deflate window. After a sync flush the
 * window is the whole state of a raw stream, so stateSize/streamSave/streamLoad save it and load
 * it again (as a preset dictionary of a reset raw stream), and inflation goes on from there.
 */
public class InflaterEx extends Inflater {
	private static final int WINDOW_SIZE = 32768;

	private byte[] window = new byte[WINDOW_SIZE];
	private int windowPos = 0;
	private int windowLen = 0;

	public InflaterEx() {
		this(false);
	}

	public InflaterEx(boolean nowrap) {
		super(nowrap);
	}

	/** The second flag asks for the saved state, which every InflaterEx keeps. */
	public InflaterEx(boolean nowrap, boolean keepState) {
		super(nowrap);
	}

	@Override
	public int inflate(byte[] b, int off, int len) throws DataFormatException {
		int n = super.inflate(b, off, len);
		keep(b, off, n);
		return n;
	}

	private void keep(byte[] b, int off, int n) {
		if (n >= WINDOW_SIZE) {
			System.arraycopy(b, off + n - WINDOW_SIZE, window, 0, WINDOW_SIZE);
			windowPos = 0;
			windowLen = WINDOW_SIZE;
			return;
		}
		while (n > 0) {
			int part = Math.min(n, WINDOW_SIZE - windowPos);
			System.arraycopy(b, off, window, windowPos, part);
			windowPos = (windowPos + part) % WINDOW_SIZE;
			windowLen = Math.min(WINDOW_SIZE, windowLen + part);
			off += part;
			n -= part;
		}
	}

	/** Bytes streamSave writes: the window held so far, at most 32 KB. */
	public int stateSize() {
		return windowLen;
	}

	/** Writes the window, oldest byte first, into state; returns its length. */
	public int streamSave(byte[] state) {
		int start = (windowPos - windowLen + WINDOW_SIZE) % WINDOW_SIZE;
		int first = Math.min(windowLen, WINDOW_SIZE - start);
		System.arraycopy(window, start, state, 0, first);
		System.arraycopy(window, 0, state, first, windowLen - first);
		return windowLen;
	}

	/**
	 * Restarts the stream from a window saved by streamSave at a sync-flush point; the input that
	 * follows that point inflates as it would have. Returns the window length loaded.
	 */
	public int streamLoad(byte[] state, int len) {
		reset();
		windowPos = 0;
		windowLen = 0;
		if (len > WINDOW_SIZE) {
			setDictionary(state, len - WINDOW_SIZE, WINDOW_SIZE);
			keep(state, len - WINDOW_SIZE, WINDOW_SIZE);
		} else if (len > 0) {
			setDictionary(state, 0, len);
			keep(state, 0, len);
		}
		return windowLen;
	}
}
