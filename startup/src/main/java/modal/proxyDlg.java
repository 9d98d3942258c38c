/*
 * Borderless 270x250 dialog that collects proxy host, port, user name and password through a
 * proxyPane and hands the result back to the Downloader that created it. The pane calls
 * setReturnVal (true for OK or Enter, false for Cancel) and then endInput, which notifies the
 * Downloader through endProxyDlg and hides the dialog. The Downloader can then read the values
 * through the getters and getReturnVal. The pane forwards its mouse press, drag and release events
 * here, so dragging anywhere on the form moves the window.
 */
package modal;

import com.Downloader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JDialog;
import javax.swing.UIManager;

public class proxyDlg extends JDialog implements
                   ComponentListener, MouseListener, MouseMotionListener {
	private  Downloader m_parent;

	 private int    m_nOldMousePosX = 0;
	 private int    m_nOldMousePosY = 0;
	
   private proxyPane       pane;

   public proxyDlg(Downloader downloader) {
	   // Listeners are registered before init calls setSize, so the resulting resize event reaches
	   // componentResized and positions the dialog.
	   addEvt();
	   init();
	   m_parent = downloader;
   }

   private void addEvt()
   {
	   addComponentListener(this);

	   addMouseListener(this);
	   addMouseMotionListener(this);
   }

   
   public void init()
   {
	   pane = new proxyPane(this);
	   
       setLayout(new BorderLayout());
       add(pane, BorderLayout.CENTER);
   	   setUndecorated(true);	   
   	   setSize(270, 250);
   	   
   	   setVisible(true);
   	   
       try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
       } catch (Exception ex) {
            ex.printStackTrace();
       }

   }

   public String getProxyIP()
   {	   
	   return pane.getProxyIP();
   }

   public String getProxyPort()
   {	   
	   return pane.getProxyPort();
   }
   
   public String getUsername()
   {	   
	   return pane.getUsername();
   }
   
   public String getUserPasswd()
   {	   
	   return pane.getUserPasswd();
   }

   public void setProxyIP(String val)
   {
	   pane.setProxyIP(val);
   }
   
   public void setProxyPort(String val)
   {
	   pane.setProxyPort(val);
   }
   
   public void setUsername(String val)
   {
	   pane.setUsername(val);
   }
   
   public void setPassword(String val)
   {
	   pane.setPassword(val);
   }
   
	
	
   public void close()
   {
   	   dispose();
   }

	public void endInput()
	{
	    // The Downloader is notified before the dialog is hidden. The dialog is hidden but not
	    // disposed, so the getters still read the fields afterwards.
	    m_parent.endProxyDlg();
		setVisible(false);
	}
	
	/**
	 * Starts as true; only the pane's Cancel handling sets it to false.
	 */
	private boolean m_returnVal = true;
	public void setReturnVal(boolean val) 
	{
		m_returnVal = val;
	}
	
	public boolean getReturnVal()
	{
		return m_returnVal;
	}
	
   public void setFinish()
   {
	   close();
   }
   
   
   public void componentHidden(ComponentEvent e) {
   }

   public void componentMoved(ComponentEvent e) {
   }

   public void componentResized(ComponentEvent e) {
   	   Dimension screenSize = getToolkit().getScreenSize();
   	   // Centred horizontally, but the full height is subtracted vertically, so the bottom edge
   	   // sits on the screen's midline. On a 1920x1080 screen the dialog lands at (825, 290).
   	   setBounds(screenSize.width/2 - (getWidth()/2), screenSize.height/2 - (getHeight() ), getWidth(), getHeight());
   }

   public void componentShown(ComponentEvent e) {
   }

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		 // Records the press point as the drag anchor in event coordinates.
		 m_nOldMousePosX = e.getX();
		 m_nOldMousePosY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
		 m_nOldMousePosX = 0;
		 m_nOldMousePosY = 0;
	}

	/**
	 * Moves the window by the pointer's offset from the anchor. Setting the anchor to (x - capX)
	 * restores the old anchor, so it stays at the press point. Example: press at (10, 10) and drag
	 * to (15, 12): the window moves by (5, 2), and the anchor stays (10, 10).
	 */
	public void mouseDragged(MouseEvent e) {
		int capX = 0;
		int capY = 0;

		int x = 0;
		int y = 0;
				
		x = e.getX();
		y = e.getY();
		
		capX = x -  m_nOldMousePosX;
		capY = y - m_nOldMousePosY;
		
		Rectangle rc = null;
		
		
		rc = getBounds();
		
		setBounds(rc.x + capX, rc.y + capY, getWidth(), getHeight());		

		m_nOldMousePosX = (x - capX);
		m_nOldMousePosY = (y - capY);
		
	}	

	public void mouseMoved(MouseEvent e) {
		
	}

}
