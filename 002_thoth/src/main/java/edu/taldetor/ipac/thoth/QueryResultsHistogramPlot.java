/*
 * Builds the Swing form for a histogram of query-result columns, which shows in its own frame: one
 * tab per data series, x-axis and y-axis parameter panels, general plot parameters and a row of
 * command buttons. The x-axis choices are the QueryDatabase columns that are numerical and have
 * flag 0. actionPerformed is the hub: it reads every text field back into fields, checks the x
 * range, turns each series tab into a PlotData1D and hands everything to a HistogramPlot; it also
 * adds and removes series tabs and saves or loads all settings as numbered properties through
 * GraphSettingsFileIO. The tabs and seriesList are kept index-aligned, and ChangeHandler points
 * the current-series widget fields at whichever tab is selected. createAndShowGUI must be called
 * to show the frame, and it expects the main Thoth panel to be on screen.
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

/**
 * The <code>QueryResultsHistogramPlot</code> class builds a JPanel for
 * setting up a histogram plot of query results.
 */ 
public class QueryResultsHistogramPlot extends JPanel implements ActionListener {
	
    private final boolean DEBUG = false;

    /**
     * These three strings are passed unchanged to GraphSettingsFileIO, which is created lazily on
     * the first Save Settings or Load Settings click and then reused for both.
     */
    private final String plotMoniker = "hist";
    private final String propFilePrefix = "thoth.plot.hist";
    private final String propFileTitle = "Properties of Histogram Plot";

    /**
     * Fills every series color combo. A saved seriesColorIndex is a position in this array, so
     * changing the palette order changes which color a saved settings file restores.
     */
    private final String [] seriesColors = ColorPalette.getNames();

    /**
     * The underscore pattern strip splits on to turn a column name into an axis title, for example
     * ra_deg becomes ra deg.
     */
    private static final Pattern delimiters = new Pattern("_");
     
    /**
     * These texts are both the radio button labels and their action commands, and actionPerformed
     * compares against the literals Linear and Logarithmic, so the two places must change
     * together.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";
    
    //------------------- Defaults ----------------------------------------------

    private final boolean invertPlotDefault = false;
    /**
     * Defaults are used at startup, when a settings file lacks a key, and when a text field's
     * contents fail to parse at plot or save time.
     */
    private final boolean showBarOutlineDefault = false;
    private final boolean showDomainAxisGridlinesDefault = true;
    private final boolean showDomainAxisMinorGridlinesDefault = false;
    private final boolean showRangeAxisGridlinesDefault = true;
    private final boolean showRangeAxisMinorGridlinesDefault = false;

    /**
     * Integer defaults for the title font size in points and the plot window size in pixels,
     * written into their text fields as plain decimal text.
     */
    private final int plotTitleFontSizeDefault = 36;
    private final int xPlotSizeDefault = 900;   
    private final int yPlotSizeDefault = 700;

    private final int nBinsDefault = 50;
    /**
     * Axis type codes follow the radio buttons: 0 is Linear and 1 is Logarithmic.
     */
    private final int xAxisTypeDefault = 0;      // linear type by default
    private final int yAxisTypeDefault = 0;      // linear type by default 
    private final int seriesColorIndexDefault = 0;
    /**
     * Opacity on the slider's 0 to 255 scale, so 128 is about half opaque.
     */
    private final int seriesOpacityValueDefault = 128;
    
    /**
     * Restored when a loaded file lacks plotTitle; the constructor writes the same literal
     * directly into the field.
     */
    private final String plotTitleDefault = "Plot title (or empty string)";
    private final String yAxisTitleDefault = "Number";
    
    /**
     * Both number formats are cleaned up by setXAxisColFormat and setYAxisColFormat before use,
     * which pad a leading or trailing E with a zero.
     */
    private final String xAxisColFormatDefault = "0.00E00";
    private final String yAxisColFormatDefault = "0.00E00";
    private final String seriesNameDefault = "Series";
    
    /**
     * Working copies of the form state. The checkbox booleans are updated at once by
     * CheckBoxHandler, while numbers and texts are pulled from their text fields only when the
     * set* readers run before a plot or a save.
     */
    private boolean invertPlot;
    private boolean showBarOutline;
    private boolean showDomainAxisGridlines;
    private boolean showDomainAxisMinorGridlines;
    private boolean showRangeAxisGridlines;
    private boolean showRangeAxisMinorGridlines;
    
    /**
     * Index of the selected tab, written by ChangeHandler; it is also the index into seriesList
     * because the two are kept in step.
     */
    private int currentTabbedPaneIndex;
    /**
     * Counter that numbers new series for their default name and tab label. It only grows, except
     * that unpackSeriesAttributes resets it to 0 before rebuilding tabs from a file.
     */
    private int seriesIndex;
    private int numberOfColumns;

    private int plotTitleFontSize;
    private int xPlotSize;
    private int yPlotSize;
    private int nBins;
    /**
     * Table column index of the first plottable column, used as the x column of new series and as
     * the fallback when a saved column index cannot be mapped to the combo.
     */
    private int seriesDomainAxisColIndexDefault;

    /**
     * 0 for linear, 1 for logarithmic, set by the radio handlers or loaded from a settings file.
     */
    private int xAxisType = 0;
    private int yAxisType = 0;

    /**
     * The x defaults come from the first plottable column's minimum and maximum at construction;
     * the y defaults are fixed at 0 and 100.
     */
    private double xAxisMinDefault;
    private double xAxisMaxDefault;
    private double yAxisMinDefault;
    private double yAxisMaxDefault;
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;

    private String plotTitle;
    private String xAxisColFormat;
    private String yAxisColFormat;
    private String xAxisTitle;
    private String yAxisTitle;

    /**
     * Axis title default derived from the first plottable column's name with underscores turned
     * into spaces.
     */
    private String xAxisTitleDefault;
    private String xAxisColNameDefault;

    /**
     * Combo items indexed by combo position, so item k is the column whose
     * mapColNameToComboBoxIndex entry is k.
     */
    private String [] xAxisComboBoxItems;
    private String [] columnNames;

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

    private JTextField nBinsTextField;

    private JTextField seriesNameTextField;

    private JCheckBox invertPlotCheckBox;
    private JCheckBox showBarOutlineCheckBox;
    private JCheckBox showDomainAxisGridlinesCheckBox;
    private JCheckBox showDomainAxisMinorGridlinesCheckBox;
    private JCheckBox showRangeAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisMinorGridlinesCheckBox;

    /**
     * These two fields and seriesNameTextField refer to the current series' widgets:
     * buildNewFormData points them at the newest tab and ChangeHandler repoints them when another
     * tab is selected.
     */
    private JComboBox xAxisComboBox;
    private MyComboBox seriesColorComboBox;

    /**
     * Maps a plottable column name to its zero-based table column index, used to fetch data and to
     * save a series' column.
     */
    private Map<String,Integer> mapColNameToCol;
    /**
     * Maps a plottable column name to its position in the x-axis combo, used to restore a saved
     * column selection.
     */
    private Map<String,Integer> mapColNameToComboBoxIndex;
    
    /**
     * One Series1D per tab, at the same index as its tab; add and remove always change both in the
     * same position.
     */
    private List<Series1D> seriesList = null;
    
    /**
     * Editors for labels, marklines and markareas are created on first use or by a settings load;
     * their current contents are read back when plotting or saving.
     */
    private GraphLabelsPanel graphLabelsPanel = null;
    private GraphMarklinesPanel graphMarklinesPanel = null;
    
    /**
     * Enabled only while more than one series exists.
     */
    private JButton removeSeriesButton;
    private JButton closeButton;
    
    /**
     * Source of column names, types, flags, ranges and values for every plotted column.
     */
    private QueryDatabase tableModel;   
    /**
     * Created empty in the constructor; createAndShowGUI installs this panel as its content and
     * shows it.
     */
    private JFrame frame;
    private JOptionPane helpDialog;
    
    private JRadioButton xAxisRadio1;
    private JRadioButton xAxisRadio2;
    private JRadioButton yAxisRadio1;
    private JRadioButton yAxisRadio2;
    
    private ButtonGroup xAxisRadioGroup;
    private ButtonGroup yAxisRadioGroup;

    private PieChart pieChart;
    private HistogramPlot histogramPlot;
    private HistogramPlot histogramPlot2;
    
    /**
     * Holds one data tab per series, titled Series0, Series1 and so on by seriesIndex at creation.
     */
    private JTabbedPane tabbedPane;
    
    private Thoth thoth;
    private ThothPanel thothPanel;
    
    private List<GraphMarkline> graphMarklines = null;
    private List<GraphLabel> graphLabels = null;
    
    /**
     * Created on the first Save or Load Settings click and reused afterwards.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

    /**
     * Kept as a field so loadSettings can switch tab-change handling off while the tabs are
     * rebuilt.
     */
    private ChangeHandler changeHandler;
    
    private GraphMarkareasPanel graphMarkareasPanel = null;
    private List<GraphMarkarea> graphMarkareas = null;

    /** Creates a new instance of QueryResultsHistogramPlot.
     * @param t 
     * @param qd
     */
    public QueryResultsHistogramPlot( Thoth t, QueryDatabase qd ) {

    	// The Thoth object's panel is fetched once; it later anchors the frame position and is
    	// passed to GraphSettingsFileIO.
    	thoth = t;
        thothPanel = thoth.getThothPanel();
    	tableModel = qd;

        // ----------------------------------------------------------
        //    define buttonPanel that contains the plot parameters
        // ----------------------------------------------------------

        JPanel buttonPanel = new JPanel();
        
        // Three rows of four hold exactly twelve cells: title label and field, the font-size mini
        // panel, the invert mini panel, the two plot-size label and field pairs, the bins pair,
        // and the outline label and checkbox.
        GridLayout buttonPanelLayout = new GridLayout(3,4,10,10);          //(rows,cols, hgap, vgap)
        buttonPanel.setLayout(buttonPanelLayout);

        // One handler serves all six checkboxes and tells them apart by event source.
        CheckBoxHandler handler = new CheckBoxHandler();

        buttonPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Plot Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)
            )
        );

        // plot-title 
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);

        // Same text as plotTitleDefault, shown as a hint that the title may be left empty.
        plotTitle = "Plot title (or empty string)";
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        // plot-title font size
        JPanel miniPanel = new JPanel();
        GridLayout miniPanelLayout = new GridLayout(2,1,10,10);
        // The font-size label and field are stacked in a mini panel so they occupy a single cell
        // of the twelve-cell grid.
        JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        miniPanel.add(plotTitleFontSizeLabel);

        plotTitleFontSize = plotTitleFontSizeDefault;
        plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
        miniPanel.add(plotTitleFontSizeTextField);

        buttonPanel.add(miniPanel);
       
        // invert or transpose plot
        JPanel miniPanel2 = new JPanel();
        GridLayout miniPanelLayout2 = new GridLayout(2,1,10,10);
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        miniPanel2.add(invertPlotLabel);

        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        invertPlotCheckBox.setToolTipText("Reverse domain and range axes.");
        // The listener is attached before the initial selection; selecting here does no more than
        // rewrite the same value into the field.
        invertPlotCheckBox.addItemListener(handler);
        if (invertPlot) {
        	invertPlotCheckBox.setSelected(true);
        } else {
        	invertPlotCheckBox.setSelected(false);
        }
	    miniPanel2.add(invertPlotCheckBox);

	    buttonPanel.add(miniPanel2);
         
        // x plot size
        JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);

        xPlotSize = xPlotSizeDefault;
        xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);
        buttonPanel.add(xPlotSizeTextField);

        // y plot size
        JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);

        yPlotSize = yPlotSizeDefault;
        yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);
        buttonPanel.add(yPlotSizeTextField);
       
        // number of bins 
        JLabel nBinsLabel = new JLabel("Number of histogram bins:");
	    buttonPanel.add(nBinsLabel);
	    
	    // Starts at 50 bins; the field's text is parsed only when a plot is built or settings are
	    // saved.
	    nBins = nBinsDefault;
	    nBinsTextField = new JTextField(String.format("%d", nBins), 5);
	    buttonPanel.add(nBinsTextField);
	    
	    // show bar outline or not?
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

        // ----------------------------------------------------------
        //    define buttonPanelX that contains the x-axis parameters
        // ----------------------------------------------------------
       
        JPanel buttonPanelX = new JPanel();
        // Seven rows of two hold the x-axis title, minimum, maximum, number format, type radios,
        // major gridlines and minor gridlines, one label and control per row.
        GridLayout buttonPanelLayoutX = new GridLayout(7,2,5,5);    //(rows,cols, hgap, vgap) 
        buttonPanelX.setLayout(buttonPanelLayoutX);

        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("X-Axis Parameters"),
                                                              BorderFactory.createEmptyBorder(5,5,5,5)));
       

        // ----------------------------------------------------------
        //    define buttonPanelY that contains the y-axis parameters
        // ----------------------------------------------------------
       
        JPanel buttonPanelY = new JPanel();
        // Laid out like the x panel so the two axis panels line up side by side.
        GridLayout buttonPanelLayoutY = new GridLayout(7,2,5,5);    //(rows,cols, hgap, vgap)
        buttonPanelY.setLayout(buttonPanelLayoutY);

        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Y-Axis Parameters"),
                                                              BorderFactory.createEmptyBorder(5,5,5,5)));
       
       
        // ---- define default columns to be plotted ----
       
        columnNames = tableModel.getColumnNames();
        // Column metadata is read once here; a column's later eligibility for the combo is fixed
        // by this pass.
        int[] columnTypes =  tableModel.getColumnTypes();
        int [] columnFlags = tableModel.getColumnFlags();
        
        numberOfColumns = tableModel.getColumnCount();
		
		mapColNameToCol = new Hashtable<String,Integer>();
		mapColNameToComboBoxIndex = new Hashtable<String,Integer>();
		
        int xFirst = -1;
        String xFirstColumnName = null;

        int j = 0;
        // Only numerical columns with flag 0 become choices, numbered in table order. Example:
        // columns name (text), ra (number), dec (number, flag 1), mag (number) give ra at combo
        // index 0 and mag at 1, while mapColNameToCol maps ra to 1 and mag to 3.
        for (int i=0; i<numberOfColumns; i++) {
            int columnType = columnTypes[i];
            
            // isColumnTypeNumerical takes a one-based column number, so i+1 matches the zero-based
            // arrays at i.
            boolean isNumerical = tableModel.isColumnTypeNumerical(i+1);
            
            if ( (columnFlags[i] == 0) && (isNumerical == true) ) {
                mapColNameToComboBoxIndex.put(columnNames[i],j); 
				mapColNameToCol.put(columnNames[i],i); 
                // Remembers the first eligible column; xFirst is left at -1 when no column
                // qualifies.
                if (xFirst == -1) {
                    xFirst = i;
                    xFirstColumnName = columnNames[i];
                }
				j++;
            }          
        }
        // j now counts the eligible columns and sizes the combo item array.
        int numIndices = j;
		
	    xAxisComboBoxItems = new String[numIndices];
		// A Hashtable iterates in no set order, so each name is placed by its stored combo index
		// rather than by iteration order.
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
		for (String key : keys) {
			xAxisComboBoxItems[(mapColNameToComboBoxIndex.get(key)).intValue()] = key;
		}
		
        // define defaults for default series number = 0
        seriesDomainAxisColIndexDefault = xFirst;

        // ----------------------------------------------------------
        //    define components for buttonPanelX and buttonPanelY 
        // ----------------------------------------------------------

        // xAxisTitle
	    JLabel xAxisTitleLabel = new JLabel("X-axis title:");
	    buttonPanelX.add(xAxisTitleLabel);
        
        xAxisColNameDefault = xFirstColumnName;
        // Example: a first column named flux_max gives the default x title flux max.
        xAxisTitleDefault = strip(xAxisColNameDefault);
	    xAxisTitle = xAxisTitleDefault;
	    xAxisTitleTextField = new JTextField(xAxisTitle, 5);
	    buttonPanelX.add(xAxisTitleTextField);    
        
	    // yAxisTitle
	    JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
	    buttonPanelY.add(yAxisTitleLabel);
	    yAxisTitle = yAxisTitleDefault;
	    yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        // The y title stays editable, while the y minimum and maximum fields below are disabled.
        yAxisTitleTextField.setEnabled(true);
	    buttonPanelY.add(yAxisTitleTextField);
        
	    // min and max range of x-value
        
	    xAxisMinDefault = tableModel.getMinColumnValueAt(xFirst);    
	    xAxisMaxDefault = tableModel.getMaxColumnValueAt(xFirst);  
	    yAxisMinDefault = 0.0;
	    yAxisMaxDefault = 100.0;

	    xAxisMin = xAxisMinDefault;
	    xAxisMax = xAxisMaxDefault;
	    yAxisMin = yAxisMinDefault;
	    yAxisMax = yAxisMaxDefault;

	    JLabel xAxisMinLabel = new JLabel("X-axis minimum:");
	    buttonPanelX.add(xAxisMinLabel);
	    // The initial x limits are shown with six decimals, for example 3.5 appears as 3.500000.
	    xAxisMinTextField = new JTextField(String.format("%f", xAxisMinDefault), 5);
	    buttonPanelX.add(xAxisMinTextField);

	    JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
	    buttonPanelY.add(yAxisMinLabel);
	    yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);
	    // Disabled, so the y limits can only change by loading a settings file; their text is
	    // still read by setYAxisMin and setYAxisMax.
	    yAxisMinTextField.setEnabled(false);
	    buttonPanelY.add(yAxisMinTextField);

	    JLabel xAxisMaxLabel = new JLabel("X-axis maximum:");
	    buttonPanelX.add(xAxisMaxLabel);
	    xAxisMaxTextField = new JTextField(String.format("%f", xAxisMaxDefault), 5);
	    buttonPanelX.add(xAxisMaxTextField);

	    JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
	    buttonPanelY.add(yAxisMaxLabel);
	    yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);
	    yAxisMaxTextField.setEnabled(false);
	    buttonPanelY.add(yAxisMaxTextField);
        
	    // set column format specifiers 

	    JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
	    buttonPanelX.add(xAxisColFormatLabel);

        xAxisColFormat = xAxisColFormatDefault;
	    xAxisColFormatTextField = new JTextField(xAxisColFormat, 5);
	    buttonPanelX.add(xAxisColFormatTextField);
        
	    JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
	    buttonPanelY.add(yAxisColFormatLabel);

        yAxisColFormat = yAxisColFormatDefault;
	    yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
	    buttonPanelY.add(yAxisColFormatTextField);

	    // --- set x axis type radio buttons ---
	    JLabel xAxisTypeLabel = new JLabel("X-axis type: ");
	    buttonPanelX.add(xAxisTypeLabel);

	    xAxisRadio1 = new JRadioButton(radio1String);
	    // Both radio pairs share the Linear and Logarithmic action commands, so this accessible
	    // description is what actionPerformed uses to tell an x button from a y button.
	    xAxisRadio1.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
	    xAxisRadio1.setActionCommand(radio1String);
	    xAxisRadio1.addActionListener(this);

	    xAxisRadio2 = new JRadioButton(radio2String);
	    xAxisRadio2.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
	    xAxisRadio2.setActionCommand(radio2String);
	    xAxisRadio2.addActionListener(this);

	    // Selecting a radio button in code fires no action event, so xAxisType keeps the 0 it was
	    // initialised with, which matches Linear.
	    xAxisRadio1.setSelected(true);
	    
	    // The group makes the two buttons mutually exclusive; each selection then fires its own
	    // action command.
	    xAxisRadioGroup = new ButtonGroup();
	    xAxisRadioGroup.add(xAxisRadio1);
	    xAxisRadioGroup.add(xAxisRadio2);

	    JPanel xAxisRadioPanel = new JPanel(new GridLayout(1, 2));
	    xAxisRadioPanel.add(xAxisRadio1);
	    xAxisRadioPanel.add(xAxisRadio2);

	    buttonPanelX.add(xAxisRadioPanel);
	    // ------------------------------------


	    // --- set y axis type radio buttons ---
	    JLabel yAxisTypeLabel = new JLabel("Y-axis type: ");
	    buttonPanelY.add(yAxisTypeLabel);

	    yAxisRadio1 = new JRadioButton(radio1String);
	    // Same description scheme as the x pair, with yAxisRadioButton marking the y-axis buttons.
	    yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
	    yAxisRadio1.setActionCommand(radio1String);
	    yAxisRadio1.addActionListener(this);

	    yAxisRadio2 = new JRadioButton(radio2String);
	    yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
	    yAxisRadio2.setActionCommand(radio2String);
	    yAxisRadio2.addActionListener(this);

	    yAxisRadio1.setSelected(true);
	    
	    yAxisRadioGroup = new ButtonGroup();
	    yAxisRadioGroup.add(yAxisRadio1);
	    yAxisRadioGroup.add(yAxisRadio2);

	    JPanel yAxisRadioPanel = new JPanel(new GridLayout(1, 2));
	    yAxisRadioPanel.add(yAxisRadio1);
	    yAxisRadioPanel.add(yAxisRadio2);

	    buttonPanelY.add(yAxisRadioPanel);
	    // ------------------------------------
 
	    // show major gridlines or not?
	    JLabel showDomainAxisGridlinesLabel = new JLabel("Show x-axis major gridlines?");
	    buttonPanelX.add(showDomainAxisGridlinesLabel);
	    showDomainAxisGridlines = showDomainAxisGridlinesDefault;
	    showDomainAxisGridlinesCheckBox = new JCheckBox("");
	    // The listener is attached before the initial selection, so the default true selection
	    // fires the handler, which writes the same true value back.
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
	    
	    // show minor gridlines or not?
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
	    // -----------------------------------------------------------
	    //                  define buttonPanel2 for lower row of buttons 
	    // -----------------------------------------------------------

        JPanel buttonPanel2 = new JPanel();
        // One row of nine cells holds Save, Load, Graph Labels, Graph Marklines, Graph Markareas,
        // Add, Remove, Histogram Plot and Close.
        GridLayout buttonPanelLayout2 = new GridLayout(1,9,10,10);   // rows,cols, hgap, vgap
        buttonPanel2.setLayout(buttonPanelLayout2);
 
        // save graph settings
        JButton saveSettingsButton = new JButton("Save Settings");  
        // Each button's action command is the exact string actionPerformed dispatches on.
        saveSettingsButton.setActionCommand("saveSettings");
        saveSettingsButton.addActionListener(this);
        buttonPanel2.add(saveSettingsButton);
        
        // load graph settings
        JButton loadSettingsButton = new JButton("Load Settings");
        loadSettingsButton.setActionCommand("loadSettings");
        loadSettingsButton.addActionListener(this);
        buttonPanel2.add(loadSettingsButton);
       
        // graph labels
        JButton graphLabelsButton = new JButton("Graph Labels");  
        graphLabelsButton.setActionCommand("graphLabels");
        graphLabelsButton.addActionListener(this);
        buttonPanel2.add(graphLabelsButton);

        // graph marklines
        JButton graphMarklinesButton = new JButton("Graph Marklines");  
        graphMarklinesButton.setActionCommand("graphMarklines");
        graphMarklinesButton.addActionListener(this);
        buttonPanel2.add(graphMarklinesButton);
    
        // graph markareas
        JButton graphMarkareasButton = new JButton("Graph Markareas");  
        graphMarkareasButton.setActionCommand("graphMarkareas");
        graphMarkareasButton.addActionListener(this);
        buttonPanel2.add(graphMarkareasButton);
        
        // add series
        JButton addSeriesButton = new JButton("Add Series");  
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);
        
        // remove series
        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Starts disabled because a single series may not be removed; buildNewFormData enables it
        // once a second tab is built.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

        // histogram plot button
        JButton histogramPlotButton = new JButton("Histogram Plot");  
        histogramPlotButton.setActionCommand("showHistogramPlot");
        histogramPlotButton.addActionListener(this);
        buttonPanel2.add(histogramPlotButton);
        
        // add exit button
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);
        
        // ----------------------------------------------------------
        //                              Define JTabbedPane()
        // ----------------------------------------------------------
        
        seriesIndex = 0;

        // Must exist before the first buildNewFormData call, which appends to it.
        seriesList = new ArrayList<Series1D>();
         
        tabbedPane = new JTabbedPane();            
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data"), BorderFactory.createEmptyBorder(5,5,5,5)));

        changeHandler = new ChangeHandler();
        // The listener is registered before the first tab is added; buildNewFormData appends to
        // seriesList before adding the tab, so the handler finds the series at the newly selected
        // index.
        tabbedPane.addChangeListener(changeHandler);

        // ----------------------------------------------------------
        //                                     add the components to the Panel
        // ----------------------------------------------------------

        buildNewFormData();          // first series
        
        // The outer grid stacks the tabs on top, the x and y panels side by side below them, then
        // the plot parameters, then the button row.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);

        c.ipadx = 5;                   // internal padding
        c.ipady = 5;
        c.insets = new Insets(10,10,10,10);   // external padding
        c.fill = GridBagConstraints.HORIZONTAL;

        // place the tabbed pane
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 5;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        this.add(tabbedPane);

        // place the buttonPanelX
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 8;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        this.add(buttonPanelX);

        // place the buttonPanelY
        c.fill = GridBagConstraints.NONE;
        // The y panel sits in the right column beside the x panel.
        c.gridx = 1;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 8;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        this.add(buttonPanelY);

        // place the buttonPanel
        c.fill = GridBagConstraints.HORIZONTAL;
        // Plot parameters span both columns below the axis panels, stretched horizontally.
        c.gridx = 0;
        c.gridy = 14;
        c.gridwidth = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        this.add(buttonPanel);

        // place the buttonPanel2
        c.fill = GridBagConstraints.NONE;
        // The button row sits at the bottom, centred at its natural width.
        c.gridx = 0;
        c.gridy = 18;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        this.add(buttonPanel2);

        // Only created here; nothing is shown until createAndShowGUI runs.
        frame = new JFrame("Histogram Plot of Query Results");
    }

    /**
     * Replaces the whole form from a settings file: every scalar setting, the series tabs and the
     * label, markline and markarea editors. The caller must switch the change handler back on
     * afterwards, as actionPerformed does.
     */
    private void loadSettings() {
        // Switched off so that tab selection events while the tabs are removed and rebuilt do not
        // reach ChangeHandler.
        changeHandler.setActive(false);

        Properties properties = graphSettingsFileIO.readSettings();

        // Each getGraphSetting call returns the stored value or the default passed in. After this,
        // all tabs are removed so that unpackSeriesAttributes can rebuild them from the file.
        GraphSettings graphSettings = new GraphSettings(properties);
        
        // ----------------------------------------------------------
        //                           Data tabs have 
        //          their data zeroed out - get ready to read them in 
        // ----------------------------------------------------------
        
        tabbedPane.removeAll();
 
        // get all settings from the file and set values accordingly 
        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        // A missing key falls back to its default; for the x range that is the first eligible
        // column's range, not the range of the columns currently selected.
        plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
        xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
        yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
        invertPlot = graphSettings.getGraphSetting("invertPlot", invertPlotDefault);
	    xAxisTitle = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
	    yAxisTitle = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
	    xAxisColFormat = graphSettings.getGraphSetting("xAxisColFormat", xAxisColFormatDefault);
	    yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat", yAxisColFormatDefault);
	    nBins = graphSettings.getGraphSetting("nBins", nBinsDefault);
	    xAxisMin = graphSettings.getGraphSetting("xAxisMin", xAxisMinDefault);
	    xAxisMax = graphSettings.getGraphSetting("xAxisMax", xAxisMaxDefault);
	    yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
	    yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);
	    xAxisType = graphSettings.getGraphSetting("xAxisType", xAxisTypeDefault);
	    yAxisType = graphSettings.getGraphSetting("yAxisType", yAxisTypeDefault);
	    showBarOutline = graphSettings.getGraphSetting("showBarOutline", showBarOutlineDefault);
	    showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
	    showDomainAxisMinorGridlines = graphSettings.getGraphSetting("showDomainAxisMinorGridlines", showDomainAxisMinorGridlinesDefault);
	    showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
	    showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);

        // put values into their associated text fields, etc. 
        plotTitleTextField.setText(plotTitle);
        // The fields must be refreshed because plotting and saving re-read them; without this the
        // loaded numbers would be replaced by the old field text at the next plot or save.
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        xPlotSizeTextField.setText(String.format("%d", xPlotSize));
        yPlotSizeTextField.setText(String.format("%d", yPlotSize));
        invertPlotCheckBox.setSelected(invertPlot);
	    xAxisTitleTextField.setText(xAxisTitle);
	    yAxisTitleTextField.setText(yAxisTitle);
	    xAxisColFormatTextField.setText(xAxisColFormat);
	    yAxisColFormatTextField.setText(yAxisColFormat);
	    nBinsTextField.setText(String.format("%d", nBins));
	    // Locale.ROOT always writes a dot as decimal separator, so the text parses back with
	    // Double.valueOf, for example 2.5 becomes 2.500000.
	    xAxisMinTextField.setText(String.format(Locale.ROOT, "%f", xAxisMin));
	    xAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", xAxisMax));
	    yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
	    yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
	    // Selecting checkboxes fires CheckBoxHandler, which writes back the same values just
	    // loaded.
	    showBarOutlineCheckBox.setSelected(showBarOutline);
	    showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
	    showDomainAxisMinorGridlinesCheckBox.setSelected(showDomainAxisMinorGridlines);
	    showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
	    showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);
	    
	    // Radio selection in code fires no action event, so the loaded xAxisType is used as is;
	    // any value other than 0 shows as Logarithmic.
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

        // Rebuilds the series tabs from the numbered series keys, resetting the series counter and
        // list first.
        unpackSeriesAttributes(properties, graphSettings);

        // process graph labels
        graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);
        // A file with labels replaces any existing editor with one built from them; a file without
        // labels drops the editor, so the next Graph Labels click starts empty.
        if (graphLabels != null) {
            graphLabelsPanel = new GraphLabelsPanel(thoth, graphLabels);
        } else {       //  dispose of the graphLabelsPanel if the user did a load settings and there are no saved graph labels
            if (graphLabelsPanel != null) {
                graphLabelsPanel = null;
            }
        }
        
        // process graph marklines
        graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);
        // Marklines follow the same replace-or-drop rule as labels.
        if (graphMarklines != null) {
            graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
        } else {       //  dispose of the graphMarklinesPanel if the user did a load settings and there are no saved graph marklines
            if (graphMarklinesPanel != null) {
                graphMarklinesPanel = null;
            }
        }
        
        // process graph markareas
        graphMarkareas = graphSettingsFileIO.unpackGraphMarkareas(properties);
        // Markareas follow the same replace-or-drop rule as labels.
        if (graphMarkareas != null) {
            graphMarkareasPanel = new GraphMarkareasPanel(thoth, graphMarkareas);
        } else {       //  dispose of the graphMarkareasPanel if the user did a load settings and there are no saved graph markareas
            if (graphMarkareasPanel != null) {
                graphMarkareasPanel = null;
            }
        }
    }
    
    /**
     * Public entry for rebuilding series tabs. File set 1 becomes tab Series0 because tab labels
     * use the reset counter, and the remove button is re-enabled by buildNewFormData only once a
     * second tab exists.
     */
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
        // rebuild one series tab per numbered set of series properties, until a set is incomplete
        int seriesDomainAxisColIndex;
        int seriesColorIndex;
        int seriesOpacityValue;
        String seriesName;
        
        seriesList = new ArrayList<Series1D>();
        seriesIndex = 0;
        removeSeriesButton.setEnabled(false);
        // The loop advances because buildNewFormData increments seriesIndex, so counter moves to
        // the next numbered set on each pass.
        while (true) {
            int counter = seriesIndex + 1;

            // All four keys of a set must be present. Example: complete sets 1 and 2 and a set 3
            // without seriesName yield two tabs, and any set 4 is not read.
            if ( (properties.getProperty("seriesDomainAxisColIndex" + counter) != null) &&
                 (properties.getProperty("seriesColorIndex" + counter) != null) &&
                 (properties.getProperty("seriesOpacityValue" + counter) != null) &&
                 (properties.getProperty("seriesName" + counter) != null) ) {

            	// The defaults here only apply if a present value fails to convert, since presence
            	// was checked above.
            	seriesDomainAxisColIndex = graphSettings.getGraphSetting("seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
                seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
                seriesOpacityValue = graphSettings.getGraphSetting("seriesOpacityValue" + counter, seriesOpacityValueDefault);
                seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);
                
                // Builds and selects the tab, appends its Series1D and bumps seriesIndex.
                buildNewFormData(seriesDomainAxisColIndex, seriesColorIndex, seriesOpacityValue, seriesName);
            } else {
                break;
            }
        }
    }
    
    /**
     * Writes every form value, each series and the graph annotations to a settings file through
     * GraphSettingsFileIO.
     */
    private void saveSettings() {

        // The fields are read first so the file holds what the user typed; any text that fails to
        // parse is saved as its default.
        setPlotTitleFontSize();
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
        setNumBins();


        // Starts from an empty settings set; all scalar values are added under the same keys
        // loadSettings reads.
        GraphSettings graphSettings = new GraphSettings();
        graphSettings.setGraphSetting( "plotTitle", plotTitle );
        graphSettings.setGraphSetting( "plotTitleFontSize", plotTitleFontSize );
        graphSettings.setGraphSetting( "xPlotSize", xPlotSize );
        graphSettings.setGraphSetting( "yPlotSize", yPlotSize );
        // Booleans come straight from fields kept current by CheckBoxHandler, so no reading step
        // is needed for them.
        graphSettings.setGraphSetting( "invertPlot", invertPlot ); 
        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
        graphSettings.setGraphSetting("xAxisColFormat", xAxisColFormat);
        graphSettings.setGraphSetting("yAxisColFormat", yAxisColFormat);
        graphSettings.setGraphSetting("nBins", nBins);
        graphSettings.setGraphSetting("xAxisMin", xAxisMin);
        graphSettings.setGraphSetting("xAxisMax", xAxisMax);
        graphSettings.setGraphSetting("yAxisMin", yAxisMin);
        graphSettings.setGraphSetting("yAxisMax", yAxisMax);
        graphSettings.setGraphSetting("xAxisType", xAxisType);
        graphSettings.setGraphSetting("yAxisType", yAxisType);
        graphSettings.setGraphSetting("showBarOutline", showBarOutline);
        graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
        graphSettings.setGraphSetting("showDomainAxisMinorGridlines", showDomainAxisMinorGridlines);
        graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);

        // Series keys are numbered from 1 in tab order, matching the counter
        // unpackSeriesAttributes starts from.
        Iterator it = seriesList.iterator();
        int i = 1;
        
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
            
            // Saves the table column index, not the combo position; on load buildNewFormData maps
            // it back through columnNames to a combo position.
            int seriesDomainAxisColIndex = ((Integer)mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem())).intValue(); 
            // A position in the color palette array rather than a color name.
            int seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            int seriesOpacityValue = (series.getSeriesOpacitySlider()).getValue();
            String seriesName = (series.getSeriesNameTextField()).getText();
            
            String seriesDomainAxisColIndexPropertyName = "seriesDomainAxisColIndex" + i;
            graphSettings.setGraphSetting( seriesDomainAxisColIndexPropertyName, seriesDomainAxisColIndex );

            String seriesColorIndexPropertyName = "seriesColorIndex" + i;
            graphSettings.setGraphSetting( seriesColorIndexPropertyName, seriesColorIndex );
            
            String seriesOpacityValuePropertyName = "seriesOpacityValue" + i;
            graphSettings.setGraphSetting( seriesOpacityValuePropertyName, seriesOpacityValue );
            
            String seriesNamePropertyName = "seriesName" + i;
            graphSettings.setGraphSetting( seriesNamePropertyName, seriesName );
            i++;
        }

        // Scalar and series settings become a Properties object, to which the annotation entries
        // are then added.
        Properties properties = graphSettings.getProperties();
        
        // Editors that were opened take precedence; otherwise the lists from the last load, or
        // null, are saved.
        if (graphLabelsPanel != null) {
            graphLabels = graphLabelsPanel.getGraphLabels();
        }
        if (graphMarklinesPanel != null) {
            graphMarklines = graphMarklinesPanel.getGraphMarklines();
        }
        if (graphMarkareasPanel != null) {
            graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
        }
        
        // process graph labels
        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);
        
        // process graph marklines
        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);
        
        // process graph markareas
        properties = graphSettingsFileIO.packGraphMarkareas(properties, graphMarkareas);
        
        // GraphSettingsFileIO handles choosing and writing the file.
        graphSettingsFileIO.writeSettings(properties);
    }

    /**
     * build a new data form for a single series in the QueryResultsHistogramPlot panel
     */
    private void buildNewFormData() {
    	
    	// New series start on the first eligible column, the first palette color and opacity 128,
    	// named Series followed by the counter, for example Series2 for the third series built.
    	int seriesDomainAxisColIndex = seriesDomainAxisColIndexDefault;
    	int seriesColorIndex = seriesColorIndexDefault;
    	int seriesOpacityValue = seriesOpacityValueDefault;
    	String seriesName = seriesNameDefault + String.format("%d", seriesIndex);
    	
    	buildNewFormData(seriesDomainAxisColIndex, seriesColorIndex, seriesOpacityValue, seriesName);
    }
    
    /**
     * build a new data form for a single series in the QueryResultsHistogramPlot panel
     */
    private void buildNewFormData(int seriesDomainAxisColIndex, int seriesColorIndex, int seriesOpacityValue, String seriesName) {

    	// Traces the parameters of each tab being built on standard output.
    	System.out.printf("seriesIndex = %d\n", seriesIndex);
    	System.out.printf("seriesDomainAxisColIndex = %d\n", seriesDomainAxisColIndex);
    	System.out.printf("seriesColorIndex = %d\n", seriesColorIndex);
    	System.out.printf("seriesOpacityValue = %d\n", seriesOpacityValue);
    	System.out.printf("seriesName = %s\n", seriesName);

    	// Captured before seriesIndex is incremented at the end, so the tab label and color combo
    	// description use this series' number.
    	int labelIndex = seriesIndex;

        // define combo box to choose the x-axis data column

        JLabel xAxisDataLabel = new JLabel("X-axis data:");
            
        // Each tab gets its own combo over the shared item array, and the field now points at this
        // newest combo.
        xAxisComboBox = new JComboBox(xAxisComboBoxItems);    
        
        xAxisComboBox.getAccessibleContext().setAccessibleDescription("xAxisComboBox");
        // The selection is set before the action listener is attached. Building a tab (at startup,
        // Add Series or Load Settings) therefore does not reach setXAxisComboBox and does not
        // reset the x-axis range or title. A column that is out of range or not in the combo falls
        // back to the default.
        Integer xAxisPosition = (seriesDomainAxisColIndex >= 0 && seriesDomainAxisColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndex]) : null;
        if (xAxisPosition == null) {
            xAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndexDefault]);
        }
        // Example: with ra at combo index 0 and mag at 1, a saved column index 3 (mag) selects
        // position 1.
        xAxisComboBox.setSelectedIndex(xAxisPosition.intValue());
        xAxisComboBox.addActionListener(this);

        // define combo box to set series color

        JLabel seriesColorLabel = new JLabel("Series color:");
            
        // Each tab gets its own color combo, and the field now points at this newest one.
        seriesColorComboBox = new MyComboBox(seriesColors);    

        // The numbered description differs from xAxisComboBox, so actionPerformed does not treat
        // color changes as a change of x column.
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);
            
        // define series name

        JLabel seriesNameLabel = new JLabel("Legend title:");
            
        // The field now points at this tab's name box; its text is read when plotting or saving.
        seriesNameTextField = new JTextField(seriesName);

        // define series transparency    

        JLabel seriesOpacityLabel = new JLabel("Series opacity:");
            
        // Opacity runs from 0 to 255; the slider is created at 5 and immediately set to the
        // requested value below.
        JSlider seriesOpacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 5 );   // minimum opacity = 0, maximum = 255
            
        seriesOpacitySlider.setToolTipText("Set the color opacity for this series. ");

        SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
        seriesOpacitySlider.addChangeListener(sliderChangeHandler);
        // Labels every 20 and minor ticks every 5 across the 0 to 255 range.
        seriesOpacitySlider.setMajorTickSpacing( 20 );
        seriesOpacitySlider.setMinorTickSpacing( 5 );
        seriesOpacitySlider.setPaintTicks(true);
        seriesOpacitySlider.setPaintLabels(true);
        // Set after the listener is attached, so SliderChangeHandler sees this change.
        seriesOpacitySlider.setValue(seriesOpacityValue);
        
        // Series1D bundles this tab's widgets so plotting and saving can read every tab, not just
        // the selected one.
        Series1D series = new Series1D(xAxisComboBox, seriesNameTextField, 
        		                                                  seriesColorComboBox, seriesOpacitySlider, seriesIndex); 
        // Appended before the tab is added because adding the tab can select it and trigger
        // ChangeHandler, which looks up seriesList at the selected index.
        seriesList.add(series);
            
        JPanel dataPanel = buildFormData(
                xAxisDataLabel,     
                xAxisComboBox, 
                seriesColorLabel,
                seriesColorComboBox, 
                seriesNameLabel,
                seriesNameTextField,
                seriesOpacityLabel,
                seriesOpacitySlider);

        // Tab titles keep the number given at creation, so after removing Series1 from Series0,
        // Series1 and Series2 the tabs read Series0 and Series2, and the next added tab is
        // Series3.
        tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);
        
        // select the tab just added
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

        // Enabling happens only when this is not the very first series built since the counter
        // last reset.
        if ( seriesIndex > 0 ) {
            removeSeriesButton.setEnabled(true);
        }
        // Advances the counter that names the next series and drives the unpack loop.
        seriesIndex++;        
    }
   
    // ------------- buildFormData(...) --------------------------------------------
    
    /**
     * build form data with an X-axis series-plot panel
     *
     */
    private JPanel buildFormData(
                JLabel xAxisDataLabel, 
                JComboBox comboBoxX,
                JLabel seriesColorLabel,
                MyComboBox seriesColorComboBox,
                JLabel seriesNameLabel,
                JTextField seriesNameTextField,
                JLabel sliderOpacityTitle, 
                JSlider seriesOpacitySlider) {
                     
        // Lays out a two-column grid: labels in column 0 anchored west, controls in column 1
        // filling horizontally; the opacity row spans rows 2 and 3, and the name row is row 4.
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        panel.setLayout(gridbag);

        c.ipadx = 5;                   // internal padding
        c.ipady = 5;
        c.insets = new Insets(1,1,1,1);   // external padding
        
        // add xAxisDataLabel 
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(xAxisDataLabel, c);
        panel.add(xAxisDataLabel);

        // add seriesColorLabel 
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
        
        // add sliderOpacityTitle
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        // The opacity label spans two rows to line up with the taller slider beside it.
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(sliderOpacityTitle, c);
        panel.add(sliderOpacityTitle);

        // add seriesNameLabel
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
        
        // add comboBoxX
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(comboBoxX, c);
        panel.add(comboBoxX);

        // add seriesColorComboBox
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(seriesColorComboBox, c);
        panel.add(seriesColorComboBox);
            
        // add seriesOpacitySlider
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        // Two rows of height leave room for the slider's ticks and labels.
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(seriesOpacitySlider, c);
        panel.add(seriesOpacitySlider);

        // add seriesNameTextField
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(seriesNameTextField, c);
        panel.add(seriesNameTextField);
            
        return panel;
    } 

    /**
     * Follows tab selection so the current-series fields point at the selected tab's widgets; it
     * can be switched off while loadSettings rebuilds the tabs.
     */
    private class ChangeHandler implements ChangeListener {

        /**
         * True from construction; only loadSettings clears it, and actionPerformed restores it
         * after loading.
         */
        private boolean active = true;
        
        public void setActive(boolean active) {
            this.active = active;
        }
        
        // ------------- stateChanged(...) --------------------------------------------
        
        @Override
        public void stateChanged( ChangeEvent event ) {

            if (!active) {
                return;
            }
           
        	JTabbedPane source = (JTabbedPane)event.getSource();

            currentTabbedPaneIndex = source.getSelectedIndex();

            // The selected index is -1 when the pane has no tabs, as after removeAll, so there is
            // no series to look up.
            if (currentTabbedPaneIndex < 0) {
            	return;
            }
        
            (seriesList.get(currentTabbedPaneIndex)).getSeriesIndex();
           
            // Relies on tab and seriesList indices matching; the three fields now refer to the
            // selected tab's widgets.
            xAxisComboBox = (seriesList.get(currentTabbedPaneIndex)).getXAxisComboBox();
            seriesColorComboBox = (seriesList.get(currentTabbedPaneIndex)).getSeriesColorComboBox();
            seriesNameTextField = (seriesList.get(currentTabbedPaneIndex)).getSeriesNameTextField();
        }
    }
   
    // ------------------- setPlotTitleFontSize() --------------------------   
    private void setPlotTitleFontSize() {
        // Any text that is not a whole number falls back to 36; for example 12.5 or an empty field
        // gives 36, while 24 is kept.
        try {
            String s = plotTitleFontSizeTextField.getText();
            try {
                plotTitleFontSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                plotTitleFontSize = plotTitleFontSizeDefault;
            }
        } catch (NullPointerException npException) {
            plotTitleFontSize = plotTitleFontSizeDefault;
        }
    }
   
    // ------------------- setXPlotSize() --------------------------

    private void setXPlotSize() {
        // Same parsing rule as the font size: non-integer text gives 900 pixels.
        try {
            String s = xPlotSizeTextField.getText();
            try {
                xPlotSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                xPlotSize = xPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            xPlotSize = xPlotSizeDefault;
        }
    }
    
    // ------------------- setYPlotSize() --------------------------

    private void setYPlotSize() {
        // Non-integer text gives 700 pixels.
        try {
            String s = yPlotSizeTextField.getText();
            try {
                yPlotSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                yPlotSize = yPlotSizeDefault;
            }
        } catch (NullPointerException npException) {
            yPlotSize = yPlotSizeDefault;
        }
    }
    
    // ------------------- setPlotTitle() --------------------------

    private void setPlotTitle() {
        // Taken verbatim; an empty string is a legal title.
        plotTitle = plotTitleTextField.getText();
    }
    
    // ------------------- setXAxisTitle() --------------------------

    private void setXAxisTitle() {
        xAxisTitle = xAxisTitleTextField.getText();
    }
    
    // ------------------- setYAxisTitle() --------------------------

    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }
    
    // ------------------- setXAxisMin() --------------------------

    private void setXAxisMin() {
        // Double.valueOf accepts surrounding spaces and exponent forms such as 1e3; text it
        // rejects, such as 1,5, falls back to the first column's minimum.
        try {
            String s = xAxisMinTextField.getText();
            try {
                xAxisMin = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                xAxisMin = xAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            xAxisMin = xAxisMinDefault;
        }
    }
    
    // ------------------- setXAxisMax() --------------------------

    private void setXAxisMax() {
        // Text Double.valueOf rejects falls back to the first column's maximum.
        try {
            String s = xAxisMaxTextField.getText();
            try {
                xAxisMax = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                xAxisMax = xAxisMaxDefault;
            }
        } catch (NullPointerException npException) {
            xAxisMax = xAxisMaxDefault;
        }
    }         
    
    // ------------------- setYAxisMin() --------------------------

    private void setYAxisMin() {
        // Text Double.valueOf rejects falls back to 0.
        try {
            String s = yAxisMinTextField.getText();
            try {
                yAxisMin = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                yAxisMin = yAxisMinDefault;
            }
        } catch (NullPointerException npException) {
            yAxisMin = yAxisMinDefault;
        }
    }
    
    // ------------------- setYAxisMax() --------------------------

    private void setYAxisMax() {
        // Text Double.valueOf rejects falls back to 100.
        try {
            String s = yAxisMaxTextField.getText();
            try {
                yAxisMax = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                yAxisMax = yAxisMaxDefault;
            }
        } catch (NullPointerException npException) {
            yAxisMax = yAxisMaxDefault;
        }
    }
    
    // ------------------- setXAxisColFormat() --------------------------

    private void setXAxisColFormat() {
        // Normalises the format: uppercases it, turns an empty entry into 0, and pads a leading or
        // trailing E with a zero. Examples: e3 becomes 0E3, 0.0e becomes 0.0E0, and a lone E
        // becomes 0E0.
        String s = xAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) {
        	s = "0";
        }
        
        // do some error checking
        StringBuffer sb = new StringBuffer(s);
        // Both checks look at the text as it was before padding, so a string that starts and ends
        // with E gets a zero on each side.
        if (sb.charAt(0) == 'E') {
            s = "0" + s;
        }
        if (sb.charAt(sb.length()-1) == 'E') {
            s = s + "0";
        }
        
        xAxisColFormat = s;
        // Written back so the field shows the normalised format.
        xAxisColFormatTextField.setText(xAxisColFormat);
    }
    
    // ------------------- setYAxisColFormat() --------------------------

    private void setYAxisColFormat() {
        // Same normalisation as the x-axis format, for example 0.00e becomes 0.00E0.
        String s = yAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) {
        	s = "0";
        }
        
        // do some error checking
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
    
    // ------------------- setXAxisRadioButton() --------------------------

    private void setXAxisRadioButton(int val) {
	    // Called from actionPerformed with 0 for Linear and 1 for Logarithmic.
	    xAxisType = val;
    }

    // ------------------- setYAxisRadioButton() --------------------------

    private void setYAxisRadioButton(int val) {
	    yAxisType = val;
	}
    
    // ------------------- setNumBins() --------------------------

    private void setNumBins() {
        // Any integer is kept as typed, including 0 or a negative count; only text that does not
        // parse as an int reverts to 50.
        try {
            String s = nBinsTextField.getText();
            try {
                nBins = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
            	nBins = nBinsDefault;
            }
        } catch (NullPointerException npException) {
        	nBins = nBinsDefault;
        }
    }
   
    // ------------------- setSeriesName() --------------------------

    private String setSeriesName(JTextField t) {
        // Returns the legend title text as typed, without trimming.
        String seriesName = t.getText();
        return seriesName;
    }
   
    // ------------------- strip(String) --------------------------

    private static String strip(String s) {
		// Joins the underscore-separated pieces with single spaces and adds no space after the
		// last piece, so flux_max_err becomes flux max err.
		StringBuffer sb = new StringBuffer();
		RETokenizer tok = delimiters.tokenizer(s);
		while(tok.hasMore()) {
			sb.append(tok.nextToken());
			if (tok.hasMore()) {
				sb.append(" ");
			}
		}
		return sb.toString();
    }
    
    /**
     *  Implementation of the ActionListener interface for buttons, combo boxes and radio buttons
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

    	// Dispatches on the action command: radio buttons, series add and remove, x-column combo
    	// changes, plotting, annotation editors, settings load and save, and closing the window.
    	if (evt.getActionCommand().equals("Linear")) {
            JRadioButton jrb = (JRadioButton)evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            // The description set in the constructor separates the x pair from the y pair, since
            // both send the same command.
            if (s.equals("xAxisRadioButton")) {
                setXAxisRadioButton(0);
            } else {	// yAxisRadioButton
                setYAxisRadioButton(0);
            }    
        } else if (evt.getActionCommand().equals("Logarithmic")) {
            JRadioButton jrb = (JRadioButton)evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisRadioButton")) {
                setXAxisRadioButton(1);
            } else {	// yAxisRadioButton
                setYAxisRadioButton(1);
            }    
        } else if (evt.getActionCommand().equals("addSeries")) {
            // Adds a tab with default settings and selects it.
            buildNewFormData();
        } else if (evt.getActionCommand().equals("removeSeries")) {
            // The last remaining series cannot be removed; the selected tab is the one removed.
            if (seriesList.size() > 1) {
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
                // Tab and series are removed at the same index to keep them aligned; seriesIndex
                // is not decreased, so later tab labels keep counting up.
                tabbedPane.remove(indexToBeRemoved);
                seriesList.remove(indexToBeRemoved);
                // With exactly one series left, the button is disabled again.
                if (seriesList.size() > 1) {
                    removeSeriesButton.setEnabled(true);
                } else {
                    removeSeriesButton.setEnabled(false);
                }
            }
        } else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // comboBoxChanged is the default action command of a JComboBox, so combo box events
            // all arrive here and are told apart by accessible description.
            String s = evt.getActionCommand();
            JComboBox cb = (JComboBox)evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription(); 
            // Only x-column combos reset the x range and title; other combos fall through with no
            // effect.
            if (s.equals("xAxisComboBox")) {
                setXAxisComboBox(cb);
            }
        } else if (evt.getActionCommand().equals("showHistogramPlot")) {

            // All text fields are read into their fields first; anything unparsable becomes its
            // default before the checks below.
            setPlotTitleFontSize();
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
    	    setNumBins();
            
            // The x range must be strictly increasing; equal limits such as 5 and 5 are rejected
            // too, and no plot is built until the user fixes them.
            if (xAxisMin >= xAxisMax) {
            	JOptionPane helpDialog = this.helpDialog;
    		    JOptionPane.showMessageDialog(null,
    			    "The minimum x-axis value is greater\nthan or equal to the maximum x-axis value.\n\n" +
    			    "Re-choose appropriate values before proceeding.\n\n\n",
    			    "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);

	            return;
            }
            
            // Builds one PlotData1D per tab, in tab order, from each tab's own widgets.
            Iterator it = seriesList.iterator();
            List<PlotData1D> plotDataList = new ArrayList<PlotData1D>();
			PlotData1D plotData;
            while (it.hasNext()) {
            	Series1D series = (Series1D) it.next();
            	JComboBox cbx = series.getXAxisComboBox();
        	    String keyx = (String) cbx.getSelectedItem();
		        // The combo shows column names, so the name is mapped back to the table column
		        // index before fetching values.
		        int seriesDomainAxisColIndex = ((Integer)mapColNameToCol.get(keyx)).intValue();
                double [] xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex);
                double [] vals = new double[xData.length];
                // The column values are copied into a new array before being handed to PlotData1D.
                for (int k=0; k<xData.length; k++) {
                	vals[k] = xData[k];
                }
		        plotData = new PlotData1D(vals);
                		        
		        // The color is passed by its palette name, not by index.
		        plotData.setSeriesColor( (String)(series.getSeriesColorComboBox()).getSelectedItem() );
		        
		        JSlider slider = series.getSeriesOpacitySlider();
		        // Opacity is taken from the slider at plot time, on the 0 to 255 scale.
		        plotData.setSeriesOpacity(slider.getValue());
                		            
				String seriesName = setSeriesName(series.getSeriesNameTextField());
				plotData.setSeriesName(seriesName);
				System.out.printf("seriesName, seriesOpacityValue = %s, %d\n", seriesName, slider.getValue()); 

		        plotDataList.add(plotData);    
            }
            
            // An open editor's current contents override the lists kept from the last load.
            if (graphLabelsPanel != null) {
                graphLabels = graphLabelsPanel.getGraphLabels();
            }
            
            if (graphMarklinesPanel != null) {
                graphMarklines = graphMarklinesPanel.getGraphMarklines();
            }
            
            if (graphMarkareasPanel != null) {
                graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
            }
            // Every parameter gathered above goes into a new HistogramPlot; the field keeps only
            // the most recent one, which is the one Close disposes.
            histogramPlot = new HistogramPlot( thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize, yPlotSize, 
                                        plotDataList, 
	                        			xAxisMin, xAxisMax, xAxisColFormat, yAxisColFormat, 
	                        		    xAxisType, yAxisType, invertPlot, showBarOutline, nBins, 
	                        		    showDomainAxisGridlines, showDomainAxisMinorGridlines, showRangeAxisGridlines, showRangeAxisMinorGridlines, 
	                        		    graphLabels, graphMarklines, graphMarkareas);
            
            // The plot window is built in a later event-queue task, after this handler returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    histogramPlot.createAndShowGUI();
                }
            });
            
        } else if (evt.getActionCommand().equals("graphLabels")) {
            // code to launch graph label GUI
            if (graphLabelsPanel == null) {
                // Each editor is created on first use and kept, so reopening it shows the earlier
                // entries.
                graphLabelsPanel = new GraphLabelsPanel(thoth);
            }
            graphLabelsPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("graphMarklines")) {
            // code to launch graph markline GUI
            if (graphMarklinesPanel == null) {
                graphMarklinesPanel = new GraphMarklinesPanel(thoth);
            }
            graphMarklinesPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("graphMarkareas")) {
            // code to launch graph markarea GUI
            if (graphMarkareasPanel == null) {
                graphMarkareasPanel = new GraphMarkareasPanel(thoth);
            }
            graphMarkareasPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("loadSettings")) {
	        // The settings file helper is created once, on the first load or save.
	        if (graphSettingsFileIO == null) {
		        graphSettingsFileIO = new GraphSettingsFileIO(this.thothPanel, this.frame, propFilePrefix, propFileTitle, plotMoniker);
	        }
    	    loadSettings();
    	    
    	    // Tab-change handling was switched off in loadSettings and is switched back on here,
    	    // after the tabs and seriesList are rebuilt.
    	    changeHandler.setActive(true);
        } else if (evt.getActionCommand().equals("saveSettings")) {
	        if (graphSettingsFileIO == null) {
		        graphSettingsFileIO = new GraphSettingsFileIO(this.thothPanel, this.frame, propFilePrefix, propFileTitle, plotMoniker);
	        }
        	saveSettings();
        } else if (evt.getActionCommand().equals("close")) {
            // Hides and disposes the form's frame, and disposes the most recently created plot if
            // there is one.
            frame.setVisible(false);
            if (histogramPlot != null) {
                histogramPlot.dispose();
            }
            frame.dispose();
        }
    }

    // ------------------- setXAxisMinMax() --------------------------

    private void setXAxisMinMax() {

    	// Starts from near the largest double values so the first series' range replaces both
    	// limits, then widens to the union over all series. Example: columns spanning 2 to 10 and
    	// -1 to 5 give -1 to 10.
    	xAxisMin = 1.79769E308;
        xAxisMax = -1.79769E308;
            
    	Iterator it = seriesList.iterator();
        while (it.hasNext()) {
            Series1D series = (Series1D) it.next();
           
            JComboBox cb = series.getXAxisComboBox(); 
	        String key = (String) cb.getSelectedItem();
	        // Each series contributes the full range of its selected column, whichever tab it is
	        // on.
	        int seriesDomainAxisColIndex = ((Integer)mapColNameToCol.get(key)).intValue();
	        
	        if (tableModel.getMinColumnValueAt(seriesDomainAxisColIndex) < xAxisMin) {
	            xAxisMin = tableModel.getMinColumnValueAt(seriesDomainAxisColIndex);    
	        }
	        
	        if (tableModel.getMaxColumnValueAt(seriesDomainAxisColIndex) > xAxisMax) {
	            xAxisMax = tableModel.getMaxColumnValueAt(seriesDomainAxisColIndex);    
	        }
        }

	    // Written with Locale.ROOT so the text always has a dot decimal point and parses back
	    // below.
	    xAxisMinTextField.setText(String.format(Locale.ROOT, "%f", xAxisMin));
	    xAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", xAxisMax));
	    
	    // Re-reading the fields keeps xAxisMin and xAxisMax equal to what the fields show.
	    setXAxisMin();
	    setXAxisMax();
    }

    // ------------------- setXAxisComboBox(JComboBox) --------------------------

    private void setXAxisComboBox(JComboBox cb) {
        
    	// Runs whenever an x-column combo's selection changes after its tab was built.
    	String key = (String) cb.getSelectedItem();

        int col = ((Integer)mapColNameToCol.get(key)).intValue();
               
        // The range is recomputed over every series, not just the one whose combo changed.
        setXAxisMinMax();

        // The title follows the column just chosen, for example flux_max gives flux max, replacing
        // any title the user typed.
        xAxisTitle = strip(key);
        xAxisTitleTextField.setText(xAxisTitle);
    }
    
	/*
	 *  Implementation of the ItemListener interface  for check boxes
	 */
    private class CheckBoxHandler implements ItemListener {
	/**
	 * Holds the new state of whichever checkbox fired, compared by object identity with the six
	 * checkbox fields.
	 */
	private boolean val;

	@Override
	public void itemStateChanged(ItemEvent event) {
	    // Each branch copies the checkbox state into its boolean field, so plotting and saving see
	    // it without reading the checkbox again.
	    if (event.getSource() == invertPlotCheckBox) {
	        val = invertPlotCheckBox.isSelected();
	        setInvertPlotCheckBox(val);
	    } else if (event.getSource() == showBarOutlineCheckBox) {
		val = showBarOutlineCheckBox.isSelected();
		setShowBarOutlineCheckBox(val);
	    } else if (event.getSource() == showDomainAxisGridlinesCheckBox) {
		val = showDomainAxisGridlinesCheckBox.isSelected();
		setShowDomainAxisGridlinesCheckBox(val);
	    } else if (event.getSource() == showDomainAxisMinorGridlinesCheckBox) {
		val = showDomainAxisMinorGridlinesCheckBox.isSelected();
		setShowDomainAxisMinorGridlinesCheckBox(val);
	    } else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
		val = showRangeAxisGridlinesCheckBox.isSelected();
		setShowRangeAxisGridlinesCheckBox(val);
	    } else if (event.getSource() == showRangeAxisMinorGridlinesCheckBox) {
		val = showRangeAxisMinorGridlinesCheckBox.isSelected();
		setShowRangeAxisMinorGridlinesCheckBox(val);
	    }
	}
    }
    
    // ------------------- setInvertPlotCheckBox(boolean) --------------------------
    
    private void setInvertPlotCheckBox(boolean val) {
	// Sets the flag passed to HistogramPlot for swapping domain and range axes.
	invertPlot = val;
    }

    // ------------------- setShowBarOutlineCheckBox(boolean) --------------------------
    
    private void setShowBarOutlineCheckBox(boolean val) {
	// Sets the flag for outlining bars, passed to HistogramPlot and saved.
	showBarOutline = val;
    }

    // ------------------- setShowDomainAxisGridlinesCheckBox(boolean) --------------------------
    
    private void setShowDomainAxisGridlinesCheckBox(boolean val) {
	showDomainAxisGridlines = val;
    }

    // ------------------- setShowDomainAxisMinorGridlinesCheckBox(boolean) --------------------------
    
    private void setShowDomainAxisMinorGridlinesCheckBox(boolean val) {
	showDomainAxisMinorGridlines = val;
    }

    // ------------------- setShowRangeAxisGridlinesCheckBox(boolean) --------------------------
    
    private void setShowRangeAxisGridlinesCheckBox(boolean val) {
    	showRangeAxisGridlines = val;
	}

    // ------------------- setShowRangeAxisMinorGridlinesCheckBox(boolean) --------------------------
    
    private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
    	showRangeAxisMinorGridlines = val;
    }

	// ------------- SliderChangeHandler --------------------------------------------
	private class SliderChangeHandler implements ChangeListener {
	    @Override
	    public void stateChanged(ChangeEvent event) {

	        // Reacts to any series slider, whichever tab it is on.
	        JSlider source = (JSlider)event.getSource();

	        // Only the settled value after dragging ends is read; the value plotted is read again
	        // from the slider when the plot is built.
	        if (!source.getValueIsAdjusting()) {
	            int opacity = source.getValue();
	        }
	    }
	}
    
	// ----------- createAndShowGUI() -------------------------------------------------	
    public void createAndShowGUI() {
        //Create and set up the window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        //Create and set up the content pane.
        this.setOpaque(true);  //content panes must be opaque
        // The panel becomes the frame's content pane, so it is made opaque first.
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
    	// The fixed size of 1300 by 800 pixels replaces the size pack computed.
    	frame.setSize(1300,800);
	
    	// The main panel must be showing on screen for its screen location to be available.
    	Point pointOfMainGUI = thothPanel.getLocationOnScreen();

    	// Places the form 100 pixels right of and below the main panel's top-left corner.
    	Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
    	frame.setLocation(pointOfFrame);

        frame.setVisible(true);
        
        // Making Close the default button lets Enter close the window.
        this.frame.getRootPane().setDefaultButton(this.closeButton);

        // allow the close button to receive key strokes
        this.closeButton.requestFocus();        
    }
    
    /**
     * Gives callers the form's frame, which exists from construction but is shown only by
     * createAndShowGUI.
     */
    public JFrame getFrame() { return frame; }
}
