/*
 * Builds the Swing dialog that collects step-chart settings for the numeric columns of a query
 * result and, on request, hands them to StepChart for display. The constructor lays out plot,
 * x-axis and y-axis panels, a row of command buttons and a tabbed pane with one tab per data
 * series. Every button, radio button and axis combo box reports to actionPerformed, which
 * dispatches on the action command. Each tab's widgets are wrapped in a Series2D kept in
 * seriesList at the same position as the tab, and the shared combo-box fields point at the widgets
 * of the newest or currently selected tab. Text fields are read back only when a plot is shown or
 * settings are saved, while check boxes and radio buttons write their fields at once. Settings are
 * written to and read from a properties file through a GraphSettingsFileIO created on first use,
 * with series keys numbered from 1.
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
import edu.taldetor.ipac.apt.Pt;

/**
 * The panel is both the content of its own frame and the ActionListener of its buttons, radio
 * buttons and combo boxes.
 */
public class QueryResultsStepChart extends JPanel implements ActionListener {

    private final boolean DEBUG = false;

    /**
     * These three values are handed together to GraphSettingsFileIO on the first Load or Save; the
     * prefix is built from the moniker and so reads thoth.plot.step.
     */
    private final String plotMoniker = "step";
    private final String propFilePrefix = "thoth.plot." + plotMoniker;
    private final String propFileTitle = "Properties of Step Chart";

    /**
     * Name lists for the per-series combo boxes. A saved lineTypeIndex, lineWidthIndex or
     * seriesColorIndex is a position in one of these arrays, so reordering a list changes what an
     * older settings file selects.
     */
    private final String[] lineTypes = LineTypeList.getNames();
    private final String[] lineWidths = LineWidthList.getNames();
    private final String[] seriesColors = ColorPalette.getNames();
    /**
     * Shared by strip() to split column names at each underscore.
     */
    private static final Pattern delimiters = new Pattern("_");

    /**
     * Labels only; actionPerformed dispatches on the separate action commands set on each radio,
     * not on these texts.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";

    /**
     * Each default is used at construction and again by loadSettings whenever its key is absent
     * from the file.
     */
    private final boolean invertPlotDefault = false;
    private final boolean invertDomainAxisDefault = false;
    private final boolean invertRangeAxisDefault = false;

    private final boolean showDomainAxisGridlinesDefault = true;
    private final boolean showDomainAxisMinorGridlinesDefault = false;
    private final boolean showRangeAxisGridlinesDefault = true;
    private final boolean showRangeAxisMinorGridlinesDefault = false;

    /**
     * Axis type 0 means linear and 1 logarithmic, as set by the radio handlers; the three index
     * defaults select the first entry of each name list.
     */
    private final int plotTitleFontSizeDefault = 36, xPlotSizeDefault = 900, yPlotSizeDefault = 700,
            xAxisTypeDefault = 0, yAxisTypeDefault = 0, seriesColorIndexDefault = 0,
            lineTypeIndexDefault = 0,  lineWidthIndexDefault = 0;

    private final String plotTitleDefault = "Plot title (or empty string)";
    private final String seriesNameDefault = "Series";

    /**
     * Mirror the check boxes; CheckBoxHandler writes them on every state change, so they are
     * current without reading the boxes again.
     */
    private boolean invertPlot, invertDomainAxis, invertRangeAxis, showDomainAxisGridlines, showDomainAxisMinorGridlines,
                    showRangeAxisGridlines, showRangeAxisMinorGridlines;

    /**
     * seriesIndex counts series built since construction or the last load and is not lowered on
     * removal, which keeps names and tab titles unique. The two ColIndexDefault values are table
     * column numbers, not combo positions.
     */
    private int currentTabbedPaneIndex, seriesIndex, plotTitleFontSize, xPlotSize, yPlotSize, xAxisType = 0, yAxisType = 0,
                seriesDomainAxisColIndexDefault, seriesRangeAxisColIndexDefault;

    /**
     * The Default bounds are the data ranges of the default columns; the plain bounds hold what
     * the text fields last parsed to, or a recomputed range after an axis combo change.
     */
    private double xAxisMinDefault, xAxisMaxDefault, yAxisMinDefault, yAxisMaxDefault, xAxisMin, xAxisMax, yAxisMin, yAxisMax;
    private String plotTitle, xAxisColFormatDefault, yAxisColFormatDefault, xAxisColFormat, yAxisColFormat,
            xAxisTitle, yAxisTitle, xAxisTitleDefault, yAxisTitleDefault, xAxisColNameDefault, yAxisColNameDefault;

    /**
     * Combo items for the axis choices, in table order of the qualifying columns; both arrays hold
     * the same names.
     */
    private String[] xAxisComboBoxItems, yAxisComboBoxItems, columnNames;

    private JTextField plotTitleFontSizeTextField, xPlotSizeTextField, yPlotSizeTextField, plotTitleTextField,
            xAxisTitleTextField, yAxisTitleTextField, xAxisMinTextField, xAxisMaxTextField, yAxisMinTextField, yAxisMaxTextField,
            xAxisColFormatTextField, yAxisColFormatTextField, seriesNameTextField;
    private JCheckBox invertPlotCheckBox, invertDomainAxisCheckBox, invertRangeAxisCheckBox,
                      showDomainAxisGridlinesCheckBox, showDomainAxisMinorGridlinesCheckBox,
                      showRangeAxisGridlinesCheckBox, showRangeAxisMinorGridlinesCheckBox;
    /**
     * Point at the widgets of the series built last or the tab selected last; buildNewFormData and
     * ChangeHandler reassign them.
     */
    private JComboBox xAxisComboBox;
    private MyComboBox yAxisComboBox, seriesColorComboBox, lineTypeComboBox, lineWidthComboBox;

    /**
     * mapColNameToCol maps a column name to its table column number, and mapColNameToComboBoxIndex
     * maps it to its position among the combo items. Combo selections are names, so these two maps
     * turn them back into numbers.
     */
    private Map<String,Integer> mapColNameToCol, mapColNameToComboBoxIndex;
    /**
     * One Series2D per tab, in tab order; removal and ChangeHandler rely on a list position
     * equalling the tab index.
     */
    private List<Series2D> seriesList = new ArrayList<Series2D>();

    /**
     * Created lazily by the Graph buttons or rebuilt by loadSettings; while a panel is null, its
     * list below is not refreshed before plotting or saving.
     */
    private GraphLabelsPanel graphLabelsPanel = null;
    private GraphMarklinesPanel graphMarklinesPanel = null;
    private JButton removeSeriesButton, closeButton;
    private QueryDatabase tableModel;
    private JFrame frame;
    private JOptionPane helpDialog;
    private JRadioButton xAxisRadio1, xAxisRadio2, yAxisRadio1, yAxisRadio2;
    private JTabbedPane tabbedPane;
    private StepChart stepChart;
    private Thoth thoth;
    private ThothPanel thothPanel;

    /**
     * Stay null until a panel exists or a file is loaded, and are passed on as they are to
     * StepChart and to the pack methods.
     */
    private List<GraphMarkline> graphMarklines = null;
    private List<GraphLabel> graphLabels = null;

    /**
     * Created on the first Load or Save and reused afterwards.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

    /**
     * Kept as a field so loadSettings can switch it off while the tabs are rebuilt.
     */
    private ChangeHandler changeHandler;

    private GraphMarkareasPanel graphMarkareasPanel = null;
    private List<GraphMarkarea> graphMarkareas = null;

    /**
     * Builds every panel from the columns of qd and leaves the frame created but empty and hidden.
     */
    public QueryResultsStepChart(Thoth t, QueryDatabase qd) {
        // Table column numbers of the first and second qualifying columns; both stay -1 until a
        // column qualifies.
        int xFirst = -1, yFirst = -1;
        String xFirstColumnName = null, yFirstColumnName = null;

        thoth = t;

        thothPanel = thoth.getThothPanel();

        tableModel = qd;

        //Create a properties panel.
        JPanel buttonPanel = new JPanel();
            // Eight cells filled row by row: the title label and field, the font-size panel, the
            // invert panel, then the x and y size labels and fields.
            GridLayout buttonPanelLayout = new GridLayout(2,4,10,10);
            buttonPanel.setLayout(buttonPanelLayout);
            buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                                  BorderFactory.createTitledBorder("Plot Parameters"),
                                  BorderFactory.createEmptyBorder(5,5,5,5)));
        //Create an X-axis properties panel.
        JPanel buttonPanelX = new JPanel();
            // Eight rows of two cells match the eight label and control pairs added to this panel
            // below.
            GridLayout buttonPanelLayoutX = new GridLayout(8,2,10,10);
            buttonPanelX.setLayout(buttonPanelLayoutX);
            buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
                                   BorderFactory.createTitledBorder("X-Axis Parameters"),
                                   BorderFactory.createEmptyBorder(5,5,5,5)));
        //Create a Y-axis properties panel.
        JPanel buttonPanelY = new JPanel();
            GridLayout buttonPanelLayoutY = new GridLayout(8,2,10,10);
            buttonPanelY.setLayout(buttonPanelLayoutY);
            buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
                                   BorderFactory.createTitledBorder("Y-Axis Parameters"),
                                   BorderFactory.createEmptyBorder(5,5,5,5)));


            //The first particular properties panel to be added
            //to the general properties panel:  the plot title selection panel.
            JLabel plotTitleLabel = new JLabel("Plot title:");
            buttonPanel.add(plotTitleLabel);

            plotTitle = plotTitleDefault;
            // The placeholder text becomes the plot title unless the user edits it, because
            // setPlotTitle takes the field text unchanged.
            plotTitleTextField = new JTextField(plotTitle, 5);
            buttonPanel.add(plotTitleTextField);

            //The next particular properties panel to be added to the general
            //properties panel:  the font-size specification panel for the plot title.
            JPanel miniPanel  = new JPanel();
                GridLayout panelLayout = new GridLayout(2,1,10,10);
                JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
                miniPanel.add(plotTitleFontSizeLabel);

                plotTitleFontSize = plotTitleFontSizeDefault;
                // Fields hold text only; the numbers are parsed back by the set methods when
                // plotting or saving.
                plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
                miniPanel.add(plotTitleFontSizeTextField);

            buttonPanel.add(miniPanel);


            //Next particular properties panel to be added to the general
            //properties panel:  the plot-inversion panel.
            JPanel miniPanel2  = new JPanel();
                GridLayout panelLayout2 = new GridLayout(2,1,10,10);

                // One handler instance serves all seven check boxes and tells them apart by event
                // source.
                CheckBoxHandler handler = new CheckBoxHandler();

                JLabel invertPlotLabel = new JLabel("Invert plot from y vs. x to x vs. y?");
                miniPanel2.add(invertPlotLabel);

                invertPlot = invertPlotDefault;
                // The listener is attached before setSelected, so a true default would already
                // reach the handler; with a false default the state does not change and no
                // ItemEvent fires.
                invertPlotCheckBox = new JCheckBox("");
                invertPlotCheckBox.addItemListener(handler);
                if (invertPlot) {
                    invertPlotCheckBox.setSelected(true);
                }
                else {
                    invertPlotCheckBox.setSelected(false);
                }
                miniPanel2.add(invertPlotCheckBox);

            buttonPanel.add(miniPanel2);


            //Next particular properties panel to be added to the general
            //properties panel:  the plot-size specification panel.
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


            //Collect the numerical columns that can be chosen for the series.
            int[] columnTypes;
            int[] columnFlags;
            int columnType;
            int columnFlag;

            // Parallel arrays indexed by table column from 0.
            columnNames = tableModel.getColumnNames();
            columnTypes = tableModel.getColumnTypes();
            columnFlags = tableModel.getColumnFlags();

            int numberOfColumns = tableModel.getColumnCount();

            mapColNameToCol = new Hashtable<String,Integer>();
            mapColNameToComboBoxIndex = new Hashtable<String,Integer>();
            int j = 0;
            // A column qualifies when its flag is 0 and it is numerical; j counts qualifying
            // columns and gives each one its combo position. Example: columns name (text), ra, dec
            // and a flagged number give ra position 0 and dec position 1, with xFirst 1 and yFirst
            // 2.
            for (int i=0; i<numberOfColumns; i++) {
                columnType = columnTypes[i];
                columnFlag = columnFlags[i];

                // The numerical check is passed i+1, while the name, type and flag arrays here are
                // read at i.
                boolean isNumerical = tableModel.isColumnTypeNumerical(i+1);

                if (   (columnFlags[i] == 0) && (isNumerical)   )  {
                    mapColNameToComboBoxIndex.put(columnNames[i], j);

                    mapColNameToCol.put(columnNames[i], i);

                    // On the first qualifying column xFirst is set just before the yFirst test, so
                    // i != xFirst fails there and yFirst goes to the next qualifying column.
                    if (xFirst == -1) {
                        xFirst = i;
                        xFirstColumnName = columnNames[i];
                    }
                    if (yFirst == -1) {
                        if (i != xFirst) {
                            yFirst = i;
                            yFirstColumnName = columnNames[i];
                        }
                    }
                    j++;
                }
            }
            int numIndices = j;
            // With a single qualifying column both axes default to that column.
            if (yFirst == -1) {
                yFirst = xFirst;
                yFirstColumnName = xFirstColumnName;
            }

            // The arrays are filled by position from the map, so item order follows table order
            // rather than the map's iteration order.
            xAxisComboBoxItems = new String[numIndices];
            yAxisComboBoxItems = new String[numIndices];

            Set<String> keys = mapColNameToComboBoxIndex.keySet();
            for (String key : keys) {
                xAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
                yAxisComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
            }

            //The first numerical columns are the default X-axis and Y-axis columns of a new series.
            seriesDomainAxisColIndexDefault = xFirst;
            seriesRangeAxisColIndexDefault = yFirst;

            // The x and y panels receive their adds interleaved, but each GridLayout fills its own
            // cells row by row, so the order of adds on one panel is its top-to-bottom order.
            JLabel xAxisTitleLabel  = new JLabel("X-axis title:");
            buttonPanelX.add(xAxisTitleLabel);

            xAxisColNameDefault = xFirstColumnName;
            // Axis titles start as the default column name with underscores turned into spaces.
            xAxisTitleDefault = strip(xAxisColNameDefault);
            xAxisTitle = xAxisTitleDefault;
            xAxisTitleTextField = new JTextField(xAxisTitle, 5);
            buttonPanelX.add(xAxisTitleTextField);

            JLabel yAxisTitleLabel  = new JLabel("Y-axis title:");
            buttonPanelY.add(yAxisTitleLabel);

            yAxisColNameDefault = yFirstColumnName;
            yAxisTitleDefault = strip(yAxisColNameDefault);
            yAxisTitle = yAxisTitleDefault;
            yAxisTitleTextField = new JTextField(yAxisTitle, 5);
            buttonPanelY.add(yAxisTitleTextField);

            //Add min and max JTextField's in order to specify default min and max X and Y-axis plotting ranges.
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

            xAxisMinTextField = new JTextField(String.format("%f", xAxisMinDefault), 5);
            buttonPanelX.add(xAxisMinTextField);

            JLabel yAxisMinLabel  = new JLabel("Y-axis minimum:");
            buttonPanelY.add(yAxisMinLabel);

            yAxisMinTextField = new JTextField(String.format("%f", yAxisMinDefault), 5);
            buttonPanelY.add(yAxisMinTextField);

            JLabel xAxisMaxLabel = new JLabel("X-axis maximum:");
            buttonPanelX.add(xAxisMaxLabel);

            xAxisMaxTextField = new JTextField(String.format("%f", xAxisMaxDefault), 5);
            buttonPanelX.add(xAxisMaxTextField);

            JLabel yAxisMaxLabel  = new JLabel("Y-axis maximum:");
            buttonPanelY.add(yAxisMaxLabel);

            yAxisMaxTextField = new JTextField(String.format("%f", yAxisMaxDefault), 5);
            buttonPanelY.add(yAxisMaxTextField);

            //Add JTextField's to allow user to specify the number format for x and y axis tick marks.
            JLabel xAxisColFormatLabel = new JLabel("X-axis number format:");
            buttonPanelX.add(xAxisColFormatLabel);

            // Same default pattern for both axes; setXAxisColFormat later normalises whatever the
            // user types.
            xAxisColFormatDefault = "0.00E00";
            xAxisColFormat = xAxisColFormatDefault;
            xAxisColFormatTextField = new JTextField(xAxisColFormat, 5);
            buttonPanelX.add(xAxisColFormatTextField);

            JLabel yAxisColFormatLabel  = new JLabel("Y-axis number format:");
            buttonPanelY.add(yAxisColFormatLabel);

            yAxisColFormatDefault = "0.00E00";
            yAxisColFormat = yAxisColFormatDefault;
            yAxisColFormatTextField = new JTextField(yAxisColFormat, 5);
            buttonPanelY.add(yAxisColFormatTextField);


            //Create radio buttons and add to properties panel to allow user to specify whether x and y axes are linear or log.
            JLabel xAxisRadioLabel = new JLabel("X-axis type: ");
            buttonPanelX.add(xAxisRadioLabel);

            // The accessible description, not the label, tells actionPerformed which axis a radio
            // belongs to, since both axes share the Linear and Logarithmic commands.
            xAxisRadio1 = new JRadioButton(radio1String);
            xAxisRadio1.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
            xAxisRadio1.setActionCommand("Linear");
            xAxisRadio1.addActionListener(this);

            xAxisRadio2 = new JRadioButton(radio2String);
            xAxisRadio2.getAccessibleContext().setAccessibleDescription("xAxisRadioButton");
            xAxisRadio2.setActionCommand("Logarithmic");
            xAxisRadio2.addActionListener(this);

            //Group the radio buttons.
            xAxisRadio1.setSelected(true);

            // The group makes the two choices of one axis exclusive.
            ButtonGroup xAxisRadioGroup = new ButtonGroup();
            xAxisRadioGroup.add(xAxisRadio1);
            xAxisRadioGroup.add(xAxisRadio2);

            JPanel xAxisRadioPanel = new JPanel(new GridLayout(1,2));
            xAxisRadioPanel.add(xAxisRadio1);
            xAxisRadioPanel.add(xAxisRadio2);

            buttonPanelX.add(xAxisRadioPanel);

            JLabel yAxisRadioLabel  = new JLabel("Y-axis type: ");
            buttonPanelY.add(yAxisRadioLabel);

            yAxisRadio1 = new JRadioButton(radio1String);
            yAxisRadio1.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
            yAxisRadio1.setActionCommand("Linear");
            yAxisRadio1.addActionListener(this);

            yAxisRadio2 = new JRadioButton(radio2String);
            yAxisRadio2.getAccessibleContext().setAccessibleDescription("yAxisRadioButton");
            yAxisRadio2.setActionCommand("Logarithmic");
            yAxisRadio2.addActionListener(this);

            //Group the radio buttons.
            yAxisRadio1.setSelected(true);

            ButtonGroup yAxisRadioGroup = new ButtonGroup();
            yAxisRadioGroup.add(yAxisRadio1);
            yAxisRadioGroup.add(yAxisRadio2);

            JPanel yAxisRadioPanel = new JPanel(new GridLayout(1,2));
            yAxisRadioPanel.add(yAxisRadio1);
            yAxisRadioPanel.add(yAxisRadio2);

            buttonPanelY.add(yAxisRadioPanel);


            //Create check boxes and add to properties panel to allow user to specify whether the x and y axes are inverted (or not),
            //and whether the gridlines should be superimposed on the plot.
            JLabel invertDomainAxisLabel = new JLabel("Invert x axis?");
            buttonPanelX.add(invertDomainAxisLabel);

            invertDomainAxis = invertDomainAxisDefault;
            invertDomainAxisCheckBox = new JCheckBox("");
            invertDomainAxisCheckBox.addItemListener(handler);
            if (invertDomainAxis) {
                invertDomainAxisCheckBox.setSelected(true);
            }
            else {
                invertDomainAxisCheckBox.setSelected(false);
            }
            buttonPanelX.add(invertDomainAxisCheckBox);


            JLabel invertRangeAxisLabel  = new JLabel("Invert y axis?");
            buttonPanelY.add(invertRangeAxisLabel);

            invertRangeAxis = invertRangeAxisDefault;
            invertRangeAxisCheckBox = new JCheckBox("");
            invertRangeAxisCheckBox.addItemListener(handler);
            if (invertRangeAxis) {
                invertRangeAxisCheckBox.setSelected(true);
            }
            else {
                invertRangeAxisCheckBox.setSelected(false);
            }
            buttonPanelY.add(invertRangeAxisCheckBox);


            JLabel showDomainAxisGridlinesLabel  = new JLabel("Show x-axis major gridlines?");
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


            JLabel showRangeAxisGridlinesLabel  = new JLabel("Show y-axis major gridlines?");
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


            JLabel showDomainAxisMinorGridlinesLabel  = new JLabel("Show x-axis minor gridlines?");
            buttonPanelX.add(showDomainAxisMinorGridlinesLabel);

            showDomainAxisMinorGridlines = showDomainAxisMinorGridlinesDefault;
            showDomainAxisMinorGridlinesCheckBox = new JCheckBox("");
            showDomainAxisMinorGridlinesCheckBox.addItemListener(handler);
            if (showDomainAxisMinorGridlines) {
                showDomainAxisMinorGridlinesCheckBox.setSelected(true);
            }
            else {
                showDomainAxisMinorGridlinesCheckBox.setSelected(false);
            }
            buttonPanelX.add(showDomainAxisMinorGridlinesCheckBox);


            JLabel showRangeAxisMinorGridlinesLabel  = new JLabel("Show y-axis minor gridlines?");
            buttonPanelY.add(showRangeAxisMinorGridlinesLabel);

            showRangeAxisMinorGridlines = showRangeAxisMinorGridlinesDefault;
            showRangeAxisMinorGridlinesCheckBox = new JCheckBox("");
            showRangeAxisMinorGridlinesCheckBox.addItemListener(handler);
            if (showRangeAxisMinorGridlines) {
                showRangeAxisMinorGridlinesCheckBox.setSelected(true);
            }
            else {
                showRangeAxisMinorGridlinesCheckBox.setSelected(false);
            }
            buttonPanelY.add(showRangeAxisMinorGridlinesCheckBox);

            //Create general buttons to allow user to save plot settings and graph labels.

        JPanel buttonPanel2 = new JPanel();
            // Nine cells, one for each of the nine buttons below.
            GridLayout buttonPanelLayout2 = new GridLayout(1,9,10,10);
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

        JButton graphMarkareasButton = new JButton("Graph Markareas");
        graphMarkareasButton.setActionCommand("graphMarkareas");
        graphMarkareasButton.addActionListener(this);
        buttonPanel2.add(graphMarkareasButton);

        JButton addSeriesButton = new JButton("Add Series");
        addSeriesButton.setActionCommand("addSeries");
        addSeriesButton.addActionListener(this);
        buttonPanel2.add(addSeriesButton);

        // Kept as a field because its enabled state follows the number of series; it starts
        // disabled while there is only one series.
        removeSeriesButton = new JButton("Remove Series");
        removeSeriesButton.setActionCommand("removeSeries");
        removeSeriesButton.addActionListener(this);
        removeSeriesButton.setEnabled(false);
        buttonPanel2.add(removeSeriesButton);

        JButton stepChartButton = new JButton("Show Plot");
        stepChartButton.setActionCommand("showStepChart");
        stepChartButton.addActionListener(this);
        buttonPanel2.add(stepChartButton);

        // Kept as a field so createAndShowGUI can make it the default button.
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel2.add(closeButton);


        // Reset before the first series is built, so that series is named Series0 and its tab
        // titled Series0.
        seriesIndex = 0;

        tabbedPane = new JTabbedPane();

        tabbedPane.setBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder("Data"),
                             BorderFactory.createEmptyBorder(5,5,5,5)));

        //Make an event handler to pick up whenever a tabbed pane is selected...
        changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);

        buildNewFormData();


            //Add various panels to the particular properties panel.
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c =  new GridBagConstraints();
            setLayout(gridbag);

            c.ipadx = 5;  // specify internal padding
            c.ipady = 5;  // specify internal padding
            c.insets = new Insets(10, 10, 10, 10); // specify external padding

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 2;
            c.gridheight = 4;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(tabbedPane, c);
            add(tabbedPane);

            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 4;
            c.gridwidth = 1;
            c.gridheight = 13;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(buttonPanelX, c);
            add(buttonPanelX);

            c.fill = GridBagConstraints.NONE;
            c.gridx = 1;
            c.gridy = 4;
            c.gridwidth = 1;
            c.gridheight = 13;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(buttonPanelY, c);
            add(buttonPanelY);

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 17;
            c.gridwidth = 2;
            c.gridheight = 4;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(buttonPanel, c);
            add(buttonPanel);

            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 21;
            c.gridwidth = 2;
            c.gridheight = 1;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(buttonPanel2, c);
            add(buttonPanel2);

            // Created here but filled and shown only by createAndShowGUI; the Close Window action
            // disposes it.
            frame = new JFrame("Step Chart of Query Results");

    } //end of constructor...QueryResultsStepChart(Thoth t, QueryDatabase qd)



    /**
     * Replaces every setting, every series and the label, markline and markarea lists with what
     * the file holds. It leaves changeHandler off; actionPerformed turns it back on after this
     * returns, so an exception here leaves tab changes unhandled.
     */
    private void loadSettings() {
        //Deactivate changeHandler when loading settings from the properties file.
        //We do this because otherwise, when these settings are loaded (using tabbedPane.add() ), the
        //tabbedPane changeHandler is activated, and the ComboBox's are given wrong settings!
        changeHandler.setActive(false);

        Properties properties;
        GraphSettings graphSettings;

        //First, read in all of the specified properties from the file, and put into a Properties object.
        properties = graphSettingsFileIO.readSettings();

        //Next, put the properties into a GraphSettings wrapper, which allows the settings to be accessed in a natural way.
        graphSettings = new GraphSettings(properties);

        //Remove all the existing Series panels from tabbedPane.
        tabbedPane.removeAll();

        //From the properties, get the various graph settings.
        plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
        plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
        xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);
        yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);
        invertPlot = graphSettings.getGraphSetting("invertPlot", invertPlotDefault);
        invertDomainAxis = graphSettings.getGraphSetting("invertDomainAxis", invertDomainAxisDefault);
        invertRangeAxis = graphSettings.getGraphSetting("invertRangeAxis", invertRangeAxisDefault);
        xAxisTitle = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
        yAxisTitle = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
        xAxisColFormat = graphSettings.getGraphSetting("xAxisColFormat", xAxisColFormatDefault);
        yAxisColFormat = graphSettings.getGraphSetting("yAxisColFormat", yAxisColFormatDefault);
        xAxisMin = graphSettings.getGraphSetting("xAxisMin", xAxisMinDefault);
        xAxisMax = graphSettings.getGraphSetting("xAxisMax", xAxisMaxDefault);
        yAxisMin = graphSettings.getGraphSetting("yAxisMin", yAxisMinDefault);
        yAxisMax = graphSettings.getGraphSetting("yAxisMax", yAxisMaxDefault);
        xAxisType = graphSettings.getGraphSetting("xAxisType", xAxisTypeDefault);
        yAxisType = graphSettings.getGraphSetting("yAxisType", yAxisTypeDefault);
        showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);
        showDomainAxisMinorGridlines = graphSettings.getGraphSetting("showDomainAxisMinorGridlines", showDomainAxisMinorGridlinesDefault);
        showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);
        showRangeAxisMinorGridlines = graphSettings.getGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);

        //Set the relevant parameter values in the plot dialog GUI.
        plotTitleTextField.setText(plotTitle);
        plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
        xPlotSizeTextField.setText(String.format("%d",xPlotSize));
        yPlotSizeTextField.setText(String.format("%d",yPlotSize));

        // setSelected fires itemStateChanged when the state flips, so CheckBoxHandler rewrites the
        // same value just read.
        invertPlotCheckBox.setSelected(invertPlot);
        invertDomainAxisCheckBox.setSelected(invertDomainAxis);
        invertRangeAxisCheckBox.setSelected(invertRangeAxis);

        xAxisTitleTextField.setText(xAxisTitle);
        yAxisTitleTextField.setText(yAxisTitle);
        xAxisColFormatTextField.setText(xAxisColFormat);
        yAxisColFormatTextField.setText(yAxisColFormat);
        // Locale.ROOT writes a period as decimal mark, which Double.valueOf in setXAxisMin and the
        // other setters reads back.
        xAxisMinTextField.setText(String.format(Locale.ROOT,"%f",xAxisMin));
        xAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",xAxisMax));
        yAxisMinTextField.setText(String.format(Locale.ROOT,"%f",yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT,"%f",yAxisMax));

        showDomainAxisGridlinesCheckBox.setSelected(showDomainAxisGridlines);
        showDomainAxisMinorGridlinesCheckBox.setSelected(showDomainAxisMinorGridlines);
        showRangeAxisGridlinesCheckBox.setSelected(showRangeAxisGridlines);
        showRangeAxisMinorGridlinesCheckBox.setSelected(showRangeAxisMinorGridlines);

        // Any type other than 0 selects Logarithmic while xAxisType keeps the number read;
        // setSelected fires no ActionEvent, so the radio handlers do not overwrite it.
        if (xAxisType == 0) {
            xAxisRadio1.setSelected(true);
        }
        else {
            xAxisRadio2.setSelected(true);
        }
        if (yAxisType == 0) {
            yAxisRadio1.setSelected(true);
        }
        else {
            yAxisRadio2.setSelected(true);
        }

        //Unpack the series-related attributes.
        //Each is found through property names such as seriesDomainAxisColIndex<n>, for n = 1, 2, 3...
        //  and similarly for all of the other series attributes.
        unpackSeriesAttributes(properties, graphSettings);


       //Add any graph labels to the stepChart plot; note that there could be no labels in the file; in that case,
       //the graphLabels version contains no elements.
       graphLabels = graphSettingsFileIO.unpackGraphLabels(properties);
       // A non-null list gets a fresh panel that replaces any earlier one, so edits made in the
       // older panel are dropped.
       if (graphLabels != null) {
           graphLabelsPanel = new GraphLabelsPanel(thoth, graphLabels);
       }
       else {
           if (graphLabelsPanel != null) {
               graphLabelsPanel = null;
           }
       }

       //Add any marklines to the stepChart plot; note that there could be no marklines in the file; in that case,
       //the graphMarklines version contains no elements.
       graphMarklines = graphSettingsFileIO.unpackGraphMarklines(properties);
       if (graphMarklines != null) {
           graphMarklinesPanel = new GraphMarklinesPanel(thoth, graphMarklines);
       }
       else {
           if (graphMarklinesPanel != null) {
                graphMarklinesPanel = null;
            }
       }

       //Add any mark areas to the stepChart plot; note that there could be no area marks in the file; in that case,
       //the graphMarkareas contains no elements.
       graphMarkareas = graphSettingsFileIO.unpackGraphMarkareas(properties);
       if (graphMarkareas != null) {
           graphMarkareasPanel = new GraphMarkareasPanel(thoth, graphMarkareas);
       }
       else {
           if (graphMarkareasPanel != null) {
                graphMarkareasPanel = null;
            }
       }

    } //end of loadSettings()


    /**
     * Rebuilds seriesList and the tabs from keys numbered 1, 2, 3 and so on, stopping at the first
     * number that lacks any of the six keys. Example: keys for series 1, 2 and 4 load two series,
     * and a file without series 1 leaves no tab at all. The loop ends because each
     * buildNewFormData call increments seriesIndex, which moves counter on.
     */
    public void unpackSeriesAttributes(Properties properties, GraphSettings graphSettings) {
         int counter, seriesDomainAxisColIndex, seriesRangeAxisColIndex, seriesColorIndex, lineTypeIndex, lineWidthIndex;
         String seriesName;

         // Fresh list and counter, so numbering and list positions match the tabs just cleared;
         // the remove button stays off until a second series is built.
         seriesList = new ArrayList<Series2D>();
         seriesIndex = 0;
         removeSeriesButton.setEnabled(false);
         //loop is indexed by number of series to be plotted.
         while (true) {
            //Determine if all the series-related properties have been defined for this series number.
            //If they have all been defined, then build the form panel for this series; otherwise stop.
            counter = seriesIndex + 1;

            // Only the presence of the six keys is tested here; reading the values is left to
            // graphSettings.
            if ((properties.getProperty("seriesDomainAxisColIndex" + counter) != null) &&
                    (properties.getProperty("seriesRangeAxisColIndex" + counter) != null) &&
                       (properties.getProperty("seriesColorIndex" + counter) != null) &&
                          (properties.getProperty("lineTypeIndex" + counter) != null) &&
                             (properties.getProperty("lineWidthIndex" + counter) != null) &&
                               (properties.getProperty("seriesName" + counter) != null)   ) {

                // The stored column is a table column number; buildNewFormData maps it to a combo
                // position or replaces it by the default column.
                seriesDomainAxisColIndex = graphSettings.getGraphSetting("seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);

                seriesRangeAxisColIndex = graphSettings.getGraphSetting("seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);


                seriesColorIndex = graphSettings.getGraphSetting("seriesColorIndex" + counter, seriesColorIndexDefault);

                lineTypeIndex = graphSettings.getGraphSetting("lineTypeIndex" + counter, lineTypeIndexDefault);

                lineWidthIndex = graphSettings.getGraphSetting("lineWidthIndex" + counter, lineWidthIndexDefault);

                seriesName = graphSettings.getGraphSetting("seriesName" + counter, seriesNameDefault);

                buildNewFormData(seriesDomainAxisColIndex, seriesRangeAxisColIndex, seriesColorIndex,
                                    lineTypeIndex, lineWidthIndex, seriesName);
            }
            else {
                break;
            }
         }
    }



    //Save the settings.

    private void saveSettings() {
        // Reads every text field first, so the file holds what is on screen, which may differ from
        // what was last plotted. Check boxes and radios need no reading because their handlers
        // keep the fields current.
        Properties properties;
        GraphSettings graphSettings;
        int n;

        //Update all the numbers, etc., as obtained from the GUI dialog.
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

        //Build a GraphSettings object, used for accessing and defining graph settings.
        graphSettings = new GraphSettings();

        //First, set up all the graph settings defined by the users, maybe in previous plotting windows.
        graphSettings.setGraphSetting("plotTitle", plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize", xPlotSize);
        graphSettings.setGraphSetting("yPlotSize", yPlotSize);
        graphSettings.setGraphSetting("invertPlot", invertPlot);
        graphSettings.setGraphSetting("invertDomainAxis", invertDomainAxis);
        graphSettings.setGraphSetting("invertRangeAxis", invertRangeAxis);
        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
        graphSettings.setGraphSetting("xAxisColFormat", xAxisColFormat);
        graphSettings.setGraphSetting("yAxisColFormat", yAxisColFormat);
        graphSettings.setGraphSetting("xAxisMin", xAxisMin);
        graphSettings.setGraphSetting("xAxisMax", xAxisMax);
        graphSettings.setGraphSetting("yAxisMin", yAxisMin);
        graphSettings.setGraphSetting("yAxisMax", yAxisMax);
        graphSettings.setGraphSetting("xAxisType", xAxisType);
        graphSettings.setGraphSetting("yAxisType", yAxisType);
        graphSettings.setGraphSetting("showDomainAxisGridlines", showDomainAxisGridlines);
        graphSettings.setGraphSetting("showDomainAxisMinorGridlines", showDomainAxisMinorGridlines);
        graphSettings.setGraphSetting("showRangeAxisGridlines", showRangeAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisMinorGridlines", showRangeAxisMinorGridlines);

        //Now create and save a numbered set of properties for each series...
        int seriesDomainAxisColIndex, seriesRangeAxisColIndex, seriesColorIndex, lineTypeIndex, lineWidthIndex;
        String seriesName, seriesDomainAxisColIndexPropertyName, seriesRangeAxisColIndexPropertyName,
               seriesColorIndexPropertyName, lineTypeIndexPropertyName, lineWidthIndexPropertyName,
               seriesNamePropertyName;
        // Series are numbered by list position from 1, matching counter in unpackSeriesAttributes,
        // so gaps from removed series close up. Example: after removing Series1 of Series0 to
        // Series2, Series2 is saved as number 2.
        Iterator it = seriesList.iterator();
        n = 1;
        while (it.hasNext()) {
            Series2D series = (Series2D) it.next();
            // Selections are column names; mapColNameToCol turns them into the table column
            // numbers that the loader expects.
            seriesDomainAxisColIndex = mapColNameToCol.get(series.getXAxisComboBox().getSelectedItem());
            seriesRangeAxisColIndex = mapColNameToCol.get(series.getYAxisComboBox().getSelectedItem());
            // Color, line type and width are saved as positions in the name lists, not as names.
            seriesColorIndex = series.getSeriesColorComboBox().getSelectedIndex();
            lineTypeIndex = series.getLineTypeComboBox().getSelectedIndex();
            lineWidthIndex = series.getLineWidthComboBox().getSelectedIndex();
            seriesName = series.getSeriesNameTextField().getText();

            seriesDomainAxisColIndexPropertyName = "seriesDomainAxisColIndex" + String.valueOf(n);
            graphSettings.setGraphSetting(seriesDomainAxisColIndexPropertyName, seriesDomainAxisColIndex);

            seriesRangeAxisColIndexPropertyName = "seriesRangeAxisColIndex" + String.valueOf(n);
            graphSettings.setGraphSetting(seriesRangeAxisColIndexPropertyName, seriesRangeAxisColIndex);

            seriesColorIndexPropertyName = "seriesColorIndex" + String.valueOf(n);
            graphSettings.setGraphSetting(seriesColorIndexPropertyName, seriesColorIndex);

            lineTypeIndexPropertyName = "lineTypeIndex"  + String.valueOf(n);
            graphSettings.setGraphSetting(lineTypeIndexPropertyName, lineTypeIndex);

            lineWidthIndexPropertyName = "lineWidthIndex" + String.valueOf(n);
            graphSettings.setGraphSetting(lineWidthIndexPropertyName, lineWidthIndex);

            seriesNamePropertyName = "seriesName" + String.valueOf(n);
            graphSettings.setGraphSetting(seriesNamePropertyName, seriesName);
            n++;
        }

        //Place the graph settings in a stream (properties).
        properties = graphSettings.getProperties();

        //Take the current labels, marklines and markareas from their panels, in case they have been set or changed.
        if (graphLabelsPanel != null) {
            graphLabels = graphLabelsPanel.getGraphLabels();
        }
        if (graphMarklinesPanel != null) {
            graphMarklines = graphMarklinesPanel.getGraphMarklines();
        }
        if (graphMarkareasPanel != null) {
            graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
        }

        //Add the Mark labels info to the settings, if Mark labels have been defined...
        //Do this by adding the relevant Mark labels attribute properties to the values just saved.
        properties = graphSettingsFileIO.packGraphLabels(properties, graphLabels);

        //Add the Marklines info to the settings, if Marklines have been defined...
        //Do this by adding the relevant Marklines attribute properties to the values just saved.
        properties = graphSettingsFileIO.packGraphMarklines(properties, graphMarklines);

        //Add the Markareas info to the settings, if Markareas have been defined...
        //Do this by adding the relevant Markareas attribute properties to the values just saved.
        properties = graphSettingsFileIO.packGraphMarkareas(properties, graphMarkareas);

        //Write the graph settings out to the stream.
        graphSettingsFileIO.writeSettings(properties);

    } //end of saveSettings()


    //Create a form panel with default settings for the user to enter data series info,
    //and add it to the tabbed pane.

    private void buildNewFormData() {
        // Default series: the first qualifying columns, the first color, line type and width, and
        // a name from the running count, such as Series2 for the third series built since the last
        // load.
        int seriesDomainAxisColIndex = seriesDomainAxisColIndexDefault;
        int seriesRangeAxisColIndex = seriesRangeAxisColIndexDefault;
        int seriesColorIndex = 0;
        int lineTypeIndex = 0;
        int lineWidthIndex = 0;
        String seriesName = seriesNameDefault + String.format("%d", seriesIndex);

        buildNewFormData(seriesDomainAxisColIndex, seriesRangeAxisColIndex, seriesColorIndex,
                lineTypeIndex, lineWidthIndex, seriesName);
    }


    /**
     * Builds one series tab from table column numbers and list positions, appends its Series2D,
     * selects the tab and advances seriesIndex; the shared combo fields end up pointing at this
     * series' widgets.
     */
    private void buildNewFormData(int seriesDomainAxisColIndex, int seriesRangeAxisColIndex, int seriesColorIndex,
                                           int lineTypeIndex, int lineWidthIndex, String seriesName) {
        JLabel xAxisComboBoxLabel, yAxisComboBoxLabel, lineTypeLabel, lineWidthLabel, seriesNameLabel, seriesColorLabel;
        // Captured before seriesIndex is incremented at the end, so descriptions and the tab title
        // carry this series' number.
        int labelIndex = seriesIndex;

        //Create the individual elements for creating the data form panel.
        xAxisComboBoxLabel = new JLabel("X-axis data:");
        xAxisComboBox = new JComboBox(xAxisComboBoxItems);
        // actionPerformed tests the description with contains, so a numbered description such as
        // xAxisComboBox3 still matches.
        xAxisComboBox.getAccessibleContext().setAccessibleDescription("xAxisComboBox" + String.format("%d", labelIndex));

        // The selection is set before the listener is attached, so building a series fires no
        // comboBoxChanged action and leaves the axis titles and min/max fields as they are. The
        // column index passed in is a table position and is turned into a combo position through
        // the column name. Example: if table column 0 is skipped as non-numerical, table column 2
        // is combo item 1. A column that is out of range or not in the combo falls back to the
        // default.
        Integer xAxisPosition = (seriesDomainAxisColIndex >= 0 && seriesDomainAxisColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndex]) : null;
        if (xAxisPosition == null) {
            xAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesDomainAxisColIndexDefault]);
        }
        xAxisComboBox.setSelectedIndex(xAxisPosition);
        xAxisComboBox.addActionListener(this);


        yAxisComboBoxLabel = new JLabel("Y-axis data:");
        yAxisComboBox = new MyComboBox(yAxisComboBoxItems);
        yAxisComboBox.getAccessibleContext().setAccessibleDescription("yAxisComboBox" + String.format("%d", labelIndex));
        Integer yAxisPosition = (seriesRangeAxisColIndex >= 0 && seriesRangeAxisColIndex < columnNames.length)
            ? mapColNameToComboBoxIndex.get(columnNames[seriesRangeAxisColIndex]) : null;
        if (yAxisPosition == null) {
            yAxisPosition = mapColNameToComboBoxIndex.get(columnNames[seriesRangeAxisColIndexDefault]);
        }
        yAxisComboBox.setSelectedIndex(yAxisPosition);

        yAxisComboBox.addActionListener(this);

        lineTypeLabel = new JLabel("Line type:");
        lineTypeComboBox = new MyComboBox(lineTypes);
        lineTypeComboBox.getAccessibleContext().setAccessibleDescription("lineTypeComboBox" + String.format("%d", labelIndex));
        // Unlike the axis boxes, these get their listener before the selection; any action this
        // fires goes to actionPerformed, whose comboBoxChanged branch acts only on the x and y
        // axis descriptions.
        lineTypeComboBox.addActionListener(this);
        lineTypeComboBox.setSelectedIndex(lineTypeIndex);

        lineWidthLabel = new JLabel("Line width:");
        lineWidthComboBox = new MyComboBox(lineWidths);
        lineWidthComboBox.getAccessibleContext().setAccessibleDescription("lineWidthComboBox" + String.format("%d", labelIndex));
        lineWidthComboBox.addActionListener(this);
        lineWidthComboBox.setSelectedIndex(lineWidthIndex);

        seriesNameLabel = new JLabel("Legend title:");
        // Seeds the legend text; the name is read back from the field when plotting or saving.
        seriesNameTextField = new JTextField(seriesName);

        seriesColorLabel = new JLabel("Series color:");
        seriesColorComboBox = new MyComboBox(seriesColors);
        seriesColorComboBox.getAccessibleContext().setAccessibleDescription("seriesColorComboBox" + String.format("%d", labelIndex));
        seriesColorComboBox.addActionListener(this);
        seriesColorComboBox.setSelectedIndex(seriesColorIndex);


        //Create a Series2D instance for each new data entry JPanel, record the Series2D instances in the seriesList.
        Series2D series =  new Series2D(xAxisComboBox, yAxisComboBox, seriesNameTextField,
                                        seriesColorComboBox, lineTypeComboBox, lineWidthComboBox, seriesIndex);

        // Appended before the tab is added, so a change event raised by the add finds this
        // Series2D at the tab's index.
        seriesList.add(series);


        JPanel dataPanel = buildFormData(xAxisComboBoxLabel, xAxisComboBox, yAxisComboBoxLabel, yAxisComboBox,
                lineTypeLabel, lineTypeComboBox, lineWidthLabel, lineWidthComboBox, seriesColorLabel, seriesColorComboBox, seriesNameLabel, seriesNameTextField);

        //Add the current panel to the tabbed pane.
        tabbedPane.add(String.format("Series%d", labelIndex), dataPanel);

        //Select the newest tabbed pane.
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

        //Enable the "Remove Series" button once more than one series has been created...
        if (seriesIndex > 0) {
            removeSeriesButton.setEnabled(true);
        }

        //Update the seriesIndex now.
        seriesIndex++;

    }  //end of buildNewFormData(int seriesDomainAxisColIndex, int seriesRangeAxisColIndex, int seriesColorIndex, int lineTypeIndex, int lineWidthIndex, String seriesName)


    //add the xAxisComboBox, yAxisComboBox, etc., formatted nicely along with other related JLabels, to create and return a single entry line in the series
    //initialization panel, where a single entry consists of all the information required to specify a new data series to be plotted.

    private JPanel buildFormData(JLabel xAxisComboBoxLabel, JComboBox xAxisComboBox, JLabel yAxisComboBoxLabel, MyComboBox yAxisComboBox,
                                 JLabel lineTypeLabel, MyComboBox lineTypeComboBox, JLabel lineWidthLabel, MyComboBox lineWidthComboBox,
                                 JLabel seriesColorLabel, MyComboBox seriesColorComboBox, JLabel seriesNameLabel, JTextField seriesNameTextField) {
        // Three rows of four cells, filled row by row: x column and color, y column and line type,
        // legend title and line width.
        JPanel panel = new JPanel();

        panel.setBorder(new EmptyBorder(10,10,10,10));

        //Layout for the panel.
        GridLayout panelLayout = new GridLayout(3,4,5,5);
        panel.setLayout(panelLayout);

        //Add the xColumnComboBoxLabel, etc., to the specified form panel.
        panel.add(xAxisComboBoxLabel);
        panel.add(xAxisComboBox);

        panel.add(seriesColorLabel);
        panel.add(seriesColorComboBox);

        panel.add(yAxisComboBoxLabel);
        panel.add(yAxisComboBox);

        panel.add(lineTypeLabel);
        panel.add(lineTypeComboBox);

        panel.add(seriesNameLabel);
        panel.add(seriesNameTextField);

        panel.add(lineWidthLabel);
        panel.add(lineWidthComboBox);

        return panel;

    } //end buildFormData(...)



    /**
     * Re-points the shared widget fields at the series of the newly selected tab and refreshes the
     * x-axis title from its x column; the y-axis title field is left as it is.
     */
    private class ChangeHandler implements ChangeListener {

        /**
         * Starts on; only loadSettings turns it off.
         */
        private boolean active = true;

        //Turns this handler off while loadSettings() removes and repopulates the tabbedPane,
        //and back on afterwards.
        public void setActive(boolean value) {
            active = value;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            int seriesIndex;

            // While off, the change events from removeAll and re-adding tabs are ignored;
            // otherwise seriesList would be read at a tab index that no longer matches it.
            if (!active) {
                return;
            }

            System.out.printf("===>>>ChangeHandler...\n");
            JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
            // Relies on the seriesList position equalling the tab index; the local seriesIndex
            // shadows the field, so the field is untouched.
            currentTabbedPaneIndex = tabbedPane.getSelectedIndex();
            seriesIndex = seriesList.get(currentTabbedPaneIndex).getSeriesIndex();
            xAxisComboBox = seriesList.get(currentTabbedPaneIndex).getXAxisComboBox();
            // Overwrites any x-axis title typed by the user with the column name of the selected
            // tab.
            setXAxisComboBox(xAxisComboBox);
            yAxisComboBox = seriesList.get(currentTabbedPaneIndex).getYAxisComboBox();
            lineTypeComboBox = seriesList.get(currentTabbedPaneIndex).getLineTypeComboBox();
            lineWidthComboBox = seriesList.get(currentTabbedPaneIndex).getLineWidthComboBox();
            seriesColorComboBox = seriesList.get(currentTabbedPaneIndex).getSeriesColorComboBox();
            seriesNameTextField = seriesList.get(currentTabbedPaneIndex).getSeriesNameTextField();

        }
    }


    //these methods set the various Plot settings values when user enters the values into appropriate text fields.
    private void setPlotTitleFontSize() {
        // Parses the field as an int; text such as 36pt or an empty field throws
        // NumberFormatException and restores the default of 36. Any integer passes, including 0 or
        // a negative number.
        String s;

        try {
            s = plotTitleFontSizeTextField.getText();
            try {
                plotTitleFontSize = Integer.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                plotTitleFontSize = plotTitleFontSizeDefault;
            }
        }
        catch (NullPointerException npException) {
            plotTitleFontSize = plotTitleFontSizeDefault;
        }
    } //end setPlotTitleFontSize()

    /**
     * Same parsing as the font size; an entry that is not an integer restores 900 pixels.
     */
    private void setXPlotSize() {
        String s;

        try {
            s = xPlotSizeTextField.getText();
            try {
                xPlotSize = Integer.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                xPlotSize = xPlotSizeDefault;
            }
        }
        catch (NullPointerException npException) {
            xPlotSize = xPlotSizeDefault;
        }
    } //end setXPlotSize()

    /**
     * As setXPlotSize, falling back to 700 pixels.
     */
    private void setYPlotSize() {
        String s;

        try {
            s = yPlotSizeTextField.getText();
            try {
                yPlotSize = Integer.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                yPlotSize = yPlotSizeDefault;
            }
        }
        catch (NullPointerException npException) {
            yPlotSize = yPlotSizeDefault;
        }
    } //end setYPlotSize()

    /**
     * Takes the text as is, so an unedited placeholder becomes the title and an empty field gives
     * an empty title.
     */
    private void setPlotTitle() {
        plotTitle = plotTitleTextField.getText();
    }

    /**
     * Reads the field, which x combo changes and tab switches also rewrite from the column name.
     */
    private void setXAxisTitle() {
        xAxisTitle = xAxisTitleTextField.getText();
    }

    private void setYAxisTitle() {
        yAxisTitle = yAxisTitleTextField.getText();
    }

    /**
     * Double.valueOf accepts forms such as 1e3 and surrounding spaces; text with a decimal comma
     * fails and restores the default minimum. The outer catch covers a null text, for which
     * Double.valueOf throws NullPointerException.
     */
    private void setXAxisMin() {
        String s;

        try {
            s = xAxisMinTextField.getText();
            try {
                xAxisMin = Double.valueOf(s);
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
     * Same parsing and fallbacks as setXAxisMin, for the x maximum.
     */
    private void setXAxisMax() {
        String s;

        try {
            s = xAxisMaxTextField.getText();
            try {
                xAxisMax = Double.valueOf(s);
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
     * Same parsing and fallbacks as setXAxisMin, for the y minimum.
     */
    private void setYAxisMin() {
         String s;

         try {
             s = yAxisMinTextField.getText();
             try {
                 yAxisMin = Double.valueOf(s);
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
     * Same parsing and fallbacks as setXAxisMin, for the y maximum.
     */
    private void setYAxisMax() {
         String s;

         try {
             s = yAxisMaxTextField.getText();
             try {
                 yAxisMax = Double.valueOf(s);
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
     * Upper-cases the pattern and pads a bare exponent: empty becomes 0, e00 becomes 0E00, 0.0e
     * becomes 0.0E0 and a lone e becomes 0E0. Both tests read sb, the upper-cased text before
     * padding. The result is written back so the field shows what will be used.
     */
    private void setXAxisColFormat() {
        String s = xAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) {
            s = "0";
        }
        StringBuffer sb = new StringBuffer(s);
        if (sb.charAt(0) == 'E') {
            s = "0" + s;
        }
        if (sb.charAt(sb.length()-1) == 'E') {
            s = s + "0";
        }
        xAxisColFormat = s;
        xAxisColFormatTextField.setText(xAxisColFormat);
    }

    /**
     * Same normalisation as setXAxisColFormat, for the y axis.
     */
    private void setYAxisColFormat() {
        String s = yAxisColFormatTextField.getText().toUpperCase();
        if (s.equals("")) {
            s = "0";
        }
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

    /**
     * Receives 0 for linear or 1 for logarithmic from actionPerformed.
     */
    private void setXAxisRadioButton(int val) {
        xAxisType = val;
    }

    private void setYAxisRadioButton(int val) {
        yAxisType = val;
    }

    /**
     * Returns the field's current text and changes no state.
     */
    private String setSeriesName(JTextField textField) {
        String seriesName = textField.getText();

        return seriesName;
    } //end of setSeriesName(JTextField textField)


    //Replace each underscore in s by a space; no space is appended after the last token.
    private static String strip(String s) {
        // Example: "flux_density" becomes "flux density", with no trailing space.
        StringBuffer sb = new StringBuffer();
        // Tokens are the pieces between matches of the underscore pattern, joined with single
        // spaces.
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
             sb.append(tok.nextToken()); if (tok.hasMore()) sb.append(" ");
        }
        return sb.toString();
    }


    //the actionPerformed event handler method
    @Override
    public void actionPerformed(ActionEvent evt) {

        //Handle the "Linear" radio button actions of both axes...
        if (evt.getActionCommand().equals("Linear")) {
            // The cast holds because only the radios use this command; the accessible description
            // set in the constructor picks the axis, and anything other than xAxisRadioButton
            // counts as the y axis.
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisRadioButton")) {
                setXAxisRadioButton(0);
            }
            else {
                setYAxisRadioButton(0);
            }
        }

        //Handle the "Logarithmic" radio button actions of both axes...
        else if (evt.getActionCommand().equals("Logarithmic")) {
            // Same routing as the Linear branch, setting type 1.
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xAxisRadioButton")) {
                setXAxisRadioButton(1);
            }
            else {
                setYAxisRadioButton(1);
            }
        }

        //Handle the addSeries button.
        else if (evt.getActionCommand().equals("addSeries")) {

            //Add the Series data entry panel GUI, and save the Series data elements.
            buildNewFormData();
        }

        //Handle the removeSeries button.
        else if (evt.getActionCommand().equals("removeSeries")) {

            //Remove the Series data entry panel GUI, and remove the Series data elements.
            int indexToBeRemoved;
            // Needs two or more series, so at least one always remains. Removing from seriesList
            // before the tab keeps the list in step when the removal raises ChangeHandler for the
            // next selected tab; seriesIndex is not lowered, so a later series gets a fresh
            // number.
            if (seriesList.size() > 1) {
                //Always keep at least one Series.
                indexToBeRemoved = tabbedPane.getSelectedIndex();
                seriesList.remove(indexToBeRemoved);
                tabbedPane.remove(indexToBeRemoved);

                // Stays enabled only while two or more series remain.
                if (seriesList.size() > 1) {
                    removeSeriesButton.setEnabled(true);
                }
                else {
                    removeSeriesButton.setEnabled(false);
                }
            }
        }

        //Handle comboBoxChanged actions for the JComboBox's and MyComboBox's...
        else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // comboBoxChanged is the default action command of JComboBox; the description set in
            // buildNewFormData picks the axis, and other combos fall through. An axis change
            // retitles that axis from the new column and recomputes its range over all series,
            // replacing any typed min and max.
            String s = evt.getActionCommand();
            System.out.printf("--->JComboBox.getActionCommand() = %s\n", s);
            JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            System.out.printf("--->JComboBox = %s\n", s);
            if (s.contains("xAxisComboBox")) {
                setXAxisComboBox(cb);
                setXAxisMinMax();
            }
            else if (s.contains("yAxisComboBox")) {
                setYAxisComboBox(cb);
                setYAxisMinMax();
            }
        }
        else if (evt.getActionCommand().equals("showStepChart")) {
            //Set the various parameters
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

            //Check if xAxisMin < xAxisMax, yAxisMin < yAxisMax.
            if (xAxisMin >= xAxisMax) {
                JOptionPane.showMessageDialog(null, "The minimum x-axis value is greater\nthan or equal to the maximum x-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n", "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (yAxisMin >= yAxisMax) {
                JOptionPane.showMessageDialog(null, "The minimum y-axis value is greater\nthan or equal to the maximum y-axis value.\n\nRe-choose appropriate values before proceeding.\n\n\n", "Error in Plot Settings Dialog", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Builds one PlotData2D per series, in tab order.
            Iterator it = seriesList.iterator();
            List<PlotData2D> plotDataList = new ArrayList<PlotData2D>();
            PlotData2D plotData;
            while (it.hasNext()) {
                Series2D series = (Series2D) it.next();

                JComboBox cbx = series.getXAxisComboBox();
                String keyx = (String)(cbx.getSelectedItem());
                // Every combo item came from the map's keys, so this lookup finds a table column
                // for the selected name.
                int xAxisCol = mapColNameToCol.get(keyx);

                MyComboBox cby = series.getYAxisComboBox();
                String keyy = (String)(cby.getSelectedItem());
                int yAxisCol = mapColNameToCol.get(keyy);

                // Each column is read with the other column as second argument; points pair
                // entries at the same index k, bounded by the length of xData.
                double[] xData = tableModel.getColumnValuesAt(xAxisCol, yAxisCol);
                double[] yData = tableModel.getColumnValuesAt(yAxisCol, xAxisCol);


                //Fill the array of points for the PlotData2D object.
                Pt[] pts = new Pt[xData.length];
                for (int k=0; k<xData.length; k++) {
                    pts[k] = new Pt(xData[k], yData[k]);
                }

                plotData = new PlotData2D(pts);
                // Line type, width and color are passed as names from the lists, not as the
                // positions saved to file.
                plotData.setLineType((String) series.getLineTypeComboBox().getSelectedItem());
                plotData.setLineWidth((String)  series.getLineWidthComboBox().getSelectedItem());
                plotData.setSeriesColor((String) series.getSeriesColorComboBox().getSelectedItem());

                //Call the setSeriesName function instead of the getText function, just to get the current text into plotData.
                String seriesName = setSeriesName(series.getSeriesNameTextField());
                plotData.setSeriesName(seriesName);

                //Add the plotData object to the list of series to be plotted...
                plotDataList.add(plotData);
            }

            //Add the labels to the list "graphLabels" of labels, in case some the labels have been set or changed.
            if (graphLabelsPanel != null) {
                graphLabels = graphLabelsPanel.getGraphLabels();
            }

            //Add the marklines to the list "graphMarklines" of marklines, in case some the marklines have been set or changed.
            if (graphMarklinesPanel != null) {
                graphMarklines = graphMarklinesPanel.getGraphMarklines();
            }

            //Add the markareas to the list "graphMarkareas" of markareas, in case some of the markareas have been set or changed.
            if (graphMarkareasPanel != null) {
                graphMarkareas = graphMarkareasPanel.getGraphMarkareas();
            }

            // Each press builds a new StepChart from the current fields; the field keeps only the
            // newest one, which Close Window disposes.
            stepChart = new StepChart(thoth, plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
                    xPlotSize, yPlotSize, plotDataList, xAxisMin, xAxisMax, yAxisMin, yAxisMax,
                    xAxisColFormat, yAxisColFormat, xAxisType, yAxisType, invertPlot, invertDomainAxis, invertRangeAxis,
                    showDomainAxisGridlines, showDomainAxisMinorGridlines, showRangeAxisGridlines, showRangeAxisMinorGridlines,
                    graphLabels, graphMarklines, graphMarkareas);

            // Shows the chart after this event handler returns rather than inside it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    stepChart.createAndShowGUI();
                }
            });
        }
        else if (evt.getActionCommand().equals("graphLabels")) {
            // Created on first use and reused, so labels entered earlier are kept for the next
            // plot and save.
            if (graphLabelsPanel == null) {
                graphLabelsPanel = new GraphLabelsPanel(thoth);
            }

            graphLabelsPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("graphMarklines")) {
            // Created once and reused, like the labels panel.
            if (graphMarklinesPanel == null) {
                graphMarklinesPanel = new GraphMarklinesPanel(thoth);
            }
            graphMarklinesPanel.createAndShowGUI();
        }
        else if (evt.getActionCommand().equals("graphMarkareas")) {
            // Created once and reused, like the labels panel.
            if (graphMarkareasPanel == null) {
                graphMarkareasPanel = new GraphMarkareasPanel(thoth);
            }
            graphMarkareasPanel.createAndShowGUI();
        }

        else if (evt.getActionCommand().equals("loadSettings")) {
            // The file helper gets this dialog's frame as parent together with the step-chart
            // prefix, title and moniker.
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            // changeHandler is switched back on here, after loadSettings has rebuilt seriesList
            // and the tabs.
            loadSettings();
            changeHandler.setActive(true);
        }
        else if (evt.getActionCommand().equals("saveSettings")) {
            if (graphSettingsFileIO == null) {
                graphSettingsFileIO = new GraphSettingsFileIO(thothPanel, frame, propFilePrefix, propFileTitle, plotMoniker);
            }
            saveSettings();
        }
        else if (evt.getActionCommand().equals("close")) {
            // Hides the dialog, disposes the chart last shown, if any, then disposes the dialog
            // frame.
            frame.setVisible(false);
            if (stepChart != null) {
                stepChart.dispose();
            }

            //Close the window...
            frame.dispose();
        }
    } //end actionPerformed(ActionEvent evt)


    /**
     * Sets the x range to the union of the data ranges of every series' x column. Example: x
     * columns spanning 0 to 10 and -5 to 3 give -5 and 10. The start values lie just inside the
     * double range, so any real column value replaces them.
     */
    private void setXAxisMinMax() {

        xAxisMin = 1.79769E308;
        xAxisMax = -1.79769E308;
        Iterator it = seriesList.iterator();
        while (it.hasNext()) {
            Series2D series = (Series2D) it.next();

            JComboBox cb = series.getXAxisComboBox();
            String key = (String)(cb.getSelectedItem());
            int xAxisCol = mapColNameToCol.get(key);

            //If the minimum for this series' x value is less than xAxisMin, replace
            if (tableModel.getMinColumnValueAt(xAxisCol) < xAxisMin) {
                xAxisMin = tableModel.getMinColumnValueAt(xAxisCol);
            }
            if (tableModel.getMaxColumnValueAt(xAxisCol) > xAxisMax) {
                xAxisMax = tableModel.getMaxColumnValueAt(xAxisCol);
            }
        }

        // Writing with Locale.ROOT and parsing back makes the fields equal the six-decimal text,
        // so 0.1234567 becomes 0.123457.
        xAxisMinTextField.setText(String.format(Locale.ROOT, "%f", xAxisMin));
        xAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", xAxisMax));

        setXAxisMin();
        setXAxisMax();
    }


    /**
     * Y-axis counterpart of setXAxisMinMax, taken over every series' y column.
     */
    private void setYAxisMinMax() {

        yAxisMin = 1.79769E308;
        yAxisMax = -1.79769E308;
        Iterator it = seriesList.iterator();
        while (it.hasNext()) {
            Series2D series = (Series2D) it.next();

            JComboBox cb = series.getYAxisComboBox();
            String key = (String)(cb.getSelectedItem());
            int yAxisCol = mapColNameToCol.get(key);

            //If the minimum for this series' y value is less than yAxisMin, replace
            if (tableModel.getMinColumnValueAt(yAxisCol) < yAxisMin) {
                yAxisMin = tableModel.getMinColumnValueAt(yAxisCol);
            }
            if (tableModel.getMaxColumnValueAt(yAxisCol) > yAxisMax) {
                yAxisMax = tableModel.getMaxColumnValueAt(yAxisCol);
            }
        }

        yAxisMinTextField.setText(String.format(Locale.ROOT, "%f", yAxisMin));
        yAxisMaxTextField.setText(String.format(Locale.ROOT, "%f", yAxisMax));

        setYAxisMin();
        setYAxisMax();

    }


    /**
     * Sets the x-axis title from the selected column name with underscores turned into spaces, so
     * sky_ra_deg gives sky ra deg; the table column looked up is only printed.
     */
    private void setXAxisComboBox(JComboBox cb) {
        //Record the axis title from the selected column name.
        String key = (String)(cb.getSelectedItem());
        int xAxisCol = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, xAxisCol);
        xAxisTitle = strip(key);
        xAxisTitleTextField.setText(xAxisTitle);
    }

    /**
     * Y-axis counterpart, called only from actionPerformed; ChangeHandler does not refresh the y
     * title.
     */
    private void setYAxisComboBox(JComboBox cb) {
        //Record the axis title from the selected column name.
        String key = (String)(cb.getSelectedItem());
        int yAxisCol = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, yAxisCol);
        yAxisTitle = strip(key);
        yAxisTitleTextField.setText(yAxisTitle);
    }

    /**
     * Matches the event source against each box by identity and copies its selected state into the
     * matching field; an event from any other source is ignored.
     */
    private class CheckBoxHandler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent event) {
            boolean val;

            if (event.getSource() == invertPlotCheckBox) {
                val = invertPlotCheckBox.isSelected();
                setInvertPlotCheckBox(val);
            }
            else if (event.getSource() == invertDomainAxisCheckBox) {
                val = invertDomainAxisCheckBox.isSelected();
                setInvertDomainAxisCheckBox(val);
            }
            else if (event.getSource() == invertRangeAxisCheckBox) {
                val = invertRangeAxisCheckBox.isSelected();
                setInvertRangeAxisCheckBox(val);
            }
            else if (event.getSource() == showDomainAxisGridlinesCheckBox) {
                val = showDomainAxisGridlinesCheckBox.isSelected();
                setShowDomainAxisGridlinesCheckBox(val);
            }
            else if (event.getSource() == showDomainAxisMinorGridlinesCheckBox) {
                val = showDomainAxisMinorGridlinesCheckBox.isSelected();
                setShowDomainAxisMinorGridlinesCheckBox(val);
            }
            else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
                val = showRangeAxisGridlinesCheckBox.isSelected();
                setShowRangeAxisGridlinesCheckBox(val);
            }
            else if (event.getSource() == showRangeAxisMinorGridlinesCheckBox) {
                val = showRangeAxisMinorGridlinesCheckBox.isSelected();
                setShowRangeAxisMinorGridlinesCheckBox(val);
            }
        }
    }


    /**
     * These setters are called only by CheckBoxHandler.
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


    /**
     * Must run before the dialog can appear, because it installs this panel as the frame's
     * content. thothPanel has to be showing, since getLocationOnScreen throws
     * IllegalComponentStateException otherwise.
     */
    public void createAndShowGUI() {

        //Set up the window for the plot dialog.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        setOpaque(true);
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // The fixed size replaces the packed size.
        frame.setSize(1300, 775);

        // Get the location of the main GUI on the computer screen.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // Create a new java.awt.Point instance that is a little to the right and lower than the original one.
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
                (int) pointOfMainGUI.getY() + 50);
        // Places the dialog 100 pixels right of and 50 below the main panel's top-left corner; a
        // panel at (200, 120) puts it at (300, 170).
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);

        // Enter in the dialog presses Close Window, which hides and disposes it.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();

    } //end createAndShowGUI()


    //Get the current JFrame instantiation from the QueryResultsStepChart instance.
    public JFrame getFrame() {
        // Returns the frame made in the constructor, whether or not it has been shown.
        return frame;
    }

} //end of QueryResultsStepChart
