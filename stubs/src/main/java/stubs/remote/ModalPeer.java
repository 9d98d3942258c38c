package stubs.remote;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Plays the remote agent's part in the viewer's favourites, system and process dialogs, its send
 * URL and its session share. A favourite list request (206/100) gets the control-panel list
 * (206/101: the .cpl names joined by &amp;), a system information request (207/2) the system
 * information (207/3: the dialog's tree and table records), a process list request (208/0) the
 * process list (208/1: "count&amp;0&amp;name1&amp;name2..." and a 0 byte, then an icon per process
 * as the dialog's ModalImage.jdata holds them). A command (206/102: url=, folder=, program=,
 * control=) is logged as run on the remote PC; a process to end (208/2) leaves the list. A
 * session-share request (213/0) waits for the command "share accept" (213/1) or "share reject"
 * (213/2). All texts are UTF-8.
 */
public final class ModalPeer {
	private static final String CONTROL_PANEL = "sysdm.cpl&ncpa.cpl&appwiz.cpl&timedate.cpl";

	private final List<String> processes = new CopyOnWriteArrayList<>(
			List.of("explorer.exe", "notepad.exe", "calc.exe", "remote-agent.exe"));

	static void install(RemoteSide side) {
		ModalPeer peer = new ModalPeer();
		Protocol.name(206, 100, "favorite list request");
		Protocol.name(206, 101, "control-panel list");
		Protocol.name(206, 102, "favorite command");
		Protocol.name(207, 2, "system info request");
		Protocol.name(207, 3, "system info");
		Protocol.name(208, 0, "process list request");
		Protocol.name(208, 1, "process list");
		Protocol.name(208, 2, "process kill");
		Protocol.name(213, 0, "session share request");
		Protocol.name(213, 1, "session share start");
		Protocol.name(213, 2, "session share reject");
		for (int[] it : new int[][] { { 206, 101 }, { 206, 102 }, { 207, 3 }, { 208, 1 }, { 208, 2 } }) {
			Protocol.register(it[0], it[1], ModalPeer::text);
		}
		side.onFrame(206, 100, (ch, f) -> ch.send(206, 101, CONTROL_PANEL.getBytes(StandardCharsets.UTF_8)));
		side.onFrame(207, 2, (ch, f) -> ch.send(207, 3, systemInfo(side).getBytes(StandardCharsets.UTF_8)));
		side.onFrame(208, 0, (ch, f) -> ch.send(208, 1, peer.processList()));
		side.onFrame(206, 102, (ch, f) -> side.log("remote PC runs " + text(f)));
		side.onFrame(208, 2, (ch, f) -> {
			peer.processes.remove(text(f));
			side.log("remote PC ended process " + text(f));
		});
		side.onFrame(213, 0, (ch, f) -> side.log("session share asked: answer with share accept or share reject"));
		side.console.register("share", "share accept | share reject: answers the session-share request (213/1, 213/2)",
				args -> {
					Channel ch = side.channel(Protocol.DATA);
					if (ch == null) {
						side.log("share: no open data channel");
					} else {
						ch.send(213, args.trim().equals("accept") ? 1 : 2, null);
					}
				});
	}

	/** The payload's text (a process list's up to its 0 byte). */
	static String text(Frame f) {
		int end = 0;
		while (end < f.length() && f.payload[end] != 0) {
			end++;
		}
		return new String(f.payload == null ? new byte[0] : f.payload, 0, end, StandardCharsets.UTF_8);
	}

	/** The tree "Computer" (key 1) with "Network" (key 2), and a table for each. */
	private static String systemInfo(RemoteSide side) {
		return "0&-1&1&1&3&Computer&0&1&2&1&19&Network&1&1&2&Item&Value&2&Name&" + side.settings.get("host") + "&OS&"
				+ side.settings.get("description") + "&1&2&2&Item&Value&1&Address&" + side.settings.get("label");
	}

	private byte[] processList() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		List<String> names = List.copyOf(processes);
		bytes.write((names.size() + "&0&" + String.join("&", names)).getBytes(StandardCharsets.UTF_8));
		bytes.write(0);
		DataOutputStream icons = new DataOutputStream(bytes);
		icons.writeInt(names.size());
		for (int i = 0; i < names.size(); i++) {
			BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics g = icon.getGraphics();
			g.setColor(Color.getHSBColor(i / (float) names.size(), 0.8f, 0.9f));
			g.fillRect(2, 2, 12, 12);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(icon, "png", png);
			icons.writeInt(i);
			icons.writeInt(png.size());
			png.writeTo(icons);
		}
		icons.flush();
		return bytes.toByteArray();
	}
}
