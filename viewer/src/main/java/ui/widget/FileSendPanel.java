/*
 * Builds a fixed-position panel for choosing files to send, with a six-column table of checked
 * rows holding icon and name, size, type, modified time and absolute path. The list persists in a
 * Preferences node named "files". At construction, saved entries whose files still exist become
 * rows, and entries for missing files are dropped. Add, delete and send change that node and the
 * table. Every change passes through updateButtons, which enables delete and send only while some
 * row is checked and rewrites the count message. Send stores the checked paths, hands them to
 * AppContext, sets result to 0 and closes the owner.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicBorders;

import app.AppContext;

/** 
 * FileSendPanel class is responsible for creating and filling the Send File Panel.
 */
public class FileSendPanel extends JPanel implements Refreshable {
	/**
	 * Parent for the file chooser dialog; its close() ends both send and close.
	 */
	CaptionPanel owner = null;
	/**
	 * Must be set before any createButton or createMessagePane call, since both apply it.
	 */
	private Font font = null;

	JButton addButton = null;
	JButton deleteButton = null;
	JButton sendButton = null;
	JButton closeButton = null;

	private JTextPane messagePane = null;
	FileListPanel fileTable = null;
	
	/**
	 * Shared by formatTime for every row's modified time, so rows are built one at a time.
	 */
	private Calendar calendar = null;
	private SimpleDateFormat dateFormat = null;
	
	/**
	 * Rebuilt from scratch on each send; holds the checked paths in table order.
	 */
	ArrayList<String> pendingPaths = null;
	
	// 0 after sending, 1 after closing
	int result = 1;
	
	/**
	 * The order of steps matters: createFileList must run before createMessagePane, because
	 * updateMessage reads fileTable's checked count. updateButtons must wait until all four
	 * buttons and the message pane exist.
	 */
	public FileSendPanel(CaptionPanel owner) {
		this.owner = owner;
		
		this.calendar = Calendar.getInstance();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		
		this.font = AppContext.getInstance().getDefaultFont();

		this.setLayout(null);
		this.setBackground(AppContext.getInstance().getBackgroundColor());

		// first component, file icon
		JLabel fileIconLabel = new JLabel(AppContext.getInstance().getImageResources().fileIcons[0]);

		// second component, add
		addButton = this.createButton(AppContext.getInstance().getString("S_FILEADD"));

		// third component, delete
		deleteButton = this.createButton(AppContext.getInstance().getString("S_FILELISTDELETE"));

		// fourth component, scroll pane including file list table
		JScrollPane scrollPane = this.createFileList();
		
		// fifth component, summary text pane
		messagePane = this.createMessagePane();
		
		// sixth component, send
		sendButton = this.createButton(AppContext.getInstance().getString("S_FILESEND"));

		// seventh component, close
		closeButton = this.createButton(AppContext.getInstance().getString("S_CLOSING"));
		
		this.updateButtons();

		// Layout 1 widens the buttons from 90 to 100 pixels and narrows the message pane by 5. Any
		// other uiType sets no bounds, so under the null layout the components keep zero size.
		if (AppContext.uiType == 0) {
			fileIconLabel.setBounds(4, 7, 50, 40);
			messagePane.setBounds(63, 5, 400, 40);
			addButton.setBounds(242, 47, 90, 25);
			deleteButton.setBounds(342, 47, 90, 25);
			scrollPane.setBounds(12, 77, 420, 153);
			sendButton.setBounds(242, 242, 90, 25);
			closeButton.setBounds(342, 242, 90, 25);
		} else if (AppContext.uiType == 1) {
			fileIconLabel.setBounds(4, 7, 50, 40);
			messagePane.setBounds(63, 5, 395, 40);
			addButton.setBounds(242, 47, 100, 25);
			deleteButton.setBounds(342, 47, 100, 25);
			scrollPane.setBounds(12, 77, 420, 153);
			sendButton.setBounds(242, 242, 100, 25);
			closeButton.setBounds(342, 242, 100, 25);
		}

		this.add(fileIconLabel);
		this.add(messagePane);
		this.add(addButton);
		this.add(deleteButton);
		this.add(scrollPane);
		this.add(sendButton);
		this.add(closeButton);

		// With no layout manager the panel reports no useful size of its own, so its size is fixed
		// here to enclose the bounds above.
		this.setSize(445, 274);

		// add separate mouse listener to buttons
		this.addListeners();
	}

	private void buildLayout() {
		this.font = AppContext.getInstance().getDefaultFont();

		this.setLayout(null);
		this.setBackground(AppContext.getInstance().getBackgroundColor());

		// first component, file icon
		JLabel fileIconLabel = new JLabel(AppContext.getInstance().getImageResources().fileIcons[0]);

		// second component, add
		addButton = this.createButton(AppContext.getInstance().getString("S_FILEADD"));

		// third component, delete
		deleteButton = this.createButton(AppContext.getInstance().getString("S_FILELISTDELETE"));

		// fourth component, scroll pane including file list table
		JScrollPane scrollPane = this.createFileList();
		
		// fifth component, summary text pane
		messagePane = this.createMessagePane();
		
		// sixth component, send
		sendButton = this.createButton(AppContext.getInstance().getString("S_FILESEND"));

		// seventh component, close
		closeButton = this.createButton(AppContext.getInstance().getString("S_CLOSING"));
		
		this.updateButtons();

		if (AppContext.uiType == 0) {
			fileIconLabel.setBounds(4, 7, 50, 40);
			messagePane.setBounds(63, 5, 400, 40);
			addButton.setBounds(242, 47, 90, 25);
			deleteButton.setBounds(342, 47, 90, 25);
			scrollPane.setBounds(12, 77, 420, 153);
			sendButton.setBounds(242, 242, 90, 25);
			closeButton.setBounds(342, 242, 90, 25);
		} else if (AppContext.uiType == 1) {
			fileIconLabel.setBounds(4, 7, 50, 40);
			messagePane.setBounds(63, 5, 395, 40);
			addButton.setBounds(242, 47, 100, 25);
			deleteButton.setBounds(342, 47, 100, 25);
			scrollPane.setBounds(12, 77, 420, 153);
			sendButton.setBounds(242, 242, 100, 25);
			closeButton.setBounds(342, 242, 100, 25);
		}

		this.add(fileIconLabel);
		this.add(messagePane);
		this.add(addButton);
		this.add(deleteButton);
		this.add(scrollPane);
		this.add(sendButton);
		this.add(closeButton);

		this.setSize(445, 274);
	}
	/**
	 * A single listener serves all four buttons and tells them apart by event source.
	 */
	private void addListeners() {
		ButtonListener bl = new ButtonListener(this);
		addButton.addMouseListener(bl);
		deleteButton.addMouseListener(bl);
		sendButton.addMouseListener(bl);
		closeButton.addMouseListener(bl);
	}
	/**
	 * Assigns the field before updateMessage, which writes into messagePane.
	 */
	private JTextPane createMessagePane() {
		messagePane = new JTextPane();
		this.updateMessage();

		messagePane.setFont(font);
		messagePane.setOpaque(false);
		messagePane.setEditable(false);
		messagePane.setForeground(Color.WHITE);

		return messagePane;
	}

	private JScrollPane createFileList() {
		fileTable = new FileListPanel(this);
		fileTable.addRows(this.loadSavedFiles());
		return fileTable.getScrollPane();
	}
	
	/**
	 * Preferences keys hold short paths directly, while a long path sits as the value of a marker
	 * key and is swapped in here. A missing file is pruned by key if the path fits the key limit,
	 * otherwise by matching its value. If keys() fails, keys stays null.
	 */
	private ArrayList<Object[]> loadSavedFiles() {
		Preferences prefs = Preferences.userNodeForPackage(FileSendPanel.class).node("files");
		String[] keys = null;
		
		try {
			keys = prefs.keys();
			// long paths are stored as values under a marker key
			for (int i = 0; i < keys.length; i++)
			{
				if (keys[i].indexOf("#fileNameTooLong#", 0) != -1)
					keys[i] = prefs.get(keys[i], "");
			}
		} catch (BackingStoreException bse) {
			bse.printStackTrace();
		}
		
		JFileChooser fc = new JFileChooser();
		ArrayList<Object[]> fileDataList = new ArrayList<Object[]>();
		
		for (int i = 0; i < keys.length; i++)
		{
			File file = null;

			// Size is whole kilobytes plus one, so 0 bytes shows 1KB, 2048 bytes shows 3KB and
			// 2047 bytes shows 2KB.
			if ((file = new File(keys[i])).exists())
				fileDataList.add(new Object[] {
						new Boolean(true),
						new FileEntry(fc.getIcon(file), file.getName()),
						(file.length() / 1024 + 1) + "KB", fc.getTypeDescription(file),
						this.formatTime(file.lastModified()), file.getAbsolutePath()
				});
			else
			{
				// The same 80-character cutoff used when saving decides whether the path was a key
				// or a value.
				if (keys[i].length() <= Preferences.MAX_KEY_LENGTH)
					prefs.remove(keys[i]);
				else
					removeEntryByValue(prefs, keys[i]);
			}
		}
		
		return fileDataList;
	}
	
	private String formatTime(long millis) {
		calendar.setTimeInMillis(millis);
		return dateFormat.format(calendar.getTime());
	}
	
	/**
	 * Gets a button with the input text
	 * @param buttonText	
	 * @return JButton	
	 */
	private JButton createButton(String buttonText) {
		// Fill is turned off, so the background color has no effect. Only the border and the
		// foreground make the button visible.
		JButton button = new JButton(buttonText);
		button.setContentAreaFilled(false);
		button.setBackground(AppContext.getInstance().getBackgroundColor());
		if(AppContext.uiType == 1)
			button.setForeground(Color.BLACK);
		else
			button.setForeground(Color.WHITE);
		button.setBorder(new BasicBorders.ButtonBorder(new Color(72, 166, 173), Color.darkGray, new Color(76, 138, 143), new Color(72, 166, 173)));
		button.setFont(font);

		return button;
	}
	
	private static void stylePanel(JPanel p) {
		p.setLayout(null);
		p.setBackground(AppContext.getInstance().getBackgroundColor());
	}
	
	/**
	 * Removes the checked rows from the table first, then deletes each one's stored entry using
	 * the same key-or-value split as saving.
	 */
	private void removeSavedFiles()
	{
		Preferences prefs = Preferences.userNodeForPackage(FileSendPanel.class).node("files");
		ArrayList<String> removedPaths = fileTable.removeSelectedRows();
		
		for (int i = 0; i < removedPaths.size(); i++) {
			if (removedPaths.get(i).length() <= Preferences.MAX_KEY_LENGTH)
				prefs.remove(removedPaths.get(i));
			else
				removeEntryByValue(prefs, removedPaths.get(i));
		}
	}
	
	/**
	 * Removes every key whose value equals the given string, so duplicates stored under several
	 * marker keys all go. A missing key reads as "" and never matches a nonempty path.
	 */
	static void removeEntryByValue(Preferences prefs, String value) {
		String[] keys = null;
		
		try {
			keys = prefs.keys();
			for (int i = 0; i < keys.length; i++)
				if (prefs.get(keys[i], "").equals(value))
					prefs.remove(keys[i]);
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	private void addFiles() {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);
		// Directories can be picked too; their rows get the chooser's icon and type text like
		// files.
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		int returnValue = fc.showOpenDialog(owner);

		if (returnValue == JFileChooser.APPROVE_OPTION){
			File[] filesAdded = fc.getSelectedFiles();
			
			ArrayList<Object[]> fileDataList = new ArrayList<Object[]>();
			
			for (int i = 0; i < filesAdded.length; i++)
			{
				boolean isDuplicated = false;
				
				// Duplicates are found by comparing absolute paths with column 5 of the rows
				// already in the table. A chosen file that is already listed is skipped and keeps
				// its checkbox state.
				Vector v = fileTable.getDataVector();
				for (int index = 0; index < v.size(); index++)
				{
					String path = (String)(((Vector)v.get(index)).get(5));
					if(filesAdded[i].getAbsolutePath().equals(path)){
						isDuplicated = true;
						break;
					}
				}
				if(!isDuplicated)
					fileDataList.add(new Object[] {
							new Boolean(true),
							new FileEntry(fc.getIcon(filesAdded[i]), filesAdded[i].getName()),
							(filesAdded[i].length() / 1024 + 1) + "KB", fc.getTypeDescription(filesAdded[i]),
							this.formatTime(filesAdded[i].lastModified()), filesAdded[i].getAbsolutePath()
					});
			}
			
			fileTable.addRows(fileDataList);
		}
	}
	
	/**
	 * Clearing the node first means rows that are left unchecked are forgotten. Only the checked
	 * rows are written back.
	 */
	private void saveFiles() {
		Preferences prefs = Preferences.userNodeForPackage(FileSendPanel.class).node("files");
		try {
			prefs.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		
		pendingPaths = new ArrayList<String>();
		Vector v = fileTable.getDataVector();
		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector)v.get(i);
			Boolean selected = (Boolean)row.get(0);
			
			if  (selected) {
				String path = (String)row.get(5);
				
				// Preferences caps key length at 80 characters (Preferences.MAX_KEY_LENGTH). So a
				// short path becomes the key, with the save time as value, and a longer path is
				// stored as the value of a "#fileNameTooLong#<millis>" key, the millis counted on
				// past those taken. Every reader and remover splits on the same 80 cutoff.
				if (path.length() <= Preferences.MAX_KEY_LENGTH)
					prefs.put(path, System.currentTimeMillis() + "");
				else {
					// Two long paths saved in the same millisecond would share a key. Bumping the
					// stamp gives, for example, stamps t and t+1.
					long stamp = System.currentTimeMillis();
					while (prefs.get("#fileNameTooLong#" + stamp, null) != null)
						stamp++;
					prefs.put("#fileNameTooLong#" + stamp, path);
				}
				
				pendingPaths.add(path);
			}
		}
		
		// AppContext receives the same list object this panel keeps in pendingPaths.
		AppContext.getInstance().setFilesToSend(pendingPaths);
	}
	
	/**
	 * Both the enabled state and the color change, because buttons use colored foregrounds.
	 * Checked rows restore the per-layout black or white, and none checked greys both buttons.
	 */
	public final void updateButtons()
	{
		if (fileTable.countSelected() > 0)
		{
			if (AppContext.uiType == 1)
			{
				deleteButton.setForeground(Color.BLACK);
				sendButton.setForeground(Color.BLACK);
			} else {
				deleteButton.setForeground(Color.WHITE);
				sendButton.setForeground(Color.WHITE);
			}
			deleteButton.setEnabled(true);
			sendButton.setEnabled(true);
		} else {
			deleteButton.setForeground(Color.GRAY);
			sendButton.setForeground(Color.GRAY);
			deleteButton.setEnabled(false);
			sendButton.setEnabled(false);
		}
		
		this.updateMessage();
	}
	
	private void updateMessage()
	{
		// replaceFirst treats "%d" as a regex, which matches those two characters literally. With
		// 3 rows checked, the first "%d" becomes "3".
		messagePane.setText(AppContext.getInstance().getString("S_FILESENDMSG").replaceFirst("%d", fileTable.countSelected() + ""));
	}
	
	public final int getResult() {
		return result;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.BLACK);
		g.drawRect(11, 76, 421, 154);
	}
	
	private MouseListener createListener() {
		return new ButtonListener(this);
	}
	
	/** 
	 * The ButtonListener class is a listener for buttons displayed on the send file panel
	 */
	private final class ButtonListener extends MouseAdapter {
		private FileSendPanel panel;
		
		ButtonListener(FileSendPanel panel) {
			this.panel = panel;
		}
		
	/**
	 * Only instances of exactly JButton get the hover color, since subclasses fail the class
	 * equality.
	 */
	@Override
		public final void mouseEntered(MouseEvent e) {
			if (e.getSource().getClass().equals(JButton.class)) {
				JButton button = (JButton)e.getSource();
				
				if(AppContext.uiType == 1)
					button.setForeground(Color.BLUE);
				else
					button.setForeground(Color.YELLOW);
			}

		}

		/**
		 * when mouse leaves a button, restores its default color
		 * @param e
		 */
	@Override
		public final void mouseExited(MouseEvent e) {
			if (e.getSource().getClass().equals(JButton.class)) {
				JButton button = (JButton) e.getSource();
				if(AppContext.uiType == 1)
					button.setForeground(Color.BLACK);
				else
					button.setForeground(Color.WHITE);
			}
		}

	/**
	 * Delete and send check isEnabled, so a click on a greyed button does nothing. Send stores the
	 * list before the owner closes, and result is set first, so getResult reads 0.
	 */
	@Override
		public final void mouseClicked(MouseEvent e) {
			// button action
			if (e.getSource() == panel.addButton)
			{
				panel.addFiles();
				panel.updateButtons();
			}
			else if (e.getSource() == panel.deleteButton){
				if (panel.deleteButton.isEnabled()) {
					panel.removeSavedFiles();
					panel.updateButtons();
				}
			}
			else if (e.getSource() == panel.sendButton)
			{
				if (panel.sendButton.isEnabled()) {
					panel.saveFiles();
					panel.result = 0;
					panel.owner.close();
				}
			}
			else if (e.getSource() == panel.closeButton){
				// Close leaves the saved list and AppContext untouched.
				panel.result = 1;
				panel.owner.close();
			}

		}
	}

	/**
	 * Has an empty body; the panel refreshes itself through updateButtons instead.
	 */
	public final void refresh() {
	}
}
