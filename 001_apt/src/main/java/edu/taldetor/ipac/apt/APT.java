/*
 * Loads the preferences into one static Properties shared by the whole tool, starts the main
 * window on the Swing event thread, and offers typed getters and setters over that store.
 * getProperties reads the preferences file once per run, fills any key the file lacks from the
 * table in setDefaults, and writes the file back when something was added. Every other accessor
 * goes through that store, and setters change only the in-memory copy; nothing reaches disk until
 * savePreferences is called. The getters parse the stored text, so values must be written in a
 * form that Integer and Double can read.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * APT, the aperture-photometry tool: the start class. It keeps the preferences, which live in
 * ~/.AperturePhotometryTool/APT.pref, and builds the main window.
 * <br>
 * Usage: java edu.taldetor.ipac.apt.APT [imageFile [sourceListFile]]
 */
public class APT {

    /**
     * Icon for the dialogs (a blank placeholder image).
     */
    public static ImageIcon icon = new ImageIcon(APT.class.getResource("aptIcon.png"));

    /**
     * Verbosity of the diagnostic output: 0 is quiet, any value above 0 prints more.
     */
    public static int verbose = 0;

    private static final String DEFAULTTITLE = "Surface brightness";
    private static final String HIDDENDIRNAME = ".AperturePhotometryTool";
    private static final String PREFERENCESFILENAME = "APT.pref";

    /**
     * Filled by the first getProperties call and then shared; null only until that call.
     */
    private static Properties properties;
    /**
     * Set inside main's Runnable on the event thread, so it stays null until that Runnable has
     * run.
     */
    private static ControlJFrame controlJFrame;

    public static void main(String[] args) {

        // Must come first: the setProperty below needs the store to exist, and every default must
        // be in place before the window reads any setting.
        getProperties();

        // An image file, and after it a source list, may be given on the command line.
        final String imageFile = (args.length > 0) ? args[0] : null;
        // The literal text "null" marks that no source list was given, since a Properties value
        // cannot be a Java null. It is set on every start, so a value left from an earlier run is
        // replaced.
        properties.setProperty("argsInputSourceList", (args.length > 1) ? args[1] : "null");

        // Swing components are built and shown on the event dispatch thread; main returns as soon
        // as this is queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                controlJFrame = new ControlJFrame();
                controlJFrame.createAndShowGUI();
                // The source list is read only when an image was named, and only after that image
                // has been loaded.
                if (imageFile != null) {
                    controlJFrame.loadImage(imageFile, 0);
                    controlJFrame.readArgsInputSourceList();
                }
            }
        });
    }

    /**
     * The main window that APT built, or null before main runs.
     */
    public static ControlJFrame getControlJFrame() {
        return controlJFrame;
    }

    /**
     * Returns the preferences, read from the preferences file on the first call. The file and its
     * directory are created with the default settings when they do not exist, and a key that the
     * file lacks gets its default.
     */
    public static Properties getProperties() {
        // Later calls return the same object without touching the file again.
        if (properties == null) {
            properties = new Properties();
            File dir = new File(getHiddenDir());
            // The directory is made before any read or write so that the first savePreferences can
            // create the file in it.
            if (!dir.exists()) dir.mkdirs();
            File file = new File(getPreferencesFile());
            // Records a failed read so that a file which exists but could not be read is not
            // overwritten with defaults alone.
            boolean readFailed = false;
            if (file.exists()) {
                try (FileInputStream input = new FileInputStream(file)) {
                    properties.load(input);
                } catch (IOException ioException) {
                    System.err.printf("Error reading %s: %s\n", file, ioException.getMessage());
                    readFailed = true;
                }
            }
            boolean added = setDefaults();
            // Example: on a first run there is no file, every key is added, and the file is
            // written; on a later run with a complete file nothing is added and nothing is
            // written.
            if ((added || !file.exists()) && !readFailed) savePreferences();
        }
        return properties;
    }

    /**
     * Writes the preferences to the preferences file.
     */
    public static void savePreferences() {
        // properties must already be loaded by getProperties, or it is null here. The whole file
        // is replaced with the current in-memory values, including those changed by the setters.
        try (FileOutputStream output = new FileOutputStream(getPreferencesFile())) {
            properties.store(output, "Preferences for APT");
        } catch (IOException ioException) {
            System.err.printf("Error writing %s: %s\n", getPreferencesFile(), ioException.getMessage());
        }
    }

    private static String getHiddenDir() {
        return System.getProperty("user.home") + File.separator + HIDDENDIRNAME;
    }

    private static String getPreferencesFile() {
        return getHiddenDir() + File.separator + PREFERENCESFILENAME;
    }

    /**
     * Gives each key that the preferences lack its default. Returns true if a key was added.
     */
    private static boolean setDefaults() {
        // The last-used directories default to the working directory at start-up.
        String workingDir = System.getProperty("user.dir");
        // 1.79769e308 is just under the largest finite double. Formatting with "%.6e" and
        // Locale.ROOT gives "1.797690e+308" with a dot as the decimal sign in any locale, as
        // Double.valueOf in getDoubleProperty needs. With a leading "-" it also serves as the
        // lower limit, so by default the data limits span almost the whole double range.
        String big = String.format(Locale.ROOT, "%.6e", 1.79769e308);
        // Each row is {key, default}; the DefaultSettings values become text through string
        // concatenation.
        String[][] defaults = {
            // Display
            {"displayMode", "gray scale"}, {"colorTableType", "rainbow"},
            {"displayLevelType", "normal"}, {"displayStretch", "linear"},
            {"dynamicRange", "3.000"}, {"saturationLevel", big},
            {"blankColorRed", "51"}, {"blankColorGreen", "102"}, {"blankColorBlue", "255"},
            {"saturatedPixelColorRed", "255"}, {"saturatedPixelColorGreen", "0"},
            {"saturatedPixelColorBlue", "0"},
            {"overlayColorRed", "0"}, {"overlayColorGreen", "255"}, {"overlayColorBlue", "0"},
            {"crosshairCursorType", "regular"}, {"scientificNotationFlag", "0"},
            {"skyCoordinatesUnits", "sexagesimal"},
            // Aperture
            {"ellipseMajorRadius", "5.0"}, {"ellipseMinorRadius", "5.0"},
            {"ellipseRotationAngle", "0.0"}, {"ellipseLockFlag", "true"},
            {"radiusSkyAnnulusInner", "10"}, {"radiusSkyAnnulusOuter", "15"},
            {"radiusCentroid", "3"},
            // Photometry settings
            {"noSkyFlag", "0"}, {"interpolateFlag", "0"}, {"fluxConvFlag", "0"},
            {"fluxConv", "1.0"}, {"fluxDataUnits", "DN"}, {"customSky", "0.0"},
            {"lowerSrcDataLimit", "-" + big}, {"upperSrcDataLimit", big},
            {"lowerSkyDataLimit", "-" + big}, {"upperSkyDataLimit", big},
            {"useCentroidFlag", "1"}, {"apertureCorrection", "1.0"},
            {"autoApertureCorrectionFlag", "0"}, {"sourceListCoordsFlag", "0"},
            // Files and window
            {"lastImageDir", workingDir}, {"lastSourceListDir", workingDir},
            {"scratchDir", getHiddenDir()}, {"maximumImageSize", "8192"},
            {"maximumThumbnailSize", "200"}, {"argsInputSourceList", "null"},
            {"mainGUIx", "0"}, {"mainGUIy", "0"},
            // Source detection and aperture corrections
            {"sourceDetectionThreshold", "" + DefaultSettings.SOURCEDETECTIONTHRESHOLD},
            {"sourceMinimumNumberOfPixels", "" + DefaultSettings.SOURCEMINPIXELS},
            {"sourceMaximumNumberOfPixels", "" + DefaultSettings.SOURCEMAXPIXELS},
            {"sourceGridSize", "" + DefaultSettings.GRIDSIZE},
            {"sourceWindowSize", "" + DefaultSettings.WINDOWSIZE},
            {"numPixelsImageEdgeToSkip", "" + DefaultSettings.NUMPIXELSIMAGEEDGETOSKIP},
            {"sourceDetectionRadialProfileSigma", "" + DefaultSettings.SOURCEDETECTIONRADIALPROFILESIGMA},
            {"apertureCorrectionsBrightSourceDetectionThreshold", "" + DefaultSettings.APERTURECORRECTIONSBRIGHTSOURCEDETECTIONTHRESHOLD},
            {"apertureCorrectionsFaintSourceDetectionThreshold", "" + DefaultSettings.APERTURECORRECTIONSFAINTSOURCEDETECTIONTHRESHOLD},
            {"apertureCorrectionsSourceMinimumNumberOfPixels", "" + DefaultSettings.APERTURECORRECTIONSSOURCEMINPIXELS},
            {"apertureCorrectionsSourceMaximumNumberOfPixels", "" + DefaultSettings.APERTURECORRECTIONSSOURCEMAXPIXELS},
            {"apertureCorrectionsSourceGridSize", "" + DefaultSettings.APERTURECORRECTIONSGRIDSIZE},
            {"apertureCorrectionsSourceWindowSize", "" + DefaultSettings.APERTURECORRECTIONSWINDOWSIZE},
            {"apertureCorrectionsNumPixelsImageEdgeToSkip", "" + DefaultSettings.APERTURECORRECTIONSNUMPIXELSIMAGEEDGETOSKIP},
            {"apertureCorrectionsMaximumRadius", "" + DefaultSettings.APERTURECORRECTIONSMAXIMUMRADIUS},
            {"apertureCorrectionsNearestNeighborDistance", "" + DefaultSettings.APERTURECORRECTIONSNEARESTNEIGHBORDISTANCE},
            {"apertureCorrectionsSaturationLevel", "" + DefaultSettings.APERTURECORRECTIONSSATURATIONLEVEL},
            {"apertureCorrectionsMaxPeakToCentroidDistance", "" + DefaultSettings.APERTURECORRECTIONSMAXPEAKTOCENTROIDDISTANCE},
        };
        boolean added = false;
        for (String[] d : defaults) {
            // Only absent keys are set, so values read from the file win over defaults; a key
            // present with an empty value counts as present.
            if (properties.getProperty(d[0]) == null) {
                properties.setProperty(d[0], d[1]);
                added = true;
            }
        }
        return added;
    }

    public static boolean isMac() {
        // Lower-casing first lets "Mac OS X" match.
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    /**
     * True on a small screen (less than 1000 pixels high), where the panels use smaller fonts.
     */
    public static boolean getCompactFlag() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return screen.height < 1000;
    }

    /**
     * Units of the primary image (its BUNIT), or "DN" when it has none or no image is loaded.
     */
    public static String getBUNIT() {
        String bunit = null;
        // Each link of the chain is checked, so with no image or no HDU loaded the result is "DN"
        // rather than an exception.
        if (controlJFrame != null && controlJFrame.getReadFitsFile() != null
                && controlJFrame.getReadFitsFile().getHDU() != null) {
            bunit = controlJFrame.getReadFitsFile().getHDU().getBUNIT();
        }
        // A BUNIT of only spaces counts as missing.
        if (bunit == null || bunit.trim().equals("")) bunit = "DN";
        return bunit;
    }

    /**
     * Default title of the data axis of the plots.
     */
    public static String getDefaultTitle() {
        return DEFAULTTITLE;
    }

    // Photometry settings ------------------------------------------------------------------

    /**
     * 1 for no sky subtraction; 0, 2, 3, 4 and other values choose the sky-subtraction model.
     */
    public static int getNoSkyFlag() { return getIntProperty("noSkyFlag"); }
    public static int getInterpolateFlag() { return getIntProperty("interpolateFlag"); }
    public static int getFluxConvFlag() { return getIntProperty("fluxConvFlag"); }
    public static double getFluxConv() { return getDoubleProperty("fluxConv"); }
    public static String getFluxDataUnits() { return getProperties().getProperty("fluxDataUnits"); }
    public static double getCustomSky() { return getDoubleProperty("customSky"); }
    public static double getLowerSrcDataLimit() { return getDoubleProperty("lowerSrcDataLimit"); }
    public static double getUpperSrcDataLimit() { return getDoubleProperty("upperSrcDataLimit"); }
    public static double getLowerSkyDataLimit() { return getDoubleProperty("lowerSkyDataLimit"); }
    public static double getUpperSkyDataLimit() { return getDoubleProperty("upperSkyDataLimit"); }
    public static int getUseCentroidFlag() { return getIntProperty("useCentroidFlag"); }
    public static double getApertureCorrection() { return getDoubleProperty("apertureCorrection"); }
    public static int getAutoApertureCorrectionFlag() { return getIntProperty("autoApertureCorrectionFlag"); }

    /**
     * 0 when the coordinates in source lists are pixel coordinates, otherwise RA and Dec.
     */
    public static int getSourceListCoordsFlag() { return getIntProperty("sourceListCoordsFlag"); }

    private static int getIntProperty(String key) {
        // Every key read through these two helpers has a row in setDefaults, so after
        // getProperties the lookup finds a value. trim allows spaces left in a hand-edited file.
        // Text that is not a number, such as "1.0" for an int key, throws NumberFormatException.
        return Integer.valueOf(getProperties().getProperty(key).trim());
    }

    private static double getDoubleProperty(String key) {
        return Double.valueOf(getProperties().getProperty(key).trim());
    }

    // Aperture settings --------------------------------------------------------------------
    public static void setMajorRadius(double r) {
        // Locale.ROOT with "%f" writes six decimals with a dot, for example 5 becomes "5.000000",
        // so getDoubleProperty reads it back in any locale.
        getProperties().setProperty("ellipseMajorRadius", String.format(Locale.ROOT, "%f", r));
    }
    public static void setMinorRadius(double r) {
        getProperties().setProperty("ellipseMinorRadius", String.format(Locale.ROOT, "%f", r));
    }
    public static void setRotationAngle(double a) {
        getProperties().setProperty("ellipseRotationAngle", String.format(Locale.ROOT, "%f", a));
    }
    public static void setEllipseLockFlag(boolean b) {
        // Stored as "true" or "false".
        getProperties().setProperty("ellipseLockFlag", String.valueOf(b));
    }

    public static void setLastSourceListDir(String dir) {
        getProperties().setProperty("lastSourceListDir", dir);
    }

    // Display preferences ------------------------------------------------------------------

    /**
     * 0 when numbers are shown in plain notation, 1 for scientific notation.
     */
    public static int getScientificNotationFlag() { return getIntProperty("scientificNotationFlag"); }
    public static void useScientificNotation() {
        // Stored as the text "1" or "0", which is what getScientificNotationFlag parses.
        getProperties().setProperty("scientificNotationFlag", "1");
    }
    public static void doNotUseScientificNotation() {
        getProperties().setProperty("scientificNotationFlag", "0");
    }

    public static void useRegularCrosshairCursor() {
        getProperties().setProperty("crosshairCursorType", "regular");
    }
    public static void useLargeCrosshairCursor() {
        getProperties().setProperty("crosshairCursorType", "large");
    }

    /**
     * The large crosshair cursor: thin lines across the largest cursor image that the platform
     * allows.
     */
    public static Cursor getCustomCrosshairCursor() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // getBestCursorSize returns the nearest size the platform supports and may return 0 by 0
        // where custom cursors are unsupported. Taking the maximum with 1 keeps BufferedImage from
        // refusing a zero size.
        Dimension size = toolkit.getBestCursorSize(64, 64);
        int w = Math.max(size.width, 1);
        int h = Math.max(size.height, 1);
        // A new ARGB image is fully transparent, so only the two white lines show.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // The lines cross at (w/2, h/2): for a 32 by 32 cursor, row 16 and column 16. That is the
        // hot spot given below, so the click point is the crossing.
        g.drawLine(0, h/2, w - 1, h/2);
        g.drawLine(w/2, 0, w/2, h - 1);
        g.dispose();
        return toolkit.createCustomCursor(image, new Point(w/2, h/2), "largeCrosshair");
    }

}
