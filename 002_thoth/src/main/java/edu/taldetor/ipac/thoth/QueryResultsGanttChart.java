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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel containing form for specifying a Gantt chart of selected columns of a query-results table.
 */
public class QueryResultsGanttChart extends JPanel implements ActionListener {

    /**
     * Guards the diagnostic printf calls. While it is true, every column scan and every combo-box
     * change writes to standard output.
     */
    private final boolean DEBUG = true;

    private final String plotMoniker = "gantt";     // used in labeling files of user-specified plot settings
    private final String propFilePrefix = "thoth.plot.gantt";
    private final String propFileTitle = "Properties of Gantt Chart";

    /**
     * barColorIndex indexes this array, so an index loaded from a settings file must stay below
     * its length.
     */
    private final String[] barColors = ColorPalette.getNames();

    // Default plot settings
    private final boolean showDomainAxisGridlinesDefault = true;
    private final boolean showRangeAxisGridlinesDefault = true;
    private final int plotTitleFontSizeDefault = 36;
    private final int xPlotSizeDefault = 900;
    private final int yPlotSizeDefault = 700;
    private final int barColorIndexDefault = 0;
    private final String plotTitleDefault = "Plot title";
    private final String categoryTitleDefault = "Task";
    private final String dateTitleDefault = "Date";
    private final String timestampFormatDefault = "yyyy-MM-dd HH:mm:ss";
    private final String dateFormatDefault = "yyyy-MM-dd";
    private final String timeFormatDefault = "HH:mm:ss";

    // Plot settings
    private boolean showDomainAxisGridlines;
    private boolean showRangeAxisGridlines;
    /**
     * Set once in the constructor and used as the bound of every loop over table columns.
     */
    private int numberOfColumns;  // number of columns in table model
    private int plotTitleFontSize;
    private int xPlotSize;
    private int yPlotSize;
    /**
     * The *ColIndex fields hold zero-based table-column indices, not combo-box positions. Only the
     * task box lists every column, so only its position equals the column index.
     */
    private int categoryColIndexDefault;
    private int startDateColIndexDefault;
    private int endDateColIndexDefault;
    private int categoryColIndex;
    private int startDateColIndex;
    private int endDateColIndex;
    private String barColor;
    private String plotTitle;
    private String categoryTitle;
    private String dateTitle;
    private String timestampFormat;

    // JComboBoxes start at index = 0
    private int barColorIndex;  // Index of menu selection chosen by user in JComboBox

    // Text fields of plot settings:
    private JTextField plotTitleFontSizeTextField;
    private JTextField xPlotSizeTextField;
    private JTextField yPlotSizeTextField;
    private JTextField plotTitleTextField;
    private JTextField categoryTitleTextField;
    private JTextField dateTitleTextField;
    private JTextField timestampFormatTextField;

    private JComboBox categoryComboBox;
    private JComboBox startDateComboBox;
    private JComboBox endDateComboBox;
    private JComboBox barColorComboBox;

    private JCheckBox showDomainAxisGridlinesCheckBox;
    private JCheckBox showRangeAxisGridlinesCheckBox;

    /**
     * Keys are column names, so two columns with the same name share one entry and the later
     * column wins.
     */
    private Map<String, Integer> mapColNameToCol;       // includes only eligible datetime columns
    /**
     * Value is the item's position in the start and end boxes. Positions run from 0 to
     * numIndices-1 in table-column order.
     */
    private Map<String, Integer> mapColNameToComboBoxIndex;  // only eligible datetime columns
    private Map<String, Integer> mapColNameToCol2;      // includes all columns

    private JButton closeButton;

    // Model of table of Query results:
    private QueryDatabase tableModel;

    private JFrame frame;

    private GanttChart ganttChart;

    private Thoth thoth;
    private ThothPanel thothPanel;

    private GraphLabelsPanel graphLabelsPanel = null;
    private List<GraphLabel> graphLabels = null;

    private GraphSettingsFileIO graphSettingsFileIO = null;

    private String[] columnNames;


    /**
     * Constructor that displays the GUI form for creating a Gantt chart for
     * specified columns of a table of query results.
     *
     * @param t thoth object
     * @param qd query-database object containing table of query results
     */
    public QueryResultsGanttChart(Thoth t, QueryDatabase qd) {

        int xFirst = -1;  // index in columnNames[] of first non-datetime column
        int yFirst = -1;  // index in columnNames[] of first (eligible) datetime column
        int yFirst2 = -1; // index in columnNames[] of last (eligible) datetime column
        String xFirstColumnName = null; // column name
        String yFirstColumnName = null; // column name
        String yFirst2ColumnName = null; // column name

        this.thoth = t;           // thoth object
        this.thothPanel = thoth.getThothPanel(); // thoth-panel object
        this.tableModel = qd;

        JPanel buttonPanel = new JPanel();
        // The 13 rows match the 13 label/control pairs added below. GridLayout derives the column
        // count from the row count, so a 14th pair would spread the 28 components over 3 columns
        // rather than add a row.
        final GridLayout buttonPanelLayout = new GridLayout(13, 2, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);

        final JLabel plotTitleLabel = new JLabel("Plot title:");
        buttonPanel.add(plotTitleLabel);
        this.plotTitle = plotTitleDefault;
        this.plotTitleTextField = new JTextField(this.plotTitle, 5);
        buttonPanel.add(this.plotTitleTextField);

        final JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
        buttonPanel.add(plotTitleFontSizeLabel);
        this.plotTitleFontSize = plotTitleFontSizeDefault;
        this.plotTitleFontSizeTextField = new JTextField(String.format("%d", this.plotTitleFontSize), 5);
        buttonPanel.add(this.plotTitleFontSizeTextField);

        final JLabel categoryTitleLabel = new JLabel("Task-axis title:");
        buttonPanel.add(categoryTitleLabel);
        this.categoryTitle = categoryTitleDefault;
        this.categoryTitleTextField = new JTextField(this.categoryTitle, 5);
        buttonPanel.add(this.categoryTitleTextField);

        final JLabel dateTitleLabel = new JLabel("Date-axis title:");
        buttonPanel.add(dateTitleLabel);
        this.dateTitle = dateTitleDefault;
        this.dateTitleTextField = new JTextField(this.dateTitle, 5);
        buttonPanel.add(this.dateTitleTextField);

        final JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
        buttonPanel.add(xPlotSizeLabel);
        this.xPlotSize = this.xPlotSizeDefault;
        this.xPlotSizeTextField = new JTextField(String.format("%d", this.xPlotSize), 5);
        buttonPanel.add(this.xPlotSizeTextField);

        final JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
        buttonPanel.add(yPlotSizeLabel);
        this.yPlotSize = this.yPlotSizeDefault;
        this.yPlotSizeTextField = new JTextField(String.format("%d", this.yPlotSize), 5);
        buttonPanel.add(this.yPlotSizeTextField);


        final String[] columnNames = this.tableModel.getColumnNames();
        this.columnNames = columnNames;
        final int[] columnTypes = this.tableModel.getColumnTypes();
        final int[] columnFlags = this.tableModel.getColumnFlags();
        this.numberOfColumns = this.tableModel.getColumnCount();
        this.mapColNameToCol = new Hashtable<String, Integer>();
        this.mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
        this.mapColNameToCol2 = new Hashtable<String, Integer>();

        int columnType;
        // Stays 12 when no column carries a date/time type code. The first-row parse further down
        // then picks the format.
        int rangeColumnType = 12; // VARCHAR
        Date sd; // Start date parsed from string
        // Formats for date/time values:
        final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
        final SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
        // Lenient parsing rolls out-of-range fields over instead of rejecting them. For example,
        // "2021-13-01" under yyyy-MM-dd parses as 2022-01-01.
        df1.setLenient(true);
        df2.setLenient(true);
        df3.setLenient(true);
        String s; // String obtained from (row,col) of the table model
        int j = 0;
        for (int i=0; i<this.numberOfColumns; i++) {
            columnType = columnTypes[i];
            if (DEBUG) System.out.printf("j, i, columnName, columnType = %d, %d, %s, %d\n", j, i, columnNames[i], columnType);

            // 91, 92 and 93 are the java.sql.Types codes for DATE, TIME and TIMESTAMP, matching
            // the formats chosen below. Each match overwrites the last, so the last such column in
            // table order decides.
            if ((columnType == 91) || (columnType == 92) || (columnType == 93)) {
                rangeColumnType = columnType; // true column type of all timestamp/date/time columns
            }

            // The model's type check is called with i+1 (one-based), while getValueAt and the
            // arrays here take the zero-based i.
            boolean b = this.tableModel.isColumnTypeTimestampOrDateOrTime(i+1);
            if (DEBUG) System.out.printf("i, isColumnTypeTimestampOrDateOrTime = %d, %b\n", i, b);
            boolean c = false;

            if (b == false) {
                // Column type doesn't indicate timestamp/date/time,
                // but check whether cell from first row can be parsed
                // as one of these three, which would make column eligible:
                s = this.tableModel.getValueAt(0, i).toString();
                // Only row 0 is sampled, and toString() throws if that cell is null. parse with a
                // ParsePosition returns null on failure instead of throwing, and it need not
                // consume the whole string. That is why the full timestamp pattern is tried first:
                // the date-only pattern would also accept the leading date of "2021-03-04
                // 10:00:00".
                sd = df1.parse(s, new ParsePosition(0));
                if (sd == null) {
                    sd = df2.parse(s, new ParsePosition(0));
                    if (sd == null) {
                        sd = df3.parse(s, new ParsePosition(0));
                        if (sd == null) {
                            // These three failed, so leave c = false and column is not eligible
                            System.out.println("Null returned from parsing start date/time...");
                        } else {
                            // This (date-only) succeeded, so column is eligible.
                            c = true;
                        }
                    } else {
                        // This (time-only) succeeded, so column is eligible.
                        c = true;
                    }
                } else {
                    // This (date-time) succeeded, so column is eligible.
                    c = true;
                }
            }

            // Every column goes into the all-columns map, whatever its type or flag, because the
            // task box lists them all.
            this.mapColNameToCol2.put(columnNames[i], i);

            // Picks the first column that is neither declared as nor parsed as a date/time. If
            // there is none, the first column is used after the scan.
            if ((xFirst == -1) && (b == false) && (c == false)) {
                xFirst = i;
                xFirstColumnName = columnNames[i];
            }
            // Only columns with a zero flag can be start or end columns. Flagged columns still
            // appear in the task box.
            if (columnFlags[i] == 0) {
                if ((b == true) || (c == true)) {
                    // j is the next free combo-box position, so positions stay dense even when
                    // ineligible columns fall between eligible ones.
                    this.mapColNameToComboBoxIndex.put(columnNames[i], j);
                    this.mapColNameToCol.put(columnNames[i], i);
                    if (yFirst == -1) {
                        yFirst = i;
                        yFirstColumnName = columnNames[i];
                    }
                    // yFirst was set just above, so this branch runs for every eligible column and
                    // yFirst2 ends as the last one. With a single eligible column, start and end
                    // both default to it.
                    if ((yFirst != -1) || (yFirst2 == -1)) {
                        yFirst2 = i;
                        yFirst2ColumnName = columnNames[i];
                    }
                    j++;
                }
            }
        }
        final int numIndices = j;

        if (DEBUG) System.out.printf("numIndices = %d\n", numIndices);

        // Only zero eligible columns stops construction here. Returning before the frame is
        // created leaves frame null, which makes createAndShowGUI do nothing.
        if (numIndices == 0) {
            // Insufficient columns, so display message and quit:
            final ImageIcon icon = thoth.getImageIcon();
            final String message = "Data table must have at least two columns\n"
                                 + "that are timestamps for a Gantt chart.";
            JOptionPane.showMessageDialog(this.thothPanel, message,
                                          "Insufficient Data",
                                          JOptionPane.ERROR_MESSAGE,
                                          icon);
            return;
        }

        if (xFirst == -1) {
            xFirst = 0;
            xFirstColumnName = columnNames[0];
        }

        // The declared type code picks the format. Only when no column carries one does the else
        // branch sample the first-row cell of every column, flagged or not, and take the first
        // that parses. If none parses, timestampFormat stays null.
        if (rangeColumnType == 93) {
            this.timestampFormat = this.timestampFormatDefault;
        } else if (rangeColumnType == 92) {
            this.timestampFormat = this.timeFormatDefault;
        } else if (rangeColumnType == 91) {
            this.timestampFormat = this.dateFormatDefault;
        } else {
            // rangeType is not 91, 92, or 93; try to parse data from first row:
            for (int i=0; i<this.numberOfColumns; i++) {
                s = this.tableModel.getValueAt(0, i).toString();
                sd = df1.parse(s, new ParsePosition(0));
                if (sd == null) {
                    sd = df2.parse(s, new ParsePosition(0));
                    if (sd == null) {
                        sd = df3.parse(s, new ParsePosition(0));
                        if (sd == null) {
                            System.out.println("Null returned from parsing start date/time...");
                        } else {
                            // This (date-only) succeeded
                            this.timestampFormat = this.dateFormatDefault;
                            break;
                        }
                    } else {
                        // This (time-only) succeeded
                        this.timestampFormat = this.timeFormatDefault;
                        break;
                    }
                } else {
                    // This (date-time) succeeded
                    this.timestampFormat = this.timestampFormatDefault;
                    break;
                }
            }
        }

        // Create array of strings with names of (chosen) columns of table
        // to display in start-date and end-date combo boxes,
        // i.e., only include columns with eligible event (timestamp/date/time) values:
        final String[] categoryComboBoxItems = new String[this.numberOfColumns];
        // The task box lists every column in table order, so its position equals the table-column
        // index.
        for (int i=0; i<this.numberOfColumns; i++) {
            categoryComboBoxItems[i] = columnNames[i];
        }

        final String[] startDateComboBoxItems = new String[numIndices];
        String[] endDateComboBoxItems = new String[numIndices];

        final Set<String> keys = this.mapColNameToComboBoxIndex.keySet();
        // Items are placed by their stored position rather than by iteration order, because
        // Hashtable key order is unrelated to column order.
        for (final String key : keys) {
            startDateComboBoxItems[this.mapColNameToComboBoxIndex.get(key)] = key;
        }
        // Same indices, names as start-date combo box (for now):
        endDateComboBoxItems = startDateComboBoxItems;

        // Initialize default indices:
        this.categoryColIndexDefault = xFirst;
        this.startDateColIndexDefault = yFirst;
        this.endDateColIndexDefault = yFirst2;

        this.categoryComboBox = new JComboBox(categoryComboBoxItems);
        this.categoryComboBox.getAccessibleContext().setAccessibleDescription("categoryComboBox");
        this.categoryColIndex = this.categoryColIndexDefault;
        // Initial selections are made before the listeners are attached, so construction fires no
        // actionPerformed.
        this.categoryComboBox.setSelectedIndex(this.categoryColIndex);
        this.categoryComboBox.addActionListener(this);

        this.startDateComboBox = new JComboBox(startDateComboBoxItems);
        this.startDateComboBox.getAccessibleContext().setAccessibleDescription("startDateComboBox");
        this.startDateColIndex = this.startDateColIndexDefault;
        // The combo position is looked up through the column name because the start box holds only
        // eligible columns. yFirst and yFirst2 are never -1 here, since numIndices is at least 1.
        this.startDateComboBox.setSelectedIndex(this.mapColNameToComboBoxIndex.get(columnNames[this.startDateColIndex]));
        this.startDateComboBox.addActionListener(this);

        this.endDateComboBox = new JComboBox(endDateComboBoxItems);
        this.endDateComboBox.getAccessibleContext().setAccessibleDescription("endDateComboBox");
        this.endDateColIndex = this.endDateColIndexDefault;
        this.endDateComboBox.setSelectedIndex(this.mapColNameToComboBoxIndex.get(columnNames[this.endDateColIndex]));
        this.endDateComboBox.addActionListener(this);

        final JLabel categoryComboBoxLabel = new JLabel("Tasks:");
        buttonPanel.add(categoryComboBoxLabel);
        buttonPanel.add(this.categoryComboBox);
        final JLabel startDateComboBoxLabel = new JLabel("Start:");
        buttonPanel.add(startDateComboBoxLabel);
        buttonPanel.add(this.startDateComboBox);
        final JLabel endDateComboBoxLabel = new JLabel("End:");
        buttonPanel.add(endDateComboBoxLabel);
        buttonPanel.add(this.endDateComboBox);

        // The Java SimpleDateFormat used by the table model:
        final JLabel timestampFormatLabel = new JLabel("Timestamp format (Java SimpleDateFormat):");
        buttonPanel.add(timestampFormatLabel);
        this.timestampFormatTextField = new JTextField(this.timestampFormat, 5);
        this.timestampFormatTextField.setToolTipText("Currently, all start/end instances must have identical formats (e.g., yyyy-MM-dd).");
        buttonPanel.add(this.timestampFormatTextField);

        final JLabel barColorLabel = new JLabel("Bar color:");
        this.barColorComboBox = new JComboBox(barColors);
        this.barColorComboBox.getAccessibleContext().setAccessibleDescription("barColorComboBox");
        this.barColorComboBox.addActionListener(this);
        this.barColorIndex = barColorIndexDefault;
        this.barColor = barColors[this.barColorIndex];
        this.barColorComboBox.setSelectedIndex(this.barColorIndex);
        buttonPanel.add(barColorLabel);
        buttonPanel.add(this.barColorComboBox);

        final CheckBoxHandler handler = new CheckBoxHandler();  // Check box handler
        final JLabel showDomainAxisGridlinesLabel = new JLabel("Show x-axis major gridlines?");
        buttonPanel.add(showDomainAxisGridlinesLabel);
        this.showDomainAxisGridlines = showDomainAxisGridlinesDefault;
        this.showDomainAxisGridlinesCheckBox = new JCheckBox("");
        // The handler is attached before setSelected, so setting the default runs through it and
        // stores the same value back in the field.
        this.showDomainAxisGridlinesCheckBox.addItemListener(handler);
        if (this.showDomainAxisGridlines == true) {
            this.showDomainAxisGridlinesCheckBox.setSelected(true);
        } else {
            this.showDomainAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanel.add(this.showDomainAxisGridlinesCheckBox);

        final JLabel showRangeAxisGridlinesLabel = new JLabel("Show y-axis major gridlines?");
        buttonPanel.add(showRangeAxisGridlinesLabel);
        this.showRangeAxisGridlines = showRangeAxisGridlinesDefault;
        this.showRangeAxisGridlinesCheckBox = new JCheckBox("");
        this.showRangeAxisGridlinesCheckBox.addItemListener(handler);
        if (this.showRangeAxisGridlines == true) {
            this.showRangeAxisGridlinesCheckBox.setSelected(true);
        } else {
            this.showRangeAxisGridlinesCheckBox.setSelected(false);
        }
        buttonPanel.add(this.showRangeAxisGridlinesCheckBox);

        JPanel buttonPanel2 = new JPanel();
        final GridLayout buttonPanelLayout2 = new GridLayout(1, 5, 10, 10);
        buttonPanel2.setLayout(buttonPanelLayout2);

        // Create a 'Save Settings' button:
        final JButton saveSettingsButton = new JButton("Save Settings");
        saveSettingsButton.setActionCommand("saveSettings");
        saveSettingsButton.addActionListener(this);
        buttonPanel2.add(saveSettingsButton);

        // Create a 'Load Settings' button:
        final JButton loadSettingsButton = new JButton("Load Settings");
        loadSettingsButton.setActionCommand("loadSettings");
        loadSettingsButton.addActionListener(this);
        buttonPanel2.add(loadSettingsButton);

        // Show a graph-labels panel (for adding/changing display-labels of column headers):
        final JButton graphLabelsButton = new JButton("Graph Labels");
        graphLabelsButton.setActionCommand("graphLabels");
        graphLabelsButton.addActionListener(this);
        buttonPanel2.add(graphLabelsButton);

        // Create a 'Gantt Chart' button:
        final JButton ganttChartButton = new JButton("Gantt Chart");
        ganttChartButton.setActionCommand("showGanttChart");
        ganttChartButton.addActionListener(this);
        buttonPanel2.add(ganttChartButton);

        // Create a 'Close' button:
        this.closeButton = new JButton("Close Window");
        this.closeButton.setActionCommand("close");
        this.closeButton.addActionListener(this);
        buttonPanel2.add(this.closeButton);

        final GridBagLayout gridbag = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        c.ipadx = 5;        // extra horizontal pixels around each component
        c.ipady = 5;        // extra vertical pixels around each component
        c.insets = new Insets(10, 10, 10, 10);  // top,left,bottom,right
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;        // zero-based x display-column of top-left corner
        c.gridy = 0;        // zero-based y display-line of top-left corner
        c.gridwidth = 1;    // number of display-columns for given component
        c.gridheight = 6;   // number of display-lines for given component
        c.weightx = 1.0;    // maximize available space in x direction
        c.weighty = 1.0;    // maximize available space in y direction
        c.anchor = GridBagConstraints.CENTER;
        // The form panel spans grid rows 0 to 5, and the button row is placed at row 6 beneath it.
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;        // zero-based x display-column of top-left corner
        c.gridy = 6;        // zero-based y display-line of top-left corner
        c.gridwidth = 1;    // number of display-columns for given component
        c.gridheight = 1;   // number of display-lines for given component
        c.weightx = 1.0;    // maximize available space in x direction
        c.weighty = 1.0;    // maximize available space in y direction
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel2, c);
        add(buttonPanel2);

        this.frame = new JFrame("Gantt Chart of Query Results");

    }



    /**
     * Loads User's last-saved settings, populating Swing components.
     */
    private void loadSettings() {

        final Properties properties = this.graphSettingsFileIO.readSettings();
        GraphSettings graphSettings = new GraphSettings(properties);

        this.plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);

        this.plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);

        this.xPlotSize = graphSettings.getGraphSetting("xPlotSize", xPlotSizeDefault);

        this.yPlotSize = graphSettings.getGraphSetting("yPlotSize", yPlotSizeDefault);

        this.categoryTitle = graphSettings.getGraphSetting("categoryTitle", categoryTitleDefault);

        this.dateTitle = graphSettings.getGraphSetting("dateTitle", dateTitleDefault);

        this.timestampFormat = graphSettings.getGraphSetting("timestampFormat", timestampFormatDefault);

        this.showDomainAxisGridlines = graphSettings.getGraphSetting("showDomainAxisGridlines", showDomainAxisGridlinesDefault);

        this.showRangeAxisGridlines = graphSettings.getGraphSetting("showRangeAxisGridlines", showRangeAxisGridlinesDefault);

        this.barColorIndex = graphSettings.getGraphSetting("barColorIndex", barColorIndexDefault);

        // Column indices in the file belong to whatever table was open when they were saved. Any
        // that do not fit the current table fall back to the defaults.
        this.categoryColIndex = graphSettings.getGraphSetting("categoryColIndex", categoryColIndexDefault);
        if ((this.categoryColIndex < 0) || (this.categoryColIndex >= this.numberOfColumns)) {
            this.categoryColIndex = categoryColIndexDefault;
        }

        this.startDateColIndex = graphSettings.getGraphSetting("startDateColIndex", startDateColIndexDefault);
        if (!isEligibleColIndex(this.startDateColIndex)) {
            this.startDateColIndex = startDateColIndexDefault;
        }

        this.endDateColIndex = graphSettings.getGraphSetting("endDateColIndex", endDateColIndexDefault);
        if (!isEligibleColIndex(this.endDateColIndex)) {
            this.endDateColIndex = endDateColIndexDefault;
        }

        this.plotTitleTextField.setText(this.plotTitle);
        this.plotTitleFontSizeTextField.setText(String.format("%d", this.plotTitleFontSize));
        this.xPlotSizeTextField.setText(String.format("%d", this.xPlotSize));
        this.yPlotSizeTextField.setText(String.format("%d", this.yPlotSize));
        this.categoryTitleTextField.setText(this.categoryTitle);
        this.dateTitleTextField.setText(this.dateTitle);
        this.timestampFormatTextField.setText(this.timestampFormat);
        this.showDomainAxisGridlinesCheckBox.setSelected(this.showDomainAxisGridlines);
        this.showRangeAxisGridlinesCheckBox.setSelected(this.showRangeAxisGridlines);
        this.barColorComboBox.setSelectedIndex(this.barColorIndex);
        this.barColor = this.barColors[this.barColorIndex];

        // The task box lists all columns, so the saved table-column index is used directly as its
        // position.
        this.categoryComboBox.setSelectedIndex(this.categoryColIndex);
        // Start/end combo boxes list only eligible columns, so map table-column index to combo-box index:
        this.startDateComboBox.setSelectedIndex(this.mapColNameToComboBoxIndex.get(columnNames[this.startDateColIndex]));
        this.endDateComboBox.setSelectedIndex(this.mapColNameToComboBoxIndex.get(columnNames[this.endDateColIndex]));

        if (DEBUG) System.out.printf("Getting graph labels...\n");
        this.graphLabels = this.graphSettingsFileIO.unpackGraphLabels(properties);

        // If there are labels for any columns, create a graph-labels panel,
        // else discard it:
        if (this.graphLabels != null) {
            // The panel is rebuilt from the loaded column indices, in category, start, end order.
            final String[] names = this.tableModel.getColumnNamesAt(this.categoryColIndex, this.startDateColIndex, this.endDateColIndex);
            this.graphLabelsPanel = new GraphLabelsPanel(this.thoth, "Category", names);
        } else {
            // No saved labels, so discard panel:
            if (this.graphLabelsPanel != null) {
                this.graphLabelsPanel = null;
            }
        }

    }



    /**
     * Saves current settings of Swing components in properties file.
     */
    private void saveSettings() {

        // Extract entered values from data-entry fields...
        setPlotTitleFontSize();
        setXPlotSize();
        setYPlotSize();
        setPlotTitle();
        setXAxisTitle();
        setYAxisTitle();
        setTimestampFormat();

        // The text fields are read above so the file holds what is typed now. Combo-box and
        // check-box values are already current through their listeners.
        GraphSettings graphSettings = new GraphSettings();  // properties object

        graphSettings.setGraphSetting("plotTitle", this.plotTitle);
        graphSettings.setGraphSetting("plotTitleFontSize", this.plotTitleFontSize);
        graphSettings.setGraphSetting("xPlotSize", this.xPlotSize);
        graphSettings.setGraphSetting("yPlotSize", this.yPlotSize);
        graphSettings.setGraphSetting("categoryTitle", this.categoryTitle);
        graphSettings.setGraphSetting("dateTitle", this.dateTitle);

        graphSettings.setGraphSetting("timestampFormat", this.timestampFormat);
        graphSettings.setGraphSetting("showDomainAxisGridlines", this.showDomainAxisGridlines);
        graphSettings.setGraphSetting("showRangeAxisGridlines", this.showRangeAxisGridlines);

        graphSettings.setGraphSetting("barColorIndex", this.barColorIndex);
        graphSettings.setGraphSetting("categoryColIndex", this.categoryColIndex);
        graphSettings.setGraphSetting("startDateColIndex", this.startDateColIndex);
        graphSettings.setGraphSetting("endDateColIndex", this.endDateColIndex);

        final Properties properties = graphSettings.getProperties();

        // Get user-specified graph labels:
        if (this.graphLabelsPanel != null) {
            this.graphLabels = this.graphLabelsPanel.getGraphLabels();
        }

        // pack labels in properties object for saving to file:
        final Properties properties2 = this.graphSettingsFileIO.packGraphLabels(properties, this.graphLabels);

        this.graphSettingsFileIO.writeSettings(properties2);

    }


    //--------------------------------------------------------------------------------
    // The numeric setters fall back to the default value on a
    // NullPointerException or an unparsable entry.
    //--------------------------------------------------------------------------------


    /**
     * Sets font size of plot title.
     */
    private void setPlotTitleFontSize() {
        String s;
        try {
            s = this.plotTitleFontSizeTextField.getText();
            try {
                // On an unparsable entry the size reverts to the default, not the previous value:
                // "24pt" or " 36" both give 36. Zero and negative numbers parse and pass through
                // unchanged.
                this.plotTitleFontSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                this.plotTitleFontSize = plotTitleFontSizeDefault;
            }
        } catch(NullPointerException npException) {
            this.plotTitleFontSize = plotTitleFontSizeDefault;
        }
    }



    /**
     * Sets x size (in pixels) of plot.
     */
    private void setXPlotSize() {
        String s;
        try {
            s = this.xPlotSizeTextField.getText();
            try {
                // For example, "900px" falls back to 900 even if another width was entered
                // earlier.
                this.xPlotSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                this.xPlotSize = xPlotSizeDefault;
            }
        } catch(NullPointerException npException) {
            this.xPlotSize = xPlotSizeDefault;
        }
    }



    /**
     * Sets y size (in pixels) of plot.
     */
    private void setYPlotSize() {
        String s;
        try {
            s = this.yPlotSizeTextField.getText();
            try {
                this.yPlotSize = Integer.valueOf(s);
            } catch (NumberFormatException nfException) {
                this.yPlotSize = yPlotSizeDefault;
            }
        } catch(NullPointerException npException) {
            this.yPlotSize = yPlotSizeDefault;
        }
    }



    /**
     * Sets plot title.
     */
    private void setPlotTitle() {
        this.plotTitle = plotTitleTextField.getText();
    }



    /**
     * Sets title of category (task) axis of plot.
     */
    private void setXAxisTitle() {
        this.categoryTitle = categoryTitleTextField.getText();
    }



    /**
     * Sets title of date axis of plot.
     */
    private void setYAxisTitle() {
        this.dateTitle = dateTitleTextField.getText();
    }

    /**
     * Sets start/end date/time format.
     * <p>
     * The Java SimpleDateFormat used by the table model.  E.g., we
     * are currently assuming identical formats for all start/end instances
     * in entire column.  We invite user to change it here.
     */
    private void setTimestampFormat() {
        // Only the format is trimmed; the titles keep any surrounding spaces.
        this.timestampFormat = timestampFormatTextField.getText().trim();
    }



    /**
     * ActionListener for buttons.
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {

        String actionCommand = "";

        // JComboBox sends "comboBoxChanged" as its action command for every box. The accessible
        // description set at construction is what tells the boxes apart.
        if (evt.getActionCommand().equals("comboBoxChanged")) {
            actionCommand = evt.getActionCommand();
            JComboBox cb = (JComboBox) evt.getSource();
            actionCommand = cb.getAccessibleContext().getAccessibleDescription();
            String key;
            int index = 0;
            if (actionCommand.equals("categoryComboBox")) {
                key = (String) cb.getSelectedItem();
                // The task lookup uses the all-columns map, while start and end use the
                // eligible-only map, matching what each box lists.
                this.categoryColIndex = this.mapColNameToCol2.get(key);
                index = cb.getSelectedIndex();
                if (DEBUG) System.out.printf("--->JComboBox selected item: key, index, categoryColIndex = %s, %d, %d\n", key, index, this.categoryColIndex);
            } else if (actionCommand.equals("startDateComboBox")) {
                key = (String) cb.getSelectedItem();
                this.startDateColIndex = this.mapColNameToCol.get(key);
                index = cb.getSelectedIndex();
                if (DEBUG) System.out.printf("--->JComboBox selected item: key, index, startDateColIndex = %s, %d, %d\n", key, index, this.startDateColIndex);
            } else if (actionCommand.equals("endDateComboBox")) {
                key = (String) cb.getSelectedItem();
                this.endDateColIndex = this.mapColNameToCol.get(key);
            } else if (actionCommand.contains("barColorComboBox")) {
                setBarColorComboBox(cb);
            }
        // Apply menu selections to graph:
        } else if (evt.getActionCommand().equals("showGanttChart")) {

            // Extract entered values from data-entry fields...
            setPlotTitleFontSize();
            setXPlotSize();
            setYPlotSize();
            setPlotTitle();
            setXAxisTitle();
            setYAxisTitle();
            setTimestampFormat();

            if (DEBUG) System.out.printf("categoryColIndex, startDateColIndex, endDateColIndex = %d, %d, %d\n",
            						     this.categoryColIndex, this.startDateColIndex, this.endDateColIndex);

            // Get user-specified graph labels:
            if (this.graphLabelsPanel != null) {
                // Once the panel exists, its labels replace any that were loaded from a file.
                this.graphLabels = this.graphLabelsPanel.getGraphLabels();
            }

            // Display Gantt chart, passing the column names ordered with the
            // category, start or end column given first:
            this.ganttChart = new GanttChart(this.thoth,
                                             this.plotTitle,
                                             this.plotTitleFontSize,
                                             this.categoryTitle,
                                             this.dateTitle,
                                             this.xPlotSize,
                                             this.yPlotSize,
                                             this.timestampFormat,
                                             this.barColor,
                                             this.tableModel.getColumnNamesAt(this.categoryColIndex, this.startDateColIndex, this.endDateColIndex),
                                             this.tableModel.getColumnNamesAt(this.startDateColIndex, this.categoryColIndex, this.endDateColIndex),
                                             this.tableModel.getColumnNamesAt(this.endDateColIndex, this.categoryColIndex, this.startDateColIndex),
                                             this.showDomainAxisGridlines,
                                             this.showRangeAxisGridlines,
                                             this.graphLabels);
            // The chart window is built in a later event-dispatch turn, after this handler
            // returns. ganttChart holds only the latest chart, and each click replaces the
            // reference.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ganttChart.createAndShowGUI();
                }
            });
        } else if (evt.getActionCommand().equals("graphLabels")) {

            // If a graphLabelsPanel has not been instantiated yet, do so here
            // with the current category, start-date and end-date columns:

            if (this.graphLabelsPanel == null) {
                // Created once with the columns selected at that moment. Later changes to the
                // task, start or end box do not rebuild it.
                final String[] names = this.tableModel.getColumnNamesAt(this.categoryColIndex, this.startDateColIndex, this.endDateColIndex);
                this.graphLabelsPanel = new GraphLabelsPanel(this.thoth, "Category", names);
            }
            this.graphLabelsPanel.createAndShowGUI();

        } else if (evt.getActionCommand().equals("loadSettings")) {
            if (this.graphSettingsFileIO == null) {
                // The file helper is created on the first load or save and then reused. It takes
                // frame, which the constructor sets whenever it runs to the end.
                this.graphSettingsFileIO = new GraphSettingsFileIO(this.thothPanel, this.frame, this.propFilePrefix, this.propFileTitle, this.plotMoniker);
            }
            loadSettings();
        } else if (evt.getActionCommand().equals("saveSettings")) {
            if (this.graphSettingsFileIO == null) {
                this.graphSettingsFileIO = new GraphSettingsFileIO(this.thothPanel, this.frame, this.propFilePrefix, this.propFileTitle, this.plotMoniker);
            }
            saveSettings();
        } else if (evt.getActionCommand().equals("close")) {
            // Only the most recently created chart is referenced, so only that one is disposed
            // below.
            this.frame.setVisible(false);
            // Close/dispose Gantt chart, if one was created:
            if (this.ganttChart != null) {
                this.ganttChart.dispose(); // Closes chart (w/o asking)
            }
            this.frame.dispose(); // Closes only this dialog.
        }

    }



    /**
     * Tells whether a table-column index names an eligible start/end column.
     */
    private boolean isEligibleColIndex(final int col) {
        return (col >= 0) && (col < this.numberOfColumns)
            && this.mapColNameToComboBoxIndex.containsKey(this.columnNames[col]);
    }



    /**
     * Handles selection of a bar color from a combo box.
     *
     * @param cb JComboBox object
     */
    private void setBarColorComboBox(JComboBox cb) {
        String key;
        key = (String) cb.getSelectedItem();
        this.barColor = key;
        this.barColorIndex = cb.getSelectedIndex();
    }



    /**
     * Displays this GUI form in a window.
     */
    public void createAndShowGUI() {
        // frame is null only when the constructor returned early for lack of eligible columns. The
        // form is then never shown.
        if (this.frame == null) {
            return;
        }
        this.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);  // explicitly close (w/o asking)
        this.setOpaque(true);
        this.frame.setContentPane(this);
        this.frame.pack();
        // setSize after pack replaces the packed size with 800 by 570 pixels.
        this.frame.setSize(800, 570);

        // Place form window offset down and to the right of the Thoth panel:
        final Point pointOfMainGUI = this.thothPanel.getLocationOnScreen();
        // getLocationOnScreen throws unless the Thoth panel is showing. With the panel at (50,
        // 40), the form opens at (150, 140).
        final Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100);
        this.frame.setLocation(pointOfFrame);

        this.frame.setVisible(true);
        // Set after the frame is shown, so pressing Enter anywhere in the form triggers Close
        // Window.
        this.frame.getRootPane().setDefaultButton(this.closeButton);
        this.closeButton.requestFocus();
    }



    /**
     * Gets frame.
     *
     * @return         frame object
     */
    public JFrame getFrame() {
        return this.frame;
    }



    /**
     * Handler for check boxes.
     */
    private class CheckBoxHandler implements ItemListener {

        /**
         * Keeps the flag fields in step with the boxes, so showing and saving read the fields
         * rather than the boxes.
         */
        public void itemStateChanged(final ItemEvent event) {

            boolean val;

            if (event.getSource() == showDomainAxisGridlinesCheckBox) {
                val = showDomainAxisGridlinesCheckBox.isSelected();
                setShowDomainAxisGridlinesCheckBox(val);
            } else if (event.getSource() == showRangeAxisGridlinesCheckBox) {
                val = showRangeAxisGridlinesCheckBox.isSelected();
                setShowRangeAxisGridlinesCheckBox(val);
            }
        }
    }



    private void setShowDomainAxisGridlinesCheckBox(final boolean val) {
        this.showDomainAxisGridlines = val;
    }



    private void setShowRangeAxisGridlinesCheckBox(final boolean val) {
        this.showRangeAxisGridlines = val;
    }


}
