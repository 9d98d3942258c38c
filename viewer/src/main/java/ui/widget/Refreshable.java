package ui.widget;

/**
 * Implemented by the top bar panel.
 */
public interface Refreshable {
    /**
     * Called to update what a component shows; TopBarPanel's implementation does nothing.
     */
    void refresh();
}
