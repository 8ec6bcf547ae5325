package edu.taldetor.ipac.apt;

import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * A data series for a 1-D plot. The purpose of this class is to collect together objects
 * that pertain to a particular series for domain-based plots. For range-based plots, the 
 * Series2D class is used.
 *
 * @see ControlJFrame
 * @see Series2D
 */
@SuppressWarnings("serial")
public class Series1D implements Serializable {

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

    /** Opacity of the series colour. */ 
    private JSlider seriesOpacitySlider;

    /**
     * Constructor.
     * 
     * @param xAxisComboBox the x-axis combo box.
     * @param seriesNameTextField the series name.
     * @param seriesColorComboBox the series color.
     * @param seriesOpacitySlider the opacity slider.
     * @param seriesIndex the series index.
     */
    public Series1D(JComboBox xAxisComboBox,
                    JTextField seriesNameTextField,
                    JComboBox seriesColorComboBox,
                    JSlider seriesOpacitySlider, int seriesIndex) {
        
        // The line, fill, size, y-axis and shape fields are never set by either constructor and
        // have no getters in this class.
        this.xAxisComboBox          = xAxisComboBox;
        this.seriesNameTextField    = seriesNameTextField;
        this.seriesColorComboBox    = seriesColorComboBox;
        this.seriesOpacitySlider    = seriesOpacitySlider;
        // seriesIndex is stored unchecked; it is meant to be zero-based.
        this.seriesIndex            = seriesIndex;
    }

    /**
     * Another constructor.
     * 
     * @param xAxisComboBox the x-axis combo box.
     * @param seriesNameTextField the series name.
     * @param seriesColorComboBox the series color.
     * @param seriesIndex the series index.
     */
    public Series1D(JComboBox xAxisComboBox,
                    JTextField seriesNameTextField,
                    JComboBox seriesColorComboBox,
                    int seriesIndex) {
        
        // The opacity slider is not given here and stays null, so getSeriesOpacitySlider returns
        // null for series built with this constructor.
        this.xAxisComboBox          = xAxisComboBox;
        this.seriesNameTextField    = seriesNameTextField;
        this.seriesColorComboBox    = seriesColorComboBox;
        this.seriesIndex            = seriesIndex;
    }

    /**
     * Return the combo box for the x-axis data column.
     * 
     * @return The x-axis combo box.
     */
    public JComboBox getXAxisComboBox() {
        // The getters return the live Swing components, so callers read the user's current input
        // rather than a snapshot taken at construction.
        return xAxisComboBox;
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
     * Return the series color combo box.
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

    /**
     * Return the series opacity slider
     * 
     * @return The series opacity slider.
     */
    public JSlider getSeriesOpacitySlider(){
        // Null when the series was built with the constructor that takes no slider.
        return seriesOpacitySlider;
    }
}
