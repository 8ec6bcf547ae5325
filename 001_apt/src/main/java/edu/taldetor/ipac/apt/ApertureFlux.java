package edu.taldetor.ipac.apt;

//****************************************************************************
//****************************************************************************
//** APERTURE FLUX
//****************************************************************************
//****************************************************************************

/**
 * The aperture counterpart of SkyFlux: sums the sky-subtracted pixel values in the elliptical
 * aperture, counts the aperture pixels used and those rejected, and builds the curve of growth.
 * <br>
 * A pixel belongs to the aperture when its centre lies inside the ellipse. A pixel that is bad
 * (NaN/Inf) or outside the source data limits is rejected; with a radial-profile model it is
 * replaced by the model at its distance from the centre (interpolated) instead.
 * <br>
 * The curve of growth holds, for each whole radius k = 0..nCurve-1, the sum within the ellipse of
 * major radius k with the aperture's axis ratio and rotation.
 */
public class ApertureFlux {

  private int numAperture, numApertureRejects, numInterpolated, iImageSize, jImageSize;
  private double sumAperture;
  private double[] curveOfGrowthX, curveOfGrowthY;
  private ImageCalculator imageCalculator;

//****************************************************************************
//** CONSTRUCTOR **************************************************************
//****************************************************************************

  public ApertureFlux(ImageCalculator ic,
                      int iis,
                      int jis,
                      double yc,
                      double xc,
                      double majRad,
                      double minRad,
                      double rotAng,
                      double lowerSrcDataLimit,
                      double upperSrcDataLimit,
                      double sky,
                      RadialProfileDataFit model,
                      int nCurve) {

    imageCalculator = ic;
    iImageSize = iis;
    jImageSize = jis;
    numAperture = 0;
    numApertureRejects = 0;
    numInterpolated = 0;
    sumAperture = 0.;
    curveOfGrowthX = new double[nCurve];
    curveOfGrowthY = new double[nCurve];
    calcApertureFlux(yc, xc, majRad, minRad, rotAng, lowerSrcDataLimit, upperSrcDataLimit, sky, model);

  }

//****************************************************************************
//** CALCULATE APERTURE FLUX **************************************************
//****************************************************************************

  private void calcApertureFlux(double yc, double xc, double majRad, double minRad, double rotAng,
                                double lowerSrcDataLimit, double upperSrcDataLimit, double sky,
                                RadialProfileDataFit model) {

    int nCurve = curveOfGrowthX.length;
    // The same rotation as SkyFlux, inverted: image offsets to offsets along the ellipse axes.
    double shiftedRotationAngleRadians = ExtendedMath.D2R * -rotAng;
    double t1 = Math.cos(shiftedRotationAngleRadians);
    double t2 = Math.sin(shiftedRotationAngleRadians);
    double axisRatio = majRad/minRad;
    double reach = Math.max(majRad, nCurve - 1) * Math.max(1., minRad/majRad);

    for (int k = 0; k < nCurve; k++) curveOfGrowthX[k] = k;

    int iFirst = (int) Math.floor(yc - reach);
    int iLast = (int) Math.ceil(yc + reach);
    int jFirst = (int) Math.floor(xc - reach);
    int jLast = (int) Math.ceil(xc + reach);
    for (int i = iFirst; i <= iLast; i++) {
      for (int j = jFirst; j <= jLast; j++) {
        double dx = j - xc;
        double dy = i - yc;
        double x = t1 * dx - t2 * dy;
        double y = t2 * dx + t1 * dy;
        // Major radius of the ellipse (with the aperture's axis ratio) through this pixel centre.
        double rho = Math.sqrt(x * x + y * y * axisRatio * axisRatio);
        boolean inAperture = rho <= majRad;
        // A pixel picked in the zoomed aperture counts in the aperture wherever it lies (a zapped
        // one is a bad datum).
        if (i >= 0 && i < iImageSize && j >= 0 && j < jImageSize && imageCalculator.getPickZapFlag(i, j) > 0) {
          inAperture = true;
        }
        if (!inAperture && rho > nCurve - 1) continue;

        double imageDatum = Double.NaN;
        if (i >= 0 && i < iImageSize && j >= 0 && j < jImageSize) {
          imageDatum = imageCalculator.getImagePixelDatum(i, j);
        }
        boolean interpolated = false;
        if (ExtendedMath.isBadDatum(imageDatum) ||
            imageDatum < lowerSrcDataLimit || imageDatum > upperSrcDataLimit) {
          if (model == null) {
            if (inAperture) numApertureRejects++;
            continue;
          }
          imageDatum = model.getModelValue(Math.sqrt(dx * dx + dy * dy));
          interpolated = true;
        }

        double value = imageDatum - sky;
        if (inAperture) {
          sumAperture += value;
          numAperture++;
          if (interpolated) numInterpolated++;
        }
        for (int k = Math.max(0, (int) Math.ceil(rho)); k < nCurve; k++) {
          curveOfGrowthY[k] += value;
        }
      }
    }
  }

  /**
   * Number of aperture pixels summed (interpolated ones included).
   */
  public int getNumAperture() {return numAperture;}

  /**
   * Number of aperture pixels left out: bad data, or outside the source data limits, with no
   * model to interpolate them.
   */
  public int getNumApertureRejects() {return numApertureRejects;}

  /**
   * Number of aperture pixels replaced by the radial-profile model.
   */
  public int getNumInterpolated() {return numInterpolated;}

  /**
   * Sum of the sky-subtracted aperture pixel values.
   */
  public double getSumAperture() {return sumAperture;}

  public double[] getCurveOfGrowthX() {return curveOfGrowthX;}

  public double[] getCurveOfGrowthY() {return curveOfGrowthY;}

}
