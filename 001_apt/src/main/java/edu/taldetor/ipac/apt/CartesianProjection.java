package edu.taldetor.ipac.apt;

/**
 * Plate carree (CAR) projection: the intermediate coordinates are longitude and latitude about
 * the reference point.
 */
public class CartesianProjection {

    /**
     * One-based pixel position to RA and Dec in degrees.
     *
     * @throws ProjectionException beyond 180 degrees of longitude or 90 of latitude
     */
    public static Pt FwdProject(double x, double y, ProjectionParams hdr) throws ProjectionException {
        double[] w = Projection.pixelToIntermediate(x, y, hdr);
        if (Math.abs(w[0]) > 180.0 || Math.abs(w[1]) > 90.0) {
            throw new ProjectionException("undefined location");
        }
        double phi = w[0]*Projection.dtr;
        double theta = w[1]*Projection.dtr;
        double[] v = {Math.cos(theta)*Math.cos(phi), Math.cos(theta)*Math.sin(phi), Math.sin(theta)};
        return Projection.referenceToSky(v, hdr);
    }
}
