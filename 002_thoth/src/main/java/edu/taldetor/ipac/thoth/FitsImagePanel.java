package edu.taldetor.ipac.thoth;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Draws the FITS image of a FitsImageViewer, magnified, as the view of the viewer's scroll pane.
 * The image is rendered into a buffer, the visible part first and the rest in the background.
 */
public class FitsImagePanel extends JPanel {

    private int iImageSize, jImageSize;

    private int mag = 1; // magnification for zoom.

    private float[][] imageData;

    private BufferedImage buffImage;

    private FitsImageViewer fitsImageViewer; // reference to parent class.

    private Thoth thoth;

    /**
     * Create the image panel.
     *
     * @param viewer         the FITS image viewer
     * @param size           initial display size (not used)
     * @param magnification  initial magnification
     * @param t              main entry point
     * @param n1             number of image columns (the calculator's sub-image is used)
     * @param n2             number of image rows (the calculator's sub-image is used)
     * @param data           image values, [row][column]
     */
    public FitsImagePanel(FitsImageViewer viewer, int size, int magnification, Thoth t,
                          int n1, int n2, float[][] data) {
        super();
        fitsImageViewer = viewer;
        mag = magnification;
        thoth = t;
        imageData = data;
    }

    /**
     * The scroll pane sizes its scroll bars from the preferred size, so it follows the
     * magnification.
     */
    public void setMagnification(int magnification) {
        this.mag = magnification;
        setPreferredSize(new Dimension(mag * jImageSize, mag * iImageSize));
    }

    public FitsImageViewer getFitsImageViewer() {
        return fitsImageViewer;
    }

    /**
     * Initialize parameters needed to draw image in panel. The image bounds come first, because
     * the buffer is sized from them.
     */
    public void initialize() {
        int[] subImageBoundaries = fitsImageViewer.getImageCalculator().getSubImageBoundaries();
        iImageSize  = subImageBoundaries[2];
        jImageSize  = subImageBoundaries[3];

        // Buffer width is the column count (j) and height the row count (i).
        buffImage = new BufferedImage(jImageSize, iImageSize, BufferedImage.TYPE_INT_RGB);
        setMagnification(mag);
        // -1 ignores the scroll bars and draws a fixed initial region.
        reloadImageDisplay(-1);
    }

    /**
     * Fetch an image pixel; indices outside the image give NaN.
     *
     * @param i  row index
     * @param j  column index
     * @return image pixel datum
     */
    public double getImagePixelDatum(int i, int j) {
        double d;
        try {
            d = imageData[i][j];
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            d = Double.NaN;
        }
        return d;
    }

    /**
     * Update image.
     *
     * @param nonPrimary -1 for the initial drawing, 0 for an update, >= 1 to redraw only the
     *                   visible region.
     */
    public void reloadImageDisplay(final int nonPrimary) {
        int is, ie, js, je;

        JScrollBar hsb = fitsImageViewer.getHorizontalScrollBar();
        JScrollBar vsb = fitsImageViewer.getVerticalScrollBar();

        int hsbVal, vsbVal;
        // The first drawing assumes an unscrolled view.
        if (nonPrimary == -1) {
            hsbVal = 0;
            vsbVal = 0;
        } else {
            hsbVal = hsb.getValue();
            vsbVal = vsb.getValue();
        }

        JScrollPane jScrollPane = fitsImageViewer.getScrollPane();
        Rectangle viewportRect = jScrollPane.getViewportBorderBounds();
        Dimension viewportDim = viewportRect.getSize();
        double viewportWidth = viewportDim.getWidth();
        double viewportHeight = viewportDim.getHeight();

        // Visible region plus a 25-pixel margin. Image rows count upward, so the visible band
        // sits near the top index. Scroll values are in magnified panel pixels.
        is = iImageSize - (int) (viewportHeight) - vsbVal / mag - 25;
        ie = iImageSize - vsbVal / mag + 25;
        js = hsbVal / mag - 25;
        je = (int) viewportWidth + hsbVal / mag + 25;

        if (nonPrimary == -1) {
            is = iImageSize - 750;
            ie = iImageSize;
            js = 0;
            je = 999;
        }

        // Every bound is clamped to [0, size] so the loops and render tasks stay inside buffImage.
        is = Math.min(Math.max(is, 0), iImageSize);
        ie = Math.min(Math.max(ie, 0), iImageSize);
        js = Math.min(Math.max(js, 0), jImageSize);
        je = Math.min(Math.max(je, 0), jImageSize);

        // Fill the visible part of the image in memory at once.
        new RenderSubImage(is, ie, js, je, iImageSize, newPixelAttributes(), buffImage, this).run();

        // Non-primary calls redraw only the visible region.
        if (nonPrimary >= 1) {
            return;
        }

        // Render the rest of the image in the background: the four sides, then the corners. Each
        // task has its own pixel attributes, because they hold the colour being computed.
        int[][] blocks = {
            {0, is, js, je}, {ie, iImageSize, js, je}, {is, ie, 0, js}, {is, ie, je, jImageSize},
            {0, is, 0, js}, {0, is, je, jImageSize}, {ie, iImageSize, 0, js}, {ie, iImageSize, je, jImageSize}};
        ExecutorService threadExecutor = Executors.newFixedThreadPool(blocks.length);
        for (int[] b : blocks) {
            threadExecutor.execute(new RenderSubImage(b[0], b[1], b[2], b[3], iImageSize,
                    newPixelAttributes(), buffImage, this));
        }
        threadExecutor.shutdown();

        // Cause re-painting without closing and re-opening the fits file.
        Graphics g = this.getGraphics();
        // getGraphics returns null until the panel is displayable; painting is then skipped.
        if (g != null) {
            paintComponent(g);
            g.dispose();
        }
    }

    private FitsImagePixelAttributes newPixelAttributes() {
        return new FitsImagePixelAttributes(thoth, this);
    }

    /**
     * Draws the buffer scaled by the magnification, each image pixel a sharp mag x mag block.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

        g2d.drawImage(buffImage, 0, 0, mag * jImageSize, mag * iImageSize, null);
    }
}
