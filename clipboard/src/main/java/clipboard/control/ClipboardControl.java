/*
 * Runs the clipboard daemon's startup and teardown. start builds the listener and connects an IPC
 * channel as a client to the given port. On success it links the channel and listener to each
 * other and starts both; if no connection is made, it tears everything down. Connecting retries up
 * to five times, five seconds apart. When a running channel fails, interruptIPCThread closes it
 * and repeats the connect-and-link step on a new thread, killing the daemon if that fails.
 * setControl must be called before start, because the control reference is handed to every channel
 * for its callbacks.
 */
package clipboard.control;

import clipboard.ipc.IPCChannel;
import clipboard.listener.ClipboardListener;
import clipboard.util.ClipConstant;

import java.io.IOException;
import java.net.UnknownHostException;

public class ClipboardControl {

	/**
	 * Shared across instances and cleared only by killClipboardDaemon.
	 */
	public static boolean isDaemonAlive = true;
	public static int interruptCount = 0;
	
	private IPCChannel ipcChannel = null;
	private int port = 0;

	public ClipboardListener listener = null;
	public ClipboardControl control = null;
	
	public ClipboardControl(String port) {
		// A non-numeric port string throws NumberFormatException here.
		this.port = new Integer(port).intValue();
	}
	
	public void setControl(ClipboardControl control){
		this.control = control;
	}

	public void start(){
		createClipboardListener();
		if(checkIPCConnection()){
			startIPCChannel();
			startClipboardListener();
		}
		else{
			// The listener thread has not started, so there is no display to wait for and the
			// listener is force-closed instead.
			killClipboardDaemon(false);
		}
	}

	private boolean checkIPCConnection(){

		boolean isConnect = true;
		
		do{			
			try{
				createIPCChannel();
				isConnect = true;
			}
			catch(Exception e){
				e.printStackTrace();
				stopIPCChannel();
				isConnect = false;
				// This counter is static and reset at the end of the method, so each call gets up
				// to five attempts: failures one to five raise it to 5, and the loop ends
				// returning false.
				interruptCount++;
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				System.out.println("[SWT_Clipboard_Daemon_interruptCount : "+interruptCount+"]");
			}
		}
		while(!isConnect && interruptCount < 5);

		interruptCount = 0;		
		return isConnect;
	}

	//실제 Connecting 수행하는 소켓채널 (클라이언트 모드)
	private void createIPCChannel() throws UnknownHostException, IOException{
		ipcChannel = new IPCChannel();
		ipcChannel.setRunType(ClipConstant.CLIENTCHANNEL);
		ipcChannel.setPort(port);
		ipcChannel.setControl(control);
		ipcChannel.setIPCStream();
	}

	private void startIPCChannel(){
		ipcChannel.setListener(listener);
		// On a reconnect only this method runs, so this line rebinds the existing listener to the
		// new channel.
		listener.setIPCChannel(ipcChannel);
		ipcChannel.start();		
	}

	public void stopIPCChannel(){
		if(ipcChannel != null){
			ipcChannel.close();
			ipcChannel = null;
		}
	}


	//실제 Clipboard(SWT) application을 구동하는 thread
	private void createClipboardListener(){
		listener = new ClipboardListener();		
	}

	private void startClipboardListener(){
		listener.setIPCChannel(ipcChannel);
		listener.start();
	}

	private void stopClipboardListener(){
		if(listener != null){
			listener.close();
		}
	}

	public void interruptIPCThread(){		
		// Runs on its own thread because the caller is usually the failing channel's own thread,
		// and the retry loop can sleep for up to 25 seconds.
		new Thread(){
			public void run(){
				stopIPCChannel();
				// true here because the listener was started earlier, so the kill waits for its
				// display to be disposed.
				if(checkIPCConnection()) startIPCChannel();
				else killClipboardDaemon(true);
			}
		}.start();
	}

	public void killClipboardDaemon(boolean isDisplayStarted){
		stopIPCChannel();
		stopClipboardListener();
		if(isDisplayStarted && listener != null){
			// Spins without sleeping until the listener reports the clipboard disposed.
			while(true) {
				if(listener.isClipboardDispose()) break;
			}
		}
		else{
			if(listener != null) listener.forceClose();
		}

		listener = null;
		isDaemonAlive = false;

	}
}
