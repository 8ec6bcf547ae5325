/*
 * Wraps one mutable text line; the no-argument constructor starts it empty.
 */
package edu.taldetor.ipac.apt;

public class FitsRecord {

	private String line;

	public FitsRecord() {
		this("");
	}

	public FitsRecord(String ln) {
		setLine(ln);
	}

	public void setLine(String ln) {
		line = ln;
	}

	public String getLine() {
		return line;
	}

}
