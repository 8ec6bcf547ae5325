package edu.taldetor.ipac.apt;

/**
 * The first n points of a pair of x and y arrays, as handed to a data fit.
 */
public class Curve {

    private double[] x;
    private double[] y;
    private int n;

    public Curve(double[] x, double[] y, int n) {
        this.x = x;
        this.y = y;
        this.n = n;
    }

    public int length() {
        return n;
    }

    public double[] getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }
}
