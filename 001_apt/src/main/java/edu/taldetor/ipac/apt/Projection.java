package edu.taldetor.ipac.apt;

/**
 * Steps shared by the projections, and the reverse projection from sky to pixel.
 *
 * A forward projection takes a one-based pixel position to intermediate coordinates in degrees
 * (SIP distortion, then the CD matrix or CDELT and CROTA2), maps those onto the sphere about the
 * reference point, and turns the sphere to put the reference point at CRVAL1, CRVAL2 with north
 * up. The reverse does the same steps backwards, with the AP and BP terms for SIP.
 */
public class Projection {

    public static final double dtr = Math.PI/180.0;
    public static final double rtd = 180.0/Math.PI;

    /**
     * Returns the one-based pixel position of an RA and Dec in degrees, or null where the map
     * has no place for it (the far side of a TAN or SIN image, or no projection at all).
     */
    public static Pt convertToPixelCoords(double ra, double dec, ProjectionParams params) {
        double[] v = skyToReference(ra, dec, params);
        switch (params.maptype) {
            case 1001: {   // gnomonic
                if (v[0] <= 0.0) return null;
                double[] w = {rtd*v[1]/v[0], rtd*v[2]/v[0]};
                if (params.pv_distortion) {
                    w = reversePv(w[0], w[1], params);
                    if (w == null) return null;
                }
                return intermediateToPixel(w[0], w[1], params);
            }
            case 1002: {   // orthographic, the reverse of OrthographicProjection.FwdProject
                if (v[0] < 0.0) return null;
                try {
                    return OrthographicProjection.RevProject(ra, dec, params);
                } catch (ProjectionException pe) {
                    return null;
                }
            }
            case 1004: {   // Aitoff
                double phi = Math.atan2(v[1], v[0]);
                double theta = Math.asin(Math.max(-1.0, Math.min(1.0, v[2])));
                double gamma = rtd*Math.sqrt(2.0/(1.0 + Math.cos(theta)*Math.cos(phi/2.0)));
                return intermediateToPixel(2.0*gamma*Math.cos(theta)*Math.sin(phi/2.0),
                        gamma*Math.sin(theta), params);
            }
            case 1005: {   // Cartesian
                double phi = rtd*Math.atan2(v[1], v[0]);
                double theta = rtd*Math.asin(Math.max(-1.0, Math.min(1.0, v[2])));
                return intermediateToPixel(phi, theta, params);
            }
            default:
                return null;
        }
    }

    /**
     * One-based pixel position to intermediate coordinates {x, y} in degrees: SIP terms first
     * when map_distortion is set, then the CD matrix, or else CDELT scaled and turned by CROTA2.
     */
    static double[] pixelToIntermediate(double x, double y, ProjectionParams params) {
        double u = x - params.crpix1;
        double v = y - params.crpix2;
        if (params.map_distortion) {
            double f = polynomial(params.a, params.a_order, u, v);
            double g = polynomial(params.b, params.b_order, u, v);
            u += f;
            v += g;
        }
        double[] w = new double[2];
        if (params.using_cd) {
            w[0] = params.cd1_1*u + params.cd1_2*v;
            w[1] = params.cd2_1*u + params.cd2_2*v;
        } else {
            double cost = Math.cos(params.crota2*dtr);
            double sint = Math.sin(params.crota2*dtr);
            double xx = params.cdelt1*u;
            double yy = params.cdelt2*v;
            w[0] = xx*cost - yy*sint;
            w[1] = xx*sint + yy*cost;
        }
        return w;
    }

    /**
     * The reverse of pixelToIntermediate: the inverse CD matrix (or CROTA2 and CDELT undone),
     * then the reverse SIP terms AP and BP.
     */
    static Pt intermediateToPixel(double wx, double wy, ProjectionParams params) {
        double u, v;
        if (params.using_cd) {
            u = params.dc1_1*wx + params.dc1_2*wy;
            v = params.dc2_1*wx + params.dc2_2*wy;
        } else {
            double cost = Math.cos(params.crota2*dtr);
            double sint = Math.sin(params.crota2*dtr);
            u = (wx*cost + wy*sint)/params.cdelt1;
            v = (-wx*sint + wy*cost)/params.cdelt2;
        }
        if (params.map_distortion) {
            double f = polynomial(params.ap, params.ap_order, u, v);
            double g = polynomial(params.bp, params.bp_order, u, v);
            u += f;
            v += g;
        }
        double x = u + params.crpix1;
        double y = v + params.crpix2;
        if (Double.isNaN(x) || Double.isNaN(y)) return null;
        return new Pt(x, y);
    }

    /**
     * Sum of c[p][q] u^p v^q over p+q up to the order (a negative order gives 0).
     */
    private static double polynomial(double[][] c, double order, double u, double v) {
        int n = (int)Math.min(order, c.length - 1);
        double sum = 0.0;
        double up = 1.0;
        for (int p = 0; p <= n; p++) {
            double vq = 1.0;
            for (int q = 0; q <= n - p && q < c[p].length; q++) {
                sum += c[p][q]*up*vq;
                vq *= v;
            }
            up *= u;
        }
        return sum;
    }

    /**
     * The TPV polynomial of 40 terms: 1, x, y, r, x^2, xy, y^2, x^3, x^2y, xy^2, y^3, r^3, ... up
     * to the seventh degree, with r^d after each odd degree d. PV1 takes (x, y), PV2 (y, x).
     */
    private static double tpv(double[] c, double x, double y) {
        double r = Math.sqrt(x*x + y*y);
        double sum = 0.0;
        int k = 0;
        for (int d = 0; d <= 7 && k < c.length; d++) {
            for (int j = 0; j <= d && k < c.length; j++) {
                sum += c[k++]*Math.pow(x, d - j)*Math.pow(y, j);
            }
            if (d % 2 == 1 && k < c.length) {
                sum += c[k++]*Math.pow(r, d);
            }
        }
        return sum;
    }

    /**
     * Applies the PV distortion to intermediate coordinates {x, y} in degrees.
     */
    static double[] forwardPv(double x, double y, ProjectionParams params) {
        return new double[] {tpv(params.pv[0], x, y), tpv(params.pv[1], y, x)};
    }

    /**
     * Undoes forwardPv by Newton's method, which has no closed form. Null if it does not settle.
     */
    private static double[] reversePv(double xi, double eta, ProjectionParams params) {
        double x = xi;
        double y = eta;
        double h = 1.0e-7;
        for (int iter = 0; iter < 50; iter++) {
            double[] f = forwardPv(x, y, params);
            double[] fx = forwardPv(x + h, y, params);
            double[] fy = forwardPv(x, y + h, params);
            double j11 = (fx[0] - f[0])/h, j12 = (fy[0] - f[0])/h;
            double j21 = (fx[1] - f[1])/h, j22 = (fy[1] - f[1])/h;
            double det = j11*j22 - j12*j21;
            if (det == 0.0 || Double.isNaN(det)) return null;
            double rx = xi - f[0];
            double ry = eta - f[1];
            double dx = (j22*rx - j12*ry)/det;
            double dy = (-j21*rx + j11*ry)/det;
            x += dx;
            y += dy;
            if (Math.abs(dx) < 1.0e-12 && Math.abs(dy) < 1.0e-12) return new double[] {x, y};
        }
        return null;
    }

    /**
     * Turns a unit vector about the reference point (x toward the reference point, y toward
     * increasing RA, z toward north) into RA and Dec in degrees. RA is not wrapped.
     */
    static Pt referenceToSky(double[] v, ProjectionParams params) {
        double cosd0 = Math.cos(params.crval2*dtr);
        double sind0 = Math.sin(params.crval2*dtr);
        double x = v[0]*cosd0 - v[2]*sind0;
        double z = v[0]*sind0 + v[2]*cosd0;
        double norm = Math.sqrt(x*x + v[1]*v[1] + z*z);
        double ra = params.crval1 + rtd*Math.atan2(v[1], x);
        double dec = rtd*Math.asin(Math.max(-1.0, Math.min(1.0, z/norm)));
        return new Pt(ra, dec);
    }

    /**
     * The reverse of referenceToSky: the unit vector of an RA and Dec about the reference point.
     */
    static double[] skyToReference(double ra, double dec, ProjectionParams params) {
        double cosd0 = Math.cos(params.crval2*dtr);
        double sind0 = Math.sin(params.crval2*dtr);
        double dra = (ra - params.crval1)*dtr;
        double c0 = Math.cos(dec*dtr)*Math.cos(dra);
        double c1 = Math.cos(dec*dtr)*Math.sin(dra);
        double c2 = Math.sin(dec*dtr);
        return new double[] {c0*cosd0 + c2*sind0, c1, -c0*sind0 + c2*cosd0};
    }
}
