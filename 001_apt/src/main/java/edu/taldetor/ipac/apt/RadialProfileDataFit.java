package edu.taldetor.ipac.apt;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;
import java.util.Scanner;

import Jama.Matrix;

/**
 * Data fit of a radial profile to the model of FitMarquardt, scaled and offset:
 * <pre>
 *    S(r) = scale * ( A + B r + C r^2 + D r^3 + E r^4 + F exp( -r^2 / (2 sigma^2) ) ) + offset
 * </pre>
 * The model describes pixel values with the sky included (a model valid for interpolation is made
 * without sky subtraction). When the profile has had the sky subtracted (APT's no-sky flag is not
 * 1), the sky is added back to the data before they are compared with the model; the model curve
 * (getXNew, getYNew) is given with the sky included, and ImageCalculator.applyPerPixelSkyModel
 * turns it into the units of the profile.
 * <br>
 * Chi^2 is the mean squared residual per degree of freedom, as in FitMarquardt.
 */
public class RadialProfileDataFit {

    private static final int M = 7;        // number of model parameters, as in FitMarquardt
    private static final int NNEW = 201;   // number of points of the model curve

    private double[] x;
    private double[] y;       // data with the sky included
    private int n;
    private double coef0, coef1, coef2, coef3, coef4, coef5;
    private double sigma;
    private double scale;
    private double offset;
    private int modelValidFlag;
    private double chi2;
    private double[] xnew;
    private double[] ynew;

    /**
     * Fits the six coefficients by linear least squares at the given sigma, scale and offset.
     */
    public RadialProfileDataFit(Curve curve, double sig, double sca, double ofs, double sky) {
        setData(curve, sky);
        sigma = sig;
        scale = sca;
        offset = ofs;
        modelValidFlag = 0;
        fitCoefficients();
        computeModel();
    }

    /**
     * Uses the given coefficients.
     */
    public RadialProfileDataFit(Curve curve, double c0, double c1, double c2, double c3, double c4,
                                double c5, double sig, double sca, double ofs, int mvf, double sky) {
        setData(curve, sky);
        coef0 = c0; coef1 = c1; coef2 = c2; coef3 = c3; coef4 = c4; coef5 = c5;
        sigma = sig;
        scale = sca;
        offset = ofs;
        modelValidFlag = mvf;
        computeModel();
    }

    /**
     * Reads the coefficients, sigma, scale, offset and model-valid flag from the model file that
     * RadialProfilePlot saves (modelFile is its name in the scratch directory). If the file cannot
     * be read, the coefficients are fitted at the given sigma, scale and offset instead.
     */
    public RadialProfileDataFit(Curve curve, double sig, double sca, double ofs, String modelFile,
                                double sky) {
        setData(curve, sky);
        sigma = sig;
        scale = sca;
        offset = ofs;
        modelValidFlag = 0;
        if (!readModel(modelFile)) {
            fitCoefficients();
        }
        computeModel();
    }

    /**
     * Path of a file of the scratch directory, as SaveDataToFile writes it.
     */
    public static String getScratchFile(String name) {
        Properties properties = APT.getProperties();
        String scratchDir = properties.getProperty("scratchDir");
        if (scratchDir == null || scratchDir.equals("")) return name;
        return scratchDir + System.getProperty("file.separator") + name;
    }

    private void setData(Curve curve, double sky) {
        n = curve.length();
        x = new double[n];
        y = new double[n];
        double skyAdded = (APT.getNoSkyFlag() != 1) ? sky : 0.;
        for (int k = 0; k < n; k++) {
            x[k] = curve.getX()[k];
            y[k] = curve.getY()[k] + skyAdded;
        }
    }

    private boolean readModel(String modelFile) {
        double[] values = new double[10];
        String[] names = {"A", "B", "C", "D", "E", "F", "sigma", "scale", "offset", "modelValidFlag"};
        boolean[] found = new boolean[10];
        try (Scanner input = new Scanner(new File(getScratchFile(modelFile)))) {
            while (input.hasNextLine()) {
                String[] tokens = input.nextLine().trim().split("\\s+");
                if (tokens.length < 2) continue;
                for (int k = 0; k < names.length; k++) {
                    if (tokens[0].equals(names[k])) {
                        // SaveDataToFile writes with the default locale, which may use a decimal comma.
                        values[k] = Double.valueOf(tokens[1].replace(',', '.'));
                        found[k] = true;
                    }
                }
            }
        } catch (FileNotFoundException | NumberFormatException exception) {
            return false;
        }
        for (boolean b : found) {
            if (!b) return false;
        }
        coef0 = values[0]; coef1 = values[1]; coef2 = values[2];
        coef3 = values[3]; coef4 = values[4]; coef5 = values[5];
        sigma = values[6];
        scale = values[7];
        offset = values[8];
        modelValidFlag = (int) values[9];
        return true;
    }

    /**
     * The model before scale and offset.
     */
    private double unscaledModel(double r) {
        double r2 = r*r;
        return coef0 + coef1*r + coef2*r2 + coef3*r2*r + coef4*r2*r2 + coef5*Math.exp(-r2/(2.0*sigma*sigma));
    }

    /**
     * The model at distance r from the centre, with the sky included.
     */
    public double getModelValue(double r) {
        return scale*unscaledModel(r) + offset;
    }

    /**
     * Linear least squares for the six coefficients at the current sigma, scale and offset. With
     * fewer points than coefficients, or a degenerate set, the coefficients are 0.
     */
    private void fitCoefficients() {
        coef0 = coef1 = coef2 = coef3 = coef4 = coef5 = 0.;
        if (n < 6 || scale == 0.) return;
        Matrix a = new Matrix(n, 6);
        Matrix b = new Matrix(n, 1);
        for (int k = 0; k < n; k++) {
            double r = x[k];
            a.set(k, 0, 1.);
            a.set(k, 1, r);
            a.set(k, 2, r*r);
            a.set(k, 3, r*r*r);
            a.set(k, 4, r*r*r*r);
            a.set(k, 5, Math.exp(-r*r/(2.0*sigma*sigma)));
            b.set(k, 0, (y[k] - offset)/scale);
        }
        try {
            Matrix c = a.solve(b);
            coef0 = c.get(0, 0); coef1 = c.get(1, 0); coef2 = c.get(2, 0);
            coef3 = c.get(3, 0); coef4 = c.get(4, 0); coef5 = c.get(5, 0);
        } catch (RuntimeException singular) {
            coef0 = coef1 = coef2 = coef3 = coef4 = coef5 = 0.;
        }
    }

    /**
     * Computes chi^2 and the model curve.
     */
    private void computeModel() {
        double sum = 0.;
        double xmax = 1.;
        for (int k = 0; k < n; k++) {
            double d = y[k] - getModelValue(x[k]);
            sum += d*d;
            if (x[k] > xmax) xmax = x[k];
        }
        chi2 = sum/Math.max(n - M, 1);
        xnew = new double[NNEW];
        ynew = new double[NNEW];
        for (int k = 0; k < NNEW; k++) {
            xnew[k] = xmax*k/(NNEW - 1);
            ynew[k] = getModelValue(xnew[k]);
        }
    }

    /**
     * Fits the scale and offset (linear least squares) that make the model match the data best,
     * keeping the coefficients and sigma.
     */
    public void doDataFitForScaleAndOffset() {
        if (n < 2) return;
        double sp = 0., sy = 0.;
        for (int k = 0; k < n; k++) {
            sp += unscaledModel(x[k]);
            sy += y[k];
        }
        double mp = sp/n, my = sy/n;
        double spp = 0., spy = 0.;
        for (int k = 0; k < n; k++) {
            double p = unscaledModel(x[k]) - mp;
            spp += p*p;
            spy += p*(y[k] - my);
        }
        if (spp == 0.) return;
        scale = spy/spp;
        offset = my - scale*mp;
        computeModel();
    }

    public double getChi2() { return chi2; }
    public double getCoef0() { return coef0; }
    public double getCoef1() { return coef1; }
    public double getCoef2() { return coef2; }
    public double getCoef3() { return coef3; }
    public double getCoef4() { return coef4; }
    public double getCoef5() { return coef5; }
    public double getSigma() { return sigma; }
    public double getScale() { return scale; }
    public double getOffset() { return offset; }

    /**
     * FWHM of the Gaussian term: 2 sqrt(2 ln 2) sigma.
     */
    public double getFWHM() { return 2.0*Math.sqrt(2.0*Math.log(2.0))*Math.abs(sigma); }

    /**
     * Radii of the model curve, from 0 to the largest radius of the data.
     */
    public double[] getXNew() { return xnew; }

    /**
     * The model curve, with the sky included.
     */
    public double[] getYNew() { return ynew; }

}
