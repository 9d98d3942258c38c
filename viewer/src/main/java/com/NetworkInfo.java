package com;

import java.net.InetAddress;
import java.net.NetworkInterface;

/** Facts about this machine's network, sent with viewer-init. */
public final class NetworkInfo {

	/** The name of the network adapter that carries the local host address, or "" if none. */
	public static String getProviderName() {
		try {
			NetworkInterface nif = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			if (nif != null) {
				return nif.getDisplayName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
