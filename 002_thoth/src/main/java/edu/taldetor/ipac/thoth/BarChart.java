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

/**
 * <pre>
 * Creates and displays a bar chart for a specified list of PlotData1D objects.
 * Multiple series may be plotted.
 *
 * </pre>
 *
 */
public class BarChart extends JPanel implements ActionListener {

	// data fields
	private boolean invertPlot;
	private boolean invertRangeAxis;
	private boolean showBarOutline;
	private boolean make3D;
	private boolean showDomainAxisGridlines = true;
	private boolean showRangeAxisGridlines = true;
	private boolean showRangeAxisMinorGridlines = true;
	
	private int yAxisType;	// 0 = Linear, otherwise Log
	private int nSeries;
	private int barLabelFontSize;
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
	
	private List<PlotData1D> plotDataList;
	
	private Thoth thoth;
	private ThothPanel thothPanel;
	private ChartPanel chartPanel;
	private CategoryPlot plot;
	
	private List<GraphLabel> graphLabels;
	private List<GraphMarkline> graphMarklines;
	
	private JOptionPane helpDialog;
	
	private String categories [];
	
	private JFreeChart chart = null;
	
	/**
	 * <pre>
	 * 
	 * Constructor for BarChart class.
	 * 
	 * </pre>
	 * 
	 */
	public BarChart (
		Thoth t,
		String title, 
		int ptfs,
		String xatit, 
		String yatit,
		int xs,
		int ys,
		List<PlotData1D> pd, 
		boolean m, 
		boolean ip, 
		boolean ira,
		boolean sbo,
		int yatyp, 
		double ymin, 
		double ymax, 
		int fs,
		boolean sdagl,
		boolean sragl,
		boolean sramngl,
		String ynf,
		List<GraphLabel> gl,
		List<GraphMarkline> gm) {
		
		// The caller must pass a non-null Thoth whose panel is retained, because createAndShowGUI
		// positions the window relative to that panel.
		this.thoth  = t;
		this.thothPanel = this.thoth.getThothPanel();
		this.chartTitle = title;
		this.plotTitleFontSize = ptfs;
		this.xAxisTitle = xatit;
		this.yAxisTitle = yatit;
		this.xSize = xs;
		this.ySize = ys;
		this.plotDataList = pd;
		this.make3D = m;
		this.invertPlot = ip;
		this.invertRangeAxis = ira;
		this.showBarOutline = sbo;
		this.yAxisType = yatyp;
		this.yMin = ymin;
		this.yMax = ymax;
		this.barLabelFontSize = fs;
		this.showDomainAxisGridlines = sdagl;
		this.showRangeAxisGridlines = sragl;
		this.showRangeAxisMinorGridlines = sramngl;
		this.yAxisFormat = ynf;
		
		this.graphLabels = gl;
		this.graphMarklines = gm;
		
		// createDataset must run before createChart. It sets nSeries, which decides whether the
		// legend is shown.
		CategoryDataset dataset = createDataset();
		chart = createChart(dataset);
		
		chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		
	} // end BarChart constructor method
	
	
	/**
	 * <pre>
	 * 
	 * Private helper method to create CategoryDataset from data in plotDataList.
	 * 
	 * </pre>
	 * 
	 */
	private CategoryDataset createDataset() {
		
	    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	    Iterator<PlotData1D> it = this.plotDataList.iterator();
	    int j = 0;
	    while (it.hasNext()) {
	    	PlotData1D plotData = it.next();
	    	// This is replaced by each series in turn, so after the loop it holds the last series'
	    	// names. Each series' values are still keyed by that series' own names.
	    	this.categories = plotData.getDataNames();
	    	double values[] = plotData.getDataValues();
	    	j++;
	    	for (int i = 0; i < values.length; i++) {
	    		String name;
	    		// A series with no names array falls back to its value index as the category, e.g.
	    		// "0", "1", "2".
	    		try {
	    			name = this.categories[i];
	    		}
	    		catch (NullPointerException e) {
	    			name = String.format("%d", i);
	    		}
	    		// Adding a second value under the same series and category replaces the first.
	    		// Duplicate names within one series therefore keep only the last value.
	    		dataset.addValue(values[i], plotData.getSeriesName(), name);
	    	}
	    }
	    this.nSeries = j;
	   
	    return dataset;
	    
	} // end createDataset method
	
	
	/**
	 * <pre>
	 * 
	 * Private helper method to create chart.
	 * 
	 * </pre>
	 * 
	 */
	private JFreeChart createChart(CategoryDataset dataset) {
	
		// Setting orientation
		PlotOrientation plotOrientation = PlotOrientation.VERTICAL;
		if(this.invertPlot) {
			plotOrientation = PlotOrientation.HORIZONTAL;
		} 
		
		// Determining whether to include legend
		boolean includeLegend = false;
		// A legend is only built for two or more series; with one series getLegend() returns null
		// below.
		if(this.nSeries > 1) {
			includeLegend = true;
		}
		
		// Now make the chart
		this.chart = null;
		if(this.make3D) {
			// 3D bar chart
			this.chart = ChartFactory.createBarChart3D(
				this.chartTitle, 
				this.xAxisTitle, 
				this.yAxisTitle,
				dataset, 
				plotOrientation, 
				includeLegend, 
				true, 
				false);
		}
		else {
			// 2D bar chart
			this.chart = ChartFactory.createBarChart(
				this.chartTitle, 
				this.xAxisTitle, 
				this.yAxisTitle,
				dataset, 
				plotOrientation, 
				includeLegend, 
				true, 
				false);
		}
		this.chart.setBackgroundPaint(Color.white);
		
		LegendTitle legend = this.chart.getLegend();
		if(legend != null) {
			legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
		}
		
		// Setting plot title and font
		TextTitle newTitle = new TextTitle(this.chartTitle, new Font("SansSerif", Font.BOLD, this.plotTitleFontSize));
		this.chart.setTitle(newTitle);
		// This blank subtitle reserves index 0. Both mouse handlers remove and re-add subtitle 0
		// on every event, so it must exist before the panel receives mouse input.
		TextTitle subtitle = new TextTitle("     ");
		this.chart.addSubtitle(0, subtitle);
		
		// now set up plotting area
		plot = this.chart.getCategoryPlot();
		plot.setInsets(new RectangleInsets(10.0, 10.0, 10.0, 30.0));
		plot.setDomainCrosshairPaint(Color.red);
		plot.setRangeCrosshairPaint(Color.red);
		plot.setRangeCrosshairLockedOnData(false);
		plot.setBackgroundPaint(Color.white);
		if(this.showDomainAxisGridlines) {
			plot.setDomainGridlinesVisible(true);
			plot.setDomainGridlinePaint(Color.black);
		}
		else {
			plot.setDomainGridlinesVisible(false);	
		}
		if(this.showRangeAxisGridlines) {
			plot.setRangeGridlinesVisible(true);
			plot.setRangeGridlinePaint(Color.black);
		}
		else {
			plot.setRangeGridlinesVisible(false);
		}
		if(this.showRangeAxisMinorGridlines) {
			plot.setRangeMinorGridlinesVisible(true);
			plot.setRangeMinorGridlinePaint(Color.black);
		}
		else {
			plot.setRangeMinorGridlinesVisible(false);
		}
		
		// customize axes
		CategoryAxis categoryAxis = plot.getDomainAxis();
		categoryAxis.setLabelFont(new Font ("SansSerif", Font.BOLD, 24));
		categoryAxis.setTickLabelFont(new Font ("SansSerif", Font.PLAIN, this.barLabelFontSize));
		categoryAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		categoryAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		categoryAxis.setTickMarkStroke (new BasicStroke(1.5f));
		categoryAxis.setTickMarkOutsideLength (5.0f);
		
		// The bar-chart factories build a NumberAxis, which makes this cast hold. The log branch
		// may replace the axis, so everything from the font line onward styles whichever axis is
		// kept.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setInverted(this.invertRangeAxis);
		if(this.yAxisType == 0) {
			// Linear Y-Axis
			rangeAxis.setRange(this.yMin, this.yMax);
		}
		else {
			// Log Y-Axis
			if(this.yMin > 0.0) {
				LogarithmicAxis rangeLogAxis = new LogarithmicAxis(this.yAxisTitle);
				rangeLogAxis.setExpTickLabelsFlag(false);
				rangeLogAxis.setLog10TickLabelsFlag(false);
				// Both limits snap outward to whole decades. For example, yMin = 3.2 and yMax =
				// 450 give lower = 10^0 = 1 and upper = 10^(1+2) = 1000.
				double lower = Math.pow(10.0D, Math.floor(Math.log10(this.yMin)));
				double upper = Math.pow(10.0D, 1.0 + Math.floor(Math.log10(this.yMax)));
				rangeLogAxis.setRange(lower, upper);
				rangeLogAxis.setInverted(this.invertRangeAxis);
				rangeAxis = rangeLogAxis;
			}
		}
		rangeAxis.setLabelFont(new Font ("SansSerif", Font.BOLD, 24));
		rangeAxis.setTickLabelFont(new Font ("SansSerif", Font.PLAIN, 24));
		rangeAxis.setLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		rangeAxis.setTickLabelInsets(new RectangleInsets(10.0, 10.0, 10.0, 10.0));
		rangeAxis.setTickMarkStroke (new BasicStroke(1.5f));
		rangeAxis.setTickMarkOutsideLength (5.0f);
		// yAxisFormat must be a valid DecimalFormat pattern. A malformed pattern throws
		// IllegalArgumentException here and aborts construction.
		DecimalFormat  yDecimalFormat = new DecimalFormat(yAxisFormat);
		rangeAxis.setNumberFormatOverride(yDecimalFormat);
		// Without this call a newly built log axis would never reach the plot.
		plot.setRangeAxis(rangeAxis);
		
		// Customize the renderer
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		if(this.showBarOutline) {
			renderer.setDrawBarOutline(true);
		}
		else {
			renderer.setDrawBarOutline(false);
		}
		
		// Paint index j follows list order, which matches the dataset row order only while every
		// series name is distinct. Equal names merge into one dataset row and shift the colors.
		Iterator<PlotData1D> it = this.plotDataList.iterator();
	    int j = 0;
	    while (it.hasNext()) {
	    	PlotData1D plotData = it.next();
	    	String seriesColor = plotData.getSeriesColor();
	    	Color c = ColorPalette.getColor(seriesColor);
	    	renderer.setSeriesPaint(j, c);
	    	j++;
	    }
	   
	  	// Add labels and marklines to plot if given
		GraphAnnotations graphAnnotations = new GraphAnnotations();
		graphAnnotations.addGraphLabels(this.graphLabels, this.plot);
		graphAnnotations.addGraphMarklines(this.graphMarklines, this.plot);
		
		return this.chart;
		
	} // end createChart method
	
	
	/**
	 * <pre>
	 * 
	 * Output chart to PNG file.
	 * 
	 * </pre>
	 * 
	 */
	public void saveChartAsPNG(String file) {
		
		File f = new File(file);
		try {
			// The PNG uses the same xSize by ySize as the on-screen panel.
			ChartUtilities.saveChartAsPNG(f, this.chart, this.xSize, this.ySize);
		} 
		catch (IOException ioe) {
			// The failure is printed and rethrown unchecked, so the caller is told the file was not written.
			System.out.printf("Raised IOException for file = %s\n", file);
			throw new UncheckedIOException(ioe);
		}
		
	} // end saveChartAsPNG method
	
	
	
	/**
	 * <pre>
	 * 
	 * Method to display the plot.
	 * 
	 * </pre>
	 * 
	 */
	public void createAndShowGUI() {
		
		// Set up chart panel
		this.chartPanel = new ChartPanel(this.chart);
		this.chartPanel.setPreferredSize(new Dimension(this.xSize, this.ySize));
		Thoth thoth = this.thoth;
		String workingDir = Thoth.getProperties().getProperty("workingDir");
		// The "workingDir" property must be present; new File(null) throws NullPointerException.
		this.chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
		MouseHandler mouseHandler = new MouseHandler();
		this.chartPanel.addChartMouseListener(mouseHandler);
		add(this.chartPanel);
		
		this.closeButton = new JButton("Close");
		this.closeButton.setActionCommand("closeButton");
		this.closeButton.addActionListener(this);
		add(this.closeButton);
		
		// create the frame
		this.frame = new JFrame("Bar Chart");
		this.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setOpaque(true);  // content panes must be opaque
		this.frame.setContentPane(this);
		
		// display the window
		this.frame.pack();
		// Place the frame offset from the main window's location
		Point pointOfMainGUI = this.thothPanel.getLocationOnScreen();
		Point pointOfFrame   = new Point((int) pointOfMainGUI.getX()+100, (int) pointOfMainGUI.getY()+100);
		this.frame.setLocation(pointOfFrame);
		// Pressing Enter anywhere in the window triggers Close.
		this.frame.getRootPane( ).setDefaultButton(this.closeButton);
		this.closeButton.requestFocus();
		this.frame.setVisible(true);
		
	} // end createAndShowGUI method
	
	
	/**
	 * <pre>
	 * 
	 * Class to handle mouse interactions for chart panel.
	 * 
	 * 
	 * </pre>
	 * 
	 *
	 */
	private class MouseHandler implements ChartMouseListener {
		
		@Override
		public void chartMouseClicked(ChartMouseEvent event) {
			
			// Find out which item is under the cursor when the mouse button is clicked
			ChartEntity chartentity = event.getEntity();
			// Clicks outside every chart entity leave the crosshairs and the subtitle unchanged.
			if(chartentity == null) return;
			
			// Make crosshairs visible
			plot.setDomainCrosshairVisible(true);
			plot.setRangeCrosshairVisible(true);
			
			// Clicks that aren't on a category still report the Y value
			MouseEvent tr = event.getTrigger();
			int mouseX = tr.getX();
			int mouseY = tr.getY();
			
			// Get the category name and index (set to default if not on a category)
			int index = -1;
			String categoryName = null;
			
			// A point over a non-category entity fails the cast, so index stays -1 and only the Y
			// value is reported.
			try {
				CategoryItemEntity entity = (CategoryItemEntity) chartPanel.getEntityForPoint(mouseX, mouseY);
				index = entity.getCategoryIndex();
				categoryName = entity.getCategory().toString();
			}
			catch(ClassCastException e) {
				// not on a category; keep defaults
			}
			
			// Get chart Y value
		    Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
		    // The data area comes from the most recent paint, so the Y value matches what is
		    // currently drawn.
		    Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
		    ValueAxis rangeAxis = plot.getRangeAxis();
		    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
		    double chartY = rangeAxis.java2DToValue(plot.getOrientation() == PlotOrientation.HORIZONTAL ? p.getX() : p.getY(), plotArea, rangeAxisEdge);
			
			// Index 0 is the reserved subtitle slot. Removing it first keeps the title stack from
			// growing with each click.
			chart.removeSubtitle(chart.getSubtitle(0));
		    
			// Chart shows subtitle containing category name and Y value if cursor is on a category,
			// and only Y value otherwise
			TextTitle subtitle = null;
			if(index != -1) {
				System.out.printf("categoryIndex, categoryName, chartY = %d, %s, %e\n", index, categoryName, chartY);
				subtitle = new TextTitle(String.format("Clicked at (category, Y) = (%s, %e)", categoryName, chartY));
			}
			else {
				System.out.printf("chartY = %e\n", chartY);
				subtitle = new TextTitle(String.format("Clicked at (Y) = (%e)", chartY));
			}
			
			chart.addSubtitle(0, subtitle);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
		} // end chartMouseClicked method
		
		/**
		 * <pre>
		 * 
		 * Method invoked when mouse is moved.
		 * 
		 * </pre>
		 * 
		 */
		@Override
		public void chartMouseMoved(ChartMouseEvent event) {
			
			// Remove crosshairs
			plot.setDomainCrosshairVisible(false);
			plot.setRangeCrosshairVisible(false);
			
			// Any mouse movement clears the click message, so it stays visible only until the
			// pointer moves.
			chart.removeSubtitle(chart.getSubtitle(0));
			TextTitle subtitle = new TextTitle("     ");
			chart.addSubtitle(0, subtitle);
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			
		} // end chartMouseMoved method
				
	} // end MouseHandler class


	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Only the Close button's command is handled; other action events are ignored.
		if(evt.getActionCommand().equals("closeButton"))
	   		this.frame.dispose();
		
	} // end actionPerformed method
	
	
	/**
	 * <pre>
	 * 
	 * Method so that this panel can close its window.
	 * 
	 * </pre>
	 * 
	 */
	public void dispose() {
		// frame is null until createAndShowGUI has run.
		this.frame.dispose();
	}
	
	
} // end BarChart class
