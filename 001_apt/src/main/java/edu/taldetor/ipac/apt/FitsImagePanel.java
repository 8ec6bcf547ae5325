/*
 * Draws the FITS image by colouring each pixel into a BufferedImage and painting that buffer
 * magnified as a texture. initialize must run after construction: it reads the sub-image size from
 * the viewer's calculator, allocates the buffer and does the first fill. reloadImageDisplay first
 * colours the rows and columns around the current scroll viewport on the calling thread. Unless
 * asked for the visible part only, it then hands eight surrounding regions to a pool of
 * low-priority threads and repaints at once. paintComponent stretches the buffer over an area mag
 * times the image size and sets that as the preferred size, so the enclosing scroll pane can
 * scroll it.
 */
package edu.taldetor.ipac.apt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/*** Contains methods for drawing image; primary output is Graphics2D g2d in the function paintComponent. ***/

public class FitsImagePanel extends JPanel{

	/**
	 * Filled by setImageParameters; the two sizes give the buffer dimensions and bound every fill
	 * loop.
	 */
	private int iImageFirst, jImageFirst, iImageSize, jImageSize;

	private int x0 = 0, y0 = 0; // panel top left coordinates.

	private int mag = 1; // magnification for zoom.

	private int drawingOffsetX, drawingOffsetY;

	private int status;
	
	/**
	 * Indexed as [row][column]; read only through getImagePixelDatum.
	 */
	private float[][] imageData;

	/**
	 * Width is the column count and height the row count. Buffer rows run top-down, while image
	 * rows count upwards.
	 */
	private BufferedImage buffImage;
	
	private FitsImageViewer fitsImageViewer; // reference to parent class.

	
   /*****
	 * Create the image panel.
	 *
	 * @param viewer is the fits image viewer.
	 ****/
	
	public FitsImagePanel( FitsImageViewer viewer, int status, int magnification, int iSize, int jSize, float[][] data) {
		// Only the viewer, magnification and data are kept; the sizes come later from initialize.
		super();
		fitsImageViewer = viewer;
		mag       = magnification;
		imageData = data;
	}

	/**
	 * Affects the next reload's scroll-to-pixel conversion and the next paint's size.
	 */
	public void setMagnification( int magnification ) {
		this.mag = magnification;
	}
	
	public FitsImageViewer getFitsImageViewer() {
		return( fitsImageViewer );
	}

   /*****
	 * Initialize parameters needed to draw image in panel.
	 ****/
	
	public void initialize() {
		// Image parameters must come first, because the buffer allocation and fill use the sizes
		// they set.
		setImageParameters();
		setDisplayParameters();
	}

   /*****
	 * Initialize parameters needed to plot image in panel.
	 ****/
	
	private void setImageParameters()
	{
		int[] subImageBoundaries = fitsImageViewer.getImageCalculator().getSubImageBoundaries();
		iImageFirst = subImageBoundaries[0];
		jImageFirst = subImageBoundaries[1];
		iImageSize  = subImageBoundaries[2];
		jImageSize  = subImageBoundaries[3];
	}

   /*****
	 * Initialize parameters needed to plot image in panel.
	 ****/
	
	private void setDisplayParameters()
	{
		drawingOffsetX = 0;
		drawingOffsetY = 0;

		System.out.printf("os.arch = [%s]\n",System.getProperty("os.arch"));
		System.out.printf("os.name = [%s]\n",System.getProperty("os.name"));
		System.out.printf("os.version = [%s]\n",System.getProperty("os.version"));

		System.out.printf("java.class.path = [%s]\n",System.getProperty("java.class.path"));
		System.out.printf("java.home = [%s]\n",System.getProperty("java.home"));
		System.out.printf("java.vendor = [%s]\n",System.getProperty("java.vendor"));
		System.out.printf("java.version = [%s]\n",System.getProperty("java.version"));
		
		buffImage = new BufferedImage( jImageSize, iImageSize, BufferedImage.TYPE_INT_RGB);
		// -1 ignores the scroll bars and fills a fixed starting block before the background tasks.
		reloadImageDisplay( -1 ); // initial creation of buffImage.
	}
	
   /*****
	 * Update image.
	 *
	 ****/

	public void reloadImageDisplay() {
		// 0 fills the visible region and then re-renders the rest in the background.
		reloadImageDisplay( 0 );
	}

   /*****
     * Fetch an image pixel.
	 *
     * @param i, j.
	 *
     * @return image pixel datum.
	 ****/
	
	public double getImagePixelDatum( int i, int j )
	{
		double d;

		// Out-of-range indices give NaN instead of throwing, so callers treat them as bad data.
		try {
			d = imageData[ i ][ j ];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
                d = Double.NaN;
            }

		return( d );
	}

	
   /*****
	 * Update image.
	 *
     * @param nonPrimary -1 for the initial drawing, 0 for an update, >= 1 to redraw only the visible region.
	 ****/
	
	public void reloadImageDisplay( final int nonPrimary ) {
		int i, j;
		int is, ie, js, je;

		JScrollBar hsb = fitsImageViewer.getHorizontalScrollBar();
		JScrollBar vsb = fitsImageViewer.getVerticalScrollBar();

		int hsbVal, vsbVal;
		// For the first drawing, scroll offsets are taken as zero.
		if( nonPrimary == -1 ) {
			hsbVal = 0;
			vsbVal = 0;
		} else {
			hsbVal = hsb.getValue();
			vsbVal = vsb.getValue();
		}

		JScrollPane jScrollPane  = fitsImageViewer.getScrollPane();
		JViewport   jViewport    = jScrollPane.getViewport();

		Rectangle   viewportRect = jScrollPane.getViewportBorderBounds();
		Dimension   viewportDim  = viewportRect.getSize();
		Point       viewportCoords = viewportRect.getLocation();
		double viewportWidth = viewportDim.getWidth();
		double viewportHeight= viewportDim.getHeight();
		float x0 = (float)viewportCoords.getX();
		float y0 = (float)viewportCoords.getY();
		System.out.printf("viewportWidth, viewportHeight = %f, %f\n", viewportWidth, viewportHeight);
		
		FitsImagePixelAttributes pixel = new FitsImagePixelAttributes( fitsImageViewer, this );

        // visible region plus a 25-pixel margin.
        is = iImageSize - (int)(viewportHeight) - vsbVal / mag - 25;
        ie = iImageSize  - vsbVal / mag + 25;
        
		// Example: hsbVal 300, mag 2 and viewport width 800 give js = 150-25 = 125 and je =
		// 800+150+25 = 975.
		js = 0 + hsbVal / mag - 25;
		je = (int)viewportWidth + hsbVal / mag + 25;

		// The initial block is the top 750 image rows and columns 0 to 998, clamped below. With
		// 500 rows, is = -250 becomes 0.
		if( nonPrimary == -1 ) {
			is = iImageSize-750;
			ie = iImageSize;
			js = 0;
			je = 999;
		}

		// Clamping keeps every bound within 0 to the size. If is >= ie or js >= je, the loops
		// below do nothing.
		if( is < 0 ) { is = 0; }
		if( js < 0 ) { js = 0; }

		if( is > iImageSize ) { is = iImageSize; }
		if( js > jImageSize ) { js = jImageSize; }
		
		if( ie < 0 ) { ie = 0; }
		if( je < 0 ) { je = 0; }
		
		if( ie > iImageSize ) { ie = iImageSize; }
		if( je > jImageSize ) { je = jImageSize; }

		System.out.printf("--->is, ie, js, je = %d, %d, %d, %d\n", is, ie, js, je);
		
		// Fill the visible part of the image in memory; image rows increase upwards, buffer rows downwards.
		for( i = is; i< ie; i++ ) {
			// Flips rows into buffer order. With 2000 rows, image row 0 goes to buffer row 1999.
			int jj = iImageSize - 1 - i;
			for( j = js; j < je; j++ ) {
				int ii = j;

				// getColor returns a packed RGB int ready for setRGB.
				int k = pixel.getColor( i, j );

				buffImage.setRGB( ii, jj, k );
			}
		}

		// Non-primary calls redraw only the visible region.
		
		if( nonPrimary >= 1 ) {
			return;
		}
		
		// Render the rest of the image in the background.
		ExecutorService threadExecutor = Executors.newFixedThreadPool( 8, new ThreadFactory() {
			public Thread newThread( Runnable r ) {
				Thread t = new Thread( r );
				t.setPriority( Thread.MIN_PRIORITY );
				return t;
			}
		} );
		
		// Each task gets bounds built from is/ie and js/je plus the shared pixel helper and
		// buffer. All eight write into the same buffImage concurrently with each other.
		FitsImageRenderSubImage q1 = new FitsImageRenderSubImage( 0, is, js, je, iImageSize, pixel, buffImage, this );
		Thread t1 = new Thread( q1 );
		t1.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q1 );

		FitsImageRenderSubImage q2 = new FitsImageRenderSubImage( is, iImageSize, js, je, iImageSize, pixel, buffImage, this );
		Thread t2 = new Thread( q2 );
		t2.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q2 );
		
		FitsImageRenderSubImage q3 = new FitsImageRenderSubImage( is, ie, 0, js, iImageSize, pixel, buffImage, this );
		Thread t3 = new Thread( q3 );
		t3.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q3 );

		FitsImageRenderSubImage q4 = new FitsImageRenderSubImage( is, ie, je, jImageSize, iImageSize, pixel, buffImage, this );
		Thread t4 = new Thread( q4 );
		t4.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q4 );

		// corners.
		
		FitsImageRenderSubImage q5 = new FitsImageRenderSubImage( 0, is, 0, js, iImageSize, pixel, buffImage, this );
		Thread t5 = new Thread( q5 );
		t5.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q5 );

		FitsImageRenderSubImage q6 = new FitsImageRenderSubImage( 0, is, je, jImageSize, iImageSize, pixel, buffImage, this );
		Thread t6 = new Thread( q6 );
		t6.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q6 );
		
		FitsImageRenderSubImage q7 = new FitsImageRenderSubImage( ie, iImageSize, 0, js, iImageSize, pixel, buffImage, this );
		Thread t7 = new Thread( q7 );
		t7.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q7 );

		FitsImageRenderSubImage q8 = new FitsImageRenderSubImage( ie, iImageSize, je, jImageSize, iImageSize, pixel, buffImage, this );
		Thread t8 = new Thread( q8 );
		t8.setPriority( Thread.MIN_PRIORITY );
		threadExecutor.execute( q8 );
		
		// shutdown lets the queued tasks finish but does not wait, so the paint below may show a
		// partly filled buffer.
		threadExecutor.shutdown();

        // Cause re-painting without closing and re-opening fits file.
		Graphics g = this.getGraphics();
		if( g != null ) {
			try {
				paintComponent( g );
			} finally {
				g.dispose();
			}
		}
		
	}

   /*****
     * Actually performs the drawing.
     *
     * @param g.
	 ****/
	
	@Override
	public void paintComponent( Graphics g ) {

		// Lets JPanel clear the background before the image is drawn over it.
		super.paintComponent( g );
		
		Graphics2D g2d = (Graphics2D) g;
		
		RenderingHints rh = new RenderingHints( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2d.setRenderingHints(rh);

		RenderingHints rh2 = new RenderingHints( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		g2d.setRenderingHints(rh2);

		// Nearest-neighbour interpolation keeps magnified pixels as sharp square blocks.
		RenderingHints rh3 = new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2d.setRenderingHints(rh3);

		// Example: 1000 columns at mag 3 gives a 3000-pixel-wide drawing.
		int jImageSizeMag = mag*jImageSize;
		int iImageSizeMag = mag*iImageSize;

		System.out.printf("Function paintComponent (FitsImagePanel class): jImageSizeMag, iImageSizeMag = %d, %d\n", jImageSizeMag, iImageSizeMag);
		Rectangle rectangle = new Rectangle( jImageSizeMag, iImageSizeMag );
		// Anchoring the texture to a rectangle of the magnified size stretches the buffer once
		// over the whole area, so each image pixel covers mag by mag screen pixels.
		TexturePaint texturePaint = new TexturePaint( buffImage, rectangle );
		// An InternalError from the graphics pipeline is logged and painting continues.
		try {
			g2d.setPaint( texturePaint );
		} catch (java.lang.InternalError ie) {
			System.err.println("Caught java.lang.InternalError: g2d.setPaint( texturePaint ); continuing ...");
		}
		System.out.printf("Filling Rectangle2D.Double...\n");
		Rectangle2D.Double rectangle2d = new Rectangle2D.Double( 0.0, 0.0, jImageSizeMag, iImageSizeMag );
		try {
			g2d.fill( rectangle2d );
		} catch (java.lang.InternalError ie) {
			System.err.println("Caught java.lang.InternalError: g2d.fill( rectangle2d ); continuing ...");
		}

		Dimension area = new Dimension( jImageSizeMag, iImageSizeMag );
		// Setting the preferred size during painting lets the scroll pane learn the magnified
		// size; a change of mag is reflected after the next paint.
		setPreferredSize( area );  
	}

}
