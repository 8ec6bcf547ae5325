/*
 * Builds a Swing panel showing a JFreeChart histogram of one or more data series, with a Close
 * button, and can show it in its own frame. The constructor stores the preferences, then runs
 * createDataset before createChart, because createChart reads the series count that createDataset
 * sets in order to decide on a legend. createChart also stores the chart and plot in fields, and
 * the mouse handler uses those fields. createAndShowGUI must run before actionPerformed or
 * dispose, since only it creates the frame those methods close. On a click the handler shows red
 * crosshairs and the clicked point in data units as subtitle 0; moving the mouse hides them again.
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
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import edu.taldetor.ipac.thoth.PlotData1D;
import edu.taldetor.ipac.thoth.LogarithmicAxis;

/** Histogram plot for APT
 */
public class HistogramPlot extends JPanel implements ActionListener {
    // Preferences variables
	private boolean invertPlot;                  // Invert plot flag
	private int xSize;                // Preferred width of chart panel
	private int ySize;                // Preferred height of chart panel
	private int nBins;
	private int xLoc;                 // x location on screen at which to place popup
	private int yLoc;                 // y location on screen at which to place popup
	/**
	 * 0 gives the linear axis from the chart factory; any other value makes createChart build a
	 * LogarithmicAxis instead.
	 */
	private int xAxisType;
	/**
	 * Same rule as xAxisType, applied to the y-axis.
	 */
	private int yAxisType;
	/**
	 * Set by createDataset to the number of series added; createChart shows a legend only when it
	 * is above 1.
	 */
	private int nSeries;
	/**
	 * Together with xMax, this is the bin range shared by every series and the fixed range of the
	 * x-axis.
	 */
	private double xMin;
	private double xMax;
	private String chartTitle;        // Title of plot
	private String xAxisTitle;        // Title for x-axis
	private String yAxisTitle;        // Title for y-axis
	private String xAxisFormat;       // Number format for x-axis
	private String yAxisFormat;       // Number format for y-axis
	// GUI variables
	private JFrame frame;             // Highest level frame for HistogramPlot
	private JButton closeButton;      // Close histogram plot GUI
	// Other variables
	private double[] xData;                       // 1-D x image data 
	private List<PlotData1D> plotDataList;    // List of PlotData1D objects
    private ChartPanel chartPanel;            // Chart panel
    private JFreeChart chart;                 // Chart
    private XYPlot plot;                      // Plot
	// Object instances
	private ControlJFrame controlJFrame;
	
    public HistogramPlot(ControlJFrame cjf, String title, String xatit, String yatit, int xs, int ys,
    		             List<PlotData1D> pd, double xmin, double xmax, String xnf, String ynf, 
    		             int xatyp, int yatyp, boolean ip, int nb, int lx, int ly) {
 	    super();
 	    controlJFrame = cjf;
 	    // Place preferences into class variables
		chartTitle = title;
		xAxisTitle = xatit;
		yAxisTitle = yatit;
		xSize = xs;
		ySize = ys;
		plotDataList = pd;
		xMin = xmin;
		xMax = xmax;
		xAxisFormat = xnf;
		yAxisFormat = ynf;
		xAxisType = xatyp;
		yAxisType = yatyp;
		invertPlot = ip;
		nBins = nb;
		xLoc = lx;
		yLoc = ly;

		// The dataset must come first, because it sets nSeries, and createChart reads nSeries.
		HistogramDataset dataset = createDataset();
	    chart = createChart(dataset);
        chartPanel = new ChartPanel(chart);
        // Add mouseHandler to determine x and y-location of crosshairs
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);
        chartPanel.setMouseZoomable(true, false);
 	    chartPanel.setPreferredSize(new Dimension(xSize, ySize));
 	    add(chartPanel);
 	    
 	    // Close button
		closeButton = new JButton("Close");
		// actionPerformed compares against this exact string.
		closeButton.setActionCommand("closeButton");
		closeButton.addActionListener(this);
 		add(closeButton);
    }    
    
    private HistogramDataset createDataset() {
        HistogramDataset dataset = new HistogramDataset();
        int i=0;
        Iterator it = plotDataList.iterator();
    	while (it.hasNext()) {
    		PlotData1D pd = (PlotData1D)it.next();
    		double[] vals = pd.getDataValues();
    		int length = vals.length;
    		// The values are copied into a fresh array, so the dataset is never handed the array
    		// reference returned by getDataValues.
    		double[] xdata = new double[length];
    		for (int k=0; k<length; k++) {
    			xdata[k] = vals[k];
    		}
    		// Every series uses the same equal-width bins; for example, nBins = 10 with xMin = 0
    		// and xMax = 100 gives bins 10 wide. Series are added in list order, so the renderer
    		// loop in createChart can use the same index i.
    		dataset.addSeries(pd.getSeriesName(), xdata, nBins, xMin, xMax);
    		i++;
    	}
    	nSeries = i;
    	
    	return dataset;

    }

    private JFreeChart createChart(HistogramDataset dataset) {
    	PlotOrientation plotOrientation;
    	// A horizontal orientation draws the bars sideways, with the domain along the vertical
    	// screen axis; the mouse handler checks for this when converting clicks.
    	if (invertPlot) {
    		plotOrientation = PlotOrientation.HORIZONTAL;
    	}
    	else {
    		plotOrientation = PlotOrientation.VERTICAL;
    	}
    	boolean includeLegend = false;
    	if (nSeries > 1) {
    		includeLegend = true;
    	}
        // The arguments after orientation are legend, tooltips (on) and URLs (off); the chart
        // field is assigned here as well as returned.
        chart = ChartFactory.createHistogram(chartTitle, xAxisTitle, yAxisTitle, 
            	                             dataset, plotOrientation, includeLegend, true, false);
        chart.setBackgroundPaint(Color.white);
        // The blank subtitle is inserted at index 0, ahead of any legend, so the mouse handler can
        // always remove and replace subtitle 0 without touching the legend.
        TextTitle subtitle = new TextTitle("     ");
        chart.addSubtitle(0, subtitle);
        
        // The mouse handler reads this field to set crosshairs and convert clicks.
        plot = (XYPlot)chart.getPlot();
        plot.setDomainCrosshairVisible(true); 
        plot.setRangeCrosshairVisible(true);
        plot.setDomainCrosshairPaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        // With locking off, the crosshairs stay where the plot puts them rather than snapping to
        // the nearest data item.
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairLockedOnData(false);
        
        // Format x and y axes
        NumberAxis domainAxis;
        // The linear case reuses the factory's axis; the log case builds a new axis, which
        // setDomainAxis installs further down.
        if (xAxisType == 0) {
        	// Linear x-axis
        	domainAxis = (NumberAxis)plot.getDomainAxis();
        	domainAxis.setRange(xMin, xMax);
        	DecimalFormat xDecimalFormat = new DecimalFormat(xAxisFormat);
        	domainAxis.setNumberFormatOverride(xDecimalFormat);
        }
        else {
        	// Logarithmic (base 10) x-axis
    		LogarithmicAxis domainLogAxis = new LogarithmicAxis(xAxisTitle, xAxisFormat);
    		domainLogAxis.setRange(xMin, xMax);
    		domainLogAxis.setupNumberFmtObj(xAxisFormat);
    		domainAxis = domainLogAxis;        		
        }
        // Fonts and insets are applied after the if/else, so either kind of axis gets them.
        domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        domainAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        domainAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        domainAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));

        NumberAxis rangeAxis;
        // A linear y-axis keeps the factory's automatic range, since no range is set here.
        if (yAxisType == 0) {
        	// Linear y-axis
        	rangeAxis = (NumberAxis)plot.getRangeAxis();
        }
        else {
        	// Logarithmic (base 10) y-axis
    		LogarithmicAxis rangeLogAxis = new LogarithmicAxis(yAxisTitle, yAxisFormat);
    		rangeLogAxis.setAllowNegativesFlag(true);
    		rangeLogAxis.setupSmallLogFlag();
    		rangeLogAxis.setupNumberFmtObj(yAxisFormat);
    		rangeAxis = rangeLogAxis;
        }
		// Unlike the x-axis, the y-axis receives the DecimalFormat override in both the linear and
		// the logarithmic case.
		DecimalFormat yDecimalFormat = new DecimalFormat(yAxisFormat);
		rangeAxis.setNumberFormatOverride(yDecimalFormat);
        rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 24));
        rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
        plot.setDomainAxis(domainAxis);
        plot.setRangeAxis(rangeAxis);
        
        // Format title
        TextTitle title = chart.getTitle();
        title.setFont(new Font("SansSerif", Font.BOLD, 24));
        chart.setTitle(title);
        
        // Format plot itself
        plot.setBackgroundPaint(Color.white);
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);
	    plot.setInsets(new RectangleInsets(10.0, 50.0, 10.0, 100.0));
	    plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        
        // Set bar colors
        XYBarRenderer renderer = (XYBarRenderer)plot.getRenderer();
        renderer.setShadowVisible(false);
        renderer.setBarPainter(new StandardXYBarPainter());

        // The index i follows the same list order as createDataset, so each colour lands on its
        // own series.
        int i=0;
        Iterator it = plotDataList.iterator();
    	while (it.hasNext()) {
    		PlotData1D plotData = (PlotData1D)it.next();
    		String seriesColor  = plotData.getSeriesColor();
    		// Used as the alpha of java.awt.Color, which accepts only 0 to 255 and throws
    		// IllegalArgumentException outside that range.
    		int alpha = plotData.getSeriesOpacity();        	    			

    		// The name match is case-sensitive; a series whose name matches none of these keeps
    		// the renderer's default paint.
    		if (seriesColor.equals("Black")) {
    			renderer.setSeriesPaint(i, new Color(0, 0, 0, alpha));
    		}
    		else if (seriesColor.equals("Red")) {
    			renderer.setSeriesPaint(i, new Color(255, 0, 0, alpha));
    		}
    		else if (seriesColor.equals("Green")) {
    			renderer.setSeriesPaint(i, new Color(0, 255, 0, alpha));
    		}
    		else if (seriesColor.equals("Blue")) {
    			renderer.setSeriesPaint(i, new Color(0, 0, 255, alpha));
    		}
    		else if (seriesColor.equals("Orange")) {
    			renderer.setSeriesPaint(i, new Color(255, 100, 0, alpha));
    		}
    		else if (seriesColor.equals("Magenta")) {
    			renderer.setSeriesPaint(i, new Color(255, 0, 255, alpha));
    		}
    		else if (seriesColor.equals("Yellow")) {
    			renderer.setSeriesPaint(i, new Color(255, 255, 0, alpha));
    		}
    		else if (seriesColor.equals("Cyan")) {
    			renderer.setSeriesPaint(i, new Color(0, 255, 255, alpha));
    		}
    		else if (seriesColor.equals("Pink")) {
    			renderer.setSeriesPaint(i, new Color(255, 192, 203, alpha));
    		}
    		else if (seriesColor.equals("Gray")) {
    			renderer.setSeriesPaint(i, new Color(183, 183, 183, alpha));
    		}
    		i++;
    	}

        return chart;

    }

    /**
     * Builds a new dataset and chart; because createChart reassigns the chart and plot fields, the
     * mouse handler then acts on this newer chart.
     */
    public JPanel createDemoPanel() {
        JFreeChart chart = createChart(createDataset());
        return new ChartPanel(chart);
    }

    /**
     * Create and show the GUI.
     */
    public void createAndShowGUI() {
        //Create and set up the window.
        frame = new JFrame("Histogram Plot");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        //Set up content pane; note that the components are custom subclasses of JPanel
        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);
		frame.pack();
		
		// Location relative to the location of the main GUI plus some offset
		Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
		// The frame is offset from the control frame's screen position; for example, a control
		// frame at (100, 200) with xLoc 50 and yLoc 30 places it at (150, 230).
		// getLocationOnScreen throws IllegalComponentStateException if the control frame is not
		// showing.
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+xLoc, (int)pointOfMainGUI.getY()+yLoc);
		frame.setLocation(pointOfFrame);
		// Making Close the default button means pressing Enter closes the window.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();
		frame.setVisible(true);
    }

    /**
     * Handle user actions.
     */
    public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("closeButton")) {
			frame.dispose();
		}	 
    }
    
    /**
     * The frame field is null until createAndShowGUI has run.
     */
    public void dispose() {
    	frame.dispose();
    }

    /**
     * ChartMouseListener to determine cursor position on the plot in data coordinates
     */
    private class MouseHandler implements ChartMouseListener {
    	public void chartMouseClicked(ChartMouseEvent event) {
    		ChartEntity chartentity = event.getEntity();
    		// Clicks that land on no chart entity leave the crosshairs and the subtitle unchanged.
    		if (chartentity == null) {
    			return;
    		}
    		plot.setDomainCrosshairVisible(true);        
    		plot.setRangeCrosshairVisible(true);
    		// Get the relevant window event when clicking within the plot region
    		MouseEvent tr = event.getTrigger();
    		int mouseX = tr.getX();
    		int mouseY = tr.getY();
    		// Converts panel pixels into the chart's Java2D space, which can differ from the panel
    		// when the chart is drawn scaled.
    		Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
    		// This is the data area from the last rendering, and it is the rectangle the axes map
    		// values against.
    		Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
    		ValueAxis domainAxis = plot.getDomainAxis();
    		RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
    		ValueAxis rangeAxis = plot.getRangeAxis();
    		RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
    		// In horizontal orientation the domain runs along screen y and the range along screen
    		// x, so the two coordinates are swapped below.
    		boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
    		double chartX = domainAxis.java2DToValue(horizontal ? p.getY() : p.getX(), plotArea, domainAxisEdge);
    		double chartY = rangeAxis.java2DToValue(horizontal ? p.getX() : p.getY(), plotArea, rangeAxisEdge);

    		// Remove old subtitle in order to display current position
    		chart.removeSubtitle(chart.getSubtitle(0));
    		// %e prints scientific notation; for example, 12.5 is shown as 1.250000e+01.
    		TextTitle subtitle = new TextTitle(String.format("Clicked at (X, Y) = (%e, %e)",chartX,chartY));
    		chart.addSubtitle(0, subtitle);

    		// The cursor is set on this HistogramPlot panel, which contains the chart panel.
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	}

    	public void chartMouseMoved(ChartMouseEvent event) {
    		// Any mouse movement hides the crosshairs and blanks subtitle 0, so the click readout
    		// stays only until the mouse moves.
    		plot.setDomainCrosshairVisible(false);        
    		plot.setRangeCrosshairVisible(false);        

    		// Remove old subtitle
    		chart.removeSubtitle(chart.getSubtitle(0));
    		TextTitle subtitle = new TextTitle("     ");
    		chart.addSubtitle(0, subtitle);
    		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    	}
    }

}
