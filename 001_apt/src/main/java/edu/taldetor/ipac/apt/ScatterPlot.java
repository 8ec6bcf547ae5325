package edu.taldetor.ipac.apt;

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
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;
import edu.taldetor.ipac.thoth.PlotData2D;
import edu.taldetor.ipac.thoth.LogarithmicAxis;

/**
 * A scatter plot.
 * 
 * @see ChartFactory
 */
public class ScatterPlot extends JPanel
        implements ActionListener {

    /** Is the plot as a whole inverted? */
    private boolean invertPlot;

    /** Is the domain axis inverted? */
    private boolean invertDomainAxis;

    /** Is the range axis inverted? */
    private boolean invertRangeAxis;

    /** x-size of the plot window. */
    private int xSize;

    /** y-size of the plot window. */
    private int ySize;

    /** Number of series to plot. */
    private int nSeries;

    /** Type of x-axis: 0=linear, otherwise logarithmic */
    private int xAxisType;

    /** Type of y-axis: 0=linear, otherwise logarithmic */
    private int yAxisType;

    /** Minimum value for the x-axis. */
    private double xMin;

    /** Maximum value for the x-axis. */
    private double xMax;

    /** Minimum value for the y-axis. */
    private double yMin;

    /** Maximum value for the y-axis. */
    private double yMax;

    /** Title of the plot */
    private String chartTitle;

    /** x-axis title */
    private String xAxisTitle;

    /** y-axis title */
    private String yAxisTitle;

    /** Format to be used for the x-axis tick labels */
    private String xAxisFormat;

    /** Format to be used for the y-axis tick labels */
    private String yAxisFormat;

    /** The outermost frame that contains the graph (not the entire APT GUI). */
    private JFrame frame;

    /** The Close button. */
    private JButton closeButton;

    /** The list containing one entry for each series to plot. */
    private List<PlotData2D> plotDataList;

    /** The panel that contains the chart. */
    private ChartPanel chartPanel;

    /** The chart (which is positioned inside the chartPanel). */
    private JFreeChart chart;

    /** The plot. */
    private XYPlot plot;

    /** The APT control panel class. */
    private ControlJFrame controlJFrame;

    /**
     * Constructor.
     *
     * @param cjf       the APT control panel class
     * @param title     the plot title
     * @param xatit     the x-axis title
     * @param yatit     the y-axis title
     * @param xs        the x-size of the plot window
     * @param ys        the y-size of the plot window
     * @param pdl       the list of plot data
     * @param xmin      the minimum x-axis value
     * @param xmax      the maximum x-axis value
     * @param ymin      the minimum y-axis value
     * @param ymax      the maximum y-axis value
     * @param xnf       the x-axis number format
     * @param ynf       the y-axis number format
     * @param xatyp     is the x-axis linear (0) or logarithmic (otherwise)
     * @param yatyp     is the y-axis linear (0) or logarithmic (otherwise)
     * @param ip        is the plot as whole inverted
     * @param ida       is the domain (x) axis inverted
     * @param ira       is the range (y) axis inverted
     */
    public ScatterPlot(ControlJFrame cjf,
                       String title, String xatit, String yatit,
                       int xs, int ys,
                       List<PlotData2D> pdl,
                       double xmin, double xmax, double ymin, double ymax,
                       String xnf, String ynf,
                       int xatyp, int yatyp,
                       boolean ip, boolean ida, boolean ira) {
        // The arguments are only stored here; nothing is drawn until createAndShowGUI puts this
        // panel in a frame.
        this.controlJFrame  = cjf;
        this.chartTitle     = title;
        this.xAxisTitle     = xatit;
        this.yAxisTitle     = yatit;
        this.xSize          = xs;
        this.ySize          = ys;
        this.plotDataList   = pdl;
        this.xMin           = xmin;
        this.xMax           = xmax;
        this.yMin           = ymin;
        this.yMax           = ymax;
        this.xAxisFormat    = xnf;
        this.yAxisFormat    = ynf;
        this.xAxisType      = xatyp;
        this.yAxisType      = yatyp;
        this.invertPlot     = ip;
        this.invertDomainAxis      = ida;
        this.invertRangeAxis       = ira;
        // The dataset must be built before the chart, because createDataset sets nSeries and
        // createChart reads it to decide on the legend.
        XYDataset dataset   = createDataset();
        this.chart          = createChart(dataset);
        this.chartPanel     = new ChartPanel(chart);

	// Install the listener to capture chart mouse events.
        MouseHandler mouseHandler = new MouseHandler();
	// The handler reads the plot, chart and chartPanel fields, so it is installed only after all
	// three exist.
	chartPanel.addChartMouseListener(mouseHandler);

	// Allow the user to use a mouse drag to zoom into a region specified by a rectangle.
	chartPanel.setMouseZoomable(true, false);

        // The chart panel gets the requested size, and the Close button is added after it in the
        // same panel.
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));
        add(chartPanel);
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);
    }

    /**
     * Create the dataset.
     */
    private XYDataset createDataset() {
        
        // Create the dataset to be returned.
        XYSeriesCollection dataset = new XYSeriesCollection();

        // Add one series to the dataset for each entry in the plotDataList.
        Iterator it = plotDataList.iterator();
        // Counts the entries in plotDataList; an empty list gives nSeries = 0 and an empty
        // dataset.
        int i = 0;
        while (it.hasNext()) {
            PlotData2D pd   = (PlotData2D) it.next();
            Pt[] pts        = pd.getDataPoints();
            int    N        = pts.length;
            double[] xdata  = new double[N];
            double[] ydata  = new double[N];
            for (int k = 0; k < N; k++) {
                xdata[k]    = pts[k].getX();
                ydata[k]    = pts[k].getY();
            }
            // A series made with this JFreeChart constructor keeps its points sorted by x and
            // allows duplicate x values, so connecting lines join points in x order, not input
            // order.
            XYSeries series = new XYSeries(pd.getSeriesName());
            for (int k = 0; k < N; k++) {
                series.add(xdata[k], ydata[k]);
            }

            // Add the series.
            dataset.addSeries(series);
            i++;
        }
        nSeries = i;
        return dataset;

    }

    /**
     * Create the chart.
     * 
     * @param dataset  the dataset.
     * 
     * @return The chart.
     */
    private JFreeChart createChart(XYDataset dataset) {

        // Configure the PlotOrientation to invert (or not invert) the axes as needed.
        PlotOrientation plotOrientation;
        // HORIZONTAL swaps the axes on screen, so the domain (x) axis is drawn vertically.
        if (invertPlot) plotOrientation = PlotOrientation.HORIZONTAL;
        else            plotOrientation = PlotOrientation.VERTICAL;
 
        // If there is only 1 series then don't draw a legend.
	boolean includeLegend = false;
	// With zero or one series no legend is drawn.
	if (nSeries > 1)  includeLegend = true;

        // Create the chart using the essential settings.
        JFreeChart chart = ChartFactory.createXYLineChart(chartTitle, 
                                                          xAxisTitle, 
                                                          yAxisTitle, 
                                                          dataset, 
                                                          plotOrientation, 
                                                          includeLegend, 
                                                          true, 
                                                          false);
        chart.setBackgroundPaint(Color.white);

	// String to be set by the mouse click event handler method.
	TextTitle subtitle = new TextTitle("     ");
	// Subtitle 0 must exist before any mouse event, because the mouse handler always removes
	// subtitle 0 and inserts its own in the same slot.
	chart.addSubtitle(0, subtitle);

        // Get the plot.
        plot = (XYPlot) chart.getPlot();

	// Red crosshairs, not locked onto data points.
	plot.setDomainCrosshairPaint(Color.red);
	plot.setRangeCrosshairPaint(Color.red);
	// Unlocked crosshairs stay at the clicked location instead of snapping to the nearest data
	// point.
	plot.setDomainCrosshairLockedOnData(false);
	plot.setRangeCrosshairLockedOnData(false);

        // Setup the domain (x) axis.
        NumberAxis domainAxis;
        // A type of 0 reuses the linear axis the factory made; any other value builds a
        // logarithmic axis that only takes effect when installed on the plot further down.
        if (xAxisType == 0) {
            domainAxis = (NumberAxis) plot.getDomainAxis();
            // Setting an explicit range turns off auto-ranging; xMin greater than xMax makes
            // JFreeChart throw IllegalArgumentException.
            domainAxis.setRange(xMin, xMax);
        } else {
            LogarithmicAxis domainLogAxis = new LogarithmicAxis(xAxisTitle, xAxisFormat);
            domainLogAxis.setExpTickLabelsFlag(false);
            domainLogAxis.setLog10TickLabelsFlag(false);        
            domainLogAxis.setRange(xMin, xMax);
            // A log x axis gets its tick format here, because the DecimalFormat override further
            // down is applied only to a linear x axis.
            domainLogAxis.setupNumberFmtObj(xAxisFormat);
            domainAxis = domainLogAxis;
        }
        domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        domainAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        domainAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 10));
        domainAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));

        // Setup the range (y) axis.
        NumberAxis rangeAxis;
        if (yAxisType == 0) {
            rangeAxis = (NumberAxis) plot.getRangeAxis();
            rangeAxis.setRange(yMin, yMax);
        } else {
            LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle);
            rangeLogAxis.setExpTickLabelsFlag(false);
            rangeLogAxis.setLog10TickLabelsFlag(false);        
            rangeLogAxis.setRange(yMin, yMax);
            rangeAxis = rangeLogAxis;
        }
        rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        rangeAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 10));
        rangeAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));

        // createXYLineChart supplies an XYLineAndShapeRenderer, so this cast holds for charts made
        // by createChart.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();

        // Allow each series to be drawn with its own line color, line style and symbol shape.
        Iterator it = plotDataList.iterator();
        // i is the series index; it lines up with the dataset only because createDataset walks
        // plotDataList in the same order.
        int i = 0;
        while (it.hasNext()) {

            PlotData2D plotData = (PlotData2D) it.next();
	    String seriesColor = plotData.getSeriesColor();
            String symbolShape  = plotData.getSymbolShape();
            boolean fillSymbols = plotData.getSymbolFilled();
            double symbolSize   = plotData.getSymbolSize();

            // Configure the shape of the markers (if any).
            if (symbolShape.equals("None")) {
                renderer.setSeriesShapesVisible(i, false);
            } else {
                // The default is a circle of radius symbolSize centred on the point, e.g. size 3
                // gives a 6 x 6 circle; any unrecognised shape name keeps this circle.
                Shape shape = new Ellipse2D.Double(-symbolSize, -symbolSize, 2*symbolSize, 2*symbolSize);
                if (symbolShape.equals("Square")) {
                    shape = new Rectangle2D.Double(-symbolSize, -symbolSize, 2*symbolSize, 2*symbolSize);
                }
                else if (symbolShape.equals("Diamond")) {
                    // Diamonds are scaled up by 1.3, e.g. size 4 gives a diamond reaching 5.2 from
                    // its centre.
                    shape = ShapeUtilities.createDiamond((float) (symbolSize*1.3));
                }
                else if (symbolShape.equals("Up Triangle")) {
                    shape = ShapeUtilities.createUpTriangle((float) (symbolSize));
                }
                else if (symbolShape.equals("Down Triangle")) {
                    shape = ShapeUtilities.createDownTriangle((float) (symbolSize));
                }
                else if (symbolShape.equals("Regular Cross")) {
                    // Arm thickness is 2.5% of the size, e.g. size 4 gives arms 0.1 thick.
                    shape = ShapeUtilities.createRegularCross((float) (symbolSize), (float) (symbolSize*0.025));
                }
                else if (symbolShape.equals("Diagonal Cross")) {
                    shape = ShapeUtilities.createDiagonalCross((float) (symbolSize), (float) (symbolSize*0.025));
                }
                renderer.setSeriesShape(i, shape);
                renderer.setSeriesShapesVisible(i, true);

                // Should the symbols be filled in?
                renderer.setSeriesShapesFilled(i, fillSymbols);
            }
	
            // Configure the line color for the series.
            if (seriesColor.equals("Black")) {
                renderer.setSeriesPaint(i, Color.black);
            } else if (seriesColor.equals("Red")) {
                renderer.setSeriesPaint(i, Color.red);
            } else if (seriesColor.equals("Green")) {
                renderer.setSeriesPaint(i, Color.green);
            } else if (seriesColor.equals("Blue")) {
                renderer.setSeriesPaint(i, Color.blue);
            } else if (seriesColor.equals("Orange")) {
                renderer.setSeriesPaint(i, Color.orange);
            } else if (seriesColor.equals("Magenta")) {
                renderer.setSeriesPaint(i, Color.magenta);
            } else if (seriesColor.equals("Yellow")) {
                renderer.setSeriesPaint(i, Color.yellow);
            } else if (seriesColor.equals("Cyan")) {
                renderer.setSeriesPaint(i, Color.cyan);
            } else if (seriesColor.equals("Pink")) {
                renderer.setSeriesPaint(i, Color.pink);
            } else if (seriesColor.equals("Gray")) {
                renderer.setSeriesPaint(i, Color.gray);
            }

            // Configure the line style for the series (if any). This refers to whether
            // the symbol for the last point should be connected to the symbol for the
            // current point.
            renderer.setSeriesLinesVisible(i, plotData.getLinesConnectPoints());
            i++;
        }
        
        // Set the title font to a large, bold font.
	TextTitle title = chart.getTitle();
	title.setFont(new Font("SansSerif", Font.BOLD, 24));
	chart.setTitle(title);

        // Finish up.
        plot.setDomainAxis(domainAxis);
        plot.setRangeAxis(rangeAxis);
        // The right inset of 100 is wider than the left inset of 50.
        plot.setInsets(new RectangleInsets(10, 50, 10, 100));
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);
        plot.setBackgroundPaint(Color.white);

        // No offset between the edge of the plot area and the axes.
	plot.setAxisOffset(new RectangleInsets(0,0,0,0));

        plot.setDomainGridlinePaint(Color.black);
        plot.setRangeGridlinePaint(Color.black);

        // Set the tick format for the linear x-axis.
        if (xAxisType == 0) {
            domainAxis = (NumberAxis) plot.getDomainAxis();
            DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
            domainAxis.setNumberFormatOverride(xDecimalFormat);
        }
        DecimalFormat xdf = (DecimalFormat) domainAxis.getNumberFormatOverride();

        // Set the tick format for the y-axis.
        rangeAxis = (NumberAxis) plot.getRangeAxis();
        // The y format is applied to both linear and log y axes; it must be a valid DecimalFormat
        // pattern, else the constructor throws IllegalArgumentException.
        DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
        rangeAxis.setNumberFormatOverride(yDecimalFormat);
        DecimalFormat ydf = (DecimalFormat) rangeAxis.getNumberFormatOverride();

        // Invert the axes (if needed).
        if (invertDomainAxis) {
            // Inversion is applied after setDomainAxis and setRangeAxis, so it acts on the axes
            // actually installed.
            domainAxis.setInverted(true);
        }
        if (invertRangeAxis) {
            rangeAxis.setInverted(true);
        }
        return chart;
    }

    /**
     * Create a panel containing the chart.
     * 
     * @return A panel.
     */
    public JPanel createDemoPanel() {
        // Builds a fresh dataset and chart; createChart reassigns the plot field and createDataset
        // resets nSeries, so both then refer to this new chart.
        JFreeChart chart = createChart(createDataset());
        return new ChartPanel(chart);
    }

    /**
     * Create the window housing the plot and show it.
     */
    public void createAndShowGUI() {

        // Create the frame that will contain the plot. This is NOT the topmost
        // frame of the APT GUI.
        frame = new JFrame("Scatter Plot");
        // Closing this window disposes only this frame, not the control window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Get everything out there on-screen.
        this.setOpaque(true);
        // This panel, holding the chart and the Close button, becomes the whole window content.
        frame.setContentPane(this);

        // Size the window.
        frame.pack();

        // Set the location of the new frame.
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        // Places the window 100 pixels right of and below the control window's top-left corner;
        // getLocationOnScreen throws IllegalComponentStateException if the control window is not
        // showing.
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
                                       (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        // Let the Close button be the default button.
        frame.getRootPane().setDefaultButton(closeButton);

        // Make sure the Close button has keyboard focus.
        closeButton.requestFocus();

        // The frame is shown only after packing and positioning, so it appears at its final size
        // and place.
        frame.setVisible(true);
    }
 
    /**
     * Handle an action event.
     * 
     * @param evt  the action event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the Close button's action command is handled; other commands are ignored.
        if (evt.getActionCommand().equals("closeButton")) {
            frame.dispose();
        }
    }
    
    /**
     * Close the window housing the plot.
     */
    public void dispose() {
        // Only valid after createAndShowGUI has created the frame; before that frame is null.
        frame.dispose();
    }
    
    /**
     * Handle mouse events on the chart.
     */
    private class MouseHandler implements ChartMouseListener {
        
        /**
         * A mouse click occurred.
         * 
         * @param event  the mouse event.
         */
	@Override
	public void chartMouseClicked(ChartMouseEvent event) {

            // Ignore clicks that are not on a chart entity.
            ChartEntity chartentity = event.getEntity();
            // Clicks on empty space, with no chart entity under them, leave the crosshairs and
            // subtitle unchanged.
            if (chartentity == null) {
                return;
            }

	    // Show the crosshairs.
	    plot.setDomainCrosshairVisible(true);
	    // The crosshairs stay visible only until the next mouse move, which hides them again.
	    plot.setRangeCrosshairVisible(true);

	    // Get the mouse position from the triggering event.
	    MouseEvent tr = event.getTrigger();
	    int mouseX    = tr.getX();
	    int mouseY    = tr.getY();

	    // Convert the mouse position from screen pixels to Java2D coordinates.
	    Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
	    // The data area comes from the most recent rendering, so the conversion matches what is on
	    // screen.
	    Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();

	    // Values for the domain (X) axis.
	    ValueAxis domainAxis = plot.getDomainAxis();
	    RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();

	    // Values for the range (Y) axis.
	    ValueAxis rangeAxis = plot.getRangeAxis();
	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();

	    // Now compute the chart location at the point of the mouse click.
	    boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
	    double chartX = domainAxis.java2DToValue(horizontal ? p.getY() : p.getX(), plotArea, domainAxisEdge);
	    double chartY = rangeAxis.java2DToValue(horizontal ? p.getX() : p.getY(), plotArea, rangeAxisEdge);
            
	    // Print the mouse coordinates on the chart subtitle.
	    chart.removeSubtitle(chart.getSubtitle(0));
	    TextTitle subtitle = new TextTitle(String.format("Clicked at (X, Y) = (%e, %e)", chartX, chartY));
	    chart.addSubtitle(0, subtitle);

	    // Restore the default cursor.
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
         /**
          * The mouse moved over the chart.
          * 
          * @param event the mouse event.
          */
	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
	    // Hide the crosshairs.
	    plot.setDomainCrosshairVisible(false);
	    // Any mouse move clears the click readout and hides the crosshairs, so they show only
	    // until the pointer moves.
	    plot.setRangeCrosshairVisible(false);

	    // Remove the mouse coordinates on the chart subtitle.
	    chart.removeSubtitle(chart.getSubtitle(0));
	    TextTitle subtitle = new TextTitle("     ");
	    chart.addSubtitle(0, subtitle);

	    // Use a crosshair cursor.
	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}
    }
}
