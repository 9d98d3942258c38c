/*
 * Runs a clipboard daemon: it starts a ClipboardControl on the port given as the first argument,
 * pumps SWT events until the control's static alive flag clears, then disposes the display and
 * exits.
 */
import clipboard.control.ClipboardControl;

import org.eclipse.swt.widgets.Display;

public class Launcher {

	private Display display = null;

	public void init(final String port) {
		display = new Display();
		ClipboardControl control = new ClipboardControl(port);
		control.setControl(control);
		control.start();
		// Events are dispatched on this thread, which created the display.
		while (ClipboardControl.isDaemonAlive) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		System.out.println("[SWT_Clipboard_Daemon_End]");
		// Force the process down if disposing the display does not finish in time
		new Thread() {
			public void run() {
				try {
					// After one second, exit code 1 marks a dispose that has not finished.
					Thread.sleep(1000);
					if (!display.isDisposed())
						System.exit(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		display.dispose();
		System.exit(0);
	}

	public static void main(String[] args) {
		// A first argument is required.
		if (args[0].equals("-version")) {
			System.out.println("Acme DeskLink Clipboard Version is 1.0.2.3");
			return;
		} else {
			System.out.println("[SWT_Clipboard_Daemon_Start]");
			new Launcher().init(args[0]);
		}

	}
}
