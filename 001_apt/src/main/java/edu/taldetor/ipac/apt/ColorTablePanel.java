/*
 * Shows the current color table as swatches, each optionally labelled with the data-value range it
 * stands for. The no-argument constructor builds one row of unlabelled swatches; the ControlJFrame
 * constructor builds a labelled column inside its own JFrame, converting each swatch's slice of
 * the 0..255 display range into data values through PixelAttributes.computeImageLevels.
 * resetBackground recolors the existing swatches and rewrites their labels and tooltips, so it
 * needs swatch arrays built by a constructor with at least as many entries as the current table.
 * createAndShowGUI packs and sizes the frame but leaves it hidden; getFrame hands it out.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * <p>Title: ColorTablePanel</p>
 * <p>Description: panel showing the color-table swatches and their levels</p>
 */
public class ColorTablePanel extends JPanel {
  private int ncolors;
  private JPanel[]   colorSwatch;   //colored swatch
  private JLabel[]   colorSwatchValues; //value corresponding to each swatch
  private Color[] levels;
  private Properties properties;
  private ControlJFrame controlJFrame;
  private JFrame frame;
  private Dimension area;

/**
 * Constructs a color table panel
 */
  public ColorTablePanel() {
    // Fetching the table first matters: that call rebuilds ColorTable, so the count read next
    // matches these levels.
    levels = ColorTable.getColorTableForColorTablePanel();
    ncolors = ColorTable.getNumberOfColorsForColorTablePanel();
    colorSwatch = new JPanel[ncolors]; //one color swatch is a panel
    colorSwatchValues = new JLabel[ncolors]; //one label per swatch
    GridLayout gl = new GridLayout(1,ncolors); //one row - ncolors columns
    this.setLayout(gl);
    properties = APT.getProperties();
    String displayLevelType = properties.getProperty("displayLevelType");
    Color level;
    APT.getBUNIT();

    for (int i=0; i<ncolors; i++) {
      // With "inverted" the order is reversed, so swatch 0 gets the last color and swatch
      // ncolors-1 the first.
      if(displayLevelType.equals("inverted"))
        level = levels[ncolors-i-1];
      else
        level = levels[i];
      //JPanel
        colorSwatch[i] = new JPanel();
        // Tags each swatch "csw0", "csw1", ... so it can be found by its accessible description.
        colorSwatch[i].getAccessibleContext().setAccessibleDescription(String.format("csw%d",i));
        colorSwatch[i].setBackground(level);
        colorSwatch[i].setBorder(BorderFactory.createLineBorder(new Color(0,0,0),1));
        colorSwatch[i].setPreferredSize(new Dimension(15,15));
        this.add(colorSwatch[i]);
    }
  }
/**
 * Constructs a color table panel
 * @param cjf ControlJFrame
 */

  //Constructor
  public ColorTablePanel(ControlJFrame cjf) {
    // Create a panel window to house the color table
    this.controlJFrame = cjf;

    frame = new JFrame("Color-Table Levels");
    createPanel();
  }
/**
 * Creates the color table
 */
  private void createPanel() {
    // Built from the control frame so level values reflect that frame's current image scaling.
    PixelAttributes pixel = new PixelAttributes(controlJFrame);
    double levelStart;
    double levelEnd;
    levels = ColorTable.getColorTableForColorTablePanel();
    ncolors = ColorTable.getNumberOfColorsForColorTablePanel();
    colorSwatch = new JPanel[ncolors]; //one color swatch is a panel
    colorSwatchValues = new JLabel[ncolors]; //one label per swatch
    GridLayout gl = new GridLayout(ncolors,2); //ncolors rows - two columns
    this.setLayout(gl);
    properties = APT.getProperties();
    String displayLevelType = properties.getProperty("displayLevelType");
    Color level;
    String bunit = APT.getBUNIT();

     GridBagLayout gridbag = new GridBagLayout();
     GridBagConstraints c = new GridBagConstraints();
     // This GridBagLayout is what actually places the components, with swatches in column 0 and
     // labels in column 1.
     this.setLayout(gridbag);
     String rightParenthesis = ")";
     int scientificNotationFlag = 0;
     String fd;
     String fd2;
    for (int i=0; i<ncolors; i++) {
        //Color swatch
        if(displayLevelType.equals("inverted"))
          level = levels[ncolors-i-1];
        else
          level = levels[i];
        colorSwatch[i] = new JPanel();
        colorSwatch[i].getAccessibleContext().setAccessibleDescription(String.format("csw%d",i));
        colorSwatch[i].setBackground(level);
        colorSwatch[i].setBorder(BorderFactory.createLineBorder(new Color(0,0,0),1));
        colorSwatch[i].setPreferredSize(new Dimension(15,15));
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0,0,0,0);
        c.fill      = GridBagConstraints.BOTH;
        c.gridx     = 0;
        // Inverting the row index puts swatch 0, the lowest range, at the bottom and the last
        // swatch at the top.
        c.gridy     = ncolors-i-1;
        c.gridwidth  = 1;
        c.gridheight = 1;
        c.weightx   = 1;
        c.weighty   = 1;
        c.anchor    = GridBagConstraints.CENTER;
        gridbag.setConstraints(colorSwatch[i], c);
        this.add(colorSwatch[i]);
      //Color swatch values

        levelStart = pixel.computeImageLevels( (double) i*255.0/ncolors);
        // Swatch i covers display values i*255/n to (i+1)*255/n; with 24 colors swatch 1 spans
        // 10.625 to 21.25, and each end is mapped back to data units.
        levelEnd   = pixel.computeImageLevels( (double) (i+1)*255.0/ncolors);
        // Once set on the last pass the bracket stays "]", so every interval reads half-open "[a,
        // b )" except the top one, which is closed.
        if( i == (ncolors-1)  ) rightParenthesis = "]";
        scientificNotationFlag = APT.getScientificNotationFlag();
        if( scientificNotationFlag == 0 ){
          // getFormatDescriptor supplies a per-value format specifier that is spliced into the
          // pattern; in scientific mode a fixed %.4e is used instead.
          fd = FormatUtilities.getFormatDescriptor(levelStart,"%");
          fd2 = FormatUtilities.getFormatDescriptor(levelEnd,"%");
        colorSwatchValues[i] = new JLabel( String.format("     [ " + fd + ", " + fd2 + " %s %s",
                                                    levelStart, levelEnd, rightParenthesis, bunit) );
        }else{
        colorSwatchValues[i] = new JLabel( String.format("     [ %.4e, %.4e %s %s",
                                                    levelStart, levelEnd, rightParenthesis, bunit) );
        }
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0,0,0,0);
        c.fill      = GridBagConstraints.NONE;
        c.gridx     = 1;
        c.gridy     = ncolors-i-1;
        // Labels sit in column 1 spanning two cells with fill NONE, so the text keeps its natural
        // size centered in its cell.
        c.gridwidth  = 2;
        c.gridheight = 1;
        c.weightx   = 1;
        c.weighty   = 1;
        c.anchor    = GridBagConstraints.CENTER;
        gridbag.setConstraints(colorSwatchValues[i], c);
        this.add(colorSwatchValues[i]);
    }
  }
/**
 * Sets the background color on the table
 * @param cjf ControlJFrame
 */

 public void resetBackground(ControlJFrame cjf){
  PixelAttributes pixel = new PixelAttributes(cjf);
  levels = ColorTable.getColorTableForColorTablePanel();
  ncolors = ColorTable.getNumberOfColorsForColorTablePanel();
  System.out.printf("ColorTablePanel.resetBackground(): ncolors = %d\n", ncolors);

  String displayLevelType = properties.getProperty("displayLevelType");
  Color level;
  String bunit = APT.getBUNIT();

  double levelStart;
  double levelEnd;
  String rightParenthesis = ")";
  int scientificNotationFlag = 0;
  for (int i=0; i<ncolors; i++) {
      if(displayLevelType.equals("inverted"))
        level = levels[ncolors-i-1];
      else
        level = levels[i];
      // Indexes the arrays made at construction, so a table with more colors than existed then
      // would run past their end.
      colorSwatch[i].setBackground(level);
      //Color swatch values
      levelStart = pixel.computeImageLevels( (double) i*255.0/ncolors);
      levelEnd   = pixel.computeImageLevels( (double) (i+1)*255.0/ncolors);

      if( i == (ncolors-1)  ) rightParenthesis = "]";
      scientificNotationFlag = APT.getScientificNotationFlag();
      if( scientificNotationFlag == 0 ){
         // In fixed mode the refresh uses plain %f for both labels and tooltips, not the per-value
         // specifiers used when the panel was built.
         colorSwatch[i].setToolTipText( String.format("[ %f, %f %s %s", levelStart, levelEnd, rightParenthesis, bunit ) );
         // Labels exist only when the ControlJFrame constructor built the panel; after the
         // no-argument constructor they stay null and only tooltips change.
         if( colorSwatchValues[i] != null ){
          colorSwatchValues[i].setText( String.format("     [ %f, %f %s %s", levelStart, levelEnd, rightParenthesis, bunit ) );
         }

      }else{
         colorSwatch[i].setToolTipText( String.format("[ %.4e, %.4e %s %s", levelStart, levelEnd, rightParenthesis, bunit ) );
         if( colorSwatchValues[i] != null ){
            colorSwatchValues[i].setText( String.format("     [ %.4e, %.4e %s %s",
                                                     levelStart, levelEnd, rightParenthesis, bunit) );
         }
      }

  }
}

/**
 * Used for the gui display
 */
 public void createAndShowGUI() {

        // Closing disposes just this frame, leaving the application running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);
        frame.pack();

        int sizeX   = 300;
        int sizeY   = 800;
        area = new java.awt.Dimension(sizeX,sizeY);
        // Overrides the packed size with a fixed 300 by 800 window.
        frame.setSize(area);

        // Left hidden here; the caller shows it later through getFrame.
        frame.setVisible(false);
  }
/**
 * used in gui display
 * @return JFrame
 */

  public JFrame getFrame(){
    return frame;
  }
}
