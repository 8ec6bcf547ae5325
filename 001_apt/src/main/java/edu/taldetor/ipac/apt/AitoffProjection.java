package edu.taldetor.ipac.apt;

/**
 * Hammer-Aitoff (AIT) projection: the whole sky inside an ellipse of 360 by 180 degrees.
 */
public class AitoffProjection {

    /**
     * One-based pixel position to RA and Dec in degrees.
     *
     * @throws ProjectionException outside the ellipse
     */
    public static Pt FwdProject(double x, double y, ProjectionParams hdr) throws ProjectionException {
        double[] w = Projection.pixelToIntermediate(x, y, hdr);
        double xr = w[0]*Projection.dtr;
        double yr = w[1]*Projection.dtr;
        double zz = 1.0 - xr*xr/16.0 - yr*yr/4.0;
        if (zz < 0.5) {
            throw new ProjectionException("undefined location");
        }
        double z = Math.sqrt(zz);
        double phi = 2.0*Math.atan2(z*xr/2.0, 2.0*zz - 1.0);
        double theta = Math.asin(Math.max(-1.0, Math.min(1.0, yr*z)));
        double[] v = {Math.cos(theta)*Math.cos(phi), Math.cos(theta)*Math.sin(phi), Math.sin(theta)};
        return Projection.referenceToSky(v, hdr);
    }
}
