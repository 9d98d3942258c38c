/*
 * Polls MonitorPanel's refresh flag every 500 ms without end, calls refresh when the flag is set,
 * and clears it after each check.
 */
package ui.widget;

final class RefreshThread extends Thread {

	private MonitorPanel owner;
	
	RefreshThread(MonitorPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		while(true) { // Working indefinitely!
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (owner.refreshPending) {
				owner.refresh();
			}
			
			owner.refreshPending = false;
		
		}
	
	}

}
