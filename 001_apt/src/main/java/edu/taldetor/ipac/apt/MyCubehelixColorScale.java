/*
 * Maps numbers in a range to colours along a cubehelix curve, a path that spirals around the grey
 * diagonal from dark to light. It keeps one computed Color per level in a 255-entry array, filled
 * on first use. valueToColor clamps out-of-range values, turns the value into a level index, then
 * computes and stores that level's RGB. The low and high colours must not be null, and they are
 * used only by the getters and by equals.
 */
package edu.taldetor.ipac.apt;

import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.renderer.AbstractColorScale;
import org.jfree.chart3d.renderer.ColorScale;
import org.jfree.chart3d.internal.Args;

import java.awt.Color;

public class MyCubehelixColorScale extends AbstractColorScale  implements ColorScale {
    
	private Color lowColor;
    private Color highColor;
    private Color[] colors;
    
    public MyCubehelixColorScale(Range range, Color lowColor, Color highColor) {
        super(range);
        Args.nullNotPermitted(lowColor, "lowColor");
        Args.nullNotPermitted(highColor, "highColor");
        this.lowColor = lowColor;
        this.highColor = highColor;
        //colors are filled in lazily by valueToColor()
        this.colors = new Color[255];
    }
    public Color getLowColor() {
        return this.lowColor;
    }
    public Color getHighColor() {
        return this.highColor;
    }
    
    public int getSampleCount() {
        return this.colors.length;
    }
    
    /**
     * A value below the minimum or above the maximum is replaced by that bound, so every input
     * lands on a valid index.
     */
    public Color valueToColor(double value) {
        Range r = getRange();
        if (value < r.getMin()) {
            return valueToColor(r.getMin());
        }
        else if (value > r.getMax()) {
            return valueToColor(r.getMax());
        }
        else {
            double fraction = getRange().percent(value);
            // The fraction is scaled to 0..254 and truncated. For example, with range 0..100 a
            // value of 50 gives fraction 0.5 and index (int)(0.5*254)=127.
            int i = (int) (fraction * (this.colors.length - 1));
            if (this.colors[i] == null) {
            	//cubehelix color for this level
            	int NLEVELS = 256;
            	double   start = 0.5, rots = -1.5;
            	// This is the position along the helix for level i. For i=127, fract = 126/255 ≈
            	// 0.494, so the base grey is near mid-brightness and amp is near its peak of
            	// 0.125.
            	double   fract = (i-1)/(double)(NLEVELS-1);
            	double   angle = 2.0*Math.PI*(start/3 + 1 + rots*fract);
            	double   amp = fract*(1-fract)/2;
            	double   red = fract + amp*(-0.14861*Math.cos(angle) + 1.78277*Math.sin(angle));
            	double   grn = fract + amp*(-0.29227*Math.cos(angle) - 0.90649*Math.sin(angle));
            	double   blu = fract + amp*( 1.97294*Math.cos(angle));
            	// The helix swing can push a channel outside 0..1, and java.awt.Color rejects int
            	// components outside 0..255, so each channel is clamped first.
            	if (red < 0.0 ) red = 0.0;
            	if (red > 1.0 ) red = 1.0;
            	if (grn < 0.0 ) grn = 0.0;
            	if (grn > 1.0 ) grn = 1.0;
            	if (blu < 0.0 ) blu = 0.0;
            	if (blu > 1.0 ) blu = 1.0;
            	int ired = (int)(red * 255.0);
            	int igrn = (int)(grn * 255.0);
            	int iblu = (int)(blu * 255.0);
            	this.colors[i] = new Color(ired, igrn, iblu);
            }
            return this.colors[i];
        }
    }
    
    /**
     * Two scales are equal when their low and high colours match and the superclass equality
     * holds. The cached colour array is not compared.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MyCubehelixColorScale)) {
            return false;
        }
        MyCubehelixColorScale that = (MyCubehelixColorScale) obj;
        if (!this.lowColor.equals(that.lowColor)) {
            return false;
        }
        if (!this.highColor.equals(that.highColor)) {
            return false;
        }
        return super.equals(obj);
    }
}
