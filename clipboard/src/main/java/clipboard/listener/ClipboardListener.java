package clipboard.listener;

import clipboard.ipc.IPCChannel;
import clipboard.util.ClipConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps the system clipboard in step with the peer. Built on the Display's thread; every clipboard
 * access goes back to that thread through syncExec/asyncExec. Text travels in the platform
 * charset, images as PNG files (any format ImageLoader reads is taken from the peer).
 */
public class ClipboardListener extends Thread {

	private static final int POLL_INTERVAL = 500;

	private Display display = null;
	private Clipboard clipboard = null;
	private IPCChannel ipcChannel = null;

	/** The last text (String) or image (ImageData) seen on or put onto the clipboard. */
	private Object lastContents = null;
	private volatile boolean isClipboardDispose = false;

	public ClipboardListener(){
		display = Display.getCurrent();
		clipboard = new Clipboard(display);
		// What is on the clipboard at start is not a new copy.
		lastContents = readClipboard();
	}

	public void setIPCChannel(IPCChannel ipcChannel){
		this.ipcChannel = ipcChannel;
	}

	/**
	 * Tells the peer it has started, then polls the clipboard until the Display is disposed. Each
	 * poll also wakes the UI thread, so Launcher sees isDaemonAlive cleared after close().
	 */
	public void run(){
		ipcChannel.sendPing();
		try{
			while(true){
				try{
					display.syncExec(new Runnable(){
						public void run(){
							checkClipboard();
						}
					});
				}
				catch(SWTException e){
					if(display.isDisposed()) return;
					e.printStackTrace();
				}
				Thread.sleep(POLL_INTERVAL);
			}
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	private void checkClipboard(){
		if(clipboard.isDisposed()) return;
		Object contents = readClipboard();
		if(contents == null || isSame(contents, lastContents)) return;
		lastContents = contents;
		if(contents instanceof String){
			ipcChannel.sendClipboardData(ClipConstant.IPC_CLIP_TEXT, ((String)contents).getBytes());
		}
		else{
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[]{(ImageData)contents};
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			loader.save(out, SWT.IMAGE_PNG);
			ipcChannel.sendClipboardData(ClipConstant.IPC_CLIP_IMAGE, out.toByteArray());
		}
	}

	private Object readClipboard(){
		Object contents = clipboard.getContents(TextTransfer.getInstance());
		if(contents == null) contents = clipboard.getContents(ImageTransfer.getInstance());
		return contents;
	}

	private static boolean isSame(Object a, Object b){
		if(a instanceof ImageData && b instanceof ImageData){
			ImageData x = (ImageData)a, y = (ImageData)b;
			return x.width == y.width && x.height == y.height && x.depth == y.depth
					&& Arrays.equals(x.data, y.data) && Arrays.equals(x.alphaData, y.alphaData);
		}
		return a.equals(b);
	}

	/** Puts the peer's text on the clipboard; it is not sent back. */
	public void putText(final String text){
		put(text, TextTransfer.getInstance());
	}

	/** Puts the peer's image (bytes of an image file) on the clipboard; it is not sent back. */
	public void putImage(final byte[] imageBytes){
		try{
			put(new ImageLoader().load(new ByteArrayInputStream(imageBytes))[0], ImageTransfer.getInstance());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void put(final Object contents, final Transfer transfer){
		display.syncExec(new Runnable(){
			public void run(){
				if(clipboard.isDisposed()) return;
				try{
					clipboard.setContents(new Object[]{contents}, new Transfer[]{transfer});
					// read back in the form the next poll will see
					lastContents = readClipboard();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/** Disposes the clipboard on the UI thread; isClipboardDispose turns true once done. */
	public void close(){
		display.asyncExec(new Runnable(){
			public void run(){
				forceClose();
			}
		});
	}

	public boolean isClipboardDispose(){
		return isClipboardDispose;
	}

	/** Disposes the clipboard at once; only on the UI thread. */
	public void forceClose(){
		if(!clipboard.isDisposed()) clipboard.dispose();
		isClipboardDispose = true;
	}
}
