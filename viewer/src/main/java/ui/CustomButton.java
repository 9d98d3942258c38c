/*
 * A flat, borderless Swing button that can paint a ratio label, a point-size label and a thick
 * colored underline on top of its normal look. Two kinds of mouse listener serve it. The button
 * itself sends its status text to the application's status panel and forwards presses to the main
 * frame. A second listener, added only by the titled constructor, swaps the text color on
 * rollover. All tooltips use the one MenuToolTip created in init.
 */
package ui;

import app.AppContext;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.border.LineBorder;

public class CustomButton extends JButton implements MouseListener, MouseMotionListener
{
	MenuToolTip _tooltip;	
	Color defaultColor = Color.white;
	Color rolloverColor = AppContext.getInstance().getRolloverColor();
	boolean bSetUpTooltip = false;	
	Icon m_selectedIcon = null;
	Icon m_defaultIcon = null;
	Color m_linecolor = null;
	int m_linecolorInt = 0;
	private int pixel = 0;
	private String toolTipText = null;
	private boolean bTopMenu = false;	
	private boolean bEnableTxtColorChange = false;	
	
	public CustomButton(String title,boolean bTopMenu)
	{
		super(title);
		// This flag must be set before init runs, because init adds the rollover listener only
		// when it is true; the untitled constructor leaves it false.
		bEnableTxtColorChange = true;	
		this.bTopMenu = bTopMenu;				
		init(bTopMenu);
	}
	public CustomButton(boolean bTopMenu)
	{
		this.bTopMenu = bTopMenu;
		init(bTopMenu);
	}
	public void setSelectedIcon(Icon icon)
	{
		m_selectedIcon = icon;
	}
	public void setDefaultIcon(Icon icon)
	{
		m_defaultIcon = icon;
	}
	public void setLineColor(Color color)
	{
		m_linecolor = color;
		repaint();
	}
	public Color getLineColor()
	{
		return m_linecolor;
	}	
	private boolean m_dependency = false;
	public void setDependencyStyle(boolean val)
	{
		m_dependency = val;
	}
	private boolean m_popup = false;
	public void setPopup(boolean val)
	{
		m_popup = val;
	}
	public void setFontSize(int size)
	{
		Font font = null;
		// A uiType of 0 selects the first face in plain style. Any other value selects bold
		// Arial Black.
		if(AppContext.uiType == 0)
		{	
			font = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN ,size);
		}			
		else
		{
			font  = new Font("Arial Black",Font.BOLD, size);
		}
		setFont(font);
	}
	public void init(boolean bTopMenu)
	{	
		_tooltip = new MenuToolTip(bTopMenu);
		addMouseListener(this);
	
		setBorderPainted(false);
		setContentAreaFilled(false);
		setDefaultCapable(false);
		setFocusPainted(false);
		setMultiClickThreshhold(100);
		setBorder(new LineBorder(Color.WHITE));	
		setFont(AppContext.getInstance().getButtonFont());

		setBackground(new Color(255,255,0));
        
        if(bEnableTxtColorChange)
        {
	        addMouseListener(new MouseAdapter() 
			{
				public void mouseEntered(MouseEvent e) 
				{					
					if(isEnabled())
					{
						setForeground(rolloverColor);
						// Popup buttons also get a filled highlight, and mouseExited turns opacity
						// back off, which stops that background from being painted.
						if(m_popup)
						{
							setOpaque(true); 
				            setBackground(new Color(45, 172, 211)); 
						}
					}
				}
							
				public void mouseExited(MouseEvent e) 
				{
					if(isEnabled())
					{
						setForeground(defaultColor);
						setOpaque(false);
					}
				}
			});
        }
        setFocusable(false);
	}
	private boolean m_drawRatio = false;
	private String m_ratio;
	public void setRatioTxt(String ratio,boolean val)
	{
		// This only stores the values, so they appear at the next repaint, and the ratio is drawn
		// only while the button is enabled.
		m_drawRatio = val;
		m_ratio = ratio;
	}
	public void setPixel(int pixel)
    {
    	this.pixel = pixel;
    }
	private int m_macSpaceX = -1;
	private int m_macSpaceY = 0;
	public void paintComponent(Graphics g) 
	{		
		super.paintComponent(g);
		if(m_drawRatio && isEnabled())
		{
			g.setColor(new Color(255,255,255));
			// With the default m_macSpaceX of -1, the ratio text starts at x 8 on baseline 18.
			g.drawString(m_ratio, 9 + m_macSpaceX, 18 + m_macSpaceY); 
		}
		if(pixel != 0)
		{
			g.setColor(Color.WHITE);				
			// A pixel value of 12, for example, is drawn as "12pt" at (8, 10).
			g.drawString(pixel + "pt", 8, 10);
		}        
		
		if(m_linecolor == null)
			return;
		g.setColor(m_linecolor);
		((Graphics2D) g).setStroke(new BasicStroke(3.0f));
		g.drawLine(5,19,25,19); 							
	}
	public void setUsingNow(boolean bUseing)
	{
	}	
	/**
	 * This changes the color restored on mouse exit; the current foreground stays as it is until
	 * then.
	 */
	public void setTextColor(Color color)
	{
		defaultColor = color;
	}
	public JToolTip createToolTip()
	{
		return _tooltip;
	}	
	/**
	 * For top-menu buttons, super.setToolTipText registers the button with Swing's tooltip manager
	 * only on the first call. The status text keeps everything from the first newline on, newline
	 * included, so "Open\nOpen a file" is stored as "\nOpen a file". The argument must not be
	 * null, because indexOf is called on it.
	 */
	public void setToolTipText(String toolTipText)
	{			
		if(bTopMenu)
		{
			_tooltip.setTipText(toolTipText);
			if(!bSetUpTooltip)
			{
				super.setToolTipText(toolTipText);
			}
			bSetUpTooltip = true;
		}
		
		int index = 0;
		if((index = toolTipText.indexOf("\n")) != -1)
		{
			this.toolTipText = toolTipText.substring(index, toolTipText.length());		
		}		
		else
		{
			this.toolTipText = toolTipText;
		}
	}
	public Point getToolTipLocation(MouseEvent event) 
	{		
		return new Point(0, 30);
	}
    public void processEvent(AWTEvent e) 
    {       
        super.processEvent(e);       
    }
	public void mouseDragged(MouseEvent arg0) 
	{
	}
	public void mouseMoved(MouseEvent arg0) 
	{
	}
	public void mouseClicked(MouseEvent e) 
	{		
		
		if(e.getClickCount() == 2)
		{
			return;
		}
	}
	/**
	 * This shows the stored status text while the pointer is over the button, and mouseExited puts
	 * a fixed text back.
	 */
	public void mouseEntered(MouseEvent e) 
	{		
		AppContext.getInstance().getStatusPanel().setToolTip(toolTipText);
	}
	public void mouseExited(MouseEvent event) 
	{
		AppContext.getInstance().getStatusPanel().setToolTip("www.vendor.example");
	}
	/**
	 * The event reaches the main frame with its coordinates still relative to this button. A click
	 * count of 2, or a dependency-style button, stops the press here.
	 */
	public void mousePressed(MouseEvent e) 
	{
		if(e.getClickCount() == 2)
		{
			return;
		}		
		if(m_dependency)
			return;
		
		BackgroundImage frame = (BackgroundImage)AppContext.getInstance().getMainFrame();	
		frame.mousePressed(e);
	}
	public void mouseReleased(MouseEvent e) 
	{
	}
}
