package edu.taldetor.ipac.apt;

/**
 * A source found by the segmentation of the thresholded image: its centroid and peak, in 1-based
 * pixel coordinates of the full image, the image value at the peak and the local background
 * there.
 */
public class Source {

    private double centroidX;
    private double centroidY;
    private double peakX;
    private double peakY;
    private float peakDatum;
    private float localBkg;

    public Source(double centroidX, double centroidY, double peakX, double peakY, float peakDatum, float localBkg) {
        this.centroidX = centroidX;
        this.centroidY = centroidY;
        this.peakX = peakX;
        this.peakY = peakY;
        this.peakDatum = peakDatum;
        this.localBkg = localBkg;
    }

    public double getCentroidX() {
        return centroidX;
    }

    public double getCentroidY() {
        return centroidY;
    }

    public double getPeakX() {
        return peakX;
    }

    public double getPeakY() {
        return peakY;
    }

    public float getPeakDatum() {
        return peakDatum;
    }

    public float getLocalBkg() {
        return localBkg;
    }

}
