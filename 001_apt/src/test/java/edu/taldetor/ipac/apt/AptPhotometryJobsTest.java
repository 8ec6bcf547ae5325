/*
 * Checks APT's photometry jobs end to end. It writes a 200 by 150 FITS image with three Gaussian
 * stars on a noisy sky, opens one ControlJFrame on it for the whole class, and drives each job
 * through the frame's own methods on the Swing event thread. Every result is read back from the
 * frame's shared PhotometryTableModel. The frame, the image and the APT properties are shared by
 * all tests, so properties are reset before each test. Rows pile up across tests, so each test
 * measures table rows relative to the count it starts with.
 */
package edu.taldetor.ipac.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;

/**
 * The photometry jobs of APT through its main window, as APT joins them: a synthetic image
 * (Gaussian stars of known flux, sigma 2 pixels, on a sky of 100 with noise of sigma 2) is read by
 * ControlJFrame, and each job is driven through ControlJFrame and Photometry.
 */
public class AptPhotometryJobsTest {

    /**
     * The image is built as data[NY][NX], so NY counts rows (Y) and NX counts columns (X).
     */
    private static final int NX = 200;
    private static final int NY = 150;
    /**
     * SIGMA is both the width of every star and the sigma of the sky noise, so changing it moves
     * the FWHM check, the profile peaks and the noise-based tolerances together.
     */
    private static final double SKY = 100.0;
    private static final double SIGMA = 2.0;
    // 1-based X, Y and flux of each star.
    private static final double[][] STARS = {{60, 50, 10000}, {140, 100, 5000}, {150, 40, 20000}};
    // Flux tolerance: about three times the sky noise in a 10-pixel aperture.
    private static final double TOLERANCE = 150.0;

    @TempDir
    static Path dir;
    private static File imageFile;
    /**
     * One frame for every test; rows and windows a test leaves behind are seen by the next, hence
     * the relative row counts and the window closing in assertShowingAndClose.
     */
    private static ControlJFrame cjf;

    @BeforeAll
    static void startApt() throws Exception {
        // Set before the frame is built, so the frame sees the temporary directory as home.
        System.setProperty("user.home", dir.toString());
        imageFile = dir.resolve("stars.fits").toFile();
        // The image must exist on disk before the frame is asked to load it.
        writeImage(imageFile);
        // Construction, display and loading all run on the event thread; a false return from
        // loadImage fails setup, so no test runs against an empty frame.
        onEdt(() -> {
            APT.getProperties().setProperty("scratchDir", dir.toString());
            cjf = new ControlJFrame();
            cjf.createAndShowGUI();
            assertTrue(cjf.loadImage(imageFile.getPath(), 0));
        });
    }

    @AfterAll
    static void closeWindows() throws Exception {
        // Disposes the main frame as well, unlike assertShowingAndClose, which keeps it.
        onEdt(() -> {
            for (Frame frame : Frame.getFrames()) frame.dispose();
        });
    }

    @BeforeEach
    void defaultSettings() {
        // The properties are global and several tests change them (sky model, data limits,
        // interpolation, ellipse lock, list coordinates); without this reset the results would
        // depend on test order.
        Properties p = APT.getProperties();
        p.setProperty("scratchDir", dir.toString());
        // A circular aperture of radius 10 covers about pi*100 = 314 pixels; the annulus runs from
        // 15 to 20.
        p.setProperty("ellipseMajorRadius", "10.0");
        p.setProperty("ellipseMinorRadius", "10.0");
        p.setProperty("ellipseRotationAngle", "0.0");
        p.setProperty("ellipseLockFlag", "true");
        p.setProperty("radiusSkyAnnulusInner", "15");
        p.setProperty("radiusSkyAnnulusOuter", "20");
        p.setProperty("radiusCentroid", "3");
        // 0 is the sky model that the first test sees reported as "B".
        p.setProperty("noSkyFlag", "0");
        p.setProperty("customSky", "0.0");
        p.setProperty("interpolateFlag", "0");
        p.setProperty("useCentroidFlag", "1");
        p.setProperty("fluxConvFlag", "0");
        p.setProperty("fluxConv", "1.0");
        p.setProperty("fluxDataUnits", "DN");
        // Limits of plus and minus 1e30 let every pixel through, so nothing is rejected unless a
        // test lowers them.
        p.setProperty("lowerSrcDataLimit", "-1e30");
        p.setProperty("upperSrcDataLimit", "1e30");
        p.setProperty("lowerSkyDataLimit", "-1e30");
        p.setProperty("upperSkyDataLimit", "1e30");
        p.setProperty("apertureCorrection", "1.0");
        p.setProperty("autoApertureCorrectionFlag", "0");
        p.setProperty("sourceListCoordsFlag", "0");
        p.setProperty("skyCoordinatesUnits", "sexagesimal");
    }

    // ----------------------------------------------------------------------------------------
    // One test a job
    // ----------------------------------------------------------------------------------------

    @Test
    void clickMeasuresStarWithEachSkyMethod() throws Exception {
        // Kept outside the loop so the aperture pixel count of the last pass can be checked
        // against the circle's area afterwards.
        int nAperture = 0;
        // The test maps these flags to the reported models 0 B, 1 A, 2 C, 3 D, 4 E and 5 F.
        for (int noSkyFlag : new int[] {0, 1, 2, 3, 4, 5}) {
            APT.getProperties().setProperty("noSkyFlag", Integer.toString(noSkyFlag));
            // Set on every pass; only flag 3 (model D) is shown to take it as the sky level.
            APT.getProperties().setProperty("customSky", "90.0");
            Object[] row = click(60, 50);
            double flux = num(row, "SourceIntensity");
            double sky = num(row, "SkyPerPixel");
            nAperture = (int) num(row, "AperturePixels");
            String model = (String) row[col("SkyAlgorithm")];
            if (noSkyFlag == 1) {
                assertEquals("A", model);
                // Model A leaves the sky in: with about 314 pixels the expected sum is 10000 +
                // 314*100, about 41400.
                assertEquals(10000 + nAperture*SKY, flux, TOLERANCE);
            } else if (noSkyFlag == 3) {
                assertEquals("D", model);
                // The custom sky of 90 is 10 below the true 100, so the flux keeps 314*10 of sky:
                // about 13140.
                assertEquals(90.0, sky, 1e-9);
                assertEquals(10000 + nAperture*(SKY - 90.0), flux, TOLERANCE);
            } else if (noSkyFlag == 4) {
                // No local non-annulus sky background has been computed.
                assertEquals("E", model);
                assertTrue(Double.isNaN(flux));
                // Masked with the bit itself, so the check holds even if other flags are also set.
                assertEquals(PhotometryResults.NOSKYFLAG, (int) num(row, "Flags") & PhotometryResults.NOSKYFLAG);
            } else {
                assertEquals(noSkyFlag == 0 ? "B" : noSkyFlag == 2 ? "C" : "F", model);
                // The mode comes from a histogram of the annulus pixels, so it is the coarsest.
                assertEquals(SKY, sky, noSkyFlag == 2 ? 2.5 : 0.6);
                assertEquals(10000 + nAperture*(SKY - sky), flux, TOLERANCE);
                // A Gaussian's FWHM is about 2.355 sigma, here 4.71 pixels, within 0.3.
                assertEquals(2.355*SIGMA, num(row, "FWHM"), 0.3);
                // The sky noise in the aperture and of the sky level, and the star's own (GAIN 4).
                double skyVariance = nAperture*Math.pow(num(row, "SkyStDev"), 2)*(1 + num(row, "SkyScale"));
                // Tolerance is 0.1% of the reported uncertainty itself.
                assertEquals(Math.sqrt(skyVariance + flux/4.0), num(row, "SourceUncertainty"), 1e-3*num(row, "SourceUncertainty"));
            }
            // The centroid lands within 0.1 pixel of the true star position on every pass, model E
            // included.
            assertEquals(60.0, num(row, "CentroidX"), 0.1);
            assertEquals(50.0, num(row, "CentroidY"), 0.1);
        }
        // Counting whole pixels inside a circle of radius 10 differs from pi*100 = 314.16, hence
        // the 12-pixel margin.
        assertEquals(Math.PI*100, nAperture, 12);
        // Read after the last pass, which used flag 5.
        assertEquals(SKY, cjf.getSky(), 1.0);
        // The records are also in the output file, after its header line.
        List<String> lines = Files.readAllLines(new File(cjf.getPhotometryFile()).toPath());
        assertTrue(lines.get(0).startsWith("Number RA Dec"));
        assertTrue(lines.get(lines.size() - 1).endsWith(imageFile.getPath()));
    }

    @Test
    void apertureShapeAndRadiiChangeTheMeasurement() throws Exception {
        // Builds the attributes panel for an ellipse of 10 by 6 at 30 degrees around (60, 50) and
        // applies it; the asserts show it writes the minor radius but leaves both annulus radii as
        // they were.
        onEdt(() -> new EllipsePanel(60, 50, 10.0, 6.0, 30.0, false, cjf, true).applySettings());
        Properties p = APT.getProperties();
        assertEquals(6.0, Double.valueOf(p.getProperty("ellipseMinorRadius")), 1e-9);
        assertEquals("15", p.getProperty("radiusSkyAnnulusInner"));
        assertEquals("20", p.getProperty("radiusSkyAnnulusOuter"));
        Object[] row = click(60, 50);
        // The ellipse area pi*10*6 is about 188.5 pixels, within 8.
        assertEquals(Math.PI*60, num(row, "AperturePixels"), 8);
        // The annulus is scaled by the same 6/10 ratio: pi*(400 - 225)*0.6 is about 329.9 pixels.
        assertEquals(Math.PI*(400 - 225)*0.6, num(row, "SkyPixels"), 20);
        // An ellipse of 10 by 6 pixels holds nearly all of a star of sigma 2.
        assertEquals(9890, num(row, "SourceIntensity"), TOLERANCE);

        onEdt(() -> {
            // As the asserts show, text field 3 holds the inner annulus radius and field 4 the
            // outer.
            PhotometryRadii radii = cjf.getPhotometryRadii();
            radii.getText3().setText("12");
            radii.getText4().setText("11");
            radii.applySettings(1);     // rejected: the outer radius is below the inner one
            assertEquals("15", p.getProperty("radiusSkyAnnulusInner"));
            radii.getText3().setText("12");
            radii.getText4().setText("18");
            // With 12 and 18 the settings are accepted.
            radii.applySettings(1);
        });
        assertEquals("12", p.getProperty("radiusSkyAnnulusInner"));
        assertEquals("18", p.getProperty("radiusSkyAnnulusOuter"));
        // The minor radius is still 6 within this test, so the new annulus is pi*(324 - 144)*0.6,
        // about 339.3 pixels.
        assertEquals(Math.PI*(324 - 144)*0.6, num(click(60, 50), "SkyPixels"), 20);
    }

    @Test
    void ellipseCentreSpinnerMovesTheAperture() throws Exception {
        click(60, 50);
        // A click sets the main window's X spinner to the clicked pixel.
        assertEquals(60, ((Number) cjf.getSpinnerX().getValue()).intValue());
        onEdt(() -> {
            // The same action command the frame's own controls send opens the attributes window.
            cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, "apertureAttributes"));
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame.getTitle().equals("Elliptical-Aperture Attributes")) {
                    for (Component c : components(frame)) {
                        // The centre spinner is found only by its tooltip text; changing that text
                        // breaks this lookup.
                        if (c instanceof JSpinner && "Increment/decrement pixel X-position of ellipse center.".equals(((JSpinner) c).getToolTipText())) {
                            JSpinner spinnerX = (JSpinner) c;
                            // One step up, from 60 to 61.
                            spinnerX.setValue(spinnerX.getNextValue());
                        }
                    }
                }
            }
        });
        // The step reaches the main window's spinner.
        assertEquals(61, ((Number) cjf.getSpinnerX().getValue()).intValue());
        // The control state's aperture index at position 1 still reads 60 after the step.
        assertEquals(60, cjf.getControlState().getApertureIndices()[1]);
        assertShowingAndClose("Elliptical-Aperture Attributes");

        // The panel's own main opens it beside a main window of its own.
        EllipsePanel.main(new String[0]);
        // An empty task: invokeAndWait returns only after the events main queued have run, so the
        // window is up before it is looked for.
        onEdt(() -> { });
        assertShowingAndClose("Elliptical-Aperture Attributes");
    }

    @Test
    void moreSettingsSetSkyModelAndFluxConversion() throws Exception {
        onEdt(() -> {
            PhotometrySettings settings = cjf.getPhotometrySettings();
            // The GUI has to be built first; button and field search the component tree it
            // creates.
            settings.createAndShowGUI();
            button(settings, "Model F").setSelected(true);
            button(settings, "Perform new image-data conversion").setSelected(true);
            field(settings, "Conversion factor (new units per image unit):").setText("2.0");
            field(settings, "New data units:").setText("Jy");
            field(settings, "Sky, lower:").setText("90");
            // applySettings returns true only when the entries are accepted.
            assertTrue(settings.applySettings());
        });
        Object[] row = click(140, 100);
        assertEquals("F", row[col("SkyAlgorithm")]);
        assertEquals("Jy", row[col("DataUnits")]);
        // The conversion factor 2 doubles the flux to 10000, so the tolerance is doubled too.
        assertEquals(2*5000, num(row, "SourceIntensity"), 2*TOLERANCE);
        // The sky doubles the same way, 2*100 = 200.
        assertEquals(2*SKY, num(row, "SkyPerPixel"), 1.2);
        // The lower sky limit is stored as typed, 90, not multiplied by the factor.
        assertEquals(90.0, Double.valueOf(APT.getProperties().getProperty("lowerSkyDataLimit")), 1e-9);
    }

    @Test
    void sourceListRowsInPixelAndSkyCoordinates() throws Exception {
        File pixelList = dir.resolve("pixels.txt").toFile();
        try (PrintWriter out = new PrintWriter(pixelList)) {
            // The reader must pass over this line; only three rows come out of the four data
            // lines.
            out.println("# X Y");      // a header line of three words
            for (double[] star : STARS) out.printf("%.0f %.0f%n", star[0], star[1]);
            // At (5, 5) a radius-10 aperture runs past the image edge, so no row is made for it.
            out.println("5 5");        // its aperture is off the image
        }
        int rows = tableRows();
        onEdt(() -> cjf.photometryOfSourceList(pixelList.getPath()));
        assertEquals(rows + 3, tableRows());
        for (int k = 0; k < 3; k++) {
            Object[] row = row(rows + k);
            // Numbers start again at 1 for the list, whatever rows the table held before.
            assertEquals(k + 1, row[col("Number")]);
            assertEquals(STARS[k][2], num(row, "SourceIntensity"), TOLERANCE);
        }
        assertEquals(1, cjf.getReadSourceList().getOverlaySourcesFlag());
        // The overlay skips the header too: every circle (in the overlay's green) lies on a source.
        onEdt(() -> {
            ImageJPanel panel = cjf.getImageJPanel();
            // The panel is painted into an off-screen image so its pixels can be read back.
            BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            panel.paint(shot.createGraphics());
            int onSources = 0, all = 0;
            for (double[] source : new double[][] {STARS[0], STARS[1], STARS[2], {5, 5}}) {
                // Zero-based (row, column) in, as in click; the result is the panel position of
                // the source.
                int[] c = cjf.getControlState().calcCursorCoords((int) source[1] - 1, (int) source[0] - 1);
                int onThis = 0;
                // An 8 by 8 box around each position; more than 10 of its 64 pixels must be pure
                // green.
                for (int x = c[0] - 4; x <= c[0] + 3; x++) {
                    for (int y = c[1] - 2; y <= c[1] + 5; y++) onThis += (shot.getRGB(x, y) & 0xFFFFFF) == 0x00FF00 ? 1 : 0;
                }
                assertTrue(onThis > 10, "circle at " + source[0] + ", " + source[1]);
                onSources += onThis;
            }
            // Every green pixel in the whole picture must lie in one of the four boxes, so no
            // circle was drawn at a place read from the header line.
            for (int x = 0; x < shot.getWidth(); x++) {
                for (int y = 0; y < shot.getHeight(); y++) all += (shot.getRGB(x, y) & 0xFFFFFF) == 0x00FF00 ? 1 : 0;
            }
            assertEquals(all, onSources);
        });

        // The same stars by their RA and Dec, as the image's WCS gives them.
        File skyList = dir.resolve("sky.txt").toFile();
        try (PrintWriter out = new PrintWriter(skyList)) {
            // RA and Dec are written as the table's values print, one source per line.
            for (int k = 0; k < 3; k++) out.println(row(rows + k)[col("RA")] + " " + row(rows + k)[col("Dec")]);
        }
        // Flag 1 makes the list be read as sky coordinates rather than pixels.
        APT.getProperties().setProperty("sourceListCoordsFlag", "1");
        onEdt(() -> cjf.photometryOfSourceList(skyList.getPath()));
        assertEquals(rows + 6, tableRows());
        for (int k = 0; k < 3; k++) {
            Object[] row = row(rows + 3 + k);
            // The WCS round trip brings each source back to its integer pixel position.
            assertEquals((int) STARS[k][0], row[col("ApertureX")]);
            assertEquals((int) STARS[k][1], row[col("ApertureY")]);
        }
    }

    @Test
    void aperturePlotsShowAndSaveTheMeasuredArrays() throws Exception {
        Object[] row = click(60, 50);
        ImageCalculator calc = cjf.getPhotometryImageCalculator();
        double[] cogX = calc.getCurveOfGrowthX();
        double[] cogY = calc.getCurveOfGrowthY();
        // One entry for each integer radius from 0 through the outer annulus radius 20.
        assertEquals(21, cogX.length);              // radii 0 to the outer annulus radius
        // At radius 10, the aperture radius, the curve equals the reported flux.
        assertEquals(num(row, "SourceIntensity"), cogY[10], 1e-3);
        assertEquals(10000, cogY[20], TOLERANCE);
        // A Gaussian holds 1 - exp(-r*r/(2*sigma*sigma)) of its flux within r; for r = 4 that is 1
        // - exp(-2), about 8647, within 5%.
        assertEquals(10000*(1 - Math.exp(-16.0/(2*SIGMA*SIGMA))), cogY[4], 0.05*10000);
        double[] profileY = calc.getRadialProfileY();
        // The peak of a normalized Gaussian is flux/(2*pi*sigma*sigma) = 10000/(8*pi), about
        // 397.9.
        assertEquals(10000/(2*Math.PI*SIGMA*SIGMA), profileY[0], 15);
        // One scatter point per sky pixel, exactly.
        assertEquals(num(row, "SkyPixels"), calc.getSkyScatterY().length, 0);
        // With the default model, the per-pixel model subtracts the sky level the frame reports.
        assertEquals(calc.getSkyScatterY()[0] - cjf.getSky(), calc.applyPerPixelSkyModel(calc.getSkyScatterY()[0]), 1e-9);
        Image apertureImage = calc.getApertureImageData();
        // 41 = 2*20 + 1: the outer annulus radius on each side of the centre pixel.
        assertEquals(41, apertureImage.getImageWidth());
        // The centre pixel (20, 20) holds the sky plus the star's peak, about 497.9.
        assertEquals(SKY + 10000/(2*Math.PI*SIGMA*SIGMA), apertureImage.getImagePixelValue(20, 20), 8);

        // Each command opens its own window; the titles are checked together afterwards.
        for (String command : new String[] {"curveOfGrowth", "radialProfile", "skyHistogram", "skyScatter", "apertureSurface"}) {
            onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, command)));
        }
        assertShowingAndClose("Curve of Growth Plot", "Radial Profile Plot", "Sky Histogram Plot", "Sky Scatter Plot", "Aperture Image");
        // The plot commands also write .dat files into the scratch directory, one line per array
        // entry.
        assertEquals(21, Files.readAllLines(dir.resolve("curveOfGrowth.dat")).size());
        assertEquals(calc.getSkyScatterY().length, Files.readAllLines(dir.resolve("skyScatter.dat")).size());
        assertEquals(calc.getRadialProfileX().length, Files.readAllLines(dir.resolve("radialProfile.dat")).size());
    }

    @Test
    void tablePlotsOverSeveralRows() throws Exception {
        click(60, 50);
        click(140, 100);
        // The third click, on the brightest star, is the last row.
        click(150, 40);
        PhotometryTableModel model = cjf.getPhotometryTableModel();
        // Zero-based index into COLUMNNAMES.
        int flux = col("SourceIntensity");
        // The panels ask isColumnTypeNumerical with 1-based columns.
        assertTrue(model.isColumnTypeNumerical(flux + 1));
        assertFalse(model.isColumnTypeNumerical(col("RA") + 1));
        // Rows whose flux is NaN are left out, so the length matches the count of finite fluxes in
        // the whole table, earlier tests' rows included.
        double[] values = model.getColumnValuesAt(flux);
        int finite = 0;
        for (int r = 0; r < tableRows(); r++) {
            if (!Double.isNaN(num(row(r), "SourceIntensity"))) finite++;
        }
        assertEquals(finite, values.length);
        // The last value comes from the click on (150, 40), the star of 20000.
        assertEquals(20000, values[values.length - 1], TOLERANCE);
        // Names are kept for the same rows as the flux values.
        assertEquals(values.length, model.getColumnNamesAt(col("Number"), flux).length);
        // Swapping the two columns does not change how many pairs come back.
        assertEquals(model.getColumnValuesAt(flux, col("FWHM")).length, model.getColumnValuesAt(col("FWHM"), flux).length);

        onEdt(() -> {
            HistogramPlotPanel histogram = new HistogramPlotPanel(cjf, model);
            histogram.createAndShowGUI();
            histogram.actionPerformed(new ActionEvent(histogram, 0, "showHistogramPlot"));
            ScatterPlotPanel scatter = new ScatterPlotPanel(cjf, model);
            scatter.createAndShowGUI();
            scatter.actionPerformed(new ActionEvent(scatter, 0, "showScatterPlot"));
            BarChartPanel bar = new BarChartPanel(cjf, model);
            bar.createAndShowGUI();
            bar.actionPerformed(new ActionEvent(bar, 0, "showBarChart"));
            PieChartPanel pie = new PieChartPanel(cjf, model);
            pie.createAndShowGUI();
            pie.actionPerformed(new ActionEvent(pie, 0, "showPieChart"));
            Histogram2DPlotPanel histogram2D = new Histogram2DPlotPanel(cjf, model);
            histogram2D.createAndShowGUI();
            histogram2D.actionPerformed(new ActionEvent(histogram2D, 0, "showHistogram2DPlot"));
        });
        // Flushes the event queue so charts shown by a later event are up before the titles are
        // checked.
        onEdt(() -> { });    // some charts are shown by a later event
        assertShowingAndClose("Histogram Plot", "Scatter Plot", "Bar Chart", "Pie Chart", "2-D Histogram Plot");
    }

    // ----------------------------------------------------------------------------------------
    // The rules that the jobs rest on
    // ----------------------------------------------------------------------------------------

    @Test
    void histogramSeriesRemovedFromTheMiddleLeavesTheTitleAndRangeOfTheOthers() throws Exception {
        // Two rows, so the histogram has data to offer.
        click(60, 50);
        click(140, 100);
        PhotometryTableModel model = cjf.getPhotometryTableModel();
        onEdt(() -> {
            HistogramPlotPanel histogram = new HistogramPlotPanel(cjf, model);
            histogram.createAndShowGUI();
            List<Component> form = components(histogram);
            // The first series' legend title, then the x-axis title and minimum.
            JTextField title = (JTextField) form.stream().filter(c -> c instanceof JTextField).skip(1).findFirst().get();
            // Found by position in the depth-first walk of components, so the layout order of the
            // form decides which field this is.
            JTextField min = (JTextField) form.stream().filter(c -> c instanceof JTextField).skip(2).findFirst().get();
            String defaultTitle = title.getText();
            String defaultMin = min.getText();
            // The series added here makes the x-axis combo box that is searched for below.
            histogram.actionPerformed(new ActionEvent(histogram, 0, "addSeries"));
            for (Component c : components(histogram)) {
                // Only the showing combo box, so a hidden tab's box with the same description is
                // left alone.
                if (c instanceof JComboBox && c.isShowing()
                        && "xAxisComboBox".equals(c.getAccessibleContext().getAccessibleDescription())) {
                    ((JComboBox<?>) c).setSelectedItem("SourceIntensity");
                }
            }
            // After the column is chosen, the title field reads the column name with a trailing
            // space.
            assertEquals("SourceIntensity ", title.getText());
            histogram.actionPerformed(new ActionEvent(histogram, 0, "addSeries"));
            JTabbedPane tabs = (JTabbedPane) components(histogram).stream().filter(c -> c instanceof JTabbedPane).findFirst().get();
            // Index 1 lies between the other tabs, so a series is taken from the middle.
            tabs.setSelectedIndex(1);
            histogram.actionPerformed(new ActionEvent(histogram, 0, "removeSeries"));
            // After the removal, the title field and the minimum field read as they did before any
            // series was added.
            assertEquals(defaultTitle, title.getText());
            assertEquals(defaultMin, min.getText());
        });
        // The window shown by createAndShowGUI carries this title.
        assertShowingAndClose("Histogram Plot of Query Results");
    }

    @Test
    void twoDimensionalHistogramOfCellsWithOneCountEachIsDrawn() throws Exception {
        // Three points, each alone in its cell on the 0 to 10 axes; the plot must be built without
        // an exception.
        onEdt(() -> assertNotNull(new Histogram2DPlot(cjf, "t", "x", "y", 400, 400, 0, 10, 0, 10, "0.0", "0.0",
                false, false, false, false, false, "", "Grayscale", false, 11,
                new double[] {1, 5, 9}, new double[] {2, 6, 8})));
    }

    @Test
    void marquardtFitReachesTheProfileItWasMadeFrom() {
        // Noise-free profile sampled every 0.25 from 0 to 14.75: a quadratic background 50 + 2x -
        // 0.1x*x plus a Gaussian of amplitude 1000 and sigma 1.5.
        double[] x = new double[60];
        double[] y = new double[60];
        for (int i = 0; i < 60; i++) {
            x[i] = 0.25*i;
            y[i] = 50 + 2*x[i] - 0.1*x[i]*x[i] + 1000*Math.exp(-x[i]*x[i]/(2*1.5*1.5));
        }
        // The starting values of the radial-profile plot's fit.
        FitMarquardt fit = new FitMarquardt(new Curve(x, y, 60), 0, 0, 0, 0, 0, 1050, 1.0);
        // The fit must report convergence before its coefficients are checked.
        assertTrue(fit.getConverged());
        // With no noise the background coefficients come back within 0.01 and 0.001.
        assertEquals(50, fit.getCoef0(), 0.01);
        assertEquals(2, fit.getCoef1(), 0.01);
        assertEquals(-0.1, fit.getCoef2(), 0.001);
        // Coefficient 5 is the Gaussian amplitude.
        assertEquals(1000, fit.getCoef5(), 0.01);
        assertEquals(1.5, fit.getSigma(), 1e-4);
    }

    @Test
    void apertureOffTheImageMakesNoRecord() throws Exception {
        int rows = tableRows();
        onEdt(() -> {
            // Pixel (5, 5), whose radius-10 aperture runs off the image.
            int[] c = cjf.getControlState().calcCursorCoords(4, 4);   // pixel (5, 5)
            cjf.updatePhotometry(c[0], c[1], 0, 0);
        });
        // No row is added for it.
        assertEquals(rows, tableRows());
        // Both the frame and the calculator's results report the aperture as off the image.
        assertEquals(0, cjf.getApertureOnImage());
        assertEquals(0, cjf.getPhotometryImageCalculator().getPhotometryResults().getApertureOnImage());
    }

    @Test
    void dataLimitsRejectPixelsAndInterpolationRestoresThem() throws Exception {
        // The saved radial-profile model, in the scratch directory, is read by its bare name.
        String[] names = {"A", "B", "C", "D", "E", "F", "sigma", "scale", "offset", "modelValidFlag"};
        // A flat sky of 100 plus a Gaussian whose peak F is 10000/(8*pi), about 397.9, and whose
        // sigma is 2, matching the image's star at (60, 50).
        double[] values = {SKY, 0, 0, 0, 0, 10000/(2*Math.PI*SIGMA*SIGMA), SIGMA, 1, 0, 1};
        // Writing the file is done by the constructor.
        new SaveDataToFile(names, values, names.length, "radialProfileDataFitModel.dat");
        RadialProfileDataFit fit = new RadialProfileDataFit(new Curve(new double[] {0, 1}, new double[] {0, 0}, 2),
                1.0, 1.0, 0.0, "radialProfileDataFitModel.dat", 0.0);
        // The sigma is read back from the file.
        assertEquals(SIGMA, fit.getSigma(), 1e-6);
        // At radius 0 the model gives A + F, about 497.9.
        assertEquals(SKY + values[5], fit.getModelValue(0.0), 1e-3);

        // Pixels above 400 (the 9 brightest of the star of flux 10000) are rejected...
        APT.getProperties().setProperty("upperSrcDataLimit", "400");
        // Around the centre the star gives about 497.9, 451 at distance 1 (4 pixels), 410 at sqrt
        // 2 (4 pixels) and 341 at 2, so with noise of sigma 2 exactly 1 + 4 + 4 = 9 pixels exceed
        // 400.
        Object[] row = click(60, 50);
        assertEquals(9, num(row, "ApertureRejects"), 0);
        // Rejections are the only flag set.
        assertEquals(PhotometryResults.APERTUREREJECTSFLAG, (int) num(row, "Flags"));
        // The 9 rejected pixels carried about 3000 of the star's 10000, so what remains is about
        // 7000.
        assertTrue(num(row, "SourceIntensity") < 7500);
        // ...and interpolated with the model, scaled to the star's other pixels.
        APT.getProperties().setProperty("interpolateFlag", "1");
        // With interpolation on, the rejected pixels are filled from the model and none are
        // counted as rejects.
        row = click(60, 50);
        assertEquals(0, num(row, "ApertureRejects"), 0);
        assertEquals(PhotometryResults.INTERPOLATEDFLAG, (int) num(row, "Flags"));
        assertEquals(10000, num(row, "SourceIntensity"), TOLERANCE);
        // Interpolation with an aperture that is not circular makes no record.
        APT.getProperties().setProperty("ellipseLockFlag", "false");
        // Holds the record written on the event thread so it can be checked on the test thread.
        AtomicReference<String> record = new AtomicReference<String>("");
        onEdt(() -> {
            // Zero-based (49, 59) is pixel (60, 50), the same star.
            int[] c = cjf.getControlState().calcCursorCoords(49, 59);
            // Run directly rather than through a click, so the null record can be seen.
            record.set(new Photometry(cjf, c[0], c[1], 1).call());
        });
        assertNull(record.get());
        // Without a saved model, interpolation cannot be made and the pixels stay rejected.
        APT.getProperties().setProperty("ellipseLockFlag", "true");
        // Deleting the saved model leaves interpolation nothing to use.
        assertTrue(dir.resolve("radialProfileDataFitModel.dat").toFile().delete());
        row = click(60, 50);
        assertEquals(9, num(row, "ApertureRejects"), 0);
        // The rejects stay and the missing-model flag is added to them.
        assertEquals(PhotometryResults.APERTUREREJECTSFLAG | PhotometryResults.NOMODELFLAG, (int) num(row, "Flags"));
    }

    // ----------------------------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------------------------

    private static void writeImage(File file) throws Exception {
        // Row i is Y and column j is X; the stars are 1-based, hence j + 1 and i + 1 below.
        float[][] data = new float[NY][NX];
        // A fixed seed gives the same noise on every run, so the tight tolerances and the count of
        // 9 rejects hold.
        Random random = new Random(1);
        for (int i = 0; i < NY; i++) {
            for (int j = 0; j < NX; j++) {
                double v = SKY + SIGMA*random.nextGaussian();
                for (double[] star : STARS) {
                    double dx = j + 1 - star[0], dy = i + 1 - star[1];
                    // Each star is a normalized Gaussian: its volume is the star's flux and its
                    // peak is flux/(2*pi*sigma*sigma).
                    v += star[2]/(2*Math.PI*SIGMA*SIGMA)*Math.exp(-(dx*dx + dy*dy)/(2*SIGMA*SIGMA));
                }
                data[i][j] = (float) v;
            }
        }
        // An image HDU built from the float array.
        BasicHDU<?> hdu = Fits.makeHDU(data);
        hdu.getHeader().addValue("BUNIT", "DN", "");
        // The uncertainty check divides the flux by this gain.
        hdu.getHeader().addValue("GAIN", 4.0, "");
        // A TAN projection centred on pixel (100, 75) at RA 150 and Dec 2 degrees, used by the
        // sky-coordinate source list.
        hdu.getHeader().addValue("CTYPE1", "RA---TAN", "");
        hdu.getHeader().addValue("CTYPE2", "DEC--TAN", "");
        hdu.getHeader().addValue("CRPIX1", 100.0, "");
        hdu.getHeader().addValue("CRPIX2", 75.0, "");
        hdu.getHeader().addValue("CRVAL1", 150.0, "");
        hdu.getHeader().addValue("CRVAL2", 2.0, "");
        // 2.777778e-4 degrees is one arcsecond per pixel; the negative sign makes RA grow toward
        // lower X.
        hdu.getHeader().addValue("CDELT1", -2.777778e-4, "");
        hdu.getHeader().addValue("CDELT2", 2.777778e-4, "");
        Fits fits = new Fits();
        fits.addHDU(hdu);
        fits.write(file);
        fits.close();
    }

    /**
     * Unlike Runnable, its run may throw checked exceptions, so test lambdas can call throwing
     * methods.
     */
    private interface EdtTask {
        void run() throws Exception;
    }

    /**
     * Must be called from a thread other than the event thread, since invokeAndWait cannot be
     * called from that thread itself.
     */
    private static void onEdt(EdtTask task) throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(() -> {
            // Catching everything on the event thread keeps an assertion failure from being
            // reported there; it is handed back instead.
            try {
                task.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        // Rethrown on the test thread so JUnit sees the original failure; anything that is not an
        // Exception is an Error, which covers AssertionError.
        if (thrown.get() instanceof Exception) throw (Exception) thrown.get();
        if (thrown.get() != null) throw (Error) thrown.get();
    }

    /**
     * A click on pixel (x, y) of the image, as the image panel passes it on; returns the new row.
     */
    private static Object[] click(int x, int y) throws Exception {
        // Exactly one new row must follow each click; its index is the old row count.
        int rows = tableRows();
        onEdt(() -> {
            // calcCursorCoords takes zero-based (row, column), so (y - 1, x - 1), and returns the
            // panel position that updatePhotometry expects.
            int[] c = cjf.getControlState().calcCursorCoords(y - 1, x - 1);
            cjf.updatePhotometry(c[0], c[1], 0, 0);
        });
        assertEquals(rows + 1, tableRows());
        return row(rows);
    }

    /**
     * Each title is that of a window on the screen; the windows other than the main one are
     * closed.
     */
    private static void assertShowingAndClose(String... titles) throws Exception {
        // Every title must be among the frames showing at once; then every frame but the main one
        // is disposed, so later tests start from the main window alone.
        onEdt(() -> {
            List<String> showing = new ArrayList<String>();
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing()) showing.add(frame.getTitle());
            }
            for (String title : titles) assertTrue(showing.contains(title), title + " in " + showing);
            for (Frame frame : Frame.getFrames()) {
                if (frame != cjf) frame.dispose();
            }
        });
    }

    private static int tableRows() {
        return cjf.getPhotometryTableModel().getRowCount();
    }

    /**
     * Copies every column of row r into an array indexed like COLUMNNAMES.
     */
    private static Object[] row(int r) {
        PhotometryTableModel model = cjf.getPhotometryTableModel();
        Object[] row = new Object[model.getColumnCount()];
        for (int c = 0; c < row.length; c++) row[c] = model.getValueAt(r, c);
        return row;
    }

    /**
     * Looks the name up in the static column names; an unknown name throws, so a misspelt column
     * fails the test at once.
     */
    private static int col(String name) {
        String[] names = PhotometryTableModel.COLUMNNAMES;
        for (int c = 0; c < names.length; c++) {
            if (names[c].equals(name)) return c;
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * The column must hold a Number, or the cast throws.
     */
    private static double num(Object[] row, String name) {
        return ((Number) row[col(name)]).doubleValue();
    }

    /**
     * Depth first, each parent before its children; the histogram test relies on this order to
     * pick fields by position.
     */
    private static List<Component> components(Container container) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : container.getComponents()) {
            list.add(c);
            if (c instanceof Container) list.addAll(components((Container) c));
        }
        return list;
    }

    /**
     * Returns the first match in walk order, so a shorter prefix may match an earlier button.
     */
    private static AbstractButton button(Container container, String textStart) {
        for (Component c : components(container)) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith(textStart)) return (AbstractButton) c;
        }
        throw new IllegalArgumentException(textStart);
    }

    /**
     * The text field next to the label.
     */
    private static JTextField field(Container container, String label) {
        // Only the label's own parent is searched, and the first text field there is returned,
        // adjacent or not.
        for (Component c : components(container)) {
            if (c instanceof JLabel && ((JLabel) c).getText().equals(label)) {
                for (Component sibling : c.getParent().getComponents()) {
                    if (sibling instanceof JTextField) return (JTextField) sibling;
                }
            }
        }
        throw new IllegalArgumentException(label);
    }

}
