package com;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A label that draws one frame of a horizontal image strip: 0 normal, 1 mouse over, 2 pressed.
 * Each frame is frameW x frameH pixels.
 */
public class LabelEx {
	private Image stripImage;

	private int frameW = 0;

	private int frameH = 0;

	private int imgIndex = 0;

	public Label label;

	public LabelEx(Composite parent, int style, Image strip, int frameW, int frameH) {
		this.label = new Label(parent, style);
		this.stripImage = strip;
		this.frameW = frameW;
		this.frameH = frameH;

		// draws frame imgIndex unscaled at the label's origin
		label.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(stripImage, imgIndex * LabelEx.this.frameW, 0, LabelEx.this.frameW,
						LabelEx.this.frameH, 0, 0, LabelEx.this.frameW, LabelEx.this.frameH);
			}
		});
	}

	public void addListener(int id, Listener listener) {
		this.label.addListener(id, listener);
	}

	public void setBounds(int x, int y, int w, int h) {
		this.label.setBounds(x, y, w, h);
	}

	public int getImgIndex() {
		return this.imgIndex;
	}

	private void setImgIndex(int index) {
		this.imgIndex = index;
		this.label.redraw();
	}

	public void MouseDown(boolean value) {
		setImgIndex(2);
	}

	/**
	 * x and y are relative to the label. Returns true when the point lies inside it, which then
	 * shows the mouse-over frame; otherwise the normal frame.
	 */
	public boolean MouseUp(int x, int y) {
		Rectangle clientRect = this.label.getBounds();
		boolean ret = clientRect.contains(x + clientRect.x, y + clientRect.y);
		setImgIndex(ret ? 1 : 0);
		return ret;
	}

	public void MouseEnter() {
		setImgIndex(1);
	}

	public void MouseExit() {
		setImgIndex(0);
	}
}
