package ui;

import app.AppContext;

import decorder.scapDec.JScreenViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import ui.action.SendAction;

public class BodyPanel extends JPanel {

    private StatusPanel m_statusPane = null;

    private UpperPanel m_upperPanel = null;

    private LeftPanel m_leftPanel = null;

    public JScreenViewer m_rcPanel;

    private RightPanel m_rightPanel = null;

    private screenLayeredPane m_layerPanel = null;

    private Color  color1 = new  Color(9, 76, 100);
    private Color  color2 = AppContext.getInstance().getPanelColor();

    Image   PlayScrImage, PlayScrImage1;
    Graphics  PlayScrGC, PlayScrGC1;
    int width = 0, height = 0;

    private SendAction sndAct;

    public BodyPanel() {
        initialize();
    }

    /**
     * sndAct must exist before UpperPanel and JScreenViewer are built, since both receive it in
     * their constructors.
     */
    private void initialize() {
        sndAct = new SendAction();

        setLayout(new BorderLayout());
        setSize(new Dimension(394, 200));
        setOpaque(false);
        setBackground(Color.BLACK);
        this.add(getM_upperPanel(), BorderLayout.NORTH);

        this.add(getM_statusJPanel(), BorderLayout.SOUTH);

        this.add(getM_rightPanel(), BorderLayout.EAST);

        this.add(getM_leftPanel(), BorderLayout.WEST);

        this.add(getM_centerPane(), BorderLayout.CENTER);

        __addAction();
    }

    public void moveToTopDrawer() {
        m_layerPanel.moveToTopDrawer();
    }

    public void movtToBackDrawer() {
        m_layerPanel.moveToBackDrawer();
    }

    public SendAction getSendAction() {
        return sndAct;
    }

    private void __addAction() {
        addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }
        });
    }





    /**
     * Uses the viewer created in initialize(); must not run after releaseAll(), which nulls it.
     */
    public void startRt(Frame frm) {
        m_rcPanel.start( frm, "0", null); // parent frame
    }

    /**
     * Each part is released once and its field nulled, so a repeated call does nothing and the
     * getters then return null.
     */
    public void releaseAll() {
        if (m_rcPanel != null) {
            m_rcPanel.release();
            m_rcPanel = null;
        }
        if (m_statusPane != null) {
            m_statusPane.releaseAll();
            m_statusPane = null;
        }
        if (m_upperPanel != null) {
            m_upperPanel.releaseAll();
            m_upperPanel = null;
        }
        if (m_rightPanel != null) {
            m_rightPanel.releaseAll();
            m_rightPanel = null;
        }
        if (m_leftPanel != null) {
            m_leftPanel.releaseAll();
            m_leftPanel = null;
        }
    }

    /**
     * Refreshes the viewer before the status bar; both must still exist, so not after
     * releaseAll().
     */
    public void exec() {
        m_rcPanel.refresh();
        m_statusPane.exec();
    }

    public void draw(Graphics g) {


    }
    public void clearScreen() {
        PlayScrGC.setColor(Color.white);
        PlayScrGC.fillRect(0, 0, width, height);
    }

    /**
     * Lazy getters build each part once; initialize() calls each exactly once.
     */
    private screenLayeredPane getM_centerPane() {
        if (m_layerPanel == null) {
            m_layerPanel = new screenLayeredPane(sndAct, this);
            m_rcPanel = m_layerPanel.getViewer();
        }
        return m_layerPanel;
    }

    private JPanel getM_statusJPanel() {
        if (m_statusPane == null) {
            m_statusPane = new StatusPanel();
        }
        return m_statusPane;
    }

    private JPanel getM_upperPanel() {
        if (m_upperPanel == null) {
            m_upperPanel = new UpperPanel(sndAct);
            // Height 36 matches the upper band height resizeSubPanel() uses.
            m_upperPanel.setPreferredSize(new Dimension(400, 36));
            m_upperPanel.initialize();
        }
        return m_upperPanel;
    }

    private JPanel getM_leftPanel() {
        if (m_leftPanel == null) {
            m_leftPanel = new LeftPanel();
        }
        return m_leftPanel;
    }

    private JPanel getM_rightPanel() {
        if (m_rightPanel == null) {
            m_rightPanel = new RightPanel();
        }
        return m_rightPanel;
    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {

    }

    /**
     * Forwards to a static handler, so it does not depend on m_rcPanel being set.
     */
    public void keyTyped(KeyEvent event) {
        JScreenViewer.handleKeyTyped(event);
    }

    /**
     * Only the surrounding bands are hidden; the center viewer stays visible.
     */
    public void hideSideInBodyPanel() {
        m_upperPanel.setVisible(false);
        m_statusPane.setVisible(false);
        m_leftPanel.setVisible(false);
        m_rightPanel.setVisible(false);
    }

    public JScreenViewer getScreenViewer() {
        return m_rcPanel;
    }

    public UpperPanel getUpperPanel() {
        return m_upperPanel;
    }

    public StatusPanel getStatusPanel() {
        return m_statusPane;
    }

    public LeftPanel getLeftPanel() {
        return m_leftPanel;
    }

    public RightPanel getRightPanel() {
        return m_rightPanel;
    }

    /**
     * Side bands are 6 px wide, upper 36 and status 26 high; the viewer gets the rest, e.g.
     * 800x600 gives it 788x538.
     */
    public void resizeSubPanel(Dimension d) {
        m_upperPanel.resize(d.width, 36);
        m_statusPane.resize(d.width, 26);
        m_leftPanel.resize(6, d.height);
        m_rightPanel.resize(6, d.height);
        m_layerPanel.resize(d.width - 6 - 6 , d.height - 36 - 26);
    }

}
