/*
 * Fixed default values as public static constants, grouped by their comments into file names,
 * source-detection parameters, aperture-correction parameters and a magnification level. Being
 * static and final, they need no instance.
 */
package edu.taldetor.ipac.apt;

public class DefaultSettings {
    
    // File names
    public static final String PICKZAPMASKFILE="pickZapMask.dat";
    public static final String EXPORTIMAGEFILEBASE="saved";
    public static final String PSFFILE="ztf_20220810327037_000635_zg_c07_o_q1_diffimgpsf.fits";
    public static final String SOURCELISTFILE = "sourceListByAPT.dat";
    
    // Source detection parameters
    public static final int SOURCEMINPIXELS = 20;
    /**
     * Source detection takes pixel counts between these two limits, from 20 to 10000.
     */
    public static final int SOURCEMAXPIXELS = 10000;
    public static final int GRIDSIZE = 64;
    public static final int WINDOWSIZE = 129;
    public static final int NUMPIXELSIMAGEEDGETOSKIP = 10;
    public static final double SOURCEDETECTIONTHRESHOLD = 3.0;
    public static final double SOURCEDETECTIONRADIALPROFILESIGMA = 10.0;
    
    // Aperture correction parameters
    public static final int APERTURECORRECTIONSSOURCEMINPIXELS = 50;
    public static final int APERTURECORRECTIONSSOURCEMAXPIXELS = 1000;
    public static final int APERTURECORRECTIONSGRIDSIZE = 64;
    public static final int APERTURECORRECTIONSWINDOWSIZE = 129;
    public static final int APERTURECORRECTIONSNUMPIXELSIMAGEEDGETOSKIP = 40;
    public static final int APERTURECORRECTIONSMAXIMUMRADIUS = 15;
    /**
     * Two detection thresholds, a bright one at 10.0 and a faint one at 3.0.
     */
    public static final double APERTURECORRECTIONSBRIGHTSOURCEDETECTIONTHRESHOLD = 10.0;
    public static final double APERTURECORRECTIONSFAINTSOURCEDETECTIONTHRESHOLD = 3.0;
    public static final double APERTURECORRECTIONSNEARESTNEIGHBORDISTANCE = 30.0;
    public static final double APERTURECORRECTIONSSATURATIONLEVEL = 65535.0;
    public static final double APERTURECORRECTIONSMAXPEAKTOCENTROIDDISTANCE = 1.0;
    
    // Magnification level
    public static final int MAGNIFIERMAGNIFICATIONLEVEL = 5;
    
}
