/*
 * Computes the Jarque-Bera statistic n/6 times (S squared plus K squared over 4), using the
 * skewness and kurtosis as given. For example, n=600, S=0.1 and K=0.2 give 100 times 0.02 = 2.0.
 */
package edu.taldetor.ipac.thoth;

public class JarqueBeraTest 
{
	private int numSamples;
	private double jbt;
	private double skewness;
	private double kurtosis;
	private double[] data;
	
	public JarqueBeraTest(int n, double s, double k)
	{
		numSamples = n;
		skewness = s;
		kurtosis = k;
	}
	
	public double compute()
	{
		computeJarqueBeraTest();
		return jbt;
	}

    private void computeJarqueBeraTest()
    {
    	jbt = (double) numSamples /6.0*(skewness*skewness + kurtosis*kurtosis/4.0);
    }
	
}
