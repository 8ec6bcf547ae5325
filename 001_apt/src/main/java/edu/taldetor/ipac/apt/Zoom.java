package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The zoomed aperture of the pick/zap tool: the pixels around the aperture centre, magnified so
 * that the outer sky annulus fits, with the aperture and its sky annuli drawn on top (unless the
 * aperture is hidden). A click on a pixel picks it (adds it to the aperture); a right click or a
 * shift click zaps it (leaves it out of the photometry); a click on a pixel already picked or
 * zapped clears it.
 * <br>
 * The picks and zaps are kept in 1-based pixel coordinates of the full image until refresh()
 * clears them, which the aperture windows call when the aperture moves; refreshKeep() redraws and
 * keeps them. The view always follows the aperture centre of the main window.
 */
public class Zoom extends JPanel {

    // Side of the zoomed view in screen pixels.
    private static final int SIZE = 701;
    private static final int MAXMAGNIFICATION = 40;

    private ControlJFrame controlJFrame;
    // Photometry and thresholding read the list while a click may change it.
    private List<PickZap> picksAndZaps = new CopyOnWriteArrayList<PickZap>();
    private PickZapGraphic pickZapGraphic;
    private JLabel positionLabel;

    public Zoom(ControlJFrame cjf) {
        super(new BorderLayout(0, 5));
        controlJFrame = cjf;
        pickZapGraphic = new PickZapGraphic();
        JLabel instructionsLabel = new JLabel("Click: pick a pixel (add it to the aperture).   "
            + "Right or shift click: zap a pixel (leave it out).   Click a marked pixel to clear it.");
        positionLabel = new JLabel(" ");
        add(instructionsLabel, BorderLayout.NORTH);
        // The view keeps its size, centred in the space it is given.
        JPanel graphicPanel = new JPanel(new GridBagLayout());
        graphicPanel.add(pickZapGraphic);
        add(graphicPanel, BorderLayout.CENTER);
        add(positionLabel, BorderLayout.SOUTH);
    }

    /**
     * The picks and zaps, in the order they were made (the list itself, not a copy).
     */
    public List<PickZap> getPicksAndZaps() {
        return picksAndZaps;
    }

    /**
     * Replaces the picks and zaps, e.g. by those read from a pick/zap-mask file.
     */
    public void putPicksAndZaps(List<PickZap> list) {
        picksAndZaps = new CopyOnWriteArrayList<PickZap>(list);
        pickZapGraphic.repaint();
    }

    /**
     * The pick or zap at pixel (x, y) of the full image (1-based), or null.
     */
    public PickZap getPickZap(int x, int y) {
        for (PickZap pickZap : picksAndZaps) {
            if (pickZap.getX() == x && pickZap.getY() == y) return pickZap;
        }
        return null;
    }

    public Component getPickZapGraphic() {
        return pickZapGraphic;
    }

    /**
     * Clears the picks and zaps and redraws the view at the aperture.
     */
    public void refresh() {
        picksAndZaps.clear();
        positionLabel.setText(" ");
        pickZapGraphic.repaint();
    }

    /**
     * Redraws the view at the aperture, keeping the picks and zaps.
     */
    public void refreshKeep() {
        pickZapGraphic.repaint();
    }

    /**
     * Row and column of the aperture centre in the sub-image, or null without an aperture.
     */
    private int[] getApertureIndices() {
        int[] aperturePos = controlJFrame.getAperturePos();
        if (aperturePos == null || ImageInitialize.getImageStatus() == 0) return null;
        return controlJFrame.getControlState().calcIndices(aperturePos[0], aperturePos[1]);
    }

    /**
     * Magnification at which the outer sky annulus, and a pixel more, fits in the view.
     */
    private int getMagnification() {
        Properties properties = APT.getProperties();
        int outerAnnulusRad = Integer.valueOf(properties.getProperty("radiusSkyAnnulusOuter"));
        double majorRadius = Double.valueOf(properties.getProperty("ellipseMajorRadius"));
        int radius = (int) Math.ceil(Math.max(outerAnnulusRad, majorRadius)) + 1;
        return Math.max(1, Math.min(MAXMAGNIFICATION, (SIZE - 1)/(2*radius + 1)));
    }

    /**
     * The magnified pixels with the aperture, picks and zaps on top.
     */
    private class PickZapGraphic extends MagnifiedImage {

        private int mag = 1;
        // The magnification of the magnified image drawn.
        private int shownMag = 1;

        PickZapGraphic() {
            super(SIZE, 1, controlJFrame, 0);
            setPreferredSize(new Dimension(SIZE, SIZE));
            setMinimumSize(new Dimension(SIZE, SIZE));
            MouseAdapter mouseHandler = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    boolean zap = SwingUtilities.isRightMouseButton(event) || event.isShiftDown();
                    pickOrZap(event.getX(), event.getY(), zap);
                }
                @Override
                public void mouseMoved(MouseEvent event) {
                    showPosition(event.getX(), event.getY());
                }
            };
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
        }

        // The pixel at the cursor (the aperture centre) is drawn from origin to origin + mag - 1,
        // and a row above it is drawn higher, as MagnifiedImage does.
        private int getOrigin() {
            return (SIZE - 1)/2 - mag/2;
        }

        /**
         * Row and column of the sub-image at screen point (px, py) of the view, or null.
         */
        private int[] calcIndices(int px, int py) {
            int[] apertureIndices = getApertureIndices();
            if (apertureIndices == null) return null;
            mag = getMagnification();
            int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
            int i = apertureIndices[0] - Math.floorDiv(py - getOrigin(), mag);
            int j = apertureIndices[1] + Math.floorDiv(px - getOrigin(), mag);
            if (i < 0 || i >= subImageBoundaries[2] || j < 0 || j >= subImageBoundaries[3]) return null;
            return new int[] {i, j};
        }

        /**
         * Picks or zaps the pixel at screen point (px, py), or clears it if it is marked already.
         */
        private void pickOrZap(int px, int py, boolean zap) {
            int[] ij = calcIndices(px, py);
            if (ij == null) return;
            int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
            int x = ij[1] + subImageBoundaries[1] + 1;
            int y = ij[0] + subImageBoundaries[0] + 1;
            PickZap pickZap = getPickZap(x, y);
            if (pickZap != null) {
                picksAndZaps.remove(pickZap);
            } else {
                double datum = controlJFrame.getReadFitsFile().getHDU().getImageArray().getImagePixelValue(ij[0], ij[1]);
                picksAndZaps.add(new PickZap(x, y, datum, !zap));
            }
            showPosition(px, py);
            repaint();
            // The aperture has changed, so the recompute button is flagged.
            controlJFrame.setRecomputeButtonTextRed();
        }

        private void showPosition(int px, int py) {
            int[] ij = calcIndices(px, py);
            if (ij == null) {
                positionLabel.setText(" ");
                return;
            }
            int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
            int x = ij[1] + subImageBoundaries[1] + 1;
            int y = ij[0] + subImageBoundaries[0] + 1;
            double datum = controlJFrame.getReadFitsFile().getHDU().getImageArray().getImagePixelValue(ij[0], ij[1]);
            PickZap pickZap = getPickZap(x, y);
            String mark = (pickZap == null) ? "" : (pickZap.getFlag() ? "   (picked)" : "   (zapped)");
            positionLabel.setText(String.format("Pixel (X, Y) = %d, %d   Pixel value = %s%s", x, y,
                ExtendedMath.isBadDatum(datum) ? "NaN/Inf" : String.format("%+11.4e", datum).trim(), mark));
        }

        @Override
        public void paintComponent(Graphics g) {
            int[] apertureIndices = getApertureIndices();
            if (apertureIndices == null) {
                super.setCursorImageIndices(-1, -1, 0);
                super.paintComponent(g);
                g.setColor(Color.YELLOW);
                g.drawString("NO APERTURE: CLICK ON THE IMAGE IN THE MAIN WINDOW FIRST.", 20, 20);
                return;
            }
            mag = getMagnification();
            // Set only on a change, since setting it repaints.
            if (mag != shownMag) {
                shownMag = mag;
                setMagnification(mag);
            }
            setCursorImageIndices(apertureIndices[0], apertureIndices[1], 0);
            super.paintComponent(g);

            int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
            int origin = getOrigin();
            for (PickZap pickZap : picksAndZaps) {
                int di = pickZap.getY() - 1 - subImageBoundaries[0] - apertureIndices[0];
                int dj = pickZap.getX() - 1 - subImageBoundaries[1] - apertureIndices[1];
                int px = origin + dj*mag;
                int py = origin - di*mag;
                if (pickZap.getFlag()) {
                    g.setColor(Color.GREEN);
                    g.drawRect(px + 1, py + 1, mag - 3, mag - 3);
                    g.drawRect(px + 2, py + 2, mag - 5, mag - 5);
                } else {
                    g.setColor(Color.RED);
                    g.drawLine(px + 1, py + 1, px + mag - 2, py + mag - 2);
                    g.drawLine(px + 1, py + mag - 2, px + mag - 2, py + 1);
                }
            }

            if (controlJFrame.getControlState().getHideApertureFlag() != 0) return;
            Properties properties = APT.getProperties();
            double majorRadius = Double.valueOf(properties.getProperty("ellipseMajorRadius"));
            double minorRadius = Double.valueOf(properties.getProperty("ellipseMinorRadius"));
            double rotationAngle = Double.valueOf(properties.getProperty("ellipseRotationAngle"));
            // The centre of the pixel at the aperture centre.
            int x0 = origin + mag/2;
            int y0 = origin + mag/2;
            drawEllipse(g, Color.RED, x0, y0, majorRadius*mag, minorRadius*mag, rotationAngle);
            if (APT.getNoSkyFlag() != 1) {
                // The sky annuli keep the aperture's axis ratio.
                double f = minorRadius/majorRadius;
                int innerAnnulusRad = Integer.valueOf(properties.getProperty("radiusSkyAnnulusInner"));
                int outerAnnulusRad = Integer.valueOf(properties.getProperty("radiusSkyAnnulusOuter"));
                drawEllipse(g, Color.GREEN, x0, y0, innerAnnulusRad*mag, innerAnnulusRad*f*mag, rotationAngle);
                drawEllipse(g, Color.YELLOW, x0, y0, outerAnnulusRad*mag, outerAnnulusRad*f*mag, rotationAngle);
            }
        }

        private void drawEllipse(Graphics g, Color color, int x0, int y0, double majorRadius,
                                 double minorRadius, double rotationAngle) {
            Ellipse ellipse = new Ellipse(majorRadius, minorRadius, rotationAngle);
            double[] xp = ellipse.getEllipseCoordsPosX();
            double[] xn = ellipse.getEllipseCoordsNegX();
            double[] yp = ellipse.getEllipsePositiveCoordsY();
            double[] yn = ellipse.getEllipseNegativeCoordsY();
            g.setColor(color);
            for (int k = 1; k < xp.length; k++) {
                g.drawLine((int) xp[k-1] + x0, (int) yp[k-1] + y0, (int) xp[k] + x0, (int) yp[k] + y0);
                g.drawLine((int) xn[k-1] + x0, (int) yn[k-1] + y0, (int) xn[k] + x0, (int) yn[k] + y0);
            }
        }
    }

}
