/*
 * Fits a curve's points to a quartic polynomial plus a Gaussian centred at x = 0, y = coef0 +
 * coef1 x + coef2 x^2 + coef3 x^3 + coef4 x^4 + coef5 exp(-x^2/(2 sigma^2)), by
 * Levenberg-Marquardt iteration over the seven parameters. The constructor stores the data and the
 * starting guesses and runs the whole fit before returning; the getters then read the results.
 * Each iteration builds a 7x7 curvature matrix and gradient from the derivative helpers, solves
 * them with Jama, and keeps or undoes the step by comparing chi2. All helpers read and write
 * shared fields (the coefficients, sigma, yfit and chi2), so each one always sees the current
 * parameter values.
 */
package edu.taldetor.ipac.apt;

import Jama.Matrix;

public class FitMarquardt {

    /**
     * Every sum is divided by n - M, so the curve needs more than 7 points. With exactly 7 points
     * each division is by zero and yields infinity or NaN.
     */
    private final int M = 7;  // number of parameters
    private boolean converged;
    private int n;
    private double tol;
    private double[] x;
    private double[] y;
    /**
     * Model values at each x. These are rewritten by computeChi2 and by every gradient and
     * diagonal helper. After a normal finish they match the returned parameters.
     */
    private double[] yfit;
    private double sigma;
    /**
     * The unweighted sum of squared residuals divided by n - M.
     */
    private double chi2;
    private double coef0,coef1,coef2,coef3,coef4,coef5;

    /**
     * c0 to c5 and sig are starting guesses. A sig of 0 makes exp(-x^2/(2 sigma^2)) evaluate 0/0
     * at x = 0 and gives NaN.
     */
    public FitMarquardt(Curve curve, double c0, double c1, double c2, double c3, double c4, double c5, double sig)
    {
        converged = false;
        tol = 1.0e-4;  // want 1 part in this number to be the convergence criterion
        n = curve.length();
        x = curve.getX();
        y = curve.getY();
        yfit = new double[n];
        coef0 = c0; coef1 = c1; coef2 = c2; coef3 = c3; coef4 = c4;  coef5 = c5;
        sigma = sig;

        doDataFit();
    }


    private void doDataFit()
    {
        double oldA = 0.0;
        double oldB = 0.0;
        double oldC = 0.0;
        double oldD = 0.0;
        double oldE = 0.0;
        double oldF = 0.0;
        double oldS = 0.0;
        double deltaA = 0.0;
        double deltaB = 0.0;
        double deltaC = 0.0;
        double deltaD = 0.0;
        double deltaE = 0.0;
        double deltaF = 0.0;
        double deltaS = 0.0;
        // phi is the approximate curvature matrix and eta the gradient of chi2. Indices 0 to 5
        // stand for coef0 to coef5, and 6 stands for sigma.
        double phi[][] = new double[M][M];
        double eta[][] = new double[M][1];
        int niter = 50000;
        // lambda is the Marquardt damping factor, starting small so that the first step is close
        // to a Gauss-Newton step.
        double lambda = 1.0e-3;
        double oldChi2 = 1.0e30;

        computeChi2();
        // oldChi2 holds the chi2 of the best accepted parameters, so its 1e30 start value is
        // replaced before the first comparison.
        oldChi2 = chi2;
        for(int i = 0; i < niter; i++)
        {
            // components
            phi[0][0] = d2EdA2()*(1.0 + lambda);
            phi[0][1] = d2EdPdQ(0, 1);
            phi[0][2] = d2EdPdQ(0, 2);
            phi[0][3] = d2EdPdQ(0, 3);
            phi[0][4] = d2EdPdQ(0, 4);
            phi[0][5] = d2EdPdQ(0, 5);
            phi[0][6] = d2EdPdQ(0, 6);
            eta[0][0] = dEdA();

            phi[1][0] = d2EdPdQ(1, 0);
            phi[1][1] = d2EdB2()*(1.0 + lambda);
            phi[1][2] = d2EdPdQ(1, 2);
            phi[1][3] = d2EdPdQ(1, 3);
            phi[1][4] = d2EdPdQ(1, 4);
            phi[1][5] = d2EdPdQ(1, 5);
            phi[1][6] = d2EdPdQ(1, 6);
            eta[1][0] = dEdB();

            phi[2][0] = d2EdPdQ(2, 0);
            phi[2][1] = d2EdPdQ(2, 1);
            phi[2][2] = d2EdC2()*(1.0 + lambda);
            phi[2][3] = d2EdPdQ(2, 3);
            phi[2][4] = d2EdPdQ(2, 4);
            phi[2][5] = d2EdPdQ(2, 5);
            phi[2][6] = d2EdPdQ(2, 6);
            eta[2][0] = dEdC();

            phi[3][0] = d2EdPdQ(3, 0);
            phi[3][1] = d2EdPdQ(3, 1);
            phi[3][2] = d2EdPdQ(3, 2);
            phi[3][3] = d2EdD2()*(1.0 + lambda);
            phi[3][4] = d2EdPdQ(3, 4);
            phi[3][5] = d2EdPdQ(3, 5);
            phi[3][6] = d2EdPdQ(3, 6);
            eta[3][0] = dEdD();

            phi[4][0] = d2EdPdQ(4, 0);
            phi[4][1] = d2EdPdQ(4, 1);
            phi[4][2] = d2EdPdQ(4, 2);
            phi[4][3] = d2EdPdQ(4, 3);
            phi[4][4] = d2EdE2()*(1.0 + lambda);
            phi[4][5] = d2EdPdQ(4, 5);
            phi[4][6] = d2EdPdQ(4, 6);
            eta[4][0] = dEdE();

            phi[5][0] = d2EdPdQ(5, 0);
            phi[5][1] = d2EdPdQ(5, 1);
            phi[5][2] = d2EdPdQ(5, 2);
            phi[5][3] = d2EdPdQ(5, 3);
            phi[5][4] = d2EdPdQ(5, 4);
            phi[5][5] = d2EdF2()*(1.0 + lambda);
            // Off-diagonal entries are not scaled by lambda.
            phi[5][6] = d2EdFdS();
            eta[5][0] = dEdF();

            phi[6][0] = d2EdPdQ(6, 0);
            phi[6][1] = d2EdPdQ(6, 1);
            phi[6][2] = d2EdPdQ(6, 2);
            phi[6][3] = d2EdPdQ(6, 3);
            phi[6][4] = d2EdPdQ(6, 4);
            phi[6][5] = d2EdSdF();
            phi[6][6] = d2EdS2()*(1.0 + lambda);
            eta[6][0] = dEdS();

            Matrix A = new Matrix(phi);
            Matrix b = new Matrix(eta);

            try
            {
                // Solves phi·delta = eta. This local x hides the data-array field only inside this
                // block. Jama's solve throws a RuntimeException for a singular phi.
                Matrix x = A.solve(b);
                deltaA = x.get(0,0);
                deltaB = x.get(1,0);
                deltaC = x.get(2,0);
                deltaD = x.get(3,0);
                deltaE = x.get(4,0);
                deltaF = x.get(5,0);
                deltaS = x.get(6,0);
            }
            catch (RuntimeException re)
            {
                // if we get here, then things have not converged
                // so null values osf coefs
                coef0 = Double.NaN;
                coef1 = Double.NaN;
                coef2 = Double.NaN;
                coef3 = Double.NaN;
                coef4 = Double.NaN;
                coef5 = Double.NaN;
                sigma = Double.NaN;
                // After a failure the method returns at once. converged is false and all seven
                // parameters are NaN, while chi2 and yfit keep their values from before the failed
                // solve.
                converged = false;
                return;
            }

            // The current values are saved so that a step that raises chi2 can be undone.
            oldA = coef0;
            oldB = coef1;
            oldC = coef2;
            oldD = coef3;
            oldE = coef4;
            oldF = coef5;
            oldS = sigma;

            // eta is the gradient of chi2, so subtracting the solved step moves the parameters
            // downhill.
            coef0-= deltaA;
            coef1-= deltaB;
            coef2-= deltaC;
            coef3-= deltaD;
            coef4-= deltaE;
            coef5-= deltaF;
            sigma-= deltaS;

            computeChi2();

            // Below chi2 = 1 the threshold is an absolute tol; above it the threshold is relative.
            // For example, chi2 = 50 needs a change under 0.005, and chi2 = 0.2 needs a change
            // under 1e-4.
            if(Math.abs(chi2 - oldChi2) < Math.max(tol,tol*chi2))
            {
                // The flag is set before the accept-or-reject test. A rejected step whose chi2
                // differs by less than the tolerance also ends the loop, with the previous
                // parameters restored.
                converged = true;
            }

            if(chi2 >= oldChi2)
            {
                // A rejected step raises the damping tenfold and restores the old parameters.
                // computeChi2 then refreshes yfit for those parameters, and chi2 is reset to the
                // accepted value.
                lambda = lambda*10.0;
                coef0 = oldA;
                coef1 = oldB;
                coef2 = oldC;
                coef3 = oldD;
                coef4 = oldE;
                coef5 = oldF;
                sigma = oldS;
                computeChi2();
                chi2 = oldChi2;
            }
            else
            {
                // An accepted step lowers the damping tenfold; three accepted steps in a row take
                // lambda from 1e-3 to 1e-6.
                lambda = lambda*0.1;
                oldChi2 = chi2;
            }

            if(converged)
                break;
        }
        // If all 50000 iterations pass without meeting the tolerance, the parameters are the last
        // accepted ones and converged stays false.
        return;
    }

    /**
     * Also refreshes yfit as it goes. For example, 10 points each with a residual of 1 give 10/(10
     * - 7) ≈ 3.333.
     */
    private void computeChi2()
    {
        double sum = 0;
        chi2 = 0.0;
        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            sum = yfit[i] - y[i];
            chi2+=(sum*sum);
        }
        chi2/=(n - M);
        return;
    }

    /**
     * Gradient of chi2 with respect to coef0: the sum of 2(y - yfit)(-dy/dA) over n - M. dEdB
     * through dEdS follow the same pattern, each with its own partial derivative of the model.
     */
    private double dEdA()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydA = dydA();
            sum+= (2.0*(y[i]-yfit[i])*(-dydA));
        }
        sum/= (n - M);
        return sum;
    }

    /**
     * Gauss-Newton approximation: it keeps 2(dy/dA)^2 and drops the second-derivative term. Since
     * dy/dA is 1, this is 2n/(n - M); for example, 17 points give 34/10 = 3.4. The other diagonal
     * helpers use the same form.
     */
    private double d2EdA2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydA = dydA();
            sum+= (2.0*dydA*dydA);
        }
        sum/= (n - M);
        return sum;
    }

    private double dEdB()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydB = dydB(x[i]);
            sum+= (2.0*(y[i]-yfit[i])*(-dydB));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdB2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydB = dydB(x[i]);
            sum+= (2.0*(dydB*dydB));
        }
        sum/= (n - M);
        return sum;
    }

    private double dEdC()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydC = dydC(x[i]);
            sum+= (2.0*(y[i]-yfit[i])*(-dydC));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdC2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydC = dydC(x[i]);
            sum+= (2.0*(dydC*dydC));
        }
        sum/= (n - M);
        return sum;
    }

    private double dEdD()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydD = dydD(x[i]);
            sum+= (2.0*(y[i]-yfit[i])*(-dydD));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdD2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydD = dydD(x[i]);
            sum+= (2.0*(dydD*dydD));
        }
        sum/= (n - M);
        return sum;
    }

    private double dEdE()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydE = dydE(x[i]);
            sum+= (2.0*(y[i]-yfit[i])*(-dydE));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdE2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydE = dydE(x[i]);
            sum+= (2.0*(dydE*dydE));
        }
        sum/= (n - M);
        return sum;
    }

    private double dEdF()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydF = dydF(x[i]);
            sum+= (2.0*(y[i]-yfit[i])*(-dydF));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdF2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydF = dydF(x[i]);
            sum+= (2.0*(dydF*dydF));
        }
        sum/= (n - M);
        return sum;
    }

    private double dEdS()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydS = dydS(x[i]);
            sum+= (2.0*(y[i]-yfit[i])*(-dydS));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdS2()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydS = dydS(x[i]);
            sum+= (2.0*(dydS*dydS));
        }
        sum/= (n - M);
        return sum;
    }

    /**
     * The sigma/coef5 cross term keeps only the product of first derivatives. It therefore gives
     * the same value as d2EdFdS and d2EdPdQ(6, 5).
     */
    private double d2EdSdF()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydS = dydS(x[i]);
            double dydF = dydF(x[i]);
            double d2ydSdF = d2ydSdF(x[i]);
            sum+= (2.0*(dydS*dydF));
        }
        sum/= (n - M);
        return sum;
    }

    private double d2EdFdS()
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            yfit[i] = y(x[i]);
            double dydF = dydF(x[i]);
            double dydS = dydS(x[i]);
            double d2ydFdS = d2ydFdS(x[i]);
            sum+= (2.0*(dydF*dydS));
        }
        sum/= (n - M);
        return sum;
    }

    /**
     * Gauss-Newton cross term of parameters p and q (0 to 5 for coef0 to coef5, 6 for sigma):
     * 2*(dy/dp)*(dy/dq) summed over n - M, as d2EdFdS does for coef5 and sigma.
     */
    private double d2EdPdQ(int p, int q)
    {
        double sum = 0.0;

        for(int i = 0; i < n; i++)
        {
            sum+= (2.0*dydP(p, x[i])*dydP(q, x[i]));
        }
        sum/= (n - M);
        return sum;
    }

    /**
     * Any p outside 0 to 5 falls through to the sigma derivative. The coef0 derivative is the
     * constant 1, so it takes no x.
     */
    private double dydP(int p, double x)
    {
        switch (p)
        {
            case 0: return dydA();
            case 1: return dydB(x);
            case 2: return dydC(x);
            case 3: return dydD(x);
            case 4: return dydE(x);
            case 5: return dydF(x);
            default: return dydS(x);
        }
    }

      // definitions for the "model":

    private double y(double x)
    {
        double sigma2 = sigma*sigma;
        double x2 = x*x;
        double x3 = x2*x;
        double x4 = x3*x;
        double term = Math.exp(-x2/(2.0*sigma2));
        double y = coef0 + coef1*x + coef2*x2 + coef3*x3 + coef4*x4 + coef5*term;
        return y;
    }

     private double dydA()
    {
        double dydA = 1.0;
        return dydA;
    }

     private double dydB(double x)
    {
        double dydB = x;
        return dydB;
    }

    private double dydC(double x)
    {
        double dydC = x*x;
        return dydC;
    }

    private double dydD(double x)
    {
        double dydD = x*x*x;
        return dydD;
    }

    private double dydE(double x)
    {
        double dydE = x*x*x*x;
        return dydE;
    }

    private double dydF(double x)
    {
        double sigma2 = sigma*sigma;
        double x2 = x*x;
        double dydF = Math.exp(-x2/(2.0*sigma2));
        return dydF;
    }

    /**
     * The derivative of exp(-x^2/(2 s^2)) with respect to s is (x^2/s^3) exp(-x^2/(2 s^2)). With x
     * = 1, sigma = 1 and coef5 = 2, this gives about 1.213.
     */
    private double dydS(double x)
    {
        double sigma2 = sigma*sigma;
        double sigma3 = sigma*sigma2;
        double x2 = x*x;
        double dydS = coef5*(x2/sigma3)*Math.exp(-x2/(2.0*sigma2));
        return dydS;
    }

    /**
     * The mixed second derivative of the model with respect to coef5 and sigma, which is dydS
     * without the coef5 factor. d2ydSdF returns the same value because mixed partials are
     * symmetric.
     */
    private double d2ydFdS(double x)
    {
        double sigma2 = sigma*sigma;
        double sigma3 = sigma*sigma2;
        double x2 = x*x;
        double d2ydFdS = (x2/sigma3)*Math.exp(-x2/(2.0*sigma2));
        return d2ydFdS;
    }

    private double d2ydSdF(double x)
    {
        double sigma2 = sigma*sigma;
        double sigma3 = sigma*sigma2;
        double x2 = x*x;
        double d2ydSdF = (x2/sigma3)*Math.exp(-x2/(2.0*sigma2));
        return d2ydSdF;
    }

    /**
     * True only when the chi2 change fell within tolerance before the iteration cap and the solve
     * never failed.
     */
    public boolean getConverged()
    {
        return converged;
    }

    public int getN()
    {
        return n;
    }

    /**
     * Returns the internal array itself, so any change made by the caller also changes this
     * object's fitted values.
     */
    public double[] getYFit()
    {
        return yfit;
    }

    public double getCoef0()
    {
        return coef0;
    }

    public double getCoef1()
    {
        return coef1;
    }

    public double getCoef2()
    {
        return coef2;
    }

    public double getCoef3()
    {
        return coef3;
    }
    public double getCoef4()
    {
        return coef4;
    }

    public double getCoef5()
    {
        return coef5;
    }

     public double getChi2()
    {
        return chi2;
    }

    public double getSigma()
    {
        return sigma;
    }


    /**
     * The fit already ran in the constructor, so this changes only what getSigma returns. chi2,
     * the coefficients and yfit are not recomputed.
     */
    public void setSigma(double sig)
    {
        sigma = sig;
    }


}
