/*
 * Waits 100 ms, then collapses the owner dialog unless the pointer has re-entered it.
 */
package ui.widget;

final class HideTimer extends Thread {
	private ScreenshotDialog owner;

	HideTimer(ScreenshotDialog d) {
		super();
		owner = d;
	}

	public final void run() {
		try {
			sleep(100L);
			if (owner.hovered)
				return;
			owner.collapse();
		} catch (Exception e) {
		}
	}
}
