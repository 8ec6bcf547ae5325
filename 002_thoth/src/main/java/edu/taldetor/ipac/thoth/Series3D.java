package edu.taldetor.ipac.thoth;

import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 *  Class for containing information on a data series.
 */
public class Series3D implements Serializable {

    /**
     * Holds references to the widgets given to the constructor; the getters return those same live
     * components.
     */
    private int seriesIndex;
    private JTextField seriesNameTextField;
    private JComboBox xAxisComboBox;
    private JComboBox bubbleSizeComboBox;
    private MyComboBox yAxisComboBox;
    private MyComboBox seriesColorComboBox;
    private MyComboBox lineTypeComboBox;
    private MyComboBox lineWidthComboBox;
    private MyComboBox errorBarSettingComboBox;
    private JSlider seriesOpacitySlider;
    private JSlider seriesBubbleScaleFactorSlider;

    /**
     * Sets every widget it takes. The bubble size selector is a plain JComboBox while the y axis
     * selector is a MyComboBox, so the two getters return different types.
     */
    public Series3D(
                    final JComboBox xAxis,
                    final MyComboBox yAxis,
                    final JComboBox bubbleSize,
                    final JTextField seriesName,
                    final MyComboBox seriesColor,
                    final MyComboBox lineType,
                    final MyComboBox lineWidth,
                    final JSlider seriesOpacity,
                    final JSlider seriesBubbleScaleFactor,
                    final int index) {

        xAxisComboBox          = xAxis;
        yAxisComboBox          = yAxis;
        bubbleSizeComboBox     = bubbleSize;
        seriesNameTextField    = seriesName;
        seriesColorComboBox    = seriesColor;
        lineTypeComboBox       = lineType;
        lineWidthComboBox      = lineWidth;
        seriesOpacitySlider    = seriesOpacity;
        seriesBubbleScaleFactorSlider = seriesBubbleScaleFactor;
        seriesIndex = index;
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
     * Returns the yAxisComboBox object.
     *
     * @return yAxisComboBox (MyComboBox) - Gets the yAxisComboBox object.
     */
    public MyComboBox getYAxisComboBox() {
        return yAxisComboBox;
    }
    
    /**
     * Returns the bubbleSizeComboBox object.
     *
     * @return bubbleSizeComboBox (JComboBox) - Gets the bubbleSizeComboBox object.
     */
    public JComboBox getBubbleSizeComboBox() {
        return bubbleSizeComboBox;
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
     * Returns the seriesOpacitySlider object.
     *
     * @return seriesOpacitySlider (JSlider) - Gets the seriesOpacitySlider object.
     */
    public JSlider getSeriesOpacitySlider() {
        return seriesOpacitySlider;
    }
    
    /**
     * Returns the seriesBubbleScaleFactorSlider object.
     *
     * @return seriesBubbleScaleFactorSlider (JSlider) - Gets the seriesBubbleScaleFactorSlider object.
     */
    public JSlider getSeriesBubbleScaleFactorSlider() {
        // Returns the slider itself; its range and scaling are whatever the caller configured.
        return seriesBubbleScaleFactorSlider;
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
        // The index comes straight from the constructor with no range check.
        return seriesIndex;
    }

}

// End of Series3D.java
