/*
 * Fixed-size notice panel showing a lock icon, an explanatory text and an OK button. A click on OK
 * is handled by a ButtonListener, which sets lockState to 0 and closes the owning CaptionPanel;
 * getLockState then reports 0 instead of the starting 1. The controller, button and lockState are
 * package-visible so that the listener can reach them.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicBorders;

import app.AppContext;

public final class UnlockPanel extends JPanel implements Refreshable
{

	private Font font = null;
	CaptionPanel controller = null;
	JButton okButton = null;
	
	/**
	 * Starts locked at 1; only a click on OK changes it.
	 */
	int lockState = 1;

	private int buttonHeight = 22;
	private int buttonWidth = 50;
	private int x = 210;
	private int y = 65;

	public UnlockPanel(CaptionPanel controller, int mode)
	{
		this.controller = controller;
		initLayout();
		addListeners();
	}

	private void initLayout()
	{
		font = AppContext.getInstance().getDefaultFont();
		stylePanel(this);
		JLabel lockIcon = new JLabel(AppContext.getInstance().getImageResources().lockIcon);
		JTextPane txtLabel = createExplanationLabel();
		okButton = createButton(AppContext.getInstance().getString("S_OK"));
		
		// uiType 1 enlarges the button and moves it. These values must be set before the setBounds
		// call below reads them.
		if (AppContext.uiType == 1)
		{
			buttonWidth = 80;
			buttonHeight = 33;
			x = 200;
			y = 60;
		}

		lockIcon.setBounds(20, 17, 30, 30);
		txtLabel.setBounds(60, 13, 380, 50);
		// The default button is 50×22 at (210,65) and the uiType 1 button is 80×33 at (200,60);
		// both end inside the 458×104 panel.
		okButton.setBounds(x, y, buttonWidth, buttonHeight);
		this.add(lockIcon);
		this.add(txtLabel);
		this.add(okButton);
		this.setSize(458,104);
	}

	private void addListeners()
	{
		// This uses ButtonListener's UnlockPanel constructor, so hover colouring stays off and
		// only clicks on okButton have an effect.
		ButtonListener listener = new ButtonListener(this);
		okButton.addMouseListener(listener);
	}

	private JTextPane createExplanationLabel()
	{
		JTextPane explanLabel = new JTextPane();
		explanLabel.setText(AppContext.getInstance().getString("S_VIEWERUNLOCK"));
		explanLabel.setFont(this.font);
		explanLabel.setOpaque(false);
		// The pane is read-only and transparent, so the white text shows on the panel background
		// and wraps within 380×50.
		explanLabel.setEditable(false);
		explanLabel.setForeground(Color.WHITE);
		return explanLabel;
	}

	private JButton createButton(String name)
	{
		JButton button = new JButton(name);
		button.setContentAreaFilled(false);
		button.setBackground(AppContext.getInstance().getBackgroundColor());
		// Black text for uiType 1 and white otherwise; this is the same pair that ButtonListener
		// restores on mouse exit for the files buttons.
		if (AppContext.uiType == 1) button.setForeground(Color.BLACK);
		else button.setForeground(Color.WHITE);
		button.setBorder(new BasicBorders.ButtonBorder(new Color(72, 166, 173), Color.DARK_GRAY, new Color(76, 138, 143), new Color(72, 166, 173)));
		button.setFont(this.font);
		return button;
	}

	private static void stylePanel(JPanel panel)
	{
		panel.setLayout(null);
		panel.setBackground(AppContext.getInstance().getBackgroundColor());
	}

	public final void refresh()
	{
	}
	/**
	* Returns the lock state
	* @return int lockState - 0: unlocked, 1: locked
	*/
	public final int getLockState()
	{
		return lockState;
	}

	private MouseListener createClickListener()
	{
		return new ButtonListener(this);
	}

}
