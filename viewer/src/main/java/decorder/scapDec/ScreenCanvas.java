/*
 * Declares what a screen surface offers its callers: reading and replacing its frame, pixel and
 * back buffers, setting single pixels, scrolling, offsets, zoom, clip and origin, drawing region
 * lists, and turning recording, updates, the cursor and the grid on or off. The interface holds no
 * state of its own, so every rule about call order, ranges or sharing belongs to the class that
 * implements it.
 */
package decorder.scapDec;

import decorder.data.FrameData;
import decorder.model.PenStyle;
import decorder.model.Region;
import decorder.region.Span;
import decorder.model.UpdateEvent;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * The repaint overloads, setSize, getWidth and getHeight have the same signatures as methods of
 * java.awt.Component. A Component subclass that implements this interface therefore satisfies them
 * through inheritance, and overriding them changes ordinary AWT behaviour too.
 */
public interface ScreenCanvas
{

    public void setZoomLevel(int mode);

	public void refreshView();

	public void setBackgroundImage(Image image);

    public byte[] getFrameBytes();

    /**
     * The frame bytes, pixels, scroll, offset, speed, quality and dirty flag each come as a getter
     * and setter pair; whether an array passed in or returned is shared or copied is left to the
     * implementation.
     */
    public void setFrameBytes(byte[] value);

    public int[] getPixels();

    public void setPixels(int[] value);

    public int getScrollX();

    public void setScrollX(int value);

    public int getScrollY();

    public void setScrollY(int value);

    public int getOffsetX();

    public void setOffsetX(int value);

    public int getOffsetY();

    public void setOffsetY(int value);

    public void setColorAt(int x, int y, int color);

    public void hideCursor();

    public void setSize(int width, int height);

    public void showCursor();

    public void flushBuffer();

    public void repaint(int x, int y, int width, int height);

    /**
     * tm is the maximum delay in milliseconds before the repaint, as in Component.repaint(long,
     * int, int, int, int).
     */
    public void repaint(long tm, int x, int y, int width, int height);

    public void moveTo(int x, int y);

    public void handleKey(KeyEvent e);

    public Graphics2D getBufferGraphics();

    public void clearScreen();

    /**
     * setFrameWithMode takes the same FrameData as setFrame plus a PenStyle, so a caller that has
     * a style to apply passes it through this variant.
     */
    public void setFrame(FrameData pref);

    public void setOptions(Span span);

    public boolean isReady();

    public int getDepth();

    public int getRows();

    public void setDisplaySize(Dimension d);

    public Dimension getDisplaySize();

    public short getFlags();

    public void pauseUpdates();

    public void startRecording();

    public void stopRecording();

    /**
     * beginPaint and endPaint are declared as a pair, but the interface itself does not enforce
     * that they are called in that order.
     */
    public void beginPaint();

    public void endPaint();

    public Rectangle getViewport();

    public String getTitle();

    public void showDialog();

    public void setFrameWithMode(FrameData arg0, PenStyle arg1);

    public void setActive(boolean active);

    public int getSpeed();

    public void setSpeed(int speed);

    public byte[] getBuffer();

    public void applyUpdate(UpdateEvent updateEvent, int val);

    public void setMode(int mode);

    public int getQuality();

    public void setQuality(int quality);

    public int getCurrentMode();

    public Image getImage();

    public void setStatus(int status);

    public int getCount();

    public int getRowAt(int row);

    public int getColumnAt(int column);

    public int getWidth();

    public int getHeight();

    public int toScreenX(int screenX);

    public int toScreenY(int screenY);

    public int resizeTo(int w, int h);

    public void invalidateAll();

    public void setAlpha(int alpha);

    public Rectangle getClip();

    public void setClip(Rectangle rect);

    public void setOrigin(int originX, int originY);

    public void setTimestamp(long updateTime);

    /**
     * regionCount travels beside the array as a separate value, so the interface itself does not
     * tie it to regions.length.
     */
    public void drawRegions(Region regions[], int regionCount);

    public byte[] getBackBuffer();

    public void setGridVisible(boolean isVisible);

    /**
     * isDirty and setDirty form a flag that callers can set and test; the interface fixes no point
     * at which it is cleared.
     */
    public boolean isDirty();

    public void setDirty(boolean val);

}
