/**
 * Stand-in for the chat program, which this repository does not hold. The viewer's ChatLauncher
 * starts it as "java ... -cp <install folder>/chat.jar:... Launcher <keys>" (the session's
 * key=value pairs joined by @); it prints the keys it received, one a line (passwords hidden),
 * and ends. Its jar is the stubs jar, copied into the install folder as chat.jar.
 */
public class Launcher {

	public static void main(String[] args) {
		System.out.println("chat stand-in: " + (args.length == 0 ? "no keys" : "the session's keys"));
		if (args.length == 0) {
			return;
		}
		for (String item : args[0].split("@")) {
			int eq = item.indexOf('=');
			String key = eq < 0 ? item : item.substring(0, eq);
			boolean secret = key.equals("userPwd") || key.equals("proxyPass");
			System.out.println("chat: " + (secret ? key + "=<hidden>" : item));
		}
	}
}
