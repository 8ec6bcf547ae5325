package edu.taldetor.ipac.thoth;

import java.io.Serializable;

/**
 * A point (x, y, z) of doubles, such as a bubble-chart datum whose z sets the bubble size.
 */
public class Pt3D implements Serializable {

    private double x;
    private double y;
    private double z;

    public Pt3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
