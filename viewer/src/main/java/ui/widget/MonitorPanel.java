/*
 * Draws a scaled preview of the remote screen's monitors and lets the user pick one monitor or the
 * full screen, with every component placed at absolute positions. The constructor builds the
 * components, attaches listeners and loads monitor data from AppContext, then starts a
 * RefreshThread that calls refresh once requestRefresh has set the static flag. paintComponent
 * rebuilds the hit rectangles that MonitorMouseListener tests clicks against. selectedMonitor is 0
 * for the full screen, or else a 1-based monitor number.
 */
package ui.widget;

import app.AppContext;
import app.MonitorInfo;
import decorder.data.FrameData;
import decorder.scapDec.JScreenViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicBorders;

public final class MonitorPanel extends JPanel 
	implements ItemListener, Refreshable {

	private int buttonHeight = 25;
	
	CaptionPanel host = null;
	
	private  Font font = null;
	
	JCheckBox fullScreenCheck = null;
	
	JButton okButton = null;
	JButton cancelButton = null;
	JButton applyButton = null;
	
	private FrameData screenInfo = null;
	
	int monitorCount = 0;
	
	private FrameData[] monitorRects = null;
	
	// Request a refresh
	static boolean refreshPending = false; 
	
	// Array of hit rectangle I allow monitor selection with
	FrameData[] hitRects = null;

	// Selected monitor.
	int selectedMonitor = 0;
	
	public MonitorPanel(CaptionPanel host) {
		
		super();
		
		this.host = host;

		// Order matters: attachListeners uses the buttons that layoutComponents creates, and
		// paintComponent needs the screen data that loadMonitorInfo loads.
		layoutComponents();
		attachListeners();
		this.loadMonitorInfo();

		// Refresh thread
		startRefreshThread();
	}
	
	private void layoutComponents() {
		JLabel viewerTitle;
		JLabel moveTitle;
		JLabel openTitle;
		JPanel buttonPanel;

		// buttonHeight must be set before createButtonPanel below, because that method sizes the
		// buttons with it.
		if (AppContext.osType == 1){
			buttonHeight = 33;
		}
		selectedMonitor = AppContext.getInstance().getCurrentMonitor();
		font = AppContext.getInstance().getDefaultFont();
		this.stylePanel(this);

		viewerTitle = new JLabel(AppContext.getInstance().getString("S_REMOTEMONITORCAPTION"));
		viewerTitle.setFont(font);
		viewerTitle.setForeground(Color.WHITE);
		
		moveTitle = new JLabel(AppContext.getInstance().getString("S_REMOTEMONITORMOVE"));
		moveTitle.setFont(font);
		moveTitle.setForeground(Color.WHITE);

		openTitle = new JLabel(AppContext.getInstance().getString("S_REMOTEMONITOROPEN"));
		openTitle.setFont(font);
		openTitle.setForeground(Color.WHITE);

		//Check box to display all monitors. [Full screen view]
		fullScreenCheck = new JCheckBox(AppContext.getInstance().getString("S_FULLSCREENVIEW"));
		fullScreenCheck.setFont(font);
		fullScreenCheck.setForeground(Color.WHITE);
		fullScreenCheck.setOpaque(false);
		
		//Buttons[OK/Cancel/Apply]
		buttonPanel = this.createButtonPanel();
		// A stored monitor of 0 means the full screen, so the checkbox starts checked.
		if (selectedMonitor == 0) {
			fullScreenCheck.setSelected(true);
		}
		else {
			fullScreenCheck.setSelected(false);
		}
		
		//Set bounds. Etc.
		viewerTitle.setBounds(1, 1, 380, 20);
		moveTitle.setBounds(1, 199, 380, 20);
		openTitle.setBounds(1, 220, 380, 20);
		fullScreenCheck.setBounds(1, 248, 150, 13);
		buttonPanel.setBounds(1, 265, 395, 45);
		
		this.add(viewerTitle);
		this.add(moveTitle);
		this.add(openTitle);
		this.add(fullScreenCheck);
		this.add(buttonPanel);
		this.setSize(395, 300);
		
	}

	private void attachListeners() {
		
		MouseListener l = this.createMouseListener();
		
		// Add mouse listeners
		this.addMouseListener(l);
		this.okButton.addMouseListener(l);
		this.cancelButton.addMouseListener(l);
		this.applyButton.addMouseListener(l);
		
		this.fullScreenCheck.addItemListener(this);

	}


	private void loadMonitorInfo() {
		MonitorInfo si;
		si = AppContext.getInstance().getMonitorInfo();
		this.screenInfo = si.screen;
        this.monitorCount = si.monitorCount;
        this.monitorRects = si.monitors;
	}
	
	private JPanel createButtonPanel() {

		JPanel buttonPanel;
 
		//Buttons panel
		buttonPanel = new JPanel();
		this.stylePanel(buttonPanel);
		buttonPanel.setBackground(AppContext.getInstance().getBackgroundColor());
		okButton = this.createButton(AppContext.getInstance().getString("S_OK"));
		cancelButton = this.createButton(AppContext.getInstance().getString("S_CANCEL"));
		applyButton = this.createButton(AppContext.getInstance().getString("S_APPLY"));
		okButton.setBounds(1, 1, 89, buttonHeight);
		cancelButton.setBounds(96, 1, 89, buttonHeight);
		applyButton.setBounds(305, 1, 89, buttonHeight);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(applyButton);
		
		return buttonPanel;
		
	}

	private JButton createButton(String caption) {

		JButton button = new JButton(caption);
		button.setContentAreaFilled(false);
		button.setBackground(AppContext.getInstance().getBackgroundColor());		
		if (AppContext.osType == 1) {
			button.setForeground(Color.BLACK);
		}else{
			button.setForeground(Color.WHITE);
		}
		button.setBorder(new BasicBorders.ButtonBorder(new Color(72, 166, 173), Color.DARK_GRAY, 
				new Color(76, 138, 143), new Color(72, 166, 173)));
		button.setFont(this.font);
		return button;
		
	}

	private static void stylePanel(JPanel panel) {
		// With a null layout, the setBounds calls are the only positioning.
		panel.setLayout(null);
		panel.setBackground(AppContext.getInstance().getBackgroundColor());
	}

	public final void refreshViewer() {
		// The host's content must be a JScreenViewer, or this cast throws.
		JScreenViewer viewer = (JScreenViewer)this.host.content;
    	viewer.changeMonitor();
	}
	
	public final void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
		// First fill with white, then monitor rectangles with orange or grey, then numbers
		g.setColor(Color.WHITE);
		g.fillRect(1, 30, 394, 163);
		
		int minLeft;
		int minTop;
		int offsetLeft;
		int offsetTop;
		int l; //左
		int t; //上
		int w;
		int h;
		int left;
		int top;
		int scaledWidth;
		int scaledHeight;
		Color monitorColor;
		
		// The ratio is the screen width over 375 when the screen is at least 2.5 times wider than
		// tall, and the height over 150 otherwise, so the whole screen fits the preview box; for
		// 1920x1080 it is 1080/150 = 7.2, and for 3840x1080 it is 3840/375 = 10.24. DecimalFormat
		// keeps at most two decimals and follows the default locale, which may write a comma, so
		// the comma is swapped for a period before parsing.
		int screenWidth = this.screenInfo.getWidth();
		int screenHeight = this.screenInfo.getHeight();
		
		// Scale factor that fits the whole screen into the 375 x 150 preview area
		String format = new DecimalFormat("0.##").format((double)screenWidth / (double)screenHeight >= (double)(280 + 95) / (double)(100 + 50) ? (double)screenHeight / ((double)(280 + 95) * screenHeight / (double)screenWidth) : (double)screenWidth / ((double)(100 + 50) * screenWidth / (double)screenHeight));
		//double型戻す
		double ratio = Double.parseDouble(format.replace(',', '.'));
		// hitRects gets one slot per monitor. l and t center the preview: with ratio 7.2 and width
		// 1920, the preview is 266.67 wide, so l = (375 - 266.67) / 2 = 54, plus 11, giving 65,
		// and t = 0 + 37.
		hitRects = new FrameData[monitorCount];
		// Horizontal offset that centers the preview
		l = (int)(((280 + 95) - screenWidth / ratio) / 2.0) + 11;
		// Vertical offset that centers the preview
		t = (int)(((100 + 50) - screenHeight / ratio) / 2.0) + 37;

		// Smallest left and top of all monitors
		minLeft = 0;
		// Both minimums start at 0, so only negative coordinates move the origin; a monitor at
		// left -1920 shifts every offset right by 1920.
		minTop = 0;
		for(int i = 0; i < monitorCount; ++i) {

			if (minTop > monitorRects[i].top) {
				minTop = monitorRects[i].top; //上
			}
			if (minLeft > monitorRects[i].left) {
				minLeft = monitorRects[i].left; //左
			}
			
		}

		for(int i = 0; i < monitorCount; ++i) {
			
			offsetTop = monitorRects[i].top - minTop;
			offsetLeft = monitorRects[i].left - minLeft;
			
			w = monitorRects[i].getWidth();
			h =	monitorRects[i].getHeight();
			
			// A monitor is filled orange when the full screen is chosen or when it is the chosen
			// one, and grey otherwise; only the chosen one gets a red border.
			if ((selectedMonitor == 0)||(selectedMonitor == i + 1)) {
				
				monitorColor = new Color(235, 169, 69);
				
			}
			else {
				
				monitorColor = Color.gray;
				
			}
			g.setColor(monitorColor);
			
			left = l + (int)(offsetLeft / ratio);
			top = t + (int)(offsetTop / ratio);
			scaledWidth = (int)(w / ratio);
			scaledHeight = (int)(h / ratio);
			
			g.setFont(AppContext.getInstance().getDefaultFont());
			g.fillRect(left + 2, top + 2, scaledWidth - 2, scaledHeight - 2);
			
			if (selectedMonitor == i + 1) {
				
				g.setColor(Color.RED);
				
			}
			else {
				
				g.setColor(new Color(0xCC , 0x66 , 0x00));
				
			}
			
			g.drawRect(left + 2, top + 2, scaledWidth - 2, scaledHeight - 2);
			
			// Resolution text
			g.setColor(Color.BLACK);
			
			g.drawString(w + " x " + h, left + 5, top + 15);
			
			// Monitor number, font size follows the scaled height
			g.setFont(new Font("Arial Black", Font.PLAIN, 74 * scaledHeight / 150));		
			// The number's font size follows the scaled height: 74 points for a height of 150, and
			// 37 for 75.
			g.drawString("" + (i + 1), left + scaledWidth / 2 - 18, top + scaledHeight / 2 + 22);
	
			// Store monitor rectangle
			hitRects[i] = new FrameData();
			// The hit rectangle keeps the full scaled bounds, without the 2-pixel inset used for
			// drawing.
			hitRects[i].top = top;
			hitRects[i].left = left;
			hitRects[i].bottom = top + scaledHeight;
			hitRects[i].right = left + scaledWidth;
			
		}
		
		// The full-screen checkbox is usable only with more than one monitor, and
		// MonitorMouseListener skips selection changes while it is disabled.
		if (monitorCount > 1) {
			
			this.fullScreenCheck.setEnabled(true);
			
		}
		else {
			
			this.fullScreenCheck.setEnabled(false);

		}
		
	}

	private MouseListener createMouseListener() {
	    return new MonitorMouseListener(this);
	}
	
	public final void refresh() {
		this.loadMonitorInfo();

		// The selection is reread from AppContext, and paintImmediately draws at once instead of
		// queuing a repaint.
		selectedMonitor = AppContext.getInstance().getCurrentMonitor();
		System.out.println("--------------------------- selectedMonitor : " + selectedMonitor);
		System.out.println("--------------------------- getWidth() : " + getWidth());
		System.out.println("--------------------------- getHeight() : " + getHeight());
		this.paintImmediately(0, 0, this.getWidth(), this.getHeight());

	}
	
	public static void requestRefresh() {
		refreshPending = true;		
	}
	
	private void startRefreshThread() {
		RefreshThread refreshThread = new RefreshThread(this);
		refreshThread.start();
	}
	
	public final void itemStateChanged(ItemEvent e) {
		// Only a check resets the selection to 0; unchecking leaves selectedMonitor on the clicked
		// monitor.
		if ((e.getSource() == this.fullScreenCheck) && this.fullScreenCheck.isSelected()) {
			selectedMonitor = 0;
			this.repaint();
		}
	}
	
}
