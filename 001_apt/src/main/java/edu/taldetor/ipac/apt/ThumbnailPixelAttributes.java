package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.util.Properties;
import edu.taldetor.ipac.thoth.Histogram;

public class ThumbnailPixelAttributes 
{	
	/**
	 * These statics are reset by every constructor, so all instances share the color table read by
	 * the latest one.
	 */
	private static int ncolors;
	private static int falseColor;
	private int blankColor;
	private int color; // pixel color variable
	private int saturatedPixelColor;
	
	private static Color[] levels;
	private static Properties properties;

	// stretchFlag 0=linear; 1=logarithmic; 2=asinh; 3=histogram equalization
	private int stretchFlag = 0;
	
	// first pixel in the portion of the image that is being displayed
	private int iImageFirst;
	private int jImageFirst;

	// size of the image that is being displayed
	private int iImageSize;
	private int jImageSize;
	
	private int blankRed;
	private int blankGreen;
	private int blankBlue;
	
	private int saturatedPixelRed;
	private int saturatedPixelGreen;
	private int saturatedPixelBlue;
	
	private double saturationLevel;
	
	private double rmin;
	private double rmax;
	private double inverseDelta; // inverse of (rmax - rmin)
	
	// for log stretch
	private double inverseDeltaLog; // inverse of the logarithmic range
	private double factorLog;
	private double inverseDeltaAsinh;
	private double stretchOffset;
	private double logStretchOffset;
	
	// for asinh stretch
	private double fmax;
	private double gmax;
	private double halfInverseGmax;
	
	private int[] rgb = new int[3];
	
	private String colorTableType;
	private String displayLevelType;
	
	private ControlJFrame controlJFrame;
	
	private Thumbnail thumbnail;
	
	private int numBins;
	private double histMin;
	private double histMax;
	private Histogram imageHistogram;

	
	public ThumbnailPixelAttributes(ControlJFrame cjf, Thumbnail t)
	{
		controlJFrame = cjf;
		
		// retrieve the Thumbnail object
		thumbnail = t;
		
	    // initialize these 
	    properties = APT.getProperties();
	    levels = ColorTable.getColorTable();
	    ncolors = ColorTable.getNumberOfColors();
	    falseColor = ColorTable.getFalseColor();
	    
	    setImageParameters();
	    setStretchParameters();
	}
	
	private void setImageParameters()
	{
		iImageFirst = 0;
		jImageFirst = 0;
		iImageSize = thumbnail.getThumbnailHeight();
		jImageSize = thumbnail.getThumbnailWidth();
	}

	private void setStretchParameters()
    {
		saturationLevel = Double.valueOf(properties.getProperty("saturationLevel")).doubleValue();
		
		displayLevelType = properties.getProperty("displayLevelType");

		colorTableType = properties.getProperty("colorTableType");

	    blankRed = (Integer.valueOf(properties.getProperty("blankColorRed"))).intValue();
		blankGreen = (Integer.valueOf(properties.getProperty("blankColorGreen"))).intValue();
		blankBlue = (Integer.valueOf(properties.getProperty("blankColorBlue"))).intValue();
		
		// Packed as 0xRRGGBB, e.g. 255, 0, 0 gives 16711680.
		blankColor = blankRed*256*256 + blankGreen*256 + blankBlue;
		
		saturatedPixelRed = (Integer.valueOf(properties.getProperty("saturatedPixelColorRed"))).intValue();
		saturatedPixelGreen = (Integer.valueOf(properties.getProperty("saturatedPixelColorGreen"))).intValue();
		saturatedPixelBlue = (Integer.valueOf(properties.getProperty("saturatedPixelColorBlue"))).intValue();
		
		saturatedPixelColor = saturatedPixelRed*256*256 + saturatedPixelGreen*256 + saturatedPixelBlue;
		
		rmin = controlJFrame.getControlState().getStretchMin();
		
		rmax = controlJFrame.getControlState().getStretchMax();
		
		double delta = rmax - rmin;
		inverseDelta = 1./delta;
		
		String stretchType = properties.getProperty("displayStretch");
		double dynamicRange = (Double.valueOf(properties.getProperty("dynamicRange"))).doubleValue();
		
	    if (stretchType.equals("logarithmic"))
		{
			stretchFlag = 1;
			// Maps rectified 0..1 onto offset..1 before log10. With dynamicRange 3, 0 gives
			// log10(0.001) = -3 and level 0, and 1 gives 0 and level 255.
			stretchOffset = Math.pow(10., -dynamicRange);
			factorLog = 1. - stretchOffset;
			logStretchOffset = Math.log10(stretchOffset);
			double deltaLog = -logStretchOffset;
			inverseDeltaLog = 1./deltaLog;
		}
	    else if (stretchType.equals("asinh"))
	    {
	    	// Use an asinh stretch. Offset the pixel values to remove asymmetries about zero brightness.
			stretchFlag = 2;
			// Rmin and rmax map to -fmax and +fmax before asinh; e.g. dynamicRange 3, rmin 0 and
			// rmax 200 give fmax 100, offset 100 and deltaAsinh 1.
			fmax = Math.pow(10, dynamicRange - 1.);
			
			gmax = asinh(fmax);
			halfInverseGmax = 0.5/gmax;
			
			stretchOffset = 0.5*(rmax + rmin);
			
			double deltaAsinh = (rmax - stretchOffset)/fmax;
			
			inverseDeltaAsinh = 1./deltaAsinh;
	    }
		else if (stretchType.equals("histogramEqualize"))
		{
			stretchFlag = 3;
			// histMin, histMax and numBins are copied here, so every later lookup uses these
			// values.
			imageHistogram = controlJFrame.getImageCalculator().getImageHistogram();
			histMin = imageHistogram.getHistogramMin();
			histMax = imageHistogram.getHistogramMax();
			numBins = imageHistogram.getNumberOfBins();
		}
    }
	
	public double asinh(double x)
	{
		double y = Math.log(x + Math.sqrt(x*x + 1));
		
		return y;
	}

	/**
	 * Computes the red, green and blue levels of a thumbnail pixel.
	 * 
	 * @param i, j - array indices.
	 * @return the red, green and blue levels
	 */
	public int[] getColors(int i, int j)
	{		
		computeColorLevels(i, j);
		
		return rgb;
	}
	
	public int getColor(int i, int j)
	{
		computeColorLevels(i, j);
		
		return(color);
	}

	/**
	 * Writes into the shared rgb array and color field. The array returned by getColors is
	 * overwritten by the next call, so copy it if it must be kept.
	 */
	private void computeColorLevels(int i, int j)
	{
		int darkGrayLevel = 25;
		int darkGrayColor = darkGrayLevel*256*256 + darkGrayLevel*256 + darkGrayLevel;
		
		int lightGrayLevel = 230;
		int lightGrayColor = lightGrayLevel*256*256 + lightGrayLevel*256 + lightGrayLevel;

		// check if the pixel indices given are within the image
		if (i >= 0  && i < iImageSize && j >= 0 && j < jImageSize)
		{
			double imageDatum = thumbnail.getThumbnailPixelValue(i, j);

			// good pixel
			if (!ExtendedMath.isBadDatum(imageDatum))
			{
				// Values at or above saturationLevel skip the stretch and get the saturated color,
				// or light gray in non-cubehelix color tables.
				if (imageDatum < saturationLevel)
				{
					// Clamping keeps the log argument within offset..1, so log10 stays finite.
					if (imageDatum < rmin) imageDatum = rmin;
					if (imageDatum > rmax) imageDatum = rmax;
				
					double level;
					
					// logarithmic stretch
					if (stretchFlag == 1) 
					{
						double rectified = (imageDatum - rmin)*inverseDelta;
						double rectifiedLog = rectified*factorLog + stretchOffset;
						level = (Math.log10(rectifiedLog) - logStretchOffset)*inverseDeltaLog*255.;
					}
					// Use an asinh stretch. 
					else if (stretchFlag == 2)
					{
						double rectifiedAsinh = (imageDatum - stretchOffset)*inverseDeltaAsinh;
									
						double y = asinh(rectifiedAsinh);
						
						// -gmax..gmax spans the levels 0..255.
						level = (y + gmax)*halfInverseGmax*255.;
					}
					// Use a histogram equalization stretch
					else if (stretchFlag == 3)
					{
						// histogram is the array of TRUE CUMULATIVE DISTRIBUTION FUNCTION samples for this image
						// cdf[j] = probability that a randomly drawn pixel has a value less than bin j
						
						int nbin = (int)Math.floor(((double)(numBins - 1)*(imageDatum - histMin)/(histMax - histMin)));
						
						// rectified ranges between 0 and 1
						double rectified = imageHistogram.getCumDisFuncVal(nbin);
						
						level = rectified*255.;
					}
					// linear stretch
					else // default
					{
						double rectified = (imageDatum - rmin)*inverseDelta;
						level = rectified*255.;
					}
					
					// range check pixel level
					if (level < 0.) level = 0.;
					if (level > 255.) level = 255.;
					
					// display in grey scale stretch
					if (falseColor == 0)
                    {
						// for inverted grey scale display
						if (displayLevelType.equals("inverted")) level = 255. - level;

						// adjust the appropriate levels in the final rgb array
						rgb[0] = (int)level;
						rgb[1] = (int)level;
						rgb[2] = (int)level;
						
						color = (int)level*256*256 + (int)level*256+(int)level;
                    }
					else // use a false color table stretch
					{
						// select one of "ncolors" available color levels for this pixel
						int colorIndex = (int)level*(ncolors - 1)/255;
						 
						// just invert falseColors table
						if (displayLevelType.equals("inverted")) colorIndex = ncolors - 1 - colorIndex;	
						
						rgb[0] = levels[colorIndex].getRed();
						rgb[1] = levels[colorIndex].getGreen();
						rgb[2] = levels[colorIndex].getBlue();
												
						// use red, green, and blue levels
						color = rgb[0]*256*256+rgb[1]*256+rgb[2];
					}
				}
				else // display pixels at saturation level
				{
					if (falseColor == 0)
					{
						rgb[0] = saturatedPixelRed;
						rgb[1] = saturatedPixelGreen;
						rgb[2] = saturatedPixelBlue;
						
						color = saturatedPixelColor;
					}
					else
					{
						if (colorTableType.equals("cubehelix"))
						{
							rgb[0] = saturatedPixelRed;
							rgb[1] = saturatedPixelGreen;
							rgb[2] = saturatedPixelBlue;
							
							color = saturatedPixelColor;
						}
						else
						{
							rgb[0] = lightGrayLevel;
							rgb[1] = lightGrayLevel;
							rgb[2] = lightGrayLevel;
							
							color = lightGrayColor;
						}
					}
				}
			}
			else // display bad (NaN) pixels in painted color
			{
				if (falseColor == 0)
				{
					rgb[0] = blankRed;
					rgb[1] = blankGreen;
					rgb[2] = blankBlue;
					
					color = blankColor;
				}
				else
				{
					if (colorTableType.equals("cubehelix"))
					{
						rgb[0] = blankRed;
						rgb[1] = blankGreen;
						rgb[2] = blankBlue;
						
						color = blankColor;
					}
					else
					{
						// Bad pixels in non-cubehelix color tables get dark gray (25) instead of
						// the blank color.
						rgb[0] = darkGrayLevel;
						rgb[1] = darkGrayLevel;
						rgb[2] = darkGrayLevel;
						
						color = darkGrayColor;
					}
				}
			}
		}
		else
		{
			color = 0;
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 0;
		}
	}
}
