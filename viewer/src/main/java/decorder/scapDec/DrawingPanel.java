/*
 * Lets the user draw over the remote-screen view with the mouse, and packages what was drawn for
 * the viewer. A press with any button but the third starts a stroke and records a remote-screen
 * point, and each drag adds one more point. The release then calls
 * JScreenViewer.onDrawingFinished, and toPointBytes and toDrawInfoBytes serialize the points and
 * the pen settings. Freehand segments go into an offscreen buffer scaled by factorX and factorY.
 * Line, rectangle and oval shapes are only previewed in paintComponent, from the press point to
 * the last drag point. ensureBuffer builds the buffer lazily, and the pen colour and width are
 * copied into its graphics whenever the buffer exists.
 */
package decorder.scapDec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

import app.AppContext;
import decorder.model.PointRecord;
import decorder.info.DrawInfo;

/*
    a panel for drawing
*/
public final class DrawingPanel extends JPanel implements ComponentListener
, KeyListener, MouseListener, MouseMotionListener {
    /**
     * Two coordinate spaces are in play here. Mouse events and the preview use panel pixels, while
     * the buffer uses buffer pixels: panel pixels divided by factorX and factorY. The recorded
     * points are remote-screen pixels (JScreenViewer.remotePoint).
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Panel pixel where the current stroke was pressed. With lastX and lastY it spans the
     * previewed shape, and on release it gives the first of the two records kept for non-freehand
     * tools.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Parallel lists of Integer coordinates; drawPolyline reads entry i of each list as one point.
     */
    private Vector pointX;
    private Vector pointY;
    private Image image;
    private BufferedImage buffer;
    /**
     * Null means there is no buffer. ensureBuffer rebuilds only in that case, and the pen setters
     * skip the graphics while it is null.
     */
    private Graphics2D bufferGraphics = null;

    /* Constants */
    private static final int FREEHAND = 0;
    private static final int LINE = 1;
    private static final int RECT = 2;
    private static final int OVAL = 3;
    private static final int STRAIGHT = 4;
    /**
     * Buffer size in buffer pixels, kept so paintComponent can stretch the whole buffer over the
     * panel.
     */
    private int bufferWidth = 0;
    private int bufferHeight = 0;
    /**
     * Panel pixels per buffer pixel: at 2.0, panel x 100 maps to buffer x 50. Changing the factor
     * does not resize an existing buffer.
     */
    private float factorX = 1.0F;
    private float factorY = 1.0F;
    /**
     * Remote-screen records of the current stroke, one per press and one per drag; the list is
     * emptied and replaced after every release.
     */
    private Vector vectorPoints;
    /**
     * Latest record added. toPointBytes also uses its size as the size of every record, so a press
     * must set it first.
     */
    private PointRecord point;
    private JScreenViewer jViewer;
    private DrawInfo drawInfo;
    /**
     * One of the five tool constants. A value outside 0 to 4 keeps the old cursor and draws
     * neither a preview nor a freehand segment.
     */
    private int drawType;
    /**
     * True only between a press with a non-third button and its release; it gates dragging, the
     * preview and release handling.
     */
    private boolean draw;
    private int lineWidth;
    private Color penColor;
    /**
     * The raw int passed to setRgbColor, sent unchanged by toDrawInfoBytes; penColor keeps only
     * its low 24 bits, as an opaque colour.
     */
    private int penRgb;

    /**
     * Registers the panel as its own key, mouse, motion and resize listener, sets a red
     * three-pixel pen, and builds four 32 by 32 cursors from the application's icon images.
     */
    public DrawingPanel() {
    	this.setOpaque(false);
    	this.addKeyListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addComponentListener(this);
        pointX = new Vector();
        pointY = new Vector();
    	this.setDoubleBuffered(true);
        vectorPoints = new Vector();
        drawInfo = new DrawInfo();
        draw = false;
        lineWidth = 3;
        penColor = new Color(255, 0, 0);
        penRgb = 0xff0000;
        /* Set up cursors */
        BufferedImage img = new BufferedImage(32, 32,  BufferedImage.TYPE_INT_ARGB);
        Graphics graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().ovalCursorIcon.getImage(), 0, 0, null);
        ovalCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 10), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().freehandCursorIcon.getImage(), 0, 0, null);
        freehandCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 22), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().lineCursorIcon.getImage(), 0, 0, null);
        lineCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(16, 16), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().rectCursorIcon.getImage(), 0, 0, null);
        rectCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(8, 11), "movingCursor");
    }

    /**
     * Repeats the constructor's setup; each call registers the panel as a listener once more and
     * rebuilds all fields and cursors.
     */
    private void initDefaults() {
        this.setOpaque(false);
        this.addKeyListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addComponentListener(this);
        pointX = new Vector();
        pointY = new Vector();
        this.setDoubleBuffered(true);
        vectorPoints = new Vector();
        drawInfo = new DrawInfo();
        draw = false;
        lineWidth = 3;
        penColor = new Color(255, 0, 0);
        penRgb = 0xff0000;
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().ovalCursorIcon.getImage(), 0, 0, null);
        ovalCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 10), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().freehandCursorIcon.getImage(), 0, 0, null);
        freehandCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 22), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().lineCursorIcon.getImage(), 0, 0, null);
        lineCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(16, 16), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().rectCursorIcon.getImage(), 0, 0, null);
        rectCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(8, 11), "movingCursor");
    }

    /**
     * Although these are declared after the constructor, their null initializers run before the
     * constructor body, so the cursors the constructor builds are kept.
     */
    private Cursor ovalCursor = null;
    private Cursor freehandCursor = null;
    private Cursor lineCursor = null;
    private Cursor rectCursor = null;

    /**
     * Rebuilds only the four cursors, with the same icons and hotspots as the constructor.
     */
    private void initCursors() {
        BufferedImage img = new BufferedImage(32, 32,  BufferedImage.TYPE_INT_ARGB);
        Graphics graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().ovalCursorIcon.getImage(), 0, 0, null);
        ovalCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 10), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().freehandCursorIcon.getImage(), 0, 0, null);
        freehandCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 22), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().lineCursorIcon.getImage(), 0, 0, null);
        lineCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(16, 16), "movingCursor");

        img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        graph = img.getGraphics();
        graph.drawImage(AppContext.getInstance().getImageResources().rectCursorIcon.getImage(), 0, 0, null);
        rectCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(8, 11), "movingCursor");
    }

    /**
     * Drops the buffer along with everything drawn in it; the next ensureBuffer, such as on a
     * resize, starts from a blank image at the current scale.
     */
    public final void clearBuffer() {
        buffer = null;
        bufferGraphics = null;
    }

    /**
     * The tool is stored first, so it applies even when an unknown number leaves the cursor
     * unchanged; STRAIGHT shares the line cursor.
     */
    public final void setTool(int toolNum) {
        drawType = toolNum;
        switch (this.drawType) {
        	case FREEHAND: { // 0
        		this.setCursor(this.freehandCursor);
        		break;
        	}
        	case RECT: { //2
        		this.setCursor(this.rectCursor);
        		break;
        	}
        	case OVAL: { // 3
        		this.setCursor(this.ovalCursor);
        		break;
        	}
        	case LINE: { // 1
        		this.setCursor(this.lineCursor);
        		break;
        	}
        	case STRAIGHT: { // 4
        		this.setCursor(this.lineCursor);
        		break;
        	}
        }
    }

    /**
     * Unlike setRgbColor, this requires an existing buffer, because it writes to bufferGraphics
     * without a null check.
     */
    private void setPenColor(Color co) {
        this.penColor = co;
        this.bufferGraphics.setColor(this.penColor);
    }

    /**
     * While no buffer exists only the fields change, and ensureBuffer later copies penColor into
     * the new graphics.
     */
    public final void setRgbColor(int rgb) {
        this.penRgb = rgb;
        this.penColor = new Color(this.penRgb);
        if (null == this.bufferGraphics)
            return;
        this.bufferGraphics.setColor(this.penColor);
    }

    /**
     * The char is widened to int and used as the stroke width in buffer pixels. At factor 2.0, a
     * width of 3 shows about 6 panel pixels wide once the buffer is stretched. Without a buffer,
     * the width is applied when ensureBuffer builds one.
     */
    public final void setLineWidth(char width) {
        this.lineWidth = width;
        if (null == this.bufferGraphics)
            return;
        this.bufferGraphics.setStroke(new BasicStroke(this.lineWidth));
    }

    public final int getTool() {
        return this.drawType;
    }

    /**
     * Does nothing while a buffer exists, so a resize or a new scale keeps the old size until
     * clearBuffer or refreshBuffer. For example, an 800 by 600 panel at factor 2.0 gives a 400 by
     * 300 buffer. A size that divides down to 0 makes the BufferedImage constructor throw
     * IllegalArgumentException.
     */
    public final void ensureBuffer() {
        if (null == this.bufferGraphics)  {
			this.bufferWidth = this.screenToBufferX(this.getWidth());
			this.bufferHeight = this.screenToBufferY(this.getHeight());
            this.buffer = new BufferedImage(this.bufferWidth, this.bufferHeight, BufferedImage.TYPE_INT_ARGB);
            this.bufferGraphics = (Graphics2D)(this.buffer.getGraphics());
                // A new Graphics2D starts with the default stroke and colour, so the pen settings
                // are copied in here.
                this.bufferGraphics.setStroke(new BasicStroke(this.lineWidth));
                this.bufferGraphics.setColor(this.penColor);
            // Antialiasing smooths the freehand segments before the buffer is stretched onto the
            // panel.
            this.bufferGraphics.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        }
    }

    private static void clearHook() {
    }

    /**
     * Joins point i to point i + 1 for each consecutive pair, always in red whatever penColor is,
     * and leaves the buffer's colour red afterwards. With fewer than two points it draws nothing.
     */
    private void drawPolyline() {
        if (null == this.bufferGraphics)
            return;
        this.bufferGraphics.setColor(new Color(255, 0, 0));
		for(int i = 0; i < this.pointX.size() - 1; i++)
            this.bufferGraphics.drawLine(
                    ((Integer)this.pointX.elementAt(i)).intValue()
                    , ((Integer)this.pointY.elementAt(i)).intValue()
                    , ((Integer)this.pointX.elementAt(i + 1)).intValue()
                    , ((Integer)this.pointY.elementAt(i + 1)).intValue());
	}

    private static void resetHook() {
    }

    /**
     * Serializes the records back to back: every record of a freehand stroke, or only the first
     * two for other tools. The array holds point.size() times the record count, so 5 records of s
     * bytes give 5s bytes. After a non-freehand release the list holds exactly the two end-point
     * records, so 2s bytes. Needs point to be set, and for non-freehand tools at least two
     * records, or elementAt throws.
     */
    public final byte[] toPointBytes() {
        int vecSize = this.vectorPoints.size();
		byte[] dataBuffer = new byte[this.point.size() * this.vectorPoints.size()];
		System.out.println("vec size : " + vecSize);
		System.out.println("m_cntVect size : " + this.pointCount);
		int loopSize = 0;
		if (this.drawType == FREEHAND) {
			for (int i = 0; i < vecSize; i++) {
				PointRecord vecPoint = (PointRecord)this.vectorPoints.elementAt(i);
				System.out.println("point x : " + vecPoint.x);
				System.out.println("point y : " + vecPoint.y);
				vecPoint.writeTo(dataBuffer, loopSize);
				loopSize += vecPoint.size();
				System.out.println("loopsize size " + loopSize);
			}
		} else {
			for (int i = 0; i < 2; i++) {
				PointRecord vecPoint = (PointRecord)this.vectorPoints.elementAt(i);
				vecPoint.writeTo(dataBuffer, loopSize);
				loopSize += vecPoint.size();
			}
		}
		System.out.println("data size : " + dataBuffer.length);
		return dataBuffer;
	}

    /**
     * Stamps the current tool, the raw rgb value and the width into the shared drawInfo, narrowing
     * the tool and width to char. It then serializes drawInfo into a fresh array of
     * drawInfo.size() bytes at offset 0.
     */
    public final byte[] toDrawInfoBytes() {
        int sizeDrawInfo = this.drawInfo.size();
        byte[] data = new byte[sizeDrawInfo];
        this.drawInfo.setDrawType((char)this.drawType);
        this.drawInfo.setColor(this.penRgb);
        this.drawInfo.setLineWidth((char)this.lineWidth);
        this.drawInfo.writeTo(data, 0);
        return data;
    }

    public final void setViewer(JScreenViewer jScreenViewer) {
        this.jViewer = jScreenViewer;
    }

    /**
     * Draws the live shape preview in panel pixels first. It then stretches the whole buffer,
     * bufferWidth by bufferHeight, over the panel, so the buffer with its freehand strokes lies on
     * top.
     */
    @Override
    public final void paintComponent(Graphics graph) {
	    Graphics2D g2d;
	    g2d = (Graphics2D)graph;
	    if(this.draw) {
	    	// Freehand has no preview here because its segments are already in the buffer.
	    	if(this.drawType != FREEHAND) {
                g2d.setStroke(new BasicStroke(this.lineWidth));
                g2d.setColor(this.penColor);
	    	}

	        switch( this.drawType) {
            case LINE:
    			g2d.drawLine(this.startX, this.startY, this.lastX, this.lastY);
    			break;
            case RECT:
    			// min and abs let the drag go in any direction: a drag from (50, 80) to (20, 30)
    			// gives a rectangle at (20, 30) sized 30 by 50.
    			g2d.drawRect(Math.min(this.startX, this.lastX), Math.min(this.startY, this.lastY), Math.abs(this.lastX - this.startX), Math.abs(this.lastY - this.startY));
    			break;
            case OVAL:
                g2d.drawOval(Math.min(this.startX, this.lastX), Math.min(this.startY, this.lastY), Math.abs(this.lastX - this.startX), Math.abs(this.lastY - this.startY));
                break;
            case STRAIGHT:
    			// Butt caps end the line exactly at its end points. The stroke set above uses
    			// BasicStroke's default square caps, which extend each end by half the width.
    			g2d.setStroke(new BasicStroke(this.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
    			g2d.drawLine(this.startX, this.startY, this.lastX, this.lastY);
    			break;
	        }
	    }
	    graph.drawImage(this.buffer, 0, 0, this.getWidth(), this.getHeight(), 0, 0, this.bufferWidth, this.bufferHeight, null);
	}

    /**
     * Same preview as paintComponent but without the buffer; freehand returns early.
     */
    private void drawPreview(Graphics g) {
        if (!this.draw)
            return;
        Graphics2D g2d = (Graphics2D)g;
        if (this.drawType != FREEHAND) {
        	g2d.setStroke(new BasicStroke(this.lineWidth));
        	g2d.setColor(this.penColor);
        }
        switch(this.drawType) {
        case FREEHAND: { // 0
            return;
        }
        case LINE: { // 1
        	g2d.drawLine( this.startX, this.startY, this.lastX, this.lastY);
        	break;
        }
        case RECT: { // 2
        	g2d.drawRect( Math.min(this.startX, this.lastX), Math.min(this.startY, this.lastY), Math.abs(this.lastX - this.startX),  Math.abs(this.lastY - this.startY));
        	break;
        }
        case OVAL: { // 3
        	g2d.drawOval( Math.min(this.startX, this.lastX), Math.min(this.startY, this.lastY),  Math.abs(this.lastX - this.startX), Math.abs(this.lastY - this.startY));
        	break;
        }
        case STRAIGHT: { // 4
        	g2d.setStroke(new BasicStroke(this.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        	g2d.drawLine( this.startX, this.startY, this.lastX, this.lastY);
        	break;
        }
        } // switch
    }

    /**
     * Forces a new blank buffer at the panel's current size and scale. Call it after setScale so
     * the freehand coordinates and the buffer size agree.
     */
    public final void refreshBuffer() {
        this.bufferGraphics = null;
        this.ensureBuffer();
    }

    /**
     * Re-applies the cursor for the stored tool, using the same mapping as setTool.
     */
    private void updateCursor() {
        switch (this.drawType) {
        case FREEHAND: { // 0
        	this.setCursor(this.freehandCursor);
        	break;
        }
        case LINE: { //1
        	this.setCursor(this.lineCursor);
        	break;

        }
        case RECT: { // 2
        	this.setCursor(this.rectCursor);
        	break;
        }
        case OVAL: { // 3
        	this.setCursor(this.ovalCursor);
        	break;
        }
       case STRAIGHT: { // 4
    	   this.setCursor(this.lineCursor);
    	   break;
       }
        }
    }

    public static void idleHook() {
    }

    /**
     * Only stores the factors. mouseDragged uses them at once, but the buffer keeps its size until
     * refreshBuffer or clearBuffer.
     */
    public final void setScale(float x, float y) {
        this.factorX = x;
        this.factorY = y;
    }

    /**
     * Acts on third-button events only. The panel's screen position plus the event offset gives
     * screen coordinates: a panel at (200, 100) and a click at (15, 40) open the menu at (215,
     * 140).
     */
    private void notifyViewerClick(MouseEvent e) {
        if (MouseEvent.BUTTON3 != e.getButton())
            return;
        Point pt = this.getLocationOnScreen();
		int x = e.getX() + (int)(pt.getX());
		int y = e.getY() + (int)(pt.getY());
        this.jViewer.showPopupMenu(x, y);
    }

    /**
     * Records added since the last release; only toPointBytes reads it, to print it.
     */
    private int pointCount = 0;

    public final void mouseClicked(MouseEvent mouseEvent){
    }
    public final void mouseEntered(MouseEvent mouseEvent){
    }
    public final void mouseExited(MouseEvent mouseEvent){
    }

    /**
     * The third button opens the viewer's menu and returns before draw is set, so the matching
     * release does nothing.
     */
    public final void mousePressed(MouseEvent mouseEvent) {
        if (MouseEvent.BUTTON3 == mouseEvent.getButton()) {
            Point pt = this.getLocationOnScreen();
            int x = mouseEvent.getX() + (int)(pt.getX());
            int y = mouseEvent.getY() + (int)(pt.getY());
            this.jViewer.showPopupMenu(x, y);
            return;
        }
        this.draw = true;
        // Start and last both take the press point, so a release with no drags yields a zero-sized
        // shape.
        this.lastX = this.startX = mouseEvent.getX();
        this.lastY = this.startY = mouseEvent.getY();

        // The press point becomes the stroke's first record.
        this.point = this.remoteRecord(this.lastX, this.lastY);
		this.vectorPoints.add(this.point);
		this.pointCount++;
    }

	public final void mouseReleased(MouseEvent mouseEvent){
		// A right click opens the draw menu and draws nothing.
		if (!this.draw)
			return;
		// lastX and lastY are zeroed and draw is false, so the repaint shows no preview; nothing
		// for line, rectangle or oval is written to the buffer.
		this.draw = false;
		this.lastY = 0;
		this.lastX = 0;
        switch ( this.drawType) {
        case LINE: { // 1
        	break;
       }
        case STRAIGHT:// 4
            break;
		case FREEHAND: { // 0
			// Freehand replaces the buffer with a blank one at the current scale, so the stroke
			// just drawn leaves the panel.
			this.bufferGraphics = null;
			this.ensureBuffer();
			break;
		}
		}
		this.repaint();
		// For shapes only the end points count: the list is rebuilt from the press point and the
		// release point, which may differ from the last drag point.
		if (this.drawType != FREEHAND) {
			this.vectorPoints.removeAllElements();
			this.vectorPoints.add(this.remoteRecord(this.startX, this.startY));
			this.vectorPoints.add(this.remoteRecord(mouseEvent.getX(), mouseEvent.getY()));
		}
        // The records and pointCount hold this stroke only until this call returns; afterwards the
        // list is emptied and swapped for a new Vector.
        this.jViewer.onDrawingFinished();
	    this.pointCount = 0;
		this.vectorPoints.removeAllElements();
	    this.vectorPoints.clear();
	    this.vectorPoints = new Vector();
	}

    public final void keyPressed(KeyEvent keyEvent) {
    }

    public final void keyReleased(KeyEvent keyEvent) {
    }

    public final void keyTyped(KeyEvent keyEvent) {
    }

    /**
     * Truncates toward zero: x 101 at factor 2.0 gives 50.
     */
    private int screenToBufferX(int x) {
        return (int)(x / this.factorX);
    }

    private int screenToBufferY(int y) {
        return (int)(y / this.factorY);
    }

    /** The record of a panel point: the remote-screen pixel under it, as the mouse input maps it. */
    private PointRecord remoteRecord(int x, int y) {
        // The short casts wrap any coordinate outside -32768 to 32767.
        Point p = this.jViewer.remotePoint(x, y);
        return new PointRecord((short)p.x, (short)p.y);
    }

	/**
	 * Inverse of screenToBufferX up to truncation: buffer x 50 at factor 2.0 gives 100.
	 */
	private int bufferToScreenX(int x) {
        return (int)(x * this.factorX);
    }

    private int bufferToScreenY(int y) {
        return (int)(y * this.factorY);
    }

	/**
	 * Freehand draws the segment from the previous mouse point to the current one into the buffer,
	 * converted to buffer pixels. It needs a buffer already built, since bufferGraphics is used
	 * without a null check. Other tools only repaint the preview. The last point is updated right
	 * after repaint is requested, and the preview reads it when painting runs; each drag also adds
	 * one record.
	 */
	public final void mouseDragged(MouseEvent mouseevent) {
        if (!this.draw)
            return;
        switch ( this.drawType) {
        case FREEHAND: { // 0
    		this.bufferGraphics.drawLine(
                    this.screenToBufferX(this.lastX)
                    , this.screenToBufferY(this.lastY)
                    , this.screenToBufferX(mouseevent.getX())
                    , this.screenToBufferY(mouseevent.getY()));
    		break;
    	} case LINE: { //1
    		break;
    	} case RECT: // 2
        break;
		case OVAL: { // 3
	    	break;
	    }
		case STRAIGHT: // 4
		    break;
        } // switch
		this.repaint();
		{
		    this.lastX = mouseevent.getX();
		    this.lastY = mouseevent.getY();
		}
		this.point = this.remoteRecord(this.lastX, this.lastY);
		this.vectorPoints.add(this.point);
		this.pointCount++;
	}

    public final void mouseMoved(MouseEvent mouseevent) {
    }

    public final void componentHidden(ComponentEvent e) {
    }

    public final void componentMoved(ComponentEvent e) {
    }

    /**
     * Builds the first buffer once the panel has a size; later resizes keep the existing buffer.
     */
    public final void componentResized(ComponentEvent e) {
        this.ensureBuffer();
    }

    public final void componentShown(ComponentEvent e) {
    }
}
