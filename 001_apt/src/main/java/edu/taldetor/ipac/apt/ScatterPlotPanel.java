/*
 * Builds a Swing form for drawing scatter plots from a photometry table's unflagged numerical
 * columns, with one tab per data series and shared panels of X-axis, Y-axis and plot settings.
 * Each tab's widgets are held in a Series2D kept in seriesList at the same index as its tab, and
 * ChangeHandler points the panel's shared widget fields at whichever tab is selected.
 * actionPerformed handles every action by its command: radio buttons set axis scale types, Add and
 * Remove change the series, and combo-box changes reset an axis title and recompute that axis's
 * limits across all series. Show Plot reads the text fields back, checks that each minimum is
 * below its maximum, turns each series into a PlotData2D and passes them to a new ScatterPlot.
 * createAndShowGUI shows the panel in its own frame beside the control window, and Close hides and
 * disposes it.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;
import edu.taldetor.ipac.thoth.PlotData2D;

/**
 * The class is its own ActionListener, so every button, radio button and combo box built here
 * reports to actionPerformed, which tells them apart by action command or accessible description.
 */
public class ScatterPlotPanel
  extends JPanel
  implements ActionListener {

    private final boolean DEBUG = false;

    /**
     * Offered for each series in this order. Index 0, Circle, is the shape every new tab starts
     * with, and choosing None makes setSymbolShapeComboBox tick the lines checkbox.
     */
    private final String[] symbolStrings = {"Circle", "Square", "Diamond", "Up Triangle", "Down Triangle",
									        "Regular Cross", "Diagonal Cross", "None"};
    /**
     * Color names for each series' color combo box. Every new tab starts on index 0, Black, and
     * the chosen name is passed to PlotData2D as a string.
     */
    private final String[] seriesColors = {"Black", "Red", "Green", "Blue", "Orange",
									       "Magenta", "Yellow", "Cyan", "Pink", "Gray"};

    /**
     * Underscore delimiter that strip uses to turn a column name into an axis title.
     */
    private static final Pattern delimiters = new Pattern("_");

    /**
     * Used both as the radio-button labels and as their action commands. actionPerformed compares
     * the command with these strings to pick axis type 0 or 1.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";

    private final boolean invertPlotDefault = false;
    private final boolean invertDomainAxisDefault = false;
    private final boolean invertRangeAxisDefault = false;

    private final boolean linesConnectPointsDefault = false;
    private final boolean symbolFilledDefault = false;

    /**
     * Fallback plot sizes in pixels, used whenever a size field cannot be parsed as an integer.
     */
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;

    /**
     * Placed in the title field as its starting text. Whatever the field holds when Show Plot is
     * pressed becomes the plot title, including this text if it is left unchanged.
     */
    private final String plotTitleDefault = "Plot title (or empty string)";

    private final double symbolSizeDefault = 4.0;

    private boolean symbolFilled;
    private boolean invertPlot;
    private boolean invertDomainAxis;
    private boolean invertRangeAxis;
    private boolean linesConnectPoints;

    /**
     * Axis scale codes passed to ScatterPlot: 0 for the Linear radio button and 1 for Logarithmic.
     */
    private int xAxisType = 0;
    private int yAxisType = 0;

    /**
     * Tab selected at the last ChangeHandler event, which is also that series' position in
     * seriesList.
     */
    private int currentTabbedPaneIndex;

    private int xAxisComboBoxInitialSelection;
    private int yAxisComboBoxInitialSelection;

    /**
     * Numbers new tabs, legend titles and accessible descriptions. It only grows, so after a
     * removal the tab titles can skip numbers, as in Series0 followed by Series2.
     */
    private int seriesIndex;

    private int xPlotSize;
    private int yPlotSize;

    /**
     * Data ranges of the columns selected at construction. The limit setters fall back to these
     * whenever a limit field cannot be parsed.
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

    private String symbolShape;
    private String seriesColor;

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
     * Eligible column names in combo-box order, shared by the axis combo boxes of every tab.
     */
    private String[] xAxisComboBoxItems;
    private String[] yAxisComboBoxItems;

    /**
     * These widget fields point at the current series tab's widgets. buildNewFormData sets them to
     * a new tab's widgets, and ChangeHandler points them at the selected tab's widgets.
     */
    private JComboBox xAxisComboBox;
    private JComboBox symbolShapeComboBox;
    private JComboBox yAxisComboBox;
    private JComboBox seriesColorComboBox;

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
    private JTextField symbolSizeTextField;
    private JTextField seriesNameTextField;

    private JCheckBox symbolFilledCheckBox;
    private JCheckBox invertPlotCheckBox;
    private JCheckBox invertDomainAxisCheckBox;
    private JCheckBox invertRangeAxisCheckBox;
    private JCheckBox linesConnectPointsCheckBox;

    /**
     * Maps each eligible column name to its zero-based table column. The second map gives the
     * name's position in the combo-box item arrays.
     */
    private Map<String,Integer> mapColNameToCol;
    private Map<String,Integer> mapColNameToComboBoxIndex;

    /**
     * One entry per tab, kept at the same index as its tab, because ChangeHandler and the removal
     * code look a series up by tab index.
     */
    private List<Series2D> seriesList = new ArrayList();

    private JButton addSeriesButton;
    private JButton removeSeriesButton;
	private JButton scatterPlotButton;
	private JButton closeButton;

	private PhotometryTableModel tableModel;
	/**
	 * Window that holds this panel. createAndShowGUI shows it, and the Close button hides and
	 * disposes it.
	 */
	private JFrame frame;
	private JOptionPane helpDialog;

	private JRadioButton xAxisRadio1;
    private JRadioButton xAxisRadio2;
    private JRadioButton yAxisRadio1;
    private JRadioButton yAxisRadio2;

    private JTabbedPane tabbedPane;
    /**
     * Latest plot made by Show Plot. Close disposes only this one.
     */
    private ScatterPlot scatterPlot;
    private ControlJFrame controlJFrame;

    /**
     * Builds the three parameter panels and the first series tab, then lays them out. The title
     * fields, the maps and the combo items must exist before buildNewFormData runs, because adding
     * the first tab selects it and runs ChangeHandler, which reads them.
     */
    public ScatterPlotPanel(ControlJFrame controlFrame,
                            PhotometryTableModel model)
    {
		// -1 means no eligible column has been found yet.
		int xFirst				 = -1;
		int yFirst				 = -1;
        String xFirstColumnName  = null;
		String yFirstColumnName  = null;
		controlJFrame = controlFrame;
        tableModel = model;

		JPanel buttonPanel = new JPanel();
        // Two rows of four cells hold the label-and-field pairs for the title, the inversion
        // checkbox and the two plot sizes.
        GridLayout buttonPanelLayout = new GridLayout(2, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder (BorderFactory.createCompoundBorder
                               (BorderFactory.createTitledBorder("Plot Parameters"),
                                BorderFactory.createEmptyBorder(5,5,5,5)));

        JPanel buttonPanelX = new JPanel();
        // Six rows of label-and-control pairs: title, minimum, maximum, number format, axis type
        // and inversion.
        GridLayout buttonPanelLayoutX = new GridLayout(6, 2, 10, 10);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder (BorderFactory.createCompoundBorder
                                (BorderFactory.createTitledBorder("X-Axis Parameters"),
                                 BorderFactory.createEmptyBorder(5,5,5,5)));

		JPanel buttonPanelY = new JPanel();
        GridLayout buttonPanelLayoutY = new GridLayout(6, 2, 10, 10);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder (BorderFactory.createCompoundBorder
                                (BorderFactory.createTitledBorder("Y-Axis Parameters"),
                                 BorderFactory.createEmptyBorder(5,5,5,5)));

        // PLOT TITLE

        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);

        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        // INVERT PLOT?

        CheckBoxHandler handler = new CheckBoxHandler();

        JLabel invertPlotLabel = new JLabel("Invert plot from y vs. x to x vs. y?");
        buttonPanel.add(invertPlotLabel);

        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        invertPlotCheckBox.addItemListener(handler);

        // The checkbox is ticked or cleared to match invertPlot, which starts at its default.
        if (invertPlot) {
           invertPlotCheckBox.setSelected(true);
        } else {
           invertPlotCheckBox.setSelected(false);
        }

        buttonPanel.add(invertPlotCheckBox);

        // X-AXIS PLOT SIZE

        JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);

        xPlotSize = xPlotSizeDefault;
        // Written as a plain integer so that setXPlotSize can read it back with Integer.valueOf.
        xPlotSizeTextField = new JTextField(String.format("%d",xPlotSize), 5);
        buttonPanel.add(xPlotSizeTextField);

        // Y-AXIS PLOT SIZE

		JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);

        yPlotSize = yPlotSizeDefault;
        yPlotSizeTextField = new JTextField(String.format("%d",yPlotSize), 5);
        buttonPanel.add(yPlotSizeTextField);

        // Retrieve column names, column types, and column flags.
        String[] columnNames  = tableModel.getColumnNames();
        int[]    columnTypes  = tableModel.getColumnTypes();
       	int[]    columnFlags  = tableModel.getColumnFlags();
		int      numberOfColumns = tableModel.getColumnCount();

        // Get list of numerical column names.
        mapColNameToCol          = new Hashtable();
        // Hashtable rejects null keys, so each eligible column name has to be non-null.
        mapColNameToComboBoxIndex = new Hashtable();

		// j counts eligible columns, which gives each one its slot in the combo-box item arrays.
		int j = 0;
		for (int i = 0; i < numberOfColumns; i++) {
			int columnType = columnTypes[i];
			int columnFlag = columnFlags[i];
			// Called with i+1, one above the zero-based loop index, while the flag test uses i
			// directly.
			boolean isNumerical = tableModel.isColumnTypeNumerical((i+1));
			// Only numerical columns whose flag is 0 are offered. For example, three numerical
			// columns flagged 0, 1 and 0 fill combo slots 0 and 1 with columns 0 and 2, so xFirst
			// is 0 and yFirst is 2.
			if ((columnFlags[i] == 0) && isNumerical) { // numerical and unflagged
                mapColNameToComboBoxIndex.put(columnNames[i],j);
                mapColNameToCol.put(columnNames[i],i);
                if (xFirst == -1) {
                    xFirst = i;
                    xFirstColumnName = columnNames[i];
                }
                // The i != xFirst test skips the column that has just become xFirst. yFirst is
                // therefore the second eligible column, which always sits in combo slot 1.
                if ((yFirst == -1) && (i != xFirst)) {
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
                }
                j++;
			}
		}

		int numIndices = j;
        // Initial Y combo selection. It is slot 1 when a second eligible column exists; otherwise
        // it is slot 0, so both axes start on the single column.
        int revertToX = 1;			
		if (yFirst == -1) {
            yFirst = xFirst;
            yFirstColumnName = xFirstColumnName;
            revertToX = 0;
        }

        xAxisComboBoxItems = new String[numIndices];
        yAxisComboBoxItems = new String[numIndices];

        // Build X & Y-axis combobox items of column names.
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        // Each name is written to the slot the map gives it, so the items follow table order
        // whatever order the Hashtable returns its keys in.
        for (String key: keys) {
            xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
            yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
        }

        xAxisComboBoxInitialSelection = 0;
        yAxisComboBoxInitialSelection = revertToX;

        // X-AXIS TITLE

		JLabel xAxisTitleLabel = new JLabel("X-axis title:");
        buttonPanelX.add(xAxisTitleLabel);

		xAxisColNameDefault = xFirstColumnName;
		// An axis title starts as its column name with the underscores replaced by spaces.
		xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);

        // Y-AXIS TITLE

		JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);

		yAxisColNameDefault = yFirstColumnName;
		yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);

        // The default limits are the data range of each initially selected column, read from the
        // table model.
        xAxisMinDefault = tableModel.getMinColumnValueAt(xFirst);
        xAxisMaxDefault = tableModel.getMaxColumnValueAt(xFirst);
        yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);

        xAxisMin = xAxisMinDefault;
        xAxisMax = xAxisMaxDefault;
        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;

        // X-AXIS MINIMUM

		JLabel xAxisMinLabel = new JLabel("X-axis minimum:");
        buttonPanelX.add(xAxisMinLabel);
        // Written with Double.toString so that setXAxisMin can parse it back with Double.valueOf.
        xAxisMinTextField = new JTextField("" + Double.toString(xAxisMinDefault), 5);
        buttonPanelX.add(xAxisMinTextField);

		// Y-AXIS MINIMUM

		JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField("" + Double.toString(yAxisMinDefault), 5);
        buttonPanelY.add(yAxisMinTextField);

		// X-AXIS MAXIMUM

		JLabel xAxisMaxLabel = new JLabel("X-axis maximum:");
        buttonPanelX.add(xAxisMaxLabel);
        xAxisMaxTextField = new JTextField("" + Double.toString(xAxisMaxDefault), 5);
        buttonPanelX.add(xAxisMaxTextField);

		// Y-AXIS MAXIMUM

		JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField("" + Double.toString(yAxisMaxDefault), 5);
        buttonPanelY.add(yAxisMaxTextField);

        // X-AXIS COLUMN NUMBER FORMAT

        JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
        buttonPanelX.add(xAxisColFormatLabel);

		// Exponent-style number format. setXAxisColFormat tidies whatever the user types before it
		// is used for a plot.
		xAxisColFormatDefault = "0.00E00";
        xAxisColFormat = xAxisColFormatDefault;
        xAxisColFormatTextField = new JTextField(xAxisColFormat, 5);
        buttonPanelX.add(xAxisColFormatTextField);

        // Y-AXIS COLUMN NUMBER FORMAT

        JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);

		yAxisColFormatDefault = "0.00E00";
        yAxisColFormat = yAxisColFormatDefault;
        yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
        buttonPanelY.add(yAxisColFormatTextField);

		// X- AND Y-AXIS TYPE

        JLabel xAxisRadioLabel = new JLabel("X-axis type: ");
        buttonPanelX.add(xAxisRadioLabel);

        xAxisRadio1 = new JRadioButton(radio1String);
        // The accessible description marks this as an X-axis button. X and Y buttons share the
        // same action commands, so actionPerformed reads the description to tell them apart.
        xAxisRadio1.getAccessibleContext().setAccessibleDescription
            ("xAxisRadioButton");
        xAxisRadio1.setActionCommand(radio1String);
        xAxisRadio1.addActionListener(this);
        xAxisRadio2 = new JRadioButton(radio2String);
        xAxisRadio2.getAccessibleContext().setAccessibleDescription
            ("xAxisRadioButton");
        xAxisRadio2.setActionCommand(radio2String);
        xAxisRadio2.addActionListener(this);
        // Linear starts selected, matching xAxisType's starting value of 0.
        xAxisRadio1.setSelected(true);

        // The group allows only one of Linear and Logarithmic to be selected at a time.
        ButtonGroup xAxisRadioGroup = new ButtonGroup();
        xAxisRadioGroup.add(xAxisRadio1);
        xAxisRadioGroup.add(xAxisRadio2);

        JPanel xAxisRadioPanel = new JPanel(new GridLayout(1,2));
        xAxisRadioPanel.add(xAxisRadio1);
        xAxisRadioPanel.add(xAxisRadio2);

        buttonPanelX.add(xAxisRadioPanel);

        JLabel yAxisRadioLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisRadioLabel);

        // Same as the X buttons but described as yAxisRadioButton. actionPerformed's else branch
        // treats any description other than the X one as the Y axis.
        yAxisRadio1 = new JRadioButton(radio1String);
        yAxisRadio1.getAccessibleContext().setAccessibleDescription
            ("yAxisRadioButton");
        yAxisRadio1.setActionCommand(radio1String);
        yAxisRadio1.addActionListener(this);
        yAxisRadio2 = new JRadioButton(radio2String);
        yAxisRadio2.getAccessibleContext().setAccessibleDescription
            ("yAxisRadioButton");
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

		// INVERT X-AXIS?

        JLabel invertDomainAxisLabel = new JLabel("Invert x-axis?");
        buttonPanelX.add(invertDomainAxisLabel);

        invertDomainAxis = invertDomainAxisDefault;
        invertDomainAxisCheckBox = new JCheckBox("");
        invertDomainAxisCheckBox.addItemListener(handler);

        if (invertDomainAxis) {
           invertDomainAxisCheckBox.setSelected(true);
        } else {
           invertDomainAxisCheckBox.setSelected(false);
        }

        buttonPanelX.add(invertDomainAxisCheckBox);

        // INVERT Y-AXIS?

        JLabel invertRangeAxisLabel = new JLabel("Invert y-axis?");
        buttonPanelY.add(invertRangeAxisLabel);

        invertRangeAxis = invertRangeAxisDefault;
        invertRangeAxisCheckBox = new JCheckBox("");
        invertRangeAxisCheckBox.addItemListener(handler);

        if (invertRangeAxis) {
           invertRangeAxisCheckBox.setSelected(true);
        } else {
           invertRangeAxisCheckBox.setSelected(false);
        }

        buttonPanelY.add(invertRangeAxisCheckBox);

        JPanel buttonPanel2 = new JPanel();
        // One row holding the four command buttons.
        GridLayout buttonPanelLayout2 = new GridLayout(1, 4, 10, 10);
        buttonPanel2.setLayout(buttonPanelLayout2);

		// ADD SERIES

		addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);

        // REMOVE SERIES

        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Starts disabled because only one series exists. Later tab additions and removals enable
        // or disable it so that at least one tab always remains.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

		// SCATTER PLOT
	
		scatterPlotButton = new JButton("Show Plot");
        scatterPlotButton.setActionCommand("showScatterPlot");
        scatterPlotButton.addActionListener(this);
        buttonPanel2.add(scatterPlotButton);

        // CLOSE WINDOW

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        // Set to 0 before the first tab is built, so that tab is named Series0.
        seriesIndex = 0;

        // ADD DATA FORM INSIDE TABBED PANE

        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder (BorderFactory.createCompoundBorder
                              (BorderFactory.createTitledBorder("Data"),
                               BorderFactory.createEmptyBorder(5,5,5,5)));

		// Registered before buildNewFormData, so selecting each newly added tab points the shared
		// widget fields at that tab's widgets.
		ChangeHandler changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);

        // Builds the Series0 tab. tabbedPane, removeSeriesButton, the maps and the title fields
        // must already exist at this point.
        buildNewFormData();

		GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);

        // GridBag cells: the tabs take rows 0–3 across two columns, the X and Y panels sit side by
        // side from row 4, the plot parameters start at row 17 and the command buttons sit at row
        // 21.
        c.ipadx = 5;  // internal padding
        c.ipady = 5;
        c.insets =new Insets(10,10,10,10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth  = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane,c);
        this.add(tabbedPane);

        // The same constraints object is reused, so every field is set again before each component
        // is added.
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth  = 1;
        c.gridheight = 13;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX,c);
        this.add(buttonPanelX);

		c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth  = 1;
        c.gridheight = 13;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY,c);
        this.add(buttonPanelY);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 17;
        c.gridwidth  = 2;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel,c);
        this.add(buttonPanel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 21;
        c.gridwidth  = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2,c);
        this.add(buttonPanel2);

        // Created here but shown only by createAndShowGUI, which makes this panel its content
        // pane.
        frame = new JFrame("Scatter Plot of Query Results");
    }

    /**
     * Creates one series tab. It builds new widgets for both axis columns, lines, fill, symbol
     * size, shape, color and legend title, wraps them in a Series2D appended to seriesList, then
     * adds the tab and selects it. The shared widget fields are left pointing at the new widgets,
     * and seriesIndex moves on for the next tab.
     */
    private void buildNewFormData()
    {
		    // Taken before seriesIndex is incremented, so the tab title, legend title and
		    // descriptions all share one number.
		    int labelIndex = seriesIndex;

            JLabel xAxisComboBoxLabel = new JLabel("X-axis data:");
            xAxisComboBox = new JComboBox(xAxisComboBoxItems);
            // The description carries the series number, as in xAxisComboBox2. actionPerformed
            // matches it with contains, so the number does not affect how the event is handled.
            xAxisComboBox.getAccessibleContext().setAccessibleDescription
                              ("xAxisComboBox" + String.format("%d",labelIndex));
            // Every new tab starts on the same columns as the first: slot 0 for X, and for Y the
            // second eligible column, or slot 0 if there is only one.
            xAxisComboBox.setSelectedIndex(xAxisComboBoxInitialSelection);
            xAxisComboBox.addActionListener(this);


            JLabel yAxisComboBoxLabel = new JLabel("Y-axis data:");
            yAxisComboBox = new JComboBox(yAxisComboBoxItems);
            yAxisComboBox.getAccessibleContext().setAccessibleDescription
                              ("yAxisComboBox" + String.format("%d",labelIndex));
            yAxisComboBox.setSelectedIndex(yAxisComboBoxInitialSelection);
            yAxisComboBox.addActionListener(this);

            CheckBoxHandler handler = new CheckBoxHandler();

            JLabel linesConnectPointsLabel = new JLabel("Lines connect points?");
            linesConnectPoints = linesConnectPointsDefault;
            linesConnectPointsCheckBox = new JCheckBox("");
            linesConnectPointsCheckBox.addItemListener(handler);

            if (linesConnectPoints) {
               linesConnectPointsCheckBox.setSelected(true);
            } else {
               linesConnectPointsCheckBox.setSelected(false);
            }

            JLabel symbolFilledLabel = new JLabel("Fill data-point symbols?");
            symbolFilledCheckBox = new JCheckBox("");
            symbolFilledCheckBox.addItemListener(handler);

            // Resets symbolFilled to its default and ticks or clears the new fill checkbox to
            // match.
            setSymbolFilledDefault();

    	    JLabel symbolSizeLabel = new JLabel("Data-point symbol size:");

            double symbolSize = symbolSizeDefault;
            // Shown with two decimals, as in 4.00. setSeriesSymbolSize reads it back with
            // Double.valueOf.
            symbolSizeTextField = new JTextField(String.format("%.2f",symbolSize), 5);

    	    JLabel seriesNameLabel = new JLabel("Legend title:");

            // The default legend title is the same as the tab title, for example Series0.
            String seriesName = new String("Series" + String.format("%d",labelIndex));
            seriesNameTextField = new JTextField(seriesName);

            JLabel symbolShapeLabel = new JLabel("Data-point symbol shape:");

            symbolShapeComboBox = new JComboBox(symbolStrings);
            symbolShapeComboBox.getAccessibleContext().setAccessibleDescription
                              ("symbolShapeComboBox" + String.format("%d",labelIndex));
            symbolShapeComboBox.setSelectedIndex(0);
            symbolShapeComboBox.addActionListener(this);

            int symbolShapeIndex = 0;
            // symbolShape follows the current tab's shape, and a new tab starts on Circle.
            symbolShape = symbolStrings[symbolShapeIndex];
            symbolShapeComboBox.setSelectedIndex(symbolShapeIndex);

            JLabel seriesColorLabel = new JLabel("Series color:");

            seriesColorComboBox = new JComboBox(seriesColors);
            seriesColorComboBox.getAccessibleContext().setAccessibleDescription
                              ("seriesColorComboBox" + String.format("%d",labelIndex));
            seriesColorComboBox.addActionListener(this);

            int seriesColorIndex = 0;
            // seriesColor starts at Black for each new tab.
            seriesColor = seriesColors[seriesColorIndex];
            seriesColorComboBox.setSelectedIndex(seriesColorIndex);

            // Series2D keeps references to this tab's widgets, so later reads through it see the
            // user's current choices.
            Series2D series = new Series2D(xAxisComboBox,
                                           yAxisComboBox,
                                           symbolShapeComboBox,
                                           linesConnectPointsCheckBox,
                                           symbolFilledCheckBox,
                                           symbolSizeTextField,
                                           seriesNameTextField,
                                           seriesColorComboBox,
                                           seriesIndex);
            // Incremented after Series2D has taken the number, so the next tab gets the next
            // value.
            seriesIndex++;

            // Added to the list before the tab exists. Adding or selecting the tab runs
            // ChangeHandler, which looks the series up in seriesList by tab index.
            seriesList.add(series);

            JPanel dataPanel = buildFormData(xAxisComboBoxLabel,
                                             xAxisComboBox,
                                             yAxisComboBoxLabel,
                                             yAxisComboBox,
                                             linesConnectPointsLabel,
                                             linesConnectPointsCheckBox,
                                             symbolFilledLabel,
                                             symbolFilledCheckBox,
                                             symbolSizeLabel,
                                             symbolSizeTextField,
                                             symbolShapeLabel,
                                             symbolShapeComboBox,
                                             seriesColorLabel,
                                             seriesColorComboBox,
					                         seriesNameLabel,
                                             seriesNameTextField);

            tabbedPane.add(String.format("Series%d",labelIndex),dataPanel);
            // Selects the new last tab, whose index equals the series' position in the list.
            tabbedPane.setSelectedIndex(seriesList.size() - 1);

            // Enable "Remove Series" button if seriesList.size() > 1.

            if (seriesList.size() > 1) {
                // Once two or more series exist, one can be removed. This method only enables the
                // button; disabling it happens in actionPerformed.
                removeSeriesButton.setEnabled(true);
            }
    }

    /**
     * Lays out one tab's sixteen components in a four-by-four grid, filled row by row. Each row
     * holds two label-and-control pairs: X data with series color, Y data with lines, shape with
     * fill, and symbol size with legend title.
     */
    private JPanel buildFormData(JLabel xAxisComboBoxLabel,
                                 JComboBox comboBoxX,
						   		 JLabel yAxisComboBoxLabel,
							 	 JComboBox comboBoxY,
				                 JLabel linesConnectPointsLabel,
				                 JCheckBox checkBox1,
				                 JLabel symbolFilledLabel,
				                 JCheckBox checkBox2,
				                 JLabel symbolSizeLabel,
				                 JTextField textField,
				                 JLabel symbolShapeLabel,
				                 JComboBox comboBox2,
    			                 JLabel seriesColorLabel,
    			                 JComboBox comboBox3,
                                 JLabel seriesNameLabel,
                                 JTextField textField2)
    {
        JPanel panel = new JPanel();
        GridLayout panelLayout = new GridLayout(4, 4, 5, 5);
        panel.setLayout(panelLayout);

        panel.add(xAxisComboBoxLabel);
        panel.add(comboBoxX);
		panel.add(seriesColorLabel);
		panel.add(comboBox3);	
        panel.add(yAxisComboBoxLabel);
        panel.add(comboBoxY);
		panel.add(linesConnectPointsLabel);
		panel.add(checkBox1);
        panel.add(symbolShapeLabel);
        panel.add(comboBox2);
		panel.add(symbolFilledLabel);
        panel.add(checkBox2);
		panel.add(symbolSizeLabel);
		panel.add(textField);
        panel.add(seriesNameLabel);
        panel.add(textField2);

        return panel;

    } // private JPanel buildFormData

    /**
     * Runs whenever the selected tab changes. It points the shared widget fields at the selected
     * series' widgets and refreshes symbolFilled, linesConnectPoints, symbolShape and seriesColor
     * from them. It also rewrites both axis title fields from that series' selected columns,
     * replacing any titles the user typed.
     */
    private class ChangeHandler implements ChangeListener
    {
        public void stateChanged(ChangeEvent e) {
            JTabbedPane source = (JTabbedPane)e.getSource();
            // The tab index is used directly as the seriesList index. This holds because tabs and
            // series are always added and removed at the same positions.
            currentTabbedPaneIndex = source.getSelectedIndex();
            int index = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            symbolFilledCheckBox = seriesList.get(currentTabbedPaneIndex).getSymbolFilledCheckBox();
            setSymbolFilledCheckBox();
            linesConnectPointsCheckBox = seriesList.get(currentTabbedPaneIndex).getLinesConnectPointsCheckBox();
            setLinesConnectPointsCheckBox();
            xAxisComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            // Also rewrites the X title field from this series' column, through strip.
            setXAxisComboBox(xAxisComboBox);
            yAxisComboBox = seriesList.get(currentTabbedPaneIndex).getYAxisComboBox();
            setYAxisComboBox(yAxisComboBox);
            symbolShapeComboBox = seriesList.get(currentTabbedPaneIndex).getSymbolShapeComboBox();
            setSymbolShapeComboBox(symbolShapeComboBox);
            seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            setSeriesColorComboBox(seriesColorComboBox);
            symbolSizeTextField = seriesList.get(currentTabbedPaneIndex).getSymbolSizeTextField();
            seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
        }
    }

    /**
     * Parses the X size field as an integer. Text such as 800px, an empty field, or a missing
     * field (NullPointerException) falls back to 900. There is no range check, so 0 or -5 are kept
     * as typed.
     */
    private void setXPlotSize() {
        try {
           String s = xPlotSizeTextField.getText();
           try {
              xPlotSize = Integer.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 xPlotSize = xPlotSizeDefault;
           }
        } catch ( NullPointerException npException ) {
              xPlotSize = xPlotSizeDefault;
        }
    }

    /**
     * Same parsing rules as setXPlotSize, falling back to 700.
     */
    private void setYPlotSize() {
        try {
           String s = yPlotSizeTextField.getText();
           try {
                 yPlotSize = Integer.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 yPlotSize = yPlotSizeDefault;
           }
        } catch ( NullPointerException npException ) {
              yPlotSize = yPlotSizeDefault;
        }
    }

    /**
     * Copied unchanged, so an empty field gives an empty title.
     */
    private void setPlotTitle() {
        plotTitle = plotTitleTextField.getText();
    }

    /**
     * Takes whatever the field holds, so an edited title replaces the one derived from the column.
     * Spaces, including strip's trailing space, are kept.
     */
    private void setXAxisTitle() {
        xAxisTitle = xAxisTitleTextField.getText();
    }

    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }

    /**
     * Parses with Double.valueOf, which accepts surrounding spaces and forms such as 1e3. Text it
     * cannot parse reverts to the default set at construction, not to the value last shown.
     */
    private void setXAxisMin() {
        try {
           String s = xAxisMinTextField.getText();
           try {
                 xAxisMin = Double.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 xAxisMin = xAxisMinDefault;
           }
        } catch ( NullPointerException npException ) {
                 xAxisMin = xAxisMinDefault;
        }
    }

    /**
     * Same rules as setXAxisMin, applied to the X maximum.
     */
    private void setXAxisMax() {
        try {
           String s = xAxisMaxTextField.getText();
           try {
                 xAxisMax = Double.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 xAxisMax = xAxisMaxDefault;
           }
        } catch ( NullPointerException npException ) {
                 xAxisMax = xAxisMaxDefault;
        }
    }

    /**
     * Same rules as setXAxisMin, applied to the Y minimum.
     */
    private void setYAxisMin() {
        try {
           String s = yAxisMinTextField.getText();
           try {
                 yAxisMin = Double.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 yAxisMin = yAxisMinDefault;
           }
        } catch ( NullPointerException npException ) {
                 yAxisMin = yAxisMinDefault;
        }
    }

    /**
     * Same rules as setXAxisMin, applied to the Y maximum.
     */
    private void setYAxisMax() {
        try {
           String s = yAxisMaxTextField.getText();
           try {
                 yAxisMax = Double.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 yAxisMax = yAxisMaxDefault;
           }
        } catch ( NullPointerException npException ) {
                 yAxisMax = yAxisMaxDefault;
        }
    }

    /**
     * Tidies the X format and writes the result back to its field. It upper-cases the text, turns
     * empty text into 0, and adds a 0 before a leading E and after a trailing E. For example, e3
     * becomes 0E3, and e alone becomes 0E0.
     */
    private void setXAxisColFormat() {

        String s = xAxisColFormatTextField.getText().toUpperCase();
        // Replacing empty text stops charAt(0) below from failing on an empty buffer.
        if (s.equals("")) { s = "0"; }

        // The buffer is built once from the upper-cased text, so both end tests look at that text
        // even after s has gained a leading 0.
        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E') { s = "0"+s; }
        if (sb.charAt(sb.length()-1) == 'E') { s = s+"0"; }

        xAxisColFormat = s;
        xAxisColFormatTextField.setText(xAxisColFormat);
    }

    /**
     * Same tidying as setXAxisColFormat, applied to the Y format.
     */
    private void setYAxisColFormat() {

        String s = yAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) { s = "0"; }

        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E') { s = "0"+s; }
        if (sb.charAt(sb.length()-1) == 'E') { s = s+"0"; }

        yAxisColFormat = s;
        yAxisColFormatTextField.setText(yAxisColFormat);
    }

    /**
     * Takes 0 for linear or 1 for logarithmic, as passed by actionPerformed.
     */
    private void setXAxisRadioButton(int val) {
        xAxisType = val;
    }

    private void setYAxisRadioButton(int val) {
        yAxisType = val;
    }

    /**
     * Returns the parsed size without storing it. Text it cannot parse, such as big, or a missing
     * field gives 4.0.
     */
    private double setSeriesSymbolSize(JTextField textField) {
		double symbolSize;
        try {
           String s = textField.getText();
           try {
                 symbolSize = Double.valueOf(s);
           } catch( NumberFormatException nfException ) {
                 symbolSize = symbolSizeDefault;
           }
        } catch ( NullPointerException npException ) {
                 symbolSize = symbolSizeDefault;
        }

        return symbolSize;		 
    }

    /**
     * Returns the field text unchanged for use as the legend title, and stores nothing.
     */
    private String setSeriesName(JTextField textField) {
        String seriesName;
        seriesName = textField.getText();
        return seriesName;
    }

    /**
     * Joins the underscore-separated parts of s with spaces, adding a space after every part. For
     * example, flux_err becomes "flux err " with a trailing space.
     */
    private static String strip(String s) {
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while(tok.hasMore()) {
            sb.append(tok.nextToken());
            sb.append(" ");
        }
        return sb.toString();		
    }

    /**
     * Handles every action in the panel by its command. Radio buttons set axis types, addSeries
     * builds a tab, removeSeries drops the selected one, and comboBoxChanged routes combo boxes by
     * accessible description. showScatterPlot builds and shows the plot, and close hides and
     * disposes the windows.
     */
    public void actionPerformed(ActionEvent evt) {
		// Both radio groups share these commands, so the accessible description decides which axis
		// changes.
		if (evt.getActionCommand().equals(radio1String)) {
			JRadioButton jrb = (JRadioButton)evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisRadioButton")) {
               setXAxisRadioButton(0); // "Linear"
            } else {
               setYAxisRadioButton(0); // "Linear"
            }
		} else if (evt.getActionCommand().equals(radio2String)) {
			JRadioButton jrb = (JRadioButton)evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisRadioButton")) {
               setXAxisRadioButton(1); // "Logarithmic"
            } else {
               setYAxisRadioButton(1); // "Logarithmic"
            }
        } else if (evt.getActionCommand().equals("addSeries")) {
            buildNewFormData();
		} else if (evt.getActionCommand().equals("removeSeries")) {
            // The guard keeps at least one series, matching the disabled state of the button.
            if (seriesList.size() > 1) {
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                // Removed from the list and from the tab pane at the same index, so list positions
                // keep matching tab indexes.
                seriesList.remove(indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                // Enable "Remove Series" button if seriesList.size() > 1.
                if (seriesList.size() > 1) {
                    removeSeriesButton.setEnabled(true);
                } else {
					removeSeriesButton.setEnabled(false);
				}
            }
	    } else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // JComboBox sends comboBoxChanged by default, and none of the combo boxes here set
            // another command, so all of them arrive in this branch.
            String s = evt.getActionCommand();
            System.out.printf("--->JComboBox.getActionCommand() = %s\n",s);
		    JComboBox cb = (JComboBox)evt.getSource();
		    s = cb.getAccessibleContext().getAccessibleDescription();
		    System.out.printf("--->JComboBox = %s\n",s);
		    // Changing an axis column rewrites that axis title and recomputes that axis's limits
		    // across every series, replacing any limits the user typed.
		    if (s.contains("xAxisComboBox")) {
                setXAxisComboBox(cb);
				setXAxisMinMax();
            } else if (s.contains("yAxisComboBox")) {
                setYAxisComboBox(cb);
				setYAxisMinMax();
            } else if (s.contains("symbolShapeComboBox")) {
			    setSymbolShapeComboBox(cb);
            } else if (s.contains("seriesColorComboBox")) {
                setSeriesColorComboBox(cb);
            }
        } else if (evt.getActionCommand().equals("showScatterPlot")) {
		    // Every shared field is read back into its value before use. The two format setters
		    // also write their tidied text back to the fields.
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

            // Make sure that plot min < plot max.
            if (xAxisMin >= xAxisMax) {
                JOptionPane.showMessageDialog(null,
                "The minimum x-axis value is greater\n"+
                "than or equal to the maximum x-axis value.\n\n"+
                "Re-choose appropriate values before proceeding.\n\n\n",
                "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                // Returning here builds no plot and leaves every field as entered so the user can
                // correct it.
                return;
            }

            if (yAxisMin >= yAxisMax) {
                JOptionPane.showMessageDialog(null,
                "The minimum y-axis value is greater\n"+
                "than or equal to the maximum y-axis value.\n\n"+
                "Re-choose appropriate values before proceeding.\n\n\n",
                "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Builds one PlotData2D per series, in tab order.
            Iterator it = seriesList.iterator();
            List<PlotData2D> plotDataList = new ArrayList();

            while(it.hasNext()) {

                Series2D series = (Series2D)it.next();

                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String)cbx.getSelectedItem();
                // The combo box shows column names, and the map gives the table column to read.
                int xAxisCol = mapColNameToCol.get(keyx);

                JComboBox cby = series.getYAxisComboBox();
                String keyy = (String)cby.getSelectedItem();
                int yAxisCol = mapColNameToCol.get(keyy);

                // Each call names both columns, the wanted one first and its partner second. The
                // loop below pairs xData[k] with yData[k], so yData needs at least as many entries
                // as xData.
                double[] xData = tableModel.getColumnValuesAt(xAxisCol,yAxisCol);
                double[] yData = tableModel.getColumnValuesAt(yAxisCol,xAxisCol);

                Pt[] pts = new Pt[xData.length];

                // For example, xData {1, 2} and yData {10, 20} give the points (1, 10) and (2,
                // 20).
                for (int k = 0; k < xData.length; k++) {
                    pts[k] = new Pt(xData[k],yData[k]);
                }

                PlotData2D plotData = new PlotData2D(pts);

                // Retreive values for PlotData2D object.

                plotData.setSymbolShape((String)series.getSymbolShapeComboBox().
                                         getSelectedItem());
                // The style values come from this series' own widgets, not from the shared fields,
                // so each tab's settings apply to its own series.
                plotData.setLinesConnectPoints(series.getLinesConnectPointsCheckBox().
                                               isSelected());
                plotData.setSymbolFilled(series.getSymbolFilledCheckBox().
                                         isSelected());
                plotData.setSeriesColor((String)series.getSeriesColorComboBox().
                                         getSelectedItem());

                // Unparsable size text gives 4.0 for this series only.
                double symbolSize = setSeriesSymbolSize(series.getSymbolSizeTextField());								 
                plotData.setSymbolSize(symbolSize);

        		String seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);

                plotDataList.add(plotData);

            } // while

            // Each press creates a new ScatterPlot and replaces the stored reference, so Close
            // later disposes only the latest plot.
            scatterPlot = new ScatterPlot(controlJFrame,
                                          plotTitle,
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
                                          invertRangeAxis);                             

            // Showing the plot is queued on the event dispatch thread and runs after this handler
            // returns.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  scatterPlot.createAndShowGUI();
               }
            });

        } else if (evt.getActionCommand().equals("close")) {
            // scatterPlot stays null until Show Plot has passed validation once, so the null test
            // covers a Close before any plot was made.
            frame.setVisible(false);
            if (scatterPlot != null) {
				scatterPlot.dispose();
			}
            frame.dispose();
    	} 
	}

    /**
     * Recomputes the X limits as the span of every series' X column. For example, columns ranging
     * from 1 to 5 and from -2 to 3 give -2 to 5. Starting from +BIGGESTDOUBLE and -BIGGESTDOUBLE
     * lets the first series set both limits.
     */
    private void setXAxisMinMax() {

        xAxisMin =  ExtendedMath.BIGGESTDOUBLE;
        xAxisMax = -ExtendedMath.BIGGESTDOUBLE;

        Iterator it = seriesList.iterator();

        while(it.hasNext()) {
            Series2D series = (Series2D)it.next();
            JComboBox cb = series.getXAxisComboBox();
            String key = (String)cb.getSelectedItem();
            int xAxisCol = mapColNameToCol.get(key);
	        if (tableModel.getMinColumnValueAt(xAxisCol) < xAxisMin) { 
				xAxisMin = tableModel.getMinColumnValueAt(xAxisCol); 
			}
	        if (tableModel.getMaxColumnValueAt(xAxisCol) > xAxisMax) { 
				xAxisMax = tableModel.getMaxColumnValueAt(xAxisCol); 
			}
        }

        // The values are written in full, so 0.0000012 stays 1.2E-6 in both the field and
        // xAxisMin.
        xAxisMinTextField.setText(Double.toString(xAxisMin));
        xAxisMaxTextField.setText(Double.toString(xAxisMax));
        setXAxisMin();
        setXAxisMax();
    }

    /**
     * Same as setXAxisMinMax, applied to every series' Y column.
     */
    private void setYAxisMinMax() {

        yAxisMin =  ExtendedMath.BIGGESTDOUBLE;
        yAxisMax = -ExtendedMath.BIGGESTDOUBLE;

        Iterator it = seriesList.iterator();

        while(it.hasNext()) {
            Series2D series = (Series2D)it.next();
            JComboBox cb = series.getYAxisComboBox();
            String key = (String)cb.getSelectedItem();
            int yAxisCol = mapColNameToCol.get(key);
			if (tableModel.getMinColumnValueAt(yAxisCol) < yAxisMin) { 
				yAxisMin = tableModel.getMinColumnValueAt(yAxisCol); 
			}
			if (tableModel.getMaxColumnValueAt(yAxisCol) > yAxisMax) { 
				yAxisMax = tableModel.getMaxColumnValueAt(yAxisCol); 
			}
        }

        yAxisMinTextField.setText(Double.toString(yAxisMin));
        yAxisMaxTextField.setText(Double.toString(yAxisMax));
        setYAxisMin();
        setYAxisMax();
    }

    /**
     * Finds the table column for the selected name and prints both to standard output. It then
     * resets the X title and its field from the name through strip. Every combo item is a key in
     * mapColNameToCol, so the unboxing lookup finds a value.
     */
    private void setXAxisComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        int xAxisCol = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,xAxisCol);
	    xAxisTitle = strip(key);
        xAxisTitleTextField.setText(xAxisTitle);
    }

    /**
     * Y counterpart of setXAxisComboBox.
     */
    private void setYAxisComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        int yAxisCol = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",key,yAxisCol);
	    yAxisTitle = strip(key);
	    yAxisTitleTextField.setText(yAxisTitle);
    }

    /**
     * Records the chosen shape. Choosing None also sets linesConnectPoints and ticks the checkbox
     * held in linesConnectPointsCheckBox, which is the current tab's, so a series with no symbols
     * is drawn with lines. Choosing any other shape leaves the checkbox as it is.
     */
    private void setSymbolShapeComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        symbolShape = key;
        if (symbolShape.equals("None")) {
			linesConnectPoints = true;
			if (linesConnectPointsCheckBox != null) {
            	linesConnectPointsCheckBox.setSelected(true);
			}
        }
    }

    private void setSeriesColorComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        seriesColor = key;
    }

    /**
     * Resets symbolFilled to its default and, if a fill checkbox exists, ticks or clears it to
     * match.
     */
    private void setSymbolFilledDefault() {
        symbolFilled = symbolFilledDefault;
        if (symbolFilledCheckBox != null) {
            if (symbolFilled) {
                symbolFilledCheckBox.setSelected(true);
            } else {
                symbolFilledCheckBox.setSelected(false);
            }
        }
    }

    /**
     * Routes checkbox changes by comparing the event source with the widget fields. The per-series
     * boxes are matched through the fields ChangeHandler repoints, so only the selected tab's
     * boxes update linesConnectPoints and symbolFilled.
     */
    private class CheckBoxHandler implements ItemListener {

        public void itemStateChanged(ItemEvent event) {

            if (event.getSource() == invertPlotCheckBox) {

                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);

            } else if (event.getSource() == invertDomainAxisCheckBox) {

                boolean val = invertDomainAxisCheckBox.isSelected();
                setInvertDomainAxisCheckBox(val);

            } else if (event.getSource() == invertRangeAxisCheckBox) {

                boolean val = invertRangeAxisCheckBox.isSelected();
                setInvertRangeAxisCheckBox(val);

            } else if (event.getSource() == linesConnectPointsCheckBox) {

                setLinesConnectPointsCheckBox();

            } else if (event.getSource() == symbolFilledCheckBox) {

                setSymbolFilledCheckBox();
            }
         }
	}

    /**
     * Kept until Show Plot passes it to ScatterPlot, as are the two axis inversion flags below.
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

    /**
     * Reads whichever lines checkbox the field currently points at.
     */
    private void setLinesConnectPointsCheckBox() {
        linesConnectPoints = linesConnectPointsCheckBox.isSelected();
    }

    private void setSymbolFilledCheckBox() {
        symbolFilled = symbolFilledCheckBox.isSelected();
    }

  /**
   * Puts this panel in frame and shows it 100 pixels right of and below the control window's
   * screen position, which getLocationOnScreen can only give while that window is showing. The
   * fixed 1000 by 700 size replaces the packed size. Close becomes the default button, so pressing
   * Enter triggers it.
   */
  public void createAndShowGUI() {

    // Closing from the title bar disposes only the frame; only the Close button also disposes the
    // last plot.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    setOpaque(true);
    frame.setContentPane(this);
    //Display the window.
    frame.pack();
    frame.setSize(1000,700);
    Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
    Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100,
                                   (int)pointOfMainGUI.getY() + 100);
    frame.setLocation(pointOfFrame);
    frame.setVisible(true);
    frame.getRootPane().setDefaultButton(closeButton);
    closeButton.requestFocus();
  }

  /**
   * Returns the frame built in the constructor.
   */
  public JFrame getFrame() { return frame; }

}
