package edu.taldetor.ipac.thoth;

//! class for the line width list
public class LineWidthList {

    // line widths; each parses with Float.valueOf. Saved graph settings keep an index into this
    // list, so entries are only ever added at the end.
    private static final String[] names = {
	"1.0",
	"1.5",
	"2.0",
	"2.5",
	"3.0",
	"4.0",
	"5.0"
    };


    // method to return line width names
    public static String[] getNames() {
	return names;
    }

}
