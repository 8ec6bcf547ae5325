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

/**
 * Settings window for a stacked bar chart of query results. Each series tab picks a numerical
 * value column, all series share one label column, and the chart is built from these settings on a
 * Bar Chart click.
 */
public class QueryResultsStackedBarChart extends JPanel implements ActionListener {

    // Local variables.
    private final boolean DEBUG = false;
    private final String plotMoniker = "stackedbar2d";
    private final String propFilePrefix = "thoth.plot.stackedbar2d";
    private final String propFileTitle = "Properties of Stacked Bar Chart";
    private static final Pattern delimiters = new Pattern("_");
    private final String[] seriesColors = ColorPalette.getNames();
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";
    private final boolean showDomainAxisGridlinesDefault = true;
    private final boolean showRangeAxisGridlinesDefault = true;
    private final boolean showRangeAxisMinorGridlinesDefault = false;
    private final boolean invertPlotDefault = false;
    private final boolean invertRangeAxisDefault = false;
    private final boolean showBarOutlineDefault = false;
    private final boolean makePlot3DDefault = false;
    private final int plotTitleFontSizeDefault = 36;
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    private final int barLabelFontSizeDefault = 18;
    private final int seriesColorIndexDefault = 0;
    private final int yAxisTypeDefault = 0;
    private final String plotTitleDefault = "Plot title";
    private final String seriesNameDefault = "Series";
    private final String yAxisColFormatDefault = "0.00E00";                             // Default format for y-axis labels
    private int labelColIndexDefault = 0;
    private boolean settingInitialValuesX = false;
    private boolean showDomainAxisGridlines;
    private boolean showRangeAxisGridlines;
    private boolean showRangeAxisMinorGridlines;
    private boolean invertPlot;
    private boolean invertRangeAxis;
    private boolean showBarOutline;
    private boolean makePlot3D;
    private int currentTabbedPaneIndex;
    private int numberOfColumns;
    private int seriesIndex;
    private int plotTitleFontSize;
    private int xPlotSize;
    private int yPlotSize;
    private int barLabelFontSize;
    private int yAxisType;
    private int seriesValueColIndexDefault;
    private int labelColIndex;
    private double yAxisMinDefault;
    private double yAxisMaxDefault;
    private double yAxisMin;
    private double yAxisMax;
    private String plotTitle;
    private String labelColNameDefault;
    private String valueColNameDefault;
    private String xAxisTitle;
    private String yAxisTitle;
    private String xAxisTitleDefault;
    private String yAxisTitleDefault;
    private String xAxisColNameDefault;
    private String yAxisColNameDefault;
    private String yAxisColFormat;
    private String seriesColor;
    private String valueComboBoxItems[];
    private String columnNames[];
    private JOptionPane helpDialog;
    private JTextField plotTitleTextField;
    private JTextField plotTitleFontSizeTextField;
    private JTextField xPlotSizeTextField;
    private JTextField yPlotSizeTextField;
    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;
    private JTextField yAxisMinTextField;
    private JTextField yAxisMaxTextField;
    private JTextField barLabelFontSizeTextField;
    private JTextField seriesNameTextField;
    private JTextField yAxisColFormatTextField;
    private JCheckBox showDomainAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisMinorGridlinesCheckBox;
    private JCheckBox invertPlotCheckBox;
    private JCheckBox invertRangeAxisCheckBox;
    private JCheckBox showBarOutlineCheckBox;
    private JCheckBox makePlot3DCheckBox;
    private JComboBox labelComboBox;
    private JComboBox valueComboBox;
    private MyComboBox seriesColorComboBox;
    /**
     * The first pair of maps covers only visible numerical columns, for the value combos. The pair
     * ending in 2 covers every column, for the label combo.
     */
    private Map<String, Integer> mapColNameToCol;
    private Map<String, Integer> mapColNameToComboBoxIndex;
    private Map<String, Integer> mapColNameToCol2;
    private Map<String, Integer> mapColNameToComboBoxIndex2;
    /**
     * One Series1D per tab, in tab order.
     */
    private List<Series1D> seriesList = new ArrayList<Series1D>();
    private JPanel buttonPanel;
    private JPanel buttonPanel2;
    private GridLayout buttonPanelLayout;
    private GridLayout buttonPanelLayout2;
    private JButton removeSeriesButton;                                     // Button to remove edit panel for a series from tabbedPaneComponent
    private JButton closeButton;                                            // --"Close" button
    private JRadioButton yAxisRadio1;
    private JRadioButton yAxisRadio2;
    private QueryDatabase tableModel;
    private JFrame frame;
    private StackedBarChart barChart;
    private JTabbedPane tabbedPane;
    private ChangeHandler changeHandler;
    private Thoth thoth;
    private ThothPanel thothPanel;
    private List<GraphLabel> graphLabels = null;
    private List<GraphMarkline> graphMarklines = null;
    private GraphLabelsPanel graphLabelsPanel = null;
    private GraphMarklinesPanel graphMarklinesPanel = null;
    private GraphSettingsFileIO graphSettingsFileIO = null;

    /**
     * Builds every control from the table's columns. The frame is created here but only shown by
     * createAndShowGUI.
     */
    public QueryResultsStackedBarChart(Thoth t, QueryDatabase qd) {

        int xFirst = -1;
        int yFirst = -1;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        int numIndices;
        int numIndices2;

        // Get main GUI reference and table model.
        thoth = t;
        thothPanel = thoth.getThothPanel();
        tableModel = qd;

        // Construct a panel for plot-settings buttons.
        buttonPanel = new JPanel();
        buttonPanelLayout = new GridLayout(3, 4, 20, 1);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel buttonPanelX = new JPanel();
        GridLayout buttonPanelLayoutX = new GridLayout(2, 2, 5, 5);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("X-Axis Parameters"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel buttonPanelY = new JPanel();
        GridLayout buttonPanelLayoutY = new GridLayout(8, 2, 1, 1);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Y-Axis Parameters"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel buttonPanelData = new JPanel();
        GridLayout buttonPanelLayoutData = new GridLayout(2, 2, 1, 1);
        buttonPanelData.setLayout(buttonPanelLayoutData);
        buttonPanelData.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Bar Labels"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // ---------------- Row 1 -----------------
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        // Mini-panel for plot title font size.
        JPanel miniPanel = new JPanel();
        GridLayout miniPanelLayout = new GridLayout(2, 1, 10, 10);
        JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        miniPanel.add(plotTitleFontSizeLabel);
        plotTitleFontSize = plotTitleFontSizeDefault;
        plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
        miniPanel.add(plotTitleFontSizeTextField);
        buttonPanel.add(miniPanel);

        // Mini-panel for invert-plot checkbox.
        JPanel miniPanel2 = new JPanel();
        GridLayout miniPanelLayout2 = new GridLayout(2, 1, 10, 10);
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        miniPanel2.add(invertPlotLabel);
        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        CheckBoxHandler handler = new CheckBoxHandler();
        invertPlotCheckBox.addItemListener(handler);
        if (invertPlot) {
            invertPlotCheckBox.setSelected(true);
        } else {
            invertPlotCheckBox.setSelected(false);
        }
        miniPanel2.add(invertPlotCheckBox);
        buttonPanel.add(miniPanel2);

        // ---------------- Row 2 -----------------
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
        JLabel showBarOutlineLabel = new JLabel("Outline histogram bars?");
        buttonPanel.add(showBarOutlineLabel);
        showBarOutline = showBarOutlineDefault;
        showBarOutlineCheckBox = new JCheckBox("");
        showBarOutlineCheckBox.setToolTipText("Draw thin black line around each histogram bar (readily apparent for non-black series colors).");
        showBarOutlineCheckBox.addItemListener(handler);
        if (showBarOutline) {
            showBarOutlineCheckBox.setSelected(true);
        } else {
            showBarOutlineCheckBox.setSelected(false);
        }
        buttonPanel.add(showBarOutlineCheckBox);

        // ---------------- Row 3 -----------------
        JLabel makePlot3DLabel = new JLabel("Show 3-D bars?");
        buttonPanel.add(makePlot3DLabel);
        makePlot3D = makePlot3DDefault;
        makePlot3DCheckBox = new JCheckBox("");
        makePlot3DCheckBox.addItemListener(handler);
        if (makePlot3D) {
            makePlot3DCheckBox.setSelected(true);
        } else {
            makePlot3DCheckBox.setSelected(false);
        }
        buttonPanel.add(makePlot3DCheckBox);

        // Extract the table headers (column names).
        columnNames = tableModel.getColumnNames();
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();
        numberOfColumns = tableModel.getColumnCount();

        // Map the numerical (y-axis) column names to column indices and
        // vice versa via Hashtables.  Mapping for both the x-axis and
        // y-axis combo boxes.  Important: The combo box indices will be
        // shifted if there are non-y-axis values (e.g., a string column
        // that is initially invisible) above it.
        mapColNameToCol = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
        mapColNameToCol2 = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>();
        // j counts only visible (flag 0) numerical columns and gives their positions in the value
        // combo. k counts every column, so a label-combo position always equals the column index.
        // Example: columns A (string), B (number), C (number) give label positions 0, 1, 2 and
        // value positions 0, 1 for B and C.
        int j = 0;
        int k = 0;
        for (int i = 0; i < numberOfColumns; i++) {
            int columnType = columnTypes[i];
            mapColNameToComboBoxIndex2.put(columnNames[i], k);
            mapColNameToCol2.put(columnNames[i], i);
            // Set on the first pass, so the default label column is always column 0 when the table
            // has any column.
            if (xFirst == -1) {
                xFirst = i;
                xFirstColumnName = columnNames[i];
            }
            k++;
            if (columnFlags[i] == 0) {
                // isColumnTypeNumerical is called with i + 1, while every map stores the 0-based
                // i.
                if (tableModel.isColumnTypeNumerical(i + 1)) {
                    mapColNameToComboBoxIndex.put(columnNames[i], j);
                    mapColNameToCol.put(columnNames[i], i);
                    // yFirst stays -1 if there is no visible numerical column, and the y-axis
                    // defaults below read column yFirst.
                    if (yFirst == -1) {
                        yFirst = i;
                        yFirstColumnName = columnNames[i];
                    }
                    j++;
                }
            }
        }
        numIndices = j;
        numIndices2 = k;

        // Set the default (initial) label column index and the default value column index.
        labelColIndexDefault = xFirst;
        seriesValueColIndexDefault = yFirst;

        // Load the combo-box items for choosing the x-axis and y-axis column names.
        String[] labelComboBoxItems = new String[numIndices2];
        Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
        for (String key : keys2) {
            labelComboBoxItems[mapColNameToComboBoxIndex2.get(key).intValue()] = key;
        }
        valueComboBoxItems = new String[numIndices];
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for (String key : keys) {
            valueComboBoxItems[mapColNameToComboBoxIndex.get(key).intValue()] = key;
        }

        // Construct a text field to set the x-axis title (i.e., x-axis label) for
        // the plot.
        JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
        buttonPanelX.add(xAxisTitleLabel);
        xAxisColNameDefault = xFirstColumnName;
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);

        // Construct a text field to set the y-axis title (i.e., y-axis label) for
        // the plot.
        JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);
        yAxisColNameDefault = yFirstColumnName;
        yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);

        // Construct a combo box containing the column names for the label column.
        labelComboBox = new JComboBox(labelComboBoxItems);
        labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
        labelColIndex = labelColIndexDefault;
        // This works as a combo index because label-combo positions equal column indices. The
        // listener is added afterwards, so this first selection fires no event.
        labelComboBox.setSelectedIndex(labelColIndex);
        labelComboBox.addActionListener(this);
        JLabel labelLabel = new JLabel("Labels:");
        buttonPanelData.add(labelLabel);
        buttonPanelData.add(labelComboBox);

        // Construct an input field to control the bar-label font size for the plot.
        JLabel barLabelFontSizeLabel = new JLabel("Bar-label font size:");
        buttonPanelData.add(barLabelFontSizeLabel);
        barLabelFontSize = barLabelFontSizeDefault;
        barLabelFontSizeTextField = new JTextField(String.format("%d", barLabelFontSize), 5);
        buttonPanelData.add(barLabelFontSizeTextField);

        // Set the y-axis minimum and maximum.
        labelColNameDefault = xFirstColumnName;
        valueColNameDefault = yFirstColumnName;
        // The first y range covers only the first value column. Choosing a value column later
        // recomputes it over all series, with the maxima summed.
        Double ymin = tableModel.getMinColumnValueAt(yFirst);
        Double ymax = tableModel.getMaxColumnValueAt(yFirst);
        yAxisMinDefault = ymin.doubleValue();
        yAxisMaxDefault = ymax.doubleValue();
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;

        // Construct an input field to control the minimum y-axis limit for the plot.
        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);
        buttonPanelY.add(yAxisMinTextField);
        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);
        buttonPanelY.add(yAxisMaxTextField);

        // Construct an input field to control the number format of the y-axis labels.
        // Let the initial setting be "0.00E00".
        JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);
        yAxisColFormat = yAxisColFormatDefault;
        yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
        buttonPanelY.add(yAxisColFormatTextField);

        // Add radio buttons to set the y-axis rendering.
        JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisRadioLabel);
        yAxisRadio1 = new JRadioButton(radio1String);
        yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio1.setActionCommand(radio1String);
        yAxisRadio1.addActionListener(this);
        yAxisRadio2 = new JRadioButton(radio2String);
        yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio2.setActionCommand(radio2String);
        yAxisRadio2.addActionListener(this);
        yAxisType = yAxisTypeDefault;
        if (yAxisType == 0) {
            yAxisRadio1.setSelected(true);
        } else {
            yAxisRadio2.setSelected(true);
        }
        ButtonGroup yAxisRadioGroup = new ButtonGroup();
        yAxisRadioGroup.add(yAxisRadio1);
        yAxisRadioGroup.add(yAxisRadio2);
        JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        yAxisRadioPanel.add(yAxisRadio1);
        yAxisRadioPanel.add(yAxisRadio2);
        buttonPanelY.add(yAxisRadioPanel);

        // Add a checkbox for displaying major gridlines on the x axis of the plot.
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

        // Add a checkbox for inverting the y axis of the plot.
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

        // Add a checkbox for displaying major gridlines on the y axis of the plot.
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

        // Add a checkbox for displaying minor gridlines on the y axis of the plot.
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

        // Construct a second panel for plot-settings buttons.  Set a
        // one-row panel with eight columns.
        buttonPanel2 = new JPanel();
        buttonPanelLayout2 = new GridLayout(1, 8, 1, 1);
        buttonPanel2.setLayout(buttonPanelLayout2);

        // Construct the button to save plot settings to a file.
        JButton saveSettingsButton = new JButton("Save Settings");
        saveSettingsButton.setActionCommand("saveSettings");
        saveSettingsButton.addActionListener(this);
        buttonPanel2.add(saveSettingsButton);

        // Construct the button to load plot settings from a file.
        JButton loadSettingsButton = new JButton("Load Settings");
        loadSettingsButton.setActionCommand("loadSettings");
        loadSettingsButton.addActionListener(this);
        buttonPanel2.add(loadSettingsButton);

        // Construct the button to activate the pop-up window to specify labels
        // for a graph.
        JButton graphLabelsButton = new JButton("Graph Labels");
        graphLabelsButton.setActionCommand("graphLabels");
        graphLabelsButton.addActionListener(this);
        buttonPanel2.add(graphLabelsButton);

        // Construct the button to activate the pop-up window that allows the
        // placement of labels next to a given line on a plot.
        JButton graphMarklinesButton = new JButton("Graph Marklines");
        graphMarklinesButton.setActionCommand("graphMarklines");
        graphMarklinesButton.addActionListener(this);
        buttonPanel2.add(graphMarklinesButton);

        // Construct the button to add series to a graph.
        JButton addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);
        // Construct the button to remove series from a graph (should be
        // disabled if only one series exists).
        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Starts disabled because only the first series exists at this point.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

        // Construct the button to show the bar chart.
        JButton barChartButton = new JButton("Bar Chart");
        barChartButton.setActionCommand("showBarChart");
        barChartButton.addActionListener(this);
        buttonPanel2.add(barChartButton);

        // Construct the close button.
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        // Construct a tabbed-pane component for series tabs.  The first series is
        // series 0.
        seriesIndex = 0;
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Bar Values"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);

        // Construct the data panel (a form for a Series1D object)
        // with the specified default series values.
        buildNewFormData();

        // Rows from the top: bar labels, series tabs (three rows), the x and y panels side by
        // side, plot parameters (two rows), then the button row.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelData, c);
        add(buttonPanelData);

        c.fill = GridBagConstraints.HORIZONTAL;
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

        c.fill = GridBagConstraints.HORIZONTAL;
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

        // Set up the main JFrame for the GUI.
        frame = new JFrame("Stacked Bar Chart of Query Results");
    }

    // Setup and initialize the bar chart values from the settings of a previous bar chart.
    // The current plot-panel settings will be overridden by the new panel settings.
    private void loadSettings() {

        // Loop through the list of plot settings in order to reconstruct them for the
        // current plot.  Use the plot properties file (graph panel settings) created via
        // saveSettings().
        settingInitialValuesX = true;
        // Rebuilding the tabs fires tab-change events while seriesList is being replaced. The
        // handler looks up seriesList by tab position, so it stays off until actionPerformed turns
        // it back on after this method returns. The flag set on the line above keeps the
        // label-combo event fired further down from overwriting the loaded x-axis title.
        changeHandler.setActive(false);  // De-activates the ChangeHandler for plot tabs
        Properties properties = graphSettingsFileIO.readSettings();
        GraphSettings graphSettings = new GraphSettings(properties);

        tabbedPane.removeAll();    // Remove all plot-value tabs from the previous plot panel
        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
        xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
        yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
        invertPlot = graphSettings.getGraphSetting("invertPlot", invertPlotDefault);
        invertRangeAxis = graphSettings.getGraphSetting("invertRangeAxis", invertRangeAxisDefault);
        showBarOutline = graphSettings.getGraphSetting("showBarOutline", showBarOutlineDefault);
        makePlot3D = graphSettings.getGraphSetting("makePlot3D", makePlot3DDefault);
        xAxisTitle = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
        yAxisTitle = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
        yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat", yAxisColFormatDefault);
        barLabelFontSize = graphSettings.getGraphSetting("barLabelFontSize", barLabelFontSizeDefault);
        yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
        yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);
        yAxisType = graphSettings.getGraphSetting("yAxisType", yAxisTypeDefault);
        showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
        showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
        showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
        // The saved column index is used directly as a label-combo index, which holds because
        // label positions equal column indices. An index out of range falls back to the default.
        labelColIndex = graphSettings.getGraphSetting("labelColIndex", labelColIndexDefault);
        if (labelColIndex < 0 || labelColIndex >= labelComboBox.getItemCount()) {
            labelColIndex = labelColIndexDefault;
        }

        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        xPlotSizeTextField.setText(String.format("%d", xPlotSize));
        yPlotSizeTextField.setText(String.format("%d", yPlotSize));
        invertPlotCheckBox.setSelected(invertPlot);
        invertRangeAxisCheckBox.setSelected(invertRangeAxis);
        showBarOutlineCheckBox.setSelected(showBarOutline);
        makePlot3DCheckBox.setSelected(makePlot3D);
        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);
        yAxisColFormatTextField.setText(yAxisColFormat);
        barLabelFontSizeTextField.setText(String.format("%d", barLabelFontSize));
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
        showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
        showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
        showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);
        // This fires an action event; the flag set at the start of this method keeps that event
        // from replacing the loaded x-axis title.
        labelComboBox.setSelectedIndex(labelColIndex);
        if (yAxisType == 0) {
            yAxisRadio1.setSelected(true);
        } else {
            yAxisRadio2.setSelected(true);
        }

        // Loop over each series in the new graph, creating a new tab for each series.
        System.out.printf("Calling unpackSeriesAttributes...\n");
        unpackSeriesAttributes(properties, graphSettings);

        // Now try to re-set any graph labels for the plot panel.  The labels are already
        // contained in a List object (graphLabels) read from a graph-settings file.  If
        // the list object is non-null, then thoth will try to reconstruct the
        // corresponding GraphLabelsPanel object (graphLabelsPanel) for this plot panel.
        System.out.printf("Getting graph labels...\n");
        graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);
        String keyx;
        if (graphLabels != null) {
            // Same pairing as the Graph Labels button: the first series and the label column
            // supply the category names.
            Series1D series = (Series1D) seriesList.get(0);
            JComboBox cbx = series.getXAxisComboBox();
            keyx = (String) cbx.getSelectedItem();
            int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();
            String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
            graphLabelsPanel = new GraphLabelsPanel(thoth, "Category", graphLabels, names);
        } else {
            if (graphLabelsPanel != null) {
                graphLabelsPanel = null;
            }
        }

        // Now try to re-set any graph markllines for the plot panel.  The marklines are
        // already contained in a List object (graphMarklines) read from a graph-settings
        // file.  If the list object is non-null, then thoth will try to reconstruct the
        // corresponding GraphMarklinesPanel object (graphMarklinesPanel) for this plot panel.
        graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);
        if (graphMarklines != null) {
            graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
        } else {
            if (graphMarklinesPanel != null) {
                graphMarklinesPanel = null;
            }
        }
    }

    // Obtain the attributes of each series from a successful property lookup.
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
        // Replaces the list outright and restarts the counter at 0, so the loaded series get tabs
        // Series0, Series1 and so on, in file order. The caller has already cleared the tabs.
        seriesList = new ArrayList<Series1D>();

        int thisSeriesIndex;
        boolean done = false;
        seriesIndex = 0;
        removeSeriesButton.setEnabled(false);
        while (!done) {
            thisSeriesIndex = seriesIndex + 1;
            // Series keys are numbered from 1 and read until the first number that lacks any of
            // its three keys. A series after such a gap is ignored. Example: keys for series 1, 2
            // and 4 load two tabs.
            if (properties.getProperty("seriesValueColIndex" + thisSeriesIndex) != null &&
                    properties.getProperty("seriesColorIndex" + thisSeriesIndex) != null &&
                    properties.getProperty("seriesName" + thisSeriesIndex) != null) {

                // Create a new series tab.
                int seriesValueColIndex = graphSettings.getGraphSetting("seriesValueColIndex" + thisSeriesIndex, seriesValueColIndexDefault);
                int seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + thisSeriesIndex, seriesColorIndexDefault);
                String seriesName = graphSettings.getGraphSetting("seriesName" + thisSeriesIndex, seriesNameDefault);
                buildNewFormData(seriesValueColIndex, seriesColorIndex, seriesName);
            } else {

                // We're finished looping through all the series properties.
                done = true;
            }
        }
    }

    // Save all plot settings to a file.
    private void saveSettings() {
        int seriesValueColIndex;
        int seriesColorIndex;
        String seriesValueColIndexPropertyName;
        String seriesColorIndexPropertyName;
        String seriesNamePropertyName;
        String seriesName;

        // Extract the values from the input fields if they haven't already
        // been set.
        setPlotTitleFontSize();
        // The text fields are read only on save and on Bar Chart, so values typed since the last
        // read are picked up here. Unparsable numbers fall back to their defaults before being
        // written.
        setXPlotSize();
        setYPlotSize();
        setPlotTitle();
        setXAxisTitle();
        setYAxisTitle();
        setYAxisMin();
        setYAxisMax();
        setYAxisColFormat();
        setBarLabelFontSize();

        // Load plot parameters into a GraphSettings object and then contruct the
        // program properties from this object.
        GraphSettings graphSettings = new GraphSettings();
        graphSettings.setGraphSetting("plotTitle", plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize", xPlotSize);
        graphSettings.setGraphSetting("yPlotSize", yPlotSize);
        graphSettings.setGraphSetting("invertPlot", invertPlot);
        graphSettings.setGraphSetting("invertRangeAxis", invertRangeAxis);
        graphSettings.setGraphSetting("showBarOutline", showBarOutline);
        graphSettings.setGraphSetting("makePlot3D", makePlot3D);
        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
        graphSettings.setGraphSetting("yAxisColFormat", yAxisColFormat);
        graphSettings.setGraphSetting("barLabelFontSize", barLabelFontSize);
        graphSettings.setGraphSetting("yAxisMin", yAxisMin);
        graphSettings.setGraphSetting("yAxisMax", yAxisMax);
        graphSettings.setGraphSetting("yAxisType", yAxisType);
        graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);
        graphSettings.setGraphSetting("labelColIndex", labelColIndex);

        // Save series attributes, saving the value column name, series color,
        // and series name for each series/tab.
        Iterator it = seriesList.iterator();
        // Series are numbered from 1 in tab order, matching the keys unpackSeriesAttributes reads.
        int seriesNum = 1;
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            // Stored as a table column index, not a combo position, so the file matches what
            // buildNewFormData expects; it maps the index back by column name.
            seriesValueColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem()).intValue();
            seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            seriesName = series.getSeriesNameTextField().getText();

            // Set each series property.
            seriesValueColIndexPropertyName = "seriesValueColIndex" + seriesNum;
            graphSettings.setGraphSetting(seriesValueColIndexPropertyName, seriesValueColIndex);
            seriesColorIndexPropertyName = "seriesColorIndex" + seriesNum;
            graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);
            seriesNamePropertyName = "seriesName" + seriesNum;
            graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);
            seriesNum++;
        }

        // Obtain the Properties object that contains all the plot settings.  This
        // graph-settings properties list will be used to save both plot panel
        // settings and any existing label and marklines attributes.
        Properties properties = graphSettings.getProperties();

        // Fetch the current graph labels and marklines from their panels, if any.
        if (graphLabelsPanel != null) {
            graphLabels = graphLabelsPanel.getGraphLabels();
        }
        if (graphMarklinesPanel != null) {
            graphMarklines = graphMarklinesPanel.getGraphMarklines();
        }

        // If available (i.e., graphLabels was non-null after the last click on
        // the "Save Settings" button), add graph labels metadata to the graph-settings
        // properties list.
        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);

        // If available (i.e., graphMarklines was non-null after the last click on
        // the "Save Settings" button), add graph markllines metadata to the
        // graph-settings properties list.
        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);

        // Write all the plot panel settings, including those for labels and marklines,
        // with graphSettingsFileIO.writeSettings().
        graphSettingsFileIO.writeSettings(properties);
    }

    // Build initial form data (the tabbed pane).
    // The series name will be "SeriesX," where X is an integer (starting with 0)
    // that indicates the series tab.
    private void buildNewFormData() {
        int seriesValueColIndex = seriesValueColIndexDefault;
        int seriesColorIndex = seriesColorIndexDefault;
        String seriesName = seriesNameDefault + String.format("%d", seriesIndex);
        buildNewFormData(seriesValueColIndex, seriesColorIndex, seriesName);
    }

    // Build new form data (the tabbed pane)
    // with the specified series values.
    private void buildNewFormData(int seriesValueColIndex, int seriesColorIndex, String seriesName) {
        // seriesIndex counts the series built since the last load, and removal never lowers it, so
        // a tab title is never reused within that span.
        int labelIndex = seriesIndex;
        JLabel valueLabel;
        JLabel seriesColorLabel;
        JLabel seriesNameLabel;
        valueLabel = new JLabel("Values:");
        valueComboBox = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
        // Default and saved value indices are table column indices. They are mapped by column name
        // to a position in the value combo, which leaves out non-numerical and flagged columns; a
        // saved index out of range or not in that combo falls back to the default.
        // The selection is made before the listener is added, so building a tab does not reset the
        // y-axis title or limits.
        Integer valuePosition = (seriesValueColIndex >= 0 && seriesValueColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]) : null;
        if (valuePosition == null) {
            valuePosition = mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndexDefault]);
        }
        valueComboBox.setSelectedIndex(valuePosition.intValue());
        valueComboBox.addActionListener(this);

        // Construct a combo box containing the different available colors
        // for plotting the data.
        seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        // The listener is attached before the selection, so the selection fires an event. Its
        // accessible description, "seriesColorComboBox" plus a number, matches no branch in
        // actionPerformed, so the event has no effect.
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);

        // Construct a text field containing the name of the series.
        seriesNameLabel = new JLabel("Legend title:");
        seriesNameTextField = new JTextField(seriesName);

        //Construct a Series1D object and add it to seriesList.
        Series1D series = new Series1D(valueComboBox, seriesNameTextField, seriesColorComboBox, seriesIndex);
        // The series must be in seriesList before its tab is added. Adding the first tab selects
        // it, and the change handler then reads seriesList at the selected tab index.
        seriesList.add(series);

        // Collect the above view components into a single view panel.
        JPanel dataPanel = buildFormData(
                valueLabel, valueComboBox, seriesColorLabel,
                seriesColorComboBox, seriesNameLabel, seriesNameTextField);

        // Add the panel to the corresponding tab pane and set the
        // current pane to this new one.
        tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        // The remove button turns on once a second series exists; removal turns it off again when
        // only one is left.
        if (seriesIndex > 0) {
            removeSeriesButton.setEnabled(true);
        }
        seriesIndex++;
    }

    // Build form data with the specified series values.
    private JPanel buildFormData(
            JLabel valueLabel, JComboBox valueComboBox,
            JLabel seriesColorLabel, MyComboBox seriesColorComboBox,
            JLabel seriesNameLabel, JTextField seriesNameTextField) {

        // Collect the above view components into a single view panel.
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));                   // Scale the display
        GridLayout panelLayout = new GridLayout(3, 2, 1, 1);
        panel.setLayout(panelLayout);
        panel.add(valueLabel);
        panel.add(valueComboBox);
        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);
        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);

        return panel;
    }

    // The following private class listens for selections of tabs (i.e.,
    // series tabs) in the GUI and updates a few fields with the
    // values from the currently selected tab.
    private class ChangeHandler implements ChangeListener {
        /**
         * Turned off while loadSettings rebuilds the tabs, because tab count and seriesList differ
         * during the rebuild.
         */
        private boolean active = true; // Default is active.

        public void setActive(boolean isActive) {
            active = isActive;
        }

        public void stateChanged(ChangeEvent event) {
            if (!active) {
                return;
            }
            JTabbedPane source = (JTabbedPane) event.getSource();
            // Tab position doubles as the seriesList index, which holds because adding and
            // removing keep both in step.
            currentTabbedPaneIndex = source.getSelectedIndex();
            int seriesIndex = ((Series1D) seriesList.get(currentTabbedPaneIndex)).getSeriesIndex();
            // Points the shared combo and text-field fields at the selected tab's widgets;
            // buildNewFormData last left them on the newest tab.
            valueComboBox = ((Series1D) seriesList.get(currentTabbedPaneIndex)).getXAxisComboBox();
            seriesColorComboBox = ((Series1D) seriesList.get(currentTabbedPaneIndex)).getSeriesColorComboBox();
            seriesNameTextField = ((Series1D) seriesList.get(currentTabbedPaneIndex)).getSeriesNameTextField();
        }
    }

    // Set the font size for the plot title.
    private void setPlotTitleFontSize() {
        try {
            String s = plotTitleFontSizeTextField.getText();
            try {
                // Integer.valueOf rejects "12.5", "", text with spaces and values beyond int
                // range. All of these fall back to the default, not to the previous value. The
                // other integer fields follow the same rule.
                plotTitleFontSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                plotTitleFontSize = plotTitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            plotTitleFontSize = plotTitleFontSizeDefault;
        }
    }

    // Set the x plot-size for the plot.
    private void setXPlotSize() {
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

    // Set the y plot-size for the plot.
    private void setYPlotSize() {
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

    // Set the title for the plot.
    private void setPlotTitle() {
        plotTitle = plotTitleTextField.getText();
    }

    // Set the title for the x axis of the plot.
    private void setXAxisTitle() {
        xAxisTitle = xAxisTitleTextField.getText();
    }

    // Set the title for the y axis of the plot.
    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }

    // Set the minimum y-axis limit for the plot.
    private void setYAxisMin() {
        try {
            String s = yAxisMinTextField.getText();
            try {
                // Double.valueOf accepts surrounding spaces and exponent forms such as "1e3".
                // Anything else falls back to the minimum computed from the data, not the last
                // value typed.
                yAxisMin = Double.valueOf(s).doubleValue();
            } catch (NumberFormatException nfException) {
                yAxisMin = yAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            yAxisMin = yAxisMinDefault;
        }
    }

    // Set the maximum y-axis limit for the plot.
    private void setYAxisMax() {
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

    // Set the numeric format for tick labels on the y axis.
    private void setYAxisColFormat() {
        String s = yAxisColFormatTextField.getText().toUpperCase();
        // An empty field becomes "0", which also gives charAt(0) below a character to read.
        if (s.equals("")) {
            s = "0";  // Format for default y axis labels
        }
        StringBuffer sb = new StringBuffer(s);
        // sb holds the text before any prefix is added, so both checks look at the user's own
        // text. Example: "e" becomes "E", then "0E", then "0E0"; "e3" becomes "0E3"; "0.0e"
        // becomes "0.0E0".
        if (sb.charAt(0) == 'E') {
            s = "0" + s;
        }
        if (sb.charAt(sb.length() - 1) == 'E') {
            s = s + "0";
        }
        yAxisColFormat = s;
        // The adjusted format is written back so the field shows what the chart will use.
        yAxisColFormatTextField.setText(yAxisColFormat);
    }

    // Set the y-axis type to linear or logarithmic.
    private void setYAxisRadioButton(int val) {
        yAxisType = val;
    }

    // Set the font size for the bar labels.
    private void setBarLabelFontSize() {
        try {
            String s = barLabelFontSizeTextField.getText();
            try {
                barLabelFontSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                barLabelFontSize = barLabelFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            barLabelFontSize = barLabelFontSizeDefault;
        }
    }

    // Set the name of the current series.
    private String setSeriesName(JTextField t) {
        // Returns the text unchanged, so an empty name stays empty.
        String seriesName = t.getText();
        return seriesName;
    }

    // The following method handles a multitude of events that
    // possibly could arise from use of the plot-settings pop-up GUI.
    public void actionPerformed(ActionEvent evt) {

        String s;
        String key;
        String seriesName;
        JComboBox cb;
        JRadioButton jrb;

        // Both radio buttons share one accessible description, so the action command tells them
        // apart: 0 is linear, 1 is logarithmic.
        if ((evt.getActionCommand()).equals(radio1String)) {
            jrb = (JRadioButton) evt.getSource();
            s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("yAxisRadioButton")) {
                setYAxisRadioButton(0);
            }
        } else if ((evt.getActionCommand()).equals(radio2String)) {
            jrb = (JRadioButton) evt.getSource();
            s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("yAxisRadioButton")) {
                setYAxisRadioButton(1);
            }
        } else if ((evt.getActionCommand()).equals("addSeries")) {
            buildNewFormData();
        } else if ((evt.getActionCommand()).equals("removeSeries")) {
            // At least one series always remains; the button is disabled at one series, and this
            // size check enforces the same rule.
            if (seriesList.size() > 1) {
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                // The tab and the seriesList entry are removed at the same index, so tab position
                // keeps matching list position. The change handler, saving and the chart loop all
                // rely on that.
                seriesList.remove(indexToBeRemoved);
                if (seriesList.size() > 1) {
                    removeSeriesButton.setEnabled(true);
                } else {
                    removeSeriesButton.setEnabled(false);
                }
            }
        } else if ((evt.getActionCommand()).equals("comboBoxChanged")) {
            // "comboBoxChanged" is the default action command of every JComboBox here, so the
            // accessible description set at construction decides which combo fired.
            s = evt.getActionCommand();
            cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("labelComboBox")) {
                key = (String) cb.getSelectedItem();
                // The label combo lists every column name, so this map gives a column index for
                // any choice.
                labelColIndex = mapColNameToCol2.get(key).intValue();
                // A loaded settings file sets this flag before it selects the label column.
                // JComboBox.setSelectedIndex fires an action event even when the item does not
                // change, so the saved x-axis title survives that one event. Any label-combo event
                // clears the flag, so only the first event after a load is skipped.
                if (!settingInitialValuesX) {
                    xAxisTitleDefault = strip(key);
                    xAxisTitle = xAxisTitleDefault;
                    xAxisTitleTextField.setText(xAxisTitle);
                }
                settingInitialValuesX = false;
            } else if (s.equals("valueComboBox")) {
                setValueComboBox(cb);
            }
        } else if ((evt.getActionCommand()).equals("showBarChart")) {

            // Extract the values from the input fields if they haven't already
            // been set.
            setPlotTitleFontSize();
            setXPlotSize();
            setYPlotSize();
            setPlotTitle();
            setXAxisTitle();
            setYAxisTitle();
            setYAxisMin();
            setYAxisMax();
            setYAxisColFormat();
            setBarLabelFontSize();

            // Construct a list of object (of type PlotData1D) for each series
            // to be plotted and fills the list with the plot data.  Note: The
            // seriesList object is a list of the user-specified series to be
            // plotted.  The user specifies which actual data to plot and how it
            // is to be plotted via the tabbed panes in the GUI.
            Iterator it = seriesList.iterator();
            PlotData1D plotData;
            List<PlotData1D> plotDataList = new ArrayList<PlotData1D>();
            while (it.hasNext()) {
                Series1D series = (Series1D) it.next();

                // Determine what data the user wishes to plot (i.e., which column)
                // and fill a plotData object with the appropriate data.
                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String) cbx.getSelectedItem();
                int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();
                String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
                double[] values = tableModel.getColumnValuesAt(seriesValueColIndex);

                // Load the bar labels and values to be plotted into a PlotData1D object.
                plotData = new PlotData1D(names, values);
                plotData.setSeriesColor((String) series.getSeriesColorComboBox().getSelectedItem());
                seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);
                plotDataList.add(plotData);
            }

            // Check to make sure that the specified minimum y-axis limit is
            // less than the specified maximum y-axis limit.
            if (yAxisMin >= yAxisMax) {
                // Equal limits also stop here, for example 5 and 5. No chart is built and no
                // setting changes.
                JOptionPane.showMessageDialog(null,
                        "The minimum y-axis value is greater\nthan or equal to the maximum y-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n",
                        "Error in Plot Settings Dialog",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Get a reference to the (most recent) labels panel object
            // so that a user-defined treatment of graph labels can be
            // carried through and applied to the current plot panel's attributes.
            if (graphLabelsPanel != null) {
                // graphLabels is refreshed from the labels panel here and on Save Settings.
                graphLabels = graphLabelsPanel.getGraphLabels();
            }

            // As above, get a reference to the (most recent) marklines panel object
            // so that user placement of these strings and lines can be carried through
            // and applied to the current plot panel's attributes.
            if (graphMarklinesPanel != null) {
                // Like the labels, marklines are refreshed here and on Save Settings.
                graphMarklines = graphMarklinesPanel.getGraphMarklines();
            }

            barChart = new StackedBarChart(thoth, plotTitle, plotTitleFontSize,
                    xAxisTitle, yAxisTitle,
                    xPlotSize, yPlotSize, plotDataList, makePlot3D,
                    invertPlot, invertRangeAxis, showBarOutline,
                    yAxisType, yAxisMin, yAxisMax, barLabelFontSize,
                    showDomainAxisGridlines, showRangeAxisGridlines,
                    showRangeAxisMinorGridlines, yAxisColFormat,
                    graphLabels, graphMarklines);

            // Schedule a job for the event-dispatching thread,
            // creating and showing this bar-chart output.
            SwingUtilities.invokeLater(new Runnable() {
                // Building and showing the chart window is left to the event-dispatch thread.
                public void run() {
                    barChart.createAndShowGUI();
                }
            });
        } else if ((evt.getActionCommand()).equals("graphLabels")) {

            // Create a new labels panel for this plot panel if one does not already
            // exist (i.e., was loaded with plot settings).
            if (graphLabelsPanel == null) {
                // The labels panel takes its category names from the first series' value column
                // paired with the label column.
                Series1D series = (Series1D) seriesList.get(0);
                JComboBox cbx2 = series.getXAxisComboBox();
                String keyx = (String) cbx2.getSelectedItem();
                int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();
                String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
                graphLabelsPanel = new GraphLabelsPanel(thoth, "Category", names);
            }
            graphLabelsPanel.createAndShowGUI();
        } else if ((evt.getActionCommand()).equals("graphMarklines")) {

            // As above, create a new marklines panel for this plot panel if one
            // does not already exist (i.e., was loaded with plot settings).
            if (graphMarklinesPanel == null) {
                graphMarklinesPanel = new GraphMarklinesPanel(thoth);
            }
            graphMarklinesPanel.createAndShowGUI();
        } else if ((evt.getActionCommand()).equals("loadSettings")) {
            // Created on first use and then shared by load and save.
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            loadSettings();
            // Re-enabled only after the load has finished; loadSettings turns it off at its start.
            changeHandler.setActive(true);
        } else if ((evt.getActionCommand()).equals("saveSettings")) {
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            saveSettings();
        } else if ((evt.getActionCommand()).equals("close")) {
            // Hides this window first, then disposes the chart window and this frame.
            frame.setVisible(false);
            if (barChart != null) {
                // Only the chart from the last Bar Chart click is referenced here.
                barChart.dispose();  // Close the associated plot window
            }
            frame.dispose();
        }
    }

    // Private class to listen for checkbox events.
    private class CheckBoxHandler implements ItemListener {
        /**
         * Each checkbox writes its field as soon as it changes, so the setSelected calls in
         * loadSettings also pass through here, carrying the values just loaded.
         */
        public void itemStateChanged(ItemEvent event) {
            if (event.getSource() == invertPlotCheckBox) {
                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            } else if (event.getSource() == invertRangeAxisCheckBox) {
                boolean val = invertRangeAxisCheckBox.isSelected();
                setInvertRangeAxisCheckBox(val);
            } else if (event.getSource() == showBarOutlineCheckBox) {
                boolean val = showBarOutlineCheckBox.isSelected();
                setShowBarOutlineCheckBox(val);
            } else if (event.getSource() == makePlot3DCheckBox) {
                boolean val = makePlot3DCheckBox.isSelected();
                setMakePlot3DCheckBox(val);
            } else if (event.getSource() == showDomainAxisGridlinesCheckBox) {
                boolean val = showDomainAxisGridlinesCheckBox.isSelected();
                setShowDomainAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
                boolean val = showRangeAxisGridlinesCheckBox.isSelected();
                setShowRangeAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showRangeAxisMinorGridlinesCheckBox) {
                boolean val = showRangeAxisMinorGridlinesCheckBox.isSelected();
                setShowRangeAxisMinorGridlinesCheckBox(val);
            }
        }
    }

    // Set the major x-gridlines checkbox for the plot.
    private void setShowDomainAxisGridlinesCheckBox(boolean val) {
        showDomainAxisGridlines = val;
    }

    // Set the major y-gridlines checkbox for the plot.
    private void setShowRangeAxisGridlinesCheckBox(boolean val) {
        showRangeAxisGridlines = val;
    }

    // Set the minor y-gridlines checkbox for the plot.
    private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
        showRangeAxisMinorGridlines = val;
    }

    // Set the 3D checkbox for the plot.
    private void setMakePlot3DCheckBox(boolean val) {
        makePlot3D = val;
    }

    // Set the invert-plot checkbox for the plot.
    private void setInvertPlotCheckBox(boolean val) {
        invertPlot = val;
    }

    // Set the invert-y-axis checkbox for the plot.
    private void setInvertRangeAxisCheckBox(boolean val) {
        invertRangeAxis = val;
    }

    // Set the histogram-bar outline checkbox for the plot.
    private void setShowBarOutlineCheckBox(boolean val) {
        showBarOutline = val;
    }

    // Determine the overall minimum/maximum y values for the plot corresponding to
    // all series.  These limits are initially used for the y-axis (the range axis),
    // but the limits can be set to user-defined values at a later time.
    private void setYAxisMinMax() {
        // Starts near the largest double so the first series minimum always replaces it. The
        // minimum is the smallest over all series, not a sum.
        yAxisMin = 1.79769E308;
        yAxisMax = 0.0;
        Iterator it = seriesList.iterator();
        int seriesValueColIndex;
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            JComboBox cb = series.getXAxisComboBox();
            String key = (String) cb.getSelectedItem();
            seriesValueColIndex = mapColNameToCol.get(key).intValue();

            // The following if statement may need to be adjusted!
            if (tableModel.getMinColumnValueAt(seriesValueColIndex) < yAxisMin) {
                yAxisMin = tableModel.getMinColumnValueAt(seriesValueColIndex);
            }
            double seriesMax = tableModel.getMaxColumnValueAt(seriesValueColIndex);
            // Bars are stacked, so the top of the axis is the sum of the series maxima, not the
            // largest one. Example: series maxima 3.0 and 5.0 give 8.0.
            yAxisMax += seriesMax;
        }
        // The limits go into the text fields first and are read back by setYAxisMin and
        // setYAxisMax below, so the fields and the plotted values match. %f keeps six decimals, so
        // 1.23456789 becomes 1.234568 in both.
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));

        // Make certain that values are properly transferred to the
        // variables that are actually used for later plotting.
        setYAxisMin();
        setYAxisMax();
    }

    // Set the combo item for the values panel.
    private void setValueComboBox(JComboBox cb) {
        String key = (String) cb.getSelectedItem();
        mapColNameToCol.get(key).intValue();
        yAxisTitleDefault = strip(key);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField.setText(yAxisTitle);
        // Changing the value column of any series resets the y-axis title to that column and
        // recomputes the limits from all series, replacing any typed limits.
        setYAxisMinMax();
    }

    // Create and show the main bar-chart settings GUI.
    public void createAndShowGUI() {

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Set the content pane's opaque property to true.
        setOpaque(true);

        // Set the jframe's content pane to be this panel.
        frame.setContentPane(this);

        // Size and show the frame.
        frame.pack();
        // Set after pack, so the fixed 1200 by 825 size replaces the packed size.
        frame.setSize(1200, 825);
        // getLocationOnScreen needs the main panel to be showing. This window opens 100 pixels
        // right of and below it.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);

        // Set after the frame is shown, so pressing Enter triggers Close Window.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }

    // Get the JFrame object for this GUI.
    public JFrame getFrame() {
        return frame;
    }

    // A utility method to process a string, replacing underscore
    // characters with spaces.
    private static String strip(String s) {
        // Tokens are joined by a space, with no trailing space. Example:
        // "flux_density" becomes "flux density".
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
            sb.append(tok.nextToken());
            if (tok.hasMore()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
