/*
 * Runs aperture photometry for one clicked position as a Callable and returns one output record
 * string, or null. The constructor takes the frame's FITS reader and control state and builds an
 * ImageCalculator for this task. call() reads settings from APT getters and properties, maps the
 * click to sub-image indices, and runs the aperture calculation if that centre is inside the
 * sub-image. It then converts the results to one-based FITS pixels, applies any flux conversion,
 * adds RA/Dec labels, and has the frame format the record.
 */
package edu.taldetor.ipac.apt;

import java.util.Properties;
import java.util.concurrent.Callable;


public class Photometry implements Callable<String> {
	
	private int sourceNum;
    private double apertureX;
    private double apertureY;
    private ReadFitsFile readFitsFile;
    private ImageCalculator imageCalculator;
    private ControlJFrame controlJFrame;
    private ControlState controlState;

	public Photometry( ControlJFrame cjf, double x, double y, int s) {
		controlJFrame = cjf;
		readFitsFile = controlJFrame.getReadFitsFile();
		controlState = controlJFrame.getControlState();
		Image localNonAnnulusSkyBkgImage = controlJFrame.getImageCalculator().getLocalNonAnnulusSkyBkgImage();
		if (localNonAnnulusSkyBkgImage == null) {
			// A null background is only reported. Construction goes on, and the null is passed to
			// the calculator.
			System.out.printf("localNonAnnulusSkyBkgImage is null...\n");
		}
		// Each task gets its own calculator, so the plot arrays left after call() belong to this
		// source alone and are reached through getImageCalculator.
		imageCalculator = new ImageCalculator(controlJFrame, readFitsFile, controlState, localNonAnnulusSkyBkgImage);
		apertureX = x;
		apertureY = y;
		sourceNum = s;
	}
	
    @Override
    public String call() {
		Properties properties = APT.getProperties();
		
        // Flux/distance conversion factor.
        double fluxConv = 1.0;
        // When the flag is 0, units come from BUNIT and the factor stays 1. Any other value takes
        // the units and factor from APT, but the scaling further down happens only when the flag
        // is exactly 1.
        int fluxConvFlag = APT.getFluxConvFlag();
        String dataUnits;
        // See if user has provided conversion information
        if (fluxConvFlag == 0) {
            String bunit = APT.getBUNIT();
            dataUnits = bunit;
        }else{
            fluxConv = APT.getFluxConv();
            String fluxDataUnits = APT.getFluxDataUnits();
            dataUnits = fluxDataUnits;
        }
        
        String curveLabel;
        String bkgSubFlag;
        int noSkyFlag = APT.getNoSkyFlag();
		double customSky = APT.getCustomSky();
		
        // The sky mode maps to a letter: 1 to A (sky kept in), 0 to B, 2 to C, 3 to D, 4 to E, and
        // any other value to F.
        if (noSkyFlag == 1) {
            curveLabel = "Source_intensity (sky included) ";
            bkgSubFlag = "A";
        }else{
            curveLabel = "Source_intensity (sky subtracted) ";
            // Global sky
            if (noSkyFlag == 0) {
                bkgSubFlag = "B";
            } else {
                if (noSkyFlag == 2) {
                    bkgSubFlag = "C";
                }else {
                    if (noSkyFlag == 3) {
                        bkgSubFlag = "D";
                    } else {
                        if (noSkyFlag == 4) {
                            bkgSubFlag = "E";
                        } else {
                            bkgSubFlag = "F";
                        }
                    }
                }
            }
        }
		
		double[] apPos = new double[2];
		apPos[0] = apertureX;
		apPos[1] = apertureY;

		
		// A missing or non-numeric property makes the parse throw, which ends call() with an
		// exception instead of a record.
		double majorRadius = Double.valueOf( properties.getProperty( "ellipseMajorRadius" )).doubleValue();
		double minorRadius = Double.valueOf( properties.getProperty( "ellipseMinorRadius" )).doubleValue();		
		double rotationAngle = Double.valueOf( properties.getProperty( "ellipseRotationAngle" )).doubleValue();				
		int innerAnnulusRadius = Integer.valueOf( properties.getProperty( "radiusSkyAnnulusInner" )).intValue();				
		int outerAnnulusRadius = Integer.valueOf( properties.getProperty( "radiusSkyAnnulusOuter" )).intValue();				
		int centroidingRadius = Integer.valueOf( properties.getProperty( "radiusCentroid" )).intValue();		
		 
		double lowerSrcDataLimit = APT.getLowerSrcDataLimit();
		double upperSrcDataLimit = APT.getUpperSrcDataLimit();
		double lowerSkyDataLimit = APT.getLowerSkyDataLimit();
		double upperSkyDataLimit = APT.getUpperSkyDataLimit();

	    // Sub-image limits
	    int[] subImageBoundaries = controlState.getSubImageBoundaries();
	    // The boundary array holds, in order, the first row, the first column, the row count and
	    // the column count of the sub-image.
	    int iImageFirst = subImageBoundaries[0];
	    int jImageFirst = subImageBoundaries[1];
	    int iImageSize = subImageBoundaries[2];
	    int jImageSize = subImageBoundaries[3];
		
		// calculate new aperture index 
		int[] imageIndices = controlState.calcImageIndices((int)apPos[0], (int)apPos[1] ); // Calculate the image indices of the user's selection.
		
		// icenter is the row index and jcenter the column index within the sub-image.
		int icenter = imageIndices[0]; // This centers the aperture at the nearest image pixel to where user clicks.
		int jcenter = imageIndices[1]; // Need to offset the image aperture values to the aperture indices.
		
		
		int[] apertureij = new int[2]; 
		apertureij[0] = icenter;
		apertureij[1] = jcenter;
		
		//Check that source centroid + max_aperture size is within
		//boundaries of sub-image. If not we set it to false.

		int apertureOnImage = 0;
		// This empty results object is handed to the calculator, which returns the filled results.
		PhotometryResults photometryResults = new PhotometryResults();
 		
		
		// Used to check that we are still on the image. We must have a
		// centered aperture inside the image boundaries.
		if (icenter >=0 && icenter < iImageSize && jcenter >=0 && jcenter < jImageSize)    {
		    // Calculate aperture photometry for this source.
			boolean isBlinking = true;
			// The calculation runs only when the centre pixel lies inside the sub-image. Otherwise
			// apertureOnImage stays 0 and no record is made.
			photometryResults = imageCalculator.calcAperturePhotometry(icenter, jcenter, noSkyFlag, customSky, 
					lowerSrcDataLimit, upperSrcDataLimit, lowerSkyDataLimit, upperSkyDataLimit,
					majorRadius, minorRadius, rotationAngle, innerAnnulusRadius, outerAnnulusRadius, photometryResults, isBlinking);
		    apertureOnImage = photometryResults.getApertureOnImage();
		}
		else {
			//we are off image
			apertureOnImage = 0;
		}

		
		
		boolean goAhead = true;
		// Boolean.valueOf yields false for a missing property, so an absent setting counts as an
		// unlocked ellipse.
		boolean ellipseLockFlag = Boolean.valueOf( properties.getProperty( "ellipseLockFlag" )).booleanValue();						
		if (ellipseLockFlag == false) {
			//ellipse is not locked
			if (APT.getInterpolateFlag() >= 1) {
				System.out.println( "Using interpolation in the aperture-photometry calculation\n" + 
						"with a non-circular aperture will yield invalid results.\n\n" + 
						"You must change the settings in order to proceed.\n\n\n" );
				// An unlocked ellipse combined with interpolation blocks the record. The message
				// goes to the console and call() returns null.
				goAhead = false;
			}
		}
		
		
		
        String outputRecord = null;
		if (apertureOnImage == 1 && goAhead) {
			// For FITS, origin index is 1, not 0, so have to add one.
			int imageX = jcenter + jImageFirst + 1;
			// Columns map to X and rows to Y. The sub-image offset is added, plus 1 for FITS. For
			// example, jcenter 10 with jImageFirst 100 gives imageX 111.
			int imageY = icenter + iImageFirst + 1;
			// The centroid's X is added to the column offset and its Y to the row offset, which
			// matches the pixel mapping just above.
			double centroidX = photometryResults.getSourceCentroid().getCentroidX() + jImageFirst + 1;
			double centroidY = photometryResults.getSourceCentroid().getCentroidY() + iImageFirst + 1;
			double flux = photometryResults.getFlux();
			double fluxUncertainty = photometryResults.getFluxUncertainty();
			double background = photometryResults.getBackground();
			double modeBkg = photometryResults.getModeBkg();
			double rmsBackground = photometryResults.getBackgroundRMS();
			double localNonAnnulusBkg = photometryResults.getLocalNonAnnulusBkg();
			double avgBkg = photometryResults.getAverageBackground();
			double stDevBkg = photometryResults.getStDevBackground();
			double skyScale = photometryResults.getSkyScale();
			int nSky = photometryResults.getSkyN();
			double apertureNum = photometryResults.getApertureFlux().getNumAperture();
			double apertureRejectNum = photometryResults.getApertureFlux().getNumApertureRejects();
			double magnitude = photometryResults.getMagnitude();
			double magnitudeUnc = photometryResults.getMagnitudeUnc();
			double fwhm = photometryResults.getFWHM();
			int flags = photometryResults.getFlags();
			
	        // Only flux, uncertainty, background, RMS, custom sky, background standard deviation
	        // and average background are scaled. Mode, local non-annulus background and sky scale
	        // are left as they are.
	        if ( fluxConvFlag == 1 ) {
	            flux = flux * fluxConv;
	            fluxUncertainty = fluxUncertainty * fluxConv;
	            background = background * fluxConv;
	            rmsBackground = rmsBackground * fluxConv;
	            customSky = customSky * fluxConv;
	            stDevBkg = stDevBkg * fluxConv;
	            avgBkg = avgBkg * fluxConv;
	        }
	        
	        
        	String fullImageFilename = controlJFrame.getPrimaryImageFullFilename();
			
	        // Gather the RA and Dec information according to the user's preference
	        int skyCoordsUnitsFlag = 0;
			String strFlag = properties.getProperty( "skyCoordinatesUnits" );
			// Only the exact text "sexagesimal" selects flag 1. A missing property would throw
			// NullPointerException here.
			if ( strFlag.equals( "sexagesimal" )) {				
				skyCoordsUnitsFlag = 1;
			}
			WCS wcs = controlJFrame.getPrimaryImageWCS();
			// The same WCS object holds only the latest labels, so each pair must be read before
			// the next computeRaAndDec call overwrites it.
			wcs.computeRaAndDec( imageX, imageY, skyCoordsUnitsFlag);
			String labelRA = wcs.getLabelRA();
			String labelDec = wcs.getLabelDec();
			wcs.computeRaAndDec( centroidX, centroidY, skyCoordsUnitsFlag);
			String labelRA_cen = wcs.getLabelRA();
			String labelDec_cen = wcs.getLabelDec();

			
			outputRecord = controlJFrame.makeOutputRecord(sourceNum, labelRA, labelDec, labelRA_cen, labelDec_cen, 
					imageX, imageY, centroidX, centroidY, APT.getUseCentroidFlag(), 
					flux, APT.getApertureCorrection(), fluxUncertainty, dataUnits, magnitude, magnitudeUnc, 
					APT.getInterpolateFlag(), bkgSubFlag, background, modeBkg, avgBkg, localNonAnnulusBkg, rmsBackground, customSky, stDevBkg, skyScale,
					centroidingRadius, majorRadius, minorRadius, rotationAngle, innerAnnulusRadius, outerAnnulusRadius, 
					apertureNum, apertureRejectNum, 
					nSky, fwhm, flags, fullImageFilename );
			       
			
		}
		// The result is null when the aperture is off the image or when the ellipse and
		// interpolation check blocked the record.
		return outputRecord;
    }

	/**
	 * The calculator of this task, which holds the arrays of the aperture plots after call().
	 */
	public ImageCalculator getImageCalculator() {
		return imageCalculator;
	}
}
