package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

/**
 *  Class to calculate the mean absolute deviation of a data array from its median.
 */
public class MeanAbsoluteDeviation {

    private double meanAbsDev;
    private double median;
    private double[] data;

    /**
     * Constructor.
     *
     * @param median
     * @param data
     */
    public MeanAbsoluteDeviation(double median, double[] data) {
        this.data = data;
        this.median = median;
    }

    /**
     * Method to compute the mean of |x - median| over the good data (not NaN or infinite).
     * With no good datum it gives NaN.
     */
    public double compute() {
        int n = 0;
        double sum = 0.0;
        for (int i = 0; i < data.length; i++) {
            if (!ExtendedMath.isBadDatum(data[i])) {
                sum += Math.abs(data[i] - median);
                n++;
            }
        }
        meanAbsDev = sum / n;
        return meanAbsDev;
    }

}
