package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

/**
 * <pre>
 * 
 * Class to compute statistical properties of data binned wrt another (independent) variable.
 * 
 * </pre>
 * 
 */
public class BinnedStatistics {
	
	private final boolean DEBUG=false;
	
	// data fields
	
	private int numBins;
	private int numBadDataPoints[];
	private int numGoodDataPoints[];
	private double binCenter[];
	private double average[];
	private double stdDev[];
	private double rmsValue[];
	private double minValue[];
	private double maxValue[];
	private double median[];
	private double scale[];
	private double sum[];

	private double skewness[];
	private double kurtosis[];
	private double testJarqueBera[];
	private double meanAbsDev[];
	
	private double percentile1[];
	private double percentile99[];
	private double percentile2[];
	private double percentile98[];
	private double percentile9[];
	private double percentile91[];
	private double percentile16[];
	private double percentile84[];
	private double percentile25[];
	private double percentile75[];
	
	
	/**
	 * <pre>
	 * 
	 * BinnedStatistics constructor method.
	 * 
	 * </pre>
	 * 
	 */
	public BinnedStatistics(
		double binStart, 
		double binEnd, 
		double binWidth, 
		double lowerLimit, 
		double upperLimit,
		double[] binData, 
		double[] data) {
	
		// The bin count is rounded, so a range that is not a whole number of widths gains or loses
		// coverage at the top. For example, 0 to 10 with width 3 gives 3 bins covering [0, 9), and
		// values in [9, 10) are dropped.
		this.numBins = ExtendedMath.nint((binEnd - binStart) / binWidth);
		this.numBadDataPoints = new int[this.numBins];
		this.numGoodDataPoints = new int[this.numBins];
		this.binCenter = new double [this.numBins];
		this.average = new double [this.numBins];
		this.stdDev = new double [this.numBins];
		this.rmsValue = new double [this.numBins];
		this.minValue = new double [this.numBins];
		this.maxValue = new double [this.numBins];
		this.median = new double [this.numBins];
		this.scale = new double [this.numBins];
		this.sum = new double [this.numBins];

		this.skewness = new double[this.numBins];
		this.kurtosis = new double [this.numBins];
		this.testJarqueBera = new double [this.numBins];
		this.meanAbsDev = new double [this.numBins];
		
		this.percentile1 = new double [this.numBins];
		this.percentile99 = new double [this.numBins];
		this.percentile2 = new double [this.numBins];
		this.percentile98 = new double [this.numBins];
		this.percentile9 = new double [this.numBins];
		this.percentile91 = new double [this.numBins];
		this.percentile16 = new double [this.numBins];
		this.percentile84 = new double [this.numBins];
		this.percentile25 = new double [this.numBins];
		this.percentile75 = new double [this.numBins];
		
		// Every bin rescans all of data, so the cost is numBins times data.length.
		for (int k=0; k < this.numBins; k++) {
			// compute binned statistical properties
		    double lower = binStart + k*binWidth;
		    double upper = lower + binWidth;
		    binCenter[k] = lower + 0.5*binWidth;
		    this.numBadDataPoints[k] = 0;
		    this.numGoodDataPoints[k] = 0;
			// count number of good and bad data points in bin #k
			for (int i=0; i < data.length; i++) {
				// Bins are half-open [lower, upper). binData must be parallel to data and at least
				// as long.
				if(binData[i] < lower || binData[i] >= upper) continue;
				// The limits are inclusive, so a value equal to lowerLimit or upperLimit counts as
				// good.
				if(ExtendedMath.isBadDatum(data[i]) || (data[i] < lowerLimit) || (data[i] > upperLimit)) {
					// infinite, NaN, or outside the limits: counted as bad
					// and subsequently ignored
					this.numBadDataPoints[k]++;
				}
				else {
					this.numGoodDataPoints[k]++;
				}
			}
			
			// A bin with no good points keeps Java's default of 0 for every statistic, including
			// min and max. Use the good count, not the values, to tell that a bin is empty.
			if(this.numGoodDataPoints[k] != 0) {
				// clean bin data set for computing quantities
				double data2[] = new double[this.numGoodDataPoints[k]];
				// These start values lie near the largest double, so any finite good datum
				// replaces them on first comparison.
				double rmin = 1.79769e+308;
				double rmax = -1.79769e+308;
				int j = 0;
				this.sum[k] = 0.0;
				// This filter must stay identical to the counting pass above. Otherwise j overruns
				// data2, or data2 keeps trailing zeros that distort every statistic.
				for (int i=0; i < data.length; i++) {
					if(binData[i] < lower || binData[i] >= upper) continue;
					if(ExtendedMath.isBadDatum(data[i]) || (data[i] < lowerLimit) || (data[i] > upperLimit)) continue;
					if(data[i] < rmin) rmin = data[i];
					if(data[i] > rmax) rmax = data[i];
					data2[j++] = data[i];
					this.sum[k] += data[i];
				}
				this.minValue[k] = rmin;
				this.maxValue[k] = rmax;
				
				Average averager = new Average(data2);
				this.average[k] = averager.compute();
				// The order matters: stdDev needs the average, and skewness and kurtosis need both
				// of them.
				StDev sigma = new StDev(this.average[k], data2);
				this.stdDev[k] = sigma.compute();
				RMS rms = new RMS(data2);
				this.rmsValue[k] = rms.compute();

				Skewness skewnessObject = new Skewness (this.average[k], this.stdDev[k], data2);
				this.skewness[k] = skewnessObject.compute();
				
				Kurtosis kurtosisObject = new Kurtosis (this.average[k], this.stdDev[k], data2);
				this.kurtosis[k] = kurtosisObject.compute();
				
				// The test is given the good-point count, not the bin's total count.
				JarqueBeraTest testJarqueBeraObject = new JarqueBeraTest(this.numGoodDataPoints[k], this.skewness[k], this.kurtosis[k]);
				this.testJarqueBera[k] = testJarqueBeraObject.compute();
				
				PercentileSelect percentile = new PercentileSelect(data2);

				this.median[k] = percentile.select(0.50);
				
				this.percentile1[k] = percentile.select(0.01);
				this.percentile2[k] = percentile.select(0.02);
				this.percentile9[k] = percentile.select(0.09);
				this.percentile16[k] = percentile.select(0.16);
				this.percentile25[k] = percentile.select(0.25);
				
				this.percentile75[k] = percentile.select(0.75);
				this.percentile84[k] = percentile.select(0.84);
				this.percentile91[k] = percentile.select(0.91);
				this.percentile98[k] = percentile.select(0.98);
				this.percentile99[k] = percentile.select(0.99);
				
				// This is half the 16th-to-84th spread; for a normal distribution that
				// approximates one sigma. For example, p16 = 4 and p84 = 10 give scale = 3.
				this.scale[k] = 0.5*(this.percentile84[k] - this.percentile16[k]);
				
				// This deviation is measured about the median, not the average.
				MeanAbsoluteDeviation meanAbsoluteDeviation = new MeanAbsoluteDeviation(this.median[k], data2);
				this.meanAbsDev[k] = meanAbsoluteDeviation.compute();
								
			}
		}
		
	} // end BinnedStatistics constructor method
	

	 public int getNumberOfBins( ) {
		return this.numBins;
	}
	
	/**
	 * <pre>
	 * 
	 * Get array of bin centers.
	 * 
	 * </pre>
	 *
	 */
	public double[] getBinCenterArray( ) {
		// This and the other getters return the internal arrays, so changes made by a caller alter
		// this object's results.
		return this.binCenter;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of number of good data points.
	 * 
	 * </pre>
	 *
	 */
	public int[] getNumGoodDataPointsArray( ) {
		return this.numGoodDataPoints;
	}
	
	/**
	 * <pre>
	 * 
	 * Get array of number of bad data points.
	 * 
	 * </pre>
	 *
	 */
	public int[] getNumBadDataPointsArray( ) {
		return this.numBadDataPoints;
	}
	
	/**
	 * <pre>
	 * 
	 * Get array of averages.
	 * 
	 * </pre>
	 *
	 */
	public double[] getAverageArray( ) {
		return this.average;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of standard deviations.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getStdDevArray( ) {
		return this.stdDev;
	} 


	/**
	 * <pre>
	 * 
	 * Get array of medians.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getMedianArray( ) {
		return this.median;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of scales.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getScaleArray( ) {
		return this.scale;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of 1% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile1Array( ) {
		return this.percentile1;
	} 
	
	/**
	 * <pre>
	 * 
	 * Get array of 99% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile99Array( ) {
		return this.percentile99;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of 16% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile16Array( ) {
		return this.percentile16;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of 84% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile84Array( ) {
		return this.percentile84;
	} 
	
	/**
	 * <pre>
	 * 
	 * Get array of 2% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile2Array( ) {
		return this.percentile2;
	} 
	
	/**
	 * <pre>
	 * 
	 * Get array of 98% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile98Array( ) {
		return this.percentile98;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of 9% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile9Array( ) {
		return this.percentile9;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of 91% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile91Array( ) {
		return this.percentile91;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of 25% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile25Array( ) {
		return this.percentile25;
	} 
	
	/**
	 * <pre>
	 * 
	 * Get array of 75% quantiles.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getPercentile75Array( ) {
		return this.percentile75;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of minimum values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getMinimumArray( ) {
		return this.minValue;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of maximum values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getMaximumArray( ) {
		return this.maxValue;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of RMS values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getRmsValueArray( ) {
		return this.rmsValue;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of sum values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getSumArray( ) {
		return this.sum;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of skewness values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getSkewnessArray( ) {
		return this.skewness;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of kurtosis values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getKurtosisArray( ) {
		return this.kurtosis;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of Jarque-Bera test values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getJarqueBeraTestArray( ) {
		return this.testJarqueBera;
	} 

	/**
	 * <pre>
	 * 
	 * Get array of mean absolute deviation (MAD) values.
	 * 
	 * </pre>
	 *
	 */	 
	public double[] getMeanAbsDevArray( ) {
		return this.meanAbsDev;
	} 

} // end BinnedStatistics class
