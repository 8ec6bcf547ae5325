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
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * AreaChart.java graphs the results of a query using a JFreeChart AreaChart
 * object.
 * 
 */
public class AreaChart extends JPanel
							implements ActionListener
{

	private boolean invertPlot;
    private boolean invertRangeAxis;
    private boolean showDomainAxisGridlines = true;
    private boolean showRangeAxisGridlines = true;
    private boolean showRangeAxisMinorGridlines = true;
    private int yAxisType;
    private int nSeries;
    private int lineLabelFontSize;
    private int plotTitleFontSize;
    private int xSize;
    private int ySize;
    private double yMin;
    private double yMax;
    private String chartTitle;
    private String xAxisTitle;
    private String yAxisTitle;
    private String yAxisFormat;
    private JFrame frame;
    private JButton closeButton;
    private List <PlotData1D> plotDataList;
    private Thoth thoth;
    private ThothPanel thothPanel;
    private ChartPanel chartPanel;
    private JFreeChart chart;
    private CategoryPlot plot;
    private List <GraphLabel> graphLabels;
    private List <GraphMarkline> graphMarklines;
    private JOptionPane helpDialog;
    private String [] categories;
    

    /**
     * Object constructor
     *
     * @param mainThoth the main Thoth object
     * @param title the Title of the chart
     * @param titleFontSize the font size for the chart Title
     * @param xTitle the X axis Title
     * @param yTitle the Y axis Title
     * @param width width of chart in pixels
     * @param height height of chart in pixels
     * @param dataList the list of PlotData1D objects to be plotted
     * @param invert invert X and Y axes if true
     * @param invertRange invert Range axis values if true
     * @param yType Y axis plot type (0=linear, 1=log base 10)
     * @param minY minimum Y value
     * @param maxY maximum Y value
     * @param labelFontSize data point label font size
     * @param showDomainGridlines show axis domain gridlines if true
     * @param showRangeGridlines show major axis range gridlines if true
     * @param showRangeMinorGridlines show minor axis range gridlines if true
     * @param yFormat format of Y values in range axis
     * @param labels List of GraphLabel objects
     * @param marklines List of GraphMarkline objects
     */
    public AreaChart (Thoth mainThoth, String title, int titleFontSize,
              String xTitle, String yTitle, int width, int height,
              List <PlotData1D> dataList, boolean invert, boolean invertRange, 
              int yType, double minY, double maxY,
              int labelFontSize, boolean showDomainGridlines,
              boolean showRangeGridlines, boolean showRangeMinorGridlines,
              String yFormat, List <GraphLabel> labels,
              List <GraphMarkline> marklines) {

        this.thoth = mainThoth;
        this.thothPanel = thoth.getThothPanel();
        this.chartTitle = title;
        this.plotTitleFontSize = titleFontSize;
        this.xAxisTitle = xTitle;
        this.yAxisTitle = yTitle;
        this.xSize = width;
        this.ySize = height;
        this.plotDataList = dataList;
        this.invertPlot = invert;
        this.invertRangeAxis = invertRange;
        this.yAxisType = yType;
        this.yMin = minY;
        this.yMax = maxY;
        this.lineLabelFontSize = labelFontSize;
        this.showDomainAxisGridlines = showDomainGridlines;
        this.showRangeAxisGridlines = showRangeGridlines;
        this.showRangeAxisMinorGridlines = showRangeMinorGridlines;
        this.yAxisFormat = yFormat;
        this.graphLabels = labels;
        this.graphMarklines = marklines;
                
        // Create the dataset
        CategoryDataset dataset = createDataset();
        
        // Create the chart
        chart = createChart(dataset);
        
        // Set the chart padding
        chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));

    }

    /**
     * Creates a new dataset to be used in the chart.
     * 
     * @return The dataset.
     */
    private CategoryDataset createDataset() {
        // One row is added per PlotData1D and one column per data name. Adding the same series and
        // category pair again replaces the earlier value instead of adding to it.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        // Add all the plot data to the dataset
        Iterator it = this.plotDataList.iterator();
        int j = 0;
        while (it.hasNext()) {
            PlotData1D plotData = (PlotData1D) it.next();
            // This is overwritten for each series, so afterwards it holds the names of the last
            // series only.
            this.categories = plotData.getDataNames();
            double [] values = plotData.getDataValues();
            int numberOfValues = values.length;
            j++;
            for (int i=0; i<numberOfValues; i++) {
                String name = "";
                try {
                    name = categories[i];
                } catch (NullPointerException npe) {
                    name = String.format("%d", i);
                }
                System.out.printf("j, plotData.getSeriesName(), name, values[i] = %d, %s, %s, %f\n", j, plotData.getSeriesName(), name, values[i]);
                dataset.addValue(values[i], plotData.getSeriesName(), name);
            }
        }
        // The count of series, not of values. createChart reads it to decide whether a legend is
        // shown, so createDataset must run first.
        this.nSeries = j;
        return dataset;
    }

    /**
     * Creates a chart.
     * 
     * @param dataset a dataset.
     * 
     * @return The chart.
     */
    private JFreeChart createChart(CategoryDataset dataset) {
        
        PlotOrientation plotOrientation = PlotOrientation.VERTICAL;
        if (this.invertPlot) {
            plotOrientation = PlotOrientation.HORIZONTAL;
        }
        boolean legend = false;
        // A single series needs no legend, so one is created only when there are two or more.
        if (this.nSeries > 1) {
            legend = true;
        }
        this.chart = ChartFactory.createAreaChart(
            this.chartTitle,
            this.xAxisTitle,
            this.yAxisTitle, 
            dataset,
            plotOrientation,
            legend,
            true,
            false
        );
        
        LegendTitle legendTitle = chart.getLegend();
        if (legendTitle != null) {
			legendTitle.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
        }

        TextTitle newTitle = new TextTitle(
            this.chartTitle,
            new Font("SansSerif", Font.BOLD, this.plotTitleFontSize)
        );
        this.chart.setTitle(newTitle);
        this.chart.setBackgroundPaint(Color.white);

        // This blank subtitle is a placeholder at index 0 that the mouse handlers swap out for the
        // click readout. It also keeps space reserved so the plot does not shift. The legend is a
        // subtitle too, so this one must stay first, or getSubtitle(0) would return the legend.
        TextTitle subtitle = new TextTitle(
					"     ");
        this.chart.addSubtitle(0, subtitle);
        
        this.plot = chart.getCategoryPlot();
        this.plot.setInsets(new RectangleInsets(10.0, 10.0, 10.0, 30.0));

        //  Show crosshairs when clicking on the chart
        this.plot.setDomainCrosshairPaint(Color.red);
        this.plot.setRangeCrosshairPaint(Color.red);
        // When false, the range crosshair stays at the clicked Y value instead of snapping to the
        // nearest data value.
        this.plot.setRangeCrosshairLockedOnData(false);
        this.plot.setBackgroundPaint(Color.white);
        
        //  Add gridlines to plot according to boolean values
        if (this.showDomainAxisGridlines) {
            this.plot.setDomainGridlinesVisible(true);
            this.plot.setDomainGridlinePaint(Color.black);
        } else {
            this.plot.setDomainGridlinesVisible(false);
        }
        if (this.showRangeAxisGridlines) {
            this.plot.setRangeGridlinesVisible(true);
            this.plot.setRangeGridlinePaint(Color.black);
        } else {
            this.plot.setRangeGridlinesVisible(false);
        }
        if (this.showRangeAxisMinorGridlines) {
            this.plot.setRangeMinorGridlinesVisible(true);
            this.plot.setRangeMinorGridlinePaint(Color.black);
        } else {
            this.plot.setRangeMinorGridlinesVisible(false);
        }
                        
        //  Set final parameters for the Domain axis
        CategoryAxis categoryAxis = plot.getDomainAxis();
        categoryAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        categoryAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, this.lineLabelFontSize));
        categoryAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        categoryAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        categoryAxis.setTickMarkStroke(new BasicStroke((float) 1.5));
        categoryAxis.setTickMarkOutsideLength((float) 5);

        //  Set final parameters for the Range axis
        NumberAxis rangeAxis;
        // Type 0 is linear and uses yMin and yMax as given. Any other value takes the log path.
        if (this.yAxisType == 0) {
            rangeAxis = (NumberAxis) plot.getRangeAxis();
            rangeAxis.setRange(this.yMin, this.yMax);
        } else {
            // A log axis needs a positive lower bound. With yMin <= 0 the default linear axis is
            // kept, and yMin and yMax are not applied.
            if (this.yMin > 0) {
            	LogarithmicAxis rangeLogAxis = new LogarithmicAxis(this.yAxisTitle);
                rangeLogAxis.setExpTickLabelsFlag(false);
                rangeLogAxis.setLog10TickLabelsFlag(false);
                // Bounds are widened out to whole decades. For yMin = 0.03, yMax = 450:
                // floor(-1.52) = -2 gives 0.01, and floor(2.65) + 1 = 3 gives 1000. For yMax = 100
                // exactly, the upper bound is still 1000.
                double lower = Math.pow(10., Math.floor(Math.log10(this.yMin)));
                double upper = Math.pow(10., 1. + Math.floor(Math.log10(this.yMax)));
                rangeLogAxis.setRange(lower,upper);
                rangeAxis = rangeLogAxis;
            } else {
                rangeAxis = (NumberAxis) plot.getRangeAxis();
            }
        }

        // This styling runs after the branch, so it applies to whichever axis was chosen.
        rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickMarkStroke(new BasicStroke((float) 1.5));
        rangeAxis.setTickMarkOutsideLength((float) 5);

        // Set format of Y values on the range axis
        DecimalFormat yDecimalFormat = new DecimalFormat(this.yAxisFormat);
        rangeAxis.setNumberFormatOverride(yDecimalFormat);

        if (this.invertRangeAxis) {
            rangeAxis.setInverted(true);
        }
        // Needed for the log branch, whose new axis replaces the plot's default one. For the
        // linear branch it re-sets the same axis.
        plot.setRangeAxis(rangeAxis);
        
        // Set colors of the series
        AreaRenderer renderer = (AreaRenderer) plot.getRenderer();
        
        Iterator it = this.plotDataList.iterator();
        // Series index i follows plotDataList order, the same order in which createDataset added
        // the rows.
        int i = 0;
        while (it.hasNext()) {
            PlotData1D plotData = (PlotData1D) it.next();
            String seriesColor = plotData.getSeriesColor();
            int alpha = plotData.getSeriesOpacity();
            Color color = ColorPalette.getColor(seriesColor);
            int red = color.getRed();
            int green = color.getGreen();
            int blue = color.getBlue();
            // Opacity is the alpha channel, 0 (transparent) to 255 (opaque). A value outside that
            // range makes the Color constructor throw.
            Color seriesPaint = new Color(red, green, blue, alpha);
            renderer.setSeriesPaint(i, seriesPaint);
            i++;
        }

        //  Add text labels and marker lines to plot, if any, entered by user
        GraphAnnotations graphAnnotations = new GraphAnnotations();
        graphAnnotations.addGraphLabels(this.graphLabels, this.plot);
        graphAnnotations.addGraphMarklines(this.graphMarklines, this.plot);

        return(this.chart);
    }

    /**
     * Save chart to an image file.
     * 
     * @param file Name of output image file
     */
    public void saveChartAsPNG(String file) {
        File outputFile = new File(file);
        try {
            // The image uses the constructor's width and height, not the on-screen panel size, so
            // it can be saved without ever showing the GUI.
            ChartUtilities.saveChartAsPNG(outputFile, this.chart, this.xSize, this.ySize);
        } catch (IOException ioe) {
            // A write failure is printed and rethrown unchecked, so the caller gets a signal.
            System.out.printf("Raised IOException for file = %s\n", file);
            throw new UncheckedIOException(ioe);
        }
    }
  
    /**
     *  Display the GUI containing chart in a frame.
     */
    public void createAndShowGUI() {

        //  Add the chart to the GUI
        this.chartPanel = new ChartPanel(this.chart);

        String workingDir = Thoth.getProperties().getProperty("workingDir");
        this.chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
        
        this.chartPanel.setPreferredSize(new Dimension(this.xSize, this.ySize));

        //  Add mouse handler to the GUI
        MouseHandler mouseHandler = new MouseHandler();
        this.chartPanel.addChartMouseListener((ChartMouseListener) mouseHandler);
        add(this.chartPanel);

        //  Add the close button to the GUI
        this.closeButton = new JButton("Close");
        this.closeButton.setActionCommand("closeButton");
        this.closeButton.addActionListener(this);
        add(this.closeButton);

        //  Create and set up the window
        this.frame = new JFrame("Area Chart of Query Results");
        this.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //  Add content to the window
        this.setOpaque(true);
        this.frame.setContentPane(this);

        //  Display the window
        this.frame.pack();
        // getLocationOnScreen requires thothPanel to be showing on screen. The new window opens
        // 100 pixels right of and below it.
        Point pointOfMainGUI = this.thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX()+100,
            (int) pointOfMainGUI.getY()+100);
        this.frame.setLocation(pointOfFrame);

        //  Set the new frame's button as the default
        this.frame.getRootPane().setDefaultButton(this.closeButton);
        this.closeButton.requestFocus();

        this.frame.setVisible(true);
    }

    /**
     * Handle button clicks
     * 
     * @param event the selected button
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("closeButton")) {
            // Closes only this chart window. DISPOSE_ON_CLOSE gives the window-close button the
            // same effect.
            this.frame.dispose();
        }
    }

    /**
     * Release memory used by the object
     */
    public void dispose() {
        // The frame exists only after createAndShowGUI has run.
        this.frame.dispose();
    }

    /**
     * An inner class to handle mouse events.
     */
    private class MouseHandler implements ChartMouseListener {

        /**
         * Handle mouse clicks
         * 
         * @param event the mouse event
         */
        public void chartMouseClicked(ChartMouseEvent event){
            ChartEntity chartentity = event.getEntity();
            // A click on a spot with no entity changes neither the crosshair nor the subtitle.
            if(chartentity == null){
                return;
            }
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);
            MouseEvent trigger = event.getTrigger();
            int mouseX = trigger.getX();
            int mouseY = trigger.getY();
            int categoryIndex = -1; 
            String categoryName = null;
            try {
                // Clicks on entities other than data items fail this cast. categoryIndex then
                // stays -1 and only Y is reported.
                CategoryItemEntity entity = (CategoryItemEntity) chartPanel.getEntityForPoint(mouseX, mouseY);
                categoryIndex = entity.getCategoryIndex();
                categoryName = entity.getCategory().toString();
            } catch (ClassCastException cce) {
            }
            // Mouse coordinates are in panel pixels. They must be converted to Java2D space, which
            // accounts for panel scaling, before java2DToValue can use the data area from the last
            // rendering.
            Point2D javaPoint = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
            Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
            ValueAxis rangeAxis = plot.getRangeAxis();
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            double chartY = rangeAxis.java2DToValue(plot.getOrientation() == PlotOrientation.HORIZONTAL ? javaPoint.getX() : javaPoint.getY(), plotArea, rangeAxisEdge);
            // Replaces the subtitle at index 0, which is the placeholder or an earlier readout, so
            // exactly one readout is shown.
            chart.removeSubtitle(chart.getSubtitle(0));
            TextTitle subtitle = null;
            if (categoryIndex != -1) {
                System.out.printf("categoryIndex, categoryName, chartY = %d, %s, %e\n", categoryIndex, categoryName, chartY);
                subtitle = new TextTitle(String.format("Clicked at (category, Y) = (%s, %e)", categoryName, chartY));
            } else {
                System.out.printf("chartY = %e\n", chartY);
                subtitle = new TextTitle(String.format("Clicked at (Y) = (%e)", chartY));
            }
            chart.addSubtitle(0, subtitle);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Handle mouse movement
         * 
         * @param event the mouse event
         */
        public void chartMouseMoved(ChartMouseEvent event){
            // Any mouse move hides the crosshair and clears the readout shown by the last click.
            plot.setDomainCrosshairVisible(false);
            plot.setRangeCrosshairVisible(false);
            chart.removeSubtitle(chart.getSubtitle(0));
            TextTitle subtitle = new TextTitle(
					"     ");
            chart.addSubtitle(0, subtitle);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }
}
