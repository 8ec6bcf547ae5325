package edu.taldetor.ipac.apt;

import java.io.File;
import java.io.IOException;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;

/**
 * Writes a 2-D image to a FITS file with one (primary) HDU. The data type and the image size come
 * from the BITPIX, NAXIS1 (columns) and NAXIS2 (rows) values of the given HDU; data[i][j] is the
 * pixel in row i and column j. Integer types take the rounded values. The directory of the file is
 * made when it does not exist, and an existing file is overwritten. The constructor does the work.
 */
public class FitsFileWriter {

    public FitsFileWriter(HDU hdu, String file, float[][] data) {

        int naxis1 = hdu.getNAXIS1();
        int naxis2 = hdu.getNAXIS2();
        int bitpix = hdu.getBitPix();

        Object image;
        if (bitpix == -64) {
            double[][] a = new double[naxis2][naxis1];
            for (int i = 0; i < naxis2; i++) for (int j = 0; j < naxis1; j++) a[i][j] = data[i][j];
            image = a;
        } else if (bitpix == 8) {
            byte[][] a = new byte[naxis2][naxis1];
            for (int i = 0; i < naxis2; i++) for (int j = 0; j < naxis1; j++) a[i][j] = (byte) Math.round(data[i][j]);
            image = a;
        } else if (bitpix == 16) {
            short[][] a = new short[naxis2][naxis1];
            for (int i = 0; i < naxis2; i++) for (int j = 0; j < naxis1; j++) a[i][j] = (short) Math.round(data[i][j]);
            image = a;
        } else if (bitpix == 32) {
            int[][] a = new int[naxis2][naxis1];
            for (int i = 0; i < naxis2; i++) for (int j = 0; j < naxis1; j++) a[i][j] = Math.round(data[i][j]);
            image = a;
        } else if (bitpix == 64) {
            long[][] a = new long[naxis2][naxis1];
            for (int i = 0; i < naxis2; i++) for (int j = 0; j < naxis1; j++) a[i][j] = Math.round((double) data[i][j]);
            image = a;
        } else {
            // BITPIX -32, 32-bit floats.
            float[][] a = new float[naxis2][naxis1];
            for (int i = 0; i < naxis2; i++) System.arraycopy(data[i], 0, a[i], 0, naxis1);
            image = a;
        }

        File outputFile = new File(file);
        File dir = outputFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        if (outputFile.exists()) outputFile.delete();

        try {
            Fits fits = new Fits();
            fits.addHDU(FitsFactory.hduFactory(image));
            fits.write(outputFile);
            fits.close();
            if (APT.verbose > 0) System.out.printf("FitsFileWriter: wrote %s (BITPIX = %d, %d x %d)\n", file, bitpix, naxis1, naxis2);
        } catch (FitsException fe) {
            System.err.printf("FitsFileWriter: cannot write %s: %s\n", file, fe.getMessage());
        } catch (IOException ioe) {
            System.err.printf("FitsFileWriter: cannot write %s: %s\n", file, ioe.getMessage());
        }
    }

}
