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
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Create histogram plots using JFreeChart
 */
public class HistogramPlot extends JPanel implements ActionListener {
    
    // Create class variables:
    
    // Plot features:
    private boolean invertPlot;
    
    private boolean showBarOutline;
    
    private boolean showDomainAxisGridlines = true;
    private boolean showDomainAxisMinorGridlines = true;
    private boolean showRangeAxisGridlines = true;
    private boolean showRangeAxisMinorGridlines = true;
    
    // Dialog features:
    private int plotTitleFontSize;
    private int xSize;
    private int ySize;
    
    // Attributes:
    private int nBins;
    
    private int xAxisType;
    private int yAxisType;
    private int nSeries;
    private double xMin;
    private double xMax;
    
    private String chartTitle;
    private String xAxisTitle;
    private String yAxisTitle;
    
    private String xAxisFormat;
    private String yAxisFormat;
    
    // Structures for the JFrame, JFreeChart and ChartPanel:
    private JFrame frame;
    private JButton closeButton;
    
    private double[] xData;
    
    private List<PlotData1D> plotDataList;
    
    private Thoth thoth;
    private ThothPanel thothPanel;
    private ThothChartPanel chartPanel;
    private JFreeChart chart;
    private XYPlot plot;
    
    private List<GraphLabel> graphLabels;
    private List<GraphMarkline> graphMarklines;
    private List<GraphMarkarea> graphMarkareas;

    // Constructor method:
    public HistogramPlot(
            Thoth thothInstance,
            String title,
            int titleFontSize,
            String xLabel,
            String yLabel,
            int width,
            int height,
            List<PlotData1D> plotData,
            double minX,
            double maxX,
            String xFormat,
            String yFormat,
            int xType,
            int yType,
            boolean invert,
            boolean barOutline,
            int bins,
            boolean domainGridlines,
            boolean domainMinorGridlines,
            boolean rangeGridlines,
            boolean rangeMinorGridlines,
            List<GraphLabel> labels,
            List<GraphMarkline> marklines,
            List<GraphMarkarea> markareas) {
        thoth = thothInstance;
        
        thothPanel = thoth.getThothPanel();
        
        // Set the plot properties:
        chartTitle = title;
        plotTitleFontSize = titleFontSize;
        xAxisTitle = xLabel;
        yAxisTitle = yLabel;
        xSize = width;
        ySize = height;
        plotDataList = plotData;
        xMin = minX;
        xMax = maxX;
        xAxisFormat = xFormat;
        yAxisFormat = yFormat;
        xAxisType = xType;
        yAxisType = yType;
        invertPlot = invert;
        showBarOutline = barOutline;
        nBins = bins;
        
        showDomainAxisGridlines = domainGridlines;
        showDomainAxisMinorGridlines = domainMinorGridlines;
        showRangeAxisGridlines = rangeGridlines;
        showRangeAxisMinorGridlines = rangeMinorGridlines;
        
        // Store the annotations:
        graphLabels = labels;
        graphMarklines = marklines;
        graphMarkareas = markareas;
        
        // Create the dataset for the plot:
        HistogramDataset dataset = createDataset();
        
        // Create the chart object:
        chart = createChart(dataset);
        // The chart exists once the constructor returns, so saveChartAsPNG can run without
        // createAndShowGUI ever being called.
        chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
    }
    
    // -----------------------------------------------------------------
    // Create the dataset for the plot:
    private HistogramDataset createDataset() {
        HistogramDataset dataset = new HistogramDataset();
        
        Iterator it = plotDataList.iterator();
        
        int i = 0;
        
        while(it.hasNext()) {
            PlotData1D pd = (PlotData1D) it.next();
            
            // Copy the data values into a new array:
            double[] vals = pd.getDataValues();
            int length = vals.length;
            // The dataset gets its own array rather than the one returned by getDataValues.
            double[] xdata = new double[length];
            
            for (int k = 0; k < length; k++) {
                xdata[k] = vals[k];
            }
            
            // Each series is binned on its own into nBins equal bins over [xMin, xMax]; e.g. xMin
            // 0, xMax 100 and nBins 20 give bins 5 wide.
            dataset.addSeries(pd.getSeriesName(), xdata, nBins, xMin, xMax);
            
            i++;
        }

        // createChart reads nSeries to decide on the legend, so this must run first; an empty list
        // leaves 0 and no legend.
        nSeries = i;

        return dataset;
    }
    
    // -----------------------------------------------------------------
    // Create the chart object:
    private JFreeChart createChart(HistogramDataset dataset) {
        PlotOrientation plotOrientation;
        
        if (invertPlot) {
            plotOrientation = PlotOrientation.HORIZONTAL;
        } else {
            plotOrientation = PlotOrientation.VERTICAL;
        }
        
        // If nSeries > 1, then a legend will be plotted:
        boolean includeLegend = false;
        
        if (nSeries > 1) {
            includeLegend = true;
        }
        
        // The chart is stored in the field as well as returned, so every call replaces this.chart.
        chart = ChartFactory.createHistogram(
                chartTitle,
                xAxisTitle,
                yAxisTitle,
                dataset,
                plotOrientation,
                includeLegend, // include legend
                true,          // include tooltips
                false          // include URLs
                );
        
        chart.setBackgroundPaint(Color.white);
        
        // Placeholder subtitle at index 0. The mouse handlers always remove subtitle 0 and insert
        // a new one there, so one must exist before the first mouse event. Inserting at index 0
        // keeps it ahead of the legend, which JFreeChart also holds in the subtitle list.
        TextTitle subtitle = new TextTitle("     ");
        chart.addSubtitle(0, subtitle);
        
        // Initialize the format of the legend:
        LegendTitle legend = chart.getLegend();
        
        if (legend != null) {
            legend.setItemFont(new java.awt.Font("SansSerif", Font.PLAIN, 18));
        }
        
        // --------------------------------------------------------
        // Initialize the XY data plotting object:
        plot = (org.jfree.chart.plot.XYPlot) chart.getPlot();
        
        // Initialize the pointer configuration and appearance:
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        
        // Init the crosshair DON'T lock the crosshair to data points:
        plot.setDomainCrosshairLockedOnData(false);
        // Unlocked crosshairs stay where the click falls instead of snapping to a data item.
        plot.setRangeCrosshairLockedOnData(false);
        
        // --------------------------------------------------------
        // Configure the horizontal axis:
        NumberAxis domainAxis;
        
        if (xAxisType == 0) {
            // The linear case reuses the factory's axis, with its range fixed to the binning range
            // so the bins span the full width.
            domainAxis = (NumberAxis) plot.getDomainAxis();
            domainAxis.setRange(xMin, xMax);
            
            // Set the number of decimals:
            DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
            // DecimalFormat throws on an invalid or null pattern, so xAxisFormat must be a valid
            // pattern such as "0.00".
            domainAxis.setNumberFormatOverride(xDecimalFormat);
        } else {
            // The log case replaces the factory's axis, and its label comes from the constructor
            // argument. LogarithmicAxis must be a NumberAxis for this assignment.
            LogarithmicAxis domainLogAxis = new LogarithmicAxis(xAxisTitle, xAxisFormat);
            domainLogAxis.setRange(xMin, xMax);
            domainLogAxis.setupNumberFmtObj(xAxisFormat);
            domainAxis = domainLogAxis;
        }
        
        // Initialize the format of the axis label and tick values:
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", Font.BOLD, 24));      // Axis-label font and size
        domainAxis.setTickLabelFont(new java.awt.Font("SansSerif", Font.PLAIN, 24)); // Tick-label font and size
        domainAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        domainAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        domainAxis.setTickMarkStroke(new BasicStroke(1.5f));
        domainAxis.setTickMarkOutsideLength(5.0f);
        
        // --------------------------------------------------------
        // Configure the vertical axis:
        NumberAxis rangeAxis;
        
        if (yAxisType == 0) {
            // The linear range axis keeps the factory's auto range, so the tallest bar sets its
            // extent.
            rangeAxis = (NumberAxis) plot.getRangeAxis();
        } else {
            LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle, yAxisFormat);
            rangeLogAxis.setAllowNegativesFlag(true);
            rangeLogAxis.setupSmallLogFlag();
            rangeLogAxis.setupNumberFmtObj(yAxisFormat);
            rangeAxis = rangeLogAxis;
        }
        
        // Set the number of decimals:
        DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
        // Unlike on the domain axis, this override is applied in both the linear and the log
        // branch.
        rangeAxis.setNumberFormatOverride(yDecimalFormat);
        
        // Initialize the format of the axis label and tick values:
        rangeAxis.setLabelFont(new java.awt.Font("SansSerif", Font.BOLD, 24));      // Axis-label font and size
        rangeAxis.setTickLabelFont(new java.awt.Font("SansSerif", Font.PLAIN, 24)); // Tick-label font and size
        rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickMarkStroke(new BasicStroke(1.5f));
        rangeAxis.setTickMarkOutsideLength(5.0f);
        
        // Install the horizontal and vertical axes:
        plot.setDomainAxis(domainAxis);
        // Needed for the log branches; in the linear case this reinstalls the same axis objects.
        plot.setRangeAxis(rangeAxis);
        
        // --------------------------------------------------------
        // Configure the plot area:
        // Set the font of the chart Title:
        TextTitle title = chart.getTitle();
        title.setFont(new java.awt.Font("SansSerif", Font.BOLD, plotTitleFontSize));
        chart.setTitle(title);
        
        // Set the background area of the chart to white:
        plot.setBackgroundPaint(Color.white);
        
        // Cusotmize the plot outline:
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);
        
        // Configure the plot margins and offsets:
        plot.setInsets(new RectangleInsets(10.0, 50.0, 10.0, 100.0));      // Insets for the plot, which create a margin around the plot, inside the total chart approx
        // A zero offset places the axes directly against the data area.
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));       // Offset of axis around a plot

        // Install the gridline objects:
        if (showDomainAxisGridlines) {
            plot.setDomainGridlinesVisible(true);
            plot.setDomainGridlinePaint(Color.black);
        } else {
            plot.setDomainGridlinesVisible(false);
        }
        
        if (showDomainAxisMinorGridlines) {
            plot.setDomainMinorGridlinesVisible(true);
            plot.setDomainMinorGridlinePaint(Color.black);
        } else {
            plot.setDomainMinorGridlinesVisible(false);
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
        
        // --------------------------------------------------------
        // Set up the renderer (i.e. the histogram bars) and tell it about our data:
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        // createHistogram installs an XYBarRenderer, which this cast relies on. No shadow and the
        // flat painter make bars show their series colour unshaded.
        renderer.setShadowVisible(false);
        renderer.setBarPainter(new StandardXYBarPainter());
        
        if (showBarOutline) {
            renderer.setDrawBarOutline(true);
        } else {
            renderer.setDrawBarOutline(false);
        }
        
        // Walks plotDataList in the same order as createDataset, so renderer index i matches
        // dataset series i. Reordering either loop mismatches the colours.
        Iterator it = plotDataList.iterator();
        int i = 0;
        int alpha;
        
        while(it.hasNext()) {
            PlotData1D plotData = (PlotData1D) it.next();
            String seriesColor = plotData.getSeriesColor();
            alpha = plotData.getSeriesOpacity();
            
            // DEBUG PRINT:
            System.out.printf("i, alpha = %d, %d\n", i, alpha);
        
            Color color = ColorPalette.getColor(seriesColor);
            int red   = color.getRed();
            int green = color.getGreen();
            int blue  = color.getBlue();
            
            // Color requires alpha in 0..255, or the constructor throws IllegalArgumentException.
            // E.g. 128 gives half-transparent bars, so overlapping series stay visible.
            Color paint = new Color(red, green, blue, alpha);
            
            renderer.setSeriesPaint(i, paint);
            i++;
        }
        
        // Add the graph annotations:
        GraphAnnotations graphAnnotations = new GraphAnnotations();
        
        graphAnnotations.addGraphLabels(graphLabels, plot);
        graphAnnotations.addGraphMarklines(graphMarklines, plot);
        graphAnnotations.addGraphMarkareas(graphMarkareas, plot);
        
        return chart;
    }
    
    // -----------------------------------------------------------------
    // Create a demo ChartPanel:
    public JPanel createDemoPanel() {
        // This rebuilds the dataset and the chart. createChart overwrites the chart and plot
        // fields, so later saves and mouse handling use this new chart.
        JFreeChart chart = createChart(createDataset());
        
        return new ThothChartPanel(chart);
    }
    
    // -----------------------------------------------------------------
    // Save plot to PNG file:
    public void saveChartAsPNG(String file) {
        // Save the file:
        File outFile = new File(file);
        
        // Write the chart file and handle IOExceptions:
        try {
            // The image is xSize by ySize, independent of the on-screen panel size.
            ChartUtilities.saveChartAsPNG(outFile, chart, xSize, ySize);
        } catch (IOException ioe) {
            // Failure is printed and rethrown unchecked, so the caller can tell the file was not written.
            System.out.printf("Raised IOException for file = %s\n", file);
            throw new UncheckedIOException(ioe);
        }
    }
    
    // -----------------------------------------------------------------
    // Method for displaying the dataset and histogram fit to the dataset:
    public void createAndShowGUI() {
        chartPanel = new ThothChartPanel(chart);
        
        // Set default path for saving the file (to the working directory):
        String workingDir = Thoth.getProperties().getProperty("workingDir");
        
        // The workingDir property must be set, since new File(null) throws NullPointerException.
        File currentDir = new File(workingDir);
        
        chartPanel.setDefaultDirectoryForSaveAs(currentDir);
        
        // The handler reads chartPanel for coordinate conversion, so the field is assigned first.
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);
        
        // Enable mouse zooming:
        chartPanel.setMouseZoomable(true, false);
        
        // Set the default panel size:
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));
        
        // Add the chart panel to the JFrame:
        add(chartPanel);
        
        // Create the Close JButton and add to the JFrame:
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        
        add(closeButton);
        
        // Create JFrame to host JFreeChart:
        frame = new JFrame("Histogram Plot of Query Results");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        setOpaque(true);
        // Swing expects a content pane to be opaque, so setOpaque comes before setContentPane.
        frame.setContentPane(this);
        
        // Size the frame, depending on the requested plot size:
        frame.pack();
        
        // Move the JFrame to the location of the Main GUI, but add an offset of 100, 100 in x,y:
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // thothPanel must be showing on screen, or getLocationOnScreen throws
        // IllegalComponentStateException.
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);

        frame.setLocation(pointOfFrame);
        
        // Tell JFrame to recognize Close button as default:
        frame.getRootPane().setDefaultButton(closeButton);
        // As the default button, Close is triggered by Enter.
        closeButton.requestFocus();
        
        frame.setVisible(true);
    }

    // -----------------------------------------------------------------
    // Method for handling the close button:
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("closeButton")) {
            // Together with DISPOSE_ON_CLOSE, this releases only this window and leaves the
            // application running.
            frame.dispose();
        }
    }
    
    // -----------------------------------------------------------------
    // Method for disposing the frame:
    public void dispose() {
        // frame is created only in createAndShowGUI; calling this earlier throws
        // NullPointerException.
        frame.dispose();
    }
    
    // -----------------------------------------------------------------
    // Method for printing the pointer location on a mouse click event:
    private class MouseHandler implements ChartMouseListener {
        @Override
        public void chartMouseClicked(ChartMouseEvent event) {
            ChartEntity chartentity = event.getEntity();
            
            // Ignore clicks outside any chart entity:
            if (chartentity == null) {
                // A click on no chart entity leaves the crosshair and the readout unchanged.
                return;
            }
            
            // Make the crosshair visible:
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);
            
            // Capture location of mouse click in plot coordinates:
            MouseEvent trigger = event.getTrigger();
            
            int mouseX = trigger.getX();
            int mouseY = trigger.getY();
            // Converts panel coordinates to chart coordinates, which differ when the panel scales
            // the chart drawing.
            Point2D java2DPoint = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
            // The data area comes from the last rendering, so the conversion matches what is
            // currently drawn.
            Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
            ValueAxis domainAxis = plot.getDomainAxis();
            RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
            ValueAxis rangeAxis = plot.getRangeAxis();
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            
            boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
            double chartX = domainAxis.java2DToValue(horizontal ? java2DPoint.getY() : java2DPoint.getX(), plotArea, domainAxisEdge);
            double chartY = rangeAxis.java2DToValue(horizontal ? java2DPoint.getX() : java2DPoint.getY(), plotArea, rangeAxisEdge);
            
            // Replace the Subtitle with the display results:
            // First remove previous title:
            chart.removeSubtitle(chart.getSubtitle(0));
            
            // Next add the new title:
            TextTitle subtitle = new TextTitle(String.format(
                    "Clicked at (X, Y) = (%e, %e)",
                    chartX,
                    chartY));
            // Inserted at index 0 so the readout takes the placeholder's slot, ahead of the
            // legend.
            chart.addSubtitle(0, subtitle);
            
            // Change cursor back to default arrow:
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        // Method for hiding the crosshair and clearing the subtitle on a mouse-move event:
        @Override
        public void chartMouseMoved(ChartMouseEvent event) {
            // Turn off the XYPlot crosshair:
            plot.setDomainCrosshairVisible(false);
            // Any mouse move hides the crosshair and blanks the readout, so a click result lasts
            // only until the mouse moves.
            plot.setRangeCrosshairVisible(false);
            
            // First remove previous subtitle:
            chart.removeSubtitle(chart.getSubtitle(0));
        
            // Next add back the current null subtitle:
            TextTitle subtitle = new TextTitle("     ");
            // Restores the placeholder so subtitle 0 exists for the next event.
            chart.addSubtitle(0, subtitle);
            
            // Change cursor to crosshair:
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }   
}
