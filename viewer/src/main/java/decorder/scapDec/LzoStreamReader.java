/*
 * Reads a byte stream from a ByteSource that arrives as chunks, each prefixed by a two-byte
 * little-endian length, and hands out decoded bytes to callers. Most reads pass through a staging
 * buffer: bufferPos and bufferEnd mark the unread decoded bytes at its start, while raw chunk
 * bytes are received at writePos, above that region. One path feeds chunks to the
 * ZipStateInflater, whose state can be saved and reloaded. Another path decompresses chunks with
 * unlzo through the window array. Small records and single bytes are read through the shared
 * header array.
 */
package decorder.scapDec;

import com.net.ByteSource;
import decorder.protocol.BinaryRecord;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

public class LzoStreamReader {
	/**
	 * A chunk of exactly this length sets atEnd, which lets flush run a further decode pass.
	 */
	private static int maxChunkSize = 65535;
	private static int bufferSize = 131072;
	private static int halfBufferSize = 65536;
	private static int retryLimit = 3;

	byte[] buffer;
	private ByteSource source;
	private unlzo lzo;
	private byte[] window;
	private int writePos;
	private int bufferPos;
	private int bufferEnd;
	ZipStateInflater decoder;
	byte[] header;
	boolean atEnd;

	public LzoStreamReader(ByteSource source) {
		// 131072 + 65536 - 1 = 196607 bytes. Decoded data occupies [0, 131072) and raw chunks land
		// from writePos = 131072, so the largest chunk of 65535 bytes ends exactly at 196607.
		buffer = new byte[(bufferSize + halfBufferSize) - 1];
		// 196607 - 65536 + 1 = 131072 bytes, the target for unlzo output.
		window = new byte[buffer.length - halfBufferSize + 1];
		header = new byte[500];
		this.source = source;
		this.writePos = bufferSize;
		this.bufferPos = 0;
		this.bufferEnd = 0;
		this.decoder = new ZipStateInflater((byte) 0);
		this.lzo = new unlzo();
		this.atEnd = false;
	}

	/**
	 * Restores the constructor's positions and builds fresh decoders, but keeps the same arrays
	 * and source.
	 */
	private void reset() {
		this.writePos = bufferSize;
		this.bufferPos = 0;
		this.bufferEnd = 0;
		this.decoder = new ZipStateInflater((byte) 0);
		this.lzo = new unlzo();
		this.atEnd = false;
	}

	/**
	 * Only acts after a chunk of length maxChunkSize. It decodes into the start of buffer without
	 * changing bufferPos or bufferEnd.
	 */
	public final void flush() {
		if (atEnd) {
			decode(buffer, 0, bufferSize);
		}
	}

	public final byte[] saveState() {
		return this.decoder.saveState();
	}

	/**
	 * A null state returns 0 and leaves the decoder untouched.
	 */
	public final int loadState(byte[] in) {
		return in != null ? decoder.inflater.streamLoad(in, in.length) : 0;
	}

	/**
	 * object.size() must not exceed the 500-byte header array.
	 */
	public final boolean transferTo(BinaryRecord object) {
		if (!read(header, 0, object.size())) {
			return false;
		}
		object.read(header, 0);
		return true;
	}

	private boolean readFully(byte[] out, int off, int len) {
		while (len > 0) {
			int val = decode(out, off, len);
			if (val < 0) {
				return false;
			}
			off += val;
			len -= val;
		}
		return true;
	}

	/**
	 * Three paths: the request fits in the buffered bytes; a request of 131072 bytes or more after
	 * draining the buffer is decoded straight into out; otherwise the buffer is refilled and
	 * copied. For example, with 10 bytes buffered and len 30, 10 are copied and then one refill
	 * supplies the other 20.
	 */
	public final boolean read(byte[] out, int off, int len) {
		int avail = available();
		if (avail >= len) {
			System.arraycopy(buffer, bufferPos, out, off, len);
			bufferPos += len;
			return true;
		}
		System.arraycopy(buffer, bufferPos, out, off, avail);
		// Marks the buffer empty before refilling.
		bufferEnd = bufferPos;
		len -= avail;
		off += avail;
		if (len >= bufferSize) {
			while (len > 0) {
				int val = decode(out, off, len);
				if (val < 0) {
					return false;
				}
				off += val;
				len -= val;
			}
			return true;
		} 
		int val;
		while (len > 0) {
			if ((val = decode(buffer, 0, bufferSize)) < 0) {
				return false;
			}
			bufferEnd = val;
			bufferPos = 0;
			val = Math.min(len, val);
			System.arraycopy(buffer, bufferPos, out, off, val);
			bufferPos += val;
			len -= val;
			off += val;
		}
		return true;
	}

	/**
	 * Same as read, except that small remainders refill through decodeChunk, passing the remaining
	 * length and the raw flag.
	 */
	private boolean readDecoded(byte[] out, int off, int len, boolean raw) {
		int avail = available();
		if (avail >= len) {
			System.arraycopy(buffer, bufferPos, out, off, len);
			bufferPos += len;
			return true;
		}
		System.arraycopy(buffer, bufferPos, out, off, avail);
		bufferEnd = bufferPos;
		len -= avail;
		off += avail;
		if (len >= bufferSize) {
			while (len > 0) {
				int val = decode(out, off, len);
				if (val < 0) {
					return false;
				}
				off += val;
				len -= val;
			}
			return true;
		} 
		int val;
		while (len > 0) {
			val = decodeChunk(buffer, 0, len, raw);
			if (val < 0) {
				return false;
			}
			bufferEnd = val;
			bufferPos = 0;
			val = Math.min(len, val);
			System.arraycopy(buffer, bufferPos, out, off, val);
			bufferPos += val;
			len -= val;
			off += val;
		}
		return true;
	}

	public final int readUnsignedByte() {
		read(header, 0, 1);
		// Masking maps the signed byte to 0..255, so 0xFF gives 255 rather than -1.
		return 0 | (header[0] & 0XFF);
	}

	public final byte readByte() {
		read(header, 0, 1);
		return header[0];
	}

	private void discardByte(byte num) {
		read(header, 0, 1);
	}

	private byte[] readHeader() {
		byte[] dst = new byte[2];
		read(dst, 0, 2);
		return dst;
	}

	public final void readHeaderInto(byte[] out) {
		read(out, 0, 2);
	}

	/**
	 * Same staging logic as read, but each refill is one unlzo block from readLzoBlockInto rather
	 * than inflater output.
	 */
	public final boolean fill(byte[] out, int off, int len) {
		int avail = available();
		if (avail >= len) {
			System.arraycopy(this.buffer, bufferPos, out, off, len);
			bufferPos += len;
			return true;
		}
		System.arraycopy(this.buffer, bufferPos, out, off, avail);
		bufferEnd = bufferPos;
		len -= avail;
		off += avail;
		if (len >= bufferSize) {
			int val;
			while (len > 0) {
				val = readLzoBlockInto(out, off);
				if (val < 0) {
					return false;
				}
				off += val;
				len -= val;
			}
			return true;
		} 
		while (len > 0) {
			int val = readLzoBlockInto(buffer, 0);
			if (val < 0) {
				return false;
			}
			bufferEnd = val;
			bufferPos = 0;
			val = Math.min(len, val);
			System.arraycopy(buffer, bufferPos, out, off, val);
			bufferPos += val;
			len -= val;
			off += val;
		}
		return true;
	}

	public final void setListener(DataListener listener) {
	}

	private boolean pumpTo(BinaryRecord object) {
		if (!fill(header, 0, object.size())) {
			return false;
		}
		object.read(header, 0);
		return true;
	}

	private boolean tryPumpTo(BinaryRecord object) {
		if (fillFromSource(header, object.size())) {
			object.read(header, 0);
			return true;
		}
		return false;
	}

	private int readLzoChunk() {
		boolean complete;
		if (source.recvBytes(header, 0, 2)) {
			// Little-endian: header[0] = 0x34 and header[1] = 0x12 give 0x1234 = 4660.
			int chunkLen = (((header[1] & 0XFF) << 8) | (header[0] & 0XFF));
			if (source.recvBytes(buffer, 0, chunkLen)) {
				complete = true;
			} else {
				return -1;
			}
			if (complete) {
				unlzo.decompress(window, buffer, chunkLen);
				// Copies chunkLen bytes (the compressed length, not the decompressed one) into
				// buffer from offset 65536.
				System.arraycopy(window, 0, buffer, halfBufferSize, chunkLen);
				return chunkLen;
			}
		}
		return -1;
	}

	public final boolean fillFromSource(byte[] out, int length) {
		if (!source.recvBytes(out, 0, length)) {
			return false;
		} 
		return true;
	}

	private byte[] readLzoBlock() {
		boolean complete;
		if (source.recvBytes(header, 0, 2)) {
			int chunkLen = (((header[1] & 0XFF) << 8) | (header[0] & 0XFF));
			if (source.recvBytes(buffer, 0, chunkLen)) {
				complete = true;
			} else {
				return null;
			}
			if (complete) {
				unlzo.decompress(window, buffer, chunkLen);
				System.arraycopy(window, 0, buffer, halfBufferSize, chunkLen);
				return window;
			}
		}
		return null;
	}

	private int readLzoBlockInto(byte[] out, int off) {
		int len;
		if (source.recvBytes(header, 0, 2)) {
			int chunkLen = (((header[1] & 0XFF) << 8) | (header[0] & 0XFF));
			if (!source.recvBytes(buffer, 0, chunkLen)) {
				return -1;
			}
			len = unlzo.decompress(window, buffer, chunkLen);
			// Rejects a negative length, output larger than window, or output that would overrun
			// out from off, and returns -1 before copying.
			if (len < 0 || len > window.length || off < 0 || len > out.length - off) {
				return -1;
			}
			System.arraycopy(window, 0, out, off, len);
			return len;
		}
		return -1;
	}

	private int available() {
		return bufferEnd - bufferPos;
	}

	/**
	 * New input is read only once the inflater has consumed everything, so one chunk can serve
	 * several calls. Its bytes sit at buffer[writePos, writePos + len).
	 */
	public final int decode(byte[] out, int off, int len) {
		decoder.setOutput(out, off, len);
		if (decoder.inflater.getRemaining() == 0) {
			int val = readChunkHeader();
			decoder.setInput(buffer, writePos, val);
		}
		return decoder.inflateOutput();
	}

	private int decodeChunk(byte[] out, int off, int len, boolean raw) {
		decoder.setOutput(out, off, len);
		if (decoder.inflater.getRemaining() == 0) {
			int val = readChunkHeader();
			decoder.setInput(buffer, writePos, val);
		}
		// If raw is false, no inflation runs and len is returned as if it had all been produced.
		if (raw) {
			return decoder.inflateOutput();
		}
		return len;
	}

	private int decodeFully(byte[] out, int off, int len, boolean raw) {
		decoder.setOutput(out, off, len);
		int val;
		// Keeps reading chunks until one reports a positive length, so zero-length chunks are
		// skipped.
		do {
			val = readChunkHeader();
			decoder.setInput(buffer, writePos, val);
		} while (val <= 0);

		if (raw) {
			return decoder.inflateOutput();
		}
		return len;
	}

	private int readChunkHeader() {
		// Each chunk is prefixed by a little-endian 16-bit length
		if (source.recvBytes(header, 0, 2)) {
			int len = (((header[1] & 0XFF) << 8) | (header[0] & 0XFF));
			if (source.recvBytes(buffer, writePos, len)) {
				// atEnd reflects only the latest chunk and is cleared by any shorter one.
				atEnd = len == maxChunkSize;
			} else {
				return -1;
			}
			return len;
		}
		return -1;
	}

	/**
	 * Allocates nothing, so buffer, window, header, source and both decoders stay null.
	 */
	LzoStreamReader() {};

	/**
	 * Builds a new Image whose pixels come from arg's producer through a PassThroughImageFilter,
	 * using the default Toolkit.
	 */
	private static Image copyImage(Image arg) {
		PassThroughImageFilter filter = new PassThroughImageFilter();
		FilteredImageSource source = new FilteredImageSource(arg.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(source);
	}
}
