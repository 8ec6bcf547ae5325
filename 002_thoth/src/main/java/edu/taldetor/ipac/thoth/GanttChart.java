package edu.taldetor.ipac.thoth;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Gantt chart.
 * 
 */
public class GanttChart extends JPanel implements ActionListener 
{
    private boolean 		showDomainAxisGridlines;
    private boolean 		showRangeAxisGridlines;
    private int             plotTitleFontSize;
    private int             xSize;
    private int             ySize;
    private String          chartTitle;
    private String          categoryTitle;
    private String          dateTitle;
    private String          barColor;
    private String []       tasks;
    private String []       startDates;
    private String []       endDates;
    private JFrame          frame;
    private JButton         closeButton;
    private Thoth           thoth;
    private ThothPanel      thothPanel;
    private ChartPanel      chartPanel;
    private JFreeChart   	chart;
    private String          timestampFormat;
    private List<GraphLabel> graphLabels;

    /**
     * Builds the dataset and chart. If either step throws IllegalArgumentException, an error
     * dialog is shown and chart stays null.
     */
    public GanttChart(Thoth parent, String title, int titleFontSize, String categoryLabel, 
    				  String dateLabel, int width, int height, String format, String color, 
    				  String [] taskNames, String [] starts, String [] ends, 
    				  boolean domainGridlines, boolean rangeGridlines, List<GraphLabel> labels)
    {    	
    	thoth = parent;
    	thothPanel = thoth.getThothPanel();
    	chartTitle = title;
    	plotTitleFontSize = titleFontSize;
    	categoryTitle = categoryLabel;
    	dateTitle = dateLabel;
    	xSize = width;
    	ySize = height;
    	timestampFormat = format;
    	barColor = color;
    	tasks = taskNames;
    	startDates = starts;
    	endDates = ends;
    	showDomainAxisGridlines = domainGridlines;
    	showRangeAxisGridlines = rangeGridlines;
        graphLabels = labels;

        System.out.printf("timestampFormat = [%s]\n", timestampFormat);

        IntervalCategoryDataset dataset = null;

        try {

            // create a dataset into which we will place our data...
            dataset = createDataset();
            // create a chart...
            chart = createChart(dataset);

        } catch (IllegalArgumentException  ex) {

            // throw up an alert about the illegal argument exception (e.g., illegal timestamp format)...
            JOptionPane.showMessageDialog(null,
                "Try changing the timestamp format to conform to the data.\nE.g., yyyy-MM-dd, HH:mm:ss, or some combination thereof.",
                "Illegal Argument Exception Raised!", JOptionPane.ERROR_MESSAGE,
                thoth.getImageIcon());
            dispose();
        }        

        // add padding to the chart...
        if (chart != null)
    	    chart.setPadding(new RectangleInsets(10,10,10,10));
    	
    }

    /**
     * Creates a dataset with a single series holding one task per entry.
     *
     * @return the dataset.
     */
    private IntervalCategoryDataset createDataset() throws IllegalArgumentException {

        // Two formatters are created, one for start dates and one for end dates, from the same
        // user-supplied pattern. The SimpleDateFormat constructor itself throws
        // IllegalArgumentException for a bad pattern, which the constructor's catch reports.
        SimpleDateFormat df = new SimpleDateFormat(timestampFormat);
        SimpleDateFormat df2 = new SimpleDateFormat(timestampFormat);

        // set parsing to be lenient...
        df.setLenient(true);
        df2.setLenient(true);

        final TaskSeries series = new TaskSeries("series");
 
        // startDates and endDates must have at least tasks.length entries. An empty tasks array
        // gives an empty series and an empty chart.
        for (int k=0; k<tasks.length; k++) {

        	System.out.printf("k, task, startDate, endDate = %d, %s, %s, %s\n", k, tasks[k], startDates[k], 
        					  endDates[k]);

            // With a ParsePosition, parse returns null instead of throwing when the text does not
            // match. Text after the matched prefix is ignored.
            Date sd = df.parse(startDates[k], new ParsePosition(0));
            if (sd == null)
                System.out.println("Null returned from parsing start date/time...");
        	Date ed = df2.parse(endDates[k], new ParsePosition(0));
            Task task;
            // A null or unparseable date reaches the Task constructor here. Both failure kinds are
            // turned into IllegalArgumentException, because that is the only type the constructor
            // catches to show its dialog.
            try {
                task = new Task(tasks[k], sd, ed);
            } catch (IllegalArgumentException ex) {
            	System.out.println("IllegalArgumentException message: "+ex.getMessage());
                throw new IllegalArgumentException(ex.getMessage(), ex.getCause());
            } catch (NullPointerException npe) {
            	System.out.println("NullPointerException message: "+npe.getMessage());
                throw new IllegalArgumentException(npe.getMessage(), npe.getCause());
            }
    		series.add(task);
        }

        final TaskSeriesCollection dataset = new TaskSeriesCollection();
        dataset.add(series);

        return dataset;

    }

    /**
     * Creates a chart.
     *
     * @param dataset  the data for the chart.
     *
     * @return a chart.
     */
    private JFreeChart createChart(final IntervalCategoryDataset dataset) {

        // The legend is off because the chart always has exactly one series.
        JFreeChart chart = ChartFactory.createGanttChart(
        		chartTitle,    	
        		categoryTitle,		// domain axis label
        		dateTitle,			// range axis label
                dataset,            // data
                false,              // include legend
                true,               // tooltips
                false               // urls
            );

        // set the chart title font...
        TextTitle newTitle = new TextTitle(chartTitle, new Font("SansSerif", Font.BOLD, plotTitleFontSize));
        chart.setTitle(newTitle);

        // chart background should be white...
        chart.setBackgroundPaint(Color.white);

        // set the plot background...
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setOutlineVisible(true);
        plot.setOutlinePaint(Color.black);
        plot.setInsets(new RectangleInsets(10,50,10,100));
        plot.setAxisOffset(new RectangleInsets(0,0,0,0));

   		if( showDomainAxisGridlines ) {
	        plot.setDomainGridlinesVisible(true);
	        plot.setDomainGridlinePaint(Color.black);
   		}
   		else {
   			plot.setDomainGridlinesVisible(false);
   		}
        
   		if( showRangeAxisGridlines ) {
	        plot.setRangeGridlinesVisible(true);
	        plot.setRangeGridlinePaint(Color.black);
   		}
   		else {
   			plot.setRangeGridlinesVisible(false);
   		}

        // prettify range axis...
        final DateAxis dateAxis = (DateAxis) plot.getRangeAxis();
        dateAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        dateAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 18));
        dateAxis.setLabelInsets(new RectangleInsets(10,10,10,10));
        dateAxis.setTickLabelInsets(new RectangleInsets(10,10,10,10));
        dateAxis.setTickMarkStroke(new BasicStroke((float)1.5));
        dateAxis.setTickMarkOutsideLength(5.0F);

        // prettify domain axis...
        final CategoryAxis categoryAxis = (CategoryAxis) plot.getDomainAxis();
        categoryAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 24));
        categoryAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 18));
        categoryAxis.setLabelInsets(new RectangleInsets(10,10,10,10));
        categoryAxis.setTickLabelInsets(new RectangleInsets(10,10,10,10));
        categoryAxis.setTickMarkStroke(new BasicStroke((float)1.5));
        categoryAxis.setTickMarkOutsideLength(5.0F);

        final GanttRenderer renderer = (GanttRenderer) plot.getRenderer();
        renderer.setSeriesPaint(0, ChartColor.BLACK);
        renderer.setShadowVisible(false);
        renderer.setBarPainter(new StandardBarPainter());
        // The bar colour applies to series 0, the only series in the dataset.
        Color c = ColorPalette.getColor(barColor);
        Paint gp = c;
        renderer.setSeriesPaint(0, gp);

        // add a blank subtitle as spacing above the plot...
        TextTitle subtitle = new TextTitle("     ");
        // chartMouseMoved removes and re-adds the subtitle at index 0, so this spacer must stay
        // the first subtitle.
        chart.addSubtitle(0, subtitle);

        // handle any labels that might be associated with the graph...
        GraphAnnotations graphAnnotations = new GraphAnnotations();
        graphAnnotations.addGraphLabels(graphLabels, plot); 

        return chart;

    }

    /*
     * Save a chart image to a file in PNG format.
     */
    public void saveChartAsPNG(String file)
    {
		// An IOException is logged and rethrown unchecked, so the caller can tell that the save failed.
		File f = new File(file);
        try {		
			ChartUtilities.saveChartAsPNG(f, chart, xSize, ySize);	
        } catch ( IOException ioe ) {
        	System.out.printf("Raised IOException for file = %s\n", file);
        	throw new UncheckedIOException(ioe);
        }
    }    	

    /*
     * Create and show the Gantt chart GUI.
     */
    public void createAndShowGUI()
    {
    	// Create a panel for displaying the chart.
        chartPanel = new ChartPanel(chart);
    	Thoth thoth = this.thoth;
    	// The workingDir property must be set; new File(null) throws NullPointerException.
    	String workingDir = Thoth.getProperties().getProperty("workingDir");
    	chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
        // The on-screen size matches the size used by saveChartAsPNG.
        chartPanel.setPreferredSize(new java.awt.Dimension(xSize, ySize));

        // Add a mouse handler to the chart panel.
        MouseHandler mouseHandler = new MouseHandler();
        chartPanel.addChartMouseListener(mouseHandler);
       	add(chartPanel);

        // Button panel gets created programmatically...
        JPanel buttonPanel = new JPanel();
        GridLayout buttonPanelLayout = new GridLayout(1,1,10,0); // 1 row, 1 column, 10 pixel horizontal gap, 0 pixels vertical gap
        buttonPanel.setLayout(buttonPanelLayout);

        // Add the close button
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        // The chart panel goes in first, then the button row, using the panel's default layout.
        add(buttonPanel);

 		// Get a new graphics JFrame instance.
    	frame = new JFrame("Gantt Chart");
    	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);

        // The frame is packed before it is positioned so that its size is final.
        frame.pack();

        // Put the new frame into position (using the known location of the main GUI frame, namely, thoth, as reference).
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100);
        frame.setLocation(pointOfFrame);

        // Set the initial default button...
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();

        frame.setVisible(true);

    }

    /*
     * Close the Gantt chart GUI.
     */
    public void actionPerformed(ActionEvent evt)
    {
        // The only action wired to this listener is the close button.
        if( evt.getActionCommand().equals("closeButton") )
        	frame.dispose();
    }    	

    /*
     * Close the Gantt chart GUI.
     */
    public void dispose()
    {
    	// The frame is created only in createAndShowGUI, so before that call there is nothing to
    	// close.
    	if ( frame != null )
    		frame.dispose();
    }
    
    /*
     * Members:  event handlers.
     */
    private class MouseHandler implements ChartMouseListener {
    	
	    	public void chartMouseClicked( ChartMouseEvent event) {
	    		
	    		// Handles a mouse click event from the user.
	    		
	    		ChartEntity chartentity = event.getEntity();
	    		// A click on empty space outside any entity changes nothing.
	    		if (chartentity == null) {
	    			return;
	    		}
	    		
	    		// Switch on the domain and range axis cross hairs...
	    	    final CategoryPlot plot = (CategoryPlot) chart.getPlot();
	    		// Click turns the crosshairs on; the next mouse move turns them off again.
	    		plot.setDomainCrosshairVisible(true);
	    		plot.setRangeCrosshairVisible(true);
	    		
	    		MouseEvent tr = event.getTrigger();
	    		int mouseX = tr.getX();
	    		int mouseY = tr.getY();
	
	    		int index = -1;
	    		String categoryName = null;
	    		
	    		try {

	    			// Get the category and index for the category... 
	    			
	        		CategoryItemEntity entity = (CategoryItemEntity) chartPanel.getEntityForPoint(mouseX, mouseY);
	        		index = entity.getCategoryIndex();
	        		categoryName = entity.getCategory().toString();
	        		
	        	} catch ( ClassCastException ce) {}
	    		
	    		System.out.println("chartMouseClicked at "+mouseX+" "+mouseY);
	
	    		// The panel may scale the chart when drawing it, so the mouse point is mapped into
	    		// chart space before it is converted to an axis value.
	    		Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
	    	    Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
	    	    DateAxis rangeAxis = (DateAxis) plot.getRangeAxis();
	    	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();

	    	    // On a DateAxis the value is milliseconds since the epoch, held as a double.
	    	    double chartY = rangeAxis.java2DToValue(p.getX(), plotArea, rangeAxisEdge);  	    

	    	    System.out.printf("categoryIndex, categoryName, chartY = %d, %s, %e\n", index, categoryName, chartY);
	    	    
	    	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    		
	    	}

	    	public void chartMouseMoved(ChartMouseEvent event) {
	    		
	    		// Hide the cross hairs, reset the blank subtitle and show a crosshair cursor.
	    		
	    	 	CategoryPlot plot = (CategoryPlot) chart.getPlot();
	    	    plot.setDomainCrosshairVisible(false);
	    	    plot.setRangeCrosshairVisible(false);
	    	    
	    	    // The spacer subtitle at index 0 is replaced on every mouse move, which keeps the
	    	    // title area the same height.
	    	    chart.removeSubtitle( chart.getSubtitle(0) );
	    	    TextTitle subtitle = new TextTitle("     ");
	    	    chart.addSubtitle(0, subtitle);
	    	    
	    	    // The crosshair cursor is shown while moving, and a click sets it back to the
	    	    // default.
	    	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	    		
	        }
     }

}
