/*
 * Panel painted as a blue bevelled box that holds a file-name label and a 0–100 progress bar,
 * positioned by hand. Callers drive it through setLabelText and setPosition. componentResized
 * computes the white inner frame and the child bounds that paintComponent and the layout depend
 * on.
 */
package modal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Uses absolute layout. Child bounds and the white frame are set only in componentResized; until
 * then only the background and bevel are painted.
 */
public class progressPane extends JPanel implements ComponentListener
{
   /**
    * A light top-left line and a dark bottom-right line together give the raised bevel look.
    */
   private Color              lefttoplineColor = new Color(154, 228, 255);
   private Color              rightbotlineColor = new Color(0, 77, 105 );
   private Color              backColor = new Color(15, 122, 161);
   private JLabel 			  labelFile = new JLabel();
   private JProgressBar       progress = new JProgressBar(0, 100);
   
   public progressPane()
   {
      init();
   }


   
   public void init()
   {
	   addComponentListener(this);
	   progress.setForeground(rightbotlineColor);
	   setLayout(null);
	   add(progress);
	   add(labelFile);
	   labelFile.setForeground(Color.WHITE);
   }

   public void setLabelText(String text)
   {
	   labelFile.setText(text);
   }
   
   public void setPosition(int val)
   {
	   // Only the upper bound is clamped here, so 150 shows as 100.
	   if(val> 100)
	   {
		   val = 100;
	   }
	   progress.setValue(val);
	   
   }
   
   public void paintComponent( Graphics g ) {
      // The last pixel index, so the bevel lines sit on the panel's outer edge.
      int w = getWidth() -1;
      int h = getHeight() -1;
	   
	  g.setColor(backColor);
	  g.fillRect( 0, 0, getWidth(), getHeight() );
       
      g.setColor(lefttoplineColor);
      g.drawLine( 0, 0, w, 0 );
      g.drawLine( 0, 0, 0, h);
      
      g.setColor( rightbotlineColor );
      g.drawLine( w, 0, w, h);
      g.drawLine( 0, h, w, h);
            
      g.setColor( Color.WHITE );
      if (m_contentRect != null)
         g.drawRect( m_contentRect.x, m_contentRect.y, m_contentRect.width, m_contentRect.height);
   }

   
	int num = 0;

	/**
	 * Steps through 0, 10, …, 100 with a one-second sleep after each value, blocking the caller
	 * for about 11 seconds. num is never reset and ends at 110, so a second call skips the loop
	 * and only prints.
	 */
	public void iterate() {
		while (num <= 100) {
			progress.setValue(num);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			num += 10;
		}
		
		System.out.println("iterate");
	}

	
	private Rectangle    m_contentRect = null;
	
	
	public void componentHidden(ComponentEvent e)
	{
	}	   
	   
	public void componentMoved(ComponentEvent e) {
		   
    }

    public void componentResized(ComponentEvent e)
    {
       // 5 px inset on every side: a 500x200 panel gives a frame of (5, 5, 490, 190), a label at y
       // = 75 and a bar at y = 115 that is 470 wide.
       m_contentRect = new Rectangle( 5, 5, this.getWidth() - 10, this.getHeight() - 10 ); 
       

       labelFile.setBounds(15, this.getHeight()/2 - 25,200,20);
       progress.setBounds(15, this.getHeight()/2 + 15,this.getWidth() - 30,12);       
    }

    public void componentShown(ComponentEvent e) {
    }

   

}
