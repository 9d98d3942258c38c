package ui.popup;

import javax.swing.JSeparator;

/** A horizontal separator line between menu items. */
class XSeperator extends JSeparator {
}
