/*
 * Keeps a Vector of ImagePanel thumbnails and places them by hand in a null-layout panel sized
 * against its parent pane. Images arrive through addImage, addImageFile or restoreImages, which
 * adopts the screenshot store's Vector; each then calls relayout. In mode 0, relayout places only
 * the newest pane in a grid four columns wide and scrolls to its row; in mode 1 it puts all panes
 * in one row. removeImage and removeAll delete each pane's file on disk as well as the pane, and
 * removeImage re-places every remaining pane with layoutGrid. imageCount caps additions and drives
 * getRowCount.
 */
package ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import app.AppContext;

/**
 * Galleryオブジェクト
 * イメージを配置、管理するオブジェクト
 * 
 */
public final class ImageGallery extends JPanel implements ComponentListener, MouseListener {
	// セル情報
	private int imageCount = 0;

	// Imageを格納するVector
	private Vector imagePanes = null;

	// 親ペイン保持用
	private JComponent parentPane;

	/**
	 * Counts only panes added through addImage; removeAll resets it.
	 */
	private int addedCount = 0;

	private static final int MODE_VERTICAL = 0; // 縦配置モード

	private static final int MODE_HORIZONTAL = 1; // 水平配置モード

	private static final int MODE_THIRD = 2;

	/**
	 * Column width in pixels; with 5-pixel gaps four columns span 5 + 4*120 + 3*5 = 500 inside the
	 * 525-pixel gallery width.
	 */
	private static final int CELL_WIDTH = 120;

	public static int getCellWidth() {
		return CELL_WIDTH;
	}

	/**
	 * Accessor
	 * @return
	 */
	public final Vector getImagePanes() {
		return this.imagePanes;
	}

	/**
	 * The layout methods use the literal 5 for gaps, so changing this constant alone moves no
	 * pane.
	 */
	private static final int CELL_GAP = 5;

	public static int getCellGap() {
		return CELL_GAP;
	}

	/**
	 * Constructor
	 */
	public ImageGallery() {
		// リスナー登録
		this.addComponentListener(this);

		this.addMouseListener(this);

		// 配置設定
		this.setLayout(null);
		this.imagePanes = new Vector();

		// 背景は白
		this.setBackground(Color.WHITE);
	}

	/**
	 * 親コンポーネントを設定
	 * @param panel
	 */
	public final void setParentPane(JComponent panel) {
		// Must be a ScrollPanel set before any image is added or restored, since the layouts read
		// its size and scrollToRow casts it.
		this.parentPane = panel;
	}

	/**
	 * Galleryの状態を初期化
	 */
	private void resetLayout() {
		this.setLayout(null);
		this.imagePanes = new Vector();

		// 背景は白
		this.setBackground(Color.WHITE);
	}

	/**
	 * コンポーネントリスナーを登録する
	 */
	private void attachListeners() {
		this.addComponentListener(this);
		this.addMouseListener(this);
	}

	/**
	 * Galleryはimageオブジェクトを持つ
	 * @param image
	 */
	public final void addImage(Image image) {
		// The check runs before the increment, so 31 panes are accepted: at 30 the call goes on
		// and the count becomes 31.
		if (this.imageCount > 30) {
			return;
		}

		this.imageCount++;
		this.addedCount++;

		ImagePanel imagePane = new ImagePanel(this);

		// イメージの追加
		imagePane.addImage(image);
		// A provisional size; in modes 0 and 1 relayout sets this pane's bounds again.
		imagePane.setSize(new Dimension(100, this.getHeight() - 10));

		this.add(imagePane);
		this.imagePanes.addElement(imagePane);

		// 再配置  				
		this.relayout();
	}

	/**
	 * ファイルからイメージを追加する
	 */
	public final void addImageFile(String pathString) {
		if (this.imageCount > 30) {
			return;
		}

		this.imageCount++;

		// Keeps the text after the last separator picked by AppContext.osType (0 picks a
		// backslash), so /shots/a.png gives a.png on the slash branch; with no separator
		// lastIndexOf returns -1 and the whole string is kept.
		String fileName = pathString
				.substring(pathString.lastIndexOf(AppContext.osType == 0 ? "\\" : "/") + 1, pathString.length());

		ImagePanel imagePane = new ImagePanel(this);

		// ファイル名返還
		imagePane.setFilePath(pathString);
		imagePane.setLabel(fileName);

		// イメージの追加
		imagePane.addImage(new ImageIcon(pathString).getImage());

		imagePane.setSize(new Dimension(100, this.getHeight() - 10));

		// 他の選択を解除
		this.deselectAll();

		// 選択
		imagePane.setSelected(true);

		// The pane is selected before it joins the Vector, so the deselectAll above could not
		// clear it and it ends as the only selected pane.
		this.add(imagePane);
		this.imagePanes.addElement(imagePane);

		// 再配置
		this.relayout();
	}

	/**
	 * コンテンツを読み込む
	 */
	public final void restoreImages() {
		// A null Vector from the store leaves the current panes in place.
		Vector imageElements = AppContext.getInstance().getScreenshotStore().getImagePanes();
		if (imageElements == null)
			return;

		// The gallery adopts the store's Vector itself, so later additions and removals here
		// change that same Vector.
		this.imagePanes = imageElements;

		for (int index = 0; index < imageElements.size(); index++) {
			// Every element must be a JComponent; restored panes keep their stored bounds, since
			// relayout moves only the newest.
			this.add((JComponent) imageElements.elementAt(index));
		}

		// 再配置
		this.relayout();
	}

	/**
	 * Pathセパレータを取得する（OS依存解決用）
	 * @return
	 */
	private static String getPathSeparator() {
		String result;

		if (AppContext.osType == 0) {
			result = "\\";
		} else {
			result = "/";
		}

		return result;
	}

	/**
	 * ファイル名を抽出する
	 * @param source
	 * @return
	 */
	private String getFileName(String source) {
		// ファイル名返還
		return source
				.substring(source.lastIndexOf(AppContext.osType == 0 ? "\\" : "/") + 1, source.length());
	}

	/**
	 * 選択解除メソッド
	 * イメージをクリックした際に、その他選択ペインをすべて選択解除取り消すためのメソッド
	 */
	private void deselectAll() {
		int count = this.imagePanes.size();

		for (int index = 0; index < count; index++) {
			ImagePanel impanel = (ImagePanel) this.imagePanes.elementAt(index);

			// 選択解除
			impanel.setSelected(false);
		}
	}

	/**
	 * 選択インスタンス以外を選択解除するメソッド
	 */
	public final void deselectOthers(ImagePanel me) {
		// Compares by identity, so a pane not in the Vector deselects every pane.
		int count = this.imagePanes.size();

		for (int index = 0; index < count; index++) {
			// 選択されている（と推定される）カレントのイメージペインを取得
			ImagePanel impanel = (ImagePanel) this.imagePanes.elementAt(index);

			// 選択されているペインインスタンスを除外
			if (me != impanel) {
				// 選択解除
				impanel.setSelected(false);
			}
		}
	}

	/**
	 * 個別のイメージを削除する
	 * @param target
	 */
	public final void removeImage(ImagePanel target) {
		// イメージ物理ファイルの削除
		File tFile = new File(target.getFilePath());
		// delete reports failure only through its return value, which is not read, so the pane is
		// removed either way.
		tFile.delete();

		// スクラップの情報削除
		this.remove(target);
		// Removal shifts every later pane back one slot, so the whole grid is re-placed with
		// layoutGrid, whatever layoutMode is.
		this.imagePanes.removeElement(target);

		// 再配置 
		this.layoutGrid();

		this.imageCount--;
	}

	/**
	 * 全てのイメージを削除する
	 */
	@Override
	public final void removeAll() {
		// Overrides JPanel.removeAll but removes only the panes held in the Vector, deleting each
		// one's file first.
		int imageCountLocal = this.imagePanes.size();
		for (int index = 0; index < imageCountLocal; index++) {
			ImagePanel impanel = (ImagePanel) this.imagePanes.elementAt(index);

			// 物理ファイルを削除
			File tmpFile = new File(impanel.getFilePath());
			tmpFile.delete();
			this.remove((Component) this.imagePanes.elementAt(index));
		}
		this.imagePanes.removeAllElements();

		// 初期化
		this.imageCount = 0;
		this.addedCount = 0;
	}

	public final void clearAll() {
		this.removeAll();
	}

	//
	// 画像のの縦配置の行数を取得（1行につき4画像まで）
	//
	public final int getRowCount() {
		// Rounds imageCount / 4 up: 9 images give 3 rows, 8 give 2.
		int result = 0;

		result = this.imageCount / 4;

		int remain = this.imageCount % 4;
		if (remain > 0) {
			result++;
		}

		return result;
	}

	// レイアウトIndex
	private int layoutMode = MODE_VERTICAL; // 0

	/**
	 * Takes effect at the next relayout; current bounds stay as they are.
	 */
	public final void setLayoutMode(int val) {
		this.layoutMode = val;
	}

	//
	//
	//	レイアウトメソッド
	//
	private void layoutLastImage() {
		int parentHeight = this.parentPane.getHeight();

		int count = this.imagePanes.size();
		int rowCount = count / 4;
		if (count % 4 > 0) {
			rowCount++;
		}

		int ti = (count % 4) == 0 ? 4 : (count % 4);
		int targetX = 5 + this.CELL_WIDTH * (ti - 1) + 5 * (ti - 1);

		// 	ギャラリーサイズ拡張
		this.setSize(535 - 10, parentHeight * rowCount);

		// リストの最後に追加されたImageに位置をセットして、スクロール位置をコントロール 
		JComponent targetPanel = (JComponent) this.imagePanes.elementAt(count - 1);
		targetPanel.setBounds(targetX, parentHeight * (rowCount - 1) + 5, this.CELL_WIDTH, parentHeight - 10);

		// スクロール位置を再指定
		this.scrollToRow(rowCount - 1);
	}

	/**
	 * 水平方向に配置する
	 */
	public final void layoutHorizontal() {
		int parentHeight = this.parentPane.getHeight();

		int count = this.imagePanes.size();

		// 横幅を算出
		int totalWidth = (count) * CELL_WIDTH + 5 * count + 5;

		// 現在の領域を指定。スクロールの指定がセットされる
		if (totalWidth > this.parentPane.getWidth()) {
			this.setSize(totalWidth, parentHeight - 15); // -15はスクロールバーの分を差し引く
		} else {
			this.setSize(totalWidth, parentHeight);
		}

		// 全て水平にレイアウト
		for (int index = 0; index < count; index++) {
			// Pane i starts at 10 + 125*i, so the last pane ends exactly at totalWidth: 3 panes
			// start at 10, 135 and 260 in a width of 380.
			int diffX = index * CELL_WIDTH + 5 * (index + 1) + 5;
			ImagePanel targetPane = (ImagePanel) this.imagePanes.elementAt(index);

			System.out.println(targetPane.getLabel());

			// Panes run from y 10 to the gallery's bottom edge, using the height just set.
			targetPane.setBounds(diffX, 10, CELL_WIDTH, this.getHeight() - 10);
		}

		// 一番最後にスクロールを合わせる
		this.scrollToRow(count);
	}

	/**
	 * 縦配置レイアウトを行う
	 */
	private void relayout() {
		// Mode 0 stacks rows of four and mode 1 places every pane in one row; any other mode, or
		// mode 0 without a pane (an empty set restored), leaves the layout untouched.
		if (this.layoutMode == MODE_VERTICAL && this.imagePanes.size() > 0) {
			// Only the newest pane is placed; earlier panes keep their bounds, and the gallery
			// becomes 525 wide and one parent height tall per row.
			int parentHeight = this.parentPane.getHeight();

			int count = this.imagePanes.size();
			int rowCount = count / 4;
			if (count % 4 > 0) {
				rowCount++;
			}

			// ti is the 1-based column of the newest pane: 6 panes give rowCount 2 and ti 2, so
			// targetX = 5 + 120 + 5 = 130 and y = parentHeight + 5.
			int ti = (count % 4) == 0 ? 4 : (count % 4);
			int targetX = 5 + this.CELL_WIDTH * (ti - 1) + 5 * (ti - 1);

			// 	ギャラリーサイズ拡張
			this.setSize(535 - 10, parentHeight * rowCount);

			// リストの最後に追加されたImageに位置をセットして、スクロール位置をコントロール 
			JComponent targetPanel = (JComponent) this.imagePanes.elementAt(count - 1);
			targetPanel.setBounds(targetX, parentHeight * (rowCount - 1) + 5, this.CELL_WIDTH, parentHeight - 10);

			// スクロール位置を再指定
			this.scrollToRow(rowCount - 1);
		} else if (this.layoutMode == MODE_HORIZONTAL) {
			this.layoutHorizontal();
		}
	}

	/**
	 * スクロールインデックスを設定する
	 */
	private void scrollToRow(int index) {
		((ScrollPanel) this.parentPane).scrollToIndex(index);
	}

	private static void doNothing() {
		// ダミー                		
	}

	/**
	 * グリッド配置でレイアウトを行う
	 */
	private void layoutGrid() {
		int parentHeight = this.parentPane.getHeight();

		int count = this.imagePanes.size();
		int rowCount = count / 4;
		if (count % 4 > 0) {
			rowCount++;
		}

		// 	ギャラリーサイズ拡張
		this.setSize(535 - 10, parentHeight * rowCount);

		for (int index = 0; index < count; index++) {
			// 行数、列数を算出
			int rowIndex = index / 4;
			int columnIndex = index % 4;

			// 移動座標量を計算
			JComponent targetPanel = (JComponent) this.imagePanes.elementAt(index);
			// Columns 0 to 3 get x 0, 125, 250 and 375, and rows start at parentHeight * row, so
			// panes placed here sit 5 pixels left of and above where relayout puts them.
			targetPanel.setBounds(5 + columnIndex * this.CELL_WIDTH + 5 * (columnIndex - 1), parentHeight
					* rowIndex, this.CELL_WIDTH, parentHeight - 10);
		}
	}

	public final void componentHidden(ComponentEvent e) {
	}

	public final void componentMoved(ComponentEvent e) {
	}

	public final void componentResized(ComponentEvent e) {
	}

	public final void componentShown(ComponentEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
	}
}
