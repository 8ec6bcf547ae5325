package edu.taldetor.ipac.apt;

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

}
