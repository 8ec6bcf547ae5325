package edu.taldetor.ipac.apt;

import java.awt.image.BufferedImage;

/**
 * This thread class takes a part of the image and renders its pixels
 * into the buffered image.
 *
 */

// Render a portion of the image using multi-threading.
class RenderSubImage implements Runnable {
    private int 		iStart;
    private int			iEnd;
    private int 		jStart;
    private int			jEnd;
    private int			iImageSize;
    private PixelAttributes pixel;    
    private BufferedImage   buffImage;
    private ImageJPanel	    imagePanel;
    
    /**
     * Renders rows iStart to iEnd-1 and columns jStart to jEnd-1 into buffImage.
     */
    public RenderSubImage(int iStartIn, int iEndIn, int jStartIn, int jEndIn,
    	int iImageSizeIn, PixelAttributes pixelAttributes, 
    	BufferedImage image, ImageJPanel panel) { 
    	
	iStart = iStartIn;
	iEnd   = iEndIn;
	jStart = jStartIn;
	jEnd   = jEndIn;
	iImageSize = iImageSizeIn;
	pixel  = pixelAttributes;
	buffImage = image;
	imagePanel = panel;
	
    }
    
    @Override
    public void run() {
    
	System.out.printf("iStart, iEnd, jStart, jEnd = %d, %d, %d, %d\n", 
			iStart, iEnd, jStart, jEnd);
	    	
	for (int i = iStart; i < iEnd; ++i) {
	    // Row i goes to y = iImageSize-1-i, so row order is reversed on screen. With 512 rows, row
	    // 0 lands on y=511. Column j becomes x unchanged.
	    int  jj = iImageSize - 1 - i;  
	    for (int j = jStart; j < jEnd; ++j) {
	    	int ii = j;
	    	int k = pixel.getColor(i, j);
	    	buffImage.setRGB(ii, jj, k);
	    }
	}
	
    }
    
}
