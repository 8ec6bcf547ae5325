package edu.taldetor.ipac.apt;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/*
 * Represents the state of the control panel GUI.
 * 
 */
public class ControlState  {
    private boolean mouseOnImage = false;
    private boolean zoomFlag = false;
    private double stretchMin, stretchMax, fracMin, fracMax;
    private double stretchMinBase, stretchMaxBase;
    private int x0 = 0, y0 = 0;
    private int mag = 1;
    /**
     * Kept in step with mag by setMagnification: mag 1 gives 0, mag 4 gives 2, mag 5 gives 2, so a
     * screen point lands near the middle of the magnified pixel.
     */
    private int halfpixel = (int)(mag*0.5);
    private int stateChangedFlag = 0;
    private int hideApertureFlag = 0;
    
    private int cursorX = 0, cursorY = 0;
    /**
     * Index 2, the row count, is what flips rows in every screen/image conversion below, so it
     * must be set before any of them is used.
     */
    private int[] subImageBoundaries = new int[4]; // (iImageFirst, jImageFirst, iImageSize, jImageSize)
    private int[] imageIndices = new int[2], cursorCoords = new int[2];
    private int[] apertureIndices = new int[2];
    
    // GUI panel with dialog windows:
    private ControlJFrame controlJFrame;
    
    /*********************************************************************
     *               PARAMETERS OF THE PLOTS
     *********************************************************************/
    // Plot parameters:
    private int xPlotSizeDefault, yPlotSizeDefault, xPlotSize, yPlotSize;
    private double xAxisMinDefault, xAxisMaxDefault, yAxisMinDefault, yAxisMaxDefault;
    private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
    private String plotTitleDefault, xAxisTitleDefault, yAxisTitleDefault;
    private String plotTitle, xAxisTitle, yAxisTitle;
    private String xAxisColFormatDefault, yAxisColFormatDefault, xAxisColFormat, yAxisColFormat;
    
    private int xAxisType = 0;
    private int yAxisType = 0;
    
    // ControlState constructor: 
    public ControlState(ControlJFrame cjf) {
        controlJFrame = cjf;
    }
    
    public boolean getZoomFlag() {
        return zoomFlag;
    }
    public void setZoomFlag(boolean z) {
        zoomFlag = z;
    }
    /* Method to reset the flags, plot parameters and axis types to their default values. */
    public void resetInitialValues() {
        // The defaults are whatever was last passed as the second argument to the paired setters
        // below; before any such call, strings come back null and numbers zero.
        stateChangedFlag = 0;
        hideApertureFlag = 0;
        
        // Plot initial values:
        xPlotSize = xPlotSizeDefault;
        yPlotSize = yPlotSizeDefault;
        plotTitle = plotTitleDefault;
        xAxisTitle = xAxisTitleDefault;
        yAxisTitle = yAxisTitleDefault;
        xAxisMin = xAxisMinDefault;
        xAxisMax = xAxisMaxDefault;
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;
        xAxisColFormat = xAxisColFormatDefault;
        yAxisColFormat = yAxisColFormatDefault;

        xAxisType = 0;
        yAxisType = 0;
    }
    /**
     * Method to calculate screen coordinates from the image indices:
     * 
     *    X = j * mag + x0 + halfpixel
     *    Y = (iImageSize - 1 - i) * mag + y0 + halfpixel
     * 
     * @param i int (row number in image)
     * @param j int (column number in image)
     * @return int[] (screen coords)
     * 
     */
    public int[] calcCursorCoords(int i, int j) {
        
        // Returns the shared cursorCoords field, which the next call overwrites; a caller that
        // keeps the array sees it change. Example: mag 4, x0 10, j 3 gives 3*4+10+2 = 24.
        cursorCoords[0] = j*mag + x0 + halfpixel;
        // Rows count up from the bottom while screen y grows downward: with 100 rows, mag 4 and y0
        // 0, row 0 gives 99*4+2 = 398 and row 99 gives 2.
        cursorCoords[1] = (subImageBoundaries[2]-1-i)*mag + y0 + halfpixel;
                        
        return cursorCoords;
    } // end of calcCursorCoords method
    
    /**
     * Method to calculate screen coordinates from the image indices,
     * each index being rounded to the nearest integer first:
     * 
     *    X = nint(j) * mag + x0 + halfpixel
     *    Y = (iImageSize - 1 - nint(i)) * mag + y0 + halfpixel
     * 
     * @param i double (row number in image)
     * @param j double (column number in image)
     * @return double[] (screen coords)
     */
        public double[] calcCursorCoords(double i, double j) {
        // Unlike the int version, this allocates a fresh array on each call.
        double[] cursorCoords = new double[2];
        
        cursorCoords[0] = ExtendedMath.nint(j)*mag + x0 + halfpixel;
        cursorCoords[1] = (subImageBoundaries[2]-1-ExtendedMath.nint(i))*mag + y0 + halfpixel;
                        
        return cursorCoords;
    } // end of calcCursorCoords method
    
    public int[] getImageIndices() {
        return imageIndices;
    }
    /**
     * Method to calculate and store the image indices from the cursor coordinates:
     * 
     *     iImage = iImageSize - 1 - INT[(y - y0)/mag]
     *     jImage = INT[(x - x0)/mag]
     *               
     * @param x int
     * @param y int
     * @return int[] (image indices)
     */
    public int[] calcImageIndices(int x, int y) {
        // Stores the result as the current image indices; calcIndices alone leaves all state
        // untouched.
        imageIndices = calcIndices(x, y);
        return imageIndices;
    } 
    public int[] calcIndices(int x, int y) {
        int[] indices = new int[2];
        // Inverse of calcCursorCoords; mag must be nonzero or the division throws
        // ArithmeticException. Java division truncates toward zero, so with mag 4 and x0 10, x 24
        // gives column 3 and x 7 gives column 0, not -1.
        indices[0] = subImageBoundaries[2]-1 - (y-y0)/mag;
        indices[1] = (x-x0)/mag;
        return indices;
    }
    public void calcApertureIndices(int x, int y) {
        // Kept apart from imageIndices, so moving the aperture does not change the cursor's
        // indices.
        apertureIndices = calcIndices(x, y);
    }
    public int[] getApertureIndices() {
        return apertureIndices;
    }

    /**
     * Returns the live array, so writes by the caller change this state directly.
     */
    public int[] getSubImageBoundaries() { 
        return subImageBoundaries;
    }
    public void setSubImageBoundaries(int iImageFirst, int jImageFirst, int iImageSize, int jImageSize) {
        subImageBoundaries[0] = iImageFirst;        //     first row      of SUB IMAGE wrt original image
        subImageBoundaries[1] = jImageFirst;        //     first column   of SUB IMAGE wrt original image
        subImageBoundaries[2] = iImageSize;         // number of rows    of SUB IMAGE             
        subImageBoundaries[3] = jImageSize;         // number of columns of SUB IMAGE             
    }
   
    public int getCursorX() {
        return cursorX;
    }
    public void setCursorX(int x) {
        cursorX = x;
    }
    public int getCursorY() {
        return cursorY;
    }
    public void setCursorY(int y) {
        cursorY = y;
    }
    public int getStateChangedFlag() {
        return stateChangedFlag;
    }
    public void setStateChangedFlag(int val) {
        stateChangedFlag = val;
    }
    public int getHideApertureFlag() {
        return hideApertureFlag;
    }
    public void setHideApertureFlag(int val) {
        hideApertureFlag = val;
    }
    
    /*************************************************************************
     *               PARAMETERS OF THE PLOTS
     *************************************************************************/
    // Set plot geometry parameters:
    public void setXPlotSize(int x, int xDefault) {
        xPlotSize = x;
        xPlotSizeDefault = xDefault;
    }   
    public void setYPlotSize(int y, int yDefault) {
        yPlotSize = y;
        yPlotSizeDefault = yDefault;
    }   
    
    // Set plot title parameters:
    public void setPlotTitle(String s, String sDefault) {
        plotTitle = s;
        plotTitleDefault = sDefault;
    }
    public void setXAxisTitle(String s, String sDefault) {
        xAxisTitle = s;
        xAxisTitleDefault = sDefault;
    }
    public void setYAxisTitle(String s, String sDefault) {
        yAxisTitle = s;
        yAxisTitleDefault = sDefault;
    }
    
    // Set xAxis and yAxis parameters:
    public void setXAxisMin(double a, double aDefault) {
        xAxisMin = a;
        xAxisMinDefault = aDefault;
    }
    public void setXAxisMax(double a, double aDefault) {
        xAxisMax = a;
        xAxisMaxDefault = aDefault;
    }
    public void setYAxisMin(double a, double aDefault) {
        yAxisMin = a;
        yAxisMinDefault = aDefault;
    }  
    public void setYAxisMax(double a, double aDefault) {
        yAxisMax = a;
        yAxisMaxDefault = aDefault;
    }
    public void setXAxisColFormat(String s, String sDefault) {
        xAxisColFormat = s;        
        xAxisColFormatDefault = sDefault;        
    }  
    public void setYAxisColFormat(String s, String sDefault) {
        yAxisColFormat = s;
        yAxisColFormatDefault = sDefault;
    }   
    
    public int getXAxisType() {
       return xAxisType;
    }
    public void setXAxisType(int val) {
       xAxisType = val;
    }
    
    public int getYAxisType() {
       return yAxisType;
    }
    public void setYAxisType(int val) {
       yAxisType = val;
    }
    
    public int getX0() {
        return x0;
    }
    public int getY0() {
        return y0;
    }
    public int getMagnification() {
        return mag;
    }
    public void setMagnification(int m) {
        mag = m;
        // Recomputed here so halfpixel never lags behind a new magnification.
        halfpixel = (int)(mag*0.5);
    }
    public double getStretchMin() {
        return stretchMin;
    }       
    public double getStretchMax() {
        return stretchMax;
    }
    public void setStretchMinBase(double rmin) {
        stretchMinBase = rmin;
    }
    public void setStretchMaxBase(double rmax) {
        stretchMaxBase = rmax;
    }       
    public double getFracMin() {
        return fracMin;
    }       
    public double getFracMax() {
        return fracMax;
    }
    public void recomputeStretchMin(double frac) {
        // Linear blend of the base limits: with base 10 and 110, frac 0.25 gives 35; frac 0 gives
        // the base minimum and frac 1 the base maximum.
        double rmin = (1.0-frac)*stretchMinBase + frac*stretchMaxBase;
        stretchMin = rmin;
        fracMin = frac;
    }
    public void recomputeStretchMax(double frac) {
        double rmax = (1.0-frac)*stretchMinBase + frac*stretchMaxBase;
        stretchMax = rmax;
        fracMax = frac;
    }
    public void setInitialStretchLimits() {
        // Element 0 is taken as the lower limit and element 1 as the upper.
        double[] extrema = controlJFrame.getImageCalculator().getExtrema();
        setInitialStretchLimits(extrema[0], extrema[1]);
    }
    public void setInitialStretchLimits(double xlower, double xupper) {
        double rmin, rmax, frac, delta;
        // With frac 0 the limits equal the extrema exactly, fracMin ends at 0 and fracMax at 1,
        // and the bases become the span later recompute calls blend over.
        frac = 0.0;
        delta = xupper - xlower;
        rmin = xlower + frac*delta;
        rmax = xupper - frac*delta;
        stretchMin = rmin;
        stretchMax = rmax;
        stretchMinBase = stretchMin;
        stretchMaxBase = stretchMax;
        fracMin = frac;
        fracMax = 1.0 - frac;
    }
    public void setMouseOnImage(boolean b) {
        mouseOnImage = b;
    }
    /**
     * Method for centering the JScrollPane on the given image column and row
     * of the sub-image.
     */
    public void setScrollBars(int jcenter, int icenter) {
        
        int iImageSize = subImageBoundaries[2];
        int jImageSize = subImageBoundaries[3];
        
        // Obtain relevant information from GUI:
        JScrollPane jScrollPane = controlJFrame.getScrollPane();
        JScrollBar hScrollBar = jScrollPane.getHorizontalScrollBar();
        JScrollBar vScrollBar = jScrollPane.getVerticalScrollBar();
        Rectangle viewportRect = jScrollPane.getViewportBorderBounds();
        Dimension viewportDim = viewportRect.getSize();
        double viewportWidth = viewportDim.getWidth();
        double viewportHeight = viewportDim.getHeight();
        
        // Maximum values of horizontal and vertical scrollbars:
        int hMax, vMax;
        // Largest scroll value that still keeps the viewport filled: the magnified image size
        // minus the viewport size.
        hMax = mag*jImageSize - (int)viewportWidth;
        vMax = mag*iImageSize - (int)viewportHeight;
        
        // Calculate new scrollbar values:
        int newHsbVal, newVsbVal;
        newHsbVal = (jcenter*mag) - (int)(0.5*viewportWidth);
        // The lower clamp runs first and the upper clamp last, so when the magnified image is
        // smaller than the viewport the value ends at the negative hMax; the scroll bar's own
        // model then keeps it inside its range.
        if (newHsbVal<0) {
            newHsbVal = 0;
        }
        if (newHsbVal>hMax) {
            newHsbVal = hMax;
        } 
        // Uses iImageSize-icenter because rows count from the bottom. Example: 100 rows, icenter
        // 80, mag 2, viewport height 200 gives 40-100 = -60, clamped to 0.
        newVsbVal = ((iImageSize-icenter)*mag) - (int)(0.5*viewportHeight);
        if (newVsbVal<0) {
            newVsbVal = 0;
        }
        if (newVsbVal>vMax) {
            newVsbVal = vMax;
        } 
        
        // Record current scrollbar values:
        BoundedRangeModel hModel = hScrollBar.getModel();
        // Read before setValue, since the pointer shift below needs the old values.
        int hValue = hModel.getValue();
        int hExtent = hModel.getExtent();
        BoundedRangeModel vModel = vScrollBar.getModel();
        int vValue = vModel.getValue();
        int vExtent = vModel.getExtent();
        
        // Reset the scrollBars:
        hScrollBar.setValue(newHsbVal);
        vScrollBar.setValue(newVsbVal);
        controlJFrame.getImageJPanel().revalidate();
        
        // Move the mouse pointer by the scroll offset so it stays on the same image point:
        if (mouseOnImage) {
              try {
                  // Shifts the pointer by old minus new scroll value so it stays over the same
                  // image pixel: scrolling right by 30 moves it 30 to the left.
                  int xCoord = -hScrollBar.getValue() + hValue + (int)(MouseInfo.getPointerInfo().getLocation()).getX();
                  int yCoord = -vScrollBar.getValue() + vValue + (int)(MouseInfo.getPointerInfo().getLocation()).getY();
                  Robot robot = new Robot();
                  robot.mouseMove(xCoord, yCoord);
              }
              catch (AWTException e){}
          }
    } // end of setScrollBars method
} // end of ControlState class
