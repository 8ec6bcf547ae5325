package edu.taldetor.ipac.apt;

/**
 *  This class finds the k_th smallest value in an array using the median-of-three algorithm
 */
public class PercentileSelect {

		private double[] data;
	
	public PercentileSelect(double[] array) {
		data = array;
	}

	/**
	 * d is a fraction. The rank is d*(n-1), so n = 11 and d = 0.25 give 2.5, between the 3rd and
	 * 4th smallest. k2 is clamped, so d = 1 returns the largest.
	 */
	public double select(double d) {
		int n = data.length;
		double rk =  d * (n - 1);
		int k1 = (int) rk;
		int k2 = k1 + 1;
		if (k2 > n - 1) {
			k2 = n - 1;
		}
		
		// Each select(int) reorders data in place, so the caller's array is rearranged.
		double p1 = select(k1);
		if (k2 == k1) {
			return p1;
		}
		
		double p2 = select(k2);
		double slope = p2 - p1;
		double yint = p1 - (slope * k1);
		double p = (slope * rk) + yint;

		return p;
	}
	
	 /**
	  * Quickselect: returns the k-th smallest value (zero-based) and partially sorts data in
	  * place.
	  */
	 public double select(int k){
	       int l = 0;
	       int n = data.length;
	       int ir = n - 1;
	       
	       while (true) {
	          int i, j, mid;
	          double a;
	          if (ir <= l + 1) { //one or two active elements
	             if (ir == l + 1 && data[ir] < data[l]) { //active elements are out of order
	                swap(data, l, ir);
	             }
	             return(data[k]);
	          } else {
	             // Median of three: after these swaps data[l] <= data[l+1] <= data[ir], and
	             // data[l+1] becomes the pivot.
	             mid = (l + ir) >> 1;  //middle element, swapped into position l + 1
	             swap(data, mid, l + 1);
	             if (data[l] > data[ir]) { //sort data[l], data[l + 1] and data[ir]
	                swap(data, l, ir);
	             }
	             if (data[l + 1] > data[ir]) {
	                swap(data, l + 1, ir);
	             }
	             if (data[l] > data[l + 1]) {
	                swap(data, l, l + 1);
	             }
	             i = l + 1;  // Set up pointers i and j and exchange
	             j = ir;
	             a = data[l + 1];  //pivot
	             while (true) {
	                do i++; while (i + 1 < n && data[i] < a); //scan up to find an element >= a 
	                do j--; while (j > 0 && data[j] > a); //scan down to find an element <= a
	                if (j < i) break;
	                swap(data, i, j);
	             }
	             // Puts the pivot at j. Values before j are <= the pivot and values after it are
	             // >= it.
	             data[l + 1] = data[j];
	             data[j] = a;
	             // Keeps only the side holding k. When j == k both bounds move past each other and
	             // the next pass returns data[k].
	             if (j >= k) ir = j - 1;
	             if (j <= k) l = i;
	          }
	       }
	}	

	private void swap(double[] d, int i, int j) {
		double dummy = d[i];
		d[i] = d[j];
		d[j] = dummy;
		
	}
	
	
	
}
