/*
 * Holds one series of Pt3D points plus drawing options, each option a plain field set and read
 * through its own setter and getter with no validation. The point array is stored by reference at
 * construction and cannot be replaced afterwards. Options that are never set keep Java defaults:
 * null strings, 0.0 sizes and scale, opacity 0 and false flags.
 */
package edu.taldetor.ipac.thoth;

import java.io.Serializable;

//  PlotData3D contains the x-, y-, and z-data points in an array,
//  plus settings for drawing the points.


public class PlotData3D implements Serializable
{
    private Pt3D[] pts;
    private String seriesColor;
    private String symbolShape;
    private String lineType;
    private String lineWidth;
    /**
     * Error bars are described by a single string here, rather than by the per-axis flags and
     * arrays that PlotData2D uses.
     */
    private String errorBarSetting;
    private String seriesName;
    private boolean symbolFilled;
    private double symbolSize;
    /**
     * A per-series scale stored alongside symbolSize; nothing in this class combines the two.
     */
    private double seriesBubbleScaleFactor;
    /**
     * Opacity is kept as an int with no range check here, and it stays 0 until set.
     */
    private int seriesOpacity;
    private boolean linesConnectPoints;

    //  PlotData3D constructor
    public PlotData3D(Pt3D[] p)
    {
        // Stores the caller's array directly, so later changes to that array show through
        // getDataPoints.
        pts = p;
    }

    //  getDataPoints
    public Pt3D[] getDataPoints()
    {
        return pts;
    }

    //  setSeriesColor
    public void setSeriesColor(String s)
    {
        seriesColor = s;
    }

    //  getSeriesColor
    public String getSeriesColor()
    {
        return seriesColor;
    }

    //  setSymbolShape
    public void setSymbolShape(String s)
    {
        symbolShape = s;
    }

    //  getSymbolShape
    public String getSymbolShape()
    {
        return symbolShape;
    }

    //  setLineType
    public void setLineType(String s)
    {
        lineType = s;
    }

    //  getLineType
    public String getLineType()
    {
        return lineType;
    }

    //  setLineWidth
    public void setLineWidth(String s)
    {
        lineWidth = s;
    }

    //  getLineWidth
    public String getLineWidth()
    {
        return lineWidth;
    }

    //  setErrorBarSetting
    public void setErrorBarSetting(String s)
    {
        errorBarSetting = s;
    }

    //  getErrorBarSetting
    public String getErrorBarSetting()
    {
        return errorBarSetting;
    }

    //  setSymbolFilled
    public void setSymbolFilled(boolean b)
    {
        symbolFilled = b;
    }

    //  getSymbolFilled
    public boolean getSymbolFilled()
    {
        return symbolFilled;
    }

    //  setSymbolSize
    public void setSymbolSize(double d)
    {
        symbolSize = d;
    }

    //  getSymbolSize
    public double getSymbolSize()
    {
        return symbolSize;
    }

    //  setSeriesBubbleScaleFactor
    public void setSeriesBubbleScaleFactor(double d)
    {
        seriesBubbleScaleFactor = d;
    }

    //  getSeriesBubbleScaleFactor
    public double getSeriesBubbleScaleFactor()
    {
        return seriesBubbleScaleFactor;
    }

    //  setSeriesName
    public void setSeriesName(String s)
    {
        seriesName = s;
    }

    //  getSeriesName
    public String getSeriesName()
    {
        return seriesName;
    }

    //  setSeriesOpacity
    public void setSeriesOpacity(int i)
    {
        seriesOpacity = i;
    }

    //  getSeriesOpacity
    public int getSeriesOpacity()
    {
        return seriesOpacity;
    }

}
