package control;

import java.util.StringTokenizer;

/** A StringTokenizer whose nextElement() hands back the token as a String. */
public class StrTokenEx extends StringTokenizer {

	public StrTokenEx(String str, String delim) {
		super(str, delim);
	}

	public String nextElement() {
		return nextToken();
	}
}
