package edu.taldetor.ipac.thoth;

/* *********************************************************************
**
** Stores variables showing actions taken for a graphics plot, together
** with their default values.
**
** *********************************************************************
*/

public class ControlState  {

    /**
     * Each setting keeps a current value and a default. The current value is what the plot uses,
     * and resetInitialValues copies the default back over it.
     */
    private int  xPlotSizeDefault;                       // default x-plot size
    private int  yPlotSizeDefault;                       // default y-plot size
    private int  xPlotSize;                              // x-plot size
    private int  yPlotSize;                              // y-plot size

    private double xAxisMinDefault;                      // default x-axis minimum range value
    private double xAxisMaxDefault;                      // default x-axis maximum range value
    private double yAxisMinDefault;                      // default y-axis minimum range value
    private double yAxisMaxDefault;                      // default y-axis maximum range value

    private double xAxisMin;                             // x-axis minimum range value
    private double xAxisMax;                             // x-axis maximum range value
    private double yAxisMin;                             // y-axis minimum range value
    private double yAxisMax;                             // y-axis maximum range value

    private String plotTitleDefault;                     // default title of plot
    private String xAxisTitleDefault;                    // default x-axis title
    private String yAxisTitleDefault;                    // default y-axis title

    private String plotTitle;                            // title of plot
    private String xAxisTitle;                           // x-axis title
    private String yAxisTitle;                           // y-axis title

    private String xAxisColFormatDefault;                // format for default x column
    private String yAxisColFormatDefault;                // format for default y column

    private String xAxisColFormat;                       // format for x column
    private String yAxisColFormat;                       // format for y column

    private String timestampFormatDefault;                      // default time stamp format
    private String timestampFormat;                             // time stamp format

    /**
     * Axis types alone have no stored default. A reset always returns them to 0.
     */
    private int xAxisType = 0;                           // x-axis type, 0 by default
    private int yAxisType = 0;                           // y-axis type, 0 by default


    /**
     * Until the setters run, numbers are 0 and strings are null. A reset at that point yields
     * zeros and nulls.
     */
    public ControlState() {

    }


    /**
     * Restores every current value from its default. Defaults change only through the paired
     * setters, so resetting twice gives the same result.
     */
    public void resetInitialValues() {

        xPlotSize  = xPlotSizeDefault;
        yPlotSize  = yPlotSizeDefault;

        plotTitle  = plotTitleDefault;

        xAxisTitle = xAxisTitleDefault;
        yAxisTitle = yAxisTitleDefault;

        xAxisMin   = xAxisMinDefault;
        xAxisMax   = xAxisMaxDefault;
        yAxisMin   = yAxisMinDefault;
        yAxisMax   = yAxisMaxDefault;

        xAxisColFormat = xAxisColFormatDefault;
        yAxisColFormat = yAxisColFormatDefault;

        // No default is kept for axis types, so 0 is hard-coded here and in the field
        // initializers. Change both together.
        xAxisType      = 0;
        yAxisType      = 0;

        timestampFormat = timestampFormatDefault;
    }


    /**
     * Every paired setter replaces the default as well as the current value. To keep the existing
     * reset target, pass the old default back in.
     */
    public void setXPlotSize(int x, int xDefault) {

        xPlotSize        = x;
        xPlotSizeDefault = xDefault;
    }


    public void setYPlotSize(int y, int yDefault) {

        yPlotSize        = y;
        yPlotSizeDefault = yDefault;
    }


    public void setPlotTitle(String s, String sDefault) {

        plotTitle        = s;        // title of plot
        plotTitleDefault = sDefault; // reference value to default plot title
    }


    public void setTimestampFormat(String s, String sDefault) {

        timestampFormat        = s;        // timestamp column format
        timestampFormatDefault = sDefault; // reference value to default column format
    }


    public void setXAxisTitle(String s, String sDefault) {

        xAxisTitle        = s;        // new title of x-axis
        xAxisTitleDefault = sDefault; // reference value to default title of x-axis
    }


    public void setYAxisTitle(String s, String sDefault) {

        yAxisTitle        = s;        // new title of y-axis
        yAxisTitleDefault = sDefault; // reference value to default title of y-axis
    }


    public void setXAxisMin(double value, double valueDefault) {

        xAxisMin        = value;        // new value of x-axis minimum range value
        xAxisMinDefault = valueDefault; // reference value to the default value
    }


    public void setXAxisMax(double value, double valueDefault) {

        xAxisMax        = value;        // new value of x-axis maximum range value
        xAxisMaxDefault = valueDefault; // reference value to the default value
    }


    public void setYAxisMin(double value, double valueDefault) {

        yAxisMin        = value;        // new value of y-axis minimum range value
        yAxisMinDefault = valueDefault; // reference value to the default value
    }


    public void setYAxisMax(double value, double valueDefault) {

        yAxisMax        = value;        // new value of y-axis maximum range value
        yAxisMaxDefault = valueDefault; // reference value to the default value
    }


    public void setXAxisColFormat(String s, String sDefault) {

        xAxisColFormat        = s;        // x-axis column format
        xAxisColFormatDefault = sDefault; // reference value to default column format
    }


    public void setYAxisColFormat(String s, String sDefault) {

        yAxisColFormat        = s;        // y-axis column format
        yAxisColFormatDefault = sDefault; // reference value to default column format
    }


    /**
     * Axis-type accessors touch only the current value. No range is checked.
     */
    public int  getXAxisType() { return xAxisType;   }
    public void setXAxisType(int val) { xAxisType = val;  }
    public int  getYAxisType() { return yAxisType;   }
    public void setYAxisType(int val) { yAxisType = val;  }
}
