package ui;

import app.AppContext;

import resource.ImageResources;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public class CenterPanel extends JPanel{
    static final int      MIN_SLEEP_TIME =     7; // 약 140  FPS
    static final int      GAME_FPS       =     2;

    private Paint    gradientPaint = null;

    Image   PlayScrImage, PlayScrImage1;
    Graphics  PlayScrGC, PlayScrGC1;


    boolean bReCreateImgBuffer = true, bResizeCheck = true;
    int width, height;

    int imageIndex = 0;
    int flash_w = 0, flash_h = 0, earth_w = 0, earth_h = 0, moving_w = 0, moving_h = 0;
    Rectangle drawingRect = new Rectangle();
    long oldtime = System.currentTimeMillis();

    boolean bcheckRepeat = false;
    long    oldtime_rotateEar = System.currentTimeMillis();




    public CenterPanel() {
        initialize();
    }

    private void initialize() {
        addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
            }

            // exec() runs before bResizeCheck is set, so this blit still uses the old width and
            // height; the next paint reads the new bounds.
            public void componentResized(ComponentEvent e) {
                exec();
                bResizeCheck = true;
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }
        });
    }

    /**
     * Both image/graphics pairs point at one buffer, sized to drawingRect rather than the whole
     * panel.
     */
    private void __createMemoryBuffer(int w, int h) {
        PlayScrImage1 = createImage(w, h);
        PlayScrGC1 = PlayScrImage1.getGraphics();
        PlayScrGC = PlayScrGC1;
        PlayScrImage = PlayScrImage1;
    }

    /**
     * PlayScrImage exists only after draw() has created the buffer, so this needs at least one
     * prior draw.
     */
    public void releaseAll() {
        PlayScrImage.flush();
        PlayScrGC = null;
        PlayScrGC1 = null;
        PlayScrImage = null;
        PlayScrImage1 = null;
        AppContext.resourcesReleased = true;
        System.gc();
    }

    public void exec() {
        // bcheckRepeat stays false until the first five-frame cycle ends, so exec() is not
        // throttled before then.
        long currentTimeMillis = System.currentTimeMillis();

        // skip if painted less than 200ms ago
        if (bcheckRepeat) {
            if (currentTimeMillis - oldtime < 200) {
                return;
            }
        }

        int x, y;

        Graphics g, g2;
        // Nothing is copied until draw() has created the buffer.
        if ((g = PlayScrGC) != null ) {
            g2 = getGraphics();
            x = drawingRect.x;
            y = drawingRect.y;
            Shape r2 = g.getClip();
            g2.setClip(x, y, drawingRect.width, drawingRect.height);
            // Shifting by -x,-y makes the drawingRect area of a full-panel draw land at the buffer
            // origin; the shift and clip are undone after the copy.
            g.translate(-x, -y);
            draw(g);

            // Copies the buffer's top-left drawingRect-sized area to the same rectangle on screen.
            g2.drawImage(PlayScrImage, x, y, (x+drawingRect.width), (y+drawingRect.height), 0, 0, drawingRect.width, drawingRect.height, this);
            g.translate(x, y);
            g.setClip(r2);
        }
    }


    @Override
    public void paint(Graphics g) {
        oldtime = System.currentTimeMillis();    // paint 는 외부에서 호출된다.


        // Bounds are read on the first paint, since the flag starts true, and again after each
        // resize.
        if (bResizeCheck) {
            Rectangle bounds = getBounds();
            width = bounds.width;
            height = bounds.height;
            bResizeCheck = false;

        }



        draw(g);

    }


    public void clearScreen() {
        if (PlayScrGC != null) {
            PlayScrGC.setColor(Color.white);
            PlayScrGC.fillRect(0, 0, width, height);
        }
    }

    @Override
    public void update(Graphics g) {	// 최대한 쓰지 않는 것이 좋다.

    }

    public void draw(Graphics g_) {
        Graphics2D g;
        if (true) { // === gradient
            g = (Graphics2D)g_;
            gradientPaint = new GradientPaint(width / 2,  0, AppContext.getInstance().getGradientTopColor(), width / 2, height, AppContext.getInstance().getGradientBottomColor(), false);
            g.setPaint(gradientPaint);
            g.fillRect(0, 0, width, height);
            g_.drawString("hello world!", 100, 100);
        }

        // Image sizes are measured once, on the first draw while moving_w is still 0.
        if (moving_w == 0 ) __calcImageSize();

        ImageResources imgLoader =  AppContext.getInstance().getImageResources();

        // Centers the moving icon, e.g. width 400 and moving_w 100 give x = 150; the flash icon
        // sits directly left and the earth icon 10 px right.
        int x = (width - moving_w) / 2, y = (height - moving_h) / 2;
        g_.drawImage(imgLoader.movingIcons[imageIndex].getImage(), x, y, this);

        int x2 = x - flash_w;
        g_.drawImage(imgLoader.flashIcon.getImage(), x2, (height - flash_h) / 2, this);

        int x3 = x + moving_w + 10;

        g_.drawImage(imgLoader.earthIcon.getImage(), x3, (height - earth_h) / 2, this);




        long currentTimeMillis = System.currentTimeMillis();
        // advance the animation frame every 150ms
        if (currentTimeMillis - oldtime_rotateEar > 150) {
            imageIndex ++;
            // Frames run 0 to 4; after the first wrap bcheckRepeat turns on exec()'s throttle and
            // is never cleared.
            if (imageIndex >= 5) {
                imageIndex = 0;
                bcheckRepeat = true;
            }
            oldtime_rotateEar = currentTimeMillis;
        }
        g_.drawRect(x2 - 10, (height - flash_h) / 2 - 10, x3 + earth_w - x2 + 10, flash_h + 10);

        // The buffer is created once, 5 px larger than the moving icon each way; later draws move
        // drawingRect but keep that buffer size.
        this.drawingRect.setBounds(x, y, moving_w + 5, moving_h + 5);
        // 이미지 객체 생성.
        if (bReCreateImgBuffer) {
            __createMemoryBuffer(this.drawingRect.width, this.drawingRect.height);
            bReCreateImgBuffer = false;
        }
    }

    private void __calcImageSize() {
        ImageResources imgLoader =  AppContext.getInstance().getImageResources();
        moving_w = (imgLoader.movingIcons[0].getImage()).getWidth(this);
        moving_h = (imgLoader.movingIcons[0].getImage()).getHeight(this);

        flash_w = (imgLoader.flashIcon.getImage()).getWidth(this);
        flash_h = (imgLoader.flashIcon.getImage()).getHeight(this);

        earth_w = (imgLoader.earthIcon.getImage()).getWidth(this);
        earth_h = (imgLoader.earthIcon.getImage()).getHeight(this);
    }
}
