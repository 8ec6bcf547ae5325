/*
 * Shows an aperture subimage as a rotatable 3D surface chart in its own window, with controls for
 * the color scale, for saving a PNG and for saving preferences. The constructor first loads
 * settings from the shared APT properties and writes them straight back. It then copies the pixel
 * values from ImageCalculator into a square array, optionally scaled by the flux conversion, while
 * tracking their minimum and maximum. createChart wraps that array in a Function3D that the
 * SurfaceRenderer samples on a grid, and the minimum and maximum bound every color scale.
 * createAndShowGUI must run after construction to put the panel in a frame; actionPerformed then
 * swaps color scales on the stored renderer and copies each changed choice back into the
 * properties.
 */
package edu.taldetor.ipac.apt;

import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DFactory;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.axis.ValueAxis3D;
import org.jfree.chart3d.data.function.Function3D;
import org.jfree.chart3d.graphics3d.Dimension3D;
import org.jfree.chart3d.graphics3d.Drawable3D;
import org.jfree.chart3d.export.ExportUtils;
import org.jfree.chart3d.legend.LegendAnchor;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart3d.renderer.RainbowScale;
import org.jfree.chart3d.renderer.xyz.SurfaceRenderer;
import org.jfree.chart3d.Orientation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

/**
 * Panel and listener in one: it lays out the chart beside a column of controls and handles every
 * button and radio event itself, so each control's action command string must match a case in
 * actionPerformed.
 */
public class ApertureImageSurfaceChart3D extends JPanel implements ActionListener {

    /**
     * Grid samples per axis for the surface renderer, used for both x and z; parsed from the
     * grid-axis-samples property, or 90 when that property is missing or not an integer.
     */
    private int xSamples;
    /**
     * Side length in pixels of the aperture subimage, set in createDataSet from the image width;
     * the array is built nsize by nsize from that width alone.
     */
    private int nsize;
    /**
     * Offset from chart coordinates to array indices: (nsize - 1) / 2 with integer division, so
     * nsize 21 gives 10 and nsize 20 gives 9.
     */
    private int nhalf;
	/**
	 * Pixel values after any flux conversion, indexed [row][column]; the surface function picks
	 * rows by z and columns by x.
	 */
	private double[][] image;
	private int fluxConvFlag;
	private int noSkyFlag;
	private double fluxConv;
	/**
	 * Running minimum of the pixel values, lowered in createDataSet; with dmax it is the range of
	 * every color scale built here. NaN pixels fail both comparisons and never move either bound.
	 */
	private double dmin = ExtendedMath.BIGGESTDOUBLE;
	private double dmax = -ExtendedMath.BIGGESTDOUBLE;
	private String apertureLocation;
	private String imageFitsFilename;
	private String chartTitle;
	private String fluxDataTitle;
	private String fluxDataUnits;
	private String bunit;
    private String apertureImageSurfaceChart3DPngImageFile;
	/**
	 * Grid samples as the text stored in the properties, kept beside xSamples so the text written
	 * back matches the parsed value or its default; it is also shown in the label under the chart.
	 */
	private String apertureImageSurfaceChart3DGridAxisSamples;
	/**
	 * Selected scale as "rainbow", "cubehelix" or "custom"; any other stored text is treated as
	 * custom by the constructor and createChart.
	 */
	private String apertureImageSurfaceChart3DColorScale;
	/**
	 * Custom gradient end colors kept as strings for Integer.decode, such as "0x000000"; the upper
	 * one defaults to "0xffffff".
	 */
	private String apertureImageSurfaceChart3DCustomColorScaleLowerColor;
	private String apertureImageSurfaceChart3DCustomColorScaleUpperColor;
	private ControlJFrame controlJFrame;
	private ImageCalculator imageCalculator;
	private JFrame frame;
	private JButton customLowerColor;
	private JButton customUpperColor;
	private JButton savePreferences;
	private JButton savePNG;
	private JButton closeWindow;
	/**
	 * Static, so all instances share the Properties object last fetched from APT.getProperties.
	 */
	private static Properties properties;
	private Chart3DPanel chartPanel;
	private JOptionPane helpDialog;
	/**
	 * Kept from createChart so that color-scale changes in actionPerformed apply to the live
	 * chart.
	 */
	private SurfaceRenderer renderer;
	private String[] radioButtonNames = { "Rainbow", "Cubehelix", "Custom" };
	/**
	 * Number of color-scale radio buttons; it sizes the button array and the radio panel grid, and
	 * actionPerformed uses it as the "not a radio command" marker.
	 */
	private int NRADIOBUTTONS = radioButtonNames.length;
	/**
	 * Index into radioButtonNames of the selected scale: 0 rainbow, 1 cubehelix, 2 custom.
	 */
	private int selectedIndex;
	private JRadioButton[] radioButton;
      
    /**
     * Properties must be read and re-stored before anything else, because the color-scale name,
     * grid samples and custom colors read there feed the chart built below. An fcf of 1 scales
     * pixels by fc; a nonzero fcf titles the value axis with fdt and fdu instead of the default
     * title and b.
     */
    public ApertureImageSurfaceChart3D(String title,
    		ControlJFrame cjf, ImageCalculator imgCalc,
    		int nsf, int fcf, double fc,
    		String fdt, String fdu, String b) {

        chartTitle = title;
        controlJFrame = cjf;
    	imageCalculator = imgCalc;
        noSkyFlag = nsf;
        fluxConvFlag = fcf;
        fluxConv = fc;
        fluxDataTitle = fdt;
        fluxDataUnits = fdu;
       	bunit = b;
    	
		// Storing right after loading writes defaults into the properties for any keys that were
		// missing.
		getApertureImageSurfaceChart3DProperties();
		setApertureImageSurfaceChart3DProperties();
			
		// The stored scale name picks the radio button that starts selected; anything other than
		// rainbow or cubehelix falls to Custom.
		if (apertureImageSurfaceChart3DColorScale.equals("rainbow")) {
        	selectedIndex = 0;
		} else if (apertureImageSurfaceChart3DColorScale.equals("cubehelix")) {
        	selectedIndex = 1;
		} else {
        	selectedIndex = 2;
		}
        
        // Create 2D dataset representing 3D surface, where
        // row = z-range, column = x-range.
        image = createDataSet();
        // createDataSet must run first, since createChart reads image, nhalf, dmin and dmax.
        chartPanel = createDemoPanel();
        chartPanel.setPreferredSize(new Dimension(1000, 700));
        
        // nsize is known only after createDataSet, so this label is built after it.
        JLabel imageLabel = new JLabel(
        "Represented via "
        + apertureImageSurfaceChart3DGridAxisSamples + "x"
        + apertureImageSurfaceChart3DGridAxisSamples
        + "-sample bilinear interpolation at aperture location on subimage of size "
        + nsize + "x" + nsize + " pixels.  Drag mouse to rotate chart.");
        
        JPanel leftPanel = new JPanel();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		leftPanel.setLayout(gridbag);
	        
		// ---------- chartPanel ----------
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.insets = new Insets(10, 10, 10, 10);
	    c.fill = GridBagConstraints.NONE;
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 1;
	    // The chart spans five grid rows, so the label below it goes in row 5.
	    c.gridheight = 5;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.anchor = GridBagConstraints.CENTER;
	    gridbag.setConstraints(chartPanel, c);
	    leftPanel.add(chartPanel);
	        
		// ---------- imageLabel ----------
	    c.fill = GridBagConstraints.NONE;
	    c.gridx = 0;
	    c.gridy = 5;
	    c.gridwidth = 1;
	    c.gridheight = 1;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.anchor = GridBagConstraints.CENTER;
	    gridbag.setConstraints(imageLabel, c);
	    leftPanel.add(imageLabel);
	        	        
	    add(leftPanel);
	        
		// ----- Add Buttons -----
		
        JPanel buttonPanel = new JPanel();
        
        JLabel colorScaleLabel = new JLabel("Color Scale:");
        
        ButtonGroup radioGroup = new ButtonGroup();
        // Action commands equal the button captions, which is how actionPerformed matches a radio
        // event back to its index.
        radioButton = new JRadioButton[NRADIOBUTTONS];
       	JPanel radioPanel = new JPanel(new GridLayout(NRADIOBUTTONS, 1, 0, 0));
        for (int i = 0; i < NRADIOBUTTONS; i++) {
            radioButton[i] = new JRadioButton(radioButtonNames[i]);
            radioButton[i].setActionCommand(radioButtonNames[i]);
            radioButton[i].addActionListener(this);
            radioGroup.add(radioButton[i]);
			radioPanel.add(radioButton[i]);
        }
        // Selecting a button in code fires no action event, so the renderer keeps the scale
        // createChart gave it.
        radioButton[selectedIndex].setSelected(true);
               
        customLowerColor = new JButton("Lower Color");
        customLowerColor.setActionCommand("customLowerColor");
        customLowerColor.addActionListener(this);
        
        customUpperColor = new JButton("Upper Color");
        customUpperColor.setActionCommand("customUpperColor");
        customUpperColor.addActionListener(this);

		// The lower and upper color buttons are enabled only under the custom scale;
		// actionPerformed reapplies this rule on each radio change.
		if (apertureImageSurfaceChart3DColorScale.equals("rainbow")) {
	        customLowerColor.setEnabled(false);
	        customUpperColor.setEnabled(false);
		} else if (apertureImageSurfaceChart3DColorScale.equals("cubehelix")) {
	        customLowerColor.setEnabled(false);
	        customUpperColor.setEnabled(false);
		} else {
	        customLowerColor.setEnabled(true);
	        customUpperColor.setEnabled(true);
		}
        
        // Buttons in the right-hand panel.
        
        savePreferences = new JButton("Save Preferences");
        savePreferences.setActionCommand("savePreferences");
        savePreferences.addActionListener(this);
        
        savePNG = new JButton("Save PNG Image");
        savePNG.setActionCommand("savePNG");
        savePNG.addActionListener(this);
        
        closeWindow = new JButton("Close Window");
        closeWindow.setActionCommand("closeWindow");
        closeWindow.addActionListener(this);
        
		// The right-hand controls stack in column 0, rows 0 to 7, with the radio panel taking two
		// rows.
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
        buttonPanel.setLayout(gridbag2);
        
        c2.ipadx = 0;
        c2.ipady = 0;
        c2.insets = new Insets(10, 10, 10, 10);
        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 0;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(colorScaleLabel, c2);
        buttonPanel.add(colorScaleLabel);

        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 1;
        c2.gridwidth = 1;
        c2.gridheight = 2;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(radioPanel, c2);
        buttonPanel.add(radioPanel);

        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 3;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(customLowerColor, c2);
        buttonPanel.add(customLowerColor);

        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 4;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(customUpperColor, c2);
        buttonPanel.add(customUpperColor);

        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 5;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(savePreferences, c2);
        buttonPanel.add(savePreferences);

        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 6;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(savePNG, c2);
        buttonPanel.add(savePNG);

        c2.fill = GridBagConstraints.NONE;
        c2.gridx = 0;
        c2.gridy = 7;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.CENTER;
        gridbag2.setConstraints(closeWindow, c2);
        buttonPanel.add(closeWindow);

        add(buttonPanel);
	}
        
    /**
     * Creates a panel holding the surface chart.
     *
     * @return A panel.
     */
    public Chart3DPanel createDemoPanel() {
        // Builds a new chart on each call, and that call also replaces the renderer field.
        return new Chart3DPanel(createChart());
    }

    /**
     * Called once from the constructor; dmin and dmax are never reset, so a second call could only
     * widen the range.
     */
    private double[][] createDataSet() {
    	
    	// Read the aperture subimage, apply the flux conversion if requested,
    	// and track the dmin and dmax values of the data.
        
    	Image apertureImageData = imageCalculator.getApertureImageData();
       	// The aperture image's title and subtitle become the location shown after the chart title
       	// and the filename in the chart subtitle.
       	apertureLocation = apertureImageData.getImageTitle();
       	imageFitsFilename = apertureImageData.getImageSubTitle();
    	nsize = apertureImageData.getImageWidth();
    	nhalf = (nsize - 1)/2;
        System.out.printf("nsize = %d\n", nsize);

        double[][] data = new double[nsize][nsize];
		for (int i = 0; i < nsize; i++) {
			for (int j = 0; j < nsize; j++) {
				data[i][j] = apertureImageData.getImagePixelValue(i, j);
				// With fluxConvFlag 1 every pixel is multiplied before the min and max are taken,
				// so the color range follows the converted values: pixel 2.0 with fluxConv 0.5
				// stores 1.0.
				if (fluxConvFlag == 1) {
					data[i][j] = data[i][j]*fluxConv;
				}
	            if (data[i][j] < dmin) {
	            	dmin = data[i][j];
	            }
	            if (data[i][j] > dmax) {
	            	dmax = data[i][j];
	            }
	        }
		}
        System.out.printf("dmin, dmax = %f, %f\n", dmin, dmax);
    	return data;
    }

    private Chart3D createChart() {

    	// Surface function backed by the image data; NaN pixels are drawn as 0.
        Function3D function = new Function3D() {
            // The renderer calls this at each grid sample. x and z become indices through
            // ExtendedMath.nint plus nhalf: with nsize 21 and nhalf 10, an x of -10 that nint
            // keeps at -10 reads column 0.
            public double getValue(double x, double z) {
            	int xpt = ExtendedMath.nint(x) + nhalf;
            	int ypt = ExtendedMath.nint(z) + nhalf;
            	double value = image[ypt][xpt];
            	// dmin and dmax were found without NaN pixels, so the 0.0 drawn here may lie
            	// outside the color range.
            	if (Double.isNaN(value)) {
            		value = 0.0;
            	}
            	return value;
            }
        };
        
        // ----------
        // Define chart
        // ----------

    	String yLabel;
        // Flag 0 titles the value axis with APT's default title and bunit, any other value with
        // fluxDataTitle and fluxDataUnits. Only the first character is upper-cased and the rest
        // lowered, so "FLUX DENSITY" becomes "Flux density"; the title must be non-empty for
        // substring(0, 1).
        if (fluxConvFlag == 0) {
        	String title = APT.getDefaultTitle();
            yLabel = title.substring(0, 1).toUpperCase() + title.substring(1, title.length()).toLowerCase() + " (" + bunit + ")";
        } else {
            yLabel = fluxDataTitle.substring(0, 1).toUpperCase() + fluxDataTitle.substring(1, fluxDataTitle.length()).toLowerCase() + " (" + fluxDataUnits + ")";
        }

        String subTitle = "Image filename = " + imageFitsFilename;

        // After the function come the x, value (y) and z axis labels; the z axis runs along the
        // image's second pixel direction and so is labelled Y.
        Chart3D chart = Chart3DFactory.createSurfaceChart(
                chartTitle + " " + apertureLocation, subTitle,
                function,
                "X (pixels w.r.t. aperture center)",
                yLabel,
                "Y (pixels w.r.t. aperture center)");

        XYZPlot plot = (XYZPlot) chart.getPlot();
        // Equal extents make the plot box a cube whatever the data range.
        plot.setDimensions(new Dimension3D(10, 10, 10));
        
        ValueAxis3D xAxis = plot.getXAxis();
        // From -nhalf to nhalf - 1, so with nhalf 10 the x samples run from -10 to 9 and map to
        // columns 0 to 19; z is bounded the same way for rows.
        xAxis.setRange(-nhalf, nhalf-1);

        ValueAxis3D zAxis = plot.getZAxis();
        zAxis.setRange(-nhalf, nhalf-1);

        // The cast holds because createSurfaceChart installs a SurfaceRenderer.
        renderer = (SurfaceRenderer) plot.getRenderer();
        
        // The same three-way choice actionPerformed makes later; every scale spans dmin to dmax.
        // Custom colors go through Integer.decode, so a stored value it cannot parse throws
        // NumberFormatException here.
        if (apertureImageSurfaceChart3DColorScale.equals("rainbow")) {
        	renderer.setColorScale(new RainbowScale(new Range(dmin, dmax)));
		} else if (apertureImageSurfaceChart3DColorScale.equals("cubehelix")) {
	        renderer.setColorScale(new MyCubehelixColorScale(new Range(dmin, dmax), new Color(0, 0, 0), new Color(255, 255, 255)));
		} else {
	        renderer.setColorScale(new MyGradientColorScale(new Range(dmin, dmax), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleLowerColor)), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleUpperColor))));		}
        renderer.setDrawFaceOutlines(true);
        // Both directions use xSamples, giving an xSamples by xSamples grid, 90 by 90 by default.
        renderer.setXSamples(xSamples);
        renderer.setZSamples(xSamples);
        // Orson Charts 2 fits the value axis to the surface only when the data change, not when the
        // x and z ranges are set, so it is fitted here to the ranges set above.
        plot.getYAxis().configureAsYAxis(plot);

        chart.setLegendPosition(LegendAnchor.BOTTOM_RIGHT, Orientation.VERTICAL);
        
        return chart;
    }

	/**
	 * Create and display window with ApertureImageSurfaceChart3D.
	 */
	public void createAndShowGUI() {

		// Disposing on close frees only this window and leaves the main control frame open.
		frame = new JFrame(chartTitle);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Create and set up the content pane.
		setOpaque(true); // content panes must be opaque
		frame.setContentPane(this);

		// Display the window.
		frame.pack();

		// The window opens 100 pixels right of and below the main control frame;
		// getLocationOnScreen needs that frame to be showing.
		Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
		Point pointOfFrame = new Point((int) pointOfMainGUI.getX()+100, (int) pointOfMainGUI.getY()+100);
		frame.setLocation(pointOfFrame);
	      
    	frame.setVisible(true);
    	// Pressing Return triggers Close Window.
    	frame.getRootPane().setDefaultButton(closeWindow);  // set RETURN key to default to closeWindow
    	closeWindow.requestFocus();
	      
	}
      
	/**
	 * A radio command changes the scale, stores it, then matches none of the later string checks;
	 * every other control is told apart by its action string.
	 */
	public void actionPerformed(ActionEvent evt) {

    	int i;
        // Linear search for the command among the radio names; i ends at NRADIOBUTTONS when none
        // matched.
        for (i = 0; i < NRADIOBUTTONS; i++) {
        	if (evt.getActionCommand().equals(radioButtonNames[i])) {
        		break;
        	}
        }
        if (i != NRADIOBUTTONS) {
        	selectedIndex = i;
        	System.out.printf("Radio button selected: i =  %d\n", i);
        	if (i == 0) {
		        renderer.setColorScale(new RainbowScale(new Range(dmin, dmax)));
            	apertureImageSurfaceChart3DColorScale = "rainbow";
		        customLowerColor.setEnabled(false);
		        customUpperColor.setEnabled(false);
        	} else if (i == 1) {
		        renderer.setColorScale(new MyCubehelixColorScale(new Range(dmin, dmax), new Color(0, 0, 0), new Color(255, 255, 255)));
            	apertureImageSurfaceChart3DColorScale = "cubehelix";
		        customLowerColor.setEnabled(false);
		        customUpperColor.setEnabled(false);
        	} else {
		        renderer.setColorScale(new MyGradientColorScale(new Range(dmin, dmax), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleLowerColor)), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleUpperColor))));
            	apertureImageSurfaceChart3DColorScale = "custom";
		        customLowerColor.setEnabled(true);
		        customUpperColor.setEnabled(true);
        	}
        	// Only the shared properties change here.
        	setApertureImageSurfaceChart3DColorScale();
        }

    	if (evt.getActionCommand().equals("savePNG")) {
			// The chooser opens at the last saved PNG path with that file preselected.
			JFileChooser fc = new JFileChooser(apertureImageSurfaceChart3DPngImageFile);
			ImageFileFilter filter = new ImageFileFilter();
			fc.setFileFilter(filter);
			fc.setSelectedFile(new File(apertureImageSurfaceChart3DPngImageFile));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setDialogTitle("Save 3D Surface Chart As PNG Image");
			fc.setSelectedFile(new File(apertureImageSurfaceChart3DPngImageFile));

			int returnVal = fc.showDialog(frame, "Choose");
			System.out.printf("JFileChooser returnVal =  %d\n", returnVal);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				int overwriteFlag = 1;
				// Asks before overwriting when the chosen file exists, or when its name lacks a
				// png extension and that name with .png appended, which is what will be written,
				// already exists.
				if (fc.getSelectedFile().exists() || (!filter.accept(fc.getSelectedFile()) && new File(fc.getSelectedFile().toString() + ".png").exists())) {
					overwriteFlag = 0;
					JOptionPane dialogBox = new JOptionPane();
					int[] optionSelected = new int[2];
					Object[] dialogButtons = new Object[2];
					Object defaultDialogButton = null;
					dialogButtons[0] = "No";
					dialogButtons[1] = "Yes";
					// showOptionDialog returns the index of the clicked option, so Yes (index 1)
					// means overwrite, while No (0) and closing the dialog (-1) leave
					// overwriteFlag at 0.
					optionSelected[0] = 1;
					optionSelected[1] = 0;
					defaultDialogButton = dialogButtons[0];
					// No is the default button, so a stray Return does not overwrite.
					int ans = JOptionPane.showOptionDialog(this, "This file already exists. Are you sure you want to overwrite it?", "File-Overwrite Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, APT.icon, dialogButtons, defaultDialogButton);
					System.out.printf("ans =  %d\n", ans);
					if (ans == optionSelected[0]) {
						overwriteFlag = 1;
					}
				}
				System.out.printf("overwriteFlag =  %d\n", overwriteFlag);
				if (overwriteFlag == 1) {

					// Obtain PNG-image file the user chose for saving this surface chart.

					apertureImageSurfaceChart3DPngImageFile = fc.getSelectedFile().toString();

					// If user has chosen a file with an unacceptable filename extension, handle it.
					if (!filter.accept(fc.getSelectedFile())) {
						JOptionPane helpDialog = this.helpDialog;
						JOptionPane.showMessageDialog(
								this,
								"PNG/png filename has unallowed or no filename extension:"
										+ "\n"
										+ apertureImageSurfaceChart3DPngImageFile
										+ "\n\nOnly .png and .PNG are allowed."
										+ "\nHandling this problem by concatenating .png to the filename... \n\n\n",
								"Unallowed Filename Extension",
								JOptionPane.PLAIN_MESSAGE, APT.icon);
						// For example "surface" becomes "surface.png" and "surface.jpg" becomes
						// "surface.jpg.png".
						apertureImageSurfaceChart3DPngImageFile = apertureImageSurfaceChart3DPngImageFile + ".png";
					}
					System.out
							.println("Aperture Image 3D Surface Chart PNG Image directory/filename reset to "
									+ apertureImageSurfaceChart3DPngImageFile);

					// Save PNG image of chart panel and contents.
				    Dimension dim = chartPanel.getSize();
					// The PNG is written at the chart panel's current on-screen size, so resizing
					// the window changes the image size.
					double w = dim.getWidth();
					double h = dim.getHeight();
			        Drawable3D drawable = chartPanel.getDrawable();
					ExportUtils exportUtils = new ExportUtils();
		            try {
		            	exportUtils.writeAsPNG(drawable, (int) w, (int) h, new File(apertureImageSurfaceChart3DPngImageFile));
		            	// The new path is put into the properties only after the write succeeds.
		            	setApertureImageSurfaceChart3DPngImageFile();
		    		} catch (IOException ioException) {
		    			// A failed write is reported on stderr and in a message dialog.
		    			System.err.printf("IOException...\n");
		    			JOptionPane.showMessageDialog(this, "Could not write PNG image file:\n" + apertureImageSurfaceChart3DPngImageFile, "Save PNG Image", JOptionPane.ERROR_MESSAGE);
		    		}
				}
			}
			
		} else if (evt.getActionCommand().equals("savePreferences")) {
			
			// The set methods copy each choice into the shared properties as it changes, so no
			// copying is needed before this call.
			APT.savePreferences();
        
    	} else if (evt.getActionCommand().equals("closeWindow")) {
			// Only this window closes; the control frame is untouched.
			frame.dispose();
        
    	} else if (evt.getActionCommand().equals("customLowerColor")) {
			// The chooser starts at the current lower color; cancelling returns null and leaves
			// that color unchanged.
			Color c = new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleLowerColor));
			Color cc = JColorChooser.showDialog(frame, "Choose Color for Low End of Custom Color Scale", c);
			if (cc != null) {
				// Masking with 0xffffff drops alpha so the string has six hex digits: opaque red,
				// getRGB 0xffff0000, is stored as "0xff0000".
				apertureImageSurfaceChart3DCustomColorScaleLowerColor = String
						.format("0x%06x", cc.getRGB() & 0xffffff);
				setApertureImageSurfaceChart3DCustomColorScaleLowerColor();
			}
        	// A new color shows on the chart only while custom is active; otherwise it is kept for
        	// when Custom is chosen.
        	if (apertureImageSurfaceChart3DColorScale.equals("custom")) {
		        renderer.setColorScale(new MyGradientColorScale(new Range(dmin, dmax), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleLowerColor)), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleUpperColor))));
        	}

        } else if (evt.getActionCommand().equals("customUpperColor")) {
			// Same steps as the lower color, for the high end of the gradient.
			Color c = new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleUpperColor));
			Color cc = JColorChooser.showDialog(frame, "Choose Color for High End of Custom Color Scale", c);
			if (cc != null) {
				apertureImageSurfaceChart3DCustomColorScaleUpperColor = String
						.format("0x%06x", cc.getRGB() & 0xffffff);
				setApertureImageSurfaceChart3DCustomColorScaleUpperColor();
			}
        	if (apertureImageSurfaceChart3DColorScale.equals("custom")) {
		        renderer.setColorScale(new MyGradientColorScale(new Range(dmin, dmax), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleLowerColor)), new Color(Integer.decode(apertureImageSurfaceChart3DCustomColorScaleUpperColor))));		}
        }
	}
    
	/**
	 * Fills the setting fields from the shared properties, falling back to a default for each
	 * missing key.
	 */
	private void getApertureImageSurfaceChart3DProperties() {

		properties = APT.getProperties();

		// Obtain PNG-image-file name (ultimately) saved in properties file.
		//
		String slash = System.getProperty("file.separator");
		// The default PNG path puts apertureImageSurfaceChart3D.png in the directory named by the
		// lastImageDir property, joined with the platform separator.
		String defaultPngImageFile = properties.getProperty("lastImageDir")
				+ slash + "apertureImageSurfaceChart3D.png";
		String s = properties.getProperty("apertureImageSurfaceChart3DPngImageFile");
		// trim on a missing property (null) throws NullPointerException, which selects the default
		// path.
		try {
			apertureImageSurfaceChart3DPngImageFile = s.trim();
		} catch (NullPointerException npException) { // No saved
													// apertureImageSurfaceChart3DPngImageFile
													// property exists.
            apertureImageSurfaceChart3DPngImageFile = defaultPngImageFile;
		}

		// Obtain surface-plot grid-axis samples saved in properties file.
		//
		String defaultXSamples = "90";
		apertureImageSurfaceChart3DGridAxisSamples = properties.getProperty("apertureImageSurfaceChart3DGridAxisSamples");
		try {
            // A missing or non-integer value ends in one of the catches, which reset both the
            // string and xSamples to 90.
            xSamples = Integer.valueOf(apertureImageSurfaceChart3DGridAxisSamples);
		} catch (NullPointerException npException) { // No saved
													// apertureImageSurfaceChart3DGridAxisSamples
													// property exists.
			apertureImageSurfaceChart3DGridAxisSamples = defaultXSamples;
            xSamples = Integer.valueOf(apertureImageSurfaceChart3DGridAxisSamples);
		} catch (NumberFormatException nfException) {
			apertureImageSurfaceChart3DGridAxisSamples = defaultXSamples;
            xSamples = Integer.valueOf(apertureImageSurfaceChart3DGridAxisSamples);
		}
		
		// With no stored scale the chart starts on the custom gradient, black to white by the
		// color defaults below.
		String defaultApertureImageSurfaceChart3DColorScale = new String("custom");
		apertureImageSurfaceChart3DColorScale = properties.getProperty("apertureImageSurfaceChart3DColorScale");
		if (apertureImageSurfaceChart3DColorScale == null) {
			apertureImageSurfaceChart3DColorScale = defaultApertureImageSurfaceChart3DColorScale;
		}
        System.out.printf("apertureImageSurfaceChart3DColorScale = %s\n", apertureImageSurfaceChart3DColorScale);
		// Obtain other property values (if they exist).
		//

		String defaultCustomColorScaleLowerColor = new String("0x000000");
		apertureImageSurfaceChart3DCustomColorScaleLowerColor = properties.getProperty("apertureImageSurfaceChart3DCustomColorScaleLowerColor");
		if (apertureImageSurfaceChart3DCustomColorScaleLowerColor == null) {
			apertureImageSurfaceChart3DCustomColorScaleLowerColor = defaultCustomColorScaleLowerColor;
		}

		String defaultCustomColorScaleUpperColor = new String("0xffffff");
		apertureImageSurfaceChart3DCustomColorScaleUpperColor = properties.getProperty("apertureImageSurfaceChart3DCustomColorScaleUpperColor");
		if (apertureImageSurfaceChart3DCustomColorScaleUpperColor == null) {
			apertureImageSurfaceChart3DCustomColorScaleUpperColor = defaultCustomColorScaleUpperColor;
		}
	}

	/**
	 * Writes every setting field back, so after construction the properties hold a value for each
	 * of these keys.
	 */
	private void setApertureImageSurfaceChart3DProperties() {

		setApertureImageSurfaceChart3DPngImageFile();
		setApertureImageSurfaceChart3DGridAxisSamples();
		setApertureImageSurfaceChart3DColorScale();
		setApertureImageSurfaceChart3DCustomColorScaleLowerColor();
		setApertureImageSurfaceChart3DCustomColorScaleUpperColor();

		// Remove this property if it exists.
		if (properties.getProperty("apertureImageSurfaceChart3DRainbowColorScaleFlag") != null) {
			// Drops this key so it is no longer kept in the properties.
			properties.remove("apertureImageSurfaceChart3DRainbowColorScaleFlag");
		}

	}

	/**
	 * Runs at start-up and otherwise only after a PNG is written, so a failed write keeps the
	 * previous path.
	 */
	private void setApertureImageSurfaceChart3DPngImageFile() {
		properties.setProperty("apertureImageSurfaceChart3DPngImageFile", apertureImageSurfaceChart3DPngImageFile);
	}
	
	private void setApertureImageSurfaceChart3DGridAxisSamples() {
		properties.setProperty("apertureImageSurfaceChart3DGridAxisSamples", apertureImageSurfaceChart3DGridAxisSamples);
	}
	
	private void setApertureImageSurfaceChart3DColorScale() {
		properties.setProperty("apertureImageSurfaceChart3DColorScale", apertureImageSurfaceChart3DColorScale);
	}

	private void setApertureImageSurfaceChart3DCustomColorScaleLowerColor() {
		properties.setProperty("apertureImageSurfaceChart3DCustomColorScaleLowerColor", apertureImageSurfaceChart3DCustomColorScaleLowerColor);
	}

	private void setApertureImageSurfaceChart3DCustomColorScaleUpperColor() {
		properties.setProperty("apertureImageSurfaceChart3DCustomColorScaleUpperColor", apertureImageSurfaceChart3DCustomColorScaleUpperColor);
	}

	/**
	 * Inner class used to filter PNG-image files.
	 */
	private class ImageFileFilter extends FileFilter {
		// Method to accept or reject file with an acceptable extension.
		public boolean accept(File f) {
			// Directories pass so the chooser can still list and enter them.
			if (f.isDirectory()) {
				return true;
			}

			Utils utils = new Utils();
			// getExtension already lowercases, so "chart.PNG" yields "png" and is accepted.
			String extension = utils.getExtension(f);
			if (extension != null) {
				String lowerCaseExtension = extension.toLowerCase();
				// All acceptable extensions...
				if (lowerCaseExtension.equals("png")) {
					// PNG-image file extension.
					return true;
				}
				if (lowerCaseExtension.equals("PNG")) {
					// PNG-image file extension.
					return true;
				}
				// All others are unacceptable...
				return false;
			} else {
				// A name with no extension is rejected, which leads actionPerformed to append
				// .png.
				return false;
			}
		}

		// The description of this filter.
		public String getDescription() {
			return "PNG-image files";
		}
	}

	/**
	 * Inner class that aids the filter.
	 */
	private class Utils {
		/*
		 * Get the extension of a file.
		 */
		public String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			// Uses the last dot, so "a.tar.png" gives "png".
			int i = s.lastIndexOf('.');
			// i > 0 excludes a leading dot, so ".png" has no extension; i < length - 1 excludes a
			// trailing dot, so "chart." has none either; both return null.
			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}
	}

}
