/*
 * Shows a reduced copy of a FITS image with a black margin around it. It can overlay RA and Dec
 * grid lines computed through the world coordinate projection, and a measurement overlay made of a
 * dragged box, a line, text for counts and distance, and a slice marker. The constructor calls
 * setDisplayParameters, which sizes an off-screen RGB buffer to the thumbnail plus padding, and
 * then reloadImageDisplay, which copies the thumbnail pixel colours into the middle of that
 * buffer. paintComponent draws the buffer, adds the grid when hideGridFlag is 0, and then draws
 * overlay values that other code supplies through the setters. The grid code traces each line as
 * short segments, clips them to the image rectangle and places a label wherever a drawn segment
 * meets an edge.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The class ThumbnailImagePanel is used for setting up the
 * display of the thumbnail image, with grid lines.
 * 
 */
public class ThumbnailImagePanel extends JPanel {
    /**
     * Shown only in the "Counts/pixels in box" text, together with countsInBox; both are set from
     * outside through their setters.
     */
    private int pixelsInBox = 0;
    private int showArc = 0;    // used to indicate whether there is
                                // a region to be displayed (value=1 or 2) or
                                // not (value=0)
    private int hideGridFlag = 1;
    /**
     * Thumbnail width and height in thumbnail pixels; the image itself occupies panel x in [pad,
     * nx+pad) and y in [pad, ny+pad).
     */
    private int nx,ny;
    /**
     * Margin on every side of the thumbnail, in panel pixels, that holds the legend, the edge
     * labels and the measurement text; for example nx=300 gives sizeX=560.
     */
    private int pad=130;
    private int sizeX, sizeY;
    /**
     * Copied from the control state's sub-image boundaries as first row, first column, row count
     * and column count; they are used to turn full-image positions into thumbnail positions.
     */
    private int iImageFirst,jImageFirst,iImageSize,jImageSize;
    private int subImageBoundaries[];
    /**
     * These box corners are used directly as panel coordinates, with the padding already included,
     * when the yellow box and green line are drawn.
     */
    private int startX = -1;   // dragged over area coordinates
    private int endX;
    private int startY;
    private int endY;
    // The following are for tracking the position in the chart
    // corresponding to the cursor position in the image.
    private int startSliceX = -1;
    private int endSliceX;
    private int startSliceY;
    private int endSliceY;
    /**
     * Chart cursor position in full-image pixels; the marker circle and the linked updates run
     * only while this is above 0.
     */
    private double chartClickX = -1;
    private double chartClickY;
    /**
     * Full-image pixels per thumbnail pixel; an image offset is divided by these factors to get a
     * thumbnail offset, e.g. offset 400 with factor 4 lands 100 pixels in from the padding.
     */
    private double factorX;
    private double factorY;
    private double countsInBox = 0;
    /**
     * Read as pixels when showArc is 1 and as arcseconds for any other positive showArc, when the
     * distance text is built.
     */
    private double arcDistance;
    private BufferedImage buffImage;
    private ThumbnailPixelAttributes pixel;
    private Thumbnail thumbnail;
    private ControlJFrame controlJFrame;
    private Dimension area;
    private JFrame frame;
    private WCS wcs;
    private ProjectionParams params;
    private ControlState controlState;
    private ReadFitsFile readFitsFile;
    private ThumbnailPanel thumbnailPanel;
    private Properties properties;

    /**
     * Creates a new instance of ThumbnailImagePanel
     */
    public ThumbnailImagePanel(ControlJFrame controlFrame, 
                                ThumbnailPanel panel) {
        // setDisplayParameters must run before reloadImageDisplay, because the reload reads
        // thumbnail, nx, ny and buffImage, which the former assigns.
        controlJFrame = controlFrame;
        thumbnailPanel = panel;

        // Kept so the grid code can read the "skyCoordinatesUnits" setting each time it draws.
        properties=APT.getProperties();
        setDisplayParameters();

        reloadImageDisplay();   // fill the image buffer from the
                                // thumbnail pixel colors
    }
    /**
     * setDisplayParameters: set up image display parameters
     */
    public void setDisplayParameters() {
        readFitsFile = controlJFrame.getReadFitsFile();
        // The thumbnail is rebuilt before it is fetched, so the sizes and scale factors read below
        // come from the rebuilt one.
        readFitsFile.getHDU().recomputeThumbnail();
        thumbnail = readFitsFile.getHDU().getThumbnail();
        nx = thumbnail.getThumbnailWidth();
        ny = thumbnail.getThumbnailHeight();
        sizeX=nx+2*pad;
        sizeY=ny+2*pad;
        // A new TYPE_INT_RGB buffer starts with every pixel zero (black); reloadImageDisplay
        // writes only the central nx by ny area, so the padding stays black.
        buffImage = new BufferedImage(nx+2*pad,ny+2*pad,
                                      BufferedImage.TYPE_INT_RGB);

        factorX = thumbnail.getFactorX();
        factorY = thumbnail.getFactorY();

        controlState = controlJFrame.getControlState();
        // The four ints below copy the boundary values at this moment, so a later change to the
        // control state's boundaries takes effect only after another call to this method.
        subImageBoundaries = controlState.getSubImageBoundaries();
        iImageFirst = subImageBoundaries[0];
        jImageFirst = subImageBoundaries[1];
        iImageSize  = subImageBoundaries[2];
        jImageSize  = subImageBoundaries[3];
    }
    /**
     * computeGridLines: draws the RA and DEC grid lines if the data
     * specifies the World Coordinate System (WCS) and a projection
     * such as ARC or TAN.
     * @param g a pointer to the Graphics2D environment
     */
     public void computeGridLines(Graphics2D g) {
        // The WCS is fetched again on every paint; a method value of 0 means the header gives no
        // usable projection, and no grid or legend is drawn.
        wcs = controlJFrame.getPrimaryImageWCS();
        int method = wcs.getMethod();

        if (method == 0) {
            // The input data do not allow computation of grid lines,
            // because of an invalid projection or WCS setting.
            return;
        }
        params = wcs.getProjectionParams();

        // Default area for which grid lines are drawn is from
        // iImageFirst to iImageFirst + iImageSize - 1 in the vertical
        // direction and jImageFirst to jImageFirst+jImageSize-1 in
        // the horizontal direction.

        int iCenter = iImageFirst + iImageSize/2;
        int jCenter = jImageFirst + jImageSize/2;

        double pixelScale = readFitsFile.getHDU().getCdelt2();
        double centralRA = readFitsFile.getHDU().getCrval1();
        double centralDec = readFitsFile.getHDU().getCrval2();
        double crpix1 = readFitsFile.getHDU().getCrpix1();
        double crpix2 = readFitsFile.getHDU().getCrpix2();
        int naxis1 = readFitsFile.getHDU().getNAXIS1();
        int naxis2 = readFitsFile.getHDU().getNAXIS2();

        Pt pt;
        double ra1,dec1,ra2,dec2,ra3,dec3,ra4,dec4;
        double raMin,decMin,raMax,decMax;

        // Convert pixel coordinates of the image corners to RA,Dec
        pt = wcs.computeRaAndDec(1.,1.);
        ra1  = pt.getX();
        dec1 = pt.getY();
        raMin = ra1;
        raMax = ra1;
        decMin = dec1;
        decMax = dec1;

        pt  = wcs.computeRaAndDec((double)naxis1,1.);
        ra2 = pt.getX();
        dec2 = pt.getY();
        raMin = Math.min(raMin,ra2);
        raMax = Math.max(raMax,ra2);
        decMin = Math.min(decMin,dec2);
        decMax = Math.max(decMax,dec2);

        pt = wcs.computeRaAndDec((double)naxis1,(double)naxis2); 
        ra3  = pt.getX();
        dec3  = pt.getY();
        raMin = Math.min(raMin,ra3);
        raMax = Math.max(raMax,ra3);
        decMin = Math.min(decMin,dec3);
        decMax = Math.max(decMax,dec3);

        pt = wcs.computeRaAndDec(1., (double)naxis2);
        ra4  = pt.getX();
        dec4  = pt.getY();
        raMin = Math.min(raMin,ra4);
        raMax = Math.max(raMax,ra4);
        decMin = Math.min(decMin,dec4);
        decMax = Math.max(decMax,dec4);
        // The integer sub-image sizes are squared before conversion to double, e.g. 300 by 400
        // gives a diagonal of 500; the value is then passed on to the range drawing.
        double maxImageSize = 
            Math.sqrt(iImageSize*iImageSize + jImageSize*jImageSize);

        // Widening the range by 0.1 degree on each side lets the traced lines start just outside
        // the image, so they cross its edges and get labels there; it also keeps both step sizes
        // greater than zero.
        raMin = raMin - 0.1;
        raMax = raMax + 0.1;
        decMin = decMin - 0.1;
        decMax = decMax + 0.1;

        // Checks whether the field of view includes the vernal
        // equinox, in which case the range needs to be broken up into
        // two parts.

        if (raMin >= 0. && raMin < 360. && raMax >= 0. && raMax < 360. ) {
            // Draw lines along entire range
            computeGridLinesForRangeinRA(g,raMin,raMax,decMin,decMax,
                                         factorX,factorY,
                                         pixelScale,maxImageSize);
        } else if (raMin < 0. && raMin >= -360. && raMax >= 0. && raMax < 360. ) {
            // Break into two parts and draw lines for each part separately
            raMin += 360.;
            // The upper end is held just below 360 so this pass stays inside the [0,360) range
            // that the second pass continues from.
            computeGridLinesForRangeinRA(g,raMin,359.9999,decMin,decMax,
                                         factorX,factorY,pixelScale,
                                         maxImageSize);
            computeGridLinesForRangeinRA(g,0.,raMax,decMin,decMax,
                                         factorX,factorY,pixelScale,
                                         maxImageSize);
        }
    }
    /**
     * computeGridLinesForRangeinRA: draws the RA and DEC grid lines and
     * their labels for the given range in RA and Dec.
     * @param g a pointer to the Graphics2D environment
     */
    private void computeGridLinesForRangeinRA(Graphics2D g, 
                                              double raMin,
                                              double raMax,
                                              double decMin,
                                              double decMax,
                                              double factorX,
                                              double factorY,
                                              double pixelScale,
                                              double maxImageSize) {
        // skyCoordsUnitsFlag will be equal to 1 if the user has
        // requested displaying the RA and Dec coordinates in
        // sexagesimal units, and will be equal to 0 otherwise.

        int skyCoordsUnitsFlag = 0;

        // The property must exist, because equals is called on the result; any value other than
        // "sexagesimal" gives decimal-degree labels.
        String s = properties.getProperty("skyCoordinatesUnits");

        if (s.equals("sexagesimal")) skyCoordsUnitsFlag = 1;

        char[] c1;
        char[] c;

        // Draw labels for RA, Dec grid lines.
        s = "RA (degrees; pink)";
        c1 = new char[s.length()];
        for (int i=0; i<s.length(); i++) {
            c1[i] = s.charAt(i);
        }
        g.setColor(Color.pink);
        g.drawChars(c1,0,s.length(),10,13);

        s = "Dec (degrees; cyan)";
        char[] c2 = new char[s.length()];
        for (int i=0; i<s.length(); i++) {
            c2[i] = s.charAt(i);
        }
        g.setColor(Color.cyan);
        g.drawChars(c2,0,s.length(),150,13);

        // Determine RA and Dec for, and draw grid lines.
        Pt pt;
        double ra,dec;

        double labelAngle = (double)0.;
        
        // nGridLines is used to determine the increment in RA and Dec
        // between the gridlines.
        double nGridLines = (double)8.0;

        // Near a pole, which is tested on decMin only, the range is split into 4 steps instead of
        // 8; for example decMin=-0.1 and decMax=2.1 give deltaDec=2.2/8=0.275.
        if (Math.abs(decMin) > 85.)  nGridLines = 4.0;
        double deltaRa = (raMax - raMin)/nGridLines;
        double deltaDec = (decMax - decMin)/nGridLines;

        // Draw Dec grid lines
        g.setColor(Color.cyan);
        // Each outer pass holds Dec constant and walks RA in steps of deltaRa/10, drawing a short
        // chord each time so that curved lines are followed; floating-point accumulation can yield
        // nGridLines or nGridLines+1 Dec values.
        for(dec=decMin; dec<=decMax; dec+=deltaDec) {
            for(ra=raMin; ra<=raMax-deltaRa/10.; ra+=deltaRa/10.) {
                boolean drawLine = false;
                boolean drawLabel = false;
                int labelLocation = 0;   // 0: no label drawn, 
                int xLabelDec = 0;   // 1: label at left edge, 
                int yLabelDec = 0;   // 2: label at right edge,
                                         // 3: label at top edge,
                                         // 4: label at bottom edge
                
                // Compute pixel coordinates for each RA and Dec pair
                
                pt = Projection.convertToPixelCoords(ra,dec,params); 
                int x1,x2,y1,y2;
                if ( pt != null ) {
                    
                    // A 1-based image position becomes a panel position: subtract 1, scale down by
                    // the factor, round, add pad, and flip y. For example, with factor 4, ny=200
                    // and pad=130, image (401,401) maps to (230,230).
                    x1 = ExtendedMath.nint((pt.getX()-1.)/factorX) + pad;
                    y1 = ny - ExtendedMath.nint((pt.getY()-1.)/factorY) + pad;
                } else {
                    x1 = -1;
                    y1 = -1;
                }
                pt = Projection.convertToPixelCoords(ra+deltaRa/10.,dec,params); 
                if ( pt != null ) {
                    x2 = ExtendedMath.nint((pt.getX()-1.)/factorX) + pad;
                    y2 = ny - ExtendedMath.nint((pt.getY()-1.)/factorY) + pad;
                } else {
                    x2 = -1;
                    y2 = -1;
                }

                // Check if line crosses left edge (pad)
                if (x1 < pad && x2 >= pad ) {
                    double slope,yint;
                    if ( Math.abs((double)x2 - (double)x1) > 1.e-6) {
                        slope = (double)(y2-y1)/((double)x2 - (double)x1);
                        yint = (double)y2 - slope*(double)x2;
                        x1 = pad;
                        y1 = (int)(slope*x1 + yint);
                    } else {
                        x1 = pad;
                    }
                    drawLabel = true;
                    labelLocation = 1;
                    int xOffset;
                    if (skyCoordsUnitsFlag == 0) {
                        // The label is placed to the left of the edge, further out for the wider
                        // sexagesimal text: with the example crossing at x=130 it starts at x=60,
                        // or at x=41 in sexagesimal.
                        xOffset = -70;
                    } else {
                        xOffset = -89;
                    }
                    xLabelDec = x1 + xOffset;
                    yLabelDec = y1;
                } else if (x2 < pad && x1 >= pad) {
                    double slope,yint;
                    if ( Math.abs((double)x1 - (double)x2) > 1.e-6) {
                        slope = (double)(y1 - y2)/((double)x1 - (double)x2);
                        yint = (double)y1 - slope*(double)x1;
                        x2 = pad;
                        y2 = (int)(slope*x2 + yint);
                    } else {
                        x2 = pad;
                    }
                    drawLabel = true;
                    labelLocation = 1;
                    int xOffset;
                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = -70;
                    } else {
                        xOffset = -89;
                    }
                    xLabelDec = x2 + xOffset;
                    yLabelDec = y2;
                    
                    // Check if line crosses right edge (nx + pad - 1)
                } else if (x2 < nx+pad && x1 >= nx+pad ) {
                    double slope,yint;
                    if ( Math.abs((double)x2 - (double)x1) > 1.e-6) {
                        slope = (double)(y2-y1)/((double)x2 - (double)x1);
                        yint = (double)y2 - slope*(double)x2;
                        x1 = nx + pad - 1;
                        y1 = (int)(slope*x1 + yint);
                    } else {
                        x1 = nx + pad - 1;
                    }
                    drawLabel = true;
                    labelLocation = 2;
                    xLabelDec = x1 + 5;
                    yLabelDec = y1;
                } else if (x1 < nx + pad && x2 >= nx + pad) {
                    double slope,yint;
                    if ( Math.abs((double)x1 - (double)x2) > 1.e-6) {
                        slope = (double)(y1 - y2)/((double)x1 - (double)x2);
                        yint = (double)y1 - slope*(double)x1;
                        x2 = nx + pad - 1;
                        y2 = (int)(slope*x2 + yint);
                    } else {
                        x2 = nx + pad - 1;
                    }
                    drawLabel = true;
                    labelLocation = 2;
                    xLabelDec = x2 + 5;
                    yLabelDec = y2;
                }
                
                // Check if line crosses top edge (pad)
                if (y1 < pad && y2 >= pad) {
                    double slope,yint;
                    if ( Math.abs((double)y2 - (double)y1) > 1.e-6) {
                        slope = (double)(x2-x1)/((double)y2 - (double)y1);
                        yint = (double)x2 - slope*(double)y2;
                        y1 = pad;
                        x1 = (int)(slope*y1 + yint);
                    } else {
                        y1 = pad;
                    }
                    
                    drawLabel = true;
                    labelLocation = 3;
                    // Top-edge labels start 30 pixels left of the crossing and 15 pixels above it.
                    xLabelDec = x1 - 30;
                    yLabelDec = y1 - 15;
                } else if (y2 < pad && y1 >= pad) {
                    double slope,yint;
                    if ( Math.abs((double)y1 - (double)y2) > 1.e-6) {
                        slope = (double)(x1-x2)/((double)y1 - (double)y2);
                        yint = (double)x1 - slope*(double)y1;
                        y2 = pad;
                        x2 = (int)(slope*y2 + yint);
                    } else {
                        y2 = pad;
                    }
                    
                    drawLabel = true;
                    labelLocation = 3;
                    xLabelDec = x2 - 30;
                    yLabelDec = y2 - 15;
                    
                    // Check if line crosses bottom edge (ny + pad - 1)
                } else if (y2 < ny + pad && y1 >= ny + pad) {
                    double slope,yint;
                    if ( Math.abs((double)y2 - (double)y1) > 1.e-6) {
                        slope = (double)(x2-x1)/((double)y2 - (double)y1);
                        yint = (double)x2 - slope*(double)y2;
                        y1 = ny + pad - 1;
                        x1 = (int)(slope*y1 + yint);
                    } else {
                        y1 = ny + pad - 1;
                    }
                    
                    drawLabel = true;
                    labelLocation = 4;
                    xLabelDec = x1 - 30;
                    // Bottom-edge labels sit 15 pixels below the last image row, ny+pad-1.
                    yLabelDec = y1 + 15;
                } else if (y1 < ny + pad && y2 >= ny + pad) {
                    double slope,yint;
                    if ( Math.abs((double)y1 - (double)y2) > 1.e-6) {
                        slope = (double)(x1-x2)/((double)y1 - (double)y2);
                        yint = (double)x1 - slope*(double)y1;
                        y2 = ny + pad - 1;
                        x2 = (int)(slope*y2 + yint);
                    } else {
                        y2 = ny + pad - 1;
                    }
                    
                    drawLabel = true;
                    labelLocation = 4;
                    xLabelDec = x2 - 30;
                    yLabelDec = y2 + 15;
                }
                
                // A chord is drawn only if both end points, after clipping, lie inside the image
                // rectangle; a label needs both an edge crossing and a drawn chord.
                if ((x1 >= pad && x2 >= pad && 
                     x1 < nx + pad && x2 < nx + pad &&
                     y1 >= pad && y2 >= pad && 
                     y1 < ny + pad &&  y2 < ny + pad)
                    ) {
                    g.drawLine(x1,y1,x2,y2);
                    drawLine = true;
                }
                
                if (drawLabel && drawLine) {
                    
                    if (skyCoordsUnitsFlag == 0) {
                        // Decimal labels use a field nine characters wide, e.g. 12.5 is drawn as "
                        // 12.500".
                        s = String.format("%9.3f",dec);
                    } else {
                        // Draw in sexagesimal coordinates
                        Font font = new Font(null,Font.PLAIN,12);
                        g.setFont(font);
                        s = ExtendedMath.convertDecimalToSexagesimalDec(dec,0);
                    }
                    c = new char[s.length()];
                    for (int i=0; i<s.length(); i++) {
                        c[i] = s.charAt(i);
                    }
                    
                    g.drawChars(c,0,s.length(),xLabelDec,yLabelDec);
                    drawLabel = false;
                    labelLocation = 0;
                    
                }
                
            } // end for
        } // end for
        
        // Each outer pass holds RA constant and walks Dec in steps of deltaDec/10; the crossing
        // and clipping tests match those of the Dec lines, but the label offsets differ because
        // the text is rotated.
        g.setColor(Color.pink);
        // Draw RA grid lines, with labels rotated by 90 degrees
        labelAngle = -Math.PI/2.;
        for(ra=raMin; ra<=raMax; ra+=deltaRa) {
            for(dec=decMin; dec<=decMax-deltaDec/10.; dec+=deltaDec/10.) {
                boolean drawLine = false;
                boolean drawLabel = false;
                int labelLocation = 0;   // 0: no label drawn, 
                int xLabelRA = 0;   // 1: label at left edge, 
                int yLabelRA = 0;   // 2: label at right edge,
                // 3: label at top edge,
                // 4: label at bottom edge
                
                // Compute pixel coordinates of each RA and Dec pair 
                
                pt = Projection.convertToPixelCoords(ra,dec,params); 
                int x1,x2,y1,y2;
                if ( pt != null ) {
                    
                    x1 = ExtendedMath.nint((pt.getX()-1.)/factorX) + pad;
                    y1 = ny - ExtendedMath.nint((pt.getY()-1.)/factorY) + pad;
                } else {
                    x1 = -1;
                    y1 = -1;
                }
                pt = Projection.convertToPixelCoords(ra,dec+deltaDec/10.,params); 
                if ( pt != null ) {
                    x2 = ExtendedMath.nint((pt.getX()-1.)/factorX) + pad;
                    y2 = ny - ExtendedMath.nint((pt.getY()-1.)/factorY) + pad;
                } else {
                    x2 = -1;
                    y2 = -1;
                }
                // Checks whether line joining these two pixels crosses 
                // any of the edges.

                // Check if line crosses left edge (pad)
                if (x1 < pad && x2 >= pad ) {
                    double slope,yint;
                    if ( Math.abs((double)x2 - (double)x1) > 1.e-6) {
                        slope = (double)(y2-y1)/((double)x2 - (double)x1);
                        yint = (double)y2 - slope*(double)x2;
                        x1 = pad;
                        y1 = (int)(slope*x1 + yint);
                    } else {
                        x1 = pad;
                    }
                    drawLabel = true;
                    labelLocation = 1;
                    int xOffset,yOffset;

                    // On the left edge the anchor is 5 pixels left of and 5 below the crossing, or
                    // 33 and 33 for the longer sexagesimal text.
                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = -5;
                        yOffset = 5;
                    } else {
                        xOffset = -33;
                        yOffset = 33;
                    }

                    xLabelRA = x1 + xOffset;
                    yLabelRA = y1 + yOffset;
                } else if (x2 < pad && x1 >= pad) {
                    double slope,yint;
                    if ( Math.abs((double)x1 - (double)x2) > 1.e-6) {
                        slope = (double)(y1 - y2)/((double)x1 - (double)x2);
                        yint = (double)y1 - slope*(double)x1;
                        x2 = pad;
                        y2 = (int)(slope*x2 + yint);
                    } else {
                        x2 = pad;
                    }
                    drawLabel = true;
                    labelLocation = 1;
                    int xOffset,yOffset;

                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = -5;
                        yOffset = 5;
                    } else {
                        xOffset = -33;
                        yOffset = 33;
                    }

                    xLabelRA = x2 + xOffset;
                    yLabelRA = y2 + yOffset;

                    // Check if line crosses right edge (nx + pad - 1)
                } else if (x2 < nx+pad && x1 >= nx+pad ) {

                    double slope,yint;
                    if ( Math.abs((double)x2 - (double)x1) > 1.e-6) {
                        slope = (double)(y2-y1)/((double)x2 - (double)x1);
                        yint = (double)y2 - slope*(double)x2;
                        x1 = nx + pad - 1;
                        y1 = (int)(slope*x1 + yint);
                    } else {
                        x1 = nx + pad - 1;
                    }
                    drawLabel = true;
                    labelLocation = 2;
                    xLabelRA = x1 + 5;
                    // Right-edge RA labels start 70 pixels below the crossing and run up toward
                    // it.
                    yLabelRA = y1 + 70;
                } else if (x1 < nx + pad && x2 >= nx + pad) {
                    double slope,yint;
                    if ( Math.abs((double)x1 - (double)x2) > 1.e-6) {
                        slope = (double)(y1 - y2)/((double)x1 - (double)x2);
                        yint = (double)y1 - slope*(double)x1;
                        x2 = nx + pad - 1;
                        y2 = (int)(slope*x2 + yint);
                    } else {
                        x2 = nx + pad - 1;
                    }
                    drawLabel = true;
                    labelLocation = 2;
                    xLabelRA = x2 + 5;
                    yLabelRA = y2 + 70;
                }

                // Check if line crosses top edge (pad)
                if (y1 < pad && y2 >= pad) {
                    double slope,yint;
                    if ( Math.abs((double)y2 - (double)y1) > 1.e-6) {
                        slope = (double)(x2-x1)/((double)y2 - (double)y1);
                        yint = (double)x2 - slope*(double)y2;
                        y1 = pad;
                        x1 = (int)(slope*y1 + yint);
                    } else {
                        y1 = pad;
                    }

                    drawLabel = true;
                    labelLocation = 3;
                    int xOffset,yOffset;

                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = 5;
                        yOffset = -5;
                    } else {
                        xOffset = 5;
                        yOffset = -5;
                    }

                    xLabelRA = x1 + xOffset;
                    yLabelRA = y1 + yOffset;
                } else if (y2 < pad && y1 >= pad) {
                    double slope,yint;
                    if ( Math.abs((double)y1 - (double)y2) > 1.e-6) {
                        slope = (double)(x1-x2)/((double)y1 - (double)y2);
                        yint = (double)x1 - slope*(double)y1;
                        y2 = pad;
                        x2 = (int)(slope*y2 + yint);
                    } else {
                        y2 = pad;
                    }

                    drawLabel = true;
                    labelLocation = 3;
                    int xOffset,yOffset;

                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = 5;
                        yOffset = -5;
                    } else {
                        xOffset = 5;
                        yOffset = -5;
                    }
       
                    xLabelRA = x2 + xOffset;
                    yLabelRA = y2 + yOffset;

                    // Check if line crosses bottom edge (ny + pad - 1)
                } else if (y2 < ny + pad && y1 >= ny + pad) {
                    double slope,yint;
                    if ( Math.abs((double)y2 - (double)y1) > 1.e-6) {
                        slope = (double)(x2-x1)/((double)y2 - (double)y1);
                        yint = (double)x2 - slope*(double)y2;
                        y1 = ny + pad - 1;
                        x1 = (int)(slope*y1 + yint);
                    } else {
                        y1 = ny + pad - 1;
                    }

                    drawLabel = true;
                    labelLocation = 4;
                    int xOffset,yOffset;

                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = 5;
                        // Bottom-edge anchors are 70 pixels below the last row, or 83 in
                        // sexagesimal, so that the upward text ends near the image.
                        yOffset = 70;
                    } else {
                        xOffset = 5;
                        yOffset = 83;
                    }

                    xLabelRA = x1 + xOffset;
                    yLabelRA = y1 + yOffset;
                } else if (y1 < ny + pad && y2 >= ny + pad) {
                    double slope,yint;
                    if ( Math.abs((double)y1 - (double)y2) > 1.e-6) {
                        slope = (double)(x1-x2)/((double)y1 - (double)y2);
                        yint = (double)x1 - slope*(double)y1;
                        y2 = ny + pad - 1;
                        x2 = (int)(slope*y2 + yint);
                    } else {
                        y2 = ny + pad - 1;
                    }

                    drawLabel = true;
                    labelLocation = 4;
                    int xOffset,yOffset;

                    if (skyCoordsUnitsFlag == 0) {
                        xOffset = 5;
                        yOffset = 70;
                    } else {
                        xOffset = 5;
                        yOffset = 83;
                    }

                    xLabelRA = x2 + xOffset;
                    yLabelRA = y2 + yOffset;
                }

                if ((x1 >= pad && x2 >= pad && 
                     x1 < nx + pad && x2 < nx + pad &&
                     y1 >= pad && y2 >= pad && 
                     y1 < ny + pad &&  y2 < ny + pad)
                    ) {
                    g.drawLine(x1,y1,x2,y2);
                    drawLine = true;
                }

                if (drawLabel && drawLine) {
                    if (skyCoordsUnitsFlag == 0) {
                        s = String.format("%9.3f",ra);
                    } else {

                        // Use sexagesimal coordinates
                        Font font = new Font(null,Font.PLAIN,12);
                        g.setFont(font);
                        s = ExtendedMath.convertDecimalToSexagesimalRA(ra,0);

                    }
                    c = new char[s.length()];
                    for (int i=0; i<s.length(); i++) {
                        c[i] = s.charAt(i);
                    }

                    // The transform is moved to the anchor, rotated, and then undone in reverse
                    // order, so the following chords, labels and the overlay are drawn with the
                    // transform as it was before.
                    g.translate(xLabelRA,yLabelRA);
                    g.rotate(labelAngle);
                    g.drawChars(c,0,s.length(),0,0);
                    g.rotate(-labelAngle);
                    g.translate(-xLabelRA,-yLabelRA);
                    drawLabel = false;
                    labelLocation = 0;
                }
            } // end for
        } // end for
     }
    /**
     * reloadImageDisplay: reloads the image display
     */
    public void reloadImageDisplay() {

        // Colours come from a new ThumbnailPixelAttributes built from the current control frame
        // and thumbnail on each reload.
        pixel = new ThumbnailPixelAttributes(controlJFrame,thumbnail);
        int is = 0;
        int ie = ny;
        int js = 0;
        int je = nx;

        if (is < 0) is = 0;
        if (js < 0) js = 0;
        if (ie > ny) ie = ny;
        if (je > nx) je = nx;
        for ( int i=is; i<ie; i++) {
            for (int j=js; j<je; j++) {
                // Thumbnail column j goes to panel x j+pad and row i to y ny-1-i+pad, so row 0 is
                // at the bottom; with ny=200 and pad=130, row 0 lands at y=329 and row 199 at
                // y=130.
                int ii = j+pad;
                int jj = ny-1-i+pad;
                int k = pixel.getColor(i,j);
                buffImage.setRGB(ii,jj,k);
            }
        }
        // The buffer has changed, so a repaint is requested to show it.
        repaint();
    }

    /**
     * paintComponent: displays the image using the specified built-in colortable
     * @param g a pointer to the Graphics environment
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        char[] c;

        buffImage.createGraphics();

        // The texture is anchored at the origin with the buffer's own size, so each buffer pixel
        // maps one-to-one onto a panel pixel, and filling sizeX by sizeY shows the buffer exactly
        // once.
        g2d.setPaint(new TexturePaint(buffImage,new Rectangle(nx+2*pad,ny+2*pad)));

        g2d.fill(new Rectangle2D.Double(0,0,sizeX,sizeY));

        area = new Dimension(sizeX, sizeY);

        // The grid is drawn over the image and before the overlay, so the measurement graphics
        // appear on top of it.
        if (hideGridFlag == 0) {
            computeGridLines(g2d);
        }
        
        // The preferred size is set on every paint, and revalidate at the end lets the surrounding
        // layout respond to a size change after setDisplayParameters.
        setPreferredSize(area);
            
        // A positive showArc turns on the whole overlay; 0 shows only the prompt to drag.
        if ( showArc > 0 ) {
            
            // Indicate position
            if ( startSliceX > 0 ) {
                // Slice ends are converted like the grid points, but relative to the sub-image
                // origin; e.g. startSliceX=101, jImageFirst=0, factorX=2 gives x=50+130=180.
                int xPosStart = ExtendedMath.nint((startSliceX - jImageFirst - 1)/factorX + pad);
                int yPosStart = ExtendedMath.nint(ny - (startSliceY - iImageFirst - 1)/factorY + pad);
                int xPosEnd = ExtendedMath.nint((endSliceX - jImageFirst - 1)/factorX + pad);
                int yPosEnd = ExtendedMath.nint(ny - (endSliceY - iImageFirst - 1)/factorY + pad);
                g.setColor(Color.cyan);
                g.drawLine(xPosStart,yPosStart,xPosEnd,yPosEnd);
                
                // Indicate cursor in the chart
                if ( chartClickX > 0 ) {
                    int x = ExtendedMath.nint((chartClickX - jImageFirst - 1.)/factorX + pad);
                    int y = ExtendedMath.nint(ny - (chartClickY - iImageFirst - 1.)/factorY + pad);
                    // The panel position of the chart cursor is passed to the thumbnail panel, a
                    // 9-pixel circle is drawn around it, and the chart click is then replaced by
                    // the position the panel reports back.
                    thumbnailPanel.updateMousePosition(x,y);
                    g.drawOval(x-5,y-5, 9, 9);

                    chartClickX = thumbnailPanel.getPosX();
                    chartClickY = thumbnailPanel.getPosY();
                    
                    // Update the magnified image and the mouse position display

                    int icenter = 
                        ExtendedMath.nint(chartClickY-iImageFirst-1.);
                    int jcenter = 
                        ExtendedMath.nint(chartClickX-jImageFirst-1.);

                    controlJFrame.getMagnifiedImage().
                        setCursorImageIndices(icenter,jcenter,0);

                    controlJFrame.getMagnifiedImage().repaint();

                    int cursorCoords[] = 
                        controlJFrame.getControlState().
                            calcCursorCoords(icenter,jcenter);

                    controlJFrame.updateMousePosition(cursorCoords[0],
                                                      cursorCoords[1]);
                }
            }
            // The four lines join the corners (startX,startY) and (endX,endY) in any order, so a
            // drag in any direction gives the same box.
            g.setColor(Color.yellow);

            g.drawLine(startX,startY,startX,endY);
            g.drawLine(startX,endY,endX,endY);
            g.drawLine(endX,endY,endX,startY);
            g.drawLine(endX,startY,startX,startY);

            String fd,bunit;
            // The counts text goes at baseline y=41, below the distance text at 27 and the legend
            // at 13; its unit string comes from APT.getBUNIT().
            fd = FormatUtilities.getFormatDescriptor(countsInBox,"%+");
            bunit = APT.getBUNIT();
            String s = "Counts/pixels in box = "+String.format(fd,countsInBox)+" "+
                bunit+" / "+
                String.format("%d",pixelsInBox)+
                " pixels";
            c = new char[s.length()];
            for (int i=0; i<s.length(); i++) {
                c[i] = s.charAt(i);
            }
            g.drawChars(c,0,s.length(),10,41);

            g.setColor(Color.green);
            g.drawLine(startX,startY,endX,endY);
    
            // Print out distances
            if (showArc == 1) {
                // showArc 1 reports pixels. Otherwise the arcsecond value is scaled by size: below
                // 60 it stays in arcseconds, below 3600 it is divided by 60, and above that by
                // 3600. For example, 90 gives 1.5 arcminutes and 5400 gives 1.5 degrees.
                fd = FormatUtilities.getFormatDescriptor(arcDistance,"%+");
                s = "Distance (pixels) = "+
                    String.format(fd,arcDistance);
            } else {
                if (arcDistance < (double)60.0) {
                    fd = FormatUtilities.getFormatDescriptor(arcDistance,"%+");
                    s = "Distance (arcseconds) = "+
                        String.format(fd,arcDistance);
                } else if (arcDistance < (double)3600.0) {
                    fd = FormatUtilities.getFormatDescriptor(arcDistance/(double)60.,
                                                             "%+");
                    s = "Distance (arcminutes) = "+
                        String.format(fd,arcDistance/(double)60.);
                } else {
                    fd = FormatUtilities.getFormatDescriptor(arcDistance/(double)3600.,
                                                             "%+");   
                    s = "Distance (degrees) = "+
                        String.format(fd,arcDistance/(double)3600.);
                }
            }
    
            c = new char[s.length()];
            for (int i=0; i<s.length(); i++) {
                c[i] = s.charAt(i);
            }
            g.drawChars(c,0,s.length(),10,27);
        } else {
            // Print message indicating that a cursor drag must be
            // performed to get a distance measurement.
            g.setColor(Color.green);
            g.drawString("DRAG CURSOR TO MEASURE DISTANCE",10,27);
        }
        revalidate();
    }

    // getSize functions
    
    public int getSizeX() {return sizeX;}
    /**
     * Returns ny+2*pad as set by the latest setDisplayParameters.
     */
    public int getSizeY() {return sizeY;}

    // setHideGridFlag
    public void setHideGridFlag(int h) {hideGridFlag = h;}

    public Thumbnail getThumbnail() {return thumbnail;}
    /**
     * Exposes the margin that every panel coordinate here includes.
     */
    public int getPad() {return pad;}
    /**
     * The box corners are panel coordinates with the padding included; they are drawn as given.
     */
    public void setStartX(int x) {startX = x;}
    public void setEndX(int x) {endX = x;}
    public void setStartY(int y) {startY = y;}
    public void setEndY(int y) {endY = y;}
    /**
     * The units depend on showArc at paint time: pixels for 1, arcseconds for any other positive
     * value.
     */
    public void setArcDistance(double d) {arcDistance = d;}
    public int getShowArc() {return showArc;}
    /**
     * 0 shows only the drag prompt; 1 shows a pixel distance; any other positive value shows an
     * angular distance.
     */
    public void setShowArc(int s) {showArc = s;}
    public void setCountsInBox(double d) {countsInBox = d;}
    public void setPixelsInBox(int n) {pixelsInBox = n;}
    /**
     * Slice ends are full-image pixel positions; a start x of 0 or less hides the slice line and
     * the chart marker.
     */
    public void setStartSliceX(int x) {startSliceX = x;}
    public void setEndSliceX(int x) {endSliceX = x;}
    public void setStartSliceY(int y) {startSliceY = y;}
    public void setEndSliceY(int y) {endSliceY = y;}
    /**
     * A value of 0 or less disables the chart marker; while enabled, paintComponent overwrites
     * both values with the thumbnail panel's reported position.
     */
    public void setChartClickX(double x) {chartClickX = x;}
    public void setChartClickY(double y) {chartClickY = y;}

}
