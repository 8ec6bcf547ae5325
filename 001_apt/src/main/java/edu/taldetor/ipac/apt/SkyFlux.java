package edu.taldetor.ipac.apt;

import java.util.Properties;

//****************************************************************************
//****************************************************************************
//** SKY FLUX
//****************************************************************************
//****************************************************************************

/**
 * This routine calculates the sum of the sky fluxes in the sky annulus,
 * the number of sky annulus pixels, and the number of sky annulus pixels
 * rejected because they had sky values outside of the global sky limits.
 * It also loads arrays of x-axis and y-axis values for plotting the
 * scatterplot of sky pixel fluxes as a function of distance from the
 * aperture center.
 *
 */

public class SkyFlux {
  private int numAnnulus, numAnnulusRejects, iImageSize, jImageSize;
  private double sumAnnulus, skyAnnulusInnerMajorRadius,
    skyAnnulusOuterMajorRadius, apertureMajorRadius, apertureMinorRadius,
    rotationAngle;
  private double[] dataX, dataY;
  private ImageCalculator imageCalculator;
  private Properties properties;
    
//****************************************************************************
//** CONSTRUCTOR **************************************************************
//****************************************************************************
  
  public SkyFlux(ImageCalculator ic,
                 int iis,
                 int jis,
		 double yc,
		 double xc,
		 int iar,
		 int oar,
		 double majRad,
		 double minRad,
                 double rotAng,
		 double lowerSkyDataLimit,
		 double upperSkyDataLimit,
                 double[] dX,
		 double[] dY) {
    
    imageCalculator = ic;
    iImageSize = iis;
    jImageSize = jis;
    properties = APT.getProperties();
    numAnnulus = 0;           // number of pixels in sky annulus
    numAnnulusRejects = 0;    // number of pixels rejected for lying outside
                              //   the sky data limits
    sumAnnulus = 0.;          // sum of valid pixel fluxes in sky annulus
    dataX = dX;
    dataY = dY;
    skyAnnulusInnerMajorRadius = iar;
    skyAnnulusOuterMajorRadius = oar;
    apertureMajorRadius = majRad;
    apertureMinorRadius = minRad;
    rotationAngle = rotAng;
    calcSkyFlux(yc, xc, lowerSkyDataLimit, upperSkyDataLimit);
    
  }

//****************************************************************************
//** ACMULATE SKY FLUX ********************************************************
//****************************************************************************

  /** accumulate sky flux (of pixel in question) to arrays for plotting
      scatterplot of sky pixel intensities as a function of radial
      distance from aperture center; in addition, accumulate the sum of
      the sky values; also, keep track of the number of pixels rejected
      for lying outside the sky data limits **/
  
  private void accumulateSkyFlux(double x,
	                         double y,
				 double r,
				 double lowerSkyDataLimit,
				 double upperSkyDataLimit) {
    int i, j;
    double imageDatum;
    
    // Rounds the rotated position to the nearest pixel; y picks the row (i) and x the column (j).
    i = ExtendedMath.nint(y);
    j = ExtendedMath.nint(x);
    
    // Pixels off the image are skipped without being counted as rejects.
    if (i >= 0 && i < iImageSize && j >= 0 && j < jImageSize) {
      imageDatum = imageCalculator.getImagePixelDatum(i, j);
      // Bad data are skipped and are also not counted as rejects.
      if (! ExtendedMath.isBadDatum(imageDatum)) {
        // Both limits are inclusive. Only accepted pixels enter the arrays, so index numAnnulus is
        // always the next free slot.
        if (imageDatum >= lowerSkyDataLimit &&
            imageDatum <= upperSkyDataLimit) {
          dataX[numAnnulus] = r;
	  dataY[numAnnulus] = imageDatum;
          sumAnnulus += imageDatum;
	  numAnnulus++;
        } else 
          numAnnulusRejects++;
      }
    }
    
  }
    
//****************************************************************************
//** CALCULATE SKY FLUX  ******************************************************
//****************************************************************************

  /** calculate sky flux; note that this is also used to load arrays
      that are used to plot the sky scatterplot **/
  
  private void calcSkyFlux(double yc,
                           double xc,
			   double lowerSkyDataLimit,
			   double upperSkyDataLimit) {
    int i, j;
    double r, rp, x, y, xp, yp;
    double t1, t2;
    double yn, squareOfX, squareOfY,
      squareOfOuterMajorRadius, squareOfOuterMinorRadius,
      squareOfXOverSemiMinorAxis,
      squareOfInnerMajorRadius, squareOfInnerMinorRadius;
    
    // The annulus takes the aperture's axis ratio. Example: majRad 10, minRad 5, oar 20 gives an
    // outer minor radius of 10.
    double skyAnnulusOuterMinorRadius = skyAnnulusOuterMajorRadius *
      apertureMinorRadius / apertureMajorRadius;
    double skyAnnulusInnerMinorRadius = skyAnnulusInnerMajorRadius *
      apertureMinorRadius / apertureMajorRadius;
    
    Boolean ellipseLockFlag =
      Boolean.valueOf(properties.getProperty("ellipseLockFlag")).booleanValue();
    
    // Converts degrees to radians (pi/180), with the sign flipped so the rotation below runs in
    // the opposite sense to rotationAngle.
    double shiftedRotationAngleRadians = ExtendedMath.D2R *
      -rotationAngle;
    
    t1 = Math.cos(shiftedRotationAngleRadians);
    t2 = Math.sin(shiftedRotationAngleRadians);
    
// calculate sky annulus parameters
    
    squareOfOuterMajorRadius = skyAnnulusOuterMajorRadius *
                               skyAnnulusOuterMajorRadius;
    squareOfOuterMinorRadius = skyAnnulusOuterMinorRadius *
                               skyAnnulusOuterMinorRadius;
    squareOfInnerMajorRadius = skyAnnulusInnerMajorRadius *
                               skyAnnulusInnerMajorRadius;
    squareOfInnerMinorRadius = skyAnnulusInnerMinorRadius *
                               skyAnnulusInnerMinorRadius;
    
// loop over pixels in the sky annulus, updating sum of image pixel fluxes,
// number of image pixels and loading arrays of x-axis and y-axis to be
// used in scatterplots of sky pixel fluxes vs pixel distance from aperture
// center
    
    for (j = ExtendedMath.nint(-skyAnnulusOuterMajorRadius); j <=
      ExtendedMath.nint(skyAnnulusOuterMajorRadius); j++) {
      x = (double) j;
      squareOfX = x * x;
      squareOfXOverSemiMinorAxis = 1. -
      squareOfX / squareOfOuterMajorRadius;
      // Clamped so the square root below never gets a negative argument and yields NaN.
      if (squareOfXOverSemiMinorAxis < 0.) squareOfXOverSemiMinorAxis = 0.;
      
      yp = skyAnnulusOuterMinorRadius * Math.sqrt(squareOfXOverSemiMinorAxis);
      yn = -yp;
      for (i = ExtendedMath.nint(yn); i <= ExtendedMath.nint(-yn); i++) {
        y = (double) i;
        
	squareOfY = y * y;
	
// calculate r
	
	r = Math.sqrt(squareOfX + squareOfY);
	
// calculate rp ("R-prime")
	
	rp = squareOfX / squareOfInnerMajorRadius + squareOfY /
          squareOfInnerMinorRadius;
	
// if the nearest aperture pixel of the image pixel in question is within the
// sky annulus and accumulate sky flux (of pixel in question) for plotting
// scatterplot of sky pixel intensities as a function of radial distance from
// aperture center, and accumulate sums to calculate flux per sky pixel
	
        if (! (rp < 1.)) {
          // Pixels on the outer boundary (ratio exactly 1) are kept.
          rp = squareOfX / squareOfOuterMajorRadius + squareOfY /
            squareOfOuterMinorRadius;
          if (! (rp > 1.)) {
            // Rotates the offset by the angle and adds the center. xp feeds the column and yp the
            // row.
            xp = xc + t1 * x + t2 * y;
            yp = yc + (-t2 * x + t1 * y);
            accumulateSkyFlux(xp, yp, r, lowerSkyDataLimit, upperSkyDataLimit);
          }
        }
      }
    }
  }
  
  public int getNumAnnulusRejects() {return numAnnulusRejects;}
  
  /**
   * The setters overwrite the computed results. The getters then return whatever was last set.
   */
  public void setNumAnnulusRejects(int num) {numAnnulusRejects = num;}
  
  public int getNumAnnulus() {return numAnnulus;}
  
  public void setNumAnnulus(int num) {numAnnulus = num;}
  
  public double getSumAnnulus() {return sumAnnulus;}
  
  public void setSumAnnulus(double val) {sumAnnulus = val;}
  
  /**
   * Returns the same array that was passed in as dX.
   */
  public double[] getDataX() {return dataX;}
  
  public double[] getDataY() {return dataY;}
  
}
