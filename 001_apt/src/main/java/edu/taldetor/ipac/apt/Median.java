package edu.taldetor.ipac.apt;

/**
 * Class <code>Median</code> contains methods to compute the median of an array of data.
 *
 */
public class Median {

    private double median;

    private double data[];


  /**
   * Constructor.
   * <p>
   *
   * @param       array is input array of data.
   *
   */
    public Median(double array[]) {
	this.data = array;
    }



  /**
   * Compute the median.
   */
    public double compute() {

	medianOfArray();
	return median;
    }


  /**
   * Computes the Median of the array <code> data</code>.
   */
    private void medianOfArray() {
  
	// The data are not sorted here; the caller must pass a sorted array. Length 4 averages
	// elements 1 and 2; length 5 takes element 2.
	if(data.length/2 == (data.length/2.0)) {
	    // Even number of values
	    int index = (data.length-1)/2;
	    int index2 = index + 1;
	    median =  0.5*(data[index]+ data[index2]);
	} else {
	    // Odd number of values
	    int index = (data.length-1)/2;
	    median =  data[index];
	}
   
    }

}
