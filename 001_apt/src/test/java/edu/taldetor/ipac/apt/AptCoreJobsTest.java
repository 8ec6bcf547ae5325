/*
 * Writes a 300 x 200 float image with a TAN WCS into a temp directory, starts APT on it through
 * its command-line entry point, and then drives the main window from the test thread, checking
 * labels, colours, scroll positions, windows and dialog messages. The helpers run work on the
 * Swing event thread with invokeAndWait, search component trees for labels, frames and widgets,
 * and answer option panes from a daemon thread. All tests share the one window and tan.fits, so a
 * test that changes the loaded image or a setting puts it back before it ends.
 */
package edu.taldetor.ipac.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.BufferedFile;

/**
 * The image jobs of APT, run through the main window that APT.main builds from the command line.
 */
class AptCoreJobsTest {

    @TempDir
    static File dir;
    /**
     * Set once in startApt from APT's own frame; every test drives this same window.
     */
    static ControlJFrame cjf;
    static File tanFile;

    // A 300 x 200 image: value 100 + column + 0.1*row, pixel (X, Y) = (151, 101) set to 1234.5,
    // one NaN; TAN WCS with its reference pixel at (150.5, 100.5), 1 arcsec pixels.
    static float[][] tanData() {
        // Indexed [row][column], so 200 rows of 300 columns, and element [i][j] is pixel (X, Y) =
        // (j + 1, i + 1).
        float[][] d = new float[200][300];
        // Values run from 100 at row 0, column 0 up to 100 + 299 + 19.9 = 418.9, so the 1234.5
        // pixel is the maximum and 100 the minimum.
        for (int i = 0; i < 200; i++) for (int j = 0; j < 300; j++) d[i][j] = 100f + j + 0.1f*i;
        d[100][150] = 1234.5f;
        // With 300 x 200 = 60000 pixels, this one NaN leaves the 59999 samples that the histogram
        // test expects.
        d[5][5] = Float.NaN;
        return d;
    }

    static void write(File f, BasicHDU<?>... hdus) throws Exception {
        Fits fits = new Fits();
        // HDUs are written in the order given, so the first one becomes the primary HDU.
        for (BasicHDU<?> hdu : hdus) fits.addHDU(hdu);
        try (BufferedFile bf = new BufferedFile(f, "rw")) { fits.write(bf); }
    }

    /**
     * Sets user.home to the test class's temp dir before APT reads its preferences. APT keeps the
     * preferences it read first (perhaps under another test class's home) for the whole run, so
     * the scratch directory is set to the temp dir as well.
     */
    static void useHome(File home) {
        // Has to run before APT first reads its preferences, which is why startApt calls it before
        // APT.main.
        System.setProperty("user.home", home.getAbsolutePath());
        APT.getProperties().setProperty("scratchDir", home.getAbsolutePath());
    }

    @BeforeAll
    static void startApt() throws Exception {
        useHome(dir);
        tanFile = new File(dir, "tan.fits");
        BasicHDU<?> hdu = Fits.makeHDU(tanData());
        Header h = hdu.getHeader();
        h.addValue("BUNIT", "MJy/sr", "");
        h.addValue("CTYPE1", "RA---TAN", "");
        h.addValue("CTYPE2", "DEC--TAN", "");
        h.addValue("CRPIX1", 150.5, "");
        h.addValue("CRPIX2", 100.5, "");
        // 150 degrees of R.A. is 150/15 = 10 hours, the 10h00m00s that the readout test measures
        // from.
        h.addValue("CRVAL1", 150.0, "");
        h.addValue("CRVAL2", 2.0, "");
        // One arcsecond per pixel, with R.A. falling as X rises; pixel X = 151 is 0.5 pixel past
        // CRPIX1, about 0.5/cos(2 deg) = 0.5003 arcsec = 0.033 s of R.A., which gives
        // 09h59m59.967s.
        h.addValue("CD1_1", -1.0/3600., "");
        h.addValue("CD1_2", 0.0, "");
        h.addValue("CD2_1", 0.0, "");
        h.addValue("CD2_2", 1.0/3600., "");
        write(tanFile, hdu);

        // Runs APT the same way as the command line, with the image path as its only argument.
        APT.main(new String[] {tanFile.getAbsolutePath()});
        // Polls up to 200 times at 100 ms, about 20 s, until the frame exists and holds an image;
        // because of the short-circuit, getNumImages is only called once the frame is non-null.
        for (int k = 0; k < 200 && (APT.getControlJFrame() == null || onEdt(() -> APT.getControlJFrame().getNumImages()) == 0); k++) {
            Thread.sleep(100);
        }
        cjf = APT.getControlJFrame();
        // If the wait ran out this fails, and so every test of the class fails with it.
        assertNotNull(cjf);
    }

    @AfterAll
    static void stopApt() throws Exception {
        // Disposes every window, including the comparator, level and dialog windows that tests
        // opened, on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    /**
     * Must not be called from the event thread itself, since invokeAndWait refuses that; the
     * callable's result or checked exception is carried back to the test thread.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<T>();
        AtomicReference<Exception> e = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try { r.set(c.call()); } catch (Exception ex) { e.set(ex); }
        });
        // Rethrows the callable's own exception unwrapped, so a test sees the real cause.
        if (e.get() != null) throw e.get();
        return r.get();
    }

    static void action(String command) throws Exception {
        // Calls the frame's listener directly with the command string, so no button or menu item
        // has to be found or be visible.
        SwingUtilities.invokeAndWait(() -> cjf.actionPerformed(new ActionEvent(cjf, ActionEvent.ACTION_PERFORMED, command)));
    }

    /**
     * Depth-first in getComponents order, with a parent before its children; tests that take
     * get(0) or get(1) of JComboBox depend on this order.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            // Every Swing component is a Container, so the search also goes inside panels, scroll
            // panes and combo boxes.
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    static String label(Container c, String start) {
        // Returns the first label in search order whose text starts with the prefix, or null when
        // none matches.
        for (JLabel l : find(c, JLabel.class)) if (l.getText() != null && l.getText().startsWith(start)) return l.getText();
        return null;
    }

    static JFrame frame(String titleStart) {
        for (Window w : Window.getWindows()) {
            // Only showing JFrames count, so a frame that has been disposed is not found again.
            if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().startsWith(titleStart)) return (JFrame) w;
        }
        return null;
    }

    /**
     * Answers the next option pane that pops up (on the event thread) by choosing option k of its
     * list, or just closing it when k is negative; returns its message.
     */
    static Thread answerDialog(int k, AtomicReference<String> message) {
        Thread t = new Thread(() -> {
            // Polls up to 300 times at 100 ms, about 30 s; if no option pane shows in that time
            // the thread ends and the message stays unset.
            for (int n = 0; n < 300; n++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        List<JOptionPane> panes = find((JDialog) w, JOptionPane.class);
                        // A showing dialog without an option pane is passed over.
                        if (panes.isEmpty()) continue;
                        JOptionPane pane = panes.get(0);
                        message.set(String.valueOf(pane.getMessage()));
                        try {
                            SwingUtilities.invokeAndWait(() -> {
                                // Choosing works on a pane that offers a list of selection values;
                                // with k negative the input value is left as it is.
                                if (k >= 0) pane.setInputValue(pane.getSelectionValues()[k]);
                                // Hiding the modal dialog ends its modal loop, so the call on the
                                // event thread that showed it returns.
                                w.setVisible(false);
                            });
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // Only the first pane found is answered; a test that expects two dialogs
                        // has to start two threads.
                        return;
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        // A daemon thread that is still polling does not keep the JVM running after the tests.
        t.setDaemon(true);
        t.start();
        return t;
    }

    static boolean load(File f, int task) throws Exception {
        AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
        // invokeLater lets the test thread poll instead of block, so a dialog shown during loading
        // can be answered from another thread.
        SwingUtilities.invokeLater(() -> ok.set(cjf.loadImage(f.getAbsolutePath(), task)));
        // After about 30 s without a result ok.get() is still null, and unboxing it in the return
        // throws a NullPointerException.
        for (int n = 0; n < 300 && ok.get() == null; n++) Thread.sleep(100);
        return ok.get();
    }

    @Test
    void commandLineImageReadoutShowsPixelRaDecAndValue() throws Exception {
        String[] labels = onEdt(() -> {
            // Pixel (X, Y) = (151, 101) is row 100, column 150 of the image.
            int[] xy = cjf.getControlState().calcCursorCoords(100, 150);
            cjf.updateMousePosition(xy[0], xy[1]);
            Container c = cjf.getContentPane();
            return new String[] {label(c, "Pixel (X, Y)"), label(c, "(R.A., Dec.)"), label(c, "Pixel value"),
                                 cjf.getMagnifiedImage().getFluxStringAtCursorPosition()};
        });
        assertEquals("Pixel (X, Y) = 151, 101", labels[0]);
        // Half a pixel (0.5 arcsec) east and north of CRVAL = (10h00m00s, +02d00m00s).
        assertEquals("(R.A., Dec.) = 09h59m59.967s +02d00m00.50s", labels[1]);
        // The label shows the value in plain form, while the magnified image formats the same
        // value with four decimals in exponent form.
        assertEquals("Pixel value = +1234.5 MJy/sr", labels[2]);
        assertEquals("Pixel value = +1.2345e+03 MJy/sr", labels[3]);
    }

    @Test
    void stretchColorTableAndDynamicRange() throws Exception {
        double[] limits = onEdt(() -> {
            ControlState cs = cjf.getControlState();
            // Min./Max.: the data range (the NaN is left out).
            double min = cs.getStretchMin(), max = cs.getStretchMax();
            // The first combo box in search order is the dynamic-range chooser; the second, used
            // below, is the stretch type.
            JComboBox<?> range = find(cjf.getContentPane(), JComboBox.class).get(0);
            // Selecting a range recomputes the stretch limits, which must then equal the
            // calculator's 1st and 99th percentiles.
            range.setSelectedItem("1%/99%");
            return new double[] {min, max, cs.getStretchMin(), cs.getStretchMax(),
                                 cjf.getImageCalculator().getImagePercentile1(), cjf.getImageCalculator().getImagePercentile99()};
        });
        assertEquals(100.0, limits[0], 1e-4);
        assertEquals(1234.5, limits[1], 1e-4);
        assertEquals(limits[4], limits[2], 1e-9);
        assertEquals(limits[5], limits[3], 1e-9);

        int[] colors = onEdt(() -> {
            // The brightest pixel is white, and black once the colour table is inverted.
            int before = new PixelAttributes(cjf).getColor(100, 150) & 0xffffff;
            JCheckBox invert = find(cjf.getContentPane(), JCheckBox.class).stream()
                .filter(b -> b.getText().startsWith("Invert")).findFirst().get();
            invert.doClick();
            int after = new PixelAttributes(cjf).getColor(100, 150) & 0xffffff;
            // The second click undoes the inversion, so later tests see the colour table as
            // before.
            invert.doClick();
            JComboBox<?> type = find(cjf.getContentPane(), JComboBox.class).get(1);
            type.setSelectedItem("logarithmic");
            // Pixel (row 100, column 10) holds 100 + 10 + 10 = 120, about 1.8% of the way from 100
            // to 1234.5, near the faint end.
            int logMid = new PixelAttributes(cjf).getColor(100, 10) & 0xff;
            type.setSelectedItem("linear");
            int linMid = new PixelAttributes(cjf).getColor(100, 10) & 0xff;
            return new int[] {before, after, logMid, linMid};
        });
        assertEquals(0xffffff, colors[0]);
        assertEquals(0, colors[1]);
        // The logarithmic stretch lifts the faint end above the linear one.
        assertTrue(colors[2] > colors[3], colors[2] + " <= " + colors[3]);
        // Puts the range chooser back to its first entry, which gives the 100 to 1234.5 limits
        // that the colour-table level test expects.
        onEdt(() -> { ((JComboBox<?>) find(cjf.getContentPane(), JComboBox.class).get(0)).setSelectedIndex(0); return null; });
    }

    @Test
    void zoomScrollAndThumbnailClick() throws Exception {
        action("zoomIn");
        // After the two zoom steps the test expects magnification 4, so the 300-column image is
        // 300 x 4 = 1200 screen pixels wide.
        action("zoomIn");
        // A thumbnail click has the pointer over the thumbnail, not over the image, where it
        // would follow the image's scroll and name its own pixel.
        Point over = onEdt(() -> {
            ThumbnailImagePanel t = find(cjf.getContentPane(), ThumbnailImagePanel.class).get(0);
            Point p = t.getLocationOnScreen();
            return new Point(p.x + t.getWidth()/2, p.y + t.getHeight()/2);
        });
        // Moves the real pointer, which needs a display; the test cannot run headless.
        Robot robot = new Robot();
        robot.mouseMove(over.x, over.y);
        robot.waitForIdle();
        int[] r = onEdt(() -> {
            ThumbnailImagePanel t = find(cjf.getContentPane(), ThumbnailImagePanel.class).get(0);
            Thumbnail thumbnail = t.getThumbnail();
            // The 300 x 200 image has a 200 x 133 thumbnail; click its column 160 and row 120.
            int x = t.getPad() + 160, y = thumbnail.getThumbnailHeight() - 1 - 120 + t.getPad();
            // The click is dispatched straight to the panel, so the real pointer stays where the
            // Robot put it.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false));
            return new int[] {cjf.getControlState().getMagnification(), cjf.getImageJPanel().getPreferredSize().width,
                              cjf.getHorizontalScrollBar().getValue(), cjf.getVerticalScrollBar().getValue(),
                              (int) Math.round(160*thumbnail.getFactorX()) + 1, (int) Math.round(120*thumbnail.getFactorY()) + 1};
        });
        assertEquals(4, r[0]);
        assertEquals(1200, r[1]);
        assertEquals(241, r[4]);
        assertEquals(182, r[5]);
        // Centred on that pixel, near the right and top of the image: scrolled right, not down.
        assertTrue(r[2] > 0, "horizontal scroll " + r[2]);
        // Y = 182 of 200 lies near the top of the image, which is already shown at the top of the
        // view, so there is no vertical scroll.
        assertEquals(0, r[3]);
        assertEquals("Pixel (X, Y) = 241, 182", onEdt(() -> label(cjf.getContentPane(), "Pixel (X, Y)")));
        assertEquals("Pixel (X, Y) = 241, 182", onEdt(() -> cjf.getMagnifiedImage().getPositionStringAtCursorPosition()));
        // Puts the magnification back to 1 for the other tests.
        action("zoom1");
    }

    @Test
    void comparisonImageBlinkAndSideBySide() throws Exception {
        File b = new File(dir, "b.fits");
        float[][] d = tanData();
        // The copy differs only in the bright pixel and has no BUNIT card, so its value is shown
        // in DN.
        d[100][150] = 99.f;
        write(b, Fits.makeHDU(d));
        // Task 2 adds the file as a second image, as the count of 2 shows; task 0 further down
        // replaces the images, leaving one.
        assertTrue(load(b, 2));
        assertEquals(2, (int) onEdt(() -> cjf.getNumImages()));

        action("blink");
        // Waits long enough for the blink to switch to the second image; the index is read before
        // the second action stops the blink and returns it to 0.
        Thread.sleep(1500);
        int blinkIndex = onEdt(() -> cjf.getBlinkIndex());
        action("blink");
        assertEquals(1, blinkIndex);
        assertEquals(0, (int) onEdt(() -> cjf.getBlinkIndex()));

        action("compare");
        String[] flux = onEdt(() -> {
            // Puts the cursor on the bright pixel (row 100, column 150), which holds 1234.5 in
            // tan.fits and 99 in b.fits.
            cjf.showCursorPosition(100, 150);
            JFrame comparator = frame("Image Comparator");
            // The prefixes tell the two images apart: "+1.2" only matches 1.2345e+03 and "+9.9"
            // only matches 9.9000e+01.
            return new String[] {label(comparator.getContentPane(), "Pixel value = +1.2"),
                                 label(comparator.getContentPane(), "Pixel value = +9.9")};
        });
        assertEquals("Pixel value = +1.2345e+03 MJy/sr", flux[0]);
        assertEquals("Pixel value = +9.9000e+01 DN", flux[1]);
        assertTrue(load(tanFile, 0));
        assertEquals(1, (int) onEdt(() -> cjf.getNumImages()));
    }

    @Test
    void colorTableLevelsWindow() throws Exception {
        action("colorTableLevels");
        List<String> levels = onEdt(() -> {
            List<String> texts = new ArrayList<String>();
            for (JLabel l : find(frame("Color-Table Levels").getContentPane(), JLabel.class)) texts.add(l.getText().trim());
            // Disposed in the same event-thread call, so the window is gone before the next test
            // runs.
            frame("Color-Table Levels").dispose();
            return texts;
        });
        // 24 gray levels spanning the stretch (Min./Max.: 100 to 1234.5), lowest first.
        assertEquals(24, levels.size());
        // 24 levels over 1234.5 - 100 = 1134.5 make a step of 47.27, so the first level ends at
        // 147.27 and the last starts at 1187.2 and is closed at the top.
        assertEquals("[ 100.000, 147.27 ) MJy/sr", levels.get(0));
        assertEquals("[ 1187.2, 1234.5 ] MJy/sr", levels.get(23));
    }

    @Test
    void fitsHeaderOfTheImageReadLast() throws Exception {
        // Loads tan.fits again first, so the header shown is that of tan.fits whatever earlier
        // tests loaded.
        assertTrue(load(tanFile, 0));
        action("fitsHeader");
        String header = onEdt(() -> find(frame("FITS Header").getContentPane(), JTextArea.class).get(0).getText());
        assertTrue(header.contains("tan.fits") && header.contains("CTYPE1  = 'RA---TAN'"), header);
        onEdt(() -> { frame("FITS Header").dispose(); return null; });
    }

    @Test
    void imageHistogramAndStatistics() throws Exception {
        action("imageHistogram");
        String stats = onEdt(() -> find(frame("Image Histogram").getContentPane(), JTextArea.class).get(0).getText());
        // 60000 pixels less the one NaN leaves 59999 samples.
        assertTrue(stats.contains("Samples & NaNs/Infs       = 59999, 1"), stats);
        assertTrue(stats.contains("Min. & Max.               = 100.000000, 1234.500000"), stats);
        onEdt(() -> { frame("Image Histogram").dispose(); return null; });
    }

    @Test
    void fileThatIsNotFitsIsReportedAndTheImageStays() throws Exception {
        // Named like a FITS file but holding plain text.
        File text = new File(dir, "notfits.fits");
        try (PrintWriter pw = new PrintWriter(text)) {
            for (int i = 0; i < 50; i++) pw.println("This is a text file, not a FITS image.");
        }
        AtomicReference<String> message = new AtomicReference<String>();
        // A negative answer just closes the error message that the failed load shows.
        Thread answer = answerDialog(-1, message);
        assertFalse(load(text, 0));
        answer.join();
        assertTrue(message.get().contains("not a FITS file or has no image data"), message.get());
        // The failed load leaves tan.fits as the primary image and the image status at 1.
        assertEquals(tanFile.getAbsolutePath(), onEdt(() -> cjf.getPrimaryImageFullFilename()));
        assertEquals(1, ImageInitialize.getImageStatus());
    }

    @Test
    void chosenHduAndImagePlaneAreRead() throws Exception {
        File two = new File(dir, "two.fits");
        // Two HDUs of different sizes, a 30 x 20 primary and a 40 x 25 extension with 7 at row 3,
        // column 4, so the size and the value show which HDU was read.
        float[][] a = new float[20][30], b2 = new float[25][40];
        b2[3][4] = 7.f;
        BasicHDU<?> h1 = Fits.makeHDU(a), h2 = Fits.makeHDU(b2);
        h2.getHeader().addValue("EXTNAME", "SECOND", "");
        write(two, h1, h2);
        AtomicReference<String> message = new AtomicReference<String>();
        // Answers the HDU choice with entry 1 of the list, which should be the second HDU.
        Thread answer = answerDialog(1, message);
        assertTrue(load(two, 0));
        answer.join();
        assertEquals(1, (int) onEdt(() -> cjf.getReadFitsFile().getSelectedHduIndex()));
        assertEquals(40, (int) onEdt(() -> cjf.getReadFitsFile().getHDU().getNAXIS1()));
        assertEquals(7.0, onEdt(() -> cjf.getImageCalculator().getImagePixelDatum(3, 4)), 0.);

        File cube = new File(dir, "cube.fits");
        // Three planes of 10 x 12 with 42 only on plane 2, at row 1, column 2; answering entry 2
        // should select that plane.
        float[][][] c = new float[3][10][12];
        c[2][1][2] = 42.f;
        write(cube, Fits.makeHDU(c));
        answer = answerDialog(2, message);
        assertTrue(load(cube, 0));
        answer.join();
        assertEquals(2, (int) onEdt(() -> cjf.getReadFitsFile().getSelectedImagePlane()));
        assertEquals(42.0, onEdt(() -> cjf.getImageCalculator().getImagePixelDatum(1, 2)), 0.);
        // Puts tan.fits back as the only image for the tests that follow.
        assertTrue(load(tanFile, 0));
    }

}
