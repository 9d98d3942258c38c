/*
 * Encodes pictures with ScreenEncoder and writes them over a loopback socket to a ByteSource.
 * ScreenConnector reads them, and TileDecoder draws through a Sink into a Frame. The Frame reports
 * each finished update as right*bottom, and decode waits until that equals the whole area before
 * checking the picture. Checks are pixel by pixel: exact on tiles that must be lossless, and a
 * bounded mean channel error on the JPEG part.
 */
package decorder.scapDec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.net.ByteSource;

import decorder.model.Frame;
import decorder.pipeline.Sink;
import decorder.viewer.ScreenConnector;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

import stubs.remote.ScreenEncoder;

/** Screen messages of the stand-in's encoder, read by the viewer's screen connector into a frame. */
class TileDecoderTest {

	/** Decodes the messages one after the other on one connection; check sees each picture and the frame. */
	private static void decode(int width, int height, BiConsumer<BufferedImage, BufferedImage> check, BufferedImage... pictures) throws Exception {
		// Only an update covering the whole frame reports width*height, which is the value decode
		// waits for.
		LinkedBlockingQueue<Integer> done = new LinkedBlockingQueue<>();
		Frame frame = new Frame(width, height, span -> done.add(span.right * span.bottom));
		// The server accepts one pending connection on the loopback address, on a port the system
		// chooses.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ByteSource source = new ByteSource();
			// The connection is made before accept, and the backlog of 1 holds it until accept is
			// called.
			assertTrue(source.connect("127.0.0.1", server.getLocalPort()));
			TileDecoder decoder = new TileDecoder();
			decoder.setStream(source, new Sink(frame));
			ScreenConnector connector = new ScreenConnector(source, decoder);
			connector.start();
			try (Socket remote = server.accept()) {
				OutputStream out = remote.getOutputStream();
				for (int i = 0; i < pictures.length; i++) {
					out.write(ScreenEncoder.encode(pictures[i]));
					out.flush();
					// poll returns null after 20 seconds, so a picture that never finishes
					// decoding fails here instead of hanging the test.
					assertEquals(width * height, done.poll(20, TimeUnit.SECONDS));
					check.accept(pictures[i], frame.image);
				}
			} finally {
				// The connector is closed even when a check throws, so its reader does not outlive
				// the test.
				connector.close();
			}
		}
	}

	/** The first exactTiles tiles (row-major) must match exactly, the others within tolerance on average. */
	private static void assertPixels(BufferedImage want, BufferedImage got, int exactTiles, int tolerance) {
		// Tiles are 16 by 16; a width of 200 gives 13 tiles per row, the last one partial.
		int tilesPerRow = (want.getWidth() + 15) / 16;
		long error = 0;
		for (int y = 0; y < want.getHeight(); y++) {
			for (int x = 0; x < want.getWidth(); x++) {
				int a = want.getRGB(x, y), b = got.getRGB(x, y);
				int d = 0;
				// s takes the values 0, 8 and 16 (blue, green and red), and d keeps the largest
				// difference of the three.
				for (int s = 0; s <= 16; s += 8) {
					d = Math.max(d, Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)));
				}
				// The tile index is row-major; for example, x=20, y=40 lies in tile 2*13+1=27.
				if ((y / 16) * tilesPerRow + x / 16 < exactTiles) {
					assertEquals(a & 0xFFFFFF, b & 0xFFFFFF, "pixel " + x + "," + y);
				}
				error += d;
			}
		}
		// The mean uses integer division, so the average channel error is compared rounded down.
		assertTrue(error / (want.getWidth() * want.getHeight()) <= tolerance, "mean error " + error / (want.getWidth() * want.getHeight()));
	}

	/** Flat areas (solid tiles), text (palette tiles), 32 colours (full palette), a gradient photo (JPEG tiles). */
	private static BufferedImage picture(String text, Color flat) {
		// The left 128 columns hold the flat background, a white band from y=32 to 63 with text,
		// and grey dots; the right 72 columns hold the gradient.
		BufferedImage p = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = p.createGraphics();
		g.setColor(flat);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.WHITE);
		g.fillRect(0, 32, 128, 32);
		g.setColor(new Color(0x102030));
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		g.drawString(text, 2, 50);
		for (int i = 0; i < 31; i++) {
			// The 31 dots fill row 64 (16 of them) and row 65 (15 of them), so with the background
			// the tile at the left edge of y=64 holds 32 colours.
			p.setRGB(i % 16, 64 + i / 16, 0x010101 * (i * 8) | 0x800000);
		}
		g.setPaint(new GradientPaint(128, 0, Color.ORANGE, 200, 100, Color.BLUE));
		g.fillRect(128, 0, 72, 100);
		g.dispose();
		return p;
	}

	/** Exact where the picture has at most 32 colours a tile; the gradient within JPEG's error. */
	private static void assertShown(BufferedImage want, BufferedImage got) {
		// 128 columns is exactly 8 tiles, so the split between the exact part and the tolerant
		// part falls on a tile boundary.
		BufferedImage left = want.getSubimage(0, 0, 128, 100);
		assertPixels(left, got.getSubimage(0, 0, 128, 100), Integer.MAX_VALUE, 0);
		assertPixels(want.getSubimage(128, 0, 72, 100), got.getSubimage(128, 0, 72, 100), 0, 6);
	}

	@Test
	void showsSolidPaletteAndJpegTilesAndTheUpdate() throws Exception {
		BufferedImage first = picture("Hello, screen", new Color(0x3366CC));
		BufferedImage second = picture("Second picture", new Color(0xCC6633));
		// The second picture is sent on the same connection, so it is decoded as an update of the
		// first.
		decode(200, 100, TileDecoderTest::assertShown, first, second);
	}

	@Test
	void theColourCacheCarriesColoursFromTileToTile() throws Exception {
		// 256 by 48 pixels make 16 by 3 tiles.
		BufferedImage p = new BufferedImage(256, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 256; x++) {
				int tile = y / 16 * 16 + x / 16;
				// Tile t uses 2 + t%12 grey levels, all multiples of 0x0F0F0F, so the same colours
				// recur in later tiles; tile 0, for example, alternates between 0 and 0x0F0F0F.
				p.setRGB(x, y, 0x0F0F0F * ((x + y + tile) % (2 + tile % 12)));
			}
		}
		// The same picture is sent twice, and both decodes must match exactly.
		decode(256, 48, (want, got) -> assertPixels(want, got, Integer.MAX_VALUE, 0), p, p);
	}

	@Test
	void tileDataCrossesTheChunkBoundary() throws Exception {
		// The fixed seed makes the noise, and with it the compressed size, the same on every run.
		Random random = new Random(7);
		BufferedImage p = new BufferedImage(1024, 256, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 256; y++) {
			for (int x = 0; x < 1024; x++) {
				p.setRGB(x, y, 0x070707 * random.nextInt(32));
			}
		}
		// one block of 1024 tiles, 197 bytes of noise each: its first 7 rows of tiles pass 65535 deflated bytes
		decode(1024, 256, (want, got) -> assertPixels(want.getSubimage(0, 0, 1024, 112), got.getSubimage(0, 0, 1024, 112), Integer.MAX_VALUE, 0), p);
	}
}
