package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

/**
 *  Class to calculate the Pearson correlation coefficient r of paired data arrays.
 */
public class Correlation {

    private double r;

    /**
     * Pairs where either value is bad (NaN or infinite) are left out. With fewer than two good
     * pairs, or a constant array, r is NaN.
     *
     * @param x
     * @param y  same length as x, paired by index
     */
    public Correlation(double[] x, double[] y) {
        int n = 0;
        double sumX = 0.0;
        double sumY = 0.0;
        for (int i = 0; i < x.length; i++) {
            if (!ExtendedMath.isBadDatum(x[i]) && !ExtendedMath.isBadDatum(y[i])) {
                sumX += x[i];
                sumY += y[i];
                n++;
            }
        }
        double avgX = sumX / n;
        double avgY = sumY / n;
        double sxy = 0.0;
        double sxx = 0.0;
        double syy = 0.0;
        for (int i = 0; i < x.length; i++) {
            if (!ExtendedMath.isBadDatum(x[i]) && !ExtendedMath.isBadDatum(y[i])) {
                double dx = x[i] - avgX;
                double dy = y[i] - avgY;
                sxy += dx * dy;
                sxx += dx * dx;
                syy += dy * dy;
            }
        }
        r = (n < 2) ? Double.NaN : sxy / Math.sqrt(sxx * syy);
    }

    public double getR() {
        return r;
    }

}
