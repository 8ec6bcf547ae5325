/*
 * Builds a Swing panel that shows a FITS image in a scroll pane together with magnification,
 * stretch and color-table controls and a live readout of the pixel position, sky position and
 * pixel value under the mouse. The constructor writes the header cards to a file, computes image
 * statistics with a FitsImageCalculator, chooses the first stretch limits and stores them in a
 * FitsImageStretchState, then builds the FitsImagePanel and lays out the controls around it. User
 * actions reach actionPerformed and the inner listener classes, which update the shared fields
 * (stretchMin, stretchMax, MAG), the stretch state and the shared Properties object, recompute the
 * histogram when the limits move, and call refresh to redraw. Display settings are written back
 * with Thoth.setProperties after each change, so other windows read the same values.
 * createAndShowGUI must be called after construction to put the panel in its frame; the Close
 * button deletes the header file and disposes the frame.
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UnknownFormatConversionException;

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
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Matcher;
import jregex.Pattern;

import edu.taldetor.ipac.apt.FitsImageCalculator;
import edu.taldetor.ipac.apt.FitsImageStretchState;

/**
 * Implements FITS Image Viewer.
*/
public class FitsImageViewer extends JPanel implements ActionListener {
    /**
     * 1 when the skyCoordinatesUnits property is exactly "sexagesimal", otherwise 0; passed to
     * wcs.computeRaAndDec to choose the output form of the sky coordinates.
     */
    private int skyCoordsUnitsFlag;
    /**
     * 0 selects a FormatUtilities decimal format for displayed numbers, any other value selects
     * "%+11.4e"; it is re-read from the properties before each formatting so a change made
     * elsewhere takes effect.
     */
    private int scientificNotationFlag;
    private String bunit;
    /**
     * These four strings serve as both the radio-button labels and their action commands, so
     * actionPerformed can match the command against them directly.
     */
    private static final String radio1String = "1x";
    private static final String radio2String = "5x";
    private static final String radio3String = "10x";
    private static final String radio4String = "20x";
    private static final String DEFAULTTITLE =  "Surface brightness";
    private static String defaultTitle = DEFAULTTITLE;
    private int fontSize = 13;
    public FitsImagePanel fitsImagePanel;
    /**
     * Base display size handed to FitsImagePanel and passed along by both changeMagnification
     * overloads.
     */
    private int SIZE = 500;
    /**
     * Current magnification factor, set to 1, 5, 10 or 20 by the radio buttons; mouse positions in
     * the magnified image are divided by it to find image pixels.
     */
    private int MAG = 1;
    /**
     * Magnification in force before the latest action; actionPerformed saves MAG here first, so
     * changeMagnification can find the image pixel at the viewport centre under the old scale.
     */
    private int oldMag = 1;
    private int numberOfHeaders;
    private int hduNumberLoaded;
    /**
     * Path of the header text file written by writeFitsHeaderFile, shown by displayFitsHeader and
     * deleted by the Close button.
     */
    private String fitsHdrFile = null;
    /**
     * Static, so the count is shared by every viewer in the JVM and each viewer gets its own
     * numbered header file name.
     */
    private static int fitsHdrFileCount = 0;
    private JFrame frame;
    private JButton close, refresh;
    private JButton blankColorButton;
    private JButton saturationSettingsButton;
    private JSpinner spinner;
    /**
     * Main application object; supplies the progress bar, icon, hidden directory and main panel
     * location used here.
     */
    private Thoth thoth;
    private ImageIcon icon;
    private Properties properties;
    /**
     * Current lower stretch limit shown in text7; kept equal to the value read back from
     * stretchState after each change.
     */
    private double stretchMin;
    /**
     * Current upper stretch limit shown in text8; kept equal to the value read back from
     * stretchState after each change.
     */
    private double stretchMax;
    /**
     * text7 holds the lower stretch bound and text8 the upper; Enter in either runs setStretch
     * through TextFieldHandler.
     */
    private JTextField text8, text7;
    private MouseHandler mouseHandler;
    /**
     * Header window currently open, if any; displayFitsHeader disposes it before opening a new
     * one.
     */
    private FitsHeaderViewer
    hdrPanel;
    /**
     * The order of these labels matters: handleComboBoxChange matches the selected label against
     * each index to pick the percentile pair, and the combo box starts on index 4.
     */
    private final static String[] dChangeItems =
            { "Min./Max. Stretch",                  // index 0
                    "0.1%/99.9%",                         // index 1
                    "0.3%/99.7%",                         // index 2
                    "0.5%/99.5%",                         // index 3
                    "1%/99%",                             // index 4
                    "2%/99%",                             // index 5
                    "3%/99%",                             // index 6
                    "4%/98%",                             // index 7
                    "5%/95%",                             // index 8
                    "10%/90%",                            // index 9
                    "16%/84%" };
    /**
     * The two bound sliders run from 0 to 100 percent of the base stretch range; the handlers pass
     * value times 0.01 to stretchState, so the initial 0 and 100 select the whole base range.
     */
    private static final int RMIN_MIN  =     0;  // Minimum for rangeMin slider
    private static final int RMIN_MAX  =   100;  // Maximum for rangeMin slider
    private static final int RMIN_INIT =     0;  // Initial value for rangeMin slider
    private static final int RMAX_MIN  =     0;  // Minimum for rangeMax slider
    private static final int RMAX_MAX  =   100;  // Maximum for rangeMax slider
    private static final int RMAX_INIT =   100;  // Initial value for rangeMax slider
    /**
     * The dynamic-range slider shows decades times 100, so the initial 100 becomes a dynamicRange
     * property of 1.0 and the maximum 500 becomes 5.0.
     */
    private static final int DR_MIN    =     0;  // Minimum for dynamicRange slider
    private static final int DR_MAX    =   500;  // Maximum for dynamicRange slider
    private static final int DR_INIT   =   100;  // Initial value for dynamicRange slider
    private int colorTableLegendSizeX;
    private int colorTableLegendSizeY;
    /**
     * nSide1 bounds the X pixel coordinate and nSide2 the Y coordinate; nSide2 is also used to
     * flip screen rows into image rows.
     */
    private int nSide1, nSide2;
    private String fitsImageFile;
    private JLabel stretchTypeLabel;
    private JLabel dynamicRangeLabel;
    private JLabel pixelCoordsLabel;
    private JLabel skyCoordsLabel;
    private JLabel pixelValueLabel;
    private JComboBox dChange;
    private JSlider rangeMin, rangeMax, dynamicRangeSlider;
    private JOptionPane helpDialog;
    /**
     * Holds the base stretch limits and the fractions of that range picked by the two sliders; the
     * slider handlers read getFracMin and getFracMax from it to keep the bounds from crossing.
     */
    private FitsImageStretchState stretchState;
    private FitsImageCalculator imageCalculator;
    private JButton colorTableTypeButton, imageHistogramButton;
    private FitsImageColorTablePanel colorTablePanel;
    private JPanel stretchControlPanel;
    private JScrollPane jScrollPane;
    private JScrollBar hScrollBar, vScrollBar;
    /**
     * Both settings panels stay null until first opened; each press of their button disposes the
     * old panel and builds a new one.
     */
    private FitsImageSaturationSettingsPanel fitsImageSaturationSettingsPanel = null;
    private FitsImageBlankSettingsPanel fitsImageBlankSettingsPanel = null;
    /**
     * Supplies the method code that decides whether the sky-coordinate label is shown, and the
     * R.A./Dec. string for each pixel under the mouse.
     */
    private WCS wcs;


    /**
     * FitsImageViewer() constructor.
     *
     * @param t - main entry point
     * @param d - array of float fits-image values
     * @param nh - number of FITS headers
     */
    public FitsImageViewer(final Thoth t,
            final String f, final int n1, final int n2, float[][] d, String b, final int hnl, final int nh, List<String> cds, WCS w) {

        // thoth is stored first because the progress bar, icon, properties and hidden directory
        // used below all come from it.
        thoth = t;

        thoth.getThothPanel().getProgressBar().setValue(75);

        fitsImageFile = f;
        nSide1 = n1;
        nSide2 = n2;
        float[][] imageData = d;
        bunit = b;
        hduNumberLoaded = hnl;
        numberOfHeaders = nh;
        List<String> cards = cds;
        wcs = w;
        // A method code above zero adds the sky-coordinate label to the cursor panel further down.
        int wcsMethod = wcs.getMethod();
        System.out.printf("-----> wcs.getMethod() = %d\n", wcsMethod);

        // Write fits header to file.
        writeFitsHeaderFile(cards);

        // Calculate image statistics
        imageCalculator = new FitsImageCalculator(nSide1, nSide2, imageData);
        // The extrema and stretch statistics are computed before the stretch state is built and
        // before the percentile and scale getters below are called on the same calculator.
        imageCalculator.calcImageExtrema();
        imageCalculator.calcImageStretchStatistics();
        stretchState = new FitsImageStretchState(imageCalculator);

        // Retrieve icon
        icon = thoth.getImageIcon();

        // Retrieve properties
        properties = Thoth.getProperties();

        // Initialize image-display parameters
        System.out.printf("-----> Calling imageDisplayParameterInitialization()...\n");
        // Must run before the two property reads that follow: it fills in scientificNotationFlag
        // and skyCoordinatesUnits when absent, and without them Integer.valueOf would throw a
        // NumberFormatException and equals would throw a NullPointerException on null.
        imageDisplayParameterInitialization();
        System.out.printf("-----> Returning from imageDisplayParameterInitialization()...\n");

        // Reset scientificNotationFlag
        scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
        System.out.printf("-----> scientificNotationFlag = %d...\n", scientificNotationFlag);

        // Set skyCoordinatesUnitsFlag
        skyCoordsUnitsFlag = 0;
        // The match is exact and case sensitive; any other text, such as "degrees", leaves the
        // flag at 0.
        if (properties.getProperty("skyCoordinatesUnits").equals("sexagesimal")) {
            skyCoordsUnitsFlag = 1;
        }
        System.out.printf("-----> skyCoordsUnitsFlag = %d...\n", skyCoordsUnitsFlag);

        // Retrieve several image statistics
        final double imageAverage = imageCalculator.getImageAverage();
        final double imageStdDev = imageCalculator.getImageStdDev();
        final double imageMedian = imageCalculator.getImageMedian();
        double imageScale = imageCalculator.getImageScale();
        double imagePercentile1 = imageCalculator.getImagePercentile1();
        double imagePercentile99 = imageCalculator.getImagePercentile99();
        double imagePercentile03 = imageCalculator.getImagePercentile03();
        double imagePercentile997 = imageCalculator.getImagePercentile997();

        System.out.printf("-----> imageAverage = %f\n", imageAverage);

        /*
         Choose the initial stretch: if six times imageScale exceeds the difference between
                 the 99th and 1st percentiles ...
        */
        double imDelta1 = imagePercentile99 - imagePercentile1;
        double imDelta2 = 6.0 * imageScale;
        // With the 1st and 99th percentiles at 10 and 110 (difference 100), a scale of 20 gives
        // 120, which exceeds 100, so the 0.3%/99.7% pair is used; a scale of 10 gives 60 and the
        // 1%/99% pair is used.
        if (imDelta2 > imDelta1) {
            // ... Use 3 sigma.
            stretchMin = imagePercentile03;
            stretchMax = imagePercentile997;
        }
        else {
            // ... Use 1%/99%.
            stretchMin = imagePercentile1;
            stretchMax = imagePercentile99;
        }

        /*
         Reset stretch for cases where stretchMin-stretchMax = 0 (could happen for images with a single pixel value ...
        */
        if ((stretchMax-stretchMin) < 1.0e-6) {
            // Falls back to the full data range when the chosen percentiles are within 1e-6 of
            // each other; an image where every pixel has the same value still yields a zero range
            // here.
            stretchMin = imageCalculator.getImageMin();
            stretchMax = imageCalculator.getImageMax();
        }

        // Set base-level stretch parameters.
        stretchState.setStretchMinBase(stretchMin);
        // The base limits define the range the sliders subdivide; recomputing with fractions 0.0
        // and 1.0 makes the working limits equal the whole base range, matching the sliders'
        // initial 0 and 100.
        stretchState.setStretchMaxBase(stretchMax);
        stretchState.recomputeStretchMin(0.0);
        stretchState.recomputeStretchMax(1.0);

        // Calculate image histogram in range of first stretch limits
        System.out.printf("-----> Calling imageCalculator.calcImageHistogram...\n");
        // The histogram is computed over the same limits now held in the stretch state, so the
        // first histogram plot matches the first display.
        imageCalculator.calcImageHistogram(stretchMin, stretchMax);

        // Construct FitsImagePanel
        System.out.printf("-----> Constructing FitsImagePanel object...\n");
        // The image panel is built after the stretch and properties are settled, so its first
        // rendering uses the chosen limits and display settings.
        fitsImagePanel = new FitsImagePanel(this, SIZE, MAG, thoth, nSide1, nSide2, imageData);

        //  Titled borders...
        //  ... file name
        JLabel filenameLabel = new JLabel(String.format("%s [%d:%d; %dx%d]",
                fitsImageFile, hduNumberLoaded, numberOfHeaders, nSide1, nSide2));
        // For example a file "a.fits" with HDU 1 of 2 loaded and a 100 by 200 image is labelled
        // "a.fits [1:2; 100x200]".
        filenameLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory
                        .createTitledBorder("Input File")));

        // Create miscellaneous-button panel
        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 0, 0));

        // ... Header button
        JButton fitsHdrButton = new JButton("Header");
        fitsHdrButton.setFont(new Font(null, Font.PLAIN, fontSize));
        fitsHdrButton.setToolTipText("Show header of FITS image.");
        fitsHdrButton.setActionCommand("fitshdr");
        fitsHdrButton.addActionListener(this);
        buttonPanel.add(fitsHdrButton);

        // ... Refresh button
        refresh = new JButton("Refresh");
        refresh.setToolTipText("Refresh window if image does not display.");
        refresh.setActionCommand("refresh");
        refresh.addActionListener(this);
        buttonPanel.add(refresh);

        // ... Close button
        close = new JButton("Close");
        close.setToolTipText("Close window.");
        close.setActionCommand("close");
        close.addActionListener(this);
        buttonPanel.add(close);

        // Three rows: pixel coordinates, sky coordinates and pixel value; the sky label is always
        // created because the mouse handler writes to it, but it is added only when the WCS method
        // is above zero.
        JPanel cursorPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        pixelCoordsLabel = new JLabel("Pixel (X, Y) = N/A, N/A");
        cursorPanel.add(pixelCoordsLabel);
        skyCoordsLabel = new JLabel("(R.A., Dec.) = N/A, N/A");
        if (wcsMethod > 0) {
            cursorPanel.add(skyCoordsLabel);
        }
        pixelValueLabel = new JLabel("Pixel value = N/A");
        cursorPanel.add(pixelValueLabel);
        cursorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(0, 0, 0, 0), BorderFactory
                .createTitledBorder("VALUES UNDER CURSOR")));

        // Built after stretchMin, stretchMax, scientificNotationFlag and the displayStretch
        // property are set, because the text fields and stretch-type label are initialised from
        // them.
        stretchControlPanel = createStretchControlsPanel();
        stretchControlPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory
                        .createTitledBorder(
                                "IMAGE DISPLAY & STRETCH CONTROLS Display")));

        // Both scroll bars are always shown; their values are captured below and used by
        // changeMagnification and the mouse handler to turn viewport positions into image
        // coordinates.
        jScrollPane = new JScrollPane(fitsImagePanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        hScrollBar = jScrollPane.getHorizontalScrollBar();
        vScrollBar = jScrollPane.getVerticalScrollBar();

        mouseHandler = new MouseHandler();
        // The listeners sit on the scroll pane rather than the image panel, so mouseMoved must
        // subtract the viewport's offset within the pane.
        jScrollPane.addMouseListener(mouseHandler);
        jScrollPane.addMouseMotionListener(mouseHandler);

        jScrollPane.setMinimumSize(new Dimension(50, 100));

        // Called once the image panel is inside the scroll pane and the scroll bars are known.
        fitsImagePanel.initialize();


        // Construct GridBagLayout and GridBagConstraints objects
        GridBagLayout gridbag = new GridBagLayout();
        // Left column: cursor panel in row 0, stretch controls over rows 1 to 4, buttons in row 6;
        // the scroll pane occupies columns 1 and 2 over rows 0 to 5 with the file label beneath it
        // in row 6.
        GridBagConstraints c = new GridBagConstraints();

        // Generate the FitsImageViewer panel

        setLayout(gridbag);
        // set attributes common to all components
        c.ipadx = 0;                 // Fill this many X dots internally
        c.ipady = 0;                 // Fill this many Y dots internally
        c.insets = new Insets(0, 0, 0, 0);
        // Left-hand panels stretch only horizontally; the scroll pane switches to BOTH and the
        // constraint goes back to HORIZONTAL for the file label.
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;                 // x gridbag position
        c.gridy = 0;                 // y gridbag position
        c.gridwidth = 1;             // spans this many x cells
        c.gridheight = 1;            // spans this many y cells
        c.weightx = 1.0;             // has this relative X weight
        c.weighty = 1.0;             // has this relative Y weight
        c.anchor = GridBagConstraints.CENTER;      // alignment
        gridbag.setConstraints(cursorPanel, c);
        add(cursorPanel);


        c.insets = new Insets(0, 0, 0, 0);

        c.gridx = 0;                 // x gridbag position
        c.gridy = 1;                 // y gridbag position
        c.gridwidth = 1;             // spans this many x cells
        c.gridheight = 4;            // spans this many y cells
        c.weightx = 1.0;             // has this relative X weight
        // A weight of 1000 against 1 gives the stretch-control panel nearly all spare height in
        // the left column.
        c.weighty = 1000.0;             // has this relative Y weight
        c.anchor = GridBagConstraints.CENTER;      // alignment
        gridbag.setConstraints(stretchControlPanel, c);
        add(stretchControlPanel);

        c.insets = new Insets(0, 0, 0, 0);

        c.gridx = 0;                 // x gridbag position
        c.gridy = 6;                 // y gridbag position
        c.gridwidth = 1;             // spans this many x cells
        c.gridheight = 1;            // spans this many y cells
        c.weightx = 1.0;             // has this relative X weight
        c.weighty = 1.0;             // has this relative Y weight
        c.anchor = GridBagConstraints.CENTER;      // alignment
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);

        // Place the scrollable JPanel

        c.insets = new Insets(10, 10, 10, 10);

        c.gridx = 1;            // x gridbag position
        c.gridy = 0;            // y gridbag position
        c.gridwidth = 2;        // spans this many x cells
        c.gridheight = 6;       // spans this many y cells
        // A weight of 1000 against 1 gives the image scroll pane nearly all spare width, so
        // resizing the window mainly enlarges the image view.
        c.weightx = 1000.0;        // has this relative X weight
        c.weighty = 1.0;        // has this relative Y weight
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;  // alignment
        gridbag.setConstraints(jScrollPane, c);

        add(jScrollPane);

        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 1;                 // x gridbag position
        c.gridy = 6;                 // y gridbag position
        c.gridwidth = 1;             // spans this many x cells
        c.gridheight = 1;            // spans this many y cells
        c.weightx = 1.0;             // has this relative X weight
        c.weighty = 1.0;             // has this relative Y weight
        c.anchor = GridBagConstraints.CENTER;      // alignment
        gridbag.setConstraints(filenameLabel, c);
        add(filenameLabel);

        // Create and set up the frame.
        frame = new JFrame("Thoth FITS-Image Viewer");

        // The frame has just been created but holds nothing and is not visible; createAndShowGUI
        // installs this panel as its content and shows it.
        fitsImagePanel.repaint();

    }  // End of FitsImageViewer() constructor

    /**
     * Rewrites both bound fields in the current notation; the mouse handler calls it on
     * mouseEntered so a notation change made in another window shows up here. With the flag
     * non-zero, 0.00123 becomes "+1.2300e-03". The null check covers calls made before the fields
     * exist.
     */
    public void reformatStretchValues() {
        if (text7 != null && text8 != null) {
            scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
            if (scientificNotationFlag == 0) {
                // FormatUtilities builds the format from the value itself and the "%+11" prefix,
                // so the same code serves small and large magnitudes.
                String fd = FormatUtilities.getFormatDescriptor(stretchMin, "%+11");
                text7.setText(String.format(fd, stretchMin));
                String fd2 = FormatUtilities.getFormatDescriptor(stretchMax, "%+11");
                text8.setText(String.format(fd2, stretchMax));
            } else {
                text7.setText(String.format("%+11.4e", stretchMin));
                text8.setText(String.format("%+11.4e", stretchMax));
            }
        }
    }

    public static String getDefaultTitle() { return defaultTitle; }

    public FitsImagePanel getFitsImagePanel() { return fitsImagePanel; }

    public FitsImageCalculator getImageCalculator() { return imageCalculator; }

    /**
     * Create the GUI and show it.  For thread safety, this method should
     * be invoked from the event-dispatching thread.
     */
    public void createAndShowGUI() {

        // Disposing only closes this window; the header file is deleted in the Close branch of
        // actionPerformed, not by the title-bar close.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Create and set up the content pane.
        JComponent newContentPane = this;
        // The viewer panel itself becomes the frame's content pane.
        newContentPane.setOpaque(true); // content panes must be opaque
        frame.setContentPane(newContentPane);

        // Display the window.
        frame.pack();

        // Set size of window
        frame.setSize(1400, 800);

        // Set location of window
        Point pointOfMainGUI = thoth.getThothPanel().getLocationOnScreen();
        // Places the window 500 pixels right and 350 down from the main panel; getLocationOnScreen
        // needs the main panel to be showing on screen.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+500, (int)pointOfMainGUI.getY()+350);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);
        // Pressing Enter in the window activates Close unless the focused component handles the
        // key itself.
        frame.getRootPane().setDefaultButton(close);
        close.requestFocus();
    }  // End of createAndShowGUI() method

    /**
     * Re-applies the current MAG while keeping the viewport centred on the same image pixel.
     */
    public void changeMagnification() {
        changeMagnification(MAG,SIZE);
    }

    /**
     * Finds the image pixel at the viewport centre under oldMag and scrolls so that pixel is
     * centred under MAG. Example: a 400 by 300 viewport, scroll values 100 and 50, oldMag 1, MAG
     * 5, nSide2 500: cursorX 300 gives column 300 and a horizontal value of 1500-200=1300; cursorY
     * 200 gives row 299 and a vertical value of (499-299)*5-150=850.
     */
    private void changeMagnification(final int mag, final int size) {
        Rectangle viewportRect = jScrollPane.getViewportBorderBounds();
        Dimension viewportDim = viewportRect.getSize();
        double viewportWidth = viewportDim.getWidth();
        double viewportHeight = viewportDim.getHeight();
        int halfViewportWidth = (int)(viewportWidth/2.0);
        int halfViewportHeight = (int)(viewportHeight/2.0);
        int xsb = hScrollBar.getValue();
        int ysb = vScrollBar.getValue();
        int cursorX = halfViewportWidth + xsb;
        int cursorY = halfViewportHeight + ysb;
        int jcenter = cursorX / oldMag;
        // Row numbers run bottom-up, so the screen row is flipped here and flipped back when the
        // new vertical position is computed.
        int icenter = nSide2 - 1 - (cursorY / oldMag);
        final int hScrollBarPosition = jcenter*MAG - halfViewportWidth;
        final int vScrollBarPosition = (nSide2-1-icenter)*MAG - halfViewportHeight;
        // The panel's magnification changes before the refresh so that the refresh lays out the
        // enlarged or reduced image.
        fitsImagePanel.setMagnification(mag);

        refresh("FitsImageViewer:changeMagnification");

        // Scroll values are set later on the event thread so they are applied after the queued
        // revalidation; set at once, they would be clamped to the old scroll range.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                hScrollBar.setValue(hScrollBarPosition );
                vScrollBar.setValue(vScrollBarPosition);
            }
        });
    }

    public int getMagnification() {
        return MAG;
    }

    /** Listen to events from controls. */
    public void actionPerformed(ActionEvent evt) {

        // Saved on every action, so in the magnification branches oldMag still holds the previous
        // factor when MAG is reassigned.
        oldMag = MAG;

        // Commands come from the setActionCommand calls in the constructor and
        // createStretchControlsPanel, plus the combo box's default "comboBoxChanged".
        if (evt.getActionCommand().equals("close")) {
            /* Get rid of the temporary fitsHdr file */
            deleteFitsHdrFile();
            // The header file is deleted before the frame is disposed.
            frame.dispose();
        }
        else if (evt.getActionCommand().equals("refresh")) {

            refresh("FitsImageViewer:refreshButton");
        }
        else if (evt.getActionCommand().equals("fitshdr")) {
            displayFitsHeader();
        }
        else if (evt.getActionCommand().equals(radio1String)) {
            MAG = 1;
            changeMagnification(MAG,SIZE);
        }
        else if (evt.getActionCommand().equals(radio2String)) {
            MAG = 5;
            changeMagnification(MAG, SIZE);
        }
        else if (evt.getActionCommand().equals(radio3String)) {
            MAG = 10;
            changeMagnification(MAG, SIZE);
        }
        else if (evt.getActionCommand().equals(radio4String)) {
            MAG = 20;
            changeMagnification(MAG, SIZE);
        }
        else if (evt.getActionCommand().equals("setStretch")) {
            setStretch();
        }
        else if (evt.getActionCommand().equals("colorTableType")) {
            // Cycles gray scale, then false-color rainbow, then false-color cubehelix, then gray
            // scale again; the last step leaves colorTableType at cubehelix, but the next step
            // from gray scale sets rainbow explicitly.
            String s = properties.getProperty("displayMode");
            String t = properties.getProperty("colorTableType");
            if (s.equals("gray scale")) {
                properties.setProperty("displayMode", "false color");
                properties.setProperty("colorTableType", "rainbow");
            }
            else {
                if (s.equals("false color") &&
                        t.equals("rainbow")) {
                    // Toggle to cubehelix type
                    properties.setProperty("displayMode", "false color");
                    properties.setProperty("colorTableType", "cubehelix");
                }
                else {
                    properties.setProperty("displayMode", "gray scale");
                }
            }
            Thoth.setProperties(properties);
            // The legend is rebuilt so it shows the newly chosen table before the image redraws.
            changeColorTablePanel();
            refresh("FitsImageViewer:actionPerformed:colorTableType");
        }
        else if (evt.getActionCommand().equals("invertColorTable")) {
            // Toggles between normal and inverted; any value other than "normal" becomes "normal".
            String t = properties.getProperty("displayLevelType");
            if (t.equals("normal")) {
                // Toggle to inverted
                properties.setProperty("displayLevelType", "inverted");
            }
            else {
                properties.setProperty("displayLevelType", "normal");
            }
            Thoth.setProperties(properties);
            refresh("FitsImageViewer:actionPerformed:invertColorTable");
        }
        else if (evt.getActionCommand().equals("blankSettings")) {
            // Only one blank-settings window is kept: an existing one is hidden and disposed
            // before a new one is built.
            if (fitsImageBlankSettingsPanel != null) {
                fitsImageBlankSettingsPanel.setVisible(false);
                fitsImageBlankSettingsPanel.frameDispose();
            }
            fitsImageBlankSettingsPanel = new FitsImageBlankSettingsPanel(this, thoth);
            fitsImageBlankSettingsPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("saturationSettings")) {
            // Same replace-then-open pattern as the blank-settings branch, so at most one
            // saturation window exists.
            if (fitsImageSaturationSettingsPanel != null) {
                fitsImageSaturationSettingsPanel.setVisible(false);
                fitsImageSaturationSettingsPanel.frameDispose();
            }
            fitsImageSaturationSettingsPanel = new FitsImageSaturationSettingsPanel(this, thoth);
            fitsImageSaturationSettingsPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("stretchType")) {
            // Cycles linear, then logarithmic, then histogram equalization, then back to linear.
            // Any other value goes to linear. The dynamic-range controls are enabled only for
            // logarithmic.
            if (properties.getProperty("displayStretch").equals("linear")) {
                // Change to logarithmic stretch
                properties.setProperty("displayStretch", "logarithmic");
                stretchTypeLabel.setText(String.format("%25s", "Logarithmic Stretch"));
                dynamicRangeLabel.setEnabled(true);
                dynamicRangeSlider.setEnabled(true);
            }
            else {
                if (properties.getProperty("displayStretch").equals("logarithmic")) {
                    // Change to histogram equalize stretch
                    properties.setProperty("displayStretch", "histogramEqualize");
                    stretchTypeLabel.setText(String.format("%25s", "Histogram Equalization"));
                    dynamicRangeLabel.setEnabled(false);
                    dynamicRangeSlider.setEnabled(false);
                }
                else {
                    // Change to linear stretch
                    properties.setProperty("displayStretch", "linear");
                    stretchTypeLabel.setText(String.format("%25s", "Linear Stretch"));
                    dynamicRangeLabel.setEnabled(false);
                    dynamicRangeSlider.setEnabled(false);
                }
            }

            // Reset dynamic-range slider
            dynamicRangeSlider.setValue(DR_INIT);
            // The setValue above fires ChangeHandler3 when the value actually changes, which
            // writes a dynamicRange of 1.0 and refreshes before the stretch type is saved.
            dynamicRangeSlider.revalidate();

            // The new stretch type is saved to the shared properties before the refresh so the
            // redraw uses it.
            Thoth.setProperties(properties);
            refresh("FitsImageViewer:actionPerformed:stretchType");
        }
        else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // This branch is reached by the stretch-presets combo box, whose action events carry
            // Swing's default "comboBoxChanged" command.
            handleComboBoxChange(evt);
        }
        else if (evt.getActionCommand().equals("imageHistogram")) {

            // The wait cursor covers only the plot's construction; the window itself is shown
            // later on the event thread, after the cursor has already been reset.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            final FitsImageHistogramPlot imageHistogramPlot = new FitsImageHistogramPlot("Image Histogram", this, bunit);

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Create and show the chart panel...
                    imageHistogramPlot.createAndShowGUI();
                }
            });

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }  // End of actionPerformed() method

    private class TextFieldFocusHandler implements FocusListener {

        public void focusGained(FocusEvent e) { }

        public void focusLost(FocusEvent e) {    }

    }

    /**
     * Create the stretch-controls panel.
     *
     */
    private JPanel createStretchControlsPanel() {

        // Assembles the eleven-row control column; the order of the rows matters because
        // changeColorTablePanel reinserts the legend at index 1.
        JPanel imageInfoPanel = new JPanel();

        final GridLayout imageInfoPanelLayout = new GridLayout(3,1,0,0);
        imageInfoPanel.setLayout(imageInfoPanelLayout);

        // .... Magnification radio-button panel.
        JRadioButton radio1 = new JRadioButton(radio1String);
        radio1.setFont(new Font(null, Font.PLAIN, fontSize));
        radio1.setActionCommand(radio1String);
        radio1.addActionListener(this);
        radio1.setSelected(true);
        JRadioButton radio2 = new JRadioButton(radio2String);
        radio2.setFont(new Font(null, Font.PLAIN, fontSize));
        radio2.setActionCommand(radio2String);
        radio2.addActionListener(this);
        JRadioButton radio3 = new JRadioButton(radio3String);
        radio3.setFont(new Font(null, Font.PLAIN, fontSize));
        radio3.setActionCommand(radio3String);
        radio3.addActionListener(this);
        JRadioButton radio4 = new JRadioButton(radio4String);
        radio4.setFont(new Font(null, Font.PLAIN, fontSize));
        radio4.setActionCommand(radio4String);
        radio4.addActionListener(this);
        ButtonGroup radioGroup = new ButtonGroup();
        // The group makes the four magnification buttons mutually exclusive; 1x starts selected to
        // match the initial MAG of 1.
        radioGroup.add(radio2); radioGroup.add(radio1);
        radioGroup.add(radio3); radioGroup.add(radio4);
        JPanel radioPanel = new JPanel(new GridLayout(1, 5, 0, 0));
        JLabel magLabel = new JLabel("Magnify:");
        radioPanel.add(magLabel);
        radioPanel.add(radio1); radioPanel.add(radio2);
        radioPanel.add(radio3); radioPanel.add(radio4);

        // Set up color-table panel

        colorTableLegendSizeX = 100;
        colorTableLegendSizeY = 10;
        // The legend is built with this viewer and replaced whole by changeColorTablePanel when
        // the color table changes.
        colorTablePanel = new FitsImageColorTablePanel(thoth, this);
        colorTablePanel.resetBackground();

        colorTablePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory
                        .createTitledBorder("Color Table")));

        // .... Lower bound of Stretch Limits panel.
        JPanel stretchPanel1 = new JPanel();

        final GridLayout stretchPanelLayout1 = new GridLayout(2,1,0,0);
        stretchPanel1.setLayout(stretchPanelLayout1);
        JPanel rangeMinPanel = new JPanel();
        final GridLayout rangeMinPanelLayout = new GridLayout(1,2,0,0);
        rangeMinPanel.setLayout(rangeMinPanelLayout);
        JLabel label5 = new JLabel(String.format("Stretch lower bound (%s):", bunit));
        label5.setFont(new Font(null, Font.PLAIN, fontSize));
        rangeMinPanel.add(label5);
        TextFieldHandler textFieldHandler = new TextFieldHandler();
        // The fields are formatted with the notation read in the constructor; later updates
        // re-read the flag from the properties.
        if (scientificNotationFlag == 0) {
            text7 = new JTextField(String.format(FormatUtilities.getFormatDescriptor(stretchMin, "%+11"), stretchMin), 5);
        }
        else {
            text7 = new JTextField(String.format("%+11.4e", stretchMin), 5);
        }
        text7.setFont(new Font(null, Font.PLAIN, fontSize));
        text7.setToolTipText("Lower bound of image stretch.");
        // One TextFieldHandler serves both fields; Enter in either applies both bounds through
        // setStretch.
        text7.addActionListener(textFieldHandler);
        rangeMinPanel.add(text7);
        stretchPanel1.add(rangeMinPanel);
        JLabel rangeMinLabel = new JLabel(
                "Percentile of stretch range for lower bound:");
        rangeMinLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchPanel1.add(rangeMinLabel);

        // .... Upper bound of Stretch Limits panel.
        JPanel stretchPanel2 = new JPanel();
        final GridLayout stretchPanelLayout2 = new GridLayout(2,1,0,0);
        stretchPanel2.setLayout(stretchPanelLayout2);
        JPanel rangeMaxPanel = new JPanel();
        final GridLayout rangeMaxPanelLayout = new GridLayout(1,2,0,0);
        rangeMaxPanel.setLayout(rangeMaxPanelLayout);
        JLabel label6 = new JLabel(String.format("Stretch upper bound (%s):", bunit));
        label6.setFont(new Font(null, Font.PLAIN, fontSize));
        rangeMaxPanel.add(label6);
        if (scientificNotationFlag == 0) {
            text8 = new JTextField(String.format(FormatUtilities.getFormatDescriptor(stretchMax, "%+11"), stretchMax), 5);
        }
        else {
            text8 = new JTextField(String.format("%+11.4e", stretchMax), 5);
        }
        text8.setFont(new Font(null, Font.PLAIN, fontSize));
        text8.setToolTipText("Upper bound of image stretch.");
        text8.addActionListener(textFieldHandler);
        rangeMaxPanel.add(text8);
        stretchPanel2.add(rangeMaxPanel);
        JLabel rangeMaxLabel = new JLabel(
                "Percentile of stretch range for upper bound:");
        rangeMaxLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchPanel2.add(rangeMaxLabel);

        JPanel smallButtonPanel11 = new JPanel();
        final GridLayout smallButtonPanelLayout11 = new GridLayout(2, 2, 0, 0);
        smallButtonPanel11.setLayout(smallButtonPanelLayout11);

        // .... "Stretch to Bounds" button
        JButton stretchToBoundsButton = new JButton("Stretch to Bounds");
        stretchToBoundsButton.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchToBoundsButton.setToolTipText("Apply, if necessary, the image stretch to the lower and upper bounds entered in the above text fields.");
        stretchToBoundsButton.setActionCommand("setStretch");
        stretchToBoundsButton.addActionListener(this);
        smallButtonPanel11.add(stretchToBoundsButton);

        // .... Set stretch menu
        dChange = new JComboBox(dChangeItems);
        dChange.setFont(new Font(null, Font.PLAIN, fontSize));
        dChange.setToolTipText("Set image stretch one of the listed options.");
        // The accessible description is the tag handleComboBoxChange checks before acting on the
        // selection.
        dChange.getAccessibleContext().setAccessibleDescription("resetStretch");
        // The initial selection is made before the listener is added, so it does not fire a
        // stretch reset during construction.
        dChange.setSelectedIndex(4);
        dChange.addActionListener(this);
        smallButtonPanel11.add(dChange);

        // ....  Stretch type button
        JButton stretchTypeButton = new JButton("Stretch-Type Toggle");
        stretchTypeButton.setToolTipText("Cycle through the available image-stretch methods. ");
        stretchTypeButton.setFont(new Font(null, Font.PLAIN, fontSize));
        stretchTypeButton.setActionCommand("stretchType");
        stretchTypeButton.addActionListener(this);
        smallButtonPanel11.add(stretchTypeButton);
        // This text is replaced below according to the displayStretch property.
        stretchTypeLabel = new JLabel("Linear Stretch");
        stretchTypeLabel.setFont(new Font(null, Font.BOLD, 18));
        smallButtonPanel11.add(stretchTypeLabel);


        // Small-button panel 13.
        JPanel smallButtonPanel13 = new JPanel();
        final GridLayout smallButtonPanelLayout13 = new GridLayout(2, 2, 0, 0);
        smallButtonPanel13.setLayout(smallButtonPanelLayout13);

        // .... Color Table Type button.
        colorTableTypeButton = new JButton("Color-Table Type");
        colorTableTypeButton.setFont(new Font(null, Font.PLAIN, fontSize));
        colorTableTypeButton.setToolTipText("Cycle through gray scale, \"rainbow\" and \"cubehelix\" color schemes.");
        colorTableTypeButton.setActionCommand("colorTableType");
        colorTableTypeButton.addActionListener(this);
        smallButtonPanel13.add(colorTableTypeButton);

        // .... Invert Color Table button.
        JButton invertColorTableButton = new JButton("Invert Color Table");
        invertColorTableButton.setFont(new Font(null, Font.PLAIN, fontSize));
        invertColorTableButton.setToolTipText("Invert the color table.");
        invertColorTableButton.setActionCommand("invertColorTable");
        invertColorTableButton.addActionListener(this);
        smallButtonPanel13.add(invertColorTableButton);

        // .... Blank Settings button.
        blankColorButton = new JButton("Blank-Pixel Colors");
        blankColorButton.setFont(new Font(null, Font.PLAIN, fontSize));
        blankColorButton.setToolTipText("Set pixel color for blank values (NaNs).");
        blankColorButton.setActionCommand("blankSettings");
        blankColorButton.addActionListener(this);
        smallButtonPanel13.add(blankColorButton);

        // .... Saturation Display Settings button.
        saturationSettingsButton = new JButton("Saturated-Pixel Settings");
        saturationSettingsButton.setFont(new Font(null, Font.PLAIN, fontSize));
        saturationSettingsButton.setToolTipText("Set color and level for saturated pixels.");
        saturationSettingsButton.setActionCommand("saturationSettings");
        saturationSettingsButton.addActionListener(this);
        smallButtonPanel13.add(saturationSettingsButton);

        // .... Create lower-bound jslider

        rangeMin = new JSlider(JSlider.HORIZONTAL, RMIN_MIN, RMIN_MAX, RMIN_INIT);
        rangeMin.setToolTipText("Lower percentile of defined stretch range that is to become the new lower bound of the image-stretch range.");
        ChangeHandler changeHandler = new ChangeHandler();
        rangeMin.addChangeListener(changeHandler);
        rangeMin.setOrientation(JSlider.HORIZONTAL);
        rangeMin.setMajorTickSpacing(RMIN_MAX/5);
        rangeMin.setMinorTickSpacing(RMIN_MAX/20);
        rangeMin.setPaintTicks(true);
        rangeMin.setPaintLabels(true);
        // Turning on labels created the default label table, so its label components can be given
        // a smaller font here.
        Dictionary rangeMinDict = rangeMin.getLabelTable();
        Enumeration rangeMinElements = rangeMinDict.elements();
        while (rangeMinElements.hasMoreElements()) {
            Object element = rangeMinElements.nextElement();
            if (element instanceof  JComponent) {
                ((JComponent) element).setFont(new Font(null, Font.PLAIN, 11));
            }
        }

        // .... Create upper-bound jslider

        rangeMax = new JSlider(JSlider.HORIZONTAL, RMAX_MIN, RMAX_MAX, RMAX_INIT);
        rangeMax.setToolTipText("Upper percentile of defined stretch range that is to become the new upper bound of the image-stretch range.");
        ChangeHandler2 changeHandler2 = new ChangeHandler2();
        rangeMax.addChangeListener(changeHandler2);
        rangeMax.setOrientation(JSlider.HORIZONTAL);
        rangeMax.setMajorTickSpacing(RMAX_MAX/5);
        rangeMax.setMinorTickSpacing(RMAX_MAX/20);
        rangeMax.setPaintTicks(true);
        rangeMax.setPaintLabels(true);
        Dictionary rangeMaxDict = rangeMax.getLabelTable();
        Enumeration rangeMaxElements = rangeMaxDict.elements();
        while (rangeMaxElements.hasMoreElements()) {
            Object element = rangeMaxElements.nextElement();
            if (element instanceof  JComponent) {
                ((JComponent) element).setFont(new Font(null, Font.PLAIN, 11));
            }
        }

        // .... Logarithmic scale dynamic range for defined stretch range.

        dynamicRangeLabel = new JLabel("Logarithmic-Stretch dynamic range (x100):");
        dynamicRangeLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        dynamicRangeLabel.setEnabled(false);
        // Starts disabled; only the logarithmic stretch enables it, both here and in the
        // stretch-type toggle.
        dynamicRangeSlider = new JSlider(JSlider.HORIZONTAL, DR_MIN, DR_MAX, DR_INIT);
        ChangeHandler3 changeHandler3 = new ChangeHandler3();
        dynamicRangeSlider.setToolTipText("Number of decades x 100 that define the degree of nonlinearity of the logarithmic stretch.");
        dynamicRangeSlider.addChangeListener(changeHandler3);
        dynamicRangeSlider.setOrientation(JSlider.HORIZONTAL);
        dynamicRangeSlider.setMajorTickSpacing(DR_MAX/5);
        dynamicRangeSlider.setMinorTickSpacing(DR_MAX/25);
        dynamicRangeSlider.setEnabled(false);
        dynamicRangeSlider.setPaintTicks(true);
        dynamicRangeSlider.setPaintLabels(true);
        Dictionary dynamicRangeSliderDict = dynamicRangeSlider.getLabelTable();
        Enumeration dynamicRangeSliderElements = dynamicRangeSliderDict.elements();
        while (dynamicRangeSliderElements.hasMoreElements()) {
            Object element =
                    dynamicRangeSliderElements.nextElement();
            if (element instanceof  JComponent) {
                ((JComponent) element).setFont(new Font(null, Font.PLAIN, 11));
            }
        }
        // Any displayStretch other than linear or logarithmic is labelled Histogram Equalization.
        if (properties.getProperty("displayStretch").equals("linear")) {
            // Linear stretch
            stretchTypeLabel.setText(String.format("%25s", "Linear Stretch"));
            dynamicRangeLabel.setEnabled(false);
            dynamicRangeSlider.setEnabled(false);
        } else if (properties.getProperty("displayStretch").equals("logarithmic")) {
            stretchTypeLabel.setText(String.format("%25s", "Logarithmic Stretch"));
            dynamicRangeLabel.setEnabled(true);
            dynamicRangeSlider.setEnabled(true);
        } else {
            stretchTypeLabel.setText(String.format("%25s", "Histogram Equalization"));
            dynamicRangeLabel.setEnabled(false);
            dynamicRangeSlider.setEnabled(false);
        }

        // .... Image histogram
        imageHistogramButton = new JButton(String.format("Image Histogram"));
        imageHistogramButton.setFont(new Font(null, Font.PLAIN, 18));
        imageHistogramButton.setToolTipText("Plot histogram of currently-displayed image in image-stretch range.");
        imageHistogramButton.setActionCommand("imageHistogram");
        imageHistogramButton.addActionListener(this);

        // Set up button panel.
        JPanel buttonPanel = new JPanel();
        // Eleven rows, one for each component added below; the color-table legend must stay second
        // because changeColorTablePanel puts its replacement back at index 1.
        final GridLayout buttonPanelLayout = new GridLayout(11,1,10,0);
        buttonPanel.setLayout(buttonPanelLayout);
        // .... Add magnification panel.
        buttonPanel.add(radioPanel);
        // .... Add color table
        buttonPanel.add(colorTablePanel);
        // .... Add panel #13.
        buttonPanel.add(smallButtonPanel13);
        // .... Add image histogram button
        buttonPanel.add(imageHistogramButton);
        // .... Add stretch limits (min).
        buttonPanel.add(stretchPanel1);
        // .... Add lower-bound jslider.
        buttonPanel.add(rangeMin);
        // .... Add stretch limits (max).
        buttonPanel.add(stretchPanel2);
        // .... Add upper-bound jslider.
        buttonPanel.add(rangeMax);
        // .... Add panel #11.
        buttonPanel.add(smallButtonPanel11);
        // .... Add dynamic-range label
        buttonPanel.add(dynamicRangeLabel);
        // .... Add dynamic range slider.
        buttonPanel.add(dynamicRangeSlider);

        return buttonPanel;

    }  // End of createStretchControlsPanel() method

    /**
     * Returns the flag as last read from the properties by this viewer.
     */
    public int getScientificNotationFlag() { return scientificNotationFlag; }

    public FitsImageStretchState getStretchState() { return stretchState; }

    public String getBUNIT() { return bunit; }

    /** Lower bound of image stretch */
    public double getStretchMin() { return stretchMin; }

    /**
     * Parses the lower-bound field into stretchMin and makes it the new base minimum; text that is
     * not a number leaves the state's current minimum in place. Double.valueOf trims surrounding
     * spaces, so padded text such as " +1.2300e-03" parses.
     */
    public void setStretchMin() {
        String s = text7.getText();
        try {
            stretchMin = Double.valueOf(s);
        }
        catch (NumberFormatException nfException) {
            stretchMin = stretchState.getStretchMin();
        }
        stretchState.setStretchMinBase(stretchMin);
    }

    /** Upper bound of image stretch */
    public double getStretchMax() { return stretchMax; }

    /**
     * Mirror of setStretchMin for the upper-bound field, falling back to the state's current
     * maximum on text that is not a number.
     */
    public void setStretchMax() {
        String s = text8.getText();
        try {
            stretchMax = Double.valueOf(s);
        }
        catch (NumberFormatException nfException) {
            stretchMax = stretchState.getStretchMax();
        }
        stretchState.setStretchMaxBase(stretchMax);
    }

    /**
     * Parses a field without changing any state, so setStretch can check the pair before
     * committing either value.
     */
    private double parseStretchValue(JTextField field, double fallback) {
        try {
            return Double.valueOf(field.getText());
        }
        catch (NumberFormatException nfException) {
            return fallback;
        }
    }

    /**
     * Both bound fields share this handler, so Enter in either one applies the pair through
     * setStretch.
     */
    private class TextFieldHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == text7 || e.getSource() == text8) {
                setStretch();
            }
        }
    }

    /**
     * Handles the lower-bound slider: the value is turned into a fraction of the base range, the
     * state computes the new stretchMin, the text field is rewritten, the histogram is recomputed
     * and the image refreshed.
     */
    private class ChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider)e.getSource();
            // Intermediate values while the knob is dragged are ignored; work happens once the
            // value settles.
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                double frac = stretchState.getFracMax();
                // Keeps the lower bound at or below the upper: with the upper slider at fraction
                // 0.6, a lower setting of 75 is pulled back to 60; the setValue call fires this
                // handler again with the clamped value.
                if (sliderValue > (int)(100.0*frac)) {
                    sliderValue = (int)(100.0*frac);
                    source.setValue(sliderValue);
                }
                // A slider value of 25 is passed as the fraction 0.25 of the base range.
                stretchState.recomputeStretchMin(sliderValue*0.01);
                stretchMin = stretchState.getStretchMin();
                scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
                if (scientificNotationFlag == 0) {
                    String fd = FormatUtilities.getFormatDescriptor(stretchMin, "%+11");
                    text7.setText(String.format(fd, stretchMin));
                }
                else {
                    text7.setText(String.format("%+11.4e", stretchMin));
                }
                // The histogram is recomputed for the new limits before the refresh redraws the
                // image.
                imageCalculator.calcImageHistogram(stretchMin, stretchMax);
                refresh("FitsImageViewer:ChangeHandler:stateChanged");
            }
        }
    }

    /**
     * Handles the upper-bound slider in the same way as ChangeHandler, but clamps against the
     * lower fraction so the upper bound never falls below it.
     */
    private class ChangeHandler2 implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider)e.getSource();
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                double frac = stretchState.getFracMin();
                // With the lower slider at fraction 0.3, an upper setting of 20 is raised to 30.
                if (sliderValue < (int)(100.0*frac)) {
                    sliderValue = (int)(100.0*frac);
                    source.setValue(sliderValue);
                }
                stretchState.recomputeStretchMax(sliderValue*0.01);
                stretchMax = stretchState.getStretchMax();
                scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
                if (scientificNotationFlag == 0) {
                    String fd = FormatUtilities.getFormatDescriptor(stretchMax, "%+11");
                    text8.setText(String.format(fd, stretchMax));
                }
                else {
                    text8.setText(String.format("%+11.4e", stretchMax));
                }
                imageCalculator.calcImageHistogram(stretchMin, stretchMax);
                refresh("FitsImageViewer:ChangeHandler2:stateChanged");
            }
        }
    }

    /**
     * Handles the dynamic-range slider: its value divided by 100 is saved as the dynamicRange
     * property and the image is refreshed.
     */
    private class ChangeHandler3 implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider)e.getSource();
            if (!source.getValueIsAdjusting()) {
                int sliderValue = source.getValue();
                double dr = sliderValue/100.0;
                // A slider value of 0 would give zero decades, so it is raised to 1e-6; a value of
                // 250 becomes 2.5.
                if (dr < 1.0e-6) {
                    dr = 1.0e-6;
                }
                // Locale.ROOT keeps a dot as the decimal separator, so 2.5 is stored as "2.500000"
                // whatever the default locale.
                properties.setProperty("dynamicRange", String.format(Locale.ROOT, "%f", dr));
                Thoth.setProperties(properties);
                refresh("FitsImageViewer:ChangeHandler3:stateChanged");
            }
        }
    }

    /**
     * Applies the typed bounds as a new base range: both fields are checked first, then committed,
     * the sliders are reset to the full range and the histogram and image are refreshed.
     */
    public void setStretch() {
        double newMin = parseStretchValue(text7, stretchState.getStretchMin());
        double newMax = parseStretchValue(text8, stretchState.getStretchMax());
        // Equal or reversed bounds, such as 5 and 5, raise a modal error and return with the
        // fields, state and display unchanged.
        if (newMin >= newMax) {
            /* Show modal error dialog */
            JOptionPane.showMessageDialog(this,
                    "Minimum stretch value < maximum stretch value is required.\n\n" +
                            "Please select values that adhere to this rule. \n\n\n",
                    "Stretch Min./Max. Reversal Error",
                    JOptionPane.ERROR_MESSAGE,
                    icon);
            return;
        }
        // Both values are re-parsed here and stored as base limits; unparsable text falls back to
        // the state's current limits.
        setStretchMin();
        setStretchMax();
        stretchState.setStretchMinBase(stretchMin);
        stretchState.setStretchMaxBase(stretchMax);
        // Reset stretch values
        stretchState.recomputeStretchMin(0.0);
        // Fractions 0.0 and 1.0 make the working limits the whole new base range, matching the
        // sliders reset below.
        stretchState.recomputeStretchMax(1.0);

        scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
        if (scientificNotationFlag == 0) {
            String fd = FormatUtilities.getFormatDescriptor(stretchMin, "%+11");
            text7.setText(String.format(fd, stretchMin));
            String fd2 = FormatUtilities.getFormatDescriptor(stretchMax, "%+11");
            text8.setText(String.format(fd2, stretchMax));
        }
        else {
            text7.setText(String.format("%+11.4e", stretchMin));
            text8.setText(String.format("%+11.4e", stretchMax));
        }
        // Moving a slider that was elsewhere fires its handler, which recomputes with 0.0 or 1.0
        // and leaves the same limits.
        rangeMin.setValue(RMIN_INIT);
        rangeMin.revalidate();
        rangeMax.setValue(RMAX_INIT);
        rangeMax.revalidate();
        imageCalculator.calcImageHistogram(stretchMin, stretchMax);
        refresh("FitsImageViewer:setStretch");
    }

    /**
     * Resets the base stretch to the preset chosen in the combo box, then refreshes the fields,
     * sliders, histogram and image the same way setStretch does.
     */
    private void handleComboBoxChange(ActionEvent evt) {
        String accDesc;

        JComboBox cb = (JComboBox)evt.getSource();
        accDesc = cb.getAccessibleContext().getAccessibleDescription();
        String comboBoxSelection = (String)cb.getSelectedItem();

        // Only the stretch-preset combo box carries this tag; events from other combo boxes are
        // ignored.
        if (accDesc.equals("resetStretch")) {
            if (comboBoxSelection.equals(dChangeItems[0])) {
                // Index 0 takes the no-argument form, which sets the limits without a percentile
                // pair.
                stretchState.setInitialStretchLimits();
            }
            else if (comboBoxSelection.equals(dChangeItems[1])) {
                double imagePercentileLower = imageCalculator.getImagePercentile01();
                double imagePercentileUpper = imageCalculator.getImagePercentile999();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[2])) {
                double imagePercentileLower = imageCalculator.getImagePercentile03();
                double imagePercentileUpper = imageCalculator.getImagePercentile997();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[3])) {
                double imagePercentileLower = imageCalculator.getImagePercentile05();
                double imagePercentileUpper = imageCalculator.getImagePercentile995();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[4])) {
                double imagePercentileLower = imageCalculator.getImagePercentile1();
                double imagePercentileUpper = imageCalculator.getImagePercentile99();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[5])) {
                double imagePercentileLower = imageCalculator.getImagePercentile2();
                double imagePercentileUpper = imageCalculator.getImagePercentile99();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[6])) {
                double imagePercentileLower = imageCalculator.getImagePercentile3();
                double imagePercentileUpper = imageCalculator.getImagePercentile99();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[7])) {
                double imagePercentileLower = imageCalculator.getImagePercentile4();
                double imagePercentileUpper = imageCalculator.getImagePercentile98();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[8])) {
                double imagePercentileLower = imageCalculator.getImagePercentile5();
                double imagePercentileUpper = imageCalculator.getImagePercentile95();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[9])) {
                double imagePercentileLower = imageCalculator.getImagePercentile10();
                double imagePercentileUpper = imageCalculator.getImagePercentile90();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            else if (comboBoxSelection.equals(dChangeItems[10])) {
                double imagePercentileLower = imageCalculator.getImagePercentile16();
                double imagePercentileUpper = imageCalculator.getImagePercentile84();
                stretchState.setInitialStretchLimits(imagePercentileLower, imagePercentileUpper);
            }
            // The limits are read back from the state rather than from the percentiles, so the
            // fields show exactly what the state holds.
            stretchMin = stretchState.getStretchMin();
            stretchMax = stretchState.getStretchMax();
            scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
            if (scientificNotationFlag == 0) {
                String fd = FormatUtilities.getFormatDescriptor(stretchMin, "%+11");
                text7.setText(String.format(fd, stretchMin));
                String fd2 = FormatUtilities.getFormatDescriptor(stretchMax, "%+11");
                text8.setText(String.format(fd2, stretchMax));
            }
            else {
                text7.setText(String.format("%+11.4e", stretchMin));
                text8.setText(String.format("%+11.4e", stretchMax));
            }
            // Sliders return to 0 and 100 so they again span the whole new base range.
            rangeMin.setValue(RMIN_INIT);
            rangeMin.revalidate();
            rangeMax.setValue(RMAX_INIT);
            rangeMax.revalidate();
            imageCalculator.calcImageHistogram(stretchMin, stretchMax);

            refresh("FitsImageViewer:handleComboBoxChange");
        }

    } // End of handleComboBoxChange() method

    /**
     * Fills each display property that is absent with a default, leaves existing values untouched
     * and saves the properties only when something was added, so a user's settings survive. A
     * ColorTable is built once all defaults are in place.
     */
    private void imageDisplayParameterInitialization() {
        boolean resetProperties = false;

        int darkGrayLevel = 25;
        int lightGrayLevel = 230;


        // Initialize blank color
        String s = "grayScaleTableBlankPixelColorRed";
        // Gray-scale blank pixels default to red 51, green 102, blue 255; false-color blank pixels
        // default to dark gray 25, 25, 25.
        String v = String.format("%d", 51);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "grayScaleTableBlankPixelColorGreen";
        v = String.format("%d", 102);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "grayScaleTableBlankPixelColorBlue";
        v = String.format("%d", 255);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "falseColorTableBlankPixelColorRed";
        v = String.format("%d", darkGrayLevel);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "falseColorTableBlankPixelColorGreen";
        v = String.format("%d", darkGrayLevel);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "falseColorTableBlankPixelColorBlue";
        v = String.format("%d", darkGrayLevel);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize saturated-pixel color
        s = "grayScaleTableSaturatedPixelColorRed";
        // Gray-scale saturated pixels default to pure red 255, 0, 0; false-color saturated pixels
        // default to light gray 230, 230, 230.
        v = String.format("%d", 255);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "grayScaleTableSaturatedPixelColorGreen";
        v = String.format("%d", 0);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "grayScaleTableSaturatedPixelColorBlue";
        v = String.format("%d", 0);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "falseColorTableSaturatedPixelColorRed";
        v = String.format("%d", lightGrayLevel);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "falseColorTableSaturatedPixelColorGreen";
        v = String.format("%d", lightGrayLevel);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        s = "falseColorTableSaturatedPixelColorBlue";
        v = String.format("%d", lightGrayLevel);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize color-table mode
        s = "displayMode";
        v = "gray scale";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize color-table type
        s = "colorTableType";
        v = "rainbow";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize dynamic range
        s = "dynamicRange";
        // The default of 1.000 matches the dynamic-range slider's initial value of 100 divided by
        // 100.
        v = String.format(Locale.ROOT, "%.3f", 1.0);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize saturation level
        s = "saturationLevel";
        // The default saturation level is close to Double.MAX_VALUE; Locale.ROOT keeps a dot as
        // the decimal separator.
        v = String.format(Locale.ROOT, "%.6e", 1.79769e308);
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize display-level type
        s = "displayLevelType";
        v = "inverted";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize display stretch
        s = "displayStretch";
        v = "logarithmic";
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize scientific-notation control
        s = "scientificNotationFlag";
        v = "0";   // default is decimal notation
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }
        // Initialize sky-coordinates units
        s = "skyCoordinatesUnits";
        v = "sexagesimal";   // default is sexagesimal
        if (properties.getProperty(s) == null) {
            properties.setProperty(s, v);
            resetProperties = true;
        }

        // Save properties
        if (resetProperties) {
            // Saved only when a default was added, so opening a viewer with complete settings
            // writes nothing back.
            Thoth.setProperties(properties);
        }

        // The ColorTable is built once the colour and mode properties are guaranteed to exist.
        System.out.printf("FitsImageViewer.imageDisplayParameterInitialization(): Constructing ColorTable...\n");
        new ColorTable(thoth);
        System.out.printf("FitsImageViewer.imageDisplayParameterInitialization(): Finished constructing ColorTable...\n");

    }  // End of imageDisplayParameterInitialization() method

    public JScrollBar getHorizontalScrollBar() { return hScrollBar; }

    //  Return vertical scrollbar object
    public JScrollBar getVerticalScrollBar() { return vScrollBar; }

    //Return scrollpane object
    public JScrollPane getScrollPane() { return jScrollPane; }

    /**
     * Updates the three cursor labels; the bunit parameter, not the field, supplies the unit text,
     * and the value's notation follows the current scientificNotationFlag property.
     */
    public void setRealtimeCursorQuantities(int xPixel,
            int yPixel, double imagePixelDatum, String bunit, String skyCoordsString) {

        pixelCoordsLabel.setText(String.format("Pixel (X, Y) = %d, %d", xPixel, yPixel));
        skyCoordsLabel.setText(String.format("(R.A., Dec.) = %s", skyCoordsString));
        scientificNotationFlag = Integer.valueOf(properties.getProperty("scientificNotationFlag"));
        if (scientificNotationFlag == 0) {
            String fd = FormatUtilities.getFormatDescriptor(imagePixelDatum,"%+");
            // The descriptor from FormatUtilities is spliced into the format string, and the value
            // and unit are then passed as its arguments.
            pixelValueLabel.setText(String.format("Pixel value = " + fd + " %s", imagePixelDatum, bunit));
        }
        else {
            pixelValueLabel.setText(String.format("Pixel value = %+11.4e %s", imagePixelDatum, bunit));
        }
    }
    /**
     * Listens on the scroll pane; only movement, entry and exit do anything, the other callbacks
     * are empty.
     */
    private class MouseHandler implements MouseListener, MouseMotionListener {
        /**
         * Mouse coordinates arrive relative to the scroll pane. The viewport's place inside its
         * border is taken off and the scroll bar values are added to reach magnified-image
         * coordinates, and the result is divided by MAG to get image pixels.
         */
        public void mouseMoved(MouseEvent event) {
            // ypos, xpos must be precisely calculated wrt magnification mapping
            // from full-size image to magnified image...
            int xsb = hScrollBar.getValue();
            int ysb = vScrollBar.getValue();
            int mouseX = event.getX() - jScrollPane.getViewport().getX();
            int mouseY = event.getY() - jScrollPane.getViewport().getY();
            int cursorX = mouseX + xsb;
            int cursorY = mouseY + ysb;
            // Example with MAG 5, mouse 37 pixels into the viewport and scroll value 100: cursorX
            // 137 gives column 27 and X pixel 28; with nSide2 200 and cursorY 0, row 199 gives Y
            // pixel 200, so the top of the view is the last image row.
            int jcenter = cursorX / MAG;
            int icenter = nSide2 - 1 - (cursorY / MAG);
            int xPixel = jcenter + 1;
            int yPixel = icenter + 1;

            // Positions past the image edge, including the area outside a small magnified image,
            // reset the labels to N/A and the default cursor.
            if (xPixel < 1 || xPixel > nSide1 ||
                    yPixel < 1 || yPixel > nSide2) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                pixelCoordsLabel.setText("Pixel (X, Y) = N/A, N/A");
                skyCoordsLabel.setText("(R.A., Dec.) = N/A, N/A");
                pixelValueLabel.setText("Pixel value = N/A");
            } else {
                // Units are re-read on every move so a change in the settings applies without
                // reopening the viewer.
                skyCoordsUnitsFlag = 0;
                if (properties.getProperty("skyCoordinatesUnits").equals("sexagesimal")) {
                    skyCoordsUnitsFlag = 1;
                }
                String skyCoordsString = wcs.computeRaAndDec(xPixel, yPixel, skyCoordsUnitsFlag);
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                // The panel is indexed with zero-based row then column, one less than the
                // displayed Y and X.
                double imagePixelDatum = fitsImagePanel.getImagePixelDatum(icenter, jcenter);
                setRealtimeCursorQuantities(xPixel, yPixel, imagePixelDatum, bunit, skyCoordsString);
            }
        }

        public void mouseClicked(MouseEvent event) {
        }
        public void mouseDragged(MouseEvent event) {
        }
        public void mousePressed(MouseEvent event) {
        }
        public void mouseReleased(MouseEvent event) {
        }
        public void mouseEntered(MouseEvent event) {
            // Entering the image area also reformats the bound fields in case the notation setting
            // changed elsewhere.
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            reformatStretchValues();
        }
        /**
         * Leaving the scroll pane restores the default cursor.
         */
        public void mouseExited(MouseEvent event) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Writes the image name, the time the file was opened and the header cards to a header file of
     * this viewer's own in the hidden directory. displayFitsHeader reads this file.
     */
    private void writeFitsHeaderFile(List<String> cards) {

        System.out.printf("FitsImageViewer.writeFitsHeaderFile()...\n");
        /*  Set up output-file directories, etc.  */
        String slash = System.getProperty("file.separator");
        System.out.printf("FitsImageViewer.writeFitsHeaderFile(): slash=%s\n", slash);
        String hiddenDir = thoth.getHiddenDir();
        System.out.printf("FitsImageViewer.writeFitsHeaderFile(): hiddenDir=%s\n", hiddenDir);
        // The static counter makes the name unique per viewer: the third viewer built in the JVM
        // writes fitsHdr3.txt. The count advances even when the file cannot be opened.
        fitsHdrFile = hiddenDir + slash + "fitsHdr" + (++fitsHdrFileCount) + ".txt";
        System.out.printf("FitsImageViewer.writeFitsHeaderFile(): fitsHdrFile=%s\n", fitsHdrFile);

        Formatter output = openFitsHdrFile(fitsHdrFile);
        // If the file cannot be created nothing is written; fitsHdrFile still names it, and
        // deleteFitsHdrFile then finds no file to delete.
        if (output == null) {
            return;
        }
        output.format("Image_file = %s\n", fitsImageFile);
        Date dateFitsHdrFileOpened = new Date();
        output.format("Date_time = %s\n", String.format("%s", dateFitsHdrFileOpened.toString()));
        if (cards != null) {
            int nCards = cards.size();
            if (nCards > 0) {
                // The delimiter is 80 backslashes; the format "\\%s\n" adds one more, so each
                // delimiter line is 81 backslashes, and two such lines open and two close the card
                // block.
                final int n = 80;
                char[] chars = new char[n];
                Arrays.fill(chars,  '\\');
                String delimiter = new String(chars);
                output.format(String.format("\\%s\n", delimiter));
                output.format(String.format("\\%s\n", delimiter));
                Iterator it = cards.iterator();
                // Matches a card starting with END, some whitespace and at least one more
                // character, so a padded END card matches but a bare "END" does not.
                Pattern kw = new Pattern("^END\\s+.+");
                int j = 0;
                while (it.hasNext()) {
                    String t = (String) it.next();
                    // Replace % with percent to avoid
                    // java.util.UnknownFormatConversionException
                    String s = t.replaceAll("%", "percent");
                    try {
                        output.format(s + "\n");
                    }
                    catch(UnknownFormatConversionException ufce) {
                        System.out.println("UnknownFormatConversionException raised for s = " + s);
                    }
                    j++;
                    // If multiple "END" cards ...
                    Matcher m = kw.matcher(s);
                    // A delimiter separates the headers when an END card is not the last card;
                    // none is added after the final card because the closing delimiters follow.
                    if (m.matches() && j != cards.size()) {
                        output.format(String.format("\\%s\n", delimiter));
                    }
                }
                output.format(String.format("\\%s\n", delimiter));
                output.format(String.format("\\%s\n", delimiter));
                output.format("\n");
            }
        }
        // The Formatter is closed so the text is flushed before FitsHeaderViewer reads the file.
        closeFitsHdrFile(output);
    }

    /**
     * Formatter(String) creates the file or truncates an existing one; on failure the error is
     * printed and null is returned, which callers must check.
     */
    private Formatter openFitsHdrFile(String file) {
        Formatter output = null;
        try {
            output = new Formatter(file);
        }
        catch(SecurityException sException) {
            System.err.printf("Security: Error opening %s\n", file );
        }
        catch(FileNotFoundException fnfException) {
            System.err.printf("Not Found: Error opening %s\n", file);
        }
        return output;
    }

    private void closeFitsHdrFile(Formatter output) {
        if (output != null) {
            output.close(); // close file
        }
    }

    /**
     * Removes the header file only if it exists and can be written; the outcome is only printed,
     * and nothing is thrown.
     */
    private void deleteFitsHdrFile() {
        /* Delete the temporary header file, if it exists and is writable */
        File f = new File(fitsHdrFile);
        if (f.exists() && f.canWrite()) {
            boolean success = f.delete();
            if (!success) {
                System.out.println("Could not delete " + fitsHdrFile);
            }
            else {
                System.out.println("Successfully deleted " + fitsHdrFile);
            }
        }
    }

    /**
     * Keeps one header window per viewer: the previous window is hidden and disposed before a new
     * one is opened on fitsHdrFile at 900 by 800.
     */
    private void displayFitsHeader() {

        String docTitle;

        if (hdrPanel != null) {
            hdrPanel.setVisible(false);
            hdrPanel.getFrame().dispose();
        }
        docTitle = "FITS Header";
        hdrPanel = new FitsHeaderViewer(this, thoth, fitsHdrFile, docTitle, 900, 800);
        hdrPanel.createAndShowGUI();
    }

    /**
     * Replaces the color-table legend in place: the old panel is removed and the new one inserted
     * at index 1, its original row, then the panel is re-laid out and repainted.
     */
    public void changeColorTablePanel() {
        stretchControlPanel.remove(colorTablePanel);
        colorTablePanel = new FitsImageColorTablePanel(thoth, this);
        colorTablePanel.resetBackground();
        colorTablePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory
                        .createTitledBorder("Color Table")));
        stretchControlPanel.add(colorTablePanel, 1);
        stretchControlPanel.revalidate();
        stretchControlPanel.repaint();
    }

    /**
     * The source string is used only in the log line; every control change funnels through here to
     * re-lay out and redraw the image, the legend and this panel.
     */
    public void refresh(String source) {
        System.out.printf("Calling FitsImageViewer.refresh: source = %s\n", source);
        fitsImagePanel.revalidate();
        fitsImagePanel.repaint();
        colorTablePanel.resetBackground();
        revalidate();
        // The image is reloaded after the layout passes above, and this panel is repainted last.
        fitsImagePanel.reloadImageDisplay(0);
        repaint();
    }

}  // End of FitsImageViewer class
