package com.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.AppContext;
import com.SessionInfo;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** A session connection announces its channel, then reads exactly what is asked for. */
class ByteSourceTest {

	@Test
	void joinsAndReadsExactLengthsUntilThePeerCloses() throws Exception {
		SessionInfo info = AppContext.getInstance().getSessionInfo();
		try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			info.vhubIp = "127.0.0.1";
			info.vhubPort = String.valueOf(relay.getLocalPort());
			ByteSource source = new ByteSource();
			source.setType(2);
			assertTrue(source.connect(true));
			try (Socket peer = relay.accept()) {
				byte[] hello = new byte[11];
				new DataInputStream(peer.getInputStream()).readFully(hello);
				assertArrayEquals(new byte[] { (byte) 200, 6, 0, 0, 0, 0, 1, 0, 0, 0, 2 }, hello);

				OutputStream out = peer.getOutputStream();
				byte[] sent = new byte[1000];
				for (int i = 0; i < sent.length; i++) {
					sent[i] = (byte) (i * 7);
				}
				Thread writer = new Thread(() -> {
					try {
						for (int at = 0; at < sent.length; at += 300) {
							out.write(sent, at, Math.min(300, sent.length - at));
							out.flush();
							Thread.sleep(50);
						}
						peer.shutdownOutput();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				writer.start();
				byte[] got = new byte[1002];
				assertTrue(source.recvBytes(got, 0, 0));
				assertTrue(source.recvBytes(got, 2, 1000));
				for (int i = 0; i < sent.length; i++) {
					assertEquals(sent[i], got[i + 2]);
				}
				writer.join();
				assertFalse(source.recvBytes(got, 0, 1));
				assertFalse(source.isConnected());
			}
		} finally {
			info.vhubIp = null;
			info.vhubPort = null;
		}
	}
}
