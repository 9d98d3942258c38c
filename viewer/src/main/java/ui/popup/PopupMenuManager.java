/*
 * Declares an empty public class that has no members besides its default constructor.
 */
package ui.popup;

public class PopupMenuManager {
}
