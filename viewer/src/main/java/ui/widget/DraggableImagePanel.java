/*
 * Shows an image scaled by scaleX and scaleY and shifted so that the point visibleRect.x,
 * visibleRect.y of the scaled image sits at the panel's top left. Dragging moves the panel itself
 * inside its parent, clamped to the scaled image area below PreviewPanel.titleBarHeight. It then
 * writes the new position into visibleRect and passes the same area, in original image pixels, to
 * the screen viewer from AppContext. Calls must come in this order: setImage, then setScale (which
 * reads the image size), then setVisibleRect, all before the first paint or drag.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import app.AppContext;

/**
 * ドラッグ可能なイメージパネル
 */
public final class DraggableImagePanel extends JPanel implements MouseListener, MouseMotionListener {
	/**
	 * Must be set before setScale, which reads its width and height.
	 */
	private Image image;

	/**
	 * コンストラクタ
	 */
	public DraggableImagePanel() {
		this.setBorder(BorderFactory.createLineBorder(Color.YELLOW));

		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}

	/**
	 * レイアウトの初期化（配置、サイズ設定）
	 */
	private void initBorder() {
		this.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
	}

	/**
	 * イベントリスナーの初期化、リスナーのパネルへの登録
	 */
	private void initListeners() {
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}

	/**
	 * イメージインスタンスを与える
	 * @param image
	 */
	public final void setImage(Image image) {
		this.image = image;
	}

	// 拡大/縮小倍率
	private float scaleX = 0.0f;

	/**
	 * Both factors stay 0 until setScale runs, so until then the image is drawn at zero size.
	 */
	private float scaleY = 0.0f;

	// 表示位置の基点（左上からの距離）
	private int baseX = 0;

	private int baseY = 0;

	// 線形移動量
	private Point offsetPoint = new Point();

	/**
	 * Negates the base point, so a base of (40, 30) gives an offset of (-40, -30).
	 */
	private void resetOffset() {
		offsetPoint.x = -baseX;
		offsetPoint.y = -baseY;
	}

	/**
	 * 拡大縮小倍率の設定
	 * @param _scaleX
	 * @param _scaleY
	 */
	public final void setScale(float _scaleX, float _scaleY) {
		// Takes the base point from PreviewPanel's static thumbLimitX and thumbLimitY and caches
		// the scaled size with truncation: an 801 by 600 image at 0.25 gives 200 by 150.
		this.scaleX = _scaleX;
		this.scaleY = _scaleY;

		// Basepoint
		this.baseX = PreviewPanel.thumbLimitX;
		this.baseY = PreviewPanel.thumbLimitY;

		// Offsetの初期化
		this.resetOffset();

		// 拡大縮小後の縦横幅を保持
		this.scaledWidth = (int) (this.image.getWidth(null) * this.scaleX);
		this.scaledHeight = (int) (this.image.getHeight(null) * this.scaleY);
	}

	// 縮小後の縦横幅
	private int scaledWidth = 0;

	private int scaledHeight = 0;

	/**
	 * 縮小後の縦横幅を更新する
	 */
	private void updateScaledSize() {
		this.scaledWidth = (int) (this.image.getWidth(null) * scaleX);
		this.scaledHeight = (int) (this.image.getHeight(null) * scaleY);
	}

	/**
	 * Held by reference: mouseDragged writes its x and y in place, so the caller's rectangle
	 * changes too, while width and height are only read.
	 */
	private Rectangle visibleRect = null;

	public final void setVisibleRect(Rectangle _visibleRect) {
		this.visibleRect = _visibleRect;
	}

	/**
	 * イメージを描画
	 */
	@Override
	public final void paintComponent(Graphics g) {
		// visibleRect must be set before the first paint. The image is drawn scaled and shifted by
		// minus visibleRect x and y, so that point of the scaled image lands at the panel's top
		// left.
		// 描画
		g.drawImage(this.image, -this.visibleRect.x, -this.visibleRect.y, (int) (this.image.getWidth(null)
				* this.scaleX)
				- this.visibleRect.x, (int) (this.image.getHeight(null) * this.scaleY) - this.visibleRect.y, 0,
				0, this.image.getWidth(null), this.image.getHeight(null), null);
	}

	// Drag位置の保持
	private int dragStartX = 0;

	private int dragStartY = 0;

	private int deltaX = 0;

	private int deltaY = 0;

	private Rectangle currentBounds = null;

	private Rectangle unscaledRect = new Rectangle(0, 0, 0, 0);

	/**
	 * ドラッグイベント
	 * 移動範囲を縮小後の画像サイズ内に制限し、表示範囲を更新する
	 */
	public final void mouseDragged(MouseEvent e) {

		// The start point stays fixed from mousePressed, but the panel itself moves, so each
		// event's delta is only the movement since the last event, which keeps the grab point
		// under the cursor.
		deltaX = e.getX() - dragStartX;
		deltaY = e.getY() - dragStartY;

		// Clamping uses parent coordinates: x stays within 0 to scaledWidth, y within
		// titleBarHeight to titleBarHeight plus scaledHeight. With scaledWidth 200, x 120, width
		// 60 and delta 30 the right edge would be 210, so delta becomes 20; the right and bottom
		// checks run last and win when the panel is larger than the range.
		currentBounds = getBounds();

		// [Left]
		if (currentBounds.x + deltaX < 0) {
			deltaX = 0 - currentBounds.x;
		}

		// [Right]
		if (currentBounds.x + currentBounds.width + deltaX > 0 + scaledWidth) {
			deltaX = scaledWidth - currentBounds.x - currentBounds.width;
		}

		// [Top]
		if (currentBounds.y + deltaY < PreviewPanel.titleBarHeight) {
			deltaY = PreviewPanel.titleBarHeight - currentBounds.y;
		}

		// [Bottom]
		if (currentBounds.y + currentBounds.height + deltaY > PreviewPanel.titleBarHeight + scaledHeight) {
			deltaY = PreviewPanel.titleBarHeight + scaledHeight - currentBounds.y - currentBounds.height;
		}

		this.setLocation(currentBounds.x + deltaX, currentBounds.y + deltaY);

		// スクロール量の取得
		this.visibleRect.x = currentBounds.x + deltaX;
		// Subtracting the title bar puts visibleRect in scaled image coordinates: titleBarHeight
		// 20 and a panel y of 50 give 30.
		this.visibleRect.y = currentBounds.y + deltaY - PreviewPanel.titleBarHeight;

		// 再描画
		this.repaint();

		// オリジナル座標系の画像参照用のビジブルレクトを設定する
		this.unscaledRect.x = (int) (this.visibleRect.x / scaleX);
		this.unscaledRect.y = (int) (this.visibleRect.y / scaleY);

		// Dividing by the scale maps back to original pixels: x 40 at scale 0.25 becomes 160, and
		// a width of 60 becomes 240.
		this.unscaledRect.width = (int) (this.visibleRect.width / scaleX);
		this.unscaledRect.height = (int) (this.visibleRect.height / scaleY);

		// The same unscaledRect instance is passed on every drag and is updated in place.
		AppContext.getInstance().getScreenViewer().setVisibleRect(unscaledRect);

	}

	public final void mouseMoved(MouseEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
		// Records the press point in panel coordinates for mouseDragged.
		this.dragStartX = e.getX();
		this.dragStartY = e.getY();
	}

	public final void mouseReleased(MouseEvent e) {
	}
}
