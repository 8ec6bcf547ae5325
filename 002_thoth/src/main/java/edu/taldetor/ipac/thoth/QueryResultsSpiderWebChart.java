/*
 * Builds a settings window for a spider-web chart of query results: plot-level text fields, a
 * check box and two sliders, a label-column combo box, and one tab per data series holding
 * value-column, color, line-type, line-width and legend controls. Each tab's widgets are wrapped
 * in a Series1D kept in seriesList at the same position as its tab, and the value column chosen in
 * a tab is turned into a table column index through name-keyed maps built once from the table's
 * column metadata. On the chart button, text fields are parsed into fields, every series becomes a
 * PlotData1D of label names and column values, and a SpiderWebChart is built and then shown on the
 * event thread. Settings round-trip through a properties file with numbered series keys, and
 * loading rebuilds all tabs while the tab change listener is switched off. The constructor only
 * builds the panel and an empty frame, so createAndShowGUI must run before anything is on screen.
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
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;

public class QueryResultsSpiderWebChart extends JPanel implements ActionListener {

    private final boolean DEBUG = false;
    
    /**
     * Passed together with propFilePrefix and propFileTitle to GraphSettingsFileIO when that
     * object is first created by a load or a save.
     */
    private final String plotMoniker = "spiderweb";
    
    private final String propFilePrefix = "thoth.plot.spiderweb";  
    
    private final String propFileTitle = "Properties of Spider-Web Chart";
    
    /**
     * Splits text at each underscore; strip is the code that uses it.
     */
    private static final Pattern delimiters = new Pattern("_");

    /**
     * Display names for the line-width, line-type and color choices. A series tab stores its
     * choice as a position in these arrays, and that position is what gets written to the settings
     * file.
     */
    private final String[] lineWidths = LineWidthList.getNames();
    
    private final String[] lineTypes = LineTypeList.getNames();
    
    private final String[] seriesColors = ColorPalette.getNames();
    
    private static final String radio1String = "Linear";

    private static final String radio2String = "Logarithmic";
    
    private final boolean fillWebDefault = false;
    
    /**
     * The defaults below fill the widgets at construction, are passed as fallbacks to
     * getGraphSetting when loading, and replace text that does not parse when a field is read
     * back.
     */
    private final int plotTitleFontSizeDefault = 36;
    
    private final int xPlotSizeDefault = 900;

    private final int yPlotSizeDefault = 700;

    private final int spiderWebLabelFontSizeDefault = 18;
    
    private final int plotSubtitleFontSizeDefault = 24;
    
    private final int seriesColorIndexDefault = 0;
    
    /**
     * The axis label gap is kept as a whole percent, read unchanged from its 0..100 slider, so 10
     * means 10 percent.
     */
    private final int axisLabelGapDefault = 10;
    
    private final int lineTypeIndexDefault = 0;
    
    private final int lineWidthIndexDefault = 0;
    
    private final double offsetAngleDefault = 0.0;
    
    /**
     * The interior gap is kept as a fraction, and its slider shows 100 times this value, so 0.4
     * appears as 40, which is the slider's upper end.
     */
    private final double interiorGapDefault = 0.4;

    private final String plotTitleDefault = "Plot title (or leave blank)";
    
    private final String plotSubtitleDefault = "Plot subtitle (e.g., Max. value = 1)";
    
    private final String seriesNameDefault = "Series";
    
    private boolean fillWeb;
    
    /**
     * Position of the selected tab, written by ChangeHandler on every tab change.
     */
    private int currentTabbedPaneIndex;
    
    private int numberOfColumns;
    
    /**
     * Running count of series tabs built since construction or since the last load. It supplies
     * new tab titles and default legend names, and removing a tab never lowers it.
     */
    private int seriesIndex;

    private int plotTitleFontSize;

    private int xPlotSize;

    private int yPlotSize;
    
    private int spiderWebLabelFontSize;
    
    private int plotSubtitleFontSize;
    
    /**
     * Table column index of the first column that passes the numeric test in the constructor, or
     * -1 if none does. New tabs start on this column, and saved column indexes that no longer fit
     * fall back to it.
     */
    private int seriesValueColIndexDefault;
    
    /**
     * Table column index of the first column: 0 for any table with columns, -1 for a table without
     * any.
     */
    private int labelColIndexDefault = 0;
    
    /**
     * Table column whose values become the spoke labels. The label combo box lists every column in
     * table order, so this is also that box's selected position.
     */
    private int labelColIndex;
    
    private int axisLabelGap;
    
    private double offsetAngle;
    
    private double interiorGap;

    private String plotTitle;
    
    private String labelColNameDefault;
   
    private String valueColNameDefault;
   
    private String plotSubtitle;
    
    private String seriesColorIndex;

    /**
     * Names of the numeric columns in combo-box order; every tab's value combo box is built from
     * this same array.
     */
    private String[] valueComboBoxItems;

    private String[] columnNames;

    private JSlider axisLabelGapSlider;
    
    private JSlider interiorGapSlider;
 
    private JOptionPane helpDialog;

    private JTextField plotTitleTextField;
    
    private JTextField plotTitleFontSizeTextField;
    
    private JTextField xPlotSizeTextField;

    private JTextField yPlotSizeTextField;
    
    private JTextField plotSubtitleFontSizeTextField;
    
    private JTextField plotSubtitleTextField;
    
    private JTextField offsetAngleTextField;
    
    private JTextField spiderWebLabelFontSizeTextField;
    
    private JTextField seriesNameTextField;
    
    private JCheckBox fillWebCheckBox;
    
    private JComboBox labelComboBox;
    
    /**
     * These five fields point at the widgets of one tab only: buildNewFormData leaves them on the
     * newest tab and ChangeHandler moves them to the selected tab. Chart drawing and saving
     * instead reach each tab's widgets through seriesList.
     */
    private JComboBox valueComboBox;
    
    private MyComboBox seriesColorComboBox;
    
    private MyComboBox lineTypeComboBox;
    
    private MyComboBox lineWidthComboBox;
    
    /**
     * Numeric columns only: name to table column index, and name to position in the value combo
     * box. For columns [id, mass, radius] with the last two numeric, this gives mass→1, radius→2
     * and mass→0, radius→1.
     */
    private Map<String, Integer> mapColNameToCol;
    
    private Map<String, Integer> mapColNameToComboBoxIndex;
    
    /**
     * The same two mappings over every column. Because every column is counted here, the combo
     * position always equals the table column index.
     */
    private Map<String, Integer> mapColNameToCol2;
    
    private Map<String, Integer> mapColNameToComboBoxIndex2;
 
    /**
     * One Series1D per tab, kept at the same position as its tab; ChangeHandler looks tabs up here
     * by the selected index, so the two must grow and shrink together.
     */
    private List <Series1D> seriesList = new ArrayList<>();
    
    private GraphLabelsPanel graphLabelsPanel = null;

    private JPanel buttonPanel;
    
    private JPanel buttonPanel2;
    
    private GridLayout buttonPanelLayout;
    
    private GridLayout buttonPanelLayout2;
    
    private JButton removeSeriesButton;
    
    private JButton closeButton;
    
    private QueryDatabase tableModel;
    
    private JFrame frame;
    
    /**
     * The most recently created chart. Each chart request replaces it, so Close disposes only this
     * one.
     */
    private SpiderWebChart spiderWebChart;
    
    private JTabbedPane tabbedPane;
    
    private Thoth thoth;
    
    private ThothPanel thothPanel;
    
    /**
     * Created by the first load or save and reused by both afterwards.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;
    
    /**
     * Kept as a field so loadSettings can switch it off while tabs are removed and rebuilt.
     */
    private ChangeHandler changeHandler;
 
    /**
     * constructor
     */    
    public QueryResultsSpiderWebChart(Thoth t, QueryDatabase qd) {
        
        // Table column index and name of the first column and of the first numeric column. Each
        // stays -1 or null if no column qualifies.
        int xFirst = -1;
        int yFirst = -1;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        
        this.thoth = t;
        this.thothPanel = thoth.getThothPanel();
        this.tableModel = qd;
        
        // The 4 by 4 grid is filled exactly by the sixteen components added below: four
        // label/field pairs, four small panels that each hold a label and its control, and two
        // label/slider pairs.
        buttonPanel = new JPanel();       
        buttonPanelLayout = new GridLayout(4, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder("Plot Parameters"),
                                BorderFactory.createEmptyBorder(5,5,5,5)));  
        
        // Holds the label combo box and the spoke-label font size field, two label/control pairs
        // that fill its 2 by 2 grid.
        JPanel buttonPanelData = new JPanel();
        GridLayout buttonPanelLayoutData = new GridLayout(2, 2, 5, 5);
        buttonPanelData.setLayout(buttonPanelLayoutData);
        buttonPanelData.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder("Spider-Web Labels"),
                                BorderFactory.createEmptyBorder(5,5,5,5))); 
        
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);
        
        JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        buttonPanel.add(plotTitleFontSizeLabel);
        plotTitleFontSize = plotTitleFontSizeDefault;
        plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
        buttonPanel.add(plotTitleFontSizeTextField);
          
        // Add a text box for plot subtitle
        JLabel plotSubtitleLabel = new JLabel("Plot subtitle:            ");
        buttonPanel.add(plotSubtitleLabel);
        plotSubtitle =  plotSubtitleDefault;
        plotSubtitleTextField = new JTextField(plotSubtitle, 5);
        buttonPanel.add(plotSubtitleTextField);
        
        // Add a text entry field for the plot-subtitle font size
        JLabel plotSubtitleFontSizeLabel = new JLabel("Plot-subtitle font size (points):");
        buttonPanel.add(plotSubtitleFontSizeLabel);
        plotSubtitleFontSize = plotSubtitleFontSizeDefault;
        plotSubtitleFontSizeTextField = new JTextField(String.format("%d", plotSubtitleFontSize), 5);
        buttonPanel.add(plotSubtitleFontSizeTextField);
        
        // Add a text entry field for the x plot size (in pixels)
        JPanel miniPanel = new JPanel();
        GridLayout miniPanelLayout = new GridLayout(2, 1, 10, 10);
        JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        miniPanel.add(xPlotSizeLabel);
        xPlotSize = xPlotSizeDefault;
        xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);
        miniPanel.add(xPlotSizeTextField);
        buttonPanel.add(miniPanel);
        
        // Add a text entry field for the y plot size (in pixels)
        JPanel miniPanel2 = new JPanel();
        GridLayout miniPanelLayout2 = new GridLayout(2, 1, 10, 10);
        JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        miniPanel2.add(yPlotSizeLabel);
        yPlotSize = yPlotSizeDefault;
        yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);
        miniPanel2.add(yPlotSizeTextField);
        buttonPanel.add(miniPanel2);

        // Add a text entry field for the rotation angle (in degrees)
        JPanel miniPanel3 = new JPanel();
        GridLayout miniPanelLayout3 = new GridLayout(2, 1, 10, 10);
        JLabel offsetAngleLabel = new JLabel("Rotation angle (degrees):");
        miniPanel3.add(offsetAngleLabel);
        offsetAngle = offsetAngleDefault;
        offsetAngleTextField = new JTextField(String.format("%f",offsetAngle), 5);
        miniPanel3.add(offsetAngleTextField);
        buttonPanel.add(miniPanel3);

        // Add a check box for "fill web?"
        JPanel miniPanel4 = new JPanel();
        GridLayout miniPanelLayout4 = new GridLayout(2, 1, 10, 10);
        JLabel fillWebLabel = new JLabel("Fill web?");
        miniPanel4.add(fillWebLabel);
        fillWeb = fillWebDefault;
        fillWebCheckBox = new JCheckBox("");
        fillWebCheckBox.setToolTipText("Draw thin black line around each histogram spiderWeb (readily apparent for non-black series colors).");
        // The listener copies each later change of the box into fillWeb. Setting the box below to
        // the state it already has fires no item event, and fillWeb already holds the default at
        // that point.
        CheckBoxHandler handler = new CheckBoxHandler();
        fillWebCheckBox.addItemListener(handler);
        if(fillWeb) {
            fillWebCheckBox.setSelected(true);
        } else {
            fillWebCheckBox.setSelected(false);               
        }
        miniPanel4.add(fillWebCheckBox);  
        buttonPanel.add(miniPanel4);

        // Add a slider to make the area of the annulus, inside and beyond the 
        // spiderweb labels, variable
        SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
        JLabel interiorGapLabel = new JLabel("Interior gap (%):");
        buttonPanel.add(interiorGapLabel);
        interiorGap = interiorGapDefault;
        // The slider runs from 0 to 40, which is an interior gap of 0 to 0.40. The start value 5
        // is overwritten a few lines below.
        interiorGapSlider = new JSlider(JSlider.HORIZONTAL, 0, 40, 5);
        interiorGapSlider.setToolTipText("Use this slider to make space between border and chart.");
        interiorGapSlider.addChangeListener(sliderChangeHandler);
        interiorGapSlider.setMajorTickSpacing(5);
        interiorGapSlider.setMinorTickSpacing(1);
        interiorGapSlider.setPaintTicks(true);
        interiorGapSlider.setPaintLabels(true);
        // The listener is already attached, so this fires a change that writes 40 / 100 = 0.4 back
        // into interiorGap, leaving it equal to the default.
        interiorGapSlider.setValue((int)(100.0*interiorGap));
        buttonPanel.add(interiorGapSlider);     
      
        // Add a slider to separate the spiderweb-axis labels from the radial
        // axes by a variable amount
        JLabel axisLabelGapLabel = new JLabel("Axis label gap (%):");
        buttonPanel.add(axisLabelGapLabel);
        axisLabelGap = axisLabelGapDefault;
        // Runs from 0 to 100 percent. Unlike the interior gap, its value is stored without
        // scaling.
        axisLabelGapSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 5);
        axisLabelGapSlider.setToolTipText("Use this slider to make space between labels and spiderWeb arms.");
        axisLabelGapSlider.addChangeListener(sliderChangeHandler); 
        axisLabelGapSlider.setMajorTickSpacing(10);
        axisLabelGapSlider.setMinorTickSpacing(5);
        axisLabelGapSlider.setPaintTicks(true);
        axisLabelGapSlider.setPaintLabels(true);
        axisLabelGapSlider.setValue(axisLabelGap);
        buttonPanel.add(axisLabelGapSlider);

        // Get the column names (note that column numbering starts at zero),
        // column types, and column flags
        columnNames = tableModel.getColumnNames();
        // The name, type and flag arrays are indexed from 0, matching the loop index below.
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();
        numberOfColumns = tableModel.getColumnCount();

        // Create hash tables for storing columnIndex/columnNumber key/value pairs
        mapColNameToCol               = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex     = new Hashtable<String, Integer>();
        
        mapColNameToCol2              = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex2    = new Hashtable<String, Integer>(); 
        
        // Populate each of the hash tables with column index/number pairs
        int i, columnType;
        int j = 0;
        int k = 0;      
        // Every column gets an entry in the all-column maps. Only columns with flag 0 whose type
        // tests as numerical also get one in the numeric maps, and j counts just those, so their
        // combo positions have no gaps.
        for(i = 0; i < numberOfColumns; i++) {
            columnType = columnTypes[i];
            mapColNameToComboBoxIndex2.put(columnNames[i], k);
            mapColNameToCol2.put(columnNames[i], i);
            if(xFirst == -1) {
                xFirst = i;
                xFirstColumnName = columnNames[i];
            }
            k++;
            // isColumnTypeNumerical is given i + 1, one more than the zero-based index used for
            // every other array and map in this loop.
            if((columnFlags[i] == 0) && (tableModel.isColumnTypeNumerical(i + 1))) {            
                // Column type is numeric, put it in the value combo boxes
                mapColNameToComboBoxIndex.put(columnNames[i], j);
                mapColNameToCol.put(columnNames[i], i);
                if(yFirst == -1) {
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
                }
                j++;
            } 
        }   
        
        // Assign defaults for the label and value combo-box selections
        int numIndices = j;
        int numIndices2 = k;
        this.labelColIndexDefault = xFirst;
        this.seriesValueColIndexDefault = yFirst;
           
        // Load items for the label selection combo box
        String[] labelComboBoxItems = new String[numIndices2];
        Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
        for (String key : keys2) {
            labelComboBoxItems[mapColNameToComboBoxIndex2.get(key)] = key;   
        }
        
        // Load items for the value selection combo box
        valueComboBoxItems = new String[numIndices];
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for (String key : keys) {
            valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;   
        }
        
        // Create labelComboBox pulldown menu for label selection
        labelComboBox = new JComboBox(labelComboBoxItems);
        // actionPerformed compares this accessible description to tell this box apart from the
        // value boxes, since all of them report the command comboBoxChanged.
        labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
        labelColIndex = labelColIndexDefault;
        // The selection is made before the listener is added, so it sends no action event. With no
        // columns, the index is -1, which clears the selection.
        labelComboBox.setSelectedIndex(labelColIndex);
        labelComboBox.addActionListener(this);
        JLabel labelLabel = new JLabel("Labels:"); 
            buttonPanelData.add(labelLabel);
            buttonPanelData.add(labelComboBox);
       
        // Add a label and text entry field for the spider-web-label font size
        JLabel spiderWebLabelFontSizeLabel = new JLabel("Spider-web-label font size:");
        buttonPanelData.add(spiderWebLabelFontSizeLabel);
        spiderWebLabelFontSize = spiderWebLabelFontSizeDefault;
        spiderWebLabelFontSizeTextField = new JTextField(String.format("%d", spiderWebLabelFontSize), 5);
        buttonPanelData.add(spiderWebLabelFontSizeTextField);
        
        // Save the names of the first label and value columns
        this.labelColNameDefault = xFirstColumnName;
        this.valueColNameDefault = yFirstColumnName;       
        
        // Six buttons, one per cell of the 1 by 6 grid; each is dispatched through its action
        // command in actionPerformed.
        buttonPanel2 = new JPanel();     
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
        
        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Starts disabled because the single first tab must stay. buildNewFormData enables it once
        // a second tab exists.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);
       
        JButton spiderWebChartButton = new JButton("Spider-Web Chart");
        spiderWebChartButton.setActionCommand("showSpiderWebChart");
        spiderWebChartButton.addActionListener(this);
        buttonPanel2.add(spiderWebChartButton);
        
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);
  
        // Set up a tabbed pane for the radial axis parameters
        seriesIndex = 0;
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder("Spider-Web Values"),
                                BorderFactory.createEmptyBorder(5,5,5,5))); 
        changeHandler = new ChangeHandler();
        // The listener is attached before the first tab is added. Adding that tab selects it, and
        // the handler then reads seriesList at position 0, which buildNewFormData fills just
        // before adding the tab. That first tab uses the first numeric column, so construction
        // expects the table to have at least one.
        tabbedPane.addChangeListener(changeHandler);
        
        // Populate the tabbed-pane panels (tabs) with settings information
        buildNewFormData();
        
        // Construct the window...
        GridBagLayout gridbag = new GridBagLayout();
        // Vertical order: label panel in row 0, series tabs across rows 1 to 3, plot parameters in
        // rows 5 and 6, and the buttons in row 7. Only the button row keeps its preferred width,
        // through fill NONE.
        GridBagConstraints c = new GridBagConstraints(); 
        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;    // Include some additional padding around components
        c.insets = new Insets(10,10,10,10); // space around the grid-bag cells
        
        // Layout data-selection parts
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; c.gridy = 0; c.gridwidth = 2; c.gridheight = 1;
        c.weightx = 1.0; c.weighty = 1.0; c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelData, c);
        add(buttonPanelData); 
 
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; c.gridy = 1; c.gridwidth = 2; c.gridheight = 3;
        c.weightx = 1.0; c.weighty = 1.0; c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane); 

        // Layout other parts...
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; c.gridy = 5; c.gridwidth = 2; c.gridheight = 2;
        c.weightx = 1.0; c.weighty = 1.0; c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);
      
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0; c.gridy = 7; c.gridwidth = 2; c.gridheight = 1;
        c.weightx = 1.0; c.weighty = 1.0; c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        add(buttonPanel2);
        
        // Throw out frame...
        this.frame = new JFrame("Spider-Web Chart of Query Results");
        
    } // end of QueryResultsSpiderWebChart method
    
    /**
     * Replaces every plot setting and every series tab with those read from file, falling back to
     * the defaults for absent keys. The tab listener is switched off first because removeAll
     * leaves no selected tab while the listener looks the selection up in seriesList.
     * actionPerformed switches it back on after this returns.
     */
    private void loadSettings()  {
        
        // Disable this handler (temporarily)
        changeHandler.setActive(false);
            
        // Read the previously entered settings from a properties file
        Properties properties = graphSettingsFileIO.readSettings();

        // Unpack graph settings
        GraphSettings graphSettings = new GraphSettings(properties);

        // Remove the series tabs
        tabbedPane.removeAll();

        // Replace current settings with previously used settings...
        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault); 
        xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault); 
        yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault); 
        fillWeb = graphSettings.getGraphSetting("fillWeb", fillWebDefault);
        plotSubtitle = graphSettings.getGraphSetting("plotSubtitle", plotSubtitleDefault);
        plotSubtitleFontSize = graphSettings.getGraphSetting("plotSubtitleFontSize", plotSubtitleFontSizeDefault); 
        offsetAngle = graphSettings.getGraphSetting("offsetAngle", offsetAngleDefault);
        interiorGap = graphSettings.getGraphSetting("interiorGap", interiorGapDefault);
        // This is applied as a combo-box position at 549. A saved index outside the columns of the
        // current table falls back to the default.
        labelColIndex = graphSettings.getGraphSetting("labelColIndex", labelColIndexDefault);
        // The label box lists every column, so a valid position lies in 0..numberOfColumns-1. For
        // a 3-column table, a saved 5 becomes 0, the first column.
        if(labelColIndex < 0 || labelColIndex >= numberOfColumns) {
            labelColIndex = labelColIndexDefault;
        }
        spiderWebLabelFontSize = graphSettings.getGraphSetting("spiderWebLabelFontSize", spiderWebLabelFontSizeDefault);
        axisLabelGap = graphSettings.getGraphSetting("axisLabelGap", axisLabelGapDefault);

        // Update individual fields   
        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        xPlotSizeTextField.setText(String.format("%d", xPlotSize));
        yPlotSizeTextField.setText(String.format("%d", yPlotSize));
        // setSelected fires an item event only when the state actually changes, and the check box
        // handler then stores the same value into fillWeb again.
        fillWebCheckBox.setSelected(fillWeb);
        plotSubtitleTextField.setText(plotSubtitle);
        plotSubtitleFontSizeTextField.setText(String.format("%d", plotSubtitleFontSize));
        offsetAngleTextField.setText(String.format("%f", offsetAngle));
        // If the label box's listener is notified, it maps the selected name back through
        // mapColNameToCol2, which gives this same column index.
        labelComboBox.setSelectedIndex(labelColIndex);
        spiderWebLabelFontSizeTextField.setText(String.format("%d", spiderWebLabelFontSize));
        // Setting a slider notifies its change listener, which rewrites the gap field from the
        // slider's value. The slider keeps its value inside its own range, so a loaded interior
        // gap above 0.40 is shown as 40.
        axisLabelGapSlider.setValue(axisLabelGap);
        interiorGapSlider.setValue((int)Math.round(100.0*interiorGap));

        System.out.printf("Calling unpackSeriesAttributes...\n");

        // Read through all of the series attributes and update tabs
        unpackSeriesAttributes(properties, graphSettings);   
        
    }  // end of loadSettings method
    
    /**
     * Rebuilds the series tabs from keys numbered 1, 2, and so on. It stops at the first number
     * for which any of the five keys is missing, so a gap in the numbering leaves out every later
     * series. Presence is tested on the raw properties, while the values are parsed through
     * graphSettings with defaults. If the file holds no series keys, no tab is built and
     * seriesList stays empty until Add Series is pressed.
     */
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
        
        int seriesValueColIndex, seriesColorIndex, lineTypeIndex, lineWidthIndex;
        String seriesName;
        
        // Replace any existing entries with corresponding attributes
        seriesList = new ArrayList<>();
        // Restarting the counter titles the rebuilt tabs Series0, Series1, and so on, and the
        // remove button stays disabled until a second tab is built.
        seriesIndex = 0;
        removeSeriesButton.setEnabled(false);
        while (true) { // iterate through ALL entries in the list of previously entered values
            // Keys start at 1 while seriesIndex starts at 0. Each buildNewFormData call advances
            // seriesIndex, which moves the loop on to the next number.
            int counter = seriesIndex + 1;
            if( (properties.getProperty("seriesValueColIndex" + counter) != null)    &&
                (properties.getProperty("seriesColorIndex" + counter) != null)    &&
                (properties.getProperty("lineTypeIndex" + counter) != null)   &&
                (properties.getProperty("lineWidthIndex" + counter) != null)  &&
                (properties.getProperty("seriesName" + counter) != null) ) {
                // Unpack one series worth of settings
                seriesValueColIndex = graphSettings.getGraphSetting("seriesValueColIndex" + counter, seriesValueColIndexDefault);
                seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
                lineTypeIndex = graphSettings.getGraphSetting("lineTypeIndex" + counter, lineTypeIndexDefault);
                lineWidthIndex = graphSettings.getGraphSetting("lineWidthIndex" + counter, lineWidthIndexDefault);  
                seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);             
                buildNewFormData(seriesValueColIndex, seriesColorIndex, lineTypeIndex, lineWidthIndex, seriesName);              
            } else {
                // All entries saved previously have been read and updated
                break;
            }
        }  
            
    }  // end of unpackSeriesAttributes method
   
    /**
     * Writes the plot settings plus one numbered group of five keys per series, in tab order
     * starting at 1, which is the layout unpackSeriesAttributes reads back. The text fields are
     * parsed first because typing in them updates no field, so unparseable numbers are saved as
     * their defaults.
     */
    private void saveSettings() {
        
        // Update data settings with what is presently displayed in panels:
        setPlotTitleFontSize();
        setPlotSubtitleFontSize();
        setXPlotSize();
        setYPlotSize();
        setPlotTitle();
        setPlotSubtitle();
        setOffsetAngle();
        setSpiderWebLabelFontSize();

        // Save current settings in a properties file
        GraphSettings graphSettings = new GraphSettings(); 
        graphSettings.setGraphSetting("plotTitle", plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize", xPlotSize);
        graphSettings.setGraphSetting("yPlotSize", yPlotSize);    
        // fillWeb, interiorGap, labelColIndex and axisLabelGap are kept current by their
        // listeners, so they need no parsing step before being saved.
        graphSettings.setGraphSetting("fillWeb", fillWeb);
        graphSettings.setGraphSetting("plotSubtitle", plotSubtitle);
        graphSettings.setGraphSetting("plotSubtitleFontSize", plotSubtitleFontSize);
        graphSettings.setGraphSetting("offsetAngle", offsetAngle);
        graphSettings.setGraphSetting("interiorGap", interiorGap);
        graphSettings.setGraphSetting("labelColIndex", labelColIndex);
        graphSettings.setGraphSetting("spiderWebLabelFontSize", spiderWebLabelFontSize);
        graphSettings.setGraphSetting("axisLabelGap", axisLabelGap);
       
        Series1D series;
        int seriesValueColIndex, seriesColorIndex, lineTypeIndex, lineWidthIndex;
        String seriesName, seriesValueColIndexPropertyName,
               seriesColorIndexPropertyName, lineTypeIndexPropertyName,
               lineWidthIndexPropertyName, seriesNamePropertyName;
        Iterator it = seriesList.iterator();
        int i = 1;
        while (it.hasNext()) { // Iterate through series tabs (if any) and save the values
            series = (Series1D) it.next();
            // Extract some useful quantities stored in the tab
            seriesValueColIndex = (int) mapColNameToCol.get((String) series.getXAxisComboBox().getSelectedItem()).intValue();
            seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            lineTypeIndex = series.getLineTypeComboBox().getSelectedIndex();
            lineWidthIndex = series.getLineWidthComboBox().getSelectedIndex();
            seriesName = series.getSeriesNameTextField().getText();
            // Save them to a properties object
            seriesValueColIndexPropertyName = "seriesValueColIndex" + i; 
            graphSettings.setGraphSetting(seriesValueColIndexPropertyName, seriesValueColIndex);
            seriesColorIndexPropertyName = "seriesColorIndex" + i;
            graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);
            lineTypeIndexPropertyName = "lineTypeIndex" + i;
            graphSettings.setGraphSetting(lineTypeIndexPropertyName, lineTypeIndex);
            lineWidthIndexPropertyName = "lineWidthIndex" + i;
            graphSettings.setGraphSetting(lineWidthIndexPropertyName, lineWidthIndex);
            seriesNamePropertyName = "seriesName" + i;
            graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);    
            // Increment the series counter
            i++;
        }

        // Save all settings entered: plot attributes and series attributes
        Properties properties = graphSettings.getProperties();
        graphSettingsFileIO.writeSettings(properties);
        
    } // end of saveSettings method
    
    /**
     * Adds a tab with default choices: the first numeric column, the first color, line type and
     * width, and a legend name from the running counter. After tabs 0 to 2 were built, this gives
     * Series3, even if some of those tabs were removed.
     */
    private void buildNewFormData() {  
        int seriesValueColIndex  = seriesValueColIndexDefault;
        int seriesColorIndex     = seriesColorIndexDefault;
        int lineTypeIndex        = lineTypeIndexDefault;
        int lineWidthIndex       = lineWidthIndexDefault;
        String seriesName        = "Series" + String.format("%d", seriesIndex);
        buildNewFormData(seriesValueColIndex, seriesColorIndex, lineTypeIndex, lineWidthIndex, seriesName);
    }
     
    /**
     * Builds one series tab from the given choices and appends its Series1D to seriesList before
     * the tab is added. Adding and selecting the tab triggers ChangeHandler, which reads
     * seriesList at the new tab's position.
     */
    private void buildNewFormData(int seriesValueColIndex, int seriesColorIndex, int lineTypeIndex, int lineWidthIndex, String seriesName) {  
        // The tab title and the accessible descriptions use the counter's value before it is
        // advanced at the end of this method.
        int labelIndex = seriesIndex;
        
        // Create valueLabel, valueComboBox for value column selection
        JLabel valueLabel    = new JLabel("Values:");
        // Each tab gets its own value combo box, and the shared field is pointed at the newest
        // one.
        valueComboBox        = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
        // A column index outside the table, or one that names a non-numeric column, falls back to
        // the first numeric column. The map lookup below then finds an entry whenever at least one
        // numeric column exists.
        if(seriesValueColIndex < 0 || seriesValueColIndex >= numberOfColumns
                || !mapColNameToComboBoxIndex.containsKey(columnNames[seriesValueColIndex])) {
            seriesValueColIndex = seriesValueColIndexDefault;
        }
        // Table index to name to combo position: with columns [id, mass, radius], index 2 gives
        // radius and position 1.
        valueComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]));
        // The listener is added after the selection, so building the tab sends no value-box event.
        valueComboBox.addActionListener(this);
        
        // Create seriesColorLabel and seriesColorComboBox
        JLabel seriesColorLabel    = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        // These boxes get their listener before their selection. Their descriptions end in the tab
        // number, so actionPerformed matches neither of its two description names and ignores
        // their events.
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);
        
        // Create lineTypeLabel, lineTypeComboBox
        JLabel lineTypeLabel    = new JLabel("Line type:");
        lineTypeComboBox = new MyComboBox(lineTypes);
        lineTypeComboBox.getAccessibleContext().setAccessibleDescription("lineTypeComboBox" + String.format("%d", labelIndex));
        lineTypeComboBox.addActionListener(this);
        lineTypeComboBox.setSelectedIndex(lineTypeIndex);
          
        // Create lineWidthLabel, lineWidthComboBox
        JLabel lineWidthLabel    = new JLabel("Line width:");
        lineWidthComboBox = new MyComboBox(lineWidths);
        lineWidthComboBox.getAccessibleContext().setAccessibleDescription("lineWidthComboBox" + String.format("%d", labelIndex));
        lineWidthComboBox.addActionListener(this);
        lineWidthComboBox.setSelectedIndex(lineWidthIndex);

        // Create a seriesNameLabel, seriesNameTextField to allow entry of a series name
        JLabel seriesNameLabel   = new JLabel("Legend title:");
        seriesNameTextField = new JTextField(seriesName);
        
        // Create a Series1D object to house some of the above selections
        Series1D series = new Series1D(valueComboBox, seriesNameTextField, seriesColorComboBox, lineTypeComboBox, lineWidthComboBox, seriesIndex);
        
        // Add the Series1D object to an array list
        seriesList.add(series);
        
        // Create a panel containing everything
        JPanel dataPanel = buildFormData(valueLabel, valueComboBox, 
                                         seriesColorLabel, seriesColorComboBox, 
                                         lineTypeLabel, lineTypeComboBox, 
                                         lineWidthLabel, lineWidthComboBox, 
                                         seriesNameLabel, seriesNameTextField);

        // Add a form to a tabbed pane
        tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);
        // Selecting the last tab shows the new series. Its Series1D sits at that same position
        // because the list and the tabs both grow at the end.
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        
        // Enable "Remove Series" button when there are additional series here...
        if(seriesIndex > 0) {
            // From the second tab on there is more than one series, so one may be removed.
            removeSeriesButton.setEnabled(true);              
        }
        
        // Increment the series counter
        seriesIndex++;
        
    } // end of buildNewFormData method
    
    /**
     * Lays out the five label/control pairs row by row, which fills the 5 by 2 grid.
     */
    private JPanel buildFormData(JLabel valueLabel, JComboBox valueComboBox,
                               JLabel seriesColorLabel, MyComboBox seriesColorComboBox,
                               JLabel lineTypeLabel, MyComboBox lineTypeComboBox,
                               JLabel lineWidthLabel, MyComboBox lineWidthComboBox,
                               JLabel seriesNameLabel, JTextField seriesNameTextField) {
  
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10,10,10,10));
        GridLayout panelLayout = new GridLayout(5, 2, 5, 5);
        panel.setLayout(panelLayout); 
               
        panel.add(valueLabel);  
        panel.add(valueComboBox);   
        
        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);     
        
        panel.add(lineTypeLabel);
        panel.add(lineTypeComboBox);      
        
        panel.add(lineWidthLabel);
        panel.add(lineWidthComboBox);
        
        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);
        
        return panel;   
        
    } // end of buildFormData method

    /**
     * Keeps the shared widget fields pointed at the selected tab's Series1D. It relies on
     * seriesList and the tabs being aligned and on some tab being selected, which is why
     * loadSettings turns it off around removeAll.
     */
    private class ChangeHandler implements ChangeListener {
        
        private boolean active = true;
        
        public ChangeHandler() {
        }
        
        /**
         * Activate/deactivate this handler
         * @param active 
         */
        public void setActive(boolean active) {
            this.active = active;
        }
        
        /**
         * <br>Event handler
         */
        public void stateChanged(ChangeEvent e) {
            
            if(!active) return;
            
            JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
            currentTabbedPaneIndex = sourceTabbedPane.getSelectedIndex();
            // seriesList is indexed by tab position, so the Series1D found here belongs to the tab
            // now selected.
            int  seriesIndex          = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            valueComboBox             = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            seriesColorComboBox       = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            lineTypeComboBox          = seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox();
            lineWidthComboBox         = seriesList.get(currentTabbedPaneIndex).getLineWidthComboBox();
            seriesNameTextField       = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();		 
        
        }
    }
    
    /**
     * Parses the title font size. Integer.valueOf rejects empty text, spaces and decimals such as
     * 12.5, and any of these gives the default 36. No range is imposed, so 0 or -5 is kept as
     * typed.
     */
    private void setPlotTitleFontSize() {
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
    } // end of setPlotTitleFontSize method
    
    /**
     * Same parsing rule as the title size, with default 24.
     */
    private void setPlotSubtitleFontSize() {
        try {
            String s = plotSubtitleFontSizeTextField.getText();
            try {
                plotSubtitleFontSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                plotSubtitleFontSize = plotSubtitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            plotSubtitleFontSize = plotSubtitleFontSizeDefault;
        }
    } // end of setPlotSubtitleFontSize method
    
    /**
     * X size in pixels; text that does not parse as an integer gives 900.
     */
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
    } // end of setXPlotSize method
    
    /**
     * Y size in pixels; text that does not parse as an integer gives 700.
     */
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
    } // end of setYPlotSize method
    
    /**
     * Stored as typed, so the default prompt text is sent to the chart unless the user replaces
     * it.
     */
    private void setPlotTitle() {
        plotTitle = plotTitleTextField.getText();
    } // end of setPlotTitle method
    
    private void setPlotSubtitle() {
        plotSubtitle = plotSubtitleTextField.getText();
    } // end of setPlotSubtitle method
  
    /**
     * Double.valueOf accepts surrounding spaces and forms such as 1e2, so " 45 " gives 45.0, while
     * bad text gives 0.0. The ±360 range check happens later in actionPerformed, not here.
     */
    private void setOffsetAngle() {
        try {
            String s = offsetAngleTextField.getText();
            try {
                offsetAngle = Double.valueOf(s).doubleValue();
            } catch (NumberFormatException nfException) {
                offsetAngle = offsetAngleDefault;
            }
        } catch (NullPointerException npException) {
            offsetAngle = offsetAngleDefault;
        }
    } // end of setOffsetAngle method
    
    /**
     * Same integer parsing rule, with default 18.
     */
    private void setSpiderWebLabelFontSize() {
        try {
            String s = spiderWebLabelFontSizeTextField.getText();
            try {
                spiderWebLabelFontSize = Integer.valueOf(s).intValue();
            } catch (NumberFormatException nfException) {
                spiderWebLabelFontSize = spiderWebLabelFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            spiderWebLabelFontSize = spiderWebLabelFontSizeDefault;
        }
    } // end of setSpiderWebLabelFontSize method

    /**
     * Sets no field; it only returns the current text of the given field.
     */
    private String setSeriesName(JTextField t) {
        String seriesName = t.getText();
        return seriesName;
    } // end of setSeriesName method
    
    /**
     * <b>actionPerformed</b>
     *
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {     
        
        // Triggered by Add Series button
        if (evt.getActionCommand().equals("addSeries")) {	
            
            // Adds a tab with default choices and selects it.
            buildNewFormData();
            
        // Triggered by Remove Series button
        } else if (evt.getActionCommand().equals("removeSeries")) {
            
            // One series always stays, because removal needs at least two. The same position is
            // removed from the tabs and from seriesList to keep them aligned.
            if(seriesList.size() > 1) {
                // The selected tab is the one removed. With tabs Series0 to Series2 and Series1
                // selected, position 1 goes and Series2 moves to position 1.
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                seriesList.remove(indexToBeRemoved);
                // Stays enabled only while two or more series remain.
                if(seriesList.size() > 1) {
                    removeSeriesButton.setEnabled(true);
                } else {
                    removeSeriesButton.setEnabled(false);
                }
            }

        } else if(evt.getActionCommand().equals("comboBoxChanged")) {
        // Triggered by the label or value combo box
        // Respond by extracting hash table index corresponding to column selected
        
            String s = evt.getActionCommand();
            JComboBox cb = (JComboBox)evt.getSource();
            // JComboBox sends comboBoxChanged as its default action command, so the description
            // set at creation is what tells the label box from the value boxes.
            s = cb.getAccessibleContext().getAccessibleDescription();
            if(s.equals("labelComboBox")) {
                String key = (String)cb.getSelectedItem();
                // Label combo positions equal table columns, but the name lookup gives the table
                // index directly.
                labelColIndex = mapColNameToCol2.get(key).intValue();
            } else if(s.equals("valueComboBox")) {
                // The value choice is not stored here; each tab's box is read again when the chart
                // is drawn.
                setValueComboBox(cb);
            }
            
        // Triggered by Spider-Web Chart button
        } else if (evt.getActionCommand().equals("showSpiderWebChart")) {	 
            
            // Text fields are parsed into fields first; the slider, check box and label values are
            // already current through their listeners.
            setPlotTitleFontSize();
            setPlotSubtitleFontSize();
            setXPlotSize();
            setYPlotSize();
            setPlotTitle();
            setPlotSubtitle(); 
            setOffsetAngle();
            setSpiderWebLabelFontSize();
            
            Series1D series;
            Iterator it = seriesList.iterator();
            List <PlotData1D> plotDataList = new ArrayList<>();
            while(it.hasNext()) {
                series = (Series1D) it.next();  
                JComboBox cbx = (JComboBox) series.getXAxisComboBox();
                String keyx      = (String) cbx.getSelectedItem();
                
                // Combo name to table column, for example radius→2 with columns [id, mass,
                // radius].
                int seriesValueColIndex       = mapColNameToCol.get(keyx).intValue();
                // Spoke labels come from the label column, fetched together with the series' value
                // column, while the values come from the value column alone.
                String[] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
                double[] values = tableModel.getColumnValuesAt(seriesValueColIndex);
          
                PlotData1D plotData = new PlotData1D(names, values);
                // Color, line type and width are passed as display names, not as positions.
                plotData.setSeriesColor((String) series.getSeriesColorComboBox().getSelectedItem());
                plotData.setLineType((String) series.getLineTypeComboBox().getSelectedItem());
                plotData.setLineWidth((String) series.getLineWidthComboBox().getSelectedItem());
                String seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);
                plotDataList.add(plotData);
            }
            
            // Checked after the series are built but before any chart exists. An angle of 400
            // shows the error and draws nothing, while -360 and 360 pass.
            if((offsetAngle < -360.0) || (offsetAngle > 360.0)) {
                JOptionPane helpDialog = this.helpDialog;
                JOptionPane.showMessageDialog(null, 
                                    "The start angle should be in the [-360, 360] degrees range.\n\n\n", 
                                    "Error in Plot Settings Dialog", 
                                    JOptionPane.ERROR_MESSAGE);
                
                return;
            }
                        
            // The chart object is built on this thread and only its window setup is deferred. The
            // field is overwritten on each request, so Close later disposes only the newest chart.
            spiderWebChart = new SpiderWebChart (thoth, plotTitle, plotTitleFontSize, plotSubtitle, plotSubtitleFontSize,
                                                 xPlotSize, yPlotSize, plotDataList, fillWeb, offsetAngle, interiorGap,
                                                 spiderWebLabelFontSize, axisLabelGap);
            // invokeLater runs the window code on the event-dispatch thread after this handler
            // returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    spiderWebChart.createAndShowGUI();
                }
            });
        
        // Triggered by "Load Settings" button
        } else if(evt.getActionCommand().equals("loadSettings")) {

            // Initialize graphSettingsFileIO (if necessary)
            if(graphSettingsFileIO == null) {
                // Load and Save share this instance, created by whichever runs first.
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }      
            
            loadSettings();
            // Switched on only after loadSettings has rebuilt every tab, so the handler sees a
            // complete seriesList. From then on, tab changes repoint the shared widget fields
            // again.
            changeHandler.setActive(true);
            
        // Triggered by "Save Settings" button
        } else if(evt.getActionCommand().equals("saveSettings"))  {

            // Initialize graphSettingsFileIO (if necessary)
            if(graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }     
 
            saveSettings();
            
        // Triggered by Close button
        } else if (evt.getActionCommand().equals("close")) {
            // Hides the window, disposes the newest chart if one was made, and then disposes this
            // frame.
            frame.setVisible(false);
            if(spiderWebChart != null) {
                spiderWebChart.dispose();
            }
            frame.dispose();
        }
        
    } // end of actionPerformed method
    
    /**
     * Copies the check box state into fillWeb on every item change, including changes made by
     * setSelected during loading.
     */
    private class CheckBoxHandler implements ItemListener { 
       
        /**
         * Handle check box events
         * @param event
         */
        public void itemStateChanged(ItemEvent event) {
            if(event.getSource() == fillWebCheckBox) {
                boolean val = fillWebCheckBox.isSelected();
                setFillWebCheckBox(val);
            }
        }
        
    }

    private void setFillWebCheckBox(boolean val) {
        fillWeb = val;
    }

    /**
     * Looks up the table column of the selected value name and only prints it; no field changes
     * here.
     */
    private void setValueComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        int seriesValueColIndex = mapColNameToCol.get(key).intValue();
        System.out.printf("--->valueComboBox selected item: key, index = %s, %d\n", key, seriesValueColIndex);
    } // end of setValueComboBox method  
    
    /**
     * Updates a gap field only when the slider is not mid-drag, so a drag stores just its final
     * value. The axis gap is stored as the raw percent, and the interior gap is divided by 100, so
     * 25 becomes 0.25.
     */
    private class SliderChangeHandler implements ChangeListener {
        /**
         * <br>Handle slider change events
         * @param event a ChangeEvent object
         */
        public void stateChanged(ChangeEvent event) {
            JSlider source = (JSlider)event.getSource();
            if(source == axisLabelGapSlider) {
                if (!source.getValueIsAdjusting()) {
                    axisLabelGap = source.getValue(); 
                }
            } else if(source == interiorGapSlider) {
                if (!source.getValueIsAdjusting()) {
                    interiorGap = source.getValue()/100.0;
                }
            }
        }
    }
    
    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    public void createAndShowGUI() {
        
        //Create and set up the window
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Swing content panes are expected to be opaque, and this panel becomes the frame's
        // content pane below.
        setOpaque(true);
        //Set up the content pane
        frame.setContentPane(this);
        // pack lays out the components, and setSize then replaces the packed size with a fixed
        // 1100 by 765.
        frame.pack();
        frame.setSize(1100, 765);
        // The following statements place the window offset from Thoth's main window
        Point pointOfMainGUI  = thothPanel.getLocationOnScreen();    
        // getLocationOnScreen needs the main panel to be showing on screen. The window then opens
        // 100 pixels to the right of it and 100 pixels below it.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        
        // Once this window has focus, Enter triggers Close, and focus starts on that button.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
        
    } // end of QueryResultsSpiderWebChart.createAndShowGUI method

    /**
     * Returns the frame made in the constructor; it gets its content only when createAndShowGUI
     * runs.
     */
    public JFrame getFrame() {
        return this.frame;
    } // end of QueryResultsSpiderWebChart.getFrame method

    /**
     * Splits on "_" and joins the pieces with single spaces, with no trailing space:
     * "flux_density" becomes "flux density".
     */
    private static String strip(String s) {
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while(tok.hasMore()) {
            sb.append(tok.nextToken());
            // hasMore is tested after each token has been taken, so a space is added only when
            // another piece follows.
            if (tok.hasMore()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    } // end of strip method

} // end of QueryResultsSpiderWebChart class
