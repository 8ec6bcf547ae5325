/*
 * Picks a printf-style precision suffix from a value's magnitude and prefixes it with fdp; for
 * example, 250.0 gives fdp plus ".2f". Bounds are strict, so exactly 1000.0 also gets ".2f", and
 * values of at most 0.1 get a plain "f".
 */
package edu.taldetor.ipac.thoth;

public class FormatUtilities {
	
	public static String getFormatDescriptor(double value, String fdp) {
		String fd;
		if (Math.abs(value) > 1000000000.0) {
			fd = ".6e";
		} else if (Math.abs(value) > 10000.0) {
			fd = ".0f";
		} else if (Math.abs(value) > 1000.0) {
			fd = ".1f";
		} else if (Math.abs(value) > 100.0) {
			fd = ".2f";
		} else if (Math.abs(value) > 10.0) {
			fd = ".3f";
		} else if (Math.abs(value) > 1.0) {
			fd = ".4f";
		} else if (Math.abs(value) > 0.1) {
			fd = ".5f";
		} else {
			fd = "f";
		}

		fd = fdp + fd;
		return fd;
	}

	
}
