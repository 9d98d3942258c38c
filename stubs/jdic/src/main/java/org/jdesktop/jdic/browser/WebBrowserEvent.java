/*
 * Stand-in for org.jdesktop.jdic.browser.WebBrowserEvent of JDIC: an event id and its data
 * string.
 */
package org.jdesktop.jdic.browser;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject {
	public static final int WEBBROWSER_DOWNLOAD_STARTED = 3001;
	public static final int WEBBROWSER_DOWNLOAD_COMPLETED = 3002;

	private final int id;
	private final String data;

	public WebBrowserEvent(WebBrowser source, int id, String data) {
		super(source);
		this.id = id;
		this.data = data;
	}

	public int getID() {
		return id;
	}

	public String getData() {
		return data;
	}
}
