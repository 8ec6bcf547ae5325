package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/* *********************************************************************
**
** Class to control the color table panel for Thoth.
**
** *********************************************************************
*/

public class ColorTablePanel extends JPanel {

    private JPanel[] colorSwatch;
    private JLabel[] colorSwatchValues;
    private Properties properties;
    private JFrame frame;
    private Dimension area;
    private Thoth thoth;
    private ImageViewPanel imageViewPanel;

    /**
     * Builds one swatch per table entry in a single row. resetBackground builds them again in the
     * same way when the table length has changed.
     */
    public ColorTablePanel(Thoth t, ImageViewPanel ivp) {

        thoth           = t;
        imageViewPanel  = ivp;

        // Get system properties

        properties = thoth.getProperties();


        // Create a color table

        new ColorTable(thoth);

        // The count is read before getColorTable rebuilds the table. Both still agree because the
        // constructor above just built it from the same properties.
        int ncolors = ColorTable.getNumberOfColors();
        Color[] levels = ColorTable.getColorTable();



        // Allocate space for color swatches

        colorSwatch = new JPanel[ncolors];
        // Entries stay null here. resetBackground updates only the non-null ones.
        colorSwatchValues = new JLabel[ncolors];


        // Set panel layout

        GridLayout gl = new GridLayout(1,ncolors);

        setLayout(gl);



        // Determine displayLevelType, either normal or inverted.

        String displayLevelType = properties.getProperty("displayLevelType");

        String bunit = imageViewPanel.getBUNIT();


        for (int i = 0; i < ncolors; i++) {

            Color level;


            // If in inverted mode, then reverse the colors for the
            // palette.

            if (displayLevelType.equals("inverted")) {

                // Inverted mode reverses the palette: with 24 colors, swatch 0 shows levels[23].
                level = levels[ncolors-i-1];

            } else {

                level = levels[i];
            }


            // Initialize color swatch

            colorSwatch[i] = new JPanel();
            // Tags each swatch "csw0", "csw1" and so on, by index.
            colorSwatch[i].getAccessibleContext().setAccessibleDescription(String.format("csw%d",i));
            colorSwatch[i].setBackground(level);
            colorSwatch[i].setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
            colorSwatch[i].setPreferredSize(new Dimension(10, 10));
            add(colorSwatch[i]);
        }
    }


    /**
     * Recolors the swatches and sets each tooltip to the range of image values its color covers.
     */
    public void resetBackground() {

        // Get system properties

        properties = thoth.getProperties();

        // Create a color table

        PixelAttributes pixel = new PixelAttributes(thoth, imageViewPanel.getMagnifiedImage());

        new ColorTable(thoth);

        int ncolors = ColorTable.getNumberOfColors();
        Color[] levels = ColorTable.getColorTable();

        // The table length can change, for example from 20 to 24 colors, so the swatches are then
        // built again as the constructor builds them.

        if (colorSwatch.length != ncolors) {

            removeAll();
            setLayout(new GridLayout(1,ncolors));
            colorSwatch = new JPanel[ncolors];
            colorSwatchValues = new JLabel[ncolors];

            for (int i = 0; i < ncolors; i++) {

                colorSwatch[i] = new JPanel();
                colorSwatch[i].getAccessibleContext().setAccessibleDescription(String.format("csw%d",i));
                colorSwatch[i].setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
                colorSwatch[i].setPreferredSize(new Dimension(10, 10));
                add(colorSwatch[i]);
            }
            revalidate();
        }

        String displayLevelType = properties.getProperty("displayLevelType");

        String bunit = imageViewPanel.getBUNIT();

        String rightParenthesis = ")";

        for (int i = 0; i < ncolors; i++) {

            Color level;


            // If in inverted mode, then reverse the colors for the
            // palette.

            if (displayLevelType.equals("inverted")) {

                level = levels[ncolors-i-1];

            } else {

                level = levels[i];
            }


            colorSwatch[i].setBackground(level);

            // Swatch i covers display levels 255*i/n to 255*(i+1)/n, mapped back to image values.
            // With n = 24, swatch 0 covers 0 to 10.625.
            double levelStart = pixel.computeImageLevels(255.0 * (double)  i    / (double) ncolors);
            double levelEnd   = pixel.computeImageLevels(255.0 * (double) (i+1) / (double) ncolors);


            // End with a right bracket rather than a right parenthesis.

            if (i == ncolors-1) {

                rightParenthesis = "]";
            }


            // Process the lower level bracket value and the upper level parenthesis value according
            // to whether the user has decided to process it in regular notation or in scientific
            // notation.

            int scientificNotationFlag = imageViewPanel.getScientificNotationFlag();

            // A flag of 0 selects plain %f. Any other value selects %.4e.
            if (scientificNotationFlag == 0) {

                colorSwatch[i].setToolTipText(String.format("[ %f, %f %s %s",
                                levelStart, levelEnd, rightParenthesis, bunit));

                if (colorSwatchValues[i] != null) {

                    colorSwatchValues[i].setText(String.format("     [ %f, %f %s %s",
                                    levelStart, levelEnd, rightParenthesis, bunit));
                }

            } else {

                colorSwatch[i].setToolTipText(String.format("[ %.4e, %.4e %s %s",
                                levelStart, levelEnd, rightParenthesis, bunit));

                if (colorSwatchValues[i] != null) {

                    colorSwatchValues[i].setText(String.format("     [ %.4e, %.4e %s %s",
                                levelStart, levelEnd, rightParenthesis, bunit));
                }
            }
        }
    }

    /**
     * Sizing after pack replaces the packed size with a fixed 300 by 600. getLocationOnScreen
     * requires the main panel to be showing, or Swing throws IllegalComponentStateException.
     */
    public void createAndShowGUI() {

        //Set up the window.

        if (frame == null) frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);


        //Set up the content pane.

        this.setOpaque(true); //content panes must be opaque

        frame.setContentPane(this);


        //Lay out the window.

        frame.pack();


        // Size frame.

            int sizeX = 300;
            int sizeY = 600;

            area = new Dimension(sizeX, sizeY);

        frame.setSize(area);


        // Position the frame.

        Point pointOfMainGUI = thoth.getThothPanel().getLocationOnScreen();

        // Offsets the window 100 pixels right and down from the main panel.
        Point pointOfFrame = new Point( (int) pointOfMainGUI.getX() + 100,
                                        (int) pointOfMainGUI.getY() + 100);

        frame.setLocation(pointOfFrame);

        // Built hidden. Callers show it through getFrame.
        frame.setVisible(false);
    }

    public JFrame getFrame() { return frame; }
}
