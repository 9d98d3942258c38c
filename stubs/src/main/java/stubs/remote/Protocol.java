package stubs.remote;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The names of the channel messages for the log, and the decoders of the payloads whose meaning
 * is known. Another part of the stand-in adds its decoder with register(index, type, describer).
 */
public final class Protocol {

	/** One line that says what a frame's payload means. */
	public interface Describer {
		String describe(Frame frame);
	}

	/** Channel kinds: the data byte of the 200/0 frame that opens a connection. */
	public static final int DATA = 0, SCREEN = 1, FILE = 2;

	private static final Map<Integer, String> NAMES = new ConcurrentHashMap<>();
	private static final Map<Integer, Describer> DESCRIBERS = new ConcurrentHashMap<>();

	static {
		name(200, 0, "channel open");
		name(200, 7, "channel connect fail");
		name(200, 8, "channel close");
		name(201, 0, "nop request");
		name(201, 1, "nop reply");
		name(202, 0, "control request");
		name(202, 1, "control state");
		name(202, 3, "control suspend");
		name(202, 4, "control resume");
		name(202, 20, "key");
		name(202, 21, "pointer");
		name(204, -1, "draw");
		name(204, 30, "cross-draw start");
		name(204, 31, "cross-draw end");
		name(205, -1, "monitors");
		name(206, -1, "favorite");
		name(206, 150, "ctrl-alt-del");
		name(206, 151, "send-file request");
		name(207, -1, "system info");
		name(208, -1, "process list");
		name(209, -1, "file transfer");
		name(210, -1, "drag-drop file transfer");
		name(212, -1, "reboot connect");
		name(213, -1, "session share");
		name(215, -1, "clipboard");
		name(215, 0, "clipboard request");
		name(218, -1, "reconnect");
		name(220, -1, "remote info");
		name(221, -1, "chat");
		name(222, 0, "screen suspend");
		name(222, 1, "screen resume");
		name(223, 0, "resolution");
		name(223, 1, "resolution list");
		name(226, -1, "session state");
		register(200, 0, f -> f.length() == 1 ? "kind " + kindName(f.payload[0]) : null);
		register(220, -1, f -> RemoteInfo.describe(f.payload));
	}

	private static int key(int index, int type) {
		return index << 16 | (type & 0xFFFF);
	}

	/** type -1: every type of the index without a name of its own. */
	public static void name(int index, int type, String name) {
		NAMES.put(key(index, type), name);
	}

	/** type -1: every type of the index without a describer of its own. */
	public static void register(int index, int type, Describer describer) {
		DESCRIBERS.put(key(index, type), describer);
	}

	public static String kindName(int kind) {
		return kind == DATA ? "data" : kind == SCREEN ? "screen" : kind == FILE ? "file" : "kind" + kind;
	}

	/** "202/1 control state len=1: <decoded, or the payload in hex>". */
	public static String describe(Frame f) {
		String name = NAMES.getOrDefault(key(f.index, f.type), NAMES.get(key(f.index, -1)));
		Describer d = DESCRIBERS.getOrDefault(key(f.index, f.type), DESCRIBERS.get(key(f.index, -1)));
		String text = (d != null) ? d.describe(f) : null;
		if (text == null && f.payload != null) {
			String hex = Frame.hex(f.payload);
			text = hex.length() > 96 ? hex.substring(0, 96) + "..." : hex;
		}
		return f.index + "/" + f.type + (name != null ? " " + name : "") + " len=" + f.length()
				+ (text != null ? ": " + text : "");
	}
}
