package com.net;

import app.AppContext;
import com.SessionInfo;
import com.SocketClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * One connection of the session to the relay (vhubIp:vhubPort of the session info): the session's
 * data channel, the screen stream and each file transfer use one of their own. Connecting joins
 * the session's room: the first frame says which channel the connection carries (200/0 with the
 * type as its one data byte, the frame the remote side sends as 200/0 payload 2 to ask for a file
 * channel); leaving sends 200/8. Reads and writes move exactly the bytes asked for, through
 * com.SocketClient.
 */
public class ByteSource {

	/** Stream state of the connection: cleared while the session is taken down. */
	public static final class Streams {
		private boolean active = true;
		private boolean running = true;
		/** Raw bytes that follow the tile data of the screen message being decoded. */
		public int tailLength;

		public void setActive(boolean active) {
			this.active = active;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	/** The relay room this connection joined by connecting; leave() says the channel closes. */
	public final class Room {
		public void leave() {
			byte[] close = { (byte) 200, 1, 0, 0, 0, 8 };
			sendBytes(close, 0, close.length);
		}
	}

	public final Streams streams = new Streams();
	public final Room room = new Room();
	public InputStream inputStream;

	private SocketClient client;
	private int type;
	private boolean connected;

	public ByteSource() {
	}

	/** The channel this connection carries: 0 the session's data channel, 1 screen, 2 file transfer. */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Connects to the relay named in the session info (vhubIp/vhubPort: the viewer-init reply,
	 * or the launch keys of productType 1) and, with join, announces the channel type. Returns
	 * false when no relay is named or it cannot be reached.
	 */
	public boolean connect(boolean join) {
		SessionInfo info = AppContext.getInstance().getSessionInfo();
		if (info.vhubIp == null || info.vhubIp.length() == 0 || info.vhubPort == null || info.vhubPort.length() == 0) {
			System.out.println("ByteSource : no relay address");
			return false;
		}
		try {
			if (!connect(info.vhubIp, Integer.parseInt(info.vhubPort.trim()))) {
				return false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		if (join) {
			byte[] hello = { (byte) 200, 6, 0, 0, 0, 0, 1, 0, 0, 0, (byte) type };
			return sendBytes(hello, 0, hello.length);
		}
		return true;
	}

	public boolean connect(String host, int port) {
		try {
			Socket socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			client = new SocketClient();
			client.attach(socket);
			inputStream = socket.getInputStream();
			connected = true;
			streams.setActive(true);
			streams.setRunning(true);
			return true;
		} catch (IOException e) {
			System.out.println("ByteSource : cannot connect to " + host + ":" + port + " (" + e.getMessage() + ")");
			return false;
		}
	}

	/** Reads exactly n bytes into b at off; a length-0 read succeeds at once. */
	public boolean recvBytes(byte[] b, int off, int n) {
		if (n == 0) {
			return true;
		}
		if (!connected || !streams.running) {
			return false;
		}
		try {
			if (client.read(b, off, n) == n) {
				return true;
			}
		} catch (Exception e) {
			// closed under the reader
		}
		connected = false;
		return false;
	}

	public boolean sendBytes(byte[] b, int off, int n) {
		if (!connected || !streams.active) {
			return false;
		}
		try {
			client.write(b, off, n);
		} catch (IOException e) {
			connected = false;
		}
		return connected;
	}

	/** Bytes that can be read without blocking. */
	public int pendingBytes() {
		try {
			return connected ? inputStream.available() : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
		if (client != null) {
			client.close();
		}
	}
}
