/*
 * Chooses the display palette from the shared Properties, either a gray ramp or a ColorScale
 * palette, and keeps it in static fields that the static getters read. The constructor stores the
 * Thoth instance's properties and builds a table; getColorTable rebuilds from the current
 * properties on each call, and the count and falseColor flag reflect the latest build. Calling
 * getColorTable before any ColorTable is constructed throws NullPointerException, since properties
 * is still null.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.util.Properties;
import edu.taldetor.ipac.apt.ExtendedMath;

/* *********************************************************************
**
** Assigns colors to pixel values.
**
** *********************************************************************
*/

public class ColorTable {

    public static final int darkGrayLevel    = 25;
    /**
     * Packs the level into 0xRRGGBB, for 25 giving 25*65536 + 25*256 + 25 = 1644825;
     * lightGrayColor packs 230 the same way, giving 15132390.
     */
    public static final int darkGrayColor    = (darkGrayLevel<<16)|(darkGrayLevel<<8)|darkGrayLevel;
    public static final int lightGrayLevel   = 230;
    public static final int lightGrayColor   = (lightGrayLevel<<16)|(lightGrayLevel<<8)|lightGrayLevel;

    private static int numberOfColorsForColorTablePanel;
    private static Color[] levelsForColorTablePanel;
    private static int numberOfColors;
    private static Color[] levels;
    private static int falseColor;
    /**
     * Shared by all instances; each constructor call replaces it with that Thoth's properties.
     */
    private static Properties properties;
    private Thoth thoth;

    public ColorTable(Thoth t) {

        thoth = t;

        properties = thoth.getProperties();

        setColorTable();
    }

    public static int getFalseColor() {

        return falseColor;
    }

    public static int getNumberOfColors() {

        return numberOfColors;
    }

    public static Color[] getColorTable() {

        setColorTable();

        return levels;
    }

    private static void setColorTable() {

        System.out.printf("ColorTable.setColorTable(): displayMode = %s\n", properties.getProperty("displayMode"));

        // Only the exact value "false color" selects a palette; any other value gets the gray
        // ramp, and a missing displayMode throws NullPointerException.
        if (properties.getProperty("displayMode").equals("false color")) {

            falseColor = 1;

            setFalseColorTable();

        } else {

            falseColor = 0;

            setGrayScaleTable();
        }
    }

    private static void setGrayScaleTable() {

        numberOfColors = 24;
        levels = new Color[numberOfColors];

        System.out.printf("ColorTable.setGrayScaleTable(): numberOfColors = %d\n", numberOfColors);

        for (int i = 0; i < numberOfColors; i++) {

            // Divides by numberOfColors rather than numberOfColors-1, so the ramp starts at 0 and
            // stops short of white: i = 1 gives 10.625 and i = 23 gives 244.375 before
            // ExtendedMath.nint.
            double level = ((double) i * 255.0) / (double) numberOfColors;

            int iLevel = (int) ExtendedMath.nint(level);

            levels[i] = new Color(iLevel, iLevel, iLevel);
        }

        levelsForColorTablePanel = levels;

        numberOfColorsForColorTablePanel = levelsForColorTablePanel.length;
    }

    private static void setFalseColorTable() {

        // Lower-case keys are mapped to ColorScale's capitalised names; an unlisted value falls to
        // Rainbow, and a missing colorTableType throws NullPointerException.
        String type = properties.getProperty("colorTableType");

        if (type.equals("contour")) {                 // Contour

            levels = ColorScale.getColorScale("Contour");

            levelsForColorTablePanel = levels;

        } else if (type.equals("terrain")) {                   // Terrain

            levels = ColorScale.getColorScale("Terrain");

            levelsForColorTablePanel = levels;

        } else if (type.equals("heat")) {                      // Heat

            levels = ColorScale.getColorScale("Heat");

            levelsForColorTablePanel = levels;

        } else if (type.equals("circus")) {                    // Circus

            levels = ColorScale.getColorScale("Circus");

            levelsForColorTablePanel = levels;

        } else if (type.equals("liberty")) {                   // Liberty

            levels = ColorScale.getColorScale("Liberty");

            levelsForColorTablePanel = levels;

        } else if (type.equals("cubehelix")) {                 // Cubehelix

            levels = ColorScale.getColorScale("Cubehelix");

            levelsForColorTablePanel = ColorScale.getCubehelixColorScaleForColorTablePanel();

        } else {                                               // Rainbow

            levels = ColorScale.getColorScale("Rainbow");

            levelsForColorTablePanel = levels;
        }

        // The count follows the chosen palette, for example 10 for heat and 24 for rainbow, so it
        // must be read after each rebuild rather than assumed.
        numberOfColors   = levels.length;
        numberOfColorsForColorTablePanel = levelsForColorTablePanel.length;
    }
}
