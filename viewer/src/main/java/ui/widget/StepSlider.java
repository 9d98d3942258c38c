/*
 * Draws a five-stop slider on BasePanel: a track line, tick marks and a thumb image at thumbX.
 * onClick maps a click's x to a stop, and selectStep moves to a given stop. Each moveTo method
 * sets BasePanel's position and thumbX together and then repaints, so the two stay in step only
 * when stops change through these methods.
 */
package ui.widget;

import java.awt.Graphics;

/**
 * ステップ進行状況表示コンポーネント
 */
public final class StepSlider extends BasePanel {
	/**
	 * Equals four steps of stepSize, 4 * 27.
	 */
	private int trackLength = 108;

	private int stepSize = 27;

	private int imageWidth = 9;

	private int imageHeight = 21;

	/**
	 * Starts at 104, the same x that moveToEnd sets, which matches the constructor's
	 * setPosition(4).
	 */
	private int thumbX = trackLength - 4;

	private int offset = 3;

	/**
	 * コンストラクタ
	 */
	public StepSlider() {
		// デフォルトサイズを指定する
		super(113, 30);

		// デフォルトの状態を設定する
		this.setPosition(4);
	}

	/**
	 * 状態に応じてコンポーネントを描画
	 */
	@Override
	protected final void paintContent(Graphics g) {
		// トラックライン
		g.drawLine(5, 12, 5 + this.trackLength, 12);

		// ステップラインの描画
		g.drawLine(5 + 0 + 2, 25, 5 + 0 + 2, 27);
		// Ticks fall at x 7, 32, 59, 86 and 108: the inner ones sit at 5 + 27k, and the end ones
		// are pulled inward.
		g.drawLine(5 + this.stepSize, 25, 5 + this.stepSize, 27);
		g.drawLine(5 + (this.stepSize * 2), 25, 5 + (this.stepSize * 2), 27);
		g.drawLine(5 + (this.stepSize * 3), 25, 5 + (this.stepSize * 3), 27);
		g.drawLine(5 + (this.stepSize * 4) - 5, 25, 5 + (this.stepSize * 4) - 5, 27);

		// ステップスライダーの描画
		g.drawImage(getIcons().stepIcon.getImage(), this.thumbX, 3, this.imageWidth, this.imageHeight, this);
	}

	/**
	 * クリックイベント
	 */
	@Override
	protected final void onClick(int x) {
		// ステップ 0 
		// （～ステップ0~ステップ1）
		if ((x < this.offset + (this.stepSize / 2) && this.getPosition() != 0)
				|| (x < this.offset + this.stepSize && this.getPosition() == 1)) {
			// Zone edges sit halfway between stops, at 16, 43, 70, 97 and 124, and each test also
			// has clauses keyed to the current position. At position 2, x 50 is past 43 but below
			// 57, so the step-1 test's last clause moves to step 1. At position 0, x 10 fails this
			// test and goes to step 1. At position 0, x 130 matches no test and nothing moves.
			moveToStep0();
		}

		// ステップ 1 
		// （～ステップ0~ステップ1）or（ステップ1~ステップ2~）
		else if ((x < this.offset + (this.stepSize / 2) && this.getPosition() == 0)
				|| (x >= this.offset + (this.stepSize / 2)
						&& x < this.offset + (this.stepSize) + (this.stepSize / 2) && this.getPosition() != 1)
				|| (x < this.offset + (this.stepSize * 2) && this.getPosition() == 2)) {
			// ステップ１移動
			moveToStep1();
		}

		// ステップ２
		// （～ステップ1~ステップ2）or（ステップ2~ステップ3~）
		else if ((x < this.offset + this.stepSize * 2 && this.getPosition() == 1)
				|| (x >= this.offset + (this.stepSize) + (this.stepSize / 2)
						&& x < this.offset + (this.stepSize * 2) + (this.stepSize / 2) && this.getPosition() != 2)
				|| (x < this.offset + this.stepSize * 3 && this.getPosition() == 3)) {
			// ステップ２移動
			moveToStep2();
		}
		// ステップ3
		// （～ステップ2~ステップ3）or（ステップ3~ステップ4~）
		else if ((x < this.offset + (this.stepSize * 3) && this.getPosition() == 2)
				|| (x >= this.offset + (this.stepSize * 2) + (this.stepSize / 2)
						&& x < this.offset + (this.stepSize * 3) + (this.stepSize / 2) && this.getPosition() != 3)
				|| (x < this.offset + this.stepSize * 4 && this.getPosition() == 4)) {
			// ステップ３移動			
			moveToStep3();
		}
		// ステップ４
		// （～ステップ3~ステップ4）or（ステップ4~）
		else if ((x > this.offset + (this.stepSize * 3) && this.getPosition() == 3)
				|| (x >= this.offset + (this.stepSize * 3) + (this.stepSize / 2) && x < this.offset + stepSize * 4
						+ (this.stepSize / 2) && this.getPosition() != 4)) {
			// ステップ４移動						
			moveToEnd();
		}
	}

	/**
	 * ステップ０へ移動
	 */
	private void moveToStep0() {
		this.setPosition(0);
		this.thumbX = this.offset;
		this.repaint();
	}

	/**
	 * ステップ１へ移動
	 */
	private void moveToStep1() {
		this.setPosition(1);
		// Stops 1 to 3 subtract 3, giving thumbX 27, 54 and 81; step 0 uses 3 and the end uses
		// 104.
		this.thumbX = this.offset + this.stepSize - 3;
		this.repaint();
	}

	/**
	 * ステップ２へ移動
	 */
	private void moveToStep2() {
		this.setPosition(2);
		this.thumbX = this.offset + (this.stepSize * 2) - 3;
		this.repaint();
	}

	/**
	 * ステップ３へ移動
	 */
	private void moveToStep3() {
		this.setPosition(3);
		this.thumbX = this.offset + (this.stepSize * 3) - 3;
		this.repaint();
	}

	private void moveToEnd() {
		this.setPosition(4);
		this.thumbX = this.offset + (this.stepSize * 4) - 7;
		this.repaint();
	}

	/**
	 * Values outside 0 to 4 are ignored; a valid value repaints even when it is already the
	 * current stop.
	 */
	public final void selectStep(int position) {
		if (position == 0) {
			// ステップ 0 へ移動
			moveToStep0();
		} else if (position == 1) {
			// ステップ 1 へ移動
			moveToStep1();
		} else if (position == 2) {
			// ステップ 2 へ移動
			moveToStep2();
		} else if (position == 3) {
			// ステップ 3 へ移動
			moveToStep3();
		} else if (position == 4) {
			// ステップ 4 へ移動
			moveToEnd();
		}
	}
}
