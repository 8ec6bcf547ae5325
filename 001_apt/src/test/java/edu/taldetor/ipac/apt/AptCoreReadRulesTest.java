/*
 * Writes small FITS files into a temp directory and reads them through ImageInitialize without a
 * main window, then checks what HDU, ReadFitsFile and WCS report. The tests cover which WCS
 * keywords are flagged present and which method WCS then uses, BSCALE and BZERO scaling of integer
 * data, the central sub-image kept when an image exceeds maximumImageSize, and a null HDU with a
 * message for files without image data. Files are written with AptCoreJobsTest.write, and dialogs
 * raised while reading are answered by AptCoreJobsTest.answerDialog.
 */
package edu.taldetor.ipac.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;

/**
 * The rules of HDU and ReadFitsFile that reading an image rests on: keyword presence for the WCS,
 * scaled integer data, the sub-image of a large image, and files without image data.
 */
class AptCoreReadRulesTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void home() throws Exception {
        // Points the home and scratch directories at this class's temp directory before anything
        // is read.
        AptCoreJobsTest.useHome(dir);
    }

    static ReadFitsFile read(File f) {
        // Built with null, so the image is read with no main window.
        ImageInitialize imageInitialize = new ImageInitialize(null);
        imageInitialize.readImage(f.getAbsolutePath());
        return imageInitialize.getReadFitsFile();
    }

    static File write(String name, BasicHDU<?> hdu) throws Exception {
        File f = new File(dir, name);
        AptCoreJobsTest.write(f, hdu);
        return f;
    }

    @Test
    void keywordsSetFromTheHeaderAreMarkedPresentForTheWcs() throws Exception {
        BasicHDU<?> cd = Fits.makeHDU(new float[10][10]);
        Header h = cd.getHeader();
        h.addValue("CTYPE1", "RA---TAN", "");
        h.addValue("CTYPE2", "DEC--TAN", "");
        h.addValue("CRPIX1", 5.0, "");
        h.addValue("CRPIX2", 5.0, "");
        h.addValue("CRVAL1", 10.0, "");
        h.addValue("CRVAL2", -20.0, "");
        h.addValue("CD1_1", -1.e-4, "");
        h.addValue("CD1_2", 0.0, "");
        h.addValue("CD2_1", 0.0, "");
        h.addValue("CD2_2", 1.e-4, "");
        h.addValue("PV1_1", 1.0, "");
        ReadFitsFile rff = read(write("cd.fits", cd));
        HDU hdu = rff.getHDU();
        // CD1_2 is flagged present and CDELT1 absent; a CD matrix gives method 1, CDELT cards
        // alone give method 2, and no WCS cards give method 0.
        assertEquals(1, hdu.getIsCd1_2());
        assertEquals(0, hdu.getIsCdelt1());
        assertEquals("RA---TAN", hdu.getCtype1());
        // A card's value comes back as a string, and a card the header lacks comes back as null.
        assertEquals("1.0", hdu.getHeaderCard("PV1_1"));
        assertNull(hdu.getHeaderCard("PV2_1"));
        assertEquals(1, new WCS(rff).getMethod());

        BasicHDU<?> cdelt = Fits.makeHDU(new float[10][10]);
        h = cdelt.getHeader();
        h.addValue("CTYPE1", "RA---TAN", "");
        h.addValue("CTYPE2", "DEC--TAN", "");
        h.addValue("CRPIX1", 5.0, "");
        h.addValue("CRPIX2", 5.0, "");
        h.addValue("CRVAL1", 10.0, "");
        h.addValue("CRVAL2", -20.0, "");
        h.addValue("CDELT1", -1.e-4, "");
        h.addValue("CDELT2", 1.e-4, "");
        assertEquals(2, new WCS(read(write("cdelt.fits", cdelt))).getMethod());

        ReadFitsFile none = read(write("none.fits", Fits.makeHDU(new float[10][10])));
        assertEquals(0, none.getHDU().getIsCtype1());
        assertEquals(0, new WCS(none).getMethod());
    }

    @Test
    void integerDataAreScaledWithBscaleAndBzero() throws Exception {
        short[][] s = new short[4][6];
        s[2][3] = -100;
        BasicHDU<?> hdu = Fits.makeHDU(s);
        hdu.getHeader().addValue("BSCALE", 0.5, "");
        hdu.getHeader().addValue("BZERO", 32768.0, "");
        HDU read = read(write("scaled.fits", hdu)).getHDU();
        assertEquals(1, read.getIsBZERO());
        // The stored -100 is scaled to 0.5 x (-100) + 32768 = 32718, and a stored 0 to 32768.
        assertEquals(32768. - 50., read.getImageArray().getImagePixelValue(2, 3), 0.);
        assertEquals(32768., read.getImageArray().getImagePixelValue(0, 0), 0.);
    }

    @Test
    void aLargeImageIsReadAsItsCentralSubImage() throws Exception {
        float[][] d = new float[30][40];
        for (int i = 0; i < 30; i++) for (int j = 0; j < 40; j++) d[i][j] = 100*i + j;
        File f = write("large.fits", Fits.makeHDU(d));
        String max = APT.getProperties().getProperty("maximumImageSize");
        // Lowered to 20 and restored in the finally block, so other tests keep the limit even if
        // the read throws.
        APT.getProperties().setProperty("maximumImageSize", "20");
        AtomicReference<String> message = new AtomicReference<String>();
        Thread answer = AptCoreJobsTest.answerDialog(-1, message);
        HDU hdu;
        try {
            hdu = read(f).getHDU();
        } finally {
            APT.getProperties().setProperty("maximumImageSize", max);
        }
        answer.join();
        assertTrue(message.get().contains("central 20 x 20 pixels"), message.get());
        // The centre 20 x 20 of 40 columns by 30 rows starts at column (40 - 20)/2 = 10 and row
        // (30 - 20)/2 = 5.
        assertEquals(10, hdu.get_jImageFirst());
        assertEquals(5, hdu.get_iImageFirst());
        assertEquals(20, hdu.get_iImageSize());
        // Sub-image pixel (0, 0) is image row 5, column 10.
        assertEquals(510., hdu.getImageArray().getImagePixelValue(0, 0), 0.);
        // Sub-image pixel (19, 19) is image row 5 + 19 = 24, column 10 + 19 = 29.
        assertEquals(100*24 + 29, hdu.getImageArray().getImagePixelValue(19, 19), 0.);
    }

    @Test
    void filesWithoutImageDataAreReportedWithoutEndingTheProgram() throws Exception {
        // A FITS file with a header and no data, and a text file named like a compressed image (a
        // plain text file is AptCoreJobsTest's).
        File empty = new File(dir, "empty.fits");
        StringBuilder header = new StringBuilder();
        for (String card : new String[] {"SIMPLE  =                    T", "BITPIX  =                    8",
                                         "NAXIS   =                    0", "END"}) {
            // Each card is padded to 80 characters, and the whole header below to one 2880-byte
            // record; NAXIS = 0 means no data follows.
            header.append(String.format("%-80s", card));
        }
        java.nio.file.Files.write(empty.toPath(), String.format("%-2880s", header).getBytes("US-ASCII"));
        File fz = new File(dir, "text.fz");
        try (PrintWriter pw = new PrintWriter(fz)) {
            for (int i = 0; i < 50; i++) pw.println("not FITS");
        }
        for (File f : new File[] {empty, fz}) {
            AtomicReference<String> message = new AtomicReference<String>();
            Thread answer = AptCoreJobsTest.answerDialog(-1, message);
            // Both files must give a null HDU together with the no-image message, not end the
            // program.
            assertNull(read(f).getHDU(), f.getName());
            answer.join();
            assertTrue(message.get().contains("not a FITS file or has no image data"), f + ": " + message.get());
        }
    }

}
