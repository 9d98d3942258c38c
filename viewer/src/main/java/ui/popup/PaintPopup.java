/*
 * Shows a floating paint menu: an undecorated, always-on-top, non-modal dialog owned by the main
 * frame that holds a panel of buttons. Buttons passed to add become popup-styled, and this dialog
 * listens for their mouse releases. Releasing the line-thickness or color button opens that
 * sub-popup just below the button, while releasing any other button collapses this dialog to zero
 * size. When the dialog loses focus it hides itself, unless a sub-popup is visible, and the
 * sub-popups call forceClose to close it. Call setSizeEx before any show method, because every
 * show method reapplies the stored size.
 */
package ui.popup;

import app.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import ui.CustomButton;

public class PaintPopup extends JDialog implements MouseListener {
	/**
	 * Holds every added button, separator and splitter; its null layout (set in the constructor)
	 * means each child must be given its own bounds.
	 */
	private JPanel panelMenus = new MenuPanel();

	private PaintThicknessPopup paintThicknessPopup = null;
	private PaintColorPopup paintColorPopup = null;

	/**
	 * Localized labels read once; mouseReleased compares button action commands with these to
	 * choose which sub-popup to open.
	 */
	private String thickBtnName = null;
	private String colorBtnName = null;
	private Dimension dimension=null;
	/**
	 * Optional; when set, show takes its vertical screen position from this component instead of
	 * from the anchor.
	 */
	private Component	m_parent;

	public PaintPopup() {
		super(AppContext.getInstance().getMainFrame(), false);
		setAlwaysOnTop(true);
		setLayout(new BorderLayout());
		setUndecorated(true);
		addEvent();
		thickBtnName = AppContext.getInstance().getString("S_LINETHICK");//line thick
		colorBtnName = AppContext.getInstance().getString("S_COLOR");//color

		panelMenus.setLayout(null);

		// Both sub-popups receive this dialog so they can reach its buttons and call forceClose.
		paintThicknessPopup = new PaintThicknessPopup(this);

		paintColorPopup = new PaintColorPopup(this);
		
		this.add(panelMenus, BorderLayout.CENTER);
	}

	/**
	 * Same setup as the no-argument constructor, plus the parent whose screen y replaces the
	 * anchor's y in show.
	 */
	public PaintPopup(Component parent) {
		super(AppContext.getInstance().getMainFrame(), false);
		setAlwaysOnTop(true);
		m_parent	= parent;
		setLayout(new BorderLayout());
		setUndecorated(true);
		addEvent();
		thickBtnName = AppContext.getInstance().getString("S_LINETHICK");//line thick
		colorBtnName = AppContext.getInstance().getString("S_COLOR");//color

		panelMenus.setLayout(null);

		paintThicknessPopup = new PaintThicknessPopup(this);

		paintColorPopup = new PaintColorPopup(this);
		
		this.add(panelMenus, BorderLayout.CENTER);

	}


	private void addEvent(){
		addWindowListener(getWindowListener());
	}
	public void setSizeEx(int iX, int iY)
	{
		// Kept so that show, show2 and showPos can restore the size after mouseReleased has shrunk
		// the dialog to 0x0.
		dimension	= new Dimension(iX, iY);
		panelMenus.setPreferredSize(dimension);
		this.setSize(dimension);	
	}
	/**
	 * When false, show lines the popup up with the anchor's x instead of placing it 32 pixels to
	 * the left.
	 */
	private boolean m_moveable = true;
	public void setNoneMove()
	{
		m_moveable = false;
	}
	public void show(Component component, int i, int j) {
		if(component!=null) {
			// Example: an anchor at screen (400, 100) gives a location of (368, 135) when movable,
			// and (400, 135) after setNoneMove.
			int iDiff = -32;
			if(!m_moveable)
				iDiff = 0;
			// getLocationOnScreen throws IllegalComponentStateException if the anchor is not
			// showing on screen.
			Point point = component.getLocationOnScreen();
			if(m_parent!=null) {
				point.y = m_parent.getLocationOnScreen().y;
			}
			setLocation((int)point.getX()+iDiff, (int)point.getY()+35);
		}
		// With a null anchor the previous location is kept and only the size and visibility are
		// refreshed.
		setSize(dimension);
		this.setVisible(true);
		panelMenus.repaint();
	}
	public void show2(Component component, int i, int j) {
		if (component==null)
		{
		}
		else
		{
			// The component's own y inside its parent is added to its screen y. Example: y=10,
			// height 25, screen (200, 300) gives iY=38 and a location of (200, 338).
			int iY = component.getY();
			iY += 8;
			iY += (component.getHeight()-5);
			Point point = component.getLocationOnScreen();
			setLocation((int)point.getX(), (int)point.getY()+iY);					
		}
		setSize(dimension);
		this.setVisible(true);
		panelMenus.repaint();
	}  
	/**
	 * x and y are absolute screen coordinates.
	 */
	public void showPos(Component component, int x, int y) {
		setSize(dimension);
		setLocation(x, y );
		this.setVisible(true);
		panelMenus.repaint();		
	}
	public void hidemenu(){
		if(isVisible())
			setVisible(false);
	}

	/**
	 * Any non-null button must be a CustomButton; otherwise the cast throws after the button is
	 * already in the panel.
	 */
	public void add(AbstractButton cb) {
		if (cb == null)
			return;
		panelMenus.add(cb);
		CustomButton customButton = (CustomButton) cb;

		customButton.setPopup(true);
		cb.setBackground(Color.YELLOW);
		cb.addMouseListener(this);
	}

	public void setSelectMenuItem(AbstractButton cb,boolean value)
	{
		for (int i=0 ; i < panelMenus.getComponentCount() ; i++)
		{
			
			Component C = panelMenus.getComponent(i);
			String name = C.getName();
			
			// Children named "pane" are skipped; every other child is cast to AbstractButton, and
			// only cb's selection changes.
			if (name==null || !panelMenus.getComponent(i).getName().equals("pane"))
			{
				AbstractButton sButton = (AbstractButton) panelMenus.getComponent(i);
				
				if(panelMenus.getComponent(i)==cb)
					sButton.setSelected(value);
			}
			
		}
		panelMenus.repaint();		
	}
	public void addSplitter(int iHeight) {
		// This cast succeeds because panelMenus is always created as a MenuPanel.
		MenuPanel	menuPanel = (MenuPanel)panelMenus;
		menuPanel.addSplitter(iHeight);
	}
	public void addSeparator() {
		panelMenus.add(new XSeperator());
	}

	public void forceClose() {
		hidemenu();
	}

	@Override
	public Component[] getComponents() {
		return panelMenus.getComponents();
	}

	private WindowListener getWindowListener() {
		
		return new WindowAdapter() {

			@Override
			public void windowDeactivated(WindowEvent windowevent) {
				
				// Keeps the menu open while focus moves into one of the sub-popups.
				if (paintThicknessPopup.isVisible() || paintColorPopup.isVisible())
					return;

				System.out.println("windowDeactivated(WindowEvent windowevent)");
				forceClose();
			}
		};
	}

	public void mouseExited(MouseEvent e) {
	
	}

	public void mouseClicked(MouseEvent e) {
	
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	
	}

	public void mouseReleased(MouseEvent e) {//for sub's popup of thickness and color
		if (e.getSource() instanceof CustomButton) {
			CustomButton customButton = (CustomButton) e.getSource();
			if (customButton.getActionCommand() == thickBtnName || customButton.getActionCommand() == colorBtnName) {
			} else {
				// Sends a synthetic exit event at (3, 3) so that a button which opens no sub-popup
				// drops its hover state after the release.
				customButton.dispatchEvent(new MouseEvent(customButton, MouseEvent.MOUSE_EXITED, e.getWhen() + 100000L, e.getModifiers(), 3, 3, 1, false));//fire mouse-exit event
			}
		}
		if (e.getSource() instanceof CustomButton) {
			CustomButton commandButton = (CustomButton) e.getSource();
			Point point = null;
			if (commandButton.getActionCommand() == thickBtnName) {
				if (commandButton.isEnabled()) {
					try {
						// If the button is not on screen, the whole release is ignored.
						point = commandButton.getLocationOnScreen();
					} catch (IllegalComponentStateException illegalcomponentstateexception) {
						if (true)
							return;
					}
					// Places the sub-popup 4 pixels below the button's bottom edge.
					paintThicknessPopup.setLocation((int) point.getX(), (int) point.getY() + commandButton.getHeight() + 4);
					paintThicknessPopup.setVisible(true);
				}
			} else if (commandButton.getActionCommand() == colorBtnName) {
				if (commandButton.isEnabled()) {
					try {
						point = commandButton.getLocationOnScreen();
					} catch (IllegalComponentStateException illegalcomponentstateexception1) {
						if (true)
							return;
					}
					paintColorPopup.setLocation((int) point.getX(), (int) point.getY() + commandButton.getHeight() + 4);
					paintColorPopup.setVisible(true);
				}
			}
		}
		// A release from anything other than a CustomButton collapses the dialog to 0x0 and makes
		// it non-focusable.
		if (!(e.getSource() instanceof CustomButton)) {
			this.setSize(0, 0);
			this.setFocusable(false);
			System.out.println("(e.getSource() instanceof CustomButton)");
			return;
		}
		// Other buttons collapse the dialog, while the two sub-popup buttons leave it at full size
		// so their sub-popup can appear.
		if (((CustomButton) e.getSource()).getActionCommand() != thickBtnName && ((CustomButton) e.getSource()).getActionCommand() != colorBtnName) {
			this.setSize(0, 0);
			System.out.println("(e.getSource() instanceof CustomButton 2)");
		}
	}

}
