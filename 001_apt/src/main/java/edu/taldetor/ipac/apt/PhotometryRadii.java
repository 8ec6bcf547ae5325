package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Window for the photometry radii (in whole pixels): the inner and outer major radii of the sky
 * annulus and the centroiding radius, with a button that opens the elliptical-aperture attributes.
 * ControlJFrame.displayPhotometryRadiiPanel shows it.
 */
public class PhotometryRadii extends JPanel implements ActionListener {

    private ControlJFrame controlJFrame;
    private JFrame frame;
    private JTextField text2;   // centroiding radius
    private JTextField text3;   // inner sky-annulus radius
    private JTextField text4;   // outer sky-annulus radius
    private JButton apertureAttributesButton;
    private JButton applyButton;
    private JButton closeButton;

    public PhotometryRadii(ControlJFrame cjf) {
        controlJFrame = cjf;
        Properties properties = APT.getProperties();

        JPanel fieldPanel = new JPanel(new GridLayout(4, 2, 5, 5));
        fieldPanel.setBorder(BorderFactory.createTitledBorder("Radii (pixels)"));
        text3 = new JTextField(properties.getProperty("radiusSkyAnnulusInner"), 5);
        text3.setToolTipText("Major radius of the inner edge of the sky annulus.");
        text4 = new JTextField(properties.getProperty("radiusSkyAnnulusOuter"), 5);
        text4.setToolTipText("Major radius of the outer edge of the sky annulus.");
        text2 = new JTextField(properties.getProperty("radiusCentroid"), 5);
        text2.setToolTipText("Radius of the region in which the source is centroided.");
        apertureAttributesButton = new JButton(getApertureAttributesText());
        apertureAttributesButton.setToolTipText("Change the aperture: major radius/minor radius/rotation angle.");
        apertureAttributesButton.setActionCommand("apertureAttributes");
        apertureAttributesButton.addActionListener(this);
        fieldPanel.add(new JLabel("Sky annulus, inner radius:"));
        fieldPanel.add(text3);
        fieldPanel.add(new JLabel("Sky annulus, outer radius:"));
        fieldPanel.add(text4);
        fieldPanel.add(new JLabel("Centroiding radius:"));
        fieldPanel.add(text2);
        fieldPanel.add(new JLabel("Aperture (M/m/\u03b8):"));
        fieldPanel.add(apertureAttributesButton);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        applyButton = new JButton("Apply");
        applyButton.setActionCommand("apply");
        applyButton.addActionListener(this);
        closeButton = new JButton("Close");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel.add(applyButton);
        buttonPanel.add(closeButton);

        setLayout(new BorderLayout(5, 5));
        add(fieldPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * The text of the aperture-attributes buttons: "major/minor/angle->Alter".
     */
    public static String getApertureAttributesText() {
        Properties properties = APT.getProperties();
        return String.format("%d/%d/%d->Alter",
            (int) Double.parseDouble(properties.getProperty("ellipseMajorRadius")),
            (int) Double.parseDouble(properties.getProperty("ellipseMinorRadius")),
            (int) Double.parseDouble(properties.getProperty("ellipseRotationAngle")));
    }

    /**
     * Shows the window, with the fields at the radii in use.
     */
    public void createAndShowGUI() {
        Properties properties = APT.getProperties();
        text2.setText(properties.getProperty("radiusCentroid"));
        text3.setText(properties.getProperty("radiusSkyAnnulusInner"));
        text4.setText(properties.getProperty("radiusSkyAnnulusOuter"));
        apertureAttributesButton.setText(getApertureAttributesText());
        if (frame == null) {
            frame = new JFrame("Photometry Radii");
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            setOpaque(true);
            frame.setContentPane(this);
            frame.pack();
            Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
            frame.setLocation(new Point((int) pointOfMainGUI.getX() + 150, (int) pointOfMainGUI.getY() + 150));
        }
        frame.setVisible(true);
        frame.toFront();
    }

    public JTextField getText3() { return text3; }
    public JTextField getText4() { return text4; }
    public JButton getApertureAttributesButton() { return apertureAttributesButton; }

    /**
     * Applies the radii in the fields: whole numbers, the inner annulus radius above 0 and below
     * the outer one, the centroiding radius at least 1. Wrong input is not applied, and the fields
     * go back to the radii in use; with silentFlag 0 a message says why (the ellipse panel passes 1,
     * as it sets the fields itself).
     */
    public void applySettings(int silentFlag) {
        Properties properties = APT.getProperties();
        int inner, outer, centroid;
        try {
            inner = Integer.valueOf(text3.getText().trim());
            outer = Integer.valueOf(text4.getText().trim());
            centroid = Integer.valueOf(text2.getText().trim());
        } catch (NumberFormatException nfException) {
            inner = outer = centroid = -1;
        }
        if (inner < 1 || outer <= inner || centroid < 1) {
            if (silentFlag == 0) {
                JOptionPane.showMessageDialog(this,
                    "The radii must be whole numbers of pixels, the inner sky-annulus radius\n" +
                    "at least 1 and below the outer one, the centroiding radius at least 1.\n\n",
                    "Photometry Radii", JOptionPane.ERROR_MESSAGE, APT.icon);
            }
            text2.setText(properties.getProperty("radiusCentroid"));
            text3.setText(properties.getProperty("radiusSkyAnnulusInner"));
            text4.setText(properties.getProperty("radiusSkyAnnulusOuter"));
            return;
        }
        properties.setProperty("radiusSkyAnnulusInner", String.format("%d", inner));
        properties.setProperty("radiusSkyAnnulusOuter", String.format("%d", outer));
        properties.setProperty("radiusCentroid", String.format("%d", centroid));
        controlJFrame.setRecomputeButtonTextRed();
        controlJFrame.getImageJPanel().repaint();
    }

    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals("apply")) {
            applySettings(0);
        } else if (command.equals("close")) {
            frame.setVisible(false);
        } else if (command.equals("apertureAttributes")) {
            // The annulus radii are in this window already, so the ellipse panel's sky-annulus
            // button is off; this button stays off until the ellipse panel closes.
            apertureAttributesButton.setEnabled(false);
            controlJFrame.showEllipsePanel(false);
        }
    }

}
