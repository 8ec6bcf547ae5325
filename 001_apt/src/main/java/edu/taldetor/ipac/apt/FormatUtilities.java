/*
 * Chooses printf-style format descriptors whose decimal places shrink as a value's magnitude
 * grows, appending the suffix to a caller-given prefix such as "%".
 */
package edu.taldetor.ipac.apt;

public class FormatUtilities {

	/**
	 * The thresholds are strict: 1000 gets ".2f" and 1000.5 gets ".1f". Values at or below 0.1,
	 * zero included, get a bare "f".
	 */
	public static String getFormatDescriptor(double value, String fdp) {
		String fd;
		// fdp is format-descriptor prefix, e.g., "%".
		if(Math.abs(value) > 1.0e9) {
			fd = ".6e";
		} else if(Math.abs(value) > 10000) {
			fd = ".0f";
		} else if(Math.abs(value) > 1000) {
			fd = ".1f";
		} else if(Math.abs(value) > 100) {
			fd = ".2f";
		} else if(Math.abs(value) > 10) {
			fd = ".3f";
		} else if(Math.abs(value) > 1) {
			fd = ".4f";
		} else if(Math.abs(value) > 0.1) {
			fd = ".5f";
		} else {
			fd = "f";
		}
		fd = fdp + fd;
		return fd;
	}

	/**
	 * Exponent form is used at both ends, above one million and at or below 0.1, so 0.05 with "%"
	 * gives "%.5e" while 250 gives "%.3f".
	 */
	public static String getFluxFormatDescriptor(double value, String prefix) {
		String fd = prefix;
		double q = Math.abs(value);
		if(q > 1.0e6) {
			fd += ".5e";
		} else if(q > 100000) {
			fd += ".0f";
		} else if(q > 10000) {
			fd += ".1f";
		} else if(q > 1000) {
			fd += ".2f";
		} else if(q > 100) {
			fd += ".3f";
		} else if(q > 10) {
			fd += ".4f";
		} else if(q > 1) {
			fd += ".5f";
		} else if(q > 0.1) {
			fd += ".6f";
		} else {
			fd += ".5e";
		}
		return fd;
	}

}
