package edu.taldetor.ipac.apt;

import java.util.Arrays;

/**
 * Forced PSF photometry of the primary image at a given position (no centroiding).
 * <br>
 * The PSF is a stampSize x stampSize grid, psf[i][j] in row i and column j, centred on the pixel
 * (stampSize/2, stampSize/2) counted from 0 (pixel (13, 13) of a 25x25 stamp, counted from 1). It
 * is scaled to unit sum and shifted, by bilinear interpolation, to the fractional position. The
 * local background B and the noise per pixel s are the median and the scaled median absolute
 * deviation of the good pixels in the square ring around the stamp, stampSize/2 pixels wide. The
 * flux is the least-squares fit of the model F*P to the background-subtracted pixels of the stamp,
 * F = sum(P*(D-B)) / sum(P*P), with uncertainty s / sqrt(sum(P*P)). Pixels that are NaN, infinite
 * or off the image are skipped.
 * <br>
 * Exit code, bitwise: 0 = normal; 2 = the stamp has bad pixels; 4 = too many bad pixels (they carry
 * more than half of the PSF); 8 = not enough good background pixels (fewer than stampSize). With
 * codes 4 and 8 the flux and its uncertainty are NaN.
 */
public class PsfPhotometryFlux {

    private static final int DATAHASNANS = 2;
    private static final int TOOMANYNANS = 4;
    private static final int NOTENOUGHBCKGRNDPIXELS = 8;

    private double flux = Double.NaN;
    private double fluxUncertainty = Double.NaN;
    private int exitCode = 0;

    /**
     * Computes the flux at (x, y), the pixel coordinates of the displayed sub-image counted from 1
     * (the centre of its first pixel is (1.0, 1.0)).
     *
     * @param psfPhotometryFluxPanel the panel that asks for the photometry
     * @param cjf the main window, whose image calculator holds the primary image
     */
    public PsfPhotometryFlux(PsfPhotometryFluxPanel psfPhotometryFluxPanel, ControlJFrame cjf,
                             double x, double y, double[][] psf, int stampSize) {

        ImageCalculator imageCalculator = cjf.getImageCalculator();
        int c = stampSize/2;

        // Sub-image indices (from 0) of the position and of the pixel nearest to it.
        double i0 = y - 1.0;
        double j0 = x - 1.0;
        int iNear = (int) Math.round(i0);
        int jNear = (int) Math.round(j0);

        double psfSum = 0.0;
        for (int i = 0; i < stampSize; i++) {
            for (int j = 0; j < stampSize; j++) psfSum += psf[i][j];
        }

        // Local background: the ring of pixels around the stamp.
        int w = 2*c;
        double[] ring = new double[(2*w + 1)*(2*w + 1)];
        int nRing = 0;
        for (int i = iNear - w; i <= iNear + w; i++) {
            for (int j = jNear - w; j <= jNear + w; j++) {
                if (Math.abs(i - iNear) <= c && Math.abs(j - jNear) <= c) continue;
                double datum = imageCalculator.getImagePixelDatum(i, j);
                if (!ExtendedMath.isBadDatum(datum)) ring[nRing++] = datum;
            }
        }
        if (nRing < stampSize) {
            exitCode |= NOTENOUGHBCKGRNDPIXELS;
            return;
        }
        ring = Arrays.copyOf(ring, nRing);
        double background = median(ring);
        for (int k = 0; k < nRing; k++) ring[k] = Math.abs(ring[k] - background);
        double sigma = 1.4826*median(ring);

        // Fit over the stamp around the nearest pixel.
        double sumPD = 0.0;
        double sumPP = 0.0;
        double badWeight = 0.0;
        for (int i = iNear - c; i < iNear - c + stampSize; i++) {
            for (int j = jNear - c; j < jNear - c + stampSize; j++) {
                double p = interpolate(psf, stampSize, i - i0 + c, j - j0 + c)/psfSum;
                if (p == 0.0) continue;
                double datum = imageCalculator.getImagePixelDatum(i, j);
                if (ExtendedMath.isBadDatum(datum)) {
                    exitCode |= DATAHASNANS;
                    badWeight += p;
                    continue;
                }
                sumPD += p*(datum - background);
                sumPP += p*p;
            }
        }
        if (badWeight > 0.5) {
            exitCode |= TOOMANYNANS;
            return;
        }
        flux = sumPD/sumPP;
        fluxUncertainty = sigma/Math.sqrt(sumPP);
    }

    /**
     * The PSF at the fractional row u and column v of its grid, by bilinear interpolation; zero
     * outside the grid.
     */
    private static double interpolate(double[][] psf, int n, double u, double v) {
        int iu = (int) Math.floor(u);
        int iv = (int) Math.floor(v);
        double fu = u - iu;
        double fv = v - iv;
        return (1.0 - fu)*(1.0 - fv)*psfValue(psf, n, iu, iv) + (1.0 - fu)*fv*psfValue(psf, n, iu, iv + 1)
               + fu*(1.0 - fv)*psfValue(psf, n, iu + 1, iv) + fu*fv*psfValue(psf, n, iu + 1, iv + 1);
    }

    private static double psfValue(double[][] psf, int n, int i, int j) {
        return (i < 0 || i >= n || j < 0 || j >= n) ? 0.0 : psf[i][j];
    }

    /**
     * Median of the values of a, which it sorts.
     */
    private static double median(double[] a) {
        Arrays.sort(a);
        return new Median(a).compute();
    }

    public double getFlux() {
        return flux;
    }

    public double getFluxUncertainty() {
        return fluxUncertainty;
    }

    public int getExitCode() {
        return exitCode;
    }

}
