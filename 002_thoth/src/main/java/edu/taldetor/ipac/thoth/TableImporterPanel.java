package edu.taldetor.ipac.thoth;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jregex.Pattern;

/**
 * Dialog that imports a table into Thoth. The user picks a format, then a file; TableImporter fills
 * the table model handed over by ThothPanel.importCurrentTable, and the new table is shown through
 * ThothPanel.finishMakingTable. The last two choices open CustomTablePanel or FitsImageTablePanel,
 * which finish the import themselves.
 */
public class TableImporterPanel extends JPanel implements ActionListener {

    private static final String ipacTableString           = "IpacTable";
    private static final String fitsTableString           = "FitsTable";
    private static final String databaseLoadFileString    = "loadFilePostgreSQL";
    private static final String databaseQueryFileString   = "queryFilePostgreSQL";
    private static final String fitsImageString           = "FitsImage";
    private static final String customTableString         = "CustomTable";

    /**
     * TableImporter.readFile splits the header with the jregex pattern and the data rows with the
     * pattern's text as a String.split expression, so each separator must mean the same in both
     * syntaxes. Blanks are taken in runs, so aligned columns also read; the pipe is escaped.
     */
    private static final Pattern delimiter1     = new Pattern("\\s+");
    private static final Pattern delimiter2     = new Pattern("\t");
    private static final Pattern delimiter3     = new Pattern(",");
    private static final Pattern delimiter4     = new Pattern(":");
    private static final Pattern delimiter5     = new Pattern(";");
    private static final Pattern delimiter6     = new Pattern("\\|");
    /**
     * Patterns 7 to 12 are not column separators. As in TableExporterPanel, their source text is a
     * format name that actionPerformed reads back to pick the parser or the window to open.
     */
    private static final Pattern delimiter7     = new Pattern(ipacTableString);
    private static final Pattern delimiter8     = new Pattern(fitsTableString);
    private static final Pattern delimiter9     = new Pattern(databaseLoadFileString);
    private static final Pattern delimiter10    = new Pattern(databaseQueryFileString);
    private static final Pattern delimiter11    = new Pattern(fitsImageString);
    private static final Pattern delimiter12    = new Pattern(customTableString);

    private static final String radio1String       = "Space-Delimited Table in Plain-Text File";
    private static final String radio2String       = "Tab-Delimited Table in Plain-Text File";
    private static final String radio3String       = "Comma-Delimited Table in Plain-Text File";
    private static final String radio4String       = "Colon-Delimited Table in Plain-Text File";
    private static final String radio5String       = "Semicolon-Delimited Table in Plain-Text File";
    private static final String radio6String       = "Pipe-Delimited Table in Plain-Text File";
    private static final String radio7String       = "IPAC Table in Plain-Text File";
    private static final String radio8String       = "FITS ASCII-Table or Binary-Table File";
    private static final String radio9String       = "PostgreSQL Load File";
    private static final String radio10String      = "PostgreSQL Query File";
    private static final String radio11String      = "FITS Image File";
    private static final String radio12String      = "Custom Table from Excel Formulas";

    /**
     * Radio button i selects delimiters[i].
     */
    private static final String[] radioStrings = {radio1String, radio2String, radio3String, radio4String,
            radio5String, radio6String, radio7String, radio8String, radio9String, radio10String, radio11String,
            radio12String};
    private static final Pattern[] delimiters = {delimiter1, delimiter2, delimiter3, delimiter4, delimiter5,
            delimiter6, delimiter7, delimiter8, delimiter9, delimiter10, delimiter11, delimiter12};

    /**
     * The skeleton model built by ThothPanel.importCurrentTable; the parsers fill it in place.
     */
    private QueryDatabase tableModel;

    private JButton chooseButton;

    private JFrame frame;

    /**
     * Must agree with the radio button selected by default; delimiter1 pairs with radio1.
     */
    private Pattern delimiter = delimiter1;

    /**
     * The custom-table or FITS-image window opened from here, if any. At most one is open.
     */
    private JFrame subFrame = null;

    private Properties properties;
    private ImageIcon icon;

    private Thoth thoth;
    private ThothPanel thothPanel;

    /**
     * TableImporterPanel constructor.
     *
     * @param thothInstance - Instance of main class.
     * @param queryDatabase - Table model to be filled from the imported file.
     */
    public TableImporterPanel(Thoth thothInstance, QueryDatabase queryDatabase) {
        thoth = thothInstance;
        thothPanel = thoth.getThothPanel();
        tableModel = queryDatabase;
        properties = Thoth.getProperties();
        icon = thoth.getImageIcon();

        // One row per format, as in TableExporterPanel.
        JPanel delimiterPanel = new JPanel();
        GridLayout delimiterPanelLayout = new GridLayout(12, 1, 10, 10);
        delimiterPanel.setLayout(delimiterPanelLayout);

        ButtonGroup radioGroup = new ButtonGroup();
        for (int i = 0; i < radioStrings.length; i++) {
            JRadioButton radio = new JRadioButton(radioStrings[i]);
            radio.getAccessibleContext().setAccessibleDescription("radioButton" + (i + 1));
            // The action command is the label constant, which actionPerformed compares against.
            radio.setActionCommand(radioStrings[i]);
            radio.addActionListener(this);
            // Select (check) the first radio button as the default
            radio.setSelected(i == 0);
            radioGroup.add(radio);
            delimiterPanel.add(radio);
            if (radioStrings[i].equals(radio8String)) {
                radio.setToolTipText("A file whose name contains \"kplr\" or \"ktwo\" is read as Kepler/K2 data " +
                        "and its images are also shown in a movie viewer.");
            }
        }

        JPanel buttonPanel = new JPanel();
        GridLayout buttonPanelLayout = new GridLayout(1, 2, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);

        // Add the 'cancel' and 'choose' buttons.
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        chooseButton = new JButton("Choose File");
        chooseButton.setToolTipText("Select a file holding a table in the format selected above " +
                "(the last two choices open their own window).");
        chooseButton.setActionCommand("choose");
        chooseButton.addActionListener(this);
        buttonPanel.add(chooseButton);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 10;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(delimiterPanel, c);
        this.add(delimiterPanel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 10;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        this.add(buttonPanel);

        frame = new JFrame("Table Importer");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        for (int i = 0; i < radioStrings.length; i++) {
            if (command.equals(radioStrings[i])) {
                delimiter = delimiters[i];
                return;
            }
        }

        if (command.equals("cancel")) {
            cancelImport();
        } else if (command.equals("choose")) {
            String delimiterString = delimiter.toString();
            if (delimiterString.equals(fitsImageString)) {
                disposeSubFrame();
                FitsImageTablePanel fitsImageTablePanel = new FitsImageTablePanel(this, thoth, tableModel);
                fitsImageTablePanel.createAndShowGUI();
                subFrame = fitsImageTablePanel.getFrame();
            } else if (delimiterString.equals(customTableString)) {
                disposeSubFrame();
                CustomTablePanel customTablePanel = new CustomTablePanel(this, thoth, tableModel);
                customTablePanel.createAndShowGUI();
                subFrame = customTablePanel.getFrame();
            } else {
                String inputFullFilename = chooseInputTableFile();
                // A cancelled file chooser leaves this window open for another choice.
                if (inputFullFilename != null) {
                    importTableFile(inputFullFilename);
                }
            }
        }
    }

    /**
     * Runs the parser that matches the selected format. On success the table goes to ThothPanel and
     * this window closes; otherwise the user is told and may choose again.
     */
    private void importTableFile(String inputFullFilename) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        TableImporter tableImporter = new TableImporter(thoth, tableModel);
        tableImporter.setInputFullFilename(inputFullFilename);
        tableImporter.setDelimiter(delimiter);
        String delimiterString = delimiter.toString();
        if (delimiterString.equals(ipacTableString)) {
            tableImporter.parseIpacTableFile();
        } else if (delimiterString.equals(fitsTableString)) {
            tableImporter.parseFitsTableFile();
        } else if (delimiterString.equals(databaseLoadFileString)) {
            tableImporter.parseDatabaseLoadFile();
        } else if (delimiterString.equals(databaseQueryFileString)) {
            tableImporter.parseDatabaseQueryFile();
        } else {
            tableImporter.parseTableFile();
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // The parsers clear the file name when the file cannot be read or holds no data rows.
        if (tableImporter.getInputFullFilename() != null && tableImporter.getRowCount() > 0) {
            String query = "Data source: table from file " + inputFullFilename;
            thothPanel.finishMakingTable(tableModel, query, inputFullFilename);
            closeFrame();
        } else {
            JOptionPane.showMessageDialog(this,
                    "No table was imported from file " + inputFullFilename + ".\n" +
                            "Check that the file exists and is in the selected format.\n\n\n",
                    "Error", JOptionPane.ERROR_MESSAGE, icon);
        }
    }

    /**
     * Opens a file chooser in the working directory and remembers the directory chosen.
     *
     * @return The full path of the chosen file, or null if cancelled.
     */
    private String chooseInputTableFile() {
        String lastDir = properties.getProperty("workingDir");
        if (lastDir == null) {
            lastDir = properties.getProperty("homeDir");
        }
        JFileChooser chooser = new JFileChooser(new File(lastDir));
        chooser.setDialogTitle("Choose Input Filename for Table Import");
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            properties.setProperty("workingDir", chooser.getCurrentDirectory().toString());
            return chooser.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Gives back the Thoth number taken by ThothPanel.importCurrentTable and restores the main
     * panel, as CustomTablePanel does on close.
     */
    private void cancelImport() {
        disposeSubFrame();
        thothPanel.decrementTableIndex();
        closeFrame();
    }

    private void closeFrame() {
        frame.setVisible(false);
        frame.dispose();
        thothPanel.resetProgressBar();
        thothPanel.enableButtons();
    }

    private void disposeSubFrame() {
        if (subFrame != null) {
            subFrame.setVisible(false);
            subFrame.dispose();
            subFrame = null;
        }
    }

    /**
     * Create the GUI and show it.
     */
    public void createAndShowGUI() {
        // Closing the window by its title bar cancels the import, so the main panel's buttons come
        // back.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelImport();
            }
        });

        JComponent newContentPane = this;
        newContentPane.setOpaque(true);
        frame.setContentPane(newContentPane);

        frame.pack();
        frame.setSize(400, 460);

        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);
        // Set after the frame is shown, so pressing Enter in the dialog triggers Choose File.
        frame.getRootPane().setDefaultButton(chooseButton);
        chooseButton.requestFocus();
    }

    /**
     * Get the TableImporterPanel's Frame.
     *
     * @return JFrame object containing the TableImporter panel.
     */
    public JFrame getFrame() {
        return frame;
    }

}
