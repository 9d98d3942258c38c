package decorder.clipboard;

import decorder.viewer.channel.model.TransferDispatcher;

import java.nio.charset.StandardCharsets;

/**
 * The remote side's clipboard as the data channel receives it (215): its format, its data, then
 * the end, when the contents are placed on this machine's clipboard (text as UTF-8, an image as
 * encoded image bytes).
 */
public class RemoteClipboard {
	private final TransferDispatcher local = new TransferDispatcher(1);
	private short format = 3;
	private byte[] contents;

	public void setClipboardFormat(short format) {
		this.format = format;
	}

	/** The remote clipboard changed (215/1: a ClipboardInfo): its format. */
	public void setClipboardInfo(byte[] info) {
		ClipboardInfo clip = new ClipboardInfo();
		clip.read(info, 0);
		format = clip.format;
	}

	/** One 215/2 data part as it goes into the contents: the parts arrive as they are. */
	public byte[] decodeData(byte[] data) {
		return data;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}

	/** Places the received contents on this machine's clipboard. */
	public void processLoop() {
		if (contents == null) {
			return;
		}
		if (format == 0) {
			local.setSecondaryText(new String(contents, StandardCharsets.UTF_8));
		} else if (format == 2) {
			local.setSecondaryBytes(contents);
		}
	}
}
