/*
 * Runs APT's source-list, aperture-correction, local sky-background and pick/zap jobs on a 240x200
 * image of seven Gaussian stars over a sky plane with noise, then checks the rules underneath
 * them. startApt writes the image and starts the one ControlJFrame that all tests share. Before
 * each test, settings resets the properties, refreshes the zoom view and shows the aperture, so a
 * property a test changes does not carry over. Measurements are made by clicking a pixel through
 * updatePhotometry and reading the last row of the photometry table by column name. Some rule
 * tests skip the windows and call the thresholding, source-list, grid and median-filter code
 * directly.
 */
package edu.taldetor.ipac.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;

/**
 * The tool jobs through APT's main window, as APT joins them, on a synthetic image of
 * Gaussian stars (sigma 1.5 pixels) on a sky that slopes in X and Y, with noise of sigma 2:
 * source-list creation, aperture corrections, the local non-annulus sky background, and pick/zap
 * with its mask file; then the rules they rest on.
 */
class AptToolsJobsTest {

    /**
     * Column count (X); the pixel array is [NY][NX], with row i at y = i + 1.
     */
    private static final int NX = 240;
    private static final int NY = 200;
    /**
     * Standard deviation of the model stars in pixels, also used by star() and enclosed().
     */
    private static final double SIGMA = 1.5;
    // 1-based X, Y and flux: four bright isolated stars, a faint one and a close pair. The bright
    // stars lie off the pixel centres, so that few pixel centres lie at a whole distance from
    // them, on the edge of an aperture.
    private static final double[][] STARS = {{60.3, 60.7, 40000}, {150.4, 55.2, 60000}, {100.6, 140.3, 50000},
        {190.2, 150.8, 30000}, {130, 100, 3000}, {200, 100, 5000}, {206, 100, 5000}};

    @TempDir
    static Path dir;
    /**
     * Kept so the tests can compare picked and zapped values with the pixels written.
     */
    private static float[][] data = new float[NY][NX];
    private static ControlJFrame cjf;

    /**
     * A plane in 1-based pixel coordinates; for example, sky(100, 140) = 20 + 10 + 7 = 37.
     */
    static double sky(double x, double y) {
        return 20.0 + 0.1*x + 0.05*y;
    }

    /**
     * s is {x, y, flux}, and the Gaussian integrates to s[2].
     */
    static double star(double x, double y, double[] s) {
        double r2 = (x - s[0])*(x - s[0]) + (y - s[1])*(y - s[1]);
        return s[2]/(2*Math.PI*SIGMA*SIGMA)*Math.exp(-r2/(2*SIGMA*SIGMA));
    }

    @BeforeAll
    static void startApt() throws Exception {
        System.setProperty("user.home", dir.toString());
        // Fixed seed, so the noise of sigma 2 is the same each run.
        Random random = new Random(5);
        for (int i = 0; i < NY; i++) {
            for (int j = 0; j < NX; j++) {
                double value = sky(j + 1, i + 1) + 2.0*random.nextGaussian();
                for (double[] s : STARS) value += star(j + 1, i + 1, s);
                data[i][j] = (float) value;
            }
        }
        File image = dir.resolve("stars.fits").toFile();
        Fits fits = new Fits();
        // No WCS keywords are written, so every position in these tests is in pixels.
        BasicHDU<?> hdu = FitsFactory.hduFactory(data);
        fits.addHDU(hdu);
        fits.write(image);
        fits.close();
        // The settings go in before ControlJFrame is built, so it starts with them.
        onEdt(() -> {
            defaultSettings();
            cjf = new ControlJFrame();
            cjf.createAndShowGUI();
            assertTrue(cjf.loadImage(image.getPath(), 0));
        });
    }

    @BeforeEach
    void settings() throws Exception {
        defaultSettings();
        onEdt(() -> {
            cjf.getZoom().refresh();
            cjf.getControlState().setHideApertureFlag(0);
        });
    }

    /**
     * A circular aperture of radius 5 and a sky annulus of 10 to 15 pixels. The data limits of
     * -1e30 and 1e30 let every pixel through.
     */
    static void defaultSettings() {
        Properties p = APT.getProperties();
        p.setProperty("scratchDir", dir.toString());
        p.setProperty("lastImageDir", dir.toString());
        p.setProperty("lastSourceListDir", dir.toString());
        p.setProperty("ellipseMajorRadius", "5.0");
        p.setProperty("ellipseMinorRadius", "5.0");
        p.setProperty("ellipseRotationAngle", "0.0");
        p.setProperty("ellipseLockFlag", "true");
        p.setProperty("radiusSkyAnnulusInner", "10");
        p.setProperty("radiusSkyAnnulusOuter", "15");
        p.setProperty("noSkyFlag", "0");
        p.setProperty("interpolateFlag", "0");
        p.setProperty("useCentroidFlag", "1");
        p.setProperty("fluxConvFlag", "0");
        p.setProperty("apertureCorrection", "1.0");
        p.setProperty("autoApertureCorrectionFlag", "0");
        p.setProperty("sourceListCoordsFlag", "0");
        p.setProperty("sourceDetectionRadialProfileSigma", "2.0");
        p.setProperty("disableDeblendingFlag", "0");
        for (String limit : new String[] {"lowerSrcDataLimit", "lowerSkyDataLimit"}) p.setProperty(limit, "-1e30");
        for (String limit : new String[] {"upperSrcDataLimit", "upperSkyDataLimit"}) p.setProperty(limit, "1e30");
    }

    @AfterAll
    static void closeWindows() throws Exception {
        // Disposed on the event thread.
        onEdt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    // ----------------------------------------------------------------------------------------
    // One test a job
    // ----------------------------------------------------------------------------------------

    @Test
    void createsTheSourceListByHandAndAutomatically() throws Exception {
        // Deleted so that a non-empty file proves this run wrote it.
        File list = dir.resolve(DefaultSettings.SOURCELISTFILE).toFile();
        list.delete();
        Container tool = openTool("createSourceList", SourceListCreationDialog.class);
        onEdt(() -> {
            // Threshold, min. and max. pixels, grid, window, edge, radial-profile sigma.
            List<JTextField> fields = findAll(tool, JTextField.class);
            // Index 6 is the radial-profile sigma; 2.0 matches the default property.
            fields.get(6).setText("2.0");
            button(tool, "Create Source List").doClick();
        });
        // The file appears before the job ends; the button being enabled again marks the end.
        waitFor(() -> list.length() > 0 && button(tool, "Create Source List").isEnabled());

        // Every star, the close pair de-blended, at its centroid; then overlaid.
        List<double[]> sources = readSourceList(list);
        assertEquals(STARS.length, sources.size());
        // Each star is matched within 0.2 pixels on both axes. Seven sources means the pair at X
        // 200 and 206 was split.
        for (double[] s : STARS) assertTrue(isFound(s, sources, 0.2), s[0] + ", " + s[1]);
        // The list just written is also loaded and overlaid.
        assertEquals(1, cjf.getReadSourceList().getOverlaySourcesFlag());
        assertEquals(list.getPath(), cjf.getReadSourceList().getSourceListFile());
        assertEquals(STARS.length, cjf.getReadSourceList().getNumberOfSources());

        // The automatic item computes with the settings kept, and closes its window when done.
        onEdt(() -> button(tool, "Close Window").doClick());
        list.delete();
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, "createSourceListAutomatic")));
        // This command leaves no creation window showing once the file is written.
        waitFor(() -> list.length() > 0 && showingTool(SourceListCreationDialog.class) == null);
        assertEquals(STARS.length, readSourceList(list).size());
    }

    @Test
    void apertureCorrectionsFollowTheKnownProfileAndTheNextMeasurementUsesThem() throws Exception {
        ApertureCorrectionsDialog tool = openTool("apertureCorrections", ApertureCorrectionsDialog.class);
        onEdt(() -> button(tool, "Compute").doClick());
        // Done when a label starting "Computation done" appears.
        waitFor(() -> label(tool, "Computation done") != null);

        // The four bright isolated stars; not the faint one or the pair.
        List<String> stars = Files.readAllLines(dir.resolve("brightIsolatedStars.dat"));
        assertEquals(4, stars.size());
        assertNotNull(tool.getApertureCorrections());
        double[] corrections = tool.getApertureCorrections().getApertureCorrections();
        // Indexed by aperture radius in pixels, so corrections[r] belongs to radius r.
        assertEquals(16, corrections.length);
        // The mean enclosed fraction of the model stars within each radius, against 15 pixels.
        for (int r = 3; r <= 8; r++) {
            double fraction = 0.;
            for (int k = 0; k < 4; k++) fraction += enclosed(STARS[k], r)/enclosed(STARS[k], 15)/4;
            assertEquals(1./fraction, corrections[r], 0.01*corrections[r], "radius " + r);
        }
        List<String> table = Files.readAllLines(dir.resolve("apertureCorrections.dat"));
        assertEquals(corrections[3], Double.valueOf(table.get(3).trim().split("\\s+")[2].replace(',', '.')), 1e-5);

        // The correction for the aperture's radius of 5 goes with the next measurement.
        Object[] row = measure(150, 55);
        assertEquals(corrections[5], Double.valueOf((String) row[column("ApertureCorrection")]), 1e-4);
    }

    @Test
    void localSkyBackgroundFollowsTheSlopeIsWrittenAndMeasuresWithIt() throws Exception {
        LocalNonAnnulusSkyBackgroundDialog tool = openTool("localSkyBackground", LocalNonAnnulusSkyBackgroundDialog.class);
        // The result comes as a modal message, answered from this thread.
        onEdt(() -> button(tool, "Compute").doClick());
        answerDialog("OK");
        waitFor(() -> button(tool, "Compute").isEnabled());
        assertNotNull(tool.getLocalNonAnnulusSkyBackground());

        // The background image must match the data, 200 rows of 240, and follow the sky plane with
        // an rms under 0.2 and no pixel off by more than 0.6.
        File file = new File(cjf.getSkyBkgFitsFile());
        Fits fits = new Fits(file);
        float[][] bkg = (float[][]) fits.getHDU(0).getKernel();
        fits.close();
        assertEquals(NY, bkg.length);
        assertEquals(NX, bkg[0].length);
        double sum2 = 0., worst = 0.;
        for (int i = 0; i < NY; i++) {
            for (int j = 0; j < NX; j++) {
                double d = bkg[i][j] - sky(j + 1, i + 1);
                sum2 += d*d;
                worst = Math.max(worst, Math.abs(d));
            }
        }
        assertEquals(0., Math.sqrt(sum2/(NX*NY)), 0.2);
        assertEquals(0., worst, 0.6);

        // Measured with the local non-annulus sky (model E): the sky of the slope at the star.
        APT.getProperties().setProperty("noSkyFlag", "4");
        Object[] row = measure(100, 140);
        assertEquals("E", row[column("SkyAlgorithm")]);
        // sky(100, 140) is 37. The flux is compared with the model flux within radius 5 of star 2,
        // within 100 of its 50000.
        assertEquals(sky(100, 140), Double.valueOf((String) row[column("SkyPerPixel")]), 0.2);
        assertEquals(enclosed(STARS[2], 5), Double.valueOf((String) row[column("SourceIntensity")]), 100);
    }

    @Test
    void zappedPixelIsLeftOutOfTheFluxAndTheMaskIsSavedAndReadBack() throws Exception {
        // The reference measurement on star 1, with no picks or zaps yet.
        Object[] before = measure(150, 55);
        double flux = Double.valueOf((String) before[column("SourceIntensity")]);
        double sky = Double.valueOf((String) before[column("SkyPerPixel")]);
        double apertureNum = Double.valueOf((String) before[column("AperturePixels")]);
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, "pickZap")));
        PickZapPanel panel = findTool(PickZapPanel.class);
        assertNotNull(panel);

        // Zap the peak (right click) and pick a sky pixel 7 pixels away, out of the aperture.
        clickZoom(150, 55, true);
        clickZoom(157, 55, false);
        List<PickZap> picksAndZaps = cjf.getZoom().getPicksAndZaps();
        assertEquals(2, picksAndZaps.size());
        assertFalse(picksAndZaps.get(0).getFlag());
        assertEquals(data[54][149], picksAndZaps.get(0).getDatum(), 1e-3);
        Object[] after = recompute();
        // One pixel rejected while the aperture count stays the same. The flux loses the zapped
        // pixel's value above sky and gains the picked one's.
        assertEquals(1.0, Double.valueOf((String) after[column("ApertureRejects")]), 0.);
        assertEquals(apertureNum, Double.valueOf((String) after[column("AperturePixels")]), 0.);
        assertEquals(flux - (data[54][149] - sky) + (data[54][156] - sky),
                     Double.valueOf((String) after[column("SourceIntensity")]), 5.);

        // The mask goes to its file and comes back after the picks and zaps are cleared.
        onEdt(() -> button(panel, "P/Z Mask").doClick());
        PickZapMaskDialog mask = findTool(PickZapMaskDialog.class);
        File maskFile = dir.resolve(DefaultSettings.PICKZAPMASKFILE).toFile();
        // Deleted so that the lines read below come only from this Save.
        maskFile.delete();
        onEdt(() -> button(mask, "Save").doClick());
        List<String> lines = Files.readAllLines(maskFile.toPath());
        // The last two lines start with 0 0 and 7 0, the zap and the pick given as X and Y offsets
        // from pixel (150, 55).
        assertEquals("0 0", lines.get(lines.size() - 2).substring(0, 3));
        assertEquals("7 0", lines.get(lines.size() - 1).substring(0, 3));
        onEdt(() -> button(panel, "Clear Picks/Zaps").doClick());
        assertTrue(cjf.getZoom().getPicksAndZaps().isEmpty());
        // Read restores both entries with their absolute pixels and flags.
        onEdt(() -> button(mask, "Read").doClick());
        picksAndZaps = cjf.getZoom().getPicksAndZaps();
        assertEquals(2, picksAndZaps.size());
        assertEquals(150, picksAndZaps.get(0).getX());
        assertEquals(55, picksAndZaps.get(0).getY());
        assertFalse(picksAndZaps.get(0).getFlag());
        assertEquals(157, picksAndZaps.get(1).getX());
        assertTrue(picksAndZaps.get(1).getFlag());
        // Cleared, so later tests start with no picks or zaps.
        onEdt(() -> button(panel, "Clear Picks/Zaps").doClick());
    }

    // ----------------------------------------------------------------------------------------
    // Rules
    // ----------------------------------------------------------------------------------------

    @Test
    void segmentationKeepsPixelLimitsImageEdgeAndDeblendingSettings() throws Exception {
        // A scratch list, rewritten by each createSourceList call.
        File list = dir.resolve("rules.dat").toFile();
        // Disabled de-blending, or a radial-profile sigma wider than the pair, keeps it one source.
        assertEquals(STARS.length, createSourceList(5, 10000, 10, list));
        APT.getProperties().setProperty("disableDeblendingFlag", "1");
        assertEquals(STARS.length - 1, createSourceList(5, 10000, 10, list));
        APT.getProperties().setProperty("disableDeblendingFlag", "0");
        APT.getProperties().setProperty("sourceDetectionRadialProfileSigma", "10.0");
        assertEquals(STARS.length - 1, createSourceList(5, 10000, 10, list));
        APT.getProperties().setProperty("sourceDetectionRadialProfileSigma", "2.0");
        // The faint star has about 50 pixels above the threshold; the bright stars, and the pair's
        // group, more than 60.
        createSourceList(20, 60, 10, list);
        List<double[]> sources = readSourceList(list);
        assertEquals(1, sources.size());
        assertTrue(isFound(STARS[4], sources, 0.2));
        // An edge of 40 pixels leaves out the pair (X 200 and 206 of 240).
        createSourceList(5, 10000, 40, list);
        sources = readSourceList(list);
        // Seven minus the two members of the pair leaves five.
        assertEquals(STARS.length - 2, sources.size());
        assertFalse(isFound(STARS[5], sources, 1.));
    }

    @Test
    void gridIsInterpolatedAndExtrapolatedLinearlyAndMedianFiltered() {
        // A plane on a grid whose points lie inside the image.
        int[] x = {50, 114, 178, 189};
        int[] y = {50, 114, 149};
        double[][] plane = new double[y.length][x.length];
        for (int a = 0; a < y.length; a++) {
            for (int b = 0; b < x.length; b++) plane[a][b] = 3.0 + 0.25*x[b] - 0.5*y[a];
        }
        NumericalGrid grid = new NumericalGrid(64, 64, x, y, plane);
        float[][] values = cjf.getImageCalculator().interpolateGrid(grid);
        // The corners lie outside the grid points and need extrapolation; [80, 130] is inside.
        // Index [row, column] is put into the plane as y and x, so [80, 130] gives 3 + 32.5 - 40 =
        // -4.5.
        for (int[] ij : new int[][] {{0, 0}, {0, NX - 1}, {NY - 1, 0}, {NY - 1, NX - 1}, {80, 130}}) {
            assertEquals(3.0 + 0.25*ij[1] - 0.5*ij[0], values[ij[0]][ij[1]], 1e-3);
        }
        // A 3x3 median filter removes a grid point spoiled by a large source; type 0 keeps it.
        plane[1][1] = 1000.;
        // Type 0 leaves the spoiled point at 1000.
        assertEquals(1000., LocalNonAnnulusSkyBackground.medianFilter(grid, 0).getDatum(1, 1), 0.);
        NumericalGrid filtered = LocalNonAnnulusSkyBackground.medianFilter(grid, 1);
        // On the plane, point (114, 114) is 3 + 28.5 - 57 = -25.5. The filtered value may differ
        // from it by 0.25 * 64 = 16. The grid positions stay as they were, with X[3] still 189.
        assertEquals(3.0 + 0.25*114 - 0.5*114, filtered.getDatum(1, 1), 0.25*64 + 1e-9);
        assertEquals(x[3], filtered.getX(3));
    }

    @Test
    void secondClickClearsAPickAndHideButtonsStayInStep() throws Exception {
        // Places the aperture on star 0, so that (62, 61) lies in the zoomed view.
        measure(60, 61);
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, "pickZap")));
        clickZoom(62, 61, false);
        assertTrue(cjf.getZoom().getPicksAndZaps().get(0).getFlag());
        // A second click on the same pixel, even with the other button, clears the entry.
        clickZoom(62, 61, true);
        assertTrue(cjf.getZoom().getPicksAndZaps().isEmpty());

        PickZapPanel panel = findTool(PickZapPanel.class);
        // The command and the panel's button must keep the flag and both buttons' text the same.
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, "hideAperture")));
        assertEquals(1, cjf.getControlState().getHideApertureFlag());
        assertEquals("Show Aperture", cjf.getHideButton().getText());
        assertEquals("Show Aperture", panel.getHideButton().getText());
        onEdt(() -> button(panel, "Show Aperture").doClick());
        assertEquals(0, cjf.getControlState().getHideApertureFlag());
        assertEquals("Hide Aperture", cjf.getHideButton().getText());
    }

    // ----------------------------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------------------------

    /**
     * Flux of the model star s in the pixels whose centre lies within r of its centre.
     */
    static double enclosed(double[] s, int r) {
        // Sums the model star at integer pixel centres within distance r, with no integration over
        // each pixel. The box reaches r + 1 past the centre so that no pixel within r is missed;
        // for STARS[0] with r 5, X runs 54 to 66.
        double sum = 0.;
        for (int y = (int) s[1] - r - 1; y <= s[1] + r + 1; y++) {
            for (int x = (int) s[0] - r - 1; x <= s[0] + r + 1; x++) {
                if ((x - s[0])*(x - s[0]) + (y - s[1])*(y - s[1]) <= r*r) sum += star(x, y, s);
            }
        }
        return sum;
    }

    /**
     * Thresholds the image at 3 and writes the sources of minPix to maxPix pixels, edge pixels
     * from the edge, to file; returns their number.
     */
    static int createSourceList(int minPix, int maxPix, int edge, File file) {
        // Thresholds at 3.0, the same value passed to createSourceList below. The null dialog
        // means no window is involved.
        new ThresholdedImage((SourceListCreationDialog) null, cjf, 3.0, 64, 129).computeThresholdedImage();
        return cjf.getReadSourceList().createSourceList(null, 3.0, minPix, maxPix, 64, 129, edge, file.getPath());
    }

    static List<double[]> readSourceList(File file) throws Exception {
        List<double[]> sources = new ArrayList<double[]>();
        for (String line : Files.readAllLines(file.toPath())) {
            // Only the first two whitespace-separated columns, X and Y, are kept.
            String[] tokens = line.trim().split("\\s+");
            sources.add(new double[] {Double.valueOf(tokens[0]), Double.valueOf(tokens[1])});
        }
        return sources;
    }

    static boolean isFound(double[] star, List<double[]> sources, double tolerance) {
        for (double[] s : sources) {
            // A square test: both axes must lie within the tolerance.
            if (Math.abs(s[0] - star[0]) <= tolerance && Math.abs(s[1] - star[1]) <= tolerance) return true;
        }
        return false;
    }

    /**
     * Clicks the image at pixel (x, y) and returns the record of the measurement.
     */
    static Object[] measure(int x, int y) throws Exception {
        onEdt(() -> {
            // calcCursorCoords takes the 0-based row and column and gives the screen position that
            // updatePhotometry expects.
            int[] screen = cjf.getControlState().calcCursorCoords(y - 1, x - 1).clone();
            cjf.updatePhotometry(screen[0], screen[1], 0, 0);
        });
        return lastRecord();
    }

    static Object[] recompute() throws Exception {
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, "recompute")));
        return lastRecord();
    }

    static Object[] lastRecord() {
        PhotometryTableModel model = cjf.getPhotometryTableModel();
        Object[] row = new Object[model.getColumnCount()];
        // Every value becomes a String, so the tests parse numbers with Double.valueOf.
        for (int c = 0; c < row.length; c++) row[c] = String.valueOf(model.getValueAt(model.getRowCount() - 1, c));
        return row;
    }

    static int column(String name) {
        // Returns -1 for an unknown name, which then fails on row access.
        return List.of(PhotometryTableModel.COLUMNNAMES).indexOf(name);
    }

    /**
     * Clicks pixel (x, y) in the zoomed aperture, whose middle pixel is the aperture centre and
     * whose magnification fits the outer sky annulus and a pixel more in its 701 pixels.
     */
    static void clickZoom(int x, int y, boolean zap) throws Exception {
        onEdt(() -> {
            int[] aperture = cjf.getControlState().getApertureIndices();
            // With an outer radius of 15, radius is 16 and mag is min(40, 700/33) = 21, giving
            // origin 340. Pixel dx = 7 has its centre at 340 + 147 + 10 = 497. Screen Y falls as
            // image Y rises.
            int radius = Integer.valueOf(APT.getProperties().getProperty("radiusSkyAnnulusOuter")) + 1;
            int mag = Math.min(40, 700/(2*radius + 1));
            int origin = 350 - mag/2;
            int px = origin + (x - 1 - aperture[1])*mag + mag/2;
            int py = origin - (y - 1 - aperture[0])*mag + mag/2;
            Component graphic = cjf.getZoom().getPickZapGraphic();
            MouseEvent click = new MouseEvent(graphic, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                zap ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, px, py, 1, false,
                zap ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
            graphic.dispatchEvent(click);
        });
    }

    /**
     * Chooses a command of the main window and returns the tool window it opened.
     */
    static <T extends Container> T openTool(String command, Class<T> type) throws Exception {
        // Unlike the other test class, no snapshot is taken; the first showing window of the type
        // is returned.
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, command)));
        T tool = findTool(type);
        assertNotNull(tool, command + " opened no " + type.getSimpleName());
        return tool;
    }

    static <T extends Container> T findTool(Class<T> type) throws Exception {
        AtomicReference<T> tool = new AtomicReference<>();
        onEdt(() -> tool.set(showingTool(type)));
        return tool.get();
    }

    /**
     * The content pane of a showing window of type, on the event thread.
     */
    static <T extends Container> T showingTool(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JFrame && w.isShowing() && type.isInstance(((JFrame) w).getContentPane())) {
                return type.cast(((JFrame) w).getContentPane());
            }
        }
        return null;
    }

    static void answerDialog(String text) throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) dialog.set((JDialog) w);
            }
            return dialog.get() != null;
        });
        // Queued and not awaited; the test then polls until the dialog has closed.
        SwingUtilities.invokeLater(() -> button(dialog.get().getContentPane(), text).doClick());
        waitFor(() -> !dialog.get().isShowing());
    }

    static AbstractButton button(Container root, String text) {
        // Writing text.equals(...) lets buttons with no text be skipped instead of failing.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static JLabel label(Container root, String prefix) {
        return find(root, JLabel.class, l -> l.getText() != null && l.getText().startsWith(prefix));
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (T c : findAll(root, type)) if (test.test(c)) return c;
        return null;
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        return found;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // 400 tries 50 ms apart, about 20 seconds, for the longer computations here.
        for (int k = 0; k < 400; k++) {
            AtomicReference<Boolean> done = new AtomicReference<>(false);
            SwingUtilities.invokeAndWait(() -> done.set(condition.getAsBoolean()));
            if (done.get()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    interface Action { void run() throws Exception; }

    static void onEdt(Action action) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        if (failure.get() instanceof Exception) throw (Exception) failure.get();
        // Throwables that are not Exceptions, assertion errors among them, are rethrown wrapped in
        // AssertionError.
        if (failure.get() != null) throw new AssertionError(failure.get());
    }

}
