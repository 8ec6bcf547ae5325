package edu.taldetor.ipac.apt;

public class OrthographicProjection {

	
	  /**
	   * dtr is pi/180 and rtd is 180/pi.
	   */
	  public static final double dtr = 17.453292519943295e-3;
	  public static final double rtd = 57.29577951308232;
	  

	  /* ************************************************************* 
	   * Inverse Projection
	   *  Where:
	   *    ra, dec  - the ra and dec of the source, in decimal degrees.
	   *    hdr - some struct that contains the header values relevant to 
	   *       the projextion, including... 
	   *    
	   *    "hdr.crpix1, crpix2"  - location of the projection center, in image coords
	   *    "hdr.crval1, crval2" - ra, dec of the projection center in decimal degrees
	   *    "hdr.cdelt1, cdelt2" - pixel scale in degrees/pixel
	   *    "hdr.crota2" - angle from N up to y-axis, in degrees
	   *    
	   *    
	   *    "image_pt" - the one-based image coordinates of the source
	   *    
	 * @throws ProjectionException 
	   *     
	**/
	  public static ProjectionPt RevProject(double ra, double dec, ProjectionParams hdr) throws ProjectionException {
	  	double crpix1 = hdr.crpix1;
	  	double crpix2 = hdr.crpix2;
	  	double glong = hdr.crval1;
	  	double glat = hdr.crval2;
	  	double cdelt1 = hdr.cdelt1;
	  	double cdelt2 = hdr.cdelt2;
	  	double twist = hdr.crota2;
	  	
	  	
	  	double lon = ra*dtr;
	  	double lat = dec*dtr;
	  	// Both signs are negated, as are fsamp and fline below. The two negations cancel in the
	  	// division.
	  	double rpp1 = -cdelt1*dtr;
	  	double rpp2 = -cdelt2*dtr;
	  	double lon0 = glong*dtr;
	  	double lat0 = glat*dtr;
	  	double fsamp = -Math.cos(lat)*Math.sin(lon-lon0);
	  	double fline = -Math.sin(lat)*Math.cos(lat0)+Math.cos(lat)*Math.sin(lat0)*Math.cos(lon-lon0);
	  	double rtwist = twist*dtr;
	  	// Rotates by -twist, which undoes the +twist rotation in FwdProject.
	  	double temp = fsamp*Math.cos(rtwist)+fline*Math.sin(rtwist);
	  	fline = -fsamp*Math.sin(rtwist)+fline*Math.cos(rtwist);
	  	fsamp = temp;
	  	fsamp/=rpp1;
	  	fline/=rpp2;
	  	// The -1 and the later ++ cancel, so x = fsamp + crpix1. A source at crval gives fsamp 0
	  	// and lands exactly on crpix1.
	  	double x = fsamp+crpix1-1;
	  	double y = fline+crpix2-1;
	  	//back to one-based image coordinates.
	  	x++;
	  	y++;
	  	
	  	ProjectionPt image_pt = new ProjectionPt(x, y);
	  	
		  	
		return image_pt;

	  	
	  }
	  
	  
		/* ************************************************************* 
		   * Forward Projection
		   * Where:
		   *    x, y - one-based image coordinates of the source under consideration
		   *    hdr - some struct that contains the header values relevant to 
		   *       the projextion, including... 
		   *    
		   *    
		   *    "hdr.crpix1, crpix2"  - location of the projection center, in image coords
		   *    "hdr.crval1, crval2" - ra, dec of the projection center
		   *    "hdr.cdelt1, cdelt2" - pixel scale in degrees/pixel
		   *    "hdr.crota2" - angle from N up to y-axis, in degrees
		   *    
		   *    
		   *    "_pt" - object containing the ra, dec of the source in degrees
		   *    
		   *    
		 * @throws ProjectionException 
		   *     
		**/
		  
		public static Pt FwdProject(double x, double y, ProjectionParams hdr) throws ProjectionException {
	  	//back to zero-based...
	  	x = x - 1;
	  	// The +1.0 below undoes this, so fsamp is the one-based x minus crpix1.
	  	y = y - 1;
	  	
	  	double crpix1 = hdr.crpix1;
	  	double crpix2 = hdr.crpix2;
	  	double glong = hdr.crval1;
	  	double glat = hdr.crval2;
	  	double cdelt1 = hdr.cdelt1;
	  	double cdelt2 = hdr.cdelt2;
	  	double twist = hdr.crota2;

		double fsamp = x - crpix1 + 1.0;
		double fline = y - crpix2 + 1.0;
		double rpp1 = cdelt1*dtr;
		double rpp2 = cdelt2*dtr;
		double xx = fsamp*rpp1;
		double yy = fline*rpp2;
		double rtwist = twist * dtr;
		double temp = xx*Math.cos(rtwist) - yy*Math.sin(rtwist);
		yy = xx*Math.sin(rtwist) + yy*Math.cos(rtwist);
		xx = temp;
		double glatr = glat*dtr;
		double glongr = glong*dtr;
		// An offset of more than 1 radian from the center lies outside the projected disc.
		// Throwing here avoids the sqrt of a negative giving NaN.
		if (1.0 - xx*xx - yy*yy < 0.0){
			throw new ProjectionException("undefined location");
		}
		//we can proceed:
		double rad = Math.sqrt(1.0 - xx*xx - yy*yy);
		double lat = Math.asin(yy*Math.cos(glatr) + Math.sin(glatr)*rad);
		// atan2 keeps the quadrant. lon is not wrapped, so glong 359 plus an offset of 2 degrees
		// gives 361.
		double lon = glongr + Math.atan2(xx, Math.cos(glatr)*rad - yy*Math.sin(glatr));
		lat*=rtd;
		lon*=rtd;
		Pt _pt = new Pt(lon, lat);
		return _pt;
   
	  	
	}




}
