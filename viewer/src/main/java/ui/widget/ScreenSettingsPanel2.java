/*
 * Settings panel for how the screen is displayed. A radio pair chooses remote or local screen
 * sizing, a check box toggles auto-size for the local case, and an ImageViewPanel previews the
 * chosen mode. The constructor reads the current mode and zoom from the screen viewer's settings,
 * and any change to a radio button or the check box recomputes the mode through updateMode. OK and
 * Apply write the preview's mode and zoom back through applyScreenMode; OK and Cancel close the
 * owning CaptionPanel.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.AppContext;

public final class ScreenSettingsPanel2
	extends
		JPanel
	implements
		ActionListener,
		ComponentListener,
		Refreshable
{
	/**
	 * Owner panel, closed by OK and Cancel.
	 */
	private CaptionPanel		controller = null;
	private ImageViewPanel	preview = null;

	private Color dividerHighlight = new Color(154, 228, 255);
	private Color dividerShadow = new Color(0, 77, 105);
	/**
	 * Read once, when the panel is constructed.
	 */
	private Color bgColor = AppContext.getInstance().getBackgroundColor();
	
	private ButtonGroup 		bgroup;
	private JRadioButton		remoteScr;
	private JRadioButton		localScr;
	private JCheckBox			autoSize;
	private JLabel				lbScr;
	private JButton			bnOk;
	private JButton			bnCancel;
	private JButton 			bnApply;
	
	private Font				font;

	public final void paintComponent(Graphics g)
	{
		// Each divider is a dark line with a light line one pixel below it. The rectangle starting
		// at y 238 frames the radio buttons and check box, which are placed from y 250 to 310.
		g.setColor(dividerShadow);
		g.drawLine(15, 220, 293, 220);
		g.setColor(dividerHighlight);
		g.drawLine(15, 221, 293, 221);

		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(dividerShadow);
		g.drawRect(15,238,280,80);
		g.setColor(dividerHighlight);
		g.drawRect(16,239,278,78);
	}

/**
* Constructs a new ScreenSettingsPanel
* 
* @param contRef Reference to the panel that controls this panel (Closes)
*/
public ScreenSettingsPanel2(CaptionPanel contRef)
{
	this.controller = contRef;
	initComponents();
	addListeners();
}
/**
*  Initiliazes all components, creates variables
* 
*/
private void initComponents()
{
	if (AppContext.uiType == 1)
	{
		// uiType 1 uses 33-pixel buttons lifted by 3 pixels; layoutComponents reads both fields.
		this.buttonHeight = 33;
		this.insetY = 3;
	}
	// With a null layout, every child's bounds come from layoutComponents.
	this.setLayout(null);
	this.setOpaque(false);
	this.setSize(310, 360);
	preview = new ImageViewPanel();
	this.bgroup = new ButtonGroup();
	this.remoteScr = new JRadioButton(AppContext.getInstance().getString("S_SS_REMOTESCREEN"));
	this.localScr = new JRadioButton(AppContext.getInstance().getString("S_SS_LOCALSCREEN"));
	this.autoSize = new JCheckBox(AppContext.getInstance().getString("S_SS_AUTOSIZE"));
	this.remoteScr.setForeground(Color.WHITE);
	this.localScr.setForeground(Color.WHITE);
	this.autoSize.setForeground(Color.WHITE);
	this.lbScr = new JLabel(AppContext.getInstance().getString("S_SS_SCREEN"), JLabel.CENTER);
	this.lbScr.setBackground(bgColor);
	this.lbScr.setForeground(Color.WHITE);
	this.lbScr.setOpaque(true);

	this.remoteScr.setOpaque(false);
	this.localScr.setOpaque(false);
	this.autoSize.setOpaque(false);
	this.remoteScr.setFont(createFont());
	this.localScr.setFont(createFont());
	this.autoSize.setFont(createFont());

	this.bnOk = new JButton(AppContext.getInstance().getString("S_OK"));
	this.bnCancel = new JButton(AppContext.getInstance().getString("S_CANCEL"));
	this.bnApply = new JButton(AppContext.getInstance().getString("S_APPLY"));
	this.bnOk.setFont(createFont());
	this.bnCancel.setFont(createFont());
	this.bnApply.setFont(createFont());
	
	this.bgroup.add(remoteScr);
	this.bgroup.add(localScr);
	
	// Mode codes as handled here: 0 is local with auto-size, 1 is local without it, and 2 and 3
	// are remote, with the auto-size box disabled.
	this.mode = AppContext.getInstance().getScreenViewer().settings.getScreenMode();
	this.value = AppContext.getInstance().getScreenViewer().settings.getScreenValue();

	if(this.mode == 3)
	{
		this.remoteScr.setSelected(true);
		this.autoSize.setEnabled(false);
	}
	else if(this.mode == 0)
	{
		this.localScr.setSelected(true);
		this.autoSize.setSelected(true);
	}
	else if(this.mode == 1)
	{
		this.localScr.setSelected(true);
		this.autoSize.setSelected(false);
	}
	else if(this.mode == 2)
	{
		this.remoteScr.setSelected(true);
		this.autoSize.setEnabled(false);
	}
	preview.setViewMode(this.mode);
	preview.setZoom(this.value);
	// For the remote modes, the stored value also seeds the preview's alternate zoom, which
	// saveSettings sends when remote is chosen.
	if(this.mode == 3 || this.mode == 2)
	{
		preview.setAltZoom(this.value);
	}
	add(preview);
	add(lbScr);
	add(remoteScr);
	add(localScr);
	add(autoSize);
	add(bnOk);
	add(bnCancel);
	add(bnApply);
}
/**
*  register all Listeners
* 
*/
private void addListeners()
{
	this.addComponentListener(this);
	this.remoteScr.addActionListener(this);
	this.localScr.addActionListener(this);
	this.autoSize.addActionListener(this);
	this.bnOk.addActionListener(this);
	this.bnCancel.addActionListener(this);
	this.bnApply.addActionListener(this);
}
/**
*  creates the default-font if not existing yet else returns it
* 
*/
private Font createFont()
{
	// The font is built once and then shared by every button, radio button and the check box;
	// uiType 0 uses a different font face.
	if (this.font == null)
	{
		if (AppContext.uiType == 0) this.font = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 11);
		else this.font = new Font("Arial", Font.PLAIN, 11);
	}
	return font;
}
/**
*  loads actual screen settings
* 
*/
private void loadSettings()
{
	this.mode = AppContext.getInstance().getScreenViewer().settings.getScreenMode();
	this.value = AppContext.getInstance().getScreenViewer().settings.getScreenValue();
}
/**
*  saves actual screen settings
* 
*/
private void saveSettings()
{
	// Remote sends the alternate zoom. Local sends the main zoom and stores back the value
	// applyScreenMode returns, so the preview shows what was actually applied.
	if(remoteScr.isSelected())
		AppContext.getInstance().getScreenViewer().settings.applyScreenMode(preview.getViewMode(), preview.getAltZoom());
	else
	{
		int currValue = AppContext.getInstance().getScreenViewer().settings.applyScreenMode(preview.getViewMode(), preview.getZoom());
		preview.setZoom(currValue);
	}
	preview.repaint();
}
/**
*  updates mode and changes preview layout
* 
*/
private void updateMode()
{
	// remote screen
	if(remoteScr.isSelected())
	{
		autoSize.setEnabled(false);
		// Switching to remote from local mode 0 or 1 picks 3; an existing 2 or 3 is kept.
		if(this.mode == 0 || this.mode == 1)
			this.mode = 3;
	}
	else
	{
		autoSize.setEnabled(true);
		// local screen
		if(this.autoSize.isSelected())
			this.mode = 0;
		else
			this.mode = 1;
	}
	preview.setViewMode(mode);
}
private static void reset()
{
}
/**
*  size has been changed 
* 
*/
public final void componentResized(ComponentEvent e)
{
	// Positions are fixed, so a resize or move only reapplies the same bounds.
	layoutComponents();
}
public final void componentMoved(ComponentEvent e) {
	layoutComponents();
}
public final void componentShown(ComponentEvent e) { }
public final void componentHidden(ComponentEvent e) {}

/**
 * Current view mode code, passed to the preview on each updateMode.
 */
private int mode = 0;
private int value = 0;
private boolean killed = false;
private static int getPreviewHeight()
{
	return 140;
}
private int buttonHeight = 24;
private int insetY = 0;
private void layoutComponents()
{
	int w;
	int h;

	w = 280;
	h = 185;

	// The 280×185 preview at (15,12) ends at y 197, above the divider at 220. The buttons sit at y
	// 330 less insetY, for example y 327 with a height of 33 for uiType 1.
	preview.setBounds(15,12,w, h);
	this.lbScr.setBounds(100, 230, 110, 20);
	this.remoteScr.setBounds(30, 250, 200, 20);
	this.localScr.setBounds(30, 270, 200, 20);
	this.autoSize.setBounds(40, 290, 230, 20);
	this.bnApply.setBounds(220,330 - insetY,75,buttonHeight);
	this.bnCancel.setBounds(145,330 - insetY,75,buttonHeight);
	this.bnOk.setBounds(70,  330 - insetY,75,buttonHeight);
}
/**
*  implement for Refreshable interface 
* 
*/
public final void refresh() { }
/**
*  push-button has been pressed 
* 
*/
public final void actionPerformed(ActionEvent e)
{
	// OK saves, then closes. Apply saves and stays open. Cancel closes without saving, so changes
	// from an earlier Apply remain.
	if(e.getSource() == bnOk)
	{
		saveSettings();		
		controller.close();
	}
	else if (e.getSource() == bnCancel)
	{
		controller.close();
	}
	else if(e.getSource() == bnApply)
	{
		saveSettings();
	}
	else if(e.getSource() == remoteScr)
	{
		// Each of the three mode controls recomputes the mode from the current selections, so the
		// order of clicks does not matter.
		updateMode();
	}
	else if(e.getSource() == localScr)
	{
		updateMode();
	}
	else if(e.getSource() == autoSize)
	{
		updateMode();
	}
}

}
