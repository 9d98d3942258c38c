/*
 * Loads the viewer's PNG images when an instance is built. Each field initializer runs in
 * declaration order and calls icon for a single image or frames for a strip cut into equal-width
 * frames, and both of those read through read from the class loader. Field initializers run on
 * every construction, so each new ImageResources reads every file again, and a failure in any one
 * of them aborts construction. Callers pick an icon by field and a frame of an array by index.
 */
package resource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Every image of the viewer, loaded once from the classpath folder resources/image. An icon array
 * comes from one strip holding its frames side by side (normal, rollover, pressed, disabled, and a
 * fifth for the animations).
 */
public class ImageResources {
	// window and bands
	public ImageIcon appIcon = icon("app");
	/**
	 * versionIcon through earthIcon are whole single images; only the fields built with frames
	 * become arrays.
	 */
	public ImageIcon versionIcon = icon("version");
	public ImageIcon topTileIcon = icon("top_tile");
	public ImageIcon topLeftIcon = icon("top_left");
	public ImageIcon topRightIcon = icon("top_right");
	public ImageIcon topCenterIcon = icon("top_center");
	public ImageIcon leftTile = icon("left_tile");
	public ImageIcon rightTile = icon("right_tile");
	public ImageIcon logoIcon = icon("logo");
	public ImageIcon paneLineIcon = icon("pane_line");
	public ImageIcon gripperIcon = icon("gripper");
	public ImageIcon statusTileIcon = icon("status_tile");
	public ImageIcon statusLeftCornerIcon = icon("status_left");
	public ImageIcon statusRightCornerIcon = icon("status_right");
	public ImageIcon flashIcon = icon("flash");
	public ImageIcon earthIcon = icon("earth");
	/**
	 * This strip is cut into five frames, while the button strips below are cut into four, so its
	 * width is split five ways: a 100-pixel strip gives frames 20 pixels wide.
	 */
	public ImageIcon[] movingIcons = frames("moving", 5);

	// system buttons
	public ImageIcon[] sysCloseIcons = frames("sys_close", 4);
	/**
	 * The system buttons and the navigator are four-frame strips; any columns past 4 * (width / 4)
	 * are cut off.
	 */
	public ImageIcon[] sysMaxIcons = frames("sys_max", 4);
	public ImageIcon[] sysMiniIcons = frames("sys_mini", 4);
	public ImageIcon[] sysRestoreIcons = frames("sys_restore", 4);
	public ImageIcon[] navigatorIcons = frames("navigator", 4);

	// top menu icons and the menu labels drawn for Korean and Japanese
	public ImageIcon[] mousekbIcons = frames("mousekb", 4);
	/**
	 * Each top-menu icon strip pairs with the Korean and Japanese label images below, which are
	 * separate files rather than frames of a strip.
	 */
	public ImageIcon[] painterIcons = frames("painter", 4);
	public ImageIcon[] screenIcons = frames("screen", 4);
	public ImageIcon[] toolIcons = frames("tool", 4);
	public ImageIcon[] additionIcons = frames("addition", 4);
	public ImageIcon[] ratioMarkIcons = frames("ratio_mark", 4);
	/**
	 * Each label comes as four files per menu and language, and suffixes _0 to _3 fill the plain,
	 * rollover, pressed and disabled fields in the same order as indexes 0 to 3 of a four-frame
	 * array.
	 */
	public ImageIcon mousekbKorIcon = icon("label_kor_mousekb_0");
	public ImageIcon mousekbKorRolloverIcon = icon("label_kor_mousekb_1");
	public ImageIcon mousekbKorPressedIcon = icon("label_kor_mousekb_2");
	public ImageIcon mousekbKorDisabledIcon = icon("label_kor_mousekb_3");
	public ImageIcon mousekbJpnIcon = icon("label_jpn_mousekb_0");
	public ImageIcon mousekbJpnRolloverIcon = icon("label_jpn_mousekb_1");
	public ImageIcon mousekbJpnPressedIcon = icon("label_jpn_mousekb_2");
	public ImageIcon mousekbJpnDisabledIcon = icon("label_jpn_mousekb_3");
	public ImageIcon painterKorIcon = icon("label_kor_painter_0");
	public ImageIcon painterKorRolloverIcon = icon("label_kor_painter_1");
	public ImageIcon painterKorPressedIcon = icon("label_kor_painter_2");
	public ImageIcon painterKorDisabledIcon = icon("label_kor_painter_3");
	public ImageIcon painterJpnIcon = icon("label_jpn_painter_0");
	public ImageIcon painterJpnRolloverIcon = icon("label_jpn_painter_1");
	public ImageIcon painterJpnPressedIcon = icon("label_jpn_painter_2");
	public ImageIcon painterJpnDisabledIcon = icon("label_jpn_painter_3");
	public ImageIcon screenKorIcon = icon("label_kor_screen_0");
	public ImageIcon screenKorRolloverIcon = icon("label_kor_screen_1");
	public ImageIcon screenKorPressedIcon = icon("label_kor_screen_2");
	public ImageIcon screenKorDisabledIcon = icon("label_kor_screen_3");
	public ImageIcon screenJpnIcon = icon("label_jpn_screen_0");
	public ImageIcon screenJpnRolloverIcon = icon("label_jpn_screen_1");
	public ImageIcon screenJpnPressedIcon = icon("label_jpn_screen_2");
	public ImageIcon screenJpnDisabledIcon = icon("label_jpn_screen_3");
	public ImageIcon toolKorIcon = icon("label_kor_tool_0");
	public ImageIcon toolKorRolloverIcon = icon("label_kor_tool_1");
	public ImageIcon toolKorPressedIcon = icon("label_kor_tool_2");
	public ImageIcon toolKorDisabledIcon = icon("label_kor_tool_3");
	public ImageIcon toolJpnIcon = icon("label_jpn_tool_0");
	public ImageIcon toolJpnRolloverIcon = icon("label_jpn_tool_1");
	public ImageIcon toolJpnPressedIcon = icon("label_jpn_tool_2");
	public ImageIcon toolJpnDisabledIcon = icon("label_jpn_tool_3");
	public ImageIcon additionKorIcon = icon("label_kor_addition_0");
	public ImageIcon additionKorRolloverIcon = icon("label_kor_addition_1");
	public ImageIcon additionKorPressedIcon = icon("label_kor_addition_2");
	public ImageIcon additionKorDisabledIcon = icon("label_kor_addition_3");
	public ImageIcon additionJpnIcon = icon("label_jpn_addition_0");
	public ImageIcon additionJpnRolloverIcon = icon("label_jpn_addition_1");
	public ImageIcon additionJpnPressedIcon = icon("label_jpn_addition_2");
	public ImageIcon additionJpnDisabledIcon = icon("label_jpn_addition_3");

	// menu items
	public ImageIcon[] settingIcons = frames("setting", 4);
	/**
	 * Like the other four-frame arrays, each menu-item strip gives frame i at x = i * (width / 4).
	 */
	public ImageIcon[] alwaysTopIcons = frames("always_top", 4);
	public ImageIcon[] revFolderIcons = frames("rev_folder", 4);
	public ImageIcon[] viewerLockIcons = frames("viewer_lock", 4);
	public ImageIcon[] mouseTraceIcons = frames("mouse_trace", 4);
	public ImageIcon[] lazerArrowIcons = frames("lazer_arrow", 4);
	public ImageIcon[] lazerCircleIcons = frames("lazer_circle", 4);
	public ImageIcon[] ctrlAltDelIcons = frames("ctrl_alt_del", 4);
	public ImageIcon[] langConvIcons = frames("lang_conv", 4);
	public ImageIcon[] shapeIcons = frames("shape", 4);
	public ImageIcon[] lineIcons = frames("line", 4);
	public ImageIcon[] rectIcons = frames("rect", 4);
	public ImageIcon[] circleIcons = frames("circle", 4);
	public ImageIcon[] arrowIcons = frames("arrow", 4);
	public ImageIcon[] lineThickIcons = frames("line_thick", 4);
	public ImageIcon[] lineColorIcons = frames("line_color", 4);
	public ImageIcon[] allEraseIcons = frames("all_erase", 4);
	public ImageIcon[] crossIcons = frames("cross", 4);
	public ImageIcon[] remoteMonitorIcons = frames("remote_monitor", 4);
	public ImageIcon[] scrNavigatorIcons = frames("scr_navigator", 4);
	public ImageIcon[] userRatioIcons = frames("user_ratio", 4);
	public ImageIcon[] autoRatioIcons = frames("auto_ratio", 4);
	public ImageIcon[] realRatioIcons = frames("real_ratio", 4);
	public ImageIcon[] fullScreenIcons = frames("full_screen", 4);
	public ImageIcon[] remoteScreenLockIcons = frames("remote_screen_lock", 4);
	public ImageIcon[] saveScreenIcons = frames("save_screen", 4);
	public ImageIcon[] urlSendIcons = frames("url_send", 4);
	public ImageIcon[] fileSendIcons = frames("file_send", 4);
	public ImageIcon[] fileReceiveIcons = frames("file_receive", 4);
	public ImageIcon[] clipboardIcons = frames("clipboard", 4);
	public ImageIcon[] sendScreenIcons = frames("send_screen", 4);
	public ImageIcon[] chatIcons = frames("chat", 4);
	public ImageIcon[] recordStartIcons = frames("record_start", 4);
	public ImageIcon[] recordStopIcons = frames("record_stop", 4);
	public ImageIcon[] favoriteIcons = frames("favorite", 4);
	public ImageIcon[] systemInfoIcons = frames("system_info", 4);
	public ImageIcon[] processInfoIcons = frames("process_info", 4);

	// dialogs
	public ImageIcon networkIcon = icon("network");
	/**
	 * The dialog images load whole; the three color icons are separate files, not frames of one
	 * strip.
	 */
	public ImageIcon controlTypeIcon = icon("control_type");
	public ImageIcon screenColorIcon = icon("screen_color");
	public ImageIcon screenQualityIcon = icon("screen_quality");
	public ImageIcon resolutionIcon = icon("resolution");
	public ImageIcon thumbIcon = icon("thumb");
	public ImageIcon trackIcon = icon("track");
	public ImageIcon stepIcon = icon("step");
	public ImageIcon color8Icon = icon("color8");
	public ImageIcon color16Icon = icon("color16");
	public ImageIcon color32Icon = icon("color32");
	public ImageIcon lockIcon = icon("lock");
	/**
	 * This is a one-frame array: with n = 1, w is the full width, so the single icon covers the
	 * whole image but is still kept in an array like the strips.
	 */
	public ImageIcon[] fileIcons = frames("file", 1);

	// drawing cursors
	public ImageIcon freehandCursorIcon = icon("cursor_freehand");
	/**
	 * The cursor images load as plain icons, like the rest; nothing here sets a hot spot.
	 */
	public ImageIcon lineCursorIcon = icon("cursor_line");
	public ImageIcon rectCursorIcon = icon("cursor_rect");
	public ImageIcon ovalCursorIcon = icon("cursor_oval");

	/**
	 * Resolves resources/image/<name>.png from the classpath root through the class loader, so the
	 * name carries no leading slash; try-with-resources closes the stream once decoding ends.
	 */
	private static BufferedImage read(String name) {
		try (InputStream in = ImageResources.class.getClassLoader().getResourceAsStream("resources/image/" + name + ".png")) {
			// A name with no resource gives a null stream, and ImageIO.read rejects a null input
			// with IllegalArgumentException, which the catch below does not handle; if no
			// installed reader recognizes the data, ImageIO.read returns null.
			return ImageIO.read(in);
		} catch (IOException e) {
			// Only read failures become IllegalStateException, carrying the image name; thrown
			// from a field initializer, it aborts construction.
			throw new IllegalStateException("image " + name, e);
		}
	}

	private static ImageIcon icon(String name) {
		// The icon keeps the PNG's own size; nothing is scaled.
		return new ImageIcon(read(name));
	}

	/** Cuts a strip into n frames of equal width. */
	private static ImageIcon[] frames(String name, int n) {
		BufferedImage strip = read(name);
		// Integer division drops leftover columns: a 97-pixel strip with n = 4 gives w = 24,
		// frames at x 0, 24, 48 and 72, and column 96 unused.
		int w = strip.getWidth() / n;
		ImageIcon[] icons = new ImageIcon[n];
		// Each getSubimage frame shares its pixel data with the strip instead of copying it, and
		// spans the strip's full height.
		for (int i = 0; i < n; i++)
			icons[i] = new ImageIcon(strip.getSubimage(i * w, 0, w, strip.getHeight()));
		// The array always has length n, with frames in left-to-right order.
		return icons;
	}
}
