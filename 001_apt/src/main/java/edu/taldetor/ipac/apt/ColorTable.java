/*
 * Holds the palette used to paint images and the color-table panel in static fields shared by all
 * callers. Each call to getColorTable or getColorTableForColorTablePanel rereads the APT
 * properties "displayMode" and "colorTableType" and rebuilds both arrays, so a property change
 * takes effect on the next fetch. The count getters only report what the last rebuild stored. Gray
 * mode builds a 24-step ramp; false-color mode takes a named scale from ColorScale, and the panel
 * copy differs from the image copy only for cubehelix.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.util.Properties;

/**
 *
 * <p>Title: ColorTable.java</p>
 * <p>Description: a class for creating a color table</p>
 */

public class ColorTable {
  //some color constants
  public static final int darkGrayLevel = 25;
  /**
   * Puts the same level in each of the low three bytes, level + level*256 + level*65536, so
   * 25*65793 = 1644825 here and 230*65793 = 15132390 for the light gray below.
   */
  public static final int darkGrayColor = darkGrayLevel+
                                         darkGrayLevel*256 +
                                         darkGrayLevel*256*256;
  public static final int lightGrayLevel = 230;
  public static final int lightGrayColor = lightGrayLevel+
                                           lightGrayLevel*256 +
                                           lightGrayLevel*256*256;

  private static int  numberOfColorsForColorTablePanel;
  private static Color[] levelsForColorTablePanel;
  private static int  numberOfColors;
  private static Color[] levels;
  private static int falseColor;
  private static Properties properties;
  public ColorTable() {
       setColorTable();
  }
/* Setup color tables
 * Determine if color or gray-scale and decide on appropriate table
 */

private static void setColorTable(){
  //Set gray scale or false color.
  if(APT.getProperties().getProperty("displayMode").equals("false color")){
    // Only the exact string "false color" selects false color; any other displayMode value falls
    // through to the gray ramp.
    falseColor = 1;
    setFalseColorTable();
  }else{
    falseColor = 0;
    setGrayScaleTable();
  }

}
public static int getFalseColor() {
  return falseColor;
}

public  static int getNumberOfColors() {
  return numberOfColors;
}
/**
 * Rebuilds before returning, so the counts read by getNumberOfColors match this array only once a
 * fetch like this has run.
 */
public static Color[] getColorTable() {
  setColorTable();
  return levels;
}

public  static int getNumberOfColorsForColorTablePanel() {
  return numberOfColorsForColorTablePanel;
}
public  static Color[] getColorTableForColorTablePanel() {
  setColorTable();
  return levelsForColorTablePanel;
}


  private static void setGrayScaleTable(){
    //   black is at the low end of the scale
    numberOfColors = 24;
    levels = new Color[numberOfColors];
    for (int i=0; i<numberOfColors; i++) {
      // Divides by numberOfColors rather than numberOfColors-1, so step 0 is black, step 1 is
      // nint(10.625)=11 and the top step is nint(244.375)=244 rather than 255.
      double level = (double) i*255.0/numberOfColors;
      int iLevel = ExtendedMath.nint(level);
      levels[i] = new Color(iLevel,iLevel,iLevel);
    }
    // The panel shares the very same array as the image table in gray mode.
    levelsForColorTablePanel = levels;
    numberOfColorsForColorTablePanel = levelsForColorTablePanel.length;
  }

  private static void setFalseColorTable(){
    // Property values are lowercase and mapped onto ColorScale's capitalized names; "rainbow" and
    // any unrecognized value both give the 24-level Rainbow scale.
    String type = APT.getProperties().getProperty("colorTableType");
    if( type.equals("contour")        ) {
      levels = ColorScale.getColorScale("Contour");
      levelsForColorTablePanel = levels;
    }
    else if( type.equals("terrain")   ){
      levels = ColorScale.getColorScale("Terrain");
      levelsForColorTablePanel = levels;
    }
    else if( type.equals("heat")      ){
      levels = ColorScale.getColorScale("Heat");
      levelsForColorTablePanel = levels;
    }
    else if( type.equals("circus")    ){
      levels = ColorScale.getColorScale("Circus");
      levelsForColorTablePanel = levels;
    }
    else if( type.equals("liberty")   ){
      levels = ColorScale.getColorScale("Liberty");
      levelsForColorTablePanel = levels;
    }
    else if( type.equals("cubehelix") ){
      levels = ColorScale.getColorScale("Cubehelix");
      // For cubehelix the image gets 256 computed levels while the panel gets the 20-entry table,
      // so numberOfColors and the panel count differ (256 vs 20).
      levelsForColorTablePanel = ColorScale.getCubehelixColorScaleForColorTablePanel();
    }else{ //type = rainbow or default
      levels = ColorScale.getColorScale("Rainbow");
      levelsForColorTablePanel = levels;
    }
    numberOfColors = levels.length;
    numberOfColorsForColorTablePanel = levelsForColorTablePanel.length;
  }




}
