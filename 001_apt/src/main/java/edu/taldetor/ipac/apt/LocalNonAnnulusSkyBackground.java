package edu.taldetor.ipac.apt;

import java.util.Arrays;

/**
 * The local sky background of the primary image without sky annuli: the median of the good pixels
 * in a window of windowSize pixels around every gridSize-th pixel, median filtered over the grid
 * (filter type 0: none, 1: 3x3, 2: 5x5, 3: 7x7 grid points) to remove grid points spoiled by
 * large sources, and interpolated to each pixel. The result becomes the local non-annulus
 * sky-background image of the ImageCalculator, which photometry with the local non-annulus sky
 * model uses.
 */
public class LocalNonAnnulusSkyBackground {

    private LocalNonAnnulusSkyBackgroundDialog dialog;
    private ControlJFrame controlJFrame;
    private int filterType;
    private int gridSize;
    private int windowSize;
    private Image localNonAnnulusSkyBkgImage;

    public LocalNonAnnulusSkyBackground(LocalNonAnnulusSkyBackgroundDialog dialog, ControlJFrame cjf,
                                        int filterType, int gridSize, int windowSize) {
        this.dialog = dialog;
        controlJFrame = cjf;
        this.filterType = filterType;
        this.gridSize = gridSize;
        this.windowSize = windowSize;
    }

    public void computeLocalNonAnnulusSkyBackground() {
        ImageCalculator imageCalculator = controlJFrame.getImageCalculator();
        setMyProgress(10);
        NumericalGrid grid = imageCalculator.calcLocalStatisticsGrids(gridSize, windowSize)[0];
        setMyProgress(70);
        grid = medianFilter(grid, filterType);
        float[][] localBkg = imageCalculator.interpolateGrid(grid);
        int iImageSize = localBkg.length;
        int jImageSize = (iImageSize > 0) ? localBkg[0].length : 0;
        localNonAnnulusSkyBkgImage = new Image(jImageSize, iImageSize, localBkg,
            "Local non-annulus sky background", controlJFrame.getImageFilename(0));
        imageCalculator.setLocalNonAnnulusSkyBkgImage(localNonAnnulusSkyBkgImage);
        setMyProgress(90);
    }

    /**
     * The grid with each value replaced by the median of the good values within halfSize grid
     * points of it (a (2*halfSize+1) x (2*halfSize+1) median filter, truncated at the edges).
     */
    static NumericalGrid medianFilter(NumericalGrid grid, int halfSize) {
        if (halfSize <= 0) return grid;
        int ny = grid.getLengthY();
        int nx = grid.getLengthX();
        double[][] filtered = new double[ny][nx];
        double[] values = new double[(2*halfSize + 1)*(2*halfSize + 1)];
        for (int a = 0; a < ny; a++) {
            for (int b = 0; b < nx; b++) {
                int n = 0;
                for (int c = Math.max(0, a - halfSize); c <= Math.min(ny - 1, a + halfSize); c++) {
                    for (int d = Math.max(0, b - halfSize); d <= Math.min(nx - 1, b + halfSize); d++) {
                        if (!ExtendedMath.isBadDatum(grid.getDatum(c, d))) values[n++] = grid.getDatum(c, d);
                    }
                }
                double[] sorted = Arrays.copyOf(values, n);
                Arrays.sort(sorted);
                filtered[a][b] = (n > 0) ? new Median(sorted).compute() : Double.NaN;
            }
        }
        int[] x = new int[nx];
        int[] y = new int[ny];
        for (int b = 0; b < nx; b++) x[b] = grid.getX(b);
        for (int a = 0; a < ny; a++) y[a] = grid.getY(a);
        return new NumericalGrid(grid.getCellSizeX(), grid.getCellSizeY(), x, y, filtered);
    }

    private void setMyProgress(int progress) {
        if (dialog != null) dialog.setMyProgress(progress);
    }

    /**
     * The background image, indexed [row][column] of the sub-image; null until computed.
     */
    public Image getLocalNonAnnulusSkyBkgImage() {
        return localNonAnnulusSkyBkgImage;
    }

}
