import clipboard.control.ClipboardControl;

import org.eclipse.swt.widgets.Display;

public class Launcher {
	
	private Display display = null;

	/**
	 * SWTClipboard 데몬 초기화.
	 * Port 값을 입력받아 설정한다.
	 * 
	 * @param arg : Port 값
	 */
	public void init(String arg) {
		display = new Display();
		ClipboardControl control = new ClipboardControl(arg);
		control.setControl(control);
		control.start();
		
		// The SWT event loop runs on this thread until killClipboardDaemon clears isDaemonAlive.
		// When readAndDispatch finds no work, the thread sleeps until the next event.
		while(ClipboardControl.isDaemonAlive){
			if (!display.readAndDispatch()) display.sleep();
		}
		
		System.out.println("[SWT_Clipboard_Daemon_End]");

		// If the display is still not disposed after 1000 ms, exit with status 1 instead of 0.
		new Thread(){
			public void run(){
				try {
					Thread.sleep(1000);
					if(!display.isDisposed()){
						System.exit(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		display.dispose();

		System.exit(0);
	}

	public static void main(String args[]) {
		System.out.println("[SWT_Clipboard_Daemon_Start]");
		new Launcher().init(args[0]);
	}
}
