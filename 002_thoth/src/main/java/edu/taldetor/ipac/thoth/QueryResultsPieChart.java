/*
 * Builds a Swing panel of controls for drawing a pie chart from a query result table, and shows it
 * in its own frame through createAndShowGUI. The constructor reads row and column metadata from
 * the QueryDatabase and gives each row a slice color. It fills a label combo with every column and
 * a value combo with the normal numeric columns. Check boxes and sliders copy their values into
 * fields at once through the inner listeners, while text fields are parsed only when the chart is
 * drawn or settings are saved. actionPerformed routes the buttons: drawing builds a PieChart from
 * the current fields, and saving or loading goes through a GraphSettingsFileIO created on first
 * use and a GraphSettings property map.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartColor;

/**
 * Keeps every chart parameter twice: a final default, used at start-up, on unparsable text and as
 * the fallback for GraphSettings lookups, and a working field that the controls update.
 */
public class QueryResultsPieChart extends JPanel implements ActionListener {

	private final String plotMoniker = "pie";
	private final String propFilePrefix = "thoth.plot.pie";  //property name prefix
	private final String propFileTitle = "Properties of Pie Chart";
	/**
	 * Shared by all instances; row i takes entry i modulo the array length, so colors repeat once
	 * there are more rows than paints.
	 */
	private static final Paint[] paintSequence = ChartColor.createDefaultPaintArray();
	private final boolean DEBUG = false;
	private final boolean makePlot3DDefault = false;
	private final boolean showSliceLabelsDefault = true;
	private final int plotTitleFontSizeDefault = 36;
	private final int xPlotSizeDefault = 900;
	private final int yPlotSizeDefault = 700;
	private final int labelSizeDefault = 24;
	private final int startAngleDefault = 90;
	private final double explodePieSliceDefault = 0.0;
	private final String plotTitleDefault = "Plot title";
	private final int labelColIndexDefault = 0;          //default column to use for label column 
	private final int valueColIndexDefault = 0;          //default column to use for value column 
	private boolean makePlot3D;            //draw 3-D pie chart?
	private boolean showSliceLabels;       //show slice labels?
	private int numberOfRows;              //number of rows
	private int numberOfColumns;           //number of columns
	private int plotTitleFontSize;
	private int xPlotSize;                 //size of plot
	private int yPlotSize;
	private int labelColIndex;             //column for label data
	private int valueColIndex;             //column for value data
	private int labelSize;
	private int startAngle;
	private double explodePieSlice;
	private String plotTitle;              // plot title
	private String labelColNameDefault;
	private String valueColNameDefault;
	private String[] columnNames;
	private Color[] sliceColors;
	private JTextField plotTitleFontSizeTextField;
	private JTextField xPlotSizeTextField;
	private JTextField yPlotSizeTextField;
	private JTextField plotTitleTextField;
	private JTextField explodePieSliceTextField;
	private JCheckBox makePlot3DCheckBox;
	private JCheckBox showSliceLabelsCheckBox;
	private JTextField labelSizeTextField;
	private JComboBox labelComboBox;
	private JComboBox valueComboBox;
	/**
	 * Holds only normal numeric columns, the ones offered for slice values; combo events use it to
	 * turn a chosen name back into a zero-based column index.
	 */
	private Map<String, Integer> mapColNameToCol;              //map column name to column number
	/**
	 * Position of each numeric column name inside the value combo, which differs from the column
	 * index whenever a non-numeric or flagged column comes earlier.
	 */
	private Map<String, Integer> mapColNameToComboBoxIndex;
	/**
	 * Holds every column, for the label combo.
	 */
	private Map<String, Integer> mapColNameToCol2;              //map column name to column number
	/**
	 * Label combo position per name; because the counter k rises once per column, this position
	 * equals the column index.
	 */
	private Map<String, Integer> mapColNameToComboBoxIndex2;
	private JButton closeButton;
	private JSlider explodePieSliceSlider;
	private JSlider startAngleSlider;
	private QueryDatabase tableModel;
	private JFrame frame;
	private PieChart pieChart;
	private Thoth thoth;                             // parent Java class
	private ThothPanel thothPanel;                     // for positioning  panels
	private GraphSettingsFileIO graphSettingsFileIO = null; // property file input-output class

	public QueryResultsPieChart(Thoth t, QueryDatabase qd) {
		
		thoth = t;
		thothPanel = thoth.getThothPanel();
		tableModel = qd;
		
		// A value of -1 means nothing found yet; xFirst becomes the first column and yFirst the
		// first normal numeric column, and these become the starting label and value columns.
		int xFirst = -1;  
		int yFirst = -1;  
		String xFirstColumnName = null;  
		String yFirstColumnName = null;  

		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Plot Parameters"), 
				BorderFactory.createEmptyBorder(5,5,5,5)));

		JPanel buttonPanelData = new JPanel();	
		GridLayout buttonPanelDataLayout = new GridLayout(2, 2, 10, 10);
		buttonPanelData.setLayout(buttonPanelDataLayout);   
		buttonPanelData.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Data"), 
				BorderFactory.createEmptyBorder(5,5,5,5)));

		/****
		 * Create labels
		 */
		JLabel plotTitleLabel = new JLabel("Plot title:");
		plotTitle = plotTitleDefault;
		plotTitleTextField = new JTextField(plotTitle, 5);

		JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
		plotTitleFontSize = plotTitleFontSizeDefault;
		plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);

		/****
		 * Create check boxes.
		 * 
		 */
		CheckBoxHandler handler = new CheckBoxHandler();

		JLabel showSliceLabelsLabel = new JLabel("Include slice labels?");
		showSliceLabels = showSliceLabelsDefault;
		showSliceLabelsCheckBox = new JCheckBox("");
		showSliceLabelsCheckBox.addItemListener(handler);
		showSliceLabelsCheckBox.setToolTipText("Display slice labels on pie chart?");
		// The item listener is already attached, so moving the box from unselected to selected
		// fires itemStateChanged, which stores the same value back into showSliceLabels.
		if (showSliceLabels) {
			showSliceLabelsCheckBox.setSelected(true);
		}
		else {
			showSliceLabelsCheckBox.setSelected(false);
		}

		JLabel makePlot3DLabel = new JLabel("Make pie chart 3-D?");
		makePlot3D = makePlot3DDefault;
		makePlot3DCheckBox = new JCheckBox("");
		makePlot3DCheckBox.addItemListener(handler);
		makePlot3DCheckBox.setToolTipText("Cannot explode slices on 3-D pie chart.");
		if (makePlot3D) {
			makePlot3DCheckBox.setSelected(true);
		}
		else {
			makePlot3DCheckBox.setSelected(false);
		}


		JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
		xPlotSize = xPlotSizeDefault;
		xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);

		JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
		yPlotSize = yPlotSizeDefault;
		yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);

		JLabel labelSizeLabel = new JLabel("Slice-label font size:");
		labelSize = labelSizeDefault;
		labelSizeTextField = new JTextField(String.format("%d", labelSize), 5);
		labelSizeTextField.setToolTipText("Enter point size of label font.");
	

		JLabel explodePieSliceLabel = new JLabel("Explode pie-slice amount:");
		SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
		// Slider units are whole percent from 0 to 100; the starting 20 is replaced a few lines
		// below.
		explodePieSliceSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 20);
		explodePieSliceSlider.setToolTipText("Use this slider to set amount pie slices explode.  Zero means do not explode pie slices.");
		explodePieSliceSlider.addChangeListener(sliderChangeHandler);
		explodePieSliceSlider.setMajorTickSpacing(20);
		explodePieSliceSlider.setMinorTickSpacing(5);
		explodePieSliceSlider.setPaintTicks(true);
		explodePieSliceSlider.setPaintLabels(true);
		explodePieSlice = explodePieSliceDefault;
		// The change listener is attached first, so this setValue fires it and explodePieSlice is
		// recomputed from the slider: 100 * 0.0 gives 0, and 0 / 100.0 gives 0.0 again.
		explodePieSliceSlider.setValue((int) (100*explodePieSlice));
		
		JLabel startAngleLabel = new JLabel("Rotation angle (degrees):");
		startAngleSlider = new JSlider(JSlider.HORIZONTAL, 0, 360, 30);
		startAngleSlider.setToolTipText("Use this slider to rotate pie chart.");
		startAngleSlider.addChangeListener(sliderChangeHandler);
		startAngleSlider.setMajorTickSpacing(30);
		startAngleSlider.setMinorTickSpacing(10);
		startAngleSlider.setPaintTicks(true);
		startAngleSlider.setPaintLabels(true);
		startAngle = startAngleDefault;
		// Likewise moves the slider from its starting 30 to 90, and the listener stores 90 into
		// startAngle.
		startAngleSlider.setValue(startAngle);
		
		/****
		 * Create button panel.
		 * 
		 */
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();

		buttonPanel.setLayout(gridbag2);

		c2.ipadx = 5;
		c2.ipady = 5;
		c2.insets = new Insets(5, 5, 5, 5);

		// Rows 0 to 8 of column 0 hold the text labels, each left-aligned and not stretched; the
		// matching control sits in the same row of column 1.
		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 0;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(plotTitleLabel, c2);
		buttonPanel.add(plotTitleLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 1;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(plotTitleFontSizeLabel, c2);
		buttonPanel.add(plotTitleFontSizeLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 2;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(showSliceLabelsLabel, c2);
		buttonPanel.add(showSliceLabelsLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 3;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(makePlot3DLabel, c2);
		buttonPanel.add(makePlot3DLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 4;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(xPlotSizeLabel, c2);
		buttonPanel.add(xPlotSizeLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 5;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(yPlotSizeLabel, c2);
		buttonPanel.add(yPlotSizeLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 6;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(labelSizeLabel, c2);
		buttonPanel.add(labelSizeLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 7;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(explodePieSliceLabel, c2);
		buttonPanel.add(explodePieSliceLabel);

		c2.fill = GridBagConstraints.NONE; //reset to default
		c2.gridx = 0;       //first column
		c2.gridy = 8;
		c2.gridwidth = 1;   //1 column wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.LINE_START;
		gridbag2.setConstraints(startAngleLabel, c2);
		buttonPanel.add(startAngleLabel);

		// Controls span two grid columns and carry weightx 100 against the labels' 1.0, so nearly
		// all extra panel width goes to the text fields and sliders.
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 0;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(plotTitleTextField, c2);
		buttonPanel.add(plotTitleTextField);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 1;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(plotTitleFontSizeTextField, c2);
		buttonPanel.add(plotTitleFontSizeTextField);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 2;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(showSliceLabelsCheckBox, c2);
		buttonPanel.add(showSliceLabelsCheckBox);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 3;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(makePlot3DCheckBox, c2);
		buttonPanel.add(makePlot3DCheckBox);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 4;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(xPlotSizeTextField, c2);
		buttonPanel.add(xPlotSizeTextField);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 5;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(yPlotSizeTextField, c2);
		buttonPanel.add(yPlotSizeTextField);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 6;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(labelSizeTextField, c2);
		buttonPanel.add(labelSizeTextField);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 7;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(explodePieSliceSlider, c2);
		buttonPanel.add(explodePieSliceSlider);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;       //second column
		c2.gridy = 8;
		c2.gridwidth = 2;   //2 columns wide
		c2.gridheight = 1;  //1 row high
		c2.weightx = 100.0;
		c2.weighty = 1.0;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(startAngleSlider, c2);
		buttonPanel.add(startAngleSlider);
		
		/****
		 * Create combo boxes
		 */		
		numberOfRows = tableModel.getRowCount();
		// numberOfRows fixes the slice count for the life of this panel; sliceColors, saving and
		// loading all iterate over this many rows.
		System.out.printf("Number slices = %d\n", numberOfRows);
    // The cast to Color relies on each entry of the default paint array being a Color.
    sliceColors = new Color[numberOfRows];
    for (int i = 0; i < numberOfRows; i++) {
    	int index = i % paintSequence.length;
    	sliceColors[i] = (Color) paintSequence[index];
    }
		
		columnNames = tableModel.getColumnNames();
		int[] columnTypes = tableModel.getColumnTypes(); //codes describing column types: numeric
		int[] columnFlags = tableModel.getColumnFlags(); //0 = normal columns
		numberOfColumns = tableModel.getColumnCount();
		mapColNameToCol = new Hashtable<String, Integer>();
		mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
		mapColNameToCol2 = new Hashtable<String, Integer>();
		mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>();
		
		int j = 0;   // index to combobox.
		int k = 0;
		// For example, columns name (text), mass (numeric), f (numeric but flagged) and size
		// (numeric) give label combo indices 0 to 3, and value combo entries mass at 0 and size at
		// 1, mapped to columns 1 and 3; yFirst becomes 1.
		for (int i = 0; i < numberOfColumns; i++) {
			int columnType = columnTypes[i];
              //  labels combo
			mapColNameToComboBoxIndex2.put(columnNames[i], k);
			mapColNameToCol2.put(columnNames[i], i);
			if (xFirst == -1) {
				xFirst = i;
				xFirstColumnName = columnNames[i];
			}
			k++;
              //  values combo

			if (columnFlags[i] == 0) {    // zero means normal column

				// The numeric test takes a one-based column number, while i and the column arrays
				// are zero-based.
				if (tableModel.isColumnTypeNumerical(i + 1)) {  //note column numbering different
					mapColNameToComboBoxIndex.put(columnNames[i], j);        //index is combo-box index
					mapColNameToCol.put(columnNames[i], i);                  //get index to column using column name
					if (yFirst == -1) {
						yFirst = i;
						yFirstColumnName = columnNames[i];
					}
					j++;
				}

			}
		}

		int numIndices = j;             //number of numeric columns
		int numIndices2 = k;            //all columns
		// Each array is filled by placing every name at its recorded combo index, so the combo
		// shows columns in table order; if two columns share a name, the later one's indices
		// replace the earlier, leaving the earlier slot null.
		String[] labelComboBoxItems = new String[numIndices2];      //list of all column names
		Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();
		for (String key: keys2) {
			labelComboBoxItems[mapColNameToComboBoxIndex2.get(key)] = key;
		}
		String[] valueComboBoxItems = new String[numIndices];      //list of all numeric column names
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
		for (String key: keys) {
			valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
		}

		labelColIndex = xFirst;
		valueColIndex = yFirst;

		System.out.printf("numIndices, numIndices2, valueColIndex = %d, %d, %d\n", numIndices, numIndices2, valueColIndex);

                //   Labels:
		labelComboBox = new JComboBox(labelComboBoxItems);
		labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
		// The action listener is attached only after this selection, so the initial choice does
		// not reach actionPerformed; the same holds for the value combo.
		labelComboBox.setSelectedIndex(labelColIndex);
		labelComboBox.addActionListener(this);

                //   values:		
		valueComboBox = new JComboBox(valueComboBoxItems);
		valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
		// The value combo is indexed by its own position, so the column index is first turned into
		// a name and then into that position.
		valueComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(columnNames[valueColIndex]));
		valueComboBox.addActionListener(this);

		JLabel labelsLabel = new JLabel("Labels:");
		buttonPanelData.add(labelsLabel);
		buttonPanelData.add(labelComboBox);

		JLabel valuesLabel = new JLabel("Values:");
		buttonPanelData.add(valuesLabel);
		buttonPanelData.add(valueComboBox);

		labelColNameDefault = xFirstColumnName;
		valueColNameDefault = yFirstColumnName;
		
		
		/****
		 * Create button panel for 2nd row.
		 * 
		 */
		JPanel buttonPanel2 = new JPanel();
		GridLayout buttonPanelLayout2 = new GridLayout(1, 4, 10, 10);
		buttonPanel2.setLayout(buttonPanelLayout2);

		JButton saveSettingsButton = new JButton("Save Settings");
		// "saveSettings" refers to command named in actionPerformed().
		saveSettingsButton.setActionCommand("saveSettings");
		saveSettingsButton.addActionListener(this);

		buttonPanel2.add(saveSettingsButton);

		JButton loadSettingsButton = new JButton("Load Settings");
		// "loadSettings" refers to command named in actionPerformed().
		loadSettingsButton.setActionCommand("loadSettings");
		loadSettingsButton.addActionListener(this);

		buttonPanel2.add(loadSettingsButton);

		JButton pieChartButton = new JButton("Pie Chart");
		pieChartButton.setActionCommand("showPieChart");
		pieChartButton.addActionListener(this);
		buttonPanel2.add(pieChartButton);	   		

		closeButton = new JButton("Close Window");
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);
		buttonPanel2.add(closeButton);	

		/****
		 * Set layout for this JPanel.
		 */
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// The outer grid stacks three blocks in column 0: the data combos in rows 0 to 1, the
		// parameter panel in rows 2 to 7, and the button row in row 8.
		setLayout(gridbag);

		c.ipadx = 5;
		c.ipady = 5;
		c.insets = new Insets(10, 10, 10, 10);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;       //zeroth column
		c.gridy = 0;       //zeroth row
		c.gridwidth = 1;   //1 column wide
		c.gridheight = 2;  //2 rows high
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(buttonPanelData, c);
		add(buttonPanelData);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;       //zeroth column
		c.gridy = 2;
		c.gridwidth = 1;   //1 column wide
		c.gridheight = 6;  //6 rows high
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(buttonPanel, c);
		add(buttonPanel);


		c.fill = GridBagConstraints.NONE; //reset to default
		c.gridx = 0;       //zeroth column
		c.gridy = 8;
		c.gridwidth = 1;   //1 column wide
		c.gridheight = 1;  //1 row high
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(buttonPanel2, c);
		add(buttonPanel2);

		/****
		 * Create window.
		 *  
		 */
		frame = new JFrame("Pie Chart of Query Results");

	}	                                                             //end constructor


	/**
	 * The index i must lie between 0 and numberOfRows - 1, since sliceColors was sized once from
	 * the row count.
	 */
	public void setSliceColor(int i, Color c) {
		sliceColors[i] = c;
	}
	
	/**
	 * Requires graphSettingsFileIO to be set, which actionPerformed does before calling; every
	 * value read falls back to its default when the GraphSettings lookup supplies it.
	 */
	private void loadSettings() {
		/****
		 *  Read saved graph settings.
		 */
		
		Properties properties = graphSettingsFileIO.readSettings();

		GraphSettings graphSettings = new GraphSettings(properties);                           //create new GraphSettings as needed

		plotTitle 	= graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
		plotTitleFontSize 	= graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize	= graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
		yPlotSize	= graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
		showSliceLabels = graphSettings.getGraphSetting("showSliceLabels", showSliceLabelsDefault);
		makePlot3D = graphSettings.getGraphSetting("makePlot3D", makePlot3DDefault);
		labelSize = graphSettings.getGraphSetting("labelSize", labelSizeDefault);
		explodePieSlice = graphSettings.getGraphSetting("explodePieSlice", explodePieSliceDefault);
		startAngle = graphSettings.getGraphSetting("startAngle", startAngleDefault);
		// Saved as a column index, which is also the label combo index. One outside this table's
		// column count falls back to the default.
		labelColIndex = graphSettings.getGraphSetting("labelColIndex", labelColIndexDefault);
		// The label combo holds every column in order, so its item count is the valid range of
		// column indices.
		if (labelColIndex < 0 || labelColIndex >= labelComboBox.getItemCount()) {
			labelColIndex = labelColIndexDefault;
		}
		// A saved index that is not a normal numeric column of the current table is ignored, and
		// the current value column is kept.
		int savedValueColIndex = graphSettings.getGraphSetting("valueColIndex", valueColIndexDefault);
		if (savedValueColIndex >= 0 && savedValueColIndex < columnNames.length
				&& mapColNameToComboBoxIndex.get(columnNames[savedValueColIndex]) != null) {
			valueColIndex = savedValueColIndex;
		}

		plotTitleTextField.setText(plotTitle);
		plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
		xPlotSizeTextField.setText(String.format("%d", xPlotSize));
		yPlotSizeTextField.setText(String.format("%d", yPlotSize));
		showSliceLabelsCheckBox.setSelected(showSliceLabels);
		makePlot3DCheckBox.setSelected(makePlot3D);
		labelSizeTextField.setText(String.format("%d", labelSize));
		// Setting the slider fires its listener, which recomputes explodePieSlice from the rounded
		// whole percent. For example, a saved 0.257 becomes 0.26.
		explodePieSliceSlider.setValue((int) Math.round(100*explodePieSlice));
		startAngleSlider.setValue(startAngle);
		labelComboBox.setSelectedIndex(labelColIndex);
		// valueColIndex here is either the value it had before loading or a saved index just
		// checked against the numeric map, so the lookup finds a combo position.
		valueComboBox.setSelectedIndex(mapColNameToComboBoxIndex.get(columnNames[valueColIndex]));

		// Slice colors come last because they depend on the raw properties as well as on the
		// GraphSettings wrapper.
		unpackSliceAttributes(properties, graphSettings);
	}
	
	/**
	 * Reads sliceColor1, sliceColor2 and so on for as many rows as this table has, stopping at the
	 * first missing key; rows past that point, or past a shorter saved file, keep their current
	 * colors.
	 */
	public void unpackSliceAttributes(Properties properties, GraphSettings graphSettings) {
		String counterString = "";
		for (int i = 0; i < numberOfRows;i++) {
			counterString = "" + (i+1);
			if (properties.getProperty("sliceColor" + counterString) == null) {
				break;
			}
			// The current color's RGB is the fallback; the single-int Color constructor keeps only
			// the red, green and blue bits, so any alpha is lost.
			int rgb = graphSettings.getGraphSetting("sliceColor" + counterString, sliceColors[i].getRGB());
      sliceColors[i] = new Color(rgb);
		}
	}
	
	
	/**
	 * Requires graphSettingsFileIO to be set. Check-box and slider values are already in their
	 * fields, but text-field values are parsed only by the setters called first, so without them
	 * the previous values would be written.
	 */
	private void saveSettings() {
		/****
		 * Get settings from TextFields.
		 */

		setPlotTitleFontSize();
		setXPlotSize();
		setYPlotSize();
		setPlotTitle();
		setLabelSize();         //fetch new value		

		/****
		 * Save graph settings.
		 */
		GraphSettings graphSettings = new GraphSettings();                           //create new GraphSettings as needed
		graphSettings.setGraphSetting("plotTitle", plotTitle);
		graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
		graphSettings.setGraphSetting("xPlotSize", xPlotSize);
		graphSettings.setGraphSetting("yPlotSize", yPlotSize);
		graphSettings.setGraphSetting("showSliceLabels", showSliceLabels);
		graphSettings.setGraphSetting("makePlot3D", makePlot3D);
		graphSettings.setGraphSetting("labelSize", labelSize);
		graphSettings.setGraphSetting("explodePieSlice", explodePieSlice);
		graphSettings.setGraphSetting("startAngle", startAngle);
		graphSettings.setGraphSetting("labelColIndex", labelColIndex);
		graphSettings.setGraphSetting("valueColIndex", valueColIndex);

		// One key per row, numbered from 1, so a table with 3 rows writes sliceColor1, sliceColor2
		// and sliceColor3; loadSettings reads the same names.
		String counterString = "";
		for (int i = 0; i < numberOfRows;i++) {
			counterString = "" + (i+1);
			String sliceColorPropertyName = "sliceColor" + counterString;
	    graphSettings.setGraphSetting(sliceColorPropertyName, sliceColors[i].getRGB());	  
		}
		
		/****
		 * Write settings to file.
		 */
		Properties properties = graphSettings.getProperties();
		graphSettingsFileIO.writeSettings(properties);

	}
	
	/**
	 * Parses the field with Integer.valueOf, so text such as "" or " 36" with a space fails and
	 * the size falls back to 36; null text is caught by the outer handler.
	 */
	private void setPlotTitleFontSize() {
		try {
			String s = plotTitleFontSizeTextField.getText();
			try {
				plotTitleFontSize = Integer.valueOf(s);  //integer
			}
			catch (NumberFormatException nfException) {
				plotTitleFontSize = plotTitleFontSizeDefault;
			}
		}
		catch (NullPointerException npException) {
			plotTitleFontSize = plotTitleFontSizeDefault;
		}
	}	
	
	/**
	 * Same parse-or-default rule as the title font size, with no range check, so zero or negative
	 * sizes pass through.
	 */
	private void setXPlotSize() {
		try {
			String s = xPlotSizeTextField.getText();
			try {
				xPlotSize = Integer.valueOf(s);  //integer
			}
			catch (NumberFormatException nfException) {
				xPlotSize = xPlotSizeDefault;
			}
		}
		catch (NullPointerException npException) {
			xPlotSize = xPlotSizeDefault;
		}
	}	
	private void setYPlotSize() {
		try {
			String s = yPlotSizeTextField.getText();
			try {
				yPlotSize = Integer.valueOf(s);  //integer
			}
			catch (NumberFormatException nfException) {
				yPlotSize = yPlotSizeDefault;
			}
		}
		catch (NullPointerException npException) {
			yPlotSize = yPlotSizeDefault;
		}
	}	
	/**
	 * Takes the text as typed, with no trimming and no default for an empty title.
	 */
	private void setPlotTitle() {
		plotTitle = plotTitleTextField.getText();
	}
	private void setLabelSize() {
		try {
			String s = labelSizeTextField.getText();
			try {
				labelSize = Integer.valueOf(s);  //integer
			}
			catch (NumberFormatException nfException) {
				labelSize = labelSizeDefault;
			}
		}
		catch (NullPointerException npException) {
			labelSize = labelSizeDefault;
		}
		
		// After parsing, a size outside 0 to 100 also falls back, so "150" becomes 24.
		if (labelSize < 0 || labelSize > 100) {
			labelSize = labelSizeDefault;
		}
	}	

	/**
	 * Dispatches on the action command: combo changes update the chosen column, and the four
	 * buttons draw the chart, load or save settings, or close the window.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		if (evt.getActionCommand().equals("comboBoxChanged")) {   // choice from comboBox
			String s = evt.getActionCommand();                           //get action command

			JComboBox cb = (JComboBox)evt.getSource();
			// Both combos send the same command, so the accessible description set in the
			// constructor tells them apart.
			s = cb.getAccessibleContext().getAccessibleDescription();

			if (s.equals("labelComboBox")) {                                //get label column
				String key = (String)cb.getSelectedItem();
				// The label combo lists every column, so the name maps straight to its column
				// index.
				labelColIndex = mapColNameToCol2.get(key);          //convert column name to column index			
				System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, labelColIndex);
			}
			if (s.equals("valueComboBox")) {                                //get value column
				String key = (String)cb.getSelectedItem();
				// The value combo lists only numeric normal columns, so this map holds every name
				// it can offer.
				valueColIndex = mapColNameToCol.get(key);          //convert column name to column index			
				System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, valueColIndex);
			}

		}

		else if (evt.getActionCommand().equals("showPieChart")) {
			// Text fields are parsed here because nothing else copies them into fields before the
			// chart is built.
			setPlotTitleFontSize();
			setXPlotSize();
			setYPlotSize();
			setPlotTitle();
			setLabelSize();       //fetch new value					
			// Label names and values are fetched from the table at click time using the current
			// column indices, and the sliceColors array itself is passed along.
			pieChart = new PieChart(this, thoth, plotTitle, plotTitleFontSize, xPlotSize, yPlotSize, labelSize, 
					explodePieSlice,
					 tableModel.getColumnNamesAt(labelColIndex, valueColIndex), 
					 tableModel.getColumnValuesAt(valueColIndex), 
					 makePlot3D, showSliceLabels, startAngle, sliceColors); 
            // The chart is built now but its window is shown later on the event thread; each click
            // replaces pieChart, so only the latest chart is disposed on close.
            javax.swing.SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							/** Draw pie chart in its own frame. */
							pieChart.createAndShowGUI();
						}});
		}

		else if (evt.getActionCommand().equals("loadSettings")) {

			// Created on first load or save and then reused for both, with this panel's frame as
			// the owner of its file dialogs.
			if (graphSettingsFileIO == null) {
				graphSettingsFileIO  = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
			}
			loadSettings();

		}
		else if (evt.getActionCommand().equals("saveSettings")) {
			if (graphSettingsFileIO == null) {
				graphSettingsFileIO  = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
			}
			saveSettings();

		}		
		else if (evt.getActionCommand().equals("close")) {
			// Disposes the latest pie chart with this window, so a drawn chart does not outlive
			// its control panel.
			frame.setVisible(false);    //frame disappears
			if (pieChart != null) pieChart.dispose();
			frame.dispose();            //frame and all frame window resources are deleted
		}
	}
	
	/** Event handler for check boxes. */
	private class CheckBoxHandler implements ItemListener {
		/** Handle whenever check box state changes. */
		public void itemStateChanged(ItemEvent event) {
			// One handler serves both check boxes, so the event source picks which field to
			// update.
			if (event.getSource() == makePlot3DCheckBox) {
				boolean val = makePlot3DCheckBox.isSelected(); //true => selected
				setMakePlot3DCheckBox(val);
			}
			else if (event.getSource() == showSliceLabelsCheckBox) {
				boolean val = showSliceLabelsCheckBox.isSelected(); //true => selected
				setShowSliceLabelsCheckBox(val);
			}
		}
		
	}

	private void setShowSliceLabelsCheckBox(boolean val) {
		showSliceLabels = val;
	}
	
	private void setMakePlot3DCheckBox(boolean val) {
		makePlot3D = val;
	}
	
	/**
	 * Stores slider values only when the user releases the knob; programmatic setValue calls
	 * report not adjusting, so they update the fields at once.
	 */
	private class SliderChangeHandler implements ChangeListener {
	    /** Handle change in slider value. */
	    public void stateChanged(ChangeEvent event) {
	      JSlider source = (JSlider) event.getSource();
	      if (source == startAngleSlider) {        //start angle
	        if (!source.getValueIsAdjusting()) {
	          startAngle = source.getValue();	
	        }
	      }
	      else if (source == explodePieSliceSlider) {        //explode slice value
		        if (!source.getValueIsAdjusting()) {
		        	// The slider's whole percent becomes a fraction, so 35 gives 0.35.
		        	explodePieSlice = ((double) source.getValue())/100.0;	
		        }
		}
	      }
	}

	/**
	 * Installs this panel as the frame's content, shows it offset from the main window and makes
	 * Close the default button.
	 */
	public void createAndShowGUI() {

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		//Create and set up the content pane.
		this.setOpaque(true); //content panes must be opaque
		frame.setContentPane(this);

		//Display the window.
		frame.pack();
		// The fixed 800 by 650 size replaces the packed size.
		frame.setSize(800, 650);  //width, height

		//offset window from the main window
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
		frame.setLocation(pointOfFrame);

		frame.setVisible(true);


		// The default button responds to Enter, so pressing Enter closes this window.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();

	}

	/**
	 * Returns the frame built in the constructor, whether or not it has been shown yet.
	 */
	public JFrame getFrame() {
		return frame;
	}
}
