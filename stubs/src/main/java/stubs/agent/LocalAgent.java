package stubs.agent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the local agent that launches the viewer, which this repository does not hold: it
 * listens on 127.0.0.1:&lt;port&gt; (the viewer's launch key localserverport), logs what each
 * viewer sends over the link ('I' with its session's user id, guid and room id; 'A' and 'V' on
 * close) and sends the window commands typed on stdin to every viewer linked: show ('S'),
 * inactive ('U'), hide ('H'), close ('C'), allclose ('X'), reject &lt;room id&gt; ('R' and the
 * id). A text goes as u32 LE length and UTF-8 bytes.
 * <p>
 * Start: {@code LocalAgent <port>}
 */
public final class LocalAgent {
	private static final Map<String, Character> COMMANDS = Map.of("show", 'S', "inactive", 'U', "hide", 'H',
			"close", 'C', "allclose", 'X', "reject", 'R');
	private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss");

	private final List<Socket> viewers = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("usage: LocalAgent <port>");
			System.exit(2);
		}
		LocalAgent agent = new LocalAgent();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			for (int n = 1;; n++) {
				try {
					Socket s = server.accept();
					agent.viewers.add(s);
					int id = n;
					new Thread(() -> agent.read(s, "viewer#" + id), "viewer#" + id).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "accept");
		accept.setDaemon(true);
		accept.start();
		log("local agent on 127.0.0.1:" + server.getLocalPort() + "; commands: " + String.join(", ", COMMANDS.keySet())
				+ " (reject <room id>)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			agent.command(line.trim());
		}
		Thread.currentThread().join();
	}

	static synchronized void log(String line) {
		System.out.println(TIME.format(new Date()) + " " + line);
	}

	/** Logs what a viewer sends until it closes the link. */
	void read(Socket s, String name) {
		log(name + " linked");
		try (DataInputStream in = new DataInputStream(s.getInputStream())) {
			int c;
			while ((c = in.read()) >= 0) {
				if (c == 'I') {
					log(name + " sent 'I': urid=" + text(in) + " guid=" + text(in) + " room=" + text(in));
				} else {
					log(name + " sent '" + (char) c + "'");
				}
			}
		} catch (IOException e) {
			// the link ended
		}
		viewers.remove(s);
		log(name + " closed the link");
	}

	private static String text(DataInputStream in) throws IOException {
		byte[] n = new byte[4];
		in.readFully(n);
		byte[] b = new byte[(n[0] & 0xFF) | (n[1] & 0xFF) << 8 | (n[2] & 0xFF) << 16 | (n[3] & 0xFF) << 24];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** "hide", "reject R1001", ...: the command to every viewer linked. */
	void command(String line) {
		String[] word = line.split("\\s+", 2);
		Character c = COMMANDS.get(word[0]);
		if (c == null) {
			if (!line.isEmpty()) {
				log("unknown command '" + word[0] + "': " + String.join(", ", COMMANDS.keySet()));
			}
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(c);
		if (c == 'R') {
			byte[] b = (word.length > 1 ? word[1] : "").getBytes(StandardCharsets.UTF_8);
			out.write(new byte[] { (byte) b.length, (byte) (b.length >> 8), (byte) (b.length >> 16), (byte) (b.length >> 24) }, 0, 4);
			out.write(b, 0, b.length);
		}
		for (Socket s : viewers) {
			try {
				s.getOutputStream().write(out.toByteArray());
			} catch (IOException e) {
				log("send: " + e.getMessage());
			}
		}
		log("sent '" + c + "'" + (c == 'R' && word.length > 1 ? " " + word[1] : "") + " to " + viewers.size() + " viewer(s)");
	}
}
