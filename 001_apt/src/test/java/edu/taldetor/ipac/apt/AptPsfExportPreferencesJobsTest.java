/*
 * Runs APT's PSF-photometry, image-export, pixel-export, coordinates-converter and preference jobs
 * against a synthetic 200x200 FITS star field with a TAN WCS, written into a temporary home
 * folder. Each test drives the one shared ControlJFrame by passing a menu command to
 * actionPerformed, finds the new tool window by the class of its content pane, then clicks buttons
 * and fills fields on the event thread through onEdt. Modal messages are answered from the test
 * thread: the click that raises one is queued with invokeLater, and answerDialog presses the
 * button. Tests that load another image or change a property put the shared state back afterwards,
 * several of them in a finally block.
 */
package edu.taldetor.ipac.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;

/**
 * Jobs each opened from ControlJFrame's menus as APT builds it, on a 200x200 star field
 * with a TAN WCS: PSF photometry and the PSF display, export of the displayed image and of a
 * region's pixel values, the coordinates converter, and the scientific-notation and
 * crosshair-cursor preferences.
 */
class AptPsfExportPreferencesJobsTest {

    /**
     * Shared by every test, and used as user.home, scratchDir and lastImageDir, so every file APT
     * writes lands in it.
     */
    @TempDir
    static Path dir;
    static ControlJFrame cjf;
    static String starField;
    static String psfFile;
    /**
     * Pixel values indexed [y - 1][x - 1] with 1-based FITS coordinates; tests compare exported
     * numbers against them.
     */
    static float[][] data = new float[200][200];

    @BeforeAll
    static void startApt() throws Exception {
        // Must run before APT builds its window; the preferences test later reads APT.pref from
        // .AperturePhotometryTool under this home.
        System.setProperty("user.home", dir.toString());
        // Another test class in this JVM may have loaded APT's preferences under its own home.
        java.nio.file.Files.createDirectories(dir.resolve(".AperturePhotometryTool"));
        // A sky of 100 with noise, and Gaussian stars (sigma 1.5) at pixels (60, 80) and (140, 130).
        Random random = new Random(11);
        // Row i holds y = i + 1 and column j holds x = j + 1, so the star at (60, 80) peaks at
        // data[79][59]. The fixed seed makes the noise the same on every run.
        for (int i = 0; i < 200; i++) {
            for (int j = 0; j < 200; j++) {
                data[i][j] = (float) (100.0 + 2.0*random.nextGaussian() + star(j + 1, i + 1, 60, 80, 20000.)
                                      + star(j + 1, i + 1, 140, 130, 5000.));
            }
        }
        starField = dir.resolve("starfield.fits").toString();
        // The WCS is needed by the converter test and by the PSF test that enters a star by RA and
        // Dec.
        writeFits(starField, data, true);
        // The PSF: the stars' Gaussian, centred on pixel (13, 13) of a 25x25 stamp, not normalized.
        float[][] psf = new float[25][25];
        // With flux 10 the peak pixel is 10/(2*pi*2.25), about 0.707, which the PSF display test
        // checks in the written psf.fits.
        for (int i = 0; i < 25; i++) for (int j = 0; j < 25; j++) psf[i][j] = (float) star(j + 1, i + 1, 13, 13, 10.);
        psfFile = dir.resolve("psf.fits").toString();
        writeFits(psfFile, psf, false);

        // The properties are set before ControlJFrame is built so that its file dialogs and
        // scratch files start in dir; loadImage returns false on failure, hence the assertion.
        onEdt(() -> {
            APT.getProperties().setProperty("lastImageDir", dir.toString());
            APT.getProperties().setProperty("scratchDir", dir.toString());
            cjf = new ControlJFrame();
            cjf.createAndShowGUI();
            assertTrue(cjf.loadImage(starField, 0));
        });
    }

    /**
     * Circular Gaussian of total flux "flux", evaluated at a pixel centre. For flux 20000 the peak
     * is 20000/14.137, about 1415, so the bright star's peak pixel is near 1515 once the sky of
     * 100 is added.
     */
    static double star(double x, double y, double x0, double y0, double flux) {
        double s = 1.5;
        return flux/(2*Math.PI*s*s)*Math.exp(-((x - x0)*(x - x0) + (y - y0)*(y - y0))/(2*s*s));
    }

    /**
     * The optional WCS puts the reference pixel at 100.5, the centre of a 200-pixel axis, on RA
     * 150, Dec 2. The CD terms of 2.777778e-4 degrees are 1 arcsecond per pixel, and the negative
     * CD1_1 makes RA grow toward lower X.
     */
    static void writeFits(String file, float[][] image, boolean wcs) throws Exception {
        BasicHDU<?> hdu = FitsFactory.hduFactory(image);
        if (wcs) {
            hdu.getHeader().addValue("BUNIT", "DN", "");
            hdu.getHeader().addValue("CTYPE1", "RA---TAN", "");
            hdu.getHeader().addValue("CTYPE2", "DEC--TAN", "");
            hdu.getHeader().addValue("CRPIX1", 100.5, "");
            hdu.getHeader().addValue("CRPIX2", 100.5, "");
            hdu.getHeader().addValue("CRVAL1", 150.0, "");
            hdu.getHeader().addValue("CRVAL2", 2.0, "");
            hdu.getHeader().addValue("CD1_1", -2.777778e-4, "");
            hdu.getHeader().addValue("CD1_2", 0.0, "");
            hdu.getHeader().addValue("CD2_1", 0.0, "");
            hdu.getHeader().addValue("CD2_2", 2.777778e-4, "");
        }
        Fits fits = new Fits();
        fits.addHDU(hdu);
        fits.write(new File(file));
        fits.close();
    }

    @AfterAll
    static void closeWindows() {
        // Disposes every window the JVM knows about, including tool windows that a failed test
        // left open.
        for (Window w : Window.getWindows()) w.dispose();
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    void exportsTheDisplayedImage() throws Exception {
        // Takes the content pane of the export window that the command just opened.
        Container panel = openTool("exportImage", ExportImagePanel.class);
        File png = dir.resolve("saved.png").toFile();
        onEdt(() -> {
            // Both clicks run in one event-thread task, so the png format is selected before
            // Export runs.
            find(panel, AbstractButton.class, b -> b.getText().equals("png")).doClick();
            find(panel, AbstractButton.class, b -> b.getText().equals("Export")).doClick();
        });
        // The write may finish after the click returns, so the test polls until the file has bytes
        // and Export is enabled again.
        waitFor(() -> png.length() > 0 && find(panel, AbstractButton.class, b -> b.getText().equals("Export")).isEnabled());

        // The image as displayed, FITS row 1 at the bottom: the brighter star is the brightest pixel.
        BufferedImage image = ImageIO.read(png);
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        int brightest = -1, xMax = 0, yMax = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Only the low byte, the blue channel, is read as the grey level.
                int level = image.getRGB(x, y) & 0xff;
                if (level > brightest) { brightest = level; xMax = x; yMax = y; }
            }
        }
        // The bright star sits at x = 60 and y = 80. Image column 59 is x - 1, and with FITS row 1
        // drawn at the bottom, row 80 lands at image row 200 - 80 = 120.
        assertEquals(59, xMax);
        assertEquals(200 - 80, yMax);

        // Exporting again to the same file asks first; "No" leaves the file alone.
        long modified = png.lastModified();
        // Moving the time back a minute means any overwrite would show up as a changed
        // lastModified.
        png.setLastModified(modified - 60000);
        // Queued with invokeLater, because the overwrite question is a modal dialog that would
        // block an invokeAndWait.
        SwingUtilities.invokeLater(() -> find(panel, AbstractButton.class, b -> b.getText().equals("Export")).doClick());
        answerDialog("No");
        // Leaves time for a write, if one were to happen, before the timestamp is checked.
        Thread.sleep(500);
        assertEquals(modified - 60000, png.lastModified());
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void exportsTheRegionsPixelValues() throws Exception {
        List<String> lines = exportRegion("58", "62", "78", "82");
        assertEquals("row,col58,col59,col60,col61,col62", lines.get(0));
        assertEquals(6, lines.size());
        String[] row80 = lines.get(3).split(",");
        assertEquals("80", row80[0]);
        for (int k = 1; k <= 5; k++) {
            assertEquals(data[79][56 + k], Double.parseDouble(row80[k]), 1.e-4*Math.abs(data[79][56 + k]));
        }
    }

    @Test
    void pixelExportCorrectsBadFields() throws Exception {
        // An empty or out-of-range field falls back to the edge of the image; min and max are swapped.
        List<String> lines = exportRegion("", "3", "199", "abc");
        assertEquals("row,col1,col2,col3", lines.get(0));
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).startsWith("199,"));
        assertTrue(lines.get(2).startsWith("200,"));
        // minX 5 and maxX 4 are swapped into columns 4..5, and maxY 900 is clipped to 200, giving
        // rows 7..200: 194 lines after the header.
        lines = exportRegion("5", "4", "7", "900");
        assertEquals("row,col4,col5", lines.get(0));
        assertEquals(1 + 194, lines.size());
    }

    @Test
    void pixelExportOfATrimmedImageUsesImageCoordinates() throws Exception {
        // Larger than the maximum image size, the image is trimmed to its central 100x100 pixels,
        // 51 to 150.
        APT.getProperties().setProperty("maximumImageSize", "100");
        try {
            // Queued with invokeLater because this load raises a modal message, which is answered
            // with OK.
            SwingUtilities.invokeLater(() -> cjf.loadImage(starField, 0));
            answerDialog("OK");
            // Waits until the sub-image boundaries report 100 in element 2, after the trimmed
            // load.
            waitFor(() -> cjf.getControlState().getSubImageBoundaries()[2] == 100);
            List<String> lines = exportRegion("51", "53", "149", "150");
            assertEquals("row,col51,col52,col53", lines.get(0));
            assertEquals(3, lines.size());
            String[] row150 = lines.get(2).split(",");
            assertEquals("150", row150[0]);
            for (int k = 1; k <= 3; k++) assertEquals(data[149][49 + k], Double.parseDouble(row150[k]), 1.e-2);
        } finally {
            // Runs in finally, so later tests get the full 200x200 image and the limit back even
            // if an assertion failed.
            APT.getProperties().setProperty("maximumImageSize", "8192");
            onEdt(() -> assertTrue(cjf.loadImage(starField, 0)));
        }
    }

    @Test
    void convertsCoordinatesBothWays() throws Exception {
        // RA/Dec of pixel (60, 80) from the image's TAN WCS, as the main window shows them.
        String[] sexagesimal = cjf.getPrimaryImageWCS().computeRaAndDec(60, 80, 1).split(" ");
        Pt sky = cjf.getPrimaryImageWCS().computeRaAndDec(60, 80);
        Container panel = openTool("coordinatesConverter", CoordinatesConverterPanel.class);
        // In findAll order, fields 0 and 1 are the RA and Dec inputs and fields 2 and 3 the
        // outputs.
        List<JTextField> fields = findAll(panel, JTextField.class);

        // Sexagesimal to degrees, checked to 2e-6 degrees, about 7 milliarcseconds.
        convert(panel, sexagesimal[0], sexagesimal[1]);
        assertEquals(sky.getX(), Double.parseDouble(fields.get(2).getText()), 2.e-6);
        assertEquals(sky.getY(), Double.parseDouble(fields.get(3).getText()), 2.e-6);

        // Degrees to sexagesimal. Splitting on h, m and s, or d, m and s, leaves the three
        // numbers, and RA hours times 15 give degrees (10h is 150). Dec is near +2 here, so no
        // sign handling is needed.
        convert(panel, String.format("%.6f", sky.getX()), String.format("%.6f", sky.getY()));
        String[] ra = fields.get(2).getText().split("[hms]");
        String[] dec = fields.get(3).getText().split("[dms]");
        assertEquals(sky.getX(), 15.*(Double.parseDouble(ra[0]) + Double.parseDouble(ra[1])/60. + Double.parseDouble(ra[2])/3600.), 1.e-6);
        assertEquals(sky.getY(), Double.parseDouble(dec[0]) + Double.parseDouble(dec[1])/60. + Double.parseDouble(dec[2])/3600., 1.e-6);
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void convertsSexagesimalSeparatedBySpaces() throws Exception {
        Container panel = openTool("coordinatesConverter", CoordinatesConverterPanel.class);
        List<JTextField> fields = findAll(panel, JTextField.class);
        // 12h30m is 12.5 hours, or 187.5 degrees. The "-00" Dec keeps its sign although its degree
        // part is zero, giving -0.5.
        convert(panel, "12 30 00", "-00 30 00");
        assertEquals(187.5, Double.parseDouble(fields.get(2).getText()), 1.e-6);
        assertEquals(-0.5, Double.parseDouble(fields.get(3).getText()), 1.e-6);
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void converterFlagsBadInput() throws Exception {
        Container panel = openTool("coordinatesConverter", CoordinatesConverterPanel.class);
        List<JTextField> fields = findAll(panel, JTextField.class);
        // convert runs through onEdt, so this input must give the marker without any modal dialog,
        // or the call would block.
        convert(panel, "", "12d30x");
        assertEquals("COULD NOT CONVERT", fields.get(2).getText());
        assertEquals("COULD NOT CONVERT", fields.get(3).getText());
        // An RA of 360 or more is out of range: a message, then the marker.
        onEdt(() -> { fields.get(0).setText("360.5"); fields.get(1).setText("10.0"); });
        // An RA of 360.5 opens a modal message, so the click is queued and answered.
        SwingUtilities.invokeLater(() -> find(panel, AbstractButton.class, b -> b.getText().equals("Convert")).doClick());
        answerDialog("OK");
        waitFor(() -> fields.get(2).getText().equals("COULD NOT CONVERT"));
        // The valid Dec is still converted while the RA shows the marker.
        assertEquals("+10d00m00.0000s", fields.get(3).getText());
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void preferencesAreAppliedSavedAndReadBack() throws Exception {
        Container notation = openTool("scientificNotation", ScientificNotationUsagePanel.class);
        onEdt(() -> find(notation, AbstractButton.class, b -> b.getText().equals("Use Scientific Notation")).doClick());
        // The flag changes as soon as the option is clicked, before the panel is closed.
        assertEquals(1, APT.getScientificNotationFlag());
        onEdt(() -> find(notation, AbstractButton.class, b -> b.getText().equals("Close")).doClick());

        Container cursor = openTool("crosshairCursorType", CrosshairCursorTypePanel.class);
        onEdt(() -> find(cursor, AbstractButton.class, b -> b.getText().equals("Large")).doClick());
        onEdt(() -> find(cursor, AbstractButton.class, b -> b.getText().equals("Close")).doClick());

        // The crosshair cursor is applied when the mouse enters the image, the pixel value in
        // scientific notation.
        onEdt(() -> {
            ImageJPanel imageJPanel = cjf.getImageJPanel();
            // A synthetic MOUSE_ENTERED at (10, 10) is what makes the panel apply the chosen
            // cursor.
            imageJPanel.dispatchEvent(new MouseEvent(imageJPanel, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
            assertEquals("largeCrosshair", imageJPanel.getCursor().getName());
            // 79 and 59 index the bright star's peak, data[79][59]. That is about 100 + 1415,
            // which in scientific notation reads +1.5xxxe+03 with BUNIT DN.
            cjf.showCursorPosition(79, 59);
            assertTrue(findLabel("Pixel value = ").matches("Pixel value = \\+1\\.5\\d{3}e\\+03 DN"), findLabel("Pixel value = "));
        });

        // Writes APT.pref under the temporary home, which the next lines read directly.
        APT.savePreferences();
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(dir.resolve(".AperturePhotometryTool/APT.pref").toFile())) {
            saved.load(in);
        }
        assertEquals("1", saved.getProperty("scientificNotationFlag"));
        assertEquals("large", saved.getProperty("crosshairCursorType"));

        // Reopened, the panels show the kept choices; back to the defaults.
        Container notation2 = openTool("scientificNotation", ScientificNotationUsagePanel.class);
        Container cursor2 = openTool("crosshairCursorType", CrosshairCursorTypePanel.class);
        onEdt(() -> {
            assertTrue(find(notation2, AbstractButton.class, b -> b.getText().equals("Use Scientific Notation")).isSelected());
            assertTrue(find(cursor2, AbstractButton.class, b -> b.getText().equals("Large")).isSelected());
            find(notation2, AbstractButton.class, b -> b.getText().startsWith("Do Not")).doClick();
            find(cursor2, AbstractButton.class, b -> b.getText().equals("Regular")).doClick();
            SwingUtilities.getWindowAncestor(notation2).dispose();
            SwingUtilities.getWindowAncestor(cursor2).dispose();
        });
        assertEquals(0, APT.getScientificNotationFlag());
        assertEquals("regular", APT.getProperties().getProperty("crosshairCursorType"));
    }

    @Test
    void psfPhotometryOfTwoStars() throws Exception {
        Container panel = openPsfPanel();
        // Pixel coordinates are entered in the fields whose tooltips start with "Right ascension"
        // and "Declination".
        double[] a = psfPhotometry(panel, "60", "80");
        // Exit code 0 with an uncertainty of 5 to 20 counts, and a flux within three uncertainties
        // of the 20000 that was put in.
        assertEquals(0, a[2]);
        assertTrue(a[1] > 5 && a[1] < 20, "uncertainty " + a[1]);
        assertEquals(20000., a[0], 3*a[1]);
        // The second star by its RA and Dec, which the image's TAN WCS places.
        String[] sky = cjf.getPrimaryImageWCS().computeRaAndDec(140, 130, 1).split(" ");
        // Switches the same fields to equatorial input, so the sexagesimal string is read as RA
        // and Dec.
        onEdt(() -> find(panel, AbstractButton.class, b -> b.getText().startsWith("Equatorial")).doClick());
        double[] b = psfPhotometry(panel, sky[0], sky[1]);
        assertEquals(0, b[2]);
        assertEquals(5000., b[0], 3*b[1]);
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void psfPhotometryFlagsBadPositions() throws Exception {
        Container panel = openPsfPanel();
        // Text that is not a number, then a position off the image: a message, no results.
        for (String x : new String[] {"abc", "250"}) {
            onEdt(() -> {
                textField(panel, "Right ascension").setText(x);
                textField(panel, "Declination").setText("80");
            });
            SwingUtilities.invokeLater(() -> find(panel, AbstractButton.class, b -> b.getText().equals("Compute Photometry")).doClick());
            answerDialog("OK");
            onEdt(() -> {
                assertEquals("N/A", textField(panel, "Computed PSF flux in").getText());
                // The RA field shows the marker for unparsable text, and otherwise the number
                // rewritten with six decimals.
                assertEquals(x.equals("abc") ? "BAD INPUT FORMAT" : "250.000000", textField(panel, "Right ascension").getText());
            });
        }
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void psfFluxExitCodesForBadPixels() throws Exception {
        // Star C with a NaN centre pixel, star D with a NaN 5x5 core, a NaN corner block.
        float[][] bad = new float[200][200];
        Random random = new Random(5);
        for (int i = 0; i < 200; i++) {
            for (int j = 0; j < 200; j++) {
                bad[i][j] = (float) (100.0 + 2.0*random.nextGaussian() + star(j + 1, i + 1, 50, 150, 10000.)
                                     + star(j + 1, i + 1, 150, 150, 10000.));
                if ((i == 149 && j == 49) || (Math.abs(i - 149) <= 2 && Math.abs(j - 149) <= 2)
                    || (i < 70 && j >= 130)) bad[i][j] = Float.NaN;
            }
        }
        String badFile = dir.resolve("badpixels.fits").toString();
        writeFits(badFile, bad, false);
        try {
            // Replaces the shared image; the finally block reloads the star field for other tests.
            onEdt(() -> assertTrue(cjf.loadImage(badFile, 0)));
            Container panel = openPsfPanel();
            double[] c = psfPhotometry(panel, "50", "150");
            // A NaN centre pixel sets bit 2 of the exit code, yet the flux stays within three
            // uncertainties of 10000.
            assertEquals(2, c[2]);
            assertEquals(10000., c[0], 3*c[1]);
            // Too many bad pixels, or no background: the panel shows no results.
            onEdt(() -> {
                textField(panel, "Right ascension").setText("150");
                find(panel, AbstractButton.class, b -> b.getText().equals("Compute Photometry")).doClick();
                assertEquals("N/A", textField(panel, "Bitwise exit code").getText());
                assertEquals("N/A", textField(panel, "Computed PSF flux in").getText());
            });
            // This PSF has flux 1, built as double[][] for the constructor, unlike the flux-10
            // file.
            double[][] psf = new double[25][25];
            for (int i = 0; i < 25; i++) for (int j = 0; j < 25; j++) psf[i][j] = star(j + 1, i + 1, 13, 13, 1.);
            // Computes straight from the constructor at (150, 150) with a 25-pixel stamp, so the
            // exit code can be read even though the panel shows N/A.
            PsfPhotometryFlux d = new PsfPhotometryFlux((PsfPhotometryFluxPanel) panel, cjf, 150, 150, psf, 25);
            assertEquals(2 | 4, d.getExitCode());
            // Pixel (170, 35) lies inside the NaN block x 131..200, y 1..70.
            PsfPhotometryFlux e = new PsfPhotometryFlux((PsfPhotometryFluxPanel) panel, cjf, 170, 35, psf, 25);
            assertEquals(8, e.getExitCode());
            assertTrue(Double.isNaN(e.getFlux()));
            onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
        } finally {
            onEdt(() -> assertTrue(cjf.loadImage(starField, 0)));
        }
    }

    @Test
    void psfDisplayShowsThePsfAndItsHeader() throws Exception {
        // Deleted first, so the file read below is the one this click writes.
        File psfFits = dir.resolve(".AperturePhotometryTool/psf.fits").toFile();
        psfFits.delete();
        Container panel = openPsfPanel();
        // A snapshot of the windows lets the viewer opened by the click be told apart from older
        // ones.
        List<Window> before = new ArrayList<>(List.of(Window.getWindows()));
        onEdt(() -> find(panel, AbstractButton.class, b -> b.getText().equals("Display PSF")).doClick());
        AtomicReference<Container> viewer = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame && w.isShowing() && !before.contains(w)
                    && ((JFrame) w).getContentPane() instanceof FitsImageViewer) viewer.set(((JFrame) w).getContentPane());
            }
            return viewer.get() != null;
        });
        // psf.fits holds the PSF read from the PSF file.
        Fits fits = new Fits(psfFits);
        BasicHDU<?> hdu = fits.readHDU();
        // BITPIX -32 is the FITS code for 32-bit IEEE floats.
        assertEquals(-32, hdu.getBitPix());
        float[][] written = (float[][]) hdu.getKernel();
        assertEquals(25, written.length);
        assertEquals(25, written[0].length);
        // Array index [y - 1][x - 1]: [12][12] is the peak at (13, 13), and [11][14] is x = 15, y
        // = 12.
        assertEquals(star(13, 13, 13, 13, 10.), written[12][12], 1.e-6);
        assertEquals(star(15, 12, 13, 13, 10.), written[11][14], 1.e-6);
        fits.close();

        List<Window> beforeHeader = new ArrayList<>(List.of(Window.getWindows()));
        // The Header button opens another JFrame; it is recognized by containing a JTextArea.
        onEdt(() -> find(viewer.get(), AbstractButton.class, b -> b.getText().equals("Header")).doClick());
        AtomicReference<String> header = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !beforeHeader.contains(w) && w instanceof JFrame) {
                    javax.swing.JTextArea text = find((Container) w, javax.swing.JTextArea.class, t -> true);
                    if (text != null) header.set(text.getText());
                }
            }
            return header.get() != null;
        });
        // FITS header cards right-justify integer values so that they end in column 30, which is
        // why the padding is matched exactly.
        assertTrue(header.get().contains("NAXIS1  =                   25"), header.get());
        assertTrue(header.get().contains("BITPIX  =                  -32"), header.get());
        onEdt(() -> SwingUtilities.getWindowAncestor(panel).dispose());
    }

    @Test
    void fitsFileWriterMakesTheFolder() throws Exception {
        HDU hdu = new HDU();
        hdu.setBitPix(-32);
        hdu.setNAXIS(2);
        hdu.setNAXIS1(3);
        hdu.setNAXIS2(2);
        String file = dir.resolve("new/folder/psf.fits").toString();
        // The folders new/folder do not exist beforehand. NAXIS1 3 is the row length and NAXIS2 2
        // the row count of the 2x3 array.
        new FitsFileWriter(hdu, file, new float[][] {{1.4f, 2.6f, -3.f}, {4.f, 5.f, 6.f}});
        Fits fits = new Fits(file);
        float[][] values = (float[][]) fits.readHDU().getKernel();
        assertEquals(2, values.length);
        // -3 is exact in float, so it must come back unchanged.
        assertEquals(-3.f, values[0][2], 0.f);
        fits.close();
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Opens the PSF-photometry panel set to read the PSF file, with pixel coordinates and no
     * flux correction.
     */
    static Container openPsfPanel() throws Exception {
        // Set before the command, so the new panel starts with the PSF file, pixel input at (60,
        // 80), and no flux correction.
        Properties properties = APT.getProperties();
        properties.setProperty("psfPhotometryPsfFitsImageFilename", psfFile);
        properties.setProperty("psfPhotometryPsfType", "Read PSF");
        properties.setProperty("psfPhotometryCoordinatesType", "Pixel coordinates");
        properties.setProperty("psfPhotometryCoordX", "60");
        properties.setProperty("psfPhotometryCoordY", "80");
        properties.setProperty("psfPhotometrySimcalpsffluxcorApplyFlag", "false");
        return openTool("psfPhotometry", PsfPhotometryFluxPanel.class);
    }

    /**
     * PSF photometry at pixel (x, y): {flux, its uncertainty, exit code}.
     */
    static double[] psfPhotometry(Container panel, String x, String y) throws Exception {
        // Filled on the event thread. An "N/A" result makes parseDouble throw, and onEdt passes
        // that on to fail the test.
        double[] result = new double[3];
        onEdt(() -> {
            textField(panel, "Right ascension").setText(x);
            textField(panel, "Declination").setText(y);
            find(panel, AbstractButton.class, b -> b.getText().equals("Compute Photometry")).doClick();
            result[0] = Double.parseDouble(textField(panel, "Computed PSF flux in").getText());
            result[1] = Double.parseDouble(textField(panel, "Computed PSF flux uncertainty").getText());
            result[2] = Double.parseDouble(textField(panel, "Bitwise exit code").getText());
        });
        return result;
    }

    static JTextField textField(Container panel, String toolTipStart) {
        // The fields carry no names, so they are found by tooltip prefix; null if none matches.
        return find(panel, JTextField.class, t -> t.getToolTipText() != null && t.getToolTipText().startsWith(toolTipStart));
    }

    static List<String> exportRegion(String minX, String maxX, String minY, String maxY) throws Exception {
        File csv = dir.resolve("imageDataExcelFile.csv").toFile();
        // Deleted so that readAllLines sees only this export.
        csv.delete();
        Container panel = openTool("exportImageData", ImageDataToExcelPanel.class);
        onEdt(() -> {
            List<JTextField> fields = findAll(panel, JTextField.class);
            fields.get(0).setText(minX);
            fields.get(1).setText(maxX);
            fields.get(2).setText(minY);
            fields.get(3).setText(maxY);
            find(panel, AbstractButton.class, b -> b.getText().equals("Create Output File")).doClick();
        });
        // The panel closes itself when the file is written.
        waitFor(() -> !SwingUtilities.getWindowAncestor(panel).isShowing());
        return Files.readAllLines(csv.toPath());
    }

    /**
     * Reads nothing back and raises no dialog handling, so it is only used where conversion shows
     * no modal message.
     */
    static void convert(Container panel, String ra, String dec) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = findAll(panel, JTextField.class);
            fields.get(0).setText(ra);
            fields.get(1).setText(dec);
            find(panel, AbstractButton.class, b -> b.getText().equals("Convert")).doClick();
        });
    }

    /**
     * Chooses a menu command of the main window and returns the content pane of the tool window it
     * opened.
     */
    static <T extends Container> T openTool(String command, Class<T> type) throws Exception {
        // The snapshot keeps an earlier, still-showing window of the same type from being picked;
        // if several new ones match, the last wins.
        List<Window> before = new ArrayList<>(List.of(Window.getWindows()));
        AtomicReference<T> tool = new AtomicReference<>();
        onEdt(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, command)));
        // A separate event-thread task, queued after the command, so a window shown during
        // actionPerformed is already listed.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame && w.isShowing() && !before.contains(w)
                        && type.isInstance(((JFrame) w).getContentPane())) {
                    tool.set(type.cast(((JFrame) w).getContentPane()));
                }
            }
        });
        assertNotNull(tool.get(), command + " opened no " + type.getSimpleName());
        return tool.get();
    }

    /**
     * Waits for a modal dialog and presses its button with the given text.
     */
    static void answerDialog(String button) throws Exception {
        // Takes the last showing JDialog that Window.getWindows reports.
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) dialog.set((JDialog) w);
            }
            return dialog.get() != null;
        });
        // The click is queued rather than awaited, then the test polls until the dialog has
        // closed.
        SwingUtilities.invokeLater(() -> find(dialog.get().getContentPane(), AbstractButton.class,
                                               b -> b.getText().equals(button)).doClick());
        waitFor(() -> !dialog.get().isShowing());
    }

    static String findLabel(String prefix) {
        // Searches only the main window's content pane; throws a NullPointerException if no label
        // starts with the prefix.
        return find(cjf.getContentPane(), javax.swing.JLabel.class, l -> l.getText().startsWith(prefix)).getText();
    }

    /**
     * Returns the first match in findAll's depth-first order, or null.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (T c : findAll(root, type)) if (test.test(c)) return c;
        return null;
    }

    /**
     * Pre-order: a container is listed before its children. That order fixes the field indices 0
     * to 3 used by the tests.
     */
    static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        return found;
    }

    /**
     * 200 tries 50 ms apart, about 10 seconds. The condition is evaluated on the event thread,
     * where Swing state is read.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int k = 0; k < 200; k++) {
            AtomicReference<Boolean> done = new AtomicReference<>(false);
            SwingUtilities.invokeAndWait(() -> done.set(condition.getAsBoolean()));
            if (done.get()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Unlike Runnable, it may throw checked exceptions.
     */
    interface Action { void run() throws Exception; }

    /**
     * invokeAndWait blocks until the action has run. It must be called from the test thread, since
     * invokeAndWait rejects a call from the event thread itself.
     */
    static void onEdt(Action action) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { action.run(); } catch (Throwable t) { failure.set(t); }
        });
        // Failures caught on the event thread, assertions included, are rethrown here so they fail
        // the test.
        if (failure.get() instanceof Exception) throw (Exception) failure.get();
        if (failure.get() instanceof Error) throw (Error) failure.get();
    }

}
