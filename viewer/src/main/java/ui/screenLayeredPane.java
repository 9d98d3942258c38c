package ui;

import decorder.scapDec.JScreenViewer;
import decorder.scapDec.DrawingPanel;

import javax.swing.JLayeredPane;

import ui.action.SendAction;

/**
 * 화면 가시범위 클래스.
 *
 */
public class screenLayeredPane extends JLayeredPane{
	private JScreenViewer screenViewer;
	private DrawingPanel screenDrawer;
	
	public screenLayeredPane(SendAction sndAct, BodyPanel parentWindow) {
		screenViewer = new JScreenViewer(sndAct, parentWindow);
		init();
	}
	public void init(){
		// Layer 0 is the bottom layer, so anything added on a higher layer draws over the viewer.
		add(screenViewer,new Integer(0));
		screenDrawer = screenViewer.drawPane;
		add(screenDrawer,new Integer(1));
	}
	/**
	 * The pane has no layout manager: the viewer, and the drawer while it is on top, take the
	 * pane's size.
	 */
	public void setBounds(int x, int y, int width, int height){
		super.setBounds(x, y, width, height);
		screenViewer.setBounds(0, 0, width, height);
		if(screenDrawer.getWidth() > 0)
			moveToTopDrawer();
	}
	public void moveToTopDrawer(){
		screenDrawer.resize(getWidth(), getHeight());
	}
	/**
	 * Shrinking to 0x0 hides the drawer while keeping it in place.
	 */
	public void moveToBackDrawer(){		
		screenDrawer.resize(0, 0);
	}
	public JScreenViewer getViewer(){
		return screenViewer;
	}
}
