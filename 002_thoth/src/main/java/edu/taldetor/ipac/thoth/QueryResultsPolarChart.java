/*
 * Builds a Swing panel for setting up a polar chart from the numeric, flag-0 columns of a
 * query-results table model. Each data series gets one tab of widgets, and plot-wide fields and
 * check boxes sit below the tabs. Each tab's widgets are bundled in a Series2D held in seriesList,
 * which follows tab order, and the per-series widget fields point at whichever tab was built or
 * selected last. Load and save share one GraphSettingsFileIO, created on first use, and store
 * per-series keys numbered from 1. "Show Plot" turns every tab into a PlotData2D for a PolarChart,
 * and the frame appears only once createAndShowGUI runs.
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;
import edu.taldetor.ipac.apt.Pt;

//==============================================================================
/**
 * Class QueryResultsPolarChart displays a polar chart of query results.
 * 
 */
public class QueryResultsPolarChart extends JPanel implements ActionListener {
  private final boolean DEBUG = false;
  
  // Parameters related to graph settings.
  private final String plotMoniker = "polar";
  /**
   * The prefix, title and moniker are passed only to GraphSettingsFileIO, which is created on the
   * first load or save.
   */
  private final String propFilePrefix = "thoth.plot.polar";
  private final String propFileTitle = "Properties of Polar Chart";
  
  /**
   * Saved settings store positions in these name arrays, not the names themselves, so a saved file
   * keeps its meaning only while each list keeps its order.
   */
  private final String[] lineWidths = LineWidthList.getNames();         // Line widths.
  private final String[] lineTypes = LineTypeList.getNames();           // Line types.
  private final String[] symbolShapes = SymbolShapeList.getNames();     // Symbol shapes.
  private final String[] seriesColors = ColorPalette.getNames();        // Series colors.
  
  /**
   * Compiled once and shared by all instances; strip splits its input at each underscore with it.
   */
  private static final Pattern delimiters = new Pattern("_");
  
  private static final String radio1String = "Linear";                  // Radio button strings.
  private static final String radio2String = "Logarithmic";
  
  // Default settings.
  private final boolean connectFirstAndLastDataPointsDefault = false;
  private final boolean counterClockwiseAnglesDefault = false;
  private final boolean symbolFilledDefault = false;
  private final boolean dataAreaFilledDefault = false;
  private final boolean convertCartesianToPolarDataDefault = false;
  private final boolean showDomainAxisGridlinesDefault = true;
  private final boolean showDomainAxisMinorGridlinesDefault = false;
  private final boolean showRangeAxisGridlinesDefault = true;
  private final boolean showRangeAxisMinorGridlinesDefault = false;
  /**
   * Numeric defaults seed the text fields, fill in keys read from a loaded file, and replace text
   * that fails to parse; for example, a plot-size field holding "wide" becomes 900 at the next
   * plot or save.
   */
  private final int plotTitleFontSizeDefault = 36;
  private final int xPlotSizeDefault = 900;
  private final int yPlotSizeDefault = 700;
  private final int radialAxisNumberFontSizeDefault = 12;
  private final int angularAxisNumberFontSizeDefault = 12;
  private final int angleOffsetDefault = -90;
  private final int seriesColorIndexDefault = 0;
  private final int symbolShapeIndexDefault = 0;
  private final int lineTypeIndexDefault = 0;
  private final int lineWidthIndexDefault = 0;
  private final double symbolSizeDefault = 4.0;
  private final String plotTitleDefault = "Plot title (or empty string)";
  /**
   * New series built by buildNewFormData() get this prefix plus the current series counter, so the
   * third series built after construction is named "Series2".
   */
  private final String seriesNameDefault = "Series";
  
  // Variables related to graph settings.
  private boolean connectFirstAndLastDataPoints;
  private boolean counterClockwiseAngles;
  private boolean showDomainAxisGridlines;
  private boolean showDomainAxisMinorGridlines;
  private boolean showRangeAxisGridlines;
  private boolean showRangeAxisMinorGridlines;
  
  /**
   * Position last reported by ChangeHandler; because tabs and seriesList are kept in step, it is
   * also the selected series' position in seriesList.
   */
  private int currentTabbedPaneIndex;
  /**
   * Counts the series built since construction or since the last load, and numbers new tabs.
   * Removal never lowers it: after Series0 and Series1, removing Series1 and adding a tab gives
   * Series2.
   */
  private int seriesIndex;
  private int plotTitleFontSize;
  private int xPlotSize;
  private int yPlotSize;
  private int angleOffset;
  /**
   * Table column positions of the first and second eligible columns. New series start on them, and
   * stored positions that no longer name an eligible column fall back to them.
   */
  private int seriesDomainAxisColIndexDefault;
  private int seriesRangeAxisColIndexDefault;
  private String plotTitle;
  private int radialAxisNumberFontSize;
  private int angularAxisNumberFontSize;
  private String xAxisColNameDefault;
  private String yAxisColNameDefault;
  
  /**
   * Last symbol shape and line type seen by the combo-box handlers. Together they let those
   * handlers refuse a combination where both are "None".
   */
  private String symbolShape = symbolShapes[0];
  private String lineType = lineTypes[0];
  
  /**
   * Both lists hold the same eligible column names, ordered by table position; they are separate
   * arrays so that each axis box gets its own.
   */
  private String[] xAxisComboBoxItems;
  private String[] yAxisComboBoxItems;
  /**
   * Every column name of the table, indexed by table column position, eligible or not.
   */
  private String[] columnNames;
  
  // Widgets related to graph settings.
  private JTextField plotTitleFontSizeTextField;
  private JTextField xPlotSizeTextField;
  private JTextField yPlotSizeTextField;
  private JTextField plotTitleTextField;
  private JTextField angleOffsetTextField;
  private JTextField radialAxisNumberFontSizeTextField;
  private JTextField angularAxisNumberFontSizeTextField;
  private JTextField symbolSizeTextField;
  private JTextField seriesNameTextField;
  
  private JCheckBox counterClockwiseAnglesCheckBox;
  private JCheckBox symbolFilledCheckBox;
  private JCheckBox dataAreaFilledCheckBox;
  private JCheckBox connectFirstAndLastDataPointsCheckBox;
  private JCheckBox convertCartesianToPolarDataCheckBox;
  private JCheckBox showDomainAxisGridlinesCheckBox;
  private JCheckBox showDomainAxisMinorGridlinesCheckBox;
  private JCheckBox showRangeAxisGridlinesCheckBox;
  private JCheckBox showRangeAxisMinorGridlinesCheckBox;
  
  /**
   * These per-series widget fields point at the tab built last or, after a tab change, at the
   * selected tab. The "None" checks reset symbolShapeComboBox and lineTypeComboBox through them.
   */
  private JComboBox xAxisComboBox;
  private MyComboBox symbolShapeComboBox;
  private MyComboBox yAxisComboBox;
  private MyComboBox seriesColorComboBox;
  private MyComboBox lineTypeComboBox;
  private MyComboBox lineWidthComboBox;
  
  // Widgets and variables for data classes and series parameters.
  private Map<String, Integer> mapColNameToCol;
  /**
   * mapColNameToCol maps an eligible column name to its table position, and this map gives its
   * slot in the axis combo lists. For example, with eligible columns at positions 0, 2 and 3, the
   * name at position 2 maps to 2 there and to slot 1 here.
   */
  private Map<String, Integer> mapColNameToComboBoxIndex;
  /**
   * One Series2D per tab, kept in tab order: each add appends to both, each removal drops the same
   * index from both, and ChangeHandler looks a series up by its tab index.
   */
  private List<Series2D> seriesList = new ArrayList<Series2D>();
  private JButton removeSeriesButton;
  private JButton closeButton;
  
  private QueryDatabase tableModel;
  
  // Other components of GUI.
  private JFrame frame;
  private JOptionPane helpDialog;
  private JTabbedPane tabbedPane;
  /**
   * The chart most recently shown, kept so that the "close" command can dispose it together with
   * this window.
   */
  private PolarChart polarChart;
  private Thoth thoth;
  private ThothPanel thothPanel;
  
  /**
   * Created on the first load or save, then reused by both.
   */
  private GraphSettingsFileIO graphSettingsFileIO = null;
  // Tab panel listener.
  private ChangeHandler changeHandler;

  /**
   * Builds the settings panel for a polar chart of query results.
   * 
   * @param thothApp          main application.
   * @param queryDatabase     query results to be plotted.
   */
  public QueryResultsPolarChart(Thoth thothApp, QueryDatabase queryDatabase) {
    // xFirst and yFirst will hold the table positions of the first and second eligible columns; -1
    // means none has been found yet.
    int xFirst = -1; 
    int yFirst = -1;
    String xFirstColumnName = null;
    String yFirstColumnName = null;
    
    thoth = thothApp;
    thothPanel = thoth.getThothPanel();
    tableModel = queryDatabase;
    
    // Create GUI layout.
    // ------------------
    JPanel buttonPanel = new JPanel();
    // Twelve components fill this 3-by-4 grid row by row: the title label and field, the
    // title-font panel, the connect panel, then the counter-clockwise, rotation, X-size and Y-size
    // label/widget pairs.
    GridLayout buttonPanelLayout = new GridLayout(3, 4, 10, 10);
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));
    
    JPanel buttonPanelX = new JPanel();
    // The radial and angular panels each receive a font-size pair and a gridline pair, which fill
    // their 2-by-2 grids.
    GridLayout buttonPanelLayoutX = new GridLayout(2, 2, 5, 5);
    buttonPanelX.setLayout(buttonPanelLayoutX);
    buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Radial-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));
    
    JPanel buttonPanelY = new JPanel();
    GridLayout buttonPanelLayoutY = new GridLayout(2, 2, 5, 5);
    buttonPanelY.setLayout(buttonPanelLayoutY);
    buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Angular-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));
    
    // Text widget to set the plot title.
    JLabel plotTitleLabel = new JLabel("Plot title:"); 
    buttonPanel.add(plotTitleLabel);
    plotTitle = plotTitleDefault;
    plotTitleTextField = new JTextField(plotTitle,5);
    buttonPanel.add(plotTitleTextField);
    
    JPanel miniPanel = new JPanel();
    JPanel miniPanel2;
    GridLayout miniPanelLayout = new GridLayout(2,1,10,10);
    
    // Text widget to specify the font size of the plot title.
    JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):"); 
    miniPanel.add(plotTitleFontSizeLabel);
    plotTitleFontSize = plotTitleFontSizeDefault;
    plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize),5);
    miniPanel.add(plotTitleFontSizeTextField);
    buttonPanel.add(miniPanel);
    
    miniPanel2 = new JPanel();
    // This single handler serves all plot-level check boxes and tells them apart by comparing the
    // event source with the check-box fields.
    CheckBoxHandler handler = new CheckBoxHandler();
    JLabel connectFirstAndLastDataPointsLabel = new JLabel("Connect first/last data points?");
    miniPanel2.add(connectFirstAndLastDataPointsLabel);
    connectFirstAndLastDataPoints = connectFirstAndLastDataPointsDefault;
    connectFirstAndLastDataPointsCheckBox = new JCheckBox("");
    connectFirstAndLastDataPointsCheckBox.addItemListener(handler);
    // Either branch leaves the box matching the field. If the selection actually changes, the
    // handler writes the same value back into the field.
    if (connectFirstAndLastDataPoints)
      connectFirstAndLastDataPointsCheckBox.setSelected(true); 
    else
      connectFirstAndLastDataPointsCheckBox.setSelected(false);
    miniPanel2.add(connectFirstAndLastDataPointsCheckBox);
    buttonPanel.add(miniPanel2);
    
    // Checkbox widget to specify counter-clockwise angles.
    JLabel counterClockwiseAnglesLabel = new JLabel("Counter-clockwise angles on chart?");
    buttonPanel.add(counterClockwiseAnglesLabel);
    counterClockwiseAngles = counterClockwiseAnglesDefault;
    counterClockwiseAnglesCheckBox = new JCheckBox("");
    counterClockwiseAnglesCheckBox.addItemListener(handler);
    if (counterClockwiseAngles)
      counterClockwiseAnglesCheckBox.setSelected(true); 
    else
      counterClockwiseAnglesCheckBox.setSelected(false);
    buttonPanel.add(counterClockwiseAnglesCheckBox);
    
    // Text widget to set rotation angle.
    JLabel angleOffsetLabel = new JLabel("Rotation angle (degrees):"); 
    buttonPanel.add(angleOffsetLabel);
    angleOffset = angleOffsetDefault;
    angleOffsetTextField = new JTextField(String.format("%d", angleOffset),5);
    buttonPanel.add(angleOffsetTextField);
    
    // Text widgets to set size of plot.
    JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):"); 
    buttonPanel.add(xPlotSizeLabel);
    xPlotSize = xPlotSizeDefault;
    xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize),5);
    buttonPanel.add(xPlotSizeTextField);
    
    JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):"); 
    buttonPanel.add(yPlotSizeLabel);
    yPlotSize = yPlotSizeDefault;
    yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize),5);
    buttonPanel.add(yPlotSizeTextField);
    
    // Load column names and other data from table model.
    columnNames = tableModel.getColumnNames();
    int[] columnTypes = tableModel.getColumnTypes();
    int[] columnFlags = tableModel.getColumnFlags();
    int columnType;
    int columnFlag;
    
    int numberOfColumns = tableModel.getColumnCount();
    mapColNameToCol = new Hashtable<String, Integer>();
    mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
    boolean isNumerical;
    
    // Collect numerical columns with flag 0 for the X axis and Y axis combo boxes.
    int j = 0;
    for (int i = 0; i < numberOfColumns; ++i) {
      columnType = columnTypes[i];
      columnFlag = columnFlags[i];
      isNumerical = tableModel.isColumnTypeNumerical(i+1);
      // Only columns flagged 0 and of numeric type are offered. Example: flags {0,1,0,0} with all
      // columns numeric give slots 0, 1 and 2 for positions 0, 2 and 3, with xFirst 0 and yFirst
      // 2.
      if (columnFlags[i] == 0 && isNumerical) {
        mapColNameToComboBoxIndex.put(columnNames[i], j);
        mapColNameToCol.put(columnNames[i], i);
        if (xFirst == -1) {
          xFirst = i;
          xFirstColumnName = columnNames[i];
        }
        // The i != xFirst test stops the column just chosen for the radial axis from also becoming
        // the first angular choice.
        if (yFirst == -1 && i != xFirst) {
          yFirst = i;
          yFirstColumnName = columnNames[i];
        }
        ++j;
      }
    }
    int numIndices = j;
    // When only one column is eligible, both axes default to that same column.
    if (yFirst == -1) {
      yFirst = xFirst;
      yFirstColumnName = xFirstColumnName;
    }
    
    xAxisComboBoxItems = new String[numIndices];
    yAxisComboBoxItems = new String[numIndices];
    // Hashtable key order is arbitrary, so each name is placed at its stored slot; this leaves
    // both lists in table-column order.
    Set<String> keys = mapColNameToComboBoxIndex.keySet();
    for (String key : keys) {
      xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
      yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
    }
    
    seriesDomainAxisColIndexDefault = xFirst;
    seriesRangeAxisColIndexDefault = yFirst;
    
    // Text widget to specify number font size of radial axis.
    JLabel radialAxisNumberFontSizeLabel = new JLabel("Radial-axis-number font size:"); 
    buttonPanelX.add(radialAxisNumberFontSizeLabel);
    radialAxisNumberFontSize = radialAxisNumberFontSizeDefault;
    radialAxisNumberFontSizeTextField = new JTextField(String.format("%d", radialAxisNumberFontSize),5);
    buttonPanelX.add(radialAxisNumberFontSizeTextField);
    
    // Text widget to specify number font size of angular axis.
    JLabel angularAxisNumberFontSizeLabel = new JLabel("Angular-axis-number font size:"); 
    buttonPanelY.add(angularAxisNumberFontSizeLabel);
    angularAxisNumberFontSize = angularAxisNumberFontSizeDefault;
    angularAxisNumberFontSizeTextField = new JTextField(String.format("%d", angularAxisNumberFontSize),5);
    buttonPanelY.add(angularAxisNumberFontSizeTextField);
    
    // Checkbox widget to control display of gridlines along X axis.
    JLabel showDomainAxisGridlinesLabel = new JLabel("Show radial-axis major gridlines?");
    buttonPanelX.add(showDomainAxisGridlinesLabel);
    showDomainAxisGridlines = showDomainAxisGridlinesDefault;
    showDomainAxisGridlinesCheckBox = new JCheckBox("");
    showDomainAxisGridlinesCheckBox.addItemListener(handler);
    if (showDomainAxisGridlines)
      showDomainAxisGridlinesCheckBox.setSelected(true); 
    else
      showDomainAxisGridlinesCheckBox.setSelected(false);
    buttonPanelX.add(showDomainAxisGridlinesCheckBox);
    
    // Checkbox widget to control display of gridlines along Y axis.
    JLabel showRangeAxisGridlinesLabel = new JLabel("Show angular-axis major gridlines?"); 
    buttonPanelY.add(showRangeAxisGridlinesLabel);
    showRangeAxisGridlines = showRangeAxisGridlinesDefault;
    showRangeAxisGridlinesCheckBox = new JCheckBox("");
    showRangeAxisGridlinesCheckBox.addItemListener(handler);
    if (showRangeAxisGridlines)
      showRangeAxisGridlinesCheckBox.setSelected(true); 
    else
      showRangeAxisGridlinesCheckBox.setSelected(false);
    buttonPanelY.add(showRangeAxisGridlinesCheckBox);
    
    // Six action buttons share one row; each button's action command selects its branch in
    // actionPerformed.
    JPanel buttonPanel2 = new JPanel();
    GridLayout buttonPanelLayout2 = new GridLayout(1, 6, 10, 10);
    buttonPanel2.setLayout(buttonPanelLayout2);
    
    // Save settings button.
    JButton saveSettingsButton = new JButton("Save Settings");
    saveSettingsButton.setActionCommand("saveSettings");
    saveSettingsButton.addActionListener(this);
    buttonPanel2.add(saveSettingsButton);
    
    // Load settings button.
    JButton loadSettingsButton = new JButton("Load Settings");
    loadSettingsButton.setActionCommand("loadSettings");
    loadSettingsButton.addActionListener(this);
    buttonPanel2.add(loadSettingsButton);
    
    // Add series button.
    JButton addSeriesButton = new JButton("Add Series");
    addSeriesButton.setActionCommand("addSeries");
    addSeriesButton.addActionListener(this);
    buttonPanel2.add(addSeriesButton);
    
    // Remove series button.
    removeSeriesButton = new JButton("Remove Series");
    removeSeriesButton.setActionCommand("removeSeries");
    removeSeriesButton.addActionListener(this);
    // Disabled while only one series exists; buildNewFormData enables it once a second series is
    // built.
    removeSeriesButton.setEnabled(false);
    buttonPanel2.add(removeSeriesButton);
    
    JButton polarChartButton = new JButton("Show Plot");
    polarChartButton.setActionCommand("showPolarChart");
    polarChartButton.addActionListener(this);
    buttonPanel2.add(polarChartButton);
    
    closeButton = new JButton("Close Window");
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);
    buttonPanel2.add(closeButton);
    
    seriesIndex = 0;  // Index of first series.
    tabbedPane = new JTabbedPane();
    tabbedPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data"), BorderFactory.createEmptyBorder(5,5,5,5)));
    
    // Listener to detect tab changes.
    changeHandler = new ChangeHandler();
    // The listener is attached before the first tab is built, so adding that tab already reaches
    // ChangeHandler. It finds the tab's series because buildNewFormData appends to seriesList
    // before adding the tab.
    tabbedPane.addChangeListener(changeHandler); 
    
    // Build GUI layout.
    buildNewFormData();
    
    // Series tabs span both columns at the top, with the radial and angular panels side by side
    // below them, then the plot parameters, then the button row; their starting grid rows are 0,
    // 4, 17 and 21.
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);
    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(5,5,5,5);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0; c.gridy = 0;
    c.gridwidth = 2; c.gridheight = 4;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(tabbedPane, c);
    this.add(tabbedPane);
    
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0; c.gridy = 4;
    c.gridwidth = 1; c.gridheight = 13;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanelX, c);
    this.add(buttonPanelX);
    
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1; c.gridy = 4;
    c.gridwidth = 1; c.gridheight = 13;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanelY, c);
    this.add(buttonPanelY);
    
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0; c.gridy = 17;
    c.gridwidth = 2; c.gridheight = 4;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel, c);
    this.add(buttonPanel);
    
    // NONE keeps the button row at its natural width, centered, instead of stretching it across
    // the panel.
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0; c.gridy = 21;
    c.gridwidth = 2; c.gridheight = 1;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel2, c);
    this.add(buttonPanel2);
    
    // The frame is only created here. createAndShowGUI fills and shows it, and GraphSettingsFileIO
    // is given it when created.
    frame = new JFrame("Polar Chart of Query Results");

  }
  
  /**
   * Method to load default graphing settings.
   */
  private void loadSettings() {
    // Removing and rebuilding tabs fires tab changes while seriesList and the tabs disagree, and
    // ChangeHandler would index seriesList with those tab positions. It is switched off here, and
    // the loadSettings branch of actionPerformed switches it back on.
    changeHandler.setActive(false);
    // The raw Properties are kept as well, because unpackSeriesAttributes tests them directly for
    // which numbered series keys exist.
    Properties properties = graphSettingsFileIO.readSettings();
    GraphSettings graphSettings = new GraphSettings(properties);
    // Set up the series tabs.
    tabbedPane.removeAll();
    // Plot-level values are restored into the fields first and copied into the widgets afterwards,
    // so both agree before the series tabs are rebuilt.
    plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
    plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
    xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
    yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
    connectFirstAndLastDataPoints = graphSettings.getGraphSetting("connectFirstAndLastDataPoints", connectFirstAndLastDataPointsDefault);
    
    counterClockwiseAngles = graphSettings.getGraphSetting("counterClockwiseAngles", counterClockwiseAnglesDefault);
    radialAxisNumberFontSize = graphSettings.getGraphSetting("radialAxisNumberFontSize", radialAxisNumberFontSizeDefault);
    angularAxisNumberFontSize = graphSettings.getGraphSetting("angularAxisNumberFontSize", angularAxisNumberFontSizeDefault);
    angleOffset = graphSettings.getGraphSetting("angleOffset", angleOffsetDefault);
    
    // Check boxes for gridlines.
    showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
    showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
    
    // Set up text fields with default values.
    plotTitleTextField.setText(plotTitle);
    plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
    xPlotSizeTextField.setText(String.format("%d", xPlotSize));
    yPlotSizeTextField.setText(String.format("%d", yPlotSize));
    // setSelected on these boxes can fire CheckBoxHandler, which writes the same value back into
    // its field.
    connectFirstAndLastDataPointsCheckBox.setSelected(connectFirstAndLastDataPoints);
    counterClockwiseAnglesCheckBox.setSelected(counterClockwiseAngles);
    radialAxisNumberFontSizeTextField.setText(String.format("%d", radialAxisNumberFontSize));
    angularAxisNumberFontSizeTextField.setText(String.format("%d", angularAxisNumberFontSize));
    angleOffsetTextField.setText(String.format("%d", angleOffset));
    showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
    showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
    
    // Series come last because rebuilding their tabs relies on the axis lists and column maps that
    // the constructor set up.
    unpackSeriesAttributes(properties, graphSettings);
  }
  
  /**
   * Rebuilds seriesList and the tabs from keys suffixed 1, 2, 3 and so on, stopping at the first
   * number that lacks any of its eleven keys. With full sets for 1 and 2 and none for 3, two tabs
   * named Series0 and Series1 are built, because seriesIndex restarts at 0. With no complete set
   * for 1, no tabs are built. Stored column positions pass through comboBoxIndexForColumn, so a
   * file saved against another table still selects an eligible column.
   */
  public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
    int counter;
    // A fresh list is needed because the caller emptied the tabs; appending to the old list would
    // break the match between tab index and series index.
    seriesList = new ArrayList<Series2D>();
    seriesIndex = 0;
    // buildNewFormData enables the button again once a second series has been rebuilt.
    removeSeriesButton.setEnabled(false);
    while (true) {
      counter = seriesIndex + 1;
      if (properties.getProperty("seriesDomainAxisColIndex" + counter) != null && 
          properties.getProperty("seriesRangeAxisColIndex" + counter) != null && 
          properties.getProperty("symbolShapeIndex" + counter) != null && 
          properties.getProperty("symbolFilled" + counter) != null && 
          properties.getProperty("dataAreaFilled" + counter) != null && 
          properties.getProperty("convertCartesianToPolarData" + counter) != null && 
          properties.getProperty("symbolSize" + counter) != null && 
          properties.getProperty("seriesColorIndex" + counter) != null && 
          properties.getProperty("lineTypeIndex" + counter) != null && 
          properties.getProperty("lineWidthIndex" + counter) != null && 
          properties.getProperty("seriesName" + counter) != null) {
        int seriesDomainAxisColIndex = graphSettings.getGraphSetting("seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
        int seriesRangeAxisColIndex = graphSettings.getGraphSetting("seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);
        boolean symbolFilled = graphSettings.getGraphSetting("symbolFilled" + counter, symbolFilledDefault);
        boolean dataAreaFilled = graphSettings.getGraphSetting("dataAreaFilled" + counter, dataAreaFilledDefault);
        boolean convertCartesianToPolarData = graphSettings.getGraphSetting("convertCartesianToPolarData" + counter, convertCartesianToPolarDataDefault);
        
        int symbolShapeIndex = graphSettings.getGraphSetting("symbolShapeIndex" + counter, symbolShapeIndexDefault);
        double symbolSize = graphSettings.getGraphSetting("symbolSize" + counter, symbolSizeDefault);
        int seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
        int lineTypeIndex = graphSettings.getGraphSetting("lineTypeIndex" + counter, lineTypeIndexDefault);
        int lineWidthIndex = graphSettings.getGraphSetting("lineWidthIndex" + counter, lineWidthIndexDefault);
        String seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);
        
        buildNewFormData(seriesDomainAxisColIndex, seriesRangeAxisColIndex, symbolFilled, dataAreaFilled, convertCartesianToPolarData, symbolShapeIndex, symbolSize, 
                seriesColorIndex, lineTypeIndex, lineWidthIndex, seriesName);
      }
      else
        break;
    }
  }
  
  /**
   * Method to save current settings.
   */
  private void saveSettings() {
    // Text fields are parsed into the fields first, so unparsable entries are saved as their
    // defaults and the file holds what a plot would use.
    setPlotTitleFontSize();
    setXPlotSize();
    setYPlotSize();
    setAngleOffset();
    setPlotTitle();
    setRadialAxisNumberFontSize();
    setAngularAxisNumberFontSize();
    
    GraphSettings graphSettings = new GraphSettings();
    graphSettings.setGraphSetting("plotTitle", plotTitle);
    graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
    graphSettings.setGraphSetting("xPlotSize", xPlotSize);
    graphSettings.setGraphSetting("yPlotSize", yPlotSize);
    graphSettings.setGraphSetting("connectFirstAndLastDataPoints", connectFirstAndLastDataPoints);
    graphSettings.setGraphSetting("counterClockwiseAngles", counterClockwiseAngles);
    graphSettings.setGraphSetting("radialAxisNumberFontSize", radialAxisNumberFontSize);
    graphSettings.setGraphSetting("angularAxisNumberFontSize", angularAxisNumberFontSize);
    graphSettings.setGraphSetting("angleOffset", angleOffset);
    
    // Check boxes for gridlines.
    graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
    graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
    
    // Series are written in seriesList order, which is tab order, under counters 1, 2 and so on;
    // unpackSeriesAttributes reads them back in that same order.
    Iterator it = seriesList.iterator();
    Series2D series;
    int counter;
    int seriesDomainAxisColIndex;
    int seriesRangeAxisColIndex;
    boolean symbolFilled;
    boolean dataAreaFilled;
    boolean convertCartesianToPolarData;
    int symbolShapeIndex;
    double symbolSize;
    int seriesColorIndex;
    int lineTypeIndex;
    int lineWidthIndex;
    String seriesName;
    String theString;
    String seriesDomainAxisColIndexPropertyName;
    String seriesRangeAxisColIndexPropertyName;
    String symbolFilledPropertyName;
    String dataAreaFilledPropertyName;
    String convertCartesianToPolarDataPropertyName;
    String symbolShapeIndexPropertyName;
    String symbolSizePropertyName;
    String seriesColorIndexPropertyName;
    String lineTypeIndexPropertyName;
    String lineWidthIndexPropertyName;
    String seriesNamePropertyName;
    counter = 1;
    while (it.hasNext()) {
      // Read the current values of this series from its widgets.
      series = (Series2D) it.next();
      theString = (String) series.getXAxisComboBox().getSelectedItem();
      // The axis choice is stored as a table column position via mapColNameToCol. Every combo item
      // is a key that was also put into that map, so the lookup finds it.
      seriesDomainAxisColIndex = mapColNameToCol.get(theString);
      theString = (String) series.getYAxisComboBox().getSelectedItem();
      seriesRangeAxisColIndex =  mapColNameToCol.get(theString);
      symbolFilled = series.getSymbolFilledCheckBox().isSelected();
      dataAreaFilled = series.getDataAreaFilledCheckBox().isSelected();
      convertCartesianToPolarData = series.getConvertCartesianToPolarDataCheckBox().isSelected();
      // Shape, color, line type and line width are stored as list positions, which keep their
      // meaning only while the name lists keep their order.
      symbolShapeIndex = series.getSymbolShapeComboBox().getSelectedIndex();
      // Non-numeric symbol-size text falls back to the default, as in setSeriesSymbolSize.
      symbolSize = setSeriesSymbolSize(series.getSymbolSizeTextField());
      seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
      lineTypeIndex = series.getLineTypeComboBox().getSelectedIndex();
      lineWidthIndex = series.getLineWidthComboBox().getSelectedIndex();
      seriesName =  series.getSeriesNameTextField().getText();
      
      seriesDomainAxisColIndexPropertyName = "seriesDomainAxisColIndex" + counter;
      graphSettings.setGraphSetting(seriesDomainAxisColIndexPropertyName, seriesDomainAxisColIndex);
      seriesRangeAxisColIndexPropertyName = "seriesRangeAxisColIndex" + counter;
      graphSettings.setGraphSetting(seriesRangeAxisColIndexPropertyName, seriesRangeAxisColIndex);
      symbolFilledPropertyName = "symbolFilled" + counter;
      graphSettings.setGraphSetting(symbolFilledPropertyName, symbolFilled);
      dataAreaFilledPropertyName = "dataAreaFilled" + counter;
      graphSettings.setGraphSetting(dataAreaFilledPropertyName, dataAreaFilled);
      convertCartesianToPolarDataPropertyName = "convertCartesianToPolarData" + counter;
      graphSettings.setGraphSetting(convertCartesianToPolarDataPropertyName, convertCartesianToPolarData);
      symbolShapeIndexPropertyName = "symbolShapeIndex" + counter;
      graphSettings.setGraphSetting(symbolShapeIndexPropertyName, symbolShapeIndex);
      symbolSizePropertyName = "symbolSize" + counter;
      graphSettings.setGraphSetting(symbolSizePropertyName, symbolSize);
      seriesColorIndexPropertyName = "seriesColorIndex" + counter;
      graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);
      lineTypeIndexPropertyName = "lineTypeIndex" + counter;
      graphSettings.setGraphSetting(lineTypeIndexPropertyName, lineTypeIndex);
      lineWidthIndexPropertyName = "lineWidthIndex" + counter;
      graphSettings.setGraphSetting(lineWidthIndexPropertyName, lineWidthIndex);
      seriesNamePropertyName = "seriesName" + counter;
      graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);
      ++counter;
    }
    Properties properties = graphSettings.getProperties();
   
    graphSettingsFileIO.writeSettings(properties);
  }
  
  /**
   * Method to generate a tabbed dialog box with default series settings.
   * 
   */
  private void buildNewFormData() {
    // A new tab starts on the first two eligible columns, unfilled and unconverted, with the first
    // entry of each list, size 4.0, and a name carrying the current counter, for example "Series3"
    // when seriesIndex is 3.
    int seriesDomainAxisColIndex = seriesDomainAxisColIndexDefault;
    int seriesRangeAxisColIndex = seriesRangeAxisColIndexDefault;
    boolean symbolFilled = false;
    boolean dataAreaFilled = false;
    boolean convertCartesianToPolarData = false;
    int symbolShapeIndex = symbolShapeIndexDefault;
    double symbolSize = symbolSizeDefault;
    int seriesColorIndex = seriesColorIndexDefault;
    int lineTypeIndex = lineTypeIndexDefault;
    int lineWidthIndex = lineWidthIndexDefault;
    String seriesName = seriesNameDefault + String.format("%d", seriesIndex);
    buildNewFormData(seriesDomainAxisColIndex, seriesRangeAxisColIndex, symbolFilled, dataAreaFilled, convertCartesianToPolarData, symbolShapeIndex, symbolSize, 
            seriesColorIndex, lineTypeIndex, lineWidthIndex, seriesName);
  }
  
  /**
   * Method to generate new tabbed dialog box for each series.
   * @param seriesDomainAxisColIndex
   * @param seriesRangeAxisColIndex
   * @param symbolFilled
   * @param dataAreaFilled
   * @param convertCartesianToPolarData
   * @param symbolShapeIndex
   * @param symbolSize
   * @param seriesColorIndex
   * @param lineTypeIndex
   * @param lineWidthIndex
   * @param seriesName
   */
  private void buildNewFormData(int seriesDomainAxisColIndex, int seriesRangeAxisColIndex, boolean symbolFilled, boolean dataAreaFilled, boolean convertCartesianToPolarData, 
          int symbolShapeIndex, double symbolSize, 
          int seriesColorIndex, int lineTypeIndex, int lineWidthIndex, String seriesName) {
    // Builds one series tab. It creates the widgets, points the per-series fields at them, wraps
    // them in a Series2D appended to seriesList, lays them out with buildFormData, then appends
    // and selects the tab and advances seriesIndex. labelIndex fixes the number used in the tab
    // title and in the accessible tags.
    int labelIndex = seriesIndex;
    
    // Setup combo box for X axis data.
    // --------------------------------
    JLabel xAxisComboBoxLabel = new JLabel("Radius or X-axis data:");
    xAxisComboBoxLabel.setToolTipText("See checkbox below for optional (x,y) to (radius, angle) conversion.");
    xAxisComboBox = new JComboBox<String>(xAxisComboBoxItems);
    xAxisComboBox.setToolTipText("See checkbox below for optional (x,y) to (radius, angle) conversion.");
    // The accessible description doubles as a tag: actionPerformed looks for "xAxisComboBox" in it
    // to route this box's events. The appended number only tells the series apart.
    xAxisComboBox.getAccessibleContext().setAccessibleDescription("xAxisComboBox" + String.format("%d", labelIndex));
    // The selection is made before the listener is attached, so the initial choice sends no action
    // event to this panel.
    xAxisComboBox.setSelectedIndex(comboBoxIndexForColumn(seriesDomainAxisColIndex, seriesDomainAxisColIndexDefault));
    xAxisComboBox.addActionListener(this);
    
    // Setup combo box for Y axis data.
    // --------------------------------
    JLabel yAxisComboBoxLabel = new JLabel("Angle or Y-axis data:");
    yAxisComboBoxLabel.setToolTipText("Angles must be in degrees.");
    yAxisComboBox = new MyComboBox(yAxisComboBoxItems);
    yAxisComboBox.setToolTipText("Angles must be in degrees.");
    yAxisComboBox.getAccessibleContext().setAccessibleDescription("yAxisComboBox" + String.format("%d", labelIndex));
    // As with the radial box; when only one column is eligible, both boxes show slot 0.
    yAxisComboBox.setSelectedIndex(comboBoxIndexForColumn(seriesRangeAxisColIndex, seriesRangeAxisColIndexDefault));
    yAxisComboBox.addActionListener(this);
    
    // Checkbox widget to use filled symbols for data plot;
    // -----------------------------------------------------
    CheckBoxHandler handler = new CheckBoxHandler();
    JLabel symbolFilledLabel = new JLabel("Fill data-point symbols?");
    symbolFilledCheckBox = new JCheckBox("");
    symbolFilledCheckBox.addItemListener(handler);
    symbolFilledCheckBox.setSelected(symbolFilled);
    
    // Checkbox widget to fill data area of chart;
    // --------------------------------------------
    JLabel dataAreaFilledLabel = new JLabel("Fill data area?");
    dataAreaFilledCheckBox = new JCheckBox("");
    dataAreaFilledCheckBox.addItemListener(handler);
    dataAreaFilledCheckBox.setSelected(dataAreaFilled);
    
    // Checkbox widget to convert (X,Y) values to (radius, angle) values;
    // ------------------------------------------------------------------
    JLabel convertCartesianToPolarDataLabel = new JLabel("Convert (x, y) data to (radius, angle)?");
    convertCartesianToPolarDataCheckBox = new JCheckBox("");
    convertCartesianToPolarDataCheckBox.addItemListener(handler);
    convertCartesianToPolarDataCheckBox.setSelected(convertCartesianToPolarData);
    
    // Text box to specify size of symbol for each series.
    // ---------------------------------------------------
    JLabel symbolSizeLabel = new JLabel("Data-point symbol size:");
    // Shown with two decimals, so 4.0 appears as "4.00"; setSeriesSymbolSize parses the text back
    // when saving or plotting.
    symbolSizeTextField = new JTextField(String.format("%.2f", symbolSize),5);
    
    // Text box to specify name of each series.
    // ----------------------------------------
    JLabel seriesNameLabel = new JLabel("Legend title:");
    seriesNameTextField = new JTextField(seriesName);
    
    // Setup drop-down menu for symbol shapes.
    // ---------------------------------------
    JLabel symbolShapeLabel = new JLabel("Data-point symbol shape:");
    symbolShapeComboBox = new MyComboBox(symbolShapes);
    symbolShapeComboBox.getAccessibleContext().setAccessibleDescription("symbolShapeComboBox" + String.format("%d", labelIndex));
    // Here the listener is attached before the selection is made, so the initial selection can
    // reach setSymbolShapeComboBox and its "None" check. The symbolShape and lineType fields are
    // set first, so that check sees this series' values.
    symbolShapeComboBox.addActionListener(this);
    symbolShape = symbolShapes[symbolShapeIndex];
    lineType = lineTypes[lineTypeIndex];
    symbolShapeComboBox.setSelectedIndex(symbolShapeIndex);
    
    // Setup drop-down menu for line types.
    // ------------------------------------
    JLabel lineTypeLabel = new JLabel("Line type:");
    lineTypeComboBox = new MyComboBox(lineTypes);
    lineTypeComboBox.getAccessibleContext().setAccessibleDescription("lineTypeComboBox" + String.format("%d", labelIndex));
    lineTypeComboBox.addActionListener(this);
    // Set again just before this box's own initial selection. The event from that selection runs
    // setLineTypeComboBox with the new box already in lineTypeComboBox, so a "None"/"None" reset
    // lands on this tab.
    lineType = lineTypes[lineTypeIndex];
    lineTypeComboBox.setSelectedIndex(lineTypeIndex);
    
    // Setup drop-down menu for line width.
    // ------------------------------------
    JLabel lineWidthLabel = new JLabel("Line width:");
    lineWidthComboBox = new MyComboBox(lineWidths);
    lineWidthComboBox.getAccessibleContext().setAccessibleDescription("lineWidthComboBox" + String.format("%d", labelIndex));
    // The width and color boxes also send action events, but actionPerformed has no branch for
    // their tags; their values are read at save or plot time.
    lineWidthComboBox.addActionListener(this);
    lineWidthComboBox.setSelectedIndex(lineWidthIndex);
    
    // Setup drop-down menu for series color.
    // --------------------------------------
    JLabel seriesColorLabel = new JLabel("Series color:");
    seriesColorComboBox = new MyComboBox(seriesColors);
    seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
    seriesColorComboBox.addActionListener(this);
    seriesColorComboBox.setSelectedIndex(seriesColorIndex);
    
    // Load components for this series.
    Series2D series = new Series2D(
        xAxisComboBox, yAxisComboBox, seriesNameTextField, seriesColorComboBox, lineTypeComboBox, lineWidthComboBox, convertCartesianToPolarDataCheckBox, 
        dataAreaFilledCheckBox, symbolShapeComboBox, symbolFilledCheckBox, symbolSizeTextField, seriesIndex);
    // Appended before the tab is added: adding or selecting the tab can call ChangeHandler, which
    // fetches seriesList at the new tab's index.
    seriesList.add(series);
  
    // Setup panels for series in different tabs.
    // ------------------------------------------
    JPanel dataPanel = buildFormData(xAxisComboBoxLabel, 
        xAxisComboBox, yAxisComboBoxLabel, yAxisComboBox, symbolFilledLabel, symbolFilledCheckBox, symbolSizeLabel,
        symbolSizeTextField, symbolShapeLabel, symbolShapeComboBox, lineTypeLabel, lineTypeComboBox,lineWidthLabel,
        lineWidthComboBox, convertCartesianToPolarDataLabel, convertCartesianToPolarDataCheckBox, 
        dataAreaFilledLabel, dataAreaFilledCheckBox, seriesColorLabel, seriesColorComboBox, seriesNameLabel, 
        seriesNameTextField);
    
    // Add panel to tab.
    // -----------------
    tabbedPane.add(String.format("Series%d",labelIndex), dataPanel);
    // Selecting the new tab makes it the tab that the per-series fields and Remove Series act on.
    tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
    // From the second series on, removal is allowed, because the remove branch then still leaves
    // at least one series.
    if (seriesIndex > 0)
      removeSeriesButton.setEnabled(true);
    ++seriesIndex;
  }
  
  /**
   * Combo-box index for a stored table column position, or for the default column if the stored
   * position does not name an eligible column.
   */
  private int comboBoxIndexForColumn(int colIndex, int defaultColIndex) {
    // A position outside the column array, or one naming a column that is not flagged 0 and
    // numeric, has no combo slot and gives way to the default. Example: with eligible positions 0,
    // 2 and 3 and default 0, stored 2 gives slot 1, while stored 1 or 9 gives slot 0.
    Integer index = null;
    if (colIndex >= 0 && colIndex < columnNames.length)
      index = mapColNameToComboBoxIndex.get(columnNames[colIndex]);
    if (index == null)
      index = mapColNameToComboBoxIndex.get(columnNames[defaultColIndex]);
    return index;
  }
  
  /**
   * Method build panel to be added to tabbed panes for each series.
   * 
   * @param xAxisComboBoxLabel
   * @param xAxisComboBox
   * @param yAxisComboBoxLabel
   * @param yAxisComboBox
   * @param symbolFilledLabel
   * @param symbolFilledCheckBox
   * @param symbolSizeLabel
   * @param symbolSizeTextField
   * @param symbolShapeLabel
   * @param symbolShapeComboBox
   * @param lineTypeLabel
   * @param lineTypeComboBox
   * @param lineWidthLabel
   * @param lineWidthComboBox
   * @param convertCartesianToPolarDataLabel
   * @param convertCartesianToPolarDataCheckBox
   * @param dataAreaFilledLabel
   * @param dataAreaFilledCheckBox
   * @param seriesColorLabel
   * @param seriesColorComboBox
   * @param seriesNameLabel
   * @param seriesNameTextField
   * @return                                panel to be added as a data tab.
   */
  private JPanel buildFormData(
      JLabel xAxisComboBoxLabel, JComboBox xAxisComboBox,
      JLabel yAxisComboBoxLabel, MyComboBox yAxisComboBox,
      JLabel symbolFilledLabel, JCheckBox symbolFilledCheckBox,
      JLabel symbolSizeLabel, JTextField symbolSizeTextField,
      JLabel symbolShapeLabel, MyComboBox symbolShapeComboBox,
      JLabel lineTypeLabel, MyComboBox lineTypeComboBox,
      JLabel lineWidthLabel, MyComboBox lineWidthComboBox,
      JLabel convertCartesianToPolarDataLabel, JCheckBox convertCartesianToPolarDataCheckBox,
      JLabel dataAreaFilledLabel, JCheckBox dataAreaFilledCheckBox, 
      JLabel seriesColorLabel, MyComboBox seriesColorComboBox,
      JLabel seriesNameLabel, JTextField seriesNameTextField) {
    // Twenty widgets fill a 5-by-4 grid row by row as label/widget pairs, with the radial and
    // angular choices heading the left half. The legend title goes on a separate row below, where
    // its text field fills the width of the second column.
    JPanel panel, topPanel;
    GridLayout topPanelLayout;
    
    panel = new JPanel();
    panel.setBorder(new EmptyBorder(5,5,5,5));
    
    topPanel = new JPanel();
    topPanel.setBorder(new EmptyBorder(0,0,0,0));
    topPanelLayout = new GridLayout(5, 4, 10, 3);
    topPanel.setLayout(topPanelLayout);
    topPanel.add(xAxisComboBoxLabel);
    topPanel.add(xAxisComboBox);
    topPanel.add(convertCartesianToPolarDataLabel);
    topPanel.add(convertCartesianToPolarDataCheckBox);
    topPanel.add(yAxisComboBoxLabel);
    topPanel.add(yAxisComboBox);
    topPanel.add(seriesColorLabel);
    topPanel.add(seriesColorComboBox);
    topPanel.add(symbolShapeLabel);
    topPanel.add(symbolShapeComboBox);
    topPanel.add(lineTypeLabel);
    topPanel.add(lineTypeComboBox);
    topPanel.add(symbolSizeLabel);
    topPanel.add(symbolSizeTextField);
    topPanel.add(lineWidthLabel);
    topPanel.add(lineWidthComboBox);
    topPanel.add(symbolFilledLabel);
    topPanel.add(symbolFilledCheckBox);
    topPanel.add(dataAreaFilledLabel);
    topPanel.add(dataAreaFilledCheckBox);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    panel.setLayout(gridbag);
    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(5,5,5,5);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0; c.gridy = 0;
    c.gridwidth = 2; c.gridheight = 5;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(topPanel, c);
    panel.add(topPanel);
    
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0; c.gridy = 5;
    c.gridwidth = 1; c.gridheight = 1;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints(seriesNameLabel, c);
    panel.add(seriesNameLabel);
    
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1; c.gridy = 5;
    c.gridwidth = 1; c.gridheight = 1;
    c.weightx = 1.0; c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(seriesNameTextField, c);
    panel.add(seriesNameTextField);
    
    return panel;
    
  }
  
  /**
   * Class ChangeHandler to detect tab changes.
   * 
   */
  private class ChangeHandler implements ChangeListener {
    
    /**
     * Cleared by loadSettings while tabs are removed and rebuilt, then set again in
     * actionPerformed; while it is false, tab changes are ignored.
     */
    private boolean active = true;
    
    public void setActive(boolean active) {
      this.active = active;
    }
    
    // Called whenever the tabbed pane changes.
    @Override
    public void stateChanged(ChangeEvent event) {
      if (active == false)
          return;
      JTabbedPane source = (JTabbedPane) event.getSource();
      // The selected tab's position is also its series' position in seriesList, because adds and
      // removals keep both in step.
      currentTabbedPaneIndex = source.getSelectedIndex();
      int seriesIndex = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
      // Each per-series field is pointed at the selected tab's widgets, so resets made by the
      // "None" checks act on the visible tab.
      xAxisComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
      setXAxisComboBox(xAxisComboBox);
      yAxisComboBox = seriesList.get(currentTabbedPaneIndex).getYAxisComboBox();
      symbolFilledCheckBox = seriesList.get(currentTabbedPaneIndex).getSymbolFilledCheckBox();
      dataAreaFilledCheckBox = seriesList.get(currentTabbedPaneIndex).getDataAreaFilledCheckBox();
      convertCartesianToPolarDataCheckBox = seriesList.get(currentTabbedPaneIndex).getConvertCartesianToPolarDataCheckBox();
      symbolShapeComboBox = seriesList.get(currentTabbedPaneIndex).getSymbolShapeComboBox();
      // lineType is taken from this tab before setSymbolShapeComboBox runs, so its check compares
      // this tab's shape with this tab's line type. That call also sets symbolShape, which the
      // line-type check after it relies on.
      lineType = (String) seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox().getSelectedItem();
      setSymbolShapeComboBox(symbolShapeComboBox);
      lineTypeComboBox = seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox();
      setLineTypeComboBox(lineTypeComboBox);
      lineWidthComboBox = seriesList.get(currentTabbedPaneIndex).getLineWidthComboBox();
      seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
      symbolSizeTextField = seriesList.get(currentTabbedPaneIndex).getSymbolSizeTextField();
      seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
    }
  }
  
  /**
   * Method to read/check plot title font size.
   */
  private void setPlotTitleFontSize() {
    // Integer.valueOf does not trim, so " 24" or "24.5" fall back to 36, while "0" or "-3" are
    // kept as typed. Any NullPointerException raised while reading also gives the default.
    try {
      String s = plotTitleFontSizeTextField.getText();
      try {
        plotTitleFontSize = Integer.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        plotTitleFontSize = plotTitleFontSizeDefault;
      }
    }
    catch (NullPointerException npException) {
      plotTitleFontSize = plotTitleFontSizeDefault;
    }
  }
  
  /**
   * Method to read/check width of plot display.
   */
  private void setXPlotSize() {
    // Same rule as for the title font size: text such as "900px" gives 900, and any whole number
    // is kept as typed.
    try {
      String s = xPlotSizeTextField.getText();
      try {
        xPlotSize = Integer.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        xPlotSize = xPlotSizeDefault;
      }
    }
    catch (NullPointerException npException) {
      xPlotSize = xPlotSizeDefault;
    }
  }
  
  /**
   * Method to read/check height of plot display.
   */
  private void setYPlotSize() {
    // Same rule again: unparsable text gives 700.
    try {
      String s = yPlotSizeTextField.getText();
      try {
        yPlotSize = Integer.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        yPlotSize = yPlotSizeDefault;
      }
    }
    catch (NullPointerException npException) {
      yPlotSize = yPlotSizeDefault;
    }
  }
  
  /**
   * Method to read/check angle offset.
   */
  private void setAngleOffset() {
    // Whole degrees only: "45.5" fails to parse and gives -90, while values such as "270" or
    // "-400" are kept unchanged.
    try {
      String s = angleOffsetTextField.getText();
      try {
        angleOffset = Integer.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        angleOffset = angleOffsetDefault;
      }
    }
    catch (NullPointerException npException) {
      angleOffset = angleOffsetDefault;
    }
  }
  
  /**
   * Method to read plot title.
   */
  private void setPlotTitle() {
      // Taken exactly as typed, including empty text; no default replaces it.
      plotTitle = plotTitleTextField.getText();
  }
  
  /**
   * Method to read/check font size for tic labels of radial axis.
   */
  private void setRadialAxisNumberFontSize() {
    // Unparsable text gives 12; any whole number is kept.
    try {
      String s = radialAxisNumberFontSizeTextField.getText();
      try {
        radialAxisNumberFontSize = Integer.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        radialAxisNumberFontSize = radialAxisNumberFontSizeDefault;
      }
    }
    catch (NullPointerException npException) {
      radialAxisNumberFontSize = radialAxisNumberFontSizeDefault;
    }
  }
  
  /**
   * Method to read/check font size for tic labels of angular axis.
   */
  private void setAngularAxisNumberFontSize() {
    // Unparsable text gives 12; any whole number is kept.
    try {
      String s = angularAxisNumberFontSizeTextField.getText();
      try {
        angularAxisNumberFontSize = Integer.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        angularAxisNumberFontSize = angularAxisNumberFontSizeDefault;
      }
    }
    catch (NullPointerException npException) {
      angularAxisNumberFontSize = angularAxisNumberFontSizeDefault;
    }
  }
  
  /**
   * Method to read/check size of data-point symbols in plot.
   * 
   * @param textField         text field holding the symbol size.
   * @return                  symbol size, or the default if it cannot be read.
   */
  private double setSeriesSymbolSize(JTextField textField) {
    // Double.valueOf trims blanks and accepts forms such as "4.5", " 6 " or "1e1" (10.0), while
    // text like "big" gives 4.0. Unlike Integer.valueOf it throws NullPointerException for null
    // text, which the outer catch also turns into 4.0. No range check is applied.
    double symbolSize;
    try {
      String s = textField.getText();
      try {
        symbolSize = Double.valueOf(s);
      }
      catch(NumberFormatException nfException) {
        symbolSize = symbolSizeDefault;
      }
    }
    catch (NullPointerException npException) {
      symbolSize = symbolSizeDefault;
    }
    return symbolSize;
  }
  
  /**
   * Method to read series name.
   * 
   * @param textField         text field holding the series name.
   * @return                  series name.
   */
  private String setSeriesName(JTextField textField) {
    // Returns the text unchanged, so an empty legend title is passed on as empty.
    String seriesName = textField.getText();
    return seriesName;
  }
  
  /**
   * Method to replace underscores with spaces; no space follows the last token.
   * 
   * @param s                 target string.
   * @return                  result.
   */
  private static String strip(String s) {
    // The pieces between underscores are joined by one space, for example "flux_err" gives "flux
    // err" with no trailing space.
    StringBuffer sb = new StringBuffer();
    // delimiters matches a single underscore, and the tokenizer yields the pieces between matches.
    RETokenizer tok = delimiters.tokenizer(s);
    while (tok.hasMore()) {
      sb.append(tok.nextToken());
      if (tok.hasMore()) {
        sb.append(" ");
      }
    }
    return sb.toString();
  }
  
  /**
   * Handles every button and the series combo boxes. Buttons send the action commands set in the
   * constructor; combo boxes send their default "comboBoxChanged" command.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    if (evt.getActionCommand().equals("addSeries")) {
      buildNewFormData();
    }
    else if (evt.getActionCommand().equals("removeSeries")) {
      // Removal is refused while only one series remains.
      if (seriesList.size() > 1) {
        // seriesList is shortened before the tab is removed, because removing the tab can change
        // the selection and call ChangeHandler, which must then see the shortened list. Example:
        // with three tabs and the second selected, index 1 goes and both lists keep two entries.
        int indexToBeRemoved = tabbedPane.getSelectedIndex();
        seriesList.remove(indexToBeRemoved);
        tabbedPane.remove(indexToBeRemoved);
        if (seriesList.size() > 1)
          removeSeriesButton.setEnabled(true);
        else
          removeSeriesButton.setEnabled(false);
      }
    }
    else if (evt.getActionCommand().equals("comboBoxChanged")) {
      String s = evt.getActionCommand();
      JComboBox cb = (JComboBox) evt.getSource();
      // The accessible tag set when the box was built tells which kind of box changed; contains()
      // matches a tag such as "yAxisComboBox2" just as it matches "yAxisComboBox0".
      s = cb.getAccessibleContext().getAccessibleDescription();
      if (s.contains("xAxisComboBox"))
        setXAxisComboBox(cb);
      else if (s.contains("yAxisComboBox"))
        setYAxisComboBox(cb);
      else if (s.contains("symbolShapeComboBox"))
        setSymbolShapeComboBox(cb);
      else if (s.contains("lineTypeComboBox"))
        setLineTypeComboBox(cb);
    }
    else if (evt.getActionCommand().equals("showPolarChart")) {
      // Plot-level text is parsed into the fields first, so the chart gets current values, with
      // defaults in place of unparsable text.
      setPlotTitleFontSize();
      setXPlotSize();
      setYPlotSize();
      setAngleOffset();
      setPlotTitle();
      setRadialAxisNumberFontSize();
      setAngularAxisNumberFontSize();
      
      // One PlotData2D is built per series in seriesList order, so the chart's series follow the
      // tab order.
      Iterator it = seriesList.iterator();
      Series2D series;
      JComboBox cbx;
      String keyx;
      int seriesDomainAxisColIndex;
      MyComboBox cby;
      String keyy;
      int seriesRangeAxisColIndex;
      double[] xData;
      double[] yData;
      List<PlotData2D> plotDataList = new ArrayList<PlotData2D>();
      while (it.hasNext()) {
        series = (Series2D) it.next();
        // Extract data for X axis for current series.
        cbx = series.getXAxisComboBox();
        keyx = (String) cbx.getSelectedItem();
        // The selected name is mapped back to the table column position that getColumnValuesAt
        // takes.
        seriesDomainAxisColIndex = mapColNameToCol.get(keyx);
        // Extract data for Y axis for current series.
        cby = series.getYAxisComboBox();
        keyy = (String) cby.getSelectedItem();
        seriesRangeAxisColIndex = mapColNameToCol.get(keyy);
        // Extract a data table for the current series as a 2D pt array.
        xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex, seriesRangeAxisColIndex);
        yData = tableModel.getColumnValuesAt(seriesRangeAxisColIndex, seriesDomainAxisColIndex);
        Pt[] pts = new Pt[xData.length];
        for (int k = 0; k < xData.length; ++k) {
          pts[k] = new Pt(xData[k], yData[k]);
        }
        PlotData2D plotData = new PlotData2D(pts);
        // Styles are passed as the names shown in the boxes, not as the list positions used in
        // saved settings.
        plotData.setLineType((String) series.getLineTypeComboBox().getSelectedItem());
        plotData.setLineWidth((String) series.getLineWidthComboBox().getSelectedItem());
        plotData.setSeriesColor((String)series.getSeriesColorComboBox().getSelectedItem());
        plotData.setSymbolFilled(series.getSymbolFilledCheckBox().isSelected());
        plotData.setDataAreaFilled(series.getDataAreaFilledCheckBox().isSelected());
        plotData.setConvertCartesianToPolarData(series.getConvertCartesianToPolarDataCheckBox().isSelected());
        plotData.setSymbolShape((String) series.getSymbolShapeComboBox().getSelectedItem());
        // Symbol size and legend title are read from this series' own widgets, not from the shared
        // fields, so every tab contributes its own values.
        double symbolSize = setSeriesSymbolSize(series.getSymbolSizeTextField());
        plotData.setSymbolSize(symbolSize);
        String seriesName = setSeriesName(series.getSeriesNameTextField());
        plotData.setSeriesName(seriesName);
        plotDataList.add(plotData);
      }
      // The plot-level flags come from fields that CheckBoxHandler keeps current; the chart is
      // kept in polarChart so that "close" can dispose it.
      polarChart = new PolarChart(thoth, plotTitle, plotTitleFontSize, 
              xPlotSize, yPlotSize, angleOffset, plotDataList, radialAxisNumberFontSize, angularAxisNumberFontSize, 
              counterClockwiseAngles, showDomainAxisGridlines, showDomainAxisMinorGridlines, 
              showRangeAxisGridlines, showRangeAxisMinorGridlines, connectFirstAndLastDataPoints);
      // Building and showing the chart window is queued to run on the Swing event thread after
      // this event has been handled.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          polarChart.createAndShowGUI();
        }
      });
    }
    else if (evt.getActionCommand().equals("loadSettings")) {
      // The file helper is created on first use and then shared by load and save.
      if (graphSettingsFileIO == null) {
        graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
      }
      loadSettings();
      // Tab changes are tracked again now that the tabs and seriesList match.
      changeHandler.setActive(true);
    }
    else if (evt.getActionCommand().equals("saveSettings")) {
      if (graphSettingsFileIO == null) {
        graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
      }
      saveSettings();
    }
    else if (evt.getActionCommand().equals("close")) {
      // Only the chart held in polarChart, the latest one shown, is disposed along with this
      // window.
      frame.setVisible(false);
      if (polarChart != null)
        polarChart.dispose();
      frame.dispose();
    }
  }
  
  private void setXAxisComboBox(JComboBox cb) {
    String key = (String) cb.getSelectedItem();
    mapColNameToCol.get(key).intValue();
    
  }
  
  private void setYAxisComboBox(JComboBox cb) {
    String key = (String) cb.getSelectedItem();
    mapColNameToCol.get(key).intValue();
  }
  
  /**
   * Records the chosen line type and refuses "None" while the symbol shape is also "None". It
   * warns, then selects the first line type in lineTypeComboBox, the box of the tab built or
   * selected last. That selection sends another action event, which runs this method again with
   * the first line type.
   */
  private void setLineTypeComboBox(JComboBox cb) {
    String key = (String) cb.getSelectedItem();
    lineType = key;
    if (lineType.equals("None") && symbolShape.equals("None")) {
      JOptionPane.showMessageDialog(this, 
          "Both line type and symbol shape cannot be " + "\"" + "None" + "\"." + "\n" +
          "Reseting line type to " + "\"" + lineTypes[0] + "\".\n" + "\n" + "\n",
          "Error in Setting Line Type",
          JOptionPane.WARNING_MESSAGE);
      lineType = lineTypes[0];
      lineTypeComboBox.setSelectedIndex(0);
    }
  }
  
  /**
   * Mirror of setLineTypeComboBox: it records the shape and, when both are "None", warns and
   * selects the first shape in symbolShapeComboBox, whose action event runs this method again.
   */
  private void setSymbolShapeComboBox(JComboBox cb) {
    String key = (String) cb.getSelectedItem();
    symbolShape = key;
    if (lineType.equals("None") && symbolShape.equals("None")) {
      JOptionPane.showMessageDialog(this, 
          "Both symbol shape and line type cannot be " + "\"" + "None" + "\"." + "\n" +
          "Reseting symbol shape to " + "\"" + symbolShapes[0] + "\".\n" + "\n" + "\n",
          "Error in Setting Symbol Shape",
          JOptionPane.WARNING_MESSAGE);
      symbolShape = symbolShapes[0];
      symbolShapeComboBox.setSelectedIndex(0);
    }
  }
    
  /**
   * Class CheckBoxHandler to deal with checkboxes.
   * 
   */
  private class CheckBoxHandler implements ItemListener {
    
    /**
     * Matches the event source by identity against the four plot-level boxes and copies its state
     * into the matching field. Events from per-series boxes match no branch and change nothing
     * here.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
      if (event.getSource() == counterClockwiseAnglesCheckBox) {
        boolean val = counterClockwiseAnglesCheckBox.isSelected();
        setCounterClockwiseAnglesCheckBox(val);
      }
      else if (event.getSource() == connectFirstAndLastDataPointsCheckBox) {
        boolean val = connectFirstAndLastDataPointsCheckBox.isSelected();
        setConnectFirstAndLastDataPointsCheckBox(val);
      }
      else if (event.getSource() == showDomainAxisGridlinesCheckBox) {
        boolean val = showDomainAxisGridlinesCheckBox.isSelected();
        setShowDomainAxisGridlinesCheckBox(val);
      }
      else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
        boolean val = showRangeAxisGridlinesCheckBox.isSelected();
        setShowRangeAxisGridlinesCheckBox(val);
      }
    }
  }
  
  /**
   * Method to draw angles counter-clockwise (if true).
   * 
   * @param val
   */
  private void setCounterClockwiseAnglesCheckBox(boolean val) {
    counterClockwiseAngles = val;
  }
  
  /**
   * Method to connect first and last data points (if true).
   * 
   * @param val
   */
  private void setConnectFirstAndLastDataPointsCheckBox(boolean val) {
    connectFirstAndLastDataPoints = val;
  }
  
  /**
   * Method to show domain axis gridlines (if true).
   * 
   * @param val
   */
  private void setShowDomainAxisGridlinesCheckBox(boolean val) {
    showDomainAxisGridlines = val;
  }
  
  /**
   * Method to show range axis gridlines (if true).
   * 
   * @param val
   */
  private void setShowRangeAxisGridlinesCheckBox(boolean val) {
    showRangeAxisGridlines = val;
  }
  
  /**
   * Method to display the main GUI, after it has been created.
   */
  public void createAndShowGUI() {
      // Needs the main panel to be on screen, because getLocationOnScreen on thothPanel throws
      // IllegalComponentStateException when that panel is not showing. Closing the window from its
      // title bar disposes the frame.
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      this.setOpaque(true);  // content panes must be opaque
      frame.setContentPane(this);
      
      //Display the frame on screen.
      frame.pack();
      // setSize overrides the size pack computed, so the window opens at 1200 by 630 pixels
      // whatever the layout prefers.
      frame.setSize(1200, 630);
      Point pointOfMainGUI = thothPanel.getLocationOnScreen();
      // The window is placed 100 pixels to the right of and 50 below the main panel's top-left
      // corner on screen.
      Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 50);
      frame.setLocation(pointOfFrame);
      frame.setVisible(true);
      // Pressing Enter then triggers Close Window, which hides and disposes the frame and the
      // latest chart.
      frame.getRootPane().setDefaultButton(closeButton);
      closeButton.requestFocus();
  }
  
  /**
   * Method to return the frame of this panel.
   * 
   * @return          frame holding this panel.
   */
  public JFrame getFrame() {
    // Returns the frame made in the constructor; this panel becomes its content pane only in
    // createAndShowGUI.
    return this.frame;
  }
  
}
//==============================================================================
