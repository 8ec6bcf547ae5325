package edu.taldetor.ipac.apt;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JFileChooser;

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
    private boolean isCoordinate(String s) {
        return s.matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?") || s.matches("[-+]?[0-9.]+[hd:][0-9.:ms]+");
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

}
