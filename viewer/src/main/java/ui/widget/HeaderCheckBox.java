/*
 * A checkbox that serves as a table header cell renderer and also listens for mouse clicks on that
 * header, so clicking its column toggles it. Each render call copies the header's colours and
 * font, re-registers the checkbox as a header mouse listener and records the rendered column. A
 * press on the header sets a flag, and the following click turns that flag into at most one toggle
 * when it lands on the recorded column.
 */
package ui.widget;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

final class HeaderCheckBox extends JCheckBox implements MouseListener, TableCellRenderer {
    private HeaderCheckBox checkBox;
    private int boxColumn;
    private boolean pressed = false;

    public HeaderCheckBox(final ItemListener l) {
      checkBox = this;
      checkBox.addItemListener(l);
    }

    public Component getTableCellRendererComponent(
            final JTable table, final Object val, final boolean isSelected,
            final boolean hasFocus, final int row, final int col) {
      if (table != null) {
        final JTableHeader header = table.getTableHeader();
        if (header != null) {
          checkBox.setForeground(header.getForeground());
          checkBox.setBackground(header.getBackground());
          checkBox.setFont(header.getFont());
          checkBox.setBorderPainted(true);
          checkBox.setHorizontalAlignment(SwingConstants.CENTER);
          // The renderer runs on every header repaint, so removing the listener before adding it
          // keeps exactly one registration instead of piling up duplicates.
          header.removeMouseListener(checkBox);
          header.addMouseListener(checkBox);
        }
      }
      // The col passed to a renderer is a view index, which is why handleHeaderClick compares it
      // against viewColumn rather than the model index.
      setColumn(col);
      return checkBox;
    }

    private void setColumn(final int column) {
      boxColumn = column;
    }

    private int getColumn() {
      return boxColumn;
    }

    private void handleHeaderClick(final MouseEvent e) {
      // Clearing the flag here means a click without a preceding press on the header does nothing,
      // and one press produces at most one toggle.
      if (pressed) {
        pressed = false;
        JTableHeader header = (JTableHeader)(e.getSource());
        JTable tableView = header.getTable();
        TableColumnModel columnModel = tableView.getColumnModel();
        // getColumnIndexAtX gives -1 when x lies beyond the last column, and
        // convertColumnIndexToModel passes negative indexes through, so such clicks are rejected
        // by the column != -1 test.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = tableView.convertColumnIndexToModel(viewColumn);
        if (viewColumn == boxColumn
              && e.getClickCount() == 1 && column != -1) {
            // doClick flips the selection and fires item events to the listener given to the
            // constructor.
            doClick();
        }
      }
    }

    public void mouseClicked(final MouseEvent e) {
      handleHeaderClick(e);
      ((JTableHeader)e.getSource()).repaint();
    }

    public void mousePressed(final MouseEvent e) {
      pressed = true;
    }

    public void mouseReleased(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }
}
