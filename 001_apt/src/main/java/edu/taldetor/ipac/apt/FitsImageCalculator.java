/*
 * Computes statistics over a two-dimensional float pixel array indexed [row][column]: pixel
 * extrema and bad-pixel count, mean, standard deviation, skewness, kurtosis, a Jarque-Bera value,
 * a ladder of percentiles, and a histogram over a caller-given range. Each calc method stores its
 * results in fields that the getters read back. Call order matters: calcImageExtrema must run
 * before calcImageStretchStatistics, which prints and compares imageExtrema and would fail on a
 * null array otherwise. Pixels flagged by ExtendedMath.isBadDatum are skipped in every pass, and
 * all loops walk the row and column range held in the i/j boundary fields.
 */
package edu.taldetor.ipac.apt;

import edu.taldetor.ipac.thoth.Histogram;
import edu.taldetor.ipac.thoth.StDev;
import edu.taldetor.ipac.thoth.Average;

public class FitsImageCalculator {
  // class for FITS image calculations
  //
  private int NHISTBINS;
  /**
   * Rows run from iImageFirst up to, but not including, iImageSize, and columns from jImageFirst
   * up to jImageSize, so the size fields act as exclusive end indices in every loop.
   */
  private int iImageFirst;
  private int jImageFirst;
  private int iImageSize;
  private int jImageSize;
  private int numBadPixels;
  //
  private int[] subImageBoundaries = new int[4];
  //
  private double[] imageExtrema;
  //
  private double imageAverage;
  //
  private double imageStdDev;
  //
  private double imageSkewness;
  //
  private double imageKurtosis;
  //
  private double imageJarqueBeraTest;  
  //
  private double imageMedian;
  //
  private double imageScale;
  //
  private double imagePercentile01;
  private double imagePercentile999;
  private double imagePercentile03;
  private double imagePercentile997;
  private double imagePercentile05;
  private double imagePercentile995;
  private double imagePercentile1;
  private double imagePercentile99;
  private double imagePercentile2;
  private double imagePercentile98;
  private double imagePercentile3;
  private double imagePercentile4;
  private double imagePercentile5;
  private double imagePercentile95;
  private double imagePercentile10;
  private double imagePercentile90;
  private double imagePercentile16;
  private double imagePercentile84;
  //
  private float[][] imageData;
  //
  private Histogram imageHistogram;
  //
  //
  public  FitsImageCalculator(int nSide1, int nSide2, float[][] dc) {
    //
    // constructor
    //
    // set image data array
    imageData = dc;
    //
    // set total image boundaries
    iImageFirst = 0;
    jImageFirst = 0;
    // Rows come from nSide2 and columns from nSide1, so dc must have at least nSide2 rows, each at
    // least nSide1 long, or the loops index past its end.
    iImageSize = nSide2;
    jImageSize = nSide1;
    //
    // set the number of bins based on the larger image dimension
    int nSide = Math.max(nSide1, nSide2);
    // One image side of 512 and another of 256 gives 8 * 512 = 4096 bins.
    NHISTBINS = 8 * nSide;
    //
    // initial sub-image boundaries set to the entire image
    setSubImageBoundaries(iImageFirst, jImageFirst, iImageSize, jImageSize);
    //  
  } // end FitsImageCalculator()
  //
  public int[] getSubImageBoundaries() {
    //
    // return the image boundaries
    return subImageBoundaries;
    //
  } // end getSubImageBoundaries()
  //
  private void setSubImageBoundaries(int iImageFirst, int jImageFirst, int iImageSize,
      int jImageSize) {
    //
    // set the image boundaries
    subImageBoundaries[0] = iImageFirst;
    // getSubImageBoundaries hands out this same array, so a caller writing into it changes the
    // stored values; the loops never read it, only the separate i/j fields.
    subImageBoundaries[1] = jImageFirst;
    subImageBoundaries[2] = iImageSize;
    subImageBoundaries[3] = jImageSize;
    //
  } // end setSubImageBoundaries()
  //
  private double calcInterpolatedImageValue(double xpt, double ypt) {
    //
    // return interpolated value for some point (xpt, ypt) given image values at points surrounding 
    // that point
    //
    int i, ip1, j, jp1;
    double x, xp1, mapij, mapip1j, mapijp1, mapip1jp1, y, yp1;
    double t, u;
    //
    // for line or column divisions by 0
    t = 0.0;
    u = 0.0;
    // get integer point corresponding to (xpt,ypt) and return if outside of image range
    j = ExtendedMath.nint(xpt);
    i = ExtendedMath.nint(ypt);
    if (j < 0 || i < 0 || j > jImageSize - 1 || i > iImageSize - 1)
      return Double.NaN;
    // get image values bordering (xpt,ypt)
    x = (int) xpt;
    y = (int) ypt;
    j = (int) x;
    i = (int) y;
    if (j == jImageSize - 1) {
      jp1 = j;
      xp1 = x;
    } else {
      jp1 = j + 1;
      xp1 = x + 1.0;
    }
    if (i == iImageSize - 1) {
      ip1 = i;
      yp1 = y;
    } else {
      ip1 = i + 1;
      yp1 = y + 1.0;
    }
    mapij = (double) imageData[i][j];
    mapip1j = (double) imageData[ip1][j];
    mapijp1 = (double) imageData[i][jp1];
    mapip1jp1 = (double) imageData[ip1][jp1];
    // bi-linear interpolation
    if (xp1 - x > 0.0)
      t = (xpt - x) / (xp1 - x);
    if (yp1 - y > 0.0)
      u = (ypt - y) / (yp1 - y);
    // For xpt = 3.25, ypt = 7.5 in the interior: j = 3, i = 7, t = 0.25, u = 0.5, giving
    // 0.375*[7][3] + 0.125*[7][4] + 0.125*[8][4] + 0.375*[8][3].
    double interpolatedImageValue = (1.0 - t) * (1.0 - u) * mapij + t * (1.0 - u) * mapijp1 +
        t * u * mapip1jp1 + (1.0 - t) * u * mapip1j;
    return interpolatedImageValue;
    //
  } // end calcInterpolatedImageValue()
  //
  public void calcImageStretchStatistics() {
    //
    // calculate image stretch statistics in the image (and/or regions) 
    //
    int i, j;
    int n = 0;
    int nnans = 0;
    int ninfs = 0;
    System.out.printf("Computing image stretch statistics...\n");
    // A first pass only counts good pixels so data can be sized exactly before the second pass
    // copies them; NaNs and infinities are tallied separately for the printout.
    for (i = iImageFirst; i < iImageSize; i++) {
      for (j = jImageFirst; j < jImageSize; j++) {
        double imageDatum = imageData[i][j];
        if (!ExtendedMath.isBadDatum(imageDatum)) {
          n++;
        } else {
          if (Double.isNaN(imageDatum))
            nnans++;
          if (Double.isInfinite(imageDatum))
            ninfs++;
        }
      } // end for j
    } // end for i
    System.out.printf("number of NaNs, Infs =  %d, %d\n", nnans, ninfs);
    // Needs imageExtrema from calcImageExtrema; if that has not run, this line throws a
    // NullPointerException.
    System.out.printf("image min, max =  %f, %f\n", imageExtrema[0], imageExtrema[1]);
    double[] data = new double[n];
    // n is reset so it serves as the write index; after this pass it again equals the good-pixel
    // count that JarqueBeraTest receives.
    n = 0;
    for (i = iImageFirst; i < iImageSize; i++) {
      for (j = jImageFirst; j < jImageSize; j++) {
        double imageDatum = imageData[i][j];
        if (!ExtendedMath.isBadDatum(imageDatum)) {
          data[n] = imageDatum;
          n++;
        }
      } // end for j
    } // end for i
    //
    // calculate mean
    Average average = new Average(data);
    imageAverage = average.compute();
    // calculate standard deviation
    StDev standardDeviation = new StDev(imageAverage, data);
    imageStdDev = standardDeviation.compute();
    //
    // calculate skewness
    Skewness skewness = new Skewness(imageAverage, imageStdDev, data);
    imageSkewness = skewness.compute();
    //
    // calculate kurtosis
    Kurtosis kurtosis = new Kurtosis(imageAverage, imageStdDev, data);
    imageKurtosis = kurtosis.compute();
    //
    // calculate Jarque-Bera test
    JarqueBeraTest jarqueBeraTest = new JarqueBeraTest(imageSkewness, imageKurtosis, n);
    imageJarqueBeraTest = jarqueBeraTest.compute();
    //
    // calculate percentiles only if the image has a range of values
    if (imageExtrema[1] > imageExtrema[0]) {
      // One PercentileSelect over the shared data array answers all nineteen requested fractions.
      PercentileSelect percentile = new PercentileSelect (data);
      imagePercentile999 = percentile.select(0.999);
      imagePercentile997 = percentile.select(0.997);
      imagePercentile995 = percentile.select(0.995);
      imagePercentile99 = percentile.select(0.99);
      imagePercentile98 = percentile.select(0.98);
      imagePercentile95 = percentile.select(0.95);
      imagePercentile90 = percentile.select(0.90);
      imagePercentile84 = percentile.select(0.84);
      imageMedian = percentile.select(0.50);
      imagePercentile16 = percentile.select(0.16);
      imagePercentile10 = percentile.select(0.10);
      imagePercentile5 = percentile.select(0.05);
      imagePercentile4 = percentile.select(0.04);
      imagePercentile3 = percentile.select(0.03);
      imagePercentile2 = percentile.select(0.02);
      imagePercentile1 = percentile.select(0.01);
      imagePercentile05 = percentile.select(0.005);
      imagePercentile03 = percentile.select(0.003);
      imagePercentile01 = percentile.select(0.001);
    } else {
      imagePercentile999 = imageExtrema[0];
      imagePercentile997 = imageExtrema[0];
      imagePercentile995 = imageExtrema[0];
      imagePercentile99 = imageExtrema[0];
      imagePercentile98 = imageExtrema[0];
      imagePercentile95 = imageExtrema[0];
      imagePercentile90 = imageExtrema[0];
      imagePercentile84 = imageExtrema[0];
      imageMedian = imageExtrema[0];
      imagePercentile16 = imageExtrema[0];
      imagePercentile10 = imageExtrema[0];
      imagePercentile5 = imageExtrema[0];
      imagePercentile4 = imageExtrema[0];
      imagePercentile3 = imageExtrema[0];
      imagePercentile2 = imageExtrema[0];
      imagePercentile1 = imageExtrema[0];
      imagePercentile05 = imageExtrema[0];
      imagePercentile03 = imageExtrema[0];
      imagePercentile01 = imageExtrema[0];
    }
    // Half the spread between the 16th and 84th percentiles; for a normal distribution that is
    // about one standard deviation. With p16 = 90 and p84 = 110, the scale is 10.
    imageScale = 0.5 * (imagePercentile84 - imagePercentile16);
    // 
    System.out.printf("image n, ave, stdev = %d, %e, %e\n", n, imageAverage, imageStdDev);
    System.out.printf("image median, scale = %e, %e\n", imageMedian, imageScale);   
    System.out.printf("image 16 and 84 percentiles = %e, %e\n", imagePercentile16, imagePercentile84);
    System.out.printf("image 5 and 95 percentiles = %e, %e\n", imagePercentile5, imagePercentile95);
    System.out.printf("image 1 and 99 percentiles = %e, %e\n", imagePercentile1, imagePercentile99);
    System.out.printf("image 0.5 and 99.5 percentiles = %e, %e\n", imagePercentile05, imagePercentile995);
    System.out.printf("image 0.3 and 99.7 percentiles = %e, %e\n", imagePercentile03, imagePercentile997);
    System.out.printf("image 0.1 and 99.9 percentiles = %e, %e\n", imagePercentile01, imagePercentile999);
    //
  } // end calcImageStretchStatistics()
  //
  public void calcImageExtrema() {
    //
    // calculate maximum and minimum pixel values for image
    //
    double rmin = ExtendedMath.BIGGESTDOUBLE;
    double rmax = -ExtendedMath.BIGGESTDOUBLE;
    imageExtrema = new double[2];
    System.out.printf("Computing image extrema...\n");
    //
    numBadPixels = 0;
    for (int i = iImageFirst; i < iImageSize; i++) {
      for (int j = jImageFirst; j < jImageSize; j++) {
        double imageDatum = imageData[i][j];
        if (ExtendedMath.isBadDatum(imageDatum)) {
          numBadPixels++;
        } else {
          if (imageDatum < rmin)
            rmin = imageDatum;
          if (imageDatum > rmax)
            rmax = imageDatum;
        } // end if
      }  // end for j
    } // end for i
    imageExtrema[0] = rmin;
    imageExtrema[1] = rmax;
    //
  } // end calcImageExtrema()
  //
  public void calcImageHistogram(double histMin, double histMax) {
    //
    // calculate image histogram within specified data range
    //
    imageHistogram = new Histogram();
    //
    // check for range of image levels
    if (histMax <= histMin) {
      imageHistogram.setNumberOfBins(0);
      return;
    }
    imageHistogram.setNumberOfBins(NHISTBINS);
    imageHistogram.setHistogramMin(histMin);
    imageHistogram.setHistogramMax(histMax);
    double[] histogram = new double[NHISTBINS];
    // initialize histogram
    for (int n = 0; n < NHISTBINS; n++) {
      histogram[n] = 0.0;
    }    
    // populate histogram
    for (int i = iImageFirst; i < iImageSize; i++) {
      for (int j = jImageFirst; j < jImageSize; j++) {
        double imageDatum = imageData[i][j];
        // check that pixel is within valid limits
        if (!ExtendedMath.isBadDatum(imageDatum)) {
          // Scaling by NHISTBINS - 1 maps histMin to bin 0 and histMax to the last bin. With 4096
          // bins over 0 to 100, a datum of 50 lands in floor(4095 * 0.5) = 2047. Values outside
          // the range give out-of-bounds indices and are dropped by the check below.
          int nbin = (int) Math.floor((NHISTBINS - 1) * (imageDatum - histMin) / (histMax - histMin));
          if (nbin >= 0 && nbin < NHISTBINS)
            histogram[nbin] = histogram[nbin] + 1.0;
        }
      } // end for j  
    } // end for i
    imageHistogram.setHistogram(histogram);   
    //
  } // end calcImageHistogram()
  //
  public double[] getImageExtrema() {
    // Returns the internal array itself, [0] = min and [1] = max; it is null until
    // calcImageExtrema has run.
    return imageExtrema;
  }
  //
  public Histogram getImageHistogram() {
    //
    return imageHistogram;
    //
  } // end getImageHistogram() 
  //
  public int getNumBadPixels() {
    return numBadPixels;
  }
  //
  public double getImageAverage() {
    return imageAverage;
  }
  //
  public double getImageStdDev() {
    return imageStdDev;
  }
  //
  public double getImageMedian() {
    return imageMedian;
  }
  //
  public double getImageScale() {
    return imageScale;
  }
  //
  public double getImageSkewness() {
    return imageSkewness;
  }
  //
  public double getImageKurtosis() {
    return imageKurtosis;
  }
  //
  public double getImageJarqueBeraTest() {
    return imageJarqueBeraTest;
  }
  //
  public double getImagePercentile01() {
    return imagePercentile01;
  }
  //
  public double getImagePercentile03() {
    return imagePercentile03;
  }
  //
  public double getImagePercentile05() {
    return imagePercentile05;
  }
  //
  public double getImagePercentile1() {
    return imagePercentile1;
  }
  //
  public double getImagePercentile2() {
    return imagePercentile2;
  }
  //
  public double getImagePercentile3() {
    return imagePercentile3;
  }
  //
  public double getImagePercentile4() {
    return imagePercentile4;
  }
  //
  public double getImagePercentile5() {
    return imagePercentile5;
  }
  //
  public double getImagePercentile10() {
    return imagePercentile10;
  }
  //
  public double getImagePercentile16() {
    return imagePercentile16;
  }
  //
  public double getImagePercentile84() {
    return imagePercentile84;
  }
  //
  public double getImagePercentile90() {
    return imagePercentile90;
  }
  //
  public double getImagePercentile95() {
    return imagePercentile95;
  }
  //
  public double getImagePercentile98() {
    return imagePercentile98;
  }
  //
  public double getImagePercentile99() {
    return imagePercentile99;
  }
  //
  public double getImagePercentile995() {
    return imagePercentile995;
  }
  //
  public double getImagePercentile997() {
    return imagePercentile997;
  }
  //
  public double getImagePercentile999() {
    return imagePercentile999;
  }
  //
  public double getImageMin() {
    // Throws a NullPointerException if calcImageExtrema has not been called yet, and so does
    // getImageMax.
    return imageExtrema[0];
  }
  //
  public double getImageMax() {
    return imageExtrema[1];
  }
  //  
}
