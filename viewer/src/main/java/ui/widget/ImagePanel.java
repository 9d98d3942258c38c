/*
 * Thumbnail tile for an ImageGallery. It draws its image scaled into all but a 20-pixel strip at
 * the bottom, adds a red frame when selected, and writes an optional text label in that strip. A
 * click marks the tile selected and hands it to the gallery's deselectOthers. The file path and
 * label are values stored for callers, and only the label is painted.
 */
package ui.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public final class ImagePanel extends JPanel implements ComponentListener,MouseListener
{

	/**
	 * Source size of img, used as the source rectangle in paintComponent and set by addImage.
	 */
	private int w,h;
	private Image img = null;
	
	private boolean selected = false;
	private ImageGallery listener = null;
	private String filePath = "";
	private String label = "";

	public ImagePanel(ImageGallery gallery)
	{
		// The gallery is called back on every click.
		listener = gallery;
		this.setBackground(new Color(255,255,255));
		addListeners();
	}

	public final String getLabel()
	{
		return label;
	}

	public final void setLabel(String text)
	{
		label = text;
	}

	public final String getFilePath()
	{
		return filePath;
	}

	public final void setFilePath(String fullfilename)
	{
		filePath = fullfilename;
	}

	private void resetBackground()
	{
		this.setBackground(new Color(255,255,255));
	}

	private void addListeners()
	{
		/* listen to the component and mouse events for this panel */
		this.addComponentListener(this);
		this.addMouseListener(this);
	}

	private void setImageSize(Dimension d)
	{
		w = d.width;
		h = d.height;
	}

	public final void addImage(Image image)
	{
		img = image;
		// Image.getWidth(null) and getHeight(null) return -1 while the size is not yet known, and
		// w and h keep that value until addImage is called again.
		w = img.getWidth(null);
		h = img.getHeight(null);
		repaint();
	}

	public final Image getImage()
	{
		return img;
	}

	public final boolean isSelected()
	{
		return selected;
	}

	public final void setSelected(boolean bSelect)
	{
		selected = bSelect;
		repaint();
	}

	private Font labelFont = new Font("Arial", Font.PLAIN, 10);

	/**
	 * paints the panel and the components on the panel
	 * 
	 * @param Graphics g - in this case the Graphics2D object used
	 */
	public final void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2.setColor(this.getBackground());
		// Filling with the background first clears the previous frame, since this method does not
		// call super.paintComponent.
		g2.fillRect(0,0,getWidth(),getHeight());

		// Scales the whole w×h source into the panel minus the bottom 20 pixels; for a 100×120
		// panel the image fills 100×100 and the label sits below it.
		g2.drawImage(img,0,0,this.getWidth(),this.getHeight()-20,0,0,w,h,null);
		
		if(selected)
		{
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(2f));
			// The frame covers exactly the image area; the width is reduced by 1 so the right edge
			// is drawn inside the panel.
			g2.drawRect(0,0,getWidth()-1,this.getHeight()-20);
		}
		
		// An empty label skips the text. The baseline at height minus 5 keeps 10-point text inside
		// the 20-pixel strip.
		if(!label.equals(""))
		{
			g2.setColor(Color.BLACK);
			g2.setFont(labelFont);
			g2.drawString(label,2,this.getHeight()-5);
		}
	}
	public final void mouseClicked(MouseEvent e) {
		// Marks and repaints this tile, then passes itself to the gallery.
		this.selected = true;
		this.repaint();
		this.listener.deselectOthers(this);
	}
	public final void mouseEntered(MouseEvent e) {  }
	public final void mouseExited(MouseEvent e) { }
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {  }
	public final void componentHidden(ComponentEvent e) { }
	public final void componentMoved(ComponentEvent e) {  }
	public final void componentResized(ComponentEvent e) {
		System.out.println("ImagePanel ComponentResized");
	}
	public final void componentShown(ComponentEvent e) { }
}
