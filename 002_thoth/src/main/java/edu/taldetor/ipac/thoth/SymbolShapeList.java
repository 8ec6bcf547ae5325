package edu.taldetor.ipac.thoth;

public class SymbolShapeList {
	
	// This array will supply the names of the shapes available for
	// data point plotting.  
	private final static String[] names = {
		"Circle",
		"Square",
		"Diamond",
		"Up Triangle",
		"Down Triangle",
		"Regular Cross",
		"Diagonal Cross",
		"None"
	};
	
	/**
	 * This returns the shared array itself, so changing an element changes the names for every
	 * caller.
	 */
	public static String[] getNames() {
		return names;
	}

}
