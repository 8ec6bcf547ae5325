/*
 * Edits the photometry settings kept in APT's shared Properties through a Swing window.
 * showSettings loads every control from those properties and APT's flag getters, and applySettings
 * checks all typed numbers before writing any of them back. It then marks the results for
 * recomputation and repaints the image. Each sky radio button is tied to a stored noSkyFlag
 * through NOSKYFLAGS. With the automatic option on, lookUpAndSetApertureCorrection replaces the
 * typed aperture correction with one from ControlJFrame's table. createAndShowGUI builds the frame
 * once and reuses it, and closing the frame only hides it.
 */
package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The "More Settings" window of the photometry: the sky algorithm (APT's no-sky flag and custom
 * sky), the source algorithm (interpolation) and centroiding, the flux conversion, the data limits
 * of source and sky pixels, and the aperture correction (automatic, from the aperture corrections
 * that ControlJFrame holds, or typed in).
 */
public class PhotometrySettings extends JPanel implements ActionListener {

    // The sky algorithms, models A to F, and the no-sky flag of each.
    private static final String[] SKYALGORITHMS = {
        "Model A = No sky-background subtraction",
        "Model B = Median of sky-annulus pixels",
        "Model C = Mode of sky-annulus pixels",
        "Model D = Custom sky value per pixel (below)",
        "Model E = Local non-annulus sky background",
        "Model F = Mean of sky-annulus pixels"};
    /**
     * Maps sky button index k to the noSkyFlag stored for it: button 0 (Model A) stores 1, button
     * 1 (Model B) stores 0, and button 4 (Model E) stores 4. It must keep the length and order of
     * SKYALGORITHMS, because showSettings and applySettings index both arrays with the same k.
     */
    private static final int[] NOSKYFLAGS = {1, 0, 2, 3, 4, 5};
    private static final String[] SOURCEALGORITHMS = {
        "Model 0 = No aperture interpolation",
        "Model 1 = Aperture interpolation (bad or limited pixels from the radial-profile model)"};

    private ControlJFrame controlJFrame;
    private JFrame frame;
    /**
     * Sized from the label arrays so that the constructor loops fill every slot.
     */
    private JRadioButton[] skyButtons = new JRadioButton[SKYALGORITHMS.length];
    private JRadioButton[] sourceButtons = new JRadioButton[SOURCEALGORITHMS.length];
    private JTextField customSkyField;
    private JCheckBox useCentroidBox;
    private JCheckBox fluxConvBox;
    private JTextField fluxConvField;
    private JTextField fluxDataUnitsField;
    private JTextField lowerSrcField;
    private JTextField upperSrcField;
    private JTextField lowerSkyField;
    private JTextField upperSkyField;
    private JCheckBox autoApertureCorrectionBox;
    private JTextField apertureCorrectionField;

    public PhotometrySettings(ControlJFrame cjf) {
        controlJFrame = cjf;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel skyPanel = new JPanel(new GridLayout(0, 1));
        skyPanel.setBorder(BorderFactory.createTitledBorder("Sky algorithm"));
        // The group allows one selected sky button at a time, so the loop in applySettings writes
        // noSkyFlag at most once.
        ButtonGroup skyGroup = new ButtonGroup();
        for (int k = 0; k < SKYALGORITHMS.length; k++) {
            skyButtons[k] = new JRadioButton(SKYALGORITHMS[k]);
            skyGroup.add(skyButtons[k]);
            skyPanel.add(skyButtons[k]);
        }
        customSkyField = new JTextField(10);
        skyPanel.add(labelled("Custom sky value per pixel:", customSkyField));
        add(skyPanel);

        JPanel sourcePanel = new JPanel(new GridLayout(0, 1));
        sourcePanel.setBorder(BorderFactory.createTitledBorder("Source algorithm"));
        ButtonGroup sourceGroup = new ButtonGroup();
        for (int k = 0; k < SOURCEALGORITHMS.length; k++) {
            sourceButtons[k] = new JRadioButton(SOURCEALGORITHMS[k]);
            sourceGroup.add(sourceButtons[k]);
            sourcePanel.add(sourceButtons[k]);
        }
        useCentroidBox = new JCheckBox("Centre the aperture on the source centroid");
        sourcePanel.add(useCentroidBox);
        add(sourcePanel);

        JPanel fluxPanel = new JPanel(new GridLayout(0, 1));
        fluxPanel.setBorder(BorderFactory.createTitledBorder("Flux conversion"));
        fluxConvBox = new JCheckBox("Perform new image-data conversion");
        fluxConvField = new JTextField(10);
        fluxDataUnitsField = new JTextField(10);
        fluxPanel.add(fluxConvBox);
        fluxPanel.add(labelled("Conversion factor (new units per image unit):", fluxConvField));
        fluxPanel.add(labelled("New data units:", fluxDataUnitsField));
        add(fluxPanel);

        JPanel limitsPanel = new JPanel(new GridLayout(0, 2, 5, 2));
        limitsPanel.setBorder(BorderFactory.createTitledBorder("Data limits (pixels outside are rejected)"));
        lowerSrcField = new JTextField(12);
        upperSrcField = new JTextField(12);
        lowerSkyField = new JTextField(12);
        upperSkyField = new JTextField(12);
        limitsPanel.add(labelled("Source, lower:", lowerSrcField));
        limitsPanel.add(labelled("Source, upper:", upperSrcField));
        limitsPanel.add(labelled("Sky, lower:", lowerSkyField));
        limitsPanel.add(labelled("Sky, upper:", upperSkyField));
        add(limitsPanel);

        JPanel correctionPanel = new JPanel(new GridLayout(0, 1));
        correctionPanel.setBorder(BorderFactory.createTitledBorder("Aperture correction"));
        autoApertureCorrectionBox = new JCheckBox("Automatic (from the aperture corrections computed for this image)");
        apertureCorrectionField = new JTextField(10);
        correctionPanel.add(autoApertureCorrectionBox);
        correctionPanel.add(labelled("Aperture-correction factor:", apertureCorrectionField));
        add(correctionPanel);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        JButton applyButton = new JButton("Apply");
        applyButton.setActionCommand("apply");
        applyButton.addActionListener(this);
        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel.add(applyButton);
        buttonPanel.add(closeButton);
        add(buttonPanel);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Must come after every control has been created, since showSettings sets each of them.
        showSettings();
    }

    /**
     * The label sits at the left at its preferred width, and the field takes the rest of the row.
     */
    private JPanel labelled(String label, JTextField field) {
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(new JLabel(label), BorderLayout.WEST);
        panel.add(field, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Sets the controls to the settings in use.
     */
    private void showSettings() {
        Properties properties = APT.getProperties();
        int noSkyFlag = APT.getNoSkyFlag();
        // Defaults to the last button (Model F) when the stored flag matches no entry; for
        // example, a noSkyFlag of 7 selects Model F. The flags are distinct, so at most one k
        // matches.
        int sky = NOSKYFLAGS.length - 1;
        for (int k = 0; k < NOSKYFLAGS.length; k++) {
            if (NOSKYFLAGS[k] == noSkyFlag) sky = k;
        }
        skyButtons[sky].setSelected(true);
        customSkyField.setText(properties.getProperty("customSky"));
        // Any interpolate flag of 1 or more selects Model 1. A stored 2 therefore shows as Model
        // 1, and applying writes it back as "1".
        sourceButtons[APT.getInterpolateFlag() >= 1 ? 1 : 0].setSelected(true);
        useCentroidBox.setSelected(APT.getUseCentroidFlag() >= 1);
        fluxConvBox.setSelected(APT.getFluxConvFlag() == 1);
        fluxConvField.setText(properties.getProperty("fluxConv"));
        fluxDataUnitsField.setText(properties.getProperty("fluxDataUnits"));
        lowerSrcField.setText(properties.getProperty("lowerSrcDataLimit"));
        upperSrcField.setText(properties.getProperty("upperSrcDataLimit"));
        lowerSkyField.setText(properties.getProperty("lowerSkyDataLimit"));
        upperSkyField.setText(properties.getProperty("upperSkyDataLimit"));
        autoApertureCorrectionBox.setSelected(APT.getAutoApertureCorrectionFlag() >= 1);
        apertureCorrectionField.setText(properties.getProperty("apertureCorrection"));
    }

    public void createAndShowGUI() {
        // Reloads the controls on each opening, so edits that were never applied are dropped when
        // the window is shown again.
        showSettings();
        if (frame == null) {
            frame = new JFrame("More Settings");
            // Hiding instead of disposing keeps the frame for the next call, which skips this
            // block.
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            setOpaque(true);
            frame.setContentPane(this);
            frame.pack();
            Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
            frame.setLocation(new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 50));
        }
        frame.setVisible(true);
        frame.toFront();
    }

    /**
     * Applies the settings in the controls. Numbers that do not parse, a lower data limit that is
     * not below its upper one, or a conversion factor or aperture correction that is not above 0
     * are not applied: a message says why, and false is returned.
     */
    public boolean applySettings() {
        double customSky, fluxConv, lowerSrc, upperSrc, lowerSky, upperSky, apertureCorrection;
        // All seven values are parsed before any property is written, so one bad field leaves
        // every setting unchanged. The custom sky value is parsed but not range-checked.
        try {
            customSky = Double.valueOf(customSkyField.getText().trim());
            fluxConv = Double.valueOf(fluxConvField.getText().trim());
            lowerSrc = Double.valueOf(lowerSrcField.getText().trim());
            upperSrc = Double.valueOf(upperSrcField.getText().trim());
            lowerSky = Double.valueOf(lowerSkyField.getText().trim());
            upperSky = Double.valueOf(upperSkyField.getText().trim());
            apertureCorrection = Double.valueOf(apertureCorrectionField.getText().trim());
        } catch (NumberFormatException nfException) {
            showError("Each value must be a number.");
            return false;
        }
        // The tests are written as negations so that NaN fails them: Double.valueOf accepts "NaN",
        // and NaN < x is false. Equal limits are rejected too; a lower limit of 0 with an upper
        // limit of 0 shows the message.
        if (!(lowerSrc < upperSrc) || !(lowerSky < upperSky)) {
            showError("Each lower data limit must be below its upper data limit.");
            return false;
        }
        // For the same reason, zero, negative and NaN values are all rejected here.
        if (!(fluxConv > 0.) || !(apertureCorrection > 0.)) {
            showError("The conversion factor and the aperture correction must be above 0.");
            return false;
        }
        Properties properties = APT.getProperties();
        // Stores the flag of the selected button, not its index; for example, Model C (k = 2)
        // stores "2".
        for (int k = 0; k < skyButtons.length; k++) {
            if (skyButtons[k].isSelected()) properties.setProperty("noSkyFlag", String.format("%d", NOSKYFLAGS[k]));
        }
        properties.setProperty("customSky", Double.toString(customSky));
        properties.setProperty("interpolateFlag", sourceButtons[1].isSelected() ? "1" : "0");
        properties.setProperty("useCentroidFlag", useCentroidBox.isSelected() ? "1" : "0");
        properties.setProperty("fluxConvFlag", fluxConvBox.isSelected() ? "1" : "0");
        properties.setProperty("fluxConv", Double.toString(fluxConv));
        String units = fluxDataUnitsField.getText().trim();
        // A blank entry becomes "DN". Each run of whitespace becomes one underscore, so "e s" is
        // stored as "e_s" and the units stay a single token.
        properties.setProperty("fluxDataUnits", units.equals("") ? "DN" : units.replaceAll("\\s+", "_"));
        properties.setProperty("lowerSrcDataLimit", Double.toString(lowerSrc));
        properties.setProperty("upperSrcDataLimit", Double.toString(upperSrc));
        properties.setProperty("lowerSkyDataLimit", Double.toString(lowerSky));
        properties.setProperty("upperSkyDataLimit", Double.toString(upperSky));
        properties.setProperty("apertureCorrection", Double.toString(apertureCorrection));
        properties.setProperty("autoApertureCorrectionFlag", autoApertureCorrectionBox.isSelected() ? "1" : "0");
        // Reads the flag written just above. It runs after the typed correction has been stored,
        // so a successful lookup overwrites that value.
        if (APT.getAutoApertureCorrectionFlag() >= 1) lookUpAndSetApertureCorrection();
        // Marks the shown results as out of date, since they were computed with the previous
        // settings.
        controlJFrame.setRecomputeButtonTextRed();
        controlJFrame.getImageJPanel().repaint();
        // Shows the values as stored, for example "5" as "5.0" and the looked-up correction in
        // place of the typed one.
        showSettings();
        return true;
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message + "\n\n", "More Settings", JOptionPane.ERROR_MESSAGE, APT.icon);
    }

    /**
     * Sets APT's aperture correction to the one for the aperture's major radius (rounded to whole
     * pixels) among the aperture corrections that ControlJFrame holds, when it holds them and the
     * radius is within their range; otherwise the aperture correction stays as it is.
     */
    public void lookUpAndSetApertureCorrection() {
        // The table is indexed by whole-pixel radius. For example, a major radius that rounds to 8
        // uses apertureCorrections[8], and index 0 is never used.
        double[] apertureCorrections = controlJFrame.getApertureCorrections();
        double majorRadius = Double.valueOf(APT.getProperties().getProperty("ellipseMajorRadius"));
        int k = ExtendedMath.nint(majorRadius);
        // A missing table, or a rounded radius below 1 or past its end, leaves the stored
        // correction as it is.
        if (apertureCorrections == null || k < 1 || k >= apertureCorrections.length) return;
        APT.getProperties().setProperty("apertureCorrection", Double.toString(apertureCorrections[k]));
        // The field is updated only while the window is showing. Otherwise showSettings fills it
        // in when createAndShowGUI next opens the window.
        if (frame != null && frame.isShowing()) apertureCorrectionField.setText(Double.toString(apertureCorrections[k]));
    }

    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals("apply")) {
            applySettings();
        } else if (command.equals("close")) {
            // This command comes only from a button inside the frame, so the frame already exists
            // when it arrives.
            frame.setVisible(false);
        }
    }

}
