/*
 * Turns lists of label, marker-line and marker-area records into JFreeChart annotations and
 * markers and attaches them to a plot. Each public method walks its list, skips a null list,
 * resolves color names through ColorPalette, builds fonts, strokes or shapes, and calls the plot's
 * add methods. Labels are checked first and dropped when a field is empty or does not parse.
 * Marker-line values are parsed without a check, so a bad value stops the loop after the earlier
 * lines were added. Marker areas need an XYPlot with NumberAxis axes, and their rotation reads the
 * current axis ranges, so those ranges should be set before this is called.
 */
package edu.taldetor.ipac.thoth;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.TextAnchor;

// This class adds labels, marker lines, and marker areas to the graph.

public class GraphAnnotations {
    /**
     * Adds one text annotation per valid label, as a CategoryTextAnnotation on a CategoryPlot and
     * otherwise as an XYTextAnnotation; invalid labels are skipped without stopping the loop.
     */
    public void addGraphLabels(List<GraphLabel> graphLabels, Plot plot) {
	if (graphLabels != null) {
	    Iterator iterator = graphLabels.iterator();
	    int i = 0;
	    while (iterator.hasNext()) {
		GraphLabel graphLabel = (GraphLabel)iterator.next();
		String text = graphLabel.getText();
		System.out.printf("i, text = %d, %s\n", i, text);

		// Every check below can clear this flag, and all of them run, so each empty field is
		// reported even after an earlier failure.
		boolean okay = true;
		String labelColor = graphLabel.getColor();
		String labelStyle = graphLabel.getStyle();
		String fontName = graphLabel.getFontName();
		String stringDataX = graphLabel.getDataX();
		int fontSize = 0;
		double dataX = 0.0;
		double dataY = 0.0;

		if (labelColor.equals("")) {
		    System.out.printf("GraphAnnotations.addGraphLabels: labelColor is empty!\n");
		    okay = false;
		}

		if (labelStyle.equals("")) {
		    System.out.printf("GraphAnnotations.addGraphLabels: labelStyle is empty!\n");
		    okay = false;
		}

		if (fontName.equals("")) {
		    System.out.printf("GraphAnnotations.addGraphLabels: fontName is empty!\n");
		    okay = false;
		}

		if (stringDataX.equals("")) {
		    System.out.printf("GraphAnnotations.addGraphLabels: stringDataX is empty!\n");
		    okay = false;
		}

		// A missing or non-integer size, such as "12pt", clears the flag instead of throwing.
		try {
		    String s = graphLabel.getSize();
		    try {
			fontSize = Integer.valueOf(s);
		    } catch (NumberFormatException nfException) {
			okay = false;
		    }
		} catch (NullPointerException npException) {
		    okay = false;
		}

		// The x value is parsed as a number only for XY plots; on a category plot the dataX string
		// is used as the category key and dataX stays 0.0.
		if (plot instanceof XYPlot) {
		    try {
			String s = graphLabel.getDataX();
			try {
			    dataX = Double.valueOf(s);
			} catch (NumberFormatException nfException) {
			    okay = false;
			}
		    } catch (NullPointerException npException) {
			okay = false;
		    }
		}

		try {
		    String s = graphLabel.getDataY();
		    try {
			dataY = Double.valueOf(s);
		    } catch (NumberFormatException nfException) {
			okay = false;
		    }
		} catch (NullPointerException npException) {
		    okay = false;
		}

		if (okay) {
		    // The label is always drawn fully opaque, whatever alpha the palette color carries.
		    Color color = ColorPalette.getColor(labelColor);
		    int r = color.getRed(); 
		    int g = color.getGreen();
		    int b = color.getBlue();
		    int alpha = 255;
		    color = new Color(r, g, b, alpha);

		    // Unrecognized style strings fall through to 0, which is Font.PLAIN; "Bold-Italic"
		    // gives BOLD 1 plus ITALIC 2, so 3.
		    int fontStyle = 0;
		    if (labelStyle.equals("Italic")) {
			fontStyle = Font.ITALIC;
		    } else if (labelStyle.equals("Bold")) {
			fontStyle = Font.BOLD;
		    } else if (labelStyle.equals("Bold-Italic")) {
			fontStyle = Font.BOLD + Font.ITALIC;
		    }

		    if (plot instanceof CategoryPlot) {
			CategoryTextAnnotation annotation = 
			new CategoryTextAnnotation(text, stringDataX, dataY);
			annotation.setFont(new Font(fontName, fontStyle, fontSize));
			annotation.setPaint(color);
			// TOP_LEFT puts the top-left corner of the text at the data point, so the text hangs
			// below and to the right of it.
			annotation.setTextAnchor(TextAnchor.TOP_LEFT);
			CategoryPlot categoryPlot = (CategoryPlot)plot;
			categoryPlot.addAnnotation(annotation);
		    } else {
			XYTextAnnotation annotation = new XYTextAnnotation(text, dataX, dataY);
			annotation.setFont(new Font(fontName, fontStyle, fontSize));
			annotation.setPaint(color);
			annotation.setTextAnchor(TextAnchor.TOP_LEFT);
			XYPlot xyPlot = (XYPlot)plot;
			xyPlot.addAnnotation(annotation);
		    }
		}

		i++;
	    }
	}
    }

    /**
     * Adds one marker per line. align true makes a domain marker and false a range marker. The
     * opacity becomes the color's alpha, which java.awt.Color accepts only in 0 to 255.
     */
    public void addGraphMarklines(List<GraphMarkline> graphMarklines, Plot plot) {
	if (graphMarklines != null) {
	    Iterator iterator = graphMarklines.iterator();
	    int i = 0;
	    while (iterator.hasNext()) {
		GraphMarkline graphMarkline = (GraphMarkline)iterator.next();
		float marklineWidth = Float.valueOf(graphMarkline.getWidth());
		String marklineColor = graphMarkline.getColor();
		String marklineType = graphMarkline.getType();
		boolean marklineAlign = graphMarkline.getAlign();
		int marklineOpacity = graphMarkline.getOpacity();

		Color color = ColorPalette.getColor(marklineColor);
		int r = color.getRed(); 
		int g = color.getGreen();
		int b = color.getBlue();
		color = new Color(r, g, b, marklineOpacity);

		// Only a category plot with align true gets a CategoryMarker keyed by the value string;
		// every other case parses the value as a number for a ValueMarker.
		Marker marker = null;
		if (plot instanceof XYPlot) {
		    double marklineValue = Double.valueOf(graphMarkline.getValue());
		    System.out.printf("i, value = %d, %f\n", i, marklineValue);
		    marker = new ValueMarker(marklineValue);
		} else {
		    if (marklineAlign) {
			String marklineValue = graphMarkline.getValue();
			System.out.printf("i, value = %d, %s\n", i, marklineValue);
			marker = new CategoryMarker(marklineValue);
		    } else {
			double marklineValue = Double.valueOf(graphMarkline.getValue());
			System.out.printf("i, value = %d, %f\n", i, marklineValue);
			marker = new ValueMarker(marklineValue);
		    }
		}
		// Every branch above assigns a marker, so it is non-null here.
		marker.setPaint(color);

		// Dash lengths grow with the width: width 1 gives dash 10 and gap 6, and width 3 gives 16
		// and 10. Dotted width 1 gives 2 and 3, and width 3 gives 3 and 5.
		if (marklineType.equals("Dashed")) {
		    marker.setStroke(new BasicStroke(marklineWidth, BasicStroke.CAP_ROUND,
		    BasicStroke.JOIN_ROUND, marklineWidth, 
		    new float[]{10.0f + (marklineWidth - 1.0f) * 3.0f, 
		    6.0f + (marklineWidth - 1.0f) * 2.0f}, 0.0f));
		} else if (marklineType.equals("Dotted")) {
		    marker.setStroke(new BasicStroke(marklineWidth, BasicStroke.CAP_ROUND, 
		    BasicStroke.JOIN_ROUND, marklineWidth, 
		    new float[]{2.0f + (marklineWidth - 1.0f) * 0.5f, 
		    3.0f + (marklineWidth - 1.0f) * 1.0f}, 0.0f));
		} else {
		    marker.setStroke(new BasicStroke(marklineWidth));
		}

		System.out.printf("marklineAlign = %b\n", marklineAlign);
		// These casts match the construction above: align on an XY plot gives a ValueMarker, align
		// on a category plot gives a CategoryMarker, and no align gives a ValueMarker on either
		// plot.
		if (marklineAlign) {
		    if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot)plot;
			xyPlot.addDomainMarker((ValueMarker)marker);
		    } else {
			CategoryPlot categoryPlot = (CategoryPlot)plot;
			categoryPlot.addDomainMarker((CategoryMarker)marker); 
		    }
		} else {
		    if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot)plot;
			xyPlot.addRangeMarker((ValueMarker)marker);
		    } else {
			CategoryPlot categoryPlot = (CategoryPlot)plot;
			categoryPlot.addRangeMarker((ValueMarker)marker);
		    }
		}
		i++;
	    }
	}
    }

    /**
     * Adds one shape or line annotation per marker area. Known shape types are built at (x, y)
     * with the given width and height and rotated about their center. Any other type becomes a
     * line segment.
     */
    public void addGraphMarkareas(List<GraphMarkarea> graphMarkareas, XYPlot plot) {
	if (graphMarkareas != null) {
	    Iterator iterator = graphMarkareas.iterator();
	    int i = 0;
	    while (iterator.hasNext()) {
		GraphMarkarea graphMarkarea = (GraphMarkarea)iterator.next();
		String shapeType = graphMarkarea.getShapeType();
		double shapeCoordX = Double.valueOf(graphMarkarea.getShapeCoordX());
		double shapeCoordY = Double.valueOf(graphMarkarea.getShapeCoordY());
		double shapeWidth = Double.valueOf(graphMarkarea.getShapeWidth());
		double shapeHeight = Double.valueOf(graphMarkarea.getShapeHeight());

		// The angle is an integer number of degrees, widened to double for computeRotatedShape.
		double shapeAngle = graphMarkarea.getShapeAngle();

		float outlineThickness = Float.valueOf(graphMarkarea.getOutlineThickness());
		String outlineColorString = graphMarkarea.getOutlineColor();
		String outlineType = graphMarkarea.getOutlineType();
		String fillColorString = graphMarkarea.getFillColor();
		int fillOpacity = graphMarkarea.getFillOpacity();

		Color outlineColor = ColorPalette.getColor(outlineColorString);
		int r = outlineColor.getRed(); 
		int g = outlineColor.getGreen();
		int b = outlineColor.getBlue();
		int alpha = 255;
		// The outline is forced opaque; only the fill takes the stored opacity as its alpha.
		outlineColor = new Color(r, g, b, alpha);

		Color fillColor = ColorPalette.getColor(fillColorString);
		int rFillColor = fillColor.getRed(); 
		int gFillColor = fillColor.getGreen();
		int bFillColor = fillColor.getBlue();
		fillColor = new Color(rFillColor, gFillColor, bFillColor, fillOpacity);

		BasicStroke basicStroke;
		// Same dash and dot scaling as the marker lines, driven by the outline thickness.
		if (outlineType.equals("Dashed")) {
		    basicStroke = new BasicStroke(outlineThickness, BasicStroke.CAP_ROUND,
		    BasicStroke.JOIN_ROUND, outlineThickness, 
		    new float[]{10.0f + (outlineThickness - 1.0f) * 3.0f, 
		    6.0f + (outlineThickness - 1.0f) * 2.0f}, 0.0f);
		} else if (outlineType.equals("Dotted")) {
		    basicStroke = new BasicStroke(outlineThickness, BasicStroke.CAP_ROUND, 
		    BasicStroke.JOIN_ROUND, outlineThickness,
		    new float[]{2.0f + (outlineThickness - 1.0f) * 0.5f, 
		    3.0f + (outlineThickness - 1.0f) * 1.0f}, 0.0f);
		} else {
		    basicStroke = new BasicStroke(outlineThickness);
		}

		if (shapeType.equals("Ellipse")) {
		    Shape shape = new Ellipse2D.Double(shapeCoordX, 
		    shapeCoordY, shapeWidth, shapeHeight);
		    Shape rotatedShape = computeRotatedShape(shapeCoordX, 
		    shapeCoordY, shapeWidth, shapeHeight, shapeAngle, plot, shape);
		    XYShapeAnnotation annotation = new XYShapeAnnotation(rotatedShape, 
		    basicStroke, outlineColor, fillColor);
		    plot.addAnnotation(annotation);
		} else if (shapeType.equals("Rectangle")) {
		    Shape shape = new Rectangle2D.Double(shapeCoordX, 
		    shapeCoordY, shapeWidth, shapeHeight);
		    Shape rotatedShape = computeRotatedShape(shapeCoordX, 
		    shapeCoordY, shapeWidth, shapeHeight, shapeAngle, plot, shape);
		    XYShapeAnnotation annotation = new XYShapeAnnotation(rotatedShape, 
		    basicStroke, outlineColor, fillColor);
		    plot.addAnnotation(annotation);
		} else if (shapeType.equals("Triangle")) {
		    // The triangle's base runs along y from x to x+w, and its apex sits at the middle of
		    // the base, h away. For x=0, y=0, w=4, h=2 the points are (0,0), (2,2), (4,0).
		    double x0 = shapeCoordX;
		    double y0 = shapeCoordY;
		    double x2 = shapeCoordX + shapeWidth;
		    double y2 = shapeCoordY;
		    double x1 = shapeCoordX + (shapeWidth / 2.0);
		    double y1 = shapeCoordY + shapeHeight;
		    Shape shape = new CustomShape(
		                  new Point2D.Double(x0, y0),
				  new Point2D.Double(x1, y1),
				  new Point2D.Double(x2, y2)
				  );
		    Shape rotatedShape = computeRotatedShape(shapeCoordX, 
		    shapeCoordY, shapeWidth, shapeHeight, shapeAngle, plot, shape);
		    XYShapeAnnotation annotation = new XYShapeAnnotation(rotatedShape, 
		    basicStroke, outlineColor, fillColor);
		    plot.addAnnotation(annotation);
		} else if (shapeType.equals("Arrow")) {
		    // The arrow points toward +x. The shaft takes w/φ of the length and h/φ of the height,
		    // with φ about 1.618. For w=h=10 it gives segmentX 6.18 and segmentY 1.91, so the
		    // points are (0,1.91), (6.18,1.91), (6.18,0), (10,5), (6.18,10), (6.18,8.09),
		    // (0,8.09).
		    double goldenRatio = (1.0 + Math.sqrt(5.0)) / 2.0;
		    double segmentX = shapeWidth / goldenRatio;
		    double segmentY = shapeHeight * (1.0 - (1.0 / goldenRatio)) / 2.0;
		    double x0 = shapeCoordX;
		    double y0 = shapeCoordY + segmentY;
		    double x1 = shapeCoordX + segmentX;
		    double y1 = y0;
		    double x2 = x1;
		    double y2 = shapeCoordY;
		    double x3 = shapeCoordX + shapeWidth;
		    double y3 = shapeCoordY + (shapeHeight / 2.0);
		    double x4 = x1;
		    double y4 = shapeCoordY + shapeHeight;
		    double x5 = x1;
		    double y5 = y4 - segmentY;
		    double x6 = x0;
		    double y6 = y5;
		    Shape shape = new CustomShape(
		                  new Point2D.Double(x0, y0),
				  new Point2D.Double(x1, y1),
				  new Point2D.Double(x2, y2),
				  new Point2D.Double(x3, y3),
				  new Point2D.Double(x4, y4),
				  new Point2D.Double(x5, y5),
				  new Point2D.Double(x6, y6)
				  );
		    Shape rotatedShape = computeRotatedShape(shapeCoordX, 
		    shapeCoordY, shapeWidth, shapeHeight, shapeAngle, plot, shape);
		    XYShapeAnnotation annotation = new XYShapeAnnotation(rotatedShape, 
		    basicStroke, outlineColor, fillColor);
		    plot.addAnnotation(annotation);
		} else { // Line segment:
		    // The segment runs from (x, y) to (x+w, y+h), is not rotated and has no fill.
		    XYLineAnnotation annotation = new XYLineAnnotation(shapeCoordX, 
		    shapeCoordY, shapeCoordX + shapeWidth, shapeCoordY + shapeHeight, 
		    basicStroke, outlineColor);
		    plot.addAnnotation(annotation);
		}
		i++;
	    }
	}
    }

    /**
     * Closed polygon through the given points in order; closePath joins the last point back to the
     * first. The constructor reads points[0], so it needs at least one point.
     */
    private class CustomShape extends Path2D.Double 
    {
	public CustomShape(Point2D... points)
	{
	    moveTo(points[0].getX(), points[0].getY());
	    for(int i = 0; i < points.length; i++) {
		lineTo(points[i].getX(), points[i].getY());
	    }
	    closePath();
	}
    }

    // Compute the rotated shape:
    private Shape computeRotatedShape(double shapeCoordX, double shapeCoordY, 
    double shapeWidth, double shapeHeight, double angle, XYPlot plot, Shape shape) {
	// Rotates the shape about its center so that it turns rigidly on an assumed 11 by 8.5 page
	// instead of in data units, which differ per axis. It casts both axes to NumberAxis and reads
	// their current ranges.
	double angleRadians = Math.toRadians(angle);

	NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
	Range domainAxisRange = domainAxis.getRange();
	double lowerX = domainAxisRange.getLowerBound();
	double upperX = domainAxisRange.getUpperBound();
	double pixelLowerX = 0.0;
	double pixelUpperX = 1.0;

	NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
	Range rangeAxisRange = rangeAxis.getRange();
	double lowerY = rangeAxisRange.getLowerBound();
	double upperY = rangeAxisRange.getUpperBound();
	double pixelLowerY = 0.0;
	double pixelUpperY = 1.0;

	// The plot is taken as 11 wide and 8.5 high, swapped for horizontal orientation. The 0-to-1
	// pixel bounds make each scale simply page size divided by axis span.
	double xSize = 11.0;
	double ySize = 8.5;
	PlotOrientation orientation = plot.getOrientation();
	if (orientation == PlotOrientation.HORIZONTAL) {
	    xSize = 8.5;
	    ySize = 11.0;
	}

	// For an x range of 0 to 100 and a y range of 0 to 10, scaleX is 0.11 and scaleY is 0.85 page
	// units per data unit.
	double scaleX = ((pixelUpperX - pixelLowerX) * 
	xSize) / (upperX - lowerX);
	double scaleY = ((pixelUpperY - pixelLowerY) * 
	ySize) / (upperY - lowerY);

	double xCenter = shapeCoordX + (shapeWidth / 2.0);
	double yCenter = shapeCoordY + (shapeHeight / 2.0);

	AffineTransform at = new AffineTransform();
	// Moving the center to the origin makes the matrix below turn the shape about its own center
	// rather than about the data origin.
	at.setToTranslation(-xCenter, -yCenter);
	Shape translatedShape = at.createTransformedShape(shape);

	// In page units u = scaleX*x and v = scaleY*y, the matrix sends (u, v) to (u·cos + v·sin,
	// −u·sin + v·cos), then adds the center back. With the scales above, at 90 degrees the offset
	// (1, 0) becomes (0, −0.129), which is 0.11 page units in both cases.
	double m00 = Math.cos(angleRadians);
	double m01 = (scaleY * Math.sin(angleRadians)) / scaleX;
	double m10 = (-scaleX * Math.sin(angleRadians)) / scaleY;
	double m11 = Math.cos(angleRadians);
	double m02 = xCenter;
	double m12 = yCenter;
	AffineTransform at2 = new AffineTransform();
	// AffineTransform.setTransform takes its arguments in m00, m10, m01, m11, m02, m12 order,
	// which is why m10 comes before m01 here.
	at2.setTransform(m00, m10, m01, m11, m02, m12);
	Shape rotatedShape = at2.createTransformedShape(translatedShape);

	return rotatedShape;
    }

}
