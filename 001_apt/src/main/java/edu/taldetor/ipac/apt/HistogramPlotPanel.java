/*
 * Builds a window for setting up histogram plots of the numeric columns of a photometry table and
 * launching them. The constructor scans the table model for unflagged numeric columns and offers
 * them in combo boxes on per-series tabs. Each tab is backed by a Series1D that holds its x
 * column, color, opacity slider and legend title. Shared plot settings sit in text fields that are
 * parsed, with fallbacks to defaults, only when the plot button is pressed. That action builds one
 * PlotData1D per series and hands them to a HistogramPlot, which is shown later on the event
 * dispatch thread. The x-axis range is kept as the union of every series' column range and is
 * recomputed whenever a tab or an x column changes. Nothing is shown until createAndShowGUI is
 * called.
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
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Pattern;
import jregex.RETokenizer;
import edu.taldetor.ipac.thoth.PlotData1D;

/**
 * The panel listens to its own buttons, radio buttons and combo boxes, and actionPerformed
 * dispatches on each event's action command.
 */
public class HistogramPlotPanel extends JPanel implements ActionListener {

    private final boolean DEBUG = false;
    /**
     * Color names offered in every series' color combo box; a new series starts at index 0,
     * "Black", and the chosen name is passed to PlotData1D as text.
     */
    private final String[] seriesColors = new String[]{"Black","Red","Green",
        "Blue","Orange","Magenta","Yellow","Cyan","Pink","Gray"
    };
    /**
     * Underscore pattern that strip uses to split column names into words for axis titles.
     */
    private static final Pattern delimiters = new Pattern("_");
    /**
     * These two labels also serve as the radio buttons' action commands, which actionPerformed
     * compares against to pick the axis type.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";
    private final boolean invertPlotDefault = false;
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    private final int nBinsDefault = 50;
    private final String plotTitleDefault = "Plot title (or empty string)";
    private boolean invertPlot;
    /**
     * Index of the tab last selected, written by ChangeHandler.
     */
    private int currentTabbedPaneIndex;
    /**
     * Counter used only to label tabs and color combo boxes; it only grows, so tab names stay
     * distinct after removals.
     */
    private int seriesIndex;
    private int numberOfColumns;
    private int xPlotSize;
    private int yPlotSize;
    private int nBins;
        
    /**
     * Shared scratch column index: the constructor, setXAxisComboBox, setXAxisMinMax and the plot
     * loop all overwrite it, so its value after any of them is the last column that method
     * visited.
     */
    private int xAxisCol = 0;
    private int yAxisCol = 0;
    /**
     * Axis scale codes: 0 for the "Linear" radio button, 1 for "Logarithmic".
     */
    private int xAxisType = 0;
    private int yAxisType = 0;
    /**
     * Initial combo box selections for each new tab: x starts at the first numeric column, y at
     * the second, or at the first when there is only one.
     */
    private int xAxisComboBoxInitialSelection;
    private int yAxisComboBoxInitialSelection;
    private String plotTitle;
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
    private String[] xAxisComboBoxItems;
    private String[] yAxisComboBoxItems;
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
    private JTextField nBinsText;
    private JTextField seriesNameTextField;
    private JCheckBox invertPlotCheckBox;
    /**
     * Column ranges read from the table model; a min/max text field that cannot be parsed falls
     * back to these.
     */
    private double xAxisMinDefault;
    private double xAxisMaxDefault;
    private double yAxisMinDefault;
    private double yAxisMaxDefault;
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    /**
     * These four fields point at the controls of the newest tab after buildNewFormData and are
     * repointed to the selected tab's controls by ChangeHandler.
     */
    private JComboBox xAxisComboBox;
    private JComboBox yAxisComboBox;
    private JComboBox seriesColorComboBox;
    /**
     * Maps a column name to its column index in the table model, used to turn a combo box
     * selection back into data.
     */
    private Map<String,Integer> mapColNameToCol;
    /**
     * Maps a column name to its position in the combo boxes; positions count only qualifying
     * columns, so they can differ from table indices.
     */
    private Map<String,Integer> mapColNameToComboBoxIndex;
    /**
     * One Series1D per tab, in tab order; list index and tab index must stay equal because
     * handlers look up one by the other.
     */
    private List<Series1D> seriesList = new ArrayList<Series1D>();
    private JButton addSeriesButton;
    private JButton removeSeriesButton;
    private JButton histogramPlotButton;
    private JButton closeButton;
    private PhotometryTableModel tableModel;
    /**
     * Window that hosts this panel; created in the constructor and configured and shown by
     * createAndShowGUI.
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
    /**
     * Holds only the most recently created plot; the close action disposes this one.
     */
    private HistogramPlot histogramPlot;
    private HistogramPlot histogramPlot2;
    private JTabbedPane tabbedPane;
    private ControlJFrame controlJFrame;

    /**
     * Builds every control and the first series tab, seeding defaults from the first usable
     * columns of the table model; the window itself is not shown here.
     */
    public HistogramPlotPanel(ControlJFrame cjf, PhotometryTableModel tm) {
        // -1 means no qualifying column has been seen yet.
        int xFirst = -1;
        int yFirst = -1;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        controlJFrame = cjf;
        tableModel = tm;
        JPanel buttonPanel = new JPanel();
        GridLayout buttonPanelLayout = new GridLayout(3,2,10,10);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder("Plot Parameters"),
                            BorderFactory.createEmptyBorder(5,5,5,5)));
        // Name of plot
        JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        plotTitle = plotTitleDefault;
        plotTitleTextField = new JTextField(plotTitle, 5);
        buttonPanel.add(plotTitleTextField);
        // Invert plot
        JLabel invertPlotLabel = new JLabel("Invert plot?");
        buttonPanel.add(invertPlotLabel);
        invertPlot = invertPlotDefault;
        invertPlotCheckBox = new JCheckBox("");
        CheckBoxHandler handler = new CheckBoxHandler();
        invertPlotCheckBox.addItemListener(handler);
        if(invertPlot) 
            invertPlotCheckBox.setSelected(true);
        else
            invertPlotCheckBox.setSelected(false);
        buttonPanel.add(invertPlotCheckBox);
        // Plot width
        JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);
        xPlotSize = xPlotSizeDefault;
        xPlotSizeTextField = new JTextField(String.format("%d",xPlotSize),5);
        buttonPanel.add(xPlotSizeTextField);
        // Plot height
        JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);
        yPlotSize = yPlotSizeDefault;
        yPlotSizeTextField = new JTextField(String.format("%d",yPlotSize),5);
        buttonPanel.add(yPlotSizeTextField);
        // Number of bins in histogram plot
        JLabel nBinsLabel = new JLabel("Number of histogram bins:");
        buttonPanel.add(nBinsLabel);
        nBins = nBinsDefault;
        nBinsText = new JTextField(String.format("%d",nBins),5);
        buttonPanel.add(nBinsText);
        // Create x axis GUI
        JPanel buttonPanelX = new JPanel();
        GridLayout buttonPanelLayoutX = new GridLayout(5,2,10,10);
        buttonPanelX.setLayout(buttonPanelLayoutX);
        buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder("X-Axis Parameters"),
                             BorderFactory.createEmptyBorder(5,5,5,5)));
        // "panel y" needs to have the same number of rows and columns
        // as panel x
        JPanel buttonPanelY = new JPanel();
        GridLayout buttonPanelLayoutY = new GridLayout(5,2,10,10);
        buttonPanelY.setLayout(buttonPanelLayoutY);
        buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder("Y-Axis Parameters"),
                             BorderFactory.createEmptyBorder(5,5,5,5)));
        String[] columnNames = tableModel.getColumnNames();
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();
        numberOfColumns = tableModel.getColumnCount();
        mapColNameToCol = new Hashtable<String,Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String,Integer>();
        // only unflagged numerical columns are offered for plotting
        boolean isNumerical;
        int columnType;
        int j = 0;
        // A column qualifies when its flag is 0 and the model reports it as numerical; j counts
        // qualifying columns and becomes the combo box position.
        for(int i=0; i<numberOfColumns; i++) {
            columnType  = columnTypes[i];
            isNumerical = tableModel.isColumnTypeNumerical(i+1);
            if(columnFlags[i]==0 && isNumerical) {
                mapColNameToComboBoxIndex.put(columnNames[i],j);
                mapColNameToCol.put(columnNames[i],i);
                if(xFirst==-1) {
                   xFirst = i;
                   xFirstColumnName = columnNames[xFirst];
                }
                // yFirst takes the second qualifying column, because xFirst is already set to the
                // first one by the time it is reached.
                if(yFirst==-1 && i!=xFirst) {
                   yFirst = i;
                   yFirstColumnName = columnNames[yFirst];
                }
                j++;
            }
        }
        // With columns A (numeric), B (text), C (numeric), D (numeric), numIndices is 3, xFirst is
        // 0 and yFirst is 2.
        int numIndices = j;
        int revertToX = 1;
        // With only one qualifying column, y reuses x and its combo box selection goes back to
        // position 0 instead of 1.
        if(yFirst==-1) {
           yFirst = xFirst;
           yFirstColumnName = xFirstColumnName;
           revertToX = 0; // revert back to xAxisSelection
        }
        xAxisComboBoxItems = new String[numIndices];
        yAxisComboBoxItems = new String[numIndices];
        // Items are placed by their recorded position rather than in key iteration order, since a
        // Hashtable's key order is unrelated to column order.
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for(String key : keys) {
            xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
            yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
        }
        xAxisComboBoxInitialSelection = 0; // default xAxisSelection
        // revertToX is 1 normally, so the y combo box starts on the second entry, and 0 in the
        // single-column case above.
        yAxisComboBoxInitialSelection = revertToX; // default yAxisSelection
        xAxisCol = xFirst;
        yAxisCol = yFirst;
        // Name of x axis
        JLabel xAxisTitleLabel = new JLabel("X-axis title:");
        buttonPanelX.add(xAxisTitleLabel);
        xAxisColNameDefault = xFirstColumnName;
        // The default x title is the column name split on underscores, for example "flux_ap"
        // becomes "flux ap ".
        xAxisTitleDefault = strip(xAxisColNameDefault);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField = new JTextField(xAxisTitle, 5);
        buttonPanelX.add(xAxisTitleTextField);
        JLabel yAxisTitleLabel = new JLabel("Y-axis title:");
        buttonPanelY.add(yAxisTitleLabel);
        // A histogram's y axis shows counts, so its title starts as "Number" rather than a column
        // name.
        yAxisTitle = "Number";
        yAxisTitleTextField = new JTextField(yAxisTitle, 5);
        yAxisTitleTextField.setEnabled(true);
        buttonPanelY.add(yAxisTitleTextField);
        // minimum and maximum x-axis values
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
        xAxisMinTextField = new JTextField(Double.toString(xAxisMinDefault),5);
        buttonPanelX.add(xAxisMinTextField);
        JLabel yAxisMinLabel = new JLabel("Y-axis minimum:");
        buttonPanelY.add(yAxisMinLabel);
        yAxisMinTextField = new JTextField(Double.toString(yAxisMinDefault),5);
        // The y range fields are shown but disabled; the plot call passes only the x range.
        yAxisMinTextField.setEnabled(false);
        buttonPanelY.add(yAxisMinTextField);
        JLabel xAxisMaxLabel = new JLabel("X-axis maximum:");
        buttonPanelX.add(xAxisMaxLabel);
        xAxisMaxTextField = new JTextField(Double.toString(xAxisMaxDefault),5);
        buttonPanelX.add(xAxisMaxTextField);
        JLabel yAxisMaxLabel = new JLabel("Y-axis maximum:");
        buttonPanelY.add(yAxisMaxLabel);
        yAxisMaxTextField = new JTextField(Double.toString(yAxisMaxDefault),5);
        yAxisMaxTextField.setEnabled(false);
        buttonPanelY.add(yAxisMaxTextField);
        // number format of x axis
        JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
        buttonPanelX.add(xAxisColFormatLabel);
        // Both axes start with the same number format pattern; setXAxisColFormat normalizes
        // whatever the user types later.
        xAxisColFormatDefault = "0.00E00";
        xAxisColFormat = xAxisColFormatDefault;
        xAxisColFormatTextField = new JTextField(xAxisColFormat,5);
        buttonPanelX.add(xAxisColFormatTextField);
        // number format of y axis
        JLabel yAxisColFormatLabel = new JLabel("Y-axis number format:");
        buttonPanelY.add(yAxisColFormatLabel);
        yAxisColFormatDefault = "0.00E00";
        yAxisColFormat = yAxisColFormatDefault;
        yAxisColFormatTextField = new JTextField(yAxisColFormat,5);
        buttonPanelY.add(yAxisColFormatTextField);
        // linear or logarithmic x-axis scale?
        JLabel xAxisTypeLabel = new JLabel("X-axis type: ");
        buttonPanelX.add(xAxisTypeLabel);
        xAxisRadio1= new JRadioButton(radio1String);
        // The accessible description doubles as a tag telling actionPerformed which axis a radio
        // button belongs to, since both axes share the same action commands.
        xAxisRadio1.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
        xAxisRadio1.setActionCommand(radio1String);
        xAxisRadio1.addActionListener(this);
        xAxisRadio2= new JRadioButton(radio2String);
        xAxisRadio2.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
        xAxisRadio2.setActionCommand(radio2String);
        xAxisRadio2.addActionListener(this);
        // Linear is preselected to match the initial xAxisType of 0.
        xAxisRadio1.setSelected(true);
        xAxisRadioGroup = new ButtonGroup();
        xAxisRadioGroup.add(xAxisRadio1);
        xAxisRadioGroup.add(xAxisRadio2);
        JPanel xAxisRadioPanel = new JPanel(new GridLayout(1, 2));
        xAxisRadioPanel.add(xAxisRadio1);
        xAxisRadioPanel.add(xAxisRadio2);
        buttonPanelX.add(xAxisRadioPanel);
        // linear or logarithmic y-axis scale?
        JLabel yAxisTypeLabel = new JLabel("Y-axis type: ");
        buttonPanelY.add(yAxisTypeLabel);
        yAxisRadio1= new JRadioButton(radio1String);
        yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
        yAxisRadio1.setActionCommand(radio1String);
        yAxisRadio1.addActionListener(this);
        yAxisRadio2= new JRadioButton(radio2String);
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
        // Now create and layout second buttonPanel
        JPanel buttonPanel2 = new JPanel();
        GridLayout buttonPanelLayout2 = new GridLayout(1,4,10,10);
        buttonPanel2.setLayout(buttonPanelLayout2);
        // Add an "Add series" button
        addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);
        // Add a "Remove series" button
        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        // Removal stays disabled until there are at least two series, so at least one tab always
        // remains.
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);
        // Add a "Histogram plot" button
        histogramPlotButton = new JButton("Histogram Plot");
        histogramPlotButton.setActionCommand("showHistogramPlot");
        histogramPlotButton.addActionListener(this);
        buttonPanel2.add(histogramPlotButton);
        // Add a "Close Window" button
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);
        // The first tab is labeled Series0.
        seriesIndex = 0;
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder("Data"),
                            BorderFactory.createEmptyBorder(5,5,5,5)));
        // Tab switches repoint the shared control fields and recompute the x range; see
        // ChangeHandler.
        ChangeHandler changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);
        // Must run after the x title and range text fields and removeSeriesButton exist, because
        // adding the first tab can trigger ChangeHandler, which writes to those fields.
        buildNewFormData();
        ///////////////////////////////////////////////////////
        // Now add all of the components
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10,10,10,10);
        // Tabbed pane
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;  // two columns wide
        c.gridheight = 5; // five rows high
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane,c);
        add(tabbedPane);
        // buttonPanelX
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1; // one column wide
        c.gridheight = 8;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelX,c);
        add(buttonPanelX);
        // buttonPanelY
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 6;
        c.gridwidth = 1; // one column wide
        c.gridheight = 8; // should be same height as buttonPanelX
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanelY,c);
        add(buttonPanelY);
        // buttonPanel
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 14;
        c.gridwidth = 2; // two columns wide
        c.gridheight = 4; // four rows high
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel,c);
        add(buttonPanel);
        // buttonPanel2
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 18;
        c.gridwidth = 2; // two columns wide
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2,c);
        add(buttonPanel2);
        ///////////////////////////////////////////////////////
        // Create and setup the window.
        frame = new JFrame("Histogram Plot of Query Results");
    } // end constructor

    /**
     * Creates a new series tab with fresh controls, registers its Series1D, and makes it the
     * selected tab.
     */
    private void buildNewFormData() {
        // The label number is captured before seriesIndex is incremented, so the tab, color box
        // and default legend title all share it.
        int labelIndex = seriesIndex;
        JLabel xAxisDataLabel = new JLabel("X-axis data:");  
        JLabel yAxisDataLabel = new JLabel("Y-axis data:");
        xAxisComboBox = new JComboBox(xAxisComboBoxItems);
        xAxisComboBox.getAccessibleContext().setAccessibleDescription("xAxisComboBox");
        // The initial selection is set before the listener is attached, so building a tab does not
        // fire a comboBoxChanged event.
        xAxisComboBox.setSelectedIndex(xAxisComboBoxInitialSelection);
        xAxisComboBox.addActionListener(this);
        yAxisComboBox = new JComboBox(yAxisComboBoxItems);
        yAxisComboBox.getAccessibleContext().setAccessibleDescription("yAxisComboBox");
        yAxisComboBox.setSelectedIndex(yAxisComboBoxInitialSelection);
        yAxisComboBox.addActionListener(this);
        // The y combo box is created but disabled, since a histogram takes only x data.
        yAxisComboBox.setEnabled(false);
        JLabel seriesColorLabel = new JLabel("Series color:");  
        // The color box's accessible description includes the label number, for example
        // "seriesColorComboBox2", so it matches no branch in actionPerformed; the color is read
        // from the box when plotting.
        seriesColorComboBox = new JComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" +
                String.format("%d",labelIndex));
        seriesColorComboBox.setSelectedIndex(0);
        seriesColorComboBox.addActionListener(this);
        int seriesColorIndex = 0;
        seriesColor = seriesColors[seriesColorIndex];
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);
        // Series Name Label
        JLabel seriesNameLabel = new JLabel("Legend title:");
        String seriesName = "Series" + String.format("%d",labelIndex);
        seriesNameTextField = new JTextField(seriesName);
        JLabel seriesOpacityLabel = new JLabel("Series opacity:");
        // Opacity runs from 0 to 255 and is passed unchanged to PlotData1D.setSeriesOpacity.
        JSlider seriesOpacitySlider = new JSlider(JSlider.HORIZONTAL,0,255,5);
        seriesOpacitySlider.setToolTipText("Lower percentile of defined stretch range that is to become the new lower bound of the image-stretch range.");
        SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
        seriesOpacitySlider.addChangeListener(sliderChangeHandler);
        seriesOpacitySlider.setMajorTickSpacing(20); 
        seriesOpacitySlider.setMinorTickSpacing(5); 
        seriesOpacitySlider.setPaintTicks(true); 
        seriesOpacitySlider.setPaintLabels(true);
        // 128 is about half of 255, so new series start half opaque.
        seriesOpacitySlider.setValue(128); // this will set the 50% ticker 
        // The Series1D keeps references to this tab's controls, so later plots read their current
        // values rather than copies.
        Series1D series = new Series1D(xAxisComboBox, seriesNameTextField, 
                seriesColorComboBox, seriesOpacitySlider,
                seriesIndex);
        seriesIndex++;
        // The series is added to the list before its tab, because adding or selecting a tab can
        // fire ChangeHandler, which reads seriesList at the selected tab index.
        seriesList.add(series);
        JPanel p1 = buildFormData(xAxisDataLabel, xAxisComboBox, yAxisDataLabel,
                yAxisComboBox, seriesColorLabel, seriesColorComboBox,
                seriesNameLabel, seriesNameTextField, seriesOpacityLabel,
                seriesOpacitySlider);
        tabbedPane.add(String.format("Series%d",labelIndex),p1);
        // Set the current selection equal to the latest tabbed panel
        tabbedPane.setSelectedIndex(seriesList.size()-1);
        // Removal becomes possible once a second tab exists.
        int nTabs = seriesList.size();
        if(nTabs>1) {
            removeSeriesButton.setEnabled(true);
        }
    }
    
    /**
     * Lays out a tab as four label/control rows: x data, color, opacity and legend title.
     */
    private JPanel buildFormData(JLabel xAxisDataLabel, JComboBox comboBoxX, 
            JLabel yAxisDataLabel, JComboBox comboBoxY,
            JLabel seriesColorLabel, JComboBox comboBoxSeriesColor,
            JLabel seriesNameLabel, JTextField seriesNameTextField,
            JLabel seriesOpacityLabel, JSlider seriesOpacitySlider) {
        JPanel panel = new JPanel();
        GridLayout panelLayout = new GridLayout(4,2,5,5);
        panel.setLayout(panelLayout);
        panel.add(xAxisDataLabel);
        panel.add(comboBoxX);
        panel.add(seriesColorLabel);
        panel.add(comboBoxSeriesColor);
        panel.add(seriesOpacityLabel);
        panel.add(seriesOpacitySlider);
        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);
        return panel;
    }

    /**
     * Keeps the shared control fields and x-axis settings in step with whichever tab is selected.
     */
    private class ChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            JTabbedPane source = (JTabbedPane)event.getSource();
            // Tabs and seriesList share indices, and removal always keeps at least one tab, so
            // this index is valid for seriesList.
            currentTabbedPaneIndex = source.getSelectedIndex();
            seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            // Repoints xAxisComboBox to the selected series' box and recomputes the x title and
            // the x range across all series.
            xAxisComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            setXAxisComboBox(xAxisComboBox);
            seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            setSeriesColorComboBox(seriesColorComboBox);
            // Later reads of seriesNameTextField now refer to the selected tab.
            seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();
        } 
    }
    
    /**
     * Parses the width field; text that is not an integer, such as "9OO" or an empty field, resets
     * xPlotSize to 900.
     */
    private void setXPlotSize() {
        try {
            String s = xPlotSizeTextField.getText();
            try {
                xPlotSize = Integer.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                xPlotSize = xPlotSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            xPlotSize = xPlotSizeDefault;
        }
    }

    /**
     * Same as setXPlotSize for the height, falling back to 700.
     */
    private void setYPlotSize() {
        try {
            String s = yPlotSizeTextField.getText();
            try {
                yPlotSize = Integer.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                yPlotSize = yPlotSizeDefault;
            }
        }
        catch(NullPointerException npException) {
            yPlotSize = yPlotSizeDefault;
        }
    }

    /**
     * Plot and axis titles are taken as typed, including empty text.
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

    /**
     * The same parse-or-default pattern is used for all four range fields; an empty or non-numeric
     * field restores the range taken from the table.
     */
    private void setXAxisMin() {
        try {
            String s = xAxisMinTextField.getText();
            try {
                xAxisMin = Double.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                xAxisMin = xAxisMinDefault;
            }
        }
        catch(NullPointerException npException) {
            xAxisMin = xAxisMinDefault;
        }
    }

    private void setXAxisMax() {
        try {
            String s = xAxisMaxTextField.getText();
            try {
                xAxisMax = Double.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                xAxisMax = xAxisMaxDefault;
            }
        }
        catch(NullPointerException npException) {
            xAxisMax = xAxisMaxDefault;
        }
    }

    private void setYAxisMin() {
        try {
            String s = yAxisMinTextField.getText();
            try {
                yAxisMin = Double.valueOf(s);
            }
            catch (NumberFormatException nfException) {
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
            try {
                yAxisMax = Double.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                yAxisMax = yAxisMaxDefault;
            }
        }
        catch(NullPointerException npException) {
            yAxisMax = yAxisMaxDefault;
        }
    }
        
    /**
     * Upper-cases the x number format and pads a bare exponent with zeros, then writes the result
     * back so the field shows what will be used.
     */
    private void setXAxisColFormat() {
        String s = xAxisColFormatTextField.getText().toUpperCase();
        // An empty field becomes "0" so the charAt(0) check below has a character to read.
        if(s.equals(""))
            s = "0";
        // Both E checks read this snapshot, so adding the leading zero does not affect the
        // trailing check.
        StringBuffer sb = new StringBuffer(s);
        if(sb.charAt(0)=='E')
            s = "0"+s;
        // For example "e" becomes "0E0", and "0.00e" becomes "0.00E0".
        if(sb.charAt(sb.length()-1)=='E')
            s = s+"0";
        xAxisColFormat = s;
        xAxisColFormatTextField.setText(xAxisColFormat);
    }
        
    /**
     * Same normalization as setXAxisColFormat, for the y format.
     */
    private void setYAxisColFormat() {
        String s = yAxisColFormatTextField.getText().toUpperCase();
        if(s.equals(""))
            s = "0";
        StringBuffer sb = new StringBuffer(s);
        if(sb.charAt(0)=='E')
            s = "0"+s;
        if(sb.charAt(sb.length()-1)=='E')
            s = s+"0";
        yAxisColFormat = s;
        yAxisColFormatTextField.setText(yAxisColFormat);
    }
        
    /**
     * val is 0 for linear and 1 for logarithmic, as sent by actionPerformed.
     */
    private void setXAxisRadioButton(int val) {
        xAxisType = val;
    }

    private void setYAxisRadioButton(int val) {
        yAxisType = val;
    }

    /**
     * Parses the bin count; non-integer text falls back to 50 bins.
     */
    private void setNumBins() {
        try {
            String s = nBinsText.getText();
            try {
                nBins = Integer.valueOf(s);
            }
            catch (NumberFormatException nfException) {
               nBins = nBinsDefault;
            }
        }
        catch(NullPointerException npException) {
            nBins = nBinsDefault;
        }
    }

    /**
     * Returns the legend title from the given series' field, read when plotting.
     */
    private String setSeriesName(JTextField t) {
        String seriesName = t.getText();
        return seriesName;
    }

    /**
     * Turns a column name into words by splitting on underscores and appending each token followed
     * by a space, so the result always ends with a space, for example "mag_err" gives "mag err ".
     */
    private static String strip(String s) {
        StringBuffer sb = new StringBuffer();
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
            sb.append(tok.nextToken());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Dispatches on the action command: radio buttons use their labels, buttons use the commands
     * set in the constructor, and combo boxes use their default "comboBoxChanged".
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals(radio1String)) {
            // get the input
            JRadioButton jrb = (JRadioButton)evt.getSource();
            // The accessible description tag separates x-axis radio buttons from y-axis ones;
            // anything not tagged for x is treated as y.
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if(s.equals("xAxisRadioButton"))
                setXAxisRadioButton(0);
            else
                setYAxisRadioButton(0);
        }
        else if(evt.getActionCommand().equals(radio2String)) {
            // get the input
            JRadioButton jrb = (JRadioButton)evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if(s.equals("xAxisRadioButton"))
                setXAxisRadioButton(1);
            else
                setYAxisRadioButton(1);
        }

        else if(evt.getActionCommand().equals("addSeries")) {
            // build another set of input parameters "tab"
            buildNewFormData();
        }
        else if(evt.getActionCommand().equals("removeSeries")) {
            // remove the selected series "tab", keeping at least one
            if(seriesList.size()>1) {
                // The selected tab is the one removed, and the same index is removed from
                // seriesList so both stay aligned.
                int indexToBeRemoved = tabbedPane.getSelectedIndex();
                System.out.printf("Index of tabbed component to" +
                        " be removed = %d\n", indexToBeRemoved);
                // The list entry goes first because removing the tab can fire ChangeHandler, which
                // must then find the list already matching the remaining tabs.
                seriesList.remove(indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);
                // The button stays enabled only while more than one series remains.
                if(seriesList.size()>1)
                    removeSeriesButton.setEnabled(true);
                else
                    removeSeriesButton.setEnabled(false);
            }
        }
        else if(evt.getActionCommand().equals("comboBoxChanged")) {
            // Which item in the combo box was selected?
            String s = evt.getActionCommand();
            // The accessible description identifies which combo box fired; color boxes carry a
            // numbered tag and fall through without effect.
            JComboBox cb = (JComboBox)evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            // An x column change recomputes the x title and the x range across all series.
            if(s.equals("xAxisComboBox"))
                setXAxisComboBox(cb);
            // A y column change resets the y column, title, range fields and number format to that
            // column's defaults.
            if(s.equals("yAxisComboBox")) {
                String key = (String)cb.getSelectedItem();
                yAxisCol = mapColNameToCol.get(key);
                yAxisTitleDefault = strip(key);
                yAxisTitle = yAxisTitleDefault;
                yAxisTitleTextField.setText(yAxisTitle);
                yAxisMinDefault = tableModel.getMinColumnValueAt(yAxisCol);
                yAxisMaxDefault = tableModel.getMaxColumnValueAt(yAxisCol);
                yAxisMin = yAxisMinDefault;
                yAxisMax = yAxisMaxDefault;
                yAxisMinTextField.setText(Double.toString(yAxisMin));
                yAxisMaxTextField.setText(Double.toString(yAxisMax));
                yAxisColFormatDefault = "0.00E00";
                yAxisColFormat = yAxisColFormatDefault;
                yAxisColFormatTextField.setText(yAxisColFormat);
            }
        }

        else if(evt.getActionCommand().equals("showHistogramPlot")) {
            // use seriesList to aggregate the data items for the histogram plot
            setXPlotSize();
            // These calls copy every text field into its field, with unparsable numbers replaced
            // by defaults, before the range check below reads xAxisMin and xAxisMax.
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
            // Only the x range is checked; for example a minimum of 10 and a maximum of 10 shows
            // the error and builds no plot.
            if(xAxisMin>=xAxisMax) {
                JOptionPane.showMessageDialog(null, 
                    "The minimum x-axis value is greater\n" +
                    "than or equal to the maximum x-axis value.\n\n" +
                    "Re-choose appropriate values before proceeding.\n\n\n",
                    "Error in Plot Settings Dialog",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Builds one PlotData1D per series in tab order, each from that series' current x
            // column, color, opacity and legend title.
            Iterator it = seriesList.iterator();
            Series1D series;
            List<PlotData1D> plotDataList = new ArrayList<PlotData1D>();
            while(it.hasNext()) {
                series = (Series1D)it.next();
                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String)cbx.getSelectedItem();
                // Each series resolves its own column through mapColNameToCol, overwriting the
                // shared xAxisCol as it goes.
                xAxisCol = mapColNameToCol.get(keyx);
                // get x data of this series from the table model
                double[] xData = tableModel.getColumnValuesAt(xAxisCol);
                // Copies the column's values into a fresh array for the PlotData1D.
                double[] vals = new double[xData.length];
                for(int k=0; k<xData.length; k++) {
                    vals[k] = xData[k];
                }
                PlotData1D plotData = new PlotData1D(vals);
                plotData.setSeriesColor((String)series.getSeriesColorComboBox().
                        getSelectedItem());
                JSlider slider = series.getSeriesOpacitySlider();
                // The slider's current 0 to 255 value becomes the series opacity.
                plotData.setSeriesOpacity(slider.getValue());
                String seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);
                plotDataList.add(plotData);
            }
            // Pass the plotData object to HistogramPlot
            histogramPlot = new HistogramPlot(controlJFrame, plotTitle, xAxisTitle, 
                yAxisTitle, xPlotSize, yPlotSize, plotDataList, 
                xAxisMin, xAxisMax, xAxisColFormat, yAxisColFormat, 
                xAxisType, yAxisType, invertPlot, nBins, 100, 100);
            // The plot is built here but shown on the event dispatch thread later.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    histogramPlot.createAndShowGUI();
                }
            });
        }
        else if(evt.getActionCommand().equals("close")) {
            // Set this frame visibility to false:
            frame.setVisible(false);
            // A plot exists only after the plot button has been used; only the most recent one is
            // disposed here.
            if(histogramPlot!=null)
               histogramPlot.dispose();
            frame.dispose();
        }
    }
    
    /**
     * Sets the x range to span every series' x column: the smallest column minimum and the largest
     * column maximum across all tabs.
     */
    private void setXAxisMinMax() {
        // Start from opposite extremes so the first series always replaces both values.
        xAxisMin = ExtendedMath.BIGGESTDOUBLE; 
        xAxisMax = -ExtendedMath.BIGGESTDOUBLE;
        Iterator it = seriesList.iterator();
        Series1D series;
        while(it.hasNext()) {
            series = (Series1D)it.next();
            JComboBox cb = series.getXAxisComboBox();
            String key = (String)cb.getSelectedItem();
            xAxisCol = mapColNameToCol.get(key);
            // Update xAxisMin and xAxisMax
            if(tableModel.getMinColumnValueAt(xAxisCol)<xAxisMin) {
                xAxisMin = tableModel.getMinColumnValueAt(xAxisCol);
            }
            if(tableModel.getMaxColumnValueAt(xAxisCol)>xAxisMax) {
                xAxisMax = tableModel.getMaxColumnValueAt(xAxisCol);
            }
        }
        // The values are written in full and then parsed back, so the fields and the fields'
        // values agree. For example, a minimum of 0.0000004 stays 4.0E-7.
        xAxisMinTextField.setText(Double.toString(xAxisMin));
        xAxisMaxTextField.setText(Double.toString(xAxisMax));
        // Parsing the text back leaves xAxisMin and xAxisMax equal to the values written into the
        // fields.
        setXAxisMin();
        setXAxisMax();
    }
    
    /**
     * Applies an x column choice from the given combo box: recomputes the shared x range and
     * resets the x title from the column name.
     */
    private void setXAxisComboBox(JComboBox cb) {
        // get min and max values from the dataset corresponding
        // to this column
        String key = (String)cb.getSelectedItem();
        xAxisCol = mapColNameToCol.get(key);
        // set minimum and maximum x-axis values
        setXAxisMinMax();
        // set an appropriate x-axis title!!!
        xAxisTitleDefault = strip(key);
        xAxisTitle = xAxisTitleDefault;
        xAxisTitleTextField.setText(xAxisTitle);
    }
    
    /**
     * Records the selected color name of the given box in seriesColor.
     */
    private void setSeriesColorComboBox(JComboBox cb) {
        String key = (String)cb.getSelectedItem();
        seriesColor = key;
    }
    
    /**
     * Mirrors the invert check box into invertPlot, which is passed to the plot.
     */
    private class CheckBoxHandler implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            if(event.getSource()==invertPlotCheckBox) {
                boolean val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            }
        }
    }
    
    /**
     * Stores the check box state used for the next plot.
     */
    private void setInvertPlotCheckBox(boolean val) {
        invertPlot = val;
    }

    /**
     * Opacity reaches the plot by reading each series' slider in the plot action; this handler
     * stores nothing.
     */
    private class SliderChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            JSlider source = (JSlider)event.getSource();
            if(!source.getValueIsAdjusting()) {
               source.getValue();
            }
        } 
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    public void createAndShowGUI() {
        //Create and setup the window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        //Set up the content pane.
        this.setOpaque(true); //content panes must be opaque
        // The panel itself becomes the window's content, so the frame shows exactly these
        // controls.
        frame.setContentPane(this);
        frame.pack();
        // The fixed size is set after pack and replaces the packed size.
        frame.setSize(1000,800);
        // Position the window offset from the main GUI
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        // Places the window 100 pixels right of and below the main window; getLocationOnScreen
        // requires the main window to be showing.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,(int)pointOfMainGUI.getY()+100);
        frame.setLocation(pointOfFrame);
        // Display the window.
        frame.setVisible(true);
        // make the closeButton the default button
        frame.getRootPane().setDefaultButton(closeButton);
        // give closeButton the focus
        closeButton.requestFocus();
    }

    /**
     * Returns the window that hosts this panel; it has no size, content or location until
     * createAndShowGUI has run.
     */
    public JFrame getFrame() {
        return frame;
    }

}
