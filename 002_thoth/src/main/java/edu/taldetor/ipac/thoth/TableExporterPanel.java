/*
 * Shows a Swing window where the user picks one of twelve export formats with radio buttons and
 * then a destination file for the rows of a QueryDatabase table model. The chosen format is held
 * in one field, a jregex Pattern: six of the patterns are separator characters for plain-text
 * tables, and six are format names that select a dedicated writer. The constructor builds the
 * panel, the frame and a TableExporter bound to the model, but createAndShowGUI must be called to
 * display them. In actionPerformed, radio clicks only update the stored pattern. The choose button
 * seeds the exporter's directory from the properties, asks it for an output file, calls the
 * matching writer and closes the frame; cancel closes the frame without writing.
 */
package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jregex.Pattern;

public class TableExporterPanel extends JPanel implements ActionListener {

	/**
	 * These names are both the sources of delimiter7 to delimiter12 and the keys that
	 * actionPerformed compares against when it picks a writer, so each name must stay identical in
	 * both roles.
	 */
	private static final String ipacTableString           = "IpacTable";
	private static final String fitsAsciiTableString      = "FitsAsciiTable";
	private static final String fitsBinaryTableString     = "FitsBinaryTable";
	private static final String databaseLoadFileString    = "loadFilePostgreSQL";
	private static final String databaseQueryFileString   = "queryFilePostgreSQL";
	private static final String fitsImageString           = "FitsImage";

	/**
	 * The first six patterns are the separator characters passed to the exporter for plain-text
	 * tables. The rest carry a format name rather than a separator, and their text decides which
	 * writer runs.
	 */
	private static final Pattern delimiter1     = new Pattern(" ");
	private static final Pattern delimiter2     = new Pattern("\t");
	private static final Pattern delimiter3     = new Pattern(",");
	private static final Pattern delimiter4     = new Pattern(":");
	private static final Pattern delimiter5     = new Pattern(";");
	private static final Pattern delimiter6     = new Pattern("|");
	private static final Pattern delimiter7     = new Pattern(ipacTableString);
	private static final Pattern delimiter8     = new Pattern(fitsAsciiTableString);
	private static final Pattern delimiter9     = new Pattern(fitsBinaryTableString);
	private static final Pattern delimiter10    = new Pattern(databaseLoadFileString);
	private static final Pattern delimiter11    = new Pattern(databaseQueryFileString);
	private static final Pattern delimiter12    = new Pattern(fitsImageString);

	/**
	 * Each label is also set as its button's action command, so actionPerformed identifies a click
	 * by exact equality with these constants.
	 */
	private static final String radio1String       = "Space-Delimited Table in Plain-Text File";
	private static final String radio2String       = "Tab-Delimited Table in Plain-Text File";
	private static final String radio3String       = "Comma-Delimited Table in Plain-Text File";
	private static final String radio4String       = "Colon-Delimited Table in Plain-Text File";
	private static final String radio5String       = "Semicolon-Delimited Table in Plain-Text File";
	private static final String radio6String       = "Pipe-Delimited Table in Plain-Text File";
	private static final String radio7String       = "IPAC Table in Plain-Text File";
	private static final String radio8String       = "FITS ASCII-Table File";
	private static final String radio9String       = "FITS Binary-Table File";
	private static final String radio10String      = "PostgreSQL Load File";
	private static final String radio11String      = "PostgreSQL Query File";
	private static final String radio12String      = "FITS Image File";

	private QueryDatabase tableModel;

	private JButton chooseButton;

	private JFrame frame;

	/**
	 * Starts as delimiter1 to match radio1, which is selected by default, so pressing choose
	 * without touching the radio buttons exports a space-delimited table.
	 */
	private Pattern delimiter = delimiter1;

	private TableExporter tableExporter;
	private Properties properties;

	private Thoth thoth;
	private ThothPanel thothPanel;

	/**
	 * TableExporterPanel constructor.
	 * 
	 * @param thothInstance - Instance of main class.
	 * @param queryDatabase - Table model holding the data to export.
	 */
	public TableExporterPanel(Thoth thothInstance, QueryDatabase queryDatabase) {
		thoth = thothInstance;
		// The main panel is kept so createAndShowGUI can place this frame relative to it on
		// screen.
		thothPanel = thoth.getThothPanel();
		tableModel = queryDatabase;
		// This is the same reference as tableModel, not a copy, so the exporter and this panel
		// share one model object.
		QueryDatabase tableModelCopy = tableModel;
		tableExporter = new TableExporter(thoth, tableModelCopy);
		// Kept for reading workingDir and homeDir at the moment the user presses choose.
		properties = Thoth.getProperties();

		// Create a panel that uses GridLayout with 12 rows, 1 column, 10-pixel
		// horizontal gaps, and 10-pixel vertical padding.
		JPanel delimiterPanel = new JPanel();
		// The row count matches the twelve radio buttons; with rows fixed at 12, a thirteenth
		// button would make GridLayout add a second column.
		GridLayout delimiterPanelLayout = new GridLayout(12, 1, 10, 10);
		delimiterPanel.setLayout(delimiterPanelLayout);

		// Create the radio buttons.
		JRadioButton radio1 = new JRadioButton(radio1String);
		// Each button gets a distinct accessible description, giving it a stable identity apart
		// from its visible label.
		radio1.getAccessibleContext().setAccessibleDescription("radioButton1");
		radio1.setActionCommand(radio1String);
		radio1.addActionListener(this);
		JRadioButton radio2 = new JRadioButton(radio2String);
		radio2.getAccessibleContext().setAccessibleDescription("radioButton2");
		radio2.setActionCommand(radio2String);
		radio2.addActionListener(this);
		JRadioButton radio3 = new JRadioButton(radio3String);
		radio3.getAccessibleContext().setAccessibleDescription("radioButton3");
		radio3.setActionCommand(radio3String);
		radio3.addActionListener(this);
		JRadioButton radio4 = new JRadioButton(radio4String);
		radio4.getAccessibleContext().setAccessibleDescription("radioButton4");
		radio4.setActionCommand(radio4String);
		radio4.addActionListener(this);
		JRadioButton radio5 = new JRadioButton(radio5String);
		radio5.getAccessibleContext().setAccessibleDescription("radioButton5");
		radio5.setActionCommand(radio5String);
		radio5.addActionListener(this);
		JRadioButton radio6 = new JRadioButton(radio6String);
		radio6.getAccessibleContext().setAccessibleDescription("radioButton6");
		radio6.setActionCommand(radio6String);
		radio6.addActionListener(this);
		JRadioButton radio7 = new JRadioButton(radio7String);
		radio7.getAccessibleContext().setAccessibleDescription("radioButton7");
		radio7.setActionCommand(radio7String);
		radio7.addActionListener(this);
		JRadioButton radio8 = new JRadioButton(radio8String);
		radio8.getAccessibleContext().setAccessibleDescription("radioButton8");
		radio8.setActionCommand(radio8String);
		radio8.addActionListener(this);
		JRadioButton radio9 = new JRadioButton(radio9String);
		radio9.getAccessibleContext().setAccessibleDescription("radioButton9");
		radio9.setActionCommand(radio9String);
		radio9.addActionListener(this);
		JRadioButton radio10 = new JRadioButton(radio10String);
		radio10.getAccessibleContext().setAccessibleDescription("radioButton10");
		radio10.setActionCommand(radio10String);
		radio10.addActionListener(this);
		JRadioButton radio11 = new JRadioButton(radio11String);
		radio11.getAccessibleContext().setAccessibleDescription("radioButton11");
		radio11.setActionCommand(radio11String);
		radio11.addActionListener(this);
		JRadioButton radio12 = new JRadioButton(radio12String);
		radio12.getAccessibleContext().setAccessibleDescription("radioButton12");
		radio12.setActionCommand(radio12String);
		radio12.addActionListener(this);

		// Select (check) the first radio button as the default
		radio1.setSelected(true);

		// The group makes the twelve buttons mutually exclusive, so clicking one deselects the
		// rest and delimiter always reflects a single choice.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(radio1);
		radioGroup.add(radio2);
		radioGroup.add(radio3);
		radioGroup.add(radio4);
		radioGroup.add(radio5);
		radioGroup.add(radio6);
		radioGroup.add(radio7);
		radioGroup.add(radio8);
		radioGroup.add(radio9);
		radioGroup.add(radio10);
		radioGroup.add(radio11);
		radioGroup.add(radio12);

		// The order of these adds sets the top-to-bottom order of the buttons in the grid.
		delimiterPanel.add(radio1);
		delimiterPanel.add(radio2);
		delimiterPanel.add(radio3);
		delimiterPanel.add(radio4);
		delimiterPanel.add(radio5);
		delimiterPanel.add(radio6);
		delimiterPanel.add(radio7);
		delimiterPanel.add(radio8);
		delimiterPanel.add(radio9);
		delimiterPanel.add(radio10);
		delimiterPanel.add(radio11);
		delimiterPanel.add(radio12);

		// Create a panel that uses GridLayout with 1 row, 2 columns, 10-pixel
		// horizontal gaps, and 10-pixel vertical padding.
		JPanel buttonPanel = new JPanel();
		GridLayout buttonPanelLayout = new GridLayout(1, 2, 10, 10);
		buttonPanel.setLayout(buttonPanelLayout);

		// Add the 'cancel' and 'choose' buttons.
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		// Stored in a field because createAndShowGUI later makes it the default button and gives
		// it focus.
		chooseButton = new JButton("Choose File");
		chooseButton.setToolTipText("Select a plain-text file containing either a table with a single header line or an IPAC table (depending on the radio button selected above).");
		chooseButton.setActionCommand("choose");
		chooseButton.addActionListener(this);
		buttonPanel.add(chooseButton);

		// Use GridBagLayout for this panel.

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);

		// One constraints object is reused for both children, so every field that differs is set
		// again before the second setConstraints call.
		c.ipadx = 5;
		c.ipady = 5;
		c.insets = new Insets(10, 10, 10, 10);

		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		// The radio panel spans grid rows 0 to 9, which is why the button panel below is placed at
		// gridy 10.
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

		// Create falling frame for entire panel.
		frame = new JFrame("Table Exporter");
	}

	/**
	 * This method is required by ActionListener interface.
	 * 
	 * The method is invoked when an action command is issued by the TableExporterPanel GUI.
	 * 
	 * @param evt The ActionEvent that occurred.
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// Commands are matched in order against the twelve labels and then cancel and choose. A
		// radio command only logs the choice and swaps the pattern; no file is touched until
		// choose.
		if (evt.getActionCommand().equals(radio1String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio1String);
			delimiter = delimiter1;
		}
		else if (evt.getActionCommand().equals(radio2String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio2String);
			delimiter = delimiter2;
		}
		else if (evt.getActionCommand().equals(radio3String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio3String);
			delimiter = delimiter3;
		}
		else if (evt.getActionCommand().equals(radio4String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio4String);
			delimiter = delimiter4;
		}
		else if (evt.getActionCommand().equals(radio5String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio5String);
			delimiter = delimiter5;
		}
		else if (evt.getActionCommand().equals(radio6String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio6String);
			delimiter = delimiter6;
		}
		else if (evt.getActionCommand().equals(radio7String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio7String);
			delimiter = delimiter7;
		}
		else if (evt.getActionCommand().equals(radio8String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio8String);
			delimiter = delimiter8;
		}
		else if (evt.getActionCommand().equals(radio9String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio9String);
			delimiter = delimiter9;
		}
		else if (evt.getActionCommand().equals(radio10String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio10String);
			delimiter = delimiter10;
		}
		else if (evt.getActionCommand().equals(radio11String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio11String);
			delimiter = delimiter11;
		}
		else if (evt.getActionCommand().equals(radio12String)) {
			System.out.printf("--->Radio-button choice = %s\n", radio12String);
			delimiter = delimiter12;
		}
		else if (evt.getActionCommand().equals("cancel")) {
			// Close this dialog.
			frame.setVisible(false);
			// Cancel hides and disposes the frame without calling any writer.
			frame.dispose();
		}
		else if (evt.getActionCommand().equals("choose")) {
			//Handle task button action.
			String lastDir = properties.getProperty("workingDir");
			System.out.printf("Working directory = %s\n", lastDir);
			// Falls back to homeDir when workingDir is unset; if both are missing, lastDir stays
			// null and new File(null) throws a NullPointerException.
			if (lastDir == null) {
				lastDir = properties.getProperty("homeDir");
			}
			System.out.printf("lastDir = %s\n", lastDir);

			File currentDir = new File(lastDir);
			tableExporter.setCurrentDir(currentDir);
			// A null result is taken as no file chosen: no writer runs, but the frame is still
			// closed below.
			String outputFullFilename = tableExporter.chooseOutputTableFile();
			if (outputFullFilename != null) {
				// The pattern is handed over before any writer runs, because writeTableFile takes
				// no separator argument and relies on this setting.
				tableExporter.setDelimiter(delimiter);
				// The dispatch relies on the pattern's toString giving back its source text. For
				// example, after radio 8 the text equals fitsAsciiTableString, so
				// writeFitsAsciiTableFile runs; a separator such as "," matches no format name and
				// falls through to writeTableFile.
				String delimiterString = delimiter.toString();
				System.out.printf("--->delimiterString = %s\n", delimiterString);
				if (delimiterString.equals(ipacTableString)) {
					tableExporter.writeIpacTableFile();
				}
				else if (delimiterString.equals(fitsAsciiTableString)) {
					tableExporter.writeFitsAsciiTableFile();
				}
				else if (delimiterString.equals(fitsBinaryTableString)) {
					tableExporter.writeFitsBinaryTableFile();
				}
				else if (delimiterString.equals(databaseLoadFileString)) {
					// A load file needs a target table name, which the exporter supplies through
					// setTableName before the file is written.
					String tableName = tableExporter.setTableName();
					tableExporter.writeDatabaseLoadFile(tableName);
				}
				else if (delimiterString.equals(databaseQueryFileString)) {
					tableExporter.writeDatabaseQueryFile();
				}
				else if (delimiterString.equals(fitsImageString)) {
					tableExporter.writeFitsImageFile();
				}
				else {
					// This branch is reached by the six separator patterns, which all produce a
					// plain-text table using the stored delimiter.
					tableExporter.writeTableFile();
				}
			}

			// Close the dialog when the task is completed.

			frame.setVisible(false);
			// The frame closes whether or not a file was chosen or written, so each window handles
			// at most one export.
			frame.dispose();
		}
	}

	/**
	 * Create the GUI and show it.
	 * 						
	 */
	public void createAndShowGUI() {

		// Create and set up the falling frame that uses as content pane an
		// instance of this class (TableExporterPanel).

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Create and set up the content pane.
		JComponent newContentPane = this;
		// Swing content panes must be opaque to paint their own background.
		newContentPane.setOpaque(true);
		frame.setContentPane(newContentPane);

		// Display the windows.
		frame.pack();
		// setSize runs after pack, so the fixed 400 by 460 size replaces the size pack computed.
		frame.setSize(400, 460);

		// Get the location on the screen of the main GUI panel
		// and set the location of the frame relative to that main GUI.
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		// The frame is offset 100 pixels right and down from the main panel; a main panel at (200,
		// 150) puts it at (300, 250). getLocationOnScreen requires that panel to be showing, or
		// Swing throws IllegalComponentStateException.
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
		frame.setLocation(pointOfFrame);

		frame.setVisible(true);
		// Making choose the default button lets Enter trigger the export, and requesting focus
		// puts the keyboard on it as soon as the window appears.
		frame.getRootPane().setDefaultButton(chooseButton);
		chooseButton.requestFocus();
	}

	/**
	 * Get the TableExporterPanel's Frame.
	 * 
	 * @return JFrame object containing the TableExporter panel.
	 */
	public JFrame getFrame() {
		// Returns the frame created in the constructor; it is only sized, placed and shown once
		// createAndShowGUI has run.
		return frame;
	}

}
