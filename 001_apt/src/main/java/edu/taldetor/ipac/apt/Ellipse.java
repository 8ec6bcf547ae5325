package edu.taldetor.ipac.apt;

/**
 * Holds 101 sampled points on both halves of a rotated ellipse. The points are in pixel offsets
 * from the centre.
 */
public class Ellipse {
    
    /**
     * 101 samples give 100 equal steps, with both ends of the major axis included.
     */
    private final int DIM = 101;
    private double majorRadius, minorRadius, rotationAngle;
    private double [] ellipsePosX = new double[DIM];
    private double [] ellipseNegX = new double[DIM];
    private double [] ellipsePosY = new double[DIM];
    private double [] ellipseNegY = new double[DIM];
    
    public Ellipse(double a, double b, double alpha) {
        
        majorRadius = a;
        minorRadius = b;
        // This must run after the fields are assigned. It ignores its arguments and swaps
        // majorRadius and minorRadius only when minorRadius is larger.
        filterEllipseParameters(a,b);
        rotationAngle = alpha;
        computeEllipse(majorRadius,minorRadius,rotationAngle);
        
    }
    
    // If the ellipse panel size is accidentally set incorrectly (such that minorRadius > majorRadius), 
    // this function will swap the radii.
    private void filterEllipseParameters(double a, double b) {   
        if ( minorRadius > majorRadius ) {
            double tmp = minorRadius;
            minorRadius = majorRadius;
            majorRadius = tmp;
        }
    }
    
    private double [] calculateY(double X) {

        double t1, t2;
        
        // Calculate angle in radians
        double a = ExtendedMath.D2R*rotationAngle;	
        
        // Functions for rotated ellipse
        t1 = Math.cos(a);
        t2 = Math.sin(a) ;
        
        // Calculate x^2/a^2
        double squareOfMajorRadius = majorRadius*majorRadius;
        double squareOfX = X*X;
        
        // first branch to test if argument is positive
        double diff = 1.0 - squareOfX/squareOfMajorRadius;  
        // Accumulated steps can overshoot the axis end slightly. Clamping to 0 keeps sqrt from
        // returning NaN. A zero major radius still gives 0/0, which is NaN.
        if ( diff < 0.0 ) {	
            diff = 0.0;
        }
        
        // Calculate +Y coordinate
        double Yp = minorRadius*Math.sqrt(diff);	// +Y coordinate
        
        // Calculate -Y coordinate
        double Yn = -Yp;	// -Y coordinate
        
        // Rotated point for + y-axis side of ellipse
        double xp = t1*X + t2*Yp;
        // This rotates by alpha. For alpha=90, (X,Y) maps to (Y,-X).
        double yp = -t2*X + t1*Yp;
        
        // Rotated point for - y-axis side of ellipse
        double xn = t1*X + t2*Yn;
        double yn = -t2*X + t1*Yn;
        
        // Return both points as one array
        double [] vec = new double[4];
        vec[0] = xp;
        vec[1] = yp;
        vec[2] = xn;
        vec[3] = yn;
        return vec;
        
    }
    
    public void computeEllipse(double a, double b, double alpha) {
  
        double xStep;
        
        // Set ellipse parameters
        majorRadius = a;
        minorRadius = b;
        filterEllipseParameters(a,b);
        rotationAngle = alpha;
        
        // X step to go from negative semi-major to positive semi-major
        // axis endpoints in DIM steps
        xStep = 2.0*majorRadius/(double)(DIM-1);
        
        // Initialize x position at negative semi-major axis
        double xiter = -majorRadius;

        // Compute the ellipse
        for ( int i = 0; i < DIM; i++ ) {	
            double [] vec = new double[4];
            vec = calculateY(xiter);
            ellipsePosX[i] = vec[0];
            ellipsePosY[i] = vec[1];
            ellipseNegX[i] = vec[2];
            ellipseNegY[i] = vec[3];
            // X is accumulated, not recomputed, so the last sample is only approximately
            // +majorRadius.
            xiter += xStep;
        }
        
    }
    
    /**
     * The getters return the internal arrays. A later computeEllipse overwrites them in place, and
     * callers holding them see the new points.
     */
    public double [] getEllipseCoordsPosX() {
        return ellipsePosX;
    }
    
    public double [] getEllipseCoordsNegX() {
        return ellipseNegX;
    }
    
    public double [] getEllipsePositiveCoordsY() {
        return ellipsePosY;
    }
    
    public double [] getEllipseNegativeCoordsY() {
        return ellipseNegY;
    }
    
    public double getEllipseMajorRadius() {
        return majorRadius;
    }
    
    public double getEllipseMinorRadius() {
        return minorRadius;
    }
    
    public double getEllipseRotationAngle() {
        return rotationAngle;
    }
    
    
}
