/*
 * Stand-in for org.jdesktop.jdic.browser.BrowserEngineManager of JDIC: the choice of the native
 * browser engine. No engine exists here; the choice is only kept.
 */
package org.jdesktop.jdic.browser;

public class BrowserEngineManager {
	public static final String WEBKIT = "WebKit";

	private static final BrowserEngineManager INSTANCE = new BrowserEngineManager();
	private String activeEngine;

	public static BrowserEngineManager instance() {
		return INSTANCE;
	}

	public void setActiveEngine(String engine) {
		activeEngine = engine;
	}
}
