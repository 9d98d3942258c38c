/*
 * A flat button whose active state is tracked through a static field, so at most one instance is
 * active at a time. Activating a button switches off the one active before it and puts this
 * button's tooltip text into its MenuToolTip.
 */
package ui;

import app.AppContext;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.border.LineBorder;

public class PopupMenuButton extends JButton  
{
	protected boolean m_active = false;
	protected static PopupMenuButton m_currentButton;
	private String tooltipTxt = "";
	MenuToolTip m_toolTip;	
	Color defaultColor = Color.white;
	Color rolloverColor = AppContext.getInstance().getRolloverColor();
	boolean bSetUpTooltip = false;
	private boolean bEnableTxtColorChange = false;	
	
	public PopupMenuButton(String title)
	{
		super(title);
		bEnableTxtColorChange = true;
		init();
	}
	public PopupMenuButton()
	{
		init();
	}
	public void init()
	{	
		m_toolTip = new MenuToolTip(true);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setDefaultCapable(false);
		setFocusPainted(false);		
		setMultiClickThreshhold(100);
		setBorder(new LineBorder(Color.black));	
		setFont(AppContext.getInstance().getButtonFont());
		// This is true only when the button is built with a title, so untitled buttons keep a
		// fixed text color.
		if(bEnableTxtColorChange)
		{
            addMouseListener(new MouseAdapter() 
	        {
				public void mouseEntered(MouseEvent e) 
				{					
					if(isEnabled())
					{
						setForeground(rolloverColor);
					}
				}
							
				public void mouseExited(MouseEvent e) 
				{
					if(isEnabled())
					{
						setForeground(defaultColor);
					}
				}
			});
		}
	}
	public void setTextColor(Color color)
	{
		defaultColor = color;
	}
	public JToolTip createToolTip()
	{
		return m_toolTip;
	}	
	/**
	 * The old button's setState(false) sets m_currentButton to null, so this button must be
	 * assigned after that call. Deactivating clears the shared reference no matter which button
	 * held it.
	 */
	protected void setState(boolean active)
	{
		m_active = active;
		
		repaint();
		if(active)
		{
			if(m_currentButton != null && m_currentButton != this)
                m_currentButton.setState(false);
			m_currentButton = this;
			
			if (m_toolTip != null)
			{
				m_toolTip.setTipText(tooltipTxt);
			}

		}
		else
		{
			m_currentButton = null;
			if (m_toolTip != null)
			{
				m_toolTip.setTipText(null);
			}
		}
	}
	/**
	 * The tooltip appears 20 pixels below the button's top-left corner.
	 */
	public Point getToolTipLocation(MouseEvent event) 
	{
		return new Point(0, 20);
	}
}
