/*
 * Closes a UserInfoWindow's shell when run, and ignores any exception thrown by the close call.
 */
package ui.widget;

final class CloseShellTask implements Runnable {
    private UserInfoWindow window;

    CloseShellTask(UserInfoWindow window) {
        this.window = window;
    }

    public final void run() {
        try {
            window.m_shell.close();
        } catch (Exception ignore) {
        }
    }
}
