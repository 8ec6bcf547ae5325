package edu.taldetor.ipac.thoth;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.xy.DefaultXYZDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Panel holding a bubble chart of one or more PlotData3D series, with a Close button and
 * click-to-read coordinates. The chart is built in the constructor, but no window appears until
 * createAndShowGUI runs.
 */
public class BubbleChart extends JPanel implements ActionListener {

	private boolean invertPlot;
	private boolean invertDomainAxis;
	private boolean invertRangeAxis;
	private boolean showDomainAxisGridlines;
	private boolean showDomainAxisMinorGridlines;
	private boolean showRangeAxisGridlines;
	private boolean showRangeAxisMinorGridlines;
	private int plotTitleFontSize;  
	private int xSize;
	private int ySize;  
	private int nSeries;
	private int xAxisType;
	private int yAxisType;
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	

	private String chartTitle;
	private String xAxisTitle;
	private String yAxisTitle;
	private String xAxisFormat;
	private String yAxisFormat;
	
	private JFrame frame;
	
	private JButton closeButton;
	
	private List<PlotData3D> plotDataList;
	
	private Thoth thoth;
	
	private ThothPanel thothPanel;
	
	private ChartPanel chartPanel;
	
	private JFreeChart chart;
	
	private List<GraphLabel> graphLabels;
	private List<GraphMarkline> graphMarklines;
	private List<GraphMarkarea> graphMarkareas;
	
	

	public BubbleChart(Thoth t, String title, int ptfs, String xatit, String yatit, int xs, int ys, 
			List<PlotData3D> pdl, double xmin, double xmax, double ymin, double ymax, 
			String xnf, String ynf, int xatyp, int yatyp, boolean ip, boolean ida, 
			boolean ira, boolean sdagl, boolean sdamngl, boolean sragl, boolean sramngl,
			List<GraphLabel> gl, List<GraphMarkline> gm, List<GraphMarkarea> ga) {
		
		thoth = t;
		thothPanel = thoth.getThothPanel();
		
		chartTitle = title;
		plotTitleFontSize = ptfs;
		xAxisTitle = xatit;
		yAxisTitle = yatit;
		xSize = xs;
		ySize = ys;
		plotDataList = pdl;
		xMin = xmin;
		xMax = xmax;
		yMin = ymin;
		yMax = ymax;
		xAxisFormat = xnf;
		yAxisFormat = ynf;
		xAxisType = xatyp;
		yAxisType = yatyp;
		invertPlot = ip;
		invertDomainAxis = ida;
		invertRangeAxis = ira;
		showDomainAxisGridlines = sdagl;
		showDomainAxisMinorGridlines = sdamngl;
		showRangeAxisGridlines = sragl;
		showRangeAxisMinorGridlines = sramngl;
		
        graphLabels = gl;
        graphMarklines = gm;
        graphMarkareas = ga;

        // The dataset must be built before the chart, because createDataset sets nSeries and
        // nSeries decides whether the chart gets a legend.
        XYZDataset dataset = createDataset();

        // create a chart...
        chart = createChart(dataset);
        chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));

   	}

	
    /**
     * Creates the dataset from the plot data series.
     *
     * @return the dataset.
     */
    private XYZDataset createDataset() {

    	
        DefaultXYZDataset dataset = new DefaultXYZDataset();
        
        // Iterate over the series of plot data
        Iterator it = plotDataList.iterator();
        
        int i = 0;
        
        while (it.hasNext()) {
        	
        	PlotData3D pd = (PlotData3D) it.next();
        	
        	// Bubble size is the point's Z times the series scale factor. For example, Z of 4 with
        	// a factor of 0.5 gives a bubble size of 2.
        	double bubbleScaleFactor = pd.getSeriesBubbleScaleFactor();
        	
        	Pt3D[] pts = pd.getDataPoints();
        	
        	int length = pts.length;
        	
        	double[] xdata = new double[length];
        	double[] ydata = new double[length];
        	double[] zdata = new double[length];
        	
        	for (int k = 0; k < length; k++) {
        		
        		xdata[k] = pts[k].getX();
        		ydata[k] = pts[k].getY();
        		zdata[k] = bubbleScaleFactor*pts[k].getZ();
        		
        	}
        	
        	double[][] data = {xdata, ydata, zdata };
        	
			// Series are added in list order, and customizePlot styles them by the same index, so
			// both loops must walk plotDataList in the same order. An empty list leaves nSeries at
			// 0 and gives no legend.
			dataset.addSeries(pd.getSeriesName(), data);
			
			i++;
        	
        }
        
        nSeries = i;

        return dataset;

    }
    
    
    /**
     * Builds the chart with tooltips on and URLs off, then applies all the custom styling.
     */
    private JFreeChart createChart (XYZDataset dataset) {
    	
        JFreeChart chart = ChartFactory.createBubbleChart (      
            chartTitle,  // Title
            xAxisTitle,  // x-axis label
            yAxisTitle,   // y-axis label
            dataset,            // Dataset
            getPlotOrientation(),  // Plot orientation
            getIncludeLegend(),              // Show legend
            true,              // Use tooltips
            false                // Generate URLs
        );
        
        chart = customizePlot (chart);
        
        return chart;
    	
    }


    // Determine the plot orientation
    private PlotOrientation getPlotOrientation () {
    	
      	PlotOrientation plotOrientation;
       	
    	if (invertPlot) {
    		plotOrientation = PlotOrientation.HORIZONTAL;
    	}
    	else {
    		plotOrientation = PlotOrientation.VERTICAL;
    	}
    	
		return plotOrientation;
		
	}
    
    
    // Determine whether to include a legend, based on the number of series to be plotted
    private boolean  getIncludeLegend () {
    	
		boolean includeLegend = false;
		
		
		// A single series gets no legend, which is why chart.getLegend() can return null in
		// customizePlot.
		if (nSeries > 1) {
    		
			includeLegend = true;
			
    	}

		return includeLegend;
		
	}
	

    private JFreeChart customizePlot(JFreeChart chart) {
  	
    	// Customize the legend
    	LegendTitle legend = chart.getLegend();
    	if (legend != null) {
        	legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
    	}
    	

    	// Set the background color of the chart
    	chart.setBackgroundPaint(Color.white);

  
        // Create a padding subtitle to avoid the chart title from overlapping the plotting area
        TextTitle subtitle = new TextTitle("     ");
        // The blank subtitle must stay at index 0, because the mouse handler removes subtitle 0
        // and puts either the click coordinates or a fresh blank in its place.
        chart.addSubtitle(0, subtitle);


        // Customize the title font
    	TextTitle title = chart.getTitle();
        title.setFont(new Font("SansSerif", Font.BOLD, plotTitleFontSize));
    	chart.setTitle(title);
        
        
        // Customize the plot-specific aspects of the chart
        final XYPlot plot = (XYPlot) chart.getPlot();

        XYItemRenderer renderer = plot.getRenderer(); 
        
        // The crosshairs are styled here but stay hidden until a click turns them on.
        plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairLockedOnData(false);
		
        
        // A linear axis (type 0) reuses the plot's own axis. Any other type builds a new
        // LogarithmicAxis, which only takes effect once it is set on the plot below. A log x axis
        // gets its number format from setupNumberFmtObj, while a linear x axis gets a
        // DecimalFormat override further down.
        NumberAxis domainAxis; 
     
        
        // Domain (X) axis type
        if (xAxisType == 0) {
        	// The X axis is a linear axis
        	domainAxis = (NumberAxis) plot.getDomainAxis();
        	
        	// Set the user-specified X axis scale limits
        	domainAxis.setRange(xMin, xMax);
        	
        }
        
        else {
        	// The X axis is a log axis
        	domainAxis = new LogarithmicAxis(xAxisTitle, xAxisFormat);

        	((LogarithmicAxis) domainAxis).setExpTickLabelsFlag(false);
        	((LogarithmicAxis) domainAxis).setLog10TickLabelsFlag(false);
        	
        	// Set the user-specified X axis scale limits
        	domainAxis.setRange(xMin, xMax);
        	
            ((LogarithmicAxis) domainAxis).setupNumberFmtObj(xAxisFormat);

        }
        
        // Fonts, insets and tick marks are applied to whichever axis was chosen, so a new log axis
        // gets them too.
        domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        domainAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
           
        domainAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        domainAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        
        domainAxis.setTickMarkStroke(new BasicStroke(1.5f));
        domainAxis.setTickMarkOutsideLength(5f);
    	
    	NumberAxis rangeAxis; 
        
        // Range (Y) axis type
        if (yAxisType == 0) {
        	// The Y axis is a linear axis
        	rangeAxis = (NumberAxis) plot.getRangeAxis();
        	
        	// Set the user-specified y axis scale limits
        	rangeAxis.setRange(yMin, yMax);
        	
        }
        
        else {
        	// The Y axis is a log axis
        	rangeAxis = new LogarithmicAxis(yAxisTitle);

        	((LogarithmicAxis) rangeAxis).setExpTickLabelsFlag(false);
        	((LogarithmicAxis) rangeAxis).setLog10TickLabelsFlag(false);
        	
        	// Set the user-specified Y axis scale limits
        	rangeAxis.setRange(yMin, yMax);
        		
        }
        
        rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        
        rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        
        rangeAxis.setTickMarkStroke(new BasicStroke(1.5f));
        rangeAxis.setTickMarkOutsideLength(5f);


        Iterator it = plotDataList.iterator();
		
        int i = 0;
        
         while (it.hasNext()) {
        		
         	// The index i here must match the series order used in createDataset.
         	PlotData3D plotData = (PlotData3D) it.next();
        		
         	// Determine the color for this series, including the opacity
         	String seriesColor = plotData.getSeriesColor();
         	String lineType = plotData.getLineType();
        	float lineWidth = Float.valueOf(plotData.getLineWidth());
        	// Opacity becomes the alpha of the palette color and must lie between 0 and 255. For
        	// example, "Red" at 128 gives a half-transparent red fill.
        	int alpha = plotData.getSeriesOpacity();
        	Color color = ColorPalette.getColor(seriesColor);
        	int r = color.getRed();
        	int g = color.getGreen();
        	int b = color.getBlue();
        	Color c = new Color(r, g, b, alpha);

        	
   			renderer.setSeriesPaint (i, c);
   			
   			// The line type only affects the bubble outline. Dash lengths grow with the width: at
   			// width 1 a dash is 10 on and 6 off, and at width 3 it is 16 on and 10 off.
   			if (lineType.equals("Dashed")) {
				renderer.setSeriesOutlineStroke (i,   
						new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth, 
							new float[] {10f + ((lineWidth - 1f) * 3f), 6f + ((lineWidth - 1f) * 2f)}, 0f));
				renderer.setSeriesOutlinePaint(i, Color.black);
			}
			else if (lineType.equals("Dotted")) {
				// At width 1 a dot is 2 on and 3 off, and at width 3 it is 3 on and 5 off.
				renderer.setSeriesOutlineStroke (i,   
						new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth, 
							new float[] {2f + ((lineWidth - 1f) * 0.5f), 3f + ((lineWidth - 1f) * 1f)}, 0f));
				renderer.setSeriesOutlinePaint(i, Color.black);
			}
			else if (lineType.equals("None")) {
				// "None" keeps the default stroke but paints the outline in the fill color, so no
				// distinct border shows.
				renderer.setSeriesOutlinePaint(i, c);
			}
			else {
				// Any other line type, including an unrecognised one, gets a solid black outline.
				renderer.setSeriesOutlineStroke (i,   
						new BasicStroke(lineWidth));
				renderer.setSeriesOutlinePaint(i, Color.black);
			}
   			
   			renderer.setSeriesVisible(i, Boolean.valueOf(true));
    		
   			i++;

    	}
  
        // Set the desired axes from above
    	plot.setDomainAxis(domainAxis);
    	// These axes replace the defaults made by ChartFactory, so the formatting and inversion
    	// below act on the axes actually drawn.
    	plot.setRangeAxis(rangeAxis);
    	
    	
        plot.setInsets(new RectangleInsets(10.0, 50.0, 10.0, 100.0));
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);        
        
        
        // Set the background color on the plotting area
        plot.setBackgroundPaint(Color.white);

        // A zero axis offset draws the axes right on the edges of the data area.
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        
        
        // Configure the display of the horizontal (x) axis grid lines for the domain axis
        if (showDomainAxisGridlines) {
        	plot.setDomainGridlinesVisible(true);
            plot.setDomainGridlinePaint(Color.black);
        }
        else {
        	plot.setDomainGridlinesVisible(false);
        }
        
        // Configure the display of the minor horizontal (x) axis grid lines for the domain axis
        if (showDomainAxisMinorGridlines) {
        	plot.setDomainMinorGridlinesVisible(true);
            plot.setDomainMinorGridlinePaint(Color.black);
        }
        else {
        	plot.setDomainMinorGridlinesVisible(false);
        }
		
        
        // Configure the display of the vertical (y) axis grid lines for the range axis
        if (showRangeAxisGridlines) {
        	plot.setRangeGridlinesVisible(true);
        	plot.setRangeGridlinePaint(Color.black);
        }
        else {
        	plot.setRangeGridlinesVisible(false);
        }
        
        // Configure the display of the minor vertical (y) axis grid lines for the range axis
        if (showRangeAxisMinorGridlines) {
        	plot.setRangeMinorGridlinesVisible(true);
        	plot.setRangeMinorGridlinePaint(Color.black);
        }
        else {
        	plot.setRangeMinorGridlinesVisible(false);
        }
        

          // Set the x axis number format
        if (xAxisType == 0) {
        	domainAxis = (NumberAxis) plot.getDomainAxis();
        	// DecimalFormat throws IllegalArgumentException for a malformed pattern, so
        	// xAxisFormat and yAxisFormat must be valid patterns. A log x axis skips this step and
        	// keeps the format from setupNumberFmtObj.
        	DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
        	domainAxis.setNumberFormatOverride(xDecimalFormat);
        }
        DecimalFormat xdf = (DecimalFormat)domainAxis.getNumberFormatOverride();
        rangeAxis = (NumberAxis) plot.getRangeAxis();

      

        // Set the y axis number format
        DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
        // The y format override is applied whether the y axis is linear or log.
        rangeAxis.setNumberFormatOverride(yDecimalFormat);
        DecimalFormat ydf = (DecimalFormat)rangeAxis.getNumberFormatOverride();
        
        
        // Check if we are to invert the domain axis
    	if (invertDomainAxis) {
    		domainAxis.setInverted(true);
    	}
    	
    	// Check if we are to invert the range axis
    	if (invertRangeAxis) {
    		rangeAxis.setInverted(true);
    	}
    	

    	// Configure any graphical annotations
		 
		GraphAnnotations graphAnnotations = new GraphAnnotations();
		 
    	// Annotations are added last, after the axes are final.
    	graphAnnotations.addGraphLabels(graphLabels, plot);
        graphAnnotations.addGraphMarklines(graphMarklines, plot);
        graphAnnotations.addGraphMarkareas(graphMarkareas, plot);

        
        return chart;
        
    }
    
 
    
    /**
     * Creates a panel for the demo.
     *
     * @return A panel.
     */
    public JPanel createDemoPanel() {
    	
    	// Builds a separate dataset and chart and recomputes nSeries. This chart has no mouse
    	// handler, and saveChartAsPNG still writes the chart built in the constructor.
    	XYZDataset xyzdataset = createDataset();
        JFreeChart jfreechart = createChart(xyzdataset);
        
        return new ChartPanel(jfreechart);
        
    }
    
 

    /**
     * Writes the chart built in the constructor at xSize by ySize pixels. An IOException is
     * printed and rethrown unchecked, so the caller sees the failure.
     */
    public void saveChartAsPNG(String file) { 
        
       // Save the chart to the desired PNG file

        File f = new File(file);

        try {
           ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);
        } catch (IOException ioe) {
             System.out.printf("Raised IOException for file = %s\n", file);
             throw new UncheckedIOException(ioe);
        }
        
    }
    
  

    
    public void createAndShowGUI() {
    	
    	
        chartPanel = new ChartPanel(chart);
       
		// The workingDir property must be set, since new File throws NullPointerException on null.
		// It becomes the default folder for the panel's Save As dialog.
		String workingDir = Thoth.getProperties().getProperty("workingDir");
        File defaultDirectory = new File(workingDir);
        chartPanel.setDefaultDirectoryForSaveAs(defaultDirectory);
        
        
        // Add a mouse listener to the chart panel for reporting clicked and moved events
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);
               
        
        // Zoom by dragging. The false argument draws the zoom rectangle as an outline instead of
        // filling it.
        chartPanel.setMouseZoomable(true, false);
           
 
        // Create the GUI and add the chart panel to it
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));
        add(chartPanel);
  
        
        // Create and add the close button to the dialog
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);
        
        // Create the top-level container (frame) and add the contents
        frame = new JFrame("Bubble Chart of Query Results");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        
        // Determine the size of the frame to hold the panel and other GUI items
        frame.pack();  

        // Position the frame offset from the main Thoth GUI
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // The frame is placed 100 pixels right of and below the main panel's corner.
        // getLocationOnScreen requires the main panel to be showing.
        Point pointOfFrame = new Point(((int) pointOfMainGUI.getX() + 100), ((int) pointOfMainGUI.getY() + 100));
          
        frame.setLocation(pointOfFrame);
        // Pressing Enter triggers Close.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
        
        frame.setVisible(true);

    }
    

    // Listener for the ActionEvent on the close button
	public void actionPerformed(ActionEvent evt) {

    	if (evt.getActionCommand().equals("closeButton")) {
    		frame.dispose();
    	}
    	
    }

	
	/**
	 * Only valid after createAndShowGUI, because frame is null until then.
	 */
	public void dispose() {
		frame.dispose();
	}
	
	
    /**
     * Shows the data coordinates of a click in the subtitle slot until the mouse moves again.
     */
    private class MouseHandler implements ChartMouseListener {

        
        public void chartMouseClicked(ChartMouseEvent event) {

        	ChartEntity chartentity = event.getEntity();

    		// Clicks that hit no chart entity are ignored, leaving the crosshair and subtitle as
    		// they were.
    		if (chartentity == null) {
    			return;
    		}
    		
    	    XYPlot plot = (XYPlot) chart.getPlot();

    	    // Turn on the display of the cross hair when the mouse is clicked
    	    plot.setDomainCrosshairVisible(true);
    	    plot.setRangeCrosshairVisible(true);

        	
        	// Determine the x and y values for the location of the mouse click
            MouseEvent tr = event.getTrigger();
            int mouseX = tr.getX();
            int mouseY = tr.getY();

    	    // Converts panel pixels to chart space, which differs when the panel scales the chart.
    	    // The data area comes from the last rendering.
    	    Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
    	    Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
    	    ValueAxis domainAxis = plot.getDomainAxis();
    	    RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
    	    ValueAxis rangeAxis = plot.getRangeAxis();
    	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
    	    boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
    	    double chartX = domainAxis.java2DToValue(horizontal ? p.getY() : p.getX(), plotArea, domainAxisEdge);
    	    double chartY = rangeAxis.java2DToValue(horizontal ? p.getX() : p.getY(), plotArea, rangeAxisEdge);

    	    // Replace the padding subtitle with the mouse coordinates
    	    Title oldTextTitle = chart.getSubtitle(0);
    	    chart.removeSubtitle(oldTextTitle);
           
    	    TextTitle subtitle = null;

    	    // %e prints in scientific notation. For example, an X of 1.5 shows as 1.500000e+00.
    	    subtitle = new TextTitle(String.format("Clicked at (X, Y) = (%e, %e)", chartX, chartY));
    	    chart.addSubtitle(0, subtitle);

    	    // Change the cursor back to the default style
    	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }

        
        /**
         * Every move hides the crosshair and blanks the coordinates, so they only stay visible
         * while the mouse is still. The cursor change applies to this panel.
         */
        public void chartMouseMoved(ChartMouseEvent event) {
        	
    	    XYPlot plot = (XYPlot) chart.getPlot();

        	// Turn off the display of the cross hair when the mouse is moved
    	    plot.setDomainCrosshairVisible(false);
    	    plot.setRangeCrosshairVisible(false);
    	    
    	    // Replace the subtitle with a padding subtitle to provide room for the mouse coordinates 
    	    Title oldTextTitle = chart.getSubtitle(0);
    	    chart.removeSubtitle(oldTextTitle);
           
    	    // A blank title keeps the space reserved, so the plot does not shift when the
    	    // coordinates appear.
    	    TextTitle subtitle = new TextTitle("     ");
    	    chart.addSubtitle(0, subtitle);

    	    // Change the cursor to the crosshair style
    	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    	    return;                  
        }
    
    }


}
