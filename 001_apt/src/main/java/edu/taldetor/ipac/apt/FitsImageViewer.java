/*
 * Builds a Swing panel that shows one FITS image in a scroll pane, with controls for
 * magnification, stretch, color table and a readout of the values under the cursor. All of these
 * are driven by one shared Properties object, loaded from and saved to a preferences file in a
 * hidden directory under the user's home. The constructor computes image statistics through
 * FitsImageCalculator, picks starting stretch bounds, fills any missing preferences with defaults
 * and then builds the widgets; createAndShowGUI must run afterwards to put the frame on screen.
 * User actions reach actionPerformed and the inner listener classes, which update the properties
 * or FitsImageStretchState, keep the text fields and sliders in step, recompute the histogram for
 * the current bounds and call refresh to redraw. Closing saves the preferences and tries to delete
 * the header text file written at construction.
 */
package edu.taldetor.ipac.apt;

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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UnknownFormatConversionException;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Serves as the ActionListener for its own buttons, radio buttons and combo box, and dispatches on
 * the action-command string, so a new control must use a command that actionPerformed tests for.
 */
public class FitsImageViewer extends JPanel implements ActionListener {
   private int skyCoordsUnitsFlag = 0;        // 0 ==> decimal, 1 ==> sexagesimal

   /**
    * Zero selects the fixed-point text produced through FormatUtilities; any other value selects
    * %+11.4e. It is re-read from the "scientificNotationFlag" property before each formatting
    * step, so a change made to the properties elsewhere shows at the next update.
    */
   private int scientificNotationFlag = 0; 

   /**
    * Unit text appended to cursor pixel values and stretch-bound labels, and passed to the
    * histogram plot.
    */
   private String bunit;

   /**
    * Action commands of the four magnification radio buttons; actionPerformed compares against
    * these same constants to choose MAG 1, 5, 10 or 20.
    */
   private static final String radio1String = "1x";
   private static final String radio2String = "5x";
   private static final String radio3String = "10x";
   private static final String radio4String = "20x";
   private static final String DEFAULTTITLE = "Surface brightness";
   /**
    * Static, so every viewer shares it; getDefaultTitle is the only reader in this class.
    */
   private static String defaultTitle = DEFAULTTITLE;
   /**
    * Fallback when the "dynamicRange" property is missing or is not a number.
    */
   private final double dynamicRangeDefault = 1.0;   

   private int fontSize = 13;

   public  FitsImagePanel fitsImagePanel;
   /**
    * Passed to FitsImagePanel at construction and carried through each changeMagnification call.
    */
   private int SIZE = 500;

   // Magnification.
   private int MAG = 1;
   /**
    * Magnification in force before the latest change; changeMagnification(int, int) divides the
    * viewport center by it to find which image pixel to keep centered, so it must be recorded
    * before MAG is overwritten.
    */
   private int oldMag = 1;

   /**
    * Used here only in the file label, formatted as "[hdu:count; ...]".
    */
   private int numberOfHeaders;
   private int hduNumberLoaded;
   private double dynamicRange;

   /**
    * Per-viewer text copy of the header cards, written by writeFitsHeaderFile and opened by
    * FitsHeaderViewer.
    */
   private String fitsHdrFile = null;
   /**
    * Static counter shared by all viewers in the JVM and pre-incremented by each constructor, so
    * the first viewer writes fitsImageViewerHdr1.txt, the second fitsImageViewerHdr2.txt, and two
    * open viewers never write the same header file.
    */
   private static int fitsHdrFileCount = 0;
   private String fitsImageViewerPreferencesFile = null;
   private String hiddenDir;
   private String slash;

   private JFrame frame;

   private JButton close;
   private JButton refresh;
   
   private JButton blankColorButton;
   private JButton saturationSettingsButton;
   private JSpinner spinner;
   private JRadioButton radio1;
   private JRadioButton radio2;
   private JRadioButton radio3;
   private JRadioButton radio4;

   /**
    * The single preference store; other panels reach it through getProperties and setProperties,
    * so they read and change the same values this class formats with.
    */
   private Properties properties;

   /**
    * Current stretch bounds in BUNIT, copied from FitsImageStretchState after each change and
    * shown in text7 (lower) and text8 (upper).
    */
   private double stretchMin;
   private double stretchMax;
   private JTextField text8;
   private JTextField text7;

   private MouseHandler mouseHandler;
   
   private FitsHeaderViewer hdrPanel;

   // Icon for dialogs.
   private ImageIcon icon = APT.icon;

   // Stretch-range options for the combo box.
   private static final String[] dChangeItems = {"Min./Max. Stretch", "0.1%/99.9%", "0.3%/99.7%", 
                                                 "0.5%/99.5%", "1%/99%", "2%/99%", "3%/99%", "4%/98%", 
                                                 "5%/95%", "10%/90%", "16%/84%"};

   /**
    * Slider ranges in percent. Both range sliders run from 0 to 100 and start at the full range.
    * The dynamic-range slider counts hundredths from 0 to 500, so its starting value of 100 means
    * 1.0.
    */
   private static final int RMIN_MIN = 0;
   private static final int RMIN_MAX = 100;
   private static final int RMIN_INIT = 0;
   private static final int RMAX_MIN = 0;
   private static final int RMAX_MAX = 100;
   private static final int RMAX_INIT = 100;
   private static final int DR_MIN = 0;
   private static final int DR_MAX = 500;
   private static final int DR_INIT = 100;

   private int colorTableLegendSizeX;
   private int colorTableLegendSizeY;

   /**
    * nSide1 is the column count tested against X and nSide2 the row count; screen Y is flipped
    * against nSide2 when mapping to image rows.
    */
   private int nSide1;
   private int nSide2;

   /**
    * Stays 0 when no WCS object is given; only a positive value adds the sky-coordinate label and
    * leads to calls of computeRaAndDec.
    */
   private int wcsMethod;

   private String fitsImageFile;

   private JLabel stretchTypeLabel;
   private JLabel dynamicRangeLabel;

   private JLabel pixelCoordsLabel;
   private JLabel skyCoordsLabel;
   private JLabel pixelValueLabel;

   private JComboBox dChange;
   private JSlider rangeMin;
   private JSlider rangeMax;
   private JSlider dynamicRangeSlider;

   private JOptionPane helpDialog;

   /**
    * Holds the base bounds and the slider fractions; stretchMin and stretchMax are read back from
    * it after slider and combo-box changes.
    */
   private FitsImageStretchState stretchState;
   private FitsImageCalculator imageCalculator;

   private JButton colorTableTypeButton;
   private FitsImageColorTablePanel colorTablePanel;
   private JButton imageHistogramButton;
   private JPanel stretchControlPanel;
   private JScrollPane jScrollPane;
   /**
    * Captured once after the scroll pane is built; changeMagnification and mouseMoved read their
    * values as the pixel offset of the view's top-left corner.
    */
   private JScrollBar hScrollBar;
   private JScrollBar vScrollBar;
   /**
    * Null until the matching settings button is first pressed; kept so that a second press can
    * dispose the earlier window before opening a new one.
    */
   private FitsImageSaturationSettingsPanel fitsImageSaturationSettingsPanel = null;
   private FitsImageBlankSettingsPanel fitsImageBlankSettingsPanel = null;
   private PsfPhotometryFluxPanel psfPhotometryFluxPanel;

   private WCS wcs;

// ----------------------------------------------------------------------------
// FitsImageViewer(): Constructor method.
// ----------------------------------------------------------------------------
   public FitsImageViewer(PsfPhotometryFluxPanel psfPanel, String fileName, 
                          int side1, int side2, float[][] pixelData,
                          String bunitValue, int hduNumber, int headerCount,
                          List<String> fitsCards, WCS wcsIn) {

      // Local variables.
      String s;
      String homeDir;
      double imageAverage, imageScale, imDelta1, imDelta2;

      // Initialize global variables.
      psfPhotometryFluxPanel = psfPanel;
      fitsImageFile = fileName;
      nSide1 = side1;
      nSide2 = side2;
      // The same pixel array reference is handed to FitsImageCalculator and later to
      // FitsImagePanel.
      float[][] imageData = pixelData;
      bunit = bunitValue;
      hduNumberLoaded = hduNumber;
      numberOfHeaders = headerCount;

      List<String> cards = fitsCards;
      wcs = wcsIn;

   // Retrieve user's "home" directory from system properties.
      slash = System.getProperty("file.separator");
      homeDir = System.getProperty("user.home");

   // Directory for .AperturePhotometryTool.
      hiddenDir = homeDir + slash + ".AperturePhotometryTool";
      // The hidden directory is not created here; if it is absent, opening the header file fails
      // and writeFitsHeaderFile returns without writing, and no preferences file is found to load.
      System.out.printf("hiddenDir=%s\n",hiddenDir);

   // FITS header file name.
      fitsHdrFile = hiddenDir + slash + "fitsImageViewerHdr" + (++fitsHdrFileCount) + ".txt";
      System.out.printf("fitsHdrFile=%s\n",fitsHdrFile);
      
      fitsImageViewerPreferencesFile = hiddenDir + slash + "fitsImageViewer.pref";
      System.out.printf("fitsImageViewerPreferencesFile=%s\n",fitsImageViewerPreferencesFile);
  
   // Get WCS method.
      wcsMethod = 0;
      // A null WCS leaves wcsMethod at 0, which hides sky coordinates in both the layout and the
      // mouse readout.
      if(wcs != null) {
         wcsMethod = wcs.getMethod();
      }
      System.out.printf("-----> wcs.getMethod() = %d\n", wcsMethod);

   // Create FITS-header file.
      if (cards != null) {
         // Written before any widget exists, so the Header button can open it later; skipped
         // entirely when no cards are passed.
         writeFitsHeaderFile(cards);
      }

   // Load properties.
      properties = new Properties(); 
      File file = new File(fitsImageViewerPreferencesFile);
      // Without a saved preferences file the properties stay empty at this point, and
      // imageDisplayParameterInitialization supplies every default.
      if(file.exists()) {
         loadPreferences(fitsImageViewerPreferencesFile);
      }

   // Initialize the dynamic range if necessary.
      s = properties.getProperty("dynamicRange");
      // Read before the defaults are filled in. A missing key makes Double.valueOf throw
      // NullPointerException and unreadable text throws NumberFormatException; both give 1.0. The
      // value is then written back with Locale.ROOT, so the later default check finds the key
      // present and the text always uses '.' as the decimal point.
      try {
         dynamicRange = Double.valueOf(s); 
      }
      catch (NullPointerException npException) {
         dynamicRange = dynamicRangeDefault;
      }
      catch (NumberFormatException nfException) { 
         dynamicRange = dynamicRangeDefault;
      }
      properties.setProperty("dynamicRange",String.format(Locale.ROOT,"%f",dynamicRange));

   // Construct instances of other FITS-image-viewer classes.
      imageCalculator = new FitsImageCalculator(nSide1, nSide2, imageData);
      // Extrema and stretch statistics must be computed before FitsImageStretchState is built from
      // the calculator and before the percentile getters below are read.
      imageCalculator.calcImageExtrema();
      imageCalculator.calcImageStretchStatistics();
      stretchState = new FitsImageStretchState(imageCalculator);

   // Initialize image display parameters if necessary.
      System.out.printf("-----> Calling imageDisplayParameterInitialization()...\n");
      // Must run before the Integer.valueOf and equals calls on properties just below, which would
      // throw on a missing key.
      imageDisplayParameterInitialization();
      System.out.printf("-----> Returning from imageDisplayParameterInitialization()...\n");

   // Retrieve scientific-notation flag.
      scientificNotationFlag = Integer.valueOf(
                               properties.getProperty("scientificNotationFlag")).intValue();
      System.out.printf("-----> scientificNotationFlag = %d...\n", scientificNotationFlag);

   // Initialize sky coordinates units flag.
      skyCoordsUnitsFlag = 0;
      // equals is called on the stored value, so on a fresh start it is the default filled in
      // above that keeps this from failing.
      if (properties.getProperty("skyCoordinatesUnits").equals("sexagesimal")) {
         skyCoordsUnitsFlag = 1;
      }
      System.out.printf("-----> skyCoordsUnitsFlag = %d...\n", skyCoordsUnitsFlag);

   // Now determine lower and upper bounds for image stretches.
      imageAverage = imageCalculator.getImageAverage();
      imageCalculator.getImageStdDev();
      imageCalculator.getImageMedian();
      imageScale = imageCalculator.getImageScale();

      double imagePercentile1 = imageCalculator.getImagePercentile1();
      double imagePercentile99 = imageCalculator.getImagePercentile99();
      double imagePercentile03 = imageCalculator.getImagePercentile03();
      double imagePercentile997 = imageCalculator.getImagePercentile997();

      System.out.printf("-----> imageAverage = %f\n", imageAverage);

      // Chooses between two percentile pairs by comparing the 1%–99% spread with six times the
      // image scale. Example: percentiles of 10 and 50 give imDelta1 = 40; a scale of 8 gives
      // imDelta2 = 48 > 40, so the wider 0.3%/99.7% pair is used; a scale of 5 gives 30 and keeps
      // 1%/99%.
      imDelta1 = imagePercentile99 - imagePercentile1;
      imDelta2 = 6.*imageScale;

      if(imDelta2 > imDelta1) {
         stretchMin = imagePercentile03;                   
         stretchMax = imagePercentile997;              
      }
      else {
         stretchMin = imagePercentile1;
         stretchMax = imagePercentile99;
      }

   // If necessary, just use the image min. and max for the stretch.     
      if (stretchMax - stretchMin < 1.e-6) {
         stretchMin = imageCalculator.getImageMin();
         stretchMax = imageCalculator.getImageMax();
      }

      // Sets the base range and then applies fractions 0.0 and 1.0, so the whole base range is
      // displayed, matching the sliders' starting values of 0 and 100.
      stretchState.setStretchMinBase(stretchMin);
      stretchState.setStretchMaxBase(stretchMax);
      stretchState.recomputeStretchMin(0.0);
      stretchState.recomputeStretchMax(1.0);

      System.out.printf("-----> Calling imageCalculator.calcImageHistogram...\n");
      // The histogram starts on the same bounds as the display; each later change of bounds
      // recomputes it the same way before redrawing.
      imageCalculator.calcImageHistogram(stretchMin, stretchMax);

      System.out.printf("-----> Constructing FitsImagePanel object...\n");
      fitsImagePanel = new FitsImagePanel(this,SIZE,MAG,nSide1,nSide2,imageData);

   // Label showing the input file, HDU numbers and image dimensions.
      String filenameLabelCopy = String.format("%s [%d:%d; %dx%d]", 
                                               fitsImageFile, 
                                               hduNumberLoaded, 
                                               numberOfHeaders,
                                               nSide1, 
                                               nSide2);                               
 
      // Example: HDU 1 of 3 in a 512 by 400 image gives "image.fits [1:3; 512x400]".
      JLabel filenameLabel = new JLabel(filenameLabelCopy);     

      filenameLabel.setBorder (   BorderFactory.createCompoundBorder(
                                  BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                  BorderFactory.createTitledBorder("Input File")));

   // 1st sub-panel.
   // 3 panes in 1 row. [GridLayout(row, cols)]
      JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 0, 0));

   // Button to display FITS header in a scrolled window.

      JButton fitsHdrButton = new JButton("Header");
      fitsHdrButton.setFont (new Font(null, Font.PLAIN, fontSize));
      fitsHdrButton.setToolTipText("Show header of FITS image.");
      fitsHdrButton.setActionCommand("fitshdr");
      fitsHdrButton.addActionListener(this);
      buttonPanel.add(fitsHdrButton);

      // Refresh button.
      refresh = new JButton("Refresh");
      refresh.setToolTipText("Refresh window if image does not display.");
      refresh.setActionCommand("refresh");
      refresh.addActionListener(this);
      buttonPanel.add(refresh);

      // Close button.
      close = new JButton("Close");
      close.setToolTipText("Close window.");
      close.setActionCommand("close");
      close.addActionListener(this);
      buttonPanel.add(close);

   // 2nd sub-panel.
   // Values under cursor: pixel coordinates, sky coordinates and pixel value. 
      JPanel cursorPanel = new JPanel(new GridLayout(3, 1, 0, 0));

   // Pixel coordinates.
      pixelCoordsLabel = new JLabel("Pixel (X, Y) = N/A, N/A");
      cursorPanel.add(pixelCoordsLabel);

   // Sky coordinates.
      skyCoordsLabel = new JLabel("(R.A., Dec.) = N/A, N/A");
 
      // Without WCS this label is never added, so the three-row grid holds only the pixel
      // coordinates and the pixel value.
      if (wcsMethod > 0) {
         cursorPanel.add(skyCoordsLabel);
      }

   // Pixel value.
      pixelValueLabel = new JLabel("Pixel value = N/A");
      cursorPanel.add(pixelValueLabel);

      cursorPanel.setBorder (   BorderFactory.createCompoundBorder(
                                BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                BorderFactory.createTitledBorder("VALUES UNDER CURSOR")));
 
      // Image magnification and contrast controls.
      stretchControlPanel = createStretchControlsPanel();
      // createStretchControlsPanel, called just above, builds its text fields and stretch label
      // from stretchMin, stretchMax, scientificNotationFlag and the displayStretch property, so
      // all of these must already be set.
      stretchControlPanel.setBorder (   BorderFactory.createCompoundBorder(
                                        BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                        BorderFactory.createTitledBorder("IMAGE DISPLAY & STRETCH CONTROLS Display")));

      // jScrollPane with render panel.
      jScrollPane = new JScrollPane(fitsImagePanel, 
                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

      hScrollBar = jScrollPane.getHorizontalScrollBar();
      vScrollBar = jScrollPane.getVerticalScrollBar();

      // Add a mouse handler to control mouse motion.
      mouseHandler = new MouseHandler();
      // The listeners sit on the scroll pane; mouseMoved adds the scroll-bar values to the event
      // position to reach image-panel coordinates.
      jScrollPane.addMouseListener(mouseHandler);
      jScrollPane.addMouseMotionListener(mouseHandler);

      // Specify minimum size.
      jScrollPane.setMinimumSize(new Dimension(50,100));

      // Perform initialization.
      fitsImagePanel.initialize();

      // Set up layout.
      GridBagLayout gridbag = new GridBagLayout();
      // The left column (gridx 0) stacks the cursor values at row 0, the stretch controls over
      // rows 1–4 and the buttons at row 6. The scroll pane spans columns 1–2 over rows 0–5, with
      // the file label under it at row 6. One constraints object is reused, so each block
      // overwrites the fields it needs, and ipadx and ipady stay 0 throughout.
      GridBagConstraints c = new GridBagConstraints();
      setLayout(gridbag);

      // Values under cursor panel.
      c.ipadx = 0;
      c.ipady = 0;
      c.insets = new Insets(0,0,0,0);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1.;
      c.weighty = 1.;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(cursorPanel, c);
      add(cursorPanel);

      // Image magnification and stretch controls panel.
      c.insets = new Insets(0,0,0,0);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 1;
      c.gridheight = 4;
      c.weightx = 1.;
      // A weighty of 1000 against 1 for its neighbors gives this panel nearly all spare height in
      // the left column.
      c.weighty = 1000.;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(stretchControlPanel,c);
      add(stretchControlPanel);

      // Button panel.
      c.insets = new Insets(0,0,0,0);
      c.fill = GridBagConstraints.HORIZONTAL; 
      c.gridx = 0;
      c.gridy = 6;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1.;
      c.weighty = 1.;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(buttonPanel,c);
      add(buttonPanel);       

      // JScrollpane.
      c.insets = new Insets(10,10,10,10);
      c.fill = GridBagConstraints.BOTH; 
      c.gridx = 1;
      c.gridy = 0;
      c.gridwidth = 2;
      c.gridheight = 6;
      // A weightx of 1000 gives nearly all extra width to the image area when the window grows.
      c.weightx = 1000.;
      c.weighty = 1.;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(jScrollPane, c);
      add(jScrollPane);

      // Label for input FITS image file.
      c.insets = new Insets(0,0,0,0);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 1;
      c.gridy = 6;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1.;
      c.weighty = 1.;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(filenameLabel, c);
      add(filenameLabel);

      // The frame is only created here; createAndShowGUI fills and shows it. The dynamic-range
      // slider is then set to dynamicRange times 100, truncated, so 2.5 becomes 250. Any value
      // other than the initial 100 fires ChangeHandler3, which stores the value and refreshes.
      frame = new JFrame("Image Viewer");

      // Repaint
      fitsImagePanel.repaint();  

      // Update dynamic range slider.
      dynamicRangeSlider.setValue((int) (dynamicRange*100.));
   }

// ----------------------------------------------------------------------------
// reformatStretchValues(): Ensure that displayed stretch-range values are
//                          consistent in format with properties value(s).
// ----------------------------------------------------------------------------
   public void reformatStretchValues() {
      // Rewrites both stretch fields from stretchMin and stretchMax in the current notation. The
      // null test skips the work when the fields have not been built yet. Called on each mouse
      // entry into the image area, so a notation change made elsewhere shows there.
      String fd, fd2;

   // Ensure that label and property values are consistent in format.
      if (text7 != null && text8 != null) {
         scientificNotationFlag = Integer.valueOf(
                                  properties.getProperty("scientificNotationFlag")).intValue();
         if (scientificNotationFlag == 0) {
            fd = FormatUtilities.getFormatDescriptor(stretchMin,"%+11");
            text7.setText(String.format(fd, stretchMin));
            fd2 = FormatUtilities.getFormatDescriptor(stretchMax,"%+11");
            text8.setText(String.format(fd2, stretchMax));
         } else {
            text7.setText(String.format("%+11.4e", stretchMin));
            text8.setText(String.format("%+11.4e", stretchMax));
         }
      }
   }

// ----------------------------------------------------------------------------
// getDefaultTitle(): Get default image-panel title.
// ----------------------------------------------------------------------------
   public static String getDefaultTitle() {
      return defaultTitle;
   }

// ----------------------------------------------------------------------------
// getFitsImagePanel(): Get FitsImagePanel instance.
// ----------------------------------------------------------------------------
   public FitsImagePanel getFitsImagePanel() {
      return fitsImagePanel;
   }

// ----------------------------------------------------------------------------
// getImageCalculator(): Get image calculator instance.
// ----------------------------------------------------------------------------
   public FitsImageCalculator getImageCalculator() {
      return imageCalculator;
   }

// ----------------------------------------------------------------------------
// createAndShowGUI(): Create and show a frame for this FITS-image viewer.
// ----------------------------------------------------------------------------
   public void createAndShowGUI() {
      // Requires a finished constructor, since the frame it fills is built there. pack lays out
      // the components, then setSize fixes the window at 1400 by 800 whatever the packed size was.
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      setOpaque(true);

      // Add content to the window.
      frame.setContentPane(this);

      // Lay out the frame.
      frame.pack();

     frame.setSize(1400,800);

      Point pointOfMainGUI, pointOfFrame;

   // Set position for frame
      pointOfMainGUI = psfPhotometryFluxPanel.getLocationOnScreen();
      // Places the window 500 pixels right of and 350 below the photometry panel's screen
      // position; getLocationOnScreen throws IllegalComponentStateException if that panel is not
      // showing.
      pointOfFrame = new Point((int) pointOfMainGUI.getX() + 500,
                               (int) pointOfMainGUI.getY() + 350);

      frame.setLocation(pointOfFrame);

      frame.setVisible(true);

      // With Close as the default button and holding focus, pressing Enter right after the window
      // opens runs the close branch of actionPerformed, which saves preferences and disposes the
      // frame.
      frame.getRootPane().setDefaultButton(close);
      close.requestFocus();
   }
    
// ----------------------------------------------------------------------------
// changeMagnification(): Change magnification of FITS image, initially with
//                        no change in scroll-bar position.
// ----------------------------------------------------------------------------
   public void changeMagnification() {

      // Reapplies the current MAG without touching oldMag, so the centering uses whatever oldMag
      // the last action left; after actionPerformed that equals MAG and the view keeps its center.
      changeMagnification(MAG, SIZE);

   }

// ----------------------------------------------------------------------------
// changeMagnification(): Change magnification of FITS image to the given
//                        value.
// ----------------------------------------------------------------------------
   public void changeMagnification(int mag) {

      // Records the outgoing value first, so the centering in changeMagnification(int, int)
      // converts from the old zoom to the new one.
      oldMag = MAG;

      MAG = mag;

      changeMagnification(MAG, SIZE);

   }
      
// ----------------------------------------------------------------------------
// changeMagnification(): Change magnification of FITS image.
// ----------------------------------------------------------------------------
   private void changeMagnification(int mag, int size) {

      // Update magnification radio buttons.
      if (MAG == 1) {
         // Only 1, 5, 10 and 20 map to a radio button; any other MAG leaves the earlier selection
         // showing.
         radio1.setSelected(true);
      }
      else if (MAG == 5) {
         radio2.setSelected(true);
      }
      else if (MAG == 10) {
         radio3.setSelected(true);
      }
      else if (MAG == 20) {
         radio4.setSelected(true);
      }

      // Horizontal and vertical scroll-bar reference positions.
      Rectangle viewportRect = jScrollPane.getViewportBorderBounds();
      // Finds the image pixel at the viewport center under oldMag, then the scroll offsets that
      // put it at the center under MAG. Example: a 400 by 300 viewport, scroll values 100 and 50,
      // oldMag 1, MAG 5 and nSide2 512 give a center of (300, 200), jcenter 300 and icenter 311;
      // the horizontal position becomes 300*5−200 = 1300 and the vertical (511−311)*5−150 = 850.
      Dimension viewportDim = viewportRect.getSize();

      double viewportWidth = viewportDim.getWidth();
      double viewportHeight = viewportDim.getHeight();

      int halfViewportWidth = (int) (viewportWidth/2.0);
      int halfViewportHeight = (int) (viewportHeight/2.0);
      int xsb = hScrollBar.getValue();
      int ysb = vScrollBar.getValue();

      int cursorX = halfViewportWidth + xsb;
      int cursorY = halfViewportHeight + ysb;

      int jcenter = cursorX/oldMag;
      int icenter = nSide2 - 1 - cursorY/oldMag;

      // The row flip in icenter is undone in vScrollBarPosition, so vertically this reduces to
      // (cursorY/oldMag)*MAG minus half the height; integer division drops any fraction of a
      // pixel.
      int hScrollBarPosition = jcenter*MAG - halfViewportWidth;
      int vScrollBarPosition = (nSide2 - 1 - icenter)*MAG - halfViewportHeight;

      // The panel is resized and redrawn before any scrolling, so the new offsets refer to the
      // enlarged or shrunk image.
      fitsImagePanel.setMagnification(mag);
      refresh("FitsImageViewer:changeMagnification");

      // Set horizontal and vertical scroll-bar positions once the
      // magnification change has been applied, so that the viewport
      // center stays on the same image pixel.
      SwingUtilities.invokeLater(new Runnable() { 

         public void run() {

               // Deferred so that the scroll bars' ranges have grown to the new panel size after
               // layout; a JScrollBar clamps setValue to its current range, so setting the values
               // at once could cut them to the old maximum.
               hScrollBar.setValue(hScrollBarPosition);
               vScrollBar.setValue(vScrollBarPosition);

         }  
      });  
      
   }
   
// ----------------------------------------------------------------------------
// getMagnification(): Get the FITS image-display magnification.
// ----------------------------------------------------------------------------
   public int getMagnification() {
      return MAG;
   } 

// ----------------------------------------------------------------------------
// actionPerformed(): Handle responses to user menu-item picks and other  
//                    interactive events.
// ----------------------------------------------------------------------------
   public void actionPerformed (ActionEvent evt) {

      // Magnification in the earlier state.
      oldMag = MAG;

      // Process update type.
      if (evt.getActionCommand().equals("close")) {
         // Close first saves the preferences, then tries to delete this viewer's header text file,
         // then disposes the frame.
         savePreferences();
         deleteFitsHdrFile();
         frame.dispose();
      } else if(evt.getActionCommand().equals("refresh")) {
         refresh("FitsImageViewer:refreshButton");
      } else if (evt.getActionCommand().equals("fitshdr")) {
         displayFitsHeader();
      } else if (evt.getActionCommand().equals(radio1String)) { 
         // Each magnification branch sets MAG before calling changeMagnification; oldMag was
         // already set to the previous MAG at the top of this method, which the centering relies
         // on.
         MAG = 1;
         changeMagnification(MAG, SIZE);
      } else if (evt.getActionCommand().equals(radio2String)) { 
         MAG = 5;
         changeMagnification(MAG, SIZE);
      } else if (evt.getActionCommand().equals(radio3String)) {
         MAG = 10;
         changeMagnification(MAG, SIZE);
     } else if (evt.getActionCommand().equals(radio4String)) {
         MAG = 20;
         changeMagnification(MAG, SIZE);
      } else if (evt.getActionCommand().equals("setStretch")) {
         setStretch();
      } else if (evt.getActionCommand().equals("colorTableType")) {
         // Cycles gray scale, then rainbow false color, then cubehelix false color, then back to
         // gray scale. The gray-scale step leaves colorTableType as it was, and the next press
         // resets it to rainbow. The defaults set at construction keep both values non-null for
         // the equals calls.
         String s = properties.getProperty("displayMode");
         String t = properties.getProperty("colorTableType");
      
      if(s.equals("gray scale")) {
         properties.setProperty("displayMode", "false color");
         // default false-color is rainbow
         properties.setProperty("colorTableType", "rainbow");
     } 
     else if(s.equals("false color") && t.equals("rainbow")){
         properties.setProperty("displayMode", "false color");
         properties.setProperty("colorTableType", "cubehelix");
     }
     
     else {
         properties.setProperty("displayMode", "gray scale");
      }

         // The legend panel is rebuilt, not updated, and then the image is redrawn with the new
         // table.
         changeColorTablePanel();
         refresh("FitsImageViewer:actionPerformed:colorTableType");
      } else if (evt.getActionCommand().equals("invertColorTable")) {

           // Toggles between "normal" and "inverted"; any value other than "normal" becomes
           // "normal".
           String t = properties.getProperty("displayLevelType");

         if (t.equals("normal")) {
            properties.setProperty("displayLevelType", "inverted");

         } else {
            properties.setProperty("displayLevelType", "normal");
         }
         refresh("FitsImageViewer:actionPerformed:invertColorTable");
      } else if (evt.getActionCommand().equals("blankSettings")) {

         // Close panel if it is already open.
         if (fitsImageBlankSettingsPanel != null) {
            // Keeps one blank-settings window at a time: an earlier one is hidden and its frame
            // disposed before a new one is built with this viewer.
            fitsImageBlankSettingsPanel.setVisible(false);
            fitsImageBlankSettingsPanel.frameDispose();	
         }

         // Construct new instance of blank-pixel settings panel.
         fitsImageBlankSettingsPanel = new FitsImageBlankSettingsPanel(this);

         // Create and display the GUI.
         fitsImageBlankSettingsPanel.createAndShowGUI();
      } else if (evt.getActionCommand().equals("saturationSettings")) {

         // Close panel if it is already open.
         if (fitsImageSaturationSettingsPanel != null) {
            fitsImageSaturationSettingsPanel.setVisible(false);
            fitsImageSaturationSettingsPanel.frameDispose();	
         }

         // Construct new instance of image saturated-pixel panel.
         fitsImageSaturationSettingsPanel = new FitsImageSaturationSettingsPanel(this);
         // Create and display the GUI.
         fitsImageSaturationSettingsPanel.createAndShowGUI();
      } else if (evt.getActionCommand().equals("stretchType")) {
       // Change stretch type.
         if(properties.getProperty("displayStretch").equals("linear")) {
            // Stretch type cycles linear, logarithmic, histogramEqualize; any value not matched
            // here becomes linear. Only the logarithmic step enables the dynamic-range label and
            // slider.
            properties.setProperty("displayStretch","logarithmic");
         
            stretchTypeLabel.setText(String.format("%25s", "Logarithmic Stretch"));

            dynamicRangeLabel.setEnabled(true);
            dynamicRangeSlider.setEnabled(true);
         } else if(properties.getProperty("displayStretch").equals("logarithmic")) {
            properties.setProperty("displayStretch","histogramEqualize");
            stretchTypeLabel.setText(String.format("%25s", "Histogram Equalization"));
            dynamicRangeLabel.setEnabled(false);
            dynamicRangeSlider.setEnabled(false);
         } else {
            properties.setProperty("displayStretch","linear");
            stretchTypeLabel.setText(String.format("%25s", "Linear Stretch"));
            dynamicRangeLabel.setEnabled(false);
            dynamicRangeSlider.setEnabled(false);
         }
         // Each change of stretch type puts the slider back at 100; if it was elsewhere,
         // ChangeHandler3 fires and stores a dynamic range of 1.0 before the refresh below.
         dynamicRangeSlider.setValue(DR_INIT);
         dynamicRangeSlider.revalidate();

         refresh("FitsImageViewer:actionPerformed:stretchType");
      } else if (evt.getActionCommand().equals("comboBoxChanged")) {
         // "comboBoxChanged" is the default action command of a JComboBox, so selections in the
         // stretch combo box arrive here.
         handleComboBoxChange(evt);
      } else if (evt.getActionCommand().equals("imageHistogram")) {
         
         // The wait cursor covers only the construction of the histogram plot; showing the plot is
         // queued with invokeLater, so the default cursor returns before the plot window appears.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         // Image histogram panel.
         final FitsImageHistogramPlot imageHistogramPlot =
                                  new FitsImageHistogramPlot("Image Histogram",this,bunit);

      // Create and show the GUI.
         SwingUtilities.invokeLater(new Runnable() { 

               public void run() {
                  imageHistogramPlot.createAndShowGUI();
               } 
         });  
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      }
   }

   private class TextFieldFocusHandler implements FocusListener {

      // This method is called when the component gains focus.
      public void focusGained(FocusEvent e) { }

      // This method is called immediately after the 
      // focus switches to another component.
      public void focusLost(FocusEvent e) { } 
   }

// ----------------------------------------------------------------------------
// createStretchControlsPanel(): Create controls for image contrast and 
//                               magnification.
// ----------------------------------------------------------------------------
   private JPanel createStretchControlsPanel() {

   // Display/stretch panel.
      JPanel imageInfoPanel = new JPanel();
      // Returns an eleven-row column of controls. The text fields, labels and stretch label it
      // builds take their starting text from the fields and properties the constructor has already
      // set.
      GridLayout imageInfoPanelLayout = new GridLayout(3,1,0,0);

   // Set layout.
      imageInfoPanel.setLayout(imageInfoPanelLayout);

   // Radio buttons.
   // Corresponding zoom levels.
      radio1 = new JRadioButton(radio1String);
      radio1.setFont (new Font(null, Font.PLAIN, fontSize));
      radio1.setActionCommand(radio1String);
      radio1.addActionListener(this);
      // 1x starts selected to match the starting MAG of 1.
      radio1.setSelected(true);

      radio2 = new JRadioButton(radio2String);
      radio2.setFont (new Font(null, Font.PLAIN, fontSize));
      radio2.setActionCommand(radio2String);
      radio2.addActionListener(this);

      radio3 = new JRadioButton(radio3String);
      radio3.setFont (new Font(null, Font.PLAIN, fontSize));
      radio3.setActionCommand(radio3String);
      radio3.addActionListener(this);

      radio4 = new JRadioButton(radio4String);
      radio4.setFont (new Font(null, Font.PLAIN, fontSize));
      radio4.setActionCommand(radio4String);
      radio4.addActionListener(this);

   // Radio button grouping.
      ButtonGroup radioGroup = new ButtonGroup();
      // Grouping makes the four buttons mutually exclusive; the order of these add calls does not
      // affect the layout, which follows the radioPanel adds below.
      radioGroup.add(radio2);
      radioGroup.add(radio1);
      radioGroup.add(radio3);
      radioGroup.add(radio4);

   // Put radio buttons and label in pane. [GridLayout(row, cols)]
      JPanel radioPanel = new JPanel(new GridLayout(1,5,0,0));
      JLabel magLabel = new JLabel("Magnify:");
      radioPanel.add(magLabel);
      radioPanel.add(radio1);
      radioPanel.add(radio2);
      radioPanel.add(radio3);
      radioPanel.add(radio4);

   // Legend for color-graded rectangle.
      colorTableLegendSizeX = 100;
      colorTableLegendSizeY = 10;

      // Ends up at index 1 of the returned panel; changeColorTablePanel later removes it and
      // inserts its replacement at that same index.
      colorTablePanel = new FitsImageColorTablePanel(this);
      colorTablePanel.resetBackground();

      colorTablePanel.setBorder (   BorderFactory.createCompoundBorder(
                                    BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                    BorderFactory.createTitledBorder("Color Table")));

   // Stretch Panel No. 1.
   // Use a 1-column vertical layout
      JPanel stretchPanel1 = new JPanel();
      GridLayout stretchPanelLayout1 = new GridLayout(2,1,0,0);
      stretchPanel1.setLayout(stretchPanelLayout1);

   // Text fields for specifying upper and lower limits of image contrast.

   // Lower limit of display range.
   // Lower limit label.
      JPanel rangeMinPanel = new JPanel();
      GridLayout rangeMinPanelLayout = new GridLayout(1,2,0,0);
      rangeMinPanel.setLayout(rangeMinPanelLayout);
      JLabel label5 = new JLabel(String.format("Stretch lower bound (%s):", bunit));
                                               
      label5.setFont (new Font(null, Font.PLAIN, fontSize));

      rangeMinPanel.add(label5);

   // Set lower limit.
      TextFieldHandler textFieldHandler = new TextFieldHandler();

      // The initial text uses the FormatUtilities format, as reformatStretchValues does later,
      // for example on mouse entry.
      if (scientificNotationFlag == 0) {
         text7 = new JTextField(String.format(FormatUtilities.getFormatDescriptor(stretchMin,"%+11"), stretchMin),5);
      }
      else {
         text7 = new JTextField(String.format("%+11.4e", stretchMin),5);
      }

      text7.setFont (new Font(null, Font.PLAIN, fontSize));
      text7.setToolTipText("Lower bound of image stretch."); 
      // Enter in either field runs setStretch through TextFieldHandler, which checks and applies
      // both bounds together.
      text7.addActionListener(textFieldHandler);
      rangeMinPanel.add(text7);

      stretchPanel1.add(rangeMinPanel);

   // Percentile of range for new stretch lower bound.
      JLabel rangeMinLabel = new JLabel("Percentile of stretch range for lower bound:");
                                        
      rangeMinLabel.setFont (new Font(null, Font.PLAIN, fontSize));
      stretchPanel1.add(rangeMinLabel);

   // Stretch Panel No. 2.
   // Use a 1-column vertical layout
      JPanel stretchPanel2 = new JPanel();
      GridLayout stretchPanelLayout2 = new GridLayout(2,1,0,0);
      stretchPanel2.setLayout(stretchPanelLayout2);

   // Upper limit of display range.
   // Upper limit label.
      JPanel rangeMaxPanel = new JPanel();
      GridLayout rangeMaxPanelLayout = new GridLayout(1,2,0,0);
      rangeMaxPanel.setLayout(rangeMaxPanelLayout);
      JLabel label6 = new JLabel(String.format("Stretch upper bound (%s):", bunit));
                                               
      label6.setFont (new Font(null, Font.PLAIN, fontSize));
      rangeMaxPanel.add(label6);

   // Set upper display limit.
      if (scientificNotationFlag == 0) {
         text8 = new JTextField(String.format(FormatUtilities.getFormatDescriptor(stretchMax,"%+11"), stretchMax),5);
      }
      else {
         text8 = new JTextField(String.format("%+11.4e", stretchMax),5);
      }

      text8.setFont (new Font(null, Font.PLAIN, fontSize));
      text8.setToolTipText("Upper bound of image stretch.");
      text8.addActionListener(textFieldHandler);
      rangeMaxPanel.add(text8);

      stretchPanel2.add(rangeMaxPanel);

   // Percentile of range for new stretch upper bound.
      JLabel rangeMaxLabel = new JLabel("Percentile of stretch range for upper bound:");
                                        
      rangeMaxLabel.setFont (new Font(null, Font.PLAIN, fontSize));
      stretchPanel2.add(rangeMaxLabel);

    // Panel No. 11: stretch controls in a 2x2 grid [GridLayout(row, cols)].
      JPanel smallButtonPanel11 = new JPanel();
      GridLayout smallButtonPanelLayout11 = new GridLayout(2,2,0,0);
      smallButtonPanel11.setLayout(smallButtonPanelLayout11);

    // "Recompute stretch bounds" button.
      JButton stretchToBoundsButton = new JButton("Stretch to Bounds");
      stretchToBoundsButton.setFont (new Font(null, Font.PLAIN, fontSize));         
      stretchToBoundsButton.setToolTipText
          ("Apply, if necessary, the image stretch to the lower and upper bounds "
           + "entered in the above text fields."); 
      // Takes the same setStretch path as pressing Enter in a bound field.
      stretchToBoundsButton.setActionCommand("setStretch");
      stretchToBoundsButton.addActionListener(this);
      smallButtonPanel11.add(stretchToBoundsButton);

    // "Reset stretch bounds" button and attached percentile menu control.
      dChange = new JComboBox(dChangeItems);
      dChange.setFont (new Font(null, Font.PLAIN, fontSize));
      dChange.setToolTipText("Set image stretch one of the listed options.");
      // handleComboBoxChange acts only when the accessible description is "resetStretch", which is
      // how it recognizes this combo box.
      dChange.getAccessibleContext().setAccessibleDescription("resetStretch");
      // Index 4 is the 1%/99% item. It is selected before the listener is attached, so no action
      // event fires during construction. It matches the starting bounds only when the
      // constructor's spread test chose 1%/99%.
      dChange.setSelectedIndex(4);
      dChange.addActionListener(this);
      smallButtonPanel11.add(dChange);
           
      JButton stretchTypeButton = new JButton("Stretch-Type Toggle");
      stretchTypeButton.setToolTipText
          ("Cycle through the available image-stretch methods. ");     
                       
      stretchTypeButton.setFont (new Font(null, Font.PLAIN, fontSize));
      stretchTypeButton.setActionCommand("stretchType");
      stretchTypeButton.addActionListener(this);
      smallButtonPanel11.add(stretchTypeButton);

    // Stretch-type-selection label. 
      stretchTypeLabel = new JLabel("Linear Stretch");
                                    
      stretchTypeLabel.setFont (new Font(null, Font.BOLD, 18));
      smallButtonPanel11.add(stretchTypeLabel);

    // Panel No. 13 [GridLayout(row, cols)].
      JPanel smallButtonPanel13 = new JPanel();
      GridLayout smallButtonPanelLayout13 = new GridLayout(2,2,0,0);
      smallButtonPanel13.setLayout(smallButtonPanelLayout13);

    // Colortable-type toggle button.
      colorTableTypeButton = new JButton("Color-Table Type");
      colorTableTypeButton.setFont (new Font(null, Font.PLAIN, fontSize));
      colorTableTypeButton.setToolTipText
          ("Cycle through gray scale, \"rainbow\" and \"cubehelix\" color schemes.");  
                                    
      colorTableTypeButton.setActionCommand("colorTableType");
      colorTableTypeButton.addActionListener(this);
      smallButtonPanel13.add(colorTableTypeButton);

    // Invert-color-table button.
      JButton invertColorTableButton = new JButton("Invert Color Table");
      invertColorTableButton.setFont (new Font(null, Font.PLAIN, fontSize)); 
      invertColorTableButton.setToolTipText("Invert the color table."); 
      invertColorTableButton.setActionCommand("invertColorTable");
      invertColorTableButton.addActionListener(this);
      smallButtonPanel13.add(invertColorTableButton);

      blankColorButton = new JButton("Blank-Pixel Colors");
      blankColorButton.setFont (new Font(null, Font.PLAIN, fontSize)); 
      blankColorButton.setToolTipText("Set pixel color for blank values (NaNs).");
      blankColorButton.setActionCommand("blankSettings");
      blankColorButton.addActionListener(this);
      smallButtonPanel13.add(blankColorButton);

      saturationSettingsButton = new JButton("Saturated-Pixel Settings");
      saturationSettingsButton.setFont (new Font(null, Font.PLAIN, fontSize));  
      saturationSettingsButton.setToolTipText
          ("Set color and level for saturated pixels.");
      saturationSettingsButton.setActionCommand("saturationSettings");
      saturationSettingsButton.addActionListener(this);
      smallButtonPanel13.add(saturationSettingsButton);

    // Sliders for adjusting image-display contrast.
    // Slider for adjusting minimum display value.
      rangeMin = new JSlider(JSlider.HORIZONTAL, RMIN_MIN, RMIN_MAX, RMIN_INIT);

      // Percent of the base stretch range that becomes the lower bound; ChangeHandler keeps it at
      // or below the upper fraction.
      rangeMin.setToolTipText
          ("Lower percentile of defined stretch range that is to become "
           + "the new lower bound of the image-stretch range.");
      ChangeHandler changeHandler = new ChangeHandler();
      rangeMin.addChangeListener(changeHandler);

   // Set slider characteristics.
      rangeMin.setOrientation(JSlider.HORIZONTAL);
      rangeMin.setMajorTickSpacing(20);
      rangeMin.setMinorTickSpacing(5);
      rangeMin.setPaintTicks(true);
      rangeMin.setPaintLabels(true);

      // Shrinks the automatically made tick labels to 11 points; the label table exists because
      // setPaintLabels(true) was called with a major tick spacing set.
      Dictionary rangeMinDict = rangeMin.getLabelTable();
      Enumeration e = rangeMinDict.elements();
      while(e.hasMoreElements()) {
         Object element = e.nextElement();
         if(element instanceof JComponent) {
            ((JComponent) element).setFont(new Font(null, Font.PLAIN, 11));
         } }

    // Slider for adjusting maximum display value.
      rangeMax = new JSlider(JSlider.HORIZONTAL, RMAX_MIN, RMAX_MAX, RMAX_INIT);

      rangeMax.setToolTipText
          ("Upper percentile of defined stretch range that is to become "
           + "the new upper bound of the image-stretch range.");
      ChangeHandler2 changeHandler2 = new ChangeHandler2();

      rangeMax.addChangeListener(changeHandler2);

   // Set slider characteristics.
      rangeMax.setOrientation(JSlider.HORIZONTAL);
      rangeMax.setMajorTickSpacing(20);
      rangeMax.setMinorTickSpacing(5);
      rangeMax.setPaintTicks(true);
      rangeMax.setPaintLabels(true);

      Dictionary rangeMaxDict = rangeMax.getLabelTable();
      Enumeration e1 = rangeMaxDict.elements();
      while(e1.hasMoreElements()) {
         Object element = e1.nextElement();
         if(element instanceof JComponent) {
            ((JComponent) element).setFont(new Font(null, Font.PLAIN, 11));
         } }

    // Dynamic-range label for log stretches.
      dynamicRangeLabel = new JLabel("Logarithmic-Stretch dynamic range (x100):");
                           
      dynamicRangeLabel.setFont (new Font(null, Font.PLAIN, fontSize));
      dynamicRangeLabel.setEnabled(false);

    // Slider for adjusting logarithmic-stretch dynamic range.
      dynamicRangeSlider = new JSlider(JSlider.HORIZONTAL, DR_MIN, DR_MAX, DR_INIT);
      // Values are hundredths, so 0 to 500 covers dynamic ranges from 0 to 5.0; ChangeHandler3
      // raises 0 to 1e-6.
      ChangeHandler3 changeHandler3 = new ChangeHandler3();
      dynamicRangeSlider.setToolTipText
          ("Number of decades x 100 that define the degree of nonlinearity "
           + "of the logarithmic stretch.");
      dynamicRangeSlider.addChangeListener(changeHandler3);

   // Set slider characteristics.
      dynamicRangeSlider.setOrientation(JSlider.HORIZONTAL);
      dynamicRangeSlider.setMajorTickSpacing(100);
      dynamicRangeSlider.setMinorTickSpacing(20);
      // Disabled at first; the displayStretch test below enables it only for a logarithmic
      // stretch.
      dynamicRangeSlider.setEnabled(false);
      dynamicRangeSlider.setPaintTicks(true);
      dynamicRangeSlider.setPaintLabels(true);

      Dictionary dynamicRangeSliderDict = dynamicRangeSlider.getLabelTable();
      Enumeration e2 = dynamicRangeSliderDict.elements();
      while(e2.hasMoreElements()) {
         Object element = e2.nextElement();
         if(element instanceof JComponent) {
            ((JComponent) element).setFont(new Font(null, Font.PLAIN, 11));
         } }
      
      // Sets the stretch label and the dynamic-range controls from the stored stretch type. Any
      // value other than "linear" or "logarithmic", including the "gray logarithmic" default
      // supplied when the key is missing, shows the histogram-equalization label.
      if (properties.getProperty("displayStretch").equals("linear")) {
         stretchTypeLabel.setText(String.format("%25s", "Linear Stretch"));

         dynamicRangeLabel.setEnabled(false);
         dynamicRangeSlider.setEnabled(false);
      } else if(properties.getProperty("displayStretch").equals("logarithmic")) {
         stretchTypeLabel.setText(String.format("%25s", "Logarithmic Stretch"));

         dynamicRangeLabel.setEnabled(true);
         dynamicRangeSlider.setEnabled(true);
      } else {
         stretchTypeLabel.setText(String.format("%25s", "Histogram Equalization"));

         dynamicRangeLabel.setEnabled(false);
         dynamicRangeSlider.setEnabled(false);
      }

    // Image histogram.
      imageHistogramButton = new JButton(String.format("Image Histogram"));
      imageHistogramButton.setFont (new Font(null, Font.PLAIN, 18));
      imageHistogramButton.setToolTipText
          ("Plot histogram of currently-displayed image in image-stretch range."); 

      imageHistogramButton.setActionCommand("imageHistogram");
      imageHistogramButton.addActionListener(this);

    // Put panels together via a "grid of 11 JPanels 1 wide".
    // Keeps buttons and text-field blocks together.
    // [GridLayout(row, cols)]
      JPanel buttonPanel = new JPanel();
      // Eleven equal rows hold the blocks in the order added; changeColorTablePanel depends on the
      // color-table panel staying at index 1.
      GridLayout buttonPanelLayout = new GridLayout(11,1,10,0);

      buttonPanel.setLayout(buttonPanelLayout);
      buttonPanel.add(radioPanel);
      buttonPanel.add(colorTablePanel);
      buttonPanel.add(smallButtonPanel13);
      buttonPanel.add(imageHistogramButton);
      buttonPanel.add(stretchPanel1);
      buttonPanel.add(rangeMin);
      buttonPanel.add(stretchPanel2);
      buttonPanel.add(rangeMax);
      buttonPanel.add(smallButtonPanel11);
      buttonPanel.add(dynamicRangeLabel);
      buttonPanel.add(dynamicRangeSlider);
     return buttonPanel; 
   }

// ----------------------------------------------------------------------------
// getScientificNotationFlag(): Get scientific-notation flag.
// ----------------------------------------------------------------------------
   public int getScientificNotationFlag () {
      return scientificNotationFlag;
   }

// ----------------------------------------------------------------------------
// getStretchState(): Get instance of image stretch state.
// ----------------------------------------------------------------------------
   public FitsImageStretchState getStretchState () {
      return stretchState;
   }

// ----------------------------------------------------------------------------
// getBUNIT(): Get BUNIT.
// ----------------------------------------------------------------------------
   public String getBUNIT () {
      return bunit;
   }
 
// ----------------------------------------------------------------------------
// getStretchMin(): Get current stretch minimum.
// ----------------------------------------------------------------------------
   public double getStretchMin (  ) {
      return stretchMin;
   }                                 

// ----------------------------------------------------------------------------
// setStretchMin(): Set stretch minimum.
// ----------------------------------------------------------------------------
   public void setStretchMin (  ) {

   // Local variable(s).
      String s;

   // Update scaling minimum
      s = text7.getText(); 

      // Parses the lower-bound field; text that is not a number falls back to the stretch state's
      // current minimum. The result also becomes the base minimum, but no fraction is applied
      // here; setStretch follows with recomputeStretchMin(0.0).
      try {
         stretchMin = Double.valueOf(s);
      }
      catch (NumberFormatException nfException) {
         stretchMin = stretchState.getStretchMin();
      }

      stretchState.setStretchMinBase(stretchMin);
   }

// ----------------------------------------------------------------------------
// getStretchMax(): Get current stretch maximum.
// ----------------------------------------------------------------------------
   public double getStretchMax (  ) {
      return stretchMax;
   }                                 

// ----------------------------------------------------------------------------
// setStretchMax(): Set stretch maximum.
// ----------------------------------------------------------------------------
   public void setStretchMax (  ) {

   // Local variable(s).
      String s;

   // Update scaling maximum.
      s = text8.getText();

      // Mirror of setStretchMin for the upper field, falling back to the stretch state's current
      // maximum.
      try {
         stretchMax = Double.valueOf(s);
      }
      catch (NumberFormatException nfException) {
         stretchMax = stretchState.getStretchMax();
      }

      stretchState.setStretchMaxBase(stretchMax);
  }

// ----------------------------------------------------------------------------
// parseStretchValue(): Parse a stretch-limit field, or give the fallback.
// ----------------------------------------------------------------------------
   private double parseStretchValue(JTextField field, double fallback) {
      // Double.valueOf ignores surrounding whitespace and accepts a leading '+', so text written
      // with "%+11.4e", such as "+1.2500e+01", reads back as 12.5.
      try {
         return Double.valueOf(field.getText());
      }
      catch (NumberFormatException nfException) {
         return fallback;
      }
   }

// ----------------------------------------------------------------------------
// TextFieldHandler: Inner class for handling text-field events.
// ----------------------------------------------------------------------------
   private class TextFieldHandler implements ActionListener {

   // Handle text-field events.
      public void actionPerformed (ActionEvent e ) {
         // Handle user return into a text field.
         if(e.getSource() == text7 || e.getSource() == text8 ) { 
            // Enter in either field applies both bounds, not only the edited one.
            setStretch();
         }
      }
   }

// ----------------------------------------------------------------------------
// ChangeHandler: Inner class for handling slider events.
// ----------------------------------------------------------------------------
// Method stateChanged(): Handle range-min slider events.
// ----------------------------------------------------------------------------
   private class ChangeHandler implements ChangeListener {

   // Handle slider events.
      public void stateChanged(ChangeEvent e) {

         double frac;
         int sliderValue;
         String fd;
         JSlider source = (JSlider)e.getSource();
         // Acts only once the knob is released; values during a drag are ignored, so the histogram
         // and redraw happen once per adjustment.
         if (! source.getValueIsAdjusting()) {
            sliderValue = source.getValue();

          // Ensure that slider value lies within allowable range.
            frac = stretchState.getFracMax();

            // Keeps the lower fraction from passing the upper one: with getFracMax() at 0.8 the
            // limit is 80, so a release at 90 snaps back to 80. That setValue raises a nested
            // change event, which runs the same update for 80 before this call carries on.
            if (sliderValue > (int) (100.*frac)) {
               sliderValue = (int) (100.*frac);
               source.setValue(sliderValue);
            }

          // Set stretch minimum as appropriate.
            stretchState.recomputeStretchMin(0.01*sliderValue);

          // Update minimum-stretch-value text field.
            stretchMin = stretchState.getStretchMin();

            // The minimum from recomputeStretchMin(0.01*sliderValue), where for example slider 25
            // gives fraction 0.25, is shown in the lower field in the current notation; the upper
            // bound and its field are left as they were.
            scientificNotationFlag = Integer.valueOf(
                                     properties.getProperty("scientificNotationFlag")).intValue();
            if (scientificNotationFlag == 0) {
               fd = FormatUtilities.getFormatDescriptor(stretchMin,"%+11");
               text7.setText(String.format(fd, stretchMin));
            }
         else {
            text7.setText(String.format("%+11.4e",
                                        stretchMin));
         }

         // Recomputed with the new minimum and the unchanged maximum before the redraw.
         imageCalculator.calcImageHistogram(stretchMin,stretchMax);
         
       
         refresh("FitsImageViewer:ChangeHandler:stateChanged");
       }
      }
   }

// ----------------------------------------------------------------------------
// ChangeHandler2: Inner class for handling slider events.
// ----------------------------------------------------------------------------
// Method stateChanged(): Handle range-max slider events.
// ----------------------------------------------------------------------------
   private class ChangeHandler2 implements ChangeListener
   {

      // Handle slider event
      public void stateChanged(ChangeEvent e)
      {

         // Local variables.
         double frac;
         int sliderValue;
         String fd;

         JSlider source = (JSlider)e.getSource();
         if (! source.getValueIsAdjusting())
         {
            sliderValue = source.getValue();

            // Ensure that slider value lies within allowable range.
            frac = stretchState.getFracMin();
            // Mirror of the lower slider's clamp: with getFracMin() at 0.3 the upper slider cannot
            // settle below 30.
            if (sliderValue < (int) (100.*frac))
            {
               sliderValue = (int) (100.*frac);
               source.setValue(sliderValue);
            }

            // Set stretch maximum as appropriate.
            stretchState.recomputeStretchMax(0.01*sliderValue); 

            // Update maximum-stretch-value text field. 
            stretchMax = stretchState.getStretchMax();

            scientificNotationFlag = Integer.valueOf(
                                     properties.getProperty("scientificNotationFlag")).intValue();
            if (scientificNotationFlag == 0)
            {
               fd = FormatUtilities.getFormatDescriptor(stretchMax,"%+11");
               text8.setText(String.format(fd, stretchMax));            
            }
            else {
               text8.setText(
               String.format("%+11.4e",
                             stretchMax));
            }

            imageCalculator.calcImageHistogram(stretchMin,stretchMax);

            refresh("FitsImageViewer:ChangeHandler2:stateChanged");
         }
      }
   }

// ----------------------------------------------------------------------------
// ChangeHandler3: Inner class for handling slider events.
// ----------------------------------------------------------------------------
// Method stateChanged(): Handle dynamic-range slider events.
// ----------------------------------------------------------------------------
   private class ChangeHandler3 implements ChangeListener
   {

      // Handle slider event
      public void stateChanged(ChangeEvent e)
      {

         // Local variables.
         int sliderValue;
         double dr;

         JSlider source = (JSlider)e.getSource();
         if (! source.getValueIsAdjusting())
         {
            sliderValue = source.getValue();

            // Convert slider value to dynamic range. 
            dr = sliderValue/100.0;
            // Slider 0 would give a zero dynamic range, so it is raised to 1e-6. Example: slider
            // 250 stores "2.500000". Only the property changes here; the dynamicRange field keeps
            // its value from construction.
            if (dr < 1.e-6) dr = 1.e-6;

            // Locale.ROOT keeps '.' as the decimal separator, so the stored text reads back with
            // Double.valueOf whatever the default locale.
            properties.setProperty("dynamicRange",String.format(Locale.ROOT,"%f",dr));

            refresh("FitsImageViewer:ChangeHandler3:stateChanged");

         }
      }
   }

// ----------------------------------------------------------------------------
// setStretch(): Get the user's selection for the upper and lower limits of
//               the image display range.
// ----------------------------------------------------------------------------
   public void setStretch (  ) {

   // Parse both limits, without storing them yet.
      double newMin = parseStretchValue(text7, stretchState.getStretchMin());
      // Both fields are parsed into locals first, so a reversed pair can be refused without
      // touching stretchMin, stretchMax or the stretch state. Equal values count as reversed: 5
      // and 5 are refused.
      double newMax = parseStretchValue(text8, stretchState.getStretchMax());

   // Ensure that min. < max.
      if(newMin >= newMax) {
         helpDialog = helpDialog;
      
         // The dialog is modal. After it closes the method returns, and the fields keep the
         // refused text until the next reformat, for example on mouse entry.
         JOptionPane.showMessageDialog( 
         this,
         "Minimum stretch value < maximum stretch value is required.\n\nPlease select values"
         +" that adhere to this rule. \n\n\n",
         "Stretch Min./Max. Reversal Error",
         JOptionPane.ERROR_MESSAGE,
         icon);

         return;
      }

   // Determine scaling minimum.
      setStretchMin();

   // Determine scaling maximum.
      setStretchMax();

   // Update the image display w/ the requested range.

      stretchState.setStretchMinBase(stretchMin);
      stretchState.setStretchMaxBase(stretchMax);
      // Fractions 0.0 and 1.0 make the displayed range equal to the new base range, matching the
      // slider reset below.
      stretchState.recomputeStretchMin(0.0);
      stretchState.recomputeStretchMax(1.0);
 
    // Ensure that label and property values are consistent in format.
     String fd, fd2;
   
     scientificNotationFlag = Integer.valueOf(
                              properties.getProperty("scientificNotationFlag")).intValue(); 
     if (scientificNotationFlag == 0) {
         fd = FormatUtilities.getFormatDescriptor(stretchMin,"%+11");
         text7.setText(String.format(fd, stretchMin));
         fd2 = FormatUtilities.getFormatDescriptor(stretchMax,"%+11");
         text8.setText(String.format(fd2, stretchMax));
      }else {
         text7.setText(String.format("%+11.4e", stretchMin));
         text8.setText(String.format("%+11.4e", stretchMax));
      }

      // Resetting the sliders to 0 and 100 can itself fire ChangeHandler and ChangeHandler2 when
      // they had been moved; those reapply the same fractions, recompute the histogram and refresh
      // before the calls below run again.
      rangeMin.setValue(RMIN_INIT);
      rangeMin.revalidate();
      rangeMax.setValue(RMAX_INIT);
      rangeMax.revalidate();

      imageCalculator.calcImageHistogram(stretchMin,stretchMax);     
    
      refresh("FitsImageViewer:setStretch");
   }

// ----------------------------------------------------------------------------
// handleComboBoxChange(): Process change to stretch combo-box.
// ----------------------------------------------------------------------------
   private void handleComboBoxChange(ActionEvent evt) {

      // Local variables.
      String accDesc, comboBoxSelection, fd, fd2;

      double imagePercentileLower, imagePercentileUpper;

      // Cast the source of the action event to a JComboBox
      JComboBox cb = (JComboBox)evt.getSource();

      //  Get the combo-box's accessible context.
      AccessibleContext acCtxt = cb.getAccessibleContext();
      // Only a combo box whose accessible description is "resetStretch" is handled; any other
      // combo box reporting here is ignored.
      accDesc = acCtxt.getAccessibleDescription();

      // Now, get the selected item from the combo box
          comboBoxSelection = (String)cb.getSelectedItem();

      // Update image stretch as appropriate.
      if (accDesc.equals("resetStretch")) {

         // Index 0 restores the stretch state's own initial limits; indices 1 to 10 pass the
         // percentile pair named by dChangeItems, so the list order and these branches must change
         // together. An unmatched selection still resyncs the fields and redraws.
         if (  comboBoxSelection.equals(dChangeItems[0]) ) {
            stretchState.setInitialStretchLimits();
         }
         else if ( comboBoxSelection.equals(dChangeItems[1]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile01();
            imagePercentileUpper = imageCalculator.getImagePercentile999();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[2]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile03();
            imagePercentileUpper = imageCalculator.getImagePercentile997();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[3]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile05();
            imagePercentileUpper = imageCalculator.getImagePercentile995();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[4]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile1();
            imagePercentileUpper = imageCalculator.getImagePercentile99();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[5]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile2();
            imagePercentileUpper = imageCalculator.getImagePercentile99();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[6]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile3();
            imagePercentileUpper = imageCalculator.getImagePercentile99();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[7]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile4();
            imagePercentileUpper = imageCalculator.getImagePercentile98();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[8]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile5();
            imagePercentileUpper = imageCalculator.getImagePercentile95();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[9]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile10();
            imagePercentileUpper = imageCalculator.getImagePercentile90();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }
         else if ( comboBoxSelection.equals(dChangeItems[10]) ) {
            imagePercentileLower = imageCalculator.getImagePercentile16();
            imagePercentileUpper = imageCalculator.getImagePercentile84();
            stretchState.setInitialStretchLimits(
            imagePercentileLower,imagePercentileUpper);
         }


        // The bounds are read back from the stretch state, so the fields show exactly what it now
        // holds.
        stretchMin = stretchState.getStretchMin();
        stretchMax = stretchState.getStretchMax();
         
        scientificNotationFlag = Integer.valueOf(
           properties.getProperty("scientificNotationFlag")).intValue(); 
                 
        if (scientificNotationFlag == 0) {         
           fd = FormatUtilities.getFormatDescriptor(stretchMin,"%+11");
           text7.setText(String.format(fd, stretchMin));
           fd2 = FormatUtilities.getFormatDescriptor(stretchMax,"%+11");
           text8.setText(String.format(fd2, stretchMax));
        } else {
              text7.setText(String.format("%+11.4e",
              stretchMin));
              text8.setText(String.format("%+11.4e",
              stretchMax));
          }
          // Puts the sliders back at the full range for the new bounds, with the same possible
          // extra slider events as in setStretch.
          rangeMin.setValue(RMIN_INIT);
          rangeMin.revalidate();
          rangeMax.setValue(RMAX_INIT);
          rangeMax.revalidate();

          imageCalculator.calcImageHistogram(stretchMin,stretchMax);

          refresh("FitsImageViewer:handleComboBoxChange");
       }
   }

// ----------------------------------------------------------------------------
// imageDisplayParameterInitialization(): Initialize image-display parameters
//                                        as necessary.
// ----------------------------------------------------------------------------
   private void imageDisplayParameterInitialization() {

   // Local variables.
      String s, v;
      // Gives each missing preference a default and never overwrites a stored value, so saved
      // choices survive.
      boolean resetProperties = false;

      final int darkGrayLevel = 25;

      final int lightGrayLevel = 230;
                              
   // Ensure that the appropriate FITS image properties exist.

   // Blank-pixel color: gray scale.
      s = "grayScaleTableBlankPixelColorRed";
      // Colors are stored as separate red, green and blue components, each formatted with %d as a
      // whole number from 0 to 255.
      v = String.format("%d",51);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "grayScaleTableBlankPixelColorGreen";
      v = String.format("%d",102);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "grayScaleTableBlankPixelColorBlue";
      v = String.format("%d",255);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

   // Blank-pixel color: false color.
      s = "falseColorTableBlankPixelColorRed";
      // False-color tables default to a dark gray for blank pixels and, further down, a light gray
      // for saturated ones; the same level is used for all three components.
      v = String.format("%d",darkGrayLevel);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "falseColorTableBlankPixelColorGreen";
      v = String.format("%d",darkGrayLevel);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "falseColorTableBlankPixelColorBlue";
      v = String.format("%d",darkGrayLevel);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

   // Saturated-pixel color when display-level type is normal: gray-scale.
      s = "grayScaleTableSaturatedPixelColorRed";
      v = String.format("%d",255);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "grayScaleTableSaturatedPixelColorGreen";
      v = String.format("%d",0);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "grayScaleTableSaturatedPixelColorBlue";
      v = String.format("%d",0);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

   // Saturated-pixel color when display-level type is normal: false color.
      s = "falseColorTableSaturatedPixelColorRed";
      v = String.format("%d",lightGrayLevel);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "falseColorTableSaturatedPixelColorGreen";
      v = String.format("%d",lightGrayLevel);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

      s = "falseColorTableSaturatedPixelColorBlue";
      v = String.format("%d",lightGrayLevel);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }
   
      // Display mode and color-table type.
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

   // Dynamic range.
      s = "dynamicRange";
      v = String.format(Locale.ROOT,"%.3f",1.0);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

   // Saturated pixels.
      s = "saturationLevel";
      // The default lies just under Double.MAX_VALUE and is written with Locale.ROOT in %.6e form,
      // giving "1.797690e+308", which parses back in any locale.
      v = String.format(Locale.ROOT,"%.6e",1.79769e308);
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

   // Display-level (now color-table) type: inverted.
      s = "displayLevelType";
      v = "inverted";
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }

   // Gray image-stretch type: gray logarithmic.
      s = "displayStretch";
      // A missing displayStretch key gets this value, which matches neither "linear" nor
      // "logarithmic" in the stretch-type tests.
      v = "gray logarithmic";
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);
         resetProperties = true;
      }
      
      
      // Scientific-notation flag (initialize to OFF).
      s = "scientificNotationFlag";
      // Defaults to fixed-point notation; the constructor parses this key with Integer.valueOf
      // right after this method returns.
      v = "0";
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);  
         resetProperties = true;
      }

      // Sky-coordinates decimal or sexagesimal units (initialize to sexagesimal).
      s = "skyCoordinatesUnits";
      v = "sexagesimal";
      if (properties.getProperty(s) == null) {
         properties.setProperty(s, v);  
         resetProperties = true;
      } 

    // Construct instance of color table once this viewer instance exists.
      System.out.printf("FitsImageViewer.imageDisplayParameterInitialization(): Constructing ColorTable...\n");
      // The color table is built last, once every default above is present, and is not kept in a
      // field here.
      FitsImageColorTable colorTable = new FitsImageColorTable(this);
      System.out.printf
           ("FitsImageViewer.imageDisplayParameterInitialization(): Finished constructing ColorTable...\n");
   }

// ----------------------------------------------------------------------------
// getHorizontalScrollBar(): Get horizontal scroll-bar reference.
// ----------------------------------------------------------------------------
   public JScrollBar getHorizontalScrollBar(   ) {
      return hScrollBar;
   }

// ----------------------------------------------------------------------------
// getVerticalScrollBar(): Get vertical scroll-bar reference.
// ----------------------------------------------------------------------------
   public JScrollBar getVerticalScrollBar(   ) {
      return vScrollBar;
   }

// ----------------------------------------------------------------------------
// getScrollPane(): Get JScrollPane reference.
// ----------------------------------------------------------------------------
   public JScrollPane getScrollPane(   ) {
      return jScrollPane;
   }

// ----------------------------------------------------------------------------
// setRealtimeCursorQuantities(): Set realtime-cursor quantities.
// ----------------------------------------------------------------------------
   private void setRealtimeCursorQuantities(int xPixel, int yPixel, double imagePixelDatum,
                                            String bunit, String skyCoordsString) {

   // Local variables.
      String fd;

   // Update pixel coordinates.
      pixelCoordsLabel.setText(
                       String.format("Pixel (X, Y) = %d, %d", xPixel, yPixel));

    // Update sky coordinates as appropriate.
      if (wcsMethod > 0) {
         skyCoordsLabel.setText(
                           String.format("(R.A., Dec.) = %s", skyCoordsString));
      }
  // Update pixel values.
     scientificNotationFlag = Integer.valueOf(
                        properties.getProperty("scientificNotationFlag")).intValue();
      // The pixel value follows the same notation flag as the stretch fields; with flag 0 the
      // descriptor FormatUtilities builds from the "%+" prefix is spliced into the format string
      // ahead of the unit's %s.
      if (scientificNotationFlag == 0) { 
         fd = FormatUtilities.getFormatDescriptor(imagePixelDatum,"%+");
         pixelValueLabel.setText(
         String.format("Pixel value = " + fd + " %s", imagePixelDatum, bunit));
      } else {
         pixelValueLabel.setText(
         String.format("Pixel value = %+11.4e %s", imagePixelDatum,bunit));
      }
   }

// ----------------------------------------------------------------------------
// MouseHandler: Inner class for handling mouse events.
// ----------------------------------------------------------------------------
   private class MouseHandler implements MouseListener, MouseMotionListener
   {

      // Method mouseMoved(): Handle mouse motion event.
      public void mouseMoved(MouseEvent event)
      {

         // Local variables.
         double imagePixelDatum;
         int i, j, xPixel, yPixel;
         int mouseX, mouseY;
         int cursorX, cursorY;
         int jcenter, icenter;
         int xsb, ysb;
         String skyCoordsString;

         // Horizontal and vertical scroll-bar reference positions.
         xsb = hScrollBar.getValue();
         ysb = vScrollBar.getValue();

         // Capture mouse position in image-panel coordinates.
         mouseX = event.getX();
         mouseY = event.getY();

         // Convert to cursor position in FITS-viewer coordinates.
         cursorX = mouseX + xsb;
         cursorY = mouseY + ysb;

         // Converts to a zero-based column j and row i, with rows counted from the bottom.
         // Example: MAG 5, nSide2 512, mouse at (23, 40), horizontal scroll 100 and vertical 0
         // give a cursor of (123, 40), j = 24 and i = 511 − 8 = 503, reported as pixel (25, 504).
         jcenter = cursorX/MAG;
         icenter = (nSide2 - 1) - cursorY/MAG;
         j = jcenter;
         i = icenter;

         // Reported coordinates are one-based, and the range test uses them, so a point past the
         // last column or above the top row shows N/A.
         xPixel = j + 1;
         yPixel = i + 1;

         // Determine whether cursor is within image.
         if (xPixel < 1 || xPixel > nSide1 || yPixel < 1 || yPixel > nSide2) { 
            setCursor (Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

         // Update value labels.

            pixelCoordsLabel.setText(String.format("Pixel (X, Y) = N/A, N/A"));

         // Update sky coordinates as appropriate.

            if (wcsMethod > 0) {
               skyCoordsLabel.setText(String.format("(R.A., Dec.) = N/A, N/A"));
            }

         // Update pixel values.
            pixelValueLabel.setText(String.format("Pixel value = N/A"));
         }

         else{

         // Determine units of sky coordinates.
            skyCoordsUnitsFlag = 0;
            // The units property is re-read on every move, so a change of units made elsewhere
            // appears at the next mouse motion.
            if (properties.getProperty("skyCoordinatesUnits").equals("sexagesimal")) {
               skyCoordsUnitsFlag = 1;
            }

         // Get sky coordinates if appropriate.
            skyCoordsString = "";

            if (wcsMethod > 0) {
               // computeRaAndDec receives the one-based pixel numbers and the units flag, 0 for
               // decimal or 1 for sexagesimal.
               skyCoordsString = wcs.computeRaAndDec(xPixel, yPixel, skyCoordsUnitsFlag); 

            }

            // Inside the image the crosshair is shown and getImagePixelDatum receives the
            // zero-based row i and column j, in that order.
            setCursor (Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

         // Datum at the point indexed by investigating the image.
            imagePixelDatum = fitsImagePanel.getImagePixelDatum(i, j);

         // Set values under cursor.
            setRealtimeCursorQuantities(xPixel, yPixel, imagePixelDatum, bunit, skyCoordsString);
         }
      }

      // Method mouseClicked(): Handle mouse click event.
      public void mouseClicked(MouseEvent event)
      {

         // Currently not in use.
      }

      // Method mouseDragged(): Handle mouse drag event.
      public void mouseDragged(MouseEvent event)
      {

         // Currently not in use.
      }

      // Method mousePressed(): Handle mouse press event.
      public void mousePressed(MouseEvent event)
      {

         // Currently not in use.
      }

      // Method mouseReleased(): Handle mouse release event.
      public void mouseReleased(MouseEvent event)
      {

         // Currently not in use.
      }

      // Method mouseEntered(): Handle mouse entry event.
      public void mouseEntered (MouseEvent event)
      {
         // Entering the image area re-syncs both stretch fields from the stored bounds, which
         // discards any edit in them that was not applied.
         setCursor (Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

         // Ensure that stretch-range-slider values are consistent in format 
         // with their numeric equivalents.
         reformatStretchValues();
      }

      // Method mouseExited(): Handle mouse event.
      public void mouseExited(MouseEvent event)
      {
         setCursor (Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

// ----------------------------------------------------------------------------
// writeFitsHeaderFile(): Write FITS header to file.
// ----------------------------------------------------------------------------
   private void writeFitsHeaderFile (List<String> cards) {

      System.out.printf("FitsImageViewer.writeFitsHeaderFile()...\n");

   // Local variables.
      Formatter output = null;
      Iterator it;
      Date dateFitsHdrFileOpened;
      int j, nCards, n;
      Matcher m;
      String s, t;
      char[] chars;

   // Open file.
      output = openFitsHdrFile(fitsHdrFile);
      // Output layout: an Image_file line and a Date_time line, then, when there are cards, two
      // separator rows, the cards one per line with a separator after each END card that is not
      // the last card, and two closing separators plus a blank line. A failed open returns before
      // anything is written.
      if (output == null) {
         return;
      }

   // Put image name at the beginning of the file.
      output.format("Image_file = %s\n", fitsImageFile);

   // Put date/time of header creation in the file.
      dateFitsHdrFileOpened = new Date();
      output.format("Date_time = %s\n", String.format("%s", dateFitsHdrFileOpened.toString()));

      // Write out header cards in the FITS header if any exist.

         if (cards != null) {
             nCards = cards.size();
             if (nCards > 0 ) {
                   // The format "\\%s\n" prints one backslash before the 80-character run, so each
                   // separator row holds 81 backslashes; it contains no percent sign, so passing
                   // it to format again prints it unchanged.
                   n = 80;
                   chars = new char[n];
                   Arrays.fill( chars, '\\' );
                   String delimiter = new String(chars);
                   output.format(String.format("\\%s\n", delimiter));
                   output.format(String.format("\\%s\n", delimiter));
                   it = cards.iterator();

                   Pattern kw = new Pattern ("^END\\s+.+");               
                   j = 0;

                   while (it.hasNext()) {
                      t = (String) it.next();
                      // Percent signs would be taken as format specifiers.
                      s = t.replaceAll("%", "percent");
                      try {
                         // Each card is used as a format string, so a card such as "COMMENT 50%
                         // done" is written as "COMMENT 50percent done"; the catch only logs a
                         // card that still fails and moves on to the next.
                         output.format(s + "\n");
                      }
                      catch (UnknownFormatConversionException ufce) {
                         System.out.println("UnknownFormatConversionException raised for s = " + s);
                      }
                      j++;
                      m = kw.matcher(s);
                      // Separates HDUs: a card made of END, whitespace and at least one more
                      // character matches, as an 80-column END card padded with spaces does, while
                      // a bare "END" does not. The last card gets no separator here, since the
                      // closing rows follow.
                      if (m.matches() && j != cards.size()) {
                         output.format(String.format("\\%s\n", delimiter));
                      }
                   }
                   output.format(String.format("\\%s\n", delimiter));
                   output.format(String.format("\\%s\n", delimiter));
                   output.format("\n");
               }
            }
      closeFitsHdrFile(output);
      }
   
// ----------------------------------------------------------------------------
// openFitsHdrFile(): Open FITS-header file for output.
// ----------------------------------------------------------------------------
   private Formatter openFitsHdrFile(String file) {

      System.out.printf("Opening FITS-header file =  %s\n", file);

      Formatter output = null;

      // Formatter(String) creates the file or truncates an existing one; on failure the error is
      // printed and null is returned, which writeFitsHeaderFile treats as nothing to write.
      try {
         output = new Formatter(file);
      }
      catch (SecurityException sException ) {
         System.err.printf("Security: Error opening %s\n",file);
      }
      catch (FileNotFoundException fnfException) {
         System.err.printf("Not Found: Error opening %s\n",file);
      }
      return output;
   }

// ----------------------------------------------------------------------------
// closeFitsHdrFile(): Close FITS-header file.
// ----------------------------------------------------------------------------
   private void closeFitsHdrFile(Formatter output) { 
      if (output != null) {
         output.close();    
      }
   }

// ----------------------------------------------------------------------------
// deleteFitsHdrFile(): Delete FITS-header file.
// ----------------------------------------------------------------------------
   private void deleteFitsHdrFile() { 

      // Local variables.
      boolean success;

      File f = new File(fitsHdrFile); 

      // Deletion is tried only for an existing, writable file; the outcome is just printed, and a
      // missing file is skipped without a message.
      if (f.exists() && f.canWrite() ) { 
         success = f.delete();
         if (!success) {
            System.out.println("Could not delete " + fitsHdrFile);
         } else {
            System.out.println("Successfully deleted " + fitsHdrFile);
         }
      }
   }

// ----------------------------------------------------------------------------
// displayFitsHeader(): Display current FITS header file.
// ----------------------------------------------------------------------------
   private void displayFitsHeader() {  

      // Local variables.
      String docTitle;

      // Keeps at most one header window: an open one is hidden and its frame disposed first.
      if (hdrPanel != null){
         hdrPanel.setVisible(false);
         hdrPanel.getFrame().dispose();
      }
      // If FITS image file exists, display FITS header in a scrolled window.   
      File f = new File(fitsImageFile);
      // Existence is checked on the FITS image file, not on the header text file that the header
      // viewer opens.
      if (f.exists()) {
         docTitle = "FITS Header";    
         hdrPanel = new FitsHeaderViewer(this,fitsHdrFile,docTitle,900,800);
         hdrPanel.createAndShowGUI();
      }

   // Display warning message if FITS image file does not exist. 
      else { 

          helpDialog = helpDialog;
     
          // A missing image file shows this warning instead, even when the header text file
          // exists.
          JOptionPane.showMessageDialog( 
          this,
          "FITS file [" + fitsImageFile + "] does not exist; cannot display FITS header. \n\n\n",
          "Warning",
          JOptionPane.WARNING_MESSAGE,
          icon);
      }
   }
   
// ----------------------------------------------------------------------------
// changeColorTablePanel(): Reset color-table panel.
// ----------------------------------------------------------------------------
   public void changeColorTablePanel() {

      // Replaces the legend so that it reflects the current color table. Inserting at index 1
      // keeps it second among the eleven rows built by createStretchControlsPanel, and revalidate
      // and repaint make the grid show the new component.
      stretchControlPanel.remove(colorTablePanel);
      colorTablePanel = new FitsImageColorTablePanel(this);

      colorTablePanel.resetBackground();

      colorTablePanel.setBorder (BorderFactory.createCompoundBorder(
                                 BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                 BorderFactory.createTitledBorder("Color Table")));

      stretchControlPanel.add(colorTablePanel,1);
      stretchControlPanel.revalidate();
      stretchControlPanel.repaint();

   }
// ----------------------------------------------------------------------------
// refresh(source): refresh image.
// ----------------------------------------------------------------------------
   public void refresh(String source) {

      System.out.printf("Calling FitsImageViewer.refresh: source = %s\n", source);
      
      // Revalidates and repaints the image panel, updates the legend background and lays out this
      // viewer, then asks the image panel to rebuild its display with argument 0 before the final
      // repaint. Stretch, color-table and magnification changes all end here; the source string is
      // only printed.
      fitsImagePanel.revalidate();
      fitsImagePanel.repaint();
      
      colorTablePanel.resetBackground();
      revalidate();
      
      fitsImagePanel.reloadImageDisplay(0);
      repaint();
   }
// ----------------------------------------------------------------------------
// loadPreferences(propFile): load properties from propFile.
// ----------------------------------------------------------------------------
   private void loadPreferences(String propFile) {
      FileInputStream input;
      System.out.printf("Loading preferences file = %s\n", propFile);
      
      // Keys from the file are added to the existing properties; an I/O error is printed and
      // leaves any keys already read, and missing ones are later filled with defaults.
      try {
         input  = new FileInputStream(propFile);
         properties.load(input);
         input.close();         
      } catch (IOException ioException) {
         ioException.printStackTrace();
      }
   }
// ----------------------------------------------------------------------------
// savePreferences(): store properties in a file.
// ----------------------------------------------------------------------------
   public void savePreferences() {
      System.out.println("Saving FITS-image-viewer preferences to " + fitsImageViewerPreferencesFile);
      
      try {
         // Copies every property into a SortedProperties, whose keys() returns the keys sorted,
         // and stores that copy, overwriting the file each time. Each key is cast to String to
         // fetch its value.
         FileOutputStream output = new FileOutputStream(fitsImageViewerPreferencesFile);
         SortedProperties p = new SortedProperties();
      
         Set<Object> keys = properties.keySet();
         
         for (Object key : keys) {
           String value = properties.getProperty((String)key);
           p.put(key, value);
         }

         p.store(output, "Preferences for FITS Image Viewer");
         output.close();
      } catch (IOException ioException) {
         ioException.printStackTrace();
      }
   }
   private class SortedProperties extends Properties{
      /**
      * Returns the keys in sorted order.
      */
      @SuppressWarnings({"unchecked", "rawtypes"})
      public Enumeration keys() {
         // Collects every key, sorts them as strings and returns an enumeration over the sorted
         // copy; the table itself is unchanged.
         Enumeration keysEnum = super.keys();
         Vector<String> keyList = new Vector<String>();
         while(keysEnum.hasMoreElements()){
            keyList.add((String) keysEnum.nextElement());
         }
         Collections.sort(keyList);
         return keyList.elements();
       }
   }
   /**
    * Returns the live object, so changes made through it by other panels affect this viewer's next
    * formatting or redraw.
    */
   public Properties getProperties(){
      return properties;
   }

   public void setProperties(Properties p){
      // Replaces the whole preference set; the existing text fields, sliders and labels are not
      // updated by this call.
      properties = p;
   }
} // End class FitsImageViewer
