/*
 * Builds a Swing form for charting columns of a PhotometryTableModel as bars: one label column
 * chosen from all columns and one or more value series, each chosen from the visible numeric
 * columns, plus title, size, axis and style options. The constructor scans the table columns into
 * name lookup maps, lays out the panels and creates the first series tab, and seriesList and the
 * tabbed pane then hold one entry per series in the same order. Widget events reach
 * actionPerformed by action command, or one of two inner listeners, which keep valueCol, the
 * y-axis bounds and the check-box flags current. Pressing the chart button reads the text fields,
 * builds one PlotData1D per series and hands the list to a new BarChart shown later on the event
 * thread. createAndShowGUI must be called to put the panel in its own frame.
 */
package edu.taldetor.ipac.apt;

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
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;
import edu.taldetor.ipac.thoth.PlotData1D;

/**
 * Panel to create a bar chart
 * from any numeric column in the table.
 *
 */
public class BarChartPanel extends JPanel implements ActionListener {

    // debugging?
    private final boolean DEBUG = true;
    /**
     * Splits column names on underscores for strip().
     */
    private static final Pattern delimiters = new Pattern("_");
    
    /**
     * Colour names offered in every series colour box and passed on as plain strings to
     * PlotData1D; the first entry is the default for each new series.
     */
    private final String [] seriesColors = {"Black", "Red", "Green", "Blue", "Orange", "Magenta", "Yellow", "Cyan", "Pink", "Gray"};
    
    /**
     * These labels double as the radio buttons' action commands, which actionPerformed compares
     * against.
     */
    private final static String radio1String = "Linear";
    private final static String radio2String = "Logarithmic";
    
    // defaults
    private final boolean invertPlotDefault = false;
    private final boolean makePlot3DDefault = false;
    /**
     * Fallback values used when the matching text field does not parse as an integer.
     */
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    private final int barLabelFontSizeDefault = 18;
    private final String plotTitleDefault = "Plot title";
    
    // private variables
    private boolean invertPlot;
    private boolean makePlot3D;
    /**
     * Tab position last reported by ChangeHandler; it also indexes seriesList because tabs and
     * list entries are kept in the same order.
     */
    private int currentTabbedPaneIndex;
    private int numberOfColumns;
    /**
     * Counter used only to name and number series; it never goes down, so titles stay unique after
     * removals, e.g. after removing Series1 from Series0..Series2 the next one added is Series3.
     */
    private int seriesIndex;
    
    private int xPlotSize;
    private int yPlotSize;
    private int barLabelFontSize;
    /**
     * 0 for a linear y-axis, 1 for logarithmic, as set through the radio buttons and passed to
     * BarChart.
     */
    private int yAxisType = 0;
    /**
     * Both hold table column indices, not combo-box positions; labelCol comes from
     * mapColNameToCol2 and valueCol from mapColNameToCol.
     */
    private int labelCol = 0;
    private int valueCol = 0;
    
    /**
     * The defaults are set once in the constructor from the first default value column and serve
     * as fallbacks when the min/max fields don't parse; setYAxisMinMax updates only yAxisMin and
     * yAxisMax.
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
    private String seriesColor;
    /**
     * Names of the visible numeric columns in table order, used as the item list for every series
     * value combo box.
     */
    private String [] valueComboBoxItems;
    
    private JTextField plotTitleTextField;
    private JTextField xPlotSizeTextField;
    private JTextField yPlotSizeTextField;
    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;
    private JTextField yAxisMinTextField;
    private JTextField yAxisMaxTextField;
    private JTextField barLabelFontSizeTextField;
    private JTextField seriesNameTextField;
    
    private JCheckBox invertPlotCheckBox;
    private JCheckBox makePlot3DCheckBox;
    
    private JComboBox labelComboBox;
    private JComboBox valueComboBox;
    private JComboBox seriesColorComboBox;
    
    /**
     * Name to table column, and name to combo position, for the visible numeric columns only; the
     * two maps ending in 2 cover every column and back the label combo box.
     */
    private Map<String, Integer> mapColNameToCol;
    private Map<String, Integer> mapColNameToComboBoxIndex;
    private Map<String, Integer> mapColNameToCol2;
    private Map<String, Integer> mapColNameToComboBoxIndex2;
    
    // List to hold series data
    private List<Series1D> seriesList = new ArrayList();
           
    // Layout for main user interface
    private JPanel buttonPanel;
    private JPanel buttonPanel2;
    private GridLayout buttonPanelLayout;
    private GridLayout buttonPanelLayout2;
    private GridBagLayout gridbag;
    /**
     * One constraints object is reused for every component added to the GridBagLayout, so each
     * block below resets every field it relies on before setConstraints.
     */
    private GridBagConstraints c;

    // User buttons
    private JButton addSeriesButton;
    private JButton removeSeriesButton;
    private JButton barChartButton;
    private JButton closeButton;
    private JRadioButton yAxisRadio1;
    private JRadioButton yAxisRadio2;

    // Helper objects
    private PhotometryTableModel tableModel;
    private JFrame frame;
    /**
     * Only the most recently created chart is kept here; the close handler disposes that one.
     */
    private BarChart barChart;
    private JTabbedPane tabbedPane;
    /**
     * Parent window used as the placement reference in createAndShowGUI and passed to each
     * BarChart.
     */
    private ControlJFrame controlJFrame; 
    
    /**
     *
     * BarChartPanel object constructor
     * 
     */
    public BarChartPanel(ControlJFrame cjf, PhotometryTableModel tm) {
    	
    	// create first and second columns
        int xFirst = -1;
        // Both stay -1 until the column scan finds the first column and the first qualifying value
        // column.
        int yFirst = -1;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        
        // get pointer to control table panel
        controlJFrame = cjf;
        
        // get pointer to table model
        this.tableModel = tm;
        
        // First panel: user input of plot parameters
    	this.buttonPanel = new JPanel();
    	this.buttonPanelLayout = new GridLayout(3, 4, 10, 10);
    	this.buttonPanel.setLayout(buttonPanelLayout);
        this.buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Plot Parameters"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Toggle panel: user input to select X axis parameters
        JPanel buttonPanelX = new JPanel();
        GridLayout buttonPanelLayoutX = new GridLayout(1, 2, 10, 10);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("X-Axis Parameters"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Toggle panel: user input to select Y axis parameters
        JPanel buttonPanelY = new JPanel();
        GridLayout buttonPanelLayoutY = new GridLayout(4, 2, 10, 10);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Y-Axis Parameters"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Second parameters panel: user input to select data columns
        JPanel buttonPanelData = new JPanel();
        GridLayout buttonPanelLayoutData = new GridLayout(2, 2, 10, 10);
        buttonPanelData.setLayout(buttonPanelLayoutData);
        buttonPanelData.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Bar Labels"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Set up a GridLayout in a 3x4 grid
        // with 10 pixel horizontal and 10 pixel vertical gaps between buttons
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);

        // create a text field to enter plot title
        this.plotTitle = plotTitleDefault;
        this.plotTitleTextField = new JTextField(this.plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        // if true, change from dark background to light background for plot
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        buttonPanel.add(invertPlotLabel);
        
        // default for checkbox to invert plot
        this.invertPlot = this.invertPlotDefault;
        this.invertPlotCheckBox = new JCheckBox("");
        
        CheckBoxHandler handler = new CheckBoxHandler();
        this.invertPlotCheckBox.addItemListener(handler);
        if (this.invertPlot) {
        	this.invertPlotCheckBox.setSelected(true);
        }
        else {
        	this.invertPlotCheckBox.setSelected(false);        	
        }
        buttonPanel.add(invertPlotCheckBox);
        
        // for user input of plot size in pixels
        // along the x-axis
        JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);
        this.xPlotSize = this.xPlotSizeDefault;
        this.xPlotSizeTextField = new JTextField(String.format("%d", this.xPlotSize), 5);
        buttonPanel.add(xPlotSizeTextField);
        
        // user input of plot size along the y-axis
        JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);
        this.yPlotSize = this.yPlotSizeDefault;
        this.yPlotSizeTextField = new JTextField(String.format("%d", this.yPlotSize), 5);
        buttonPanel.add(yPlotSizeTextField);

        // if true, plot 3-D bar chart
        JLabel makePlot3DLabel = new JLabel("Make bar chart 3D?");
        buttonPanel.add(makePlot3DLabel);
        
        // default for checkbox to make 3D plot
        this.makePlot3D = this.makePlot3DDefault;
        this.makePlot3DCheckBox = new JCheckBox("");
        this.makePlot3DCheckBox.addItemListener(handler);
        if (this.makePlot3D) {
        	this.makePlot3DCheckBox.setSelected(true);
        }
        else {
        	this.makePlot3DCheckBox.setSelected(false);        	
        }
        buttonPanel.add(makePlot3DCheckBox);
        
        // get number of table columns
        String [] columnNames = tableModel.getColumnNames();
        int [] columnTypes = tableModel.getColumnTypes();
        int [] columnFlags = tableModel.getColumnFlags();
        this.numberOfColumns = tableModel.getColumnCount();
       
        // Set up column mapper
        this.mapColNameToCol = new Hashtable();	// could be HashMap for speed
        this.mapColNameToComboBoxIndex = new Hashtable();		
        this.mapColNameToCol2 = new Hashtable();	
        this.mapColNameToComboBoxIndex2 = new Hashtable();		
        int i = 0;
        int j = 0;
        int k = 0;
        // k counts every column, so a label position equals its column index; j counts only
        // columns with flag 0 that isColumnTypeNumerical accepts, giving each its rank in the
        // value list. For columns name (text), ra (numeric), dec (numeric, flag 1), mag (numeric),
        // the label items are positions 0 to 3, ra gets value position 0 and column 1, and mag
        // gets position 1 and column 3. A repeated column name overwrites its earlier map entries.
        while (i < this.numberOfColumns) {
           	int columnType = columnTypes[i];
           	if (DEBUG) System.out.printf("j, i, columnName, xFirst, yFirst = %d, %d, %s, %d, %d, %d\n", j, i, columnNames[i], columnType, xFirst, yFirst);

        	// internal mapping from combo box index to column name
           	this.mapColNameToComboBoxIndex2.put(columnNames[i], k);
        	this.mapColNameToCol2.put(columnNames[i], i);
        	
        	// Set on the first pass, so xFirst is 0 whenever the table has any column.
        	if (xFirst == -1) {
        		xFirst = i;
        		xFirstColumnName = columnNames[i];
        	}
        	k++;
        	
        	// ok check if the column type is numeric
        	// also skip hidden columns
            if ( (columnFlags[i] == 0) && (tableModel.isColumnTypeNumerical(i+1)) ) {
            	
            	// internal mapping from combo box index to column name
            	this.mapColNameToComboBoxIndex.put(columnNames[i], j);
            	this.mapColNameToCol.put(columnNames[i], i);
            	
            	// default pair of columns (initial choice for combo boxes)
            	if ( (yFirst == -1) || (yFirst == xFirst) ) { 
            		yFirst = i;
            		yFirstColumnName = columnNames[i];
            	}
            	
            	j++;
            }
            
            i++;
        }
       
        // find out stuff from the above mess
        int numIndices = j;
        int numIndices2 = k;
       	this.labelCol = xFirst;
        this.valueCol = yFirst;
        
    	// create label JComboBox with all columns
    	String [] labelComboBoxItems = new String [numIndices2];
       	
       	// go through the set of keys
       	Set keys2 = mapColNameToComboBoxIndex2.keySet();
       	Iterator it2 = keys2.iterator();    		
       	while(it2.hasNext()) {
       		String key = (String) it2.next();
       		int index = (mapColNameToComboBoxIndex2.get(key)).intValue();
       		labelComboBoxItems[index] = key;
       	}
       	
    	// create value JComboBox with columns of type numeric
    	this.valueComboBoxItems = new String [numIndices];    	

        // go through the set of keys
        Set keys = mapColNameToComboBoxIndex.keySet();
		Iterator it3 = keys.iterator();    		
        while(it3.hasNext()) {
        	String key = (String) it3.next();
    		int index = (mapColNameToComboBoxIndex.get(key)).intValue();
        	valueComboBoxItems[index] = key;
        }
    	
       	if (DEBUG) System.out.printf("numIndices, numIndices2, labelCol, valueCol = %d, %d, %d, %d\n", numIndices, numIndices2, labelCol, valueCol);
        
       	// create a text field for user to enter x-axis title
       	// modified to accept advanced stripping of column names
       	JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
        buttonPanelX.add(xAxisTitleLabel);
        this.xAxisColNameDefault = xFirstColumnName;
        // strip turns underscores into spaces and leaves a trailing space, e.g. "flux_err" gives
        // "flux err ".
        this.xAxisTitleDefault = strip(this.xAxisColNameDefault);
        this.xAxisTitle = this.xAxisTitleDefault;
        this.xAxisTitleTextField = new JTextField(this.xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);
        
        // create a text field for user to enter y-axis title
        // initialized to first numeric column
        JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);
        this.yAxisColNameDefault = yFirstColumnName;
        this.yAxisTitleDefault = strip(this.yAxisColNameDefault);
        this.yAxisTitle = this.yAxisTitleDefault;
        this.yAxisTitleTextField = new JTextField(this.yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);

        // JComboBox 1 to select columns for labels
        labelComboBox = new JComboBox(labelComboBoxItems);
        labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
        // initialize to first string
        labelComboBox.setSelectedIndex(labelCol);
        labelComboBox.addActionListener((ActionListener) this);
        JLabel labelLabel = new JLabel("Labels:");
        buttonPanelData.add(labelLabel);
        buttonPanelData.add(labelComboBox);
        
        // bar label font size
        JLabel barLabelFontSizeLabel = new JLabel("Bar-label font size:");
        // A Swing component can have only one parent, so the later adds into buttonPanelData move
        // this label and field out of buttonPanel; they end up in the Bar Labels panel.
        buttonPanel.add(barLabelFontSizeLabel);
        this.barLabelFontSize = this.barLabelFontSizeDefault;
        this.barLabelFontSizeTextField = new JTextField(String.format("%d", this.barLabelFontSize), 5);
        buttonPanel.add(barLabelFontSizeTextField);
        buttonPanelData.add(barLabelFontSizeLabel);
        buttonPanelData.add(barLabelFontSizeTextField);
        
        // default column labels
        this.labelColNameDefault = xFirstColumnName;
        this.valueColNameDefault = yFirstColumnName;
        // Taken from the full range of the first value column; these become the parse fallbacks in
        // setYAxisMin and setYAxisMax.
        this.yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        this.yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);
        this.yAxisMin = yAxisMinDefault;
        this.yAxisMax = yAxisMaxDefault;

        // Y-axis minimum value
        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        // %f shows six decimals, e.g. 12.5 appears as 12.500000.
        this.yAxisMinTextField = new JTextField(String.format("%f", this.yAxisMinDefault), 5);
        buttonPanelY.add(yAxisMinTextField);

        // Y-axis maximum value
        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        this.yAxisMaxTextField = new JTextField(String.format("%f", this.yAxisMaxDefault), 5);
        buttonPanelY.add(yAxisMaxTextField);

        // Radio buttons for y-axis type
        JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisRadioLabel);
        // The action commands must equal radio1String and radio2String, and the shared accessible
        // description is what actionPerformed checks before changing yAxisType.
        yAxisRadio1 = new JRadioButton("Linear");
        yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio1.setActionCommand("Linear");
        yAxisRadio1.addActionListener((ActionListener) this);
        yAxisRadio2 = new JRadioButton("Logarithmic");
        yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio2.setActionCommand("Logarithmic");
        yAxisRadio2.addActionListener((ActionListener) this);
        // Select linear as default choice
        this.yAxisRadio1.setSelected(true);
        // Group the radio buttons
        ButtonGroup yAxisRadioGroup = new ButtonGroup();
        // The group allows one selection at a time; linear matches the initial yAxisType of 0.
        yAxisRadioGroup.add(this.yAxisRadio1);
        yAxisRadioGroup.add(this.yAxisRadio2);
        JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        yAxisRadioPanel.add(this.yAxisRadio1);
        yAxisRadioPanel.add(this.yAxisRadio2);
        buttonPanelY.add(yAxisRadioPanel);
        
        // Bottom row of buttons
        this.buttonPanel2 = new JPanel();
        this.buttonPanelLayout2 = new GridLayout(1, 4, 10, 10);
        this.buttonPanel2.setLayout(buttonPanelLayout2);
        // Each button's action command is the string actionPerformed dispatches on.
        this.addSeriesButton = new JButton("Add Series");
        this.addSeriesButton.setActionCommand("addSeries");
        this.addSeriesButton.addActionListener((ActionListener) this);
        buttonPanel2.add(addSeriesButton);
        this.removeSeriesButton = new JButton("Remove Series");
        this.removeSeriesButton.setActionCommand("removeSeries");
        this.removeSeriesButton.addActionListener((ActionListener) this);
        // Starts disabled because there is only one series; it is enabled only while more than one
        // series exists.
        this.removeSeriesButton.setEnabled(false);
        this.buttonPanel2.add(removeSeriesButton);
        this.barChartButton = new JButton("Bar Chart");
        this.barChartButton.setActionCommand("showBarChart");
        this.barChartButton.addActionListener((ActionListener) this);
        buttonPanel2.add(barChartButton);
        this.closeButton = new JButton("Close Window");
        this.closeButton.setActionCommand("close");
        this.closeButton.addActionListener((ActionListener) this);
        buttonPanel2.add(closeButton);
        
        // The tabbed pane will display the series data
        // in sub-panels with ids as labels
        
        // initialize tabbed pane with first series
        this.seriesIndex = 0;
        
        // seriesIndex was just set to 0, so the first tab is titled Series0.
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Bar Values"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // handler for ChangeEvent from current tabbed panel pane
        ChangeHandler changeHandler = new ChangeHandler();
        // ChangeHandler indexes seriesList with the selected tab position, so tabs and list
        // entries must be added and removed together. It also writes the y-axis title and min/max
        // fields, which is why buildNewFormData runs only after those fields were created above.
        this.tabbedPane.addChangeListener(changeHandler);

        // call to function that initially builds the first form data object
        // also packs new object for the next tabbed panel
        buildNewFormData();
               
        // Sub-components of Gridbag layout are defined up to here 
        
        // Create GridBagLayout and add components to it
        this.gridbag = new GridBagLayout();
        // Grid rows: 0 Bar Labels panel, 1 to 3 series tabs, 4 X-axis and Y-axis panels side by
        // side, 5 to 6 plot parameters, 7 buttons.
        this.c = new GridBagConstraints();
        setLayout(gridbag);
        
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        
        // 1st row in GridBagLayout
        // plot data parameters panel
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelData, c);
        add(buttonPanelData);
        
        // 2nd row in GridBagLayout
        // tabbed pane with data series panels in each tabbed panel
        // stack row 2 and rows 3, 4 in the GridBagLayout
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.gridheight = 3;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;	// only applies if fill is set to none
        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane);

        // X-axis parameters panel 
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        add(buttonPanelX);

        // Y-axis parameters panel, beside the X-axis panel
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        add(buttonPanelY);
        
        // plot parameters panel 
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.gridheight = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);
        
        // push buttons
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        add(buttonPanel2);
        
        // GUI for bar chart window
        // will be displayed in another window
        this.frame = new JFrame("Bar Chart of Query Results");
    }
    
    // build new panel form items to input new series data parameters
    // should work for as many series as necessary
    private void buildNewFormData() {
     
    	// Captures the number before seriesIndex is incremented, so the tab title, legend name and
    	// colour-box description share one value. Each series gets its own widgets, and the
    	// valueComboBox, seriesColorComboBox and seriesNameTextField fields are repointed at the
    	// newest series until ChangeHandler switches them to the selected tab's widgets.
    	int labelIndex = this.seriesIndex;
    	
        // Form pane for a new series
        // create a JLabel for the data series
        JLabel valueLabel = new JLabel("Values:");
        
        // create a JComboBox with value columns of numeric type
        this.valueComboBox = new JComboBox(this.valueComboBoxItems);
        this.valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
        // Preselects the entry at position valueCol before the listener is attached, so this does
        // not go through actionPerformed.
        this.valueComboBox.setSelectedIndex(this.valueCol);
        this.valueComboBox.addActionListener((ActionListener) this);
        
        JLabel seriesColorLabel = new JLabel("Series color:");
        
        // create a JComboBox for each series to select series color
        this.seriesColorComboBox = new JComboBox(this.seriesColors);
        // The index suffix is why actionPerformed matches colour boxes with contains instead of
        // equals.
        this.seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        this.seriesColorComboBox.addActionListener((ActionListener) this);
        int seriesColorIndex = 0;
        this.seriesColor = this.seriesColors[seriesColorIndex];
        this.seriesColorComboBox.setSelectedIndex(seriesColorIndex);

        JLabel seriesNameLabel = new JLabel("Legend title:");
        // Default legend title, e.g. "Series2" for the third series ever created.
        String seriesName = "Series" + String.format("%d", labelIndex);
        this.seriesNameTextField = new JTextField(seriesName);
          
        // add to series list
        Series1D series = new Series1D(this.valueComboBox, this.seriesNameTextField, this.seriesColorComboBox, this.seriesIndex);
        // The Series1D was given the current number; the counter advances only afterwards.
        this.seriesIndex++;
    	this.seriesList.add(series);
    	
    	// The series is appended to seriesList before its tab is added, so list position n and tab
    	// position n name the same series when ChangeHandler runs.
    	JPanel dataPanel = buildFormData(valueLabel, this.valueComboBox, seriesColorLabel, this.seriesColorComboBox, seriesNameLabel, this.seriesNameTextField);
    	// Adding the tab and then selecting the last one can fire ChangeHandler, which rereads the
    	// new series' value column and recomputes the y-axis range through setValueComboBox.
    	tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);

    	// make the last pane active
    	this.tabbedPane.setSelectedIndex(this.seriesList.size()-1);
      	if (this.seriesList.size() > 1) {
      		this.removeSeriesButton.setEnabled(true);
      	}

     }
    
    // keeps the current series widgets in step with the selected tab
    private class ChangeHandler implements ChangeListener {
        /**
         * Runs on each selection change, including the one caused by removing a tab; it makes the
         * selected series' widgets current, updates valueCol, the y-axis title and range from its
         * value box, and records its colour.
         */
        public void stateChanged(ChangeEvent event) {
        	JTabbedPane source = (JTabbedPane) event.getSource();
        	BarChartPanel.this.currentTabbedPaneIndex = source.getSelectedIndex();
        	BarChartPanel.this.seriesList.get(BarChartPanel.this.currentTabbedPaneIndex).getSeriesIndex();
        	BarChartPanel.this.valueComboBox = BarChartPanel.this.seriesList.get(BarChartPanel.this.currentTabbedPaneIndex).getXAxisComboBox();
        	setValueComboBox(BarChartPanel.this.valueComboBox);
        	BarChartPanel.this.seriesColorComboBox = BarChartPanel.this.seriesList.get(BarChartPanel.this.currentTabbedPaneIndex).getSeriesColorComboBox();
        	setSeriesColorComboBox(BarChartPanel.this.seriesColorComboBox);
        	BarChartPanel.this.seriesNameTextField = BarChartPanel.this.seriesList.get(BarChartPanel.this.currentTabbedPaneIndex).getSeriesNameTextField();
        }
    }
    
    /**
     * Lays the six widgets out as three label/control rows.
     */
    private JPanel buildFormData(JLabel valueLabel, JComboBox valueComboBox, JLabel seriesColorLabel, JComboBox seriesColorComboBox, 
    		JLabel seriesNameLabel, JTextField seriesNameTextField) {
        JPanel panel = new JPanel();
        GridLayout panelLayout = new GridLayout(3, 2, 5, 5);
        panel.setLayout(panelLayout); 
        
        // Sub-components are defined up to here
        panel.add(valueLabel);
        panel.add(valueComboBox);
        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);
        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);
        return panel;
    }
    
    /**
     * Text that does not parse as an integer, such as "" or "9x0", sets xPlotSize back to the 900
     * default; the outer catch gives the same result if the field is null.
     */
    private void setXPlotSize() {
    	try {
    		String s = this.xPlotSizeTextField.getText();
    		try {
    			this.xPlotSize = Integer.valueOf(s);
    		}
    		catch (NumberFormatException nfException) {
    			this.xPlotSize = this.xPlotSizeDefault;
    		}
    	}
    	catch (NullPointerException npException) {
    		this.xPlotSize = this.xPlotSizeDefault;
    	}
    }
    
    /**
     * Same parse-or-default rule as setXPlotSize, with 700 as the default.
     */
    private void setYPlotSize() {
    	try {
    		String s = this.yPlotSizeTextField.getText();
    		try {
    			this.yPlotSize = Integer.valueOf(s);
    		}
    		catch (NumberFormatException nfException) {
    			this.yPlotSize = this.yPlotSizeDefault;
    		}
    	}
    	catch (NullPointerException npException) {
    		this.yPlotSize = this.yPlotSizeDefault;
    	}
    }
        
    /**
     * Title fields are taken as typed, blank included, with no fallback.
     */
    private void setPlotTitle() {
    	this.plotTitle = this.plotTitleTextField.getText();
    }
    
    private void setXAxisTitle() {
    	this.xAxisTitle = this.xAxisTitleTextField.getText();
    }

    private void setYAxisTitle() {
    	this.yAxisTitle = this.yAxisTitleTextField.getText();
    }
    
    /**
     * Text that does not parse as a double falls back to yAxisMinDefault, the first value column's
     * minimum at construction, not the range last computed by setYAxisMinMax.
     */
    private void setYAxisMin() {
    	try {
    		String s = this.yAxisMinTextField.getText();
    		try {
    			this.yAxisMin = Double.valueOf(s);
    		}
    		catch (NumberFormatException nfException) {
    			this.yAxisMin = this.yAxisMinDefault;
    		}
    	}
    	catch (NullPointerException npException) {
    		this.yAxisMin = this.yAxisMinDefault;
    	}
    }

    /**
     * Same parse-or-default rule as setYAxisMin, for the maximum.
     */
    private void setYAxisMax() {
    	try {
    		String s =this.yAxisMaxTextField.getText();
    		try {
    			this.yAxisMax = Double.valueOf(s);
    		}
    		catch (NumberFormatException nfException) {
    			this.yAxisMax = this.yAxisMaxDefault;
    		}
    	}
    	catch (NullPointerException npException) {
    		this.yAxisMax = this.yAxisMaxDefault;
    	}
    }

    /**
     * 0 selects a linear axis and 1 a logarithmic one.
     */
    private void setYAxisRadioButton(int val) {
    	this.yAxisType = val;
    }

    /**
     * Falls back to the default of 18 when the text is not an integer.
     */
    private void setBarLabelFontSize() {
    	try {
    		String s = this.barLabelFontSizeTextField.getText();
    		try {
    			this.barLabelFontSize = Integer.valueOf(s);
    		}
    		catch (NumberFormatException nfException) {
    			this.barLabelFontSize = barLabelFontSizeDefault;
    		}
    	}
    	catch (NullPointerException npException) {
    		this.barLabelFontSize = this.barLabelFontSizeDefault;
    	}
    }
    
    /**
     * Returns the legend title as typed; nothing is stored.
     */
    private String setSeriesName(JTextField t) {
		String seriesName = t.getText();
		return seriesName;
    }
    
    /**
     * Dispatches on the action command: the two y-axis radio labels, the four button commands, and
     * "comboBoxChanged", which JComboBox sends by default from every combo box here. One branch
     * runs per event.
     */
    public void actionPerformed(ActionEvent evt) {
         
    	if (evt.getActionCommand().equals(radio1String)) {
    		JRadioButton jrb = (JRadioButton) evt.getSource();
    	    String s = jrb.getAccessibleContext().getAccessibleDescription();
    	    // The accessible description confirms the source is a y-axis radio before yAxisType
    	    // changes.
    	    if (s.equals("yAxisRadioButton")) { 
    	        setYAxisRadioButton(0);
    	    }
			System.out.printf("radio button, choice =  %s, %s\n", s, radio1String);
    	}
    	else if (evt.getActionCommand().equals(radio2String)) {
    		JRadioButton jrb = (JRadioButton) evt.getSource();
    	    String s = jrb.getAccessibleContext().getAccessibleDescription();
    	    System.out.printf("--->JRadioButton = %s\n", s);
    	    if (s.equals("yAxisRadioButton")) { 
    	    	setYAxisRadioButton(1);
    	    }
			System.out.printf("radio button, choice =  %s, %s\n", s, radio2String);
    	}
    	
    	else if (evt.getActionCommand().equals("addSeries")) {
    		buildNewFormData();
    	}

    	else if (evt.getActionCommand().equals("removeSeries")) {
    		// Refuses to remove the last series. The list entry goes before the tab because
    		// removing the tab can fire ChangeHandler, which reads seriesList at the newly
    		// selected position; in the other order it would read the entry being removed.
    		if (this.seriesList.size() > 1) {
  	    		int indexToBeRemoved = this.tabbedPane.getSelectedIndex();
  	    		System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
   				this.seriesList.remove(indexToBeRemoved);
   				this.tabbedPane.remove(indexToBeRemoved);
   				// Given the check above, at least one series remains, and the button turns off
   				// once only one is left.
   				if (this.seriesList.size() > 1) {
   					this.removeSeriesButton.setEnabled(true);
   				}
   				else {
   					this.removeSeriesButton.setEnabled(false);    					
   				}
    		}
    	}

    	// handle event for combo box
    	else if (evt.getActionCommand().equals("comboBoxChanged")) {
    		// The accessible description tells the combo kinds apart: the label box, any series
    		// value box, or a series colour box whose description carries its number.
    		String s = evt.getActionCommand();
    		JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("labelComboBox")) {
                String key = (String) cb.getSelectedItem();
                // Label choices span every column, so mapColNameToCol2 is used; the x-axis title
                // field is overwritten with the stripped name, replacing any edit.
                this.labelCol = ((mapColNameToCol2.get(key))).intValue();
                // Use column name advanced stripper
                this.xAxisTitleDefault = strip(key);
                this.xAxisTitle = this.xAxisTitleDefault;
                this.xAxisTitleTextField.setText(this.xAxisTitle);
            }
            else if (s.equals("valueComboBox")) {
                // A value box from any tab lands here; setValueComboBox also recomputes the y-axis
                // range over every series.
                setValueComboBox(cb);
            }	                
            else if (s.contains("seriesColorComboBox")) {
            	setSeriesColorComboBox(cb);
            }
    	}
    	    				    	
    	// handle event for bar chart button
    	// create and show the frame with the given parameters
    	else if (evt.getActionCommand().equals("showBarChart")) {
   		
    	// Typed values are read only here, so field edits take effect on the next chart; the
    	// check-box flags and yAxisType are already kept current by their listeners.
    	setXPlotSize();
    	setYPlotSize();
    	setPlotTitle();
    	setXAxisTitle();
    	setYAxisTitle();
    	setYAxisMin();
    	setYAxisMax();
    	setBarLabelFontSize();
   		
			System.out.printf("yAxisType = %d\n", yAxisType);
    		
    		// create the bar chart
    		// loop over series
    		Iterator it;
    		it = this.seriesList.iterator();
    		List<PlotData1D> plotDataList = new ArrayList();
    		// Each series looks up its selected name among the numeric columns, so valueCol ends
    		// as the last series' column. Bar labels come from getColumnNamesAt(labelCol,
    		// valueCol) and values from getColumnValuesAt(valueCol).
    		while (it.hasNext()) {	
    			Series1D series = (Series1D) it.next();  // cast iterator to type series
    			JComboBox cbx = series.getXAxisComboBox();
    			String keyx = (String) cbx.getSelectedItem();
    			valueCol = ((mapColNameToCol.get(keyx))).intValue();
    			String names[] = tableModel.getColumnNamesAt(labelCol, valueCol);
    			double values[] = tableModel.getColumnValuesAt(valueCol);
    			PlotData1D plotData = new PlotData1D(names, values);
    			String seriesColor = (String) series.getSeriesColorComboBox().getSelectedItem();
    			plotData.setSeriesColor(seriesColor);
    			String seriesName = this.setSeriesName(series.getSeriesNameTextField());
    			plotData.setSeriesName(seriesName);
    			plotDataList.add(plotData);
    		}
    		
    		// show the bar chart
    		this.barChart = new BarChart(this.controlJFrame, plotTitle, xAxisTitle, yAxisTitle, xPlotSize, yPlotSize, plotDataList, 
    				makePlot3D, invertPlot, yAxisType, yAxisMin, yAxisMax, barLabelFontSize);
    		// The chart is built above and shown later on the event dispatch thread; each press
    		// makes a new BarChart, and this.barChart refers only to the latest one.
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				barChart.createAndShowGUI();
                }
            });
    	}

    	// handle ActionEvent for close button
    	else if (evt.getActionCommand().equals("close")) {
    		// Hides and disposes this panel's frame and, if a chart was ever made, the latest
    		// chart.
    		this.frame.setVisible(false);
    		if (this.barChart != null) {
    			this.barChart.dispose();
    		}
    		this.frame.dispose();
       	}
    }

    /**
     * Handler for check box event.
     */
    private class CheckBoxHandler implements ItemListener {
        /**
         * Compares the event source with each check box and copies its selected state into
         * invertPlot or makePlot3D, which the chart button reads.
         */
        public void itemStateChanged(ItemEvent event) {
        	
        	// handler for invert plot check box
            if (event.getSource() == BarChartPanel.this.invertPlotCheckBox) {
            	boolean val = BarChartPanel.this.invertPlotCheckBox.isSelected();
                BarChartPanel.this.setInvertPlotCheckBox(val);
            }
            // handler for 3D plot check box
            else if (event.getSource() == BarChartPanel.this.makePlot3DCheckBox) {
            	boolean val = BarChartPanel.this.makePlot3DCheckBox.isSelected();
                BarChartPanel.this.setMakePlot3DCheckBox(val);
            }

        }
    }
    
    private void setMakePlot3DCheckBox(boolean val) {
    	this.makePlot3D = val;
    }
    
    private void setInvertPlotCheckBox(boolean val) {
    	this.invertPlot = val;
    }
    
    /**
     * Takes the smallest minimum and largest maximum over the value columns of every series, then
     * scales the bounds: min 20 and max 50 give 18 and 55. The scaling is multiplicative, so a
     * minimum of -10 becomes -9 and a maximum of 0 stays 0.
     */
    private void setYAxisMinMax() {
       	this.yAxisMin = ExtendedMath.BIGGESTDOUBLE;
    	this.yAxisMax = -ExtendedMath.BIGGESTDOUBLE;
    	Iterator it = this.seriesList.iterator();
		while (it.hasNext()) {	
			Series1D series = (Series1D) it.next();  // cast iterator to type series
			JComboBox cbox = series.getXAxisComboBox();
			String key = (String) cbox.getSelectedItem();
			// As a side effect valueCol ends as the last series' column.
			this.valueCol = ((mapColNameToCol.get(key))).intValue();
	    	if (tableModel.getMinColumnValueAt(this.valueCol) < yAxisMin) {
	    		this.yAxisMin = tableModel.getMinColumnValueAt(this.valueCol); 
	    	}
	    	if (tableModel.getMaxColumnValueAt(this.valueCol) > yAxisMax) {
	    		this.yAxisMax = tableModel.getMaxColumnValueAt(this.valueCol); 
	    	}
		}
		// set y-axis min and max values
    	this.yAxisMin = .90 * this.yAxisMin;
    	this.yAxisMax = 1.10 * this.yAxisMax;
        // The bounds are written back into the fields and parsed again, so the stored values match
        // the six-decimal text shown.
        this.yAxisMinTextField.setText(String.format("%f", this.yAxisMin));
        this.yAxisMaxTextField.setText(String.format("%f", this.yAxisMax));
        setYAxisMin();
        setYAxisMax();
    }
    
    /**
     * Reads the selected numeric column, resets the y-axis title to its stripped name (overwriting
     * any edit), then recomputes the range across all series.
     */
    private void setValueComboBox(JComboBox cb) {
    	// set default value for y-axis title
        String key = (String) cb.getSelectedItem();
        this.valueCol = ((mapColNameToCol.get(key))).intValue();
        // Use column name advanced stripper
        this.yAxisTitleDefault = strip(key);
        this.yAxisTitle = this.yAxisTitleDefault;
        // display y-axis title
        this.yAxisTitleTextField.setText(this.yAxisTitle);
        setYAxisMinMax();
    }
    
    /**
     * Records the colour name; the chart button reads each series' colour from its own box.
     */
    private void setSeriesColorComboBox(JComboBox cb) {
        String key = (String) cb.getSelectedItem();
        this.seriesColor = key;
    }

    /**
     * Must run while controlJFrame is showing, since getLocationOnScreen needs an on-screen
     * component. setSize after pack fixes the window at 800 by 750 whatever the packed size,
     * placed 100 pixels right of and below the control window; Close is the default button, so
     * Enter closes it.
     */
    public void createAndShowGUI() {
      	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        frame.setSize(800, 750);
        Point pointOfMainGUI = this.controlJFrame.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, ((int) pointOfMainGUI.getY() + 100));
       	frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }
    
    /**
     * The frame exists from construction on and holds this panel once createAndShowGUI has run.
     */
    public JFrame getFrame() {
    	return this.frame;
    }
    

    // convert a column name to a better title
    // for axis labels and legends
    private static String strip(String s) {
        // Each underscore-separated token is followed by one space, so "mag_j_err" becomes "mag j
        // err " with a trailing space, and a name without underscores just gains a space.
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
        	sb.append(tok.nextToken());
        	sb.append(" ");
        }
        return sb.toString();
    }

    
}
