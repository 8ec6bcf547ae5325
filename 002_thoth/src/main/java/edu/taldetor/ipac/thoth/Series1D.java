package edu.taldetor.ipac.thoth;

import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 *  Class for containing information on a data series.
 */
public class Series1D implements Serializable {

    /**
     * Each instance keeps references to the Swing widgets passed to its constructor, not their
     * values, so every getter returns the same live component the panel shows and reads its state
     * at call time.
     */
    private int seriesIndex;
    private JCheckBox symbolFilledCheckBox;
    private JTextField symbolSizeTextField;
    private JTextField seriesNameTextField;
    private JComboBox xAxisComboBox;
    private MyComboBox yAxisComboBox;
    private MyComboBox symbolShapeComboBox;
    private MyComboBox seriesColorComboBox;
    private MyComboBox lineTypeComboBox;
    private MyComboBox lineWidthComboBox;
    private JSlider seriesOpacitySlider;

    /**
     * Sets x axis, name, color, opacity and index only; line type, line width, symbol shape,
     * symbol size and fill stay null, so their getters return null for a series built this way.
     */
    public Series1D(
                    final JComboBox xAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final JSlider seriesOpacity,
                    final int index) {

        xAxisComboBox = xAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        seriesOpacitySlider    = seriesOpacity;
        seriesIndex            = index;
    }

    /**
     * Only x axis, name, color and index are set; the opacity slider stays null along with the
     * line and symbol widgets.
     */
    public Series1D(
                    final JComboBox xAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final int index) {

        xAxisComboBox = xAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        seriesIndex            = index;
    }

    /**
     * Symbol variant: every widget except the opacity slider is set, so getSeriesOpacitySlider
     * returns null here.
     */
    public Series1D(
                    final JComboBox xAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final MyComboBox lineType,
                    final MyComboBox lineWidth,
                    final JCheckBox filled,
                    final JTextField symbolSize,
                    final MyComboBox symbolShape,
                    final int index) {

        xAxisComboBox = xAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        lineTypeComboBox       = lineType;
        lineWidthComboBox	   = lineWidth;
        symbolFilledCheckBox   = filled;
        symbolSizeTextField    = symbolSize;
        symbolShapeComboBox    = symbolShape;
        seriesIndex            = index;
    }

    /**
     * Line variant: symbol shape, symbol size, the fill check box and the opacity slider stay
     * null.
     */
    public Series1D(
                    final JComboBox xAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final MyComboBox lineType,
                    final MyComboBox lineWidth,
                    final int index) {

        xAxisComboBox = xAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        lineTypeComboBox       = lineType;
        lineWidthComboBox	   = lineWidth;
        seriesIndex            = index;
    }

    /**
     * Returns the xAxisComboBox object.
     *
     * @return xAxisComboBox (JComboBox) - Gets the xAxisComboBox object.
     */
    public JComboBox getXAxisComboBox() {
        return xAxisComboBox;
    }
    
    /**
     * Returns the seriesNameTextField object.
     *
     * @return seriesNameTextField (JTextField) - Gets the seriesNameTextField object.
     */
    public JTextField getSeriesNameTextField() {
        return seriesNameTextField;
    }
    
    /**
     * Returns the symbolShapeComboBox object.
     *
     * @return symbolShapeComboBox (MyComboBox) - Gets the symbolShapeComboBox object.
     */
    public MyComboBox getSymbolShapeComboBox() {
        return symbolShapeComboBox;
    }
    
    /**
     * Returns the lineTypeComboBox object.
     *
     * @return lineTypeComboBox (MyComboBox) - Gets the lineTypeComboBox object.
     */
    public MyComboBox getLineTypeComboBox() {
        return lineTypeComboBox;
    }

    /**
     * Returns the lineWidthComboBox object.
     *
     * @return lineWidthComboBox (MyComboBox) - Gets the lineWidthComboBox object.
     */
    public MyComboBox getLineWidthComboBox() {
        return lineWidthComboBox;
    }

    /**
     * Returns the seriesColorComboBox object.
     *
     * @return seriesColorComboBox (MyComboBox) - Gets the seriesColorComboBox object.
     */
    public MyComboBox getSeriesColorComboBox() {
        return seriesColorComboBox;
    }

    /**
     * Returns the seriesOpacitySlider object.
     *
     * @return seriesOpacitySlider (JSlider) - Gets the seriesOpacitySlider object.
     */
    public JSlider getSeriesOpacitySlider() {
        return seriesOpacitySlider;
    }

    /**
     * Returns the symbolFilledCheckBox object.
     *
     * @return symbolFilledCheckBox (JCheckBox) - Gets the symbolFilledCheckBox object.
     */
    public JCheckBox getSymbolFilledCheckBox() {
        return symbolFilledCheckBox;
    }

    /**
     * Returns the symbolSizeTextField object.
     *
     * @return symbolSizeTextField (JTextField) - Gets the symbolSizeTextField object.
     */
    public JTextField getSymbolSizeTextField() {
        return symbolSizeTextField;
    }

    /**
     * Returns the seriesIndex of the data series.
     *
     * @return seriesIndex (int) - Gets the seriesIndex.
     */
    public int getSeriesIndex() {
        // The index is stored exactly as the caller gave it; nothing here checks its range or
        // uniqueness.
        return seriesIndex;
    }

}

// End of Series1D.java
