package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

public class Kurtosis 
{
	private double kurtosis;	// Output parameter in Gaussian-normalized units
	private double average;	// = the average value.
	private double sigma;		// = its standard deviation.
	private double[] data;		// One-dimensional array to contain the data.
    	
	// Constructor
	public Kurtosis(double a, double s, double[] array)
	{
		average = a;
		sigma = s;
		data = array;
	}
	
	// Output double kurtosis
	public double compute()
	{
		KurtosisOfArray();
		return kurtosis;
	}
	
	private void KurtosisOfArray()
	{
		int n = 0;
		kurtosis = 0.0;
		// Returns NaN rather than dividing by zero.
		if (sigma == 0.0) 					// If sigma is zero...
		{
			kurtosis = Double.NaN;
			return;
		}
		for (int i = 0; i < data.length; i++ )
			if ( ! ExtendedMath.isBadDatum(data[i]) )
			{
				double d = data[i] - average;
				kurtosis += d*d*d*d;
				n++;
			}
		// n counts only good data, and the divisor uses the supplied sigma. If every datum is bad,
		// n is 0 and the result is NaN. A Gaussian gives about 0.
		kurtosis = kurtosis / (sigma*sigma*sigma*sigma*n) - 3.0; 	// The -3 is to make the result relative
    }									// to a Gaussian distribution.
}
