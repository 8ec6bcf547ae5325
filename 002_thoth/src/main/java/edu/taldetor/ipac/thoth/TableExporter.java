package edu.taldetor.ipac.thoth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jregex.Matcher;
import jregex.Pattern;

import nom.tam.fits.AsciiTableHDU;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.util.BufferedFile;

/**
 * <code>TableExporter</code> is a class used by Thoth to read in values from an
 * output table and export those values to a file in one of several formats
 * (delimited text, database load/query, IPAC table, FITS table or image).
 *
 */
public class TableExporter {

    /**
     * Member variable which holds the full-path filename of the table file.
     */
    private String outputFullFilename;
    /**
     * Member variable which holds reference to the table model;
     */
    private QueryDatabase tableModel;
    /**
     * private instance of the Current directory of the initial file chooser.
     */
    private File currentDir;
    private Formatter output;
    /**
     * Properties object which holds the home and current working directories,
     * and other stuff.
     */
    private Properties properties;
    /**
     * Delimiter for separating our columns in file.
     */
    private Pattern delimiter = null;
    /**
     * Private instance of the Thoth instance.
     */
    private Thoth thoth;
    /**
     * Private reference to the ThothPanel instance.
     */
    private ThothPanel thothPanel;
    /**
     * Holds our icon to display in dialog box.
     */
    private ImageIcon icon;

    /**
     * Constructor.
     *
     * @param t Instance of Thoth
     * @param tm QueryDatabase instance
     */
    public TableExporter(Thoth t, QueryDatabase tm) {

        // initialize some member variables
        this.thoth = t;
        this.thothPanel = this.thoth.getThothPanel();
        this.icon = this.thoth.getImageIcon();
        this.tableModel = tm;

        Thoth thoth = this.thoth;
        this.properties = Thoth.getProperties();

        // currentDir starts at the "homeDir" property until the chooser or setCurrentDir changes
        // it.
        String homeDir = this.properties.getProperty("homeDir");
        this.currentDir = new File(homeDir);

    }

    /**
     * Member function to set the current directory.
     *
     * @param f File instance for current directory.
     */
    public void setCurrentDir(File f) {
        this.currentDir = f;
    }

    /**
     * Function which writes the table output with columns separated by the
     * configured delimiter.
     */
    public void writeTableFile() {

        // outputFullFilename is set by chooseOutputTableFile, so that must run first. Formatter
        // creates the file, or truncates it if it exists.
        this.openFile(this.outputFullFilename);
        if (this.output == null) {
            return;
        }

        int numberOfColumns = this.tableModel.getColumnCount();
        int numberOfRows = this.tableModel.getRowCount();

        // write out the column names first
        String line = "";
        // j counts from 1 so that j == numberOfColumns marks the last column, which gets no
        // trailing delimiter; model indices are j - 1.
        for (int j = 1; j <= numberOfColumns; j++) {
            String cN = this.tableModel.getColumnName(j - 1);
            line = line + cN;
            if (j != numberOfColumns) {
                // The delimiter's toString text is written between columns, so setDelimiter must
                // be called before this method.
                line = line + this.delimiter.toString();
            }
        }
        this.output.format("%s\n", line);

        // now go get the data and write out
        for (int i = 1; i <= numberOfRows; i++) {
            line = "";
            for (int j = 1; j <= numberOfColumns; j++) {

                Object val = this.tableModel.getValueAt(i - 1, j - 1);
                // String.valueOf writes a null value as the text "null".
                String value = String.valueOf(val);

                line = line + value;
                if (j != numberOfColumns) {
                    line = line + this.delimiter.toString();
                }

            }
            this.output.format("%s\n", line);
        }

        this.closeFile();

    }

    /**
     * Function which writes the table output in a format readable by a table in
     * a database. This function assumes a PostgreSQL format and tab-delimited
     * columns.
     *
     * @param tableName Specified database table name
     */
    public void writeDatabaseLoadFile(String tableName) {

        this.openFile(this.outputFullFilename);
        if (this.output == null) {
            return;
        }

        int numberOfColumns = this.tableModel.getColumnCount();
        int numberOfRows = this.tableModel.getRowCount();

        // start COPY line; assumes PostgreSQL
        String line = "COPY " + tableName + " (";

        // add in column names next
        for (int j = 1; j <= numberOfColumns; j++) {
            String cN = this.tableModel.getColumnName(j - 1);
            line = line + cN;
            if (j != numberOfColumns) {
                line = line + ", ";
            }
        }
        // The first line is a PostgreSQL COPY statement reading from stdin, for example "COPY
        // MyTable (ra, dec) FROM stdin;".
        this.output.format("%s\n", line + ") FROM stdin;");

        // now go get the data and write out
        String delimiter = new String("\t");
        // Each data row is one line with tab-separated values and no trailing tab.
        for (int i = 1; i <= numberOfRows; i++) {
            line = "";
            for (int j = 1; j <= numberOfColumns; j++) {

                Object val = this.tableModel.getValueAt(i - 1, j - 1);
                String value = String.valueOf(val);
                // COPY reads \N as NULL; the text "null" would load as a string.
                if (value.equalsIgnoreCase("null")) {
                    value = "\\N";
                }

                line = line + value;
                if (j != numberOfColumns) {
                    line = line + delimiter;
                }

            }
            this.output.format("%s\n", line);
        }
        // A line holding only "\." ends the COPY data.
        this.output.format("%s\n", "\\.");

        this.closeFile();

    }

    /**
     * Function which writes the table output in the layout of a standard
     * psql query result.
     */
    public void writeDatabaseQueryFile() {

        int numberOfColumns = this.tableModel.getColumnCount();
        int numberOfRows = this.tableModel.getRowCount();

        //Determine width of column
        int[] colwidths = new int[numberOfColumns];
        // Widths are measured before the file is opened. They come from the column names and then
        // from every value's String.valueOf text.
        for (int j = 1; j <= numberOfColumns; j++) {

            // Initial width is size of column name string
            String s = this.tableModel.getColumnName(j - 1);
            colwidths[j - 1] = s.length();

        }

        for (int j = 1; j <= numberOfColumns; j++) {
            for (int i = 1; i <= numberOfRows; i++) {

                Object val = this.tableModel.getValueAt(i - 1, j - 1);
                String s = String.valueOf(val);

                int length = s.length();
                if (length > colwidths[j - 1]) {
                    colwidths[j - 1] = length;
                }

            }
        }

        this.openFile(this.outputFullFilename);
        if (this.output == null) {
            return;
        }

        // add in column names next
        String delimiter = new String(" | ");
        // The leading space here and the leading "-" of the separator keep both lines the same
        // length. With widths 3 and 5, " abc | de   " and "-----+------" are both 12 characters.
        String line = " ";
        for (int j = 1; j <= numberOfColumns; j++) {
            String s = this.tableModel.getColumnName(j - 1);
            line = line + s;
            int padding = colwidths[j - 1] - s.length();
            for (int i = 0; i < padding; i++) {
                line = line + " ";
            }
            if (j != numberOfColumns) {
                line = line + delimiter;
            }
        }
        this.output.format("%s\n", line);

        // add separator line
        line = "-";
        for (int j = 1; j <= numberOfColumns; j++) {
            int padding = colwidths[j - 1];
            for (int i = 0; i < padding; i++) {
                line = line + "-";
            }
            if (j != numberOfColumns) {
                // "-+-" lines up under each " | " in the header.
                line = line + "-+-";
            }
        }
        this.output.format("%s\n", line);

        // now go get the data and write out
        for (int i = 1; i <= numberOfRows; i++) {
            line = " ";
            for (int j = 1; j <= numberOfColumns; j++) {

                Object val = this.tableModel.getValueAt(i - 1, j - 1);
                String s = String.valueOf(val);

                line = line + s;
                int padding = colwidths[j - 1] - s.length();
                for (int k = 0; k < padding; k++) {
                    line = line + " ";
                }
                if (j != numberOfColumns) {
                    line = line + delimiter;
                }

            }
            this.output.format("%s\n", line);
        }
        // Follows psql wording: "(1 row)" for one row, and "(n rows)" for any other count,
        // including 0.
        if (numberOfRows == 1) {
            this.output.format("(%d row)\n", numberOfRows);
        } else {
            this.output.format("(%d rows)\n", numberOfRows);
        }

        this.closeFile();

    }

    /**
     * Helper routine which is called when we want to add the database table
     * name into the load output file.
     *
     * @return The String value of the database table name.
     */
    public String setTableName() {

        String defaultTableName = "MyTable";

        String message = String.format("%s\n\n",
                "Set the database table name to be written into the output load file.");
        JOptionPane inputDialog = new JOptionPane();
        inputDialog.setInputValue("");
        String tableName = JOptionPane.showInputDialog(this.thothPanel, message,
                "Set Database Table Name",
                JOptionPane.QUESTION_MESSAGE);

        // or if nothing, then set it default
        if (tableName == null || tableName.equals("")) {
            // Cancel gives null and an empty entry gives ""; both fall back to "MyTable".
            tableName = defaultTableName;
        }

        return tableName;

    }

    /**
     * Function which writes the table output in IPAC format.
     */
    public void writeIpacTableFile() {

        // Determine the table types first
        String[] columnTypes = this.determineColumnTypes();

        // Column types are worked out before the file is opened.
        this.openFile(this.outputFullFilename);
        if (this.output == null) {
            return;
        }

        int nrows = this.tableModel.getRowCount();
        int ncols = this.tableModel.getColumnCount();
        String[] columnNames = this.tableModel.getColumnNames();

        // determine the maximum widths of each column
        int[] columnWidths = new int[ncols];

        // Widths start at 0 and grow to the longest of the name, the type word and every value's
        // text, so all cells in a column pad to the same width.
        for (int j = 0; j < ncols; j++) {

            // column name widths
            if (columnNames[j].length() > columnWidths[j]) {
                columnWidths[j] = columnNames[j].length();
            }

            // column type widths
            if (columnTypes[j].length() > columnWidths[j]) {
                columnWidths[j] = columnTypes[j].length();
            }

            // loop through each value and compute widths
            for (int i = 0; i < nrows; i++) {

                String s = this.tableModel.getValueAt(i, j).toString();
                if (s.length() > columnWidths[j]) {
                    columnWidths[j] = s.length();
                }

            }

        }

        // make sure we possible have comments here to add
        List<String> cards = this.tableModel.getCards();
        // A null card list and an empty one both skip the comment block.
        if (cards == null) {
        } else {

            int nCards = cards.size();
            if (nCards > 0) {

                // draw the top delimiter line first
                int n = 80;
                char[] chars = new char[n];
                Arrays.fill(chars, '\\');
                String delimiter = new String(chars);

                // Cards are written as comment lines beginning with a backslash. The block is
                // framed at top and bottom by two lines of 81 backslashes each.
                this.output.format("\\%s\n", delimiter);
                this.output.format("\\%s\n", delimiter);

                Iterator it = cards.iterator();
                // This matches "END" followed by whitespace and at least one more character. A
                // bare "END" card does not match and gets no separator.
                Pattern kw = new Pattern("^END\\s+.+");
                int j = 0;
                while (it.hasNext()) {
                    String s = (String) it.next();
                    this.output.format("\\%s\n", s);
                    j++;

                    // after an "END" line, add a delimiter unless it is the last card
                    Matcher m = kw.matcher(s);
                    // j counts the cards written so far, so an END card that is the last card gets
                    // no separator; the bottom frame follows it.
                    if (m.matches() && j != cards.size()) {
                        this.output.format("\\%s\n", delimiter);
                    }

                }

                // draw the bottom delimiter line next
                this.output.format("\\%s\n", delimiter);
                this.output.format("\\%s\n", delimiter);

            }
        }

        // write out the column names first
        String line = "";
        for (int j = 0; j < ncols; j++) {
            // A header cell is "| ", then the name padded to the column width, then three spaces.
            // Data cells use two spaces in place of "| " so values sit under the names. With width
            // 4, "| name   " and "  1234   " are both 9 characters.
            line = line + String.format("| %-" + columnWidths[j] + "s   ", columnNames[j]);
        }
        // Only the name and type lines get the closing " |"; data rows do not.
        line = line + " |";
        this.output.format("%s\n", line);

        // add in table types second
        line = "";
        for (int j = 0; j < ncols; j++) {
            line = line + String.format("| %-" + columnWidths[j] + "s   ", columnTypes[j]);
        }
        line = line + " |";
        this.output.format("%s\n", line);

        // now go get the data and write out
        for (int i = 0; i < nrows; i++) {
            line = "";

            for (int j = 0; j < ncols; j++) {
                line = line + String.format("  %-" + columnWidths[j] + "s   ",
                        this.tableModel.getValueAt(i, j));
            }
            this.output.format("%s\n", line);
        }

        this.closeFile();

    }

    /**
     * Builds one array per column, each holding numRows values of the detected type, in column
     * order. HDUFactory turns each array into one table column.
     */
    private Object[] loadDataArrayForFitsTableFile() {

        String[] columnTypes = this.determineColumnTypes();

        int numRows = this.tableModel.getRowCount();
        int numCols = this.tableModel.getColumnCount();

        Object[] data = new Object[numCols];
        for (int j = 0; j < numCols; j++) {
            // Both "short" and "int" columns are stored in an int[].
            if (columnTypes[j].equals("int") || columnTypes[j].equals("short")) {

                int[] array = new int[numRows];
                for (int i = 0; i < numRows; i++) {

                    if (this.tableModel.getValueAt(i, j) instanceof java.lang.Integer) {
                    }
                    String s = String.valueOf(this.tableModel.getValueAt(i, j));
                    array[i] = Integer.valueOf(s).intValue();
                }
                data[j] = array;

            } else if (columnTypes[j].equals("long")) {

                long[] array = new long[numRows];
                for (int i = 0; i < numRows; i++) {

                    if (this.tableModel.getValueAt(i, j) instanceof java.lang.Long) {
                    }
                    String s = String.valueOf(this.tableModel.getValueAt(i, j));
                    array[i] = Long.valueOf(s).longValue();

                }
                data[j] = array;

            } else if (columnTypes[j].equals("float")) {

                float[] array = new float[numRows];
                for (int i = 0; i < numRows; i++) {

                    if (this.tableModel.getValueAt(i, j) instanceof java.lang.Float) {
                    }
                    String s = String.valueOf(this.tableModel.getValueAt(i, j));
                    array[i] = s.equalsIgnoreCase("null") ? Float.NaN : Float.valueOf(s).floatValue();

                }
                data[j] = array;

            } else if (columnTypes[j].equals("double")) {

                double[] array = new double[numRows];
                for (int i = 0; i < numRows; i++) {

                    if (this.tableModel.getValueAt(i, j) instanceof java.lang.Double) {
                    }
                    String s = String.valueOf(this.tableModel.getValueAt(i, j));
                    array[i] = s.equalsIgnoreCase("null") ? Double.NaN : Double.valueOf(s).doubleValue();

                }
                data[j] = array;

            } else { // everything else is written as strings

                // "char" and any other type become String[] built with String.valueOf, so a null
                // value is written as the text "null".
                String[] array = new String[numRows];
                for (int i = 0; i < numRows; i++) {

                    if (this.tableModel.getValueAt(i, j) instanceof java.lang.String) {

                    } else if (this.tableModel.getValueAt(i, j) instanceof Date) {
                        System.out.printf("value is an instance of String!");
                    }
                    String s = String.valueOf(this.tableModel.getValueAt(i, j));
                    array[i] = s;

                }
                data[j] = array;

            }
        }

        return data;

    }

    /**
     * Function which writes the table output as a FITS ASCII table.
     */
    public void writeFitsAsciiTableFile() {

        // Load the data into Java object arrays in preparation for writing out the FITS file
        Object[] data = this.loadDataArrayForFitsTableFile();

        int numCols = this.tableModel.getColumnCount();
        String[] columnNames = this.tableModel.getColumnNames();

        // Initialize Fits object so that we can write out our file
        Fits f = new Fits();

        try {

            // Turn on Ascii tables usage
            FitsFactory.setUseAsciiTables(true);

            // Make an ASCII table HDU from the data array and add it to our file
            AsciiTableHDU asciiTableHDU = (AsciiTableHDU) FitsFactory.HDUFactory(data);
            for (int j = 0; j < numCols; j++) {
                // Names are applied in the same column order as the data arrays; the comment field
                // is left empty.
                asciiTableHDU.setColumnName(j, columnNames[j], "");
            }
            f.addHDU(asciiTableHDU);

        } catch (FitsException fe) {
            System.err.printf("FitsException raised in adding AsciiTableHDU!\n");
        }

        BufferedFile bf = null;

        try {
            // Mode "rw" opens the file for reading and writing. A failure at any step is only
            // printed to stderr, and the following steps still run unless the file could not be
            // opened.
            bf = new BufferedFile(this.outputFullFilename, "rw");
        } catch (IOException ioe) {
            System.err.printf("IOException raised in opening BufferedFile!\n");
            return;
        }

        try {
            f.write(bf);
        } catch (FitsException fe) {
            System.err.printf("FitsException raised in writing FITS file!\n");
        }

        try {
            bf.close();
        } catch (IOException ioe) {
            System.err.printf("IOException raised in closing BufferedFile!\n");
        }

    }

    /**
     * Function which writes the table output as a FITS binary table.
     */
    public void writeFitsBinaryTableFile() {

        // Load the data into Java object arrays in preparation for writing out the FITS file
        Object[] data = this.loadDataArrayForFitsTableFile();

        int numCols = this.tableModel.getColumnCount();
        String[] columnNames = this.tableModel.getColumnNames();

        // Initialize Fits object so that we can write out our file
        Fits f = new Fits();

        try {

            // Turn off Ascii tables usage
            FitsFactory.setUseAsciiTables(false);

            // Make a binary table HDU from the data array and add it to our file
            BinaryTableHDU binaryTableHDU = (BinaryTableHDU) FitsFactory.HDUFactory(data);
            for (int j = 0; j < numCols; j++) {

                binaryTableHDU.setColumnName(j, columnNames[j], "");

            }
            f.addHDU(binaryTableHDU);

        } catch (FitsException fe) {
            System.err.printf("FitsException raised in adding BinaryTableHDU!\n");
        }

        BufferedFile bf = null;

        try {
            bf = new BufferedFile(this.outputFullFilename, "rw");
        } catch (IOException ioe) {
            System.err.printf("IOException raised in opening BufferedFile!\n");
            return;
        }

        try {
            f.write(bf);
        } catch (FitsException fe) {
            System.err.printf("FitsException raised in writing FITS file!\n");
        }

        try {
            bf.close();
        } catch (IOException ioe) {
            System.err.printf("IOException raised in closing BufferedFile!\n");
        }

    }

    public void writeFitsImageFile() {

        String[] columnTypes = this.determineColumnTypes();
        String[] columnNames = this.tableModel.getColumnNames();
        int numCols = this.tableModel.getColumnCount();

        boolean allNumeric = true;
        // Starts at short, so a table holding only short columns, or only "rownum" columns, stays
        // at code 1.
        int imageType = 1;

        // Check to see if our table is all numeric
        for (int j = 0; j < numCols; j++) {

            // Columns named "rownum" are left out of both the type check and the image pixels.
            if (columnNames[j].equals("rownum")) {
            } else {

                // One "char" column makes the table unusable as an image. The loop stops, and only
                // an error dialog is shown.
                if (columnTypes[j].equals("char")) {

                    allNumeric = false;
                    break;

                }
                // Type codes are 1 short (BITPIX 16), 2 int (32), 3 long (64), 4 float (-32) and 5
                // double (-64). Each check only raises the code, and the whole image gets that one
                // type.
                if (columnTypes[j].equals("int") && imageType < 2) {
                    imageType = 2;
                }
                if (columnTypes[j].equals("long") && imageType < 3) {
                    imageType = 3;
                } else if (columnTypes[j].equals("long") && imageType == 4) {
                    imageType = 5;
                }
                if (columnTypes[j].equals("float")) {
                    // A float column turns a short or int result into float. If a long column came
                    // earlier (code 3), it goes to double instead, because a 32-bit float cannot
                    // hold every 64-bit integer exactly.
                    if (imageType < 3) {
                        imageType = 4;
                    } else if (imageType == 3) {
                        imageType = 5;
                    }

                }
                if (columnTypes[j].equals("double") && imageType < 5) {
                    imageType = 5;
                }
            }
        }

        if (!allNumeric) {

            JOptionPane.showMessageDialog(this.thothPanel,
                    "Not all columns in table are numeric; skipping...",
                    "Error Exporting Table", JOptionPane.ERROR_MESSAGE,
                    this.icon);

        } else {

            // Write FIT file
            this.writeFitsImageFile(imageType);

        }

    }

    public void writeFitsImageFile(int imageType) {

        this.determineColumnTypes();
        int numRows = this.tableModel.getRowCount();
        int numCols = this.tableModel.getColumnCount();
        String[] columnNames = this.tableModel.getColumnNames();

        int k = 0;
        for (int j = 0; j < numCols; j++) {
            if (columnNames[j].equals("rownum")) {
            } else {
                k++;
            }
        }
        // The image is numRows by trueNumberOfColumns. k is the pixel index within a row because
        // skipped "rownum" columns leave gaps in j.
        int trueNumberOfColumns = k;

        // Initialize Fits object so that we can write out our file
        Fits f = new Fits();

        // Write the FITS file out
        if (imageType == 1) {

            System.out.printf("Writing short-image FITS file (BITPIX=16)...\n");

            // Load the data into Java arrays in preparation for writing out the FITS file
            short[][] data = new short[numRows][trueNumberOfColumns];
            for (int i = 0; i < numRows; i++) {

                k = 0;
                for (int j = 0; j < numCols; j++) {

                    if (columnNames[j].equals("rownum")) {
                    } else {
                        String s = String.valueOf(this.tableModel.getValueAt(i, j));
                        data[i][k++] = Short.valueOf(s).shortValue();

                    }
                }
            }

            try {

                f.addHDU(FitsFactory.HDUFactory(data));

            } catch (FitsException fe) {
                System.err.printf("FitsException raised in adding ImageHDU!\n");
            }

        } else if (imageType == 2) {

            // The min/max scan chooses between a 16-bit image with an offset and a plain 32-bit
            // one. With no rows the minimum stays Integer.MAX_VALUE and the maximum
            // Integer.MIN_VALUE, so the 16-bit branch is taken with an empty image.
            int datamin = Integer.MAX_VALUE;
            int datamax = Integer.MIN_VALUE;

            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    if (columnNames[j].equals("rownum")) {
                    } else {

                        String s = String.valueOf(this.tableModel.getValueAt(i, j));
                        int data = Integer.valueOf(s).intValue();

                        if (data < datamin) {
                            datamin = data;
                        }
                        if (data > datamax) {
                            datamax = data;
                        }

                    }
                }
            }
            // values fitting in an unsigned 16-bit range are stored as shorts with an offset
            if (datamin >= 0 && datamax <= 65535) {

                System.out.printf(
                        "Writing short-image FITS file shifted by -32768 (BITPIX=16)...\n");

                // Load the data into Java arrays in preparation for writing out the FITS file
                short[][] data = new short[numRows][trueNumberOfColumns];
                int bscale = 1;
                int bzero = 32768;

                for (int i = 0; i < numRows; i++) {
                    k = 0;
                    for (int j = 0; j < numCols; j++) {
                        if (columnNames[j].equals("rownum")) {
                        } else {
                            String s = String.valueOf(this.tableModel.getValueAt(i, j));
                            int val = Integer.valueOf(s);
                            // Subtracting BZERO maps 0..65535 onto the signed short range: 0
                            // becomes -32768, 40000 becomes 7232 and 65535 becomes 32767. Readers
                            // get the value back as BZERO + BSCALE * stored.
                            data[i][k++] = (short)(val - bzero);

                        }
                    }
                }

                try {

                    BasicHDU hdu = FitsFactory.HDUFactory(data);
                    // BZERO and BSCALE go into this HDU's own header; without them the stored
                    // shorts would read as values shifted by -32768.
                    hdu.getHeader().addValue("BZERO", bzero, "data offset");
                    hdu.getHeader().addValue("BSCALE", bscale, "data scaling factor");
                    f.addHDU(hdu);

                } catch (FitsException fe) {
                    System.err.printf("FitsException raised in adding ImageHDU!\n");
                }

            } else {

                System.out.printf("Writing integer-image FITS file (BITPIX=32)...\n");

                // Load the data into Java arrays in preparation for writing out the FITS file
                int[][] data = new int[numRows][trueNumberOfColumns];
                for (int i = 0; i < numRows; i++) {

                    k = 0;
                    for (int j = 0; j < numCols; j++) {

                        if (columnNames[j].equals("rownum")) {
                        } else {

                            String s = String.valueOf(this.tableModel.getValueAt(i, j));
                            data[i][k++] = Integer.valueOf(s).intValue();

                        }
                    }
                }

                try {
                    f.addHDU(FitsFactory.HDUFactory(data));
                } catch (FitsException fe) {
                    System.err.printf("FitsException raised in adding ImageHDU!\n");
                }

            }

        } else if (imageType == 3) {

            System.out.printf("Writing long-image FITS file (BITPIX=64)...\n");

            // Load the data into Java arrays in preparation for writing out the FITS file
            long[][] data = new long[numRows][trueNumberOfColumns];
            for (int i = 0; i < numRows; i++) {

                k = 0;
                for (int j = 0; j < numCols; j++) {

                    if (columnNames[j].equals("rownum")) {
                    } else {

                        String s = String.valueOf(this.tableModel.getValueAt(i, j));
                        data[i][k++] = Long.valueOf(s).longValue();

                    }
                }
            }

            try {
                f.addHDU(FitsFactory.HDUFactory(data));
            } catch (FitsException fe) {
                System.err.printf("FitsException raised in adding ImageHDU!\n");
            }

        } else if (imageType == 4) {

            System.out.printf("Writing float-image FITS file (BITPIX=-32)...\n");

            // Load the data into Java arrays in preparation for writing out the FITS file
            float[][] data = new float[numRows][trueNumberOfColumns];
            for (int i = 0; i < numRows; i++) {

                k = 0;
                for (int j = 0; j < numCols; j++) {

                    if (columnNames[j].equals("rownum")) {
                    } else {

                        String s = String.valueOf(this.tableModel.getValueAt(i, j));
                        data[i][k++] = s.equalsIgnoreCase("null") ? Float.NaN : Float.valueOf(s).floatValue();

                    }
                }
            }

            try {
                f.addHDU(FitsFactory.HDUFactory(data));
            } catch (FitsException fe) {
                System.err.printf("FitsException raised in adding ImageHDU!\n");
            }

        } else if (imageType == 5) {

            System.out.printf("Writing double-image FITS file (BITPIX=-64)...\n");

            // Load the data into Java arrays in preparation for writing out the FITS file
            double[][] data = new double[numRows][trueNumberOfColumns];
            for (int i = 0; i < numRows; i++) {

                k = 0;
                for (int j = 0; j < numCols; j++) {

                    if (columnNames[j].equals("rownum")) {
                    } else {

                        String s = String.valueOf(this.tableModel.getValueAt(i, j));
                        data[i][k++] = s.equalsIgnoreCase("null") ? Double.NaN : Double.valueOf(s).doubleValue();

                    }
                }
            }

            try {
                f.addHDU(FitsFactory.HDUFactory(data));
            } catch (FitsException fe) {
                System.err.printf("FitsException raised in adding ImageHDU!\n");
            }

        }

        BufferedFile bf = null;

        try {
            bf = new BufferedFile(this.outputFullFilename, "rw");
        } catch (IOException ioe) {
            System.err.printf("IOException raised in opening BufferedFile!\n");
            return;
        }

        try {
            f.write(bf);
        } catch (FitsException fe) {
            System.err.printf("FitsException raised in writing FITS file!\n");
        }

        try {
            bf.close();
        } catch (IOException ioe) {
            System.err.printf("IOException raised in closing BufferedFile!\n");
        }

    }

    /**
     * Helper routine to determine which values are which column type. This is
     * used when we are writing to tables such as the IPAC tables.
     *
     * @return The table value types for the output results.
     */
    private String[] determineColumnTypes() {

        int numRows = this.tableModel.getRowCount();
        int numCols = this.tableModel.getColumnCount();

        String[] columnTypes = new String[numCols];

        // for a given column, read in representative data values until we find one which cannot
        // be parsed as the type.
        for (int j = 0; j < numCols; j++) {

            boolean isString = true;
            boolean isShort = true;
            boolean isInteger = true;
            boolean isLong = true;
            boolean isFloat = true;
            boolean isDouble = true;
            boolean containsNull = false;

            // The literal text "null", in any case, passes every numeric test. Every column of a
            // table with no rows comes out as "short".
            for (int i = 0; i < numRows; i++) {

                Object o = this.tableModel.getValueAt(i, j);
                // Each value must be a non-null object; its toString text is what gets tested.
                String s = o.toString();
                if (s.equalsIgnoreCase("null")) {
                    containsNull = true;
                }

                // A flag stays false once any value fails it. Types are tried from narrowest to
                // widest, so a column holding "12" and "70000" ends as int.
                if (isShort) {
                    isShort = this.isShort(s);
                }
                if (isInteger) {
                    isInteger = this.isInteger(s);
                }
                if (isLong) {
                    isLong = this.isLong(s);
                }

                if (isFloat) {
                    isFloat = this.isFloat(s);
                }
                if (isDouble) {
                    isDouble = this.isDouble(s);
                }

            }

            if (containsNull && isLong) {
                // FITS integers cannot hold a missing value, so whole numbers with a "null" (or
                // only "null" values) are written as double, the "null" as NaN, as
                // TableModelBuilder does on import.
                columnTypes[j] = "double";
            } else if (isShort) {
                columnTypes[j] = "short";
            } else if (isInteger) {
                columnTypes[j] = "int";
            } else if (isLong) {
                columnTypes[j] = "long";
            } else if (isFloat) {
                columnTypes[j] = "float";
            } else if (isDouble) {
                columnTypes[j] = "double";
            } else {
                columnTypes[j] = "char";
            }

        }

        return columnTypes;

    }

    private boolean isShort(String s) {
        if (s.toLowerCase().equals("null")) {
            return true;
        }
        try {
            Short.parseShort(s);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean isInteger(String s) {
        if (s.toLowerCase().equals("null")) {
            return true;
        }
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean isLong(String s) {
        if (s.toLowerCase().equals("null")) {
            return true;
        }
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean isFloat(String s) {

        if (s.toLowerCase().equals("null")) {
            return true;
        }
        try {
            float f = Float.parseFloat(s);
            // Text beyond float range parses to infinity, so this check sends such values on to
            // the double or char test.
            if (Math.abs(f) >= Float.MAX_VALUE) {
                return false;
            }
            // longer strings are treated as needing double precision
            if (s.length() > 7) {
                return false;
            } else {
                return true;
            }

        } catch (NumberFormatException nfe) {
            System.out.printf("NumberFormatException raised by parseFloat function for %s\n", s);
            return false;
        }

    }

    private boolean isDouble(String s) {
        if (s.toLowerCase().equals("null")) {
            return true;
        }
        try {
            Double.parseDouble(s);
            return true;

        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private void openFile(String file) {
        try {
            // Errors are only reported on stderr. this.output is left null in that case.
            this.output = null;
            this.output = new Formatter(file);
        } catch (SecurityException sException) {
            System.err.printf("Security: Error opening %s\n", file);
        } catch (FileNotFoundException fnfException) {
            System.err.printf("Not Found: Error opening %s\n", file);
        }
    }

    /**
     * Function which closes the file such that data is written out.
     */
    public void closeFile() {

        // output stays null until an open succeeds.
        if (this.output != null) {
            this.output.close();
        }

    }

    /**
     * Function which sets the delimiter between columns.
     *
     * @param d Pattern object containing the character to use for
     * delimiting.
     */
    public void setDelimiter(Pattern d) {
        this.delimiter = d;
    }

    /**
     * Function which opens the file choose chooser dialog box for the output
     * file that the user wants to export to.
     *
     * @return The full path of the chosen file, or null if cancelled.
     */
    public String chooseOutputTableFile() {

        JFileChooser chooser = new JFileChooser(this.currentDir);
        TableFilter filter = new TableFilter();
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Choose Output Filename for Table Export");
        int returnVal = chooser.showSaveDialog(this.thothPanel);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            // The chosen path is kept for the next write call, and the next chooser opens in the
            // directory used this time. On cancel, outputFullFilename keeps its old value.
            this.outputFullFilename = chooser.getSelectedFile().getAbsolutePath();
            this.currentDir = chooser.getCurrentDirectory();
            chooser.getSelectedFile().getName();

            // set the current directory in the properties
            this.properties.setProperty("workingDir", this.currentDir.toString());

            return this.outputFullFilename;

        } else {
            return null;
        }

    }

    /**
     * <code>TableFilter</code> is private class which determines what tables
     * are viewed in the file chooser dialogs.
     *
     */
    private class TableFilter extends FileFilter {

        /**
         * Overidden FileFilter method which controls which files are viewed in
         * the file chooser.
         *
         * @param f File instance to test
         * @return True or False if file will be shown.
         */
        @Override
        public boolean accept(File f) {

            // Directories always pass so the user can move between folders in the dialog.
            if (f.isDirectory()) {
                return true;
            }

            Utils utils = new Utils();

            String extension = utils.getExtension(f);
            // Files without an extension are hidden. Extensions come back lower-cased, so
            // "DATA.FITS" matches "fits".
            if (extension != null) {

                if (extension.equals("tbl")) {
                    return true;
                } else if (extension.equals("txt")) {
                    return true;
                } else if (extension.equals("out")) {
                    return true;
                } else if (extension.equals("dat")) {
                    return true;
                } else if (extension.equals("fit")) {
                    return true;
                } else if (extension.equals("fits")) {
                    return true;
                } else if (extension.equals("ctlg")) {
                    return true;
                } else if (extension.equals("sql")) {
                    return true;
                }
                else {
                    return false;
                }

            }

            return false;
        }

        /**
         * Class override (FileFilter) function which returns the description.
         *
         * @return The description of this filter.
         */
        @Override
        public String getDescription() {
            return "Table Export";
        }

    }

    /**
     * <code>Utils</code> is a helper class which retrives the extension for
     * given files.
     *
     */
    private class Utils {

        /**
         * Gets the extension of a file.
         * 
         * @param f File which to get extension from.
         * @return Extension of file as a String
         */
        public String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            // i > 0 skips names that only begin with a dot, such as ".tbl". i < length - 1 skips a
            // trailing dot, so "run." gives null, while "table.v2.tbl" gives "tbl".
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }
            return ext;
        }

    }

}
