/*
 * Builds the legend of a chart3d surface chart. createLegend takes the color scale from the plot's
 * renderer and copies the chart style's font, colors and anchor into one ColorScaleElement that
 * the builder owns. The element measures itself from the bar size and the wider of its two
 * formatted end values. It draws the bar one pixel stripe at a time, coloring each stripe by
 * mapping the stripe's centre fraction into the scale's range, and writes the minimum and maximum
 * at the ends. Because createLegend hands back the same element every time, a format set on it
 * survives redraws. The element's scale must be set by createLegend before it is measured or
 * drawn.
 */
package edu.taldetor.ipac.thoth.orson;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jfree.chart3d.Orientation;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.graphics2d.Anchor2D;
import org.jfree.chart3d.legend.LegendBuilder;
import org.jfree.chart3d.plot.Plot3D;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart3d.renderer.ColorScale;
import org.jfree.chart3d.renderer.ColorScaleRenderer;
import org.jfree.chart3d.style.ChartStyle;
import org.jfree.chart3d.table.AbstractTableElement;
import org.jfree.chart3d.table.ElementDimension;
import org.jfree.chart3d.table.TableElement;
import org.jfree.chart3d.table.TableElementOnDraw;
import org.jfree.chart3d.table.TableElementVisitor;

/**
 * Legend builder for a surface chart: a bar of the renderer's color scale with its lower and
 * upper values written at the ends. Unlike the library's builder, it keeps one legend element
 * whose number format can be changed (getColorScaleElement().setFormatter("0.00")).
 */
public class ColorScaleLegendBuilder implements LegendBuilder, Serializable {

    /**
     * One element shared by every createLegend call; final, so getColorScaleElement always returns
     * the object that is drawn.
     */
    private final ColorScaleElement colorScaleElement = new ColorScaleElement();

    public ColorScaleLegendBuilder() {
    }

    /**
     * The legend element; the same object is drawn at every redraw, so a format set on it shows
     * the next time the chart is drawn.
     */
    public ColorScaleElement getColorScaleElement() {
        return colorScaleElement;
    }

    /**
     * Returns the legend for the color scale of the plot's renderer, or null when the plot has
     * none.
     */
    @Override
    public TableElement createLegend(Plot3D plot, Anchor2D anchor, Orientation orientation,
            ChartStyle style) {
        // Only an XYZPlot whose renderer is a ColorScaleRenderer has a scale to show; any other
        // plot gets null, which means no legend.
        if (!(plot instanceof XYZPlot)) {
            return null;
        }
        Object renderer = ((XYZPlot) plot).getRenderer();
        if (!(renderer instanceof ColorScaleRenderer)) {
            return null;
        }
        // The shared element is updated in place rather than replaced, so a caller's formatter is
        // kept, while scale, orientation and style values are overwritten on each call.
        ColorScaleElement element = colorScaleElement;
        element.scale = ((ColorScaleRenderer) renderer).getColorScale();
        element.orientation = orientation;
        element.font = style.getLegendItemFont();
        element.textColor = style.getLegendItemColor();
        element.setBackgroundColor(style.getLegendItemBackgroundColor());
        element.setRefPoint(anchor.getRefPt());
        return element;
    }

    /**
     * The color bar with the range's end values beside it (vertical) or below it (horizontal).
     */
    public static class ColorScaleElement extends AbstractTableElement implements TableElement {

        /**
         * Null until createLegend sets it; labels, preferredSize and draw all read it.
         */
        private ColorScale scale;
        private Orientation orientation = Orientation.VERTICAL;
        /**
         * The bar's thickness across and its length along, in pixels; the length also sets how
         * many color stripes are drawn.
         */
        private double barWidth = 16.0;
        private double barLength = 140.0;
        private double textOffset = 4.0;
        private java.awt.Font font = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
        private Color textColor = Color.BLACK;
        /**
         * Two decimals by default, so a range of 0.1234 to 5 is labelled "0.12" and "5.00".
         */
        private NumberFormat formatter = new DecimalFormat("0.00");

        /**
         * Sets the DecimalFormat pattern of the end values.
         */
        public void setFormatter(String pattern) {
            // DecimalFormat rejects a malformed pattern with IllegalArgumentException, and the old
            // formatter then stays in place.
            formatter = new DecimalFormat(pattern);
        }

        /**
         * Returns the minimum and the maximum of the current range, in that order.
         */
        private String[] labels() {
            Range r = scale.getRange();
            return new String[] {formatter.format(r.getMin()), formatter.format(r.getMax())};
        }

        @Override
        public Dimension2D preferredSize(Graphics2D g2, Rectangle2D bounds,
                Map<String, Object> constraints) {
            g2.setFont(font);
            FontMetrics fm = g2.getFontMetrics();
            String[] labels = labels();
            // Room is reserved for the wider label, so either end fits.
            int textWidth = Math.max(fm.stringWidth(labels[0]), fm.stringWidth(labels[1]));
            Insets insets = getInsets();
            double w, h;
            // When vertical, labels sit beside the bar and one text height is added, half above
            // and half below, for the labels centred on the bar ends. For example, with labels 30
            // px wide and text 15 px high, the size is 16 + 4 + 30 = 50 by 140 + 15 = 155, plus
            // insets. When horizontal, each label overhangs a bar end by half its width, and
            // barLength + textWidth covers both halves.
            if (orientation == Orientation.VERTICAL) {
                w = barWidth + textOffset + textWidth;
                h = barLength + fm.getHeight();
            } else {
                w = barLength + textWidth;
                h = barWidth + textOffset + fm.getHeight();
            }
            return new ElementDimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
        }

        @Override
        public List<Rectangle2D> layoutElements(Graphics2D g2, Rectangle2D bounds,
                Map<String, Object> constraints) {
            // The element is placed at the top-left of bounds at its preferred size, cut down to
            // bounds when that is smaller.
            Dimension2D size = preferredSize(g2, bounds, constraints);
            List<Rectangle2D> result = new ArrayList<Rectangle2D>(1);
            result.add(new Rectangle2D.Double(bounds.getX(), bounds.getY(),
                    Math.min(size.getWidth(), bounds.getWidth()),
                    Math.min(size.getHeight(), bounds.getHeight())));
            return result;
        }

        @Override
        public void draw(Graphics2D g2, Rectangle2D bounds) {
            draw(g2, bounds, null);
        }

        @Override
        public void draw(Graphics2D g2, Rectangle2D bounds, TableElementOnDraw onDrawHandler) {
            if (onDrawHandler != null) {
                onDrawHandler.beforeDraw(this, g2, bounds);
            }
            // The clip is saved here and restored after drawing, so clipping to this element does
            // not carry over to the rest of the chart.
            Shape savedClip = g2.getClip();
            g2.clip(bounds);
            Rectangle2D r = layoutElements(g2, bounds, null).get(0);
            if (getBackground() != null) {
                getBackground().fill(g2, r);
            }
            g2.setFont(font);
            FontMetrics fm = g2.getFontMetrics();
            String[] labels = labels();
            Insets insets = getInsets();
            Range range = scale.getRange();
            double x0 = r.getX() + insets.left;
            double y0 = r.getY() + insets.top;
            // One stripe per pixel of bar length, 140 stripes by default.
            int n = (int) barLength;
            if (orientation == Orientation.VERTICAL) {
                // The upper value is at the top of the bar.
                y0 += fm.getHeight() / 2.0;
                for (int k = 0; k < n; k++) {
                    // Stripe k takes the colour at fraction (k + 0.5) / n of the range, inverted
                    // here so that the top shows the maximum. With n = 140, stripe 0 sits at about
                    // 0.996 of the range.
                    g2.setColor(scale.valueToColor(range.value(1.0 - (k + 0.5) / n)));
                    g2.fill(new Rectangle2D.Double(x0, y0 + k, barWidth, 1.0));
                }
                g2.setColor(textColor);
                float tx = (float) (x0 + barWidth + textOffset);
                // The baseline is dropped by half the ascent, so each label is roughly centred on
                // its bar end.
                float half = fm.getAscent() / 2.0f;
                g2.drawString(labels[1], tx, (float) y0 + half);
                g2.drawString(labels[0], tx, (float) (y0 + barLength) + half);
            } else {
                // The bar is shifted right by half the minimum label's width, so that label,
                // centred under the bar's start, stays inside the element.
                x0 += fm.stringWidth(labels[0]) / 2.0;
                for (int k = 0; k < n; k++) {
                    g2.setColor(scale.valueToColor(range.value((k + 0.5) / n)));
                    g2.fill(new Rectangle2D.Double(x0 + k, y0, 1.0, barWidth));
                }
                g2.setColor(textColor);
                // The labels' baseline sits below the bar by the offset plus one ascent.
                float ty = (float) (y0 + barWidth + textOffset + fm.getAscent());
                g2.drawString(labels[0], (float) (x0 - fm.stringWidth(labels[0]) / 2.0), ty);
                g2.drawString(labels[1], (float) (x0 + barLength - fm.stringWidth(labels[1]) / 2.0), ty);
            }
            g2.setClip(savedClip);
            if (onDrawHandler != null) {
                onDrawHandler.afterDraw(this, g2, bounds);
            }
        }

        @Override
        public void receive(TableElementVisitor visitor) {
            visitor.visit(this);
        }
    }
}
