package edu.taldetor.ipac.thoth;

import edu.taldetor.ipac.apt.ExtendedMath;

/**
 * Average.java has methods to compute the average of a one-dimensional array.
 * 
 */
public class Average
{
    private double [] data;
    private double average;

    /**
     *  Constructor for the average object
     *
     * @param data input 1D array of data
     */
    public Average (double [] data) {
        this.data = data;
    }

    /**
     *  Compute the average value for an array of data values 
     *
     * @return average value
     */
    public double compute() {
        AverageOfArray();
        return (this.average);
    }

    /**
     * Compute the average of a 1D array
     */    
    private void AverageOfArray() {
        int count = 0;
        this.average = 0;
        //  Loop over all the elements in the array
        for (int i=0; i<this.data.length; i++) {
            // only include good values in average computation
            if (!ExtendedMath.isBadDatum(this.data[i])) {  
                this.average += this.data[i];
                count += 1;
            }
        }
        // With exactly one good value the sum already equals that value, so no division is needed.
        // With none the result stays 0.
        if (count > 1) {  // if no data values are good, return zero.
            this.average /= count;
        }
    }
}
