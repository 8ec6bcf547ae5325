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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;

/**
 * Settings panel for a box-and-whisker chart of query results. It has one tab per series, x-axis,
 * y-axis and plot parameter panels, and buttons to save, load and plot. Its frame is shown by
 * createAndShowGUI.
 */
public class QueryResultsBoxAndWhiskerChart extends JPanel implements ActionListener
{


	//-----------------------------------------------------------------------------------
    // INSTANCE VARIABLES
	//-----------------------------------------------------------------------------------
	// OTHER INSTANCE VARIABLES
    private final boolean DEBUG = false;
    /**
     * Column names matching these entries (from index 1 onward) are kept out of the x-axis label
     * choices.
     */
    private final String[] statisticLabels = ThothParameters.statisticLabels;
	private final String plotMoniker = "boxwhisker";
	private final String propFilePrefix = "thoth.plot.boxwhisker";
	private final String propFileTitle = "Properties of Box and Whisker Chart";
	private static final Pattern delimiters = new Pattern ("_");
	private final String[] seriesColors = ColorPalette.getNames();
	private final boolean showDomainAxisGridlinesDefault = true;
	private final boolean showRangeAxisGridlinesDefault = true;
	private final boolean showRangeAxisMinorGridlinesDefault = false;
	private final boolean invertPlotDefault = false;
	private final boolean showWhiskersOnBoxesDefault = true;
	private final boolean plotAverageInBoxDefault = false;

	private final int plotTitleFontSizeDefault = 36;
	private final int xPlotSizeDefault = 900;
	private final int yPlotSizeDefault = 700;
	private final int xAxisLabelFontSizeDefault = 24;
	private final int yAxisLabelFontSizeDefault = 24;
	private final int seriesColorIndexDefault = 0;
	private final String plotTitleDefault = "Box and Whisker Chart";
	private final String xAxisTitleDefault = "Parameters";
	private final String yAxisTitleDefault = "Values";
	private final String yAxisColFormatDefault = "0.00E00";
	private final String seriesNameDefault = "Series";

	private boolean
		showDomainAxisGridlines,
		showRangeAxisGridlines,
		showRangeAxisMinorGridlines,
		invertPlot,
		showWhiskersOnBoxes,
		plotAverageInBox;

	private int currentTabbedPaneIndex;

	private int numberOfColumns;

	private int
		seriesIndex,
		plotTitleFontSize,
		xPlotSize,
		yPlotSize,
		xAxisLabelFontSize,
		yAxisLabelFontSize;

	private int labelCol = 0;	// need to initialize these to the 1st numeric column, but can't do that yet
	private int valueCol = 0;

	private double
		yAxisMinDefault = 0.0,
		yAxisMaxDefault = 1.0,
		yAxisMin,
		yAxisMax;

	private String
		plotTitle,
		labelColNameDefault,
		valueColNameDefault,
		xAxisTitle,
		yAxisTitle,
		xAxisColNameDefault,
		yAxisColNameDefault,
		yAxisColFormat;

	private String[] valueComboBoxItems;
	private JOptionPane helpDialog;		// dialog pane for help items

	private JTextField	plotTitleTextField,
						plotTitleFontSizeTextField,
						xPlotSizeTextField,
						yPlotSizeTextField,
						xAxisTitleTextField,
						yAxisTitleTextField,
						yAxisMinTextField,
						yAxisMaxTextField,
						xAxisLabelFontSizeTextField,
						yAxisLabelFontSizeTextField,
						seriesNameTextField,
						yAxisColFormatTextField;

	private JCheckBox	showDomainAxisGridlinesCheckBox,
						showRangeAxisGridlinesCheckBox,
						showRangeAxisMinorGridlinesCheckBox,
						invertPlotCheckBox,
						showWhiskersOnBoxesCheckBox,
						plotAverageInBoxCheckBox;


	// JCOMBOBOXES
	private JComboBox	labelComboBox,		// column containing labels for data points, e.g., time, index, experiment number
						valueComboBox;		// column containing values of data points, e.g., RMS of focus curve
	private MyComboBox	seriesColorComboBox;

	/**
	 * Keys are lowercased column names. The first pair covers numeric columns with a zero flag,
	 * and the "2" pair covers columns not named as statistics. ...Col gives the 0-based table
	 * column, and ...ComboBoxIndex gives the position in the combo box.
	 */
	private Map<String, Integer>
		mapColNameToCol,
		mapColNameToComboBoxIndex,
		mapColNameToCol2,
		mapColNameToComboBoxIndex2;

	// SERIES
	private List<Series1D> seriesList = new ArrayList<Series1D>();

	private JButton		removeSeriesButton,
						closeButton;

	private QueryDatabase tableModel;	// Database

	private JFrame frame;

	private BoxAndWhiskerChart boxAndWhiskerChart;

	private JTabbedPane tabbedPane;		// for managing multiple sets of data to be plotted

	private Thoth thoth;
	private ThothPanel thothPanel;


	// OTHER INSTANCE VARIABLES
	private GraphSettingsFileIO graphSettingsFileIO = null;
	private ChangeHandler changeHandler;


	//-----------------------------------------------------------------------------------
    // CONSTRUCTOR
    //-----------------------------------------------------------------------------------
    public QueryResultsBoxAndWhiskerChart (Thoth thothInstance, QueryDatabase queryDatabase)
    {
		// Assign some variables the same value in case no numeric columns can be found to assign to them.
		int xFirst = -1;
		int yFirst = -1;
		String xFirstColumnName = null;
		String yFirstColumnName = null;

		thoth = thothInstance;
		thothPanel = thoth.getThothPanel();
		tableModel = queryDatabase;

		// LAYOUT AND ADD LABELS, BUTTONS, ETC.


		// PANEL FOR PLOT PARAMETERS
		JPanel buttonPanel = new JPanel();
		// Create a layout for this panel that will place items into a 2-dimensional grid with formatting usable
		// for graph presentation.  Note that the first parameter in the constructor below is the number of rows
		// and the second the number of columns.
		GridLayout buttonPanelLayout = new GridLayout(3, 4, 10, 10);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

		// PANEL FOR X-AXIS PARAMETERS
		JPanel buttonPanelX = new JPanel();
		GridLayout buttonPanelLayoutX = new GridLayout(4, 2, 5, 5);
		buttonPanelX.setLayout(buttonPanelLayoutX);
		buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("X-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

		// PANEL FOR Y-AXIS PARAMETERS
		JPanel buttonPanelY = new JPanel();
		GridLayout buttonPanelLayoutY = new GridLayout(4, 2, 5, 5);
		buttonPanelY.setLayout(buttonPanelLayoutY);
		buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Y-Axis Parameters"), BorderFactory.createEmptyBorder(5,5,5,5)));

		// BUTTONS and combo boxes

		// PLOT TITLE
		JLabel plotTitleLabel = new JLabel("Plot title:");
		buttonPanel.add(plotTitleLabel);
		plotTitle = plotTitleDefault;
		plotTitleTextField = new JTextField(plotTitle, 5);
		buttonPanel.add(plotTitleTextField);

		// FONT SIZE OF PLOT TITLE TEXT
		JPanel miniPanel = new JPanel();
		GridLayout miniPanelLayout = new GridLayout(2, 1, 10, 10);
		JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
		miniPanel.add(plotTitleFontSizeLabel);
		plotTitleFontSize = plotTitleFontSizeDefault;
		plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
		miniPanel.add(plotTitleFontSizeTextField);
		buttonPanel.add(miniPanel);

		// INVERT THE PLOT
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
		}
		else {
			invertPlotCheckBox.setSelected(false);
		}

		// ADD TO PANEL
		miniPanel2.add(invertPlotCheckBox);
		buttonPanel.add(miniPanel2);


		// SIZE OF PLOT IN THE X DIRECTION
		JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
		buttonPanel.add(xPlotSizeLabel);
		xPlotSize = xPlotSizeDefault;
		xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);
		buttonPanel.add(xPlotSizeTextField);

		// SIZE OF PLOT IN THE Y DIRECTION
		JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
		buttonPanel.add(yPlotSizeLabel);
		yPlotSize = yPlotSizeDefault;
		yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);
		buttonPanel.add(yPlotSizeTextField);

		// SHOW WHISKERS ON BOXES
		JLabel showWhiskersOnBoxesLabel = new JLabel("Show whiskers on boxes?");
		buttonPanel.add(showWhiskersOnBoxesLabel);
		showWhiskersOnBoxes = showWhiskersOnBoxesDefault;
		showWhiskersOnBoxesCheckBox = new JCheckBox("");
		showWhiskersOnBoxesCheckBox.setToolTipText("Draw whiskers on the boxes or omit them.");
		showWhiskersOnBoxesCheckBox.addItemListener(handler);
		if (showWhiskersOnBoxes) {
			showWhiskersOnBoxesCheckBox.setSelected(true);
		}
		else {
			showWhiskersOnBoxesCheckBox.setSelected(false);
		}

		// ADD TO PANEL
		buttonPanel.add(showWhiskersOnBoxesCheckBox);

		// PLOT AVERAGE IN BOX
		JLabel plotAverageInBoxLabel = new JLabel("Plot average in box?");
		buttonPanel.add(plotAverageInBoxLabel);
		plotAverageInBox = plotAverageInBoxDefault;
		plotAverageInBoxCheckBox = new JCheckBox("");
		plotAverageInBoxCheckBox.setToolTipText("Plot average as filled circle symbol in box (in addition to median as plotted as aline).");
		plotAverageInBoxCheckBox.addItemListener(handler);
		if (plotAverageInBox) {
			plotAverageInBoxCheckBox.setSelected(true);
		}
		else {
			plotAverageInBoxCheckBox.setSelected(false);
		}

		// ADD TO PANEL
		buttonPanel.add(plotAverageInBoxCheckBox);



		//****************************************************************************************************************
		// END OF PLOT PARAMETERS
		//****************************************************************************************************************

		String[] columnNames = tableModel.getColumnNames();
		int[] columnTypes = tableModel.getColumnTypes();
		int[] columnFlags = tableModel.getColumnFlags();

		numberOfColumns = tableModel.getColumnCount();

		mapColNameToCol = new Hashtable<String, Integer>();
		mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
		mapColNameToCol2 = new Hashtable<String, Integer>();
		mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>();

		int j = 0, k = 0;
		for (int i = 0; i < numberOfColumns; i++) {
			int columnType = columnTypes[i];

			// A column is offered as an x-axis label unless its name matches, ignoring case, one
			// of statisticLabels[1] onward. Entry 0 is never compared. For example, with columns
			// name, average and median, where average and median are in that list, only name
			// becomes a label choice.
			boolean flag = true;
			for(int l = 1; l < statisticLabels.length; l++) {
				if(columnNames[i].toLowerCase().equals(statisticLabels[l].toLowerCase())) {
					flag = false;
					break;
				}
			}

			if(flag == true) {
				mapColNameToComboBoxIndex2.put(columnNames[i].toLowerCase(), k);
				mapColNameToCol2.put(columnNames[i].toLowerCase(), i);

				if (xFirst == -1) {
					xFirst = i;
					xFirstColumnName = columnNames[i];
				}

				k++;
			}

			// isColumnTypeNumerical is called with the position i+1, while the name, type and flag
			// arrays are indexed from 0.
			if (columnFlags[i] == 0 && tableModel.isColumnTypeNumerical(i+1)) {		// add numerical columns with a zero flag to the list
				mapColNameToComboBoxIndex.put(columnNames[i].toLowerCase(), j);
				mapColNameToCol.put(columnNames[i].toLowerCase(), i);

				// Save the first numeric column index as the Y/value default (e.g., temp)
				if (yFirst == -1) {
					yFirst = i;
					yFirstColumnName = columnNames[i];
				}

				j++;
			}
		}

		// j and k size the two item arrays. Combo indexes were handed out as 0..n-1 in column
		// order, so each slot is filled once. If two names differ only in case, the later one
		// replaces the earlier map entry while the counter still advances, so one slot stays null.
		int numIndices = j;
		int numIndices2 = k;

		// labelCol becomes the first non-statistic column and valueCol the first numeric zero-flag
		// column. Either stays -1 when no column qualifies.
		labelCol = xFirst;
		valueCol = yFirst;

		// Create label combo box

		String[] labelComboBoxItems = new String[numIndices2];

		Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();

		// Hashtable key order is arbitrary, so each name is placed by its stored combo index to
		// keep table-column order.
		for(String key2 : keys2) {
			 labelComboBoxItems[mapColNameToComboBoxIndex2.get(key2)] = key2;
		}

		valueComboBoxItems = new String[numIndices];

		Set<String> keys = mapColNameToComboBoxIndex.keySet();

		for(String key : keys) {
			 valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
		}

		labelComboBox = new JComboBox(labelComboBoxItems);
		labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
		// Set selected item
		labelComboBox.setSelectedIndex(labelCol == -1 ? -1 : 0);
		labelComboBox.addActionListener(this);

		labelColNameDefault = xFirstColumnName;
		valueColNameDefault = yFirstColumnName;

		//**************************************************************************************************************
		// Add stuff to X-Axis panel

		// X-AXIS COMBO BOX
		JLabel labelComboBoxLabel = new JLabel("X-axis labels:            ");
		buttonPanelX.add(labelComboBoxLabel);
		buttonPanelX.add(labelComboBox);

		// X-AXIS TITLE
		JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
		buttonPanelX.add(xAxisTitleLabel);
		xAxisColNameDefault = xFirstColumnName;
		xAxisTitle = xAxisTitleDefault;
		xAxisTitleTextField = new JTextField(xAxisTitle, 5);
		buttonPanelX.add(xAxisTitleTextField);

		// X-AXIS LABEL FONT SIZE
		JLabel xAxisLabelFontSizeLabel = new JLabel("X-axis-label font size:");
		buttonPanelX.add(xAxisLabelFontSizeLabel);
		xAxisLabelFontSize = xAxisLabelFontSizeDefault;
		xAxisLabelFontSizeTextField = new JTextField(String.format("%d", xAxisLabelFontSize), 5);
		buttonPanelX.add(xAxisLabelFontSizeTextField);


		//****************************************************************************************************************
		// Add stuff to Y-Axis panel

		// Y-AXIS TITLE
		JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
		buttonPanelY.add(yAxisTitleLabel);
		yAxisColNameDefault = yFirstColumnName;
		yAxisTitle = yAxisTitleDefault;
		yAxisTitleTextField = new JTextField(yAxisTitle, 5);
		buttonPanelY.add(yAxisTitleTextField);

		// Y-AXIS LABEL FONT SIZE
		JLabel yAxisLabelFontSizeLabel = new JLabel("Y-axis-label font size:");
		buttonPanelY.add(yAxisLabelFontSizeLabel);
		yAxisLabelFontSize = yAxisLabelFontSizeDefault;
		yAxisLabelFontSizeTextField = new JTextField(String.format("%d", yAxisLabelFontSize), 5);
		buttonPanelY.add(yAxisLabelFontSizeTextField);

		// Y-AXIS MIN AND MAX TEXT BOXES (not added to the panel)
		yAxisMin = yAxisMinDefault;
		yAxisMax = yAxisMaxDefault;

		JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
		yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);

		JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
		yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);

		// Y-AXIS COLUMN NUMBER FORMAT
		JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
		buttonPanelY.add(yAxisColFormatLabel);
		yAxisColFormat = yAxisColFormatDefault;
		yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
		buttonPanelY.add(yAxisColFormatTextField);


		//**************************************************************************************************************
		// Add stuff to X-Axis panel

		// X-AXIS MAJOR GRIDLINES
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


		//**************************************************************************************************************
		// Add stuff to Y-Axis panel

		// Y-AXIS MAJOR GRIDLINES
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

		// Minor gridlines for Y-axis (not added to the panel)
		JLabel showRangeAxisMinorGridlinesLabel = new JLabel("Show y-axis minor gridlines?");
		showRangeAxisMinorGridlines = showRangeAxisMinorGridlinesDefault;
		showRangeAxisMinorGridlinesCheckBox = new JCheckBox("");
		showRangeAxisMinorGridlinesCheckBox.addItemListener(handler);
		if (showRangeAxisMinorGridlines) {
			showRangeAxisMinorGridlinesCheckBox.setSelected(true);
		}
		else {
			showRangeAxisMinorGridlinesCheckBox.setSelected(false);
		}

		//**************************************************************************************************************
		// Buttons for saving and loading the settings of the Plot Settings Dialog

	 	// BUTTONS FOR 2ND PANEL
		JPanel buttonPanel2 = new JPanel();
		GridLayout buttonPanelLayout2 = new GridLayout(1, 6, 10, 10);
		buttonPanel2.setLayout(buttonPanelLayout2);

		// SAVE SETTINGS BUTTON
		JButton saveSettingsButton = new JButton("Save Settings");
		saveSettingsButton.setActionCommand("saveSettings");
		saveSettingsButton.addActionListener(this);
		buttonPanel2.add(saveSettingsButton);

		// LOAD SETTINGS BUTTON
		JButton loadSettingsButton = new JButton("Load Settings");
		loadSettingsButton.setActionCommand("loadSettings");
		loadSettingsButton.addActionListener(this);
		buttonPanel2.add(loadSettingsButton);

		// ADD AND REMOVE SERIES BUTTONS: 1st button (disabled)
		JButton addSeriesButton = new JButton("Add Series");
		addSeriesButton.setActionCommand("addSeries");
		addSeriesButton.addActionListener(this);
		// Adding is disabled, so only the single tab built below exists unless loaded settings
		// rebuild several.
		addSeriesButton.setEnabled(false);
		buttonPanel2.add(addSeriesButton);

		// 2nd button (disabled)
		removeSeriesButton = new JButton("Remove Series");
		removeSeriesButton.setActionCommand("removeSeries");
		removeSeriesButton.addActionListener(this);
		removeSeriesButton.setEnabled(false);
		buttonPanel2.add(removeSeriesButton);

		// SHOW BOX-AND-WHISKER BUTTON
		JButton boxAndWhiskerChartButton = new JButton("Box and Whisker Chart");
		boxAndWhiskerChartButton.setActionCommand("showBoxAndWhiskerChart");
		boxAndWhiskerChartButton.addActionListener(this);
		buttonPanel2.add(boxAndWhiskerChartButton);

		// CLOSE WINDOW BUTTON
		closeButton = new JButton("Close Window");
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);
		buttonPanel2.add(closeButton);


		// TABBED PANE
		seriesIndex = 0;

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Create an instance of the change listener (to handle user switching between different tabbed panes)
		changeHandler = new ChangeHandler();
		tabbedPane.addChangeListener(changeHandler);

		buildNewFormData();

        // LAYOUT FOR WHOLE FRAME PANEL
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);

		// Define parameters for panel layout

		c.ipadx = 5;
		c.ipady = 5;

		// Set margins using an inset for the component, the first 4 arguments are for the top, left, bottom and (finally)
		// right edges of that component
		c.insets = new Insets(10, 10, 10, 10);

		// First panel: JTabbedPane
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(tabbedPane, c);
		add(tabbedPane);


		// Second panel: x-axis stuff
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


		// Third panel: y-axis stuff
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


		// Fourth panel: general plot settings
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


		// Fifth panel: series buttons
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


		// Create JFrame
		frame = new JFrame("Box and Whisker Chart of Query Results");

    }	// end of constructor

    //-------------------------------------------------------------------------------
	//	METHODS
	//-------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------
    // Method to load the plot settings from the settings file specific to this graphing instance
	//-------------------------------------------------------------------------------

	private void loadSettings() {

		// Tab events stay off while the tabs are torn down and rebuilt, because removeAll leaves
		// no tab selected and the handler would then look up seriesList at index -1. The caller
		// turns the handler back on after this method returns, so if loading throws, tab switches
		// stop updating the shared widget fields.
		changeHandler.setActive(false);

		// Read in the properties from the file
		Properties properties = graphSettingsFileIO.readSettings();

		GraphSettings graphSettings = new GraphSettings(properties);

		// Remove all tabs
		tabbedPane.removeAll();

		// PLOT SETTINGS
		// Unpack the settings from the file to the appropriate fields for the entire dialog pane
		plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting("invertPlot", invertPlotDefault);
		xAxisTitle = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
		xAxisLabelFontSize = graphSettings.getGraphSetting("xAxisLabelFontSize", xAxisLabelFontSizeDefault);
		yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat", yAxisColFormatDefault);
		yAxisLabelFontSize = graphSettings.getGraphSetting("yAxisLabelFontSize", yAxisLabelFontSizeDefault);
		yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);
		showWhiskersOnBoxes = graphSettings.getGraphSetting("showWhiskersOnBoxes", showWhiskersOnBoxesDefault);
		plotAverageInBox = graphSettings.getGraphSetting("plotAverageInBox", plotAverageInBoxDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);

		// Pushes the loaded values back into the widgets. Save and plot read the text fields
		// again, so without this they would use the old text. setSelected fires CheckBoxHandler
		// only when the state changes, and that handler assigns the same value already loaded.
		plotTitleTextField.setText(plotTitle);
		plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
		xPlotSizeTextField.setText(String.format("%d", xPlotSize));
		yPlotSizeTextField.setText(String.format("%d", yPlotSize));
		invertPlotCheckBox.setSelected(invertPlot);
		xAxisTitleTextField.setText(xAxisTitle);
		yAxisTitleTextField.setText(yAxisTitle);
		xAxisLabelFontSizeTextField.setText(String.format("%d", xAxisLabelFontSize));
		yAxisColFormatTextField.setText(yAxisColFormat);
		yAxisLabelFontSizeTextField.setText(String.format("%d", yAxisLabelFontSize));
		yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
		yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));
		showWhiskersOnBoxesCheckBox.setSelected(showWhiskersOnBoxes);
		plotAverageInBoxCheckBox.setSelected(plotAverageInBox);
		showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
		showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
		showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);

		// Unpack the series attributes from the file
		unpackSeriesAttributes(properties, graphSettings);

	}


	//-------------------------------------------------------------------------------
    // Method to unpack the series attributes from the settings and rebuild the series tabs
	//-------------------------------------------------------------------------------


	public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {

		// Series entries are numbered from 1 in the properties. Reading stops at the first number
		// missing either its color index or its name, so a gap (for example entries 1, 2 and 4)
		// drops every series after it. seriesIndex is reset so the rebuilt tabs are labelled again
		// from Series0. A file with no series entries leaves no tabs and an empty seriesList. The
		// loop ends because buildNewFormData increments seriesIndex.
		seriesList = new ArrayList<Series1D>();

		// Unpack the series attributes from the file
		seriesIndex = 0;
		removeSeriesButton.setEnabled(false);
		while(true) {
			// The series index will be incremented after the following variable is assigned so that counter will range
			// from 1 to N instead of 0 to N-1.
			int counter = seriesIndex + 1;
			String str = properties.getProperty("seriesColorIndex" + counter);
			if(str == null) {
				break;
			}

			str = properties.getProperty("seriesName" + counter);
			if(str == null) {
				break;
			}

			int seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);
			String seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);

			buildNewFormData(seriesColorIndex, seriesName);
		}

	}


	private void saveSettings() {

		// Refresh every field from its text before saving, so the file matches what is shown.
		// Unparsable numbers are saved as their defaults.
		setPlotTitleFontSize();
		setXPlotSize();
		setYPlotSize();
		setPlotTitle();
		setXAxisTitle();
		setYAxisTitle();
		setYAxisMin();
		setYAxisMax();
		setYAxisColFormat();
		setXAxisLabelFontSize();
		setYAxisLabelFontSize();

		// Set the graph settings
		GraphSettings graphSettings = new GraphSettings();

		// PLOT SETTINGS
		graphSettings.setGraphSetting("plotTitle", plotTitle);
		graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
		graphSettings.setGraphSetting("xPlotSize", xPlotSize);
		graphSettings.setGraphSetting("yPlotSize", yPlotSize);
		graphSettings.setGraphSetting("invertPlot", invertPlot);
		graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
		graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
		graphSettings.setGraphSetting("xAxisLabelFontSize", xAxisLabelFontSize);
		graphSettings.setGraphSetting("yAxisColFormat", yAxisColFormat);
		graphSettings.setGraphSetting("yAxisLabelFontSize", yAxisLabelFontSize);
		graphSettings.setGraphSetting("yAxisMin", yAxisMin);
		graphSettings.setGraphSetting("yAxisMax", yAxisMax);
		graphSettings.setGraphSetting("showWhiskersOnBoxes", showWhiskersOnBoxes);
		graphSettings.setGraphSetting("plotAverageInBox", plotAverageInBox);
		graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
		graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
		graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);

		// Property suffixes start at 1 to match unpackSeriesAttributes.
		int i = 1;
		Iterator it = seriesList.iterator();
		while(it.hasNext()) {
			Series1D series = (Series1D) it.next();

			int seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
			String seriesName = series.getSeriesNameTextField().getText();

			String seriesColorIndexPropertyName = "seriesColorIndex" + i;
			graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);

			String seriesNamePropertyName = "seriesName" + i;
			graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);

			// The name index is always written as 0.
			int seriesNameIndex = 0;
			String seriesNameIndexPropertyName = "seriesNameIndex" + i;
			graphSettings.setGraphSetting(seriesNameIndexPropertyName, seriesNameIndex);

			// Each lookup unboxes an Integer, so a table with no numeric, zero-flag column named
			// "average" (and likewise the other five statistics) throws NullPointerException here.
			// Lookup keys must be lower case because the map keys were lowercased.
			int seriesAverageIndex = mapColNameToCol.get("average");
			String seriesAverageIndexPropertyName = "seriesAverageIndex" + i;
			graphSettings.setGraphSetting(seriesAverageIndexPropertyName, seriesAverageIndex);

			int seriesMedianIndex = mapColNameToCol.get("median");
			String seriesMedianIndexPropertyName = "seriesMedianIndex" + i;
			graphSettings.setGraphSetting(seriesMedianIndexPropertyName, seriesMedianIndex);

			int seriesPercentile25Index = mapColNameToCol.get("percentile25");
			String seriesPercentile25IndexPropertyName = "seriesPercentile25Index" + i;
			graphSettings.setGraphSetting(seriesPercentile25IndexPropertyName, seriesPercentile25Index);

			int seriesPercentile75Index = mapColNameToCol.get("percentile75");
			String seriesPercentile75IndexPropertyName = "seriesPercentile75Index" + i;
			graphSettings.setGraphSetting(seriesPercentile75IndexPropertyName, seriesPercentile75Index);

			int seriesMinimumIndex = mapColNameToCol.get("minimum");
			String seriesMinimumIndexPropertyName = "seriesMinimumIndex" + i;
			graphSettings.setGraphSetting(seriesMinimumIndexPropertyName, seriesMinimumIndex);

			int seriesMaximumIndex = mapColNameToCol.get("maximum");
			String seriesMaximumIndexPropertyName = "seriesMaximumIndex" + i;
			graphSettings.setGraphSetting(seriesMaximumIndexPropertyName, seriesMaximumIndex);

			// Increment the series index
			i++;

		}

		// Write settings to the settings file
        Properties properties = graphSettings.getProperties();
		graphSettingsFileIO.writeSettings(properties);
	}


	//-------------------------------------------------------------------------------
    // Method to build the data for a new series
    //-------------------------------------------------------------------------------

	private void buildNewFormData() {

        int seriesColorIndex;

        seriesColorIndex = seriesColorIndexDefault;
 		// For example, seriesIndex 2 gives "Series2".
 		String seriesName = "Series" + String.format("%d", seriesIndex);

        buildNewFormData(seriesColorIndex, seriesName);

    }
	// end of method to build form data for a new series

	//-------------------------------------------------------------------------------
    // METHODS TO BUILD THE FORM DATA FOR A NEW SERIES
    //-------------------------------------------------------------------------------

	private void buildNewFormData(int seriesColorIndex, String seriesName) {

    	// INDEX USED TO LABEL THE NEW SERIES
		int labelIndex = seriesIndex;

		// LABEL AND SELECTION COMBO BOX FOR THE VALUE COLUMN
		JLabel valueLabel = new JLabel("Values:");
		valueComboBox = new JComboBox(valueComboBoxItems);
		valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
		// If no column is numeric with a zero flag, the item array is empty and
		// setSelectedIndex(0) throws IllegalArgumentException. The listener is added after this so
		// building a tab does not fire comboBoxChanged.
		valueComboBox.setSelectedIndex(0);
		valueComboBox.addActionListener(this);


        // SERIES COLOR
        JLabel seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
		seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
		// The listener is attached before the selection, so a non-zero stored color index fires
		// "comboBoxChanged". Its accessible description matches neither branch in actionPerformed,
		// so only the debug print runs.
		seriesColorComboBox.addActionListener(this);
		seriesColorComboBox.setSelectedIndex(seriesColorIndex);

		// SERIES NAME
		JLabel seriesNameLabel = new JLabel("Legend title:");
		seriesNameTextField = new JTextField(seriesName);

		Series1D series = new Series1D(valueComboBox, seriesNameTextField, seriesColorComboBox, seriesIndex);
		// The series must be in seriesList before its tab is added, because adding the first tab
		// selects it and fires stateChanged, which looks up seriesList by the selected tab index.
		seriesList.add(series);

		JPanel dataPanel = buildFormData(valueLabel, valueComboBox, seriesColorLabel, seriesColorComboBox, seriesNameLabel, seriesNameTextField);

		tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

		// Enable the delete button if there is more one set of data that can be removed
		if(seriesIndex > 0) {
			removeSeriesButton.setEnabled(true);
		}

		// Increment the series index for which the next data will be labeled as well as it appears in the list
		// of abscissae values for a particular ordinate data set
		seriesIndex++;

    }
	// end of method to build form data for new series



	//-------------------------------------------------------------------------------
    // METHOD TO BUILD THE FORM DATA
    //-------------------------------------------------------------------------------

	// This is used to store the form data related to a particlar series

	private JPanel buildFormData(JLabel valueLabel, JComboBox valueComboBox,
		JLabel seriesColorLabel, MyComboBox seriesColorComboBox,
		JLabel seriesNameLabel, JTextField seriesNameTextField) {

		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Create a layout for this panel that will place items into a 2-dimensional grid with formatting usabel
        // for graph presentation.  Note that the first parameter in the constructor below is the number of rows
        // and the second the number of columns.
        GridLayout panelLayout = new GridLayout(2, 2, 5, 5);
        panel.setLayout(panelLayout);


        // SERIES COLOR
        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);

		// SERIES NAME
		panel.add(seriesNameLabel);
		panel.add(seriesNameTextField);

		return panel;
	}
	// end of method to build form data

	//-------------------------------------------------------------------------------
    // METHOD TO HANDLE CHANGE EVENT AND PERFORM APPROPRIATE ACTIONS
    // Introduce a switch for a boolean named active that can be used to activate the behavior of this class when it's switched on when the change listener method (e.g., stateChanged() or valueChanged()) is called by Java.
    //-------------------------------------------------------------------------------
    private class ChangeHandler implements ChangeListener {

		// Set up a variable to toggle this state change listener
		private boolean active = true;

		public void setActive(boolean isActive) {
			active = isActive;
		}

		/**
		 * Points the shared valueComboBox, seriesColorComboBox and seriesNameTextField fields at
		 * the selected tab's widgets. This relies on tab i and seriesList entry i describing the
		 * same series. The local seriesIndex shadows the field, so the count of built tabs is not
		 * touched here.
		 */
		public void stateChanged(ChangeEvent event) {
			// If this state change listener is not active, return immediately which is equivalent to doing nothing.
			if(active == false) {
				return;
			}

			JTabbedPane source = (JTabbedPane) event.getSource();
               		currentTabbedPaneIndex = source.getSelectedIndex();
           		int seriesIndex = ((Series1D)seriesList.get(currentTabbedPaneIndex)).getSeriesIndex();
        		valueComboBox = ((Series1D)seriesList.get(currentTabbedPaneIndex)).getXAxisComboBox();
        		seriesColorComboBox = ((Series1D)seriesList.get(currentTabbedPaneIndex)).getSeriesColorComboBox();
        		seriesNameTextField =((Series1D)seriesList.get(currentTabbedPaneIndex)).getSeriesNameTextField();

		} // end stateChanged method

    } // end ChangeHandler


	//-------------------------------------------------------------------------------
	// METHODS FOR SETTING THE PLOT FIELDS ASSOCIATED WITH THE PLOT SETTINGS DIALOG
	//-------------------------------------------------------------------------------

	private void setPlotTitleFontSize() {
		try {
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

	private void setXPlotSize() {
		try {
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

	private void setYPlotSize() {
		try {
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


	private void setPlotTitle() {
		plotTitle = plotTitleTextField.getText();
	}

	private void setXAxisTitle() {
		xAxisTitle = xAxisTitleTextField.getText();
	}

	private void setYAxisTitle() {
		yAxisTitle = yAxisTitleTextField.getText();
	}

	/**
	 * Load Settings and the range update fill the fields with %f in the root locale. The
	 * constructor uses the default locale; where that locale writes a decimal comma, "0,000000"
	 * fails Double.valueOf and the default is used instead.
	 */
	private void setYAxisMin() {
		try {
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

	private void setYAxisMax() {
		try {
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


	/**
	 * Normalises the number format and writes it back to the field. Examples: "" becomes "0",
	 * "e01" becomes "0E01", and "0.00e" becomes "0.00E0". Both end checks look at the text before
	 * either change, so "E" becomes "0E" and then "0E0".
	 */
	private void setYAxisColFormat() {
		String s = yAxisColFormatTextField.getText().toUpperCase();
		if(s.equals("")) {
			s = "0";
		}

		// If only the exponent is specified, allow that to be interpreted too so user won't have to also type in a 0 too.
		// (e.g., if just E01 typed in ...)
		StringBuffer sb = new StringBuffer(s);
		if(sb.charAt(0) == 'E') {
			s = "0" + s;
		}
		if(sb.charAt(sb.length() - 1) == 'E') {
			s = s + "0";
		}

		yAxisColFormat = s;
		yAxisColFormatTextField.setText(yAxisColFormat);
	}

	private void setXAxisLabelFontSize() {
		try {
			String s = xAxisLabelFontSizeTextField.getText();
			try{
				xAxisLabelFontSize = Integer.valueOf(s);
			}
			catch(NumberFormatException nfException) {
				xAxisLabelFontSize = xAxisLabelFontSizeDefault;
			}
		}
		catch(NullPointerException npException) {
			xAxisLabelFontSize = xAxisLabelFontSizeDefault;
		}
	}

	private void setYAxisLabelFontSize() {
		try {
			String s = yAxisLabelFontSizeTextField.getText();
			try{
				yAxisLabelFontSize = Integer.valueOf(s);
			}
			catch(NumberFormatException nfException) {
				yAxisLabelFontSize = yAxisLabelFontSizeDefault;
			}
		}
		catch(NullPointerException npException) {
			yAxisLabelFontSize = yAxisLabelFontSizeDefault;
		}
	}

	/**
	 * Returns the field text as typed, without storing it.
	 */
	private String setSeriesName(JTextField textField) {
		String seriesName = textField.getText();
		return seriesName;
	}


	//-------------------------------------------------------------------------------
    // METHODS TO HANDLE WHENEVER AN ACTION IS PERFORMED ON A BUTTON (e.g., CLICK)
    //-------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent evt) {
		// Combo boxes all send "comboBoxChanged". They are told apart by the accessible
		// description set when each was built.
		if(evt.getActionCommand().equals("addSeries")) {
			buildNewFormData();
		}
		else if(evt.getActionCommand().equals("removeSeries") ) {
			// Only removes when at least two series remain. The same index is removed from the
			// tabs and from seriesList to keep them aligned.
			if(seriesList.size() > 1) {
				int indexToBeRemoved = tabbedPane.getSelectedIndex();
				System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
				tabbedPane.remove(indexToBeRemoved);
				seriesList.remove(indexToBeRemoved);
				if(seriesList.size() > 1) {
					removeSeriesButton.setEnabled(true);
				} else {
					removeSeriesButton.setEnabled(false);
				}
			}
		}
		// Set the y-column or the x-column to another value based upon user selection
		else if( evt.getActionCommand().equals("comboBoxChanged") ) {

			String s = evt.getActionCommand();
			System.out.printf("--->JComboBox.getActionCommand() = %s\n", s);
			JComboBox cb = (JComboBox)evt.getSource();

			s = cb.getAccessibleContext().getAccessibleDescription();
			System.out.printf("--->JComboBox = %s\n", s);

			// X-AXIS COMBOBOX
			if(s.equals("labelComboBox")) {
				String key = (String)cb.getSelectedItem();
				// Combo items are the lowercased map keys, so the selected item always finds its
				// entry unless the items were null.
				labelCol = mapColNameToCol2.get(key);
				System.out.printf("--->JComboBox labelComboBox selected item: key, index = %s, %d\n", key, labelCol);
			} // end if for labelComboBox combo box
			
			// Y-AXIS COMBOBOX
			else if(s.equals("valueComboBox")) {
				// Get the selected y axis column (with a Java Bean coding style)
				setValueComboBox(cb);
			}
		}
		
		// Build the plot data for each series and show the box-and-whisker chart
		else if( evt.getActionCommand().equals("showBoxAndWhiskerChart") ) {
			
			// Re-read all text fields so the chart uses what is currently typed.
			setPlotTitleFontSize();
			setXPlotSize();
			setYPlotSize();
			setPlotTitle();
			setXAxisTitle();
			setYAxisTitle();
			setYAxisMin();
			setYAxisMax();
			setYAxisColFormat();
			setXAxisLabelFontSize();
			setYAxisLabelFontSize();

			Iterator it = seriesList.iterator();
			
			List<PlotData1D> plotDataList = new ArrayList<PlotData1D>();

			while(it.hasNext()) {

				Series1D series = (Series1D) it.next();

				JComboBox cbx = series.getXAxisComboBox();
				String keyx = (String)cbx.getSelectedItem();
				valueCol = mapColNameToCol.get(keyx);
				
				// The six statistics are read from fixed, lower-case column names. Each one must
				// be a numeric column with a zero flag, or the unboxing of a missing map entry
				// throws NullPointerException.
				String []names = tableModel.getColumnNamesAt(labelCol, mapColNameToCol.get("average"));
				double[] averages = tableModel.getColumnValuesAt(mapColNameToCol.get("average"));
				double[] medians = tableModel.getColumnValuesAt(mapColNameToCol.get("median"));
				double[] p25s = tableModel.getColumnValuesAt(mapColNameToCol.get("percentile25"));
				double[] p75s = tableModel.getColumnValuesAt(mapColNameToCol.get("percentile75"));
				double[] minimums = tableModel.getColumnValuesAt(mapColNameToCol.get("minimum"));
				double[] maximums = tableModel.getColumnValuesAt(mapColNameToCol.get("maximum"));
				
				PlotData1D plotData = new PlotData1D(names, averages, medians, p25s, p75s, minimums, maximums);

				String colorCode = (String) series.getSeriesColorComboBox().getSelectedItem();
				plotData.setSeriesColor(colorCode);

				String seriesName = setSeriesName(series.getSeriesNameTextField());
				plotData.setSeriesName(seriesName);
				
				plotDataList.add(plotData);
			}
			
			// Check if the y-min value is bigger than the y-max value and complain so the user can fix this
			if (yAxisMin >= yAxisMax) {
				JOptionPane.showMessageDialog(null, "The minimum y-axis value is greater\nthan or equal to the maximum y-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n",
					"Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
				return;
			}
				
			String[] columnNames = tableModel.getColumnNames();
			int[] columnTypes = tableModel.getColumnTypes();
			int[] columnFlags = tableModel.getColumnFlags();
		
			int numberOfColumns = tableModel.getColumnCount();
			
			Map<String, Integer> myMapColNameToCol = new Hashtable<String, Integer>();
			
			for (int i = 0; i < numberOfColumns; i++) {
				int columnType = columnTypes[i];
			 
				if (columnFlags[i] == 0 && tableModel.isColumnTypeNumerical(i+1)) {		// add numerical columns with a zero flag to the list
					myMapColNameToCol.put(columnNames[i].toLowerCase(), i);
				}
			} // end of for loop
			
			// Now create the box-and-whisker chart

			boxAndWhiskerChart = new BoxAndWhiskerChart(thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, xAxisLabelFontSize, yAxisLabelFontSize,
				showDomainAxisGridlines, showRangeAxisGridlines, plotDataList,
				showWhiskersOnBoxes, invertPlot, plotAverageInBox,
				yAxisColFormat);
				
				
			// Show the chart on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					boxAndWhiskerChart.createAndShowGUI();
				}
			}); // end of Runnable
						
		}
	
		else if (evt.getActionCommand().equals("loadSettings")) {

			// The settings file helper is created on first use and reused by later loads and
			// saves.
			if (this.graphSettingsFileIO == null) {
				this.graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
			}
			loadSettings();

			// Re-enabled here because loadSettings turned tab events off.
			changeHandler.setActive(true);
		}
		else if (evt.getActionCommand().equals("saveSettings")) {

			if (graphSettingsFileIO == null) {
				graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
			}
			saveSettings();
		}
		
		else if( evt.getActionCommand().equals("close") ) {

			frame.setVisible(false);
			// The chart exists only after the chart button has been used.
			if (boxAndWhiskerChart != null) {
				boxAndWhiskerChart.dispose();
			}

			frame.dispose();
		} // end if

	}	// end of methods to handle actions performed on buttons (e.g., click)


	//-------------------------------------------------------------------------------
	// CLASSES FOR HANDLING UPDATES TO CHECK BOXES
	//-------------------------------------------------------------------------------
	
	private class CheckBoxHandler implements ItemListener {
         // INNER CLASS TO HANDLE CHECK BOX EVENTS
         public void itemStateChanged ( ItemEvent event )
         {
        	// Mirrors each box into its flag. It also fires when setSelected changes the state
        	// from code.
        	if (event.getSource() == invertPlotCheckBox) {
         		boolean val = invertPlotCheckBox.isSelected();
				setInvertPlotCheckBox(val);
         	}
			else if (event.getSource() == showWhiskersOnBoxesCheckBox) {
         		boolean val = showWhiskersOnBoxesCheckBox.isSelected();
				setShowWhiskersOnBoxesCheckBox(val);
         	}
			else if (event.getSource() == plotAverageInBoxCheckBox) {
         		boolean val = plotAverageInBoxCheckBox.isSelected();
				setPlotAverageInBoxCheckBox(val);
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
	}	// end inner class CheckBoxHandler
	
	private void setShowDomainAxisGridlinesCheckBox(boolean val) {
		showDomainAxisGridlines = val;
	}

	private void setShowRangeAxisGridlinesCheckBox(boolean val) {
		showRangeAxisGridlines = val;
	}

	private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
		showRangeAxisMinorGridlines = val;
	}

	private void setPlotAverageInBoxCheckBox(boolean val) {
		plotAverageInBox = val;
	}
	
	private void setInvertPlotCheckBox(boolean val) {
		invertPlot = val;
	}

	private void setShowWhiskersOnBoxesCheckBox(boolean val) {
		showWhiskersOnBoxes = val;
	}
	
	
	//-------------------------------------------------------------------------------
	// Method to set yAxisMin to the minNumber in the database and yAxisMax to maxNumber in the database
	//-------------------------------------------------------------------------------
	private void setYAxisMinMax() {
		
		// Set yAxisMin to 1.79769E308 and yAxisMax to -1.79769E308.  Then iterate over each series and number in the series to
		// find the smallest of all the numbers in the series and the largest of all the numbers in the series.  These will be the
		// default values for yAxisMin and yAxisMax that will be set in the plot settings dialog.
		
		
		yAxisMin = 1.79769E308;
		yAxisMax = -1.79769E308;
		
		Iterator it = seriesList.iterator();
		
		while(it.hasNext()) {
	
			Series1D series = (Series1D) it.next();

			// Select the value column
			JComboBox cb = series.getXAxisComboBox();
			String key = (String)cb.getSelectedItem();
			valueCol = mapColNameToCol.get(key);
			if (tableModel.getMinColumnValueAt(valueCol) < yAxisMin) {
				yAxisMin = tableModel.getMinColumnValueAt(valueCol);
			}
			if (tableModel.getMaxColumnValueAt(valueCol) > yAxisMax) {
				yAxisMax = tableModel.getMaxColumnValueAt(valueCol);
			}
		}

		// Show the updated min and max in the dialog pane
		yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
		yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));

		setYAxisMin();
		setYAxisMax();

	}
	
	
	//-------------------------------------------------------------------------------
    // Method to set the value column from the item selected in a value combo box
    //-----------------------------------------------------------------------------------
    private void setValueComboBox (JComboBox cb)
    {
	 	String key = (String)cb.getSelectedItem();
	
		// Unboxing throws NullPointerException if the selected name has no numeric-column entry.
		valueCol = mapColNameToCol.get(key);
    }



    //------------------------------------------------------------------------------
    // Method to create and show the plot settings window
    //------------------------------------------------------------------------------
    public void createAndShowGUI ()
    {
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		//Add content to the window.
        setOpaque (true);   // content panes must be opaque
        frame.setContentPane (this);                // "this" is a JPanel object

        // Dislpay the window
		frame.pack();
		// This fixed size replaces the size chosen by pack.
		frame.setSize (1100,600);
		
		// getLocationOnScreen throws IllegalComponentStateException unless thothPanel is showing.
		// The window opens 100 pixels right of and below it.
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100);
		frame.setLocation(pointOfFrame);

		frame.setVisible (true);
		// Enter activates Close Window.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();

	}	// end of method to create and show the plot settings window


	//---------------------------------------------------------------------
	// METHODS TO ALLOW OTHER CLASSES TO RUN VARIOUS METHODS ASSOCIATED WITH THIS CLASS
	//---------------------------------------------------------------------
	// GET THE FRAME OF THIS WINDOW
	public JFrame getFrame() {
		return(frame);
	}

	/**
	 * Joins the underscore-separated pieces, separated by a space. For example, "max_value"
	 * gives "max value".
	 */
	private static String strip(String s) {
		StringBuffer sb = new StringBuffer();
		RETokenizer tok = delimiters.tokenizer(s);
		while (tok.hasMore()) {
			sb.append( (String) tok.nextToken());
			if (tok.hasMore()) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
}	// end of class QueryResultsBoxAndWhiskerChart
