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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;

/**
 * Panel that shows a JFreeChart category line chart built from a list of PlotData1D series. The
 * constructor builds the chart. createAndShowGUI puts it in its own frame, and saveChartAsPNG
 * writes it to a file without showing it.
 */
public class LineChart extends JPanel implements ActionListener {
    private boolean invertPlot, invertRangeAxis;
    private boolean showDomainAxisGridlines = true;
    private boolean showRangeAxisGridlines = true;
    private boolean showRangeAxisMinorGridlines = true;
    private int yAxisType, nSeries;
    private int lineLabelFontSize, plotTitleFontSize, xSize, ySize;
    private double yMin, yMax;
    private String chartTitle, xAxisTitle, yAxisTitle, yAxisFormat;
    private ThothPanel thothPanel;                             // reference to ThothPanel instance
    private ChartPanel chartPanel;
    private JFreeChart chart;
    private JFrame frame;
    private JButton closeButton;
    private List<PlotData1D> plotDataList;
    private List<GraphLabel> graphLabels;
    private List<GraphMarkline> graphMarklines;
    private CategoryPlot plot;
    private Thoth thoth;                  // reference to Thoth instance
    private JOptionPane helpDialog;
    private String[] categories;


    // constructor
    public LineChart(final Thoth t, final String title, final int ptfs,
	    final String xatit, final String yatit, final int xs,
	    final int ys, final List<PlotData1D> pd, final boolean ip,
	    final boolean ira, final int yatyp, final double ymin,
	    final double ymax, final int fs,
	    final boolean sdagl, final boolean sragl,
	    final boolean sramngl,
	    final String ynf, final List<GraphLabel> gl,
	    final List<GraphMarkline> gm)
	    {
	// set the label fields
	thoth = t;
	thothPanel = thoth.getThothPanel();
	chartTitle = title;
	plotTitleFontSize = ptfs;
	xAxisTitle = xatit;
	yAxisTitle = yatit;
	// set the x, y dimensions and the data list
	xSize = xs;
	ySize = ys;
	plotDataList = pd;
	// set the graph control
	invertPlot = ip;
	invertRangeAxis = ira;
	// 0 for Linear, otherwise Logarithmic
	yAxisType = yatyp;
	// y axis limit
	yMin = ymin;
	yMax = ymax;
	// set the line label size
	lineLabelFontSize = fs;
	// set grid lines
	showDomainAxisGridlines = sdagl;
	showRangeAxisGridlines = sragl;
	showRangeAxisMinorGridlines = sramngl;
	yAxisFormat = ynf;
	// graph labels
	graphLabels = gl;
	// graph marklines
	graphMarklines = gm;
	// create the dataset
	CategoryDataset dataset = createDataset();
	// create the graph
	chart = createChart(dataset);

	// Must come after createChart, which assigns chart itself. createChart in turn needs nSeries,
	// which createDataset sets, so these three steps keep this order.
	chart.setPadding(new RectangleInsets(10, 10, 10, 10));
    }

    // creates the dataset from the plot data list
    private CategoryDataset createDataset() {
	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	// number of data series
	Iterator it = plotDataList.iterator();    // Get an iterator
	// j counts the series so createChart can decide whether to show a legend.
	int j = 0;
	while (it.hasNext()) {
	    PlotData1D plotData = (PlotData1D)it.next();  // Get element
	    // Each series is labelled with its own category names, but this field keeps only the last
	    // series' names.
	    categories = plotData.getDataNames();
	    double[] values = plotData.getDataValues();
	    j++;
	    for (int i=0; i<values.length; i++) {
		String name;
		// A series with a null names array gets its index as the category instead, e.g. "0", "1",
		// "2".
		try {
		    name = categories[i];
		} catch (NullPointerException e) {
		    name = String.format("%d", i);
		}
		// A repeated series and category pair replaces the earlier value, so duplicate names
		// within one series give a single point.
		dataset.addValue(values[i], plotData.getSeriesName(), name);
	    }
	}
	nSeries = j;

	return dataset;
    }


    //! Creates a chart
    private JFreeChart createChart(final CategoryDataset dataset) {
	PlotOrientation plotOrientation = PlotOrientation.VERTICAL;
	if (invertPlot) plotOrientation = PlotOrientation.HORIZONTAL;
	boolean includeLegend = false;
	// The legend is shown only with two or more series.
	if (nSeries > 1) includeLegend = true;
	// The last three arguments are legend, tooltips on and URLs off.
	chart = ChartFactory.createLineChart(chartTitle, xAxisTitle,
		yAxisTitle, dataset, plotOrientation, includeLegend, true,
		false);
	// configure the legend
	LegendTitle legend = chart.getLegend();
	if (legend != null) {
	    legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
	}
	// configure the title
	TextTitle newTitle = new TextTitle(chartTitle, new Font("SansSerif",
		Font.BOLD, plotTitleFontSize));
	// Replaces the factory title so that the caller's font size applies.
	chart.setTitle(newTitle);
	// add blank subtitile so that we can do updates
	TextTitle subtitle = new TextTitle("     ");
	// Index 0 must always hold this status line. Both mouse handlers remove subtitle 0 and insert
	// a new one there. The legend also lives in the subtitle list, so without this entry the first
	// click or move would remove the legend, or fail when there is no legend.
	chart.addSubtitle(0,subtitle);
	// create a plot object
	plot = (CategoryPlot) chart.getCategoryPlot();
	plot.setInsets(new RectangleInsets(10, 10, 10, 30));
	// set the crosshair colors
	plot.setDomainCrosshairPaint(Color.red);
	plot.setRangeCrosshairPaint(Color.red);
	// The crosshair stays where the user clicked instead of snapping to a data item.
	plot.setRangeCrosshairLockedOnData(false);
	// set the background color
	plot.setBackgroundPaint(Color.white);
	// set the grid line visibility and color
	if (showDomainAxisGridlines) {
	    plot.setDomainGridlinesVisible(true);
	    plot.setDomainGridlinePaint(Color.black);
	} else {
	    plot.setDomainGridlinesVisible(false);
	}    
	if (showRangeAxisGridlines) {
	    plot.setRangeGridlinesVisible(true);
	    plot.setRangeGridlinePaint(Color.black);
	} else {
	    plot.setRangeGridlinesVisible(false);
	}    
	if (showRangeAxisMinorGridlines) {
	    plot.setRangeMinorGridlinesVisible(true);
	    plot.setRangeMinorGridlinePaint(Color.black);
	} else {    
	    plot.setRangeMinorGridlinesVisible(false);
	}    
    	// set the categoryAxis (X) and configure
	CategoryAxis categoryAxis = plot.getDomainAxis();
	categoryAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
	categoryAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN,
		lineLabelFontSize));
	categoryAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 10));
	categoryAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));
	categoryAxis.setTickMarkStroke(new BasicStroke(1.5f));
	categoryAxis.setTickMarkOutsideLength(5);

	// set the rangeAxis (XY) and configure
	NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
	// A linear axis uses yMin and yMax exactly.
	if (yAxisType == 0) {
	    rangeAxis.setRange(yMin, yMax);
	} else {
	    // type is log...require positive nonzero lower limit	    
	    if (yMin > 0.) {
	    	LogarithmicAxis rangeLogAxis = new LogarithmicAxis(
	    	   	yAxisTitle);
            rangeLogAxis.setExpTickLabelsFlag(false);
            rangeLogAxis.setLog10TickLabelsFlag(false);
	    	// The range widens to whole decades: yMin 3.2 gives 1 and yMax 450 gives 1000. An
	    	// exact power such as yMax 100 still gets one decade more, giving 1000.
	    	double lower = Math.pow(10, Math.floor(Math.log10(yMin)));
	    	double upper = Math.pow(10, 1+Math.floor(Math.log10(yMax)));
	    	rangeLogAxis.setRange(lower, upper);
	    	rangeAxis = rangeLogAxis;
	    }
	}
	// Styling comes after the possible log-axis swap so that whichever axis is used gets it.
	rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
	rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
	rangeAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 10));
	rangeAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));
	rangeAxis.setTickMarkStroke(new BasicStroke(1.5f));
	rangeAxis.setTickMarkOutsideLength(5);
	// yAxisFormat is a DecimalFormat pattern such as "0.00"; an invalid pattern throws
	// IllegalArgumentException here.
	DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
	rangeAxis.setNumberFormatOverride(yDecimalFormat);
	if (invertRangeAxis) rangeAxis.setInverted(true);
	// This call installs the log axis; in the linear case it reinstalls the same axis.
	plot.setRangeAxis(rangeAxis);    

	// set the renderer for each series according to the plotData objects
	LineAndShapeRenderer renderer = (LineAndShapeRenderer)plot.getRenderer();
	// Renderer index i follows list order. This matches the dataset rows only while series names
	// are distinct, because a repeated name shares one row.
	Iterator it = plotDataList.iterator();    // Get an iterator
	int i = 0;
	while (it.hasNext()) {
	    PlotData1D plotData = (PlotData1D)it.next();

	    // get the plot attributes
	    String seriesColor = plotData.getSeriesColor();
	    String symbolShape = plotData.getSymbolShape();
	    String lineType = plotData.getLineType();
	    float lineWidth = Float.valueOf(plotData.getLineWidth());
	    double symbolSize = plotData.getSymbolSize();
	    boolean fillSymbols = plotData.getSymbolFilled();

	    // set the stroke and line type
	    if (lineType.equals("Dashed")) {
		// Dash lengths grow with line width: width 1 gives 10 on and 6 off, width 3 gives 16 on
		// and 10 off.
		renderer.setSeriesStroke(i, new BasicStroke(lineWidth,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
			lineWidth, new float[] {10.0f + (lineWidth-1.f)*3.f, 6.0f + (lineWidth-1.f)*2.f}, 0.0f));
		renderer.setSeriesLinesVisible(i, true);
	    } else if (lineType.equals("Dotted")) {
		// The dot pattern also scales: width 1 gives 2 on and 3 off, width 3 gives 3 on and 5 off.
		renderer.setSeriesStroke(i, new BasicStroke(lineWidth,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
			lineWidth, new float[] {2.0f + (lineWidth-1)*.5f, 3.0f + (lineWidth-1)*1.f}, 0.0f));
		renderer.setSeriesLinesVisible(i, true);
	    } else if (lineType.equals("None")) {
		renderer.setSeriesLinesVisible(i, false);
	    } else {
		// "Solid" and any unrecognised line type draw a plain line.
		renderer.setSeriesStroke(i, new BasicStroke(lineWidth));
		renderer.setSeriesLinesVisible(i, true);
	    }

	    // set the shape and fill
	    if (symbolShape.equals("None")) {
		renderer.setSeriesShapesVisible(i, false);
	    } else {
		// symbolSize is a radius, so size 4 gives an 8 by 8 symbol centred on the point. "Circle"
		// and any unrecognised name keep this ellipse.
		Shape shape = new Ellipse2D.Double(-symbolSize, -symbolSize,
			2.0*symbolSize, 2.0*symbolSize);
		if (symbolShape.equals("Square")) {
		    shape = new Rectangle2D.Double(-symbolSize, -symbolSize,
			    2.0*symbolSize, 2.0*symbolSize);
		} else if (symbolShape.equals("Diamond")) {
		    shape = ShapeUtilities.createDiamond((float)(symbolSize*1.3));
		} else if (symbolShape.equals("Up Triangle")) {
		    shape = ShapeUtilities.createUpTriangle((float)(symbolSize));
		} else if (symbolShape.equals("Down Triangle")) {
		    shape = ShapeUtilities.createDownTriangle((float)(symbolSize));
		} else if (symbolShape.equals("Regular Cross")) {
		    // The second argument is 2.5% of symbolSize, e.g. 0.1 for size 4.
		    shape = ShapeUtilities.createRegularCross((float)symbolSize,
			    (float)(symbolSize*.025));
		} else if (symbolShape.equals("Diagonal Cross")) {
		    shape = ShapeUtilities.createDiagonalCross((float)symbolSize,
			    (float)(symbolSize*.025));
		}

		renderer.setSeriesShape(i, shape);
		renderer.setSeriesShapesVisible(i, true);
		renderer.setSeriesShapesFilled(i, fillSymbols);
	    }

	    // set the line and symbol color
	    Color c = ColorPalette.getColor(seriesColor);
	    renderer.setSeriesPaint(i, c);

	    i++;
	}
	// add the graph labels
	GraphAnnotations graphAnnotations = new GraphAnnotations();
	graphAnnotations.addGraphLabels(graphLabels, plot);
	graphAnnotations.addGraphMarklines(graphMarklines, plot);

	return chart;
    }


    //! method to save the plot as PNG
    public void saveChartAsPNG(String file) {
    	File f = new File(file);
    	try {
    	    // The image is always xSize by ySize, whatever the on-screen panel size. A write
    	    // failure is printed and rethrown unchecked, so the caller is told.
    	    ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);
    	} catch (IOException ioe) {
    	    System.out.printf("Raised IOException for file = %s\n", file);
    	    throw new UncheckedIOException(ioe);
    	}
    }


    //! method to show the plot window
    public void createAndShowGUI() {
	// create the chartPanel and add mouse listener
	chartPanel = new ChartPanel(chart);
	chartPanel.setPreferredSize(new Dimension(xSize, ySize));
	String workingDir =
		Thoth.getProperties().getProperty("workingDir");
	// workingDir must be set, because new File(null) throws NullPointerException.
	chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));

	MouseHandler mouseHandler = new MouseHandler();
	chartPanel.addChartMouseListener(mouseHandler);

	add(chartPanel);

	// add the dismiss button
	closeButton = new JButton("Close");
	closeButton.setActionCommand("closeButton");
	closeButton.addActionListener(this);
	add(closeButton);

	// create a frame and add it to this window
	frame = new JFrame("Line Chart");
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	// create opaque panel as content pane
	setOpaque(true);
	// This panel becomes the frame's content pane, so it is made opaque to paint its own
	// background.
	frame.setContentPane(this);

	// make the GUI window
	frame.pack();

	// offset the location relative to the main Thoth window
	Point pointOfMainGUI = thothPanel.getLocationOnScreen();
	Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,
		(int)pointOfMainGUI.getY()+100);
	frame.setLocation(pointOfFrame);
	// set the closeButton as the default button
	frame.getRootPane().setDefaultButton(closeButton);
	closeButton.requestFocus();

	frame.setVisible(true);
    }


    //! Handler for the button click.
    public void actionPerformed(final ActionEvent evt) {
	if (evt.getActionCommand().equals("closeButton")) {
	    // This has the same result as the window close box, which uses DISPOSE_ON_CLOSE.
	    frame.dispose();
	}
    }


    //! method to clean up when this object is no longer needed
    public void dispose() {
	// Only valid after createAndShowGUI, because frame is null before it.
	frame.dispose();
    }


    // Inner class to handle mouse events on the chartPanel
    private class MouseHandler implements ChartMouseListener {
	// treat ChartMouseEvent for a mouse click
	public void chartMouseClicked(ChartMouseEvent event) {
	    ChartEntity chartentity = event.getEntity();
	    // With no entity under the click nothing changes, including the status line.
	    if (chartentity == null) {
		// disregard clicks not within the plot
		return;
	    }
	    // enable the crosshairs
	    plot.setDomainCrosshairVisible(true);
	    plot.setRangeCrosshairVisible(true);
	    // get the domain and range values at the cursor
	    MouseEvent tr = event.getTrigger();
	    int mouseX = tr.getX();
	    int mouseY = tr.getY();
	    int index = -1; 
	    String categoryName = null;
	    // test if within category so that we don't get a class cast
	    //	exception
	    try {
		// Clicks on the plot background or the axes return other entity types. The cast then fails
		// and index stays -1, which gives the Y-only status.
		CategoryItemEntity entity = (CategoryItemEntity)
			chartPanel.getEntityForPoint(mouseX, mouseY);
		index  = entity.getCategoryIndex();
		categoryName = entity.getCategory().toString();
	    } catch (java.lang.ClassCastException e) {}

	    Point2D p = chartPanel.translateScreenToJava2D(
		    new Point(mouseX, mouseY));
	    Rectangle2D plotArea = chartPanel.getChartRenderingInfo(
		    ).getPlotInfo().getDataArea();
	    ValueAxis rangeAxis = plot.getRangeAxis();
	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
	    // Converts the click's pixel position along the range axis to a range-axis value inside the data area.
	    double chartY = rangeAxis.java2DToValue(
		    plot.getOrientation() == PlotOrientation.HORIZONTAL ? p.getX() : p.getY(),
		    plotArea, rangeAxisEdge);
	    // remove any existing subtitle
	    chart.removeSubtitle(chart.getSubtitle(0));
	    // add new subtitile
	    TextTitle subtitle = null;
	    if (index != -1) {
		System.out.printf("categoryIndex, categoryName, chartY = %d, %s, %e\n", index, categoryName, chartY);
		subtitle = new TextTitle(String.format(
			"Clicked at (category, Y) = (%s, %e)", categoryName,
			chartY));
	    } else {
		System.out.printf("chartY = %e\n", chartY);
		subtitle = new TextTitle(String.format(
			"Clicked at (Y) = (%e)", chartY));
	    }
	    chart.addSubtitle(0, subtitle);

	    // set the cursor
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	// treat ChartMouseEvent for mouse motion
	public void chartMouseMoved(ChartMouseEvent event) {
	    // disable the crosshairs
	    plot.setDomainCrosshairVisible(false);
	    // Any motion clears the crosshairs and blanks the status, so a click readout lasts only
	    // until the mouse moves.
	    plot.setRangeCrosshairVisible(false);
	    // remove any existing subtitle
	    chart.removeSubtitle(chart.getSubtitle(0));
	    // add blank subtitile
	    TextTitle subtitle = new TextTitle("     ");
	    chart.addSubtitle(0,subtitle);

	    // set the cursor
	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}
    }
}
