package edu.taldetor.ipac.apt;

/**
 * Thresholding of the primary image for source detection. The local background (the median) and
 * the local half width of the data distribution (the median less the 15.87th percentile, which
 * equals sigma for Gaussian noise and is little affected by the sources) are computed in a window
 * of windowSize pixels around every gridSize-th pixel and interpolated to each pixel. The image
 * less its local background, in units of the local half width, is the normalized image; its
 * pixels above the threshold make up the sources. Both the local background (as the local
 * non-annulus sky-background image) and the normalized image with the threshold are left in the
 * ImageCalculator of the primary image, for its segmentation into sources.
 */
public class ThresholdedImage {

    private SourceListCreationDialog sourceListCreationDialog;
    private ApertureCorrectionsDialog apertureCorrectionsDialog;
    private ControlJFrame controlJFrame;
    private double threshold;
    private int gridSize;
    private int windowSize;

    /**
     * Thresholding for the source-list tool, whose progress bar it moves from 0 to 90.
     */
    public ThresholdedImage(SourceListCreationDialog dialog, ControlJFrame cjf, double threshold,
                            int gridSize, int windowSize) {
        this(cjf, threshold, gridSize, windowSize);
        sourceListCreationDialog = dialog;
    }

    /**
     * Thresholding for the aperture-correction tool (dialog may be null), whose progress bar it
     * moves from 20 to 50.
     */
    public ThresholdedImage(ApertureCorrectionsDialog dialog, ControlJFrame cjf, double threshold,
                            int gridSize, int windowSize) {
        this(cjf, threshold, gridSize, windowSize);
        apertureCorrectionsDialog = dialog;
    }

    private ThresholdedImage(ControlJFrame cjf, double threshold, int gridSize, int windowSize) {
        controlJFrame = cjf;
        this.threshold = threshold;
        this.gridSize = gridSize;
        this.windowSize = windowSize;
    }

    public void computeThresholdedImage() {
        ImageCalculator imageCalculator = controlJFrame.getImageCalculator();
        setMyProgress(0.1);
        NumericalGrid[] grids = imageCalculator.calcLocalStatisticsGrids(gridSize, windowSize);
        setMyProgress(0.6);
        float[][] localBkg = imageCalculator.interpolateGrid(grids[0]);
        float[][] localHalfWidth = imageCalculator.interpolateGrid(grids[1]);
        setMyProgress(0.8);
        int iImageSize = localBkg.length;
        int jImageSize = (iImageSize > 0) ? localBkg[0].length : 0;
        float[][] normalizedImage = new float[iImageSize][jImageSize];
        for (int i = 0; i < iImageSize; i++) {
            for (int j = 0; j < jImageSize; j++) {
                // A pixel without a positive half width (e.g. in a window of equal values) is
                // left out, as NaN.
                double datum = imageCalculator.getImagePixelDatum(i, j);
                normalizedImage[i][j] = (localHalfWidth[i][j] > 0.f)
                    ? (float) ((datum - localBkg[i][j])/localHalfWidth[i][j]) : Float.NaN;
            }
        }
        imageCalculator.setLocalNonAnnulusSkyBkgImage(new Image(jImageSize, iImageSize, localBkg,
            "Local sky background", controlJFrame.getImageFilename(0)));
        imageCalculator.setNormalizedImage(normalizedImage, threshold);
        setMyProgress(1.0);
    }

    /**
     * Moves the progress bar of the tool that asked to the fraction done.
     */
    private void setMyProgress(double fraction) {
        if (sourceListCreationDialog != null) {
            sourceListCreationDialog.setMyProgress((int) (90*fraction));
        } else if (apertureCorrectionsDialog != null) {
            apertureCorrectionsDialog.setMyProgress((int) (20 + 30*fraction));
        }
    }

}
