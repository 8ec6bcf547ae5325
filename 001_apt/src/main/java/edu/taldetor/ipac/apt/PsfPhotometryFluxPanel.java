/*
 * Builds a Swing panel, shown in its own frame, that computes forced PSF photometry at one
 * position on the image displayed by the main ControlJFrame and reports flux, magnitude, their
 * uncertainties and an exit code. The constructor restores each setting from the shared APT
 * properties, falling back to built-in defaults, and lays out the widgets; createAndShowGUI must
 * be called afterwards to show the frame. Button and radio events go through actionPerformed,
 * which on Compute or Display parses the text fields into fields, converts the position to
 * subimage pixel coordinates, writes the settings back to the properties and obtains a stamp-sized
 * PSF from a FITS file (readPSF) or a rotated 2-D Gaussian (generatePSF). Inner listener classes
 * blank the results when an input field gains focus or a radio button, check box or file chooser
 * is used.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

//--------------------------------------------------------------------------------

/**
 * This class is the panel on which are displayed the gui items
 * with which the user performs the computation of PSF-photometric flux
 * for the currently displayed WCS image in the left-hand panel
 * of the ControlJFrame gui.
 *
 * Description: This class is the panel for computing the PSF-photometric
 * flux using WCS coordinates (default) or pixel coordinates.  This gui tool
 * uses a standard 25x25-pixel stamp (default) for computing the PSF.
 * The user can specify the PSF in a FITS file or by generating it
 * from a circular or elliptical 2-D Gaussian and variable rotation angle.
 * The center of the PSF is located at pixel coordinates
 * (xpos, ypos) = (13, 13).  This gui computes forced photometry,
 * i.e., no centroiding is done.
 *
 */
public class PsfPhotometryFluxPanel extends JPanel
                                implements ActionListener {


    /**
     * Static, yet reassigned from APT.getCompactFlag in every constructor call; it only chooses
     * the font size, 11 when true and 13 when false.
     */
    static private boolean compactFlag;
    /**
     * These four labels serve three roles at once: radio-button action commands, the values kept
     * in coordinatesType and psfType, and the text saved under the psfPhotometryCoordinatesType
     * and psfPhotometryPsfType properties, so changing one changes what saved preferences must
     * hold to match.
     */
    static private final String radio1String = "Pixel coordinates";
    static private final String radio2String = "Equatorial sky coordinates";
    static private final String radioPsf1String = "Read PSF";
    static private final String radioPsf2String = "Compute PSF";


    // Default values of parameters for PSF computation

    private final int stampszDefault = 25;               // 25 pixels
    /**
     * Multiplied into the flux only while the apply flag is true; with a zero point of 0.0 a flux
     * of 100 gives magnitude -2.5 * log10(100) = -5.0.
     */
    private static final double simcal_psf_flux_corDefault = 0.89897; // ZTF default
    private static final double zeroPointDefault = 0.0;
    /**
     * With both sigmas at 1 pixel and no rotation, the generated PSF falls to exp(-0.5), about
     * 0.607, one pixel from the centre.
     */
    private static final double sigmaXDefault = 1.0; // pixels
    private static final double sigmaYDefault = 1.0; // pixels
    private static final int rotationAngleDefault = 0; // degrees
    /**
     * Set by setX, setY, setRightAscension and setDeclination when their text cannot be turned
     * into a number; each setter resets its own flag to false before parsing, and the RA/Dec flags
     * steer the coordinate conversion to its -1.0 sentinel and the format-error dialog.
     */
    private boolean badFormatFlagX = false;
    private boolean badFormatFlagY = false;
    private boolean badFormatFlagRA = false;
    private boolean badFormatFlagDec = false;
    /**
     * The default flag applies when the property is absent; the live flag below mirrors the check
     * box and decides whether actionPerformed scales the flux.
     */
    private boolean simcal_psf_flux_corApplyFlagDefault = true;
    private boolean simcal_psf_flux_corApplyFlag;

    /**
     * Side length of the square PSF stamp; it sizes the arrays in readPSF, generatePSF and the PSF
     * display, and is passed to PsfPhotometryFlux.
     */
    private int stampsz;
    private int fontSize;
    private int sizeX;
    private int sizeY;
    /**
     * Reset to 0 at the start of each coordinate check and set to 1 only when the position falls
     * inside the displayed subimage; Compute calculates flux only when it is 1.
     */
    private int apertureOnImage;   // 1=True; 0=False
    /**
     * Changed only by the slider's settled value, so it stays within the slider's -90..90 range
     * once the slider exists.
     */
    private int rotationAngle;     // degrees -90 to +90

    /**
     * setX and setY store full-image pixel positions here, then the coordinate checks subtract the
     * subimage origin, leaving 1-based positions relative to the subimage that PsfPhotometryFlux
     * receives.
     */
    private double xpos;           // user-specified position on image
    private double ypos;           // user-specified position on image
    /**
     * Decimal degrees parsed from the two text fields in sky mode; a format error in the numeric
     * branch sets them to NaN.
     */
    private double rightAscension;
    private double declination;
    private double sigmaX;         // pixels
    private double sigmaY;         // pixels
    private double zeroPoint;
    private double simcal_psf_flux_cor;   // ZTF default for simulated sources

    /**
     * Each holds one of the radio label constants and picks the parsing path and PSF source in
     * actionPerformed.
     */
    private String coordinatesType;
    private String psfType;
    /**
     * Re-read from disk by readPSF on every Compute or Display, so a new chooser selection takes
     * effect on the next click.
     */
    private String psfImageFile;   // full filename of PSF FITS image
    /**
     * The platform separator, used to build the default PSF path and to strip "." + separator
     * segments from chosen paths.
     */
    private String slash;
    /**
     * Raw text as the user typed it, saved back to the properties so the next session restores the
     * same text; only the pixel-mode setters update these.
     */
    private String coordX;
    private String coordY;

    /**
     * Supplies the WCS, the ControlState with subimage bounds and cursor, the screen location for
     * the frame, and the photometry refresh.
     */
    private ControlJFrame controlJFrame;

    /**
     * Created at the end of the constructor, shown by createAndShowGUI and disposed by the Close
     * button.
     */
    private JFrame frame;
    private JOptionPane helpDialog;
    private JPanel buttonPanel;
    private ControlState controlState;
    private JLabel rotationAngleLabel;
    /**
     * Shared by both coordinate modes: they hold X and Y pixel positions or right ascension and
     * declination, depending on coordinatesType.
     */
    private JTextField text1, text2;
    private JTextField simcal_psf_flux_corTextField;
    private JTextField zeroPointTextField;
    /**
     * The five result fields read "N/A" after every clearResults call and are written only by a
     * successful Compute.
     */
    private JTextField fluxTextField;
    private JTextField fluxUncTextField;
    private JTextField magnitudeTextField;
    private JTextField magnitudeUncTextField;
    private JTextField exitcodeTextField;
    private JTextField sigmaXTextField;
    private JTextField sigmaYTextField;
    private JCheckBox simcal_psf_flux_corCheckBox;
    private JButton computeButton;
    private JButton closeButton;
    private JButton resetPsfImageFile;
    private JButton apertureCoordinates;
    private JButton psfDisplayButton;
    private GridLayout buttonPanelLayout;
    private JLabel psfImageFileLabel;

    /**
     * Shared APT properties object: read once in the constructor and written, under keys starting
     * with psfPhotometry, on every Compute and Display.
     */
    private Properties properties;
    private JRadioButton radio1, radio2;
    private JRadioButton radioPsf1, radioPsf2;
    private ButtonGroup radioGroup;
    private ButtonGroup radioPsfGroup;
    private GridBagLayout gridbag;
    private GridBagConstraints c;

    private ImageIcon icon = APT.icon;

    private PixelAttributes pixel;




//--------------------------------------------------------------------------------

// Constructor for this class

public PsfPhotometryFluxPanel (ControlJFrame cjf) {

    // Settings are resolved before any widget is built, because each widget below takes its
    // initial text or state from these fields.
    controlJFrame = cjf;

    properties = APT.getProperties();
    slash = System.getProperty("file.separator");

    // One instance of each handler is shared by all six input text fields; both only clear results
    // and never parse input.
    TextFieldHandler textFieldHandler = new TextFieldHandler();
    TextFieldFocusHandler textFieldFocusHandler = new TextFieldFocusHandler();


    // Size of the PSF image (stamp)

    String s = properties.getProperty("psfPhotometryStampSize");
    // A missing key or unparsable text raises one of the caught exceptions and falls back to 25;
    // the resolved size is written back at once so the key always exists afterwards.
    try {
        stampsz = Integer.valueOf(s).intValue();
    } catch (NullPointerException npException) {
        stampsz = stampszDefault;
    }
    catch (NumberFormatException nfException) {
        stampsz = stampszDefault;
    }
    properties.setProperty("psfPhotometryStampSize", String.format("%d", stampsz));


    // Default PSF-image file in the last image directory

    s = properties.getProperty("psfPhotometryPsfFitsImageFilename");
    // Without a stored filename the default name is placed in lastImageDir; replace then removes
    // every "." + separator segment, so a lastImageDir of "." yields the bare file name.
    if ( s == null ) {
        psfImageFile = properties.getProperty("lastImageDir") + slash + "ztf_20220810327037_000635_zg_c07_o_q1_diffimgpsf.fits";
        psfImageFile  = psfImageFile.replace("." + slash, "");
        System.out.printf("---->s == null: PSF file = %s\n", psfImageFile);
    } else {
        psfImageFile = s;
        System.out.printf("---->s was in APT.pref: PSF file = %s\n", psfImageFile);
    }

    s = properties.getProperty("psfPhotometrySimcalpsffluxcorApplyFlag");
    if ( s == null ) {
        simcal_psf_flux_corApplyFlag = simcal_psf_flux_corApplyFlagDefault;
        System.out.printf("---->s == null: simcalpsffluxcorApplyFlag = %b\n", simcal_psf_flux_corApplyFlag);
    } else {
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other
        // stored text turns the flag off.
        simcal_psf_flux_corApplyFlag = Boolean.valueOf(s).booleanValue();
        System.out.printf("---->s was in APT.pref: simcalpsffluxcorApplyFlag = %b\n", simcal_psf_flux_corApplyFlag);
    }

    s = properties.getProperty("psfPhotometrySimcalpsffluxcor");
    // Double.valueOf(null) throws NullPointerException and bad text throws NumberFormatException,
    // so both a missing and a malformed property fall back to the default.
    try {
        simcal_psf_flux_cor = Double.valueOf(s).doubleValue();
    } catch (NullPointerException npException) {
        simcal_psf_flux_cor = simcal_psf_flux_corDefault;
    }
    catch (NumberFormatException nfException) {
        simcal_psf_flux_cor = simcal_psf_flux_corDefault;
    }

    s = properties.getProperty("psfPhotometryZeroPoint");
    try {
        zeroPoint = Double.valueOf(s).doubleValue();
    } catch (NullPointerException npException) {
        zeroPoint = zeroPointDefault;
    }
    catch (NumberFormatException nfException) {
        zeroPoint = zeroPointDefault;
    }

    compactFlag = APT.getCompactFlag();
    // Compact mode shrinks the radio-button font from 13 to 11 points.
    if ( compactFlag ) {
        fontSize = 11;
    } else {
        fontSize = 13;
    }

    s = properties.getProperty("psfPhotometryPsfType");
    // Without a stored value the panel starts in read-PSF-from-file mode.
    if ( s == null ) {
        psfType = radioPsf1String;
    } else {
        psfType = s;
    }

    s = properties.getProperty("psfPhotometrySigmaX");
    try {
        sigmaX = Double.valueOf(s).doubleValue();
    } catch (NullPointerException npException) {
        sigmaX = sigmaXDefault;
    }
    catch (NumberFormatException nfException) {
        sigmaX = sigmaXDefault;
    }

    s = properties.getProperty("psfPhotometrySigmaY");
    try {
        sigmaY = Double.valueOf(s).doubleValue();
    } catch (NullPointerException npException) {
        sigmaY = sigmaYDefault;
    }
    catch (NumberFormatException nfException) {
        sigmaY = sigmaYDefault;
    }

    s = properties.getProperty("psfPhotometryRotationAngle");
    // The stored angle is not range-checked here; the slider set up below confines it to -90..90.
    try {
        rotationAngle = Integer.valueOf(s).intValue();
    } catch (NullPointerException npException) {
        rotationAngle = rotationAngleDefault;
    }
    catch (NumberFormatException nfException) {
        rotationAngle = rotationAngleDefault;
    }


    // Coordinates of user-specified position on input image

    s = properties.getProperty("psfPhotometryCoordinatesType");
    if ( s == null ) {
        // Without a stored value the panel starts in equatorial sky-coordinate mode.
        coordinatesType = radio2String;
    } else {
        coordinatesType = s;
    }

    s = properties.getProperty("psfPhotometryCoordX");
    // With no saved text the coordinate fields start from the right ascension and declination
    // labels the main frame supplies.
    if ( s == null ) {
        coordX = controlJFrame.getLabelRA();
    } else {
        coordX = s;
    }

    s = properties.getProperty("psfPhotometryCoordY");
    if ( s == null ) {
        coordY = controlJFrame.getLabelDec();
    } else {
        coordY = s;
    }



//  Set up panel for radio buttons to specify usage of a FITS PSF.

    JPanel radioPsfPanel = new JPanel();
    // Seven rows hold the seven components added below in order: read radio, filename label, reset
    // button, compute radio, X-sigma row, Y-sigma row and rotation row.
    GridLayout radioPsfPanelLayout = new GridLayout(7, 1, 0, 0);
    radioPsfPanel.setLayout(radioPsfPanelLayout);
    radioPsfPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(5, 5, 5, 5),
                        BorderFactory.createTitledBorder("Specify point spread function (PSF).  Negative values are set to zero.")));

    radioPsf1 = new JRadioButton("Read PSF from FITS-image file (25x25 pixels by default)");
    radioPsf1.setFont(new Font(null, Font.PLAIN, fontSize));
    radioPsf1.setToolTipText("Read PSF from FITS-image file.");
    radioPsf1.setActionCommand(radioPsf1String);
    radioPsf1.addActionListener(this);

    radioPsf2 = new JRadioButton("Compute PSF from 2-D Gaussian function");
    radioPsf2.setFont(new Font(null, Font.PLAIN, fontSize));
    radioPsf2.setActionCommand(radioPsf2String);
    radioPsf2.setToolTipText("Compute PSF from 2-D Gaussian function.");
    radioPsf2.addActionListener(this);

    // Only the exact read-PSF label selects radioPsf1; any other stored value selects radioPsf2.
    if ( psfType.equals(radioPsf1String) ) {
        radioPsf1.setSelected(true);
    } else {
        radioPsf2.setSelected(true);
    }

    // The group keeps the two PSF choices mutually exclusive; setSelected fires no ActionEvent, so
    // the preselection above does not reach actionPerformed.
    radioPsfGroup = new ButtonGroup();
    radioPsfGroup.add(radioPsf2);
    radioPsfGroup.add(radioPsf1);

    radioPsfPanel.add(radioPsf1);

    // Shows the bare path at first; after a chooser selection actionPerformed adds a "PSF
    // FITS-image filename: " prefix.
    psfImageFileLabel = new JLabel(psfImageFile);
    radioPsfPanel.add(psfImageFileLabel);

    resetPsfImageFile = new JButton("Reset PSF FITS-Image Filename");
    resetPsfImageFile.setBackground(Color.yellow);
    resetPsfImageFile.setOpaque(true);
    resetPsfImageFile.setActionCommand("resetPsfImageFile");
    resetPsfImageFile.addActionListener(this);
    radioPsfPanel.add(resetPsfImageFile);

    radioPsfPanel.add(radioPsf2);


    // Sigma values for X and Y dimensions of 2-D Gaussian

    JPanel sigmaXPanel = new JPanel();
    GridLayout sigmaXPanelLayout = new GridLayout(1, 2, 0, 0);
    sigmaXPanel.setLayout(sigmaXPanelLayout);

    JLabel sigmaXLabel = new JLabel("X-sigma: ");
    sigmaXLabel.setToolTipText("Sigma along X dimension for computing PSF from 2-D Gaussian function.");
    sigmaXPanel.add(sigmaXLabel);

    // %f renders six decimals, so a stored 1.0 appears as "1.000000"; the setters reformat the
    // same way after each successful parse.
    String sigmaXString = String.format("%f", sigmaX);
    sigmaXTextField = new JTextField(sigmaXString, 5);
    sigmaXTextField.addActionListener(textFieldHandler);
    sigmaXTextField.addFocusListener(textFieldFocusHandler);
    sigmaXTextField.setToolTipText("Sigma along X dimension for computing PSF from 2-D Gaussian function.");
    sigmaXPanel.add(sigmaXTextField);

    radioPsfPanel.add(sigmaXPanel);


    JPanel sigmaYPanel = new JPanel();
    GridLayout sigmaYPanelLayout = new GridLayout(1, 2, 0, 0);
    sigmaYPanel.setLayout(sigmaYPanelLayout);

    JLabel sigmaYLabel = new JLabel("Y-sigma: ");
    sigmaYLabel.setToolTipText("Sigma along Y dimension for computing PSF from 2-D Gaussian function.");
    sigmaYPanel.add(sigmaYLabel);

    String sigmaYString = String.format("%f", sigmaY);
    sigmaYTextField = new JTextField(sigmaYString, 5);
    sigmaYTextField.addActionListener(textFieldHandler);
    sigmaYTextField.addFocusListener(textFieldFocusHandler);
    sigmaYTextField.setToolTipText("Sigma along Y dimension for computing PSF from 2-D Gaussian function.");
    sigmaYPanel.add(sigmaYTextField);

    radioPsfPanel.add(sigmaYPanel);


    // Rotation angle of 2-D Gaussian

    JPanel rotationAnglePanel = new JPanel();
    GridLayout rotationAnglePanelLayout = new GridLayout(1, 2, 0, 0);
    rotationAnglePanel.setLayout(rotationAnglePanelLayout);

    rotationAngleLabel = new JLabel("Rotation angle (degrees): " + String.format("%d", rotationAngle) );
    rotationAnglePanel.add(rotationAngleLabel);

    // The slider starts at 10 but is moved to the stored angle below, after its listener is
    // attached.
    JSlider slider = new JSlider(JSlider.HORIZONTAL, -90, 90, 10);
    slider.setToolTipText("Rotation angle of 2-D Gaussian function representing the PSF.");

    SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
    slider.addChangeListener(sliderChangeHandler);

    slider.setMajorTickSpacing(10);
    slider.setMinorTickSpacing(5);
    slider.setPaintTicks(true);
    slider.setPaintLabels(true);
    // Because the change listener is already attached, this call fires it with a settled value, so
    // rotationAngle and the label take the slider's value; a stored angle outside -90..90 is
    // clamped by the slider model, e.g. 120 becomes 90.
    slider.setValue(rotationAngle);
    rotationAnglePanel.add(slider);

    radioPsfPanel.add(rotationAnglePanel);



//  Set up panel for radio buttons to specify coordinates of potential source and its aperture.

    radio1 = new JRadioButton("Pixel coordinates (including digits to right of decimal place)");
    radio1.setFont(new Font(null, Font.PLAIN, fontSize));
    radio1.setActionCommand(radio1String);
    radio1.addActionListener(this);

    radio2 = new JRadioButton("Equatorial sky coordinates (decimal or sexagesimal)");
    radio2.setFont(new Font(null, Font.PLAIN, fontSize));
    radio2.setActionCommand(radio2String);
    radio2.addActionListener(this);

    // Only the exact pixel label selects radio1; any other stored value selects sky coordinates.
    if ( coordinatesType.equals(radio1String) ) {
        radio1.setSelected(true);
    } else {
        radio2.setSelected(true);
    }

    radioGroup = new ButtonGroup();
    radioGroup.add(radio2);
    radioGroup.add(radio1);

    JPanel radioPanel = new JPanel(new GridLayout(2, 1, 0, 0));
    radioPanel.add(radio1);
    radioPanel.add(radio2);

    JPanel panel = new JPanel();
    GridLayout panelLayout = new GridLayout(2, 2, 10, 10);
    panel.setLayout(panelLayout);

    JLabel label1 = new JLabel("X-pixel coordinate or Right ascension: ");
    label1.setToolTipText("Right ascension can be either decimal or sexagesimal (e.g., 233.73800 or 15h34m57.12s with no spaces).");
    panel.add(label1);
    text1 = new JTextField(coordX, 5);
    text1.addActionListener(textFieldHandler);
    text1.addFocusListener(textFieldFocusHandler);
    text1.setToolTipText("Right ascension can be either decimal or sexagesimal (e.g., 233.73800 or 15h34m57.12s with no spaces).");
    panel.add(text1);

    JLabel label2 = new JLabel("Y-pixel coordinate or Declination: ");
    label2.setToolTipText("Declination can be either decimal or sexagesimal (e.g., -23.50319 or -23d30m11.5s with no spaces).");
    panel.add(label2);
    text2 = new JTextField(coordY, 5);
    text2.addActionListener(textFieldHandler);
    text2.addFocusListener(textFieldFocusHandler);
    text2.setToolTipText("Declination can be either decimal or sexagesimal (e.g., -23.50319 or -23d30m11.5s with no spaces).");
    panel.add(text2);

    JPanel newPanel = new JPanel();
    GridLayout newPanelLayout = new GridLayout(1, 2, 10, 10);
    newPanel.setLayout(newPanelLayout);
    newPanel.add(panel);

    JPanel marginPanel = new JPanel();
    marginPanel.setBorder( new EmptyBorder(20, 20, 20, 20) );
    GridLayout marginPanelLayout = new GridLayout(1, 1, 10, 10);
    marginPanel.setLayout(marginPanelLayout);

    // Fills the coordinate fields from the main frame's current image indices and switches to
    // pixel mode.
    apertureCoordinates = new JButton("Set Aperture Coordinates");
    apertureCoordinates.setBackground(Color.yellow);
    apertureCoordinates.setOpaque(true);
    apertureCoordinates.setToolTipText("Set source position to aperture coordinates.");
    apertureCoordinates.setActionCommand("apertureCoordinates");
    apertureCoordinates.addActionListener(this);
    marginPanel.add(apertureCoordinates);
    newPanel.add(marginPanel);

    JPanel inputParametersPanel = new JPanel();
    GridLayout inputParametersPanelLayout = new GridLayout(3, 2, 10, 10);
    inputParametersPanel.setLayout(inputParametersPanelLayout);

    // Apply simcal_psf_flux_cor (used unless user unclicks check box or sets value to 1.0).
    CheckBoxHandler handler = new CheckBoxHandler();
    // The check box's item listener is added before setSelected and before the correction text
    // field and result fields exist, so that first state change reaches
    // setSimcalpsffluxcorCheckBox and clearResults while those fields are still null.
    JLabel simcal_psf_flux_corCheckBoxLabel = new JLabel("Apply flux-correction factor?");
    inputParametersPanel.add(simcal_psf_flux_corCheckBoxLabel);
    simcal_psf_flux_corCheckBox = new JCheckBox("");
    simcal_psf_flux_corCheckBox.addItemListener(handler);
    if ( simcal_psf_flux_corApplyFlag ) {
        simcal_psf_flux_corCheckBox.setSelected(true);
    } else {
        simcal_psf_flux_corCheckBox.setSelected(false);
    }
    inputParametersPanel.add(simcal_psf_flux_corCheckBox);

    JLabel simcal_psf_flux_corLabel = new JLabel("Flux-correction factor: ");
    simcal_psf_flux_corLabel.setToolTipText("Default flux-correction factor (0.89897) applies to ZTF data, derived from simulated sources.");
    inputParametersPanel.add(simcal_psf_flux_corLabel);
    String simcal_psf_flux_corString = String.format("%f", simcal_psf_flux_cor);
    simcal_psf_flux_corTextField = new JTextField(simcal_psf_flux_corString, 5);
    simcal_psf_flux_corTextField.addActionListener(textFieldHandler);
    simcal_psf_flux_corTextField.addFocusListener(textFieldFocusHandler);
    simcal_psf_flux_corTextField.setToolTipText("Default flux-correction factor (0.89897) applies to ZTF data, derived from simulated sources.");
    // The correction field is editable only while the flag is on; toggling the box later
    // re-enables or disables it.
    simcal_psf_flux_corTextField.setEnabled( simcal_psf_flux_corApplyFlag );
    inputParametersPanel.add(simcal_psf_flux_corTextField);

    JLabel zeroPointLabel = new JLabel("Zero point for conversion to magnitude: ");
    zeroPointLabel.setToolTipText("Default value of 0.0 gives instrumental magnitude.");
    inputParametersPanel.add(zeroPointLabel);
    String zeroPointString = String.format("%f", zeroPoint);
    zeroPointTextField = new JTextField(zeroPointString, 5);
    zeroPointTextField.addActionListener(textFieldHandler);
    zeroPointTextField.addFocusListener(textFieldFocusHandler);
    zeroPointTextField.setToolTipText("Default value of 0.0 gives instrumental magnitude.");
    inputParametersPanel.add(zeroPointTextField);


    // Three equal cells in one row: Display PSF, Compute Photometry, Close Window.
    buttonPanel = new JPanel();
    buttonPanelLayout = new GridLayout(1, 3, 3, 3);
    buttonPanel.setLayout(buttonPanelLayout);

    psfDisplayButton = new JButton("Display PSF");
    psfDisplayButton.setBackground(Color.green);
    psfDisplayButton.setOpaque(true);
    psfDisplayButton.setToolTipText("Display PSF used in photometry calculation.  Negative values are set to zero.");
    psfDisplayButton.setActionCommand("psfDisplay");
    psfDisplayButton.addActionListener(this);
    buttonPanel.add(psfDisplayButton);

    computeButton = new JButton("Compute Photometry");
    computeButton.setBackground(Color.green);
    computeButton.setOpaque(true);
    computeButton.setToolTipText("Perform PSF-photometry calculation.");
    computeButton.setActionCommand("compute");
    computeButton.addActionListener(this);
    buttonPanel.add(computeButton);

    closeButton = new JButton("Close Window");
    closeButton.setToolTipText("Close window.");
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);
    buttonPanel.add(closeButton);


    // A null, empty or single-space unit falls back to "DN" in every flux label and tooltip.
    String bunit = APT.getBUNIT();
    if ( bunit == null ||  bunit.equals("") || bunit.equals(" ") ) {
        bunit = "DN";
    }

    JPanel resultsPanel = new JPanel();
    resultsPanel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder("Computed PSF photometry:"),
                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // Two rows of six give twelve cells: five label/field pairs plus two blank labels that fill
    // the last row.
    GridLayout resultsPanelLayout = new GridLayout(2, 6, 10, 10);
    resultsPanel.setLayout(resultsPanelLayout);

    JLabel fluxLabel = new JLabel("Flux (" + bunit +  "): ");
    fluxLabel.setToolTipText("Computed PSF flux in data units (" + bunit +  ").");
    resultsPanel.add(fluxLabel);

    fluxTextField = new JTextField("N/A", 5);
    fluxTextField.setToolTipText("Computed PSF flux in data units (" + bunit +  ").");
    resultsPanel.add(fluxTextField);

    JLabel magnitudeLabel = new JLabel("Magnitude: ");
    magnitudeLabel.setToolTipText("Computed PSF magnitude for input zero point.");
    resultsPanel.add(magnitudeLabel);

    magnitudeTextField = new JTextField("N/A", 5);
    magnitudeTextField.setToolTipText("Computed PSF magnitude for input zero point.");
    resultsPanel.add(magnitudeTextField);

    JLabel exitcodeLabel = new JLabel("Exit code: ");
    exitcodeLabel.setToolTipText("Bitwise exit code from computation: 0=normal; 2=DataHasNaNs; 4=TooManyNaNs; 8=NotEnoughBckgrndPixels.");
    resultsPanel.add(exitcodeLabel);

    exitcodeTextField = new JTextField("N/A", 5);
    exitcodeTextField.setToolTipText("Bitwise exit code from computation: 0=normal; 2=DataHasNaNs; 4=TooManyNaNs; 8=NotEnoughBckgrndPixels.");
    resultsPanel.add(exitcodeTextField);

    JLabel fluxUncLabel = new JLabel("Flux uncertainty");
    fluxUncLabel.setToolTipText("Computed PSF flux uncertainty in data units (" + bunit +  ").");
    resultsPanel.add(fluxUncLabel);

    fluxUncTextField = new JTextField("N/A", 5);
    fluxUncTextField.setToolTipText("Computed PSF flux uncertainty in data units (" + bunit +  ").");
    resultsPanel.add(fluxUncTextField);

    JLabel magnitudeUncLabel = new JLabel("Magnitude uncertainty: ");
    magnitudeUncLabel.setToolTipText("Computed PSF magnitude uncertainty.");
    resultsPanel.add(magnitudeUncLabel);

    magnitudeUncTextField = new JTextField("N/A", 5);
    magnitudeUncTextField.setToolTipText("Computed PSF magnitude uncertainty.");
    resultsPanel.add(magnitudeUncTextField);

    JLabel blankLabel = new JLabel("");
    resultsPanel.add(blankLabel);

    JLabel blankLabel2 = new JLabel("");
    resultsPanel.add(blankLabel2);



//------------------------------------------------------------------------
// Main panel

    java.awt.Image image = icon.getImage();
    // The application icon is scaled to 80x80 pixels with smooth scaling for the corner of the
    // panel.
    java.awt.Image newImage = image.getScaledInstance(80, 80, java.awt.Image.SCALE_SMOOTH);
    ImageIcon newIcon = new ImageIcon(newImage);
    JLabel iconLabel = new JLabel(newIcon);


    //Initialize the GridBagLayout and its associated GridBagConstraints object
    gridbag = new GridBagLayout();
    // The one constraints object is reused for every component; setConstraints stores a copy, so
    // later changes do not move earlier components, and fields not reassigned, such as ipadx,
    // ipady and insets, carry over.
    c = new GridBagConstraints();

    // Set the GridBagLayout to be the LayoutManager for this panel
    setLayout(gridbag);


    // Make certain rows and columns weighted so they will absorb any extra space

    c.ipadx = 5;                //pad the component 5 pixels horizontally
    c.ipady = 5;                //pad the component 5 pixels vertically
    c.insets = new Insets(5, 5, 5, 5);     //external padding of 5 pixels around the component
    c.fill = GridBagConstraints.NONE;      //Don't automatically expand the component
    c.gridx = 0;                //At column 0
    c.gridy = 0;                //At row 0
    c.gridwidth = 1;            //Width of component is 1 column
    c.gridheight = 1;           //Height of component is 1 row
    c.weightx = 1.0;            //The weight for this component is 1.0
    c.weighty = 1.0;            //The weight for this component is 1.0
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(iconLabel, c);
    add(iconLabel);


    c.ipadx = 5;                //pad the component 5 pixels horizontally
    c.ipady = 5;                //pad the component 5 pixels vertically
    c.insets = new Insets(5, 5, 5, 5);     //external padding of 5 pixels around the component
    // The PSF panel fills columns 1-4 of rows 0-4 and stretches horizontally; its weight of 10
    // against 1 elsewhere gives it most of the extra space.
    c.fill = GridBagConstraints.HORIZONTAL;          //Expand the component horizontally
    c.gridx = 1;                //At column 1
    c.gridy = 0;                //At row 0
    c.gridwidth = 4;            //Width of component is 4 columns
    c.gridheight = 5;           //Height of component is 5 rows
    c.weightx = 10.0;           //The weight for this component is 10.0
    c.weighty = 10.0;           //The weight for this component is 10.0
    c.anchor = GridBagConstraints.CENTER;  //The position of this component
    gridbag.setConstraints(radioPsfPanel, c);
    add(radioPsfPanel);


    // Each remaining panel takes a full row from 5 to 9, spanning all five columns, centred and
    // not stretched.
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;                //At column 0
    c.gridy = 5;                //At row 5
    c.gridwidth = 5;            //Width of component is 5 columns
    c.gridheight = 1;           //Height of component is 1 row
    c.weightx = 1.0;            //The weight for this component is 1.0
    c.weighty = 1.0;            //The weight for this component is 1.0
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(radioPanel, c);
    add(radioPanel);


    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;                //At column 0
    c.gridy = 6;                //At row 6
    c.gridwidth = 5;            //Width of component is 5 columns
    c.gridheight = 1;           //Height of component is 1 row
    c.weightx = 1.0;            //The weight for this component is 1.0
    c.weighty = 1.0;            //The weight for this component is 1.0
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(newPanel, c);
    add(newPanel);


    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;                //At column 0
    c.gridy = 7;                //At row 7
    c.gridwidth = 5;            //Width of component is 5 columns
    c.gridheight = 1;           //Height of component is 1 row
    c.weightx = 1.0;            //The weight for this component is 1.0
    c.weighty = 1.0;            //The weight for this component is 1.0
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(inputParametersPanel, c);
    add(inputParametersPanel);


    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;                //At column 0
    c.gridy = 8;                //At row 8
    c.gridwidth = 5;            //Width of component is 5 columns
    c.gridheight = 1;           //Height of component is 1 row
    c.weightx = 1.0;            //The weight for this component is 1.0
    c.weighty = 1.0;            //The weight for this component is 1.0
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel, c);
    add(buttonPanel);

    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 9;
    c.gridwidth = 5;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(resultsPanel, c);
    add(resultsPanel);


    setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createTitledBorder("This tool computes forced photometry (i.e., no centroiding is done).")));

    // The frame is only created here; nothing is shown until createAndShowGUI runs.
    frame = new JFrame("PSF Photometry");


}  // PsfPhotometryFluxPanel


//--------------------------------------------------------------------------------

public void createAndShowGUI () {

    // Disposing on close releases only this window; pack lays out the panel, then setSize fixes
    // the frame at 1100x800 regardless of the packed size.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    this.setOpaque(true);
    frame.setContentPane(this);
    frame.pack();
    frame.setSize(1100, 800);
    // getLocationOnScreen throws IllegalComponentStateException unless controlJFrame is showing;
    // the frame is placed 100 pixels right of and below it, e.g. main frame at (200, 50) gives
    // (300, 150).
    Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
    Point pointOfFrame = new Point ( (int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
    frame.setLocation(pointOfFrame);

    frame.setVisible(true);
    // Close is made the default button and given focus after the frame is visible.
    frame.getRootPane().setDefaultButton(closeButton);
    closeButton.requestFocus();

}  // createAndShowGUI


//--------------------------------------------------------------------------------

// Get method for this class

public JFrame getFrame () {

    // Returns the frame created in the constructor, whether or not it is shown or already
    // disposed.
    return frame;

}  // getFrame


//--------------------------------------------------------------------------------

private void setFluxCorrectionFactor ()  {

    // On success the field is recoloured black and rewritten with six decimals, e.g. "0.9" becomes
    // "0.900000"; on failure it shows red "BAD INPUT FORMAT" and the factor becomes NaN. That text
    // fails again on the next call until the user retypes the value.
    String s = simcal_psf_flux_corTextField.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        simcal_psf_flux_cor = val;
        simcal_psf_flux_corTextField.setForeground(new Color(0,0,0));
        simcal_psf_flux_corTextField.setText(String.format("%f", simcal_psf_flux_cor ));
    }
    catch (NumberFormatException nfException) {
        simcal_psf_flux_corTextField.setForeground(new Color(255,0,0));
        simcal_psf_flux_corTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        simcal_psf_flux_cor = val;
    }
    catch (NullPointerException npException) {
        simcal_psf_flux_corTextField.setForeground(new Color(255,0,0));
        simcal_psf_flux_corTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        simcal_psf_flux_cor = val;
    }

}  // setFluxCorrectionFactor


//--------------------------------------------------------------------------------

private void setZeroPoint ()  {

    // Same parse-or-flag pattern as setFluxCorrectionFactor; a NaN zero point makes every computed
    // magnitude NaN.
    String s = zeroPointTextField.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        zeroPoint = val;
        zeroPointTextField.setForeground(new Color(0,0,0));
        zeroPointTextField.setText(String.format("%f", zeroPoint));
    }
    catch (NumberFormatException nfException) {
        zeroPointTextField.setForeground(new Color(255,0,0));
        zeroPointTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        zeroPoint = val;
    }
    catch (NullPointerException npException) {
        zeroPointTextField.setForeground(new Color(255,0,0));
        zeroPointTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        zeroPoint = val;
    }

}  // setZeroPoint


//--------------------------------------------------------------------------------

private void setSigmaX ()  {

    // Same parse-or-flag pattern; a NaN sigma makes every value of the generated Gaussian NaN.
    String s = sigmaXTextField.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        sigmaX = val;
        sigmaXTextField.setForeground(new Color(0,0,0));
        sigmaXTextField.setText(String.format("%f", sigmaX));
    }
    catch (NumberFormatException nfException) {
        sigmaXTextField.setForeground(new Color(255,0,0));
        sigmaXTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        sigmaX = val;
    }
    catch (NullPointerException npException) {
        sigmaXTextField.setForeground(new Color(255,0,0));
        sigmaXTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        sigmaX = val;
    }

}  // setSigmaX


//--------------------------------------------------------------------------------

private void setSigmaY ()  {

    // Same parse-or-flag pattern as setSigmaX, for the Y dimension.
    String s = sigmaYTextField.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        sigmaY = val;
        sigmaYTextField.setForeground(new Color(0,0,0));
        sigmaYTextField.setText(String.format("%f", sigmaY));
    }
    catch (NumberFormatException nfException) {
        sigmaYTextField.setForeground(new Color(255,0,0));
        sigmaYTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        sigmaY = val;
    }
    catch (NullPointerException npException) {
        sigmaYTextField.setForeground(new Color(255,0,0));
        sigmaYTextField.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        sigmaY = val;
    }

}  // setSigmaY


//--------------------------------------------------------------------------------

private void setX ()  {

    // The flag is cleared first so an earlier failure does not persist once the text parses.
    badFormatFlagX = false;
    String s = text1.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        xpos = val;
        // coordX keeps the raw text while the field shows the six-decimal form, so the saved
        // preference reproduces the user's own entry.
        coordX = s;
        text1.setForeground(new Color(0,0,0));
        text1.setText(String.format("%f", xpos));
    }
    catch (NumberFormatException nfException) {
        badFormatFlagX = true;
        text1.setForeground(new Color(255,0,0));
        text1.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        xpos = val;
        // The text "NaN" is what gets saved for a bad entry, so the next session starts with a
        // field that parses to NaN.
        coordX = "NaN";
    }
    catch (NullPointerException npException) {
        badFormatFlagX = true;
        text1.setForeground(new Color(255,0,0));
        text1.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        xpos = val;
        coordX = "NaN";
    }

}  // setX


//--------------------------------------------------------------------------------

private void setY ()  {

    // Mirror of setX for the Y position in text2.
    badFormatFlagY = false;
    String s = text2.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        ypos = val;
        coordY = s;
        text2.setForeground(new Color(0,0,0));
        text2.setText(String.format("%f", ypos));
    }
    catch (NumberFormatException nfException) {
        badFormatFlagY = true;
        text2.setForeground(new Color(255,0,0));
        text2.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        ypos = val;
        coordY = "NaN";
    }
    catch (NullPointerException npException) {
        badFormatFlagY = true;
        text2.setForeground(new Color(255,0,0));
        text2.setText("BAD INPUT FORMAT");
        val = Double.NaN;
        ypos = val;
        coordY = "NaN";
    }

}  // setY


//--------------------------------------------------------------------------------

private void setRightAscension ()  {

    // A plain decimal parses directly; anything else is handed to the sexagesimal converter, whose
    // first result element at or below zero is taken as success and whose second element as the
    // value in degrees. Unlike setX, coordX is left untouched.
    badFormatFlagRA = false;
    String s = text1.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        rightAscension = val;
        text1.setForeground(new Color(0,0,0));
        text1.setText(String.format("%f", rightAscension));
    }
    catch (NumberFormatException nfException) {
        // An empty field also lands here, because Double.valueOf("") throws NumberFormatException.
        double[] results = ExtendedMath.convertSexagesimalToDecimalRA(s);
        if ( results[0] <= 0.0 ) {
            val = results[1];
            rightAscension = val;
            text1.setForeground(new Color(0,0,0));
            text1.setText(String.format("%f", rightAscension));
        } else {
            badFormatFlagRA = true;
            text1.setForeground(new Color(255,0,0));
            text1.setText("BAD INPUT FORMAT");
            val = Double.NaN;
            rightAscension = val;
        }
    }
    catch (NullPointerException npException) {
        // On this path the flag is raised but rightAscension keeps its previous value.
        badFormatFlagRA = true;
        text1.setForeground(new Color(255,0,0));
        text1.setText("BAD INPUT FORMAT");
        val = Double.NaN;
    }

}  // setRightAscension


//--------------------------------------------------------------------------------

private void setDeclination ()  {

    // Mirror of setRightAscension for declination in text2, using the declination converter.
    badFormatFlagDec = false;
    String s = text2.getText();
    double val;
    try {
        val = Double.valueOf(s).doubleValue();
        declination = val;
        text2.setForeground(new Color(0,0,0));
        text2.setText(String.format("%f", declination));
    }
    catch (NumberFormatException nfException) {
        double[] results = ExtendedMath.convertSexagesimalToDecimalDec(s);
        if ( results[0] <= 0.0 ) {
            val = results[1];
            declination = val;
            text2.setForeground(new Color(0,0,0));
            text2.setText(String.format("%f", declination));
        } else {
            badFormatFlagDec = true;
            text2.setForeground(new Color(255,0,0));
            text2.setText("BAD INPUT FORMAT");
            val = Double.NaN;
            declination = val;
        }
    }
    catch (NullPointerException npException) {
        badFormatFlagDec = true;
        text2.setForeground(new Color(255,0,0));
        text2.setText("BAD INPUT FORMAT");
        val = Double.NaN;
    }

}  // setDeclination


//--------------------------------------------------------------------------------

private void convertEquatorialCoordinatesToPixelCoordinates () {

    double xdatum, ydatum;

    // Starting at 0 means each early exit below, such as a missing WCS or a failed conversion,
    // leaves Compute with no flux calculation.
    apertureOnImage = 0;

    // The range warnings are only informational; the conversion continues after the dialog is
    // dismissed.
    if ( ( !badFormatFlagRA && rightAscension < 0.0 ) || rightAscension >= 360.0 ) {
        JOptionPane.showMessageDialog(this,
                "The right ascension is a value in\n" +
                "the interval [0.0, +360.0).\n\n\n",
                "Message",
                JOptionPane.PLAIN_MESSAGE,
                icon);
    }

    if ( ( !badFormatFlagDec && declination < -90.0 ) || declination > 90.0 ) {
        JOptionPane.showMessageDialog(this,
                "The declination is a value in\n" +
                "the interval [-90.0, +90.0].\n\n\n",
                "Message",
                JOptionPane.PLAIN_MESSAGE,
                icon);
    }

    WCS wcs = controlJFrame.getPrimaryImageWCS();

    // A null WCS leaves method at -1, so the method-0 test is skipped and the null branch below
    // reports that no image is loaded.
    int method = -1;
    if ( wcs != null ) {
        method = wcs.getMethod();
    }

    // Method 0 means the image has no WCS.
    if ( method == 0 ) {
        JOptionPane.showMessageDialog(this,
                "The primary image has no WCS.\n\n\n",
                "Message",
                JOptionPane.PLAIN_MESSAGE,
                icon);
    } else if ( wcs == null ) {
        JOptionPane.showMessageDialog(this,
                "An image must first be loaded,\n" +
                "in order to use this tool.\n\n\n",
                "Message",
                JOptionPane.PLAIN_MESSAGE,
                icon);
    } else {

        ProjectionParams params = wcs.getProjectionParams();

        // Map type 1999 means no supported projection.
        if ( params.maptype == 1999 ) {
            JOptionPane.showMessageDialog(this,
                    "Either the image has no WCS, or\n" +
                    "its WCS is not supported.\n\n\n",
                    "Message",
                    JOptionPane.PLAIN_MESSAGE,
                    icon);
        } else {

// WCS exists and is a supported kind.

            int[] subImageBoundaries = new int[4];
            xdatum = 0.0;
            ydatum = 0.0;
            double[] cursorCoords = new double[2];
            // Subimage bounds are ordered first row, first column, row count, column count; rows
            // pair with Y and columns with X.
            subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
            int iImageFirst = subImageBoundaries[0];
            int jImageFirst = subImageBoundaries[1];
            int iImageSize = subImageBoundaries[2];
            int jImageSize = subImageBoundaries[3];

            // -1.0 in both coordinates marks an invalid position; the test below relies on that
            // exact value.
            if ( badFormatFlagRA || badFormatFlagDec ) {

// Input coordinates are badly formatted; mark position as invalid

                xdatum = -1.0;
                ydatum = -1.0;             // -1.0 marks an invalid position
            } else {

// Convert from equatorial coordinates to pixel coordinates

                Pt pt = Projection.convertToPixelCoords(rightAscension, declination, params);
                // A null point from the projection means the sky position could not be mapped to
                // pixels.
                if ( pt != null ) {
                    xdatum = pt.getX();
                    ydatum = pt.getY();
                } else {
                    xdatum = -1.0;
                    ydatum = -1.0;
                }
            }

            System.out.printf("---->%s = %f, %f\n", "convertEquatorialCoordinatesToPixelCoordinates: (X, Y)", xdatum, ydatum);

            if ( xdatum != -1.0  && ydatum != -1.0 ) {

// Update cursor position and calculate pixel value at input location
// on image and display it.

                controlJFrame.setShowInstructionsFlag(false);

                // Converts 1-based full-image positions to 0-based indices within the subimage,
                // e.g. xdatum 101.0 with first column 50 gives jcenter 50.0.
                double jcenter = xdatum - jImageFirst - 1.0;
                double icenter = ydatum - iImageFirst - 1.0;

                System.out.printf("---->%s = %f, %f\n", "convertEquatorialCoordinatesToPixelCoordinates: jcenter, icenter", jcenter, icenter);

                apertureOnImage = 0;
                // Both indices must lie in [0, size); only then does the main frame's cursor and
                // aperture move to the position and the photometry refresh run.
                if ( icenter >= 0.0 && icenter < iImageSize &&
                     jcenter >= 0.0 && jcenter < jImageSize ) {

                    apertureOnImage = 1;
                    ControlState controlState = controlJFrame.getControlState();
                    cursorCoords = controlState.calcCursorCoords(icenter, jcenter);
                    controlState.setCursorX((int)cursorCoords[0]);
                    controlState.setCursorY((int)cursorCoords[1]);
                    controlState.calcApertureIndices((int)cursorCoords[0], (int)cursorCoords[1]);

                    controlJFrame.updatePhotometry(cursorCoords[0], cursorCoords[1], 0, 0);
                }

                if ( apertureOnImage == 0 ) {
                    JOptionPane.showMessageDialog(this,
                            "The specified position is not in\n" +
                            "the displayed image.\n\n\n",
                            "Message",
                            JOptionPane.PLAIN_MESSAGE,
                            icon);
                }

                // The stored position stays 1-based but becomes subimage-relative, e.g. xdatum
                // 101.0 with first column 50 gives xpos 51.0.
                xpos = xdatum - jImageFirst;
                ypos = ydatum - iImageFirst;

            } else {              // xdatum == -1.0 || ydatum == -1.0

                // With both formats valid, the -1.0 sentinel can only come from the projection, so
                // the message names the conversion rather than the format.
                if ( !badFormatFlagRA && !badFormatFlagDec ) {
                    JOptionPane.showMessageDialog(this,
                            "The specified position could not be\n" +
                            "converted into image coordinates.\n\n\n",
                            "Message",
                            JOptionPane.PLAIN_MESSAGE,
                            icon);
                } else {          // badFormat == true && xdatum == -1.0
                    JOptionPane.showMessageDialog(this,
                            "The format of the specified\n" +
                            "position is incorrect.\n\n\n",
                            "Message",
                            JOptionPane.PLAIN_MESSAGE,
                            icon);
                }

            }
        }
    }

}  // convertEquatorialCoordinatesToPixelCoordinates


//--------------------------------------------------------------------------------

private void checkPixelCoordinates () {

    double xdatum, ydatum;

    // setX and setY must run first: this method reads xpos and ypos and shifts them from
    // full-image to subimage-relative coordinates.
    apertureOnImage = 0;

    int[] subImageBoundaries = new int[4];
    double[] cursorCoords = new double[2];
    subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
    int iImageFirst = subImageBoundaries[0];
    int jImageFirst = subImageBoundaries[1];
    int iImageSize = subImageBoundaries[2];
    int jImageSize = subImageBoundaries[3];

    xdatum = xpos;
    ydatum = ypos;

    // A NaN position passes this test, but every bounds comparison with NaN is false, so
    // apertureOnImage stays 0 and the off-image dialog appears.
    if ( xdatum != -1.0  && ydatum != -1.0 ) {

// Update cursor position and calculate pixel value at input location
// on image and display it.

        controlJFrame.setShowInstructionsFlag(false);

        // Same 1-based-to-0-based shift as in the sky path, e.g. xpos 141.0 with first column 100
        // gives jcenter 40.0.
        double jcenter = xdatum - jImageFirst - 1.0;
        double icenter = ydatum - iImageFirst - 1.0;

        apertureOnImage = 0;
        if ( icenter >= 0.0 && icenter < iImageSize &&
             jcenter >= 0.0 && jcenter < jImageSize ) {

            apertureOnImage = 1;

            ControlState controlState = controlJFrame.getControlState();
            cursorCoords = controlState.calcCursorCoords(icenter, jcenter);
            controlState.setCursorX((int)cursorCoords[0]);
            controlState.setCursorY((int)cursorCoords[1]);
            controlState.calcApertureIndices((int)cursorCoords[0], (int)cursorCoords[1]);

            controlJFrame.updatePhotometry(cursorCoords[0], cursorCoords[1], 0, 0);
        }

        if ( apertureOnImage == 0 ) {
            JOptionPane.showMessageDialog(this,
                    "The specified position is not in\n" +
                    "the displayed image.\n\n\n",
                    "Message",
                    JOptionPane.PLAIN_MESSAGE,
                    icon);
        }

        // The shift is applied only when the sentinel test passes; leaving it out would hand
        // full-image positions to PsfPhotometryFlux.
        xpos -= jImageFirst;
        ypos -= iImageFirst;

    }

}  // checkPixelCoordinates


//--------------------------------------------------------------------------------

public void actionPerformed(ActionEvent evt) {

    double[][] psfvals;
    int i, j;

    // Dispatches on action command: compute, psfDisplay, apertureCoordinates, close and
    // resetPsfImageFile, then the four radio labels in the final branch.
    if ( evt.getActionCommand().equals("compute") ) {

// This "if" block computes the PSF-photometric flux for the img array.

        if ( coordinatesType.equals(radio1String) ) {
            setX();
            setY();
            checkPixelCoordinates();
        } else if ( coordinatesType.equals(radio2String) ) {
            setRightAscension();
            setDeclination();
            convertEquatorialCoordinatesToPixelCoordinates();
        }

        // Any psfType other than the compute-PSF label reads the PSF from the FITS file.
        boolean psfRead = true;
        if ( psfType.equals(radioPsf2String) )  {
            psfRead = false;
        }

        System.out.printf("---->xpos, ypos = %f, %f\n", xpos, ypos);
        System.out.printf("---->apertureOnImage = %d\n", apertureOnImage);

        // The four parameters are parsed on every click, so edits count even if the user never
        // pressed Enter; bad entries become NaN and are saved as such.
        setFluxCorrectionFactor();
        setZeroPoint();
        setSigmaX();
        setSigmaY();

        // Settings are written before the PSF is obtained, so they are kept even when reading the
        // PSF file fails.
        properties.setProperty("psfPhotometryPsfFitsImageFilename", psfImageFile);
        properties.setProperty("psfPhotometrySimcalpsffluxcorApplyFlag", String.format("%b", simcal_psf_flux_corApplyFlag));
        // Locale.ROOT always writes a period as decimal separator, which Double.valueOf in the
        // constructor needs; plain %f in some locales would write a comma.
        properties.setProperty("psfPhotometrySimcalpsffluxcor", String.format(Locale.ROOT, "%f", simcal_psf_flux_cor));
        properties.setProperty("psfPhotometryZeroPoint", String.format(Locale.ROOT, "%f", zeroPoint));
        properties.setProperty("psfPhotometryCoordinatesType", coordinatesType);
        properties.setProperty("psfPhotometryPsfType", psfType);
        properties.setProperty("psfPhotometrySigmaX", String.format(Locale.ROOT, "%f", sigmaX));
        properties.setProperty("psfPhotometrySigmaY", String.format(Locale.ROOT, "%f", sigmaY));
        properties.setProperty("psfPhotometryRotationAngle", String.format("%d", rotationAngle));
        properties.setProperty("psfPhotometryCoordX", coordX);
        properties.setProperty("psfPhotometryCoordY", coordY);


        if ( psfRead ) {
            psfvals = readPSF();
        } else {
            psfvals = generatePSF();
        }
        // A failed read returns null after its own dialog; the earlier result text stays as it
        // was.
        if ( psfvals == null ) {
            return;
        }


        // An off-image or unconvertible position skips the calculation without changing the result
        // fields.
        if ( apertureOnImage == 1 ) {

            System.out.printf("---->Calling psfPhotometryFlux with PSF file = %s\n", psfImageFile);
            // Positions are 1-based and relative to the subimage origin; the stamp size tells
            // PsfPhotometryFlux the dimensions of psfvals.
            PsfPhotometryFlux psfPhotometryFlux = new PsfPhotometryFlux(this, controlJFrame, xpos, ypos, psfvals, stampsz);
            double flux = psfPhotometryFlux.getFlux();
            double fluxUnc = psfPhotometryFlux.getFluxUncertainty();

            // Only the flux is scaled; fluxUnc is shown as returned, and the magnitude and its
            // uncertainty use the scaled flux. Example: flux 1000 with factor 0.89897 becomes
            // 898.97, giving magnitude -7.3844 at zero point 0.
            if ( simcal_psf_flux_corApplyFlag ) {
                flux *= simcal_psf_flux_cor;
            }

            fluxTextField.setText(String.format("%.4f", flux));
            fluxUncTextField.setText(String.format("%.2f", fluxUnc));

            double magnitude;
            // The logarithm needs a positive flux, so zero or negative flux gives a NaN magnitude.
            if ( flux > 0.0 ) {
                magnitude = -2.5 * Math.log10(flux) + zeroPoint;
            } else {
                magnitude = Double.NaN;
            }

            magnitudeTextField.setText(String.format("%.4f", magnitude));

            double magnitudeUnc;
            // Example: flux 1000 and uncertainty 10 give 0.010857, shown as "0.01".
            if ( flux <= 0.0 ||  Double.isNaN(magnitude) ) {
                magnitudeUnc = Double.NaN;
           } else {
            magnitudeUnc = 1.0857 * fluxUnc / flux;  // 1.0857 = 2.5 / ln(10)
            }

            magnitudeUncTextField.setText(String.format("%.2f", magnitudeUnc));

            // Exit code 0 or 2 keeps the results on screen; any other code blanks all five fields,
            // including the values just written.
            int exitcode = psfPhotometryFlux.getExitCode();
            if ( exitcode == 0 || exitcode == 2 ) {
                exitcodeTextField.setText(String.format("%d", exitcode));
            } else {
                clearResults();
            }
        }

    } else if ( evt.getActionCommand().equals("psfDisplay") ) {

        // Display repeats the parsing, position check and property saving of Compute, so it can
        // also show position dialogs and move the cursor even though the display does not use the
        // position.
        if ( coordinatesType.equals(radio1String) ) {
            setX();
            setY();
            checkPixelCoordinates();
        } else if ( coordinatesType.equals(radio2String) ) {
            setRightAscension();
            setDeclination();
            convertEquatorialCoordinatesToPixelCoordinates();
        }

        boolean psfRead = true;
        if ( psfType.equals(radioPsf2String) )  {
            psfRead = false;
        }

        System.out.printf("---->xpos, ypos = %f, %f\n", xpos, ypos);
        System.out.printf("---->apertureOnImage = %d\n", apertureOnImage);

        setFluxCorrectionFactor();
        setZeroPoint();
        setSigmaX();
        setSigmaY();

        properties.setProperty("psfPhotometryPsfFitsImageFilename", psfImageFile);
        properties.setProperty("psfPhotometrySimcalpsffluxcorApplyFlag", String.format("%b", simcal_psf_flux_corApplyFlag));
        properties.setProperty("psfPhotometrySimcalpsffluxcor", String.format(Locale.ROOT, "%f", simcal_psf_flux_cor));
        properties.setProperty("psfPhotometryZeroPoint", String.format(Locale.ROOT, "%f", zeroPoint));
        properties.setProperty("psfPhotometryCoordinatesType", coordinatesType);
        properties.setProperty("psfPhotometryPsfType", psfType);
        properties.setProperty("psfPhotometrySigmaX", String.format(Locale.ROOT, "%f", sigmaX));
        properties.setProperty("psfPhotometrySigmaY", String.format(Locale.ROOT, "%f", sigmaY));
        properties.setProperty("psfPhotometryRotationAngle", String.format("%d", rotationAngle));
        properties.setProperty("psfPhotometryCoordX", coordX);
        properties.setProperty("psfPhotometryCoordY", coordY);


        if ( psfRead ) {
            psfvals = readPSF();
        } else {
            psfvals = generatePSF();
        }
        if ( psfvals == null ) {
            return;
        }


        // Write PSF to a FITS file for display

        HDU hdu = new HDU();
        // BITPIX -32 is the FITS code for 32-bit IEEE floats, matching the float array written
        // below; both axes are the stamp size.
        hdu.setBitPix(-32);
        hdu.setNAXIS(2);
        hdu.setNAXIS1(stampsz);
        hdu.setNAXIS2(stampsz);

        // Narrows the double PSF to float for the file and the viewer; the array is row-major,
        // first index Y.
        float[][] outvals = new float[stampsz][stampsz];
        for ( i = 0; i < stampsz; i++ ) {
            for ( j = 0; j < stampsz; j++ ) {
                outvals[i][j] = (float)psfvals[i][j];
            }
        }

        String slash = System.getProperty("file.separator");
        String homeDir = System.getProperty("user.home");
        String hiddenDir = homeDir + slash + ".AperturePhotometryTool";
        // Every display overwrites this one file in the hidden directory under the user's home,
        // which FitsFileWriter makes where it is missing.
        String file = hiddenDir + slash + "psf.fits";
        new FitsFileWriter(hdu, file, outvals);

        // Reading the file back supplies the header cards the viewer lists.
        FitsImageReader fitsImageReader = new FitsImageReader(controlJFrame);
        fitsImageReader.readFitsImage(file);
        List<String> cards = fitsImageReader.getHeaderCards();

        FitsImageViewer fitsImageViewer = new FitsImageViewer(this, file, stampsz, stampsz, outvals, "Dimensionless", 1, 1, cards, null);
        final FitsImageViewer fitsImageViewerFinal = fitsImageViewer;

        // The viewer is shown on the event thread after this handler returns, then magnified 20
        // times so the small stamp is visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fitsImageViewerFinal.createAndShowGUI();
                fitsImageViewerFinal.changeMagnification(20);
            }
        });

    } else if ( evt.getActionCommand().equals("apertureCoordinates") ) {

        // Uses the main frame's current 0-based image indices, the first for the row and the
        // second for the column.
        clearResults();

        int[] subImageBoundaries = new int[4];
        subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        int iImageFirst = subImageBoundaries[0];
        int jImageFirst = subImageBoundaries[1];
        int iImageSize = subImageBoundaries[2];
        int jImageSize = subImageBoundaries[3];

        int[] imageIndices = new int[2];
        imageIndices = controlJFrame.getControlState().getImageIndices();
        int icenter = imageIndices[0];
        int jcenter = imageIndices[1];
        System.out.printf("test--->jcenter, icenter = %d, %d\n", jcenter, icenter);

        // Indices outside the subimage leave the fields and mode unchanged.
        if ( icenter >= 0 && icenter < iImageSize &&
             jcenter >= 0 && jcenter < jImageSize ) {

            // Converts back to 1-based full-image coordinates, e.g. column index 40 with first
            // column 100 gives xfull 141.
            int xfull = jcenter + jImageFirst + 1;
            int yfull = icenter + iImageFirst + 1;
            System.out.printf("test--->xfull, yfull = %d, %d\n", xfull, yfull);

            // xpos becomes jcenter + 1, e.g. 41, the same value checkPixelCoordinates derives from
            // the text 141 on the next Compute.
            xpos = (double) (xfull - jImageFirst);
            ypos = (double) (yfull - iImageFirst);
            System.out.printf("test--->xpos, ypos = %f, %f\n", xpos, ypos);

            // Switches to pixel mode because the fields now hold full-image pixel positions rather
            // than sky coordinates.
            radio1.setSelected(true);
            coordinatesType = radio1String;
            text1.setText(String.format("%f", (double) xfull));
            text2.setText(String.format("%f", (double) yfull));
        }


    } else if ( evt.getActionCommand().equals("close") ) {

        clearResults();
        frame.dispose();

    } else if ( evt.getActionCommand().equals("resetPsfImageFile") ) {

        clearResults();

        // The chooser opens in lastImageDir with the current PSF file preselected.
        File currentDir = new File(properties.getProperty("lastImageDir"));
        JFileChooser fc = new JFileChooser(currentDir);

        fc.setSelectedFile( new File(psfImageFile) );

        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Set PSF FITS-Image Directory/Filename");
        ImageFilter filter = new ImageFilter();
        fc.setFileFilter(filter);
        int returnVal = fc.showDialog(frame, "Choose");
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {

            // overwriteFlag is fixed at 1, so an approved choice always replaces psfImageFile; the
            // new name is saved to the properties only on the next Compute or Display.
            int overwriteFlag = 1;
            System.out.printf("overwriteFlag =  %d\n", overwriteFlag);
            if ( overwriteFlag == 1 ) {
                psfImageFile = fc.getSelectedFile().toString();
                // Drops "." + separator segments, as the constructor does for the default path.
                psfImageFile = psfImageFile.replace("." + this.slash, "");
                psfImageFileLabel.setText("PSF FITS-image filename: " + psfImageFile);
                System.out.println("You reset the directory/filename of the PSF FITS image: " + psfImageFile);
            }

        }


    } else {

        // A radio click changes the mode and blanks results, but the text fields keep their
        // contents, so the user must retype coordinates when switching between pixel and sky
        // modes.
        clearResults();

        if ( evt.getActionCommand().equals(radio1String) ) {
            coordinatesType = radio1String;
        } else if ( evt.getActionCommand().equals(radio2String) ) {
            coordinatesType = radio2String;
        } else if ( evt.getActionCommand().equals(radioPsf1String) ) {
            psfType = radioPsf1String;
        } else if ( evt.getActionCommand().equals(radioPsf2String) ) {
            psfType = radioPsf2String;
        }

        System.out.printf("Coordinates type = %s\n", coordinatesType);
        System.out.printf("PSF FITS-image filename = %s\n", psfImageFile);
        System.out.printf("PSF type = %s\n", psfType);

    }


}  // actionPerformed


//--------------------------------------------------------------------------------

/**
 *   Implements a common FileFilter
 */

private class ImageFilter
        extends FileFilter {

    public ImageFilter () {}

    /**
     * Directories are always accepted so the user can navigate; files pass only with extension
     * fits, fit, fts or fz in any letter case, and names without an extension are rejected.
     */
    public boolean accept (File f) {

        if ( f.isDirectory() ) {
            return true;
        }

        // getExtension already lowercases, so the toLowerCase below leaves the text unchanged.
        Utils utils = new Utils();
        String extension = utils.getExtension(f);
        if ( extension != null ) {

            String lowerCaseExtension = extension.toLowerCase();

            if ( lowerCaseExtension.equals("fits") ) {
                return true;
            } else if ( lowerCaseExtension.equals("fit") ) {
                return true;
            } else if ( lowerCaseExtension.equals("fts") ) {
                return true;
            } else if ( lowerCaseExtension.equals("fz") ) {
                return true;
            } else {
                return false;
            }
        }

        return false;

    }  // accept

    public String getDescription () {

        return "FITS Images";

    }  // getDescription

}  // ImageFilter


//--------------------------------------------------------------------------------

private class Utils {

    public String getExtension (File f) {

        String ext = null;
        String s = f.getName();
        // Takes the text after the last dot of the file name, e.g. "data.fits.fz" gives "fz".
        int i = s.lastIndexOf('.');

        // i > 0 excludes a leading dot, so ".fits" gives null; i < length - 1 excludes a trailing
        // dot, so "psf." gives null.
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }

        return ext;

    }  // getExtension

}  // Utils


//--------------------------------------------------------------------------------

private class CheckBoxHandler implements ItemListener {

    public void itemStateChanged (ItemEvent event) {

        boolean val;

        // Any state change of the box blanks results before the flag is updated.
        clearResults();

        if ( event.getSource() == simcal_psf_flux_corCheckBox ) {
            val = simcal_psf_flux_corCheckBox.isSelected();
            setSimcalpsffluxcorCheckBox(val);
        }

        return;

    }

}  // CheckBoxHandler


//--------------------------------------------------------------------------------

private void setSimcalpsffluxcorCheckBox (boolean val) {

    // The null test matters during construction, when setSelected reaches this method before the
    // correction text field exists.
    simcal_psf_flux_corApplyFlag = val;
    if ( simcal_psf_flux_corTextField != null ) {
        simcal_psf_flux_corTextField.setEnabled(simcal_psf_flux_corApplyFlag);
    }

    System.out.printf("simcalpsffluxcorApplyFlag = %b\n", simcal_psf_flux_corApplyFlag);

}  // setSimcalpsffluxcorCheckBox


//--------------------------------------------------------------------------------

private void clearResults () {

    // Each field is null-checked because listeners can call this during construction, before the
    // result fields are created.
    if ( fluxTextField != null ) {
        fluxTextField.setText("N/A");
    }
    if ( fluxUncTextField != null ) {
        fluxUncTextField.setText("N/A");
    }
    if ( magnitudeTextField != null ) {
        magnitudeTextField.setText("N/A");
    }
    if ( magnitudeUncTextField != null ) {
        magnitudeUncTextField.setText("N/A");
    }
    if ( exitcodeTextField != null ) {
        exitcodeTextField.setText("N/A");
    }

}


//--------------------------------------------------------------------------------

private class TextFieldHandler implements ActionListener {

    public void actionPerformed (ActionEvent e) {

        // Pressing Enter in any of the six input fields only clears results; parsing waits for
        // Compute or Display.
        if ( e.getSource() == text1 ||
             e.getSource() == text2 ||
             e.getSource() == sigmaXTextField  ||
             e.getSource() == sigmaYTextField  ||
             e.getSource() == simcal_psf_flux_corTextField ||
             e.getSource() == zeroPointTextField ) {

             clearResults();
        }

    }  // actionPerformed

}  // TextFieldHandler


//--------------------------------------------------------------------------------

private class TextFieldFocusHandler implements FocusListener {

    /**
     * Entering any of the six input fields blanks results, so shown results are not read as
     * belonging to values being edited.
     */
    public void focusGained (FocusEvent e) {
        clearResults();
    }

    /**
     * Nothing happens on focus loss; values are parsed only by Compute and Display.
     */
    public void focusLost (FocusEvent e) {
    }

}  // TextFieldFocusHandler


//---------------------------------------------------------------------------------------

private class SliderChangeHandler implements ChangeListener {

    public void stateChanged(ChangeEvent event) {

        JSlider source = (JSlider) event.getSource();

        // Ignores intermediate drag values and takes the angle only once the knob is released or
        // set programmatically.
        if ( !source.getValueIsAdjusting() ) {
            rotationAngle = source.getValue();
            rotationAngleLabel.setText("Rotation angle (degrees): " + String.format("%d", rotationAngle) );
        }

    }

}  // SliderChangeHandler


//-------------------------------------------------------------------------------------

private double[][] readPSF () {

    // A fresh stampsz-by-stampsz array is returned on each call; the caller owns it.
    double[][] psfvals = new double[stampsz][stampsz];

    FitsImageReader fitsImageReader = new FitsImageReader(controlJFrame);
    // The file named by psfImageFile is read again on each call, so changing the file on disk
    // takes effect on the next click.
    fitsImageReader.readFitsImage(psfImageFile);
    float[][] floatPsfVals = fitsImageReader.getFloatImage();
    // A null image means the read failed; the dialog is shown and null tells actionPerformed to
    // stop.
    if ( floatPsfVals == null ) {
        JOptionPane.showMessageDialog(this,
                "The PSF file could not be read.\n\n\n",
                "Message",
                JOptionPane.PLAIN_MESSAGE,
                icon);
        return null;
    }
    // Copies the first stampsz rows and columns of the file's float image, first index Y.
    for ( int i = 0; i < stampsz; i++ ) {
        for ( int j = 0; j < stampsz; j++ ) {
            psfvals[i][j] = (double)floatPsfVals[i][j];
            // Negative samples are clipped to zero, e.g. -0.003 becomes 0.0, while positive values
            // are kept unchanged.
            if ( psfvals[i][j] < 0.0 ) {
                psfvals[i][j] = 0.0;
            }
        }
    }

    return psfvals;

}  // readPSF


//-----------------------------------------------------------------------------------

private double[][] generatePSF () {

    // The Gaussian is not normalised: its peak is exp(0) = 1 at the centre, with other values in
    // (0, 1].
    double[][] psfvals = new double[stampsz][stampsz];
    double x, y;

    double arg;

    double[] x1a = new double[stampsz];
    double[] x2a = new double[stampsz];

    // Integer division places the centre at index stampsz/2; for 25 the offsets run -12..12,
    // centre index 12, which is pixel 13 counting from 1. For an even size such as 24 they run
    // -12..11.
    for ( int j = 0; j < stampsz; j++ ) {
        x1a[j] = j - stampsz/2;
    }

    for ( int i = 0; i < stampsz; i++ ) {
        x2a[i] = i - stampsz/2;
    }

// Rotate coordinates (matters only when sigmaX != sigmaY)

    double rotationAngleRadians = (Math.PI/180.0) * (double) rotationAngle;
    double t1 = Math.cos(rotationAngleRadians);
    double t2 = Math.sin(rotationAngleRadians);

    for ( int i = 0; i < stampsz; i++ ) {
        for ( int j = 0; j < stampsz; j++ ) {
            x = x1a[j];
            y = x2a[i];
            // Rotates each offset by the angle; at 90 degrees xp = y and yp = -x, so sigmaX then
            // applies along the Y axis.
            double xp =  t1 * x + t2 * y;
            double yp = -t2 * x + t1 * y;

            // Example with both sigmas 1 and angle 0: offset (1, 0) gives arg 0.5 and value 0.607.
            // A sigma of 0 gives 0/0 = NaN at the centre and infinity, hence value 0, off the
            // axis.
            arg = xp * xp / (2.0 * sigmaX * sigmaX) + yp * yp / (2.0 * sigmaY * sigmaY);
            psfvals[i][j] = Math.exp( -(arg) );
        }
    }


    return psfvals;

}  // generatePSF


//--------------------------------------------------------------------------------

}  // PsfPhotometryFluxPanel
