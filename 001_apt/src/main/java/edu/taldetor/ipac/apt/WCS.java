package edu.taldetor.ipac.apt;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class WCS {

	private final double D2R = Math.PI / 180.0;
	private final double R2D = 180.0 / Math.PI;

	// WCS method reveals what combination of WCS keywords was used to
	// define the WCS astrometry of the image.
	// 0 = there are no astrometry keywords
	// 1 = CTYPE = 'RA---TAN', 'DEC--TAN', CRVALi, CRPIXi, and CDi_j
	// 2 = CTYPE = 'RA---TAN', 'DEC--TAN', CRVALi, CRPIXi, CROTA2, and CDELTi
	// 3 = CTYPE = 'RA---TAN-SIP', 'DEC--TAN-SIP', CRVALi, CRPIXi, and CDi_j
	// 4 = CTYPE = 'RA---TAN-SIP', 'DEC--TAN-SIP', CRVALi, CRPIXi, CROTA2, and CDELTi
	// 5 = CTYPE = 'RA---SIN', 'DEC--SIN', CRVALi, CRPIXi, and CDi_j
	// 6 = CTYPE = 'RA---SIN', 'DEC--SIN', CRVALi, CRPIXi, CROTA2, and CDELTi
	// 7 = CTYPE = 'RA---CAR', 'DEC--CAR', CRVALi, CRPIXi, and CDi_j
	// 8 = CTYPE = 'RA---CAR', 'DEC--CAR', CRVALi, CRPIXi, CROTA2, and CDELTi
	// 9 = CTYPE = 'RA---AIT', 'DEC--AIT', CRVALi, CRPIXi, and CDi_j
	// 10 = CTYPE = 'RA---AIT', 'DEC--AIT', CRVALi, CRPIXi, CROTA2, and CDELTi
	private int method = 0;

	// Flags to indicate which keywords are present in the FITS file
	private int isCtype1;
	private int isCtype2;
	private int isCrval1;
	private int isCrval2;
	private int isCrpix1;
	private int isCrpix2;
	private int isCd1_1;
	private int isCd1_2;
	private int isCd2_1;
	private int isCd2_2;
	private int isCdelt1;
	private int isCdelt2;
	private int isCrota2;
	private int isPc1_1 = 0;
	private int isPc2_2 = 0;

	// These are the WCS keywords used for the astrometry
	private double crval1;
	private double crval2;
	private double cd1_1;
	private double cd1_2;
	private double cd2_1;
	private double cd2_2;
	private double crota2;
	private double crpix1;
	private double crpix2;
	private double cdelt1;
	private double cdelt2;
	private double pc1_1;
	private double pc2_2;
	private String ctype1;
	private String ctype2;

	private ReadFitsFile readFitsFile;

	private String labelRA;
	private String labelDec;

	private ProjectionParams params = new ProjectionParams();

	// These are the astrometry SIP distortion parameters
	private double a_order;
	private double ap_order;
	private double b_order;
	private double bp_order;

	private double[][] a = new double[10][10];
	private double[][] ap = new double[10][10];
	private double[][] b = new double[10][10];
	private double[][] bp = new double[10][10];
	private boolean map_distortion = false;

	private String keyword;

	private HDU hdu;

	private double[][] pv = new double[2][40];
	private boolean pv_distortion = false;

    private ImageIcon icon = APT.icon;


	// Constructor
	public WCS(ReadFitsFile rff) {

		readFitsFile = rff;
		hdu = readFitsFile.getHDU();

		// Get all the possible astrometry keywords
		isCtype1 = hdu.getIsCtype1();
		isCtype2 = hdu.getIsCtype2();
		isCrval1 = hdu.getIsCrval1();
		isCrval2 = hdu.getIsCrval2();
		isCrpix1 = hdu.getIsCrpix1();
		isCrpix2 = hdu.getIsCrpix2();
		isCrota2 = hdu.getIsCrota2();
		isCdelt1 = hdu.getIsCdelt1();
		isCdelt2 = hdu.getIsCdelt2();
		isCd1_1  = hdu.getIsCd1_1();
		isCd1_2  = hdu.getIsCd1_2();
		isCd2_1  = hdu.getIsCd2_1();
		isCd2_2  = hdu.getIsCd2_2();
		isPc1_1  = hdu.getIsPc1_1();
		isPc2_2  = hdu.getIsPc2_2();

		System.out.printf("%d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d\n", 
				isCtype1, isCtype2, isCrval1, isCrval2, isCrpix1, isCrpix2, isCrota2,
				isCdelt1, isCdelt2, isCd1_1, isCd1_2, isCd2_1, isCd2_2, isPc1_1, isPc2_2 );

		// get the keywords
		ctype1 = hdu.getCtype1();
		ctype2 = hdu.getCtype2();
		crval1 = hdu.getCrval1();
		crval2 = hdu.getCrval2();
		crpix1 = hdu.getCrpix1();
		crpix2 = hdu.getCrpix2();
		crota2 = hdu.getCrota2();
		cdelt1 = hdu.getCdelt1();
		cdelt2 = hdu.getCdelt2();
		cd1_1  = hdu.getCd1_1();
		cd1_2  = hdu.getCd1_2();
		cd2_1  = hdu.getCd2_1();
		cd2_2  = hdu.getCd2_2();
		pc1_1  = hdu.getPc1_1();
		pc2_2  = hdu.getPc2_2();

		System.out.printf("[%s], [%s]\n", ctype1, ctype2);

		// Only the diagonal PC terms are folded into CDELT. For example, PC1_1 = 0.5 and CDELT1 =
		// -2e-4 give cdelt1 = -1e-4.
		if (isPc1_1 == 1) cdelt1 = pc1_1*cdelt1;
		if (isPc2_2 == 1) cdelt2 = pc2_2*cdelt2;

		System.out.printf("---------------------->WCS: cdelt1, cdelt2 = %e, %e\n", cdelt1, cdelt2);

		// CDELT without CROTA2 means no rotation. This lets the CDELT-based methods (2, 4, 6, 8,
		// 10) be chosen.
		if (isCrota2 == 0 && isCdelt1 == 1 && isCdelt2 == 1){
			crota2 = 0.0;
			isCrota2 = 1;
		}

		// Set the method code
		// Try first RA---TAN...
		if (isCtype1 == 1 && ctype1.equals("RA---TAN") && isCtype2 == 1 && ctype2.equals("DEC--TAN")) {
			if (isCrval1 == 1 && isCrval2 == 1 && isCrpix1 == 1 && isCrpix2 == 1) {
				if (isCd1_1 == 1 && isCd1_2 == 1 && isCd2_1 == 1 && isCd2_2 == 1) method = 1;
				else if (isCrota2 == 1 && isCdelt1 == 1 && isCdelt2 == 1) method = 2;
			}
		}
		// Try RA---TPV...
		else if (isCtype1 == 1 && ctype1.equals("RA---TPV") && isCtype2 == 1 && ctype2.equals("DEC--TPV")) {
			if (isCrval1 == 1 && isCrval2 == 1 && isCrpix1 == 1 && isCrpix2 == 1) {
				if (isCd1_1 == 1 && isCd1_2 == 1 && isCd2_1 == 1 && isCd2_2 == 1) method = 1;
				else if (isCrota2 == 1 && isCdelt1 == 1 && isCdelt2 == 1) method = 2;
			}
		}
		// Try RA---TAN-SIP...
		else if (isCtype1 == 1 && ctype1.equals("RA---TAN-SIP") && isCtype2 == 1 && ctype2.equals("DEC--TAN-SIP")) {
			if (isCrval1 == 1 && isCrval2 == 1 && isCrpix1 == 1 && isCrpix2 == 1) {
				if (isCd1_1 == 1 && isCd1_2 == 1 && isCd2_1 == 1 && isCd2_2 == 1) method = 3;
				else if (isCrota2 == 1 && isCdelt1 == 1 && isCdelt2 == 1) method = 4;
			}
		}
		// Try RA---SIN...
		else if (isCtype1 == 1 && ctype1.equals("RA---SIN") && isCtype2 == 1 && ctype2.equals("DEC--SIN")) {
			if (isCrval1 == 1 && isCrval2 == 1 && isCrpix1 == 1 && isCrpix2 == 1) {
				if (isCd1_1 == 1 && isCd1_2 == 1 && isCd2_1 == 1 && isCd2_2 == 1) method = 5;
				else if (isCrota2 == 1 && isCdelt1 == 1 && isCdelt2 == 1) method = 6;
			}
		}
		// Try RA---CAR...
		else if (isCtype1 == 1 && ctype1.equals("RA---CAR") && isCtype2 == 1 && ctype2.equals("DEC--CAR")) {
			if (isCrval1 == 1 && isCrval2 == 1 && isCrpix1 == 1 && isCrpix2 == 1) {
				if (isCd1_1 == 1 && isCd1_2 == 1 && isCd2_1 == 1 && isCd2_2 == 1) method = 7;
				else if (isCrota2 == 1 && isCdelt1 == 1 && isCdelt2 == 1) method = 8;
			}
		}
		// Try RA---AIT...
		else if (isCtype1 == 1 && ctype1.equals("RA---AIT") && isCtype2 == 1 && ctype2.equals("DEC--AIT")) {
			if (isCrval1 == 1 && isCrval2 == 1 && isCrpix1 == 1 && isCrpix2 == 1) {
				if (isCd1_1 == 1 && isCd1_2 == 1 && isCd2_1 == 1 && isCd2_2 == 1) method = 9;
				else if (isCrota2 == 1 && isCdelt1 == 1 && isCdelt2 == 1) method = 10;
			}
		}



		// WCS methods:
		//
		// 0 = there are no astrometry keywords
		// 1 = CTYPE = 'RA---TAN', 'DEC--TAN', CRVALi, CRPIXi, and CDi_j
		// 2 = CTYPE = 'RA---TAN', 'DEC--TAN', CRVALi, CRPIXi, CROTA2, and CDELTi
		// 3 = CTYPE = 'RA---TAN-SIP', 'DEC--TAN-SIP', CRVALi, CRPIXi, and CDi_j
		// 4 = CTYPE = 'RA---TAN-SIP', 'DEC--TAN-SIP', CRVALi, CRPIXi, CROTA2, and CDELTi
		// 5 = CTYPE = 'RA---SIN', 'DEC--SIN', CRVALi, CRPIXi, and CDi_j
		// 6 = CTYPE = 'RA---SIN', 'DEC--SIN', CRVALi, CRPIXi, CROTA2, and CDELTi
		// 7 = CTYPE = 'RA---CAR', 'DEC--CAR', CRVALi, CRPIXi, and CDi_j
		// 8 = CTYPE = 'RA---CAR', 'DEC--CAR', CRVALi, CRPIXi, CROTA2, and CDELTi
		// 9 = CTYPE = 'RA---AIT', 'DEC--AIT', CRVALi, CRPIXi, and CDi_j
		// 10 = CTYPE = 'RA---AIT', 'DEC--AIT', CRVALi, CRPIXi, CROTA2, and CDELTi

		System.out.printf("WCS method = %d\n", method);

		hdu.setWcsMethod(method);

		// Start loading the ProjectionParameters class
		params.crpix1 = crpix1;
		params.crpix2 = crpix2;
		params.crval1 = crval1;
		params.crval2 = crval2;

		// If necessary, load additional parameters
		if (method == 1 || method == 2) loadDistortionParametersPV();
		if (method == 3 || method == 4) loadDistortionParametersSIP();

		// Add additional information
		params.map_distortion = map_distortion;
		params.pv_distortion = pv_distortion;

		System.out.printf("map_distortion = %b\n", map_distortion);
		System.out.printf("pv_distortion = %b\n", pv_distortion);

		if (method <  1 || method > 4) {
			if (method <  5 || method > 6) {
				if (method <  7 || method > 8) {
					if (method <  9 || method > 10) params.maptype = 1999;
					else params.maptype = 1004;
				} else params.maptype = 1005;
			} else params.maptype = 1002;
		} else params.maptype = 1001;

		// Add parameters depending upon whether or not CDk_l is used
		if (method == 1 || method == 3 || method == 5 || method == 7 || method == 9) {
			params.using_cd = true;
			params.cd1_1 = cd1_1;
			params.cd1_2 = cd1_2;
			params.cd2_1 = cd2_1;
			params.cd2_2 = cd2_2;
			// A zero determinant makes the inverse terms infinite or NaN. For example, cd1_1 =
			// -2e-4, cd2_2 = 2e-4 and zero cross terms give a determinant of -4e-8, dc1_1 = -5000
			// and dc2_2 = 5000.
			double determinant = cd1_1*cd2_2 - cd1_2*cd2_1;
			params.dc1_1 = cd2_2/determinant;
			params.dc1_2 = -cd1_2/determinant;
			params.dc2_1 = -cd2_1/determinant;
			params.dc2_2 = cd1_1/determinant;

			// The pixel scale is the length of each CD column. cdelt1 is always negative here
			// whatever the sign of the CD terms. For the example above, this gives cdelt1 = -2e-4
			// and cdelt2 = 2e-4.
			double calcCdelt1 = -Math.sqrt(cd1_1 * cd1_1 + cd2_1 * cd2_1);
			double calcCdelt2 = Math.sqrt(cd1_2 * cd1_2 + cd2_2 * cd2_2);

			// The derived scale and rotation are written back to the HDU, so its readers see CDELT
			// and CROTA2 values even for CD-only headers.
			hdu.setCdelt1(calcCdelt1);
			hdu.setCdelt2(calcCdelt2);

			params.cdelt1 = calcCdelt1;
			params.cdelt2 = calcCdelt2;

			double crota2i = Math.atan2(cd2_1, -cd1_1);
			double crota2j = Math.atan2(cd1_2, cd2_2);
			// atan2 returns values in (-π, π], so two estimates near ±180° would average to about
			// 0°. Shifting one by 2π keeps them together. For example, 179° and -179° become 179°
			// and 181°, which average to 180°.
			if (crota2j < -Math.PI/2.0 && crota2i > Math.PI/2.0) crota2j = crota2j + 2*Math.PI;
			else
				if (crota2i < -Math.PI/2.0 && crota2j > Math.PI/2.0) crota2i = crota2i + 2*Math.PI;
			// Average of the two rotation estimates, in degrees
			double calcCrota2 = (90.0/Math.PI)*(crota2i + crota2j);
			if (calcCrota2 <= -180.0) calcCrota2 += 360.0;
			if (calcCrota2 > 180.0) calcCrota2 -= 360.0;
			System.out.printf("calcCdelt1, calcCdelt2, crota2i, crota2j, calcCrota2 = %f, %f, %f, %f, %f\n",
					calcCdelt1, calcCdelt2, crota2i, crota2j, calcCrota2);
			hdu.setCrota2(calcCrota2);
			params.crota2 = calcCrota2;
		}

		if (method == 2 || method == 4 || method == 6 || method == 8 || method == 10) {
			params.using_cd = false;
			params.cdelt1 = cdelt1;
			params.cdelt2 = cdelt2;
			params.crota2 = crota2;
		}
	}
	
	// Load distortion parameters from PV cards
	public void loadDistortionParametersPV(){
		
		// PVi_1 defaults to 1 and every other term to 0, which is the identity mapping. Only cards
		// present in the header are copied into params.pv. Any one of them sets pv_distortion.
		for (int i = 0; i < 2; ++i){
			int k = i + 1;
			for (int j = 0; j < 40; ++j){
				pv[i][j] = 0.0;
				if (j == 1) pv[i][j] = 1.0;
				keyword = "PV" + k + "_" + j;
				if (hdu.getHeaderCard(keyword) != null){
					pv[i][j] = Double.valueOf(hdu.getHeaderCard(keyword)).doubleValue();
					pv_distortion = true;	
					params.pv[i][j] = pv[i][j];
			    }
			} 
		}	
	}
	
	// Load the SIP parameters
    public void loadDistortionParametersSIP() {
    	
    	map_distortion = true;
    	
        String s = hdu.getHeaderCard("A_ORDER");
        // Without A_ORDER the header is treated as plain TAN. Method 3 becomes 1 and 4 becomes 2,
        // so the CD/CDELT branches in the constructor follow the lowered code.
        if (s == null) { method = method -2; map_distortion = false; return;}
        a_order = Double.valueOf(s).doubleValue();
        
        params.a_order = a_order;
        if (a_order >= 0){
        	// The 10x10 tables hold orders up to 9. Terms with i+j above the order stay zero, as
        	// do any missing cards.
        	for (int i = 0; i <= a_order; ++i){
                for (int j = 0; j <= a_order; ++j){
                	a[i][j] = 0.0;
                	if (i+j <= a_order && i+j >= 0){
                		keyword = "A_" + i + "_" + j;
                		if (hdu.getHeaderCard(keyword) != null) a[i][j] = Double.valueOf(hdu.getHeaderCard(keyword)).doubleValue();
                	}
                	params.a[i][j] = a[i][j];
                }
        	}
        }
        
        // A missing B_ORDER card is treated like a missing A_ORDER card, as plain TAN.
        String sb = hdu.getHeaderCard("B_ORDER");
        if (sb == null) { method = method -2; map_distortion = false; return;}
        b_order = Double.valueOf(sb).doubleValue();
        
        params.b_order = b_order;
        if (b_order >= 0) {
        	for (int i = 0; i <= b_order; ++i) {
            	for (int j = 0; j <= b_order; ++j){
                    b[i][j] = 0.0;
                    if (i+j <= b_order && i+j >= 0){
                    	keyword = "B_" + i + "_" + j;
                    	if (hdu.getHeaderCard(keyword) != null) b[i][j] = Double.valueOf(hdu.getHeaderCard(keyword)).doubleValue();
                    }
                    params.b[i][j] = b[i][j];
                }
            }
        }
            
        // Try to load the reverse SIP parameters
        // but if they are not there,
        // simply set these parameters to zero to create the identity transformation.
        
        try {
        	ap_order = Double.valueOf(hdu.getHeaderCard("AP_ORDER")).doubleValue();
        	params.ap_order = ap_order;
        	if (ap_order >= 0){
        		for (int i = 0; i <= ap_order; ++i){
        			for (int j = 0; j <= ap_order; ++j){
        				ap[i][j] = 0.0;
                        if (i+j <= ap_order && i+j >= 0) {
                          	keyword = "AP_" + i + "_" + j;
                          	if (hdu.getHeaderCard(keyword) != null) {
                                ap[i][j] = Double.valueOf(hdu.getHeaderCard(keyword)).doubleValue();
                              }
                           	}
                        	params.ap[i][j] = ap[i][j];
        			}
        		}
        	}

        	bp_order = Double.valueOf(hdu.getHeaderCard("BP_ORDER")).doubleValue();
        	params.bp_order = bp_order;
        	if (bp_order >= 0) {
        		for (int i = 0; i <= bp_order; ++i) {
        			for (int j = 0; j <= bp_order; ++j){
        				bp[i][j] = 0.0;
        				if (i+j <= bp_order && i+j >= 0){
        					keyword = "BP_" + i + "_" + j;
        					if (hdu.getHeaderCard(keyword) != null) bp[i][j] = Double.valueOf(hdu.getHeaderCard(keyword)).doubleValue();
        				}
        				params.bp[i][j] = bp[i][j];
                    }
                }
            }
        } catch (NullPointerException npe) {
        	JOptionPane helpDialog = null;
    	    JOptionPane.showMessageDialog(null, "The reverse SIP transformation is not included in FITS header.\nThe reverse SIP coefficients will be set to zero, and any\nsky-to-pixel computations will not include distortion.\nHowever, all pixel-to-sky computations will include distortion.\n\n\n", "Warning",
    	    		JOptionPane.WARNING_MESSAGE, icon);
        	// The reverse orders copy the forward ones so the zeroed tables have the same size as
        	// A and B.
        	ap_order = a_order;
        	params.ap_order = ap_order;
        	if (ap_order >= 0) {
        		for (int i = 0; i <= ap_order; ++i) {
        			for (int j = 0; j <= ap_order; ++j) {
        				ap[i][j] = 0.0;
                        params.ap[i][j] = ap[i][j];
                    }
                }
            }
        	bp_order = b_order;
        	params.bp_order = bp_order;
        	if (bp_order >= 0) {
        		for (int i = 0; i <= bp_order; ++i) {
        			for (int j = 0; j <= bp_order; ++j) {
        				bp[i][j] = 0.0;
        				params.bp[i][j] = bp[i][j];
        			}
        		}
        	}
        }
    }  // end loadDistortionParametersSIP	

	// Compute RA, Dec
	public Pt computeRaAndDec(double ival, double jval){
		// If there is no astrometry header info, do nothing
		Pt pt = null;
		// Returns null when there is no astrometry or when a SIN, CAR or AIT projection throws.
		// The TAN path has no catch.
		if (method == 0) return pt;

		// If there is astrometry, check to see that it is projection applies
		// Check for gnomonic (TAN)
		if (method >= 1 && method <= 4){
			pt = GnomonicProjection.FwdProject(ival, jval, params);
			//  Check for orthographic
		} else
			if (method >= 5 && method <= 6){
				try {
					pt = OrthographicProjection.FwdProject(ival, jval, params);
				} catch (ProjectionException pe) {
					System.err.println("OrthonomicProjection.FwdProject failed for (ival, jval) = " + ival + ", " + jval);
				}
				//  Check for cartesian
			} else
				if (method >= 7 && method <= 8){
					try {
						pt = CartesianProjection.FwdProject(ival, jval, params);
					} catch (ProjectionException pe) {
						System.err.println("CartesianProjection.FwdProject failed for (ival, jval) = " + ival + ", " + jval);
					}
					//  Check for Aitoff
				} else
					if (method >= 9 && method <= 10){
						try {
							pt = AitoffProjection.FwdProject(ival, jval, params);
						} catch (ProjectionException pe) {
							pt = null;
						}
	               }
		return pt;
	}

	// Compute RA, Dec
	public String computeRaAndDec(double ival, double jval, int skyCoordsUnitsFlag){
		// If there is no astrometry header info, do nothing
		String label = "N/A, N/A";
		double[] eqCoords = new double[2];

		if (method == 0) return label;

		// Check to see if x and y are available
		Pt pt = computeRaAndDec(ival, jval);
		if (pt == null) return label;
		double alpha = pt.getX();
		double delta = pt.getY();

		// RA is wrapped once into [0, 360), and the wrapped value is also written back into pt.
		if (alpha < 0.0) {
			alpha = alpha + 360.0;
			pt.setX(alpha);
		}
		if (alpha >= 360.0) {
			alpha = alpha - 360.0;
			pt.setX(alpha);
		}
		
		// Flag 0 prints decimal degrees. Any other value prints sexagesimal.
		if (skyCoordsUnitsFlag == 0){
			label = String.format("%9.6f, %+9.6f degrees", alpha,  delta);
			labelRA = String.format("%10.6f", alpha);
			labelDec = String.format("%10.6f", delta);
		} else {
			// For example, alpha = 187.5 gives dhour = 12.5, which prints as 12h30m00.000s.
			double dhour = alpha*24/360;
			double hour = Math.floor(dhour);
			double dmin = (dhour - hour)*60.0;
			double min = Math.floor(dmin);
			double sec = (dmin - min)*60.0;
			int h = (int)hour;
			int m = (int)min;

			// The sign is kept apart from the magnitude so floor works on positive values. For
			// example, -45.25 gives "-45d15m00.00s", and -0.5 still keeps its minus sign with deg
			// = 0.
			double delta_deg = Math.floor(Math.abs(delta)); 
			double delta_dmin = (Math.abs(delta) - delta_deg)*60.0;
			double delta_min = Math.floor(delta_dmin);
			double delta_sec = (delta_dmin - delta_min)*60.0;
			int deg = (int)delta_deg;
			int delta_m = (int)delta_min;
			String sgn = "+";
			if (delta < 0) sgn = "-";
			label = String.format("%02dh%02dm%06.3fs %s%02dd%02dm%05.2fs",
					h, m, sec, sgn, deg, delta_m, delta_sec);
			// labelRA and labelDec change only when a point is computed. Otherwise they keep their
			// previous values.
			labelRA =  String.format("%02dh%02dm%06.3fs",h, m, sec);
			labelDec =  String.format("%s%02dd%02dm%05.2fs",sgn, deg, delta_m, delta_sec);
		}
		return label;
	}

	// Compute an approximate RA, Dec from the given ival, jval
	private double[] approximateRaAndDec(double ival, double jval) {

		double x = 1.0;
		double y = 1.0;
		double[] eqCoords = new double[2];

		// Subtract the reference pixel origin, CRPIX1 and CRPIX2 from ival, jval
		double deli = ival - crpix1;
		double delj = jval - crpix2;

		// Convert the ival, jval to x,y
		// The next 2 lines assume that SIP distortion is not being applied
		if ((method == 1) || (method == 3)) {
			x = cd1_1*deli+cd1_2*delj;
			y = cd2_1*deli+cd2_2*delj;
		}
		if ((method == 2) || (method == 4)) {
			double cost = Math.cos(crota2);
			double sint = Math.sin(crota2);
			x = cdelt1*(cost*deli - sint*delj);
			y = cdelt2*(sint*deli + cost*delj);                 
		}

		// Convert x,y, to alpha and delta
		if ((method >= 1) && (method<=4)) {
			double rho = Math.atan2(y,x);
			double r = Math.sqrt(x*x + y*y);
			double rr = Math.tan(D2R*r);
			// Returns null when rr reaches 0.707107 or more. The polynomial is only used below
			// that limit.
			if (rr < .707107) {
				double theta;
				if (rr < 0.1) theta = -2.5691*Math.pow(rr,2) + 57.372 * rr;
				else
					theta = 315.2882064*Math.pow(rr,5) - 330.6333631*Math.pow(rr,4) + 116.4861846 *Math.pow(rr,3) -
					20.98479176*Math.pow(rr,2)+ 58.30906581 * rr - 0.0000000161248;
				r = Math.atan(D2R*theta);
				x = r*Math.cos(rho);
				y = r*Math.sin(rho);               
				double deldelta = R2D*Math.atan(y);
				double delta = crval2 + deldelta;
				// The RA offset is expanded about crval1 using the computed declination.
				double alpha = expandRA(R2D*Math.atan(x), crval1, delta);
				eqCoords[0] = alpha;
				eqCoords[1] = delta;
			} else return null;
		}
		return eqCoords;
	}      

	private double expandRA(double delalpha, double alpha, double delta) {
		double a;
		// Check for the safety of the TAN function
		if (Math.abs(delta) + delalpha > 89.9) alpha = 180.0;
		else {
			a = R2D*Math.abs(Math.atan(Math.sin(D2R*delalpha)/Math.sqrt(Math.abs(Math.cos(D2R*(delta - delalpha))*
					Math.cos(D2R*(delta + delalpha))))));
			// The sign of the RA offset follows delalpha, while the magnitude a comes from the
			// absolute value.
			if (delalpha < 0.0) alpha = alpha - a;
			else alpha = alpha + a;
		}
		return alpha;
    }                   

	public ProjectionParams getProjectionParams() {
		return params;
	}

	public String getLabelRA(){
		return labelRA;
	}

	public String getLabelDec(){
		return labelDec;
	}

	public int getMethod() {
		return method;
	}
	
}
