package control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

/** A raw deflate stream cut at sync flushes goes on inflating from a saved and loaded window. */
class StreamStateTest {

	private static byte[] letters(int n) {
		byte[] b = new byte[n];
		Random r = new Random(n);
		for (int i = 0; i < n; i++) {
			b[i] = (byte) ('a' + r.nextInt(26));
		}
		return b;
	}

	private static byte[] flush(DeflaterEx d, byte[] in) {
		byte[] out = new byte[in.length * 2 + 64];
		d.setInput(in, 0, in.length);
		return Arrays.copyOf(out, d.deflate(out));
	}

	private static byte[] inflate(InflaterEx inf, byte[] in, int n) throws DataFormatException {
		byte[] out = new byte[n];
		inf.setInput(in, 0, in.length);
		assertEquals(n, inf.inflate(out, 0, n));
		return out;
	}

	@Test
	void savedWindowInflatesTheFollowingFlushes() throws Exception {
		for (int size : new int[] { 1000, 70000 }) {
			byte[] first = letters(size);
			// the later parts repeat the end of the first, so they refer back into the window
			byte[] second = Arrays.copyOfRange(first, size - Math.min(size, 20000), size);
			byte[] third = Arrays.copyOfRange(first, size / 2, size);
			DeflaterEx d = new DeflaterEx(Deflater.DEFAULT_COMPRESSION, true);
			byte[] c1 = flush(d, first), c2 = flush(d, second), c3 = flush(d, third);

			InflaterEx a = new InflaterEx(true);
			assertArrayEquals(first, inflate(a, c1, first.length));
			byte[] state = new byte[a.stateSize()];
			assertEquals(Math.min(size, 32768), a.streamSave(state));

			InflaterEx b = new InflaterEx(true);
			b.streamLoad(state, state.length);
			assertArrayEquals(second, inflate(b, c2, second.length));
			// the loaded inflater keeps its own window from there on
			byte[] state2 = new byte[b.stateSize()];
			b.streamSave(state2);
			InflaterEx c = new InflaterEx(true);
			c.streamLoad(state2, state2.length);
			assertArrayEquals(third, inflate(c, c3, third.length));
		}
	}

	@Test
	void withoutTheWindowTheNextFlushDoesNotInflate() throws Exception {
		byte[] first = letters(40000);
		DeflaterEx d = new DeflaterEx(Deflater.DEFAULT_COMPRESSION, true);
		flush(d, first);
		byte[] c2 = flush(d, Arrays.copyOfRange(first, 10000, 40000));
		InflaterEx fresh = new InflaterEx(true);
		fresh.setInput(c2, 0, c2.length);
		assertThrows(DataFormatException.class, () -> fresh.inflate(new byte[30000], 0, 30000));
	}
}
