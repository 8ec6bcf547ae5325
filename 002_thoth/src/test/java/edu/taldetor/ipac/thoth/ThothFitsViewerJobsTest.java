/*
 * Drives Thoth's FITS image viewer and its Kepler cube player through the running GUI, as a user
 * would, and checks what they show. Setup writes six input files into a temporary home directory
 * and then starts Thoth on the event thread. Tests open a viewer from the File-menu action or from
 * an import window, act on it through actionPerformed commands, and read results back from labels,
 * properties and a painted copy of the image panel. All tests share one Thoth instance and its
 * Properties object. Display keys are cleared before each test, and every window except the main
 * frame is closed after it. Every Swing access goes through onEdt or call, and waitFor polls until
 * an asynchronous step has finished.
 */
package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.BufferedFile;

/**
 * The FITS image viewer and the data-cube viewer, opened as Thoth opens them: the File menu's
 * "View FITS Image...", the FITS-image table import's viewer button, and the FITS-table import of
 * a Kepler target-pixel file.
 */
class ThothFitsViewerJobsTest
{
    /** Image of 60 columns and 40 rows: value 10*row + column, two blank pixels, one bright. */
    static final int NX = 60, NY = 40;

    /**
     * Shared by all tests. Setup points user.home here before Thoth is built, so anything resolved
     * against the home directory lands in this temporary folder.
     */
    @TempDir
    static Path home;
    static Thoth thoth;
    static Path wcsImage, noWcsImage, compressedImage, notFits, emptyFits, keplerFile;
    /**
     * Pixel values of the FLUX column as [frame][row][column]. They are kept so tests can compare
     * the player's planes and the integrated flux with the data that was written.
     */
    static float[][][] cube;

    @BeforeAll
    static void startThothAndWriteFiles() throws Exception
    {
        // This must happen before Thoth is created, because the property is read when Thoth
        // starts.
        System.setProperty("user.home", home.toString());
        float[][] image = new float[NY][NX];
        for (int i = 0; i < NY; i++) {
            for (int j = 0; j < NX; j++) {
                // Ramp value 10*row + column. For example, row 22, column 8 holds 228, and the
                // largest ramp value is 449 at row 39, column 59.
                image[i][j] = 10 * i + j;
            }
        }
        // The blank pixels sit at row 5, columns 50 and 51, and the blank-colour tests read
        // exactly these two.
        image[5][50] = Float.NaN;
        image[5][51] = Float.NaN;
        // The single bright pixel at row 30, column 10 is the only value above the saturation
        // level set later (1000).
        image[30][10] = 50000f;
        BasicHDU<?> hdu = Fits.makeHDU(image);
        Header h = hdu.getHeader();
        h.addValue("BUNIT", "MJy/sr", "");
        h.addValue("CTYPE1", "RA---TAN", "");
        h.addValue("CTYPE2", "DEC--TAN", "");
        // The reference pixel is (31, 21), 1-based, at R.A. 83.8221 and Dec. -5.3911 degrees. The
        // scale is one arcsecond per pixel, and R.A. falls as the column rises because CDELT1 is
        // negative.
        h.addValue("CRPIX1", 31.0, "");
        h.addValue("CRPIX2", 21.0, "");
        h.addValue("CRVAL1", 83.8221, "");
        h.addValue("CRVAL2", -5.3911, "");
        h.addValue("CDELT1", -1.0 / 3600, "");
        h.addValue("CDELT2", 1.0 / 3600, "");
        wcsImage = write("field.fits", hdu);

        short[][] raw = new short[NY][NX];
        for (int i = 0; i < NY; i++) {
            for (int j = 0; j < NX; j++) {
                // Stored value 100*row + column - 32768, which fits in a short (from -32768 up to
                // -28809). With BZERO = 32768 the physical value is 100*row + column, e.g. 3959 at
                // row 39, column 59.
                raw[i][j] = (short) (100 * i + j - 32768);
            }
        }
        BasicHDU<?> scaled = Fits.makeHDU(raw);
        scaled.getHeader().addValue("BZERO", 32768.0, "");
        noWcsImage = write("scaled.fits", scaled);

        // A tile-compressed image (GZIP_1, tiles of 10 rows) in an extension, written as fpack
        // writes it.
        byte[][] tiles = new byte[NY / 10][];
        // Four tiles, each holding 10 full rows of 60 32-bit integers with value 1000 + 7*row +
        // column. ByteBuffer writes them big-endian, as FITS requires, and each tile is then
        // gzipped on its own.
        for (int t = 0; t < tiles.length; t++) {
            // 4 bytes x 60 columns x 10 rows = 2400 bytes per tile before compression.
            ByteBuffer pixels = ByteBuffer.allocate(4 * NX * 10);
            for (int i = 10 * t; i < 10 * (t + 1); i++) {
                for (int j = 0; j < NX; j++) {
                    pixels.putInt(1000 + 7 * i + j);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(pixels.array());
            }
            tiles[t] = zipped.toByteArray();
        }
        // One column of variable-length byte arrays, one row per compressed tile. The later header
        // keywords turn this table into a compressed image.
        BinaryTable tileTable = new BinaryTable();
        tileTable.addColumn(tiles);
        Header zh = new Header();
        tileTable.fillHeader(zh);
        BinaryTableHDU compressed = new BinaryTableHDU(zh, tileTable);
        compressed.setColumnName(0, "COMPRESSED_DATA", null);
        zh = compressed.getHeader();
        // The tile keywords describe a 60 x 40 image of 32-bit integers cut into tiles 60 wide and
        // 10 high, which matches the four tiles built above.
        zh.addValue("ZIMAGE", true, "");
        zh.addValue("ZCMPTYPE", "GZIP_1", "");
        zh.addValue("ZBITPIX", 32, "");
        zh.addValue("ZNAXIS", 2, "");
        zh.addValue("ZNAXIS1", NX, "");
        zh.addValue("ZNAXIS2", NY, "");
        zh.addValue("ZTILE1", NX, "");
        zh.addValue("ZTILE2", 10, "");
        // The dummy primary HDU comes first, so the compressed image is read from an extension.
        compressedImage = write("counts.fz", BasicHDU.getDummyHDU(), compressed);

        notFits = home.resolve("notes.fits");
        // The file has a .fits name but text content, so readers must reject it by its content.
        Files.writeString(notFits, "This is a text file, not FITS.\n");
        // A primary HDU with no data: a FITS file that holds no image.
        emptyFits = write("empty.fits", BasicHDU.getDummyHDU());

        // A Kepler target-pixel file: TIME, TIMECORR, CADENCENO, RAW_CNTS and FLUX images of 5 x 4.
        int frames = 6;
        // Six frames: TIME 120 + 0.02*k, CADENCENO 500 + k, and FLUX 100*k + 10*row + column on a
        // 4 x 5 grid. TIMECORR and RAW_CNTS are left all zero.
        double[] time = new double[frames];
        float[] timeCorrection = new float[frames];
        int[] cadences = new int[frames];
        int[][][] rawCounts = new int[frames][4][5];
        cube = new float[frames][4][5];
        for (int k = 0; k < frames; k++) {
            time[k] = 120 + 0.02 * k;
            cadences[k] = 500 + k;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 5; j++) {
                    cube[k][i][j] = 100 * k + 10 * i + j;
                }
            }
            // Blank pixels: one in every frame, a second in the even frames.
            cube[k][0][0] = Float.NaN;
            // In frames 0, 2 and 4 the extra blank is at row 2, column 1, which changes the count
            // of good pixels from 19 to 18.
            if (k % 2 == 0) {
                cube[k][2][1] = Float.NaN;
            }
        }
        BinaryTable table = new BinaryTable();
        // The column order here must match the names array below, because names are set by column
        // index.
        for (Object column : new Object[] {time, timeCorrection, cadences, rawCounts, cube}) {
            table.addColumn(column);
        }
        Header th = new Header();
        table.fillHeader(th);
        BinaryTableHDU tableHdu = new BinaryTableHDU(th, table);
        String[] names = {"TIME", "TIMECORR", "CADENCENO", "RAW_CNTS", "FLUX"};
        for (int c = 0; c < names.length; c++) {
            tableHdu.setColumnName(c, names[c], null);
        }
        // The name follows the Kepler target-pixel file pattern. The binary table is placed after
        // a dummy primary HDU.
        keplerFile = write("kplr000000042-2009131105131_lpd-targ.fits", BasicHDU.getDummyHDU(), tableHdu);

        // Thoth is built and shown on the event thread, like every other Swing call in this class.
        onEdt(() -> {
            thoth = new Thoth();
            thoth.createAndShowGUI();
        });
    }

    @AfterAll
    static void closeWindows()
    {
        // Disposes every window, the main frame included, once all tests are done.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Each test starts from the viewer's own display defaults. */
    @BeforeEach
    void defaultDisplaySettings()
    {
        // Removes display-related keys from the properties object Thoth shares. Stretch,
        // colour-table, blank and saturation settings changed in one test would otherwise carry
        // over into the next.
        Properties p = Thoth.getProperties();
        for (String key : new ArrayList<>(p.stringPropertyNames())) {
            if (key.startsWith("display") || key.startsWith("grayScaleTable") || key.startsWith("falseColorTable")
                    || Arrays.asList("colorTableType", "dynamicRange", "saturationLevel").contains(key)) {
                p.remove(key);
            }
        }
    }

    @AfterEach
    void closeViewers() throws Exception
    {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // The main frame is kept so the shared Thoth stays usable. Tests also call this
                // directly to close viewers partway through.
                if (w != thoth.getFrame()) {
                    w.dispose();
                }
            }
        });
    }

    @Test
    void openingAnImageTakesTheStretchLimitsFromItsStatistics() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);

        // A ramp is spread evenly: six times its scale exceeds the 1%-99% spread, so the limits
        // are the 0.3 and 99.7 percentiles of the good pixels.
        float[] good = goodValuesSorted();
        // The good pixels number 2398, so the lower index is (int)(0.003*2398) = 7, and in the
        // sorted ramp that value is 7. The tolerance of 2 allows for how the viewer picks its
        // percentile.
        assertEquals(good[(int) (0.003 * good.length)], viewer.getStretchMin(), 2.0);
        assertEquals(good[(int) (0.997 * good.length)], viewer.getStretchMax(), 2.0);
        assertEquals(viewer.getImageCalculator().getImagePercentile03(), viewer.getStretchMin());
        // Text fields 0 and 1 are the lower and upper bound fields. Their text is rounded, hence
        // the tolerance of 0.05.
        assertEquals(viewer.getStretchMin(), Double.valueOf(field(viewer, 0).getText()), 0.05);
        assertEquals(viewer.getStretchMax(), Double.valueOf(field(viewer, 1).getText()), 0.05);
        assertEquals(wcsImage + " [1:1; 60x40]", label(viewer, wcsImage.toString()).getText());

        // Default: inverted gray, logarithmic. Low values are light, high values dark, blanks blue.
        assertEquals("logarithmic", Thoth.getProperties().getProperty("displayStretch"));
        // Pixel (0, 0) holds the lowest value, 0, and (59, 39) holds 449, the highest ramp value.
        // Only the low 24 bits of the colour are compared.
        assertEquals(0xFFFFFF, rgb(viewer, 0, 0));
        assertEquals(0x000000, rgb(viewer, NX - 1, NY - 1));
        assertEquals(new Color(51, 102, 255).getRGB() & 0xFFFFFF, rgb(viewer, 50, 5));
    }

    @Test
    void stretchTypeAndLimitsChangeTheDisplayedLevels() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        // Each stretchType command moves on to the next stretch: logarithmic, then
        // histogramEqualize, then linear.
        act(viewer, "stretchType");
        assertEquals("histogramEqualize", Thoth.getProperties().getProperty("displayStretch"));
        act(viewer, "stretchType");
        assertEquals("linear", Thoth.getProperties().getProperty("displayStretch"));

        JTextField lower = field(viewer, 0), upper = field(viewer, 1);
        onEdt(() -> {
            lower.setText("100");
            upper.setText("356");
        });
        // setStretch applies the two limits typed into the fields.
        act(viewer, "setStretch");
        assertEquals(100, viewer.getStretchState().getStretchMin());
        assertEquals(356, viewer.getStretchState().getStretchMax());
        // Linear and inverted: the mid value 228 (row 22, column 8) is mid gray, the limits white
        // and black.
        assertEquals(gray(127), rgb(viewer, 8, 22));
        // Column 0, row 10 holds 100, the lower limit. Column 6, row 35 holds 356, the upper
        // limit.
        assertEquals(gray(255), rgb(viewer, 0, 10));
        assertEquals(gray(0), rgb(viewer, 6, 35));

        // The lower-bound slider moves the lower limit through the base range.
        onEdt(() -> find(viewer, javax.swing.JSlider.class, s -> s.getMaximum() == 100).setValue(50));
        assertEquals(228, viewer.getStretchMin());
        assertEquals(228, Double.valueOf(lower.getText()));
        assertEquals(gray(255), rgb(viewer, 8, 22));
    }

    @Test
    void colorTableTypeAndInversionRecolourTheImageAndTheStrip() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        // The first colorTableType command switches from gray scale to the false-colour rainbow
        // table.
        act(viewer, "colorTableType");
        assertEquals("false color", Thoth.getProperties().getProperty("displayMode"));
        assertEquals("rainbow", Thoth.getProperties().getProperty("colorTableType"));
        Color[] rainbow = ColorScale.getColorScale("Rainbow");
        FitsImageColorTablePanel strip = find(viewer, FitsImageColorTablePanel.class, c -> true);
        // The strip holds one swatch component per colour of the table.
        assertEquals(rainbow.length, strip.getComponentCount());
        // Inverted: swatch 0 shows the last colour, and the brightest pixels the first.
        assertEquals(rainbow[rainbow.length - 1], strip.getComponent(0).getBackground());
        assertEquals(rainbow[0].getRGB() & 0xFFFFFF, rgb(viewer, NX - 1, NY - 1));

        // Turns the default inversion off, so the order of swatches and pixel colours flips back.
        act(viewer, "invertColorTable");
        assertEquals("normal", Thoth.getProperties().getProperty("displayLevelType"));
        assertEquals(rainbow[rainbow.length - 1].getRGB() & 0xFFFFFF, rgb(viewer, NX - 1, NY - 1));
        assertEquals(rainbow[0], find(viewer, FitsImageColorTablePanel.class, c -> true).getComponent(0).getBackground());

        // Two more commands step on through cubehelix and then return to gray scale.
        act(viewer, "colorTableType");
        assertEquals("cubehelix", Thoth.getProperties().getProperty("colorTableType"));
        act(viewer, "colorTableType");
        assertEquals("gray scale", Thoth.getProperties().getProperty("displayMode"));
    }

    @Test
    void magnificationScalesTheImageAndTheCursorPixel() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        // At 10x the panel is 600 x 400. Scrolling to the origin makes viewport points equal
        // magnified image points.
        act(viewer, "10x");
        assertEquals(10, viewer.getMagnification());
        onEdt(() -> {
            assertEquals(10 * NX, viewer.getFitsImagePanel().getPreferredSize().width);
            assertEquals(10 * NY, viewer.getFitsImagePanel().getPreferredSize().height);
            viewer.getHorizontalScrollBar().setValue(0);
            viewer.getVerticalScrollBar().setValue(0);
        });
        // x = 79 lies in column 7, 0-based, so X = 8. y = 369 is displayed row 36 from the top,
        // which is image row 39 - 36 = 3, so Y = 4.
        moveTo(viewer, 10 * 7 + 9, 10 * (NY - 1 - 3) + 9);
        assertEquals("Pixel (X, Y) = 8, 4", label(viewer, "Pixel (X").getText());
    }

    @Test
    void cursorShowsThePixelValueAndItsRightAscensionAndDeclination() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        // Pixel (31, 21), 1-based, is the reference pixel: value 10*20 + 30.
        moveTo(viewer, 30, NY - 1 - 20);
        assertEquals("Pixel (X, Y) = 31, 21", label(viewer, "Pixel (X").getText());
        assertEquals("Pixel value = +230.00 MJy/sr", label(viewer, "Pixel value").getText());
        assertEquals("(R.A., Dec.) = 05h35m17.304s -05d23m27.96s", label(viewer, "(R.A.").getText());

        Thoth.getProperties().setProperty("skyCoordinatesUnits", "decimal");
        // 6 arcsec / cos(5.3911 degrees) is about 6.027 arcsec, or about 0.00167 degrees, less
        // R.A. This gives roughly 83.82043 while Dec. stays put.
        moveTo(viewer, 30 + 6, NY - 1 - 20);
        // Six pixels east of the reference pixel: 6 arcsec over cos(Dec) less in R.A.
        String decimal = label(viewer, "(R.A.").getText();
        assertTrue(decimal.startsWith("(R.A., Dec.) = 83.82042") && decimal.endsWith(", -5.391100 degrees"), decimal);
        // Restores the sexagesimal format, because the properties object is shared with the other
        // tests.
        Thoth.getProperties().setProperty("skyCoordinatesUnits", "sexagesimal");

        // Column NX + 5 lies beyond the image, so no pixel value can be shown.
        moveTo(viewer, NX + 5, 0);
        assertEquals("Pixel value = N/A", label(viewer, "Pixel value").getText());

        // Without a WCS there is no sky-coordinate line.
        FitsImageViewer plain = openFromMenu(noWcsImage);
        // The scaled image has no CTYPE or CRVAL keywords.
        assertTrue(labels(plain, "(R.A.").isEmpty());
    }

    @Test
    void headerButtonShowsTheCardsOfTheFile() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        // The header window's text starts with the file path and then lists the header cards,
        // ending with END.
        act(viewer, "fitshdr");
        JFrame window = waitForWindow("FITS Header");
        String text = find(window.getContentPane(), JTextArea.class, t -> true).getText();
        assertTrue(text.startsWith("Image_file = " + wcsImage));
        assertTrue(text.contains("CTYPE1  = 'RA---TAN'"));
        assertTrue(text.matches("(?s).*\\nNAXIS1  = +60 .*"));
        assertTrue(text.contains("\nEND"));
    }

    @Test
    void histogramWindowShowsTheImageStatistics() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        act(viewer, "imageHistogram");
        JFrame window = waitForWindow("Image Histogram Plot");
        String stats = find(window.getContentPane(), JTextArea.class, t -> true).getText();
        // 60 x 40 = 2400 pixels, less the 2 blanks, gives 2398 samples. The minimum is 0, and the
        // maximum is the bright pixel.
        assertTrue(stats.contains("Min. & Max.               = 0.000000, 50000.000000"), stats);
        assertTrue(stats.contains("Samples & NaNs/Infs       = 2398, 2"), stats);
    }

    @Test
    void blankAndSaturationSettingsColourThosePixels() throws Exception
    {
        FitsImageViewer viewer = openFromMenu(wcsImage);
        act(viewer, "blankSettings");
        JFrame blank = waitForWindow("Settings for Blank Pixels");
        onEdt(() -> find(blank.getContentPane(), JColorChooser.class, c -> true).setColor(Color.GREEN));
        onEdt(() -> button(blank.getContentPane(), "Apply").doClick());
        // The blank colour is stored in the properties as separate 0-255 components.
        assertEquals("255", Thoth.getProperties().getProperty("grayScaleTableBlankPixelColorGreen"));
        assertEquals(0x00FF00, rgb(viewer, 51, 5));

        act(viewer, "saturationSettings");
        JFrame saturation = waitForWindow("Settings for Saturated Pixels");
        onEdt(() -> {
            find(saturation.getContentPane(), JColorChooser.class, c -> true).setColor(Color.ORANGE);
            // The saturation-level field is the only text field outside the colour chooser whose
            // text is in exponent form.
            find(saturation.getContentPane(), JTextField.class, f -> !(f.getParent() instanceof JColorChooser)
                    && f.getText().contains("e+")).setText("1000");
            button(saturation.getContentPane(), "Apply").doClick();
        });
        // The typed level 1000 is stored in %e form.
        assertEquals("1.000000e+03", Thoth.getProperties().getProperty("saturationLevel"));
        assertEquals(Color.ORANGE.getRGB() & 0xFFFFFF, rgb(viewer, 10, 30));
        assertEquals(0x000000, rgb(viewer, NX - 1, NY - 1)); // 449 is below the level
    }

    @Test
    void keplerImportShowsTheCubePlaneByPlane() throws Exception
    {
        // invokeLater is used because Choose File opens a file chooser that would hold an
        // invokeAndWait call. choose then approves the file from the test thread.
        JFrame importer = openImporter("FITS ASCII-Table or Binary-Table File");
        SwingUtilities.invokeLater(() -> button(importer.getContentPane(), "Choose File").doClick());
        choose(keplerFile);
        JFrame movie = waitForWindow("Kepler Movie Player");
        ImageViewPanel cubeView = (ImageViewPanel) movie.getContentPane();
        MagnifiedImage plane = cubeView.getMagnifiedImage();
        assertEquals(0, cubeView.getImageIndex());
        // The arguments are (row, column), as the cube indices show: frame 0, row 3, column 4
        // holds 34.
        assertEquals(cube[0][3][4], plane.getImagePixelDatum(3, 4));
        // The label reads frame 1 of 6 (1/6 rounds to 17%) and cadence 500. After two steps it
        // reads frame 3 (50%) and cadence 502.
        assertTrue(label(cubeView, "1 (17%), 500") != null);

        onEdt(() -> {
            button(cubeView, "StepFwd").doClick();
            button(cubeView, "StepFwd").doClick();
        });
        assertEquals(2, cubeView.getImageIndex());
        assertEquals(cube[2][3][4], plane.getImagePixelDatum(3, 4));
        assertTrue(label(cubeView, "3 (50%), 502") != null);
        onEdt(() -> button(cubeView, "StepRev").doClick());
        // The player is back on frame 1, whose row 1, column 2 holds 112.
        assertEquals(cube[1][1][2], plane.getImagePixelDatum(1, 2));
    }

    @Test
    void keplerImportFluxIsTheSumOfTheGoodPixelsLessTheirMedianEach() throws Exception
    {
        // The table tabs are the tabbed pane that is a direct child of the Thoth panel. The import
        // adds one tab after the current last one.
        JTabbedPane tables = find(thoth.getThothPanel(), JTabbedPane.class, t -> t.getParent() == thoth.getThothPanel());
        int before = call(tables::getTabCount);
        JFrame importer = openImporter("FITS ASCII-Table or Binary-Table File");
        SwingUtilities.invokeLater(() -> button(importer.getContentPane(), "Choose File").doClick());
        choose(keplerFile);
        waitFor(() -> tables.getTabCount() == before + 1);
        QueryDatabase tm = call(() -> (QueryDatabase) find((Container) tables.getComponentAt(before), ResultTable.class, t -> true).getModel());
        int flux = Arrays.asList(tm.getColumnNames()).indexOf("FLUX[integrated]");
        for (int k = 0; k < cube.length; k++) {
            List<Float> good = new ArrayList<>();
            for (float[] row : cube[k]) {
                for (float v : row) {
                    if (!Float.isNaN(v)) {
                        good.add(v);
                    }
                }
            }
            good.sort(null);
            int n = good.size();
            // For an even count the median is the mean of the two middle values. Frames 0, 2 and 4
            // have 18 good pixels, and the odd frames have 19, so only the single middle value
            // counts there.
            double median = (good.get((n - 1) / 2) + good.get(n / 2)) / 2.0;
            double sum = good.stream().mapToDouble(Float::doubleValue).sum();
            // The sum less n times the median equals the sum of each good pixel less the median.
            assertEquals(sum - n * median, Double.parseDouble(tm.getValueAt(k, flux).toString()), 1e-6, "frame " + k);
        }
    }

    @Test
    void readerDecodesCompressedAndScaledImagesAndRefusesFilesWithoutOne() throws Exception
    {
        // A tiled-compressed image in an extension, and 16-bit integers with BZERO.
        JFrame tablePanel = openFitsImageTablePanel(compressedImage);
        // The FITS Viewer button in the FITS-image table panel opens the viewer on the file that
        // panel has read.
        onEdt(() -> button(tablePanel.getContentPane(), "FITS Viewer").doClick());
        FitsImageViewer counts = (FitsImageViewer) waitForWindow("Thoth FITS-Image Viewer").getContentPane();
        // 1000 + 7*39 + 59 = 1332, taken from the last tile, which shows the tiles were decoded
        // and joined in order.
        assertEquals(1000 + 7 * 39 + 59, counts.getFitsImagePanel().getImagePixelDatum(39, 59));
        // The compressed header sets no BUNIT, and the viewer reports DN.
        assertEquals("DN", counts.getBUNIT());
        closeViewers();
        FitsImageViewer scaled = openFromMenu(noWcsImage);
        assertEquals(100 * 39 + 59, scaled.getFitsImagePanel().getImagePixelDatum(39, 59));

        // A text file and FITS files without image data, one of them of tables alone, whose error
        // dialog is closed here: nothing to load or view, and Thoth goes on.
        AtomicReference<JDialog> told = new AtomicReference<>();
        // A background thread watches for the error dialog while the loop below opens the panels,
        // and disposes the dialog once it is found. If none appears, waitFor times out, told stays
        // null and the assertNotNull below fails.
        new Thread(() -> {
            try {
                waitFor(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("No Image HDUs in FITS File")) {
                            told.set((JDialog) w);
                        }
                    }
                    return told.get() != null;
                });
                onEdt(() -> told.get().dispose());
            } catch (Exception e) {
                // no dialog: told stays null
            }
        }).start();
        for (Path file : new Path[] {notFits, emptyFits, keplerFile}) {
            closeViewers();
            JFrame panel = openFitsImageTablePanel(file);
            JLabel name = label(panel, file.toString());
            // The panel shows each rejected file as zero columns and zero rows in red, and
            // disables both buttons.
            assertTrue(name.getText().endsWith("(cols=0 ,rows=0)"));
            assertEquals(Color.RED, name.getForeground());
            assertFalse(button(panel.getContentPane(), "FITS Viewer").isEnabled());
            assertFalse(button(panel.getContentPane(), "Load Table").isEnabled());
        }
        assertNotNull(told.get());

        // From the File menu the text file opens no viewer.
        closeViewers();
        SwingUtilities.invokeLater(() -> thoth.actionPerformed(new ActionEvent(thoth, 0, "viewFitsImage")));
        choose(notFits);
        // A progress bar reaching 100 marks the end of the attempt, so the check for viewers comes
        // after loading has finished.
        waitFor(() -> thoth.getThothPanel().getProgressBar().getValue() == 100);
        assertTrue(showing("Thoth FITS-Image Viewer").isEmpty());
        assertTrue(thoth.getFrame().isShowing());
    }

    // ---- opening, as Thoth's menu and import windows do

    static FitsImageViewer openFromMenu(Path file) throws Exception
    {
        // Viewers already open are noted first, so the new one can be found as the difference.
        List<JFrame> before = showing("Thoth FITS-Image Viewer");
        SwingUtilities.invokeLater(() -> thoth.actionPerformed(new ActionEvent(thoth, 0, "viewFitsImage")));
        choose(file);
        AtomicReference<JFrame> frame = new AtomicReference<>();
        waitFor(() -> {
            List<JFrame> now = showing("Thoth FITS-Image Viewer");
            now.removeAll(before);
            frame.set(now.isEmpty() ? null : now.get(0));
            return frame.get() != null;
        });
        waitFor(() -> thoth.getThothPanel().getProgressBar().getValue() == 100);
        // An empty task on the event thread lets events queued before it run before the viewer is
        // read.
        onEdt(() -> { });
        return (FitsImageViewer) frame.get().getContentPane();
    }

    static JFrame openImporter(String format) throws Exception
    {
        onEdt(() -> thoth.getThothPanel().actionPerformed(new ActionEvent(thoth, 0, "import")));
        // waitForWindow returns the last showing frame whose title contains "Table".
        JFrame importer = waitForWindow("Table");
        onEdt(() -> button(importer.getContentPane(), format).doClick());
        return importer;
    }

    static JFrame openFitsImageTablePanel(Path file) throws Exception
    {
        JFrame importer = openImporter("FITS Image File");
        onEdt(() -> button(importer.getContentPane(), "Choose File").doClick());
        JFrame panel = waitForWindow("Load Table from FITS-Image File");
        SwingUtilities.invokeLater(() -> button(panel.getContentPane(), "Choose and Read Fits-Image File").doClick());
        choose(file);
        // The panel shows a label starting with the path once the file has been read.
        waitFor(() -> labels(panel, file.toString()).size() == 1);
        return panel;
    }

    /** Picks the file in the file chooser that the last action opened. */
    static void choose(Path file) throws Exception
    {
        // Polls every showing dialog for a file chooser, because the chooser opens asynchronously
        // after the action.
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog) {
                    JFileChooser c = find(w, JFileChooser.class, x -> true);
                    if (c != null) {
                        chooser.set(c);
                        return true;
                    }
                }
            }
            return false;
        });
        onEdt(() -> {
            chooser.get().setSelectedFile(file.toFile());
            chooser.get().approveSelection();
        });
    }

    // ---- reading the viewer

    static int rgb(FitsImageViewer viewer, int column, int row) throws Exception
    {
        // Paints the panel into an off-screen image of NX*mag x NY*mag and reads the top-left
        // point of the wanted pixel. Image row 0 is drawn at the bottom, so row r sits at y = (39
        // - r)*mag, e.g. row 0 at y 39 at 1x.
        return call(() -> {
            FitsImagePanel panel = viewer.getFitsImagePanel();
            int mag = viewer.getMagnification();
            BufferedImage shot = new BufferedImage(NX * mag, NY * mag, BufferedImage.TYPE_INT_RGB);
            panel.paintComponent(shot.createGraphics());
            return shot.getRGB(column * mag, (NY - 1 - row) * mag) & 0xFFFFFF;
        });
    }

    static int gray(int level)
    {
        // Repeats one level in red, green and blue, e.g. 127 gives 0x7F7F7F.
        return level * 0x010101;
    }

    static void act(FitsImageViewer viewer, String command) throws Exception
    {
        onEdt(() -> viewer.actionPerformed(new ActionEvent(viewer, 0, command)));
    }

    /** Moves the mouse to a point of the viewport, in magnified image pixels from its corner. */
    static void moveTo(FitsImageViewer viewer, int x, int y) throws Exception
    {
        onEdt(() -> {
            JScrollPane pane = viewer.getScrollPane();
            JViewport port = pane.getViewport();
            // The event is sent straight to each motion listener on the scroll pane, at the
            // viewport's offset in the pane plus the given point.
            for (java.awt.event.MouseMotionListener l : pane.getMouseMotionListeners()) {
                l.mouseMoved(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0,
                        port.getX() + x, port.getY() + y, 0, false));
            }
        });
    }

    static JTextField field(FitsImageViewer viewer, int index) throws Exception
    {
        // The two bound fields are found by tooltip. The lower bound comes first in component
        // order and the upper second.
        return call(() -> all(viewer, JTextField.class, f -> f.getToolTipText() != null
                && f.getToolTipText().contains("bound of image stretch")).get(index));
    }

    static float[] goodValuesSorted()
    {
        // Rebuilds the setup image without the viewer's help: the two blanks are skipped and the
        // bright pixel is kept, giving 2398 values. It must be kept in step with the setup image.
        float[] v = new float[NX * NY - 2];
        int n = 0;
        for (int i = 0; i < NY; i++) {
            for (int j = 0; j < NX; j++) {
                if (!(i == 5 && (j == 50 || j == 51))) {
                    v[n++] = i == 30 && j == 10 ? 50000f : 10 * i + j;
                }
            }
        }
        Arrays.sort(v);
        return v;
    }

    // ---- Swing helpers

    static JLabel label(Container root, String start) throws Exception
    {
        // Waits up to the waitFor limit for a label with that starting text, then returns the
        // first one in depth-first order.
        waitFor(() -> !labels(root, start).isEmpty());
        return labels(root, start).get(0);
    }

    static List<JLabel> labels(Container root, String start)
    {
        List<JLabel> found = all(root, JLabel.class, l -> l.getText() != null && l.getText().startsWith(start));
        // For a frame, the search falls back to the content pane when nothing was found from the
        // frame itself.
        if (root instanceof JFrame && found.isEmpty()) {
            found = all(((JFrame) root).getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().startsWith(start));
        }
        return found;
    }

    static AbstractButton button(Container root, String text)
    {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static JFrame waitForWindow(String titlePart) throws Exception
    {
        AtomicReference<JFrame> frame = new AtomicReference<>();
        waitFor(() -> {
            List<JFrame> s = showing(titlePart);
            // The last match in Window.getWindows order is returned.
            frame.set(s.isEmpty() ? null : s.get(s.size() - 1));
            return frame.get() != null;
        });
        return frame.get();
    }

    static List<JFrame> showing(String titlePart)
    {
        List<JFrame> frames = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().contains(titlePart)) {
                frames.add((JFrame) w);
            }
        }
        return frames;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
    {
        List<T> found = all(root, type, test);
        // Returns null when nothing matches, so callers that click the result fail with an
        // exception.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Depth-first: a component is listed before its own children, and every Container is searched
     * down to its leaves.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test)
    {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    static void onEdt(Runnable r) throws Exception
    {
        // invokeAndWait throws if it is called on the event thread itself, and wraps anything the
        // task throws in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T call(Callable<T> c) throws Exception
    {
        // Runs the Callable on the event thread and rethrows any Exception it threw on the calling
        // thread.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        onEdt(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // The condition is checked on the event thread every 50 ms for up to 20 seconds. After
        // that the test fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static Path write(String name, BasicHDU<?>... hdus) throws Exception
    {
        // HDUs are written in the order given, so a dummy primary HDU must come first when the
        // data belongs in an extension.
        Path file = home.resolve(name);
        Fits fits = new Fits();
        for (BasicHDU<?> h : hdus) {
            fits.addHDU(h);
        }
        try (BufferedFile out = new BufferedFile(file.toString(), "rw")) {
            fits.write(out);
        }
        return file;
    }
}
