package com;

import control.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import app.AppContext;
import ui.BackgroundImage;

/**
 * The viewer's link to the local agent over loopback (launch key localserverport): command
 * characters, one byte each, a text after them as u32 LE length and UTF-8 bytes. The viewer
 * sends 'I' with its session's user id, guid and room id once it has a session, and 'A', 'V' on
 * close; the agent sends the window commands 'S' show and raise, 'U' inactive, 'H' hide, 'C'
 * close (asks first), 'X' close all at once, and 'R' with a room id (reject that room's viewer).
 */
public final class IpcClient implements Runnable {
	private final SocketClient socket = new SocketClient();

	/** Connects and starts reading the agent's commands. */
	public boolean connect(int port) {
		if (!socket.connect("127.0.0.1", port))
			return false;
		Thread reader = new Thread(this, "ipc");
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	/** Sends the low 8 bits of ch. */
	public void send(char ch) throws IOException {
		socket.write(new byte[] { (byte) ch }, 0, 1);
	}

	/** Sends ch and the texts after it, in one write. */
	public synchronized void send(char ch, String... texts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ch);
		for (String text : texts) {
			byte[] b = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
			out.write(Converter.getBytesFromIntLE(b.length));
			out.write(b);
		}
		socket.write(out.toByteArray(), 0, out.size());
	}

	private String readText() throws IOException {
		byte[] length = new byte[4];
		if (socket.read(length) != 4)
			throw new IOException("ipc closed");
		byte[] b = new byte[Converter.readIntLittleEndian(length)];
		if (b.length > 0 && socket.read(b) != b.length)
			throw new IOException("ipc closed");
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Reads the agent's commands until the link ends; each runs on the event thread. */
	public void run() {
		byte[] b = new byte[1];
		try {
			while (socket.read(b) == 1) {
				final char command = (char) b[0];
				final String text = (command == 'R') ? readText() : null;
				System.out.println("ipc : " + command + (text != null ? " " + text : ""));
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dispatch(command, text);
					}
				});
			}
		} catch (IOException e) {
			// the agent closed the link
		}
	}

	private static void dispatch(char command, String text) {
		BackgroundImage frame = (BackgroundImage) AppContext.getInstance().getMainFrame();
		switch (command) {
		case 'S':
			frame.ipc_activity();
			break;
		case 'U':
			frame.ipc_unactivity();
			break;
		case 'H':
			frame.ipc_hide();
			break;
		case 'C':
			frame.ipc_close();
			break;
		case 'X':
			frame.ipc_allclose();
			break;
		case 'R':
			frame.rejectViewer(text);
			break;
		default:
			System.out.println("ipc : unknown command " + (int) command);
		}
	}
}
