package edu.taldetor.ipac.apt;

import java.io.Serializable;

/**
 * A point (x, y) of doubles: a pixel position, an RA and Dec pair in degrees, or a chart datum.
 */
public class Pt implements Serializable {

    private double x;
    private double y;

    public Pt(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
