package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Properties;

/**
 * Zoomed view of the aperture: the magnified pixels around the aperture centre, with the aperture
 * ellipse on top. The aperture-attribute windows refresh it when the aperture changes.
 */
public class Zoom extends MagnifiedImage {

    private static final int SIZE = 401;
    private static final int MAG = 10;
    private ControlJFrame controlJFrame;

    public Zoom(ControlJFrame cjf) {
        super(SIZE, MAG, cjf, 0);
        controlJFrame = cjf;
        setPreferredSize(new Dimension(SIZE, SIZE));
    }

    /**
     * Centres the view on the aperture and redraws it.
     */
    public void refresh() {
        int[] apertureIndices = controlJFrame.getControlState().getApertureIndices();
        setCursorImageIndices(apertureIndices[0], apertureIndices[1], 0);
        repaint();
    }

    /**
     * Redraws the view where it is (e.g. after the aperture's shape changed).
     */
    public void refreshKeep() {
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (controlJFrame.getAperturePos() == null) return;
        Properties properties = APT.getProperties();
        double majorRadius = Double.valueOf(properties.getProperty("ellipseMajorRadius"));
        double minorRadius = Double.valueOf(properties.getProperty("ellipseMinorRadius"));
        double rotationAngle = Double.valueOf(properties.getProperty("ellipseRotationAngle"));
        Ellipse ellipse = new Ellipse(majorRadius*MAG, minorRadius*MAG, rotationAngle);
        double[] xp = ellipse.getEllipseCoordsPosX();
        double[] xn = ellipse.getEllipseCoordsNegX();
        double[] yp = ellipse.getEllipsePositiveCoordsY();
        double[] yn = ellipse.getEllipseNegativeCoordsY();
        // The centre of the middle pixel, as MagnifiedImage draws it.
        int c = (SIZE - 1)/2;
        g.setColor(Color.RED);
        for (int k = 1; k < xp.length; k++) {
            g.drawLine((int) xp[k-1] + c, (int) yp[k-1] + c, (int) xp[k] + c, (int) yp[k] + c);
            g.drawLine((int) xn[k-1] + c, (int) yn[k-1] + c, (int) xn[k] + c, (int) yn[k] + c);
        }
    }

}
