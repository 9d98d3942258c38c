package decorder.scapDec;

import app.AppContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.LinkedList;

import ui.action.SendAction;

/**
 * The mouse over the remote screen: presses, releases, moves and wheel turns go to SendAction in
 * remote-screen coordinates (it sends them while control is granted); the mouse trace and the
 * laser pointer are drawn at the mouse's positions.
 */
final class PointerInput extends MouseAdapter {
	/** The trace keeps this many of the last mouse positions. */
	private static final int TRACE_LENGTH = 64;

	private final JScreenViewer viewer;
	private final SendAction sndAct;
	/** The mouse trace in points of the view, oldest first. */
	private final LinkedList<Point> trace = new LinkedList<Point>();
	private boolean tracing = false;
	/** The mouse in the view; null while it is outside. */
	private Point at = null;

	PointerInput(JScreenViewer viewer, SendAction sndAct) {
		this.viewer = viewer;
		this.sndAct = sndAct;
	}

	public void mousePressed(MouseEvent e) {
		forward(e);
	}

	public void mouseReleased(MouseEvent e) {
		forward(e);
	}

	public void mouseDragged(MouseEvent e) {
		forward(e);
	}

	public void mouseMoved(MouseEvent e) {
		forward(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		forward(e);
	}

	public void mouseExited(MouseEvent e) {
		at = null;
		viewer.repaint();
	}

	/** While the remote screen has the mouse (not the drawing layer). */
	private void forward(MouseEvent e) {
		if (viewer.getViewerMode() != 0)
			return;
		at = e.getPoint();
		if (AppContext.mouseTraceMode == 0)
			tracing = true;
		if (tracing) {
			synchronized (trace) {
				trace.add(at);
				if (trace.size() > TRACE_LENGTH)
					trace.removeFirst();
			}
		}
		if (tracing || viewer.isLaserArrowOn() || viewer.isLaserCircleOn())
			viewer.repaint();
		Point p = viewer.remotePoint(e.getX(), e.getY());
		sndAct.SendMouseEvent(e, p.x, p.y);
	}

	void setTracing(boolean on) {
		tracing = on;
	}

	void clearTrace() {
		synchronized (trace) {
			trace.clear();
		}
	}

	/** The trace as a yellow line, then the laser pointer (a red arrow or a red circle) at the mouse. */
	void paint(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (tracing) {
			g.setColor(Color.YELLOW);
			g.setStroke(new BasicStroke(2));
			synchronized (trace) {
				Point last = null;
				for (Point p : trace) {
					if (last != null)
						g.drawLine(last.x, last.y, p.x, p.y);
					last = p;
				}
			}
		}
		Point p = at;
		if (p == null)
			return;
		g.setStroke(new BasicStroke(2));
		if (viewer.isLaserArrowOn()) {
			Polygon arrow = new Polygon(new int[] { 0, 0, 6, 10, 14, 10, 17 }, new int[] { 0, 24, 18, 27, 25, 16, 16 }, 7);
			arrow.translate(p.x, p.y);
			g.setColor(Color.RED);
			g.fillPolygon(arrow);
			g.setColor(Color.WHITE);
			g.drawPolygon(arrow);
		} else if (viewer.isLaserCircleOn()) {
			g.setColor(new Color(255, 0, 0, 110));
			g.fillOval(p.x - 14, p.y - 14, 28, 28);
			g.setColor(Color.RED);
			g.fillOval(p.x - 5, p.y - 5, 10, 10);
			g.drawOval(p.x - 14, p.y - 14, 28, 28);
		}
	}
}
