package control;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

/**
 * Asks the system for the proxy that serves a URL (java.net.ProxySelector with the system's
 * proxy settings, or the http.proxyHost/http.proxyPort properties when they are set).
 * No proxy, and no known credentials (http.proxyUser/http.proxyPassword), give empty strings.
 */
public class AutoProxyOnMac {
	private String m_proxyAddr = "";
	private String m_proxyPort = "";

	public boolean GetAutoProxy(String url) {
		System.setProperty("java.net.useSystemProxies", "true");
		m_proxyAddr = "";
		m_proxyPort = "";
		try {
			List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
			for (Proxy proxy : proxies) {
				if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
					InetSocketAddress addr = (InetSocketAddress) proxy.address();
					m_proxyAddr = addr.getHostString();
					m_proxyPort = String.valueOf(addr.getPort());
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String GetProxyAddr() {
		return m_proxyAddr;
	}

	public String GetProxyPort() {
		return m_proxyPort;
	}

	public String GetUsername() {
		return System.getProperty("http.proxyUser", "");
	}

	public String GetPassword() {
		return System.getProperty("http.proxyPassword", "");
	}
}
