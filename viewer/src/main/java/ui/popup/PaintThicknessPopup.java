/*
 * Offers a line-width picker with nine 20-pixel rows, for widths 1 to 9, opened from a PaintPopup.
 * Moving the mouse maps its y position to a width and repaints the highlight. A click stores that
 * width in the drawing settings and in the parent's thickness button, then hides the picker.
 * isClick tells a pick apart from a focus loss: losing focus without a click also closes the
 * parent menu. Each activation resets the highlight to the last width that was clicked.
 */
package ui.popup;

import app.AppContext;

import java.awt.BasicStroke;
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

public class PaintThicknessPopup extends JDialog {
  private PaintPopup parent = null;
  /**
   * Set by a click and cleared on each activation, so a deactivation can tell whether it followed
   * a pick.
   */
  private boolean isClick = false;

  private JPanel thicknessPane = null;

  private Color lefttoplineColor = new Color(154, 228, 255);
  private Color rightbotlineColor = new Color(0, 77, 105);

  /**
   * Last committed width, 3 by default; selectPixel is the highlighted row, and 0 highlights none.
   */
  private int clickedPixel = 3;
  private int selectPixel = 0;

  public PaintThicknessPopup(JDialog dialog) {
    super(AppContext.getInstance().getMainFrame(), false);
    parent = (PaintPopup) dialog;
    this.setLayout(new BorderLayout());
    setUndecorated(true);
    addEvent();
    this.setAlwaysOnTop(true);
    thicknessPane = new ThicknessPane();
    thicknessPane.setLayout(null);
    this.add(thicknessPane, BorderLayout.CENTER);
    // 185x195 fits nine 20-pixel rows starting at y=5 and ending at y=185, with a margin below.
    this.setSizeEx(185, 195);
  }
  
  public void setSizeEx(int iX, int iY)
  {
    Dimension dimension = new Dimension(iX, iY);
    thicknessPane.setPreferredSize(dimension);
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
        hidemenu();
        // A deactivation that follows a pick keeps the parent menu open; any other focus loss
        // closes it as well.
        if (!isClick) {
          parent.forceClose();
        }
      }

      @Override
      public void windowActivated(WindowEvent windowevent) {
        isClick = false;
        // On reopening, the committed width is highlighted rather than the last hovered row.
        selectPixel = clickedPixel;
      }
    };
  }

  private MouseListener getMouseListener() {
    return new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        isClick = true;
        // Index 5 among the parent's menu children must be the thickness CustomButton, or the cast
        // fails.
        CustomButton commandButton = (CustomButton) parent.getComponents()[5];
        commandButton.setPixel(selectPixel);
        commandButton.repaint();
        
        AppContext.getInstance().getDrawingSettings().setLineWidth((char)selectPixel);
        clickedPixel = selectPixel;
        hidemenu();
      }
    };
  }

  private MouseMotionAdapter getMouseMotionListener() {
    return new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // each row is 20 pixels high, starting 5 pixels from the top
        for (int i = 0; i < 9; i++) {
          // Example: y=47 lies in 45..64, so i=2 and the width is 3. A pointer above y=5 or at
          // y=185 or below leaves selectPixel unchanged.
          if (e.getY() >= 5 + i * 20 && e.getY() < 5 + 20 * (i + 1)) {
            selectPixel = i + 1;
          }
        }
        repaint();
      }
    };
  }

  class ThicknessPane extends JPanel {

    public ThicknessPane() {
    }

    @Override
    public void paintComponent(Graphics g) {
      super.paintComponents(g);
      Graphics2D g2 = (Graphics2D) g;
      int w = getWidth() - 1;
      int h = getHeight() - 1;
      g2.setColor(AppContext.getInstance().getPopupBackground());
      g2.fillRect(0, 0, w, h);
      g2.setColor(AppContext.getInstance().getHighlightColor());

      for (int i = 0; i < 9; i++) {
        if (selectPixel == i + 1) {
          // Draws the highlight as a 20-pixel bar at the top of the selected row, inset 6 pixels
          // from each side.
          g2.fillRect(6, 5 + 20 * (selectPixel - 1), w - 12, 20);
        }
      }

      // Draws a bevel border, with light top and left edges and dark right and bottom edges.
      g2.setColor(lefttoplineColor);
      g2.drawLine(0, 0, w, 0);
      g2.drawLine(0, 0, 0, h);
      g2.setColor(rightbotlineColor);
      g2.drawLine(w, 0, w, h);
      g2.drawLine(0, h, w, h);

      g2.setColor(Color.BLACK);
      for (int i = 0; i < 9; i++) {
        // Row i has its label baseline at 20+20i and a sample line at 15+20i drawn with stroke
        // i+1, so each sample matches its label.
        g2.drawString(""+(i+1)+" pixel", 8, 20 +20*i);
        g2.setStroke(new BasicStroke(i+1));
        g2.drawLine(58, 15 +20*i, 165,  15 +20*i);
      }
    }
  }
}
