package stubs.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the remote PC's input: a control request (202/0) is answered with the control state
 * (202/1) of the setting "grant" (default 3: keyboard and mouse); the log decodes the viewer's
 * pointer (202/21: s16 x, s16 y, u8 buttons) and key frames (202/20: u8 down 1 / up 0, u16 0,
 * u32 X11 keysym, u16 state, bit 0 caps lock, bit 3 shift).
 */
public final class InputPeer {
	private static final Map<Integer, String> KEYSYMS = new HashMap<>();

	static {
		String[] names = { "ff08 BackSpace", "ff09 Tab", "ff0b Clear", "ff0d Return", "ff1b Escape", "ffff Delete",
				"ff50 Home", "ff51 Left", "ff52 Up", "ff53 Right", "ff54 Down", "ff55 Prior", "ff56 Next", "ff57 End",
				"ff63 Insert", "ff7f Num_Lock", "ffe1 Shift_L", "ffe3 Control_L", "ffe5 Caps_Lock", "ffe7 Meta_L",
				"ffe9 Alt_L", "ffeb Hangul", "20 space" };
		for (String n : names) {
			KEYSYMS.put(Integer.parseInt(n.substring(0, n.indexOf(' ')), 16), n.substring(n.indexOf(' ') + 1));
		}
		for (int f = 1; f <= 12; f++) {
			KEYSYMS.put(0xffbd + f, "F" + f);
		}
	}

	static void install(RemoteSide side) {
		side.settings.put("grant", "3");
		Protocol.register(202, 21, f -> f.length() < 5 ? null
				: "x=" + (short) Frame.readShort(f.payload, 0) + " y=" + (short) Frame.readShort(f.payload, 2)
						+ " buttons=" + (f.payload[4] & 0xFF));
		Protocol.register(202, 20, f -> f.length() < 9 ? null
				: (f.payload[0] != 0 ? "down " : "up ") + keysym(Frame.readInt(f.payload, 3))
						+ " state=" + Frame.readShort(f.payload, 7));
		side.onFrame(202, 0, (ch, f) -> ch.send(202, 1, new byte[] { (byte) Integer.parseInt(side.settings.get("grant")) }));
	}

	/** "0xff0d Return", "0x41 'A'". */
	private static String keysym(int k) {
		String name = KEYSYMS.get(k);
		if (name == null && k > 0x20 && k < 0x7f) {
			name = "'" + (char) k + "'";
		}
		return String.format("0x%x", k) + (name != null ? " " + name : "");
	}
}
