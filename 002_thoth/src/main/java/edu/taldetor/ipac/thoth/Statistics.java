/*
 * Computes summary statistics of a data array, ignoring values that ExtendedMath.isBadDatum
 * rejects. The constructor counts good and bad values, copies the good ones in order into a
 * compact array while tracking minimum, maximum and sum, and passes that array to separate helper
 * classes. The helpers run in dependency order: the average feeds the standard deviation, both
 * feed skewness and kurtosis, and those two feed the Jarque-Bera test. The percentiles come from
 * one PercentileSelect, and its median feeds the mean absolute deviation. All results are fixed in
 * fields and read through getters.
 */
package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

// This class is the master class for statistical calculations.  The calculations
// are actually performed by a series of separate helper classes.

public class Statistics {

    private final boolean DEBUG = false;
    
    /**
     * The counts always add up to data.length.
     */
    private int numBadDataPoints, numGoodDataPoints;
    private double average = 0.0, stdDev   = 0.0, rmsValue  = 0.0;
    private double minValue = 0.0, maxValue = 0.0, median = 0.0, scale = 0.0;
    private double sum, skewness, kurtosis, testJarqueBera, meanAbsDev;
    private double percentile1 = 0.0, percentile99 = 0.0;
    private double percentile2 = 0.0, percentile98 = 0.0;
    private double percentile9 = 0.0, percentile91 = 0.0;
    private double percentile16 = 0.0, percentile84 = 0.0;
    private double percentile25 = 0.0, percentile75 = 0.0;

    /**
     * Every result is computed here, once; later changes to data do not affect them.
     */
    public Statistics(double[] data) {

        // constructor

        // Ignore bad data points and count good data points
        
        numBadDataPoints = 0;
        numGoodDataPoints = 0;
        
        int i;
        
        for (i = 0; i < data.length; i++) {

            if ( !ExtendedMath.isBadDatum(data[i]) ) {

                numGoodDataPoints++;

            } else {

                numBadDataPoints++;

            }

        }

        // With no good values, every statistic keeps its default of zero, so callers should check
        // getNumGoodDataPoints before trusting any of them.
        if ( numGoodDataPoints == 0 ) return;
      
        final int n = numGoodDataPoints;
        double[] data2 = new double[n];

        // The running extremes start at ExtendedMath.BIGGESTDOUBLE and its negative, and each good
        // value narrows them.
        double rmin = ExtendedMath.BIGGESTDOUBLE;
        double rmax = -ExtendedMath.BIGGESTDOUBLE;

        int j = 0;
        sum = 0;
        
        // This second pass fills data2 in the original order, so data2[k] is the k-th good value.
        for (i = 0; i < data.length; i++) {

            if ( !ExtendedMath.isBadDatum(data[i]) ) {

                if (data[i] < rmin) {

                    rmin = data[i];
                    
                }

                if (data[i] > rmax) {

                    rmax = data[i];
                    
                }

                data2[j++] = data[i];
                
                sum += data[i];

            }

        }

        minValue = rmin;
        maxValue = rmax;

        Average averager = new Average(data2);
        average = averager.compute();
      
        // StDev takes the average computed just above, so that call must come first.
        StDev sigma = new StDev(average, data2);
        stdDev = sigma.compute();

        RMS rms = new RMS(data2);
        rmsValue = rms.compute();
        
        // Skewness and kurtosis both need the average and the standard deviation, which is why
        // they follow those two steps.
        Skewness skewnessObject = new Skewness(average, stdDev, data2);
        skewness = skewnessObject.compute();
        
        Kurtosis kurtosisObject = new Kurtosis(average, stdDev, data2);
        kurtosis = kurtosisObject.compute();
        
        // The test uses the good-value count with the skewness and kurtosis found above.
        JarqueBeraTest testJarqueBeraObject = new JarqueBeraTest(numGoodDataPoints, skewness, kurtosis);
        testJarqueBera = testJarqueBeraObject.compute();

        // One selector serves all eleven quantiles, each given as a fraction between 0 and 1.
        PercentileSelect percentile = new PercentileSelect(data2);
        median = percentile.select(0.50);
        percentile1 = percentile.select(0.01);
        percentile2 = percentile.select(0.02);
        percentile9 = percentile.select(0.09);
        percentile16 = percentile.select(0.16);
        percentile25 = percentile.select(0.25);
        percentile75 = percentile.select(0.75);
        percentile84 = percentile.select(0.84);
        percentile91 = percentile.select(0.91);
        percentile98 = percentile.select(0.98);
        percentile99 = percentile.select(0.99);
        
        // Half the 16th-to-84th percentile span is a spread estimate. For normal data that span
        // covers about two standard deviations, so 84th = 12 and 16th = 8 give a scale of 2.
        scale = 0.5*(percentile84 - percentile16);
        
        // The deviation is measured about the median, not the average.
        MeanAbsoluteDeviation meanAbsoluteDeviation = new MeanAbsoluteDeviation(median, data2);
        meanAbsDev = meanAbsoluteDeviation.compute();
        
    }
    
    /**
     * Counts values that passed isBadDatum; zero means every other getter returns its default.
     */
    public int getNumGoodDataPoints() {
        
        return numGoodDataPoints;
        
    }

    public int getNumBadDataPoints() {
        
        return numBadDataPoints;
        
    }

    public double getAverage() {
        
        return average;
        
    }
    
    public double getStdDev() {
        
        return stdDev;
        
    }

    public double getMedian() {
        
        return median;
        
    }
    
    /**
     * Gives the percentile-based spread set in the constructor, which resists outliers better than
     * getStdDev.
     */
    public double getScale() {
        
        return scale;
        
    }
    
    public double getPercentile1() {
        
        return percentile1;
        
    }

    public double getPercentile99() {
        
        return percentile99;
        
    }

    public double getPercentile16() {
        
        return percentile16;
        
    }
    
    public double getPercentile84() {
        
        return percentile84;
        
    }
    
    public double getPercentile2() {
        
        return percentile2;
        
    }

    public double getPercentile98() {
        
        return percentile98;
        
    }
    
    public double getPercentile9() {
        
        return percentile9;
        
    }

    public double getPercentile91() {
        
        return percentile91;
        
    }

    public double getPercentile25() {
        
        return percentile25;
        
    }

    public double getPercentile75() {
        
        return percentile75;
        
    }
    
    public double getMinimum() {
        
        return minValue;
        
    }
    
    public double getMaximum() {
        
        return maxValue;
        
    }
    
    public double getRmsValue() {
        
        return rmsValue;
        
    }
    
    /**
     * The sum covers only good values.
     */
    public double getSum() {
        
        return sum;
        
    }

    public double getSkewness() {
        
        return skewness;
        
    }

    public double getKurtosis() {
        
        return kurtosis;
        
    }
 
    public double getJarqueBeraTest() {
        
        return testJarqueBera;
        
    }

    /**
     * Measured about the median; zero when there are no good values.
     */
    public double getMeanAbsDev() {
        
        return meanAbsDev;
        
    }

}
