/*
 * Computes statistics over a three-dimensional float array indexed as [plane][row][column]:
 * extrema, moments, percentiles and a histogram, for one plane or the whole cube, skipping any
 * value that ExtendedMath.isBadDatum rejects. It also interpolates a plane bilinearly and sums
 * products of two planes over a grid of shifts. Results are kept in fields and read back through
 * getters, so calls must come in order: calcImageExtrema(k) before calcImageStretchStatistics(k),
 * and calcDataCubeExtrema() before calcDataCubeStretchStatistics(). Without that, the extrema
 * array is still null and the statistics methods throw. Both extrema methods write numBadPixels,
 * so it reflects whichever ran last.
 */
package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

public class ImageCalculator {
    
    //
    //  histogram computation variables
    //
    private int NHISTBINS;
    
    //
    //  image calculation variables
    //
    private int iImageFirst;
    /**
     * The loops start at iImageFirst (row) and jImageFirst (column) and use iImageSize and
     * jImageSize as exclusive upper bounds. The constructor sets the starts to 0, and no code here
     * changes them, so every scan covers the whole plane.
     */
    private int jImageFirst;
    private int iImageSize;
    private int jImageSize;	
    /**
     * Bad values counted by the most recent calcImageExtrema or calcDataCubeExtrema call; each
     * call resets it to zero first.
     */
    private int numBadPixels;
    /**
     * Holds first row, first column, row size and column size, in that order; only the setter and
     * getter touch it.
     */
    private int[] subImageBoundaries = new int[4];
    /**
     * [min, max] of the plane last given to calcImageExtrema; null until that method has run.
     */
    private double[] imageExtrema;
    /**
     * [min, max] over all planes from calcDataCubeExtrema; null until that method has run.
     */
    private double[] dataCubeExtrema;
    private double imageAverage;
    private double imageStdDev;
    private double imageSkewness;
    private double imageKurtosis;
    private double imageJarqueBeraTest;
    private double imageMedian;
    /**
     * Half the distance between the 84th and 16th percentiles; for normally distributed data this
     * is close to one standard deviation.
     */
    private double imageScale;
    private double imagePercentile01;
    private double imagePercentile999;
    private double imagePercentile03;
    private double imagePercentile997;
    private double imagePercentile05;
    private double imagePercentile995;
    private double imagePercentile1;
    private double imagePercentile99;
    private double imagePercentile2;
    private double imagePercentile98;
    private double imagePercentile3;
    private double imagePercentile4;
    private double imagePercentile5;
    private double imagePercentile95;
    private double imagePercentile10;
    private double imagePercentile90;
    private double imagePercentile16;
    private double imagePercentile84;
    private double dataCubeAverage;
    private double dataCubeStdDev;
    private double dataCubeSkewness;
    private double dataCubeKurtosis;
    private double dataCubeJarqueBeraTest;
    private double dataCubeMedian;
    private double dataCubeScale;
    private double dataCubePercentile01;
    private double dataCubePercentile999;
    private double dataCubePercentile03;
    private double dataCubePercentile997;
    private double dataCubePercentile05;
    private double dataCubePercentile995;
    private double dataCubePercentile1;
    private double dataCubePercentile99;
    private double dataCubePercentile2;
    private double dataCubePercentile98;
    private double dataCubePercentile3;
    private double dataCubePercentile4;
    private double dataCubePercentile5;
    private double dataCubePercentile95;
    private double dataCubePercentile10;
    private double dataCubePercentile90;
    private double dataCubePercentile16;
    private double dataCubePercentile84;
    /**
     * The constructor stores the caller's array itself, so later writes by the caller show up in
     * every later calculation.
     */
    private float[][][] dataCube;		
    private Histogram dataCubeHistogram;
	
    /**
     * nSide2 becomes the row count and nSide1 the column count. For example, nSide1 = 100 and
     * nSide2 = 50 give 50 rows, 100 columns and 800 histogram bins. The array's real dimensions
     * are never checked against these sizes.
     */
    public ImageCalculator(int nSide1, int nSide2, float[][][] dc) {	

        dataCube = dc;

        iImageFirst = 0;
        jImageFirst = 0;	
        iImageSize = nSide2;
        jImageSize = nSide1;	

        int nSide = Math.max(nSide1, nSide2);
        NHISTBINS = nSide * 8;

        setSubImageBoundaries(iImageFirst, jImageFirst, iImageSize, jImageSize);
    }			
	
    /**
     * Returns the internal array, not a copy, so a caller that writes into it changes the stored
     * boundaries.
     */
    public int[] getSubImageBoundaries() {
        return subImageBoundaries;	
    }
	
    private void setSubImageBoundaries(int iImageFirst, int jImageFirst, int iImageSize, int jImageSize) {
        subImageBoundaries[0] = iImageFirst;
        subImageBoundaries[1] = jImageFirst;
        subImageBoundaries[2] = iImageSize;
        subImageBoundaries[3] = jImageSize;
    }

	
    /**
     * Returns the value of plane l at column xpt and row ypt. It weights the four samples around
     * the truncated base point. For example, xpt 3.4 and ypt 7.75 give base column 3 and row 7,
     * with t = 0.4 and u = 0.75. Rows 7 and 8 and columns 3 and 4 are then combined with weights
     * 0.15, 0.10, 0.45 and 0.30. A NaN in any of the four samples makes the result NaN, even where
     * its weight is zero, because 0 times NaN is NaN.
     */
    public double calcInterpolatedImageValue(double xpt, double ypt, int l) {
        double t = 0.0;
        double u = 0.0;
		
        // Bounds are tested on the indices from ExtendedMath.nint, but the interpolation base
        // below is the truncated (int) value, and j and i are reset to that base before use;
        // a point whose nint index falls outside the region returns NaN.
        int j = ExtendedMath.nint(xpt);
        int i = ExtendedMath.nint(ypt);						
        if(j < 0 || i < 0 || j > jImageSize-1 || i > iImageSize-1) {
            return Double.NaN;
        } else {
            //
            // bilinear pixel center interpolation
            //
            double x = (int) xpt;
            double y = (int) ypt;
            j = (int) x;
            i = (int) y;
            int jp1;
            double xp1;
            // On the last column there is no right-hand neighbour, so the neighbour index is
            // clamped to j; without this, dataCube[l][i][j+1] would run past the row.
            if(j == jImageSize-1) {
                jp1 = j;
                xp1 = x;
            } else {
                jp1 = j + 1;
                xp1 = x + 1;
            }
            int ip1;
            double yp1;
            // The same clamp applies to the last row, keeping ip1 inside the plane.
            if(i == iImageSize-1) {
                ip1 = i;
                yp1 = y;
            } else {
                ip1 = i + 1;
                yp1 = y + 1;			
            }		
			
            double mapij = dataCube[l][i][j];
            double mapip1j = dataCube[l][ip1][j];
            double mapijp1 = dataCube[l][i][jp1];
            double mapip1jp1 = dataCube[l][ip1][jp1];
            // When the neighbour was clamped, xp1 - x is zero, so t stays 0 and the whole weight
            // falls on column j instead of dividing by zero.
            if(xp1 - x > 0) {
                t = (xpt - x)/(xp1 - x);
            }			
            if(yp1 - y > 0) {
                u = (ypt - y)/(yp1 - y);
            }
            // The four weights (1-t)(1-u), t(1-u), tu and (1-t)u always add up to 1. So a flat
            // patch interpolates to its own value.
            double interpolatedImageValue = (1 - t)*(1 - u)*mapij + t*(1 - u)*mapijp1 + t*u*mapip1jp1 + (1 - t)*u*mapip1j;
	
            return interpolatedImageValue;
        }
    }
	
    /**
     * For each shift of (ii, jj)/subPixels pixels, up to halfWindow pixels in each direction, it
     * sums plane k at (i, j) times plane l interpolated at (i + y, j + x). The result is an n by n
     * image with n = 2*halfWindow*subPixels + 1. For example, halfWindow 2 and subPixels 4 give n
     * = 17 and shifts from -2.00 to 2.00 in steps of 0.25, with shift 0 at index 8. The work is n
     * squared times the pixel count, each with one interpolation.
     */
    public Image calcNeighboringSubPixelImageCorrelation(int k, int l, int halfWindow, int subPixels) {
        int n = 2*halfWindow*subPixels + 1;
        float[][] correl = new float[n][n];
		
        for(int ii = -halfWindow*subPixels; ii <=  halfWindow*subPixels; ii++) {
            for(int jj = -halfWindow*subPixels; jj <=  halfWindow*subPixels; jj++) {
                double y = (double) ii/(double) subPixels;
                double x = (double) jj/(double) subPixels;					
                double sum = 0;
                for(int i=iImageFirst; i<iImageSize; i++) {
                    for(int j=jImageFirst; j<jImageSize; j++) {
                        double imageDatum = dataCube[k][i][j];
                        if(!ExtendedMath.isBadDatum(imageDatum)) {
                            // Shifted points whose rounded index leaves the plane come back as NaN
                            // from calcInterpolatedImageValue. NaN also fails the comparisons
                            // against 500 below, so those pairs add nothing.
                            double ypt = i + y;
                            double xpt = j + x;
                            double imageDatum2 = calcInterpolatedImageValue(xpt, ypt, l);
                            if(!ExtendedMath.isBadDatum(imageDatum2)) {
                                // Only pairs in which both values exceed 500 enter the sum; every
                                // other pair is dropped, not zeroed and counted.
                                if(imageDatum > 500 && imageDatum2 > 500) {
                                    sum = sum + imageDatum*imageDatum2;
                                }
                            }
					
                        }
                    }	
                }
                // The sum is divided by subPixels squared and stored with the shift offset by
                // halfWindow*subPixels. Shift -halfWindow*subPixels therefore lands at index 0.
                correl[ii + halfWindow*subPixels][jj + halfWindow*subPixels] = (float) (sum/((double) subPixels * (double) subPixels));
            }
        }
	
        Image image = new Image(n, n, correl);
	
        return image;
    }
	
    /**
     * This is the whole-pixel version. For each integer shift it sums plane k at (i, j) times
     * plane l at (i + ii, j + jj). There is no interpolation, no 500 threshold and no scaling. For
     * halfWindow 1 the result is 3 by 3, and the centre cell is the sum of same-position products
     * of the two planes.
     */
    public Image calcNeighboringImageCorrelation(int k, int l, int halfWindow) {
        int n = 2*halfWindow + 1;
        float[][] correl = new float[n][n];
		
        for(int ii = -halfWindow; ii <=  halfWindow; ii++) {
            for(int jj = -halfWindow; jj <=  halfWindow; jj++) {
                double sum = 0;
                for(int i=iImageFirst; i<iImageSize; i++) {
                    for(int j=jImageFirst; j<jImageSize; j++) {
                        double imageDatum = dataCube[k][i][j];
                        if(!ExtendedMath.isBadDatum(imageDatum)) {
                            int iii = i + ii;
                            int jjj = j + jj;
                            // Pairs whose shifted position falls outside the region are skipped.
                            // Larger shifts therefore sum over fewer pixels, which lowers their
                            // totals.
                            if(iii >= iImageFirst && iii < iImageSize && jjj >= jImageFirst && jjj < jImageSize) {  
                                double imageDatum2 = dataCube[l][iii][jjj];
                                if(!ExtendedMath.isBadDatum(imageDatum2)) {
                                    sum = sum + imageDatum*imageDatum2;
                                }
                            }
					
                        }
                    }	
                }
                correl[ii + halfWindow][jj + halfWindow] = (float) sum;
            }
        }
	
        Image image = new Image(n, n, correl);
	
        return image;
    }
	
    /**
     * Makes two passes over every plane. The first counts the good values so the array can be
     * sized exactly; the second copies them. dataCubeExtrema must already be set by
     * calcDataCubeExtrema, since it is printed and used to pick the percentile branch.
     */
    public void calcDataCubeStretchStatistics() {
        System.out.printf("Computing data-cube stretch statistics...\n");
        int n = 0;
        int nnans = 0;
        int ninfs = 0;
		
        for(int k=0; k<dataCube.length; k++) {
            for(int i=iImageFirst; i<iImageSize; i++) {
                for(int j=jImageFirst; j<jImageSize; j++) {
                    double imageDatum = dataCube[k][i][j];
                    // Values rejected by isBadDatum are split into NaN and infinite counts; a
                    // rejected value that is neither goes into no count.
                    if(!ExtendedMath.isBadDatum(imageDatum)) {
                        n++;
                    } else if(Double.isNaN(imageDatum)) {						
                        nnans++;
                    } else if(Double.isInfinite(imageDatum)) {
                        ninfs++;
                    }
                }	
            }
        }
        System.out.printf("number of NaNs, Infs =  %d, %d\n", nnans, ninfs);		
        System.out.printf("image min, max =  %f, %f\n", dataCubeExtrema[0], dataCubeExtrema[1]);
				
        double[] data = new double[n];
        // n is reset so it serves as the write index. After the pass it again equals the
        // good-value count, which JarqueBeraTest receives.
        n = 0;
        for(int k=0; k<dataCube.length; k++) {
            for(int i=iImageFirst; i<iImageSize; i++) {
                for(int j=jImageFirst; j<jImageSize; j++) {
                    double imageDatum = dataCube[k][i][j];
                    if(!ExtendedMath.isBadDatum(imageDatum)) {
                        data[n] = imageDatum;
                        n++;
                    }
                }	
            }
        }
			
        Average average = new Average(data);
        dataCubeAverage = average.compute();
			
        // The order is required: StDev needs the mean, Skewness and Kurtosis need both the mean
        // and the deviation, and the Jarque-Bera value is built from skewness and kurtosis.
        StDev standardDeviation = new StDev(dataCubeAverage, data);
        dataCubeStdDev = standardDeviation.compute();
			
        Skewness skewness = new Skewness(dataCubeAverage, dataCubeStdDev, data);
        dataCubeSkewness = skewness.compute();
			
        Kurtosis kurtosis = new Kurtosis(dataCubeAverage, dataCubeStdDev, data);
        dataCubeKurtosis = kurtosis.compute();
			
        JarqueBeraTest jarqueBeraTest = new JarqueBeraTest(n, dataCubeSkewness, dataCubeKurtosis);
        dataCubeJarqueBeraTest = jarqueBeraTest.compute();
			
        // Percentiles are selected only when max exceeds min. Otherwise every good value is equal,
        // or there were none and the sentinels left max below min. In that case each percentile
        // and the median are set to the minimum, which makes the scale 0.
        if(dataCubeExtrema[1] > dataCubeExtrema[0]) {
            PercentileSelect percentile = new PercentileSelect(data);
            dataCubePercentile999 = percentile.select(0.999);
            dataCubePercentile997 = percentile.select(0.997);
            dataCubePercentile995 = percentile.select(0.995);
            dataCubePercentile99 = percentile.select(0.99);
            dataCubePercentile98 = percentile.select(0.98);
            dataCubePercentile95 = percentile.select(0.95);
            dataCubePercentile90 = percentile.select(0.9);
            dataCubePercentile84 = percentile.select(0.84);
            dataCubeMedian = percentile.select(0.5);
            dataCubePercentile16 = percentile.select(0.16);
            dataCubePercentile10 = percentile.select(0.1);
            dataCubePercentile5 = percentile.select(0.05);
            dataCubePercentile4 = percentile.select(0.04);
            dataCubePercentile3 = percentile.select(0.03);
            dataCubePercentile2 = percentile.select(0.02);
            dataCubePercentile1 = percentile.select(0.01);
            dataCubePercentile05 = percentile.select(0.005);
            dataCubePercentile03 = percentile.select(0.003);
            dataCubePercentile01 = percentile.select(0.001);					
        } else {
            dataCubePercentile999 = dataCubeExtrema[0];
            dataCubePercentile997 = dataCubeExtrema[0];
            dataCubePercentile995 = dataCubeExtrema[0];
            dataCubePercentile99 = dataCubeExtrema[0];
            dataCubePercentile98 = dataCubeExtrema[0];
            dataCubePercentile95 = dataCubeExtrema[0];
            dataCubePercentile90 = dataCubeExtrema[0];
            dataCubePercentile84 = dataCubeExtrema[0];
            dataCubeMedian = dataCubeExtrema[0];
            dataCubePercentile16 = dataCubeExtrema[0];
            dataCubePercentile10 = dataCubeExtrema[0];
            dataCubePercentile5 = dataCubeExtrema[0];
            dataCubePercentile4 = dataCubeExtrema[0];
            dataCubePercentile3 = dataCubeExtrema[0];
            dataCubePercentile2 = dataCubeExtrema[0];
            dataCubePercentile1 = dataCubeExtrema[0];
            dataCubePercentile05 = dataCubeExtrema[0];
            dataCubePercentile03 = dataCubeExtrema[0];
            dataCubePercentile01 = dataCubeExtrema[0];				
        }
        // The scale is half the 16th to 84th percentile spread. For example, percentiles 90 and
        // 110 give a scale of 10.
        dataCubeScale =  0.5*(dataCubePercentile84 - dataCubePercentile16);
			
        System.out.printf("dataCube n, ave, stdev = %d, %e, %e\n", n, dataCubeAverage, dataCubeStdDev);
        System.out.printf("dataCube median, scale = %e, %e\n", dataCubeMedian, dataCubeScale);
        System.out.printf("dataCube 16 and 84 percentiles = %e, %e\n", dataCubePercentile16, dataCubePercentile84);
        System.out.printf("dataCube 5 and 95 percentiles = %e, %e\n", dataCubePercentile5, dataCubePercentile95);
        System.out.printf("dataCube 1 and 99 percentiles = %e, %e\n", dataCubePercentile1, dataCubePercentile99);
        System.out.printf("dataCube 0.5 and 99.5 percentiles = %e, %e\n", dataCubePercentile05, dataCubePercentile995);
        System.out.printf("dataCube 0.3 and 99.7 percentiles = %e, %e\n", dataCubePercentile03, dataCubePercentile997);
        System.out.printf("dataCube 0.1 and 99.9 percentiles = %e, %e\n", dataCubePercentile01, dataCubePercentile999);			
    }

    /**
     * Does the same work as the cube version, restricted to plane k. The branch choice and
     * printout use imageExtrema, which belongs to whichever plane calcImageExtrema last handled.
     * So that call should use the same k first.
     */
    public void calcImageStretchStatistics(int k) {
        System.out.printf("Computing image stretch statistics...\n");
        int n = 0;
        int nnans = 0;
        int ninfs = 0;
		
        for(int i=iImageFirst; i<iImageSize; i++) {
            for(int j=jImageFirst; j<jImageSize; j++) {
                double imageDatum = dataCube[k][i][j];
                if(!ExtendedMath.isBadDatum(imageDatum)) {
                    n++;
                } else if(Double.isNaN(imageDatum)) {						
                    nnans++;
                } else if(Double.isInfinite(imageDatum)) {
                    ninfs++;
                }
            }	
        }
        System.out.printf("number of NaNs, Infs =  %d, %d\n", nnans, ninfs);		
        System.out.printf("image min, max =  %f, %f\n", imageExtrema[0], imageExtrema[1]);
				
        double[] data = new double[n];
        n = 0;
        for(int i=iImageFirst; i<iImageSize; i++) {
            for(int j=jImageFirst; j<jImageSize; j++) {
                double imageDatum = dataCube[k][i][j];
                if(!ExtendedMath.isBadDatum(imageDatum)) {
                    data[n] = imageDatum;
                    n++;
                }
            }
        }
			
        Average average = new Average(data);
        imageAverage = average.compute();
			
        StDev standardDeviation = new StDev(imageAverage, data);
        imageStdDev = standardDeviation.compute();
			
        Skewness skewness = new Skewness(imageAverage, imageStdDev, data);
        imageSkewness = skewness.compute();
			
        Kurtosis kurtosis = new Kurtosis(imageAverage, imageStdDev, data);
        imageKurtosis = kurtosis.compute();
			
        JarqueBeraTest jarqueBeraTest = new JarqueBeraTest(n, imageSkewness, imageKurtosis);
        imageJarqueBeraTest = jarqueBeraTest.compute();
			
        // As for the cube, equal or sentinel extrema set all percentiles to the minimum and leave
        // the scale at 0.
        if(imageExtrema[1] > imageExtrema[0]) {
            PercentileSelect percentile = new PercentileSelect(data);
            imagePercentile999 = percentile.select(0.999);
            imagePercentile997 = percentile.select(0.997);
            imagePercentile995 = percentile.select(0.995);
            imagePercentile99 = percentile.select(0.99);
            imagePercentile98 = percentile.select(0.98);
            imagePercentile95 = percentile.select(0.95);
            imagePercentile90 = percentile.select(0.9);
            imagePercentile84 = percentile.select(0.84);
            imageMedian = percentile.select(0.5);
            imagePercentile16 = percentile.select(0.16);
            imagePercentile10 = percentile.select(0.1);
            imagePercentile5 = percentile.select(0.05);
            imagePercentile4 = percentile.select(0.04);
            imagePercentile3 = percentile.select(0.03);
            imagePercentile2 = percentile.select(0.02);
            imagePercentile1 = percentile.select(0.01);
            imagePercentile05 = percentile.select(0.005);
            imagePercentile03 = percentile.select(0.003);
            imagePercentile01 = percentile.select(0.001);					
        } else {
            imagePercentile999 = imageExtrema[0];
            imagePercentile997 = imageExtrema[0];
            imagePercentile995 = imageExtrema[0];
            imagePercentile99 = imageExtrema[0];
            imagePercentile98 = imageExtrema[0];
            imagePercentile95 = imageExtrema[0];
            imagePercentile90 = imageExtrema[0];
            imagePercentile84 = imageExtrema[0];
            imageMedian = imageExtrema[0];
            imagePercentile16 = imageExtrema[0];
            imagePercentile10 = imageExtrema[0];
            imagePercentile5 = imageExtrema[0];
            imagePercentile4 = imageExtrema[0];
            imagePercentile3 = imageExtrema[0];
            imagePercentile2 = imageExtrema[0];
            imagePercentile1 = imageExtrema[0];
            imagePercentile05 = imageExtrema[0];
            imagePercentile03 = imageExtrema[0];
            imagePercentile01 = imageExtrema[0];				
        }
        imageScale =  0.5*(imagePercentile84 - imagePercentile16);
			
        System.out.printf("image n, ave, stdev = %d, %e, %e\n", n, imageAverage, imageStdDev);
        System.out.printf("image median, scale = %e, %e\n", imageMedian, imageScale);
        System.out.printf("image 16 and 84 percentiles = %e, %e\n", imagePercentile16, imagePercentile84);
        System.out.printf("image 5 and 95 percentiles = %e, %e\n", imagePercentile5, imagePercentile95);
        System.out.printf("image 1 and 99 percentiles = %e, %e\n", imagePercentile1, imagePercentile99);
        System.out.printf("image 0.5 and 99.5 percentiles = %e, %e\n", imagePercentile05, imagePercentile995);
        System.out.printf("image 0.3 and 99.7 percentiles = %e, %e\n", imagePercentile03, imagePercentile997);
        System.out.printf("image 0.1 and 99.9 percentiles = %e, %e\n", imagePercentile01, imagePercentile999);
    }	
	
    /**
     * Min starts at BIGGESTDOUBLE and max at its negative, so the first good value replaces both.
     * If every value is bad, they stay reversed (max below min), which the statistics and
     * histogram callers treat as an empty range. A new array is built on each call, so arrays
     * handed out earlier by the getter keep their old values.
     */
    public void calcDataCubeExtrema() {
        double value, rmin, rmax;
        rmin = ExtendedMath.BIGGESTDOUBLE;
        rmax = -ExtendedMath.BIGGESTDOUBLE;
        dataCubeExtrema = new double[2];

        System.out.printf("Computing data-cube extrema...\n");
        numBadPixels = 0;
        for(int k=0; k<dataCube.length; k++) {
            for(int i=iImageFirst; i<iImageSize; i++) {
                for(int j=jImageFirst; j<jImageSize; j++) {
                    double imageDatum = dataCube[k][i][j];
                    if(ExtendedMath.isBadDatum(imageDatum)) {
                        numBadPixels++;
                    } else {			
                        value = imageDatum;
                        if(value < rmin) {
                            rmin = value;
                        }
                        if(value > rmax) {
                            rmax = value;
                        }
                    }
                }	
            }
        }
        dataCubeExtrema[0] = rmin;
        dataCubeExtrema[1] = rmax;
	
        System.out.printf("image min, max =  %f, %f\n", dataCubeExtrema[0], dataCubeExtrema[1]);
    }

    /**
     * Works like calcDataCubeExtrema for plane k alone, but does not print the result;
     * numBadPixels then counts only this plane.
     */
    public void calcImageExtrema(int k) {
        double value, rmin, rmax;
        rmin = ExtendedMath.BIGGESTDOUBLE;
        rmax = -ExtendedMath.BIGGESTDOUBLE;
        imageExtrema = new double[2];

        System.out.printf("Computing image extrema...\n");
        numBadPixels = 0;
	
        for(int i=iImageFirst; i<iImageSize; i++) {
            for(int j=jImageFirst; j<jImageSize; j++) {
                double imageDatum = dataCube[k][i][j];					
                if(ExtendedMath.isBadDatum(imageDatum)) {
                    numBadPixels++;
                } else {			
                    value = imageDatum;
                    if(value < rmin) {
                            rmin = value;
                    }
                    if(value > rmax) {
                            rmax = value;
                    }
                }
            }
        }	
        imageExtrema[0] = rmin;
        imageExtrema[1] = rmax;
    }		
	
    /**
     * Builds a new histogram over all planes each call. If histMax is not above histMin, the
     * result has zero bins and no counts are set.
     */
    public void calcDataCubeHistogram(double histMin, double histMax) {
        dataCubeHistogram = new Histogram();
        if(histMax <= histMin) {
            dataCubeHistogram.setNumberOfBins(0);
            return;
        } else {
            dataCubeHistogram.setNumberOfBins(NHISTBINS);
            dataCubeHistogram.setHistogramMin(histMin);
            dataCubeHistogram.setHistogramMax(histMax);
			
            int nbin;
            double histogram[] = new double[NHISTBINS];
            for(int n = 0; n < NHISTBINS; n++) {
                histogram[n] = 0.d;
            }
            for (int k = 0; k < dataCube.length; k++) {
                for(int i=iImageFirst; i<iImageSize; i++) {
                    for(int j=jImageFirst; j<jImageSize; j++) {
                        double imageDatum = dataCube[k][i][j];
                        if(!ExtendedMath.isBadDatum(imageDatum)) {
                            // Values map to bins with floor((N-1)*(v - min)/(max - min)). With N =
                            // 800 and range 0 to 100, the value 50 goes to bin 399 and the value
                            // 100 goes to bin 799. Because the scale uses N-1, the last bin also
                            // takes values slightly above histMax, up to about 100.125.
                            nbin = (int) Math.floor((NHISTBINS - 1)*(imageDatum - histMin)/(histMax - histMin));
                            // Indices below zero or at N and beyond fall outside the range and are
                            // dropped, not clamped into the end bins.
                            if(nbin >= 0 && nbin < NHISTBINS) {
                                histogram[nbin]++;
                            }
                        }
                    }	
                }
            }
            dataCubeHistogram.setHistogram(histogram);
        }
    }
	
    /**
     * Returns the internal array, or null before calcDataCubeExtrema has run.
     */
    public double[] getDataCubeExtrema() {
        return dataCubeExtrema;		
    }

    /**
     * Returns the internal array, or null before calcImageExtrema has run.
     */
    public double[] getImageExtrema() {
        return imageExtrema;		
    }

    /**
     * Returns null until calcDataCubeHistogram has been called.
     */
    public Histogram getDataCubeHistogram() {
        return dataCubeHistogram;		
    }
	
    public int getNumBadPixels() {
        return numBadPixels;
    }
		
    /**
     * These cube statistics read 0.0, Java's default for a double field, until
     * calcDataCubeStretchStatistics has run.
     */
    public double getDataCubeAverage() {
        return dataCubeAverage;		
    }	
	
    public double getDataCubeStdDev() {
        return dataCubeStdDev;		
    }

    public double getDataCubeMedian() {
        return dataCubeMedian;		
    }	
	
    public double getDataCubeScale() {
        return dataCubeScale;		
    }
	
    public double getDataCubeSkewness() {
        return dataCubeSkewness;		
    }	
	
    public double getDataCubeKurtosis() {
        return dataCubeKurtosis;		
    }
	
    public double getDataCubeJarqueBeraTest() {
        return dataCubeJarqueBeraTest;		
    }
	
    /**
     * The percentile getters return the values from the latest stretch-statistics call, or the
     * minimum when that call found no spread.
     */
    public double getDataCubePercentile01() {
        return dataCubePercentile01;		
    }	
	
    public double getDataCubePercentile03() {
        return dataCubePercentile03;		
    }
	
    public double getDataCubePercentile05() {
        return dataCubePercentile05;		
    }

    public double getDataCubePercentile1() {
        return dataCubePercentile1;		
    }
	
    public double getDataCubePercentile2() {
        return dataCubePercentile2;		
    }
	
    public double getDataCubePercentile3() {
        return dataCubePercentile3;		
    }
	
    public double getDataCubePercentile4() {
        return dataCubePercentile4;		
    }
	
    public double getDataCubePercentile5() {
        return dataCubePercentile5;		
    }	
	
    public double getDataCubePercentile10() {
        return dataCubePercentile10;		
    }	
	
    public double getDataCubePercentile16() {
        return dataCubePercentile16;		
    }	
	
    public double getDataCubePercentile84() {
        return dataCubePercentile84;		
    }
	
    public double getDataCubePercentile90() {
        return dataCubePercentile90;		
    }
	
    public double getDataCubePercentile95() {
        return dataCubePercentile95;		
    }
	
    public double getDataCubePercentile98() {
        return dataCubePercentile98;		
    }
	
    public double getDataCubePercentile99() {
        return dataCubePercentile99;		
    }

    public double getDataCubePercentile995() {
        return dataCubePercentile995;		
    }
	
    public double getDataCubePercentile997() {
        return dataCubePercentile997;		
    }
	
    public double getDataCubePercentile999() {
        return dataCubePercentile999;		
    }
	
    /**
     * Image statistics describe the plane passed to the most recent calcImageStretchStatistics
     * call, and read 0.0 before any such call.
     */
    public double getImageAverage() {
        return imageAverage;		
    }	
	
    public double getImageStdDev() {
        return imageStdDev;		
    }
	
    public double getImageMedian() {
        return imageMedian;		
    }

    public double getImageScale() {
        return imageScale;		
    }

    public double getImageSkewness() {
        return imageSkewness;		
    }	
	
    public double getImageKurtosis() {
        return imageKurtosis;		
    }
	
    public double getImageJarqueBeraTest() {
        return imageJarqueBeraTest;		
    }
	
    public double getImagePercentile01() {
        return imagePercentile01;		
    }	
	
    public double getImagePercentile03() {
        return imagePercentile03;		
    }
	
    public double getImagePercentile05() {
        return imagePercentile05;		
    }

    public double getImagePercentile1() {
        return imagePercentile1;		
    }
	
    public double getImagePercentile2() {
        return imagePercentile2;		
    }
	
    public double getImagePercentile3() {
        return imagePercentile3;		
    }
	
    public double getImagePercentile4() {
        return imagePercentile4;		
    }
	
    public double getImagePercentile5() {
        return imagePercentile5;		
    }	
	
    public double getImagePercentile10() {
        return imagePercentile10;		
    }	
	
    public double getImagePercentile16() {
        return imagePercentile16;		
    }	
	
    public double getImagePercentile84() {
        return imagePercentile84;		
    }
	
    public double getImagePercentile90() {
        return imagePercentile90;		
    }
	
    public double getImagePercentile95() {
        return imagePercentile95;		
    }
	
    public double getImagePercentile98() {
        return imagePercentile98;		
    }
	
    public double getImagePercentile99() {
        return imagePercentile99;		
    }

    public double getImagePercentile995() {
        return imagePercentile995;		
    }
	
    public double getImagePercentile997() {
        return imagePercentile997;		
    }
	
    public double getImagePercentile999() {
        return imagePercentile999;		
    }
}
