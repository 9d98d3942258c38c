/*
 * Stand-in for org.jdesktop.jdic.browser.WebBrowserListener of JDIC: the events of the embedded
 * browser.
 */
package org.jdesktop.jdic.browser;

public interface WebBrowserListener {
	void initializationCompleted(WebBrowserEvent event);

	void downloadStarted(WebBrowserEvent event);

	void downloadCompleted(WebBrowserEvent event);

	void downloadProgress(WebBrowserEvent event);

	void downloadError(WebBrowserEvent event);

	void documentCompleted(WebBrowserEvent event);

	void titleChange(WebBrowserEvent event);

	void statusTextChange(WebBrowserEvent event);
}
