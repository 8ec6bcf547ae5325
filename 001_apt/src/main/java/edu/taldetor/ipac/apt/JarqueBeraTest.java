/*
 * Computes the Jarque-Bera statistic n/6*(S^2 + K^2/4) from skewness, kurtosis and sample count; n
 * 60, S 0.5, K 1 gives 5.
 */
package edu.taldetor.ipac.apt;

public class JarqueBeraTest {

   private int nSamples;
   private double skewness, kurtosis, jarqueBeraTest;

   public JarqueBeraTest(double s, double k, int n) {
      this.skewness = s;
      this.kurtosis = k;
      this.nSamples = n;
   }

   public double compute() {
      JarqueBeraTestOfStatistics();
      return jarqueBeraTest;
   }

   private void JarqueBeraTestOfStatistics() {
      jarqueBeraTest = (double)nSamples/6.*(skewness*skewness + kurtosis*kurtosis/4.);
  }
}
