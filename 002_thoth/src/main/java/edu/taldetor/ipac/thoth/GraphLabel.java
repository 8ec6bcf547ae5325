/*
 * Serializable record of one text label. All seven fields are strings, even the size and
 * coordinates, and addGraphLabels parses them, skipping the label if any field is empty or does
 * not parse.
 */
package edu.taldetor.ipac.thoth;

import java.io.Serializable;

public class GraphLabel implements Serializable {
    private String text;
    private String size;
    private String color;
    private String style;
    private String fontName;
    /**
     * A number on XY plots, but used as the category key on category plots.
     */
    private String dataX;
    private String dataY;

    /**
     * Arguments come in the order text, size, color, style, font name, x, y.
     */
    public GraphLabel(String t, String s, String c, 
    String e, String n, String x, String y) {
	text = t;
	size = s;
	color = c;
	style = e;
	fontName = n;
	dataX = x;
	dataY = y;
    }

    public String getText() {
	return text;
    }

    public void setText(String s) {
	text = s;
    }

    public String getSize() {
	return size;
    }

    public void setSize(String s) {
	size = s;
    }

    public String getColor() {
	return color;
    }

    public void setColor(String s) {
	color = s;
    }

    public String getStyle() {
	return style;
    }

    public void setStyle(String s) {
	style = s;
    }

    public String getFontName() {
	return fontName;
    }

    public void setFontName(String s) {
	fontName = s;
    }

    public String getDataX() {
	return dataX;
    }

    public void setDataX(String s) {
	dataX = s;
    }

    public String getDataY() {
	return dataY;
    }

    public void setDataY(String s) {
	dataY = s;
    }

}
