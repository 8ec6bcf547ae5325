package edu.taldetor.ipac.thoth;

//! class for the line type list
public class LineTypeList {

    // line type names
    private static final String[] names = {
	"Solid",
	"Dashed",
	"Dotted",
	"None"
    };

    // line type names minus the "None" option
    private static final String[] namesSansNone = {
	"Solid",
	"Dashed",
	"Dotted"
    };


    // method to return line type names
    public static String[] getNames() {
	// Returns the shared static array, so a caller that changes an entry changes it for every
	// later caller.
	return names;
    }


    // method to return line type names minus None
    public static String[] getNamesSansNone() {
	return namesSansNone;
    }

}
