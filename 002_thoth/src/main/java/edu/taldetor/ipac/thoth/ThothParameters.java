/*
 * Holds one public constant: an ordered array of labels for per-column statistics, running from
 * the column name and good and bad point counts through percentiles to skewness, kurtosis and a
 * Jarque-Bera test.
 */
package edu.taldetor.ipac.thoth;

/**
 * Static parameters.
 * 
 */
public class ThothParameters {
	public final static String[] statisticLabels = { "DataColumn",
			"NumberGoodDataPoints", "NumberBadDataPoints", "Sum", "Average",
			"Median", "StandardDeviation", "Scale", "RMS",
			"MeanAbsDevFromMedian", "Minimum", "Maximum", "Percentile1",
			"Percentile2", "Percentile9", "Percentile16", "Percentile25",
			"Percentile75", "Percentile84", "Percentile91", "Percentile98",
			"Percentile99", "Skewness", "Kurtosis", "JarqueBeraTest" };
}
