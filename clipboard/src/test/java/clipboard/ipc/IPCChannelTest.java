package clipboard.ipc;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import clipboard.control.ClipboardControl;
import clipboard.listener.ClipboardListener;
import clipboard.util.ClipConstant;

public class IPCChannelTest {

	@Test
	void parsesFramesAndTreatsEndOfStreamAsABrokenConnection() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "the listener needs an X display");
		Display display = new Display();
		BlockingQueue<Object> received = new LinkedBlockingQueue<>();
		CountDownLatch interrupted = new CountDownLatch(1);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			IPCChannel channel = new IPCChannel();
			channel.setRunType(ClipConstant.CLIENTCHANNEL);
			channel.setPort(server.getLocalPort());
			channel.setControl(new ClipboardControl("0") {
				public void interruptIPCThread() {
					interrupted.countDown();
				}
			});
			channel.setListener(new ClipboardListener() {
				public void putText(String text) {
					received.add(text);
				}

				public void putImage(byte[] imageBytes) {
					received.add(imageBytes);
				}
			});
			channel.setIPCStream();
			channel.start();
			try (Socket peer = server.accept()) {
				DataOutputStream out = new DataOutputStream(peer.getOutputStream());
				// '1' and an unknown byte carry no payload; the long text comes in pieces
				out.write(new byte[] { '1', '9', '4', 0x20, 0x4E, 0, 0 });
				String text = "x".repeat(19999) + "y";
				out.write(text.substring(0, 5000).getBytes());
				out.flush();
				Thread.sleep(200);
				out.write(text.substring(5000).getBytes());
				out.write(new byte[] { '3', 3, 0, 0, 0, 7, 8, 9 });
				out.write(new byte[] { '4', 0, 0, 0, 0 });
				out.flush();
				assertEquals(text, received.poll(5, TimeUnit.SECONDS));
				assertArrayEquals(new byte[] { 7, 8, 9 }, (byte[]) received.poll(5, TimeUnit.SECONDS));
				assertEquals("", received.poll(5, TimeUnit.SECONDS));
			}
			assertTrue(interrupted.await(5, TimeUnit.SECONDS), "end of stream did not reach the reconnect path");
			channel.close();
		} finally {
			display.dispose();
		}
	}
}
