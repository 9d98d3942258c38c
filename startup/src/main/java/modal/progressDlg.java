/*
 * Borderless 500x200 dialog around a progressPane that is shown as soon as it is constructed.
 * setPosition and setLabelText forward to the pane, and setFinish disposes the dialog. The dialog
 * listens to its own resize events to keep itself centred on screen.
 */
package modal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;

public class progressDlg extends JDialog implements ComponentListener
{
   private progressPane       pane;

   public progressDlg() {
      init();
   }

   
   public void init()
   {
	   pane= new progressPane();
	   
	   System.out.println("init");
	   addComponentListener(this);
	   
	   
       setLayout(new BorderLayout());
       add(pane, BorderLayout.CENTER);
   	   setUndecorated(true);	   
   	   setSize(500, 200);
   	   
   	   // Shown inside init, so the constructor returns with the dialog already visible.
   	   setVisible(true);
	   

   }

   public void close()
   {
   	   dispose();
   }

   public void setPosition(int val)
   {
	   pane.setPosition(val);
   }
   
   public void setFinish()
   {
	   close();
   }
   
   public void setLabelText(String text)
   {
	   pane.setLabelText(text);
   }
   
   
   public void componentHidden(ComponentEvent e) {
   }

   public void componentMoved(ComponentEvent e) {
   }

   /**
    * The resize caused by setSize is what triggers the centring. Example: a 500x200 dialog on a
    * 1920x1080 screen is placed at (710, 440).
    */
   public void componentResized(ComponentEvent e) {
   	   Dimension screenSize = getToolkit().getScreenSize();
   	   Dimension dlgsize = getSize();
   	   int centerX=( screenSize.width/2 ) - (dlgsize.width/2);
   	   int centerY=(screenSize.height/2) - (dlgsize.height/2 );
   	   
   	   setLocation(new Point( centerX, centerY ) );
   
   }

   public void componentShown(ComponentEvent e) {
   }

}
