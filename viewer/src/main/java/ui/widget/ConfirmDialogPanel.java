/*
 * Confirmation panel showing a message above OK and Cancel buttons. A press records 0 or 1 in
 * result and, when an owning CaptionPanel was given, calls its close; getResult returns -1 until
 * then. The panel sizes itself from the message length and re-places its children on every resize
 * or move.
 */
package ui.widget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.AppContext;

public final class ConfirmDialogPanel
  extends JPanel
  implements ActionListener, ComponentListener, Refreshable
{
  private JLabel  messageLabel = null;
  private JButton okButton     = null;
  private JButton cancelButton = null;
  private String  message;
  // -1 until a button is pressed, then 0 for OK and 1 for cancel
  private int     result       = -1;
  private CaptionPanel listener = null;
  private int buttonHeight     = 24;

  public ConfirmDialogPanel()
  {
    this.message = "";
    buildUi();
    addListeners();
  }

  public ConfirmDialogPanel(CaptionPanel listener, String message)
  {
    this.message = message;
    this.listener = listener;
    buildUi();
    addListeners();
  }

  private void buildUi()
  {
    // osType 1 gets taller buttons, which layoutComponents reads.
    if (AppContext.osType == 1) {
      this.buttonHeight = 33;
    }
    this.messageLabel = new JLabel(this.message, JLabel.CENTER);
    this.okButton     = new JButton(AppContext.getInstance().getString("S_OK"));
    this.cancelButton = new JButton(AppContext.getInstance().getString("S_CANCEL"));
    setBackground(AppContext.getInstance().getBackgroundColor());
    this.messageLabel.setForeground(Color.WHITE);
    setLayout(null);
    add(this.messageLabel);
    add(this.okButton);
    add(this.cancelButton);
    // About 9 px per character with a 300 px floor: a 40-character message gives 360, and anything
    // under 34 characters gives 300; the height is fixed at 100.
    int i = this.message.length() * 9;
    if (i < 300) i = 300;
    setSize(i, 100);
  }

  private void addListeners()
  {
    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    addComponentListener(this);
  }

  public final int getResult()
  {
    return this.result;
  }

  private void layoutComponents()
  {
    this.messageLabel.setBounds(0, 20, getWidth(), 20);
    int i = getWidth() / 2;
    // Two 90 px buttons sit 10 px either side of the centre and 5 px above the bottom: at 300 x
    // 100 with 24 px buttons, OK spans x 50 to 140 and Cancel 160 to 250, both at y 71.
    int j = i - 90 - 10;
    this.okButton.setBounds(j, getHeight() - this.buttonHeight - 5, 90, this.buttonHeight);
    j = i + 10;
    this.cancelButton.setBounds(j, getHeight() - this.buttonHeight - 5, 90, this.buttonHeight);
  }

  public final void componentHidden(ComponentEvent event)
  {
  }

  public final void componentMoved(ComponentEvent event) {
    layoutComponents();
  }

  public final void componentResized(ComponentEvent event) {
    layoutComponents();
  }

  public final void componentShown(ComponentEvent event)
  {
  }

  public final void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == this.okButton) {
      // result is set before close is called; a later press overwrites it.
      this.result = 0;
      if (this.listener != null)
        this.listener.close();
    }
    else if (event.getSource() == this.cancelButton) {
      this.result = 1;
      if (this.listener != null)
        this.listener.close();
    }
  }

  /**
   * Nothing to refresh; the method is present only to satisfy Refreshable.
   */
  public final void refresh()
  {
  }
}
