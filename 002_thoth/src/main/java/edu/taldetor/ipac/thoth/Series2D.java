package edu.taldetor.ipac.thoth;

import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 *  Class for containing information on a data series.
 */
public class Series2D implements Serializable {

    /**
     * Error-bar settings are plain values, not widgets. They start as 0, 0.0 and null and change
     * only through the setters below, which store whatever they get without any range or null
     * check.
     */
    private int errorBarColumnX;
    private int errorBarColumnY;
    private double errorBarPercentageX;
    private double errorBarPercentageY;
    private String errorBarMethodX;
    private String errorBarMethodY;
    private int seriesIndex;
    private JCheckBox symbolFilledCheckBox;
    private JCheckBox dataAreaFilledCheckBox;
    private JCheckBox convertCartesianToPolarDataCheckBox;
    private JTextField symbolSizeTextField;
    private JTextField seriesNameTextField;
    private JComboBox xAxisComboBox;
    private MyComboBox yAxisComboBox;
    private MyComboBox symbolShapeComboBox;
    private MyComboBox seriesColorComboBox;
    private MyComboBox lineTypeComboBox;
    private MyComboBox lineWidthComboBox;

    /**
     * Symbol variant: the polar conversion and area fill check boxes stay null.
     */
    public Series2D(
                    final JComboBox xAxis,
                    final MyComboBox yAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final MyComboBox lineType,
                    final MyComboBox lineWidth,
                    final MyComboBox symbolShape,
                    final JCheckBox symbolFilled,
                    final JTextField symbolSize,
                    final int index) {

        xAxisComboBox          = xAxis;
        yAxisComboBox          = yAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        lineTypeComboBox       = lineType;
        lineWidthComboBox      = lineWidth;
        symbolShapeComboBox    = symbolShape;
        symbolFilledCheckBox   = symbolFilled;
        symbolSizeTextField    = symbolSize;
        seriesIndex            = index;
    }

    /**
     * Full variant; every widget field is set.
     */
    public Series2D(
                    final JComboBox xAxis,
                    final MyComboBox yAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final MyComboBox lineType,
                    final MyComboBox lineWidth,
                    final JCheckBox convertCartesianToPolar,
                    final JCheckBox dataAreaFilled,
                    final MyComboBox symbolShape,
                    final JCheckBox symbolFilled,
                    final JTextField symbolSize,
                    final int index) {

        xAxisComboBox          = xAxis;
        yAxisComboBox          = yAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        lineTypeComboBox       = lineType;
        lineWidthComboBox      = lineWidth;
        convertCartesianToPolarDataCheckBox = convertCartesianToPolar;
        dataAreaFilledCheckBox = dataAreaFilled;
        symbolShapeComboBox    = symbolShape;
        symbolFilledCheckBox   = symbolFilled;
        symbolSizeTextField    = symbolSize;
        seriesIndex            = index;
    }

    /**
     * Line-only variant: symbol shape, symbol fill, symbol size, polar conversion and area fill
     * widgets stay null, so callers must check for null before using those getters.
     */
    public Series2D(
                    final JComboBox xAxis,
                    final MyComboBox yAxis,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final MyComboBox lineType,
                    final MyComboBox lineWidth,
                    final int index) {

        xAxisComboBox          = xAxis;
        yAxisComboBox          = yAxis;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        lineTypeComboBox       = lineType;
        lineWidthComboBox      = lineWidth;
        seriesIndex            = index;
    }

    /**
     * Returns the xAxisComboBox object.
     *
     * @return xAxisComboBox (JComboBox) - Gets the xAxisComboBox object.
     */
    public JComboBox getXAxisComboBox() {
        // Returns the component passed in, so its selection reflects the current UI state rather
        // than a value captured at construction.
        return xAxisComboBox;
    }
    
    /**
     * Returns the yAxisComboBox object.
     *
     * @return yAxisComboBox (MyComboBox) - Gets the yAxisComboBox object.
     */
    public MyComboBox getYAxisComboBox() {
        return yAxisComboBox;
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
     * Returns the symbolFilledCheckBox object.
     *
     * @return symbolFilledCheckBox (JCheckBox) - Gets the symbolFilledCheckBox object.
     */
    public JCheckBox getSymbolFilledCheckBox() {
        return symbolFilledCheckBox;
    }

    /**
     * Returns the convertCartesianToPolarDataCheckBox object.
     *
     * @return convertCartesianToPolarDataCheckBox (JCheckBox) - Gets the convertCartesianToPolarDataCheckBox object.
     */
    public JCheckBox getConvertCartesianToPolarDataCheckBox() {
        // Non-null only when the twelve-argument constructor was used.
        return convertCartesianToPolarDataCheckBox;
    }

    /**
     * Returns the dataAreaFilledCheckBox object.
     *
     * @return dataAreaFilledCheckBox (JCheckBox) - Gets the dataAreaFilledCheckBox object.
     */
    public JCheckBox getDataAreaFilledCheckBox() {
        // Non-null only when the twelve-argument constructor was used.
        return dataAreaFilledCheckBox;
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
     * Returns the seriesNameTextField object.
     *
     * @return seriesNameTextField (JTextField) - Gets the seriesNameTextField object.
     */
    public JTextField getSeriesNameTextField() {
        return seriesNameTextField;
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
     * Returns the seriesIndex of the data series.
     *
     * @return seriesIndex (int) - Gets the seriesIndex.
     */
    public int getSeriesIndex() {
        return seriesIndex;
    }

    /**
     * Set the errorBarMethodX field.
     *
     * @param errorBarMethod
     */
    public void setErrorBarMethodX(String errorBarMethod) {
        // Stored as given; null is accepted and is also the value before any call.
        errorBarMethodX = errorBarMethod;
    }

    /**
     * Get the errorBarMethodX field.
     *
     * @return errorBarMethodX (String)
     */
    public String getErrorBarMethodX() {
        return errorBarMethodX;
    }

    /**
     * Set the errorBarMethodY field.
     *
     * @param errorBarMethod
     */
    public void setErrorBarMethodY(String errorBarMethod) {
        errorBarMethodY = errorBarMethod;
    }

    /**
     * Get the errorBarMethodY field.
     *
     * @return errorBarMethodY (String)
     */
    public String getErrorBarMethodY() {
        return errorBarMethodY;
    }

    /**
     * Set the errorBarPercentageX field.
     *
     * @param percentage
     */
    public void setErrorBarPercentageX(double percentage) {
        // Any double is kept as is, including negative values or NaN.
        errorBarPercentageX = percentage;
    }

    /**
     * Get the errorBarPercentageX field.
     *
     * @return errorBarPercentageX (double)
     */
    public double getErrorBarPercentageX() {
        return errorBarPercentageX;
    }

    /**
     * Set the errorBarPercentageY field.
     *
     * @param percentage
     */
    public void setErrorBarPercentageY(double percentage) {
        errorBarPercentageY = percentage;
    }

    /**
     * Get the errorBarPercentageY field.
     *
     * @return errorBarPercentageY (double)
     */
    public double getErrorBarPercentageY() {
        return errorBarPercentageY;
    }

    /**
     * Set the errorBarColumnX field.
     *
     * @param column
     */
    public void setErrorBarColumnX(int column) {
        // Column numbers are not checked against any table; the value before any call is 0.
        errorBarColumnX = column;
    }

    /**
     * Get the errorBarColumnX field.
     *
     * @return errorBarColumnX (int)
     */
    public int getErrorBarColumnX() {
        return errorBarColumnX;
    }

    /**
     * Set the errorBarColumnY field.
     *
     * @param column
     */
    public void setErrorBarColumnY(int column) {
        errorBarColumnY = column;
    }

    /**
     * Get the errorBarColumnY field.
     *
     * @return errorBarColumnY (int)
     */
    public int getErrorBarColumnY() {
        return errorBarColumnY;
    }

}

// End of Series2D.java
