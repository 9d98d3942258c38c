package ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicBorders;

import app.AppContext;
import resource.ImageResources;
import decorder.viewer.channel.PaletteMessage;
import decorder.viewer.channel.ResolutionMessage;

/**
 * This class create the panel to setup remote control config.
 */
public class ScreenSettingsPanel extends JPanel implements Refreshable {

	/** The Main CaptionPanel */
	CaptionPanel parent = null;

	/** The icons */
	private ImageResources icons = null;

	/** The title Font */
	private Font titleFont = null;

	/** The content font */
	private Font font = null;

	/** The Border for the GroupBox */
	private SoftBevelBorder border = null;

	/** The OK button */
	JButton okButton = null;

	/** The cancel button */
	JButton cancelButton = null;

	/** The apply button */
	JButton applyButton = null;

	/** The color label */
	private JLabel colorLabel = null;

	/** The resolution label */
	private JLabel resolutionLabel = null;

	/** The depth label */
	private JLabel depthLabel = null;

	/** The panel has the quality slider and its labels */
	private JPanel sliderPanel = null;

	/** The description panel */
	private JTextPane descriptionPane = null;

	/** The network combo box */
	JComboBox networkCombo = null;

	/** The control mode combobox */
	private JComboBox controlCombo = null;

	/** The autoScroll checkbox */
	JCheckBox autoScrollBox = null;

	/** The panning checkbox */
	JCheckBox panningBox = null;

	/** The color slider */
	ColorSlider2 colorSlider = null;

	/** The quality slider */
	private StepSlider qualitySlider = null;

	/** The resolution slider */
	LineSlider resolutionSlider = null;

	/** The colorbit slider */
	ColorSlider depthSlider = null;

	/** The control mode index */
	private int controlIndex = 1;

	/** The resolutionlist */
	private ArrayList resolutions = new ArrayList();

	/** The color depths */
	private ArrayList colorDepths = new ArrayList();

	/** The resolution */
	Rectangle resolution = null;

	/** The color depth */
	int colorDepth = 0;

	/** The resolution index */
	int resolutionIndex = 0;

	/** The depth index */
	int depthIndex = 0;

	/** The button font */
	private Font fallbackFont;

	/** the button height */
	private int buttonHeight = 24;

	/**
	 * Create the Screen Settings panel.
	 * 
	 * @param parent
	 *            The main caption panel.
	 */
	public ScreenSettingsPanel(CaptionPanel parent) {

		// Store the parent
		this.parent = parent;

		// Init the components
		initComponents();

		// Add the listeners.
		addListeners();
	}

	/**
	 * Creates and lays out all components.
	 */
	private void initComponents() {

		// Set the button height
		if (AppContext.uiType == 1) {
			// Device 1 gets taller buttons. createButtonPanel reads this field, so it must be set
			// before the button panel is built below.
			buttonHeight = 33;
		}

		// Get the icons
		icons = AppContext.getInstance().getImageResources();

		// Get the content font
		font = AppContext.getInstance().getDefaultFont();

		// Create the title font.
		titleFont = new Font("title", Font.BOLD, 12);

		// Create the border.
		border = new SoftBevelBorder(SoftBevelBorder.LOWERED, new Color(106, 161, 189),
				new Color(106, 161, 189));

		// Setup the interface elements
		stylePanel(this);

		// Connection settings panel
		JPanel panel_connectSettings = createConnectionPanel();

		// Share screen panel
		JPanel panel_screenMode = createShareScreenPanel();

		// Scroll panel
		JPanel panel_scrolling = createScrollPanel();

		// Button panel
		JPanel panel_confirm = createButtonPanel();

		// Setting panel bounds
		if (AppContext.uiType == 0) {
			// Every panel uses a null layout, so these bounds are the only placement. The button
			// panel ends at y 440, which matches the setSize height below.
			panel_connectSettings.setBounds(1, 1, 314, 187);
			panel_screenMode.setBounds(1, 192, 314, 160);
			panel_scrolling.setBounds(1, 358, 314, 50);
			panel_confirm.setBounds(1, 395, 314, 45);
		} else if (AppContext.uiType == 1) {
			// On device 1 the offsets depend on the Java specification version reported at run
			// time. From 1.6 on the middle two panels sit a few pixels higher.
			if (System.getProperty("java.specification.version").equals("1.5")) {
				panel_connectSettings.setBounds(1, 1, 314, 187);
				panel_screenMode.setBounds(1, 192, 314, 160);
				panel_scrolling.setBounds(1, 358, 314, 50);
				panel_confirm.setBounds(1, 395, 314, 45);
			} else {
				panel_connectSettings.setBounds(1, 1, 314, 187);
				panel_screenMode.setBounds(1, 189, 314, 160);
				panel_scrolling.setBounds(1, 350, 314, 47);
				panel_confirm.setBounds(1, 395, 314, 45);
			}
		}

		// Add the panels
		add(panel_connectSettings);
		add(panel_screenMode);
		add(panel_scrolling);
		add(panel_confirm);

		// Load the last settings
		loadSettings();

		// Fill the resolution list.
		if (AppContext.osType == 1) {
			// This runs after loadSettings because both need the sliders built by the create
			// methods. Only platform 1 fills the resolution and depth sliders, so on other
			// platforms the resolution and colorDepth fields keep their initial values.
			refreshResolutions();
		}

		// Load scroll settings
		loadPreferences();

		// Setup the dialog size
		setSize(315, 440);

	}

	/**
	 * Registers the listeners on the controls.
	 */
	private void addListeners() {

		// Listener to handle actions.
		MouseListener listener = new SettingsMouseListener(this);

		// Add the action listener to the network combo box
		networkCombo.addActionListener(new NetworkComboListener(this));

		// add the mouseactions listeners
		okButton.addMouseListener(listener);
		// The buttons and sliders share one listener, which tells them apart by event source. The
		// network combo listener is registered only here, after initComponents, so the selection
		// made in loadSettings fires no switchView call.
		cancelButton.addMouseListener(listener);
		applyButton.addMouseListener(listener);
		colorSlider.addMouseListener(listener);
		qualitySlider.addMouseListener(listener);
		resolutionSlider.addMouseListener(listener);
		depthSlider.addMouseListener(listener);
	}

	/**
	 * Creates the connection panel.
	 * 
	 * @return The connection panel.
	 */
	private JPanel createConnectionPanel() {

		// Create the panel
		JPanel panel_connectSettings = new JPanel();

		// Style the main context panel
		stylePanel(panel_connectSettings);

		// Create the title border
		panel_connectSettings.setBorder(createTitledBorder(AppContext.getInstance().getString("S_DEFAULT_CONNECT")));

		// Context Text for the settings panel
		String connectPanelContext = AppContext.getInstance().getString("S_CONNECTCONTEXT");

		// The Text pane with the context text
		JTextPane connectTextPane = new JTextPane();
		connectTextPane.setText(connectPanelContext);
		connectTextPane.setFont(font);
		connectTextPane.setOpaque(false);
		connectTextPane.setEditable(false);
		connectTextPane.setForeground(Color.WHITE);

		// Create the Network label
		JLabel label_network = new JLabel(AppContext.getInstance().getString("S_NETWORK"), icons.networkIcon, JLabel.LEFT);
		label_network.setFont(font);
		label_network.setForeground(Color.WHITE);

		// Create the Control mode label
		JLabel label_controls = new JLabel(AppContext.getInstance().getString("S_CONTROLTYPE"), icons.controlTypeIcon,
				JLabel.LEFT);
		label_controls.setFont(font);
		label_controls.setForeground(Color.WHITE);

		// Create the screen color label
		JLabel label_color = new JLabel(AppContext.getInstance().getString("S_SCREENCOLOR"), icons.screenColorIcon, JLabel.LEFT);
		label_color.setFont(font);
		label_color.setForeground(Color.WHITE);

		// Create the screen quality label
		JLabel label_quality = new JLabel(AppContext.getInstance().getString("S_SCREENQUALITY"), icons.screenQualityIcon,
				JLabel.LEFT);
		label_quality.setFont(font);
		label_quality.setForeground(Color.WHITE);

		// The combo box network types
		networkCombo = new JComboBox();
		networkCombo.setFont(font);
		networkCombo.addItem(AppContext.getInstance().getString("S_GENERALNETWORK"));
		networkCombo.addItem(AppContext.getInstance().getString("S_RAPIDNETWORK"));

		// The combo box control mode
		controlCombo = new JComboBox();
		controlCombo.setFont(font);

		// Put the values in the combo boxes
		if (AppContext.osType == 1) {
			controlCombo.addItem(AppContext.getInstance().getString("S_RAPIDCONTROLMODE"));
			controlCombo.addItem(AppContext.getInstance().getString("S_GRAPHICCONTROLMODE"));
		} else if (AppContext.osType == 2) {
			controlCombo.addItem(AppContext.getInstance().getString("S_GRAPHICCONTROLMODE"));
			// Platform 2 lists a single entry, so loadSettings must select index 0 rather than the
			// default 1.
			controlIndex = 0;
		}

		// The color slider
		colorSlider = new ColorSlider2();

		// The color label
		colorLabel = new JLabel("True Color");
		colorLabel.setFont(font);
		colorLabel.setForeground(Color.WHITE);

		// The low color label
		JLabel label_color_l = new JLabel("Low");

		// The high color label
		JLabel label_color_h = new JLabel("High");
		label_color_l.setFont(font);
		label_color_h.setFont(font);
		label_color_l.setForeground(Color.WHITE);
		label_color_h.setForeground(Color.WHITE);

		// The quality slider
		qualitySlider = new StepSlider();

		// The panel that holds the slider
		sliderPanel = new JPanel();
		sliderPanel.setOpaque(false);
		sliderPanel.add(label_color_l);
		sliderPanel.add(qualitySlider);
		sliderPanel.add(label_color_h);

		// The context for the description panel
		String descriptionPanelContext = AppContext.getInstance().getString("S_SCREENCOLOR_CONTEXT");

		// The description text pane
		descriptionPane = new JTextPane();
		descriptionPane.setText(descriptionPanelContext);
		descriptionPane.setFont(font);
		if (AppContext.language == 3) {
			descriptionPane.setFont(new Font("EN_Text1", Font.PLAIN, 12));
		}
		descriptionPane.setOpaque(false);
		descriptionPane.setEditable(false);
		descriptionPane.setForeground(Color.WHITE);
		// The description pane overlaps the quality slider panel. switchView keeps exactly one of
		// the two visible, and this pane stays hidden until loadSettings calls updateColorLabel.
		descriptionPane.setVisible(false);

		// Set the component bounds
		connectTextPane.setBounds(9, 14, 302, 34);
		label_network.setBounds(15, 53, 120, 24);
		label_controls.setBounds(15, 84, 120, 24);
		label_color.setBounds(15, 113, 100, 24);
		label_quality.setBounds(15, 155, 100, 24);
		networkCombo.setBounds(130, 55, 175, 20);
		controlCombo.setBounds(130, 86, 175, 20);
		colorSlider.setBounds(130, 112, 175, 22);
		colorLabel.setBounds(190, 134, 75, 20);
		sliderPanel.setBounds(127, 148, 185, 35);
		descriptionPane.setBounds(131, 150, 190, 34);

		// Add the components
		panel_connectSettings.add(connectTextPane);
		panel_connectSettings.add(label_network);
		panel_connectSettings.add(label_controls);
		panel_connectSettings.add(label_color);
		panel_connectSettings.add(label_quality);
		panel_connectSettings.add(networkCombo);
		panel_connectSettings.add(controlCombo);
		panel_connectSettings.add(colorSlider);
		panel_connectSettings.add(colorLabel);
		panel_connectSettings.add(sliderPanel);
		panel_connectSettings.add(descriptionPane);

		// Return the panel
		return panel_connectSettings;

	}

	/**
	 * Creates the screen mode panel
	 * 
	 * @return The screen mode panel.
	 */
	private JPanel createShareScreenPanel() {

		// Create the panel
		JPanel panel_screenMode = new JPanel();

		// Style the main context panel
		stylePanel(panel_screenMode);

		// Create the title border
		panel_screenMode.setBorder(createTitledBorder(AppContext.getInstance().getString("S_SHARESCREEN")));

		// Context Text for the settings panel
		String screenPanelContext = AppContext.getInstance().getString("S_REMOTESCREEN_CONTEXT");

		// The Text pane with the context text
		JTextPane screenTextPane = new JTextPane();
		screenTextPane.setText(screenPanelContext);
		screenTextPane.setFont(font);
		screenTextPane.setOpaque(false);
		screenTextPane.setEditable(false);
		screenTextPane.setForeground(Color.WHITE);

		// Create the resolution label
		JLabel label_resolution = new JLabel(AppContext.getInstance().getString("S_REMOTERESOLUTION"), icons.resolutionIcon,
				JLabel.LEFT);
		label_resolution.setFont(font);
		label_resolution.setForeground(Color.WHITE);

		// Create the screen color icon
		JLabel label_icon_color = new JLabel(icons.screenColorIcon);

		// Create the screen color label
		JLabel label_color = new JLabel(AppContext.getInstance().getString("S_REMOTESCREEN_COLOR"));
		label_color.setFont(font);
		label_color.setForeground(Color.WHITE);

		// The Resolution label
		resolutionLabel = new JLabel("1680 x 1050");
		resolutionLabel.setFont(font);
		resolutionLabel.setForeground(Color.WHITE);

		// The color label
		depthLabel = new JLabel("32 Bit Color");
		depthLabel.setFont(font);
		depthLabel.setForeground(Color.WHITE);

		// The resolution slider
		resolutionSlider = new LineSlider();

		// The color depth slider
		depthSlider = new ColorSlider();

		// Set the component bounds
		screenTextPane.setBounds(10, 17, 300, 34);
		label_resolution.setBounds(18, 63, 100, 24);
		label_icon_color.setBounds(15, 108, 30, 24);
		label_color.setBounds(46, 108, 70, 24);
		resolutionLabel.setBounds(190, 83, 100, 25);
		depthLabel.setBounds(190, 128, 100, 25);
		resolutionSlider.setBounds(130, 63, 175, 24);
		depthSlider.setBounds(130, 107, 175, 25);

		// Add the components
		panel_screenMode.add(screenTextPane);
		panel_screenMode.add(label_resolution);
		panel_screenMode.add(label_icon_color);
		panel_screenMode.add(label_color);
		panel_screenMode.add(resolutionLabel);
		panel_screenMode.add(depthLabel);
		panel_screenMode.add(resolutionSlider);
		panel_screenMode.add(depthSlider);

		// Disable the remote screen settings on platform 2
		if (AppContext.osType == 2) {
			// Platform 2 never calls refreshResolutions, so these controls are shown greyed out.
			label_resolution.setForeground(Color.GRAY);
			label_color.setForeground(Color.GRAY);
			resolutionLabel.setForeground(Color.GRAY);
			depthLabel.setForeground(Color.GRAY);
			resolutionSlider.setThumbVisible(false);
			depthSlider.setThumbVisible(false);
		}

		// Return the panel
		return panel_screenMode;
	}

	/**
	 * Creates the screen scroll panel.
	 * 
	 * @return The scroll panel.
	 */
	private JPanel createScrollPanel() {

		// Create the panel
		JPanel panel_scrolling = new JPanel();

		// Style the main context panel
		stylePanel(panel_scrolling);

		// Create the title border
		panel_scrolling.setBorder(createTitledBorder(AppContext.getInstance().getString("S_SCREENSCROLL")));

		// Create the autoscroll checkbox
		autoScrollBox = new JCheckBox(AppContext.getInstance().getString("S_AUTOSCROLL"));
		autoScrollBox.setFont(font);
		autoScrollBox.setForeground(Color.WHITE);
		autoScrollBox.setOpaque(false);
		autoScrollBox.setBounds(15, 20, 120, 20);

		// Create the panning checkbox
		panningBox = new JCheckBox(AppContext.getInstance().getString("S_PANNING"));
		panningBox.setFont(font);
		panningBox.setForeground(Color.WHITE);
		panningBox.setOpaque(false);
		panningBox.setBounds(150, 20, 150, 20);

		// Add the components
		panel_scrolling.add(autoScrollBox);
		panel_scrolling.add(panningBox);

		return panel_scrolling;
	}

	/**
	 * This method is used to fall back on a non customized font.
	 * 
	 * @return The button font.
	 */
	private Font getFallbackFont() {
		// The font is created once on first use and shared by all three buttons. Device 0 asks for
		// a specific named font and other devices use Arial, both plain at 11 points.
		if (fallbackFont == null) {
			if (AppContext.uiType == 0) {
				fallbackFont = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 11);
			} else {
				fallbackFont = new Font("Arial", Font.PLAIN, 11);
			}
		}

		return fallbackFont;
	}

	/**
	 * Creates the button panel.
	 * 
	 * @return The button panel.
	 */
	private JPanel createButtonPanel() {

		// The button panel
		JPanel panel_confirm = new JPanel();
		panel_confirm.setBackground(AppContext.getInstance().getBackgroundColor());
		// With a null layout, the buttons appear only where setBounds places them.
		panel_confirm.setLayout(null);

		// The OK button
		okButton = createButton(AppContext.getInstance().getString("S_OK"));

		// The cancel button
		cancelButton = createButton(AppContext.getInstance().getString("S_CANCEL"));

		// The apply button
		applyButton = createButton(AppContext.getInstance().getString("S_APPLY"));

		// set the button bounds
		okButton.setBounds(75, 15, 75, buttonHeight);
		// Buttons are 75 wide with a 5 pixel gap, starting at x 75, 155 and 235. Their height
		// follows buttonHeight, which is 24, or 33 on device 1.
		cancelButton.setBounds(155, 15, 75, buttonHeight);
		applyButton.setBounds(235, 15, 75, buttonHeight);

		// Add the buttons to the button panel
		panel_confirm.add(okButton);
		panel_confirm.add(cancelButton);
		panel_confirm.add(applyButton);

		// Return the panel
		return panel_confirm;
	}

	/**
	 * Creates a styled button.
	 * 
	 * @return The button.
	 */
	private JButton createButton(String text) {

		JButton button = new JButton(text);
		// With the content area unfilled, the button paints no default background and the panel
		// colour shows through.
		button.setContentAreaFilled(false);
		// Set the button background color
		button.setBackground(AppContext.getInstance().getBackgroundColor());

		// These defaults must match SettingsMouseListener.mouseExited, which restores black on
		// device 1 and white elsewhere.
		if (AppContext.uiType == 1) {
			button.setForeground(Color.BLACK);
		} else {
			button.setForeground(Color.WHITE);
		}

		// Create the button border
		BasicBorders.ButtonBorder b = new BasicBorders.ButtonBorder(new Color(72, 166, 173), Color.DARK_GRAY, new Color(76,
				138, 143), new Color(72, 166, 173));
		button.setBorder(b);

		// Set the button font
		button.setFont(getFallbackFont());

		return button;
	}

	/**
	 * Defines the style for a setting panel.
	 * 
	 * @param panel
	 *            The panel to style.
	 */
	private static void stylePanel(JPanel panel) {

		// Panel appearance
		panel.setLayout(null);
		panel.setBackground(AppContext.getInstance().getBackgroundColor());

	}

	/**
	 * Creates a titled border
	 * 
	 * @param caption
	 *            The caption (title) of the border.
	 * @return The borderd object.
	 */
	private TitledBorder createTitledBorder(String caption) {

		// Create the group box border
		TitledBorder tBorder = new TitledBorder(border, caption);
		tBorder.setTitleFont(titleFont);
		tBorder.setTitleColor(Color.WHITE);

		return tBorder;
	}

	/**
	 * Change the screen color description.
	 * 
	 * @param type
	 *            "desc" shows the description, anything else the slider.
	 */
	final void switchView(String type) {
		// Any value other than "desc", including "slider", shows the quality slider. A null type
		// throws NullPointerException from equals.
		if (type.equals("desc")) {
			descriptionPane.setVisible(true);
			sliderPanel.setVisible(false);
		} else {
			descriptionPane.setVisible(false);
			sliderPanel.setVisible(true);
		}
	}

	/**
	 * This method loads the current connection settings into the controls.
	 */
	public final void loadSettings() {

		// Load network type
		if (AppContext.getInstance().getNetworkType() == 'Z'
				|| AppContext.getInstance().getNetworkType() == 'J') {
			// 'Z' and 'J' both map to index 0, and getNetworkType tells them apart by the colour
			// slider. Any other network type leaves the combo unchanged.
			networkCombo.setSelectedIndex(0);
		} else if (AppContext.getInstance().getNetworkType() == 'R') {
			networkCombo.setSelectedIndex(1);
		}

		// Set the control mode index
		if (AppContext.getInstance().getControlMode() == 'D' && AppContext.osType == 1) {

			// On platform 1, 'D' is index 0 and 'P' is controlIndex, which is 1. On other
			// platforms both modes select controlIndex, which is 0, the only entry.
			controlCombo.setSelectedIndex(0);
		} else if (AppContext.getInstance().getControlMode() == 'P' && AppContext.osType == 1) {
			controlCombo.setSelectedIndex(controlIndex);
		}else if ((AppContext.getInstance().getControlMode() == 'D' || AppContext.getInstance().getControlMode() == 'P') && AppContext.osType != 1) {
		    controlCombo.setSelectedIndex(controlIndex);
		}

		// Set the bits per pixel setting
		if (AppContext.getInstance().getBitsPerPixel() == 2) {
			// This is the inverse of getBitsPerPixel. 15 and 16 both select position 2, which
			// getBitsPerPixel reads back as 16, so a stored 15 makes hasSettingsChanged return
			// true. Unlisted values leave the slider where it was.
			colorSlider.setPosition(0);
		} else if (AppContext.getInstance().getBitsPerPixel() == 8) {
			colorSlider.setPosition(1);
		} else if (AppContext.getInstance().getBitsPerPixel() == 15 || AppContext.getInstance().getBitsPerPixel() == 16) {
			colorSlider.setPosition(2);
		} else if (AppContext.getInstance().getBitsPerPixel() == 24) {
			colorSlider.setPosition(3);
		}

		// Set the jpeg quality setting
		if (AppContext.getInstance().getJpgQuality() == 10) {
			// This is the inverse of getJpgQuality: 10, 30, 50, 70 and 90 map to steps 0 to 4. Any
			// other quality leaves the step unchanged.
			qualitySlider.selectStep(0);
		} else if (AppContext.getInstance().getJpgQuality() == 30) {
			qualitySlider.selectStep(1);
		} else if (AppContext.getInstance().getJpgQuality() == 50) {
			qualitySlider.selectStep(2);
		} else if (AppContext.getInstance().getJpgQuality() == 70) {
			qualitySlider.selectStep(3);
		} else if (AppContext.getInstance().getJpgQuality() == 90) {
			qualitySlider.selectStep(4);
		}

		// Update the color label
		updateColorLabel();
	}

	/**
	 * This method saves the scroll settings to the preferences.
	 */
	void saveSettings() {

		// The node is the one for this class's package. The keys must match those read in
		// loadPreferences.
		Preferences preferences = Preferences.userNodeForPackage(ScreenSettingsPanel.class);

		// save settings to preferences
		preferences.putBoolean("AutoScroll", autoScrollBox.isSelected());
		preferences.putBoolean("Panning", panningBox.isSelected());

	}

	/**
	 * This method loads the scroll settings from the preferences.
	 */
	private void loadPreferences() {

		Preferences preferences = Preferences.userNodeForPackage(ScreenSettingsPanel.class);

		// Both options default to off when nothing has been saved yet.
		autoScrollBox.setSelected(preferences.getBoolean("AutoScroll", false));
		panningBox.setSelected(preferences.getBoolean("Panning", false));
	}

	/**
	 * Fills the resolution slider with the supported resolutions and updates
	 * the labels and the color depths.
	 */
	public final void refreshResolutions() {

		// Load the remoteSettings
		PaletteMessage remoteSettings = AppContext.getInstance().getPaletteMessage();

		// Clear the list
		resolutions.clear();
		resolutions = new ArrayList();

		// The resolution index
		int resolutionIndex = 0;

		// The resolution width and height
		int width = 0;
		int height = 0;

		// Add new resolutions
		for (int i = 0; i < remoteSettings.count; i++) {

			// Null entries are skipped and do not reset the width and height used to merge
			// neighbouring sizes.
			if (remoteSettings.entries[i] == null) {
				continue;
			}

			// Store the new resolution
			if (width != remoteSettings.entries[i].width || height != remoteSettings.entries[i].height) {

				// Only neighbouring entries of equal size are merged, so this relies on entries
				// being grouped by size. For example, 800x600@8, 800x600@16 and 1024x768@8 give
				// two resolutions.
				resolutions.add(new Rectangle(remoteSettings.entries[i].width,
						remoteSettings.entries[i].height));
			}

			// Get the new width and height
			width = remoteSettings.entries[i].width;
			height = remoteSettings.entries[i].height;

			// Store the index of the current mode
			if (i == remoteSettings.mode) {
				// The index is the list position holding the mode's size: with the example above
				// and mode 2 it is 1. If the mode entry is null, the index stays 0.
				resolutionIndex = resolutions.size() - 1;
			}
		}

		// Refresh resolution slider
		resolutionSlider.setSegmentCount(resolutions.size());
		resolutionSlider.setThumbPosition(resolutionIndex);

		// Store the resolution index
		this.resolutionIndex = resolutionIndex;

		// Update resolution
		updateResolutionLabel();

		// Refresh the colordepths
		refreshColorDepths();

		// Update the depth label
		updateDepthLabel();

	}

	/**
	 * Fills the resolution slider with the supported resolutions.
	 */
	private void refreshResolutionList() {

		// Load the remoteSettings
		PaletteMessage remoteSettings = AppContext.getInstance().getPaletteMessage();

		// Clear the list
		resolutions.clear();
		resolutions = new ArrayList();

		// The resolution index
		int resolutionIndex = 0;

		// The resolution width and height
		int width = 0;
		int height = 0;

		// Add new resolutions
		for (int i = 0; i < remoteSettings.count; i++) {

			if (remoteSettings.entries[i] == null) {
				continue;
			}

			// Store the new resolution
			if (width != remoteSettings.entries[i].width || height != remoteSettings.entries[i].height) {

				resolutions.add(new Rectangle(remoteSettings.entries[i].width,
						remoteSettings.entries[i].height));
			}

			// Get the new width and height
			width = remoteSettings.entries[i].width;
			height = remoteSettings.entries[i].height;

			// Store the index of the current mode
			if (i == remoteSettings.mode) {
				resolutionIndex = resolutions.size() - 1;
			}
		}

		// Refresh resolution slider
		resolutionSlider.setSegmentCount(resolutions.size());
		resolutionSlider.setThumbPosition(resolutionIndex);

		// Store the resolution index
		this.resolutionIndex = resolutionIndex;

	}

	/**
	 * Fills the depth slider with the color depths of the current resolution.
	 */
	private void refreshColorDepths() {

		// Get the remote settings
		PaletteMessage remoteSettings = AppContext.getInstance().getPaletteMessage();

		// The current resolution
		int modeWidth = remoteSettings.entries[remoteSettings.mode].width;
		// This is the current mode's size, and only depths offered at this size are listed below.
		int modeHeight = remoteSettings.entries[remoteSettings.mode].height;
		int colorIndex = 0;

		// Index Offset
		int offset = remoteSettings.mode;

		// Find the first entry with the current resolution
		while (offset >= 0) {
			// Walk back from the mode over nulls and entries of the same size to find where this
			// size begins. For 800x600@8, @16 and @32 with mode 2, offset ends at -1 and the start
			// index is 0.
			if (remoteSettings.entries[offset] == null) {
				offset--;
				continue;
			}

			if (modeWidth != remoteSettings.entries[offset].width
					|| modeHeight != remoteSettings.entries[offset].height) {
				break;
			}

			offset--;
		}

		// Get start index
		int startIndex = Math.max(0, offset + 1);

		// The list of depth slider images
		ArrayList values = new ArrayList();

		// Current maximum entries
		int maxEntries = 0;

		// Clear the list
		colorDepths.clear();
		colorDepths = new ArrayList();

		// List all color depths of the current resolution
		for (int i = startIndex; i < remoteSettings.count; i++) {
			if (remoteSettings.entries[i] == null) {
				continue;
			}

			if (modeWidth != remoteSettings.entries[i].width
					|| modeHeight != remoteSettings.entries[i].height) {
				break;
			}

			// 8 and 16 get their own icons, and anything above 16 shares the 32-bit icon. Other
			// depths add neither an icon nor a colorDepths entry, and take no slider position.
			if (remoteSettings.entries[i].bitsPerPixel == 8) {
				values.add(depthSlider.getIcons().color8Icon);
				colorDepths.add(new Integer(remoteSettings.entries[i].bitsPerPixel));
			} else if (remoteSettings.entries[i].bitsPerPixel == 16) {
				values.add(depthSlider.getIcons().color16Icon);
				colorDepths.add(new Integer(remoteSettings.entries[i].bitsPerPixel));
			} else if (remoteSettings.entries[i].bitsPerPixel > 16) {
				values.add(depthSlider.getIcons().color32Icon);
				colorDepths.add(new Integer(remoteSettings.entries[i].bitsPerPixel));
			} else {
				continue;
			}

			// This marks the slider position of the mode's depth. With the example above and mode
			// 2, it is position 2.
			if (remoteSettings.entries[remoteSettings.mode].bitsPerPixel == remoteSettings.entries[i].bitsPerPixel) {
				colorIndex = maxEntries;
			}

			// Increase the current maximum entries
			maxEntries++;

			// We have only room for three entries
			if (maxEntries >= 3) {
				// So colorDepths never holds more than three values, and depth slider positions
				// run from 0 to 2.
				break;
			}
		}

		// Refresh the color slider
		depthSlider.setColors(values);
		depthSlider.setThumbPosition(colorIndex);

		// This is the baseline hasResolutionChanged compares against.
		this.depthIndex = colorIndex;

	}

	/**
	 * update the label for high color or true color.
	 */
	final void updateColorLabel() {

		// Positions 0 to 3 follow getBitsPerPixel: 2, 8, 16 and 24 bits. The quality slider shows
		// only for True Color on network index 0, the case getNetworkType reports as 'J'. Every
		// other combination shows the description.
		if (colorSlider.getPosition() == 0) {
			colorLabel.setText("4 Colors");
			switchView("desc");
		} else if (colorSlider.getPosition() == 1) {
			colorLabel.setText("256 Colors");
			switchView("desc");
		} else if (colorSlider.getPosition() == 2) {
			colorLabel.setText("High Color");
			switchView("desc");
		} else if (colorSlider.getPosition() == 3 && networkCombo.getSelectedIndex() == 0) {
			colorLabel.setText("True Color");
			switchView("slider");
		} else {
			colorLabel.setText("True Color");
			switchView("desc");
		}
	}

	/**
	 * Update the Resolution label
	 */
	final void updateResolutionLabel() {

		// This also stores the chosen size for sendResolution. The slider position must lie
		// within resolutions, or get throws IndexOutOfBoundsException. 1024x768 gives "1024 x
		// 768".
		resolution = (Rectangle) resolutions.get(resolutionSlider.getPosition());

		resolutionLabel.setText(new StringBuilder(String.valueOf(resolution.width)).append(" x ")
				.append(resolution.height).toString());
	}

	/**
	 * Updates the color depth label.
	 */
	final void updateDepthLabel() {

		// Depths above 8 read as bits and lower ones as a colour count: 16 gives "16 Bit Color",
		// and 8 gives 1 << 8 = "256 Colors".
		colorDepth = ((Integer) colorDepths.get(depthSlider.getPosition())).intValue();

		if (colorDepth > 8) {
			depthLabel.setText(new StringBuilder(String.valueOf(colorDepth)).append(" Bit Color")
					.toString());
		} else {
			depthLabel.setText(new StringBuilder(String.valueOf(1 << colorDepth)).append(" Colors")
					.toString());
		}
	}

	/**
	 * Checks if the remote connection settings have Changed.
	 * 
	 * @return true if any change was detected.
	 */
	boolean hasSettingsChanged() {

		// Check for changes
		if (getNetworkType() != AppContext.getInstance().getNetworkType()) {
			// Each getter re-derives its code from the controls, so these comparisons match
			// exactly what changeSettings would be sent.
			return true;
		}

		// Check for changes
		if (getControlMode() != AppContext.getInstance().getControlMode()) {
			return true;
		}

		// Check for changes
		if (getBitsPerPixel() != AppContext.getInstance().getBitsPerPixel()) {
			return true;
		}

		// Check for changes
		if (getJpgQuality() != AppContext.getInstance().getJpgQuality()) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the resolution or depth has changed.
	 * 
	 * @return true if the resolution or depth slider was moved.
	 */
	boolean hasResolutionChanged() {

		// Check resolution slider position
		if (resolutionSlider.getPosition() != resolutionIndex) {
			// This compares slider positions with those stored by the last refresh, not the sizes
			// themselves.
			return true;
		}

		// Check depth slider position
		if (depthSlider.getPosition() != depthIndex) {
			return true;
		}

		return false;
	}

	/**
	 * Sends a new pixel mode to the server
	 * 
	 * @post The resolution message is send to the server.
	 */
	void sendResolution() {
		// Create a new resolution message
		ResolutionMessage resolutionMsg = new ResolutionMessage();

		// Setup information
		resolutionMsg.width = resolution.width;
		// resolution and colorDepth hold what updateResolutionLabel and updateDepthLabel last
		// stored, so those methods must have run before this one.
		resolutionMsg.height = resolution.height;
		resolutionMsg.colorBit = colorDepth;

		// Log action
		System.out.println(new StringBuilder("sendResolution(width)    : ")
				.append(resolutionMsg.width).toString());
		System.out.println(new StringBuilder("sendResolution(height)   : ")
				.append(resolutionMsg.height).toString());
		System.out.println(new StringBuilder("sendResolution(colorBit) : ")
				.append(resolutionMsg.colorBit).toString());

		// Send the message
		AppContext.getInstance().getScreenViewer().sendMessage(resolutionMsg);

	}

	/**
	 * Get the compression type.
	 * 
	 * @return The type of compression together with the bits per pixel.
	 */
	final char getNetworkType() {

		// Store the network index and the color setting
		int idx = networkCombo.getSelectedIndex();
		int color = colorSlider.getPosition();

		// 'R' covers any index other than 0 and 1, such as -1 when nothing is selected.
		char networkType = 'R';

		// Make sure the combo box selection can be interpreteted.
		if (idx == 0) {
			// 'J' is returned only for network 0 with True Color at position 3; otherwise network
			// 0 gives 'Z'. updateColorLabel ties the quality slider to this same case.
			if (color != 3) { // Not True Color
				networkType = 'Z';
			} else if (color == 3) { // True Color
				networkType = 'J';
			}
		} else if (idx == 1) {
			// RapidNetwork mode
			networkType = 'R';
		}

		return networkType;
	}

	/**
	 * Get the control mode.
	 * 
	 * @return The control mode, from combo index.
	 */
	final char getControlMode() {

		// The control mode index
		int idx = 1;
		// Only platform 1 has a combobox for selecting
		if (AppContext.osType == 1) {

			// Other platforms keep idx at 1 and so always report 'P'.
			idx = controlCombo.getSelectedIndex();
		}

		// 'P' also covers any unmatched index.
		char controlMode = 'P';

		// Make sure the combo box selection can be interpreteted.
		if (idx == 0) {
			controlMode = 'D';
		} else if (idx == 1) {
			controlMode = 'P';
		}

		return controlMode;
	}

	/**
	 * Get the bits per pixel.
	 * 
	 * @return The value for bits per pixel, from color slider.
	 */
	final int getBitsPerPixel() {

		// The color slider position
		int color = colorSlider.getPosition();

		// Positions 0 to 3 give 2, 8, 16 and 24 bits, and any other position falls back to 24.
		int bitsPerPixel = 24;

		// Map the slider position to bits per pixel
		if (color == 0) {
			bitsPerPixel = 2;
		} else if (color == 1) {
			bitsPerPixel = 8;
		} else if (color == 2) {
			bitsPerPixel = 16;
		} else if (color == 3) {
			bitsPerPixel = 24;
		}

		return bitsPerPixel;
	}

	/**
	 * Get the Jpeg Quality.
	 * 
	 * @return The value for jpeg Quality, from quality slider.
	 */
	final int getJpgQuality() {

		// The quality slider position
		int quality = qualitySlider.getPosition();

		// Steps 0 to 4 give 10 to 90 in steps of 20, and any other step falls back to 90.
		int jpgQuality = 90;

		// Map the slider position to a jpeg quality
		if (quality == 0) {
			jpgQuality = 10;
		} else if (quality == 1) {
			jpgQuality = 30;
		} else if (quality == 2) {
			jpgQuality = 50;
		} else if (quality == 3) {
			jpgQuality = 70;
		} else if (quality == 4) {
			jpgQuality = 90;
		}

		return jpgQuality;
	}

	/**
	 * The creates the standard mouselistener interface
	 * 
	 * @return MouseListener.
	 */
	private MouseListener createMouseListener() {
		return new SettingsMouseListener(this);
	}

	/**
	 * Creates the network combo action listener.
	 * 
	 * @return ActionListener.
	 */
	private ActionListener createActionListener() {
		return new NetworkComboListener(this);
	}

	/**
	 * The main refresh method.
	 */
	public final void refresh() {

	}

}
