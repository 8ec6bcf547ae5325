/*
 * Computes the skewness of an array from a caller-supplied mean and sigma, skipping entries that
 * ExtendedMath.isBadDatum rejects; compute stores the result in a field and returns it.
 */
package edu.taldetor.ipac.apt;

public class Skewness {
    private double average;
    private double sigma;
    private double skewness;
    private double[] data;

    public Skewness(double average, double sigma, double[] data) {
        this.average        = average;
        this.sigma          = sigma;
        this.data           = data;
    }

    public double compute() {
        SkewnessOfArray();
        return skewness;
    }

    // Mean cubed deviation of the good data, divided by sigma cubed.
    private void SkewnessOfArray() {
        int    j  = 0;
        double x1 = 0;
        double x2;
        double x3;
        // A zero sigma yields NaN rather than dividing by zero.
        if (sigma == 0.0) {
            skewness = Double.NaN;
        } else {
            for (int i = 0; i < data.length; i++) {
                if (!ExtendedMath.isBadDatum(data[i])) {
                    x2 = data[i] - average;
                    x3 = x2 * x2 * x2;
                    x1 += x3;
                    j++;
                }
            }
            // For example, data {1,2,6} with average 3 and sigma 2 gives cubes -8, -1 and 27,
            // summing to 18, so 18/(8*3) = 0.75. If no datum is good, j is 0 and 0/0 gives NaN.
            skewness = x1 / (sigma * sigma * sigma * j);
        }
    }
}
