package edu.taldetor.ipac.apt;

/**
 * Results of the aperture photometry of one source, as ImageCalculator.calcAperturePhotometry
 * leaves them: the source and sky fluxes per pixel in the units of the image, the counts of
 * aperture and sky-annulus pixels, the magnitude, the FWHM and the flags.
 * <br>
 * Flags (bits): 1 = aperture pixels rejected (bad data, or outside the source data limits);
 * 2 = sky-annulus pixels rejected (outside the sky data limits); 4 = aperture pixels interpolated
 * with the radial-profile model; 8 = the sky could not be determined (no sky-annulus pixels, or
 * no local non-annulus sky-background image), so the flux is NaN; 16 = interpolation was asked
 * for, but no radial-profile model could be read.
 */
public class PhotometryResults {

    public static final int APERTUREREJECTSFLAG = 1;
    public static final int SKYREJECTSFLAG = 2;
    public static final int INTERPOLATEDFLAG = 4;
    public static final int NOSKYFLAG = 8;
    public static final int NOMODELFLAG = 16;

    private int apertureOnImage = 0;
    private SourceCentroid sourceCentroid;
    private ApertureFlux apertureFlux;
    private double flux = Double.NaN;
    private double fluxUncertainty = Double.NaN;
    private double background = Double.NaN;
    private double modeBkg = Double.NaN;
    private double backgroundRMS = Double.NaN;
    private double localNonAnnulusBkg = Double.NaN;
    private double averageBackground = Double.NaN;
    private double stDevBackground = Double.NaN;
    private double skyScale = 0.;
    private int skyN = 0;
    private double magnitude = Double.NaN;
    private double magnitudeUnc = Double.NaN;
    private double fwhm = Double.NaN;
    private int flags = 0;

    public PhotometryResults() {
    }

    /**
     * 1 if the aperture lies on the image and was measured, else 0.
     */
    public int getApertureOnImage() { return apertureOnImage; }
    public void setApertureOnImage(int i) { apertureOnImage = i; }
    public SourceCentroid getSourceCentroid() { return sourceCentroid; }
    public void setSourceCentroid(SourceCentroid s) { sourceCentroid = s; }
    public ApertureFlux getApertureFlux() { return apertureFlux; }
    public void setApertureFlux(ApertureFlux a) { apertureFlux = a; }

    /**
     * Sum over the aperture of the pixel values less the sky per pixel.
     */
    public double getFlux() { return flux; }
    public void setFlux(double d) { flux = d; }
    public double getFluxUncertainty() { return fluxUncertainty; }
    public void setFluxUncertainty(double d) { fluxUncertainty = d; }

    /**
     * Sky per pixel by the chosen sky algorithm; with no sky subtraction, the median of the sky
     * annulus (reported, not subtracted).
     */
    public double getBackground() { return background; }
    public void setBackground(double d) { background = d; }
    public double getModeBkg() { return modeBkg; }
    public void setModeBkg(double d) { modeBkg = d; }
    public double getBackgroundRMS() { return backgroundRMS; }
    public void setBackgroundRMS(double d) { backgroundRMS = d; }
    public double getLocalNonAnnulusBkg() { return localNonAnnulusBkg; }
    public void setLocalNonAnnulusBkg(double d) { localNonAnnulusBkg = d; }
    public double getAverageBackground() { return averageBackground; }
    public void setAverageBackground(double d) { averageBackground = d; }
    public double getStDevBackground() { return stDevBackground; }
    public void setStDevBackground(double d) { stDevBackground = d; }

    /**
     * Ratio of the number of aperture pixels to the number of sky-annulus pixels, by which the
     * uncertainty of a sky taken from the annulus enters the flux uncertainty; 0 when the sky
     * does not come from the annulus.
     */
    public double getSkyScale() { return skyScale; }
    public void setSkyScale(double d) { skyScale = d; }

    /**
     * Number of sky-annulus pixels used.
     */
    public int getSkyN() { return skyN; }
    public void setSkyN(int i) { skyN = i; }
    public double getMagnitude() { return magnitude; }
    public void setMagnitude(double d) { magnitude = d; }
    public double getMagnitudeUnc() { return magnitudeUnc; }
    public void setMagnitudeUnc(double d) { magnitudeUnc = d; }
    public double getFWHM() { return fwhm; }
    public void setFWHM(double d) { fwhm = d; }
    public int getFlags() { return flags; }
    public void setFlags(int i) { flags = i; }

}
