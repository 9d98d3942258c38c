/*
 * Background loop that recomputes the panel's canvas bounds, sleeps one second and repaints the
 * canvas and panel, repeating until the panel's stopped flag is set.
 */
package ui.widget;

final class PreviewRefreshThread extends Thread {

	private PreviewPanel panel;

	PreviewRefreshThread(final PreviewPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		while (panel.stopped == false) {
			panel.updateCanvasBounds();
			try {
				sleep(1000);
				panel.canvas.repaint();
				panel.repaint();
			} catch (final Exception ie) {
			}
		}
	}
}
