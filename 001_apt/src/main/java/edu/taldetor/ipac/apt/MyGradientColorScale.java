package edu.taldetor.ipac.apt;

import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.renderer.ColorScale;
import org.jfree.chart3d.renderer.GradientColorScale;

import java.awt.Color;

/**
 * Maps values in the range linearly from the low color to the high color. Values outside the
 * range take the nearest end color.
 */
public class MyGradientColorScale extends GradientColorScale implements ColorScale {

    public MyGradientColorScale(Range range, Color lowColor, Color highColor) {
        super(range, lowColor, highColor);
    }
}
