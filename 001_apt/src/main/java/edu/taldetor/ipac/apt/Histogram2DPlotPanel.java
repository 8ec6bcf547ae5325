/*
 * Builds a Swing settings window for a two-dimensional histogram of two numeric columns from a
 * PhotometryTableModel, then hands the chosen settings to a Histogram2DPlot. The constructor lays
 * out four titled sub-panels (overall plot, X axis, Y axis, Z axis/color table) and fills every
 * field from defaults or from the data range of the first eligible columns. Checkbox changes go
 * through the inner CheckBoxHandler, which updates boolean fields at once; combo-box and button
 * events go to actionPerformed. Text fields are read only when the plot button is pressed, when
 * each set* reader parses its field and falls back to a default on bad input. createAndShowGUI
 * must run after construction, since it installs this panel as the frame's content pane.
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
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jregex.Pattern;
import jregex.RETokenizer;

/**
 * The panel is both the frame's content pane and the ActionListener for the three combo boxes and
 * the two buttons, so actionPerformed tells events apart by action command and, for combo boxes,
 * by accessible description.
 */
public class Histogram2DPlotPanel extends JPanel
                       implements ActionListener {
    private final boolean DEBUG = false;

    /**
     * Choices offered in the color-table combo box; index 0 is the initial selection, and the
     * chosen string is passed on unchanged as colorTableType.
     */
    private final String[] colorTableTypes = {"Grayscale", "Rainbow",
        "Contour", "Terrain", "Heat", "Circus", "Liberty", "Cubehelix"};

    /**
     * Splits column names on underscores for strip, which turns them into axis titles.
     */
    private static final Pattern delimiters = new Pattern("_");

    private final boolean invertPlotDefault = false;

    private final boolean invertAxisXDefault = false;
    private final boolean invertAxisYDefault = false;
    private final boolean invertAxisZDefault = false;

    private final boolean logAxisZDefault = false;

    private final boolean invertColorTableDefault = false;

    /**
     * Fallback pixel sizes, used at start-up and whenever the size fields do not parse as
     * integers.
     */
    private final int xPlotSizeDefault           = 900;
    private final int yPlotSizeDefault           = 700;

    /**
     * Bins per axis, used at start-up and when the bins field does not parse.
     */
    private final int nBinsDefault               = 31;

    private final String plotTitleDefault        = "Plot title";
    private final String colorTableTitleDefault  = "Levels";

    private boolean invertPlot;
    private boolean invertAxisX;
    private boolean invertAxisY;
    private boolean invertAxisZ;

    private boolean logAxisZ;

    private boolean invertColorTable;

    private int numberOfColumns;
    private int xPlotSize;
    private int yPlotSize;

    /**
     * Table-model column indices (the loop index i in the constructor scan, not combo-box
     * positions) of the data plotted on each axis; they change only through the axis combo boxes
     * or the constructor.
     */
    private int xAxisCol = 0;
    private int yAxisCol = 0;

    private int nBins;

    private String plotTitle;
    private String xAxisTitle;
    private String yAxisTitle;

    /**
     * Titles built with strip from the names of the first eligible columns; set once in the
     * constructor.
     */
    private String xAxisTitleDefault;
    private String yAxisTitleDefault;

    private String xAxisColNameDefault;
    private String yAxisColNameDefault;

    private String colorTableType;
    private String colorTableTitle;

    /**
     * Both formats start as 0.00E00; the user's text is normalized by setXAxisColFormat and
     * setYAxisColFormat before use.
     */
    private String xAxisColFormatDefault;
    private String yAxisColFormatDefault;

    private String xAxisColFormat;
    private String yAxisColFormat;

    /**
     * Combo-box entries, one per eligible column, held in table order so that position j matches
     * mapColNameToComboBoxIndex.
     */
    private String[] xAxisComboBoxItems;
    private String[] yAxisComboBoxItems;

    /**
     * Data range of the columns first shown on each axis. These stay fixed after construction and
     * are the fallback whenever a range field fails to parse, even after a different column is
     * chosen.
     */
    private double xAxisMinDefault;
    private double xAxisMaxDefault;
    private double yAxisMinDefault;
    private double yAxisMaxDefault;

    /**
     * Range actually sent to the plot; refreshed from the text fields on each plot request and
     * from the table when an axis column changes.
     */
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;

    private JTextField plotTitleTextField;
    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;
    private JTextField xPlotSizeTextField;
    private JTextField yPlotSizeTextField;
    private JTextField colorTableTitleTextField;
    private JTextField nBinsTextField;
    private JTextField xAxisMinTextField;
    private JTextField xAxisMaxTextField;
    private JTextField yAxisMinTextField;
    private JTextField yAxisMaxTextField;
    private JTextField xAxisColFormatTextField;
    private JTextField yAxisColFormatTextField;

    private JCheckBox invertPlotCheckBox;
    private JCheckBox invertColorTableCheckBox;

    private JCheckBox invertAxisXCheckBox;
    private JCheckBox invertAxisYCheckBox;
    private JCheckBox invertAxisZCheckBox;

    private JCheckBox logAxisZCheckBox;

    private JComboBox colorTableTypeComboBox;
    private JComboBox xAxisComboBox;
    private JComboBox yAxisComboBox;

    /**
     * Column name to table column index, and column name to combo-box position; a combo selection
     * is a name, and these maps turn it back into numbers.
     */
    private Map<String, Integer> mapColNameToCol;
    private Map<String, Integer> mapColNameToComboBoxIndex;

    private JPanel buttonPanel;
    private JPanel buttonPanel2;

    /**
     * Window that hosts this panel; created at the end of the constructor, shown by
     * createAndShowGUI, hidden and disposed by the close command.
     */
    private JFrame frame;

    private GridLayout buttonPanelLayout;
    private GridLayout buttonPanelLayout2;

    private GridBagLayout gridbag;
    /**
     * One GridBagConstraints object reused for every sub-panel; this works because
     * GridBagLayout.setConstraints stores a copy, so each later change does not affect panels
     * already placed.
     */
    private GridBagConstraints c;

    private JButton histogram2DPlotButton;
    private JButton closeButton;

    private PhotometryTableModel tableModel;
    /**
     * Only the most recent plot is held here, and that is the one the close command disposes.
     */
    private Histogram2DPlot histogram2DPlot;
    private JOptionPane helpDialog;
    private ControlJFrame controlJFrame;

    /**
     * Everything in the window is built here, in the order the fields are filled: overall
     * settings, Z-axis settings, then the column scan that picks the initial X and Y columns, then
     * X/Y settings, buttons and grid-bag placement. The table model must already hold its column
     * names, types, flags and min/max values.
     */
    public Histogram2DPlotPanel(ControlJFrame cjf, PhotometryTableModel tm) {

        int xFirst = -1;
        int yFirst = -1;

        String xFirstColumnName = null;
        String yFirstColumnName = null;

        this.controlJFrame = cjf;

        tableModel = tm;

        buttonPanel = new JPanel();
        // Label and field alternate, so each row of this 3-by-4 grid holds two label/field pairs;
        // five pairs leave the last two cells empty.
        buttonPanelLayout = new GridLayout(3, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        JPanel buttonPanelX = new JPanel();
        // Six label/field pairs per axis panel: data column, title, minimum, maximum, number
        // format and invert flag, one pair per row.
        GridLayout buttonPanelLayoutX = new GridLayout(6,2,10,10);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("X-Axis Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        JPanel buttonPanelY = new JPanel();
        GridLayout buttonPanelLayoutY = new GridLayout(6, 2, 10, 10);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Y-Axis Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        JPanel buttonPanelZ = new JPanel();
        GridLayout buttonPanelLayoutZ = new GridLayout(3, 4, 10, 10);
        buttonPanelZ.setLayout(buttonPanelLayoutZ);
        buttonPanelZ.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Z-Axis Parameters"),
                BorderFactory.createEmptyBorder(5,5,5,5)));

        // Overall plot parameters.
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);

        JLabel invertPlotLabel = new JLabel("Invert plot from y vs. x to x vs. y?");
        buttonPanel.add(invertPlotLabel);
        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        // A single handler serves all six checkboxes; it identifies the box by comparing the event
        // source with each field.
        CheckBoxHandler handler = new CheckBoxHandler();
        invertPlotCheckBox.addItemListener(handler);
        // The listener is attached before setSelected, so a true default would also pass through
        // the handler and set the same field again; with the false defaults the state does not
        // change and no event is sent.
        if(invertPlot) {
            invertPlotCheckBox.setSelected(true);
        }
        else {
            invertPlotCheckBox.setSelected(false);
        }
        buttonPanel.add(invertPlotCheckBox);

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

        JLabel nBinsLabel = new JLabel("Number of histogram bins (per axis):");
        buttonPanel.add(nBinsLabel);
        nBins = nBinsDefault;
        nBinsTextField = new JTextField(String.format("%d", nBins), 5);
        buttonPanel.add(nBinsTextField);

        // Z-axis parameters.
        JLabel colorTableTitleLabel = new JLabel("Color-table title:");
        buttonPanelZ.add(colorTableTitleLabel);
        colorTableTitle = colorTableTitleDefault;
        colorTableTitleTextField = new JTextField(colorTableTitle, 5);
        buttonPanelZ.add(colorTableTitleTextField);

        JLabel invertAxisZLabel = new JLabel("Invert z-axis?");
        buttonPanelZ.add(invertAxisZLabel);
        invertAxisZ = invertAxisZDefault;
        invertAxisZCheckBox = new JCheckBox("");
        invertAxisZCheckBox.addItemListener(handler);
        if(invertAxisZ) {
            invertAxisZCheckBox.setSelected(true);
        }
        else {
            invertAxisZCheckBox.setSelected(false);
        }
        buttonPanelZ.add(invertAxisZCheckBox);

        JLabel colorTableTypeLabel = new JLabel("Color-table type:");
        buttonPanelZ.add(colorTableTypeLabel);

        colorTableTypeComboBox = new JComboBox(colorTableTypes);
        colorTableTypeComboBox.getAccessibleContext().
            setAccessibleDescription("colorTableTypeComboBox");
        // The color type starts at index 0 (Grayscale), and colorTableType is set directly so it
        // is valid even if no combo event arrives.
        int colorTableTypeIndex = 0;
        colorTableTypeComboBox.setSelectedIndex(colorTableTypeIndex);
        colorTableTypeComboBox.addActionListener(this);
        colorTableType = colorTableTypes[colorTableTypeIndex];
        colorTableTypeComboBox.setSelectedIndex(colorTableTypeIndex);
        buttonPanelZ.add(colorTableTypeComboBox);

        JLabel invertColorTableLabel = new JLabel("Invert color table?");
        buttonPanelZ.add(invertColorTableLabel);
        invertColorTable = invertColorTableDefault;
        invertColorTableCheckBox = new JCheckBox("");
        invertColorTableCheckBox.addItemListener(handler);
        if(invertColorTable) {
            invertColorTableCheckBox.setSelected(true);
        }
        else {
            invertColorTableCheckBox.setSelected(false);
        }
        buttonPanelZ.add(invertColorTableCheckBox);

        JLabel logAxisZLabel = new JLabel("Plot z-axis data on log scale?");
        buttonPanelZ.add(logAxisZLabel);
        logAxisZ = logAxisZDefault;
        logAxisZCheckBox = new JCheckBox("");
        logAxisZCheckBox.addItemListener(handler);
        if(logAxisZ) {
            logAxisZCheckBox.setSelected(true);
        }
        else {
            logAxisZCheckBox.setSelected(false);
        }
        buttonPanelZ.add(logAxisZCheckBox);

        // X- and y-axis parameters.
        String[] columnNames = tableModel.getColumnNames();
        // Only the names, flags and numeric test are used below when choosing eligible columns.
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();

        // Column count for the scan below; this local shadows the numberOfColumns field, which is
        // left unset.
        int numberOfColumns = tableModel.getColumnCount();

        mapColNameToCol = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>();

        int j = 0;
        // Walks every table column and keeps only those usable as histogram axes, numbering them j
        // = 0, 1, 2, ... in table order. Example: columns id (flag set), ra, dec, name (text), mag
        // give ra->0 (col 1), dec->1 (col 2), mag->2 (col 4).
        for(int i = 0; i < numberOfColumns; i++) {
            int columnType = columnTypes[i];
            int columnFlag = columnFlags[i];
            // The numeric test is passed i+1 while the flag and type arrays are read at i.
            boolean isNumerical = tableModel.isColumnTypeNumerical(i+1);

            // A column qualifies only when its flag is 0 and its type is numerical.
            if((columnFlags[i] == 0) && isNumerical) {
                mapColNameToComboBoxIndex.put(columnNames[i], j);
                mapColNameToCol.put(columnNames[i], i);
                // The first qualifying column becomes the initial X data; in the example above
                // that is ra.
                if(xFirst == -1) {
                    xFirst = i;
                    xFirstColumnName = columnNames[i];
                }
                // The second qualifying column becomes the initial Y data, so X and Y start on
                // different columns when at least two qualify (dec in the example).
                if(yFirst == -1 && i != xFirst) {
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
                }
                j++;
            }
        }

        int numIndices = j;
        // revertToX doubles as the initial Y combo index: 1 selects the second entry, which is
        // exactly yFirst because yFirst is the second qualifying column.
        int revertToX = 1;

        // With a single qualifying column, Y falls back to the same column as X and its combo
        // starts at index 0.
        if(yFirst == -1) {
            yFirst = xFirst;
            yFirstColumnName = xFirstColumnName;
            revertToX = 0;
        }

        xAxisComboBoxItems = new String[numIndices];
        yAxisComboBoxItems = new String[numIndices];

        // Hashtable key order is arbitrary, so items are placed by their stored index rather than
        // in iteration order, keeping the combo lists in table-column order.
        Set<String> keys = mapColNameToComboBoxIndex.keySet();

        for(String key : keys) {
            xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key).intValue()] = key;
            yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key).intValue()] = key;
        }

        int xAxisComboBoxInitialSelection = 0;
        int yAxisComboBoxInitialSelection = revertToX;

        // Table columns behind the initial combo-box selections.
        xAxisCol = xFirst;
        yAxisCol = yFirst;

        JLabel xAxisDataLabel = new JLabel("X-axis data:");
        buttonPanelX.add(xAxisDataLabel);
        xAxisComboBox = new JComboBox(xAxisComboBoxItems);
        xAxisComboBox.getAccessibleContext().
            setAccessibleDescription("xAxisComboBox");
        // The initial selection is made before the listener is added, so no setXAxisComboBox call
        // happens here; that is why xAxisCol and yAxisCol are assigned directly above.
        xAxisComboBox.setSelectedIndex(xAxisComboBoxInitialSelection);
        xAxisComboBox.addActionListener(this);
        buttonPanelX.add(xAxisComboBox);

        JLabel yAxisDataLabel = new JLabel("Y-axis data:");
        buttonPanelY.add(yAxisDataLabel);
        yAxisComboBox = new JComboBox(yAxisComboBoxItems);
        yAxisComboBox.getAccessibleContext().
            setAccessibleDescription("yAxisComboBox");
        yAxisComboBox.setSelectedIndex(yAxisComboBoxInitialSelection);
        yAxisComboBox.addActionListener(this);
        buttonPanelY.add(yAxisComboBox);

        JLabel xAxisTitleLabel = new JLabel("X-axis title:");
        buttonPanelX.add(xAxisTitleLabel);
        xAxisColNameDefault = xFirstColumnName;
        // Title defaults come from strip, so ra_err would appear as ra err with a trailing space.
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);

        JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);
        yAxisColNameDefault = yFirstColumnName;
        yAxisTitleDefault = strip(yAxisColNameDefault);
        yAxisTitle = yAxisTitleDefault;
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        buttonPanelY.add(yAxisTitleTextField);

        // Range fields start at the full data range of the initially selected columns, and the
        // same values become the fallbacks for bad input.
        xAxisMinDefault = tableModel.getMinColumnValueAt(xFirst);
        xAxisMaxDefault = tableModel.getMaxColumnValueAt(xFirst);

        yAxisMinDefault = tableModel.getMinColumnValueAt(yFirst);
        yAxisMaxDefault = tableModel.getMaxColumnValueAt(yFirst);

        xAxisMin = xAxisMinDefault;
        xAxisMax = xAxisMaxDefault;

        yAxisMin = yAxisMinDefault;
        yAxisMax = yAxisMaxDefault;

        JLabel xAxisMinLabel = new JLabel("X-axis minimum:");
        buttonPanelX.add(xAxisMinLabel);
        // The range fields start at the column's full data range, printed by Double.toString.
        xAxisMinTextField = new JTextField(Double.toString(xAxisMinDefault), 5);
        buttonPanelX.add(xAxisMinTextField);

        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField(Double.toString(yAxisMinDefault), 5);
        buttonPanelY.add(yAxisMinTextField);

        JLabel xAxisMaxLabel = new JLabel("X-axis maximum:");
        buttonPanelX.add(xAxisMaxLabel);
        xAxisMaxTextField = new JTextField(Double.toString(xAxisMaxDefault), 5);
        buttonPanelX.add(xAxisMaxTextField);

        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField(Double.toString(yAxisMaxDefault), 5);
        buttonPanelY.add(yAxisMaxTextField);

        JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
        buttonPanelX.add(xAxisColFormatLabel);
        // Format strings are stored and passed on as text; only their leading and trailing E are
        // adjusted when read back.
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

        JLabel invertAxisXLabel = new JLabel("Invert x-axis?");
        buttonPanelX.add(invertAxisXLabel);
        invertAxisX = invertAxisXDefault;
        invertAxisXCheckBox = new JCheckBox("");
        invertAxisXCheckBox.addItemListener(handler);
        if(invertAxisX) {
            invertAxisXCheckBox.setSelected(true);
        }
        else {
            invertAxisXCheckBox.setSelected(false);
        }
        buttonPanelX.add(invertAxisXCheckBox);

        JLabel invertAxisYLabel = new JLabel("Invert y-axis?");
        buttonPanelY.add(invertAxisYLabel);
        invertAxisY = invertAxisYDefault;
        invertAxisYCheckBox = new JCheckBox("");
        invertAxisYCheckBox.addItemListener(handler);
        if(invertAxisY) {
            invertAxisYCheckBox.setSelected(true);
        }
        else {
            invertAxisYCheckBox.setSelected(false);
        }
        buttonPanelY.add(invertAxisYCheckBox);

        // buttonPanel2 stuff...
        buttonPanel2 = new JPanel();
        buttonPanelLayout2 = new GridLayout(1, 2, 10, 10);
        buttonPanel2.setLayout(buttonPanelLayout2);

        histogram2DPlotButton = new JButton("2-D Histogram Plot");
        histogram2DPlotButton.setActionCommand("showHistogram2DPlot");
        histogram2DPlotButton.addActionListener(this);
        buttonPanel2.add(histogram2DPlotButton);

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);

        // Define the panel's grid-bag layout.
        gridbag = new GridBagLayout();
        // Grid-bag placement: the Z panel spans both columns at rows 0-3, the X and Y panels sit
        // side by side at rows 4-16, overall settings at rows 17-20, and the buttons at row 21.
        c = new GridBagConstraints();

        this.setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;

        c.insets = new Insets(10, 10, 10, 10);
        // Full-width panels stretch horizontally; the side-by-side X and Y panels keep their
        // preferred width via NONE.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; c.gridy = 0; c.gridwidth = 2; c.gridheight = 4;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelZ, c);
        this.add(buttonPanelZ);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0; c.gridy = 4; c.gridwidth = 1; c.gridheight = 13;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX, c);
        this.add(buttonPanelX);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 1; c.gridy = 4; c.gridwidth = 1; c.gridheight = 13;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY, c);
        this.add(buttonPanelY);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; c.gridy = 17; c.gridwidth = 2; c.gridheight = 4;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        this.add(buttonPanel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0; c.gridy = 21; c.gridwidth = 2; c.gridheight = 1;
        c.weightx = 1.0; c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        this.add(buttonPanel2);

        // The frame is only created here; it gets its content, size and position in
        // createAndShowGUI.
        frame = new JFrame("2-D Histogram Plot of Query Results");
    }

    /**
     * Parses the X size field as a decimal integer; text that does not parse (including
     * surrounding spaces) or a null read resets the size to 900. Values such as 0 or negatives
     * parse and are kept.
     */
    private void setXPlotSize() {
        try {
            String s = xPlotSizeTextField.getText();
            try {
                xPlotSize = (Integer.valueOf(s)).intValue();
            }
            catch (NumberFormatException nfException) {
                xPlotSize = xPlotSizeDefault;
            }
        }
        catch (NullPointerException npException) {
            xPlotSize = xPlotSizeDefault;
        }
    }

    /**
     * Same rule as setXPlotSize, falling back to 700.
     */
    private void setYPlotSize() {
        try {
            String s = yPlotSizeTextField.getText();
            try {
                yPlotSize = (Integer.valueOf(s)).intValue();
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
     * Title fields are taken as typed, with no check, and the empty string is kept.
     */
    private void setPlotTitle() {
        plotTitle = plotTitleTextField.getText();
    }

    private void setXAxisTitle() {
        xAxisTitle = xAxisTitleTextField.getText();
    }

    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }

    private void setColorTableTitle() {
        colorTableTitle = colorTableTitleTextField.getText();
    }

    /**
     * Parses with Double.valueOf; on failure the value reverts to xAxisMinDefault, which is the
     * range of the column chosen at start-up, not of the current column.
     */
    private void setXAxisMin() {
        try {
            String s = xAxisMinTextField.getText();
            try {
                xAxisMin = (Double.valueOf(s)).doubleValue();
            }
            catch (NumberFormatException nfException) {
                xAxisMin = xAxisMinDefault;
            }
        }
        catch (NullPointerException npException) {
            xAxisMin = xAxisMinDefault;
        }
    }

    /**
     * Same parse and fallback as setXAxisMin, using the start-up maximum.
     */
    private void setXAxisMax() {
        try {
            String s = xAxisMaxTextField.getText();
            try {
                xAxisMax = (Double.valueOf(s)).doubleValue();
            }
            catch (NumberFormatException nfException) {
                xAxisMax = xAxisMaxDefault;
            }
        }
        catch (NullPointerException npException) {
            xAxisMax = xAxisMaxDefault;
        }
    }

    /**
     * Same parse and fallback as setXAxisMin, for the Y minimum.
     */
    private void setYAxisMin() {
        try {
            String s = yAxisMinTextField.getText();
            try {
                yAxisMin = (Double.valueOf(s)).doubleValue();
            }
            catch (NumberFormatException nfException) {
                yAxisMin = yAxisMinDefault;
            }
        }
        catch (NullPointerException npException) {
            yAxisMin = yAxisMinDefault;
        }
    }

    /**
     * Same parse and fallback as setXAxisMin, for the Y maximum.
     */
    private void setYAxisMax() {
        try {
            String s = yAxisMaxTextField.getText();
            try {
                yAxisMax = (Double.valueOf(s)).doubleValue();
            }
            catch (NumberFormatException nfException) {
                yAxisMax = yAxisMaxDefault;
            }
        }
        catch (NullPointerException npException) {
            yAxisMax = yAxisMaxDefault;
        }
    }

    /**
     * Normalizes the X format text: upper-cases it, turns empty input into 0, and adds a 0 before
     * a leading E and after a trailing E. The checks read sb, the text before either change, so a
     * lone e becomes 0E then 0E0, and 0.00e becomes 0.00E0. The result is written back to the
     * field so the user sees what will be used.
     */
    private void setXAxisColFormat() {
        String s = xAxisColFormatTextField.getText().toUpperCase();
        if(s.equals("")) {
            s = "0";
        }
        StringBuffer sb = new StringBuffer(s);
        if(sb.charAt(0) == 'E') {
            s = "0" + s;
        }
        if(sb.charAt(sb.length() - 1) == 'E') {
            s = s + "0";
        }
        xAxisColFormat = s;
        xAxisColFormatTextField.setText(xAxisColFormat);
    }

    /**
     * Same normalization as setXAxisColFormat, applied to the Y format field.
     */
    private void setYAxisColFormat() {
        String s = yAxisColFormatTextField.getText().toUpperCase();
        if(s.equals("")) {
            s = "0";
        }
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

    /**
     * Parses the bins field like the plot sizes, falling back to 31; zero or negative counts are
     * not rejected here.
     */
    private void setNumBins() {
        try {
            String s = nBinsTextField.getText();
            try {
                nBins = (Integer.valueOf(s)).intValue();
            }
            catch (NumberFormatException nfException) {
                nBins = nBinsDefault;
            }
        }
        catch (NullPointerException npException) {
            nBins = nBinsDefault;
        }
    }

    /**
     * Dispatches on the action command: comboBoxChanged is the default command a JComboBox sends,
     * while the two buttons carry the commands set on them in the constructor.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals("comboBoxChanged")) {
            String s = evt.getActionCommand();
            JComboBox cb = (JComboBox)evt.getSource();
            // The three combo boxes share one command, so each is identified by the accessible
            // description given to it in the constructor.
            s = cb.getAccessibleContext().getAccessibleDescription();
            if(s.equals("xAxisComboBox")) {
                setXAxisComboBox(cb);
            }
            else if(s.equals("yAxisComboBox")) {
                setYAxisComboBox(cb);
            }
            else if(s.equals("colorTableTypeComboBox")) {
                setColorTableTypeComboBox(cb);
            }
        }
        else if(evt.getActionCommand().equals("showHistogram2DPlot")) {
            // All fields are re-read on every plot request, so edits typed since the last request
            // take effect only here; the format readers also rewrite their fields.
            setXPlotSize();
            setYPlotSize();
            setPlotTitle();
            setXAxisTitle();
            setYAxisTitle();
            setColorTableTitle();
            setXAxisMin();
            setXAxisMax();
            setYAxisMin();
            setYAxisMax();
            setXAxisColFormat();
            setYAxisColFormat();
            setNumBins();

            // Ranges are checked after parsing, so an unparsable entry is first replaced by its
            // default and then compared. Equal bounds are rejected as well as reversed ones, and
            // the method returns without building a plot.
            if(xAxisMin >= xAxisMax) {
                helpDialog.showMessageDialog(null,
                    "The minimum x-axis value is greater\n" +
                    "than or equal to the maximum x-axis value.\n\n" +
                    "Re-choose appropriate values before proceeding.\n\n\n",
                    "Error in Plot Settings Dialog",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(yAxisMin >= yAxisMax) {
                helpDialog.showMessageDialog(null,
                    "The minimum y-axis value is greater\n" +
                    "than or equal to the maximum y-axis value.\n\n" +
                    "Re-choose appropriate values before proceeding.\n\n\n",
                    "Error in Plot Settings Dialog",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Each request builds a new plot from a snapshot of the current settings plus data
            // read from the table for the current xAxisCol and yAxisCol; later changes in this
            // window do not reach plots already made.
            histogram2DPlot =
                new Histogram2DPlot(controlJFrame, plotTitle,
                    xAxisTitle, yAxisTitle, xPlotSize, yPlotSize,
                    xAxisMin, xAxisMax, yAxisMin, yAxisMax,
                    xAxisColFormat, yAxisColFormat,
                    invertPlot, invertAxisX, invertAxisY, invertAxisZ,
                    logAxisZ, colorTableTitle, colorTableType,
                    invertColorTable, nBins,
                    tableModel.getColumnValuesAt(xAxisCol, yAxisCol),
                    tableModel.getColumnValuesAt(yAxisCol, xAxisCol));

            // Showing the plot is queued on the event-dispatch thread rather than done inside this
            // handler.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    histogram2DPlot.createAndShowGUI();
                }
            });
        }
        else if(evt.getActionCommand().equals("close")) {
            // Hides and disposes this window, and the latest plot if one was made.
            frame.setVisible(false);
            if(histogram2DPlot != null) {
                histogram2DPlot.dispose();
            }
            frame.dispose();
        }
    }

    /**
     * Copies each checkbox state into its matching field as soon as it changes, so the flags are
     * current at any plot request.
     */
    private class CheckBoxHandler implements ItemListener {

        public void itemStateChanged(ItemEvent event) {
            if(event.getSource() == invertPlotCheckBox) {
                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            }
            else if(event.getSource() == invertAxisXCheckBox) {
                boolean val = invertAxisXCheckBox.isSelected();
                setInvertAxisXCheckBox(val);
            }
            else if(event.getSource() == invertAxisYCheckBox) {
                boolean val = invertAxisYCheckBox.isSelected();
                setInvertAxisYCheckBox(val);
            }
            else if(event.getSource() == invertAxisZCheckBox) {
                boolean val = invertAxisZCheckBox.isSelected();
                setInvertAxisZCheckBox(val);
            }
            else if(event.getSource() == logAxisZCheckBox) {
                boolean val = logAxisZCheckBox.isSelected();
                setLogAxisZCheckBox(val);
                // Switching the log scale also rewrites the color-table title field, replacing
                // whatever the user typed there with Log Levels or Levels.
                if(val) {
                    colorTableTitleTextField.setText("Log Levels");
                }
                else {
                    colorTableTitleTextField.setText("Levels");
                }
            }
            else if(event.getSource() == invertColorTableCheckBox) {
                boolean val = invertColorTableCheckBox.isSelected();
                setInvertColorTableCheckBox(val);
            }
        }
    }

    /**
     * Setters called only from CheckBoxHandler; each stores the checkbox state in its field.
     */
    private void setInvertAxisXCheckBox(boolean val) {
        invertAxisX = val;
    }

    private void setInvertAxisYCheckBox(boolean val) {
        invertAxisY = val;
    }

    private void setInvertAxisZCheckBox(boolean val) {
        invertAxisZ = val;
    }

    private void setLogAxisZCheckBox(boolean val) {
        logAxisZ = val;
    }

    private void setInvertPlotCheckBox(boolean val) {
        invertPlot = val;
    }

    private void setInvertColorTableCheckBox(boolean val) {
        invertColorTable = val;
    }

    /**
     * Handles a new X column: looks up its table index by name, resets the title from that name,
     * and loads the column's full data range. A name missing from mapColNameToCol would make get
     * return null here; every combo entry was added to both maps in the constructor.
     */
    private void setXAxisComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        xAxisCol = mapColNameToCol.get(key).intValue();
        xAxisTitle = strip(key);
        xAxisTitleTextField.setText(xAxisTitle);
        xAxisMin = tableModel.getMinColumnValueAt(xAxisCol);
        xAxisMax = tableModel.getMaxColumnValueAt(xAxisCol);
        // The range is printed with Double.toString and then parsed back, so the stored value
        // matches the field's text exactly.
        xAxisMinTextField.setText(Double.toString(xAxisMin));
        xAxisMaxTextField.setText(Double.toString(xAxisMax));
        setXAxisMin();
        setXAxisMax();
    }

    /**
     * Mirror of setXAxisComboBox for the Y axis, with the same round trip through the range
     * fields.
     */
    private void setYAxisComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        yAxisCol = mapColNameToCol.get(key).intValue();
        yAxisTitle = strip(key);
        yAxisTitleTextField.setText(yAxisTitle);
        yAxisMin = tableModel.getMinColumnValueAt(yAxisCol);
        yAxisMax = tableModel.getMaxColumnValueAt(yAxisCol);
        yAxisMinTextField.setText(Double.toString(yAxisMin));
        yAxisMaxTextField.setText(Double.toString(yAxisMax));
        setYAxisMin();
        setYAxisMax();
    }

    /**
     * The selected string itself is stored as the color-table type; no mapping is applied.
     */
    private void setColorTableTypeComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        colorTableType = key;
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    public void createAndShowGUI() {
        //Create and set up the window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Set up the content pane.
        this.setOpaque(true); //content panes must be opaque
        // This panel becomes the frame's content pane, which is why it is made opaque just above.
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // The fixed size set after pack replaces the packed size; pack still creates the frame's
        // native resources before it is shown.
        frame.setSize(1000, 650);
        // Places the window 100 pixels right of and below the control frame; getLocationOnScreen
        // throws IllegalComponentStateException if that frame is not showing.
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100,
            (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        // With Close as the default button, pressing Enter in the window closes it.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }

    public JFrame getFrame() {
        return frame;
    }

    // Replaces each underscore in a column name with a space.
    private static String strip(String s) {
        // Appends each token followed by a space, so every result ends in a space: mag_w1 gives
        // tokens mag and w1 and returns mag w1 with a trailing space.
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while(tok.hasMore()) {
            sb.append(tok.nextToken());
            sb.append(" ");
        }
        return sb.toString();
    }
}
