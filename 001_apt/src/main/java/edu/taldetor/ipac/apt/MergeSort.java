package edu.taldetor.ipac.apt;

/**
 * Class <code>MergeSort</code> implements the merge sort algorithm.
 * <p>
 *
 */
public class MergeSort {


    private double[] data;

    private int[] index;



  /**
   * Constructor.
   * <p>
   *
   * @param       array is the input array to be sorted.
   */
    public MergeSort(double[] array) {
	// The caller's array is sorted in place.
	this.data = array;
	int[] sortIndex = new int[data.length];
	for (int i=0;i<data.length;i++) {
	    sortIndex[i] = i;
	}
	// index records original positions, so sortIndex() maps sorted slot to original slot.
	index = sortIndex;
    }


    /**
     * Each call sorts again. A second call on already-sorted data leaves both data and index
     * unchanged.
     */
    public double[] sort() {
	sortArray(0, data.length-1);
	return data;
    }

    public int[] sortIndex() {
	sortArray(0, data.length-1);
	return index;
    }

    private void sortArray(int low, int high) {

	// An empty array gives high = -1, and a single element gives high == low; both skip sorting.
	if((high - low) >= 1) {
	    // List has more than one element
	    int middle1 = (low + high)/2;
	    int middle2 = middle1 + 1;
	    
	    sortArray(low, middle1);    // split first half of array
	    sortArray(middle2, high);   // split second half of array
	    merge(low, middle1, middle2, high);  // merge two sorted arrays
	}
    }

    private void merge(int left, int middle1, int middle2, int right) {
   
	int leftIndex = left;     // index into left subarray
	int rightIndex = middle2; // index into right half subarray
	int combinedIndex = left; // index into temp subarray
	// Full-length temporaries are allocated on every merge, but only [left, right] is used.
	double[] combined = new double[data.length]; // temp array for combined arrays
	int[] sortIndex = new int[data.length]; // sort index

	while ( (leftIndex <= middle1) && (rightIndex <= right) ) {
	    // Using <= takes the left element on ties, which keeps the sort stable.
	    if(data[leftIndex] <= data[rightIndex]) {
		combined[combinedIndex] = data[leftIndex];
		sortIndex[combinedIndex] = index[leftIndex];
		combinedIndex++;
		leftIndex++;
	    } else {
		combined[combinedIndex] = data[rightIndex];
		sortIndex[combinedIndex] = index[rightIndex];
		combinedIndex++;
		rightIndex++;
	    }
	}
   

	// One side is exhausted at this point; this copies the rest of the other.
	if(leftIndex == middle2) {
	    // right array contains remaining items
	    while (rightIndex <= right) {
		combined[combinedIndex] = data[rightIndex];
		sortIndex[combinedIndex] = index[rightIndex];
		combinedIndex++;
		rightIndex++;
	    }
	} else {
	    // left array contains remaining items
	    while (leftIndex <= middle1) {
		combined[combinedIndex] = data[leftIndex];
		sortIndex[combinedIndex] = index[leftIndex];
		combinedIndex++;
		leftIndex++;
	    }
	}
   
	// copy values back into the original array
	for (int i=left; i<=right; i++) {
	    data[i] = combined[i];
	    index[i] = sortIndex[i];
	}
    }

    // A simple test of the logic.
    public static void main(String[] args) {
	int n = 10;
	double[] xTemp = new double[n];
	double[] x = new double[n];
	double[] y = new double[n];
	int[] isort = new int[n];
	int i;
	for (i=n-1; i>=0; i--) {
	    isort[i] = i;
	    double a = n-i-1;
	    xTemp[i] = a;
	    x[i] = a;
	    y[i] = a*a;
	}
	System.out.printf("Before sorting:\n");
	for (i=0; i<n; i++) {
	    System.out.printf("i, xTemp, isort, x, y =  %d, %f, %d, %f, %f\n",i,xTemp[i],isort[i],x[isort[i]],y[isort[i]]);
	}
	MergeSort mergeSort = new MergeSort(xTemp);
	isort = mergeSort.sortIndex();
	System.out.printf("After sorting:\n");
	for (i=0; i<n; i++) {
	    System.out.printf("i, xTemp, isort, x, y =  %d, %f, %d, %f, %f\n",i,xTemp[i],isort[i],x[isort[i]],y[isort[i]]);
	}
    }

}
