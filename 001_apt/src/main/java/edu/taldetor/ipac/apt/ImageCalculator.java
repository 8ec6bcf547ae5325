package edu.taldetor.ipac.apt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
     * Value of the sub-image pixel in row i and column j, or NaN outside the sub-image or where
     * the pixel is zapped.
     */
    public double getImagePixelDatum(int i, int j) {
        if (i < 0 || i >= iImageSize || j < 0 || j >= jImageSize) return Double.NaN;
        // A pixel zapped in the zoomed aperture is left out, like a bad pixel.
        if (getPickZapFlag(i, j) < 0) return Double.NaN;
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

        // Flux, its uncertainty from the sky noise (and the source's own Poisson noise where the
        // header gives a GAIN in electrons per data unit), and the magnitude.
        int nAperture = apertureFlux.getNumAperture();
        double flux = apertureFlux.getSumAperture();
        double skyScale = (skyFromAnnulus && nSky > 0) ? (double) nAperture/nSky : 0.;
        double variance = nAperture*stDev*stDev*(1. + skyScale);
        double gain = readFitsFile.getHDU().getGAIN();
        if (gain > 0. && flux > 0.) variance += flux/gain;
        double fluxUncertainty = Math.sqrt(variance);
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

    // ----------------------------------------------------------------------------------------
    // Local statistics, thresholding and segmentation into sources (source-list creation,
    // aperture corrections, local non-annulus sky background); picks and zaps
    // ----------------------------------------------------------------------------------------

    // The image less its local background, in units of the local half width of the data
    // distribution, and the threshold of the segmentation (left by ThresholdedImage).
    private float[][] normalizedImage;
    private double threshold;

    /**
     * 1 if the pixel in row i and column j of the sub-image is picked in the zoomed aperture of
     * the pick/zap tool (it counts in the aperture wherever it lies), -1 if it is zapped (it is
     * left out of the photometry), else 0.
     */
    public int getPickZapFlag(int i, int j) {
        Zoom zoom = controlJFrame.getZoom();
        if (zoom.getPicksAndZaps().isEmpty()) return 0;
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        PickZap pickZap = zoom.getPickZap(j + subImageBoundaries[1] + 1, i + subImageBoundaries[0] + 1);
        if (pickZap == null) return 0;
        return pickZap.getFlag() ? 1 : -1;
    }

    public void setLocalNonAnnulusSkyBkgImage(Image image) {
        localNonAnnulusSkyBkgImage = image;
    }

    public void setNormalizedImage(float[][] image, double threshold) {
        normalizedImage = image;
        this.threshold = threshold;
    }

    /**
     * Statistics of the good pixels in a window of windowSize x windowSize pixels centred on grid
     * points gridSize pixels apart: {the medians, the half widths (the median less the 15.87th
     * percentile)}. The grid points lie half a window within the edges of the sub-image (its
     * middle, if it is smaller than a window), so that each window lies in the image and its
     * statistics belong to its centre. A grid point without good pixels gets NaN.
     */
    public NumericalGrid[] calcLocalStatisticsGrids(int gridSize, int windowSize) {
        float[][] data = imageArray.getImageArray();
        int[] y = calcGridPositions(iImageSize, gridSize, windowSize);
        int[] x = calcGridPositions(jImageSize, gridSize, windowSize);
        double[][] medians = new double[y.length][x.length];
        double[][] halfWidths = new double[y.length][x.length];
        int half = windowSize/2;
        double[] window = new double[Math.min(windowSize, iImageSize)*Math.min(windowSize, jImageSize)];
        for (int a = 0; a < y.length; a++) {
            for (int b = 0; b < x.length; b++) {
                int n = 0;
                for (int i = Math.max(0, y[a] - half); i <= Math.min(iImageSize - 1, y[a] - half + windowSize - 1); i++) {
                    for (int j = Math.max(0, x[b] - half); j <= Math.min(jImageSize - 1, x[b] - half + windowSize - 1); j++) {
                        if (!ExtendedMath.isBadDatum(data[i][j])) window[n++] = data[i][j];
                    }
                }
                if (n == 0) {
                    medians[a][b] = Double.NaN;
                    halfWidths[a][b] = Double.NaN;
                    continue;
                }
                PercentileSelect percentileSelect = new PercentileSelect(Arrays.copyOf(window, n));
                medians[a][b] = percentileSelect.select(0.5);
                halfWidths[a][b] = medians[a][b] - percentileSelect.select(0.1587);
            }
        }
        return new NumericalGrid[] {new NumericalGrid(gridSize, gridSize, x, y, medians),
                                    new NumericalGrid(gridSize, gridSize, x, y, halfWidths)};
    }

    /**
     * From half a window within the first pixel, every gridSize pixels, to half a window within
     * the last pixel.
     */
    private static int[] calcGridPositions(int size, int gridSize, int windowSize) {
        int first = Math.max(0, Math.min(windowSize/2, (size - 1)/2));
        int last = Math.max(first, size - 1 - first);
        int n = (last - first + gridSize - 1)/gridSize + 1;
        int[] positions = new int[n];
        for (int k = 0; k < n - 1; k++) positions[k] = first + k*gridSize;
        positions[n - 1] = last;
        return positions;
    }

    /**
     * The grid's values interpolated (bilinearly) to every pixel of the sub-image, [row][column],
     * and extrapolated (linearly) from the outer grid points to the edges.
     */
    public float[][] interpolateGrid(NumericalGrid grid) {
        int[] a = new int[iImageSize];
        double[] fy = new double[iImageSize];
        int[] b = new int[jImageSize];
        double[] fx = new double[jImageSize];
        for (int i = 0; i < iImageSize; i++) {
            while (a[i] < grid.getLengthY() - 2 && grid.getY(a[i] + 1) < i) a[i]++;
            if (i + 1 < iImageSize) a[i + 1] = a[i];
            fy[i] = (grid.getLengthY() > 1) ? (double) (i - grid.getY(a[i]))/(grid.getY(a[i] + 1) - grid.getY(a[i])) : 0.;
        }
        for (int j = 0; j < jImageSize; j++) {
            while (b[j] < grid.getLengthX() - 2 && grid.getX(b[j] + 1) < j) b[j]++;
            if (j + 1 < jImageSize) b[j + 1] = b[j];
            fx[j] = (grid.getLengthX() > 1) ? (double) (j - grid.getX(b[j]))/(grid.getX(b[j] + 1) - grid.getX(b[j])) : 0.;
        }
        int a1 = Math.min(1, grid.getLengthY() - 1);
        int b1 = Math.min(1, grid.getLengthX() - 1);
        float[][] values = new float[iImageSize][jImageSize];
        for (int i = 0; i < iImageSize; i++) {
            for (int j = 0; j < jImageSize; j++) {
                double v00 = grid.getDatum(a[i], b[j]);
                double v01 = grid.getDatum(a[i], b[j] + b1);
                double v10 = grid.getDatum(a[i] + a1, b[j]);
                double v11 = grid.getDatum(a[i] + a1, b[j] + b1);
                values[i][j] = (float) ((1. - fy[i])*((1. - fx[j])*v00 + fx[j]*v01)
                                        + fy[i]*((1. - fx[j])*v10 + fx[j]*v11));
            }
        }
        return values;
    }

    /**
     * Segments the pixels of the normalized image above the threshold (left by ThresholdedImage)
     * into sources: groups of touching pixels (sides or corners) of minPix to maxPix pixels. With
     * deblend true, a group with more than one peak (a pixel of the normalized image that is the
     * highest of its group within the radial-profile sigma, the sourceDetectionRadialProfileSigma
     * property, of it) is split between its peaks, each pixel going to the nearest peak, and each
     * part of at least minPix pixels is a source. Sources whose centroid lies within edgeSkip
     * pixels of the edge of the sub-image are left out. The centroid is weighted by the image less
     * its local background. The tool that asked (null for the aperture corrections) is not
     * needed: the segmentation runs after its background task.
     */
    public AggregatedImageObjects calcSegmentedImageObjects(SourceListCreationDialog dialog, int minPix, int maxPix,
                                                            int edgeSkip, boolean deblend) {
        AggregatedImageObjects aggregatedImageObjects = new AggregatedImageObjects();
        if (normalizedImage == null) return aggregatedImageObjects;
        double sigma = 0.;
        if (deblend) {
            try {
                sigma = Double.valueOf(APT.getProperties().getProperty("sourceDetectionRadialProfileSigma"));
            } catch (NullPointerException | NumberFormatException exception) {
                sigma = DefaultSettings.SOURCEDETECTIONRADIALPROFILESIGMA;
            }
        }
        // Group number of each pixel above the threshold: 0 not yet grouped, -1 below threshold.
        int[][] group = new int[iImageSize][jImageSize];
        for (int i = 0; i < iImageSize; i++) {
            for (int j = 0; j < jImageSize; j++) {
                if (!(normalizedImage[i][j] > threshold)) group[i][j] = -1;
            }
        }
        int numGroups = 0;
        int[] pixels = new int[iImageSize*jImageSize];
        for (int i0 = 0; i0 < iImageSize; i0++) {
            for (int j0 = 0; j0 < jImageSize; j0++) {
                if (group[i0][j0] != 0) continue;
                // Flood fill from (i0, j0); pixels[0..n-1] holds i*jImageSize + j of the group.
                numGroups++;
                group[i0][j0] = numGroups;
                pixels[0] = i0*jImageSize + j0;
                int n = 1;
                for (int k = 0; k < n; k++) {
                    int i = pixels[k]/jImageSize;
                    int j = pixels[k]%jImageSize;
                    for (int di = -1; di <= 1; di++) {
                        for (int dj = -1; dj <= 1; dj++) {
                            int ii = i + di;
                            int jj = j + dj;
                            if (ii >= 0 && ii < iImageSize && jj >= 0 && jj < jImageSize && group[ii][jj] == 0) {
                                group[ii][jj] = numGroups;
                                pixels[n++] = ii*jImageSize + jj;
                            }
                        }
                    }
                }
                if (n < minPix || n > maxPix) continue;
                int[] groupPixels = Arrays.copyOf(pixels, n);
                List<Integer> peaks = deblend ? findPeaks(groupPixels, group, numGroups, sigma) : new ArrayList<Integer>();
                if (peaks.size() < 2) {
                    addSource(aggregatedImageObjects, groupPixels, edgeSkip);
                    continue;
                }
                // Each pixel goes to the nearest peak.
                int[][] parts = new int[peaks.size()][n];
                int[] partSizes = new int[peaks.size()];
                for (int pixel : groupPixels) {
                    int nearest = 0;
                    double nearestDistance2 = Double.MAX_VALUE;
                    for (int p = 0; p < peaks.size(); p++) {
                        int di = pixel/jImageSize - peaks.get(p)/jImageSize;
                        int dj = pixel%jImageSize - peaks.get(p)%jImageSize;
                        if (di*di + dj*dj < nearestDistance2) {
                            nearestDistance2 = di*di + dj*dj;
                            nearest = p;
                        }
                    }
                    parts[nearest][partSizes[nearest]++] = pixel;
                }
                for (int p = 0; p < peaks.size(); p++) {
                    if (partSizes[p] >= minPix) addSource(aggregatedImageObjects, Arrays.copyOf(parts[p], partSizes[p]), edgeSkip);
                }
            }
        }
        return aggregatedImageObjects;
    }

    /**
     * The peaks of a group (as i*jImageSize + j): its pixels that are local maxima of the
     * normalized image and the highest pixel of the group within radius of them (the first one
     * found, of equal pixels).
     */
    private List<Integer> findPeaks(int[] groupPixels, int[][] group, int groupNumber, double radius) {
        List<Integer> peaks = new ArrayList<Integer>();
        int reach = (int) Math.max(1, Math.floor(radius));
        for (int pixel : groupPixels) {
            int i = pixel/jImageSize;
            int j = pixel%jImageSize;
            float value = normalizedImage[i][j];
            boolean isPeak = true;
            for (int ii = Math.max(0, i - reach); isPeak && ii <= Math.min(iImageSize - 1, i + reach); ii++) {
                for (int jj = Math.max(0, j - reach); jj <= Math.min(jImageSize - 1, j + reach); jj++) {
                    int d2 = (ii - i)*(ii - i) + (jj - j)*(jj - j);
                    if (group[ii][jj] != groupNumber || d2 == 0 || (d2 > radius*radius && d2 > 2)) continue;
                    if (normalizedImage[ii][jj] > value || (normalizedImage[ii][jj] == value && ii*jImageSize + jj < pixel)) {
                        isPeak = false;
                        break;
                    }
                }
            }
            if (isPeak) peaks.add(pixel);
        }
        return peaks;
    }

    /**
     * Adds the source made of pixels (i*jImageSize + j) unless its centroid is within edgeSkip
     * pixels of the edge of the sub-image.
     */
    private void addSource(AggregatedImageObjects aggregatedImageObjects, int[] pixels, int edgeSkip) {
        double sum = 0., sumI = 0., sumJ = 0.;
        double peakDatum = Double.NEGATIVE_INFINITY;
        int peakPixel = pixels[0];
        for (int pixel : pixels) {
            int i = pixel/jImageSize;
            int j = pixel%jImageSize;
            double datum = getImagePixelDatum(i, j);
            double weight = datum - localNonAnnulusSkyBkgImage.getImagePixelValue(i, j);
            if (weight > 0.) {
                sum += weight;
                sumI += weight*i;
                sumJ += weight*j;
            }
            if (datum > peakDatum) {
                peakDatum = datum;
                peakPixel = pixel;
            }
        }
        int iPeak = peakPixel/jImageSize;
        int jPeak = peakPixel%jImageSize;
        double iCentroid = (sum > 0.) ? sumI/sum : iPeak;
        double jCentroid = (sum > 0.) ? sumJ/sum : jPeak;
        if (iCentroid < edgeSkip || iCentroid > iImageSize - 1 - edgeSkip ||
            jCentroid < edgeSkip || jCentroid > jImageSize - 1 - edgeSkip) return;
        // 1-based pixel coordinates of the full image.
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        double x0 = subImageBoundaries[1] + 1;
        double y0 = subImageBoundaries[0] + 1;
        aggregatedImageObjects.addSource(new Source(jCentroid + x0, iCentroid + y0, jPeak + x0, iPeak + y0,
            (float) peakDatum, (float) localNonAnnulusSkyBkgImage.getImagePixelValue(iPeak, jPeak)), pixels.length);
    }

}
