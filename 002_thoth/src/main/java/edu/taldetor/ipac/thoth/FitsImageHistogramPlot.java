/*
 * Builds a window showing a histogram of the image's good pixels, a block of image statistics and
 * a Close button. The constructor copies statistics from the viewer's image calculator and then
 * calls createDataset, which gathers every pixel that is not NaN or infinite. It then calls
 * createChart, which bins those pixels between the stretch limits and also fills imageStats. The
 * text area is made only after createChart has run, because it shows imageStats. createAndShowGUI
 * puts the panel in its own frame, and actionPerformed disposes of that frame.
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
import edu.taldetor.ipac.apt.FitsImageCalculator;

/*** Histogram and statistics of the image in Thoth's FITS image viewer, on the model of apt's. ***/

public class FitsImageHistogramPlot extends JPanel implements ActionListener
{
	/**
	 * Static, so every histogram window shares these fields, and each call to createDataset
	 * overwrites them.
	 */
	private static int[] subImageBoundaries;
	/**
	 * Entries 2 and 3 of the calculator's sub-image boundaries give the row and column counts that
	 * the pixel loops run over.
	 */
	private static int iImageSize, jImageSize; // image size tightened to region over which calculations are good.

	/**
	 * numSamples is derived rather than counted: for a 100 x 100 sub-image with 25 bad pixels it
	 * is 10000 - 25 = 9975.
	 */
	private int numBadPixels, numSamples; // image NaNs & Infs; good image pixels.
	
	private double imagePercentile1, imagePercentile99;
	private double imageAverage, imageStdDev, imageMedian, imageScale;
	private double imageSkewness, imageKurtosis, imageJarqueBeraTest;

	private String chartTitle, bunit;
	/**
	 * Stays null until createChart runs; the constructor reads it only after that call.
	 */
	private String imageStats;

	private FitsImageViewer fitsImageViewer; // reference to parent class.
	private FitsImageCalculator imageCalculator; // image statistics calculator of the parent class.
	
	/**
	 * Set only in createAndShowGUI, so the Close button needs that method to have run first.
	 */
	private JFrame frame; // this JFrame.
    private JButton closeWindow; // close window button
    private JTextArea jta;
	
   /*****
	 * Create a panel to display a JFreeChart histogram.
	 ****/
	
	public FitsImageHistogramPlot( String title, FitsImageViewer viewer, String unit) {

		fitsImageViewer = viewer;     // reference to parent class.
		imageCalculator = fitsImageViewer.getImageCalculator();
		chartTitle = title;

		// Both calculations run before any of the getters below is read.
		imageCalculator.calcImageExtrema();
		imageCalculator.calcImageStretchStatistics();

		imageAverage = imageCalculator.getImageAverage();
		imageStdDev  = imageCalculator.getImageStdDev();
		imageMedian  = imageCalculator.getImageMedian();
		imageScale   = imageCalculator.getImageScale();
		imageSkewness = imageCalculator.getImageSkewness();
		imageKurtosis = imageCalculator.getImageKurtosis();
		imageJarqueBeraTest = imageCalculator.getImageJarqueBeraTest();
		
		imagePercentile1 = imageCalculator.getImagePercentile1();
		imagePercentile99 = imageCalculator.getImagePercentile99();

		numBadPixels = imageCalculator.getNumBadPixels();

		// Must be set before createChart runs, because both the axis label and the statistics text
		// use it.
		bunit = unit;

		// The order matters: createChart fills imageStats, and the JTextArea built next displays
		// it.
		HistogramDataset dataset = createDataset();
		JFreeChart chart         = createChart(dataset);
	
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(900, 400));
		
		jta = new JTextArea(imageStats);
		jta.setFont(new Font("Monospaced", Font.PLAIN, 18));
        jta.setEditable(false);

        closeWindow = new JButton("Close");
        closeWindow.setActionCommand("closeWindow");
        closeWindow.addActionListener(this);
        closeWindow.setPreferredSize(new Dimension(70,18));

        JPanel buttonPanel = new JPanel();
        // A single cell, so the Close button takes up the whole button panel.
        GridLayout buttonPanelLayout = new GridLayout(1, 1, 30, 30);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.add(closeWindow);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets( 10, 10, 10, 10);  // padding.

        c.fill = GridBagConstraints.NONE;
        // The chart spans two columns and rows 0 to 7, above the statistics text.
        c.gridx = 0;  c.gridy = 0; c.gridwidth = 2; c.gridheight = 8;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;

        gridbag.setConstraints(chartPanel, c);
        add(chartPanel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;  c.gridy = 8; c.gridwidth = 1; c.gridheight = 4;
        // A weighty of 1000 against 1.0 for the other cells gives nearly all spare vertical space
        // to the text area's rows.
        c.weightx = 1.0; c.weighty = 1000.0;
        c.anchor = GridBagConstraints.WEST;

        gridbag.setConstraints(jta, c);
        add(jta);

        c.fill = GridBagConstraints.NONE;
        // The button sits in column 1 on row 11, the last row of the text area's span, anchored to
        // the right.
        c.gridx = 1;  c.gridy = 11; c.gridwidth = 1; c.gridheight = 1;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.EAST;

        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);

	}
	
   /*****
     * Create the data series for the JFreeChart histogram.
	 *
     * @return the histogram data.
	 ****/
	
	private HistogramDataset createDataset()
	{
		double xmin = +ExtendedMath.BIGGESTDOUBLE; // approximately Double.MAX_VALUE.
		double xmax = -ExtendedMath.BIGGESTDOUBLE;

		subImageBoundaries = imageCalculator.getSubImageBoundaries();
		iImageSize  = subImageBoundaries[2];
		jImageSize  = subImageBoundaries[3];

		// xdata is sized for the good pixels only, and the loop below fills it in row order, with
		// k as the next free slot.
		numSamples = iImageSize*jImageSize - numBadPixels;
		double[] xdata = new double[numSamples];  // numSamples = number of "good" image pixels.

		int k = 0;
		for( int i=  0; i< iImageSize; i++ ) {
			for( int j=  0; j< jImageSize; j++ ) {
                // getImagePixelDatum returns NaN for indices outside the data, and isBadDatum then
                // drops that value like any other bad pixel.
                double imageDatum = fitsImageViewer.getFitsImagePanel().getImagePixelDatum( i, j );

				if( !ExtendedMath.isBadDatum( imageDatum ) ) {
					xdata[k++] = imageDatum;
				}
			}
		}

		// The histogram covers only the current stretch range, not the full data range.
		xmin = fitsImageViewer.getStretchMin(); // stretch min.
		xmax = fitsImageViewer.getStretchMax(); // stretch max.

		HistogramDataset dataset = new HistogramDataset();
		// Bin width is (xmax - xmin) / 300; for a stretch from 0 to 600 each bar is 2 units wide.
		dataset.addSeries("Image pixels", xdata, 300, xmin, xmax); // 300 categories/bins for this series.
		
		return( dataset );
	}	

   /*****
     * Creates a JFreeChart histogram.
     *
     * @param dataset  the data for the chart.
     *
     * @return a chart.
	 ****/
  
	private JFreeChart createChart( final HistogramDataset dataset ) {
		double[] extrema = imageCalculator.getImageExtrema();

		String title = FitsImageViewer.getDefaultTitle();
		// Capitalises only the first letter of the default title and appends the unit, so "COUNTS"
		// with unit "DN" becomes "Counts (DN)"; an empty title makes substring throw.
		String xLabel = title.substring(0,1).toUpperCase() + title.substring(1,
				title.length()).toLowerCase() + " (" + bunit + ")";		
		
		// Arguments: y label "Number", vertical bars, legend and tooltips on, URLs off.
		final JFreeChart chart = ChartFactory.createHistogram( chartTitle, xLabel, "Number", dataset, PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint( Color.white );
	
		XYPlot plot = (XYPlot)chart.getPlot();
		plot.setBackgroundPaint( Color.lightGray );
		plot.setBackgroundPaint( Color.darkGray ); // plot background color.
		plot.setAxisOffset( new RectangleInsets( 5, 5, 5, 5 ) );
		plot.setDomainGridlinePaint( Color.white );
		plot.setRangeGridlinePaint( Color.white );

		XYBarRenderer renderer = (XYBarRenderer)plot.getRenderer();
		renderer.setSeriesPaint( 0, ChartColor.VERY_LIGHT_MAGENTA );

		// Write out axis numbers in scientific notation.
		int scientificNotationFlag = fitsImageViewer.getScientificNotationFlag();
		// A non-zero flag switches the x-axis tick labels to the "0.00E0" pattern, so 12345 shows
		// as 1.23E4.
		if( scientificNotationFlag != 0 ) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
			NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
			domainAxis.setNumberFormatOverride( decimalFormat );
		}
		
		// Axis bounds are read after the chart has been built, so they are the ranges set
		// automatically from the dataset.
		double xLowerBound = plot.getDomainAxis().getLowerBound();
		double xUpperBound = plot.getDomainAxis().getUpperBound();
		double yLowerBound = plot.getRangeAxis().getLowerBound();
		double yUpperBound = plot.getRangeAxis().getUpperBound();

		// Annotate the plot with the current date & time.
		Date dateNow = new Date( System.currentTimeMillis() );
		// Places the timestamp at 85% of the way across and 95% of the way up; with x from 0 to
		// 200 and y from 0 to 1000 it lands at (170, 950).
		XYTextAnnotation annotation = new XYTextAnnotation( dateNow.toString(), 0.85*(xUpperBound - xLowerBound) + xLowerBound, 0.95*(yUpperBound - yLowerBound) + yLowerBound );

		// Draws the text in the gridline colour, white, so it stands out on the dark background.
		annotation.setPaint( plot.getDomainGridlinePaint() );
		plot.addAnnotation( annotation );

		// The same flag picks the text format: 13-wide %e fields for scientific notation,
		// otherwise plain %f.
		if( scientificNotationFlag != 0 ) {
		
			imageStats = String.format(" Image-Data Statistics (%s): \n Min. & Max.               = %13.6e, %13.6e \n Mean & Standard Deviation = %13.6e, %13.6e \n Median & Scale            = %13.6e, %13.6e \n 1 & 99 Percentiles        = %13.6e, %13.6e \n Samples & NaNs/Infs       = %13d, %13d \n Skewness & Kurtosis       = %13.6e, %13.6e \n Jarque-Bera Test          = %13.6e ", bunit, extrema[0], extrema[1], imageAverage, imageStdDev, imageMedian, imageScale, imagePercentile1, imagePercentile99, numSamples, numBadPixels, imageSkewness, imageKurtosis, imageJarqueBeraTest );
			
		} else {
			
			imageStats = String.format(" Image-Data Statistics (%s): \n Min. & Max.               = %f, %f \n Mean & Standard Deviation = %f, %f \n Median & Scale            = %f, %f \n 1 & 99 Percentiles        = %f, %f \n Samples & NaNs/Infs       = %d, %d \n Skewness & Kurtosis       = %f, %f \n Jarque-Bera Test          = %f ", bunit, extrema[0], extrema[1], imageAverage, imageStdDev, imageMedian, imageScale, imagePercentile1, imagePercentile99, numSamples, numBadPixels, imageSkewness, imageKurtosis, imageJarqueBeraTest );
			
		}
		
		return( chart );
	}

    /*****
	 * Create GUI and show histogram.
	 ****/
	
	public void createAndShowGUI() {
		frame = new JFrame(chartTitle + " Plot");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		setOpaque(true);
		frame.setContentPane(this);
 		frame.pack();

		// Opens the window 100 pixels right of and below the viewer's position on screen.
		Point pointOfMainGUI = fitsImageViewer.getLocationOnScreen();
		Point pointOfFrame= new Point( (int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
        
		frame.setLocation( pointOfFrame );
 		frame.setVisible(true);
		// Setting Close as the default button means pressing Enter closes the window.
		frame.getRootPane().setDefaultButton(closeWindow);
		closeWindow.requestFocus();

	}	

	
   /*****
	 * Listen for button press events.
	 *
	 * @param evt.
	 ****/
	
	@Override
	public void actionPerformed( ActionEvent evt ) {
		
		// The Close button sets "closeWindow" as its action command, and this panel listens to
		// nothing else.
		if (evt.getActionCommand().equals( "closeWindow" )) {
			frame.dispose(); // just close.
		}
		
	}
	
}
