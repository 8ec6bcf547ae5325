package edu.taldetor.ipac.thoth;

public class Histogram
{
    /*........................................................................*/
    /* Class data members
    /*........................................................................*/

    // Number of histogram bins used
    private int      nBins;

    // Total number of data entries
    private int      sum;

    // Lower bound of the histogram
    private double   histogramMin;

    // Upper bound of the histogram

    private double   histogramMax;

    // The histogram plot itself
    private double[] histogram;

    // Array for storing the cumulative distribution function
    private double[] cumDistFunc;

    public int getNumberOfBins() {
        return nBins;
    }

    public void setNumberOfBins(int numberOfBins) {
        this.nBins = numberOfBins;
    }

    public double[] getHistogram() {
        return histogram;
    }

    public void setHistogram(double[] histogram) {
        this.histogram = histogram;

        // The sum must be computed before the CDF, because every CDF entry is divided by sum.
        computeHistogramSum();
        computeCumDistFunc();
    }

    public double getHistogramMin() {
        return histogramMin;
    }

    public void setHistogramMin(double histogramMin) {
        this.histogramMin = histogramMin;
    }

    public double getHistogramMax() {
        return histogramMax;
    }

    public void setHistogramMax(double histogramMax) {
        this.histogramMax = histogramMax;
    }

    public int getHistogramSum() {
        return sum;
    }

    public int computeHistogramSum()
    {
        this.sum = 0;
        for(int n = 0; n < nBins; n++) {
            // sum is an int, so "+=" truncates at each step. For example, bins of 1.5 and 1.5 give
            // 0+1.5 -> 1, then 1+1.5 -> 2, not 3. The histogram must hold at least nBins entries.
            this.sum += histogram[n];
        }
        
        return sum;
    }

////////////////////////////////////////////////////////////////////////////////

    public int computeHistogramModeBin()
    {
        // initialize counter for bin number associated with the
        // mode of the histogram
        int nBinOfMode = 0;

        // A very large negative number used as the interim maximum
        // height for the mode of the histogram
        double maxVal = -1.79769E308;

        for(int n = 0; n < nBins; n++) {
            // The comparison is strict, so on a tie the lowest bin keeps the mode.
            if(histogram[n] > maxVal) {
                maxVal   = histogram[n];
                nBinOfMode = n;
            }
        }
        
        return nBinOfMode;
    }

////////////////////////////////////////////////////////////////////////////////

    public void computeCumDistFunc()
    {
        // nBins of 0 throws at index 0 below. A zero sum makes every entry NaN or infinite,
        // through double division.
        cumDistFunc = new double[nBins];

        // assign value for cumulative distribution function at
        // bin 0
        cumDistFunc[0] = histogram[0] / sum;

        // assign values for cumulative distribution function at
        // bins 1-->(nBins-1)
        for(int n = 1; n < nBins; n++) {
            // add value of current histogram bin, normalized by total
            // number of data samples, to sum of all histogram bins 
            // preceeding the current one
            cumDistFunc[n] = cumDistFunc[n-1] + histogram[n]/sum;
        }
    }

////////////////////////////////////////////////////////////////////////////////

    public int getCumDistBin(double cdfVal)
    {
        // the cumulative distribution function goes from
        // zero to unity; zero for histogram bin number 0 and 
        // one for histogram bin number nBin-1;
        // given a particular p-value (must be between 0.0 and 1.0)
        // determine the corresponding histogram bin number
        // which closely matches the given p-value
        int nbin = 0;
        for(int n = 1; n < nBins; n++) {
            // This returns the last bin whose CDF is at most cdfVal. For example, with a CDF of
            // {0.2, 0.5, 1.0} and cdfVal 0.6, it returns 1. The loop starts at 1, so bin 0 is
            // returned both when cdfVal is below cumDistFunc[1] and when it is below
            // cumDistFunc[0].
            if(cumDistFunc[n] <= cdfVal) {
                nbin = n;
            }
        }

        return nbin;
    }

////////////////////////////////////////////////////////////////////////////////

    public double getCumDisFuncVal(int n) 
    {
     // Returns 0.0 before setHistogram has built the CDF. An n outside 0..nBins-1 throws.
     double cdfVal = 0.0;

        if(cumDistFunc != null)
            cdfVal = cumDistFunc[n];

        return cdfVal;
    }
}
