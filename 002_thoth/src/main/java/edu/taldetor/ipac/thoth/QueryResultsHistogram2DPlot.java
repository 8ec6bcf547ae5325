/*
 * Builds a Swing panel where the user picks two numeric columns of a query-results table, sets the
 * bin count, axis ranges, titles, number formats and color-table options, and opens a 2-D
 * histogram plot of the pair. The constructor reads column metadata from the table model, lays out
 * the X, Y, Z, general and button sub-panels, and takes default ranges from the first two eligible
 * columns and a first histogram. Text fields are parsed into fields only when a plot is requested
 * or settings are saved, while check boxes and combo boxes update their fields at once through
 * listeners. Settings go to and from a properties file through a GraphSettingsFileIO created on
 * first use, and two flags stop combo events fired during loading from overwriting the loaded
 * titles and ranges. The frame is built in the constructor but is filled and shown only by
 * createAndShowGUI.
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
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jregex.Pattern;
import jregex.RETokenizer;

//=============================================================================
//
// This program takes a database query results table and creates a
// two-dimensional (2-D) histogram plot of the selected variables
// 
//=============================================================================

public class QueryResultsHistogram2DPlot extends javax.swing.JPanel implements ActionListener {

    // class variables

    private final String plotMoniker = "hist2d";
    /**
     * These two strings, with plotMoniker above, are handed unchanged to GraphSettingsFileIO when
     * Load or Save Settings is first clicked; nothing else here reads them.
     */
    private final String propFilePrefix = "thoth.plot.hist2d";
    private final String propFileTitle = "Properties of 2-D Histogram Plot";

    private final boolean DEBUG = false;

    //=========================================================================
    // private (class) constants
    //=========================================================================

    private final String colorTableTypes[] = {"Grayscale", "Rainbow", "Contour", "Terrain", "Heat", "Circus", "Cubehelix"};

    /**
     * Used only by strip, which splits a column name at each underscore to make a default axis
     * title.
     */
    private static final Pattern delimiters = new Pattern("_");

    // settings default values:

    private final boolean invertPlotDefault = false; 
    private final boolean invertAxisXDefault = false; 
    private final boolean invertAxisYDefault = false; 
    private final boolean invertAxisZDefault = false; 
    private final boolean logAxisZDefault = false; 
    private final boolean invertColorTableDefault = false; 

    private final int plotTitleFontSizeDefault = 36;
    /**
     * Pixel sizes given to the plot unless the user or a settings file overrides them; bad input
     * in either size field falls back to these values.
     */
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    /**
     * The same count is used for both axes, as the field label says, so 31 means a 31 by 31 grid
     * of bins.
     */
    private final int nBinsDefault = 31;

    /**
     * Index into colorTableTypes, so 0 selects its first entry. Settings files store this index,
     * not the name, so the order of colorTableTypes decides what a saved file selects.
     */
    private final int colorTableTypeIndexDefault = 0;
    private final int colorTableFontSizeDefault = 12;

    private final String plotTitleDefault = "Plot title (or empty string)";
    private final String colorTableTitleDefault = "Levels";

    /**
     * Number patterns passed to the plot for X and Y; the format setters upper-case any user edit
     * and pad a leading or trailing E with a zero.
     */
    private final String xAxisColFormatDefault = "0.00E00";
    private final String yAxisColFormatDefault = "0.00E00";

    /**
     * Table-dependent defaults are set once in the constructor from the first eligible columns and
     * the first histogram. After that they serve as fallbacks for bad text-field input and for
     * keys missing from a loaded settings file.
     */
    private String xAxisTitleDefault;
    private String yAxisTitleDefault;
    private String xAxisColNameDefault;
    private String yAxisColNameDefault;
    private double xAxisMinDefault;
    private double xAxisMaxDefault;
    private double yAxisMinDefault;
    private double yAxisMaxDefault;
    private double zAxisMinDefault;
    private double zAxisMaxDefault;


    // variables whose values are the plot settings:

    private boolean settingInitialValuesX = false;
    /**
     * Both flags are raised by loadSettings. While a flag is raised, the matching combo handler
     * records only the column index and leaves the loaded title and ranges alone. The handler then
     * lowers the flag.
     */
    private boolean settingInitialValuesY = false;

    /**
     * CheckBoxHandler copies each box's state into these on every change, so they are current
     * without reading the boxes.
     */
    private boolean invertPlot;
    private boolean invertAxisX;
    private boolean invertAxisY;
    private boolean invertAxisZ;
    private boolean logAxisZ;
    private boolean invertColorTable;

    private int numberOfColumns;
    private int plotTitleFontSize;
    private int xPlotSize;
    private int yPlotSize;

    // default column indices for the histogram & its marginal distributions:

    private int xAxisColIndexDefault;
    /**
     * These are table column indices (positions in getColumnNames), not positions in the combo
     * boxes; the two maps below link them.
     */
    private int yAxisColIndexDefault;

    // column indices for the histogram & its marginal distributions:

    private int xAxisColIndex;
    /**
     * Set by the X and Y combo handlers and by loadSettings. Each is taken from mapColNameToCol or
     * reverted to a default drawn from it, so it always names an offered column.
     */
    private int yAxisColIndex;

    // bins
    private int nBins;

    // color-table settings

    private int colorTableTypeIndex;
    private int colorTableFontSize;

    // strings:

    private String plotTitle;

    private String xAxisTitle;
    private String yAxisTitle;

    private String colorTableType;
    private String colorTableTitle;

    private String xAxisColFormat;
    private String yAxisColFormat;

    // combo-box items:

    private String[] xAxisComboBoxItems;
    /**
     * Slot k holds the column name that mapColNameToComboBoxIndex maps to k, so both boxes list
     * the eligible columns in table order.
     */
    private String[] yAxisComboBoxItems;

    // plot data ranges:

    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    /**
     * The z limits scale the color table. Their defaults come from the histogram built in the
     * constructor, and setZAxisMinMax recomputes them whenever an X or Y column is picked by the
     * user.
     */
    private double zAxisMin;
    private double zAxisMax;

    // text fields:

    private JTextField plotTitleTextField;

    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;

    private JTextField plotTitleFontSizeTextField;

    private JTextField xPlotSizeTextField;
    private JTextField yPlotSizeTextField;

    private JTextField colorTableTitleTextField;

    private JTextField nBinsTextField;

    private JTextField xAxisMinTextField;
    private JTextField xAxisMaxTextField;
    private JTextField yAxisMinTextField;
    private JTextField yAxisMaxTextField;
    private JTextField zAxisMinTextField;
    private JTextField zAxisMaxTextField;

    private JTextField xAxisColFormatTextField;
    private JTextField yAxisColFormatTextField;

    private JTextField colorTableFontSizeTextField;

    // JCheckBoxes:

    private JCheckBox invertPlotCheckBox;
    private JCheckBox invertColorTableCheckBox;
    private JCheckBox invertAxisXCheckBox;
    private JCheckBox invertAxisYCheckBox;
    private JCheckBox invertAxisZCheckBox;
    private JCheckBox logAxisZCheckBox;

    // JComboBoxes:

    private JComboBox colorTableTypeComboBox;
    private JComboBox xAxisComboBox;
    private JComboBox yAxisComboBox;

    // mapping between column names and the column index and combo array indices:

    private Map<String,Integer> mapColNameToCol; 
    /**
     * mapColNameToCol gives a name's table column index, and mapColNameToComboBoxIndex gives its
     * position in the X and Y boxes. Both hold only columns with flag 0 and a numerical type, so
     * containsValue on the first shows whether an index is offered here.
     */
    private Map<String,Integer> mapColNameToComboBoxIndex; 

    // graph labels setup:

    private GraphLabelsPanel graphLabelsPanel = null;

    // graph marklines setup:

    private GraphMarklinesPanel graphMarklinesPanel = null;

    // frame and button:

    private JFrame frame;
    /**
     * Kept as a field because createAndShowGUI makes it the frame's default button and gives it
     * focus.
     */
    private JButton closeButton;

    // QueryDatabase table model:

    private QueryDatabase tableModel;

    // Histogram2DPlot plot object:

    private Histogram2DPlot histogram2DPlot;

    private JOptionPane helpDialog;

    /**
     * thoth is passed to every overlay panel and to each plot. thothPanel is the parent of the
     * error dialogs and the anchor for the window position.
     */
    private Thoth thoth;
    private ThothPanel thothPanel;

    /**
     * The three overlay lists stay null until settings are loaded or the matching panel exists.
     * They are read again from open panels just before each plot or save, and may be passed on as
     * null.
     */
    private List<GraphMarkline> graphMarklines = null;

    private List<GraphLabel> graphLabels = null;

    /**
     * Created on the first Load or Save Settings click, with this frame and the three naming
     * strings, then reused for every later load and save.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

    private GraphMarkareasPanel graphMarkareasPanel = null;

    private List<GraphMarkarea> graphMarkareas = null;

    //=========================================================================
    // constructor method
    //=========================================================================

    public QueryResultsHistogram2DPlot(Thoth t, QueryDatabase qd) {
        JPanel buttonPanel;
        GridLayout buttonPanelLayout;

        JPanel buttonPanelX;
        GridLayout buttonPanelLayoutX;

        JPanel buttonPanelY;
        GridLayout buttonPanelLayoutY;

        JPanel buttonPanelZ;
        GridLayout buttonPanelLayoutZ;

        JPanel buttonPanel2;
        GridLayout buttonPanelLayout2;

        JPanel miniPanel;
        GridLayout miniPanelLayout;

        JPanel miniPanel2;
        GridLayout miniPanelLayout2;

        JButton saveSettingsButton;
        JButton loadSettingsButton;
        JButton histogram2DPlotButton;

        JButton graphLabelsButton;
        JButton graphMarklinesButton;
        JButton graphMarkareasButton;

        JLabel  plotTitleLabel;
        JLabel  plotTitleFontSizeLabel;

        JLabel  xPlotSizeLabel;
        JLabel  yPlotSizeLabel;

        JLabel  xAxisDataLabel;
        JLabel  yAxisDataLabel;

        JLabel  xAxisTitleLabel;
        JLabel  yAxisTitleLabel;

        JLabel  xAxisMinLabel;
        JLabel  yAxisMinLabel;
        JLabel  xAxisMaxLabel;
        JLabel  yAxisMaxLabel;
        JLabel  zAxisMinLabel;
        JLabel  zAxisMaxLabel;

        JLabel  xAxisColFormatLabel;
        JLabel  yAxisColFormatLabel;

        JLabel  nBinsLabel;

        JLabel  colorTableTitleLabel;
        JLabel  colorTableFontSizeLabel;
        JLabel  colorTableTypeLabel;

        JLabel  invertPlotLabel;
        JLabel  invertColorTableLabel;
        JLabel  invertAxisXLabel;
        JLabel  invertAxisYLabel;
        JLabel  invertAxisZLabel;

        JLabel  logAxisZLabel;

        String[]  columnNames;

        double xData[];
        double yData[];

        int[]  columnFlags;
        int[]  columnTypes;

        boolean isNumerical;

        // initialize 

        int xFirst = -1;
        // -1 means no eligible column has been found yet. The column scan sets xFirst to the first
        // eligible column and yFirst to the second.
        int yFirst = -1;

        String xFirstColumnName = null;
        String yFirstColumnName = null;

        // save parent/owner

        thoth = t;
        // Read once and kept, so later dialogs and the window placement all use the same panel.
        thothPanel = thoth.getThothPanel();

        // save table model

        tableModel = qd;

        // plot-parameters panel

        buttonPanel = new JPanel();
        // GridLayout fills cells left to right in add order. Row one holds title, font size and
        // invert plot, row two the X and Y size pairs, and row three the bins pair.
        buttonPanelLayout = new GridLayout(3,4,10,10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

        // x panel

        buttonPanelX = new JPanel();
        // Six label-and-control pairs, one per row, in the add order below: data column, title,
        // minimum, maximum, number format, invert. The Y panel uses the same layout.
        buttonPanelLayoutX = new GridLayout(6,2,10,10);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("X-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

        // y panel

        buttonPanelY = new JPanel();
        buttonPanelLayoutY = new GridLayout(6,2,10,10);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Y-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

        // z panel

        buttonPanelZ = new JPanel();
        // Four pairs of label and control per row, sixteen cells in all: title and font size, type
        // and invert table, z minimum and log scale, then z maximum and invert z.
        buttonPanelLayoutZ = new GridLayout(4,4,10,10);
        buttonPanelZ.setLayout(buttonPanelLayoutZ);
        buttonPanelZ.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Z-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

        // plot title:

        plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);

        plotTitle = plotTitleDefault;

        plotTitleTextField = new JTextField(plotTitle,5);
        buttonPanel.add(plotTitleTextField);

        // plot title font size:

        miniPanel = new JPanel();
        miniPanelLayout = new GridLayout(2,1,10,10);

        plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        miniPanel.add(plotTitleFontSizeLabel);

        plotTitleFontSize = plotTitleFontSizeDefault;

        plotTitleFontSizeTextField = new JTextField(String.format("%d",plotTitleFontSize),5);
        miniPanel.add(plotTitleFontSizeTextField);

        buttonPanel.add(miniPanel);

        // invert plot check box:

        miniPanel2 = new JPanel();
        miniPanelLayout2 = new GridLayout(2,1,10,10);

        invertPlotLabel = new JLabel("Invert plot?");
        miniPanel2.add(invertPlotLabel);

        invertPlot = invertPlotDefault;

        invertPlotCheckBox = new JCheckBox("");
        // One listener serves all six check boxes. It tells them apart by comparing the event
        // source with each box field, so each box must be stored in its field before it can fire.
        QueryResultsHistogram2DPlot.CheckBoxHandler handler = new QueryResultsHistogram2DPlot.CheckBoxHandler();
        invertPlotCheckBox.addItemListener(handler);
        // The listener is attached before the initial selection. A JCheckBox fires only when its
        // state changes, and even then the handler just writes the same value back into
        // invertPlot.
        if (invertPlot){
            invertPlotCheckBox.setSelected(true);
        } else {
            invertPlotCheckBox.setSelected(false);
        }

        miniPanel2.add(invertPlotCheckBox);

        buttonPanel.add(miniPanel2);

        // x plot size:

        xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);

        xPlotSize = xPlotSizeDefault;

        xPlotSizeTextField = new JTextField(String.format("%d",xPlotSize),5);
        buttonPanel.add(xPlotSizeTextField);

        // y plot size:

        yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);

        yPlotSize = yPlotSizeDefault;

        yPlotSizeTextField = new JTextField(String.format("%d",yPlotSize),5);
        buttonPanel.add(yPlotSizeTextField);

        // number of histogram bins:

        nBinsLabel = new JLabel("Number of histogram bins (per axis):");
        buttonPanel.add(nBinsLabel);

        nBins = nBinsDefault;

        nBinsTextField = new JTextField(String.format("%d",nBins),5);
        buttonPanel.add(nBinsTextField);

        // get column information from the query results table:

        columnNames = tableModel.getColumnNames();
        // Three arrays indexed by column from 0. The numerical test in the loop is called with i+1
        // for array slot i.
        columnTypes = tableModel.getColumnTypes();
        columnFlags = tableModel.getColumnFlags();
        int numberOfColumns = tableModel.getColumnCount();

        // set up map between query column numbers and combo-box indices

        mapColNameToCol = new Hashtable<String,Integer>(); 
        mapColNameToComboBoxIndex = new Hashtable<String,Integer>(); 

        // j is the next free combo-box slot, so slots stay dense even when non-numeric or flagged
        // columns are skipped.
        int j = 0;

        for (int i = 0; i < numberOfColumns; i++){
            int columnType = columnTypes[i];
            int columnFlag = columnFlags[i];
            isNumerical = tableModel.isColumnTypeNumerical(i+1);

            // Example: for columns name (text), ra, dec and mag, all flagged 0, ra takes slot 0,
            // dec slot 1 and mag slot 2, with xFirst 1 (ra) and yFirst 2 (dec).
            if (columnFlags[i] == 0 && isNumerical){
                mapColNameToComboBoxIndex.put(columnNames[i],j);
                mapColNameToCol.put(columnNames[i],i);
                if (xFirst == -1){
                    xFirst = i;
                    xFirstColumnName = columnNames[i];
                }
                // Testing i != xFirst keeps the column just taken for X from also becoming Y in
                // the same pass, so yFirst ends up as the second eligible column.
                if (yFirst == -1 && i != xFirst){
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
                }
                j += 1;
            }
        }

        // initialize combo-box arrays:

        int numIndices = j;

        // if only one numeric column is available,
        // use it for both axes:

        if (yFirst == -1){
            // yFirst now indexes the same column as xFirst, so both boxes start on one name and
            // the first histogram pairs that column with itself.
            yFirst = xFirst;
            yFirstColumnName = xFirstColumnName;
        }

        // initialize the arrays of columns from which the X-axis
        // and Y-axis quantities can be selected:  

        xAxisComboBoxItems = new String[numIndices];
        yAxisComboBoxItems = new String[numIndices];

        // Hashtable key order is unspecified, but each name goes into the slot its map value
        // gives. The boxes therefore list columns in table order, whatever order the keys come in.
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for(String key: keys){
            xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
            yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
        }

        // first numeric column:

        xAxisColIndexDefault = xFirst;
        yAxisColIndexDefault = yFirst;

        xAxisColIndex = xAxisColIndexDefault;
        yAxisColIndex = yAxisColIndexDefault;

        // x-axis data:

        xAxisDataLabel = new JLabel("X-axis data:");
        buttonPanelX.add(xAxisDataLabel);

        xAxisComboBox = new JComboBox(xAxisComboBoxItems);
        // All three combo boxes send the same comboBoxChanged command, so actionPerformed uses
        // this description as the tag that tells them apart.
        xAxisComboBox.getAccessibleContext().setAccessibleDescription("xAxisComboBox");
        // The selection is made before this panel becomes a listener, so it reaches no
        // actionPerformed and triggers no title, range or z reset.
        xAxisComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(columnNames[xAxisColIndex]));
        xAxisComboBox.addActionListener(this);
        buttonPanelX.add(xAxisComboBox);

        // y-axis data:

        yAxisDataLabel = new JLabel("Y-axis data:");
        buttonPanelY.add(yAxisDataLabel);

        yAxisComboBox = new JComboBox(yAxisComboBoxItems);
        yAxisComboBox.getAccessibleContext().setAccessibleDescription("yAxisComboBox");
        yAxisComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(columnNames[yAxisColIndex]));
        yAxisComboBox.addActionListener(this);
        buttonPanelY.add(yAxisComboBox);

        // x-axis title:

        xAxisTitleLabel = new JLabel("X-axis title:");
        buttonPanelX.add(xAxisTitleLabel);

        xAxisColNameDefault = xFirstColumnName;
        // The stripped first-column name becomes the title default, which loadSettings also uses
        // when a file has no xAxisTitle.
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;

        xAxisTitleTextField = new JTextField(xAxisTitle,5);
        buttonPanelX.add(xAxisTitleTextField);

        // y-axis title:

        yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);

        yAxisColNameDefault = yFirstColumnName;
        yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;

        yAxisTitleTextField = new JTextField(yAxisTitle,5);
        buttonPanelY.add(yAxisTitleTextField);

        // axes ranges:

        xAxisMinDefault = tableModel.getMinColumnValueAt(xFirst);
        // Defaults are each column's own minimum and maximum as the table model reports them, so
        // the first histogram spans all values of both columns.
        xAxisMaxDefault = tableModel.getMaxColumnValueAt(xFirst);
        yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);

        xAxisMin = xAxisMinDefault;
        xAxisMax = xAxisMaxDefault;
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;

        // x-axis minimum:

        xAxisMinLabel = new JLabel("X-axis minimum:");
        buttonPanelX.add(xAxisMinLabel);

        xAxisMinTextField = new JTextField(String.format("%f",xAxisMinDefault),5);
        buttonPanelX.add(xAxisMinTextField);

        // y-axis minimum:

        yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);

        yAxisMinTextField = new JTextField(String.format("%f",yAxisMinDefault),5);
        buttonPanelY.add(yAxisMinTextField);

        // x-axis maximum:

        xAxisMaxLabel = new JLabel("X-axis maximum:");
        buttonPanelX.add(xAxisMaxLabel);

        xAxisMaxTextField = new JTextField(String.format("%f",xAxisMaxDefault),5);
        buttonPanelX.add(xAxisMaxTextField);

        // y-axis maximum:

        yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);

        yAxisMaxTextField = new JTextField(String.format("%f",yAxisMaxDefault),5);
        buttonPanelY.add(yAxisMaxTextField);

        // x-axis number format:

        xAxisColFormatLabel = new JLabel("X-axis number format:");
        buttonPanelX.add(xAxisColFormatLabel);

        xAxisColFormat = xAxisColFormatDefault;  

        xAxisColFormatTextField = new JTextField(xAxisColFormat,5);
        buttonPanelX.add(xAxisColFormatTextField);

        // y-axis number format:

        yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);

        yAxisColFormat = yAxisColFormatDefault;

        yAxisColFormatTextField = new JTextField(yAxisColFormat,5);
        buttonPanelY.add(yAxisColFormatTextField);

        // invert x-axis check box:

        invertAxisXLabel = new JLabel("Invert x axis?");
        buttonPanelX.add(invertAxisXLabel);

        invertAxisX = invertAxisXDefault;

        invertAxisXCheckBox = new JCheckBox("");
        invertAxisXCheckBox.addItemListener(handler);
        if (invertAxisX){
            invertAxisXCheckBox.setSelected(true);
        } else {
            invertAxisXCheckBox.setSelected(false);
        }

        buttonPanelX.add(invertAxisXCheckBox);

        // invert y-axis check box:

        invertAxisYLabel = new JLabel("Invert y axis?");
        buttonPanelY.add(invertAxisYLabel);

        invertAxisY = invertAxisYDefault;

        invertAxisYCheckBox = new JCheckBox("");
        invertAxisYCheckBox.addItemListener(handler);
        if (invertAxisY){
            invertAxisYCheckBox.setSelected(true);
        } else {
            invertAxisYCheckBox.setSelected(false);
        }

        buttonPanelY.add(invertAxisYCheckBox);

        // create the histogram

        xData = tableModel.getColumnValuesAt(xAxisColIndex,yAxisColIndex);
        // The table model is asked for each column together with its partner, in both orders.
        // actionPerformed and setZAxisMinMax repeat this call pattern, so any change to it must be
        // made in all three places.
        yData = tableModel.getColumnValuesAt(yAxisColIndex,xAxisColIndex);

        // This histogram is built only to get the default z range, from the default bin count and
        // the full column ranges. It is not kept.
        Histogram2D histogram2D = new Histogram2D(nBins,xAxisMin,xAxisMax,yAxisMin,yAxisMax,xData,yData);

        // min/max for color-table scaling:

        zAxisMinDefault = histogram2D.getMinZ();
        // The smallest and largest values the histogram reports become the z defaults, and so the
        // fallback for unparsable z input.
        zAxisMaxDefault = histogram2D.getMaxZ();

        zAxisMin = zAxisMinDefault;
        zAxisMax = zAxisMaxDefault;

        // color-table title:

        colorTableTitleLabel = new JLabel("Color-table title:");
        buttonPanelZ.add(colorTableTitleLabel);

        colorTableTitle = colorTableTitleDefault;

        colorTableTitleTextField = new JTextField(colorTableTitle,5);
        buttonPanelZ.add(colorTableTitleTextField);

        // color-table font size:

        colorTableFontSizeLabel = new JLabel("Color-table font size:");
        buttonPanelZ.add(colorTableFontSizeLabel);

        colorTableFontSize = colorTableFontSizeDefault;

        colorTableFontSizeTextField = new JTextField(String.format("%d",colorTableFontSize),5);
        buttonPanelZ.add(colorTableFontSizeTextField);

        // color-table type:

        colorTableTypeLabel = new JLabel("Color-table type:");
        buttonPanelZ.add(colorTableTypeLabel);

        colorTableTypeComboBox = new JComboBox(colorTableTypes);
        colorTableTypeComboBox.getAccessibleContext().setAccessibleDescription("colorTableTypeComboBox");

        colorTableTypeIndex = colorTableTypeIndexDefault;
        // Both the name and its position are kept: the plot receives the name, and settings files
        // store the index.
        colorTableType = colorTableTypes[colorTableTypeIndex];

        // As with the column boxes, the selection is made before the listener is added, so the
        // constructor does not reach setColorTableTypeComboBox.
        colorTableTypeComboBox.setSelectedIndex(colorTableTypeIndex);
        colorTableTypeComboBox.addActionListener(this);

        buttonPanelZ.add(colorTableTypeComboBox);

        // invert color-table check box:

        invertColorTableLabel = new JLabel("Invert color table?");
        buttonPanelZ.add(invertColorTableLabel);

        invertColorTable = invertColorTableDefault;

        invertColorTableCheckBox = new JCheckBox("");
        invertColorTableCheckBox.addItemListener(handler);

        if (invertColorTable){
            invertColorTableCheckBox.setSelected(true);
        } else {
            invertColorTableCheckBox.setSelected(false);
        }

        buttonPanelZ.add(invertColorTableCheckBox);

        // z-axis minimum:

        zAxisMinLabel = new JLabel("Z-axis minimum:");
        buttonPanelZ.add(zAxisMinLabel);

        zAxisMinTextField = new JTextField(String.format("%f",zAxisMinDefault),5);
        buttonPanelZ.add(zAxisMinTextField);

        // plot z-axis data on log scale?

        logAxisZLabel = new JLabel("Plot z-axis data on log scale?");
        buttonPanelZ.add(logAxisZLabel);

        logAxisZ = logAxisZDefault;

        logAxisZCheckBox = new JCheckBox("");
        // Ticking or unticking this box also rewrites the color-table title field with or without
        // a leading "Log ", in CheckBoxHandler.
        logAxisZCheckBox.addItemListener(handler);
        if (logAxisZ){
            logAxisZCheckBox.setSelected(true);
        } else {
            logAxisZCheckBox.setSelected(false);
        }

        buttonPanelZ.add(logAxisZCheckBox);

        // z-axis maximum:

        zAxisMaxLabel = new JLabel("Z-axis maximum:");
        buttonPanelZ.add(zAxisMaxLabel);

        zAxisMaxTextField = new JTextField(String.format("%f",zAxisMaxDefault),5);
        buttonPanelZ.add(zAxisMaxTextField);

        // invert z-axis?

        invertAxisZLabel = new JLabel("Invert z-axis?");
        buttonPanelZ.add(invertAxisZLabel);

        invertAxisZ = invertAxisZDefault;

        invertAxisZCheckBox = new JCheckBox("");
        invertAxisZCheckBox.addItemListener(handler);
        if (invertAxisZ){
            invertAxisZCheckBox.setSelected(true);
        } else {
            invertAxisZCheckBox.setSelected(false);
        }

        buttonPanelZ.add(invertAxisZCheckBox);

        // bottom panel of buttons:

        buttonPanel2 = new JPanel();
        // One row of seven buttons in add order. Each button's action command picks its branch in
        // actionPerformed.
        buttonPanelLayout2 = new GridLayout(1,7,10,10);
        buttonPanel2.setLayout(buttonPanelLayout2);

        // save-settings:

        saveSettingsButton = new JButton("Save Settings");
        saveSettingsButton.setActionCommand("saveSettings");
        saveSettingsButton.addActionListener(this);
        buttonPanel2.add(saveSettingsButton);

        // load-settings:

        loadSettingsButton = new JButton("Load Settings");
        loadSettingsButton.setActionCommand("loadSettings");
        loadSettingsButton.addActionListener(this);
        buttonPanel2.add(loadSettingsButton);

        // graph-labels:

        graphLabelsButton = new JButton("Graph Labels");
        graphLabelsButton.setActionCommand("graphLabels");
        graphLabelsButton.addActionListener(this);
        buttonPanel2.add(graphLabelsButton);

        // graph-marklines:

        graphMarklinesButton = new JButton("Graph Marklines");
        graphMarklinesButton.setActionCommand("graphMarklines");
        graphMarklinesButton.addActionListener(this);
        buttonPanel2.add(graphMarklinesButton);

        // graph-markareas:

        graphMarkareasButton = new JButton("Graph Markareas");
        graphMarkareasButton.setActionCommand("graphMarkareas");
        graphMarkareasButton.addActionListener(this);
        buttonPanel2.add(graphMarkareasButton);

        // 2-D plot button:

        histogram2DPlotButton = new JButton("2-D Histogram Plot");
        histogram2DPlotButton.setActionCommand("showHistogram2DPlot");
        histogram2DPlotButton.addActionListener(this);
        buttonPanel2.add(histogram2DPlotButton);

        // close button:

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        // set up sub-panels:

        GridBagLayout gridbag = new GridBagLayout();
        // ipadx, ipady and insets are set once and shared by all five panels. The other fields are
        // set again before each setConstraints call because c is reused, and GridBagLayout keeps a
        // copy of the constraints it is given.
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        // pad the cell in both x- and y-direction:

        c.ipadx = 5;
        c.ipady = 5;

        // padding the components away from the panel edges in both x- and y-direction: 

        c.insets = new Insets(10,10,10,10); 

        // x panel:

        c.fill = GridBagConstraints.NONE;
        // X sits in column 0 and Y in column 1, each spanning rows 0 to 12, so the two sit side by
        // side above the Z panel.
        c.gridx = 0; 
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 13;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        add(buttonPanelX);

        // y panel:

        c.fill = GridBagConstraints.NONE;
        c.gridx = 1; 
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 13;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        add(buttonPanelY);

        // z panel:

        c.fill = GridBagConstraints.HORIZONTAL;
        // The Z, general and button panels each span both columns. Their start rows follow the
        // spans above: 0+13=13, 13+4=17, and 17+4=21.
        c.gridx = 0; 
        c.gridy = 13;
        c.gridwidth = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelZ, c);
        add(buttonPanelZ);

        // main panel:

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; 
        c.gridy = 17;
        c.gridwidth = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);

        // bottom panel:

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0; 
        c.gridy = 21;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        add(buttonPanel2);

        //-------------------------------------
        // create new frame:
        //-------------------------------------

        frame = new JFrame("2-D Histogram Plot of Query Results");
    }

    //=========================================================================
    // loadSettings
    //=========================================================================

    private void loadSettings() {
        // initialize

        settingInitialValuesX = true;
        // setXAxisComboBox and setYAxisComboBox each lower their flag after one event, so each
        // raised flag covers exactly one combo selection.
        settingInitialValuesY = true;

        // read settings properties file into a GraphSettings object:

        Properties properties = graphSettingsFileIO.readSettings();
        // All fields are read first and the widgets are updated afterward. The check-box and combo
        // handlers fired by those updates therefore see the loaded values.
        GraphSettings graphSettings = new GraphSettings(properties);

        // get settings from properties file:

        // note that column-name filter settings are
        // not used in this interface

        plotTitle               = graphSettings.getGraphSetting("plotTitle",plotTitleDefault);
        plotTitleFontSize       = graphSettings.getGraphSetting("plotTitleFontSize",plotTitleFontSizeDefault);
        xPlotSize               = graphSettings.getGraphSetting("xPlotSize",xPlotSizeDefault);
        yPlotSize               = graphSettings.getGraphSetting("yPlotSize",yPlotSizeDefault);

        colorTableTitle         = graphSettings.getGraphSetting("colorTableTitle",colorTableTitleDefault);
        // This value later indexes colorTableTypes, so a stored value must lie from 0 to 6 for the
        // seven entries.
        colorTableTypeIndex     = graphSettings.getGraphSetting("colorTableTypeIndex",colorTableTypeIndexDefault);
        colorTableFontSize      = graphSettings.getGraphSetting("colorTableFontSize",colorTableFontSizeDefault);

        invertPlot              = graphSettings.getGraphSetting("invertPlot",invertPlotDefault); 
        invertAxisX             = graphSettings.getGraphSetting("invertAxisX",invertAxisXDefault); 
        invertAxisY             = graphSettings.getGraphSetting("invertAxisY",invertAxisYDefault); 
        invertAxisZ             = graphSettings.getGraphSetting("invertAxisZ",invertAxisZDefault); 
        logAxisZ                = graphSettings.getGraphSetting("logAxisZ",logAxisZDefault); 
        invertColorTable        = graphSettings.getGraphSetting("invertColorTable",invertColorTableDefault); 

        // column indices:  

        xAxisColIndex           = graphSettings.getGraphSetting("xAxisColIndex",xAxisColIndexDefault);
        // Stored values are table column indices, as saveSettings writes them, not combo
        // positions.
        yAxisColIndex           = graphSettings.getGraphSetting("yAxisColIndex",yAxisColIndexDefault);

        // a saved index that is not an offered column here reverts to the default column:

        if (!mapColNameToCol.containsValue(xAxisColIndex)) xAxisColIndex = xAxisColIndexDefault;
        if (!mapColNameToCol.containsValue(yAxisColIndex)) yAxisColIndex = yAxisColIndexDefault;

        // titles and formats:

        xAxisTitle              = graphSettings.getGraphSetting("xAxisTitle",xAxisTitleDefault);
        yAxisTitle              = graphSettings.getGraphSetting("yAxisTitle",yAxisTitleDefault);

        xAxisColFormat          = graphSettings.getGraphSetting("xAxisColFormat",xAxisColFormatDefault);
        yAxisColFormat          = graphSettings.getGraphSetting("yAxisColFormat",yAxisColFormatDefault);

        // bins

        nBins                   = graphSettings.getGraphSetting("nBins",nBinsDefault);

        // axes ranges:

        xAxisMin                = graphSettings.getGraphSetting("xAxisMin",xAxisMinDefault);
        xAxisMax                = graphSettings.getGraphSetting("xAxisMax",xAxisMaxDefault);

        yAxisMin                = graphSettings.getGraphSetting("yAxisMin",yAxisMinDefault);
        yAxisMax                = graphSettings.getGraphSetting("yAxisMax",yAxisMaxDefault);

        zAxisMin                = graphSettings.getGraphSetting("zAxisMin",zAxisMinDefault);
        zAxisMax                = graphSettings.getGraphSetting("zAxisMax",zAxisMaxDefault);

        System.out.printf("---------------------->loadSettings: zAxisMinDefault, zAxisMaxDefault = %f, %f\n",zAxisMinDefault,zAxisMaxDefault);
        System.out.printf("---------------------->loadSettings: zAxisMin, zAxisMax = %f, %f\n",zAxisMin,zAxisMax);

        // reset text fields and check boxes:

        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d",plotTitleFontSize));

        xPlotSizeTextField.setText(String.format("%d",xPlotSize));
        yPlotSizeTextField.setText(String.format("%d",yPlotSize));

        // The title text is set before the check boxes below. If setting logAxisZCheckBox changes
        // its state, the handler rebuilds the field from the loaded colorTableTitle; for example,
        // a loaded "Levels" with logAxisZ true and the box unticked shows as "Log Levels".
        colorTableTitleTextField.setText(colorTableTitle);
        colorTableType = colorTableTypes[colorTableTypeIndex];
        // Any action event this selection fires leads setColorTableTypeComboBox to store the same
        // name and index again.
        colorTableTypeComboBox.setSelectedIndex(colorTableTypeIndex);
        colorTableFontSizeTextField.setText(String.format("%d",colorTableFontSize));

        invertPlotCheckBox.setSelected(invertPlot);
        invertAxisXCheckBox.setSelected(invertAxisX);
        invertAxisYCheckBox.setSelected(invertAxisY);
        invertAxisZCheckBox.setSelected(invertAxisZ);
        logAxisZCheckBox.setSelected(logAxisZ);
        invertColorTableCheckBox.setSelected(invertColorTable);

        // Selecting here can fire actionPerformed with "comboBoxChanged", which is why the flags
        // were set at the top of this method. The saved indices are table columns, so each is
        // selected at its column name's position in the box.
        xAxisComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(tableModel.getColumnName(xAxisColIndex)));
        yAxisComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(tableModel.getColumnName(yAxisColIndex)));

        // Titles are written after the combo selections, and the raised flags keep the combo
        // handlers from replacing them with stripped column names.
        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);

        xAxisColFormatTextField.setText(xAxisColFormat);
        yAxisColFormatTextField.setText(yAxisColFormat);

        nBinsTextField.setText(String.format("%d",nBins));

        // Locale.ROOT prints a point as the decimal separator, which is the form Double.valueOf in
        // the range setters parses back.
        xAxisMinTextField.setText(String.format(Locale.ROOT,"%f",xAxisMin));
        xAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",xAxisMax));

        yAxisMinTextField.setText(String.format(Locale.ROOT,"%f",yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",yAxisMax));

        zAxisMinTextField.setText(String.format(Locale.ROOT,"%f",zAxisMin));
        zAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",zAxisMax));

        // unpack GraphLabel objects:

        graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);

        // A loaded list gets a new panel built around it, replacing any panel already made. With
        // no list, the old panel is dropped, so the next Graph Labels click starts an empty one.
        if (graphLabels != null){
            graphLabelsPanel = new GraphLabelsPanel(thoth, graphLabels);
        } else if (graphLabelsPanel != null){
            graphLabelsPanel = null;
        }

        // unpack Markline objects:

        graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);

        // Same rule as for labels: a loaded list replaces the marklines panel, and a missing one
        // clears it.
        if (graphMarklines != null){
            graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
        } else if (graphMarklinesPanel != null){
            graphMarklinesPanel = null;
        }

        // unpack Markarea objects:

        graphMarkareas = graphSettingsFileIO.unpackGraphMarkareas(properties);

        // Same rule again for markareas.
        if (graphMarkareas != null){
            graphMarkareasPanel = new GraphMarkareasPanel(thoth, graphMarkareas);
        } else if (graphMarkareasPanel != null){
            graphMarkareasPanel = null;
        }
    }

    //=========================================================================
    // saveSettings
    //=========================================================================

    private void saveSettings() {
        // get any untransferred settings for dialog:

        setPlotTitleFontSize();
        // Text fields are read only on demand, so each is parsed here first, and an unparsable
        // number is saved as its default. Check boxes and combo boxes need no step because their
        // listeners already keep the fields current.
        setXPlotSize();
        setYPlotSize();

        setPlotTitle();
        setXAxisTitle();
        setYAxisTitle();
        setColorTableTitle();

        setXAxisMin();
        setXAxisMax();
        setYAxisMin();
        setYAxisMax();

        setXAxisColFormat();
        setYAxisColFormat();

        setNumBins();

        setZAxisMin();
        setZAxisMax();

        setColorTableFontSize();

        // create GraphSettings object for writing:

        GraphSettings graphSettings = new GraphSettings();

        // set each GraphSetting:

        // note that column-name filter settings are
        // not used in this interface

        graphSettings.setGraphSetting("plotTitle",plotTitle);
        // The keys written here are the ones loadSettings reads, so a file saved here loads back
        // into the same fields.
        graphSettings.setGraphSetting("plotTitleFontSize",plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize",xPlotSize);
        graphSettings.setGraphSetting("yPlotSize",yPlotSize);

        graphSettings.setGraphSetting("colorTableTitle",colorTableTitle);
        graphSettings.setGraphSetting("colorTableTypeIndex",colorTableTypeIndex);
        graphSettings.setGraphSetting("colorTableFontSize",colorTableFontSize);

        graphSettings.setGraphSetting("invertPlot",invertPlot);
        graphSettings.setGraphSetting("invertAxisX",invertAxisX);
        graphSettings.setGraphSetting("invertAxisY",invertAxisY);
        graphSettings.setGraphSetting("invertAxisZ",invertAxisZ);
        graphSettings.setGraphSetting("logAxisZ",logAxisZ);
        graphSettings.setGraphSetting("invertColorTable",invertColorTable);

        graphSettings.setGraphSetting("xAxisColIndex",xAxisColIndex);
        graphSettings.setGraphSetting("yAxisColIndex",yAxisColIndex);

        graphSettings.setGraphSetting("xAxisTitle",xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle",yAxisTitle);

        graphSettings.setGraphSetting("xAxisColFormat",xAxisColFormat);
        graphSettings.setGraphSetting("yAxisColFormat",yAxisColFormat);

        graphSettings.setGraphSetting("nBins",nBins);

        graphSettings.setGraphSetting("xAxisMin",xAxisMin);
        graphSettings.setGraphSetting("xAxisMax",xAxisMax);
        graphSettings.setGraphSetting("yAxisMin",yAxisMin);
        graphSettings.setGraphSetting("yAxisMax",yAxisMax);
        graphSettings.setGraphSetting("zAxisMin",zAxisMin);
        graphSettings.setGraphSetting("zAxisMax",zAxisMax);

        // get Properties object from GraphSettings object:

        Properties properties = graphSettings.getProperties();

        // get the GraphLabel objects, marklines and markareas

        if (graphLabelsPanel != null) graphLabels = graphLabelsPanel.getGraphLabels();
        // With these lines and the one above, an open panel supplies its current list. Without a
        // panel, the last loaded list, or null, is packed instead.
        if (graphMarklinesPanel != null) graphMarklines = graphMarklinesPanel.getGraphMarklines();
        if (graphMarkareasPanel != null) graphMarkareas = graphMarkareasPanel.getGraphMarkareas();

        // set GraphLabels in properties object:

        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);

        // set GraphMarklines in properties object:

        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);

        // set Markareas in properties object:

        properties = graphSettingsFileIO.packGraphMarkareas(properties, graphMarkareas);

        //write it to a properties file:

        graphSettingsFileIO.writeSettings(properties);
    }

    //=========================================================================
    // setPlotTitleFontSize
    //=========================================================================

    private void setPlotTitleFontSize() {
        // Integer.valueOf neither trims nor accepts decimals, so " 36" or "36.0" resets the size
        // to the default 36, not to the last valid value. The outer catch also maps a
        // NullPointerException to that default.
        String s;

        try 
        {
            s = plotTitleFontSizeTextField.getText();
            try {
                plotTitleFontSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                plotTitleFontSize = plotTitleFontSizeDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            plotTitleFontSize = plotTitleFontSizeDefault;
        }
    }

    //=========================================================================
    // setXPlotSize
    //=========================================================================

    private void setXPlotSize() {
        // Same parsing rule: an entry such as "900px" resets the width to 900, whatever was set
        // before.
        String s;

        try 
        {
            s = xPlotSizeTextField.getText();
            try {
                xPlotSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                xPlotSize = xPlotSizeDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            xPlotSize = xPlotSizeDefault;
        }
    }

    //=========================================================================
    // setYPlotSize
    //=========================================================================

    private void setYPlotSize() {
        // Bad input resets the height to 700.
        String s;

        try 
        {
            s = yPlotSizeTextField.getText();
            try {
                yPlotSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                yPlotSize = yPlotSizeDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            yPlotSize = yPlotSizeDefault;
        }
    }

    //=========================================================================
    // setPlotTitle
    //=========================================================================

    private void setPlotTitle() {
        // Taken as typed, with no trimming; an empty field gives an empty title.
        plotTitle = plotTitleTextField.getText();
    }

    //=========================================================================
    // setXAxisTitle
    //=========================================================================

    private void setXAxisTitle() {
        // Reads whatever is in the field, including a title the X combo handler wrote after a
        // column pick.
        xAxisTitle = xAxisTitleTextField.getText();
    }

    //=========================================================================
    // setYAxisTitle
    //=========================================================================

    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }

    //=========================================================================
    // setColorTableTitle
    //=========================================================================

    private void setColorTableTitle() {
        // Reads back what the log check box last wrote into the field, a leading "Log " included.
        colorTableTitle = colorTableTitleTextField.getText();
    }

    //=========================================================================
    // setXAxisMin
    //=========================================================================

    private void setXAxisMin() {
        // Double.valueOf trims surrounding whitespace and accepts forms like 1e3. On failure the
        // value reverts to the minimum of the column the constructor first chose.
        String s;

        try 
        {
            s = xAxisMinTextField.getText();
            try {
                xAxisMin = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                xAxisMin = xAxisMinDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            xAxisMin = xAxisMinDefault;
        }
    }

    //=========================================================================
    // setXAxisMax
    //=========================================================================

    private void setXAxisMax() {
        // On failure, falls back to the maximum of the column the constructor first chose.
        String s;

        try 
        {
            s = xAxisMaxTextField.getText();
            try {
                xAxisMax = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                xAxisMax = xAxisMaxDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            xAxisMax = xAxisMaxDefault;
        }
    }

    //=========================================================================
    // setYAxisMin
    //=========================================================================

    private void setYAxisMin() {
        // Same rule for Y, falling back to the first Y column's minimum.
        String s;

        try 
        {
            s = yAxisMinTextField.getText();
            try {
                yAxisMin = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                yAxisMin = yAxisMinDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            yAxisMin = yAxisMinDefault;
        }
    }

    //=========================================================================
    // setYAxisMax
    //=========================================================================

    private void setYAxisMax() {
        // Same rule for Y, falling back to the first Y column's maximum.
        String s;

        try 
        {
            s = yAxisMaxTextField.getText();
            try {
                yAxisMax = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                yAxisMax = yAxisMaxDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            yAxisMax = yAxisMaxDefault;
        }
    }

    //=========================================================================
    // setXAxisColFormat
    //=========================================================================

    private void setXAxisColFormat() {
        // Upper-cases the pattern and pads a bare exponent marker with zeros. "e3" becomes "0E3"
        // and "0.0e" becomes "0.0E0". A lone "e" becomes "0E0" because both checks test the
        // unchanged buffer. An empty field becomes "0", and the result is written back so the
        // field shows what is used.
        String s;

        s = xAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) s = "0";

        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E'){
            s = "0"+s;
        }

        if (sb.charAt(sb.length()-1) == 'E'){
            s = s+"0";
        }

        xAxisColFormat = s;
        xAxisColFormatTextField.setText(xAxisColFormat);
    }

    //=========================================================================
    // setYAxisColFormat
    //=========================================================================

    private void setYAxisColFormat() {
        // Same normalization as the X format, applied to the Y field.
        String s;

        s = yAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) s = "0";

        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E'){
            s = "0"+s;
        }

        if (sb.charAt(sb.length()-1) == 'E'){
            s = s+"0";
        }

        yAxisColFormat = s;
        yAxisColFormatTextField.setText(yAxisColFormat);
    }

    //=========================================================================
    // setNumBins
    //=========================================================================

    private void setNumBins() {
        // Bad input resets the count to 31. The parsed value is also what setZAxisMinMax uses the
        // next time a column is picked.
        String s;

        try 
        {
            s = nBinsTextField.getText();
            try {
                nBins = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                nBins = nBinsDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            nBins = nBinsDefault;
        }
    }

    //=========================================================================
    // setZAxisMin
    //=========================================================================

    private void setZAxisMin() {
        // Falls back to the z minimum of the histogram built in the constructor.
        String s;

        try 
        {
            s = zAxisMinTextField.getText();
            try {
                zAxisMin = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                zAxisMin = zAxisMinDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            zAxisMin = zAxisMinDefault;
        }
    }

    //=========================================================================
    // setZAxisMax
    //=========================================================================

    private void setZAxisMax() {
        // Falls back to the z maximum of the histogram built in the constructor.
        String s;

        try 
        {
            s = zAxisMaxTextField.getText();
            try {
                zAxisMax = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                zAxisMax = zAxisMaxDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            zAxisMax = zAxisMaxDefault;
        }
    }

    //=========================================================================
    // setColorTableFontSize
    //=========================================================================

    private void setColorTableFontSize() {
        // Bad input resets the color-table font size to 12 points.
        String s;

        try 
        {
            s = colorTableFontSizeTextField.getText();
            try {
                colorTableFontSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                colorTableFontSize = colorTableFontSizeDefault;
            }
        }
        catch (NullPointerException npException) 
        {
            colorTableFontSize = colorTableFontSizeDefault;
        }
    }

    //=========================================================================
    // actionPerformed
    //=========================================================================

    public void actionPerformed(ActionEvent evt) 
    {
        // Branches on the action command: combo changes, the plot button, the three overlay
        // panels, load, save and close. Any other command does nothing.
        if (evt.getActionCommand().equals("comboBoxChanged"))
        {
            String s = evt.getActionCommand();

            JComboBox cb = (JComboBox)evt.getSource();
            // The accessible description set in the constructor identifies the box, because the
            // action command is the same for all three.
            s = cb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisComboBox"))
            {
                setXAxisComboBox(cb);
            }
            else if (s.equals("yAxisComboBox"))
            {
                setYAxisComboBox(cb);
            }
            else if (s.equals("colorTableTypeComboBox"))
            {
                setColorTableTypeComboBox(cb);
            }
        }
        else if (evt.getActionCommand().equals("showHistogram2DPlot"))
        {
            double xData[];
            double yData[];

            // get settings for dialog:

            setPlotTitleFontSize();
            // All text fields are parsed first, so the checks below and the plot see the current
            // input.
            setXPlotSize();
            setYPlotSize();

            setPlotTitle();
            setXAxisTitle();
            setYAxisTitle();
            setColorTableTitle();

            setXAxisMin();
            setXAxisMax();
            setYAxisMin();
            setYAxisMax();

            setXAxisColFormat();
            setYAxisColFormat();

            setNumBins();

            setZAxisMin();
            setZAxisMax();

            setColorTableFontSize();

            // check values:

            if (xAxisMin >= xAxisMax)
            {
                // Equal limits are refused as well as reversed ones, for example minimum 5 and
                // maximum 5. Returning here leaves histogram2DPlot unchanged; the y and z checks
                // below follow the same rule.
                JOptionPane.showMessageDialog(thothPanel, "The minimum x-axis value is greater\nthan or equal to the maximum x-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n",
                                              "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (yAxisMin >= yAxisMax)
            {
                JOptionPane.showMessageDialog(thothPanel, "The minimum y-axis value is greater\nthan or equal to the maximum y-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n",
                                              "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (zAxisMin >= zAxisMax)
            {
                JOptionPane.showMessageDialog(thothPanel, "The minimum z-axis value is greater\nthan or equal to the maximum z-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n",
                                              "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // get the GraphLabel objects, marklines and markareas

            if (graphLabelsPanel != null) graphLabels = graphLabelsPanel.getGraphLabels();
            // With the lines around it, re-reads any open panel, because its items may have
            // changed since the last plot.
            if (graphMarklinesPanel != null) graphMarklines = graphMarklinesPanel.getGraphMarklines();
            if (graphMarkareasPanel != null) graphMarkareas = graphMarkareasPanel.getGraphMarkareas();

            // histogram the values: 

            xData = tableModel.getColumnValuesAt(xAxisColIndex,yAxisColIndex);
            // The histogram is rebuilt from the current bins and x and y ranges. zAxisMin and
            // zAxisMax are taken from their text fields as they stand, not from this histogram.
            yData = tableModel.getColumnValuesAt(yAxisColIndex,xAxisColIndex);

            Histogram2D histogram2D = new Histogram2D(nBins,xAxisMin,xAxisMax,yAxisMin,yAxisMax,xData,yData);

            System.out.printf("QueryResultsHistogram2DPlot: zMin, zMax = %f, %f\n",zAxisMin,zAxisMax);

            // create new plot object:

            histogram2DPlot = new Histogram2DPlot(thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize, yPlotSize, xAxisMin, xAxisMax, yAxisMin, yAxisMax, xAxisColFormat, yAxisColFormat, invertPlot, invertAxisX, invertAxisY, invertAxisZ, logAxisZ, colorTableTitle,  colorTableType, invertColorTable, nBins, zAxisMin, zAxisMax, colorTableFontSize, histogram2D, graphLabels, graphMarklines, graphMarkareas);

            // The new plot replaces histogram2DPlot, and its window is built later on the event
            // thread. Only the most recent plot stays referenced, so Close disposes only that one.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        histogram2DPlot.createAndShowGUI();
                    }
                });
        }
        else if (evt.getActionCommand().equals("graphLabels"))
        {
            // Created on first use and kept, so edits survive closing and reopening the panel;
            // loadSettings may replace it.
            if (graphLabelsPanel == null){
                graphLabelsPanel = new GraphLabelsPanel(thoth);
            }
            graphLabelsPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("graphMarklines"))
        {
            if (graphMarklinesPanel == null){
                graphMarklinesPanel = new GraphMarklinesPanel(thoth);
            }
            graphMarklinesPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("graphMarkareas"))
        {
            // Created on first use and kept, like the labels and marklines panels.
            if (graphMarkareasPanel == null){
                graphMarkareasPanel = new GraphMarkareasPanel(thoth);
            }
            graphMarkareasPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("loadSettings"))
        {
            // Load and save share one instance, created by whichever is clicked first.
            if (graphSettingsFileIO == null){
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            loadSettings();
        }
        else if (evt.getActionCommand().equals("saveSettings"))
        {
            if (graphSettingsFileIO == null){
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            saveSettings();
        }
        else if (evt.getActionCommand().equals("close"))
        {
            // Hides and disposes this frame and the latest plot, if one was made.
            frame.setVisible(false);
            if (histogram2DPlot != null){
                histogram2DPlot.dispose();
            }
            frame.dispose();
        }
    }

    //=========================================================================
    // CheckBoxHandler class
    //=========================================================================

    private class CheckBoxHandler implements ItemListener
    {
        /**
         * Dispatches on the identity of the event source. Each branch copies the box state into
         * its field through a one-line setter.
         */
        public void itemStateChanged(ItemEvent event)
        {
            boolean val;

            // x-axis invert check box:

            if (event.getSource() == invertAxisXCheckBox)
            {
                val = invertAxisXCheckBox.isSelected();
                setInvertAxisXCheckBox(val);
            }

            // y-axis invert check box:

            else if (event.getSource() == invertAxisYCheckBox)
            {
                val = invertAxisYCheckBox.isSelected();
                setInvertAxisYCheckBox(val);
            }

            // z-axis invert check box:

            else if (event.getSource() == invertAxisZCheckBox)
            {
                val = invertAxisZCheckBox.isSelected();
                setInvertAxisZCheckBox(val);
            }

            // z-axis log check box:

            else if (event.getSource() == logAxisZCheckBox)
            {
                val = logAxisZCheckBox.isSelected();
                setLogAxisZCheckBox(val);

                // change color-table title:

                colorTableTitle = colorTableTitle.replaceFirst("^(Log\\s)?","");

                // One leading "Log " is removed from the stored title first, so a single toggle
                // does not add a second prefix. "Log Levels" becomes "Levels", then shows as "Log
                // Levels" when ticked or "Levels" when not. Only the text field gets the prefix;
                // colorTableTitle takes it up at the next setColorTableTitle.
                if (val){
                    colorTableTitleTextField.setText("Log "+colorTableTitle);
                }
                else {
                    colorTableTitleTextField.setText(colorTableTitle);
                }
            }

            // color-table invert check box:

            else if (event.getSource() == invertColorTableCheckBox)
            {
                val = invertColorTableCheckBox.isSelected();
                setInvertColorTableCheckBox(val);
            }

            // plot invert check box:

            else if (event.getSource() == invertPlotCheckBox)
            {
                val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            }
        }
    }

    //=========================================================================
    // setInvertAxisX
    //=========================================================================

    private void setInvertAxisXCheckBox(boolean val) {
        // Writes the field only; the value takes effect at the next plot or save.
        invertAxisX = val;
    }

    //=========================================================================
    // setInvertAxisY
    //=========================================================================

    private void setInvertAxisYCheckBox(boolean val) {
        invertAxisY = val;
    }

    //=========================================================================
    // setInvertAxisZ
    //=========================================================================

    private void setInvertAxisZCheckBox(boolean val) {
        invertAxisZ = val;
    }

    //=========================================================================
    // setLogAxisZ
    //=========================================================================

    private void setLogAxisZCheckBox(boolean val) {
        // Sets only the flag; the title prefix change is handled in CheckBoxHandler.
        logAxisZ = val;
    }

    //=========================================================================
    // setInvertPlot
    //=========================================================================

    private void setInvertPlotCheckBox(boolean val) {
        invertPlot = val;
    }

    //=========================================================================
    // setInvertColorTable
    //=========================================================================

    private void setInvertColorTableCheckBox(boolean val) {
        invertColorTable = val;
    }

    //=========================================================================
    // setXAxisComboBox
    //=========================================================================

    private void setXAxisComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        // The box holds names, so the selected name is looked up in mapColNameToCol to get its
        // table column index.
        xAxisColIndex = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,xAxisColIndex);

        // A user pick resets the title, X range and z range from the new column. A pick made by
        // loadSettings keeps the loaded values.
        if (!settingInitialValuesX){

            // reset the x-axis title field:

            xAxisTitle = strip(key);
            xAxisTitleTextField.setText(xAxisTitle);

            // reset the x range:

            xAxisMin = tableModel.getMinColumnValueAt(xAxisColIndex);
            // The range becomes the new column's minimum and maximum, written with Locale.ROOT.
            // For example, 0.5 shows as 0.500000.
            xAxisMax = tableModel.getMaxColumnValueAt(xAxisColIndex);

            xAxisMinTextField.setText(String.format(Locale.ROOT,"%f",xAxisMin));
            xAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",xAxisMax));

            // Parsing the fields back makes the fields and the values agree. The z range is then
            // recomputed for the new X column with the current Y column and ranges.
            setXAxisMin();
            setXAxisMax();

            // reset the z range:

            setZAxisMinMax();
        }

        // Lowered on every call, so a flag raised by loadSettings covers only the first X combo
        // event after it.
        settingInitialValuesX = false;
    }

    //=========================================================================
    // setYAxisComboBox
    //=========================================================================

    private void setYAxisComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        yAxisColIndex = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,yAxisColIndex);

        // Mirrors the X handler for the Y column, using settingInitialValuesY.
        if (!settingInitialValuesY){

            // reset the y-axis title field:

            yAxisTitle = strip(key);
            yAxisTitleTextField.setText(yAxisTitle);

            // reset the y range:

            yAxisMin = tableModel.getMinColumnValueAt(yAxisColIndex);
            yAxisMax = tableModel.getMaxColumnValueAt(yAxisColIndex);

            yAxisMinTextField.setText(String.format(Locale.ROOT,"%f",yAxisMin));
            yAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",yAxisMax));

            setYAxisMin();
            setYAxisMax();

            // reset z range:

            setZAxisMinMax();
        }

        // Lowered on every call, like the X flag.
        settingInitialValuesY = false;
    }

    //=========================================================================
    // setZAxisMinMax
    //=========================================================================

    private void setZAxisMinMax() {
        // Builds a histogram from the current columns, nBins and x and y range fields, sets the z
        // limits to its smallest and largest values, shows them, then parses them back. A bin
        // count typed but not yet parsed is not used here; nBins holds the last parsed value.
        double xData[];
        double yData[];

        System.out.printf("-------------------------------------------------->setZAxisMinMax...\n");

        xData = tableModel.getColumnValuesAt(xAxisColIndex,yAxisColIndex);
        yData = tableModel.getColumnValuesAt(yAxisColIndex,xAxisColIndex);

        Histogram2D histogram2D = new Histogram2D(nBins,xAxisMin,xAxisMax,yAxisMin,yAxisMax,xData,yData);

        // min/max for color-table scaling:

        zAxisMin = histogram2D.getMinZ();
        zAxisMax = histogram2D.getMaxZ();

        zAxisMinTextField.setText(String.format(Locale.ROOT,"%f",zAxisMin));        
        zAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",zAxisMax));        

        setZAxisMin();
        setZAxisMax();
    }

    //=========================================================================
    // setColorTableTypeComboBox
    //=========================================================================

    private void setColorTableTypeComboBox(JComboBox cb) {
        // Keeps both the name and the index. The constructor and loadSettings select by index, so
        // both stay tied to the order of colorTableTypes.
        String key = (String)cb.getSelectedItem();
        colorTableType = key;
        colorTableTypeIndex = cb.getSelectedIndex();
    }

    //=========================================================================
    // createAndShowGUI
    //=========================================================================

    public void createAndShowGUI()
    {
        // DISPOSE_ON_CLOSE releases the frame when the title-bar close is used; that path does not
        // go through actionPerformed.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // add contents to window:

        setOpaque(true); 
        frame.setContentPane(this);

        // set size and show:

        frame.pack();
        // The fixed size replaces the packed size; pack still runs first, so the components are
        // laid out.
        frame.setSize(1150, 700);

        // initial location:

        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // getLocationOnScreen needs thothPanel to be showing, or Swing throws
        // IllegalComponentStateException. The frame opens 100 pixels to the right of and below the
        // panel's top-left corner.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,(int)pointOfMainGUI.getY()+100);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);

        // set the close button to the default:

        frame.getRootPane().setDefaultButton(closeButton);
        // Close is the root pane's default button and starts with focus, so pressing Enter right
        // after the window opens activates Close.
        closeButton.requestFocus();
    }

    //=========================================================================
    // getFrame method
    //=========================================================================

    public JFrame getFrame() {
        // The frame is created in the constructor; it holds this panel as content only after
        // createAndShowGUI.
        return frame;
    }

    //=========================================================================
    // strip method
    //=========================================================================

    // replaces each underscore between tokens with a space
    private static String strip(String s) {
        // Tokens are joined by one space: "flux_err_1" becomes "flux err 1". A name without
        // underscores is returned unchanged.
        StringBuffer sb = new StringBuffer();
        // The jregex tokenizer splits at each underscore. A space is appended only while more
        // tokens remain, so the result has no trailing space.
        RETokenizer tok = delimiters.tokenizer(s);
        while(tok.hasMore()){
            sb.append(tok.nextToken());
            if (tok.hasMore()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}

//=============================================================================
// end of QueryResultsHistogram2DPlot class
//=============================================================================
