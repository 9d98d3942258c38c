package decorder.viewer;

import com.net.ByteSource;

import decorder.input.BatchInput;
import decorder.scapDec.DecoderBase;

/**
 * The screen stream: a connection of its own whose messages it hands to the decoder, one after
 * the other. A message starts with u8 encoding (the decoder's decoderType, 74 for TileDecoder),
 * u16 LE number of spans, u8 length of the raw tail after the tile data; the decoder reads the
 * rest (each span's rectangle, JPEG strips, deflated tiles, the tail).
 */
public class ScreenConnector implements Runnable {
	private final ByteSource source;
	private final DecoderBase decoder;
	private volatile boolean running;
	private Thread thread;

	public ScreenConnector(ByteSource source, DecoderBase decoder) {
		this.source = source;
		this.decoder = decoder;
	}

	public void start() {
		running = true;
		thread = new Thread(this, "screen");
		thread.start();
	}

	public void run() {
		byte[] header = new byte[4];
		BatchInput batch = new BatchInput();
		try {
			while (running && source.recvBytes(header, 0, header.length)) {
				if ((header[0] & 0xFF) != decoder.decoderType) {
					System.out.println("screen : unknown encoding " + (header[0] & 0xFF));
					break;
				}
				batch.count = (header[1] & 0xFF) | (header[2] & 0xFF) << 8;
				source.streams.tailLength = header[3] & 0xFF;
				decoder.decode(batch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		running = false;
	}

	public void close() {
		running = false;
		source.disconnect();
	}
}
