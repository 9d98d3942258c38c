package stubs.remote;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One connection of the session to the relay. The viewer's first frame (200/0 with one data byte)
 * says which channel it carries: 0 the data channel, 1 the screen stream, 2 a file transfer. Every
 * frame received after it is logged, one line each, and handed to the stand-in's handlers.
 */
public final class Channel {
	private static final AtomicInteger IDS = new AtomicInteger();

	private final int id = IDS.incrementAndGet();
	private final RemoteSide side;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private volatile int kind = -1;
	private volatile boolean dropped = false;

	Channel(RemoteSide side, Socket socket, InputStream in) throws IOException {
		this.side = side;
		this.socket = socket;
		this.in = new DataInputStream(in);
		this.out = socket.getOutputStream();
	}

	/** Protocol.DATA, SCREEN or FILE; -1 before the first frame. */
	public int kind() {
		return kind;
	}

	/** "data#3": the kind and the connection's number, as the log names it. */
	public String name() {
		return Protocol.kindName(kind) + "#" + id;
	}

	public boolean isOpen() {
		return !socket.isClosed();
	}

	void run() {
		try {
			Frame first = Frame.read(in);
			if (first == null || first.index != 200 || first.type != 0 || first.length() != 1) {
				side.log("relay: connection #" + id + " did not open a channel: "
						+ (first == null ? "closed" : Protocol.describe(first)));
				return;
			}
			kind = first.payload[0] & 0xFF;
			side.log("open " + name() + " (recv " + Protocol.describe(first) + ")");
			side.opened(this);
			Frame f;
			while ((f = Frame.read(in)) != null) {
				side.log("recv " + name() + " " + Protocol.describe(f));
				side.dispatch(this, f);
			}
			side.log("closed " + name() + " by the viewer");
		} catch (IOException e) {
			side.log("closed " + name() + (dropped ? " (dropped)" : ": " + e.getMessage()));
		} finally {
			close();
			side.closed(this);
		}
	}

	public void send(int index, int type, byte[] payload) throws IOException {
		send(new Frame(index, type, payload));
	}

	public synchronized void send(Frame f) throws IOException {
		out.write(f.encode());
		out.flush();
		side.log("send " + name() + " " + Protocol.describe(f));
	}

	/** Bytes outside the frame layout (the screen stream's messages); what says what they are. */
	public synchronized void sendRaw(byte[] b, String what) throws IOException {
		out.write(b);
		out.flush();
		side.log("send " + name() + " " + what + " (" + b.length + " bytes)");
	}

	/** Closes the connection under the viewer (a lost session). */
	public void drop() {
		dropped = true;
		close();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
