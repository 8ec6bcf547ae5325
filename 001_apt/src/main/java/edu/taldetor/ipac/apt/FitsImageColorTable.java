/*
 * Selects the active palette from the viewer's properties and publishes it through static fields,
 * so every caller sees the same current table. The constructor stores the viewer's Properties in a
 * static field and builds the table. getColorTable rebuilds the table from those properties on
 * every call, so a changed displayMode or colorTableType takes effect on the next call. A
 * FitsImageColorTable must be constructed before the static getters are used, because
 * setColorTable reads the static properties. The most recently constructed instance decides which
 * Properties are read.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.util.Properties;

/**
 * ColorTable class
 *
 */

public class FitsImageColorTable {

    //-Instance-Variables and Constants---------------------------------------------
    public static final int darkGrayLevel = 25;
    /**
     * Packs equal red, green and blue bytes into one 0xRRGGBB int: 25 * 65793 = 1644825 here, and
     * 230 * 65793 = 15132390 for the light level.
     */
    public static final int darkGrayColor = 256*256*darkGrayLevel + 256*darkGrayLevel + darkGrayLevel;
    public static final int lightGrayLevel = 230;
    public static final int lightGrayColor = 256*256*lightGrayLevel + 256*lightGrayLevel + lightGrayLevel;

    private static int numberOfColorsForColorTablePanel;
    private static Color[] levelsForColorTablePanel;

    private static int numberOfColors;
    private static Color[] levels;

    /**
     * Set by setColorTable: 1 when displayMode is "false color", otherwise 0.
     */
    private static int falseColor;

    private static Properties properties;

    private FitsImageViewer fitsImageViewerPanel;


    /**
     * constructor
     */
    public FitsImageColorTable(FitsImageViewer fivp) {
        fitsImageViewerPanel = fivp;

        // Get properties
        properties = fitsImageViewerPanel.getProperties();
        setColorTable();
    }

    /**
     * getFalseColor
     *
     * @return int
     */
    public static int getFalseColor() { return falseColor;}

    /**
     * getNumberOfColors
     *
     * @return int
     */
    public static int getNumberOfColors() { return numberOfColors;}

    /**
     * getColorTable
     *
     * @return Color[]
     */
    public static Color[] getColorTable() {
        setColorTable();
        return levels;
    }

    /**
     * setColorTable
     */
    private static void setColorTable() {

        System.out.printf("ColorTable.setColorTable(): displayMode = %s\n", properties.getProperty("displayMode"));

        // Only the exact string "false color" selects a palette; every other displayMode value
        // falls back to the gray scale.
        if (properties.getProperty("displayMode").equals("false color")) {
            falseColor = 1;
            setFalseColorTable();
        } else {
            falseColor = 0;
            setGrayScaleTable();
        }
    }

    /**
     * setGrayScaleTable
     */
    private static void setGrayScaleTable() {

        // number of color levels
        numberOfColors = 24;

        // grayscale values
        levels = new Color[numberOfColors];
        System.out.printf("ColorTable.setGrayScaleTable(): numberOfColors = %d\n", numberOfColors);

        // define grayscale from black to white
        for (int i=0; i<numberOfColors; ++i) {
            // Spacing divides by numberOfColors rather than numberOfColors-1, so the top entry
            // stays below white: i=23 gives 23*255/24 = 244.375 before ExtendedMath.nint.
            double level = ((double)i) * 255.0 / (double)numberOfColors;
            int iLevel = ExtendedMath.nint(level);
            levels[i] = new Color(iLevel, iLevel, iLevel);
        }
        // In gray mode the panel shares the same array instance as the image table.
        levelsForColorTablePanel = levels;
        numberOfColorsForColorTablePanel = levelsForColorTablePanel.length;

    }

    /**
     * setFalseColorTable
     */
    private static void setFalseColorTable() {

        String type = properties.getProperty("colorTableType");

        if (type.equals("contour")) {
            levels = FitsImageColorScale.getColorScale("Contour");
            levelsForColorTablePanel = levels;
        } else if (type.equals("terrain")) {
            levels = FitsImageColorScale.getColorScale("Terrain");
            levelsForColorTablePanel = levels;
        } else if (type.equals("heat")) {
            levels = FitsImageColorScale.getColorScale("Heat");
            levelsForColorTablePanel = levels;
        } else if (type.equals("circus")) {
            levels = FitsImageColorScale.getColorScale("Circus");
            levelsForColorTablePanel = levels;
        } else if (type.equals("liberty")) {
            // FitsImageColorScale has no "Liberty" branch, so this choice yields its 8-entry test
            // scale.
            levels = FitsImageColorScale.getColorScale("Liberty");
            levelsForColorTablePanel = levels;
        } else if (type.equals("cubehelix")) {
            levels = FitsImageColorScale.getColorScale("Cubehelix");
            levelsForColorTablePanel = FitsImageColorScale.getCubehelixColorScaleForColorTablePanel();
        } else {
            levels = FitsImageColorScale.getColorScale("Rainbow");
            levelsForColorTablePanel = levels;
        }

        // Both counts are read from the arrays, so they follow whichever palette was chosen, such
        // as 24 for rainbow or 10 for heat.
        numberOfColors = levels.length;
        numberOfColorsForColorTablePanel = levelsForColorTablePanel.length;

    }

}
