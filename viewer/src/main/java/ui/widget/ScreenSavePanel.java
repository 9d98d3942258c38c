/*
 * Panel for screen captures: a horizontally scrolled gallery above a row of buttons. The
 * screen-save button and refreshFromViewer take an image from the main frame's screen viewer and
 * add it to the gallery. The other buttons open the captures folder or the first selected image
 * through an operating-system command, remove one or all thumbnails, or call the owning
 * CaptionPanel's close. AppContext.osType picks the command and, for osType 1, the button font,
 * spacing and height. saveThumbnails hands the gallery's panes to the application's screenshot
 * store, and restoreThumbnails asks the gallery to restore them.
 */
package ui.widget;

import decorder.scapDec.JScreenViewer;

import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.AppContext;
import ui.BackgroundImage;

public final class ScreenSavePanel extends JPanel
  implements ActionListener, ComponentListener, Refreshable {
  /**
   * loadImages joins this string directly to each file name, so it must end with a separator.
   */
  private String defaultDir = "c:\\";
  private String[] fileNames = null;
  private ImageGallery thumbnailPanel = null;
  private JButton screenSaveButton = null;
  private JButton openFolderButton = null;
  private JButton deleteAllButton = null;
  private JButton deleteButton = null;
  private JButton openImageButton = null;
  private JButton closeButton = null;
  private JLabel pathLabel = null;
  private ScrollPanel scrollPanel = null;
  /**
   * Set true after the first run of loadImages, which then returns early on later calls.
   */
  private boolean loaded = false;
  private CaptionPanel owner = null;

  public ScreenSavePanel() {
    initComponents(); addListeners();
  }

  public ScreenSavePanel(CaptionPanel owner) {
    this.owner = owner;
    initComponents(); addListeners();
  }

  private void initComponents() {
    setBackground(AppContext.getInstance().getBackgroundColor());
    setLayout(null);

    this.thumbnailPanel = new ImageGallery();
    // The gallery exists before the scroll panel wraps it and then gets a reference back to it;
    // both are given mode 1.
    this.scrollPanel = new ScrollPanel(this, this.thumbnailPanel);
    this.thumbnailPanel.setLayoutMode(1);
    this.scrollPanel.setHorizontalMode(1);
    this.thumbnailPanel.setParentPane(this.scrollPanel);
    add(this.scrollPanel);

    this.pathLabel        = new JLabel();
    this.screenSaveButton = new JButton("screen save");
    this.openFolderButton = new JButton(AppContext.getInstance().getString("S_SAVEIMGFOLDER_OPEN"));
    this.deleteAllButton  = new JButton(AppContext.getInstance().getString("S_SAVEIMG_ALLDEL"));
    this.deleteButton     = new JButton(AppContext.getInstance().getString("S_SAVEIMG_DEL"));
    this.openImageButton  = new JButton(AppContext.getInstance().getString("S_SAVEIMG_OPEN"));
    this.closeButton      = new JButton(AppContext.getInstance().getString("S_SAVEIMG_CLOSE"));

    add(this.screenSaveButton);
    add(this.openFolderButton);
    add(this.deleteAllButton);
    add(this.deleteButton);
    add(this.openImageButton);
    add(this.closeButton);
    // The size must be set here, before buttonWidth and the right-hand bounds read getWidth(); at
    // width 0 they would come out negative.
    setSize(530, 190);
    // gap is the space between buttons, rightX the x where the four right-hand buttons start, and
    // buttonHeight the button height. osType 1 uses no gap, x 150, height 33 and a smaller font.
    int gap = 3;
    int rightX = 170;
    int buttonHeight = 24;
    Font font = new Font("Arial", Font.PLAIN, 11);

    if (AppContext.osType == 1) {
      this.deleteAllButton.setFont(font);
      this.deleteButton.setFont(font);
      this.openImageButton.setFont(font);
      this.closeButton.setFont(font);
      gap = 0;
      rightX = 150;
      buttonHeight = 33;
    }

    // buttonWidth is the width of each of those four buttons. At width 530 and rightX 170 it is
    // 90, so they start at 170, 263, 356 and 449, and the close button takes the remaining 81 px.
    int buttonWidth = (getWidth() - rightX) / 4;
    this.scrollPanel.setBounds(0, 0, getWidth(), 140);
    // The screen-save and open-folder buttons share the space left of rightX, in the smaller font.
    this.screenSaveButton.setFont(font);
    this.openFolderButton.setFont(font);
    this.screenSaveButton.setBounds(0, 150, 80, buttonHeight);
    // Open-folder fills the space from 80 + gap up to gap short of rightX: 84 px wide at x 83
    // normally, and 70 px at x 80 on osType 1.
    this.openFolderButton.setBounds(80 + gap, 150, rightX - 80 - 2 * gap, buttonHeight);
    this.screenSaveButton.setMargin(new Insets(2, 2, 2, 2));
    this.openFolderButton.setMargin(new Insets(2, 2, 2, 2));
    this.deleteAllButton.setBounds(rightX, 150, buttonWidth, buttonHeight);
    this.deleteButton.setBounds(rightX + buttonWidth + gap, 150, buttonWidth, buttonHeight);
    this.openImageButton.setBounds(rightX + (buttonWidth << 1) + (gap << 1), 150, buttonWidth, buttonHeight);
    // On osType 1 buttonWidth is 95, placing the buttons at 150, 245, 340 and 435, with 95 px left
    // for close.
    this.closeButton.setBounds(rightX + buttonWidth * 3 + gap * 3, 150, getWidth() - (rightX + buttonWidth * 3 + gap * 3), buttonHeight);

    this.openFolderButton.addActionListener(this);
    this.deleteAllButton.addActionListener(this);
    this.deleteButton.addActionListener(this);
    this.openImageButton.addActionListener(this);
    this.closeButton.addActionListener(this);
  }

  private void addListeners() {
    addComponentListener(this);
    // The screen-save button gets its listener here and the others in initComponents, so each
    // button is registered once.
    this.screenSaveButton.addActionListener(this);
  }

  private void loadImages() {
    if (this.loaded) return;
    File dir = new File(this.defaultDir);
    PngFileFilter filter = new PngFileFilter();

    // Only names accepted by PngFileFilter are listed; each is loaded as an image and added in
    // list order.
    if (dir.isDirectory()) this.fileNames = dir.list(filter);

    int i = this.fileNames.length;
    for (int k = 0; k < i; k++) {
      String path = this.defaultDir + this.fileNames[k];
      Image image = new ImageIcon(path).getImage();
      this.thumbnailPanel.addImage(image);
    }
    this.loaded = true;
  }

  private void refreshBounds() {
    this.scrollPanel.getBounds();
  }

  public final void componentHidden(ComponentEvent event) {
  }

  public final void componentMoved(ComponentEvent event) {
    System.out.println("componentMove : width : " + getWidth());
    System.out.println("componentMove : height : " + getHeight());
  }

  public final void componentResized(ComponentEvent event) {
  }

  public final void componentShown(ComponentEvent event) {
  }

  public final void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.screenSaveButton) {
      // Captures from the viewer found through findViewer and adds the image as a new thumbnail.
      JScreenViewer jsv = (JScreenViewer)findViewer();
      Image image = jsv.captureImage();
      this.thumbnailPanel.addImage(image);
      return;
    }
    if (event.getSource() == this.openFolderButton) {
      String folder = AppContext.getPath(0);
      String[] command;

      // osType 0 opens the folder with explorer, and any other value opens it with Finder via Open
      // -a. Passing an array keeps a folder path with spaces as one argument, and any failure to
      // start the process is ignored.
      if (AppContext.osType == 0)
        command = new String[] { "explorer", folder };
      else
        command = new String[] { "Open", "-a", "Finder", folder };
      try
      {
        Runtime.getRuntime().exec(command);
      } catch (Exception e) {
      }
    }
    else {
      if (event.getSource() == this.deleteAllButton) {
        System.out.println("btnAllDel");
        // Clears the gallery's children, then lays the emptied row out again.
        this.thumbnailPanel.removeAll();
        this.thumbnailPanel.layoutHorizontal();
        return;
      }
      if (event.getSource() == this.deleteButton) {
        System.out.println("btnDel");
        deleteSelected();
        return;
      }
      if (event.getSource() == this.openImageButton) {
        System.out.println("btnOpenImg");
        openSelected();
        return;
      }
      if (event.getSource() == this.closeButton)
      {
        System.out.println("btnClose");
        this.owner.close();
      }
    }
  }

  private void clearThumbnails()
  {
    this.thumbnailPanel.removeAll();
    this.thumbnailPanel.layoutHorizontal();
  }

  // removes the first selected thumbnail
  private void deleteSelected()
  {
    // Prints the label of each pane it checks, removes only the first selected pane, and lays the
    // row out again even when none was selected.
    Vector panes = this.thumbnailPanel.getImagePanes();
    int i = panes.size();
    for (int j = 0; j < i; j++) {
      ImagePanel pane = (ImagePanel)panes.elementAt(j);
      System.out.println(pane.getLabel());
      if (pane.isSelected()) {
        this.thumbnailPanel.removeImage(pane);
        break;
      }
    }
    this.thumbnailPanel.layoutHorizontal();
  }

  // opens the first selected image with the system's default viewer
  private void openSelected() {
    Vector panes = this.thumbnailPanel.getImagePanes();
    int i = panes.size();
    // Stays empty when no pane is selected, and the command below then runs with it.
    String path = "";
    for (int j = 0; j < i; j++) {
      ImagePanel pane;
      if ((pane = (ImagePanel)panes.elementAt(j)).isSelected()) {
        path = pane.getFilePath();
        break;
      }
    }
    String command;

    // Built only for the console line; the commands actually run are the arrays below.
    command = "Open " + path;
    System.out.println(command);
    try {
      // On osType 0, cmd.exe /c with the file path lets Windows open the file with its associated
      // program; other values use the Open command.
      if (AppContext.osType == 0)
        Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", path });
      else
        Runtime.getRuntime().exec(new String[] { "Open", path });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void saveThumbnails()
  {
    AppContext.getInstance().getScreenshotStore().saveImages(this.thumbnailPanel.getImagePanes());
  }

  public final void restoreThumbnails()
  {
    this.thumbnailPanel.restoreImages();
  }

  public final void refreshFromViewer()
  {
    JScreenViewer jsv = (JScreenViewer)findViewer();
    Image image = jsv.captureImage();
    this.thumbnailPanel.addImage(image);
  }

  private static void openInExplorer(String folder)
  {
    String[] command;

    if (AppContext.osType == 0)
      command = new String[] { "explorer", folder };
    else
      command = new String[] { "Open", "-a", "Finder", folder };
    try
    {
      Runtime.getRuntime().exec(command);
    } catch (Exception e) {
    }
  }

  private static JComponent findViewer() {
    // The main frame must be a BackgroundImage, or the cast throws ClassCastException; callers
    // cast the result to JScreenViewer.
    JFrame frame = AppContext.getInstance().getMainFrame();
    BackgroundImage background = (BackgroundImage)frame;
    return background.getBodyPanel().getScreenViewer();
  }

  public final void showFileName(String fileName) {
    this.pathLabel.setText(fileName);
  }
  /**
   * Required by Refreshable; returns the gallery, its scroll position and the path label to an
   * empty state.
   */
  public final void refresh() { this.thumbnailPanel.removeAll();
    this.scrollPanel.resetVerticalScroll();
    this.pathLabel.setText("");
  }
}
