/*
 * Stand-in for org.jdesktop.jdic.browser.WebBrowser of JDIC (the native embedded browser canvas,
 * not on Maven Central). No page is rendered: the canvas shows the URL it was given and tells its
 * listeners that the download started and completed.
 */
package org.jdesktop.jdic.browser;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;
import java.util.ArrayList;

public class WebBrowser extends Canvas {
	private final ArrayList<WebBrowserListener> listeners = new ArrayList<WebBrowserListener>();
	private URL url;

	public void addWebBrowserListener(WebBrowserListener listener) {
		listeners.add(listener);
	}

	public void setURL(URL url) {
		this.url = url;
		for (WebBrowserListener l : new ArrayList<WebBrowserListener>(listeners))
			l.downloadStarted(new WebBrowserEvent(this, WebBrowserEvent.WEBBROWSER_DOWNLOAD_STARTED, null));
		repaint();
		for (WebBrowserListener l : new ArrayList<WebBrowserListener>(listeners))
			l.downloadCompleted(new WebBrowserEvent(this, WebBrowserEvent.WEBBROWSER_DOWNLOAD_COMPLETED, null));
	}

	public void forward() {
	}

	public void stop() {
	}

	public void paint(Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.BLACK);
		g.drawString(String.valueOf(url), 4, 16);
	}
}
