/*
 * Finds bright, isolated stars in the current image, stacks their normalized curves of growth and
 * turns the mean curve into one multiplicative aperture correction per integer radius. The star
 * positions are handed to SaveDataToFile as brightIsolatedStars.dat, and the curve, corrections
 * and uncertainties as apertureCorrections.dat. Either constructor fixes the detection limits, one
 * from dialog arguments and one from properties with built-in defaults; only the properties
 * constructor starts the computation itself. createIsolatedBrightSourceList stores
 * imageCalculator, localBkgImage and the subimage bounds in fields before it calls
 * updatePhotometry for each star, so updatePhotometry depends on that order. Progress goes to the
 * dialog when there is one and is kept for getProgress.
 */
package edu.taldetor.ipac.apt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ApertureCorrections {
	
	/**
	 * Null when built by the properties constructor; every progress update checks for this before
	 * using it.
	 */
	private ApertureCorrectionsDialog	apertureCorrectionsDialog;
	private ControlState				controlState;
	private ReadSourceList				readSourceList;
	private ControlJFrame				controlJFrame;
	private Properties					properties;
	private ImageCalculator				imageCalculator;
	/**
	 * Filled from controlState in createIsolatedBrightSourceList: index 0 and 1 give the first row
	 * (i) and first column (j), index 2 and 3 the row and column counts, copied into the four int
	 * fields below.
	 */
	private int[]						subImageBoundaries;
	private int							iImageFirst, jImageFirst, iImageSize, jImageSize;
	/**
	 * Local sky image, read at each star's rounded pixel and passed to the photometry as its
	 * custom sky; set only after the thresholded image has been computed.
	 */
	private Image						localBkgImage;
	
	/**
	 * One factor per radius, maximumRadius+1 entries; index 0 is never written and stays 0. Null
	 * until createIsolatedBrightSourceList has run.
	 */
	private double[]					apertureCorrections;
	
	private int							sourceMinimumNumberOfPixels,
										sourceMaximumNumberOfPixels,
										sourceGridSize,
										sourceWindowSize,
										numPixelsImageEdgeToSkip,
										maximumRadius;
	/**
	 * Percent shown to the user: 5, 20, 50, 60 and 70 at stage boundaries, then one more per
	 * measured star, capped at 99, and 99 at the end.
	 */
	private int							progress;
	private double						brightSourceDetectionThreshold,
										nearestNeighborDistance,
					   					faintSourceDetectionThreshold,
					   					saturationLevel,
										maxPeakToCentroidDistance;
	
	// Some of these variables may not be currently in use
    private double lowerSrcDataLimit = -ExtendedMath.BIGGESTDOUBLE;  // Lower pixel range limit for source flux summation
    private double upperSrcDataLimit =  ExtendedMath.BIGGESTDOUBLE;  // Upper pixel range limit for source flux summation
    private double lowerSkyDataLimit = -ExtendedMath.BIGGESTDOUBLE;  // Lower pixel range limit for sky flux summation
    private double upperSkyDataLimit =  ExtendedMath.BIGGESTDOUBLE;  // Upper pixel range limit for sky flux summation
		
	/**
	 * Constructor when launched from apertureCorrections dialog, which has been visible
	 * 
	 * @param dialog
	 * @param controlap
	 * @param sourceMinimumNumberOfPixels
	 * @param sourceMaximumNumberOfPixels
	 * @param sourceGridSize
	 * @param sourceWindowSize
	 * @param numPixelsImageEdgeToSkip
	 * @param maximumRadius
	 * @param brightSourceDetectionThreshold
	 * @param faintSourceDetectionThreshold
	 * @param nearestNeighborDistance
	 * @param saturationLevel
	 * @param maxPeakToCentroidDistance
	 */
	
	public ApertureCorrections (
			ApertureCorrectionsDialog	dialog,
			ControlJFrame				controlap,
			int							sourceMinimumNumberOfPixels,
			int							sourceMaximumNumberOfPixels,
			int							sourceGridSize,
			int							sourceWindowSize,
			int							numPixelsImageEdgeToSkip,
			int							maximumRadius,
			double						brightSourceDetectionThreshold,
			double						faintSourceDetectionThreshold,
			double						nearestNeighborDistance,
			double						saturationLevel,
			double						maxPeakToCentroidDistance)
	{
		// Stores the limits as given, without checking them; unlike the properties constructor it
		// does not start the computation, so createIsolatedBrightSourceList must be called next.
		this.apertureCorrectionsDialog		= dialog;
		this.controlJFrame					= controlap;
		this.sourceMinimumNumberOfPixels	= sourceMinimumNumberOfPixels;
		this.sourceMaximumNumberOfPixels	= sourceMaximumNumberOfPixels;
		this.sourceGridSize					= sourceGridSize;
		this.sourceWindowSize				= sourceWindowSize;
		this.numPixelsImageEdgeToSkip		= numPixelsImageEdgeToSkip;
		this.maximumRadius					= maximumRadius;
		this.brightSourceDetectionThreshold	= brightSourceDetectionThreshold;
		this.faintSourceDetectionThreshold	= faintSourceDetectionThreshold;
		this.nearestNeighborDistance		= nearestNeighborDistance;
		this.saturationLevel				= saturationLevel;
		this.maxPeakToCentroidDistance		= maxPeakToCentroidDistance;
		
		controlState = controlJFrame.getControlState();
		properties = APT.getProperties();
	
	}
	
	/**
	 * Constructor for creating option to not use dialog
	 * 
	 * @param controlap
	 */
	
	public ApertureCorrections (ControlJFrame controlap) {
		
		String str;
		
		this.controlJFrame = controlap;
		controlState = controlJFrame.getControlState();
		properties = APT.getProperties();
		
		// Each setting below follows one pattern: a missing key (Double.valueOf throws
		// NullPointerException, Integer.valueOf NumberFormatException) or an unparsable value
		// falls back to the literal default, e.g. no apertureCorrectionsSourceGridSize entry gives
		// 64.
		str = properties.getProperty("apertureCorrectionsBrightSourceDetectionThreshold");
    	try{
    		this.brightSourceDetectionThreshold = Double.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.brightSourceDetectionThreshold = 10.;
    	} catch (NumberFormatException nfException) {
    		this.brightSourceDetectionThreshold = 10.;
    	}
		
		str = properties.getProperty("apertureCorrectionsSourceMinimumNumberOfPixels");
    	try{
    		this.sourceMinimumNumberOfPixels = Integer.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.sourceMinimumNumberOfPixels = 50;
    	} catch (NumberFormatException nfException) {
    		this.sourceMinimumNumberOfPixels = 50;
    	}
		
		str = properties.getProperty("apertureCorrectionsSourceMaximumNumberOfPixels");
    	try{
    		this.sourceMaximumNumberOfPixels = Integer.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.sourceMaximumNumberOfPixels = 1000;
    	} catch (NumberFormatException nfException) {
    		this.sourceMaximumNumberOfPixels = 1000;
    	}
		
		str = properties.getProperty("apertureCorrectionsSourceGridSize");
    	try{
    		this.sourceGridSize = Integer.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.sourceGridSize = 64;
    	} catch (NumberFormatException nfException) {
    		this.sourceGridSize = 64;
    	}
		
		str = properties.getProperty("apertureCorrectionsSourceWindowSize");
    	try{
    		this.sourceWindowSize = Integer.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.sourceWindowSize = 129;
    	} catch (NumberFormatException nfException) {
    		this.sourceWindowSize = 129;
    	}
		
		str = properties.getProperty("apertureCorrectionsNumPixelsImageEdgeToSkip");
    	try{
    		this.numPixelsImageEdgeToSkip = Integer.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.numPixelsImageEdgeToSkip = 40;
    	} catch (NumberFormatException nfException) {
    		this.numPixelsImageEdgeToSkip = 40;
    	}
		
		str = properties.getProperty("apertureCorrectionsNearestNeighborDistance");
    	try{
    		this.nearestNeighborDistance = Double.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.nearestNeighborDistance = 30.;
    	} catch (NumberFormatException nfException) {
    		this.nearestNeighborDistance = 30.;
    	}
		
		str = properties.getProperty("apertureCorrectionsMaximumRadius");
    	try{
    		this.maximumRadius = Integer.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.maximumRadius = 15;
    	} catch (NumberFormatException nfException) {
    		this.maximumRadius = 15;
    	}
		
		str = properties.getProperty("apertureCorrectionsFaintSourceDetectionThreshold");
    	try{
    		this.faintSourceDetectionThreshold = Double.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.faintSourceDetectionThreshold = 3.;
    	} catch (NumberFormatException nfException) {
    		this.faintSourceDetectionThreshold = 3.;
    	}
		
		str = properties.getProperty("apertureCorrectionsSaturationLevel");
    	try{
    		this.saturationLevel = Double.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.saturationLevel = (double)65535;
    	} catch (NumberFormatException nfException) {
    		this.saturationLevel = (double)65535;
    	}
		
		str = properties.getProperty("apertureCorrectionsMaxPeakToCentroidDistance");
    	try{
    		this.maxPeakToCentroidDistance = Double.valueOf(str);
    	} catch (NullPointerException npException) {
    		this.maxPeakToCentroidDistance = 1.;
    	} catch (NumberFormatException nfException) {
    		this.maxPeakToCentroidDistance = 1.;
    	}
		
		// Runs the whole computation inside the constructor, after every limit is set, so
		// corrections are ready once construction returns.
		createIsolatedBrightSourceList ();
		
	}
	
	/**********************************************************************
	 * Get list of bright, isolated stars.
	 */

	public int createIsolatedBrightSourceList () {
		
		// Returns the number of stars left after the neighbor filter. Steps: threshold and segment
		// the image, keep up to 200 candidates passing the brightness, saturation, size and
		// peak-offset tests, drop any with an object nearby, then measure each survivor's curve of
		// growth and average them into corrections.
		int							i, k, n, maxBS, numberOfSurvivingImageObjects, numPts;
		double						distance;
		double[]					xcen;
		double[]					ycen;
		double[]					xAll, yAll, xPeakAll, yPeakAll;
		float[]						dPeakAll, localBkgAll;
		double[]					x, y;
		Source						source;
		int[]						kIndices;
        List<Source> 				sources;
        double[]					curveOfGrowthX, curveOfGrowthY, stDev, unc;
        double[]					cX, cY;
        int							numCurvePts;
        double						cM, dnorm;
		
		Iterator<Pt>				it;

		System.out.printf("Executing createIsolatedBrightSourceList...\n");
		
		progress = 5;
		if(apertureCorrectionsDialog != null) {
			apertureCorrectionsDialog.setMyProgress(progress);
		}
        
        // Fetched here rather than in the constructors and kept in a field so updatePhotometry can
        // use it.
        imageCalculator = controlJFrame.getImageCalculator();
        
		progress = 20;		
		if(apertureCorrectionsDialog != null) {
			apertureCorrectionsDialog.setMyProgress(progress);
		}
	    
		// Normalize image and create a pixel list above a threshold after image is normalized so background is subtracted
        // out.

		ThresholdedImage thresholdedImage =
			new ThresholdedImage (apertureCorrectionsDialog, controlJFrame, faintSourceDetectionThreshold,
					sourceGridSize, sourceWindowSize);
        // Must run before the background image and segmentation are fetched from imageCalculator,
        // since the comments of those steps say they work on the normalized thresholded image.
        thresholdedImage.computeThresholdedImage ();
        
        // Get local background image from thresholded image
        
        localBkgImage = imageCalculator.getLocalNonAnnulusSkyBkgImage ();

		progress = 50;		
		if(apertureCorrectionsDialog != null) {
			apertureCorrectionsDialog.setMyProgress(progress);
		}
	    
        // Get pixel list for suprathreshold pixels (uses normalized thresholded image)
		
		AggregatedImageObjects aggregatedImageObjects =
			imageCalculator.calcSegmentedImageObjects (null, 25, 10000, numPixelsImageEdgeToSkip, false);
		
		progress = 60;		
		if(apertureCorrectionsDialog != null) {
			apertureCorrectionsDialog.setMyProgress(progress);
		}
		
		// Save positions and properties for isolated bright source list
		
        numberOfSurvivingImageObjects = aggregatedImageObjects.getNumber();
        // Filled in the order getSources iterates; the candidate loop uses the same index k for
        // getNumberOfPixels(k) and stores it in kIndices for the neighbor filter.
        xAll = new double [numberOfSurvivingImageObjects];
        yAll = new double [numberOfSurvivingImageObjects];
        xPeakAll = new double [numberOfSurvivingImageObjects];
        yPeakAll = new double [numberOfSurvivingImageObjects];
        dPeakAll = new float [numberOfSurvivingImageObjects];
        localBkgAll = new float [numberOfSurvivingImageObjects];
        // At most 200 candidates are kept; with fewer objects the cap shrinks to their count.
        maxBS = 200;
        if (numberOfSurvivingImageObjects < maxBS ) {
        	maxBS = numberOfSurvivingImageObjects;
        }
        x = new double [maxBS];
        y = new double [maxBS];
        kIndices = new int [maxBS];

        sources = aggregatedImageObjects.getSources ();
        i = 0;
        Iterator<Source> sourceIterator = sources.iterator ();
        while (sourceIterator.hasNext ()) {
        	source = (Source)sourceIterator.next ();
        	xAll[i] = source.getCentroidX ();
        	yAll[i] = source.getCentroidY ();
            xPeakAll[i] = source.getPeakX ();
            yPeakAll[i] = source.getPeakY ();
        	dPeakAll[i] = source.getPeakDatum ();
        	localBkgAll[i] = source.getLocalBkg ();
            i++;
        }

        // Construct bright source list.

		i = 0;
        // Objects are taken in segmentation order, so once 200 pass the tests the rest are never
        // examined.
        for (k=0; k<numberOfSurvivingImageObjects; k++) {
        	if (Float.isNaN (dPeakAll[k]) || Float.isNaN(localBkgAll[k])) {
        		continue;
        	}
        	// Pushes the background at least 1e-6 away from zero while keeping its sign, so the
        	// ratio below never divides by zero; a background of exactly 0 becomes -1e-6, and then
        	// peak 50 gives |50/-1e-6| = 5e7, which passes.
        	if (localBkgAll[k] <= 0.) {
        		if (localBkgAll[k] > -1.e-6f) localBkgAll[k] = -1.e-6f;
        	}
        	else {
        		if (localBkgAll[k] < 1.e-6f) localBkgAll[k] = 1.e-6f;
        	}
        	// Brightness is peak over local background: with the default threshold 10, peak 800
        	// over background 100 gives 8 and is rejected, peak 1500 gives 15 and is kept.
        	if (Math.abs (dPeakAll[k]/localBkgAll[k]) < brightSourceDetectionThreshold) continue;
        	if (dPeakAll[k] > saturationLevel) continue;
        	n = aggregatedImageObjects.getNumberOfPixels(k);
        	// Both pixel-count limits are inclusive: with the defaults, objects of exactly 50 or
        	// 1000 pixels pass.
        	if (n < sourceMinimumNumberOfPixels || n > sourceMaximumNumberOfPixels) continue;
        	distance = Math.sqrt ((xPeakAll[k]-xAll[k])*(xPeakAll[k]-xAll[k])+
        					 (yPeakAll[k]-yAll[k])*(yPeakAll[k]-yAll[k]));
        	// Drops objects whose brightest pixel lies farther than maxPeakToCentroidDistance from
        	// the centroid; with the default 1, peak (10,10) and centroid (10.6,10.8) are exactly
        	// 1.0 apart and kept.
        	if (distance > maxPeakToCentroidDistance) continue;
        	
        	x[i] = xAll[k];
        	y[i] = yAll[k];
        	kIndices[i] = k;
        	
           	if (++i >= maxBS) break;
        }
        // From here maxBS is the real candidate count, used as the loop bound in
        // filterOutNearestNeighbors.
        maxBS = i;

        // Remove sources with near neighbors.
        
        List<Pt> pts =
        		filterOutNearestNeighbors (maxBS, nearestNeighborDistance, x, y, kIndices, xAll, yAll);
        
        // Set up photometry parameters.

        numPts = pts.size();
        xcen = new double [numPts];
        ycen = new double [numPts];
        it = pts.iterator();
        
        // Read here so updatePhotometry can bound-check the converted pixel centers.
        subImageBoundaries = controlState.getSubImageBoundaries ();
        
    	iImageFirst = subImageBoundaries[0];
    	jImageFirst = subImageBoundaries[1];
    	iImageSize = subImageBoundaries[2];
    	jImageSize = subImageBoundaries[3];
		
    	// One curve point per integer radius from 0 to maximumRadius inclusive, so the default 15
    	// gives 16 points.
    	numCurvePts = maximumRadius + 1;
    	
        curveOfGrowthX = new double [numCurvePts];
        curveOfGrowthY = new double [numCurvePts];
        stDev = new double [numCurvePts];
        unc = new double [numCurvePts];
        apertureCorrections = new double [numCurvePts];

		progress = 70;		
		if(apertureCorrectionsDialog != null) {
			apertureCorrectionsDialog.setMyProgress(progress);
		}

        // Measure sources.
        
        i = 0;
        while (it.hasNext() ) {
        	
        	// Adds one per star but caps at 99, so past 29 stars the bar stays at 99.
        	progress++;
        	progress = Math.min(progress, 99);
    		if(apertureCorrectionsDialog != null) {
    			apertureCorrectionsDialog.setMyProgress(progress);
    		}

     		Pt pt = (Pt) it.next();
     		xcen[i] = pt.getX ();
     		ycen[i] = pt.getY();

     		// Calculate aperture-corrected photometry.
     		
     		double jcenter = xcen[i] - jImageFirst - 1.;
     		// Shifts the centroid into subimage coordinates: x by the first column j and y by the
     		// first row i, each less one; e.g. x 150.4 with jImageFirst 100 gives 49.4. They go to
     		// updatePhotometry as (column, row).
     		double icenter = ycen[i] - iImageFirst - 1.;

     		// Nothing is returned; the curve of growth is read back from imageCalculator right
     		// after.
     		updatePhotometry (jcenter, icenter, numCurvePts);

     		// Add curves-of-growth.
     		
     		cX = imageCalculator.getCurveOfGrowthX ();
     		cY = imageCalculator.getCurveOfGrowthY ();
     		
     		// Normalize curve-of-growth.

     		cM = 0.;
     		// Each star's curve is scaled by its own maximum so bright and faint stars weigh
     		// equally; the sums of values and of squares feed the mean and spread below.
     		for (k=0; k<numCurvePts; k++) {
     			if (cY[k] > cM) cM = cY[k];
     		}

     		if (i == 0) {
     			// Keeps the radii from the first star only; if no star is measured curveOfGrowthX
     			// stays all zeros.
     			curveOfGrowthX = cX; // Needed for first call only.
     		}
     		for (k=0; k<numCurvePts; k++) {
     			dnorm = cY[k]/cM;
     			curveOfGrowthY[k] += dnorm;
     			stDev[k] += dnorm*dnorm;
     		}

        	if (++i >= maxBS) break;
        }
	    
        // i is the number of stars measured; zero means none survived and every correction above
        // index 0 becomes 1.
        if (i > 0) {
        	
            // Save average including effects of finite source sizes.
        	
        	for (k=0; k<numCurvePts; k++) {
            	curveOfGrowthY[k] /= i;
        	}
        	
            // Save standard deviation and uncertainty including effects of finite source sizes.
        	
        	for (k=0; k<numCurvePts; k++) {
            	stDev[k] /= i;
            	// Variance is mean of squares less square of mean, and dividing by i again gives
            	// the variance of the mean kept in unc; values 0.8 and 0.9 give mean 0.85, mean
            	// square 0.725, variance 0.0025, unc 0.00125.
            	stDev[k] -= curveOfGrowthY[k]*curveOfGrowthY[k];
            	unc[k] = stDev[k]/i;
            	
            	// Make sure no flux loss.
            	
            	if (k > 0) {
                	// Makes the mean curve non-decreasing in radius, e.g. 0.2, 0.5, 0.45 becomes
                	// 0.2, 0.5, 0.5; the variance for this radius was already taken from the
                	// unclamped value.
                	if (curveOfGrowthY[k] < curveOfGrowthY[k-1]) {
                		curveOfGrowthY[k] = curveOfGrowthY[k-1];
                	}
            	}
        	}
        	
        	// Normalize aperture corrections.
        	
     		cM = 0.;
     		// The curve is now non-decreasing, so this maximum equals its last point.
     		for (k=0; k<numCurvePts; k++) {
     			if (curveOfGrowthY[k] > cM) cM = curveOfGrowthY[k];
     		}

     		// Starts at 1, so index 0 of the curve is not rescaled and its correction stays 0.
     		// Each correction scales flux in that radius up to the largest aperture: a normalized
     		// value of 0.8 gives 1.25; values of 0 or below fall back to 1.
     		for (k=1; k<numCurvePts; k++) {  // Convert to aperture corrections.
     			if (cM > 0) {
     				curveOfGrowthY[k] = curveOfGrowthY[k]/cM;
     			}
     			if (curveOfGrowthY[k] > 0.) {
     				apertureCorrections[k] = 1./curveOfGrowthY[k];
     			}
     			else {
     				apertureCorrections[k] = 1.;
     			}
        	}
        } else {
        	for (k=1; k<numCurvePts; k++) {
        		apertureCorrections[k] = 1.;
        	}
        }
    
        // Save bright isolated star list.
        
        new SaveDataToFile (xcen, ycen, numPts, "brightIsolatedStars.dat");
        
        // Save aperture correction parameters.

        new SaveDataToFile (curveOfGrowthX, curveOfGrowthY, apertureCorrections, unc, numCurvePts,
        		"apertureCorrections.dat");
        
		progress = 99;		
		if(apertureCorrectionsDialog != null) {
			apertureCorrectionsDialog.setMyProgress(progress);
		}

        // Equals the number of positions passed for brightIsolatedStars.dat.
        return (pts.size());
        
	}
	
	/************************************************************************************
	 * Calculate aperture-corrected photometry.
	 */

	public void updatePhotometry (double x, double y, int numCurvePts) {

		// Measures one star with a fixed circular aperture at (x column, y row) in subimage
		// coordinates; nothing is returned, and the caller reads the curve of growth from
		// imageCalculator. The rounded center serves only for the bounds check and the sky lookup,
		// while the fractional position goes to calcAperturePhotometry.
		int					icenter, jcenter;
		int					apertureOnImage = 0;
        double				majorRadius, minorRadius, rotationAngle;
        int					innerAnnulusRadius, outerAnnulusRadius, noSkyFlag;
        double				customSky;
    	PhotometryResults	photometryResults = new PhotometryResults ();
	       		
		// Rounded row and column decide whether the center lies on the subimage; when it is off,
		// no photometry is run.
		icenter = ExtendedMath.nint (y);
		jcenter = ExtendedMath.nint (x);

		// Default values.
		
		if (icenter < 0 || icenter >= iImageSize || jcenter < 0 || jcenter >= jImageSize) {
			apertureOnImage = 0;
		}
		else {

			// The ellipse and annulus properties are parsed, then replaced by the fixed values
			// below, so the stored settings do not shape this measurement.
			majorRadius = Double.valueOf (properties.getProperty (
	    			"ellipseMajorRadius"));
			minorRadius = Double.valueOf (properties.getProperty (
	    			"ellipseMinorRadius"));
			rotationAngle = Double.valueOf (properties.getProperty (
	    			"ellipseRotationAngle"));
			innerAnnulusRadius = Integer.valueOf (properties.getProperty (
	    			"radiusSkyAnnulusInner"));
			outerAnnulusRadius = Integer.valueOf (properties.getProperty (
	    			"radiusSkyAnnulusOuter"));
			
			// Circle of radius 10 with the sky annulus from 11 out to maximumRadius
			// (numCurvePts-1); with the default 15 the annulus spans 11 to 15.
			majorRadius = 10.0;
			minorRadius = majorRadius;
			rotationAngle = 0.;
			innerAnnulusRadius = 11;
			outerAnnulusRadius = numCurvePts - 1;
			noSkyFlag = 3;
	
			// Sky for this star is the local background at its rounded pixel, passed as customSky.
			customSky = localBkgImage.getImagePixelValue (icenter, jcenter);

            // Row coordinate goes first, then column.
            photometryResults = imageCalculator.calcAperturePhotometry (y, x, noSkyFlag, customSky,
            		lowerSrcDataLimit, upperSrcDataLimit, lowerSkyDataLimit, upperSkyDataLimit,
            		majorRadius, minorRadius, rotationAngle, innerAnnulusRadius, 
            		outerAnnulusRadius, photometryResults, false);

            apertureOnImage = photometryResults.getApertureOnImage();
		}

	}
	
	/*******************************************************************************
	 * Remove sources with near neighbors.
	 * 
	 * @param numIn
	 * @param radius
	 * @param x
	 * @param y
	 * @param k
	 * @param xAll
	 * @param yAll
	 * @return
	 */
	
	private List<Pt> filterOutNearestNeighbors (int numIn, double radius, double[] x,
			double y[], int[] k, double[] xAll, double[] yAll) {
		
		// Keeps each of the first numIn candidates only if no other segmented object, whether or
		// not it passed the candidate tests, lies within radius; the candidate's own entry is
		// recognized by its index k[i]. Survivors come back as points in candidate order.
		int					i, j;
		double				distance;
		boolean[]			skip;
		List<Pt>			pts = new ArrayList<Pt>();
		Pt					pt;
		
		skip = new boolean [numIn];
		for (i=0; i<numIn; i++) {
			skip[i] = false;
		}
		
		for (i=0; i<numIn; i++) {
			for (j=0; j<xAll.length; j++) {
				if (k[i] != j) {
		           	distance = Math.sqrt ((x[i] - xAll[j])*(x[i] - xAll[j]) +
		           			(y[i] - yAll[j])*(y[i] - yAll[j]));
		           	// The test is inclusive: with radius 30, a neighbor offset by (18,24) is
		           	// exactly 30 away and removes the candidate.
		           	if (distance <= radius) {
		           		skip[i] = true;
		           		break;
		           	}
				}
	        }
			if (skip[i] == true) continue;
			
			pt = new Pt (x[i], y[i]);
			pts.add (pt);
		}
		
		return pts;
	}
	
	/**
	 * Returns the field itself, not a copy; it is null until createIsolatedBrightSourceList has
	 * run, and index 0 is always 0.
	 */
	public double[]  getApertureCorrections () {
		return (apertureCorrections);
	}
	
	/**
	 * Get progress of procedure that determines aperture corrections
	 * 
	 * @return progress
	 */
	
	public int  getProgress () {
		// Ends at 99 when the computation finishes; this code never sets 100.
		return (progress);
	}

}
