/*
 * Serves one in-memory pixel array, either byte[] or int[], with its ColorModel to an AWT
 * ImageConsumer. The first consumer added is stored, and later additions are ignored while one is
 * set. On addConsumer it receives dimensions, properties, color model, hints, every pixel and then
 * completion codes. In animated mode, sendRect pushes clipped rectangles, or the whole frame when
 * fullBuffers is set, followed by SINGLEFRAMEDONE. The replace methods swap the pixel array,
 * offset and scan size, then resend the full frame.
 */
package decorder.scapDec;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

public final class PixelImageProducer implements ImageProducer {
	private Vector             consumers = new Vector();
	private int                width;
	private int                height;
	private ColorModel         colorModel;
	/**
	 * Holds either a byte[] or an int[], and sendPixels picks the setPixels overload from the
	 * runtime type.
	 */
	private Object             pixels;
	private int                offset;
	/**
	 * Array elements per row. Pixel (x, y) is at offset + y * scanSize + x.
	 */
	private int                scanSize;
	private Hashtable          properties;
	private boolean            animated;
	private boolean            fullBuffers;
	private ImageConsumer      consumer;
	
	// Constructors
	private PixelImageProducer(int width, int height, ColorModel colorModel, byte[] pixels, int offset, int scanSize) {
		initPixels(width, height, colorModel, pixels, offset, scanSize, null);
	}
	
	private PixelImageProducer(int width, int height, ColorModel colorModel, byte[] pixels, int offset, int scanSize, Hashtable properties) {
		initPixels(width, height, colorModel, pixels, offset, scanSize, properties);
	}

	private PixelImageProducer(int width, int height, ColorModel colorModel, int[] pixels, int offset, int scanSize) {
		initPixels(width, height, colorModel, pixels, offset, scanSize, null);
	}

	private PixelImageProducer(int width, int height, ColorModel colorModel, int[] pixels, int offset, int scanSize, Hashtable properties) {
		initPixels(width, height, colorModel, pixels, offset, scanSize, properties);
	}
	
	private void initPixels(int width, int height, ColorModel colorModel, Object pixels, int offset, int scanSize, Hashtable properties) {
		this.width              = width;
		this.height             = height;
		this.colorModel         = colorModel;
		this.pixels             = pixels;
		this.offset             = offset;
		this.scanSize           = scanSize;
		// A null properties table becomes an empty Hashtable, so consumers never receive null.
		if (properties == null) properties = new Hashtable();
		this.properties         = properties;
	}

	private PixelImageProducer(int width, int height, int[] pixels, int offset, int scanSize) {
		initPixels(width, height, ColorModel.getRGBdefault(), pixels, offset, scanSize, null);
	}

	private PixelImageProducer(int width, int height, int[] pixels, int offset, int scanSize, Hashtable properties) {
		initPixels(width, height, ColorModel.getRGBdefault(), pixels, offset, scanSize, properties);
	}

	// ImageProducer stuff
	public synchronized void addConsumer(ImageConsumer ic) {
		// A second consumer gets nothing while the first is still stored.
		if (consumer != null) return;
		consumer = ic;
		try {
			if (isConsumer(ic))ic.setDimensions(width, height);
			if (isConsumer(ic))ic.setProperties(properties);
			if (isConsumer(ic))ic.setColorModel(colorModel);
			// The ternary binds looser than |, so the static case is the full SINGLEFRAME |
			// COMPLETESCANLINES | SINGLEPASS | TOPDOWNLEFTRIGHT set. Animated frames claim
			// top-down complete scanlines only with full buffers, and random order otherwise.
			if (isConsumer(ic))ic.setHints(animated ? (fullBuffers ? (ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES ) : ImageConsumer.RANDOMPIXELORDER) : ImageConsumer.SINGLEFRAME | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.TOPDOWNLEFTRIGHT);
             
			sendPixels(ic, 0, 0, width, height);
             
			if (!isConsumer(ic)) return;
			ic.imageComplete(animated ? ImageConsumer.SINGLEFRAMEDONE : ImageConsumer.STATICIMAGEDONE);
			if (!animated && isConsumer(ic)) {
				ic.imageComplete(ImageConsumer.IMAGEERROR);
				removeConsumer(ic);
			}
		} catch (Exception e) {
			if (isConsumer(ic)) ic.imageComplete(ImageConsumer.IMAGEERROR);
		}
	}
    
	public boolean isConsumer(ImageConsumer ic) {
		return true;
	}
    
	public synchronized void removeConsumer(ImageConsumer ic) {
		consumers.removeElement(ic);
	}
    
	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
	}
    
	public void requestTopDownLeftRightResend(ImageConsumer ic) {
	}
	
	// Own interface
	private synchronized void setAnimated(boolean animated) {
		this.animated = animated;
	}
	
	private synchronized void setFullBuffers(boolean fullBuffers) {
		if (this.fullBuffers == fullBuffers) {
			return;
		}
		this.fullBuffers = fullBuffers;
	}
	
	private void sendFullFrame() {
		sendRect(0, 0, width, height, true);
	}
	
	/**
	 * Synchronized, unlike sendFullFrame, so region updates cannot interleave with the
	 * synchronized setters.
	 */
	private synchronized void sendRegion(int x, int y, int width, int height) {
		sendRect(x, y, width, height, true);
	}

	/**
	 * Does nothing unless animated and a consumer is stored, and forceSend is not read. Example
	 * with width 100: x = -10 and w = 30 clip to x = 0 and w = 20, while x = 90 and w = 30 clip to
	 * w = 10. An empty result skips setPixels but still sends SINGLEFRAMEDONE.
	 */
	private void sendRect(int x, int y, int width, int height, boolean forceSend) {
		if (animated) {
			if (consumer == null) return;
			if (fullBuffers) {
				// In full-buffer mode, the consumer was promised complete top-down scanlines, so
				// the requested rectangle is replaced by the whole image.
				x      = 0;
				y      = 0;
				width  = this.width;
				height = this.height;
			} else {
				if (x < 0) {
					width += x;
					x = 0;
				}
				if (( x + width ) > this.width) {
					width = this.width - x;
				}
				if (y < 0) {
					height += y;
					y = 0;
				}
				if (( y + height ) > this.height) {
					height = this.height - y;
				}
			}
              
			if (width > 0 && height > 0) {
				sendPixels(consumer, x, y, width, height);
			}
			consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
		}
	}
    
	/**
	 * The new array must match the stored width and height, since the dimensions are not resent.
	 */
	private void replaceBytePixels(byte[] pixels, ColorModel colorModel, int offset, int scanSize) {
		this.pixels     = pixels;
		this.colorModel = colorModel;
		this.offset     = offset;
		this.scanSize   = scanSize;
		sendFullFrame();
	}
	
	private void replaceIntPixels(int[] pixels, ColorModel colorModel, int offset, int scanSize) {
		this.pixels     = pixels;
		this.colorModel = colorModel;
		this.offset     = offset;
		this.scanSize   = scanSize;
		sendFullFrame();
	}
    
	/**
	 * Repeats addConsumer's header sequence and hint selection without sending pixels.
	 */
	private void sendProperties(ImageConsumer ic) {
		if (isConsumer(ic)) ic.setDimensions(width, height);
		if (isConsumer(ic)) ic.setProperties(properties);
		if (isConsumer(ic)) ic.setColorModel(colorModel);
		if (isConsumer(ic)) ic.setHints(animated ? (fullBuffers ? (ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES ) : ImageConsumer.RANDOMPIXELORDER) : ImageConsumer.SINGLEFRAME | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.TOPDOWNLEFTRIGHT);
	}
    
	private void sendPixels(ImageConsumer ic, int x, int y, int width, int height) {
		// The rectangle's top-left element. With offset 0, scanSize 640, x 5 and y 2, it is 2 *
		// 640 + 5 = 1285.
		int offset = this.offset + y * scanSize + x;
		if (!isConsumer(ic)) return;
		if (pixels instanceof byte[]) {
			ic.setPixels(x, y, width, height, colorModel, (byte[])pixels, offset, scanSize);
		} else {
			ic.setPixels(x, y, width, height, colorModel, (int[])pixels, offset, scanSize);
		}
	}
}
