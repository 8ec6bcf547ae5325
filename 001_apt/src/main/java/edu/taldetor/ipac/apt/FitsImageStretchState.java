package edu.taldetor.ipac.apt;

/**
 * Black and white limits kept as fractions of a base range. Fraction 0 maps to stretchMinBase and
 * 1 maps to stretchMaxBase.
 */
public class FitsImageStretchState {

	// The pixel value corresponding to the black level.
	private double stretchMin;
	// The pixel value corresponding to the white level.
	private double stretchMax;

	// The lower clip fraction:
	// stretchMin = (1 - fracMin)*stretchMinBase + fracMin*stretchMaxBase.
	private double fracMin;
	// The upper clip fraction:
	// stretchMax = (1 - fracMax)*stretchMinBase + fracMax*stretchMaxBase
	private double fracMax;

	// The pixel value corresponding to the initial black level.
	private double stretchMinBase;
	// The pixel value corresponding to the initial white level.
	private double stretchMaxBase;

	private FitsImageCalculator imageCalculator;

	public FitsImageStretchState(FitsImageCalculator ic) {
		imageCalculator = ic;
	}

	public double getStretchMin() {
		return stretchMin;
	}

	public double getStretchMax() {
		return stretchMax;
	}

	public void setStretchMinBase(double rmin) {
		this.stretchMinBase = rmin;
	}

	public void setStretchMaxBase(double rmax) {
		this.stretchMaxBase = rmax;
	}

	public double getFracMin() {
		return fracMin;
	}

	public double getFracMax() {
		return fracMax;
	}

	/**
	 * Linear interpolation with no clamping. With bases 0 and 200, frac 0.25 gives 50, and a frac
	 * outside 0–1 lands beyond the bases.
	 */
	public void recomputeStretchMin(double frac) {
		double rmin = (1.0 - frac)*stretchMinBase + frac*stretchMaxBase;

		this.stretchMin = rmin;
		this.fracMin = frac;
	}

	public void recomputeStretchMax(double frac) {
		double rmax = (1.0 - frac)*stretchMinBase + frac*stretchMaxBase;
		
		this.stretchMax = rmax;
		this.fracMax = frac;
	}

	public void setInitialStretchLimits() {
		// Index 0 is used as the lower limit and index 1 as the upper.
		double extrema[] = imageCalculator.getImageExtrema();
		setInitialStretchLimits(extrema[0], extrema[1]);
	}

	public void setInitialStretchLimits(double xlower, double xupper) {
		// The stored fractions 0 and 1 reproduce rmin and rmax through the recompute formulas.
		double frac = 0.0;  // No clipping at either end initially.
		double delta = xupper - xlower;
		double rmin = xlower + frac*delta;
		double rmax = xupper - frac*delta;

		this.stretchMin = rmin;
		this.stretchMax = rmax;
		this.stretchMinBase = this.stretchMin;
		this.stretchMaxBase = this.stretchMax;
		this.fracMin = frac;
		this.fracMax = 1.0 - frac;
	}

}
