/*
 * Builds a Swing form that configures a 3-D stacked bar chart of query results and launches it.
 * The constructor reads column names, types and flags from the QueryDatabase, fills the label and
 * value combo boxes, takes defaults from the first suitable columns and adds one series tab.
 * actionPerformed dispatches button and combo-box events by action command; "showBarChart" copies
 * the text fields into fields, turns each series tab into a PlotData1D and passes the list to
 * StackedBar3DChart. Settings round-trip through GraphSettings and GraphSettingsFileIO, with view
 * angles held in radians but stored in degrees. Tab order and seriesList order must match, because
 * a tab index is used as a list index.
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

public class QueryResultsBar3DChart extends JPanel
                                    implements ActionListener {

    private final boolean DEBUG = false;
    /**
     * The moniker, the property-file prefix built from it and the dialog title are passed to
     * GraphSettingsFileIO, which is created the first time Save Settings or Load Settings is
     * pressed.
     */
    private final String plotMoniker = "stackedbar3d";
    private final String propFilePrefix = "thoth.plot."+plotMoniker;
    private final String propFileTitle = "Properties of 3-D Stacked Bar Chart";
     
     /** Special characters. */
    private static final Pattern delimiters =
        new Pattern("_");
    
    /**
     * Color names offered by every series color combo box. saveSettings stores the selected
     * position, not the name, as seriesColorIndexN, and unpackSeriesAttributes restores it. A
     * saved index therefore depends on this list keeping its order.
     */
    private final String [] seriesColors = ColorPalette.getNames();

    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";
    
    /**
     * These defaults seed the controls in the constructor. loadSettings also uses them as
     * fallbacks when a property is missing from the settings file.
     */
    private final boolean showXAxisGridlinesDefault = true;
    private final boolean showYAxisGridlinesDefault = true;
    private final boolean showZAxisGridlinesDefault = true;
    private final boolean invertZAxisDefault = false;
    /**
     * The integer defaults are also what the font-size and plot-size setters fall back to when a
     * text field holds something Integer.valueOf cannot parse.
     */
    private final int plotTitleFontSizeDefault = 36;
    private final int plotSubtitleFontSizeDefault = 24;
    private final int widthPlotSizeDefault = 900;
    private final int heightPlotSizeDefault = 700;
    private final int barLabelFontSizeDefault = 18;
    private final int seriesColorIndexDefault = 0;
    
    /**
     * View defaults are in degrees. loadSettings converts theta, phi and orientation to radians
     * after reading them, while rho is used as read.
     */
    private final double viewThetaDefault = 135.0;
    private final double viewPhiDefault = 148.0;
    private final double viewRhoDefault = 20.0;
    private final double viewOrientationDefault = 0.0;
    
    private final String plotTitleDefault = "Plot title";
    private final String plotSubtitleDefault = "Plot subtitle";
    private final String seriesNameDefault = "Series";
    
    /**
     * loadSettings sets these to true just before it selects the saved x and y label columns,
     * because those setSelectedIndex calls fire the combo boxes' action events. actionPerformed
     * then skips the one title overwrite and clears the flag, so later user selections update the
     * titles again.
     */
    private boolean settingInitialValuesX = false;
    private boolean settingInitialValuesY = false;
    
    /**
     * Gridline and inversion flags mirror the check boxes. CheckBoxHandler keeps them current, so
     * saveSettings and the chart builder read these fields rather than the boxes.
     */
    private boolean showXAxisGridlines;
    private boolean showYAxisGridlines;
    private boolean showZAxisGridlines;
    
    private boolean invertZAxis;
    
    private int plotTitleFontSize;
    private int plotSubtitleFontSize;
    /**
     * Index of the selected series tab, written by ChangeHandler.
     */
    private int currentTabbedPaneIndex;

    private int numberOfColumns;
    /**
     * Counts tabs created since construction, or since unpackSeriesAttributes reset it. It names
     * new tabs and default series names, and removing a series does not lower it. For example,
     * adding Series0 to Series2 and then removing Series1 leaves Series0 and Series2, and the next
     * tab added is Series3.
     */
    private int seriesIndex;
	private int widthPlotSize;
	private int heightPlotSize;
	private int xBarLabelFontSize;
    private int yBarLabelFontSize;
    private int zBarLabelFontSize;
    
    private int zAxisType = 0;
    /**
     * The constructor replaces these with the first column's index (0 when the table has columns)
     * and the second column's index. With a single column, yLabelColIndexDefault becomes -1.
     */
    private int xLabelColIndexDefault = 0;
    private int yLabelColIndexDefault = 1;
    /**
     * Each of these is both a label combo position and a table column index. The label combos list
     * the columns in table order, so the two values coincide.
     */
    private int xLabelColIndex;
    private int yLabelColIndex;
    
    /**
     * Table index of the first column that is numeric and has a zero flag, or -1 if there is none.
     * New series tabs, and saved value indices that are out of range, fall back to it.
     */
    private int seriesValueColIndexDefault;
    
    /**
     * Range of that first value column as reported by tableModel. setZAxisMin and setZAxisMax fall
     * back to these defaults, not to the previous value, when the field text does not parse.
     */
    private double zAxisMinDefault;
    private double zAxisMaxDefault;
    private double zAxisMin;
    private double zAxisMax;
    
    /**
     * Held in radians. They stay 0.0 until loadSettings or setViewPoint assigns them, and
     * saveSettings converts theta, phi and orientation back to degrees.
     */
    private double viewTheta;
    private double viewPhi;
    private double viewRho;
    private double viewOrientation;
    
    
    private String plotTitle;
    private String plotSubtitle;
    private String xAxisTitle;
    private String yAxisTitle;
    private String zAxisTitle;
    private String xAxisTitleDefault;
    private String yAxisTitleDefault;
    private String zAxisTitleDefault;
    private String xAxisColNameDefault;
    private String yAxisColNameDefault;
    /**
     * Only the initial z-axis title comes from this name. Once a value column is picked,
     * setValueComboBox titles the axis after that column instead.
     */
    private String zAxisColNameDefault = "Values";
    private String zAxisColFormatDefault;
    private String zAxisColFormat;
    /**
     * Names of the value-eligible columns, indexed by their value combo position. That position is
     * their order among such columns in the table.
     */
    private String [] valueComboBoxItems;
    
    private String [] columnNames;

    private JOptionPane helpDialog;
    
    /**
     * These text fields are read only when settings are saved or the chart is built; typing alone
     * changes no field.
     */
    private JTextField plotTitleFontSizeTextField;
    private JTextField plotSubtitleFontSizeTextField;
    private JTextField plotTitleTextField;
    private JTextField plotSubtitleTextField;
    private JTextField widthPlotSizeTextField;
    private JTextField heightPlotSizeTextField;
    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;
    private JTextField zAxisTitleTextField;
    private JTextField zAxisMinTextField;
    private JTextField zAxisMaxTextField;
    private JTextField xBarLabelFontSizeTextField;
    private JTextField yBarLabelFontSizeTextField;
    private JTextField zBarLabelFontSizeTextField;
    private JTextField seriesNameTextField;
    private JTextField zAxisColFormatTextField;
    
    /**
     * Check boxes for plot selections
     */
    private JCheckBox showXAxisGridlinesCheckBox;
    private JCheckBox showYAxisGridlinesCheckBox;
    private JCheckBox showZAxisGridlinesCheckBox;
    private JCheckBox invertZAxisCheckBox;
    
    /**
     * The two label combos are shared by all series and choose the label columns for every one of
     * them, unlike the per-tab value combos.
     */
    private JComboBox xLabelComboBox;
    private JComboBox yLabelComboBox;

    /**
     * These fields refer to the controls of one series tab at a time: the newest tab after
     * buildNewFormData, and the selected tab after ChangeHandler runs.
     */
    private JComboBox valueComboBox;
    
    private MyComboBox seriesColorComboBox;

    /**
     * The plain maps cover only numeric, zero-flag columns (the value combos); the maps ending in
     * 2 cover all columns (the label combos). Each pair maps a name both to its table column and
     * to its combo position. Because the keys are names, a later column with the same name
     * replaces an earlier column's entry.
     */
    private Map<String, Integer> mapColNameToCol;
    private Map<String, Integer> mapColNameToComboBoxIndex;
    private Map<String, Integer> mapColNameToCol2;
    private Map<String, Integer> mapColNameToComboBoxIndex2;
    /**
     * Holds one Series1D per series tab, in tab order. actionPerformed, ChangeHandler and
     * saveSettings index or iterate it in that order.
     */
    private List<Series1D> seriesList = new ArrayList<Series1D>();
    private JPanel buttonPanel;
    private JPanel buttonPanel2;
    private GridLayout buttonPanelLayout;
    private GridLayout buttonPanelLayout2;
    private JButton removeSeriesButton;
    private JButton closeButton;

    private JRadioButton zAxisRadio1;
    private JRadioButton zAxisRadio2;
    
    /**
     * Source of the column metadata, and of the label strings and values plotted for each series.
     */
    private QueryDatabase tableModel;
    
    /**
     * Window that hosts this panel. It is also handed to GraphSettingsFileIO, and Close disposes
     * it.
     */
    private JFrame frame;
    
    /**
     * Latest chart built by showBarChart. Each click replaces the reference, and Close disposes
     * whichever chart it holds.
     */
    private StackedBar3DChart stackedBar3DChart;
 
    private JTabbedPane tabbedPane;
    
    private Thoth thoth;
    private ThothPanel thothPanel;
    /**
     * Created lazily on the first save or load, then reused by both.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;
    /**
     * Kept so that loadSettings can mute tab-change events while it removes and rebuilds the tabs.
     */
    private ChangeHandler changeHandler;
    
    private MySurface3DChart mySurface3DChart;
    
    /**
     * Builds the controls in an order the later steps depend on. The column scan fills the maps
     * and item arrays before the combo boxes are created. tabbedPane and its ChangeHandler exist
     * before buildNewFormData adds the first series tab. The panels are then placed with a
     * GridBagLayout; the frame is created last but is shown only by createAndShowGUI.
     */
    public QueryResultsBar3DChart(Thoth t,
                                  QueryDatabase qd) {

        int i;
        // -1 means "not found yet". Each is set at most once, to the first column that qualifies.
        int xFirst = -1;
        int yFirst = -1;
        int zFirst = -1;
        int numIndices2;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        String zFirstColumnName = null;
        
        thoth = t;
        thothPanel = thoth.getThothPanel();
        tableModel = qd;
        
        CheckBoxHandler handler = new CheckBoxHandler();

        /**
         * Panel to hold custom buttons.
         */
        buttonPanel = new JPanel();

        // rows, columns, horizontal gap, vertical gap
        buttonPanelLayout = new GridLayout(3, 4, 10, 10);
        // Three rows of four cells hold the six label and field pairs added below, filled left to
        // right.
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Plot Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));
        
        /**
         * Panel to hold x-axis buttons.
         */
        JPanel buttonPanelX = new JPanel();

        // rows, columns, horizontal gap, vertical gap
        GridLayout buttonPanelLayoutX = new GridLayout(4, 2, 20, 20);
        // Each axis panel holds four label and control pairs: label column, title, label font size
        // and gridlines. The z panel below needs six rows, for title, minimum, maximum, font size,
        // gridlines and inversion.
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("X-Axis Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        /**
         * Panel to hold y-axis buttons.
         */
        JPanel buttonPanelY = new JPanel();

        // rows, columns, horizontal gap, vertical gap
        GridLayout buttonPanelLayoutY = new GridLayout(4, 2, 20, 20);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Y-Axis Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        /**
         * Panel to hold z-axis buttons.
         */
        JPanel buttonPanelZ = new JPanel();

        // rows, columns, horizontal gap, vertical gap
        GridLayout buttonPanelLayoutZ = new GridLayout(6, 2, 5, 5);
        buttonPanelZ.setLayout(buttonPanelLayoutZ);
        buttonPanelZ.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Z-Axis Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        JLabel plotSubtitleLabel = new JLabel("Plot subtitle:");
        buttonPanel.add(plotSubtitleLabel);
        plotSubtitle = plotSubtitleDefault;
        plotSubtitleTextField = new JTextField(plotSubtitle, 5);
        buttonPanel.add(plotSubtitleTextField);

        JLabel plotTitleFontSizeLabel =
            new JLabel("Plot-title font size (points):");
        buttonPanel.add(plotTitleFontSizeLabel);
        plotTitleFontSize = plotTitleFontSizeDefault;
        plotTitleFontSizeTextField =
            new JTextField(String.format("%d", plotTitleFontSize), 5);
        buttonPanel.add(plotTitleFontSizeTextField);

        JLabel plotSubtitleFontSizeLabel =
            new JLabel("Plot-subtitle font size (points):");
        buttonPanel.add(plotSubtitleFontSizeLabel);
        plotSubtitleFontSize = plotSubtitleFontSizeDefault;
        plotSubtitleFontSizeTextField =
            new JTextField(String.format("%d", plotSubtitleFontSize), 5);
        buttonPanel.add(plotSubtitleFontSizeTextField);

        JLabel widthPlotSizeLabel = new JLabel("Plot width (pixels):");
        buttonPanel.add(widthPlotSizeLabel);
        widthPlotSize = widthPlotSizeDefault;
        widthPlotSizeTextField =
            new JTextField(String.format("%d", widthPlotSize), 5);
        buttonPanel.add(widthPlotSizeTextField);


        JLabel heightPlotSizeLabel = new JLabel("Plot height (pixels):");
        buttonPanel.add(heightPlotSizeLabel);
        heightPlotSize = heightPlotSizeDefault;
        heightPlotSizeTextField =
            new JTextField(String.format("%d", heightPlotSize), 5);
        buttonPanel.add(heightPlotSizeTextField);

        // The three arrays are indexed by the same column position i in the loop below, up to
        // getColumnCount().
        columnNames = tableModel.getColumnNames();
        int [] columnTypes = tableModel.getColumnTypes();
        int [] columnFlags = tableModel.getColumnFlags();

        numberOfColumns = tableModel.getColumnCount();
        
        mapColNameToCol = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
        mapColNameToCol2 = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>();
        
       // Iterate over possible labels and number values.
        int j = 0;
        int k = 0;
        // Every column is offered as a label, at combo position k equal to column i; the first
        // column becomes the x default and the second the y default. Only columns with a zero flag
        // that the model reports as numerical become value choices, packed at positions j = 0, 1,
        // and so on; the first of these is the z default. Example: columns name, place, flux and
        // err, with flux and err numeric but err flagged, give labels [name, place, flux, err],
        // values [flux], and x = 0, y = 1, z = 2.
        for (i = 0; i < numberOfColumns; i++) {
        	
            int columnType = columnTypes[i];
            
            mapColNameToComboBoxIndex2.put(columnNames[i], k);
            mapColNameToCol2.put(columnNames[i], i);
            if (xFirst != -1) {
            	if (yFirst == -1) {
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
            	}
            }
            else {
            	xFirst = i;
            	xFirstColumnName = columnNames[i];
            }
            k++;
            if (columnFlags[i] == 0x000) {
            	if (tableModel.isColumnTypeNumerical(i+1) == true) {
                    mapColNameToComboBoxIndex.put(columnNames[i], j);
                    mapColNameToCol.put(columnNames[i], i);
                    if (zFirst == -1) {
                        zFirst = i;
                        zFirstColumnName = columnNames[i];
                    }
                    j++;
            	}
            }
            
        } // end for

        // j and k now hold the counts of value columns and label columns.
        int numIndices = j;
        numIndices2 = k;
        
        xLabelColIndexDefault = xFirst;
        yLabelColIndexDefault = yFirst;
        seriesValueColIndexDefault = zFirst;
        // Each name is placed at its stored position, so the arrays come out in table order
        // whatever order the Hashtable iterates in.
        String[] labelComboBoxItems = new String[numIndices2];
        Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
        for (String key : keys2) {
            labelComboBoxItems[mapColNameToComboBoxIndex2.get(key)] = key;
        }

        // Extract values for value combo box.
        valueComboBoxItems =
            new String[numIndices];
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for (String key : keys) {
            valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
        }
        
        JLabel zAxisTitleLabel = new JLabel("Z-axis title:");
        buttonPanelZ.add(zAxisTitleLabel);
        zAxisTitleDefault = strip(zAxisColNameDefault);
        zAxisTitle = zAxisTitleDefault;
        zAxisTitleTextField = new JTextField(zAxisTitle, 5);
        buttonPanelZ.add(zAxisTitleTextField);

        
        /**
         * Create xLabelComboBox objects.
         */
        xLabelComboBox = new JComboBox(labelComboBoxItems);
        xLabelComboBox.getAccessibleContext().setAccessibleDescription("xLabelComboBox");
        xLabelColIndex = xLabelColIndexDefault;
        // Call method to set selected index.
        xLabelComboBox.setSelectedIndex(xLabelColIndex);
        // The listener is attached after the initial selection, so building the form triggers no
        // x-axis title update through actionPerformed; the y combo below follows the same order.
        xLabelComboBox.addActionListener(this);
        
        JLabel xLabelLabel = new JLabel("X-axis labels:");
        buttonPanelX.add(xLabelLabel);
        buttonPanelX.add(xLabelComboBox);

        /**
         * Create yLabelComboBox objects.
         */
        yLabelComboBox = new JComboBox(labelComboBoxItems);
        yLabelComboBox.getAccessibleContext().setAccessibleDescription("yLabelComboBox");
        yLabelColIndex = yLabelColIndexDefault;
        // Call method to set selected index.
        yLabelComboBox.setSelectedIndex(yLabelColIndex);
        yLabelComboBox.addActionListener(this);
        
        JLabel yLabelLabel = new JLabel("Y-axis labels:");
        buttonPanelY.add(yLabelLabel);
        buttonPanelY.add(yLabelComboBox);

        JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
        buttonPanelX.add(xAxisTitleLabel);
        // The initial axis titles are the first and second column names with underscores shown as
        // spaces, matching the default label selections.
        xAxisColNameDefault = xFirstColumnName;
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);

        JLabel yAxisTitleLabel = new JLabel("Y-axis title:            ");
        buttonPanelY.add(yAxisTitleLabel);
        yAxisColNameDefault = yFirstColumnName;
        yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);

        JLabel xBarLabelFontSizeLabel = new JLabel("X-axis label font size:");
        buttonPanelX.add(xBarLabelFontSizeLabel);
        xBarLabelFontSize = barLabelFontSizeDefault;
        xBarLabelFontSizeTextField =
            new JTextField(String.format("%d", xBarLabelFontSize), 5);
        buttonPanelX.add(xBarLabelFontSizeTextField);

        JLabel yBarLabelFontSizeLabel = new JLabel("Y-axis label font size:");
        buttonPanelY.add(yBarLabelFontSizeLabel);
        yBarLabelFontSize = barLabelFontSizeDefault;
        yBarLabelFontSizeTextField =
            new JTextField(String.format("%d", yBarLabelFontSize), 5);
        buttonPanelY.add(yBarLabelFontSizeTextField);

        // The initial z range spans only the first value column, which is the column the first
        // series tab selects.
        zAxisMinDefault = tableModel.getMinColumnValueAt(zFirst);
        zAxisMaxDefault = tableModel.getMaxColumnValueAt(zFirst);
        zAxisMin = zAxisMinDefault;
        zAxisMax = zAxisMaxDefault;
                
        JLabel zAxisMinLabel = new JLabel("Z-axis minimum:");
        buttonPanelZ.add(zAxisMinLabel);
        // The minimum and maximum fields are filled with %f, giving six decimal places; for
        // example, 2.5 shows as 2.500000.
        zAxisMinTextField = new JTextField(String.format("%f", zAxisMinDefault), 5);
        buttonPanelZ.add(zAxisMinTextField);

        JLabel zAxisMaxLabel = new JLabel("Z-axis maximum:");
        buttonPanelZ.add(zAxisMaxLabel);
        zAxisMaxTextField = new JTextField(String.format("%f", zAxisMaxDefault), 5);
        buttonPanelZ.add(zAxisMaxTextField);

        JLabel zBarLabelFontSizeLabel = new JLabel("Z-axis label font size:");
        buttonPanelZ.add(zBarLabelFontSizeLabel);
        zBarLabelFontSize = barLabelFontSizeDefault;
        zBarLabelFontSizeTextField =
            new JTextField(String.format("%d", zBarLabelFontSize), 5);
        buttonPanelZ.add(zBarLabelFontSizeTextField);

        JLabel showXAxisGridlinesLabel = new JLabel("Show x-axis gridlines?");
        buttonPanelX.add(showXAxisGridlinesLabel);
        showXAxisGridlines = showXAxisGridlinesDefault;
        showXAxisGridlinesCheckBox = new JCheckBox("");
        // Listen for item events on checkbox.
        showXAxisGridlinesCheckBox.addItemListener(handler);
        // The handler was attached just above, so selecting a box here raises an item event that
        // stores the same value back into its field.
        if (showXAxisGridlines) {
            showXAxisGridlinesCheckBox.setSelected(true);
        } else { 
            showXAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanelX.add(showXAxisGridlinesCheckBox);

        JLabel showYAxisGridlinesLabel = new JLabel("Show y-axis gridlines?");
        buttonPanelY.add(showYAxisGridlinesLabel);
        showYAxisGridlines = showYAxisGridlinesDefault;
        showYAxisGridlinesCheckBox = new JCheckBox("");
        // Listen for item events on checkbox.
        showYAxisGridlinesCheckBox.addItemListener(handler);
        if (showYAxisGridlines) {
            showYAxisGridlinesCheckBox.setSelected(true);
        } else { 
            showYAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanelY.add(showYAxisGridlinesCheckBox);

        JLabel showZAxisGridlinesLabel = new JLabel("Show z-axis gridlines?");
        buttonPanelZ.add(showZAxisGridlinesLabel);
        showZAxisGridlines = showZAxisGridlinesDefault;
        showZAxisGridlinesCheckBox = new JCheckBox("");
        // Listen for item events on checkbox.
        showZAxisGridlinesCheckBox.addItemListener(handler);
        if (showZAxisGridlines) {
            showZAxisGridlinesCheckBox.setSelected(true);
        } else { 
            showZAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanelZ.add(showZAxisGridlinesCheckBox);

        JLabel invertZAxisLabel = new JLabel("Invert z axis?");
        buttonPanelZ.add(invertZAxisLabel);
        invertZAxis = invertZAxisDefault;
        invertZAxisCheckBox = new JCheckBox("");
        // Listen for item events on checkbox.
        invertZAxisCheckBox.addItemListener(handler);
        if (invertZAxis) {
            invertZAxisCheckBox.setSelected(true);
        } else { 
            invertZAxisCheckBox.setSelected(false);
        }
        buttonPanelZ.add(invertZAxisCheckBox);
        
        /**
         * Panel to hold some custom buttons.
         * rows, columns, horizontal gap, vertical gap
         */
        buttonPanel2 = new JPanel();
        // One row of six cells, one for each action button added below.
        buttonPanelLayout2 = new GridLayout(1, 6, 10, 10);
        buttonPanel2.setLayout(buttonPanelLayout2);

        JButton saveSettingsButton = new JButton("Save Settings");
        saveSettingsButton.setActionCommand("saveSettings");
        saveSettingsButton.addActionListener(this);
        buttonPanel2.add(saveSettingsButton);
                
        JButton loadSettingsButton = new JButton("Load Settings");
        loadSettingsButton.setActionCommand("loadSettings");
        loadSettingsButton.addActionListener(this);
        buttonPanel2.add(loadSettingsButton);
                
        JButton addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);

        // Initially, remove series button will be disabled,
        // because we must, at least, plot one series.
        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

        JButton barChartButton = new JButton("3-D Stacked Bar Chart");
        barChartButton.setActionCommand("showBarChart");
        barChartButton.addActionListener(this);
        buttonPanel2.add(barChartButton);
                
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        // Reset before the first tab is built, so that tab and its default legend title are both
        // named Series0.
        seriesIndex = 0;
        
        /**
         * Panel to hold tabbed dialogs.
         */
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Data"),
                BorderFactory.createEmptyBorder(5,5,5,5)));
       // Listen for changes in state.
        changeHandler = new ChangeHandler();
        // The listener is in place before the first tab is added, so any selection change that
        // adding the tab raises already goes through ChangeHandler. ChangeHandler needs seriesList
        // filled first; see buildNewFormData.
        tabbedPane.addChangeListener(changeHandler);
        buildNewFormData();
        
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(gridbag);

        // Lay out the panel:
        // series tabs, axis parameters and plot parameters
        // c.ipadx, int ipady, insets, fill, gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor
        c.ipadx = 5;
        // The series tabs fill rows 0-3 across all three columns. The x, y and z panels share rows
        // 4-5 side by side. The plot parameters take row 6 and the action buttons row 7.
        c.ipady = 5;
        c.insets =  new Insets(10,10,10,10);  // margin
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        
        this.add(tabbedPane);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        
        this.add(buttonPanelX);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        
        this.add(buttonPanelY);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelZ, c);
        
        this.add(buttonPanelZ);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        
        this.add(buttonPanel);

        // buttons to save and load settings, add and remove series,
        // close window, and generate bar chart
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        
        this.add(buttonPanel2);

        // This panel is placed into the frame only in createAndShowGUI.
        frame = new JFrame("3-D Stacked Bar Chart of Query Results");

    } // End of constructor

    /**
     * Load settings.
     */
    private void loadSettings() {

        // Set flags so we don't overwrite axis titles when using
        // combo box methods to set axis labels.
        settingInitialValuesX = true;
        settingInitialValuesY = true;

        // Disregard events regarding changes in tabbed panes, when
        // switching from tab to tab.
        changeHandler.setActive(false);

        // Requires graphSettingsFileIO to exist already; actionPerformed creates it before calling
        // here. Each getGraphSetting call below pairs a key with the matching default field.
        Properties properties = graphSettingsFileIO.readSettings();

        GraphSettings graphSettings = new GraphSettings(properties);

        // The old tabs are removed before the series are rebuilt. The change handler is off, so
        // the selection changes this removal raises do not read seriesList, which still holds the
        // old series until unpackSeriesAttributes replaces it.
        tabbedPane.removeAll();

        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        plotTitleFontSize =
            graphSettings.getGraphSetting("plotTitleFontSize",
                                          plotTitleFontSizeDefault);
        plotSubtitle = graphSettings.getGraphSetting("plotSubtitle",
                                                     plotSubtitleDefault);
        plotSubtitleFontSize =
            graphSettings.getGraphSetting("plotSubtitleFontSize",
                                          plotSubtitleFontSizeDefault);
        widthPlotSize =
            graphSettings.getGraphSetting("widthPlotSize",
    			                              widthPlotSizeDefault);
        heightPlotSize =
            graphSettings.getGraphSetting("heightPlotSize",
    			                              heightPlotSizeDefault);
        xAxisTitle =
            graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
        yAxisTitle =
            graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
        zAxisTitle =
            graphSettings.getGraphSetting("zAxisTitle", zAxisTitleDefault);
        xBarLabelFontSize =
            graphSettings.getGraphSetting("xBarLabelFontSize",
                                          barLabelFontSizeDefault);
        yBarLabelFontSize =
            graphSettings.getGraphSetting("yBarLabelFontSize",
                                          barLabelFontSizeDefault);
        zBarLabelFontSize =
            graphSettings.getGraphSetting("zBarLabelFontSize",
                                          barLabelFontSizeDefault);
        zAxisMin =
            graphSettings.getGraphSetting("zAxisMin", zAxisMinDefault);
        zAxisMax =
            graphSettings.getGraphSetting("zAxisMax", zAxisMaxDefault);
        invertZAxis =
    			graphSettings.getGraphSetting("invertZAxis", invertZAxisDefault);

        showXAxisGridlines = 
    			graphSettings.getGraphSetting("showXAxisGridlines",
    					                              showXAxisGridlinesDefault);
        showYAxisGridlines = 
    			graphSettings.getGraphSetting("showYAxisGridlines",
    					                              showYAxisGridlinesDefault);
        showZAxisGridlines = 
    			graphSettings.getGraphSetting("showZAxisGridlines",
    					                              showZAxisGridlinesDefault);
        xLabelColIndex = 
            graphSettings.getGraphSetting("xLabelColIndex",
                                          xLabelColIndexDefault);
        yLabelColIndex = 
            graphSettings.getGraphSetting("yLabelColIndex",
                                          yLabelColIndexDefault);
        // A saved label index outside the combo's range, such as 7 for a five-column table, falls
        // back to the default, because setSelectedIndex rejects such indices.
        if (xLabelColIndex < 0 || xLabelColIndex >= xLabelComboBox.getItemCount()) {
            xLabelColIndex = xLabelColIndexDefault;
        }
        if (yLabelColIndex < 0 || yLabelColIndex >= yLabelComboBox.getItemCount()) {
            yLabelColIndex = yLabelColIndexDefault;
        }
        viewTheta =
            graphSettings.getGraphSetting("viewTheta", viewThetaDefault);
        // Example: the default 135 degrees becomes 135 × π / 180 ≈ 2.356 radians. saveSettings
        // applies the inverse conversion.
        viewTheta = viewTheta*Math.PI/180.0;  // Radians
        viewPhi =
            graphSettings.getGraphSetting("viewPhi", viewPhiDefault);
        viewPhi = viewPhi*Math.PI/180.0;  // Radians
        viewRho =
            graphSettings.getGraphSetting("viewRho", viewRhoDefault);
        viewOrientation =
            graphSettings.getGraphSetting("viewOrientation",
            		                          viewOrientationDefault);
        viewOrientation = viewOrientation*Math.PI/180.0;  // Radians

        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        plotSubtitleTextField.setText(plotSubtitle);
        plotSubtitleFontSizeTextField.setText(String.format("%d", plotSubtitleFontSize));
        widthPlotSizeTextField.setText(String.format("%d", widthPlotSize));
        heightPlotSizeTextField.setText(String.format("%d", heightPlotSize));
        zAxisTitleTextField.setText(zAxisTitle);
        xBarLabelFontSizeTextField.setText(String.format("%d", xBarLabelFontSize));
        yBarLabelFontSizeTextField.setText(String.format("%d", yBarLabelFontSize));
        zBarLabelFontSizeTextField.setText(String.format("%d", zBarLabelFontSize));
        // Locale.ROOT keeps a period as the decimal separator, so setZAxisMin and setZAxisMax can
        // parse the text back with Double.valueOf.
        zAxisMinTextField.setText(String.format(Locale.ROOT, "%f", zAxisMin));
        zAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", zAxisMax));
        invertZAxisCheckBox.setSelected(invertZAxis);
        showXAxisGridlinesCheckBox.setSelected(showXAxisGridlines);
        showYAxisGridlinesCheckBox.setSelected(showYAxisGridlines);
        showZAxisGridlinesCheckBox.setSelected(showZAxisGridlines);
        // These selections fire the combo action events guarded by the flags set at the top. The
        // saved titles are written into the title fields afterwards in any case.
        xLabelComboBox.setSelectedIndex(xLabelColIndex);
        yLabelComboBox.setSelectedIndex(yLabelColIndex);
        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);

        // Rebuilds the series tabs from the numbered series keys in the raw properties.
        unpackSeriesAttributes(properties, graphSettings);

    } // end of loadSettings()

    /**
     * Unpack series attributes.
     * @param properties
     * @param graphSettings
     */
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
        
        int seriesValueColIndex;
        int seriesColorIndex;
        String seriesName;

        // A fresh list pairs with the emptied tab pane. Numbering restarts at Series0, and Remove
        // stays disabled until a second tab is built.
        seriesList =
            new ArrayList<Series1D>();

        seriesIndex = 0;
        removeSeriesButton.setEnabled(false);
        int counter;
        // Keys are numbered from 1. counter is recomputed from seriesIndex, which buildNewFormData
        // increments, so the loop advances one series per pass. It stops at the first number
        // missing any of its three keys: with full sets for 1 and 2 but no seriesName3, two tabs
        // are built. If seriesValueColIndex1 is absent, no tab is built.
        while ((properties.getProperty("seriesValueColIndex" + (counter=(seriesIndex + 1))) != null)) {
            if ((properties.getProperty("seriesColorIndex" + counter) != null)) {
                if ((properties.getProperty("seriesName" + counter) != null)) {
                    // Saved value indices are table column indices. buildNewFormData maps each one
                    // to a value combo position, or falls back to the default column.
                    seriesValueColIndex =
                        graphSettings.getGraphSetting("seriesValueColIndex" + counter,
                                                      seriesValueColIndexDefault);
                    seriesColorIndex =
                        graphSettings.getGraphSetting("seriesColorIndex" + counter,
                                                      seriesColorIndexDefault);

                    seriesName =
                        graphSettings.getGraphSetting("seriesName" + counter,
                                                      seriesNameDefault);

                    buildNewFormData(seriesValueColIndex,
                                     seriesColorIndex,
                                     seriesName);

                } // end inner if
                else
                    break;
            } // end middle if
            else
                break;
        } // end while
    } // end of unpackSeriesAttributes();
    
    /**
     * Save current graph settings.
     */
    private void saveSettings() {

        // Before writing graph settings attributes to file, make sure they
        // are current
        setPlotTitleFontSize();
        setPlotSubtitleFontSize();
        setPlotTitle();
        setWidthPlotSize();
        setHeightPlotSize();
        setPlotSubtitle();
        setXAxisTitle();
        setYAxisTitle();
        setZAxisTitle();
        setZAxisMin();
        setZAxisMax();
        setXAxisBarLabelFontSize();
        setYAxisBarLabelFontSize();
        setZAxisBarLabelFontSize();

        // A fresh GraphSettings is filled key by key. The key names must match those read in
        // loadSettings and unpackSeriesAttributes for a save and load to round-trip.
        GraphSettings graphSettings = new GraphSettings();

        graphSettings.setGraphSetting("plotTitle", plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize",plotTitleFontSize);
        graphSettings.setGraphSetting("plotSubtitle", plotSubtitle);
        graphSettings.setGraphSetting("plotSubtitleFontSize",plotSubtitleFontSize);
        graphSettings.setGraphSetting("widthPlotSize", widthPlotSize);
        graphSettings.setGraphSetting("heightPlotSize", heightPlotSize);
        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
        graphSettings.setGraphSetting("zAxisTitle", zAxisTitle);
        graphSettings.setGraphSetting("xBarLabelFontSize", xBarLabelFontSize);
        graphSettings.setGraphSetting("yBarLabelFontSize", yBarLabelFontSize);
        graphSettings.setGraphSetting("zBarLabelFontSize", zBarLabelFontSize);
        graphSettings.setGraphSetting("zAxisMin", zAxisMin);
        graphSettings.setGraphSetting("zAxisMax", zAxisMax);
        graphSettings.setGraphSetting("invertZAxis", invertZAxis);
        graphSettings.setGraphSetting("showXAxisGridlines", showXAxisGridlines);
        graphSettings.setGraphSetting("showYAxisGridlines", showYAxisGridlines);
        graphSettings.setGraphSetting("showZAxisGridlines", showZAxisGridlines);
        graphSettings.setGraphSetting("xLabelColIndex", xLabelColIndex);
        graphSettings.setGraphSetting("yLabelColIndex", yLabelColIndex);
        // Convert view angles to degrees from radians before storing.
        graphSettings.setGraphSetting("viewTheta", viewTheta*180.0/Math.PI);
        graphSettings.setGraphSetting("viewPhi", viewPhi*180.0/Math.PI);
        graphSettings.setGraphSetting("viewRho", viewRho);
        graphSettings.setGraphSetting("viewOrientation",
        		                          viewOrientation*180.0/Math.PI);
        
        // Iterate over all data sources here.
        Iterator it = seriesList.iterator();
        int i = 1;
        String propertyName;
        
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            // The selected value name is saved as its table column index, not its combo position.
            // buildNewFormData converts it back through columnNames and mapColNameToComboBoxIndex.
            int seriesValueColIndex =
                mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem());
            int seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            String seriesName = series.getSeriesNameTextField().getText();
            propertyName = "seriesValueColIndex" + i;
            graphSettings.setGraphSetting(propertyName, seriesValueColIndex);
            propertyName = "seriesColorIndex" + i;
            graphSettings.setGraphSetting(propertyName, seriesColorIndex);
            propertyName = "seriesName" + i;
            graphSettings.setGraphSetting(propertyName, seriesName);
            ++i;
        }


        Properties properties = graphSettings.getProperties();

        graphSettingsFileIO.writeSettings(properties);

    } // end of saveSettings()

    /**
     * Generate new series data form.
     */
    private void buildNewFormData() {

    	// A new tab gets the first value column, the first color and a name from the running
    	// counter; for example, "Series2" after two tabs were created.
    	int seriesValueColIndex = seriesValueColIndexDefault;
    	int seriesColorIndex = seriesColorIndexDefault;
    	String seriesName = "Series" + String.format("%d", seriesIndex);
    	buildNewFormData(seriesValueColIndex,
    			seriesColorIndex, seriesName);
    }
    
    /**
     * Generate new series data form.
     */
    private void buildNewFormData(int seriesValueColIndex,
    		                          int seriesColorIndex,
    		                          String seriesName) {

        // The tab's number is captured before seriesIndex is incremented at the end.
        int labelIndex;
        labelIndex = seriesIndex;

        JLabel valueLabel = new JLabel("Values:");
        // Each tab gets its own value combo. The valueComboBox field points to the newest one
        // until ChangeHandler repoints it to the selected tab's combo.
        valueComboBox = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
       
        // Set selected item based on value column index. One that is out of range or not in the
        // value combo falls back to the default value column.
        if (seriesValueColIndex < 0 || seriesValueColIndex >= columnNames.length
            || mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]) == null) {
            seriesValueColIndex = seriesValueColIndexDefault;
        }
        System.out.printf("seriesValueColIndex = %d\n", seriesValueColIndex);
        System.out.printf("columnNames[seriesValueColIndex] = %s\n",
        		              columnNames[seriesValueColIndex]);
        // Example: if flux is column 2 and the first value column, its combo position is 0, and
        // that is the item selected.
        valueComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]));
        // The listener is attached after the initial selection, so building a tab does not rerun
        // setValueComboBox or change the z title and range.
        valueComboBox.addActionListener(this);
        
        // Create seriesColor object.
        JLabel seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox =
            new MyComboBox(seriesColors);
        // The accessible description carries the tab number, such as "seriesColorComboBox1", which
        // matches none of the descriptions tested in the comboBoxChanged branch of
        // actionPerformed.
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        // Set up action listener on series color combo box here.
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);

        JLabel seriesNameLabel = new JLabel("Legend title:");
        // Create seriesName object.
        seriesNameTextField = new JTextField(seriesName);

        // Create Series structure.
        Series1D series = new Series1D(valueComboBox,
        		                           seriesNameTextField,
                                           seriesColorComboBox,
                                           seriesIndex);

        // The Series1D is appended before its tab is added. When the tab pane reports the new
        // selection, ChangeHandler then finds the matching entry at the same index.
        seriesList.add(series);

        JPanel dataPanel = buildFormData(valueLabel, 
        		                             valueComboBox,
        		                             seriesColorLabel,
                                         seriesColorComboBox,
                                         seriesNameLabel,
                                         seriesNameTextField);
        tabbedPane.add(String.format("Series%d", labelIndex),
                       dataPanel);

        // Set the current focus to the tab we just added.
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

        // Allow removal of series data, if necessary.
        if (seriesIndex > 0)
            removeSeriesButton.setEnabled(true);
        
        // Incremented last, after the Remove check, so the check sees the number of the tab just
        // built; Remove becomes enabled from the second tab on.
        ++seriesIndex;
    } // end of buildNewFormData()

    /**
     * Build formatted data for display in tabbed pane.
     */
    private JPanel buildFormData(JLabel valueLabel, 
    		                     JComboBox valueComboBox, 
                                 JLabel seriesColorLabel,
                                 MyComboBox seriesColorComboBox,
                                 JLabel seriesNameLabel, 
                                 JTextField seriesNameTextField) {
        // Three rows of a label and a control: value column, then color, then legend title.
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        GridLayout panelLayout = new GridLayout(3, 2, 5, 5);
        panel.setLayout(panelLayout);
        panel.add(valueLabel);
        panel.add(valueComboBox);
        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);
        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);
        return panel;
    } // end of buildFormData()

    /* Listen to changes in state. */
    private class ChangeHandler implements ChangeListener {

        /**
         * When false, stateChanged returns at once. loadSettings turns it off, and actionPerformed
         * turns it back on after loading.
         */
        private boolean active = true;

        public void setActive(boolean active) {
            this.active = active;
        }

        public void stateChanged(ChangeEvent event) {
            if (!active) {
                return;
            }
            JTabbedPane source = (JTabbedPane) event.getSource();
            // The selected tab index is used directly as a seriesList index, and the shared fields
            // are repointed to that series' controls.
            currentTabbedPaneIndex = source.getSelectedIndex();
            seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            valueComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            seriesColorComboBox =
                seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            seriesNameTextField =
                seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
        }
    }
    
    /*
     *Method   : setPlotTitleFontSize() 
     *Purpose:   Set the plot title font size in points.
     */
    private void setPlotTitleFontSize() {
        
        // Integer.valueOf accepts only an optional sign followed by digits. "24" and "-3" parse,
        // while "24.5", " 24" or an empty field fall back to the 36-point default. The outer catch
        // covers a null text field.
        try {
            String s =
                this.plotTitleFontSizeTextField.getText();
            try {
                plotTitleFontSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                plotTitleFontSize =
                    plotTitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            plotTitleFontSize =
                plotTitleFontSizeDefault;
        }
    }  

    /*
     *Method   : setPlotSubtitleFontSize() 
     *Purpose:   Set the plot subtitle font size in points.
     */
    private void setPlotSubtitleFontSize() {
        
        // Parses and falls back like the title size, with 24 points as the default.
        try {
            String s =
                this.plotSubtitleFontSizeTextField.getText();
            try {
                plotSubtitleFontSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                plotSubtitleFontSize =
                    plotSubtitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            plotSubtitleFontSize =
                plotSubtitleFontSizeDefault;
        }
    }  

    /*
     *Method   : setWidthPlotSize() 
     *Purpose:   Set the plot width in pixels.
     */
    private void setWidthPlotSize() {
        
        // The width follows the same rule with a 900-pixel default. Zero or a negative number is
        // stored as typed.
        try {
            String s =
                this.widthPlotSizeTextField.getText();
            try {
                widthPlotSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                widthPlotSize =
                    widthPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            widthPlotSize =
                widthPlotSizeDefault;
        }
    }    
	
    /*
     *Method   : setHeightPlotSize() 
     *Purpose:   Set the plot height in pixels.
     */
    private void setHeightPlotSize() {
        
        // The height follows the same rule, defaulting to 700 pixels.
        try {
            String s =
                this.heightPlotSizeTextField.getText();
            try {
                heightPlotSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                heightPlotSize =
                    heightPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            heightPlotSize =
                heightPlotSizeDefault;
        }
    }    


    /*
     *Method   : setPlotTitle() 
     *Purpose:   Set the plot title.
     */
    private void setPlotTitle() {
        // The title text is taken as typed, including an empty string.
        plotTitle = 
        	plotTitleTextField.getText();
    }    
    
    /*
     *Method   : setPlotSubtitle() 
     *Purpose:   Set the plot subtitle.
     */
    private void setPlotSubtitle() {
        plotSubtitle = 
            plotSubtitleTextField.getText();
    }    
    
    /*
     *Method   : setXAxisTitle() 
     *Purpose:   Set the x-axis title for the bar chart.
     */
    private void setXAxisTitle() {
        xAxisTitle = 
            xAxisTitleTextField.getText();
    }    

    /*
     *Method   : setYAxisTitle() 
     *Purpose:   Set the y-axis title for the bar chart.
     */
    private void setYAxisTitle() {
        yAxisTitle = 
            yAxisTitleTextField.getText();
    }    

    /*
     *Method   : setZAxisTitle() 
     *Purpose:   Set the z-axis title for the bar chart.
     */
    private void setZAxisTitle() {
        zAxisTitle = 
            zAxisTitleTextField.getText();
    }    

    /*
     *Method   : setZAxisMin() 
     *Purpose:   Set the z-axis minimum for the bar chart.
     */
    private void setZAxisMin() {
        
        // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3" or "-2.5".
        // Anything else reverts to the table-derived default, not to the last valid value.
        try {
            String s =
                this.zAxisMinTextField.getText();
            try {
                zAxisMin =
                    Double.valueOf(s).doubleValue();
            } catch (NumberFormatException nfException) {
                zAxisMin =
                    zAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            zAxisMin =
                zAxisMinDefault;
        }
    }       

    
    /*
     *Method   : setZAxisMax() 
     *Purpose:   Set the z-axis maximum for the bar chart.
     */
    private void setZAxisMax() {
        
        // Same rule for the maximum. Whether the minimum is below the maximum is checked only when
        // the chart is built.
        try {
            String s =
                this.zAxisMaxTextField.getText();
            try {
                zAxisMax =
                    Double.valueOf(s).doubleValue();
            } catch (NumberFormatException nfException) {
                zAxisMax =
                    zAxisMaxDefault;
            }
        } catch (NullPointerException npException) {
            zAxisMax =
                zAxisMaxDefault;
        }
    }       

    /*
     *Method   : setZAxisColFormat() 
     *Purpose:   Set the format for a data column.
     */
    private void setZAxisColFormat() {
        String s = zAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) {
            s = "0";
        }

        StringBuffer sb = new StringBuffer(s);

        // Save format string.
        if (sb.charAt(0) == 'E')
            s = "0" + s;

        if (sb.charAt(sb.length() - 1) == 'E')
            s = s + "0";

        zAxisColFormat = s;
        zAxisColFormatTextField.setText(zAxisColFormat);
    }    

    /*
     *Method   : setZAxisRadioButton(int val) 
     *Purpose:   Set the z-axis type.
     */
    private void setZAxisRadioButton(int val) {
        zAxisType = val;
    }        

    /*
     *Method   : setXAxisBarLabelFontSize() 
     *Purpose:   Set the x-axis bar label font size in points.
     */
    private void setXAxisBarLabelFontSize() {
        
        // The three bar-label font sizes share one 18-point default for text that does not parse.
        try {
            String s =
                this.xBarLabelFontSizeTextField.getText();
            try {
                xBarLabelFontSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                xBarLabelFontSize =
                    barLabelFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            xBarLabelFontSize =
                barLabelFontSizeDefault;
        }
    }

    
    /*
     *Method   : setYAxisBarLabelFontSize() 
     *Purpose:   Set the y-axis bar label font size in points.
     */
    private void setYAxisBarLabelFontSize() {
        
        try {
            String s =
                this.yBarLabelFontSizeTextField.getText();
            try {
                yBarLabelFontSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                yBarLabelFontSize =
                    barLabelFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            yBarLabelFontSize =
                barLabelFontSizeDefault;
        }
    }
    
    /*
     *Method   : setZAxisBarLabelFontSize() 
     *Purpose:   Set the z-axis bar label font size in points.
     */
    private void setZAxisBarLabelFontSize() {
        
        try {
            String s =
                this.zBarLabelFontSizeTextField.getText();
            try {
                zBarLabelFontSize =
                    Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                zBarLabelFontSize =
                    barLabelFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            zBarLabelFontSize =
                barLabelFontSizeDefault;
        }
    }      
    
    /*
     *Method   : setSeriesName(JTextField t) 
     *Purpose:   Set the name to be associated with a series.
     *Inputs   : t - text input field for name of the series.
     */
    private String setSeriesName(JTextField t) {
        // Name for series.
        String seriesName =
            t.getText();
        // Returns the field's text unchanged and assigns no field.
        return seriesName;        
    }    
    
    /**
     * Respond to button clicks here.
     * @param evt the ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {
        // Commands are compared in turn. Buttons carry the commands set with setActionCommand in
        // the constructor, and the label and value combos report "comboBoxChanged".
        if (evt.getActionCommand().equals(radio1String)) {
            JRadioButton jrb = (JRadioButton)evt.getSource();
            String s =
                jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("zAxisRadioButton")) {
                setZAxisRadioButton(0);
            }
        } else if (evt.getActionCommand().equals(radio2String)) {
            JRadioButton jrb = (JRadioButton)evt.getSource();
            String s =
                jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("zAxisRadioButton")) {
                setZAxisRadioButton(1);
            }
        } else if (evt.getActionCommand().equals("addSeries")) {
            buildNewFormData();
        } else if (evt.getActionCommand().equals("removeSeries")) {
            // Removal is refused when only one series is left. Otherwise the selected tab and the
            // list entry at the same index are removed, and Remove is disabled once a single
            // series remains.
            if (seriesList.size() > 1) {
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                seriesList.remove(indexToBeRemoved);

                // Allow removal of series data, if necessary.
                if (seriesList.size() > 1) {
                    removeSeriesButton.setEnabled(true);
                }
                else {
                    removeSeriesButton.setEnabled(false);
                }
            }
        } else if (evt.getActionCommand().equals("comboBoxChanged")) {
            String s;
            s = evt.getActionCommand();
            // The x-label, y-label and value combos share this command, so the accessible
            // description set when each was created tells them apart.
            JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xLabelComboBox")) {
                String key =
                	(String) cb.getSelectedItem();
                
                // The label combo lists the columns in table order, so this column index equals
                // the selected combo position.
                xLabelColIndex =
                    mapColNameToCol2.get(key);

                // Example: choosing "obs_date" sets the x title to "obs date", unless loadSettings
                // raised this event. The flag is cleared either way.
                if (!settingInitialValuesX) {
                    xAxisTitleDefault = strip(key);
                    xAxisTitle = xAxisTitleDefault;
                    xAxisTitleTextField.setText(xAxisTitle);
                }
                settingInitialValuesX = false;
                
            } else if (s.equals("yLabelComboBox")) {

                String key =
                    (String) cb.getSelectedItem();
                
                yLabelColIndex =
                    mapColNameToCol2.get(key);

                // The y-axis combo is handled the same way, with its own flag.
                if (!settingInitialValuesY) {
                    yAxisTitleDefault = strip(key);
                    yAxisTitle = yAxisTitleDefault;
                    yAxisTitleTextField.setText(yAxisTitle);
                }
                settingInitialValuesY = false;
                
            } else if (s.equals("valueComboBox")) {

            	setValueComboBox(cb);

            }
        } else if (evt.getActionCommand().equals("showBarChart")) {
            // All typed values are read into fields before the data is built. The check-box flags
            // are already current through CheckBoxHandler.
            setPlotTitleFontSize();
            setPlotSubtitleFontSize();
        	setWidthPlotSize();
        	setHeightPlotSize();            
            setPlotTitle();
            setPlotSubtitle();
            setXAxisTitle();
            setYAxisTitle();
            setZAxisTitle();
            setZAxisMin();
            setZAxisMax();
            setXAxisBarLabelFontSize();
            setYAxisBarLabelFontSize();
            setZAxisBarLabelFontSize();
            Iterator it = seriesList.iterator();
            List <PlotData1D> plotDataList =
                new ArrayList<PlotData1D>();
            
           // Each series tab yields one PlotData1D, and the list keeps tab order for the chart.
           while (it.hasNext()) {
                Series1D series = (Series1D) it.next();
                
                // Extract labels and values here.
                JComboBox cbx = series.getXAxisComboBox();
                // The series' selected value name gives its table column through mapColNameToCol.
                String keyx =
                    (String) cbx.getSelectedItem();
                int seriesValueColIndex =
                    mapColNameToCol.get(keyx);
                // Labels for the x and y axes come from the chosen label columns, each fetched
                // together with this series' value column. The values come from the value column
                // alone.
                String [] names =
                    tableModel.getColumnNamesAt(xLabelColIndex, seriesValueColIndex);
                String [] places =
                    tableModel.getColumnNamesAt(yLabelColIndex, seriesValueColIndex);
                double [] values =
                	tableModel.getColumnValuesAt(seriesValueColIndex);
                PlotData1D plotData =
                    new PlotData1D(names, places, values);

                // The color is passed by name and the legend title as typed.
                plotData.setSeriesColor((String)
                                        series.getSeriesColorComboBox().getSelectedItem());
                String seriesName;
                seriesName = setSeriesName(series.getSeriesNameTextField());
                // Set series name to label bar graph.
                plotData.setSeriesName(seriesName);
                
                plotDataList.add(plotData);
                
            } // end while
            
            // Checked after the series are collected but before a chart is built. Equal values,
            // such as 0 and 0, are rejected too, and the form stays open for correction.
            if (zAxisMin >= zAxisMax) {
            	JOptionPane.showMessageDialog(null,
            			"The minimum z-axis value is greater\n" +
            			"than or equal to the maximum z-axis value.\n\n" +
            			"Re-choose appropriate values before proceeding.\n\n\n",
                        "Error in Plot Settings Dialog",
                        JOptionPane.ERROR_MESSAGE);
                        return;
            }

            // The view angles are passed in radians, as held in the fields.
            stackedBar3DChart =
                new StackedBar3DChart(this,thoth,
            		plotTitle, plotTitleFontSize,
            		plotSubtitle, plotSubtitleFontSize,
            		xAxisTitle, yAxisTitle, zAxisTitle,
            		widthPlotSize, heightPlotSize,
                    invertZAxis,
            		showXAxisGridlines, showYAxisGridlines,
                    showZAxisGridlines, 
            		xBarLabelFontSize, yBarLabelFontSize,
                    zBarLabelFontSize, 
            		zAxisMin, zAxisMax, plotDataList,
            		viewTheta, viewPhi, viewRho, viewOrientation);
            
            // Showing the chart is queued on the event thread, so it runs after this handler
            // returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stackedBar3DChart.createAndShowGUI();
                }
            });
        } else if (evt.getActionCommand().equals("loadSettings")) {
            // One GraphSettingsFileIO is shared by load and save.
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO =
                    new GraphSettingsFileIO(thothPanel,
                                            frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            
            loadSettings();

            // Re-activate checking of changes in state of tabbed pane changes.
            changeHandler.setActive(true);

        } else if (evt.getActionCommand().equals("saveSettings")) {
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO =
                    new GraphSettingsFileIO(thothPanel,
                                            frame, propFilePrefix, propFileTitle, plotMoniker);
            }

            saveSettings();

        } else if (evt.getActionCommand().equals("close")) {
            // The latest chart window, if one was built, is disposed along with this one.
            frame.setVisible(false);

            if (stackedBar3DChart != null)
            	stackedBar3DChart.dispose();
            frame.dispose();
        }
    } // end of actionPerformed()
    
    /**
     * Listen to check boxes.
     */
    private class CheckBoxHandler implements ItemListener {

        
         /**
          * Events are matched by source identity, and each copies the new selection into the
          * matching flag.
          */
         public void itemStateChanged(ItemEvent event) {
        	 boolean val;
            // Process checkbox events here.       
            if (event.getSource() == invertZAxisCheckBox) {
                val = invertZAxisCheckBox.isSelected();
                setInvertZAxisCheckBox(val);
            } else if (event.getSource() == showXAxisGridlinesCheckBox) {
                val = showXAxisGridlinesCheckBox.isSelected();
                setShowXAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showYAxisGridlinesCheckBox) {
                val = showYAxisGridlinesCheckBox.isSelected();
                setShowYAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showZAxisGridlinesCheckBox) {
                val = showZAxisGridlinesCheckBox.isSelected();
                setShowZAxisGridlinesCheckBox(val);
            }
         
        } // end of itemStateChanged()

    } // end class CheckBoxHandler

    /*
     *Method   : setShowXAxisGridlinesCheckBox(boolean val) 
     *Purpose:   Display gridlines on x axis for bar chart.
     */
    private void setShowXAxisGridlinesCheckBox(boolean val) {
        // These setters only store the flag; the change takes effect on the next chart built or
        // settings saved.
        showXAxisGridlines = val;
    }

    /*
     *Method   : setShowYAxisGridlinesCheckBox(boolean val) 
     *Purpose:   Display gridlines on y axis for bar chart.
     */
    private void setShowYAxisGridlinesCheckBox(boolean val) {
        showYAxisGridlines = val;
    }

    /*
     *Method   : setShowZAxisGridlinesCheckBox(boolean val) 
     *Purpose:   Display gridlines on z axis for bar chart.
     */
    private void setShowZAxisGridlinesCheckBox(boolean val) {
        showZAxisGridlines = val;
    }

    /*
     *Method   : setInvertZAxisCheckBox(boolean val) 
     *Purpose:   Invert z axis for bar chart.
     */
    private void setInvertZAxisCheckBox(boolean val) {
        invertZAxis = val;
    }

    /**
     * Set minimum and maximum z values.
     */
    private void setZAxisMinMax() {
    	// Recomputes the z range over every series. The minimum is the smallest series minimum;
    	// the maximum is the sum of the series maxima, because stacked bars add up. Example:
    	// series A with min 2 and max 10 and series B with min -1 and max 5 give -1 and 15.
    	double seriesMin;
    	double seriesMax;
    	int seriesValueColIndex;
	    // The minimum starts high so the first series minimum replaces it. The maximum starts at 0
	    // because it is a running sum.
	    zAxisMin = 1.79769E308;
        zAxisMax = 0.0;
        String key;
    	       
        // Iterate over all data sources here.
        Iterator it = seriesList.iterator();
		
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            JComboBox cb = series.getXAxisComboBox();
            key =
                (String) cb.getSelectedItem();
                
            seriesValueColIndex =
                mapColNameToCol.get(key);

            seriesMin =
                tableModel.getMinColumnValueAt(seriesValueColIndex);

            seriesMax =
                tableModel.getMaxColumnValueAt(seriesValueColIndex);

            if (seriesMin < zAxisMin) {
                zAxisMin =
                    seriesMin;
            }
            // For stacked bar chart, we want the cumulative max.
            zAxisMax =
                zAxisMax +
                seriesMax;
        } // end while

        // The fields are written with Locale.ROOT and parsed back just below, so the field text
        // and the z range fields agree.
        if (zAxisMinTextField != null) {
            zAxisMinTextField.setText(String.format(Locale.ROOT, "%f", zAxisMin));
        }
        
        if (zAxisMaxTextField != null) {
            zAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", zAxisMax));
        }

        // These calls will guarantee that zAxisMin and zAxisMax will
        // be reset to something sane.
        setZAxisMin();
        setZAxisMax();

    }

    /**
     * Perform the series update for the value combo box.
     *
     * @param cb - the corresponding series selection combo box indicating
     * a selected item.
     */
    private void setValueComboBox(JComboBox cb) {
        // Any value combo change retitles the z axis after the chosen column and recomputes the
        // range over all series, not only the one that changed.
        String key =
            (String) cb.getSelectedItem();
            
        int seriesValueColIndex =
            mapColNameToCol.get(key);

        zAxisTitleDefault = strip(key);
        zAxisTitle = zAxisTitleDefault;
        zAxisTitleTextField.setText(zAxisTitle);

        setZAxisMinMax();

    } // end setValueComboBox()
    
    /**
     * Must run after the constructor and while thothPanel is showing, since getLocationOnScreen
     * throws otherwise. The fixed 1100 by 670 size replaces the packed size. The window opens 100
     * pixels right of and below the main panel, with Close as the default button so Enter closes
     * it.
     */
    public void createAndShowGUI() {
        
        //Create and set up the window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        //Create and set up the content pane.
        this.setOpaque(true);
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        int widthFrame = 1100;
        int heightFrame = 670;
        frame.setSize(widthFrame, heightFrame);

        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame =  new Point((int) pointOfMainGUI.getX() + 100,
                (int) pointOfMainGUI.getY() + 100);
                frame.setLocation(pointOfFrame);
                frame.setVisible(true);
                frame.getRootPane().setDefaultButton(closeButton);
                closeButton.requestFocus();
    } // end of createAndShowGUI()

    public JFrame getFrame() {
        return frame;
    }
    

    /**
     * Replace underscore characters in field and column names with spaces.
     */
    private static String strip(final String s)
    {
        // Splits on underscores and joins with spaces, with no trailing space. For example,
        // "flux_density" becomes "flux density", and "Values" stays "Values".
        final StringBuffer sb = new StringBuffer( );
        final RETokenizer tok = delimiters.tokenizer(s);
        while ( tok.hasMore() )
          {
              sb.append(tok.nextToken());
              if (tok.hasMore()) {
                  sb.append(" ");
              }
          }
        return sb.toString();
    }

    /**
     * The fields hold radians, which is what loadSettings produces and what saveSettings expects
     * when converting to degrees, so vt, vp and vo must be given in radians; vr is stored as
     * given. Nothing is redrawn here; the values take effect on the next chart built.
     */
    public void setViewPoint(double vt, double vp, double vr, double vo) {
        viewTheta = vt;
        viewPhi = vp;
        viewRho = vr;
        viewOrientation = vo;
    }
} // end of Class QueryResultsBar3DChart
