package edu.taldetor.ipac.thoth;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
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
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;
import edu.taldetor.ipac.apt.Pt;

/**
 * Panel that plots each PlotData2D as one series with X and Y error bars and shows it in its own
 * frame. It listens to its own Close button.
 */
@SuppressWarnings("serial")
public class ScatterPlot extends JPanel implements ActionListener {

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
    private List<PlotData2D> plotDataList;
    private Thoth thoth;
    private ThothPanel thothPanel;
    private ChartPanel chartPanel;
    private JFreeChart chart;
    private List<GraphLabel> graphLabels;
    private List<GraphMarkline> graphMarklines;
    private List<GraphMarkarea> graphMarkareas;
    
    
    
    /**
     * Stores the plot settings, then builds the dataset before the chart. Building the dataset
     * sets nSeries, which getIncludeLegend reads while the chart is created.
     */
    public ScatterPlot(Thoth t, String title, int ptfs, 
    		String xatit, String yatit, int xs, int ys, 
    		List<PlotData2D> pdl, double xmin, double xmax, double ymin, 
    		double ymax, String xnf, String ynf, int xatyp, int yatyp, 
    		boolean ip, boolean ida, boolean ira, boolean sdagl, 
    		boolean sdamngl, boolean sragl, boolean sramngl, 
    		List<GraphLabel> gl, List<GraphMarkline> gm, List<GraphMarkarea> ga)  {  
    	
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
        
        IntervalXYDataset dataset = createDatasetWithErrorBars();    // Create the IntervalXYDataset        
        chart = createChart(dataset);                              	 // Create the chart
 		// The chart keeps its own reference, so saveChartAsPNG and createAndShowGUI both use this
 		// configured chart.
 		chart.setPadding (new RectangleInsets (10, 10, 10, 10));     // Set the padding around the chart            
    }
    
    
    /**
     * Builds one XYSeries per PlotData2D in list order, without error values. Series index i here
     * must match the index used for styling in customizePlot.
     */
    private XYDataset createDataset() {
        // Create the XYDataset from a List of PlotData2D
    	int i;
        XYSeriesCollection dataset = new XYSeriesCollection(); 
	    
        i = 0;
	    for (Iterator<PlotData2D> it = plotDataList.iterator(); it.hasNext(); ) {
	    	PlotData2D pd = (PlotData2D) it.next();
	    	
	   	    Pt[] pts = pd.getDataPoints();
	   	    int length = pts.length;
	   	    double xdata[] = new double[length];
	   	    double ydata[] = new double[length];
	   	    for (int k = 0; k < length; k++) {
	   	    	xdata[k] = pts[k].getX();
	   	    	ydata[k] = pts[k].getY();
	   	    }	   	
	   	    
	   	    // Create the XYSeries and add them to the XYSeriesCollection       
	        XYSeries series = new XYSeries(pd.getSeriesName());	        
	       	for (int k = 0; k < length; k++) {
	       		series.add(xdata[k], ydata[k]);	
	       	}	       		
	        dataset.addSeries(series);
	        i++;     	    	
	    }
	    
	    // Counts every list entry, including series with no points, so an empty series still
	    // counts toward the legend.
	    nSeries = i;	    
        return dataset;    	
    }
    
    
    /**
     * Same as createDataset, but each point also carries X and Y error values for XYErrorRenderer.
     */
    private IntervalXYDataset createDatasetWithErrorBars() {
        // Create the XYIntervalDataset from a List of PlotData2D
    	int i;
        XYIntervalSeriesCollection dataset = new XYIntervalSeriesCollection();    
	    
        i = 0;
	    for (Iterator<PlotData2D> it = plotDataList.iterator(); it.hasNext(); ) {
	    	PlotData2D pd = (PlotData2D) it.next();
	    	
	   	    Pt[] pts = pd.getDataPoints();
	   	    int length = pts.length;
	   	    double xdata[] = new double[length];
	   	    double ydata[] = new double[length];
	   	    for (int k = 0; k < length; k++) {
	   	    	xdata[k] = pts[k].getX();
	   	    	ydata[k] = pts[k].getY();
	   	    }
	   	    
	   	    // Set error bars for x-axis and y-axis   	    
	   	    double[] xdatame = pd.getDataPointsMinusErrorX();
	   	    double[] xdatape = pd.getDataPointsPlusErrorX();
	   	    double[] ydatame = pd.getDataPointsMinusErrorY();
	   	    double[] ydatape = pd.getDataPointsPlusErrorY();
	   	    
	   	    // Create the XYIntervalSeries and add them to the XYIntervalSeriesCollection       
	        XYIntervalSeries series = new XYIntervalSeries(pd.getSeriesName());	        
	       	for (int k = 0; k < length; k++) {
	       		 // The minus and plus values go in as the low and high bounds of each interval,
	       		 // not as offsets from the point.
	       		 series.add(xdata[k], xdatame[k], xdatape[k], ydata[k], ydatame[k], ydatape[k]);	       		 
	       	}	       		
	        dataset.addSeries(series);
	        i++;
	        
	    }
	    
	    nSeries = i;	    
        return dataset;    	
    }     
       
       
    private JFreeChart createChart(XYDataset dataset) {        
    	// Create the chart with gridlines    	
        JFreeChart chart = ChartFactory.createXYLineChart(chartTitle, xAxisTitle, yAxisTitle, 
                dataset, getPlotOrientation(), getIncludeLegend(), true, false);
        
        // customizePlot casts the plot's renderer to XYErrorRenderer, so set it first.
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setRenderer(new XYErrorRenderer());
                
        chart = customizePlot(chart);       
        return chart;
    }

    
    private JFreeChart createChart(IntervalXYDataset dataset) {           
    	// Create the chart with gridlines    
        JFreeChart chart = ChartFactory.createXYLineChart(
                chartTitle,           						// chart title
                xAxisTitle,               					// x axis label
                yAxisTitle,               					// y axis label
                dataset,                       				// data
                getPlotOrientation(),       				// orientation
                getIncludeLegend(),       					// include legend
                true,                       				// tooltips
                false                       				// urls
        );
                
        XYPlot plot = (XYPlot) chart.getPlot();
        
        // Create the renderer for error bars
        XYErrorRenderer renderer = new XYErrorRenderer();     
        // The renderer must be set before customizePlot, which casts the plot's renderer to
        // XYErrorRenderer.
        plot.setRenderer(renderer);        
        chart = customizePlot(chart);            
        return chart;
    }
    
    
    private PlotOrientation getPlotOrientation() {
    	// Get the plot orientation
    	PlotOrientation plotOrientation;
       	if (invertPlot == true) {
       	    plotOrientation = PlotOrientation.HORIZONTAL;	
       	} else {
       		plotOrientation = PlotOrientation.VERTICAL;	
       	}
    	return plotOrientation;    
    }
    
    
    private boolean getIncludeLegend() {
    	// Set the Include Legend option
	    boolean includeLegend = false;
		// The legend appears only with two or more series. With zero or one series,
		// chart.getLegend() is null and customizePlot skips the legend font.
		if (nSeries > 1) {
			includeLegend = true;
		}    	
    	return includeLegend;
    }

    
	private JFreeChart customizePlot(JFreeChart chart) {
		// Customize the plot
 		
		// Customize the legend
		LegendTitle legend = chart.getLegend();
		if (legend != null) {
		    legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
		}

		// Customize the chart title		
		TextTitle newTitle = new TextTitle(chartTitle, new Font("SansSerif", Font.BOLD, plotTitleFontSize));
		chart.setTitle(newTitle);
	
		// Customize the background
		chart.setBackgroundPaint(Color.white);
		
		// Customized the subtitle location and text
		TextTitle subtitle = new TextTitle("     ");
        // A blank subtitle at index 0 is a placeholder. Both mouse handlers remove getSubtitle(0)
        // and insert a new one there, so index 0 must always exist.
        chart.addSubtitle(0, subtitle);		
		
		// Customize the plot
		XYPlot plot = (XYPlot) chart.getPlot();
		XYErrorRenderer renderer = (XYErrorRenderer) plot.getRenderer();
								
		// Set cross hair on plot
		plot.setDomainCrosshairPaint(Color.red);
		plot.setRangeCrosshairPaint(Color.red);	
		// Unlocked crosshairs mark the clicked position instead of snapping to the nearest data
		// item.
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairLockedOnData(false);
		
		NumberAxis domainAxis;
		// An axis type of 0 means linear. Any other value selects the logarithmic axis.
		if (xAxisType == 0) {
            // Domain axis is linear 
		    domainAxis = (NumberAxis) plot.getDomainAxis();        	
		    // The range must have xMin < xMax, because the axis rejects a zero or negative range
		    // length.
		    domainAxis.setRange(xMin, xMax);
		} else {
			// Domain axis is logarithmic 
		    LogarithmicAxis domainLogAxis = new LogarithmicAxis(xAxisTitle, xAxisFormat);
		    domainLogAxis.setExpTickLabelsFlag(false);
		    domainLogAxis.setLog10TickLabelsFlag(false);
		    domainLogAxis.setRange(xMin, xMax);	
		    domainLogAxis.setupNumberFmtObj(xAxisFormat);
		    domainAxis = domainLogAxis;   
		}   
		// The following applies whether the domain axis is linear or logarithmic
		domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
		domainAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN , 24)); 
		domainAxis.setLabelInsets(new RectangleInsets(10,10,10,10));  //top, left, bottom, right
		domainAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));
		domainAxis.setTickMarkStroke(new BasicStroke(1.5f));
		domainAxis.setTickMarkOutsideLength(5.0f);
		
		NumberAxis rangeAxis;
		if (yAxisType == 0) {
            // Range axis is linear     
			rangeAxis = (NumberAxis) plot.getRangeAxis(); 
		    rangeAxis.setRange(yMin, yMax);
        } else {
        	// Range axis is logarithmic
        	LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle);	       
        	rangeLogAxis.setExpTickLabelsFlag(false);
        	rangeLogAxis.setLog10TickLabelsFlag(false);
        	rangeLogAxis.setRange(yMin, yMax);
        	rangeAxis = rangeLogAxis; 
        }
		// The following code applies whether the range axis is linear or logarithmic
		rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
		rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN , 24));          
		rangeAxis.setLabelInsets(new RectangleInsets(10,10,10,10));  //top, left, bottom, right	
		rangeAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));
		rangeAxis.setTickMarkStroke(new BasicStroke(1.5f));
		rangeAxis.setTickMarkOutsideLength(5.0f);
		
        // Set the error bar style
		renderer.setDrawXError(true);
		renderer.setDrawYError(true);

		// Set the error bar line thickness 
		// and the width of the end error-bar caps.
		renderer.setErrorStroke(new BasicStroke(1));
		renderer.setCapLength(8.0);
		
    	// Customize the plot according to 
		// [1] the plot data
        // [2] the error bar option
        // [3] the series colors
		
		String[] paletteNames = ColorPalette.getNames();
		Color[] paletteColors = ColorPalette.getColors();
		
		// i runs in the same list order as the dataset, so series i here gets the style of series
		// i there.
		int i = 0;
        for (Iterator<PlotData2D> it = plotDataList.iterator(); it.hasNext(); ) {
        	PlotData2D plotData = (PlotData2D) it.next();

        	// Set the error bar option
        	boolean errorBarFlagX = plotData.getErrorBarFlagX();
        	boolean errorBarFlagY = plotData.getErrorBarFlagY();  
        	
        	String seriesColor = plotData.getSeriesColor();
        	String lineType = plotData.getLineType();
        	float lineWidth = Float.valueOf(plotData.getLineWidth());
        	String symbolShape = plotData.getSymbolShape();
        	boolean fillSymbols = plotData.getSymbolFilled();
        	double symbolSize = plotData.getSymbolSize();        	
        	
        	renderer.setSeriesXError(i, errorBarFlagX);
        	renderer.setSeriesYError(i, errorBarFlagY);	

            // Dash and gap grow with line width. Width 1 gives dash 10 and gap 6; width 3 gives 16
            // and 10.
            if (lineType.equals("Dashed")) {
            	// Set up the Dashed line type
                renderer.setSeriesStroke(i, new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, 
                		BasicStroke.JOIN_ROUND, lineWidth, new float[] {10.0f+(lineWidth-1.0f)*3.0f, 6.0f+(lineWidth-1.0f)*2.0f}, 0));
        		renderer.setSeriesLinesVisible(i, true);           
        	} else if (lineType.equals("Dotted")) {
        	    // Set up the Dotted line type
                renderer.setSeriesStroke(i, new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, 
                		BasicStroke.JOIN_ROUND, lineWidth, new float[] {2.0f+(lineWidth-1.0f)*0.5f, 3.0f+(lineWidth-1.0f)*1.0f}, 0));
        		renderer.setSeriesLinesVisible(i, true);
        	} else if (lineType.equals("None")) {
        		// Set up the None line type
        		renderer.setSeriesLinesVisible(i, false);    
        	} else {
        		// Set up the Solid line type
        	    renderer.setSeriesStroke(i, new BasicStroke(lineWidth));
        		renderer.setSeriesLinesVisible(i, true);           		
        	}
        	
        	if (symbolShape.equals("None")) {
        		renderer.setSeriesShapesVisible(i, false);  
        	} else {

                // Set the symbol shape        	
            	
            	// Create the Ellipse shape (default)
            	Shape shape = new Ellipse2D.Double(-symbolSize, -symbolSize, 2.0*symbolSize, 2.0*symbolSize);
        		        	        	    
            	// Reset the shape to something else if a different symbol shape was specified
                if (symbolShape.equals("Square")) {              
                	shape = new Rectangle2D.Double(-symbolSize, -symbolSize, 2.0*symbolSize, 2.0*symbolSize);            	  
                } else if (symbolShape.equals("Diamond")) {
                	// Scaled by 1.3, so with symbolSize 4 the diamond reaches 5.2 from its center.
                	shape = ShapeUtilities.createDiamond((float) (symbolSize*1.3));               	
                } else if (symbolShape.equals("Up Triangle")) {
                	shape = ShapeUtilities.createUpTriangle((float) symbolSize);  
                } else if (symbolShape.equals("Down Triangle")) {                
                	shape = ShapeUtilities.createDownTriangle((float) symbolSize);  
                } else if (symbolShape.equals("Regular Cross")) {                  
                	// Arm thickness is 2.5% of size; symbolSize 4 gives 0.1.
                	shape = ShapeUtilities.createRegularCross((float) symbolSize, (float)(symbolSize*0.025));      	  
                } else if (symbolShape.equals("Diagonal Cross")) { 
                	shape = ShapeUtilities.createDiagonalCross((float) symbolSize, (float)(symbolSize*0.025));
                }
                
                renderer.setSeriesShape(i, shape);      
                renderer.setSeriesShapesVisible(i, true);
                renderer.setSeriesShapesFilled(i, fillSymbols);              
        	}
        	
        	// Set the series color
            // Get the correct color from the color name
            Color c = null;
            // Lookup is an exact, case-sensitive name match. With no match, c stays null and the
            // series color is left to the renderer.
            for (int j = 0; j < paletteNames.length; j++) {
            	if (seriesColor.equals(paletteNames[j])) {
            		c =  paletteColors[j];
            		break;
            	}
            }
        	
            renderer.setSeriesPaint(i, c);           	
			
	        i++;
        }
		
		// Set up the plot
		plot.setDomainAxis(domainAxis);
		plot.setRangeAxis(rangeAxis);
		plot.setInsets(new RectangleInsets(10, 50, 10, 100));  //top, left, bottom, right
		plot.setOutlineVisible(true);
		plot.setOutlinePaint(Color.black);
		plot.setBackgroundPaint(Color.white);
		
		// A zero offset draws the axes flush against the data area.
		plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
		
    	// Show axial gridlines
		if (showDomainAxisGridlines == true) {
		    plot.setDomainGridlinesVisible(true);
		    plot.setDomainGridlinePaint(Color.black);
		} else {
		    plot.setDomainGridlinesVisible(false);			
		}
		
		if (showDomainAxisMinorGridlines == true) {
        	plot.setDomainMinorGridlinesVisible(true);   
        	plot.setDomainMinorGridlinePaint(Color.black); 
		} else {
		    plot.setDomainMinorGridlinesVisible(false);			
		}
		
		if (showRangeAxisGridlines == true) {
            plot.setRangeGridlinesVisible(true);
            plot.setRangeGridlinePaint(Color.black);
		} else {
            plot.setRangeGridlinesVisible(false);			
		}
		
		if (showRangeAxisMinorGridlines == true) {
		    plot.setRangeMinorGridlinesVisible(true);
		    plot.setRangeMinorGridlinePaint(Color.black);
		} else {
            plot.setRangeMinorGridlinesVisible(false);			
		}

		// Customize the tick labels		
		if (xAxisType == 0) {
   		    domainAxis = (NumberAxis) plot.getDomainAxis();
   		    DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat); 
   		    domainAxis.setNumberFormatOverride(xDecimalFormat);
		}   	
		DecimalFormat xdf = (DecimalFormat) domainAxis.getNumberFormatOverride();		
		
		// The range axis gets the yAxisFormat override whether linear or logarithmic. The pattern
		// must be valid.
		rangeAxis = (NumberAxis) plot.getRangeAxis();		
		DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
        rangeAxis.setNumberFormatOverride(yDecimalFormat);
		DecimalFormat ydf = (DecimalFormat) rangeAxis.getNumberFormatOverride();
		
 		// Invert the axes if requested
		if (invertDomainAxis == true) {
		    domainAxis.setInverted(true);
		}
		
        if (invertRangeAxis == true) {
            rangeAxis.setInverted(true);
		}       
        
        // Add graphical annotations
        GraphAnnotations graphAnnotations = new GraphAnnotations();
        // Annotations are added last, after the final axes are attached to the plot.
        graphAnnotations.addGraphLabels(graphLabels, plot);
        graphAnnotations.addGraphMarklines(graphMarklines, plot);
        graphAnnotations.addGraphMarkareas(graphMarkareas, plot);       
		
    	return chart;
    }
      
    
    /**
     * Builds a chart without error bars from the same plot data. nSeries is recounted from
     * plotDataList.
     */
    public JPanel createDemoPanel() {
	    /**
		 * Create a ChartPanel for a chart without error bars.
		 */		
    	JFreeChart chart = createChart(createDataset());
        return new ChartPanel(chart);
    }
    
    
    /**
     * Writes the configured chart at xSize by ySize pixels. An IOException is printed and
     * rethrown unchecked, so the caller can tell that the save failed.
     */
    public void saveChartAsPNG(String file) {
        /** 
         * Save the chart as a PNG image.
         */ 
        File f = new File(file);
        try {
			 ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);
		} catch (IOException ioe)
		{
		  System.out.printf("Raised IOException for file = %s\n", file);
		  throw new UncheckedIOException(ioe);
		}  	    
    }
    
    
    public void createAndShowGUI() {
    	// Add the chartPanel and Close button to the JPanel
    	chartPanel = new ChartPanel(chart);

        // The workingDir property must be set; new File(null) throws NullPointerException.
        String workingDir = Thoth.getProperties().getProperty("workingDir");
		chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));		
    	
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler); 
        
        // Zoom works by dragging; the second argument only controls whether the zoom rectangle is
        // filled.
        chartPanel.setMouseZoomable(true, false);
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));        
    	add(chartPanel);
    	
    	// Add Close button
    	closeButton = new JButton("Close");
    	closeButton.setActionCommand("closeButton");
    	closeButton.addActionListener(this);
        add(closeButton);
    	
    	// Create the JFrame
        frame = new JFrame("Scatter Plot of Query Results");
        // Closing the window disposes only this frame.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); 
        
        setOpaque(true);
        frame.setContentPane(this);
        
        // Size the window.
        frame.pack();
        
        // Position the frame relative to the parent GUI
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();  // Get the top-left point of the parent panel on Screen     
         
        // Position the frame a determined height & width below the top-left point of parent panel
        Point pointOfFrame = new Point ((int) pointOfMainGUI.getX()+100, (int) pointOfMainGUI.getY()+100);    
        
        // Set the location of the popup frame to be below and to the right of the parent GUI
        frame.setLocation (pointOfFrame);        
        
        // Set focus on the button so that hitting return will close the frame
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();        
        
        frame.setVisible(true);   
    }

    
    // Define the button actions
    @Override
    public void actionPerformed(ActionEvent evt) {
    	// frame exists only after createAndShowGUI has run.
    	if (evt.getActionCommand().equals("closeButton")) {
    		frame.dispose();
    	}
    }
    

    /**
     * Call this only after createAndShowGUI, since frame is null until then.
     */
    public void dispose() {
    	// Destroys/closes the frame.
    	frame.dispose();
    }
    
    
    /**
     * A handler for mouse clicks on the chart.
     */ 
    private class MouseHandler implements ChartMouseListener {
        @Override
        public void chartMouseClicked(ChartMouseEvent event) {
            ChartEntity chartentity = event.getEntity(); 
	  
            // A click that hits no chart entity leaves the crosshair and readout unchanged.
            if (chartentity == null) {
  		        return;
  	        }
	    
    	    // Get the Chart Plot (to set crosshairs)
    	    XYPlot plot = (XYPlot) chart.getPlot();
    	
	        // Set crosshairs at the (x, y) values of the clicked position
	        plot.setDomainCrosshairVisible(true);
	        plot.setRangeCrosshairVisible(true);		
	        
	        // Get the mouse coordinates in pixel units
    	    MouseEvent tr = event.getTrigger();
    	    int mouseX = tr.getX();        						// x-position in pixel units  
    	    int mouseY = tr.getY();        						// y-position in pixel units 
    	
 	        // Get the region where the data points are displayed (excludes axes)
		    // Instead of just clicking on data point
	        Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
		    // The data area comes from the last rendering, so the conversion uses what is
		    // currently on screen.
		    Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
			
		    // Get the region where the axes are displayed
		    // Still, instead of just clicking on data point
		    ValueAxis domainAxis = plot.getDomainAxis();
		    RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
		    ValueAxis rangeAxis = plot.getRangeAxis();
		    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
	
		    // Convert Java2D coordinates to chart coordinates
		    boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
		    double chartX = domainAxis.java2DToValue(horizontal ? p.getY() : p.getX(), plotArea, domainAxisEdge);
		    double chartY = rangeAxis.java2DToValue(horizontal ? p.getX() : p.getY(), plotArea, rangeAxisEdge);
			
		    // Replace the subtitle with x and y information
		    chart.removeSubtitle(chart.getSubtitle(0));
		    // %e gives, for example, 12.5 as 1.250000e+01.
		    TextTitle subtitle = new TextTitle(String.format("Clicked at (X, Y) = (%e, %e)", chartX, chartY));
            chart.addSubtitle(0, subtitle);
            
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
        }
        
        
        @Override
        public void chartMouseMoved(ChartMouseEvent event) {

    	    // Get the Chart Plot (to set crosshairs)
    	    XYPlot plot = (XYPlot) chart.getPlot();
    	    
    	    // Set crosshairs to invisible
    	    plot.setDomainCrosshairVisible(false);
    	    plot.setRangeCrosshairVisible(false);
            
            // Reset the Subtitle (one line)  
    	    chart.removeSubtitle(chart.getSubtitle(0));
		    TextTitle subtitle = new TextTitle("     "); 		   
            chart.addSubtitle(0, subtitle);            

            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }
    
}
