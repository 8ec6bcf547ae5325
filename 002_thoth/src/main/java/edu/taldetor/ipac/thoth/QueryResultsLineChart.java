/*
 * Builds a Swing control window for drawing a line chart from a QueryDatabase. The constructor
 * reads column names, types and flags and splits them into label columns (all of them) and value
 * columns (unflagged numeric ones), then lays out panels for plot, axis and per-series settings.
 * Each series has its own tab and a Series1D at the same position in seriesList, while shared
 * fields such as valueComboBox, symbolShape and lineType point at the tab last built or selected;
 * ChangeHandler keeps them current. Widget events reach actionPerformed and CheckBoxHandler, which
 * copy choices into fields, and text fields are parsed when plotting or saving, with defaults on
 * bad input. Line Chart turns every series into a PlotData1D and hands them, with the plot-wide
 * settings, labels and marklines, to a new LineChart; settings go to and from Properties through a
 * lazily created GraphSettingsFileIO, and createAndShowGUI shows the frame the constructor
 * creates.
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

/**
 *	QueryResultsLineChart  - constructs control panel for plotting a line chart
 *        of query results 
 *
 *  The "Line Chart" button creates a LineChart object that the user can
 *  use to study some function of the selected data.
 */
public class QueryResultsLineChart extends JPanel
        implements ActionListener {

    private final boolean DEBUG=false;
    /**
     * These three strings are passed unchanged to GraphSettingsFileIO when it is created, and both
     * the load and the save branch create it with the same arguments, so saving and loading share
     * one prefix, dialog title and moniker.
     */
    private final String plotMoniker = "line";
    private final String propFilePrefix = "thoth.plot.line";
    private final String propFileTitle = "Properties of Line Chart";


    // Set up symbol-shape, line-type, color, and line-thickness combo-box
    // selections for each dataset to be included in the plot
    private static final Pattern delimiters = new Pattern("_");
    /**
     * Name arrays that fill every per-series combo box. Saved settings store positions in these
     * arrays rather than names, so reordering an array changes what an older settings file selects
     * when it is loaded.
     */
    private final String [] lineWidths = LineWidthList.getNames();
    private final String [] lineTypes = LineTypeList.getNames();
    private final String [] symbolShapes = SymbolShapeList.getNames();
    private final String [] seriesColors = ColorPalette.getNames();
    
    
    // Define default parameters for line chart
    private static final String radio1String = "Linear";
    /**
     * These are only the radio button labels. actionPerformed dispatches on the action commands
     * "Linear" and "Logarithmic", which are set separately in the constructor, so changing a label
     * alone does not change behaviour.
     */
    private static final String radio2String = "Logarithmic";  
    /**
     * Each ...Default value seeds its widget in the constructor and is passed as the fallback to
     * getGraphSetting in loadSettings. The numeric ones are also restored when a text field cannot
     * be parsed.
     */
    private final boolean showDomainAxisGridlinesDefault = true;
    private final boolean showRangeAxisGridlinesDefault = true;
    private final boolean showRangeAxisMinorGridlinesDefault = false;
    private final boolean invertPlotDefault = false;
    private final boolean invertRangeAxisDefault = false;
    private final boolean symbolFilledDefault = false;
    private final int plotTitleFontSizeDefault = 36;
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    private final int lineLabelFontSizeDefault = 24;
    /**
     * 0 selects the linear y-axis and 1 the logarithmic one. These are the values
     * setYAxisRadioButton receives from the two radio buttons, and the values loadSettings tests
     * when choosing which button to select.
     */
    private final int yAxisTypeDefault = 0;
    private final int lineTypeIndexDefault = 0;
    private final int lineWidthIndexDefault = 0;
    private final int symbolShapeIndexDefault = 0;
    private final int seriesColorIndexDefault = 0;
    private final double symbolSizeDefault = 4.0;
    /**
     * Used both as the initial text of the title field and as the fallback on load. Unless the
     * user edits the field, this text itself becomes the chart title.
     */
    private final String plotTitleDefault = "Plot title (or empty string)";
    private final String seriesNameDefault = "Series";
    private boolean showDomainAxisGridlines;
    private boolean showRangeAxisGridlines; 
    private boolean showRangeAxisMinorGridlines;
    private boolean invertPlot;
    private boolean invertRangeAxis;
    /**
     * Table column index preselected in the label combo box; the constructor sets it to the first
     * column. Label-combo positions equal table indices, so the same number works as both.
     */
    private int labelColIndexDefault = 0;    
    /**
     * Index of the selected tab; only ChangeHandler writes it.
     */
    private int currentTabbedPaneIndex;
    private int numberOfColumns;
    /**
     * Counter that numbers new tabs and series. Every built series raises it and removal never
     * lowers it, so after removing Series1 from three tabs the next tab added is Series3. Only
     * unpackSeriesAttributes resets it to 0.
     */
    private int seriesIndex;
    private int plotTitleFontSize;    
    private int xPlotSize;
    private int yPlotSize;
    private int lineLabelFontSize;
    private int valueComboBoxInitialSelection;
    /**
     * Starts linear. Only the radio buttons, through setYAxisRadioButton, and loadSettings change
     * it.
     */
    private int yAxisType = yAxisTypeDefault;
    private int seriesValueColIndexDefault;
    private int labelColIndex; 
    /**
     * The defaults come from the first value column's minimum and maximum in the constructor.
     * setYAxisMinMax later overwrites yAxisMin and yAxisMax but not these defaults, which remain
     * the fallback for unparsable bound text.
     */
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
    private String yAxisColFormatDefault;
    private String yAxisColFormat;
    /**
     * symbolShape and lineType hold the shape and line type of the series being edited. The
     * None/None checks in setSymbolShapeComboBox and setLineTypeComboBox compare against them, and
     * ChangeHandler refreshes both when the selected tab changes.
     */
    private String symbolShape = symbolShapes[0];
    private String lineType = lineTypes[0];
    /**
     * Names of the unflagged numeric columns, in table order; every value combo box is built from
     * this array.
     */
    private String [] valueComboBoxItems;
    private String [] columnNames;
    private JOptionPane helpDialog;
    private JTextField plotTitleTextField; 
    private JTextField plotTitleFontSizeTextField;     
    private JTextField xPlotSizeTextField; 
    private JTextField yPlotSizeTextField; 
    private JTextField xAxisTitleTextField; 
    private JTextField yAxisTitleTextField; 
    private JTextField yAxisMinTextField;
    private JTextField yAxisMaxTextField;     
    private JTextField lineLabelFontSizeTextField;    
    private JTextField seriesNameTextField;
    private JTextField symbolSizeTextField;    
    private JTextField yAxisColFormatTextField; 
    private JCheckBox showDomainAxisGridlinesCheckBox;     
    private JCheckBox showRangeAxisGridlinesCheckBox;     
    private JCheckBox showRangeAxisMinorGridlinesCheckBox;    
    private JCheckBox invertPlotCheckBox;  
    private JCheckBox invertRangeAxisCheckBox;
    private JCheckBox symbolFilledCheckBox;
    /**
     * labelComboBox is shared by all series. valueComboBox and the MyComboBox fields below point
     * at one tab's controls only: the tab built last, or the tab ChangeHandler last saw selected.
     */
    private JComboBox labelComboBox;    
    private JComboBox valueComboBox;
    private MyComboBox seriesColorComboBox;
    private MyComboBox symbolShapeComboBox;    
    private MyComboBox lineTypeComboBox;
    private MyComboBox lineWidthComboBox;
    /**
     * mapColNameToCol and mapColNameToComboBoxIndex cover value columns only, mapping a name to
     * its table index and to its position in valueComboBoxItems. The ...2 maps cover every column
     * and serve the label combo.
     */
    private Map<String, Integer> mapColNameToCol;
    private Map<String, Integer> mapColNameToComboBoxIndex;    
    private Map<String, Integer> mapColNameToCol2;
    private Map<String, Integer> mapColNameToComboBoxIndex2;   
    /**
     * One Series1D per tab, in tab order. Add and remove change the list and the tabs together, so
     * list position i matches tab i.
     */
    private List<Series1D> seriesList = new ArrayList<Series1D>();

    /**
     * buttonPanel holds the plot-wide parameters and buttonPanel2 the row of action buttons. The
     * GridBag code at the end of the constructor places both.
     */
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
    private LineChart lineChart;
    private JTabbedPane tabbedPane;
    private ChangeHandler changeHandler;
    private Thoth thoth;
    private ThothPanel thothPanel;
    
    // Set up graph labels and marklines
    private List<GraphLabel> graphLabels = null;
    /**
     * Both stay null until a panel is opened or settings containing labels or marklines are
     * loaded. packGraphLabels, packGraphMarklines and LineChart receive whatever is held here,
     * including null.
     */
    private List<GraphMarkline> graphMarklines = null;
    /**
     * The panels are created lazily, by their buttons or by loadSettings, and then reused, so
     * edits made in a panel persist between openings.
     */
    private GraphLabelsPanel graphLabelsPanel = null;
    private GraphMarklinesPanel graphMarklinesPanel = null;
    
    // Define a file I/O object for "saveSettings" and "loadSettings"
    private GraphSettingsFileIO graphSettingsFileIO = null;
  
    /**
    * Constructor
    */ 
    public QueryResultsLineChart(Thoth t, QueryDatabase qd) {
        
        // First column of any type and first value column, found in the column loop below; -1
        // means none has been seen yet.
        int xFirst = -1;
        int yFirst = -1;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        
        thoth = t;
        thothPanel = thoth.getThothPanel();
        tableModel = qd;
        
        //Create a button panel
        buttonPanel = new JPanel();    
        // Eight cells in two rows, filled in the order added below: title label and field, the
        // title-font mini panel, the invert mini panel, then the x-size and y-size labels and
        // fields.
        buttonPanelLayout = new GridLayout(2, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(   
            BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Plot Parameters"), // title
            BorderFactory.createEmptyBorder(5,5,5,5)));          // borders
        JPanel buttonPanelX = new JPanel();   
        // Two by two: the x-axis title label and field, then the major-gridline label and check
        // box.
        GridLayout buttonPanelLayoutX = new GridLayout(2, 2, 5, 5);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(   
            BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("X-Axis Parameters"), // title
            BorderFactory.createEmptyBorder(5,5,5,5)));          // borders 
        JPanel buttonPanelY = new JPanel();    
        // Eight rows of label/control pairs: title, minimum, maximum, number format, axis type, y
        // inversion, major gridlines and minor gridlines, in the order they are added below.
        GridLayout buttonPanelLayoutY = new GridLayout(8, 2, 5, 5);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(   
            BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Y-Axis Parameters"), // title
            BorderFactory.createEmptyBorder(5,5,5,5)));          // borders                  
        JPanel buttonPanelData = new JPanel();    
        // One row of four cells: the label-column caption and combo box, then the label-font
        // caption and field.
        GridLayout buttonPanelLayoutData = new GridLayout(1, 4, 5, 5);
        buttonPanelData.setLayout(buttonPanelLayoutData);
        buttonPanelData.setBorder(   
            BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Labels"), // title
            BorderFactory.createEmptyBorder(5,5,5,5)));          // borders 

        // Plot-title panel
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);
        
        // The title-font caption and field share a single cell of buttonPanel through this mini
        // panel, which keeps buttonPanel at eight cells.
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
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        miniPanel2.add(invertPlotLabel); 
        invertPlot = invertPlotDefault;       
        // The handler is attached before setSelected. Any call that changes the box state
        // therefore passes through CheckBoxHandler, which stores the same value the field already
        // holds.
        invertPlotCheckBox = new JCheckBox("");
        CheckBoxHandler handler = new CheckBoxHandler();
        invertPlotCheckBox.addItemListener(handler);
        if (invertPlot) {
            invertPlotCheckBox.setSelected(true);       
        }
        else{
            invertPlotCheckBox.setSelected(false);                   
        }
        miniPanel2.add(invertPlotCheckBox);
        buttonPanel.add(miniPanel2);        

        // Chart size panel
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
         
        // These metadata arrays are read by table column index, from 0 to numberOfColumns - 1.
        columnNames = tableModel.getColumnNames();
        int [] columnTypes = tableModel.getColumnTypes();
        int [] columnFlags = tableModel.getColumnFlags();
        numberOfColumns = tableModel.getColumnCount();
        mapColNameToCol = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
        mapColNameToCol2 = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>(); 
        int j=0;
        int k=0;
        // Every column goes into the ...2 maps with k equal to i, so label-combo positions equal
        // table indices. Only unflagged numeric columns enter the value maps, numbered by j.
        // Example: for columns id, ra, dec with id not numeric, the value items are ra and dec; ra
        // maps to position 0 and table index 1, dec to position 1 and table index 2.
        for (int i=0;i<numberOfColumns;i++) {
            int columnType = columnTypes[i];
            mapColNameToComboBoxIndex2.put(columnNames[i],k);
            mapColNameToCol2.put(columnNames[i],i);
            if(xFirst==-1){
                xFirst=i;
                xFirstColumnName=columnNames[i];
            }
            k++;
            // isColumnTypeNumerical is passed i+1, whereas the arrays in this loop are read at i.
            if (columnFlags[i] == 0 && tableModel.isColumnTypeNumerical(i+1)) {
                mapColNameToComboBoxIndex.put(columnNames[i],j);
                mapColNameToCol.put(columnNames[i],i);
                if(yFirst==-1){
                    yFirst=i;
                    yFirstColumnName=columnNames[i];
                }                
                j++;                
            }    
        }      
        // numIndices counts value columns and numIndices2 all columns; they size the value and
        // label item arrays.
        int numIndices = j;
        int numIndices2 = k;
        labelColIndexDefault = xFirst;
        seriesValueColIndexDefault = yFirst;
        
        // Each name is written to the slot its map recorded, so both arrays come out in table
        // order whatever order the Hashtable key set iterates in.
        String [] labelComboBoxItems = new String [numIndices2];
        Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
        for (String key : keys2) {
            labelComboBoxItems[mapColNameToComboBoxIndex2.get(key).intValue()] = key;
        }
        valueComboBoxItems = new String [numIndices];
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for (String key : keys) {
            valueComboBoxItems[mapColNameToComboBoxIndex.get(key).intValue()] = key;
        } 
        
        // X-axis title
        JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
        buttonPanelX.add(xAxisTitleLabel);
        xAxisColNameDefault = xFirstColumnName;
        // The axis title shows the column name with its underscores turned into spaces.
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);
        
        // Y-axis title     
        JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);
        yAxisColNameDefault = yFirstColumnName;
        yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);
        
        // Label combo-box
        labelComboBox = new JComboBox(labelComboBoxItems);  
        labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");  
        // The selection is set before this object registers as listener, so construction does not
        // run the label branch of actionPerformed or overwrite the x-axis title.
        labelColIndex = labelColIndexDefault;     
        labelComboBox.setSelectedIndex(labelColIndex); 
        labelComboBox.addActionListener(this);
        JLabel labelLabel = new JLabel("Label names:");
        buttonPanelData.add(labelLabel);
        buttonPanelData.add(labelComboBox);
        
        // Label font size
        JLabel lineLabelFontSizeLabel = new JLabel("Label font size:");
        buttonPanelData.add(lineLabelFontSizeLabel);
        lineLabelFontSize = lineLabelFontSizeDefault;
        lineLabelFontSizeTextField = new JTextField(String.format("%d", lineLabelFontSize), 5);        
        buttonPanelData.add(lineLabelFontSizeTextField);

        labelColNameDefault = xFirstColumnName;
        valueColNameDefault = yFirstColumnName;
        // The initial y range is the full span of the first value column. setYAxisMinMax
        // recomputes it over all series whenever a value combo changes.
        yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;
        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);        
        buttonPanelY.add(yAxisMinTextField);
        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);        
        buttonPanelY.add(yAxisMaxTextField);    
        
        // Y-axis number format
        JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);
        // setYAxisColFormat upper-cases and normalises this text before every save and every plot.
        yAxisColFormatDefault = "0.00E00";
        yAxisColFormat = yAxisColFormatDefault;   
        yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);        
        buttonPanelY.add(yAxisColFormatTextField);  
        
        // Y-axis radio buttons
        JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisRadioLabel);
        yAxisRadio1 = new JRadioButton(radio1String);
        yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        // actionPerformed matches these action commands first and then confirms the source by its
        // accessible description.
        yAxisRadio1.setActionCommand("Linear");        
        yAxisRadio1.addActionListener(this);
        yAxisRadio2 = new JRadioButton(radio2String); 
        yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio2.setActionCommand("Logarithmic");         
        yAxisRadio2.addActionListener(this);
        // setSelected fires no ActionEvent, so yAxisType keeps its field default of 0 here, which
        // matches the linear button.
        yAxisRadio1.setSelected(true);
        // The group makes the two buttons mutually exclusive, so selecting one deselects the
        // other.
        ButtonGroup yAxisRadioGroup = new ButtonGroup();
        yAxisRadioGroup.add(yAxisRadio1);
        yAxisRadioGroup.add(yAxisRadio2);
        JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        yAxisRadioPanel.add(yAxisRadio1);
        yAxisRadioPanel.add(yAxisRadio2);
        buttonPanelY.add(yAxisRadioPanel); 
        
        // Invert axis check box
        JLabel invertRangeAxisLabel = new JLabel("Invert y-axis?");
        buttonPanelY.add(invertRangeAxisLabel); 
        invertRangeAxis = invertRangeAxisDefault;       
        invertRangeAxisCheckBox = new JCheckBox("");
        invertRangeAxisCheckBox.addItemListener(handler);
        if (invertRangeAxis) {
            invertRangeAxisCheckBox.setSelected(true);       
        }
        else{
            invertRangeAxisCheckBox.setSelected(false);                   
        }
        buttonPanelY.add(invertRangeAxisCheckBox);
        
        // Gridlines check box
        JLabel showDomainAxisGridlinesLabel = new JLabel("Show x-axis major gridlines?");
        buttonPanelX.add(showDomainAxisGridlinesLabel); 
        showDomainAxisGridlines = showDomainAxisGridlinesDefault;       
        showDomainAxisGridlinesCheckBox = new JCheckBox("");
        showDomainAxisGridlinesCheckBox.addItemListener(handler);
        if (showDomainAxisGridlines) {
            showDomainAxisGridlinesCheckBox.setSelected(true);       
        }
        else{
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
        }
        else{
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
        else{
            showRangeAxisMinorGridlinesCheckBox.setSelected(false);                   
        }
        buttonPanelY.add(showRangeAxisMinorGridlinesCheckBox);
        
        //Create the close button and show button.
        buttonPanel2 = new JPanel();    
        // One row of eight cells for the eight buttons added below.
        buttonPanelLayout2 = new GridLayout(1, 8, 10, 10);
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
        // Off until a second series exists. buildNewFormData turns it on, and removeSeries turns
        // it off again when only one series is left.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);        
        JButton lineChartButton = new JButton("Line Chart");
        lineChartButton.setActionCommand("showLineChart");
        lineChartButton.addActionListener(this);
        buttonPanel2.add(lineChartButton);        
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);        
        
        // The first tab built below is numbered Series0.
        seriesIndex = 0;
        
        // Set up the tabbed-pane, add a change listener
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Data"),
                BorderFactory.createEmptyBorder(5,5,5,5)));
        // Registered before the first tab is built. From then on every tab selection re-points the
        // shared widget fields and refreshes symbolShape and lineType.
        changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);        
        
        // Build first tabbed-page of form data elements
        buildNewFormData();
      
        // Use GridBagLayout...
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        // Grid rows, top to bottom: the labels panel at row 0, the tabbed pane over rows 1-3, the
        // x and y panels side by side on row 4, plot parameters over rows 5-6 and the button row
        // at 7. The same constraints object is reused, so each block sets every field it depends
        // on.
        setLayout(gridbag); 
         
        // Set up the constraints for panel1...
        c.ipadx = 5;
        c.ipady = 5;       
        c.insets = new Insets(5,5,5,5);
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
        
        // Set up the constraints for panel2...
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
        
        // Set up the constraints for panelX...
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
        
        // Set up the constraints for panelY...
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

        // Set up the constraints for panel4...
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
        
        // Set up the constraints for panel5...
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
        
        // The frame is only created here; createAndShowGUI installs this panel in it and shows it.
        // GraphSettingsFileIO also receives this frame when it is created.
        frame = new JFrame("Line Chart of Query Results");

    }     

    // Private methods

    /***********************************
    * loadSettings
    *
    */
    private void loadSettings(){

        // Turn off the tabbed-pane change listener
        changeHandler.setActive(false);
        
        // Retrieve plot-parameters
        Properties properties = graphSettingsFileIO.readSettings();
        // The wrapper lets each setting below be read with a typed default. The raw Properties are
        // kept as well, because unpackSeriesAttributes tests them for key presence and the file
        // object unpacks labels and marklines from them.
        GraphSettings graphSettings = new GraphSettings(properties);
        
        // The tabs are cleared while ChangeHandler is off. Otherwise a selection change during
        // removal would index seriesList, which still holds the old series until
        // unpackSeriesAttributes replaces it. actionPerformed turns the handler back on after this
        // method returns.
        tabbedPane.removeAll();
        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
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
        // A saved index outside the label combo's range, for example one from a query with fewer
        // columns, falls back to the first column.
        if (labelColIndex < 0 || labelColIndex >= labelComboBox.getItemCount()) {
            labelColIndex = labelColIndexDefault;
        }
        lineLabelFontSize = graphSettings.getGraphSetting("lineLabelFontSize", lineLabelFontSizeDefault);        
        
        // Update the combo boxes appropriately
        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));        
        xPlotSizeTextField.setText(String.format("%d", xPlotSize));
        yPlotSizeTextField.setText(String.format("%d", yPlotSize));
        invertPlotCheckBox.setSelected(invertPlot);
        invertRangeAxisCheckBox.setSelected(invertRangeAxis);
        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);
        yAxisColFormatTextField.setText(yAxisColFormat);
        // Locale.ROOT keeps a '.' decimal point, so Double.valueOf in setYAxisMin and setYAxisMax
        // can read the text back.
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
        showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);        
        showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines );        
        showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);        
        // The listener is removed around this selection. Otherwise the label branch of
        // actionPerformed would replace the loaded x-axis title with the stripped column name.
        labelComboBox.removeActionListener(this);
        labelComboBox.setSelectedIndex(labelColIndex);
        labelComboBox.addActionListener(this);
        lineLabelFontSizeTextField.setText(String.format("%d", lineLabelFontSize)); 
        // Any saved type other than 0 selects the logarithmic button. setSelected fires no
        // ActionEvent, so yAxisType keeps the loaded value.
        if(yAxisType==0){
            yAxisRadio1.setSelected(true);
        }        
        else{
            yAxisRadio2.setSelected(true);
        } 
        
        // Now unpack series
        System.out.printf("Calling unpackSeriesAttributes...\n");
        // Rebuilds seriesList and one tab per complete saved series.
        unpackSeriesAttributes(properties, graphSettings);        
        
        // Retrieve graph labels
        System.out.printf("Getting graph labels...\n");
        // When labels are present, a new labels panel is built from them, using label names
        // fetched for the label column and the first series' value column. When they are absent,
        // any earlier panel is dropped.
        graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);  
        if (graphLabels != null){
            Series1D series = (Series1D)seriesList.get(0); 
            JComboBox cbx = series.getXAxisComboBox();
            String key = (String)cbx.getSelectedItem();            
            int seriesValueColIndex = mapColNameToCol.get(key).intValue();              
            String [] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
            graphLabelsPanel = new GraphLabelsPanel(thoth, "Category", graphLabels, names);        
        }  
        else if(graphLabelsPanel != null){
            graphLabelsPanel = null;
        }
        // Retrieve graph marklines
        graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);  
        // Marklines follow the same pattern: a fresh panel when present, none otherwise.
        if (graphMarklines != null){
            graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);        
        }  
        else if(graphMarklinesPanel != null){
            graphMarklinesPanel = null;
        }       

    }
    
    /***********************************
    * unpackSeriesAttributes
    *
    */    
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings){
        
        // A fresh list replaces the old one. When called from loadSettings, the old tabs have
        // already been removed.
        seriesList = new ArrayList<Series1D>();
        
        // Tab numbering restarts at Series0, and Remove stays off until buildNewFormData adds a
        // second series.
        seriesIndex = 0; 
        removeSeriesButton.setEnabled(false);
        
        while (true){
            
            // Property keys are numbered from 1, as saveSettings writes them, while seriesIndex
            // counts from 0. Each buildNewFormData call raises seriesIndex, which moves counter on
            // to the next key set.
            int counter = seriesIndex + 1;
        
            // A series is loaded only if all eight keys for its number exist, and the first
            // incomplete number ends the loop. Example: complete keys for 1 and 2 but no
            // seriesName3 give two tabs, and loading stops at counter 3 even if a complete set 4
            // exists.
            if (properties.getProperty("seriesValueColIndex"+counter) == null ||
                properties.getProperty("symbolShapeIndex"+counter) == null  ||
                properties.getProperty("symbolFilled"+counter) == null  ||
                properties.getProperty("symbolSize"+counter) == null  ||
                properties.getProperty("seriesColorIndex"+counter) == null  ||
                properties.getProperty("lineTypeIndex"+counter) == null  ||
                properties.getProperty("lineWidthIndex"+counter) == null  ||
                properties.getProperty("seriesName"+counter) == null 
                ){
                break;               
            }
            else{
                int seriesValueColIndex = graphSettings.getGraphSetting("seriesValueColIndex"+counter, seriesValueColIndexDefault);
                boolean symbolFilled = graphSettings.getGraphSetting("symbolFilled"+counter, symbolFilledDefault);
                int symbolShapeIndex = graphSettings.getGraphSetting("symbolShapeIndex"+counter, symbolShapeIndexDefault);
                double symbolSize = graphSettings.getGraphSetting("symbolSize"+counter, symbolSizeDefault);
                int seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex"+counter, seriesColorIndexDefault);
                int lineTypeIndex = graphSettings.getGraphSetting("lineTypeIndex"+counter, lineTypeIndexDefault);
                int lineWidthIndex = graphSettings.getGraphSetting("lineWidthIndex"+counter, lineWidthIndexDefault);
                String seriesName = graphSettings.getGraphSetting("seriesName"+counter, seriesNameDefault);
                buildNewFormData(seriesValueColIndex, symbolFilled, symbolShapeIndex, symbolSize, seriesColorIndex,
                    lineTypeIndex, lineWidthIndex, seriesName);                    
            }
        }     
    }   
    
    /***********************************
    * saveSettings
    *
    */
    private void saveSettings(){

        // Retrieve the latest plot parameters from the interface
        setPlotTitleFontSize();  
        // These setters re-read each widget, so the saved values match what is currently typed
        // rather than what was last plotted. Unparsable numbers are saved as their defaults, and
        // setYAxisColFormat also normalises the format text.
        setXPlotSize();
        setYPlotSize();        
        setPlotTitle();  
        setXAxisTitle();
        setYAxisTitle();   
        setYAxisMin();
        setYAxisMax();        
        setYAxisColFormat();
        setLineLabelFontSize();
    
        // Save plot-parameters
        GraphSettings graphSettings = new GraphSettings();
        
        // The plot-wide keys here are the same names loadSettings reads back.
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
        
        int seriesValueColIndex;
        int symbolShapeIndex;
        boolean symbolFilled;
        double symbolSize;
        int seriesColorIndex;
        int lineTypeIndex;
        int lineWidthIndex; 
        String seriesName;
        // Series keys are numbered from 1 in tab order, so a reload recreates the tabs in the same
        // order.
        int i=1;
        Iterator it = seriesList.iterator();
        while(it.hasNext()){
            Series1D series = (Series1D)it.next();           
            // The saved value column is the table index, not the combo position; buildNewFormData
            // converts it back on load. Example: with value items ra and dec at table indices 1
            // and 2, choosing dec stores 2, and on load columnNames[2] maps back to combo position
            // 1.
            seriesValueColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem()).intValue();
            symbolFilled = series.getSymbolFilledCheckBox().isSelected();
            symbolShapeIndex = series.getSymbolShapeComboBox().getSelectedIndex();
            // Unparsable size text is saved as the default size 4.0.
            symbolSize = setSeriesSymbolSize(series.getSymbolSizeTextField());
            seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            lineTypeIndex = series.getLineTypeComboBox().getSelectedIndex();
            lineWidthIndex = series.getLineWidthComboBox().getSelectedIndex();
            seriesName = series.getSeriesNameTextField().getText();
            
            String seriesValueColIndexPropertyName = "seriesValueColIndex"+i;
            graphSettings.setGraphSetting(seriesValueColIndexPropertyName, seriesValueColIndex);    
            
            String symbolFilledPropertyName = "symbolFilled"+i;
            graphSettings.setGraphSetting(symbolFilledPropertyName, symbolFilled);
            
            String symbolShapeIndexPropertyName = "symbolShapeIndex"+i;
            graphSettings.setGraphSetting(symbolShapeIndexPropertyName, symbolShapeIndex);  

            String symbolSizePropertyName = "symbolSize"+i;
            graphSettings.setGraphSetting(symbolSizePropertyName, symbolSize);            

            String seriesColorIndexPropertyName = "seriesColorIndex"+i;
            graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);  
            
            String lineTypeIndexPropertyName = "lineTypeIndex"+i;
            graphSettings.setGraphSetting(lineTypeIndexPropertyName, lineTypeIndex);  
            
            String lineWidthIndexPropertyName = "lineWidthIndex"+i;
            graphSettings.setGraphSetting(lineWidthIndexPropertyName, lineWidthIndex);  
            
            String seriesNamePropertyName = "seriesName"+i;
            graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);              
            
            i++;
        }
        
        // Store together with graph labels and marklines 
        Properties properties = graphSettings.getProperties();
        // Labels and marklines go into the same Properties. An open panel holds the newest
        // labels and marklines, so the lists are first refreshed from it.
        if(graphLabelsPanel != null){
            graphLabels = graphLabelsPanel.getGraphLabels();
        }
        if(graphMarklinesPanel != null){
            graphMarklines = graphMarklinesPanel.getGraphMarklines();
        }
        // Each pack call returns the Properties used next, so its result is threaded into the
        // following call and then written.
        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);
        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);        

        // Write out the properties
        graphSettingsFileIO.writeSettings(properties);        

    }    

    /**
     * Adds a tab with default attributes. The legend name takes the current counter, so with
     * seriesIndex 2 both the legend name and the tab title read "Series2".
     */
    private void buildNewFormData(){
        
        // default value for new plot series
        int seriesValueColIndex = seriesValueColIndexDefault;

        boolean symbolFilled = symbolFilledDefault;
        int symbolShapeIndex = symbolShapeIndexDefault;
        double symbolSize = symbolSizeDefault;
        int seriesColorIndex = seriesColorIndexDefault;
        int lineTypeIndex = lineTypeIndexDefault;
        int lineWidthIndex = lineWidthIndexDefault;
        String seriesName = seriesNameDefault+String.format("%d", seriesIndex);   
        
        buildNewFormData(seriesValueColIndex, symbolFilled, symbolShapeIndex, symbolSize, seriesColorIndex,
                    lineTypeIndex, lineWidthIndex, seriesName);       
    
    }
    
    // Build a new series and add its form as a tab of the tabbed pane
    private void buildNewFormData(int seriesValueColIndex, boolean symbolFilled,
            int symbolShapeIndex, double symbolSize, int seriesColorIndex,
            int lineTypeIndex, int lineWidthIndex, String seriesName){      
               
        // Captured before seriesIndex is raised at the end, so the tab title, the accessible
        // descriptions and the Series1D all carry the same number.
        int labelIndex = seriesIndex;        
        
        // Value combo-box
        JLabel valueLabel = new JLabel("Values:");
        // Each tab gets a new combo, and the valueComboBox field is re-pointed to it, as are the
        // other shared widget fields below.
        valueComboBox = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox"); 
        // The lookup runs table index to column name to value-combo position. A
        // seriesValueColIndex that is not a value column falls back to the default. The listener
        // is attached after the selection, so building a tab does not trigger a y-range recompute.
        Integer valuePosition = (seriesValueColIndex >= 0 && seriesValueColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndex]) : null;
        if (valuePosition == null) {
            valuePosition = mapColNameToComboBoxIndex.get(columnNames[seriesValueColIndexDefault]);
        }
        valueComboBox.setSelectedIndex(valuePosition.intValue());           
        valueComboBox.addActionListener(this);
        
        // Fill data-point symbol check box
        CheckBoxHandler handler = new CheckBoxHandler();     
        JLabel symbolFilledLabel = new JLabel("Fill data-point symbols?");
        symbolFilledCheckBox = new JCheckBox("");
        // CheckBoxHandler has no branch for fill boxes, so this handler stores nothing. The fill
        // state is read from each series' check box when plotting or saving.
        symbolFilledCheckBox.addItemListener(handler);
        symbolFilledCheckBox.setSelected(symbolFilled);            
        
        // Data-point symbol size text field
        JLabel symbolSizeLabel = new JLabel("Data-point symbol size:");
        // Shown with two decimals, so the default size appears as 4.00.
        symbolSizeTextField = new JTextField(String.format("%.2f", symbolSize), 5);        
        
        // Data-point symbol shape combo-box
        JLabel symbolShapeLabel = new JLabel("Data-point symbol shape:");  
        symbolShapeComboBox = new MyComboBox(symbolShapes); 
        // The description carries the series number. actionPerformed matches it with contains, so
        // the shape combo of any series routes to setSymbolShapeComboBox.
        symbolShapeComboBox.getAccessibleContext().setAccessibleDescription(
            "symbolShapeComboBox"+String.format("%d", labelIndex));
        // The listener is attached before setSelectedIndex, so selecting here can run the
        // "None"/"None" check through actionPerformed. symbolShape and lineType are set first, so
        // that check sees this series' values.
        symbolShapeComboBox.addActionListener(this);
        symbolShape = symbolShapes[symbolShapeIndex];     
        lineType = lineTypes[lineTypeIndex];
        symbolShapeComboBox.setSelectedIndex(symbolShapeIndex);
        
        // Line-type combo-box
        JLabel lineTypeLabel = new JLabel("Line type:");
        lineTypeComboBox = new MyComboBox(lineTypes);
        lineTypeComboBox.getAccessibleContext().setAccessibleDescription(
            "lineTypeComboBox"+String.format("%d", labelIndex));
        lineTypeComboBox.addActionListener(this);
        lineType = lineTypes[lineTypeIndex]; 
        lineTypeComboBox.setSelectedIndex(lineTypeIndex);
        
        // Line-width combo-box
        JLabel lineWidthLabel = new JLabel("Line width:");
        lineWidthComboBox = new MyComboBox(lineWidths);
        lineWidthComboBox.getAccessibleContext().setAccessibleDescription(
            "lineWidthComboBox"+String.format("%d", labelIndex));
        lineWidthComboBox.addActionListener(this);
        // Width and color changes also fire combo events, but actionPerformed has no branch for
        // them; their selections are read directly when plotting or saving.
        lineWidthComboBox.setSelectedIndex(lineWidthIndex);         

        // Color palette combo-box
        JLabel seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription(
            "seriesColorComboBox"+String.format("%d", labelIndex));   
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);

        // Series name (legend title) text-field
        JLabel seriesNameLabel = new JLabel("Legend title:");
        seriesNameTextField = new JTextField(seriesName);
        
        // Series1D keeps this tab's widgets, so plotting and saving can read every series and not
        // only the current one.
        Series1D series = new Series1D(valueComboBox, seriesNameTextField,
            seriesColorComboBox, lineTypeComboBox, lineWidthComboBox, 
            symbolFilledCheckBox, symbolSizeTextField, symbolShapeComboBox, seriesIndex);
        
        // The series is listed before its tab is added. Adding and selecting the tab can fire
        // ChangeHandler, which looks the series up in seriesList by tab index.
        seriesList.add(series); 
        
        JPanel dataPanel = buildFormData( valueLabel, valueComboBox, 
            symbolFilledLabel, symbolFilledCheckBox, symbolSizeLabel, symbolSizeTextField, 
            symbolShapeLabel, symbolShapeComboBox, lineTypeLabel, lineTypeComboBox, 
            lineWidthLabel, lineWidthComboBox, seriesColorLabel, seriesColorComboBox, 
            seriesNameLabel, seriesNameTextField);

        // Add dataPanel to the tabbed pane
        tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);
        
        // Define the currently selected tabbed-pane index
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        
        // Remove is enabled from the second series on. The first tab after a reset leaves it off,
        // so at least one series remains.
        if(seriesIndex>0){ 
            removeSeriesButton.setEnabled(true);
        }
        
        seriesIndex++;           
    }
    
    // Build a 16-element form
    private JPanel buildFormData(JLabel valueLabel, JComboBox valueComboBox,
        JLabel symbolFilledLabel, JCheckBox symbolFilledCheckBox, 
        JLabel symbolSizeLabel, JTextField symbolSizeTextField,        
        JLabel symbolShapeLabel, MyComboBox symbolShapeComboBox, 
        JLabel lineTypeLabel, MyComboBox lineTypeComboBox,
        JLabel lineWidthLabel, MyComboBox lineWidthComboBox,
        JLabel seriesColorLabel, MyComboBox seriesColorComboBox,
        JLabel seriesNameLabel, JTextField seriesNameTextField) {

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));    
        // Four rows of four cells hold the eight label/control pairs, filled left to right: value
        // and color, shape and line type, size and width, then fill and legend name.
        GridLayout panelLayout = new GridLayout(4, 4, 5, 5);
        panel.setLayout(panelLayout);
        
        panel.add(valueLabel);
        panel.add(valueComboBox);
        
        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);        

        panel.add(symbolShapeLabel);
        panel.add(symbolShapeComboBox);

        panel.add(lineTypeLabel);
        panel.add(lineTypeComboBox);

        panel.add(symbolSizeLabel);
        panel.add(symbolSizeTextField);       

        panel.add(lineWidthLabel);
        panel.add(lineWidthComboBox);

        panel.add(symbolFilledLabel);
        panel.add(symbolFilledCheckBox); 

        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);

        return panel;
    }  
    
    // Handle tabbed-pane changes
    private class ChangeHandler implements ChangeListener {
        
        /**
         * Switched off only while loadSettings rebuilds the tabs.
         */
        private boolean active = true;
        
        // turn listener on/off
        public void setActive(boolean value){
            active = value;
        }
        
        // Handle tabbed-pane changes
        public void stateChanged(ChangeEvent event) {
           
            // Skipped while inactive, so selection changes caused by clearing tabs during a reload
            // do not index the list being replaced.
            if(!active){
                return;
            }
            
            System.out.printf("===>>>ChangeHandler...\n");
            
            // Capture the selected tabbed-pane
            JTabbedPane source = (JTabbedPane)event.getSource();
            // The tab index doubles as the list index, because tabs and seriesList are changed
            // together.
            currentTabbedPaneIndex = source.getSelectedIndex();
            seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            
            // Capture plot-parameter susceptible to change
            valueComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();          
            // Re-pointing the shared fields makes later resets, such as
            // lineTypeComboBox.setSelectedIndex(0) in setLineTypeComboBox, act on the selected
            // tab's widgets.
            symbolFilledCheckBox = seriesList.get(currentTabbedPaneIndex).getSymbolFilledCheckBox();            
            symbolShapeComboBox = seriesList.get(currentTabbedPaneIndex).getSymbolShapeComboBox();
            // The tab's shape and line type are copied into symbolShape and lineType.
            symbolShape = (String)symbolShapeComboBox.getSelectedItem();
            lineTypeComboBox = seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox();
            lineType = (String)lineTypeComboBox.getSelectedItem();
            lineWidthComboBox = seriesList.get(currentTabbedPaneIndex).getLineWidthComboBox();
            seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            symbolSizeTextField = seriesList.get(currentTabbedPaneIndex).getSymbolSizeTextField();
            seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
        }
    }    

    // Set plot-title font size
    private void setPlotTitleFontSize(){
        // Empty or non-integer text such as "36pt" falls back to 36. Integer.valueOf also rejects
        // surrounding blanks, so " 36" falls back as well.
        try{
            String s = plotTitleFontSizeTextField.getText();
            try{
                plotTitleFontSize = Integer.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               plotTitleFontSize = plotTitleFontSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            plotTitleFontSize = plotTitleFontSizeDefault;
        }
    }     

    // Set X-plot size
    private void setXPlotSize(){
        // Same parsing rule: text such as "900px" restores the default width of 900.
        try{
            String s = xPlotSizeTextField.getText();
            try{
                xPlotSize = Integer.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               xPlotSize = xPlotSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            xPlotSize = xPlotSizeDefault;
        }        
    }     
  
    // Set Y-plot size
    private void setYPlotSize(){
        // Falls back to 700 on unparsable text.
        try{
            String s = yPlotSizeTextField.getText();
            try{
                yPlotSize = Integer.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               yPlotSize = yPlotSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            yPlotSize = yPlotSizeDefault;
        }
    }     
 
    // Set plot title
    private void setPlotTitle(){
        // Taken as typed; an empty field gives an empty title.
        plotTitle = plotTitleTextField.getText();
    }
    
    // Set X-axis title      
    private void setXAxisTitle(){
        xAxisTitle = xAxisTitleTextField.getText();
    }
    
    // Set Y-axis title      
    private void setYAxisTitle(){
        yAxisTitle = yAxisTitleTextField.getText();
    }
    
    // Set Y-axis minimum  
    private void setYAxisMin(){
        // Double.valueOf accepts forms like "1e-3" and ignores surrounding blanks. Anything else
        // restores the default minimum set in the constructor.
        try{
            String s = yAxisMinTextField.getText();
            try{
                yAxisMin = Double.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               yAxisMin = yAxisMinDefault;
            }
        }
        catch(NullPointerException npException) {
            yAxisMin = yAxisMinDefault;
        }
    }  
    
    // Set Y-axis maximum      
    private void setYAxisMax(){
        // Same rule as setYAxisMin, with the default maximum.
        try{
            String s = yAxisMaxTextField.getText();
            try{
                yAxisMax = Double.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               yAxisMax = yAxisMaxDefault;
            }
        }
        catch(NullPointerException npException) {
            yAxisMax = yAxisMaxDefault;
        }
    } 
    
    // Set Y-axis number format
    private void setYAxisColFormat(){
        // Upper-casing lets a typed "e" act as the exponent marker, and an empty entry becomes
        // "0". A leading or trailing E gets a 0 added: "e3" gives "0E3", "0.0e" gives "0.0E0", and
        // a lone "e" gives "0E0".
        String s = yAxisColFormatTextField.getText().toUpperCase();
        if(s.equals("")){
            s = "0";
        }
        StringBuffer sb = new StringBuffer(s);
        if(sb.charAt(0)=='E')
            s = "0"+s;
        if(sb.charAt(sb.length()-1)=='E')
            s = s+"0";
        yAxisColFormat = s;
        // The normalised text is written back, so the field shows the format that will be used.
        yAxisColFormatTextField.setText(yAxisColFormat);
    }     

    // Set which Y-axis selector has been chosen 
    private void setYAxisRadioButton(int val){
        // Receives 0 for linear and 1 for logarithmic from actionPerformed.
        yAxisType = val;
    } 

    // Set line-label-font-size
    private void setLineLabelFontSize(){
        // Falls back to 24 on unparsable text.
        try{
            String s = lineLabelFontSizeTextField.getText();
            try{
                lineLabelFontSize = Integer.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               lineLabelFontSize = lineLabelFontSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            lineLabelFontSize = lineLabelFontSizeDefault;
        }
    } 

    // Set series-symbol size
    private double setSeriesSymbolSize(JTextField t){
        // Returns the size rather than storing it, since each series has its own field; unparsable
        // text yields 4.0.
        double symbolSize;
        try{
            String s = t.getText();
            try{
                symbolSize = Double.valueOf(s);
            }
            catch(NumberFormatException nfException) {
               symbolSize = symbolSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            symbolSize = symbolSizeDefault;
        }    

        return(symbolSize);
    }     

    // Set series name
    private String setSeriesName(JTextField t){
        // Returned as typed, empty included.
        String seriesName = t.getText();
        return (seriesName);
    } 
  
    // Implements ActionListener interface
    public void actionPerformed(ActionEvent evt) {

        // Dispatches on the action command: the two radio commands, the button commands set in the
        // constructor, and "comboBoxChanged", which every combo box sends. Combo events are then
        // told apart by their accessible descriptions.
        String s;
        if (evt.getActionCommand().equals("Linear")){
            JRadioButton jrb = (JRadioButton)evt.getSource();
            s = jrb.getAccessibleContext().getAccessibleDescription();
            if(s.equals("yAxisRadioButton")){
                setYAxisRadioButton(0);
            }
        }
        else if (evt.getActionCommand().equals("Logarithmic")){
            JRadioButton jrb = (JRadioButton)evt.getSource();           
            s = jrb.getAccessibleContext().getAccessibleDescription();
            if(s.equals("yAxisRadioButton")){
                setYAxisRadioButton(1);
            }
        }        
        else if (evt.getActionCommand().equals("addSeries")) {
            buildNewFormData();
        }
        else if (evt.getActionCommand().equals("removeSeries")) {
        
           // The last remaining series cannot be removed.
           if(seriesList.size()>1){
            
                // Capture the selected tabbed-pane
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);

                // The list entry is removed before the tab. Removing the tab can change the
                // selection and fire ChangeHandler, which must find the list already shortened to
                // match.
                seriesList.remove(indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                
                // Example: with three series, removing one leaves two and the button stays on;
                // removing another leaves one and turns it off.
                if(seriesList.size()>1){
                    removeSeriesButton.setEnabled(true);
                }
                else{
                    removeSeriesButton.setEnabled(false);
                }
                
            }        
        }
        else if (evt.getActionCommand().equals("comboBoxChanged")) {
            JComboBox cb;
            String key;
            s = evt.getActionCommand();           
            cb = (JComboBox)evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();  
            // Choosing a label column resets the x-axis title to the stripped column name,
            // replacing any typed title.
            if(s.equals("labelComboBox")){
                key = (String)cb.getSelectedItem();                
                // The ...2 map gives the table index across all columns, not only value columns.
                labelColIndex = mapColNameToCol2.get(key).intValue();                
                xAxisTitleDefault = strip(key);
                xAxisTitle = xAxisTitleDefault; 
                xAxisTitleTextField.setText(xAxisTitle);
            }
            else if(s.equals("valueComboBox")){
                // The value combo of any series routes here, not only the current tab's.
                setValueComboBox(cb);                
            }  
            else if(s.contains("symbolShapeComboBox")){               
                setSymbolShapeComboBox(cb);                             
            }           
            else if(s.contains("lineTypeComboBox")){
                setLineTypeComboBox(cb);                              
            }            
        }
        else if (evt.getActionCommand().equals("showLineChart")) {
            
            // Retrieve the plot-parameters most recently
            // spefified by the user
            setPlotTitleFontSize();
            // Every text field is re-read before plotting, so the chart uses the current entries.
            setXPlotSize();
            setYPlotSize();
            setPlotTitle();
            setXAxisTitle();
            setYAxisTitle();
            setYAxisMin();
            setYAxisMax();
            setYAxisColFormat();
            setLineLabelFontSize();
                       
            // Set up an array of PlotData1D objects, one object for each x-axis dataset           
            Iterator it = seriesList.iterator();
            // One PlotData1D per series, in tab order. Each gets label names and values from its
            // chosen column, plus style settings read straight from its own widgets.
            List<PlotData1D> plotDataList = new ArrayList<PlotData1D>();      
            while(it.hasNext()){
                Series1D series = (Series1D)it.next();
                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String)cbx.getSelectedItem();
                // Value combos list only names present in mapColNameToCol, so this lookup finds a
                // table index.
                int seriesValueColIndex = mapColNameToCol.get(keyx).intValue();              
                String [] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
                double [] values = tableModel.getColumnValuesAt(seriesValueColIndex);
                PlotData1D plotData = new PlotData1D(names, values);    
                plotData.setLineType((String)series.getLineTypeComboBox().getSelectedItem()); 
                plotData.setLineWidth((String)series.getLineWidthComboBox().getSelectedItem());
                plotData.setSeriesColor((String)series.getSeriesColorComboBox().getSelectedItem());
                plotData.setSymbolFilled(series.getSymbolFilledCheckBox().isSelected());
                plotData.setSymbolShape((String)series.getSymbolShapeComboBox().getSelectedItem());
                double symbolSize = setSeriesSymbolSize(series.getSymbolSizeTextField());
                plotData.setSymbolSize(symbolSize);
                String seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);
                plotDataList.add(plotData);
            }          
            //-----------------------------------------------------
            // Performs a sanity check for constraints on the      
            // values of yAxisMin and yAxisMax
            if(yAxisMin >= yAxisMax){
                JOptionPane helpDialog = this.helpDialog;
                // Equal bounds also count as invalid: a min of 5 and a max of 5 stop here, and no
                // chart is built.
                JOptionPane.showMessageDialog( null, 
                    "The minimum y-axis value is greater\n"+
                    "than or equal to the maximum y-axis value.\n\n"+
                    "Re-choose appropriate values before proceeding.\n\n\n", 
                    "Error in Plot Settings Dialog",  
                    JOptionPane.ERROR_MESSAGE);  
                return;
            }
                
            // Open panels hold the newest edits, so their lists replace the stored ones before the
            // chart is built.
            if(graphLabelsPanel != null){
                graphLabels = graphLabelsPanel.getGraphLabels();
            }           
            if(graphMarklinesPanel != null){
                graphMarklines = graphMarklinesPanel.getGraphMarklines();                 
            }             
            // lineChart keeps only the most recently built chart, and Close disposes that one.
            lineChart = new LineChart(thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle, 
                xPlotSize, yPlotSize, plotDataList, invertPlot, invertRangeAxis, yAxisType, 
                yAxisMin, yAxisMax, lineLabelFontSize, showDomainAxisGridlines, showRangeAxisGridlines, 
                showRangeAxisMinorGridlines, yAxisColFormat, graphLabels, graphMarklines);

            // Showing the chart is queued on the event thread and runs after this handler returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    lineChart.createAndShowGUI();
                }
            });  
        }
        else if (evt.getActionCommand().equals("graphLabels")) {
            // The panel is built once, with names from the label column and the first series'
            // value column, and reused on later clicks.
            if (graphLabelsPanel == null){
                Series1D series = (Series1D)seriesList.get(0); 
                JComboBox cbx = series.getXAxisComboBox();
                String key = (String)cbx.getSelectedItem();
                int seriesValueColIndex = mapColNameToCol.get(key).intValue();              
                String [] names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);                    
                graphLabelsPanel = new GraphLabelsPanel(thoth,  "Category", names);
            }
            graphLabelsPanel.createAndShowGUI();              
        } 
        else if (evt.getActionCommand().equals("graphMarklines")) {
            // Same lazy build for marklines, without column names.
            if (graphMarklinesPanel == null)
                 graphMarklinesPanel = new GraphMarklinesPanel(thoth);           
             graphMarklinesPanel.createAndShowGUI();              
        } 
        else if (evt.getActionCommand().equals("loadSettings")) {  
            // Create a GraphSettingsFileIO object               
            if(graphSettingsFileIO == null){
                // One file-IO object is created on first use and shared by load and save.
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker); 
            }
            loadSettings();
            // Re-enables the tab listener that loadSettings switched off.
            changeHandler.setActive(true);
        }         
        else if (evt.getActionCommand().equals("saveSettings")) {
            // Create a GraphSettingsFileIO object               
            if(graphSettingsFileIO == null){
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker); 
            } 
            saveSettings(); 
        }         
        else if (evt.getActionCommand().equals("close")) {
            // Turn off the lights and go home
            frame.setVisible(false);
            // No chart exists yet if Line Chart was never pressed.
            if(lineChart!=null){
                lineChart.dispose();
            }
            frame.dispose();                     
        } 

    }
    
    // Sets the values for yAxisMin and yAxisMax appropriately, based on
    // the current set of series to be plotted
    private void setYAxisMinMax(){
        // Starts from extreme values near the largest double, so the first series sets both
        // bounds. Example: series columns spanning 3..10 and 5..8 give a min of 3 and a max of 10.
        yAxisMin = 1.79769E308;
        yAxisMax = -1.79769E308;
        
        Iterator it = seriesList.iterator();
        while(it.hasNext()){
            Series1D series = (Series1D)it.next(); 
            JComboBox cb = series.getXAxisComboBox();
            String key = (String)cb.getSelectedItem();
            int seriesValueColIndex = mapColNameToCol.get(key).intValue();            
            if(tableModel.getMinColumnValueAt(seriesValueColIndex) < yAxisMin)
                yAxisMin = tableModel.getMinColumnValueAt(seriesValueColIndex);
            if(tableModel.getMaxColumnValueAt(seriesValueColIndex) > yAxisMax)
                yAxisMax = tableModel.getMaxColumnValueAt(seriesValueColIndex);
        }
        
        // Update labels
        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        // Written with Locale.ROOT so the two setters below can parse the text back into yAxisMin
        // and yAxisMax.
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax)); 
        // Update class variables  
        setYAxisMin();
        setYAxisMax();
    }    

    // Sets the value columns of the line-chart data-set
    private void setValueComboBox(JComboBox cb){
        // Example: choosing "flux_err" sets the y-axis title to "flux err", then recomputes the
        // range over all series, replacing any typed title and bounds.
        String key = (String)cb.getSelectedItem();
        mapColNameToCol.get(key).intValue();
        yAxisTitleDefault = strip(key);
        yAxisTitle = yAxisTitleDefault; 
        yAxisTitleTextField.setText(yAxisTitle);
        // Set a good default for yAxisMin and yAxisMax
        setYAxisMinMax();        
    }
    
    // Sets the line-type attribute
    private void setLineTypeComboBox(JComboBox cb){

        // Cannot allow both line type and symbol shape to equal "None"     
        String key = (String)cb.getSelectedItem();  
        // lineType is updated before the check, so it holds the new choice.
        lineType = key;  
        // The check compares against symbolShape, the shape of the tab last built or selected. On
        // conflict the line type reverts to the first entry, and setSelectedIndex fires another
        // combo event that runs this check again with that entry.
        if(lineType.equals("None") && symbolShape.equals("None")){
            JOptionPane helpDialog = this.helpDialog;
            JOptionPane.showMessageDialog( this, 
                "Both line type and symbol shape cannot be \"None\".\n"+
                "Reseting line type to \""+ lineTypes[0] +"\".\n\n\n", 
                "Error in Setting Line Type",  
                JOptionPane.WARNING_MESSAGE);             
            lineType = lineTypes[0];
            lineTypeComboBox.setSelectedIndex(0);
        }
    }    
    
    // Sets the symbol-shape attribute
    private void setSymbolShapeComboBox(JComboBox cb){
        
        // Cannot allow both symbol shape and line type to equal "None"     
        String key = (String)cb.getSelectedItem(); 
        // symbolShape is updated before the check, so it holds the new choice.
        symbolShape = key;

        // Mirror of the line-type check, compared against lineType. On conflict the shape reverts
        // to the first entry through the shared symbolShapeComboBox field, which fires another
        // combo event.
        if(lineType.equals("None") && symbolShape.equals("None")){
            JOptionPane helpDialog = this.helpDialog;
            JOptionPane.showMessageDialog( this, 
                "Both symbol shape and line type cannot be \"None\".\n"+
                "Reseting symbol shape to \""+ symbolShapes[0] +"\".\n\n\n", 
                "Error in Setting Symbol Shape",  
                JOptionPane.WARNING_MESSAGE);             
            symbolShape = symbolShapes[0];
            symbolShapeComboBox.setSelectedIndex(0);
        }       
    }        

    // Handle check box events
    private class CheckBoxHandler implements ItemListener{

        /**
         * Matches the event source by identity against the five plot-wide check boxes and copies
         * the box state into the matching field. Events from the per-series fill boxes match no
         * branch.
         */
        public void itemStateChanged(ItemEvent event){

            if(event.getSource() == invertPlotCheckBox){
                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            }
            else if(event.getSource() == invertRangeAxisCheckBox){
                boolean val = invertRangeAxisCheckBox.isSelected();
                setInvertRangeAxisCheckBox(val);
            }
            else if(event.getSource() == showDomainAxisGridlinesCheckBox){
                boolean val = showDomainAxisGridlinesCheckBox.isSelected();
                setShowDomainAxisGridlinesCheckBox(val);
            }
            else if(event.getSource() == showRangeAxisGridlinesCheckBox){
                boolean val = showRangeAxisGridlinesCheckBox.isSelected();
                setShowRangeAxisGridlinesCheckBox(val);
            }            
            else if(event.getSource() == showRangeAxisMinorGridlinesCheckBox){
                boolean val = showRangeAxisMinorGridlinesCheckBox.isSelected();
                setShowRangeAxisMinorGridlinesCheckBox(val);
            }            
        }
    }
    
    // Assign the ShowDomainAxisGridlines check box the appropriate value
    private void setShowDomainAxisGridlinesCheckBox(boolean val){
        // Apart from the constructor and loadSettings, these five setters are the only writers of
        // their fields.
        showDomainAxisGridlines = val;
    }

    // Assign the ShowRangeAxisGridlines check box the appropriate value
    private void setShowRangeAxisGridlinesCheckBox(boolean val){
        showRangeAxisGridlines = val;
    }

    // Assign the ShowRangeAxisMinorGridlines check box the appropriate value
    private void setShowRangeAxisMinorGridlinesCheckBox(boolean val){
        showRangeAxisMinorGridlines = val;
    }

    // Assign the invertPlot check box the appropriate value
    private void setInvertPlotCheckBox(boolean val){
        invertPlot = val;
    }   

    // Assign the invertRangeAxis check box the appropriate value
    private void setInvertRangeAxisCheckBox(boolean val){
        invertRangeAxis = val;
    }    

    /**********************************
    * createAndShowGUI
    */
    public void createAndShowGUI() {

        // Dispose of the frame when it is closed
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        this.setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // The fixed size overrides the size pack computed.
        frame.setSize(1100, 800);
        // getLocationOnScreen needs thothPanel to be showing. The frame opens 100 pixels to the
        // right of and below it.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100);
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        // With Close as the default button, pressing Enter in the window runs the close branch.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }
    
    /**
     * Returns the frame the constructor created, which exists before createAndShowGUI runs.
     */
    public JFrame getFrame(){
        return(frame);
    }

   /**
   * strip();
   * @param string s  -- string to be stripped of "raw" characters
   * @returns string  -- string where "raw" characters ("_")
   * have been replaced with " "
   */
    private static String strip(String s) {
        // Underscore-separated tokens are joined by one space, with no trailing space:
        // "flux_err" becomes "flux err".
        StringBuffer sb = new StringBuffer();
        // The shared jregex pattern splits the text at each underscore.
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
            sb.append(tok.nextToken());
            if (tok.hasMore()) {
                sb.append(" ");
            }
        }
        return (sb.toString());
    } 

}
