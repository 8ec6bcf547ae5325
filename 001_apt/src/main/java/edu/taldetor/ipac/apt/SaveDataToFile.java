/*
 * Writes parallel arrays as text columns, one row for each index k from 0 to m-1. Each constructor
 * builds the output path from the "scratchDir" property and then formats every row through a
 * Formatter. If the file cannot be opened, the error is printed to standard error instead of being
 * thrown, so callers get no sign that nothing was written.
 */
package edu.taldetor.ipac.apt;

import java.io.FileNotFoundException;
import java.util.Formatter;
import java.util.Properties;

/**
 * This class saves information in separate columns to an ASCII file.  
 * This class sends values to the APT scratch directory unless a flag
 * is received to the contrary (=1, to desired dir.; otherwise, to APT scratch).
 *
 */
public class SaveDataToFile {
	public SaveDataToFile(double[] x, double[] y, int m, String outputFile) {
		Properties properties = APT.getProperties();
		String   FILE = System.getProperty("file.separator");
		String   fileName;
		
		// With scratchDir "/tmp/apt" and outputFile "flux.txt" on Unix, fileName becomes
		// "/tmp/apt/flux.txt". An empty scratchDir leaves outputFile as given, relative to the
		// working directory. The property must be set, since equals on a null result throws
		// NullPointerException.
		if (properties.getProperty("scratchDir").equals("")) { fileName = outputFile; }
		else { fileName = properties.getProperty("scratchDir")+FILE+outputFile; }
		
		try {
			// Formatter(String) creates the file or truncates an existing one, so a file of the
			// same name is overwritten.
			Formatter output = new Formatter(fileName);
			// m must not exceed the length of any array, or an ArrayIndexOutOfBoundsException
			// escapes. An m of zero or less leaves an empty file.
			for (int k=0; k<m; k++) {
				// %f prints six decimals, so 1.5 is written as 1.500000.
				output.format("%f     %f\n", x[k], y[k]);
			}
			if (output != null) { output.close(); }
		}
		catch (SecurityException sException) {
		       System.err.printf("Security: Error opening %s\n", fileName);
		}
		catch (FileNotFoundException fnfException) {
		       System.err.printf("Not Found: Error opening %s\n", fileName);
		}
	}	

	public SaveDataToFile(double[] x, double[] y, int m, String outputFile, 
				int useForegroundDir) {
		Properties properties = APT.getProperties();
		String   FILE = System.getProperty("file.separator");
		String   fileName;
		
		// A useForegroundDir of exactly 1 keeps outputFile as given; any other value uses the same
		// scratchDir routing as the first constructor.
		if (useForegroundDir == 1) { fileName = outputFile; }
		else {
			if (properties.getProperty("scratchDir").equals("")) { fileName = outputFile; }
			else { fileName = properties.getProperty("scratchDir")+FILE+outputFile; }
		}
		
		try {
			Formatter output = new Formatter(fileName);
			for (int k=0; k<m; k++) {
				output.format("%f     %f\n", x[k], y[k]);
			}
			if (output != null) { output.close(); }
		}
		catch (SecurityException sException) {
		       System.err.printf("Security: Error opening %s\n", fileName);
		}
		catch (FileNotFoundException fnfException) {
		       System.err.printf("Not Found: Error opening %s\n", fileName);
		}
	}	

	// This constructor differs by string array vs. double array for x.
	public SaveDataToFile(String[] x, double[] y, int m, String outputFile) {
		Properties properties = APT.getProperties();
		String   FILE = System.getProperty("file.separator");
		String   fileName;
		
		if (properties.getProperty("scratchDir").equals("")) { fileName = outputFile; }
		else { fileName = properties.getProperty("scratchDir")+FILE+outputFile; }
		
		try {
			Formatter output = new Formatter(fileName);
			for (int k=0; k<m; k++) {
				// x is left-justified in at least five characters, and y is in scientific notation
				// with seven fractional digits in a width of 15, so 0.00123 becomes
				// "1.2300000e-03" preceded by two spaces.
				output.format("%-5s     %15.7e\n", x[k], y[k]);
			}
			if (output != null) { output.close(); }
		}
		catch (SecurityException sException) {
		       System.err.printf("Security: Error opening %s\n", fileName);
		}
		catch (FileNotFoundException fnfException) {
		       System.err.printf("Not Found: Error opening %s\n", fileName);
		}
	}	

	public SaveDataToFile(double[] x, double[] y, double[] z, int m, String outputFile) {
		Properties properties = APT.getProperties();
		String   FILE = System.getProperty("file.separator");
		String   fileName;
		
		if (properties.getProperty("scratchDir").equals("")) { fileName = outputFile; }
		else { fileName = properties.getProperty("scratchDir")+FILE+outputFile; }
		
		try {
			Formatter output = new Formatter(fileName);
			for (int k=0; k<m; k++) {
				// Same path and row rules as the two-column form, with z as a third column.
				output.format("%f     %f     %f\n", x[k], y[k], z[k]);
			}
			if (output != null) { output.close(); }
		}
		catch (SecurityException sException) {
		       System.err.printf("Security: Error opening %s\n", fileName);
		}
		catch (FileNotFoundException fnfException) {
		       System.err.printf("Not Found: Error opening %s\n", fileName);
		}
	}	

	public SaveDataToFile(double[] x, double[] y, double[] z, double[] q, int m, String outputFile) {
		Properties properties = APT.getProperties();
		String   FILE = System.getProperty("file.separator");
		String   fileName;
		
		if (properties.getProperty("scratchDir").equals("")) { fileName = outputFile; }
		else { fileName = properties.getProperty("scratchDir")+FILE+outputFile; }
		
		try {
			Formatter output = new Formatter(fileName);
			for (int k=0; k<m; k++) {
				// Four columns; all three of y, z and q must have at least m entries, like x.
				output.format("%f     %f     %f     %f\n", x[k], y[k], z[k], q[k]);
			}
			if (output != null) { output.close(); }
		}
		catch (SecurityException sException) {
		       System.err.printf("Security: Error opening %s\n", fileName);
		}
		catch (FileNotFoundException fnfException) {
		       System.err.printf("Not Found: Error opening %s\n", fileName);
		}
	}	


}
