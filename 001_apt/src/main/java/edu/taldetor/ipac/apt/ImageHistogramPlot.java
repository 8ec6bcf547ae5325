/*
 * Shows a histogram of the current FITS image's pixel values, binned across the display stretch
 * range, next to a fixed text block of image statistics. The constructor copies the statistics out
 * of the ImageCalculator, then calls createDataset to gather every good pixel and createChart to
 * build and style the chart. createChart also fills imageStats, so it must run before the text
 * area is built. createAndShowGUI places the panel in its own frame, and the Close button disposes
 * of that frame.
 */
package edu.taldetor.ipac.apt;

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

/**
* ImageHistogramPlot.java:  plot histogram of stretched image.
*/

  public class ImageHistogramPlot extends JPanel 
		    implements ActionListener {
  
  	/**
  	 * Static, so every instance shares these bounds and each call to createDataset overwrites
  	 * them.
  	 */
  	private static int[] subImageBoundaries;
	/**
	 * Of these four, the pixel loop reads only the two sizes; it always starts at pixel (0, 0).
	 */
	private static int iImageFirst, jImageFirst, iImageSize, jImageSize;
  	
	/**
	 * numSamples is set in createDataset to the number of good pixels and is printed in the
	 * statistics text.
	 */
	private int fluxConvFlag, noSkyFlag, 
		    numBadPixels, numSamples, hduNum, imagePlaneNum;
	
	/**
	 * Copied once from the ImageCalculator in the constructor; later changes to the calculator do
	 * not reach this plot.
	 */
	private double fluxConv, imagePercentile1, imagePercentile99, 
		    imageAverage, imageStdDev, imageMedian, imageScale,
		    imageSkewness, imageKurtosis, imageJarqueBeraTest;

	/**
	 * imageStats stays null until createChart builds it.
	 */
	private String chartTitle, fluxDataTitle, fluxDataUnits, bunit, 
		    imageStats, imageFilename;
  	  	
          private ControlJFrame controlJFrame;
          private ImageCalculator imageCalculator;
          private ReadFitsFile readFitsFile;
	  private JFrame frame;
          private JButton closeWindow;
          private JTextArea jta;
	  
	  /**
	    * Constructor (task)
	    */
	public ImageHistogramPlot(String title, 
				  ControlJFrame cjf,  
				  ImageCalculator imgCalc,
				  String fname, int hn, int ipn,
				  String b) {
	  
          super();
	  
	  chartTitle = title;
	  controlJFrame = cjf;
	  imageCalculator = imgCalc;
	  imageFilename = fname;
	  hduNum = hn;
	  imagePlaneNum = ipn;
          // Pixel values for the histogram come from this reader's HDU image array.
          readFitsFile = controlJFrame.getReadFitsFile();
	  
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
          System.out.printf("--->ImageHistogramPlot: bunit = %s\n", 
	  				bunit);
				
	  
  	  // The order matters here: createDataset sets numSamples, which createChart formats into
  	  // imageStats, and the text area below is built from imageStats.
  	  HistogramDataset dataset = createDataset();
  	  JFreeChart chart = createChart(dataset);
  	  ChartPanel chartPanel = new ChartPanel(chart);
	  chartPanel.setPreferredSize(new Dimension(900, 400));
	  
	  // Initialize text area
          jta = new JTextArea(imageStats);
          // A monospaced font keeps the padded "label = value" lines of imageStats aligned in
          // columns.
          jta.setFont(new Font("Monospaced", Font.PLAIN, 18));
          jta.setEditable(false);
	  
  	  // Initialize buttons.
	  closeWindow = new JButton("Close");
	  // actionPerformed matches this command string.
	  closeWindow.setActionCommand("closeWindow");
	  closeWindow.addActionListener(this);
  	  closeWindow.setPreferredSize(new Dimension(70, 18));
	    
  	  JPanel buttonPanel = new JPanel();
  	  GridLayout buttonPanelLayout = new GridLayout(1, 1, 30, 30);
	  buttonPanel.setLayout( buttonPanelLayout );
	  buttonPanel.add(closeWindow);
	    
  	  // Set grid bag layout manager.
	  GridBagLayout gridbag = new GridBagLayout();
	  GridBagConstraints c = new GridBagConstraints();
  	  // Grid: the chart spans rows 0 to 7 across both columns, the text takes rows 8 to 11 in
  	  // column 0, and the button sits in column 1 on row 11.
  	  setLayout(gridbag);
	  c.ipadx = 5;
	  c.ipady = 5;    // padding
	  c.insets = new Insets(10, 10, 10, 10);
	    
  	  // Add the chartPanel. 
	  c.fill = GridBagConstraints.NONE;
  	  c.gridx = 0;
	  c.gridy = 0;
	  c.gridwidth = 2;
	  c.gridheight = 8;
  	  c.weightx = 1.0;
	  c.weighty = 1.0;
	  c.anchor = GridBagConstraints.CENTER;
  	  gridbag.setConstraints(chartPanel, c);
  	  add(chartPanel);
	
  	  // Add text area.
	  c.fill = GridBagConstraints.NONE;
  	  c.gridx = 0;
	  c.gridy = 8;
	  c.gridwidth = 1;
	  c.gridheight = 4;
  	  c.weightx = 1.0;
	  // A weight of 1000 against 1 for the other cells gives almost all extra vertical space to
	  // the text area's rows.
	  c.weighty = 1000.0;
	  c.anchor = GridBagConstraints.WEST;
  	  gridbag.setConstraints(jta, c);
  	  add(jta);
	    
  	  // Add the buttons.
	  c.fill = GridBagConstraints.NONE;
  	  c.gridx = 1;
	  c.gridy = 11;
	  c.gridwidth = 1;
	  c.gridheight = 1;
  	  c.weightx = 1.0;
	  c.weighty = 1.0;
	  c.anchor = GridBagConstraints.EAST;
  	  gridbag.setConstraints(buttonPanel, c);
  	  add(buttonPanel);
	  
  }
  
  /**
    * Creates a sample dataset.  
    * <br>
    * @return Dataset: a histogram dataset.
    * @see org.jfree.data.statistics.HistogramDataset
    */
  private HistogramDataset createDataset() {
  	
	// Placeholder values; the stretch limits below replace them before they are used.
	double xmin = ExtendedMath.BIGGESTDOUBLE, xmax = -ExtendedMath.BIGGESTDOUBLE, 
		imageDatum;
	
	
	// Get the sub-frame parameters.
	subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
	this.iImageFirst = subImageBoundaries[0];
	this.jImageFirst = subImageBoundaries[1];
	this.iImageSize = subImageBoundaries[2];
	this.jImageSize = subImageBoundaries[3];      
  
  	
	
	
	// Need to do this since any NaNs or Infs are not included
	//    in the histogram plot by the HistogramDataset class.
	numSamples = (iImageSize * jImageSize) - numBadPixels;
	// The array holds exactly the good pixels only when numBadPixels equals the number of bad
	// pixels the loop finds; for example, 100 by 100 pixels with 25 bad gives 9975 slots.
	double[] xdata = new double[numSamples];
	
	int k = 0;
	for (int i = 0; i < iImageSize; i++) {
		for (int j = 0; j < jImageSize; j++) {
		
			imageDatum = (double) 
  			  readFitsFile.getHDU().getImageArray().getImagePixelValue(i, j);
                        // NaN and infinite values are skipped, so k advances only for good pixels.
                        if (!ExtendedMath.isBadDatum(imageDatum)) {
				xdata[k++] = imageDatum;
	  		}
			
		}	    
  	}
	
	
	// Bins span the current stretch range, not the full data range.
	xmin = controlJFrame.getControlState().getStretchMin();
	xmax = controlJFrame.getControlState().getStretchMax();
	
	
	HistogramDataset dataset = new HistogramDataset();
	// 300 equal bins over the range; for example, a stretch of 0 to 600 gives bins 2 units wide.
	dataset.addSeries("Image pixels", xdata, 300, xmin, xmax);
  	return dataset;
	    
  }
  
  /**
    * Creates a chart.
    * <br>
    * @param dataset  the dataset.
    * @return A plot.
    */
  private JFreeChart createChart(HistogramDataset dataset) {
  	
	// extrema[0] and extrema[1] are printed as the minimum and maximum in the statistics text.
	double[] extrema = controlJFrame.getImageCalculator().getExtrema();
	
	// xLabel is the default title, lowercase with uppercase first
	// letter only, followed by the BUNIT data units.
	String title = APT.getDefaultTitle();
	// For example, a default title "FLUX" with bunit "Jy" gives the label "Flux (Jy)"; the title
	// must have at least one character or substring throws.
	String xLabel = title.substring(0, 1).toUpperCase() + 
		    title.substring(1, title.length()).toLowerCase()
		    + " (" + bunit + ")";
	
  	// The three flags turn on a legend and tooltips and turn off URLs.
  	JFreeChart chart = ChartFactory.createHistogram(
  	  chartTitle, xLabel,
  	  "Number", dataset, PlotOrientation.VERTICAL,
  	  true, true, false);
  	chart.setBackgroundPaint(Color.white);
  	XYPlot plot = (XYPlot) chart.getPlot();
  	plot.setBackgroundPaint(Color.lightGray);
  	plot.setBackgroundPaint(Color.darkGray);
  	plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
  	plot.setDomainGridlinePaint(Color.white);
  	plot.setRangeGridlinePaint(Color.white);
  	final XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
  	// Index 0 is the single series added in createDataset.
  	renderer.setSeriesPaint(0, ChartColor.VERY_LIGHT_MAGENTA);
	
	
	// Scientific notation on the domain axis.
	int scientificNotationFlag;
	scientificNotationFlag = APT.getScientificNotationFlag();
	// A nonzero flag formats the x-axis ticks in the form 1.23E4.
	if (scientificNotationFlag != 0) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
		NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
		domainAxis.setNumberFormatOverride(decimalFormat);
	}
	
	
	// Add date string to plot.
	double xLowerBound = plot.getDomainAxis().getLowerBound();
	double xUpperBound = plot.getDomainAxis().getUpperBound();
	double yLowerBound = plot.getRangeAxis().getLowerBound();
	double yUpperBound = plot.getRangeAxis().getUpperBound();
	Date dateNow = new Date(System.currentTimeMillis());
	
	// Puts the timestamp at 85% across and 95% up the plot; for an x axis from 0 to 1000, x is
	// 850.
	XYTextAnnotation annotation = new XYTextAnnotation(dateNow.toString(), 
		0.85 * (xUpperBound - xLowerBound) + xLowerBound, 
		0.95 * (yUpperBound - yLowerBound) + yLowerBound);
	// Draws the text in the grid-line colour, which is white.
	annotation.setPaint(plot.getDomainGridlinePaint());
	plot.addAnnotation(annotation);
	
	
	// Create string to show image statistics in the histogram plot.
	if (scientificNotationFlag == 0) {
	    imageStats = String.format(
		" Image: %s [%d:%d]\n\n Image-Data Statistics (data units = %s):" + 
		" \n Min. & Max.               = %f, %f \n" +
		" Mean & Standard Deviation = %f, %f \n" +
		" Median & Scale            = %f, %f \n" +
		" 1 & 99 Percentiles        = %f, %f \n" +
		" Samples & NaNs/Infs       = %d, %d \n" +
		" Skewness & Kurtosis       = %f, %f \n" +
		" Jarque-Bera Test          = %f ",
		imageFilename, hduNum, imagePlaneNum, bunit,
		extrema[0], extrema[1],
		imageAverage, imageStdDev, 
		imageMedian, imageScale, 
		imagePercentile1, imagePercentile99,
		numSamples, numBadPixels,
		imageSkewness, imageKurtosis, 
		imageJarqueBeraTest);
	} else {
		imageStats = String.format(
		" Image: %s [%d:%d]\n\n Image-Data Statistics (data units = %s): " +
		"\n Min. & Max.               = %13.6e, %13.6e \n" +
		" Mean & Standard Deviation = %13.6e, %13.6e \n" +
		" Median & Scale            = %13.6e, %13.6e \n" +
		" 1 & 99 Percentiles        = %13.6e, %13.6e \n" +
		" Samples & NaNs/Infs       = %13d, %13d \n" +
		" Skewness & Kurtosis       = %13.6e, %13.6e \n" +
		" Jarque-Bera Test          = %13.6e ",
		imageFilename, hduNum, imagePlaneNum, bunit,
		extrema[0], extrema[1], imageAverage, imageStdDev, 
		imageMedian, imageScale, 
		imagePercentile1, imagePercentile99,
		numSamples, numBadPixels,
		imageSkewness, imageKurtosis, 
		imageJarqueBeraTest);
	}
		  
    	return chart;

  }
  
  /**
    * Returns a panel that contains a chart.
    *
    * @return A panel.
    */
  public JPanel createDemoPanel() {
  	// Builds a fresh dataset and chart. This rewrites imageStats and the shared bounds but does
  	// not update the text area.
  	HistogramDataset dataset = createDataset();
  	JFreeChart chart = createChart(dataset);
  	return new ChartPanel(chart);
    
  }
  
  /**
   * Creates and show GUI
   */
  public void createAndShowGUI() {
  	// Create and set up the window.
	frame = new JFrame(chartTitle + " Plot");
  	// Closing the window disposes of only this frame, not the application.
  	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

  	// Set up content pane.
  	this.setOpaque(true);            // make content pane opaque
  	frame.setContentPane(this);
    
  	// Display the window.
  	frame.pack();
	// getLocationOnScreen needs the main window to be showing; the plot opens 100 pixels right of
	// and below it.
	Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
	Point pointOfFrame = 
	    new Point((int) pointOfMainGUI.getX() + 100, 
	    	      (int) pointOfMainGUI.getY() + 100);
	frame.setLocation(pointOfFrame);
  	frame.setVisible(true);
	
	// Make enter key active only for the close button.
  	frame.getRootPane().setDefaultButton(closeWindow);
  	closeWindow.requestFocus();   

  }
    
  public void actionPerformed(ActionEvent evt) {
      
  	// Close is the only component that registers this listener.
  	if (evt.getActionCommand().equals("closeWindow")) {
	  frame.dispose();
  	} 
  }
    
}
