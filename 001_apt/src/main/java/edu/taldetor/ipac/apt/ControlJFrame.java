/*
 * Builds and runs the main window of an image-viewing and aperture-photometry program: FITS images
 * are read into a list whose first entry is the primary image, and the primary image is shown in a
 * scroll pane with cursor readouts, stretch and colour-table controls, a magnifier, a thumbnail
 * and a photometry panel. Every menu item and button sends an action command to actionPerformed,
 * which offers it to three section handlers in turn before handling the rest itself. Display and
 * photometry settings live in the shared properties and in ControlState, and most commands first
 * check isImageLoaded, which needs both a non-zero image status and at least one image in the
 * list. A click on the image, Recompute or a source list runs a Photometry task on a single-thread
 * executor and waits for its record, which goes to the table, to an output file and to the text
 * area.
 */
package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main window of APT. It reads the primary image and up to three comparison images and shows
 * the primary image in a scroll pane, with the values under the cursor, the magnifier, the
 * thumbnail, the stretch and colour-table controls and the colour-table strip beside it.
 * <br>
 * Each menu item and button sends an action command that actionPerformed handles; a new tool adds
 * its item with addMenuItem and its command to actionPerformed.
 */
public class ControlJFrame extends JFrame implements ActionListener {

    /**
     * The primary image is not counted here; chooseAndLoadImage refuses an added comparison image
     * once the list holds more than this many images.
     */
    private static final int MAXCOMPARISONIMAGES = 3;
    /**
     * Zoom In doubles the magnification up to this cap, so the steps are 1, 2, 4, 8 and 16.
     */
    private static final int MAXMAGNIFICATION = 16;
    /**
     * Delay of the Swing Timer between blink steps, so each image stays on screen for about one
     * second.
     */
    private static final int BLINKINTERVAL = 1000;   // milliseconds

    // Stretch-range options: the data range, then pairs of percentiles.
    private static final String[] STRETCHRANGEITEMS = {"Min./Max.", "0.1%/99.9%", "1%/99%", "5%/95%"};
    /**
     * The selected name is stored as the displayStretch property; enableDynamicRange enables the
     * dynamic-range slider only for "logarithmic" and "asinh".
     */
    private static final String[] STRETCHTYPES = {"linear", "logarithmic", "asinh", "histogramEqualize"};
    // "gray scale" and the false-colour tables of ColorTable.
    private static final String[] COLORTABLES = {"gray scale", "rainbow", "cubehelix", "heat",
                                                 "terrain", "contour", "circus", "liberty"};

    /**
     * The properties from APT.getProperties, shared with the rest of the program; the controls
     * here read their start values from them and write their changes back to them.
     */
    private Properties properties;
    /**
     * Holds the view state that the panels share: magnification, stretch limits, sub-image
     * boundaries, cursor and aperture indices, and the conversions between screen and image
     * positions.
     */
    private ControlState controlState;
    /**
     * Calculator of the primary image, replaced only when a new primary image is read; the
     * percentile stretch ranges and the image histogram come from it.
     */
    private ImageCalculator imageCalculator;
    // The loaded images: the primary image first, then the comparison images.
    private List<ReadFitsFile> readFitsFiles = new ArrayList<ReadFitsFile>();
    /**
     * Full paths of the files in readFitsFiles, kept at the same indices; loadImage adds and
     * removes entries of both lists together.
     */
    private List<String> imageFullFilenames = new ArrayList<String>();
    /**
     * Built from the primary image only, so the R.A. and Dec. shown under the cursor come from its
     * WCS, whichever image is blinked in.
     */
    private WCS primaryImageWCS;
    /**
     * Created once in the constructor and reused for every source list that is overlaid, measured
     * or created.
     */
    private ReadSourceList readSourceList;

    /**
     * Index into readFitsFiles of the image drawn in the main window; the blink timer cycles it
     * and stopBlinking puts it back to 0.
     */
    private int blinkIndex = 0;
    /**
     * Null whenever the images are not blinking, so blink uses it both as the timer and as the
     * on/off state.
     */
    private Timer blinkTimer;
    // Aperture position in screen coordinates of the image panel, null until one is chosen.
    private int[] aperturePos = null;
    /**
     * Taken from the results of the last measurement; 0 when there is no aperture or the last
     * aperture was off the image.
     */
    private int apertureOnImage = 0;
    /**
     * Only stored and returned here, for other windows to read and set.
     */
    private boolean showInstructionsFlag = false;

    /**
     * The panel inside the scroll pane that draws the image; its preferred size is the sub-image
     * size times the magnification.
     */
    private ImageJPanel imageJPanel;
    private JScrollPane scrollPane;
    /**
     * Shows a magnified patch around the cursor; showCursorPosition moves it and refreshImage and
     * showImage redraw it.
     */
    private Magnifier magnifier;
    private ThumbnailPanel thumbnailPanel;
    /**
     * Strip of colour swatches below the image; changeColorTableStrip replaces it with a new panel
     * whenever the colour table changes.
     */
    private ColorTablePanel colorTableStrip;
    /**
     * Separate window with the colour-table levels, null until it is opened and set back to null
     * when a new primary image is read.
     */
    private ColorTablePanel colorTableLevelsPanel;
    private JPanel colorTableStripPanel;
    private BottomButtonPanel bottomButtonPanel;
    /**
     * Second Refresh button, in the stretch panel; it sends the same "refresh" command as the View
     * menu item.
     */
    private JButton refresh2Button;
    /**
     * Created on the first Open Image after an image is loaded and then reused, so its listeners
     * are added only once.
     */
    private ImageInputDialogue imageInputDialogue;
    /**
     * Set by the dialogue's window-closing listener so that hiding the dialogue after a close
     * reads no file.
     */
    private boolean imageInputDialogueCancelled;
    /**
     * Side-by-side comparison window, null when closed; it is closed whenever the list of images
     * changes.
     */
    private ImageComparator imageComparator;
    /**
     * Number of images when the comparison window was opened; showCursorPosition updates that many
     * of its magnified images.
     */
    private int numComparedImages;

    /**
     * Built by createMenuBar and the three section menu builders, then installed by the
     * constructor.
     */
    private JMenuBar menuBar;
    private JLabel imageLabel;
    private JLabel pixelLabel;
    private JLabel skyLabel;
    private JLabel valueLabel;
    private JLabel magnificationLabel;
    /**
     * Its selected index picks the stretch limits in applyStretchRange, in the order of
     * STRETCHRANGEITEMS.
     */
    private JComboBox<String> stretchRangeBox;
    private JComboBox<String> stretchTypeBox;
    private JComboBox<String> colorTableBox;
    private JCheckBox invertCheckBox;
    /**
     * Both bound fields send "stretchBounds" when Enter is pressed, and both are read together by
     * setStretchBounds.
     */
    private JTextField stretchMinField;
    private JTextField stretchMaxField;
    /**
     * The range sliders run from 0 to 100 percent of the stretch range; SliderHandler turns them
     * into fractions for ControlState.
     */
    private JSlider rangeMinSlider;
    private JSlider rangeMaxSlider;
    /**
     * Runs from 0 to 500, one hundredth of a decade per step; its start value is the dynamicRange
     * property times 100.
     */
    private JSlider dynamicRangeSlider;
    // True while the stretch sliders are set by the program rather than by the user.
    private boolean adjustingSliders = false;
    /**
     * Check-box item whose state is written to the sourceListCoordsFlag property as "1" or "0".
     */
    private JCheckBoxMenuItem skyCoordsSourceListItem;

    /**
     * Field initializers, including zoom, hideButton and the photometry executor, run before this
     * body, so createApertureToolsPanel can add hideButton at once. The order of the body matters:
     * controlState and readSourceList must exist before the panels that use them, refresh2Button
     * before createStretchPanel adds it, and imageJPanel before createPhotometryPanel adds its
     * click listener to it.
     */
    public ControlJFrame() {
        super("APT: Aperture Photometry Tool");
        properties = APT.getProperties();
        // Built before any panel, since the panels and the menu actions read and set the view
        // state through it.
        controlState = new ControlState(this);
        readSourceList = new ReadSourceList(this);

        // Builds menuBar, which setJMenuBar installs at the end of the constructor.
        createMenuBar();
        refresh2Button = new JButton("Refresh");
        refresh2Button.setActionCommand("refresh");
        refresh2Button.setToolTipText("Redraw the image (orange while drawing).");
        refresh2Button.addActionListener(this);
        // Created after refresh2Button, before the south panel that holds it is assembled.
        bottomButtonPanel = new BottomButtonPanel(this);

        imageJPanel = new ImageJPanel(this);
        // Both scroll bars always show, so the viewport does not change size when the
        // magnification changes.
        scrollPane = new JScrollPane(imageJPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(700, 850));
        // One handler serves both kinds of mouse events: moves update the cursor readouts, and
        // entering or leaving the panel sets the cursor and the mouse-on-image flag.
        ImageMouseHandler imageMouseHandler = new ImageMouseHandler();
        imageJPanel.addMouseListener(imageMouseHandler);
        imageJPanel.addMouseMotionListener(imageMouseHandler);

        // The magnifier starts at the default magnification level from DefaultSettings, not at the
        // main window's zoom.
        magnifier = new Magnifier(this, DefaultSettings.MAGNIFIERMAGNIFICATIONLEVEL);
        thumbnailPanel = new ThumbnailPanel(this);
        thumbnailPanel.setBorder(BorderFactory.createTitledBorder("Thumbnail (click to centre, drag to measure)"));

        imageLabel = new JLabel("No image loaded");
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(imageLabel, BorderLayout.NORTH);
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        colorTableStripPanel = new JPanel(new BorderLayout());
        colorTableStrip = new ColorTablePanel();
        colorTableStripPanel.add(colorTableStrip, BorderLayout.CENTER);
        // Two equal rows below the image: the colour-table strip above and the bottom buttons
        // below, 3 pixels apart.
        JPanel southPanel = new JPanel(new GridLayout(2, 1, 0, 3));
        southPanel.add(colorTableStripPanel);
        southPanel.add(bottomButtonPanel);
        centerPanel.add(southPanel, BorderLayout.SOUTH);

        // Left: values under the cursor, stretch controls, magnifier; right: the thumbnail.
        JPanel westPanel = new JPanel(new GridBagLayout());
        // One shared constraints object with gridx 0 stacks the panels in a single column, each
        // filling the width with a 2-pixel inset.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);
        westPanel.add(createCursorPanel(), c);
        westPanel.add(createStretchPanel(), c);
        // Only the magnifier gets the extra height, and it is anchored to the top of the space it
        // gets.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        // Without a minimum size the grid-bag layout could shrink the magnifier below its
        // preferred size when the window is small.
        magnifier.setMinimumSize(magnifier.getPreferredSize());
        westPanel.add(magnifier, c);
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(thumbnailPanel, BorderLayout.NORTH);
        // The photometry panel in the centre of the east panel takes the height left between the
        // thumbnail above and the aperture tools below.
        eastPanel.add(createApertureToolsPanel(), BorderLayout.SOUTH);
        eastPanel.add(createPhotometryPanel(), BorderLayout.CENTER);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(westPanel, BorderLayout.WEST);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(eastPanel, BorderLayout.EAST);
        setContentPane(contentPanel);
        setJMenuBar(menuBar);

        // The close button does nothing by itself; the window listener below routes it to exit, so
        // the window position and preferences are saved.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    /**
     * Shows the window at the position saved by exit in the mainGUIx and mainGUIy properties; they
     * are parsed as doubles and truncated, so a value like "120.0" also works.
     */
    public void createAndShowGUI() {
        // Packing first sizes the window to its contents before it is placed and shown.
        pack();
        int x = (int) Double.valueOf(properties.getProperty("mainGUIx")).doubleValue();
        int y = (int) Double.valueOf(properties.getProperty("mainGUIy")).doubleValue();
        setLocation(x, y);
        setVisible(true);
    }

    // ----------------------------------------------------------------------------------------
    // Menus and panels
    // ----------------------------------------------------------------------------------------

    private void createMenuBar() {
        // The View, Images and Source List menus follow File, then the Utilities, Export and
        // Preferences menus, the Photometry and Table Plots menus and the Tools menu, in the order
        // they are added.
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        addMenuItem(fileMenu, "Open Image...", "openImage");
        addMenuItem(fileMenu, "Exit", "exit");
        JMenu viewMenu = new JMenu("View");
        addMenuItem(viewMenu, "Zoom In", "zoomIn");
        addMenuItem(viewMenu, "Zoom Out", "zoomOut");
        addMenuItem(viewMenu, "Zoom 1x", "zoom1");
        addMenuItem(viewMenu, "Refresh", "refresh");
        addMenuItem(viewMenu, "Color-Table Levels...", "colorTableLevels");
        addMenuItem(viewMenu, "FITS Header...", "fitsHeader");
        JMenu imagesMenu = new JMenu("Images");
        addMenuItem(imagesMenu, "Blink Images (start/stop)", "blink");
        addMenuItem(imagesMenu, "Compare Images Side by Side...", "compare");
        addMenuItem(imagesMenu, "Image Histogram and Statistics...", "imageHistogram");
        JMenu sourceListMenu = new JMenu("Source List");
        addMenuItem(sourceListMenu, "Overlay Source List...", "overlaySourceList");
        addMenuItem(sourceListMenu, "Remove Overlay", "removeOverlay");
        // Starts ticked when APT's source-list coordinates flag is non-zero; choosing it sends
        // "sourceListCoords" to actionPerformed.
        skyCoordsSourceListItem = new JCheckBoxMenuItem("Source-List Coordinates are RA/Dec",
                                                        APT.getSourceListCoordsFlag() != 0);
        skyCoordsSourceListItem.setActionCommand("sourceListCoords");
        skyCoordsSourceListItem.addActionListener(this);
        sourceListMenu.add(skyCoordsSourceListItem);
        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        menuBar.add(imagesMenu);
        menuBar.add(sourceListMenu);
        createUtilitiesExportAndPreferencesMenus();
        createPhotometryMenus();
        createApertureToolsMenu();
    }

    /**
     * Adds an item to menu; choosing it calls actionPerformed with command.
     */
    protected JMenuItem addMenuItem(JMenu menu, String label, String command) {
        // All items share this frame as their listener and are told apart only by their command
        // string, so the command must match a case in actionPerformed or a section handler.
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(command);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    /**
     * Three stacked labels whose texts showCursorPosition rewrites on each mouse move, with "N/A"
     * off the image.
     */
    private JPanel createCursorPanel() {
        JPanel cursorPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        pixelLabel = new JLabel("Pixel (X, Y) = N/A, N/A");
        skyLabel = new JLabel("(R.A., Dec.) = N/A, N/A");
        valueLabel = new JLabel("Pixel value = N/A");
        cursorPanel.add(pixelLabel);
        cursorPanel.add(skyLabel);
        cursorPanel.add(valueLabel);
        cursorPanel.setBorder(BorderFactory.createTitledBorder("VALUES UNDER CURSOR"));
        return cursorPanel;
    }

    private JPanel createStretchPanel() {
        // Two columns: each label is followed by its control, filling the grid row by row.
        JPanel stretchPanel = new JPanel(new GridLayout(0, 2, 4, 2));

        stretchRangeBox = new JComboBox<String>(STRETCHRANGEITEMS);
        stretchRangeBox.setToolTipText("Set the stretch to the data range or to a pair of percentiles.");
        stretchRangeBox.setActionCommand("stretchRange");
        stretchRangeBox.addActionListener(this);
        stretchTypeBox = new JComboBox<String>(STRETCHTYPES);
        // Selects the saved stretch type; a name not in STRETCHTYPES leaves the box at its first
        // item.
        stretchTypeBox.setSelectedItem(properties.getProperty("displayStretch"));
        stretchTypeBox.setToolTipText("Stretch type.");
        stretchTypeBox.setActionCommand("stretchType");
        stretchTypeBox.addActionListener(this);
        colorTableBox = new JComboBox<String>(COLORTABLES);
        // In false-colour mode the box shows the saved colour table, otherwise "gray scale".
        colorTableBox.setSelectedItem(properties.getProperty("displayMode").equals("false color")
                                      ? properties.getProperty("colorTableType") : "gray scale");
        colorTableBox.setToolTipText("Color table.");
        colorTableBox.setActionCommand("colorTable");
        colorTableBox.addActionListener(this);
        // Starts ticked when displayLevelType is "inverted".
        invertCheckBox = new JCheckBox("Invert color table", properties.getProperty("displayLevelType").equals("inverted"));
        invertCheckBox.setActionCommand("invertColorTable");
        invertCheckBox.addActionListener(this);

        stretchMinField = new JTextField(10);
        stretchMinField.setToolTipText("Lower bound of the stretch; press Enter to apply.");
        stretchMinField.setActionCommand("stretchBounds");
        stretchMinField.addActionListener(this);
        stretchMaxField = new JTextField(10);
        stretchMaxField.setToolTipText("Upper bound of the stretch; press Enter to apply.");
        stretchMaxField.setActionCommand("stretchBounds");
        stretchMaxField.addActionListener(this);

        // One handler serves all three sliders and tells them apart by the event source.
        SliderHandler sliderHandler = new SliderHandler();
        rangeMinSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        rangeMinSlider.setToolTipText("Lower bound, in percent of the stretch range.");
        rangeMinSlider.addChangeListener(sliderHandler);
        rangeMaxSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
        rangeMaxSlider.setToolTipText("Upper bound, in percent of the stretch range.");
        rangeMaxSlider.addChangeListener(sliderHandler);
        dynamicRangeSlider = new JSlider(JSlider.HORIZONTAL, 0, 500,
                (int) (100.*Double.valueOf(properties.getProperty("dynamicRange"))));
        dynamicRangeSlider.setToolTipText("Dynamic range (decades x 100) of the logarithmic and asinh stretches.");
        dynamicRangeSlider.addChangeListener(sliderHandler);
        // Called after the slider exists, so it starts enabled only for the logarithmic and asinh
        // stretches.
        enableDynamicRange();

        magnificationLabel = new JLabel("Zoom: 1x");
        stretchPanel.add(new JLabel("Stretch range:"));
        stretchPanel.add(stretchRangeBox);
        stretchPanel.add(new JLabel("Stretch lower bound:"));
        stretchPanel.add(stretchMinField);
        stretchPanel.add(new JLabel("Stretch upper bound:"));
        stretchPanel.add(stretchMaxField);
        stretchPanel.add(new JLabel("Lower bound (% of range):"));
        stretchPanel.add(rangeMinSlider);
        stretchPanel.add(new JLabel("Upper bound (% of range):"));
        stretchPanel.add(rangeMaxSlider);
        stretchPanel.add(new JLabel("Stretch type:"));
        stretchPanel.add(stretchTypeBox);
        stretchPanel.add(new JLabel("Dynamic range (x100):"));
        stretchPanel.add(dynamicRangeSlider);
        stretchPanel.add(colorTableBox);
        stretchPanel.add(invertCheckBox);
        stretchPanel.add(magnificationLabel);
        stretchPanel.add(refresh2Button);
        stretchPanel.setBorder(BorderFactory.createTitledBorder("IMAGE DISPLAY & STRETCH CONTROLS"));
        return stretchPanel;
    }

    /**
     * Reads the stretch type from the properties, not from the box, so it must run after
     * actionPerformed has stored the new selection.
     */
    private void enableDynamicRange() {
        String stretchType = properties.getProperty("displayStretch");
        dynamicRangeSlider.setEnabled(stretchType.equals("logarithmic") || stretchType.equals("asinh"));
    }

    // ----------------------------------------------------------------------------------------
    // Actions
    // ----------------------------------------------------------------------------------------

    public void actionPerformed(ActionEvent evt) {
        // The section handlers get the command first and return true when it is theirs; only the
        // commands they do not claim reach the cases below.
        String command = evt.getActionCommand();
        if (utilitiesExportAndPreferencesActionPerformed(command)) return;
        if (apertureToolsActionPerformed(command)) return;
        if (photometryActionPerformed(command)) return;
        if (command.equals("openImage")) {
            openImage();
        } else if (command.equals("exit")) {
            exit();
        } else if (command.equals("refresh")) {
            refreshImage();
        } else if (command.equals("zoomIn")) {
            // Example: at 16x the product 32 is capped back to 16, so Zoom In does nothing more.
            changeMagnification(Math.min(2*controlState.getMagnification(), MAXMAGNIFICATION));
        } else if (command.equals("zoomOut")) {
            // Integer halving: 8 gives 4, and 1 gives 0, which the lower limit raises back to 1.
            changeMagnification(Math.max(controlState.getMagnification()/2, 1));
        } else if (command.equals("zoom1")) {
            changeMagnification(1);
        } else if (command.equals("stretchRange")) {
            resetStretchRange();
        } else if (command.equals("stretchBounds")) {
            setStretchBounds();
        } else if (command.equals("stretchType")) {
            // The selection is stored before enableDynamicRange reads it and before the image is
            // redrawn with it.
            properties.setProperty("displayStretch", (String) stretchTypeBox.getSelectedItem());
            enableDynamicRange();
            refreshImage();
        } else if (command.equals("colorTable")) {
            String table = (String) colorTableBox.getSelectedItem();
            // "gray scale" switches the display mode off false colour and keeps colorTableType as
            // it was; any other table sets false colour and that table.
            if (table.equals("gray scale")) {
                properties.setProperty("displayMode", "gray scale");
            } else {
                properties.setProperty("displayMode", "false color");
                properties.setProperty("colorTableType", table);
            }
            changeColorTable();
        } else if (command.equals("invertColorTable")) {
            // Stored as "inverted" or "normal", the two values read when the check box is built.
            properties.setProperty("displayLevelType", invertCheckBox.isSelected() ? "inverted" : "normal");
            changeColorTable();
        } else if (!isImageLoaded()) {
            // The commands below need an image.
            JOptionPane.showMessageDialog(this, "Please load an image first.\n\n", "No Image",
                                          JOptionPane.INFORMATION_MESSAGE, APT.icon);
        } else if (command.equals("colorTableLevels")) {
            showColorTableLevels();
        } else if (command.equals("fitsHeader")) {
            // ReadFitsFile writes the header of the image read last to fitsHdr.txt in scratchDir.
            String fitsHdrFile = APT.getProperties().getProperty("scratchDir") + File.separator + "fitsHdr.txt";
            new FitsHeaderViewer(this, fitsHdrFile, "FITS Header", 900, 800).createAndShowGUI();
        } else if (command.equals("blink")) {
            blink();
        } else if (command.equals("compare")) {
            compareImages();
        } else if (command.equals("imageHistogram")) {
            ReadFitsFile readFitsFile = getReadFitsFile();
            // HDU index and image plane are zero-based in ReadFitsFile and passed here 1-based.
            ImageHistogramPlot imageHistogramPlot = new ImageHistogramPlot("Image Histogram", this,
                imageCalculator, getImageFilename(0), readFitsFile.getSelectedHduIndex() + 1,
                readFitsFile.getSelectedImagePlane() + 1, APT.getBUNIT());
            imageHistogramPlot.createAndShowGUI();
        } else if (command.equals("overlaySourceList")) {
            String file = readSourceList.chooseSourceListFile();
            // A null file means the user chose none, so nothing changes.
            if (file != null) overlaySourceList(file);
        } else if (command.equals("removeOverlay")) {
            // With the flag at 0, updateImageLabel leaves the "Sources:" part out of the label and
            // the repaint draws no sources.
            readSourceList.setOverlaySourcesFlag(0);
            updateImageLabel();
            imageJPanel.repaint();
        } else if (command.equals("sourceListCoords")) {
            // Only the property changes; the repaint draws the overlay with the new choice.
            properties.setProperty("sourceListCoordsFlag", skyCoordsSourceListItem.isSelected() ? "1" : "0");
            imageJPanel.repaint();
        }
    }

    private boolean isImageLoaded() {
        // Both conditions are needed: the status is restored to its old value when a read fails,
        // and the list is empty until the first image is read.
        return ImageInitialize.getImageStatus() != 0 && getNumImages() > 0;
    }

    /**
     * Saves the window position and the preferences, and ends APT.
     */
    private void exit() {
        // The on-screen position is saved so that createAndShowGUI puts the window back there at
        // the next start.
        Point p = getLocationOnScreen();
        properties.setProperty("mainGUIx", String.format("%d", p.x));
        properties.setProperty("mainGUIy", String.format("%d", p.y));
        // Preferences are saved before the window is disposed and the program ends, so the
        // position just set is kept.
        APT.savePreferences();
        dispose();
        System.exit(0);
    }

    // ----------------------------------------------------------------------------------------
    // Reading images
    // ----------------------------------------------------------------------------------------

    /**
     * Asks what to read (a new primary image, or a comparison image) when an image is loaded
     * already, then lets the user choose the file.
     */
    private void openImage() {
        // Without a loaded image there is nothing to compare, so the file chooser opens straight
        // away for a primary image.
        if (!isImageLoaded()) {
            chooseAndLoadImage(0);
            return;
        }
        if (imageInputDialogue == null) {
            imageInputDialogue = new ImageInputDialogue(this, controlState);
            imageInputDialogue.createAndShowGUI();
            // "Perform Task" hides the dialogue; closing its window cancels it.
            imageInputDialogue.getFrame().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            // On a close, this listener runs before the frame is hidden, so the flag is set when
            // componentHidden checks it.
            imageInputDialogue.getFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    imageInputDialogueCancelled = true;
                }
            });
            imageInputDialogue.getFrame().addComponentListener(new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    // Hiding by "Perform Task" reads a file for the task chosen in the dialogue;
                    // task 3 reads nothing here.
                    if (!imageInputDialogueCancelled && imageInputDialogue.getTask() != 3) {
                        chooseAndLoadImage(imageInputDialogue.getTask());
                    }
                }
            });
        }
        // Cleared at each opening, so a close at an earlier opening does not block this one.
        imageInputDialogueCancelled = false;
        imageInputDialogue.getFrame().setVisible(true);
    }

    private void chooseAndLoadImage(int task) {
        // Example: a primary image and three comparison images make four, which is more than
        // three, so a further one is refused; with two comparison images a third is still allowed.
        if (task == 2 && getNumImages() > MAXCOMPARISONIMAGES) {
            JOptionPane.showMessageDialog(this, "Up to " + MAXCOMPARISONIMAGES + " comparison images are allowed.\n\n",
                                          "Too Many Images", JOptionPane.WARNING_MESSAGE, APT.icon);
            return;
        }
        MyFileChooser chooser = new MyFileChooser(this, 300, 100);
        // The chooser opens in the directory the last image came from.
        chooser.setCurrentDirectory(new File(properties.getProperty("lastImageDir")));
        chooser.setFileFilter(new FileNameExtensionFilter("FITS images (fits, fit, fts, fz)", "fits", "fit", "fts", "fz"));
        chooser.setDialogTitle(task == 0 ? "Choose Primary FITS Image" : "Choose Comparison FITS Image");
        // Any answer other than approve, such as cancel or an error, reads nothing.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        // The directory is saved before the image is read, so it is kept even when the read fails.
        properties.setProperty("lastImageDir", chooser.getCurrentDirectory().toString());
        loadImage(chooser.getSelectedFile().getAbsolutePath(), task);
    }

    /**
     * Reads an image file: task 0 reads a new primary image and clears the comparison images,
     * 1 clears the comparison images and reads a new one, 2 adds a comparison image (the tasks
     * of ImageInputDialogue). Without a primary image the file becomes the primary image.
     * Returns false, after telling the user, if the file holds no image that can be read.
     */
    public boolean loadImage(String file, int task) {
        // Checked first so that a missing path, or a directory, gets a clear message and changes
        // nothing.
        if (!new File(file).isFile()) {
            JOptionPane.showMessageDialog(this, "File [" + file + "] does not exist.\n\n",
                                          "File Not Found", JOptionPane.ERROR_MESSAGE, APT.icon);
            return false;
        }
        // The first image always becomes the primary image, whatever the task.
        if (getNumImages() == 0) task = 0;
        // Kept so the image status can be put back when the read fails, leaving the images already
        // shown in use.
        int previousStatus = ImageInitialize.getImageStatus();
        // The wait cursor is reset on both the failure and the success paths that follow.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ImageInitialize imageInitialize = new ImageInitialize(this);
        try {
            imageInitialize.readImage(file);
        } catch (RuntimeException runtimeException) {
            // E.g. a compressed image whose tiles cannot be decompressed.
            runtimeException.printStackTrace();
            JOptionPane.showMessageDialog(this, "Cannot read an image from [" + file + "]:\n" + runtimeException + "\n\n",
                                          "Read Error", JOptionPane.ERROR_MESSAGE, APT.icon);
            imageInitialize.setImageStatus(previousStatus);
            setCursor(Cursor.getDefaultCursor());
            return false;
        }
        setCursor(Cursor.getDefaultCursor());
        // The reader is taken from the initializer that read it; a null HDU or image array means
        // it found no image.
        ReadFitsFile readFitsFile = imageInitialize.getReadFitsFile();
        if (readFitsFile.getHDU() == null || readFitsFile.getHDU().getImageArray() == null) {
            // ReadFitsFile has told the user why; the images shown so far stay.
            imageInitialize.setImageStatus(previousStatus);
            return false;
        }
        // Blinking and the comparison window hold indices into the image list, so both are stopped
        // before the list changes; stopBlinking also shows image 0 again.
        stopBlinking();
        closeComparator();
        if (task == 0) {
            readFitsFiles.clear();
            imageFullFilenames.clear();
        } else if (task == 1) {
            // Task 1 removes every image but the primary one from both lists, so the new file
            // becomes the only comparison image.
            while (readFitsFiles.size() > 1) {
                readFitsFiles.remove(1);
                imageFullFilenames.remove(1);
            }
        }
        // The file goes to the end of both lists, so task 2 adds after the comparison images
        // already read.
        readFitsFiles.add(readFitsFile);
        imageFullFilenames.add(file);
        if (task == 0) {
            // The image data must be set up before its calculator is fetched, and the calculator
            // before applyStretchRange and setStretchControls use it.
            imageInitialize.setupImageData(controlState);
            imageCalculator = imageInitialize.getImageCalculator();
            primaryImageWCS = new WCS(readFitsFile);
            // An aperture placed on the old primary image does not carry over to the new one.
            aperturePos = null;
            apertureOnImage = 0;
            // The status is set before the calls below, since isImageLoaded gates
            // showCursorPosition and the colour-table strip background.
            imageInitialize.setImageStatus(1);
            // The stretch of the range chosen in the stretch-range box.
            applyStretchRange();
            setStretchControls();
            // Indices 2 and 3 are the sub-image height and width, used here as the panel size at
            // 1x.
            int[] subImageBoundaries = controlState.getSubImageBoundaries();
            controlState.setMagnification(1);
            magnificationLabel.setText("Zoom: 1x");
            // The view goes back to the top-left corner of the new image.
            scrollPane.getViewport().setViewPosition(new Point(0, 0));
            imageJPanel.initialize();
            imageJPanel.setPreferredSize(new Dimension(subImageBoundaries[3], subImageBoundaries[2]));
            imageJPanel.revalidate();
            thumbnailPanel.reload();
            fitToContents();
            // A position off the image sets all three readouts to N/A until the mouse moves.
            showCursorPosition(-1, -1);
            magnifier.refresh();
            // The old levels window shows the levels of the old image, so it is closed and the
            // field cleared.
            if (colorTableLevelsPanel != null) colorTableLevelsPanel.getFrame().dispose();
            colorTableLevelsPanel = null;
            changeColorTableStrip();
        } else {
            imageInitialize.setImageStatus(1);
        }
        updateImageLabel();
        return true;
    }

    /**
     * Enlarges the window, within the screen, when its contents (e.g. a new thumbnail) need more
     * room.
     */
    private void fitToContents() {
        // The window only grows, and never beyond the screen. Example: an 800x600 window with
        // preferred size 1000x700 on a 1920x1080 screen becomes 1000x700, while a preferred size
        // of 700x500 leaves it at 800x600.
        Dimension preferred = getPreferredSize();
        Dimension screen = getToolkit().getScreenSize();
        int w = Math.min(Math.max(getWidth(), preferred.width), screen.width);
        int h = Math.min(Math.max(getHeight(), preferred.height), screen.height);
        // setSize is called only when the size changes; validate lays the contents out again in
        // both cases.
        if (w != getWidth() || h != getHeight()) setSize(w, h);
        validate();
    }

    /**
     * Reads the source list given on the command line after the image, if any, and overlays it.
     */
    public void readArgsInputSourceList() {
        // The string "null" is treated like a missing property, as when no source list was given.
        String file = properties.getProperty("argsInputSourceList");
        if (file != null && !file.equals("null") && isImageLoaded()) overlaySourceList(file);
    }

    private void overlaySourceList(String file) {
        // A negative count means the list could not be read, and the overlay is left as it was.
        int n = readSourceList.readSourceList(file);
        if (n < 0) {
            JOptionPane.showMessageDialog(this, "Cannot read source list [" + file + "].\n\n",
                                          "Source List", JOptionPane.ERROR_MESSAGE, APT.icon);
            return;
        }
        // The flag turns the overlay on before the label and the image are redrawn with it.
        readSourceList.setOverlaySourcesFlag(1);
        updateImageLabel();
        imageJPanel.repaint();
    }

    /**
     * Rebuilt from scratch each time the images, the blink index or the overlay change.
     */
    private void updateImageLabel() {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < getNumImages(); k++) {
            ReadFitsFile readFitsFile = readFitsFiles.get(k);
            HDU hdu = readFitsFile.getHDU();
            // The image drawn now is marked with "*". Example for a 2048x2048 primary read from
            // HDU 1, plane 1: "*[1] a.fits [HDU 1, plane 1; 2048x2048]".
            s.append(String.format("%s[%d] %s [HDU %d, plane %d; %dx%d]", k == blinkIndex ? "*" : "", k + 1,
                     getImageFilename(k), readFitsFile.getSelectedHduIndex() + 1,
                     readFitsFile.getSelectedImagePlane() + 1, hdu.getNAXIS1(), hdu.getNAXIS2()));
            s.append("    ");
        }
        // The source-list part names only the file, not its directory, with the number of sources
        // in parentheses.
        if (readSourceList.getOverlaySourcesFlag() != 0) {
            s.append(String.format("Sources: %s (%d)", new File(readSourceList.getSourceListFile()).getName(),
                                   readSourceList.getNumberOfSources()));
        }
        imageLabel.setText(s.toString());
    }

    // ----------------------------------------------------------------------------------------
    // Display: stretch, colour table, magnification
    // ----------------------------------------------------------------------------------------

    /**
     * Redraws the image, its thumbnail, magnifier and colour-table levels with the current stretch
     * and colour table.
     */
    public void refreshImage() {
        // Without an image there is nothing to redraw, so the stretch and colour-table controls
        // only change the properties then.
        if (!isImageLoaded()) return;
        // The image shown now, not always the primary one, is redrawn, so a refresh during
        // blinking keeps the blinked image.
        imageJPanel.reloadImageDisplay(blinkIndex);
        imageJPanel.repaint();
        thumbnailPanel.refresh();
        magnifier.refresh();
        if (imageComparator != null) imageComparator.refresh();
        colorTableStrip.resetBackground(this);
        if (colorTableLevelsPanel != null) colorTableLevelsPanel.resetBackground(this);
    }

    /**
     * The strip is rebuilt first, the levels window is reopened at its old place if it is showing,
     * and then the image is redrawn with the new table.
     */
    private void changeColorTable() {
        changeColorTableStrip();
        if (colorTableLevelsPanel != null && colorTableLevelsPanel.getFrame().isShowing()) {
            Point location = colorTableLevelsPanel.getFrame().getLocation();
            colorTableLevelsPanel.getFrame().dispose();
            showColorTableLevels();
            colorTableLevelsPanel.getFrame().setLocation(location);
        }
        refreshImage();
    }

    /**
     * Rebuilds the colour-table strip, whose number of swatches depends on the table.
     */
    private void changeColorTableStrip() {
        // The old strip is removed and a new one built, since the number of swatches depends on
        // the table.
        colorTableStripPanel.remove(colorTableStrip);
        colorTableStrip = new ColorTablePanel();
        colorTableStripPanel.add(colorTableStrip, BorderLayout.CENTER);
        // Without an image the new strip keeps its default background.
        if (isImageLoaded()) colorTableStrip.resetBackground(this);
        // revalidate and repaint are needed because a component was replaced in a panel that is
        // already shown.
        colorTableStripPanel.revalidate();
        colorTableStripPanel.repaint();
    }

    /**
     * Any open levels window is replaced by a new one built for the current table; a new window
     * keeps the place of the old one if it was showing.
     */
    private void showColorTableLevels() {
        Point location = null;
        if (colorTableLevelsPanel != null) {
            if (colorTableLevelsPanel.getFrame().isShowing()) location = colorTableLevelsPanel.getFrame().getLocation();
            colorTableLevelsPanel.getFrame().dispose();
        }
        colorTableLevelsPanel = new ColorTablePanel(this);
        colorTableLevelsPanel.createAndShowGUI();
        if (location == null) {
            Point p = getLocationOnScreen();
            // By default the window goes 320 pixels left of the main window's right edge and 50
            // pixels below its top.
            location = new Point(p.x + getWidth() - 320, p.y + 50);
        }
        colorTableLevelsPanel.getFrame().setLocation(location);
        colorTableLevelsPanel.getFrame().setVisible(true);
    }

    /**
     * Sets the stretch to the data range or to the percentiles chosen in the stretch-range box,
     * and redraws the image.
     */
    private void resetStretchRange() {
        // Without an image there are no data to take limits from, so the box choice is only kept
        // for the next image.
        if (!isImageLoaded()) return;
        applyStretchRange();
        stretchChanged();
    }

    private void applyStretchRange() {
        // Indices follow STRETCHRANGEITEMS: 1 is 0.1%/99.9%, 2 is 1%/99% and 3 is 5%/95%; 0, the
        // data range, uses the no-argument setter.
        int k = stretchRangeBox.getSelectedIndex();
        if (k == 1) {
            controlState.setInitialStretchLimits(imageCalculator.getImagePercentile01(), imageCalculator.getImagePercentile999());
        } else if (k == 2) {
            controlState.setInitialStretchLimits(imageCalculator.getImagePercentile1(), imageCalculator.getImagePercentile99());
        } else if (k == 3) {
            controlState.setInitialStretchLimits(imageCalculator.getImagePercentile5(), imageCalculator.getImagePercentile95());
        } else {
            controlState.setInitialStretchLimits();
        }
    }

    /**
     * Applies the stretch bounds typed in the text fields.
     */
    private void setStretchBounds() {
        // Without an image the typed values are ignored.
        if (!isImageLoaded()) return;
        double stretchMin, stretchMax;
        try {
            stretchMin = Double.valueOf(stretchMinField.getText().trim());
            stretchMax = Double.valueOf(stretchMaxField.getText().trim());
        } catch (NumberFormatException nfException) {
            // Text that is not a number gives two zeros, which fail the test below, so both cases
            // share one message.
            stretchMin = 0.;
            stretchMax = 0.;
        }
        // Written as a negated test so that NaN bounds, for which every comparison is false, are
        // refused too; equal bounds are refused as well.
        if (!(stretchMin < stretchMax)) {
            JOptionPane.showMessageDialog(this, "The stretch bounds must be numbers, the lower one below the upper one.\n\n",
                                          "Stretch Bounds", JOptionPane.ERROR_MESSAGE, APT.icon);
            // The fields are reset to the bounds in use, so the rejected text does not stay on
            // screen.
            showStretchBounds();
            return;
        }
        controlState.setInitialStretchLimits(stretchMin, stretchMax);
        stretchChanged();
    }

    /**
     * After new stretch limits: sliders back to the full range, bounds shown, histogram over
     * the new limits, image redrawn.
     */
    private void stretchChanged() {
        setStretchControls();
        refreshImage();
    }

    /**
     * Sliders back at 0 and 100 percent mean the full new stretch range; the guard flag makes
     * SliderHandler ignore these two changes.
     */
    private void setStretchControls() {
        adjustingSliders = true;
        rangeMinSlider.setValue(0);
        rangeMaxSlider.setValue(100);
        adjustingSliders = false;
        showStretchBounds();
        // The histogram is recomputed over the new limits after the fields show them.
        imageCalculator.calcImageHistogram(controlState.getStretchMin(), controlState.getStretchMax());
    }

    private void showStretchBounds() {
        // Values are trimmed, since the fixed-width formats pad with spaces.
        stretchMinField.setText(formatValue(controlState.getStretchMin()).trim());
        stretchMaxField.setText(formatValue(controlState.getStretchMax()).trim());
    }

    private String formatValue(double value) {
        // Scientific notation uses a fixed width and four decimals; e.g. 1234.5 gives
        // "+1.2345e+03". Otherwise FormatUtilities picks a format for the value, always with a
        // sign.
        if (APT.getScientificNotationFlag() != 0) return String.format("%+11.4e", value);
        return String.format(FormatUtilities.getFormatDescriptor(value, "%+"), value);
    }

    /**
     * Reacts only to finished changes by the user: drags in progress and changes made under the
     * adjustingSliders flag are ignored.
     */
    private class SliderHandler implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            if (source.getValueIsAdjusting() || adjustingSliders) return;
            if (source == dynamicRangeSlider) {
                // Example: a slider value of 250 stores "2.500"; a value of 0 would give 0 decades
                // and is raised to 1.e-6.
                double dynamicRange = Math.max(source.getValue()/100., 1.e-6);
                // Locale.ROOT keeps a dot as the decimal separator, so Double.valueOf can read the
                // value back in any locale.
                properties.setProperty("dynamicRange", String.format(Locale.ROOT, "%.3f", dynamicRange));
                refreshImage();
                return;
            }
            // The dynamic range is saved even without an image, but the range sliders need an
            // image's stretch.
            if (!isImageLoaded()) return;
            // The lower bound stays at or below the upper one.
            if (rangeMinSlider.getValue() > rangeMaxSlider.getValue()) {
                // The slider that crossed is put back on the other one. Example: upper at 40,
                // lower dragged to 60, so the lower is set to 40; that change fires this handler
                // again and is applied then.
                source.setValue(source == rangeMinSlider ? rangeMaxSlider.getValue() : rangeMinSlider.getValue());
                return;
            }
            // E.g. a slider at 25 gives a fraction of 0.25 of the stretch range.
            double fracMin = 0.01*rangeMinSlider.getValue();
            double fracMax = 0.01*rangeMaxSlider.getValue();
            // Nothing is recomputed when neither fraction has changed, such as after the slider
            // was put back above.
            if (fracMin == controlState.getFracMin() && fracMax == controlState.getFracMax()) return;
            // Both limits are recomputed from their fractions before the fields and the histogram
            // use them.
            controlState.recomputeStretchMin(fracMin);
            controlState.recomputeStretchMax(fracMax);
            showStretchBounds();
            imageCalculator.calcImageHistogram(controlState.getStretchMin(), controlState.getStretchMax());
            refreshImage();
        }
    }

    /**
     * Sets the magnification of the image, keeping the pixel at the centre of the view (or the
     * aperture, when there is one) in the centre.
     */
    private void changeMagnification(int mag) {
        if (!isImageLoaded()) return;
        // The old magnification and the view centre are read before the change, so the centre is
        // in image indices that the new zoom can scroll back to.
        int oldMag = controlState.getMagnification();
        Rectangle view = scrollPane.getViewport().getViewRect();
        // calcIndices turns the screen position at the centre of the view into image row and
        // column, which setScrollBars takes as column then row.
        int[] center = controlState.calcIndices(view.x + view.width/2, view.y + view.height/2);
        controlState.setMagnification(mag);
        magnificationLabel.setText(String.format("Zoom: %dx", mag));
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        // The panel grows in step: e.g. a 1000x800 sub-image at 4x needs a 4000x3200 panel.
        imageJPanel.setPreferredSize(new Dimension(mag*subImageBoundaries[3], mag*subImageBoundaries[2]));
        imageJPanel.revalidate();
        // The label and size are set even when the magnification is unchanged; the view is moved
        // and redrawn only when it changed.
        if (mag == oldMag) return;
        // The flag records whether an aperture exists; the scroll bars are set to the old centre
        // only when there is none.
        controlState.setZoomFlag(aperturePos != null);
        // The scroll pane is laid out with the new panel size before the scroll bars are moved, so
        // the new scroll ranges apply.
        scrollPane.validate();
        if (aperturePos == null) controlState.setScrollBars(center[1], center[0]);
        imageJPanel.reloadImageDisplay(blinkIndex);
        imageJPanel.repaint();
    }

    // ----------------------------------------------------------------------------------------
    // Values under the cursor
    // ----------------------------------------------------------------------------------------

    /**
     * Shows the position, RA/Dec and value of the pixel at (x, y) on the image panel, and
     * moves the magnifiers there.
     */
    public void updateMousePosition(int x, int y) {
        // The screen position is kept in ControlState before it is turned into image indices.
        controlState.setCursorX(x);
        controlState.setCursorY(y);
        int[] imageIndices = controlState.calcImageIndices(x, y);
        showCursorPosition(imageIndices[0], imageIndices[1]);
    }

    /**
     * Shows the position, RA/Dec and value of the pixel at row i and column j of the sub-image,
     * in the image shown, and moves the magnifiers there.
     */
    public void showCursorPosition(int i, int j) {
        // Without an image the readouts keep their last texts.
        if (!isImageLoaded()) return;
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        // Indices 2 and 3 are the sub-image height and width, so row i must be below the height
        // and column j below the width.
        if (i < 0 || i >= subImageBoundaries[2] || j < 0 || j >= subImageBoundaries[3]) {
            pixelLabel.setText("Pixel (X, Y) = N/A, N/A");
            skyLabel.setText("(R.A., Dec.) = N/A, N/A");
            valueLabel.setText("Pixel value = N/A");
            return;
        }
        // FITS pixel coordinates of the full image are 1-based.
        int x = j + subImageBoundaries[1] + 1;
        int y = i + subImageBoundaries[0] + 1;
        pixelLabel.setText(String.format("Pixel (X, Y) = %d, %d", x, y));
        // Flag 1 asks for sexagesimal R.A. and Dec., 0 for decimal degrees.
        int skyCoordsUnitsFlag = properties.getProperty("skyCoordinatesUnits").equals("sexagesimal") ? 1 : 0;
        skyLabel.setText("(R.A., Dec.) = " + primaryImageWCS.computeRaAndDec(x, y, skyCoordsUnitsFlag));
        // The value comes from the image drawn now, which can be a comparison image while
        // blinking.
        HDU hdu = getReadFitsFile(blinkIndex).getHDU();
        // The drawn image can be smaller than the primary sub-image, so its own size is checked
        // before reading the pixel.
        if (i < hdu.get_iImageSize() && j < hdu.get_jImageSize()) {
            double imageDatum = hdu.getImageArray().getImagePixelValue(i, j);
            // The image's own BUNIT is used when it has one, otherwise APT's unit.
            String bunit = hdu.getBUNIT() == null ? APT.getBUNIT() : hdu.getBUNIT();
            valueLabel.setText(ExtendedMath.isBadDatum(imageDatum) ? "Pixel value = NaN/Inf"
                               : "Pixel value = " + formatValue(imageDatum).trim() + " " + bunit);
        } else {
            valueLabel.setText("Pixel value = N/A");
        }
        // The magnifier follows the cursor even when the pixel value is N/A.
        magnifier.getMagnifiedImage().setCursorImageIndices(i, j, 0);
        magnifier.getMagnifiedImage().repaint();
        // The comparison window is updated only while showing, for the images it was opened with.
        if (imageComparator != null && imageComparator.getFrame().isShowing()) {
            MagnifiedImage[] magnifiedImages = imageComparator.getMagnifiedImages();
            for (int k = 0; k < numComparedImages; k++) {
                magnifiedImages[k].setCursorImageIndices(i, j, 0);
                magnifiedImages[k].repaint();
            }
        }
    }

    /**
     * Only moves, enters and exits are handled here; clicks are handled by the listener that
     * createPhotometryPanel adds.
     */
    private class ImageMouseHandler extends MouseAdapter {
        @Override
        public void mouseMoved(MouseEvent event) {
            updateMousePosition(event.getX(), event.getY());
        }
        @Override
        public void mouseEntered(MouseEvent event) {
            controlState.setMouseOnImage(true);
            // Either the standard crosshair or APT's custom one, as set by the crosshairCursorType
            // property.
            if (properties.getProperty("crosshairCursorType").equals("regular")) {
                imageJPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            } else {
                imageJPanel.setCursor(APT.getCustomCrosshairCursor());
            }
        }
        @Override
        public void mouseExited(MouseEvent event) {
            controlState.setMouseOnImage(false);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Blinking and comparing images
    // ----------------------------------------------------------------------------------------

    private void blink() {
        // A second Blink command stops the timer, so the same menu item starts and stops.
        if (blinkTimer != null) {
            stopBlinking();
            return;
        }
        if (getNumImages() < 2) {
            JOptionPane.showMessageDialog(this, "Blinking needs a comparison image: read one in with \"Open Image\".\n\n",
                                          "Blink", JOptionPane.INFORMATION_MESSAGE, APT.icon);
            return;
        }
        blinkTimer = new Timer(BLINKINTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The index wraps to the primary image. Example with three images: 0, 1, 2, 0 and
                // so on.
                showImage((blinkIndex + 1) % getNumImages());
            }
        });
        blinkTimer.start();
    }

    /**
     * Does nothing when not blinking; otherwise stops the timer and shows the primary image again.
     */
    private void stopBlinking() {
        if (blinkTimer == null) return;
        blinkTimer.stop();
        blinkTimer = null;
        showImage(0);
    }

    /**
     * Shows image k (0 = primary) in the main window and magnifier.
     */
    public void showImage(int k) {
        // The index is set before the panel is reloaded, since the reload, the magnifier and the
        // label all read it.
        blinkIndex = k;
        imageJPanel.reloadImageDisplay(blinkIndex);
        imageJPanel.repaint();
        magnifier.refresh();
        updateImageLabel();
    }

    private void compareImages() {
        closeComparator();
        // The count is taken before the window is built, so showCursorPosition updates only the
        // images it was built with.
        numComparedImages = getNumImages();
        imageComparator = new ImageComparator(this);
        imageComparator.createAndShowGUI();
        imageComparator.getFrame().setVisible(true);
    }

    private void closeComparator() {
        // Disposes the window, if any, and clears the field so the checks elsewhere see it as
        // closed.
        if (imageComparator != null) imageComparator.getFrame().dispose();
        imageComparator = null;
    }

    // ----------------------------------------------------------------------------------------
    // Accessors
    // ----------------------------------------------------------------------------------------

    public ControlState getControlState() { return controlState; }
    public ImageCalculator getImageCalculator() { return imageCalculator; }

    /**
     * The primary image, or null before one is read.
     */
    public ReadFitsFile getReadFitsFile() { return getNumImages() > 0 ? readFitsFiles.get(0) : null; }

    /**
     * Image img: 0 is the primary image, 1 to 3 the comparison images; null if not loaded.
     */
    public ReadFitsFile getReadFitsFile(int img) { return img < getNumImages() ? readFitsFiles.get(img) : null; }
    public int getNumImages() { return readFitsFiles.size(); }
    /**
     * Only the file name, without its directory; the index must be within the list.
     */
    public String getImageFilename(int img) { return new File(imageFullFilenames.get(img)).getName(); }
    /**
     * The path with its directory, as it was read; there must be a primary image.
     */
    public String getPrimaryImageFullFilename() { return imageFullFilenames.get(0); }
    public WCS getPrimaryImageWCS() { return primaryImageWCS; }
    public ReadSourceList getReadSourceList() { return readSourceList; }

    /**
     * Index of the image shown in the main window (0 = primary), which changes while blinking.
     */
    public int getBlinkIndex() { return blinkIndex; }

    /**
     * Screen position on the image panel as x then y, or null before the aperture is placed.
     */
    public int[] getAperturePos() { return aperturePos; }
    public int getApertureOnImage() { return apertureOnImage; }
    public boolean getShowInstructionsFlag() { return showInstructionsFlag; }
    public void setShowInstructionsFlag(boolean b) { showInstructionsFlag = b; }

    public ImageJPanel getImageJPanel() { return imageJPanel; }
    public JScrollPane getScrollPane() { return scrollPane; }
    /**
     * Both scroll bars come from the scroll pane, for the code that moves the view.
     */
    public JScrollBar getHorizontalScrollBar() { return scrollPane.getHorizontalScrollBar(); }
    public JScrollBar getVerticalScrollBar() { return scrollPane.getVerticalScrollBar(); }
    public Magnifier getMagnifier() { return magnifier; }
    public MagnifiedImage getMagnifiedImage() { return magnifier.getMagnifiedImage(); }
    public JButton getRefresh2Button() { return refresh2Button; }
    public BottomButtonPanel getBottomButtonPanel() { return bottomButtonPanel; }

    // ----------------------------------------------------------------------------------------
    // Utilities, exports and preferences: PSF photometry, coordinates converter, export of the
    // displayed image and of a region's pixel values, scientific notation and crosshair cursor
    // ----------------------------------------------------------------------------------------

    private void createUtilitiesExportAndPreferencesMenus() {
        // Utilities, Export and Preferences are added to the menu bar after the Source List menu.
        JMenu utilitiesMenu = new JMenu("Utilities");
        addMenuItem(utilitiesMenu, "PSF Photometry...", "psfPhotometry");
        addMenuItem(utilitiesMenu, "Coordinates Converter (Decimal/Sexagesimal)...", "coordinatesConverter");
        JMenu exportMenu = new JMenu("Export");
        addMenuItem(exportMenu, "Export Displayed Image to Image File...", "exportImage");
        addMenuItem(exportMenu, "Export Image Data to CSV File...", "exportImageData");
        JMenu preferencesMenu = new JMenu("Preferences");
        addMenuItem(preferencesMenu, "Scientific Notation...", "scientificNotation");
        addMenuItem(preferencesMenu, "Crosshair-Cursor Type...", "crosshairCursorType");
        menuBar.add(utilitiesMenu);
        menuBar.add(exportMenu);
        menuBar.add(preferencesMenu);
    }

    /**
     * Opens the tool of a command of the menus above; returns false for any other command.
     */
    private boolean utilitiesExportAndPreferencesActionPerformed(String command) {
        // The three tools that need no image are checked first; the export and PSF commands are
        // gated by isImageLoaded below.
        if (command.equals("coordinatesConverter")) {
            new CoordinatesConverterPanel(this).createAndShowGUI();
        } else if (command.equals("scientificNotation")) {
            // The current scientific-notation flag is passed as 1 or 0.
            new ScientificNotationUsagePanel(this, APT.getScientificNotationFlag() != 0 ? 1 : 0).createAndShowGUI();
        } else if (command.equals("crosshairCursorType")) {
            // 0 for the regular crosshair, 1 for the custom one.
            int d = properties.getProperty("crosshairCursorType").equals("regular") ? 0 : 1;
            new CrosshairCursorTypePanel(this, d).createAndShowGUI();
        } else if (command.equals("psfPhotometry") || command.equals("exportImage") || command.equals("exportImageData")) {
            // PSF photometry and the exports need an image.
            if (!isImageLoaded()) {
                JOptionPane.showMessageDialog(this, "Please load an image first.\n\n", "No Image",
                                              JOptionPane.INFORMATION_MESSAGE, APT.icon);
            } else if (command.equals("psfPhotometry")) {
                new PsfPhotometryFluxPanel(this).createAndShowGUI();
            } else if (command.equals("exportImage")) {
                new ExportImagePanel(this).createAndShowGUI();
            } else {
                new ImageDataToExcelPanel(this).createAndShowGUI();
            }
        } else {
            // An unknown command falls through to the next handler in actionPerformed.
            return false;
        }
        return true;
    }


    // ----------------------------------------------------------------------------------------
    // Aperture photometry: a click on the image (or Recompute, or a source list) measures the
    // source in the aperture and adds its record to the photometry table and to the output
    // file; the aperture's attributes and radii, More Settings, the aperture's plots and the
    // photometry table's plots
    // ----------------------------------------------------------------------------------------

    // Output file of the photometry records, in the scratch directory.
    private static final String PHOTOMETRYFILENAME = "aperturePhotometry.tbl";
    // Title of the converted image data in the plots.
    private static final String FLUXDATATITLE = "Flux";

    /**
     * Built in createPhotometryPanel, with the settings and the table model.
     */
    private PhotometryRadii photometryRadii;
    private PhotometrySettings photometrySettings;
    private PhotometryTableModel photometryTableModel;
    /**
     * Created on first use by showPhotometryTable, then hidden and shown again rather than
     * rebuilt.
     */
    private JFrame photometryTableFrame;
    // One task at a time, since the tasks share the primary image's WCS labels.
    private ExecutorService photometryExecutor = Executors.newSingleThreadExecutor();
    // The calculator of the last measurement, whose arrays the aperture's plots read.
    private ImageCalculator photometryImageCalculator;
    // Aperture corrections per whole major radius, from the aperture-corrections tool; null
    // until it has run.
    private double[] apertureCorrections;
    /**
     * The spinners show the aperture centre in 1-based pixels of the full image; any change by the
     * user moves the aperture there.
     */
    private JSpinner spinnerX;
    private JSpinner spinnerY;
    // True while the program sets the spinners, which then do not move the aperture.
    private boolean settingSpinners = false;
    private JButton recomputeButton;
    private JButton apertureAttributesButton;
    private JTextArea photometryTextArea;
    /**
     * Set by makeOutputRecord to the fields of the last record, "N/A" until then.
     */
    private String labelRA = "N/A";
    private String labelDec = "N/A";
    /**
     * NaN until a measurement succeeds.
     */
    private double sky = Double.NaN;
    // Number of the last measurement made from the main window.
    private int measurementNum = 0;

    /**
     * The Photometry menu is split by separators into measuring, settings and plots of the last
     * aperture; plots of the table's records are in their own menu.
     */
    private void createPhotometryMenus() {
        JMenu photometryMenu = new JMenu("Photometry");
        addMenuItem(photometryMenu, "Photometry Table...", "photometryTable");
        addMenuItem(photometryMenu, "Recompute Photometry", "recompute");
        addMenuItem(photometryMenu, "Photometry of Source List...", "sourceListPhotometry");
        photometryMenu.addSeparator();
        addMenuItem(photometryMenu, "Aperture Attributes...", "apertureAttributes");
        addMenuItem(photometryMenu, "Photometry Radii...", "photometryRadii");
        addMenuItem(photometryMenu, "More Settings...", "moreSettings");
        photometryMenu.addSeparator();
        addMenuItem(photometryMenu, "Curve of Growth...", "curveOfGrowth");
        addMenuItem(photometryMenu, "Radial Profile...", "radialProfile");
        addMenuItem(photometryMenu, "Sky Histogram...", "skyHistogram");
        addMenuItem(photometryMenu, "Sky Scatter...", "skyScatter");
        addMenuItem(photometryMenu, "Aperture 3-D Surface...", "apertureSurface");
        JMenu tablePlotsMenu = new JMenu("Table Plots");
        addMenuItem(tablePlotsMenu, "Histogram...", "tableHistogram");
        addMenuItem(tablePlotsMenu, "Scatter Plot...", "tableScatterPlot");
        addMenuItem(tablePlotsMenu, "Bar Chart...", "tableBarChart");
        addMenuItem(tablePlotsMenu, "Pie Chart...", "tablePieChart");
        addMenuItem(tablePlotsMenu, "2-D Histogram...", "tableHistogram2D");
        menuBar.add(photometryMenu);
        menuBar.add(tablePlotsMenu);
    }

    /**
     * The photometry panel of the main window: the aperture centre, Recompute, the aperture
     * attributes and the last measurement. A click on the image measures there.
     */
    private JPanel createPhotometryPanel() {
        // Built here rather than in the constructor because the panel is the first user of these
        // objects.
        photometryRadii = new PhotometryRadii(this);
        photometrySettings = new PhotometrySettings(this);
        photometryTableModel = new PhotometryTableModel();

        // The full int range, so any pixel number can be typed; the values are checked only when
        // the aperture is moved.
        spinnerX = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        spinnerX.setToolTipText("X of the aperture centre (pixels of the full image).");
        spinnerY = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        spinnerY.setToolTipText("Y of the aperture centre (pixels of the full image).");
        ChangeListener spinnerHandler = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Changes made by setSpinners are ignored, so only the user's changes move the
                // aperture.
                if (!settingSpinners) moveApertureToSpinners();
            }
        };
        spinnerX.addChangeListener(spinnerHandler);
        spinnerY.addChangeListener(spinnerHandler);
        recomputeButton = new JButton("Recompute");
        recomputeButton.setToolTipText("Measure again at the aperture centre (red when a setting has changed).");
        recomputeButton.setActionCommand("recompute");
        recomputeButton.addActionListener(this);
        // The button shows the aperture's attributes as text; setRecomputeButtonTextRed updates
        // it.
        apertureAttributesButton = new JButton(PhotometryRadii.getApertureAttributesText());
        apertureAttributesButton.setToolTipText("Change the aperture: major radius/minor radius/rotation angle.");
        apertureAttributesButton.setActionCommand("apertureAttributes");
        apertureAttributesButton.addActionListener(this);
        JButton radiiButton = new JButton("Radii...");
        radiiButton.setToolTipText("Sky-annulus and centroiding radii.");
        radiiButton.setActionCommand("photometryRadii");
        radiiButton.addActionListener(this);
        JButton settingsButton = new JButton("More Settings...");
        settingsButton.setActionCommand("moreSettings");
        settingsButton.addActionListener(this);

        JPanel controlsPanel = new JPanel(new GridLayout(0, 2, 4, 2));
        controlsPanel.add(new JLabel("Aperture X:"));
        controlsPanel.add(spinnerX);
        controlsPanel.add(new JLabel("Aperture Y:"));
        controlsPanel.add(spinnerY);
        controlsPanel.add(recomputeButton);
        controlsPanel.add(apertureAttributesButton);
        controlsPanel.add(radiiButton);
        controlsPanel.add(settingsButton);
        photometryTextArea = new JTextArea(9, 30);
        photometryTextArea.setEditable(false);
        photometryTextArea.setText("Click on the image to measure a source.");
        JPanel photometryPanel = new JPanel(new BorderLayout(2, 2));
        photometryPanel.add(controlsPanel, BorderLayout.NORTH);
        photometryPanel.add(new JScrollPane(photometryTextArea), BorderLayout.CENTER);
        photometryPanel.setBorder(BorderFactory.createTitledBorder("APERTURE PHOTOMETRY"));

        imageJPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Only a left click measures, and only with an image loaded; the record is
                // numbered automatically and recorded.
                if (SwingUtilities.isLeftMouseButton(event) && isImageLoaded()) {
                    updatePhotometry(event.getX(), event.getY(), 0, 0);
                }
            }
        });
        return photometryPanel;
    }

    /**
     * Opens the window of a command of the photometry menus; returns false for any other command.
     */
    private boolean photometryActionPerformed(String command) {
        // The table and settings windows open without an image; the table plots check instead for
        // records in the table.
        if (command.equals("photometryTable")) {
            showPhotometryTable();
        } else if (command.equals("photometryRadii")) {
            displayPhotometryRadiiPanel(true);
        } else if (command.equals("moreSettings")) {
            photometrySettings.createAndShowGUI();
        } else if (command.equals("apertureAttributes")) {
            showEllipsePanel(true);
        } else if (command.equals("tableHistogram") || command.equals("tableScatterPlot")
                || command.equals("tableBarChart") || command.equals("tablePieChart")
                || command.equals("tableHistogram2D")) {
            showTablePlot(command);
        } else if (!(command.equals("recompute") || command.equals("sourceListPhotometry")
                || command.equals("curveOfGrowth") || command.equals("radialProfile")
                || command.equals("skyHistogram") || command.equals("skyScatter")
                || command.equals("apertureSurface"))) {
            return false;
        } else if (!isImageLoaded()) {
            JOptionPane.showMessageDialog(this, "Please load an image first.\n\n", "No Image",
                                          JOptionPane.INFORMATION_MESSAGE, APT.icon);
        } else if (command.equals("recompute")) {
            // Recompute needs an aperture placed by a click or by the spinners.
            if (aperturePos == null) {
                JOptionPane.showMessageDialog(this, "Click on the image to place the aperture first.\n\n",
                                              "Recompute", JOptionPane.INFORMATION_MESSAGE, APT.icon);
            } else {
                // Measures again at the same screen position, so the results use the current
                // settings.
                updatePhotometry(aperturePos[0], aperturePos[1], 0, 0);
            }
        } else if (command.equals("sourceListPhotometry")) {
            String file = readSourceList.chooseSourceListFile();
            if (file != null) photometryOfSourceList(file);
        } else {
            // The rest are plots of the last measured aperture.
            showAperturePlot(command);
        }
        return true;
    }

    /**
     * Moves the aperture to screen position (x, y) of the image panel and measures the source
     * there. sourceNum numbers the record (0: the next number of the measurements made from the
     * main window); with doNotRecordFlag 0 the record goes to the photometry table and the output
     * file, otherwise it is only shown.
     */
    public void updatePhotometry(double x, double y, int sourceNum, int doNotRecordFlag) {
        if (!isImageLoaded()) return;
        // A copy of the old indices is taken before calcApertureIndices runs, so the comparison
        // below sees them unchanged.
        int[] previousApertureIndices = (aperturePos == null) ? null : controlState.getApertureIndices().clone();
        // The position is truncated to whole screen pixels, e.g. (10.7, 20.2) gives (10, 20).
        aperturePos = new int[] {(int) x, (int) y};
        controlState.calcApertureIndices(aperturePos[0], aperturePos[1]);
        // The spinners show the new centre; their own handler is blocked while they are set.
        setSpinners(controlState.getApertureIndices());
        // Example: after measurement 4 a click gives number 5; measurementNum becomes 5 only if a
        // record is made, so a failed measurement leaves the next number at 5.
        int num = (sourceNum > 0) ? sourceNum : measurementNum + 1;
        Photometry photometry = new Photometry(this, x, y, num);
        // Blocks until the task has finished, so the calculator read next belongs to this
        // measurement.
        String record = runPhotometry(photometry);
        photometryImageCalculator = photometry.getImageCalculator();
        PhotometryResults results = photometryImageCalculator.getPhotometryResults();
        // Results are null when nothing was measured; that counts as off the image.
        apertureOnImage = (results == null) ? 0 : results.getApertureOnImage();
        // Black marks the current settings as measured; setRecomputeButtonTextRed turns it red
        // again.
        recomputeButton.setForeground(Color.BLACK);
        if (record == null) {
            // Without a record, an aperture off the image gets a text only; one on the image gets
            // the interpolation warning too.
            if (apertureOnImage == 0) {
                photometryTextArea.setText("The aperture is off the image (or partly off it):\nno photometry.");
            } else {
                photometryTextArea.setText("No photometry: interpolation needs a circular aperture.");
                JOptionPane.showMessageDialog(this,
                    "Using interpolation in the aperture-photometry calculation\n" +
                    "with a non-circular aperture will yield invalid results.\n\n" +
                    "You must change the settings in order to proceed.\n\n",
                    "Photometry", JOptionPane.WARNING_MESSAGE, APT.icon);
            }
        } else {
            sky = results.getBackground();
            // A given source number, as from a source list, does not move the numbering of the
            // measurements made in the main window.
            if (sourceNum <= 0) measurementNum = num;
            // A record is shown even when it is not recorded.
            if (doNotRecordFlag == 0) addPhotometryRecord(record);
            showPhotometryRecord(record);
        }
        imageJPanel.repaint();
        // The picks and zaps belong to the aperture's pixel: a measurement elsewhere clears them.
        if (Arrays.equals(previousApertureIndices, controlState.getApertureIndices())) {
            zoom.refreshKeep();
        } else {
            zoom.refresh();
        }
    }

    /**
     * Runs a photometry task and returns its record, or null if it makes none.
     */
    String runPhotometry(Photometry photometry) {
        // The task runs on the single photometry thread while this caller waits for its result, so
        // tasks never overlap.
        try {
            return photometryExecutor.submit(photometry).get();
        } catch (InterruptedException | ExecutionException exception) {
            // A failed or interrupted task is reported on the console and treated as no record.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Measures each source of the source list in file, adds their records, and overlays the
     * list on the image.
     */
    public void photometryOfSourceList(String file) {
        // A negative count means the list could not be read, and nothing is measured.
        int n = readSourceList.readSourceList(file);
        if (n < 0) {
            JOptionPane.showMessageDialog(this, "Cannot read source list [" + file + "].\n\n",
                                          "Source List", JOptionPane.ERROR_MESSAGE, APT.icon);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Returns how many sources were measured; the wait cursor is reset after it returns.
        int measured = readSourceList.photometrySourceList();
        setCursor(Cursor.getDefaultCursor());
        // The measured list is also overlaid and named in the image label.
        readSourceList.setOverlaySourcesFlag(1);
        updateImageLabel();
        imageJPanel.repaint();
        photometryTextArea.setText(String.format("Source list %s:\n%d of %d sources measured\n" +
                "(the others are off the image, or their aperture is).", new File(file).getName(), measured, n));
        // The table opens only when some source was measured.
        if (measured > 0) showPhotometryTable();
    }

    /**
     * Adds a record to the photometry table and appends it to the output file, which gets the
     * column names first when it is new.
     */
    public void addPhotometryRecord(String record) {
        // The record goes to the table before the file, so a write error still leaves it in the
        // table.
        photometryTableModel.addRecord(record);
        File file = new File(getPhotometryFile());
        // Checked before the writer is opened, since opening it creates the file.
        boolean isNew = !file.exists();
        // Opened in append mode, so records of earlier measurements stay; the writer is closed
        // when the block ends.
        try (PrintWriter output = new PrintWriter(new FileWriter(file, true))) {
            if (isNew) output.println(String.join(" ", PhotometryTableModel.COLUMNNAMES));
            output.println(record);
        } catch (IOException ioException) {
            // A write error is only printed to the error stream; the user is not told.
            System.err.printf("Error writing %s: %s\n", file, ioException.getMessage());
        }
    }

    /**
     * The output file of the photometry records.
     */
    public String getPhotometryFile() {
        return RadialProfileDataFit.getScratchFile(PHOTOMETRYFILENAME);
    }

    private void showPhotometryRecord(String record) {
        // The main table holds the new record in its last row, so row plus one is the number of
        // records.
        int row = photometryTableModel.getRowCount() - 1;
        // A throwaway model parses the record into typed columns, without touching the main table.
        PhotometryTableModel model = new PhotometryTableModel();
        model.addRecord(record);
        // Column indices follow the field order of makeOutputRecord, e.g. 10 is the flux, 18 the
        // sky, 17 the sky model and 36 the flags; the casts need the model to return Double for
        // the numeric columns used.
        photometryTextArea.setText(String.format(Locale.ROOT,
            "Source %s at (X, Y) = (%s, %s), centroid (%.2f, %.2f)\n" +
            "(R.A., Dec.) = %s, %s\n" +
            "Source intensity = %.6g +/- %.3g %s\n" +
            "Magnitude = %.4f +/- %.4f\n" +
            "Sky per pixel = %.6g (model %s), RMS = %.3g\n" +
            "Aperture pixels = %.0f (%.0f rejected), sky pixels = %s\n" +
            "FWHM = %.2f pixels, flags = %s\n" +
            "Records in the table: %d",
            model.getValueAt(0, 0), model.getValueAt(0, 5), model.getValueAt(0, 6),
            (Double) model.getValueAt(0, 7), (Double) model.getValueAt(0, 8),
            model.getValueAt(0, 1), model.getValueAt(0, 2),
            (Double) model.getValueAt(0, 10), (Double) model.getValueAt(0, 12), model.getValueAt(0, 13),
            (Double) model.getValueAt(0, 14), (Double) model.getValueAt(0, 15),
            (Double) model.getValueAt(0, 18), model.getValueAt(0, 17), (Double) model.getValueAt(0, 22),
            (Double) model.getValueAt(0, 32), (Double) model.getValueAt(0, 33), model.getValueAt(0, 34),
            (Double) model.getValueAt(0, 35), model.getValueAt(0, 36), row + 1));
    }

    /**
     * The record of one measurement: its fields (the arguments, in the order of
     * PhotometryTableModel.COLUMNNAMES) separated by spaces, the image file last. The RA and Dec
     * of the aperture become those of the last measurement (getLabelRA/getLabelDec).
     */
    public String makeOutputRecord(int sourceNum, String ra, String dec, String raCen, String decCen,
            int x, int y, double cenX, double cenY, int useCentroidFlag, double flux, double apCorr,
            double fluxUnc, String dataUnits, double mag, double magUnc, int interpFlag, String bkgSubFlag,
            double bkg, double modeBkg, double avgBkg, double localNonAnnulusBkg, double rmsBkg,
            double customSky, double stDevBkg, double skyScale, int centroidR, double majR, double minR,
            double rotAng, int innerR, int outerR, double apertureNum, double apertureRejectNum, int nSky,
            double fwhm, int flags, String imageFile) {
        // The RA and Dec are cleaned by field before use, and kept as the labels of the last
        // measurement.
        labelRA = field(ra);
        labelDec = field(dec);
        // The format has 38 fields, one per argument in order; Locale.ROOT keeps a dot as decimal
        // separator, so the file and table can parse the numbers back.
        return String.format(Locale.ROOT,
            "%6d %s %s %s %s %6d %6d %10.3f %10.3f %d %15.7e %8.4f %15.7e %s %10.4f %8.4f %d %s " +
            "%15.7e %15.7e %15.7e %15.7e %15.7e %15.7e %15.7e %10.4f %3d %8.3f %8.3f %8.3f %4d %4d " +
            "%8.1f %6.1f %6d %8.3f %3d %s",
            sourceNum, labelRA, labelDec, field(raCen), field(decCen), x, y, cenX, cenY, useCentroidFlag,
            flux, apCorr, fluxUnc, field(dataUnits), mag, magUnc, interpFlag, field(bkgSubFlag),
            bkg, modeBkg, avgBkg, localNonAnnulusBkg, rmsBkg, customSky, stDevBkg, skyScale,
            centroidR, majR, minR, rotAng, innerR, outerR, apertureNum, apertureRejectNum, nSky,
            fwhm, flags, imageFile);
    }

    /**
     * A text field of a record: "N/A" when missing, without white space.
     */
    private String field(String s) {
        // Null or blank becomes "N/A", so each record keeps the same number of space-separated
        // fields.
        if (s == null || s.trim().equals("")) return "N/A";
        // Runs of white space become one underscore, e.g. "10 20 30.5" becomes "10_20_30.5", so a
        // value stays one field.
        return s.trim().replaceAll("\\s+", "_");
    }

    private void showPhotometryTable() {
        // Built once on the shared model, so records added later show up in the open table.
        if (photometryTableFrame == null) {
            JTable table = new JTable(photometryTableModel);
            // Columns keep their widths and the table scrolls sideways rather than squeezing its
            // many columns.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JScrollPane tableScrollPane = new JScrollPane(table);
            tableScrollPane.setPreferredSize(new Dimension(900, 300));
            JPanel tablePanel = new JPanel(new BorderLayout());
            tablePanel.add(new JLabel("Records are also written to " + getPhotometryFile()), BorderLayout.NORTH);
            tablePanel.add(tableScrollPane, BorderLayout.CENTER);
            photometryTableFrame = new JFrame("Photometry Table");
            photometryTableFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            photometryTableFrame.setContentPane(tablePanel);
            photometryTableFrame.pack();
            Point p = getLocationOnScreen();
            // Placed 50 pixels right of the main window's left edge, half its height down.
            photometryTableFrame.setLocation(p.x + 50, p.y + getHeight()/2);
        }
        photometryTableFrame.setVisible(true);
    }

    private void showTablePlot(String command) {
        // Every table plot needs at least one record, so the empty case is checked once for all of
        // them.
        if (photometryTableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "The photometry table is empty: measure some sources first.\n\n",
                                          "Table Plots", JOptionPane.INFORMATION_MESSAGE, APT.icon);
        } else if (command.equals("tableHistogram")) {
            new HistogramPlotPanel(this, photometryTableModel).createAndShowGUI();
        } else if (command.equals("tableScatterPlot")) {
            new ScatterPlotPanel(this, photometryTableModel).createAndShowGUI();
        } else if (command.equals("tableBarChart")) {
            new BarChartPanel(this, photometryTableModel).createAndShowGUI();
        } else if (command.equals("tablePieChart")) {
            new PieChartPanel(this, photometryTableModel).createAndShowGUI();
        } else {
            new Histogram2DPlotPanel(this, photometryTableModel).createAndShowGUI();
        }
    }

    private void showAperturePlot(String command) {
        // A plot needs a measurement whose aperture was on the image; the calculator and results
        // are those of the last click or Recompute.
        if (photometryImageCalculator == null || photometryImageCalculator.getPhotometryResults() == null
                || photometryImageCalculator.getPhotometryResults().getApertureOnImage() == 0) {
            JOptionPane.showMessageDialog(this, "Click on a source in the image to measure it first.\n\n",
                                          "Aperture Plots", JOptionPane.INFORMATION_MESSAGE, APT.icon);
            return;
        }
        // The flux settings are read from APT when the plot opens, so each plot uses the settings
        // in force then.
        int noSkyFlag = APT.getNoSkyFlag();
        int fluxConvFlag = APT.getFluxConvFlag();
        double fluxConv = APT.getFluxConv();
        String fluxDataUnits = APT.getFluxDataUnits();
        String bunit = APT.getBUNIT();
        ImageCalculator imgCalc = photometryImageCalculator;
        if (command.equals("curveOfGrowth")) {
            new CurveOfGrowthPlot("Curve of Growth", this, imgCalc, noSkyFlag, fluxConvFlag, fluxConv,
                                  FLUXDATATITLE, fluxDataUnits, bunit).createAndShowGUI();
        } else if (command.equals("radialProfile")) {
            new RadialProfilePlot("Radial Profile", this, imgCalc, noSkyFlag, fluxConvFlag, fluxConv,
                                  FLUXDATATITLE, fluxDataUnits, bunit).createAndShowGUI();
        } else if (command.equals("skyHistogram")) {
            new SkyHistogramPlot("Sky Histogram", this, imgCalc, noSkyFlag, fluxConvFlag, fluxConv,
                                 FLUXDATATITLE, fluxDataUnits, bunit).createAndShowGUI();
        } else if (command.equals("skyScatter")) {
            new SkyScatterPlot("Sky Scatter", this, imgCalc, noSkyFlag, fluxConvFlag, fluxConv,
                               FLUXDATATITLE, fluxDataUnits, bunit).createAndShowGUI();
        } else {
            new ApertureImageSurfaceChart3D("Aperture Image", this, imgCalc, noSkyFlag, fluxConvFlag, fluxConv,
                                            FLUXDATATITLE, fluxDataUnits, bunit).createAndShowGUI();
        }
    }

    /**
     * Opens the elliptical-aperture attributes at the aperture; buttonEnabled enables its
     * sky-annulus button.
     */
    public void showEllipsePanel(boolean buttonEnabled) {
        if (!isImageLoaded()) {
            JOptionPane.showMessageDialog(this, "Please load an image first.\n\n", "No Image",
                                          JOptionPane.INFORMATION_MESSAGE, APT.icon);
            // The radii window's aperture-attributes button is enabled again before returning.
            photometryRadii.getApertureAttributesButton().setEnabled(true);
            return;
        }
        // The centre comes from the spinners in full-image pixels, and the radii, angle and lock
        // from the saved ellipse properties.
        EllipsePanel ellipsePanel = new EllipsePanel(((Number) spinnerX.getValue()).doubleValue(),
            ((Number) spinnerY.getValue()).doubleValue(),
            Double.valueOf(properties.getProperty("ellipseMajorRadius")),
            Double.valueOf(properties.getProperty("ellipseMinorRadius")),
            Double.valueOf(properties.getProperty("ellipseRotationAngle")),
            Boolean.valueOf(properties.getProperty("ellipseLockFlag")), this, buttonEnabled);
        ellipsePanel.createAndShowGUI();
    }

    /**
     * Shows the photometry-radii window; enabled sets whether its aperture-attributes button
     * can be used (not while the elliptical-aperture window that opened it is open).
     */
    public void displayPhotometryRadiiPanel(boolean enabled) {
        // The button state is set before the window is shown.
        photometryRadii.getApertureAttributesButton().setEnabled(enabled);
        photometryRadii.createAndShowGUI();
    }

    /**
     * Sets the aperture-centre spinners to row i and column j of the sub-image.
     */
    private void setSpinners(int[] ij) {
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        // The flag is set around both setValue calls so that neither moves the aperture again.
        settingSpinners = true;
        // The inverse of the conversion in moveApertureToSpinners: e.g. column 0 with column
        // offset 100 gives X = 101.
        spinnerX.setValue(ij[1] + subImageBoundaries[1] + 1);
        spinnerY.setValue(ij[0] + subImageBoundaries[0] + 1);
        settingSpinners = false;
    }

    /**
     * Moves the aperture to the spinners' pixel; Recompute then measures there.
     */
    private void moveApertureToSpinners() {
        if (!isImageLoaded()) return;
        int[] subImageBoundaries = controlState.getSubImageBoundaries();
        // Example: Y = 51 with a row offset of 50 gives row 0 of the sub-image.
        int i = ((Number) spinnerY.getValue()).intValue() - subImageBoundaries[0] - 1;
        int j = ((Number) spinnerX.getValue()).intValue() - subImageBoundaries[1] - 1;
        // The indices become a screen position, which is what aperturePos holds and
        // calcApertureIndices takes.
        int[] cursorCoords = controlState.calcCursorCoords(i, j);
        aperturePos = new int[] {cursorCoords[0], cursorCoords[1]};
        controlState.calcApertureIndices(aperturePos[0], aperturePos[1]);
        // Moving by spinner does not measure, so Recompute is marked red until it is pressed.
        setRecomputeButtonTextRed();
        imageJPanel.repaint();
        // The aperture moved to another pixel, so the zoom is refreshed without the old picks and
        // zaps.
        zoom.refresh();
    }

    /**
     * Marks Recompute red: a setting of the photometry has changed since the last measurement.
     */
    public void setRecomputeButtonTextRed() {
        // The attributes button text is refreshed as well, since an attribute change also calls
        // this.
        recomputeButton.setForeground(Color.RED);
        apertureAttributesButton.setText(PhotometryRadii.getApertureAttributesText());
    }

    /**
     * Sky per pixel of the last measurement, in the units of the image.
     */
    public double getSky() { return sky; }
    /**
     * Both radii are parsed from the properties at each call, so the latest settings are used; a
     * value that is not an integer throws NumberFormatException.
     */
    public int getInnerAnnulusRad() { return Integer.valueOf(properties.getProperty("radiusSkyAnnulusInner")); }
    public int getOuterAnnulusRad() { return Integer.valueOf(properties.getProperty("radiusSkyAnnulusOuter")); }

    /**
     * R.A. and Dec. of the aperture of the last measurement, "N/A" without a WCS.
     */
    public String getLabelRA() { return labelRA; }
    public String getLabelDec() { return labelDec; }
    public JSpinner getSpinnerX() { return spinnerX; }
    public JSpinner getSpinnerY() { return spinnerY; }
    public JButton getApertureAttributesButton() { return apertureAttributesButton; }
    public PhotometryRadii getPhotometryRadii() { return photometryRadii; }
    public PhotometrySettings getPhotometrySettings() { return photometrySettings; }
    public PhotometryTableModel getPhotometryTableModel() { return photometryTableModel; }

    /**
     * The calculator of the last measurement, whose arrays the aperture's plots read.
     */
    public ImageCalculator getPhotometryImageCalculator() { return photometryImageCalculator; }

    /**
     * Aperture corrections per whole major radius, or null when none have been computed.
     */
    public double[] getApertureCorrections() { return apertureCorrections; }

    // ----------------------------------------------------------------------------------------
    // Aperture tools: source-list creation, aperture corrections, local non-annulus sky
    // background, pick/zap pixels in the zoomed aperture, hide/show the aperture
    // ----------------------------------------------------------------------------------------

    private static final String SKYBKGFITSFILENAME = "localNonAnnulusSkyBkg.fits";

    /**
     * Created by a field initializer, before the constructor body runs, so it exists before any
     * measurement refreshes it.
     */
    private Zoom zoom = new Zoom(this);
    /**
     * Also created by a field initializer, so createApertureToolsPanel, called from the
     * constructor, finds it built.
     */
    private JButton hideButton = createHideButton();
    /**
     * Built on the first pick/zap command and then shown again rather than rebuilt.
     */
    private PickZapPanel pickZapPanel;

    /**
     * The button sends "hideAperture", which apertureToolsActionPerformed handles before any image
     * check.
     */
    private JButton createHideButton() {
        JButton button = new JButton("Hide Aperture");
        button.setToolTipText("...for an unobstructed view of the image data.");
        button.setActionCommand("hideAperture");
        button.addActionListener(this);
        return button;
    }

    /**
     * The buttons of the aperture tools in the main window: hide/show the aperture, pick/zap.
     */
    private JPanel createApertureToolsPanel() {
        JButton pickZapButton = new JButton("Pick/Zap Pixels...");
        pickZapButton.setToolTipText("Pick pixels into the aperture or zap them out of the photometry.");
        pickZapButton.setActionCommand("pickZap");
        pickZapButton.addActionListener(this);
        // One row with two equal buttons.
        JPanel apertureToolsPanel = new JPanel(new GridLayout(1, 2, 4, 2));
        apertureToolsPanel.add(hideButton);
        apertureToolsPanel.add(pickZapButton);
        apertureToolsPanel.setBorder(BorderFactory.createTitledBorder("APERTURE TOOLS"));
        return apertureToolsPanel;
    }

    private void createApertureToolsMenu() {
        // The Tools menu is the last one on the menu bar.
        JMenu toolsMenu = new JMenu("Tools");
        addMenuItem(toolsMenu, "Create Source List...", "createSourceList");
        addMenuItem(toolsMenu, "Create Source List (Automatic)", "createSourceListAutomatic");
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, "Aperture Corrections...", "apertureCorrections");
        addMenuItem(toolsMenu, "Aperture Corrections (Automatic)", "apertureCorrectionsAutomatic");
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, "Local Non-Annulus Sky Background...", "localSkyBackground");
        addMenuItem(toolsMenu, "Local Non-Annulus Sky Background (Automatic)", "localSkyBackgroundAutomatic");
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, "Pick/Zap Pixels...", "pickZap");
        addMenuItem(toolsMenu, "Hide/Show Aperture", "hideAperture");
        menuBar.add(toolsMenu);
    }

    /**
     * Opens the tool of a command of the Tools menu; returns false for any other command. The
     * automatic items compute at once with the tool's last settings and close the tool when done.
     */
    private boolean apertureToolsActionPerformed(String command) {
        // Hiding works without an image, since it only changes the flag and the button texts; the
        // other tools need an image.
        if (command.equals("hideAperture")) {
            hideOrShowAperture();
        } else if (!(command.equals("createSourceList") || command.equals("createSourceListAutomatic")
                || command.equals("apertureCorrections") || command.equals("apertureCorrectionsAutomatic")
                || command.equals("localSkyBackground") || command.equals("localSkyBackgroundAutomatic")
                || command.equals("pickZap"))) {
            return false;
        } else if (!isImageLoaded()) {
            JOptionPane.showMessageDialog(this, "Please load an image first.\n\n", "No Image",
                                          JOptionPane.INFORMATION_MESSAGE, APT.icon);
        } else if (command.startsWith("createSourceList")) {
            SourceListCreationDialog dialog = new SourceListCreationDialog(readSourceList, this,
                command.endsWith("Automatic") ? 1 : 0);
            // When the dialogue's window is closed, the coordinates check box is brought in line
            // with APT's flag and the label shows the new list.
            dialog.getFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // The list is in pixel coordinates and overlaid.
                    skyCoordsSourceListItem.setSelected(APT.getSourceListCoordsFlag() != 0);
                    updateImageLabel();
                }
            });
            dialog.createAndShowGUI();
        } else if (command.startsWith("apertureCorrections")) {
            new ApertureCorrectionsDialog(this, command.endsWith("Automatic") ? 2 : 0).createAndShowGUI();
        } else if (command.startsWith("localSkyBackground")) {
            new LocalNonAnnulusSkyBackgroundDialog(this, command.endsWith("Automatic") ? 2 : 0).createAndShowGUI();
        } else {
            if (pickZapPanel == null) {
                pickZapPanel = new PickZapPanel(zoom, this);
                pickZapPanel.createAndShowGUI();
                // A new panel's hide button takes the text of the main one, so both show the same
                // state.
                pickZapPanel.getHideButton().setText(hideButton.getText());
            }
            // The zoom is refreshed with its picks and zaps kept before the panel is shown.
            zoom.refreshKeep();
            pickZapPanel.getFrame().setVisible(true);
        }
        return true;
    }

    /**
     * Hides the aperture on the image and in the zoomed aperture, or shows it again.
     */
    private void hideOrShowAperture() {
        // A flag of 0 means the aperture is shown, so this call hides it; otherwise it shows it
        // again.
        boolean hide = controlState.getHideApertureFlag() == 0;
        controlState.setHideApertureFlag(hide ? 1 : 0);
        hideButton.setText(hide ? "Show Aperture" : "Hide Aperture");
        // The button in the pick/zap panel mirrors the text of the main one.
        if (pickZapPanel != null) pickZapPanel.getHideButton().setText(hideButton.getText());
        // The image is redrawn only when there is one; the zoom is refreshed in both cases.
        if (isImageLoaded()) {
            imageJPanel.reloadImageDisplay(blinkIndex);
            imageJPanel.repaint();
        }
        zoom.refreshKeep();
    }

    /**
     * Keeps the aperture corrections computed from the image's bright isolated stars, for the
     * look-up of the correction of the aperture's radius.
     */
    public void setApertureCorrections(ApertureCorrections corrections) {
        // Only the array is kept, not the ApertureCorrections object.
        apertureCorrections = corrections.getApertureCorrections();
    }

    /**
     * Writes the local non-annulus sky-background image to the FITS file
     * localNonAnnulusSkyBkg.fits in the scratch directory, and tells the user.
     */
    public void writeSkyBkgImagetoFitsFile(LocalNonAnnulusSkyBackground localNonAnnulusSkyBackground) {
        // No image means nothing was computed, so nothing is written and the user is not told.
        Image image = localNonAnnulusSkyBackground.getLocalNonAnnulusSkyBkgImage();
        if (image == null) return;
        String file = getSkyBkgFitsFile();
        HDU hdu = new HDU();
        // BITPIX -32 is the FITS code for 32-bit IEEE floating-point pixels; NAXIS1 is the width
        // and NAXIS2 the height.
        hdu.setBitPix(-32);
        hdu.setNAXIS(2);
        hdu.setNAXIS1(image.getImageWidth());
        hdu.setNAXIS2(image.getImageHeight());
        new FitsFileWriter(hdu, file, image.getImage());
        // Success is judged by whether the file exists after the write.
        final String message = new File(file).isFile() ? "The local non-annulus sky background is in\n" + file
                                                       : "Cannot write the local non-annulus sky background to\n" + file;
        // The message is shown later on the event-dispatch thread, whichever thread calls this
        // method.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(ControlJFrame.this, message + "\n\n", "Local Non-Annulus Sky Background",
                                              JOptionPane.INFORMATION_MESSAGE, APT.icon);
            }
        });
    }

    public String getSkyBkgFitsFile() {
        // The same scratch-file helper as the photometry output file, with the sky-background file
        // name.
        return RadialProfileDataFit.getScratchFile(SKYBKGFITSFILENAME);
    }

    /**
     * The zoomed aperture of the pick/zap tool, which holds the picks and zaps.
     */
    public Zoom getZoom() { return zoom; }
    /**
     * The main hide button, whose text the pick/zap panel copies.
     */
    public JButton getHideButton() { return hideButton; }

}
