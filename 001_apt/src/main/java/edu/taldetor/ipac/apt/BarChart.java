/*
 * Builds a JFreeChart bar chart from a list of PlotData1D series and shows it in its own window
 * with a Close button. The constructor turns the series into a category dataset and then into a
 * chart whose orientation, colours and axis scaling come from its arguments. createAndShowGUI must
 * be called afterwards to put the chart on screen. A chart mouse listener shares the plot and the
 * chart's first subtitle with the rest of the class: a click turns on the crosshairs and writes
 * the category and value into that subtitle, and any mouse movement blanks it again.
 */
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
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

import edu.taldetor.ipac.thoth.ColorPalette;
import edu.taldetor.ipac.thoth.LogarithmicAxis;
import edu.taldetor.ipac.thoth.PlotData1D;

/**
 * Bar chart of a list of PlotData1D series (one bar a category name and value), on the model of
 * Thoth's bar chart. A click on the chart shows the category and value under the cursor.
 */
public class BarChart extends JPanel implements ActionListener {

    private boolean make3D;
    private boolean invertPlot;
    private int yAxisType;      // 0 = linear, otherwise logarithmic
    private int nSeries;
    private int barLabelFontSize;
    private int xSize;
    private int ySize;
    /**
     * For a linear axis these limits are used only when yMin < yMax; for a logarithmic axis yMin
     * must be above 0.
     */
    private double yMin;
    private double yMax;
    private String chartTitle;
    private String xAxisTitle;
    private String yAxisTitle;
    private List<PlotData1D> plotDataList;
    private ControlJFrame controlJFrame;
    private JFrame frame;
    private JButton closeButton;
    private ChartPanel chartPanel;
    private CategoryPlot plot;
    private JFreeChart chart;

    public BarChart(ControlJFrame cjf, String title, String xatit, String yatit, int xs, int ys,
                    List<PlotData1D> pd, boolean m, boolean ip, int yatyp, double ymin, double ymax, int fs) {
        controlJFrame = cjf;
        chartTitle = title;
        xAxisTitle = xatit;
        yAxisTitle = yatit;
        xSize = xs;
        ySize = ys;
        plotDataList = pd;
        make3D = m;
        invertPlot = ip;
        yAxisType = yatyp;
        yMin = ymin;
        yMax = ymax;
        barLabelFontSize = fs;
        // createDataset sets nSeries, which decides whether there is a legend.
        CategoryDataset dataset = createDataset();
        // createChart also assigns chart itself; this line stores the same object.
        chart = createChart(dataset);
        chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
    }

    /**
     * One row a series, one column a category name (the value's index when a series has no
     * names).
     */
    private CategoryDataset createDataset() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        nSeries = 0;
        for (PlotData1D plotData : plotDataList) {
            String[] categories = plotData.getDataNames();
            double[] values = plotData.getDataValues();
            for (int i = 0; i < values.length; i++) {
                // Missing names fall back to the index: three values with names {"a"} give the
                // columns "a", "1" and "2". Series with the same name share one row, and
                // DefaultCategoryDataset.addValue overwrites a value whose row and column keys
                // repeat.
                String name = (categories != null && i < categories.length) ? categories[i] : String.format("%d", i);
                dataset.addValue(values[i], plotData.getSeriesName(), name);
            }
            // nSeries counts list entries, including series with no values.
            nSeries++;
        }
        return dataset;
    }

    private JFreeChart createChart(CategoryDataset dataset) {
        // HORIZONTAL lays the bars sideways and makes the value axis horizontal, which is why the
        // mouse handler then reads X.
        PlotOrientation plotOrientation = invertPlot ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
        // A legend appears only for two or more series. Of the last three flags, tooltips are on
        // and URLs are off.
        boolean includeLegend = nSeries > 1;
        if (make3D) {
            chart = ChartFactory.createBarChart3D(chartTitle, xAxisTitle, yAxisTitle, dataset,
                                                  plotOrientation, includeLegend, true, false);
        } else {
            chart = ChartFactory.createBarChart(chartTitle, xAxisTitle, yAxisTitle, dataset,
                                                plotOrientation, includeLegend, true, false);
        }
        chart.setBackgroundPaint(Color.white);
        // A blank subtitle at index 0, which the mouse handler replaces with the clicked value.
        chart.addSubtitle(0, new TextTitle("     "));

        // Kept in a field so that the mouse handler can switch the crosshairs and read the range
        // axis.
        plot = chart.getCategoryPlot();
        plot.setInsets(new RectangleInsets(10.0, 10.0, 10.0, 30.0));
        plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        // Unlocked, so the crosshair sits at the clicked point instead of snapping to a data
        // value.
        plot.setRangeCrosshairLockedOnData(false);
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinesVisible(true);
        plot.setDomainGridlinePaint(Color.black);
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.black);

        CategoryAxis categoryAxis = plot.getDomainAxis();
        categoryAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, barLabelFontSize));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // When yMin >= yMax the axis keeps its automatic range.
        if (yAxisType == 0) {
            if (yMin < yMax) rangeAxis.setRange(yMin, yMax);
        } else if (yMin > 0.0) {
            // The limits snap outward to whole decades: 3.2 and 450 give 1 and 1000.
            LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle);
            rangeLogAxis.setExpTickLabelsFlag(false);
            rangeLogAxis.setLog10TickLabelsFlag(false);
            double lower = Math.pow(10.0, Math.floor(Math.log10(yMin)));
            // A yMax that is already a whole decade still moves up one: 100 gives 1000, not 100.
            double upper = Math.pow(10.0, 1.0 + Math.floor(Math.log10(yMax)));
            rangeLogAxis.setRange(lower, upper);
            plot.setRangeAxis(rangeLogAxis);
        }

        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // StandardBarPainter paints flat fills and no gradient.
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setDrawBarOutline(false);
        // Colours are assigned by list position, the same order in which createDataset added the
        // rows.
        Iterator<PlotData1D> it = plotDataList.iterator();
        int j = 0;
        while (it.hasNext()) {
            renderer.setSeriesPaint(j++, ColorPalette.getColor(it.next().getSeriesColor()));
        }
        return chart;
    }

    public void createAndShowGUI() {
        // The panel is made here, so chartPanel, which the mouse handler uses, is null until this
        // runs. The handler is also attached only here.
        chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));
        chartPanel.addChartMouseListener(new MouseHandler());
        add(chartPanel);
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);

        frame = new JFrame("Bar Chart");
        // Closing this window releases only the chart window, not the application.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        // controlJFrame must be showing, or getLocationOnScreen throws
        // IllegalComponentStateException. The chart window opens 100 pixels right of and below the
        // main window.
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        frame.setLocation(new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100));
        // Pressing Enter triggers Close.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
        frame.setVisible(true);
    }

    /**
     * Shows the category and value at a click; moving the mouse clears them.
     */
    private class MouseHandler implements ChartMouseListener {

        @Override
        public void chartMouseClicked(ChartMouseEvent event) {
            ChartEntity chartEntity = event.getEntity();
            // A click on no chart entity does nothing.
            if (chartEntity == null) return;
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);
            MouseEvent trigger = event.getTrigger();
            String categoryName = null;
            // Only a bar carries a column key. Other entities, such as the plot area, give the
            // value-only text.
            if (chartEntity instanceof CategoryItemEntity) {
                categoryName = ((CategoryItemEntity) chartEntity).getColumnKey().toString();
            }
            // The click is converted from screen to Java2D space and read against the data area,
            // so the value matches the axis scale.
            Point2D p = chartPanel.translateScreenToJava2D(new Point(trigger.getX(), trigger.getY()));
            Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
            ValueAxis rangeAxis = plot.getRangeAxis();
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            // The value axis is horizontal for an inverted plot, so X is read; otherwise Y.
            double value = invertPlot ? rangeAxis.java2DToValue(p.getX(), plotArea, rangeAxisEdge)
                                      : rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);
            // Removing and re-adding at index 0 keeps the text in the same place above any other
            // subtitles.
            chart.removeSubtitle(chart.getSubtitle(0));
            chart.addSubtitle(0, new TextTitle(categoryName != null
                ? String.format("Clicked at (category, value) = (%s, %e)", categoryName, value)
                : String.format("Clicked at (value) = (%e)", value)));
        }

        @Override
        public void chartMouseMoved(ChartMouseEvent event) {
            // Any movement hides the crosshairs and blanks the subtitle, so the clicked value
            // shows only until the mouse moves.
            plot.setDomainCrosshairVisible(false);
            plot.setRangeCrosshairVisible(false);
            chart.removeSubtitle(chart.getSubtitle(0));
            chart.addSubtitle(0, new TextTitle("     "));
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // The Close button is the only source of this command. It is created in createAndShowGUI,
        // so frame exists whenever the command arrives.
        if (evt.getActionCommand().equals("closeButton")) frame.dispose();
    }

    /**
     * Closes the chart's window; createAndShowGUI must have run.
     */
    public void dispose() {
        frame.dispose();
    }

}
