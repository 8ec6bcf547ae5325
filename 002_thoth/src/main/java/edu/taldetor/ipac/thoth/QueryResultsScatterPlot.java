/*
 * Builds a Swing panel, shown in its own frame, for setting up and launching a scatter plot of the
 * numerical columns of a QueryDatabase table. The constructor collects the usable columns into two
 * lookup maps and lays out plot-wide, x-axis and y-axis controls, plus a tabbed pane where each
 * tab holds one series whose widgets are kept by a Series2D in seriesList. actionPerformed handles
 * every button, radio-button and combo-box event: it adds or removes series, recomputes axis
 * limits when an axis column changes, and on Show Plot parses the text fields, checks the limits,
 * computes error-bar bounds per point and hands a list of PlotData2D to ScatterPlot. Settings are
 * saved to and restored from Properties through GraphSettings and GraphSettingsFileIO, with
 * per-series keys numbered from one. The shared widget fields and currentTabbedPaneIndex follow
 * the tab most recently built or selected, so code that reads them acts on that series.
 */
package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;
import edu.taldetor.ipac.apt.Pt;

/**
 * The class is its own ActionListener: every button, radio button and combo box it creates
 * registers this panel, and actionPerformed tells them apart by action command and, for radio
 * buttons and combo boxes, by the accessible description set when they are built. Checkbox changes
 * go through CheckBoxHandler instead.
 */
@SuppressWarnings("fallthrough")

// TODO: when user makes error-plot selections, save the selection in an XML of some sort so that the selection is preserved when the user adds the series to a plot.  Otherwise, the user loses the selection on the plot and has to reselect it again!

public class QueryResultsScatterPlot extends JPanel implements ActionListener {
    private final boolean DEBUG = false;

    /**
     * Passed, with the prefix and title below, to the GraphSettingsFileIO that actionPerformed
     * creates on the first Save Settings or Load Settings click and reuses afterwards.
     */
    private final String plotMoniker = "scatter"; // used in GraphSettingsFileIO

    private final String propFilePrefix    = "thoth.plot.scatter";
    private final String propFileTitle     = "Properties of Scatter Plot";

    /**
     * These name arrays fill the per-series combo boxes, so a combo's selected index is a position
     * in one of these arrays. Saved settings store those indexes, and buildNewFormData reads
     * symbolShapes and lineTypes by the same index to prime the both-"None" check.
     */
    private final String lineWidths[] = LineWidthList.getNames();
    private final String lineTypes[]  = LineTypeList.getNames();
    private final String symbolShapes[] = SymbolShapeList.getNames();
    private final String seriesColors[] = ColorPalette.getNames();

    /**
     * A single-underscore pattern; strip uses it to break column names into words for the default
     * axis titles.
     */
    private static final Pattern delimiters = new Pattern ( "_");
    /**
     * These two strings are both the radio-button labels and their action commands, which is how
     * actionPerformed recognises a radio click; the accessible description then says which axis
     * the button belongs to.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";

    /**
     * The defaults below are what a new panel or a new series starts with, and they are passed as
     * fallbacks when settings are loaded; the plot size, font size and symbol size defaults are
     * also what the parsing methods store when a text field does not hold a number.
     */
    private final boolean  invertPlotDefault                    = false;
    private final boolean  invertDomainAxisDefault              = false;
    private final boolean  invertRangeAxisDefault               = false;

    private final boolean  symbolFilledDefault                  = false;

    private final boolean  showDomainAxisGridlinesDefault       = true;
    private final boolean  showDomainAxisMinorGridlinesDefault  = false;
    private final boolean  showRangeAxisGridlinesDefault        = true;
    private final boolean  showRangeAxisMinorGridlinesDefault   = false;

    private final int      plotTitleFontSizeDefault             = 36;
    private final int      xPlotSizeDefault                     = 900;
    private final int      yPlotSizeDefault                     = 700;
    private final int      xAxisTypeDefault                     = 0; // linear axis = 0, log axis = 1
    private final int      yAxisTypeDefault                     = 0; // linear axis = 0, log axis = 1
    private final int      seriesColorIndexDefault              = 0;
    private final int      symbolShapeIndexDefault              = 0;
    private final int      lineTypeIndexDefault                 = 0;
    private final int      lineWidthIndexDefault                = 0;

    private final double   symbolSizeDefault                    = 4.0;

    /**
     * Shown in the title field at start and passed to ScatterPlot as typed unless the user edits
     * it.
     */
    private final String   plotTitleDefault                     = "Plot title (or empty string)";
    /**
     * A series built with defaults is named this prefix plus the current seriesIndex, so the first
     * series built is "Series0" and the third is "Series2".
     */
    private final String   seriesNameDefault                    = "Series";

    /**
     * These error-bar defaults mean no error bars; saveSettings and the Show Plot branch also use
     * zero percentage and column zero whenever a series' method is "None".
     */
    private final int      errorBarColumnXDefault               = 0;
    private final int      errorBarColumnYDefault               = 0;
    private final double   errorBarPercentageXDefault           = 0.0;
    private final double   errorBarPercentageYDefault           = 0.0;
    private final String   errorBarMethodXDefault               = "None";
    private final String   errorBarMethodYDefault               = "None";

    /**
     * These flags mirror the plot-wide checkboxes: CheckBoxHandler copies a checkbox's state into
     * its flag on each item event, and loadSettings sets the flag and then the checkbox. They are
     * passed to ScatterPlot and saved as they stand.
     */
    private boolean invertPlot;
    private boolean invertDomainAxis;
    private boolean invertRangeAxis;
    private boolean showDomainAxisGridlines;
    private boolean showDomainAxisMinorGridlines;
    private boolean showRangeAxisGridlines;
    private boolean showRangeAxisMinorGridlines;

    /**
     * Table column indexes, not combo positions, of the first and second usable columns found by
     * the constructor. A new series starts on this pair, and buildNewFormData falls back to them
     * when a given index is out of range or names a column the axis combos do not offer.
     */
    private int    seriesDomainAxisColIndexDefault;
    private int    seriesRangeAxisColIndexDefault;

    /**
     * Position, in both seriesList and the tabbed pane, of the series the public error-bar setters
     * act on; buildNewFormData sets it to the position of the series it appends, and ChangeHandler
     * sets it to the tab the user selects.
     */
    private int currentTabbedPaneIndex; // current tabbed pane index
    /**
     * Counts series built since the last reset; it numbers tab titles and combo descriptions.
     * Removing a series leaves it unchanged, so after building Series0, Series1 and Series2 and
     * removing Series1, the next tab is Series3 while seriesList holds positions 0 to 2.
     */
    private int seriesIndex; // current series (column) index -- used for a JPanel

    private int plotTitleFontSize;

    // DIMENSIONS OF THE SCATTER PLOT
    private int xPlotSize; // pixels
    private int yPlotSize; // pixels

    // ENUM TYPES
    private int    xAxisType      = xAxisTypeDefault; // linear axis = 0, log axis = 1
    private int    yAxisType      = yAxisTypeDefault; // linear axis = 0, log axis = 1

    // LIMITS OF THE SCATTER PLOT AXES
    private double xAxisMinDefault;
    /**
     * These limit defaults, together with xAxisMinDefault, are set in the constructor from the
     * first usable x and y columns, and the limit-parsing setters store them when a field does not
     * parse.
     */
    private double xAxisMaxDefault;
    private double yAxisMinDefault;
    private double yAxisMaxDefault;
    /**
     * The current limits start equal to the defaults and change through the parsing setters,
     * setXAxisMinMax, setYAxisMinMax and loadSettings; Show Plot requires each minimum to be
     * strictly below its maximum.
     */
    private double xAxisMin; // if logarithmic, these must be >= 0
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;

    // DATA FILE AND PLOT LABEL STRINGS
    private String plotTitle;
    /**
     * Number-format strings start as "0.00E00"; setXAxisColFormat and setYAxisColFormat normalise
     * what the user typed before it is stored in the current values below and passed to
     * ScatterPlot.
     */
    private String xAxisColFormatDefault;
    private String yAxisColFormatDefault;
    private String xAxisColFormat;
    private String yAxisColFormat;
    private String xAxisTitle; // column to be plotted along the x-axis
    private String yAxisTitle; // column to be plotted along the y-axis
    private String xAxisTitleDefault;
    private String yAxisTitleDefault;

    private String xAxisColNameDefault;
    private String yAxisColNameDefault;

    /**
     * symbolShape and lineType hold the current series' choices for the rule that both cannot be
     * "None"; buildNewFormData and ChangeHandler refresh them when a series is built or a tab is
     * selected, and the two combo handlers read them.
     */
    private String  symbolShape     = symbolShapes[0]; // start off with the first symbol shape
    private String  lineType        = lineTypes[0]; // start off with the first line type

    private String[] xAxisComboBoxItems; // one entry per numerical column
    private String[] yAxisComboBoxItems; // one entry per numerical column

    /**
     * Column names from the table model, indexed by zero-based table column; buildNewFormData uses
     * it to turn a stored table index back into a name and then into a combo position.
     */
    private String[] columnNames;

    /**
     * These fields hold raw text; numbers are parsed from them only when Show Plot or Save
     * Settings calls the matching set methods, so an edit has no effect until then.
     */
    private JTextField plotTitleFontSizeTextField;
    private JTextField xPlotSizeTextField;
    private JTextField yPlotSizeTextField;
    private JTextField plotTitleTextField;
    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;

    private JTextField xAxisMinTextField;
    private JTextField xAxisMaxTextField;
    private JTextField yAxisMinTextField;
    private JTextField yAxisMaxTextField;

    private JTextField xAxisColFormatTextField;
    private JTextField yAxisColFormatTextField;

    private JTextField symbolSizeTextField;

    private JTextField seriesNameTextField;

    private JCheckBox invertPlotCheckBox;
    private JCheckBox invertDomainAxisCheckBox;
    private JCheckBox invertRangeAxisCheckBox;

    private JCheckBox symbolFilledCheckBox;

    private JCheckBox showDomainAxisGridlinesCheckBox;
    private JCheckBox showDomainAxisMinorGridlinesCheckBox;
    private JCheckBox showRangeAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisMinorGridlinesCheckBox;

    /**
     * This combo box, the five below and the symbol checkbox, size and name fields do not belong
     * to one series: buildNewFormData points them at the newest series' widgets and ChangeHandler
     * at the selected series' widgets, while each Series2D keeps its own references.
     */
    private JComboBox  xAxisComboBox; // combo box for x-axis selection
    private MyComboBox  symbolShapeComboBox; // combo box for data-point symbol shape selection
    private MyComboBox  yAxisComboBox; // combo box for y-axis selection
    private MyComboBox  seriesColorComboBox; // combo box for series color
    private MyComboBox  lineTypeComboBox; // combo box for series line type selection
    private MyComboBox  lineWidthComboBox; // combo box for series line thickness selection

    // mapColNameToCol: the axis combo boxes show only a SUBSET of the columns in the table
    // also, the ordering of the items in the combo boxes is not necessarily related to the column order in the table
    // for these reasons, use a map to convert columnName to column in table
    private Map<String, Integer> mapColNameToCol;

    // mapColNameToComboBoxIndex: converts columnName to index in the axis combo boxes
    private Map<String, Integer> mapColNameToComboBoxIndex;

    // Need a handle to each series
    // Note the difference between JPanel index and Series index!!!
    private List<Series2D> seriesList = null;

    // Need a handle to the GUI that allows error bars to be set
    private ErrorBarsPanel errorBarsPanel = null;

    /**
     * Enabled when a second series is built and disabled once only one remains, so at least one
     * series tab is kept; the remove branch also checks the list size before removing.
     */
    private JButton removeSeriesButton;
    private JButton closeButton;

    /**
     * Source of column names, types, flags, per-column minimum and maximum, and the value arrays
     * used for plotting and error bars.
     */
    private QueryDatabase tableModel;

    /**
     * Created in the constructor but shown only by createAndShowGUI; it is also passed to
     * GraphSettingsFileIO and closed by the Close Window action.
     */
    private JFrame frame;
    private JOptionPane helpDialog;

    private JRadioButton xAxisRadio1;
    private JRadioButton xAxisRadio2;

    private JRadioButton yAxisRadio1;
    private JRadioButton yAxisRadio2;

    private JTabbedPane tabbedPane;

    /**
     * Kept as a field so loadSettings can switch it off while it removes and rebuilds the tabs.
     */
    private ChangeHandler changeHandler;

    /**
     * Replaced by a new ScatterPlot on each Show Plot click; the close action disposes the last
     * one, if any.
     */
    private ScatterPlot scatterPlot; // receives list of series and titles for x and y axes

    private Thoth thoth; // parent of this GUI

    // Need a handle to ThothPanel:
    //   ThothPanel is needed for placing this window in a screen position
    private ThothPanel thothPanel;

    // Need reference to a list of graph labels, marklines, markareas
    private List<GraphLabel> graphLabels = null;
    /**
     * Like graphLabels above, this list and the one below stay null until a panel supplies them or
     * loaded settings contain them; null is passed on as is to ScatterPlot and to the pack calls.
     */
    private List<GraphMarkline> graphMarklines = null;
    private List<GraphMarkarea> graphMarkareas = null;

    // Need a handle to each pop-up window for  graph labels, marklines, markareas
    private GraphLabelsPanel graphLabelsPanel = null;
    /**
     * Each of these panels is created on first use and then reused, or replaced when settings are
     * loaded.
     */
    private GraphMarklinesPanel graphMarklinesPanel = null;
    private GraphMarkareasPanel graphMarkareasPanel = null;

    /**
     * Created on the first save or load and shared by both actions afterwards.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

    // Constructor
    public QueryResultsScatterPlot(Thoth t, QueryDatabase qd) {
        // A value of -1 marks that no usable column has been found yet for that axis.
        int xFirst = -1, yFirst = -1;
        String xFirstColumnName = null, yFirstColumnName = null;

        thoth = t; // parent of this GUI
        thothPanel = thoth.getThothPanel();

        tableModel = qd; // reference to data model for this table

        /***** PLOT PARAMETERS *****/
        JPanel buttonPanel = new JPanel();

        // The plot-parameters block is a 2-by-4 grid whose eight cells take, in add order, the
        // title label and field, the font-size sub-panel, the invert-plot sub-panel, then the x
        // and y plot-size labels and fields.
        GridLayout buttonPanelLayout = new GridLayout(2, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Plot Parameters"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        /***** COLUMN OF BUTTONS FOR X AND Y AXES *****/
        JPanel buttonPanelX = new JPanel();
        // Each axis block is an 8-by-2 grid of label and control pairs, filled in the order of the
        // add calls below, which alternate between the x and y panels.
        GridLayout buttonPanelLayoutX = new GridLayout(8, 2, 10, 10);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("X-Axis Parameters"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel buttonPanelY = new JPanel();
        GridLayout buttonPanelLayoutY = new GridLayout(8, 2, 10, 10);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Y-Axis Parameters"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        JPanel miniPanel = new JPanel();
        GridLayout miniPanelLayout = new GridLayout(2, 1, 10, 10);
        JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        miniPanel.add(plotTitleFontSizeLabel);
        plotTitleFontSize = plotTitleFontSizeDefault;
        plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
        miniPanel.add(plotTitleFontSizeTextField);
        buttonPanel.add(miniPanel);

        JPanel miniPanel2 = new JPanel();
        GridLayout miniPanel2Layout = new GridLayout(2, 1, 10, 10);
        // One CheckBoxHandler serves all seven plot-wide checkboxes; it identifies the source by
        // comparing it with each checkbox field.
        CheckBoxHandler handler = new CheckBoxHandler();
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        miniPanel2.add(invertPlotLabel);
        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        invertPlotCheckBox.addItemListener(handler);
        if (invertPlot) {
            invertPlotCheckBox.setSelected(true);
        } else {
            invertPlotCheckBox.setSelected(false);
        }
        miniPanel2.add(invertPlotCheckBox);
        buttonPanel.add(miniPanel2);

        JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);
        xPlotSize = xPlotSizeDefault;
        xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);
        buttonPanel.add(xPlotSizeTextField);

        JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);
        yPlotSize = yPlotSizeDefault;
        yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);
        buttonPanel.add(yPlotSizeTextField);

        // columnTypes and columnFlags are zero-based arrays with one entry per table column,
        // matching columnNames.
        columnNames = tableModel.getColumnNames();
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();
        int numberOfColumns = tableModel.getColumnCount();
        mapColNameToCol  = new Hashtable<String, Integer>(); // key = column name, value = column index
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>(); // key = column name, value = index for combo box

        int i, j; // i = index into loop over columns, j = index into combo box items
        // A table column is kept only when its flag is 0 and its type is numerical; j counts kept
        // columns and becomes the combo position. Example: columns ra (numerical, flag 0), name
        // (text), dec (numerical, flag 0) and err (numerical, flag 1) give combo positions ra 0
        // and dec 1, table indexes ra 0 and dec 2, and xFirst 0, yFirst 2.
        for (j = 0, i = 0; i < numberOfColumns; ++i) {
            int columnType = columnTypes[i];
            int columnFlag = columnFlags[i];
            boolean isNumerical = tableModel.isColumnTypeNumerical(i + 1); // takes a one-based column index
            if (columnFlags[i] == 0 && isNumerical) {
                mapColNameToComboBoxIndex.put(columnNames[i], j);
                mapColNameToCol.put(columnNames[i], i);
                if (xFirst == -1) {
                    xFirst = i;
                    xFirstColumnName = columnNames[i];
                }
                // The second usable column becomes the default y column, so x and y start on
                // different columns whenever at least two exist.
                if (yFirst == -1 && i != xFirst) {
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
                }
                ++j;
            }
        }
        int numIndices = j; // number of entries in combo box
        if (yFirst == -1) { // enforce exception where there is only ONE numerical column!
            yFirst = xFirst;
            yFirstColumnName = xFirstColumnName;
        }
        xAxisComboBoxItems = new String[numIndices]; // one entry per numerical column
        yAxisComboBoxItems = new String[numIndices]; // one entry per numerical column

        // A Hashtable's key set has no fixed order, so each name is written into the slot given by
        // its stored combo position instead of being appended, which keeps the combo order equal
        // to the table order.
        Set keys = mapColNameToComboBoxIndex.keySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
            yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
        }

        // These defaults are table indexes, the same kind of value saved under the
        // seriesDomainAxisColIndex and seriesRangeAxisColIndex keys.
        seriesDomainAxisColIndexDefault = xFirst;
        seriesRangeAxisColIndexDefault  = yFirst;

        JLabel xAxisTitleLabel = new JLabel("X-axis title:");
        buttonPanelX.add(xAxisTitleLabel);
        xAxisColNameDefault = xFirstColumnName;
        // Default axis titles are the first chosen column names with underscores turned into
        // spaces by strip, e.g. "flux_err" becomes "flux err".
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);

        JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);
        yAxisColNameDefault = yFirstColumnName;
        yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);

        // set min and max for the first x- and y-axis values
        xAxisMinDefault = tableModel.getMinColumnValueAt(xFirst);
        xAxisMaxDefault = tableModel.getMaxColumnValueAt(xFirst);
        yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);
        // The starting limits cover only the first usable x and y columns; they are recomputed
        // over all series only when an axis combo changes, through setXAxisMinMax or
        // setYAxisMinMax.
        xAxisMin = xAxisMinDefault;
        xAxisMax = xAxisMaxDefault;
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;

        JLabel xAxisMinLabel = new JLabel("X-axis minimum:");
        buttonPanelX.add(xAxisMinLabel);
        xAxisMinTextField = new JTextField(String.format("%f", xAxisMinDefault), 5);
        buttonPanelX.add(xAxisMinTextField);

        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);
        buttonPanelY.add(yAxisMinTextField);

        JLabel xAxisMaxLabel = new JLabel("X-axis maximum:");
        buttonPanelX.add(xAxisMaxLabel);
        xAxisMaxTextField = new JTextField(String.format("%f", xAxisMaxDefault), 5);
        buttonPanelX.add(xAxisMaxTextField);

        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);
        buttonPanelY.add(yAxisMaxTextField);

        JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
        buttonPanelX.add(xAxisColFormatLabel);
        // "0.00E00" is the starting number format for both axes and is handed to ScatterPlot after
        // normalisation by setXAxisColFormat or setYAxisColFormat.
        xAxisColFormatDefault = "0.00E00";
        xAxisColFormat = xAxisColFormatDefault;
        xAxisColFormatTextField = new JTextField(xAxisColFormat, 5);
        buttonPanelX.add(xAxisColFormatTextField);

        JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);
        yAxisColFormatDefault = "0.00E00";
        yAxisColFormat = yAxisColFormatDefault;
        yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
        buttonPanelY.add(yAxisColFormatTextField);

        JLabel xAxisRadioLabel = new JLabel("X-axis type: ");
        buttonPanelX.add(xAxisRadioLabel);

        xAxisRadio1 = new JRadioButton(radio1String); // use static data member 'radio1String'
        // Both axes share the same action commands, so this accessible description is how
        // actionPerformed tells the x buttons from the y buttons.
        xAxisRadio1.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
        xAxisRadio1.setActionCommand(radio1String); // use static data member 'radio1String'
        xAxisRadio1.addActionListener(this);

        xAxisRadio2 = new JRadioButton(radio2String); // use static data member 'radio2String'
        xAxisRadio2.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
        xAxisRadio2.setActionCommand(radio2String); // use static data member 'radio2String'
        xAxisRadio2.addActionListener(this);

        // Linear starts selected, matching xAxisTypeDefault of 0; the ButtonGroup makes the two
        // choices exclusive.
        xAxisRadio1.setSelected(true);

        ButtonGroup xAxisRadioGroup = new ButtonGroup();
        xAxisRadioGroup.add(xAxisRadio1);
        xAxisRadioGroup.add(xAxisRadio2);

        JPanel xAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        xAxisRadioPanel.add(xAxisRadio1);
        xAxisRadioPanel.add(xAxisRadio2);

        buttonPanelX.add(xAxisRadioPanel);

        JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisRadioLabel);

        yAxisRadio1 = new JRadioButton(radio1String); // use static data member 'radio1String'
        yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio1.setActionCommand(radio1String); // use static data member 'radio1String'
        yAxisRadio1.addActionListener(this);

        yAxisRadio2 = new JRadioButton(radio2String); // use static data member 'radio2String'
        yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio2.setActionCommand(radio2String); // use static data member 'radio2String'
        yAxisRadio2.addActionListener(this);

        yAxisRadio1.setSelected(true);

        ButtonGroup yAxisRadioGroup = new ButtonGroup();
        yAxisRadioGroup.add(yAxisRadio1);
        yAxisRadioGroup.add(yAxisRadio2);

        JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        yAxisRadioPanel.add(yAxisRadio1);
        yAxisRadioPanel.add(yAxisRadio2);

        buttonPanelY.add(yAxisRadioPanel);

        JLabel invertDomainAxisLabel = new JLabel("Invert x axis?");
        buttonPanelX.add(invertDomainAxisLabel);
        invertDomainAxis = invertDomainAxisDefault;
        invertDomainAxisCheckBox = new JCheckBox("");
        invertDomainAxisCheckBox.addItemListener(handler);
        if (invertDomainAxis) {
            invertDomainAxisCheckBox.setSelected(true);
        } else {
            invertDomainAxisCheckBox.setSelected(false);
        }
        buttonPanelX.add(invertDomainAxisCheckBox);

        JLabel invertRangeAxisLabel = new JLabel("Invert y axis?");
        buttonPanelY.add(invertRangeAxisLabel);
        invertRangeAxis = invertRangeAxisDefault;
        invertRangeAxisCheckBox = new JCheckBox("");
        invertRangeAxisCheckBox.addItemListener(handler);
        if (invertRangeAxis) {
            invertRangeAxisCheckBox.setSelected(true);
        } else {
            invertRangeAxisCheckBox.setSelected(false);
        }
        buttonPanelY.add(invertRangeAxisCheckBox);

        JLabel showDomainAxisGridlinesLabel = new JLabel("Show x-axis major gridlines?");
        buttonPanelX.add(showDomainAxisGridlinesLabel);
        showDomainAxisGridlines = showDomainAxisGridlinesDefault;
        showDomainAxisGridlinesCheckBox = new JCheckBox("");
        showDomainAxisGridlinesCheckBox.addItemListener(handler);
        if (showDomainAxisGridlines) {
            showDomainAxisGridlinesCheckBox.setSelected(true);
        } else {
            showDomainAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanelX.add(showDomainAxisGridlinesCheckBox);

        JLabel showRangeAxisGridlinesLabel = new JLabel("Show y-axis major gridlines?");
        buttonPanelY.add(showRangeAxisGridlinesLabel);
        showRangeAxisGridlines = showRangeAxisGridlinesDefault;
        showRangeAxisGridlinesCheckBox = new JCheckBox("");
        showRangeAxisGridlinesCheckBox.addItemListener(handler);
        if (showRangeAxisGridlines) {
            showRangeAxisGridlinesCheckBox.setSelected(true);
        } else {
            showRangeAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanelY.add(showRangeAxisGridlinesCheckBox);

        JLabel showDomainAxisMinorGridlinesLabel = new JLabel("Show x-axis minor gridlines?");
        buttonPanelX.add(showDomainAxisMinorGridlinesLabel);
        showDomainAxisMinorGridlines = showDomainAxisMinorGridlinesDefault;
        showDomainAxisMinorGridlinesCheckBox = new JCheckBox("");
        showDomainAxisMinorGridlinesCheckBox.addItemListener(handler);
        if (showDomainAxisMinorGridlines) {
            showDomainAxisMinorGridlinesCheckBox.setSelected(true);
        } else {
            showDomainAxisMinorGridlinesCheckBox.setSelected(false);
        }
        buttonPanelX.add(showDomainAxisMinorGridlinesCheckBox);

        JLabel showRangeAxisMinorGridlinesLabel = new JLabel("Show y-axis minor gridlines?");
        buttonPanelY.add(showRangeAxisMinorGridlinesLabel);
        showRangeAxisMinorGridlines = showRangeAxisMinorGridlinesDefault;
        showRangeAxisMinorGridlinesCheckBox = new JCheckBox("");
        showRangeAxisMinorGridlinesCheckBox.addItemListener(handler);
        if (showRangeAxisMinorGridlines) {
            showRangeAxisMinorGridlinesCheckBox.setSelected(true);
        } else {
            showRangeAxisMinorGridlinesCheckBox.setSelected(false);
        }
        buttonPanelY.add(showRangeAxisMinorGridlinesCheckBox);

        JPanel buttonPanel2 = new JPanel();
        // The action buttons sit in a single row of nine cells, one per button added below.
        GridLayout buttonPanelLayout2 = new GridLayout(1, 9, 10, 10);
        buttonPanel2.setLayout(buttonPanelLayout2);

        JButton saveSettingsButton = new JButton("Save Settings");
        saveSettingsButton.setActionCommand("saveSettings");
        saveSettingsButton.addActionListener(this);
        buttonPanel2.add(saveSettingsButton);

        JButton loadSettingsButton = new JButton("Load Settings");
        loadSettingsButton.setActionCommand("loadSettings");
        loadSettingsButton.addActionListener(this);
        buttonPanel2.add(loadSettingsButton);

        JButton graphLabelsButton = new JButton("Graph Labels");
        graphLabelsButton.setActionCommand("graphLabels");
        graphLabelsButton.addActionListener(this);
        buttonPanel2.add(graphLabelsButton);

        JButton graphMarklinesButton = new JButton("Graph Marklines");
        graphMarklinesButton.setActionCommand("graphMarklines");
        graphMarklinesButton.addActionListener(this);
        buttonPanel2.add(graphMarklinesButton);

        JButton graphMarkareasButton = new JButton("Graph Markareas");
        graphMarkareasButton.setActionCommand("graphMarkareas");
        graphMarkareasButton.addActionListener(this);
        buttonPanel2.add(graphMarkareasButton);

        JButton addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);

        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Starts disabled because only one series exists when the constructor finishes.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

        JButton scatterPlotButton = new JButton("Show Plot");
        scatterPlotButton.setActionCommand("showScatterPlot");
        scatterPlotButton.addActionListener(this);
        buttonPanel2.add(scatterPlotButton);

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        /***** JPANEL USING A TABBED PANE FOR SERIES DATA *****/
        seriesIndex = 0;
        // seriesIndex starts at 0 so the first tab is Series0, and the list starts empty so its
        // size equals the next series' position.
        seriesList = new ArrayList<Series2D>();
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Data"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // The change listener is attached before the first series is built, so selecting the first
        // tab already points the shared widget fields at that series.
        changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);
        buildNewFormData();

        /***** OVERALL JPANEL CONTAINING TABBED PANE AND BUTTONS *****/
        GridBagLayout gridbag = new GridBagLayout();
        // The layout stacks four blocks: the series tabs on rows 0 to 3 across both columns, the x
        // and y axis panels side by side from row 4 over 13 rows, the plot parameters from row 17,
        // and the action buttons on row 21.
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);

        // Series data (using a tabbed pane)
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0; // first component, first row
        c.gridwidth = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane);

        // Axes data
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4; // second component, second row
        c.gridwidth = 1;
        c.gridheight = 13;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        add(buttonPanelX);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 4; // second component, second row
        c.gridwidth = 1;
        c.gridheight = 13;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        add(buttonPanelY);

        // Plot parameters
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 17; // third component, third row
        c.gridwidth = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);

        // Save/load graph settings, graph labels, graph lines and areas,
        // plus add/remove series, show plot, and close buttons
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 21; // fourth component, fourth row
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        add(buttonPanel2);

        // The frame is only created here; createAndShowGUI makes this panel its content pane,
        // sizes, places and shows it.
        frame = new JFrame("Scatter Plot of Query Results");
    }

    /**
     * Reads a Properties set through graphSettingsFileIO, which actionPerformed creates before
     * calling this, then overwrites each plot-wide field and its widget, rebuilds all series tabs,
     * and restores labels, marklines and markareas. Tab change events are switched off for the
     * whole rebuild; actionPerformed switches them back on after this returns.
     */
    private void loadSettings() {
        changeHandler.setActive(false);

        Properties properties = graphSettingsFileIO.readSettings();
        GraphSettings graphSettings = new GraphSettings(properties);

        // All old tabs are removed here and unpackSeriesAttributes starts a new seriesList, so
        // tabs and list are rebuilt together from position 0.
        tabbedPane.removeAll();

        // Each read passes the matching default as its second argument, for a key the file may
        // lack.
        plotTitle  = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        plotTitleFontSize  = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
        xPlotSize  = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
        yPlotSize  = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);

        invertPlot        = graphSettings.getGraphSetting("invertPlot", invertPlotDefault);
        invertDomainAxis  = graphSettings.getGraphSetting("invertDomainAxis", invertDomainAxisDefault);
        invertRangeAxis   = graphSettings.getGraphSetting("invertRangeAxis", invertRangeAxisDefault);

        xAxisTitle     = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
        yAxisTitle     = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
        xAxisColFormat = graphSettings.getGraphSetting("xAxisColFormat", xAxisColFormatDefault);
        yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat", yAxisColFormatDefault);

        xAxisMin = graphSettings.getGraphSetting("xAxisMin", xAxisMinDefault);
        xAxisMax = graphSettings.getGraphSetting("xAxisMax", xAxisMaxDefault);
        yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
        yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);

        xAxisType      = graphSettings.getGraphSetting("xAxisType",  xAxisTypeDefault);
        yAxisType      = graphSettings.getGraphSetting("yAxisType",  yAxisTypeDefault);

        showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines",
                showDomainAxisGridlinesDefault);
        showDomainAxisMinorGridlines = graphSettings.getGraphSetting("showDomainAxisMinorGridlines",
                showDomainAxisMinorGridlinesDefault);
        showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines",
                showRangeAxisGridlinesDefault);
        showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines",
                showRangeAxisMinorGridlinesDefault);

        // Widgets are updated only after every field is read, so the display shows the loaded
        // values; the text fields are parsed again only when the plot is shown or the settings
        // saved.
        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        xPlotSizeTextField.setText(String.format("%d", xPlotSize));
        yPlotSizeTextField.setText(String.format("%d", yPlotSize));

        // setSelected on a checkbox fires an item event, which CheckBoxHandler answers by writing
        // the same value back into its flag.
        invertPlotCheckBox.setSelected(invertPlot);
        invertDomainAxisCheckBox.setSelected(invertDomainAxis);
        invertRangeAxisCheckBox.setSelected(invertRangeAxis);

        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);
        xAxisColFormatTextField.setText(xAxisColFormat);
        yAxisColFormatTextField.setText(yAxisColFormat);
        // Locale.ROOT keeps '.' as the decimal point, the form that Double.valueOf in setXAxisMin
        // and the other limit setters reads back.
        xAxisMinTextField.setText(String.format(Locale.ROOT, "%f", xAxisMin));
        xAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", xAxisMax));
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));

        showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
        showDomainAxisMinorGridlinesCheckBox.setSelected(showDomainAxisMinorGridlines);
        showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
        showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);

        // Any stored type other than 0 selects the logarithmic button. setSelected on a radio
        // button fires no ActionEvent, so xAxisType and yAxisType keep the values just loaded.
        if (xAxisType == 0) {
            xAxisRadio1.setSelected(true);
        } else {
            xAxisRadio2.setSelected(true);
        }
        if (yAxisType == 0) {
            yAxisRadio1.setSelected(true);
        } else {
            yAxisRadio2.setSelected(true);
        }

        // get values for each series
        unpackSeriesAttributes(properties, graphSettings);

        // get graph labels
        graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
        // A loaded list gets a new panel built around it; when the file holds no labels, any
        // existing panel is dropped, so the next Graph Labels click starts an empty panel while
        // graphLabels keeps the null from the unpack call. The marklines and markareas below
        // follow the same pattern.
        if (graphLabels != null) {
            graphLabelsPanel = new GraphLabelsPanel(thoth, graphLabels);
        } else if (graphLabelsPanel != null) {
            graphLabelsPanel = null;
        }

        // get graph marklines
        graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
        if (graphMarklines != null) {
            graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
        } else if (graphMarklinesPanel != null) {
            graphMarklinesPanel = null;
        }

        // get graph markareas
        graphMarkareas = GraphSettingsFileIO.unpackGraphMarkareas(properties);
        if (graphMarkareas != null) {
            graphMarkareasPanel = new GraphMarkareasPanel(thoth, graphMarkareas);
        } else if (graphMarkareasPanel != null) {
            graphMarkareasPanel = null;
        }
    }

    /**
     * Rebuilds the series tabs from keys numbered from one, as saveSettings writes them. Each pass
     * reads the keys for seriesIndex plus one and calls buildNewFormData, which adds the tab and
     * raises seriesIndex, so the next pass looks at the next number. Example: a file with key sets
     * 1 and 2 builds two series; at 3 a key is missing and the loop stops. If set 1 is incomplete,
     * no series is built and the pane has no tabs.
     */
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
        int seriesDomainAxisColIndex;
        int seriesRangeAxisColIndex;
        boolean symbolFilled;
        int symbolShapeIndex;
        double symbolSize;
        int seriesColorIndex;
        int lineTypeIndex;
        int lineWidthIndex;
        String seriesName;
        String errorBarMethodX;
        double errorBarPercentageX;
        int errorBarColumnX;
        String errorBarMethodY;
        double errorBarPercentageY;
        int errorBarColumnY;

        // A new list and a zero index make the first rebuilt series Series0 at position 0; the
        // remove button is turned back on by buildNewFormData when a second series is built.
        seriesList = new ArrayList<Series2D>();
        seriesIndex = 0;
        removeSeriesButton.setEnabled(false);
        while (true) { // buildNewFormData advances seriesIndex

            int counter = seriesIndex + 1;
            // All fifteen keys must be present for a series to be built; a single missing key ends
            // the loop at that number, and sets numbered after it are not read.
            if ((properties.getProperty("seriesDomainAxisColIndex" + counter) == null) ||
                    (properties.getProperty("seriesRangeAxisColIndex" + counter) == null) ||
                    (properties.getProperty("symbolShapeIndex" + counter) == null) ||
                    (properties.getProperty("symbolFilled" + counter) == null) ||
                    (properties.getProperty("symbolSize" + counter) == null) ||
                    (properties.getProperty("seriesColorIndex" + counter) == null) ||
                    (properties.getProperty("lineTypeIndex" + counter) == null) ||
                    (properties.getProperty("lineWidthIndex" + counter) == null) ||
                    (properties.getProperty("seriesName" + counter) == null) ||
                    (properties.getProperty("errorBarMethodX" + counter) == null) ||
                    (properties.getProperty("errorBarPercentageX" + counter) == null) ||
                    (properties.getProperty("errorBarColumnX" + counter) == null) ||
                    (properties.getProperty("errorBarMethodY" + counter) == null) ||
                    (properties.getProperty("errorBarPercentageY" + counter) == null) ||
                    (properties.getProperty("errorBarColumnY" + counter) == null)) {
                break;
            }

            // The column indexes are table indexes; buildNewFormData maps them to combo positions
            // and uses the default columns when a stored index is out of range or no longer names
            // a usable column.
            seriesDomainAxisColIndex  = graphSettings.getGraphSetting("seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
            seriesRangeAxisColIndex   = graphSettings.getGraphSetting("seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);
            symbolFilled              = graphSettings.getGraphSetting("symbolFilled" + counter, symbolFilledDefault);
            symbolShapeIndex          = graphSettings.getGraphSetting("symbolShapeIndex" + counter, symbolShapeIndexDefault);
            symbolSize                = graphSettings.getGraphSetting("symbolSize" + counter, symbolSizeDefault);
            seriesColorIndex          = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
            lineTypeIndex             = graphSettings.getGraphSetting("lineTypeIndex" + counter, lineTypeIndexDefault);
            lineWidthIndex            = graphSettings.getGraphSetting("lineWidthIndex" + counter, lineWidthIndexDefault);
            seriesName                = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);
            errorBarMethodX           = graphSettings.getGraphSetting("errorBarMethodX" + counter, errorBarMethodXDefault);
            errorBarPercentageX       = graphSettings.getGraphSetting("errorBarPercentageX" + counter, errorBarPercentageXDefault);
            errorBarColumnX           = graphSettings.getGraphSetting("errorBarColumnX" + counter, errorBarColumnXDefault);
            errorBarMethodY           = graphSettings.getGraphSetting("errorBarMethodY" + counter, errorBarMethodYDefault);
            errorBarPercentageY       = graphSettings.getGraphSetting("errorBarPercentageY" + counter, errorBarPercentageYDefault);
            errorBarColumnY           = graphSettings.getGraphSetting("errorBarColumnY" + counter, errorBarColumnYDefault);

            // The loaded name is used as stored, unlike the no-argument overload, which makes
            // "Series" plus the index.
            buildNewFormData(seriesDomainAxisColIndex, seriesRangeAxisColIndex, symbolFilled, symbolShapeIndex,
                    symbolSize, seriesColorIndex, lineTypeIndex, lineWidthIndex, seriesName, errorBarMethodX,
                    errorBarPercentageX, errorBarColumnX, errorBarMethodY, errorBarPercentageY, errorBarColumnY);
        }
    }

    /**
     * Saves these graph settings
     **/
    private void saveSettings() {
        // Parsing the fields first makes the saved values match what is typed now; a number that
        // does not parse is saved as its fallback, and the two format fields are normalised and
        // written back to their text fields.
        setPlotTitleFontSize(); // do this before the for loop
        setXPlotSize();
        setYPlotSize();
        setPlotTitle();
        setXAxisTitle();
        setYAxisTitle();
        setXAxisMin();
        setXAxisMax();
        setYAxisMin();
        setYAxisMax();
        setXAxisColFormat();
        setYAxisColFormat();

        // Plot-wide settings use fixed keys; per-series keys get the one-based series number
        // appended, so two series produce symbolSize1 and symbolSize2, the numbering
        // unpackSeriesAttributes reads back.
        GraphSettings graphSettings = new GraphSettings();

        graphSettings.setGraphSetting("plotTitle", plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize", xPlotSize);
        graphSettings.setGraphSetting("yPlotSize", yPlotSize);

        graphSettings.setGraphSetting("invertPlot", invertPlot);
        graphSettings.setGraphSetting("invertDomainAxis", invertDomainAxis);
        graphSettings.setGraphSetting("invertRangeAxis", invertRangeAxis);

        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
        graphSettings.setGraphSetting("xAxisColFormat", xAxisColFormat);
        graphSettings.setGraphSetting("yAxisColFormat", yAxisColFormat);
        graphSettings.setGraphSetting("xAxisMin", xAxisMin);
        graphSettings.setGraphSetting("xAxisMax", xAxisMax);
        graphSettings.setGraphSetting("yAxisMin", yAxisMin);
        graphSettings.setGraphSetting("yAxisMax", yAxisMax);
        graphSettings.setGraphSetting("xAxisType", xAxisType);
        graphSettings.setGraphSetting("yAxisType", yAxisType);
        graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
        graphSettings.setGraphSetting("showDomainAxisMinorGridlines", showDomainAxisMinorGridlines);
        graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);

        String seriesDomainAxisColIndexPropertyName;
        String seriesRangeAxisColIndexPropertyName;
        String symbolFilledPropertyName;
        String symbolShapeIndexPropertyName;
        String symbolSizePropertyName;
        String seriesColorIndexPropertyName;
        String lineTypeIndexPropertyName;
        String lineWidthIndexPropertyName;
        String seriesNamePropertyName;
        String errorBarMethodXPropertyName;
        String errorBarMethodYPropertyName;
        String errorBarPercentageXPropertyName;
        String errorBarPercentageYPropertyName;
        String errorBarColumnXPropertyName;
        String errorBarColumnYPropertyName;

        int seriesDomainAxisColIndex;
        int seriesRangeAxisColIndex;
        boolean symbolFilled;
        int symbolShapeIndex;
        double symbolSize;
        int seriesColorIndex;
        int lineTypeIndex;
        int lineWidthIndex;
        String seriesName;
        String errorBarMethodX;
        String errorBarMethodY;
        double errorBarPercentageX;
        double errorBarPercentageY;
        int errorBarColumnX;
        int errorBarColumnY;

        Iterator it = seriesList.iterator();
        for (int i = 1; it.hasNext(); ++i) { // need one-based index for unique property names
            Series2D series = (Series2D) it.next();

            // The saved x and y columns are table indexes looked up from the selected combo names;
            // with the earlier ra and dec example, choosing dec saves 2, not its combo position 1.
            seriesDomainAxisColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem());
            seriesRangeAxisColIndex  = mapColNameToCol.get(series.getYAxisComboBox().getSelectedItem());
            symbolFilled             = series.getSymbolFilledCheckBox().isSelected();
            symbolShapeIndex         = series.getSymbolShapeComboBox().getSelectedIndex();
            // The symbol size is parsed from this series' field; text that is not a number is
            // saved as 4.0, the default.
            symbolSize               = getSeriesSymbolSize(series.getSymbolSizeTextField());
            seriesColorIndex         = series.getSeriesColorComboBox().getSelectedIndex();
            lineTypeIndex            = series.getLineTypeComboBox().getSelectedIndex();
            lineWidthIndex           = series.getLineWidthComboBox().getSelectedIndex();
            seriesName               = series.getSeriesNameTextField().getText();

            seriesDomainAxisColIndexPropertyName = "seriesDomainAxisColIndex" + i;
            graphSettings.setGraphSetting(seriesDomainAxisColIndexPropertyName, seriesDomainAxisColIndex);

            seriesRangeAxisColIndexPropertyName = "seriesRangeAxisColIndex" + i;
            graphSettings.setGraphSetting(seriesRangeAxisColIndexPropertyName, seriesRangeAxisColIndex);

            symbolFilledPropertyName = "symbolFilled" + i;
            graphSettings.setGraphSetting(symbolFilledPropertyName, symbolFilled);

            symbolShapeIndexPropertyName = "symbolShapeIndex" + i;
            graphSettings.setGraphSetting(symbolShapeIndexPropertyName, symbolShapeIndex);

            symbolSizePropertyName = "symbolSize" + i;
            graphSettings.setGraphSetting(symbolSizePropertyName, symbolSize);

            seriesColorIndexPropertyName = "seriesColorIndex" + i;
            graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);

            lineTypeIndexPropertyName = "lineTypeIndex" + i;
            graphSettings.setGraphSetting(lineTypeIndexPropertyName, lineTypeIndex);

            lineWidthIndexPropertyName = "lineWidthIndex" + i;
            graphSettings.setGraphSetting(lineWidthIndexPropertyName, lineWidthIndex);

            seriesNamePropertyName = "seriesName" + i;
            graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);

            // default values if series has no error bars
            errorBarPercentageX = 0.0;
            errorBarColumnX = 0;
            errorBarMethodX = series.getErrorBarMethodX();
            // When a method is "None", zero percentage and column zero are saved instead of
            // whatever values the series holds; the y values below follow the same rule.
            if (!errorBarMethodX.equals("None")) {
                errorBarPercentageX = series.getErrorBarPercentageX();
                errorBarColumnX = series.getErrorBarColumnX();
            }

            // default values if series has no error bars
            errorBarPercentageY = 0.0;
            errorBarColumnY = 0;
            errorBarMethodY = series.getErrorBarMethodY();
            if (!errorBarMethodY.equals("None")) {
                errorBarPercentageY = series.getErrorBarPercentageY();
                errorBarColumnY = series.getErrorBarColumnY();
            }

            errorBarMethodXPropertyName = "errorBarMethodX" + i;
            graphSettings.setGraphSetting(errorBarMethodXPropertyName, errorBarMethodX);

            errorBarPercentageXPropertyName = "errorBarPercentageX" + i;
            graphSettings.setGraphSetting(errorBarPercentageXPropertyName, errorBarPercentageX);

            errorBarColumnXPropertyName = "errorBarColumnX" + i;
            graphSettings.setGraphSetting(errorBarColumnXPropertyName, errorBarColumnX);

            errorBarMethodYPropertyName = "errorBarMethodY" + i;
            graphSettings.setGraphSetting(errorBarMethodYPropertyName, errorBarMethodY);

            errorBarPercentageYPropertyName = "errorBarPercentageY" + i;
            graphSettings.setGraphSetting(errorBarPercentageYPropertyName, errorBarPercentageY);

            errorBarColumnYPropertyName = "errorBarColumnY" + i;
            graphSettings.setGraphSetting(errorBarColumnYPropertyName, errorBarColumnY);
        }

        // Labels, marklines and markareas are next refreshed from their panels, when a panel
        // exists, so edits made in those windows are saved; without a panel the last loaded list,
        // possibly null, is packed.
        Properties properties;

        // get graph settings (series data, axes data, plot params.)
        properties = graphSettings.getProperties();

        // Fetch the current labels, marklines and markareas from their panels, if any.
        if (graphLabelsPanel != null) {
            graphLabels = graphLabelsPanel.getGraphLabels();
        }

        if (graphMarklinesPanel != null) {
            graphMarklines = graphMarklinesPanel.getGraphMarklines();
        }

        if (graphMarkareasPanel != null) {
            graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
        }

        // get graph labels
        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);

        // get graph marklines
        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);

        // get graph markareas
        properties = graphSettingsFileIO.packGraphMarkareas(properties, graphMarkareas);

        // Each pack call's result is passed to the next, and the final set is handed to
        // graphSettingsFileIO for writing.
        graphSettingsFileIO.writeSettings(properties);
    }

    /**
     * Adds a series with default settings on the default x and y columns; its name carries the
     * current seriesIndex, so the third series built is named "Series2". The constructor and the
     * Add Series button both come here.
     */
    private void buildNewFormData() {
        int seriesDomainAxisColIndex = seriesDomainAxisColIndexDefault;
        int seriesRangeAxisColIndex  = seriesRangeAxisColIndexDefault;
        boolean symbolFilled         = symbolFilledDefault;
        int symbolShapeIndex         = symbolShapeIndexDefault;
        double symbolSize            = symbolSizeDefault;
        int seriesColorIndex         = seriesColorIndexDefault;
        int lineTypeIndex            = lineTypeIndexDefault;
        int lineWidthIndex           = lineWidthIndexDefault;
        String seriesName            = seriesNameDefault + String.format("%d", seriesIndex);
        String errorBarMethodX       = errorBarMethodXDefault;
        double errorBarPercentageX   = errorBarPercentageXDefault;
        int errorBarColumnX          = errorBarColumnXDefault;
        String errorBarMethodY       = errorBarMethodYDefault;
        double errorBarPercentageY   = errorBarPercentageYDefault;
        int errorBarColumnY          = errorBarColumnYDefault;

        buildNewFormData(seriesDomainAxisColIndex, seriesRangeAxisColIndex, symbolFilled, symbolShapeIndex,
                symbolSize, seriesColorIndex, lineTypeIndex, lineWidthIndex, seriesName, errorBarMethodX,
                errorBarPercentageX, errorBarColumnX, errorBarMethodY, errorBarPercentageY, errorBarColumnY);
    }

    /**
     * Creates one series' widgets, wraps them in a Series2D appended to seriesList, lays them out
     * in a new tab and selects that tab. Each call raises seriesIndex by one and sets
     * currentTabbedPaneIndex to the new series' list position, which may be lower than seriesIndex
     * after removals.
     */
    private void buildNewFormData(int seriesDomainAxisColIndex, int seriesRangeAxisColIndex, boolean symbolFilled,
            int symbolShapeIndex, double symbolSize, int seriesColorIndex, int lineTypeIndex, int lineWidthIndex,
            String seriesName, String errorBarMethodX, double errorBarPercentageX, int errorBarColumnX,
            String errorBarMethodY, double errorBarPercentageY, int errorBarColumnY) {
        // Prints the incoming values to standard output on every build.
        System.out.printf("Function buildNewFormData...\n");
        System.out.printf("seriesIndex = %d\n", seriesIndex);
        System.out.printf("seriesDomainAxisColIndex = %d\n", seriesDomainAxisColIndex);
        System.out.printf("seriesRangeAxisColIndex = %d\n", seriesRangeAxisColIndex);
        System.out.printf("symbolShapeIndex = %d\n", symbolShapeIndex);
        System.out.printf("symbolFilled = %b\n", symbolFilled);
        System.out.printf("symbolSize = %f\n", symbolSize);
        System.out.printf("seriesColorIndex = %d\n", seriesColorIndex);
        System.out.printf("lineTypeIndex = %d\n", lineTypeIndex);
        System.out.printf("lineWidthIndex = %d\n", lineWidthIndex);
        System.out.printf("seriesName = %s\n", seriesName);

        // counterIndex is appended to each accessible description, e.g. "xAxisComboBox2", which
        // actionPerformed matches with contains.
        int counterIndex = seriesIndex; // array (list) indices start at 0; but use "seriesIndex" for naming purposes
        currentTabbedPaneIndex = seriesList.size(); // index of the series about to be appended

        JLabel xAxisComboBoxLabel = new JLabel("X-axis data:");
        xAxisComboBox = new JComboBox(xAxisComboBoxItems);
        xAxisComboBox.getAccessibleContext().setAccessibleDescription("xAxisComboBox" +
                String.format("%d", counterIndex));
        // The selection is set before the listener is attached, so building a series does not
        // recompute the axis limits or titles. The argument is a table column index, mapped to its
        // combo position through the column's name. A column that is out of range or not in the
        // combo falls back to the default.
        Integer xAxisPosition = (seriesDomainAxisColIndex >= 0 && seriesDomainAxisColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndex]) : null;
        if (xAxisPosition == null) {
            xAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndexDefault]);
        }
        xAxisComboBox.setSelectedIndex(xAxisPosition);
        xAxisComboBox.addActionListener(this);

        JLabel yAxisComboBoxLabel = new JLabel("Y-axis data:");
        // The y combo uses the same mapping from table index to combo position through the column
        // name, the same fallback to the default column, and also gets its listener only after its
        // selection is set.
        yAxisComboBox = new MyComboBox(yAxisComboBoxItems);
        yAxisComboBox.getAccessibleContext().setAccessibleDescription("yAxisComboBox" +
                String.format("%d", counterIndex));
        Integer yAxisPosition = (seriesRangeAxisColIndex >= 0 && seriesRangeAxisColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesRangeAxisColIndex]) : null;
        if (yAxisPosition == null) {
            yAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesRangeAxisColIndexDefault]);
        }
        yAxisComboBox.setSelectedIndex(yAxisPosition);
        yAxisComboBox.addActionListener(this);

        // A new CheckBoxHandler is attached, but its source checks name only the plot-wide
        // checkboxes, so this series' filled state is read directly from the checkbox when
        // plotting or saving.
        CheckBoxHandler handler = new CheckBoxHandler();
        JLabel symbolFilledLabel = new JLabel("Fill data-point symbols?");
        symbolFilledCheckBox = new JCheckBox("");
        symbolFilledCheckBox.addItemListener(handler);
        symbolFilledCheckBox.setSelected(symbolFilled);

        JLabel seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" +
                String.format("%d", counterIndex));
        // This listener is attached before the selection; comboBoxChanged events from this box
        // reach actionPerformed, whose description checks match none of its description, so they
        // change no state. The line-width box below behaves the same way.
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);

        JLabel lineWidthLabel = new JLabel("Line width:");
        lineWidthComboBox = new MyComboBox(lineWidths);
        lineWidthComboBox.getAccessibleContext().setAccessibleDescription("lineWidthComboBox" +
                String.format("%d", counterIndex));
        lineWidthComboBox.addActionListener(this);
        lineWidthComboBox.setSelectedIndex(lineWidthIndex);

        JLabel symbolSizeLabel = new JLabel("Data-point symbol size:");
        // The size is shown with two decimals and parsed back by getSeriesSymbolSize when plotting
        // or saving.
        symbolSizeTextField = new JTextField(String.format("%.2f", symbolSize), 5);

        JLabel seriesNameLabel = new JLabel("Legend title:");
        seriesNameTextField = new JTextField(seriesName);

        JLabel symbolShapeLabel = new JLabel("Data-point symbol shape:");
        symbolShapeComboBox = new MyComboBox(symbolShapes);
        symbolShapeComboBox.getAccessibleContext().setAccessibleDescription("symbolShapeComboBox" +
                String.format("%d", counterIndex));
        symbolShapeComboBox.addActionListener(this);
        // Keeps the symbolShape and lineType fields in step with this series before the selection
        // below; the "both None" checks read these fields.
        symbolShape = symbolShapes[symbolShapeIndex];
        lineType = lineTypes[lineTypeIndex];
        symbolShapeComboBox.setSelectedIndex(symbolShapeIndex);

        JLabel lineTypeLabel = new JLabel("Line type:");
        lineTypeComboBox = new MyComboBox(lineTypes);
        lineTypeComboBox.getAccessibleContext().setAccessibleDescription("lineTypeComboBox" +
                String.format("%d", counterIndex));
        lineTypeComboBox.addActionListener(this);
        lineType = lineTypes[lineTypeIndex];
        lineTypeComboBox.setSelectedIndex(lineTypeIndex);

        JLabel errorBarSettingLabel = new JLabel("Error bars (along x and/or y):");
        // The "errors" command opens the error-bars window; the public error-bar setters write to
        // the series at currentTabbedPaneIndex, which is this series until another tab is
        // selected.
        JButton errorBarSettingsButton = new JButton("Choose Error-Bar Methods");
        errorBarSettingsButton.setToolTipText("Choose method for computing error bars, if any.");
        errorBarSettingsButton.setActionCommand("errors");
        errorBarSettingsButton.addActionListener(this);

        // Series2D keeps this series' widgets for later reads; the error-bar values are stored on
        // it directly because no widget in the tab holds them.
        Series2D series = new Series2D(xAxisComboBox, yAxisComboBox, seriesNameTextField, seriesColorComboBox,
                lineTypeComboBox, lineWidthComboBox, symbolShapeComboBox, symbolFilledCheckBox, symbolSizeTextField,
                seriesIndex); // so it will connect up with the correct JPanel and therefore JTabbedPane
        series.setErrorBarMethodX(errorBarMethodX);
        series.setErrorBarPercentageX(errorBarPercentageX);
        series.setErrorBarColumnX(errorBarColumnX);
        series.setErrorBarMethodY(errorBarMethodY);
        series.setErrorBarPercentageY(errorBarPercentageY);
        series.setErrorBarColumnY(errorBarColumnY);
        // Appending to seriesList before the tab is added means a change event raised by adding or
        // selecting the tab finds this series at that position.
        seriesList.add(series);

        JPanel dataPanel = buildFormData(
                xAxisComboBoxLabel, xAxisComboBox,
                yAxisComboBoxLabel, yAxisComboBox,
                symbolFilledLabel, symbolFilledCheckBox,
                symbolSizeLabel, symbolSizeTextField,
                symbolShapeLabel, symbolShapeComboBox,
                lineTypeLabel, lineTypeComboBox,
                lineWidthLabel, lineWidthComboBox,
                errorBarSettingLabel, errorBarSettingsButton,
                seriesColorLabel, seriesColorComboBox,
                seriesNameLabel, seriesNameTextField);

        // Tab titles use counterIndex, so after removals the titles keep their build numbers while
        // list and tab positions close up.
        tabbedPane.add(String.format("Series%d", counterIndex), dataPanel);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1); // sets current tab to the new series that has just been appended

        // seriesIndex still holds the value from before the increment here, so the button turns on
        // only when a series other than the first since the last reset is built.
        if (seriesIndex > 0) {
            removeSeriesButton.setEnabled(true);
        }

        ++seriesIndex; // unpackSeriesAttributes relies on this increment to terminate
    }

    /**
     * Places the twenty components in a 5-by-4 grid, two label and control pairs per row: x data
     * with color, y data with line type, symbol shape with line width, filled with error bars, and
     * symbol size with legend title. The add order, not the parameter order, sets this layout.
     */
    private JPanel buildFormData(JLabel xAxisComboBoxLabel, JComboBox comboBoxX, JLabel yAxisComboBoxLabel,
            MyComboBox comboBoxY, JLabel symbolFilledLabel, JCheckBox checkBox2, JLabel symbolSizeLabel,
            JTextField textField, JLabel symbolShapeLabel, MyComboBox comboBox2, JLabel lineTypeLabel,
            MyComboBox lineTypeComboBox, JLabel lineWidthLabel, MyComboBox lineWidthComboBox,
            JLabel errorBarSettingLabel, JButton errorBarSettingsButton, JLabel seriesColorLabel,
            MyComboBox comboBox3, JLabel seriesNameLabel, JTextField textField2) {
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        GridLayout panelLayout = new GridLayout(5, 4, 5, 5);
        panel.setLayout(panelLayout);
        panel.add(xAxisComboBoxLabel); panel.add(comboBoxX);
        panel.add(seriesColorLabel); panel.add(comboBox3);
        panel.add(yAxisComboBoxLabel); panel.add(comboBoxY);
        panel.add(lineTypeLabel); panel.add(lineTypeComboBox);
        panel.add(symbolShapeLabel); panel.add(comboBox2);
        panel.add(lineWidthLabel); panel.add(lineWidthComboBox);
        panel.add(symbolFilledLabel); panel.add(checkBox2);
        panel.add(errorBarSettingLabel); panel.add(errorBarSettingsButton);
        panel.add(symbolSizeLabel); panel.add(textField);
        panel.add(seriesNameLabel); panel.add(textField2);
        return panel;
    }

    /**
     * On a tab switch, points the shared widget fields at the selected series, retitles the x axis
     * from its x column, and reruns the both-"None" checks with that series' line type and symbol
     * shape. loadSettings switches it off so the rebuild does not run it while tabs are being
     * removed and added.
     */
    private class ChangeHandler implements ChangeListener {

        private boolean active = true;

        public void setActive(boolean a) {
            active = a;
        }

        @Override
        public void stateChanged(ChangeEvent event) {
            if (!active) {  return;}
            System.out.printf("===>>>ChangeHandler...\n");
            JTabbedPane source = (JTabbedPane) event.getSource();
            currentTabbedPaneIndex = source.getSelectedIndex();
            if (currentTabbedPaneIndex < 0) { return;} // exit when the tabbed pane is empty
            // seriesList is looked up by tab position, which works because both are appended to
            // and removed from at the same positions; currentSeriesIndex is the build number and
            // is only printed.
            int currentSeriesIndex = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            xAxisComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            // Only the x-axis title is recomputed on a tab switch, overwriting any typed x title;
            // the y title keeps its current text.
            setXAxisComboBox(xAxisComboBox);

            yAxisComboBox = seriesList.get(currentTabbedPaneIndex).getYAxisComboBox();

            symbolFilledCheckBox = seriesList.get(currentTabbedPaneIndex).getSymbolFilledCheckBox();
            symbolShapeComboBox = seriesList.get(currentTabbedPaneIndex).getSymbolShapeComboBox();
            // lineType is read before setSymbolShapeComboBox so the check compares this series'
            // line type with its symbol shape, rather than the line type of the previous tab.
            lineType = (String) seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox().getSelectedItem();
            setSymbolShapeComboBox(symbolShapeComboBox);
            lineTypeComboBox = seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox();
            setLineTypeComboBox(lineTypeComboBox);
            seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            lineWidthComboBox = seriesList.get(currentTabbedPaneIndex).getLineWidthComboBox();
            symbolSizeTextField = seriesList.get(currentTabbedPaneIndex).getSymbolSizeTextField();
            seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();

            System.out.printf("===>>>Selected tab, seriesIndex = %d, %d, %d\n", currentTabbedPaneIndex,
                    seriesIndex, currentSeriesIndex);
        }
    }

    /**
     * Parses the font size with Integer.valueOf; text such as "12pt" or "" stores the default 36,
     * and the outer catch covers a null text.
     */
    private void setPlotTitleFontSize() {
        int i;
        String s;
        try {
            s = plotTitleFontSizeTextField.getText();
            try {
                i = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                i = plotTitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            i = plotTitleFontSizeDefault;
        }
        plotTitleFontSize = i;
    }

    /**
     * Same parsing for the x plot size: "900.5" or "" is rejected by Integer.valueOf and 900 is
     * stored.
     */
    private void setXPlotSize() {
        int i;
        String s;
        try {
            s = xPlotSizeTextField.getText();
            try {
                i = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                i = xPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            i = xPlotSizeDefault;
        }
        xPlotSize = i;
    }

    /**
     * Same parsing for the y plot size, falling back to 700.
     */
    private void setYPlotSize() {
        int i;
        String s;
        try {
            s = yPlotSizeTextField.getText();
            try {
                i = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                i = yPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            i = yPlotSizeDefault;
        }
        yPlotSize = i;
    }

    /**
     * Titles are copied exactly as typed, including an empty string.
     */
    private void setPlotTitle() {
        String s = plotTitleTextField.getText();
        plotTitle = s;
    }

    private void setXAxisTitle() {
        String s = xAxisTitleTextField.getText();
        xAxisTitle = s;
    }

    private void setYAxisTitle() {
        String s = yAxisTitleTextField.getText();
        yAxisTitle = s;
    }

    /**
     * Parses the x minimum with Double.valueOf; text it rejects, e.g. "abc", stores the minimum of
     * the first usable x column found by the constructor, not the value last shown in the field.
     */
    private void setXAxisMin() {
        double val;
        String s; // "" or equivalent
        try {
            s = xAxisMinTextField.getText();
            try {
                val = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                val = xAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            val = xAxisMinDefault;
        }
        xAxisMin = val;
    }

    /**
     * Same parsing for the x maximum, falling back to the first x column's maximum.
     */
    private void setXAxisMax() {
        double val;
        String s; // "" or equivalent
        try {
            s = xAxisMaxTextField.getText();
            try {
                val = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                val = xAxisMaxDefault;
            }
        } catch (NullPointerException npException) {
            val = xAxisMaxDefault;
        }
        xAxisMax = val;
    }

    /**
     * Same parsing for the y minimum, falling back to the first y column's minimum.
     */
    private void setYAxisMin() {
        double val;
        String s; // "" or equivalent
        try {
            s = yAxisMinTextField.getText();
            try {
                val = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                val = yAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            val = yAxisMinDefault;
        }
        yAxisMin = val;
    }

    /**
     * Same parsing for the y maximum, falling back to the first y column's maximum.
     */
    private void setYAxisMax() {
        double val;
        String s; // "" or equivalent
        try {
            s = yAxisMaxTextField.getText();
            try {
                val = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                val = yAxisMaxDefault;
            }
        } catch (NullPointerException npException) {
            val = yAxisMaxDefault;
        }
        yAxisMax = val;
    }

    /**
     * Uppercases the format and pads a bare leading or trailing "E" with "0", then writes the
     * result back to the field. Examples: "" becomes "0", "e3" becomes "0E3", "0.0e" becomes
     * "0.0E0", and "e" becomes "0E0", because both checks look at the uppercased text before any
     * padding.
     */
    private void setXAxisColFormat() {
        String s = xAxisColFormatTextField.getText().toUpperCase(); // turn to uppercase so can check for the letter "E"
        if (s.equals("")) {s = "0";}
        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E') {
            s = "0" + s;
        }
        if (sb.charAt(sb.length() - 1) == 'E') {
            s = s + "0";
        }
        xAxisColFormat = s;
        xAxisColFormatTextField.setText(xAxisColFormat);
    }

    /**
     * Same normalisation for the y-axis format.
     */
    private void setYAxisColFormat() {
        String s = yAxisColFormatTextField.getText().toUpperCase(); // turn to uppercase so can check for the letter "E"
        if (s.equals("")) {s = "0";}
        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E') {
            s = "0" + s;
        }
        if (sb.charAt(sb.length() - 1) == 'E') {
            s = s + "0";
        }
        yAxisColFormat = s;
        yAxisColFormatTextField.setText(yAxisColFormat);
    }

    /**
     * The stored type is 0 for linear and 1 for logarithmic; the radio branches of actionPerformed
     * are the callers.
     */
    private void setXAxisRadioButton(int val) {
        xAxisType = val;
    }

    private void setYAxisRadioButton(int val) {
        yAxisType = val;
    }

    /**
     * Parses a series' symbol size with Double.valueOf, returning 4.0 when the text is not a
     * number; both saving and plotting use it.
     */
    private double getSeriesSymbolSize(JTextField t) {
        double val;
        String s; // "" or equivalent
        try {
            s = t.getText();
            try {
                val = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                val = symbolSizeDefault;
            }
        } catch (NullPointerException npException) {
            val = symbolSizeDefault;
        }
        return val;
    }

    /**
     * Returns the field's text unchanged; Show Plot uses it as the legend title.
     */
    private String setSeriesName(JTextField t) {
        String s = t.getText(); // "" or equivalent
        return s;
    }

    /**
     * A strip function that replces underscore delimeters with spaces.
     *
     * @param s the string to be stripped.
     * @return the string after all underlines are replaced by spaces.
     **/
    private static String strip(String s) { // uses the jregex tokenizer
        // The jregex tokenizer yields the pieces between underscores, and a space is added only
        // while another piece follows, so "flux_err" becomes "flux err" with no trailing space.
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
            sb.append(tok.nextToken());
            if (tok.hasMore()) {
                sb.append(" "); // replace delimeter with a space
            }
        }
        return sb.toString();
    }

    /**
     * Dispatches on the action command: the two radio commands set an axis type, buttons use the
     * commands given when they were built, and combo boxes arrive as "comboBoxChanged" and are
     * told apart by their accessible descriptions.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals(radio1String)) {
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            // Only the x buttons carry "xAxisRadioButton"; any other description counts as the y
            // axis.
            if (s.equals("xAxisRadioButton")) {
                setXAxisRadioButton(0); // 0 for linear axis
            } else {
                setYAxisRadioButton(0); // 0 for linear axis
            }
        } else if (evt.getActionCommand().equals(radio2String)) {
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisRadioButton")) {
                setXAxisRadioButton(1); // 1 for log axis
            } else {
                setYAxisRadioButton(1); // 1 for log axis
            }
        } else if (evt.getActionCommand().equals("addSeries")) {
            buildNewFormData();
        } else if (evt.getActionCommand().equals("removeSeries")) {
            // At least one series must remain; the selected tab's position is removed from both
            // seriesList and the tabbed pane so the two stay aligned.
            if(seriesList.size() > 1){
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                seriesList.remove(indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                if(seriesList.size() > 1){
                    removeSeriesButton.setEnabled(true);
                }
                else{
                    removeSeriesButton.setEnabled(false);
                }
            }
        } else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // Only the x, y, symbol-shape and line-type combos have branches; changing an axis
            // column retitles that axis and recomputes its limits over the columns chosen by every
            // series. Color and line-width choices are read from the widgets when plotting or
            // saving.
            String s = evt.getActionCommand();
            System.out.printf("--->JComboBox.getActionCommand() = %s\n", s);
            JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            System.out.printf("--->JComboBox = %s\n", s);
            if (s.contains("xAxisComboBox")) {
                setXAxisComboBox(cb);
                setXAxisMinMax();
            } else if (s.contains("yAxisComboBox")) {
                setYAxisComboBox(cb);
                setYAxisMinMax();
            } else if (s.contains("symbolShapeComboBox")) {
                setSymbolShapeComboBox(cb);
            } else if (s.contains("lineTypeComboBox")) {
                setLineTypeComboBox(cb);
            }
        } else if (evt.getActionCommand().equals("showScatterPlot")) {
            // Every field is parsed before the checks, so what is typed now is what gets validated
            // and drawn; numbers that do not parse fall back as in the set methods.
            setPlotTitleFontSize();  // do this before the for loop
            setXPlotSize();
            setYPlotSize();
            setPlotTitle(); // do this before the for loop
            setXAxisTitle();  // do this before the for loop
            setYAxisTitle();  // do this before the for loop
            setXAxisMin();
            setXAxisMax();
            setYAxisMin();
            setYAxisMax();
            setXAxisColFormat();
            setYAxisColFormat();

            // The limits must strictly increase: equal or reversed values show an error dialog and
            // the method returns without plotting; the y pair is checked the same way below.
            if (xAxisMin >= xAxisMax) {
                JOptionPane helpDialog;
                JOptionPane.showMessageDialog(null,
                        "The minimum x-axis value is greater\n" +
                        "than or equal to the maximum x-axis value.\n\n" +
                        "Re-choose appropriate values before proceeding.\n\n\n",
                        "Error in Plot Settings Dialog",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (yAxisMin >= yAxisMax) {
                JOptionPane helpDialog;
                JOptionPane.showMessageDialog(null,
                        "The minimum y-axis value is greater\n" +
                        "than or equal to the maximum y-axis value.\n\n" +
                        "Re-choose appropriate values before proceeding.\n\n\n",
                        "Error in Plot Settings Dialog",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // build the plot data for each series and pass it to ScatterPlot
            Iterator it = seriesList.iterator();
            List<PlotData2D> plotDataList = new ArrayList<PlotData2D>();
            for (int i = 0; it.hasNext(); ++i) {
                Series2D series = (Series2D) it.next();

                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String) cbx.getSelectedItem();
                // The selected combo names map back to table column indexes for the data calls.
                int seriesDomainAxisColIndex = mapColNameToCol.get(keyx);

                MyComboBox cby = series.getYAxisComboBox();
                String keyy = (String) cby.getSelectedItem();
                int seriesRangeAxisColIndex  = mapColNameToCol.get(keyy);

                // default values if series has no error bars
                double errorBarPercentageX = 0.0;
                boolean errorBarFlagX = false;
                int errorBarColumnX = 0;
                // Any method other than "None" turns the flag on and takes the series' stored
                // percentage and column.
                if (!series.getErrorBarMethodX().equals("None")) {
                    errorBarFlagX = true;
                    errorBarPercentageX = series.getErrorBarPercentageX();
                    errorBarColumnX = series.getErrorBarColumnX();
                }

                // default values if series has no error bars
                double errorBarPercentageY = 0.0;
                boolean errorBarFlagY = false;
                int errorBarColumnY = 0;
                if (!series.getErrorBarMethodY().equals("None")) {
                    errorBarFlagY = true;
                    errorBarPercentageY = series.getErrorBarPercentageY();
                    errorBarColumnY = series.getErrorBarColumnY();
                }

                // Both calls name the series' two columns, in swapped order; the loops below use
                // xData.length as the point count and index yData and any error array by the same
                // position.
                double[] xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex, seriesRangeAxisColIndex);
                double[] yData = tableModel.getColumnValuesAt(seriesRangeAxisColIndex, seriesDomainAxisColIndex);

                Pt[]     pts = new Pt[xData.length];

                double[] dataMinusErrorX = new double[xData.length];
                double[] dataPlusErrorX  = new double[xData.length];
                double[] dataMinusErrorY = new double[xData.length];
                double[] dataPlusErrorY  = new double[xData.length];

                double[] xError = null;
                double[] yError = null;
                // An error column is fetched only when the method contains "column"; a percentage
                // method uses the stored percentage instead.
                if (series.getErrorBarMethodX().contains("column")) {
                    xError = tableModel.getColumnValuesAt(errorBarColumnX, seriesDomainAxisColIndex);
                }
                if (series.getErrorBarMethodY().contains("column")) {
                    yError = tableModel.getColumnValuesAt(errorBarColumnY, seriesDomainAxisColIndex);
                }

                for (int k = 0; k < xData.length; ++k) {
                    pts[k] = new Pt(xData[k], yData[k]);
                }

                // Bounds per point: "None" gives both bounds equal to the value; a percentage
                // scales the value, so x 200 at 10 gives 180 and 220 while x -200 gives -180 and
                // -220; a column subtracts and adds its value, so 5 with error 0.5 gives 4.5 and
                // 5.5.
                for (int k = 0; k < xData.length; ++k) {
                    if (series.getErrorBarMethodX().equals("None")) {
                        dataMinusErrorX[k] = xData[k];
                        dataPlusErrorX[k]  = xData[k];
                    } else if (series.getErrorBarMethodX().contains("percentage")) {
                        dataMinusErrorX[k] = xData[k] * (1.0 - (errorBarPercentageX / 100));
                        dataPlusErrorX[k]  = xData[k] * (1.0 + (errorBarPercentageX / 100));
                    } else {
                        // error values from a column are taken as absolute values
                        dataMinusErrorX[k] = xData[k] - xError[k];
                        dataPlusErrorX[k]  = xData[k] + xError[k];
                    }
                }

                // The y bounds follow the same three cases, using the y method, percentage and
                // error column.
                for (int k = 0; k < xData.length; ++k) {
                    if (series.getErrorBarMethodY().equals("None")) {
                        dataMinusErrorY[k] = yData[k];
                        dataPlusErrorY[k]  = yData[k];
                    } else if (series.getErrorBarMethodY().contains("percentage")) {
                        dataMinusErrorY[k] = yData[k] * (1.0 - (errorBarPercentageY / 100));
                        dataPlusErrorY[k]  = yData[k] * (1.0 + (errorBarPercentageY / 100));
                    } else {
                        // error values from a column are taken as absolute values
                        dataMinusErrorY[k] = yData[k] - yError[k];
                        dataPlusErrorY[k]  = yData[k] + yError[k];
                    }
                }

                // Style settings are read straight from the series' widgets here, so color, line
                // width and shape changes need no event to take effect.
                PlotData2D plotData = new PlotData2D(pts);
                plotData.setErrorBarFlagX(errorBarFlagX);
                plotData.setErrorBarFlagY(errorBarFlagY);
                plotData.setDataPointsMinusErrorX(dataMinusErrorX);
                plotData.setDataPointsPlusErrorX(dataPlusErrorX);
                plotData.setDataPointsMinusErrorY(dataMinusErrorY);
                plotData.setDataPointsPlusErrorY(dataPlusErrorY);
                plotData.setLineType((String) series.getLineTypeComboBox().getSelectedItem());
                plotData.setLineWidth((String) series.getLineWidthComboBox().getSelectedItem());
                plotData.setSeriesColor((String) series.getSeriesColorComboBox().getSelectedItem());
                plotData.setSymbolFilled(series.getSymbolFilledCheckBox().isSelected());
                plotData.setSymbolShape((String) series.getSymbolShapeComboBox().getSelectedItem());
                double symbolSize = getSeriesSymbolSize(series.getSymbolSizeTextField());
                plotData.setSymbolSize(symbolSize);
                String seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);

                plotDataList.add(plotData);
            }

            // If not null
            if (graphLabelsPanel != null) {
                graphLabels = graphLabelsPanel.getGraphLabels();
            }

            if (graphMarklinesPanel != null) {
                graphMarklines = graphMarklinesPanel.getGraphMarklines();
            }

            if (graphMarkareasPanel != null) {
                graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
            }

            // A new ScatterPlot is built on each click and replaces the previous reference; it is
            // shown later on the event-dispatch thread through invokeLater.
            scatterPlot = new ScatterPlot(thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize,
                    yPlotSize, plotDataList, xAxisMin, xAxisMax, yAxisMin, yAxisMax, xAxisColFormat, yAxisColFormat,
                    xAxisType, yAxisType, invertPlot, invertDomainAxis, invertRangeAxis, showDomainAxisGridlines,
                    showDomainAxisMinorGridlines, showRangeAxisGridlines, showRangeAxisMinorGridlines,
                    graphLabels, graphMarklines, graphMarkareas);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    scatterPlot.createAndShowGUI();
                }
            });

        } else if (evt.getActionCommand().equals("errors")) {
            if (errorBarsPanel != null) {  // only one panel allowed
                // The previous window is hidden and its frame disposed before a new one is made.
                errorBarsPanel.setVisible(false);
                errorBarsPanel.getFrame().dispose();
            }
            // This panel is passed to the new window; the public error-bar setters act on the
            // series at currentTabbedPaneIndex, i.e. the tab last built or selected.
            errorBarsPanel = new ErrorBarsPanel(thoth, this, tableModel);
            errorBarsPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("graphLabels")) {
            if (graphLabelsPanel == null) {  // only one panel allowed
                graphLabelsPanel = new GraphLabelsPanel(thoth);
            }
            graphLabelsPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("graphMarklines")) {
            if (graphMarklinesPanel == null) {  // only one panel allowed
                graphMarklinesPanel = new GraphMarklinesPanel(thoth);
            }
            graphMarklinesPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("graphMarkareas")) {
            if (graphMarkareasPanel == null) {  // only one panel allowed
                graphMarkareasPanel = new GraphMarkareasPanel(thoth);
            }
            graphMarkareasPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("loadSettings")) {
            // The file helper is created on first use by either Load or Save and shared
            // afterwards.
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(
                        thothPanel,
                        frame,
                        propFilePrefix,
                        propFileTitle,
                        plotMoniker);
            }
            loadSettings();
            // Tab events resume only after the whole rebuild, since loadSettings turned them off
            // at its start.
            changeHandler.setActive(true);
        } else if (evt.getActionCommand().equals("saveSettings")) {
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(
                        thothPanel,
                        frame,
                        propFilePrefix,
                        propFileTitle,
                        plotMoniker);
            }
            saveSettings();
        } else if (evt.getActionCommand().equals("close")) {
            // Closing hides this window, disposes the last plot shown, if any, and then disposes
            // the frame.
            frame.setVisible(false);
            if (scatterPlot != null) {
                scatterPlot.dispose();
            }
            frame.dispose();
        }
    }

    /**
     * Recomputes the x limits as the lowest minimum and highest maximum over every series'
     * selected x column, starting from plus and minus 1.79769E308 so the first column replaces
     * both. Example: columns spanning 1 to 5 and 0 to 3 give 0 and 5. The fields are then written
     * and parsed back, so text and stored values match.
     */
    private void setXAxisMinMax() {
        xAxisMin = 1.79769E308;
        xAxisMax = -1.79769E308;

        // take the overall min and max over the x-axis columns of all series
        Iterator it = seriesList.iterator();
        for (int i = 0; it.hasNext(); ++i) {
            Series2D series = (Series2D) it.next();

            JComboBox cb = series.getXAxisComboBox();
            String key = (String) cb.getSelectedItem();
            int seriesDomainAxisColIndex = mapColNameToCol.get(key);

            // TODO: min and max values for the blank selection, and for columns of strings
            if (tableModel.getMinColumnValueAt(seriesDomainAxisColIndex) < xAxisMin) {
                xAxisMin = tableModel.getMinColumnValueAt(seriesDomainAxisColIndex);
            }
            if (tableModel.getMaxColumnValueAt(seriesDomainAxisColIndex) > xAxisMax) {
                xAxisMax = tableModel.getMaxColumnValueAt(seriesDomainAxisColIndex);
            }
        }

        xAxisMinTextField.setText(String.format(Locale.ROOT, "%f", xAxisMin));
        xAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", xAxisMax));
        setXAxisMin();
        setXAxisMax();
    }

    /**
     * The y limits are recomputed the same way over every series' selected y column, then written
     * to the fields and parsed back.
     */
    private void setYAxisMinMax() {
        yAxisMin = 1.79769E308;
        yAxisMax = -1.79769E308;

        // take the overall min and max over the y-axis columns of all series
        Iterator it = seriesList.iterator();
        for (int i = 0; it.hasNext(); ++i) {
            Series2D series = (Series2D) it.next();

            JComboBox cb = series.getYAxisComboBox();
            String key = (String) cb.getSelectedItem();
            int seriesRangeAxisColIndex = mapColNameToCol.get(key);

            // TODO: min and max values for the blank selection, and for columns of strings
            if (tableModel.getMinColumnValueAt(seriesRangeAxisColIndex) < yAxisMin) {
                yAxisMin = tableModel.getMinColumnValueAt(seriesRangeAxisColIndex);
            }
            if (tableModel.getMaxColumnValueAt(seriesRangeAxisColIndex) > yAxisMax) {
                yAxisMax = tableModel.getMaxColumnValueAt(seriesRangeAxisColIndex);
            }
        }

        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
        setYAxisMin();
        setYAxisMax();
    }

    /**
     * Looks up the column of the selected name and retitles the x axis with that name passed
     * through strip; ChangeHandler and the combo branch of actionPerformed both call it, so
     * picking a column or switching tabs replaces any typed x title.
     */
    private void setXAxisComboBox(JComboBox cb) {
        String key = (String) cb.getSelectedItem();
        int seriesDomainAxisColIndex = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, seriesDomainAxisColIndex);
        xAxisTitle = strip(key);
        xAxisTitleTextField.setText(xAxisTitle);
    }

    /**
     * Same retitling for the y axis, called from the y combo branch of actionPerformed.
     */
    private void setYAxisComboBox(JComboBox cb) {
        String key = (String) cb.getSelectedItem();
        int seriesRangeAxisColIndex = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, seriesRangeAxisColIndex);
        yAxisTitle = strip(key);
        yAxisTitleTextField.setText(yAxisTitle);
    }

    /**
     * Stores the selected line type and, if the symbol shape is also "None", warns and resets the
     * line type to the first entry; the reset goes to lineTypeComboBox, which points at the
     * current series' box.
     */
    private void setLineTypeComboBox(JComboBox cb) {
        // line type and symbol shape can't both be "None" ...
        String key = (String) cb.getSelectedItem();
        lineType = key;
        if (lineType.equals("None") && symbolShape.equals("None")) {
            JOptionPane helpDialog;
            JOptionPane.showMessageDialog(this,
                "Both line type and symbol shape cannot be \"None\".\n" +
                "Reseting line type to \"" + lineTypes[0] + "\".\n\n\n",
                "Error in Setting Line Type",
                JOptionPane.WARNING_MESSAGE);
            lineType = lineTypes[0];
            lineTypeComboBox.setSelectedIndex(0);
        }
    }

    /**
     * The mirror check for symbol shape, comparing against the line type held in lineType and
     * resetting symbolShapeComboBox to its first entry.
     */
    private void setSymbolShapeComboBox(JComboBox cb) {
        // symbol shape and line type can't both be "None" ...
        String key = (String) cb.getSelectedItem();
        symbolShape = key;
        if (lineType.equals("None") && symbolShape.equals("None")) {
            JOptionPane helpDialog;
            JOptionPane.showMessageDialog(this,
                "Both symbol shape and line type cannot be \"None\".\n" +
                "Reseting symbol shape to \"" + symbolShapes[0] + "\".\n\n\n",
                "Error in Setting Symbol Shape",
                JOptionPane.WARNING_MESSAGE);
            symbolShape = symbolShapes[0];
            symbolShapeComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Copies a plot-wide checkbox's state into its flag; the source is compared by reference with
     * each checkbox field, and events from other checkboxes, such as a series' filled checkbox,
     * match no branch.
     */
    private class CheckBoxHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            if (event.getSource() == invertPlotCheckBox) {
                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            } else if (event.getSource() == invertDomainAxisCheckBox) {
                boolean val = invertDomainAxisCheckBox.isSelected();
                setInvertDomainAxisCheckBox(val);
            } else if (event.getSource() == invertRangeAxisCheckBox) {
                boolean val = invertRangeAxisCheckBox.isSelected();
                setInvertRangeAxisCheckBox(val);
            } else if (event.getSource() == showDomainAxisGridlinesCheckBox) {
                boolean val = showDomainAxisGridlinesCheckBox.isSelected();
                setShowDomainAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showDomainAxisMinorGridlinesCheckBox) {
                boolean val = showDomainAxisMinorGridlinesCheckBox.isSelected();
                setShowDomainAxisMinorGridlinesCheckBox(val);
            } else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
                boolean val = showRangeAxisGridlinesCheckBox.isSelected();
                setShowRangeAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showRangeAxisMinorGridlinesCheckBox) {
                boolean val = showRangeAxisMinorGridlinesCheckBox.isSelected();
                setShowRangeAxisMinorGridlinesCheckBox(val);
            }
        }
    }

    /**
     * Each of these setters stores one checkbox state; CheckBoxHandler is the caller, and the
     * flags are read when plotting or saving.
     */
    private void setInvertPlotCheckBox(boolean val) {
        invertPlot = val;
    }

    private void setInvertDomainAxisCheckBox(boolean val) {
        invertDomainAxis = val;
    }

    private void setInvertRangeAxisCheckBox(boolean val) {
        invertRangeAxis = val;
    }

    private void setShowDomainAxisGridlinesCheckBox(boolean val) {
        showDomainAxisGridlines = val;
    }

    private void setShowDomainAxisMinorGridlinesCheckBox(boolean val) {
        showDomainAxisMinorGridlines = val;
    }

    private void setShowRangeAxisGridlinesCheckBox(boolean val) {
        showRangeAxisGridlines = val;
    }

    private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
        showRangeAxisMinorGridlines = val;
    }

    /**
     * Shows the frame 100 pixels right and 50 pixels down from thothPanel's top-left corner on
     * screen; thothPanel must be showing, since getLocationOnScreen throws otherwise. The fixed
     * 1300-by-825 size replaces the packed size.
     */
    public void createAndShowGUI() {
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        setOpaque(true); // content panes must be opaque
        frame.setContentPane(this);

        frame.pack();
        frame.setSize(1300, 825);

        Point pointOfMainGUI = thothPanel.getLocationOnScreen(); // absolute position of the top-left corner
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 50);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);
        frame.getRootPane().setDefaultButton(closeButton); // make the close button the default; e.g., so can signal the "enter" key being hit
        closeButton.requestFocus(); // do this so won't have to continually be moving the mouse in the GUI
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Writes to the series at currentTabbedPaneIndex, so the value lands on the tab last built or
     * selected; the other five error-bar setters work the same way and print what they set.
     */
    public void setErrorBarMethodX(String s) {
        seriesList.get(currentTabbedPaneIndex).setErrorBarMethodX(s);
        System.out.printf("currentTabbedPaneIndex, seriesErrorBarMethodX = %d, %s\n",
                currentTabbedPaneIndex, s);
    }

    public void setErrorBarMethodY(String s) {
        seriesList.get(currentTabbedPaneIndex).setErrorBarMethodY(s);
        System.out.printf("currentTabbedPaneIndex, seriesErrorBarMethodY = %d, %s\n",
                currentTabbedPaneIndex, s);
    }

    /**
     * The percentage is stored as given; Show Plot divides it by 100, so 10 means ten percent.
     */
    public void setErrorBarPercentageX(double d) {
        seriesList.get(currentTabbedPaneIndex).setErrorBarPercentageX(d);
        System.out.printf("currentTabbedPaneIndex, seriesErrorBarPercentageX = %d, %f\n",
                currentTabbedPaneIndex, d);
    }

    public void setErrorBarPercentageY(double d) {
        seriesList.get(currentTabbedPaneIndex).setErrorBarPercentageY(d);
        System.out.printf("currentTabbedPaneIndex, seriesErrorBarPercentageY = %d, %f\n",
                currentTabbedPaneIndex, d);
    }

    /**
     * The column is a table index, read through tableModel.getColumnValuesAt when the method
     * contains "column".
     */
    public void setErrorBarColumnX(int i) {
        seriesList.get(currentTabbedPaneIndex).setErrorBarColumnX(i);
        System.out.printf("currentTabbedPaneIndex, seriesErrorBarColumnIndexX = %d, %d\n",
                currentTabbedPaneIndex, i);
    }

    public void setErrorBarColumnY(int i) {
        seriesList.get(currentTabbedPaneIndex).setErrorBarColumnY(i);
        System.out.printf("currentTabbedPaneIndex, seriesErrorBarColumnIndexY = %d, %d\n",
                currentTabbedPaneIndex, i);
    }
}
