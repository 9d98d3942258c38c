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
