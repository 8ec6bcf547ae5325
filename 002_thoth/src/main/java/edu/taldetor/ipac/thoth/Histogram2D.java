package edu.taldetor.ipac.thoth;

import java.io.Serializable;
import edu.taldetor.ipac.apt.ExtendedMath;

/**
 * The "Histogram2D" class does two-dimensional binning.
 * Rectangular blocks of equal size are taken to discretize 
 * the space of event density within a bounded plane.  
 */

public class Histogram2D implements Serializable
{

    private int nBins;

    private double blockWidth, blockHeight;

    // Description of the bounds for the histogram 

    private double xMin, xMax, yMin, yMax, zMin, zMax;

    /**
     * adx, ady and adz are parallel arrays of length nBins*nBins, indexed row by row with y as the
     * row.
     */
    private double[] xData, yData, adx, ady, adz; 
    
    /**
     * Class constructor for default Histogram2D construction
     */

        public Histogram2D(int      nBins, 
                              double  xMin, 
                            double xMax, 
                              double  yMin, 
                            double yMax,
                            double[] xData,
                            double[] yData) {

            this.nBins   = nBins;
            this.xMin    = xMin;
            this.xMax    = xMax;
            this.yMin    = yMin;
            this.yMax    = yMax;
            this.xData   = xData;
            this.yData   = yData;

            // compute coordinates, width, height and counts
            // of histogram rectangles (blocks)
            computeHistogram2D();
        }

////////////////////////////////////////////////////////////////////////////////

        private void computeHistogram2D() {

      int nx = this.nBins;
      int ny = this.nBins;
      int n = nx * ny;
      boolean[] adf;
      // Dividing by nBins-1 puts the first block at the minimum and the last at the maximum. For
      // example, nBins 5 over x from 0 to 10 gives a width of 2.5 and blocks at 0, 2.5, 5, 7.5 and
      // 10. nBins of 1 divides by zero.
      blockWidth = (xMax - xMin) / (nx - 1);
      blockHeight = (yMax - yMin) / (ny - 1);
      adx = new double[n];
      ady = new double[n];
      adz = new double[n];
      adf = new boolean[n];
      double y = yMin;
      for (int i = 0; i < ny; ++i) {
          double x = xMin;
          for (int j = 0; j < nx; ++j) {
              int index = (i * nx) + j;
              adx[index] = x;
              ady[index] = y;
              x += blockWidth;
          }
          y += blockHeight;
      }
      // yData must be at least as long as xData. Points outside the bounds on either axis are
      // skipped.
      for (int k = 0; k < xData.length; ++k) {
          if ((xData[k] < xMin) || (xData[k] > xMax)
                  || (yData[k] < yMin) || (yData[k] > yMax)) {
              continue;
          }
          // A point at xMax gives (xMax-xMin)/blockWidth = nBins-1, which is the last column.
          int j = ExtendedMath.nint((xData[k] - xMin) / blockWidth);
          int i = ExtendedMath.nint((yData[k] - yMin) / blockHeight);
          int index = (i * nx) + j;
          // This guards against an index outside the grid, so such a point is dropped rather than
          // throwing.
          if ((index >= 0) && (index < n)) {
              adz[index]++;
              adf[index] = true;
          }
      }
      // If no point lands in any block, zMin and zMax keep these starting values.
      zMin = ExtendedMath.BIGGESTDOUBLE;
      zMax = -ExtendedMath.BIGGESTDOUBLE;
      for (int i = 0; i < ny; ++i) {
          for (int j = 0; j < nx; ++j) {
              int index = (i * nx) + j;
              if (adf[index] == false) {
                  // -1 marks a block with no points, keeping it distinct from any count. Empty
                  // blocks are left out of zMin and zMax.
                  adz[index] = -1;
              } else {
                  if (adz[index] < zMin) {
                      zMin = adz[index];
                  }
                  if (adz[index] > zMax) {
                      zMax = adz[index];
                  }
              }
          }
      }
    }

////////////////////////////////////////////////////////////////////////////////
    
/**
 * Returns the width of the histogram block.
 * 
 */
    public double getBlockWidth() {
        return blockWidth;
    }

/**
 * Returns the height of the histogram block.
 * 
 */
    public double getBlockHeight() {
        return blockHeight;
    }

/**
 * Returns the minimum count among the occupied blocks.
 * 
 */
    public double getMinZ() {
        return zMin;
    }

/**
 * Returns the maximum count among the occupied blocks.
 * 
 */
    public double getMaxZ() {
        return zMax;
    }

/**
 * Returns the value of the x coordinate for each block in the two dimensional
 * histogram.
 * 
 */
    public double[] getDataX() {
        return adx;
    }

/**
 * Returns the value of the y coordinate for each block in the two dimensional
 * histogram.
 * 
 */
    public double[] getDataY() {
        return ady;
    }

/**
 * Returns the value of z coordinate for each block in the two dimensional
 * histogram. Z coordinate is the variable that represents the number of
 * occurances in each block region, or -1 for empty blocks.
 * 
 */
    public double[] getDataZ() {
        return adz;
    }

}
