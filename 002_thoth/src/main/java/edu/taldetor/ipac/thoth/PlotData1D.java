/*
 * Holds one series of 1-d plot data together with its display style, as plain fields filled by one
 * of four constructors and by setters, then read back through getters. Which arrays are filled
 * depends on the constructor: values alone, names with values, names with places and values, or
 * names with per-item averages, medians, 25th and 75th percentiles, minimums and maximums. Arrays
 * the chosen constructor does not set stay null. Arrays are kept and returned by reference, so
 * later changes to a caller's array show up here.
 */
package edu.taldetor.ipac.thoth;

import java.io.Serializable;

/**
 * <p> Title: Thoth</p>
 * 
 * <p> Description: Class for 1-d plot data</p>
 */
public class PlotData1D implements Serializable {

    //---------------------------------------------------------------------------------------
    //  parameters
    //---------------------------------------------------------------------------------------
    private boolean symbolFilled;
    /**
     * Not checked against any range here, and stays 0 until setSeriesOpacity is called.
     */
    private int seriesOpacity;
    
    /**
     * Stays 0.0 until setSymbolSize is called, as do the style strings below, which stay null.
     */
    private double symbolSize;
    private double [] values;
    private double [] averages;
    private double [] medians;
    private double [] p25s;
    private double [] p75s;
    private double [] minimums;
    private double [] maximums;
    
    private String [] names;  
    private String [] places; 
    private String seriesName;  
    private String symbolShape;
    private String seriesColor;
    private String lineType;
    private String lineWidth;
 
    //---------------------------------------------------------------------------------------
    //  initialization
    //---------------------------------------------------------------------------------------
    public PlotData1D(double[] v ) {
        // Only values is set, so getDataNames, getDataPlaces and every statistic getter return
        // null for data built this way.
        values = v;
    }
    //---------------------------------------------------------------------------------------
    //  initialization
    //---------------------------------------------------------------------------------------
    public PlotData1D(String [] n, double[] v ) {
        names = n;
        values = v;
    }
    //---------------------------------------------------------------------------------------
    //  initialization
    //---------------------------------------------------------------------------------------
    public PlotData1D(String [] n, String[] p, double[] v ) {
        // Names, places and values are kept as given; their lengths are not compared, so index
        // matching is up to the caller.
        names = n;
        places = p;
        values = v;
    }
    
     //---------------------------------------------------------------------------------------
    //  initialization
    //---------------------------------------------------------------------------------------
    public PlotData1D(String [] n, double[] avgs, double[] meds, double[] q1s, double[] q3s,
            double[] mins, double[] maxs) {
        // Values stays null in this form, so getDataValues returns null and readers must use the
        // statistic getters instead.
        names = n;
        averages = avgs;
        medians = meds;
        p25s = q1s;
        p75s = q3s;
        minimums = mins;
        maximums = maxs;
    }
  //---------------------------------------------------------------------------------------
    //  methods
    //---------------------------------------------------------------------------------------
    public String [] getDataNames() {
        return names;
    }
    public String [] getDataPlaces() {
        return places;
    }
    public double [] getDataValues() {
        return values;
    }
    public double [] getDataAverages() {
        return averages;
    }
    public double [] getDataMedians() {
        return medians;
    }
    public double [] getDataPercentile25s() {
        return p25s;
    }
    public double [] getDataPercentile75s() {
        return p75s;
    }
    public double [] getDataMinimums() {
        return minimums;
    }
    public double [] getDataMaximums() {
        return maximums;
    }
    /**
     * Any string is accepted; nothing here checks it against known shape names.
     */
    public void setSymbolShape(String s) {
        symbolShape = s;
    }
         
    public String getSymbolShape() {
        return symbolShape;
    }
        
    public void setLineType(String s) {
        lineType = s;
    }
    public String getLineType() {
        return lineType;
    }
    public void setLineWidth(String s) {
        lineWidth = s;
    }
    public String getLineWidth() {
        return lineWidth;
    }
    
    public void setSeriesColor(String s) {
        seriesColor = s;
    }
    public String getSeriesColor() {
        return seriesColor;
    }
    public void setSeriesName(String s) {
        seriesName = s;
    }
    public String getSeriesName() {
        return seriesName;
    }
   
    /**
     * The value is stored as given, with no clamping.
     */
    public void setSeriesOpacity(int i) {
        seriesOpacity = i;
    }
    public int getSeriesOpacity() {
        return seriesOpacity;
    }
 /**
  * Defaults to false until set.
  */
 public void setSymbolFilled(boolean b) {
        symbolFilled = b;
    }
    public void setSymbolSize(double d) {
        symbolSize = d;
    }
    public double getSymbolSize() {
        return symbolSize;
    }
    public boolean getSymbolFilled() {
        return symbolFilled;
    }
 
}
