package edu.taldetor.ipac.apt;

/**
 * Gnomonic (TAN) projection, with the TPV (PV cards) and SIP distortions.
 */
public class GnomonicProjection {

    /**
     * One-based pixel position to RA and Dec in degrees. Every pixel has a place on the sky, so
     * nothing is thrown. RA is not wrapped into 0..360.
     */
    public static Pt FwdProject(double x, double y, ProjectionParams hdr) {
        double[] w = Projection.pixelToIntermediate(x, y, hdr);
        if (hdr.pv_distortion) {
            w = Projection.forwardPv(w[0], w[1], hdr);
        }
        // The tangent plane touches the sphere at the reference point, one unit from the centre.
        double[] v = {1.0, w[0]*Projection.dtr, w[1]*Projection.dtr};
        return Projection.referenceToSky(v, hdr);
    }
}
