package edu.taldetor.ipac.apt;

import java.util.Properties;

/** Calculates and gets a centroid of a measured geometric figure (and hence, a quasi centroid of a source) using the
 *  following two stage iterative algorithm: background intensity level is subtracted from total source plus sky
 *  intensity (Note: it is assumed that all source pixel values are above the sky intensity. A pixel having a value
 *  below sky yields a negative partial derivative of the centroid sums and hence a centroid that moves away from the
 *  source. There are three reasons that a pixel can have a value lower than sky: the sky value is anomalous e.g.
 *  overestimated; the source pixel value is anomalous; the sky is spatially variable and a large local sky background
 *  value is being used to subtract the smaller sky value); then coordinates are multiplied by the intensity values at
 *  those coordinates, followed by all these products being summed over all pixels and normalized by dividing by the
 *  sum of all intensities.
 */
public class SourceCentroid {
    /**
     * Bounds for row index i (y) and column index j (x).
     */
    private int iImageSize;
    private int jImageSize;

    private double centroidX;
    private double centroidY;

    private ImageCalculator imageCalculator;

    private Properties properties;

    /**
     * Class SourceCentroid constructor.
     */
    public SourceCentroid(ImageCalculator ic, int iis, int jis, double yc, double xc, double calculationStepSize,
                          double lowerSrcDataLimit, double upperSrcDataLimit) {
        imageCalculator = ic;
        iImageSize = iis;
        jImageSize = jis;

        // radiusCentroid and the ellipse entries must be present and numeric, or parsing throws.
        properties = APT.getProperties();

        // All work is done here; the getters only return stored results.
        calcSourceCentroid(yc, xc, calculationStepSize, lowerSrcDataLimit, upperSrcDataLimit);
    }

    /** Calculate a centroid of a measured geometric shape. NOTE: the calculation requires at least one iteration!
     *  ATTENTION: THE ALGORITHM USED IS SENSITIVE TO THE SHAPE OF THE SOURCE PROFILE!!
     *  Currently an ellipse profile is used for the iterative calculation.
     */
    private void calcSourceCentroid(double yc, double xc, double calculationStepSize, double lowerSrcDataLimit,
                                    double upperSrcDataLimit) {
        // Near the largest double, so any good pixel lowers it. If no good pixel lies inside the
        // ellipse, it stays this large, every stage-2 difference is negative, and the center is
        // left unchanged.
        final double posBigVal = ExtendedMath.BIGGESTDOUBLE;  // (Magic number!)

        // The calculation step size is at least 0.05 (a 5% fraction of a pixel).
        if (calculationStepSize < 0.05) {
            // This floor bounds the number of samples per iteration, which grows with the inverse
            // square of the step.
            calculationStepSize = 0.05; // [pixels]
        }

        //================ Ellipse profile ==============
        final int centroidingRad = Integer.valueOf(properties.getProperty("radiusCentroid"));
        double majorRadius = (double) centroidingRad;
        // The minor radius keeps the configured minor/major ratio. For example, radius 5 with
        // ratio 2/4 gives 2.5.
        double minorRadius = (majorRadius *
                Double.valueOf(properties.getProperty("ellipseMinorRadius"))) /
                Double.valueOf(properties.getProperty("ellipseMajorRadius"));

        // Rotation uses the negated (clockwise) angle
        final double rotationAngle = Double.valueOf(properties.getProperty("ellipseRotationAngle"));
        // The constant is pi/180. For example, 90 degrees becomes -pi/2, giving t1 = 0 and t2 =
        // -1.
        final double shiftedRotationAngle = ExtendedMath.D2R * -rotationAngle;  // convert degrees to radians!
        double t1 = Math.cos(shiftedRotationAngle);
        double t2 = Math.sin(shiftedRotationAngle);

        /* To avoid having to do division in the loop, start off with calculating these factors */
        double squareOfMajorRadius = majorRadius * majorRadius;

        int k;

        /* Start with the 'rough' estimates of the centroid coordinates (approximate peak location deemed good enough)*/
        int icenter = ExtendedMath.nint(yc);
        int jcenter = ExtendedMath.nint(xc);

        double xcenold = xc;
        double ycenold = yc;
        double xcen = xcenold;
        double ycen = ycenold;
        // Always runs a fixed number of iterations
        for (k = 0; k < 100; k++) {
            // The first pass uses the caller's estimate as given.
            if (k > 0) {
                /* Distance of shift from old to new centroid (not used to end the iterations) */
                double centerShift = Math.sqrt((xcen - xcenold) * (xcen - xcenold) + (ycen - ycenold) * (ycen - ycenold));

                /* Update coordinates for next iteration */
                icenter = ExtendedMath.nint(ycen);
                jcenter = ExtendedMath.nint(xcen);
                xcenold = xcen;
                ycenold = ycen;
            }

            /* 1st stage: Find the minimum pixel value within the ellipse around the current center
             * (sky can be assumed to be lower than source).
             */
            double x, y;
            double Yp, Yn, yp, xp;
            int i, j;
            double imageDatum;
            double imageDataLocalMin = posBigVal;
            // Sampling is sub-pixel, so one pixel is visited many times and its weight counts once
            // per sample. A 0.05 step gives about 400 samples per pixel.
            for (x = -majorRadius; x <= majorRadius; x += calculationStepSize) {
                double squareOfX = x * x;

                double diff = 1.0 - squareOfX / squareOfMajorRadius;
                // At x = ±majorRadius, rounding can make diff slightly negative, and sqrt of a
                // negative value would give NaN.
                if (diff < 0.0) { // scatter (rounding errors?) from tangential points ??
                    diff = 0.0;
                }

                Yp = minorRadius * Math.sqrt(diff);
                Yn = -Yp;

                /* Step along y across the vertical 'slice' of the ellipse, rotated about (xcen, ycen) */
                for (y = Yn; y <= Yp; y += calculationStepSize) {
                    // Rotates the ellipse offset (x, y) by the negated angle about the current
                    // center.
                    xp = xcen + t1 * x + t2 * y;
                    yp = ycen + (-t2 * x + t1 * y);

                    // Row i comes from y and column j from x. Samples that fall off the image are
                    // ignored.
                    i = ExtendedMath.nint(yp);
                    j = ExtendedMath.nint(xp);
                    if (i >= 0 && i < iImageSize && j >= 0 && j < jImageSize) {
                        imageDatum = imageCalculator.getImagePixelDatum(i, j);
                        // [QC Check # 3]
                        if (!ExtendedMath.isBadDatum(imageDatum) && imageDatum >= lowerSrcDataLimit
                                && imageDatum < imageDataLocalMin) {
                            imageDataLocalMin = imageDatum;
                        }
                    }
                }
            }

            /* 2nd stage: Sum over all pixels, the coordinate times the data value and divide by the sum of the data
             * values. Note: it assumes a symmetric source profile.
             */
            xcen = 0.;
            ycen = 0.;
            double sumCenteringBox = 0.;
            for (x = -majorRadius; x <= majorRadius; x += calculationStepSize) {
                double squareOfX = x * x;

                double diff = 1.0 - squareOfX / squareOfMajorRadius;
                if (diff < 0.0) { // scatter (rounding errors?) from tangential points ??
                    diff = 0.0;
                }

                Yp = minorRadius * Math.sqrt(diff);
                Yn = -Yp;

                /* Step along y across the vertical 'slice' of the ellipse, rotated about (xcenold, ycenold) */
                double centroidDatum;
                for (y = Yn; y <= Yp; y += calculationStepSize) {
                    xp = xcenold + t1 * x + t2 * y;
                    yp = ycenold + (-t2 * x + t1 * y);

                    i = ExtendedMath.nint(yp);
                    j = ExtendedMath.nint(xp);
                    if (i >= 0 && i < iImageSize && j >= 0 && j < jImageSize) {
                        imageDatum = imageCalculator.getImagePixelDatum(i, j);
                        // [QC Check # 3]
                        if (!ExtendedMath.isBadDatum(imageDatum)) {
                            /* Subtract sky contribution from source contribution */
                            centroidDatum = imageDatum - imageDataLocalMin;
                            // A pixel equal to the local minimum gives zero and is skipped. Pixels
                            // above upperSrcDataLimit are left out entirely rather than clipped.
                            if (centroidDatum > 0.0 && imageDatum >= lowerSrcDataLimit
                                    && imageDatum <= upperSrcDataLimit) {
                                sumCenteringBox += centroidDatum;
                                // Sums hold offsets from the old center, weighted by
                                // sky-subtracted data. For example, weights 3 at offset +1 and 1
                                // at offset -1 give (3 - 1) / 4 = 0.5, so the center moves half a
                                // pixel.
                                xcen += (xp - xcenold) * centroidDatum;
                                ycen += (yp - ycenold) * centroidDatum;
                            }
                        }
                    }
                }
            }

            /* ================ Quality Control Checks of Computation of Centroid Position =============== */
            // [QC Check 5]
            if (sumCenteringBox > 0) {
                xcen = xcenold + xcen / sumCenteringBox;
                ycen = ycenold + ycen / sumCenteringBox;
            } else {
                xcen = xcenold;
                ycen = ycenold;
            }
        }

        // Final centroid position
        centroidX = xcen; // [pixels]
        centroidY = ycen; // [pixels]
    }

    /**
     * Returns X pixel coordinate of calculated centroid of displayed image
     * @return X pixel coordinate of calculated centroid
     */
    public double getCentroidX() {
        return (centroidX);
    }

    /**
     * Returns Y pixel coordinate of calculated centroid of displayed image
     * @return Y pixel coordinate of calculated centroid
     */
    public double getCentroidY() {
        return (centroidY);
    }
}
