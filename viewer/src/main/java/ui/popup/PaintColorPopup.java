/*
 * Shows a borderless, always-on-top, non-modal dialog owned by the main frame, with nine colour
 * rows of 20 pixels each starting at y=5. The hit test and the painting share that row geometry.
 * Mouse motion sets the hovered row and repaints it. A click copies the row's colour to the parent
 * menu's colour button and to the drawing settings, then hides the popup. Deactivation always
 * hides it, and also force-closes the parent PaintPopup unless the deactivation came from a click.
 * Activation clears that click flag and moves the highlight back to the last chosen row.
 */
package ui.popup;

import app.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import ui.CustomButton;

/**
 * Drop-down of nine pen colours, the twin of PaintThicknessPopup. Hovering highlights a row, and
 * a click applies that colour to the colour item and the drawing layer.
 */
public class PaintColorPopup extends JDialog {
  /**
   * COLORS and NAMES are parallel by index, and row n uses index n-1 of both.
   */
  private static final Color[] COLORS = { Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN,
      Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK, Color.WHITE };
  private static final String[] NAMES = { "Red", "Orange", "Yellow", "Green", "Cyan", "Blue",
      "Magenta", "Black", "White" };

  private PaintPopup parent = null;
  /**
   * Set by a click, so losing focus after a choice does not also close the parent menu.
   */
  private boolean isClick = false;

  private JPanel colorPane = null;

  private Color lefttoplineColor = new Color(154, 228, 255);
  private Color rightbotlineColor = new Color(0, 77, 105);

  /** Rows 1 to 9; red (1) is the drawing layer's starting colour. */
  private int clickedRow = 1;
  /**
   * 0 means no row is hovered: clicks are then ignored and no highlight is painted.
   */
  private int selectRow = 0;

  public PaintColorPopup(JDialog dialog) {
    super(AppContext.getInstance().getMainFrame(), false);
    // The cast throws ClassCastException if the given dialog is not a PaintPopup.
    parent = (PaintPopup) dialog;
    this.setLayout(new BorderLayout());
    setUndecorated(true);
    addEvent();
    this.setAlwaysOnTop(true);
    colorPane = new ColorPane();
    colorPane.setLayout(null);
    this.add(colorPane, BorderLayout.CENTER);
    // Nine rows of 20 from y=5 end at y=185, which leaves 10 pixels below them inside the 195
    // height.
    this.setSizeEx(185, 195);
  }

  public void setSizeEx(int iX, int iY)
  {
    Dimension dimension = new Dimension(iX, iY);
    colorPane.setPreferredSize(dimension);
    this.setSize(new Dimension(iX, iY));
  }

  private void addEvent() {
    addWindowListener(getWindowListener());
    addMouseListener(getMouseListener());
    addMouseMotionListener(getMouseMotionListener());
  }

  private void hidemenu() {
    if (this.isVisible()) {
      this.setVisible(false);
    }
  }

  private WindowListener getWindowListener() {
    return new WindowAdapter() {
      @Override
      public void windowDeactivated(WindowEvent windowevent) {
        // The popup is hidden on every deactivation; only a deactivation without a click also
        // closes the menu that opened it.
        hidemenu();
        if (!isClick) {
          parent.forceClose();
        }
      }

      @Override
      public void windowActivated(WindowEvent windowevent) {
        // Clearing the flag here makes each showing start unclicked, and the highlight starts on
        // the current colour's row.
        isClick = false;
        selectRow = clickedRow;
      }
    };
  }

  private MouseListener getMouseListener() {
    return new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (selectRow < 1) {
          return;
        }
        isClick = true;
        // Child 6 of the parent's menu panel is the colour CustomButton.
        CustomButton commandButton = (CustomButton) parent.getComponents()[6];
        // Example: row 6 gives COLORS[5], Color.BLUE.
        Color color = COLORS[selectRow - 1];
        commandButton.setLineColor(color);
        // The mask drops the alpha byte, so Color.BLUE's 0xFF0000FF is stored as 0x0000FF.
        AppContext.getInstance().getDrawingSettings().setRgbColor(color.getRGB() & 0xFFFFFF);
        clickedRow = selectRow;
        hidemenu();
      }
    };
  }

  private MouseMotionAdapter getMouseMotionListener() {
    return new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // Example: y=47 falls in 45..64, so i=2 and row 3 (yellow) is chosen; a y outside 5..184
        // leaves selectRow as it was.
        for (int i = 0; i < 9; i++) {
          if (e.getY() >= 5 + i * 20 && e.getY() < 5 + 20 * (i + 1)) {
            selectRow = i + 1;
          }
        }
        repaint();
      }
    };
  }

  class ColorPane extends JPanel {

    @Override
    public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      int w = getWidth() - 1;
      int h = getHeight() - 1;
      g2.setColor(AppContext.getInstance().getPopupBackground());
      g2.fillRect(0, 0, w, h);
      if (selectRow > 0) {
        g2.setColor(AppContext.getInstance().getHighlightColor());
        g2.fillRect(6, 5 + 20 * (selectRow - 1), w - 12, 20);
      }

      g2.setColor(lefttoplineColor);
      g2.drawLine(0, 0, w, 0);
      g2.drawLine(0, 0, 0, h);
      g2.setColor(rightbotlineColor);
      g2.drawLine(w, 0, w, h);
      g2.drawLine(0, h, w, h);

      for (int i = 0; i < 9; i++) {
        g2.setColor(Color.BLACK);
        // The text baseline is 20+20i and the swatch spans 8+20i to 22+20i, both inside the row
        // band 5+20i to 25+20i.
        g2.drawString(NAMES[i], 8, 20 + 20 * i);
        g2.setColor(COLORS[i]);
        g2.fillRect(70, 8 + 20 * i, 95, 14);
      }
    }
  }
}
