/*
 * Builds a box-and-whisker chart from a list of PlotData1D summaries and shows it in its own
 * window beside the main Thoth panel. Each summary holds an average, median, 25th and 75th
 * percentile, minimum and maximum per named item. The constructor stores the settings, fills a
 * dataset through createDataset and styles the chart in createChart. createAndShowGUI must then be
 * called to build the ChartPanel, frame and mouse handler, which dispose and the Close button rely
 * on. A click adds red crosshairs and a readout subtitle, and moving the mouse clears them.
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
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Panel that hosts the chart and the Close button, and receives the button's action events.
 */
public
class BoxAndWhiskerChart
extends	JPanel
implements	ActionListener
{
	private	boolean				showDomainAxisGridlines;
	private	boolean				showRangeAxisGridlines;
	private	boolean				showWhiskersOnBoxes;
	private	boolean				invertPlot;
	private	boolean				plotAverageInBox;
	/**
	 * Set by createDataset to the number of PlotData1D entries it read.
	 */
	private	int				nSeries;
	private	int				plotTitleFontSize;
	private	int				xSize;
	private	int				ySize;
	private	int				xAxisLabelFontSize;
	private	int				yAxisLabelFontSize;
	private	String				chartTitle;
	private	String				xAxisTitle;
	private	String				yAxisTitle;
	/**
	 * DecimalFormat pattern used for the range axis tick labels.
	 */
	private	String				yAxisFormat;
	private	JButton				closeButton;
	private	JFrame				frame;
	private	List<PlotData1D>	plotDataList;
	private Thoth				thoth;
	private	ThothPanel			thothPanel;
	private	ChartPanel			chartPanel;
	private	JFreeChart			chart;
	private	CategoryPlot			plot;

	/**
	 * Registered on the ChartPanel in createAndShowGUI, so it only runs after that method.
	 */
	private
	class MouseHandler
	implements ChartMouseListener
	{
		public void chartMouseClicked( ChartMouseEvent event )
		{
			ChartEntity	chartentity	= event.getEntity();

			// A click on no entity changes nothing, so the previous crosshairs and subtitle stay.
			if (	chartentity == null )
			{
				return;
			}

			plot.setDomainCrosshairVisible( true );
			plot.setRangeCrosshairVisible( true );

			MouseEvent	tr		= event.getTrigger();
			int		mouseX		= tr.getX();
			int		mouseY		= tr.getY();
			int		index		= -1;
			try {
				// Points over the plot background or an axis give other entity types, so the cast
				// fails and index stays -1, which selects the Y-only readout.
				CategoryItemEntity	entity	= (CategoryItemEntity)chartPanel.getEntityForPoint( mouseX, mouseY );
				index			= entity.getCategoryIndex();
			} catch ( ClassCastException cce ) {
				// Not a category item; index stays -1
			}
			// The panel may scale the chart, so screen pixels are converted to chart space and
			// measured against the data area from the last render.
			Point2D		p		= chartPanel.translateScreenToJava2D( new Point( mouseX, mouseY ) );
			Rectangle2D	plotArea	= chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
			ValueAxis	rangeAxis	= plot.getRangeAxis();
			RectangleEdge	rangeAxisEdge	= plot.getRangeAxisEdge();
			// When the plot is inverted the range axis runs horizontally, so the x coordinate is
			// used. Example: vertical axis 0 to 100 drawn on a data area from y=50 to y=450 with
			// the axis on the left; a click at y=250 gives 100 - (200/400)*100 = 50.
			double		chartY		= rangeAxis.java2DToValue( plot.getOrientation() == PlotOrientation.HORIZONTAL ? p.getX() : p.getY(), plotArea, rangeAxisEdge );

			// Subtitle 0 is the placeholder added in createChart; removing it and adding the new
			// one back at index 0 keeps exactly one readout directly under the title.
			chart.removeSubtitle( chart.getSubtitle( 0 ) );

			TextTitle	subtitle	= null;

			if (	index != -1 )
			{
				System.out.printf( "categoryIndex, chartY = %d, %e\n", index, chartY );
				subtitle = new TextTitle( String.format( "Clicked at (categoryIndex, Y) = (%d, %e)", index, chartY ) );
			} else {
				System.out.printf( "chartY = %e\n", chartY );
				subtitle = new TextTitle( String.format( "Clicked at (Y) = (%e)", chartY ) );
			}

			chart.addSubtitle( 0, subtitle );

			setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}

		/**
		 * Every move hides the crosshairs and blanks the readout, so a click's result shows only
		 * until the mouse moves again.
		 */
		public void chartMouseMoved( ChartMouseEvent event )
		{
			plot.setDomainCrosshairVisible( false );
			plot.setRangeCrosshairVisible( false );
			chart.removeSubtitle( chart.getSubtitle( 0 ) );
			TextTitle	subtitle	= new TextTitle( "     " );
			chart.addSubtitle( 0, subtitle );
			setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
		}
	}

	/**
	 * Builds the chart but no window; the Swing components are created later in createAndShowGUI.
	 */
	public			BoxAndWhiskerChart(	Thoth		t,
							String		title,
							int		ptfs,
							String		xatit,
							String		yatit,
							int		xs,
							int		ys,
							int		xfs,
							int		yfs,
							boolean		sdagl,
							boolean		sragl,
							List<PlotData1D> pd,
							boolean		sw,
							boolean		ip,
							boolean		paib,
							String		ynf
	)
	{
		thoth			= t;
		thothPanel		= thoth.getThothPanel();
		chartTitle		= title;
		plotTitleFontSize	= ptfs;
		xAxisTitle		= xatit;
		yAxisTitle		= yatit;
		xSize			= xs;
		ySize			= ys;
		xAxisLabelFontSize	= xfs;
		yAxisLabelFontSize	= yfs;
		showDomainAxisGridlines	= sdagl;
		showRangeAxisGridlines	= sragl;
		plotDataList		= pd;
		showWhiskersOnBoxes	= sw;
		invertPlot		= ip;
		plotAverageInBox	= paib;
		yAxisFormat		= ynf;

		DefaultBoxAndWhiskerCategoryDataset	dataset	= createDataset();
		chart					= createChart( dataset );
		chart.setPadding( new RectangleInsets( 10, 10, 10, 10 ) );
	}

	private
	JFreeChart		createChart(	DefaultBoxAndWhiskerCategoryDataset	dataset	)
	{
		PlotOrientation	plotOrientation	= PlotOrientation.VERTICAL;

		if (	invertPlot )
		{
			plotOrientation	= PlotOrientation.HORIZONTAL;
		}

		// Legend is off because every box is in one unnamed series; orientation is applied to the
		// plot afterwards.
		chart	= ChartFactory.createBoxAndWhiskerChart(
				chartTitle,
				xAxisTitle,
				yAxisTitle,
				dataset,
				false
		);

		// Replaces the factory's default title so the requested font size applies.
		TextTitle	newTitle	= new TextTitle( chartTitle, new Font( "SansSerif", Font.BOLD, plotTitleFontSize ) );
		chart.setTitle( newTitle );
		chart.setBackgroundPaint( Color.white );

		// Blank placeholder subtitle, later replaced by the clicked coordinates
		TextTitle	subtitle	= new TextTitle( "     " );
		chart.addSubtitle( 0, subtitle );

		plot	= chart.getCategoryPlot();
		plot.setInsets( new RectangleInsets( 10.0, 10.0, 10.0, 30.0 ) );
		plot.setDomainCrosshairPaint( Color.red );
		plot.setRangeCrosshairPaint( Color.red );
		plot.setRangeCrosshairLockedOnData( false );
		plot.setBackgroundPaint( Color.white );
		plot.setDomainGridlinePaint( Color.black );
		plot.setDomainGridlinesVisible( showDomainAxisGridlines );
		plot.setRangeGridlinePaint( Color.black );
		plot.setRangeGridlinesVisible( showRangeAxisGridlines );
		plot.setRangeMinorGridlinesVisible( false );
		plot.setOrientation( plotOrientation );

		CategoryAxis	categoryAxis	= plot.getDomainAxis();
		categoryAxis.setLabelFont( new Font( "SansSerif", Font.BOLD, xAxisLabelFontSize ) );
		categoryAxis.setTickLabelFont( new Font( "SansSerif", Font.PLAIN, xAxisLabelFontSize ) );
		categoryAxis.setLabelInsets( new RectangleInsets( 10, 10, 10, 10 ) );
		categoryAxis.setTickLabelInsets( new RectangleInsets( 10, 10, 10, 10 ) );
		categoryAxis.setTickMarkStroke( new BasicStroke( 1.5f ) );
		categoryAxis.setTickMarkOutsideLength( 5.0f );

		// The cast relies on the factory giving box charts a NumberAxis for values.
		NumberAxis		rangeAxis	= (NumberAxis)plot.getRangeAxis();
		rangeAxis.setLabelFont( new Font( "SansSerif", Font.BOLD, yAxisLabelFontSize ) );
		rangeAxis.setTickLabelFont( new Font( "SansSerif", Font.PLAIN, yAxisLabelFontSize ) );
		rangeAxis.setLabelInsets( new RectangleInsets( 10, 10, 10, 10 ) );
		rangeAxis.setTickLabelInsets( new RectangleInsets( 10, 10, 10, 10 ) );
		rangeAxis.setTickMarkStroke( new BasicStroke( 1.5f ) );
		rangeAxis.setTickMarkOutsideLength( 5.0f );

		// An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException,
		// which stops chart construction.
		DecimalFormat		yDecimalFormat	= new DecimalFormat( yAxisFormat );
		rangeAxis.setNumberFormatOverride( yDecimalFormat );

		plot.setRangeAxis( rangeAxis );
		BoxAndWhiskerRenderer	renderer	= new BoxAndWhiskerRenderer();
		renderer.setMeanVisible( plotAverageInBox );
		renderer.setSeriesStroke( 0, new BasicStroke( 2.0f ) );
		renderer.setSeriesOutlineStroke( 0, new BasicStroke( 2.0f ) );
		renderer.setUseOutlinePaintForWhiskers( showWhiskersOnBoxes );

		// All boxes belong to series 0, so each pass overwrites the same paints and the last
		// entry's colour is the one drawn.
		Iterator<PlotData1D>	it	= plotDataList.iterator();
		int			j	= 0;

		while (	it.hasNext() )
		{
			PlotData1D	plotData	= (PlotData1D)it.next();
			String		seriesColor	= plotData.getSeriesColor();
			Color		c		= ColorPalette.getColor( seriesColor );
			renderer.setSeriesOutlinePaint( 0, c );
			renderer.setArtifactPaint( c );
			// Alpha 30 of 255 gives a mostly transparent fill in the outline colour, so median and
			// mean marks stay visible.
			renderer.setSeriesPaint( 0, new Color( c.getRed(), c.getGreen(), c.getBlue(), 30 ) );

			j++;
		}

		plot.setRenderer( renderer );

		return	chart;
	}

	private
	DefaultBoxAndWhiskerCategoryDataset	createDataset()
	{
		// Each item name becomes a column key under the single row key "", giving one box per
		// name. Items from all PlotData1D entries share that row, so a repeated name replaces the
		// earlier box.
		DefaultBoxAndWhiskerCategoryDataset	dataset	= new DefaultBoxAndWhiskerCategoryDataset();
		Iterator<PlotData1D>			it	= plotDataList.iterator();
		int					j	= 0;

		while (	it.hasNext() )
		{
			PlotData1D	plotData	= (PlotData1D)it.next();
			String[]	names		= plotData.getDataNames();
			double[]	averages	= plotData.getDataAverages();
			double[]	medians		= plotData.getDataMedians();
			double[]	p25s		= plotData.getDataPercentile25s();
			double[]	p75s		= plotData.getDataPercentile75s();
			double[]	minimums	= plotData.getDataMinimums();
			double[]	maximums	= plotData.getDataMaximums();

			j++;

			// Every statistics array must be at least names.length long, or indexing throws
			// ArrayIndexOutOfBoundsException.
			for (	int i = 0; i < names.length; i++ )
			{
				String	name;
				try {
					// A null name falls back to its index, so a nameless third item is labelled
					// "2".
					name	= names[i] != null ? names[i] : String.format( "%d", i );
				} catch ( NullPointerException npe ) {
					name	= String.format( "%d", i );
				}
				// The three nulls leave outliers and far-out bounds empty, so only the box and
				// whiskers are drawn.
				BoxAndWhiskerItem	boxAndWhiskerItem	= new BoxAndWhiskerItem(
					averages[i],
					medians[i],
					p25s[i],
					p75s[i],
					minimums[i],
					maximums[i],
					null,
					null,
					null
				);
				dataset.add( boxAndWhiskerItem, "", name );
			}
		}

		nSeries	= j;

		return	dataset;
	}

	public
	void			saveChartAsPNG(	String	file	)
	{
		// The image is written at xSize by ySize, whatever the current window size.
		File		f	= new File( file );
		try {
			// On failure the message is printed and rethrown unchecked, so the caller is told that no
			// file was written.
			ChartUtilities.saveChartAsPNG( f, chart, xSize, ySize );
		} catch ( IOException ioe ) {
			System.out.printf( "Raised IOException for file = %s\n", file );
			throw new UncheckedIOException( ioe );
		}
	}

	public
	void			createAndShowGUI()
	{
		chartPanel		= new ChartPanel( chart );

		Thoth			thoth		= this.thoth;
		// The workingDir property sets where the panel's own Save As dialog opens.
		String			workingDir	= Thoth.getProperties().getProperty( "workingDir" );
		chartPanel.setDefaultDirectoryForSaveAs( new File( workingDir ) );

		chartPanel.setPreferredSize( new Dimension( xSize, ySize ) );
		MouseHandler		mouseHandler	= new MouseHandler();
		chartPanel.addChartMouseListener( mouseHandler );
		add( chartPanel );

		closeButton	= new JButton( "Close" );
		closeButton.setActionCommand( "closeButton" );
		closeButton.addActionListener( this );
		add( closeButton );

		frame		= new JFrame( "Box and Whisker Chart" );
		frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		setOpaque( true );
		frame.setContentPane( this );
		frame.pack();
		// getLocationOnScreen throws IllegalComponentStateException unless the main panel is
		// showing; the new window is placed 100 pixels right of and below it.
		Point	pointOfMainGUI	= thothPanel.getLocationOnScreen();
		Point	pointOfFrame	= new Point( (int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100 );
		frame.setLocation( pointOfFrame );
		// Making Close the default button lets Enter close the window.
		frame.getRootPane().setDefaultButton( closeButton );
		closeButton.requestFocus();
		frame.setVisible( true );
	}

	public
	void			actionPerformed(	ActionEvent	evt	)
	{
		// Same effect as the window's close box, which is set to DISPOSE_ON_CLOSE.
		if (	evt.getActionCommand().equals( "closeButton" ) )
		{
			frame.dispose();
		}
	}

	public
	void			dispose()
	{
		frame.dispose();
	}
}
