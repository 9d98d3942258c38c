/*
 * A JPanel that can set its background to black and implements the component callbacks. A resize
 * only prints a line to standard output, and the move, show and hide callbacks do nothing.
 */
package ui.widget;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public final class BlackPanel
	extends JPanel
	implements ComponentListener
{

/**
*  sets black background
* 
*/
private void init()
{
	this.setBackground(Color.black);
}
/**
*  sets black background
* 
*/
private void reset()
{
	this.setBackground(Color.black);
}
private static void clear()
{
}
/**
*  size has been changed
* 
*/
public final void componentResized(ComponentEvent e) 
{
	System.out.println("componentListener");
}
public final void componentMoved(ComponentEvent e) { }
public final void componentShown(ComponentEvent e) { }
public final void componentHidden(ComponentEvent e) { }

}
