package edu.taldetor.ipac.apt;

import java.io.File;
import java.io.IOException;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;

/**
 * Writes a 2-D image of 32-bit floats (BITPIX -32, which both callers set in the HDU) to a FITS
 * file with one (primary) HDU. The image size comes from the NAXIS1 (columns) and NAXIS2 (rows)
 * values of the given HDU; data[i][j] is the pixel in row i and column j. The directory of the file
 * is made when it does not exist, and an existing file is overwritten. The constructor does the
 * work.
 */
public class FitsFileWriter {

    public FitsFileWriter(HDU hdu, String file, float[][] data) {

        int naxis1 = hdu.getNAXIS1();
        int naxis2 = hdu.getNAXIS2();
        float[][] image = new float[naxis2][naxis1];
        for (int i = 0; i < naxis2; i++) System.arraycopy(data[i], 0, image[i], 0, naxis1);

        File outputFile = new File(file);
        File dir = outputFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        if (outputFile.exists()) outputFile.delete();

        try {
            Fits fits = new Fits();
            fits.addHDU(FitsFactory.hduFactory(image));
            fits.write(outputFile);
            fits.close();
            if (APT.verbose > 0) System.out.printf("FitsFileWriter: wrote %s (%d x %d)\n", file, naxis1, naxis2);
        } catch (FitsException fe) {
            System.err.printf("FitsFileWriter: cannot write %s: %s\n", file, fe.getMessage());
        } catch (IOException ioe) {
            System.err.printf("FitsFileWriter: cannot write %s: %s\n", file, ioe.getMessage());
        }
    }

}
