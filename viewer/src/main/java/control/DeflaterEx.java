package control;

import java.util.zip.Deflater;

/**
 * A Deflater whose deflate(byte[]) ends with a sync flush, so each call's output can be inflated
 * in full by the peer while the stream goes on.
 */
public class DeflaterEx extends Deflater {

	public DeflaterEx(int level, boolean nowrap) {
		super(level, nowrap);
	}

	/** Compresses the input set so far and sync-flushes it; returns the bytes written to b. */
	@Override
	public int deflate(byte[] b) {
		return deflate(b, 0, b.length, SYNC_FLUSH);
	}
}
