package edu.taldetor.ipac.apt;

/**
 * Display colours of the pixels of one of the loaded images (the primary image or a comparison
 * image), with the stretch limits of the ControlState and the display properties of APT, and the
 * inverse map from a display level to an image value.
 */
public class PixelAttributes extends ImagePixelAttributes {

    /**
     * Colours of image imageIndex (0 = primary), whose data readFitsFile holds.
     */
    public PixelAttributes(ControlJFrame cjf, ReadFitsFile readFitsFile, int imageIndex) {
        super(cjf, readFitsFile.getHDU().getImageArray().getImage(),
              cjf.getImageCalculator().getImageHistogram());
    }

    /**
     * Colours of the primary image.
     */
    public PixelAttributes(ControlJFrame cjf) {
        this(cjf, cjf.getReadFitsFile(), 0);
    }

    /**
     * The image panel renders with several threads at once, and the colour is computed into
     * fields of the superclass, so one pixel is done at a time.
     */
    @Override
    public synchronized int getColor(int i, int j) {
        return super.getColor(i, j);
    }

    /**
     * Returns the image value that the display level (0 to 255) stands for under the current
     * stretch, within the stretch limits.
     */
    public double computeImageLevels(double level) {
        if (level < 0.) level = 0.;
        if (level > 255.) level = 255.;
        double rectified;
        double imageDatum;
        if (stretchFlag == 1) {
            double rectifiedLog = Math.pow(10., level/(inverseDeltaLog*255.) + logStretchOffset);
            rectified = (rectifiedLog - stretchOffset)/factorLog;
            imageDatum = rectified/inverseDelta + rmin;
        } else if (stretchFlag == 2) {
            double y = level/(halfInverseGmax*255.) - gmax;
            imageDatum = Math.sinh(y)/inverseDeltaAsinh + stretchOffset;
        } else if (stretchFlag == 3) {
            rectified = level/255.;
            int nbin = imageHistogram.getCumDistBin(rectified);
            imageDatum = nbin*(histMax - histMin)/(numBins - 1) + histMin;
            if (rectified == 1.0) imageDatum = rmax;
        } else {
            rectified = level/255.;
            imageDatum = rectified/inverseDelta + rmin;
        }
        if (imageDatum < rmin) imageDatum = rmin;
        if (imageDatum > rmax) imageDatum = rmax;
        return imageDatum;
    }

}
