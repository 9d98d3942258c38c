package ui.widget;

import javax.swing.JDialog;

/** Dialog that hands back the title and body a form wrote into it (the login form). */
public class PopupDialog extends JDialog {
	private String popupTitle;
	private String popupBody;

	public void setPopupTitle(String title) {
		popupTitle = title;
	}

	public void setPopupBody(String body) {
		popupBody = body;
	}
}
