package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.util.Locale;
import java.util.Properties;
import edu.taldetor.ipac.apt.ExtendedMath;

/**
 * FitsImagePixelAttributes computes colors for FITS image pixels from one of a number of algorithms.
 * It also supplies strings describing the image pixels' values and positions for display.
 */
public class FitsImagePixelAttributes
	{

	// Number of colors in colormap.

	private static int ncolors;
	/**
	 * Zero selects the gray ramp; any other value selects the color table in levels. These statics
	 * are shared, so each new instance overwrites them for all instances.
	 */
	private static int falseColor;

	// Properties defined by user.

	private static Properties properties;

	// RGB triples.

	private static Color[] levels;

	// Color.

	private int color;

	// Colors in RGB space if no false color image display selected.

	private int grayScaleTableBlankPixelColorRed;
	private int grayScaleTableBlankPixelColorGreen;
	private int grayScaleTableBlankPixelColorBlue;

	// Colors in RGB space if false color image display selected.

	private int falseColorTableBlankPixelColorRed;
	private int falseColorTableBlankPixelColorGreen;
	private int falseColorTableBlankPixelColorBlue;

	// Packed RGB values of blank pixel colors.

	private int grayScaleTableBlankPixelColorValue;
	private int falseColorTableBlankPixelColorValue;

	// Colors in RGB space if no false color image display selected.

	private int grayScaleTableSaturatedPixelColorRed;
	private int grayScaleTableSaturatedPixelColorGreen;
	private int grayScaleTableSaturatedPixelColorBlue;

	// Colors in RGB space if false color image display selected.

	private int falseColorTableSaturatedPixelColorRed;
	private int falseColorTableSaturatedPixelColorGreen;
	private int falseColorTableSaturatedPixelColorBlue;

	// Packed RGB values of saturated pixel colors.

	private int grayScaleTableSaturatedPixelColorValue;
	private int falseColorTableSaturatedPixelColorValue;

	// Switch determining transfer function.
	// linear            = 0
	// logarithmic       = 1
	// asinh             = 2
	// histogramEqualize = 3

	private int stretchFlag = 0;

	// Region parameters.

	private int iImageFirst;
	private int jImageFirst;
	private int iImageSize;
	private int jImageSize;

	// Image stretch parameters.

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

	// RGB of color for display.

	private int[] rgb = new int[3];

	private Thoth t;

	// Image panel

	private FitsImagePanel fitsImagePanel;

	// Histogram.

	private int numBins;
	private double histMin;
	private double histMax;
	private Histogram imageHistogram;

	/**
	 * Pass Thoth reference to access the colormap.
	 */
	public FitsImagePixelAttributes(Thoth t, FitsImagePanel mi)
		{
		// Root program object.

		this.t = t;
		
		// Image panel.
		
		this.fitsImagePanel = mi;

		// Properties defined by user.

		properties = Thoth.getProperties();

		// Color lookup table information.

		@SuppressWarnings("unused")
		ColorTable colorTable = new ColorTable(t);
		ncolors   = ColorTable.getNumberOfColors();
		levels    = ColorTable.getColorTable();
		falseColor = ColorTable.getFalseColor();

		// Intialize information about image region displayed by panel.
		
		setImageParameters();

		// Initialize image stretch parameters.

		setStretchParameters();
		}
		
	/**
	 * Extract parameters specifying the region of the image panel's FITS image
	 * currently displayed.
	 */
	private void setImageParameters()
		{
		// Array order is first row, first column, row count, column count. The pixel indices
		// passed to the methods below are relative to this sub-image.
		int[] subImageBoundaries = fitsImagePanel.getFitsImageViewer().getImageCalculator().getSubImageBoundaries();
		iImageFirst  = subImageBoundaries[0];
		jImageFirst  = subImageBoundaries[1];
		iImageSize   = subImageBoundaries[2];
		jImageSize   = subImageBoundaries[3];
		}

	/**
	 * Extract image stretch parameters from image panel's FITS image.
	 */
	private void setStretchParameters()
		{
		// Integer.valueOf throws NumberFormatException if a color property is missing or not an
		// integer, so construction fails.
		grayScaleTableBlankPixelColorRed = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorRed")).intValue();
		grayScaleTableBlankPixelColorGreen = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorGreen")).intValue();
		grayScaleTableBlankPixelColorBlue = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorBlue")).intValue();
		
		// Packs the components as 0xRRGGBB. For example, 255, 0, 0 gives 16711680. Components
		// outside 0 to 255 spill into the neighbouring bytes.
		grayScaleTableBlankPixelColorValue = 256*256*grayScaleTableBlankPixelColorRed + 256*grayScaleTableBlankPixelColorGreen + grayScaleTableBlankPixelColorBlue;

		falseColorTableBlankPixelColorRed = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorRed")).intValue();
		falseColorTableBlankPixelColorGreen = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorGreen")).intValue();
		falseColorTableBlankPixelColorBlue = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorBlue")).intValue();
		
		falseColorTableBlankPixelColorValue = 256*256*falseColorTableBlankPixelColorRed + 256*falseColorTableBlankPixelColorGreen + falseColorTableBlankPixelColorBlue;

		grayScaleTableSaturatedPixelColorRed = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorRed")).intValue();
		grayScaleTableSaturatedPixelColorGreen = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorGreen")).intValue();
		grayScaleTableSaturatedPixelColorBlue = Integer.valueOf(properties.getProperty("grayScaleTableSaturatedPixelColorBlue")).intValue();
		
		grayScaleTableSaturatedPixelColorValue = 256*256*grayScaleTableSaturatedPixelColorRed + 256*grayScaleTableSaturatedPixelColorGreen + grayScaleTableSaturatedPixelColorBlue;

		falseColorTableSaturatedPixelColorRed = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorRed")).intValue();
		falseColorTableSaturatedPixelColorGreen = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorGreen")).intValue();
		falseColorTableSaturatedPixelColorBlue = Integer.valueOf(properties.getProperty("falseColorTableSaturatedPixelColorBlue")).intValue();
		
		falseColorTableSaturatedPixelColorValue = 256*256*falseColorTableSaturatedPixelColorRed + 256*falseColorTableSaturatedPixelColorGreen + falseColorTableSaturatedPixelColorBlue;

		// Image stretch limits.
		
		rmin   = fitsImagePanel.getFitsImageViewer().getStretchState().getStretchMin();
		rmax   = fitsImagePanel.getFitsImageViewer().getStretchState().getStretchMax();
		
		delta = rmax - rmin;
		inverseDelta = 1.0 / delta;

		// Stretch algorithm.

		String stretchType = properties.getProperty("displayStretch");
		
		// Get the dynamic range as a double since we reuse it more than once.
		
		double dynamicRange;
		
		// A missing dynamic range defaults to 1.0 and is written back as "1.000" to the shared
		// properties.
		if (properties.getProperty("dynamicRange") == null)
			{
			dynamicRange = 1.0;
			properties.setProperty("dynamicRange", String.format(Locale.ROOT, "%.3f",dynamicRange));
			Thoth.setProperties(properties);
			}
		else dynamicRange = Double.valueOf(properties.getProperty("dynamicRange")).doubleValue();

		// Any other stretch name keeps stretchFlag at 0, the linear transfer.
		if (stretchType.equals("logarithmic"))
			{
			stretchFlag = 1;
			// Dynamic range specified by user.
			stretchOffset = Math.pow(10.0, -dynamicRange);
			factorLog = 1.0 - stretchOffset;
			logStretchOffset = Math.log10(stretchOffset);
			deltaLog = -logStretchOffset;
			inverseDeltaLog = 1.0 / deltaLog;
			}
		else if (stretchType.equals("asinh"))
			{
			stretchFlag = 2;
			// Dynamic range specified by user.
			fmax = Math.pow(10.0, dynamicRange - 1.0);
			gmax = asinh(fmax);
			halfInverseGmax = 0.5 / gmax;
			stretchOffset = 0.5 * (rmax + rmin);
			// Scaling by half the range over fmax sends rmax to +fmax and rmin to -fmax around the
			// midpoint. Since asinh is odd, y then lies in [-gmax, gmax], and line 324 maps it
			// onto [0, 1].
			deltaAsinh = (rmax - stretchOffset) / fmax;
			inverseDeltaAsinh = 1.0 / deltaAsinh;
			}
		else if (stretchType.equals("histogramEqualize"))
			{
			stretchFlag = 3;
			imageHistogram = fitsImagePanel.getFitsImageViewer().getImageCalculator().getImageHistogram();
			histMin = imageHistogram.getHistogramMin();
			histMax = imageHistogram.getHistogramMax();
			numBins = imageHistogram.getNumberOfBins();
			}			
		}
		
	/**
	 * Compute arc-hyperbolic sine of given argument.
	 *@param x 
	 *@return y
	 */
	public double asinh(double x)
		{
		double y = Math.log(x + Math.sqrt(x*x + 1.0));
		return y;
		}
		
	/**
	 * Return an RGB array value for user-specified image pixel indices.
	 *@param i        FITS image row index
	 *@param j        FITS image column index
	 *@return rgb     RGB values on interval [0, 255]
	 */
	public int[] getColors(int i, int j)
		{
		computeColorLevels(i, j);
		// The same rgb array is returned on every call and overwritten by the next one, so callers
		// must copy it before the array is reused.
		return rgb;
		}

	/**
	 * Return color integer value for user-specified image pixel indices.
	 *@param i         FITS image row index
	 *@param j         FITS image column index
	 *@return color    Color value as given by java.awt.Color
	 */
	public int getColor(int i, int j)
		{
		computeColorLevels(i, j);
		return color;
		}


	/**
	 * Compute the color for a given pixel in the intersection of the FITS image
	 * and the panel. With the "inverted" display level type the levels are
	 * reversed.
	 *@param i      FITS image row index
	 *@param j      FITS image column index
	 */

	public void computeColorLevels(int i, int j)
		{
		// Get pixel from intersection of image and panel.
			
		if ((i >= 0) && (i < iImageSize) && (j >= 0) && (j < jImageSize))
			{
			double imageDatum = fitsImagePanel.getImagePixelDatum(i, j);
			if (! ExtendedMath.isBadDatum(imageDatum))
				{
				// Check for saturation.
				double saturationLevel = Double.valueOf(properties.getProperty("saturationLevel")).doubleValue();
				// Saturation is tested on the raw datum, before the clamp to rmax. So any value at
				// or above saturationLevel gets the saturated color, whatever the stretch limits
				// are. The property is parsed again for every pixel.
				if (imageDatum < saturationLevel)
					{
					// Adjust so rmin and rmax are also seen.
			
					if (imageDatum < rmin)
						imageDatum = rmin;
					if (imageDatum > rmax)
						imageDatum = rmax;

					// Compute image value.
					
					double level;

					if (stretchFlag == 1)
						{
						double rectified = (imageDatum - rmin) * inverseDelta;
						double rectifiedLog = rectified * factorLog + stretchOffset;
						// The log stretch maps rectified [0, 1] onto [10^-d, 1], takes log10 to
						// get [-d, 0], shifts by d and divides by d to get [0, 1]. For example,
						// with d = 3 and rectified 0.5: 0.5 * 0.999 + 0.001 = 0.5005, log10 is
						// about -0.3006, plus 3 gives 2.6994, divided by 3 gives 0.8998, so the
						// level is about 229.5.
						level = (Math.log10(rectifiedLog) - logStretchOffset) * inverseDeltaLog * 255.0;
						}
					else if (stretchFlag == 2)
						{
						// asinh case
						double rectifiedAsinh = (imageDatum - stretchOffset) * inverseDeltaAsinh;
						double y = asinh(rectifiedAsinh);
						double z = (y + gmax) * halfInverseGmax;
						level = z * 255.0;
						}
					else if (stretchFlag == 3)
						{
						// Histogram equalization case.
						int nbin = (int) Math.floor((double) (numBins - 1) * (imageDatum - histMin) / (histMax - histMin));
						double rectified = imageHistogram.getCumDisFuncVal(nbin);
						level = rectified * 255.0;
						}
					else
						{
						// Linear case.
						double rectified = (imageDatum - rmin) * inverseDelta;
						level = rectified * 255.0;
						}
										
					// Rounding in the log and asinh paths can step slightly outside [0, 255].
					if (level < 0.0)
						level = 0.0;
					if (level > 255.0)
						level = 255.0;
			
					String displayLevelType = properties.getProperty("displayLevelType");
				
					if (falseColor == 0)
						{
						if (displayLevelType.equals("inverted"))
							{
							level = 255.0 - level;
							}
						rgb[0] = (int) level;
						rgb[1] = (int) level;
						rgb[2] = (int) level;
							
						// The cast applies before the multiply, so the gray byte is copied into R,
						// G and B. For example, level 128 gives 0x808080.
						color = (int) level * 0x010101;
						}
					else
						{
						// A level of 255 gives ncolors, one past the end of the table, so the next
						// line pulls it back. For example, with 256 colors: 255 * 256 / 255 = 256,
						// which becomes 255.
						int colorIndex = (int) (level * (double) ncolors / 255.0);
						if (colorIndex >= ncolors)
							colorIndex = ncolors - 1;

						if (displayLevelType.equals("inverted"))
							{
							colorIndex = ((ncolors - 1) - colorIndex);
							}
						
						rgb[0] = levels[colorIndex].getRed();
						rgb[1] = levels[colorIndex].getGreen();
						rgb[2] = levels[colorIndex].getBlue();
						color = (rgb[0] * 0x010000 + rgb[1] * 0x0100 + rgb[2] * 0x01);
						}
					}
				else
					{
					// Saturated pixel value.
					if (falseColor == 0)
						{
						rgb[0] = grayScaleTableSaturatedPixelColorRed;
						rgb[1] = grayScaleTableSaturatedPixelColorGreen;
						rgb[2] = grayScaleTableSaturatedPixelColorBlue;
						color = grayScaleTableSaturatedPixelColorValue;
						}
					else
						{
						rgb[0] = falseColorTableSaturatedPixelColorRed;
						rgb[1] = falseColorTableSaturatedPixelColorGreen;
						rgb[2] = falseColorTableSaturatedPixelColorBlue;
						color = falseColorTableSaturatedPixelColorValue;
						}
					}
				}
			else
				{
				// Blank pixel value.
				if (falseColor == 0)
					{
					rgb[0] = grayScaleTableBlankPixelColorRed;
					rgb[1] = grayScaleTableBlankPixelColorGreen;
					rgb[2] = grayScaleTableBlankPixelColorBlue;
					color = grayScaleTableBlankPixelColorValue;
					}
				else
					{
					rgb[0] = falseColorTableBlankPixelColorRed;
					rgb[1] = falseColorTableBlankPixelColorGreen;
					rgb[2] = falseColorTableBlankPixelColorBlue;
					color = falseColorTableBlankPixelColorValue;
					}
				}
			}
		else
			{
			// Pixels outside the displayed region are drawn black.
			color = 0;
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 0;
			}
		}


	/**
	 * Return pixel value for user-specified greyscale value.
	 * Value is not processed through colormap.
	 */

	public double computeImageLevels(double level)
		{
		if (level < 0.0)
			level = 0.0;
		if (level > 255.0)
			level = 255.0;
			
		double rectified = 0.0;
		double imageDatum = 0.0;

		if (stretchFlag == 1)
			{
			// This inverts the log stretch. level / (inverseDeltaLog * 255) equals level * d /
			// 255, and adding logStretchOffset gives log10 of rectifiedLog.
			double rectifiedLog = Math.pow(10.0, level / (inverseDeltaLog * 255.0) + logStretchOffset);
			rectified = (rectifiedLog - stretchOffset) / factorLog;
			imageDatum = rectified / inverseDelta + rmin;
			}
		else if (stretchFlag == 2)
			{
			// asinh case: no inverse computed, result is clamped to rmin.
			}
		else if (stretchFlag == 3)
			{
			// Histogram equalization case.
			rectified = level / 255.0;
			int nbin = imageHistogram.getCumDistBin(rectified);
			imageDatum = (nbin * (histMax - histMin) / (numBins - 1)) + histMin;
			// Bin arithmetic alone cannot be relied on to reach rmax, so a full-scale level is
			// pinned to it.
			if (rectified == 1.0)
				imageDatum = rmax;
			}
		else
			{
			// Linear case.
			rectified = level / 255.0;
			imageDatum = rectified / inverseDelta + rmin;
			}
			
			
		if (imageDatum < rmin)
			imageDatum = rmin;
		if (imageDatum > rmax)
			imageDatum = rmax;

		return imageDatum;
		}

	/**
	 * Return FITS image pixel value for display.
	 *@param i   FITS image row index
	 *@param j   FITS image column index
	 *@return s  String giving FITS image pixel value at specified location
	 */
	public String getFluxString(int i, int j)
		{
		String s;
		
		if ((i >= 0) && (i < iImageSize) && (j >= 0) && (j < jImageSize))
			{
			double imageDatum = fitsImagePanel.getImagePixelDatum(i, j);
			if (! ExtendedMath.isBadDatum(imageDatum))
				{
				String bunit = fitsImagePanel.getFitsImageViewer().getBUNIT();
				// Signed scientific notation, so 1234.5 shows as +1.2345e+03 followed by the unit.
				s = String.format("Pixel value = %+11.4e %s", imageDatum, bunit);
				}
			else
				{
				s = "Pixel value = NaN/Inf";
				}
			}
		else
			{
			s = "Pixel value = N/A";
			}
		return s;
		}

	/**
	 * Return pixel position in FITS image for display.
	 *@param i   FITS image row index
	 *@param j   FITS image column index
	 *@return s  String giving FITS image pixel position at specified location
	 */
	public String getPositionString(int i, int j)
		{
		String s;

		if ((i >= 0) && (i < iImageSize) && (j >= 0) && (j < jImageSize))
			{
			// Positions are reported one-based in image coordinates, with X taken from the column
			// and Y from the row. For example, column 0 with jImageFirst 10 gives X = 11.
			s = String.format("Pixel (X, Y) = %d, %d", j + jImageFirst + 1, i + iImageFirst + 1);
			}
		else
			{
			s = "Pixel (X, Y) = N/A, N/A";
			}
		return s;
		}
	}
