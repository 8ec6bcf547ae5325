/*
 * Builds a JFreeChart stacked bar chart from a list of PlotData1D series, and can save it as a PNG
 * or show it in its own window. The constructor stores every display setting, turns the series
 * into a category dataset, and builds and styles the chart right away, so saveChartAsPNG works
 * before any window exists. createAndShowGUI wraps the chart in a ChartPanel with a Close button
 * and a mouse handler. The handler reads the plot, the chart, the panel and invertPlot, and
 * rewrites subtitle slot 0 with the clicked category and Y value.
 */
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
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

// This class creates a simple stacked bar chart.

public class StackedBarChart extends JPanel implements ActionListener {

    private boolean invertPlot;
    private boolean invertRangeAxis;
    /**
     * make3D selects the 3D stacked bar factory in createChart.
     */
    private boolean showBarOutline, make3D;

    private boolean showDomainAxisGridlines = true;
    private boolean showRangeAxisGridlines = true;
    private boolean showRangeAxisMinorGridlines = true;

    /**
     * A value of 0 gives a linear range axis; any other value asks for a logarithmic one.
     */
    private int yAxisType;
    /**
     * nSeries is set by createDataset and read by createChart, so the dataset must be built first.
     */
    private int nSeries, barLabelFontSize, plotTitleFontSize, xSize, ySize;

    private double yMin, yMax;
    private String chartTitle, xAxisTitle, yAxisTitle, yAxisFormat;

    private JFrame frame;
    private JButton closeButton;

    /**
     * Each entry becomes one stacked series; list order also decides which series gets which
     * color.
     */
    private List<PlotData1D> plotDataList;
    private Thoth thoth;
    private ThothPanel thothPanel;
    private ChartPanel chartPanel;
    private JFreeChart chart;
    /**
     * The plot is kept so the mouse handler can toggle crosshairs and read the range axis.
     */
    private CategoryPlot plot;
    private List<GraphLabel> graphLabels;
    private List<GraphMarkline> graphMarklines;
    private JOptionPane helpDialog;
    /**
     * Holds the data names of the last series read, because it is overwritten for each entry.
     */
    private String[] categories;

    /**
     * Arguments are positional: title font size, axis titles, pixel size, data, then the 3D,
     * inverted-plot, inverted-axis and outline flags, axis type and limits, tick label font size,
     * the three gridline flags, a DecimalFormat pattern for Y, and labels and marklines.
     */
    public StackedBarChart(Thoth t, String title, int ptfs, String xatit, String yatit, int xs, int ys,
                           List<PlotData1D> pd, boolean m, boolean ip, boolean ira, boolean sbo, int yatyp,
                           double ymin, double ymax, int fs, boolean sdagl, boolean sragl, boolean sramngl,
                           String ynf, List<GraphLabel> gl, List<GraphMarkline> gm) {

        // constructor
        thoth = t;
        thothPanel = thoth.getThothPanel();
        chartTitle = title;
        plotTitleFontSize = ptfs;
        xAxisTitle = xatit;
        yAxisTitle = yatit;
        xSize = xs;
        ySize = ys;
        plotDataList = pd;
        make3D = m;
        invertPlot = ip;
        invertRangeAxis = ira;
        showBarOutline = sbo;
        yAxisType = yatyp;
        yMin = ymin;
        yMax = ymax;
        barLabelFontSize = fs;
        showDomainAxisGridlines = sdagl;
        showRangeAxisGridlines = sragl;
        showRangeAxisMinorGridlines = sramngl;
        yAxisFormat = ynf;
        graphLabels = gl;
        graphMarklines = gm;

        // createDataset must run before createChart, because it sets nSeries, which controls the
        // legend.
        CategoryDataset dataset = createDataset();
        chart = createChart(dataset);
        chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
    }

    /**
     * Each PlotData1D adds its values as one row, keyed by its series name, with one column per
     * data name. Example: two series, each with three values, give a 2 by 3 table that JFreeChart
     * stacks into three bars of two segments each.
     */
    private CategoryDataset createDataset() {

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        Iterator it = plotDataList.iterator();

        int j = 0;

        while (it.hasNext()) {

            PlotData1D plotData = (PlotData1D) it.next();

            categories = plotData.getDataNames();

            double[] values = plotData.getDataValues();

            j++;

            for (int i = 0; i < values.length; i++) {

                String name;
                // When a series has no data names, the lookup throws NullPointerException and the
                // value index is used as the category, so the categories become "0", "1", "2" and
                // so on.
                try {
                    name = categories[i];
                } catch (NullPointerException e) {
                    name = String.format("%d", i);
                }
                
                // Adding a value under an existing series and category replaces it, so values that
                // share a series name and category do not stack.
                dataset.addValue(values[i], plotData.getSeriesName(), name);

            }
        }

        // The count is the number of list entries, not the number of distinct series names in the
        // dataset.
        nSeries = j;

        return dataset;

    }

    private JFreeChart createChart(CategoryDataset dataset) {

        PlotOrientation plotOrientation = PlotOrientation.VERTICAL;

        if (invertPlot) { // swap x and y-axes

            plotOrientation = PlotOrientation.HORIZONTAL;

        }

        // The legend appears only with two or more entries, because a single series needs no key.
        boolean includeLegend = false;

        if (nSeries > 1) {
            includeLegend = true;
        }

        chart = null;

        if (make3D) {

            chart = ChartFactory.createStackedBarChart3D(
                    chartTitle,  // chart title
                    xAxisTitle,  // domain axis label
                    yAxisTitle,  // range axis label
                    dataset,  // data
                    plotOrientation,
                    includeLegend,  // include legend
                    true,
                    false
            );

        } else {

            chart = ChartFactory.createStackedBarChart(
                    chartTitle,  // chart title
                    xAxisTitle,  // domain axis label
                    yAxisTitle,  // range axis label
                    dataset,  // data
                    plotOrientation,
                    includeLegend,  // include legend
                    true,
                    false
            );

        }

        chart.setBackgroundPaint(Color.white);

        // This replaces the factory's default title so the requested font size is used.
        TextTitle chartTextTitle = new TextTitle(chartTitle, new Font("SansSerif", Font.BOLD, plotTitleFontSize));
        chart.setTitle(chartTextTitle);

        LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
        }

        // Create a dummy subtitle that allows 2D mouse coords to be displayed when user invokes mouse
        TextTitle subtitle = new TextTitle("     ");
        // The blank subtitle holds slot 0 so the mouse handler can always remove and replace
        // subtitle 0. Without it, the first click would remove nothing and the later ones would
        // misplace text.
        chart.addSubtitle(0, subtitle);

        plot = chart.getCategoryPlot();
        plot.setInsets(new RectangleInsets(10.0, 10.0, 10.0, 30.0));
        plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        plot.setRangeCrosshairLockedOnData(false);
        plot.setBackgroundPaint(Color.white);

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

        CategoryAxis categoryAxis = plot.getDomainAxis();
        categoryAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        categoryAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, barLabelFontSize));
        categoryAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        categoryAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        categoryAxis.setTickMarkStroke(new BasicStroke(1.5f));
        categoryAxis.setTickMarkOutsideLength(5.0f);

        // The factories create a NumberAxis for the range, which the cast relies on.
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();

        rangeAxis.setInverted(invertRangeAxis);

        // The linear axis uses yMin and yMax exactly as given.
        if (yAxisType == 0) { // LINEAR

            rangeAxis.setRange(yMin, yMax);

        } else { // LOGARITHMIC

            // A log axis needs a positive lower bound. When yMin is zero or less, the linear
            // NumberAxis stays and no range is set here.
            if (yMin > 0.0) {

                LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle);
                rangeLogAxis.setExpTickLabelsFlag(false);
                rangeLogAxis.setLog10TickLabelsFlag(false);

                // Both bounds snap outward to whole decades. Example: yMin 0.3 and yMax 250 give
                // floor(-0.52) = -1 and floor(2.40) + 1 = 3, so the axis runs from 0.1 to 1000.
                double lower = Math.pow(10.0, Math.floor(Math.log10(yMin)));
                double upper = Math.pow(10.0, 1.0 + Math.floor(Math.log10(yMax)));
                rangeLogAxis.setRange(lower, upper);
                rangeLogAxis.setInverted(invertRangeAxis);

                // The log axis takes the place of the original from here on, so the font and
                // format settings below apply to whichever axis is used.
                rangeAxis = rangeLogAxis;

            } // if yMin > 0.0

        }

        rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickMarkStroke(new BasicStroke(1.5f));
        rangeAxis.setTickMarkOutsideLength(5.0f);
        
        // yAxisFormat must be a valid DecimalFormat pattern, otherwise this constructor throws
        // IllegalArgumentException.
        DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
        rangeAxis.setNumberFormatOverride(yDecimalFormat);

        // This installs the possibly replaced axis on the plot; without it a new log axis would
        // never be shown.
        plot.setRangeAxis(rangeAxis);

        BarRenderer renderer = (BarRenderer) plot.getRenderer();

        // StandardBarPainter draws flat fills in place of the default gradient look.
        StandardBarPainter painter = new StandardBarPainter();
        renderer.setBarPainter(painter);

        if (showBarOutline) {

            renderer.setDrawBarOutline(true);

        } else {

            renderer.setDrawBarOutline(false);

        }

        // Set a color for each plot series
        Iterator it = plotDataList.iterator();

        Color c;
        int j = 0;

        // Color j goes to dataset row j. This matches only when each entry adds a distinct series
        // name with at least one value, because rows follow the order in which series names first
        // appear.
        while (it.hasNext()) {

            PlotData1D plotData = (PlotData1D) it.next();

            String seriesColor = plotData.getSeriesColor();
            c = ColorPalette.getColor(seriesColor);

            renderer.setSeriesPaint(j, c);

            j++;

        }

        // Text labels and marklines are added to the plot after styling, using the lists from the
        // constructor.
        GraphAnnotations graphAnnotations = new GraphAnnotations();

        graphAnnotations.addGraphLabels(graphLabels, plot);
        graphAnnotations.addGraphMarklines(graphMarklines, plot);

        return chart;
    }

    /**
     * The image uses the xSize by ySize requested in the constructor. A write failure is
     * printed and rethrown unchecked, so the caller is told.
     */
    public void saveChartAsPNG(String file) {

        File f = new File(file);

        try {

            ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);

        } catch (IOException ioe) {

            System.out.printf("Raised IOException for file = %s\n", file);
            throw new UncheckedIOException(ioe);

        }

    }

    /**
     * This must run after construction, with thothPanel showing on screen: getLocationOnScreen
     * throws IllegalComponentStateException for a component that is not shown.
     */
    public void createAndShowGUI() {

        chartPanel = new ChartPanel(chart);

        chartPanel.setPreferredSize(new Dimension(xSize, ySize));

        Thoth thoth = this.thoth;
        // The panel's Save As dialog opens in the workingDir from the shared Thoth properties.
        String workingDir = Thoth.getProperties().getProperty("workingDir");
        chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));

        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);

        // Add the chart to the GUI
        add(chartPanel);

        // Add the close button to the GUI
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);

        // DISPOSE_ON_CLOSE frees the chart window without ending the application.
        frame = new JFrame("Stacked Bar Chart");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        this.setOpaque(true);
        frame.setContentPane(this);
        frame.pack();

        // Set the frame location, offset from the location of the main GUI
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // The window opens 100 pixels to the right of and below the main panel's top-left corner.
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        // As the default button, Close fires when Enter is pressed anywhere in the window.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();

        frame.setVisible(true);

    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        // Only the Close button's action command closes the window; other commands are ignored.
        if (evt.getActionCommand().equals("closeButton")) {

            frame.dispose();

        }

    }

    /**
     * frame is set only by createAndShowGUI, so calling this first throws NullPointerException.
     */
    public void dispose() {

        frame.dispose();
    }

    /**
     * Clicks show the crosshairs and the value at the pointer in subtitle slot 0; any mouse
     * movement clears them again.
     */
    private class MouseHandler implements ChartMouseListener {

        @Override
        public void chartMouseClicked(ChartMouseEvent event) {

            ChartEntity chartentity = event.getEntity();

            // Clicks outside every chart entity change nothing, not even the crosshair state.
            if (chartentity == null) {

                return;

            } // if not inside a chart entity

            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);

            MouseEvent trigger = event.getTrigger();

            int mouseX = trigger.getX();
            int mouseY = trigger.getY();

            int index = -1;
            String categoryName = null;

            try {

                // Only bar segments are CategoryItemEntity objects. A click on an axis or the plot
                // background throws ClassCastException, which leaves index at -1, so only the Y
                // value is reported.
                CategoryItemEntity entity = (CategoryItemEntity) chartPanel.getEntityForPoint(mouseX, mouseY);
                index = entity.getCategoryIndex();
                categoryName = (entity.getCategory()).toString();

            } catch (ClassCastException e) {

                // The mouse was not inside a plot bar
            }

            // Screen pixels are mapped into Java2D space first, so the value is right even when
            // the panel scales the chart.
            Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
            Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
            ValueAxis rangeAxis = plot.getRangeAxis();
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            // With invertPlot the plot is horizontal and the range axis runs along X, so the
            // pointer's X coordinate is converted instead of Y.
            double chartY = rangeAxis.java2DToValue(invertPlot ? p.getX() : p.getY(), plotArea, rangeAxisEdge);

            // Destroy the old subtitle and add a new one containing updated info
            chart.removeSubtitle(chart.getSubtitle(0));

            TextTitle subtitle = null;

            // index stays -1 only when no bar was hit, which picks the shorter subtitle.
            if (index != -1) {

                System.out.printf("categoryIndex, categoryName, chartY = %d, %s, %e\n", index, categoryName, chartY);

                subtitle = new TextTitle(String.format("Clicked at (category, Y) = (%s, %e)", categoryName, chartY));

            } else {

                System.out.printf("chartY = %e\n", chartY);

                subtitle = new TextTitle(String.format("Clicked at (Y) = (%e)", chartY));

            }
            
            // This puts the new text back into slot 0, where the next click or move will look for
            // it.
            chart.addSubtitle(0, subtitle);

            // The cursor is set on this outer panel, not on the chart panel.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }

        @Override
        public void chartMouseMoved(ChartMouseEvent event) {

            // Any movement hides the crosshairs and blanks the coordinates, so a reading stays
            // only until the mouse moves.
            plot.setDomainCrosshairVisible(false);
            plot.setRangeCrosshairVisible(false);

            // Destroy the old subtitle and add a new one to erase the mouse coords display
            chart.removeSubtitle(chart.getSubtitle(0));

            TextTitle subtitle = new TextTitle("     ");

            chart.addSubtitle(0, subtitle);

            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        }

    }

}
