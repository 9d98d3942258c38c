package stubs.remote;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the remote side of a viewer session, which this repository does not hold: the web
 * API, the relay and the agent on the remote PC, in one program on one port of 127.0.0.1. A
 * connection that starts with an HTTP request goes to the web API (WebApi); one that starts with
 * a frame (0xC8: 200/0) is a session channel (Channel), played by the handler of its kind:
 * SessionPeer the data channel, ScreenPeer the screen stream, FilePeer file transfers. Every call
 * and frame is logged, one line each; commands (Console) make it send, drop or change things.
 * <p>
 * Start: {@code RemoteSide <port> <picture file> [key=value ...]} (the keys as the set command).
 * <p>
 * Another part of the stand-in plugs in with onKind (a channel kind's handler), onFrame (the
 * handler of a message index/type), Protocol.register (the log's decoding of a message) and
 * console.register (a command), called from its own install(RemoteSide) listed in the
 * constructor.
 */
public class RemoteSide {

	/** Plays one kind of channel; opened runs when the viewer's channel announces its kind. */
	public interface ChannelHandler {
		void opened(Channel ch) throws IOException;

		default void closed(Channel ch) {
		}
	}

	/** Answers a message the viewer sent. */
	public interface FrameHandler {
		void handle(Channel ch, Frame f) throws IOException;
	}

	private final ServerSocket server;
	private volatile BufferedImage picture;
	/** host, description, label (the remote info), bpp, control (the control state sent at the start). */
	public final Map<String, String> settings = new ConcurrentHashMap<>();
	public final WebApi web;
	public final Console console;
	private final Map<Integer, ChannelHandler> kinds = new ConcurrentHashMap<>();
	private final Map<Integer, FrameHandler> frames = new ConcurrentHashMap<>();
	private final List<Channel> channels = new CopyOnWriteArrayList<>();
	private final List<String> lines = new ArrayList<>();
	private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

	/** port 0 takes a free port (port() tells which). */
	public RemoteSide(int port, BufferedImage picture) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.picture = picture;
		settings.put("host", "remote-pc");
		settings.put("description", "Windows 10 Pro");
		settings.put("label", "127.0.0.1");
		settings.put("bpp", "24");
		settings.put("control", "3");
		web = new WebApi(this, port());
		console = new Console(this);
		SessionPeer.install(this);
		ScreenPeer.install(this);
		ReconnectPeer.install(this);
		RemoteClipboardPeer.install(this);
		ModalPeer.install(this);
		ChatPeer.install(this);
		FilePeer.install(this);
		InputPeer.install(this);
		DrawPeer.install(this);
		SettingsPeer.install(this);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: RemoteSide <port> <picture file> [key=value ...]");
			System.exit(2);
		}
		RemoteSide side = new RemoteSide(Integer.parseInt(args[0]), ImageIO.read(new File(args[1])));
		for (int i = 2; i < args.length; i++) {
			side.set(args[i]);
		}
		side.start();
		side.log("remote side on 127.0.0.1:" + side.port() + " (web API and relay); help lists the commands");
		side.console.readFrom(System.in);
		side.log("end of commands: serving until stopped");
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Accepts connections until stop(). */
	public void start() {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s), "remote-side connection");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "remote-side");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closed already
		}
		channels.forEach(Channel::close);
	}

	private void serve(Socket s) {
		try {
			s.setTcpNoDelay(true);
			BufferedInputStream in = new BufferedInputStream(s.getInputStream());
			in.mark(1);
			int first = in.read();
			in.reset();
			if (first == 200) {
				Channel ch = new Channel(this, s, in);
				channels.add(ch);
				ch.run();
			} else if (first >= 0) {
				web.serve(s, in);
			}
		} catch (IOException e) {
			log("connection: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	/** Runs a command line, as typed on stdin. */
	public void command(String line) {
		console.run(line);
	}

	/** "key=value ...": a setting, or call.key=value for a web API reply (-call.key removes it). */
	public void set(String args) {
		for (String item : args.trim().split("\\s+")) {
			int eq = item.indexOf('=');
			String key = eq < 0 ? item : item.substring(0, eq);
			String value = eq < 0 ? "" : item.substring(eq + 1);
			boolean remove = key.startsWith("-");
			if (remove) {
				key = key.substring(1);
			}
			int dot = key.indexOf('.');
			Map<String, String> target = dot < 0 ? settings : web.reply(key.substring(0, dot));
			String name = dot < 0 ? key : key.substring(dot + 1);
			if (remove) {
				target.remove(name);
			} else if (!key.isEmpty()) {
				target.put(name, value);
			}
		}
		log("set " + args.trim());
	}

	/** A second handler of a kind runs after the first. */
	public void onKind(int kind, ChannelHandler handler) {
		kinds.merge(kind, handler, (first, then) -> new ChannelHandler() {
			public void opened(Channel ch) throws IOException {
				first.opened(ch);
				then.opened(ch);
			}

			public void closed(Channel ch) {
				first.closed(ch);
				then.closed(ch);
			}
		});
	}

	/** type -1: every type of the index without a handler of its own. */
	public void onFrame(int index, int type, FrameHandler handler) {
		frames.put(index << 16 | (type & 0xFFFF), handler);
	}

	void opened(Channel ch) throws IOException {
		ChannelHandler h = kinds.get(ch.kind());
		if (h != null) {
			h.opened(ch);
		}
	}

	void closed(Channel ch) {
		channels.remove(ch);
		ChannelHandler h = kinds.get(ch.kind());
		if (h != null) {
			h.closed(ch);
		}
	}

	void dispatch(Channel ch, Frame f) throws IOException {
		FrameHandler h = frames.getOrDefault(f.index << 16 | f.type, frames.get(f.index << 16 | 0xFFFF));
		if (h != null) {
			h.handle(ch, f);
		}
	}

	/** The open channels, oldest first. */
	public List<Channel> channels() {
		return new ArrayList<>(channels);
	}

	/** The newest open channel of a kind, or null. */
	public Channel channel(int kind) {
		Channel found = null;
		for (Channel ch : channels) {
			if (ch.kind() == kind && ch.isOpen()) {
				found = ch;
			}
		}
		return found;
	}

	public BufferedImage picture() {
		return picture;
	}

	public void setPicture(BufferedImage picture) {
		this.picture = picture;
	}

	/** Prints a line with the time and keeps it for awaitLog. */
	public void log(String line) {
		String stamped;
		synchronized (lines) {
			stamped = time.format(new Date()) + " " + line;
			lines.add(line);
			lines.notifyAll();
		}
		System.out.println(stamped);
	}

	/** The number of lines logged so far: a starting point for awaitLog. */
	public int mark() {
		synchronized (lines) {
			return lines.size();
		}
	}

	/** The first line from line number from on that contains text, waiting up to millis; null if none came. */
	public String awaitLog(String text, int from, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (lines) {
			for (int i = from;; i++) {
				while (i >= lines.size()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						return null;
					}
					lines.wait(left);
				}
				if (lines.get(i).contains(text)) {
					return lines.get(i);
				}
			}
		}
	}
}
