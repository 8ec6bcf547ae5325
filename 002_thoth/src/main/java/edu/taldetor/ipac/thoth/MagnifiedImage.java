package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Draws one slice of dataCube as a grid of square cells, each PIXSIZE pixels wide, and reports the
 * pixel under the mouse.
 */
public class MagnifiedImage extends JPanel {

    private int SIZE, MAG, nSide, nSide1, nSide2, imageIndex, xPixel, yPixel;
    private float PIXSIZE;
    private double imagePixelDatum;
    private Thoth thoth;
    private String bunit;
    private ImageViewPanel imageViewPanel;  
    private float[][][] dataCube;


    // constructor for the square MagnifiedImage array panel
    public MagnifiedImage(final ImageViewPanel ivp, final int size,
	    final int mag, final Thoth t, final int n1, final int n2,
	    final float[][][] dc, final int i, final String b) {

	// set the fields, including the user-selected magnification
	imageViewPanel = ivp;  
	thoth = t;
	nSide1 = n1;  
	nSide2 = n2;  
	dataCube = dc;
	nSide = Math.max(nSide1, nSide2);
	SIZE = size; 
	MAG = mag;
	// The cell size uses the longer side so the whole image fits. SIZE 400 with a 100 by 50 image
	// gives 4.0, drawing 400 by 200.
	PIXSIZE = (float)SIZE / nSide;
	imageIndex = i;
	bunit = b;

	MouseHandler mouseHandler = new MouseHandler();
	addMouseListener(mouseHandler);
	addMouseMotionListener(mouseHandler);
    }


    public ImageViewPanel getImageViewPanel() {
	return imageViewPanel;
    }


    //! Method to set the magnification and the panel size
    public void setMagnification(final int mag, final int size) {
	MAG = mag;
	SIZE = size; 
	// Recomputed here because both painting and the mouse mapping depend on it.
	PIXSIZE = (float)SIZE / nSide;
    }


    //! Method to reset the image index, i.e. the cube slice that the
    //	magnifier displays.
    public void resetImageIndex(final int i) {
	imageIndex = i;
    }


    //! Method that gets the image pixel data value, and 
    //	is called by the mouse listener.
    public double getImagePixelDatum(int i, int j) {
	double d;

	try {
	    // Index order is [slice][row][column]. Any out-of-range index, including the slice, yields
	    // NaN.
	    d = dataCube[imageIndex][i][j];
	} catch(ArrayIndexOutOfBoundsException aioobe) { 
	    // out of data array range, so set to NaN
	    d = Double.NaN;
	} 
	return d;
    }

                                                                              
    //! Draw the image.
    public void paintComponent(Graphics g) {
    	String displayStretch = Thoth.getProperties().getProperty("displayStretch");  
    	Double dynamicRangeD = Double.valueOf(Thoth.getProperties(
    		).getProperty("dynamicRange"));
        double dynamicRange = dynamicRangeD.doubleValue();
        int rgb[] = new int[3];
        
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
       
        // make the PixelAttributes object to calculate the color attributes
        //	of the (i,j)th pixel.
        PixelAttributes pixel = new PixelAttributes(thoth, this);
        
        // construct the data rectangles by iterating over the pixel values
        for (int dx=0; dx<nSide1; dx++) {
            for (int dy=0; dy<nSide2; dy++) {
            	// adjust so magnifier has correct orientation
            	int i = dy;
            	int j = dx;
        		rgb = pixel.getColors(i,j);
	            int red = rgb[0];
	            int green = rgb[1];
	            int blue = rgb[2];
                
                // flip vertically so the first row is drawn at the bottom
	            int ii = dx;
	            // dy 0 is drawn in the bottom cell row, nSide2 - 1.
	            int jj = nSide2 - dy - 1;
                
        		// fill the rectangle with the color
	            g2d.setPaint(new Color(red, green, blue));
	            g2d.fill(new Rectangle2D.Float(ii*PIXSIZE, jj*PIXSIZE,
	        	    PIXSIZE, PIXSIZE));
            }
        }
    }


    //! Returns the units of the image
    public String getBUNIT() {
	return bunit;
    }




    private class MouseHandler implements MouseListener, MouseMotionListener {
	//! Handler for mouse-moved events.  Grabs the position of the mouse
	//	and corresponding data pixel value.
	public void mouseMoved(MouseEvent event) {
	    int xCursor = event.getX();
	    int yCursor = event.getY();
	    // Reported pixels are 1-based: x 10 with PIXSIZE 4 gives column 3. y 0 gives row nSide2,
	    // which reverses the flip used in painting.
	    xPixel = 1 + (int)Math.floor((double)xCursor / PIXSIZE);
	    yPixel = nSide2 -  (int)Math.floor((double)yCursor / PIXSIZE);
	    if (xPixel >= 1 && xPixel <= nSide1 && yPixel >= 1 &&
		    yPixel <= nSide2) {
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	    } else {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// put the position within reasonable ranges
		if (xPixel < 1) xPixel = 1;
		if (xPixel > nSide1) xPixel = nSide1;
		if (yPixel < 1) yPixel = 1;
		if (yPixel > nSide2) yPixel = nSide2;
	    }
	    // Converts back to a 0-based row and column for the cube lookup.
	    imagePixelDatum = getImagePixelDatum(yPixel-1, xPixel-1);
	    imageViewPanel.setRealtimeCursorQuantities(xPixel, yPixel,
		    imagePixelDatum, bunit);
	}
	public void mouseClicked(MouseEvent event) {}
	public void mousePressed(MouseEvent event) {}
	public void mouseDragged(MouseEvent event) {}
	public void mouseReleased(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {
	    // display crosshairs when mouse is within array
	    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}
	public void mouseExited(MouseEvent event) {
	    // display default cursor when mouse exits array
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
    }

}
