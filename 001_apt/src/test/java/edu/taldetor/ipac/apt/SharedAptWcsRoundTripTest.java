/*
 * Writes three 64x64 float FITS images that share RA/DEC reference values (210, -45) at reference
 * pixel (32, 32), loads each into a ControlJFrame on the Swing event thread, and keeps the primary
 * image's WCS. The assertions then take pixels to the sky with computeRaAndDec and back with
 * Projection.convertToPixelCoords, and expect the starting pixel within 1e-4.
 */
package edu.taldetor.ipac.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.BufferedFile;

/** APT reads a FITS image; its WCS takes a pixel to the sky and Projection takes it back. */
class SharedAptWcsRoundTripTest
{
    /**
     * The cards are alternating name/value pairs: an odd count throws at cards[k + 1], and a value
     * that is not a Number throws ClassCastException. Every value is written as a double, so
     * A_ORDER 2 becomes 2.0.
     */
    private static File writeImage(File dir, String name, String ctype, Object... cards) throws Exception
    {
        BasicHDU<?> hdu = Fits.makeHDU(new float[64][64]);
        Header h = hdu.getHeader();
        h.addValue("CTYPE1", "RA---" + ctype, "");
        h.addValue("CTYPE2", "DEC--" + ctype, "");
        h.addValue("CRVAL1", 210.0, "");
        h.addValue("CRVAL2", -45.0, "");
        h.addValue("CRPIX1", 32.0, "");
        h.addValue("CRPIX2", 32.0, "");
        for (int k = 0; k < cards.length; k += 2) {
            h.addValue((String) cards[k], ((Number) cards[k + 1]).doubleValue(), "");
        }
        File file = new File(dir, name);
        Fits fits = new Fits();
        fits.addHDU(hdu);
        // The try-with-resources closes the file after writing.
        try (BufferedFile out = new BufferedFile(file, "rw")) {
            fits.write(out);
        }
        return file;
    }

    private static void assertRoundTrip(WCS wcs, double x, double y)
    {
        Pt sky = wcs.computeRaAndDec(x, y);
        Pt pixel = Projection.convertToPixelCoords(sky.getX(), sky.getY(), wcs.getProjectionParams());
        assertEquals(x, pixel.getX(), 1e-4);
        assertEquals(y, pixel.getY(), 1e-4);
    }

    @Test
    void tanCdSipAndCartesianImages(@TempDir File home) throws Exception
    {
        // JUnit deletes the @TempDir after the test, and user.home is pointed at it before any
        // frame is built.
        System.setProperty("user.home", home.getAbsolutePath());
        // The CD matrix has off-diagonal terms, so the round trip also covers a rotated, skewed
        // pixel grid. 2.8e-4 degrees is about one arcsecond per pixel.
        File cd = writeImage(home, "cd.fits", "TAN",
                "CD1_1", -2.8e-4, "CD1_2", 0.5e-4, "CD2_1", 0.5e-4, "CD2_2", 2.8e-4);
        // The AP/BP inverse terms have the opposite sign to A/B. At (60, 3), offsets from CRPIX
        // are about 28 and -29, giving 784 * 3e-5 ≈ 0.024 and 841 * -2e-5 ≈ -0.017 pixel of
        // distortion.
        File sip = writeImage(home, "sip.fits", "TAN-SIP",
                "CD1_1", -2.8e-4, "CD1_2", 0.0, "CD2_1", 0.0, "CD2_2", 2.8e-4,
                "A_ORDER", 2, "A_2_0", 3e-5, "B_ORDER", 2, "B_0_2", -2e-5,
                "AP_ORDER", 2, "AP_2_0", -3e-5, "BP_ORDER", 2, "BP_0_2", 2e-5);
        // At 0.5 degrees per pixel, pixel (2, 63) lies about 30 and 31 pixels from CRPIX, or
        // roughly 15 and 15.5 degrees.
        File car = writeImage(home, "car.fits", "CAR", "CDELT1", -0.5, "CDELT2", 0.5);

        // An array, because the lambda cannot assign to locals.
        WCS[] wcs = new WCS[3];
        // invokeAndWait blocks until the lambda ends, so all three entries are set before the
        // assertions below.
        SwingUtilities.invokeAndWait(() -> {
            APT.getProperties().setProperty("scratchDir", home.getAbsolutePath());
            ControlJFrame frame = new ControlJFrame();
            // Each loadImage replaces the primary image, so its WCS is read right after each load.
            frame.loadImage(cd.getAbsolutePath(), 0);
            wcs[0] = frame.getPrimaryImageWCS();
            frame.loadImage(sip.getAbsolutePath(), 0);
            wcs[1] = frame.getPrimaryImageWCS();
            frame.loadImage(car.getAbsolutePath(), 0);
            wcs[2] = frame.getPrimaryImageWCS();
            frame.dispose();
        });

        assertEquals(1, wcs[0].getMethod());
        assertEquals(1001, wcs[0].getProjectionParams().maptype);
        // The reference pixel must map exactly to CRVAL1.
        assertEquals(210.0, wcs[0].computeRaAndDec(32, 32).getX(), 1e-10);
        assertRoundTrip(wcs[0], 5, 60);
        assertEquals(3, wcs[1].getMethod());
        assertRoundTrip(wcs[1], 60, 3);
        assertRoundTrip(wcs[1], 10, 50);
        // A CAR image is taken back as CAR, not as TAN.
        assertEquals(1005, wcs[2].getProjectionParams().maptype);
        assertRoundTrip(wcs[2], 2, 63);
    }
}
