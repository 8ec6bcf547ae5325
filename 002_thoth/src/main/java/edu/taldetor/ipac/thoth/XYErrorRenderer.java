/*
 * Extends jfreechart's XYErrorRenderer so that X and Y error bars can be switched per series, with
 * the renderer-wide setDrawXError and setDrawYError as the fallback for a series that has no
 * switch of its own. drawItem draws the chosen bars itself on pass 0 from an IntervalXYDataset's
 * start and end values. It then runs the line and item passes of XYLineAndShapeRenderer directly,
 * so the superclass drawItem, which would draw bars again from the global switches, is never
 * reached. The setters fire a change event so that a chart listening to the renderer redraws.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.BooleanList;

/**
 * jfreechart's error-bar renderer with X and Y error bars switched on or off for each series. A
 * series with no switch of its own follows setDrawXError and setDrawYError.
 */
public class XYErrorRenderer extends org.jfree.chart.renderer.xy.XYErrorRenderer {

    /**
     * Switches indexed by series number; an index never set reads back as null, which the getters
     * take to mean "follow the global switch".
     */
    private BooleanList seriesXError = new BooleanList();
    private BooleanList seriesYError = new BooleanList();

    public XYErrorRenderer() {
        super();
    }

    /**
     * After storing the flag, fireChangeEvent notifies the renderer's listeners so the chart
     * repaints with the new setting.
     */
    public void setSeriesXError(int series, boolean flag) {
        seriesXError.setBoolean(series, Boolean.valueOf(flag));
        fireChangeEvent();
    }

    public void setSeriesYError(int series, boolean flag) {
        seriesYError.setBoolean(series, Boolean.valueOf(flag));
        fireChangeEvent();
    }

    /**
     * A series entry wins over the global switch. For example, after setSeriesXError(1, false) and
     * setDrawXError(true), series 1 gets no X bars while series 0 does.
     */
    public boolean getSeriesXError(int series) {
        Boolean flag = seriesXError.getBoolean(series);
        return (flag != null) ? flag.booleanValue() : getDrawXError();
    }

    public boolean getSeriesYError(int series) {
        Boolean flag = seriesYError.getBoolean(series);
        return (flag != null) ? flag.booleanValue() : getDrawYError();
    }

    /**
     * Draws the error bars that the series switches ask for on the first pass, then the lines
     * and shapes as XYLineAndShapeRenderer does.
     */
    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
            PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,
            XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {

        // A hidden item gets neither bars nor line nor shape.
        if (!getItemVisible(series, item)) {
            return;
        }
        // Bars are drawn only on pass 0, so each bar is drawn once even though drawItem runs once
        // per pass. A dataset without intervals has no start and end values, so it gets no bars at
        // all.
        if (pass == 0 && dataset instanceof IntervalXYDataset) {
            IntervalXYDataset ixyd = (IntervalXYDataset) dataset;
            if (getSeriesXError(series)) {
                // The X bar runs from the item's start x to its end x, both converted to screen
                // coordinates, at the screen position of its y.
                double xx0 = domainAxis.valueToJava2D(ixyd.getStartXValue(series, item), dataArea, plot.getDomainAxisEdge());
                double xx1 = domainAxis.valueToJava2D(ixyd.getEndXValue(series, item), dataArea, plot.getDomainAxisEdge());
                double yy = rangeAxis.valueToJava2D(ixyd.getYValue(series, item), dataArea, plot.getRangeAxisEdge());
                // In a vertical plot the domain lies along screen x, so the X bar is horizontal; a
                // horizontal plot turns it.
                drawErrorBar(g2, plot.getOrientation() == PlotOrientation.VERTICAL, xx0, xx1, yy, series, item);
            }
            if (getSeriesYError(series)) {
                double yy0 = rangeAxis.valueToJava2D(ixyd.getStartYValue(series, item), dataArea, plot.getRangeAxisEdge());
                double yy1 = rangeAxis.valueToJava2D(ixyd.getEndYValue(series, item), dataArea, plot.getRangeAxisEdge());
                double xx = domainAxis.valueToJava2D(ixyd.getXValue(series, item), dataArea, plot.getDomainAxisEdge());
                // The Y bar lies along screen y in a vertical plot, hence alongX is true only when
                // the plot is horizontal.
                drawErrorBar(g2, plot.getOrientation() == PlotOrientation.HORIZONTAL, yy0, yy1, xx, series, item);
            }
        }

        // The rest of XYLineAndShapeRenderer.drawItem; XYErrorRenderer's own would draw the bars
        // again from the global switches.
        if (isLinePass(pass)) {
            if (getItemLineVisible(series, item)) {
                if (getDrawSeriesLineAsPath()) {
                    drawPrimaryLineAsPath(state, g2, plot, dataset, pass, series, item, domainAxis, rangeAxis, dataArea);
                } else {
                    drawPrimaryLine(state, g2, plot, dataset, pass, series, item, domainAxis, rangeAxis, dataArea);
                }
            }
        } else if (isItemPass(pass)) {
            // Entities, which carry tooltips and mouse hits, are collected only when the rendering
            // info has an owner; otherwise null is passed on.
            EntityCollection entities = null;
            if (info != null && info.getOwner() != null) {
                entities = info.getOwner().getEntityCollection();
            }
            drawSecondaryPass(g2, plot, dataset, pass, series, item, domainAxis, dataArea, rangeAxis, crosshairState, entities);
        }
    }

    /**
     * Draws a bar from a0 to a1 at b, with a cap at each end. Along the screen x axis when
     * alongX, else along the screen y axis.
     */
    private void drawErrorBar(Graphics2D g2, boolean alongX, double a0, double a1, double b, int series, int item) {
        // Each cap is centred on the bar. For example, a cap length of 4 gives caps from b - 2 to
        // b + 2.
        double adj = getCapLength() / 2.0;
        Line2D line, cap1, cap2;
        if (alongX) {
            line = new Line2D.Double(a0, b, a1, b);
            cap1 = new Line2D.Double(a0, b - adj, a0, b + adj);
            cap2 = new Line2D.Double(a1, b - adj, a1, b + adj);
        } else {
            line = new Line2D.Double(b, a0, b, a1);
            cap1 = new Line2D.Double(b - adj, a0, b + adj, a0);
            cap2 = new Line2D.Double(b - adj, a1, b + adj, a1);
        }
        // The error paint and stroke are used when set; otherwise the item's own paint and stroke
        // are used, so the bars match their series.
        g2.setPaint(getErrorPaint() != null ? getErrorPaint() : getItemPaint(series, item));
        g2.setStroke(getErrorStroke() != null ? getErrorStroke() : getItemStroke(series, item));
        g2.draw(line);
        g2.draw(cap1);
        g2.draw(cap2);
    }
}
