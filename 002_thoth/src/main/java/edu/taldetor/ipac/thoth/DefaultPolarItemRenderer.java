/*
 * Extends jfreechart's polar renderer with two per-series flags, held in BooleanLists, for whether
 * point shapes are shown and whether they are filled. Each setter stores its flag and fires a
 * change event. Each getter falls back to a default when no flag is stored for that series.
 * drawSeries builds one path through the series points and fills or strokes it. It then walks the
 * same path's vertices, placing a shape at each and, when rendering info is collected, adding an
 * entity for each shape inside the data area.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.BooleanList;
import org.jfree.util.ShapeUtilities;

/**
 * jfreechart's polar renderer with the data-point shapes shown or hidden, and filled or drawn as
 * outlines, for each series. A series with no setting of its own follows setShapesVisible, and
 * its shapes are filled.
 */
public class DefaultPolarItemRenderer extends org.jfree.chart.renderer.DefaultPolarItemRenderer {

    /**
     * Entries are null for series that were never set, and this is what triggers the getters'
     * fallbacks.
     */
    private BooleanList seriesShapesVisible = new BooleanList();
    private BooleanList seriesShapesFilled = new BooleanList();

    public DefaultPolarItemRenderer() {
        super();
    }

    /**
     * fireChangeEvent notifies the renderer's listeners, so a chart using it redraws.
     */
    public void setSeriesShapesVisible(int series, boolean flag) {
        seriesShapesVisible.setBoolean(series, Boolean.valueOf(flag));
        fireChangeEvent();
    }

    public void setSeriesShapesFilled(int series, boolean flag) {
        seriesShapesFilled.setBoolean(series, Boolean.valueOf(flag));
        fireChangeEvent();
    }

    public boolean getSeriesShapesVisible(int series) {
        Boolean flag = seriesShapesVisible.getBoolean(series);
        // An unset series follows the renderer-wide getShapesVisible.
        return (flag != null) ? flag.booleanValue() : getShapesVisible();
    }

    public boolean getSeriesShapesFilled(int series) {
        Boolean flag = seriesShapesFilled.getBoolean(series);
        // An unset series gets filled shapes.
        return (flag != null) ? flag.booleanValue() : true;
    }

    /**
     * Draws the series as jfreechart does (the line through the points, the area filled when the
     * series is filled), then the shapes at the points as the series settings ask.
     */
    @Override
    public void drawSeries(Graphics2D g2, Rectangle2D dataArea, PlotRenderingInfo info,
            PolarPlot plot, XYDataset dataset, int seriesIndex) {

        int numPoints = dataset.getItemCount(seriesIndex);
        // Returning here matters because closing an empty GeneralPath throws
        // IllegalPathStateException.
        if (numPoints == 0) {
            return;
        }
        GeneralPath poly = new GeneralPath();
        ValueAxis axis = plot.getAxisForDataset(plot.indexOf(dataset));
        // The x value is the angle and the y value is the radius. The first point starts the path
        // and each later point extends it.
        for (int i = 0; i < numPoints; i++) {
            double theta = dataset.getXValue(seriesIndex, i);
            double radius = dataset.getYValue(seriesIndex, i);
            Point p = plot.translateToJava2D(theta, radius, axis, dataArea);
            if (i == 0) {
                poly.moveTo(p.x, p.y);
            } else {
                poly.lineTo(p.x, p.y);
            }
        }
        if (getConnectFirstAndLastPoint()) {
            poly.closePath();
        }

        g2.setPaint(lookupSeriesPaint(seriesIndex));
        g2.setStroke(lookupSeriesStroke(seriesIndex));
        if (isSeriesFilled(seriesIndex)) {
            // The fill composite is restored afterwards so that the outline and shapes are not
            // drawn with it.
            Composite savedComposite = g2.getComposite();
            g2.setComposite(getFillComposite());
            g2.fill(poly);
            g2.setComposite(savedComposite);
            if (getDrawOutlineWhenFilled()) {
                g2.setPaint(lookupSeriesOutlinePaint(seriesIndex));
                g2.draw(poly);
            }
        } else {
            g2.draw(poly);
        }

        // With shapes hidden, only the line or area is drawn and no entities are added.
        if (!getSeriesShapesVisible(seriesIndex)) {
            return;
        }
        EntityCollection entities = null;
        // Entities are gathered only when the caller passed rendering info whose owner holds an
        // entity collection.
        if (info != null && info.getOwner() != null) {
            entities = info.getOwner().getEntityCollection();
        }
        boolean shapesFilled = getSeriesShapesFilled(seriesIndex);
        PathIterator pi = poly.getPathIterator(null);
        int i = 0;
        // The close segment added by closePath is skipped, so i counts only vertices and equals
        // the dataset item index of each point.
        while (!pi.isDone()) {
            float[] coords = new float[6];
            int segType = pi.currentSegment(coords);
            pi.next();
            if (segType != PathIterator.SEG_LINETO && segType != PathIterator.SEG_MOVETO) {
                continue;
            }
            // The coordinates come from integer Points, so rounding returns them unchanged.
            int x = Math.round(coords[0]);
            int y = Math.round(coords[1]);
            Shape shape = ShapeUtilities.createTranslatedShape(getItemShape(seriesIndex, i++), x, y);
            if (shapesFilled) {
                // With getUseFillPaint, the shape is filled with the series fill paint; otherwise
                // it uses the line paint.
                g2.setPaint(getUseFillPaint() ? lookupSeriesFillPaint(seriesIndex) : lookupSeriesPaint(seriesIndex));
                g2.fill(shape);
                // Shape outlines follow the same rule as the area outline: drawn only when the
                // series area is filled and outlines are enabled.
                if (isSeriesFilled(seriesIndex) && getDrawOutlineWhenFilled()) {
                    g2.setPaint(lookupSeriesOutlinePaint(seriesIndex));
                    g2.setStroke(lookupSeriesOutlineStroke(seriesIndex));
                    g2.draw(shape);
                }
            } else {
                g2.setPaint(lookupSeriesPaint(seriesIndex));
                g2.setStroke(lookupSeriesOutlineStroke(seriesIndex));
                g2.draw(shape);
            }
            // i was already advanced when the shape was made, so i - 1 is this point's item index.
            // Points outside dataArea get no entity.
            if (entities != null && AbstractXYItemRenderer.isPointInRect(dataArea, x, y)) {
                addEntity(entities, shape, dataset, seriesIndex, i - 1, x, y);
            }
        }
    }
}
