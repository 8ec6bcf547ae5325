/*
 * Builds a Swing panel, shown in its own frame, that computes descriptive statistics over the
 * numerical columns of one QueryDatabase table model. The constructor assembles sub-panels in a
 * fixed order: the single-column panel fills the column-name maps and the selected statistics
 * column, and the correlation and binned panels then read that state. After that, actionPerformed
 * is the single entry point. Combo-box changes refresh the quick-look table, the system clipboard
 * and the correlation value. The buttons build derived tables (general statistics, binned
 * statistics, pairwise correlations) as new QueryDatabase models and pass them to ThothPanel for
 * display.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class QueryResultsStatistics extends JPanel implements ActionListener {
	private final boolean DEBUG = true;
	private final String[] statisticLabels = ThothParameters.statisticLabels;
	/**
	 * Combo-box position selected at start; always 0, the first numerical column in table order.
	 */
	private int statDataColIndexDefault;
	/**
	 * Zero-based table column of the selected statistics name, looked up through mapColNameToCol.
	 * This is the value computeStatistics, computeCorrelation and computeBinnedStatisticsTable
	 * read.
	 */
	private int statDataColIndex;
	private int binDataColIndexDefault;
	private int binDataColIndex;
	private int correlDataColIndexDefault;
	private int correlDataColIndex;
	/**
	 * Filled by determineColumnTypes and determineColumnFlags during computeStatisticsTable and
	 * handed to the new table model; one entry per statistic label.
	 */
	private int[] newColumnTypes;
	private int[] newColumnFlags;
	/**
	 * Fallbacks used when a bin or clipping text field does not parse as a double.
	 */
	private double binStartDefault, binEndDefault, binWidthDefault, lowerLimitDefault, upperLimitDefault;
	/**
	 * Values parsed from the text fields only when the binned-statistics button is pressed, then
	 * passed unchanged to BinnedStatistics.
	 */
	private double binStart, binEnd, binWidth, lowerLimit, upperLimit;
	/**
	 * Result of the most recent computeCorrelation call; NaN until the correlation panel runs it
	 * for the first time.
	 */
	private double rvalue = Double.NaN;
	private String statDataColumnName, binDataColumnName, correlDataColumnName;
	private JComboBox statDataColComboBox, binDataColComboBox, correlDataColComboBox;
	/**
	 * Both maps hold the same keys, one per numerical column with flag 0. The first gives the
	 * zero-based table column and the second gives the position in each of the three combo boxes,
	 * so all combos list the same names in table order.
	 */
	private Map<String,Integer> mapColNameToCol, mapColNameToComboBoxIndex;
	/**
	 * Rows of the table most recently built by computeStatisticsTable; determineColumnTypes reads
	 * and rewrites them in place.
	 */
	private Vector<Object[]> tableDataRows;
	private JButton statisticsTableButton, binnedStatisticsTableButton, correlationTableButton, closeButton;
	private JTextField binStartTextField, binEndTextField, binWidthTextField, lowerLimitTextField, upperLimitTextField;
	private JLabel correlDataNamesLabel, correlDataResultLabel;
	private JFrame frame;
	private JTable quickLookTable;
	private StatisticsTableModel quickLookTableModel;
	/**
	 * Source table for every statistic here; all column indices stored in this class are
	 * zero-based positions in this model.
	 */
	private QueryDatabase tableModel;
	private Thoth thoth;
	private ThothPanel thothPanel;

	/**
	 * The order of the panel-building calls matters. createSingleColumnStatisticsPanel must run
	 * first, because it builds the name maps and sets statDataColIndex and statDataColumnName.
	 * createCorrelPanel reads those to compute its initial correlation, and swapping the two would
	 * leave the maps null.
	 */
	public QueryResultsStatistics(Thoth t, QueryDatabase tm) {
		thoth = t;
		thothPanel = thoth.getThothPanel();		
		tableModel = tm;
		// create close button for data statistics
		closeButton = new JButton("Close Window");
		closeButton.setActionCommand("close"); // used in actionPerformed()
		closeButton.addActionListener(this);

		// create panels which contain components
		JPanel singleColumnStatisticsPanel = createSingleColumnStatisticsPanel();
		// Relies on the maps and selected statistics column set by the previous call.
		JPanel correlPanel = createCorrelPanel();
		JPanel statisticsTablePanel = createStatisticsTablePanel();
		JPanel correlationTablePanel = createCorrelationTablePanel();

		// use gridbag layout for overall frame
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// create overall panel
		setLayout(gridbag);
		c.ipadx = 5; // internal left and right padding
		c.ipady = 5; // internal top and bottom padding
		c.insets = new Insets(10, 10, 10, 10); // external padding

		// add single-column statistics panel
		c.fill=GridBagConstraints.HORIZONTAL; // horizontal fill only
		// Grid row 0 holds the single-column panel across both columns, row 1 the correlation
		// panel, row 2 the two table-generation panels side by side, and row 3 the close button.
		c.gridx=0; c.gridy=0; c.gridwidth=2; c.gridheight=1; // span panels over two columns
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(singleColumnStatisticsPanel, c);
		add(singleColumnStatisticsPanel);

		// add correlation panel
		c.fill=GridBagConstraints.HORIZONTAL; // horizontal fill only
		c.gridx=0; c.gridy=1; c.gridwidth=2; c.gridheight=1; // span panels over two columns
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(correlPanel, c);
		add(correlPanel);

		// add statistics-table panel
		c.fill=GridBagConstraints.HORIZONTAL; // horizontal fill only
		// The two table-generation panels share grid row 2, each taking one column, so they split
		// the width in half.
		c.gridx=0; c.gridy=2;
		c.gridwidth=1; c.gridheight=1; // fill only one grid, horizontally
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(statisticsTablePanel, c);
		add(statisticsTablePanel);

		// add correlation-table panel
		c.fill=GridBagConstraints.HORIZONTAL; // horizontal fill only
		c.gridx=1; c.gridy=2;
		c.gridwidth=1; c.gridheight=1; // fill only one grid, horizontally
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(correlationTablePanel, c);
		add(correlationTablePanel);

		// add close button
		c.fill=GridBagConstraints.NONE; // don't fill any space
		c.gridx=0; c.gridy=3; c.gridwidth=2; c.gridheight=1; // span panels over two columns
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(closeButton, c);
		add(closeButton);

		// create the frame to surround the overall panel
		frame = new JFrame("Column Data Statistics");
	}

	/**
	 * Button panel whose action command "correlationTable" makes actionPerformed call
	 * computeCorrelationTable.
	 */
	private JPanel createCorrelationTablePanel() {
		correlationTableButton = new JButton("Generate Column-Correlation Table");
		correlationTableButton.setToolTipText("Compute correlation table for all combinations of numerical columns in currently selected Thoth table.");
		correlationTableButton.setActionCommand("correlationTable"); // used in actionPerformed()
		correlationTableButton.addActionListener(this);

		JPanel correlationTablePanel = new JPanel();
		correlationTablePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Column-Correlation Table for All Combinations of Numerical Columns"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));		
		GridLayout correlationTablePanelLayout = new GridLayout(2,1,10,10); // (rows,cols,hgap,vgap)
		correlationTablePanel.setLayout(correlationTablePanelLayout);
		// The label states the same exclusion rule that computeCorrelationTable applies with
		// equals("rownum") and endsWith("id").
		JLabel correlationTableLabel = new JLabel("Excludes \"rownum\" column and all column names ending with \"id\".");
		correlationTablePanel.add(correlationTableLabel);
		correlationTablePanel.add(correlationTableButton);
		return correlationTablePanel;
	}

	/**
	 * Button panel whose action command "statisticsTable" is handled by delegating to
	 * thothPanel.makeStatisticsTable. That path can call back into the public
	 * computeStatisticsTable with a model to fill.
	 */
	private JPanel createStatisticsTablePanel() {
		statisticsTableButton = new JButton("Generate General Statistics Table");
		statisticsTableButton.setToolTipText("Compute statistics table for all numerical columns in currently selected Thoth table.");
		statisticsTableButton.setActionCommand("statisticsTable"); // used in actionPerformed()
		statisticsTableButton.addActionListener(this);

		JPanel statisticsTablePanel = new JPanel();
		statisticsTablePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Statistics Table for General Use (and Box-and-Whisker Chart)"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));		
		GridLayout statisticsTablePanelLayout = new GridLayout(2,1,10,10); // (rows,cols,hgap,vgap)
		statisticsTablePanel.setLayout(statisticsTablePanelLayout);
		JLabel statisticsTableLabel = new JLabel("Compute statistics table for all numerical columns.");
		statisticsTablePanel.add(statisticsTableLabel);
		statisticsTablePanel.add(statisticsTableButton);
		return statisticsTablePanel;
	}

	/**
	 * Builds the statistics-column selector and the quick-look table, and fills the name maps used
	 * by every other panel and computation. It also registers tableModel with thothPanel, loads
	 * statistics for the first numerical column, copies them to the clipboard, and nests the
	 * binned-statistics panel. It needs at least one numerical column with flag 0: with none, the
	 * combo box is empty and selecting index 0 on it throws.
	 */
	private JPanel createSingleColumnStatisticsPanel() {
		int iFirst = -1;
		String firstColumnName = null;

		//  create quickLookTable for display in scrollPane
		quickLookTableModel = new StatisticsTableModel(statisticLabels.length);
		// The model is created with statisticLabels.length rows. Column 0 gets the labels below
		// and column 1 gets the values of the selected data column.
		quickLookTable = new JTable(quickLookTableModel);
		JScrollPane scrollPane = new JScrollPane(quickLookTable,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(new Dimension(400, 250));
		scrollPane.setPreferredSize(new Dimension(400, 250));
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Quick Look (Automatically Copied to System Clipboard)"),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	
		// create separate panel used to hold various buttons
		JPanel buttonPanel = new JPanel();
		GridLayout buttonPanelLayout = new GridLayout(2,1,10,10); // (rows,cols,hgap,vgap)
		buttonPanel.setLayout(buttonPanelLayout);

		// add combobox to select data column for statistical calculations
		int thothIndex = tableModel.getThothIndex();
		// Hands the same table model to thothPanel, whose makeStatisticsTable path works on the
		// table being examined here.
		thothPanel.setTableModelForStatistics(tableModel);
		JLabel label1 = new JLabel("For statistical calculations, select data column in current table (Thoth" + thothIndex + "):");
		buttonPanel.add(label1);
		String[] columnNames = tableModel.getColumnNames();
		int[] columnTypes = tableModel.getColumnTypes();
		int[] columnFlags = tableModel.getColumnFlags();
		int numberOfColumns = tableModel.getColumnCount();
		mapColNameToCol = new Hashtable<String, Integer>(); // maps column name to column number
		mapColNameToComboBoxIndex = new Hashtable<String, Integer>(); // maps column name to index to comboBoxItems[]
		// j counts accepted columns and becomes each name's combo position. With columns [name,
		// ra, dec], where name is non-numerical, ra gets position 0 and table column 1.
		int j = 0;
		for (int i = 0; i < numberOfColumns; ++i) {          // column number 1 corresponds to index i = 0
			int columnType = columnTypes[i];
			System.out.printf("j, i, columnName, columnType, columnFlag = %d, %d, %s, %d, %d\n", 
                       j, i, columnNames[i], columnType, columnFlags[i]);
			// Only columns whose flag is 0 and whose type is numerical are offered.
			// isColumnTypeNumerical takes a one-based column number, hence i+1.
			if (columnFlags[i] == 0) {
				if (tableModel.isColumnTypeNumerical(i+1)) {
					mapColNameToComboBoxIndex.put(columnNames[i], j);
					mapColNameToCol.put(columnNames[i], i);
					if (iFirst == -1) {
						iFirst = i;
						firstColumnName = columnNames[i];
					}
					++j;
				}
			}
		}
		int numIndices = j;
		// Array sized by the count of accepted columns rather than keys.size(), indexed by combo
		// position.
		String[] statDataColComboBoxItems = new String[numIndices]; // holds column names for combo box
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
		// Hashtable key order is unspecified. Each name is written at its own stored position, so
		// the combo order still follows table column order.
		for (String key : keys) {
			statDataColComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
		}
		statDataColIndexDefault = 0;
		statDataColIndex = statDataColIndexDefault;
		statDataColComboBox = new JComboBox(statDataColComboBoxItems);
		statDataColComboBox.getAccessibleContext().setAccessibleDescription("statDataColComboBox"); // used in actionPerformed()
		statDataColComboBox.setSelectedIndex(statDataColIndex);
		// The listener is attached after the initial selection, so choosing the default does not
		// reach actionPerformed. Its statistics-column branch updates correlation widgets that do
		// not exist yet at this point.
		statDataColComboBox.addActionListener(this);
		statDataColumnName = (String) statDataColComboBox.getSelectedItem();
		// The index used from here on is the table column of the selected name, not the combo
		// position; they differ when a non-numerical column comes first.
		statDataColIndex = mapColNameToCol.get(statDataColumnName);
		buttonPanel.add(statDataColComboBox);

		// load labels into quickLookTable
		for (int i = 0; i < statisticLabels.length; ++i) {
			// Labels go into column 0 once. Later refreshes only overwrite column 1.
			quickLookTableModel.setValueAt(statisticLabels[i], i, 0);
		}
		// fill quickLookTable with statistics of first numerical data column
		computeStatisticsAndLoadStatisticsTableModel(iFirst, firstColumnName);
		// The clipboard is refreshed after every quick-look reload, so it always holds the text of
		// the column currently shown.
		clipboardStatistics();

		// create panel for calculation of statistics binned according to independant data column
		JPanel binnedStatisticsPanel = createBinnedStaticsPanel();

		// create single-column-statistics panel to hold buttonPanel, quickLookPanel and binnedStatisticsPanel
		JPanel singleColumnStatisticsPanel = new JPanel();
		singleColumnStatisticsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Single-Data-Column Statistics"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		singleColumnStatisticsPanel.setLayout(gridbag);

		// set panel parameters
		c.ipadx = 5; // internal left and right padding
		c.ipady = 5; // internal top and bottom padding
		c.insets = new Insets(10,10,10,10); // external padding

		// add first button panel
		c.fill=GridBagConstraints.HORIZONTAL; // horizontal fill only
		// Four grid columns let the selector row span both the quick-look pane (columns 0 to 1)
		// and the binned panel (columns 2 to 3) below it.
		c.gridx=0; c.gridy=0; c.gridwidth=4; c.gridheight=1; // span panels over if necessary multiple columns to fill out panel
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(buttonPanel, c);
		singleColumnStatisticsPanel.add(buttonPanel);

		// add quickLookTableScrollPane
		c.fill=GridBagConstraints.BOTH; // both horizontal and vertical fill allowed
		c.gridx=0; c.gridy=1; c.gridwidth=2; c.gridheight=6; // span panels over if necessary multiple columns to fill out panel
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(scrollPane, c);
		singleColumnStatisticsPanel.add(scrollPane);

		// add binned-statistics panel
		c.fill=GridBagConstraints.BOTH; // both horizontal and vertical fill allowed
		c.gridx=2; c.gridy=1; c.gridwidth=2; c.gridheight=6; // span panels over if necessary multiple columns to fill out panel
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(binnedStatisticsPanel, c);
		singleColumnStatisticsPanel.add(binnedStatisticsPanel);

		return singleColumnStatisticsPanel;
	}

	/**
	 * Builds the bin-column selector, five numeric text fields and the binned-statistics button.
	 * It runs inside createSingleColumnStatisticsPanel after the name maps exist, since its combo
	 * box is filled from them. The values typed here are read only when the button fires, through
	 * the setBin and setLimit methods.
	 */
	private JPanel createBinnedStaticsPanel() {
		binStartDefault = 0.0;
		binEndDefault = 1.0;
		binWidthDefault = 0.1;
		// These defaults are close to the largest finite double magnitude, in both directions.
		lowerLimitDefault = -1.79769E308;
		upperLimitDefault = 1.79769E308;
		
		JPanel textFieldPanel = new JPanel();
		GridLayout textFieldPanelLayout = new GridLayout(6,2,10,10); // (rows,cols,hgap,vgap)
		textFieldPanel.setLayout(textFieldPanelLayout);

		// add textfield labels and editable values
		JLabel binDataColLabel = new JLabel("Data column for binning:");
		textFieldPanel.add(binDataColLabel);
		// Same name-to-position fill as the statistics combo; keys.size() equals the accepted
		// column count when names are distinct.
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
		String[] binDataColComboBoxItems = new String[keys.size()]; // holds column names for combo box
		for (String key : keys) {
			binDataColComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
		}
		binDataColIndexDefault = 0;
		binDataColIndex = binDataColIndexDefault;
		binDataColComboBox = new JComboBox(binDataColComboBoxItems);
		binDataColComboBox.getAccessibleContext().setAccessibleDescription("binDataColComboBox"); // used in actionPerformed()
		binDataColComboBox.setSelectedIndex(binDataColIndex);
		binDataColComboBox.addActionListener(this);
		binDataColumnName = (String) binDataColComboBox.getSelectedItem();
		// Stores the table column, not the combo position, for use by
		// computeBinnedStatisticsTable.
		binDataColIndex = mapColNameToCol.get(binDataColumnName);
		textFieldPanel.add(binDataColComboBox);

		JLabel binStartLabel = new JLabel("Bin starting value:");
		textFieldPanel.add(binStartLabel);
		// Fixed-point "%f" text, so the default start shows as 0.000000 and parses back to 0.0.
		binStartTextField = new JTextField(String.format("%f", binStartDefault), 5);
		textFieldPanel.add(binStartTextField);

		JLabel binEndLabel = new JLabel("Bin ending value:");
		textFieldPanel.add(binEndLabel);
		binEndTextField = new JTextField(String.format("%f", binEndDefault), 5);
		textFieldPanel.add(binEndTextField);

		JLabel binWidthLabel = new JLabel("Bin width:");
		textFieldPanel.add(binWidthLabel);
		binWidthTextField = new JTextField(String.format("%f", binWidthDefault), 5);
		textFieldPanel.add(binWidthTextField);

		JLabel lowerLimitLabel = new JLabel("Data-clipping lower limit:");
		textFieldPanel.add(lowerLimitLabel);
		// Uses "%e" because "%f" would print the full 309-digit value; "%e" gives a compact string
		// that still parses back.
		lowerLimitTextField = new JTextField(String.format("%e", lowerLimitDefault), 5);
		textFieldPanel.add(lowerLimitTextField);

		JLabel upperLimitLabel = new JLabel("Data-clipping upper limit:");
		textFieldPanel.add(upperLimitLabel);
		upperLimitTextField = new JTextField(String.format("%e", upperLimitDefault), 5);
		textFieldPanel.add(upperLimitTextField);

		binnedStatisticsTableButton = new JButton("Generate Binned-Statistics Table");
		binnedStatisticsTableButton.setToolTipText("Compute binned-statistics table for currently selected Thoth table.");
		binnedStatisticsTableButton.setActionCommand("binnedStatisticsTable"); // used in actionPerformed()
		binnedStatisticsTableButton.addActionListener(this);

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Binned Statistics of Above-Selected Data Column"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);
		c.ipadx = 5; // internal left and right padding
		c.ipady = 5; // internal top and bottom padding
		c.insets = new Insets(10,10,10,10); // external padding

		// add textFieldPanel
		c.fill=GridBagConstraints.HORIZONTAL; // horizontal fill only
		c.gridx=0; c.gridy=0; c.gridwidth=1; c.gridheight=5; // span panels over five rows
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(textFieldPanel, c);
		panel.add(textFieldPanel);

		// add binnedStatisticsTableButton
		c.fill=GridBagConstraints.NONE; // don't fill space
		c.gridx=0; c.gridy=6; c.gridwidth=1; c.gridheight=1; // span panels one column
		c.weightx=1.0; c.weighty=1.0; // tries to allocate extra partition to overall panel
		c.anchor=GridBagConstraints.CENTER; // component is centered in available space
		gridbag.setConstraints(binnedStatisticsTableButton, c);
		panel.add(binnedStatisticsTableButton);

		return panel;
	}

	/**
	 * Builds the second-column selector and the correlation display. It computes the initial r
	 * between the first numerical column and itself, because both combos start at position 0.
	 * Afterwards correlDataColComboBoxActions updates the two labels in place.
	 */
	private JPanel createCorrelPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Linear Correlation with Second Data Column"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		GridLayout panelLayout = new GridLayout(4,1,10,10); // (rows,cols,hgap,vgap)
		panel.setLayout(panelLayout);

		// add combobox to select data column for correlation calculations
		JLabel correlDataColLabel = new JLabel("Select second data column for linear correlation with above-selected data column:");
		panel.add(correlDataColLabel);
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
		String[] correlDataColComboBoxItems = new String[keys.size()]; // holds column names for combo box
		for (String key : keys) {
			correlDataColComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
		}
		correlDataColIndexDefault = 0;
		correlDataColIndex = correlDataColIndexDefault;
		correlDataColComboBox = new JComboBox(correlDataColComboBoxItems);
		correlDataColComboBox.getAccessibleContext().setAccessibleDescription("correlDataColComboBox"); // used in actionPerformed()
		correlDataColComboBox.setSelectedIndex(correlDataColIndex);
		correlDataColComboBox.addActionListener(this);
		// Reads the selection back from the combo and converts it to a table column, as the
		// statistics combo does.
		correlDataColumnName = (String) correlDataColComboBox.getSelectedItem();
		correlDataColIndex = mapColNameToCol.get(correlDataColumnName);
		panel.add(correlDataColComboBox);
		// add correlation text and value
		correlDataNamesLabel = new JLabel("Correlation between " + correlDataColumnName + " and " + statDataColumnName + ":");
		// statDataColumnName was set by createSingleColumnStatisticsPanel, which must therefore
		// have run first.
		panel.add(correlDataNamesLabel);
		// Must precede the result label so that rvalue holds this pair's value rather than its
		// initial NaN.
		computeCorrelation();
		correlDataResultLabel = new JLabel(String.format("%f", rvalue));
		panel.add(correlDataResultLabel);

		return panel;
	}

	/**
	 * Reads the bin start from its text field. Text that Double.valueOf rejects, such as "abc" or
	 * an empty field, yields binStartDefault (0.0); surrounding whitespace is accepted.
	 */
	private void setBinStart() {
		try {
			String s = binStartTextField.getText();
			try {
				binStart = Double.valueOf(s);
			}
			catch (NumberFormatException nfException) {
				binStart = binStartDefault;
			}
		}
		catch (NullPointerException npException) {
			// Covers a null text value, which Double.valueOf would reject with
			// NullPointerException.
			binStart = binStartDefault;
		}
	}

	/**
	 * Same parse-or-default rule as setBinStart, for the bin end (default 1.0).
	 */
	private void setBinEnd() {
		try {
			String s = binEndTextField.getText();
			try {
				binEnd = Double.valueOf(s);
			}
			catch (NumberFormatException nfException) {
				binEnd = binEndDefault;
			}
		}
		catch (NullPointerException npException) {
			binEnd = binEndDefault;
		}
	}

	/**
	 * Same parse-or-default rule, for the bin width (default 0.1).
	 */
	private void setBinWidth() {
		try {
			String s = binWidthTextField.getText();
			try {
				binWidth = Double.valueOf(s);
			}
			catch (NumberFormatException nfException) {
				binWidth = binWidthDefault;
			}
		}
		catch (NullPointerException npException) {
			binWidth = binWidthDefault;
		}
	}

	/**
	 * Same parse-or-default rule, for the lower clipping limit.
	 */
	private void setLowerLimit() {
		try {
			String s = lowerLimitTextField.getText();
			try {
				lowerLimit = Double.valueOf(s);
			}
			catch (NumberFormatException nfException) {
				lowerLimit = lowerLimitDefault;
			}
		}
		catch (NullPointerException npException) {
			lowerLimit = lowerLimitDefault;
		}
	}

	/**
	 * Same parse-or-default rule, for the upper clipping limit.
	 */
	private void setUpperLimit() {
		try {
			String s = upperLimitTextField.getText();
			try {
				upperLimit = Double.valueOf(s);
			}
			catch (NumberFormatException nfException) {
				upperLimit = upperLimitDefault;
			}
		}
		catch (NullPointerException npException) {
			upperLimit = upperLimitDefault;
		}
	}

	/**
	 * Dispatches on the action command. Combo boxes all report "comboBoxChanged", so the three
	 * combos are told apart by the accessible description each was given at construction. Buttons
	 * use the commands set on them. The wait cursor is set on entry and reset after whichever
	 * branch ran; all work happens on this call.
	 */
	public void actionPerformed(ActionEvent evt) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (evt.getActionCommand().equals("comboBoxChanged")) {
			String s = evt.getActionCommand();
			System.out.printf("--->JComboBox.getActionCommand() = %s\n", s);
			JComboBox cb = (JComboBox) evt.getSource();
			s = cb.getAccessibleContext().getAccessibleDescription();
			System.out.printf("--->JComboBox = %s\n", s);
			// A new statistics column changes one side of the correlation pair, so the correlation
			// is recomputed right after the quick-look refresh.
			if (s.equals("statDataColComboBox")) {
				statDataColComboBoxActions(cb);
				correlDataColComboBoxActions();
			}
			else if (s.equals("binDataColComboBox")) {
				// Choosing a bin column reseeds the bin text fields from that column's range. For
				// example, min 2.0 and max 12.0 give start 2.000000, end 12.000000 and width
				// 1.000000.
				binDataColumnName = (String) cb.getSelectedItem();
				binDataColIndex = mapColNameToCol.get(binDataColumnName);
				Statistics statistics = computeStatistics(binDataColIndex);
				double minValue = statistics.getMinimum();
				double maxValue = statistics.getMaximum();
				// This local only seeds the width field. The field binWidthDefault, used when
				// parsing fails, stays 0.1.
				double binWidthDefault = (maxValue - minValue) / 10.0;
				binStartTextField.setText(String.format("%f", minValue));
				binEndTextField.setText(String.format("%f", maxValue));
				binWidthTextField.setText(String.format("%f", binWidthDefault));
				System.out.printf("--1-->JComboBox selected item: key, index = %s, %d\n", 
						binDataColumnName, binDataColIndex);
			}
			else if (s.equals("correlDataColComboBox")){
				correlDataColComboBoxActions();
			}
		}
		else if (evt.getActionCommand().equals("statisticsTable")) {
			System.out.printf("Making statistics table...\n");
			thothPanel.makeStatisticsTable();
		}
		else if (evt.getActionCommand().equals("binnedStatisticsTable")) {
			// All five values are parsed fresh from their text fields on each press, so edits
			// since the last press take effect here.
			setBinStart();
			setBinEnd();
			setBinWidth();
			setLowerLimit();
			setUpperLimit();
			System.out.printf("Making binned-statistics table for statDataColumnName=%s\n", statDataColumnName);
			// Uses the current statDataColIndex and binDataColIndex, set by the most recent combo
			// selections.
			QueryDatabase binnedStatisticsTableModel = computeBinnedStatisticsTable();
			thothPanel.makeBinnedStatisticsTable(binnedStatisticsTableModel, statDataColumnName, binDataColumnName);
		}
		else if (evt.getActionCommand().equals("correlationTable")) {
			System.out.printf("Making column-correlation table...\n");
			QueryDatabase correlationTableModel = computeCorrelationTable();
			thothPanel.makeCorrelationTable(correlationTableModel);
		}
		else if (evt.getActionCommand().equals("close")) {
			// Hides and then releases the frame; the same frame also closes itself on window close
			// through DISPOSE_ON_CLOSE.
			frame.setVisible(false);
			frame.dispose();
		}
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Updates the selected statistics column from the combo, then reloads the quick-look values
	 * and the clipboard for it.
	 */
	private void statDataColComboBoxActions(JComboBox cb) {
		statDataColumnName = (String) cb.getSelectedItem();
		statDataColIndex = mapColNameToCol.get(statDataColumnName);
		System.out.printf("--2-->JComboBox selected item: key, index = %s, %d\n", 
				statDataColumnName, statDataColIndex);
		computeStatisticsAndLoadStatisticsTableModel(statDataColIndex, statDataColumnName);
		clipboardStatistics();
	}

	/**
	 * Reads the correlation combo directly rather than an event source, so the statistics-column
	 * branch can call it as well.
	 */
	private void correlDataColComboBoxActions() {
		correlDataColumnName = (String) correlDataColComboBox.getSelectedItem();
		correlDataColIndex = mapColNameToCol.get(correlDataColumnName);
		// correlation must be recomputed after a change of either data column
		computeCorrelation();
		// The label names both columns because either combo can change the pair.
		correlDataNamesLabel.setText("Correlation between " + correlDataColumnName + " and " + statDataColumnName + ":");
		correlDataResultLabel.setText(String.format("%f", rvalue));
		System.out.printf("--3-->JComboBox selected item: key, index = %s, %d\n", 
				correlDataColumnName, correlDataColIndex);
	}

	/**
	 * Renders the quick-look model as text through StatisticsTextTable and places it on the system
	 * clipboard with no ownership listener.
	 */
	private void clipboardStatistics() {
		StatisticsTextTable statisticsTextTable = new StatisticsTextTable(quickLookTableModel);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		StringSelection strSel = new StringSelection(statisticsTextTable.getText());
		clipboard.setContents(strSel, null);
	}

	/**
	 * Fills the caller-supplied model with one row per numerical, flag-0 column and one column per
	 * statistic label, then returns that same object. Row values are first built as strings, then
	 * the "rownum" row is dropped. determineColumnTypes then converts each column's strings to
	 * Long or Double where all values parse.
	 */
	public QueryDatabase computeStatisticsTable(QueryDatabase newTableModelCopy) {
		QueryDatabase newTableModel = newTableModelCopy;
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
		tableModel.getRowCount();
		int numCols = tableModel.getColumnCount();
		// One row per map key, filled in the same table order the maps were built in.
		int newNumRows = keys.size();
		int newNumCols = statisticLabels.length;
		String[][] stringMatrix = new String[newNumRows][newNumCols];
		String[] newColumnNames = new String[newNumCols];
		String[] columnNames = tableModel.getColumnNames();
		int[] columnFlags = tableModel.getColumnFlags();
		int i = 0;          // row number
		for (int j = 0; j < numCols; ++j) { // column number c
			if (columnFlags[j] == 0) {
				if (tableModel.isColumnTypeNumerical(j+1)) {
					String key = columnNames[j];
					// The column index comes from the map, which for a distinct name equals j; the
					// field statDataColIndex is left unchanged.
					int statDataColIndex = mapColNameToCol.get(key);
					Statistics statistics = computeStatistics(statDataColIndex);
					stringMatrix[i][0] = key;
					int numGoodDataPoints = statistics.getNumGoodDataPoints();
					stringMatrix[i][1] = String.format("%d", numGoodDataPoints);
					stringMatrix[i][2] = String.format("%d", statistics.getNumBadDataPoints());
					// Columns 0 to 24 are written by position, so statisticLabels must have
					// exactly 25 entries in this order. Fewer would overflow the row, and more
					// would leave null cells that determineColumnTypes cannot read. A column with
					// no good points gets "NaN" strings, later typed as double.
					if (numGoodDataPoints == 0) {
						double nan = Double.NaN;
						stringMatrix[i][3] = String.format("%f", nan);
						stringMatrix[i][4] = String.format("%f", nan);
						stringMatrix[i][5] = String.format("%f", nan);
						stringMatrix[i][6] = String.format("%f", nan);
						stringMatrix[i][7] = String.format("%f", nan);
						stringMatrix[i][8] = String.format("%f", nan);
						stringMatrix[i][9] = String.format("%f", nan);
						stringMatrix[i][10] = String.format("%f", nan);
						stringMatrix[i][11] = String.format("%f", nan);
						stringMatrix[i][12] = String.format("%f", nan);
						stringMatrix[i][13] = String.format("%f", nan);
						stringMatrix[i][14] = String.format("%f", nan);
						stringMatrix[i][15] = String.format("%f", nan);
						stringMatrix[i][16] = String.format("%f", nan);
						stringMatrix[i][17] = String.format("%f", nan);
						stringMatrix[i][18] = String.format("%f", nan);
						stringMatrix[i][19] = String.format("%f", nan);
						stringMatrix[i][20] = String.format("%f", nan);
						stringMatrix[i][21] = String.format("%f", nan);
						stringMatrix[i][22] = String.format("%f", nan);
						stringMatrix[i][23] = String.format("%f", nan);
						stringMatrix[i][24] = String.format("%f", nan);
					}
					else {
						stringMatrix[i][3] = String.format("%f", statistics.getSum());
						stringMatrix[i][4] = String.format("%f", statistics.getAverage());
						stringMatrix[i][5] = String.format("%f", statistics.getMedian());
						stringMatrix[i][6] = String.format("%f", statistics.getStdDev());
						stringMatrix[i][7] = String.format("%f", statistics.getScale());
						stringMatrix[i][8] = String.format("%f", statistics.getRmsValue());
						stringMatrix[i][9] = String.format("%f", statistics.getMeanAbsDev());
						stringMatrix[i][10] = String.format("%f", statistics.getMinimum());
						stringMatrix[i][11] = String.format("%f", statistics.getMaximum());
						stringMatrix[i][12] = String.format("%f", statistics.getPercentile1());
						stringMatrix[i][13] = String.format("%f", statistics.getPercentile2());
						stringMatrix[i][14] = String.format("%f", statistics.getPercentile9());
						stringMatrix[i][15] = String.format("%f", statistics.getPercentile16());
						stringMatrix[i][16] = String.format("%f", statistics.getPercentile25());
						stringMatrix[i][17] = String.format("%f", statistics.getPercentile75());
						stringMatrix[i][18] = String.format("%f", statistics.getPercentile84());
						stringMatrix[i][19] = String.format("%f", statistics.getPercentile91());
						stringMatrix[i][20] = String.format("%f", statistics.getPercentile98());
						stringMatrix[i][21] = String.format("%f", statistics.getPercentile99());
						stringMatrix[i][22] = String.format("%f", statistics.getSkewness());
						stringMatrix[i][23] = String.format("%f", statistics.getKurtosis());
						stringMatrix[i][24] = String.format("%f", statistics.getJarqueBeraTest());
					}
					++i;
				}
			}
		}
		// Second pass copies string rows into tableDataRows, skipping the "rownum" row so it never
		// appears in the output.
		boolean rownumexists = false;
		tableDataRows = new Vector<Object[]>();
		for (i = 0; i < newNumRows; ++i) {
			// Column 0 holds the column name. The exact, case-sensitive match to "rownum" is the
			// only name excluded here.
			if (stringMatrix[i][0].equals("rownum")) {
				rownumexists = true;
			} else {
				Object[] rowOfObjects = new Object[newNumCols];
				for (int j = 0; j < newNumCols; ++j) {
					rowOfObjects[j] = stringMatrix[i][j];
				}
				tableDataRows.add(rowOfObjects);
			}
		}
		// Keeps the row count equal to tableDataRows.size(). With 6 accepted columns including
		// "rownum", 5 rows are stored and counted.
		if (rownumexists) {
			--newNumRows;
		}
		System.out.printf("newNumRows= %d\n", newNumRows);
		System.out.printf("newNumCols= %d\n", newNumCols);
		for (int j = 0; j < newNumCols; ++j) { 
			newColumnNames[j] = statisticLabels[j];
			System.out.printf("j, newColumnName = %d, %s\n", j, newColumnNames[j]);
		}
		// Types must be determined before the model is loaded, because this call also replaces the
		// string cells with Long or Double objects.
		determineColumnTypes(newNumRows, newNumCols);
		determineColumnFlags(newNumCols);

		// load table model
		newTableModel.setRowCount(newNumRows);
		newTableModel.setColumnCount(newNumCols);
		newTableModel.setTableDataRows(tableDataRows);
		newTableModel.setColumnNames(newColumnNames);
		newTableModel.setColumnTypes(newColumnTypes);
		newTableModel.setColumnFlags(newColumnFlags);
		newTableModel.computeLongValues();

		return newTableModel;
	}

	/**
	 * Builds a Statistics object from the column's values as returned including bad pixels. Good
	 * and bad point counts are then read from that object.
	 */
	private Statistics computeStatistics(int colIndex) {
		// colIndex is a zero-based table column, as stored in mapColNameToCol.
		double[] data = tableModel.getColumnValuesAtIncludingBadPixels(colIndex);
		Statistics statistics = new Statistics(data);
		return statistics;
	}

	/**
	 * Writes the selected column's name, good and bad counts, and 22 statistics into column 1 of
	 * the quick-look model at rows 0 to 24. The row order matches the column order used by
	 * computeStatisticsTable.
	 */
	private void computeStatisticsAndLoadStatisticsTableModel(int statDataColIndex, String key) {
		// compute statistics for data column specified by statDataColIndex
		Statistics statistics = computeStatistics(statDataColIndex);
		int numGoodDataPoints = statistics.getNumGoodDataPoints();
		int numBadDataPoints = statistics.getNumBadDataPoints();
		double sum = statistics.getSum();
		double average = statistics.getAverage();
		double median = statistics.getMedian();
		double stdDev = statistics.getStdDev();
		double scale = statistics.getScale();
		double rmsValue = statistics.getRmsValue();
		double minValue = statistics.getMinimum();
		double maxValue = statistics.getMaximum();
		double percentile1 = statistics.getPercentile1();
		double percentile2 = statistics.getPercentile2();
		double percentile9 = statistics.getPercentile9();
		double percentile16 = statistics.getPercentile16();
		double percentile25 = statistics.getPercentile25();
		double percentile75 = statistics.getPercentile75();
		double percentile84 = statistics.getPercentile84();
		double percentile91 = statistics.getPercentile91();
		double percentile98 = statistics.getPercentile98();
		double percentile99 = statistics.getPercentile99();
		double skewness = statistics.getSkewness();
		double kurtosis = statistics.getKurtosis();
		double testJarqueBera = statistics.getJarqueBeraTest();
		double meanAbsDev = statistics.getMeanAbsDev();
		// place statistics in table
		String v = key; // column name
		// Rows 0 to 2 hold the name and the two integer counts, which are shown even when there
		// are no good points.
		quickLookTableModel.setValueAt(v, 0, 1);
		v = String.format("%d", numGoodDataPoints);
		quickLookTableModel.setValueAt(v, 1, 1);
		v = String.format("%d", numBadDataPoints);
		quickLookTableModel.setValueAt(v, 2, 1);
		// Rows 3 to 24 hold the double-valued statistics; each shows "N/A" when the column has no
		// good points.
		setDoubleValueInQuickLookTableModel(3, sum, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(4, average, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(5, median, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(6, stdDev, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(7, scale, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(8, rmsValue, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(9, meanAbsDev, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(10, minValue, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(11, maxValue, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(12, percentile1, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(13, percentile2, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(14, percentile9, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(15, percentile16, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(16, percentile25, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(17, percentile75, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(18, percentile84, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(19, percentile91, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(20, percentile98, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(21, percentile99, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(22, skewness, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(23, kurtosis, numGoodDataPoints);
		setDoubleValueInQuickLookTableModel(24, testJarqueBera, numGoodDataPoints);
	}

	/**
	 * Formats v with "%f" but replaces it with "N/A" when numGoodDataPoints is 0. The quick look
	 * thus shows "N/A" where the generated tables write NaN.
	 */
	private void setDoubleValueInQuickLookTableModel(int i, double v, int numGoodDataPoints) {
		String s = String.format("%f", v);
		if (numGoodDataPoints == 0) {
			s = "N/A";
		}
		quickLookTableModel.setValueAt(s, i, 1);	
	}

	/**
	 * Sets up and shows the frame created in the constructor, with this panel as its content pane.
	 * The main ThothPanel must already be on screen, because getLocationOnScreen throws for a
	 * component that is not showing.
	 */
	public void createAndShowGUI() {
		// set up the frame for the statistics panel
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// add the "contents" of the frame and display the result
		this.setOpaque(true); // content panes must be opaque
		frame.setContentPane(this);
		frame.pack();
		// The fixed 1100 by 870 size replaces the size pack() computed.
		frame.setSize(1100,870); // override pack()
		// position frame relative to main GUI
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100);
		frame.setLocation(pointOfFrame);
		frame.setVisible(true);
		// Makes Enter trigger the close button, and gives it focus once the frame is visible.
		frame.getRootPane().setDefaultButton(closeButton); // enable "Enter" keystroke to act as a button press
		closeButton.requestFocus();
	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Picks a SQL type per column by checking every row's text, then converts the cells in place
	 * to match. "null" cells are marked and skipped during the check. A column is BIGINT if all
	 * other cells parse as long, DOUBLE if they parse as double, else VARCHAR. For the statistics
	 * table, names become VARCHAR, counts BIGINT, and "%f" or "NaN" values DOUBLE. With zero rows,
	 * every column ends up BIGINT.
	 */
	private void determineColumnTypes(int newNumRows, int newNumCols) {
		newColumnTypes = new int[newNumCols];
		for (int j = 0; j < newNumCols; ++j) {  // column index j
			boolean isString = true;
			boolean isLong = true;
			boolean isDouble = true;
			boolean containsNull = false;
			for (int i = 0; i < newNumRows; ++i) { // row index i
				Object[] rowObjects = tableDataRows.get(i); 
				Object o = rowObjects[j];
				String s = o.toString();
				// A literal "null" in any letter case is recorded separately and does not count
				// against the long or double tests.
				if (s.toLowerCase().equals("null")) {
					containsNull = true;
				}
				else { // value is a non-null (character) number or character string
					// Once a cell fails a test, the test is not run again for that column, so a
					// single non-long cell such as "2.500000" settles the column as non-long.
					if (isLong) {
						isLong = isLong(s); // is (character) string an integer?
					}
					if (isDouble) { // (character) string de facto cannot be integer if false
						isDouble = isDouble(s); // is (character) string a double?
					}
				}		
			}
			// A long column that also contains nulls becomes DOUBLE, so the null cells can be
			// stored as NaN in the second pass.
			if (isLong) { // (character) string de facto cannot be double if true
				if (containsNull) {
					newColumnTypes[j] = Types.DOUBLE;
				}
				else {
					newColumnTypes[j] = Types.BIGINT;
				}
			}
			else if (isDouble) { // (character) string de facto cannot be integer if true
				newColumnTypes[j] = Types.DOUBLE;
			}
			else {
				newColumnTypes[j] = Types.VARCHAR;
			}
		}
		for (int j = 0; j < newNumCols; ++j) {  // column index j
			System.out.printf("j, data type = %d, %d\n", j, newColumnTypes[j]);
		}
		// go through each element of data table and replace String object by the
		//    long or double equivalent
		for (int j = 0; j < newNumCols; ++j) {  // column index j
			// Converts each cell to a boxed Double: "null" becomes NaN and "NaN" parses to NaN.
			// Text that Double.valueOf rejects is stored as 0.0.
			if (newColumnTypes[j] == Types.DOUBLE) {
				for (int i = 0; i < newNumRows; ++i) { // row index i
					Object[] rowObjects = tableDataRows.get(i); 
					Object o = rowObjects[j];
					String s = o.toString();
					double fn = 0.0;
					if (s.toLowerCase().equals("null")) {
						fn = Double.NaN;
					}
					else {
						try {
							fn = Double.valueOf(s);
						}
						catch (NumberFormatException e) {
							;
						}
					}
					rowObjects[j] = fn;
					tableDataRows.set(i,rowObjects);
				}
			}
			else if (newColumnTypes[j] == Types.BIGINT) {
				// Converts each cell to a boxed Long. This branch sees no "null" cells, since a
				// null forces DOUBLE; unparsable text would be stored as 0.
				for (int i = 0; i < newNumRows; ++i) { // row index i
					Object[] rowObjects = tableDataRows.get(i); 
					Object o = rowObjects[j];
					String s = o.toString();
					long bi = 0L;
					try {
						bi = Long.valueOf(s);
					}
					catch (NumberFormatException e) {
						;
					}
					rowObjects[j] = bi;
					tableDataRows.set(i,rowObjects);
				}
			}
		}
	}

	/**
	 * Gives every column of the new table flag 0, the same flag value the statistics code accepts
	 * as usable.
	 */
	private void determineColumnFlags(int newNumCols) {
		newColumnFlags = new int[newNumCols];
		System.out.printf("newNumCols = %d\n", newNumCols);
		for (int j = 0; j < newNumCols; ++j) {  // column index j
			newColumnFlags[j] = 0;
		}
	}

	/**
	 * Returns true for "null" or "nan" in any letter case, and otherwise when Double.parseDouble
	 * accepts the text. For example, "3.141593" and "12" are true and "ra" is false.
	 */
	private boolean isDouble(String s) {
		if (s.toLowerCase().equals("null") || s.toLowerCase().equals("nan")) {
			return true;
		}
		try {
			Double.parseDouble(s);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true for "null" in any case or text Long.parseLong accepts, so "12" is true and
	 * "12.000000" is false.
	 */
	private boolean isLong(String s) {
		if (s.toLowerCase().equals("null")) {
			return true;
		}
		try {
			Long.parseLong(s);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Bins the statistics column by the values of the bin column, using the fields last parsed by
	 * the setBin and setLimit methods. It builds one row per bin whose column 0 is the bin center
	 * and whose columns 1 to 24 follow statisticLabels. The result is a fresh model built by
	 * TableModelBuilder from string cells, not a caller-supplied one.
	 */
	private QueryDatabase computeBinnedStatisticsTable() {
		// x comes from the bin column and y from the statistics column. Each call passes the other
		// column as its second argument, the same pairing pattern computeCorrelation uses.
		double[] xData = tableModel.getColumnValuesAt(binDataColIndex, statDataColIndex);
		double[] yData = tableModel.getColumnValuesAt(statDataColIndex, binDataColIndex);
		BinnedStatistics binnedStatistics = 
				new BinnedStatistics(binStart, binEnd, binWidth, lowerLimit, upperLimit, xData, yData);
		double[] binCenters = binnedStatistics.getBinCenterArray();
		int[] numGoodDataPoints = binnedStatistics.getNumGoodDataPointsArray();
		int[] numBadDataPoints = binnedStatistics.getNumBadDataPointsArray();
		double[] sum = binnedStatistics.getSumArray();
		double[] average = binnedStatistics.getAverageArray();
		double[] median = binnedStatistics.getMedianArray();
		double[] stdDev = binnedStatistics.getStdDevArray();
		double[] scale = binnedStatistics.getScaleArray();
		double[] rmsValue = binnedStatistics.getRmsValueArray();
		double[] minValue = binnedStatistics.getMinimumArray();
		double[] maxValue = binnedStatistics.getMaximumArray();
		double[] percentile1 = binnedStatistics.getPercentile1Array();
		double[] percentile2 = binnedStatistics.getPercentile2Array();
		double[] percentile9 = binnedStatistics.getPercentile9Array();
		double[] percentile16 = binnedStatistics.getPercentile16Array();
		double[] percentile25 = binnedStatistics.getPercentile25Array();
		double[] percentile75 = binnedStatistics.getPercentile75Array();
		double[] percentile84 = binnedStatistics.getPercentile84Array();
		double[] percentile91 = binnedStatistics.getPercentile91Array();
		double[] percentile98 = binnedStatistics.getPercentile98Array();
		double[] percentile99 = binnedStatistics.getPercentile99Array();
		double[] skewness = binnedStatistics.getSkewnessArray();
		double[] kurtosis = binnedStatistics.getKurtosisArray();
		double[] testJarqueBera = binnedStatistics.getJarqueBeraTestArray();
		double[] meanAbsDev = binnedStatistics.getMeanAbsDevArray();
		// The row count is the number of bins BinnedStatistics produced from start, end and width.
		int numRows = binnedStatistics.getNumberOfBins();
		int numCols = statisticLabels.length;
		String[] columnNames = new String[numCols];
		// Only the first label is replaced; statistic columns 1 to 24 keep their names from
		// statisticLabels.
		columnNames[0] = "binCenter";
		for (int j = 1; j < numCols; ++j) {
			columnNames[j] = statisticLabels[j];			
		}
		// Same fixed layout of columns 0 to 24 as computeStatisticsTable. Empty bins get "NaN"
		// strings in columns 3 to 24 but keep their counts.
		String[][] stringMatrix = new String[numRows][numCols];
		for (int i = 0; i < numRows; ++i) {
			stringMatrix[i][0] = String.format("%f", binCenters[i]);
			stringMatrix[i][1] = String.format("%d", numGoodDataPoints[i]);
			stringMatrix[i][2] = String.format("%d", numBadDataPoints[i]);
			if (numGoodDataPoints[i] == 0) {
				double nan = Double.NaN;
				stringMatrix[i][3] = String.format("%f", nan);
				stringMatrix[i][4] = String.format("%f", nan);
				stringMatrix[i][5] = String.format("%f", nan);
				stringMatrix[i][6] = String.format("%f", nan);
				stringMatrix[i][7] = String.format("%f", nan);
				stringMatrix[i][8] = String.format("%f", nan);
				stringMatrix[i][9] = String.format("%f", nan);
				stringMatrix[i][10] = String.format("%f", nan);
				stringMatrix[i][11] = String.format("%f", nan);
				stringMatrix[i][12] = String.format("%f", nan);
				stringMatrix[i][13] = String.format("%f", nan);
				stringMatrix[i][14] = String.format("%f", nan);
				stringMatrix[i][15] = String.format("%f", nan);
				stringMatrix[i][16] = String.format("%f", nan);
				stringMatrix[i][17] = String.format("%f", nan);
				stringMatrix[i][18] = String.format("%f", nan);
				stringMatrix[i][19] = String.format("%f", nan);
				stringMatrix[i][20] = String.format("%f", nan);
				stringMatrix[i][21] = String.format("%f", nan);
				stringMatrix[i][22] = String.format("%f", nan);
				stringMatrix[i][23] = String.format("%f", nan);
				stringMatrix[i][24] = String.format("%f", nan);
			}
			else {
				stringMatrix[i][3] = String.format("%f", sum[i]);
				stringMatrix[i][4] = String.format("%f", average[i]);
				stringMatrix[i][5] = String.format("%f", median[i]);
				stringMatrix[i][6] = String.format("%f", stdDev[i]);
				stringMatrix[i][7] = String.format("%f", scale[i]);
				stringMatrix[i][8] = String.format("%f", rmsValue[i]);
				stringMatrix[i][9] = String.format("%f", meanAbsDev[i]);
				stringMatrix[i][10] = String.format("%f", minValue[i]);
				stringMatrix[i][11] = String.format("%f", maxValue[i]);
				stringMatrix[i][12] = String.format("%f", percentile1[i]);
				stringMatrix[i][13] = String.format("%f", percentile2[i]);
				stringMatrix[i][14] = String.format("%f", percentile9[i]);
				stringMatrix[i][15] = String.format("%f", percentile16[i]);
				stringMatrix[i][16] = String.format("%f", percentile25[i]);
				stringMatrix[i][17] = String.format("%f", percentile75[i]);
				stringMatrix[i][18] = String.format("%f", percentile84[i]);
				stringMatrix[i][19] = String.format("%f", percentile91[i]);
				stringMatrix[i][20] = String.format("%f", percentile98[i]);
				stringMatrix[i][21] = String.format("%f", percentile99[i]);
				stringMatrix[i][22] = String.format("%f", skewness[i]);
				stringMatrix[i][23] = String.format("%f", kurtosis[i]);
				stringMatrix[i][24] = String.format("%f", testJarqueBera[i]);
			}
		}
		// A local rows vector, separate from the field filled by computeStatisticsTable.
		Vector<Object[]> tableDataRows = new Vector<Object[]>();
		for (int i = 0; i < numRows; ++i) { 
			Object[] rowOfObjects = new Object[numCols];
			for (int j = 0; j < numCols; ++j) {
				rowOfObjects[j] = stringMatrix[i][j];
			}
			tableDataRows.add(rowOfObjects);
		}
		System.out.printf("%d rows returned.\n", numRows);
		// The builder receives string cells and produces the table model handed to
		// thothPanel.makeBinnedStatisticsTable.
		TableModelBuilder newTableModelBuilder = 
				new TableModelBuilder(numRows, numCols, columnNames, tableDataRows);
		QueryDatabase newTableModel = newTableModelBuilder.getTableModel();
		return newTableModel;
	}

	/**
	 * Computes r between the selected correlation column (x) and the selected statistics column
	 * (y) and stores it in rvalue. Both callers read rvalue afterwards to update the result label.
	 */
	private void computeCorrelation() {
		// Each call names the other column as its second argument, so the two arrays are drawn as
		// a pair.
		double[] xData = tableModel.getColumnValuesAt(correlDataColIndex, statDataColIndex);
		double[] yData = tableModel.getColumnValuesAt(statDataColIndex, correlDataColIndex);
		Correlation correlation = new Correlation(xData, yData);
		rvalue = correlation.getR();
	}

	/**
	 * Computes r for every unordered pair of eligible columns and returns a two-column table of
	 * names and values. A column is eligible if it is numerical, has flag 0, is not named "rownum"
	 * and its name does not end in "id". The first pass only counts pairs to size the arrays, and
	 * the second pass fills them. The two passes must use identical filters, or k would run past
	 * the arrays.
	 */
	private QueryDatabase computeCorrelationTable() {
		String[] columnNames = tableModel.getColumnNames();
		tableModel.getColumnTypes();
		int[] columnFlags = tableModel.getColumnFlags();
		int numberOfColumns = tableModel.getColumnCount();
		// With n eligible columns the count is n(n-1)/2; for example, 4 columns give 6 pairs.
		int k = 0;                                    // correlation table index
		for (int i=0; i< numberOfColumns; ++i) {
			// The suffix test is case-sensitive: a name such as "valid" is excluded, while "ID" is
			// kept.
			if (!columnNames[i].equals("rownum") && !columnNames[i].endsWith("id")) {
				if (columnFlags[i] == 0) {
					if (tableModel.isColumnTypeNumerical(i+1)) {
						for (int j=i+1; j< numberOfColumns; ++j) {
							if (!columnNames[j].equals("rownum") && !columnNames[j].endsWith("id")) {
								if (columnFlags[j] == 0) {
									if (tableModel.isColumnTypeNumerical(j+1)) {
										System.out.printf("Function computeCorrelationTable: j, i, columnName2 x columnName1 = %d, %d, %s, %s\n",
					                           j, i, columnNames[j], columnNames[i]);
										++k; // k = number of column-column pairs
									}
								}
							}
						}
					}
				}
			}
		}
		// With no eligible pair, numPairs is 0 and the result is a table with no rows.
		int numPairs = k;
		System.out.printf("Function computeCorrelationTable: numPairs = %d\n", numPairs);
		String[] namesInCorrelationTable = new String[numPairs];
		double[] valuesInCorrelationTable = new double[numPairs];
		// k restarts so the second pass writes the pairs in the same order the first pass counted
		// them.
		k = 0;
		for (int i=0; i< numberOfColumns; ++i) {
			if (!columnNames[i].equals("rownum") && !columnNames[i].endsWith("id")) {
				if (columnFlags[i] == 0) {
					if (tableModel.isColumnTypeNumerical(i+1)) {
						for (int j=i+1; j< numberOfColumns; ++j) {
							if (!columnNames[j].equals("rownum") && !columnNames[j].endsWith("id")) {
								if (columnFlags[j] == 0) {
									if (tableModel.isColumnTypeNumerical(j+1)) {
										// x is the later column j and y the earlier column i,
										// matching the "j x i" order of the row name.
										double[] xData = tableModel.getColumnValuesAt(j, i);
										double[] yData = tableModel.getColumnValuesAt(i, j);
										Correlation correlation = new Correlation(xData, yData);
										// Row label has the later column first; for columns ra
										// then dec the label is "dec x ra".
										namesInCorrelationTable[k] = columnNames[j] + " x " + columnNames[i]; 
										valuesInCorrelationTable[k] = correlation.getR();
										System.out.printf("Function computeCorrelationTable: k, name, correl = %d, %s, %f\n", 
												k, namesInCorrelationTable[k], valuesInCorrelationTable[k]);
										++k; // k = number of column-column pairs
									}
								}
							}
						}
					}
				}
			}
		}

		// create correlation-table model and build table data to be displayed by TableModelBuilder
		int numRows = numPairs;
		// Output columns are the pair label and r, with r stored as "%f" text like the other
		// generated tables.
		int numCols = 2;
		String[] correlColumnNames = new String[numCols];
		correlColumnNames[0] = "columns";
		correlColumnNames[1] = "rvalue";
		Vector<Object[]> tableDataRows = new Vector<Object[]>();
		for (k = 0; k < numRows; ++k) { 
			Object[] rowOfObjects = new Object[numCols];
			rowOfObjects[0] = namesInCorrelationTable[k];
			// An undefined r is stored as the "NaN" text produced by "%f".
			rowOfObjects[1] = String.format("%f", valuesInCorrelationTable[k]);
			tableDataRows.add(rowOfObjects);
		}
		System.out.printf("%d rows returned.\n", numRows);
		// Builds the result model from the string rows; actionPerformed passes it to
		// thothPanel.makeCorrelationTable.
		TableModelBuilder newTableModelBuilder = 
				new TableModelBuilder(numRows, numCols, correlColumnNames, tableDataRows);
		QueryDatabase newTableModel = newTableModelBuilder.getTableModel();
		return newTableModel;
	}
}
