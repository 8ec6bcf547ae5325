package edu.taldetor.ipac.apt;

public class Percentile {

	private double y;
	private double[] data;

	public Percentile(double[] array) {
		data = array;
	}
	
	/**
	 * ptile is a percentage. It interpolates by array position: with 10 elements and ptile 25, x =
	 * 2.5, halfway between data[2] and data[3].
	 */
	public double compute(int ptile) {
		percentileInArray(ptile);
		return y;
	}
	

	
	/**
	 * This method returns the percentile value in the array
	 * where the array index is used as the independent variable
	 */
	private void percentileInArray(int percentile) {
	    //METHOD: calculate the position manually
	    //find the integer and fractional parts of the position and use
	    //a line equation to interpolate to the position
	
	    double x = Math.min((double) data.length * percentile * 0.01, data.length - 1);
	    int index = (int) x;
	    int index2 = Math.min(index + 1, data.length - 1);
	    double x1 = (double) index;
	    double x2 = (double) (index + 1);
	    double y1 = data[index];
	    double y2 = data[index2];
	    // x2 - x1 is always 1, so m is just y2 - y1.
	    double m = ( y2 - y1 ) / ( x2 - x1 );
	    double b = y1 - (m * x1);
	    y = ( m * x ) + b;
	}	

}
