/*
 * Holds one plotted series: an array of Pt points plus drawing options, each kept as a plain field
 * behind a setter and getter with no validation or copying. PolarChart reads one object per
 * series, in list order. It takes X as radius and Y as angle, optionally after a Cartesian
 * conversion, and maps the string options into JFreeChart strokes, shapes and colors. Options that
 * are never set keep Java defaults: null strings, false flags and 0.0 sizes.
 */
package edu.taldetor.ipac.thoth;

import java.io.Serializable;
import edu.taldetor.ipac.apt.Pt;

/**
 * PlotData2D contains the 2D data points in an array,
 * plus settings for drawing the points.
 */


public class PlotData2D implements Serializable
{
    /**
     * The caller's array itself, not a copy. There is no setter, so the series is fixed at
     * construction, though its contents can still change through any shared reference.
     */
    private Pt[] pts;
    private String seriesColor;
    private String symbolShape;
    /**
     * PolarChart recognises "Dashed", "Dotted" and "None", and draws any other value as a solid
     * line; it calls equals on this, so it must be set before charting.
     */
    private String lineType;
    /**
     * Kept as text: PolarChart parses it with Float.valueOf, so it must hold a number such as "2",
     * which also lengthens dashes and dots (dash 10+(2-1)*3 = 13).
     */
    private String lineWidth;
    private String seriesName;
    private boolean symbolFilled;
    /**
     * Half-width of the symbol in PolarChart: a circle or square spans 2*symbolSize, so 3.0 gives
     * a 6-unit symbol.
     */
    private double symbolSize;
    private boolean errorBarFlagX;
    private boolean errorBarFlagY;
    /**
     * Per-point lower and upper error values, stored as given; nothing here ties their length to
     * pts.
     */
    private double[] dataMinusErrorX;
    private double[] dataPlusErrorX;
    private double[] dataMinusErrorY;
    private double[] dataPlusErrorY;
    /**
     * When true, PolarChart replaces the points with ExtendedMath.computePolarDataPoints before
     * reading radius from X and angle from Y.
     */
    private boolean convertCartesianToPolarData;
    private boolean linesConnectPoints;
    /**
     * PolarChart passes this to the renderer's per-series fill setting.
     */
    private boolean dataAreaFilled;

    //  PlotData2D constructor
    public PlotData2D(Pt[] p)
    {
        pts = p;
    }

    //  getDataPoints
    public Pt[] getDataPoints()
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

    //  setLinesConnectPoints
    public void setLinesConnectPoints(boolean b)
    {
        linesConnectPoints = b;
    }

    //  getLinesConnectPoints
    public boolean getLinesConnectPoints()
    {
        return linesConnectPoints;
    }

    //  setDataAreaFilled
    public void setDataAreaFilled(boolean b)
    {
        dataAreaFilled = b;
    }

    //  getDataAreaFilled
    public boolean getDataAreaFilled()
    {
        return dataAreaFilled;
    }

    //  setConvertCartesianToPolarData
    public void setConvertCartesianToPolarData(boolean b)
    {
        convertCartesianToPolarData = b;
    }

    //  getConvertCartesianToPolarData
    public boolean getConvertCartesianToPolarData()
    {
        return convertCartesianToPolarData;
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

    // setDataPointsMinusErrorX
    public void setDataPointsMinusErrorX(double[] d)
    {
        dataMinusErrorX = d;
    }

    // getDataPointsMinusErrorX
    public double[] getDataPointsMinusErrorX()
    {
        return dataMinusErrorX;
    }

    // setDataPointsPlusErrorX
    public void setDataPointsPlusErrorX(double[] d)
    {
        dataPlusErrorX = d;
    }

    // getDataPointsPlusErrorX
    public double[] getDataPointsPlusErrorX()
    {
        return dataPlusErrorX;
    }

    // setDataPointsMinusErrorY
    public void setDataPointsMinusErrorY(double[] d)
    {
        dataMinusErrorY = d;
    }

    // getDataPointsMinusErrorY
    public double[] getDataPointsMinusErrorY()
    {
        return dataMinusErrorY;
    }

    // setDataPointsPlusErrorY
    public void setDataPointsPlusErrorY(double[] d)
    {
        dataPlusErrorY = d;
    }

    // getDataPointsPlusErrorY
    public double[] getDataPointsPlusErrorY()
    {
        return dataPlusErrorY;
    }

    // setErrorBarFlagX
    public void setErrorBarFlagX(boolean b)
    {
        errorBarFlagX = b;
    }

    // getErrorBarFlagX
    public boolean getErrorBarFlagX()
    {
        return errorBarFlagX;
    }

    // setErrorBarFlagY
    public void setErrorBarFlagY(boolean b)
    {
        errorBarFlagY = b;
    }

    // getErrorBarFlagY
    public boolean getErrorBarFlagY()
    {
        return errorBarFlagY;
    }

}
