package stubs.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web API: answers a POST (form fields in the body or the query) to a URL whose
 * last path segment names the call (userwait, viewerinit, connectok, closesession, reconnect,
 * gateconnect (the reconnect reply's gate URL), mailinfo) with that call's reply, one key=value a
 * line, and logs the call and its fields. The replies can be changed while running (RemoteSide's
 * "set call.key=value").
 */
public final class WebApi {
	private final RemoteSide side;
	private final Map<String, Map<String, String>> replies = new ConcurrentHashMap<>();

	WebApi(RemoteSide side, int port) {
		this.side = side;
		String base = "http://127.0.0.1:" + port + "/";
		reply("userwait", "retcode=100", "room_id=R1001", "room_guid=G1001", "conn_no=1");
		reply("viewerinit", "retcode=100", "vhubip=127.0.0.1", "vhubport=" + port, "config_function=131071",
				"config_option=0", "conn_no=1", "url_connectok=" + base + "connectok",
				"url_closesession=" + base + "closesession", "url_reconnect=" + base + "reconnect",
				"url_mailinfo=" + base + "mailinfo");
		reply("connectok", "retcode=100");
		reply("closesession", "retcode=100", "conn_no=1");
		reply("reconnect", "retcode=100", "gateconnecturl=" + base + "gateconnect");
		reply("gateconnect", "retcode=100", "conn_no=1", "relay_icon_no=");
		reply("mailinfo", "RETCODE=100", "MAIL_TO=helper@127.0.0.1", "MAIL_TITLE=Remote session",
				"MAIL_BODY=The session of room R1001.");
	}

	private void reply(String call, String... lines) {
		Map<String, String> map = reply(call);
		for (String line : lines) {
			int eq = line.indexOf('=');
			map.put(line.substring(0, eq), line.substring(eq + 1));
		}
	}

	/** The reply of a call (created empty for a new call name), changeable in place. */
	public Map<String, String> reply(String call) {
		return replies.computeIfAbsent(call, c -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	void serve(Socket socket, InputStream in) throws IOException {
		String request = readLine(in);
		int length = 0;
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = in.readNBytes(length);
		String[] parts = request == null ? new String[0] : request.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		Map<String, String> fields = new TreeMap<>();
		int q = target.indexOf('?');
		if (q >= 0) {
			parse(target.substring(q + 1), fields);
			target = target.substring(0, q);
		}
		parse(new String(body, StandardCharsets.UTF_8), fields);
		String call = target.substring(target.lastIndexOf('/') + 1);

		Map<String, String> reply = replies.get(call);
		StringBuilder text = new StringBuilder();
		if (reply != null) {
			synchronized (reply) {
				reply.forEach((k, v) -> text.append(k).append('=').append(v).append('\n'));
			}
		}
		side.log("http " + call + " " + fields + (reply == null ? " -> 404" : " -> " + text.toString().trim().replace('\n', ' ')));
		byte[] answer = text.toString().getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		String head = (reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
				+ "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + answer.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(answer);
		out.flush();
		socket.close();
	}

	private static void parse(String form, Map<String, String> fields) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return (c < 0 && b.size() == 0) ? null : b.toString(StandardCharsets.ISO_8859_1);
	}
}
