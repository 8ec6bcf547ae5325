package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as the ActionListener for its own buttons and the database drop-down, and as the
 * PropertyChangeListener of every SwingWorker it starts, so a worker's setProgress value reaches
 * the shared progress bar through propertyChange.
 */
public class ThothPanel extends JPanel implements ActionListener, PropertyChangeListener {
    private static final String NEW_LINE = System.lineSeparator();
    /**
     * Row limit for the automatic clipboard copy made after a submitted query:
     * possiblyClipboardTable copies a 4000-row result, but for 6000 rows it only shows a red label
     * saying the table was not copied.
     */
    private static final int MAXNUMBEROFROWSFORAUTOCLIPBOARDING = 5000;
    /**
     * Row limit above which performTask and finishMakingTable do not start the background
     * text-table build; such a table's Text tab is instead converted when the user selects it,
     * through CellsOrTextChangeHandler.
     */
    private static final int MAXNUMBEROFROWSFORAUTOTEXTTABLE = 999999;
    /**
     * Idle prompt shown by the progress-bar label at start-up and restored by resetProgressBar.
     */
    private final String progressBarLabelString = "Click on Submit Query or Import Table button..."; // initialization string for GUI progressBarLabel object

    private ImageIcon icon;

    private static final boolean DEBUG = false;

    // for the gui layout
    private static int mainGuiSizeX;
    private static int mainGuiSizeY;

    /**
     * Position of the hidden database in the connections list; the constructor falls back to it
     * when the default query fails, and importCurrentTable and makeStatisticsTable build their
     * template models from it.
     */
    private int thothHiddenDatabaseIndex;  // index in list of connections for Thoth hidden database

    /**
     * Counter that names tables Thoth0, Thoth1 and so on. It is raised before each new table model
     * is built so the model receives the new number, and lowered again when the attempt yields no
     * table. Closing a tab does not lower it, so the number can differ from the tab position.
     */
    private int tableIndex = 0; // index for Thoth tables, which are displayed in the gui

    /**
     * Selected outer tab, which is also the index into tableModels; ChangeHandler keeps it in step
     * with the tabbed pane.
     */
    private int currentTableIndex = 0;  // index in tabbedPane (tabbedPane index)
    private int currentDatabaseIndex = 0;  // index in list of connections

    // information about current query choice in the query-selection dialog
    private int indexOfQueryChoice = 0;
    /**
     * Passed to each new QuerySelection so it reopens on the tab and entry last chosen; updated
     * through setIndicesOfQueryChoice.
     */
    private int indexOfQueryTabbedPane = 0;

    // task running flag; value = 0 means task is NOT running; value = 1 means task IS running
    private int resultTextTableTaskIsRunning = 0;
    // true when the most recent background text-table build ran out of memory
    private boolean resultTextTableConversionFailed = false;

    // information about current database connection
    private String connectionMoniker;  // current database connection moniker (useful user-friendly identifier)
    /**
     * These connection fields are filled together by setDatabaseConnectionParameters and read by
     * queryForTableModel and performTask, so the connection applied last is the one a submitted
     * query runs against.
     */
    private String jdbcDriver;
    private String databaseUrl;
    private String userName;
    private String password;
    private String defaultQuery;

    private String slash;  // platform-dependent file-separator character
    private String thothHomeDir;  // top-level directory for installation of Thoth
    private String resourcesDir;  // stash any image files here
    private String homeDir;  // home directory of current user
    private String hiddenDir;  // hidden directory of current user (i.e. .Thoth)
    /**
     * Re-read from the properties before each FITS file chooser, so the chooser opens in the most
     * recently used directory.
     */
    private String workingDir; // working directory for current user

    /**
     * Static, so every instance and the static getProperties share one object; the constructor
     * stores the object obtained from Thoth and adds the path keys to it.
     */
    private static Properties properties; //provides access to configuration properties

    private JTextArea queryArea;
    private QuerySelection querySelection = null;  // define an object of this class only when needed!
    private JButton selectButton;
    private JButton plotButton;
    private JButton statsButton;
    private JButton exitButton;
    private JButton clearButton;
    private JButton importButton;
    private JButton exportButton;
    private JButton connectionsButton;
    private JButton changeButton;
    private JButton clipboardButton;
    private JButton printButton;
    private SubmitButton submitButton;
    private JLabel numberOfRowsReturnedLabel;
    private JLabel sourceOfDatabaseQueryLabel;
    private JLabel currentDatabaseMonikerLabel;
    private JLabel copyToClipboardMessageLabel;
    private JLabel progressBarLabel;
    private JTabbedPane tabbedPane;
    /**
     * Items are the connections' database URLs, in the same order as the connections list.
     */
    private JComboBox databaseSelectionComboBox;
    /**
     * Keyed by database URL with the connection index as value, so two connections with the same
     * URL share one key and the later index wins.
     */
    private Map<String, Integer> mapColNameToCol; // Hashtable to associate drop-down-menu selection key with connection index
    private PlotSelection plotSelection;
    private QueryResultsStatistics queryResultsStatistics;

    private ConnectionsPanel connectionsPanel = null;

    private JProgressBar progressBar;

    /**
     * Set through setTableModelForStatistics; makeStatisticsTable, makeBinnedStatisticsTable and
     * makeCorrelationTable dereference it to name their source table, so it must be set before any
     * of them runs.
     */
    private edu.taldetor.ipac.thoth.QueryDatabase tableModelForStatistics; // table whose statistics are being computed

    // query-results table models, displayed in the tabbed pane of the main panel
    private List<edu.taldetor.ipac.thoth.QueryDatabase> tableModels = new ArrayList<>();

    // information about database connections; beginning and usual value of currentDatabaseIndex is 0
    private List<Connection> connections;

    // background tasks implemented via SwingWorker
    private Task task = null;
    /**
     * Each task field holds only the most recent worker of its kind; a new run replaces the
     * reference.
     */
    private FitsImageViewerTask fitsImageViewerTask = null;
    private ClipboardTask clipboardTask = null;
    private ResultTextTableTask resultTextTableTask = null;

    // instances of the external panels that are launched by ThothPanel
    private TableImporterPanel tableImporterPanel = null;
    private TableExporterPanel tableExporterPanel = null;
    private PreferencesPanel preferencesPanel = null;
    private AboutDialog aboutDialog = null;

    private Thoth thoth;  // reference from this object back to the high-level Thoth

    /**
     * Built in the constructor as the file javastdout.log inside the hidden directory, and also
     * published under the logFilePath property.
     */
    private Path logFilePath; // full path to log file

    /**
     * Opens with CREATE and APPEND, so the first call creates the file and each later call adds to
     * its end; the text is written as UTF-8 bytes, and callers supply their own line separator.
     */
    private static void writeToLogFile(Path path, String content) throws IOException {
        Files.write(path, content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }


    /**
     * Steps run in a fixed order. The property keys and directories come first because the
     * resources directory and the tab close-button icon depend on them. The connection fields must
     * be filled before the first query, and the first result must exist before the table tabs and
     * status labels are built from it. The constructor ends the JVM instead of returning when no
     * usable first result can be obtained.
     */
    public ThothPanel (Thoth t, int thdi, List<Connection> cns) {
        this.thoth = t;
        this.thothHiddenDatabaseIndex = thdi;
        this.connections = cns;

        // Obtains the shared configuration from Thoth; the slash, homeDir, hiddenDir, logFilePath
        // and resourcesDir keys set below are written into this same object.
        this.properties = Thoth.getProperties();

        slash = System.getProperty("file.separator");
        homeDir = System.getProperty("user.home");
        System.out.printf("homeDir = %s\n", homeDir);
        // On a system whose separator is / and whose home is /home/u, hiddenDir becomes
        // /home/u/.Thoth.
        hiddenDir = homeDir + slash + ".Thoth";
        workingDir = this.properties.getProperty("workingDir");
        // make directory if it doesn't already exist...
        File f = new File(hiddenDir);
        // mkdir creates only the final directory level, directly under the user's home directory.
        if (!f.exists())
        {
            f.mkdir();
            System.out.printf("Making directory %s, since it doesn't already exist.\n", hiddenDir);
        }
        // Every later writeToLogFile call in this class appends to this file.
        logFilePath = Paths.get(hiddenDir + slash + "javastdout.log");
        this.properties.setProperty("slash", slash); // put platform-dependent file-separator in Properties class
        this.properties.setProperty("homeDir", homeDir); // put homeDir in Properties class
        this.properties.setProperty("hiddenDir", hiddenDir); // put hiddenDir in Properties class
        this.properties.setProperty("logFilePath", logFilePath.toString()); // put full path to log file in Properties class

        // set the location of the Thoth resources files (i.e. icons)
        thothHomeDir = System.getenv("THOTH_HOME"); // if this is null, then assume that /Applications is top-level directory of installation
        // A resourcesDir property takes precedence; otherwise the value is derived from
        // THOTH_HOME. For example, THOTH_HOME=/opt/thoth gives /opt/thoth/resources, while an
        // unset THOTH_HOME or one equal to /Applications gives
        // /Applications/Thoth.app/Contents/Resources.
        resourcesDir = this.properties.getProperty("resourcesDir");
        if (resourcesDir == null) { // resources directory name is null; derive it from THOTH_HOME
            if (thothHomeDir != null && !thothHomeDir.equals("/Applications")) {
                System.out.printf("ThothPanel: thothHomeDir = %s\n", thothHomeDir);
                resourcesDir = thothHomeDir + slash + "resources";
            } else { // make thothHomeDir = /Applications
                System.out.printf("ThothPanel: thothHomeDir = %s\n", "null");
                thothHomeDir = "/Applications";
                resourcesDir = thothHomeDir + slash + "Thoth.app" + slash + "Contents" + slash + "Resources";
            }
        } else { // resources directory name is NOT null, so write the name to the log file...
            // Only a property-supplied value is logged; a failed log write is reported on standard
            // output and does not stop start-up.
            String message = String.format("ThothPanel: Resources directory from properties class = %s", resourcesDir);
            System.out.printf("%s\n", message);
            try {
                writeToLogFile(logFilePath, message + NEW_LINE);
            } catch (IOException ioe) {
                System.out.println("---------->IOException: " + ioe.getMessage());
                System.out.println("IOException thrown by function writeToLogFile...");
            }
        }
        // Written back even when derived, so after construction the property holds the resolved
        // value.
        this.properties.setProperty("resourcesDir", resourcesDir); // QuerySelection and UneditableTextViewer read it

        // obtain reference to icon for warnings, error messages, etc.
        icon = this.thoth.getImageIcon();

        // reset the scratch database
        SqliteTableWriter sqliteTableWriter = new SqliteTableWriter(this.properties, tableIndex, this.properties.getProperty("version"), this.thoth.getScratchDatabaseName());

        // query default database to get first set of results to display...
        Connection connection = connections.get(currentDatabaseIndex);
        // The connection fields must be filled before queryForTableModel, which reads them;
        // currentDatabaseIndex is still 0 here, so the first connection's default query runs.
        setDatabaseConnectionParameters(connection);
        QueryDatabase tableModel = queryForTableModel();
        // A null model means the query threw SQLException; the hidden database's connection and
        // default query are applied and tried once more.
        if (tableModel == null) {  // query failed for default database, so try Thoth hidden database instead...
            System.out.printf("Query failed for default database; try Thoth hidden database instead...\n");
            currentDatabaseIndex = this.thothHiddenDatabaseIndex;
            connection = connections.get(currentDatabaseIndex);
            setDatabaseConnectionParameters(connection);
            tableModel = queryForTableModel();
            if (tableModel == null) {  // if even Thoth hidden database query doesn't work, then just quit...
                System.out.printf("Query failed for Thoth hidden database; quitting...\n");
                // Status 1 marks that neither the first connection nor the hidden database
                // produced a result.
                System.exit(1);
            }
        }
        int numberOfRows = tableModel.getRowCount();
        // A successful but empty result also ends start-up: the frame is disposed and the JVM
        // exits with status 0.
        if (numberOfRows < 1) {  // query for default database worked, but did not return any rows, so bail...
            System.out.printf("Default database query defined in run.properties must return at least 1 row.\n");
            this.thoth.getFrame().dispose();
            System.exit(0);  // explicitly shut down the JVM
        }
        System.out.printf("----->Got table model: numberOfRows=%d\n", numberOfRows);
        
        // make Sqlite database table
        makeSqliteDatabase(tableModel);
        
        // Shared handler that turns the Submit button's text red whenever the query area gains
        // focus.
        TextFieldFocusHandler textFieldFocusHandler = new TextFieldFocusHandler();

        // query area -- begin
        queryArea = new JTextArea(defaultQuery, 3, 200);
        queryArea.setMargin(new Insets(5,5,5,5));
        queryArea.setToolTipText(
                "Type your database query here, " +
                        "or click on the Select Query button to bring up the canned database queries.");
        // Wrapping at word boundaries, together with the horizontal scroll bar being disabled
        // below, keeps long queries inside the area's width.
        queryArea.setWrapStyleWord(true);
        queryArea.setLineWrap(true);
        queryArea.requestFocusInWindow();
        queryArea.addFocusListener(textFieldFocusHandler);
        JScrollPane scrollPane = new JScrollPane(queryArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // panel for buttons -- begin
        JPanel buttonPanel = new JPanel();
        // Buttons fill this grid row by row in the order added further down: Clear, Import,
        // Export, Connections; then Select, Print, Clipboard, About & Help; then Submit, Plot,
        // Statistics, Quit.
        GridLayout buttonPanelLayout = new GridLayout(3, 4, 10, 10); // 3 rows, 4 columns, 10-pixel horizontal/vertical gaps
        buttonPanel.setLayout(buttonPanelLayout);

        selectButton = new JButton("Select Query");
        selectButton.setToolTipText("Select database query from the list of canned queries.");
        // Each action command string is matched literally by a branch in actionPerformed, so
        // renaming one requires changing that branch too.
        selectButton.setActionCommand("select");
        selectButton.addActionListener(this);
        clearButton = new JButton("Clear Query");
        clearButton.setToolTipText("Clear database query as shown in text area.");
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(this);
        // SubmitButton allows turning the text red when the query area gains focus
        submitButton = new SubmitButton(this.thoth, "Submit Query");
        submitButton.setToolTipText("Execute the database query shown in the text area.");
        submitButton.setActionCommand("submit");
        submitButton.addActionListener(this);
        plotButton = new JButton("Plot Results");
        plotButton.setToolTipText("Plot one data column against another in currently selected Thoth table.");
        plotButton.setActionCommand("plots");
        plotButton.addActionListener(this);

        statsButton = new JButton("Statistics");
        statsButton.setToolTipText("Compute statistics for currently selected Thoth table.");
        statsButton.setActionCommand("statistics");
        statsButton.addActionListener(this);

        connectionsButton = new JButton("Connections");
        connectionsButton.setToolTipText("Manage database connections");
        connectionsButton.setActionCommand("connections");
        connectionsButton.addActionListener(this);

        importButton = new JButton("Import Table");
        importButton.setToolTipText("Import a table from a file.  A variety of formats are supported.");
        importButton.setActionCommand("import");
        importButton.addActionListener(this);

        exportButton = new JButton("Export Table");
        exportButton.setToolTipText("Export a table to a file.  A variety of formats are supported.");
        exportButton.setActionCommand("export");
        exportButton.addActionListener(this);

        clipboardButton = new JButton("Clipboard Table");
        clipboardButton.setToolTipText(
                "Copy currently selected table to clipboard, regardless of size.  " +
                        "This takes time for large tables so be patient!");
        clipboardButton.setActionCommand("clipboard");
        clipboardButton.addActionListener(this);

        printButton = new JButton("Print Table");
        printButton.setToolTipText("Send table to a printer or save as a PDF file.");
        printButton.setActionCommand("print");
        printButton.addActionListener(this);

        exitButton = new JButton("Quit Thoth");
        exitButton.setToolTipText("Quit Thoth.");
        exitButton.setActionCommand("exit");
        exitButton.addActionListener(this);

        // The horizontal box places the scrolling query area on the left and the button grid on
        // the right under one titled border.
        Box box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Enter SQL Query and Click on Submit Query Button:"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        box.add(scrollPane);

        // This button is kept only in a local variable, so disableButtons and enableButtons never
        // change it; Quit is also left out of both, and the two stay usable while a background
        // task runs.
        JButton helpAndAboutButton = new JButton("About & Help");
        helpAndAboutButton.setToolTipText("Version of and how to use this software (the only documentation available besides the tool tips).");
        helpAndAboutButton.setActionCommand("help");
        helpAndAboutButton.addActionListener(this);
        buttonPanel.add(clearButton);
        buttonPanel.add(importButton);
        buttonPanel.add(exportButton);
        buttonPanel.add(connectionsButton);
        buttonPanel.add(selectButton);
        buttonPanel.add(printButton);
        buttonPanel.add(clipboardButton);
        buttonPanel.add(helpAndAboutButton);
        buttonPanel.add(submitButton);
        buttonPanel.add(plotButton);
        buttonPanel.add(statsButton);
        buttonPanel.add(exitButton);
        box.add(buttonPanel);
        // query area -- end

        // result table -- begin
        tableModels.add(tableModels.size(), tableModel);

        // The first model goes to index 0 of tableModels, matching the first outer tab added
        // below.
        ResultTable resultTable = new ResultTable(tableModel);
        JScrollPane tableScrollPane = new JScrollPane(resultTable);
        tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // actions panel to the right of the currently selected database panel
        JPanel tableActionsPanel = new JPanel();
        tableActionsPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Status of Queried or Imported Table:"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // loading data into JTable, writing rows to SQLite, etc. takes a while, so give the user feedback...
        progressBarLabel = new JLabel(progressBarLabelString);
        progressBarLabel.setForeground(new Color(200, 0, 0)); // red
        // Range 0 to 100; workers report values in this range through setProgress, and the FITS
        // viewer path sets 0, 50, 90 and 100 directly.
        progressBar = new JProgressBar(0,100); // the min and max values of the progress bar
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        // Every value change triggers a revalidate and repaint of the bar through this handler.
        ProgressBarChangeHandler progressBarChangeHandler = new ProgressBarChangeHandler();
        progressBar.addChangeListener(progressBarChangeHandler);

        numberOfRowsReturnedLabel = new JLabel(String.format("Number of rows returned = %d", numberOfRows));
        String labelString = "(" + databaseUrl + ")";
        // %-59s left-justifies the parenthesised URL in at least 59 characters so the monospaced
        // label keeps a steady width; a longer URL is printed whole, since a format width is only
        // a minimum.
        sourceOfDatabaseQueryLabel = new JLabel(String.format("Queried: %s %-59s", connectionMoniker, labelString));
        sourceOfDatabaseQueryLabel.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 14));
        // Created with the current tableIndex, 0 here; clipboardTable and possiblyClipboardTable
        // rewrite its text and colour later.
        copyToClipboardMessageLabel = new JLabel(String.format("Thoth%d table copied to clipboard.", tableIndex));
        copyToClipboardMessageLabel.setForeground(new Color(0, 150, 0)); // green

        // Must run after all five labels and the bar exist, because the helper adds those fields
        // to the panel.
        layoutTableActionsPanelWidgets(tableActionsPanel);

        // make the text version of the table
        ResultTextTable resultTextTable = new ResultTextTable(tableModel);
        // The first table's text version is converted synchronously during construction and marked
        // as made, so selecting its Text tab later starts no background task.
        resultTextTable.convertTableModelToText("constructor");
        tableModel.setTextTableMade(true);
        JScrollPane textTableScrollPane = new JScrollPane(resultTextTable);
        textTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        textTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Inner pane: index 0 is Cells and index 1 is Text; CellsOrTextChangeHandler and
        // performClipboardTask both reach the text table through that index 1.
        JTabbedPane tabbedPaneTable = new JTabbedPane();
        tabbedPaneTable.add("Cells", tableScrollPane);
        tabbedPaneTable.add("Text", textTableScrollPane);
        CellsOrTextChangeHandler cellsOrTextChangeHandler = new CellsOrTextChangeHandler();
        tabbedPaneTable.addChangeListener(cellsOrTextChangeHandler);
        tabbedPane = new JTabbedPane();
        tabbedPaneTable.setOpaque(false);
        tabbedPane.add(tabbedPaneTable);
        // setTabComponentAt replaces the plain tab title with a panel built by getTitlePanel,
        // holding the ThothN label and a close button.
        tabbedPane.setTabComponentAt(
                tabbedPane.indexOfComponent(tabbedPaneTable),
                getTitlePanel(tabbedPane, tabbedPaneTable, "Thoth" + String.format("%d", tableIndex)));
        // The listener is attached after the first tab was added, so adding that tab does not run
        // ChangeHandler during construction.
        ChangeHandler changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);
        // result table -- end

        // currently selected database used by queries
        JPanel selectedDatabasePanel = new JPanel();
        // Two rows: the connection-moniker label above the URL selector panel.
        GridLayout selectedDatabasePanelLayout = new GridLayout(2, 1, 3, 3); // two rows, one column, 3-pixel horizontal/vertical gaps

        selectedDatabasePanel.setLayout(selectedDatabasePanelLayout);

        selectedDatabasePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Currently Selected Database for SQL Queries:"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Display "Conniker:" instead of "Currently Selected Database:" because there is not enough space
        currentDatabaseMonikerLabel = new JLabel(String.format("Conniker: %s", connectionMoniker));
        currentDatabaseMonikerLabel.setToolTipText("Conniker is a portmanteau of Connection Moniker.");
        currentDatabaseMonikerLabel.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 14));

        selectedDatabasePanel.add(currentDatabaseMonikerLabel);

        changeButton = new JButton("Change Database");
        changeButton.setToolTipText(
                "Change current database. (This button is only enabled " +
                        "if more than one database connection has been defined.)");
        // The button steps through the connections list; it starts disabled when there is at most
        // one connection, and setConnections re-applies the same rule.
        changeButton.setActionCommand("changeDatabase");
        changeButton.addActionListener(this);
        // there is only one connection (the default), so can't change to anything else...
        if (connections.size() <= 1) {
            changeButton.setEnabled(false);
        } else {
            changeButton.setEnabled(true);
        }

        JLabel changeDatabaseLabel = new JLabel("Database URL:");
        mapColNameToCol = new Hashtable<String, Integer>();

        databaseSelectionComboBox = new JComboBox();
        databaseSelectionComboBox.setToolTipText("Select the database in which SQL queries are currently executed via Thoth.");
        // Item i and map value i both come from connections.get(i), so a selected URL maps back to
        // its position in the connections list.
        for (int i = 0; i < connections.size(); i++) {
            databaseSelectionComboBox.addItem(connections.get(i).getDatabaseUrl()); // item = JDBC URL string
            // associate connection index with drop-down menu selection
            mapColNameToCol.put(connections.get(i).getDatabaseUrl(), i);
        }
        // descriptive string identifies this drop-down menu in actionPerformed
        databaseSelectionComboBox.getAccessibleContext().setAccessibleDescription("databaseSelectionComboBox");
        // The initial selection is made before this panel is registered as a listener, so it does
        // not dispatch a comboBoxChanged event.
        databaseSelectionComboBox.setSelectedIndex(currentDatabaseIndex);
        databaseSelectionComboBox.addActionListener(this);

        // inner panel for database URL selection -- begin
        JPanel changeDatabasePanel = new JPanel();
        // The label sits in column 0 spanning one cell and the combo box in columns 1 and 2, both
        // stretched horizontally.
        GridBagLayout changeDatabaseGridbag = new GridBagLayout();
        GridBagConstraints changeDatabaseConstraints = new GridBagConstraints();
        changeDatabasePanel.setLayout(changeDatabaseGridbag);

        changeDatabaseConstraints.ipadx = 5;
        changeDatabaseConstraints.ipady = 5;
        changeDatabaseConstraints.insets = new Insets(1, 1, 1, 1);
        changeDatabaseConstraints.fill = GridBagConstraints.HORIZONTAL;
        changeDatabaseConstraints.gridx = 0;
        changeDatabaseConstraints.gridy = 0;
        changeDatabaseConstraints.gridwidth = 1;
        changeDatabaseConstraints.gridheight = 1;
        changeDatabaseConstraints.weightx = 1.0;
        changeDatabaseConstraints.weighty = 1.0;
        changeDatabaseConstraints.anchor = GridBagConstraints.CENTER;
        changeDatabaseGridbag.setConstraints(changeDatabaseLabel, changeDatabaseConstraints);
        changeDatabasePanel.add(changeDatabaseLabel);

        changeDatabaseConstraints.fill = GridBagConstraints.HORIZONTAL;
        changeDatabaseConstraints.gridx = 1;
        changeDatabaseConstraints.gridy = 0;
        changeDatabaseConstraints.gridwidth = 2;
        changeDatabaseConstraints.gridheight = 1;
        changeDatabaseConstraints.weightx = 1.0;
        changeDatabaseConstraints.weighty = 1.0;
        changeDatabaseConstraints.anchor = GridBagConstraints.CENTER;

        changeDatabaseGridbag.setConstraints(databaseSelectionComboBox, changeDatabaseConstraints);
        changeDatabasePanel.add(databaseSelectionComboBox);
        // inner panel -- end

        selectedDatabasePanel.add(changeDatabasePanel);

        // Main layout: the query box spans rows 0 to 2 across five columns. In row 3 the database
        // panel takes columns 0 to 2 and the status panel columns 3 and 4, and the result tabs
        // start at row 5 and span 15 rows. setConstraints stores a copy of c, so later changes to
        // c do not affect components already placed.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        // definition for query text area and buttons
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10,10,0,10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 5;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(box, c);
        add(box);

        // definition for currently selected database panel
        c.insets = new Insets(0,10,0,10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(selectedDatabasePanel, c);
        add(selectedDatabasePanel);

        // definition for table actions panel
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 3;
        c.gridy = 3;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tableActionsPanel, c);
        add(tableActionsPanel);

        // definition for tabbed pane of result tables
        c.insets = new Insets(0,10,10,10);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 5;
        c.gridheight = 15;
        // Weights of 10, against 1 for the other parts, give the result tabs most of any extra
        // window space.
        c.weightx = 10.0;
        c.weighty = 10.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane);
    }

    /**
     * Five stacked rows in this order: progress label, progress bar, row count, query source,
     * clipboard message.
     */
    private void layoutTableActionsPanelWidgets(JPanel tableActionsPanel) {
        GridLayout tableActionsPanelLayout = new GridLayout(5, 1, 3, 3); // five rows, one column, 3-pixel gaps between rows/columns
        tableActionsPanel.setLayout(tableActionsPanelLayout);
        tableActionsPanel.add(progressBarLabel);
        tableActionsPanel.add(progressBar);
        tableActionsPanel.add(numberOfRowsReturnedLabel);
        tableActionsPanel.add(sourceOfDatabaseQueryLabel);
        tableActionsPanel.add(copyToClipboardMessageLabel);
    }

    // helper methods to query for and set up table model  -- begin
    private void setDatabaseConnectionParameters(Connection connection) {
        // Copies all six connection fields at once; queryForTableModel and performTask read these
        // fields, so a connection change has to go through here before the next query.
        connectionMoniker = connection.getMoniker();
        jdbcDriver = connection.getJdbcDriver();
        databaseUrl = connection.getDatabaseUrl();
        userName = connection.getUserName();
        password = connection.getPassword();
        defaultQuery = connection.getDefaultQuery();
    }

    /**
     * Builds a QueryDatabase from the current connection fields, defaultQuery and tableIndex. A
     * missing driver, reported as IllegalStateException, shows an error dialog and exits the JVM
     * with status 1. A SQLException returns null, which the constructor treats as the signal to
     * try the hidden database.
     */
    private QueryDatabase queryForTableModel() {
        edu.taldetor.ipac.thoth.QueryDatabase tableModel = null;
        try {
            tableModel = new QueryDatabase(
                    connectionMoniker,
                    jdbcDriver,
                    databaseUrl,
                    userName,
                    password,
                    defaultQuery,
                    tableIndex,
                    this.thoth.getAddRowNumberColumnFlag());
        }  catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Database driver not found",
                    JOptionPane.ERROR_MESSAGE, icon);
            System.exit(1);
        } catch (SQLException e) {
            // query failed, so return null
            tableModel = null;
        }
        return tableModel;
    }
    // helper methods to query for and set up table model  -- end

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The wait cursor covers only the synchronous part of each command: the default cursor is
        // restored at the end of this method, even when work continues in a SwingWorker.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Branches compare the action command with the strings set on each button; comboBoxChanged
        // is the command a JComboBox sends by default.
        if (evt.getActionCommand().equals("help")) {
            this.thoth.displayAboutAndHelp();
        } else if (evt.getActionCommand().equals("select")) {
            resetProgressBar();  // maintain consistency between various panels/tabs where query may be entered/submitted

            // Any open query-selection window is disposed first, so at most one QuerySelection
            // from this panel is open at a time; the same pattern is used for the plot,
            // statistics, connections, importer and exporter windows.
            if (querySelection != null) {
                querySelection.setVisible(false);
                querySelection.getFrame().dispose();
            }
            querySelection =
                    new QuerySelection(this.thoth, queryArea, properties, submitButton, indexOfQueryTabbedPane, indexOfQueryChoice);
            querySelection.createAndShowGUI();
        } else if (evt.getActionCommand().equals("submit")) {

            // use SwingWorker so that the display of progress is visible
            progressBar.setIndeterminate(true);
            // The bar is indeterminate while the query runs; Task.done turns it determinate and
            // sets it to 100.
            progressBar.setValue(0);
            progressBar.setString(null);
            progressBarLabel.setText(String.format("Querying database; please wait... "));
            progressBarLabel.setForeground(new Color(200, 0, 0)); // red

            // Buttons are disabled before the worker starts and re-enabled by Task.done, so the
            // Submit button cannot start a second query while one is running.
            disableButtons();

            // A fresh Task is needed each time because a SwingWorker can be executed only once.
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
        } else if (evt.getActionCommand().equals("plots")) {
            // Uses the model of the selected outer tab; at least one row and one column are needed
            // to open the plot window.
            QueryDatabase tableModel = tableModels.get(currentTableIndex);
            // Don't do anything if less than 1 row in table or if less than 1 column in table...
            int numberOfRows = tableModel.getRowCount();
            int numberOfColumns = tableModel.getColumnCount();
            if (numberOfRows >= 1 && numberOfColumns >= 1) {
                if (plotSelection != null) {
                    plotSelection.setVisible(false);
                    plotSelection.getFrame().dispose();
                }
                ResultTable resultTable = new ResultTable(tableModel);
                plotSelection = new PlotSelection(this.thoth, tableModel);
                plotSelection.createAndShowGUI();
            } else {
                String message = "Plot functionality requires at least\n" +
                        "1 row and 1 column of data.";
                JOptionPane.showMessageDialog(this, message, "Insufficient Data", JOptionPane.ERROR_MESSAGE, icon);
            }
        } else if (evt.getActionCommand().equals("connections")){
            if (connectionsPanel != null) {
                connectionsPanel.setVisible(false);
                connectionsPanel.getFrame().dispose();
            }
            connectionsPanel = new ConnectionsPanel(this.thoth, connections, this.thothHiddenDatabaseIndex);
            connectionsPanel.createAndShowGUI();
        } else if (evt.getActionCommand().equals("statistics")) {

            // Statistics need at least two rows and one column, and additionally at least one
            // numeric column as counted by ResultTable.numericalColumnsCount.
            QueryDatabase tableModel = tableModels.get(currentTableIndex);
            int numberOfRows = tableModel.getRowCount();
            int numberOfColumns = tableModel.getColumnCount();
            // Don't do anything if less than 2 rows in table or if less than 1 column in table...
            if (numberOfRows >= 2 && numberOfColumns >= 1) {
                if (queryResultsStatistics != null) {
                    queryResultsStatistics.setVisible(false);
                    queryResultsStatistics.getFrame().dispose();
                }
                ResultTable resultTable = new ResultTable(tableModel); // needed for numericalColumnsCount method
                int numNumericalColumns = resultTable.numericalColumnsCount();
                // make sure the table has at least one column that has numerical data
                if (numNumericalColumns >= 1) {
                    queryResultsStatistics = new QueryResultsStatistics(this.thoth, tableModel);
                    queryResultsStatistics.createAndShowGUI();
                } else {
                    String message = "Data table must have at least\n" +
                            "one column that is numerical.";
                    JOptionPane.showMessageDialog(this, message, "Insufficient Data", JOptionPane.ERROR_MESSAGE, icon);
                }
            } else {
                String message = "Statistics functionality requires \n" +
                        "at least 2 rows and 1 column of data.";
                JOptionPane.showMessageDialog(this, message, "Insufficient Data", JOptionPane.ERROR_MESSAGE, icon);
            }
        } else if (evt.getActionCommand().equals("clear")) {
            // Clearing also resets the progress bar to its idle prompt.
            resetProgressBar();  // maintain consistency between various panels/tabs where query may be entered/submitted
            queryArea.setText("");
        } else if (evt.getActionCommand().equals("import")) {
            importCurrentTable();
        } else if (evt.getActionCommand().equals("export")) {
            exportCurrentTable();
        } else if (evt.getActionCommand().equals("changeDatabase")) {
            // Cycles through the connections: with three connections the index goes 0, 1, 2 and
            // then back to 0.
            if (currentDatabaseIndex >= connections.size()-1) {  // start cycling through connections all over again
                currentDatabaseIndex = 0;
            } else {
                currentDatabaseIndex++;
            }
            System.out.printf("currentDatabaseIndex = %d\n", currentDatabaseIndex);
            // setCurrentDatabase also replaces the query area text with the new connection's
            // default query.
            setCurrentDatabase();
            submitButton.setSubmitButtonTextRed();
        } else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // The accessible description set in the constructor identifies which drop-down raised
            // the event.
            String s = evt.getActionCommand();
            JComboBox cb = (JComboBox)evt.getSource(); // JComboBox object that is associated with the event
            // identify the drop-down menu by its accessible description
            s = cb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("databaseSelectionComboBox")) {
                s = (String)cb.getSelectedItem();
                // get connection index from associative array
                try {
                    // get returns null for a URL not in the map, and unboxing that null to int
                    // throws the NullPointerException caught below, which leaves the current
                    // database unchanged.
                    int databaseConnectionIndex = mapColNameToCol.get(s);
                    System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", s, databaseConnectionIndex);
                    currentDatabaseIndex = databaseConnectionIndex;
                    System.out.printf("currentDatabaseIndex = %d\n", currentDatabaseIndex);
                    setCurrentDatabase();
                    submitButton.setSubmitButtonTextRed();
                } catch (NullPointerException ex) {
                    // selected key is not in the map (e.g., while the drop-down menu is being rebuilt)
                }
            }
        } else if (evt.getActionCommand().equals("clipboard")) {
            clipboardCurrentTable();
        } else if (evt.getActionCommand().equals("print")) {
            printCurrentTable();
        } else if (evt.getActionCommand().equals("exit")) {
            // Quitting is handed to Thoth's confirmation dialog.
            this.thoth.quitDialog();
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    } // end of actionPerformed

    /**
     * The file chooser runs here on the calling thread before the worker starts; the worker then
     * reads the chosen file and opens the viewer, and FitsImageViewerTask.done re-enables the
     * buttons.
     */
    public void viewFitsImageWithProgressBar() {
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
        progressBar.setString(null);
        progressBarLabel.setText(String.format("Displaying FITS-image viewer... "));
        progressBarLabel.setForeground(new Color(200, 0, 0)); // red

        disableButtons();

        workingDir = properties.getProperty("workingDir"); //workingDir: directory associated with most recently popped-up file-chooser window
        FitsImageReader fitsImageReader = new FitsImageReader(this, this.thoth, new File(workingDir));
        fitsImageReader.chooseInputFitsImageFile();

        fitsImageViewerTask = new FitsImageViewerTask(fitsImageReader);
        fitsImageViewerTask.addPropertyChangeListener(this);
        fitsImageViewerTask.execute();
    } // end of viewFitsImageWithProgressBar

    /**
     * Runs on the FITS worker thread through performFitsImageViewerTask. A null chosen file skips
     * reading. The bar moves to 50 before reading and to 90 once the viewer object exists.
     */
    public void viewFitsImage(FitsImageReader fitsImageReader) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        progressBar.setValue(50);

        String chosenFitsImageFile = fitsImageReader.getChosenFitsImageFile();
        if(chosenFitsImageFile!=null){
            fitsImageReader.readFitsImage(chosenFitsImageFile);

            String fitsImageFile = chosenFitsImageFile;
            // A file that holds no readable image opens no viewer.
            if (fitsImageReader.getReadFlag()) {
                // nx is the image's column count and ny its row count, both taken from the reader
                // after a successful read.
                int nx = fitsImageReader.getImageCols();
                int ny = fitsImageReader.getImageRows();
                String bunit = fitsImageReader.getBUNIT();
                int hduNumberLoaded = fitsImageReader.getHDUNumberLoaded();
                int hduNumberLoadedMax = fitsImageReader.getNumberOfHeaders();
                float fitsImageDATAArray[][]= fitsImageReader.getFloatImage();
                List<String> headerCards = fitsImageReader.getHeaderCards();
                WCS wcs = fitsImageReader.getWCS();

                FitsImageViewer fitsImageViewer = new FitsImageViewer(this.thoth, fitsImageFile, nx, ny, fitsImageDATAArray, bunit, hduNumberLoaded, hduNumberLoadedMax, headerCards, wcs);
                progressBar.setValue(90);
                fitsImageViewer.createAndShowGUI();
            }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private void performFitsImageViewerTask(FitsImageReader f) {
        viewFitsImage(f);
    }

    /**
     * Background worker that reads and displays the FITS file already chosen by
     * viewFitsImageWithProgressBar.
     */
    private class FitsImageViewerTask extends SwingWorker<Void, Void> {
        private FitsImageReader fitsImageReader;

        private FitsImageViewerTask(FitsImageReader f) {
            fitsImageReader = f;
        }

        @Override
        public Void doInBackground() {
            performFitsImageViewerTask(fitsImageReader);
            return null;
        }

        @Override
        public void done() {
            // done runs on the event dispatch thread after doInBackground returns; it beeps,
            // re-enables the buttons and shows a finished state at 100.
            Toolkit.getDefaultToolkit().beep();

            enableButtons();

            progressBar.setString(null);
            progressBar.setIndeterminate(false);
            progressBar.setValue(100);
            progressBarLabel.setText(String.format("Finished displaying FITS-image viewer."));
            progressBarLabel.setForeground(new Color(0, 150, 0)); // green

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Public wrapper around SwingWorker's protected setProgress; a value set here fires a
         * progress event that propertyChange copies onto the bar.
         */
        public void setTaskProgress(int progress) {
            setProgress(progress);
        }
    }

    /**
     * Copies the scratch database from the hidden directory to a location picked in a save dialog,
     * which starts in the home directory with the scratch file's name. A cancelled dialog leaves
     * getFile null and nothing is copied; an IOException is only printed to standard output.
     */
    public void saveScratchDatabaseToVisibleFile() {
        String scratchDatabaseFilename = this.thoth.getScratchDatabaseName();
        // Built from homeDir and .Thoth, which gives the same path as hiddenDir.
        String srcfile =  homeDir + slash + ".Thoth" + slash + scratchDatabaseFilename;
        System.out.println("Source file = " + srcfile);
        FileDialog fd = new FileDialog(this.thoth.getFrame(), "Save Scratch Database to Visible File", FileDialog.SAVE);
        fd.setDirectory(homeDir);
        fd.setFile(scratchDatabaseFilename);
        fd.setVisible(true);
        String dstdir = fd.getDirectory();
        if (fd.getFile() != null) {
            String dstfile = dstdir + fd.getFile();
            System.out.println("Destination file = " + dstfile);
            try {
                copyFileUsingStream(new File(srcfile),new File(dstfile));
            } catch (IOException ioe) {
                System.out.println("---------->IOException: " + ioe.getMessage());
                System.out.println("IOException thrown by function copyFileUsingStream...");
            }
        }
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of input; an existing
     * destination is overwritten, since FileOutputStream opens it without append. The finally
     * block closes the streams whether or not the copy completes.
     */
    private void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * The selected tab's model is handed to a new TablePrinter; constructing it is all this method
     * does.
     */
    public void printCurrentTable() {
        QueryDatabase tableModel = tableModels.get(currentTableIndex);
        new TablePrinter(this.thoth, tableModel);
    }

    /**
     * tableIndex is raised first so the template model receives the new ThothN number. The
     * template is built from the hidden database's default query and passed to TableImporterPanel.
     * On a SQLException the number is given back and the buttons and bar are reset; after a
     * success, the buttons stay disabled and the bar stays indeterminate when this method returns.
     */
    public void importCurrentTable() {
        if (tableImporterPanel != null) {
            tableImporterPanel.setVisible(false);
            tableImporterPanel.getFrame().dispose();
        }
        tableIndex++;

        progressBar.setIndeterminate(true);
        progressBar.setValue(0);
        progressBar.setString(null);
        progressBarLabel.setText(String.format("Importing table (may take several minutes); please wait... "));
        progressBarLabel.setForeground(new Color(200, 0, 0)); // red

        disableButtons();

        // build a table model from the Thoth hidden database default query
        boolean success = false;
        edu.taldetor.ipac.thoth.QueryDatabase tableModel = null;
        try {
            System.out.printf("thothHiddenDatabaseIndex = %d\n", thothHiddenDatabaseIndex);
            String connectionMoniker = connections.get(thothHiddenDatabaseIndex).getMoniker();
            String jdbcDriver = connections.get(thothHiddenDatabaseIndex).getJdbcDriver();
            String databaseUrl = connections.get(thothHiddenDatabaseIndex).getDatabaseUrl();
            String userName = connections.get(thothHiddenDatabaseIndex).getUserName();
            String password = connections.get(thothHiddenDatabaseIndex).getPassword();
            String defaultQuery = connections.get(thothHiddenDatabaseIndex).getDefaultQuery();
            tableModel = new QueryDatabase(
                    connectionMoniker,
                    jdbcDriver,
                    databaseUrl,
                    userName,
                    password,
                    defaultQuery,
                    tableIndex,
                    this.thoth.getAddRowNumberColumnFlag());

            success = true;
        } catch (SQLException ex) {
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());

            new JOptionPane();
            JOptionPane.showMessageDialog(this,
                    "A SQL exception has occurred: \n" + "SQLException: " + ex.getMessage() + "\nSQLState: " + ex.getSQLState()
                            + "\nVendorError: " + ex.getErrorCode() + "\n\n\n",
                    "Message",
                    JOptionPane.ERROR_MESSAGE,
                    icon);

            // The guard keeps tableIndex from going below 0.
            if (tableIndex > 0) {
                decrementTableIndex();
            }
            enableButtons();
            resetProgressBar();
        }

        if (success == true) {
            // build and display the table importer...
            tableImporterPanel = new TableImporterPanel(this.thoth, tableModel);
            tableImporterPanel.createAndShowGUI();
        }
    }

    /**
     * Only the selected tab's model is exported; any earlier exporter window is disposed first.
     */
    public void exportCurrentTable() {
        if (tableExporterPanel != null) {
            tableExporterPanel.setVisible(false);
            tableExporterPanel.getFrame().dispose();
        }
        // export only the selected table
        edu.taldetor.ipac.thoth.QueryDatabase tableModel = tableModels.get(currentTableIndex);
        tableExporterPanel = new TableExporterPanel(this.thoth, tableModel);
        tableExporterPanel.createAndShowGUI();
    }

    /**
     * The copy itself runs in ClipboardTask; the buttons stay disabled until its done method.
     */
    public void clipboardCurrentTable() {
        progressBar.setIndeterminate(true);
        progressBar.setValue(0);
        progressBar.setString(null);
        progressBarLabel.setText(String.format("Copying table to system clipboard; please wait... "));
        progressBarLabel.setForeground(new Color(200, 0, 0)); // red

        disableButtons();

        clipboardTask = new ClipboardTask();
        clipboardTask.addPropertyChangeListener(this);
        clipboardTask.execute();
    }

    /**
     * Runs synchronously on the calling thread. A template model is queried from the hidden
     * database and passed to queryResultsStatistics.computeStatisticsTable, and finishMakingTable
     * turns the result into a new tab; queryResultsStatistics and tableModelForStatistics must
     * both be set. Whether or not the template query succeeds, the bar ends at 100 and the buttons
     * are re-enabled.
     */
    public void makeStatisticsTable() {
        tableIndex++;

        progressBar.setIndeterminate(true);
        progressBar.setValue(0);
        progressBar.setString(null);
        progressBarLabel.setText(String.format("Making statistics table (may take several minutes); please wait... "));
        progressBarLabel.setForeground(new Color(200, 0, 0)); // red

        disableButtons();

        // make the new Thoth table from the statistics in the table model...
        boolean success = false;
        edu.taldetor.ipac.thoth.QueryDatabase tableModel = null;
        try {
            // sqlite_master is SQLite's schema table; this query only supplies a template model
            // for computeStatisticsTable.
            String query = "SELECT * FROM sqlite_master";
            System.out.printf("thothHiddenDatabaseIndex = %d\n", thothHiddenDatabaseIndex);
            String connectionMoniker = connections.get(thothHiddenDatabaseIndex).getMoniker();
            String jdbcDriver = connections.get(thothHiddenDatabaseIndex).getJdbcDriver();
            String databaseUrl= connections.get(thothHiddenDatabaseIndex).getDatabaseUrl();
            String userName = connections.get(thothHiddenDatabaseIndex).getUserName();
            String password = connections.get(thothHiddenDatabaseIndex).getPassword();
            tableModel = new QueryDatabase(
                    connectionMoniker,
                    jdbcDriver,
                    databaseUrl,
                    userName,
                    password,
                    query,
                    tableIndex,
                    this.thoth.getAddRowNumberColumnFlag());
            success = true;
        } catch (SQLException ex) {
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());

            new JOptionPane();
            JOptionPane.showMessageDialog(this,
                    "A SQL exception has occurred: \n" + "SQLException: " + ex.getMessage() + "\nSQLState: " + ex.getSQLState()
                            + "\nVendorError: " + ex.getErrorCode() + "\n\n\n",
                    "Message",
                    JOptionPane.ERROR_MESSAGE,
                    icon);

            if (tableIndex > 0) {
                decrementTableIndex();
            }
        }
        if (success) {
            // Name of the source table, for example Thoth3; it is passed as the input name, so
            // finishMakingTable sets the moniker File and the URL Thoth3.
            int tableIndexOfStatistics = tableModelForStatistics.getThothIndex();
            String inputTable = "Thoth" + String.format("%d", tableIndexOfStatistics);
            String query = "Data source: computed statistics for " + inputTable;
            QueryDatabase tableModelCopy = queryResultsStatistics.computeStatisticsTable(tableModel);
            finishMakingTable(tableModelCopy, query, inputTable);
            JOptionPane.showMessageDialog(this,
                    "Created Thoth" + tableIndex + ", a new table of column statistics for Thoth" + tableIndexOfStatistics +
                            "\n" + "You can create a box-and-whisker chart for this table!",
                    "New Column Statistics Table Created",
                    JOptionPane.INFORMATION_MESSAGE,
                    icon);
        }

        progressBar.setIndeterminate(false);
        progressBar.setValue(100);
        progressBarLabel.setText(String.format("Finished making statistics table."));
        progressBarLabel.setForeground(new Color(0, 150, 0)); // green

        enableButtons();
    }

    /**
     * The caller supplies the finished model; this method only assigns the next ThothN number and
     * the descriptive query text. With statDataColumnName mag, binDataColumnName ra and source
     * Thoth2, the query reads: Data source: computed binned statistics for column mag of Thoth2
     * (binned according to column ra).
     */
    public void makeBinnedStatisticsTable(QueryDatabase tableModelCopy, String statDataColumnName, String binDataColumnName) {
        tableIndex++;

        int tableIndexOfStatistics = tableModelForStatistics.getThothIndex();
        tableModelCopy.setThothIndex(tableIndex);
        String inputTable = "Thoth" + String.format("%d", tableIndexOfStatistics);
        String query = "Data source: computed binned statistics for column " + statDataColumnName
                + " of " + inputTable + " (binned according to column " + binDataColumnName + ")";
        finishMakingTable(tableModelCopy, query, inputTable);

        JOptionPane.showMessageDialog(this,
                "Created Thoth" + tableIndex + ", a new table of binned statistics for Thoth" + tableIndexOfStatistics +
                        "\n" + "You can create a box-and-whisker chart for this table!",
                "New Binned-Statistics Table Created",
                JOptionPane.INFORMATION_MESSAGE,
                icon);
    }

    /**
     * Same sequence as makeBinnedStatisticsTable, applied to a correlation model passed in by the
     * caller; the query text names the source table from tableModelForStatistics.
     */
    public void makeCorrelationTable(QueryDatabase tableModelCopy) {
        tableIndex++;

        int tableIndexOfStatistics = tableModelForStatistics.getThothIndex();
        tableModelCopy.setThothIndex(tableIndex);
        String inputTable = "Thoth" + String.format("%d", tableIndexOfStatistics);
        String query = "Data source: computed correlation table for " + inputTable;

        finishMakingTable(tableModelCopy, query, inputTable);

        JOptionPane.showMessageDialog(this,
                "Created Thoth" + tableIndex + ", a new table of column correlations for Thoth" + tableIndexOfStatistics +
                        "\n",
                "New Correlation Table Created",
                JOptionPane.INFORMATION_MESSAGE,
                icon);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JLabel getProgressBarLabel() {
        return progressBarLabel;
    }

    /**
     * Applies the connection at currentDatabaseIndex, which must be a valid position in the
     * connections list.
     */
    private void setCurrentDatabase() {
        Connection connection = connections.get(currentDatabaseIndex);
        setCurrentDatabase(connection);
    }

    /**
     * Overwrites whatever is in the query area with the connection's default query, updates the
     * moniker label and resets the bar.
     */
    private void setCurrentDatabase(Connection connection) {

        setDatabaseConnectionParameters(connection);
        queryArea.setText(defaultQuery);
        currentDatabaseMonikerLabel.setText(String.format("Conniker: %s", connectionMoniker));

        resetProgressBar();
    }

    public void resetProgressBar() {
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
        progressBarLabel.setText(String.format(progressBarLabelString));
        progressBarLabel.setForeground(new Color(200, 0, 0)); // red
    }


    /**
     * Disables eleven buttons; About & Help and Quit are not included, and the database drop-down
     * is not touched either.
     */
    public void disableButtons() {
        // disable all buttons in main panel while processing that takes a while is running
        selectButton.setEnabled(false);
        clearButton.setEnabled(false);
        submitButton.setEnabled(false);
        plotButton.setEnabled(false);
        statsButton.setEnabled(false);
        connectionsButton.setEnabled(false);
        importButton.setEnabled(false);
        exportButton.setEnabled(false);
        changeButton.setEnabled(false);
        clipboardButton.setEnabled(false);
        printButton.setEnabled(false);
    }

    /**
     * Re-enables the same eleven buttons, including Change Database, whatever the number of
     * connections.
     */
    public void enableButtons() {
        // re-enable all buttons in main panel after processing that took a while
        selectButton.setEnabled(true);
        clearButton.setEnabled(true);
        submitButton.setEnabled(true);
        plotButton.setEnabled(true);
        statsButton.setEnabled(true);
        connectionsButton.setEnabled(true);
        importButton.setEnabled(true);
        exportButton.setEnabled(true);
        changeButton.setEnabled(true);
        clipboardButton.setEnabled(true);
        printButton.setEnabled(true);
    }

    /**
     * Turns the Submit button's text red when focus is gained; losing focus changes nothing.
     */
    private class TextFieldFocusHandler implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {
            submitButton.setSubmitButtonTextRed();
        }
        @Override
        public void focusLost(FocusEvent e) {
        }
    }

    public JTextArea getQueryArea() {
        return queryArea;
    }

    /**
     * Returns the shared static Properties, which is null until a ThothPanel has been constructed.
     */
    public static Properties getProperties () {
        return properties;
    }

    // set values that are used here for tab in tabbed pane and active query choice in SELECT dialog...
    public void setIndicesOfQueryChoice (int tp, int qc) {
        indexOfQueryTabbedPane = tp;
        indexOfQueryChoice = qc;
    }

    /**
     * Runs whenever the selected outer tab changes, whether by a click, by setSelectedIndex or by
     * a tab removal. It sets currentTableIndex and refreshes the query area, row count, source
     * label and progress label from the model at that position, which relies on tableModels
     * staying in tab order.
     */
    private class ChangeHandler implements ChangeListener {
        // handle change of the selected table tab
        @Override
        public void stateChanged(ChangeEvent e) {
            System.out.printf("Starting Change Handler...\n");
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Get the source of the tabbed pane.
            JTabbedPane jTabbedPane = (JTabbedPane)e.getSource();
            // Get the index of the currently selected tab.
            currentTableIndex = jTabbedPane.getSelectedIndex();
            System.out.printf("Selected tab = %d\n", currentTableIndex);
            // The query area now shows the selected table's own query, replacing any unsubmitted
            // edit.
            QueryDatabase tableModel = tableModels.get(currentTableIndex);

            String query = tableModel.getQuery();
            queryArea.setText(query);

            int numberOfRows = tableModel.getRowCount();
            System.out.printf("numberOfRows = %d\n", numberOfRows);

            numberOfRowsReturnedLabel.setText(String.format("Number of rows returned = %d", numberOfRows));

            String tempConnectionMoniker = tableModel.getMoniker();
            String tempDatabaseUrl = tableModel.getDatabaseUrl();
            String labelString = "(" + tempDatabaseUrl + ")";
            sourceOfDatabaseQueryLabel.setText(String.format("Queried: %s %-59s", tempConnectionMoniker, labelString));
            // The label shows the table's ThothN number, not its tab position; after earlier tabs
            // are closed, the two differ.
            progressBarLabel.setText(String.format("Thoth%d table is displayed below.", tableModel.getThothIndex()));
            progressBarLabel.setForeground(new Color(0, 150, 0)); // green

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            System.out.printf("Done with Change Handler...\n");
        }
    }

    /**
     * Builds the Text view lazily. Only selecting index 1 does anything, and only when that
     * table's text is not made yet and no text-table worker is running. If one is running, the tab
     * keeps its current content until it is selected again after that worker finishes.
     */
    private class CellsOrTextChangeHandler implements ChangeListener {

        // handle change in the cells or text tabbed pane
        @Override
        public void stateChanged(ChangeEvent e) {
            System.out.printf("Starting Cells-Or-Text Change Handler...\n");

            // Get the source of the tabbed pane.
            JTabbedPane jTabbedPane = (JTabbedPane)e.getSource();
            // Get the index of the currently selected tab.
            int currentCellsOrTextTabbedPaneIndex = jTabbedPane.getSelectedIndex();
            System.out.printf("Selected tab (cells vs. text) = %d\n", currentCellsOrTextTabbedPaneIndex);
            if (currentCellsOrTextTabbedPaneIndex == 1) {
                // The inner pane that fired belongs to the selected outer tab, so
                // currentTableIndex locates its model.
                QueryDatabase tableModel = tableModels.get(currentTableIndex);
                // only do this processing if the text table doesn't exist yet and if the task isn't already running
                if (!(tableModel.isTextTableMade()) && resultTextTableTaskIsRunning == 0) {
                    // The text table is reached through the Text tab's scroll pane and its
                    // viewport view.
                    JScrollPane textTableScrollPane = (JScrollPane) jTabbedPane.getComponentAt(currentCellsOrTextTabbedPaneIndex);
                    JViewport viewport = textTableScrollPane.getViewport();
                    ResultTextTable resultTextTable = (ResultTextTable) viewport.getView();
                    executeResultTextTableTask(resultTextTable, tableModel);
                }
            }
            System.out.printf("Done with Cells-Or-Text Change Handler...\n");
        }
    }

    /**
     * Makes the bar lay itself out again and repaint after every value change.
     */
    private class ProgressBarChangeHandler implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            System.out.printf("Starting ProgressBarChangeHandler...\n");
            JProgressBar source  = (JProgressBar)e.getSource();
            int ivalue = source.getValue();
            System.out.printf("Progress-bar value = %d\n", ivalue);
            source.revalidate();
            source.repaint();
            System.out.printf("Done with ProgressBarChangeHandler...\n");
        }
    }

    // set the connections (passed in from Thoth controller class) in this object
    public void setConnections(List<Connection> c) {
        // Replaces the connections list and rebuilds the drop-down and the URL map; with at most
        // one connection both are left empty and Change Database is disabled. The current index is
        // then re-checked and the resulting connection applied, which also overwrites the query
        // area.
        connections = c;
        if (connections.size() <= 1) {
            changeButton.setEnabled(false);
            databaseSelectionComboBox.removeAllItems();
            mapColNameToCol.clear();
        } else {
            changeButton.setEnabled(true);
            // recreate the combo box menu
            databaseSelectionComboBox.removeAllItems();
            mapColNameToCol.clear();
            for (int i = 0; i < connections.size(); i++) {
                databaseSelectionComboBox.addItem(connections.get(i).getDatabaseUrl()); // item = JDBC URL string
                // associate connection index with drop-down menu selection
                mapColNameToCol.put(connections.get(i).getDatabaseUrl(), i);
            }
        }
        // With three connections, index 2 satisfies 2 >= 2 and becomes 0, while index 1 is kept;
        // with one connection, 0 >= 0, so the index is 0.
        if (currentDatabaseIndex >= connections.size()-1) {
            currentDatabaseIndex = 0;
        }
        setCurrentDatabase();
    }

    /**
     * Updates the index used for the fallback, import and statistics templates; the connections
     * list itself is set separately through setConnections.
     */
    public void setThothHiddenDatabaseIndex (int i) {
        thothHiddenDatabaseIndex = i;
    }

    /*
     * Invoked when task's progress property changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only progress events, produced by a worker's setProgress, move the bar; the state events
        // that SwingWorker also sends are ignored.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
        }
    }

    /**
     * The writing happens inside SqliteTableWriter's constructor; no reference to the writer is
     * kept.
     */
    private void makeSqliteDatabase(QueryDatabase tableModel) {
        System.out.printf("Adding new table to SQLite database...\n");
        SqliteTableWriter sqliteTableWriter = new SqliteTableWriter(this.properties, tableModel, this.thoth.getScratchDatabaseName());
        System.out.printf("Finished adding new table to SQLite database.\n");
    }

    /**
     * Shared tail for imported and computed tables. The query text and a moniker are stored on the
     * model: an input name of None gives moniker Custom Table with URL Thoth, and any other name
     * gives moniker File with that name as the URL. With rows, it appends the model, adds a
     * Cells/Text tab, selects it and writes the table to the scratch database; with no rows, it
     * gives the ThothN number back.
     */
    public void finishMakingTable(QueryDatabase tableModel, String query, String inputFullFilename) {

        tableModel.setQuery(query);
        // The databaseUrl field is saved here and written back after the new tab is added.
        String tempDatabaseUrl = databaseUrl;

        if (inputFullFilename.equals("None")) {
            tableModel.setMoniker("Custom Table");
            inputFullFilename = "Thoth";
        } else {
            tableModel.setMoniker("File");
        }
        tableModel.setDatabaseUrl(inputFullFilename);

        int numberOfRows = tableModel.getRowCount();
        // executeSubmit receives the row-count label to update; the source label is then set from
        // the model's moniker and URL.
        submitButton.executeSubmit(tableModel, numberOfRowsReturnedLabel);
        String labelString = "(" + tableModel.getDatabaseUrl() + ")";
        sourceOfDatabaseQueryLabel.setText(String.format("Queried: %s %-59s", tableModel.getMoniker(), labelString));
        System.out.printf("--finishMakingTable->tableIndex, numberOfRows = %d, %d\n", tableIndex, numberOfRows);
        if (numberOfRows > 0) {
            tableModels.add(tableModel);
            progressBarLabel.setText(String.format("Formatting table (may take several minutes); please wait... "));
            progressBarLabel.setForeground(new Color(200, 0, 0)); // red
            ResultTable resultTable = new ResultTable(tableModel);
            JScrollPane tableScrollPane = new JScrollPane(resultTable);
            tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            System.out.printf("Creating resultTextTable object...\n");
            ResultTextTable resultTextTable = new ResultTextTable(tableModel);
            System.out.printf("Returned from creating resultTextTable object (asdf)...\n");
            // The automatic text build starts only for at most 999999 rows and only when no other
            // text build is running; otherwise the Text tab is converted on demand.
            if (numberOfRows <= MAXNUMBEROFROWSFORAUTOTEXTTABLE && resultTextTableTaskIsRunning == 0) {
                executeResultTextTableTask(resultTextTable, tableModel);
                System.out.printf("Finished launching background-task executeResultTextTableTask...\n");
            }
            if (resultTextTable == null) {
                System.out.printf("Object resultTextTable is null...\n");
            } else {
                System.out.printf("Object resultTextTable is not null...\n");
            }
            JScrollPane textTableScrollPane = new JScrollPane(resultTextTable);
            textTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            textTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            JTabbedPane tabbedPaneTable = new JTabbedPane();
            tabbedPaneTable.add("Cells", tableScrollPane);
            tabbedPaneTable.add("Text", textTableScrollPane);
            CellsOrTextChangeHandler cellsOrTextChangeHandler = new CellsOrTextChangeHandler();
            tabbedPaneTable.addChangeListener(cellsOrTextChangeHandler);
            tabbedPaneTable.setOpaque(false);
            tabbedPane.add(tabbedPaneTable);
            tabbedPane.setTabComponentAt(
                    tabbedPane.indexOfComponent(tabbedPaneTable),
                    getTitlePanel(tabbedPane, tabbedPaneTable, "Thoth" + String.format("%d",tableIndex)));
            // tableModels and the outer pane each gained one entry at the end, so size minus 1 is
            // the new tab; selecting it runs ChangeHandler, which updates currentTableIndex and
            // the labels.
            tabbedPane.setSelectedIndex(tableModels.size()-1);
            // restore database URL saved at the top of this method
            databaseUrl = tempDatabaseUrl;
            System.out.printf("--finishMakingTable->databaseUrl = %s\n", databaseUrl);
            progressBarLabel.setText(String.format("Creating SQLite database table (may take several minutes); please wait... "));
            progressBarLabel.setForeground(new Color(200, 0, 0)); // red
            // The scratch database write happens last, after the tab is visible.
            makeSqliteDatabase(tableModel);
            progressBarLabel.setText(String.format("Finished importing table. "));
            progressBarLabel.setForeground(new Color(0, 150, 0)); // green
        } else {
            if (tableIndex > 0) {
                decrementTableIndex();
            }
        }
    }

    /**
     * Lowers the counter by one and prints the new value; the callers in this class call it only
     * while tableIndex is above 0.
     */
    public void decrementTableIndex() {
        tableIndex--;
        System.out.printf("--->Decremented tableIndex = %d\n", tableIndex);
    }

    /**
     * Builds a tab header with the title label and a 17-pixel close button whose icon is
     * deleteButton.gif in resourcesDir; the icon path is logged on every call. The header keeps a
     * reference to its own inner pane, so the click handler looks up the tab's current position at
     * click time, which stays correct after other tabs have been removed.
     */
    private JPanel getTitlePanel(final JTabbedPane tabbedPane, final JTabbedPane tabbedCellTextPane, String title) {
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.setOpaque(false);
        JLabel titleLbl = new JLabel(title);
        titleLbl.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        titlePanel.add(titleLbl);
        String file = resourcesDir + slash + "deleteButton.gif";
        String message = String.format("Delete-button image file = %s", file);
        System.out.printf("%s\n", message);
        try {
            writeToLogFile(logFilePath, message + NEW_LINE);
        } catch (IOException ioe) {
            System.out.println("---------->IOException: " + ioe.getMessage());
            System.out.println("IOException thrown by function writeToLogFile...");
        }
        javax.swing.ImageIcon imageIcon = new ImageIcon(file);
        JButton button = new JButton(imageIcon);
        int size = 17; // size is specified in pixels
        button.setPreferredSize(new Dimension(size, size));
        button.setToolTipText("Close this tab and remove the table from the scratch database.");
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.setBorder(BorderFactory.createEtchedBorder());
        button.setBorderPainted(false);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A close request is ignored while only one table remains.
                if (tableModels.size() > 1) { // the last remaining table cannot be removed
                    int indexToBeRemoved = tabbedPane.indexOfComponent(tabbedCellTextPane);
                    System.out.printf("Index of tabbed component to be removed = %d\n", indexToBeRemoved);
                    QueryDatabase tableModel = tableModels.get(indexToBeRemoved);
                    int indexOfThothTableToBeRemoved = tableModel.getThothIndex();
                    new JOptionPane();
                    // use Object-type buttons to conform with set up of input to JOptionPane dialog
                    Object[] questionDialogButtons = {"Yes", "No"};
                    // The buttons are passed as options, so the answer is their index: 0 for Yes,
                    // 1 for No, and -1 when the dialog is closed. No is the default, and only 0
                    // removes the table.
                    int ans = JOptionPane.showOptionDialog(thoth.getFrame(), "Are you sure you want to remove table Thoth"
                            + indexOfThothTableToBeRemoved + "?", "Remove Thoth Table",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                            questionDialogButtons, questionDialogButtons[1]);
                    if (ans == 0) {
                        // delete instance of object in table models
                        tableModels.remove(indexToBeRemoved);
                        // delete table from the scratch database
                        SqliteTableWriter sqliteTableWriter = new SqliteTableWriter(properties, indexOfThothTableToBeRemoved, thoth.getScratchDatabaseName());
                        // The model was removed before the tab, so when removing the tab fires
                        // ChangeHandler, that handler reads tableModels at the new positions.
                        // setCurrentDatabase here replaces the query area with the current
                        // connection's default query.
                        setCurrentDatabase();
                        submitButton.setSubmitButtonTextRed();
                        // remove the tab from the tabbed pane
                        tabbedPane.remove(tabbedCellTextPane);
                    }
                }
            }
        });
        titlePanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
        titlePanel.add(button);
        return titlePanel;
    }

    /**
     * Records the table from which the statistics, binned-statistics and correlation tables are
     * computed and named.
     */
    public void setTableModelForStatistics(QueryDatabase tm) {
        tableModelForStatistics = tm;
    }

    public ImageIcon getThothIcon() {
        return icon;
    }

    /**
     * The placeholder text is shown in the Text tab while the worker converts the model. A new
     * worker is created on every call, since a SwingWorker runs only once, and the field keeps
     * only the latest.
     */
    private void executeResultTextTableTask(ResultTextTable rtt, QueryDatabase tm) {
        ResultTextTable resultTextTable = rtt;
        QueryDatabase tableModel = tm;

        resultTextTable.setText("Creating text table now; please wait...");
        resultTextTableTask = new ResultTextTableTask(resultTextTable, tableModel);
        resultTextTableTask.addPropertyChangeListener(this);
        resultTextTableTask.execute();
    }

    /**
     * Puts the full current text of the given text table on the system clipboard with no ownership
     * callback, then shows a green confirmation naming ThothN.
     */
    private void clipboardTable(int tblIdx, ResultTextTable resultTextTable){
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection strSel = new StringSelection(resultTextTable.getText()); // Wrap the text in a StringSelection
        clipboard.setContents(strSel, null); // Transfer content to clipboard
        copyToClipboardMessageLabel.setText(String.format("Thoth%d table copied to clipboard.", tblIdx));
        copyToClipboardMessageLabel.setForeground(new Color(0, 150, 0)); // green
    }

    /**
     * Runs on the worker thread. The failure flag is cleared first and set only when conversion
     * runs out of memory, so ResultTextTableTask.done can leave the table marked as not made and a
     * later Text-tab selection tries again.
     */
    private void performResultTextTableTask(ResultTextTable rtt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        System.out.printf("Start creating resultTextTable object as a background task...\n");
        ResultTextTable resultTextTable = rtt;
        resultTextTableConversionFailed = false;
        try {
            resultTextTable.convertTableModelToText("performResultTextTableTask");
        } catch (OutOfMemoryError e) {
            resultTextTableConversionFailed = true;
            System.out.println("Exception caught in function resultTextTable.convertTableModelToText: " + e.getMessage());
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Worker for one text-table conversion; resultTextTableTaskIsRunning is 1 while its
     * doInBackground runs and is cleared in done.
     */
    private class ResultTextTableTask extends SwingWorker<Void, Void> {
        private ResultTextTable resultTextTable;
        private QueryDatabase tableModel;

        public ResultTextTableTask(ResultTextTable rtt, QueryDatabase tm) {
            resultTextTable = rtt;
            tableModel = tm;
        }

        @Override
        public Void doInBackground() {
            resultTextTableTaskIsRunning = 1;
            performResultTextTableTask(resultTextTable);
            return null;
        }

        // Executed on the event dispatch thread.
        @Override
        public void done() {
            // The made flag follows the conversion outcome, so after an out-of-memory failure the
            // table can be converted again.
            resultTextTableTaskIsRunning = 0;
            tableModel.setTextTableMade(!resultTextTableConversionFailed);
            Toolkit.getDefaultToolkit().beep();
            System.out.printf("Finished creating resultTextTable object.\n");
            enableButtons();
            progressBar.setIndeterminate(false);
            progressBar.setValue(100);
            progressBarLabel.setText(String.format("Finished making ResultTextTable object."));
            progressBarLabel.setForeground(new Color(0, 150, 0)); // green
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Same progress wrapper as in the FITS worker.
         */
        public void setTaskProgress(int progress) {
            setProgress(progress);
        }
    }

    /**
     * The text table is taken from tab 1 ("Text") of the selected outer tab. If no conversion was
     * done before, it is converted here, synchronously on the worker thread; while another build
     * is running, a separate copy is converted for the clipboard instead.
     */
    private void performClipboardTask() {
        // Runs on the ClipboardTask worker thread. If the text is not made and no build is
        // running, the tab's own table is converted and marked made. If the text is not made while
        // a build runs, a separate copy is converted and the mark is left unchanged. If the text
        // is already made, the tab's existing text is copied as it is.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        System.out.printf("Start putting table on system clipboad as a background task...\n");

        // get the text table of the currently selected tab
        JTabbedPane tabbedPaneTable = (JTabbedPane) tabbedPane.getComponentAt(tabbedPane.getSelectedIndex());
        JScrollPane textTableScrollPane = (JScrollPane) tabbedPaneTable.getComponentAt(1);
        JViewport viewport = textTableScrollPane.getViewport();
        ResultTextTable resultTextTable = (ResultTextTable) viewport.getView();
        // Both the model and the text table come from the selected outer tab, since
        // currentTableIndex follows the selection.
        QueryDatabase tableModel = tableModels.get(currentTableIndex);

        // create the text table only if it has not been made yet
        if (!(tableModel.isTextTableMade()) && resultTextTableTaskIsRunning == 0) {
            resultTextTable.convertTableModelToText("performClipboardTask");
            tableModel.setTextTableMade(true);
        } else if (!(tableModel.isTextTableMade())) {
            resultTextTable = new ResultTextTable(tableModel);
            resultTextTable.convertTableModelToText("performClipboardTask");
        }

        // The clipboard message names the table by its ThothN number.
        int thothIndex = tableModel.getThothIndex();
        clipboardTable(thothIndex, resultTextTable);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Worker that copies the selected table as text to the system clipboard, whatever its size.
     */
    private class ClipboardTask extends SwingWorker<Void, Void> {

        @Override
        public Void doInBackground() {
            performClipboardTask();
            return null;
        }

        // Executed on the event dispatch thread.
        @Override
        public void done() {
            Toolkit.getDefaultToolkit().beep();
            enableButtons();
            progressBar.setIndeterminate(false);
            progressBar.setValue(100);
            progressBarLabel.setText(String.format("Finished copying table to the system clipboard."));
            progressBarLabel.setForeground(new Color(0, 150, 0)); // green
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Same progress wrapper as in the other workers.
         */
        public void setTaskProgress(int progress) {
            setProgress(progress);
        }
    }

    /**
     * Runs on the Task worker thread. tableIndex is raised first so the new model carries the next
     * ThothN number; the query text comes from the query area and the connection from the fields
     * last applied by setDatabaseConnectionParameters. A result with rows gets a tab, a possible
     * text build, a possible clipboard copy and a scratch-database table; zero rows or a
     * SQLException give the number back.
     */
    private void performTask() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        tableIndex++;

        try {
            // Make a table model and a Thoth table out of the query results
            String query = queryArea.getText();
            QueryDatabase tableModel = new QueryDatabase(
                    connectionMoniker,
                    jdbcDriver,
                    databaseUrl,
                    userName,
                    password,
                    query,
                    tableIndex,
                    this.thoth.getAddRowNumberColumnFlag());

            int numberOfRows = tableModel.getRowCount();
            System.out.printf("->tableIndex, numberOfRows = %d, %d\n", tableIndex, numberOfRows);
            // executeSubmit and the source label are updated for every successful query, including
            // one that returns zero rows.
            submitButton.executeSubmit(tableModel, numberOfRowsReturnedLabel);
            String labelString = "(" + databaseUrl + ")";
            sourceOfDatabaseQueryLabel.setText(String.format("Queried: %s %-59s", connectionMoniker, labelString));

            if (numberOfRows > 0) {
                // Appending to the end of tableModels matches appending the tab below, which keeps
                // positions aligned.
                tableModels.add(tableModels.size(), tableModel);
                System.out.printf("Added table model to list: size = %d\n", tableModels.size());
                progressBarLabel.setText(String.format("Formatting table (may take several minutes); please wait... "));
                progressBarLabel.setForeground(new Color(200, 0, 0)); // red
                ResultTable resultTable = new ResultTable(tableModel);
                JScrollPane tableScrollPane = new JScrollPane(resultTable);
                tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                ResultTextTable resultTextTable = new ResultTextTable(tableModel);
                // Same gate as in finishMakingTable: at most 999999 rows and no text build already
                // running.
                if (numberOfRows <= MAXNUMBEROFROWSFORAUTOTEXTTABLE && resultTextTableTaskIsRunning == 0) {
                    executeResultTextTableTask(resultTextTable, tableModel);
                }

                // clipboard stuff -- start
                // The text table above is still being built in the background, so the clipboard
                // copy is made from the model.
                possiblyClipboardTable(tableIndex, numberOfRows, tableModel);
                // clipboard stuff -- end

                JScrollPane textTableScrollPane = new JScrollPane(resultTextTable);
                textTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                textTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                JTabbedPane tabbedPaneTable = new JTabbedPane();
                tabbedPaneTable.add("Cells", tableScrollPane);
                tabbedPaneTable.add("Text", textTableScrollPane);
                CellsOrTextChangeHandler cellsOrTextChangeHandler = new CellsOrTextChangeHandler();
                tabbedPaneTable.addChangeListener(cellsOrTextChangeHandler);
                tabbedPaneTable.setOpaque(false);
                tabbedPane.add(tabbedPaneTable);
                tabbedPane.setTabComponentAt(
                        tabbedPane.indexOfComponent(tabbedPaneTable),
                        getTitlePanel(tabbedPane, tabbedPaneTable, "Thoth" + String.format("%d",tableIndex)));
                System.out.printf("Setting tabbed-pane index to %d\n", tableModels.size()-1);
                // Selecting the new last tab runs ChangeHandler, which sets currentTableIndex to
                // it and refreshes the labels.
                tabbedPane.setSelectedIndex(tableModels.size()-1);
                System.out.printf("Done setting tabbed-pane index...\n");

                // put created table in the SQLite scratch database
                System.out.printf("Making entry in hidden database...\n");
                progressBarLabel.setText(String.format("Creating SQLite database table (may take several minutes); please wait... "));
                progressBarLabel.setForeground(new Color(200, 0, 0)); // red
                // The scratch database table is written after the tab is shown.
                makeSqliteDatabase(tableModel);
            } else {
                if (tableIndex > 0) {
                    decrementTableIndex();
                }
            }
        } catch (SQLException ex) {
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());

            new JOptionPane();
            JOptionPane.showMessageDialog(this,
                    "A SQL exception has occurred: \n" + "SQLException: " + ex.getMessage() + "\nSQLState: " + ex.getSQLState()
                            + "\nVendorError: " + ex.getErrorCode() + "\n\n\n",
                    "Message",
                    JOptionPane.ERROR_MESSAGE,
                    icon);

            // A failed query gives back the number reserved at the start of the method.
            if (tableIndex > 0) {
                decrementTableIndex();
            }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    // SwingWorker for submitting a database query
    private class Task extends SwingWorker<Void, Void> {

        @Override
        public Void doInBackground() {
            // The whole query, including tab creation, runs in performTask on the worker thread.
            performTask();
            return null;
        }

        // Executed on the event dispatch thread.
        @Override
        public void done() {
            // done runs after performTask returns, whether or not it produced a table, and
            // restores the buttons and a finished bar.
            Toolkit.getDefaultToolkit().beep();

            enableButtons();

            progressBar.setIndeterminate(false);
            progressBar.setValue(100);
            progressBarLabel.setText(String.format("Database query finished."));
            progressBarLabel.setForeground(new Color(0, 150, 0)); // green
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Same progress wrapper as in the other workers.
         */
        public void setTaskProgress(int progress) {
            setProgress(progress);
        }
    }

    /**
     * Builds and converts its own ResultTextTable from the model, so the copy does not depend on
     * the tab's text table, which may still be converting in the background. For 4000 rows the
     * text is copied; for 6000 rows with tblIdx 7, the label turns red and reads Thoth7 table NOT
     * copied to clipboard (number of rows > 5000).
     */
    private void possiblyClipboardTable(int tblIdx, int numberOfRows, QueryDatabase tableModel) {
        if (numberOfRows <= MAXNUMBEROFROWSFORAUTOCLIPBOARDING) {
            ResultTextTable resultTextTable = new ResultTextTable(tableModel);
            resultTextTable.convertTableModelToText("possiblyClipboardTable");
            clipboardTable(tblIdx, resultTextTable);
        } else {
            copyToClipboardMessageLabel.setText(String.format("Thoth%d table NOT copied to clipboard (number of rows > %d).",
                    tblIdx, MAXNUMBEROFROWSFORAUTOCLIPBOARDING));
            copyToClipboardMessageLabel.setForeground(new Color(200, 0, 0)); // red
        }
    }

    /**
     * Variant that copies the given text table as it is, without converting it, so the caller must
     * pass one whose text is already built; the same 5000-row limit applies.
     */
    private void possiblyClipboardTable(int tblIdx, int numberOfRows, ResultTextTable resultTextTable) {
        if (numberOfRows <= MAXNUMBEROFROWSFORAUTOCLIPBOARDING) {
            clipboardTable(tblIdx, resultTextTable);
        } else {
            copyToClipboardMessageLabel.setText(String.format("Thoth%d table NOT copied to clipboard (number of rows > %d).",
                    tblIdx, MAXNUMBEROFROWSFORAUTOCLIPBOARDING));
            copyToClipboardMessageLabel.setForeground(new Color(200, 0, 0)); // red
        }
    }

}
