/*
 * Lets the user edit the saturation level and pick a saturated-pixel colour for the gray-scale and
 * false-colour tables, in a window of its own. The constructor only stores the viewer and the
 * shared properties. createAndShowGUI builds the widgets through setUpPanel and loads their
 * starting values from the properties. While the window is open, each colour chooser's listener
 * keeps a Color field up to date. Apply parses the level, writes it and the six RGB components
 * back into the properties, passes them to Thoth.setProperties and asks the viewer to refresh.
 * Close disposes of the frame, so edits that were never applied do not reach the properties.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for editing the saturation level and the saturated-pixel colors of both color tables.
 * Edits stay in this panel's fields until Apply writes them into Thoth's properties.
 */
public class FitsImageSaturationSettingsPanel extends JPanel implements ActionListener {

	private String panelTitle = "Settings for Saturated Pixels";
	/**
	 * setUpPanel adds a titled border only when this string is not empty.
	 */
	private String borderTitle = "Settings for Saturated Pixels";

	/**
	 * After pack, createAndShowGUI forces the frame to this 500 x 625 size.
	 */
	private int panelSizeX = 500;
	private int panelSizeY = 625;

	/**
	 * The level read from the properties when the panel was built; Apply falls back to it when the
	 * text cannot be parsed.
	 */
	private double saturationLevelDefault;
	private double saturationLevel;

	private JFrame frame;
	private JButton applyButton;
	private JButton closeButton;
	private Properties properties;
	private FitsImageViewer fitsImageViewerPanel;
	private JColorChooser grayScaleTableColorChooser;
	private JColorChooser falseColorTableColorChooser;
	private JTabbedPane tabbedPane;
	/**
	 * Hold the most recent colour picks; Apply writes their RGB components to the properties.
	 */
	private Color falseColorTableSaturatedPixelColor;
	private Color grayScaleTableSaturatedPixelColor;
	private JTextField saturationLevelTextField;

	/**
	 * Builds no widgets, so createAndShowGUI must be called before any button can act.
	 */
	public FitsImageSaturationSettingsPanel(FitsImageViewer fivp, Thoth t) {
		this.fitsImageViewerPanel = fivp;
		// Apply writes back into Thoth's properties.
		this.properties = Thoth.getProperties();
	}

	private void setUpPanel() {
		//
		// Create the widget panel.
		// 
		JPanel widgetPanel = new JPanel();
		// Puts the saturation label and its text field side by side.
		GridLayout widgetPanelLayout = new GridLayout(1, 2, 10, 10);
		widgetPanel.setLayout(widgetPanelLayout);

		String bunit = fitsImageViewerPanel.getBUNIT();
		JLabel saturationLevelLabel = new JLabel(String.format("Saturation level (%s):", bunit));
		widgetPanel.add(saturationLevelLabel);
		// Needs the saturationLevel property to be set to a number, otherwise Double.valueOf
		// throws.
		saturationLevelDefault = Double.valueOf(properties.getProperty("saturationLevel"));
		// Shows the level in %e form, so 50000 appears as 5.000000e+04 in locales that use a
		// period.
		saturationLevelTextField = new JTextField(String.format("%.6e", saturationLevelDefault), 5);
		widgetPanel.add(saturationLevelTextField);

		// Each colour component property must hold an integer from 0 to 255, otherwise
		// Integer.valueOf or the Color constructor throws.
		int grayScaleTableSaturatedPixelRed = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorRed"));
		int grayScaleTableSaturatedPixelGreen = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorGreen"));
		int grayScaleTableSaturatedPixelBlue = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorBlue"));
		grayScaleTableSaturatedPixelColor = new Color(grayScaleTableSaturatedPixelRed,
				grayScaleTableSaturatedPixelGreen,
				grayScaleTableSaturatedPixelBlue);
		// The listener sits on the selection model, so every pick updates the colour field at
		// once, not only when Apply is pressed.
		GrayScaleTableColorChooserChangeHandler grayScaleColorChooserChangeHandler = new GrayScaleTableColorChooserChangeHandler();
		this.grayScaleTableColorChooser = new JColorChooser(grayScaleTableSaturatedPixelColor);
		grayScaleTableColorChooser.getSelectionModel().addChangeListener(grayScaleColorChooserChangeHandler);
		grayScaleTableColorChooser.setBorder(BorderFactory.createTitledBorder(
				"Choose Saturated-Pixel Color for Gray-Scale Table"));
		int falseColorTableSaturatedPixelRed = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorRed"));
		int falseColorTableSaturatedPixelGreen = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorGreen"));
		int falseColorTableSaturatedPixelBlue = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorBlue"));
		falseColorTableSaturatedPixelColor = new Color(falseColorTableSaturatedPixelRed,
				falseColorTableSaturatedPixelGreen,
				falseColorTableSaturatedPixelBlue);
		FalseColorTableColorChooserChangeHandler falseColorColorChooserChangeHandler = new FalseColorTableColorChooserChangeHandler();
		falseColorTableColorChooser = new JColorChooser(falseColorTableSaturatedPixelColor);
		falseColorTableColorChooser.getSelectionModel().addChangeListener(falseColorColorChooserChangeHandler);
		falseColorTableColorChooser.setBorder(BorderFactory.createTitledBorder(
				"Choose Saturated-Pixel Color for False-Color Table"));
		// The gray-scale chooser is the first tab and the false-colour chooser the second.
		tabbedPane = new JTabbedPane();
		tabbedPane.add("For Gray-Scale Table...", grayScaleTableColorChooser);
		tabbedPane.add("For False-Color Table...", falseColorTableColorChooser);
		
		//
		// Create the button panel.
		// 
		JPanel buttonPanel = new JPanel();
		GridLayout buttonPanelLayout = new GridLayout(1, 2, 10, 10);
		buttonPanel.setLayout(buttonPanelLayout);

		applyButton = new JButton("Apply");
		applyButton.setToolTipText("Apply selected settings.");
		applyButton.setActionCommand("apply");
		applyButton.addActionListener(this);
		buttonPanel.add(applyButton);

		closeButton = new JButton("Close");
		closeButton.setToolTipText("Close window.");
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		//
		// Lay out the panel. 
		// 
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		
		c.ipadx = 5;
		c.ipady = 5;
		c.insets = new Insets(10, 10, 10, 10);

		// Three rows: the tabbed choosers span rows 0 to 3, the level field is on row 4 and the
		// buttons are on row 5.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(tabbedPane, c);
		add(tabbedPane);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(widgetPanel, c);
		add(widgetPanel);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(buttonPanel, c);
		add(buttonPanel);

		if(!borderTitle.equals("")) {
			// Put a border on the panel.
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(10, 10, 10, 10),
					BorderFactory.createTitledBorder(borderTitle)));
		}
	}

	public void createAndShowGUI() {
		frame = new JFrame(panelTitle);
		// The widgets are built before pack, so pack measures them, and setSize then replaces that
		// size.
		setUpPanel();
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setOpaque(true); //content panes must be opaque
		frame.setContentPane(this);
		frame.pack();

		frame.setSize(panelSizeX, panelSizeY);

		// Opens the window 100 pixels right of and below the viewer.
		Point pointOfMainGUI = fitsImageViewerPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
		frame.setLocation(pointOfFrame);

		frame.setVisible(true);
		// Pressing Enter triggers Close, not Apply.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();
	}

	/**
	 * Copies the chooser's colour into the field only when it is non-null, so the last good pick
	 * is kept.
	 */
	private class GrayScaleTableColorChooserChangeHandler implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent evt) {
			Color cc = grayScaleTableColorChooser.getColor();
			if (cc != null) {
				grayScaleTableSaturatedPixelColor = cc;
			}
		}
	}

	private class FalseColorTableColorChooserChangeHandler implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent evt) {
			Color cc = falseColorTableColorChooser.getColor();
			if (cc != null) {
				falseColorTableSaturatedPixelColor = cc;
			}
		}
	}

	/**
	 * Text such as "abc" falls back to the level loaded at open, and "1e5" gives 100000.0.
	 */
	private void setSaturationLevel() {
		try {
			String s = saturationLevelTextField.getText();
			try {
				this.saturationLevel = Double.valueOf(s);
			} catch (NumberFormatException nfException) {
				this.saturationLevel = this.saturationLevelDefault;
			}
		} catch (NullPointerException npException) {
			this.saturationLevel = this.saturationLevelDefault;
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Closing writes nothing, so the properties keep their earlier values.
		if (evt.getActionCommand().equals("close")) {
			frameDispose();
		} else if (evt.getActionCommand().equals("apply")) {
			setSaturationLevel();
			String s, v;
			s = "saturationLevel";
			// Locale.ROOT makes the stored number always use a period as the decimal separator,
			// for example 1.000000e+05 for 100000.
			v = String.format(Locale.ROOT, "%.6e", this.saturationLevel);
			properties.setProperty(s, v);
			properties.setProperty("grayScaleTableSaturatedPixelColorRed", String.format("%d", grayScaleTableSaturatedPixelColor.getRed()));
			properties.setProperty("grayScaleTableSaturatedPixelColorGreen", String.format("%d", grayScaleTableSaturatedPixelColor.getGreen()));
			properties.setProperty("grayScaleTableSaturatedPixelColorBlue", String.format("%d", grayScaleTableSaturatedPixelColor.getBlue()));
			properties.setProperty("falseColorTableSaturatedPixelColorRed", String.format("%d", falseColorTableSaturatedPixelColor.getRed()));
			properties.setProperty("falseColorTableSaturatedPixelColorGreen", String.format("%d", falseColorTableSaturatedPixelColor.getGreen()));
			properties.setProperty("falseColorTableSaturatedPixelColorBlue", String.format("%d", falseColorTableSaturatedPixelColor.getBlue()));
			// The properties are written back first, then the viewer refreshes; the string passed
			// to refresh names this method as the caller.
			Thoth.setProperties(properties);
			fitsImageViewerPanel.refresh("FitsImageSaturationSettingsPanel:actionPerformed");
		}
	}

	/**
	 * Needs createAndShowGUI to have run first, because frame is set only there.
	 */
	public void frameDispose() {
		frame.dispose();
	}

}
