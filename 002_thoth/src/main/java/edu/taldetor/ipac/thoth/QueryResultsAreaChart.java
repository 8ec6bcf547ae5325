/*
 * Builds the settings window for an area chart drawn from a QueryDatabase table, and draws the
 * chart on request. The constructor sorts the table's columns into label choices (every column)
 * and value choices (unflagged numerical columns only). It then lays out the shared plot, axis and
 * label controls and creates one series tab with defaults. The controls of each tab are held in a
 * Series1D in seriesList, whose order always matches the tabs. Buttons, radios and combos report
 * through actionPerformed and check boxes through CheckBoxHandler, while text fields are parsed
 * only when a chart is drawn or settings are saved. Settings are written and read as properties
 * through a GraphSettingsFileIO made on the first Load or Save click.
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
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;

/* =========================================================================
 * Settings GUI for building an area chart from query results. Each data
 * series is configured in its own tab; axis, plot and label parameters are
 * shared by all series.
 * ========================================================================= */


public class QueryResultsAreaChart extends JPanel implements ActionListener {

    private final boolean DEBUG = false;

    /**
     * Builds the property prefix, giving "thoth.plot.area", and is passed to GraphSettingsFileIO
     * along with that prefix and the title below.
     */
    private final String plotMoniker = "area";
    private final String propFilePrefix = "thoth.plot." + plotMoniker;
    private final String propFileTitle = "Properties of Area Chart";

    /**
     * Splits at each underscore; strip uses it to turn a column name into an axis title.
     */
    private static final Pattern delimiters = new Pattern("_");

    /**
     * Color names offered by every series color combo; a saved seriesColorIndex is a position in
     * this array.
     */
    private final String[] seriesColors = ColorPalette.getNames();
    /**
     * The two radio labels are also their action commands, which is how actionPerformed tells the
     * two buttons apart.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";

    // Default values for checkbox options and other plot options:
    private final boolean showDomainAxisGridlinesDefault = true;
    private final boolean showRangeAxisGridlinesDefault = true;
    private final boolean showRangeAxisMinorGridlinesDefault = false;
    private final boolean invertPlotDefault = false;
    private final boolean invertRangeAxisDefault = false;
    private final int plotTitleFontSizeDefault = 36;
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    private final int lineLabelFontSizeDefault = 24;
    private final int seriesColorIndexDefault = 0;
    /**
     * Alpha for a new series, about half of the opacity slider's 0 to 255 range.
     */
    private final int seriesOpacityValueDefault = 128;
    /**
     * 0 selects the Linear radio and 1 the Logarithmic one, matching the values actionPerformed
     * passes to setYAxisRadioButton.
     */
    private final int yAxisTypeDefault = 0;
    private final String plotTitleDefault = "Plot title (or empty string)";
    private final String seriesNameDefault = "Series";

    /**
     * Set by loadSettings so the label combo's action event, fired when the loaded selection is
     * restored, keeps the loaded x-axis title; actionPerformed clears it again after that first
     * event.
     */
    private boolean settingInitialValuesX = false;

    // Current plot options:
    private boolean showDomainAxisGridlines;
    private boolean showRangeAxisGridlines;
    private boolean showRangeAxisMinorGridlines;
    private boolean invertPlot;
    private boolean invertRangeAxis;

    /**
     * Selected tab as last seen by ChangeHandler; it is also the position in seriesList of the
     * series shown.
     */
    private int currentTabbedPaneIndex;

    /**
     * seriesIndex counts series built since start or the last load, not those present; it names
     * new tabs and goes back to 0 only in unpackSeriesAttributes.
     */
    private int numberOfColumns, seriesIndex;
    private int plotTitleFontSize, xPlotSize, yPlotSize;
    private int lineLabelFontSize;
    private int yAxisType = 0;

    /**
     * Table column used for category labels when nothing else is chosen; set to the first column
     * by the constructor.
     */
    private int labelColIndexDefault =0;
    /**
     * First unflagged numerical column; used for a newly added series and when a saved value
     * column does not fit this table.
     */
    private int seriesValueColIndexDefault;

    /**
     * Table column whose values label the categories; since the label combo lists every column in
     * table order, this is also its combo position.
     */
    private int labelColIndex;

    /**
     * The defaults are the range of the first value column, computed once in the constructor, and
     * serve as fallbacks for min and max text that does not parse.
     */
    private double yAxisMinDefault, yAxisMaxDefault;
    private double yAxisMin, yAxisMax;

    private String plotTitle, labelColNameDefault, valueColNameDefault, xAxisTitle, yAxisTitle;
    private String xAxisTitleDefault, yAxisTitleDefault;
    private String xAxisColNameDefault, yAxisColNameDefault;
    /**
     * Number pattern for the y-axis; setYAxisColFormat uppercases it and pads a bare E.
     */
    private String yAxisColFormatDefault, yAxisColFormat;

    /**
     * Names of the unflagged numerical columns in table order, shared as the item list of every
     * series value combo.
     */
    private String[] valueComboBoxItems;
    private String[] columnNames;

    private JOptionPane helpDialog;

    // Current Swing component variables:
    private JTextField plotTitleTextField, plotTitleFontSizeTextField;
    private JTextField xPlotSizeTextField, yPlotSizeTextField;
    private JTextField xAxisTitleTextField, yAxisTitleTextField;
    private JTextField yAxisMinTextField, yAxisMaxTextField;
    private JTextField lineLabelFontSizeTextField;
    private JTextField seriesNameTextField;
    private JTextField yAxisColFormatTextField;

    private JCheckBox showDomainAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisMinorGridlinesCheckBox;
    private JCheckBox invertPlotCheckBox, invertRangeAxisCheckBox;

    private JComboBox labelComboBox;
    /**
     * Points at the value combo of the series built last or, after a tab change, of the selected
     * series; the same holds for the color combo and name field.
     */
    private JComboBox valueComboBox;
    
    private MyComboBox seriesColorComboBox;

    /**
     * Column name to table column, and column name to value-combo position, for unflagged
     * numerical columns only.
     */
    private Map<String, Integer> mapColNameToCol, mapColNameToComboBoxIndex;
    /**
     * The same two maps over every column, used by the label combo; here a column's combo position
     * always equals its table index.
     */
    private Map<String, Integer> mapColNameToCol2, mapColNameToComboBoxIndex2;

    /**
     * One entry per tab, in tab order; building appends to both and removal removes the same
     * position from both.
     */
    private List<Series1D> seriesList = new ArrayList<Series1D>();

    private JPanel buttonPanel, buttonPanel2;
    private GridLayout buttonPanelLayout, buttonPanelLayout2;
    private JButton removeSeriesButton, closeButton;

    private JRadioButton yAxisRadio1, yAxisRadio2;

    private QueryDatabase tableModel;
    private JFrame frame;
    private AreaChart areaChart;
    private JTabbedPane tabbedPane;

    private ChangeHandler changeHandler;

    private Thoth thoth;
    private ThothPanel thothPanel;

    /**
     * Null until loaded from settings or taken from an opened panel; refreshed from the panels
     * just before a chart is drawn or settings are saved.
     */
    private List<GraphLabel> graphLabels = null;
    private List<GraphMarkline> graphMarklines = null;
    
    private GraphLabelsPanel graphLabelsPanel = null;
    private GraphMarklinesPanel graphMarklinesPanel = null;
    
    /**
     * Created on the first Load Settings or Save Settings click and reused after that.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

    /**
     * Builds every control from the table's column names, types and flags, then the first series
     * tab; the window is filled and shown only by createAndShowGUI.
     */
    public QueryResultsAreaChart(Thoth t, QueryDatabase qd) {

        // xFirst/xFirstColumnName hold the first column, yFirst/yFirstColumnName
        // the first numeric-type column. They are used to set the initial values
        // in the selection combo boxes.
        int xFirst = -1, yFirst = -1;
        String xFirstColumnName = null, yFirstColumnName = null;

        thoth = t;
        thothPanel = thoth.getThothPanel();
        tableModel = qd;

        buttonPanel = new JPanel();
        // Two rows of four cells hold plot title, title font size, invert option and the x and y
        // size pairs; the label font size pair added later moves on to the Labels panel.
        buttonPanelLayout = new GridLayout(2, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"),
                BorderFactory.createEmptyBorder(3, 5, 3, 5)));

        JPanel buttonPanelX = new JPanel();
        // Holds the x-axis title and the x-gridline option, four cells in all.
        GridLayout buttonPanelLayoutX = new GridLayout(2, 2, 5, 5);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("X-Axis Parameters"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel buttonPanelY = new JPanel();
        // Eight rows of label and control pairs: title, minimum, maximum, number format, axis
        // type, invert, major gridlines and minor gridlines.
        GridLayout buttonPanelLayoutY = new GridLayout(8, 2, 1, 1);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Y-Axis Parameters"),
                BorderFactory.createEmptyBorder(3, 5, 3, 5)));

        JPanel buttonPanelData = new JPanel();
        // Holds the label-column combo and the label font size pair, four cells in all.
        GridLayout buttonPanelLayoutData = new GridLayout(1, 4, 5, 5);
        buttonPanelData.setLayout(buttonPanelLayoutData);
        buttonPanelData.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Labels"),
                BorderFactory.createEmptyBorder(3, 5, 3, 5)));

        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        JPanel miniPanel = new JPanel();
        new GridLayout(2, 1, 10, 10);
        JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        miniPanel.add(plotTitleFontSizeLabel);
        plotTitleFontSize = plotTitleFontSizeDefault;
        plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
        miniPanel.add(plotTitleFontSizeTextField);
        buttonPanel.add(miniPanel);

        JPanel miniPanel2 = new JPanel();
        new GridLayout(2, 1, 10, 10);
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        miniPanel2.add(invertPlotLabel);
        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        // One handler serves all five check boxes, telling them apart by event source.
        CheckBoxHandler handler = new CheckBoxHandler();
        invertPlotCheckBox.addItemListener(handler);
        // The listener is already attached, so any state change here goes through CheckBoxHandler,
        // which writes the same value back into invertPlot.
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

        // Names, types and flags are parallel arrays indexed by table column.
        columnNames = tableModel.getColumnNames();
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();

        numberOfColumns = tableModel.getColumnCount();
        mapColNameToCol = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
        mapColNameToCol2 = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>();
        int i, columnType;
        int j = 0, k = 0;
        // Every column gets a label position k, but only unflagged numerical ones get a value
        // position j. For columns name (text), flux (numeric), q (numeric with a nonzero flag) and
        // mag (numeric), k gives 0 to 3 while j gives flux 0 and mag 1.
        for (i = 0; i < numberOfColumns; i++) {
            columnType = columnTypes[i];
            mapColNameToComboBoxIndex2.put(columnNames[i], k);
            mapColNameToCol2.put(columnNames[i], i);
            // xFirst becomes 0 as soon as the table has any column.
            if (xFirst == -1) {
                xFirst = i;
                xFirstColumnName = columnNames[i];
            }
            k++;
            // isColumnTypeNumerical is passed i + 1, while the type and flag arrays here are
            // indexed by i.
            if ((columnFlags[i] != 0) || (!tableModel.isColumnTypeNumerical(i + 1)))
                continue;
            mapColNameToComboBoxIndex.put(columnNames[i], j);
            mapColNameToCol.put(columnNames[i], i);
            // yFirst stays -1 when no column passes the test above.
            if (yFirst == -1) {
                yFirst = i;
                yFirstColumnName = columnNames[i];
            }
            j++;
        }
        int numIndices = j;
        int numIndices2 = k;
        labelColIndexDefault = xFirst;
        seriesValueColIndexDefault = yFirst;
        // Inverting the name-to-position maps fills each array in table order. Column names are
        // the keys, so a repeated name keeps only its last position.
        String[] labelComboBoxItems = new String[numIndices2];
        Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
        for (Iterator<String> it = keys2.iterator(); it.hasNext();) {
            String key = it.next();
            labelComboBoxItems[mapColNameToComboBoxIndex2.get(key).intValue()] = key;
        }
        valueComboBoxItems = new String[numIndices];
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            valueComboBoxItems[mapColNameToComboBoxIndex.get(key).intValue()] = key;
        }

        JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
        buttonPanelX.add(xAxisTitleLabel);
        // The initial axis titles are the chosen column names with underscores turned into spaces.
        xAxisColNameDefault = xFirstColumnName;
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
        // The selection is set before the listener is added, so it causes no title update here.
        labelComboBox = new JComboBox(labelComboBoxItems);
        labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
        labelColIndex = labelColIndexDefault;
        labelComboBox.setSelectedIndex(labelColIndex);
        labelComboBox.addActionListener(this);
        JLabel labelLabel = new JLabel("Label names:");
        buttonPanelData.add(labelLabel);
        buttonPanelData.add(labelComboBox);
        // These two are added to buttonPanel and later to buttonPanelData; a Swing component has
        // only one parent, so they end up only in the Labels panel.
        JLabel lineLabelFontSizeLabel = new JLabel("Label font size:");
        buttonPanel.add(lineLabelFontSizeLabel);
        lineLabelFontSize = lineLabelFontSizeDefault;
        lineLabelFontSizeTextField = new JTextField(String.format("%d", lineLabelFontSize), 5);
        buttonPanel.add(lineLabelFontSizeTextField);

        buttonPanelData.add(lineLabelFontSizeLabel);
        buttonPanelData.add(lineLabelFontSizeTextField);        

        labelColNameDefault = xFirstColumnName;
        valueColNameDefault = yFirstColumnName;
        // The y range starts as the first value column's range; both ends are shown with the root
        // locale so the decimal separator is a point.
        yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;

        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField(String.format(Locale.ROOT, "%f", yAxisMinDefault), 5);
        buttonPanelY.add(yAxisMinTextField);

        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField(String.format(Locale.ROOT, "%f", yAxisMaxDefault), 5);
        buttonPanelY.add(yAxisMaxTextField);
        
        JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);
        // Starting pattern; whatever is typed later is normalized by setYAxisColFormat.
        yAxisColFormatDefault = "0.00E00";
        yAxisColFormat = yAxisColFormatDefault;
        yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
        buttonPanelY.add(yAxisColFormatTextField);
        
        JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisRadioLabel);
        // Both radio buttons share one accessible description, which actionPerformed checks before
        // it changes yAxisType.
        yAxisRadio1 = new JRadioButton(radio1String);
        yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio1.setActionCommand(radio1String);
        yAxisRadio1.addActionListener(this);

        yAxisRadio2 = new JRadioButton(radio2String);
        yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio2.setActionCommand(radio2String);
        yAxisRadio2.addActionListener(this);

        // Matches yAxisType's start value of 0; setSelected fires no action event, so
        // setYAxisRadioButton is not called here.
        yAxisRadio1.setSelected(true);

        // The group keeps exactly one of the two buttons selected.
        ButtonGroup yAxisRadioGroup = new ButtonGroup();
        yAxisRadioGroup.add(yAxisRadio1);
        yAxisRadioGroup.add(yAxisRadio2);

        JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        yAxisRadioPanel.add(yAxisRadio1);
        yAxisRadioPanel.add(yAxisRadio2);
        buttonPanelY.add(yAxisRadioPanel);
        
        JLabel invertRangeAxisLabel = new JLabel("Invert y-axis?");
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

        buttonPanel2 = new JPanel();
        buttonPanelLayout2 = new GridLayout(1, 8, 5, 5);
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

        JButton addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);

        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Only one series exists at first; buildNewFormData enables this button once a second
        // series is built.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

        JButton areaChartButton = new JButton("Area Chart");
        areaChartButton.setActionCommand("showAreaChart");
        areaChartButton.addActionListener(this);
        buttonPanel2.add(areaChartButton);

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        // buildNewFormData names the first tab Series0 and advances seriesIndex to 1, so the
        // tabbed pane and its ChangeHandler must exist before the call.
        seriesIndex = 0;
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);
        buildNewFormData();

        // Outer grid rows: 0 for the Labels panel, 1 to 3 for the series tabs, 4 for the x-axis
        // and y-axis panels side by side, 5 and 6 for plot parameters, 7 for the buttons.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;

        c.insets = new Insets(5, 5, 5, 5);

        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelData, c);
        add(buttonPanelData);

        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        add(buttonPanelX);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        add(buttonPanelY);

        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        add(buttonPanel2);

        // The frame is only created here; createAndShowGUI fills and shows it, and
        // GraphSettingsFileIO receives it as well.
        frame = new JFrame("Area Chart of Query Results");

    }   // QueryResultsAreaChart constructor
    
    
    /**
     * Replaces every shared setting and all series tabs with those read through
     * graphSettingsFileIO. The caller re-enables changeHandler after this returns, since removing
     * and adding tabs fires change events while seriesList and the tabs are out of step.
     */
    private void loadSettings() {

        settingInitialValuesX = true;
        changeHandler.setActive(false);	// Disable ChangeHandler while loading new settings
        
        // Read the saved properties:
        
        Properties properties = graphSettingsFileIO.readSettings();
        // Each getGraphSetting call below receives the current default, which it is given for a
        // key the file lacks.
        GraphSettings graphSettings = new GraphSettings(properties);

        // Remove all old tabs:
        
        tabbedPane.removeAll();
        
        // Extract the graph settings, falling back to the defaults for
        // any setting that is missing:
        
        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        // Defaults here are the values set by the constructor or by the last label and value combo
        // changes.
        plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
        xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
        yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
        invertPlot = graphSettings.getGraphSetting("invertPlot", invertPlotDefault);
        invertRangeAxis = graphSettings.getGraphSetting("invertRangeAxis", invertRangeAxisDefault);
        xAxisTitle = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
        yAxisTitle = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
        yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat", yAxisColFormatDefault);
        yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
        yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);
        yAxisType = graphSettings.getGraphSetting("yAxisType", yAxisTypeDefault);
        showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
        showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
        showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
        labelColIndex = graphSettings.getGraphSetting("labelColIndex", labelColIndexDefault);
        // A saved index outside this table's columns, for example 12 for a five-column table,
        // falls back to the default first column.
        if (labelColIndex < 0 || labelColIndex >= labelComboBox.getItemCount()) {
            labelColIndex = labelColIndexDefault;
        }
        lineLabelFontSize = graphSettings.getGraphSetting("lineLabelFontSize", lineLabelFontSizeDefault);
        
        // Controls are refreshed from the loaded values; check box handlers fire only on changes
        // and write the same values back.
        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        xPlotSizeTextField.setText(String.format("%d", xPlotSize));
        yPlotSizeTextField.setText(String.format("%d", yPlotSize));
        invertPlotCheckBox.setSelected(invertPlot);
        invertRangeAxisCheckBox.setSelected(invertRangeAxis);
        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);
        yAxisColFormatTextField.setText(yAxisColFormat);
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
        showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
        showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
        showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);
        // labelColIndex is used directly as a combo position; a stored index out of range for this
        // table was replaced by the default above.
        labelComboBox.setSelectedIndex(labelColIndex);
        lineLabelFontSizeTextField.setText(String.format("%d", lineLabelFontSize));
        // setSelected fires no action event, so yAxisType keeps its loaded value instead of being
        // set again.
        if (yAxisType == 0) yAxisRadio1.setSelected(true); else yAxisRadio2.setSelected(true);

        // Next, create new series. The number of series created is based on the
        // total number of series saved as properties:
        
        System.out.printf("Calling unpackSeriesAttributes...\n");
        // Rebuilds seriesList and one tab per saved series; tab names start again at Series0.
        unpackSeriesAttributes(properties, graphSettings);
        
        System.out.printf("Getting graph labels...\n");
        // Saved labels get a new panel whose category names come from the label column and the
        // first series' value column. With none saved, the old panel is dropped so the next Graph
        // Labels click builds a fresh one.
        graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
        if (graphLabels != null) {
            Series1D series = seriesList.get(0);
            JComboBox cbx = series.getXAxisComboBox();
            String keyx = (String) cbx.getSelectedItem();
            int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();
            String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
            graphLabelsPanel = new GraphLabelsPanel(thoth, "Category", graphLabels, names);
        } else {
            if (graphLabelsPanel != null) graphLabelsPanel = null;
        }

        // Marklines follow the same rule: a new panel around the saved list, or no panel at all.
        graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
        if (graphMarklines != null) {
            graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
        } else {
            if (graphMarklinesPanel != null) graphMarklinesPanel = null;
        }
        
    } // loadSettings

    
    /**
     * Rebuilds the series from numbered keys such as seriesValueColIndex1 and seriesName1. Each
     * pass builds one series, which raises seriesIndex and so the number checked next. The loop
     * stops at the first number missing any of its four keys. With full keys for 1 and 2 and none
     * for 3, two tabs result, Series0 and Series1.
     */
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {

        // The old Series1D objects are discarded along with the tabs loadSettings removed.
        seriesList = new ArrayList<Series1D>();
        seriesIndex = 0;
        removeSeriesButton.setEnabled(false);
        
        // Create new series until all series attributes have been
        // used to create the respective series:
        
        int counter;
        // The single & evaluates all four lookups; the loop continues only when every one of them
        // is present.
        while (properties.getProperty("seriesValueColIndex" + (counter = (seriesIndex + 1))) != null
             & properties.getProperty("seriesColorIndex" + counter) != null
                & properties.getProperty("seriesOpacityValue" + counter) != null
                 & properties.getProperty("seriesName" + counter) != null) {
            
            // This is a table column index, which buildNewFormData maps back to a combo position
            // through the column name.
            int seriesValueColIndex = graphSettings.getGraphSetting("seriesValueColIndex" + counter, seriesValueColIndexDefault);
            int seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
            int seriesOpacityValue = graphSettings.getGraphSetting("seriesOpacityValue" + counter, seriesOpacityValueDefault);
            String seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);

            // Create new series:
            buildNewFormData(seriesValueColIndex, seriesColorIndex, seriesOpacityValue, seriesName);
        }
        
    } // unpackSeriesAttributes

    
    /**
     * Parses every text field into its variable, collects shared and per-series settings, packs
     * graph labels and marklines, and writes the result; graphSettingsFileIO must have been
     * created by the caller.
     */
    private void saveSettings() {

    	// Obtain current settings from Swing GUI components and assign
    	// these settings to the respective variables associated with any given setting:
        setPlotTitleFontSize();
        // Numeric text that does not parse is saved as its default, so every numeric setting
        // written is a number.
        setXPlotSize();
        setYPlotSize();
        setPlotTitle();
        setXAxisTitle();
        setYAxisTitle();
        setYAxisMin();
        setYAxisMax();
        setYAxisColFormat();
        setLineLabelFontSize();

        // Save settings in the graphSettings collection:
        
        GraphSettings graphSettings = new GraphSettings();
        graphSettings.setGraphSetting("plotTitle", plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize", xPlotSize);
        graphSettings.setGraphSetting("yPlotSize", yPlotSize);
        graphSettings.setGraphSetting("invertPlot", invertPlot);
        graphSettings.setGraphSetting("invertRangeAxis", invertRangeAxis);
        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
        graphSettings.setGraphSetting("yAxisColFormat", yAxisColFormat);
        graphSettings.setGraphSetting("yAxisMin", yAxisMin);
        graphSettings.setGraphSetting("yAxisMax", yAxisMax);
        graphSettings.setGraphSetting("yAxisType", yAxisType);
        graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);
        graphSettings.setGraphSetting("labelColIndex", labelColIndex);
        graphSettings.setGraphSetting("lineLabelFontSize", lineLabelFontSize);
        
        // Save the current settings for each series in the graphSettings
        // collection object.

        // Extract the necessary data from each series and store each
        // respective value in a local variable. Then, store each value
        // as a numbered setting in graphSettings:
        Iterator<Series1D> it = seriesList.iterator();
        // Series keys are numbered from 1 in list order, not by tab name; after Series1 of three
        // is removed, Series0 and Series2 are saved as 1 and 2.
        int i = 1;
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            // The value column is saved as a table column index looked up by name, not as a combo
            // position.
            int seriesValueColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem()).intValue();
            int seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            int seriesOpacityValue = series.getSeriesOpacitySlider().getValue();
            String seriesName = series.getSeriesNameTextField().getText();
            // Create series data values and save in properties collection:
            String seriesValueColIndexPropertyName = "seriesValueColIndex" + i;
            graphSettings.setGraphSetting(seriesValueColIndexPropertyName, seriesValueColIndex);
            String seriesColorIndexPropertyName = "seriesColorIndex" + i;
            graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);
            String seriesOpacityValuePropertyName = "seriesOpacityValue" + i;
            graphSettings.setGraphSetting(seriesOpacityValuePropertyName, seriesOpacityValue);
            String seriesNamePropertyName = "seriesName" + i;
            graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);
            i++;
        }

        Properties properties = graphSettings.getProperties();
       
        // An open panel holds the latest edits, so its list replaces the stored one before
        // packing.
        if (graphLabelsPanel != null) graphLabels = graphLabelsPanel.getGraphLabels();
        if (graphMarklinesPanel != null) graphMarklines = graphMarklinesPanel.getGraphMarklines();
        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);
        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);
        
        graphSettingsFileIO.writeSettings(properties);
        
    } // saveSettings

    
    /**
     * Adds a series with the default value column, first color and default opacity, named Series
     * followed by seriesIndex, for example Series3 when three series have been built since the
     * last load.
     */
    private void buildNewFormData() {

        // Obtain the default values for a newly added series:
        int seriesValueColIndex = seriesValueColIndexDefault;
        int seriesColorIndex = seriesColorIndexDefault;
        int seriesOpacityValue = seriesOpacityValueDefault;
        String seriesName = seriesNameDefault + String.format("%d", seriesIndex);

        // The following function builds a set of series configuration data using
        // either the default values assigned to these components or a set of values
        // which have been read in for a saved area chart:
        buildNewFormData(seriesValueColIndex, seriesColorIndex, seriesOpacityValue, seriesName);
        
        return;
        
    } // buildNewFormData

    
    /**
     * Creates one series tab with value, color, opacity and name controls, records them as a
     * Series1D, appends the tab and selects it. The list entry is added before the tab, so
     * ChangeHandler, fired by the insert or the selection, finds the matching entry.
     */
    private void buildNewFormData(int seriesValueColIndex, int seriesColorIndex, int seriesOpacityValue, String seriesName) {

        // Taken before seriesIndex is advanced at the end; it names the tab and tags the color
        // combo's description.
        int labelIndex = seriesIndex;

        JLabel valueLabel = new JLabel("Values:");
        valueComboBox = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
        // seriesValueColIndex is a table column index, turned into a combo position through its
        // name. One that is out of range or not an unflagged numeric column falls back to the
        // default value column. The index is set before addActionListener so building a series
        // doesn't reset the y-axis title and range.
        Integer valuePosition = (seriesValueColIndex >= 0 && seriesValueColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]) : null;
        if (valuePosition == null) {
            valuePosition = mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndexDefault]);
        }
        valueComboBox.setSelectedIndex(valuePosition.intValue());
        valueComboBox.addActionListener(this);
        new CheckBoxHandler();

        JLabel seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        
        // Any event this combo sends carries a description that actionPerformed's combo branch
        // does not act on, so color changes only take effect when read from the combo.
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);

        JLabel seriesNameLabel = new JLabel("Legend title:");
        seriesNameTextField = new JTextField(seriesName);

        JLabel seriesOpacityLabel = new JLabel("Series opacity:");
        // The slider starts at 5 and is moved to seriesOpacityValue below, once ticks and labels
        // are set up.
        JSlider seriesOpacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 5);
        seriesOpacitySlider.setToolTipText("Set the color opacity for this series. ");

        SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
        seriesOpacitySlider.addChangeListener(sliderChangeHandler);
        seriesOpacitySlider.setMajorTickSpacing(20);
        seriesOpacitySlider.setMinorTickSpacing(5);
        seriesOpacitySlider.setPaintTicks(true);
        seriesOpacitySlider.setPaintLabels(true);
        seriesOpacitySlider.setValue(seriesOpacityValue);

        // The Series1D holds the live controls, so later reads see whatever the user has changed
        // since.
        Series1D series = new Series1D(valueComboBox, seriesNameTextField, seriesColorComboBox, seriesOpacitySlider, seriesIndex);
        seriesList.add(series);

        JPanel dataPanel = buildFormData(valueLabel, valueComboBox,
                seriesColorLabel, seriesColorComboBox, seriesNameLabel, seriesNameTextField,
                seriesOpacityLabel, seriesOpacitySlider);

        tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);

        // Select the tab just added (the last one).
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

        // Enabled from the second series on; building Series1 turns it on.
        if (seriesIndex > 0) removeSeriesButton.setEnabled(true);
        
        // Removal never lowers seriesIndex, so tab names stay distinct until settings are loaded.
        seriesIndex++;	// increment seriesIndex value

    } // buildNewFormData
    
    

    /**
     * Lays out one series tab in two columns: labels on the left anchored west, controls on the
     * right filling their cells horizontally. The opacity row spans two grid rows.
     */
    private JPanel buildFormData(
            JLabel valueLabel, JComboBox valueComboBox,
            JLabel seriesColorLabel, MyComboBox seriesColorComboBox, JLabel seriesNameLabel, JTextField seriesNameTextField,
            JLabel seriesOpacityLabel, JSlider seriesOpacitySlider) {

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;

        c.insets = new Insets(1, 1, 1, 1);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(valueLabel, c);
        panel.add(valueLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(seriesColorLabel, c);
        panel.add(seriesColorLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(seriesOpacityLabel, c);
        panel.add(seriesOpacityLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(seriesNameLabel, c);
        panel.add(seriesNameLabel);

        // Add combo boxes and text fields:
        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(valueComboBox, c);
        panel.add(valueComboBox);

        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(seriesColorComboBox, c);
        panel.add(seriesColorComboBox);

        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(seriesOpacitySlider, c);
        panel.add(seriesOpacitySlider);

        c.fill = GridBagConstraints.HORIZONTAL;      //Fill in entire cell horizontally
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(seriesNameTextField, c);
        panel.add(seriesNameTextField);

        return (panel);

    } // buildFormData

    
    /**
     * Points currentTabbedPaneIndex and the current-series fields at the selected tab's series. It
     * reads seriesList at the tab's index, so it needs the list and the tabs in the same order;
     * loadSettings switches it off while both are rebuilt.
     */
    private class ChangeHandler implements ChangeListener {
    	
    		private boolean active = true;
    		
    		public void setActive(boolean active) { this.active = active; return; }
    		
    		@Override
        public void stateChanged(ChangeEvent event) {
    			
    			if (!active) return;
    	
    			JTabbedPane source = (JTabbedPane) event.getSource();
            currentTabbedPaneIndex = source.getSelectedIndex();
            int seriesIndex = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            valueComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
        }
    }

    
    // U P D A T E   P L O T   S E T T I N G S   D A T A   V A R I A B L E S
    // The following functions read in plot settings from the GUI and assign
    // the selected settings to the respective variables which maintain all
    // plot settings:

    private void setPlotTitleFontSize() {
        // Text that is not a plain whole number, such as "36pt" or " 36" with a leading space,
        // becomes the default 36.
        try {
            String s = plotTitleFontSizeTextField.getText();
            try {
                plotTitleFontSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                plotTitleFontSize = plotTitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            plotTitleFontSize = plotTitleFontSizeDefault;
        }
    }

    private void setXPlotSize() {
        // Same rule as the font size: "900px" falls back to 900.
        try {
            String s = xPlotSizeTextField.getText();
            try {
                xPlotSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                xPlotSize = xPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            xPlotSize = xPlotSizeDefault;
        }
    }

    private void setYPlotSize() {
        // Same rule for the height: text that does not parse falls back to 700.
        try {
            String s = yPlotSizeTextField.getText();
            try {
                yPlotSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                yPlotSize = yPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            yPlotSize = yPlotSizeDefault;
        }
    }

    private void setPlotTitle() {
        // Taken as typed, including an empty title.
        plotTitle = plotTitleTextField.getText();
    }

    private void setXAxisTitle() {
        xAxisTitle = xAxisTitleTextField.getText();
    }

    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }
    
    private void setYAxisMin() {
        // Double.valueOf accepts forms such as "1e3" or "-0.5"; anything else falls back to the
        // constructor's minimum of the first value column.
        try {
            String s = yAxisMinTextField.getText();
            try {
                yAxisMin = Double.valueOf(s).doubleValue();
            } catch (NumberFormatException nfException) {
                yAxisMin = yAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            yAxisMin = yAxisMinDefault;
        }
    }

    private void setYAxisMax() {
        // Same rule as the minimum, falling back to the first value column's maximum.
        try {
            String s = yAxisMaxTextField.getText();
            try {
                yAxisMax = Double.valueOf(s).doubleValue();
            } catch (NumberFormatException nfException) {
                yAxisMax = yAxisMaxDefault;
            }
        } catch (NullPointerException npException) {
            yAxisMax = yAxisMaxDefault;
        }
    }

    private void setYAxisColFormat() {
        // Uppercases the pattern and pads a bare E with zeros: "e3" becomes "0E3", "0.00e" becomes
        // "0.00E0" and "E" becomes "0E0". Both checks look at the uppercased text before padding.
        // An empty field becomes "0", which also keeps charAt(0) from failing. The result is
        // written back into the field.
        String s = yAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) s = "0";
        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E') s = "0" + s;
        if (sb.charAt(sb.length() - 1) == 'E') s += "0";
        yAxisColFormat = s;
        yAxisColFormatTextField.setText(yAxisColFormat);
    }

    private void setYAxisRadioButton(int val) {
        // 0 for linear and 1 for logarithmic, as passed by actionPerformed.
        yAxisType = val;
    }    

    private void setLineLabelFontSize() {
        try {
            String s = lineLabelFontSizeTextField.getText();
            try {
                lineLabelFontSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                lineLabelFontSize = lineLabelFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            lineLabelFontSize = lineLabelFontSizeDefault;
        }
    }
    
    private String setSeriesName(JTextField t) {
    	// Returns the text unchanged and sets no field.
    	String seriesName = t.getText();
    	return(seriesName);
    }

    // e n d   U P D A T E   P L O T   S E T T I N G S   D A T A   V A R I A B L E S
    // -------------------------------------------------------------------

    
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Dispatches on the action command. Radio buttons use their labels and buttons the
        // commands set in the constructor, while every combo sends "comboBoxChanged", so combos
        // are told apart by accessible description.
        if (evt.getActionCommand().equals(radio1String)) {
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("yAxisRadioButton")) {
                setYAxisRadioButton(0);
            }
        }
        else if (evt.getActionCommand().equals(radio2String)) {
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("yAxisRadioButton")) {
                setYAxisRadioButton(1);
            }
        }
        else if (evt.getActionCommand().equals("addSeries")) {
            buildNewFormData();
        }

        else if (evt.getActionCommand().equals("removeSeries")) {

            // The last series is never removed; the selected tab's index is also its position in
            // seriesList.
            if (seriesList.size() > 1) {
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                seriesList.remove(indexToBeRemoved);
                // With one series left the button is disabled again.
                if (seriesList.size() > 1) removeSeriesButton.setEnabled(true); else removeSeriesButton.setEnabled(false);
            }
        }

        // Check which JComboBox fired the event, then get the new JComboBox item selected:
        // labelComboBox selects the column name of the labels of the area chart.
        // valueComboBox selects the column name of the value for the y-axis variable of the area chart.
        else if (evt.getActionCommand().equals("comboBoxChanged")) {
            String s = evt.getActionCommand();
            JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            // The label combo lists every column, so its key is looked up in the all-column map.
            if (s.equals("labelComboBox")) {
                String key = (String) cb.getSelectedItem();
                labelColIndex = mapColNameToCol2.get(key).intValue();
                System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, labelColIndex);
                if (!settingInitialValuesX) {       // keep the loaded x-axis title while loading settings
                    xAxisTitleDefault = strip(key);
                    xAxisTitle = xAxisTitleDefault;
                    xAxisTitleTextField.setText(xAxisTitle);
                }
                // Cleared after the first event so later user choices update the title again.
                settingInitialValuesX = false;
            }
            else if (s.equals("valueComboBox")) {
                // Any series' value combo lands here; the new column sets the y-axis title and
                // recomputes the range over all series.
                setValueComboBox(cb);
            }
        }

        else if (evt.getActionCommand().equals("showAreaChart")) {
        	
          // Read in all plot settings data from the GUI components and store these
        	// data in the respective setting variables:
        	setPlotTitleFontSize();
          // The fields are parsed again on every click, so typed text takes effect only now.
          setXPlotSize();
          setYPlotSize();
          setPlotTitle();
          setXAxisTitle();
          setYAxisTitle();
          setYAxisMin();
          setYAxisMax();
          setYAxisColFormat();
          setLineLabelFontSize();

       	  // Each series becomes a PlotData1D: category names from the label column and this
       	  // series' column, values from its column, and its color name, opacity and legend title.
       	  Iterator<Series1D> it = seriesList.iterator();
          List<PlotData1D> plotDataList = new ArrayList<>();
          while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            JComboBox cbx = series.getXAxisComboBox();
            String keyx = (String) cbx.getSelectedItem();
            int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();
            String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
            double[] values = tableModel.getColumnValuesAt(seriesValueColIndex);
            PlotData1D plotData = new PlotData1D(names, values);
            plotData.setSeriesColor((String) series.getSeriesColorComboBox().getSelectedItem());
            JSlider slider = series.getSeriesOpacitySlider();
            plotData.setSeriesOpacity(slider.getValue());
            String seriesName = setSeriesName(series.getSeriesNameTextField());
            plotData.setSeriesName(seriesName);
            plotDataList.add(plotData);
          }

          // Checked after the fields are read; a minimum of 5 with a maximum of 5 fails, and no
          // chart is built.
          if (yAxisMin >= yAxisMax) {
              JOptionPane.showMessageDialog(null,
            	  "The minimum y-axis value is greater" +
            	  "\nthan or equal to the maximum y-axis value." +
            	  "\n\nRe-choose appropriate values before proceeding." +
            	  "\n\n\n", "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
            	return;
          }
          
          // The chart gets the panels' current lists, or the stored ones, which may be null, when
          // no panel exists.
          if (graphLabelsPanel != null) graphLabels = graphLabelsPanel.getGraphLabels();
          if (graphMarklinesPanel != null) graphMarklines = graphMarklinesPanel.getGraphMarklines();
        	
          areaChart = new AreaChart(thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
        		  xPlotSize, yPlotSize, plotDataList,
        		  invertPlot, invertRangeAxis, yAxisType, yAxisMin, yAxisMax, 
              lineLabelFontSize, showDomainAxisGridlines, showRangeAxisGridlines, 
              showRangeAxisMinorGridlines, yAxisColFormat, graphLabels,graphMarklines);
    	
          // Initiate running of the AreaChart GUI on the GUI event-dispatching thread:
          SwingUtilities.invokeLater(new Runnable() {
        	  @Override
        	  public void run() {
        		  areaChart.createAndShowGUI();   
              }
          });
        }
        
        else if (evt.getActionCommand().equals("graphLabels")) {
        	
            // Built only on the first click, with names from the first series' value column; later
            // clicks reopen the same panel even if the columns have changed.
            if (graphLabelsPanel == null) {
                Series1D series = seriesList.get(0);
                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String) cbx.getSelectedItem();
                int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();
                String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
                graphLabelsPanel = new GraphLabelsPanel(thoth, "Category", names);
            }
            graphLabelsPanel.createAndShowGUI();
        }
        
        else if (evt.getActionCommand().equals("graphMarklines")) {
        	
        	// Built on the first click with an empty list and reopened after that.
        	if (graphMarklinesPanel == null) graphMarklinesPanel = new GraphMarklinesPanel(thoth);
        	graphMarklinesPanel.createAndShowGUI();
        }
        
        else if (evt.getActionCommand().equals("loadSettings")) {
        	
        	// The file helper is made on first use by either Load or Save and shared after that.
        	if (graphSettingsFileIO == null) {
  		       graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
  		    }
        	loadSettings();
        	// Re-enabled only after the tabs and seriesList match again.
        	changeHandler.setActive(true);
        }
        
        else if (evt.getActionCommand().equals("saveSettings")) {
        	
          if (graphSettingsFileIO == null) {
 		       graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
 		    }
        	saveSettings();
        }
        
        else if (evt.getActionCommand().equals("close")) {
            // Disposes the settings window and the last chart drawn from it, if any.
            frame.setVisible(false);
            if (areaChart != null) areaChart.dispose();
            frame.dispose();
        }

    } // actionPerformed


    // S E T   Y   A X I S   M I N   M A X
    // Determine the y-axis min and max values resulting from
    // the combined data ranges from all series listed in the
    // seriesList collection, then set the y-axis min and max
    // values to these values.
    private void setYAxisMinMax() {

        // Starts near the double extremes so the first series sets both ends; with series ranges
        // [2, 10] and [-1, 5] the result is -1 to 10.
        yAxisMin = 1.79769E308;
        yAxisMax = -1.79769E308;
        Iterator it = seriesList.iterator();
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            JComboBox cb = series.getXAxisComboBox();
            String key = (String) cb.getSelectedItem();
            int seriesValueColIndex = mapColNameToCol.get(key).intValue();
            if (tableModel.getMinColumnValueAt(seriesValueColIndex) < yAxisMin) {
                yAxisMin = tableModel.getMinColumnValueAt(seriesValueColIndex);
            }
            if (tableModel.getMaxColumnValueAt(seriesValueColIndex) > yAxisMax) {
                yAxisMax = tableModel.getMaxColumnValueAt(seriesValueColIndex);
            }
        }
        // The range is written to the fields and parsed back, so the fields and values agree. %f
        // rounds to six decimals, e.g. 1.23456789 becomes 1.234568, and it formats with the
        // root locale so the decimal separator is a point.
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
        setYAxisMin();
        setYAxisMax();
        return;

    } // setYAxisMinMax

    // S E T  V A L U E  C O M B O B O X
    private void setValueComboBox(JComboBox cb) {
        // The key is one of valueComboBoxItems, all of which are in mapColNameToCol. The
        // recomputed range overwrites any minimum and maximum typed before.
        String key = (String) cb.getSelectedItem();
        int seriesValueColIndex = mapColNameToCol.get(key).intValue();
        System.out.printf("--->valueComboBox selected item: key, index = %s, %d\n", key, seriesValueColIndex);
        yAxisTitleDefault = strip(key);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField.setText(yAxisTitle);
        setYAxisMinMax();
        return;
    } // setValueComboBox
    

    // C H E C K B O X   H A N D L E R
    private class CheckBoxHandler implements ItemListener {

        /**
         * Copies the new state of whichever box fired into its field at once, unlike the text
         * fields, which are parsed only on use.
         */
        @Override
        public void itemStateChanged(ItemEvent event) {
            if (event.getSource() == invertPlotCheckBox) {
                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            }
            else if (event.getSource() == invertRangeAxisCheckBox) {
                boolean val = invertRangeAxisCheckBox.isSelected();
                setInvertRangeAxisCheckBox(val);
            }
            else if (event.getSource() == showDomainAxisGridlinesCheckBox) {
                boolean val = showDomainAxisGridlinesCheckBox.isSelected();
                setShowDomainAxisGridlinesCheckBox(val);
            }
            else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
                boolean val = showRangeAxisGridlinesCheckBox.isSelected();
                setShowRangeAxisGridlinesCheckBox(val);
            }
            else if (event.getSource() == showRangeAxisMinorGridlinesCheckBox) {
                boolean val = showRangeAxisMinorGridlinesCheckBox.isSelected();
                setShowRangeAxisMinorGridlinesCheckBox(val);
            }
            return;
        }
    } // CheckBoxHandler

    private void setShowDomainAxisGridlinesCheckBox(boolean val) {
        showDomainAxisGridlines = val;
        return;
    }

    private void setShowRangeAxisGridlinesCheckBox(boolean val) {
        showRangeAxisGridlines = val;
        return;
    }    

    private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
        showRangeAxisMinorGridlines = val;
        return;
    }

    private void setInvertPlotCheckBox(boolean val) {
        invertPlot = val;
        return;
    }

    private void setInvertRangeAxisCheckBox(boolean val) {
        invertRangeAxis = val;
        return;
    }    

    private class SliderChangeHandler implements ChangeListener {

        /**
         * Opacity is not stored here; showAreaChart and saveSettings read each slider directly.
         */
        @Override
        public void stateChanged(ChangeEvent event) {
            JSlider source = (JSlider) event.getSource();
            if (!source.getValueIsAdjusting()) {
                source.getValue();
            }
            return;
        }
    }

    /* Create and show the area chart settings window */

    public void createAndShowGUI() {
        // Closing from the title bar disposes the window, as Close Window does.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);
        //Display the window.
        frame.pack();
        // Setting the size after pack replaces the packed size with 1100 by 780.
        frame.setSize(1100,780);

        // Place the top-left corner of this frame's window 100 pixels right of
        // and below the main GUI, then show this window:
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100,
                                       (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);
        // As the default button, Close Window is triggered by Enter.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }

    public JFrame getFrame() {
        return(frame);
    }

    /**
     * Splits on "_" and joins the pieces with spaces, with no trailing space: "flux_density"
     * becomes "flux density". The argument must not be null.
     */
    private static String strip(String s) {
        StringBuffer sb = new StringBuffer();

        RETokenizer tok = delimiters.tokenizer(s);

        while (tok.hasMore())
        {
            sb.append(tok.nextToken());
            if (tok.hasMore()) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }


} // QueryResultsAreaChart
