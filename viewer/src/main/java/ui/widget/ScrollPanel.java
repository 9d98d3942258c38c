/*
 * Shows an `ImageGallery` inside a panel with a null layout. Scrolling works by moving the gallery
 * to negative coordinates, offset by the value of a vertical or horizontal scroll bar. The scroll
 * bars only hold the offset and its range. In vertical mode the range is panel height times the
 * gallery's row count; in horizontal mode it comes from a fixed 125-pixel step per image. A resize
 * resets the vertical range, realigns the gallery and bars, then queues a thumbnail reload on the
 * controller. Scroll bar events realign the gallery when a drag ends or a click changes the value.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**********************************************************************/
/*	다수의 이미지 컴포넌트를 수직으로 배열하는 양식을 표시...		  */
/*															  		 */
/**********************************************************************/
public final class ScrollPanel extends JPanel implements ComponentListener
{

	/**
	 * Visible only when the gallery has more than one row.
	 */
	private JScrollBar		verticalBar		= null;
	private JScrollBar		horizontalBar	= null;
	private ImageGallery	imageList		= null;
	/**
	 * Receives file names and the reload calls after a resize.
	 */
	private ScreenSavePanel	controller		= null;

	private static final int	MODE_VERTICAL		= 0;
	private static final int	MODE_HORIZONTAL		= 1;
	/**
	 * Any mode other than the first two makes the align and layout methods do nothing.
	 */
	private static final int	MODE_NONE			= 2;

	/**
	 * Starts vertical. `setHorizontalMode` switches to horizontal whatever argument it gets.
	 */
	private int					scrollMode			= MODE_VERTICAL;
		
	/**********************************************************************/
	/*	생성자.															  */
	/**********************************************************************/
	public ScrollPanel(ScreenSavePanel controller, JComponent component)
	{
		this.controller = controller;
		// A component that is not an `ImageGallery` fails here with a ClassCastException.
		this.imageList = (ImageGallery)component;

		// Must run before `registerListeners`, which attaches listeners to the bars created here.
		initComponents();
		registerListeners();
	}
	/**********************************************************************/
	/*	수평모드로 전환.												  */
	/**********************************************************************/
	public final void setHorizontalMode(int value){
		this.scrollMode = MODE_HORIZONTAL;
	}
	/**********************************************************************/
	/*	Component 초기화.												  */
	/**********************************************************************/
	private void initComponents()
	{
		// With no layout manager, children move only through the setBounds calls in this class.
		setLayout( null);

		// Scroll Bar...
		this.verticalBar = new JScrollBar();
		this.horizontalBar = new JScrollBar( JScrollBar.HORIZONTAL);

		// Added before the gallery so they have lower z-order indexes and paint on top of it.
		add( this.verticalBar);
		add( this.horizontalBar);
		add( imageList);

		// Scroll Panel....
		setBackground( Color.WHITE);

		// Hidden until a refresh or scroll finds the content larger than the panel.
		this.verticalBar.setVisible( false);
		this.horizontalBar.setVisible( false);
	}	
	
	private void registerListeners()
	{
		addComponentListener( this);

		// One handler serves both bars, since alignment reads whichever bar the current mode uses.
		AdjustmentHandler lst = new AdjustmentHandler();
		this.verticalBar.addAdjustmentListener( lst);
		this.horizontalBar.addAdjustmentListener( lst);
	}	
	
	/**********************************************************************/
	/*	View 갱신.														  */
	/**********************************************************************/
	private void refreshScrollValue()
	{
		int rowCount = this.imageList.getRowCount();
		
		System.out.println( "setScrollValue imagelistPane height : " + this.imageList.getHeight());
	
		// Zero or one row fits in the panel, so the bar is hidden.
		if( rowCount <= 1) // 이미지가 1장일경우도 스크롤바 미노출 처리.
			this.verticalBar.setVisible( false);
		else
			this.verticalBar.setVisible( true);
			
		// Resets the value to 0 with one page as extent and height × rows as the maximum. With
		// height 300 and 4 rows the maximum is 1200, so the last page starts at 900.
		this.verticalBar.setValues( 0, this.getHeight(), this.getHeight(), this.getHeight() * rowCount);
		// One block step moves exactly one panel height, that is one row.
		this.verticalBar.setBlockIncrement( this.getHeight());

		this.alignImageList();
		this.alignImageList();
		
		if( this.scrollMode == MODE_VERTICAL)
		{
			Rectangle alignBounds = new Rectangle( this.getSize());
			Insets insets = this.getInsets();
			// Places a 15-pixel bar 5 pixels in from the right inset. A width of 400 with no
			// insets gives x = 380.
			alignBounds.x = alignBounds.x + alignBounds.width - 15 - insets.right - 5;
			alignBounds.width = 15;
			// Shifted up by the top inset plus 3, matching the -3 the gallery gets in
			// `alignImageList`.
			alignBounds.y -= (insets.top+3);
			alignBounds.height -= (insets.top+insets.bottom);
			this.verticalBar.setBounds( alignBounds);
		}
		else if( this.scrollMode == MODE_HORIZONTAL)
		{
			Rectangle alignBounds = this.getBounds();
			Insets insets = this.getInsets();
			alignBounds.x = 0;
			alignBounds.width = this.getWidth();
			// Bottom strip 15 pixels high. A height of 200 with no top inset gives y = 185.
			alignBounds.y = this.getHeight() - 15 - insets.top;
			alignBounds.height = 15;
			this.horizontalBar.setBounds( alignBounds);
		}
	}
	/**********************************************************************/
	/*	수직스크롤 갱신.												  */
	/**********************************************************************/
	private void refreshVerticalScroll()
	{
		int rowCount = this.imageList.getRowCount();
		
		System.out.println( "setScrollValue imagelistPane height : " + this.imageList.getHeight());
	
		if( rowCount <= 1) // 이미지가 1장일경우도 스크롤바 미노출 처리.
			this.verticalBar.setVisible( false);
		else
			this.verticalBar.setVisible( true);
			
		// Same range rule as `refreshScrollValue`, without placing the bar. The value returns to
		// 0, so a refresh shows the first row.
		this.verticalBar.setValues( 0, this.getHeight(), this.getHeight(), this.getHeight() * rowCount);
		this.verticalBar.setBlockIncrement( this.getHeight());
		
		this.alignImageList();
	}

	public final void resetVerticalScroll()
	{
		this.verticalBar.setVisible( false);
		// A maximum of one page leaves nothing to scroll.
		this.verticalBar.setValues( 0, this.getHeight(), this.getHeight(), this.getHeight());
	}

	public final void scrollToIndex( int index){
		if(this.scrollMode == this.MODE_VERTICAL){
			int rowCount = this.imageList.getRowCount();
			if( rowCount <= 1)
				this.verticalBar.setVisible( false);
			else
				this.verticalBar.setVisible( true);
			
			this.verticalBar.setValues( 0, this.getHeight(), this.getHeight(), this.getHeight() * rowCount);
			this.verticalBar.setBlockIncrement( this.getHeight());
			
			// Only the last row jumps to the end. `setValue` clamps the maximum to maximum −
			// extent, so 4 rows of 300 give 900. Any other index stays at the top.
			if(index > 0 && index == rowCount - 1){
				this.verticalBar.setValue(this.verticalBar.getMaximum());
			}
			
			this.alignImageList();
		}else if(this.scrollMode == this.MODE_HORIZONTAL){
			// 이미지 폭 120, 간격 5 기준.
			int scrollValue = index * 120 + index * 5 + 5;
			// Content width up to `index`. For example, 3 × 120 + 3 × 5 + 5 = 380, and the bar
			// shows only if the panel is narrower.
			if(this.getWidth() < scrollValue)
				this.horizontalBar.setVisible(true);
			else
				this.horizontalBar.setVisible(false);
				
			this.horizontalBar.setValues(0, this.getWidth(), this.getWidth(), scrollValue);
			// Setting the maximum clamps the value to maximum − extent, so the end is shown. Width
			// 300 with index 3 gives value 80, and a wider panel stays at 0.
			this.horizontalBar.setValue(this.horizontalBar.getMaximum());
			// One step is one image plus its gap.
			this.horizontalBar.setBlockIncrement(125);
			
			this.alignImageList();
		}
	}
	
	private void scrollVertical( int value){
		int rowCount = this.imageList.getRowCount();
		if( rowCount <= 1)
			this.verticalBar.setVisible( false);
		else
			this.verticalBar.setVisible( true);
		
		this.verticalBar.setValues( 0, this.getHeight(), this.getHeight(), this.getHeight() * rowCount);
		this.verticalBar.setBlockIncrement( this.getHeight());
		
		// As in `scrollToIndex`, only a last-row `value` moves the bar to its end.
		if(value > 0 && value == rowCount - 1){
			this.verticalBar.setValue(this.verticalBar.getMaximum());
		}
		
		this.alignImageList();
	}
	
	private void scrollHorizontal( int value){
		// 이미지 폭 120, 간격 5 기준.
		int scrollValue = value * 120 + value * 5 + 5;
		if(this.getWidth() < scrollValue)
			this.horizontalBar.setVisible(true);
		else
			this.horizontalBar.setVisible(false);
			
		// Same range and jump-to-end rule as the horizontal branch of `scrollToIndex`.
		this.horizontalBar.setValues(0, this.getWidth(), this.getWidth(), scrollValue);
		this.horizontalBar.setValue(this.horizontalBar.getMaximum());
		this.horizontalBar.setBlockIncrement(125);
		
		this.alignImageList();
	}
	
	/**********************************************************************/
	/*																	  */
	/*	Open file... 													  */
	/*																	  */
	/**********************************************************************/	
	private void openFile( String fileName)
	{
		this.controller.showFileName( fileName);
	}
	/**********************************************************************/
	/*	높이값 반환.													  */
	/**********************************************************************/	
	private int getImageListHeight()
	{
		return this.imageList.getHeight();
	}
	
	public final void alignImageList()
	{
		if( this.scrollMode == this.MODE_VERTICAL)
		{	
			Rectangle alignBounds = new Rectangle( this.getSize());
			// The list moves against the bar value, in the panel's own coordinates. Value 300
			// puts the list at (-4, -304).
			alignBounds.y -= this.verticalBar.getValue();
			// The fixed -4 and -4 offsets keep the gallery's border out of view. The gallery keeps
			// its own size, so only its position changes here.
			this.imageList.setBounds( alignBounds.x+1-5, alignBounds.y-1-3, this.imageList.getWidth(), this.imageList.getHeight());
		}
		else if( this.scrollMode == this.MODE_HORIZONTAL)
		{
			Rectangle alignBounds = new Rectangle( this.getSize());
			alignBounds.x -= this.horizontalBar.getValue();

			if( this.horizontalBar.isVisible())
			{
				// While the bar shows, the gallery is cut to panel height minus bar height, so
				// thumbnails stay above the bar; 200 − 15 gives 185.
				this.imageList.setBounds( alignBounds.x+1-5, alignBounds.y-1-3, this.imageList.getWidth(), this.getHeight() - this.horizontalBar.getHeight());
				this.horizontalBar.setVisible( true);
			}
			else
				this.imageList.setBounds( alignBounds.x+1-5, alignBounds.y-1-3, this.imageList.getWidth(), this.imageList.getHeight());
		}
	}
	
	private void layoutScrollBars()
	{
		if( this.scrollMode == this.MODE_VERTICAL)
		{
			Rectangle alignBounds = new Rectangle( this.getSize());
			Insets insets = this.getInsets();
			alignBounds.x = alignBounds.x + alignBounds.width - 15 - insets.right - 5;
			alignBounds.width = 15;
			alignBounds.y -= (insets.top+3);
			alignBounds.height -= (insets.top+insets.bottom);
			// Same vertical bar geometry as at the end of `refreshScrollValue`.
			this.verticalBar.setBounds( alignBounds);
		}
		else if( this.scrollMode == this.MODE_HORIZONTAL)
		{
			Rectangle alignBounds = this.getBounds();
			Insets insets = this.getInsets();
			alignBounds.x = 0;
			alignBounds.width = this.getWidth();
			alignBounds.y = this.getHeight() - 15 - insets.top;
			alignBounds.height = 15;
			// The rectangle from `getBounds` is a copy, and all four fields are overwritten before
			// use.
			this.horizontalBar.setBounds( alignBounds);
		}
	}
	
	private void alignImageListVertical(){
		Rectangle alignBounds = new Rectangle( this.getSize());
		alignBounds.y -= this.verticalBar.getValue();
		// Same placement as the vertical branch of `alignImageList`.
		this.imageList.setBounds( alignBounds.x+1-5, alignBounds.y-1-3, this.imageList.getWidth(), this.imageList.getHeight());
	}
	
	private void alignImageListHorizontal(){
		Rectangle alignBounds = new Rectangle( this.getSize());
		alignBounds.x -= this.horizontalBar.getValue();
			
		if( this.horizontalBar.isVisible())
		{
			// Same as the horizontal branch of `alignImageList`, including the shorter height
			// while the bar shows.
			this.imageList.setBounds( alignBounds.x+1-5, alignBounds.y-1-3, this.imageList.getWidth(), this.getHeight() - this.horizontalBar.getHeight());
			this.horizontalBar.setVisible( true);
		}
		else
			this.imageList.setBounds( alignBounds.x+1-5, alignBounds.y-1-3, this.imageList.getWidth(), this.imageList.getHeight());
	}
		
	private void layoutVerticalBar(){
		Rectangle alignBounds = new Rectangle( this.getSize());
		Insets insets = this.getInsets();
		alignBounds.x = alignBounds.x + alignBounds.width - 15 - insets.right - 5;
		alignBounds.width = 15;
		alignBounds.y -= (insets.top+3);
		alignBounds.height -= (insets.top+insets.bottom);
		this.verticalBar.setBounds( alignBounds);
	}
	
	private void layoutHorizontalBar(){
		Rectangle alignBounds = this.getBounds();
		Insets insets = this.getInsets();
		alignBounds.x = 0;
		alignBounds.width = this.getWidth();
		alignBounds.y = this.getHeight() - 15 - insets.top;
		alignBounds.height = 15;
		this.horizontalBar.setBounds( alignBounds);
	}
	
	private static void scrollStub() {}

	private static void alignStub() {}

	private static void layoutStub() {}

	/**********************************************************************/
	/*																 	  */
	/*	ComponentListener.											  	  */
	/*																 	  */
	/**********************************************************************/
	public final void componentHidden( ComponentEvent arg0)
	{

	}

	public final void componentMoved( ComponentEvent arg0)
	{

	}

	public final void componentResized( ComponentEvent arg0)
	{
		// Range first, then gallery position from the new value, then bar placement for the new
		// size. `refreshVerticalScroll` returns the bar to 0, so a resize shows the first row.
		this.refreshVerticalScroll();
		this.alignImageList();
		this.layoutScrollBars();
	
		// 창크기가 변경된 경우에, imageList를 reload 하도록 한다.
		Runnable reloadTask = new Runnable() {
			
			public final void run(){
		try{
			controller.restoreThumbnails();
			controller.refreshFromViewer();
			System.out.println( "ScrollPaneSY componentResized" );
		}catch(Exception e){
			
		}
			}
			
		};SwingUtilities.invokeLater( reloadTask);
	}

	public final void componentShown( ComponentEvent arg0)
	{

	}

	/**********************************************************************/
	/*																 	  */
	/*	AdjustmentListener.											  	  */
	/*																 	  */
	/**********************************************************************/	
	final class AdjustmentHandler implements AdjustmentListener
	{
		private ScrollPanel					panel;	
		AdjustmentHandler()
		{
			this.panel = ScrollPanel.this;
		}
		
		public final void adjustmentValueChanged( AdjustmentEvent e)
		{
			// Ignored while the thumb is being dragged; the gallery moves once the final
			// non-adjusting event arrives.
			if ( e.getValueIsAdjusting()) 
			{
			     return;
			}
			int value = e.getValue();
			
	     switch( e.getAdjustmentType())
	     {
	         case AdjustmentEvent.UNIT_INCREMENT:
	         	value = this.panel.verticalBar.getValue();
	         	break;
	         case AdjustmentEvent.UNIT_DECREMENT:
	         	value = this.panel.verticalBar.getValue();
	     		break;	
	         case AdjustmentEvent.BLOCK_INCREMENT:
	         	value = this.panel.verticalBar.getValue();
	             break;
	     
	         case AdjustmentEvent.BLOCK_DECREMENT:
	         	value = this.panel.verticalBar.getValue();
	             break;
	             
	         case AdjustmentEvent.TRACK:
	         	value = this.panel.verticalBar.getValue();
	             break;  
	
	         default:
	             break;
	     }
	 
	    // Realigns from the bars' current values, so the same call serves events from both bars
	    // whatever the adjustment type.
	    this.panel.alignImageList();
		}
	}
}
