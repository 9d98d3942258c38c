/*
 * Proxy form panel with four labelled text fields (the last one masked) and OK/Cancel buttons,
 * laid out by fixed coordinates on every resize. It is painted with the same bevelled blue box as
 * progressPane. Both constructors run init before addEvt, because addEvt registers listeners on
 * the fields and buttons that init creates. OK, Cancel, or Enter in any field sets the parent
 * dialog's return value and then calls its endInput. Mouse press, drag and release are passed to
 * the parent so that dragging the panel moves the dialog. Setters keep a copy of the value they
 * push into a field, while getters read the field's current text, so user edits are what get
 * returned.
 */
package modal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class proxyPane extends JPanel implements ComponentListener, ActionListener, MouseListener, MouseMotionListener , KeyListener
{
   private Color              lefttoplineColor = new Color(154, 228, 255);
   private Color              rightbotlineColor = new Color(0, 77, 105 );
   private Color              backColor = new Color(15, 122, 161);
   private JLabel             explainLabel = null;
   private JLabel             proxyIPLabel = null;
   private JLabel             proxyPortLabel = null;
   private JLabel             proxyUsernameLabel = null;
   private JLabel             proxyUserpasswdLabel = null;
   private JTextField         proxyIPField    = null;
   private JTextField         proxyPortField    = null;
   private JTextField         proxyUsernameField    = null;
   private JTextField         proxyUserpasswdField    = null;
   private JButton            okBtn          = null;
   private JButton            cancelBtn      = null;   
   private proxyDlg				m_parent   = null;
   
	public proxyPane(){
		init();
		addEvt();
	}
	
	public proxyPane(proxyDlg dlg) {
		init();
	    addEvt();	
		
		m_parent = dlg;
	}

	
	/**
	 * Each field gets both an action listener and a key listener. actionPerformed only acts on the
	 * two buttons, so Enter in a field is handled in keyPressed.
	 */
	public void addEvt()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
		
		proxyIPField.addActionListener(this);
		proxyPortField.addActionListener(this);
		proxyUsernameField.addActionListener(this);
		proxyUserpasswdField.addActionListener(this);

		proxyIPField.addKeyListener(this);
		proxyPortField.addKeyListener(this);
		proxyUsernameField.addKeyListener(this);
		proxyUserpasswdField.addKeyListener(this);
		
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
	}
   
   public void init()	
	{
	   // Caches m_osType before the first resize, when arrangeControl reads it.
	   getOS();
	   
	   addComponentListener(this);
	   Color foreColor = Color.WHITE;
	   
	   explainLabel = new JLabel("Input proxy information.");
	   explainLabel.setForeground(foreColor);
	   
	   proxyIPLabel = new JLabel("Proxy Server");
	   proxyIPLabel.setForeground(foreColor);
	   
	   proxyPortLabel = new JLabel ("Proxy Port");	   			
	   proxyPortLabel.setForeground(foreColor);

	   proxyUsernameLabel = new JLabel("User name");	   			
	   proxyUsernameLabel.setForeground(foreColor);;
	
	   proxyUserpasswdLabel = new JLabel("User password");	   			
	   proxyUserpasswdLabel.setForeground(foreColor);

	   

	   
	   proxyIPField = new JTextField();	   
	   proxyPortField = new JTextField();
	   proxyUsernameField = new JTextField();
	   // Masks typed characters; getUserPasswd still reads the text through getText.
	   proxyUserpasswdField = new JPasswordField();
   		 
	   okBtn = new JButton("OK");
	   cancelBtn = new JButton("CANCEL");	
       
	   // With no layout manager, nothing is positioned until componentResized calls
	   // arrangeControl.
	   setLayout(null);
	   add(explainLabel);
	   add(proxyIPLabel);
	   add(proxyPortLabel);
	   add(proxyUsernameLabel);
	   add(proxyUserpasswdLabel);
	   
	   add(proxyIPField);
	   add(proxyPortField);
	   add(proxyUsernameField);
	   add(proxyUserpasswdField);
	   
	   add(okBtn);
	   add(cancelBtn);
   }

	private final int m_fieldWidth = 130;
	
	/**
	 * Starts at 22 and arrangeControl raises it to 33 on Mac; nothing sets it back.
	 */
	private int	m_btnHeight = 22;
   /**
    * Labels sit at x = 20: the explanation at y = 30, then rows at y = 70, 96, 122 and 148 (20
    * high plus a 6 px gap). Fields sit at x = 125 (20 + 100 + 5), 130 wide, at y = 70, 98, 126 and
    * 154 (22 high plus a 6 px gap). Both buttons are 92 wide at y = 190: OK at x = 66 and Cancel
    * at x = 163, with a 5 px gap and a right edge at 255.
    */
   public void arrangeControl()
   {
       int spaceFirstX = 20;
       int spaceFirstY = 30;
       int spaceTermX = 5;
       int spaceTermY = 6;
       
       if(m_osType == MAC)
       {
    	   m_btnHeight = 33;
       }
       
       int bw = 92;
       explainLabel.setBounds(spaceFirstX, spaceFirstY,200,20);
       spaceFirstY += 40;
       proxyIPLabel.setBounds(spaceFirstX, spaceFirstY,100,20);
       spaceFirstY += 20 + spaceTermY;
       proxyPortLabel.setBounds(spaceFirstX, spaceFirstY,100,20);       
       
       spaceFirstY += 20 + spaceTermY;
       proxyUsernameLabel.setBounds(spaceFirstX, spaceFirstY,100,20);
       spaceFirstY += 20 + spaceTermY;
       proxyUserpasswdLabel.setBounds(spaceFirstX, spaceFirstY,100,20);

       int secondCloumnX = spaceFirstX + 100 + spaceTermX;
       spaceFirstY = 70;
       proxyIPField.setBounds(secondCloumnX, spaceFirstY,m_fieldWidth, 22 );
       spaceFirstY += 22 + spaceTermY;
       proxyPortField.setBounds(secondCloumnX, spaceFirstY,m_fieldWidth, 22);

       spaceFirstY += 22 + spaceTermY;
       proxyUsernameField.setBounds(secondCloumnX, spaceFirstY,m_fieldWidth, 22);
       spaceFirstY += 22 + spaceTermY;
       proxyUserpasswdField.setBounds(secondCloumnX, spaceFirstY,m_fieldWidth, 22);
       spaceFirstY += 22 + spaceTermY;
       
       okBtn.setBounds(secondCloumnX + m_fieldWidth -(bw+5) - bw,190,bw,m_btnHeight);
       cancelBtn.setBounds(secondCloumnX + m_fieldWidth - bw,190,bw,m_btnHeight);
               
   }


   private final int WIN = 0;
   private final int MAC = 1;
   private int	m_osType = WIN;
   /**
    * Unlike RemoteCall.getOS, this tests for "mac", so an OS such as Linux counts as WIN here.
    */
   private int	getOS()
   {
	    String OS = System
	            .getProperty("os.name").toLowerCase();
				    
	    if (OS.indexOf("mac") != -1)		    	
	    	m_osType = MAC;					    	        		        	
	    else		        	
	         m_osType = WIN;
	      
	    return m_osType;
   }

   public String getProxyIP()
   {
	   return proxyIPField.getText();
   }

   public String getProxyPort()
   {
	   return proxyPortField.getText();
   }
   
   public String getUsername()
   {
	   return proxyUsernameField.getText();
   }
   
   public String getUserPasswd()
   {
	   return proxyUserpasswdField.getText();
   }
   
   
   /**
    * The stored copy is kept separately; getProxyIP reads the live field text instead.
    */
   public void setProxyIP(String val)
   {
	   m_proxyIP = val;
	   proxyIPField.setText(m_proxyIP);
   }
   
   public void setProxyPort(String val)
   {
	   m_proxyPort = val;
	   proxyPortField.setText(m_proxyPort);
   }
   
   public void setUsername(String val)
   {
	   m_Username = val;
	   proxyUsernameField.setText(m_Username);
	   // An empty name moves focus to the user-name field. A null value would throw at length().
	   if(m_Username.length() <= 0)
	   {
		   proxyUsernameField.requestFocus();
	   }
   }

   public void setPassword(String val)
   {
	   m_Password = val;
	   proxyUserpasswdField.setText(m_Password);
   }
   
   
   
   private String m_proxyIP = "";
   private String m_proxyPort = "";
   private String m_Username = "";
   private String m_Password = "";
   
   
   /**
    * Same look as progressPane. m_contentRect comes from componentResized; the white frame is
    * drawn once that has run.
    */
   public void paintComponent( Graphics g ) {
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


   private Rectangle    m_contentRect = null;
   
   
   public void componentHidden(ComponentEvent e)
   {
   }	   
   
public void componentMoved(ComponentEvent e) {
	   
}

public void componentResized(ComponentEvent e)
{
   // 5 px inset frame; a 270x250 panel gives (5, 5, 260, 240). The controls are placed at the same
   // fixed coordinates whatever the size.
   m_contentRect = new Rectangle( 5, 5, this.getWidth() - 10, this.getHeight() - 10 ); 
   
   arrangeControl();
}

public void componentShown(ComponentEvent e) {
}

	/**
	 * The return value is set before endInput, so the Downloader's endProxyDlg can already read
	 * it. Any other source, such as a field's own action event, is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == okBtn)	
		{
			// ok button
			m_parent.setReturnVal(true);			
			m_parent.endInput();
						
		}
		else if(e.getSource() == cancelBtn)
		{
			// cancel button
			m_parent.setReturnVal(false);
			m_parent.endInput();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Coordinates are relative to this panel; the dialog uses them as its drag anchor.
		m_parent.mousePressed(e);
		
	}

	public void mouseReleased(MouseEvent e) {
		m_parent.mouseReleased(e);
	}

	public void mouseDragged(MouseEvent e) {
		m_parent.mouseDragged(e);
	}	

	public void mouseMoved(MouseEvent e) {
		
	}

	/**
	 * True only for the Enter key pressed in one of the four text fields; any other key or source
	 * gives false.
	 */
	private boolean isProxyFieldEnter(KeyEvent e)
	{
		boolean ret = false;
		
	    if (e.getKeyCode() != KeyEvent.VK_ENTER) {
	       return false;
	    }
	    
	    if (e.getSource() == proxyIPField ||
	    	    e.getSource() == proxyPortField ||
	    	    	e.getSource() == proxyUsernameField ||
	    	    		e.getSource() == proxyUserpasswdField)
	    {
	    	ret = true;
	    }
		
	    
		return ret;
	}

	// 키보드 관련
	public void keyPressed(KeyEvent e) {
		
		// Enter in any field acts like OK: the return value becomes true, then endInput runs.
		if(isProxyFieldEnter(e) == false)
		{
			return;
		}
		
		m_parent.setReturnVal(true);			
		m_parent.endInput();
		
		System.out.println("keyPressed");
	}

	public void keyReleased(KeyEvent e) {
		
	}
	
	public void keyTyped(KeyEvent e) {
	}

}
