package edu.taldetor.ipac.thoth;

/**
 * The StretchState class creates a StretchState object that is used 
 * to keep track of the current stretch limits, as well as the initial data
 * extrema and the fractional positions of the stretch limits.
 */
public class StretchState {
	
	// The ImageCalculator instance supplies the extrema of the data cube.
	private ImageCalculator imageCalculator;
	
	// The stretchMin and stretchMax instance variables hold the current
	// image stretch limits.
	private double stretchMin, stretchMax;
	
	// Instance variables for the lower and upper fractional positions of the
	// stretch limits relative to stretchMinBase and stretchMaxBase, which 
	// correspond to the data extrema.
	private double fracMin, fracMax;
	
	// The stretchMinBase and stretchMaxBase hold the extrema of the current
	// image data.
	private double stretchMinBase, stretchMaxBase;
		
	/**
	 * Class constructor that has an ImageCalculator input.
	 * @param ic An ImageCalculator instance
	 */
	public StretchState(ImageCalculator ic) {
		// Every limit, base and fraction stays 0 until setInitialStretchLimits or the setters run.
		imageCalculator = ic;
	}
	
	//*******************************************
	// The following are "get" methods...
	//*******************************************
	
	/**
	 * getStretchMin returns the current value of stretchMin.
	 * @return Value of stretchMin
	 */
	public double getStretchMin() {
		return stretchMin;
	}
	
	/**
	 * getStretchMax returns the current value of stretchMax.
	 * @return Value of stretchMax
	 */
	public double getStretchMax() {
		return stretchMax;
	}
	
	//*******************************************
	// The following are "set" methods...
	//*******************************************
	
	/**
	 * The setStretchMinBase method sets the value of stretchMinBase.  Note
	 * that this corresponds to the value of the minimum data extremum of
	 * the current image cube.
	 * @param rmin The minimum data extremum of the current image cube.
	 */
	public void setStretchMinBase(double rmin) {
		stretchMinBase = rmin;
	}
	
	/**
	 * The setStretchMaxBase method sets the value of stretchMaxBase.  Note
	 * that this corresponds to the value of the maximum data extremum of
	 * the current image cube.
	 * @param rmax The maximum data extremum of the current image cube.
	 */	
	public void setStretchMaxBase(double rmax) {
		stretchMaxBase = rmax;
	}
	
	//*******************************************
	// The following get methods retrieve other
	// information of interest.
	//*******************************************
	
	/**
	 * The getFracMin method returns the value of the stretch minimum as a
	 * fraction of the data range.
	 * @return The value of fracMin (fraction of data range)
	 */
	public double getFracMin() {
		return fracMin;
	}
	
	/**
	 * The getFracMax method returns the value of the stretch maximum as a
	 * fraction of the data range.
	 * @return The value of fracMax (fraction of data range)
	 */
	public double getFracMax() {
		return fracMax;
	}
	
	/**
	 * The recomputeStretchMin method updates the value of stretchMin based
	 * on the fractional position.
	 * @param frac The fractional position for the lower stretch value
	 */
	public void recomputeStretchMin(double frac) {
		// This is a linear interpolation between the bases with no clamping. For bases 10 to 110,
		// frac 0.25 gives 35; frac values outside 0..1 extrapolate past the bases.
		double rmin = (1.-frac)*stretchMinBase + frac*stretchMaxBase;
		stretchMin = rmin;
		fracMin = frac;
	}
	
	/**
	 * The recomputeStretchMax method updates the value of stretchMax based
	 * on the fractional position.
	 * @param frac The fractional position for the upper stretch value
	 */	
	public void recomputeStretchMax(double frac) {
		// This uses the same interpolation as recomputeStretchMin. For bases 10 to 110, frac 0.9
		// gives 100.
		double rmax = (1.-frac)*stretchMinBase + frac*stretchMaxBase;
		stretchMax = rmax;
		fracMax = frac;
	}
	
	/**
	 * The setInitialStretchLimits method sets the stretchMin and stretchMax
	 * from the data cube extrema of the current ImageCalculator instance
	 * variable.
	 */
	public void setInitialStretchLimits() {
		// Use the extrema of the full data cube.
		double[] extrema = imageCalculator.getDataCubeExtrema();
		// Element 0 is taken as the minimum and element 1 as the maximum, so the array needs at
		// least two entries.
		setInitialStretchLimits(extrema[0], extrema[1]);
	}
	
	/**
	 * The setInitialStretchLimits method sets the stretchMin and stretchMax
	 * to their initial values from the given cutoffs.
	 * @param xlower Lower cutoff value
	 * @param xupper Upper cutoff value
	 */
	public void setInitialStretchLimits(double xlower, double xupper) {
		
		// These represent initial stretchMin and stretchMax as fractions of the the data range.
		double frac = 0.;              // Lower fractional limit to the range
		double delta = xupper - xlower;   // Initial data range
		// These represent the initial stretchMin and stretchMax values
		double rmin = xlower + frac*delta;
		double rmax = xupper - frac*delta;
		
		stretchMin = rmin;
		stretchMax = rmax;
		
		// The bases are reset to the new limits, so later fractions are measured against these
		// cutoffs and replace any values set by setStretchMinBase or setStretchMaxBase.
		stretchMinBase = stretchMin;
		stretchMaxBase = stretchMax;
		
		fracMin = frac;
		// With frac at 0, fracMax is 1, which matches stretchMax being at the top of the base
		// range.
		fracMax = 1.0 - frac;
	}

}
