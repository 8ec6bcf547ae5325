/*
 * Shows a 50-bin histogram of the sky-annulus pixel values that the ImageCalculator returns from
 * getSkyScatterY, multiplied by fluxConv when fluxConvFlag is 1. The constructor stores its
 * arguments, builds the dataset and then the chart, and adds the chart panel followed by a Close
 * button. createAndShowGUI must run after construction to put this panel in a window, because the
 * frame that actionPerformed disposes is only created there. createDemoPanel builds a second,
 * independent chart from the same data.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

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

//****************************************************************************
//****************************************************************************
//** SKY HISTOGRAM PLOT
//****************************************************************************
//****************************************************************************

/**
 * This routine fills a histogram dataset with sky pixel values from the
 * sky annulus and displays the histogram.  If a flux map has been
 * provided in order to convert to pseduomagnitude, then the conversion
 * is also performed.
 *
 */

public class SkyHistogramPlot extends JPanel implements ActionListener {
  /**
   * Only the value 1 scales the values and switches to the 0.00E0 tick format, and only 0 picks
   * the default title and bunit for the axis label, so any other value gives unscaled data under
   * the flux label.
   */
  private int fluxConvFlag, noSkyFlag;
  /**
   * Factor applied to every sky value when fluxConvFlag is 1.
   */
  private double fluxConv;
  private String chartTitle, fluxDataTitle, fluxDataUnits, bunit;
  private ControlJFrame controlJFrame;
  private ImageCalculator imageCalculator;
  /**
   * Null until createAndShowGUI runs, so the Close button can only dispose a window after that
   * call.
   */
  private JFrame frame;
  private JButton closeWindow;
  
//****************************************************************************
//** CONSTRUCTOR **************************************************************
//****************************************************************************
  
  public SkyHistogramPlot(String title,
                          ControlJFrame cjf,
                          ImageCalculator imgCalc,
                          int nsf,
                          int fcf, double fc, String fdt, String fdu,
			  String b) {
    super();
    chartTitle=title;
    controlJFrame = cjf;
    imageCalculator = imgCalc;
    noSkyFlag = nsf;
    fluxConvFlag = fcf;
    fluxConv = fc;
    fluxDataTitle = fdt;
    fluxDataUnits = fdu;
    bunit = b;
    // The dataset must exist before createChart, whose date stamp is placed from the axis ranges
    // fitted to this data.
    HistogramDataset dataset = createDataset( ); 
    JFreeChart chart=createChart(dataset);
    ChartPanel chartPanel=new ChartPanel(chart );
    chartPanel.setPreferredSize(new Dimension(900,400));
    add(chartPanel);
    closeWindow = new JButton("Close");
    closeWindow.setActionCommand("closeWindow");
    closeWindow.addActionListener(this);
    add(closeWindow);
  }
  
  
//****************************************************************************
//** CREATE DATASET (for histogram) *******************************************
//****************************************************************************
  
  /** create dataset for histogram **/
  
  private HistogramDataset createDataset() {
    // Bounds start at the extremes so the first value replaces both; with an empty array they stay
    // as set, with xmin above xmax.
    double xmin = ExtendedMath.BIGGESTDOUBLE;
    double xmax = -ExtendedMath.BIGGESTDOUBLE;
    
    double[] skyScatterY = imageCalculator.getSkyScatterY();

    // Scaling writes only into this new array, leaving skyScatterY as the calculator returned it.
    double[] xdata = new double[skyScatterY.length];
    
    // For example, a sky value of 120 with fluxConv 0.002 becomes 0.24.
    if (fluxConvFlag == 1) {
      for (int k = 0; k < skyScatterY.length; k++) {
	xdata[k] = skyScatterY[k] * fluxConv;
      }
    } else {
      for (int k = 0; k < skyScatterY.length; k++) {
	xdata[k] = skyScatterY[k];
      }
    }
    
    for (int k = 0; k < xdata.length; k++) {
      if (xdata[k] < xmin) xmin = xdata[k];
      if (xdata[k] > xmax) xmax = xdata[k];
    }
    
    HistogramDataset dataset = new HistogramDataset( );
    // HistogramDataset splits [xmin, xmax] into 50 equal bins, so values from 100 to 200 give bins
    // 2 wide; the series key becomes the legend text.
    dataset.addSeries("Sky pixels (in sky annulus)", xdata, 50, xmin, xmax);
    
    return dataset; 
  }
  
  
//****************************************************************************
//** CREATE CHART (for histogram) *********************************************
//****************************************************************************
  
  /** create histogram chart **/
  
  private JFreeChart createChart(HistogramDataset dataset) {
    String xLabel;
    // The label is the title with its first letter upper-cased and the rest lower-cased, plus
    // units in parentheses: a title of "FLUX" with bunit "DN" gives "Flux (DN)". The title must
    // not be empty, or substring(0, 1) throws.
    if (fluxConvFlag == 0) {
      String title = APT.getDefaultTitle();
      xLabel = title.substring(0, 1).toUpperCase() +
               title.substring(1, title.length()).toLowerCase() +
	       " (" + bunit + ")";
    } else {
      xLabel = fluxDataTitle.substring(0, 1).toUpperCase() +
               fluxDataTitle.substring(1, fluxDataTitle.length()).toLowerCase() +
	       " (" + fluxDataUnits + ")";
    }
    
    // Legend and tooltips on, URLs off; the x axis carries pixel values and the y axis bin counts.
    JFreeChart chart = ChartFactory.createHistogram(chartTitle,
                                                  xLabel,
						  "Number",
						  dataset,
						  PlotOrientation.VERTICAL,
						  true,true,false);
    chart.setBackgroundPaint(Color.white);
    
    XYPlot plot=(XYPlot)chart.getPlot();
    plot.setBackgroundPaint(Color.darkGray);
    plot.setAxisOffset(new RectangleInsets(5.,5.,5.,5.));
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);
    
// histogram series
    
    XYBarRenderer renderer = (XYBarRenderer)plot.getRenderer( );
    // Series 0 is the only series in this dataset.
    renderer.setSeriesPaint(0, ChartColor.VERY_LIGHT_MAGENTA);
    
// for pseudomagnitudes, use a number format that will handle very small
// numbers (e.g., 0.00E0); avoids the abbreviation of tick mark labels
// on pseudomag scales, as with "2.1E-5"   
    
    if (fluxConvFlag == 1) {
      // Here the pixel values lie on the domain axis, so the scientific format goes on x.
      DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
      NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
      domainAxis.setNumberFormatOverride(decimalFormat);    
    }
    
    // Read after the chart has auto-ranged to the dataset, so these bounds frame the plotted bins.
    double xLowerBound = plot.getDomainAxis().getLowerBound();
    double xUpperBound = plot.getDomainAxis().getUpperBound();
    double yLowerBound = plot.getRangeAxis().getLowerBound();
    double yUpperBound = plot.getRangeAxis().getUpperBound();
    
    Date dateNow = new Date(System.currentTimeMillis());
    
    // Places the date stamp at 85% of the x range and 95% of the y range: with x from 0 to 100 and
    // y from 0 to 40 it sits at (85, 38).
    XYTextAnnotation annotation = new XYTextAnnotation(dateNow.toString(),
                                                       0.85 *
						       (xUpperBound - xLowerBound) +
						       xLowerBound,
                                                       0.95 * 
						       (yUpperBound - yLowerBound) + 
						       yLowerBound);
    
    // Uses the white domain gridline colour so the text shows against the dark grey plot.
    annotation.setPaint(plot.getDomainGridlinePaint( ));
    plot.addAnnotation(annotation);
    
    return chart;
  }
  
  
//****************************************************************************
//** CREATE DEMO PANEL (for sky histogram) ************************************
//****************************************************************************
  
  /** create the chart, create the chart panel, return the panel **/
  
  public JPanel createDemoPanel( ) {
    // Builds a new dataset and chart on every call, separate from the chart in this panel.
    JFreeChart chart = createChart(createDataset( ));  
    return new ChartPanel(chart); 
  }
  
//****************************************************************************
//** CREATE AND SHOW GUI ******************************************************
//****************************************************************************

  /** display histogram in a JFrame **/
  
  public void createAndShowGUI() {
    
    // DISPOSE_ON_CLOSE frees only this window, leaving the control frame open.
    frame = new JFrame(chartTitle + " Plot");
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    
    setOpaque(true); //content panes must be opaque
    frame.setContentPane(this);
    
//Display the window.
    
    frame.pack();
    
// determine where frame should be placed (based on coordinates of parent
// panel)
        
    final Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
    // Offsets the window 100 pixels right and down from the control frame; getLocationOnScreen
    // requires that frame to be showing.
    final Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
                                         (int) pointOfMainGUI.getY() + 100);
        
    frame.setLocation(pointOfFrame);
    frame.setVisible(true);
    
    // With Close as the default button, Enter disposes the window as soon as it appears.
    frame.getRootPane().setDefaultButton(closeWindow);
    closeWindow.requestFocus();
    
  }
  
//****************************************************************************
//** ACTION PERFORMED *********************************************************
//****************************************************************************
  
  /** to close the window **/
  
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Only the Close button's command is handled.
    if (evt.getActionCommand().equals("closeWindow")) {
      frame.dispose();
    }
  }
}
