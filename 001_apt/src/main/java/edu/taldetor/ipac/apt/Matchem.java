package edu.taldetor.ipac.apt;

/**
 * Class <code>Matchem</code> finds matches using sorting and proximity.
 * <p>
 *
 * The approach used for determining matches consists of the following steps:
 * <ol>
 * <li> First leap of faith:  Compute cartesian coordinates from on-sky polar coordinates.
 * We must use a rectilinear coordinate system to compute distances inside three-dimensional space.
 * <li> Sort the input catalogs by right ascension.
 * <li> Locate the first entry of a match-candidate list as determined by the astrometric tolerance.
 * <li> Leap of faith, part deux: Compute the length of the chord subtending the on-sky
 * circular distance bounding the tolerance region.
 * <li> Fill the match-candidate list with entries that (1) satisfy the astrometric tolerance in right
 * ascension, (2) satisfy the astrometric tolerance in declination, and (3) satisfy the astrometric
 * tolerance in distance.
 * <li> Repeat steps 3--to fill the match-candidate list for the next catalog entry.
 * </ol>
 *
 */
public class Matchem {

    /**
     * Maximum number of stored pairs. Once it is reached, further pairs are neither stored nor
     * tallied.
     */
    private static final int MAXMATCHES = 100000;

    private int totalNumberOfMatches;
    /**
     * Only the first getNumberOfMatches() entries hold results.
     */
    private int matches1[] = new int[MAXMATCHES];
    private int matches2[] = new int[MAXMATCHES];
    private int nMatches1[];
    private int nMatches2[];
    private float distances[] = new float[MAXMATCHES];


  /**
   * Constructor.
   * <p>
   * 
   *
   * @param       ratol is the ra tolerance in degrees
   * @param       dectol is the dec tolerance in degrees
   * @param       disttol is the distance tolerance in degrees
   * @param       r is the first catalog of right ascension values
   * @param       d is the first catalog of declination values
   * @param       iptr is the sort order
   * @param       inra is the second catalog of right ascension values
   * @param       indec is the second catalog of declination values
   * @param       iniptr is the sort order
   *
   */
   public Matchem(
		    double ratol,      // ra tolerance in degrees
		    double dectol,     // dec tolerance in degrees
		    double disttol,    // distance tolerance in degrees
		    double r[],        // ra coords of catalog 0
		    double d[],        // dec coords of catalog 0
		    int iptr[],        // sort order of catalog 0
		    double inra[],     // ra coords of catalog 1 - assumed to be sorted
		    double indec[],    // dec coords of catalog 1 - assumed to be sorted
		    int iniptr[]       // sort order of catalog 1 - assumed sorted sequentially
   ) {

	int n = r.length;
	int l = inra.length;
	// Catalog 1 is held three times so that matches across RA 0/360 fall inside one sorted list.
	int m = 3*l;
	nMatches1 = new int[n];
	nMatches2 = new int[l];

       	int[] idx = new int[m];
	double[] ra = new double[m];
	double[] dec = new double[m];

	int k = 0;
	// i runs -1, 0, 1 across the copies, giving offsets of -360, 0 and +360. For example, RA 359.9
	// becomes -0.1, 359.9 and 719.9, so a catalog-0 source at RA 0.05 lies next to the -0.1 copy.
	int i = -1;
	
	// Replicate the second catalog to handle the ra wrap-around

	for (int j=0; j<m; j++) {
	    // Copies are offset by -360, 0 and +360 degrees in ra
	    ra[j] = inra[iniptr[k]]+360.0*i;
	    dec[j] = indec[iniptr[k]];
	    idx[j] = iniptr[k];
	    k++;
	    if(k < l) continue;
	    // Then reset to the beginning of the second catalog
	    k = 0;
	    i++;
	}

	int j = 0;

	// snor_scale_factor = 3600.0*360.0/(2.0*Math.asin(1.0)) = 412529.612

	double sinthetaover2 = Math.sin(ExtendedMath.D2R*disttol*0.5);
	// Squared chord length of the tolerance angle. For disttol = 60 the result is 4*sin(30)^2 = 1.
	double foursinsquaredthetaover2 = 4.0*sinthetaover2*sinthetaover2;

	// {dx}^2 + {dy}^2 + {dz}^2 = {2\sin(\theta/2)}^2

	// The total number of matches found
	totalNumberOfMatches = 0;

	// j is the marker for the sliding lower bound
	j = 0;

	// kold is the marker for the sliding lower bound for the next loop over i
	int kold = -1;

	// The sliding window requires iptr to visit catalog 0 in ascending RA order.
	for (i=0; i<n; i++) {

	    double rval = r[iptr[i]];
	    double dval = d[iptr[i]];

	    // Compute the first catalog's xyz coords
	    double[] vec = computeXYZ(rval, dval);
	    double x1 = vec[0];
	    double y1 = vec[1];
	    double z1 = vec[2];

	    // Half-width in ra of the search window at this declination
	    double delAlpha = computeDelAlpha(ratol, dval);


	    // Try to iterate backwards from the saved location so we don't
	    // go through the entire array to find lower matches
	    for (k=kold; k>-1; k--) {
		// Steps back to the last entry below the window, so the forward scan starts just before
		// the candidates.
		if (rval > ra[k]+delAlpha) {
		    j = k;
		    break;
		}
	    }

	    // Begin the loop over the second list
	    for (k=j; k<m; k++) {
		if ( (rval    >= ra[k]-delAlpha) && (rval    <= ra[k]+delAlpha)) {
		    if ( (dval >= dec[k]-dectol)  && (dval <= dec[k]+dectol)) {
			// Compute the second catalog's xyz coords
			double[] vec2 = computeXYZ(ra[k], dec[k]);
			double x2 = vec2[0];
			double y2 = vec2[1];
			double z2 = vec2[2];
			double d2term = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2) + (z1-z2)*(z1-z2);
			if ( d2term <= foursinsquaredthetaover2 && totalNumberOfMatches<MAXMATCHES ) {
			    matches1[totalNumberOfMatches] = iptr[i];
			    matches2[totalNumberOfMatches] = idx[k];

			    // Distance in arcseconds
			    distances[totalNumberOfMatches] = (float) (412529.6124941927*Math.asin(Math.sqrt(0.25*d2term)));

			    // Tally up the number of matches for each input catalog.
			    nMatches1[iptr[i]]++;
			    // idx holds original indices, so all three copies of an entry tally into the same
			    // slot.
			    nMatches2[idx[k]]++;
			    totalNumberOfMatches++;
			}

		    }

		}
		// The list is sorted, so once an entry lies past the window no later entry can match.
		if(rval < ra[k]-delAlpha) {
		    /*
		     * Remember to set kold's value such that we can
		     * get back close to where we currently are in
		     * the next iteration
		     */
		    kold = k;
		    break;
		}
	    }
	}
    }
    

    public int getNumberOfMatches(){
	return totalNumberOfMatches;
    }
    public int[] getMatches1() {
	// Returns the internal array itself; the caller sees the same storage.
	return matches1;
    }
    public int[] getMatches2() {
	return matches2;
    }
    public float[] getDistances() {
	return distances;
    }
    public int[] getNumberOfMatches1() {
	return nMatches1;
    }
    public int[] getNumberOfMatches2() {
	return nMatches2;
    }


  /**
   * Method <code>computeDelAlpha()</code> computes the half-width in right
   * ascension of the search window for the given tolerance and declination.
   * <p>
   *
   * @param       theta is the tolerance in degrees
   * @param       dec is the declination in degrees
   */
    
    private double computeDelAlpha(double theta, double dec) {

	double delAlpha;

	// Near a pole the window would exceed a hemisphere, so all RA (±180) is searched.
	if (Math.abs(dec)+theta > 89.9) {
	    delAlpha = 180.0;
	}
	else {
	    // 57.2957... converts radians to degrees.
	    delAlpha =  ExtendedMath.R2D*Math.abs(Math.atan(Math.sin(ExtendedMath.D2R*theta)/
				Math.sqrt( Math.abs(Math.cos(ExtendedMath.D2R*(dec-theta))*
						    Math.cos(ExtendedMath.D2R*(dec+theta)))))) ;
	}

	return delAlpha;

    }

    private double[] computeXYZ(double ra, double dec) {

	double[] vec = new double[3];
	
	double alpha = ExtendedMath.D2R*ra;
	double delta = ExtendedMath.D2R*dec;

	double cosalpha = Math.cos(alpha);
	double sinalpha = Math.sin(alpha);
	double cosdelta = Math.cos(delta);
	double sindelta = Math.sin(delta);

	// Unit vector, so chord lengths between two points range from 0 to 2.
	vec[0] = cosdelta*cosalpha;
	vec[1] = cosdelta*sinalpha;
	vec[2] = sindelta;

	return vec;

    }

}
