/*
 * Builds a Swing panel that shows one frame of a float data cube through a MagnifiedImage, with
 * controls for the stretch, the color table, magnification and, in the multi-frame constructor,
 * movie playback. Both constructors follow the same order: compute extrema and stretch statistics
 * in ImageCalculator, build a StretchState from it, fill missing display properties, set the base
 * stretch bounds, compute the histogram, and only then build the image and the control panels.
 * Display choices live in the Properties object taken from Thoth; handlers change it, push it back
 * with thoth.setProperties and call refresh() to redraw. Playback runs in a SwingWorker that steps
 * frames on the event thread, and createAndShowGUI must be called after construction to place the
 * panel in its frame.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import edu.taldetor.ipac.apt.ExtendedMath;

/**
  This module creates a Swing JPanel for viewing a FITS image or a
  time-sequence of FITS images as a movie.
*/

public class ImageViewPanel extends JPanel implements ActionListener,
                                                     PropertyChangeListener  {
    
    /**
     * Chooses the number format for text fields and labels: 0 asks FormatUtilities for a
     * descriptor, any other value uses "%+11.4e". It starts at 1 and nothing in this class changes
     * it.
     */
    private int scientificNotationFlag = 1;
    /**
     * Unit string shown in the stretch labels and cursor readout, and passed to MagnifiedImage and
     * ImageHistogramPlot.
     */
    private String bunit = "DN";
    /**
     * These strings are both the radio labels and their action commands, so actionPerformed
     * identifies the chosen magnification by matching them.
     */
    private static final String radio1String = "5x";
    private static final String radio2String = "10x";
    private static final String radio3String = "20x";
    private static final String DEFAULTTITLE = "Surface brightness";
    private static String defaultTitle = DEFAULTTITLE;
    private int fontSize = 13;
    public MagnifiedImage magnifiedImage;
    /**
     * Preferred side in pixels of the image at the default 10x; the 5x choice uses half of it
     * (300) and the 20x choice twice it (1200).
     */
    private int SIZE = 600;
    private int MAG = 10;  // default magnification 
    /**
     * Frame count: 1 in the single-image constructor, dataCube.length in the sequence constructor;
     * it is the bound that every frame step wraps or clamps against.
     */
    private int nFrames;
    /**
     * Last nonzero frame rate seen. Stop sets the spinner to 0 but leaves this value, and Play
     * writes it back into the spinner so playback resumes at the old speed.
     */
    private int fpsStore = 40;
    /**
     * Frame shift reported in the shift label, derived from the correlation peak's offset from the
     * window center with the sign flipped (see computeImageCorrelation).
     */
    private int xShift = 0;
    private int yShift = 0;
    /**
     * Zero-based index of the displayed frame; labels show it plus one, and it also indexes
     * cadenceNumbers.
     */
    private int imageIndex = 0;
    /**
     * Index of the frame before imageIndex, wrapping to the last frame when imageIndex is 0; it is
     * the second frame of the correlation.
     */
    private int priorImageIndex;
    private JRadioButton radio1;
    private JRadioButton radio2;
    private JRadioButton radio3;
    private ButtonGroup radioGroup;
    private JPanel radioPanel;
    private JPanel mainPanel;
    private JPanel labelPanel;
    private JLabel frameNum;
    private JFrame frame;
    private JButton close;
    private JSpinner spinner;
    private Thoth thoth;
    private ImageIcon icon;
    private Properties properties;
    /**
     * One cadence number per frame; refresh reads cadenceNumbers[imageIndex], so it needs at least
     * nFrames entries.
     */
    private int[] cadenceNumbers;
    private Task task = null;
    /**
     * Current stretch bounds, copied from StretchState or from the text fields; every histogram
     * recomputation in this class uses this pair.
     */
    private double stretchMin;
    private double stretchMax;
    /**
     * text8 holds the upper stretch bound and text7 the lower; Enter in either one applies both
     * through setStretch.
     */
    private JTextField text8;
    private JTextField text7;
    /**
     * Preset stretch choices. handleComboBoxChange matches the selection by position in this
     * array, so the order must match the percentile getters there; entry 0 restores the initial
     * limits.
     */
    private static final String[] dChangeItems = {
        "Min./Max. Stretch","0.1%/99.9%","0.3%/99.7%","0.5%/99.5%","1%/99%",
        "2%/99%","3%/99%","4%/98%","5%/95%","10%/90%","16%/84%"};
    /**
     * Both range sliders run from 0 to 100 percent of the base stretch range; the min slider
     * starts at 0 and the max slider at 100, so together they first cover the whole range.
     */
    private static final int RMIN_MIN = 0;
    private static final int RMIN_MAX = 100;
    private static final int RMIN_INIT = RMIN_MIN;
    private static final int RMAX_MIN = 0;
    private static final int RMAX_MAX = 100;
    private static final int RMAX_INIT = RMAX_MAX;
    /**
     * The dynamic-range slider counts hundredths: its start value of 100 stands for 1.00 in the
     * "dynamicRange" property.
     */
    private static final int DR_MIN = 0;
    private static final int DR_MAX = 500;
    private static final int DR_INIT = 100;
    private int colorTableLegendSizeX;
    private int colorTableLegendSizeY;
    
    private JLabel stretchTypeLabel;
    private JLabel dynamicRangeLabel;
    private JLabel shiftLabel;
    private JLabel pixelCoordsLabel;
    private JLabel pixelValueLabel;
    private JComboBox dChange;
    private JSlider rangeMin;
    private JSlider rangeMax;
    private JSlider dynamicRangeSlider;
    private JSlider frameSlider;
    private JOptionPane helpDialog;
    private StretchState stretchState;
    private ImageCalculator imageCalculator;
    private JButton colorTableTypeButton;
    private ColorTablePanel colorTablePanel;
    private JButton imageHistogramButton;
    
    /**
       Constructor -- 2D FITS image.
       
       @param t           Instantiated Thoth object
       @param fileName    Name of the input FITS file
       @param nSide1      Number of pixels on side 1 of FITS image
       @param nSide2      Number of pixels on side 2 of FITS images
       @param dataCubeIn  3D image of FITS data
    */
    public ImageViewPanel(Thoth t, String fileName, int nSide1,
                                int nSide2, float[][][] dataCubeIn) {
        thoth = t;
        String filename = fileName;
        float[][][] dataCube = dataCubeIn;
        // A single image is treated as a one-frame movie with cadence 1, so the frame label reads
        // "1 (100%), 1".
        nFrames = 1;
        double percent = 100.;
        cadenceNumbers = new int[1];
        cadenceNumbers[0] = 1;
        frameNum = new JLabel(String.format("%d (%.0f%%), %d", 1, percent, 
                             cadenceNumbers[0]));
        // Extrema and stretch statistics are computed before the StretchState is built from the
        // calculator, and before the percentile presets can be used.
        imageCalculator = new ImageCalculator(nSide1, nSide2, dataCube);
        imageCalculator.calcDataCubeExtrema();
        imageCalculator.calcDataCubeStretchStatistics();
        stretchState = new StretchState(imageCalculator);
        icon = thoth.getImageIcon();
        properties = thoth.getProperties();
        // Missing display properties must be filled before createStretchControlsPanel reads
        // "displayStretch"; a missing key would give null and the equals call there would throw.
        imageDisplayParameterInitialization();
        // Base bounds 0 to 50; recomputing with fractions 0 and 1 makes the working stretch the
        // whole base range, matching the range sliders' start positions of 0 and 100.
        stretchMin = 0.;
        stretchMax = 50;
        stretchState.setStretchMinBase(stretchMin);
        stretchState.setStretchMaxBase(stretchMax);
        stretchState.recomputeStretchMin(0.);
        stretchState.recomputeStretchMax(1.);
        imageCalculator.calcDataCubeHistogram(stretchMin, stretchMax);
        // The image is built with the current imageIndex (0), MAG (10) and bunit; its preferred
        // size is then set to SIZE by SIZE.
        magnifiedImage = new MagnifiedImage(this, 2000, MAG, 
                                            thoth, nSide1, nSide2, dataCube, 
                                            imageIndex, bunit);
        magnifiedImage.setPreferredSize(new Dimension(SIZE, SIZE));
        // With one frame, imageIndex 0 gives a prior index of nFrames - 1 = 0. No correlation or
        // shift label is set up in this constructor.
        setPriorImageIndex();
        // Two rows: the file name and a Close button whose action command "close" disposes the
        // frame.
        JPanel filenamePanel = new JPanel(new GridLayout(2, 1, 0, 0));
        JLabel filenameLabel = new JLabel(String.format("%s", filename));
        filenamePanel.add(filenameLabel);
        close = new JButton("Close");
        close.setToolTipText("Close window.");
        close.setActionCommand("close");
        close.addActionListener(this);
        filenamePanel.add(close);
        filenamePanel.setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory
               .createTitledBorder("Input File")));
        // The two cursor labels start as "N/A" and are later rewritten through
        // setRealtimeCursorQuantities.
        JPanel cursorPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        pixelCoordsLabel = new JLabel("Pixel (X, Y) = N/A, N/A");
        cursorPanel.add(pixelCoordsLabel);
        pixelValueLabel = new JLabel("Pixel value = N/A");
        cursorPanel.add(pixelValueLabel);
        cursorPanel.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createEmptyBorder(10, 10, 10, 10), 
                              BorderFactory.createTitledBorder("Cursor Values")));

        // Builds the text fields, sliders, preset box and buttons, and creates
        // imageHistogramButton, which refresh relies on.
        JPanel stretchControlPanel = createStretchControlsPanel();
        stretchControlPanel.setBorder(BorderFactory.createCompoundBorder(
                                      BorderFactory.createEmptyBorder
                                      (10, 10, 10, 10),
                                      BorderFactory.createTitledBorder
                                      ("Image-Stretch Controls")));

        // create colorTablePanel
        colorTableLegendSizeX = 100;
        colorTableLegendSizeY = 10;
        // The color-table panel gets this panel as well as thoth, and resetBackground is called
        // again on every refresh.
        colorTablePanel = new ColorTablePanel(thoth, this);
        colorTablePanel.resetBackground();
        colorTablePanel.setBorder(BorderFactory.createCompoundBorder(
                                  BorderFactory.createEmptyBorder
                                  (10, 10, 10, 10),
                                  BorderFactory.createTitledBorder
                                  ("Color Table")));

        // Both scroll bars are always shown, so the image can be panned when a larger
        // magnification outgrows the window.
        JScrollPane jScrollPane = new JScrollPane(magnifiedImage, 
              ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane.setMinimumSize(new Dimension(50, 100));

        // Column 0 stacks the control panels in rows 0, 1, 4 to 6 and 7; column 1 holds the image
        // across all eight rows. The single-image layout leaves rows 2 and 3 empty, the slots the
        // movie controls use in the sequence constructor.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        // start adding components to panel
        // filenamePanel constraints
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(filenamePanel, c);
        add(filenamePanel);

        // cursorPanel constraints
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(cursorPanel, c);
        add(cursorPanel);

        // stretchControlPanel constraints
        c.insets = new Insets(0, 0, 30, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(stretchControlPanel, c);
        add(stretchControlPanel);

        // colorTablePanel constraints
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(colorTablePanel, c);
        add(colorTablePanel);

        // jScrollPane constraints
        c.insets = new Insets(30, 30, 30, 30);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 8;
        // A horizontal weight of 1000 against 1 for the control column gives the scroll pane
        // nearly all extra width when the window is widened.
        c.weightx = 1000.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jScrollPane, c);
        add(jScrollPane);
        // The frame is only created here; it is filled, packed and shown by createAndShowGUI.
        frame = new JFrame("FITS Image Viewer by Sam Rivera");
        magnifiedImage.repaint();
    }

    /**
       Constructor -- time-sequence of 2D FITS images.
       
       @param t           Instantiated Thoth object
       @param fileName    Name of the input FITS file
       @param nSide1      Number of pixels on side 1 of FITS images
       @param nSide2      Number of pixels on side 2 of FITS images
       @param dataCubeIn  3D image cube of FITS data
       @param cadences    Integer array of cadence numbers for each frame
    */
    public ImageViewPanel(Thoth t, String fileName, int nSide1, int nSide2, 
                          float[][][] dataCubeIn, int[] cadences) {
        thoth = t;
        String filename = fileName;
        float[][][] dataCube = dataCubeIn;
        cadenceNumbers = cadences;
        // One frame per first-axis slice of the cube.
        nFrames = dataCube.length;
        // Reading dataCube[0][0][0] requires at least one frame with one pixel; an empty cube
        // throws here.
        System.out.printf("nFrames, dataCube[0][0][0] =  %d, %f\n",
                          nFrames, dataCube[0][0][0]);
        imageCalculator = new ImageCalculator(nSide1, nSide2, dataCube);
        imageCalculator.calcDataCubeExtrema();
        imageCalculator.calcDataCubeStretchStatistics();
        stretchState = new StretchState(imageCalculator);
        icon = thoth.getImageIcon();
        properties = thoth.getProperties();
        imageDisplayParameterInitialization();
        // Base stretch 400 to 800 for sequences, applied in full by the fractions 0 and 1 just as
        // in the single-image constructor.
        stretchMin = 400.;
        stretchMax = 800;
        stretchState.setStretchMinBase(stretchMin);
        stretchState.setStretchMaxBase(stretchMax);
        stretchState.recomputeStretchMin(0.);
        stretchState.recomputeStretchMax(1.);
        imageCalculator.calcDataCubeHistogram(stretchMin, stretchMax);
        magnifiedImage = new MagnifiedImage(this, SIZE, MAG, 
                                            thoth, nSide1, nSide2, dataCube, 
                                            imageIndex, bunit);
        magnifiedImage.setPreferredSize(new Dimension(SIZE, SIZE));   
        // For frame 0 the prior frame wraps to the last frame, so the first shift shown compares
        // frame 0 with frame nFrames - 1.
        setPriorImageIndex();
        computeImageCorrelation();
        JPanel filenamePanel = new JPanel(new GridLayout(2, 1, 0, 0));
        JLabel filenameLabel = new JLabel(String.format("%s", filename));
        filenamePanel.add(filenameLabel);
        // This label exists only in the sequence constructor, and every frame change rewrites it
        // with the new shift.
        shiftLabel = new JLabel(String.format(
               "Frame shift (X, Y) = %d, %d (relative to previous frame)",
                                         xShift, yShift));
        filenamePanel.add(shiftLabel);
        filenamePanel.setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory
               .createTitledBorder("Input File")));
        JPanel cursorPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        pixelCoordsLabel = new JLabel("Pixel (X, Y) = N/A, N/A");
        cursorPanel.add(pixelCoordsLabel);
        pixelValueLabel = new JLabel("Pixel value = N/A");
        cursorPanel.add(pixelValueLabel);
        cursorPanel.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createEmptyBorder(10, 10, 10, 10), 
                              BorderFactory.createTitledBorder("Cursor Values")));
        // buildMovieControlsPanel creates frameNum, the spinner and frameSlider, and
        // createStretchControlsPanel creates imageHistogramButton; refresh needs both, so both are
        // built before any refresh can run.
        JPanel movieControlsPanel = buildMovieControlsPanel();
        JPanel stretchControlPanel = createStretchControlsPanel();
        stretchControlPanel.setBorder(BorderFactory.createCompoundBorder(
                                      BorderFactory.createEmptyBorder
                                      (10, 10, 10, 10),
                                      BorderFactory.createTitledBorder
                                      ("Image-Stretch Controls")));
        
        // create colorTablePanel
        colorTableLegendSizeX = 100;
        colorTableLegendSizeY = 10;
        colorTablePanel = new ColorTablePanel(thoth, this);
        colorTablePanel.resetBackground();
        colorTablePanel.setBorder(BorderFactory.createCompoundBorder(
                                  BorderFactory.createEmptyBorder
                                  (10, 10, 10, 10),
                                  BorderFactory.createTitledBorder
                                  ("Color Table")));
        
        // A local panel holding the whole layout is added to this panel, and the image is placed
        // in it directly with no scroll pane, so changeMagnification's repack makes the window
        // follow the image size.
        JPanel mainPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(gridbag);
        // start adding components to panel
        // filenamePanel constraints
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(filenamePanel, c);
        mainPanel.add(filenamePanel);
  
        // cursorPanel constraints
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(cursorPanel, c);
        mainPanel.add(cursorPanel);

        // movieControlsPanel constraints
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(movieControlsPanel, c);
        mainPanel.add(movieControlsPanel);

        // stretchControlPanel constraints
        c.insets = new Insets(0, 0, 30, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(stretchControlPanel, c);
        mainPanel.add(stretchControlPanel);

        // colorTablePanel constraints
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(colorTablePanel, c);
        mainPanel.add(colorTablePanel);
        
        // magnifiedImage constraints
        c.insets = new Insets(30, 30, 30, 30);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 8;
        // Equal weights of 2.0 against 1.0 for the controls give the image two thirds of any extra
        // space in both directions.
        c.weightx = 2.0;
        c.weighty = 2.0;
        c.anchor = GridBagConstraints.SOUTH;
        gridbag.setConstraints(magnifiedImage, c);
        mainPanel.add(magnifiedImage);

        add(mainPanel);
        // The window title differs from the single-image viewer's; the frame is shown later by
        // createAndShowGUI.
        frame = new JFrame("Awesome Kepler Movie Player! by Sam Rivera");
        magnifiedImage.repaint();
    }

    private JPanel buildMovieControlsPanel() {
        JLabel magnification = new JLabel("Magnify image:   ");
        magnification.setFont(new Font(null, Font.PLAIN, fontSize));
        // Three rows of two cells hold, in order: the magnification label, the radio buttons, the
        // frame/cadence readout, the frame-rate spinner, the Play/Stop/Rewind buttons and the
        // step/Close buttons.
        JPanel labelPanel = new JPanel(new GridLayout(3, 2, 0, 0));
        labelPanel.add(magnification);
        radio1 = new JRadioButton(radio1String);
        radio1.setFont(new Font(null, Font.PLAIN, fontSize));
        radio1.setActionCommand(radio1String);
        radio1.addActionListener(this);
        radio2 = new JRadioButton(radio2String);
        radio2.setFont(new Font(null, Font.PLAIN, fontSize));
        radio2.setActionCommand(radio2String);
        radio2.addActionListener(this);
        // 10x starts selected, matching the default MAG of 10 and the SIZE-sized image.
        radio2.setSelected(true);
        radio3 = new JRadioButton(radio3String);
        radio3.setFont(new Font(null, Font.PLAIN, fontSize));
        radio3.setActionCommand(radio3String);
        radio3.addActionListener(this);
        // The group lets only one radio button be selected at a time; the order of adding does not
        // matter.
        radioGroup = new ButtonGroup();
        radioGroup.add(radio2);
        radioGroup.add(radio1);
        radioGroup.add(radio3);
        JPanel radioPanel = new JPanel(new GridLayout(1, 3, 0, 0));
        radioPanel.add(radio1);
        radioPanel.add(radio2);
        radioPanel.add(radio3);
        labelPanel.add(radioPanel);
        JPanel buttonPanel3 = new JPanel(new GridLayout(1, 2, 0, 0));
        JLabel frameLabel = new JLabel("Frame (%) & Cadence nos.:   ");
        buttonPanel3.add(frameLabel);
        // Position as a percentage of the sequence. Example: imageIndex 0 and nFrames 4 give 25,
        // so the label reads "1 (25%), c" where c is cadenceNumbers[0].
        double percent = 100. * ((double) (imageIndex + 1) / (double) nFrames);
        frameNum = new JLabel(String.format("%d (%.0f%%), %d", 
                           imageIndex + 1, percent, cadenceNumbers[imageIndex]));
        buttonPanel3.add(frameNum);
        labelPanel.add(buttonPanel3);
        JPanel buttonPanel4 = new JPanel(new GridLayout(1, 2, 0, 0));
        JLabel fpsLabel = new JLabel("Frames per second:   ");
        buttonPanel4.add(fpsLabel);
        spinner = new JSpinner();
        spinner.setToolTipText("Movie speed (frames per second).");
        // The change handler updates fpsStore from the spinner; the focus handler's methods have
        // empty bodies.
        SpinnerChangeHandler spinnerChangeHandler = new SpinnerChangeHandler();
        TextFieldFocusHandler textFieldFocusHandler = 
                                                  new TextFieldFocusHandler();
        spinner.addChangeListener(spinnerChangeHandler);
        spinner.addFocusListener(textFieldFocusHandler);
        // Setting the value fires the change handler, which stores 40 back into fpsStore.
        spinner.setValue(fpsStore);
        buttonPanel4.add(spinner);
        labelPanel.add(buttonPanel4);
        JPanel buttonPanel1 = new JPanel(new GridLayout(1, 3, 0, 0));
        JPanel buttonPanel2 = new JPanel(new GridLayout(1, 3, 0, 0));
        JButton play = new JButton("Play");
        play.setToolTipText("Play movie.");
        play.setActionCommand("play");
        play.addActionListener(this);
        buttonPanel1.add(play);
        JButton stop = new JButton("Stop");
        stop.setToolTipText("Stop movie.");
        stop.setActionCommand("stop");
        stop.addActionListener(this);
        buttonPanel1.add(stop);
        JButton rewind = new JButton("Rewind");
        rewind.setToolTipText("Rewind movie.");
        rewind.setActionCommand("rewind");
        rewind.addActionListener(this);
        buttonPanel1.add(rewind);
        labelPanel.add(buttonPanel1);
        JButton stepRev = new JButton("StepRev");
        stepRev.setToolTipText("Reverse 1 frame.");
        stepRev.setActionCommand("stepRev");
        stepRev.addActionListener(this);
        buttonPanel2.add(stepRev);
        JButton stepFwd = new JButton("StepFwd");
        stepFwd.setToolTipText("Advance 1 frame.");
        stepFwd.setActionCommand("stepFwd");
        stepFwd.addActionListener(this);
        buttonPanel2.add(stepFwd);
        close = new JButton("Close");
        close.setToolTipText("Close window.");
        close.setActionCommand("close");
        close.addActionListener(this);
        buttonPanel2.add(close);
        labelPanel.add(buttonPanel2);
        JLabel frameSliderLabel = new JLabel(
                    "Percentage of starting-frame position in movie:");
        // The slider gives the starting position in percent of the movie; ChangeHandler4 turns it
        // into a frame index, and incrementFrame treats it as the loop start.
        frameSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        frameSlider.setToolTipText("Frame currently displayed");
        ChangeHandler4 changeHandler4 = new ChangeHandler4();
        frameSlider.addChangeListener(changeHandler4);
        frameSlider.setOrientation(JSlider.HORIZONTAL);
        frameSlider.setMajorTickSpacing(20);
        frameSlider.setMinorTickSpacing(5);
        frameSlider.setPaintTicks(true);
        frameSlider.setPaintLabels(true);
        // setPaintLabels(true) with a major tick spacing already set gives the slider a standard
        // label table, so the table exists here and each label is set to an 11-point font.
        Dictionary frameSliderDict = frameSlider.getLabelTable();
        Enumeration frameSliderLabels = frameSliderDict.elements();
        while (frameSliderLabels.hasMoreElements()) {
            Object element = frameSliderLabels.nextElement();
            if (element instanceof JComponent) {
                ((JComponent) element).setFont(new Font(null, 
                                               Font.PLAIN, 11));
            }
        }
        JPanel sliderPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        sliderPanel.add(frameSliderLabel);
        sliderPanel.add(frameSlider);
        JPanel movieControlsPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        movieControlsPanel.add(labelPanel);
        movieControlsPanel.add(sliderPanel);
        movieControlsPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory
        .createTitledBorder("Movie-Player Controls")));
        return movieControlsPanel; 
    }
    
    /**
       Set visibility of the GUI JPanel and default close operation
       for the associated GUI Swing JFrame.
    */
    public void createAndShowGUI() {
        // Closing the window disposes only this frame.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        // Places the viewer 100 pixels right of the main Thoth panel at the same height;
        // getLocationOnScreen requires that panel to be showing on screen.
        Point pointOfMainGUI = thoth.getThothPanel().getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
                                       (int) pointOfMainGUI.getY());
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        // Making Close the default button lets Enter close the window when no other component
        // takes the key.
        frame.getRootPane().setDefaultButton(close);
        close.requestFocus();
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public static String getDefaultTitle() {
        return defaultTitle;
    }

    public MagnifiedImage getMagnifiedImage() {
        return magnifiedImage;
    }

    public ImageCalculator getImageCalculator() {
        return imageCalculator;
    }

    /**
     * Resizes the image for the new magnification. The frame is hidden, its content set again and
     * repacked so the window grows or shrinks to the new preferred size, then shown again.
     */
    private void changeMagnification(int mag, int size) {
        magnifiedImage.setMagnification(mag, size);
        magnifiedImage.setPreferredSize(new Dimension(size, size));
        refresh();
        frame.setVisible(false);
        frame.remove(this);
        frame.setSize(getWidth(), getHeight());
        frame.setContentPane(this);
        frame.pack();
        frame.setVisible(true);  
    }
  
    /**
     * Redraws after any frame, stretch or property change: updates the frame readout and histogram
     * button text, repaints the image and recolors the legend. frameNum and imageHistogramButton
     * must already exist.
     */
    public void refresh() {
        double percent = 100. * ((double) (imageIndex + 1) / (double) nFrames);
        frameNum.setText(String.format("%d (%.0f%%), %d", imageIndex + 1, 
                                       percent, cadenceNumbers[imageIndex]));
        imageHistogramButton.setText(String.format("Image Histogram for Frame %d", 
                                                   imageIndex + 1));
        magnifiedImage.revalidate();
        magnifiedImage.repaint();
        colorTablePanel.resetBackground();
        revalidate();
        repaint();
    }

    /**
     * Only resets the radio selection and the MAG field; it does not call changeMagnification, so
     * the displayed image keeps its size until a radio button is chosen.
     */
    public void resetDefaultMagnification() {
        radio2.setSelected(true);
        MAG = 10;
    }
    
    /**
     * Example: imageIndex 0 with nFrames 50 gives 49, while imageIndex 7 gives 6.
     */
    private void setPriorImageIndex() {
        priorImageIndex = imageIndex - 1;
        if (priorImageIndex < 0) {
            priorImageIndex = nFrames - 1;
        }
    }

    /**
     * Correlates the current frame with the prior one over shifts of up to 5 pixels each way, an
     * 11 by 11 grid, and takes its peak. Example: a peak at (7, 3) gives xShift = -(7 - 5) = -2
     * and yShift = -(3 - 5) = 2.
     */
    private void computeImageCorrelation() {
        int subPixels = 3;
        int halfWindow = 5;  // in pixels
        int n = 2 * halfWindow + 1;
        Image correl = 
         imageCalculator.calcNeighboringImageCorrelation(imageIndex, 
                                                         priorImageIndex,
                                                         halfWindow);
        Point p = ExtendedMath.findPeak(n, n, correl);
        xShift = -1*((int) p.getX() - halfWindow);
        yShift = -1*((int) p.getY() - halfWindow);
    }

    /**
     * Used after imageIndex has been set directly (Rewind, frame slider): recomputes the prior
     * frame and shift, points the image at the new frame and redraws.
     */
    private void resetFrame() {
        setPriorImageIndex();
        computeImageCorrelation();
        shiftLabel.setText(String.format(
               "Frame shift (X, Y) = %d, %d (relative to previous frame)",
                                         xShift, yShift));
        magnifiedImage.resetImageIndex(imageIndex);
        refresh();
    }

    /**
     * Steps back one frame, wrapping from frame 0 to the last frame, then updates the shift label
     * and image the same way resetFrame does.
     */
    private void decrementFrame() {
        imageIndex--;
        if (imageIndex < 0) {
            imageIndex = nFrames - 1;
        }
        setPriorImageIndex();
        computeImageCorrelation();
        shiftLabel.setText(String.format(
               "Frame shift (X, Y) = %d, %d (relative to previous frame)",
                                         xShift, yShift));
        magnifiedImage.resetImageIndex(imageIndex);
        refresh();
    }

    /**
     * Steps forward one frame but never before the slider's starting frame. Example: slider at 50
     * with nFrames 200 gives sliderImageIndex (int)(0.5 * 200) - 1 = 99; an index of 20 jumps to
     * 99, and passing the end (200) also returns to 99, so stepping loops from the slider position
     * rather than from frame 0.
     */
    private void incrementFrame() {
        imageIndex++;
        int sliderValue = frameSlider.getValue();
        double fp = (double) sliderValue / 100.0;
        int sliderImageIndex = (int) (fp * nFrames) - 1;
        // A slider at 0 gives -1, which is clamped to the first frame.
        if (sliderImageIndex < 0) {
            sliderImageIndex = 0;
        }
        if ((imageIndex < sliderImageIndex) || (imageIndex >= nFrames)) {
            imageIndex =  sliderImageIndex;
        }
        setPriorImageIndex();
        computeImageCorrelation();
        shiftLabel.setText(String.format(
               "Frame shift (X, Y) = %d, %d (relative to previous frame)",
                                         xShift, yShift));
        magnifiedImage.resetImageIndex(imageIndex);
        refresh();
    }

    /**
      Respond to button click events.
    */  
    public void actionPerformed(ActionEvent evt) {
        // Dispatches on action command: buttons, radio buttons and the preset combo box all report
        // here.
        if (evt.getActionCommand().equals("close")) {
            frame.dispose();
        } else if (evt.getActionCommand().equals("rewind")) {
            // Rewind goes to frame 0 and then moves the slider to match. Example: nFrames 200
            // gives 0.5 percent, truncated to slider value 0; if the slider moved, ChangeHandler4
            // fires and resets frame 0 again.
            imageIndex = 0;
            resetFrame();
            double percent = 100. * ((double) (imageIndex + 1) / 
                             (double) nFrames);
            frameSlider.setValue((int) percent);
            frameSlider.revalidate();
        } else if (evt.getActionCommand().equals("play")) {
            // Each press starts a fresh SwingWorker, with this panel as its property listener.
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();      
        } else if (evt.getActionCommand().equals("stop")) {
            // Stop keeps the current nonzero rate in fpsStore and sets the spinner to 0, which the
            // play loop reads on its next pass and ends. Example: at 25 fps, fpsStore becomes 25
            // and the next Play restores 25.
            String s = spinner.getValue().toString();
            int fps;
            try {
                fps = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                fps = 40;
                spinner.setValue(fps);
            }
            if (fps != 0) {
                fpsStore = fps;
            }
            spinner.setValue(0);
            Toolkit.getDefaultToolkit().beep();
        } else if (evt.getActionCommand().equals("stepRev")) {
            decrementFrame();
        } else if (evt.getActionCommand().equals("stepFwd")) {
            incrementFrame();
        } else if (evt.getActionCommand().equals(radio1String)) {
            // 5x halves the image side to SIZE / 2 = 300 pixels.
            MAG = 5;
            int size = SIZE / 2;
            changeMagnification(MAG, size);
          } else if (evt.getActionCommand().equals(radio2String)) {
            MAG = 10;
            int size = SIZE;
            changeMagnification(MAG, size);
          } else if (evt.getActionCommand().equals(radio3String)) {
            // 20x doubles the image side to 2 * SIZE = 1200 pixels.
            MAG = 20;
            int size = 2*SIZE;
            changeMagnification(MAG, size);
          } else if (evt.getActionCommand().equals("setStretch")) {
              setStretch();
          } else if (evt.getActionCommand().equals("colorTableType")) {
              // Cycles gray scale, then false-color rainbow, then false-color contour, then back
              // to gray scale; the table type stays "contour" in gray scale, and the next press
              // sets "rainbow" again. Any other pair of values returns to gray scale.
              String s = properties.getProperty("displayMode");
              String t = properties.getProperty("colorTableType");
              if (s.equals("gray scale")) {
                  properties.setProperty("displayMode", "false color");
                  properties.setProperty("colorTableType", "rainbow");
              } else if (s.equals("false color") && (t.equals("rainbow"))) {
                  properties.setProperty("displayMode", "false color");
                  properties.setProperty("colorTableType", "contour");
              } else {
                  properties.setProperty("displayMode", "gray scale");
              }
              thoth.setProperties(properties);
              refresh();
          } else if (evt.getActionCommand().equals("invertColorTable")) {
              // Toggles between "normal" and "inverted"; any value other than "normal" becomes
              // "normal".
              String t = properties.getProperty("displayLevelType");
              if (t.equals("normal")) {
                  properties.setProperty("displayLevelType", "inverted");
              } else {
                  properties.setProperty("displayLevelType", "normal");
              }
              thoth.setProperties(properties);
              refresh();
          } else if (evt.getActionCommand().equals("stretchType")) {
              // Stretch cycle: linear, then logarithmic, then histogramEqualize, then linear. Any
              // other value goes to linear on the first press. Only the logarithmic stretch
              // enables the dynamic-range controls.
              if (properties.getProperty("displayStretch").equals
                  ("linear")) {
                  properties.setProperty("displayStretch", "logarithmic");
                  stretchTypeLabel.setText("Logarithmic Stretch");
                  dynamicRangeLabel.setEnabled(true);
                  dynamicRangeSlider.setEnabled(true);
              } else if (properties.getProperty("displayStretch").equals
                         ("logarithmic")) {
                  properties.setProperty("displayStretch", "histogramEqualize");
                  stretchTypeLabel.setText("Histogram Equalization");
                  dynamicRangeLabel.setEnabled(false);
                  dynamicRangeSlider.setEnabled(false);
              } else {
                  properties.setProperty("displayStretch", "linear");
                  stretchTypeLabel.setText("Linear Stretch");
                  dynamicRangeLabel.setEnabled(false);
                  dynamicRangeSlider.setEnabled(false);
              }
              // Every stretch-type change puts the dynamic range back to 100 (1.00); the slider
              // fires ChangeHandler3, which writes the property, only if its value actually
              // changes.
              dynamicRangeSlider.setValue(DR_INIT);
              dynamicRangeSlider.revalidate();
              thoth.setProperties(properties);
              refresh();
          } else if (evt.getActionCommand().equals("comboBoxChanged")) {
              handleComboBoxChange(evt);
          } else if (evt.getActionCommand().equals("imageHistogram")) {
              // The wait cursor is set and cleared within this handler; the plot window itself is
              // created later on the event queue through invokeLater.
              setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              ImageHistogramPlot imageHistogramPlot = new ImageHistogramPlot
                  ("Image Histogram",  this, thoth, bunit);
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      imageHistogramPlot.createAndShowGUI();
                  }
              });
              setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Keeps fpsStore in step with the spinner. Text that does not parse as an integer falls back
     * to 40 and writes it back, which fires this listener again with 40; a value of 0 leaves
     * fpsStore unchanged so Stop keeps the last speed.
     */
    private class SpinnerChangeHandler implements ChangeListener {
      public void stateChanged(ChangeEvent e) {
          String s = spinner.getValue().toString();
          int fps;
          try {
              fps = Integer.valueOf(s);
          } catch (NumberFormatException nfException) {
              fps = 40;
              spinner.setValue(fps);
          }
          if (fps != 0) {
              fpsStore = fps;
          }
      }
    }

    private class TextFieldFocusHandler implements FocusListener {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
      }
    }

    /**
     * Runs the play loop on a worker thread so the event thread stays free to paint the frames it
     * is handed.
     */
    private class Task extends SwingWorker<Void, Void> {
      /*
       * Main task. Executed in background thread.
       */
      @Override
      public Void doInBackground() {
            performTask();
            return null;
          }

        /*
         * Executed in event dispatching thread
         */
        @Override
        public void done() {
            // Runs on the event thread after performTask returns and beeps to mark the end of
            // playback.
            Toolkit.getDefaultToolkit().beep();
        }

      public void setTaskProgress(int progress) {
      }
    }

    /**
     * Receives the property events of each Task started by Play; its "progress" branch has an
     * empty body.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress" == evt.getPropertyName()) {
    }
  }

  /**
   * Blocks the worker thread until r has run on the event thread. An interrupt restores the
   * thread's interrupt flag and returns; an exception thrown by r is rethrown wrapped, which ends
   * performTask. invokeAndWait must not be called from the event thread itself.
   */
  private void runOnEventThread(Runnable r) {
      try {
          SwingUtilities.invokeAndWait(r);
      } catch (InterruptedException interruptedException) {
          Thread.currentThread().interrupt();
      } catch (InvocationTargetException invocationTargetException) {
          throw new RuntimeException(invocationTargetException.getCause());
      }
  }

  private void performTask() {
      // Restores the saved rate so Play after Stop, which left the spinner at 0, does not end at
      // once.
      runOnEventThread(new Runnable() {
          public void run() {
              spinner.setValue(fpsStore);
          }
      });
      // Runs on the SwingWorker background thread; the spinner and frames are handled on the
      // event dispatch thread. The spinner is re-read on every pass, so speed
      // and direction can change during play. A negative rate steps backward, a positive rate
      // steps forward, and 0 ends play. The loop ends after nFrames passes or as soon as
      // the last frame is shown.
      final int[] fpsShown = new int[1];
      final boolean[] lastShown = new boolean[1];
      for (int i = 0; i < nFrames; i++) {
          runOnEventThread(new Runnable() {
              public void run() {
                  String s = spinner.getValue().toString();
                  int fps;
                  try {
                      fps = Integer.valueOf(s);
                  } catch (NumberFormatException nfException) {
                      fps = 40;
                      spinner.setValue(fps);
                  }
                  if (fps < 0) {
                      decrementFrame();
                  }
                  if (fps > 0) {
                      incrementFrame();
                  }
                  fpsShown[0] = fps;
                  lastShown[0] = (imageIndex == nFrames - 1);
              }
          });
          if (fpsShown[0] == 0) {
              break;
          }
          // Delay per frame in milliseconds. Example: 40 fps gives 25 ms and -3 fps (playing
          // backward) gives 333 ms.
          int fps = Math.abs(fpsShown[0]);
          int delay = (int) (1000.0 / (double) fps);
          try {
              Thread.sleep(delay);
          } catch (InterruptedException interruptedException) {
              System.out.printf("Error: Could not sleep!\n");
          }
          // The check follows the sleep, so the last frame stays up for one full delay. Example:
          // 10 frames played forward from frame 0 show frames 2 through 10 and then stop.
          if (lastShown[0]) {
              break;
          }
      }
  }

    private JPanel createStretchControlsPanel() {
        //Create panel with stretch controls
        
        JLabel label25;
        JLabel label26;
        JLabel label5;
        JLabel label6;
        JPanel stretchPanel1 = new JPanel();
        GridLayout stretchPanelLayout1 = new GridLayout(2, 1, 0, 0);
        stretchPanel1.setLayout(stretchPanelLayout1);
        // Lower-bound row: a label with the unit, then a text field whose Enter key applies both
        // bounds.
        label25 = new JLabel("Lower bound of stretch (" + bunit + "):");
        label25.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchPanel1.add(label25);
        TextFieldHandler textFieldHandler = new TextFieldHandler();
        if (scientificNotationFlag == 0) {
            // Text field format depends on the flag. A value of 400 gives "    +400.00" with flag
            // 0 and "+4.0000e+02" otherwise; scientificNotationFlag starts at 1.
            text7 = new JTextField(String.format(FormatUtilities.getFormatDescriptor(stretchMin, "%+11"), stretchMin), 5);
        } else {
            text7 = new JTextField(String.format("%+11.4e", stretchMin), 5);
        }
        text7.setFont(new Font(null, Font.PLAIN, fontSize));
        text7.setToolTipText("Lower bound of primary image's stretch.");
        text7.addActionListener(textFieldHandler);
        stretchPanel1.add(text7);

        JPanel stretchPanel2 = new JPanel();
        GridLayout stretchPanelLayout2 = new GridLayout(2, 1, 0, 0);
        stretchPanel2.setLayout(stretchPanelLayout2);
        label26 = new JLabel("Upper bound of stretch (" + bunit + "):");
        label26.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchPanel2.add(label26);
        if (scientificNotationFlag == 0) {
            text8 = new JTextField(String.format(FormatUtilities.getFormatDescriptor(stretchMax, "%+11"), stretchMax), 5);
        } else {
            text8 = new JTextField(String.format("%+11.4e", stretchMax), 5);
        }

        JPanel smallButtonPanel9 = new JPanel();
        GridLayout smallButtonPanelLayout9 = new GridLayout(2, 1, 0, 0);
        smallButtonPanel9.setLayout(smallButtonPanelLayout9);
        // Upper-bound row: like the lower one, but showing stretchMax in text8.
        text8.setFont(new Font(null, Font.PLAIN, fontSize));
        text8.setToolTipText("Upper bound of primary image's stretch.");
        text8.addActionListener(textFieldHandler);
        stretchPanel2.add(text8);
        JPanel stretchPanel3 = new JPanel();
        GridLayout stretchPanelLayout3 = new GridLayout(2, 1, 0, 0);
        stretchPanel3.setLayout(stretchPanelLayout3);
        JPanel stretchPanel4 = new JPanel();
        GridLayout stretchPanelLayout4 = new GridLayout(2, 1, 0, 0);
        stretchPanel4.setLayout(stretchPanelLayout4);
        JPanel smallButtonPanel11 = new JPanel();
        GridLayout smallButtonPanelLayout11 = new GridLayout(1, 2, 0, 0);
        smallButtonPanel11.setLayout(smallButtonPanelLayout11);
         
        // Applies the two typed bounds through the "setStretch" command.
        JButton stretchToBoundsButton = new JButton("Stretch to Bounds");
        stretchToBoundsButton.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchToBoundsButton.setToolTipText(
                   "Set image stretch to the lower and upper bounds entered in the preceding line's text fields.");
        stretchToBoundsButton.setActionCommand("setStretch");
        stretchToBoundsButton.addActionListener(this);
        smallButtonPanel11.add(stretchToBoundsButton);
        // The accessible description acts as a tag; handleComboBoxChange acts only when it equals
        // "resetStretch".
        dChange = new JComboBox(dChangeItems);
        dChange.setFont(new Font(null, Font.PLAIN, fontSize));
        dChange.setToolTipText(
                "Set image stretch one of the listed options.");
        dChange.getAccessibleContext().setAccessibleDescription("resetStretch");
        // The 1%/99% entry is selected before the listener is attached, so it only shows as the
        // current choice and does not change the constructor's base stretch.
        dChange.setSelectedIndex(4);
        dChange.addActionListener(this);
        smallButtonPanel11.add(dChange);
        stretchPanel3.add(smallButtonPanel11);
        
        JPanel smallButtonPanel13 = new JPanel();
        GridLayout smallButtonPanelLayout13 = new GridLayout(1, 2, 0, 0);
        smallButtonPanel13.setLayout(smallButtonPanelLayout13);
         
        // Cycles the color scheme through the "colorTableType" command; the invert button toggles
        // the level order.
        colorTableTypeButton = new JButton("Color-Table Type");
        colorTableTypeButton.setFont(new Font(null, Font.PLAIN, fontSize));
        colorTableTypeButton.setToolTipText(
                   "Cycle through gray scale, \"rainbow\" and \"contour\" color schemes.");
        colorTableTypeButton.setActionCommand("colorTableType");
        colorTableTypeButton.addActionListener(this);
        smallButtonPanel13.add(colorTableTypeButton);
        JButton invertColorTableButton = new JButton("Invert Color Table");
        invertColorTableButton.setFont(new Font(null, Font.PLAIN, fontSize));
        invertColorTableButton.setToolTipText(
                   "Invert the color table.");
        invertColorTableButton.setActionCommand("invertColorTable");
        invertColorTableButton.addActionListener(this);
        smallButtonPanel13.add(invertColorTableButton);
        stretchPanel4.add(smallButtonPanel13);
        label5 = new JLabel("Adjust stretch min. (percentile of set range):");
        label5.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchPanel3.add(label5);
        label6 = new JLabel("Adjust stretch max. (percentile of set range):");
        label6.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchPanel4.add(label6);
        // Moves the lower bound to a percentage of the base range; ChangeHandler keeps it from
        // going past the upper slider's fraction.
        rangeMin = new JSlider(JSlider.HORIZONTAL, RMIN_MIN, RMIN_MAX, RMIN_INIT);
        rangeMin.setToolTipText(
                   "Lower percentile of defined stretch range that is to become the new lower bound of the image-stretch range.");
        ChangeHandler changeHandler = new ChangeHandler();
        rangeMin.addChangeListener(changeHandler);
        rangeMin.setOrientation(JSlider.HORIZONTAL);
        rangeMin.setMajorTickSpacing(20);
        rangeMin.setMinorTickSpacing(5);
        rangeMin.setPaintTicks(true);
        rangeMin.setPaintLabels(true);
        Dictionary rangeMinDict = rangeMin.getLabelTable();
        Enumeration rangeMinLabels = rangeMinDict.elements();
        while (rangeMinLabels.hasMoreElements()) {
            Object element = rangeMinLabels.nextElement();
            if (element instanceof JComponent) {
                ((JComponent) element).setFont(new Font(null, 
                                               Font.PLAIN, 11));
            }
        }
        // Moves the upper bound to a percentage of the base range; ChangeHandler2 keeps it from
        // going below the lower slider's fraction.
        rangeMax = new JSlider(JSlider.HORIZONTAL, RMAX_MIN, RMAX_MAX, RMAX_INIT);
        rangeMax.setToolTipText(
                     "Upper percentile of defined stretch range that is to become the new upper bound of the image-stretch range.");
        ChangeHandler2 changeHandler2 = new ChangeHandler2();
        rangeMax.addChangeListener(changeHandler2);
        rangeMax.setOrientation(JSlider.HORIZONTAL);
        rangeMax.setMajorTickSpacing(20);
        rangeMax.setMinorTickSpacing(5);
        rangeMax.setPaintTicks(true);
        rangeMax.setPaintLabels(true);
        Dictionary rangeMaxDict = rangeMax.getLabelTable();
        Enumeration rangeMaxLabels = rangeMaxDict.elements();
        while (rangeMaxLabels.hasMoreElements()) {
            Object element = rangeMaxLabels.nextElement();
            if (element instanceof JComponent) {
                ((JComponent) element).setFont(new Font(null, 
                                               Font.PLAIN, 11));
            }
        }
        JPanel smallButtonPanel2 = new JPanel();
        GridLayout smallButtonPanelLayout2 = new GridLayout(1, 2, 0, 0);
        smallButtonPanel2.setLayout(smallButtonPanelLayout2);
        
        JPanel smallButtonPanel10 = new JPanel();
        GridLayout smallButtonPanelLayout10 = new GridLayout(2, 1, 0, 0);
        smallButtonPanel10.setLayout(smallButtonPanelLayout10);
        stretchTypeLabel = new JLabel("Linear Stretch Enabled");
        stretchTypeLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        smallButtonPanel10.add(stretchTypeLabel);
        // Steps through linear, logarithmic and histogram-equalization stretches via the
        // "stretchType" command.
        JButton stretchTypeButton = new JButton("Stretch-Type Toggle");
        stretchTypeButton.setToolTipText(
                   "Cycle through the available image-stretch methods. ");
        stretchTypeButton.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchTypeButton.setActionCommand("stretchType");
        stretchTypeButton.addActionListener(this);
        smallButtonPanel10.add(stretchTypeButton);
        smallButtonPanel2.add(smallButtonPanel10);
        dynamicRangeLabel = new JLabel("Dynamic range (x100):");
        dynamicRangeLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        dynamicRangeLabel.setEnabled(false);
        smallButtonPanel2.add(dynamicRangeLabel);
        // Range 0 to 500 hundredths (0 to 5.00), start 100; it stays disabled until a logarithmic
        // stretch is chosen.
        dynamicRangeSlider = new JSlider(JSlider.HORIZONTAL, DR_MIN, DR_MAX, DR_INIT);
        ChangeHandler3 changeHandler3 = new ChangeHandler3();
        dynamicRangeSlider.setToolTipText("Number of decades x 100 that define the degree of nonlinearity of the logarithmic stretch.");
        dynamicRangeSlider.addChangeListener(changeHandler3);
        dynamicRangeSlider.setOrientation(JSlider.HORIZONTAL);
        dynamicRangeSlider.setMajorTickSpacing(100);
        dynamicRangeSlider.setMinorTickSpacing(20);
        dynamicRangeSlider.setEnabled(false);
        dynamicRangeSlider.setPaintTicks(true);
        dynamicRangeSlider.setPaintLabels(true);
        Dictionary dynamicRangeSliderDict = dynamicRangeSlider.getLabelTable();
        Enumeration dynamicRangeSliderLabels = dynamicRangeSliderDict.elements();
        while (dynamicRangeSliderLabels.hasMoreElements()) {
            Object element = dynamicRangeSliderLabels.nextElement();
            if (element instanceof JComponent) {
                ((JComponent) element).setFont(new Font(null, 
                                               Font.PLAIN, 11));
            }
        }
        // Any stretch other than "linear" is labelled logarithmic here.
        if (properties.getProperty("displayStretch").equals("linear")) {
            stretchTypeLabel.setText("Linear Stretch");
            dynamicRangeLabel.setEnabled(false);
            dynamicRangeSlider.setEnabled(false);
        } else {
            stretchTypeLabel.setText("Logarithmic Stretch");
            dynamicRangeLabel.setEnabled(true);
            dynamicRangeSlider.setEnabled(true);
        }
        imageHistogramButton = new JButton(String.format("Image Histogram for Frame %d", imageIndex + 1));
        imageHistogramButton.setFont(new Font(null, Font.PLAIN, fontSize));
        imageHistogramButton.setToolTipText(
                   "Plot histogram of currently-displayed image in image-stretch range.");
        imageHistogramButton.setActionCommand("imageHistogram");
        imageHistogramButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        // Nine components fill the five-by-two grid row by row: the bound fields, the preset and
        // color-table rows, the two range sliders, the stretch-type cell beside the dynamic-range
        // slider, and finally the histogram button, leaving the last cell empty.
        GridLayout buttonPanelLayout = new GridLayout(5, 2, 10, 0);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.add(stretchPanel1);
        buttonPanel.add(stretchPanel2);
        buttonPanel.add(stretchPanel3);
        buttonPanel.add(stretchPanel4);
        buttonPanel.add(rangeMin);
        buttonPanel.add(rangeMax);
        buttonPanel.add(smallButtonPanel2);
        buttonPanel.add(dynamicRangeSlider);
        buttonPanel.add(imageHistogramButton);
        return buttonPanel;
    }  

    public int getScientificNotationFlag() {
        return scientificNotationFlag;
    }

    public StretchState getStretchState() {
        return stretchState;
    }

    public String getBUNIT() {
        return bunit;
    }

    public double getStretchMin() {
        return stretchMin;
    }

    /**
     * Reads the lower bound from text7; text that does not parse keeps StretchState's current
     * minimum. It only sets the base, and the caller must recompute the stretch and histogram.
     */
    public void setStretchMin() {
        String s = text7.getText();
        try {
            stretchMin = Double.valueOf(s);
        } catch (NumberFormatException nfException) {
            stretchMin = stretchState.getStretchMin();
        }
        stretchState.setStretchMinBase(stretchMin);
    }

    public double getStretchMax() {
        return stretchMax;
    }

    /**
     * Reads the upper bound from text8 the same way, falling back to StretchState's current
     * maximum.
     */
    public void setStretchMax() {
        String s = text8.getText();
        try {
            stretchMax = Double.valueOf(s);
        } catch (NumberFormatException nfException) {
            stretchMax = stretchState.getStretchMax();
        }
        stretchState.setStretchMaxBase(stretchMax);
    }

    /**
     * Double.valueOf ignores leading and trailing blanks, so formatted text such as "    +400.00"
     * or "+4.0000e+02" parses to 400; anything else returns the fallback.
     */
    private double parseStretchValue(JTextField field, double fallback) {
        try {
            return Double.valueOf(field.getText());
        } catch (NumberFormatException nfException) {
            return fallback;
        }
    }

    /**
     * Enter in either bound field applies both bounds together, so the pair is checked against
     * each other before either is stored.
     */
    private class TextFieldHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == text7 ||
                e.getSource() == text8) {
                setStretch();
            }
        }
    }

    /**
     * Acts only when the drag ends. The lower slider is capped at 100 times the fraction from
     * getFracMax; example: a fraction of 0.8 with the slider at 90 sets it back to 80, which fires
     * this listener again with 80 before the rest runs.
     */
    private class ChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                double frac = stretchState.getFracMax();
                if (sliderValue > ((int) (100.*frac))) {
                    sliderValue = (int) (100.*frac);
                    source.setValue(sliderValue);
                }
                stretchState.recomputeStretchMin(sliderValue * 0.01);    
                stretchMin = stretchState.getStretchMin();
                if (scientificNotationFlag == 0) {
                    String fd = FormatUtilities.getFormatDescriptor
                    (stretchMin, "%+11");
                    text7.setText(String.format(fd, stretchMin));
                } else {
                    text7.setText(String.format("%+11.4e", stretchMin));
                }
                // recompute histogram for the new stretch
                imageCalculator.calcDataCubeHistogram(stretchMin, stretchMax);
                refresh();
            }
        } 
    }

    /**
     * Mirror of ChangeHandler for the upper slider: it is held at or above 100 times the fraction
     * from getFracMin, then the maximum, text8 and the histogram are updated.
     */
    private class ChangeHandler2 implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                double frac = stretchState.getFracMin();
                if (sliderValue < ((int) (100.*frac))) {
                    sliderValue = (int) (100.*frac);
                    source.setValue(sliderValue);
                }
                stretchState.recomputeStretchMax(sliderValue * 0.01);    
                stretchMax = stretchState.getStretchMax();
                if (scientificNotationFlag == 0) {
                    String fd = FormatUtilities.getFormatDescriptor
                                     (stretchMax, "%+11");
                    text8.setText(String.format(fd, stretchMax));
                } else {
                    text8.setText(String.format("%+11.4e", stretchMax));
                }
                // recompute histogram for the new stretch
                imageCalculator.calcDataCubeHistogram(stretchMin, stretchMax);
                refresh();
            }
        } 
    }

    /**
     * Converts hundredths to the "dynamicRange" property, e.g. 250 gives "2.500000"; 0 is raised
     * to 0.000001 so the stored value is never zero. Locale.ROOT keeps a period as the decimal
     * separator in any locale.
     */
    private class ChangeHandler3 implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                // divide by 100 to get range in increments of 0.01
                double dr = (double) sliderValue / 100.0;
                if (dr < 0.000001) {
                    dr = 0.000001;
                }
                properties.setProperty("dynamicRange", String.format(Locale.ROOT, "%f", dr));
                thoth.setProperties(properties);
                refresh();
            }
        } 
    }

    /**
     * Maps slider percent to a frame index: 50 percent of 200 frames gives 99, 100 percent gives
     * 199 (the last), and 0 percent gives -1, clamped to 0. Slider values of 0 to 100 therefore
     * always yield an index from 0 to nFrames - 1.
     */
    private class ChangeHandler4 implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                double fp = (double) sliderValue / 100.0;
                imageIndex = (int) (fp * nFrames) - 1;
                if (imageIndex < 0) {
                    imageIndex = 0;
                }
                System.out.printf("imageIndex, fp, sliderValue = %d, %f, %d\n",
                                  imageIndex, fp, sliderValue);
                resetFrame();
            }
        } 
    }

    public void setStretch() {
        // Both fields are checked before either is stored. A min that is not below the max shows
        // the dialog and returns before the StretchState bases, sliders, text fields and
        // histogram are changed.
        double newMin = parseStretchValue(text7, stretchState.getStretchMin());
        double newMax = parseStretchValue(text8, stretchState.getStretchMax());
        if (newMin >= newMax) {
            JOptionPane.showMessageDialog(this,"Minimum stretch value < maximum " +
                                         "stretch value is required.\n\n" +
                                         "Please select values that adhere to " +
                                         "this rule. \n\n\n",
                                         "Stretch Min./Max. Reversal Error",
                                         JOptionPane.ERROR_MESSAGE, icon);
            return;
        }
        // These calls read the same text with the same fallbacks as the check above, so they store
        // the checked values.
        setStretchMin();
        setStretchMax();
        stretchState.setStretchMinBase(stretchMin);
        stretchState.setStretchMaxBase(stretchMax);
        // Fractions 0 and 1 make the working stretch the whole new base range, and the range
        // sliders are moved back to 0 and 100 to match.
        stretchState.recomputeStretchMin(0.);
        stretchState.recomputeStretchMax(1.); 
        // The fields are rewritten in the panel's number format, e.g. typing 400 gives
        // "+4.0000e+02" while the flag is 1.
        if (scientificNotationFlag == 0) {
            String fd = FormatUtilities.getFormatDescriptor(stretchMin, "%+11");
            text7.setText(String.format(fd, stretchMin));
            String fd2 = FormatUtilities.getFormatDescriptor(stretchMax, "%+11");
            text8.setText(String.format(fd2, stretchMax));
        } else {
            text7.setText(String.format("%+11.4e", stretchMin));
            text8.setText(String.format("%+11.4e", stretchMax));
        }
        // Moving a slider that is not already at its end fires its handler, which recomputes from
        // the full-range fraction it now shows.
        rangeMin.setValue(RMIN_INIT);
        rangeMin.revalidate();
        rangeMax.setValue(RMAX_INIT);
        rangeMax.revalidate();
        // recompute histogram for the new stretch
        imageCalculator.calcDataCubeHistogram(stretchMin, stretchMax);  
        refresh();
    }

    /**
     * Applies the chosen preset: entry 0 restores the initial limits, every other entry sets the
     * lower and upper image percentiles named in its label, then the fields, sliders and histogram
     * are brought in line.
     */
    private void handleComboBoxChange(ActionEvent evt) {
        JComboBox cb = (JComboBox)evt.getSource();
        String accDesc = cb.getAccessibleContext().getAccessibleDescription();
        String comboBoxSelection = (String)cb.getSelectedItem();
        if (accDesc.equals("resetStretch")) {
            if (comboBoxSelection.equals(dChangeItems[0])) {
                stretchState.setInitialStretchLimits();
            } else if (comboBoxSelection.equals(dChangeItems[1])) {
                double imagePercentileLower = 
                         imageCalculator.getImagePercentile01();
                double imagePercentileUpper = 
                         imageCalculator.getImagePercentile999();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[2])) {
                double imagePercentileLower = 
                         imageCalculator.getImagePercentile03();
                double imagePercentileUpper = 
                       imageCalculator.getImagePercentile997();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[3])) {
                double imagePercentileLower = 
                         imageCalculator.getImagePercentile05();
                double imagePercentileUpper = 
                       imageCalculator.getImagePercentile995();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[4])) {
                double imagePercentileLower = 
                           imageCalculator.getImagePercentile1();
                double imagePercentileUpper = 
                            imageCalculator.getImagePercentile99();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[5])) {
                double imagePercentileLower = 
                          imageCalculator.getImagePercentile2();
                double imagePercentileUpper = 
                           imageCalculator.getImagePercentile99();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[6])) {
                double imagePercentileLower = 
                        imageCalculator.getImagePercentile3();
                double imagePercentileUpper = 
                         imageCalculator.getImagePercentile99();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[7])) {
                double imagePercentileLower = 
                         imageCalculator.getImagePercentile4();
                double imagePercentileUpper = 
                        imageCalculator.getImagePercentile98();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[8])) {
                double imagePercentileLower = 
                         imageCalculator.getImagePercentile5();
                double imagePercentileUpper = 
                         imageCalculator.getImagePercentile95();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[9])) {
                double imagePercentileLower = 
                         imageCalculator.getImagePercentile10();
                double imagePercentileUpper = 
                              imageCalculator.getImagePercentile90();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            } else if (comboBoxSelection.equals(dChangeItems[10])) {
                double imagePercentileLower = 
                              imageCalculator.getImagePercentile16();
                double imagePercentileUpper = 
                              imageCalculator.getImagePercentile84();
                stretchState.setInitialStretchLimits(imagePercentileLower,
                                                     imagePercentileUpper);
            }
            // The new limits are read back from StretchState, so the text fields show the values
            // it actually holds.
            stretchMin = stretchState.getStretchMin();
            stretchMax = stretchState.getStretchMax();
            if (scientificNotationFlag == 0) {
                String fd = FormatUtilities.getFormatDescriptor
                                 (stretchMin, "%+11");
                text7.setText(String.format(fd, stretchMin));
                String fd2 = FormatUtilities.getFormatDescriptor
                                  (stretchMax, "%+11");
                text8.setText(String.format(fd2, stretchMax));
            } else {
                text7.setText(String.format("%+11.4e", stretchMin));
                text8.setText(String.format("%+11.4e", stretchMax));
            }
            // The range sliders go back to full range so they measure from the new preset limits.
            rangeMin.setValue(RMIN_INIT);
            rangeMin.revalidate();
            rangeMax.setValue(RMAX_INIT);
            rangeMax.revalidate();
            // recompute histogram for the new stretch
            imageCalculator.calcDataCubeHistogram(stretchMin, stretchMax);
            refresh();
        }
    }  

    /**
     * Updates the cursor readout. The bunit parameter shadows the field, so the unit shown is the
     * one passed in. Example with the flag at 1: 1234.5 in DN reads "Pixel value = +1.2345e+03
     * DN".
     */
    public void setRealtimeCursorQuantities(int xPixel, int yPixel, 
                                          double imagePixelDatum, String bunit) {
        pixelCoordsLabel.setText(String.format("Pixel (X, Y) = %d, %d", 
                                                xPixel, yPixel));
        if (scientificNotationFlag == 0) {
            // With flag 0 the descriptor from FormatUtilities is placed into the format string,
            // followed by the unit.
            String fd = FormatUtilities.getFormatDescriptor
                                 (imagePixelDatum, "%+");
            pixelValueLabel.setText(String.format(
                   "Pixel value = " + fd + " %s", imagePixelDatum, bunit));
        } else {
            pixelValueLabel.setText(String.format(
                   "Pixel value = %+11.4e %s", imagePixelDatum, bunit));
        }
    }

    /**
     * Sets a default for each display key that is missing and leaves any existing value alone;
     * Thoth gets the properties back only when at least one key was added.
     */
    private void imageDisplayParameterInitialization() {
        boolean resetProperties = false;
        String s = "blankColorRed";
        String v = String.format("%d", 51);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "blankColorGreen";
        v = String.format("%d", 102);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "blankColorBlue";
        v = String.format("%d", 255);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "saturatedPixelColorRed";
        v = String.format("%d", 255);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "saturatedPixelColorGreen";
        v = String.format("%d", 0);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "saturatedPixelColorBlue";
        v = String.format("%d", 0);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "displayMode";
        v = "gray scale";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "colorTableType";
        v = "rainbow";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "dynamicRange";
        // Locale.ROOT gives "1.000" with a period in any locale; saturationLevel below is stored
        // the same way as "1.000000e+06".
        v = String.format(Locale.ROOT, "%.3f", 1.0);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "saturationLevel";
        v = String.format(Locale.ROOT, "%.6e", 1.0e6);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "displayLevelType";
        v = "inverted";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "displayStretch";
        v = "logarithmic";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // When every key was already present, thoth.setProperties is not called.
        if (resetProperties) {
            thoth.setProperties(properties);
        }
    }
}
