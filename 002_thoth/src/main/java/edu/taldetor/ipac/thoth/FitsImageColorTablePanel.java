package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The colour-table strip of Thoth's FITS image viewer: one swatch per table colour, each with a
 * tooltip giving the range of image values that it shows.
 */
public class FitsImageColorTablePanel extends JPanel {

    private JPanel[] colorSwatch;
    private Properties properties;
    private Thoth thoth;
    private FitsImageViewer fitsImageViewer;

    /**
     * Builds one swatch per table entry in a single row. The swatch count is fixed here, so the
     * viewer builds a new panel when the table changes.
     */
    public FitsImageColorTablePanel(Thoth t, FitsImageViewer viewer) {

        thoth = t;
        fitsImageViewer = viewer;

        new ColorTable(thoth);
        int ncolors = ColorTable.getNumberOfColors();

        colorSwatch = new JPanel[ncolors];

        // create single row, multi column color table
        setLayout(new GridLayout(1, ncolors));

        for (int i = 0; i < ncolors; i++) {
            colorSwatch[i] = new JPanel();
            // Tags each swatch "csw0", "csw1" and so on, by index.
            colorSwatch[i].getAccessibleContext().setAccessibleDescription(String.format("csw%d", i));
            colorSwatch[i].setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
            colorSwatch[i].setPreferredSize(new Dimension(15, 15));
            add(colorSwatch[i]);
        }
    }

    /**
     * Recolors the swatches and sets each tooltip to the range of image values its color covers,
     * for the current stretch.
     */
    public void resetBackground() {

        properties = Thoth.getProperties();

        FitsImagePixelAttributes pixel = new FitsImagePixelAttributes(thoth,
                fitsImageViewer.getFitsImagePanel());

        new ColorTable(thoth);
        int ncolors = ColorTable.getNumberOfColors();
        Color[] levels = ColorTable.getColorTable();

        // The table length can change, for example from 20 to 24 colors, so the viewer then
        // replaces this panel with one of the new length.
        if (colorSwatch.length != ncolors) {
            fitsImageViewer.changeColorTablePanel();
            return;
        }

        String displayLevelType = properties.getProperty("displayLevelType");
        String bunit = fitsImageViewer.getBUNIT();
        int scientificNotationFlag = fitsImageViewer.getScientificNotationFlag();
        String rightParenthesis = ")";

        for (int i = 0; i < ncolors; i++) {
            // Inverted mode reverses the palette: with 24 colors, swatch 0 shows levels[23].
            if (displayLevelType.equals("inverted")) {
                colorSwatch[i].setBackground(levels[ncolors - i - 1]);
            } else {
                colorSwatch[i].setBackground(levels[i]);
            }

            // Swatch i covers display levels 255*i/n to 255*(i+1)/n, mapped back to image values.
            double levelStart = pixel.computeImageLevels(255.0 * (double) i / (double) ncolors);
            double levelEnd = pixel.computeImageLevels(255.0 * (double) (i + 1) / (double) ncolors);

            // Ranges are half-open; only the last, which ends at 255, is closed with "]".
            if (i == ncolors - 1) {
                rightParenthesis = "]";
            }

            if (scientificNotationFlag == 0) {
                colorSwatch[i].setToolTipText(String.format("[ %f, %f %s %s",
                        levelStart, levelEnd, rightParenthesis, bunit));
            } else {
                colorSwatch[i].setToolTipText(String.format("[ %.4e, %.4e %s %s",
                        levelStart, levelEnd, rightParenthesis, bunit));
            }
        }
    }
}
