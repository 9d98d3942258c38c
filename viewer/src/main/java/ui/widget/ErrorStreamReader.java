/*
 * Reads the standard error of the process last stored in a FileListPanel on its own thread, and
 * reports the first line to the console and in an error dialog; any exception ends the thread
 * silently.
 */
package ui.widget;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

final class ErrorStreamReader extends Thread {
	
	private FileListPanel owner;
	
	ErrorStreamReader(FileListPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
	    try {
	        BufferedReader inReader = new BufferedReader(new InputStreamReader(owner.process.getErrorStream()));
	        String lineData = null;
	        // Only the first line is reported; a stream that ends before any output returns here
	        // without a dialog.
	        if ((lineData = inReader.readLine()) == null) return;
	        System.out.println(lineData);
	        JOptionPane.showMessageDialog(null, lineData ,"" , JOptionPane.ERROR_MESSAGE);
	    } catch (Exception ex) {
	    }
	}
}
