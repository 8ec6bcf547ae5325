package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Magnified view of the pixels around the cursor position in one of the loaded images, with the
 * display colours of the main image. The pixel under the cursor is in the middle of the panel.
 */
public class MagnifiedImage extends JPanel {

    private int SIZE;
    private int MAG;
    private int imageIndex;
    // Cursor position: row and column in the sub-image; -1 while the cursor has not been set.
    private int icursor = -1;
    private int jcursor = -1;
    private ControlJFrame controlJFrame;
    private ImageComparator imageComparator;

    /**
     * Magnifier of image imageIndex: 0 follows the image shown in the main window (the primary
     * image, or the image being blinked).
     */
    public MagnifiedImage(int size, int mag, ControlJFrame cjf, int index) {
        SIZE = size;
        MAG = mag;
        controlJFrame = cjf;
        imageIndex = index;
        setBackground(Color.BLACK);
    }

    /**
     * Magnifier of image index in the side-by-side comparator, which shifts it by the comparator's
     * offsets for that image and shows its position and value labels.
     */
    public MagnifiedImage(int size, int mag, ControlJFrame cjf, int index, ImageComparator ic) {
        this(size, mag, cjf, index);
        imageComparator = ic;
    }

    public void setMagnification(int mag) {
        MAG = mag;
        repaint();
    }

    /**
     * Sets the cursor at row i and column j of the sub-image of the primary image, whose pixel
     * grid all loaded images share; k is the index of the image the indices were taken from.
     */
    public void setCursorImageIndices(int i, int j, int k) {
        icursor = i;
        jcursor = j;
        if (imageComparator != null) {
            imageComparator.setFluxAndCrosshairsPositionLabels(imageIndex);
        }
    }

    /**
     * Index of the image shown: the blinked image for the main magnifier.
     */
    private int getShownImageIndex() {
        if (imageComparator == null && imageIndex == 0) return controlJFrame.getBlinkIndex();
        return imageIndex;
    }

    /**
     * Returns {row, column} of the pixel at the cursor in the image shown, after the comparator's
     * offsets (X shifts the column and Y the row).
     */
    private int[] getShownIndices() {
        int[] ij = {icursor, jcursor};
        if (imageComparator != null) {
            ij[0] += ((Number) imageComparator.getSpinnerY(imageIndex).getValue()).intValue();
            ij[1] += ((Number) imageComparator.getSpinnerX(imageIndex).getValue()).intValue();
        }
        return ij;
    }

    private boolean isOnImage(HDU hdu, int i, int j) {
        return i >= 0 && i < hdu.get_iImageSize() && j >= 0 && j < hdu.get_jImageSize();
    }

    private HDU getShownHDU() {
        if (ImageInitialize.getImageStatus() == 0 || icursor < 0) return null;
        ReadFitsFile readFitsFile = controlJFrame.getReadFitsFile(getShownImageIndex());
        if (readFitsFile == null) return null;
        return readFitsFile.getHDU();
    }

    public String getFluxStringAtCursorPosition() {
        HDU hdu = getShownHDU();
        int[] ij = getShownIndices();
        if (hdu == null || !isOnImage(hdu, ij[0], ij[1])) return "Pixel value = N/A";
        double imageDatum = hdu.getImageArray().getImagePixelValue(ij[0], ij[1]);
        if (ExtendedMath.isBadDatum(imageDatum)) return "Pixel value = NaN/Inf";
        String bunit = hdu.getBUNIT() == null ? "DN" : hdu.getBUNIT();
        return String.format("Pixel value = %+11.4e %s", imageDatum, bunit);
    }

    public String getPositionStringAtCursorPosition() {
        HDU hdu = getShownHDU();
        int[] ij = getShownIndices();
        if (hdu == null || !isOnImage(hdu, ij[0], ij[1])) return "Pixel (X, Y) = N/A, N/A";
        return String.format("Pixel (X, Y) = %d, %d", ij[1] + hdu.get_jImageFirst() + 1,
                             ij[0] + hdu.get_iImageFirst() + 1);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        HDU hdu = getShownHDU();
        if (hdu == null) return;
        int[] ij = getShownIndices();
        PixelAttributes pixel = new PixelAttributes(controlJFrame,
                                    controlJFrame.getReadFitsFile(getShownImageIndex()), getShownImageIndex());

        // The pixel at the cursor is centred on the middle of the panel, (SIZE-1)/2.
        int halfway = (SIZE - 1)/2;
        int origin = halfway - MAG/2;
        int n = halfway/MAG + 1;
        for (int di = -n; di <= n; di++) {
            for (int dj = -n; dj <= n; dj++) {
                int i = ij[0] + di;
                int j = ij[1] + dj;
                // Rows count up from the bottom, so a larger row is drawn higher.
                g.setColor(new Color(pixel.getColor(i, j)));
                g.fillRect(origin + dj*MAG, origin - di*MAG, MAG, MAG);
            }
        }
        // Outline the pixel at the cursor.
        g.setColor(Color.CYAN);
        g.drawRect(origin - 1, origin - 1, MAG + 1, MAG + 1);
    }

}
