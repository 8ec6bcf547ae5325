package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

/**
 *  Class used to calculate the skewness of an array.
 */
public class Skewness {

    private double skewness;
    private double average;
    private double sigma;
    private double[] data;

    /**
     * Constructor.
     *
     * @param average
     * @param sigma
     * @param data
     */
    public Skewness(double average, double sigma, double[] data) {
        this.average = average;
        this.sigma = sigma;
        this.data = data;
    }

    /**
     * Method to compute the skewness of the array.
     */
    public double compute() {
        SkewnessOfArray();
        return skewness;
    }

    private void SkewnessOfArray() {

        int n=0;
        skewness = 0.0;

        // A zero sigma would divide by zero below, so NaN is returned at once.
        if(sigma == 0.0) {
            skewness = Double.NaN;
            return;
        }
        
        for (int i=0; i<data.length; i++) {
            // Bad data are neither summed nor counted, so n counts only good values.
            if(!ExtendedMath.isBadDatum(data[i])) {
                double d = (data[i] - average);
                skewness += d * d * d;
                n++;
            }
        }

        // Third central moment over sigma cubed. For data {1,2,6}, average 3 and sigma 2 this
        // gives (-8-1+27)/(8*3) = 0.75. If every value is bad, n is 0 and 0.0/0.0 yields NaN.
        skewness /= sigma * sigma * sigma * n;

    }


}

// End of Skewness.java
