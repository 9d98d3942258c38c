package decorder.scapDec;

import com.net.ByteSource;

import decorder.input.BatchInput;
import decorder.pipeline.Sink;
import decorder.region.Span;

/**
 * A decoder of the screen stream: it reads the spans of one screen message from source (raw
 * parts) and reader (the deflated tile stream on the same connection) and writes pixels to output.
 */
public abstract class DecoderBase {
	public int decoderType;
	public int bufferSize;
	public byte[] workBuffer;
	public Sink output;
	public ByteSource source;
	public LzoStreamReader reader;

	public abstract void decode(BatchInput stream);

	/** Reads the screen stream from source (the screen connection) and writes into output. */
	public void setStream(ByteSource source, Sink output) {
		this.source = source;
		this.reader = new LzoStreamReader(source);
		this.output = output;
	}

	/** A span's rectangle: u16 LE left, top, right, bottom (right and bottom exclusive), within the picture. */
	public void readSpan(Span span) {
		byte[] b = new byte[8];
		if (!source.recvBytes(b, 0, 8)) {
			span.left = span.top = span.right = span.bottom = 0;
			return;
		}
		span.left = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
		span.top = (b[2] & 0xFF) | (b[3] & 0xFF) << 8;
		span.right = (b[4] & 0xFF) | (b[5] & 0xFF) << 8;
		span.bottom = (b[6] & 0xFF) | (b[7] & 0xFF) << 8;
		// the picture grows to hold the spans of a remote screen larger than it
		if (span.right > output.frame.image.getWidth() || span.bottom > output.frame.image.getHeight()) {
			output.frame.resize(Math.max(span.right, output.frame.image.getWidth()), Math.max(span.bottom, output.frame.image.getHeight()));
		}
	}

	/** Sends bytes to the remote side on the screen connection. */
	public void sendData(byte[] b, int off, int len) {
		source.sendBytes(b, off, len);
	}
}
