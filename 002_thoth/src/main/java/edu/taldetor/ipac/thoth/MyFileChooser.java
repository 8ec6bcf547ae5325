package edu.taldetor.ipac.thoth;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * File chooser whose dialog opens at a fixed offset from a Thoth panel's screen position, not
 * centered on the dialog's parent.
 */
public class MyFileChooser extends JFileChooser {

    private int xShift;
    private int yShift;
    private Component panel;

    // create a dialog at x, y from the top-left corner of panel
    public MyFileChooser(Component p, int x, int y) {
        super();
        panel = p;
        xShift = x;
        yShift = y;
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dlg = super.createDialog(parent);
        // getLocationOnScreen needs the panel to be showing, or it throws
        // IllegalComponentStateException.
        Point pointOfPanel = panel.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfPanel.getX() + xShift,
                                       (int) pointOfPanel.getY() + yShift);
        dlg.setLocation(pointOfFrame);
        return dlg;
    }
}
