package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the objective ellipse, and optionally the sky annuli, on top of the magnified image,
 * centred on the middle pixel.
 */
public class EllipseGraphic extends MagnifiedImage {
    
    private int RECT = 0;
    private int SIZE, MAG, halfway, x0, y0, lowerBoundX, upperBoundX, lowerBoundY, upperBoundY;
    private EllipsePanel ellipsePanel;
    private Ellipse ellipse;
    private ControlJFrame controlJFrame;
    
    public EllipseGraphic(int size, int mag, EllipsePanel ep, ControlJFrame cjf) {
        super(size, mag, cjf, 0);
        controlJFrame = cjf;
        SIZE = size;
        MAG = mag;
        ellipsePanel = ep;
    }

    public void setPanelMagnification(int mag) {
        MAG = mag;
        // MAG is kept in step with the superclass so that the overlay scales like the image.
        super.setMagnification(mag);
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        // Paint the underlying magnified copy
        super.paintComponent(g);
        
        // Paint objects on top of magnified image
        ellipse = ellipsePanel.getEllipse();
        
        // Middle pixel of image
        halfway = (SIZE - 1)/2;
        x0 = halfway;
        y0 = halfway;
        
        // Clip off plotting outside the visible range
        lowerBoundX = x0 - halfway;
        upperBoundX = x0 + halfway;
        lowerBoundY = y0 - halfway;
        upperBoundY = y0 + halfway;
        
        // Display sky annuli on control panel when sky subtraction is applied
        if ( APT.getNoSkyFlag() != 1 ) {

            // Get ellipse parameters
            double majorRadius = ellipse.getEllipseMajorRadius();
            double minorRadius = ellipse.getEllipseMinorRadius();
            double rotationAngle = ellipse.getEllipseRotationAngle();

            // Get inner and outer annuli
            int innerAnnulusRad = controlJFrame.getInnerAnnulusRad();
            int outerAnnulusRad = controlJFrame.getOuterAnnulusRad();
            
            // Ratio of minor to major radius; sky annuli are the same shape as the objective ellipse.
            double f = minorRadius/majorRadius;
            
            // Semi-axes of the inner and outer annuli
            double a1 = (double)innerAnnulusRad;
            double a2 = (double)outerAnnulusRad;
            double b1 = (double)(innerAnnulusRad)*f;
            double b2 = (double)(outerAnnulusRad)*f;

            // Build inner and outer sky annulus ellipses
            Ellipse ellipseInnerSky = new Ellipse(a1,b1,rotationAngle);
            Ellipse ellipseOuterSky = new Ellipse(a2,b2,rotationAngle);

            // Draw sky annuli
            drawEllipse(ellipseInnerSky,g,Color.GREEN);
            drawEllipse(ellipseOuterSky,g,Color.YELLOW);

        }
        
        // Draw objective ellipse on top of image
        drawEllipse(ellipse,g,Color.RED);
        
    }
    
    private void drawEllipse(Ellipse ellipse, Graphics g, Color c) {
        
        // Get ellipse pixel coordinates
        double [] xp = ellipse.getEllipseCoordsPosX();
        double [] xn = ellipse.getEllipseCoordsNegX();
        double [] yp = ellipse.getEllipsePositiveCoordsY();
        double [] yn = ellipse.getEllipseNegativeCoordsY();
        
        // Set color for ellipse
        g.setColor(c);
        
        // Plot the ellipse, clipping off segments outside the display window.
        int xp1, xp2, yp1, yp2, xn1, xn2, yn1, yn2, nx = xp.length;
        for ( int i = 1; i < nx; i++ ) {
            // Ellipse offsets are scaled by MAG, truncated toward zero, and shifted to the centre
            // pixel. Y is not negated, so +Y points down on screen.
            xp1 = (int)(xp[i-1]*MAG) + x0;
            xn1 = (int)(xn[i-1]*MAG) + x0;
            yp1 = (int)(yp[i-1]*MAG) + y0;
            yn1 = (int)(yn[i-1]*MAG) + y0;
            xp2 = (int)(xp[i]*MAG) + x0;
            xn2 = (int)(xn[i]*MAG) + x0;
            yp2 = (int)(yp[i]*MAG) + y0;
            yn2 = (int)(yn[i]*MAG) + y0;
            // A segment is drawn only if both of its endpoints are inside. Segments that are
            // partly visible are dropped, not clipped.
            if ( (outOfBoundsCheck(xp1,lowerBoundX,upperBoundX)==false) &&  
                 (outOfBoundsCheck(xp2,lowerBoundX,upperBoundX)==false) &&
                 (outOfBoundsCheck(yp1,lowerBoundY,upperBoundY)==false) &&
                 (outOfBoundsCheck(yp2,lowerBoundY,upperBoundY)==false) ) {
                g.drawLine(xp1,yp1,xp2,yp2);
            }
            if ( (outOfBoundsCheck(xn1,lowerBoundX,upperBoundX)==false) &&  
                 (outOfBoundsCheck(xn2,lowerBoundX,upperBoundX)==false) &&
                 (outOfBoundsCheck(yn1,lowerBoundY,upperBoundY)==false) &&
                 (outOfBoundsCheck(yn2,lowerBoundY,upperBoundY)==false) ) {
                g.drawLine(xn1,yn1,xn2,yn2);
            }
        }
    
    }
    
    /**
     * Both bounds are inclusive, so values equal to lower or upper count as inside.
     */
    private boolean outOfBoundsCheck(int val, int lower, int upper) {
        if ( val < lower ) {
            return true;
        }
        if ( val > upper ) {
            return true;
        }
        return false;
    }

}
