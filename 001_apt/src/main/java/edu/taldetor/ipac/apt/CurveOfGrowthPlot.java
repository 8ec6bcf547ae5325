/*
 * Builds a Swing panel that plots a curve of growth. The curve is the cumulative aperture value
 * against distance from the aperture center, taken from the ImageCalculator. Vertical marker lines
 * show the aperture and sky-annulus radii, and horizontal lines show the sky level and zero. The
 * constructor runs createDataset, which reads radii from the shared APT properties and the sky
 * level from the ControlJFrame, then createChart, which styles the series by index and stamps the
 * current date. createAndShowGUI must be called afterwards to put the panel in its own frame,
 * which the Close button disposes of through actionPerformed.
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

public class CurveOfGrowthPlot extends JPanel implements ActionListener{
    
    /**
     * Each flag is tested against 1, meaning flux conversion is on or the sky is included.
     * createChart picks the y-axis label by testing fluxConvFlag against 0 instead.
     */
    private int fluxConvFlag, noSkyFlag;
    private double fluxConv;
    private String chartTitle, fluxDataTitle, fluxDataUnits, bunit;
    private ControlJFrame controlJFrame;
    private ImageCalculator imageCalculator;
    private JFrame frame;
    private JButton closeWindow;
    /**
     * Static, so it is shared by every instance; each createDataset call overwrites it with
     * APT.getProperties().
     */
    private static Properties properties;
    
    /**
     * The dataset and chart are built right here, so the ImageCalculator must already hold its
     * curve-of-growth arrays. The three radius keys must also be present in the properties before
     * an instance is created.
     */
    public CurveOfGrowthPlot(String title, ControlJFrame cjf, ImageCalculator imgCalc, int nsf, int fcf, double fc, String fdt, String fdu, String b) {
    
        chartTitle = title;
        controlJFrame = cjf;
        imageCalculator = imgCalc;
        noSkyFlag = nsf;
        fluxConvFlag = fcf;
        fluxConv = fc;
        fluxDataTitle = fdt;
        fluxDataUnits = fdu;
        bunit = b;
        // The fields above must be assigned first, because createDataset and createChart read
        // them.
        XYDataset dataset = createDataset(); 
        JFreeChart chart = createChart(dataset);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(900, 500));
        add(chartPanel);
        closeWindow = new JButton("Close");
        closeWindow.setActionCommand("closeWindow");
        closeWindow.addActionListener(this);
        add(closeWindow);
        
    }
    
    /**************************************************************/
    /** XY DATASET                                               **/
    /**************************************************************/
    
    private XYDataset createDataset() {   
        
        double [] xdata, ydata;
        // These start at opposite extremes so the first data point replaces both; with an empty
        // curve they keep these extreme values.
        double rmin = ExtendedMath.BIGGESTDOUBLE;
        double rmax = -ExtendedMath.BIGGESTDOUBLE;
        
        properties = APT.getProperties();
        // A missing key makes valueOf throw, so the constructor fails rather than plotting
        // defaults.
        double majorRadius = Double.valueOf(properties.getProperty("ellipseMajorRadius"));
        // The cast truncates, so a major radius of 7.8 draws its marker at 7.
        int apertureMajorRadius = (int)majorRadius;
        int innerAnnulusRad = Integer.valueOf(properties.getProperty("radiusSkyAnnulusInner")); 
        int outerAnnulusRad = Integer.valueOf(properties.getProperty("radiusSkyAnnulusOuter"));
        double skyLevel = controlJFrame.getSky();
        
        double [] curveOfGrowthX = imageCalculator.getCurveOfGrowthX();
        double [] curveOfGrowthY = imageCalculator.getCurveOfGrowthY();
        
        // Create data arrays to work with
        xdata = new double[curveOfGrowthX.length];
        // Both copies are filled with loops over the X length, so the X and Y arrays are assumed
        // to be the same length.
        ydata = new double[curveOfGrowthY.length];
        
        // Scale flux-converted data if necessary, and create a scaled sky value
        double sky;
        // With fluxConv 2.0, a cumulative value of 150 becomes 300 and a sky of 10 becomes 20, so
        // the sky line stays in the same units as the curve.
        if (fluxConvFlag == 1) {
            for (int k=0; k<curveOfGrowthX.length; k++ ) {
                xdata[k] = curveOfGrowthX[k];								// pixel units
                ydata[k] = curveOfGrowthY[k] * fluxConv;                    // flux units
            }
            sky = skyLevel * fluxConv;
        } else {
            for (int k=0; k<curveOfGrowthX.length; k++ ) {
                xdata[k] = curveOfGrowthX[k];								// pixel units
                ydata[k] = curveOfGrowthY[k];								// ADU units
            }
            sky = skyLevel;
        }
        
        // Set source series title
        String curveLabel;
        if ( noSkyFlag == 1 ) {
            curveLabel = "Source + sky";
        } else {
            curveLabel = "Source";  
        }
        XYSeries series1 = new XYSeries(curveLabel);
        
        // Save data to file
        new SaveDataToFile(xdata, ydata, xdata.length, "curveOfGrowth.dat");
        
        // Add source series data
        for (int k=0; k<xdata.length; k++) {
            series1.add(xdata[k], ydata[k]);
            if ( ydata[k] < rmin ) {
                rmin = ydata[k];
            }
            if ( ydata[k] > rmax ) {
                rmax = ydata[k];
            }
        }
        
        // Make sure we have enough space below X axis to print text
        double lowerAxisLimit;
        // The marker lines below run from this limit up to rmax. For rmin 20 and rmax 120 the
        // limit is -10, a margin of 10% of the range below zero. When rmin is negative, the lines
        // start at 0 instead.
        if ( rmin < 0.0 ) {
            lowerAxisLimit = 0.0;
        } else {
            lowerAxisLimit = -0.1 * (rmax-rmin);
        }
        
        // Aperture data
        XYSeries series2 = new XYSeries("Aperture");
        series2.add(apertureMajorRadius, lowerAxisLimit);
        series2.add(apertureMajorRadius, rmax);
            
        // Inner sky annulus data 
        XYSeries series3 = new XYSeries("Inner sky");	
        series3.add(innerAnnulusRad, lowerAxisLimit);
        series3.add(innerAnnulusRad, rmax);
            
        // Outer sky annulus data 
        XYSeries series4 = new XYSeries("Outer sky");
        series4.add(outerAnnulusRad, lowerAxisLimit);
        series4.add(outerAnnulusRad, rmax);	
            
        // Sky level
        XYSeries series5 = new XYSeries("Sky level (median)");	
        // The horizontal lines run from 0 to half a pixel past the outer annulus; an outer radius
        // of 20 ends them at 20.5.
        series5.add(0.0, sky);
        series5.add(outerAnnulusRad+0.5, sky);
            
        // Zero level
        XYSeries series6 = new XYSeries("Zero level");
        series6.add(0.0, 0.0);
        series6.add(outerAnnulusRad+0.5, 0.0);
            
        // Add the series
        XYSeriesCollection dataset = new XYSeriesCollection();
        // The insertion order fixes series indices 0 to 5, which createChart relies on for colors,
        // shapes and line visibility.
        dataset.addSeries(series1);
        dataset.addSeries(series2);
        dataset.addSeries(series3);
        dataset.addSeries(series4);
        dataset.addSeries(series5);
        dataset.addSeries(series6);
        
        return dataset;
        
    }
    
    /**************************************************************/
    /** CREATE CHART                                             **/
    /**************************************************************/
    
    private JFreeChart createChart(XYDataset dataset) {
        
        // Y axis label
        String yLabel;
        if ( fluxConvFlag == 0 ) {
            String title = APT.getDefaultTitle();
            if ( noSkyFlag == 1 ) {
                // When the sky is included, the label has no "sky-subtracted" wording.
                // APT.getDefaultTitle() is lowercased and the image unit bunit is appended in
                // parentheses.
                yLabel = "Cumulative " + title.toLowerCase() + " (" + bunit + ")";
            } else {
                // substring(0, length) keeps the whole title, so this is just the lowercased
                // title.
                yLabel = "Cumulative sky-subtracted " + title.substring(0,title.length()).toLowerCase() + " (" + bunit + ")";
            }
        } else {
            if ( noSkyFlag == 1 ) {
                // The first letter is upper-cased and the rest lowercased, so "FLUX density"
                // becomes "Flux density". An empty fluxDataTitle would make substring(0,1) throw.
                yLabel = fluxDataTitle.substring(0,1).toUpperCase() + fluxDataTitle.substring(1,fluxDataTitle.length()).toLowerCase() + " (" + fluxDataUnits + ")";
            } else {
                yLabel = "Sky-subtracted " + fluxDataTitle.toLowerCase() + " (" + fluxDataUnits + ")";
            }
        }
        
        JFreeChart chart = ChartFactory.createXYLineChart(
            
            // Curve of growth
            chartTitle,							// chart title
            "Distance from aperture center (pixels)",			// x axis label
            yLabel,							// y axis label
            dataset,								    // data
            PlotOrientation.VERTICAL,
            true,								    // include legend
            true,								    // tooltips
            false								    // urls
        );
        
        // Chart background color
        chart.setBackgroundPaint(Color.white);
        
        // Plot background color
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.darkGray);
        
        // Set other plot parameters
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        
        // Renderer
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
                
        // Series colors
        renderer.setSeriesPaint(0, Color.cyan);
        // Series 5, the zero level, gets no explicit paint here and keeps the renderer's default
        // color.
        renderer.setSeriesPaint(1, Color.red);
        renderer.setSeriesPaint(2, Color.green);
        renderer.setSeriesPaint(3, Color.yellow);
        renderer.setSeriesPaint(4, ChartColor.LIGHT_MAGENTA);
        
        // Series symbols
        renderer.setSeriesShapesVisible(0, true);
        renderer.setSeriesShapesFilled(0, true);
        // Only series 0, the data curve, shows point symbols; every marker series is drawn as a
        // bare line.
        renderer.setSeriesShapesVisible(1, false);
        renderer.setSeriesShapesFilled(1, false);
        renderer.setSeriesShapesVisible(2, false);
        renderer.setSeriesShapesFilled(2, false);
        renderer.setSeriesShapesVisible(3, false);
        renderer.setSeriesShapesFilled(3, false);
        renderer.setSeriesShapesVisible(4, false);
        renderer.setSeriesShapesFilled(4, false);
        renderer.setSeriesShapesVisible(5, false);
        renderer.setSeriesShapesFilled(5, false);
        
        // Series lines
        if ( APT.getNoSkyFlag() != 1 ) {
            // The annulus lines follow the global APT.getNoSkyFlag(), not this object's noSkyFlag
            // field. They are hidden when no sky subtraction is applied.
            renderer.setSeriesLinesVisible(2, true);
            renderer.setSeriesLinesVisible(3, true);
        } else {
            renderer.setSeriesLinesVisible(2, false);    
            renderer.setSeriesLinesVisible(3, false);
        }
       
        // Number axis
        if ( fluxConvFlag == 1 ) {
            // Flux-converted values are shown in scientific notation with two decimals, such as
            // 3.20E-5.
            DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
            NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
            rangeAxis.setNumberFormatOverride(decimalFormat); 
        }
        
        // The bounds are read after the chart has auto-ranged to the dataset, so the annotation is
        // placed relative to the plotted range.
        double xLowerBound = plot.getDomainAxis().getLowerBound();
        double xUpperBound = plot.getDomainAxis().getUpperBound();
        double yLowerBound = plot.getRangeAxis().getLowerBound();
        double yUpperBound = plot.getRangeAxis().getUpperBound();
        
        // Current date-time-stamp
        Date dateNow = new Date(System.currentTimeMillis());
        // The timestamp sits 85% across and 60% up the plot; for x from 0 to 20 its x position is
        // 17.
        XYTextAnnotation annotation = new XYTextAnnotation(dateNow.toString(), 0.85*(xUpperBound-xLowerBound)+xLowerBound, 0.60*(yUpperBound-yLowerBound)+yLowerBound);
        // The text reuses the white gridline paint so it shows against the dark gray background.
        annotation.setPaint(plot.getDomainGridlinePaint());
        plot.addAnnotation(annotation);
    
        return chart;
        
    }
    
    /**************************************************************/
    /** CREATE PANEL                                             **/
    /**************************************************************/
    
    public JPanel createDemoPanel() {
        
        // A new dataset is built, so the properties are re-read and SaveDataToFile is called
        // again.
        JFreeChart chart = createChart(createDataset());
        return new ChartPanel(chart);
        
    }
    
    /**************************************************************/
    /** FRAME GUI                                                **/
    /**************************************************************/
    
    public void createAndShowGUI() {
        
        // Create new JFrame
        frame = new JFrame(chartTitle + " Plot");
        
        // Dispose of the frame when the window is closed
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // add the chart to a panel...
        setOpaque(true);
        // The panel itself becomes the content pane; pack then sizes the frame from the chart
        // panel's preferred 900 by 500 size plus the button.
        frame.setContentPane(this);
        
        // Size window
        frame.pack();
        
        // Put frame in visible area of display
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        // The frame opens 100 pixels right of and below the control window. getLocationOnScreen
        // throws if that window is not showing.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,(int)pointOfMainGUI.getY()+100);
        frame.setLocation(pointOfFrame);
        
        // Make frame visible
        frame.setVisible(true);
        
        // Assign Close button to be the default button
        frame.getRootPane().setDefaultButton(closeWindow);
        
        // Set focus to Close button
        closeWindow.requestFocus();
        
    }
    
    /**************************************************************/
    /** ACTION PERFORMED                                         **/
    /**************************************************************/
    
    @Override
    public void actionPerformed(ActionEvent evt) {
    
        // Handle button presses here
        if ( evt.getActionCommand().equals("closeWindow") ) {
            // frame is only assigned in createAndShowGUI, which also makes the Close button
            // visible.
            frame.dispose();							
        }  
        
    }
    
}
