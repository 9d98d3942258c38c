package stubs.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in's commands, one a line (from stdin, or RemoteSide.command in a test). Another part
 * of the stand-in adds its own with register(name, usage, command).
 */
public final class Console {

	/** A command; args is the rest of the line after its name (may be empty). */
	public interface Command {
		void run(String args) throws Exception;
	}

	private final RemoteSide side;
	private final Map<String, Command> commands = new TreeMap<>();
	private final Map<String, String> usages = new TreeMap<>();

	Console(RemoteSide side) {
		this.side = side;
		register("send", "send <index> <type> [hex data]: a frame on the data channel", args -> {
			String[] a = args.trim().split("\\s+", 3);
			byte[] data = a.length > 2 ? Frame.fromHex(a[2]) : null;
			open(Protocol.DATA).send(Integer.parseInt(a[0]), Integer.parseInt(a[1]), data);
		});
		register("sendto", "sendto <kind> <index> <type> [hex data]: a frame on the channel of kind 0, 1 or 2", args -> {
			String[] a = args.trim().split("\\s+", 4);
			byte[] data = a.length > 3 ? Frame.fromHex(a[3]) : null;
			open(Integer.parseInt(a[0])).send(Integer.parseInt(a[1]), Integer.parseInt(a[2]), data);
		});
		register("raw", "raw <hex bytes>: bytes as they are on the data channel", args -> {
			open(Protocol.DATA).sendRaw(Frame.fromHex(args), "raw " + args.trim());
		});
		register("drop", "drop: closes every channel under the viewer (a lost session)", args -> {
			int n = 0;
			for (Channel ch : side.channels()) {
				ch.drop();
				n++;
			}
			side.log("dropped " + n + " channel(s)");
		});
		register("set", "set key=value ...: a setting (host, description, label, bpp, control) or, as call.key=value, "
				+ "a key of a web API reply (call.key= empties it, -call.key removes it)", side::set);
		register("help", "help: lists the commands", args -> {
			usages.values().forEach(side::log);
		});
	}

	/** Adds (or replaces) a command. */
	public synchronized void register(String name, String usage, Command command) {
		commands.put(name, command);
		usages.put(name, usage);
	}

	private Channel open(int kind) throws IOException {
		Channel ch = side.channel(kind);
		if (ch == null) {
			throw new IOException("no open " + Protocol.kindName(kind) + " channel");
		}
		return ch;
	}

	/** Runs one command line; errors are logged, not thrown. */
	public void run(String line) {
		String text = line.trim();
		if (text.isEmpty()) {
			return;
		}
		int sp = text.indexOf(' ');
		String name = sp < 0 ? text : text.substring(0, sp);
		Command command;
		synchronized (this) {
			command = commands.get(name);
		}
		if (command == null) {
			side.log("unknown command '" + name + "' (help lists them)");
			return;
		}
		try {
			command.run(sp < 0 ? "" : text.substring(sp + 1));
		} catch (Exception e) {
			side.log(name + ": " + e);
		}
	}

	/** Reads commands until the input ends. */
	void readFrom(InputStream input) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(input));
		String line;
		while ((line = in.readLine()) != null) {
			run(line);
		}
	}
}
