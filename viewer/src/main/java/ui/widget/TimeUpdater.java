/*
 * Updates a TopBarPanel's clock label with the status panel's time text once a second. It waits
 * one second before the first update and stops when the panel's timeThread becomes null.
 */
package ui.widget;

final class TimeUpdater extends Thread {
    private TopBarPanel panel;

    TimeUpdater(TopBarPanel panel) {
        super();
        this.panel = panel;
    }

    public final void run() {
        try {
            sleep(1000L);
            while (panel.timeThread!=null) {
                String timeText = app.AppContext.getInstance().getStatusPanel()
                                               .getTimeText();
                panel.timeLabel.setText(timeText);
                sleep(1000L);
            }
        } catch (Exception ignore) {
        }
    }
}
