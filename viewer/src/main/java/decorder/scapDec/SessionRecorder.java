package decorder.scapDec;

import control.Converter;

import decorder.region.Span;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A recording of the session's screen, a file of the download folder named
 * record-yyyyMMdd-HHmmss.rec: the 4 bytes "REC1", then a record per screen update: u32 LE
 * milliseconds since the start, u16 LE left, top, right, bottom (right and bottom exclusive),
 * then the pixels of that rectangle row by row, 3 bytes each (R, G, B). The first record is the
 * whole screen when the recording starts.
 */
public final class SessionRecorder {
	public final File file;
	private final long startTime = System.currentTimeMillis();
	private OutputStream out;

	public SessionRecorder(String folder, BufferedImage screen) throws IOException {
		file = new File(folder, "record-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".rec");
		file.getParentFile().mkdirs();
		out = new BufferedOutputStream(new FileOutputStream(file));
		out.write(new byte[] { 'R', 'E', 'C', '1' });
		regionDone(screen, null);
	}

	public synchronized boolean isOpen() {
		return out != null;
	}

	/** Writes the updated span of the screen (null: the whole screen). */
	public synchronized void regionDone(BufferedImage screen, Span span) {
		if (out == null)
			return;
		int left = 0, top = 0, right = screen.getWidth(), bottom = screen.getHeight();
		if (span != null) {
			left = span.left;
			top = span.top;
			right = Math.min(span.right, right);
			bottom = Math.min(span.bottom, bottom);
		}
		if (right <= left || bottom <= top)
			return;
		int[] rgb = screen.getRGB(left, top, right - left, bottom - top, null, 0, right - left);
		byte[] pixels = new byte[rgb.length * 3];
		for (int i = 0; i < rgb.length; i++) {
			pixels[3 * i] = (byte) (rgb[i] >> 16);
			pixels[3 * i + 1] = (byte) (rgb[i] >> 8);
			pixels[3 * i + 2] = (byte) rgb[i];
		}
		try {
			out.write(Converter.getBytesFromIntLE((int) (System.currentTimeMillis() - startTime)));
			for (int v : new int[] { left, top, right, bottom })
				out.write(Converter.getBytesFromShortLE((short) v));
			out.write(pixels);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void close() {
		if (out == null)
			return;
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}
}
