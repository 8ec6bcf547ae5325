package edu.taldetor.ipac.thoth;

/**
 *  Class to calculate the standard deviation of a data array.
 */
public class StDev {

    private double stDev;
    private double average;
    private double[] data;

    /**
     * Constructor.
     *
     * @param average
     * @param data
     */
    public StDev(double average, double[] data) {
        this.data = data;
        this.average = average;
    }

    /**
     * Method to compute the standard deviation of the array.
     */
    public double compute() {
        StDevOfArray();
        return stDev;
    }

    private void StDevOfArray() {

        int n=0;
        stDev = 0.0;

        // Every element is summed and counted; unlike Skewness, no bad datum is skipped.
        for (int i=0; i<data.length; i++) {
            stDev += (data[i] - average) * (data[i] - average);
            n++;
        }

        // Divides by n-1 for a sample deviation. With zero or one element the sum is left
        // undivided, so an empty array yields 0.0.
        if(n > 1)
            stDev /= (n - 1);
        stDev = Math.sqrt(stDev);

    }

}

// End of StDev.java
