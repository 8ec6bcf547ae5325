/*
 * Plots each sky-annulus pixel value against its distance from the aperture centre, taken from the
 * ImageCalculator's sky scatter arrays. Vertical lines mark the inner and outer annulus radii from
 * the APT properties, and a horizontal line marks the control frame's sky level. When fluxConvFlag
 * is 1 the pixel values and the sky level are both multiplied by fluxConv, while distances stay in
 * pixels. createDataset adds four series in a fixed order that createChart's renderer settings
 * address by index, and it also passes the scatter data to SaveDataToFile. createAndShowGUI must
 * follow the constructor before the Close button can dispose anything.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Properties;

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
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

//****************************************************************************
//****************************************************************************
//** SKY SCATTER PLOT
//****************************************************************************
//****************************************************************************

/**
 * This routine fills a scatterplot dataset with sky pixel values from the
 * sky annulus and displays the scatterplot.  If a flux map has been
 * provided in order to convert to pseduomagnitude, then the conversion
 * is also performed.
 *
 */

public class SkyScatterPlot extends JPanel implements ActionListener {
  /**
   * Only 1 scales the values and sets the 0.00E0 tick format, and only 0 selects the default title
   * and bunit for the y label.
   */
  private int fluxConvFlag, noSkyFlag;
  private double fluxConv;
  private String chartTitle, fluxDataTitle, fluxDataUnits, bunit;
  private ControlJFrame controlJFrame;
  private ImageCalculator imageCalculator;
  private JFrame frame;
  private JButton closeWindow;
  /**
   * Static, so every instance shares it; each createDataset call fetches it again from APT.
   */
  private static Properties properties;
  
//****************************************************************************
//** CONSTRUCTOR **************************************************************
//****************************************************************************
  
  public SkyScatterPlot(String title,
                        ControlJFrame cjf,
			ImageCalculator imgCalc,
			int nsf,
			int fcf,
			double fc,
			String fdt,
			String fdu,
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
    XYDataset dataset = createDataset( );  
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
//** CREATE DATASET (for scatterplot) *****************************************
//****************************************************************************
    
  /** create dataset for scatterplot **/
    
  private XYDataset createDataset() {
    double xmin = ExtendedMath.BIGGESTDOUBLE;
    double xmax = -ExtendedMath.BIGGESTDOUBLE;
    double ymin = ExtendedMath.BIGGESTDOUBLE;
    double ymax = -ExtendedMath.BIGGESTDOUBLE;
    
    properties = APT.getProperties();
    // The radii must be whole numbers; a missing or non-integer property makes Integer.valueOf
    // throw NumberFormatException.
    int innerAnnulusRad =
      Integer.valueOf(properties.getProperty("radiusSkyAnnulusInner")).intValue();
    int outerAnnulusRad =
      Integer.valueOf(properties.getProperty("radiusSkyAnnulusOuter")).intValue();
    // The sky level is scaled by the same factor as the pixels so its line stays on the data's
    // scale.
    double skyLevel = controlJFrame.getSky();
    double[] skyScatterX = imageCalculator.getSkyScatterX();
    double[] skyScatterY = imageCalculator.getSkyScatterY();
    double[] xdata = new double[skyScatterX.length];
    double[] ydata = new double[skyScatterY.length];
    double sky;

    // For example, a sky level of 80 and a pixel of 120 with fluxConv 0.002 become 0.16 and 0.24.
    if (fluxConvFlag == 1) {
      for (int k = 0; k < skyScatterX.length; k++) {
	xdata[k] = skyScatterX[k];
	ydata[k] = skyScatterY[k] * fluxConv;
      }
      sky = skyLevel * fluxConv;
    } else {
      for (int k = 0; k < skyScatterX.length; k++) {
	xdata[k] = skyScatterX[k];
	ydata[k] = skyScatterY[k];
      }
      sky = skyLevel;
    }
      
    XYSeries series1 = new XYSeries("Sky");
    
    // Passes the distances, the possibly scaled values, their count and the name skyScatter.dat to
    // SaveDataToFile on every dataset build, including builds from createDemoPanel.
    new SaveDataToFile(xdata, ydata, xdata.length, "skyScatter.dat");
    
    // Tracks the extremes while filling the points: xmin and xmax bound the sky-level line, ymin
    // and ymax the radius lines.
    for (int k = 0; k < xdata.length; k++) {
      series1.add(xdata[k], ydata[k]);
      if (xdata[k] < xmin) xmin = xdata[k];
      if (xdata[k] > xmax) xmax = xdata[k];
      if (ydata[k] < ymin) ymin = ydata[k];
      if (ydata[k] > ymax) ymax = ydata[k];
    }
  
    XYSeries series2 = new XYSeries("Inner sky");
    // Radius lines extend 10% of each extreme's magnitude past the data: values from 50 to 150
    // give a line from 45 to 165, and abs keeps the margin outward when the extremes are negative.
    series2.add(innerAnnulusRad, ymin - 0.1 * Math.abs(ymin));
    series2.add(innerAnnulusRad, ymax + 0.1 * Math.abs(ymax));

    XYSeries series3 = new XYSeries("Outer sky");
    series3.add(outerAnnulusRad, ymin - 0.1 * Math.abs(ymin));
    series3.add(outerAnnulusRad, ymax + 0.1 * Math.abs(ymax));
     
    XYSeries series4 = new XYSeries("Sky level (median)");
    // The sky line runs half a pixel past the nearest and farthest distances, from 9.5 to 20.5 for
    // distances 10 to 20.
    series4.add(xmin - 0.5, sky);
    series4.add(xmax + 0.5, sky);
    
    // Series 0 to 3 follow this order, and createChart's renderer indices rely on it; reordering
    // these calls changes which series get shapes, lines and colours.
    XYSeriesCollection dataset = new XYSeriesCollection( );
    
    dataset.addSeries(series1);
    dataset.addSeries(series2);
    dataset.addSeries(series3);
    dataset.addSeries(series4);
    
    return dataset; 
  }
  
  
//****************************************************************************
//** CREATE CHART (for scatterplot) *******************************************
//****************************************************************************
  
  /** create scatterplot chart **/
  
  private JFreeChart createChart(XYDataset dataset) {
    String yLabel;
    // Builds the y label the same way for either title: first letter upper-cased, the rest
    // lower-cased, units in parentheses; the title must be non-empty or substring(0, 1) throws.
    if (fluxConvFlag == 0) {
      String title = APT.getDefaultTitle();
      yLabel = title.substring(0, 1).toUpperCase() +
               title.substring(1, title.length()).toLowerCase() +
	       " (" + bunit + ")";
    } else {
      yLabel = fluxDataTitle.substring(0, 1).toUpperCase() +
               fluxDataTitle.substring(1, fluxDataTitle.length()).toLowerCase() +
	       " (" + fluxDataUnits + ")";
    }
    
    // createXYLineChart supplies an XYLineAndShapeRenderer, which the cast below depends on;
    // legend and tooltips are on, URLs off.
    JFreeChart chart = ChartFactory.createXYLineChart(chartTitle,
                                                      "Distance from aperture center (pixels)",
						      yLabel, 
						      dataset,
						      PlotOrientation.VERTICAL,
						      true,true,false);
    chart.setBackgroundPaint(Color.white);
    
    XYPlot plot=(XYPlot)chart.getPlot();
    plot.setBackgroundPaint(Color.darkGray);
    plot.setAxisOffset(new RectangleInsets(5.,5.,5.,5.));
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);
    
// scatterplot series
    
    XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer( );
    renderer.setSeriesPaint(0, Color.cyan);
    renderer.setSeriesPaint(1, Color.green);
    renderer.setSeriesPaint(2, Color.yellow);
    renderer.setSeriesPaint(3, ChartColor.LIGHT_MAGENTA);
    
    // Series 0 gets filled shapes and no connecting line, making it a scatter; series 1 to 3 are
    // lines without shapes.
    renderer.setSeriesShapesVisible(0, true);
    renderer.setSeriesShapesFilled(0, true);
    
    renderer.setSeriesShapesVisible(1, false);
    renderer.setSeriesShapesFilled(1, false);
    
    renderer.setSeriesShapesVisible(2, false);
    renderer.setSeriesShapesFilled(2, false);
    
    renderer.setSeriesShapesVisible(3, false);
    renderer.setSeriesShapesFilled(3, false);
    
    renderer.setSeriesLinesVisible(0, false);
    
    // When APT reports the sky as off, the radius series remain in the dataset but are drawn with
    // neither line nor shape.
    if (APT.getNoSkyFlag() != 1) {    // show the annulus boundary lines
                                      //   unless the sky is off
      renderer.setSeriesLinesVisible(1, true);
      renderer.setSeriesLinesVisible(2, true);
      
    } else {
      renderer.setSeriesLinesVisible(1, false);
      renderer.setSeriesLinesVisible(2, false);
    }
    
    // The sky-level line is drawn in every case.
    renderer.setSeriesLinesVisible(3, true);
    
// for pseudomagnitudes, use a number format that will handle very small
// numbers (e.g., 0.00E0); avoids the abbreviation of tick mark labels
// on pseudomag scales, as with "2.1E-5"
    
    if (fluxConvFlag == 1) {
      // Here the pixel values lie on the range axis, so the scientific format goes on y.
      DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
      NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
      rangeAxis.setNumberFormatOverride(decimalFormat);
    }
    
    // These auto-ranged bounds cover the radius and sky lines as well, since those are dataset
    // series too.
    double xLowerBound = plot.getDomainAxis().getLowerBound();
    double xUpperBound = plot.getDomainAxis().getUpperBound();
    double yLowerBound = plot.getRangeAxis().getLowerBound();
    double yUpperBound = plot.getRangeAxis().getUpperBound();
    
    Date dateNow = new Date(System.currentTimeMillis( ));
    
    // Places the date stamp at 85% across and 95% up: with x from 0 to 20 and y from 45 to 165 it
    // sits at (17, 159).
    XYTextAnnotation annotation = new XYTextAnnotation(dateNow.toString(),
                                                       0.85 * (xUpperBound - xLowerBound) +
                                                              xLowerBound,
                                                       0.95 * (yUpperBound - yLowerBound) + 
						              yLowerBound);
    
    annotation.setPaint(plot.getDomainGridlinePaint( ));
    plot.addAnnotation(annotation);
    
    return chart;
  }
    
//****************************************************************************
//** CREATE DEMO PANEL (for scatterplot) **************************************
//****************************************************************************
  
  /** create the chart, create the chart panel, return the panel **/
  
  public JPanel createDemoPanel( ) {
    // Each call rebuilds the dataset, so the properties, sky level and SaveDataToFile call are all
    // repeated.
    JFreeChart chart = createChart(createDataset( ));  
    return new ChartPanel(chart); 
  }
  
//****************************************************************************
//** CREATE AND SHOW GUI ******************************************************
//****************************************************************************

  /** display scatterplot in a JFrame **/
  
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
    // Offsets the window 100 pixels right and down from the control frame, which must be showing
    // for getLocationOnScreen to succeed.
    final Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
                                         (int) pointOfMainGUI.getY() + 100);
        
    frame.setLocation(pointOfFrame);
    frame.setVisible(true);
    
    // With Close as the default button, Enter disposes the window right away.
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
