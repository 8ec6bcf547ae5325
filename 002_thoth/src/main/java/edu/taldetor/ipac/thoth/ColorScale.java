/*
 * Builds fixed palettes of java.awt.Color as new arrays, each entry listed by hand, plus a gray
 * ramp of any length worked out from its size. getColorScale picks a palette by an exact,
 * case-sensitive name and falls back to the eight-entry test palette for any name it does not
 * match. Every call creates a new array, so a caller may change its copy without affecting what
 * later calls return.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import edu.taldetor.ipac.apt.ExtendedMath;

/* *********************************************************************
**
** Produces colors for a multiplicity of color tables.
**
** *********************************************************************
*/

public class ColorScale {

	/**
	 * Matching uses String.equals, so "rainbow" in lower case is not matched and yields the test
	 * palette; a null type throws NullPointerException at the first comparison.
	 */
	public static Color[] getColorScale(String type) {

		Color[] colors;

		if (type.equals("Contour")) {

			colors = getContourColorScale();

		} else if (type.equals("Rainbow")) {

			colors = getRainbowColorScale();

		} else if (type.equals("Terrain")) {

			colors = getTerrainColorScale();

		} else if (type.equals("Heat")) {

			colors = getHeatColorScale();

		} else if (type.equals("Circus")) {

			colors = getCircusColorScale();

		} else if (type.equals("Cubehelix")) {

			colors = getCubehelixColorScale();

		} else {

			// Fallback for every unmatched name; it returns 8 colors, not the 24 of the rainbow or
			// contour palettes.
			colors = getTestColorScale();
		}

		return colors;
	}

	public static Color[] getContourColorScale() {

		// Entries are not ordered by brightness: dark entries such as (0,0,100) and bright ones
		// such as (255,255,0) are interleaved, from a brown at index 0 to a pale yellow at index
		// 23.
		Color[] colors = new Color[24];

		colors[0]  = new Color(102, 51, 0);
		colors[1]  = new Color(  0,   0, 100);
		colors[2]  = new Color(100, 0, 100);
		colors[3]  = new Color(0, 100, 0);
		colors[4]  = new Color(100, 0, 0);
		colors[5]  = new Color(0,   100, 100);
		colors[6]  = new Color(102, 102, 0);
		colors[7]  = new Color(180, 0, 180);
		colors[8]  = new Color(255, 102, 0);
		colors[9]  = new Color(0, 180, 0);
		colors[10] = new Color(180,   0, 0);
		colors[11] = new Color(    0, 0, 180);
		colors[12] = new Color(0, 180, 180);
		colors[13] = new Color(180, 180, 0);
		colors[14] = new Color(0,   255, 0);
		colors[15] = new Color(255,   0, 0);
		colors[16] = new Color(0,   0, 255);
		colors[17] = new Color(255, 0, 255);
		colors[18] = new Color(255, 255, 0);
		colors[19] = new Color(0,   255, 255);
		colors[20] = new Color(153, 153, 255);
		colors[21] = new Color(255, 153, 255);
		colors[22] = new Color(255, 204, 204);
		colors[23] = new Color(255, 255, 204);

		return colors;
	}

	public static Color[] getRainbowColorScale() {

		// Runs from violet at index 0 through blue, cyan, green and yellow to red at index 23,
		// changing mostly one channel at a time; the steps are uneven, for instance green goes
		// 200, 230, 255 across indices 8 to 10.
		Color[] colors = new Color[24];

		colors[0]  = new Color(200,   0, 255);
		colors[1]  = new Color(150,   0, 255);
		colors[2]  = new Color(100,   0, 255);
		colors[3]  = new Color( 50,   0, 255);
		colors[4]  = new Color(  0,   0, 255);

		colors[5]  = new Color(  0,  50, 255);
		colors[6]  = new Color(  0, 100, 255);
		colors[7]  = new Color(  0, 150, 255);
		colors[8]  = new Color(  0, 200, 255);
		colors[9]  = new Color(  0, 230, 255);

		colors[10] = new Color(  0, 255, 255);
		colors[11] = new Color(  0, 255, 200);
		colors[12] = new Color(  0, 255, 120);
		colors[13] = new Color(  0, 255,   0);
		colors[14] = new Color(120, 255,   0);

		colors[15] = new Color(170, 255,   0);
		colors[16] = new Color(220, 255,   0);
		colors[17] = new Color(255, 255,   0);
		colors[18] = new Color(255, 230,   0);
		colors[19] = new Color(255, 200,   0);

		colors[20] = new Color(255, 150,   0);
		colors[21] = new Color(255, 100,   0);
		colors[22] = new Color(255,  50,   0);
		colors[23] = new Color(255,   0,   0);

		return colors;
	}

	public static Color[] getTerrainColorScale() {

		// Twelve entries from pure blue (0,0,255) through cyan and green to orange-yellow
		// (255,190,0); the post-incremented i ends at 12, equal to the array size, so adding an
		// entry needs the size raised or it throws ArrayIndexOutOfBoundsException.
		Color[] colors = new Color[12];

		int i = 0;
		colors[i++] = new Color(0, 0, 255);
		colors[i++] = new Color(0, 100, 255);
		colors[i++] = new Color(0, 200, 255);
		colors[i++] = new Color(0, 255, 255);
		colors[i++] = new Color(0, 255, 150);
		colors[i++] = new Color(0, 255, 0);
		colors[i++] = new Color(170, 255, 0);
		colors[i++] = new Color(220, 255, 0);
		colors[i++] = new Color(255, 255, 0);
		colors[i++] = new Color(255, 230, 0);
		colors[i++] = new Color(255, 210, 0);
		colors[i++] = new Color(255, 190, 0);

		return colors;
	}

	public static Color[] getHeatColorScale() {

		// Ten entries from dark red (120,0,0) to yellow (255,255,0): red climbs to 255 first, then
		// green climbs while blue stays 0.
		Color[] colors = new Color[10];

		int i = 0;
		colors[i++] = new Color(120, 0, 0);
		colors[i++] = new Color(170, 0, 0);
		colors[i++] = new Color(210, 0, 0);
		colors[i++] = new Color(255, 0, 0);
		colors[i++] = new Color(255, 70, 0);
		colors[i++] = new Color(255, 120, 0);
		colors[i++] = new Color(255, 170, 0);
		colors[i++] = new Color(255, 200, 0);
		colors[i++] = new Color(255, 230, 0);
		colors[i++] = new Color(255, 255, 0);

		return colors;
	}

	public static Color[] getCircusColorScale() {

		// Fourteen unrelated hues; the last assignment uses colors[i] without incrementing, so it
		// fills index 13 and i ends at 13.
		Color[] colors = new Color[14];

		int i = 0;
		colors[i++] = new Color(250, 60, 60);   // red
		colors[i++] = new Color(0, 220, 0);     // green
		colors[i++] = new Color(30, 60, 255);   // blue
		colors[i++] = new Color(0, 200, 200);   // duckegg blue
		colors[i++] = new Color(240, 0, 130);   // pink
		colors[i++] = new Color(230, 220, 50);  // yellow
		colors[i++] = new Color(240, 130, 40);  // orange
		colors[i++] = new Color(160, 0, 200);   // violet
		colors[i++] = new Color(160, 230, 50);   //green2
		colors[i++] = new Color(0, 160, 255);   // blue2
		colors[i++] = new Color(230, 175, 45);  // dkorange
		colors[i++] = new Color(0, 210, 140);   // green3
		colors[i++] = new Color(130, 0, 220);  // blue3
		colors[i] = new Color(170, 170, 170);   // grey

		return colors;
	}

	public static Color[] getCubehelixColorScale() {

		// Cube helix color table: perceived intensity increases
		// monotonically with index, from black to white.

		Color[] colors = new Color[20];

		int i = 0;
		colors[i++] = new Color(0, 0, 0);         // 0
		colors[i++] = new Color(17, 7, 21);       // 1
		colors[i++] = new Color(26, 21, 48);      // 2
		colors[i++] = new Color(25, 40, 69);      // 3
		colors[i++] = new Color(21, 64, 78);      // 4
		colors[i++] = new Color(22, 86, 74);      // 5
		colors[i++] = new Color(33, 104, 63);     // 6
		colors[i++] = new Color(60, 117, 50);     // 7
		colors[i++] = new Color(95, 122, 47);     // 8
		colors[i++] = new Color(138, 121, 59);    // 9
		colors[i++] = new Color(174, 120, 86);    // 10
		colors[i++] = new Color(199, 122, 124);   // 11
		colors[i++] = new Color(211, 131, 169);   // 12
		colors[i++] = new Color(210, 147, 205);   // 13
		colors[i++] = new Color(201, 171, 231);   // 14
		colors[i++] = new Color(194, 194, 242);   // 15
		colors[i++] = new Color(194, 216, 242);   // 16
		colors[i++] = new Color(206, 235, 239);   // 17
		colors[i++] = new Color(227, 246, 240);   // 18
		colors[i++] = new Color(255, 255, 255);   // 19

		return colors;
	}

	/**
	 * Returns the same twenty colors as getCubehelixColorScale, as a separate array because that
	 * method builds a new one on each call.
	 */
	public static Color[] getCubehelixColorScaleForColorTablePanel() {

		Color[] colors = getCubehelixColorScale();

		return colors;
	}

	public static Color[] getTestColorScale() {

		Color[] colors = new Color[8];
		 int i = 0;
		colors[i++] = Color.cyan;
		colors[i++] = Color.red;
		colors[i++] = Color.green;
		colors[i++] = Color.blue;
		colors[i++] = Color.pink;
		colors[i++] = Color.magenta;
		colors[i++] = Color.yellow;
		colors[i++] = new Color(255, 100, 0);

		return colors;
	}


    /**
     * Spreads nLevels grays from black at index 0 to white at nLevels-1, setting the two ends
     * directly and computing only the interior. For nLevels = 5 the interior raw values are
     * 255*1/4 = 63.75, 127.5 and 191.25, each passed through ExtendedMath.nint. With nLevels = 1
     * both end assignments hit index 0 and white is kept; nLevels = 0 throws
     * ArrayIndexOutOfBoundsException and a negative count throws NegativeArraySizeException.
     */
    public static Color[] getGrayScale(int nLevels) {

        Color[] colors = new Color[nLevels];

        colors[0]         = new Color(0, 0, 0);
        colors[nLevels-1] = new Color(255, 255, 255);

        for(int i = 1; i < nLevels - 1; i++) {
            int level = ExtendedMath.nint(255.0 * (double) i / (double) (nLevels - 1));
            colors[i] = new Color(level, level, level);
        }

        return colors;
    }
}
