package modal;

import com.LabelEx;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Frameless modal dialog that shows a page in an embedded browser. Each constructor blocks until
 * the dialog closes, then prints one line to standard output: the text a page link of the form
 * "app@...param:<text>" handed back (such a link also closes the dialog), or an empty line when
 * the close button was used.
 */
public class SessionShareDlg {
	private String m_url = "";
	private Display m_display = null;
	private Shell m_shell = null;
	private Canvas m_canvas = null;
	private Browser m_browser = null;
	private LabelEx m_closeBtn = null;
	private Color m_bkcolor = null;
	private Image bkImg = null;
	private Image menuTopImg = null;
	private Image menuDotImg = null;
	private Image m_closeBtnImg = null;
	private Point m_origin = null;	// drag start point
	private int m_xPos = 0;
	private int m_yPos = 0;
	private int m_width = 360;
	private int m_height = 330;
	private String m_result = "";

	public SessionShareDlg(String url, int xPos, int yPos)
	{
		this(url, xPos, yPos, 360, 330);
	}
	public SessionShareDlg(String url, int xPos, int yPos, int width, int height)
	{
		m_url = url;
		m_xPos = xPos;
		m_yPos = yPos;
		m_width = width;
		m_height = height;
		m_display = Display.getDefault();
		loadImage();
		open();
	}

	private Image loadImage(String name) throws Exception
	{
		InputStream ins = getClass().getClassLoader().getResourceAsStream(name);
		Image img = new Image(m_display, ins);
		ins.close();
		return img;
	}
	private void loadImage()
	{
		m_bkcolor = new Color(m_display, 15, 122, 161);
		try
		{
			bkImg = loadImage("resources/border/top1_back.png");
			menuTopImg = loadImage("resources/tile/menu_top_back.png");
			menuDotImg = loadImage("resources/tile/menu_top_dot.png");
			m_closeBtnImg = loadImage("resources/system/popup_close_btn.png");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void open(){
		m_shell = new Shell(SWT.NO_TRIM | SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		// A positive xPos places the dialog there, otherwise it is centred on the primary monitor.
		Rectangle area = m_display.getPrimaryMonitor().getClientArea();
		if(m_xPos>0)
			m_shell.setBounds(m_xPos, m_yPos, m_width, m_height);
		else
			m_shell.setBounds(area.width/2 - m_width/2, area.height/2 - m_height/2, m_width, m_height);
		m_shell.setLayout(new FillLayout());

		m_canvas = new Canvas(m_shell, SWT.BORDER);
		m_canvas.setBackground(m_bkcolor);
		m_canvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		m_canvas.setLayout(null);
		m_canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				int w = m_canvas.getSize().x;
				Rectangle b = bkImg.getBounds();
				e.gc.drawImage(bkImg, 0, 0, b.width, b.height, 0, -1, w, b.height);
				b = menuTopImg.getBounds();
				e.gc.drawImage(menuTopImg, 0, 0, b.width, b.height, 0, -1, w, (int)(b.height*1.7));
				for(int i=0, dx=(w-27)/2; i<9; i++, dx+=3)
					e.gc.drawImage(menuDotImg, dx, 3);
			}
		});

		m_closeBtn = new LabelEx(m_canvas, SWT.NONE, m_closeBtnImg, 11, 9);
		m_closeBtn.setBounds(m_width-15, 0, 11, 9);
		m_browser = new Browser(m_canvas, SWT.NONE);
		m_browser.setBounds(8, 14, m_width-18, m_height-24);

		Listener listener = new Listener(){
			public void handleEvent(Event e) {
				switch(e.type){
					case SWT.MouseDown:
						// the top 10 px of the dialog are its drag handle
						if(e.widget == m_canvas && e.y<=10)
							m_origin = new Point(e.x, e.y);
						else if(e.widget == m_closeBtn.label)
							m_closeBtn.MouseDown(false);
						break;
					case SWT.MouseMove:
						if(m_origin != null){
							Point p = m_display.map(m_canvas, null, e.x, e.y);
							m_shell.setLocation(p.x-m_origin.x, p.y-m_origin.y);
						}
						break;
					case SWT.MouseUp:
						m_origin = null;
						if(e.widget == m_closeBtn.label && m_closeBtn.MouseUp(e.x, e.y))
							m_shell.close();
						break;
					case SWT.MouseEnter:
						if(e.widget == m_closeBtn.label)
							m_closeBtn.MouseEnter();
						break;
					case SWT.MouseExit:
						if(e.widget == m_closeBtn.label)
							m_closeBtn.MouseExit();
						break;
				}
			}};
		int[] types = {SWT.MouseDown, SWT.MouseMove, SWT.MouseUp, SWT.MouseEnter, SWT.MouseExit};
		for(int type : types)
		{
			m_canvas.addListener(type, listener);
			m_closeBtn.addListener(type, listener);
		}

		m_browser.addLocationListener(new LocationAdapter() {
			public void changing(LocationEvent event) {
				String location = event.location;
				// links of the form "app@...param:<text>" hand the text after "param:" back and
				// close the dialog instead of navigating
				if(location.contains("app@"))
				{
					int index = location.indexOf("param:");
					if(index>0)
						m_result = location.substring(index+6);
					event.doit = false;
					m_display.asyncExec(new Runnable() {
						public void run() {
							if(!m_shell.isDisposed())
								m_shell.close();
						}
					});
				}
			}
		});
		m_browser.setUrl(m_url);
		m_shell.open();
		// This local event loop keeps the constructor blocked until the shell is disposed.
		while(!m_shell.isDisposed())
		{
			if (!m_display.readAndDispatch())
				m_display.sleep();
		}
		System.out.println(m_result);
	}
}
