/*
 * A 6-pixel-wide edge strip that fills itself with a tiled image and passes mouse presses, drags
 * and moves on to the main frame. The constructor flattens the tile once onto the application
 * background color and wraps it in a TexturePaint, which paintComponent repeats over the whole
 * panel. Before forwarding, each event is shifted into the parent's coordinate space by the
 * panel's own position.
 */
package ui;

import app.AppContext;
import resource.ImageResources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class LeftPanel extends JPanel implements MouseListener, MouseMotionListener{

	private TexturePaint texture;
	private BufferedImage bufferedImage;
	private Rectangle rect = new Rectangle(0,0,0,0);
	public LeftPanel()
	{
		setPreferredSize(new Dimension(6, 0));
		setOpaque(false);
		addAction();
		__createTileImage();
	}
	public void addAction()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	private void __createTileImage()
	{
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        bufferedImage = toBufferedImage(imgLoader.leftTile.getImage());
        texture = new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}
	/**
	 * Wrapping the image in ImageIcon loads it fully so its width and height are known. Filling
	 * with the background color first gives transparent pixels a color, since TYPE_INT_RGB has no
	 * alpha.
	 */
	private BufferedImage toBufferedImage(Image image) 
	{
		
		Image image1 = new ImageIcon(image).getImage();
        BufferedImage bufferedImage = new BufferedImage(image1.getWidth(null),image1.getHeight(null),BufferedImage.TYPE_INT_RGB);
        Graphics g = bufferedImage.createGraphics();
        g.setColor(AppContext.getInstance().getBackgroundColor()); 
        g.fillRect(0,0,image1.getWidth(null),image1.getHeight(null));
        g.drawImage(image1, 0, 0, null);
        g.dispose();
        return bufferedImage;
    }	
	public void paintComponent(Graphics g) 
	{
		// Until a texture exists, nothing is drawn, and because the panel is not opaque, whatever
		// lies behind it shows through.
		if (texture != null) 
		{
            ((Graphics2D)g).setPaint(texture);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
	}
	/**
	 * A second call does nothing, because the field is nulled after the first flush.
	 */
	public void releaseAll()
	{
		if (bufferedImage != null) 
			{ 
			 bufferedImage.flush(); 
			 bufferedImage = null;
			}
	}
	public void mouseClicked(MouseEvent e) {		
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mousePressed(MouseEvent event) {
		
		// The rect is reused for every event. translatePoint changes the event in place, so a
		// press at (3, 5) in a panel placed at (0, 40) reaches the frame as (3, 45). Events are
		// dropped while no main frame is set.
		getBounds(rect);
		event.translatePoint(rect.x, rect.y);
		BackgroundImage frame = (BackgroundImage)AppContext.getInstance().getMainFrame();
		if(frame == null) return;
		frame.mousePressed(event);
	}
	public void mouseReleased(MouseEvent e) {		
	}
	public void mouseDragged(MouseEvent event) {
		
		getBounds(rect);
		event.translatePoint(rect.x, rect.y);
		BackgroundImage frame = (BackgroundImage)AppContext.getInstance().getMainFrame();
		if(frame == null) return;
		frame.mouseDragged(event);
	}
	public void mouseMoved(MouseEvent event) {
		
		getBounds(rect);
		event.translatePoint(rect.x, rect.y);
		BackgroundImage frame = (BackgroundImage)AppContext.getInstance().getMainFrame();
		if(frame == null) return;
		frame.mouseMoved(event);
		
	}
}
