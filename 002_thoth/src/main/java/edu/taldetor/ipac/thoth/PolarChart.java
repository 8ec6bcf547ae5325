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
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;
import edu.taldetor.ipac.apt.ExtendedMath;
import edu.taldetor.ipac.apt.Pt;

//  PolarChart is used to plot an JFreeChart polar chart for several sets of polar data.

public class PolarChart extends JPanel implements ActionListener
{

//  Instance variables required by JFreeChart
private JFreeChart chart;
private ChartPanel chartPanel;

//  Instance variables for Thoth
private JFrame frame;
private ThothPanel thothPanel;
private Thoth thoth;
private List<PlotData2D> plotDataList;
private int xSize, ySize;
private int nSeries;
private int angleOffset;
private String chartTitle;
private int plotTitleFontSize;
private int radialAxisNumberFontSize;
private int angularAxisNumberFontSize;
private boolean counterClockwiseAngles;
private boolean showDomainAxisGridlines;
private boolean showDomainAxisMinorGridlines;
private boolean showRangeAxisMinorGridlines;
private boolean showRangeAxisGridlines;
private boolean connectFirstAndLastDataPoints;

private final boolean DEBUG = false;

private JButton closeButton;

  //  PolarChart constructor
public PolarChart(Thoth t, String title, int ptfs, int xs, int ys, int ao, List<PlotData2D> pdl,
                  int ranfs, int aanfs, boolean cca,
                  boolean sdagl, boolean sdamngl, boolean sragl, boolean sramngl, boolean cfaldp)
{
    // All fields must be set before createDataset and createChart run, because both read them.
    thoth = t;
    thothPanel = thoth.getThothPanel();
    chartTitle = title;
    plotTitleFontSize = ptfs;
    xSize = xs;
    ySize = ys;
    angleOffset = ao;
    plotDataList = pdl;
    radialAxisNumberFontSize = ranfs;
    angularAxisNumberFontSize = aanfs;
    counterClockwiseAngles = cca;
    showDomainAxisGridlines = sdagl;
    showRangeAxisGridlines = sragl;
    showDomainAxisMinorGridlines = sdamngl;
    showRangeAxisMinorGridlines = sramngl;
    connectFirstAndLastDataPoints = cfaldp;

    //  Create the dataset and chart for the Thoth data points
    XYDataset dataset = createDataset();
    chart = createChart(dataset);
    chart.setPadding(new RectangleInsets(10.00, 10.00, 10.00, 10.00));
}

//  createDataset() stores the 2D arrays as an XYSeriesCollection.

private XYDataset createDataset()
{
  //  x values are angle data, y values are radius data
    XYSeriesCollection dataset = new XYSeriesCollection();

    //  Enter angle and radius data for each series
    int i = 0;
    Iterator it = plotDataList.iterator();
    while (it.hasNext())
    {
        //  Get the PlotData2D object, a series of data points
        PlotData2D pd = (PlotData2D) it.next();
        Pt[] pts = pd.getDataPoints();
        // length is taken before any conversion, so the converted array must hold at least as many
        // points.
        int length = pts.length;
        double angle[] = new double[length];
        double radius[] = new double[length];

        //  Convert to polar data points if requested
        boolean convertCartesianToPolarData = pd.getConvertCartesianToPolarData();
        if (convertCartesianToPolarData)
        {
            pts = ExtendedMath.computePolarDataPoints(pts);
        }

        for (int k=0; k<length; k++)
        {
            // Pt x is the radius and Pt y the angle; the series gets them swapped, angle as x.
            // Pt(5, 30) becomes radius 5 at angle 30.
            radius[k] = pts[k].getX();
            angle[k] = pts[k].getY();
        }

      //  Add the data for this series to the plot
        XYSeries series = new XYSeries(pd.getSeriesName());
        for (int k=0; k<length; k++)
        {
            series.add(angle[k], radius[k]);
        }
        dataset.addSeries(series);
        i++;
    }

    // Read later by getIncludeLegend.
    nSeries = i;
    return dataset;
}

//  createChart() creates the polar chart

private JFreeChart createChart(XYDataset dataset)
{
    JFreeChart chart = ChartFactory.createPolarChart(
        chartTitle, 
        dataset, 
        getIncludeLegend(),  //  Vary legend status depending upon # series
        true,              //  Include tool tips. Not used in Thoth
        false);             //  Don't include URLs
    chart = customizePlot(chart);
    return chart;
}

//  getIncludeLegend returns 'true' for multi-series data, otherwise 'false'.

private boolean getIncludeLegend()
{
    boolean includeLegend = false;
    // One series gets no legend, since its name would only repeat the plot.
    if (nSeries > 1)
    {
        includeLegend = true;
    }
    return includeLegend;
}

//  customizePlot() applies the plot parameters to the chart.

private JFreeChart customizePlot(JFreeChart chart)
{
    //  At this point we have a basic chart with data only
    LegendTitle legend = chart.getLegend();
    // Null when the chart was made without a legend, which is when there is a single series.
    if (legend != null)
        legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
    chart.setBackgroundPaint(java.awt.Color.white);

    //   Need a space between the two lines of subtitle, or they will be merged along the top
    TextTitle subtitle = new TextTitle("     ");
    // This blank subtitle must stay at index 0: MouseHandler replaces subtitle 0 with the click
    // position and back again.
    chart.addSubtitle(0, subtitle);
    //  To make room for a one-line chart title
    TextTitle newTitle = new TextTitle(chartTitle,
                            new Font("SansSerif", java.awt.Font.BOLD, plotTitleFontSize));
    // Replaces the factory title so the requested font size applies.
    chart.setTitle(newTitle); 

    //  Now start customizing the PolarChart. org.jfree.chart.plot.PolarPlot has very restricted
    //  formatting capabilities, much less than (e.g.) XYPlot and CategoryPlot
    PolarPlot plot = (PolarPlot) chart.getPlot();
    plot.setBackgroundPaint(Color.WHITE);
    plot.setAngleGridlinePaint(Color.BLACK);
    plot.setRadiusGridlinePaint(Color.BLACK);
    // The domain flag drives the radius gridlines and the range flag the angle gridlines. Minor
    // radius gridlines are always off.
    plot.setRadiusGridlinesVisible(showDomainAxisGridlines);
    plot.setAngleGridlinesVisible(showRangeAxisGridlines);
    plot.setRadiusMinorGridlinesVisible(false);

    //  Set the series colors, shapes, etc.
    DefaultPolarItemRenderer renderer = new DefaultPolarItemRenderer();

    //  Iterate over all series, setting the renderer and shape
    int i=0;
    Iterator it = plotDataList.iterator();
    while (it.hasNext())
    {
        PlotData2D plotData = (PlotData2D) it.next();
        String seriesColor = plotData.getSeriesColor();
        String lineType = plotData.getLineType();
        // Parsed for every series, even when lineType is "None"; a null or non-numeric width
        // throws here.
        float lineWidth = Float.valueOf(plotData.getLineWidth());
        String symbolShape = plotData.getSymbolShape();
        boolean fillSymbols = plotData.getSymbolFilled();
        double symbolSize = plotData.getSymbolSize();
        boolean fillDataArea = plotData.getDataAreaFilled();

        //  Plots can show both a symbol (e.g., asterisk) and a line, or either one.

        //  Symbols or line, depending upon lineType
        //  There are only four possibilities, solid line (default), dashed, dotted, or none
        if (lineType.equals("Dashed"))
            renderer.setSeriesStroke(i, new BasicStroke(
                              lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth, 
                              new float[] 
                                { 10.0f+(lineWidth-1.00f)*3, 6.0f + (lineWidth-1.00f)*2 }, 0.0f));
        else if (lineType.equals("Dotted"))
            renderer.setSeriesStroke(i, new BasicStroke(
                              lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, lineWidth, 
                              new float[] 
                                { 2.0f+(lineWidth-1.00f)*0.5f, 3.0f + (lineWidth-1.00f)*1.0f }, 0.0f));
        else if (!lineType.equals("None"))
            renderer.setSeriesStroke(i, new BasicStroke(lineWidth));

        if (symbolShape.equals("None"))
        {
            renderer.setSeriesShape(i, null);
            renderer.setSeriesShapesVisible(i, false);
        }
        else
        {
            //  Circle (default), rectangle, diamond, triangle, regular cross, or diagonal cross
            java.awt.Shape shape = new Ellipse2D.Double(-symbolSize, -symbolSize, 2.0*symbolSize, 2.0*symbolSize);
            if (symbolShape.equals("Square"))
                shape = new Rectangle2D.Double(-symbolSize, -symbolSize, 2*symbolSize, 2*symbolSize);
            else if (symbolShape.equals("Diamond"))   //  from org.jfree.util.ShapeUtilities
                shape = ShapeUtilities.createDiamond((float) (symbolSize*1.3));
            else if (symbolShape.equals("Up Triangle"))
                shape = ShapeUtilities.createUpTriangle((float) symbolSize );
            else if (symbolShape.equals("Down Triangle"))
                shape = ShapeUtilities.createDownTriangle((float) symbolSize );
            else if (symbolShape.equals("Regular Cross"))
                shape = ShapeUtilities.createRegularCross((float) symbolSize, (float) (symbolSize*0.025));
            else if (symbolShape.equals("Diagonal Cross"))
                shape = ShapeUtilities.createDiagonalCross((float) symbolSize, (float) (symbolSize*0.025));
            renderer.setSeriesShape(i, shape);
            renderer.setSeriesShapesVisible(i, true);
            renderer.setSeriesShapesFilled(i, fillSymbols);
        }

        //  Set the color of the data series
        Color c = ColorPalette.getColor(seriesColor);
        renderer.setSeriesPaint(i, c);
        renderer.setSeriesOutlinePaint(i, c);
        renderer.setSeriesFilled(i, fillDataArea);
        i++;
    }

    // Plot-wide settings, applied once after every series is set up.
    renderer.setConnectFirstAndLastPoint(connectFirstAndLastDataPoints);
    renderer.setDrawOutlineWhenFilled(true);
    plot.setRenderer(renderer);
    // In degrees; MouseHandler adds the same offset when converting clicks.
    plot.setAngleOffset(angleOffset);
    plot.setCounterClockwise(counterClockwiseAngles);
    plot.setMargin(30);

    //  org.jfree.chart.plot.PolarPlot doesn't have a radial axis label, because the radial
    //  axis is aligned along the line at the indicated 'angle offset' position. Therefore
    //  the "radial axis" label is never drawn 
    plot.setAngleLabelFont(new Font("SansSerif", Font.BOLD, angularAxisNumberFontSize));
    ValueAxis radialAxis = plot.getAxis(0);
    radialAxis.setTickLabelFont(new Font("SansSerif", Font.BOLD, radialAxisNumberFontSize));

    return chart;
}


//  createDemoPanel() creates a new chart and returns it in a ChartPanel.

public JPanel createDemoPanel()
{
    // Builds a separate chart (and recomputes nSeries); the chart field used by saving and the
    // mouse handler is not replaced.
    JFreeChart chart = createChart(createDataset());
    return new ChartPanel(chart);
}

//  saveChartAsPNG is used to save the polar chart as a PNG file

public void saveChartAsPNG(String file)
{
    File f = new File(file);
    try
    {
        // Written at the constructor's xSize by ySize, whatever the window size. An IOException is
        // printed and rethrown unchecked, so the caller sees the failure.
        ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);
    }
    catch (IOException ioe)
    {
        System.out.printf("Raised IOException for file = %s\n", file);
        throw new UncheckedIOException(ioe);
    }
}

//  createAndShowGUI creates a GUI for users to view the polar chart.

public void createAndShowGUI()
{
    //  Create and show the GUI.
    chartPanel = new ChartPanel(chart);
    // A missing "workingDir" property makes new File throw.
    String workingDir = Thoth.getProperties().getProperty("workingDir");
    chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
    MouseHandler mouseHandler = new MouseHandler();
    chartPanel.addChartMouseListener(mouseHandler);
    // The zoom rectangle is drawn as an outline, not filled.
    chartPanel.setMouseZoomable(true, false);

    //  Set the preferred panel size
    chartPanel.setPreferredSize(new Dimension(xSize, ySize));
    add(chartPanel);

    //  Allow the user to close the window
    closeButton = new JButton("Close");
    closeButton.setActionCommand("closeButton");
    closeButton.addActionListener(this);
    add(closeButton);

    frame = new JFrame("Polar Chart of Query Results");
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setOpaque(true);
    frame.setContentPane(this);
    frame.pack();

    //  Start the GUI near the ThothPanel GUI
    Point pointOfMainGUI = thothPanel.getLocationOnScreen();
    Point pointOfFrame = new Point( (int) pointOfMainGUI.getX()+100,
                                    (int) pointOfMainGUI.getY()+100);
    frame.setLocation(pointOfFrame);

    //  Want only one button
    frame.getRootPane().setDefaultButton(closeButton);
    closeButton.requestFocus();
    frame.setVisible(true);
}

//  actionPerformed

public void actionPerformed(ActionEvent evt)
{
    if (evt.getActionCommand().equals("closeButton"))
    {
        frame.dispose();
    }
}

//  dispose the polar chart window

public void dispose()
{
    // Valid only after createAndShowGUI, which creates the frame; before that frame is null.
    frame.dispose();
}


//  MouseHandler gets the user-selected mouse position from the polar plot and
//  shows the mouse click position as a subtitle.
//
//  The centerpoint of (0,0) (Radius, Angle) is associated with the center of the data area.

private class MouseHandler implements ChartMouseListener
{
    public MouseHandler()
    {
        super();
    }

    public void chartMouseClicked(ChartMouseEvent event)
    {
        ChartEntity chartentity = event.getEntity();
        // Clicks that hit no chart entity are ignored.
        if (chartentity == null) return;

        PolarPlot plot = (PolarPlot) chart.getPlot();
        MouseEvent tr = event.getTrigger();

        //  Mouse position returns different (larger, I presume) values than the data
        //  point from which they are derived
        int mouseX = tr.getX();
        int mouseY = tr.getY();

        //  Translate the mouse position in screen coordinates to Java2D coordinates
        Point2D java2DPoint = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
        mouseX = (int) Math.round(java2DPoint.getX());
        mouseY = (int) Math.round(java2DPoint.getY());

        //  Get rectangle within which the data is plotted
        Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();

        //  For polar data, the domain axis is angle and the range axis is radius. But we are
        //  printing out data in (radius, angle) order because this is the order for
        //  sorting the data and printing it out as a table. Thus the axis with index = 0 is the domain 
        //  axis and is drawn from the negative x-axis to the right and up/down
        ValueAxis axis = plot.getAxis(0);
        ValueAxis radialAxis = plot.getAxis(0);
        // The top of the radial data range gives the scale: it maps to the pixel distance d10
        // below.
        Range r = plot.getDataRange(radialAxis);
        double upperRange = r.getUpperBound();      //  In case zooming changes the radial range

        //  Get the X,Y origin in Java2D coordinates for polar data of (0.0, 0.0)
        Point pt0 = plot.translateToJava2D(0.0, 0.0, axis, plotArea);

        //  Get the X,Y position in Java2D coordinates for polar data of (0, Range)
        Point pt1 = plot.translateToJava2D(0.0, upperRange, axis, plotArea);

        //  Compute the vector distance between (0,Range) and (0,0) in Java2D space. The distance
        //  corresponds to positive values for the range axis.
        double x0 = pt0.getX();
        double y0 = pt0.getY();
        double x1 = pt1.getX();
        double y1 = pt1.getY();
        double d10 = Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) );

        //  Compute the angle and radius of the mouse-selected point.
        double dx = mouseX - x0;
        double dy = -(mouseY - y0);     //  Minus sign because y coordinates where range > 0 are less than y0
        double dMouse = Math.sqrt(dx*dx + dy*dy);
        double radius = 0.0;
        // Radius scales linearly: upperRange 50, d10 200 px and a click 100 px from centre give
        // radius 25. The guard keeps a click on the centre at 0.
        if (dMouse > 1.0E-16) radius = upperRange * dMouse/d10;
        double angle;
        if (counterClockwiseAngles)
        {
            // 57.2957... is degrees per radian. A click straight above the centre with offset 0
            // gives 90.
            angle = ExtendedMath.R2D*Math.atan2(dy,dx) + angleOffset;
        }
        else
        {
            // Clockwise: a click straight above gives 180 - 90 + offset; one straight right gives
            // 180 + offset.
            angle = 180.0 - ExtendedMath.R2D*Math.atan2(dy,dx) + angleOffset;
        }

        //  Ignore the angle for very small radius values
        if (radius <= 1.0E-05*upperRange)  angle = 0.0;
        while (angle < 0.00) angle += 360.00;
        while (angle > 360.0) angle += -360.00;

        //  Replace the existing text subtitle line with the mouse click data.
        //  There was only 1 line of text in the subtitle
        chart.removeSubtitle(chart.getSubtitle(0));
        TextTitle subtitle = new TextTitle(String.format("Clicked at (Radius, Angle) = (%f, %f)", 
                                                          radius, angle));
        chart.addSubtitle(0, subtitle);

        //  Restore the cursor to its default functionality
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    //  Change cursor while over the chart.
    public void chartMouseMoved(ChartMouseEvent event)
    {
        //  Remove old text, add blank text to replace what was there
        chart.removeSubtitle(chart.getSubtitle(0));
        TextTitle subtitle = new TextTitle("     ");
        chart.addSubtitle(0, subtitle);

        //  Set the cursor to a crosshair
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR));
    }

}  //  End of mouse event handling

}
