package edu.taldetor.ipac.apt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The source list: a text file with one source a line, its x and y (pixel coordinates) or RA and
 * Dec (decimal or sexagesimal, when APT.getSourceListCoordsFlag() is not 0) first; a first line
 * that is not a source is taken as a header. ImageJPanel overlays the sources on the image while
 * the overlay flag is set.
 */
public class ReadSourceList {

    private ControlJFrame controlJFrame;
    private String sourceListFile;
    private int overlaySourcesFlag = 0;
    // The coordinates of each source as read: {x or RA, y or Dec}.
    private List<String[]> sources = new ArrayList<String[]>();

    public ReadSourceList(ControlJFrame cjf) {
        controlJFrame = cjf;
    }

    /**
     * Lets the user choose a source-list file, starting in the last source-list directory.
     * Returns the file, or null if the user cancels.
     */
    public String chooseSourceListFile() {
        MyFileChooser chooser = new MyFileChooser(controlJFrame, 300, 250);
        chooser.setCurrentDirectory(new File(APT.getProperties().getProperty("lastSourceListDir")));
        chooser.setDialogTitle("Choose Source-List File");
        if (chooser.showOpenDialog(controlJFrame) != JFileChooser.APPROVE_OPTION) return null;
        APT.setLastSourceListDir(chooser.getCurrentDirectory().toString());
        return chooser.getSelectedFile().getAbsolutePath();
    }

    /**
     * Reads the source list in file, which becomes the list to overlay. Returns the number of
     * sources, or -1 if the file cannot be read (the previous list is then kept).
     */
    public int readSourceList(String file) {
        List<String[]> read = new ArrayList<String[]>();
        try (Scanner input = new Scanner(new File(file))) {
            boolean firstLine = true;
            while (input.hasNextLine()) {
                String[] tokens = input.nextLine().trim().split("\\s+");
                boolean isSource = tokens.length >= 2 && isCoordinate(tokens[0]) && isCoordinate(tokens[1]);
                if (isSource) {
                    read.add(new String[] {tokens[0], tokens[1]});
                } else if (!(firstLine || tokens[0].equals(""))) {
                    System.err.printf("Source list %s: line skipped: %s\n", file, String.join(" ", tokens));
                }
                firstLine = false;
            }
        } catch (FileNotFoundException fileNotFoundException) {
            return -1;
        }
        sources = read;
        sourceListFile = file;
        return sources.size();
    }

    /**
     * A number, or a sexagesimal coordinate such as 12h30m00s, 12:30:00 or -45d15m00s.
     */
    static final String COORDINATE = "[-+]?[0-9.]+([eE][-+]?[0-9]+)?|[-+]?[0-9.]+[hd:][0-9.:ms]+";

    private boolean isCoordinate(String s) {
        return s.matches(COORDINATE);
    }

    public int getNumberOfSources() {
        return sources.size();
    }

    public String getSourceListFile() {
        return sourceListFile;
    }

    public int getOverlaySourcesFlag() {
        return overlaySourcesFlag;
    }

    public void setOverlaySourcesFlag(int flag) {
        overlaySourcesFlag = flag;
    }


    // ----------------------------------------------------------------------------------------
    // Photometry of the sources
    // ----------------------------------------------------------------------------------------

    /**
     * Measures each source of the list in turn (source number = its place in the list), at its
     * nearest pixel, and adds the records to the photometry table and output file. Sources off
     * the displayed image, or that the image's WCS cannot place, are skipped, as are those whose
     * aperture is off the image. Returns the number of sources measured.
     */
    public int photometrySourceList() {
        ControlState controlState = controlJFrame.getControlState();
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        int sourceListCoordsFlag = APT.getSourceListCoordsFlag();
        int measured = 0;
        for (int k = 0; k < sources.size(); k++) {
            Pt pixel = toPixelCoords(sources.get(k), sourceListCoordsFlag);
            if (pixel == null) continue;
            // FITS pixel coordinates are 1-based.
            double i = pixel.getY() - subImageBoundaries[0] - 1;
            double j = pixel.getX() - subImageBoundaries[1] - 1;
            if (ExtendedMath.nint(i) < 0 || ExtendedMath.nint(i) >= subImageBoundaries[2] ||
                ExtendedMath.nint(j) < 0 || ExtendedMath.nint(j) >= subImageBoundaries[3]) continue;
            double[] cursorCoords = controlState.calcCursorCoords(i, j);
            String record = controlJFrame.runPhotometry(new Photometry(controlJFrame, cursorCoords[0], cursorCoords[1], k + 1));
            if (record != null) {
                controlJFrame.addPhotometryRecord(record);
                measured++;
            }
        }
        return measured;
    }

    /**
     * The 1-based pixel coordinates of a source: its coordinates as read when the flag is 0,
     * else its RA and Dec (decimal degrees, or sexagesimal when the RA holds h or :) through the
     * primary image's WCS. Null if a coordinate is not a number or the WCS cannot place it.
     */
    private Pt toPixelCoords(String[] source, int sourceListCoordsFlag) {
        double x, y;
        try {
            if (sourceListCoordsFlag == 0 || !source[0].matches(".+[h:].+")) {
                x = Double.valueOf(source[0]);
                y = Double.valueOf(source[1]);
            } else {
                double[] ra = ExtendedMath.convertSexagesimalToDecimalRA(source[0]);
                double[] dec = ExtendedMath.convertSexagesimalToDecimalDec(source[1]);
                // The first element is a status: zero or less for success.
                if (ra[0] > 0.0 || dec[0] > 0.0) return null;
                x = ra[1];
                y = dec[1];
            }
        } catch (NumberFormatException nfException) {
            return null;
        }
        if (sourceListCoordsFlag == 0) return new Pt(x, y);
        WCS wcs = controlJFrame.getPrimaryImageWCS();
        if (wcs == null || wcs.getMethod() == 0) return null;
        return Projection.convertToPixelCoords(x, y, wcs.getProjectionParams());
    }

    // ----------------------------------------------------------------------------------------
    // Source-list creation
    // ----------------------------------------------------------------------------------------

    /**
     * Writes the sources found in the primary image to file, one "x y" line (the centroid, in
     * 1-based pixel coordinates of the full image) per source, and overlays them. The image must
     * have been thresholded (ThresholdedImage) with threshold, gridSize and windowSize; the
     * sources are its groups of minPix to maxPix pixels above the threshold, not within edgeSkip
     * pixels of the image edge, de-blended unless the disableDeblendingFlag property is 1.
     * Returns the number of sources, or -1 if the file cannot be written.
     */
    public int createSourceList(SourceListCreationDialog dialog, double threshold, int minPix, int maxPix,
                                int gridSize, int windowSize, int edgeSkip, String file) {
        boolean deblend = !"1".equals(APT.getProperties().getProperty("disableDeblendingFlag"));
        AggregatedImageObjects aggregatedImageObjects = controlJFrame.getImageCalculator().
            calcSegmentedImageObjects(dialog, minPix, maxPix, edgeSkip, deblend);
        try (PrintWriter output = new PrintWriter(new FileWriter(file))) {
            for (Source source : aggregatedImageObjects.getSources()) {
                output.println(String.format(Locale.ROOT, "%10.3f %10.3f", source.getCentroidX(), source.getCentroidY()));
            }
        } catch (IOException ioException) {
            JOptionPane.showMessageDialog(dialog, "Cannot write source list [" + file + "]:\n" + ioException.getMessage() + "\n\n",
                                          "Source List", JOptionPane.ERROR_MESSAGE, APT.icon);
            return -1;
        }
        // The list is in pixel coordinates.
        if (APT.getSourceListCoordsFlag() != 0) APT.getProperties().setProperty("sourceListCoordsFlag", "0");
        readSourceList(file);
        setOverlaySourcesFlag(1);
        return aggregatedImageObjects.getNumber();
    }

}
