package edu.taldetor.ipac.apt;

/**
 * The one-based image position that a reverse projection gives for an RA and Dec.
 */
public class ProjectionPt extends Pt {

    public ProjectionPt(double x, double y) {
        super(x, y);
    }
}
