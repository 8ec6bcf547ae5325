package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.util.Locale;
import java.util.Properties;
import edu.taldetor.ipac.apt.ExtendedMath;

/**
 * <p> Title: Thoth</p>
 * 
 * <p> Description: Thoth image display </p>
 * 
 *    Computes display colors and text for image pixels
 */
public class PixelAttributes  {
    
//--------------------------------------------------------------------
// variables
//--------------------------------------------------------------------
    private static int ncolors;
    /**
     * These fields are static, so every new PixelAttributes overwrites the color table and
     * properties that all instances use.
     */
    private static int falseColor;
    private static Properties properties;
    private static Color[] levels;
    
    private int blankColor;
    private int color;
    private int saturatedPixelColor;
    private int stretchFlag = 0;;
    private int iImageFirst;
    private int jImageFirst;
    private int iImageSize;
    private int jImageSize;
    private int blankRed;
    private int blankGreen;
    private int blankBlue;
    private int saturatedPixelRed;
    private int saturatedPixelGreen;
    private int saturatedPixelBlue;
    
    private double rmin;
    private double rmax;
    private double delta;  
    private double inverseDelta;  
    private double deltaLog;
    private double inverseDeltaLog;
    private double factorLog;    
    private double deltaAsinh;
    private double inverseDeltaAsinh;
    private double stretchOffset; 
    private double logStretchOffset;
    private double fmax;
    private double gmax;
    private double halfInverseGmax;
    
    private int [] rgb = new int[3];
    
    private Thoth thoth;            // Thoth instance
    private MagnifiedImage magnifiedImage;
    private ColorTable colorTable;
    
    private int numBins;
    private double histMin;
    private double histMax;
    
    private Histogram dataCubeHistogram;

 
    
//--------------------------------------------------------------------
// constructor
//--------------------------------------------------------------------
    public PixelAttributes(Thoth t, MagnifiedImage mi) {
        this.thoth = t;
        this.magnifiedImage = mi;
        properties = thoth.getProperties();
        colorTable = new ColorTable(thoth);
        ncolors = colorTable.getNumberOfColors();
        levels = colorTable.getColorTable();
        falseColor = colorTable.getFalseColor();
        
        // set the image parameters
        setImageParameters();
        
        // set the stretch parameters
        setStretchParameters();
    }


//--------------------------------------------------------------------
// set image parameters
//--------------------------------------------------------------------
    private void setImageParameters() {
        
        // set the image parameters
        int [] subImageBoundaries = magnifiedImage.getImageViewPanel().getImageCalculator().getSubImageBoundaries();
        // Boundary order is first i, first j, i size, j size. Pixel indices given to the methods
        // below are relative to this sub-image.
        iImageFirst = subImageBoundaries[0];
        jImageFirst = subImageBoundaries[1];
        iImageSize = subImageBoundaries[2];
        jImageSize = subImageBoundaries[3];
    }
    
//--------------------------------------------------------------------
// set stretch parameters
//--------------------------------------------------------------------
    private void setStretchParameters() {
        // set the blank color parameters
        blankRed = Integer.valueOf(properties.getProperty("blankColorRed"));
        blankGreen = Integer.valueOf(properties.getProperty("blankColorGreen"));
        blankBlue = Integer.valueOf(properties.getProperty("blankColorBlue"));
        // Packs 0xRRGGBB. For example 255, 128, 0 gives 0xFF8000 = 16744448. Each component must
        // be 0..255, or it spills into the next byte.
        blankColor = blankRed*256*256 + blankGreen*256 + blankBlue;
        
        // set the saturated pixel color parameters
        saturatedPixelRed = Integer.valueOf(properties.getProperty("saturatedPixelColorRed"));
        saturatedPixelGreen = Integer.valueOf(properties.getProperty("saturatedPixelColorGreen"));
        saturatedPixelBlue = Integer.valueOf(properties.getProperty("saturatedPixelColorBlue"));
        saturatedPixelColor = saturatedPixelRed*256*256 + saturatedPixelGreen*256 + saturatedPixelBlue;
       
        // set the stretch parameters
        rmin = magnifiedImage.getImageViewPanel().getStretchState().getStretchMin();
        rmax = magnifiedImage.getImageViewPanel().getStretchState().getStretchMax();
        delta = rmax - rmin;
        // rmax must exceed rmin. If they are equal, inverseDelta is infinite and the stretches
        // that use it produce NaN.
        inverseDelta = 1.0D/delta;

        // get the stretch type
        String stretchType = properties.getProperty("displayStretch");

        // set the dynamicRange parameter
        double dynamicRange;
        // A missing dynamicRange defaults to 1.0 and is written back as "1.000".
        if (properties.getProperty("dynamicRange") == null) {
            dynamicRange = 1.0D;
            properties.setProperty("dynamicRange",String.format(Locale.ROOT,"%.3f",dynamicRange));
            thoth.setProperties(properties);
        }
        else
            dynamicRange = Double.valueOf(properties.getProperty("dynamicRange"));

        // displayStretch must be set, or this throws NullPointerException. An unrecognised value
        // leaves stretchFlag at 0, which means linear.
        if(stretchType.equals("logarithmic")) {
            this.stretchFlag = 1;
            // With dynamicRange = 1: offset 0.1, factorLog 0.9, logStretchOffset -1, deltaLog 1.
            // Rectified 0..1 then maps to log10 of 0.1..1, which is -1..0, and so to 0..255 after
            // scaling.
            this.stretchOffset = Math.pow(10.0D, -dynamicRange);
            this.factorLog = 1.0D - this.stretchOffset;
            this.logStretchOffset = Math.log10(this.stretchOffset);
            this.deltaLog = -this.logStretchOffset;
            this.inverseDeltaLog = 1.0D/this.deltaLog;
        }
        
        else if(stretchType.equals("asinh")) {
            this.stretchFlag = 2;
            // With dynamicRange = 1, fmax = 1 and gmax = asinh(1), about 0.8814.
            this.fmax = Math.pow(10.0D, dynamicRange - 1.0D);
            this.gmax = asinh(this.fmax);
            this.halfInverseGmax = 0.5D/this.gmax;
            // The stretch is centred on the midpoint: rmax maps to +fmax and rmin to -fmax, giving
            // levels 255 and 0. The midpoint itself maps to 127.5.
            this.stretchOffset = 0.5D*(this.rmax+this.rmin);
            this.deltaAsinh = (this.rmax - this.stretchOffset)/this.fmax;
            this.inverseDeltaAsinh = 1.0D/this.deltaAsinh;
        }
        
        else if(stretchType.equals("histogramEqualize")) {
            this.stretchFlag = 3;
            this.dataCubeHistogram = magnifiedImage.getImageViewPanel().getImageCalculator().getDataCubeHistogram();
            this.histMin = dataCubeHistogram.getHistogramMin();
            this.histMax = dataCubeHistogram.getHistogramMax();
            this.numBins = dataCubeHistogram.getNumberOfBins();
        }
    }
    
    //-----------------------------------------------------------------------------
    // asinh function
    //-----------------------------------------------------------------------------
    public double asinh(double x) {
        // ln(x + sqrt(x*x + 1)), the inverse hyperbolic sine.
        double y = Math.log(x + Math.sqrt(x*x+1));
        return y;
    }
    
    //-----------------------------------------------------------------------------
    // get colors from level
    //-----------------------------------------------------------------------------
    public int[] getColors(int i, int j) {
        computeColorLevels(i,j);
        // The same array is returned every time, so the next call overwrites values a caller still
        // holds.
        return rgb;
    }
    
    //-----------------------------------------------------------------------------
    // get color
    //-----------------------------------------------------------------------------
    public int getColor(int i, int j) {
        computeColorLevels(i,j);
        return color;
    }

    //-----------------------------------------------------------------------------
    // computeColorLevels for one pixel.
    //-----------------------------------------------------------------------------
    public void computeColorLevels(int i, int j) {
        
        String displayLevelType;
        
        //***********************************************************************
        // set colors for blank pixels and saturated pixels,
        // if black or white (false color)
        // Packed colors hold 8-bits of red followed
        // by 8-bits of green followed by 8-bits of blue.
        //***********************************************************************
        // set the dark and off-white gray values parameters
        int darkGrayLevel = 25;           // set the dark gray color level 
        // 0x19 = 25 and 0xE6 = 230, matching the gray levels in all three bytes.
        int darkGrayColor = 0x191919;     // set the dark gray color
        int lightGrayLevel = 230;         // set the light gray color level 
        int lightGrayColor = 0xE6E6E6;    // set the light gray color 
        
        // if we are outside image, return a black pixel-attribute
        if(i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) {
            color = 0;
            rgb[0] = 0;
            rgb[1] = 0;
            rgb[2] = 0;
            return;
        }
        
        double imageDatum = magnifiedImage.getImagePixelDatum(i, j);
        // NaN/Inf pixels are treated as blank
        if(ExtendedMath.isBadDatum(imageDatum)) {
            // blank pixel color
            if(falseColor == 0) {
                rgb[0] = blankRed;
                rgb[1] = blankGreen;
                rgb[2] = blankBlue;
                color = blankColor;
                return;
            }
            else {
                // if false color, set the dark gray color level
                rgb[0] = darkGrayLevel;
                rgb[1] = darkGrayLevel;
                rgb[2] = darkGrayLevel;
                //packed rgb in color
                color = darkGrayColor;
                return;
            }
        }
        // Bad data has already returned above, so the test below acts as imageDatum >=
        // saturationLevel. The property is parsed for every pixel and must be present.
        double saturationLevel = Double.valueOf(properties.getProperty("saturationLevel"));
        
        // if saturated pixel, set to the saturated pixel color         
        if(!(imageDatum < saturationLevel)) {
            if(falseColor == 0) {
                rgb[0] = saturatedPixelRed;
                rgb[1] = saturatedPixelGreen;
                rgb[2] = saturatedPixelBlue;
                color = saturatedPixelColor;
                return;
            }
            else {
                rgb[0] = lightGrayLevel;
                rgb[1] = lightGrayLevel;
                rgb[2] = lightGrayLevel;
                color = lightGrayColor;
                return;
            }          
        }    

        // clip the image datum value to trim data beyond limits,
        // then set brightness values for non-saturated pixels
        if(imageDatum < rmin) imageDatum = rmin;
        // Clipping keeps rectified within 0..1 for the linear and log stretches.
        if(imageDatum > rmax) imageDatum = rmax;
        double level;
        
        //transform to stretched data
        if(this.stretchFlag == 1) {
            // logarithmic stretch
            double rectified = (imageDatum - rmin)*inverseDelta;
            // Example with dynamicRange 1: rectified 0.5 gives 0.55, log10 of that is -0.2596, and
            // the level is 0.7404*255, about 188.8.
            double rectifiedLog = rectified*factorLog + stretchOffset;
            level = (Math.log10(rectifiedLog) - logStretchOffset)*  
                inverseDeltaLog*255.0D;
        }
        else if(this.stretchFlag == 2) {
            // asinh stretch
            double rectifiedAsinh = (imageDatum - this.stretchOffset)*this.inverseDeltaAsinh;
            // The argument lies in -fmax..fmax for data within rmin..rmax, so z ranges over 0..1.
            double y = asinh(rectifiedAsinh);
            double z = (y + this.gmax)*this.halfInverseGmax;
            level = z*255.0D;
        }
        else if(this.stretchFlag == 3) {
            // histogram equalize stretch
            int nbin = (int)Math.floor((numBins-1)*(imageDatum-histMin)/(histMax-histMin));
            // The bin index comes from the value's place within histMin..histMax. With 256 bins,
            // range 0..100 and datum 50, it is floor(127.5) = 127.
            double rectified = dataCubeHistogram.getCumDisFuncVal(nbin);
            level = rectified*255.0D;
        }
        else {      
            // linear stretch
            double rectified = (imageDatum - rmin)*inverseDelta; 
            level = rectified*255.0D;
        }
        // trim extreme levels in case extreme pixel value out-of-range
        if(level < 0.0D) level = 0.0D;
        if(level > 255.0D) level = 255.0D;
        
        // determine if normal or inverted levels are displayed
        displayLevelType = properties.getProperty("displayLevelType");
        
        // if false color, convert to color map;  otherwise grayscale
        if(falseColor == 0) {
            // white->black color map does not quantize actual levels
            if(displayLevelType.equals("inverted")) 
                level = 255.0D - level;
            // The cast truncates before multiplying. 65793 = 65536 + 256 + 1 copies the gray level
            // into all three bytes, so 128.7 gives 0x808080.
            rgb[0] = (int)level;
            rgb[1] = (int)level;
            rgb[2] = (int)level;
            // create a packed RGB integer
            color = (int) level*65793;
        }
        else {
            // color map false color image display
            int colorIndex = (int)(level*ncolors/255.0D);
            // trim out-of range color values; should really never be out of range
            if(colorIndex >= ncolors) colorIndex = ncolors - 1;
            // colorIndex = level*ncolors/255. With 256 colors, level 127.5 gives 128, and only
            // level 255 reaches ncolors before clamping. Inversion is applied to the index, not to
            // the level.
            if(displayLevelType.equals("inverted")) {
                colorIndex = ncolors - 1 - colorIndex;
            }
            rgb[0] = levels[colorIndex].getRed();
            rgb[1] = levels[colorIndex].getGreen();
            rgb[2] = levels[colorIndex].getBlue();
            // create a packed RGB integer
            color = rgb[0]*65536 + rgb[1]*256 + rgb[2];
        }
    }

    //-----------------------------------------------------------------------------
    // computeImageLevels:  get image level from screen level
    //-----------------------------------------------------------------------------
    public double computeImageLevels(double level) {
    
        // trim extreme levels in case extreme pixel value out-of-range
        if(level < 0.0D) level = 0.0D;
        if(level > 255.0D) level = 255.0D;

        double rectified = 0.0D;
        double imageDatum = 0.0D;
        
        //transform to stretched data
        if(this.stretchFlag == 1) {
            // logarithmic stretch
            double rectifiedLog = Math.pow(10.0D, level/(this.inverseDeltaLog*255.0D) + this.logStretchOffset);
            // This inverts the log stretch: level/(inverseDeltaLog*255) + logStretchOffset
            // recovers log10(rectifiedLog).
            rectified = (rectifiedLog - this.stretchOffset)/this.factorLog;
            imageDatum = rectified/this.inverseDelta + this.rmin;
        }
        else if(this.stretchFlag == 2) {
            // asinh stretch: no inverse transform, datum is clipped to range below
        }
        else if(this.stretchFlag == 3) {
            // histogram equalize stretch
            rectified = level/255.0D;
            // This inverts the bin formula of the forward histogram stretch, giving the datum at
            // the start of the bin found.
            int nbin = this.dataCubeHistogram.getCumDistBin(rectified);
            imageDatum = nbin * (this.histMax - this.histMin)/(this.numBins-1) + this.histMin;
            // Full brightness maps exactly to rmax rather than to the bin start.
            if(rectified == 1.0D) imageDatum = this.rmax;
        }
        else {      
            // linear stretch
            rectified = level/255.0D; 
            imageDatum = rectified/this.inverseDelta + this.rmin;
        }

        // clip to the stretch range
        if(imageDatum < this.rmin) imageDatum = this.rmin;
        if(imageDatum > this.rmax) imageDatum = this.rmax;
        return imageDatum;
    } // end computeImageLevels

    

 //--------------------------------------------------------------------
    // getFluxString
//--------------------------------------------------------------------
    public String getFluxString(int i, int j) {
        String fluxString;
        // if we are outside image, no pixel value is available
        if(i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) {
            fluxString = "Pixel value = N/A";
        }
        else {
            double imageDatum = magnifiedImage.getImagePixelDatum(i, j);
            if (!ExtendedMath.isBadDatum(imageDatum)) {
                String bunit = magnifiedImage.getBUNIT();
                // Printed in signed scientific notation with four decimals, for example
                // "+1.2346e+03", followed by the unit string.
                fluxString = String.format("Pixel value = %+11.4e %s",imageDatum,bunit);
            }
            else
                fluxString = "Pixel value = NaN/Inf";            
        }
        return fluxString;
    }
    
 //--------------------------------------------------------------------
    // getPositionString
//--------------------------------------------------------------------
    public String getPositionString(int i, int j) {
        String positionString;
        // if we are outside image, no pixel position is available
        if(i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) {
            positionString = "Pixel (X, Y) = N/A, N/A";
        }
        else {
            // Output is 1-based in full-image coordinates, with X taken from j and Y from i. j = 0
            // with jImageFirst = 10 prints X = 11.
            positionString = String.format("Pixel (X, Y) = %d, %d",j+jImageFirst+1,i+iImageFirst+1);  
        }
        return positionString;
    }

        
    
}   // end PixelAttributes
