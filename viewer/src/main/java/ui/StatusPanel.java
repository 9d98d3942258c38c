/*
 * Builds and runs a status bar with a tiled background, corner images and a row of labels for
 * connection type, resolution, colour depth, zoom ratio and elapsed connected time. The setters
 * only store strings, and each call to exec copies them into the labels and advances the
 * elapsed-time counter. Layout is absolute: initialize sets fixed starting bounds, and __rePos
 * re-anchors the right-hand labels from the panel width whenever resizeFull or componentResized
 * sees a new width. Mouse press, drag and move events are shifted into the parent's coordinates
 * and forwarded to the main frame, which must be a BackgroundImage.
 */
package ui;

import app.AppContext;
import resource.ImageResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class StatusPanel extends JPanel implements ComponentListener , MouseListener, MouseMotionListener
{

	private JLabel logoLabel = null;
	private JLabel paneLineImage1 = null;
	private JLabel paneLineImage2 = null;
	private JLabel paneLineImage3 = null;
	private JLabel paneLineImage4 = null;
	private JLabel paneLineImage5 = null;
	private JLabel gripperLabel = null;
	private JLabel toolTipLabel = null;
	private JLabel m_connTypeLabel = null;
	private JLabel m_resolutionLabel = null;
	private JLabel m_colorLabel = null;
	private JLabel m_ratioLabel = null;
	private JLabel m_timeLabel = null;
	private Rectangle rect = null;
	private int m_width = 0;
	private TexturePaint texture;
	private BufferedImage bufferedImage;

	/**
	 * Vertical offset shared by every label and separator that __rePos places; initialize sets it
	 * to 3.
	 */
	private int m_boxYpos = 0 ; 

	/**
	 * exec treats the exact value "Ready" as the idle state and shows column headings; any other
	 * value shows the stored fields. A null state makes exec throw.
	 */
	private String m_connState ="Ready" ;
	private String m_connType ="" ;
	private String m_resolution ="" ;
	private String m_color ="" ;
	private String m_ratio ="" ;

	public void setStatusConnState (String state)
	{
		m_connState = state;
	}
	public void setStatusConnType (String type)
	{
		m_connType = type;
	}
	public void setStatusResolution (String resolution)
	{
		m_resolution = resolution;
	}
	public void setStatusColor (int color)
	{

		// The switch takes bits per pixel: 8 gives "256 Colors", 15 and 16 give "High Color", 24
		// gives "True Color", and 2 gives "4 Colors". Any other value is printed and blanks the
		// text.
		switch(color)
		{
			// 256Color
			case 8:
				m_color = "256 Colors";
				break;

			// Case 15 has no body, so it falls through to the High Color branch.
			case 15:
				// HighColor
			case 16:
				m_color = "High Color";
				break;
				// TrueColor
			case 24:
				m_color = "True Color";
				break;

			case 2:
				m_color = "4 Colors";
				break;

			default:
				System.out.println("color : " +  color);
				m_color = "";
				break;
		}
	}
	public void setStatusRatio (int ratio)
	{		
		// Zero blanks the ratio column; for example 75 becomes "75%".
		if(ratio == 0) {
			m_ratio = "";
		} else {
			m_ratio = String.valueOf(ratio) + "%";
		}
	}
	final private SoftBevelBorder m_border = new SoftBevelBorder(BevelBorder.RAISED, new java.awt.Color(7,50,66), new java.awt.Color(12,110,145), new java.awt.Color(141,187,203), new java.awt.Color(92,158,184));
	final DateFormat df = new SimpleDateFormat("HH:mm:ss");
	private long oldtime = System.currentTimeMillis();
	public StatusPanel() {
		super();
		initialize();
	}

	private void initialize() 
	{
		m_boxYpos = 3;
		this.setOpaque(false);
		// The panel registers itself with the shared context before its children exist.
		AppContext.getInstance().setStatusPanel(this);
		logoLabel = new JLabel(AppContext.getInstance().getImageResources().logoIcon);
		paneLineImage1 = new JLabel(AppContext.getInstance().getImageResources().paneLineIcon);
		paneLineImage2 = new JLabel(AppContext.getInstance().getImageResources().paneLineIcon);
		paneLineImage3 = new JLabel(AppContext.getInstance().getImageResources().paneLineIcon);
		paneLineImage4 = new JLabel(AppContext.getInstance().getImageResources().paneLineIcon);
		paneLineImage5 = new JLabel(AppContext.getInstance().getImageResources().paneLineIcon);
		gripperLabel = new JLabel(AppContext.getInstance().getImageResources().gripperIcon);
		toolTipLabel = new JLabel();
		toolTipLabel.setText("www.remote-help.example");      
		toolTipLabel.setForeground(AppContext.getInstance().getTextColor());

		toolTipLabel.setFont(AppContext.getInstance().getDefaultFont());
		toolTipLabel.setOpaque(false);

		m_connTypeLabel = new JLabel();
		m_connTypeLabel.setText("");  
		m_connTypeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_connTypeLabel.setForeground(AppContext.getInstance().getTextColor());
		m_connTypeLabel.setFont(AppContext.getInstance().getDefaultFont());
		m_connTypeLabel.setOpaque(false);

		m_resolutionLabel = new JLabel();
		m_resolutionLabel.setText("");  
		m_resolutionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_resolutionLabel.setForeground(AppContext.getInstance().getTextColor());
		m_resolutionLabel.setFont(AppContext.getInstance().getDefaultFont());
		m_resolutionLabel.setOpaque(false);

		m_colorLabel = new JLabel();
		m_colorLabel.setText("");  
		m_colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_colorLabel.setForeground(AppContext.getInstance().getTextColor());
		m_colorLabel.setFont(AppContext.getInstance().getDefaultFont());
		m_colorLabel.setOpaque(false);

		m_ratioLabel = new JLabel();
		m_ratioLabel.setText("");
		m_ratioLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_ratioLabel.setForeground(AppContext.getInstance().getTextColor());
		m_ratioLabel.setFont(AppContext.getInstance().getDefaultFont());
		m_ratioLabel.setOpaque(false);

		m_timeLabel = new JLabel();
		m_timeLabel.setText("");
		m_timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_timeLabel.setForeground(AppContext.getInstance().getTextColor());
		m_timeLabel.setFont(AppContext.getInstance().getDefaultFont());
		m_timeLabel.setOpaque(false);
		// These fixed positions only hold until the first __rePos call, which moves most labels.
		// setLocation keeps each size, so the widths set here are the ones __rePos relies on.
		m_timeLabel.setBounds(new Rectangle(705,3, 90,19));
		m_ratioLabel.setBounds(new Rectangle(643, 3, 60, 19));
		m_colorLabel.setBounds(new Rectangle(551, 3, 90, 19));
		m_resolutionLabel.setBounds(new Rectangle(404, 3, 145, 19));
		m_connTypeLabel.setBounds(new Rectangle(312, 3, 90, 19));
		logoLabel.setBounds(new Rectangle(8,4, 90,19));
		// paneLineImage2 to 5 get no bounds here, so under the null layout they have zero size
		// until __rePos places them.
		paneLineImage1.setBounds(new Rectangle(101, 3, 10, 19));
		toolTipLabel.setBounds(new Rectangle(111, 3, 191, 19));
		gripperLabel.setBounds(new Rectangle(8, 4, 11, 11));

		this.setSize(new Dimension(433, 26));
		// With no layout manager, every child shows only at the bounds set by hand.
		this.setLayout(null);
		this.setPreferredSize(new Dimension(400, 26));
		this.addComponentListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		rect = new Rectangle(0,0,0,0);

		this.add(logoLabel, null);
		this.add(paneLineImage1, null);
		this.add(paneLineImage2, null);
		this.add(paneLineImage3, null);
		this.add(paneLineImage4, null);
		this.add(paneLineImage5, null);
		this.add(toolTipLabel, null);
		this.add(m_connTypeLabel, null);
		this.add(m_resolutionLabel, null);
		this.add(m_colorLabel, null);
		this.add(m_ratioLabel, null);
		this.add(m_timeLabel, null);
		this.add(gripperLabel, null);

		// The tile texture is built last, after the children are added.
		__createTileImage();
	}

	public void resizeFull(int width, int height)
	{
		this.setSize(width, height);
		this.resize(width, height);

		// m_width is shared with componentResized, so one width change repositions the labels only
		// once, whichever path sees it first.
		if( m_width != width) 
		{
			m_width = width;
			__rePos(m_width);
		}
	}

	/**
	 * Works leftwards from the right edge. For width 800 the gripper goes to x 783, time to 688,
	 * ratio to 626, colour to 534, resolution to 387 and connection type to 295. Each step
	 * subtracts the label's width plus a small gap, and the tooltip fills what remains: 387 - 90 -
	 * 2 - 111 - 10 = 174.
	 */
	private void __rePos(int width)
	{
		int xpos = width;
		gripperLabel.setLocation(xpos-17, m_boxYpos + 6);
		xpos = xpos - 17;


		m_timeLabel.setLocation(xpos - 95, m_boxYpos);
		// Each separator is placed 2 px left of the label just moved, so the label must be
		// positioned first.
		paneLineImage5.setBounds(m_timeLabel.getBounds().x-2, m_boxYpos + 3, 2 , 13);
		xpos = xpos - 95;  

		m_ratioLabel.setLocation(xpos - 62, m_boxYpos);
		paneLineImage4.setBounds(m_ratioLabel.getBounds().x-2, m_boxYpos + 3, 2 , 13);
		xpos = xpos - 62;


		m_colorLabel.setLocation(xpos - 92, m_boxYpos);
		paneLineImage3.setBounds(m_colorLabel.getBounds().x-2, m_boxYpos + 3, 2 , 13);
		xpos = xpos - 92;

		m_resolutionLabel.setLocation(xpos - 147, m_boxYpos);
		paneLineImage2.setBounds(m_resolutionLabel.getBounds().x-2, m_boxYpos + 3, 2 , 13);
		xpos = xpos - 147;

		m_connTypeLabel.setLocation(xpos - 92, m_boxYpos);

		toolTipLabel.setBounds(new Rectangle(111, 3, xpos- 90 -2 -111 - 10, 19));
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		if( m_width != getWidth()) {
			m_width = getWidth();
			__rePos(m_width);
		}

	}
	/**
	 * Removes only the component listener and drops the tile image; the mouse listeners stay
	 * attached.
	 */
	public void releaseAll()
	{
		removeComponentListener(this);

		if (bufferedImage != null) {
			bufferedImage.flush();
			bufferedImage = null;
		}
	}

	/**
	 * m_elapsedtime counts whole seconds of connection; m_count counts exec calls between seconds.
	 */
	private long m_elapsedtime = 0;
	private int m_count = 0;
	/**
	 * Splits a second count into hours, minutes and seconds; 3725 gives 01:02:05. Hours do not
	 * wrap, so 90000 gives 25:00:00.
	 */
	private String makeTimeFormat (long time)
	{


		long sec = time;
		long min = time/60;

		sec = time % 60;
		min = min % 60;
		long hour = time / 60 / 60;
		return String.format("%02d:%02d:%02d" ,hour, min,sec ); 
	}

	private boolean isConnectService(){
		if(AppContext.getInstance().getScreenViewer().isConnected() == false) {
			return false;
		} else {
			return true;
		}
	}

	public String getTimeText() {
		return m_timeLabel.getText();
	}
	public void exec ()
	{
		// m_count is reset only when a second is credited. While disconnected it keeps growing, so
		// after reconnecting the first second is credited at its next multiple of 4.
		m_count ++;
		// called every 250 ms, so four calls make one second
		if ( isConnectService() && m_count % 4 == 0 ) {
			m_elapsedtime = m_elapsedtime + 1;
			m_count = 0;
		}

		if ( m_connState.equals("Ready") )
		{
			m_connTypeLabel.setText("Ready");
			m_resolutionLabel.setText("Resolution");
			m_colorLabel.setText("Color");
			m_ratioLabel.setText("Screen");
			m_timeLabel.setText("Time");
		}
		else
		{
			m_connTypeLabel.setText(m_connType);
			m_resolutionLabel.setText(m_resolution);
			m_colorLabel.setText(m_color);
			m_ratioLabel.setText(m_ratio);
			m_timeLabel.setText(  makeTimeFormat(m_elapsedtime));
		}

		// The reset comes after the labels are written, so the call that first sees the disconnect
		// still shows the old time, and the next call shows 00:00:00.
		if(!isConnectService()){
			m_elapsedtime = 0;
		}

	}
	public void setToolTip(String str)
	{
		toolTipLabel.setText(str);
	}

	private void __createTileImage()
	{
		ImageResources r = AppContext.getInstance().getImageResources();
		// TexturePaint needs a BufferedImage, so the tile icon is copied into one.
		bufferedImage = toBufferedImage(r.statusTileIcon.getImage());
		texture = new TexturePaint(bufferedImage, new Rectangle(0, 0,
				bufferedImage.getWidth(), bufferedImage.getHeight()));
	}


	private BufferedImage toBufferedImage(Image src) {
		// Wrapping in an ImageIcon waits for the image to load, so the width and height read next
		// are real values rather than -1.
		ImageIcon myicon = new ImageIcon(src);
		Image img2 = myicon.getImage();
		int w = img2.getWidth(null);
		int h = img2.getHeight(null);
		int type = BufferedImage.TYPE_INT_RGB; // other options, see api
		// TYPE_INT_RGB has no alpha, so transparent tile pixels end up as the background colour
		// filled just before the draw.
		BufferedImage dest = new BufferedImage(w, h, type);
		Graphics g = dest.createGraphics();
		g.setColor(AppContext.getInstance().getBackgroundColor());
		g.fillRect(0, 0, w, h);
		g.drawImage(img2, 0, 0, null);
		g.dispose();
		return dest;
	}

	@Override
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		// Painting is skipped entirely while there is no texture.
		if( texture != null) {
			g2.setPaint(texture);
			g2.fillRect(0, 0, this.getWidth(), this.getHeight()); 

			// This local rect hides the field; its width places the right corner flush with the
			// panel's right edge.
			Rectangle rect = getBounds();

			//left corner
			ImageResources r = AppContext.getInstance().getImageResources();
			ImageIcon iconImage = r.statusLeftCornerIcon;
			Image img = iconImage.getImage();

			int range = img.getWidth(this);
			// Filling with the background colour first makes the corner image's transparent pixels
			// show that colour instead of the tile.
			g2.setColor(AppContext.getInstance().getBackgroundColor());
			g2.fillRect(0, 0, range, img.getHeight(null));
			g2.drawImage(img, 0, 0,this);

			//right corner
			iconImage = r.statusRightCornerIcon;
			img = iconImage.getImage();

			range = img.getWidth(this);
			g2.setColor(AppContext.getInstance().getBackgroundColor());
			g2.fillRect(rect.width - range, 0, range, img.getHeight(null));
			g2.drawImage(img, rect.width - range, 0,this);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent evt ) {
		// getBounds(rect) refills the shared rect field, so no new Rectangle is created on each
		// event.
		this.getBounds(rect);
		// Shifting by the panel's own x and y turns panel-relative coordinates into those of its
		// parent before the frame handles the event.
		evt.translatePoint( rect.x, rect.y );

		// The cast throws ClassCastException if the main frame is not a BackgroundImage; a null
		// frame passes the cast and is caught just below.
		BackgroundImage b = (BackgroundImage)AppContext.getInstance().getMainFrame()  ;

		if( b == null )
			return ;

		b.mousePressed( evt );
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent evt ) {
		this.getBounds(rect);
		// Same translation as in mousePressed, so dragging over the status bar reaches the frame
		// in parent coordinates.
		evt.translatePoint( rect.x, rect.y );

		BackgroundImage b = (BackgroundImage)AppContext.getInstance().getMainFrame()  ;

		if( b == null )
			return ;

		b.mouseDragged( evt );
	}

	public void mouseMoved(MouseEvent evt) {
		this.getBounds(rect);
		// Same translation and forwarding as the other handlers; here plain moves go to the
		// frame's mouseMoved.
		evt.translatePoint( rect.x, rect.y );

		BackgroundImage b =  (BackgroundImage)AppContext.getInstance().getMainFrame() ;

		if( b == null )
			return ;


		b.mouseMoved(evt );
	}

}
