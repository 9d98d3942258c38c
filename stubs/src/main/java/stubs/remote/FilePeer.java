package stubs.remote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Stand-in for the remote PC's end of a file transfer (the 209 messages on a channel of kind 2),
 * which this repository does not hold. A viewer that sends starts with 209/3 (ready): its files
 * are stored under the folder of the setting "inbox" (default "received"), in their sub-folders
 * and with their modification times; a file there with the same time is resumed at its length. A
 * viewer that receives waits for the remote side's 209/3: then the files of the folder of the
 * setting "outbox" (and its sub-folders) are sent, each name after the setting "prefix". The
 * command "sendfiles &lt;folder&gt; [prefix]" sets both and asks the viewer to receive (200/0 with
 * data 02 on the data channel). Each step is logged, one line each.
 * <p>
 * Types of 209: 0 request (u64 total bytes, u32 file count), 1 confirm, 2 reject, 3 ready, 4 file
 * header (u32 low and high half of the modification time as a Windows FILETIME, the name and the
 * sub-folder in UTF-16LE, NUL-padded to 520 bytes each), 5 offset to send from (u64), 6 skip, 7 data
 * (u32 length, u32 deflated length, then the bytes of one raw-deflate stream per channel,
 * sync-flushed per message), 8 data end, 9 end, 10 cancel, 11 error.
 */
public final class FilePeer {
	private static final int NAME_BYTES = 520;
	private static final int HEADER_BYTES = 8 + 2 * NAME_BYTES;
	private static final int CHUNK = 1024000;
	private static final long FILETIME_EPOCH_MS = 11644473600000L;
	private static final String[] TYPES = { "request", "confirm", "reject", "ready", "header", "offset", "skip",
			"data", "data end", "end", "cancel", "error" };
	/** Put in a channel's queue when the channel closes. */
	private static final Frame CLOSED = new Frame(0, -1, null);

	private final RemoteSide side;
	private final Map<Channel, BlockingQueue<Frame>> queues = new ConcurrentHashMap<>();

	private FilePeer(RemoteSide side) {
		this.side = side;
	}

	static void install(RemoteSide side) {
		FilePeer peer = new FilePeer(side);
		side.onKind(Protocol.FILE, new RemoteSide.ChannelHandler() {
			@Override
			public void opened(Channel ch) {
				BlockingQueue<Frame> queue = new LinkedBlockingQueue<>();
				peer.queues.put(ch, queue);
				Thread t = new Thread(() -> peer.play(ch, queue), "file peer " + ch.name());
				t.setDaemon(true);
				t.start();
			}

			@Override
			public void closed(Channel ch) {
				BlockingQueue<Frame> queue = peer.queues.remove(ch);
				if (queue != null) {
					queue.add(CLOSED);
				}
			}
		});
		side.onFrame(209, -1, (ch, f) -> {
			BlockingQueue<Frame> queue = peer.queues.get(ch);
			if (queue != null) {
				queue.add(f);
			}
		});
		for (int type = 0; type < TYPES.length; type++) {
			Protocol.name(209, type, "file " + TYPES[type]);
		}
		Protocol.register(209, -1, FilePeer::describe);
		side.console.register("sendfiles", "sendfiles <folder> [prefix]: asks the viewer to receive the folder's files "
				+ "(the prefix goes before each name, e.g. ../)", args -> {
			String[] a = args.trim().split("\\s+", 2);
			side.set("outbox=" + a[0] + " prefix=" + (a.length > 1 ? a[1] : ""));
			Channel data = side.channel(Protocol.DATA);
			if (data == null) {
				throw new IOException("no open data channel");
			}
			data.send(200, 0, new byte[] { (byte) Protocol.FILE });
		});
	}

	/** Waits a second for the viewer's ready: then receives; else sends the outbox, if set. */
	private void play(Channel ch, BlockingQueue<Frame> queue) {
		try {
			Frame first = queue.poll(1, TimeUnit.SECONDS);
			String outbox = side.settings.get("outbox");
			if (first == null && outbox != null && !outbox.isEmpty()) {
				send(ch, queue, new File(outbox), side.settings.getOrDefault("prefix", ""));
			} else {
				receive(ch, queue, first != null ? first : queue.take());
			}
		} catch (IOException | InterruptedException | DataFormatException e) {
			side.log(ch.name() + ": file transfer ended: " + e.getMessage());
		}
	}

	private void receive(Channel ch, BlockingQueue<Frame> queue, Frame f)
			throws IOException, InterruptedException, DataFormatException {
		File inbox = new File(side.settings.getOrDefault("inbox", "received"));
		String base = inbox.getCanonicalPath() + File.separator;
		Inflater inflater = new Inflater(true);
		RandomAccessFile out = null;
		File target = null;
		String name = null;
		long time = 0;
		int count = 0;
		for (;; f = next(queue)) {
			switch (f.type) {
			case 3:
				side.log(ch.name() + ": the viewer sends files into " + inbox);
				ch.send(209, 3, null);
				break;
			case 0:
				ch.send(209, 1, null);
				break;
			case 4:
				name = path(f.payload);
				time = time(f.payload);
				target = new File(inbox, name);
				if (!target.getCanonicalPath().startsWith(base)) {
					side.log(ch.name() + ": refused " + name + " (outside " + inbox + ")");
					ch.send(209, 2, null);
					break;
				}
				target.getParentFile().mkdirs();
				long offset = (target.isFile() && target.lastModified() == time) ? target.length() : 0;
				out = new RandomAccessFile(target, "rw");
				out.setLength(offset);
				out.seek(offset);
				side.log(ch.name() + ": receiving " + name + " from byte " + offset);
				ch.send(209, 5, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(offset).array());
				break;
			case 7:
				ByteBuffer b = ByteBuffer.wrap(f.payload).order(ByteOrder.LITTLE_ENDIAN);
				byte[] data = new byte[b.getInt(0)];
				inflater.setInput(f.payload, 8, b.getInt(4));
				int n = 0;
				for (int k = 1; n < data.length && k > 0; n += k) {
					k = inflater.inflate(data, n, data.length - n);
				}
				out.write(data, 0, n);
				break;
			case 8:
				if (out != null) {
					out.close();
					out = null;
					target.setLastModified(time);
					count++;
					side.log(ch.name() + ": stored " + name + ", " + target.length() + " bytes, modified " + date(time));
				}
				break;
			case 9:
			case 10:
				side.log(ch.name() + ": " + TYPES[f.type] + " of the viewer's files, " + count + " stored");
				if (ch.isOpen()) {
					ch.send(209, 9, null);
				}
				return;
			default:
				break;
			}
		}
	}

	private void send(Channel ch, BlockingQueue<Frame> queue, File folder, String prefix)
			throws IOException, InterruptedException {
		List<File> files = new ArrayList<>();
		collect(folder, files);
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		side.log(ch.name() + ": the viewer receives " + files.size() + " file(s) of " + folder);
		ch.send(209, 3, null);
		expect(queue, 3);
		ch.send(209, 0, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(total).putInt(files.size()).array());
		expect(queue, 1);
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		byte[] buffer = new byte[CHUNK];
		for (File file : files) {
			String dir = folder.toPath().relativize(file.getParentFile().toPath()).toString().replace('\\', '/');
			String name = prefix + file.getName();
			String path = dir.isEmpty() ? name : dir + "/" + name;
			ch.send(209, 4, header(file, name, dir));
			Frame reply = next(queue);
			if (reply.type != 5) {
				side.log(ch.name() + ": " + path + " not sent: the viewer answered " + TYPES[reply.type]);
				ch.send(209, 8, null);
				continue;
			}
			long offset = ByteBuffer.wrap(reply.payload).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(offset);
				int n;
				while ((n = in.read(buffer)) > 0) {
					ch.send(209, 7, deflate(deflater, buffer, n));
				}
			}
			ch.send(209, 8, null);
			side.log(ch.name() + ": sent " + path + ", " + (file.length() - offset) + " of " + file.length()
					+ " bytes from byte " + offset);
		}
		ch.send(209, 9, null);
		expect(queue, 9);
		side.log(ch.name() + ": end of the files sent");
	}

	/** The files under dir, sub-folders included, by name. */
	private static void collect(File dir, List<File> files) {
		File[] entries = dir.listFiles();
		if (entries == null) {
			return;
		}
		Arrays.sort(entries);
		for (File entry : entries) {
			if (entry.isDirectory()) {
				collect(entry, files);
			} else {
				files.add(entry);
			}
		}
	}

	/** The next 209 message; an IOException when the channel closed first. */
	private static Frame next(BlockingQueue<Frame> queue) throws IOException, InterruptedException {
		Frame f = queue.take();
		if (f == CLOSED) {
			throw new IOException("channel closed");
		}
		return f;
	}

	private static void expect(BlockingQueue<Frame> queue, int type) throws IOException, InterruptedException {
		Frame f = next(queue);
		if (f.type != type) {
			throw new IOException("expected " + TYPES[type] + ", got " + Protocol.describe(f));
		}
	}

	/** IntPair (length, deflated length) and the input deflated with a sync flush. */
	private static byte[] deflate(Deflater deflater, byte[] input, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[8], 0, 8);
		deflater.setInput(input, 0, length);
		byte[] buffer = new byte[65536];
		int n;
		do {
			n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
			out.write(buffer, 0, n);
		} while (n == buffer.length);
		byte[] b = out.toByteArray();
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(length).putInt(b.length - 8);
		return b;
	}

	private static byte[] header(File file, String name, String dir) {
		byte[] b = new byte[HEADER_BYTES];
		long fileTime = (file.lastModified() + FILETIME_EPOCH_MS) * 10000L;
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putLong(fileTime);
		byte[] n = name.getBytes(StandardCharsets.UTF_16LE);
		byte[] d = dir.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(n, 0, b, 8, Math.min(n.length, NAME_BYTES - 2));
		System.arraycopy(d, 0, b, 8 + NAME_BYTES, Math.min(d.length, NAME_BYTES - 2));
		return b;
	}

	private static String text(byte[] b, int off) {
		String s = new String(b, off, NAME_BYTES, StandardCharsets.UTF_16LE);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	/** "sub-folder/name" of a header ("name" without a sub-folder). */
	private static String path(byte[] header) {
		String dir = text(header, 8 + NAME_BYTES).replace('\\', '/');
		return (dir.isEmpty() ? "" : dir + "/") + text(header, 8);
	}

	/** The header's modification time in milliseconds since 1970. */
	private static long time(byte[] header) {
		return ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getLong(0) / 10000L - FILETIME_EPOCH_MS;
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
	}

	private static String describe(Frame f) {
		byte[] p = f.payload;
		if (p == null) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
		if (f.type == 0 && p.length >= 12) {
			return b.getInt(8) + " file(s), " + b.getLong(0) + " bytes";
		} else if (f.type == 4 && p.length >= HEADER_BYTES) {
			return path(p) + ", modified " + date(time(p));
		} else if (f.type == 5 && p.length >= 8) {
			return "from byte " + b.getLong(0);
		} else if (f.type == 7 && p.length >= 8) {
			return b.getInt(0) + " bytes, " + b.getInt(4) + " deflated";
		}
		return null;
	}
}
