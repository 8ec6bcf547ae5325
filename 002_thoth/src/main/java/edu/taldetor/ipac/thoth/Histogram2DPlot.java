/*
 * Draws a 2-D histogram as a grid of colored blocks in a Swing window and shows the count under a
 * clicked point. The constructor stores every setting and then calls computeHistogram2D before
 * createChart. computeHistogram2D takes the block arrays and sizes from the Histogram2D and clamps
 * the counts, taking log10 of them when logAxisZ is set; createChart then builds the paint scale
 * from the resulting zMin and zMax. createDataset hands the same arrays to the chart by reading
 * the fields on every call. createAndShowGUI must run before actionPerformed or dispose, because
 * only it creates the frame, and the mouse handler reads the shared arrays, plot and chart.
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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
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
import edu.taldetor.ipac.apt.ExtendedMath;

public class Histogram2DPlot extends JPanel
	implements ActionListener {
    private boolean invertPlot, invertAxisX, invertAxisY, invertAxisZ,
	invertColorTable, logAxisZ;
    /**
     * nBins is the number of blocks along each axis, so the grid holds nBins*nBins cells.
     */
    private int plotTitleFontSize, xSize, ySize, nBins, colorTableFontSize;
    /**
     * blockWidth and blockHeight start at 1 and are replaced by the histogram's sizes in
     * computeHistogram2D; they set both the drawn block size and the cell lookup on click.
     */
    private double xMin, xMax, yMin, yMax, zMin, zMax, blockWidth = 1.,
	blockHeight = 1.;
    private String chartTitle, xAxisTitle, yAxisTitle,
	xAxisFormat, yAxisFormat, colorTableTitle, colorTableType;
    private JFrame frame;
    private JButton closeButton;
    private Thoth thoth;
    private ThothPanel thothPanel;
    private ChartPanel chartPanel;
    private JFreeChart chart;
    private XYPlot plot;
    private Histogram2D histogram2D;
    /**
     * Parallel arrays with one entry per block, where the z index is row*nBins + column;
     * computeHistogram2D overwrites adz in place, and then both the dataset and the click handler
     * read it.
     */
    private double[] adx, ady, adz;
    private List<GraphLabel> graphLabels;
    private List<GraphMarkline> graphMarklines;
    private List<GraphMarkarea> graphMarkareas;

    public Histogram2DPlot(Thoth t, String title, int ptfs,
	String xatit, String yatit, int xs, int ys,
	double xmin, double xmax, double ymin, double ymax, 
	String xnf, String ynf, boolean ip, boolean iax, boolean iay,
	boolean iaz, boolean lz, String cttit, String cttyp, 
	boolean ict, int nb, double zmin, double zmax, int ctfs,
	Histogram2D h, List<GraphLabel> gl, List<GraphMarkline> gm,
	List<GraphMarkarea> ga) {
	thoth = t;
	thothPanel = thoth.getThothPanel();
	chartTitle = title;
	plotTitleFontSize = ptfs;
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
	zMin = zmin;
	zMax = zmax;
	colorTableFontSize = ctfs;
	histogram2D = h;
	graphLabels = gl;
	graphMarklines = gm;
	graphMarkareas = ga;
	// Counts cannot be negative, so a negative lower bound is raised to zero. With logAxisZ a zero
	// bound is replaced in computeHistogram2D by the smallest positive count.
	if (zMin < 0.) zMin = 0.;
        // computeHistogram2D must run before createChart, because it may raise zMin and it sets
        // blockWidth and blockHeight, and createChart reads all three.
        computeHistogram2D();
	XYZDataset dataset = createDataset();
	chart = createChart(dataset);
        chart.setPadding(new RectangleInsets(10.,10.,10.,10.));
    }

    private JFreeChart createChart(XYZDataset dataset) {
	NumberAxis xAxis = new NumberAxis(xAxisTitle);
	xAxis.setLowerMargin(0.0);
	xAxis.setUpperMargin(0.0);
	xAxis.setRange(xMin,xMax);
	xAxis.setLabelFont(new Font("SansSerif",Font.BOLD,24));
        xAxis.setTickLabelFont(new Font("SansSerif",Font.PLAIN,24));
        xAxis.setLabelInsets(new RectangleInsets(10.,10.,10.,10.));
        xAxis.setTickLabelInsets(new RectangleInsets(10.,10.,10.,10.));
	xAxis.setTickMarkStroke(new BasicStroke(1.5F));
	xAxis.setTickMarkOutsideLength((float)5.);
	NumberAxis yAxis = new NumberAxis(yAxisTitle);
	yAxis.setLowerMargin(0.0);
	yAxis.setUpperMargin(0.0);
	yAxis.setRange(yMin,yMax);
	yAxis.setLabelFont(new Font("SansSerif",Font.BOLD,24));
        yAxis.setTickLabelFont(new Font("SansSerif",Font.PLAIN,24));
        yAxis.setLabelInsets(new RectangleInsets(10.,10.,10.,10.));
        yAxis.setTickLabelInsets(new RectangleInsets(10.,10.,10.,10.));
	yAxis.setTickMarkStroke(new BasicStroke(1.5F));
	yAxis.setTickMarkOutsideLength((float)5.);
	NumberAxis zAxis = new NumberAxis(colorTableTitle);
	zAxis.setAxisLinePaint(Color.white);
	zAxis.setTickMarkPaint(Color.white);
	zAxis.setTickLabelFont(new Font("Dialog",Font.PLAIN,10));
	xAxis.setInverted(invertAxisX);
	yAxis.setInverted(invertAxisY);
	zAxis.setInverted(invertAxisZ);

	PaintScale scale = null;
	System.out.printf("colorTableType, zMin, zMax = %s, %f, %f\n",
	    colorTableType, zMin, zMax);
	Color[] colors;
	Color outOfBoundsColor;
	// Grayscale uses nine gray steps with a pale cyan for values outside the scale's bounds; any
	// other table name goes to ColorScale and uses white, which is also the plot background set
	// below.
	if (colorTableType.equals("Grayscale")) {
	    colors = ColorScale.getGrayScale(9);
	    outOfBoundsColor = new Color(180,255,255);
	}
	else {
	    colors = ColorScale.getColorScale(colorTableType);
	    outOfBoundsColor = Color.white;
	}
	int nColors = colors.length;
	double r;
	// Each color covers an equal slice of the z range. Example: zMin 0, zMax 90 and nine colors
	// give rStep 10 and thresholds 0, 10, ..., 80, so a cell of 45 takes the color added at 40,
	// because a LookupPaintScale returns the paint of the highest threshold not above the value.
	double rStep = (zMax - zMin)/nColors;
	if (logAxisZ) rStep = (Math.log10(zMax) - Math.log10(zMin))/
	    nColors;
	LookupPaintScale lookUpPaintScale = null;
	// In log mode the scale runs between log10 bounds, matching the log10 counts that
	// computeHistogram2D stored. Example: zMin 1, zMax 1000 and three colors give thresholds 0, 1
	// and 2, so a count of 50 (log10 about 1.70) takes the second color.
	if (logAxisZ) {
	    lookUpPaintScale = 
		new LookupPaintScale(Math.log10(zMin), 
		Math.log10(zMax),outOfBoundsColor);
	    for (int i = 0; i < nColors; i++) {
		r = Math.log10(zMin) + i*rStep;
		int colorIndex = i;
		// Inverting walks the colors from the end: with nine colors the lowest threshold gets
		// colors[8] and the highest gets colors[0].
		if (invertColorTable) 
		    colorIndex = nColors - (i + 1);
		lookUpPaintScale.add(r,colors[colorIndex]);
	    }
	}
	else {
	    lookUpPaintScale = new LookupPaintScale(zMin,zMax,
		outOfBoundsColor);
	    for (int i = 0; i < nColors; i++) {
		r = zMin + i*rStep;
		int colorIndex = i;
		if (invertColorTable) 
		    colorIndex = nColors - (i + 1);
		lookUpPaintScale.add(r,colors[colorIndex]);
	    }
	}
	scale = lookUpPaintScale;
	XYBlockRenderer renderer = new XYBlockRenderer();
	renderer.setPaintScale(scale);
	renderer.setBlockWidth(blockWidth);
	renderer.setBlockHeight(blockHeight);
	PaintScaleLegend paintScaleLegend = 
	    new PaintScaleLegend(scale,zAxis);
	paintScaleLegend.setStripOutlineVisible(true);
	// One legend subdivision per color makes the strip show the same bands as the blocks.
	paintScaleLegend.setSubdivisionCount(nColors);
	paintScaleLegend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
	paintScaleLegend.setAxisOffset(5.);
	paintScaleLegend.setMargin(new RectangleInsets(5., 5., 5., 5.));
	paintScaleLegend.setFrame(new BlockBorder(Color.black));
	paintScaleLegend.setPadding(new RectangleInsets(10.,10.,10.,10.));
	paintScaleLegend.setStripWidth(10.);
	paintScaleLegend.setPosition(RectangleEdge.LEFT);
	paintScaleLegend.getAxis().setLabelFont(new Font("SansSerif",Font.BOLD,colorTableFontSize));
	paintScaleLegend.getAxis().setTickLabelFont(new Font("SansSerif",Font.PLAIN,colorTableFontSize));
	plot = new XYPlot(dataset,xAxis,yAxis,renderer);
	plot.setDomainGridlinesVisible(true);
	plot.setRangeGridlinesVisible(true);
        plot.setAxisOffset(new RectangleInsets(5.0,5.0,5.0,5.0));
        plot.setInsets(new RectangleInsets(10.,50.,10.,100.));
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);
        plot.setBackgroundPaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(0.,0.,0.,0.));
        plot.setDomainGridlinePaint(Color.black);
        plot.setRangeGridlinePaint(Color.black);
	PlotOrientation plotOrientation;
	// HORIZONTAL orientation draws the domain (x) axis vertically and the range (y) axis
	// horizontally; the click handler swaps screen coordinates to match.
	if (invertPlot) 
	    plotOrientation = PlotOrientation.HORIZONTAL;
	else
	    plotOrientation = PlotOrientation.VERTICAL;
	plot.setOrientation(plotOrientation);
	plot.setDomainCrosshairPaint(Color.red);
	plot.setRangeCrosshairPaint(Color.red);
	plot.setDomainCrosshairLockedOnData(false);
	plot.setRangeCrosshairLockedOnData(false);
	xAxis = (NumberAxis) plot.getDomainAxis();
	// The format strings are DecimalFormat patterns; an invalid pattern makes the constructor
	// throw IllegalArgumentException and no chart is built.
	DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
	xAxis.setNumberFormatOverride(xDecimalFormat);
	yAxis = (NumberAxis) plot.getRangeAxis();
	DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
	yAxis.setNumberFormatOverride(yDecimalFormat);
	JFreeChart chart = new JFreeChart(chartTitle,plot);
	TextTitle newTitle = 
	    new TextTitle(chartTitle,
	    new Font("SansSerif",Font.BOLD,plotTitleFontSize));
	chart.setTitle(newTitle);
        chart.removeLegend();
	// Subtitle 0 is a blank placeholder that the mouse handler replaces with the click readout;
	// the legend is added after it, so index 0 keeps pointing at this text title.
	TextTitle subtitle = new TextTitle("     ");
	chart.addSubtitle(0,subtitle);
        chart.setBackgroundPaint(Color.white);
	chart.addSubtitle(paintScaleLegend);
        // Labels, marklines and marked areas are attached to the plot after the chart exists, so
        // they are drawn over the blocks in data coordinates.
        GraphAnnotations graphAnnotations = new GraphAnnotations();
        graphAnnotations.addGraphLabels(graphLabels,plot);
        graphAnnotations.addGraphMarklines(graphMarklines,plot);
        graphAnnotations.addGraphMarkareas(graphMarkareas,plot);
	return chart;
    }

    /**
     * Rewrites the z array from histogram2D in place, so it must run only once per array; a second
     * call would apply log10 twice. With logAxisZ, zero and negative cells become negative infinity
     * and fall below the paint scale's lower bound; otherwise they keep their values, and on the
     * paint scale they fall below its lower bound or onto its first color.
     */
    private void computeHistogram2D() {
	int nx = nBins;
	int ny = nBins;
	blockWidth = histogram2D.getBlockWidth();
	blockHeight = histogram2D.getBlockHeight();
	adx = histogram2D.getDataX();
	ady = histogram2D.getDataY();
	adz = histogram2D.getDataZ();
	// A zero lower bound has no log10, so in log mode zMin becomes the smallest positive count.
	// Example: counts 0, 3, 1 and 7 give zMin 1. If no count is positive, zMin stays 0.
	if (logAxisZ && zMin <= 0.) {
	    double minPositive = 0.;
	    // The loop reads nBins*nBins entries, so adz must hold at least that many or an
	    // ArrayIndexOutOfBoundsException is thrown.
	    for (int k = 0; k < nx*ny; k++)
		if (adz[k] > 0. && (minPositive == 0. || adz[k] < minPositive))
		    minPositive = adz[k];
	    if (minPositive > 0.) zMin = minPositive;
	}
System.out.printf(
	"Histogram2DPlot.computeHistogram2D(): zMin, zMax = %f, %f\n",
	zMin, zMax);
	// Only positive counts are clamped into [zMin, zMax] before the log. Example: with zMin 2 and
	// zMax 50, a count of 1 becomes 2 and a count of 80 becomes 50, and with logAxisZ 50 then
	// becomes about 1.70.
	for (int i = 0; i < ny; i++) {
	    for (int j = 0; j < nx; j++) {
		int index = i*nx + j;
		if (adz[index] > 0.) {
		    if (adz[index] < zMin) adz[index] = zMin;
		    if (adz[index] > zMax) adz[index] = zMax;
		    if (logAxisZ) adz[index] = Math.log10(adz[index]);
		}
		else if (logAxisZ) adz[index] = Double.NEGATIVE_INFINITY;
	    }
	}
    }

    private XYZDataset createDataset() {
	// The dataset has one series whose item count is adx.length, and it reads the arrays at each
	// call, so it sees the z values that computeHistogram2D rewrote.
	return new XYZDataset() {

	    public int getSeriesCount() {
		return 1;
	     }

	    public int getItemCount(int series) {
		return adx.length;
	    }

	    public Number getX(int series, int item) {
		return new Double(getXValue(series, item));
	    }

	    public double getXValue(int series, int item) {
		return adx[item];
	    }

	    public Number getY(int series, int item) {
		return new Double(getYValue(series, item));
	    }

	    public double getYValue(int series, int item) {
		return ady[item];
	    }

	    public Number getZ(int series, int item) {
		return new Double(getZValue(series, item));
	    }

	    public double getZValue(int series, int item) {
		double x = adx[item];
		double y = ady[item];
		return adz[item];
	    }

	    // Listeners are dropped, so the dataset never reports a change and later edits to the
	    // arrays do not trigger a redraw by themselves.
	    public void addChangeListener(DatasetChangeListener listener) {
	    }

	    public void removeChangeListener(DatasetChangeListener listener) {
	    }

	    public DatasetGroup getGroup() {
		return null;
	    }

	    public void setGroup(DatasetGroup group) {
	    }

	    public Comparable getSeriesKey(int series) {
		return "f(x,y)";
	    }

	    public int indexOf(Comparable seriesKey) {
		return 0;
	    }

	    // The blocks run row by row, so x starts again at each row: not in ascending order, or the
	    // plot would draw only the blocks that a search on sorted x finds.
	    public DomainOrder getDomainOrder() {
		return DomainOrder.NONE;
	    }
	};
    }

    /**
     * An IOException is printed and rethrown unchecked, so the caller is told that the save failed.
     */
    public void saveChartAsPNG(String file) {
        File f = new File(file);
        try {
            // The image is xSize by ySize pixels, the same as the panel's preferred size, whatever
            // the current window size.
            ChartUtilities.saveChartAsPNG(f,chart,xSize,ySize);
        }
        catch (IOException ioe) {
            System.out.printf("Raised IOException for file = %s\n",
                file);
            throw new UncheckedIOException(ioe);
        }
    }

    public void createAndShowGUI() {
        chartPanel = new ChartPanel(chart);
	Thoth thoth = this.thoth;
        // Save As in the chart's popup menu starts in the workingDir property; if that property is
        // absent, new File(null) throws NullPointerException.
        String workingDir = Thoth.getProperties().
	    getProperty("workingDir");
        chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
	MouseHandler mouseHandler = new MouseHandler();
	chartPanel.addChartMouseListener(mouseHandler);
	// Drag zooming is turned on, with the zoom rectangle drawn as an outline rather than filled.
	chartPanel.setMouseZoomable(true,false);
        chartPanel.setPreferredSize(new Dimension(xSize,ySize));
        add(chartPanel);
	closeButton = new JButton("Close");
	closeButton.setActionCommand("closeButton");
	closeButton.addActionListener(this);
	add(closeButton);
        frame = new JFrame("2-D Histogram Plot of Query Results");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	setOpaque(true);
	frame.setContentPane(this);
        frame.pack();
	// The window opens 100 pixels right of and below the main panel's top-left corner;
	// getLocationOnScreen needs that panel to be showing on screen.
	Point pointOfMainGUI = thothPanel.getLocationOnScreen();
	Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
	    (int) pointOfMainGUI.getY() + 100);
	frame.setLocation(pointOfFrame);
	// Pressing Enter triggers Close through the default button.
	frame.getRootPane().setDefaultButton(closeButton);
	closeButton.requestFocus();
        frame.setVisible(true);
    }

    public void actionPerformed(ActionEvent evt) {
	if (evt.getActionCommand().equals("closeButton"))
	    frame.dispose();
    }

    /**
     * Like actionPerformed, this needs createAndShowGUI to have run first, because frame is null
     * until then.
     */
    public void dispose() {
	frame.dispose();
    }

    /**
     * A click shows the crosshairs and a subtitle with the data coordinates and the block's z
     * value; moving the mouse hides them and restores the blank placeholder, so the readout lasts
     * only until the pointer moves.
     */
    private class MouseHandler implements ChartMouseListener {
	public void chartMouseClicked(ChartMouseEvent event) {
	    ChartEntity chartentity = event.getEntity();
	    // A click that hits no chart entity is ignored.
	    if (chartentity == null) return;
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);
	    MouseEvent tr = event.getTrigger();
	    int mouseX = tr.getX();
	    int mouseY = tr.getY();
	    Point2D p = 
		chartPanel.translateScreenToJava2D(new Point(mouseX,mouseY));
	    Rectangle2D plotArea = chartPanel.getChartRenderingInfo().
		getPlotInfo().getDataArea();
	    ValueAxis domainAxis = plot.getDomainAxis();
	    RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
	    ValueAxis rangeAxis = plot.getRangeAxis();
	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
	    // With invertPlot the domain axis runs vertically, so x comes from the vertical screen
	    // coordinate and y from the horizontal one.
	    double chartX = domainAxis.java2DToValue(invertPlot ? p.getY() : p.getX(),plotArea,
		domainAxisEdge);
	    double chartY = rangeAxis.java2DToValue(invertPlot ? p.getX() : p.getY(), plotArea,
		rangeAxisEdge);
	    // The rounded offset from the lower bound, in blocks, gives the column and the row.
	    // Example: xMin 0, blockWidth 0.5 and chartX 1.3 give 2.6, so j is 3; the index then
	    // follows the same row-major order as computeHistogram2D.
	    int j = ExtendedMath.nint((chartX - xMin)/blockWidth);
	    int i = ExtendedMath.nint((chartY - yMin)/blockHeight);
	    int index = i*nBins + j;
	    String chartZ = null;
	    try {
		// Shows adz after clamping, so in log mode this is the log10 value. Negative cells,
		// columns outside the grid and indexes past either end of the array are reported as "NaN".
		if (j >= 0 && j < nBins && adz[index] >= 0.)
		    chartZ = String.format("%f",adz[index]);
		else
		    chartZ = "NaN";
	    }
	    catch (ArrayIndexOutOfBoundsException aioobe) {
		    chartZ = "NaN";
	    }
	    // Replacing subtitle 0 relies on the placeholder added in createChart staying first.
	    chart.removeSubtitle(chart.getSubtitle(0));
	    TextTitle subtitle = new TextTitle(
		String.format("Clicked at (X, Y, Z) = (%e, %e, %s)",
		chartX,chartY,chartZ));
	    chart.addSubtitle(0,subtitle);
	    // The click restores the default cursor, and the next move sets the crosshair cursor
	    // again.
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void chartMouseMoved(ChartMouseEvent event) {
            plot.setDomainCrosshairVisible(false);
            plot.setRangeCrosshairVisible(false);
	    chart.removeSubtitle(chart.getSubtitle(0));
	    TextTitle subtitle = new TextTitle("     ");
	    chart.addSubtitle(0,subtitle);
	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}
    }
}
