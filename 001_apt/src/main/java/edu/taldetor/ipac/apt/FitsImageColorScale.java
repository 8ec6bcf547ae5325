/*
 * Builds fixed palettes of java.awt.Color levels for image display. getColorScale maps a scale
 * name to one of the hard-coded builder methods. Each builder allocates a fresh array on every
 * call, so a caller may keep or change the returned array without affecting later calls. The
 * palettes differ in length (24, 24, 12, 10, 14, 20 and 8 entries), so callers must read the array
 * length rather than assume a count. getGrayScale is the only builder that takes a size and
 * computes its entries instead of listing them; no state is kept between calls.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;

/**
 * FitsImageColorScale is a tool which creates arrays of Color objects.
 *
 */
public class FitsImageColorScale {

    /**
     * getColorScale helper method returns a Color[]
     *
     * @param name
     * @return Color[] 
     */
    public static Color[] getColorScale(String name) {

        // Names are matched exactly and case-sensitively, and a null name throws
        // NullPointerException at the first equals call.
        Color[] levels = null;

        if (name.equals("Contour")) {
            levels = getContourColorScale();
        } else if (name.equals("Rainbow")) {
            levels = getRainbowColorScale();
        } else if (name.equals("Terrain")) {
            levels = getTerrainColorScale();
        } else if (name.equals("Heat")) {
            levels = getHeatColorScale();
        } else if (name.equals("Circus")) {
            levels = getCircusColorScale();
        } else if (name.equals("Cubehelix")) {
            levels = getCubehelixColorScale();
        } else {
            // Any name not listed falls through to the 8-level test scale rather than failing,
            // including a lower-case spelling such as "rainbow" or a name such as "Liberty".
            levels = getTestColorScale();
        }

        return levels;
    }

    /**
     * Contour scale
     */
    public static Color[] getContourColorScale() {

        // 24 level scale
        int nlevels = 24;
        // Entries run from dim shades with channels near 100, through 180 and 255 channels, to
        // pale pastels, so neighbouring levels differ in hue rather than forming a smooth ramp.
        Color[] levels = new Color[nlevels];
        
        // define contour color scale      
        levels[0] = new Color(102,51,0);
        levels[1] = new Color(0, 0, 100);
        levels[2] = new Color(100, 0, 100);
        levels[3] = new Color(0, 100, 0);
        levels[4] = new Color(100, 0, 0);
        levels[5] = new Color(0, 100, 100); 
        levels[6] = new Color(102,102,0);
        levels[7] = new Color(180, 0, 180);
        levels[8] = new Color(255,102,0);
        levels[9] = new Color(0, 180, 0);
        levels[10] = new Color(180, 0, 0);
        levels[11] = new Color(0, 0, 180);
        levels[12] = new Color(0, 180, 180);
        levels[13] = new Color(180, 180, 0);
        levels[14] = new Color(0, 255, 0);
        levels[15] = new Color(255, 0, 0);
        levels[16] = new Color(0, 0, 255);
        levels[17] = new Color(255, 0, 255);
        levels[18] = new Color(255, 255, 0);
        levels[19] = new Color(0, 255, 255);
        levels[20] = new Color(153, 153, 255);
        levels[21] = new Color(255, 153, 255);
        levels[22] = new Color(255, 204, 204);
        levels[23] = new Color(255, 255, 204); 
        return levels;
    }

    /**
     * Rainbow scale
     */
    public static Color[] getRainbowColorScale() {

        // 24 level scale
        int nlevels = 24;
        // Runs from violet at index 0 through blue, cyan, green and yellow to red at index 23,
        // changing one channel per stretch; for example, red falls 200, 150, 100, 50, 0 over
        // indices 0 to 4 while blue stays at 255.
        Color[] levels = new Color[nlevels];
    	  
        // define rainbow color scale
        levels[0]  = new Color(200, 0, 255);
        levels[1]  = new Color(150, 0, 255);
        levels[2]  = new Color(100, 0, 255); 
        levels[3]  = new Color( 50, 0, 255); 
        levels[4]  = new Color(  0, 0, 255); 
        levels[5]  = new Color(  0, 50, 255); 
        levels[6]  = new Color(  0, 100, 255); 
        levels[7]  = new Color(  0, 150, 255); 
        levels[8]  = new Color(  0, 200, 255); 
        levels[9]  = new Color(  0, 230, 255); 
        levels[10] = new Color(  0, 255, 255); 
        levels[11] = new Color(  0, 255, 200); 
        levels[12] = new Color(  0, 255, 120); 
        levels[13] = new Color(  0, 255,   0); 
        levels[14] = new Color(120, 255,   0); 
        levels[15] = new Color(170, 255,   0); 
        levels[16] = new Color(220, 255,   0); 
        levels[17] = new Color(255, 255,   0); 
        levels[18] = new Color(255, 230,   0); 
        levels[19] = new Color(255, 200,   0); 
        levels[20] = new Color(255, 150,   0); 
        levels[21] = new Color(255, 100,   0); 
        levels[22] = new Color(255,  50,   0); 
        levels[23] = new Color(255,   0,   0); 
    	  
        return levels;
    }

    /**
     * Terrain scale
     */
    public static Color[] getTerrainColorScale() {

        // 12 level scale
        int nlevels = 12;
        // Follows only the blue-to-yellow part of the rainbow path in 12 steps and ends at
        // orange-yellow (255,190,0) instead of red.
        Color[] levels = new Color[nlevels];
    	  
        // define terrain color scale
        levels[0]  = new Color(  0, 0, 255);
        levels[1]  = new Color(  0, 100, 255);
        levels[2]  = new Color(  0, 200, 255); 
        levels[3]  = new Color(  0, 255, 255); 
        levels[4]  = new Color(  0, 255, 150); 
        levels[5]  = new Color(  0, 255, 0); 
        levels[6]  = new Color(170, 255, 0); 
        levels[7]  = new Color(220, 255, 0); 
        levels[8]  = new Color(255, 255, 0); 
        levels[9]  = new Color(255, 230, 0); 
        levels[10] = new Color(255, 210, 0); 
        levels[11] = new Color(255, 190, 0); 
    	  
        return levels;
    }

    /**
     * Heat scale
     */
    public static Color[] getHeatColorScale() {

        // 10 level scale
        int nlevels = 10;
        // Goes from dark red to yellow: red rises to 255 by index 3, then green rises to 255 by
        // index 9, while blue stays 0 throughout.
        Color[] levels = new Color[nlevels];
    	  
        // define heat color scale
        levels[0]  = new Color(120, 0, 0);
        levels[1]  = new Color(170, 0, 0);
        levels[2]  = new Color(210, 0, 0); 
        levels[3]  = new Color(255, 0, 0); 
        levels[4]  = new Color(255, 70, 0); 
        levels[5]  = new Color(255, 120, 0); 
        levels[6]  = new Color(255, 170, 0); 
        levels[7]  = new Color(255, 200, 0); 
        levels[8]  = new Color(255, 230, 0); 
        levels[9]  = new Color(255, 255, 0); 
    	  
        return levels;
    }

    /**
     * Circus scale
     */
    public static Color[] getCircusColorScale() {

        // 14 level scale
        int nlevels = 14;
        // Neighbouring entries contrast in hue instead of forming a ramp, and the last entry is a
        // neutral gray (170,170,170).
        Color[] levels = new Color[nlevels];
    	  
        // define Circus color scale
        levels[0]  = new Color(250, 60, 60);
        levels[1]  = new Color(  0, 220, 0);
        levels[2]  = new Color( 30, 60, 255); 
        levels[3]  = new Color(  0, 200, 200); 
        levels[4]  = new Color(240, 0, 130); 
        levels[5]  = new Color(230, 220, 50); 
        levels[6]  = new Color(240, 130, 40); 
        levels[7]  = new Color(160, 0, 200); 
        levels[8]  = new Color(160, 230, 50); 
        levels[9]  = new Color(  0, 160, 255); 
        levels[10] = new Color(230, 175, 45); 
        levels[11] = new Color(  0, 210, 140); 
        levels[12] = new Color(130, 0, 220); 
        levels[13] = new Color(170, 170, 170); 
        return levels;
    }

    /**
     * Cubehelix scale
     */
    public static Color[] getCubehelixColorScale() {

        // 20 level scale
        int nlevels = 20;
        // The 20 entries begin exactly at pure black and end exactly at pure white, with the hue
        // wandering in between.
        Color[] levels = new Color[nlevels];
    	  
        // define cubehelix color scale, from black to white
        levels[0]  = new Color(  0,   0,   0);
        levels[1]  = new Color( 27,  33,  62);
        levels[2]  = new Color( 22,  59,  78);
        levels[3]  = new Color( 21,  75,  78);
        levels[4]  = new Color( 32, 104,  64);
        levels[5]  = new Color( 63, 118,  50);
        levels[6]  = new Color(111, 123,  49);
        levels[7]  = new Color(135, 122,  58);
        levels[8]  = new Color(156, 121,  70);
        levels[9]  = new Color(174, 121,  86);
        levels[10] = new Color(193, 122, 112);
        levels[11] = new Color(203, 124, 134);
        levels[12] = new Color(212, 132, 169);
        levels[13] = new Color(208, 154, 215);
        levels[14] = new Color(195, 191, 242);
        levels[15] = new Color(195, 218, 243);
        levels[16] = new Color(208, 236, 239);
        levels[17] = new Color(224, 245, 240);
        levels[18] = new Color(244, 252, 247);
        levels[19] = new Color(255, 255, 255);

        return levels;

    }

    /**
     * Cubehelix scale for FitsImageColorTablePanel
     */
    public static Color[] getCubehelixColorScaleForColorTablePanel() {

        // 20 level scale
        Color[] levels = getCubehelixColorScale();

        // Returns a new array holding the same 20 colors as getCubehelixColorScale, so the panel
        // palette matches the image palette element by element but is a distinct array.
        return levels;
    }

    /**
     * test scale
     */
    public static Color[] getTestColorScale() {

        // 8 level scale
        int nlevels = 8;
        Color[] levels = new Color[nlevels];
    	  
        // define color scale
        levels[0] = Color.cyan;
        // The first seven entries are the shared java.awt.Color constants, so only the array
        // itself is new on each call; index 7 is an orange built explicitly.
        levels[1] = Color.red;
        levels[2] = Color.green; 
        levels[3] = Color.blue; 
        levels[4] = Color.pink; 
        levels[5] = Color.magenta; 
        levels[6] = Color.yellow; 
        levels[7] = new Color(255, 100, 0); 
    	  
        return levels;
    }

    /**
     * Gray scale
     */
    public static Color[] getGrayScale(int nlevels) {
    	  
        // nlevels must be at least 1. A negative count fails at allocation, zero fails at index
        // nlevels-1, and with nlevels 1 the white entry overwrites the black one at index 0.
        Color[] levels = new Color[nlevels];
    	  
        // first set limits
        levels[0] = new Color(0,0,0);
        // Both endpoints are set directly, so they are exactly black and white whatever the
        // rounding gives; the loop fills only the interior.
        levels[nlevels-1] = new Color(255,255,255);
        // define grayscale from black to white
        for(int i=1; i<nlevels-1; i++){
            // Levels are spaced evenly over 0 to 255 with both ends included: for nlevels 5, i=1
            // gives 255*1/4 = 63.75 before ExtendedMath.nint, i=2 gives 127.5 and i=3 gives
            // 191.25.
            int i255 = ExtendedMath.nint(255.0*i/(nlevels-1));
            levels[i] = new Color(i255, i255, i255);
        }
        	  
        return levels;
    }

}
