package edu.taldetor.ipac.apt;

/**
 * The header values that the projections read, filled in by WCS. Angles and scales are in
 * degrees; crpix1 and crpix2 are one-based pixel positions.
 */
public class ProjectionParams {

    // 1001 gnomonic (TAN), 1002 orthographic (SIN), 1004 Aitoff, 1005 Cartesian, 1999 none
    public int maptype;

    public double crpix1, crpix2;
    public double crval1, crval2;
    public double cdelt1, cdelt2;
    public double crota2;

    // CD matrix and its inverse; used when using_cd is true, otherwise cdelt and crota2
    public boolean using_cd;
    public double cd1_1, cd1_2, cd2_1, cd2_2;
    public double dc1_1, dc1_2, dc2_1, dc2_2;

    // SIP distortion (map_distortion): a[p][q] multiplies u^p v^q; ap and bp are the reverse terms
    public boolean map_distortion;
    public double a_order, b_order, ap_order, bp_order;
    public double[][] a = new double[10][10];
    public double[][] b = new double[10][10];
    public double[][] ap = new double[10][10];
    public double[][] bp = new double[10][10];

    // TPV distortion (pv_distortion): pv[0][m] is PV1_m, pv[1][m] is PV2_m. WCS copies only the
    // cards that the header holds, so the identity (PVi_1 = 1) is set here.
    public boolean pv_distortion;
    public double[][] pv = new double[2][40];

    public ProjectionParams() {
        pv[0][1] = 1.0;
        pv[1][1] = 1.0;
    }
}
