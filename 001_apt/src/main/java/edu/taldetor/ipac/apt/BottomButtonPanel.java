/*
 * Builds the row of command buttons shown below the image. Each button carries only a label, an
 * action command and a tooltip; the listener passed in decides what each command does. The Refresh
 * button is kept so callers can reach it through getRefresh2Button.
 */
package edu.taldetor.ipac.apt;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons below the image in the main window. Each button sends its action command to
 * the ControlJFrame, which handles the same commands from its menus.
 */
public class BottomButtonPanel extends JPanel {

    private JButton refresh2Button;

    public BottomButtonPanel(ActionListener listener) {
        // One row with as many equal-width columns as there are buttons, 5 pixels apart; buttons
        // appear left to right in the order they are added.
        super(new GridLayout(1, 0, 5, 0));
        addButton("Open Image", "openImage", "Read in a FITS image.", listener);
        refresh2Button = addButton("Refresh", "refresh", "Redraw the image (orange while drawing).", listener);
        addButton("Zoom In", "zoomIn", "Double the magnification of the image.", listener);
        addButton("Zoom Out", "zoomOut", "Halve the magnification of the image.", listener);
        addButton("Blink", "blink", "Blink the loaded images, or stop blinking.", listener);
        addButton("Compare", "compare", "Compare the loaded images side by side.", listener);
        addButton("Histogram", "imageHistogram", "Histogram and statistics of the image.", listener);
    }

    /**
     * Returns the button so the constructor can keep a reference, as it does for Refresh.
     */
    private JButton addButton(String label, String command, String tip, ActionListener listener) {
        JButton button = new JButton(label);
        button.setActionCommand(command);
        button.setToolTipText(tip);
        button.addActionListener(listener);
        add(button);
        return button;
    }

    public JButton getRefresh2Button() {
        return refresh2Button;
    }

}
