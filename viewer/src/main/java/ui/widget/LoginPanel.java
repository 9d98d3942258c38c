/*
 * Lays out a fixed-position form with a user name field, a masked password field and a login
 * button. Pressing the button copies both field texts into the owning PopupDialog as its title and
 * body, then disposes the dialog. The constructor builds the widgets before registering the
 * listener, since the listener is attached to loginButton.
 */
package ui.widget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 基底パネルをオーバーライドして作成したクラス
 */
public final class LoginPanel extends JPanel implements ActionListener, ComponentListener {

	private JLabel userNameLabel = null;

	private JLabel passwordLabel = null;

	private JTextField userNameField = null;

	/**
	 * Declared as JTextField but holds the JPasswordField made in initLayout, so input is masked
	 * and getText reads it.
	 */
	private JTextField passwordField = null;

	private JButton loginButton = null;

	private Color backgroundColor = new Color(0x0f, 0x7a, 0xa1);

	private PopupDialog dialog = null;

	/**
	 * コンストラクタ
	 */
	public LoginPanel(JDialog _dialog) {
		// The dialog passed in must be a PopupDialog, or this cast throws ClassCastException.
		dialog = (PopupDialog) _dialog;
		
		initLayout();
		initEvents();
	}

	/**
	 * レイアウトの初期化（配置、サイズ設定）
	 */
	private void initLayout() {
		this.setBackground(backgroundColor);
		
		// インスタンス初期化
		this.userNameLabel = new JLabel("user name");
		this.passwordLabel = new JLabel("password");

		this.userNameField = new JTextField();
		this.passwordField = new JPasswordField();
		this.loginButton = new JButton("login");

		// フィールド等の配置				
		this.setLayout(null);

		this.add(this.userNameLabel);
		this.add(this.passwordLabel);

		this.add(this.userNameField);
		this.add(this.passwordField);
		this.add(this.loginButton);

		// フィールド等のサイズ設定		
		this.userNameField.setBounds(5, 5, 100, 20);
		// With a null layout every child needs explicit bounds; the fields sit 23 pixels apart (y
		// 5 and 28), each with its label to the right, and the button lower, at y 67.
		this.passwordField.setBounds(5, 28, 100, 20);
		this.userNameLabel.setBounds(110, 5, 100, 20);
		this.passwordLabel.setBounds(110, 28, 100, 20);
		this.loginButton.setBounds(5, 67, 100, 20);
	}

	/**
	 * イベントリスナーの初期化、リスナーのパネルへの登録
	 */
	private void initEvents() {
		this.loginButton.addActionListener(this);
	}

	public final void componentHidden(ComponentEvent event) {
	}

	public final void componentMoved(ComponentEvent event) {
	}

	public final void componentResized(ComponentEvent event) {
	}

	public final void componentShown(ComponentEvent event) {
	}

	public final void actionPerformed(ActionEvent event) {
		// ログインボタン押下
		if (event.getSource() == this.loginButton) {
			// The user name becomes the dialog's title and the password text its body; both are
			// set before dispose, so they are in place when the dialog closes.
			dialog.setPopupTitle(this.userNameField.getText());
			dialog.setPopupBody(this.passwordField.getText());
			dialog.dispose();
		}
	}
}
