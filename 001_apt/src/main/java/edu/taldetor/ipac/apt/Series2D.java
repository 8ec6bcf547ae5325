package edu.taldetor.ipac.apt;

import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A data series for a 2-D plot. The purpose of this class is to collect together objects
 * that pertain to a particular series for range-based plots. For domain-based plots, the 
 * Series1D class is used.
 * 
 * @see ControlJFrame
 * @see Series1D
 */
@SuppressWarnings("serial")
public class Series2D implements Serializable {

    /** Zero-based series index. */
    private int seriesIndex;
    
    /** Should successive data points be connected by lines? */
    private JCheckBox linesConnectPointsCheckBox;

    /** Should the series symbols be filled? */
    private JCheckBox symbolFilledCheckBox;

    /** Symbol size to use for the series. */
    private JTextField symbolSizeTextField;

    /** Name to be used for the series. */
    private JTextField seriesNameTextField;

    /** Name of the column to be used as the x-axis data. */
    private JComboBox xAxisComboBox;

    /** Name of the column to be used as the y-axis data. */
    private JComboBox yAxisComboBox;

    /** Symbol shape to use for the plot series. */
    private JComboBox symbolShapeComboBox;

    /** Color to be used for the series. */
    private JComboBox seriesColorComboBox;

    /**
     * Constructor.
     * 
     * @param xAxisComboBox  the x-axis combo box.
     * @param yAxisComboBox  the y-axis combo box.
     * @param symbolShapeComboBox  the symbol shape combo box.
     * @param linesConnectPointsCheckBox  the "lines connect points" checkbox.
     * @param symbolFilledCheckBox  the "symbol filled" checkbox.
     * @param symbolSizeTextField  the symbol size field.
     * @param seriesNameTextField  the series name.
     * @param seriesColorComboBox  the series color.
     * @param seriesIndex  the series index.
     */
    public Series2D(JComboBox xAxisComboBox,
                    JComboBox yAxisComboBox,
                    JComboBox symbolShapeComboBox,
                    JCheckBox linesConnectPointsCheckBox,
                    JCheckBox symbolFilledCheckBox,
                    JTextField symbolSizeTextField,
                    JTextField seriesNameTextField,
                    JComboBox seriesColorComboBox,
                    int seriesIndex) {
        
        // All components are stored as given, without null checks; the getters hand back these
        // same objects, so callers read the user's current input.
        this.xAxisComboBox              = xAxisComboBox;
        this.yAxisComboBox              = yAxisComboBox;
        this.symbolShapeComboBox        = symbolShapeComboBox;
        this.linesConnectPointsCheckBox = linesConnectPointsCheckBox;
        this.symbolFilledCheckBox       = symbolFilledCheckBox;
        this.symbolSizeTextField        = symbolSizeTextField;
        this.seriesNameTextField        = seriesNameTextField;
        this.seriesColorComboBox        = seriesColorComboBox;
        // seriesIndex is stored unchecked; it is meant to be zero-based.
        this.seriesIndex                = seriesIndex;
    }

    /**
     * Return the combo box for the x-axis data column.
     * 
     * @return The x-axis combo box.
     */
    public JComboBox getXAxisComboBox() {
        return xAxisComboBox;
    }

    /**
     * Return the combo box for the y-axis data column.
     * 
     * @return The y-axis combo box.
     */
    public JComboBox getYAxisComboBox() {
        // Series2D carries both x and y column choices, unlike Series1D, which has no getter for a
        // y column.
        return yAxisComboBox;
    }

    /**
     * Return the plot symbol shape combo box.
     * 
     * @return The plot symbol shape combo box.
     */
    public JComboBox getSymbolShapeComboBox() {
        return symbolShapeComboBox;
    }

    /**
     * Return the checkbox telling whether successive data point symbols are connected by lines.
     * 
     * @return The checkbox.
     */
    public JCheckBox getLinesConnectPointsCheckBox() {
        return linesConnectPointsCheckBox;
    }

    /**
     * Return the checkbox telling whether the plot symbols are filled.
     * 
     * @return The checkbox.
     */
    public JCheckBox getSymbolFilledCheckBox() {
        return symbolFilledCheckBox;
    }

    /**
     * Return the plot symbol size field.
     * 
     * @return The plot symbol size field.
     */
    public JTextField getSymbolSizeTextField() {
        // The size is held as a text field; parsing it into a number is left to the caller.
        return symbolSizeTextField;
    }

    /**
     * Return the series name field.
     * 
     * @return The series name field.
     */
    public JTextField getSeriesNameTextField() {
        return seriesNameTextField;
    }

    /**
     * Return the plot series color combo box.
     * 
     * @return The series color combo box.
     */
    public JComboBox getSeriesColorComboBox() {
        return seriesColorComboBox;
    }

    /**
     * Return the series index.
     * 
     * @return The series index.
     */
    public int getSeriesIndex() {
        return seriesIndex;
    }
}
