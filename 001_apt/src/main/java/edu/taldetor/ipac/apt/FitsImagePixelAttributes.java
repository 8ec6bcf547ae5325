package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.util.Locale;
import java.util.Properties;
import edu.taldetor.ipac.thoth.Histogram;

/**
 * FitsImagePixelAttributes.java
 * 
 * Description: Class FitsImagePixelAttributes maintains information about the pixel value at 
 *              a given display pixel position of a FitsImagePanel and returns the information
 *              when requested.
 */
public class FitsImagePixelAttributes {

	/**
	 * These are kept per instance, so each object uses its own color table and properties.
	 */
	private int ncolors, falseColor;
	private Properties properties;
	private Color[] levels;
	
	private int color, grayScaleTableBlankPixelColorValue, falseColorTableBlankPixelColorValue,
	            grayScaleTableSaturatedPixelColorValue, falseColorTableSaturatedPixelColorValue, stretchFlag=0;
    private int iImageFirst, jImageFirst, iImageSize, jImageSize, grayScaleTableBlankPixelColorRed,
	            grayScaleTableBlankPixelColorGreen, grayScaleTableBlankPixelColorBlue, falseColorTableBlankPixelColorRed,
	            falseColorTableBlankPixelColorGreen, falseColorTableBlankPixelColorBlue, grayScaleTableSaturatedPixelColorRed,
	            grayScaleTableSaturatedPixelColorGreen, grayScaleTableSaturatedPixelColorBlue,
	            falseColorTableSaturatedPixelColorRed, falseColorTableSaturatedPixelColorGreen, falseColorTableSaturatedPixelColorBlue;
	private double rmin, rmax, delta, inverseDelta, deltaLog, inverseDeltaLog, factorLog, deltaAsinh, inverseDeltaAsinh,
                   stretchOffset, logStretchOffset, fmax, gmax, halfInverseGmax;
	/**
	 * This one array is reused on every call, so the array returned by getColors is overwritten by
	 * the next getColors or getColor call on the same object.
	 */
	private int[] rgb = new int[3];
	private FitsImageViewer fitsImageViewer;
    private FitsImagePanel fitsImagePanel;
    private int numBins;
    private double histMin, histMax;
    private Histogram imageHistogram;
 
    
    /**
     * Construct a FitsImagePixelAttributes object to keep track of a FitsImagePanel's display image pixel parameters.
     * 
     * @param fivp, FitsImageViewer associated with a FitsImagePanel for which the display image pixel parameters are to be obtained 
     * @param mi, an instance of FitsImagePanel for which the display image pixel parameters are to be obtained
     */
    public FitsImagePixelAttributes(FitsImageViewer fivp, FitsImagePanel mi) {

        this.fitsImageViewer = fivp;
        this.fitsImagePanel = mi;
        properties = fitsImageViewer.getProperties();
        
        FitsImageColorTable fitsImageColorTable = new FitsImageColorTable(fitsImageViewer);
        ncolors = fitsImageColorTable.getNumberOfColors();
        levels = fitsImageColorTable.getColorTable();
        falseColor = fitsImageColorTable.getFalseColor();

        setImageParameters();

        setStretchParameters();

    }
    
    /**
     * Set the image parameters used by the methods to compute levels and display attributes.
     */
    private void setImageParameters() {
    	
        // The boundaries are ordered as first i, first j, size along i, size along j.
        int[] subImageBoundaries = fitsImagePanel.getFitsImageViewer().getImageCalculator().getSubImageBoundaries();
        iImageFirst = subImageBoundaries[0];
        jImageFirst = subImageBoundaries[1];
        iImageSize = subImageBoundaries[2];
        jImageSize = subImageBoundaries[3];
       
    } 
    

    /**
     * Set the stretch parameters used by the methods to compute levels and display attributes.
     */
    private void setStretchParameters() {

        grayScaleTableBlankPixelColorRed = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorRed"));
        grayScaleTableBlankPixelColorGreen = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorGreen"));
        grayScaleTableBlankPixelColorBlue = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorBlue"));
        // Packs R, G and B into the low 24 bits. Each component must be 0..255, or it spills into
        // the neighboring byte. A missing property makes Integer.valueOf throw
        // NumberFormatException.
        grayScaleTableBlankPixelColorValue = 256*256*grayScaleTableBlankPixelColorRed + 256*grayScaleTableBlankPixelColorGreen + grayScaleTableBlankPixelColorBlue;
        
        falseColorTableBlankPixelColorRed = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorRed"));
        falseColorTableBlankPixelColorGreen = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorGreen"));
        falseColorTableBlankPixelColorBlue = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorBlue"));
        falseColorTableBlankPixelColorValue = 256*256*falseColorTableBlankPixelColorRed + 256*falseColorTableBlankPixelColorGreen + falseColorTableBlankPixelColorBlue;

        grayScaleTableSaturatedPixelColorRed = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorRed"));
        grayScaleTableSaturatedPixelColorGreen = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorGreen"));
        grayScaleTableSaturatedPixelColorBlue = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorBlue"));
        grayScaleTableSaturatedPixelColorValue = 256*256*grayScaleTableSaturatedPixelColorRed + 256*grayScaleTableSaturatedPixelColorGreen + grayScaleTableSaturatedPixelColorBlue;

        falseColorTableSaturatedPixelColorRed = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorRed"));
        falseColorTableSaturatedPixelColorGreen = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorGreen"));
        falseColorTableSaturatedPixelColorBlue = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorBlue"));
        falseColorTableSaturatedPixelColorValue = 256*256*falseColorTableSaturatedPixelColorRed + 256*falseColorTableSaturatedPixelColorGreen + falseColorTableSaturatedPixelColorBlue;

        rmin = fitsImagePanel.getFitsImageViewer().getStretchState().getStretchMin();
        rmax = fitsImagePanel.getFitsImageViewer().getStretchState().getStretchMax();
        delta = rmax - rmin;
        // If rmin equals rmax, this is infinite. A linear level then becomes NaN, which passes
        // both clamps, and the int cast turns it into 0.
        inverseDelta = 1.0/delta;
        // A null displayStretch throws below. Any unrecognized value leaves stretchFlag at 0,
        // which gives the linear stretch.
        String stretchType = properties.getProperty("displayStretch");
        double dynamicRange;
        // A missing dynamicRange defaults to 1.0 and is written back to the viewer, so later
        // readers see the same value.
        if (properties.getProperty("dynamicRange") == null) {
        	dynamicRange = 1.0;
            properties.setProperty("dynamicRange",String.format(Locale.ROOT,"%.3f",dynamicRange));
            fitsImageViewer.setProperties(properties);
        } else {
        	dynamicRange = Double.valueOf(properties.getProperty("dynamicRange"));	
        }
        if (stretchType.equals("logarithmic")) {
            stretchFlag = 1;
            // With dynamicRange 1: stretchOffset 0.1, factorLog 0.9, logStretchOffset -1, deltaLog
            // 1. Rectified 0 maps to level 0, rectified 1 to 255, and rectified 0.5 to about 188.
            stretchOffset = Math.pow(10,-dynamicRange);
            factorLog = 1.0 - stretchOffset;
            logStretchOffset = Math.log10(stretchOffset);
            deltaLog = -logStretchOffset;
            inverseDeltaLog = 1.0/deltaLog;
        } else if (stretchType.equals("asinh")) {
            stretchFlag = 2;
            // With dynamicRange 1: fmax 1 and gmax = asinh(1), about 0.881. The midpoint of the
            // stretch range maps to level 127.5, and rmin and rmax map to 0 and 255.
            fmax = Math.pow(10.0,dynamicRange-1.0);
            gmax = asinh(fmax);
            halfInverseGmax = 0.5/gmax;
            stretchOffset = 0.5*(rmax+rmin);
            deltaAsinh = (rmax-stretchOffset)/fmax;
            inverseDeltaAsinh = 1.0/deltaAsinh;
        } else if (stretchType.equals("histogramEqualize")) {
            stretchFlag = 3;
            imageHistogram = fitsImagePanel.getFitsImageViewer().getImageCalculator().getImageHistogram();
            histMin = imageHistogram.getHistogramMin();
            histMax = imageHistogram.getHistogramMax();
            numBins = imageHistogram.getNumberOfBins();
        }
  
     
    }
    
    /**
     * Computes the asinh transform for a single double value.
     * 
     * @param x, the double value to be transformed 
     * @return the value of asinh(x) 
     */
    public double asinh(double x) {
        double y = Math.log(x + Math.sqrt(x*x+1.0));
        return y;
    }

    /**
     * Get the color levels for r, g, and b at display pixel position (i,j).
     * 
     * @param i, the image pixel index along the y-direction
     * @param j, the image pixel index along the x-direction
     * @return the color levels 
     */
    public int[] getColors(int i, int j) {
       computeColorLevels(i, j);
       return rgb;
    }
    
    /**
     * Get the packed color value at display pixel position (i,j).
     * 
     * @param i, the image pixel index along the y-direction
     * @param j, the image pixel index along the x-direction
     * @return the color value bytecode (r,g,b) packed in the rightmost 24 bits; less-significant to most-significant 
     *         bytes contain blue, green, and red codes, respectively
     */
    public int getColor(int i, int j) {
       computeColorLevels(i, j);
       return color;
    }
    
    /**
     * Get the r, g, b, and color level values at display pixel position (i,j).
     * 
     * @param i, the image pixel index along the y-direction
     * @param j, the image pixel index along the x-direction
     */
    public void computeColorLevels(int i, int j) {
        // Out-of-range positions return black and make no call for pixel data.
        if (i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) {
            color = 0;
            rgb[0] = 0;
            rgb[1] = 0;
            rgb[2] = 0;
        } else {
            double imageDatum = fitsImagePanel.getImagePixelDatum(i, j);
            if (!ExtendedMath.isBadDatum(imageDatum)) {
                // The saturation level is read and parsed for every pixel. A datum at or above it
                // gets the saturated color, and this test comes before clamping to rmax.
                double saturationLevel = Double.valueOf(properties.getProperty("saturationLevel"));
                if (imageDatum < saturationLevel) {
                    // Clamping keeps the log argument within [stretchOffset, 1] and the asinh
                    // argument within [-fmax, fmax].
                    if (imageDatum < rmin) imageDatum = rmin;
                    if (imageDatum > rmax) imageDatum = rmax;
                    double rectified;
                    double rectifiedLog;
                    double y;
                    double z;
                    double level;
                    if (stretchFlag == 1) {
                        rectified = (imageDatum-rmin)*inverseDelta;
                        rectifiedLog = rectified * factorLog + stretchOffset;
                        level = (Math.log10(rectifiedLog) - logStretchOffset)*inverseDeltaLog * 255;
                    } else if (stretchFlag == 2) {
                        rectified = (imageDatum - stretchOffset)*inverseDeltaAsinh;
                        y = asinh(rectified);
                        z = (y+gmax)*halfInverseGmax;
                        level = z * 255; 
                    } else if (stretchFlag == 3) {
                        // The datum is clamped to [rmin, rmax], not to the histogram range, so
                        // nbin stays within 0..numBins-1 only when [rmin, rmax] lies inside
                        // [histMin, histMax]. Example: 256 bins, histMin 0, histMax 100, datum 50
                        // gives floor(127.5) = 127.
                        int nbin = (int)Math.floor((numBins-1)*(imageDatum-histMin)/(histMax-histMin));
                        rectified = imageHistogram.getCumDisFuncVal(nbin);
                        level = rectified * 255;
                    } else {
                        rectified = (imageDatum-rmin)*inverseDelta;
                        level = rectified * 255; 
                    }
                    if (level < 0) level = 0;
                    if (level > 255) level = 255;
                    String displayLevelType = properties.getProperty("displayLevelType");
                    if (falseColor == 0) {
                        // Inversion is applied after clamping, so the inverted level also stays
                        // within 0..255.
                        if (displayLevelType.equals("inverted")) level = 255 - level;
                        rgb[0] = (int)level;
                        rgb[1] = (int)level;
                        rgb[2] = (int)level;
                        color = (int)level * 65536 + (int)level * 256 + (int)level;
                    } else {
                        // Example: with 256 colors, level 255 gives index 256, which is clamped to
                        // 255. Inversion is applied after the clamp, so the index stays in range.
                        int colorIndex = (int) (level*ncolors/255);
                        if (colorIndex >= ncolors) colorIndex = ncolors-1;
                        if (displayLevelType.equals("inverted")) colorIndex = ncolors-1-colorIndex;
                        rgb[0] = levels[colorIndex].getRed();
                        rgb[1] = levels[colorIndex].getGreen();
                        rgb[2] = levels[colorIndex].getBlue();
                        // Example: red 255, green 128, blue 0 packs to 16744448.
                        color = rgb[0]*65536 + rgb[1]*256 + rgb[2] ; 
                    } 
                } else {
                    if (falseColor == 0) {
                        rgb[0] = grayScaleTableSaturatedPixelColorRed;
                        rgb[1] = grayScaleTableSaturatedPixelColorGreen;
                        rgb[2] = grayScaleTableSaturatedPixelColorBlue;
                        color = grayScaleTableSaturatedPixelColorValue;
                    } else {
                        rgb[0] = falseColorTableSaturatedPixelColorRed;
                        rgb[1] = falseColorTableSaturatedPixelColorGreen;
                        rgb[2] = falseColorTableSaturatedPixelColorBlue;
                        color = falseColorTableSaturatedPixelColorValue;
                    }    
                 } 
            } else {
                if (falseColor == 0) {
                    rgb[0] = grayScaleTableBlankPixelColorRed;
                    rgb[1] = grayScaleTableBlankPixelColorGreen;
                    rgb[2] = grayScaleTableBlankPixelColorBlue;
                    color = grayScaleTableBlankPixelColorValue;
                } else {
                    rgb[0] = falseColorTableBlankPixelColorRed;
                    rgb[1] = falseColorTableBlankPixelColorGreen;
                    rgb[2] = falseColorTableBlankPixelColorBlue;
                    color = falseColorTableBlankPixelColorValue;
                }
             }
        }
    }
    
    /**
     * Inverts the level mapping, taking a display level in 0..255 back to an image datum within
     * [rmin, rmax]. Linear example: rmin 0, rmax 100, level 127.5 gives 50.
     */
    public double computeImageLevels(double level) {
        if (level < 0) level = 0;
        if (level > 255) level = 255;
        double rectified = 0.0;
        double rectifiedLog = 0.0;
        double imageDatum = 0.0;
        if (stretchFlag == 1) {
            rectifiedLog = Math.pow(10, (level/(inverseDeltaLog * 255) + logStretchOffset));
            rectified = (rectifiedLog-stretchOffset)/factorLog; 
            imageDatum = rectified/inverseDelta + rmin;
        } else if (stretchFlag == 2) {
            // the asinh stretch has no inverse here; the datum is clamped to the stretch range below
        } else if (stretchFlag == 3) {
            rectified = level/255;
            int nbin = imageHistogram.getCumDistBin(rectified);      
            imageDatum = nbin * (histMax-histMin)/(numBins-1) + histMin;
            // Level 255 gives a cumulative value of exactly 1.0, which maps directly to rmax
            // instead of going through the bin lookup.
            if (rectified == 1.0) imageDatum = rmax;
        } else {
            rectified = level/255;
            imageDatum = rectified/inverseDelta + rmin;
        }
        if (imageDatum < rmin) imageDatum = rmin;
        if (imageDatum > rmax) imageDatum = rmax; 
        return imageDatum;
    }

    /**
     * Get the string representing the flux at display pixel position (i,j).
     * 
     * @param i, the image pixel index along the y-direction
     * @param j, the image pixel index along the x-direction
     * @return the string representing the flux value 
     */
    public String getFluxString(int i, int j) {
        String fluxString;
        if (i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) {
            fluxString = "Pixel value = N/A";
        } else {
            double imageDatum = fitsImagePanel.getImagePixelDatum(i, j);
            if (!ExtendedMath.isBadDatum(imageDatum)) {
                String BUNIT = fitsImagePanel.getFitsImageViewer().getBUNIT();
                fluxString = String.format("Pixel value = %+11.4e %s",imageDatum,BUNIT);
            } else {
                fluxString = "Pixel value = NaN/Inf";
            }
        }
        return fluxString;
    }
    
    /**
     * Get the string representing the pixel position at display pixel position (i,j).
     * 
     * @param i, the image pixel index along the y-direction
     * @param j, the image pixel index along the x-direction
     * @return the string representing the (int) x and y pixel position
     */
    public String getPositionString(int i, int j) {
        String positionString;
        if (i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) {
            positionString = "Pixel (X, Y) = N/A, N/A";
        } else {
            // Positions are shown 1-based in the full image. X comes from j and Y from i. Example:
            // j 0 with jImageFirst 10 shows X = 11.
            positionString = String.format("Pixel (X, Y) = %d, %d",j+jImageFirst+1,i+iImageFirst+1);
        }
        return positionString;
    }
    
    
}
