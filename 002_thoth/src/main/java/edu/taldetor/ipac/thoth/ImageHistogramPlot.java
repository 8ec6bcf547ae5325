/*
 * Shows a histogram of the good pixels of the frame currently displayed in an image view panel,
 * with a block of image statistics below it and a Close button. The constructor asks the panel's
 * image calculator to compute extrema and stretch statistics for the frame and copies the results
 * into fields. It then builds the dataset from the magnified image's pixels and the chart from
 * that dataset. Building the chart also writes the statistics text that the text area then shows.
 * createAndShowGUI wraps the panel in its own frame placed near the main window, and the Close
 * button's action disposes that frame.
 */
package edu.taldetor.ipac.thoth;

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
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.RectangleInsets;
import edu.taldetor.ipac.apt.ExtendedMath;

public class ImageHistogramPlot extends JPanel implements ActionListener
{
	
    /**
     * These fields are static, so all instances share them, and each createDataset call overwrites
     * them with the calculator's current sub-image origin and size.
     */
    private static int[] subImageBoundaries;
    private static int iImageFirst;
    private static int jImageFirst;
    private static int iImageSize;
    private static int jImageSize;
	
	private int fluxConvFlag;
	private int noSkyFlag;
	private int numBadPixels;
	private int numSamples;
	private int imageIndex;
	private double fluxConv;
	private double imagePercentile1, imagePercentile99;
	private double imageAverage;
	private double imageStdDev;
	private double imageMedian;
	private double imageScale;
	private double imageSkewness;
	private double imageKurtosis;
	private double imageJarqueBeraTest;
	private String chartTitle;
	private String fluxDataTitle;
	private String fluxDataUnits;
	private String bunit;
	/**
	 * Statistics text built by createChart and shown in the text area; it stays null until
	 * createChart has run.
	 */
	private String imageStats;
	private Thoth thoth;
	private ImageViewPanel imageViewPanel;
    private ImageCalculator imageCalculator;
	private JFrame frame;
	private JButton closeWindow;
	private JTextArea jta;
	
	public ImageHistogramPlot(String title, ImageViewPanel ivp, Thoth t, String b)
	{
		// Set instance variables
		imageViewPanel = ivp;
		thoth = t;
        imageCalculator = imageViewPanel.getImageCalculator();
        imageIndex = imageViewPanel.getImageIndex();
        // The frame number is shown one-based, so imageIndex 0 appears as "(Frame 1)".
        chartTitle = title + String.format(" (Frame %d)", imageIndex+1);
        // The getters below take no frame index, so these two calls must come first to put this
        // frame's results into the calculator.
        imageCalculator.calcImageExtrema(imageIndex);
        imageCalculator.calcImageStretchStatistics(imageIndex);
        imageAverage = imageCalculator.getImageAverage();
        imageStdDev = imageCalculator.getImageStdDev();
        imageMedian = imageCalculator.getImageMedian();
        imageScale = imageCalculator.getImageScale();
        imageSkewness = imageCalculator.getImageSkewness();
        imageKurtosis = imageCalculator.getImageKurtosis();
        imageJarqueBeraTest = imageCalculator.getImageJarqueBeraTest();
        imagePercentile1 = imageCalculator.getImagePercentile1();
        imagePercentile99 = imageCalculator.getImagePercentile99();
        numBadPixels = imageCalculator.getNumBadPixels();
        bunit = b;
		// Create the dataset and the JFreeChart
		HistogramDataset dataset = createDataset();
		// createChart fills imageStats, so the dataset and chart must be built before the text
		// area is created from that string.
		JFreeChart chart = createChart(dataset);
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(900,400));
        jta = new JTextArea(imageStats);
        jta.setFont(new Font("Monospaced", Font.PLAIN, 18));
        jta.setEditable(false);
		// Create close button
        closeWindow = new JButton("Close");
        closeWindow.setActionCommand("closeWindow");
        closeWindow.addActionListener(this);
        closeWindow.setPreferredSize(new Dimension(70,18)); 
        // Button panel
        JPanel buttonPanel = new JPanel();
        GridLayout buttonPanelLayout = new GridLayout(1,1,30,30);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.add(closeWindow);
        // Set up the layout of this panel
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
		// Histogram plot
		c.ipadx = 5; c.ipady = 5;
		c.insets = new Insets(10,10,10,10);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0; c.gridy = 0;
		// The chart spans two columns over rows 0 to 7, the text area takes column 0 of rows 8 to
		// 11, and the button takes column 1 of row 11, so the button sits to the lower right of
		// the statistics.
		c.gridwidth = 2; c.gridheight = 8;
		c.weightx = 1.0; c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(chartPanel,c);
		add(chartPanel);
		// Statistics text area
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0; c.gridy = 8;
		c.gridwidth = 1; c.gridheight = 4;
		// The very large vertical weight gives the statistics rows almost all extra height when
		// the window grows.
		c.weightx = 1.0; c.weighty = 1000.0;
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(jta,c);
		add(jta);
        // Button panel
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1; c.gridy = 11;
        c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(buttonPanel,c);
        add(buttonPanel);
	}
	// Method to create a histogram dataset of the good pixels of the displayed image
	private HistogramDataset createDataset()
	{
		double xmin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;

	    // Entries 2 and 3 are the sub-image sizes that bound the pixel loop below; the loop reads
	    // the magnified image from (0,0) up to those sizes.
	    subImageBoundaries = imageCalculator.getSubImageBoundaries();
	    iImageFirst = subImageBoundaries[0];
	    jImageFirst = subImageBoundaries[1];
	    iImageSize = subImageBoundaries[2];
	    jImageSize = subImageBoundaries[3];
		
		// The sample array is sized as the pixel count minus the bad-pixel count from the
		// statistics pass, so the loop needs exactly that many bad values in the same area. For
		// example, a 100 by 50 sub-image with 20 bad pixels gives 4980 slots.
		numSamples = iImageSize * jImageSize - numBadPixels;
		double[] xdata = new double[numSamples];
		int k = 0;
		for ( int i = 0; i < iImageSize; i++ )
			for ( int j = 0; j < jImageSize; j++ )
			{
				double imageDatum = imageViewPanel.getMagnifiedImage().getImagePixelDatum(i, j);
				if ( !ExtendedMath.isBadDatum(imageDatum) )
				{
					xdata[k++] = imageDatum;
				}
			}
		// The bin range comes from the current display stretch rather than the data extrema, so
		// the 300 bins follow what is on screen. For example, a stretch of 0 to 300 gives bins 1.0
		// wide.
		xmin = imageViewPanel.getStretchMin();
		xmax = imageViewPanel.getStretchMax();
		// Add the series to your data set
		HistogramDataset dataset = new HistogramDataset();
		dataset.addSeries("Image pixels", xdata, 300, xmin, xmax);
		// Return the data set
		return dataset;
		
	}

	// Creates a chart from the input dataset
	private JFreeChart createChart(HistogramDataset dataset) 
	{
		double[] extrema = imageCalculator.getImageExtrema();
		ImageViewPanel imageViewPanel = this.imageViewPanel;
		String title = ImageViewPanel.getDefaultTitle();
        // Capitalizes only the first letter of the panel's default title and appends the unit, so
        // "FLUX" with unit "DN" becomes "Flux (DN)".
        String xLabel = title.substring(0,1).toUpperCase() + 
        				title.substring(1, title.length()).toLowerCase() +
        				" (" + bunit + ")";
	    // Create the chart
		JFreeChart chart = ChartFactory.createHistogram(chartTitle, 
														xLabel,
														"Number", 
														dataset, 
														PlotOrientation.VERTICAL, 
														true, 			// include legend
														true, 			// include tooltips
														false 			// url generator
														);
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.lightGray);
		plot.setBackgroundPaint(Color.darkGray);
		// Offset the axes from the plot area
		plot.setAxisOffset(new RectangleInsets(5.0,5.0,5.0,5.0));
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		// ChartFactory.createHistogram installs an XYBarRenderer, which makes this cast hold, and
		// series 0 is the only series added in createDataset.
		XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
		// Set the color of the bars
		renderer.setSeriesPaint(0, ChartColor.VERY_LIGHT_MAGENTA);
	    int scientificNotationFlag = imageViewPanel.getScientificNotationFlag();
		// Set the number formating on the X axis to scientific notation if desired
	    if( scientificNotationFlag != 0) 
	    { 
	    	// A nonzero flag switches the x-axis ticks to forms like "1.23E4".
	    	DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
	    	NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
	    	domainAxis.setNumberFormatOverride(decimalFormat);
	    }
	    // Include date just inside the upper right corner of the plot
	    double xLowerBound = plot.getDomainAxis().getLowerBound();
	    double xUpperBound = plot.getDomainAxis().getUpperBound();
	    double yLowerBound = plot.getRangeAxis().getLowerBound();
	    double yUpperBound = plot.getRangeAxis().getUpperBound();
	    Date dateNow = new Date(System.currentTimeMillis());
	    XYTextAnnotation annotation = new XYTextAnnotation(dateNow.toString(),(0.85*(xUpperBound-xLowerBound)+xLowerBound), (0.95*(yUpperBound-yLowerBound)+yLowerBound));
	    // The date text takes the white gridline color so it stands out on the dark plot
	    // background.
	    annotation.setPaint(plot.getDomainGridlinePaint());
	    plot.addAnnotation(annotation);
	    // Create string of relevant statistics
	    if ( scientificNotationFlag == 0 )
	    	imageStats = String.format(" Image-Data Statistics (%s): \n Min. & Max.               = %f, %f \n Mean & Standard Deviation = %f, %f \n Median & Scale            = %f, %f \n 1 & 99 Percentiles        = %f, %f " +
    						   			"\n Samples & NaNs/Infs       = %d, %d \n Skewness & Kurtosis       = %f, %f \n Jarque-Bera Test          = %f ",
    						   			bunit, extrema[0], extrema[1], imageAverage, imageStdDev, imageMedian, imageScale,
    						   			imagePercentile1, imagePercentile99, numSamples, numBadPixels, 
    						   			imageSkewness, imageKurtosis, imageJarqueBeraTest );
	    else
	    	imageStats = String.format(" Image-Data Statistics (%s): \n Min. & Max.               = %13.6e, %13.6e \n Mean & Standard Deviation = %13.6e, %13.6e \n Median & Scale            = %13.6e, %13.6e \n 1 & 99 Percentiles        = %13.6e, %13.6e " +
									   "\n Samples & NaNs/Infs       = %13d, %13d \n Skewness & Kurtosis       = %13.6e, %13.6e \n Jarque-Bera Test          = %13.6e ",
									   bunit, extrema[0], extrema[1], imageAverage, imageStdDev, imageMedian, imageScale,
									   imagePercentile1, imagePercentile99, numSamples, numBadPixels, 
									   imageSkewness, imageKurtosis, imageJarqueBeraTest );
		return chart;
	}
	// Create the demo panel that may be added to a frame in a JFreeChart application
	public JPanel createDemoPanel() 
	{
		// Rebuilding here refreshes the static boundaries and imageStats, but the text area
		// created in the constructor keeps its original text.
		JFreeChart chart = createChart(createDataset());
		return new ChartPanel(chart);
	}
	// Create a frame holding this histogram plot panel and show it
	public void createAndShowGUI() 
	{
		// Create and set up the frame
		frame = new JFrame(chartTitle + " Plot");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		//Add content to the frame
		setOpaque(true);
		frame.setContentPane(this);
		frame.pack();
        // Set frame location relative to thoth panel location
        Point pointOfMainGUI = thoth.getThothPanel().getLocationOnScreen();
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);
		// Display the window
		frame.setVisible(true);
		// Set the default button for the frame
	    frame.getRootPane().setDefaultButton(closeWindow);
	    closeWindow.requestFocus();
	}
    // ActionEvent handling method
    @Override
    public void actionPerformed(ActionEvent evt) 
    {
        // The frame field is set only by createAndShowGUI, so the button can dispose a window only
        // after that method has run.
        String ZOAction = evt.getActionCommand();
        if ( ZOAction.equals("closeWindow") )
        	frame.dispose();
    }	
}
