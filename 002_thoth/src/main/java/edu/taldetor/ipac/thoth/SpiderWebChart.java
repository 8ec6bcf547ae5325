/*
 * Builds a JFreeChart spider-web plot in which each PlotData1D in the list becomes one series
 * whose values are spread over named spokes, and shows it in its own window or writes it to a PNG.
 * The constructor stores the settings, then calls createDataset before createChart, and that order
 * matters because createDataset sets nSeries, which createChart reads to decide on a legend.
 * createAndShowGUI wraps the finished chart in a ChartPanel with a Close button inside a new
 * JFrame. saveChartAsPNG and the on-screen panel both use the stored xSize and ySize.
 */
package edu.taldetor.ipac.thoth;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 *  Class for making and viewing a spider plot web chart.
 */
public class SpiderWebChart extends JPanel implements ActionListener {

    private boolean fillWeb;
    /**
     * Count of PlotData1D items, set by createDataset and read by createChart to decide whether a
     * legend is drawn.
     */
    private int nSeries;
    private int spiderWebLabelFontSize;
    private int plotTitleFontSize;
    private int xSize;
    private int ySize;
    private int plotSubtitleFontSize;
    private double startAngle;
    private double interiorGap;
    private double axisLabelGap;
    private String chartTitle;
    private String chartSubtitle;
    
    private JFrame frame;
    private JButton closeButton;
    private List<PlotData1D> plotDataList;  // List of PlotData1D objects against which spider web is plotted.
    private Thoth thoth;
    private ThothPanel thothPanel;
    private ChartPanel chartPanel;
    private JFreeChart chart;
    private CategoryPlot plot;
    private JOptionPane helpDialog;
    /**
     * Holds only the data names of the last item iterated, because each item overwrites it in
     * createDataset.
     */
    private String categories[];

    /**
     * Constructor for spider web chart.
     *
     * @param owner
     * @param title
     * @param plotTitleSize
     * @param subtitle
     * @param subtitleSize
     * @param width
     * @param height
     * @param plotDataItems
     * @param filled
     * @param angle
     * @param gap
     * @param labelFontSize
     * @param axisLabelGapPercent
     */
    public SpiderWebChart(Thoth owner,
                          String title,
                          int plotTitleSize,
                          String subtitle,
                          int subtitleSize,
                          int width,
                          int height,
                          List<PlotData1D> plotDataItems,
                          boolean filled,
                          double angle,
                          double gap,
                          int labelFontSize,
                          int axisLabelGapPercent) {

        thoth = owner;
        thothPanel = thoth.getThothPanel();

        chartTitle = title;
        plotTitleFontSize = plotTitleSize;
        chartSubtitle = subtitle;
        plotSubtitleFontSize = subtitleSize;
        xSize = width;
        ySize = height;
        plotDataList = plotDataItems;
        fillWeb = filled;
        startAngle = angle;
        interiorGap = gap;
        spiderWebLabelFontSize = labelFontSize;
        // The gap arrives as a percent and the plot takes a fraction, so 5 becomes 0.05.
        axisLabelGap = 0.01 * axisLabelGapPercent;

        // Create the dataset.
        CategoryDataset dataset = createDataset();

        // Create the chart.
        chart = createChart(dataset);
        chart.setPadding(new RectangleInsets(10, 10, 10, 10));

    }

    /**
     * Each item becomes a dataset row keyed by its series name, with one column per value keyed by
     * its data name. If two items share a series name, the later values replace the earlier ones
     * in the same row and column, yet nSeries still counts both.
     */
    private CategoryDataset createDataset() {

        // Construct the data sets.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        // Store column names for later.
        Iterator it = plotDataList.iterator();
        int j = 0;
        while(it.hasNext()) {
            PlotData1D plotData = (PlotData1D)it.next();
            categories = plotData.getDataNames();
            double[] values = plotData.getDataValues();
            j++;
            for(int i=0; i < values.length; i++) {
                String name;
                try {
                    // When getDataNames returns null, indexing it throws, and the column falls
                    // back to the index, so three unnamed values go under "0", "1" and "2".
                    name = categories[i];
                } catch(NullPointerException e) {
                    name = String.format("%d", i);
                }
                dataset.addValue(values[i], plotData.getSeriesName(), name);
            }
        }
        // Items with no values still count here, so they can still trigger the legend.
        nSeries = j;
        return dataset;
    }

    private JFreeChart createChart(CategoryDataset dataset) {

        SpiderWebPlot plot = new SpiderWebPlot(dataset);
        plot.setWebFilled(fillWeb);
        plot.setStartAngle(startAngle);
        plot.setInteriorGap(interiorGap);
        plot.setAxisLabelGap(axisLabelGap);
        Font labelFont = new Font(Font.SANS_SERIF, Font.PLAIN, spiderWebLabelFontSize);
        plot.setLabelFont(labelFont);
        plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());
        Font textTitleFont = JFreeChart.DEFAULT_TITLE_FONT;
        // The legend appears only with two or more series, since a single series is identified by
        // the title alone.
        boolean includeLegend = false;
        if(nSeries > 1)
            includeLegend = true;
        System.out.printf("includeLegend = %b\n", includeLegend);
        JFreeChart chart = new JFreeChart(chartTitle, textTitleFont, plot, includeLegend);
        // Replaces the title made by the constructor so that it uses the caller's font size.
        TextTitle newTitle = new TextTitle(chartTitle, new Font(Font.SANS_SERIF, Font.BOLD, plotTitleFontSize));
        chart.setTitle(newTitle);
        chart.setBackgroundPaint(Color.white);
        TextTitle subtitle = new TextTitle(chartSubtitle);
        subtitle.setFont(new Font(Font.SANS_SERIF,Font.PLAIN, plotSubtitleFontSize));
        // Index 0 puts this subtitle ahead of the legend, which the JFreeChart constructor already
        // added as a subtitle.
        chart.addSubtitle(0, subtitle);
        if(includeLegend) {
            LegendTitle legend = chart.getLegend();
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        }
        BasicStroke stroke = null;
        // Set the series colors and curve line types.
        Iterator it = plotDataList.iterator();
        // Series index j is meant to match the dataset row order, which holds because both loops
        // walk plotDataList in the same order.
        int j = 0;
        while(it.hasNext()) {
            PlotData1D plotData = (PlotData1D)it.next();
            String seriesColor = plotData.getSeriesColor();
            float lineWidth = Float.valueOf(plotData.getLineWidth());
            String lineType = plotData.getLineType();
            if(lineType.equals("Dashed")) {
                // Dash lengths grow with the width: width 1 gives {10, 6} and width 3 gives {16,
                // 10}. The miter limit is also set to the width.
                stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth,
                            new float[]{10f + 3f*(lineWidth-1f), 6f + 2f*(lineWidth-1f)}, 0.0f);
            } else if(lineType.equals("Dotted")) {
                // Dots scale in the same way: width 1 gives {2, 3} and width 3 gives {3, 5}.
                stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth,
                            new float[]{2f + 0.5f*(lineWidth-1f), 3f + 1f*(lineWidth-1f)}, 0.0f);
            } else {
                // Any line type other than "Dashed" or "Dotted" falls through to a solid stroke.
                stroke = new BasicStroke(lineWidth);
            }
            Color c = ColorPalette.getColor(seriesColor);  // get the java.awt.Color
            // Outline paint and stroke draw the web lines, while series paint colours the filled
            // area when fillWeb is set.
            plot.setSeriesOutlinePaint(j, c);
            plot.setSeriesOutlineStroke(j, stroke);
            plot.setSeriesPaint(j, c);
            j++;
        }

        return chart;

    }

    /**
     * Save the chart as a PNG file.
     *
     * @param file
     */
    public void saveChartAsPNG(String file) {
        File f = new File(file);
        try {
            // The file is rendered at the stored size, not at the current size of any on-screen
            // panel.
            ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);
        } catch(IOException ioe) {
            // The IOException is printed and rethrown unchecked, so the caller can tell that no
            // file was written.
            System.out.printf("Raised IOException for file = %s\n", file);
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * Create and show the GUI component.
     */
    public void createAndShowGUI() {

        // Create chartPanel.
        chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));

        // Set the default Save As directory;
        String workingDir = Thoth.getProperties().getProperty("workingDir");
        chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));

        // Add a mouse handler.
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);

        // The panel keeps JPanel's default flow layout, so the Close button added next sits after
        // the chart or wraps below it.
        add(chartPanel);

        // Create a close button.
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        add(closeButton);

        frame = new JFrame("Spider-Web Chart");
        // Closing the window releases only this frame and leaves the main application running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Add content to the window.
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();

        // Set the spider-web plot GUI position to be relative to the position of the Thoth GUI.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // The chart window opens 100 pixels right of and below the main panel's corner.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        // Set the default button for the GUI.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();

        // Display the window.
        frame.setVisible(true);

    }

    /**
     * Handle actions associated with clicking buttons.
     *
     * @param evt (ActionEvent) -- Event which spawned this listener.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

        // The action command matches the string set on closeButton, so only that button disposes
        // the frame.
        if(evt.getActionCommand().equals("closeButton")) {
            frame.dispose();
        }

    }

    /**
     * Dispose of the chart.
     */
    public void dispose() {
        // frame is created only by createAndShowGUI, so that method must run before this one.
        frame.dispose();
    }

    /**
     * Both handlers are empty, so registering this listener has no effect on clicks or mouse
     * moves.
     */
    private class MouseHandler implements ChartMouseListener {

        @Override
        public void chartMouseClicked(ChartMouseEvent event) {
        }

        @Override
        public void chartMouseMoved(ChartMouseEvent event) {
        }
    }

}

// End of SpiderWebChart.java
