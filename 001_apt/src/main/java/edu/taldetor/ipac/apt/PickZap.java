package edu.taldetor.ipac.apt;

/**
 * A pixel picked or zapped in the zoomed aperture of the pick/zap tool. A picked pixel (flag
 * true) counts in the aperture even outside the ellipse; a zapped pixel (flag false) is left out
 * of the photometry. x and y are the 1-based pixel coordinates of the full image, and datum is
 * the pixel value when it was picked or zapped.
 */
public class PickZap {

    private int x;
    private int y;
    private double datum;
    private boolean flag;

    public PickZap(int x, int y, double datum, boolean flag) {
        this.x = x;
        this.y = y;
        this.datum = datum;
        this.flag = flag;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public double getDatum() {
        return datum;
    }

    /**
     * True for a pick, false for a zap.
     */
    public boolean getFlag() {
        return flag;
    }

}
