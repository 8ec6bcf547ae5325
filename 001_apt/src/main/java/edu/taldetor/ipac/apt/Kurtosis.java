/*
 * Computes excess kurtosis from a supplied mean and standard deviation, skipping bad data; a zero
 * sigma yields NaN.
 */
package edu.taldetor.ipac.apt;

public class Kurtosis {

   private double average, sigma, kurtosis;
   private double[] data;

   public Kurtosis(double a, double s, double[] array) {
      this.average = a;
      this.sigma = s;
      this.data = array;
   }

   public double compute() {
      KurtosisOfArray();
      return kurtosis;
   }

/**
*   Method KurtosisOfArray computes the excess kurtosis of the distribution
*/
   private void KurtosisOfArray() {
      int i, ii=0;
      double d, s=0.;
      if (sigma == 0) {
         kurtosis = Double.NaN;
      } else {
         for (i=0; i<data.length; i++) {
             if (! ExtendedMath.isBadDatum(data[i])) {
                  d = data[i]-average;
                  s = s + d*d*d*d;
                  ii = ii + 1;
              }
          }
          // ii counts only good samples; deviations 1, -1, 1, -1 with sigma 1 give 4/4 - 3 = -2.
          kurtosis = s/(sigma*sigma*sigma*sigma*ii) - 3.;
      }
   }
}
