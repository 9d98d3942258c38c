/*
 * Settings panel for a display scale percentage, picked from eight 25-step values between 25 and
 * 200 on a painted slider, or typed into a text field. updateLayout runs on each move event. It
 * places the tick labels 44 px apart, reads the stored scale and puts the thumb on the matching
 * tick. A mouse press on the track snaps the thumb and the field to the nearest tick. OK and Apply
 * parse the field, cap it at 200 and store it in the screen adjuster, while OK and Cancel close
 * the owning CaptionPanel.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.AppContext;

public final class RatioPanel extends JPanel implements ActionListener, ComponentListener, MouseListener, Refreshable {

	private CaptionPanel owner = null;
	private JButton okButton, cancelButton, applyButton;
	private JLabel titleLabel;
	private Color lightBorderColor = new Color(154, 228, 255), darkBorderColor = new Color(0, 77, 105);
	private Color highlightColor = new Color(102, 204, 204), shadowColor, labelColor = new Color(255, 255, 255);
	private JLabel label25 = new JLabel("25", SwingConstants.CENTER), label50 = new JLabel("50", SwingConstants.CENTER),
			label75 = new JLabel("75", SwingConstants.CENTER), label100 = new JLabel("100", SwingConstants.CENTER),
			label125 = new JLabel("125", SwingConstants.CENTER), label150 = new JLabel("150", SwingConstants.CENTER),
			label175 = new JLabel("175", SwingConstants.CENTER), label200 = new JLabel("200", SwingConstants.CENTER),
			percentLabel = new JLabel("%");
	private ImageIcon thumbIcon;
	private JTextField ratioField;
	private Font labelFont, smallLabelFont;
	/**
	 * Left x of each of the eight tick labels, from startX (25) to tick7X (200), plus the left x
	 * of the thumb image.
	 */
	private int startX, tick1X, tick2X, tick3X, tick4X, tick5X, tick6X, tick7X, thumbX = 0;
	private int buttonHeight = 22;
	private int buttonYOffset = 0;
	private int cachedStepWidth = 0;
	private int ratio = 0;

	public RatioPanel() {
		super();
		initComponents();
		registerListeners();
	}

	/**
	 * The owner is the panel that OK and Cancel close; the no-argument constructor leaves it null.
	 */
	public RatioPanel(final CaptionPanel parent) {
		super();
		this.owner = parent;
		initComponents();
		registerListeners();
	}

	private void initComponents() {
		setLayout(null);
		setOpaque(false);
		// With a null layout, every child is positioned by absolute bounds in updateLayout inside
		// this fixed 434×145 area.
		setSize(434, 145);
		// uiType 1 gets taller buttons moved up by 3 px, so they are 33 px high with their top at
		// y 107.
		if (AppContext.uiType == 1) {
			buttonHeight = 33;
			buttonYOffset = 3;
		}
		titleLabel = new JLabel(AppContext.getInstance().getString("S_USERRATIO_TITLE"), SwingConstants.CENTER);
		titleLabel.setFont(getLabelFont());
		titleLabel.setForeground(Color.WHITE);
		label25.setForeground(labelColor);
		label50.setForeground(labelColor);
		label75.setForeground(labelColor);
		label100.setForeground(labelColor);
		label125.setForeground(labelColor);
		label150.setForeground(labelColor);
		label175.setForeground(labelColor);
		label200.setForeground(labelColor);
		label25.setFont(getSmallLabelFont());
		label50.setFont(getSmallLabelFont());
		label75.setFont(getSmallLabelFont());
		label100.setFont(getSmallLabelFont());
		label125.setFont(getSmallLabelFont());
		label150.setFont(getSmallLabelFont());
		label175.setFont(getSmallLabelFont());
		label200.setFont(getSmallLabelFont());
		ratioField = new JTextField();
		ratioField.setHorizontalAlignment(SwingConstants.RIGHT);
		percentLabel.setForeground(labelColor);
		okButton = new JButton(AppContext.getInstance().getString("S_OK"));
		cancelButton = new JButton(AppContext.getInstance().getString("S_CANCEL"));
		applyButton = new JButton(AppContext.getInstance().getString("S_APPLY"));
		thumbIcon = new ImageIcon(getClass().getClassLoader().getResource("resources/setting/thumb.png"));
		add(titleLabel);
		add(label25);
		add(label50);
		add(label75);
		add(label100);
		add(label125);
		add(label150);
		add(label175);
		add(label200);
		add(ratioField);
		add(percentLabel);
		add(okButton);
		add(cancelButton);
		add(applyButton);
	}

	private Font getLabelFont() {
		if (labelFont == null) {
			if (AppContext.uiType == 0) {
				// When uiType is 0 a separate font family is requested, and any other uiType gets
				// Arial; the font is created once and then cached.
				labelFont = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 12);
			} else {
				labelFont = new Font("Arial", Font.PLAIN, 12);
			}
		}
		return labelFont;
	}

	private Font getSmallLabelFont() {
		if (smallLabelFont == null) {
			if (AppContext.uiType == 0) {
				smallLabelFont = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 11);
			} else {
				smallLabelFont = new Font("Arial", Font.PLAIN, 11);
			}
		}
		return smallLabelFont;
	}

	private void registerListeners() {
		addComponentListener(this);
		addMouseListener(this);
		ratioField.addMouseListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
	}

	/**
	 * The thumb is drawn 18 px right of a tick label's left edge; for example, tick1X 54 puts the
	 * thumb at 72.
	 */
	private static int thumbOffset(int xposMark) {
		return xposMark + 18;
	}

	private static int getStoredRatio() {
		return AppContext.getInstance().getScreenViewer().screenAdjuster.getScale();
	}

	/**
	 * Rounds a stored scale to the nearest tick, with each tick covering roughly ±12 around its
	 * value: 37–61 maps to the 50 tick, and anything below 37 maps to the 25 tick. Example: 100
	 * lands in 87–111 and gives tick3X 142, so the thumb is at 160. The ranges cover every int, so
	 * the final return 0 is never reached.
	 */
	private int ratioToThumbX(int ratioValue) {
		if (ratioValue < 25) {
			return thumbOffset(startX);
		} else if (ratioValue >= 25 && ratioValue < 37) {
			return thumbOffset(startX);
		} else if (ratioValue >= 37 && ratioValue < 62) {
			return thumbOffset(tick1X);
		} else if (ratioValue >= 62 && ratioValue < 87) {
			return thumbOffset(tick2X);
		} else if (ratioValue >= 87 && ratioValue < 112) {
			return thumbOffset(tick3X);
		} else if (ratioValue >= 112 && ratioValue < 137) {
			return thumbOffset(tick4X);
		} else if (ratioValue >= 137 && ratioValue < 162) {
			return thumbOffset(tick5X);
		} else if (ratioValue >= 162 && ratioValue < 187) {
			return thumbOffset(tick6X);
		} else if (ratioValue >= 187) {
			return thumbOffset(tick7X);
		}
		return 0;
	}

	private void updateLayout() {
		titleLabel.setBounds(157, 10, 120, 26);
		startX = 10;
		tick1X = 10 + getStepWidth();
		tick2X = 10 + (getStepWidth() * 2);
		tick3X = 10 + (getStepWidth() * 3);
		tick4X = 10 + (getStepWidth() * 4);
		tick5X = 10 + (getStepWidth() * 5);
		tick6X = 10 + (getStepWidth() * 6);
		tick7X = 10 + (getStepWidth() * 7);
		// The stored scale is re-read on every move, so a slider choice that was never applied is
		// replaced by the stored value.
		ratio = getStoredRatio();
		thumbX = ratioToThumbX(ratio);
		ratioField.setText(String.valueOf(ratio));
		// The field stays unfocusable until it is pressed, which is when mousePressed makes it
		// focusable for typing.
		ratioField.setFocusable(false);
		label25.setBounds(startX, 75, 40, 20);
		label50.setBounds(tick1X, 75, 40, 20);
		label75.setBounds(tick2X, 75, 40, 20);
		label100.setBounds(tick3X, 75, 40, 20);
		label125.setBounds(tick4X, 75, 40, 20);
		label150.setBounds(tick5X, 75, 40, 20);
		label175.setBounds(tick6X, 75, 40, 20);
		label200.setBounds(tick7X, 75, 40, 20);
		// The field and the % sign follow the last label: with tick7X 318 they sit at x 358 and
		// 403.
		ratioField.setBounds(tick7X + 40, 75, 40, 20);
		percentLabel.setBounds(tick7X + 40 + 45, 75, 15, 20);
		okButton.setFont(getLabelFont());
		cancelButton.setFont(getLabelFont());
		applyButton.setFont(getLabelFont());
		// The three 75-px buttons start at x 189, 269 and 349 with 5-px gaps, so the last one ends
		// at 424, the right edge of the border rectangle.
		okButton.setBounds(189, 110 - buttonYOffset, 75, buttonHeight);
		cancelButton.setBounds(269, 110 - buttonYOffset, 75, buttonHeight);
		applyButton.setBounds(349, 110 - buttonYOffset, 75, buttonHeight);
		repaint();
	}

	/**
	 * Always yields 44, computed on the first call and returned from the cache afterwards.
	 */
	private int getStepWidth() {
		if (cachedStepWidth > 0) {
			return cachedStepWidth;
		}
		cachedStepWidth = 44;
		return cachedStepWidth;
	}

	@Override
	public final void paintComponent(final Graphics g) {
		g.setColor(darkBorderColor);
		// Two nested rectangles, dark outside and light one pixel inside, form the border around
		// the slider area.
		g.drawRect(10, 40, 414, 60);
		g.setColor(lightBorderColor);
		g.drawRect(11, 41, 412, 58);
		int lineLeft = 30;
		int lineRight = 340;
		int lineY = 65;
		g.setColor(labelColor);
		// The track runs from x 30 to 340 at y 65, with short vertical end marks, and the thumb is
		// drawn with its top at y 56.
		g.drawLine(lineLeft, lineY, lineRight, lineY);
		g.drawLine(lineLeft, lineY - 3, lineLeft, lineY + 3);
		g.drawLine(lineRight, lineY - 3, lineRight, lineY + 3);
		g.drawImage(thumbIcon.getImage(), thumbX, 56, null);
	}

	private void reloadThumbIcon() {
		thumbIcon = new ImageIcon(getClass().getClassLoader().getResource("resources/setting/thumb.png"));
	}

	private void updateRatioAt(int x, int y) {
		// Presses outside the band y 55–75, x 28–342 around the painted track are ignored and
		// leave the ratio unchanged.
		if (y > 75) return;
		if (y < 55) return;
		if (x < 28) return;
		if (x > 342) return;
		// snap the click to the nearest tick, each tick covering half a step on both sides
		int stepWidth = getStepWidth();
		int half = stepWidth / 2;
		// The boundaries fall at 52, 96, 140, 184, 228, 272 and 316. Example: x 150 lies in [140,
		// 184), which selects tick3X and a ratio of 100.
		if (x < 30 + half) {
			thumbX = thumbOffset(startX);
			ratio = 25;
		} else if (x >= 30 + half && x < 30 + stepWidth + half) {
			thumbX = thumbOffset(tick1X);
			ratio = 50;
		} else if (x >= 30 + stepWidth + half && x < 30 + (stepWidth * 2) + half) {
			thumbX = thumbOffset(tick2X);
			ratio = 75;
		} else if (x >= 30 + (stepWidth * 2) + half && x < 30 + (stepWidth * 3) + half) {
			thumbX = thumbOffset(tick3X);
			ratio = 100;
		} else if (x >= 30 + (stepWidth * 3) + half && x < 30 + (stepWidth * 4) + half) {
			thumbX = thumbOffset(tick4X);
			ratio = 125;
		} else if (x >= 30 + (stepWidth * 4) + half && x < 30 + (stepWidth * 5) + half) {
			thumbX = thumbOffset(tick5X);
			ratio = 150;
		} else if (x >= 30 + (stepWidth * 5) + half && x < 30 + (stepWidth * 6) + half) {
			thumbX = thumbOffset(tick6X);
			ratio = 175;
		} else if (x >= 30 + (stepWidth * 6) + half) {
			thumbX = thumbOffset(tick7X);
			ratio = 200;
		}
		// The field is updated to match the slider, but nothing is stored until OK or Apply is
		// pressed.
		ratioField.setText(String.valueOf(ratio));
		ratioField.setFocusable(false);
		repaint();
	}

	/**
	 * new Integer throws NumberFormatException for empty or non-numeric text, and that exception
	 * propagates out of actionPerformed.
	 */
	private void applyRatioField() {
		ratio = new Integer(ratioField.getText());
		// Only values above 200 are changed here, and the field is rewritten so it shows the
		// capped value that gets stored.
		if (ratio > 200) {
			ratio = 200;
			ratioField.setText(String.valueOf(ratio));
		}
		AppContext.getInstance().getScreenViewer().screenAdjuster.setScale(ratio);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// Layout and thumb position are rebuilt only on move events; until one arrives, the
		// children keep their initial zero bounds.
		updateLayout();
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK stores and closes, Apply stores without closing, and Cancel closes without storing.
		if (e.getSource() == okButton) {
			applyRatioField();
			owner.close();
		} else if (e.getSource() == cancelButton) {
			owner.close();
		} else if (e.getSource() == applyButton) {
			applyRatioField();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == ratioField) {
			ratioField.setFocusable(true);
		}
		// The coordinates are relative to the component that was pressed, so presses on the field
		// are checked in the field's own coordinate space.
		updateRatioAt(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
