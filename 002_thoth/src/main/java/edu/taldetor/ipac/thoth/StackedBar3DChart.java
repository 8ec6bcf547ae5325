/*
 * Builds an Orson Charts 3D stacked bar chart from a list of PlotData1D series, then either shows
 * it in a Swing window with a Close button or writes it to a PNG file. Each constructor copies its
 * settings into fields and calls createChart. createChart first calls createDataset, which sets
 * nSeries, and only then sizes the per-series color array. The current viewpoint is passed to the
 * QueryResultsBar3DChart, when one was given, after construction, on chart clicks and on button
 * actions. dispose needs createAndShowGUI to have created the frame first.
 */
package edu.taldetor.ipac.thoth;

import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DFactory;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.axis.CategoryAxis3D;
import org.jfree.chart3d.axis.NumberAxis3D;
import org.jfree.chart3d.data.category.CategoryDataset3D;
import org.jfree.chart3d.data.category.StandardCategoryDataset3D;
import org.jfree.chart3d.export.ExportUtils;
import org.jfree.chart3d.graphics3d.ViewPoint3D;
import org.jfree.chart3d.graphics3d.swing.DisplayPanel3D;
import org.jfree.chart3d.interaction.Chart3DMouseEvent;
import org.jfree.chart3d.interaction.Chart3DMouseListener;
import org.jfree.chart3d.plot.CategoryPlot3D;
import org.jfree.chart3d.renderer.category.StackedBarRenderer3D;
import org.jfree.chart3d.renderer.category.StandardCategoryColorSource;
import org.jfree.chart3d.style.StandardChartStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class StackedBar3DChart extends JPanel implements ActionListener {
    private boolean showRowGridlines = true;
    private boolean showColumnGridlines = true;
    private boolean showValueGridlines = true;
    private boolean invertValueAxis = false;
    private int plotTitleFontSize = 36;

    private int plotSubtitleFontSize = 24;
    /**
     * Number of PlotData1D entries read by the latest createDataset call; createChart uses it to
     * size the color array.
     */
    private int nSeries;
    private int rowAxisBarLabelFontSize;
    private int columnAxisBarLabelFontSize;
    private int valueAxisBarLabelFontSize;
    private int plotWidth;
    private int plotHeight;
    /**
     * Fixed lower and upper bounds of the value axis; the axis range is set from them and not from
     * the data.
     */
    private double zMin;
    private double zMax;
    private String chartTitle;
    private String chartSubtitle;
    private String rowAxisTitle;
    private String columnAxisTitle;
    private String valueAxisTitle;

    private JButton closeButton;
    private JFrame frame;

    private List<PlotData1D> plotDataList;

    private Thoth thoth;
    private ThothPanel thothPanel;

    /**
     * Row and column labels of the last series that createDataset read; each series overwrites
     * them.
     */
    private String categoriesX[];
    private String categoriesY[];
    private Chart3D chart3D;
    /**
     * Stays null when the second constructor is used, so viewpoint changes are then only printed.
     */
    private QueryResultsBar3DChart queryResultsBar3DChart = null;


    /**
     * Receives the owning query results object, so viewpoint changes can be written back to its
     * graph settings.
     */
    public StackedBar3DChart(QueryResultsBar3DChart q, Thoth t, String title, int ptfs, String subtitle, int stfs,
                             String rat, String cat, String vat,
                             int pw, int ph, boolean iva, boolean srgl, boolean scgl, boolean svgl,
                             int rablfs, int cablfs, int vablfs, double zmin, double zmax, List<PlotData1D> pd,
                             double vt, double vp, double vr, double vo) {
        queryResultsBar3DChart = q;
        thoth = t;
        thothPanel = thoth.getThothPanel();
        this.chartTitle = title;
        plotTitleFontSize = ptfs;
        this.chartSubtitle = subtitle;
        plotSubtitleFontSize = stfs;
        this.rowAxisTitle = rat;
        this.columnAxisTitle = cat;
        this.valueAxisTitle = vat;
        this.plotWidth = pw;
        this.plotHeight = ph;
        this.invertValueAxis = iva;
        this.showRowGridlines = srgl;
        this.showColumnGridlines = scgl;
        this.showValueGridlines = svgl;
        this.rowAxisBarLabelFontSize = rablfs;
        this.columnAxisBarLabelFontSize = cablfs;
        this.valueAxisBarLabelFontSize = vablfs;
        this.zMin = zmin;
        this.zMax = zmax;
        this.plotDataList = pd;
        // The chart must exist before a viewpoint can be applied or read, so it is built before
        // the view handling below.
        chart3D = createChart();
        double viewTheta = vt;
        double viewPhi = vp;
        double viewRho = vr;
        double viewOrientation = vo;
        if (viewTheta != 0 || viewPhi != 0 || viewRho != 0 || viewOrientation != 0) {
            //Keep the chart's default viewpoint unless one was supplied.
            ViewPoint3D viewPoint = new ViewPoint3D(viewTheta, viewPhi, viewRho, viewOrientation);
            chart3D.setViewPoint(viewPoint);
        }
        // As in Surface3DChart, the graph settings get the viewpoint shown even if the user never
        // touches the window, so settings saved now draw the same view from the command line.
        loadUpdatedViewPointIntoGraphSettingsIfQueryResultsBar3DChartExists();
    }

    /**
     * Has no query results object and always applies the supplied viewpoint, even when all four
     * angles are zero.
     */
    public StackedBar3DChart(Thoth t, String title, int ptfs, String subtitle, int stfs,
                             String rat, String cat, String vat,
                             int pw, int ph, boolean iva, boolean srgl, boolean scgl, boolean svgl,
                             int rablfs, int cablfs, int vablfs, double zmin, double zmax, List<PlotData1D> pd,
                             double vt, double vp, double vr, double vo) {
        thoth = t;
        thothPanel = thoth.getThothPanel();
        this.chartTitle = title;
        plotTitleFontSize = ptfs;
        this.chartSubtitle = subtitle;
        plotSubtitleFontSize = stfs;
        this.rowAxisTitle = rat;
        this.columnAxisTitle = cat;
        this.valueAxisTitle = vat;
        this.plotWidth = pw;
        this.plotHeight = ph;
        this.invertValueAxis = iva;
        this.showRowGridlines = srgl;
        this.showColumnGridlines = scgl;
        this.showValueGridlines = svgl;
        this.rowAxisBarLabelFontSize = rablfs;
        this.columnAxisBarLabelFontSize = cablfs;
        this.valueAxisBarLabelFontSize = vablfs;
        this.zMin = zmin;
        this.zMax = zmax;
        this.plotDataList = pd;
        double viewTheta = vt;
        double viewPhi = vp;
        double viewRho = vr;
        double viewOrientation = vo;
        ViewPoint3D viewPoint = new ViewPoint3D(viewTheta, viewPhi, viewRho, viewOrientation);
        chart3D = createChart();
        chart3D.setViewPoint(viewPoint);
    }


    /**
     * Adds each series' values keyed by series name, row name and column place, so series with the
     * same name and place stack into one bar.
     */
    private CategoryDataset3D createDataset() {

        StandardCategoryDataset3D dataset = new StandardCategoryDataset3D();
        Iterator it = plotDataList.iterator();

        int j = 0;
        while (it.hasNext()) {
            PlotData1D plotData = (PlotData1D) it.next();
            categoriesX = plotData.getDataNames();
            categoriesY = plotData.getDataPlaces();
            double[] values = plotData.getDataValues();
            j++;

            String name;
            String place;
            // Example: a series with three values and a null names array gets rows "0", "1" and
            // "2". The catch blocks only handle a null label array, falling back to the value's
            // index.
            for (int i = 0; i < values.length; i++) {
                try {
                    name = categoriesX[i];
                } catch (NullPointerException e) {name = String.format("%d", i);}
                try {
                    place = categoriesY[i];
                } catch (NullPointerException e) {place = String.format("%d", i);}
                dataset.addValue(values[i], plotData.getSeriesName(), name, place);
            }
        }
        // nSeries equals the number of list entries, including series with no values.
        nSeries = j;
        return dataset;
    }

    private Chart3D createChart() {

        CategoryDataset3D dataset = createDataset();

        // The factory receives the title, subtitle and the three axis titles from the constructor
        // fields.
        Chart3D chart = Chart3DFactory.createStackedBarChart(chartTitle, chartSubtitle, dataset,
                rowAxisTitle, columnAxisTitle, valueAxisTitle);

        // The casts below rely on the factory returning a stacked bar chart, whose style, plot,
        // value axis and renderer have these types.
        StandardChartStyle style = (StandardChartStyle) chart.getStyle();
        style.setLegendItemFont(new Font("SansSerif", Font.PLAIN, 18));
        style.setTitleFont(new Font("SansSerif", Font.BOLD, plotTitleFontSize));
        style.setSubtitleFont(new Font("SansSerif", Font.PLAIN, plotSubtitleFontSize));

        CategoryPlot3D plot = (CategoryPlot3D) chart.getPlot();
        plot.setGridlinesVisibleForRows(showRowGridlines);
        plot.setGridlinesVisibleForColumns(showColumnGridlines);
        plot.setGridlinesVisibleForValues(showValueGridlines);

        CategoryAxis3D rowAxis = plot.getRowAxis();
        rowAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        rowAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, rowAxisBarLabelFontSize));

        CategoryAxis3D columnAxis = plot.getColumnAxis();
        columnAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        columnAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, columnAxisBarLabelFontSize));

        NumberAxis3D valueAxis = (NumberAxis3D) plot.getValueAxis();
        // Tick labels use two decimals and at least two exponent digits, so 12345 shows as
        // 1.23E04.
        DecimalFormat yDecimalFormat = new DecimalFormat("0.00E00");
        valueAxis.setTickLabelFormatter(yDecimalFormat);
        valueAxis.setRange(zMin, zMax);
        valueAxis.setInverted(invertValueAxis);
        valueAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        valueAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, valueAxisBarLabelFontSize));
        // The value axis is set on the plot again after its range, inversion and fonts have been
        // changed.
        plot.setValueAxis(valueAxis);

        //One color per series, taken from each series' color name.
        Color colors[] = new Color[nSeries];
        // Colors follow list order, the same order in which createDataset added the series, so
        // color j goes to the j-th series added.
        Iterator it = plotDataList.iterator();

        int j = 0;
        while (it.hasNext()) {
            PlotData1D plotData = (PlotData1D) it.next();
            String seriesColor = plotData.getSeriesColor();
            Color c = ColorPalette.getColor(seriesColor);
            colors[j] = c;
            j++;
        }

        StackedBarRenderer3D renderer = (StackedBarRenderer3D) plot.getRenderer();
        // The renderer takes its colors from this source, one entry per series.
        renderer.setColorSource(new StandardCategoryColorSource(colors));

        return chart;
    }

    /**
     * Saves the chart as a PNG image of the plot size.
     */

    public void saveChartAsPNG(String file) {
        // The image uses plotWidth by plotHeight pixels, whatever size the window has on screen.
        File f = new File(file);
        try {
            ExportUtils.writeAsPNG(chart3D, plotWidth, plotHeight, f);
        } catch (IOException ioe) {
            // The failure is printed and rethrown unchecked, so the caller can tell that no file was written.
            System.out.printf("Raised IOException for file = %s\n", file);
            throw new UncheckedIOException(ioe);
        }
    }

    public void createAndShowGUI() {
        Chart3DPanel chart3DPanel = new Chart3DPanel(chart3D);

        Thoth thoth = this.thoth;
        Thoth.getProperties().getProperty("workingDir");
        // Chart clicks pass the changed viewpoint on without the user having to press Close.
        MouseHandler mouseHandler = new MouseHandler();
        chart3DPanel.addChartMouseListener(mouseHandler);

        Dimension dimension = new Dimension(plotWidth, plotHeight);
        chart3DPanel.setPreferredSize(dimension);
        // The chart panel sits inside a DisplayPanel3D rather than being added to this panel
        // directly.
        add(new DisplayPanel3D(chart3DPanel));

        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);

        frame = new JFrame("3-D Stacked Bar Chart");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);
        frame.pack();
        // getLocationOnScreen needs the main panel to be showing on screen. The new window opens
        // 100 pixels right of and below it.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);
        // As the default button, Close is triggered by pressing Enter in the window.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
        frame.setVisible(true);
    }

    /**
     * Every action saves the viewpoint first; only the "closeButton" command then closes the
     * window.
     */
    public void actionPerformed(ActionEvent evt) {
        loadUpdatedViewPointIntoGraphSettingsIfQueryResultsBar3DChartExists();
        if (evt.getActionCommand().equals("closeButton")) {
            frame.dispose();
        }
    }

    /**
     * Uses the frame created by createAndShowGUI, so it needs that method to have run.
     */
    public void dispose() {
        frame.dispose();
    }

    /**
     * The chart stores angles in radians. They are printed in degrees, so a theta of π/4 prints as
     * 45.000000, but passed on in radians. Roll comes from calcRollAngle rather than from the
     * orientation given at construction.
     */
    private void loadUpdatedViewPointIntoGraphSettingsIfQueryResultsBar3DChartExists() {
        ViewPoint3D viewPoint = chart3D.getViewPoint();
        double theta = viewPoint.getTheta();
        double phi = viewPoint.getPhi();
        double distance = viewPoint.getRho();
        double roll = viewPoint.calcRollAngle();
        System.out.printf("Theta (degrees), Phi (degrees), Distance, Roll angle (degrees) = %f, %f, %f, %f\n", theta * 180./Math.PI, phi * 180./Math.PI, distance, roll * 180./Math.PI);
        if (queryResultsBar3DChart != null) queryResultsBar3DChart.setViewPoint(theta, phi, distance, roll);
    }

    /**
     * Only clicks pass the viewpoint on; mouse moves are ignored, so the saved view changes on a
     * click, a button action or construction.
     */
    private class MouseHandler implements Chart3DMouseListener {

        @Override
        public void chartMouseClicked(Chart3DMouseEvent event) {
            StackedBar3DChart.this.loadUpdatedViewPointIntoGraphSettingsIfQueryResultsBar3DChartExists();
        }

        @Override
        public void chartMouseMoved(Chart3DMouseEvent event) {
        }
    }
}
