package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jregex.Pattern;
import jregex.RETokenizer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

/**
 *  Panel to create a custom table from user-entered column settings and formulas for use with Thoth
 */

public class CustomTablePanel extends JPanel implements
        ActionListener {

    private final boolean DEBUG = true;

        // Pipe-delimiter regular expression
    private final Pattern delimiter = new Pattern("\\s*\\|\\s*");

        // String array for Excel-like references
	private final String[] excelColumnNames = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n",
            "o","p","q","r","s","t","u","v","w","x","y","z"};

        // Table properties
    private int numRows = 0;
    private int numCols = 0;
    private int[] columnTypes;
    private int[] columnFlags;
    private String[] columnNames;
    private String[] defaultTableCellSettings;
    private String[] defaultTableCellFormulas;
        // Vector for holding table data
    private Vector<Object[]> tableDataRows;
        // Here is the TableModel for the JTable
    private QueryDatabase tableModel;

    private JTextField columnNamesTextField;
    private JTextField rowCountTextField;
    private JTextField defaultTableCellSettingTextField;
    private JTextField defaultTableCellFormulaTextField;
    private JButton createCustomTableButton;
    private JButton closeButton;
    private JFrame frame;
        // The main GUI
    private Thoth thoth;
    private ThothPanel thothPanel;
    private TableImporterPanel tableImporterPanel;
    
    // Constructor for CustomTablePanel object
    public CustomTablePanel(TableImporterPanel tip, Thoth t, QueryDatabase tm) {
        super();
          // References for main table importer GUI
        tableImporterPanel = tip;
          // References for Thoth
        thoth = t;
        thothPanel = thoth.getThothPanel();
          // A reference for the TableModel used to load the JTable
        tableModel = tm;

          // Instructions
        String instructionsText = "Enter pipe-delimited lists of desired column attributes below.  The Excel convention of a, b, c, etc."+"\n"+
            "indicates columns in formulas.  Use a1, b1, c1, etc. to refer to cells in the previous row, and "+"\n"+
            "a2, b2, c2, etc. to refer to cells in the current row.  The example a1+0.01|sqrt(1-a2^2)|c1+1"+"\n"+
            "of Excel formulas compute x|y|n columns with initial values -1|0|1 for 201 points on a circle.";
        // With 201 rows this example gives x from -1 in steps of 0.01, reaching -1 + 200*0.01 = 1
        // in the last row, y = sqrt(1-x^2), and n counting from 1 to 201.
        JTextArea instructionsLabel = new JTextArea(instructionsText);
        instructionsLabel.setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createTitledBorder("Instructions"),
               BorderFactory.createEmptyBorder(0,5,0,5)));
          // Make instructionsLabel not editable
        instructionsLabel.setEditable(false);
          // Set the background color of instructionsLabel the same as other labels
        instructionsLabel.setBackground(new Color(240,240,240));

        JLabel columnNamesLabel = new JLabel("Pipe-delimited list of table column names:");
        this.columnNamesTextField = new JTextField("", 5);
        this.columnNamesTextField.setToolTipText("Enter pipe-delimited list of table column names desired.");

        JLabel defaultTableCellSettingLabel = new JLabel("Pipe-delimited list of column first-row values:");
        this.defaultTableCellSettingTextField = new JTextField("", 5);
        this.defaultTableCellSettingTextField.setToolTipText("Enter pipe-delimited list of desired column first-row values in table, like -1.0, 1 or asdf, which also indicate data types of columns.");

        JLabel defaultTableCellFormulaLabel = new JLabel("Pipe-delimited list of column Excel formulas:");
        this.defaultTableCellFormulaTextField = new JTextField("", 5);
        this.defaultTableCellFormulaTextField.setToolTipText("See instructions above.");

        JLabel rowCountLabel = new JLabel("Number of table rows:");
        this.rowCountTextField = new JTextField("", 5);
        this.rowCountTextField.setToolTipText("Enter desired number of rows in table.");
        
        this.createCustomTableButton = new JButton("Create Custom Table");
        this.createCustomTableButton.setActionCommand("create");
        this.createCustomTableButton.addActionListener(this);
        this.closeButton = new JButton("Close Window");
        this.closeButton.setActionCommand("close");
        this.closeButton.addActionListener(this);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        this.setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 4;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(instructionsLabel, c);
        this.add(instructionsLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(columnNamesLabel, c);
        this.add(columnNamesLabel);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 10.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(columnNamesTextField, c);
        this.add(columnNamesTextField);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(defaultTableCellSettingLabel, c);
        this.add(defaultTableCellSettingLabel);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 10.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(defaultTableCellSettingTextField, c);
        this.add(defaultTableCellSettingTextField);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(defaultTableCellFormulaLabel, c);
        this.add(defaultTableCellFormulaLabel);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 3;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 10.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(defaultTableCellFormulaTextField, c);
        this.add(defaultTableCellFormulaTextField);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(rowCountLabel, c);
        this.add(rowCountLabel);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 10.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(rowCountTextField, c);
        this.add(rowCountTextField);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(createCustomTableButton, c);
        this.add(createCustomTableButton);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(closeButton, c);
        this.add(closeButton);
        
        // Create the window frame
        this.frame = new JFrame("Create Custom Table");

    }


    // Get the table column names and column count
    private void parseColumnNames() {
            // Get an input line 
        String line = this.columnNamesTextField.getText();
            // Initialize column count
        this.numCols = 0;
            // Tokenize line to count the columns
        RETokenizer tok = this.delimiter.tokenizer(line);
            // Count the tokens, i.e. the column names
        while ( tok.hasMore() ) {
        	// This first pass only counts, so columnNames can be sized before any name is stored.
        	tok.nextToken();
        	this.numCols++;
        }
        System.out.printf("Number of table columns = %d\n",this.numCols);
        this.columnNames = new String[this.numCols];
            // Now get the column names
        this.numCols = 0;
            // Tokenize line to get column headers
        RETokenizer tok2 = this.delimiter.tokenizer(line);
            // Read the tokens, i.e. the column names
        while ( tok2.hasMore() ) {
        	// A fresh tokenizer is needed because the first one is used up; numCols ends equal to
        	// the first count.
        	String s = tok2.nextToken().trim();
        	this.columnNames[this.numCols] = s;
        	System.out.printf("numCols, Column header = %d, %s\n",this.numCols,this.columnNames[this.numCols]);
        	this.numCols++;
        }
    }

    // Number of table rows
    private void parseRowCount() {
        String s = rowCountTextField.getText();
        try {
            // Text that is not a plain integer, an empty field included, gives 0 rows and writes 0
            // back into the field. A negative count parses but fails the row check in
            // actionPerformed.
            this.numRows = Integer.valueOf(s).intValue();
        }
        catch (NumberFormatException nfException) {
            this.numRows = 0;
            rowCountTextField.setText(String.format("%d",this.numRows));
        }
        System.out.printf("Number of table rows = %d\n",this.numRows);
    }

        // We have one button that creates a table and another that closes the window
    @Override
    public void actionPerformed(ActionEvent evt) {
            // Create the custom table
        if (evt.getActionCommand().equals("create")) {
        	// Column names must be parsed first, because both parse methods below size their
        	// arrays from numCols.
        	this.parseColumnNames();
        	this.parseRowCount();
            this.parseDefaultTableCellSettings();
            this.parseDefaultTableCellFormulas();
                // Only build a table when there are rows and columns
            if ((this.numRows > 0)&&(this.numCols > 0)) {
            	// loadCustomTable replaces this.tableModel, so it must run before the model is
            	// handed to finishMakingTable.
            	this.loadCustomTable();
            		// --- Table label for a custom table without an input file
            	String inputFullFilename = "None";
                String query = "Data source: custom table";
                	// Call completion method in ThothPanel
                thothPanel.finishMakingTable(this.tableModel, query, inputFullFilename);
            }
        }
        else if (evt.getActionCommand().equals("close")) {
                // Decrement table index
        	thothPanel.decrementTableIndex();
        }
                // frame.setVisible(false) both closes window and removes from desktop
        frame.setVisible(false);
                // frame.dispose() releases system resources
        frame.dispose();
                // Reset progress bar and restore buttons in Main GUI
        thothPanel.resetProgressBar();
        // Both buttons reach this point, and so does a create with zero rows or columns that built
        // nothing. The dialog and importer frame close and the main GUI is restored in every case.
        thothPanel.enableButtons();
            // Hide and reset the TableImporterPanel
        tableImporterPanel.getFrame().setVisible(false);
        tableImporterPanel.getFrame().dispose();

    }

        // This shows the window for creating a custom table
    public void createAndShowGUI() {
            // Clicking on the X in the window's title bar disposes of the window
        this.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            // Add contents to the window
        this.setOpaque(true); //content panes must be opaque
        this.frame.setContentPane(this);

            // Display the window
        this.frame.pack();
        // This fixed size replaces the size that pack just computed.
        this.frame.setSize(700, 375);
            // Place the window close to the main GUI
        Point pointOfMainGUI = this.tableImporterPanel.getLocationOnScreen();
        // tableImporterPanel must be showing, since getLocationOnScreen needs an on-screen
        // component. The dialog opens 200 px right of it and 100 px below it.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 200,
                (int)pointOfMainGUI.getY() + 100);
        this.frame.setLocation(pointOfFrame);
            // First set visible, then make always on top, then get focus on particular Button
        this.frame.setVisible(true);   
            // This executes the closeButton, i.e. fires when the Return key is pushed
        this.frame.getRootPane().setDefaultButton(this.closeButton);
        this.frame.setAlwaysOnTop(true);
            // This forces focus to the closeButton
        this.closeButton.requestFocus();
    }

    	public JFrame getFrame() {
    		return this.frame;
    	}
  
    // Load the table from the entered column names, first-row values and formulas
    private  void loadCustomTable() {

            // Create an HSSFWorkbook, HSSFSheet, HSSFRows, and HSSFCells
        Workbook workBook = new HSSFWorkbook();
        Sheet sheet  = workBook.createSheet();
        Row row;
        Cell cell;
            // Construct temporary variables
        long longValue;
        double doubleValue;

            // Construct formula
        String fn;
        String f;
            // Initially:  row and column indices in Excel format
        int excelRowIndex;
        int excelColIndex;
            
            // First set constant values for the first row and formulas for remaining rows
        for (int i = 0; i < this.numRows; i++ ) {
            row = sheet.createRow(i);
            // POI rows and cells are 0-based but formula references are 1-based, so sheet row i is
            // Excel row i+1.
            excelRowIndex = i+1;
            for (int j = 0; j < this.numCols; j++ ) {
                cell = row.createCell(j);
                    // Special case for first row
                if (i == 0) {
                    String s = this.defaultTableCellSettings[j];
                    System.out.printf("\n-----------> i, j, s = %d, %d, [%s]\n",i,j,s);
                        // Try a long integer value
                    try {
                        // The first row holds literal values, tried as long, then double, then
                        // string. For example "1" is a long, "-1.0" a double and "asdf" a string.
                        // POI stores both number kinds as numeric cells.
                        longValue = Long.parseLong(s);
                        cell.setCellValue(longValue);
                        System.out.printf("\n-----------> i, j, longValue = %d, %d, [%s]\n",i,j,longValue);
                    }
                    catch (NumberFormatException nfe) {
                        try {
                            doubleValue = Double.parseDouble(s);
                            cell.setCellValue(doubleValue);
                            System.out.printf("\n-----------> i, j, doubleValue = %d, %d, [%s]\n",i,j,doubleValue);
                        }
                        catch (NumberFormatException nfe2) {
                            cell.setCellValue(s);
                            System.out.printf("\n-----------> i, j, stringValue = %d, %d, [%s]\n",i,j,s);
                        }
                    }
                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                            System.out.printf("\n-----------> stringCellValue  = [%s]\n",cell.getStringCellValue());
                    }
                    else {
                            System.out.printf("\n-----------> numericCellValue  = [%s]\n",cell.getNumericCellValue());
                    }
                }
                        // For rest of rows set formulas
                else {
                    f = this.defaultTableCellFormulas[j];
                    System.out.printf("\n--------------------> i, j, f = %d, %d, [%s]\n",i,j,f);
                    if ( ! (f.equals("null")) ) {
                    	excelColIndex = j+1;
                            // Substitute row numbers for references to each column
                        fn = f;
                   		// Each pass rewrites the references of one letter from a to z. The
                   		// inserted row numbers contain no letters, so a reference is rewritten at
                   		// most once. At Excel row 6, "a1+0.01" becomes "a5+0.01"; at Excel row 2,
                   		// a1 stays a1 and points at the literal first row.
                   		for (int k = 0 ; k < this.excelColumnNames.length; k++) {
                       		fn = replaceCellReferences(fn,excelRowIndex,this.excelColumnNames[k]);
                       		// Every '=' is dropped, so a formula typed with Excel's leading '=' is
                       		// still accepted by setCellFormula.
                       		String formula = fn.replaceAll("=", "");
                    		System.out.printf("----------------------------------------------------> excelRowIndex, excelColIndex = %d, %d, formula = %s\n",excelRowIndex,excelColIndex,formula);
                            // This is called on every pass; the formula set after the last letter,
                            // with all references rewritten, is the one that stays.
                            cell.setCellFormula(formula);
                        }
                    }
                }
            }
        }

            // Now evaluate the cells in the new workbook using formulas
        FormulaEvaluator evaluator = workBook.getCreationHelper().createFormulaEvaluator();

            // Initialize table data vector and row object array
        this.tableDataRows = new Vector<Object[]>();
            // For passing table data row to tableDataRows to be added to tableModel
        Object[] rowOfObjects;
            // Visit all cells again and calculate new field values
        for (int i = 0; i < this.numRows; i++) {
                // Initialize the row data object
            rowOfObjects = new Object[this.numCols];
            for (int j = 0; j < this.numCols; j++) {
                row = sheet.getRow(i);
                cell = row.getCell(j);
                    // Plug in default value for cell formula
                String formula = "null";
                    // Save the cell formula, if the cell has one
                try {
                    // First-row cells hold no formula and throw IllegalStateException, keeping
                    // "null". The formula text is used only in the printout.
                    formula = cell.getCellFormula();
                }
                catch (IllegalStateException e) {
                }
                // The evaluator computes referenced cells as it needs them, so chains of
                // references back to row 0 resolve here.
                CellValue cellValue = evaluator.evaluate(cell);
                switch (cellValue.getCellType()) {
                    case Cell.CELL_TYPE_BOOLEAN:
                        System.out.println("BOOLEAN: " + cellValue.getBooleanValue());
                        break;
                    case Cell.CELL_TYPE_NUMERIC:
                        System.out.println("NUMERIC: " + cellValue.getNumberValue());
                        break;
                    case Cell.CELL_TYPE_STRING:
                        System.out.println("STRING: " + cellValue.getStringValue());
                        break;
                }
                // Only string results stay strings; every other result type, boolean included, is
                // stored as a Double.
                if (cellValue.getCellType() == Cell.CELL_TYPE_STRING) {
                    System.out.printf("\n---------------------------------------------------------> i,j, formula, stringCellValue  = %d, %d, [%s], %s\n",i,j,formula,cellValue.getStringValue());
                    rowOfObjects[j] = cellValue.getStringValue();
                }
                else {
                    System.out.printf("\n---------------------------------------------------------> i,j, formula, numericCellValue  = %d, %d, [%s], %s\n",i,j,formula,cellValue.getNumberValue());
                    rowOfObjects[j] = new Double(cellValue.getNumberValue());
                }
            }
            // A new array is made per row because the Vector keeps a reference to it, not a copy.
            tableDataRows.add(rowOfObjects);
        }
            // And load everything into tableModel
        TableModelBuilder tableModelBuilder = new TableModelBuilder(this.numRows, this.numCols, this.columnNames, this.tableDataRows, this.tableModel);

            // Pass the reference for tableModel out of loadCustomTable method
        this.tableModel = tableModelBuilder.getTableModel();

    }

    // Replace cell references by Excel-style row number
    public static String replaceCellReferences(String formula, int excelRowIndex, String excelColumnName) {

        // Each occurrence of excelColumnName.charAt(0) followed by '1' becomes that letter plus
        // excelRowIndex-1, and followed by '2' becomes the letter plus excelRowIndex. Matching is
        // case-sensitive and ignores context, so the letter also matches inside a longer name. A
        // digit after the 1 or 2 is kept, so "a12" at row 6 gives "a52". Only the first character
        // of excelColumnName is used.
        StringBuffer sbf = new StringBuffer(formula);
        String n1 = String.format("%d",excelRowIndex-1);
        String n2 = String.format("%d",excelRowIndex);
        StringBuffer newFormula = new StringBuffer();
        int i=0;

          // Substitute Excel-type cell references
        while (i < sbf.length()) {
            // The bound check keeps charAt(i+1) inside the buffer, so a letter in the last
            // position is copied unchanged.
            if (((i < sbf.length()-1)&&(sbf.charAt(i) == excelColumnName.charAt(0))&&(sbf.charAt(i+1) == '1'))) {
                newFormula.append(sbf.charAt(i));
                newFormula.append(n1);
                i=i+2;
            }
            else if (((i < sbf.length()-1)&&(sbf.charAt(i) == excelColumnName.charAt(0))&&(sbf.charAt(i+1) == '2'))) {
                newFormula.append(sbf.charAt(i));
                newFormula.append(n2);
                i=i+2;
            }
            else {
                newFormula.append(sbf.charAt(i));
                i++;
            }
        }
        return (newFormula.toString());
    }

    // Get the table column default first-row cell settings
    private void parseDefaultTableCellSettings() {
        // This array is sized from numCols, so parseColumnNames must already have run; fields
        // beyond numCols are ignored.
        this.defaultTableCellSettings = new String[this.numCols];
            // Get an input line 
        String line = this.defaultTableCellSettingTextField.getText();
            // Separate delimited fields with defined pattern matching
        String s;
        String delimiterString = this.delimiter.toString();
        s = delimiterString;
        // String.split drops trailing empty fields and returns one empty field for an empty line.
        String[] sArray = line.split(s);
        if (sArray == null) {
        	System.out.printf("----->defaultTableCellSettings is NULL!\n");		
        }
        System.out.printf("----->numCols, defaultTableCellSettings.length = %d, %d\n",this.numCols,sArray.length);
        String setting;
        	// Iterate through all columns, whether or not there are a correct number of fields
        for (int j = 0; j < this.numCols; j++) {
        		// If numCols is too large, then some values will be array index out of bounds
            try {
                // An index past the last field throws before any branch is chosen, and the catch
                // below handles it.
                if (sArray[j] == null) {
                    setting = "NULL";
                }
                else if (j >= sArray.length) {
                    setting = "null";
                }
                else {
                    setting = sArray[j].trim();
                    // An empty field, such as one between two adjacent pipes, also ends up as
                    // -999. Every NULL spelling here lowercases to "null".
                    if ((sArray[j] == null)||(sArray[j].equals(""))) {
                        setting = "nULL";
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                setting = "Null";
            }
            System.out.printf("i, setting = %d, [%s]\n",j,setting);
            	// Missing settings default to the integer -999
            if (setting.toLowerCase().equals("null")) {
            	setting = "-999";
            }
            this.defaultTableCellSettings[j] = setting;
        }

    }

    // Get the table column default Excel formulas
    private void parseDefaultTableCellFormulas() {
        this.defaultTableCellFormulas = new String[this.numCols];
            // Get an input line 
        String line = this.defaultTableCellFormulaTextField.getText();
            // Separate delimited fields with defined pattern matching
        String s;
        String delimiterString = this.delimiter.toString();
        s = delimiterString;
        String[] sArray = line.split(s);
        if (sArray == null) {
        System.out.printf("----->defaultTableCellFormulas is NULL!\n");		
        }
        System.out.printf("----->numCols, defaultTableCellFormulas.length = %d, %d\n",this.numCols,sArray.length);
        String formula;
        	// Iterate through all columns
        for (int j = 0; j < this.numCols; j++) {
            try {
                if (sArray[j] == null) {
                    formula = "NULL";
                }
                else if (j >= sArray.length) {
                    formula = "null";
                }
                else {
                    formula = sArray[j].trim();
                    if ((sArray[j] == null)||(sArray[j].equals(""))) {
                        formula = "nULL";
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                formula = "Null";
            }
            System.out.printf("i, formula = %d, [%s]\n",j,formula);
                // Missing formulas copy the value from the previous row
            if (formula.toLowerCase().equals("null")) {
                // For column c (j = 2) this gives "c1"; columns past z get names such as "aa1".
                formula = CellReference.convertNumToColString(j)+"1";
            }
            // The formula is lowercased so that "A1" also matches, since replaceCellReferences
            // compares against lowercase letters case-sensitively.
            this.defaultTableCellFormulas[j] = formula.toLowerCase();
        }
    }

 }
