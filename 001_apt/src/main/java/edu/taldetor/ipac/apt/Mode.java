package edu.taldetor.ipac.apt;

import edu.taldetor.ipac.thoth.Histogram;

/**
 * Class <code>Mode</code> contains methods to compute the mode of an array of data.
 *
 */
public class Mode {

    private double mode;

    private double defaultMode;

    private double data[];


  /**
   * Constructor.
   * <p>
   *
   * @param       defMode is the default value of the mode to be used if
   *              it cannot be computed.
   * @param       array is input array of data.
   *
   */
    public Mode(double defMode, double array[]) {
	this.defaultMode = defMode;
	this.data = array;
    }



  /**
   * Compute the mode.
   */
    public double compute() {
	ModeOfArray();
	return mode;
    }


    private void ModeOfArray() {

	// Bin indices run from 0 to 100; a value equal to histMax lands in index 100, so 101 slots are
	// needed.
	final int NHISTBINS = 101; /* 100 bins will be used, so reserve extra room
				      in the histogram array so the binning works correctly */

	/* Find the min and max values */
	double histMin =  ExtendedMath.BIGGESTDOUBLE;
	double histMax = -ExtendedMath.BIGGESTDOUBLE;
	int ndata = 0;

	/* Count the good values and find their range */
	for(int i=0; i<data.length; i++) {
	    // Bad data are skipped in both passes, so the two ndata counts agree.
	    if(!ExtendedMath.isBadDatum(data[i])) {
		if(data[i] < histMin) {
		    histMin = data[i];
		}
		if(data[i] > histMax) {
		    histMax = data[i];
		}
		ndata++;
	    }
	}

	double[] fdata = new double[ndata];
	ndata = 0;
	for(int i=0; i<data.length; i++) {
	    if(!ExtendedMath.isBadDatum(data[i])) {
		fdata[ndata] = data[i];
		ndata++;
	    }
	}

	
	PercentileSelect percentile = new PercentileSelect(fdata);
		
	// The 5th-95th percentile range replaces the raw min and max, so outliers do not stretch the
	// bins.
	double imagePercentile95 = percentile.select(0.95);
	double imagePercentile5  = percentile.select(0.05);

	histMin = imagePercentile5;
	histMax = imagePercentile95;

	/* Instantiate the Histogram object */
	
	Histogram dataHistogram = new Histogram();
	
	// An empty range happens when the 5th and 95th percentiles are equal, so defaultMode is
	// returned.
	if(histMax <= histMin) {

	    /* Empty data range: fall back to the default mode */
	    dataHistogram.setNumberOfBins(0);
	    mode = defaultMode;
	    return;
	}

	dataHistogram.setNumberOfBins(NHISTBINS);
	dataHistogram.setHistogramMin(histMin);
	dataHistogram.setHistogramMax(histMax);

	/* One slot per histogram bin */
	double[] histogram = new double[NHISTBINS];

	for(int n=0; n<NHISTBINS; n++) {
	    histogram[n] = 0;
	}
	
	int nbin;

	/* Construct the histogram */
	for (int i=0; i<ndata; i++) {
	   
	    nbin = ExtendedMath.nint(Math.floor( ( (NHISTBINS-1)*(fdata[i]-histMin)/(histMax-histMin) ) ));
	    
	    // Values outside the percentile range give indices outside 0..100 and are not counted.
	    if (nbin>=0 && nbin<NHISTBINS) histogram[nbin]++;
	    
	}
	
	
	/* Set histogram bin */
	dataHistogram.setHistogram(histogram);
	   
	/* Compute the mode of the image using the Histogram object */
	int nBinOfMode = dataHistogram.computeHistogramModeBin();

	double binWidth = ((histMax-histMin)/(NHISTBINS-1.0));
	// Returns the centre of the mode bin. For min 0, max 100 and bin 37, binWidth is 1 and the
	// mode is 37.5.
	mode = nBinOfMode/(NHISTBINS-1.0)*(histMax-histMin) + histMin + 0.5*binWidth;

    }




}
