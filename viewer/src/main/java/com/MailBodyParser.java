package com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads the mail-info reply: key=value lines like ResponseParser, keys in upper case; a line
 * without '=' goes on with the value before it (a mail body of several lines).
 */
public final class MailBodyParser {

	public HashMap<String, String> parse(InputStream is) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		String key = null;
		while ((line = in.readLine()) != null) {
			int idx = line.indexOf('=');
			if (idx > 0) {
				key = line.substring(0, idx).trim().toUpperCase();
				map.put(key, line.substring(idx + 1));
			} else if (key != null) {
				map.put(key, map.get(key) + "\n" + line);
			}
		}
		return map;
	}
}
