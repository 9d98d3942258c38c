package app;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;

import ui.widget.ImagePanel;

/**
 * The screenshots of the save-screenshot dialog (ScreenSavePanel) between its openings. On close
 * each capture not yet saved is written as a PNG file into the screenshot folder
 * (AppContext.getPath(0)), and its thumbnail takes the file's path and name, so that delete,
 * delete all and open act on the file; the next opening shows the thumbnails again.
 */
public class ScreenshotStore {
	private Vector imagePanes = null;

	public void saveImages(Vector panes) {
		imagePanes = panes;
		File dir = new File(AppContext.getPath(0));
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		for (int i = 0; i < panes.size(); i++) {
			ImagePanel pane = (ImagePanel) panes.elementAt(i);
			if (pane.getFilePath().length() > 0)
				continue;
			String name = "screenshot_" + stamp + "_" + (i + 1) + ".png";
			File file = new File(dir, name);
			try {
				ImageIO.write((BufferedImage) pane.getImage(), "png", file);
				pane.setFilePath(file.getPath());
				pane.setLabel(name);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The thumbnails of the last closing, or null before the first. */
	public Vector getImagePanes() {
		return imagePanes;
	}
}
