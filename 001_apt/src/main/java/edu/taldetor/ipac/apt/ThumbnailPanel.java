package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel around the thumbnail of the primary image. A click on the thumbnail centres the main
 * image on that point and shows its position and value; a drag measures the distance between
 * two points and the counts in the box they span. The RA/Dec grid can be shown for an image with
 * a WCS.
 */
public class ThumbnailPanel extends JPanel implements ActionListener {

    private ControlJFrame controlJFrame;
    private ThumbnailImagePanel thumbnailImagePanel;
    private JCheckBox gridCheckBox;
    // Last position handed to updateMousePosition, as 1-based pixel coordinates of the image.
    private double posX;
    private double posY;

    public ThumbnailPanel(ControlJFrame cjf) {
        super(new BorderLayout());
        controlJFrame = cjf;
        gridCheckBox = new JCheckBox("Show RA/Dec grid");
        gridCheckBox.setActionCommand("grid");
        gridCheckBox.addActionListener(this);
        gridCheckBox.setEnabled(false);
        add(gridCheckBox, BorderLayout.SOUTH);
    }

    /**
     * Builds the thumbnail of the primary image that has just been loaded.
     */
    public void reload() {
        if (thumbnailImagePanel != null) remove(thumbnailImagePanel);
        thumbnailImagePanel = new ThumbnailImagePanel(controlJFrame, this);
        thumbnailImagePanel.setPreferredSize(new java.awt.Dimension(thumbnailImagePanel.getSizeX(),
                                                                    thumbnailImagePanel.getSizeY()));
        MouseHandler mouseHandler = new MouseHandler();
        thumbnailImagePanel.addMouseListener(mouseHandler);
        thumbnailImagePanel.addMouseMotionListener(mouseHandler);
        add(thumbnailImagePanel, BorderLayout.CENTER);
        boolean hasWcs = controlJFrame.getPrimaryImageWCS().getMethod() > 0;
        gridCheckBox.setEnabled(hasWcs);
        if (!hasWcs) gridCheckBox.setSelected(false);
        thumbnailImagePanel.setHideGridFlag(gridCheckBox.isSelected() ? 0 : 1);
        revalidate();
        repaint();
    }

    /**
     * Redraws the thumbnail with the current stretch and colour table.
     */
    public void refresh() {
        if (thumbnailImagePanel != null) thumbnailImagePanel.reloadImageDisplay();
    }

    /**
     * Converts the position (x, y) on the thumbnail panel to 1-based pixel coordinates of the
     * image, which getPosX and getPosY then return.
     */
    public void updateMousePosition(int x, int y) {
        Thumbnail thumbnail = thumbnailImagePanel.getThumbnail();
        int pad = thumbnailImagePanel.getPad();
        int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        int ny = thumbnail.getThumbnailHeight();
        // Thumbnail row ii is drawn at y = ny-1-ii+pad and column jj at x = jj+pad.
        posX = (x - pad)*thumbnail.getFactorX() + subImageBoundaries[1] + 1;
        posY = (ny - 1 - (y - pad))*thumbnail.getFactorY() + subImageBoundaries[0] + 1;
    }

    public double getPosX() {
        return posX;
    }

    public double getPosY() {
        return posY;
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("grid") && thumbnailImagePanel != null) {
            thumbnailImagePanel.setHideGridFlag(gridCheckBox.isSelected() ? 0 : 1);
            thumbnailImagePanel.repaint();
        }
    }

    /**
     * Returns {row, column} in the sub-image of the thumbnail position (x, y), as set by
     * updateMousePosition.
     */
    private int[] subImageIndices(int x, int y) {
        updateMousePosition(x, y);
        int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        int[] ij = new int[2];
        ij[0] = ExtendedMath.nint(posY) - subImageBoundaries[0] - 1;
        ij[1] = ExtendedMath.nint(posX) - subImageBoundaries[1] - 1;
        return ij;
    }

    private boolean isOnImage(int[] ij) {
        int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        return ij[0] >= 0 && ij[0] < subImageBoundaries[2] && ij[1] >= 0 && ij[1] < subImageBoundaries[3];
    }

    /**
     * Sets the distance between the drag start and end and the counts in the box they span:
     * the distance in arcseconds for an image with a WCS, otherwise in pixels.
     */
    private void measure(int[] start, int[] end) {
        int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        WCS wcs = controlJFrame.getPrimaryImageWCS();
        double x1 = start[1] + subImageBoundaries[1] + 1, y1 = start[0] + subImageBoundaries[0] + 1;
        double x2 = end[1] + subImageBoundaries[1] + 1, y2 = end[0] + subImageBoundaries[0] + 1;
        Pt p1 = wcs.computeRaAndDec(x1, y1);
        Pt p2 = wcs.computeRaAndDec(x2, y2);
        if (p1 != null && p2 != null) {
            thumbnailImagePanel.setArcDistance(ExtendedMath.computeAngularSeparation(p1.getX(), p1.getY(), p2.getX(), p2.getY()));
            thumbnailImagePanel.setShowArc(2);
        } else {
            thumbnailImagePanel.setArcDistance(Math.hypot(x2 - x1, y2 - y1));
            thumbnailImagePanel.setShowArc(1);
        }
        ImageCalculator imageCalculator = controlJFrame.getImageCalculator();
        double counts = 0.;
        int n = 0;
        for (int i = Math.max(0, Math.min(start[0], end[0])); i <= Math.min(subImageBoundaries[2] - 1, Math.max(start[0], end[0])); i++) {
            for (int j = Math.max(0, Math.min(start[1], end[1])); j <= Math.min(subImageBoundaries[3] - 1, Math.max(start[1], end[1])); j++) {
                double imageDatum = imageCalculator.getImagePixelDatum(i, j);
                if (!ExtendedMath.isBadDatum(imageDatum)) {
                    counts += imageDatum;
                    n++;
                }
            }
        }
        thumbnailImagePanel.setCountsInBox(counts);
        thumbnailImagePanel.setPixelsInBox(n);
    }

    private class MouseHandler extends MouseAdapter {

        private int[] dragStart;

        @Override
        public void mouseMoved(MouseEvent event) {
            int[] ij = subImageIndices(event.getX(), event.getY());
            if (isOnImage(ij)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                controlJFrame.showCursorPosition(ij[0], ij[1]);
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            int[] ij = subImageIndices(event.getX(), event.getY());
            if (!isOnImage(ij)) return;
            controlJFrame.getControlState().setScrollBars(ij[1], ij[0]);
            controlJFrame.showCursorPosition(ij[0], ij[1]);
        }

        @Override
        public void mousePressed(MouseEvent event) {
            dragStart = subImageIndices(event.getX(), event.getY());
            thumbnailImagePanel.setStartX(event.getX());
            thumbnailImagePanel.setStartY(event.getY());
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            if (dragStart == null || !isOnImage(dragStart)) return;
            int[] dragEnd = subImageIndices(event.getX(), event.getY());
            if (!isOnImage(dragEnd)) return;
            thumbnailImagePanel.setEndX(event.getX());
            thumbnailImagePanel.setEndY(event.getY());
            measure(dragStart, dragEnd);
            thumbnailImagePanel.repaint();
        }

    }

}
