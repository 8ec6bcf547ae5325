package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import edu.taldetor.ipac.apt.Projection;
import edu.taldetor.ipac.apt.Pt;
import nom.tam.fits.Header;

/** Pixel to sky through Thoth's WCS, and back to the pixel through the shared reverse projection. */
class SharedWcsRoundTripTest
{
    private static Header header(String ctype, Object... cards) throws Exception
    {
        Header h = new Header();
        h.addValue("CTYPE1", "RA---" + ctype, "");
        h.addValue("CTYPE2", "DEC--" + ctype, "");
        h.addValue("CRVAL1", 150.0, "");
        h.addValue("CRVAL2", 30.0, "");
        h.addValue("CRPIX1", 512.0, "");
        h.addValue("CRPIX2", 512.0, "");
        for (int k = 0; k < cards.length; k += 2) {
            h.addValue((String) cards[k], ((Number) cards[k + 1]).doubleValue(), "");
        }
        return h;
    }

    private static void assertRoundTrip(WCS wcs, double x, double y)
    {
        Pt sky = wcs.computeRaAndDec(x, y);
        Pt pixel = Projection.convertToPixelCoords(sky.getX(), sky.getY(), wcs.getProjectionParams());
        assertEquals(x, pixel.getX(), 1e-4);
        assertEquals(y, pixel.getY(), 1e-4);
    }

    @Test
    void tanWithCdMatrix() throws Exception
    {
        WCS wcs = new WCS(header("TAN", "CD1_1", -1e-4, "CD1_2", 2e-5, "CD2_1", 2e-5, "CD2_2", 1e-4));
        assertEquals(1, wcs.getMethod());
        Pt centre = wcs.computeRaAndDec(512, 512);
        assertEquals(150.0, centre.getX(), 1e-10);
        assertEquals(30.0, centre.getY(), 1e-10);
        assertRoundTrip(wcs, 100.5, 900.25);
        assertRoundTrip(wcs, 1024, 1);

        // East is left: 100 pixels along x (no rotation) is 0.01 degree west, 0.01/cos(30) in RA.
        WCS plain = new WCS(header("TAN", "CD1_1", -1e-4, "CD1_2", 0.0, "CD2_1", 0.0, "CD2_2", 1e-4));
        Pt west = plain.computeRaAndDec(612, 512);
        assertEquals(150.0 - Math.toDegrees(Math.atan(Math.toRadians(0.01) / Math.cos(Math.toRadians(30)))),
                west.getX(), 1e-9);
        // The opposite side of the sky has no place on a TAN image.
        assertNull(Projection.convertToPixelCoords(330.0, -30.0, plain.getProjectionParams()));
    }

    @Test
    void tanSipAndTpvDistortions() throws Exception
    {
        WCS wcs = new WCS(header("TAN-SIP", "CDELT1", -2e-4, "CDELT2", 2e-4, "CROTA2", 20.0,
                "A_ORDER", 2, "A_2_0", 2e-6, "A_0_2", -1e-6, "B_ORDER", 2, "B_1_1", 1.5e-6,
                "AP_ORDER", 2, "AP_2_0", -2e-6, "AP_0_2", 1e-6, "BP_ORDER", 2, "BP_1_1", -1.5e-6));
        assertEquals(4, wcs.getMethod());
        // The distortion moves the sky position: pixel 712 lies 0.08 pixel further out along x.
        Pt sky = wcs.computeRaAndDec(712, 512);
        WCS undistorted = new WCS(header("TAN", "CDELT1", -2e-4, "CDELT2", 2e-4, "CROTA2", 20.0));
        Pt moved = Projection.convertToPixelCoords(sky.getX(), sky.getY(), undistorted.getProjectionParams());
        assertEquals(712.08, moved.getX(), 1e-3);
        assertRoundTrip(wcs, 712, 512);
        assertRoundTrip(wcs, 350, 700);

        // TPV has no reverse terms, so the way back solves the PV polynomial.
        WCS tpv = new WCS(header("TPV", "CD1_1", -2e-4, "CD1_2", 0.0, "CD2_1", 0.0, "CD2_2", 2e-4,
                "PV1_1", 1.001, "PV1_4", 0.02, "PV2_1", 0.999, "PV2_5", -0.03, "PV2_11", 0.5));
        assertRoundTrip(tpv, 100, 950);
    }

    @Test
    void cartesianAndAitoffMapsAndTheirEdges() throws Exception
    {
        WCS car = new WCS(header("CAR", "CDELT1", -0.5, "CDELT2", 0.5));
        assertEquals(8, car.getMethod());
        assertRoundTrip(car, 400, 600);
        WCS ait = new WCS(header("AIT", "CD1_1", -0.5, "CD1_2", 0.0, "CD2_1", 0.0, "CD2_2", 0.5));
        assertEquals(9, ait.getMethod());
        assertRoundTrip(ait, 400, 600);
        // Outside the Aitoff ellipse there is no sky position.
        assertNull(ait.computeRaAndDec(512 + 400, 512 + 150));
        assertEquals("N/A, N/A", ait.computeRaAndDec(512 + 400, 512 + 150, 0));
    }
}
