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
 * Control window for a bar chart of query results. Each "Bar Values" tab is one series, backed by
 * a Series1D held at the same position in seriesList.
 */
public class QueryResultsBarChart extends JPanel implements ActionListener {

  // Member variables.
  private final boolean DEBUG = false;
  /**
   * With this moniker, the settings prefix below is "thoth.plot.bar2d".
   */
  private final String plotMoniker = "bar2d";     // Short unique string code for bar chart;
                                                  // used in GraphSettingsFileIO save/load.
  private final String propFilePrefix = "thoth.plot." + plotMoniker;
                                                  // Default prefix (app name + "." + plotMoniker)
                                                  // used for reading/writing bar chart settings.
  private final String propFileTitle = "Properties of Bar Chart";
                                                  // Title used in save/load GraphSettings file dialogs.
  private static final Pattern delimiters = new Pattern("_");

  private final String[] seriesColors;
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
  private double yAxisMinDefault;
  private double yAxisMaxDefault;
  private final String plotTitleDefault = "Plot title";
  private final String seriesNameDefault = "Series";
  private final String yAxisColFormatDefault = "0.00E00";

  /**
   * This flag is true only between the start of loadSettings and the next labelComboBox event.
   */
  private boolean settingInitialValuesX = false;
  private boolean showDomainAxisGridlines;
  private boolean showRangeAxisGridlines;
  private boolean showRangeAxisMinorGridlines;
  private boolean invertPlot;
  private boolean invertRangeAxis;
  private boolean showBarOutline;
  private boolean makePlot3D;

  private int yAxisType;
  private int currentTabbedPaneIndex;
  private int numberOfColumns;
  /**
   * This is the table column of the first unflagged numeric column, or -1 if there is none.
   */
  private int seriesValueColIndexDefault;
  private int seriesIndex;
  /**
   * This is a table column number and, because the label combo box lists every column in table
   * order, also that combo box's position.
   */
  private int labelColIndexDefault = 0;
  private int labelColIndex;
  private int plotTitleFontSize;
  private int xPlotSize;
  private int yPlotSize;
  private int barLabelFontSize;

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
  private String seriesColorIndex;
  /**
   * These are the names of unflagged numeric columns, in table order. They are shared as the item
   * list of every series value combo box.
   */
  private String[] valueComboBoxItems;
  private String[] columnNames;

  // Widgets for plot parameters and flags.
  private JOptionPane helpDialog;
  private JTextField plotTitleTextField;          // Plot Parameters.
  private JTextField plotTitleFontSizeTextField;
  private JTextField xPlotSizeTextField;
  private JTextField yPlotSizeTextField;
  private JTextField xAxisTitleTextField;         // X/Y Axis Parameters.
  private JTextField yAxisTitleTextField;
  private JTextField yAxisMinTextField;
  private JTextField yAxisMaxTextField;
  private JTextField barLabelFontSizeTextField;   // Bar Labels.
  private JTextField seriesNameTextField;         // Bar Values
  private JTextField yAxisColFormatTextField;     // Y Axis Parameters.

  // Check boxes for various settings.
  private JCheckBox showDomainAxisGridlinesCheckBox;      // X Axis Parameters.
  private JCheckBox showRangeAxisGridlinesCheckBox;       // Y Axis Parameters.
  private JCheckBox showRangeAxisMinorGridlinesCheckBox;  // Y Axis Parameters.
  private JCheckBox invertPlotCheckBox;                   // Plot Parameters.
  private JCheckBox invertRangeAxisCheckBox;              // Y Axis Parameters.
  private JCheckBox showBarOutlineCheckBox;               // Plot Parameters.
  private JCheckBox makePlot3DCheckBox;                   // Plot Parameters.


  // Combo boxes for various settings.
  private JComboBox labelComboBox;                // Bar Labels and X Axis data choice.
  private JComboBox valueComboBox;                // All series data choice.
  private MyComboBox seriesColorComboBox;         // Series color choice.


  // Maps for column names and comboBox indices.
  private Map<String,Integer> mapColNameToCol;
  private Map<String,Integer> mapColNameToComboBoxIndex;
  private Map<String,Integer> mapColNameToCol2;
  private Map<String,Integer> mapColNameToComboBoxIndex2;

  // Attribute List that will contain a List of Series objects.
  private java.util.List<Series1D> seriesList = new ArrayList<Series1D>();

  // Panels, layouts and buttons.
  private JPanel buttonPanel;
  private JPanel buttonPanel2;
  private GridLayout buttonPanelLayout;
  private GridLayout buttonPanelLayout2;

  private JButton removeSeriesButton;
  private JButton closeButton;
  private JRadioButton yAxisRadio1;
  private JRadioButton yAxisRadio2;

  private QueryDatabase tableModel;
  private JFrame frame;
  private BarChart barChart;

  // Instance of tabbed pane for series panels.
  private JTabbedPane tabbedPane;
  private ChangeHandler changeHandler;

  // Main system instances.
  private Thoth thoth;
  private ThothPanel thothPanel;

  // Graph Labels.
  private java.util.List<GraphLabel> graphLabels = null;

  // Graph Marklines
  private java.util.List<GraphMarkline> graphMarklines = null;

  // Graph Labels and Marklines panels & I/O.
  private GraphLabelsPanel     graphLabelsPanel = null;
  private GraphMarklinesPanel  graphMarklinesPanel = null;
  private GraphSettingsFileIO  graphSettingsFileIO = null;


  // BarChart constructor method:
  // ----------------------------
  public QueryResultsBarChart(Thoth t, QueryDatabase qd) {

    // Instances of imported objects
    this.thoth = t;
    thothPanel = thoth.getThothPanel();
    this.tableModel = qd;

    // Define color palette for series
    seriesColors = ColorPalette.getNames();

    // Panel to hold control buttons
    buttonPanel = new JPanel();

    // Set layout for buttonPanel
    buttonPanelLayout = new GridLayout(3, 4, 20, 1);
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createTitledBorder("Plot Parameters"),
                              BorderFactory.createEmptyBorder(5,5,5,5)));

    // Panel for X-axis parameters.
    JPanel buttonPanelX = new JPanel();
    GridLayout buttonPanelLayoutX = new GridLayout(2, 2, 5, 5);
    buttonPanelX.setLayout(buttonPanelLayoutX);
    buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createTitledBorder("X-Axis Parameters"),
                              BorderFactory.createEmptyBorder(5,5,5,5)));


    // Panel for Y-axis parameters.
    JPanel buttonPanelY = new JPanel();
    GridLayout buttonPanelLayoutY = new GridLayout(8, 2, 1, 1);
    buttonPanelY.setLayout(buttonPanelLayoutY);
    buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createTitledBorder("Y-Axis Parameters"),
                              BorderFactory.createEmptyBorder(5,5,5,5)));

    // Panel for bar label parameters.
    JPanel buttonPanelData = new JPanel();
    GridLayout buttonPanelLayoutData = new GridLayout(2, 2, 1, 1);
    buttonPanelData.setLayout(buttonPanelLayoutData);
    buttonPanelData.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createTitledBorder("Bar Labels"),
                              BorderFactory.createEmptyBorder(5,5,5,5)));

    //  Add text fields and check boxes to buttonPanel.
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
    GridLayout miniPanelLayout2 = new GridLayout(2, 1, 10, 10);
    JLabel invertPlotLabel= new JLabel("Invert plot?");
    miniPanel2.add(invertPlotLabel);
    invertPlot = invertPlotDefault;
    invertPlotCheckBox = new JCheckBox("");
    // One handler serves all check boxes and tells them apart by event source.
    CheckBoxHandler handler = new CheckBoxHandler();
    invertPlotCheckBox.addItemListener(handler);
    if (invertPlot) {
       invertPlotCheckBox.setSelected(true);
    }
    else {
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


    JLabel showBarOutlineLabel = new JLabel("Outline histogram bars?");
    buttonPanel.add(showBarOutlineLabel);
    showBarOutline = showBarOutlineDefault;
    showBarOutlineCheckBox = new JCheckBox("");
    showBarOutlineCheckBox.setToolTipText("Draw thin black line around "+
                                          "each histogram bar (readily apparent "+
                                          "for non-black series colors).");
    showBarOutlineCheckBox.addItemListener(handler);
    if (showBarOutline) {
       showBarOutlineCheckBox.setSelected(true);
    }
    else {
      showBarOutlineCheckBox.setSelected(false);
    }
    buttonPanel.add(showBarOutlineCheckBox);


    JLabel makePlot3DLabel = new JLabel("Show 3-D bars?");
    buttonPanel.add(makePlot3DLabel);
    makePlot3D = makePlot3DDefault;
    makePlot3DCheckBox = new JCheckBox("");
    makePlot3DCheckBox.addItemListener(handler);
    if (makePlot3D) {
       makePlot3DCheckBox.setSelected(true);
    }
    else {
      makePlot3DCheckBox.setSelected(false);
    }
    buttonPanel.add(makePlot3DCheckBox);


    // Get the names and types of all columns, and tailor items and indices
    // for comboBoxes: Y-axis column is restricted to those columns that are
    // both not flagged and numeric, while the X-axis column can be any data
    // type.
    columnNames = tableModel.getColumnNames();
    int[] columnTypes = tableModel.getColumnTypes();
    int[] columnFlags = tableModel.getColumnFlags();
    numberOfColumns = tableModel.getColumnCount();
    mapColNameToCol = new Hashtable<String,Integer>();
    mapColNameToComboBoxIndex = new Hashtable<String,Integer>();
    mapColNameToCol2 = new Hashtable<String,Integer>();
    mapColNameToComboBoxIndex2 = new Hashtable<String,Integer>();
    int columnType;
    int j = 0;                             // Index increment for allowed columns.
    int k = 0;                             // Index increment for all columns.
    int xFirst = -1;
    int yFirst = -1;
    String xFirstColumnName = null;
    String yFirstColumnName = null;
    for ( int i = 0; i < numberOfColumns; i++ ) {
      columnType = columnTypes[i];
      // Every column is counted here, so k always equals i. The label combo position of a column
      // therefore equals its table column number, and labelColIndex can serve as both.
      mapColNameToComboBoxIndex2.put(columnNames[i], k);
      mapColNameToCol2.put(columnNames[i], i);

      // Store index and name of first column
      if (xFirst == -1) {
        xFirst = i;
        xFirstColumnName = columnNames[i];
      }
      k++;
      // isColumnTypeNumerical takes a 1-based column number, while the other table-model arrays
      // used here are 0-based. Only columns whose flag is 0 and whose type is numeric may supply
      // bar values.
      if (columnFlags[i] == 0 && tableModel.isColumnTypeNumerical(i+1)) {
        mapColNameToComboBoxIndex.put(columnNames[i], j);
        mapColNameToCol.put(columnNames[i], i);
        if (yFirst == -1) {
          yFirst = i;
          yFirstColumnName = columnNames[i];
        }
        j++;
      }
    }
    // Example: columns [name (text), flux (numeric), q (numeric, flagged), mag (numeric)] give a
    // label list of all 4 names, a value list [flux, mag], numIndices 2 and yFirst 1.
    int numIndices = j;
    int numIndices2 = k;

    // Set default column indices for x and y columns and series value column:
    labelColIndexDefault = xFirst;
    // If no column is unflagged and numeric, yFirst stays -1. Later steps then index column -1, so
    // the table needs at least one such column.
    seriesValueColIndexDefault = yFirst;

    String labelComboBoxItems[] = new String[numIndices2];
    Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
    // Each name is placed at its stored position, so the item order follows table order whatever
    // order the Hashtable iterates in. Column names act as keys: a repeated name keeps only its
    // last column and leaves a null slot in the item array.
    for (String key : keys2)
        labelComboBoxItems[mapColNameToComboBoxIndex2.get(key)] = key;

    valueComboBoxItems = new String[numIndices];
    Set<String> keys = mapColNameToComboBoxIndex.keySet();
    for (String key : keys)
        valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;


    JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
    buttonPanelX.add(xAxisTitleLabel);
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
    //---- End: Setting plot titles -------------------------------


    // Create and manage labelComboBox GUI object and label column selection.
    labelComboBox = new JComboBox<String>(labelComboBoxItems);
    labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
    labelColIndex = labelColIndexDefault;
    // The selection is made before the listener is registered, so it does not reach
    // actionPerformed and the default x-axis title stays as set above.
    labelComboBox.setSelectedIndex(labelColIndex);

    // Register a listener for the combo box GUI object.
    labelComboBox.addActionListener(this);

    // Labels for labels.
    JLabel labelLabel = new JLabel("Labels:");

    // Add labelComboBox to buttonPanel.
    buttonPanelData.add(labelLabel);
    buttonPanelData.add(labelComboBox);


    JLabel barLabelFontSizeLabel = new JLabel("Bar-label font size:");
    buttonPanelData.add(barLabelFontSizeLabel);
    barLabelFontSize = barLabelFontSizeDefault;
    barLabelFontSizeTextField = new JTextField(String.format("%d", barLabelFontSize), 5);
    buttonPanelData.add(barLabelFontSizeTextField);

    labelColNameDefault = xFirstColumnName;
    valueColNameDefault = yFirstColumnName;

    // Assign values for initialization of settings.
    yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
    yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);

    yAxisMin = yAxisMinDefault;
    yAxisMax = yAxisMaxDefault;

    //  Add text fields and check boxes to buttonPanel.
    JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
    buttonPanelY.add(yAxisMinLabel);
    // %f writes six decimals, so 12.5 appears as 12.500000. The plotted limit is whatever
    // setYAxisMin later parses from this text.
    yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);
    buttonPanelY.add(yAxisMinTextField);

    JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
    buttonPanelY.add(yAxisMaxLabel);
    yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);
    buttonPanelY.add(yAxisMaxTextField);

    //---- Begin: Setting y-axis number format ---------------------
    JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
    buttonPanelY.add(yAxisColFormatLabel);
    yAxisColFormat = yAxisColFormatDefault;
    yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
    buttonPanelY.add(yAxisColFormatTextField);
    //---- End: Setting y-axis parameters -------------------------


    // Radio buttons for y-axis style.
    JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
    buttonPanelY.add(yAxisRadioLabel);
    yAxisRadio1 = new JRadioButton(radio1String);
    // Both radio buttons share one accessible description. Their action commands ("Linear" and
    // "Logarithmic") tell them apart in actionPerformed.
    yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
    yAxisRadio1.setActionCommand(radio1String);
    yAxisRadio1.addActionListener(this);

    yAxisRadio2 = new JRadioButton(radio2String);
    yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
    yAxisRadio2.setActionCommand(radio2String);
    yAxisRadio2.addActionListener(this);


    // Sync radio buttons with desired initial state.
    yAxisType = yAxisTypeDefault;
    // yAxisType 0 means linear and 1 means logarithmic, as set by the two radio-button branches in
    // actionPerformed.
    if (yAxisType == 0)
      yAxisRadio1.setSelected(true);
    else
      yAxisRadio2.setSelected(true);

    // Group radio buttons.
    ButtonGroup yAxisRadioGroup = new ButtonGroup();
    yAxisRadioGroup.add(yAxisRadio1);
    yAxisRadioGroup.add(yAxisRadio2);
    JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
    yAxisRadioPanel.add(yAxisRadio1);
    yAxisRadioPanel.add(yAxisRadio2);
    buttonPanelY.add(yAxisRadioPanel);


    JLabel showDomainAxisGridlinesLabel = new JLabel("Show x-axis major gridlines?");
    buttonPanelX.add(showDomainAxisGridlinesLabel);
    showDomainAxisGridlines = showDomainAxisGridlinesDefault;
    showDomainAxisGridlinesCheckBox = new JCheckBox("");
    showDomainAxisGridlinesCheckBox.addItemListener(handler);
    if (showDomainAxisGridlines) {
       showDomainAxisGridlinesCheckBox.setSelected(true);
    }
    else {
      showDomainAxisGridlinesCheckBox.setSelected(false);
    }
    buttonPanelX.add(showDomainAxisGridlinesCheckBox);


    JLabel invertRangeAxisLabel = new JLabel("Invert y axis?");
    buttonPanelY.add(invertRangeAxisLabel);
    invertRangeAxis = invertRangeAxisDefault;
    invertRangeAxisCheckBox = new JCheckBox("");
    invertRangeAxisCheckBox.addItemListener(handler);
    if (invertRangeAxis) {
       invertRangeAxisCheckBox.setSelected(true);
    }
    else {
      invertRangeAxisCheckBox.setSelected(false);
    }
    buttonPanelY.add(invertRangeAxisCheckBox);


    JLabel showRangeAxisGridlinesLabel = new JLabel("Show y-axis major gridlines?");
    buttonPanelY.add(showRangeAxisGridlinesLabel);
    showRangeAxisGridlines = showRangeAxisGridlinesDefault;
    showRangeAxisGridlinesCheckBox = new JCheckBox("");
    showRangeAxisGridlinesCheckBox.addItemListener(handler);
    if (showRangeAxisGridlines) {
       showRangeAxisGridlinesCheckBox.setSelected(true);
    }
    else {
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
    }
    else {
      showRangeAxisMinorGridlinesCheckBox.setSelected(false);
    }
    buttonPanelY.add(showRangeAxisMinorGridlinesCheckBox);


    // Panel for control buttons on bottom
    buttonPanel2 = new JPanel();

    // Set layout for buttonPanel2
    buttonPanelLayout2 = new GridLayout(1, 8, 1, 1);
    buttonPanel2.setLayout(buttonPanelLayout2);

    // Create save settings button and add it to buttonPanel2.
    JButton saveSettingsButton = new JButton("Save Settings");
    saveSettingsButton.setActionCommand("saveSettings");
    saveSettingsButton.addActionListener(this);
    buttonPanel2.add(saveSettingsButton);

    // Create load settings button and add it to buttonPanel2.
    JButton loadSettingsButton = new JButton("Load Settings");
    loadSettingsButton.setActionCommand("loadSettings");
    loadSettingsButton.addActionListener(this);
    buttonPanel2.add(loadSettingsButton);

    // Create graphLabels button and add it to buttonPanel2.
    JButton graphLabelsButton = new JButton("Graph Labels");
    graphLabelsButton.setActionCommand("graphLabels");
    graphLabelsButton.addActionListener(this);
    buttonPanel2.add(graphLabelsButton);

    // Create graphMarklines button and add it to buttonPanel2.
    JButton graphMarklinesButton = new JButton("Graph Marklines");
    graphMarklinesButton.setActionCommand("graphMarklines");
    graphMarklinesButton.addActionListener(this);
    buttonPanel2.add(graphMarklinesButton);


    // Create add series button and add it to buttonPanel2.
    JButton addSeriesButton = new JButton("Add Series");
    addSeriesButton.setActionCommand("addSeries");
    addSeriesButton.addActionListener(this);
    buttonPanel2.add(addSeriesButton);

    // Create remove series button and add it to buttonPanel2.
    removeSeriesButton = new JButton("Remove Series");
    removeSeriesButton.setActionCommand("removeSeries");
    removeSeriesButton.addActionListener(this);

    // Since we begin with only one series, this button will be enabled
    // after adding a series.
    removeSeriesButton.setEnabled(false);

    buttonPanel2.add(removeSeriesButton);

    // Create show bar chart button and add it to buttonPanel2.
    JButton barChartButton = new JButton("Bar Chart");
    barChartButton.setActionCommand("showBarChart");
    barChartButton.addActionListener(this);
    buttonPanel2.add(barChartButton);


    // Create close button, which closes this window.
    closeButton = new JButton("Close Window");
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);
    buttonPanel2.add(closeButton);


    // Set index number of first series, add data panel to it to tabbed pane and
    // request the first tab prior to further development.
    seriesIndex = 0;

    // Create instance of tabbedPane.
    tabbedPane = new JTabbedPane();
    tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                     BorderFactory.createTitledBorder("Bar Values"),
                     BorderFactory.createEmptyBorder(5,5,5,5)));
    changeHandler = new ChangeHandler();
    // The listener is attached before the first tab is added, so adding that tab already triggers
    // it.
    tabbedPane.addChangeListener(changeHandler);
    // This needs the tabbed pane, change handler, remove button, value items and column maps, all
    // created above.
    buildNewFormData();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);

    // General constraints.
    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(10, 10, 10, 10);

    //----------------------------------------------------------------------
    // For each component, the constraints need to be refined.
    //   c.fill determines whether and in what manner the given component is
    //   to fill any space beyond its requested size.
    //   c.gridx and c.gridy specify the row and column of the upper-left corner
    //   of the component in its display area, where the upper-left corner of
    //   this display area has row 0 and column 0 coordinates.
    //   c.gridwidth and c.gridheight specify the number of horizontal (or
    //   vertical) cells used by the indicated component in its display area.
    //   c.weightx and c.weighty determine how to distribute space; in general
    //   if the weights are all 0, the components all clump together in the
    //   center of their container.  When the weight is non-zero, for each row
    //   or column (depending on the orientation) there is potentially extra
    //   space.  The weight as a percentage of the total weight of all columns
    //   (or total height, as appropriate) of the entire grid.
    //----------------------------------------------------------------------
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

    // Build and initialize frame.
    frame = new JFrame("Bar Chart of Query Results");

  } // End constructor.



  // Method to load graph settings and properties.
  // ---------------------------------------------
  private void loadSettings() {

    // The flag makes the labelComboBox event fired by setSelectedIndex further down keep the
    // loaded x-axis title instead of rebuilding it from the column name. The change handler is
    // switched off because removing and re-adding tabs fires stateChanged while seriesList is
    // being replaced. The caller switches it back on after this method returns.
    settingInitialValuesX = true;
    changeHandler.setActive(false);

    Properties properties = graphSettingsFileIO.readSettings();
    GraphSettings graphSettings = new GraphSettings(properties);

    // Remove all series tabs prior to new load.
    tabbedPane.removeAll();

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
    yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
    yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);

    yAxisType = graphSettings.getGraphSetting("yAxisType", yAxisTypeDefault);
    showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
    showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
    showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
    // The stored value is used directly as a label combo position, which works because that
    // position equals the table column number.
    labelColIndex = graphSettings.getGraphSetting("labelColIndex", labelColIndexDefault);
    if (labelColIndex < 0 || labelColIndex >= labelComboBox.getItemCount()) {
      labelColIndex = labelColIndexDefault;
    }
    barLabelFontSize = graphSettings.getGraphSetting("barLabelFontSize", barLabelFontSizeDefault);

    // Set text fields for main screen before the series properties are read.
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

    yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
    yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));

    showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
    showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
    showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);

    // This fires an action event on labelComboBox. settingInitialValuesX, set at the top of this
    // method, keeps that event from replacing the loaded x-axis title.
    labelComboBox.setSelectedIndex(labelColIndex);
    barLabelFontSizeTextField.setText(String.format("%d", barLabelFontSize));

    if (yAxisType == 0)
       yAxisRadio1.setSelected(true);
    else
       yAxisRadio2.setSelected(true);


    System.out.printf("Calling unpackSeriesAttributes...\n");
    // Series tabs are rebuilt from the file after the main fields are set. If the file has no
    // series 1, seriesList ends up empty, and the first-series lookup just below needs at least
    // one entry.
    unpackSeriesAttributes(properties, graphSettings);

    System.out.printf("Getting graph labels...\n");
    graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);

    if (graphLabels != null) {

      // Set up GraphLabelsPanel from the first series and the label column.
      Series1D series = seriesList.get(0);
      JComboBox cbx = series.getXAxisComboBox();
      String keyx = (String)cbx.getSelectedItem();
      int seriesValueColIndex = mapColNameToCol.get(keyx);
      String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);

      graphLabelsPanel = new GraphLabelsPanel(thoth, "Category", graphLabels, names);
    }
    else {
      // Dropping the panel makes the "Graph Labels" button build a fresh one from the current
      // data.
      if (graphLabelsPanel != null) {
        graphLabelsPanel = null;
      }
    }


    graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);

    if (graphMarklines != null) {

      // Set up GraphMarklinesPanel from the loaded marklines.
      graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
    }
    else {
      if (graphMarklinesPanel != null) {
        graphMarklinesPanel = null;
      }
    }

  } // End: loadSettings()



  // Method to restore series properties.
  // ------------------------------------
  public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
    // The list is replaced rather than cleared, and seriesIndex restarts at 0, so the restored
    // tabs are titled Series0, Series1 and so on. The caller has already removed the old tabs.
    seriesList  =  new ArrayList<Series1D>();
    seriesIndex = 0;
    removeSeriesButton.setEnabled(false);
    while (true) {
      // Series keys are numbered from 1, for example seriesName1 and seriesName2. Reading stops at
      // the first number missing any of its three keys, so later entries after a gap are not read.
      int counter = seriesIndex + 1;
      if (properties.getProperty("seriesValueColIndex" + counter) == null ||
          properties.getProperty("seriesColorIndex" + counter) == null ||
          properties.getProperty("seriesName" + counter) == null ) {
        break;
      }
      // The stored value is a table column number, not a combo box position. saveSettings writes
      // it the same way through mapColNameToCol.
      int seriesValueColIndex = graphSettings.getGraphSetting("seriesValueColIndex" + counter, seriesValueColIndexDefault);
      int seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
      String seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);
      buildNewFormData(seriesValueColIndex, seriesColorIndex, seriesName);
    }
  } // End: unpackSeriesAttributes()




  // Method to save GraphSettings, series properties and labels to a file.
  // ---------------------------------------------------------------------
  private void saveSettings() {

    // Load text field data in case they contain changes not
    // previously loaded.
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

    // Pack generic graph settings into a GraphSettings object.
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
    graphSettings.setGraphSetting("yAxisMin", yAxisMin);
    graphSettings.setGraphSetting("yAxisMax", yAxisMax);
    graphSettings.setGraphSetting("yAxisType", yAxisType);

    graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
    graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
    graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);
    graphSettings.setGraphSetting("labelColIndex", labelColIndex);
    graphSettings.setGraphSetting("barLabelFontSize", barLabelFontSize);

    // Loop through series list settings.
    Iterator it = seriesList.iterator();
    int i = 1;
    while(it.hasNext()) {

      Series1D series = (Series1D)it.next();
      // The combo box item is turned back into a table column number so that
      // unpackSeriesAttributes can rebuild the selection by column.
      int seriesValueColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem());
      // The color is stored as a position in seriesColors, and the loader passes it back to
      // setSelectedIndex.
      int seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
      String seriesName = series.getSeriesNameTextField().getText();

      // Pack series index into properties.
      String seriesValueColIndexPropertyName = "seriesValueColIndex" + i;
      graphSettings.setGraphSetting(seriesValueColIndexPropertyName, seriesValueColIndex);

      String seriesColorIndexPropertyName = "seriesColorIndex" + i;
      graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);

      String seriesNamePropertyName = "seriesName" + i;
      graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);
      i++;

    }
    Properties properties = graphSettings.getProperties();

    // Fetch current graphLabels and graphMarklines from their panels.
    if (graphLabelsPanel != null) {
      graphLabels = graphLabelsPanel.getGraphLabels();
    }
    if (graphMarklinesPanel != null) {
      graphMarklines = graphMarklinesPanel.getGraphMarklines();
    }

    // Pack any and all graph labels.
    properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);

    // Pack any and all graph marklines.
    properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);

    // Write all settings to the file.
    graphSettingsFileIO.writeSettings(properties);

  } // End:  saveSettings()





  // Method to add a new form to the contents of the tabbedPane. This method
  // is called without parameters when a new series is added with the default
  // column selections and the default series color.  It may also be called
  // with parameters when a properties file is loaded, restoring column indices
  // and series colors.
  // -----------------------------------------------------------------------
  private void buildNewFormData() {
    int seriesValueColIndex = seriesValueColIndexDefault;
    int seriesColorIndex = seriesColorIndexDefault;
    // seriesIndex only grows, even when tabs are removed, so default names can skip numbers. For
    // example, after Series0 and Series1 exist and Series1 is removed, the next name is Series2.
    String seriesName = seriesNameDefault + String.format("%d", seriesIndex);
    buildNewFormData(seriesValueColIndex, seriesColorIndex, seriesName);
  }


  private void buildNewFormData(int seriesValueColIndex, int seriesColorIndex, String seriesName) {

    // The current value of seriesIndex is the value of the label to be used in
    // the instantiation of this form.
    int labelIndex = seriesIndex;

    // Label for the value column selection.
    JLabel valueLabel = new JLabel("Values:");

    // Create and manage valueComboBox GUI object and label selection.
    valueComboBox = new JComboBox<String>(valueComboBoxItems);
    valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
    // The stored index is a table column number and is turned into a position in the value combo
    // box through the column name. A column that is out of range or not an unflagged numeric column
    // falls back to the default value column. The listener is attached after this call, so the initial
    // selection does not run setValueComboBox and does not overwrite loaded y-axis titles or
    // limits.
    Integer valuePosition = (seriesValueColIndex >= 0 && seriesValueColIndex < columnNames.length)
        ? mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]) : null;
    if (valuePosition == null) {
      valuePosition = mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndexDefault]);
    }
    valueComboBox.setSelectedIndex(valuePosition);

    // Register a listener for the combo box GUI object.
    valueComboBox.addActionListener(this);

    // Add lines for color combo box.
    JLabel seriesColorLabel = new JLabel("Series color:");

    // Create and manage seriesColorComboBox GUI object and color selection.
    seriesColorComboBox = new MyComboBox(seriesColors);
    seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));

    // Register a listener for the combo box GUI object.
    seriesColorComboBox.addActionListener(this);

    // Use/restore color index for new series.
    seriesColorComboBox.setSelectedIndex(seriesColorIndex);

    // Create and manage series name text field and label.
    JLabel seriesNameLabel = new JLabel("Legend title:");
    seriesNameTextField = new JTextField(seriesName);

    // Create instance of Series1D object for this tab.
    Series1D series = new Series1D(valueComboBox, seriesNameTextField, seriesColorComboBox, seriesIndex);

    // Add new series to list.
    seriesList.add(series);

    // Build data panel for tab.
    JPanel dataPanel = buildFormData(valueLabel, valueComboBox,
                           seriesColorLabel, seriesColorComboBox,
                           seriesNameLabel, seriesNameTextField);

    // Add data panel to tabbedPane.
    tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);

    // The current series is the one selected.
    tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

    // Since there are now at least 2 series, enable the removeSeriesButton.
    if (seriesIndex > 0) {
      removeSeriesButton.setEnabled(true);
    }

    // Increment series count.
    seriesIndex++;
  } // End:  buildNewFormData().


  // Method to build data panel for a series tab.
  private JPanel buildFormData(JLabel valueLabel,
                               JComboBox valueComboBox,
                               JLabel seriesColorLabel,
                               MyComboBox seriesColorComboBox,
                               JLabel seriesNameLabel,
                               JTextField seriesNameTextField ) {

    // Build a data panel for the series tab.
    JPanel panel = new JPanel();
    panel.setBorder(new EmptyBorder(10,10,10,10));
    GridLayout panelLayout = new GridLayout(3, 2, 1, 1);
    panel.setLayout(panelLayout);
    panel.add(valueLabel);
    panel.add(valueComboBox);
    panel.add(seriesColorLabel);
    panel.add(seriesColorComboBox);
    panel.add(seriesNameLabel);
    panel.add(seriesNameTextField);

    return (panel);
  }


  // Implement ChangeHandler() instance for default JTabbedPane implementation.
  private class ChangeHandler implements ChangeListener {

    // Here, we declare a Boolean variable to be used to allow/disable
    // operation of the stateChanged() method.
    private boolean active = true;

    // The public method setActive() is used to control the value of the
    // Boolean variable active from outside this class.
    public void setActive(boolean isActive) {
      active = isActive;
    }

    /**
     * Tab index and seriesList index are used interchangeably, so every tab add or remove must be
     * matched by the same change to seriesList at the same position.
     */
    @Override
    public void stateChanged (ChangeEvent event) {

      // Ignore method calls while the value of active is false.
      if (!active) return;

      // Get the current tab.
      JTabbedPane source = (JTabbedPane)event.getSource();

      // Get tab's index.
      currentTabbedPaneIndex = source.getSelectedIndex();

      // Retrieve Series object corresponding to this tabbedPane index.
      seriesList.get(currentTabbedPaneIndex).getSeriesIndex();

      // Selectively restore GUI fields for this tab.
      valueComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
      // The shared widget fields are pointed at the selected tab's widgets. buildNewFormData
      // likewise leaves them pointing at the newest tab.
      seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
      seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
    }
  } // End:  ChangeHandler().


  // Set methods for main screen GUI fields.
  // ---------------------------------------
  private void setPlotTitleFontSize()
  {
    try {
      String s = plotTitleFontSizeTextField.getText();
      try {
        // Integer.valueOf rejects empty text, decimals and surrounding spaces. For example, "12.5"
        // or "36 " falls back to the default of 36.
        plotTitleFontSize = Integer.valueOf(s);
      }
      catch (NumberFormatException nfException){
          plotTitleFontSize = plotTitleFontSizeDefault;
      }
    }
    catch (NullPointerException npException){
      plotTitleFontSize = plotTitleFontSizeDefault;
    }
  }

  private void setXPlotSize()
  {
    try {
      String s = xPlotSizeTextField.getText();
      try {
        xPlotSize = Integer.valueOf(s);
      }
      catch (NumberFormatException nfException){
          xPlotSize = xPlotSizeDefault;
      }
    }
    catch (NullPointerException npException){
      xPlotSize = xPlotSizeDefault;
    }
  }

  private void setYPlotSize()
  {
    try {
      String s = yPlotSizeTextField.getText();
      try {
        yPlotSize = Integer.valueOf(s);
      }
      catch (NumberFormatException nfException){
          yPlotSize = yPlotSizeDefault;
      }
    }
    catch (NullPointerException npException){
      yPlotSize = yPlotSizeDefault;
    }
  }


  private void setPlotTitle() {
    plotTitle = plotTitleTextField.getText();
  }


  private void setXAxisTitle() {
    xAxisTitle = xAxisTitleTextField.getText();
  }


  private void setYAxisTitle() {
    yAxisTitle = yAxisTitleTextField.getText();
  }


  private void setYAxisMin()
  {
    try {
      String s = yAxisMinTextField.getText();
      try {
        // Text that does not parse as a double, including empty text, falls back to the minimum of
        // the first value column found at construction.
        yAxisMin = Double.valueOf(s);
      }
      catch (NumberFormatException nfException){
          yAxisMin = yAxisMinDefault;
      }
    }
    catch (NullPointerException npException){
      yAxisMin = yAxisMinDefault;
    }
  }


  private void setYAxisMax()
  {
    try {
      String s = yAxisMaxTextField.getText();
      try {
        yAxisMax = Double.valueOf(s);
      }
      catch (NumberFormatException nfException){
          yAxisMax = yAxisMaxDefault;
      }
    }
    catch (NullPointerException npException){
      yAxisMax = yAxisMaxDefault;
    }
  }


  private void setYAxisColFormat()
  {
    String s = yAxisColFormatTextField.getText().toUpperCase();

    // An empty format becomes "0", which also keeps charAt(0) below in range. Examples: "e3"
    // becomes "0E3", "0.0e" becomes "0.0E0", and "E" becomes "0E0". The normalized text is written
    // back to the field.
    if (s.equals("")) s = "0";
    StringBuffer sb = new StringBuffer(s);
    if (sb.charAt(0) == 'E') {
      s = "0" + s;
    }
    if (sb.charAt(sb.length()-1) == 'E') {
      s = s + "0";
    }
    yAxisColFormat = s;
    yAxisColFormatTextField.setText(yAxisColFormat);
  }


  // Method to set value of yAxisType.
  private void setYAxisRadioButton(int val) {
    yAxisType = val;
  }


  private void setBarLabelFontSize()
  {
    try {
      String s = barLabelFontSizeTextField.getText();
      try {
        barLabelFontSize = Integer.valueOf(s);
      }
      catch (NumberFormatException nfException){
          barLabelFontSize = barLabelFontSizeDefault;
      }
    }
    catch (NullPointerException npException){
      barLabelFontSize = barLabelFontSizeDefault;
    }
  }


  // Method to get series name from the given text field.
  private String setSeriesName(JTextField t)
  {
    String seriesName = t.getText();
    return (seriesName);
  }





  // Implement actionPerformed() method.
  @Override
  public void actionPerformed(ActionEvent evt) {

    // Use if-else logic with .equals() method of Object (super-class of String)
    // to return the value of that object as the condition to the if or else if
    // clause containing blocks of code to be executed upon that condition.

    //----- Y-Axis radio-button commands --------------------------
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

    //----- Process Add Series button selection --------------------------
    else if (evt.getActionCommand().equals("addSeries")) {

      // Call buildNewFormData() to add a new series tab to the
      // tabbedPane.
      buildNewFormData();
    }


    //----- Process Remove Series button selection -----------------------
    else if (evt.getActionCommand().equals("removeSeries")) {

      // Only remove selected series if candidate series count is at least 2.
      if (seriesList.size() > 1) {

        // The selected tab index is also the position of its Series1D in seriesList.
        int indexToBeRemoved = tabbedPane.getSelectedIndex();
        System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);

        // Remove the selected tabbedPane component and its corresponding series object from the seriesList.
        tabbedPane.remove(indexToBeRemoved);
        seriesList.remove(indexToBeRemoved);

        // If one series remains after removal, then there is only one series, so disable the
        // removeSeriesButton.
        if (seriesList.size() > 1) {
          removeSeriesButton.setEnabled(true);
        }
        else {
          removeSeriesButton.setEnabled(false);
        }
      }
    }

    //----- Process combo box selection ----------------------------------
    else if (evt.getActionCommand().equals("comboBoxChanged")) {

      // "comboBoxChanged" is the default action command of every JComboBox. The accessible
      // description set at creation is what tells the label combo box apart from the value and
      // color combo boxes.
      String s = evt.getActionCommand();
      JComboBox cb = (JComboBox) evt.getSource();
      s = cb.getAccessibleContext().getAccessibleDescription();

      // Check for labelComboBox selection:
      if (s.equals("labelComboBox")) {
        String key = (String)cb.getSelectedItem();
        // labelColIndex uses the all-column map, because the label column may be of any type.
        labelColIndex = mapColNameToCol2.get(key);

        // The x-axis title follows the chosen column except for the one event caused by loading
        // settings.
        if (!settingInitialValuesX) {
          xAxisTitleDefault = strip(key);
          xAxisTitle = xAxisTitleDefault;
          xAxisTitleTextField.setText(xAxisTitle);
        }
        // The flag covers a single event and is cleared whatever the branch above did.
        settingInitialValuesX = false;
      }

      // Check for series valueComboBox selection for any series:
      else if (s.equals("valueComboBox")) {
        // A new value column retitles the y axis and recomputes the y range over every series,
        // replacing any limits typed by hand.
        setValueComboBox(cb);
      }
    }

    //----- Process "bar chart" button selection ---------------------
    else if (evt.getActionCommand().equals("showBarChart")) {

      // Get and process all data from form -- one-by-one, since if
      // seriesList has more than one entry, we have to go through
      // each series in turn:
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

      // Iterator items to access series and color components.
      Iterator it = seriesList.iterator();
      Series1D series;
      java.util.List<PlotData1D> plotDataList = new ArrayList<PlotData1D>();
      PlotData1D plotData;
      String[] names;
      double[] values;
      while(it.hasNext() ) {

        series = (Series1D) it.next();
        JComboBox cbx = series.getXAxisComboBox();
        String keyx = (String)cbx.getSelectedItem();
        int seriesValueColIndex = mapColNameToCol.get(keyx);

        // Bar names come from the label column and are paired with the values of this series'
        // column.
        names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
        values = tableModel.getColumnValuesAt(seriesValueColIndex);

        plotData = new PlotData1D(names, values);
        plotData.setSeriesColor((String)series.getSeriesColorComboBox().getSelectedItem());
        String seriesName = setSeriesName(series.getSeriesNameTextField());
        plotData.setSeriesName(seriesName);
        plotDataList.add(plotData);
      }
      // This check runs after the fields are parsed. Equal limits are refused too: with a minimum
      // of 5 and a maximum of 5 no chart is built, and the fields are left for the user to
      // correct.
      if (yAxisMin >= yAxisMax) {
        // showMessageDialog is a static method of JOptionPane, so the call goes through the
        // field's declared type and does not depend on helpDialog being set.
        helpDialog.showMessageDialog(null,
          "The minimum y-axis value is greater\n"+
          "than or equal to the maximum y-axis "+
          "value.\n\nRe-choose appropriate values " +
          "before proceeding.\n\n\n", "Error in Plot Settings Dialog",
          JOptionPane.ERROR_MESSAGE);
      }
      else {

        // Fetch current graphLabels and graphMarklines from their panels.
        if (graphLabelsPanel != null) {
          graphLabels = graphLabelsPanel.getGraphLabels();
        }

        if (graphMarklinesPanel != null) {
          graphMarklines = graphMarklinesPanel.getGraphMarklines();
        }

        // Instantiate barChart object.
        barChart = new BarChart(thoth, plotTitle, plotTitleFontSize,
                                xAxisTitle, yAxisTitle, xPlotSize, yPlotSize,
                                plotDataList, makePlot3D, invertPlot,
                                invertRangeAxis, showBarOutline, yAxisType,
                                yAxisMin, yAxisMax, barLabelFontSize,
                                showDomainAxisGridlines, showRangeAxisGridlines,
                                showRangeAxisMinorGridlines, yAxisColFormat,
                                graphLabels, graphMarklines);

        // Call createAndShowGUI() within the object.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            barChart.createAndShowGUI();
          }
        });
      }
    }


    //----- Process "graph labels button selection -------------------
    else if (evt.getActionCommand().equals("graphLabels")) {
      if (graphLabelsPanel == null) {

        // Instantiate and initialize graphLabelsPanel if it doesn't
        // already exist.
        Series1D series = seriesList.get(0);
        JComboBox cbx = series.getXAxisComboBox();
        String keyx = (String)cbx.getSelectedItem();
        int seriesValueColIndex = mapColNameToCol.get(keyx);
        String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
        graphLabelsPanel = new GraphLabelsPanel( thoth, "Category", names);
      }
      graphLabelsPanel.createAndShowGUI();
    }


    //----- Process "graph marklines button selection ----------------
    else if (evt.getActionCommand().equals("graphMarklines")) {
      if (graphMarklinesPanel == null) {
        graphMarklinesPanel = new GraphMarklinesPanel(thoth);
      }
      graphMarklinesPanel.createAndShowGUI();
    }


    //----- Process "load settings" button selection.
    else if (evt.getActionCommand().equals("loadSettings")) {

      // Now, invoke load method to read a new set of GraphSettings in this object.
      if (graphSettingsFileIO == null) {
        // A single file I/O object is created on first use and shared by load and save.
        graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
      }
      loadSettings();

      // The change handler was switched off in loadSettings and is switched back on only after all
      // tabs are rebuilt.
      changeHandler.setActive(true);
    }


    //----- Process "save settings" button selection---
    else if (evt.getActionCommand().equals("saveSettings")) {

      // Write GraphSettings to properties file.
      if (graphSettingsFileIO == null) {
        graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
      }
      saveSettings();

    }


    //----- Process Close button selection -------------------------------
    else if (evt.getActionCommand().equals("close")) {
      frame.setVisible(false);

      // If bar chart window is open, close it, then close the control panel dialog.
      if (barChart != null) {
        // Each "Bar Chart" press replaces this reference, so only the most recently created chart
        // is disposed here.
        barChart.dispose();
      }
      frame.dispose();
    }

  } // END: actionPerformed()


  // Implementation of ItemListener for all checkboxes.
  private class CheckBoxHandler implements ItemListener {

    /**
     * Each check box writes its current state straight into the matching setting.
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
      else if (event.getSource() == showBarOutlineCheckBox) {
        boolean val = showBarOutlineCheckBox.isSelected();
        setShowBarOutlineCheckBox(val);
      }
      else if (event.getSource() == makePlot3DCheckBox) {
        boolean val = makePlot3DCheckBox.isSelected();
        setMakePlot3DCheckBox(val);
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
    }
  }


  // Method to set true/false value of showDomainAxisGridlinesCheckBox.
  private void setShowDomainAxisGridlinesCheckBox(boolean val) {
    showDomainAxisGridlines = val;
  }


  // Method to set true/false value of showRangeAxisGridlinesCheckBox.
  private void setShowRangeAxisGridlinesCheckBox(boolean val) {
    showRangeAxisGridlines = val;
  }


  // Method to set true/false value of showRangeAxisMinorGridlinesCheckBox.
  private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
    showRangeAxisMinorGridlines = val;
  }


  // Method to set true/false value of makePlot3DCheckBox.
  private void setMakePlot3DCheckBox(boolean val) {
    makePlot3D = val;
  }


  // Method to set true/false value of invertPlotCheckBox.
  private void setInvertPlotCheckBox(boolean val) {
    invertPlot = val;
  }


  // Method to set true/false value of invertRangeAxisCheckBox.
  private void setInvertRangeAxisCheckBox(boolean val) {
    invertRangeAxis = val;
  }


  // Method to set true/false value of showBarOutlineCheckBox.
  private void setShowBarOutlineCheckBox(boolean val) {
    showBarOutline = val;
  }


  // Method to set min and max for yAxis (range).
  private void setYAxisMinMax() {

    // Assign major extrema values outside data range, then
    // over all data sets, find the column min and max values
    // of all data sets, then put these values in corresponding
    // min and max text fields.
    yAxisMin = 1.79769E308;
    yAxisMax = -1.79769E308;
    Iterator it = seriesList.iterator();
    while (it.hasNext()) {
      Series1D series = (Series1D)it.next();
      JComboBox cb = series.getXAxisComboBox();
      String key = (String)cb.getSelectedItem();
      int seriesValueColIndex = mapColNameToCol.get(key);
      if (tableModel.getMinColumnValueAt(seriesValueColIndex) < yAxisMin) {
        yAxisMin = tableModel.getMinColumnValueAt(seriesValueColIndex);
      }
      if (tableModel.getMaxColumnValueAt(seriesValueColIndex) > yAxisMax) {
        yAxisMax = tableModel.getMaxColumnValueAt(seriesValueColIndex);
      }
    }
    // The values are written to the fields and then parsed back, so the fields and the fields of
    // this class hold the same numbers.
    yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
    yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
    setYAxisMin();
    setYAxisMax();
  }


  // Method to set indexes and text fields for comboBox selection.
  // -------------------------------------------------------------
  private void setValueComboBox(JComboBox cb) {

    String key = (String)cb.getSelectedItem();
    int seriesValueColIndex = mapColNameToCol.get(key);
    System.out.printf("--->valueComboBox selected item: key, index = %s, %d\n", key, seriesValueColIndex);

    // Label yAxis and minimum and maximum range values.
    yAxisTitleDefault = strip(key);
    yAxisTitle = yAxisTitleDefault;
    yAxisTitleTextField.setText(yAxisTitle);

    // Determine min and max of the data over all series.
    setYAxisMinMax();

  } // End: setValueComboBox().


  // Create and show GUI method.
  public void createAndShowGUI() {
    // Initialize frame, contents and size and show frame.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    // Create and set up the content pane.
    setOpaque(true);  // content panes must be opaque
    frame.setContentPane(this);
    frame.pack();
    // The fixed size set after pack replaces the packed size.
    frame.setSize(1150, 830);
    // getLocationOnScreen needs the main panel to be showing on screen. The window opens 100
    // pixels right of and below it.
    Point pointOfMainGUI = thothPanel.getLocationOnScreen();
    Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
    frame.setLocation(pointOfFrame);
    frame.setVisible(true);
    // Enter activates the Close button.
    frame.getRootPane().setDefaultButton(closeButton);
    closeButton.requestFocus();
  }

  // Method to get frame.
  public JFrame getFrame(){
    return frame;
  }


  // String stripping method:
  // Splits the string at underscores and joins the pieces, separated
  // by a space.
  private static String strip(String s) {
    // Example: "flux_err_1" becomes "flux err 1", and "flux" stays "flux". No space follows
    // the last piece.
    StringBuffer  sb;     // String buffer of delimited strings.
    RETokenizer   tok;    // Tokenizer for the string.

    sb = new StringBuffer();
    tok = delimiters.tokenizer(s);

    while (tok.hasMore()) {
      sb.append(tok.nextToken());
      if (tok.hasMore()) {
        sb.append(" ");
      }
    }
    return (sb.toString());
  }

} // End Class: QueryResultsBarChart
