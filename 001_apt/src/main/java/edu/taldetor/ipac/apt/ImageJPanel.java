/*
 * Displays one sub-image of a loaded image in a Swing panel and draws source markers, instructions
 * and an aperture crosshair with ellipses on top of it. reloadImageDisplay fills the shared
 * buffImage pixel by pixel with colours from PixelAttributes. It draws the region under the scroll
 * pane viewport first, then gives the eight surrounding rectangles to a pool of low-priority
 * threads that write into the same buffer. paintComponent stretches that buffer by the
 * magnification as a texture, so the picture can show rows that are still being filled.
 * setImageParameters must run before setDisplayParameters, because the buffer is sized from the
 * sub-image size.
 */
package edu.taldetor.ipac.apt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Image panel. The region visible in the scroll pane (plus a small edge)
 * is rendered first; the surrounding sub-images are then rendered in
 * background threads.
 */ 
 public class ImageJPanel extends JPanel {

	/**
	 * 1-based origin of the sub-image within the full image; overlaySources subtracts it to turn
	 * file pixel coordinates into sub-image indices.
	 */
	private int                 iImageFirst;
	private int                 jImageFirst;
	/**
	 * Sub-image height in rows (i) and width in columns (j); they fix the buffer size and every
	 * render bound.
	 */
	private int                 iImageSize;
	private int                 jImageSize;
	private int                 x0;
	private int                 y0;
	/**
	 * Magnification read at each reload and reused by paintComponent for scaling and aperture
	 * radii.
	 */
	private int					mag; 
	/**
	 * Offsets subtracted from the crosshair position; in this class they are only ever set to
	 * zero.
	 */
	private int					drawingOffsetX;
	private int					drawingOffsetY;
	/**
	 * Image status from ImageInitialize; 0 means no image is loaded, and both reload and paint
	 * stop early on it.
	 */
	private int					status;
	private ControlJFrame       controlJFrame;
	private BufferedImage		buffImage;
	/**
	 * Static, so every instance shares the properties from the most recently constructed panel.
	 */
	private static Properties	properties;


	/**
	 * Constructor. 
	 */
	public ImageJPanel( ControlJFrame cjf ) {

		controlJFrame = cjf;
		// Later Integer.valueOf and Double.valueOf calls need the radius, ellipse and overlay
		// colour keys to be present and numeric.
		properties = APT.getProperties();
		
	}

	
	/**
	 * Initialize ImageJPanel object.
	 */
	public void initialize() {
		
		// Order matters: setDisplayParameters allocates the buffer from the sizes that
		// setImageParameters reads.
		setImageParameters();
		setDisplayParameters();
		
	}
	
	/**
	 * Initialize image parameters.
	 */
	public void setImageParameters() {
		
		// Array layout used here: first row, first column, row count, column count.
		int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
		iImageFirst  = subImageBoundaries[0];
		jImageFirst  = subImageBoundaries[1];
		iImageSize   = subImageBoundaries[2];
		jImageSize   = subImageBoundaries[3];
		
	}

	
	/**
	 * Initialize display parameters.
	 */
	public void setDisplayParameters() {

		x0           = controlJFrame.getControlState().getX0();
		y0           = controlJFrame.getControlState().getY0();
		
		drawingOffsetX = 0;
		drawingOffsetY = 0;
		
		// Width is the column count and height the row count, so buffer x is a column index j and
		// buffer y is a row.
		buffImage       = new BufferedImage( jImageSize, iImageSize, BufferedImage.TYPE_INT_RGB ); 
		
		// -1 asks for the fixed initial region with scroll positions taken as zero.
		reloadImageDisplay( -1 );


	}

	/**
	 * Draw image in a buffered image graphics and then copy into the		
	 * appropriate panel for the regions that have been scrolled off
	 * the image by the scroll bars.
	 */
	public void reloadImageDisplay() {
	
		// 0 renders the primary image with its surrounding regions in the background.
		reloadImageDisplay( 0 );
	
	} 

	

	/**
	 * Draw image in a buffered image graphics and then copy into the		
	 * appropriate panel for the regions that have been scrolled off
	 * the image by the scroll bars.
	 *
	 * @param nonPrimary -1 for the initial display, 0 for the primary image,
	 *                   1 or more for a blink image (secondary regions are not rendered)
	 */
	public void reloadImageDisplay( int nonPrimary ) {

	    
		// Read on every reload so that the scroll offsets below are turned into image units at the
		// current zoom.
		mag = controlJFrame.getControlState().getMagnification();
		
		JScrollBar hsb = controlJFrame.getHorizontalScrollBar();
		JScrollBar vsb = controlJFrame.getVerticalScrollBar();
		
		int hsbVal;
		int vsbVal;

		// On the first display the scroll bars may not hold meaningful values yet, so zero is
		// used.
		if ( nonPrimary == -1 ) {
			hsbVal = 0;	
			vsbVal = 0;	
		} else {
			hsbVal = hsb.getValue();	
			vsbVal = vsb.getValue();	
		}
		
		hsb.getModel().getExtent();
		vsb.getModel().getExtent();

		// The refresh button is shown in orange while rendering runs and set back to black once
		// the background work is queued.
		controlJFrame.getRefresh2Button().setForeground( new Color( 0xff, 0x99, 0x00 ) );
		if ( controlJFrame.getBottomButtonPanel() != null )
			controlJFrame.getBottomButtonPanel().getRefresh2Button().setForeground( new Color( 0xff, 0x99, 0x00 ) );
		
		JScrollPane jScrollPane 	= controlJFrame.getScrollPane();
		jScrollPane.getViewport();
		// Only the size of the viewport is used below; the width and height bound the visible
		// region.
		Rectangle 	viewportRect 	= jScrollPane.getViewportBorderBounds();
		Dimension 	viewportDim   	= viewportRect.getSize();
		Point  		viewportCoords	= viewportRect.getLocation();
		double      viewportWidth 	= viewportDim.getWidth();
		double      viewportHeight	= viewportDim.getHeight();
		viewportCoords.getX();
		viewportCoords.getY();
		
		// With no image loaded the method returns before any pixel is read.
		status = ImageInitialize.getImageStatus();
		if ( status == 0 )
			return;
		
		// The blink index picks which image file supplies the pixel colours.
		int imageIndex = controlJFrame.getBlinkIndex();
		
		ReadFitsFile readFitsFile = controlJFrame.getReadFitsFile( imageIndex );
		
		PixelAttributes pixel = new PixelAttributes( controlJFrame, readFitsFile, imageIndex );

		// A 25-pixel margin is drawn around the visible area so that small scrolls already show
		// rendered pixels.
		int nRenderEdge = 25;
		int nVisible    = (int) viewportHeight;
		
		// Rows are counted from the bottom of the image, so a scroll offset moves the window down
		// from the top row. Example: iImageSize 1000, viewport 600 high, vsbVal 200, mag 2 gives
		// iStart 1000-600-100-25 = 275 and iEnd 1000-100+25 = 925.
		int iStart = iImageSize - nVisible - vsbVal / mag - nRenderEdge;
		int iEnd   = iImageSize            - vsbVal / mag + nRenderEdge;

		int jStart = 0                   + hsbVal / mag - nRenderEdge;
		int jEnd   = (int) viewportWidth + hsbVal / mag + nRenderEdge;
		
		// The initial display ignores the viewport and draws the top 750 rows and the first 619
		// columns.
		if ( nonPrimary == -1 ) {
			iStart = iImageSize - 750;
			iEnd   = iImageSize;		
			jStart = 0;
			jEnd   = 619;	
		}
						
		// Every bound is clamped to [0, size]; if start is not below end, the loop below simply
		// draws nothing.
		if ( iStart < 0 ) iStart = 0;
		if ( jStart < 0 ) jStart = 0;
		if ( iStart > iImageSize ) iStart = iImageSize;
		if ( jStart > jImageSize ) jStart = jImageSize;
		
		if ( iEnd < 0 ) iEnd = 0;
		if ( jEnd < 0 ) jEnd = 0;
		if ( iEnd > iImageSize ) iEnd = iImageSize;
		if ( jEnd > jImageSize ) jEnd = jImageSize;

		int color;
		int row, col;
		// The visible rectangle is drawn on the calling thread before any background work, so it
		// is ready when the panel is painted.
		for ( int i = iStart; i < iEnd; ++i ) {
			// Image row i goes to buffer row iImageSize-1-i, so image row 0 ends up at the bottom
			// of the display.
			row = iImageSize - 1 - i;
			for ( int j = jStart; j < jEnd; ++j ) {
				col = j;
					
				color = pixel.getColor( i, j );

				buffImage.setRGB( col, row, color );
			}
		}
		
		// Blink images get only the visible region; their surrounding areas stay as they were last
		// drawn.
		if ( nonPrimary >= 1 )
		    return;

        // Render the secondary image regions around the primary one in background threads...
		
		int nThreads = 8;
		// The pool threads run at minimum priority so that background filling gives way to the
		// event thread.
		ExecutorService threadExecutor = Executors.newFixedThreadPool( nThreads, new ThreadFactory() {
			public Thread newThread( Runnable r ) {
				Thread t = new Thread( r );
				t.setPriority( Thread.MIN_PRIORITY );
				return t;
			}
		} );
		
		// The eight rectangles use the same row-range, column-range order as the loop above and
		// together cover the whole sub-image: q1/q2 the full column band jStart..jEnd, q3/q5/q7
		// the strip left of jStart, and q4/q6/q8 the strip right of jEnd.
		RenderSubImage q1 = new RenderSubImage( 0, iStart, jStart, jEnd, iImageSize, pixel, buffImage, this );
		(new Thread( q1 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q1 );
		
		RenderSubImage q2 = new RenderSubImage( iStart, iImageSize, jStart, jEnd, iImageSize, pixel, buffImage, this );
		(new Thread( q2 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q2 );
		
		RenderSubImage q3 = new RenderSubImage( iStart, iEnd, 0, jStart, iImageSize, pixel, buffImage, this );
		(new Thread( q3 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q3 );
		
		RenderSubImage q4 = new RenderSubImage( iStart, iEnd, jEnd, jImageSize, iImageSize, pixel, buffImage, this );
		(new Thread( q4 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q4 );
		
		RenderSubImage q5 = new RenderSubImage( 0, iStart, 0, jStart, iImageSize, pixel, buffImage, this );
		(new Thread( q5 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q5 );
		
		RenderSubImage q6 = new RenderSubImage( 0, iStart, jEnd, jImageSize, iImageSize, pixel, buffImage, this );
		(new Thread( q6 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q6 );
		
		RenderSubImage q7 = new RenderSubImage( iEnd, iImageSize, 0, jStart, iImageSize, pixel, buffImage, this );
		(new Thread( q7 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q7 );
		
		RenderSubImage q8 = new RenderSubImage( iEnd, iImageSize, jEnd, jImageSize, iImageSize, pixel, buffImage, this );
		(new Thread( q8 )).setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q8 );

		// shutdown only stops new tasks; the queued rectangles keep filling buffImage after this
		// method returns.
		threadExecutor.shutdown();
		
		controlJFrame.getRefresh2Button().setForeground( new Color( 0x00, 0x00, 0x00 ) );
		if ( controlJFrame.getBottomButtonPanel() != null )
			controlJFrame.getBottomButtonPanel().getRefresh2Button().setForeground( new Color( 0x00, 0x00, 0x00 ) );
					
		// Paints at once with whatever the buffer holds now, instead of waiting for a repaint
		// request.
		Graphics g = getGraphics();

		if ( g != null ) {
		    paintComponent( g );
		    g.dispose();
		}
				
		// After a zoom, the scroll bars are centred on the image indices under the aperture
		// position.
		if ( controlJFrame.getControlState().getZoomFlag() ) {
			
			int aperturePos[];
			aperturePos = controlJFrame.getAperturePos();
			
			int imageIndices[] = new int[2];
			imageIndices = controlJFrame.getControlState().calcImageIndices( aperturePos[0], aperturePos[1] );
			
			int icenter = imageIndices[0];
			int jcenter = imageIndices[1];
			
			controlJFrame.getControlState().setScrollBars( jcenter, icenter );
			
		}
		
		// The zoom flag is cleared on every full reload, so the recentring happens once per zoom.
		controlJFrame.getControlState().setZoomFlag( false );

		         
        } // end reloadImageDisplay method 




	@Override
	public void paintComponent( Graphics g ) {

		// Read before the status check but only used for the aperture test near the end.
		int apertureOnImage = controlJFrame.getApertureOnImage();

		status = ImageInitialize.getImageStatus();
		
		// Shows a loading prompt and skips the background clear and all overlays while no image is
		// loaded.
		if ( status == 0 ) {
		    
			g.setColor( Color.BLACK );
			g.drawString( "CLICK ON \"OPEN IMAGE\" BUTTON TO LOAD AND DISPLAY A FITS IMAGE...", 20, 20 );
			return;
		}

		super.paintComponent( g );
		
		Graphics2D g2d = (Graphics2D) g;
		
		// Turn off anti-aliasing...
		RenderingHints rh;
		// Each setRenderingHints call replaces the whole hint set, so after the third call only
		// the interpolation hint is left in place.
		rh = new RenderingHints( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );
		g2d.setRenderingHints( rh );
		
		// Turn off dithering...
		rh = new RenderingHints( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE );
		g2d.setRenderingHints( rh );

		// Turn off interpolation...
		rh = new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
		// Nearest-neighbour sampling makes each image pixel a solid mag-by-mag block when the
		// texture is stretched.
		g2d.setRenderingHints( rh );

		// Draw image 
		int jImageSizeMag = mag * jImageSize;
		// Panel extent in screen pixels; example: 500 rows at mag 3 gives 1500.
		int iImageSizeMag = mag * iImageSize;

		System.out.printf( "Function paintComponent: jImageSizeMag, iImageSizeMag = %d, %d\n", jImageSizeMag, iImageSizeMag );

		Rectangle rectangle = new Rectangle( jImageSizeMag, iImageSizeMag );

		// The texture anchor rectangle is mag times the buffer size, so a fill from (0,0)
		// stretches the buffer by mag.
		TexturePaint texturePaint = new TexturePaint( buffImage, rectangle );

		// InternalError from the graphics pipeline is logged and painting continues, so the
		// overlays are still drawn. A pipeline that cannot fill with the texture (XRender: "Surface
		// not cachable") gets the image drawn scaled instead.
		try {
			g2d.setPaint( texturePaint );
		} catch( InternalError err ) {
			System.err.println( "Caught java.lang.InternalError: g2d.setPaint( texturePaint ); continuing ..." );
		}
		
		System.out.printf( "Filling Rectangle2D.Double...\n" );
		
		// The fill covers exactly one copy of the anchored texture, so the image is not repeated.
		Rectangle2D.Double rectangle2d = new Rectangle2D.Double( 0, 0, jImageSizeMag, iImageSizeMag );

		// If the texture fill fails, drawImage with a scaled target size gives the same magnified
		// result.
		try {
			g2d.fill( rectangle2d );
		} catch( InternalError err ) {
			System.err.println( "Caught java.lang.InternalError: g2d.fill( rectangle2d ); continuing ..." );
			g2d.drawImage( buffImage, 0, 0, jImageSizeMag, iImageSizeMag, null );
		}

		Dimension area = new Dimension( jImageSizeMag, iImageSizeMag );

		// Sets the size the scroll pane uses for the scroll bar ranges.
		setPreferredSize( area );

		int aperturePos[];
		
		// Cursor position of the aperture, or null when none has been chosen.
		aperturePos = controlJFrame.getAperturePos();
		
		int imageIndex = controlJFrame.getBlinkIndex();
		
		ReadSourceList readSourceList = controlJFrame.getReadSourceList();
		
		// Sources are drawn only when a list file name is known and its overlay flag is non-zero.
		if ( readSourceList != null ) {
			String sourceListFile = readSourceList.getSourceListFile();

		    if ( sourceListFile != null ) {
		    	int overlaySourcesFlag = readSourceList.getOverlaySourcesFlag();
		    	if ( overlaySourcesFlag != 0 ) {
		    		overlaySources( g, sourceListFile );
		    	}
		    }
		}
			
		// Show instructions...		
		if ( controlJFrame.getShowInstructionsFlag() ) {
			// A black strip behind the yellow text keeps the instruction readable over any image.
			g.setColor( Color.BLACK );
			g.fillRect( 15, 5, 420, 20 );
			g.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 18 ) );
			g.setColor( Color.YELLOW );
			g.drawString( "CLICK ON IMAGE TO OVERLAY APERTURE...", 20, 20 );
		}

		// Secondary image in blink mode...	
		if ( imageIndex != 0 )	   
			return;
			
		// Return without plotting aperture when no position chosen from image...	
		if ( aperturePos == null )	   
			return;	
		
		// Return without plotting aperture when button is deselected...	
		if ( apertureOnImage == 0 )	   
			return;

		// Otherwise plot the aperture...    

		int imageIndices[] = new int[2];
		
		// The position is turned into image indices and back into cursor coordinates, so the
		// crosshair is placed from the computed indices.
		imageIndices = controlJFrame.getControlState().calcImageIndices( aperturePos[0], aperturePos[1] );
		
		int icenter = imageIndices[0];
		int jcenter = imageIndices[1];
		
		aperturePos = controlJFrame.getControlState().calcCursorCoords( icenter, jcenter );
		
		// A position outside the sub-image draws no aperture.
		if ( icenter < 0 || icenter >= iImageSize
		  || jcenter < 0 || jcenter >= jImageSize )
		    return;
		
		
		// Don't plot crosshair if Hide Aperture Button is selected...		
		if ( controlJFrame.getControlState().getHideApertureFlag() != 0 )
		    return;		
		
		int x, y;
		
		// Screen position of the aperture centre, less the drawing offsets.
		x = aperturePos[0] - drawingOffsetX;
		y = aperturePos[1] - drawingOffsetY;
		
		// Display vertical and horizontal lines at aperture position and cross hair circles with
		// specified radii...
		
		
			int innerAnnulusRad = Integer.valueOf( properties.getProperty("radiusSkyAnnulusInner") );
			// Sky annulus radii in image pixels; each is multiplied by mag when drawn.
			int outerAnnulusRad = Integer.valueOf( properties.getProperty("radiusSkyAnnulusOuter") );
			
			// Plot horizontal and vertical lines marking the aperture position...
			g.setColor( Color.cyan );
			// The cross arms reach 10 screen pixels past the outer annulus on each side, with
			// square (cyan) and round (pink) end markers.
			g.drawLine( x - outerAnnulusRad * mag - 10, y, x + outerAnnulusRad * mag + 10, y );
			g.fillRect( x - outerAnnulusRad * mag - 12, y - 2, 5, 5 );
			g.fillRect( x + outerAnnulusRad * mag + 7 , y - 2, 5, 5 );
			g.setColor( Color.pink );
			g.drawLine( x, y - outerAnnulusRad * mag - 10, x, y + outerAnnulusRad * mag + 10 );
			g.fillOval( x - 2, y - outerAnnulusRad * mag - 12, 4, 4 );
			g.fillOval( x - 2, y + outerAnnulusRad * mag + 7 , 4, 4 );

			// Plot ellipse...			
			double majorRadius = Double.valueOf( properties.getProperty("ellipseMajorRadius") );		
			double minorRadius = Double.valueOf( properties.getProperty("ellipseMinorRadius") );
			double rotationAngle = Double.valueOf( properties.getProperty("ellipseRotationAngle") );
			
			// Keeps the annulus ellipses off the aperture ellipse. Example: major 5.0, inner 5,
			// outer 6 gives inner 6, and then outer 7.
			if ( innerAnnulusRad == (int) majorRadius ) innerAnnulusRad += 1;
			if ( outerAnnulusRad == innerAnnulusRad ) outerAnnulusRad += 1;
			
			// The aperture ellipse is drawn at its property size, scaled only by mag.
			drawEllipse( g, Color.red, x, y, majorRadius * mag, minorRadius * mag, rotationAngle );

			// Plot ellipses for sky annulus unless the no-sky flag is set...				
			if ( APT.getNoSkyFlag() != 1 ) {				
				// Annulus ellipses keep the aperture's axis ratio. Example: major 4, minor 2,
				// inner 6 gives a minor axis of 6*2/4 = 3 before scaling by mag.
				drawEllipse( g, Color.green, x, y, (double) innerAnnulusRad * mag, innerAnnulusRad * minorRadius / majorRadius * mag, rotationAngle );
				drawEllipse( g, Color.yellow, x, y, (double) outerAnnulusRad * mag, outerAnnulusRad * minorRadius / majorRadius * mag, rotationAngle );
		    }

	}

	
	/**
	 * Overlay the sources in the source list file...
	 * This is called from paintComponent. 
	 */
	private void overlaySources( Graphics g, String sourceListFile ) {
		
		// Stays null if the file cannot be opened, and then the read loop is skipped.
		Scanner input = null;
		
		WCS wcs = null;
		ProjectionParams params = null;
		
		// A non-zero flag means the list holds sky coordinates, which need the primary image's
		// projection.
		int sourceListCoordsFlag = APT.getSourceListCoordsFlag(); 
		if ( sourceListCoordsFlag != 0 ) {
			wcs = controlJFrame.getPrimaryImageWCS();
			params = wcs.getProjectionParams();			
		}
		
		
		try {
			// A missing file or a null name is reported, and nothing is drawn.
			input = new Scanner( new File( sourceListFile ) );
		}
		catch ( FileNotFoundException fileNotFoundException ) { 
			System.err.println("File not found.");
		} catch ( NullPointerException nullPointerException ) {
			System.err.println("Filename not specified.");
		}

		// Read file and draw circles around objects...
		
		boolean iflag = false;
		
		// These three colour properties must be present and integers in 0 to 255.
		int    overlayRed   =  Integer.valueOf( properties.getProperty("overlayColorRed")   );
		int    overlayGreen =  Integer.valueOf( properties.getProperty("overlayColorGreen") );
		int    overlayBlue  =  Integer.valueOf( properties.getProperty("overlayColorBlue")  );
		
		g.setColor( new Color( overlayRed, overlayGreen, overlayBlue ) );
		
		// Each pass reads one x,y pair and draws one marker.
		while ( input != null && input.hasNext() ) {
		try {
			
			// A token that is not a coordinate (ReadSourceList's rule) is left unread and throws
			// InputMismatchException, so a header line is skipped whole below.
			String x = input.next( ReadSourceList.COORDINATE );  
			String y = input.next( ReadSourceList.COORDINATE );

			// The pair comes back in full-image pixel coordinates whichever format the file uses.
			Pt dataPoint = validateAndConvertDataPoint( sourceListCoordsFlag, x, y, params );

			int xdatum = ExtendedMath.nint( dataPoint.getX() );
			int ydatum = ExtendedMath.nint( dataPoint.getY() );
			
			// calcCursorCoords takes (row, column) of the sub-image, so y is passed first, less
			// the 1-based sub-image origin.
			int[] cursorCoords = controlJFrame.getControlState().calcCursorCoords( ydatum - iImageFirst - 1, xdatum - jImageFirst - 1 );
						
			// A 7x7 circle offset from the cursor point marks the source.
			g.drawOval( cursorCoords[0] - 4 , cursorCoords[1] - 2 , 7, 7 );

		} catch( InputMismatchException inputMismatchException ) {   // a type mismatch...
				// Only one header line is tolerated; a second non-coordinate token stops the whole
				// overlay.
				if ( iflag == false ) {  // the first mismatch is taken as a header line
					iflag = true;
					String header = input.nextLine();
					System.out.printf( "Header line = %s\n", header );
				} else {
					System.err.printf( "File %s has token that does not match the Float regular expression, or is out of range.\n", sourceListFile );
					break;
				}
		} catch( NoSuchElementException noSuchElementException ) {  // file not properly formed...
			// A file that ends after an x with no y stops the overlay here.
			System.err.printf( "File %s is improperly formed.\n", sourceListFile );
			break;
		} catch( IllegalStateException illegalStateException ) {  // scanner closed...
			System.err.println( "File is not open." );
			input.close();
			break;
        }  

		} // end while ( input.hasNext() ) 
		
		// Closed on every exit path of the loop, including the breaks.
		if ( input != null ) {
			input.close();
		}
		
	} 
	
	/**
	 * Turns a coordinate pair from the list into full-image pixel coordinates; any field that
	 * cannot be parsed becomes 0.
	 */
	private Pt validateAndConvertDataPoint( int sourceListCoordsFlag, String x, String y, ProjectionParams params ) {		
		
		double xdatum;
		double ydatum;
		
		// Flag 0: the tokens are already pixel coordinates.
		if ( sourceListCoordsFlag == 0 ) {
									
			String value;
			double parsed;
			
			// Unparseable text becomes 0.0 instead of failing the whole overlay.
			value = x;
			try {
				parsed = Double.valueOf( value );
			} catch ( NumberFormatException nfException ) {
				parsed = 0.0D;
			}
			xdatum = parsed;
			
			value = y;
			try {
				parsed = Double.valueOf( value );
			} catch ( NumberFormatException nfException ) {
				parsed = 0.0D;
			}
			ydatum = parsed;
			
		} else {
			
			String value;
			double parsed;
			double[] results;

			value = x;
			
			// A sexagesimal RA decides the format of both coordinates...
			Pattern pattern = new Pattern("(.+)[h:](.+)");
			Matcher matcher = pattern.matcher(value); 
			boolean matched = matcher.matches();
			
			if ( matched ) {
				matcher.groupCount();
    			value = x;				
    			// The value in results[1] is taken only when results[0] is not positive; otherwise
    			// the coordinate falls back to 0.
    			results = ExtendedMath.convertSexagesimalToDecimalRA( value );
    			if ( results[0] <= 0.0D ) {
    				parsed = results[1];
    			} else {
    				parsed = 0.0D;
    			}
    			xdatum = parsed;

				value = y;
				results = ExtendedMath.convertSexagesimalToDecimalDec( value );
    			if ( results[0] <= 0.0D ) {
    				parsed = results[1];
    			} else {
    				parsed = 0.0D;
    			}
    			ydatum = parsed;
			} else {
				// Parse as decimal...				
				value = x;
	 			// Decimal RA and Dec go straight to the projection.
	 			try {
					parsed = Double.valueOf( value );
				} catch ( NumberFormatException nfException ) {
					parsed = 0.0D;
				}
	 			xdatum = parsed;

				value = y;
	 			try {
					parsed = Double.valueOf( value );
				} catch ( NumberFormatException nfException ) {
					parsed = 0.0D;
				}
				ydatum = parsed;
			}
	    	
			// Sky coordinates are projected to pixels with the primary image's WCS parameters.
			Pt pixelPoint = Projection.convertToPixelCoords( xdatum, ydatum, params );
			
			if ( pixelPoint != null ) {
				xdatum = pixelPoint.getX();
				ydatum = pixelPoint.getY();
			} else {
				// When the projection gives no point, (-1,-1) is returned in its place.
				xdatum = -1.0D;
				ydatum = -1.0D;
			}
			
		}
		
		Pt dataPoint = new Pt( xdatum, ydatum );
		
		return dataPoint;
		
	} // end validateAndConvertDataPoint 

	
    /**
     * Draw ellipse.
     */
	private void drawEllipse( Graphics g, Color color, int x0, int y0, double majorRadius, double minorRadius, double rotationAngle ) {
		
		// Colour and stroke are set on the caller's Graphics object, so they stay in force for
		// anything drawn after this call.
		Graphics2D g2d = (Graphics2D) g;
        
        g2d.setColor(color);
        // A 1.25-pixel stroke makes the ellipse outline stand out a little more than single-pixel
        // lines.
        g2d.setStroke( new BasicStroke( 1.25f ) );
        
		// Ellipse supplies coordinates relative to the centre in two traces, one paired from the
		// positive arrays and one from the negative arrays.
		Ellipse ellipse = new Ellipse( majorRadius, minorRadius, rotationAngle );
			
		double[] xp = ellipse.getEllipseCoordsPosX();		
		double[] xn = ellipse.getEllipseCoordsNegX();		
		double[] yp = ellipse.getEllipsePositiveCoordsY();		
		double[] yn = ellipse.getEllipseNegativeCoordsY();
		
		// Consecutive samples are joined by line segments; starting at 1 pairs each point with the
		// one before it.
		for (int i=1; i<xp.length; i++) {
			// Offsets are cut to whole pixels before the centre is added, so -2.7 becomes -2.
			int xp1 = (int) xp[i-1] + x0;
			int xn1 = (int) xn[i-1] + x0;
			int yp1 = (int) yp[i-1] + y0;
			int yn1 = (int) yn[i-1] + y0;
			int xp2 = (int) xp[i] + x0;
			int xn2 = (int) xn[i] + x0;
			int yp2 = (int) yp[i] + y0;
			int yn2 = (int) yn[i] + y0;
			
			g2d.drawLine( xp1, yp1, xp2, yp2 );
			g2d.drawLine( xn1, yn1, xn2, yn2 );
		}
		
	}
	
	
} // end ImageJPanel class
