package decorder.model;

import decorder.pipeline.Listener;

import java.awt.image.BufferedImage;

/** The remote screen picture the decoders write and the viewer paints, with who to tell. */
public class Frame {
	public BufferedImage image;
	public Listener listener;

	public Frame(int width, int height, Listener listener) {
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		this.listener = listener;
	}

	/** Makes the picture width x height, keeping what it holds at the top left. */
	public void resize(int width, int height) {
		BufferedImage bigger = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		bigger.getGraphics().drawImage(image, 0, 0, null);
		image = bigger;
	}
}
