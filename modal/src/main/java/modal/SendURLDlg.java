/*
 * Shows a borderless, always-on-top, application-modal window in which the user picks or types a
 * URL, with an embedded browser page below the input. Each constructor loads images and colors,
 * then open builds the widgets and blocks in its own event loop until the shell is disposed, after
 * which the result is printed to standard output: the sent URL, "cancel", or an empty string
 * otherwise. The combo's URL history is read from and written back to the user preferences node of
 * this class, and clicking special links in the page fills the combo instead of navigating.
 */
package modal;

import com.Global;
import com.LabelEx;

import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SendURLDlg {
	private String m_url = "";
	private Composite m_composite = null;
	private Color m_bkcolor = null;
	private Display m_display = null;
	private Shell m_parentShell = null;
	private Color txtColor = null;
	private Font txtFont = null;
	Image bkImg1, lefttopLogoImg;
	private Point m_origin = null;	// drag start point
	private Shell m_shell = null;
	Browser m_browser = null;
	private Label m_urlLabel = null;
	private Combo m_combo = null;
	private Button m_sendBtn = null;
	private Button m_cancelBtn = null;
	private LabelEx m_closeBtn = null;
	private Image m_closeBtnImg = null;
	private Canvas m_canvas = null;
	private GC m_gc = null;
	private int m_xPos = 0;
	private int m_yPos = 0;
	public SendURLDlg(Shell parent, String url)
	{
		m_parentShell = parent;
		m_url = url;
		loadImage();			// load images
		init();					// colors and font
		open();					// show dialog
	}
	public SendURLDlg(String url)
	{
		m_url = url;
		m_display = Display.getDefault();
		loadImage();			// load images
		init();
		open();
	}
	/**
	 * A positive xPos places the window at (xPos, yPos); zero or negative centers it on the
	 * primary monitor.
	 */
	public SendURLDlg(String url, int xPos, int yPos)
	{
		m_url = url;
		m_xPos = xPos;
		m_yPos = yPos;
		m_display = Display.getDefault();
		loadImage();			// load images
		init();
		open();
	}

	private Image bkImg = null;
	private Image menuTopImg = null;
	private Image menuDotImg = null;
	private Image urlImg = null;
	/**
	 * Images are read from the classpath in order; if one stream is missing or fails, the stack
	 * trace is printed and the later images stay null.
	 */
	private void loadImage()
	{
		m_bkcolor = new Color(m_display, 15, 122, 161);
		try
		{
			InputStream ins = getClass().getClassLoader().getResourceAsStream("resources/border/top1_back.png");
			bkImg = new Image(m_display, ins);
			ins.close();
			ins = getClass().getClassLoader().getResourceAsStream("resources/tile/menu_top_back.png");
			menuTopImg = new Image(m_display, ins);
			ins.close();
			ins = getClass().getClassLoader().getResourceAsStream("resources/tile/menu_top_dot.png");
			menuDotImg = new Image(m_display, ins);
			ins.close();
			ins = getClass().getClassLoader().getResourceAsStream("resources/system/popup_close_btn.".concat("png"));
			m_closeBtnImg = new Image(m_display, ins);
			ins.close();
			ins = getClass().getClassLoader().getResourceAsStream("resources/url/urlsend.png");
			urlImg = new Image(m_display, ins);
			ins.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void init(){
		txtColor = new Color(m_display, 185, 222, 236);
		txtFont = new Font(m_display, "Arial", 10, SWT.BOLD);
	}
	private boolean m_closed = false;
	/**
	 * Runs at most once per dialog because of m_closed, and performs the save and close through
	 * syncExec so it can be called from a thread other than the UI thread; any exception there is
	 * ignored.
	 */
	private void close()
	{
		if(m_closed)
		{
			return;
		}
		m_closed = true;
		m_display.syncExec(new Runnable()
		{
			public void run() 
			{
				try
				{
					saveUrlList();
					m_shell.close();
				}catch(Exception e)
				{}
			}
		});
	}
	private void check(){
		Thread thrd = new Thread()
		{
			public void run()
			{
				while(true){
					try{Thread.sleep(300);}catch(Exception e){}
					close();
				}
			}
		};
		thrd.start();
	}
	public void paintComposite(){
	}
	private Image offImg = null;
	/**
	 * Keeps one off-screen image on the canvas under the double-buffer-image key, replacing and
	 * disposing it when missing or when its size differs from the canvas, then paints into it and
	 * installs it as the canvas background so children with inherited background show it.
	 */
	private void paintCanvas()
	{
		offImg = (Image)m_canvas.getData("double-buffer-image");
		if (null == offImg || offImg.getBounds().width != m_canvas.getSize().x
				|| offImg.getBounds().height != m_canvas.getSize().y)
		{
			if (null != offImg)
			{
				offImg.dispose();
				offImg = null;
			}
			offImg = new Image(m_display, m_canvas.getSize().x, m_canvas.getSize().y);
			m_canvas.setData("double-buffer-image", offImg);
		}
		
		m_gc = new GC(offImg);

		m_gc.setBackground(m_bkcolor);
		Rectangle imageSize = offImg.getBounds();
		int w = imageSize.width, h = imageSize.height;
		m_gc.fillRectangle(0,0, w, h);
		m_gc.setForeground(txtColor);
		m_gc.setFont(txtFont);
		Rectangle bounds =bkImg.getBounds();
		// The top strip is stretched to the full width at its own height, and the menu strip is
		// drawn over it at 1.7 times its height.
		m_gc.drawImage(bkImg, 0, 0, bounds.width, bounds.height, 0, 0-1, w, bounds.height);
		bounds = menuTopImg.getBounds();
		m_gc.drawImage(menuTopImg, 0, 0, bounds.width, bounds.height, 0, 0-1, w, (int)(bounds.height*1.7));
		// Nine dots 3 pixels apart span 27 pixels, so this centers them; with a canvas 360 pixels
		// wide dx starts at 166.
		int dx = (m_canvas.getSize().x - 27)/2;
		for(int i=0; i<9; i++)
		{
			m_gc.drawImage(menuDotImg, dx, 3);
			dx+=3;
		}
		
		m_canvas.setBackgroundImage(offImg);
	}
	/**
	 * The 10-pixel-high title strip inherits the parent's background so the painted image shows
	 * through; presses at y<=10 start a window drag.
	 */
	private Canvas getTitlebarCanvas(Canvas mainCanvas)
	{
		Canvas titlebarCanvas = new Canvas(mainCanvas, SWT.NONE);
		
		titlebarCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		titlebarCanvas.setLayout(null);
		return titlebarCanvas;
	}

	private void addListener(Canvas canvas, Listener listener)
	{
		canvas.addListener(SWT.MouseDown, listener);
		canvas.addListener(SWT.MouseEnter, listener);
		canvas.addListener(SWT.MouseExit, listener);
		canvas.addListener(SWT.MouseUp, listener);
		canvas.addListener(SWT.MouseMove, listener);
	}
	private String m_sendurl = "";
	public void open(){
		m_display = Display.getDefault();
		m_shell = new Shell(SWT.NO_TRIM | SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		m_shell.setSize(360, 330);
		// Centering example: for a 1920x1080 client area the 360x330 window is placed at (780,
		// 375).
		if(m_xPos>0){
			m_shell.setBounds(m_xPos,  m_yPos, m_shell.getSize().x, m_shell.getSize().y);
		}else
		m_shell.setBounds(Display.getCurrent().getPrimaryMonitor().getClientArea().width / 2 - m_shell.getSize().x/2,  Display.getCurrent().getPrimaryMonitor().getClientArea().height/2 - m_shell.getSize().y/2, m_shell.getSize().x, m_shell.getSize().y);
		m_shell.setLayout(new FillLayout());
		
		m_canvas = new Canvas(m_shell, SWT.BORDER);
		m_canvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		m_canvas.setLayout(null);
		m_canvas.addListener(SWT.Resize, new Listener() {
		
			public void handleEvent(Event event) {
				paintCanvas();
			}});

		m_closeBtn = new LabelEx(m_canvas, SWT.NONE, m_closeBtnImg, 11, 9);
		Canvas titlebarCanvas = getTitlebarCanvas(m_canvas);
		titlebarCanvas.setBounds(0, 0, 345, 10);
		m_composite = new Composite(m_canvas, SWT.NONE);
		m_composite.addListener(SWT.Resize, new Listener() {
			
			public void handleEvent(Event event) {
				paintComposite();
			}});
		// Shared mouse handler for the title strip, close label, composite and both buttons; it
		// tells the source apart by comparing e.widget.
		Listener listener = new Listener(){
			public void handleEvent(Event e) {
				switch(e.type){
					case SWT.MouseDown:
						// A press in the top 10 pixels records the grab point, and each following
						// move places the shell so that point stays under the cursor until MouseUp
						// clears it.
						if(e.y<=10){
							m_origin = new Point(e.x, e.y);
						}
						if(e.widget == m_closeBtn.label)
						{
							m_closeBtn.MouseDown(false);
						}
						break;
					case SWT.MouseMove:
						if(m_origin != null){
							Point p = m_display.map(m_shell, null, e.x, e.y);
							m_shell.setLocation(p.x-m_origin.x, p.y-m_origin.y);
						}
						break;
					case SWT.MouseUp:
						m_origin = null;
						if(e.widget == m_closeBtn.label) {
							// The result of LabelEx.MouseUp decides whether the release counts as
							// a click; closing this way leaves m_sendurl empty.
							if(m_closeBtn.MouseUp(e.x, e.y))
							{
								saveUrlList();
								m_shell.close();
							}
						}else if(e.widget == m_sendBtn)
						{
							sendUrl();
						}else if(e.widget == m_cancelBtn)
						{
							// The marker "cancel" is what open prints for a cancelled dialog.
							m_sendurl = "cancel";
							saveUrlList();
							m_shell.close();
						}
						break;
					case SWT.MouseEnter:
						if(e.widget == m_closeBtn.label)
						{
							m_closeBtn.MouseEnter();
						}
						break;
					case SWT.MouseExit:
						if(e.widget == m_closeBtn.label)
						{
							m_closeBtn.MouseExit();
						}
						break;
				}
				
			}};
			addListener(titlebarCanvas, listener);
		m_composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		m_composite.setLayout(null);
		m_urlLabel = new Label(m_composite, SWT.NONE);
		m_combo = new Combo(m_composite, SWT.NONE);
		// The GridData has no effect on placement because the composite uses a null layout and the
		// combo gets explicit bounds below.
		m_combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		m_combo.addSelectionListener(new SelectionAdapter() {
			// Pressing Enter in the combo sends just like the Send button.
			public void widgetDefaultSelected(SelectionEvent e) {
				sendUrl();
			}
		});
		loadUrlList();
		// The first stored entry is the most recently sent URL, because sendUrl inserts at index
		// 0.
		if(m_combo.getItemCount()>0)
			m_combo.setText(m_combo.getItem(0));
		m_urlLabel.setImage(urlImg);
		m_urlLabel.setForeground(new Color(m_display, 255, 255, 255));
		m_sendBtn = new Button(m_composite, SWT.NONE);
		m_cancelBtn = new Button(m_composite, SWT.NONE);
		m_browser = new Browser(m_composite, SWT.NONE);
		m_browser.setUrl(m_url);

		m_closeBtn.addListener(SWT.MouseDown, listener);
		m_closeBtn.addListener(SWT.MouseEnter, listener);
		m_closeBtn.addListener(SWT.MouseExit, listener);
		m_closeBtn.addListener(SWT.MouseUp, listener);

		m_composite.addListener(SWT.MouseMove, listener);
		m_composite.addListener(SWT.MouseDown, listener);
		m_composite.addListener(SWT.MouseUp, listener);
		
		m_sendBtn.addListener(SWT.MouseUp, listener);
		m_cancelBtn.addListener(SWT.MouseUp, listener);
		// Fixed pixel layout for the 360x330 shell: on Windows the combo is 360-50-6-4=300 wide
		// and the buttons sit at x=184 and x=270, y=290; elsewhere spacing is 8 with no end gap
		// and the buttons move to y=293.
		int spaceX = 6;
		int spaceY = 23;
		int width = m_shell.getSize().x;
		int endGap = 4;
		int widthBtn = 80;
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")){
			m_urlLabel.setBounds(spaceX+5, spaceY+4-10, 30, 30);
			m_combo.setBounds(50, spaceY, width-50-spaceX-endGap, 20);
			m_closeBtn.setBounds(width-13-endGap, 0, 11, 9);
			m_browser.setBounds(spaceX, 50, width-spaceX*2-endGap-2, 230);
			m_sendBtn.setBounds(width-widthBtn-spaceX-endGap-spaceX-widthBtn, 290, widthBtn, 26);
			m_cancelBtn.setBounds(width-widthBtn-spaceX-endGap, 290, widthBtn, 26);		
		}else{
			spaceX = 8;
			endGap = 0;
			m_urlLabel.setBounds(spaceX+5 , spaceY+4-5 , 30, 30);
			m_combo.setBounds(50, spaceY-2 , width-50-spaceX-endGap+4, 30);
			m_closeBtn.setBounds(width-13-endGap-2, 0, 11, 9);
			m_browser.setBounds(spaceX, spaceY+30+5, width-spaceX*2-endGap-0, 230);
			m_sendBtn.setBounds(width-widthBtn-spaceX-endGap-spaceX-widthBtn+15  , 230+spaceY+ 30 +5+5, widthBtn, 30);
			m_cancelBtn.setBounds(width-widthBtn-spaceX-endGap+5 , 230+spaceY + 30 + 5+5, widthBtn, 30);
			m_composite.setBounds(0, 0, m_shell.getSize().x, m_shell.getSize().y);
		}

		// The composite spans the whole shell, so the child bounds above are effectively shell
		// coordinates.
		m_composite.setBounds(0, 0, m_shell.getSize().x, m_shell.getSize().y);
		
		
		// Button labels come from the bundle Global picked for the current language.
		m_sendBtn.setText(Global.GetInstance().getResourceBundle().getString("S_SEND"));
		m_cancelBtn.setText(Global.GetInstance().getResourceBundle().getString("S_CANCEL"));

		m_browser.addLocationListener(new LocationListener() {
	        public void changed(LocationEvent event) {
	        }
	        public void changing(LocationEvent event) {
	        	String location = event.location;
	        	// links of the form "app@...param:<url>" fill the combo instead of navigating
	        	if(location.contains("app@"))
	        	{
	        		// index>0 also requires text before param:, and substring(index+6) skips its
	        		// six characters, so ...param:abc puts abc in the combo; doit=false cancels
	        		// the navigation for any app@ link.
	        		int index = location.indexOf("param:");
	        		if(index>0){
	        			m_combo.setText(location.substring(index+6));
	        		}
	        		event.doit = false;
	        	}
	        }
		});
		m_shell.open();
		// Runs a local event loop, so the constructor does not return until the shell is disposed.
		while(!m_shell.isDisposed() && m_display != null)
		{
			if (!m_display.readAndDispatch()) 
			{
				m_display.sleep();
			}
		}
		System.out.println(m_sendurl);
	}
	private void saveUrlList()
	{
		// Clears the whole node before writing, so entries removed from the combo also disappear;
		// items are stored as urllist[0], urllist[1] and so on in combo order.
		Preferences prefs = Preferences.userNodeForPackage(SendURLDlg.class);
		try {
			prefs.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < m_combo.getItemCount(); i++) {
			prefs.put("urllist["+i+"]", m_combo.getItem(i));
		}
	}
	private void loadUrlList()
	{
		Preferences prefs = Preferences.userNodeForPackage(SendURLDlg.class);
		for(int i=0; ; i++) {
			// #none# is a sentinel default; reading stops at the first missing index, so a gap
			// hides all later entries.
			String url= prefs.get("urllist["+i+"]", "#none#");
			if (url.equals("#none#")) {
				break;
			}
			m_combo.add(url);
		}
	}

	private void sendUrl()
	{
		// Empty text does nothing and leaves the dialog open.
		if((m_combo.getText() == null) || m_combo.getText().equals(""))
			return;
		// With 20 or more items the last, oldest entry is dropped first; then an identical entry
		// is removed and the text reinserted at the top, so sending b from [a,b,c] gives [b,a,c].
		if(m_combo.getItemCount() >= 20)
			m_combo.remove(m_combo.getItemCount() - 1);
		for(int i=0; i<m_combo.getItemCount(); i++)
		{
			if(m_combo.getItem(i).equals(m_combo.getText()))
			{
				m_combo.remove(i);
				break;
			}
		}
		m_combo.add(m_combo.getText(),0);
		m_sendurl = m_combo.getText();
		saveUrlList();
		m_shell.close();
	}
	/**
	 * Creates Global first, since open reads the resource bundle through it.
	 */
	public static void main(String[] args) {
		Global.CreateInstance();
		new SendURLDlg("www.naver.com", 100, 100);
	}
}
