package app;

import java.awt.Color;

/** The colours of the dialogs' caption and border. */
public class LayoutData {
	public Color background = new Color(36, 36, 36);
	public Color border = new Color(0, 77, 105);
	public Color title = Color.WHITE;
	public Color separator = new Color(154, 228, 255);
}
