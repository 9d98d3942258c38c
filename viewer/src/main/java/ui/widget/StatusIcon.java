/*
 * Wraps an SWT Label that shows one square frame cut from a horizontal strip image, picked by
 * frameIndex: 0 by default, 1 on highlight or hit, 2 when active or selected, 3 when disabled.
 * Methods change frameIndex and ask the label to redraw, and the StatusIconPainter added in the
 * constructor reads iconImage, frameIndex and frameSize to draw the frame. While enabled is false,
 * setSelected, setActive, highlight and clearHighlight do nothing, but hitTest still runs.
 * highlight and clearHighlight leave the frame alone while selected is true.
 */
package ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * <p>
 * 状態に応じたフレームを描画するアイコン
 * </p>
 */
public final class StatusIcon {
	private static final int DEFAULT_STATE = 0;

	Image iconImage;

	/**
	 * The source x in the strip is frameIndex * frameSize: frameSize 24 and index 2 read from x
	 * 48.
	 */
	int frameIndex = 0;

	int frameSize = 0;

	private boolean selected = false;

	private boolean enabled = true;

	public Label label;

	/**
	 * コンストラクタ
	 * @param parent
	 * @param image
	 * @param frameSize
	 */
	public StatusIcon(Composite parent, Image image, int frameSize) {
		// 基底のLabelコンポーネント
		this.label = new Label(parent, SWT.NO_BACKGROUND);

		// イメージを保持
		this.iconImage = image;

		// 切り出し基準範囲の設定
		this.frameSize = frameSize;

		// Labelの描画
		label.addPaintListener(new StatusIconPainter(this));
	}

	private void attachPainter() {
		// Labelの描画
		this.label.addPaintListener(new StatusIconPainter(this));
	}

	public final void addEventListener(int id, Listener newListener) {
		// 新規イベントリスナーを追加
		this.label.addListener(id, newListener);
	}

	private void setLabelVisible(boolean flag) {
		this.label.setVisible(flag);
	}

	public final void setDefaultBounds(int x, int y, int w, int h) {
		label.setBounds(x, y, w, h);
	}

	private void setSelected(boolean value) {
		if (!enabled) {
			return;
		}

		this.selected = value;

		if (value) {
			this.frameIndex = 2;
		} else {
			this.frameIndex = DEFAULT_STATE; // 0
		}
		this.label.redraw();
	}

	/**
	 * Unlike setSelected, this leaves selected unchanged, so a later highlight can replace frame 2
	 * with frame 1.
	 */
	public final void setActive(boolean value) {
		if (!enabled) {
			return;
		}

		this.frameIndex = value ? 2 : DEFAULT_STATE;
		this.label.redraw();
	}

	/**
	 * x and y are relative to the label; adding its origin turns them into the parent coordinates
	 * of getBounds. With bounds (10, 10, 24, 24), the point (5, 5) tests (15, 15) and hits.
	 */
	public final boolean hitTest(int x, int y) {
		boolean ret = false;
		Rectangle clientRect = this.label.getBounds();

		// 範囲内判定
		if (clientRect.contains(x + clientRect.x, y + clientRect.y)) {
			// 範囲内ならば、フレームインデックスを１にして再描画
			ret = true;
			this.frameIndex = 1;
		} else {
			ret = false;
			this.frameIndex = 0;
		}

		// 再描画
		this.label.redraw();

		return ret;
	}

	public final void highlight() {
		if (!enabled) {
			return;
		}

		if (!this.selected) {
			this.frameIndex = 1;
			this.label.redraw();
		}
	}

	public final void clearHighlight() {
		if (!enabled) {
			return;
		}

		if (!this.selected) {
			this.frameIndex = DEFAULT_STATE;
			this.label.redraw();
		}
	}

	/**
	 * Does not redraw, so the new frame shows at the next paint.
	 */
	private void setEnabled(boolean flag) {
		this.enabled = flag;
		if (!flag) {
			// 無効インデックス
			this.frameIndex = 3;
		} else {
			// 標準インデックス
			this.frameIndex = 0;
		}
	}

	private void setText(String text) {
		// Display.getCurrent is tied to the calling thread, so this must run on the UI thread.
		this.label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.label.setText(text);
	}

	private boolean isEnabled() {
		return this.enabled;
	}
}
