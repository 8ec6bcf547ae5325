package edu.taldetor.ipac.thoth;

import java.io.Serializable;

// A marker line is a graphics object inserted into a graph to mark a data
//  value of interest. It can be a horizontal or vertical line.

public class GraphMarkline implements Serializable {
    private boolean align;
    private int opacity;
    private float width;
    private String value;
    private String type;
    private String color;

    /**
     * value is numeric, unless align is true on a category plot, where it is the category key.
     * align true marks the domain axis, false the range axis. type "Dashed" or "Dotted" sets the
     * pattern; anything else is solid. Opacity is an alpha in 0-255.
     */
    public GraphMarkline(String v, float w, 
    String t, String c, boolean a, int o) {
	value 	   = v;
	width 	   = w;
	type  	   = t;
	color 	   = c;
	align      = a;
	opacity    = o;
    }

    public boolean getAlign() {
	return align;
    }

    public void setAlign(boolean b) {
	align = b;
    }

    public float getWidth() {
	return width;
    }

    public void setWidth(float f) {
	width = f;
    }

    public String getValue() {
	return value;
    }

    public void setValue(String s) {
	value = s;
    }

    public String getColor() {
	return color;
    }

    public void setColor(String s) {
	color = s;
    }

    public String getType() {
	return type;
    }

    public void setType(String s) {
	type = s;
    }

    public int getOpacity() {
	return opacity;
    }

    public void setOpacity(int i) {
	opacity = i;
    }

}
