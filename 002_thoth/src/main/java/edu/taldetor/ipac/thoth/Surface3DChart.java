package edu.taldetor.ipac.thoth;

import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DFactory;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.axis.ValueAxis3D;
import org.jfree.chart3d.data.function.Function3D;
import org.jfree.chart3d.graphics3d.Dimension3D;
import org.jfree.chart3d.graphics3d.Drawable3D;
import org.jfree.chart3d.export.ExportUtils;
import org.jfree.chart3d.graphics3d.ViewPoint3D;
import org.jfree.chart3d.interaction.Chart3DMouseEvent;
import org.jfree.chart3d.interaction.Chart3DMouseListener;
import org.jfree.chart3d.legend.LegendAnchor;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart3d.renderer.RainbowScale;
import org.jfree.chart3d.renderer.xyz.SurfaceRenderer;
import org.jfree.chart3d.style.StandardChartStyle;
import org.jfree.chart3d.Orientation;

import edu.taldetor.ipac.thoth.orson.ColorScaleLegendBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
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
import edu.taldetor.ipac.apt.ExtendedMath;
import edu.taldetor.ipac.apt.MyCubehelixColorScale;
import edu.taldetor.ipac.apt.MyGradientColorScale;

/**
 * Swing panel that draws image pixel values as an interactive 3D surface with a colour bar and
 * controls for colour scale, PNG export, preferences and viewpoint. The second constructor builds
 * only the chart, for writing a PNG without showing a window.
 */
public class Surface3DChart extends JPanel implements ActionListener {

    // Input graph settings
    private boolean showColumnGridlines = true;
    private boolean showRowGridlines = true;
    private boolean showValueGridlines = true;
    private boolean invertValueAxis = false;
    private int plotTitleFontSize = 36;
    private int plotSubtitleFontSize = 24;
    private int xSamples = 0;
    private int ySamples = 0;
    private int nxsize, nysize;
    private int plotWidth, plotHeight;
    private int rowAxisLabelFontSize, columnAxisLabelFontSize, valueAxisLabelFontSize = 0;
    private int startingColumnNumber, endingColumnNumber, startingRowNumber, endingRowNumber = 0;
    private double[][] image;
    /**
     * These start near the largest finite double so any finite pixel replaces them during the
     * scan. NaN pixels never do, because every comparison with NaN is false.
     */
    private double dmin = ExtendedMath.BIGGESTDOUBLE;
    private double dmax = -ExtendedMath.BIGGESTDOUBLE;
    private double zMin, zMax = 0;
    private String chartTitle, chartSubtitle, columnAxisTitle, rowAxisTitle, valueAxisTitle = null;

    // Properties
    private String imageSurfaceChart3DPngImageFile;
    private String imageSurfaceChart3DGridAxisSamplesX;
    private String imageSurfaceChart3DGridAxisSamplesY;
    private String imageSurfaceChart3DColorScale;
    private String imageSurfaceChart3DCustomColorScaleLowerColor;
    private String imageSurfaceChart3DCustomColorScaleUpperColor;

    // Fields
    private Thoth thoth;
    private ThothPanel thothPanel;
    private JFrame frame;
    private JButton customLowerColor;
    private JButton customUpperColor;
    private JButton savePreferences;
    private JButton savePNG;
    private JButton closeWindow;
    private JButton setViewingParameters;
    
    private Properties properties;
    private Chart3DPanel chart3DPanel;
    private JOptionPane helpDialog;

    // Other
    private Image imageForSurfaceChart3D;
    private SurfaceRenderer renderer;
    /**
     * The order fixes what selectedIndex means (0 rainbow, 1 cubehelix, 2 custom). The constructor
     * mapping and the branches in actionPerformed rely on that order.
     */
    private String[] radioButtonNames = {"Rainbow", "Cubehelix", "Custom"};
    private int NRADIOBUTTONS = radioButtonNames.length;
    private int selectedIndex = 0;
    private JRadioButton[] radioButton;
    private Chart3D chart3D;
    private QueryResultsSurface3DChart queryResultsSurface3DChart = null;
    private ColorScaleLegendBuilder colorScaleLegendBuilder;

    // main Surface3DChart constructor.
    public Surface3DChart (QueryResultsSurface3DChart queryResults,
                           Thoth thothApp,
                           String title,
                           int titleFontSize,
                           String subtitle,
                           int subtitleFontSize,
                           String columnTitle,
                           String rowTitle,
                           String valueTitle,
                           int width,
                           int height,
                           boolean invertValue,
                           boolean columnGridlines,
                           boolean rowGridlines,
                           boolean valueGridlines,
                           int rowLabelFontSize,
                           int columnLabelFontSize,
                           int valueLabelFontSize,
                           int startColumn,
                           int endColumn,
                           int startRow,
                           int endRow,
                           double minZ,
                           double maxZ,
                           Image imageSource,
                           double theta,
                           double phi,
                           double rho,
                           double orientation) {

        // The steps below run in a fixed order. Properties are read, then written back so defaults
        // persist, then overridden by the graph settings. Next the data is loaded, which also sets
        // dmin/dmax, and only then is the chart built, because createChart reads image, dmin and
        // dmax.
        queryResultsSurface3DChart = queryResults;
        thoth = thothApp;
        thothPanel = thoth.getThothPanel();

        // Transfer the passed-in graph settings to the local instance, which is needed to plot it
        chartTitle = title;
        plotTitleFontSize = titleFontSize;
        chartSubtitle = subtitle;
        plotSubtitleFontSize = subtitleFontSize;
        columnAxisTitle = columnTitle;
        rowAxisTitle = rowTitle;
        valueAxisTitle = valueTitle;
        plotWidth = width;
        plotHeight = height;
        invertValueAxis = invertValue;
        showColumnGridlines = columnGridlines;
        showValueGridlines = valueGridlines;
        showRowGridlines = rowGridlines;
        columnAxisLabelFontSize = columnLabelFontSize;
        rowAxisLabelFontSize = rowLabelFontSize;
        valueAxisLabelFontSize = valueLabelFontSize;
        startingColumnNumber = startColumn;
        endingColumnNumber = endColumn;
        startingRowNumber = startRow;
        endingRowNumber = endRow;
        zMin = minZ;
        zMax = maxZ;
        imageForSurfaceChart3D = imageSource;

        // Load the image Surface Chart 3D Properties to the local instance, which is needed to plot it
        getImageSurfaceChart3DProperties();

        // Apply the updated values
        setImageSurfaceChart3DProperties();

        // Override the values from the properties with graph settings if not null (i.e. changes to data or graphs)
        OverrideImageSurfaceChart3DPropertiesWithGraphSettingsIfNotNull();

        // Set the variable that controls which button is pushed based on the value of the color scale
        if (imageSurfaceChart3DColorScale.equals("rainbow")) {
            // Anything other than "rainbow" or "cubehelix", including an unrecognised string,
            // selects the Custom button.
            selectedIndex = 0;
        } else if (imageSurfaceChart3DColorScale.equals("cubehelix")) {
            selectedIndex = 1;
        } else {
            selectedIndex = 2;
        }

        // Populate the Data Attributes
        image = createDataSet();

        // Create the chart
        chart3D = createChart();

        //Create the Chart3DPanel
        chart3DPanel = createDemoPanel();

        //Put explicit w & h on the chart
        chart3DPanel.setPreferredSize(new Dimension(plotWidth, plotHeight));

        //Add a listener to handle mouse events
        MouseHandler mouseHandler = new MouseHandler();
        chart3DPanel.addChartMouseListener(mouseHandler);

        // Both ends are inclusive, e.g. columns 1 to 100 give 100 pixels.
        int ncols = endingColumnNumber - startingColumnNumber + 1;
        int nrows = endingRowNumber - startingRowNumber + 1;
        JLabel imageLabel = new JLabel(
                "Represented via " + imageSurfaceChart3DGridAxisSamplesX + "x" + imageSurfaceChart3DGridAxisSamplesY +
                        " bilinear interpolation grid on image of size " + ncols + "x" + nrows + " pixels.  Drag mouse to rotate chart."
        );

        //Set-up the left panel with the Chart3D and a status panel below it
        JPanel leftPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints leftConstraints = new GridBagConstraints();

        leftPanel.setLayout(gridbag);
        leftConstraints.ipadx = 0;
        leftConstraints.ipady = 0;
        leftConstraints.insets = new Insets(10,10,10,10);
        leftConstraints.fill = GridBagConstraints.NONE;

        leftConstraints.gridx = 0;
        leftConstraints.gridy = 0;
        leftConstraints.gridwidth = 1;
        // The chart spans grid rows 0-4, so the status label at gridy 5 always sits below it.
        leftConstraints.gridheight = 5;
        leftConstraints.weightx = 1;
        leftConstraints.weighty = 1;
        leftConstraints.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(chart3DPanel,leftConstraints);
        leftPanel.add(chart3DPanel);

        leftConstraints.fill = GridBagConstraints.NONE;

        leftConstraints.gridx = 0;
        leftConstraints.gridy = 5;
        leftConstraints.gridwidth = 1;
        leftConstraints.gridheight = 1;
        leftConstraints.weightx = 1;
        leftConstraints.weighty = 1;
        leftConstraints.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(imageLabel,leftConstraints);
        leftPanel.add(imageLabel);

        add(leftPanel);

        //Set-up the right panel with buttons, color scheme selections, etc.
        JPanel buttonPanel = new JPanel();

        // Define the color scale text label
        JLabel colorScaleLabel = new JLabel("Color Scale:");

        // Define the Radio Buttons that will be used to select the color scheme
        ButtonGroup radioGroup = new ButtonGroup();
        radioButton = new JRadioButton[NRADIOBUTTONS];
        JPanel radioPanel = new JPanel(new GridLayout(NRADIOBUTTONS,1,0,0));

        for (int i=0; i < NRADIOBUTTONS; i++) {
            radioButton[i] = new JRadioButton(radioButtonNames[i]);
            radioButton[i].setActionCommand(radioButtonNames[i]);
            radioButton[i].addActionListener(this);
            radioGroup.add(radioButton[i]);
            radioPanel.add(radioButton[i]);
        }

        // Select the current color scale and set the custom color scale lower limit button
        radioButton[selectedIndex].setSelected(true);
        customLowerColor = new JButton("Lower Color");
        customLowerColor.setActionCommand("customLowerColor");
        customLowerColor.addActionListener(this);

        // Set the custom color scale upper limit button
        customUpperColor = new JButton("Upper Color");
        customUpperColor.setActionCommand("customUpperColor");
        customUpperColor.addActionListener(this);

        // Make the custom color buttons available only for the custom color scale
        if (imageSurfaceChart3DColorScale.equals("rainbow")) {
            customLowerColor.setEnabled(false);
            customUpperColor.setEnabled(false);
        } else if (imageSurfaceChart3DColorScale.equals("cubehelix")) {
            customLowerColor.setEnabled(false);
            customUpperColor.setEnabled(false);
        } else {
            customLowerColor.setEnabled(true);
            customUpperColor.setEnabled(true);
        }

        // Define the save preferences button
        savePreferences = new JButton("Save Preferences");
        savePreferences.setActionCommand("savePreferences");
        savePreferences.addActionListener(this);

        // Define the savePNG button
        savePNG = new JButton("Save PNG Image");
        savePNG.setActionCommand("savePNG");
        savePNG.addActionListener(this);

        // Define the Set Viewing Parameters button
        setViewingParameters = new JButton("Set Viewing Parameters");
        setViewingParameters.setToolTipText("Set the viewing parameters for saving in the graph settings later.");
        setViewingParameters.setActionCommand("setViewingParameters");
        setViewingParameters.addActionListener(this);

        // Define the close button
        closeWindow = new JButton("Close Window");
        closeWindow.setActionCommand("closeWindow");
        closeWindow.addActionListener(this);

        GridBagLayout buttonGridbag = new GridBagLayout();
        GridBagConstraints buttonConstraints = new GridBagConstraints();

        buttonPanel.setLayout(buttonGridbag);
        buttonConstraints.ipadx = 0;
        buttonConstraints.ipady = 0;
        buttonConstraints.insets = new Insets(10,10,10,10);
        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 0;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(colorScaleLabel,buttonConstraints);
        buttonPanel.add(colorScaleLabel);

        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 1;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 2;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(radioPanel,buttonConstraints);
        buttonPanel.add(radioPanel);

        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 3;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(customLowerColor,buttonConstraints);
        buttonPanel.add(customLowerColor);

        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 4;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(customUpperColor,buttonConstraints);
        buttonPanel.add(customUpperColor);

        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 5;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(savePreferences,buttonConstraints);
        buttonPanel.add(savePreferences);

        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 6;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(savePNG,buttonConstraints);
        buttonPanel.add(savePNG);

        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 7;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(setViewingParameters,buttonConstraints);
        buttonPanel.add(setViewingParameters);



        buttonConstraints.fill = GridBagConstraints.NONE;

        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 8;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.gridheight = 1;
        buttonConstraints.weightx = 1;
        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(closeWindow,buttonConstraints);
        buttonPanel.add(closeWindow);

        add(buttonPanel);
        // Set the viewpoint from the graph settings
        System.out.printf("vt, vp, vr, vo = %f, %f, %f, %f\n", theta, phi, rho, orientation);
        double viewTheta = theta;
        double viewPhi = phi;
        double viewRho = rho;
        double viewOrientation = orientation;
        // When all four values are zero the library's default viewpoint is kept. Any non-zero
        // value replaces the whole viewpoint.
        if (viewTheta != 0. || viewPhi != 0. || viewRho != 0. || viewOrientation != 0.) {
            ViewPoint3D viewPoint = new ViewPoint3D(viewTheta, viewPhi, viewRho, viewOrientation);
            chart3D.setViewPoint(viewPoint);
        }

        // Load the display color scale and viewing parameters into the graph settings
        loadUpdatedImageSurfaceChart3DPropertiesIntoGraphSettingsIfQueryResultsSurface3DChartExists();
        // This runs after setViewPoint, so the graph settings hold the effective viewpoint and
        // colour settings even if the user never touches the window.
        loadUpdatedViewPointIntoGraphSettingsIfQueryResultsSurface3DChartExists();
    }

    // Batch Surface3DChart constructor (creates the chart without a panel)
    public Surface3DChart (Thoth thothApp,
                           String title,
                           int titleFontSize,
                           String subtitle,
                           int subtitleFontSize,
                           String columnTitle,
                           String rowTitle,
                           String valueTitle,
                           int width,
                           int height,
                           boolean invertValue,
                           boolean columnGridlines,
                           boolean rowGridlines,
                           boolean valueGridlines,
                           int rowLabelFontSize,
                           int columnLabelFontSize,
                           int valueLabelFontSize,
                           int startColumn,
                           int endColumn,
                           int startRow,
                           int endRow,
                           double minZ,
                           double maxZ,
                           Image imageSource,
                           String pngImageFile,
                           String gridSamplesX,
                           String gridSamplesY,
                           int xSampleCount,
                           int ySampleCount,
                           String colorScale,
                           String lowerColor,
                           String upperColor,
                           double theta,
                           double phi,
                           double rho,
                           double orientation) {

        // Transfer the passed-in graph settings to the local instance, which is needed to plot it
        thoth = thothApp;
        // This path never loads Thoth.getProperties(), so properties stays null. The property
        // setters, and therefore actionPerformed, would fail on an instance built here.
        thothPanel = thoth.getThothPanel();
        chartTitle = title;
        plotTitleFontSize = titleFontSize;
        chartSubtitle = subtitle;
        plotSubtitleFontSize = subtitleFontSize;
        columnAxisTitle = columnTitle;
        rowAxisTitle = rowTitle;
        valueAxisTitle = valueTitle;
        plotWidth = width;
        plotHeight = height;
        invertValueAxis = invertValue;
        showColumnGridlines = columnGridlines;
        showValueGridlines = valueGridlines;
        showRowGridlines = rowGridlines;
        columnAxisLabelFontSize = columnLabelFontSize;
        rowAxisLabelFontSize = rowLabelFontSize;
        valueAxisLabelFontSize = valueLabelFontSize;
        startingColumnNumber = startColumn;
        endingColumnNumber = endColumn;
        startingRowNumber = startRow;
        endingRowNumber = endRow;
        zMin = minZ;
        zMax = maxZ;
        imageForSurfaceChart3D = imageSource;

        // Transfer the passed-in Surface Chart 3D Properties to the local instance, which is needed to plot it
        imageSurfaceChart3DPngImageFile = pngImageFile;
        imageSurfaceChart3DGridAxisSamplesX = gridSamplesX;
        imageSurfaceChart3DGridAxisSamplesY = gridSamplesY;
        xSamples = xSampleCount;
        ySamples = ySampleCount;
        imageSurfaceChart3DColorScale = colorScale;
        imageSurfaceChart3DCustomColorScaleLowerColor = lowerColor;
        imageSurfaceChart3DCustomColorScaleUpperColor = upperColor;

        // Populate the data attributes
        image = createDataSet();

        // Create the chart
        chart3D = createChart();

        // Set the viewpoint from the graph settings
        System.out.printf("vt, vp, vr, vo = %f, %f, %f, %f\n", theta, phi, rho, orientation);
        double viewTheta = theta;
        double viewPhi = phi;
        double viewRho = rho;
        double viewOrientation = orientation;
        // Unlike the interactive constructor, the viewpoint is applied even when all four values
        // are zero.
        ViewPoint3D viewPoint = new ViewPoint3D(viewTheta, viewPhi, viewRho, viewOrientation);
        chart3D.setViewPoint(viewPoint);
    }

    /**
     * The panel wraps the chart3D field, so createChart must already have run.
     */
    public Chart3DPanel createDemoPanel() {
        return new Chart3DPanel(chart3D);
    }

    private double[][] createDataSet() {
        Image imageData = imageForSurfaceChart3D;

        // The array is indexed [row][column], matching getImagePixelValue(row, column) and the
        // lookup image[z][x] in createChart.
        nxsize = imageData.getImageWidth();
        nysize = imageData.getImageHeight();
        System.out.printf("nxsize, nysize = %d, %d\n", nxsize, nysize);

        double[][] data = new double[nysize][nxsize];

        for (int i = 0; i < nysize; i++) {
            for (int j = 0; j < nxsize; j++) {
                data[i][j] = imageData.getImagePixelValue(i, j);
                // The scanned extremes are only printed. The lines below replace them with the
                // caller's zMin/zMax.
                if (data[i][j] < dmin) dmin = data[i][j];
                if (data[i][j] > dmax) dmax = data[i][j];
            }
        }
        System.out.printf("dmin, dmax = %f, %f\n", dmin, dmax);
        // From here on, dmin/dmax are the requested value range. The value axis and every colour
        // scale use them, so pixels outside zMin..zMax fall outside the colour range.
        dmin = zMin;
        dmax = zMax;

        return data;
    }

    private Chart3D createChart() {

        // Interpolate the data using nearest neighbors
        // xpt and ypt are image pixel (starting from 0), surface plot pixel (starting from 0)
        Function3D function = new Function3D() {
            // x is the column axis and z the row axis, both on the 0-based pixel scale set below.
            // The rounded values index image directly, so the axis ranges must stay inside the
            // image. NaN pixels are drawn at height 0.0.
            public double getValue(double x, double z) {
                int xpt = ExtendedMath.nint(x);
                int ypt = ExtendedMath.nint(z);
                double value = image[ypt][xpt];
                if (Double.isNaN(value)) value = 0.0;
                return value;
            }
        };

        // create the surface chart...
        Chart3D chart = Chart3DFactory.createSurfaceChart(
                chartTitle,
                chartSubtitle,
                function,
                columnAxisTitle,
                valueAxisTitle,
                rowAxisTitle);

        // Use a custom color scale legend builder
        colorScaleLegendBuilder = new ColorScaleLegendBuilder();
        chart.setLegendBuilder(colorScaleLegendBuilder);
        StandardChartStyle style = (StandardChartStyle) chart.getStyle();
        style.setLegendItemFont(new Font("SansSerif", Font.PLAIN, 18));
        style.setTitleFont(new Font("SansSerif", Font.BOLD, plotTitleFontSize));
        style.setSubtitleFont(new Font("SansSerif", Font.PLAIN, plotSubtitleFontSize));

        // Define the plot
        XYZPlot plot = (XYZPlot) chart.getPlot();
        // The plot box is always a cube, whatever the image aspect ratio.
        plot.setDimensions(new Dimension3D(10, 10, 10));
        plot.setGridlinesVisibleX(showColumnGridlines);
        plot.setGridlinesVisibleZ(showRowGridlines);
        plot.setGridlinesVisibleY(showValueGridlines);

        //Set the x (column) axis range and labels
        ValueAxis3D xAxis = plot.getXAxis();
        // Column numbers are 1-based but the function reads 0-based pixels. For example, columns 1
        // to 100 give an axis of 0 to 99.
        xAxis.setRange(startingColumnNumber - 1, endingColumnNumber - 1);
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD , 24));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN , columnAxisLabelFontSize));

        //Set the z (row) axis range and labels
        ValueAxis3D zAxis = plot.getZAxis();
        zAxis.setRange(startingRowNumber - 1, endingRowNumber - 1);
        zAxis.setLabelFont(new Font("SansSerif", Font.BOLD , 24));
        zAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN , rowAxisLabelFontSize));

        //Set the y (value) axis range and labels
        ValueAxis3D yAxis = plot.getYAxis();
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD , 24));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN , valueAxisLabelFontSize));
        yAxis.setInverted(invertValueAxis);
        // Y is the vertical value axis. Its range is zMin..zMax, not the data extremes.
        yAxis.setRange(dmin, dmax);

        // Display color scheme
        renderer = (SurfaceRenderer) plot.getRenderer();
        // Custom colours are hex strings such as "0x000000", parsed with Integer.decode. A
        // malformed string throws NumberFormatException here.
        if (imageSurfaceChart3DColorScale.equals("rainbow")) {
            renderer.setColorScale(new RainbowScale(new Range(dmin, dmax)));
        } else if (imageSurfaceChart3DColorScale.equals("cubehelix")) {
            renderer.setColorScale(new MyCubehelixColorScale( new Range(dmin, dmax),
                    new Color(0, 0, 0), new Color(255, 255, 255)));
        } else {
            renderer.setColorScale(new MyGradientColorScale(
                    new Range(dmin, dmax),
                    new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleLowerColor)),
                    new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleUpperColor))));
        }

        renderer.setDrawFaceOutlines(true);

        // Number of samples along each axis
        renderer.setXSamples(xSamples);
        // The row sample count drives the Z axis, since rows lie along Z.
        renderer.setZSamples(ySamples);

        // Color bar position
        chart.setLegendPosition(LegendAnchor.BOTTOM_RIGHT, Orientation.VERTICAL);

        return chart;
    }

    /**
     * Must be called on a constructor-built instance that has a panel. The frame is packed before
     * it is positioned, so its size is known when it is placed.
     */
    public void createAndShowGUI() {

        //Create and set up the window.
        frame = new JFrame(chartTitle);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setOpaque(true);  //content panes must be opaque
        frame.setContentPane(this);

        //Display the window.
        frame.pack();

        // Calculate the location and set the location of the GUI
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // getLocationOnScreen throws IllegalComponentStateException unless the main Thoth panel is
        // showing. The window opens 100 pixels right of and below it.
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);

        // Set the default button and enable it
        frame.getRootPane().setDefaultButton(closeWindow);
        closeWindow.requestFocus();
    }

    // Provide a dispose method in order to be able to delete the main GUI frame.
    public void dispose() {
        // frame exists only after createAndShowGUI, so this must not be called before it.
        frame.dispose();
    }

    /**
     * The graph settings receive the state from before this event is handled. Changes made below
     * reach them on the next event, or through the individual setters.
     */
    public void actionPerformed(ActionEvent event) {

        // Load the Surface Chart 3D properties into the graph settings
        loadUpdatedImageSurfaceChart3DPropertiesIntoGraphSettingsIfQueryResultsSurface3DChartExists();

        //Process the color scale selection
        for (int i=0; i < NRADIOBUTTONS; i++) {
            // Radio commands are the button names, so a name change must keep the index branches
            // below in step.
            if (event.getActionCommand().equals(radioButtonNames[i])) {
                selectedIndex = i;
                System.out.printf("Radio button selected: i =  %d\n",i);
                if (i == 0) {
                    renderer.setColorScale(new RainbowScale(new Range(dmin, dmax)));
                    imageSurfaceChart3DColorScale = "rainbow";
                    customLowerColor.setEnabled(false);
                    customUpperColor.setEnabled(false);
                } else if (i == 1) {
                    renderer.setColorScale(new MyCubehelixColorScale( new Range(dmin, dmax),
                            new Color(0, 0, 0), new Color(255, 255, 255)));
                    imageSurfaceChart3DColorScale = "cubehelix";
                    customLowerColor.setEnabled(false);
                    customUpperColor.setEnabled(false);
                } else {
                    renderer.setColorScale(new MyGradientColorScale( new Range(dmin, dmax),
                            new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleLowerColor)),
                            new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleUpperColor))));
                    imageSurfaceChart3DColorScale = "custom";
                    customLowerColor.setEnabled(true);
                    customUpperColor.setEnabled(true);
                }

                // Update the color scale property so that it can be saved
                setImageSurfaceChart3DColorScale();

                break;
            }
        }

        //Process the action command
        // Format the color scale legend values
        colorScaleLegendBuilder.getColorScaleElement().setFormatter("0.00");
        // The legend formatter is reset to two decimals on every action, not only on saves.
        if (event.getActionCommand().equals("savePNG")) {

            // Step 1) Create a file chooser component
            JFileChooser fileChooser = new JFileChooser(imageSurfaceChart3DPngImageFile);

            // Step 2) Create a "Filename Filter" object to use with the JFileChooser:
            ImageFileFilter filter = new ImageFileFilter();

            // Step 3) Add this instance of "ImageFileFilter" to the JFileChooser:
            fileChooser.setFileFilter(filter);

            // Set the default file to pre-populate
            fileChooser.setSelectedFile(new File(imageSurfaceChart3DPngImageFile));

            // Set the file selection mode
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // Set the title of the file chooser window
            fileChooser.setDialogTitle("Save 3D Surface Chart As PNG Image");

            // Set the selected file again
            fileChooser.setSelectedFile(new File(imageSurfaceChart3DPngImageFile));

            // Step 4) Show the JFileChooser by calling its "showDialog(...)" method
            int returnVal = fileChooser.showDialog(frame, "Choose");

            // Step 5) see if/how the JFileChooser exited
            // (returning only value JFileChooser.APPROVE_OPTION if a valid
            // filename was selected).
            System.out.printf("JFileChooser returnVal =  %d\n",returnVal);
            if (returnVal == JFileChooser.APPROVE_OPTION) {

                // Step 6) check to see if the file already exists.
                // Prompt user only if file already exists.
                // ans is the index of the clicked button: 0 No, 1 Yes
                int overwriteFlag = 1;
                File targetFile = fileChooser.getSelectedFile();
                if (!filter.accept(targetFile)) {
                    targetFile = new File(targetFile.toString() + ".png");
                }
                if (targetFile.exists()) {
                    // overwriteFlag stays 0 unless the user confirms below, so an existing file is
                    // never replaced without the prompt.
                    overwriteFlag = 0;
                    JOptionPane optionPane = new JOptionPane();
                    int ans = 1;
                    int[] optionSelected = new int[2];
                    Object[] dialogButtons = new Object[2];
                    Object defaultDialogButton = null;

                    // Order defines the button order that will display left to right
                    dialogButtons[0] = "No";
                    dialogButtons[1] = "Yes";

                    // Order must match the order above
                    optionSelected[0] = JOptionPane.NO_OPTION;
                    optionSelected[1] = JOptionPane.YES_OPTION;

                    // Make the default dialog button the "No" button (as opposed to the "Yes" button).
                    defaultDialogButton = dialogButtons[0];
                    // showOptionDialog returns the index of the clicked entry in dialogButtons, so
                    // "Yes" returns 1, the same value as JOptionPane.NO_OPTION. Only that choice
                    // sets overwriteFlag. Closing the dialog returns -1 and nothing is written.
                    ans = JOptionPane.showOptionDialog(this, "This file already exists. Are you sure you want to overwrite it?",
                            "File-Overwrite Warning", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE, thoth.getImageIcon(), dialogButtons,
                            defaultDialogButton);
                    System.out.printf("ans =  %d\n",ans);

                    // Set the guarded-button override flag, if need be
                    if (ans == optionSelected[0]) {
                        overwriteFlag = 1;
                    }
                }

                // Step 7) write image out to a file
                System.out.printf("overwriteFlag =  %d\n",overwriteFlag);
                if (overwriteFlag == 1 ) {

                    // Step 8) compose the filename string and show as dialog
                    // Begin by first getting the directory and filter components from the GUI
                    imageSurfaceChart3DPngImageFile = fileChooser.getSelectedFile().toString();

                    // If the filter rejects the file, show dialog describing requirements, and concatenate .png
                    if (!filter.accept(fileChooser.getSelectedFile())) {
                        helpDialog.showMessageDialog(this,
                                "PNG/png filename has unallowed or no filename extension:\n" +
                                        imageSurfaceChart3DPngImageFile +
                                        "\n\nOnly .png and .PNG are allowed.\n" +
                                        "Handling this problem by concatenating .png to the filename... \n\n\n",
                                "Unallowed Filename Extension",
                                JOptionPane.PLAIN_MESSAGE,
                                thoth.getImageIcon());
                        // A name the filter rejects keeps its text and gains ".png", e.g.
                        // "plot.jpg" becomes "plot.jpg.png".
                        imageSurfaceChart3DPngImageFile = imageSurfaceChart3DPngImageFile + ".png";
                    }
                    System.out.println("Aperture Image 3D Surface Chart PNG Image directory/filename reset to " + imageSurfaceChart3DPngImageFile);

                    // Get the chart panel size
                    Dimension dim = chart3DPanel.getSize();
                    // The export uses the panel's current on-screen size, which may differ from
                    // plotWidth/plotHeight after the window is resized.
                    double width = dim.getWidth();
                    double height = dim.getHeight();

                    // Export the drawable to PNG
                    Drawable3D drawable = chart3DPanel.getDrawable();
                    ExportUtils exportUtils = new ExportUtils();
                    try {
                        // The chosen path is stored in the properties only after the write succeeds.
                        exportUtils.writeAsPNG(drawable, (int) width, (int) height, new File(imageSurfaceChart3DPngImageFile));

                        // Update the image Surface Chart 3D properties
                        setImageSurfaceChart3DPngImageFile();
                    } catch (IOException ioException) {
                        System.err.printf("IOException...\n");
                        JOptionPane.showMessageDialog(this,
                                "The PNG image could not be written:\n" + imageSurfaceChart3DPngImageFile,
                                "Save PNG Image", JOptionPane.ERROR_MESSAGE);
                    }
                }

            }
        } else if (event.getActionCommand().equals("savePreferences")) {
            thoth.savePreferences();
        } else if (event.getActionCommand().equals("closeWindow")) {
            this.frame.dispose();
        } else if (event.getActionCommand().equals("setViewingParameters")) {
            System.out.printf("Set viewing parameters...\n");
            loadUpdatedViewPointIntoGraphSettingsIfQueryResultsSurface3DChartExists();
        } else if (event.getActionCommand().equals("customLowerColor")) {
            // Starts the chooser at the stored colour. A cancelled dialog returns null and leaves
            // the stored colour unchanged.
            Color currentColor = new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleLowerColor));
            Color chosenColor = JColorChooser.showDialog(frame, "Choose Color for Low End of Custom Color Scale", currentColor);
            if (chosenColor != null) {
                // The mask drops the alpha byte so the string always has six hex digits, e.g.
                // opaque red gives getRGB() 0xFFFF0000 and is stored as "0xff0000".
                imageSurfaceChart3DCustomColorScaleLowerColor = String.format("0x%06x", chosenColor.getRGB() & 0x00FFFFFF);
                setImageSurfaceChart3DCustomColorScaleLowerColor();
            }

            // Update the display
            if (imageSurfaceChart3DColorScale.equals("custom")) {
                // The colour is saved even when another scale is shown, but it is only drawn while
                // "custom" is active.
                renderer.setColorScale(new MyGradientColorScale( new Range(dmin, dmax),
                        new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleLowerColor)),
                        new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleUpperColor))));
            }

        } else if (event.getActionCommand().equals("customUpperColor")) {
            Color currentColor = new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleUpperColor));
            Color chosenColor = JColorChooser.showDialog(frame, "Choose Color for High End of Custom Color Scale", currentColor);
            if (chosenColor != null) {
                imageSurfaceChart3DCustomColorScaleUpperColor = String.format("0x%06x", chosenColor.getRGB() & 0x00FFFFFF);
                setImageSurfaceChart3DCustomColorScaleUpperColor();
            }

            // Update the display
            if (imageSurfaceChart3DColorScale.equals("custom")) {
                renderer.setColorScale(new MyGradientColorScale( new Range(dmin, dmax),
                        new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleLowerColor)),
                        new Color(Integer.decode(imageSurfaceChart3DCustomColorScaleUpperColor))));
            }

        }
    }

    /**
     * Saves the 3D surface chart to a PNG file at the plot width and height.
     *
     * @param file  the chart file.
     */
    public void saveChartAsPNG(String file) {

        File outFile = new File(file);
        try {
            // Unlike the interactive save, this uses the requested plotWidth/plotHeight and needs
            // no visible panel. IOException is printed and rethrown unchecked.
            ExportUtils.writeAsPNG(this.chart3D, plotWidth, plotHeight, outFile);
        } catch (IOException ioe) {
            System.out.printf("Raised IOException for file = %s\n",file);
            throw new UncheckedIOException(ioe);
        }

    }

    // Method to set the initial default Surface Chart 3D properties
    // (or what is in the thoth.properties file, for an existing or new user).
    private void getImageSurfaceChart3DProperties() {

        // Get handle to thoth.properties
        properties = Thoth.getProperties();

        // Set the default PNG file name
        String slash = System.getProperty("file.separator");
        // The default PNG path is homeDir/imageSurfaceChart3D.png, built with the platform
        // separator.
        String homeDir = properties.getProperty("homeDir");
        String defaultImageSurfaceChart3DPngFile = homeDir + slash + "imageSurfaceChart3D.png";

        // Fill in image Surface Chart 3D properties (replace any misformed ones with the default)
        // a) Images
        String pngFile = properties.getProperty("imageSurfaceChart3DPngImageFile");
        try {
            // A missing property makes trim() throw NullPointerException, which selects the
            // default path.
            imageSurfaceChart3DPngImageFile = pngFile.trim();
        } catch (NullPointerException npException) {
            imageSurfaceChart3DPngImageFile = defaultImageSurfaceChart3DPngFile;
        }

        // Number of samples along the column axis
        String defaultXSamples = "70";
        imageSurfaceChart3DGridAxisSamplesX = properties.getProperty("imageSurfaceChart3DGridAxisSamplesX");
        try {
            // Missing or non-integer text falls back to 70. The string is replaced as well, so the
            // later write-back stores a valid number.
            xSamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesX);
        } catch (NullPointerException npException) {
            imageSurfaceChart3DGridAxisSamplesX = defaultXSamples;
            xSamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesX);
        } catch (NumberFormatException nfException) {
            imageSurfaceChart3DGridAxisSamplesX = defaultXSamples;
            xSamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesX);
        }

        // Number of samples along the row axis
        String defaultYSamples = "70";
        imageSurfaceChart3DGridAxisSamplesY = properties.getProperty("imageSurfaceChart3DGridAxisSamplesY");
        try {
            ySamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesY);
        } catch (NullPointerException npException) {
            imageSurfaceChart3DGridAxisSamplesY = defaultYSamples;
            ySamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesY);
        } catch (NumberFormatException nfException) {
            imageSurfaceChart3DGridAxisSamplesY = defaultYSamples;
            ySamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesY);
        }

        // Set the color scale property
        String defaultImageSurfaceChart3DColorScale = "custom";
        imageSurfaceChart3DColorScale = properties.getProperty("imageSurfaceChart3DColorScale");
        // Only a missing value falls back to "custom". Any other string is kept and later treated
        // as custom.
        if (imageSurfaceChart3DColorScale == null) imageSurfaceChart3DColorScale = defaultImageSurfaceChart3DColorScale;
        System.out.printf("imageSurfaceChart3DColorScale = %s\n",imageSurfaceChart3DColorScale);

        // Set the custom color scale lower color property
        String defaultCustomColorScaleLowerColor = "0x000000";
        imageSurfaceChart3DCustomColorScaleLowerColor = properties.getProperty("imageSurfaceChart3DCustomColorScaleLowerColor");
        // Colour values are not validated here. A bad string fails later, when Integer.decode
        // parses it.
        if (imageSurfaceChart3DCustomColorScaleLowerColor == null) imageSurfaceChart3DCustomColorScaleLowerColor = defaultCustomColorScaleLowerColor;

        // Set the custom color scale upper color property
        String defaultCustomColorScaleUpperColor = "0xffffff";
        imageSurfaceChart3DCustomColorScaleUpperColor = properties.getProperty("imageSurfaceChart3DCustomColorScaleUpperColor");
        if (imageSurfaceChart3DCustomColorScaleUpperColor == null) imageSurfaceChart3DCustomColorScaleUpperColor = defaultCustomColorScaleUpperColor;
    }

    // Methods to set the final image Surface Chart 3D Properties
    // (or what is in the thoth.properties file, once an existing or new user's
    // Surface Chart 3D properties have been set up).
    private void setImageSurfaceChart3DProperties() {

        // a) Images
        setImageSurfaceChart3DPngImageFile();
        // Writes the effective values back into the shared Properties, so any defaults chosen
        // above are saved on the next savePreferences.
        setImageSurfaceChart3DGridAxisSamplesX();
        setImageSurfaceChart3DGridAxisSamplesY();
        setImageSurfaceChart3DColorScale();
        setImageSurfaceChart3DCustomColorScaleLowerColor();
        setImageSurfaceChart3DCustomColorScaleUpperColor();
    }

    // Methods to update the Surface Chart 3D properties.
    // a) Image > Save As PNG File... (save the PNG file directory and name to the Properties).
    private void setImageSurfaceChart3DPngImageFile () {
        properties.setProperty("imageSurfaceChart3DPngImageFile", imageSurfaceChart3DPngImageFile);
    }

    // b) Image > Number of Grid Sampling Elements X (set the grid sample to the Properties).
    private void setImageSurfaceChart3DGridAxisSamplesX() {
        properties.setProperty("imageSurfaceChart3DGridAxisSamplesX", imageSurfaceChart3DGridAxisSamplesX);
    }

    // c) Image > Number of Grid Sampling Elements Y (set the grid sample to the Properties).
    private void setImageSurfaceChart3DGridAxisSamplesY() {
        properties.setProperty("imageSurfaceChart3DGridAxisSamplesY", imageSurfaceChart3DGridAxisSamplesY);
    }

    // d) Image > Color Scale... (set the color scale to the Properties).
    private void setImageSurfaceChart3DColorScale () {
        properties.setProperty("imageSurfaceChart3DColorScale", imageSurfaceChart3DColorScale);
    }

    // e) Image > Custom Color Scale Lower Color... (set the custom color scale lower color scale to the Properties).
    private void setImageSurfaceChart3DCustomColorScaleLowerColor() {
        properties.setProperty("imageSurfaceChart3DCustomColorScaleLowerColor", imageSurfaceChart3DCustomColorScaleLowerColor);
    }

    // f) Image > Custom Color Scale Upper Color... (set the custom color scale upper color scale to the Properties).
    private void setImageSurfaceChart3DCustomColorScaleUpperColor() {
        properties.setProperty("imageSurfaceChart3DCustomColorScaleUpperColor", imageSurfaceChart3DCustomColorScaleUpperColor);
    }


    // This class is used for generating the file-type-filtering
    // JFileChooser dialogs for the File->Save image option, and will only
    // allow users to save images as PNG files.
    private class ImageFileFilter extends FileFilter {

        public boolean accept(File file) {
            // Directories must be accepted so the chooser can navigate into them.
            if (file.isDirectory()) {
                return true;
            } else {
                // Create an instance of "Utils",
                // passing in the file object to examine:
                Utils utils = new Utils();

                // have "utils" tell us the extension of the passed-in file:
                String extension = utils.getExtension(file);

                // Return true only if extension matches a type of image
                if (extension != null) {
                    // Convert extension to all lower case
                    // (for case insensitive matching purposes):
                    String lowerCaseExtension = extension.toLowerCase();

                    // Return status based on extension comparison:
                    if (lowerCaseExtension.equals("png")) {
                        return true;
                    } else if (lowerCaseExtension.equals("PNG")) {
                        return true;
                    } else{
                        return false;
                    }
                } else {
                    // file didn't have any extension... so just return false
                    return false;
                }
            }
        }
        public String getDescription() {
            return "PNG-image files";
        }
    }

    private class Utils {

        // getExtension() is a convenience method to get the extension
        // portion of any file's name.
        // It returns the file's extension (if one was found) or returns null.

        public String getExtension(File file) {

            String ext = null;
            String name = file.getName();
            int dotIndex = name.lastIndexOf('.');

            // dotIndex > 0 excludes names that start with the only dot (".png" gives null). The
            // upper bound excludes a trailing dot ("a." gives null). "a.PNG" gives "png".
            if ((dotIndex > 0) && (dotIndex < name.length() - 1)) {
                ext = name.substring(dotIndex+1).toLowerCase();
            }

            return ext;
        }
    }

    private void loadUpdatedViewPointIntoGraphSettingsIfQueryResultsSurface3DChartExists() {
        // Get the view parameters of the 3D surface display
        ViewPoint3D viewPoint = chart3D.getViewPoint();
        // The viewpoint angles stay in radians when stored. Only the printout converts them, e.g.
        // PI/2 prints as 90.
        double theta = viewPoint.getTheta();
        double phi = viewPoint.getPhi();
        double distance = viewPoint.getRho();
        double roll = viewPoint.calcRollAngle();
        System.out.printf("Theta (degrees), Phi (degrees), Distance, Roll angle (degrees) = %f, %f, %f, %f\n",
                theta*180./Math.PI, phi*180./Math.PI, distance, roll*180/Math.PI);

        // Load the updated viewpoints into the GraphSettings
        if (queryResultsSurface3DChart != null) {
            queryResultsSurface3DChart.setViewPoint(theta, phi, distance, roll);
        }
    }


    private class MouseHandler implements Chart3DMouseListener {
        /**
         * A click pushes the current viewpoint into the graph settings. Mouse movement is ignored.
         */
        public void chartMouseClicked(Chart3DMouseEvent event) {

            loadUpdatedViewPointIntoGraphSettingsIfQueryResultsSurface3DChartExists();

        }

        public void chartMouseMoved(Chart3DMouseEvent event) {
        }
    }

    // Override the values from the properties with graph settings if not null (i.e. changes to data or graphs)
    private void OverrideImageSurfaceChart3DPropertiesWithGraphSettingsIfNotNull() {

        // With no graph settings, the values from the properties stand unchanged.
        if (queryResultsSurface3DChart == null) {
            return;
        }

        // Surface Chart 3D settings
        String pngFile = queryResultsSurface3DChart.getImageSurfaceChart3DPngImageFile();
        String gridSamplesX = queryResultsSurface3DChart.getImageSurfaceChart3DGridAxisSamplesX();
        String gridSamplesY = queryResultsSurface3DChart.getImageSurfaceChart3DGridAxisSamplesY();

        String colorScale = queryResultsSurface3DChart.getImageSurfaceChart3DColorScale();

        String lowerColor = queryResultsSurface3DChart.getImageSurfaceChart3DCustomColorScaleLowerColor();
        String upperColor = queryResultsSurface3DChart.getImageSurfaceChart3DCustomColorScaleUpperColor();

        // Only non-null graph-setting values replace property values. These overrides are not
        // written back into the properties.
        if (pngFile != null) {
            imageSurfaceChart3DPngImageFile = pngFile;
        }

        if (gridSamplesX != null) {
            try {
                xSamples = Integer.valueOf(gridSamplesX);
                imageSurfaceChart3DGridAxisSamplesX = gridSamplesX;
            } catch (NumberFormatException nfException) {
            }
        }

        if (gridSamplesY != null) {
            try {
                ySamples = Integer.valueOf(gridSamplesY);
                imageSurfaceChart3DGridAxisSamplesY = gridSamplesY;
            } catch (NumberFormatException nfException) {
            }
        }

        if (colorScale != null) {
            imageSurfaceChart3DColorScale = colorScale;
        }

        if (lowerColor != null) {
            imageSurfaceChart3DCustomColorScaleLowerColor = lowerColor;
        }

        if (upperColor != null) {
            imageSurfaceChart3DCustomColorScaleUpperColor = upperColor;
        }

    }

    // Load the updated Surface Chart 3D properties into the graph settings if it exists
    private void loadUpdatedImageSurfaceChart3DPropertiesIntoGraphSettingsIfQueryResultsSurface3DChartExists() {
        // Does nothing without graph settings, e.g. for a batch instance.
        if (queryResultsSurface3DChart != null) {
            queryResultsSurface3DChart.setImageSurfaceChart3DPngImageFile(imageSurfaceChart3DPngImageFile);
            queryResultsSurface3DChart.setImageSurfaceChart3DGridAxisSamplesX(imageSurfaceChart3DGridAxisSamplesX);
            queryResultsSurface3DChart.setImageSurfaceChart3DGridAxisSamplesY(imageSurfaceChart3DGridAxisSamplesY);
            queryResultsSurface3DChart.setImageSurfaceChart3DColorScale(imageSurfaceChart3DColorScale);
            queryResultsSurface3DChart.setImageSurfaceChart3DCustomColorScaleLowerColor(imageSurfaceChart3DCustomColorScaleLowerColor);
            queryResultsSurface3DChart.setImageSurfaceChart3DCustomColorScaleUpperColor(imageSurfaceChart3DCustomColorScaleUpperColor);

        }
    }

}
