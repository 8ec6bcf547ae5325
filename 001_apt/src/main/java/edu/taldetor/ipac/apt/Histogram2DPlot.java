package edu.taldetor.ipac.apt;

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
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYZDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Library Interface For 2-D plot.
 * <p>
 * Plot a 2-D histogram of x/y data.
 */
public class Histogram2DPlot extends JPanel implements ActionListener {
    private boolean invertPlot;
    private boolean invertAxisX;
    private boolean invertAxisY;
    private boolean invertAxisZ;
    private boolean invertColorTable;
    private boolean logAxisZ;

    private int xSize;
    private int ySize;
    private int nBins;

    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    private double zMin;
    private double zMax;
    private double blockWidth = 1.0;
    private double blockHeight = 1.0;
    private double[] xData;
    private double[] yData;

    private String chartTitle;
    private String xAxisTitle;
    private String yAxisTitle;
    private String xAxisFormat;
    private String yAxisFormat;
    private String colorTableTitle;
    private String colorTableType;

    private javax.swing.JFrame frame;
    private JButton closeButton;

    private ChartPanel chartPanel;
    private JFreeChart chart;
    private XYPlot plot;

    private ControlJFrame controlJFrame;

    private double[] adx;
    private double[] ady;
    private double[] adz;

    /**
     * Construct the object.
     * @param cjf      The control Jframe.
     * @param title    The chart title.
     * @param xatit    The x-axis title.
     * @param yatit    The y-axis title.
     * @param xs       The plot width (in points).
     * @param ys       The plot height (in points).
     * @param xmin     The minimum x value to display.
     * @param xmax     The maximum x value to display.
     * @param ymin     The minimum y value to display.
     * @param ymax     The maximum y value to display.
     * @param xnf      The format in which to display x value.
     * @param ynf      The format in which to display y values.
     * @param ip       Display flipped axis (invert x and y axes)?
     * @param iax      Invert x axis?
     * @param iay      Invert y axis?
     * @param iaz      Invert z axis?
     * @param lz       Logarithmic z axis?
     * @param cttit    The color table title.
     * @param cttyp    The color table type.
     * @param ict      Invert color table?
     * @param nb       The bin count.
     * @param xd       The x data array.
     * @param yd       The y data array.
     */
    public Histogram2DPlot(ControlJFrame cjf, String title, String xatit, String yatit, 
                           int xs, int ys, double xmin, double xmax, double ymin, double ymax, 
                           String xnf, String ynf, boolean ip, 
                           boolean iax, boolean iay, boolean iaz, boolean lz, 
                           String cttit, String cttyp, boolean ict, int nb, 
                           double[] xd, double[] yd) {
        controlJFrame = cjf;
        chartTitle = title;
        xAxisTitle = xatit;
        yAxisTitle = yatit;
        xSize = xs;
        ySize = ys;
        xMin = xmin;
        xMax = xmax;
        yMin = ymin;
        yMax = ymax;
        xAxisFormat = xnf;
        yAxisFormat = ynf;
        invertPlot = ip;
        invertAxisX = iax;
        invertAxisY = iay;
        invertAxisZ = iaz;
        logAxisZ = lz;
        colorTableTitle = cttit;
        colorTableType = cttyp;
        invertColorTable = ict;
        nBins = nb;
        xData = xd;
        yData = yd;

        // The histogram must be computed first, because createChart reads zMin, zMax, blockWidth
        // and blockHeight. The dataset also reads adx, ady and adz.
        computeHistogram2D();
        XYZDataset dataset = createDataset();
        chart = createChart(dataset);
        chartPanel = new ChartPanel(chart);
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);
        // Zooming is allowed, and the zoom rectangle is drawn as an outline rather than filled.
        chartPanel.setMouseZoomable(true, false);
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));
        add(chartPanel);
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);
    }

    /**
    * Create a chart.
    *
    * @param dataset  The dataset.
    *
    * @return The chart created.
    */
    private JFreeChart createChart(XYZDataset dataset) {
        // X and Y axes
        NumberAxis xAxis = new NumberAxis(xAxisTitle);
        xAxis.setLowerMargin(0.0);
        xAxis.setUpperMargin(0.0);
        xAxis.setRange(xMin, xMax);
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        xAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 10));
        xAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));

        NumberAxis yAxis = new NumberAxis(yAxisTitle);
        yAxis.setLowerMargin(0.0);
        yAxis.setUpperMargin(0.0);
        yAxis.setRange(yMin, yMax);
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        yAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 10));
        yAxis.setTickLabelInsets(new RectangleInsets(10, 10, 10, 10));

        // axis for the color scale bar
        NumberAxis zAxis = new NumberAxis(colorTableTitle);
        zAxis.setAxisLinePaint(Color.white);
        zAxis.setTickMarkPaint(Color.white);
        zAxis.setTickLabelFont(new Font("Dialog", Font.PLAIN, 10));

        xAxis.setInverted(invertAxisX);
        yAxis.setInverted(invertAxisY);
        zAxis.setInverted(invertAxisZ);

        // This is for the colors of the data points.
        PaintScale scale = null;

        Color[] colors;
        // Be careful not to set the out-of-bounds color to the same color
        // that appears in the color scale.
        Color outOfBoundsColor;
        // Empty cells are painted with outOfBoundsColor. It must stay outside the chosen palette,
        // or empty cells would look like real counts.
        if (colorTableType.equals("Grayscale")) {
            colors = ColorScale.getGrayScale(9);
            outOfBoundsColor = new Color(180, 255, 255);
        } else {
            colors = ColorScale.getColorScale(colorTableType);
            if (colorTableType.equals("Liberty")) {
                outOfBoundsColor = Color.lightGray;
            } else if (colorTableType.equals("Cubehelix")) {
                outOfBoundsColor = Color.lightGray;
            } else {
                outOfBoundsColor = Color.white;
            }
        }

        int nColors = colors.length;
        double r;

        // The zMax - zMin establishes the range for the z (color) axis which has
        // the color palette used in ColorScale.getColorScale().
        double rStep = (zMax - zMin) / nColors;
        if (logAxisZ) {
            rStep = (Math.log10(zMax) - Math.log10(zMin)) / nColors;
        }
        LookupPaintScale lookUpPaintScale = null;
        if (logAxisZ) {
            // adz already holds log10 counts, so the scale bounds are in log units too. Empty
            // cells hold -1, which is below log10(zMin) >= 0, so they get outOfBoundsColor.
            lookUpPaintScale = new LookupPaintScale(Math.log10(zMin), Math.log10(zMax),
                                                    outOfBoundsColor);
            for (int i=0; i<nColors; i++) {
                r = Math.log10(zMin) + (i*rStep);
                int colorIndex = i;
                if (invertColorTable) {
                    // Reverses the palette so that index 0 maps to the last color.
                    colorIndex = nColors - (i + 1);
                }
                lookUpPaintScale.add(r, colors[colorIndex]);
            }
        } else {
            // Empty cells hold -1, which is below zMin >= 1, so they fall outside the scale and
            // get outOfBoundsColor.
            lookUpPaintScale = new LookupPaintScale(zMin, zMax, outOfBoundsColor);
            for (int i=0; i<nColors; i++) {
                // Each color starts at its breakpoint r. For example, zMin = 1, zMax = 10 and 9
                // colors give rStep = 1 and breakpoints 1 to 9, so a count of 10 takes the last
                // color.
                r = zMin + (i*rStep);
                int colorIndex = i;
                if (invertColorTable) {
                    colorIndex = nColors - (i + 1);
                }
                lookUpPaintScale.add(r, colors[colorIndex]);
            }
        }
        scale = lookUpPaintScale;

        // The XYBlockRenderer actually does the plotting of the "data points"
        XYBlockRenderer renderer = new XYBlockRenderer();
        renderer.setPaintScale(scale);
        // The block size equals the grid spacing, so neighboring cells touch without gaps or
        // overlap.
        renderer.setBlockWidth(blockWidth);
        renderer.setBlockHeight(blockHeight);

        // This is the actual color scale bar
        PaintScaleLegend paintScaleLegend = new PaintScaleLegend(scale, zAxis);
        paintScaleLegend.setStripOutlineVisible(true);
        // One legend subdivision per palette color, so the bar shows the same discrete steps as
        // the plot.
        paintScaleLegend.setSubdivisionCount(nColors);
        paintScaleLegend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        paintScaleLegend.setAxisOffset(5.0);
        paintScaleLegend.setMargin(new RectangleInsets(5, 5, 5, 5));
        paintScaleLegend.setFrame(new BlockBorder(Color.black));
        paintScaleLegend.setPadding(new RectangleInsets(10, 10, 10, 10));
        paintScaleLegend.setStripWidth(10);
        paintScaleLegend.setPosition(RectangleEdge.LEFT);

        // The XYPlot puts together the x-axis, y-axis, and rendering of data points
        plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setDomainGridlinesVisible(true);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setInsets(new RectangleInsets(10, 50, 10, 100));
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);
        plot.setBackgroundPaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        plot.setDomainGridlinePaint(Color.black);
        plot.setRangeGridlinePaint(Color.black);
        PlotOrientation plotOrientation;
        if (invertPlot) {
            plotOrientation = PlotOrientation.HORIZONTAL;
        } else {
            plotOrientation = PlotOrientation.VERTICAL;
        }
        plot.setOrientation(plotOrientation);
        plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairLockedOnData(false);

        // Display numbers using a specific format
        xAxis = (NumberAxis)plot.getDomainAxis();
        DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
        xAxis.setNumberFormatOverride(xDecimalFormat);
        yAxis = (NumberAxis)plot.getRangeAxis();
        DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
        yAxis.setNumberFormatOverride(yDecimalFormat);

        // The chart itself
        JFreeChart chart = new JFreeChart(chartTitle, plot);
        // The JFreeChart constructor adds a series legend by default. It is removed so that only
        // the color scale bar remains.
        chart.removeLegend();

        // Display a placeholder title so that the chart title doesn't wiggle
        // when the Clicked subtitle is first displayed.
        TextTitle subtitle = new TextTitle("     ");
        // The placeholder must sit at subtitle index 0. Both mouse handlers remove getSubtitle(0)
        // and insert at 0. It is added before the color bar, so the color bar is never the one
        // removed.
        chart.addSubtitle(0, subtitle);

        // Set the default background to white
        chart.setBackgroundPaint(Color.white);

        // Put the color scale bar into the chart
        chart.addSubtitle(paintScaleLegend);

        return chart;
    }

    /**
     * Compute a 2D histogram.
     */
    private void computeHistogram2D() {
        int i, j, k, nx, ny, n;
        double x;
        double y;

        nx = nBins;
        ny = nBins;
        n = nx * ny;

        // Cells are centered on nBins grid points running from xMin to xMax inclusive, so there
        // are nBins - 1 gaps between them. For example, xMin = 0, xMax = 10 and nBins = 11 give a
        // block width of 1, centers 0, 1, ..., 10, and each cell spans its center plus or minus
        // 0.5. nBins must be at least 2, or the divisor is zero.
        blockWidth = (xMax - xMin) / (nx - 1);
        blockHeight = (yMax - yMin) / (ny - 1);

        adx = new double[n];
        ady = new double[n];
        adz = new double[n];
        boolean[] adf = new boolean[n];

        y = yMin;
        for (i=0; i<ny; i++) {
            x = xMin;
            for (j=0; j<nx; j++) {
                // The grid is stored row-major: i is the y row and j is the x column. The binning
                // loop and the click handler must use this same formula.
                int index = (i*nx) + j;
                adx[index] = x;
                ady[index] = y;
                x += blockWidth;
            }
            y += blockHeight;
        }

        for (k=0; k<xData.length; k++) {
            j = ExtendedMath.nint((xData[k] - xMin) / blockWidth);
            i = ExtendedMath.nint((yData[k] - yMin) / blockHeight);
            int index = (i*nx) + j;
            // Points whose row or column falls outside the grid are dropped. yData is read with
            // the same k, so it must be at least as long as xData.
            if (j >= 0 && j < nx && i >= 0 && i < ny) {
                adz[index] = adz[index] + 1;
                adf[index] = true;
            }
        }

        // These are sentinels close to the largest double, replaced by the counts of the filled
        // cells.
        zMin = ExtendedMath.BIGGESTDOUBLE;
        zMax = -ExtendedMath.BIGGESTDOUBLE;
        for (i=0; i<ny; i++) {
            for (j=0; j<nx; j++) {
                int index = (i*nx) + j;
                if (!adf[index]) {
                    // Filled cells hold a count of at least 1, so -1 can only mean an empty cell.
                    // After the log step, a count of 1 becomes 0, so -1 is still the only negative
                    // value. The click handler depends on this.
                    adz[index] = -1.0;  // Values < 0 are out of range, i.e. "NaN"
                } else {
                    if (adz[index]  < zMin) zMin = adz[index];
                    if (adz[index]  > zMax) zMax = adz[index];
                }
            }
        }

        // The paint scale needs zMin below zMax: when every filled cell holds the same count, or
        // no data point lands in the grid, the range is widened by one count.
        if (zMin > zMax) zMin = 1.0;
        if (zMin == zMax) zMax = zMin + 1.0;

        System.out.printf("zMin, zMax = %f, %f\n", zMin, zMax);

        // zMin and zMax stay as raw counts here. createChart takes their log10 itself, so they
        // must not be converted a second time.
        if (logAxisZ) {
            for (i=0; i<ny; i++) {
                for (j=0; j<nx; j++) {
                    int index = (i*nx) + j;
                    if (adf[index]) {
                        adz[index] = Math.log10(adz[index]);
                    }
                }
            }
        }

    }

    /**
    * Create a Dataset.
    *
    * @return The dataset.
    */
    private XYZDataset createDataset() {
        return new XYZDataset() {
            /**
             * The number of series.
             * @return The number of series in the dataset;
             */
            @Override
            public int getSeriesCount() {
                return 1;
            }

            @Override
            public int getItemCount(int series) {
                return adx.length;
            }

            @Override
            public Number getX(int series, int item) {
                return new Double(getXValue(series, item));
            }

            @Override
            public double getXValue(int series, int item) {
                return adx[item];
            }

            @Override
            public Number getY(int series, int item) {
                return new Double(getYValue(series, item));
            }

            @Override
            public double getYValue(int series, int item) {
                return ady[item];
            }

            @Override
            public Number getZ(int series, int item) {
                return new Double(getZValue(series, item));
            }

            @Override
            public double getZValue(int series, int item) {
                // Returns the cell value as stored: -1 for empty cells, and log10 counts when
                // logAxisZ is set.
                double x = adx[item];
                double y = ady[item];
                return adz[item];
            }

            // The dataset never changes after construction, so listeners are not kept or notified.
            @Override
            public void addChangeListener(DatasetChangeListener listener) {
            }

            @Override
            public void removeChangeListener(DatasetChangeListener listener) {
            }

            @Override
            public DatasetGroup getGroup() {
                return null;
            }

            @Override
            public void setGroup(DatasetGroup group) {
            }

            @Override
            public Comparable getSeriesKey(int series) {
                return "f(x,y)";
            }

            @Override
            public int indexOf(Comparable seriesKey) {
                return 0;
            }

            // The blocks run row by row, so x starts again at each row: not in ascending order, or
            // the plot would draw only the blocks that a search on sorted x finds.
            @Override
            public DomainOrder getDomainOrder() {
                return DomainOrder.NONE;
            }
        };
    }

    // Render the plot
    /**
     * Set up the GUI and show it on the screen.
     */
    public void createAndShowGUI() {
        frame = new javax.swing.JFrame("2-D Histogram Plot");
        frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        // controlJFrame must be showing on screen, or AWT throws when asked for its location. The
        // histogram window opens 100 pixels right of and below it.
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        Point pointOfFrame = new Point(((int)pointOfMainGUI.getX()) + 100,
                                        ((int)pointOfMainGUI.getY()) + 100);
        frame.setLocation(pointOfFrame);
        // Enter presses Close.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
        frame.setVisible(true);
    }


    /**
     * Handler for button to close the window.
     * @param evt The event that triggered this handler.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // frame is only set by createAndShowGUI, so that method must run before this handler or
        // dispose.
        if (evt.getActionCommand().equals("closeButton")) {
            frame.dispose();
        }
    }

    /**
     * Dispose of the window.
     */
    public void dispose() {
        frame.dispose();
    }

    /**
     * Handler for mouse clicks on the chart.
     */
    private class MouseHandler implements ChartMouseListener {
        @Override
        public void chartMouseClicked(ChartMouseEvent event) {
            ChartEntity chartentity = event.getEntity();
            if (chartentity == null) {
                return;
            }

            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);

            MouseEvent tr = event.getTrigger();
            int mouseX = tr.getX();
            int mouseY = tr.getY();
            java.awt.geom.Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
            Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
            ValueAxis domainAxis = plot.getDomainAxis();

            RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
            ValueAxis rangeAxis = plot.getRangeAxis(); 
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            double domainJava2D = invertPlot ? p.getY() : p.getX();
            double rangeJava2D = invertPlot ? p.getX() : p.getY();
            double chartX = domainAxis.java2DToValue(domainJava2D, plotArea, domainAxisEdge);
            double chartY = rangeAxis.java2DToValue(rangeJava2D, plotArea, rangeAxisEdge);

            // Get the value of z
            int j = ExtendedMath.nint((chartX - xMin) / blockWidth);
            int i = ExtendedMath.nint((chartY - yMin) / blockHeight);
            int index = (i * nBins) + j;

            String chartZ = null;
            try {
              // Empty cells hold -1, so any negative value is reported as NaN. In log mode the
              // value shown is log10 of the count.
              if (j >= 0 && j < nBins && adz[index] >= 0.0)
                chartZ = String.format("%f", adz[index]);
              else
                chartZ = "NaN";
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
              chartZ = "NaN";
            }

            // Remove the old subtitle and add the new one
            chart.removeSubtitle(chart.getSubtitle(0));
            TextTitle subtitle = new TextTitle(String.format(
                "Clicked at (X, Y, Z) = (%e, %e, %s)", chartX, chartY, chartZ));
            chart.addSubtitle(0, subtitle);

            // Done with this operation.  Reset the cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        @Override
        public void chartMouseMoved(ChartMouseEvent event) {
            plot.setDomainCrosshairVisible(false);
            plot.setRangeCrosshairVisible(false);

            // Remove the old subtitle and add the new one
            chart.removeSubtitle(chart.getSubtitle(0));
            // Restoring a blank title keeps the chart title from shifting when the click readout
            // disappears.
            TextTitle subtitle = new TextTitle("     ");  // Placeholder keeps plot from wiggling
            chart.addSubtitle(0, subtitle);

            // Show a crosshair cursor while moving over the chart.
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            return;
        }

    }  // end of class MouseHandler
}
