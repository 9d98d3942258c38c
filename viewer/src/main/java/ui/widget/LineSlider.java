/*
 * Stepped slider drawn as a plain line with a thumb image, with no per-stop track images.
 * setSegmentCount sets the number of stops and the pixel step between them. onClick maps a click x
 * to a stop with the same ordered branches as ColorSlider, ending in selectPosition, which stores
 * the position, moves the thumb and repaints. Until a count of two or more is set, step is 0 and
 * every stop maps to x 3.
 */
package ui.widget;

import java.awt.Graphics;

public final class LineSlider extends BasePanel{

	private int thumbWidth  = 9;
	private int thumbHeight = 21;
	private int trackWidth  = 162;
	/**
	 * Starts at the track's far end until a stop is selected; setPosition in the constructor does
	 * not move it.
	 */
	private int thumbX      = trackWidth;
	private int margin      = 3;
    private int step        = 0;
    private int count       = 0;

    private boolean thumbVisible = true;
    
	public LineSlider(){
		super(170, 20);
		setPosition(0);
	}
	
	@Override
	protected final void paintContent(Graphics g){
		g.drawLine(5, 12, 5 + trackWidth, 12);
		if(thumbVisible) 
		 g.drawImage(getIcons().thumbIcon.getImage(), thumbX, 3, thumbWidth, thumbHeight, this);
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
		
	    int halfStep = step / 2;
    
	    // 위치가 처음인 경우
	    if (x < (margin + halfStep) && getPosition() != 0 ||
	    		x < (margin + step) && getPosition() == 1) {

	    	selectPosition(0);
	        return;
	    } 
	    
	    // 위치가 두번째 인 경우
	    if ((x < (margin + halfStep) && getPosition() == 0) ||
	    		(x >= (margin + halfStep) && x < (margin + step + halfStep) && getPosition() != 1) ||
	    		(x < (margin + (step << 1)) && getPosition() == 2)) {
	    	
	    	selectPosition(1);
	    	return;
	    } 
	    
	    // 나머지 chip인 경우
	    for (int i=0; i< (count - 2); i++) {
	        if ((x < (margin + step * (i + 2)) && getPosition() == i + 1) ||
	        		(x >= (margin + step * (i + 1) + halfStep) && x < (margin + step * (i + 2) + halfStep) && getPosition() != i + 2) ||
	        		(x < margin + step * (i + 3) && getPosition() == i + 3)) {

	        	selectPosition(i + 2);
	            return;
	        }
	    }

	    // lastpostion인 경우
	    if ((x > (margin+(step * (count - 2))) && getPosition() == count - 2 || 
	    		x >= (margin+((step * (count - 2)) + halfStep)) && x < (margin+((step * (count - 1)) + halfStep)) && getPosition() != count - 1)){

	    	selectPosition(count - 1);
            return;
	    }
	}

	private void selectPosition(int n){

		 setPosition(n);
		 
		 // No end correction here: with four segments step is 54, so stop 3 puts the thumb at 165.
		 thumbX = margin + (step * n);
		 
	     this.repaint();
	}

    /**
     * position을 설정
     */
	public final void setThumbPosition(int n){
		selectPosition(n);
	}

	/**
     * chip의 갯수를 설정한다.
     */
	public final void setSegmentCount(int n){
        // Counts below two are ignored, keeping the previous count and step.
        if (n > 1) {
	        count = n;
	       	step = trackWidth / (count - 1);
        }
	}
}
