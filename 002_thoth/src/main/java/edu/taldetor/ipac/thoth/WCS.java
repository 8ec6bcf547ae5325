/*
 * Reads world-coordinate keywords from a FITS header and converts pixel positions into sky
 * coordinates. The constructor calls getHeaderFlagAndValuesForWCS, which stores each keyword's
 * value and a flag saying whether it was present. It then picks a method code from the CTYPE pair
 * and from whether the CD matrix or the CDELT/CROTA2 set is complete, loads PV or SIP distortion
 * terms, and fills one ProjectionParams object. computeRaAndDec passes that object to the
 * projection class chosen by method. Its string overload also formats the result and stores the RA
 * and Dec label pieces read by the getters.
 */
package edu.taldetor.ipac.thoth;

import nom.tam.fits.Header;
import edu.taldetor.ipac.apt.Pt;
import edu.taldetor.ipac.apt.OrthographicProjection;
import edu.taldetor.ipac.apt.ProjectionParams;
import edu.taldetor.ipac.apt.ProjectionException;
import edu.taldetor.ipac.apt.GnomonicProjection;
import edu.taldetor.ipac.apt.CartesianProjection;
import edu.taldetor.ipac.apt.AitoffProjection;

public class WCS {
    
    private final double D2R = Math.PI / 180.0;
    private final double R2D = 180.0 / Math.PI;

    /**
     * Method code: 0 means no usable WCS; 1-2 is TAN or TPV, 3-4 is TAN-SIP, 5-6 is SIN, 7-8 is
     * CAR and 9-10 is AIT. Within each pair the odd code uses the CD matrix and the even code uses
     * CDELT and CROTA2.
     */
    private int method = 0;

    /**
     * Presence flags set by getHeaderFlagAndValuesForWCS; each is false when its keyword is
     * missing or its value equals the sentinel default.
     */
    private boolean isCtype1;
    private boolean isCtype2;
    private boolean isCrval1;
    private boolean isCrval2;
    private boolean isCrpix1;
    private boolean isCrpix2;
    private boolean isCd1_1;
    private boolean isCd1_2;
    private boolean isCd2_1;
    private boolean isCd2_2;
    private boolean isCdelt1;
    private boolean isCdelt2;
    private boolean isPc1_1;
    private boolean isPc2_2;
    private boolean isCrota2;

    private double  crval1, crval2;
    private double  cd1_1;
    private double  cd1_2;
    private double  cd2_1;
    private double  cd2_2;
    private double  crota2;
    private double  crpix1, crpix2;
    private double  cdelt1, cdelt2;
    private double  pc1_1;
    private double  pc2_2;
    private String  ctype1;
    private String  ctype2;

    private String labelRA;
    private String labelDec;

    private ProjectionParams params = new ProjectionParams();

    /**
     * SIP polynomial orders read by loadDistortionParametersSIP; each is capped at 9 and is -1
     * when its keyword is absent.
     */
    private int a_order, ap_order, b_order, bp_order;

    /**
     * SIP coefficient tables indexed [i][j] from keywords such as A_i_j; 10x10 fixes the highest
     * usable order at 9.
     */
    private double [][] a = new double[10][10];
    private double [][] ap = new double[10][10];
    private double [][] b = new double[10][10];
    private double [][] bp = new double[10][10];

    private boolean map_distortion = false;

    /**
     * Scratch field holding the last distortion keyword name that was built.
     */
    private String  keyword;

    /**
     * Row 0 holds PV1_j and row 1 holds PV2_j, for j from 0 to 39.
     */
    private double [][] pv = new double[2][40];

    private boolean pv_distortion = false;

    private Header header;

    /**
     * The constructor runs in a fixed order: read the header, adjust CDELT, choose method, load
     * distortion terms, then fill maptype and the scale and rotation fields of params.
     */
    public WCS(Header h) {

        this.header = h;    

        // Must run first, because every branch below tests the flags and values it sets.
        getHeaderFlagAndValuesForWCS();


        // Only the diagonal PC terms are applied, as scale factors. For example, CDELT1 = -0.001
        // with PC001001 = 2 becomes -0.002.
        if (isPc1_1) {
            cdelt1 = pc1_1 * cdelt1;
        }
        if (isPc2_2) {
            cdelt2 = pc2_2 * cdelt2;
        }

        // A missing CROTA2 is taken as zero rotation when both CDELTs exist, so the even
        // CDELT-based method codes can still be chosen.
        if (!isCrota2) {
            if (isCdelt1 && isCdelt2) {
                crota2 = 0.;
                isCrota2 = true;
            }
        }

        // The isCtype flags are tested first, so equals is never called on a null CTYPE. When both
        // a CD matrix and CDELT/CROTA2 are complete, the CD matrix wins. If any CRVAL or CRPIX is
        // missing, method stays 0.
        if (isCtype1 && ctype1.equals("RA---TAN") &&
            isCtype2 && ctype2.equals("DEC--TAN")) {
            if (isCrval1 && isCrval2 && isCrpix1 && isCrpix2) {
                if (isCd1_1 && isCd1_2 && isCd2_1 && isCd2_2) {
                    method = 1; // use cd matrix; no distortion
                } else if (isCrota2 && isCdelt1 && isCdelt2) {
                    method = 2; // use crota2; no distortion
                }
            } 
        } else if (isCtype1 && ctype1.equals("RA---TPV") &&
            isCtype2 && ctype2.equals("DEC--TPV")) {
            if (isCrval1 && isCrval2 && isCrpix1 && isCrpix2) {
                if (isCd1_1 && isCd1_2 && isCd2_1 && isCd2_2) {
                    method = 1; // use cd matrix; has pv distortion
                } else if (isCrota2 && isCdelt1 && isCdelt2) {
                    method = 2; // use crota2; has pv distortion
                }
            } 
        } else if (isCtype1 && ctype1.equals("RA---TAN-SIP") &&
            isCtype2 && ctype2.equals("DEC--TAN-SIP")) {
            if (isCrval1 && isCrval2 && isCrpix1 && isCrpix2) {
                if (isCd1_1 && isCd1_2 && isCd2_1 && isCd2_2) {
                    method = 3; // use cd matrix; has SIP distortion
                } else if (isCrota2 && isCdelt1 && isCdelt2) {
                    method = 4; // use crota2; has SIP distortion
                }
            } 
        } else if (isCtype1 && ctype1.equals("RA---SIN") &&
            isCtype2 && ctype2.equals("DEC--SIN")) {
            if (isCrval1 && isCrval2 && isCrpix1 && isCrpix2) {
                if (isCd1_1 && isCd1_2 && isCd2_1 && isCd2_2) {
                    method = 5; // use cd matrix; no distortion
                } else if (isCrota2 && isCdelt1 && isCdelt2) {
                    method = 6; // use crota2; no distortion
                }
            } 
        } else if (isCtype1 && ctype1.equals("RA---CAR") &&
            isCtype2 && ctype2.equals("DEC--CAR")) {
            if (isCrval1 && isCrval2 && isCrpix1 && isCrpix2) {
                if (isCd1_1 && isCd1_2 && isCd2_1 && isCd2_2) {
                    method = 7; // use cd matrix; no distortion
                } else if (isCrota2 && isCdelt1 && isCdelt2) {
                    method = 8; // use crota2; no distortion
                }
            } 
        } else if (isCtype1 && ctype1.equals("RA---AIT") &&
            isCtype2 && ctype2.equals("DEC--AIT")) {

            if (isCrval1 && isCrval2 && isCrpix1 && isCrpix2) {
                if (isCd1_1 && isCd1_2 && isCd2_1 && isCd2_2) {
                    method = 9; // use cd matrix; no distortion
                } else if (isCrota2 && isCdelt1 && isCdelt2) {
                    method = 10; // use crota2; no distortion
                }
            } 
        } 

        System.out.printf("WCS method = %d\n", method);

        // Reference pixel and sky values are copied for every method, including 0.
        params.crpix1  = crpix1;
        params.crpix2  = crpix2;
        params.crval1  = crval1;
        params.crval2  = crval2;


        // PV terms are looked up for both TAN and TPV. A plain TAN header with no PV keywords
        // leaves pv_distortion false.
        if ((method == 1) || (method == 2)) {
            loadDistortionParametersPV();
        }

        // The SIP loader can lower method from 3 or 4 to 1 or 2, so it must run before maptype and
        // using_cd are chosen below.
        if ((method == 3) || (method == 4)) {
            loadDistortionParametersSIP();
        }

        // Copied only after both loaders have run, so params reflects what they found.
        params.map_distortion = map_distortion;
        params.pv_distortion = pv_distortion;

        System.out.printf("map_distortion = %b\n", map_distortion);
        System.out.printf("pv_distortion = %b\n", pv_distortion);


        // The nested range tests send 1-4 to 1001, 5-6 to 1002, 7-8 to 1005, 9-10 to 1004 and
        // everything else, including 0, to 1999. For example, method 6 fails the first test but
        // passes the second, giving 1002.
        if ((method < 1) || (method > 4)) {
            if ((method < 5) || (method > 6)) {
                if ((method < 7) || (method > 8)) {
                    if ((method < 9) || (method > 10)) {
                        params.maptype = 1999;    // none of the above
                    } else {
                        params.maptype = 1004;    // Aitoff
                    }
                } else {
                    params.maptype = 1005;    // Cartesian
                }
            } else {
                params.maptype = 1002;    // Orthographic/Synthesis
            }
        } else {
            params.maptype = 1001;    // Gnomonic
        }


        // Odd codes only: the CD matrix is complete and is used directly.
        if ((method == 1) || (method == 3) || (method == 5) || (method == 7) || (method == 9)) {
            //  using_cd = TRUE

            params.using_cd = true;
            params.cd1_1 = cd1_1;
            params.cd1_2 = cd1_2;
            params.cd2_1 = cd2_1;
            params.cd2_2 = cd2_2;


            // Inverse of the 2x2 CD matrix. For CD = diag(-0.001, 0.001) the determinant is -1e-6,
            // giving dc1_1 = -1000 and dc2_2 = 1000. A zero determinant is not checked and gives
            // infinite or NaN entries.
            double determinant = cd1_1 * cd2_2 - cd1_2 * cd2_1;
            params.dc1_1 = cd2_2 / determinant;
            params.dc1_2 = -cd1_2 / determinant;
            params.dc2_1 = -cd2_1 / determinant;
            params.dc2_2 = cd1_1 / determinant;

            // Each scale is the length of one CD column, and the RA scale is forced negative. For
            // example, CD1_1 = -0.001 with CD2_1 = 0 gives -0.001.
            double calcCdelt1 = -Math.sqrt(cd1_1 * cd1_1 + cd2_1 * cd2_1);
            double calcCdelt2 = Math.sqrt(cd1_2 * cd1_2 + cd2_2 * cd2_2);

            params.cdelt1 = calcCdelt1;
            params.cdelt2 = calcCdelt2;


            // One rotation estimate comes from each column. An unrotated matrix with CD1_1 =
            // -0.001 and CD2_2 = 0.001 gives 0 for both.
            double crota2i = Math.atan2(cd2_1, -cd1_1);
            double crota2j = Math.atan2(cd1_2, cd2_2);

            // When the two estimates straddle +-pi, the negative one is moved up a full turn so
            // the average is not pulled toward zero. For example, 179 deg and -179 deg become 179
            // and 181, which average to 180.
            if ((crota2j < -0.5 * Math.PI) && (crota2i > 0.5 * Math.PI)) {
                crota2j += 2 * Math.PI;
            } else if ((crota2i < -0.5 * Math.PI) && (crota2j > 0.5 * Math.PI)) {
                crota2i += 2 * Math.PI;
            }
            // average of the two rotation estimates, in degrees
            double calcCrota2 = 0.5 * R2D * (crota2i + crota2j);
            // Wraps the averaged angle into (-180, 180]; exactly 180 is left as is.
            if (calcCrota2 <= -180.0) {
                calcCrota2 += 360.0;
            }
            if (calcCrota2 > 180.0) {
                calcCrota2 -= 360.0;
            }

            System.out.printf("calcCdelt1, calcCdelt2, crota2i, crota2j, calcCrota2 = %f, %f, %f, %f, %f\n",
                calcCdelt1, calcCdelt2, crota2i, crota2j, calcCrota2);


            params.crota2 = calcCrota2;

        }

        // Even codes use the header CDELT values, already scaled by PC, and CROTA2 (or the zero
        // default) directly. No inverse matrix is filled.
        if ((method == 2) || (method == 4) || (method == 6) || (method == 8) || (method == 10)) {
            //  using_cd = FALSE

            params.using_cd = false;
            params.cdelt1 = cdelt1;
            params.cdelt2 = cdelt2;
            params.crota2 = crota2;

        }
    }

    /**
     * Each numeric keyword is read with the default -9999999.999, so a header value exactly equal
     * to that sentinel counts as absent. A null CTYPE string marks that keyword missing. PC terms
     * are read only under the PC001001 and PC002002 names.
     */
    public void getHeaderFlagAndValuesForWCS() {

        isCtype1 = true;
        ctype1 = header.getStringValue("CTYPE1");
        if (ctype1 == null) {
            isCtype1 = false;
        }    

        isCtype2 = true;
        ctype2 = header.getStringValue("CTYPE2");
        if (ctype2 == null) {
            isCtype2 = false;
        }

        final double NULL_VALUE = -9999999.999;

        isCrval1 = true;
        crval1 = header.getDoubleValue("CRVAL1", NULL_VALUE);
        if (crval1 == NULL_VALUE) {
            isCrval1 = false;
        }

        isCrval2 = true;
        crval2 = header.getDoubleValue("CRVAL2", NULL_VALUE);
        if (crval2 == NULL_VALUE) {
            isCrval2 = false;
        }

        isCrpix1 = true;
        crpix1 = header.getDoubleValue("CRPIX1", NULL_VALUE);
        if (crpix1 == NULL_VALUE) {
            isCrpix1 = false;
        }

        isCrpix2 = true;
        crpix2 = header.getDoubleValue("CRPIX2", NULL_VALUE);
        if (crpix2 == NULL_VALUE) {
            isCrpix2 = false;
        }

        isCrota2 = true;
        crota2 = header.getDoubleValue("CROTA2", NULL_VALUE);
        if (crota2 == NULL_VALUE) {
            isCrota2 = false;
        }

        isCd1_1 = true;
        cd1_1 = header.getDoubleValue("CD1_1", NULL_VALUE);
        if (cd1_1 == NULL_VALUE) {
            isCd1_1 = false;
        }

        isCd1_2 = true;
        cd1_2 = header.getDoubleValue("CD1_2", NULL_VALUE);
        if (cd1_2 == NULL_VALUE) {
            isCd1_2 = false;
        }

        isCd2_1 = true;
        cd2_1 = header.getDoubleValue("CD2_1", NULL_VALUE);
        if (cd2_1 == NULL_VALUE) {
            isCd2_1 = false;
        }

        isCd2_2 = true;
        cd2_2 = header.getDoubleValue("CD2_2", NULL_VALUE);
        if (cd2_2 == NULL_VALUE) {
            isCd2_2 = false;
        }

        isCdelt1 = true;
        cdelt1 = header.getDoubleValue("CDELT1", NULL_VALUE);
        if (cdelt1 == NULL_VALUE) {
            isCdelt1 = false;
        }

        isCdelt2 = true;
        cdelt2 = header.getDoubleValue("CDELT2", NULL_VALUE);
        if (cdelt2 == NULL_VALUE) {
            isCdelt2 = false;
        }

        isPc1_1 = true;
        pc1_1 = header.getDoubleValue("PC001001", NULL_VALUE);
        if (pc1_1 == NULL_VALUE) {
            isPc1_1 = false;
        }    

        isPc2_2 = true;
        pc2_2 = header.getDoubleValue("PC002002", NULL_VALUE);
        if (pc2_2 == NULL_VALUE) {
            isPc2_2 = false;
        }

        // Diagnostic dump of all flags, then all values, in the same keyword order.
        System.out.printf("%b, %b, %b, %b, %b, %b, %b, %b, %b, %b, %b, %b, %b, %b, %b\n",
            isCtype1, isCtype2, isCrval1, isCrval2, isCrpix1, isCrpix2,
            isCrota2, isCdelt1, isCdelt2, isCd1_1, isCd1_2, isCd2_1, isCd2_2, isPc1_1, isPc2_2);
        System.out.printf("%s, %s, %f, %f, %f, %f, %f, %f, %f, %f, %f, %f, %f, %f, %f\n",
            ctype1, ctype2, crval1, crval2, crpix1, crpix2,
            crota2, cdelt1, cdelt2, cd1_1, cd1_2, cd2_1, cd2_2, pc1_1, pc2_2);

    }

    /**
     * For axes k = 1 and 2 and indices 0..39, each term starts at 0, except PVk_1, which starts at
     * 1. Any term found in the header overrides its default and turns on pv_distortion. Only terms
     * found are copied into params.pv; the defaults stay in the local table.
     */
    public void loadDistortionParametersPV() {

        final double NULL_VALUE = -9999999.999;

        for (int i = 0; i < 2; i++) {

            int k = i + 1;

            for (int j=0; j < 40; j++) {

                pv[i][j] = 0.0;
                if (j == 1) {
                    pv[i][j] = 1.0;
                }

                // For example, i = 0 and j = 3 build the name PV1_3.
                keyword = "PV" + k + "_" + j;

                boolean flag = true;
                double value = header.getDoubleValue(keyword, NULL_VALUE);
                if (value == NULL_VALUE) {
                    flag = false;
                }
                if (flag) {
                     pv[i][j] = value;
                     pv_distortion = true;
                     params.pv[i][j] = pv[i][j];
                }
            }
        }
    }

    /**
     * Reads the A, B, AP and BP SIP tables with their orders into both the local arrays and
     * params. The A table decides whether SIP is used at all.
     */
    public void loadDistortionParametersSIP() {

        final double NULL_VALUE = -9999999.999;

        // Set before the A_ORDER check; the plain-TAN fallback below turns it off again.
        map_distortion = true;


        //  ---------------------------------------- a

        final int INT_NULL_VALUE = -1;
        boolean a_order_flag = true;
        a_order = header.getIntValue("A_ORDER", INT_NULL_VALUE);
        if (a_order == INT_NULL_VALUE) {
            a_order_flag = false;
        }
        // Without A_ORDER the header is treated as plain gnomonic: method drops by 2 (3 to 1, 4 to
        // 2), and the B, AP and BP tables are never read.
        if (!a_order_flag) {
            method -= 2;
            map_distortion = false;
            return;
        }
        // Caps the order at one less than the smaller table dimension, so with 10x10 tables an
        // A_ORDER of 12 becomes 9.
        a_order = Math.min(a_order, Math.min(a.length, params.a.length) - 1);

        params.a_order = a_order;

        if (a_order >= 0) {

            // The loops cover the whole square but read only terms with i+j no larger than the
            // order; all other cells are zeroed. Order 2 reads six keywords, from A_0_0 to A_2_0,
            // and skips A_1_2.
            for (int i = 0; i <= a_order; i++) {

                for (int j = 0; j <= a_order; j++) {

                    a[i][j] = 0.0;
   
                    if ((i+j <= a_order) && (i+j >= 0)) {

                        keyword = "A_" + i + "_" + j;

                        boolean flag = true;
                        double value = header.getDoubleValue(keyword, NULL_VALUE);
                        if (value == NULL_VALUE) {
                            flag = false;
                        }
                        if (flag) {
                            a[i][j] = value;
                        }

                    }

                    // Every cell of the square is copied, including the zeros, so params holds no
                    // stale values inside the order.
                    params.a[i][j] = a[i][j];

                }
            }
        }    


        //  ---------------------------------------- b

        boolean b_order_flag = true;
        // A missing B_ORDER stays -1 after the min, so the loop is skipped and params.b_order is
        // -1. AP and BP below follow the same pattern.
        b_order = header.getIntValue("B_ORDER", INT_NULL_VALUE);
        if (b_order == INT_NULL_VALUE) {
            b_order_flag = false;
        }    
        b_order = Math.min(b_order, Math.min(b.length, params.b.length) - 1);

        params.b_order = b_order;

        if (b_order >= 0) {

            for (int i = 0; i <= b_order; i++) {

                for (int j = 0; j <= b_order; j++) {

                    b[i][j] = 0.0;
   
                    if ((i+j <= b_order) && (i+j >= 0)) {

                        keyword = "B_" + i + "_" + j;

                        boolean flag = true;
                        double value = header.getDoubleValue(keyword, NULL_VALUE);
                        if (value == NULL_VALUE) {
                            flag = false;
                        }
                        if (flag) {
                            b[i][j] = value;
                        }

                    }

                    params.b[i][j] = b[i][j];

                }
            }
        }    


        //  ---------------------------------------- ap

        boolean ap_order_flag = true;
        // Same read, cap and fill pattern as for A and B, applied to the AP table.
        ap_order = header.getIntValue("AP_ORDER", INT_NULL_VALUE);
        if (ap_order == INT_NULL_VALUE) {
            ap_order_flag = false;
        }    
        ap_order = Math.min(ap_order, Math.min(ap.length, params.ap.length) - 1);

        params.ap_order = ap_order;

        if (ap_order >= 0) {

            for (int i = 0; i <= ap_order; i++) {

                for (int j = 0; j <= ap_order; j++) {

                    ap[i][j] = 0.0;
   
                    if ((i+j <= ap_order) && (i+j >= 0)) {

                        keyword = "AP_" + i + "_" + j;

                        boolean flag = true;
                        double value = header.getDoubleValue(keyword, NULL_VALUE);
                        if (value == NULL_VALUE) {
                            flag = false;
                        }
                        if (flag) {
                            ap[i][j] = value;
                        }

                    }

                    params.ap[i][j] = ap[i][j];

                }
            }
        }    


        //  ---------------------------------------- bp

        boolean bp_order_flag = true;
        // Same pattern again for the BP table; a missing BP_ORDER leaves bp_order at -1.
        bp_order = header.getIntValue("BP_ORDER", INT_NULL_VALUE);
        if (bp_order == INT_NULL_VALUE) {
            bp_order_flag = false;
        }    
        bp_order = Math.min(bp_order, Math.min(bp.length, params.bp.length) - 1);

        params.bp_order = bp_order;

        if (bp_order >= 0) {

            for (int i = 0; i <= bp_order; i++) {

                for (int j = 0; j <= bp_order; j++) {

                    bp[i][j] = 0.0;
   
                    if ((i+j <= bp_order) && (i+j >= 0)) {

                        keyword = "BP_" + i + "_" + j;

                        boolean flag = true;
                        double value = header.getDoubleValue(keyword, NULL_VALUE);
                        if (value == NULL_VALUE) {
                            flag = false;
                        }
                        if (flag) {
                            bp[i][j] = value;
                        }

                    }

                    params.bp[i][j] = bp[i][j];

                }
            }
        }    


    }

    /**
     * Returns the projected sky point for a pixel position, or null when method is 0. The SIN and
     * CAR projections print a message and return null when they throw ProjectionException; the
     * Aitoff projection returns null without a message. The gnomonic call is made without a catch.
     */
    public Pt computeRaAndDec(double ival, double jval) {

        Pt pt = null;

        if (method != 0) {
            if ((method >= 1) && (method <= 4)) {      // Gnomonic: TAN and TPV
                pt = GnomonicProjection.FwdProject(ival, jval, params);
            } else if ((method >= 5) && (method <= 6)){   

                try {

                    pt = OrthographicProjection.FwdProject(ival, jval, params);

                } catch (ProjectionException pe) {    // suppress NaN's and undefined results

                    System.err.println("OrthonomicProjection.FwdProject failed for (ival, jval) = "+ival+", "+jval);

                }

            } else if ((method >= 7) && (method <= 8)){ 

                try {

                    pt = CartesianProjection.FwdProject(ival, jval, params);

                } catch (ProjectionException pe) {

                    System.err.println("CartesianProjection.FwdProject failed for (ival, jval) = "+ival+", "+jval);

                }

            } else if ((method >= 9) && (method <= 10)){ 

                try {

                    pt = AitoffProjection.FwdProject(ival, jval, params);

                } catch (ProjectionException pe) {

                    pt = null;

                }

            } 
        }

        return pt;
    
    }

    /**
     * skyCoordsUnitsFlag 0 gives decimal degrees; any other value gives hours/minutes/seconds and
     * degrees/arcminutes/arcseconds. The RA and Dec parts are also saved for getLabelRA and
     * getLabelDec.
     */
    public String computeRaAndDec(double ival, double jval, int skyCoordsUnitsFlag) {

        String label = "N/A, N/A";    // value returned for labeling position in RA and DEC

        if (method != 0) {

            Pt pt = computeRaAndDec(ival, jval);

            // On failure the placeholder is returned and labelRA and labelDec keep their earlier
            // values.
            if (pt == null) {
                return label;
            }

            double  alpha = pt.getX();
            double  delta = pt.getY();

            // RA is shifted by a single turn and written back into pt. For example, -10 becomes
            // 350, but a value below -360 would stay negative.
            if (alpha < 0.) {
                alpha += 360.;
                pt.setX(alpha);
            }
            if (alpha >= 360.) {
                alpha -= 360.;
                pt.setX(alpha);
            }

            if (skyCoordsUnitsFlag == 0) {

                label = String.format("%9.6f, %+9.6f degrees", alpha, delta);

                labelRA = String.format("%10.6f", alpha);
                labelDec = String.format("%10.6f", delta);

            } else {

            // Right Ascension and Declination in HMS DMS
            // get RA in timescale
                double  dhour  = alpha * 24. / 360.;
                // For alpha = 187.25: dhour = 12.48333, so hour = 12, dmin = 29.0, min = 29 and
                // sec is about 0.
                double  hour   = Math.floor(dhour);
                double  dmin   = (dhour - hour) * 60.;
                double  min    = Math.floor(dmin);
                double  sec    = (dmin - min) * 60.;

            // get DEC in degrees, arcmin, arcsec
                double  delta_deg = Math.floor(Math.abs(delta));
                // For delta = -30.5 the magnitude splits into 30 degrees, 30 arcminutes and 0
                // arcseconds.
                double  delta_dmin = (Math.abs(delta) - delta_deg) * 60.;
                double  delta_min = Math.floor(delta_dmin);
                double  delta_sec = (delta_dmin - delta_min) * 60.;

                int  h    = (int)hour;
                int  m    = (int)min;
                int  deg  = (int)delta_deg;
                int  delta_m = (int)delta_min;

                // The sign is kept separately because the parts are taken from the absolute value.
                // At delta = -0.5 the degree part is 0 and could not carry the sign, so -30.5
                // prints as -30d30m00.00s.
                String sgn = "+";
                if (delta < 0.) {
                    sgn = "-";
                }
            
                label = String.format("%02dh%02dm%06.3fs %s%02dd%02dm%05.2fs", h, m, sec, sgn, deg, delta_m, delta_sec);
                labelRA = String.format("%02dh%02dm%06.3fs", h, m, sec);
                labelDec = String.format("%s%02dd%02dm%05.2fs", sgn, deg, delta_m, delta_sec);
            }
        }

        return label;

    }

    /**
     * Returns the same ProjectionParams instance the projections use, not a copy.
     */
    public ProjectionParams getProjectionParams() {
        return params;
    }

    /**
     * Null until the string overload of computeRaAndDec has formatted a point.
     */
    public String getLabelRA() {
        return labelRA;
    }

    public String getLabelDec() {
        return labelDec;
    }

    /**
     * Returns the method code described at its field; 0 means no usable WCS.
     */
    public int getMethod() {
        return method;
    }

}
