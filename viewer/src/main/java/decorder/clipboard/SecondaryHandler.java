package decorder.clipboard;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Contents that go onto this machine's clipboard: putText places text, putBytes places an image
 * given as encoded bytes (any format javax.imageio reads).
 */
public class SecondaryHandler extends PrimaryHandler {

	public void putText(String text) {
		setText(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	public void putBytes(byte[] bytes) {
		setBytes(bytes);
		try {
			final Image img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img == null) {
				return;
			}
			setImage(img);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.imageFlavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.imageFlavor.equals(flavor);
				}

				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) {
						throw new UnsupportedFlavorException(flavor);
					}
					return img;
				}
			}, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
