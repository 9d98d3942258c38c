/*
 * Runs a modal SWT dialog with three tab pages: favorites (three embedded browsers and a control
 * panel table in a sliding accordion), system information (a tree over a table), and a process
 * list. The constructor creates its own Display, loads images, colors and the resource bundle, and
 * builds every widget in init. init then opens the shell and starts a worker thread that waits for
 * an argument file in the working directory (plus an image file for the process page), parses it,
 * and posts reflectUI back to the UI thread with asyncExec. The isFileLoadComplete flag acts as a
 * gate that lets one loader thread run at a time, and the per-page load-needed flags make a tab's
 * data load once on its first click. User choices are reported as lines printed to standard
 * output, such as url=, folder=, program=, control=, processkill= and the refresh markers.
 */
package modal;

import com.Global;
import com.LabelEx;
import control.StrTokenEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Building an instance runs the whole dialog: init does not return until the shell is disposed, so
 * the constructor blocks for the dialog's whole lifetime and everything is released before it
 * returns.
 */
public class AdditionalFunctionDlg 
{
	/**
	 * Created per instance in the constructor and disposed at the end of init, after releaseAll
	 * has freed the images, colors and font made on it.
	 */
	private Display display = null;
	private Shell shell = null;
	private Canvas canvas = null;
	
	//load file info
	private String urlAddress = null; //url address
	/**
	 * Built in parserToken with urlAddress and programAddress, each from its own favorite key with
	 * the same encurid and room_id query string appended.
	 */
	private String folderAddress = null; //system file address
	private String programAddress = null; //program address
	private String[] sysArray = null; //system table info
	private String[] proArray = null; //process info
	/**
	 * Recreated on every setSysTreeValue run; changeTableContent scans it for entries whose
	 * parentKey equals the selected tree item's key.
	 */
	private ArrayList<SysTableInfo> sysTableInfoList = null; //system table info list
	/**
	 * Keyed by the image number read from the image file; reflectUI looks rows up by row index
	 * minus two and clears the map afterwards, while the Image objects stay in proImage for
	 * disposal.
	 */
	private Hashtable<Integer, Image> imageHash = null; //process icon hash(외적변수)
	/**
	 * Load gate shared by the UI thread and the loader threads: false while a load is running, set
	 * back to true on the UI thread once reflectUI has shown the data.
	 */
	private boolean isFileLoadComplete = true;

	//for background paint
	private GC gc = null;
	/**
	 * Off-screen buffer for the main canvas background, also stored in the canvas data under
	 * "double-buffer-image" and reused while its size matches the canvas.
	 */
	private Image offImg = null;

	//user background image
	private Image bkImg = null;
	private Image menuTopImg = null;
	private Image menuDotImg = null;
	private Image closeStBtnImg;

	private Image favoriteTabImg = null;
	private Image systemInfoTabImg = null;
	private Image processInfoTabImg = null;
	private Image buttonBkImg = null;
	private Image buttonClickImg = null;
	private Image controlImg = null;
	private Image systemTreeImg = null;
	private Image nullIconImg = null;

	private Color bkcolor = null; //배경색
	/**
	 * Twenty-six 16x16 slices of cplist.bmp, indexed by getCpElement according to the control
	 * panel name.
	 */
	private Image[] cpListImg = null; //control panel icon list
	/**
	 * Eighty-four 16x16 slices of treeicon.bmp, indexed by the iconIndex field of each node record
	 * in sysArray.
	 */
	private Image[] sysTreeImg = null; //system tree icon list
	/**
	 * One Image per entry of the process image file, kept so that releaseAll can dispose them
	 * after imageHash has been cleared.
	 */
	private Image[] proImage = null; //process icon list

	//for favorite button click
	private Canvas favoriteCanvas = null; //즐겨찾기 페이지
	private Canvas systemInfoCanvas = null; //시스템정보 페이지
	private Canvas processInfoCanvas = null; //프로세스 관리 페이지
	/**
	 * Bottom strip shared by the system and process pages; setCanvasVisible hides it on the
	 * favorite page and shows the kill button only on the process page.
	 */
	private Canvas buttonCanvas = null; //하단 버튼 캔버스

	private LabelEx favoriteButton = null; //즐겨찾기 아이콘
	private LabelEx systemInfoButton = null; //시스템정보 아이콘
	private LabelEx processInfoButton = null; //프로세스관리 아이콘
	private LabelEx closeButton = null; //닫기 아이콘

	/**
	 * Supplies every caption and menu text; loaded first in the constructor because the widget
	 * builders in init read it.
	 */
	private ResourceBundle m_resource = null; //multi languages

	//for favorite sub page
	private Canvas urlCanvas = null;  //사이트 바로가기
	private Canvas folderCanvas = null;  //자주쓰는 폴더
	private Canvas controlCanvas = null; //제어판 목록
	private Canvas programCanvas = null; //프로그램 실행

	/**
	 * These four headers act as accordion buttons: clicking one in getMoveBtnHandleListener slides
	 * its sub-page open and the others shut.
	 */
	private CLabel urlButton = null;
	private CLabel folderButton = null;
	private CLabel controlButton = null;
	private CLabel programButton = null;	

	//for window drag
	private Point m_origin = null;
	/**
	 * Image index of a LabelEx in its pressed state.
	 */
	private final int MOUSE_DOWN_IMG = 2;

	//for controlpanel
	private ArrayList<String> cpList = null; //cp element list

	//for process info
	private CLabel processEndBtn = null;  //프로세스 종료
	/**
	 * Shares getActionBtnHandleListener with processEndBtn; it refreshes whichever of the system
	 * or process pages is visible.
	 */
	private CLabel refreshBtn = null;  //새로고침

	private Tree sysTree = null; //시스템 정보 트리
	private Table systemInfoTable = null; //시스템 정보 테이블	
	/**
	 * The first node record of sysArray; reflectUI selects and expands it and shows its tables
	 * right after the tree is rebuilt.
	 */
	private SysTreeItem rootItem = null; //시스템 정보 trunk root

	private Table processTable = null;  //프로세스 관리 테이블

	/**
	 * Created on the first copy in copyTableList and disposed in releaseAll.
	 */
	private Clipboard cb = null;  //클립보드

	private MenuItem sysSingleCopyMenu = null;
	private MenuItem sysListCopyMenu = null;
	private MenuItem proRefreshMenu = null;
	private MenuItem proEndMenu = null;
	private MenuItem proSingleCopyMenu = null;
	private MenuItem proListCopyMenu = null;

	private Browser urlBrowser = null; //url 
	private Browser folderBrowser = null; //folder 
	private Browser programBrowser = null; //program

	private Table controlTable = null; //control panel table

	/**
	 * Browser type codes passed from getLocationListener to urlProc, where they choose the prefix
	 * of the printed line.
	 */
	private final int URL = 0;
	private final int FOLDER = 1;
	private final int PROGRAM = 2;
	
	/**
	 * Both files are read from the working directory by the loaders, which poll until a file
	 * appears and delete it after reading, so every load consumes a fresh file.
	 */
	private final String MODAL_ARG_FILE = "ModalArg.txt";
	private final String MODAL_IMAGE_FILE = "ModalImage.jdata";

	//for reflection
	private boolean isFavLoadNeeded = true;
	/**
	 * With isFavLoadNeeded and isProLoadNeeded, set to false once that page's data has been shown;
	 * clickTabIcon starts a load only while its flag is still true.
	 */
	private boolean isSysLoadNeeded = true;
	private boolean isProLoadNeeded = true;

	private Color[] generalButtonColor = null;	
	private Color[] mouseClickButtonColor = null;
	private Color[] mouseOverButtonColor = null;	
	private Color[] processButtonColor = null;		

	/**
	 * Two colors with one percentage of 100 give CLabel a single gradient from the first color to
	 * the second across the full label, run vertically because isVerticalDirection is true.
	 */
	private int[] gradientRange = null;
	private boolean isVerticalDirection = true;

	private Font txtFont  = null;
	
	/**
	 * Used only on MAC, where the first MouseEnter on a tab is handled as a click.
	 */
	private boolean isFirstClick = true;
	
	//dlg position
	private int m_xPos = 0;
	/**
	 * Used only when m_xPos is greater than zero; otherwise init centres the shell on the primary
	 * monitor.
	 */
	private int m_yPos = 0;

	//loadFunctionType
	//5: favorite	6: system info		7: process info
	public AdditionalFunctionDlg(int functionType) 
	{
		// Order matters: loadImage sets bkcolor and the icon arrays, and loadEnvironmentValue sets
		// the gradient colors and the font, all of which the widget builders called from init
		// read.
		display = new Display();
		loadResourceBundle();
		loadImage();
		loadEnvironmentValue(); //환경변수 설정
		init(functionType);
	}
	
	/**
	 * Same as the one-argument constructor but places the shell's top-left corner at the given
	 * point, provided xPos is greater than zero.
	 */
	public AdditionalFunctionDlg(int functionType, int xPos, int yPos) 
	{
		m_xPos = xPos;
		m_yPos = yPos;
		display = new Display();
		loadResourceBundle();
		loadImage();
		loadEnvironmentValue(); //환경변수 설정
		init(functionType);
	}
	
	private void loadEnvironmentValue()
	{
		// Each pair is a gradient start and end for the favorite headers: idle, pressed, hovered;
		// processButtonColor is used for the bottom action buttons.
		generalButtonColor = new Color[2];
		generalButtonColor[0] = new Color(display, 174, 205, 244);
		generalButtonColor[1] = new Color(display, 200, 240, 220);

		mouseClickButtonColor = new Color[2];
		mouseClickButtonColor[0] = new Color(display, 245, 179, 93);
		mouseClickButtonColor[1] = new Color(display, 255, 220, 120);

		mouseOverButtonColor = new Color[2];
		mouseOverButtonColor[0] = new Color(display, 246, 244, 197);
		mouseOverButtonColor[1] = new Color(display, 210, 208, 150);

		processButtonColor = new Color[2];
		processButtonColor[0] = new Color(display, 15, 122, 161);
		processButtonColor[1] = new Color(display, 65, 172, 211);

		gradientRange = new int[1];
		gradientRange[0] = 100;
		isVerticalDirection = true;

		// Applied only on MAC, to headers, buttons, tables and the tree.
		txtFont = new Font(display, "Arial", 11, SWT.NONE);
	}

	//shell 생성 및 이미지 로딩
	private void init(int functionType)
	{
		// The shell has no native trim, so the close label and the drag handling in
		// getSystemHandleListener take its place; APPLICATION_MODAL blocks input to other shells
		// of the application while it is open.
		shell = new Shell(SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.NO_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);

		shell.setSize(347, 485);		
		
		// A positive m_xPos places the shell at the given point; otherwise it is centred: for a
		// 1920x1040 client area, x = 960 - 347/2 = 787 and y = 520 - 485/2 = 278 with integer
		// division.
		if(m_xPos > 0)
			shell.setBounds(m_xPos, m_yPos, shell.getSize().x, shell.getSize().y);
		else
			shell.setBounds(Display.getCurrent().getPrimaryMonitor().getClientArea().width / 2 - shell.getSize().x / 2,
					Display.getCurrent().getPrimaryMonitor().getClientArea().height / 2 - shell.getSize().y / 2,
					shell.getSize().x, shell.getSize().y);	
		
		shell.setLayout(new FillLayout());

		canvas = new Canvas(shell, SWT.BORDER);
		// INHERIT_DEFAULT lets child widgets show the canvas background image that paintComposite
		// sets.
		canvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		canvas.setBackground(bkcolor);
		canvas.setLayout(null);
		// Every resize rebuilds the background buffer, which paintComposite reallocates only when
		// the size has changed.
		canvas.addListener(SWT.Resize, new Listener()
		{
			public void handleEvent(Event event)
			{
				paintComposite();
			}
		});
		
		closeButton = new LabelEx(canvas, SWT.NONE, closeStBtnImg, 11, 9);

		// The page builders below fill the widget fields that the popup menus and listeners use,
		// so they must run before setSysPopupMenu and setProPopupMenu, which attach menus to
		// systemInfoTable and processTable.
		Canvas iconCanvas = getIconCanvas(canvas); //tab icon canvas

		favoriteCanvas = getFavoriteCanvas(canvas);  //즐겨찾기 canvas
		systemInfoCanvas = getSystemInfoCanvas(canvas);  //시스템정보 canvas
		processInfoCanvas = getProcessInfoCanvas(canvas);  //프로세스관리 canvas

		buttonCanvas = getButtonCanvas(canvas);  //action canvas

		setSysPopupMenu(); //시스템정보 팝업메뉴
		setProPopupMenu();
		
		favoriteCanvas.setBackground(bkcolor);
		systemInfoCanvas.setBackground(bkcolor);
		processInfoCanvas.setBackground(bkcolor);

		closeButton.setBounds(330, 0, 11, 9);
		iconCanvas.setBounds(0, 0, 345, 46);
		favoriteCanvas.setBounds(1, 46, 341, 434);
		// The system page bounds are set only for MAC and WIN; for any other operationType the
		// canvas keeps its default bounds.
		if (Global.operationType == Global.MAC) {
			systemInfoCanvas.setBounds(2, 46, 347, 410);
		}
		else if(Global.operationType == Global.WIN) {
			systemInfoCanvas.setBounds(1, 46, 341, 405);
		}
		processInfoCanvas.setBounds(1, 46, 341, 405);
		buttonCanvas.setBounds(0, 451, 345, 29);

		//handle setting
		addListener(iconCanvas, getSystemHandleListener());
		addListener(closeButton, getSystemHandleListener());

		//visible setting
		setIconButtonPressed(functionType);
		// Both calls run before shell.open so the requested tab appears pressed and its page
		// visible from the first paint.
		setCanvasVisible(functionType);

		// The shell opens before any data is loaded; pages stay empty until the worker's reflectUI
		// runs.
		shell.open();

		// The first load holds the gate, so a tab click or refresh waits for it or is dropped.
		isFileLoadComplete = false;
		//파일로딩 및 창 보여주기
		Thread th = new Thread()
		{
			// Runs off the UI thread because loadArgument and loadProcessImage block until their
			// files appear; the widget updates are posted back with asyncExec since SWT widgets
			// may be touched only on the display thread.
			public void run()
			{
				loadFileInfo(functionType); //파일 로드
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						// Runs on the UI thread: fills the requested page, expands the system tree
						// root, marks the page as loaded, and only then reopens the gate so that
						// waiting tab loads can proceed.
						reflectUI(functionType);
						if(functionType == Global.MODAL_SYSTEMINFO)
						{
							if(rootItem != null)
								rootItem.setExpanded(true);
						}

						//로드 완료 표시
						if(functionType == Global.MODAL_FAVORITE) isFavLoadNeeded = false;
						else if(functionType == Global.MODAL_SYSTEMINFO) isSysLoadNeeded = false;
						else if(functionType == Global.MODAL_PROCESSINFO) isProLoadNeeded = false;
						isFileLoadComplete = true;
					}
				});
			}
		};
		// After start, init goes straight into the event loop, so the dialog stays responsive
		// while the worker waits for files.
		th.start();

		// Standard SWT loop: dispatch events until the shell is closed, sleeping whenever the
		// queue is empty.
		while (!shell.isDisposed() && display != null)
			if (!display.readAndDispatch())
				display.sleep();

		//이미지 해제
		releaseAll();

		// The Display is disposed only after releaseAll, because the images, colors and font being
		// freed belong to it.
		display.dispose();
	}

	//아이콘 캔버스
	private Canvas getIconCanvas(Canvas mainCanvas)
	{
		// The three tab buttons are built here with fixed bounds; their images come from
		// loadImage, which must already have run.
		Canvas iconCanvas = new Canvas(mainCanvas, SWT.NONE);
		iconCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		iconCanvas.setLayout(null);

		favoriteButton = new LabelEx(iconCanvas, SWT.NONE, favoriteTabImg, 35, 28);
		systemInfoButton = new LabelEx(iconCanvas, SWT.NONE, systemInfoTabImg, 35, 28);
		processInfoButton = new LabelEx(iconCanvas, SWT.NONE, processInfoTabImg, 35, 28);

		// Tabs sit at x 3, 48 and 94, each 37x30, starting 14 pixels down to leave room for the
		// header drawn by paintComposite.
		favoriteButton.setBounds(3, 14, 37, 30);
		systemInfoButton.setBounds(48, 14, 37, 30);
		processInfoButton.setBounds(94, 14, 37, 30);

		// Each button gets its own listener instance, but all three behave alike and tell the
		// buttons apart by e.widget.
		addListener(favoriteButton, getTabHandleListener());
		addListener(systemInfoButton, getTabHandleListener());
		addListener(processInfoButton, getTabHandleListener());

		return iconCanvas;
	}

	//즐겨찾기 편집canvas
	private Canvas getFavoriteCanvas(Canvas mainCanvas)
	{
		// This local shadows the field of the same name; init stores the returned canvas in that
		// field.
		Canvas favoriteCanvas = new Canvas(mainCanvas, SWT.NONE);
		favoriteCanvas.setBackground(bkcolor);
		favoriteCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		favoriteCanvas.setLayout(null);

		//사이트 바로가기 canvas 생성
		urlCanvas = new Canvas(favoriteCanvas, SWT.NONE);
		urlCanvas.setBackground(bkcolor);

		// SHADOW_OUT gives the header a raised look; the leading space in its text pads the
		// caption from the left edge.
		urlButton = new CLabel(urlCanvas, SWT.SHADOW_OUT);
		urlButton.setText(" " + m_resource.getString("S_FAVORITE_URL_CAPTION"));

		urlButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
		urlButton.setBounds(0, 0, 341, 19);

		// Each browser's location listener intercepts links containing "app@" and hands them to
		// urlProc instead of navigating.
		urlBrowser = new Browser(urlCanvas, SWT.FLAT);
		urlBrowser.addLocationListener(getLocationListener());
		// A sub-page is a 19-pixel header plus 356 pixels of content, 375 in all, which is the
		// height the accordion loops grow a section to.
		urlBrowser.setBounds(0, 19, 341, 356);

		//자주쓰는폴더 canvas 생성
		folderCanvas = new Canvas(favoriteCanvas, SWT.NONE);
		folderCanvas.setBackground(bkcolor);

		folderButton = new CLabel(folderCanvas, SWT.SHADOW_OUT);
		folderButton.setText(" " + m_resource.getString("S_FAVORITE_FOLDER_CAPTION"));

		folderButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
		folderButton.setBounds(0, 0, 341, 19);

		folderBrowser = new Browser(folderCanvas, SWT.FLAT);
		folderBrowser.addLocationListener(getLocationListener());
		folderBrowser.setBounds(0, 19, 341, 356);

		//제어판목록 canvas 생성
		controlCanvas = new Canvas(favoriteCanvas, SWT.NONE);
		controlCanvas.setBackground(bkcolor);

		controlButton = new CLabel(controlCanvas, SWT.SHADOW_OUT);
		controlButton.setText(" " + m_resource.getString("S_FAVORITE_CP_CAPTION"));

		controlButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
		controlButton.setBounds(0, 0, 341, 19);

		// DefaultSelection fires on double-click or Enter, which getTableListener reports as a
		// control= line.
		controlTable = new Table(controlCanvas, SWT.FULL_SELECTION);
		controlTable.setHeaderVisible(true);
		controlTable.setLinesVisible(true);
		controlTable.addListener(SWT.DefaultSelection, getTableListener());

		TableColumn nameColumn = new TableColumn(controlTable, SWT.LEFT);
		nameColumn.setText(m_resource.getString("S_FAVORITE_CP_COL_NAME"));
		nameColumn.setWidth(100);

		TableColumn descColumn = new TableColumn(controlTable, SWT.LEFT);
		descColumn.setText(m_resource.getString("S_FAVORITE_CP_COL_EXPLAIN"));
		descColumn.setWidth(200);

		controlTable.setBounds(0, 19, 341, 356);

		//프로그램실행 canvas 생성
		programCanvas = new Canvas(favoriteCanvas, SWT.NONE);
		programCanvas.setBackground(bkcolor);

		programButton = new CLabel(programCanvas, SWT.SHADOW_OUT);
		programButton.setText(" " + m_resource.getString("S_FAVORITE_PROGRAM_CAPTION"));

		programButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
		programButton.setBounds(0, 0, 341, 19);

		programBrowser = new Browser(programCanvas, SWT.FLAT);
		programBrowser.addLocationListener(getLocationListener());
		programBrowser.setBounds(0, 19, 341, 356);

		if(Global.operationType == Global.MAC) {
			urlButton.setFont(txtFont);
			folderButton.setFont(txtFont);
			controlButton.setFont(txtFont);
			programButton.setFont(txtFont);
		}

		//disable browser
		setFavElementVisible(urlBrowser);

		// One listener per header; it changes the header's gradient on hover and press and slides
		// the accordion on release.
		addListener(urlButton, getMoveBtnHandleListener());
		addListener(folderButton, getMoveBtnHandleListener());
		addListener(controlButton, getMoveBtnHandleListener());
		addListener(programButton, getMoveBtnHandleListener());

		// Starting layout: the URL section is open from 0 to 375, and the other three are
		// collapsed 19-pixel headers at 376, 396 and 416, one pixel apart; on MAC everything is
		// shifted right by 2.
		if (Global.operationType == Global.MAC) {
			urlCanvas.setBounds(2, 0, 341, 375);
			folderCanvas.setBounds(2, 376, 341, 19);
			controlCanvas.setBounds(2, 396, 341, 19);
			programCanvas.setBounds(2, 416, 341, 19);
		}
		else if (Global.operationType == Global.WIN) {
			urlCanvas.setBounds(0, 0, 341, 375);
			folderCanvas.setBounds(0, 376, 341, 19);
			controlCanvas.setBounds(0, 396, 341, 19);
			programCanvas.setBounds(0, 416, 341, 19);
		}
		return favoriteCanvas;
	}

	//시스템정보 canvas
	private Canvas getSystemInfoCanvas(Canvas mainCanvas)
	{
		// The tree and the table share the page; selecting a tree node replaces the table's
		// columns and rows through changeTableContent.
		Canvas sysInfoCanvas = new Canvas(mainCanvas, SWT.NONE);
		sysInfoCanvas.setBackground(bkcolor);
		sysInfoCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		sysInfoCanvas.setLayout(null);

		//tree 부분
		sysTree = getSystemInfoTree(sysInfoCanvas);
		//table 부분
		systemInfoTable = getSystemInfoTable(sysInfoCanvas);

		// The tree takes the top 203 pixels and the table starts one pixel below it and runs to
		// the page's 405-pixel height.
		sysTree.setBounds(0, 0, 341, 203);
		systemInfoTable.setBounds(0, 204, 341, 201);

		return sysInfoCanvas;
	}

	//시스템정보 트리
	private Tree getSystemInfoTree(Canvas sysInfoCanvas)
	{
		// Sets the field directly as well as returning it, so the field already holds the tree
		// when the caller assigns it again.
		sysTree = new Tree(sysInfoCanvas, SWT.BORDER);

		// Selection events carry the chosen TreeItem, which the listener casts to SysTreeItem to
		// read its key.
		sysTree.addListener(SWT.Selection, getTreeListener());
		
		return sysTree;
	}

	//트리 셋팅
	private void setSysTreeValue()
	{
		// Rebuilds the tree and sysTableInfoList from sysArray. Type 0 records are nodes:
		// parentKey, key, existList, iconIndex, text. Type 1 records are tables: parentKey,
		// columnCount, that many column names, valueCount, then valueCount x columnCount cells.
		// Running out of tokens in the middle of a record returns at once, keeping what was built
		// so far.
		sysTree.removeAll();

		int pos = 0;
		int infoSize = sysArray.length;
		int type;

		int parentKey = -1;
		int key = -1;
		int existList = 0;
		int iconIndex = -1;
		String treeText = null;

		int valueSize;
		sysTableInfoList = new ArrayList<SysTableInfo>();
		SysTableInfo tableInfo = null;	
		
		int columnCount = 0;
		int valueCount = 0;

		// A token that does not parse as an integer where a record type is expected is skipped, so
		// the scan resynchronises on the next numeric token; a numeric tag other than 0 or 1 is
		// consumed and ignored.
		while(pos < infoSize)
		{
			try
			{
				Integer.parseInt(sysArray[pos]);
			}
			catch(Exception e)
			{
				pos++;
				continue;
			}

			type = Integer.parseInt(sysArray[pos++]);
			if(type == 0)
			{
				if(pos >= infoSize) return;
				parentKey = Integer.parseInt(sysArray[pos]);
				if(++pos >= infoSize) return;
				key = Integer.parseInt(sysArray[pos]);
				if(++pos >= infoSize) return;
				existList = Integer.parseInt(sysArray[pos]);
				if(++pos >= infoSize) return;
				iconIndex = Integer.parseInt(sysArray[pos]);
				if(++pos >= infoSize) return;
				
				treeText = sysArray[pos];
				// This test is true only when the very first token is a node record: the tag and
				// five fields end at index 6. For example "0","-1","1","0","2","Root" makes the
				// root with key 1 and icon slice 2; every later node goes through setTreeItem.
				if(++pos == 6) //root
				{
					// key is what setTreeItem and changeTableContent later match against.
					rootItem = new SysTreeItem(sysTree, SWT.NONE, parentKey, key, existList);
					rootItem.setImage(sysTreeImg[iconIndex]);
					rootItem.setText(treeText);
					sysTree.setSelection(rootItem);
				}
				else
				{	
					// The search starts from the top-level items, which is the root alone when the
					// stream begins with a node record.
					TreeItem[] treeItem = sysTree.getItems(); 	
					setTreeItem(treeItem, parentKey, key, existList, iconIndex, treeText);
				}
			}
			else if(type == 1)
			{
				// A table record is attached to a tree node only by parentKey; a tree node with
				// the same key need not exist yet.
				if(pos >= infoSize) return;
				parentKey = Integer.parseInt(sysArray[pos]);
				tableInfo = new SysTableInfo();
				tableInfo.parentKey = parentKey;
				if(++pos >= infoSize) return;
				columnCount = Integer.parseInt(sysArray[pos]);
				pos += 1;

				tableInfo.columnNames = new String[columnCount];
				// Stops at the end of the stream as well, which can leave trailing null names.
				for(int i = 0; i< columnCount && pos < infoSize; i++, pos++)
					tableInfo.columnNames[i] = sysArray[pos];

				if(pos >= infoSize) return;
				valueCount = Integer.parseInt(sysArray[pos]);
				pos += 1;

				// For 3 columns and 4 value rows, 12 cells follow; a short stream leaves the
				// trailing cells null.
				valueSize = valueCount * columnCount;
				tableInfo.valueNames = new String[valueSize];
				for(int i = 0; i< valueSize && pos < infoSize; i++, pos++)
					tableInfo.valueNames[i] = sysArray[pos];

				sysTableInfoList.add(tableInfo);
			}
		}
	}

	/**
	 * Depth-first search for the item whose key equals parentKey; the first match at a level gets
	 * the new child and ends that level's scan, and otherwise the search descends into each item's
	 * children. A record whose parent is not in the tree yet is dropped, so parents must come
	 * before their children in sysArray.
	 */
	private void setTreeItem(TreeItem[] treeItem, int parentKey, int key, int existList, int iconIndex, String treeText)
	{
		// The cast is valid because setSysTreeValue creates every tree item as a SysTreeItem.
		SysTreeItem[] parentTreeItem = new SysTreeItem[treeItem.length];
		for(int i = 0; i< parentTreeItem.length; i++)
			parentTreeItem[i] = (SysTreeItem)treeItem[i];

		for(int i =0; i< parentTreeItem.length; i++)
		{
			if(parentTreeItem[i].key == parentKey)					
			{
				SysTreeItem childItem  = new SysTreeItem(parentTreeItem[i], SWT.NONE, parentKey, key, existList);
				childItem.setImage(sysTreeImg[iconIndex]);					
				childItem.setText(treeText);
				break;
			}
			else
			{
				if(parentTreeItem[i].getItemCount() > 0)
					setTreeItem(parentTreeItem[i].getItems(), parentKey, key, existList, iconIndex, treeText);
			}
		}				
	}

	//시스템정보 테이블
	private Table getSystemInfoTable(Canvas sysInfoCanvas)
	{
		// This local shadows the field; getSystemInfoCanvas stores the result in it.
		Table systemInfoTable = new Table(sysInfoCanvas, SWT.FULL_SELECTION);
		systemInfoTable.setHeaderVisible(true);
		systemInfoTable.setLinesVisible(true);
		return systemInfoTable;
	}

	//프로세스 관리
	private Canvas getProcessInfoCanvas(Canvas mainCanvas)
	{
		Canvas proInfoCanvas = new Canvas(mainCanvas, SWT.NONE);
		proInfoCanvas.setBackground(bkcolor);
		proInfoCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);
		proInfoCanvas.setLayout(null);

		// The table is built without columns; reflectUI recreates its single column on every
		// process load.
		processTable = new Table(proInfoCanvas, SWT.NONE);
		processTable.setLinesVisible(true);

		processTable.setBounds(0, 0, 341, 405);

		return proInfoCanvas;
	}

	//시스템정보 팝업메뉴
	private void setSysPopupMenu()
	{
		// Needs systemInfoTable to exist, so init calls this after getSystemInfoCanvas.
		Menu popup = new Menu(systemInfoTable);	
		systemInfoTable.setMenu(popup);

		sysSingleCopyMenu = new MenuItem(popup, SWT.CASCADE);
		sysSingleCopyMenu.setText(m_resource.getString("S_SYSTEMINFO_SINGLE_COPY"));
		sysListCopyMenu = new MenuItem(popup, SWT.CASCADE);
		sysListCopyMenu.setText(m_resource.getString("S_SYSTEMINFO_LIST_COPY"));

		// Both items share one handler type that picks the action by event.widget; 'S' copies the
		// first selected row and 'L' the whole table.
		sysSingleCopyMenu.addListener(SWT.Selection, getPopupListener());
		sysListCopyMenu.addListener(SWT.Selection, getPopupListener());
	}

	//프로세스 관리 팝업메뉴
	private void setProPopupMenu()
	{
		// Needs processTable to exist, so init calls this after getProcessInfoCanvas.
		Menu popup = new Menu(processTable);	
		processTable.setMenu(popup);

		proRefreshMenu = new MenuItem(popup, SWT.CASCADE);
		proRefreshMenu.setText(m_resource.getString("S_PROCESS_REFRESH"));
		proEndMenu = new MenuItem(popup, SWT.CASCADE);
		proEndMenu.setText(m_resource.getString("S_PROCESS_KILL"));
		proSingleCopyMenu = new MenuItem(popup, SWT.CASCADE);
		proSingleCopyMenu.setText(m_resource.getString("S_PROCESS_SINGLE_COPY"));
		proListCopyMenu = new MenuItem(popup, SWT.CASCADE);
		proListCopyMenu.setText(m_resource.getString("S_PROCESS_LIST_COPY"));

		// The refresh item reloads the system page when it is visible and the process page
		// otherwise.
		proRefreshMenu.addListener(SWT.Selection, getPopupListener());
		proEndMenu.addListener(SWT.Selection, getPopupListener());
		proSingleCopyMenu.addListener(SWT.Selection, getPopupListener());
		proListCopyMenu.addListener(SWT.Selection, getPopupListener());
	}

	//버튼 캔버스
	private Canvas getButtonCanvas(Canvas mainCanvas)
	{
		// Holds the kill and refresh buttons; its visibility and the kill button's are switched
		// per page in setCanvasVisible.
		Canvas buttonCanvas = new Canvas(mainCanvas, SWT.NONE);
		buttonCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);

		processEndBtn = new CLabel(buttonCanvas, SWT.CENTER | SWT.SHADOW_OUT);
		processEndBtn.setBackground(processButtonColor, gradientRange, isVerticalDirection);
		processEndBtn.setForeground(new Color(display, 255, 255, 255));	

		processEndBtn.setLayoutData(null);
		// Spaces are stripped from the kill caption so it fits the 115-pixel button.
		processEndBtn.setText(m_resource.getString("S_PROCESS_KILL").replaceAll(" ", ""));

		refreshBtn = new CLabel(buttonCanvas, SWT.CENTER | SWT.SHADOW_OUT);
		refreshBtn.setBackground(processButtonColor, gradientRange, isVerticalDirection);
		refreshBtn.setForeground(new Color(display, 255, 255, 255));

		refreshBtn.setLayoutData(null);
		refreshBtn.setText(m_resource.getString("S_PROCESS_REFRESH"));

		if(Global.operationType == Global.MAC) {
			processEndBtn.setFont(txtFont);
			refreshBtn.setFont(txtFont);
		}

		addListener(processEndBtn, getActionBtnHandleListener());
		addListener(refreshBtn, getActionBtnHandleListener());

		// Right-aligned in the 345-pixel strip: kill spans 150 to 265 and refresh 270 to 338.
		processEndBtn.setBounds(150, 5, 115, 20);
		refreshBtn.setBounds(270, 5, 68, 20);

		return buttonCanvas;
	}

	private String getFileSlash()
	{
		// Chooses the separator that getFullFileName places between the working directory and the
		// file name.
		if(Global.operationType == Global.WIN) return "\\";
		else return "/";
	}

	private void loadResourceBundle()
	{
		m_resource = com.Global.GetInstance().getResourceBundle(); 
	}
	
	/**
	 * Blocks the calling worker, polling every 50 ms, until the argument file exists, then joins
	 * all of its lines with no separator, so line breaks in the file are dropped. An interrupt is
	 * printed and the wait goes on.
	 */
	private String loadArgument()
	{
		StringBuffer argBuffer = null;
		File loadFile = new File(getFullFileName(MODAL_ARG_FILE));
		
		BufferedReader br = null;
		
		while(true)
		{
			if(loadFile.exists() == true) break;	
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		argBuffer = new StringBuffer();
		try 
		{
			br = new BufferedReader(new FileReader(loadFile));
			String line = null;
			while((line = br.readLine()) != null)
				argBuffer.append(line);

			br.close();
			br = null;
			// The file is deleted only after a full read, so the next load waits for a new file
			// rather than rereading this one.
			loadFile.delete();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		finally
		{
			// br is still non-null here only when reading failed part way; then it is closed and
			// the file deleted, and the text read so far is returned.
			try
			{
				if(br != null)
				{
					br.close();
					loadFile.delete();
				}
			}
			catch (IOException e){	}
		}
		return argBuffer.toString();
	}
	
	//jdata file loading
	private void loadProcessImage()
	{
		// Blocks until the image file exists. Its format is a big-endian int count, then for each
		// entry an int key, an int byte length and that many encoded image bytes; for example
		// count 2 gives two key, length and bytes groups.
		File file = new File(getFullFileName(MODAL_IMAGE_FILE));

		DataInputStream input = null;	
		ByteArrayInputStream byteInputStream = null;
		byte[] imageByte = null; 
		
		while(true)
		{
			if(file.exists() == true) break;	
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		imageHash = new Hashtable<Integer, Image>();
		
		try
		{
			input = new DataInputStream(new FileInputStream(file));

			int totalSize = input.readInt();
			int num = 0;
			int len = 0;

			ImageLoader imgLoder = new ImageLoader();
			ImageData[] data;

			// Replaced on every process load; its size is the count read from the file header.
			proImage = new Image[totalSize];
			for(int i = 0; i< totalSize; i++)
			{
				num = input.readInt();
				len = input.readInt();

				imageByte = new byte[len];
				input.read(imageByte);

				byteInputStream = new ByteArrayInputStream(imageByte);

				// Only the first frame of each decoded image is used.
				data = imgLoder.load(byteInputStream);
				proImage[i] = new Image(display, data[0]);		
				// The key comes from the file, and reflectUI expects the keys to be row indexes
				// counted from zero.
				imageHash.put(num, proImage[i]);

				imageByte = null;
				byteInputStream.close();
			}
			input.close();
			input = null;
			byteInputStream = null;
			file.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{		
			// input is still non-null here only when reading stopped on an exception; the stream
			// is then closed and the file deleted.
			try
			{
				if(input != null)
				{
					input.close();
					file.delete();
				}
				if(byteInputStream != null) byteInputStream.close();
			}
			catch (IOException e){	}
		}
	}

	/**
	 * For both WIN and MAC the directory is the process working directory from the user.dir
	 * property, so the producer of the files must write them there.
	 */
	private String getFullFileName(String strFile)
	{
		String installPath = null;

		if(Global.operationType == Global.WIN)
			installPath = System.getProperty("user.dir");	
		else if(Global.operationType == Global.MAC)
			installPath = System.getProperty("user.dir");			

		return installPath + getFileSlash() + strFile;
	}

	/**
	 * The argument file is awaited and consumed first; only the process page then waits for the
	 * image file too.
	 */
	private void loadFileInfo(int functionType)
	{
		parserToken(functionType, loadArgument());
		if(functionType == Global.MODAL_PROCESSINFO) loadProcessImage();
	}

	private void parserToken(int functionType, String param)
	{
		int pos;
		if(functionType == Global.MODAL_FAVORITE) //favorite
		{
			String siteUrl = null;
			String folderUrl = null;
			String programUrl = null;
			String encurid = null;
			String room_id = null;
			String cpElements = null;

			String element;
			StrTokenEx token = new StrTokenEx(param, "@");
			while(token.hasMoreElements())
			{
				element = token.nextElement();

				// Split at the first '=', so a value may itself contain '='.
				pos = element.indexOf('=');
				if(pos != -1)
				{ 
					String key = element.substring(0, pos);
					String value = element.substring(pos+1);

					if(key.startsWith("siteUrl")) siteUrl = value;
					else if(key.startsWith("folderUrl")) folderUrl = value;
					else if(key.startsWith("programUrl")) programUrl = value;
					else if(key.startsWith("encurid")) encurid = value;
					else if(key.startsWith("room_id")) room_id = value;
					else if(key.startsWith("cplist")) cpElements = value;	
				}
			}

			//save url info
			urlAddress = siteUrl + "?" + "encurid=" + encurid + "&" + "room_id=" + room_id;
			// For siteUrl=S, encurid=E and room_id=R the URL address becomes
			// "S?encurid=E&room_id=R"; the folder and program addresses follow the same pattern
			// with their own base.
			folderAddress = folderUrl + "?" + "encurid=" + encurid + "&" + "room_id=" + room_id;
			programAddress = programUrl + "?" + "encurid=" + encurid + "&" + "room_id=" + room_id;

			//save cpList
			if(cpElements != null)
			{
				// Each "&"-separated control panel name becomes one entry; names getCpElement does
				// not know are skipped later in reflectUI.
				cpList = new ArrayList<String>();

				StrTokenEx cpToken = new StrTokenEx(cpElements, "&");
				while(cpToken.hasMoreElements())
				{
					String tok = cpToken.nextElement();
					cpList.add(tok);
				}
			}
		}
		else if(functionType == Global.MODAL_SYSTEMINFO) //system
		{
			String sysInfo = null;
			
			// The whole argument is one pair, so the key here includes the leading "@"; if the
			// pair is missing, sysArray keeps its previous value.
			pos = param.indexOf('=');
			if(pos != -1)
			{ 
				String key = param.substring(0, pos);
				String value = param.substring(pos+1);

				if(key.startsWith("@sysinfo")) sysInfo = value;
			}
			if(sysInfo != null) sysArray = sysInfo.split("&");
		}
		else if(functionType == Global.MODAL_PROCESSINFO) //process
		{
			String proInfo = null;
			
			pos = param.indexOf('=');
			if(pos != -1)
			{ 
				String key = param.substring(0, pos);
				String value = param.substring(pos+1);

				if(key.startsWith("@proinfo")) proInfo = value;
			}
			
			if(proInfo != null) proArray = proInfo.split("&");
		}
	}

	/**
	 * Must run on the UI thread; it fills one page from the fields set by parserToken and
	 * loadProcessImage.
	 */
	private void reflectUI(int functionType)
	{
		if(functionType == Global.MODAL_FAVORITE) //favorite
		{
			urlBrowser.setUrl(urlAddress);
			folderBrowser.setUrl(folderAddress);

			TableItem item = null;
			Object[] cpElement = null;
			// Only names getCpElement recognises get a row, showing the name, its label and its
			// icon slice.
			if(cpList != null)
			{
				for(int i = 0; i< cpList.size(); i++)
				{
					cpElement = getCpElement(cpList.get(i));
					
					if(cpElement != null)
					{	
						item = new TableItem(controlTable, SWT.NONE);
						item.setText(new String[]{cpList.get(i), (String)cpElement[0]});
						item.setImage((Image)cpElement[1]);
					}
				}
			}
			programBrowser.setUrl(programAddress);
			
			if(Global.operationType == Global.MAC) {
				controlTable.setFont(txtFont);
			}
		}
		else if(functionType == Global.MODAL_SYSTEMINFO) //system info
		{		
			// Cleared before the tree is rebuilt so no rows of the previous selection remain.
			systemInfoTable.removeAll();
			setSysTreeValue(); //트리설정
			// Shows the tables whose parentKey matches the root's key; with no root this does
			// nothing.
			changeTableContent(rootItem); //테이블 변경
			
			if(Global.operationType == Global.MAC) {
				sysTree.setFont(txtFont);
				systemInfoTable.setFont(txtFont);
			}
		}
		else if(functionType == Global.MODAL_PROCESSINFO) //process info
		{
			// Old columns are disposed so repeated loads do not stack extra columns.
			TableColumn[] column = processTable.getColumns();
			for(int t=0; t< column.length; t++) column[t].dispose();

			processTable.removeAll();
			TableColumn descColumn = new TableColumn(processTable, SWT.LEFT, 0);
			descColumn.setText("");
			descColumn.setWidth(320);

			// Row i - 2 takes the image stored under key i - 2; for seven tokens, five rows are
			// made with keys 0 to 4, and a missing key shows nullIconImg.
			for(int i = 2; i< proArray.length; i++)
			{
				TableItem item = new TableItem(processTable, SWT.NONE);
				item.setText(proArray[i]);

				Object obj = imageHash.get(i - 2);
				if(obj != null) item.setImage((Image)obj);
				else item.setImage(nullIconImg);
			}
			// Clearing drops only the map's references; the images stay in proImage until
			// releaseAll disposes them.
			imageHash.clear();

			if(Global.operationType == Global.MAC)
				processTable.setFont(txtFont);
		}
	}

	//get CpElements
	private Object[] getCpElement(String cpName)
	{
		// Maps a known control panel name to its localized label and one slice of cpListImg in a
		// fixed order, slices 0 to 24. Unknown names return null.
		Object[] cpElement = new Object[2];

		if(cpName.equals("sysdm.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_SYSDM");
			cpElement[1] = cpListImg[0];
		} 
		else if(cpName.equals("mmsys.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_MMSYS");	
			cpElement[1] = cpListImg[1];
		}
		else if(cpName.equals("access.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_ACCESS");	
			cpElement[1] = cpListImg[2];
		}
		else if(cpName.equals("appwiz.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_APPWIZ");	
			cpElement[1] = cpListImg[3];
		}
		else if(cpName.equals("desk.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_DESK");	
			cpElement[1] = cpListImg[4];
		}
		else if(cpName.equals("fax.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_FAX");	
			cpElement[1] = cpListImg[5];
		}
		else if(cpName.equals("hdwwiz.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_HDWWIZ");	
			cpElement[1] = cpListImg[6];
		}
		else if(cpName.equals("inetcpl.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_INETCP");	
			cpElement[1] = cpListImg[7];
		}
		else if(cpName.equals("input.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_INPUT");	
			cpElement[1] = cpListImg[8];
		}
		else if(cpName.equals("intl.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_INTL");	
			cpElement[1] = cpListImg[9];
		}
		else if(cpName.equals("irprops.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_IRPROPS");	
			cpElement[1] = cpListImg[10];
		}
		else if(cpName.equals("joy.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_JOY");	
			cpElement[1] = cpListImg[11];
		}
		else if(cpName.equals("main.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_MAIN");	
			cpElement[1] = cpListImg[12];
		}
		else if(cpName.equals("ncpa.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_NCPA");	
			cpElement[1] = cpListImg[13];
		}
		else if(cpName.equals("odbccp32.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_ODBCCP32");	
			cpElement[1] = cpListImg[14];
		}
		else if(cpName.equals("powercfg.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_POWERCFG");	
			cpElement[1] = cpListImg[15];
		}
		else if(cpName.equals("sticpl.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_STICPL");	
			cpElement[1] = cpListImg[16];
		}
		else if(cpName.equals("telephon.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_TELEPHONE");	
			cpElement[1] = cpListImg[17];
		}
		else if(cpName.equals("timedate.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_TIMEDATE");	
			cpElement[1] = cpListImg[18];
		}
		else if(cpName.equals("wuaucpl.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_WUAUCPL");	
			cpElement[1] = cpListImg[19];
		}
		else if(cpName.equals("firewall.cpl")) { //방화벽 설정
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_FIREWALL");
			cpElement[1] = cpListImg[20];
		}
		else if(cpName.equals("netsetup.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_NETSETUP");	
			cpElement[1] = cpListImg[21];
		}
		else if(cpName.equals("nusrmgr.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_NUSRMGR");	
			cpElement[1] = cpListImg[22];
		}
		else if(cpName.equals("wscui.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_WSCUI");	
			cpElement[1] = cpListImg[23];
		}
		else if(cpName.equals("tabletpc.cpl"))
		{
			cpElement[0] = m_resource.getString("S_FAVORITE_CP_TABLETPC");	
			cpElement[1] = cpListImg[24];
		}
		// The label keeps the text up to two characters before the first "\n", removing the line
		// break and the character in front of it: "Label X\r\nmore" becomes "Label X". The
		// resource string must contain a line break.
		if(cpElement[0] != null)
		{
			cpElement[0] = ((String)cpElement[0]).substring(0, ((String)cpElement[0]).indexOf("\n")-1); //줄바꿈 앞까지만 사용
			return cpElement;
		}
		return null;
	}

	/**
	 * Every image comes from the classpath; if any step throws, the exception is printed and the
	 * images after it stay null.
	 */
	private void loadImage()
	{
		// Set here rather than in loadEnvironmentValue, but also needed by init's widgets, so this
		// method must run before init.
		bkcolor = new Color(display, 15, 122, 161);

		InputStream is = null;

		try
		{
			//user image
			is = this.getClass().getClassLoader().getResourceAsStream("resources/border/top1_back.png");
			bkImg = new Image(display, is);
			is.close();

			//user image
			is = this.getClass().getClassLoader().getResourceAsStream("resources/tile/menu_top_back.png");
			menuTopImg = new Image(display, is);
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/tile/menu_top_dot.png");
			menuDotImg = new Image(display, is);
			is.close();
			
			is = this.getClass().getClassLoader().getResourceAsStream("resources/system/popup_close_btn.png");
			closeStBtnImg = new Image(display, is);
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/favoriteTabIcons.png");
			favoriteTabImg = new Image(display, is);
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/systemInfoTabIcons.png");
			systemInfoTabImg = new Image(display, is);
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/processInfoTabIcons.png");
			processInfoTabImg = new Image(display, is);		
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/button_bk.png");
			buttonBkImg = new Image(display, is);				
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/button_rect.png");
			buttonClickImg = new Image(display, is);
			is.close();

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/cplist.bmp");
			ImageData cpData = new ImageData(is);			
			// Magenta pixels become transparent so the icon slices blend with the table and tree
			// backgrounds.
			cpData.transparentPixel = cpData.palette.getPixel(new RGB(255, 0, 255));

			controlImg = new Image(display, cpData);
			is.close();

			// Slice pos is taken from x = pos x 16, so slice 3 covers pixels 48 to 63 of the
			// strip.
			cpListImg = new Image[26]; //cplist 개수
			for(int pos = 0; pos< 26; pos++)
				cpListImg[pos] = crop(controlImg, pos * 16, 0, 16, 16);			 

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/treeicon.bmp");
			ImageData treeData = new ImageData(is);			
			treeData.transparentPixel = treeData.palette.getPixel(new RGB(255, 0, 255));

			systemTreeImg = new Image(display, treeData);
			is.close();

			sysTreeImg = new Image[84]; //개수
			// Same slicing as the control panel strip, over 84 icons.
			for(int pos =0; pos< 84; pos++)
				sysTreeImg[pos] = crop(systemTreeImg, pos * 16, 0, 16, 16);			 

			is = this.getClass().getClassLoader().getResourceAsStream("resources/function/nullicon.bmp");
			nullIconImg = new Image(display, is);
			is.close();			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies a w x h region starting at (x, y) into a new image, clipping the copy when the source
	 * ends early: from a 400-pixel-wide strip, x = 392 and w = 16 copy only 8 columns.
	 */
	private Image crop(Image srcImg, int x, int y, int w, int h)
	{
		Image cropImage = new Image(display, w, h);
		if(x+w > srcImg.getBounds().width) w = srcImg.getBounds().width - x;
		if(y+h > srcImg.getBounds().height) h = srcImg.getBounds().height - y;

		GC cropGC = new GC(cropImage);
		cropGC.drawImage(srcImg, x, y, w, h, 0, 0, w, h);
		cropGC.dispose();
		return cropImage;
	}

	/**
	 * Draws the dialog background into the buffer and sets it as the canvas background image. The
	 * buffer is reallocated only when the canvas size differs from it, and the old one is disposed
	 * first.
	 */
	public void paintComposite()
	{
		offImg = (Image) canvas.getData("double-buffer-image");

		//the image has a bad size
		if(offImg == null || offImg.getBounds().width != canvas.getSize().x || offImg.getBounds().height != canvas.getSize().y)
		{
			if(offImg != null)
			{
				offImg.dispose();
				offImg = null;
			}

			offImg = new Image(display, canvas.getSize().x, canvas.getSize().y);
			canvas.setData("double-buffer-image", offImg);
		}

		gc = new GC(offImg);

		gc.setBackground(bkcolor);
		Rectangle imageSize = offImg.getBounds();
		int w = imageSize.width;
		int h = imageSize.height;

		gc.fillRectangle(0, 0, w, h);
		gc.setForeground(bkcolor);

		Rectangle rt = bkImg.getBounds(); //상단, 좌, 우  테두리		
		// The border image is stretched to the full width and drawn one pixel above the top so its
		// upper edge is hidden.
		gc.drawImage(bkImg, 0, 0, rt.width, rt.height, 0, -1, w, rt.height);

		rt = menuTopImg.getBounds(); //Menu back
		// The menu strip is stretched to full width and 1.7 times its height, truncated; a
		// 20-pixel image is drawn 34 pixels high.
		gc.drawImage(menuTopImg, 0, 0, rt.width, rt.height, 0, -1, w, (int)(rt.height * 1.7));

		//menu top dots
		int dx = (canvas.getSize().x - 27) / 2;  //센터

		// Nine dots three pixels apart span 27 pixels, centred: for a 345-pixel canvas the first
		// dot is at x = 159 and the last at 183.
		for(int i =0; i< 9; i++)
		{
			gc.drawImage(menuDotImg, dx, 3);
			dx += 3;
		}

		canvas.setBackgroundImage(offImg); //paint
	}

	/**
	 * Replaces the table's columns and rows with every table record whose parentKey equals the
	 * item's key; a null item leaves the table unchanged. Rows are filled cell by cell in column
	 * order, so 2 columns and cells a, b, c, d give rows "a b" and "c d".
	 */
	private void changeTableContent(SysTreeItem sysTreeItem)
	{		
		if(sysTreeItem == null) return;

		TableColumn[] column = systemInfoTable.getColumns();
		for(int t=0; t< column.length; t++) column[t].dispose();
		systemInfoTable.removeAll();

		SysTableInfo sysInfo = null;
		for(int i =0; i< sysTableInfoList.size(); i++)
		{
			sysInfo = sysTableInfoList.get(i);			 
			if(sysTreeItem.key == sysInfo.parentKey)
			{				
				TableColumn[] nameColumn = new TableColumn[sysInfo.columnNames.length];
				for(int j = 0; j< sysInfo.columnNames.length; j++)
				{
					nameColumn[j] = new TableColumn(systemInfoTable, SWT.LEFT, j);
					nameColumn[j].setText(sysInfo.columnNames[j]);
					nameColumn[j].setWidth(100);
					nameColumn[j].setResizable(true);
				}				

				int index = 0;
				for(int k= 0; k< sysInfo.valueNames.length / sysInfo.columnNames.length; k++)
				{
					TableItem item = new TableItem(systemInfoTable, SWT.NONE);	
					for(int h = 0; h< sysInfo.columnNames.length; h++)
					{
						// Null cells occur only at the end, where sysArray ran out, and those
						// cells are left blank.
						if(sysInfo.valueNames[index] != null)
							item.setText(h, sysInfo.valueNames[index++]);	
					}
				}	
				// pack is called after the rows exist so each column fits its widest cell.
				for(int w=0; w< nameColumn.length; w++) nameColumn[w].pack();
			}
		}
	}

	/**
	 * Reads the "@"-separated fields after "app@", each tagged like "id:3000"; a field goes to the
	 * first tag it contains. Only id 3000 is acted on, and opt 7 suppresses it. For example
	 * "app@id:3000@param:P@opt:1" from the URL browser prints "url=P". A missing or non-numeric id
	 * throws, and the location listener catches it.
	 */
	private void urlProc(int type, String location)
	{
		location = location.substring(location.indexOf("app@")+4);
		String[] webTag = {"id:", "title:", "url:", "param:", "tag:", "w:", "h:", "opt:"}; 
		String[] element = new String[webTag.length];

		int pos= 0;
		// Each pass cuts off the field just read; when no "@" is left the rest of the text is the
		// last field, and the check at the end of the body then stops the loop.
		for(String item = null; location.length() > 0; location = location.substring(pos+1, location.length()))
		{
			pos = location.indexOf("@");
			if(pos == -1) pos = location.length();

			if(pos != -1)
			{
				item = location.substring(0, pos);
				for(int i = 0; i< webTag.length; i++)
				{
					if(item.contains(webTag[i])) { element[i] =item.replaceFirst(webTag[i], ""); break; } 
				}
			}
			if(pos+1 > location.length()) break;
		}

		int id = Integer.parseInt(element[0]);
		if(element[4] != null) element[4] = ConvertWebString(element[4]);			
		String param = element[3];

		switch(id)
		{
		case 3000:
			if("7".equals(element[7])) break;
			switch(type)
			{
			case URL:
				System.out.println("url=" + param);
				break;
			case FOLDER:
				System.out.println("folder=" + param);
				break;
			case PROGRAM:
				System.out.println("program=" + param);
				break;
			}
			break;	
		}
	}

	/**
	 * Decodes only four percent escapes; the patterns hold no regex metacharacters, so replaceAll
	 * matches them literally, and "a%20%26b" becomes "a &b".
	 */
	public String ConvertWebString(String strText)
	{   
		strText = strText.replaceAll("%26", "&");
		strText = strText.replaceAll("%20", " ");
		strText = strText.replaceAll("%3C", "<");
		strText = strText.replaceAll("%3E", ">");
		return strText;
	}

	/**
	 * One accordion step: moves the canvas one pixel down while its top is at or above position,
	 * and also shrinks it by one pixel while it is taller than the 19-pixel header. The accordion
	 * loops call it once per pixel.
	 */
	private void canvasDown(Canvas canvas, int position)
	{
		int xPos = 2;
		if(Global.operationType == Global.MAC)
			xPos = 2;
		else if(Global.operationType == Global.WIN)
			xPos = 0;

		Rectangle rect = canvas.getBounds();
		if(rect.y <= position)
		{
			canvas.setBounds(xPos, rect.y + 1, 341 , rect.height);
			if(rect.height > 19) canvas.setBounds(xPos, rect.y + 1, 341, rect.height - 1);
		}
	}

	/**
	 * The mirror of canvasDown: moves the canvas up one pixel while its top is at or below
	 * position, and shrinks it while it is taller than 19 pixels; once it has reached position it
	 * only keeps shrinking.
	 */
	private void canvasUp(Canvas canvas, int position)
	{
		int xPos = 2;
		if(Global.operationType == Global.MAC)
			xPos = 2;
		else if(Global.operationType == Global.WIN)
			xPos = 0;

		Rectangle rect = canvas.getBounds();
		if(rect.y >= position)
		{
			canvas.setBounds(xPos, rect.y - 1, 341 , rect.height);
			if(rect.height > 19) canvas.setBounds(xPos, rect.y - 1, 341, rect.height - 1);
		}
		else if(rect.height > 19) canvas.setBounds(xPos, rect.y, 341, rect.height - 1);
	}

	//tab icons click
	private void setIconButtonPressed(int functionType)
	{
		// Shows the chosen tab in its pressed image and restores one other tab that was pressed;
		// because of the else-if, at most one other tab is released, which works while only one
		// tab is ever pressed.
		if(functionType == Global.MODAL_FAVORITE) //favorite
		{
			favoriteButton.MouseDown(false);
			if(systemInfoButton.getImgIndex() == MOUSE_DOWN_IMG) systemInfoButton.MouseExit();
			else if(processInfoButton.getImgIndex() == MOUSE_DOWN_IMG) processInfoButton.MouseExit();
		}
		else if(functionType == Global.MODAL_SYSTEMINFO) //system info
		{
			systemInfoButton.MouseDown(false);
			if(favoriteButton.getImgIndex() == MOUSE_DOWN_IMG) favoriteButton.MouseExit();
			else if(processInfoButton.getImgIndex() == MOUSE_DOWN_IMG) processInfoButton.MouseExit();
		}
		else if(functionType == Global.MODAL_PROCESSINFO) //process info
		{
			processInfoButton.MouseDown(false);
			if(favoriteButton.getImgIndex() == MOUSE_DOWN_IMG) favoriteButton.MouseExit();
			else if(systemInfoButton.getImgIndex() == MOUSE_DOWN_IMG) systemInfoButton.MouseExit();				
		}
	}

	/**
	 * Switching pages only toggles visibility; the data for a page is loaded separately by init or
	 * clickTabIcon.
	 */
	private void setCanvasVisible(int functionType)
	{
		if(functionType == Global.MODAL_FAVORITE) //favorite
		{
			favoriteCanvas.setVisible(true);
			systemInfoCanvas.setVisible(false);
			processInfoCanvas.setVisible(false);

			buttonCanvas.setVisible(false);
		}
		else if(functionType == Global.MODAL_SYSTEMINFO) //system info
		{
			favoriteCanvas.setVisible(false);
			systemInfoCanvas.setVisible(true);
			processInfoCanvas.setVisible(false);

			buttonCanvas.setVisible(true);		
			processEndBtn.setVisible(false);
		}
		else if(functionType == Global.MODAL_PROCESSINFO) //process info
		{
			favoriteCanvas.setVisible(false);
			systemInfoCanvas.setVisible(false);
			processInfoCanvas.setVisible(true);

			buttonCanvas.setVisible(true);		
			processEndBtn.setVisible(true);
		}

		shell.redraw();
	}

	//favorite 중 sub페이지 enable설정
	private void setFavElementVisible(Composite composite)
	{
		// Has an effect only on MAC; elsewhere all four sub-pages stay visible and the accordion
		// bounds alone decide what can be seen.
		if(Global.operationType != Global.MAC) return;

		if (composite.equals(urlBrowser)) // 사이트 바로가기
		{
			urlBrowser.setVisible(true);
			folderBrowser.setVisible(false);
			controlTable.setVisible(false);
			programBrowser.setVisible(false);
		}
		else if (composite.equals(folderBrowser)) // 폴더 바로가기
		{
			urlBrowser.setVisible(false);
			folderBrowser.setVisible(true);
			controlTable.setVisible(false);
			programBrowser.setVisible(false);
		}
		else if (composite.equals(controlTable))  //제어판 목록
		{
			urlBrowser.setVisible(false);
			folderBrowser.setVisible(false);
			controlTable.setVisible(true);	
			programBrowser.setVisible(false);
		}
		else if (composite.equals(programBrowser))  //프로그램 실행
		{
			urlBrowser.setVisible(false);
			folderBrowser.setVisible(false);
			controlTable.setVisible(false);
			programBrowser.setVisible(true);
		}
	}

	/**
	 * copyType	'S' --> 선택된 첫 행만 복사
	 * 그 외 --> 테이블 전체 목록 복사
	 */
	private void copyTableList(Table infoTable, char copyType)
	{
		// Copies only when at least one row is selected, even for a full-list copy. Cells are
		// joined by tabs; in list mode every row ends with CRLF, and in single mode only the first
		// selected row is copied, with no line end.
		if(cb == null) 
			cb = new Clipboard(display);

		if(infoTable.getSelectionCount() > 0)
		{
			String clipText = "";

			if(copyType == 'S')
			{
				TableItem[] tItem = infoTable.getSelection();

				for(int i = 0; i< infoTable.getColumnCount(); i++)
				{
					clipText += tItem[0].getText(i);
					if(i != infoTable.getColumnCount()-1) clipText += "\t"; 
				}
			}
			else
			{
				TableItem[] tItem = infoTable.getItems();
				for(int k = 0; k< tItem.length; k++)
				{
					for(int i = 0; i< infoTable.getColumnCount(); i++)
					{	
						clipText += tItem[k].getText(i);
						if(i != infoTable.getColumnCount()-1) clipText += "\t"; 
					}
					clipText += "\r\n";
				}
			}

			TextTransfer textTransfer = TextTransfer.getInstance();
			Transfer[] transfer = new Transfer[] { textTransfer };
			cb.setContents(new Object[] { clipText }, transfer); 				
		}
	}

	/**
	 * Reports the first column of the first selected row on standard output and then reloads the
	 * process list; with nothing selected it does nothing.
	 */
	private void closeProcess()
	{
		if(processTable.getSelectionCount() > 0)
		{
			TableItem[] tItem = processTable.getSelection();
			System.out.println("processkill=" + tItem[0].getText(0));

			refreshList(Global.MODAL_PROCESSINFO);
		}
	}
		
	/**
	 * Drops the request when a load already holds the gate; otherwise it takes the gate and starts
	 * a worker that reloads the page and reopens the gate on the UI thread after reflectUI.
	 */
	private void refreshList(final int functionType)
	{
		if(!isFileLoadComplete) return;
		isFileLoadComplete = false;
		
		if (functionType == Global.MODAL_SYSTEMINFO) 
		{
			Thread th = new Thread()
			{
				public void run()
				{
					// The marker is printed before the worker starts waiting for the new argument
					// file.
					System.out.println("sysrefresh");
					loadFileInfo(functionType);			
					display.asyncExec(new Runnable()
					{
						public void run()
						{
							reflectUI(Global.MODAL_SYSTEMINFO);
							if(rootItem != null)
								rootItem.setExpanded(true);
							
							isFileLoadComplete = true;
						}
					});
				}
			};
			th.start();		
		} 
		else if (functionType == Global.MODAL_PROCESSINFO)
		{
			Thread th = new Thread()
			{
				public void run()
				{
					System.out.println("prorefresh");
					loadFileInfo(functionType);				
					display.asyncExec(new Runnable()
					{
						public void run()
						{
							reflectUI(Global.MODAL_PROCESSINFO);
							isFileLoadComplete = true;
						}
					});
				}
			};
			th.start();
		} 
		else if (functionType == Global.MODAL_FAVORITE) 
		{
			Thread th = new Thread()
			{
				public void run()
				{
					System.out.println("favrefresh");
					loadFileInfo(functionType);			
					display.asyncExec(new Runnable()
					{
						public void run()
						{
							reflectUI(Global.MODAL_FAVORITE);
							isFileLoadComplete = true;
						}
					});
				}
			};
			th.start();
		}
	}

	/**
	 * Runs after the event loop, when the widgets are gone. It disposes every image, color, font
	 * and clipboard the dialog created, including the buffer also kept in the canvas data.
	 */
	private void releaseAll()
	{
		if(offImg != null) offImg.dispose();	
		if(bkImg != null) bkImg.dispose();
		if(menuTopImg != null) menuTopImg.dispose();
		if(menuDotImg != null) menuDotImg.dispose();
		if(closeStBtnImg != null) closeStBtnImg.dispose();
		if(favoriteTabImg != null) favoriteTabImg.dispose();
		if(systemInfoTabImg != null) systemInfoTabImg.dispose();
		if(processInfoTabImg != null) processInfoTabImg.dispose();
		if(buttonBkImg != null) buttonBkImg.dispose();
		if(buttonClickImg != null) buttonClickImg.dispose();
		if(controlImg != null) controlImg.dispose();
		if(systemTreeImg != null) systemTreeImg.dispose();
		if(nullIconImg != null) nullIconImg.dispose();

		if(cpListImg != null)
		{
			for(int i = 0; i< cpListImg.length; i++)
				cpListImg[i].dispose();
		}
		if(sysTreeImg != null)
		{
			for(int i = 0; i< sysTreeImg.length; i++)
				sysTreeImg[i].dispose();
		}
		if(proImage != null)
		{
			for(int i = 0; i< proImage.length; i++)
				proImage[i].dispose();
		}
		if(bkcolor != null) bkcolor.dispose();

		if(generalButtonColor != null)
		{
			for(int i = 0; i< generalButtonColor.length; i++)
				generalButtonColor[i].dispose();
		}
		if(mouseClickButtonColor != null)
		{
			for(int i = 0; i< mouseClickButtonColor.length; i++)
				mouseClickButtonColor[i].dispose();
		}
		if(mouseOverButtonColor != null)
		{
			for(int i = 0; i< mouseOverButtonColor.length; i++)
				mouseOverButtonColor[i].dispose();
		}
		if(processButtonColor != null)
		{
			for(int i = 0; i< processButtonColor.length; i++)
				processButtonColor[i].dispose();
		}
		if(gc != null) gc.dispose();
		if(txtFont != null) txtFont.dispose();
		if(cb != null) cb.dispose();
	}

	/**
	 * Add a listener to a label
	 * @param label
	 * @param listener
	 */
	private void addListener(LabelEx label, Listener listener)
	{
		// All five mouse events go to one listener, which tells them apart by event type; the
		// three overloads do the same for the three widget kinds.
		label.addListener(SWT.MouseDown, listener);
		label.addListener(SWT.MouseEnter, listener);
		label.addListener(SWT.MouseExit, listener);
		label.addListener(SWT.MouseUp, listener);
		label.addListener(SWT.MouseMove, listener);
	}

	/**
	 * Add a listener to a canvas
	 * @param canvas
	 * @param listener
	 */
	private void addListener(Canvas canvas, Listener listener)
	{
		canvas.addListener(SWT.MouseDown, listener);
		canvas.addListener(SWT.MouseEnter, listener);
		canvas.addListener(SWT.MouseExit, listener);
		canvas.addListener(SWT.MouseUp, listener);
		canvas.addListener(SWT.MouseMove, listener);
	}

	/**
	 * Add a listener to a clabel
	 * @param label
	 * @param listener
	 */
	private void addListener(CLabel label, Listener listener)
	{
		label.addListener(SWT.MouseDown, listener);
		label.addListener(SWT.MouseEnter, listener);
		label.addListener(SWT.MouseExit, listener);
		label.addListener(SWT.MouseUp, listener);
		label.addListener(SWT.MouseMove, listener);
	}

	/**
	 * Handles window dragging and the close label. MouseDown records the press point, MouseMove
	 * maps the pointer from shell to display coordinates and moves the shell so that point stays
	 * under the cursor, and MouseUp ends the drag. The close label closes the shell when LabelEx's
	 * MouseUp returns true for the release point.
	 */
	private Listener getSystemHandleListener()
	{
		return new Listener()
		{
			public void handleEvent(final Event e)
			{
				switch (e.type)
				{
				case SWT.MouseDown:
				{
					m_origin = new Point(e.x, e.y);
					if (e.widget == closeButton.label)
						closeButton.MouseDown(false);
					break;
				}
				case SWT.MouseUp:
				{
					// Clearing the origin ends the drag, so MouseMove events without a button held
					// are ignored.
					m_origin = null;
					if (e.widget == closeButton.label)
					{
						if (closeButton.MouseUp(e.x, e.y)) shell.close();
					}
					break;
				}
				case SWT.MouseMove:
				{
					if (m_origin != null)
					{
						final Point p = display.map(shell, null, e.x, e.y);
						shell.setLocation(p.x - m_origin.x, p.y - m_origin.y);
					}
					break;
				}
				case SWT.MouseEnter:
				{
					if (e.widget == closeButton.label)
						closeButton.MouseEnter();
					break;
				}
				case SWT.MouseExit:
				{			
					if (e.widget == closeButton.label)
						closeButton.MouseExit();
					break;
				}
				case SWT.Resize:
				{		
					System.out.println("resize");
					paintComposite();
					break;
				}
				}
			}
		};
	}

	//아이콘 핸들러
	private Listener getTabHandleListener() 
	{
		// Pressing a tab switches to its page; hovering changes a tab's image only when it is not
		// in the pressed state, so the active tab keeps its pressed look.
		return new Listener() 
		{
			public void handleEvent(final Event e) 
			{
				switch (e.type) 
				{
				case SWT.MouseDown: 
					clickTabIcon(e);
					break;
				case SWT.MouseEnter: 
					// On MAC the first pointer entry over a tab is handled as a click, and the
					// break skips the hover handling for that event.
					if(isFirstClick && Global.operationType == Global.MAC)  //첫 진입은 클릭으로 처리
					{
						isFirstClick = false;
						clickTabIcon(e);
						break;
					}
					
					if (e.widget == favoriteButton.label) 
					{
						if (favoriteButton.getImgIndex() != MOUSE_DOWN_IMG)
							favoriteButton.MouseEnter();
					} 
					else if (e.widget == systemInfoButton.label) 
					{
						if (systemInfoButton.getImgIndex() != MOUSE_DOWN_IMG)
							systemInfoButton.MouseEnter();
					} 
					else if (e.widget == processInfoButton.label) 
					{
						if (processInfoButton.getImgIndex() != MOUSE_DOWN_IMG)
							processInfoButton.MouseEnter();
					}
					break;
				case SWT.MouseExit: 
					if (e.widget == favoriteButton.label) 
					{
						if (favoriteButton.getImgIndex() != MOUSE_DOWN_IMG)
							favoriteButton.MouseExit();
					} 
					else if (e.widget == systemInfoButton.label) 
					{
						if (systemInfoButton.getImgIndex() != MOUSE_DOWN_IMG)
							systemInfoButton.MouseExit();
					} 
					else if (e.widget == processInfoButton.label) 
					{
						if (processInfoButton.getImgIndex() != MOUSE_DOWN_IMG)
							processInfoButton.MouseExit();
					}
					break;
				}
			}
		};
	}
	
	/**
	 * The page is switched at once; when its data has not been loaded, a worker waits for the
	 * gate, checks the flag again because another worker may have loaded the page meanwhile, then
	 * loads, shows the data and clears the flag on the UI thread.
	 */
	private void clickTabIcon(Event e)
	{
		if (e.widget == favoriteButton.label) 
		{
			setIconButtonPressed(Global.MODAL_FAVORITE);
			setCanvasVisible(Global.MODAL_FAVORITE);
			if (isFavLoadNeeded) 
			{
				Thread th = new Thread() 
				{
					public void run() 
					{
						waitFileLoad();
						if (!isFavLoadNeeded) 
						{
							// waitFileLoad left the gate closed, so this early return must reopen
							// it or every later load would wait forever.
							isFileLoadComplete = true;
							return;
						}

						System.out.println("favrefresh");
						loadFileInfo(Global.MODAL_FAVORITE);
						display.asyncExec(new Runnable() 
						{
							public void run() 
							{
								reflectUI(Global.MODAL_FAVORITE);
								isFavLoadNeeded = false;
								isFileLoadComplete = true;
							}
						});
					}
				};
				th.start();
			}
		} 
		else if (e.widget == systemInfoButton.label) 
		{
			setIconButtonPressed(Global.MODAL_SYSTEMINFO);
			setCanvasVisible(Global.MODAL_SYSTEMINFO);
			if (isSysLoadNeeded) 
			{
				Thread th = new Thread() 
				{
					public void run() 
					{
						waitFileLoad();
						if (!isSysLoadNeeded) 
						{
							isFileLoadComplete = true;
							return;
						}

						System.out.println("sysrefresh");
						loadFileInfo(Global.MODAL_SYSTEMINFO);
						display.asyncExec(new Runnable() 
						{
							public void run() 
							{
								reflectUI(Global.MODAL_SYSTEMINFO);
								isSysLoadNeeded = false;
								isFileLoadComplete = true;
								if (rootItem != null)
									rootItem.setExpanded(true);
							}
						});
					}
				};
				th.start();
			}
		} 
		else if (e.widget == processInfoButton.label) 
		{
			setIconButtonPressed(Global.MODAL_PROCESSINFO);
			setCanvasVisible(Global.MODAL_PROCESSINFO);
			if (isProLoadNeeded) 
			{
				Thread th = new Thread() 
				{
					public void run() 
					{
						waitFileLoad();
						if (!isProLoadNeeded) 
						{
							isFileLoadComplete = true;
							return;
						}

						System.out.println("prorefresh");
						loadFileInfo(Global.MODAL_PROCESSINFO);
						display.asyncExec(new Runnable() 
						{
							public void run() 
							{
								reflectUI(Global.MODAL_PROCESSINFO);
								isProLoadNeeded = false;
								isFileLoadComplete = true;
							}
						});
					}
				};
				th.start();
			}
		}
	}

	/**
	 * Runs the favorite accordion. Release on a header grows its section one pixel per step until
	 * it is 376 high, pushing later sections down with canvasDown or pulling earlier ones up with
	 * canvasUp and redrawing after each step. The collapsed header slots are 20, 40 at the top and
	 * 376, 396, 416 at the bottom.
	 */
	private Listener getMoveBtnHandleListener()
	{
		return new Listener()
		{
			public void handleEvent(final Event e)
			{
				int xPos = 2;
				if(Global.operationType == Global.MAC)
					xPos = 2;
				else if(Global.operationType == Global.WIN)
					xPos = 0;	
				
				switch(e.type)
				{
				case SWT.MouseDown: 
					if(e.widget == urlButton)
						urlButton.setBackground(mouseClickButtonColor, gradientRange, isVerticalDirection); 
					else if(e.widget == folderButton)
						folderButton.setBackground(mouseClickButtonColor, gradientRange, isVerticalDirection);
					else if(e.widget == controlButton)
						controlButton.setBackground(mouseClickButtonColor, gradientRange, isVerticalDirection);
					else if(e.widget == programButton)
						programButton.setBackground(mouseClickButtonColor, gradientRange, isVerticalDirection);
					break;
				case SWT.MouseUp: 
				{
					if(e.widget == urlButton) //사이트 바로가기
					{
						urlButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);

						Rectangle rect;
						// The URL section never moves; it only grows downward while the three
						// sections below slide down toward their bottom slots.
						for(int i = 0; urlCanvas.getSize().y <= 375; i++)
						{
							rect = urlCanvas.getBounds();
							urlCanvas.setBounds(xPos, rect.y, 341, rect.height + 1);
							canvasDown(folderCanvas, 376);
							canvasDown(controlCanvas, 396);
							canvasDown(programCanvas, 416);
							shell.redraw();
						}
						setFavElementVisible(urlBrowser);
					} 
					else if(e.widget == folderButton) //자주쓰는 폴더
					{
						folderButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);
						// A folder section sitting at 20 or above is just under the URL header, so
						// it grows downward; otherwise it grows upward from the bottom slots,
						// moving its top one pixel each step while the URL section shrinks back to
						// its header.
						if(folderCanvas.getBounds().y <= 20)
						{
							Rectangle rect;	
							for(int i = 0; folderCanvas.getSize().y <= 375; i++)
							{
								rect = folderCanvas.getBounds();
								folderCanvas.setBounds(xPos, rect.y, 341, rect.height + 1);
								canvasDown(controlCanvas, 396);
								canvasDown(programCanvas, 416);
								shell.redraw();
							}
						}
						else
						{
							Rectangle rect;
							for(int i =0; folderCanvas.getSize().y <= 375; i++)
							{
								rect = folderCanvas.getBounds();
								folderCanvas.setBounds(xPos, rect.y - 1, 341 , rect.height + 1);
								canvasUp(urlCanvas, 0);
								shell.redraw();
							}
						}
						setFavElementVisible(folderBrowser);
					} 
					else if(e.widget == controlButton) //제어판목록
					{
						controlButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);	

						// The same choice as for the folder section, using 40, the control
						// header's slot when it is collapsed at the top.
						if(controlCanvas.getBounds().y <= 40)
						{
							Rectangle rect;
							for(int i = 0; controlCanvas.getSize().y <= 375; i++)
							{
								rect = controlCanvas.getBounds();
								controlCanvas.setBounds(xPos, rect.y, 341, rect.height + 1);
								canvasDown(programCanvas, 416);
								shell.redraw();
							}
						}
						else
						{
							Rectangle rect;
							for(int i = 0; controlCanvas.getSize().y <= 375; i++)
							{
								rect = controlCanvas.getBounds();
								controlCanvas.setBounds(xPos, rect.y - 1, 341 , rect.height + 1);
								canvasUp(urlCanvas, 0);
								canvasUp(folderCanvas, 20);
								shell.redraw();
							}
						}
						setFavElementVisible(controlTable);
					}
					else if(e.widget == programButton) //프로그램실행
					{
						programButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);	

						// The program section is last, so it always grows upward and pulls the
						// other three up toward their top slots.
						Rectangle rect;
						for(int i = 0; programCanvas.getSize().y <= 375; i++)
						{
							rect = programCanvas.getBounds();
							programCanvas.setBounds(xPos, rect.y - 1, 341 , rect.height + 1);
							canvasUp(urlCanvas, 0);
							canvasUp(folderCanvas, 20);
							canvasUp(controlCanvas, 40);
							shell.redraw();
						}
						setFavElementVisible(programBrowser);
					} 				
					break;
				}
				case SWT.MouseEnter:
				{
					if(e.widget == urlButton) //사이트 바로가기
					{
						urlButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);
					} 
					else if(e.widget == folderButton) //자주쓰는 폴더
					{
						folderButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);
					}
					else if(e.widget == controlButton) //제어판목록
					{
						controlButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);
					}
					else if(e.widget == programButton) //프로그램실행
					{
						programButton.setBackground(mouseOverButtonColor, gradientRange, isVerticalDirection);
					}
					break;
				}
				case SWT.MouseExit:
				{
					if(e.widget == urlButton) //사이트 바로가기
					{
						urlButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);	
					} 
					else if(e.widget == folderButton) //자주쓰는 폴더
					{
						folderButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
					}
					else if(e.widget == controlButton) //제어판목록
					{
						controlButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
					}
					else if(e.widget == programButton) //프로그램실행
					{
						programButton.setBackground(generalButtonColor, gradientRange, isVerticalDirection);
					}
					break;
				}
				}
			}
		};
	}

	/**
	 * Turns the caption yellow on hover and white on exit, shifts the text by a leading space
	 * while pressed, and on release restores the caption and acts: kill calls closeProcess, and
	 * refresh reloads the visible system page or else the process page.
	 */
	private Listener getActionBtnHandleListener()
	{
		return new Listener()	{
			public void handleEvent(Event event) {
				switch(event.type) {
				case SWT.MouseEnter:
					if(event.widget == processEndBtn) {
						processEndBtn.setForeground(new Color(display, 255, 255, 0));
					} 
					else if(event.widget == refreshBtn)	{
						refreshBtn.setForeground(new Color(display, 255, 255, 0));
					}
					break;
				case SWT.MouseExit:
					if(event.widget == processEndBtn) {
						processEndBtn.setForeground(new Color(display, 255, 255, 255));
					} 
					else if(event.widget == refreshBtn)	{
						refreshBtn.setForeground(new Color(display, 255, 255, 255));
					}
					break;
				case SWT.MouseDown:
					if(event.widget == processEndBtn) {
						processEndBtn.setText(" "+m_resource.getString("S_PROCESS_KILL").replaceAll(" ", ""));
					} 
					else if(event.widget == refreshBtn)	{
						refreshBtn.setText(" "+m_resource.getString("S_PROCESS_REFRESH"));
					}
					break;
				case SWT.MouseUp:
					if(event.widget == processEndBtn) {
						processEndBtn.setText(m_resource.getString("S_PROCESS_KILL").replaceAll(" ", ""));
						closeProcess();	
					} 
					else if(event.widget == refreshBtn)	{
						refreshBtn.setText(m_resource.getString("S_PROCESS_REFRESH"));
						refreshList(systemInfoCanvas.isVisible()?Global.MODAL_SYSTEMINFO:Global.MODAL_PROCESSINFO);				
					}
					break;
				}
			}
		};
	}

	/**
	 * Reports the control panel name in the first column of the activated row on standard output.
	 */
	private Listener getTableListener()
	{
		return new Listener()
		{
			public void handleEvent(org.eclipse.swt.widgets.Event event)
			{
				if(event.type == SWT.DefaultSelection)
				{
					TableItem tItem = (TableItem)event.item;
					System.out.println("control=" + tItem.getText(0));
				}
			}
		};
	}

	/**
	 * In changing, a link containing "app@" is cancelled by setting doit to false and passed to
	 * urlProc together with the type of the browser it came from, which defaults to URL; any other
	 * navigation goes ahead. changed does nothing.
	 */
	private LocationListener getLocationListener()
	{
		return new LocationListener()
		{
			public void changed(LocationEvent event)
			{
			}
			public void changing(LocationEvent event)
			{
				final String location = event.location;

				int type = URL;
				if(event.getSource() == urlBrowser) type = URL;
				else if(event.getSource() == folderBrowser) type = FOLDER;
				else if(event.getSource() == programBrowser) type = PROGRAM;
				final int browserType = type; 
				
				if (location.contains("app@"))
				{
					event.doit = false;
					
					// syncExec runs urlProc on the display thread and returns after it finishes;
					// any exception, such as a missing id, is printed and not passed on.
					display.syncExec(new Runnable()
					{
						public void run()
						{
							try
							{															
								urlProc(browserType, location);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}					
			}
		};
	}

	/**
	 * Each tree selection rebuilds the system table from the selected node's key.
	 */
	private Listener getTreeListener()
	{ 
		return new Listener()
		{
			public void handleEvent(Event event)
			{
				changeTableContent((SysTreeItem)event.item);	
			}
		};
	}

	private Listener getPopupListener()
	{
		return new Listener()
		{
			public void handleEvent(Event event)
			{
				// One handler serves both popup menus and picks the action by the menu item that
				// fired.
				if(event.widget == sysSingleCopyMenu)
					copyTableList(systemInfoTable, 'S');
				else if(event.widget == sysListCopyMenu)
					copyTableList(systemInfoTable, 'L');
				else if(event.widget == proRefreshMenu)
					refreshList(systemInfoCanvas.isVisible()?Global.MODAL_SYSTEMINFO:Global.MODAL_PROCESSINFO);
				else if(event.widget == proEndMenu)
					closeProcess();
				else if(event.widget == proSingleCopyMenu)
					copyTableList(processTable, 'S');
				else if(event.widget == proListCopyMenu)
					copyTableList(processTable, 'L');
			}
		};
	}

	/**
	 * Polls every 100 ms until the gate is open, then closes it so the caller owns the load. The
	 * caller must reopen it when done: either after reflectUI on the UI thread or at once when it
	 * returns early.
	 */
	private void waitFileLoad()
	{
		while(!isFileLoadComplete) 
		{
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		isFileLoadComplete = false;
	}
}
