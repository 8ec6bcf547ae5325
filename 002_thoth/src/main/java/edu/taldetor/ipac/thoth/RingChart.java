/*
 * Builds a JFreeChart ring chart from parallel arrays of section names, values and colors, and
 * shows it in its own window with buttons to recolor sections or close. The constructor stores all
 * settings and builds the chart and plot at once, so saveChartAsPNG works before any window
 * exists. createAndShowGUI must run before dispose or any button press, because it creates the
 * frame. Colors picked through the chooser are applied to the plot and passed back to the
 * QueryResultsRingChart given at construction.
 */
package edu.taldetor.ipac.thoth;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CenterTextMode;
import org.jfree.chart.plot.RingPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;

public class RingChart extends JPanel implements ActionListener {
	private boolean separatorsVisible;
	private boolean showSectionLabels;
	private int plotTitleFontSize;
	private int xSize;
	private int ySize;
	private int labelSize;
	private double explodeRingSection;
	/**
	 * Start angle in degrees, widened from the int constructor argument.
	 */
	private double startAngle;
	private double sectionDepth;
	private String centerTitle;
	private String chartTitle;
	private String names[];
	/**
	 * The length of values sets the section count, so sliceColors, and names when present, must
	 * have at least as many entries.
	 */
	private double values[];
	private Color sliceColors[];
	private JFrame frame;
	private JButton closeButton;
	private RingPlot plot;
	private Thoth thoth;
	private ThothPanel thothPanel;

	private QueryResultsRingChart queryResultsRingChart; // For calling back with color changes.
 
	private JFreeChart chart = null;

	public RingChart( QueryResultsRingChart qrrc, Thoth t, String title, int ptfs, String ctrtitle, int xs, int ys, int ls, double eps, String n[], double v[], boolean sv, boolean swl, int sa, double sd, Color sc[] ) {

		queryResultsRingChart = qrrc;
		thoth = t;
		thothPanel = thoth.getThothPanel();
		chartTitle = title; 
		plotTitleFontSize = ptfs; 
		centerTitle = ctrtitle;
		xSize = xs;
		ySize = ys;
		labelSize = ls;
		explodeRingSection = eps;
		names = n;
		values = v;
		separatorsVisible = sv;
		showSectionLabels = swl;
		startAngle = sa;
		sectionDepth = sd;
		sliceColors = sc;
		
		createChart();
		chart.setPadding( new RectangleInsets( 10, 10, 10, 10 ) );  // Add some margin.
	} //constructor

	private void createChart() {
		DefaultPieDataset dataset = new DefaultPieDataset();
		String name = "";
		
		// When names is null, indexing it throws a NullPointerException, which is caught so the
		// section key becomes its index, such as "0" or "1". A key that repeats updates the
		// existing dataset entry instead of adding a section.
		for( int i=0; i < values.length; i++ ) {
			try {
				name = names[ i ];
			}
			catch( NullPointerException e ) {
				name = String.format( "%d", i );
			}
			dataset.setValue( name, values[ i ] );
		}
		// The flags after the dataset turn on the legend and tooltips and leave out URLs.
		chart = ChartFactory.createRingChart(
			chartTitle,  // chart title
			dataset,             // data
			true,               // include legend
			true,
			false
		);
			
        LegendTitle legend = chart.getLegend();
        if (legend!=null) {
           legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
        }		
			
        // The factory's title is replaced so that its font size comes from the caller.
        TextTitle newTitle = new TextTitle( chartTitle, new Font( "SansSerif", Font.BOLD, plotTitleFontSize ) );
        chart.setTitle( newTitle );

		chart.setBackgroundPaint( Color.white ); 
		
		plot = (RingPlot) chart.getPlot();
		plot.setBackgroundPaint( Color.white ); 
		plot.setSeparatorsVisible( separatorsVisible );
		
		plot.setCenterTextMode( CenterTextMode.FIXED );
		plot.setCenterText( centerTitle );
		plot.setCenterTextFont( new Font( "SansSerif", Font.PLAIN, 18 ) );
		plot.setSectionDepth( sectionDepth );
		plot.setSeparatorStroke(new BasicStroke(1.0f));

		System.out.printf( "explodeRingSection = %f\n", explodeRingSection );
		for( int i=0; i < values.length; i++ ) {
		    // This loop uses the same index-key fallback when names is null. Colors are
		    // assigned by section index.
		    plot.setExplodePercent( names != null ? names[ i ] : String.format( "%d", i ), explodeRingSection );  // This is what is holding open the ring slice and making it not be centered.
            plot.setSectionPaint( i, sliceColors[ i ] );
		}
		
		if( showSectionLabels == true ) {
			// For example, a section "A" with value 2.5 out of a total of 10 is labelled "A: 2.5
			// (25%)", and a whole value such as 3.0 prints as "3" because the decimal point is not
			// forced.
			DecimalFormat df = new DecimalFormat("########.########");
			df.setDecimalSeparatorAlwaysShown( false );
			PieSectionLabelGenerator gen = new StandardPieSectionLabelGenerator("{0}: {1} ({2})", df, new DecimalFormat("0%"));
			plot.setLabelGenerator( gen );
			plot.setLabelFont(new Font("SansSerif", Font.PLAIN, labelSize));
		}
		else {
			// A null generator hides the section labels.
			plot.setLabelGenerator( null );
		}
		
		plot.setStartAngle( startAngle );

	} // createChart

	/*-----------------------------------------------------------------------
	// method saveChartAsPNG saves chart to PNG.
	//-----------------------------------------------------------------------*/
	public void saveChartAsPNG( String file ) {
		// The image size comes from xSize and ySize, not from the size of any on-screen panel.
		File f = new File( file );

		try {
			// An IOException is printed and rethrown unchecked, so the caller can tell the save failed.
			ChartUtilities.saveChartAsPNG( f, chart, xSize, ySize );
		}
		catch( IOException ioe ) {
			System.out.printf( "Raised IOException for file = %s\n", file );
			throw new UncheckedIOException( ioe );
		}
	}

	public void createAndShowGUI() {

		 ChartPanel chartPanel = new ChartPanel(chart);
		 
         chartPanel.setPreferredSize( new Dimension( xSize, ySize ) );
         
		 Thoth thoth = this.thoth; 
		 // The chart panel's save-as dialog starts in the directory named by the workingDir
		 // property.
		 String workingDir = Thoth.getProperties().getProperty( "workingDir" );
		 
		 chartPanel.setDefaultDirectoryForSaveAs( new File( workingDir ) );
         add( chartPanel ); 
         
         // Now add button panel to GUI.
         JPanel buttonPanel = new JPanel();
         // Two rows and one column, so Colors sits above Close.
         GridLayout  buttonPanelLayout  =  new GridLayout( 2, 1, 10, 0 );
         buttonPanel.setLayout(buttonPanelLayout);
         
         // Build the changeButton button label panel for CHANGE:
         JButton changeButton = new JButton( "Colors" );
 		 changeButton.setActionCommand( "changeColors" );
 		 changeButton.setToolTipText( "Change colors in ring chart." );
 		 changeButton.addActionListener( this );
         buttonPanel.add( changeButton );

		// Build the close button label panel for CLOSE:
 		closeButton = new JButton( "Close" );
        closeButton.setActionCommand( "closeButton" );
        closeButton.addActionListener( this );
        buttonPanel.add( closeButton );

        add( buttonPanel );
           
        frame = new JFrame( "Ring Chart" );
	    frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
	    
		setOpaque(true); //content panes must be opaque
        frame.setContentPane( RingChart.this );
        frame.pack();
        
        // Locate this JF properly relative to its parent...:
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point( (int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100 );
        frame.setLocation( pointOfFrame );
        // Close is the root pane's default button, so pressing Enter closes the window.
        frame.getRootPane().setDefaultButton( closeButton );  // Necessary for focus.
        closeButton.requestFocus();
        frame.setVisible( true );
	} //createAndShowGUI
	
	
    @Override
    public void actionPerformed( ActionEvent evt ) {

        if( evt.getActionCommand().equals( "closeButton" ) ) {
           frame.dispose();
        }
        else if( evt.getActionCommand().equals( "changeColors" ) ) {

           // Sections are recolored one after another, each in its own dialog seeded with the
           // current color rebuilt from its RGB parts, which drops any alpha.
           for( int i = 0; i < values.length; i++ ) {
               Color color = (Color)plot.getSectionPaint( i );
               int r = color.getRed();
               int g = color.getGreen();
               int b = color.getBlue();
               Color c = new Color( r, g, b );
               Color cc = JColorChooser.showDialog(
               closeButton, "Ring Section " + String.format( "%d", i ), c );
               // Cancelling a dialog ends the loop, so sections already changed keep their new
               // colors and later sections keep their old ones.
               if( cc == null ) {
            	   return;
               }
               plot.setSectionPaint( i,  cc );
               // The owning chart object is given each new color as it is chosen.
               if( queryResultsRingChart != null ) {
               	  queryResultsRingChart.setSliceColor( i, cc );
               }
               RingChart.this.repaint();
           }
        }
    }  // ActionListener
    
    public void dispose() {
 	    // The frame is only assigned in createAndShowGUI.
 	    frame.dispose();
    }
    
}  //class
