/*
 * Maps image pixel values to display colours under the configured stretch and colour table. The
 * constructor loads display properties and the colour table into static fields shared by every
 * instance, records the image size, and precomputes stretch constants from the control state's
 * stretch limits. getColor and getColors then run one per-pixel computation that writes both a
 * packed 0xRRGGBB int and a three-entry rgb array. Out-of-range indices give black, bad data the
 * blank colour, values at or above the saturation level the saturated colour, and other values are
 * clamped to the stretch range, stretched to a 0..255 level and turned into a gray or a table
 * colour.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.util.Properties;
import edu.taldetor.ipac.thoth.Histogram;

public class ImagePixelAttributes {
    /**
     * These statics are overwritten by every constructor call, so all instances use the colour
     * table and properties loaded most recently.
     */
    private static int ncolors;
    private static Color[] levels;
    private static int falseColor;
    private static Properties properties;

    private int blankColor, color, saturatedPixelColor;
    /**
     * stretchFlag selects the per-pixel stretch: 0 linear, 1 logarithmic, 2 asinh, 3 histogram
     * equalisation; a displayStretch value matching none of these leaves it at 0.
     */
    protected int stretchFlag=0;
    private int iImageFirst, jImageFirst, iImageSize, jImageSize;
    private int blankRed, blankGreen, blankBlue, saturatedPixelRed,
                saturatedPixelGreen, saturatedPixelBlue;



   private double saturationLevel, fmax;
   protected double rmin, rmax, inverseDelta, inverseDeltaLog,
                  factorLog, inverseDeltaAsinh, stretchOffset, logStretchOffset,
                  gmax, halfInverseGmax;
   /**
    * The same array is filled on every call and returned by getColors, so its contents change on
    * the next colour computation.
    */
   private int[] rgb = new int[3];
   private String colorTableType, displayLevelType;
   private ControlJFrame controlJFrame;
   private Image image;
   protected int numBins;
   protected double histMin, histMax;
   protected Histogram imageHistogram;

   public ImagePixelAttributes(ControlJFrame cjf, Image im, Histogram h) {
       this.controlJFrame = cjf;
       this.image = im;
       this.imageHistogram = h;
       properties = APT.getProperties();
       levels = ColorTable.getColorTable();
       ncolors = ColorTable.getNumberOfColors();
       falseColor = ColorTable.getFalseColor();
       //
       // now get the current image parameters
       //
       setImageParameters();
       //
       // and set image stretch parameters
       //
       setStretchParameters();
   }
//====================================================================

   private void setImageParameters() {
       iImageFirst = 0;
       jImageFirst = 0;
       // i indexes rows up to the image height and j indexes columns up to the width, matching the
       // bounds check in computeColorLevels.
       iImageSize = image.getImageHeight();
       jImageSize = image.getImageWidth();
   }
//====================================================================


   private void setStretchParameters() {
      double delta;

      //
      //  First get image blanking, saturation, and stretch parameters
      //

       saturationLevel = Double.valueOf(properties.getProperty("saturationLevel"));
       displayLevelType = properties.getProperty("displayLevelType");
       colorTableType = properties.getProperty("colorTableType");

       blankRed = Integer.valueOf(properties.getProperty("blankColorRed"));
       blankGreen = Integer.valueOf(properties.getProperty("blankColorGreen"));
       blankBlue = Integer.valueOf(properties.getProperty("blankColorBlue"));
       // Channels are packed as red*65536 + green*256 + blue, the 0xRRGGBB layout of
       // BufferedImage.TYPE_INT_RGB; red 255, green 128, blue 0 gives 16744448.
       blankColor = blankRed*256*256 + blankGreen*256 + blankBlue;
       saturatedPixelRed = Integer.valueOf(properties.getProperty("saturatedPixelColorRed"));
       saturatedPixelGreen = Integer.valueOf(properties.getProperty("saturatedPixelColorGreen"));
       saturatedPixelBlue = Integer.valueOf(properties.getProperty("saturatedPixelColorBlue"));
       saturatedPixelColor = saturatedPixelRed * 256 * 256 + saturatedPixelGreen * 256 + saturatedPixelBlue;

       rmin = controlJFrame.getControlState().getStretchMin();
       rmax = controlJFrame.getControlState().getStretchMax();

      //
      //  Get the stretch type and related parameters
      //

       delta = rmax - rmin;
       // inverseDelta rescales a clamped datum to 0..1 for the linear and logarithmic stretches.
       inverseDelta = 1.0/delta;

       String stretchType = properties.getProperty("displayStretch");
       double dynamicRange = Double.valueOf(properties.getProperty("dynamicRange"));

      if (stretchType.equals("logarithmic")) {
         stretchFlag = 1;
         // With dynamicRange 3 the offset is 0.001, factorLog 0.999, logStretchOffset -3 and
         // inverseDeltaLog 1/3, so rectified values 0 and 1 map to levels 0 and 255.
         stretchOffset = Math.pow(10.,-dynamicRange);
         factorLog = 1. - stretchOffset;
         logStretchOffset = Math.log10(stretchOffset);
         double deltaLog = -logStretchOffset;
         inverseDeltaLog = 1./deltaLog;

      } else if (stretchType.equals("asinh")) {
         stretchFlag = 2;
         // With dynamicRange 3, fmax is 100 and gmax is asinh(100), about 5.30.
         fmax = Math.pow(10.,dynamicRange-1);
         gmax = asinh(fmax);
         halfInverseGmax = 0.5/gmax;
         // The midpoint of rmin and rmax maps to 0, and rmax maps to fmax; rmin maps to -fmax.
         stretchOffset = 0.5*(rmax + rmin);
         // For rmin 0 and rmax 100 the offset is 50 and deltaAsinh is 0.5, so inverseDeltaAsinh is
         // 2 and a datum of 100 reaches asinh as 100.
         double deltaAsinh = (rmax - stretchOffset)/fmax;
         inverseDeltaAsinh = 1.0/deltaAsinh;
      } else if (stretchType.equals("histogramEqualize")) {
         stretchFlag = 3;
         // Histogram equalisation takes its bin range and bin count from the supplied histogram
         // rather than from rmin and rmax.
         histMin = imageHistogram.getHistogramMin();
         histMax = imageHistogram.getHistogramMax();
         numBins = imageHistogram.getNumberOfBins();
      }
   }

   //=====================================================================================================

     public double asinh(double x) {
        // Natural-log form of the inverse hyperbolic sine; asinh(0) is 0 and negative inputs give
        // negative outputs of the same size.
        double y = Math.log(x + Math.sqrt(x*x+1));
        return y;
     }

   //=====================================================================================================

    public int[] getColors(int i, int j) {
        computeColorLevels(i, j);
        return rgb;
    }

    public int getColor(int i, int j) {
        computeColorLevels(i, j);
        return color;
    }

    private void computeColorLevels(int i, int j) {
        double level;
        double imageDatum, rectified, rectifiedAsinh, rectifiedLog, y;
        int darkGrayLevel = 25;
        // Packed gray values used for bad pixels (level 25) and saturated pixels (level 230) when
        // a false-colour table other than cubehelix is active.
        int darkGrayColor = darkGrayLevel*65536 + darkGrayLevel*256 + darkGrayLevel;
        int lightGrayLevel = 230;
        int lightGrayColor = lightGrayLevel*65536 + lightGrayLevel*256 + lightGrayLevel;
        if (i >= 0  &&  i < iImageSize  &&  j >= 0  &&  j < jImageSize) {
            //
            //   everything ok, so get the pixel color and scale it
            //
            imageDatum = image.getImagePixelValue(i, j);
               if ( !ExtendedMath.isBadDatum(imageDatum) ) {
                // not a bad pixel so process the pixel value
                if (imageDatum < saturationLevel) {
                    // Clamping to rmin..rmax keeps every stretch input inside the range its
                    // precomputed constants were built for.
                    if (imageDatum < rmin) imageDatum = rmin;
                    if (imageDatum > rmax) imageDatum = rmax;
                    if (stretchFlag == 1) {
                        rectified = (imageDatum - rmin)*inverseDelta;
                        rectifiedLog = rectified*factorLog + stretchOffset;
                        // With dynamicRange 3, rectified 0.1 gives rectifiedLog 0.1009, log10
                        // about -0.996, and level about (3-0.996)/3*255, roughly 170.
                        level = (Math.log10(rectifiedLog) - logStretchOffset)*inverseDeltaLog*255.;
                    } else if (stretchFlag == 2) {
                        rectifiedAsinh = (imageDatum - stretchOffset)*inverseDeltaAsinh;
                        y = asinh(rectifiedAsinh);
                        // -gmax..gmax spans the levels 0..255.
                        level = (y + gmax)*halfInverseGmax*255.;
                    } else if (stretchFlag == 3) {
                        //
                        // get the histogram equalized value for the image intensity
                        //
                        int nbin = (int)Math.floor((numBins-1)*(imageDatum - histMin)/(histMax - histMin));
                        // nbin scales the datum across histMin..histMax into numBins-1 steps; with
                        // 256 bins over 0..100 a datum of 50 gives bin 127, and that bin's
                        // cumulative distribution value times 255 becomes the level.
                        rectified = imageHistogram.getCumDisFuncVal(nbin);
                        level = rectified*255.0;

                    } else {
                        rectified = (imageDatum - rmin)*inverseDelta;
                        level = rectified*255.;
                    }
                    // Clamping keeps any stretch result within 0..255 before the level is
                    // truncated to an int.
                    if (level < 0) level = 0;
                    if (level > 255) level = 255;
                    //
                    //   True color table
                    //
                    if (falseColor == 0) {
                        // Inversion flips the gray level after clamping, so level 0 becomes 255.
                        if (displayLevelType.equals("inverted")) level = 255. - level;
                        rgb[0] = (int)level;
                        rgb[1] = (int)level;
                        rgb[2] = (int)level;
                        color = (int)level*65536 + (int)level*256 + (int)level;
                    //
                    //   False color table
                    //
                    } else {
                        // The cast applies to level alone, then integer multiply and divide
                        // truncate; with 64 colours, level 200 gives 200*63/255 = 49, or 14 when
                        // inverted.
                        int colorIndex = (int)level*(ncolors - 1)/255;
                        if (displayLevelType.equals("inverted")) {
                            colorIndex = ncolors -1 - colorIndex;
                        }
                        rgb[0] = levels[colorIndex].getRed();
                        rgb[1] = levels[colorIndex].getGreen();
                        rgb[2] = levels[colorIndex].getBlue();
                        color = rgb[0]*65536 + rgb[1]*256 + rgb[2];
                    }
                //
                //   Saturated Pixels
                //
                } else {
                    if (falseColor == 0) {
                        rgb[0] = saturatedPixelRed;
                        rgb[1] = saturatedPixelGreen;
                        rgb[2] = saturatedPixelBlue;
                        color = saturatedPixelColor;
                    } else {
                        // Only the cubehelix table keeps the configured saturated colour; other
                        // false-colour tables use light gray instead.
                        if (colorTableType.equals("cubehelix")) {
                            rgb[0] = saturatedPixelRed;
                            rgb[1] = saturatedPixelGreen;
                            rgb[2] = saturatedPixelBlue;
                            color = saturatedPixelColor;
                        } else {
                            rgb[0] = lightGrayLevel;
                            rgb[1] = lightGrayLevel;
                            rgb[2] = lightGrayLevel;
                            color = lightGrayColor;
                        }
                    }
                }
            //
            //   Bad Pixels
            //
            } else {
                if (falseColor == 0) {
                    rgb[0] = blankRed;
                    rgb[1] = blankGreen;
                    rgb[2] = blankBlue;
                    color = blankColor;
                } else {
                    if (colorTableType.equals("cubehelix")) {
                        rgb[0] = blankRed;
                        rgb[1] = blankGreen;
                        rgb[2] = blankBlue;
                        color = blankColor;
                    } else {
                        rgb[0] = darkGrayLevel;
                        rgb[1] = darkGrayLevel;
                        rgb[2] = darkGrayLevel;
                        color = darkGrayColor;
                    }
                }
            }
        //
        //   i and j are out of range
        //
        } else {
            // Indices outside the image give black in both outputs without reading the image.
            color = 0;
            rgb[0] = 0;
            rgb[1] = 0;
            rgb[2] = 0;
        }
    }
}
