/*
 * Stepped slider whose track image is swapped for the one matching the selected stop. setColors
 * supplies one image per stop and derives count and the pixel step between stops. onClick turns a
 * click x into a stop, and selectPosition stores it through setPosition, swaps the track image,
 * moves the thumb and repaints. Until setColors receives at least two images, step and count stay
 * 0.
 */
package ui.widget;

import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public final class ColorSlider extends BasePanel{

	private int thumbWidth  = 9;
	private int thumbHeight = 21;
	private int trackWidth  = 165;
	/**
	 * Starts at the track's far end; the constructor's setPosition(0) does not move it, so the
	 * thumb stays there until a stop is selected.
	 */
	private int thumbX      = trackWidth;
	private int margin      = 3;
    private int step        = 0;
    private int count       = 0;

    private boolean thumbVisible = true;
    private ArrayList colors = null;
    private ImageIcon icon = null;
    
	public ColorSlider(){
		super(180, 30);
		this.icon =  getIcons().trackIcon;
		setPosition(0);
	}
	
	@Override
	protected final void paintContent(Graphics g){
	
		// Track image scaled into 168 x 15 px at (3, 4).
		g.drawImage(this.icon.getImage(), margin, 3+1, trackWidth + margin, 12+3, this);
		if(thumbVisible) 
		 g.drawImage(getIcons().thumbIcon.getImage(), thumbX, 2, thumbWidth, thumbHeight, this);
	}
    
	/**
	 * visible is whether the thumb shows: false hides it (as the settings panel does where the remote
	 * screen part is greyed), true shows it again.
	 */
	public final void setThumbVisible(boolean visible){
		thumbVisible = visible;
	}

	@Override
	protected final void onClick(int x){
		
	    // Branches are tried in order and the first match wins; the stop chosen depends on the
	    // current position as well as x. With five images step is 41 and halfStep 20: a click at x
	    // 30 while on stop 3 fails the first branch and matches the second, selecting stop 1. A
	    // click that matches no branch changes nothing.
	    int halfStep = step / 2;
	    
	    // position 0
	    if (x < (margin + halfStep) && getPosition() != 0 ||
	    		x < (margin + step) && getPosition() == 1) {

	    	selectPosition(0);
	    	return;
	    } 
	    
	    // position 1
	    if ((x < (margin + halfStep) && getPosition() == 0) ||
	    		(x >= (margin + halfStep) && x < (margin + step + halfStep) && getPosition() != 1) ||
	    		(x < (margin + (step << 1)) && getPosition() == 2)) {
	    	
	    	selectPosition(1);
	    	return;
	    } 
	    
	    // others
	    for (int i=0; i< (count - 2); i++) {
	        if ((x < (margin + step * (i + 2)) && getPosition() == i + 1) ||
	        		(x >= (margin + step * (i + 1) + halfStep) && x < (margin + step * (i + 2) + halfStep) && getPosition() != i + 2) ||
	        		(x < margin + step * (i + 3) && getPosition() == i + 3)) {

	        	selectPosition(i + 2);
	            return;
	        }
	    }

	    // last position
	    if ((x > (margin+(step * (count - 2))) && getPosition() == count - 2 || 
	    		x >= (margin+((step * (count - 2)) + halfStep)) && x < (margin+((step * (count - 1)) + halfStep)) && getPosition() != count - 1)){

	    	selectPosition(count - 1);
            return;
	    }
	}

	private void selectPosition(int n){

        if (colors != null && colors.size() > 1) {
			// n must be below the list size; the list holds ImageIcon entries.
			this.icon = (ImageIcon) colors.get(n);
        }
		 
		setPosition(n);
		
		// With step 41, stop 4 gives 164, which reaches trackWidth - 1, so the thumb sits at 162
		// instead of 167 and its 9 px end at 171, the right edge of the track image.
		thumbX = margin + (step * n) + ((step * n) >= trackWidth -1 ? -5 : 0);		
		
		this.repaint();
	}

    /**
     * positioning thumb with index
     */
	public final void setThumbPosition(int n){
		selectPosition(n);
	}

	/**
     * Sets the track images, one for each position.
     */
	public final void setColors(ArrayList colors){
        if (colors != null && colors.size() > 1) {
	        count = colors.size();
	        this.colors = colors;
	        // Integer division: five images give a step of 41.
	        step = trackWidth / (count - 1);
        }
	}

}
