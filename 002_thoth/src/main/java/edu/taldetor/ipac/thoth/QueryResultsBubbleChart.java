/*
 * Builds the settings window for a bubble chart of query results. It offers the QueryDatabase's
 * numerical columns whose flag is zero in per-series combo boxes, one tab per series, alongside
 * plot-wide title, size, axis range, number format, axis type, inversion and gridline controls.
 * Checkboxes and radio buttons update their fields at once, but text fields are parsed into fields
 * only when Show Plot or Save Settings runs. Show Plot turns each tab into a PlotData3D of (x, y,
 * size) points and passes it, with any labels, marklines and markareas, to a new BubbleChart.
 * Settings round-trip as numbered properties through GraphSettings and GraphSettingsFileIO, with
 * ChangeHandler switched off while tabs are rebuilt.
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
 * One actionPerformed serves every button, radio button and series combo box registered with this,
 * and tells them apart by action command. Combo boxes all report "comboBoxChanged", so for them
 * the accessible description set in buildNewFormData picks the branch.
 */
public class QueryResultsBubbleChart extends JPanel implements
		ActionListener {

	private final boolean DEBUG = false;
	/**
	 * The moniker and the prefix built from it are handed to GraphSettingsFileIO together with the
	 * dialog title, so they tie saved settings files to this kind of plot.
	 */
	private final String plotMoniker = "bubble";
	/**
	 * Concatenation gives "thoth.plot.bubble".
	 */
	private final String propFilePrefix = "thoth.plot." + plotMoniker;
	private final String propFileTitle = "Properties of Bubble Chart";	
	/**
	 * These name arrays fill each series' outline-width, outline-type and colour combo boxes. Show
	 * Plot passes the selected name strings to PlotData3D, while saved settings store only the
	 * selected positions, so reordering any of these lists changes what an old settings file
	 * restores.
	 */
	private final String[] lineWidths = LineWidthList.getNames();
	private final String[] lineTypes = LineTypeList.getNames();
	private final String[] seriesColors = ColorPalette.getNames();
	/**
	 * Split pattern used by strip to turn underscore-joined column names into axis titles.
	 */
	private static final Pattern delimiters = new Pattern( "_" );
	/**
	 * Each string is both the radio button's visible text and its action command, and
	 * actionPerformed compares the command against these constants.
	 */
	private static final String radio1String = "Linear";
	private static final String radio2String = "Logarithmic";

	private final boolean invertPlotDefault = false;
	private final boolean invertDomainAxisDefault = false;
	private final boolean invertRangeAxisDefault = false;
	private final boolean showDomainAxisGridlinesDefault = true;
	private final boolean showDomainAxisMinorGridlinesDefault = false;
	private final boolean showRangeAxisGridlinesDefault = true;
	private final boolean showRangeAxisMinorGridlinesDefault = false;

	/**
	 * Defaults used when the form is first built, when a text field cannot be parsed, and when a
	 * settings file lacks a key.
	 */
	private final int plotTitleFontSizeDefault = 36;
	private final int xPlotSizeDefault = 900;
        private final int yPlotSizeDefault = 700;
        private final int xAxisTypeDefault = 0; // LINEAR
        private final int yAxisTypeDefault = 0; // LINEAR
        private final int seriesColorIndexDefault = 0;
        private final int lineTypeIndexDefault = 0;
        private final int lineWidthIndexDefault = 0;
	
	/**
	 * The opacity default sits on the 0–255 opacity slider; the scale-factor default of 1.0 is
	 * shown as 100 on the percent slider.
	 */
	private final int seriesOpacityValueDefault = 128;
        private final double seriesBubbleScaleFactorDefault = 1.0;

	/**
	 * This text is placed in the title field as is, so unless the user edits it, it becomes the
	 * chart title.
	 */
	private final String plotTitleDefault = "Plot title (or empty string)";
        private final String seriesNameDefault = "Series";

	/**
	 * CheckBoxHandler copies each checkbox into these flags on every change, so they stay current
	 * without the read step that the text-field values need.
	 */
	private boolean invertPlot;
	private boolean invertDomainAxis;
  	private boolean invertRangeAxis;

	private boolean showDomainAxisGridlines;
  	private boolean showDomainAxisMinorGridlines;
	private boolean showRangeAxisGridlines;
  	private boolean showRangeAxisMinorGridlines;

	/**
	 * Written by ChangeHandler with the tab that was just selected; tab positions and seriesList
	 * positions line up.
	 */
	private int currentTabbedPaneIndex;
	private int seriesIndex; // seriesIndex increments by 1
	                         //    each time a new series
				 //    form is built
	private int plotTitleFontSize;
        /**
         * Pixel dimensions handed to BubbleChart; the frame size set in createAndShowGUI is
         * separate.
         */
        private int xPlotSize;
        private int yPlotSize;
        /**
         * 0 when the Linear radio button is chosen and 1 for Logarithmic; set by actionPerformed
         * through setXAxisRadioButton and setYAxisRadioButton.
         */
        private int xAxisType = 0; // LINEAR
        private int yAxisType = 0; // LINEAR
        /**
         * These hold table column indices, not combo-box positions; buildNewFormData converts them
         * through columnNames and mapColNameToComboBoxIndex.
         */
        private int seriesDomainAxisColIndexDefault;
        private int seriesRangeAxisColIndexDefault;
        private int seriesBubbleSizeColIndexDefault;
 
        /**
         * Min and max of the first usable x and y columns, taken from the table model in the
         * constructor. They also serve as fallbacks when the range fields cannot be parsed.
         */
        private double xAxisMinDefault;
        private double xAxisMaxDefault;
        private double yAxisMinDefault;
        private double yAxisMaxDefault;
        /**
         * Working axis range, refreshed from the text fields by setXAxisMin and the like, and
         * recomputed across all series when an x or y combo box changes.
         */
        private double xAxisMin;
        private double xAxisMax;
        private double yAxisMin;
        private double yAxisMax;

	private String plotTitle;
        /**
         * Number-format patterns for axis tick labels; setXAxisColFormat and setYAxisColFormat
         * normalise the text before storing it here.
         */
        private String xAxisColFormatDefault;
        private String yAxisColFormatDefault;
        private String xAxisColFormat;
        private String yAxisColFormat;
        private String xAxisTitle;
        private String yAxisTitle;
	private String xAxisTitleDefault;
	private String yAxisTitleDefault;
	private String xAxisColNameDefault;
        private String yAxisColNameDefault;
	/**
	 * Item arrays shared by every series tab's combo boxes; each holds the usable column names in
	 * table order, indexed by the values in mapColNameToComboBoxIndex.
	 */
	private String[] xAxisComboBoxItems;
        private String[] yAxisComboBoxItems;
        private String[] bubbleSizeComboBoxItems;
	/**
	 * Names for every table column, usable or not, indexed by table column index.
	 */
	private String[] columnNames;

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
	private JTextField seriesNameTextField;

	private JCheckBox invertPlotCheckBox;
  	private JCheckBox invertDomainAxisCheckBox;
  	private JCheckBox invertRangeAxisCheckBox;
  	private JCheckBox showDomainAxisGridlinesCheckBox;
  	private JCheckBox showDomainAxisMinorGridlinesCheckBox;
  	private JCheckBox showRangeAxisGridlinesCheckBox;
  	private JCheckBox showRangeAxisMinorGridlinesCheckBox;

	/**
	 * These references point at the widgets of one series: the one most recently built, or, once
	 * ChangeHandler runs, the one whose tab was last selected. The per-series widgets themselves
	 * live in the Series3D objects.
	 */
	private JComboBox xAxisComboBox;
        private JComboBox bubbleSizeComboBox;
	private MyComboBox yAxisComboBox;
	private MyComboBox seriesColorComboBox;
	private MyComboBox lineTypeComboBox;
	private MyComboBox lineWidthComboBox;

        /**
         * mapColNameToCol turns a selected column name back into its table column index;
         * mapColNameToComboBoxIndex gives that column's position among usable columns, which is
         * its combo-box index.
         */
        private Map<String,Integer> mapColNameToCol;
        private Map<String,Integer> mapColNameToComboBoxIndex;

	/**
	 * Positions in this list match tab positions in tabbedPane, so every change to one is mirrored
	 * in the other.
	 */
	private List<Series3D> seriesList = new ArrayList<Series3D>();

	/**
	 * Created on first use by the matching button or rebuilt by loadSettings. Once a panel exists,
	 * Show Plot and Save Settings read its current list instead of the stored one.
	 */
	private GraphLabelsPanel graphLabelsPanel = null;
	private GraphMarklinesPanel graphMarklinesPanel = null;

	private JButton removeSeriesButton;
	private JButton closeButton;

	/**
	 * Source of column names, types, flags, per-column min/max and the data values plotted.
	 */
	private QueryDatabase tableModel;

	/**
	 * The window that hosts this panel. It is created in the constructor but shown only by
	 * createAndShowGUI.
	 */
	private JFrame frame;
	private JOptionPane helpDialog;

	private JRadioButton xAxisRadio1;
	private JRadioButton xAxisRadio2;
	private JRadioButton yAxisRadio1;
	private JRadioButton yAxisRadio2;

        /**
         * Holds one "SeriesN" tab per Series3D.
         */
        private JTabbedPane tabbedPane;

	/**
	 * Most recent chart built by Show Plot; each press replaces it, and Close disposes only this
	 * latest one.
	 */
	private BubbleChart bubbleChart;

	private Thoth thoth;
        private ThothPanel thothPanel;
	/**
	 * These lists stay null until settings are loaded, or Show Plot or a save pulls them from an
	 * opened panel. They are passed as they are to the chart and to the settings packers.
	 */
	private List<GraphMarkline> graphMarklines = null;
        private List<GraphLabel> graphLabels = null;

	/**
	 * Created on the first Load or Save press in actionPerformed, so loadSettings and saveSettings
	 * expect it to be set already.
	 */
	private GraphSettingsFileIO graphSettingsFileIO = null;
	/**
	 * Kept as a field so loadSettings can mute it while tabs are removed and rebuilt, and
	 * actionPerformed can re-enable it afterwards.
	 */
	private ChangeHandler changeHandler;

	// Prepare for many markareas...
	private GraphMarkareasPanel graphMarkareasPanel = null;
	/**
	 * Null until settings are loaded or a markarea panel supplies a list, like the labels and
	 * marklines above.
	 */
	private List<GraphMarkarea> graphMarkareas = null;
	
	/**
	 * Builds the whole form. It picks default x, y and bubble-size columns from the table, fills
	 * the axis panels with those columns' titles and ranges, adds the action buttons, builds the
	 * first series tab and lays everything out, ending with a hidden frame.
	 */
	public QueryResultsBubbleChart( Thoth t, QueryDatabase qd ) {

                // First usable numerical columns found below

		int xFirst = -1;
                int yFirst = -1;
       	        int bFirst = -1;
                String xFirstColumnName = null;
                String yFirstColumnName = null;
                String bFirstColumnName = null;

		thoth = t;
                thothPanel = thoth.getThothPanel();
		tableModel = qd;

		JPanel buttonPanel = new JPanel();

		// Two rows of four cells: title label, title field, font-size group, invert group, then
		// the x-size and y-size label/field pairs, filled in the order they are added.
		GridLayout buttonPanelLayout = new GridLayout(2,4,5,5);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Plot Parameters"),
                        BorderFactory.createEmptyBorder(5,5,5,5)));

		JPanel buttonPanelX = new JPanel();

		// Eight rows of label/control pairs, filled in add order: title, minimum, maximum, number
		// format, axis type, invert, major gridlines, minor gridlines. The y panel below uses the
		// same order.
		GridLayout buttonPanelLayoutX = new GridLayout(8,2,5,5);
		buttonPanelX.setLayout(buttonPanelLayoutX);
		buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("X-Axis Parameters"),
                        BorderFactory.createEmptyBorder(5,5,5,5)));

		JPanel buttonPanelY = new JPanel();

		GridLayout buttonPanelLayoutY = new GridLayout(8,2,5,5);
		buttonPanelY.setLayout(buttonPanelLayoutY);
		buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Y-Axis Parameters"),
                        BorderFactory.createEmptyBorder(5,5,5,5)));

		// Plot Title label and textfield; set to default
		// values; add to buttonPanel

		JLabel plotTitleLabel;
                plotTitleLabel = new JLabel("Plot title:");
                buttonPanel.add(plotTitleLabel);

		plotTitle = plotTitleDefault; // Default plot title

		// The 5 is only a preferred width in columns; the field accepts text of any length.
		plotTitleTextField = new JTextField(plotTitle, 5);
                buttonPanel.add(plotTitleTextField);

                // Plot-title font-size label

                JPanel miniPanel = new JPanel();
                GridLayout miniPanelLayout = new GridLayout(2,1,10,10);
                JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
                miniPanel.add(plotTitleFontSizeLabel);

                // The field shows this default, and setPlotTitleFontSize falls back to it when the
                // text is not an integer.
                plotTitleFontSize = plotTitleFontSizeDefault;

                // Plot-title font-size textfield

                plotTitleFontSizeTextField = new JTextField(
                        String.format("%d",plotTitleFontSize),5);
                miniPanel.add(plotTitleFontSizeTextField);

		// Add miniPanel (as a group) to buttonPanel

		buttonPanel.add(miniPanel);

		// New panel containing invert-plot checkbox

                JPanel miniPanel2 = new JPanel();
                GridLayout miniPanelLayout2 = new GridLayout(2,1,10,10);
                // One handler instance serves all seven plot-wide checkboxes; it identifies each
                // by comparing the event source with the checkbox fields.
                CheckBoxHandler handler = new CheckBoxHandler();

		// Add checkbox to miniPanel2

                JLabel invertPlotLabel = new JLabel("Invert plot?");
                miniPanel2.add(invertPlotLabel);

		// The flag is set before its checkbox exists, so the item event fired by setSelected below
		// only writes back the same value.
		invertPlot = invertPlotDefault;

                invertPlotCheckBox = new JCheckBox("");
                invertPlotCheckBox.addItemListener(handler);
                if ( invertPlot ) {
                        invertPlotCheckBox.setSelected(true);
                } else {
                        invertPlotCheckBox.setSelected(false);
                }

                miniPanel2.add(invertPlotCheckBox);

		// Add miniPanel2 (as a group) to buttonPanel

                buttonPanel.add(miniPanel2);

		// X- and Y-dimensions of plot panel; two textfields
		// are set to their default values.

                JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
                buttonPanel.add(xPlotSizeLabel);

                xPlotSize = xPlotSizeDefault;

                xPlotSizeTextField = new JTextField(
                        String.format("%d",xPlotSize),5);

                buttonPanel.add(xPlotSizeTextField);

                JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
                buttonPanel.add(yPlotSizeLabel);

                yPlotSize = yPlotSizeDefault;

                yPlotSizeTextField = new JTextField(
                        String.format("%d",yPlotSize),5);

                buttonPanel.add(yPlotSizeTextField);

		// Fill combo boxes with table column names and prepare
		// mappings from column name to column number and from
		// column name to combo-box index

		int i,j;

		// Column types are fetched but the usable test below relies on the flags and
		// isColumnTypeNumerical.
		columnNames = tableModel.getColumnNames();
                int[] columnTypes = tableModel.getColumnTypes();
		int[] columnFlags = tableModel.getColumnFlags();
                int numberOfColumns = tableModel.getColumnCount();

		mapColNameToCol = new Hashtable<String,Integer>();
        	mapColNameToComboBoxIndex = new Hashtable<String,Integer>();

		int columnType;
		int columnFlag;
		int numberOfIndices = 0;

		i = 0;
		j = 0;
		// i walks every table column; j counts only usable ones, so j becomes a column's combo-box
		// position. Example: if columns 2, 5 and 7 are the only usable ones, they get positions 0,
		// 1 and 2.
		while (i < numberOfColumns) {
                        columnType = columnTypes[i];
                        columnFlag = columnFlags[i];
			// The numerical check is called with i+1 while the local arrays are indexed by i.
			boolean isNumerical = tableModel.isColumnTypeNumerical(i+1);
                        // A column is usable only when its flag is 0 and it is numerical; all
                        // other columns are left out of the combo boxes and both maps.
                        if ((columnFlags[i] == 0) && isNumerical) {
                                // Column names act as keys, so a later usable column with the same
                                // name replaces the earlier one's entries in both maps.
                                mapColNameToComboBoxIndex.put(columnNames[i],j);
                                mapColNameToCol.put(columnNames[i],i);
                                // Trace with usable columns 2, 5 and 7: column 2 becomes xFirst;
                                // the y test then fails because i equals xFirst, and so does the
                                // bubble test. Column 5 becomes yFirst, and column 7 fails the y
                                // test and becomes bFirst.
                                if ( xFirst == -1 ) {
                                        xFirst = i;
                                        xFirstColumnName = columnNames[i];
                                }
                                // The else-if keeps one column from being taken for both y and
                                // bubble size in the same pass.
                                if (( yFirst == -1 ) && ( i != xFirst )) {
                                        yFirst = i;
                                        yFirstColumnName = columnNames[i];
				} else if (( bFirst == -1 ) && ( i != xFirst ) && ( i != yFirst )) {
					// If fewer than three columns are
					// available, then the domain values
					// (xFirst) serve double duty as the
					// bubble-size values (see below).
                                        bFirst = i;
                                        bFirstColumnName = columnNames[i];
				}
                                j++;
                        }
                        i++;
		}

                // Number of usable columns, which sizes the three combo-box item arrays.
                numberOfIndices = j;

        	int bubbleSizeIndex = 2;

		// With a single usable column the y axis reuses the x column, so all three roles share it.
		if ( yFirst == -1 ) {
			yFirst = xFirst;
			yFirstColumnName = xFirstColumnName;
		}

		// With fewer than three usable columns the bubble size reuses the x column; with two, x
		// and size share the first and y takes the second.
		if ( bFirst == -1 ) {
			bFirst = xFirst;
			bFirstColumnName = xFirstColumnName;
			bubbleSizeIndex = 0;
		}

		// All three arrays have the same length and content, one entry per usable column.
		xAxisComboBoxItems = new String[numberOfIndices];
        	yAxisComboBoxItems = new String[numberOfIndices];
        	bubbleSizeComboBoxItems = new String[numberOfIndices];

		// The key set comes out in hash order, but each name is written at its stored position, so
		// the arrays end up in table-column order.
		Set<String> keys = mapColNameToComboBoxIndex.keySet();
        	for ( String key : keys ) {
                        xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
                        yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
                        bubbleSizeComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
                }

		// Set default values in series initialization form

		seriesDomainAxisColIndexDefault = xFirst;
        	seriesRangeAxisColIndexDefault = yFirst;
	        seriesBubbleSizeColIndexDefault = bFirst;
		// Get (and default) the x-axis column title;
		// add to buttonPanelX

		JLabel xAxisTitleLabel;
                xAxisTitleLabel = new JLabel("X-axis title:");
                buttonPanelX.add(xAxisTitleLabel);

		// From here on the code expects at least one usable column, because xFirst and its name
		// feed strip and the min/max lookups directly.
		xAxisColNameDefault = xFirstColumnName;

		// strip puts a space between underscore-separated tokens. For example, "flux_density"
		// becomes "flux density" with no trailing space.
		xAxisTitleDefault = strip(xAxisColNameDefault);

		xAxisTitle = xAxisTitleDefault;

		xAxisTitleTextField = new JTextField(xAxisTitle, 5);
                buttonPanelX.add(xAxisTitleTextField);

		// Get (and default) the y-axis column title;
		// add to buttonPanelY

		JLabel yAxisTitleLabel;
                yAxisTitleLabel = new JLabel("Y-axis title:");
                buttonPanelY.add(yAxisTitleLabel);

		yAxisColNameDefault = yFirstColumnName;

		yAxisTitleDefault = strip(yAxisColNameDefault);

		yAxisTitle = yAxisTitleDefault;

		yAxisTitleTextField = new JTextField(yAxisTitle, 5);
                buttonPanelY.add(yAxisTitleTextField);

		// Find the default x-axis minimum; add corresponding
		// label and textfield to buttonPanelX

		xAxisMinDefault = tableModel.getMinColumnValueAt(xFirst);
		xAxisMaxDefault = tableModel.getMaxColumnValueAt(xFirst);
		yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
		yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);

		xAxisMin = xAxisMinDefault;
		xAxisMax = xAxisMaxDefault;
		yAxisMin = yAxisMinDefault;
		yAxisMax = yAxisMaxDefault;

		JLabel xAxisMinLabel;
                xAxisMinLabel = new JLabel("X-axis minimum:");
                buttonPanelX.add(xAxisMinLabel);

		// "%f" gives six decimals in the default locale; loadSettings and setXAxisMinMax write
		// these fields with Locale.ROOT so that Double.valueOf can read them back.
		xAxisMinTextField = new JTextField(String.format("%f",xAxisMinDefault), 5);
                buttonPanelX.add(xAxisMinTextField);

		// Add corresponding label and textfield to buttonPanelY

		JLabel yAxisMinLabel;
                yAxisMinLabel = new JLabel("Y-axis minimum:");
                buttonPanelY.add(yAxisMinLabel);

		yAxisMinTextField = new JTextField(String.format("%f",yAxisMinDefault), 5);
                buttonPanelY.add(yAxisMinTextField);

		// Add corresponding label and textfield to buttonPanelX

		JLabel xAxisMaxLabel;
                xAxisMaxLabel = new JLabel("X-axis maximum:");
                buttonPanelX.add(xAxisMaxLabel);

		xAxisMaxTextField = new JTextField(String.format("%f",xAxisMaxDefault), 5);
                buttonPanelX.add(xAxisMaxTextField);

		// Add corresponding label and textfield to buttonPanelY

		JLabel yAxisMaxLabel;
                yAxisMaxLabel = new JLabel("Y-axis maximum:");
                buttonPanelY.add(yAxisMaxLabel);

		yAxisMaxTextField = new JTextField(String.format("%f",yAxisMaxDefault), 5);
                buttonPanelY.add(yAxisMaxTextField);

		// Get (and default) the x- (respectively, y-)
		// axis column format; add to buttonPanelX (respectively, buttonPanelY)

                JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
                buttonPanelX.add(xAxisColFormatLabel);

                // The pattern is upper-case with digits on both sides of the E, which is the form
                // setXAxisColFormat produces from user text.
                xAxisColFormatDefault = "0.00E00";
                xAxisColFormat = xAxisColFormatDefault;
                xAxisColFormatTextField = new JTextField(xAxisColFormat, 5);
                buttonPanelX.add(xAxisColFormatTextField);

                JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
                buttonPanelY.add(yAxisColFormatLabel);

                yAxisColFormatDefault = "0.00E00";
                yAxisColFormat = yAxisColFormatDefault;
                yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
                buttonPanelY.add(yAxisColFormatTextField);

		// Radio buttons to set x-axis type (linear or logarithmic)
		// Add radio buttons to buttonPanelX

		JLabel xAxisRadioLabel = new JLabel("X-axis type: ");
		buttonPanelX.add(xAxisRadioLabel);

		// Both axis groups share the same action commands, so the accessible description
		// "xAxisRadioButton" or "yAxisRadioButton" is how actionPerformed tells the axes apart.
		xAxisRadio1 = new JRadioButton(radio1String);
		xAxisRadio1.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
		xAxisRadio1.setActionCommand(radio1String);
		xAxisRadio1.addActionListener(this);
                xAxisRadio2 = new JRadioButton(radio2String);
                xAxisRadio2.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
                xAxisRadio2.setActionCommand(radio2String);
                xAxisRadio2.addActionListener(this);
                // Linear is preselected to match the starting xAxisType of 0; setSelected does not
                // fire an action event, so the field is not touched here.
                xAxisRadio1.setSelected(true);
                // The group makes the two buttons mutually exclusive within one axis; the x and y
                // groups are independent.
                ButtonGroup xAxisRadioGroup = new ButtonGroup();
                xAxisRadioGroup.add(xAxisRadio1);
                xAxisRadioGroup.add(xAxisRadio2);
                JPanel xAxisRadioPanel = new JPanel(new GridLayout(1,2));
                xAxisRadioPanel.add(xAxisRadio1);
                xAxisRadioPanel.add(xAxisRadio2);
		buttonPanelX.add(xAxisRadioPanel);

		// Radio buttons to set y-axis type (linear or logarithmic)
		// Add radio buttons to buttonPanelY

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
                yAxisRadio1.setSelected(true);
                ButtonGroup yAxisRadioGroup = new ButtonGroup();
                yAxisRadioGroup.add(yAxisRadio1);
                yAxisRadioGroup.add(yAxisRadio2);
                JPanel yAxisRadioPanel = new JPanel(new GridLayout(1,2));
                yAxisRadioPanel.add(yAxisRadio1);
                yAxisRadioPanel.add(yAxisRadio2);
		buttonPanelY.add(yAxisRadioPanel);

                JLabel invertDomainAxisLabel = new JLabel("Invert x axis?");
                buttonPanelX.add(invertDomainAxisLabel);

                // Same pattern as the plot checkbox: the field takes the default first, and the
                // checkbox is then set to match it.
                invertDomainAxis = invertDomainAxisDefault;
                invertDomainAxisCheckBox = new JCheckBox("");
                invertDomainAxisCheckBox.addItemListener(handler);
                if ( invertDomainAxis ) {
                        invertDomainAxisCheckBox.setSelected(true);
                } else {
                        invertDomainAxisCheckBox.setSelected(false);
                }

                buttonPanelX.add(invertDomainAxisCheckBox);

                JLabel invertRangeAxisLabel = new JLabel("Invert y axis?");
                buttonPanelY.add(invertRangeAxisLabel);

                invertRangeAxis = invertRangeAxisDefault;
                invertRangeAxisCheckBox = new JCheckBox("");
                invertRangeAxisCheckBox.addItemListener(handler);
                if ( invertRangeAxis ) {
                        invertRangeAxisCheckBox.setSelected(true);
                } else {
                        invertRangeAxisCheckBox.setSelected(false);
                }

                buttonPanelY.add(invertRangeAxisCheckBox);

                JLabel showDomainAxisGridlinesLabel = new JLabel("Show x-axis major gridlines?");
                buttonPanelX.add(showDomainAxisGridlinesLabel);

                showDomainAxisGridlines = showDomainAxisGridlinesDefault;
                showDomainAxisGridlinesCheckBox = new JCheckBox("");
                showDomainAxisGridlinesCheckBox.addItemListener(handler);
                if ( showDomainAxisGridlines ) {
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
                if ( showRangeAxisGridlines ) {
                        showRangeAxisGridlinesCheckBox.setSelected(true);
                } else {
                        showRangeAxisGridlinesCheckBox.setSelected(false);
                }

                buttonPanelY.add(showRangeAxisGridlinesCheckBox);

                JLabel showDomainAxisMinorGridlinesLabel = new JLabel("Show x-axis minor gridlines?");
                buttonPanelX.add(showDomainAxisMinorGridlinesLabel);

                showDomainAxisMinorGridlines = showDomainAxisMinorGridlinesDefault;
                showDomainAxisMinorGridlinesCheckBox = new JCheckBox("");
                showDomainAxisMinorGridlinesCheckBox.addItemListener(handler);
                if ( showDomainAxisMinorGridlines ) {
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
                if ( showRangeAxisMinorGridlines ) {
                        showRangeAxisMinorGridlinesCheckBox.setSelected(true);
                } else {
                        showRangeAxisMinorGridlinesCheckBox.setSelected(false);
                }

                buttonPanelY.add(showRangeAxisMinorGridlinesCheckBox);

		// Set up a new panel for buttons

		JPanel buttonPanel2 = new JPanel();
		GridLayout buttonPanelLayout2 = new GridLayout(1,9,5,5);
		buttonPanel2.setLayout(buttonPanelLayout2);

		// Add "save settings" button

		JButton saveSettingsButton = new JButton("Save Settings");
	        saveSettingsButton.setActionCommand("saveSettings");
        	saveSettingsButton.addActionListener(this);
        	buttonPanel2.add(saveSettingsButton);

		// Add "load settings" button

		JButton loadSettingsButton = new JButton("Load Settings");
	        loadSettingsButton.setActionCommand("loadSettings");
        	loadSettingsButton.addActionListener(this);
        	buttonPanel2.add(loadSettingsButton);

		// Add "Graph Labels" button

		JButton graphLabelsButton = new JButton("Graph Labels");
	        graphLabelsButton.setActionCommand("graphLabels");
        	graphLabelsButton.addActionListener(this);
        	buttonPanel2.add(graphLabelsButton);

                // Add "Graph Marklines" button

                JButton graphMarklinesButton = new JButton("Graph Marklines");
                graphMarklinesButton.setActionCommand("graphMarklines");
                graphMarklinesButton.addActionListener(this);
                buttonPanel2.add(graphMarklinesButton);

		// Add "Graph Markareas" button

		JButton graphMarkareasButton = new JButton("Graph Markareas");
	        graphMarkareasButton.setActionCommand("graphMarkareas");
        	graphMarkareasButton.addActionListener(this);
        	buttonPanel2.add(graphMarkareasButton);

		// Add "addSeries" button

		JButton addSeriesButton = new JButton("Add Series");
		addSeriesButton.setActionCommand("addSeries");
		addSeriesButton.addActionListener(this);
		buttonPanel2.add(addSeriesButton);

		// Add "removeSeries" button

		removeSeriesButton = new JButton("Remove Series");
		removeSeriesButton.setActionCommand("removeSeries");
		removeSeriesButton.addActionListener(this);
		// Starts disabled because the form opens with a single series; buildNewFormData enables it
		// once a second series exists.
		removeSeriesButton.setEnabled(false);
		buttonPanel2.add(removeSeriesButton);

		// Add "showBubbleChart" button

		JButton bubbleChartButton = new JButton("Show Plot");
		bubbleChartButton.setActionCommand("showBubbleChart");
		bubbleChartButton.addActionListener(this);
		buttonPanel2.add(bubbleChartButton);

		// Add "close" button

		closeButton = new JButton("Close Window");
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);
		buttonPanel2.add(closeButton);

		// Must be 0 before the first buildNewFormData so the first tab is "Series0" and its
		// default legend title is "Series0".
		seriesIndex = 0;

		// ---> Here's the tabbed pane in which we place new form data

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                	BorderFactory.createTitledBorder("Data"),
                	BorderFactory.createEmptyBorder(5,5,5,5)));
		// The handler is attached before the first tab is added, so selecting that tab already
		// runs it; this is safe because buildNewFormData puts the series into seriesList before
		// adding its tab.
		changeHandler = new ChangeHandler();
		tabbedPane.addChangeListener(changeHandler);
		buildNewFormData();

		//Lay out the panels from top to bottom.

		GridBagLayout gridbag = new GridBagLayout();
        	GridBagConstraints c = new GridBagConstraints();
	
        	setLayout(gridbag);

        	c.ipadx = 5;   //make this component wide
        	c.ipady = 5;   //make this component tall
        	c.insets = new Insets(3,3,3,3);
		c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 0; //start on this many rows from top
        	c.gridwidth = 2; //span this many columns 
        	c.gridheight = 4; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	// GridBagLayout stores a copy of the constraints, so the same object can be reset and
        	// reused for each component below.
        	gridbag.setConstraints(tabbedPane, c);
		add(tabbedPane);

        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 4; //start on this many rows from top
        	c.gridwidth = 1; //span this many columns 
        	c.gridheight = 13; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(buttonPanelX, c);
		add(buttonPanelX);

        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 1; //start on this many columns from left 
        	c.gridy = 4; //start on this many rows from top
        	c.gridwidth = 1; //span this many columns 
        	c.gridheight = 13; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(buttonPanelY, c);
		add(buttonPanelY);

        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 17; //start on this many rows from top
        	c.gridwidth = 2; //span this many columns 
        	c.gridheight = 4; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(buttonPanel, c);
		add(buttonPanel);

       		// NONE keeps the button row at its preferred width, centred, instead of stretching it
       		// across the window.
       		c.fill = GridBagConstraints.NONE;
       		c.gridx = 0; //start on this many columns from left 
       		c.gridy = 21; //start on this many rows from top
       		c.gridwidth = 2; //span this many columns 
       		c.gridheight = 1; //span this many rows
       		c.weightx = 1.0;
       		c.weighty = 1.0;		
		c.anchor = GridBagConstraints.CENTER;
       		gridbag.setConstraints(buttonPanel2, c);
		add(buttonPanel2);
		
		// Creating the frame here lets GraphSettingsFileIO use it as a dialog parent before the
		// window is shown.
		frame = new JFrame("Bubble Chart of Query Results");

	} 

        /**
         * Replaces the whole form state from a settings file: plot and axis fields, all series
         * tabs, and the label, markline and markarea lists and panels. The caller re-enables
         * changeHandler after this returns.
         */
        private void loadSettings() {			// Change event handler, changeHandler,
                                                        // is INactive

		changeHandler.setActive(false);

		// Read the settings through the settings file I/O
                                                        
		Properties properties = graphSettingsFileIO.readSettings();

		GraphSettings graphSettings = new GraphSettings(properties);

		// Remove all added series.

		tabbedPane.removeAll();

		// Acquire from the settings object the data to be set on various panels

                plotTitle = graphSettings.getGraphSetting("plotTitle",plotTitleDefault);
		
		plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize",
                        plotTitleFontSizeDefault);

		xPlotSize = graphSettings.getGraphSetting("xPlotSize",
                        xPlotSizeDefault);

		yPlotSize = graphSettings.getGraphSetting("yPlotSize",
                        yPlotSizeDefault);

                invertPlot = graphSettings.getGraphSetting("invertPlot",invertPlotDefault);

                invertDomainAxis = graphSettings.getGraphSetting("invertDomainAxis",
                        invertDomainAxisDefault);

                invertRangeAxis = graphSettings.getGraphSetting("invertRangeAxis",
                        invertRangeAxisDefault);

		xAxisTitle = graphSettings.getGraphSetting("xAxisTitle",xAxisTitleDefault);

		yAxisTitle = graphSettings.getGraphSetting("yAxisTitle",yAxisTitleDefault);

                xAxisColFormat = graphSettings.getGraphSetting("xAxisColFormat",xAxisColFormatDefault);

                yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat",yAxisColFormatDefault);

                xAxisMin = graphSettings.getGraphSetting("xAxisMin",xAxisMinDefault);

                xAxisMax = graphSettings.getGraphSetting("xAxisMax",xAxisMaxDefault);

                yAxisMin = graphSettings.getGraphSetting("yAxisMin",yAxisMinDefault);

                yAxisMax = graphSettings.getGraphSetting("yAxisMax",yAxisMaxDefault);

                // The stored 0 or 1 selects the radio button further down; any value other than 0
                // selects Logarithmic there.
                xAxisType = graphSettings.getGraphSetting("xAxisType",xAxisTypeDefault);

                yAxisType = graphSettings.getGraphSetting("yAxisType",yAxisTypeDefault);

                showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines",
                        showDomainAxisGridlinesDefault);

                showDomainAxisMinorGridlines = graphSettings.getGraphSetting("showDomainAxisMinorGridlines",
                        showDomainAxisMinorGridlinesDefault);

                showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines",
                        showRangeAxisGridlinesDefault);

                showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines",
                        showRangeAxisMinorGridlinesDefault);

                // Set the data on panel for plot parameters

                plotTitleTextField.setText(plotTitle);
		// The fields are refilled so that the next read by the setters, at Show Plot or Save,
		// picks up these loaded values rather than stale text.
		plotTitleFontSizeTextField.setText(String.format("%d",plotTitleFontSize));
                xPlotSizeTextField.setText(String.format("%d",xPlotSize));
		yPlotSizeTextField.setText(String.format("%d",yPlotSize));
		// setSelected may fire CheckBoxHandler, which writes the same value back into the field
		// just loaded.
		invertPlotCheckBox.setSelected(invertPlot);
		invertDomainAxisCheckBox.setSelected(invertDomainAxis);
                invertRangeAxisCheckBox.setSelected(invertRangeAxis);

		// Set the data on the x-axis panel (data-container)

		xAxisTitleTextField.setText(xAxisTitle);
		xAxisColFormatTextField.setText(xAxisColFormat);
		// Locale.ROOT keeps a period as the decimal separator, so Double.valueOf can parse the
		// text back; e.g. 2.5 appears as "2.500000".
		xAxisMinTextField.setText(String.format(Locale.ROOT,"%f",xAxisMin));
		xAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",xAxisMax));		
		showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
		showDomainAxisMinorGridlinesCheckBox.setSelected(showDomainAxisMinorGridlines);
		// Selecting a radio button programmatically fires no action event, which is why xAxisType
		// was already set from the settings above.
		if ( xAxisType == 0 ) {
			xAxisRadio1.setSelected(true);
		} else {
			xAxisRadio2.setSelected(true);
		}

		// Set the data on the y-axis panel (data-container)
		
		yAxisTitleTextField.setText(yAxisTitle);
		yAxisColFormatTextField.setText(yAxisColFormat);
		yAxisMinTextField.setText(String.format(Locale.ROOT,"%f",yAxisMin));
		yAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",yAxisMax));		
		showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
		showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);
		if ( yAxisType == 0 ) {
			yAxisRadio1.setSelected(true);
		} else {
			yAxisRadio2.setSelected(true);
		}

		// --> Here, some of the original data shown in various fields 
		//     (or components)  have been reloaded.
		//
		//    Now, we need to unpack the series attributes.


		unpackSeriesAttributes(properties, graphSettings);

		// Finally, unpack the GraphLabels
	
		graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);
	
		if ( graphLabels != null ) {
				graphLabelsPanel = new GraphLabelsPanel(thoth,graphLabels);
		} else if ( graphLabelsPanel != null ) {
			graphLabelsPanel = null;
		}

		// Unpack the GraphMarklines

		graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);

		if ( graphMarklines != null ) {
			graphMarklinesPanel = new GraphMarklinesPanel(thoth,graphMarklines);
		} else if ( graphMarklinesPanel != null ) {
			graphMarklinesPanel = null;
		}

		// Unpack the GraphMarkareas

		graphMarkareas = graphSettingsFileIO.unpackGraphMarkareas(properties);
	
		if ( graphMarkareas != null ) {
			graphMarkareasPanel = new GraphMarkareasPanel(thoth,graphMarkareas);
		} else if ( graphMarkareasPanel != null ) {
			graphMarkareasPanel = null;
		}

	}

	/**
	 * Rebuilds seriesList and one tab per numbered series found in the properties, using
	 * buildNewFormData for each. The caller must already have emptied tabbedPane.
	 */
	public void unpackSeriesAttributes(Properties properties,
				GraphSettings graphSettings) {

		// Series are read in order, starting at 1, until one of
		// the series properties is missing.

		// Build the data series list

		seriesList = new ArrayList<Series3D>();
		// Resetting to 0 restarts both the property numbering and the tab titles; each
		// buildNewFormData call below raises it by one.
		seriesIndex = 0;
		// Disabled here and re-enabled by buildNewFormData once a second series is rebuilt.
		removeSeriesButton.setEnabled(false);
		int counter;	
		while (true) {
			// Series numbers in the file start at 1 while seriesIndex starts at 0. Example: with
			// series 1 and 2 complete and series 3 missing "lineWidthIndex3", two tabs are rebuilt
			// and any series 4 is ignored.
			counter = seriesIndex + 1;
                        // All nine keys must be present for a series to load; if series 1 is
                        // incomplete, no tab is built and seriesList stays empty.
                        if ((properties.getProperty("seriesDomainAxisColIndex"+counter) != null ) &&
                            (properties.getProperty("seriesRangeAxisColIndex"+counter) != null ) &&
                            (properties.getProperty("seriesBubbleSizeColIndex"+counter) != null ) &&
                            (properties.getProperty("seriesColorIndex"+counter) != null ) &&
                            (properties.getProperty("seriesOpacityValue"+counter) != null ) &&
                            (properties.getProperty("seriesBubbleScaleFactor"+counter) != null ) &&
			    (properties.getProperty("lineTypeIndex"+counter) != null ) &&
                            (properties.getProperty("lineWidthIndex"+counter) != null ) &&
                            (properties.getProperty("seriesName"+counter) != null)) {

                        	// These defaults never apply in practice, since the presence test
                        	// above has already checked each key.
                        	int seriesDomainAxisColIndex = 
				   graphSettings.getGraphSetting(
                        		"seriesDomainAxisColIndex"+counter,
                        		seriesDomainAxisColIndexDefault);
                        	int seriesRangeAxisColIndex = 
				   graphSettings.getGraphSetting(
                        		"seriesRangeAxisColIndex"+counter,
                        		seriesRangeAxisColIndexDefault);
                        	int seriesBubbleSizeColIndex = 
				   graphSettings.getGraphSetting(
                        		"seriesBubbleSizeColIndex"+counter,
                        		seriesBubbleSizeColIndexDefault);
                        	// Colour falls back to the first palette entry rather than to a named
                        	// default field.
                        	int seriesColorIndex = 
				   graphSettings.getGraphSetting(
                        		"seriesColorIndex"+counter,0);
				int seriesOpacityValue = 
				   graphSettings.getGraphSetting(
                        		"seriesOpacityValue"+counter,
                        		seriesOpacityValueDefault);
                        	int lineTypeIndex = 
				   graphSettings.getGraphSetting(
                        		"lineTypeIndex"+counter,lineTypeIndexDefault);
                        	int lineWidthIndex = 
				   graphSettings.getGraphSetting(
                        		"lineWidthIndex"+counter,lineWidthIndexDefault);
                        	double seriesBubbleScaleFactor = 
				   graphSettings.getGraphSetting(
                        		"seriesBubbleScaleFactor"+counter,
                        		seriesBubbleScaleFactorDefault);
				String seriesName = 
				   graphSettings.getGraphSetting(
                                        "seriesName"+counter,seriesNameDefault);

				// Rebuild the corresponding data object

				buildNewFormData(seriesDomainAxisColIndex,
					seriesRangeAxisColIndex,
                                        seriesBubbleSizeColIndex,
					seriesColorIndex,
			       		seriesOpacityValue,
                               		lineTypeIndex,
                               		lineWidthIndex,
					seriesBubbleScaleFactor,
					seriesName);


			} else {
				// The first incomplete series ends the scan.
				break;
			}
		}

	}

	/**
	 * Writes the current form to a settings file as plot-wide keys, numbered series keys and
	 * packed labels, marklines and markareas. graphSettingsFileIO must already exist.
	 */
	private void saveSettings() {

		// NOTE: Typically, the user will view the properties
                // panel but may not Update Plot prior to exiting the
                // host pane (frame).  Therefore, some of the data we
                // need to record may not have been read from the
                // text fields and stored locally. Invoke appropriate
                // methods to explicitly read such data before saving.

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

		// Starts from an empty settings object, so only the keys set below are written.
		GraphSettings graphSettings = new GraphSettings();

                graphSettings.setGraphSetting("plotTitle",plotTitle);
		
                graphSettings.setGraphSetting("plotTitleFontSize",plotTitleFontSize);

                graphSettings.setGraphSetting("xPlotSize",xPlotSize);

                graphSettings.setGraphSetting("yPlotSize",yPlotSize);

		graphSettings.setGraphSetting("invertPlot",invertPlot);

                graphSettings.setGraphSetting("invertDomainAxis",invertDomainAxis);

                graphSettings.setGraphSetting("invertRangeAxis",invertRangeAxis);

		graphSettings.setGraphSetting("xAxisTitle",xAxisTitle);

		graphSettings.setGraphSetting("yAxisTitle",yAxisTitle);

                graphSettings.setGraphSetting("xAxisColFormat",xAxisColFormat);

                graphSettings.setGraphSetting("yAxisColFormat",yAxisColFormat);

                graphSettings.setGraphSetting("xAxisMin",xAxisMin);

                graphSettings.setGraphSetting("xAxisMax",xAxisMax);

                graphSettings.setGraphSetting("yAxisMin",yAxisMin);

                graphSettings.setGraphSetting("yAxisMax",yAxisMax);

                graphSettings.setGraphSetting("xAxisType",xAxisType);

                graphSettings.setGraphSetting("yAxisType",yAxisType);

                graphSettings.setGraphSetting("showDomainAxisGridlines",showDomainAxisGridlines);

                graphSettings.setGraphSetting("showDomainAxisMinorGridlines",showDomainAxisMinorGridlines);

                graphSettings.setGraphSetting("showRangeAxisGridlines",showRangeAxisGridlines);

                graphSettings.setGraphSetting("showRangeAxisMinorGridlines",showRangeAxisMinorGridlines);

                // At this time, a representation of the selected
                // settings (properties) for the data series exist in
                // the various graphical components associated with
                // each series. We need to progress through the
                // series, obtain the attributes of each series and
                // pass them along to the GraphSettings object.

		String seriesDomainAxisColIndexPropertyName = null;
                String seriesRangeAxisColIndexPropertyName = null;
                String seriesBubbleSizeColIndexPropertyName = null;
                String seriesColorIndexPropertyName = null;
		String seriesOpacityValuePropertyName = null;
                String lineTypeIndexPropertyName = null;
                String lineWidthIndexPropertyName = null;
                String seriesBubbleScaleFactorPropertyName = null;
                String seriesNamePropertyName = null;

		int seriesDomainAxisColIndex;
                int seriesRangeAxisColIndex;
                int seriesBubbleSizeColIndex;
                int seriesColorIndex;
		int seriesOpacityValue;
                int lineTypeIndex;
                int lineWidthIndex;
     
                double seriesBubbleScaleFactor;

		String seriesName;

                // Series are numbered from 1 in list order, which is tab order, matching the scan
                // in unpackSeriesAttributes.
                Iterator<Series3D> it = seriesList.iterator();
                int i = 1;
                while (it.hasNext()) {

			// The widget values are read directly here, so what is saved is what the tab shows,
			// even for settings never sent to a chart.
			Series3D series = it.next();

			// In the form-data container (i.e., series) the
			// JComboBox components are carried along with each
			// Series3D object.

                        seriesDomainAxisColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem());
                        seriesRangeAxisColIndex = mapColNameToCol.get(series.getYAxisComboBox().getSelectedItem());
                        seriesBubbleSizeColIndex = mapColNameToCol.get(series.getBubbleSizeComboBox().getSelectedItem());
			// Colour, outline type and outline width are stored as positions in their name lists.
			seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
			seriesOpacityValue = series.getSeriesOpacitySlider().getValue();
                        lineTypeIndex = series.getLineTypeComboBox().getSelectedIndex();
                        lineWidthIndex = series.getLineWidthComboBox().getSelectedIndex();
                        // The slider holds a whole percent; 150 is saved as 1.5.
                        seriesBubbleScaleFactor = series.getSeriesBubbleScaleFactorSlider().getValue()/100.0;
			seriesName = series.getSeriesNameTextField().getText();

			// Each key gets the series number appended, for example "seriesDomainAxisColIndex2"
			// for the second tab.
			seriesDomainAxisColIndexPropertyName = "seriesDomainAxisColIndex"+i;

			graphSettings.setGraphSetting(seriesDomainAxisColIndexPropertyName,
				seriesDomainAxisColIndex);

               		seriesRangeAxisColIndexPropertyName = "seriesRangeAxisColIndex"+i;

               		graphSettings.setGraphSetting(seriesRangeAxisColIndexPropertyName,
                        	seriesRangeAxisColIndex);

			seriesBubbleSizeColIndexPropertyName = "seriesBubbleSizeColIndex"+i;

			graphSettings.setGraphSetting(seriesBubbleSizeColIndexPropertyName,
				seriesBubbleSizeColIndex);

			seriesColorIndexPropertyName ="seriesColorIndex"+i;

			graphSettings.setGraphSetting(seriesColorIndexPropertyName,
				seriesColorIndex);

			seriesOpacityValuePropertyName ="seriesOpacityValue"+i;

			graphSettings.setGraphSetting(seriesOpacityValuePropertyName,
				seriesOpacityValue);

			lineTypeIndexPropertyName ="lineTypeIndex"+i;

			graphSettings.setGraphSetting(lineTypeIndexPropertyName,
				lineTypeIndex);

			lineWidthIndexPropertyName ="lineWidthIndex"+i;

			graphSettings.setGraphSetting(lineWidthIndexPropertyName,
				lineWidthIndex);

			seriesBubbleScaleFactorPropertyName ="seriesBubbleScaleFactor"+i;

			graphSettings.setGraphSetting(seriesBubbleScaleFactorPropertyName,
				seriesBubbleScaleFactor);

			seriesNamePropertyName ="seriesName"+i;

			graphSettings.setGraphSetting(seriesNamePropertyName,seriesName);

			i++;
                }

		// Labels, marklines and markareas are added to the same Properties object. These lists are
		// first refreshed from any panel that exists, so edits made in those panels are included.
		if ( graphLabelsPanel != null ) {
			// Panels are checked first, so unsaved edits in an open panel reach the file; without
			// a panel the list loaded earlier, or null, is packed.
			graphLabels = graphLabelsPanel.getGraphLabels();
		}

		if ( graphMarklinesPanel != null ) {
			graphMarklines = graphMarklinesPanel.getGraphMarklines();
		}

		if ( graphMarkareasPanel != null ) {
			graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
		}

		// Each pack call returns the Properties object to use next, and the result is written to
		// the file at the end.
		Properties properties = graphSettings.getProperties();

                // PACK the GraphLabels object into the Properties object

                properties = graphSettingsFileIO.packGraphLabels(properties,graphLabels);

                // PACK the GraphMarklines object into the Properties object

                properties = graphSettingsFileIO.packGraphMarklines(properties,graphMarklines);

		// PACK the GraphMarkareas object into the Properties object

		properties = graphSettingsFileIO.packGraphMarkareas(properties,graphMarkareas);

		// Write properties to file

		graphSettingsFileIO.writeSettings(properties);

	}

	/**
	 * Adds a series tab with the form defaults; its legend title is "Series" plus the current
	 * seriesIndex, for example "Series2" for the third tab built since the last reset.
	 */
	private void buildNewFormData() {

		int seriesDomainAxisColIndex = seriesDomainAxisColIndexDefault;
		int seriesRangeAxisColIndex = seriesRangeAxisColIndexDefault;
	        int seriesBubbleSizeColIndex = seriesBubbleSizeColIndexDefault;
		int seriesColorIndex = seriesColorIndexDefault;
		int seriesOpacityValue = seriesOpacityValueDefault;
                int lineTypeIndex = lineTypeIndexDefault;
                int lineWidthIndex = lineWidthIndexDefault;
		double seriesBubbleScaleFactor = seriesBubbleScaleFactorDefault;
		String seriesName = seriesNameDefault + String.format("%d",seriesIndex);

		// Build new form data

		buildNewFormData(seriesDomainAxisColIndex,
                                 seriesRangeAxisColIndex,
                                 seriesBubbleSizeColIndex,
                                 seriesColorIndex,
				 seriesOpacityValue,
                                 lineTypeIndex,
                                 lineWidthIndex,
				 seriesBubbleScaleFactor,
                                 seriesName);
	}

	/**
	 * Creates one series' widgets, wraps them in a Series3D added to seriesList, and adds them as
	 * a new selected tab titled with the current seriesIndex. It also points the per-series widget
	 * fields at these new widgets and raises seriesIndex by one.
	 */
	private void buildNewFormData(int seriesDomainAxisColIndex,
				      int seriesRangeAxisColIndex,
				      int seriesBubbleSizeColIndex,
				      int seriesColorIndex,
				      int seriesOpacityValue, 
                                      int lineTypeIndex,
                                      int lineWidthIndex,
				      double seriesBubbleScaleFactor,
				      String seriesName) {

                // Taken before seriesIndex is raised; it goes into the tab title and into
                // accessible descriptions such as "xAxisComboBox3", which actionPerformed searches
                // by substring.
                int labelIndex = seriesIndex;

		JLabel xAxisComboBoxLabel = new JLabel("X-axis data:");

                // A new combo box per series, sharing the item array built in the constructor.
                xAxisComboBox = new JComboBox(xAxisComboBoxItems);
                xAxisComboBox.getAccessibleContext().setAccessibleDescription(
                        "xAxisComboBox"+String.format("%d",labelIndex));
		// Example: table column 3, when it is the second usable column, is selected at combo
		// position 1. A column that is out of range or not usable falls back to the default.
		Integer xAxisPosition = (seriesDomainAxisColIndex >= 0 && seriesDomainAxisColIndex < columnNames.length)
			? mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndex]) : null;
		// The default column is a usable column found in the constructor, so this second lookup
		// finds a position.
		if (xAxisPosition == null) {
			xAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndexDefault]);
		}
		// Selection is made before the listener is attached, so building the form does not reset
		// the axis title or recompute the axis range.
		xAxisComboBox.setSelectedIndex(xAxisPosition);
		xAxisComboBox.addActionListener(this);

		JLabel yAxisComboBoxLabel = new JLabel("Y-axis data:");

		// The y and bubble-size boxes follow the same bounds check and fallback to the default
		// column as the x box.
		yAxisComboBox = new MyComboBox(yAxisComboBoxItems);
		yAxisComboBox.getAccessibleContext().setAccessibleDescription(
			"yAxisComboBox"+String.format("%d",labelIndex));
		Integer yAxisPosition = (seriesRangeAxisColIndex >= 0 && seriesRangeAxisColIndex < columnNames.length)
			? mapColNameToComboBoxIndex.get(columnNames[seriesRangeAxisColIndex]) : null;
		if (yAxisPosition == null) {
			yAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesRangeAxisColIndexDefault]);
		}
		yAxisComboBox.setSelectedIndex(yAxisPosition);
		yAxisComboBox.addActionListener(this);

                JLabel bubbleSizeComboBoxLabel = new JLabel("Bubble-size data:");

                bubbleSizeComboBox = new JComboBox(bubbleSizeComboBoxItems);
                bubbleSizeComboBox.getAccessibleContext().setAccessibleDescription(
                        "bubbleSizeComboBox"+String.format("%d",labelIndex));
                Integer bubbleSizePosition = (seriesBubbleSizeColIndex >= 0 && seriesBubbleSizeColIndex < columnNames.length)
                    ? mapColNameToComboBoxIndex.get(columnNames[seriesBubbleSizeColIndex]) : null;
                if (bubbleSizePosition == null) {
                    bubbleSizePosition = mapColNameToComboBoxIndex.get(columnNames[seriesBubbleSizeColIndexDefault]);
                }
                bubbleSizeComboBox.setSelectedIndex(bubbleSizePosition);
                bubbleSizeComboBox.addActionListener(this);

                CheckBoxHandler handler = new CheckBoxHandler();

                JLabel seriesNameLabel = new JLabel("Legend title:");

                // Legend text; Show Plot and Save read it through this series' Series3D entry.
                seriesNameTextField = new JTextField(seriesName);

		JLabel lineTypeLabel = new JLabel("Bubble-outline type:");

                lineTypeComboBox = new MyComboBox(lineTypes);
                lineTypeComboBox.getAccessibleContext().setAccessibleDescription(
                        "lineTypeComboBox"+String.format("%d",labelIndex));
		// The listener is attached before selection, but actionPerformed acts only on descriptions
		// containing an axis or bubble-size combo name, so selections on these boxes change no
		// state.
		lineTypeComboBox.addActionListener(this);
		lineTypeComboBox.setSelectedIndex(lineTypeIndex);

                JLabel lineWidthLabel = new JLabel("Bubble-outline width:");

                lineWidthComboBox = new MyComboBox(lineWidths);
                lineWidthComboBox.getAccessibleContext().setAccessibleDescription(
                        "lineWidthComboBox"+String.format("%d",labelIndex));
                lineWidthComboBox.addActionListener(this);
                lineWidthComboBox.setSelectedIndex(lineWidthIndex);

		JLabel seriesColorLabel = new JLabel("Series color:");

		seriesColorComboBox = new MyComboBox(seriesColors);
		seriesColorComboBox.getAccessibleContext().setAccessibleDescription(
			"seriesColorComboBox"+String.format("%d",labelIndex));
		seriesColorComboBox.addActionListener(this);
		seriesColorComboBox.setSelectedIndex(seriesColorIndex);

		JLabel seriesOpacityLabel = new JLabel("Series opacity:");

		// Range 0–255 with a provisional value of 5; setValue below replaces it with the given
		// opacity.
		JSlider seriesOpacitySlider = new JSlider(JSlider.HORIZONTAL,0,255,5);

		seriesOpacitySlider.setToolTipText("Set the color opacity for this series. ");

		SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();

		seriesOpacitySlider.addChangeListener(sliderChangeHandler);

		seriesOpacitySlider.setMajorTickSpacing(20);
                seriesOpacitySlider.setMinorTickSpacing(5);
                seriesOpacitySlider.setPaintTicks(true);
                seriesOpacitySlider.setPaintLabels(true);

		// Values outside 0–255 are clamped by the slider's default model.
		seriesOpacitySlider.setValue(seriesOpacityValue);

		JLabel seriesBubbleScaleFactorLabel = new JLabel("Series bubble scale factor (percent):");

                // Percent scale from 0 to 300, i.e. factors 0.0 to 3.0.
                JSlider seriesBubbleScaleFactorSlider = new JSlider(JSlider.HORIZONTAL,0,300,5);

                seriesBubbleScaleFactorSlider.setToolTipText("Set the bubble scale factor for this series. ");

                SliderChangeHandler sliderChangeHandler2 = new SliderChangeHandler();

                seriesBubbleScaleFactorSlider.addChangeListener(sliderChangeHandler2);

                seriesBubbleScaleFactorSlider.setMajorTickSpacing(20);
                seriesBubbleScaleFactorSlider.setMinorTickSpacing(5);
                seriesBubbleScaleFactorSlider.setPaintTicks(true);
                seriesBubbleScaleFactorSlider.setPaintLabels(true);

                // Example: 1.234 becomes 123 after truncation, and a factor of 3.5 is clamped to
                // 300, so a later save records 3.0.
                seriesBubbleScaleFactorSlider.setValue((int)(seriesBubbleScaleFactor*100));

		// Series3D carries the widgets themselves, so later reads see whatever the user has
		// changed in this tab.
		Series3D series = new Series3D(xAxisComboBox,
				yAxisComboBox,
                                bubbleSizeComboBox,
                                seriesNameTextField,
				seriesColorComboBox,
                                lineTypeComboBox,
                                lineWidthComboBox,
				seriesOpacitySlider,
                                seriesBubbleScaleFactorSlider,
                                seriesIndex);

		// Added before the tab so that when adding and selecting the tab fire change events,
		// ChangeHandler finds this series at the new tab's position.
		seriesList.add(series);

		JPanel dataPanel = buildFormData(xAxisComboBoxLabel,xAxisComboBox,yAxisComboBoxLabel,yAxisComboBox,
                                       bubbleSizeComboBoxLabel,bubbleSizeComboBox,lineTypeLabel,lineTypeComboBox,
                                       lineWidthLabel,lineWidthComboBox,
				       seriesColorLabel,seriesColorComboBox,
                                       seriesNameLabel,seriesNameTextField,
				       seriesOpacityLabel,seriesOpacitySlider,
                                       seriesBubbleScaleFactorLabel,seriesBubbleScaleFactorSlider);

		tabbedPane.add(String.format("Series%d",labelIndex),dataPanel);
		// Selecting the new tab runs ChangeHandler when it is active, which resets the x-axis
		// title from this series' x column.
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);

		// True from the second series onward, since the first call runs with seriesIndex 0.
		if ( seriesIndex > 0 ) {
			removeSeriesButton.setEnabled(true);
		}

		seriesIndex++;

	}

    	/**
    	 * Lays out one series tab: a three-row grid of combo boxes on top, then rows for the
    	 * opacity slider, the scale-factor slider and the legend title, each label in column 0
    	 * with its control spanning columns 1–3.
    	 */
    	private JPanel buildFormData(JLabel xAxisComboBoxLabel,JComboBox comboBoxX,
                                     JLabel yAxisComboBoxLabel,MyComboBox comboBoxY,
                                     JLabel bubbleSizeComboBoxLabel,JComboBox comboBoxBubbleSize,
				     JLabel lineTypeLabel,MyComboBox lineTypeComboBox,
				     JLabel lineWidthLabel,MyComboBox lineWidthComboBox,
                                     JLabel seriesColorLabel,MyComboBox seriesColorComboBox,
                                     JLabel seriesNameLabel,JTextField seriesNameTextField,
				     JLabel seriesOpacityLabel,JSlider seriesOpacitySlider, 
                                     JLabel seriesBubbleScaleFactorLabel,JSlider seriesBubbleScaleFactorSlider) {

       		JPanel panel = new JPanel();

                panel.setBorder(new EmptyBorder(3,3,3,3));

		JPanel topPanel = new JPanel();

		topPanel.setBorder(new EmptyBorder(0,0,0,0));

                // Three rows of four cells, filled in add order: x data and colour, y data and
                // outline type, bubble size and outline width.
                GridLayout topPanelLayout = new GridLayout(3,4,10,1);

		topPanel.setLayout(topPanelLayout);

                topPanel.add(xAxisComboBoxLabel);
                topPanel.add(comboBoxX);

		topPanel.add(seriesColorLabel);
                topPanel.add(seriesColorComboBox);

                topPanel.add(yAxisComboBoxLabel);
                topPanel.add(comboBoxY);

		topPanel.add(lineTypeLabel);
                topPanel.add(lineTypeComboBox);

                topPanel.add(bubbleSizeComboBoxLabel);
                topPanel.add(comboBoxBubbleSize);

		topPanel.add(lineWidthLabel);
                topPanel.add(lineWidthComboBox);

		GridBagLayout gridbag = new GridBagLayout();
        	GridBagConstraints c = new GridBagConstraints();
	
        	panel.setLayout(gridbag);

        	c.ipadx = 5;   //make this component wide
        	c.ipady = 5;   //make this component tall
        	c.insets = new Insets(1,1,1,1);
		c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 0; //start on this many rows from top
        	c.gridwidth = 4; //span this many columns 
        	c.gridheight = 2; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(topPanel, c);
                panel.add(topPanel);

        	c.fill = GridBagConstraints.NONE;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 2; //start on this many rows from top
        	c.gridwidth = 1; //span this many columns 
        	c.gridheight = 1; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.WEST;
        	gridbag.setConstraints(seriesOpacityLabel, c);
                panel.add(seriesOpacityLabel);

        	c.fill = GridBagConstraints.NONE;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 3; //start on this many rows from top
        	c.gridwidth = 1; //span this many columns 
        	c.gridheight = 1; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.WEST;
        	gridbag.setConstraints(seriesBubbleScaleFactorLabel, c);
                panel.add(seriesBubbleScaleFactorLabel);

        	c.fill = GridBagConstraints.NONE;
        	c.gridx = 0; //start on this many columns from left 
        	c.gridy = 4; //start on this many rows from top
        	c.gridwidth = 1; //span this many columns 
        	c.gridheight = 1; //span this many rows
        	c.weightx = 1.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.WEST;
        	gridbag.setConstraints(seriesNameLabel, c);
                panel.add(seriesNameLabel);

        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 1; //start on this many columns from left 
        	c.gridy = 2; //start on this many rows from top
        	c.gridwidth = 3; //span this many columns 
        	c.gridheight = 1; //span this many rows
        	// The large x weight gives the sliders and the name field almost all extra width,
        	// leaving the labels at their natural size.
        	c.weightx = 10.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(seriesOpacitySlider, c);
                panel.add(seriesOpacitySlider);

        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 1; //start on this many columns from left 
        	c.gridy = 3; //start on this many rows from top
        	c.gridwidth = 3; //span this many columns 
        	c.gridheight = 1; //span this many rows
        	c.weightx = 10.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(seriesBubbleScaleFactorSlider, c);
                panel.add(seriesBubbleScaleFactorSlider);

        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.gridx = 1; //start on this many columns from left 
        	c.gridy = 4; //start on this many rows from top
        	c.gridwidth = 3; //span this many columns 
        	c.gridheight = 1; //span this many rows
        	c.weightx = 10.0;
        	c.weighty = 1.0;	
		c.anchor = GridBagConstraints.CENTER;
        	gridbag.setConstraints(seriesNameTextField, c);
                panel.add(seriesNameTextField);

        	return panel;
	}

	/**
	 * Tracks the selected series tab. When a tab is selected it points the shared per-series
	 * widget fields at that series and resets the x-axis title from its x column.
	 */
	private class ChangeHandler implements ChangeListener {

		/**
		 * loadSettings turns this off while tabs are rebuilt; actionPerformed turns it back on
		 * afterwards.
		 */
		private boolean active;

		public ChangeHandler() {
			active = true;
		}

		public void setActive(boolean isActive) {
			active = isActive;			
		}

		public void stateChanged(ChangeEvent event) {

			// While muted the event is ignored; otherwise a removeAll would reach seriesList.get
			// with -1.
			if (!active) {
				return;
			}

			JTabbedPane source = (JTabbedPane)(event.getSource());	
			// Tab position doubles as the seriesList index; this holds because tabs and list
			// entries are always added and removed together, list first.
			currentTabbedPaneIndex = source.getSelectedIndex();
			int index = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
		    	xAxisComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
		    	// Only the x-axis title is refreshed on a tab switch; the y-axis title keeps its
		    	// current text.
		    	setXAxisComboBox(xAxisComboBox);
			yAxisComboBox = seriesList.get(currentTabbedPaneIndex).getYAxisComboBox();
		    	bubbleSizeComboBox = seriesList.get(currentTabbedPaneIndex).getBubbleSizeComboBox();
		    	setBubbleSizeComboBox(bubbleSizeComboBox);
			lineTypeComboBox = seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox();
    	            	lineWidthComboBox = seriesList.get(currentTabbedPaneIndex).getLineWidthComboBox();
			seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
			seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();	
		}
	}

	// This method reads the plot-title font size textfield 
	// (either by the default, if the button is pushed or
	// by the user, when the main panel displays).

	private void setPlotTitleFontSize() {

		// Reads the font-size field into plotTitleFontSize. Text that Integer.valueOf rejects,
		// such as "", "36.5" or "36 " with a space, gives the default 36; the outer catch gives
		// the same default for a null reference.
		try {

			String s = plotTitleFontSizeTextField.getText();
			try {
				plotTitleFontSize = (Integer.valueOf(s)).intValue();
			} catch (NumberFormatException nfException) {
				plotTitleFontSize = plotTitleFontSizeDefault; // Default plot-title font size
			}

		} catch (NullPointerException npException) {
				plotTitleFontSize = plotTitleFontSizeDefault; // Default plot-title font size
		}

	}

	// This method reads the x-plot-size textfield (either by
	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setXPlotSize() {

		try {

			// Same parsing and fallback as the font size, with 900 as the default width.
			String s = xPlotSizeTextField.getText();
			try {
				xPlotSize = (Integer.valueOf(s)).intValue();
			} catch (NumberFormatException nfException) {
				xPlotSize = xPlotSizeDefault; // Default x plot size
			}

		} catch (NullPointerException npException) {
				xPlotSize = xPlotSizeDefault; // Default x plot size
		}

	}

	// This method reads the y-plot-size textfield (either by
	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setYPlotSize() {

		try {

			// Same parsing and fallback, with 700 as the default height.
			String s = yPlotSizeTextField.getText();
			try {
				yPlotSize = (Integer.valueOf(s)).intValue();
			} catch (NumberFormatException nfException) {
				yPlotSize = yPlotSizeDefault; // Default y plot size
			}

		} catch (NullPointerException npException) {
				yPlotSize = yPlotSizeDefault; // Default y plot size
		}

	}


	// This method reads the plot-title textfield (either by
	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setPlotTitle() {

		// Taken as typed, with no fallback; an empty field gives an empty title.
		plotTitle = plotTitleTextField.getText();

	}

        // This method reads the x-axis-title textfield.

        private void setXAxisTitle() {

		xAxisTitle = xAxisTitleTextField.getText();

	}

        // This method reads the y-axis-title text field.

        private void setYAxisTitle() {

		yAxisTitle = yAxisTitleTextField.getText();

	}

	// This method reads the x-axis-min textfield (either by
 	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setXAxisMin() {
			
		// Double.valueOf accepts forms such as "1e3" or " 2.5 " with surrounding spaces; anything
		// it rejects resets xAxisMin to the first x column's minimum from the constructor.
		try {

			String s = xAxisMinTextField.getText();
			try {
				xAxisMin = (Double.valueOf(s)).doubleValue();
			} catch (NumberFormatException nfException) {
				xAxisMin = xAxisMinDefault; // Default x-axis minimum value
			}

		} catch (NullPointerException npException) {
				xAxisMin = xAxisMinDefault; // Default x-axis minimum value
		}

	}

	// This method reads the x-axis-max textfield (either by
 	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setXAxisMax() {
			
		try {

			// Same rule as the minimum; a parse failure restores the first x column's maximum.
			String s = xAxisMaxTextField.getText();
			try {
				xAxisMax = (Double.valueOf(s)).doubleValue();
			} catch (NumberFormatException nfException) {
				xAxisMax = xAxisMaxDefault; // Default x-axis maximum value
			}

		} catch (NullPointerException npException) {
				xAxisMax = xAxisMaxDefault; // Default x-axis maximum value
		}

	}

	// This method reads the y-axis-min textfield (either by
 	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setYAxisMin() {
			
		try {

			// Same rule for the y minimum, falling back to the first y column's minimum.
			String s = yAxisMinTextField.getText();
			try {
				yAxisMin = (Double.valueOf(s)).doubleValue();
			} catch (NumberFormatException nfException) {
				yAxisMin = yAxisMinDefault; // Default y-axis minimum value
			}

		} catch (NullPointerException npException) {
				yAxisMin = yAxisMinDefault; // Default y-axis minimum value
		}

	}

	// This method reads the y-axis-max textfield (either by
 	// the default, if the button is pushed or by the user,
	// when the main panel displays).

	private void setYAxisMax() {
			
		try {

			// Same rule for the y maximum, falling back to the first y column's maximum.
			String s = yAxisMaxTextField.getText();
			try {
				yAxisMax = (Double.valueOf(s)).doubleValue();
			} catch (NumberFormatException nfException) {
				yAxisMax = yAxisMaxDefault; // Default y-axis maximum value
			}

		} catch (NullPointerException npException) {
				yAxisMax = yAxisMaxDefault; // Default y-axis maximum value
		}

	}

	// This method reads the x-axis column format
	// text field, upper-cases it and pads a leading
	// or trailing 'E' with "0".

	private void setXAxisColFormat() {

		// Normalises the x-axis number pattern. Examples: "e3" becomes "0E3", "0.0e" becomes
		// "0.0E0", a lone "E" becomes "0E0" and an empty field becomes "0".
		String s = xAxisColFormatTextField.getText();

		s = s.toUpperCase();

		// The empty case is replaced first, so charAt(0) below always has a character to read.
		if ( s.equals("") ) {
			s = "0";
		}

		// The buffer holds the upper-cased text before any padding, so both end checks look at the
		// user's characters, and one input can be padded at both ends.
		StringBuffer sb = new StringBuffer(s);

		if ( sb.charAt(0) == 'E' ) {
			s = "0" + s;
		}

		if ( sb.charAt(sb.length()-1) == 'E' ) {
			s = s + "0";
		}

		xAxisColFormat = s;

		// The normalised text is written back so the field shows what will be used and saved.
		xAxisColFormatTextField.setText(xAxisColFormat);
 	}

	// This method reads the y-axis column format
	// text field, upper-cases it and pads a leading
	// or trailing 'E' with "0".

	private void setYAxisColFormat() {

		// Identical normalisation for the y-axis pattern; see setXAxisColFormat for examples.
		String s = yAxisColFormatTextField.getText();

		s = s.toUpperCase();

                if ( s.equals("") ) {
                        s = "0";
                }

                StringBuffer sb = new StringBuffer(s);

                if ( sb.charAt(0) == 'E' ) {
                        s = "0" + s;
                }

                if ( sb.charAt(sb.length()-1) == 'E' ) {
                        s = s + "0";
                }

		yAxisColFormat = s;

		yAxisColFormatTextField.setText(yAxisColFormat);
 	}

	/**
	 * Called by actionPerformed with 0 for Linear and 1 for Logarithmic.
	 */
	private void setXAxisRadioButton(int val) {

		xAxisType = val; 

	}

        private void setYAxisRadioButton(int val) {

		yAxisType = val;

	}

	/**
	 * Returns the field's current text as the legend name; nothing is stored.
	 */
	private String setSeriesName(JTextField tf) {

		String s = tf.getText();

		return s;

	}

	// This method replaces the delimiters in a String
	// with spaces; no space follows the last token.

        private static String strip(String s) {	
                // Every token but the last is followed by one space. "a_b" gives "a b".
                StringBuffer sb = new StringBuffer();
		// jregex's RETokenizer yields the pieces between matches of the "_" pattern in order.
		RETokenizer tok = delimiters.tokenizer( s );
		while ( tok.hasMore() ) {
                	sb.append(tok.nextToken());
			if (tok.hasMore()) {
				sb.append(" ");
			}
		}
                return sb.toString();
	}

	/**
	 * Dispatches on the action command: axis-type radios, add or remove series, combo-box changes,
	 * Show Plot, the label, markline and markarea panels, load and save, and close.
	 */
	public void actionPerformed(ActionEvent evt) {

		if ( evt.getActionCommand().equals(radio1String) ) {
                        JRadioButton jrb = (JRadioButton) evt.getSource();
                        String s = jrb.getAccessibleContext().getAccessibleDescription();
                        // Anything whose description is not "xAxisRadioButton" is treated as the
                        // y-axis button.
                        if ( s.equals("xAxisRadioButton") ) {
				setXAxisRadioButton(0);
			} else {
				setYAxisRadioButton(0);
			}
                } else if ( evt.getActionCommand().equals(radio2String) ) {
                        JRadioButton jrb = (JRadioButton) evt.getSource();
                        String s = jrb.getAccessibleContext().getAccessibleDescription();
                        if ( s.equals("xAxisRadioButton") ) {
				setXAxisRadioButton(1);
			} else {
				setYAxisRadioButton(1);
			}
                } else if ( evt.getActionCommand().equals("addSeries") ) {
			// The new tab is selected at once and the remove button becomes enabled.
			buildNewFormData();
		} else if ( evt.getActionCommand().equals("removeSeries") ) {
			// The last remaining series cannot be removed.
			if ( seriesList.size() > 1 ) {
				int indexToBeRemoved = tabbedPane.getSelectedIndex();
				// The series leaves seriesList before its tab so that, when removing the tab
				// changes the selection, ChangeHandler looks up a list that already matches the
				// remaining tabs.
				seriesList.remove(indexToBeRemoved);
				tabbedPane.remove(indexToBeRemoved);
				// Stays enabled only while at least two series remain.
				if ( seriesList.size() > 1 ) {
					removeSeriesButton.setEnabled(true);
				} else {
					removeSeriesButton.setEnabled(false);
				}
			}
		} else if ( evt.getActionCommand().equals("comboBoxChanged") ) {
			// The command and the source's description are printed to standard output before the
			// branch is chosen.
			String s = evt.getActionCommand();
                        System.out.printf("--->JComboBox.getActionCommand() = %s\n",s);
                        JComboBox cb = (JComboBox) evt.getSource();
                        s = cb.getAccessibleContext().getAccessibleDescription();
                        System.out.printf("--->JComboBox = %s\n",s);
			// Substring match on descriptions such as "xAxisComboBox2". A change in any series' x
			// box retitles the x axis from that box's column and recomputes the x range across all
			// series; the y box does the same for y.
			if ( s.contains("xAxisComboBox") ) {
				setXAxisComboBox(cb);
				setXAxisMinMax();
			} else if ( s.contains("yAxisComboBox") ) {
				setYAxisComboBox(cb);
				setYAxisMinMax();
			} else if ( s.contains("bubbleSizeComboBox") ) {
				// A bubble-size change only reports the column; nothing is stored, since Show Plot
				// reads each series' selection directly.
				setBubbleSizeComboBox(cb);
			}
		} else if ( evt.getActionCommand().equals("showBubbleChart") ) {

			// NOTES: Apart from the axis-range checks below, no check on this
			//        ActionEvent is made to verify that the data ranges or titles
			//        are adequate nor that the columns used for the selected axes
			//        are the best choice for representing the dependent and
			//        independent variables.

			// Various methods invoked here read data for this GUI display mainly
                	// to capture default values. The data they read is passed to the
                	// "bubbleChart" object that will be constructed momentarily.

                	setPlotTitleFontSize();

                	// All text fields are read first so the range checks and the chart use what is
                	// currently typed rather than values from an earlier press.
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

                	// An empty or reversed range stops the plot here; equal values are rejected
                	// too. Example: min 5 and max 5 fails.
                	if ( xAxisMin >= xAxisMax ) {
                        	JOptionPane.showMessageDialog(null,
                                "The minimum x-axis value is greater\nthan or equal to the maximum x-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n","Error in Plot Settings Dialog",
                                JOptionPane.ERROR_MESSAGE);
                        	return;
                	}
	
                	// Same check for the y range; nothing is plotted until both pass.
                	if ( yAxisMin >= yAxisMax ) {
                        	JOptionPane.showMessageDialog(null,
                                "The minimum y-axis value is greater\nthan or equal to the maximum y-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n","Error in Plot Settings Dialog",
                                JOptionPane.ERROR_MESSAGE);
                        	return;
                	}

			// One PlotData3D per series, in tab order.
			Iterator<Series3D> it = seriesList.iterator();
                        List<PlotData3D> plotDataList = new ArrayList<PlotData3D>() ;
			int xAxisCol;
			int yAxisCol;
			int bubbleSizeCol;
			int k;
			while (it.hasNext()) {
				Series3D series = it.next();
				JComboBox cbx = series.getXAxisComboBox();
				// Selected names are mapped back to table column indices for the data fetch.
				String keyx = (String)cbx.getSelectedItem();
				xAxisCol = mapColNameToCol.get(keyx);
				MyComboBox cby = series.getYAxisComboBox();
				String keyy = (String)cby.getSelectedItem();
				yAxisCol = mapColNameToCol.get(keyy);
				JComboBox cbb = series.getBubbleSizeComboBox();
                                String keyb = (String)cbb.getSelectedItem();
                                bubbleSizeCol = mapColNameToCol.get(keyb);
				// The x column goes as the second argument of every fetch, and the y column when
				// fetching x itself; the three arrays are then combined position by position.
				double[] xData = tableModel.getColumnValuesAt(xAxisCol,yAxisCol);
				double[] yData = tableModel.getColumnValuesAt(yAxisCol,xAxisCol);
				double[] zData = tableModel.getColumnValuesAt(bubbleSizeCol,xAxisCol);
				// xData's length sets the number of points, so point k pairs xData[k] with
				// yData[k] and zData[k].
				Pt3D[] pts = new Pt3D[xData.length];
		    		for ( k = 0 ; k < xData.length ; k++ ) {
                                	pts[k] = new Pt3D(xData[k],yData[k],zData[k]);
		    		}
				PlotData3D plotData = new PlotData3D(pts);
				// Outline type, width and colour are passed as their display names, while opacity
				// and scale factor come from the sliders.
				plotData.setLineType((String) series.getLineTypeComboBox().getSelectedItem());
                        	plotData.setLineWidth((String) series.getLineWidthComboBox().getSelectedItem());
                        	plotData.setSeriesColor((String) series.getSeriesColorComboBox().getSelectedItem());
                        	JSlider opacitySlider = series.getSeriesOpacitySlider();
                        	plotData.setSeriesOpacity(opacitySlider.getValue());
                        	JSlider bubbleScaleFactorSlider = series.getSeriesBubbleScaleFactorSlider();
                        	// Slider percent becomes a factor, e.g. 250 gives 2.5.
                        	plotData.setSeriesBubbleScaleFactor(bubbleScaleFactorSlider.getValue()/100.0);
                        	String seriesName = setSeriesName(series.getSeriesNameTextField());
                        	plotData.setSeriesName(seriesName);
                        	plotDataList.add(plotData);
                        }

			// Lists are refreshed from any open panel so the chart shows the latest label,
			// markline and markarea edits.
			if ( graphLabelsPanel != null ) {
				graphLabels = graphLabelsPanel.getGraphLabels();
			}

			if ( graphMarklinesPanel != null ) {
				graphMarklines = graphMarklinesPanel.getGraphMarklines();
			}

			if ( graphMarkareasPanel != null ) {
				graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
			}

			// A new chart is built on every press; the field keeps only the latest, which is the
			// one Close disposes.
			bubbleChart = new BubbleChart(thoth,
						  plotTitle,
						  plotTitleFontSize,
						  xAxisTitle,
						  yAxisTitle,
						  xPlotSize,
						  yPlotSize,
						  plotDataList,
						  xAxisMin,
						  xAxisMax,
						  yAxisMin,
						  yAxisMax,
						  xAxisColFormat,
						  yAxisColFormat,
						  xAxisType,
						  yAxisType,
                				  invertPlot,
                				  invertDomainAxis,
                				  invertRangeAxis,
                				  showDomainAxisGridlines,
                				  showDomainAxisMinorGridlines,
                				  showRangeAxisGridlines,
                				  showRangeAxisMinorGridlines,
						  graphLabels,
                                                  graphMarklines,
                                                  graphMarkareas);

	                // Schedule a job for the event-dispatching thread:
        	        // creating and showing the chart's GUI.
                	SwingUtilities.invokeLater(new Runnable() {
                        	// Runs later on the event-dispatching thread, after this handler has
                        	// returned.
                        	public void run() {
                                	bubbleChart.createAndShowGUI();
                        	}
                	});

		} else if ( evt.getActionCommand().equals("graphLabels") ) {

			// The panel is created once and reused, so its entries persist between openings until
			// loadSettings replaces or drops it.
			if ( graphLabelsPanel == null ) {

				graphLabelsPanel = new GraphLabelsPanel(thoth);

			}

			graphLabelsPanel.createAndShowGUI();

		} else if ( evt.getActionCommand().equals("graphMarklines") ) {

                        if ( graphMarklinesPanel == null ) {

                                graphMarklinesPanel = new GraphMarklinesPanel(thoth);

                        }

                        graphMarklinesPanel.createAndShowGUI();

		} else if ( evt.getActionCommand().equals("graphMarkareas") ) {

                        if ( graphMarkareasPanel == null ) {

                                graphMarkareasPanel = new GraphMarkareasPanel(thoth);

                        }

                        graphMarkareasPanel.createAndShowGUI();

		} else if ( evt.getActionCommand().equals("loadSettings") ) {

			// Created on first use with the frame as parent; the same instance serves later loads
			// and saves.
			if ( graphSettingsFileIO == null ) {
                        	graphSettingsFileIO = new GraphSettingsFileIO(thothPanel,frame,propFilePrefix,propFileTitle,plotMoniker);
                	}

			loadSettings();
	
			// Re-enabled only after loadSettings has finished rebuilding tabs, since the tab
			// changes made there must not reach ChangeHandler.
			changeHandler.setActive(true);			// Change event handler is Active
								//    when this method exits

		} else if ( evt.getActionCommand().equals("saveSettings") ) {

			if ( graphSettingsFileIO == null ) {
                        	graphSettingsFileIO = new GraphSettingsFileIO(thothPanel,frame,propFilePrefix,propFileTitle,plotMoniker);
                	}

			saveSettings();

                } else if ( evt.getActionCommand().equals("close") ) {

			// Hides and disposes this window and disposes the latest chart, if one was shown;
			// earlier charts are not tracked.
			frame.setVisible(false);
			if ( bubbleChart != null ) {
				bubbleChart.dispose();
			}
			frame.dispose();

		}
       	}

        /**
         * Sets the x range to the union of every series' x column range. Example: series with x
         * ranges [1, 10] and [-2, 5] give min -2 and max 10.
         */
        private void setXAxisMinMax() {

                // Start values near the largest double, so the first series replaces both; with no
                // series they stay as they are and Show Plot then rejects the range.
                xAxisMin = 1.79769E308;
                xAxisMax = -1.79769E308;

                Iterator<Series3D> it = seriesList.iterator();
                while (it.hasNext()) {
                        Series3D series = it.next();
                        JComboBox cb = series.getXAxisComboBox();
                        String key = (String)cb.getSelectedItem();
                        int xAxisCol = mapColNameToCol.get(key);
                        if ( tableModel.getMinColumnValueAt(xAxisCol) < xAxisMin ) {
                                xAxisMin = tableModel.getMinColumnValueAt(xAxisCol);
                        }
                        if ( tableModel.getMaxColumnValueAt(xAxisCol) > xAxisMax ) {
                                xAxisMax = tableModel.getMaxColumnValueAt(xAxisCol);
                        }
                }

                // Locale.ROOT "%f" writes six decimals with a period.
                xAxisMinTextField.setText(String.format(Locale.ROOT,"%f",xAxisMin));
                xAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",xAxisMax));
		// Reparsing makes the fields and the values agree exactly, including the six-decimal
		// rounding; e.g. 0.0000001 is shown as "0.000000" and becomes 0.0.
		setXAxisMin();
		setXAxisMax();

        }

        /**
         * Same union of ranges as setXAxisMinMax, taken over every series' y column.
         */
        private void setYAxisMinMax() {

                yAxisMin = 1.79769E308;
                yAxisMax = -1.79769E308;

                Iterator<Series3D> it = seriesList.iterator();
                while (it.hasNext()) {
                        Series3D series = it.next();
                        JComboBox cb = series.getYAxisComboBox();
                        String key = (String)cb.getSelectedItem();
                        int yAxisCol = mapColNameToCol.get(key);
                        if ( tableModel.getMinColumnValueAt(yAxisCol) < yAxisMin ) {
                                yAxisMin = tableModel.getMinColumnValueAt(yAxisCol);
                        }
			if ( tableModel.getMaxColumnValueAt(yAxisCol) > yAxisMax ) {
                                yAxisMax = tableModel.getMaxColumnValueAt(yAxisCol);
                        }
                }

                yAxisMinTextField.setText(String.format(Locale.ROOT,"%f",yAxisMin));
                yAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",yAxisMax));
		setYAxisMin();
		setYAxisMax();

        }

	/**
	 * Resets the x-axis title to the selected column's name with underscores turned into spaces,
	 * overwriting any title the user typed.
	 */
	private void setXAxisComboBox(JComboBox cb) {
		String key = (String) cb.getSelectedItem();
		int xAxisCol = mapColNameToCol.get(key);
		System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,xAxisCol);
		xAxisTitle = strip(key);
		xAxisTitleTextField.setText(xAxisTitle);
	}

        /**
         * Same as setXAxisComboBox for the y-axis title.
         */
        private void setYAxisComboBox(JComboBox cb) {
                String key = (String) cb.getSelectedItem();
                int yAxisCol = mapColNameToCol.get(key);
                System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,yAxisCol);
                yAxisTitle = strip(key);
                yAxisTitleTextField.setText(yAxisTitle);
        }

        /**
         * Looks up and prints the selected bubble-size column; no field changes.
         */
        private void setBubbleSizeComboBox(JComboBox cb) {
		String key = (String) cb.getSelectedItem();
		int bubbleSizeCol = mapColNameToCol.get(key);
		System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,bubbleSizeCol);
	}

	/**
	 * Copies a checkbox's new state into its flag through the matching setter; events from any
	 * other source are ignored.
	 */
	private class CheckBoxHandler implements ItemListener {

		public void itemStateChanged(ItemEvent event) {
			boolean val;
			// Identity comparison with the checkbox fields tells the seven checkboxes apart.
			if (event.getSource() == invertPlotCheckBox) {
				val = invertPlotCheckBox.isSelected();
				setInvertPlotCheckBox(val);
			} else if (event.getSource() == invertDomainAxisCheckBox) {
				val = invertDomainAxisCheckBox.isSelected();
                        	setInvertDomainAxisCheckBox(val);
			} else if (event.getSource() == invertRangeAxisCheckBox) {
				val = invertRangeAxisCheckBox.isSelected();
                        	setInvertRangeAxisCheckBox(val);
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

	/**
	 * These setters only store the flag; the chart sees it at the next Show Plot and the file at
	 * the next save.
	 */
	private void setInvertPlotCheckBox(boolean val) {
		invertPlot = val;
	}

	private void setInvertDomainAxisCheckBox(boolean val) {
		invertDomainAxis = val;
	}

	private void setInvertRangeAxisCheckBox(boolean val) {
		invertRangeAxis = val;
	}

	private void setShowDomainAxisGridlinesCheckBox(boolean val) {
		showDomainAxisGridlines = val;
	}

        private void setShowDomainAxisMinorGridlinesCheckBox(boolean val) {
		showDomainAxisMinorGridlines = val;
	}

        private void setShowRangeAxisGridlinesCheckBox(boolean val) {
		showRangeAxisGridlines = val;
	}

        private void setShowRangeAxisMinorGridlinesCheckBox(boolean val) {
		showRangeAxisMinorGridlines = val;
	}

	// Change listener for the sliders; when a slider
	// stops adjusting, its value is read.

	private class SliderChangeHandler implements ChangeListener {

		/**
		 * Listens to both sliders of every series tab.
		 */
		public void stateChanged(ChangeEvent event) {
			JSlider source = (JSlider) event.getSource();
			// getValueIsAdjusting is true while the knob is being dragged, so intermediate
			// positions are skipped here; plotted and saved values come from getValue calls in
			// actionPerformed and saveSettings.
			if (!source.getValueIsAdjusting()) {
				source.getValue();
			}
		}
	}

	// Display this window
	
	public void createAndShowGUI() {

		// Closing the window through its title bar disposes it like the Close button, but leaves
		// any chart open.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        	//Add content to the window.
        	setOpaque(true); //content panes must be opaque
        	// This panel becomes the frame's content pane, so the frame shows the whole form.
        	frame.setContentPane(this);

		//Display the window.
        	frame.pack();
		// Overrides the packed size with a fixed 1300 by 800 window.
		frame.setSize(1300,800);
		// getLocationOnScreen needs thothPanel to be showing on screen, so this is called while
		// the main window is visible.
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
                // Offsets the window 100 pixels right of and 50 pixels below the main panel's
                // top-left corner.
                Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,(int)pointOfMainGUI.getY()+50);
                frame.setLocation(pointOfFrame);
        	frame.setVisible(true);
		// Making Close the default button means pressing Enter in the window triggers it.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();
    	}

	/**
	 * Gives callers the hosting window, which exists from construction on even before it is shown.
	 */
	public JFrame getFrame() {

		return frame;
	}
}
