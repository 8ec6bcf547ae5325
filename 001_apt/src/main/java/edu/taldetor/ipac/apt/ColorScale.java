package edu.taldetor.ipac.apt;

import java.awt.Color;

/**
 *
 * <p>Title: ColorScale</p>
 * <p>Description: This class is used to generate various color scales that
 * can be used for APT's false color images.</p>
 */
public class ColorScale {

  /**
   * Generate the specified color scale.
   * @param type  Color scale type
   * @return The Color[] array of the requested scale.
   */
  public static Color[] getColorScale( String type ) {
    // Names match case-sensitively, so "contour" falls through to the 8-entry test scale, as does
    // any unknown name; a null type throws NullPointerException. Each call builds a new array, so
    // callers may change the result without affecting later calls.
    Color colorScale[];
    if( type.equals("Contour")    )      colorScale = getContourColorScale();
    else if( type.equals("Rainbow")  )   colorScale = getRainbowColorScale();
    else if( type.equals("Terrain")  )   colorScale = getTerrainColorScale();
    else if( type.equals("Heat")     )   colorScale = getHeatColorScale();
    else if( type.equals("Circus")   )   colorScale = getCircusColorScale();
    else if( type.equals("Liberty")  )   colorScale = getLibertyColorScale();
    else if( type.equals("Cubehelix")  ) colorScale = getCubehelixColorScale();
    else
         colorScale = getTestColorScale();
    return colorScale;
  }
  /**
   * Generates a simple color table with 24 bright colors.
   * @return  Color[]
   */
  public static Color[] getContourColorScale(){
    // Neighbouring entries are not ordered by brightness, so adjacent contour bands stay distinct.
    // Callers take the array length as the number of levels.
    Color colorTable[];
    //             (     R,    G,    B)
    colorTable = new Color[24];
    colorTable[0] = new Color(102,  51,  0);
    colorTable[1] = new Color(0,     0,         100);
    colorTable[2] = new Color(100,   0,         100);
    colorTable[3] = new Color(0,     100,         0);
    colorTable[4] = new Color(100,   0,           0);
    colorTable[5] = new Color(0,     100,         100);
    colorTable[6] = new Color(102,   102,         0);
    colorTable[7] = new Color(180,   0,         180);
    colorTable[8] = new Color(255,   102,         0);
    colorTable[9] = new Color(0,     180,         0);
    colorTable[10] = new Color(180,  0,           0);
    colorTable[11] = new Color(0,    0,         180);
    colorTable[12] = new Color(0,    180,       180);
    colorTable[13] = new Color(180,  180,         0);
    colorTable[14] = new Color(0,  255,           0);
    colorTable[15] = new Color(255,     0,        0);
    colorTable[16] = new Color(0,    0,         255);
    colorTable[17] = new Color(255,  0,         255);
    colorTable[18] = new Color(255,  255,         0);
    colorTable[19] = new Color(0,    255,       255);
    colorTable[20] = new Color(153,  153,      255);
    colorTable[21] = new Color(255,  153,      255);
    colorTable[22] = new Color(255,  204,      204);
    colorTable[23] = new Color(255,  255,      204);

    return colorTable;

  }

  /**
   * Generates a color scale that goes Violet->Blue->Cyan->Green->Yellow->Orange->Red.
   * @return  Color[]  A 24 level scale
   */
  public static Color[] getRainbowColorScale(){
    // Entry 0 is the violet low end and entry 23 is pure red. The steps are uneven (230 sits
    // between 200 and 255), so this is not a linear ramp.
    Color colorTable[] = new Color[24];
    //             (     R,    G,    B)
    colorTable[0] = new Color(     200,     0,   255);
    colorTable[1] = new Color(     150,     0,   255);
    colorTable[2] = new Color(     100,     0,   255);
    colorTable[3] = new Color(      50,     0,   255);
    colorTable[4] = new Color(       0,     0,   255);
    colorTable[5] = new Color(       0,    50,   255);
    colorTable[6] = new Color(       0,   100,   255);
    colorTable[7] = new Color(       0,   150,   255);
    colorTable[8] = new Color(       0,   200,   255);
    colorTable[9] = new Color(       0,   230,   255);
    colorTable[10]= new Color(       0,   255,   255);
    colorTable[11]= new Color(       0,   255,   200);
    colorTable[12]= new Color(       0,   255,   120);
    colorTable[13]= new Color(       0,   255,     0);
    colorTable[14]= new Color(     120,   255,     0);
    colorTable[15]= new Color(     170,   255,     0);
    colorTable[16]= new Color(     220,   255,     0);
    colorTable[17]= new Color(     255,   255,     0);
    colorTable[18]= new Color(     255,   230,     0);
    colorTable[19]= new Color(     255,   200,     0);
    colorTable[20]= new Color(     255,   150,     0);
    colorTable[21]= new Color(     255,   100,     0);
    colorTable[22]= new Color(     255,    50,     0);
    colorTable[23]= new Color(     255,     0,     0);

    return colorTable;
  }
  /**
   * Generates a color scale that ranges from blue to cyan to green to yellow
   * @return Color[] A 12 level scale
   */
  public static Color[] getTerrainColorScale(){
    // Has 12 levels and ends at orange-yellow (255,190,0), not at red.
    Color colorTable[] = new Color[12];
    //             (     R,    G,    B)
    colorTable[0] = new Color(  0,   000,   255 );
    colorTable[1] = new Color(  0,   100,   255 );
    colorTable[2] = new Color(  0,   200,   255 );
    colorTable[3] = new Color(  0,   255,   255 );
    colorTable[4] = new Color(  0,   255,   150 );
    colorTable[5] = new Color(  0,   255,     0 );
    colorTable[6] = new Color(170,   255,     0 );
    colorTable[7] = new Color(220,   255,     0 );
    colorTable[8] = new Color(255,   255,     0 );
    colorTable[9] = new Color(255,   230,     0 );
    colorTable[10]= new Color(255,   210,     0 );
    colorTable[11]= new Color(255,   190,     0 );

    return colorTable;
  }
  /**
   * Generates a color scale that goes from dark red to red to yellow
   * @return  Color[]  A 10 level scale
   */
  public static Color[] getHeatColorScale(){
    // Red climbs first (120 to 255 over entries 0-3), then green climbs to 255 with blue held at
    // 0, ending at pure yellow.
    Color colorTable[] = new Color[10];
    //             (     R,    G,    B)
    colorTable[0] = new Color(120,     0,     0);
    colorTable[1] = new Color(170,     0,    0);
    colorTable[2] = new Color(210,     0,    0);
    colorTable[3] = new Color(255,     0,     0);
    colorTable[4] = new Color(255,    70,     0);
    colorTable[5] = new Color(255,   120,     0);
    colorTable[6] = new Color(255,   170,     0);
    colorTable[7] = new Color(255,   200,     0);
    colorTable[8] = new Color(255,   230,     0);
    colorTable[9] = new Color(255,   255,     0);
    return colorTable;

  }
  /**
   * Generates a color scale where any two sequential colors should be easily
   * distinguishable.
   * @return  Color[] A 14 level scale
   */
  public static Color[] getCircusColorScale(){
    // The hue jumps between every pair of neighbours. The last entry is a neutral gray.
    Color colorTable[] = new Color[14];
    //             (     R,    G,    B)
    colorTable[0] = new Color(  250,     60,    60);
    colorTable[1] = new Color(    0,    220,     0);
    colorTable[2] = new Color(   30,     60,   255);
    colorTable[3] = new Color(    0,    200,   200);
    colorTable[4] = new Color(  240,      0,   130);
    colorTable[5] = new Color(  230,    220,    50);
    colorTable[6] = new Color(  240,    130,    40);
    colorTable[7] = new Color(  160,      0,   200);
    colorTable[8] = new Color(  160,    230,    50);
    colorTable[9] = new Color(    0,    160,   255);
    colorTable[10] = new Color( 230,    175,    45);
    colorTable[11] = new Color(   0,    210,   140);
    colorTable[12] = new Color( 130,      0,   220);
    colorTable[13] = new Color( 170,    170,   170);
    return colorTable;

  }
  /**
   * Generates Liberty color table
   * @return  Color[]  A 19 level scale
   */
  public static Color[] getLibertyColorScale(){
    // A diverging scale: blue at one end, dark red at the other, and pure white at entry 9. The
    // odd length of 19 keeps white exactly in the middle.
    Color colorTable[] = new Color[19];
    //             (     R,    G,    B)
    colorTable[0] = new Color( 36,  0, 216);
    colorTable[1] = new Color( 24, 28, 247);
    colorTable[2] = new Color( 40,  87, 255);
    colorTable[3] = new Color( 61, 135, 255);
    colorTable[4] = new Color( 86, 176, 255);
    colorTable[5] = new Color(117, 211, 255);
    colorTable[6] = new Color(153, 234, 255);
    colorTable[7] = new Color(188, 249, 255);
    colorTable[8] = new Color(220, 255, 255);
    colorTable[9] = new Color(255, 255, 255);
    colorTable[10] = new Color(255, 255, 220);
    colorTable[11] = new Color(255, 241, 188);
    colorTable[12] = new Color(255, 214, 153);
    colorTable[13] = new Color(255, 172, 117);
    colorTable[14] = new Color(255, 120, 86);
    colorTable[15] = new Color(255, 61, 61);
    colorTable[16] = new Color(247, 39, 53);
    colorTable[17] = new Color(216, 21, 47);
    colorTable[18] = new Color(165, 0, 33);

    return colorTable;

  }
  /**
   * Generates a test color table
   * @return  Color[]  An 8 level scale
   */
  public static Color[] getTestColorScale(){
    // Mixes java.awt.Color constants with one explicit orange. getColorScale also falls back to
    // this table for any unrecognised name.
    Color colorTable[] = new Color[8];
    //             (     R,    G,    B)
    colorTable[0] = Color.cyan;
    colorTable[1] = Color.red;
    colorTable[2] = Color.green;
    colorTable[3] = Color.blue;
    colorTable[4] = Color.pink;
    colorTable[5] = Color.magenta;
    colorTable[6] = Color.yellow;
    colorTable[7] = new Color(255, 100, 0);
    return colorTable;
  }
  /**
   * Generates a simple gray scale.
   * @param nLevels  Number of levels.
   * @return  Color[]
   */
  public static Color[] getGrayScale(int nLevels){
    // The ends are pinned to black and white. Interior levels are 255*i/(nLevels-1) passed through
    // ExtendedMath.nint; for example nLevels=5 gives 0, 63.75, 127.5, 191.25, 255 before nint.
    // With nLevels=1 the white assignment overwrites index 0, leaving one white entry. nLevels=0
    // throws ArrayIndexOutOfBoundsException, and a negative value throws
    // NegativeArraySizeException.
    Color grayTable[] = new Color[nLevels];
    //             (     R,    G,    B)
    grayTable[0] = new Color(0,   0,   0);
    grayTable[nLevels-1] = new Color(255, 255, 255);
    for(int i=1; i<nLevels-1; i++){
      int level = ExtendedMath.nint( 255.0*i/(nLevels-1) );
      grayTable[i] = new Color(level,level,level);
    }
    return grayTable;
  }

  /**
   * Generates a Cubehelix-style color table with only 20 levels, used for
   * the color table panel.
   * @return  Color[]
   */
  public static Color[] getCubehelixColorScaleForColorTablePanel() {
    // Kept at 20 entries so the panel shows 20 rows instead of the 256 of the full table. It runs
    // from black at index 0 to white at index 19.
    Color colorTable[] = new Color[20];
    //             (     R,                  G,        B)
    colorTable[0] = new Color(0,0,0);
    colorTable[1] = new Color(17,7,21);
    colorTable[2] = new Color(26,21,48);
    colorTable[3] = new Color(25,40,69);
    colorTable[4] = new Color(21,64,78);
    colorTable[5] = new Color(22,86,74);
    colorTable[6] = new Color(33,104,63);
    colorTable[7] = new Color(60,117,50);
    colorTable[8] = new Color(95,122,47);
    colorTable[9] = new Color(138,121,59);
    colorTable[10] = new Color(174,120,86);
    colorTable[11] = new Color(199,122,124);
    colorTable[12] = new Color(211,131,169);
    colorTable[13] = new Color(210,147,205);
    colorTable[14] = new Color(201,171,231);
    colorTable[15] = new Color(194,194,242);
    colorTable[16] = new Color(194,216,242);
    colorTable[17] = new Color(206,235,239);
    colorTable[18] = new Color(227,246,240);
    colorTable[19] = new Color(255,255,255);
    return colorTable;
  }

  /**
   * Generates the Cubehelix perceptually pleasant color table.  The bandpass
   * filter and value exaggeration are not implemented.
   * @return  Color[]
   */
  public static Color[] getCubehelixColorScale(){
    // Unlike the other scales, this one has 256 entries.
    final int NLEVELS  = 256;
    Color colorTable[] = new Color[NLEVELS];

    //Default values of the parameters
    double start = 0.5; //blue=0.5, red=1.5
    // rots counts hue turns across the scale. A value of -1.5 means one and a half turns in the
    // negative direction as fract goes from 0 to 1.
    double rots  = -1.5;//black=-1.5, red=-0.5
    double fract, angle, amp, red, grn, blu;
    for(int i=0; i < NLEVELS; i++){
      // fract is the position along the scale, 0 at the start and 1 at the end.
      fract = (double)i/(double)(NLEVELS - 1);
      // With start 0.5 and rots -1.5, the angle is 2π(1.1667) at fract 0 and 2π(-0.3333) at fract
      // 1.
      angle = 2 * Math.PI * (start/3.0 + 1.0 + rots*fract);
      // amp is zero at both ends and peaks at 0.125 when fract is 0.5. The ends therefore stay
      // near black and white, and mid-scale colors stray furthest from gray.
      amp = fract * (1.0 - fract)/2.0;
      // These coefficients project the helix offset into RGB; blue has no sine term.
      red = fract + amp * ( -0.14861 * Math.cos(angle) + 1.78277 * Math.sin(angle) );
      grn = fract + amp * ( -0.29227 * Math.cos(angle) - 0.90649 * Math.sin(angle) );
      blu = fract + amp * (  1.97294 * Math.cos(angle) );
      //Clamp each component to [0, 1]
      if (red < 0) red = 0.0;
      // Color(int,int,int) throws IllegalArgumentException outside 0-255, and the helix offset can
      // push a component past 0 or 1. Clamping must therefore happen before scaling.
      if (red > 1) red = 1.0;
      if (grn < 0) grn = 0.0;
      if (grn > 1) grn = 1.0;
      if (blu < 0) blu = 0.0;
      if (blu > 1) blu = 1.0;

      // The cast truncates, so only an exact 1.0 maps to 255; 0.5 gives 127.
      int ired = (int) (red*255.0);
      int igrn = (int) (grn*255.0);
      int iblu = (int) (blu*255.0);
      colorTable[i] = new Color(ired, igrn, iblu);
    }
    return colorTable;
  }
}
