package edu.taldetor.ipac.apt;

import java.io.File;
import java.util.Arrays;

import edu.taldetor.ipac.thoth.Histogram;

/**
 * Calculations over the displayed sub-image of a FITS image: its extrema, the statistics that
 * set the stretch and fill the image histogram, the histogram used by the histogram-equalization
 * stretch, and its pixel values. Indices i (row) and j (column) are 0-based within the sub-image.
 */
public class ImageCalculator {

    private int iImageSize;
    private int jImageSize;
    private ControlJFrame controlJFrame;
    private ReadFitsFile readFitsFile;
    private ControlState controlState;
    private RandomAccessImageArray imageArray;
    private FitsImageCalculator statistics;

    public ImageCalculator(ControlJFrame cjf, ReadFitsFile rff, ControlState cs) {
        controlJFrame = cjf;
        readFitsFile = rff;
        controlState = cs;
        imageArray = readFitsFile.getHDU().getImageArray();
        // The image array holds the sub-image that controlState describes.
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        iImageSize = subImageBoundaries[2];
        jImageSize = subImageBoundaries[3];
        statistics = new FitsImageCalculator(jImageSize, iImageSize, imageArray.getImageArray());
    }

    /**
     * A calculator for one photometry task, which also knows the local non-annulus sky-background
     * image (null when none has been computed).
     */
    public ImageCalculator(ControlJFrame cjf, ReadFitsFile rff, ControlState cs, Image localNonAnnulusSkyBkgImage) {
        this(cjf, rff, cs);
        this.localNonAnnulusSkyBkgImage = localNonAnnulusSkyBkgImage;
    }

    /**
     * Computes the minimum and maximum of the good pixels and counts the bad (NaN/Inf) ones.
     */
    public void calcExtrema() {
        statistics.calcImageExtrema();
    }

    /**
     * Computes the mean, standard deviation, median, scale, percentiles, skewness, kurtosis and
     * Jarque-Bera test of the good pixels, and the histogram between the extrema. calcExtrema
     * must run first.
     */
    public void calcImageStretchStatistics() {
        statistics.calcImageStretchStatistics();
        double[] extrema = getExtrema();
        calcImageHistogram(extrema[0], extrema[1]);
    }

    /**
     * Recomputes the image histogram (used by the histogram-equalization stretch) between the
     * given data values, e.g. the stretch limits.
     */
    public void calcImageHistogram(double histMin, double histMax) {
        statistics.calcImageHistogram(histMin, histMax);
    }

    /**
     * Returns {min, max} of the good pixels.
     */
    public double[] getExtrema() { return statistics.getImageExtrema(); }
    public Histogram getImageHistogram() { return statistics.getImageHistogram(); }
    public int getNumBadPixels() { return statistics.getNumBadPixels(); }
    public double getImageAverage() { return statistics.getImageAverage(); }
    public double getImageStdDev() { return statistics.getImageStdDev(); }
    public double getImageMedian() { return statistics.getImageMedian(); }
    public double getImageScale() { return statistics.getImageScale(); }
    public double getImageSkewness() { return statistics.getImageSkewness(); }
    public double getImageKurtosis() { return statistics.getImageKurtosis(); }
    public double getImageJarqueBeraTest() { return statistics.getImageJarqueBeraTest(); }
    public double getImagePercentile01() { return statistics.getImagePercentile01(); }
    public double getImagePercentile1() { return statistics.getImagePercentile1(); }
    public double getImagePercentile5() { return statistics.getImagePercentile5(); }
    public double getImagePercentile95() { return statistics.getImagePercentile95(); }
    public double getImagePercentile99() { return statistics.getImagePercentile99(); }
    public double getImagePercentile999() { return statistics.getImagePercentile999(); }

    /**
     * Value of the sub-image pixel in row i and column j, or NaN outside the sub-image.
     */
    public double getImagePixelDatum(int i, int j) {
        if (i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) return Double.NaN;
        return imageArray.getImagePixelValue(i, j);
    }


    // ----------------------------------------------------------------------------------------
    // Aperture photometry
    // ----------------------------------------------------------------------------------------

    // Step (pixels) of the sub-pixel sampling of SourceCentroid.
    private static final double CENTROIDSTEPSIZE = 0.1;
    // The radial-profile model that RadialProfilePlot saves in the scratch directory.
    private static final String RADIALPROFILEMODELFILE = "radialProfileDataFitModel.dat";

    private Image localNonAnnulusSkyBkgImage;
    private PhotometryResults photometryResults;
    // Sky per pixel subtracted by the last photometry: 0 without sky subtraction.
    private double skyPerPixel = 0.;
    private double[] curveOfGrowthX = new double[0];
    private double[] curveOfGrowthY = new double[0];
    private double[] radialProfileX = new double[0];
    private double[] radialProfileY = new double[0];
    private double[] skyScatterX = new double[0];
    private double[] skyScatterY = new double[0];
    private Image apertureImageData;

    /**
     * Aperture photometry of the source near row yc and column xc of the sub-image.
     * <br>
     * The aperture is an ellipse (major and minor radius, rotation in degrees) centred on the
     * centroid of the source when APT's use-centroid flag is 1, else on (yc, xc); it must lie
     * within the sub-image, or the results say the aperture is off the image (getApertureOnImage
     * 0) and nothing else is measured. The sky comes from the annulus between the inner and outer
     * major radii (with the aperture's axis ratio), by noSkyFlag: 1 = no sky subtraction (model
     * A), 0 = median of the annulus (B), 2 = mode of the annulus (C), 3 = customSky (D), 4 = the
     * local non-annulus sky background at the centre (E), other = mean of the annulus (F).
     * Aperture pixels outside the source data limits, and annulus pixels outside the sky data
     * limits, are rejected; with APT's interpolate flag at 1 or more, rejected aperture pixels
     * are replaced by the radial-profile model saved by the radial-profile plot, scaled and
     * offset to fit this source.
     * <br>
     * The results are written into photometryResults, which is returned. The arrays of the plots
     * (curve of growth, radial profile, sky scatter) are kept, and, when isBlinking is true (a
     * measurement made from the main window rather than a batch one), the aperture image of the
     * 3-D plot.
     */
    public PhotometryResults calcAperturePhotometry(double yc, double xc, int noSkyFlag, double customSky,
            double lowerSrcDataLimit, double upperSrcDataLimit, double lowerSkyDataLimit, double upperSkyDataLimit,
            double majorRadius, double minorRadius, double rotationAngle,
            double innerAnnulusRadius, double outerAnnulusRadius,
            PhotometryResults photometryResults, boolean isBlinking) {

        PhotometryResults results = (photometryResults == null) ? new PhotometryResults() : photometryResults;
        this.photometryResults = results;
        results.setApertureOnImage(0);
        int icenter = ExtendedMath.nint(yc);
        int jcenter = ExtendedMath.nint(xc);
        if (icenter < 0 || icenter >= iImageSize || jcenter < 0 || jcenter >= jImageSize) return results;

        // Centroid, and the centre of the aperture.
        SourceCentroid sourceCentroid = new SourceCentroid(this, iImageSize, jImageSize, yc, xc,
                CENTROIDSTEPSIZE, lowerSrcDataLimit, upperSrcDataLimit);
        results.setSourceCentroid(sourceCentroid);
        double ycen = yc;
        double xcen = xc;
        if (APT.getUseCentroidFlag() >= 1) {
            ycen = sourceCentroid.getCentroidY();
            xcen = sourceCentroid.getCentroidX();
        }
        // The whole aperture must lie within the sub-image, whose pixels span -0.5 to size-0.5.
        if (ycen - majorRadius < -0.5 || ycen + majorRadius > iImageSize - 0.5 ||
            xcen - majorRadius < -0.5 || xcen + majorRadius > jImageSize - 0.5) return results;
        results.setApertureOnImage(1);
        int flags = 0;

        // Sky annulus.
        int inner = ExtendedMath.nint(innerAnnulusRadius);
        int outer = ExtendedMath.nint(outerAnnulusRadius);
        int reach = (int) Math.ceil(outer*Math.max(1., minorRadius/majorRadius)) + 1;
        double[] dX = new double[(2*reach + 1)*(2*reach + 1)];
        double[] dY = new double[dX.length];
        SkyFlux skyFlux = new SkyFlux(this, iImageSize, jImageSize, ycen, xcen, inner, outer,
                majorRadius, minorRadius, rotationAngle, lowerSkyDataLimit, upperSkyDataLimit, dX, dY);
        int nSky = skyFlux.getNumAnnulus();
        skyScatterX = Arrays.copyOf(skyFlux.getDataX(), nSky);
        skyScatterY = Arrays.copyOf(skyFlux.getDataY(), nSky);
        if (skyFlux.getNumAnnulusRejects() > 0) flags |= PhotometryResults.SKYREJECTSFLAG;

        double median = Double.NaN, mode = Double.NaN, mean = Double.NaN;
        double rms = Double.NaN, stDev = Double.NaN;
        if (nSky > 0) {
            double[] sorted = skyScatterY.clone();
            Arrays.sort(sorted);
            median = new Median(sorted).compute();
            mode = new Mode(median, skyScatterY).compute();
            mean = skyFlux.getSumAnnulus()/nSky;
            double sumMedian = 0., sumMean = 0.;
            for (double v : skyScatterY) {
                sumMedian += (v - median)*(v - median);
                sumMean += (v - mean)*(v - mean);
            }
            rms = Math.sqrt(sumMedian/nSky);
            stDev = (nSky > 1) ? Math.sqrt(sumMean/(nSky - 1)) : 0.;
        }
        double localNonAnnulusBkg = Double.NaN;
        if (localNonAnnulusSkyBkgImage != null) {
            localNonAnnulusBkg = localNonAnnulusSkyBkgImage.getImagePixelValue(ExtendedMath.nint(ycen), ExtendedMath.nint(xcen));
        }

        double background;
        boolean skyFromAnnulus = false;
        if (noSkyFlag == 1) {
            background = median;
        } else if (noSkyFlag == 0) {
            background = median;
            skyFromAnnulus = true;
        } else if (noSkyFlag == 2) {
            background = mode;
            skyFromAnnulus = true;
        } else if (noSkyFlag == 3) {
            background = customSky;
        } else if (noSkyFlag == 4) {
            background = localNonAnnulusBkg;
        } else {
            background = mean;
            skyFromAnnulus = true;
        }
        skyPerPixel = (noSkyFlag == 1) ? 0. : background;
        if (ExtendedMath.isBadDatum(skyPerPixel)) flags |= PhotometryResults.NOSKYFLAG;

        // Radial profile: the good pixels within the outer annulus radius.
        calcRadialProfile(ycen, xcen, outer);

        // The radial-profile model for interpolation, fitted to this source's good aperture pixels.
        RadialProfileDataFit model = null;
        if (APT.getInterpolateFlag() >= 1) {
            if (new File(RadialProfileDataFit.getScratchFile(RADIALPROFILEMODELFILE)).canRead()) {
                double[] rx = new double[radialProfileX.length];
                double[] ry = new double[radialProfileX.length];
                int m = 0;
                for (int k = 0; k < radialProfileX.length; k++) {
                    double datum = radialProfileY[k] + skyPerPixel;
                    if (radialProfileX[k] <= majorRadius && datum >= lowerSrcDataLimit && datum <= upperSrcDataLimit) {
                        rx[m] = radialProfileX[k];
                        ry[m] = datum;
                        m++;
                    }
                }
                model = new RadialProfileDataFit(new Curve(rx, ry, m), 1.0, 1.0, 0.0, RADIALPROFILEMODELFILE, 0.0);
                model.doDataFitForScaleAndOffset();
            } else {
                flags |= PhotometryResults.NOMODELFLAG;
            }
        }

        // Aperture flux and curve of growth.
        ApertureFlux apertureFlux = new ApertureFlux(this, iImageSize, jImageSize, ycen, xcen,
                majorRadius, minorRadius, rotationAngle, lowerSrcDataLimit, upperSrcDataLimit,
                skyPerPixel, model, outer + 1);
        results.setApertureFlux(apertureFlux);
        curveOfGrowthX = apertureFlux.getCurveOfGrowthX();
        curveOfGrowthY = apertureFlux.getCurveOfGrowthY();
        if (apertureFlux.getNumApertureRejects() > 0) flags |= PhotometryResults.APERTUREREJECTSFLAG;
        if (apertureFlux.getNumInterpolated() > 0) flags |= PhotometryResults.INTERPOLATEDFLAG;

        // Flux, its uncertainty from the sky noise, and the magnitude.
        int nAperture = apertureFlux.getNumAperture();
        double flux = apertureFlux.getSumAperture();
        double skyScale = (skyFromAnnulus && nSky > 0) ? (double) nAperture/nSky : 0.;
        double fluxUncertainty = Math.sqrt(nAperture*stDev*stDev*(1. + skyScale));
        double magnitude = Double.NaN;
        double magnitudeUnc = Double.NaN;
        if (flux > 0.) {
            magnitude = -2.5*Math.log10(flux);
            magnitudeUnc = 2.5/Math.log(10.)*fluxUncertainty/flux;
        }

        results.setFlux(flux);
        results.setFluxUncertainty(fluxUncertainty);
        results.setBackground(background);
        results.setModeBkg(mode);
        results.setBackgroundRMS(rms);
        results.setLocalNonAnnulusBkg(localNonAnnulusBkg);
        results.setAverageBackground(mean);
        results.setStDevBackground(stDev);
        results.setSkyScale(skyScale);
        results.setSkyN(nSky);
        results.setMagnitude(magnitude);
        results.setMagnitudeUnc(magnitudeUnc);
        results.setFWHM(calcFWHM(background));
        results.setFlags(flags);

        if (isBlinking) calcApertureImage(ycen, xcen, outer);
        return results;
    }

    /**
     * The distance from (ycen, xcen) and the value less the sky per pixel of each good pixel
     * within radius of it, in order of distance.
     */
    private void calcRadialProfile(double ycen, double xcen, int radius) {
        int iFirst = (int) Math.floor(ycen - radius);
        int jFirst = (int) Math.floor(xcen - radius);
        int size = 2*radius + 2;
        double[][] profile = new double[size*size][];
        int n = 0;
        for (int i = iFirst; i < iFirst + size; i++) {
            for (int j = jFirst; j < jFirst + size; j++) {
                double r = Math.sqrt((i - ycen)*(i - ycen) + (j - xcen)*(j - xcen));
                double datum = getImagePixelDatum(i, j);
                if (r <= radius && !ExtendedMath.isBadDatum(datum)) {
                    profile[n++] = new double[] {r, datum - skyPerPixel};
                }
            }
        }
        profile = Arrays.copyOf(profile, n);
        Arrays.sort(profile, (a, b) -> Double.compare(a[0], b[0]));
        radialProfileX = new double[n];
        radialProfileY = new double[n];
        for (int k = 0; k < n; k++) {
            radialProfileX[k] = profile[k][0];
            radialProfileY[k] = profile[k][1];
        }
    }

    /**
     * FWHM of the source from its radial profile less the background: twice the radius where the
     * mean profile, in half-pixel rings, falls below half its peak (linear interpolation between
     * rings). NaN when the profile never falls to half its peak.
     */
    private double calcFWHM(double background) {
        double offset = background - skyPerPixel;
        int nBins = 0;
        for (double r : radialProfileX) nBins = Math.max(nBins, (int) (2.*r) + 1);
        double[] sumR = new double[nBins];
        double[] sumY = new double[nBins];
        int[] count = new int[nBins];
        for (int k = 0; k < radialProfileX.length; k++) {
            int bin = (int) (2.*radialProfileX[k]);
            sumR[bin] += radialProfileX[k];
            sumY[bin] += radialProfileY[k] - offset;
            count[bin]++;
        }
        double peak = Double.NaN;
        int peakBin = -1;
        for (int b = 0; b < nBins; b++) {
            if (count[b] > 0 && (peakBin < 0 || sumY[b]/count[b] > peak)) {
                peak = sumY[b]/count[b];
                peakBin = b;
            }
        }
        if (peakBin < 0 || !(peak > 0.)) return Double.NaN;
        double half = 0.5*peak;
        double r0 = sumR[peakBin]/count[peakBin];
        double y0 = peak;
        for (int b = peakBin + 1; b < nBins; b++) {
            if (count[b] == 0) continue;
            double r1 = sumR[b]/count[b];
            double y1 = sumY[b]/count[b];
            if (y1 <= half) {
                return 2.*(r0 + (y0 - half)*(r1 - r0)/(y0 - y1));
            }
            r0 = r1;
            y0 = y1;
        }
        return Double.NaN;
    }

    /**
     * The square of pixels (side 2*radius+1) around the aperture centre, NaN off the image,
     * with the aperture position (1-based pixels of the full image) as title and the image file
     * as subtitle.
     */
    private void calcApertureImage(double ycen, double xcen, int radius) {
        int n = 2*radius + 1;
        int icenter = ExtendedMath.nint(ycen);
        int jcenter = ExtendedMath.nint(xcen);
        float[][] data = new float[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                data[i][j] = (float) getImagePixelDatum(icenter - radius + i, jcenter - radius + j);
            }
        }
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        String location = String.format("at (X, Y) = (%.2f, %.2f)", xcen + subImageBoundaries[1] + 1,
                                         ycen + subImageBoundaries[0] + 1);
        apertureImageData = new Image(n, n, data, location, controlJFrame.getImageFilename(0));
    }

    /**
     * Turns a value with the sky included (e.g. of the radial-profile model) into the units of the
     * last photometry's profiles: less the sky per pixel when the sky was subtracted.
     */
    public double applyPerPixelSkyModel(double value) {
        return value - skyPerPixel;
    }

    /**
     * Results of the last aperture photometry, or null before the first.
     */
    public PhotometryResults getPhotometryResults() { return photometryResults; }
    public Image getLocalNonAnnulusSkyBkgImage() { return localNonAnnulusSkyBkgImage; }
    public double[] getCurveOfGrowthX() { return curveOfGrowthX; }
    public double[] getCurveOfGrowthY() { return curveOfGrowthY; }
    public double[] getRadialProfileX() { return radialProfileX; }
    public double[] getRadialProfileY() { return radialProfileY; }
    public double[] getSkyScatterX() { return skyScatterX; }
    public double[] getSkyScatterY() { return skyScatterY; }
    public Image getApertureImageData() { return apertureImageData; }

}
