/*
 * Shows the current color table as a single row of bordered 15x15 swatches. The constructor builds
 * a FitsImageColorTable from the viewer and creates one swatch per color, reversing the order when
 * displayLevelType is "inverted". resetBackground rebuilds the table, recolors the existing
 * swatches and adds tooltips giving the image-value range each swatch covers, computed by
 * FitsImagePixelAttributes. createAndShowGUI places the panel in a hidden frame that callers reach
 * through getFrame.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * FitsImageColorTablePanel
 *
 */

public class FitsImageColorTablePanel extends JPanel {

    //-Instance-Variables and Constants-----------------------------------------
    private JPanel[] colorSwatch;
    /**
     * This class allocates the array but fills no entries, so they stay null; resetBackground
     * skips null labels.
     */
    private JLabel[] colorSwatchValues;
    private Properties properties;


    // The display frame
    private JFrame frame;
    private Dimension area;

    // The fits image viewer panel
    private FitsImageViewer fitsImageViewer;

    /**
     * constructor
     */
    public FitsImageColorTablePanel(FitsImageViewer ivp) {

        fitsImageViewer = ivp;
        properties = fitsImageViewer.getProperties();

        // Constructing the table refreshes the shared static palette from this viewer's
        // properties, and the count must be read after that so it matches the levels returned
        // next.
        new FitsImageColorTable(fitsImageViewer);
        int ncolors = FitsImageColorTable.getNumberOfColors();
        Color[] levels = FitsImageColorTable.getColorTable();
        colorSwatch = new JPanel[ncolors];
        colorSwatchValues = new JLabel[ncolors];

        // create single row, multi column color table
        GridLayout gl = new GridLayout(1, ncolors);
        setLayout(gl);

        // set background
        Color level;
        String displayLevelType = properties.getProperty("displayLevelType");
        fitsImageViewer.getBUNIT();
        for (int i=0; i<ncolors; ++i) {
            // display the color table
            if (displayLevelType.equals("inverted")) {
                // In inverted mode swatch 0 shows the last palette entry: with 24 colors, swatch 0
                // gets levels[23] and swatch 23 gets levels[0].
                level = levels[ncolors - i -1];
            } else {
                level = levels[i];
            }
            colorSwatch[i] = new JPanel();
            colorSwatch[i].getAccessibleContext().setAccessibleDescription(String.format("csw%d", i));
            colorSwatch[i].setBackground(level);
            colorSwatch[i].setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
            colorSwatch[i].setPreferredSize(new Dimension(15, 15));
            add(colorSwatch[i]);

        }

    }

    /**
     * resetBackground
     */
    public void resetBackground() {

        // getting background colors
        properties = fitsImageViewer.getProperties();

        // instance of FitsImagePixelAttributes
        FitsImagePixelAttributes pixel = new FitsImagePixelAttributes(fitsImageViewer, fitsImageViewer.getFitsImagePanel());

        // colorSwatch was sized at construction, so the rebuilt table's ncolors must not exceed
        // that size or colorSwatch[i] throws ArrayIndexOutOfBoundsException; swatches past a
        // smaller count keep their old colors.
        new FitsImageColorTable(fitsImageViewer);
        int ncolors = FitsImageColorTable.getNumberOfColors();
        Color[] levels = FitsImageColorTable.getColorTable();
        Color level;
        double levelStart;
        double levelEnd;
        String displayLevelType = properties.getProperty("displayLevelType");
        String bunit = fitsImageViewer.getBUNIT();
        // Every range printed is half-open except the last, which closes with "]" so that the top
        // value belongs to exactly one swatch.
        String rightParenthesis = ")";

        // set background
        for (int i=0; i<ncolors; ++i) {
            // display the color table
            if (displayLevelType.equals("inverted")) {
                level = levels[ncolors - i -1];
            } else {
                level = levels[i];
            }
            colorSwatch[i].setBackground(level);
            // set title to include range of levels
            levelStart = pixel.computeImageLevels(i*255.0/ncolors);
            levelEnd   = pixel.computeImageLevels((i+1)*255.0/ncolors);
            if (i == ncolors-1) {rightParenthesis = "]";}

            int scientificNotationFlag = fitsImageViewer.getScientificNotationFlag();
            // A flag of 0 prints fixed-point values with six decimals; any other value uses
            // scientific notation with four decimals.
            if (scientificNotationFlag == 0) {
                colorSwatch[i].setToolTipText(String.format("[ %f, %f %s %s", levelStart, levelEnd, rightParenthesis, bunit));
                if (colorSwatchValues[i] != null) {colorSwatchValues[i].setText(String.format("     [ %f, %f %s %s", levelStart, levelEnd, rightParenthesis, bunit));}
            } else {
                colorSwatch[i].setToolTipText(String.format("[ %.4e, %.4e %s %s", levelStart, levelEnd, rightParenthesis, bunit));
                if (colorSwatchValues[i] != null) {colorSwatchValues[i].setText(String.format("     [ %.4e, %.4e %s %s", levelStart, levelEnd, rightParenthesis, bunit));}
            }
        }

    }

    /**
     * createAndShowGUI
     */
    public void createAndShowGUI() {

        // The frame is created once and reused, so repeated calls reset its content pane, size and
        // location without making a new window.
        if (frame == null) {frame = new JFrame();}
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        // pack lays out the swatches first, and the explicit 300x800 size then replaces the packed
        // size.
        frame.pack();

        // set size of display frame
        int sizeX = 300;
        int sizeY = 800;
        area = new Dimension(sizeX, sizeY);
        frame.setSize(area);

        // place the window in desired place wrt to FitsImageViewer
        Point pointOfMainGUI = fitsImageViewer.getLocationOnScreen();
        // getLocationOnScreen needs the viewer to be showing, otherwise Swing throws
        // IllegalComponentStateException; the frame is placed 100 pixels right of and below the
        // viewer's corner.
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        // keep the window hidden
        frame.setVisible(false);

    }

    /**
     * getFrame
     *
     * @return JFrame
     */
    public JFrame getFrame() {
        // Returns null until createAndShowGUI has run; the frame it returns is hidden until the
        // caller shows it.
        return frame;
    }

}
