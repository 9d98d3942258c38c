package decorder.clipboard;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * The local clipboard's contents as the viewer took them: a file list, an image, raw bytes or
 * text; getType() tells which (0 text, 1 file list, 2 image, 3 none).
 */
public class PrimaryHandler {
	private List list;
	private Image image;
	private byte[] bytes;
	private String text;
	private short type = 3;

	public void clear() {
		list = null;
		image = null;
		bytes = null;
		text = null;
		type = 3;
	}

	public void setList(List list) {
		this.list = list;
		type = 1;
	}

	public List getList() {
		return list;
	}

	public void setImage(Image image) {
		this.image = image;
		type = 2;
	}

	public Image getImage() {
		return image;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setText(String text) {
		this.text = text;
		type = 0;
	}

	public String getText() {
		return text;
	}

	/** Takes the first of file list, image and text that the transferable offers. */
	public void importData(Clipboard clipboard, DataFlavor[] transferFlavors, Transferable transferable) {
		clear();
		try {
			if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				setList((List) transferable.getTransferData(DataFlavor.javaFileListFlavor));
			} else if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				setImage((Image) transferable.getTransferData(DataFlavor.imageFlavor));
			} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				setText((String) transferable.getTransferData(DataFlavor.stringFlavor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public short getType() {
		return type;
	}
}
