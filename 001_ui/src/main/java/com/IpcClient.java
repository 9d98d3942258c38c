package com;

import java.io.IOException;

/**
 * The viewer's link to the local agent over loopback (launch key localserverport): single
 * command characters, one byte each, as 'A' and 'V' on close.
 */
public final class IpcClient {
	private final SocketClient socket = new SocketClient();

	public boolean connect(int port) {
		return socket.connect("127.0.0.1", port);
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	/** Sends the low 8 bits of ch. */
	public void send(char ch) throws IOException {
		socket.write(new byte[] { (byte) ch }, 0, 1);
	}
}
