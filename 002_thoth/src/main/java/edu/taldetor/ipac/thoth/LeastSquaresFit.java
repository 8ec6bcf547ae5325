/*
 * Fits y against x with a quartic polynomial plus a Gaussian term exp(-x^2/(2 sigma^2)) of fixed
 * width sigma, by solving the six linear normal equations with Jama. doDataFit builds the sums
 * from points whose y is not NaN, solves for the six coefficients and then calls
 * computeDataFitCurve. That method fills the fitted values and the reduced chi-square and samples
 * the model on a grid for plotting. f evaluates the model from the stored coefficients and sigma.
 * If the solve fails, the coefficients and sigma become NaN and the curve arrays are left as they
 * were.
 */
package edu.taldetor.ipac.thoth;

import Jama.Matrix;
import edu.taldetor.ipac.apt.Curve;

public class LeastSquaresFit 
{
	/**
	 * Number of basis functions: 1, x, x^2, x^3, x^4 and the Gaussian term, matching the six
	 * coefficients.
	 */
	private final int M = 6;
	private int n, nnew;
	private double x[];
	private double y[];
	private double yfit[];
    private double xnew[];
    private double ynew[];
    private double sigma;
    private double chi2;
    private double coef0, coef1, coef2, coef3, coef4, coef5;
    
    // Constructor
	public LeastSquaresFit(Curve curve) 
    {
    }
    // Do the data fit
    public void doDataFit()
    {   
        // Local auxilliary variables
        int i, j;
        double xsum, xsum2, xsum3, xsum4, xsum5, xsum6, xsum7, xsum8, expsum;
        double sigma2;
        // Set up matrices for computation
        double[][] array = new double[M][M];
        double[][] brray = new double[M][1];
        // Compute sigma squared
        sigma2 = sigma*sigma;
        // Initialize matrices
        for ( i = 0; i < M; i++)
        {
            brray[i][0] = 0.0;
            for ( j = 0; j < M; j++)
                array[i][j] = 0.0;
        }
        // First element of array counts the accepted points in the loop below
        array[0][0] = 0.0;  
        // Loop computing sums. Reject NaNs.
        for ( i = 0; i < n; i++ ) 
            if(!Double.isNaN(y[i])) 
            {
               xsum = x[i];
               xsum2 = xsum*x[i];
               xsum3 = xsum2*x[i];
               xsum4 = xsum3*x[i];
               xsum5 = xsum4*x[i];
               xsum6 = xsum5*x[i]; 
               xsum7 = xsum6*x[i];
               xsum8 = xsum7*x[i];
               expsum = Math.exp(-xsum2/(2.0*sigma2));
                
               // Element [i][j] sums basis i times basis j over accepted points, and brray[i] sums
               // basis i times y.
               array[0][0] += 1.0;
               array[0][1] += xsum;
               array[0][2] += xsum2;
               array[0][3] += xsum3;
               array[0][4] += xsum4;
               array[0][5] += expsum;
               brray[0][0] += y[i];

               // Entries below the diagonal, and entries equal to an earlier product, are copied
               // from sums already updated in this pass, so working in row order keeps the matrix
               // symmetric. For example, array[3][3] copies array[2][4], the x^6 sum that was
               // incremented just above.
               array[1][0] = array[0][1];
               array[1][1] = array[0][2];
               array[1][2] = array[0][3];
               array[1][3] = array[0][4];
               array[1][4] += xsum5;
               array[1][5] += x[i]*expsum;
               brray[1][0] += x[i]*y[i];

               array[2][0] = array[0][2];
               array[2][1] = array[1][2];
               array[2][2] = array[0][4];
               array[2][3] = array[1][4];
               array[2][4] += xsum6;
               array[2][5] += xsum2*expsum;
               brray[2][0] += xsum2*y[i];

               array[3][0] = array[0][3];
               array[3][1] = array[1][3];
               array[3][2] = array[2][3];
               array[3][3] = array[2][4];
               array[3][4] += xsum7;
               array[3][5] += xsum3*expsum;
               brray[3][0] += xsum3*y[i];

               array[4][0] = array[0][4];
               array[4][1] = array[1][4];
               array[4][2] = array[2][4];
               array[4][3] = array[3][4];
               array[4][4] += xsum8;
               array[4][5] += xsum4*expsum;
               brray[4][0] += xsum4*y[i];

               array[5][0] = array[0][5];
               array[5][1] = array[1][5];
               array[5][2] = array[2][5];
               array[5][3] = array[3][5];
               array[5][4] = array[4][5];
               array[5][5] += expsum*expsum;
               brray[5][0] += expsum*y[i];
            }
        // Instantiate Matrix objects
        Matrix A = new Matrix(array);
        Matrix b = new Matrix(brray);
        Matrix xvec = null;
        // Solve the equation A*xvec = b
        try
        {
            // Jama solves this square system by LU decomposition and throws a RuntimeException
            // when the matrix is singular, which is certain with fewer than six accepted points.
            xvec = A.solve(b);
            coef0 = xvec.get(0,0);
            coef1 = xvec.get(1,0);
            coef2 = xvec.get(2,0);
            coef3 = xvec.get(3,0);
            coef4 = xvec.get(4,0);
            coef5 = xvec.get(5,0);
            computeDataFitCurve();
        }
        catch(RuntimeException e)
        {
            // A NaN sigma also makes f return NaN for any later call.
            coef0 = Double.NaN;
            coef1 = Double.NaN;
            coef2 = Double.NaN;
            coef3 = Double.NaN;
            coef4 = Double.NaN;
            coef5 = Double.NaN;
            sigma = Double.NaN;
        }
    }
    // The method to compute the DataFit curve after coefficients are determined
    public void computeDataFitCurve()
    {
        int i, n0;
        int dof;
        double diff;
        // Compute ChiSq
        chi2 = 0.0;
        n0 = 0;
        for( i = 0;  i < n; i++)
        {
            if(!Double.isNaN(y[i])) 
            {
                yfit[i] = f(x[i]);
                diff = yfit[i] - y[i];
                chi2 += diff*diff;
                n0++;
            }
        }
        // Chi-square is divided by the degrees of freedom only when more than one remains. With 10
        // accepted points the sum is divided by 4, while with 7 points it stays a raw sum.
        dof = n0 - M; 
        if(dof > 1) // Otherwise, ChiSq is undefined
            chi2 /= dof;
        // Compute curve for plotting at x steps of 0.25.
        for (i = 0; i < nnew; i++)
        {
            // The plotting grid starts at 0 with a step of 0.25, so nnew=9 covers x from 0 to 2.0.
            xnew[i] = i*0.25;
            ynew[i] = f(xnew[i]);
        }        
    }
    // Evaluate the fitted function at x
    public double f(double x) 
    {
        // f uses the same stored sigma as the fit, so the Gaussian width must be the one used to
        // build the sums.
        double sigma2 = sigma*sigma;
        double xx = x*x;
        double y;
        double expsum = Math.exp(-xx/(2.0*sigma2));
        
        y = coef0 + coef1*x + coef2*xx + coef3*(xx*x) + coef4*(xx*x*x) + coef5*expsum;
        
        return y;
    } 
    
}
