package decorder.scapDec;

import java.awt.image.ImageFilter;

/** An image filter that hands every pixel on unchanged, to copy an image through a producer. */
public class PassThroughImageFilter extends ImageFilter {
}
