/*
 * Builds a fixed-layout Swing panel listing received files, which are recorded as keys in the user
 * preferences node for the package of ReceiverConfig. The constructor loads the entries once. Keys
 * containing "#fileNameTooLong#" are swapped for the path stored as their value, each path is
 * checked under the received-files directory, and preference entries whose file no longer exists
 * are dropped. Rows go into a FileListPanel, and one ButtonListener serves all three buttons.
 * Deletion removes the selected rows and then their preference entries, by key for names up to 80
 * characters and by value search for longer ones.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import app.AppContext;
import decorder.viewer.channel.model.ReceiverConfig;

/**
 * Panel to show a list of files received
 */

public class ReceivedFilesPanel extends JPanel implements Refreshable {

	CaptionPanel					frame							= null;						// parent 
	private Font					font							= null;	
	JButton							deleteButton					= null;
	JButton							openFolderButton				= null;
	JButton							closeButton						= null;
	FileListPanel					fileList						= null;								
	private Calendar				calendar						= null;
	private SimpleDateFormat		dateFormat						= null;
	/**
	 * Only read back through getState; nothing in this class changes it.
	 */
	int								state							= 1;
	
	public ReceivedFilesPanel(CaptionPanel frame) {
		this.frame = frame;
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		
		
		font = AppContext.getInstance().getDefaultFont();
		stylePanel(this);
						
		JLabel icon = new JLabel(AppContext.getInstance().getImageResources().fileIcons[0]);
		JTextPane explanLabel = createExplanationPane();
		deleteButton = createButton(AppContext.getInstance().getString("S_FILELISTDELETE")); // delete selected files
		JScrollPane fileListScrollPane = createFileListPane();
		openFolderButton = createButton(AppContext.getInstance().getString("S_OPENREVFOLDER")); // open the folder of received files
		closeButton = createButton(AppContext.getInstance().getString("S_CLOSING")); 
            		
		// Only uiType 0 and 1 position the components, and with the null layout from stylePanel
		// these bounds are their only placement.
		if(AppContext.uiType == 0) {
			icon.setBounds(4, 7, 50, 40);
			if(AppContext.compact == 1) {
				explanLabel.setBounds(63, 5, 320, 60);
			} else {
				explanLabel.setBounds(63, 5, 400, 40);
			}
			deleteButton.setBounds(352, 47, 80, 25);
			fileListScrollPane.setBounds(12, 77, 420, 153);
			openFolderButton.setBounds(249, 242, 140, 25);
			closeButton.setBounds(397, 242, 35, 25);
		} else if(AppContext.uiType == 1) {
			icon.setBounds(4, 7, 50, 40);
			if(AppContext.compact == 1) {
				explanLabel.setBounds(63, 5, 320, 60);
			} else {
				explanLabel.setBounds(63, 5, 400, 40);
			}
			deleteButton.setBounds(310, 47, 127, 25);
			fileListScrollPane.setBounds(12, 77, 420, 153);
			openFolderButton.setBounds(120, 242, 235, 25);
			closeButton.setBounds(357, 242, 80, 25);
		}

		add(icon);
		add(explanLabel);
		add(deleteButton);
		add(fileListScrollPane);
		add(openFolderButton);
		add(closeButton);
		
		setSize(445, 274);
		addListeners();
	}
	
	private JTextPane createExplanationPane() {
		JTextPane explanLabel = new JTextPane();
	        explanLabel.setText(AppContext.getInstance().getString("S_RECEIVEDFILELISTINFO"));
	        explanLabel.setFont(font);
	        explanLabel.setOpaque(false);
	        explanLabel.setEditable(false);
	        explanLabel.setForeground(Color.WHITE);
	        return explanLabel;
    	}
		
	
	private JScrollPane createFileListPane() {
		// Assigns the fileList field as a side effect, which deleteSelectedEntries relies on
		// later.
		fileList = new FileListPanel(this);         		
		ArrayList rows=loadFileEntries();         		
		fileList.addRows(rows);
		return fileList.getScrollPane();
	}

	/**
	 * With separator "/", "a/b/c.txt" gives "a/b", and "c.txt" gives "".
	 */
	private static String getParentPath(String pathName) {
		int p;
		if ((p = pathName.lastIndexOf(AppContext.getSeparator())) < 0) {
			return "";
		}
	    
	    return pathName.substring(0, p);
	}
	
	/**
	 * With separator "/", "a/b/c.txt" gives "c.txt", and a trailing separator gives "".
	 */
	private static String getFileName(String pathName) {
		int p;
		if ((p = pathName.lastIndexOf(AppContext.getSeparator())) < 0) {
			return pathName;
		}

		return pathName.substring(p + 1, pathName.length());
	}

	private ArrayList loadFileEntries() {
		
		String dir;
		Preferences pref = Preferences.userNodeForPackage(ReceiverConfig.class);
		String keys[] = null;
		try {
			keys = pref.keys();
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].indexOf("#fileNameTooLong#", 0) != -1) { // such a key holds the real (too long) file name as its value
					// The array entry now holds the stored long path, so later removal must search
					// by value instead of by this key.
					keys[i] = pref.get(keys[i], "");
				}
			}
		} catch (BackingStoreException e) {			
			e.printStackTrace();
		}

		dir = AppContext.getPath(2);
		// The separator is appended so that dir + parent path forms the directory passed to File.
		dir += AppContext.getSeparator();
		JFileChooser jfc = new JFileChooser();
		ArrayList files = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			String p = getParentPath(keys[i]);
			String n = getFileName(keys[i]);
			File f = new File(dir + p, n);
			// Missing files are pruned from preferences here, so the stored list shrinks as files
			// vanish from disk.
			if (!f.exists()) {
				if (keys[i].length() > 80) {
					removeEntry(pref, keys[i]);
				} else {
					pref.remove(keys[i]);
				}
				continue;
			}
			// Row columns are the selection flag (unchecked), the icon with name, size, type,
			// modified time and the logged name (its preferences key), which delete removes.
			Object file[] = new Object[6];
			file[0] = new Boolean(false);
			file[1] = new FileEntry(jfc.getIcon(f), n);
			// Integer division then +1, so 0 bytes shows "1KB", 1023 shows "1KB" and 2048 shows
			// "3KB".
			file[2] = f.length() / 1024 + 1 + "KB";
			file[3] = jfc.getTypeDescription(f);
			file[4] = formatDate(f.lastModified());
			file[5] = keys[i];

			files.add(file);
		}
		return files;
	}

	private String formatDate(long date) {
		// Reuses the single Calendar and SimpleDateFormat fields instead of allocating per row.
		calendar.setTimeInMillis(date);
		return dateFormat.format(calendar.getTime());
	}

	private JButton createButton(String text) {
		JButton but = new JButton(text);
		but.setContentAreaFilled(false);
		but.setBackground(AppContext.getInstance().getBackgroundColor());
		if(AppContext.uiType == 1) {
			but.setForeground(Color.BLACK);
		} else {
			but.setForeground(Color.WHITE);
		}
		but.setBorder(new javax.swing.plaf.basic.BasicBorders.ButtonBorder(new java.awt.Color(72, 166, 173), java.awt.Color.DARK_GRAY, new java.awt.Color(76, 138, 143), new java.awt.Color(72, 166, 173)));
		but.setFont(font);	
		return but;
	}

	private static void stylePanel(JPanel panel) {
		panel.setLayout(null);
		panel.setBackground(AppContext.getInstance().getBackgroundColor());
	}	
	
	private void deleteSelectedEntries() {
		Preferences pref = Preferences.userNodeForPackage(ReceiverConfig.class);
		// Each returned item is used as a logged name, applying the same 80-character rule as
		// loadFileEntries to choose how its entry is removed.
		ArrayList delete = fileList.removeSelectedRows();
		for (int i = 0; i < delete.size(); i++) {
			if (((String) delete.get(i)).length() > 80) {
				removeEntry(pref, (String) delete.get(i));
			} else {
				pref.remove((String) delete.get(i));
			}
		}
	}

	// search for the key whose value is the passed string and remove it
	static void removeEntry(Preferences pref, String key) {
		try {
			// Takes a snapshot of the keys before removing, and every key whose value matches is
			// removed, so duplicates all go.
			String keys[] = pref.keys();
			for (int i = 0; i < keys.length; i++) {
				if (pref.get(keys[i], "").equals(key)) {
					pref.remove(keys[i]);
				}
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	private void addListeners() {
		MouseListener ml = createMouseListener();
		deleteButton.addMouseListener(ml);
		openFolderButton.addMouseListener(ml);
		closeButton.addMouseListener(ml);
	}
	private MouseListener createMouseListener() {
		// One listener instance, holding this panel, is shared by the delete, open-folder and
		// close buttons.
		return new ButtonListener(this);
	}	
	
	private static void noOp() {}

	public final int getState() { return state; };
	
	@Override
	public void paintComponent (Graphics g) {
   		super.paintComponent(g);
   		
   		g.setColor(Color.BLACK);
   		// Outlines the list one pixel outside the scroll pane bounds (12, 77, 420x153), so the
   		// right and bottom edges land at 432 and 230, matching the pane's far edges.
   		g.drawRect(11, 76, 421, 154);
   	}

	public final void refresh() {	
	}

}
