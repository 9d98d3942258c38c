/*
 * Draws, on each paint, one frameSize-square frame from the owner's strip image at the label's top
 * left. It takes the source x as frameIndex times frameSize and reads the owner's fields at paint
 * time.
 */
package ui.widget;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;

/**
 * 描画を担うクラス
 * 
 */
final class StatusIconPainter implements PaintListener {
	// 依頼を受けているアイコンコンポーネント
	private StatusIcon owner;

	/**
	 * コンストラクタ
	 * @param icon
	 */
	StatusIconPainter(StatusIcon icon) {
		// オーナーを設定する
		this.owner = icon;
	}

	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public final void paintControl(PaintEvent e) {
		GC gc = e.gc;

		// ステータスアイコンの描画（フレームの選択位置を考慮）
		gc.drawImage(this.owner.iconImage, this.owner.frameIndex * this.owner.frameSize, 0, this.owner.frameSize,
				this.owner.frameSize, 0, 0, this.owner.frameSize, this.owner.frameSize);

	}
}
