/*
 * Serializable holder of one marker area's geometry and appearance. addGraphMarkareas reads it to
 * build the shape, stroke and colors, and the colors are names resolved through ColorPalette.
 */
package edu.taldetor.ipac.thoth;

import java.io.Serializable;

// A marker area is a graphics object inserted into a graph to mark an area or
//  point of interest. It can be a rectangle, triangle, arrow, ellipse, or line
//  segment.

public class GraphMarkarea implements Serializable {
    /**
     * Used as the fill color's alpha, 0 to 255; the outline is always opaque.
     */
    private int fillOpacity;
    /**
     * Degrees of rotation about the shape's center; line segments ignore it.
     */
    private int shapeAngle;
    private float outlineThickness;
    /**
     * The shape extends from this corner by width and height, and for a line segment these are the
     * endpoint offsets.
     */
    private double shapeCoordX;
    private double shapeCoordY;
    private double shapeWidth;
    private double shapeHeight;
    /**
     * "Ellipse", "Rectangle", "Triangle" or "Arrow"; any other value is drawn as a line segment.
     */
    private String shapeType;
    /**
     * "Dashed" or "Dotted"; anything else gives a solid outline.
     */
    private String outlineType;
    private String outlineColor;
    private String fillColor;

    /**
     * Note the order: the thickness precedes the outline strings, and the fill opacity and angle
     * come last.
     */
    public GraphMarkarea(String at,
    double x,
    double y,
    double w,
    double h,
    float th, 
    String ot,
    String oc,
    String fc,
    int fo,
    int sa) {
	shapeType    = at;
	shapeCoordX  = x;
	shapeCoordY  = y;
	shapeWidth   = w;
	shapeHeight  = h;
	outlineThickness = th;
	outlineType  = ot;
	outlineColor = oc;
	fillColor    = fc;
	fillOpacity  = fo;
	shapeAngle   = sa;
    }

    public String getShapeType() {
	return shapeType;
    }

    public void setShapeType(String s) {
	shapeType = s;
    }

    public float getOutlineThickness() {
	return outlineThickness;
    }

    public void setOutlineThickness(float f) {
	outlineThickness = f;
    }

    public String getOutlineType() {
	return outlineType;
    }

    public void setOutlineType(String s) {
	outlineType = s;
    }

    public double getShapeWidth() {
	return shapeWidth;
    }

    public void setShapeWidth(double d) {
	shapeWidth = d;
    }

    public double getShapeHeight() {
	return shapeHeight;
    }

    public void setShapeHeight(double d) {
	shapeHeight = d;
    }

    public String getFillColor() {
	return fillColor;
    }

    public void setFillColor(String s) {
	fillColor = s;
    }

    public int getFillOpacity() {
	return fillOpacity;
    }

    public void setFillOpacity(int i) {
	fillOpacity = i;
    }

    public String getOutlineColor() {
	return outlineColor;
    }

    public void setOutlineColor(String s) {
	outlineColor = s;
    }

    public double getShapeCoordX() {
	return shapeCoordX;
    }

    public void setShapeCoordX(double d) {
	shapeCoordX = d;
    }

    public double getShapeCoordY() {
	return shapeCoordY;
    }

    public void setShapeCoordY(double d) {
	shapeCoordY = d;
    }

    public int getShapeAngle() {
	return shapeAngle;
    }

    public void setShapeAngle(int i) {
	shapeAngle = i;
    }

}
