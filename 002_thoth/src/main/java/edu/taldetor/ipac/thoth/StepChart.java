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

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartTheme;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import edu.taldetor.ipac.apt.Pt;

/**
 * The StepChart class is used create a StepChart object that provides a GUI
 * for a step plot that is displayed on the screen.  The chart can be panned
 * and zoomed, and clicking in it shows the data coordinates of the click.
 * The chart uses the XYStepRenderer from JFreeChart.
 */
public class StepChart extends JPanel implements ActionListener {
	
	// The following instance variables hold the StepChart attributes
	// passed in to the constructor.
	private boolean invertPlot, invertDomainAxis, invertRangeAxis;
	private boolean showDomainAxisGridlines, showDomainAxisMinorGridlines;
	private boolean showRangeAxisGridlines, showRangeAxisMinorGridlines;
	
	private int plotTitleFontSize, xSize, ySize, nSeries;
	private int xAxisType, yAxisType;
	private double xMin, xMax, yMin, yMax;
	private String chartTitle, xAxisTitle, yAxisTitle;
	private String xAxisFormat, yAxisFormat;
	
	private JFrame frame;
	private JButton closeButton;
	
	private List<PlotData2D> plotDataList;
	
	private Thoth thoth;
	private ThothPanel thothPanel;
	
	private ChartPanel chartPanel;
	
	private JFreeChart chart;
	private XYPlot plot;
	
	private List<GraphLabel> graphLabels;
	private List<GraphMarkline> graphMarklines;
	private List<GraphMarkarea> graphMarkareas;
	
	/**
	 * Class constructor.  Note that the inputs here correspond to the instance 
	 *                     variables described above.
	 * @param t
	 * @param title
	 * @param ptfs
	 * @param xatit
	 * @param yatit
	 * @param xs
	 * @param ys
	 * @param pdl
	 * @param xmin
	 * @param xmax
	 * @param ymin
	 * @param ymax
	 * @param xnf
	 * @param ynf
	 * @param xatyp
	 * @param yatyp
	 * @param ip
	 * @param ida
	 * @param ira
	 * @param sdagl
	 * @param sdamngl
	 * @param sragl
	 * @param sramngl
	 * @param gl
	 * @param gm
	 * @param ga
	 */
	public StepChart (Thoth t, 
                      		   String title,
                      		   int ptfs,
                      		   String xatit,
                               String yatit,
                               int xs,
                               int ys,
                               List<PlotData2D> pdl,
                               double xmin,
                               double xmax,
                               double ymin,
                               double ymax,
                               String xnf,
                               String ynf,
                               int xatyp,
                               int yatyp,
                               boolean ip,
                               boolean ida,
                               boolean ira,
                               boolean sdagl,
                               boolean sdamngl,
                               boolean sragl,
                               boolean sramngl,
                               List<GraphLabel> gl,
                               List<GraphMarkline> gm,
                               List<GraphMarkarea> ga)
	{		
	    // The chart is built here but not shown; createAndShowGUI must be called to display it,
	    // and the main panel captured here is used to place its window.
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
		
		// Obtain from the plotDataList list an XYDataset dataset object
		// that can be passed in to construct a chart.
		XYDataset dataset = createDataset();

		// Obtain a JFreeChart chart object by passing in the
		// dataset object.
		chart = createChart(dataset);
		// Assigned after createChart returns, so this padding is applied after the theme and is
		// not overwritten by it.
		chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
	}
	
	/**
	 * The createDataset method returns an XYDataset object that can be
	 * added to create a chart.
	 * @return new XYDataset for the chart
	 */
	private XYDataset createDataset() {
		// Series are added in plotDataList order, so series index i here is the same index
		// createChart uses for that entry's stroke and colour.
		XYSeriesCollection dataset = new XYSeriesCollection();

		// Add data to each plot.
		Iterator it = plotDataList.iterator();
        int i = 0;
		while (it.hasNext()) {
			PlotData2D pd = (PlotData2D)it.next();
			Pt[] pts = pd.getDataPoints();
			// An entry with no points still adds an empty series, so it still counts toward
			// nSeries and the legend decision.
			int length = pts.length;
			double[] xdata = new double[length];
			double[] ydata = new double[length];
			for (int k=0; k<length; k++) {
				xdata[k] = pts[k].getX();
			    ydata[k] = pts[k].getY();
			}
		    // XYSeries created with only a key keeps points sorted by x and allows duplicate x
		    // values, so points need not arrive in x order.
		    XYSeries series = new XYSeries(pd.getSeriesName());
		    for (int k=0; k<length; k++) {
			    series.add(xdata[k], ydata[k]);
		    }
		    dataset.addSeries(series);	
		    i++;
		}
		// Set as a side effect; createStepChart reads nSeries, so createDataset must run before
		// createChart.
		nSeries = i;
		
		return dataset;
	}
	
	/**
	 * Return a step chart from an XYDataset instance.
	 * @param  dataset An XYDataset object used to construct the chart.
	 * @return A JFreeChart instance
	 */
	private JFreeChart createStepChart(XYDataset dataset) {
		
		PlotOrientation plotOrientation;
		if (invertPlot) {
			plotOrientation = PlotOrientation.HORIZONTAL;
		}
		else {
			plotOrientation = PlotOrientation.VERTICAL;
		}
		
		// Need to set boolean legend to false if only one series.
		boolean includeLegend = false;
		// With zero or one series the chart has no legend, and createChart then finds getLegend()
		// returning null.
		if (nSeries > 1) {
			includeLegend = true;
		}
		System.out.printf("includeLegend = %b\n", includeLegend);
		
		NumberAxis xAxis = new NumberAxis(xAxisTitle);
        NumberAxis yAxis = new NumberAxis(yAxisTitle);
        // XYStepRenderer is an XYLineAndShapeRenderer, which is what makes the cast in createChart
        // valid.
        XYItemRenderer renderer = new XYStepRenderer(null, null);
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        
        plot.setRenderer(renderer);
        plot.setOrientation(plotOrientation);
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);
        JFreeChart chart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT,
        		                          plot, includeLegend);
        
        // Apply the standard "JFree" theme to the chart.
		ChartTheme currentTheme = new StandardChartTheme("JFree");
		// The theme overwrites fonts and paints, so every styling call in createChart must come
		// after this line.
		currentTheme.apply(chart);

		return chart;
	}
	
	private JFreeChart createOldChart(XYDataset dataset) {
		
		JFreeChart chart = createStepChart(dataset);
		LegendTitle legend = chart.getLegend();
		if (legend != null) {
			System.out.printf("Legend is not null!\n");
			legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
		}
		else {
			System.out.printf("Legend is null!\n");
		}
		chart.setBackgroundPaint(Color.white);
		
		return chart;
	}
	
	/**
	 * Builds the configured chart and assigns the plot field, which MouseHandler reads for
	 * crosshairs and coordinates.
	 */
	private JFreeChart createChart(XYDataset dataset) {
		
		JFreeChart chart = createStepChart(dataset);
		LegendTitle legend = chart.getLegend();
		if (legend != null) {
			System.out.printf("Legend is not null!\n");
			legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
		}
		else {
			System.out.printf("Legend is null!\n");
		}
		chart.setBackgroundPaint(Color.white);
		
		// Placeholder subtitle that MouseHandler replaces at index 0. It is inserted at 0 so that
		// it sits before the legend, which is also a subtitle.
		TextTitle subtitle = new TextTitle("     ");
		chart.addSubtitle(0, subtitle);
		
		// The title is replaced to apply plotTitleFontSize; the constructor only takes the default
		// title font.
		TextTitle newTitle = new TextTitle(chartTitle, 
				                           new Font("SansSerif", Font.BOLD, plotTitleFontSize));
		chart.setTitle(newTitle);
		
		plot = (XYPlot)chart.getPlot();
		plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairLockedOnData(false);

		NumberAxis domainAxis;
		// An axis type of 0 gives a linear axis; any other value gives a LogarithmicAxis.
		if (xAxisType == 0) {
			// The axis is created without a label; the label is set below at 316.
			domainAxis = new NumberAxis();
			// ValueAxis.setRange needs xMin < xMax, otherwise it throws IllegalArgumentException;
			// it also turns off auto-ranging.
			domainAxis.setRange(xMin, xMax);
		}
		else {
			LogarithmicAxis domainLogAxis = new LogarithmicAxis(xAxisTitle, xAxisFormat);
			domainLogAxis.setExpTickLabelsFlag(false);
			domainLogAxis.setLog10TickLabelsFlag(false);
			domainLogAxis.setRange(xMin, xMax);
			domainLogAxis.setupNumberFmtObj(xAxisFormat);
			domainAxis = domainLogAxis;
		}
		domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
		domainAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
		domainAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		domainAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		domainAxis.setTickMarkStroke(new BasicStroke(1.5f));
		domainAxis.setTickMarkOutsideLength(5f);
		domainAxis.setLabel(xAxisTitle);
		
		NumberAxis rangeAxis;
		if (yAxisType == 0) {
			// The linear range axis reuses the plot's existing axis, which already carries
			// yAxisTitle.
			rangeAxis = (NumberAxis)plot.getRangeAxis();
			rangeAxis.setRange(yMin, yMax);
		}
		else {
			LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle);
			rangeLogAxis.setExpTickLabelsFlag(false);
			rangeLogAxis.setLog10TickLabelsFlag(false);
			rangeLogAxis.setRange(yMin, yMax);
			rangeAxis = rangeLogAxis;
		}
		rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
		rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
		rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		rangeAxis.setTickMarkStroke(new BasicStroke(1.5f));
		rangeAxis.setTickMarkOutsideLength(5f);
		
	    XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
	    Iterator it = plotDataList.iterator();
	    int i = 0;
		while (it.hasNext()) {
			PlotData2D plotData = (PlotData2D)it.next();
			String seriesColor = plotData.getSeriesColor();
			String lineType = plotData.getLineType();
			float lineWidth = Float.valueOf(plotData.getLineWidth());
			// Matching is exact and case-sensitive; any other value, such as "Solid", gives a
			// plain solid stroke. lineType must not be null.
			if (lineType.equals("Dashed")) {
				// Dash and gap lengths grow with the width: 1 gives {10, 6}, and 2 gives {13, 8}.
				renderer.setSeriesStroke(i, new BasicStroke(lineWidth,
						           BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth, 
						           new float[] {10 + (lineWidth - 1)*3, 6 + (lineWidth - 1)*2}, 0));
			}
			else if (lineType.equals("Dotted")) {
				// Dot and gap lengths grow with the width: 1 gives {2, 3}, and 3 gives {3, 5}.
				renderer.setSeriesStroke(i, new BasicStroke(lineWidth,
						           BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth, 
						           new float[] {2 + (lineWidth - 1)*0.5f, 3 + (lineWidth - 1)*1.0f}, 0));
			}
			else {
				renderer.setSeriesStroke(i, new BasicStroke(lineWidth));
			}

			renderer.setSeriesLinesVisible(i, true);

		    // The colour for index i applies to the series built from the same list position in
		    // createDataset.
		    Color c = ColorPalette.getColor(seriesColor);
		    renderer.setSeriesPaint(i, c);
		    i++;
		}
		
	    // The axes configured above replace the plot's axes only here, so their earlier settings
	    // take effect from this point.
	    plot.setDomainAxis(domainAxis);
	    plot.setRangeAxis(rangeAxis);
	    plot.setInsets(new RectangleInsets(10.0, 50.0, 10.0, 100.0));
	    plot.setOutlineVisible(true);
	    plot.setOutlinePaint(Color.black);
	    plot.setBackgroundPaint(Color.white);
	    plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
	    plot.setDomainGridlinePaint(Color.black);
	    plot.setRangeGridlinePaint(Color.black);
	    
	    if (showDomainAxisGridlines) {
			plot.setDomainGridlinesVisible(true);
			plot.setDomainGridlinePaint(Color.black); 
	    }
	    else {
	    	plot.setDomainGridlinesVisible(false);
	    }
	    if (showDomainAxisMinorGridlines) {
			plot.setDomainMinorGridlinesVisible(true);
			plot.setDomainMinorGridlinePaint(Color.black); 
	    }
	    else {
	    	plot.setDomainMinorGridlinesVisible(false);
	    }
	    if (showRangeAxisGridlines) {
			plot.setRangeGridlinesVisible(true);
			plot.setRangeGridlinePaint(Color.black); 
	    }
	    else {
	    	plot.setRangeGridlinesVisible(false);
	    }
	    if (showRangeAxisMinorGridlines) {
			plot.setRangeMinorGridlinesVisible(true);
			plot.setRangeMinorGridlinePaint(Color.black); 
	    }
	    else {
	    	plot.setRangeMinorGridlinesVisible(false);
	    }
	    
	    // Only the linear domain axis gets this override; the log domain axis received xAxisFormat
	    // through setupNumberFmtObj. A malformed pattern makes DecimalFormat throw
	    // IllegalArgumentException.
	    if (xAxisType == 0) {
		    domainAxis = (NumberAxis)plot.getDomainAxis();
		    DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
		    domainAxis.setNumberFormatOverride(xDecimalFormat);
	    }
	    DecimalFormat xdf = (DecimalFormat)domainAxis.getNumberFormatOverride();
		rangeAxis = (NumberAxis)plot.getRangeAxis();
	    // The range axis gets this override for both the linear and log types.
	    DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
	    rangeAxis.setNumberFormatOverride(yDecimalFormat);
	    DecimalFormat ydf = (DecimalFormat)rangeAxis.getNumberFormatOverride();
	    
		if (invertDomainAxis) {
			domainAxis.setInverted(true);
		}
		
		if (invertRangeAxis) {
			rangeAxis.setInverted(true);
		}
		
		// Annotations are added last, after the final axes are in place.
		GraphAnnotations graphAnnotations = new GraphAnnotations();
		graphAnnotations.addGraphLabels(graphLabels, plot);
		graphAnnotations.addGraphMarklines(graphMarklines, plot);
		graphAnnotations.addGraphMarkareas(graphMarkareas, plot);
		

		return chart;
		
	}
	
	/**
	 * The createDemoPanel method creates a chart from an XYDataset instance.
	 * @return A JPanel containing the StepChart.
	 */
	public JPanel createDemoPanel() {
		// createChart reassigns the plot field, so after this call plot refers to the returned
		// chart, not to the chart field.
		JFreeChart chart = createChart(createDataset());
		return new ChartPanel(chart);
	}
	
	/**
	 * The saveChartAsPNG method saves the plot as a PNG image.
	 * @param file The name of the PNG file.
	 */
	public void saveChartAsPNG(String file) {
		File f = new File(file);
		try {
		  // The image size is xSize by ySize, the same size used for the window panel; an
		  // IOException is printed and passed on unchecked.
		  ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);
		}
		catch (IOException ioe) {
			System.out.printf("Raised IOException for file = %s\n", file);
			throw new UncheckedIOException(ioe);
		}		
	}
	
	/**
	 * The createAndShowGUI method pops up the GUI to create and show a StepChart.
	 */
	public void createAndShowGUI() {	    	    
		chartPanel = new ChartPanel(chart);
	    // The workingDir property must be set, because new File(null) throws NullPointerException.
	    String workingDir = Thoth.getProperties().getProperty("workingDir");
	    chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
		MouseHandler mouseHandler = new MouseHandler();
		chartPanel.addChartMouseListener(mouseHandler);
		// Drag-zoom is enabled, with the zoom rectangle drawn as an outline rather than filled.
		chartPanel.setMouseZoomable(true, false);
		chartPanel.setPreferredSize(new Dimension(xSize, ySize));
		add(chartPanel);
		closeButton = new JButton("Close");
		closeButton.setActionCommand("closeButton");
		closeButton.addActionListener(this);
		add(closeButton);
		
		frame = new JFrame("Step Plot of Query Results");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		setOpaque(true);
		frame.setContentPane(this);
		frame.pack();	
		
		// getLocationOnScreen throws if the main panel is not showing. The window opens offset 100
		// pixels right and 100 pixels down from that panel.
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
		frame.setLocation(pointOfFrame);
		
		// Pressing Enter activates Close.
		frame.getRootPane().setDefaultButton(closeButton);   
		closeButton.requestFocus();
		
		frame.setVisible(true);
        
	}
	
	/**
	 * The actionPerformed method handles button click action events for
	 * the button in the StepChart window.  Only the Close button is in
	 * the window.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("closeButton")) {
			frame.dispose();
		}
	}
	
	/**
	 * The dispose method closes the StepChart.
	 */
	public void dispose() {
		// This may only be called after createAndShowGUI, since frame is null until then.
		frame.dispose();
	}
	
	/*
	 * The MouseHandler shows crosshairs and the data coordinates of a mouse
	 * click in the chart subtitle, and clears them when the mouse moves.
	 */
	private class MouseHandler implements ChartMouseListener  {
				
		public void chartMouseClicked(ChartMouseEvent event) {
			ChartEntity chartentity = event.getEntity();
			// Clicks that hit no chart entity are ignored, and the previous subtitle stays.
			if (chartentity == null) {
				// mouse is out of chart area
				return;
			}
			
			plot.setDomainCrosshairVisible(true);
	        plot.setRangeCrosshairVisible(true);
	        MouseEvent tr = (MouseEvent)event.getTrigger();
	        int mouseX = tr.getX();
	        int mouseY = tr.getY();
	        
	        // Transform the image pixel values to axis data values.
	        Point2D p = 
	        	chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
            // The data area comes from the last render, so the conversion matches what is
            // currently on screen.
            Rectangle2D plotArea = chartPanel.getChartRenderingInfo()
                     .getPlotInfo().getDataArea();
            ValueAxis domainAxis = plot.getDomainAxis();
            RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
            ValueAxis rangeAxis = plot.getRangeAxis();
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
            double chartX = domainAxis.java2DToValue(horizontal ? p.getY() : p.getX(), plotArea, domainAxisEdge);
			double chartY = rangeAxis.java2DToValue(horizontal ? p.getX() : p.getY(), plotArea, rangeAxisEdge);
			
			// Replace the TextTitle object with the new x and y position of the
			// clicked mouse.
			chart.removeSubtitle(chart.getSubtitle(0));			
			// %e prints scientific notation, for example 123.45 prints as 1.234500e+02.
			TextTitle subtitle = new TextTitle(String.format("Clicked at (X, Y) = (%e, %e)",
					                           chartX, chartY));
			chart.addSubtitle(0, subtitle);
			
			StepChart.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		public void chartMouseMoved(ChartMouseEvent event) {
			// Any mouse movement hides the crosshairs and blanks the text, so a click's readout
			// lasts only until the next move.
			plot.setDomainCrosshairVisible(false);
			plot.setRangeCrosshairVisible(false);
			
			// Replace the TextTitle object with a blank title to erase
			// the previously displayed mouse positions.
			chart.removeSubtitle(chart.getSubtitle(0));			
			TextTitle subtitle = new TextTitle("     ");
			chart.addSubtitle(0, subtitle);
			
			StepChart.this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
	}  
}
