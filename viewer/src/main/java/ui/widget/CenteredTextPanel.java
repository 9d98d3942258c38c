/*
 * Paints a text string in white, horizontally centred, over a background filled with the
 * application's background colour, and draws a white outline inset 5 px from every edge.
 * componentResized rebuilds the outline rectangle. paintComponent builds it itself when no resize
 * event has arrived yet, so the outline is never drawn from a null rectangle.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import app.AppContext;

final class CenteredTextPanel
extends JPanel
implements ActionListener, ComponentListener
{
private Color foregroundColor;
private Color shadowColor;
private Color backgroundColor;
private String text;
/**
 * Outline in panel coordinates; null until componentResized first runs.
 */
private Rectangle frameRect;

public CenteredTextPanel()
{
  this.foregroundColor = new Color(154, 228, 255);
  this.shadowColor = new Color(0, 77, 105);
  this.backgroundColor = AppContext.getInstance().getBackgroundColor();
  this.frameRect = null;
  this.text = "";
  initLayout();
}

public CenteredTextPanel(String text) {
  this.foregroundColor = new Color(154, 228, 255);
  this.shadowColor = new Color(0, 77, 105);
  this.backgroundColor = AppContext.getInstance().getBackgroundColor();
  this.frameRect = null;
  this.text = text;
  initLayout();
}

/**
 * Registering the panel as its own listener is what makes resize events rebuild frameRect; the
 * null layout leaves any child to explicit bounds.
 */
private void initLayout() {
  addComponentListener(this);
  setLayout(null);
}

// draws the string horizontally centered on x
private static void myCenteredString(Graphics2D g2, String s, float x, float y)
{
  FontRenderContext context = g2.getFontRenderContext();
  Rectangle2D bounds = g2.getFont().getStringBounds(s, context);
  x = x - (float)bounds.getWidth() / 2.0F;
  g2.drawString(s, x, y);
}
@Override
public final void paintComponent(Graphics graphics) {
  Graphics2D g2 = (Graphics2D)graphics;
  graphics.setColor(this.backgroundColor);
  graphics.fillRect(0, 0, getWidth(), getHeight());
  graphics.setColor(Color.WHITE);
  String label = this.text;
  // Width and height are halved as ints before becoming floats: at 201 x 50 the text centres on x
  // 100 with its baseline at 27, so only the horizontal axis is truly centred.
  float centerX = getWidth() / 2;
  float baseline = getHeight() / 2 + 2;
  FontRenderContext context = g2.getFontRenderContext();
  Rectangle2D bounds = g2.getFont().getStringBounds(label, context);
  float x = centerX - (float)bounds.getWidth() / 2.0F;
  g2.drawString(label, x, baseline);
  // frameRect is null until the first resize event arrives; a paint before it sets the outline as
  // that event does.
  if (this.frameRect == null)
    componentResized(null);
  graphics.drawRect(this.frameRect.x, this.frameRect.y, this.frameRect.width, this.frameRect.height);
}
public final void componentHidden(ComponentEvent event) {
}
public final void componentMoved(ComponentEvent event) {
}
public final void componentResized(ComponentEvent event) {
  // Called with null from paintComponent, so the event is not read. At 200 x 100 this gives (5, 5,
  // 190, 90); drawRect covers width + 1 pixels, so the outline spans x 5 to 195.
  this.frameRect = new Rectangle(5, 5, getWidth() - 10, getHeight() - 10);
  getBounds();
}
public final void componentShown(ComponentEvent event) {
}
public final void actionPerformed(ActionEvent event) {
}
}
