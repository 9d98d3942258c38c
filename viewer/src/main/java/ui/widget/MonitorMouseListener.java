/*
 * Handles mouse input for MonitorPanel: hovering recolors its buttons, a click inside a painted
 * monitor rectangle selects that monitor, and OK, Cancel and Apply commit or discard the choice.
 * It works on the panel's fields directly and stores a committed choice through
 * AppContext.setCurrentMonitor, where 0 means the full screen.
 */
package ui.widget;

import app.AppContext;
import decorder.data.FrameData;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

final class MonitorMouseListener extends MouseAdapter {
	
	private MonitorPanel owner;
	
	MonitorMouseListener(MonitorPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		// Only components whose class is exactly JButton change color; mouseExited restores the
		// same per-OS defaults that createButton sets.
		if ((e.getSource()).getClass().equals(JButton.class)) {
			JButton b = (JButton)e.getSource();
			if (AppContext.osType == 1) {
				b.setForeground(Color.BLUE);
			}else{
				b.setForeground(Color.YELLOW);
			}
		}
	
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if ((e.getSource()).getClass().equals(JButton.class)) {
			JButton b = (JButton)e.getSource();
			if (AppContext.osType == 1) {
				b.setForeground(Color.BLACK);
			}else{
				b.setForeground(Color.WHITE);
			}
		}
	
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		
		//マウス座標
		int mX = e.getX();
		int mY = e.getY();
		FrameData r;
		
		for(int i = 0; i < owner.monitorCount; ++i) {
			
			r = owner.hitRects[i];

			// The bounds are exclusive, so a click on a rectangle's edge selects nothing.
			if ((mX > r.left) && (mX < r.right) && (mY > r.top) && (mY < r.bottom)) {

				// Unchecking here fires a deselect event that MonitorPanel.itemStateChanged
				// ignores, so the clicked number stays selected; while the checkbox is disabled
				// (one monitor), a click only repaints.
				if (owner.fullScreenCheck.isEnabled()) {
					
					owner.selectedMonitor = i + 1;
					owner.fullScreenCheck.setSelected(false);
					
				}
				//クリックやったが再度画面paintする
				owner.repaint();
				
			}
			
		}

		//マウスクリック
		if (e.getSource() == owner.okButton) {
			
			// OK commits the same way Apply does and then closes the host; Cancel closes without
			// storing anything.
			if (owner.fullScreenCheck.isEnabled()) {
				
				//フル-スクリーン/一つ選択
				if (owner.fullScreenCheck.isSelected()) {
					
					AppContext.getInstance().setCurrentMonitor(0);

				}
				else {
					
					//一つ選択
					AppContext.getInstance().setCurrentMonitor(owner.selectedMonitor);

				}
				
				owner.refreshViewer();
				
			}

			owner.host.close();
			
		} else if (e.getSource() == owner.cancelButton) {
			
			owner.host.close();
			
		} else if (e.getSource() == owner.applyButton) {

			if (owner.fullScreenCheck.isEnabled()) {
				
				//フル-スクリーン/一つ選択
				if (owner.fullScreenCheck.isSelected()) {
					
					AppContext.getInstance().setCurrentMonitor(0);

				}
				else {
					//一つ選択
					AppContext.getInstance().setCurrentMonitor(owner.selectedMonitor);

				}
				
				owner.refreshViewer();

			}
			
		}
		
	}
	
}
