/*
 * Stand-in for org.jdesktop.jdic.browser.IWebBrowser of JDIC: the browser engine's interface.
 */
package org.jdesktop.jdic.browser;

public interface IWebBrowser {
	void setContent(String content);
}
