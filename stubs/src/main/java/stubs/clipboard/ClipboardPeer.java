package stubs.clipboard;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the clipboard daemon's peer (the viewer side, not in this repository). Listens on
 * 127.0.0.1:&lt;port&gt; for one daemon, prints each frame it receives (images are saved as
 * peer-image-N.png in the working directory) and sends what stdin asks for:
 * "text &lt;text&gt;" ('4'), "image &lt;file&gt;" ('3'), "stop" ('2'). Ends when the daemon hangs up.
 * Frames: one type byte; for '3' and '4' a little-endian int32 length and the payload.
 */
public class ClipboardPeer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		System.out.println("listening on 127.0.0.1:" + args[0]);
		Socket socket = server.accept();
		System.out.println("daemon connected");
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(() -> receive(socket));
		reader.setDaemon(true);
		reader.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("text ")) {
				send(out, '4', line.substring(5).getBytes());
			} else if (line.startsWith("image ")) {
				send(out, '3', Files.readAllBytes(Paths.get(line.substring(6).trim())));
			} else if (line.trim().equals("stop")) {
				out.write('2');
				out.flush();
			} else if (!line.isBlank()) {
				System.out.println("commands: text <text> | image <file> | stop");
			}
		}
		reader.join();
	}

	private static void send(DataOutputStream out, char type, byte[] payload) throws IOException {
		out.write(type);
		out.writeInt(Integer.reverseBytes(payload.length));
		out.write(payload);
		out.flush();
		System.out.println("sent '" + type + "' " + payload.length + " bytes");
	}

	private static void receive(Socket socket) {
		int images = 0;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				char type = (char) in.readUnsignedByte();
				if (type != '3' && type != '4') {
					System.out.println("received '" + type + "'");
					continue;
				}
				byte[] payload = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(payload);
				if (type == '4') {
					System.out.println("received '4' text: " + new String(payload));
				} else {
					Path file = Paths.get("peer-image-" + (++images) + ".png");
					Files.write(file, payload);
					System.out.println("received '3' image, " + payload.length + " bytes, saved as " + file);
				}
			}
		} catch (EOFException e) {
			System.out.println("daemon closed the connection");
		} catch (IOException e) {
			System.out.println("connection lost: " + e);
		}
		System.exit(0);
	}
}
