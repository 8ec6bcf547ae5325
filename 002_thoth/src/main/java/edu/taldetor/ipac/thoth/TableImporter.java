package edu.taldetor.ipac.thoth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import jregex.Matcher;
import jregex.Pattern;
import jregex.RETokenizer;

import nom.tam.fits.AsciiTableHDU;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.fits.TableHDU;
import edu.taldetor.ipac.apt.ExtendedMath;

/**
 * Keeps all parse state in fields that every read overwrites, so one instance handles one file at
 * a time and the counts, names and rows left afterwards describe the most recent read. Text and
 * FITS readers share numRows, numCols, columnNames and tableDataRows, and every table read that
 * finds rows ends by rebuilding tableModel from them.
 */
public class TableImporter {

  /**
   * Marker written wherever a value is missing: filterBlankEtc maps blank and null-like text to
   * it, parseKeplerData stores it for a column without a TDIM keyword, and the FITS readers fill
   * every cell that no type branch handled with it.
   */
  private final String nullString = "null";

  /**
   * Text readers set this to -1 before reading and to 0 once the header line is found, so a text
   * file holding only skipped lines leaves -1 for getRowCount; each column-count error path resets
   * it to 0.
   */
  private int numRows = 0;
  /**
   * Number of header columns for text files; the FITS readers first store the raw column count and
   * then replace it with the expanded count once the rows are built.
   */
  private int numCols = 0;

  /**
   * Path that openFile and the FITS readers open. Most readers set it to null when the file cannot
   * be read, is malformed or yields no rows, so a caller can test getInputFullFilename afterwards
   * to see whether a table was loaded.
   */
  private String inputFullFilename = null;
  /**
   * One Object[] per data row, each cell a String; every reader creates a fresh Vector, so a
   * second read never appends to the rows of the first.
   */
  private Vector<Object[]> tableDataRows;
  /**
   * Passed into each TableModelBuilder and replaced by the builder's getTableModel result;
   * parseFitsTableFile also sets the header cards on it before any rows are read.
   */
  private QueryDatabase tableModel;
  /**
   * Scanner shared by the four text readers. openFile assigns it only when the open succeeds and
   * closeFile closes it; nothing sets it back to null, so after one successful read it keeps the
   * closed Scanner.
   */
  private Scanner input;
  private Properties properties;
  private JOptionPane errorDialog;
  private ImageIcon icon;

  private int[] columnTypes;
  private int[] columnFlags;

  private String[] columnNames;
  /**
   * Set through setDelimiter and read only by readFile; readDatabaseLoadFile and
   * readDatabaseQueryFile declare local patterns with the same name that hide it, though
   * readDatabaseQueryFile still prints this field first.
   */
  private Pattern delimiter = null;

  private Thoth thoth;
  private ThothPanel thothPanel;

  /**
   * The image icon taken from Thoth here is the one shown on every error dialog this class raises.
   */
  public TableImporter(Thoth t, QueryDatabase tm) {
    thoth = t;
    thothPanel = thoth.getThothPanel();
    tableModel = tm;
    properties = Thoth.getProperties();
    icon = thoth.getImageIcon();
  }

  public void setInputFullFilename(String s) {
    inputFullFilename = s;
  }

  /**
   * Plain delimited text: setInputFullFilename and setDelimiter must both be called first, since
   * readFile tokenises with the delimiter field. When input is still null after openFile, no read
   * is attempted and the file name is cleared so the caller sees the failure.
   */
  public void parseTableFile() {
    openFile();
    if (input != null) {
      readFile();
      closeFile();
    } else {
      inputFullFilename = null;
    }
  }

  /**
   * IPAC fixed-width text; same open, read and close sequence as parseTableFile, but no delimiter
   * is needed because columns are located from pipe positions in the header.
   */
  public void parseIpacTableFile() {
    openFile();
    if (input != null) {
      readIpacTableFile();
      closeFile();
    } else {
      inputFullFilename = null;
    }
  }

  /**
   * Database load dump with a parenthesised column list and tab-separated rows; the delimiter
   * field is not used by this reader.
   */
  public void parseDatabaseLoadFile() {
    openFile();
    if (input != null) {
      readDatabaseLoadFile();
      closeFile();
    } else {
      inputFullFilename = null;
    }
  }

  /**
   * Pipe-separated query output; the delimiter field is only printed, and the split pattern is
   * built inside the reader.
   */
  public void parseDatabaseQueryFile() {
    openFile();
    if (input != null) {
      readDatabaseQueryFile();
      closeFile();
    } else {
      inputFullFilename = null;
    }
  }

  // Read ASCII file
  private void readFile() {

    System.out.printf("readFile---------------------->delimiter = %s\n", delimiter);

    // Returns before tableDataRows is reset, so rows and counts from any earlier read stay in
    // place.
    if (input == null) {
      System.out.printf("readFile---------------------->Input is null; returning...\n");
      return;
    }

    RETokenizer tok;
    RETokenizer tok2;

    // A fresh row list per call keeps rows from a previous file out of this one.
    tableDataRows = new Vector<Object[]>();

    // Lines are trimmed before this test, so a line such as "   # note" is skipped as a comment
    // too.
    Pattern commentChar = new Pattern("^\\#(.*)");

    // Lines starting with any of these five fixed phrases are skipped exactly like comments,
    // wherever they occur, before or after the header, so such marker blocks never become data
    // rows.
    Pattern aptMarker1 = new Pattern("^Date_time = (.+)");
    Pattern aptMarker2 = new Pattern("^Automatic Source-List Processing of (.+)");
    Pattern aptMarker3 = new Pattern("^End of Automatic Source-List Processing of (.+)");
    Pattern aptMarker4 = new Pattern("^Manual Source-List Processing of (.+)");
    Pattern aptMarker5 = new Pattern("^End of Manual Source-List Processing of (.+)");

    int i;
    int j;
    String s;
    String t;
    String[] sa;
    Object[] rowOfObjects;

    // Parse text table file
    numRows = -1;
    // The first line that survives the skip tests becomes the header, whatever its content; every
    // later surviving line is a data row.
    while (input.hasNext()) {
      try {

        // Trimming means outer whitespace cannot shift the first or last field. A blank line trims
        // to "" and fails every skip test, so after the header it becomes a row whose cells are
        // all "null".
        String line = input.nextLine().trim();

        // Check for comment line
        Matcher m = commentChar.matcher(line);
        Matcher mAptMarker1 = aptMarker1.matcher(line);
        Matcher mAptMarker2 = aptMarker2.matcher(line);
        Matcher mAptMarker3 = aptMarker3.matcher(line);
        Matcher mAptMarker4 = aptMarker4.matcher(line);
        Matcher mAptMarker5 = aptMarker5.matcher(line);
        if (m.matches() || mAptMarker1.matches() || mAptMarker2.matches() || mAptMarker3.matches() || mAptMarker4.matches() || mAptMarker5.matches()) {
                continue;
        }

        // Is this the table header?
        if (numRows == -1) {

          // Create array of table column names
          numCols = 0;
          // The header is tokenised twice, once to count fields and size columnNames, once to fill
          // it. With a comma pattern, "ra, dec, mag" gives three names, trimmed by filterBlankEtc
          // to "ra", "dec" and "mag".
          tok = delimiter.tokenizer(line);
          while (tok.hasMore()) {
            tok.nextToken();
            numCols++;
          }
          System.out.printf("Number of table columns = %d\n", numCols);

          columnNames = new String[numCols];

          // Parse table column names
          numCols = 0;
          tok2 = delimiter.tokenizer(line);
          while (tok2.hasMore()) {
            s = tok2.nextToken();
            // filterBlankEtc also applies to names, so a blank header field becomes "null" and a
            // quoted one loses its quotes.
            t = filterBlankEtc(s);
            columnNames[numCols] = t;
            numCols++;
          }

          // Zero marks the header as seen; from here on each surviving line is parsed as data.
          numRows = 0;
          continue;
        }

        // This is a data row, not a header row
        rowOfObjects = new Object[numCols];
        j = 0;

        // Data rows are split with String.split on the delimiter's string form, not with the
        // jregex tokenizer that split the header.
        String delimiterString = delimiter.toString();
        // String.split drops trailing empty strings, so with a comma delimiter "1,2," yields only
        // two fields; the loop below then treats the third as missing.
        sa = line.split(delimiterString);
        // Runs exactly numCols times: fields past numCols are ignored, and a missing field is
        // replaced by " ", which filterBlankEtc turns into "null". For a three-column header,
        // "1,,3" gives "1", "null", "3" and "1,2" gives "1", "2", "null".
        for (i = 0; i < numCols; i++) {

                // Missing trailing fields are treated as blank
                if (i < sa.length && sa[i] != null) {
                        s = sa[i];
                } else {
                        s = " ";
                }
          t = filterBlankEtc(s);
          if (j < numCols) {
                rowOfObjects[j] = t;
          }
          j++;
        }

        // Check for file error conditions
        if (j < numCols) {
          // On a short row the read stops: input is closed, the name cleared and numRows set to 0,
          // and the rows gathered so far are never passed to a model.
          JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has fewer data columns than header columns. \n\n\n",
              "Error", JOptionPane.ERROR_MESSAGE, icon);
          System.err.printf("File %s has fewer data columns than header columns.\n", inputFullFilename);
          input.close();
          inputFullFilename = null;
          numRows = 0;
          return;
        } else if (j > numCols) {
          // Same handling for a row wider than the header.
          JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has more data columns than header columns. \n\n\n",
              "Error", JOptionPane.ERROR_MESSAGE, icon);
          System.err.printf("File %s has more data columns than header columns.\n", inputFullFilename);
          input.close();
          inputFullFilename = null;
          numRows = 0;
          return;
        } else {

          // Add row of objects to array of arrays
          tableDataRows.add(rowOfObjects);
          // numRows counts only rows actually added, so it equals the size of tableDataRows when
          // the loop ends.
          numRows++;
        }

      }

      catch (NoSuchElementException noSuchElementException) {
        // Both catch blocks show a dialog, close the Scanner and clear the file name; neither
        // resets numRows or the rows already collected.
        JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has no more tokens available. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE,
            icon);
        System.err.printf("File %s has no more tokens available.\n", inputFullFilename);
        input.close();
        inputFullFilename = null;
      }

      catch (IllegalStateException illegalStateException) {
        JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " is not open. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE, icon);
        System.err.println("File is not open.");
        input.close();
        inputFullFilename = null;
      }

    } // end of while-loop

    System.out.printf("Number of table columns = %d\n", numCols);
    System.out.printf("Number of table rows (header excluded) = %d\n", numRows);

    // Setup database query-table model
    if (numRows > 0) {
      System.out.printf("%d rows returned.\n", numRows);
      // Reached only with one or more data rows; the builder gets the header names and the String
      // rows and its model replaces tableModel.
      TableModelBuilder tableModelBuilder = new TableModelBuilder(numRows, numCols, columnNames, tableDataRows, tableModel);
      tableModel = tableModelBuilder.getTableModel();
    } else {
      System.out.printf("No rows returned.\n");
      // A header-only file (numRows 0) or one with no header at all (numRows -1) ends here, and
      // tableModel is left as it was.
      inputFullFilename = null;
    }

  } // end of readFile

  // Read database table load file
  private void readDatabaseLoadFile() {

    // Same null-Scanner guard as readFile.
    if (input == null) {
      System.out.printf("readDatabaseLoadFile---------------------->Input is null; returning...\n");
      return;
    }

    RETokenizer tok;

    tableDataRows = new Vector<Object[]>();

    // Local pattern hiding the delimiter field: the header list is split on commas and each data
    // row on tabs, so setDelimiter has no effect on this format.
    Pattern delimiter;
    // Comment lines starting with "--", lines starting with "SET" and whitespace-only lines are
    // skipped before any other test, both before and after the header.
    Pattern commentChar = new Pattern("^--(.*)");
    Pattern settingLine = new Pattern("^SET(.+)");
    Pattern blankLine = new Pattern("^\\s*$");

    // As a Java literal this is the regex \\\., which matches a line consisting of exactly a
    // backslash and a period; the loop stops there and later lines are never read.
    Pattern endOfFile = new Pattern("\\\\\\.");
    // Header test: some text, an opening parenthesis, the column list, a closing parenthesis and
    // at least one more character. For "load t (id, ra, dec) from x;" group 1 is "id, ra, dec".
    Pattern kw = new Pattern(".+\\((.+)\\).+");

    int j;
    String s;
    String t;
    Object[] rowOfObjects;

    // Parse text table file
    numRows = -1;
    while (input.hasNext()) {
      try {

        // The line is not trimmed, so the whole-line patterns must match it as written; leading
        // spaces before "--" or before the end marker stop those matches.
        String line = input.nextLine();

        // Skip comment, setting and blank lines
        Matcher mCommentChar = commentChar.matcher(line);
        Matcher mSettingLine = settingLine.matcher(line);
        Matcher mBlankLine = blankLine.matcher(line);
        if (mCommentChar.matches() || mSettingLine.matches() || mBlankLine.matches()) {
                continue;
        }

        // Check for end of file
        Matcher mEndOfFile = endOfFile.matcher(line);
        // Rows gathered before the marker are kept and still go to the model.
        if (mEndOfFile.matches()) {
          break;
        }

        // Until the header is found, lines failing the header pattern are skipped rather than
        // treated as data, so preamble text ahead of the column list is ignored.
        if (numRows == -1) {

          // Check if this is the header
          Matcher m = kw.matcher(line);
          if (m.matches()) {

            // Capture list of columns
            s = m.group(1);

            // Create array of table column names
            delimiter = new Pattern("\\s*,\\s*");
            numCols = 0;
            tok = delimiter.tokenizer(s);
            while (tok.hasMore()) {
              tok.nextToken();
              numCols++;
            }

            columnNames = new String[numCols];

            // Parse table column names
            numCols = 0;
            tok = delimiter.tokenizer(s);
            while (tok.hasMore()) {
              String r = tok.nextToken();
              t = filterBlankEtc(r);
              columnNames[numCols] = t;
              numCols++;
            }

            // After this, every non-skipped line up to the end marker is a data row.
            numRows = 0;
          }

          continue;
        }

        // This is a data row, not a header row
        delimiter = new Pattern("\\s*\t\\s*");
        rowOfObjects = new Object[numCols];
        j = 0;

        // Tokens are taken until numCols have been stored or the line runs out: extra fields on a
        // row are dropped, while a row with fewer fields leaves j below numCols.
        tok = delimiter.tokenizer(line);
        while (tok.hasMore()) {
          s = tok.nextToken();
          t = filterBlankEtc(s);
          rowOfObjects[j] = t;
          j++;
          if (j >= numCols) {
            break;
          }
        }

        // Check for file error conditions
        if (j < numCols) {
          // A short row stops the whole read; the rows already collected are not passed to a
          // model, numRows is reset to 0 and the file name cleared.
          JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has fewer data columns than header columns. \n\n\n",
              "Error", JOptionPane.ERROR_MESSAGE, icon);
          System.err.printf("File %s has fewer data columns than header columns.\n", inputFullFilename);
          input.close();
          inputFullFilename = null;
          numRows = 0;
          return;
        } else {

          // Add row of objects to array of arrays
          tableDataRows.add(rowOfObjects);
          numRows++;
        }

      }

      catch (NoSuchElementException noSuchElementException) {
        // Same catch handling as readFile: dialog, close, clear the name.
        JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has no more tokens available. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE,
            icon);
        System.err.printf("File %s has no more tokens available.\n", inputFullFilename);
        input.close();
        inputFullFilename = null;
      }

      catch (IllegalStateException illegalStateException) {
        JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " is not open. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE, icon);
        System.err.println("File is not open.");
        input.close();
        inputFullFilename = null;
      }

    } // end of while-loop

    System.out.printf("Number of table columns = %d\n", numCols);
    System.out.printf("Number of table rows (header excluded) = %d\n", numRows);

    // Setup database query-table model
    if (numRows > 0) {
      System.out.printf("%d rows returned.\n", numRows);
      // Reached only with one or more data rows; otherwise tableModel is left unchanged and the
      // name cleared below.
      TableModelBuilder tableModelBuilder = new TableModelBuilder(numRows, numCols, columnNames, tableDataRows, tableModel);
      tableModel = tableModelBuilder.getTableModel();
    } else {
      System.out.printf("No rows returned.\n");
      inputFullFilename = null;
    }

  } // end of readDatabaseLoadFile

  // Read database query output file
  private void readDatabaseQueryFile() {

    System.out.printf("readDatabaseQueryFile---------------------->delimiter = %s\n", delimiter);

    if (input == null) {
      System.out.printf("readDatabaseQueryFile---------------------->Input is null; returning...\n");
      return;
    }

    // ExcelFileTableImporter.modifySheet runs before parsing; its result is not used below, and
    // any exception it throws is only reported on standard output so the text parse goes on.
    ExcelFileTableImporter efti = new ExcelFileTableImporter();
    try {
            efti.modifySheet();
    } catch (Exception e) {
            System.out.println("----------------------------------------------------> ExcelFileTableImporter.modifySheet() exception raised!");
    }


    RETokenizer tok;

    tableDataRows = new Vector<Object[]>();

    // Local pattern hiding the delimiter field; header and rows are both split on pipes.
    Pattern delimiter;
    // Skips "Pager usage is ..." status lines.
    Pattern pagerLine = new Pattern("^Pager usage is .+$");
    Pattern endOfFile = new Pattern("\\.*\\(\\d+ row(s)*\\)\\.*");
    Pattern kw = new Pattern("\\s*(.+)\\s*");

    int j;
    String s;
    String t;
    String[] sa;
    Object[] rowOfObjects;

    // Parse text table file
    numRows = -1;
    while (input.hasNext()) {
      try {

        // Not trimmed; the pipe check and the patterns work on the raw line.
        String line = input.nextLine();

        // Skip over pipeless lines
        if (!line.contains("|")) {
                // Only lines containing a pipe reach the header and row handling, so any line
                // without one, before or after the header, is logged and skipped.
                System.out.printf("line does NOT contain a pipe character = %s\n", line);
                continue;
        }

        // Skip pager lines
        Matcher mPagerLine = pagerLine.matcher(line);
        if (mPagerLine.matches()) {
                continue;
        }

        // Check for end-of-file marker
        Matcher mEndOfFile = endOfFile.matcher(line);
        if (mEndOfFile.matches()) {
          break;
        }

        // The first piped line is taken as the header; the header pattern accepts any non-empty
        // line, and group 1 is the line with its leading whitespace removed.
        if (numRows == -1) {

          // Check if this is the header
          Matcher m = kw.matcher(line);
          if (m.matches()) {

            // Capture list of columns
            s = m.group(1);
            System.out.printf("----->MATCH: s = [%s]\n", s);

            // Create array of table column names
            delimiter = new Pattern("\\s*\\|\\s*");
            numCols = 0;
            tok = delimiter.tokenizer(s);
            while (tok.hasMore()) {
              tok.nextToken();
              numCols++;
            }
            System.out.printf("--------->Number of table columns = %d\n", numCols);

            columnNames = new String[numCols];

            // Parse table column names
            numCols = 0;
            tok = delimiter.tokenizer(s);
            while (tok.hasMore()) {
              String r = tok.nextToken();
              t = filterBlankEtc(r);
              columnNames[numCols] = t;
              System.out.printf("numCols, Column header = %d, %s\n", numCols, columnNames[numCols]);
              numCols++;
            }

            // The line after the header is read and dropped without any check. If the file ends
            // right after the header, that read throws NoSuchElementException, whose catch below
            // ends the loop with numRows 0.
            numRows = 0;

            // Skip the separator line below the header
            line = input.nextLine();
          }  // end of "if match occurs"

          continue;
        }   // end of header handling

        // This is a data row, not a header row
        delimiter = new Pattern("\\s*\\|\\s*");
        // Rows are split as in readFile: String.split on the pattern's string form, with exactly
        // numCols cells stored.
        rowOfObjects = new Object[numCols];
        j = 0;

        String delimiterString = delimiter.toString();
        // For a three-column header, " 7 | x | " splits to " 7" and "x" once the trailing empty
        // string is dropped, giving the cells "7", "x" and "null".
        sa = line.split(delimiterString);
        for (int i = 0; i < numCols; i++) {

                // Missing trailing fields are treated as blank
                if (i < sa.length && sa[i] != null) {
                        s = sa[i];
                } else {
                        s = " ";
                }
          t = filterBlankEtc(s);
          if (j < numCols) {
                rowOfObjects[j] = t;
          }
          j++;
        }

        // Check for file error conditions
        if (j < numCols) {
          JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has fewer data columns than header columns. \n\n\n",
              "Error", JOptionPane.ERROR_MESSAGE, icon);
          System.err.printf("File %s has fewer data columns than header columns.\n", inputFullFilename);
          input.close();
          inputFullFilename = null;
          numRows = 0;
          return;
        } else {
                  // Add row of objects to array of arrays
                  tableDataRows.add(rowOfObjects);
                  numRows++;
        }

      }

      catch (NoSuchElementException noSuchElementException) {
        // Unlike the other readers, this catch leaves the loop, so a file ending right after its
        // header finishes with numRows 0 and no model.
        JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has no more tokens available. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE,
            icon);
        System.err.printf("File %s has no more tokens available.\n", inputFullFilename);
        input.close();
        inputFullFilename = null;
        break;
      }

      catch (IllegalStateException illegalStateException) {
        JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " is not open. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE, icon);
        System.err.println("File is not open.");
        input.close();
        inputFullFilename = null;
      }

    }  // end of while-loop

    System.out.printf("Number of table columns = %d\n", numCols);
    System.out.printf("Number of table rows (header excluded) = %d\n", numRows);

    // Setup database query-table model
    if (numRows > 0) {
      System.out.printf("%d rows returned.\n", numRows);
      // Model built only from a non-empty row list; the else branch clears the file name instead.
      TableModelBuilder tableModelBuilder = new TableModelBuilder(numRows, numCols, columnNames, tableDataRows, tableModel);
      tableModel = tableModelBuilder.getTableModel();
    } else {
      System.out.printf("No rows returned.\n");
      inputFullFilename = null;
    }

  }  // end_readDatabaseQueryFile

  // Find pipes
  private int[] findPipes(String s) {

    // Two passes over the string, the first counting '|' characters to size the array and the
    // second recording their indices in order. For "|ra |dec |" the result is [0, 4, 9].
    int n = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.substring(i, i + 1).equals("|")) {
        System.out.printf("pipefound---------------------->n, i, s = %d, %d, %s\n", n, i, s.substring(i, i + 1));
        n++;
      }
    }

    int[] pipes = new int[n];

    n = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.substring(i, i + 1).equals("|")) {
        pipes[n] = i;
        n++;
      }
    }

    return pipes;

  } // end of findPipes

  // Read IPAC-format ASCII files
  private void readIpacTableFile() {

    // Text after the leading backslash of each keyword line, from before and after the column
    // header, in file order; passed to TableModelBuilder with the rows.
    List<String> cards = new ArrayList<String>();

    RETokenizer tok2;

    // Line starting with a backslash; group 1 is the rest, so "\key = value" stores "key = value".
    Pattern delimiter1 = new Pattern("^\\\\(.*)");
    Pattern delimiter2 = new Pattern("\\s*\\|\\s*");
    // Line that, after optional whitespace, starts with a pipe followed by at least one character:
    // the type and unit lines under the column-name header.
    Pattern delimiter3 = new Pattern("\\s*\\|\\s*.+");

    // Only printed; the IPAC parse locates fields by pipe positions instead.
    Pattern delimiter = new Pattern("\\s+");

    System.out.printf("readIpacTableFile---------------------->delimiter = %s\n", delimiter);

    // Returns without clearing the file name or touching the model.
    if (input == null) {
            return;
    }

    tableDataRows = new Vector<Object[]>();

    // -1 until the type line, and then the unit line, has been read, then 0; a third pipe-led line
    // is skipped.
    int gotIpacTableColumnTypes = -1;
    int gotIpacTableColumnUnits = -1;

    String[] ipacTableColumnTypes = null;
    String[] ipacTableColumnUnits = null;

    String s;
    String t;
    String delimiterString;

    String[] sa;
    String[] sb;

    int i;
    int j;
    int[] pipes = null;

    int charNumOfEndOfLine;

    Object[] rowOfObjects;

    // Parse text table file
    numRows = -1;
    while (input.hasNext()) {
            try {

              String line = input.nextLine();

              // Is this the table header?
              if (numRows == -1) {

                // Capture table metadata in header
                Matcher m = delimiter1.matcher(line);
                // Before the column header, backslash lines are stored as cards; the first line
                // that is not one becomes the column-name header, whatever its content.
                if (m.matches()) {

                  // Found metadata line in header
                  cards.add(m.group(1));

                } else {

                  // Found column-header line
                  System.out.printf("Header line = %s\n", line);

                  // Find pipes in header lines
                  pipes = findPipes(line);
                  // n pipes bound n - 1 columns: for "|ra |dec |" the pipes [0, 4, 9] give two
                  // columns, the first spanning indices 1 to 3 and the second 5 to 8.
                  numCols = pipes.length - 1;

                  // Use pipes to create array of table column names
                  columnNames = new String[numCols];

                  // Parse table column names
                  numCols = 0;
                  // Names are read with the pipe tokenizer, trimmed by filterBlankEtc, with inner
                  // spaces turned to underscores, so "| obj name | ra |" gives "obj_name" and
                  // "ra".
                  tok2 = delimiter2.tokenizer(line);
                  while (tok2.hasMore()) {
                    s = tok2.nextToken();
                    t = filterBlankEtc(s);
                    columnNames[numCols] = t.replaceAll(" ", "_");
                    numCols++;
                  }

                  numRows = 0;
                }

                continue;
              }

              // After the header, every pipe-led line is a type or unit line and never a data row,
              // so data lines must not start with a pipe.
              Matcher m = delimiter3.matcher(line);
              if (m.matches()) {

                if (gotIpacTableColumnTypes == -1) {
                        // We have the line containing column data types
                        ipacTableColumnTypes = new String[numCols];
                        j = 0;

                        // Type names come straight from the tokenizer: whitespace next to the
                        // pipes is consumed by the pattern, inner spaces become underscores, and
                        // filterBlankEtc is not applied.
                        tok2 = delimiter2.tokenizer(line);
                        while (tok2.hasMore()) {
                          s = tok2.nextToken();
                          ipacTableColumnTypes[j] = s.replaceAll(" ", "_");
                          j++;
                        }

                        gotIpacTableColumnTypes = 0;
                } else if (gotIpacTableColumnUnits == -1) {

                        // We have a line containing column units
                        ipacTableColumnUnits = new String[numCols];
                        j = 0;
                        delimiterString = delimiter2.toString();
                        // Splitting a pipe-led line gives an empty first element for the text
                        // before the first pipe, which the copy below drops. "| deg | | mag |"
                        // splits to "", "deg", "", "mag", leaving "deg", "", "mag".
                        sb = line.split(delimiterString);
                        sa = new String[sb.length - 1];
                        for (i = 1; i < sb.length; i++) {
                          sa[j++] = sb[i];
                        }
                        j = 0;
                        // Units past the end of the split are treated as " " and stored as "_";
                        // with four columns the example above gives "deg", "", "mag" and "_".
                        for (i = 0; i < numCols; i++) {

                                // Missing trailing fields are treated as blank
                                if (i < sa.length && sa[i] != null) {
                                        s = sa[i];
                                } else {
                                        s = " ";
                                }
                          ipacTableColumnUnits[j] = s.replaceAll(" ", "_");
                          j++;
                        }

                        gotIpacTableColumnUnits = 0;
                } //end of else if

                continue;
              } // end of if

              // Capture table metadata after header
              m = delimiter1.matcher(line);
              if (m.matches()) {

                cards.add(m.group(1));

                continue;
              }

              // This is a data row, not a header row

              // Find end-of-line
              charNumOfEndOfLine = line.length();

              // Correct the end of the last column for missing trailing white-space, assuming that data in substring is otherwise valid
              int endOfLastColumn = pipes[numCols];
              // Data lines may be shorter than the header. With pipes [0, 4, 9] and the line " 12
              // ab" of length 7, the last column ends at 7 instead of 9, giving the cells "12" and
              // "ab".
              if (charNumOfEndOfLine < pipes[numCols]) {
                            endOfLastColumn = charNumOfEndOfLine;
              }

              rowOfObjects = new Object[numCols];
              j = 0;

              for (i = 0; i < numCols; i++) {
                // Each cell is the text between one header pipe and the next, by fixed position,
                // whatever characters the data line holds at those positions. A data line must be
                // at least pipes[numCols - 1] + 1 characters long, 5 in the example above, for
                // substring to accept the last column's start.
                s = line.substring(pipes[i] + 1, (i + 1 == numCols) ? endOfLastColumn : pipes[i + 1]);

                // Cells pass through filterBlankEtc, so blank fields and null-like text become
                // "null".
                t = filterBlankEtc(s);

                if (j < numCols) {
                        rowOfObjects[j] = t;
                }
                j++;
                if (j >= numCols) {
                  break;
                }
              }     // end of for-loop

              // Check for file error conditions
              if (j < numCols) {
                JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has fewer data columns than header columns. \n\n\n",
                    "Error", JOptionPane.ERROR_MESSAGE, icon);
                System.err.printf("File %s has fewer data columns than header columns.\n", inputFullFilename);
                input.close();
                inputFullFilename = null;
                numRows = 0;
                return;
              } else {

                          // Add row of objects to array of arrays
                tableDataRows.add(rowOfObjects);
                numRows++;
              }

            }    // end of try

            catch (NoSuchElementException noSuchElementException) {
              // Same catch handling as the other text readers.
              JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " has no more tokens available. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE,
                  icon);
              System.err.printf("File %s has no more tokens available.\n", inputFullFilename);
              input.close();
              inputFullFilename = null;
            }

            catch (IllegalStateException illegalStateException) {
              JOptionPane.showMessageDialog(null, "File " + inputFullFilename + " is not open. \n\n\n", "Error", JOptionPane.ERROR_MESSAGE, icon);
              System.err.println("File is not open.");
              input.close();
              inputFullFilename = null;
            }

          } // end of while-loop

          System.out.printf("Number of table columns = %d\n", numCols);
          System.out.printf("Number of table rows (header excluded) = %d\n", numRows);

          // Setup database query-table model
          if (numRows > 0) {
                        System.out.printf("%d rows returned.\n", numRows);
                        System.out.printf("Creating tableModelBuilder object...\n");
                        // Cards, types and units are passed as read; either array is null when the
                        // file has no such line under the header.
                        TableModelBuilder tableModelBuilder = new TableModelBuilder(numRows, numCols, columnNames, tableDataRows, cards, ipacTableColumnTypes, ipacTableColumnUnits,
                            tableModel);
                        System.out.printf("Done creating tableModelBuilder object...\n");
                        tableModel = tableModelBuilder.getTableModel();
          } else {
                        // Unlike the other text readers, an empty IPAC table leaves the file name
                        // set.
                        System.out.printf("No rows returned.\n");
          }

  } // end of readIpacTableFile

  /**
   * Removes every double quote anywhere in the value, trims, and returns nullString for empty text
   * or for "null", "nan", "inf", "-inf" or a literal backslash-n in any letter case; anything else
   * is returned trimmed. "\" NaN \"" gives "null" and "\"M 31\"" gives "M 31".
   */
  private String filterBlankEtc(String r) {
    String p = r.replaceAll("\"", "");
    String s = p.trim();
    String t;
    if (s.toLowerCase().equals("null") || s.toLowerCase().equals("nan") || s.toLowerCase().equals("-inf") || s.toLowerCase().equals("inf")
            || s.toLowerCase().equals("\\n") || s == null || s.equals("")) {
      t = nullString;
    } else {
      t = s;
    }
    return t;
  }

  /**
   * Collects the cards of every HDU, primary first, each header's cards in their stored order,
   * into one list; headers of 30 and 40 cards yield 70 entries with no separator between HDUs.
   */
  private List<String> listAllFitsHeaderCards(Fits f) {

    List<String> cards = new ArrayList<String>();

    Header header;

    String card;
    int nHDUs = f.getNumberOfHDUs();
    System.out.printf("Number of HDUs = %d\n", nHDUs);
    int i;
    int j;
    int nCards;
    for (i = 0; i < nHDUs; i++) {
      BasicHDU basicHDU = null;    // Handle object
      try {
        basicHDU = f.getHDU(i);
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table HDU object!\n");
      } catch (IOException ioe) {
        System.err.printf("IOException raised in getting table HDU object!\n");
      }

      header = basicHDU.getHeader();

      nCards = header.getNumberOfCards();
      System.out.printf("Number of cards = %d\n", nCards);
      for (j = 0; j < nCards; j++) {
        card = header.getCard(j);
        cards.add(card);
      }

    }

    return cards;

  } // end of listAllFitsHeaderCards method

  /**
   * Only reports on standard output whether each HDU's XTENSION is IMAGE; nothing is stored, no
   * model is built, and a read failure returns without clearing the file name.
   */
  public void parseFitsImageFile() {

    // Open FITS file
    Fits f = null;
    try {
      f = new Fits(inputFullFilename);
      f.read();
    } catch (FitsException fe) {
            System.err.printf("FitsException raised in creating FITS object!\n");
            return;
    }

    int nHDUs = f.getNumberOfHDUs();
    System.out.printf("parseFitsImageFile: Number of HDUs = %d\n", nHDUs);

    BasicHDU imageHDU = null;    // Handle object
    Header header;

    int main;
    int ext;
    for (main = 0; main < nHDUs; main++) {
      ext = main;
      try {
        imageHDU = f.getHDU(ext);
        System.out.printf("i = %d\n", main);

        // Report whether HDU is an image extension
        header = imageHDU.getHeader();
        // A FITS primary header carries no XTENSION keyword, so index 0 normally takes the else
        // branch.
        String xtension = header.getStringValue("XTENSION");
        if (xtension != null) {
          boolean imageFlag = xtension.trim().equals("IMAGE");
          System.out.printf("i, imageFlag = %d, %b\n", main, imageFlag);
        } else {
          System.out.printf("No XTENSION keyword found in header for i = %d\n", main);
        }

      } catch (FitsException fe) {
        System.err.printf("parseFitsImageFile: FitsException raised in getting HDU object!\n");
      } catch (IOException ioe) {
        System.err.printf("parseFitsImageFile: IOException raised in getting HDU object!\n");
      }

    } // end of for-loop

  }  // end of parseFitsImageFile method

  /**
   * Order of work: enable ASCII tables, read the whole file, pick the table HDU, store the header
   * cards of all HDUs in tableModel, then hand the Fits object to the binary or ASCII reader,
   * which repeats the same backward walk and lands on the same HDU.
   */
  public void parseFitsTableFile() {

    // TableExporter turns ASCII tables off to write a binary table, and FitsFactory then reads
    // an ASCII table as an undefined HDU, so they are turned back on for reading.
    FitsFactory.setUseAsciiTables(true);
    Fits f = null;
    try {
      f = new Fits(inputFullFilename);
      f.read();
    } catch (FitsException fe) {
            System.err.printf("Function parseFitsTableFile: FitsException raised in creating FITS object!\n");
            // As in the text parsers, a file that cannot be read clears the file name.
            inputFullFilename = null;
            return;
    }

    int nHDUs = f.getNumberOfHDUs();
    System.out.printf("parseFitsTableFile: Number of HDUs = %d\n", nHDUs);

    // The search starts from the last HDU. With a single HDU the walk checks only index 0, the
    // primary header, which has no XTENSION, so the parse ends there with the name cleared.
    int indexHDU = nHDUs - 1;
    System.out.printf("parseFitsTableFile: indexHDU = %d\n", indexHDU);

    BasicHDU tableHDU = null;    // Handle object
    boolean imageFlag;

    // Walk back from the last HDU, skipping HDUs with XTENSION=IMAGE.
    for (; indexHDU > -1; indexHDU--) {
      // Walking back from the last HDU, the walk uses the first HDU whose XTENSION is not IMAGE,
      // and index 0 ends it too. For a file of primary, BINTABLE and IMAGE HDUs it stops at index
      // 1. An HDU the walk reaches without an XTENSION keyword holds no table, and the parse
      // ends there.
      try {
        tableHDU = f.getHDU(indexHDU);
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table HDU object!\n");
      } catch (IOException ioe) {
        System.err.printf("IOException raised in getting table HDU object!\n");
      }
      String xtension = tableHDU.getHeader().getStringValue("XTENSION");
      if (xtension == null) {
        System.err.printf("Function parseFitsTableFile: no table extension found!\n");
        inputFullFilename = null;
        return;
      }
      imageFlag = xtension.trim().equals("IMAGE");
      System.out.printf("indexHDU, imageFlag = %d, %b\n", indexHDU, imageFlag);
      if (!imageFlag || indexHDU <= 0) {
        break;
      }
    }

    // Get list of headers cards
    List<String> cards = listAllFitsHeaderCards(f);

    // Set cards
    tableModel.setCards(cards);

    // Is this a binary FITS table?
    boolean binFlag = tableHDU.getHeader().getStringValue("XTENSION").trim().equals("BINTABLE");
    System.out.printf("binFlag = %b\n", binFlag);
    // Any XTENSION other than BINTABLE on the chosen HDU, such as TABLE, goes to the ASCII reader.
    if (binFlag) {
      readFitsBinaryTableFile(f);
    } else {
      readFitsAsciiTableFile(f);
    }

  } // end of parseFitsTableFile

  /**
   * Repeats parseFitsTableFile's backward walk to find the table HDU again, casts it to
   * AsciiTableHDU and converts it through parseFitsTable. It relies on that earlier walk having
   * returned for any visited HDU lacking XTENSION, since this walk trims the value without a null
   * check.
   */
  public void readFitsAsciiTableFile(Fits f) {

    int nHDUs = f.getNumberOfHDUs();
    System.out.printf("readFitsAsciiTableFile: Number of HDUs = %d\n", nHDUs);

    int indexHDU = nHDUs - 1;
    System.out.printf("readFitsAsciiTableFile: indexHDU = %d\n", indexHDU);

    AsciiTableHDU asciiTableHDU = null;    // Handle object
    boolean imageFlag;

    // Walk back from the last HDU, skipping HDUs with XTENSION=IMAGE.
    for (; indexHDU > -1; indexHDU--) {
      BasicHDU tableHDU = null;    // Handle object
      try {
        tableHDU = f.getHDU(indexHDU);
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table HDU object!\n");
      } catch (IOException ioe) {
        System.err.printf("IOException raised in getting table HDU object!\n");
      }
      imageFlag = tableHDU.getHeader().getStringValue("XTENSION").trim().equals("IMAGE");
      System.out.printf("indexHDU, imageFlag = %d, %b\n", indexHDU, imageFlag);
      if (!imageFlag || indexHDU <= 0) {
        break;
      }
    }

    // Get the ASCII table HDU
    try {
      // The chosen HDU must be an ASCII table extension for this cast to succeed.
      asciiTableHDU = (AsciiTableHDU) f.getHDU(indexHDU);
    } catch (FitsException fe) {
      System.err.printf("FitsException raised in getting table HDU object!\n");
    } catch (IOException ioe) {
      System.err.printf("IOException raised in getting table HDU object!\n");
    }
    parseFitsTable(asciiTableHDU);

  } // end of readFitsAsciiTableFile method

  /**
   * Same backward walk as readFitsAsciiTableFile, followed by a choice, made from the file path
   * alone, between the general table conversion and parseKeplerData.
   */
  public void readFitsBinaryTableFile(Fits f) {

    int nHDUs = f.getNumberOfHDUs();
    System.out.printf("readFitsBinaryTableFile: Number of HDUs = %d\n", nHDUs);

    int indexHDU = nHDUs - 1;
    System.out.printf("readFitsBinaryTableFile: indexHDU = %d\n", indexHDU);

    BinaryTableHDU binaryTableHDU = null;
    boolean imageFlag;

    // Walk back from the last HDU, skipping HDUs with XTENSION=IMAGE.
    for (; indexHDU > -1; indexHDU--) {
      BasicHDU tableHDU = null;    // Handle object
      try {
        tableHDU = f.getHDU(indexHDU);
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table HDU object!\n");
      } catch (IOException ioe) {
        System.err.printf("IOException raised in getting table HDU object!\n");
      }
      imageFlag = tableHDU.getHeader().getStringValue("XTENSION").trim().equals("IMAGE");
      System.out.printf("indexHDU, imageFlag = %d, %b\n", indexHDU, imageFlag);
      if (!imageFlag || indexHDU <= 0) {
        break;
      }
    }

    // Kepler/K2 files are recognized by their file names
    Pattern p1 = new Pattern("^.+kplr.+");
    // Both tests match anywhere in the full path, directory names included, with at least one
    // character on each side: "/data/kplr01.fits" matches, while a path beginning with "kplr" does
    // not.
    Matcher m1 = p1.matcher(inputFullFilename);
    Pattern p2 = new Pattern("^.+ktwo.+");
    Matcher m2 = p2.matcher(inputFullFilename);

    binaryTableHDU = null;
    try {
      // The chosen HDU must be a binary table extension for this cast.
      binaryTableHDU = (BinaryTableHDU) f.getHDU(indexHDU);
    } catch (FitsException fe) {
      System.err.printf("FitsException raised in getting table HDU object!\n");
    } catch (IOException ioe) {
      System.err.printf("IOException raised in getting table HDU object!\n");
    }
    if (m1.matches() || m2.matches()) {
      System.out.printf("Filename %s contains Kepler data!\n", inputFullFilename);
            // parseKeplerData also opens an image viewer, so the two branches differ in more than
            // the table they produce.
            parseKeplerData(binaryTableHDU);
    } else {
      System.out.printf("Filename %s does not contain Kepler data!\n", inputFullFilename);
      parseFitsTable(binaryTableHDU);
    }

  } // end of readFitsBinaryTableFile method

  /**
   * Builds a String table from a FITS table HDU. Each column's format gives a repeat count and a
   * type, vector columns are spread over numbered output columns, and every cell is read from the
   * column arrays through a chain of casts that tries the possible Java array shapes in turn.
   */
  private void parseFitsTable(TableHDU tableHDU) {

    // Raw counts; numCols is overwritten with the expanded count once the rows are built.
    numRows = tableHDU.getNRows();
    numCols = tableHDU.getNCols();
    System.out.printf("parseFitsTable: numRows, numCols = %d, %d\n", numRows, numCols);

    columnNames = new String[numCols];
    String[] columnFormat = new String[numCols];
    // Repeat count per column, from the leading digits of its format; a format that fails the
    // pattern leaves 0 and the column yields no output cells.
    int[] numColumnsInColumn = new int[numCols];

    int numTrueCols = 0;
    Pattern p;
    Matcher m;
    int j, jj, jjj, kk;
    for (j = 0; j < numCols; j++) {

      // Find column name
      columnNames[j] = tableHDU.getColumnName(j);

      // Find column type
      try {
        columnFormat[j] = tableHDU.getColumnFormat(j);
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting column type!\n");
      }
      System.out.printf("j, columnName, columnFormat = %d, %s, [%s]\n", j, columnNames[j], columnFormat[j]);

      // Determine repeat count of column from its format
      p = new Pattern("^\\s*(\\d*)(.+)\\s*$");
      // Leading digits are the repeat count and absent digits mean 1: "3E" gives 3, "D" gives 1,
      // and an ASCII-table format such as "F10.3" also gives 1 because it starts with a letter.
      m = p.matcher(columnFormat[j]);
      boolean b = m.matches();
      if (b) {
        System.out.printf("Match found: j, group 1 = %d, [%s]\n", j, m.group(1));
        if (m.group(1).equals("")) {
          numColumnsInColumn[j] = 1;
          System.out.printf("--x-->j, numColumnsInColumn = %d, %d\n", j, numColumnsInColumn[j]);
        } else {
          numColumnsInColumn[j] = Integer.parseInt(m.group(1));
          System.out.printf("j, numColumnsInColumn = %d, %d\n", j, numColumnsInColumn[j]);
        }
      } else {
        System.out.printf("Match not found: j = %d\n", j);
      }

      // Set column type
      if (columnFormat[j].contains("A")) {
        // For character columns the repeat count is the field width, not a number of values, so
        // the column stays one output column: "20A" gives one String column.
        columnFormat[j] = "String";
        numColumnsInColumn[j] = 1;
      } else if (columnFormat[j].contains("B")) {
        // The letter tests run in this order and the first letter found anywhere in the format
        // wins, so "I8" maps to long and "E15.7" to double; a format with none of these letters
        // keeps its text and its cells are later filled with nullString.
        columnFormat[j] = "long"; //"BYTE";
      } else if (columnFormat[j].contains("I")) {
        columnFormat[j] = "long"; //"integer";
      } else if (columnFormat[j].contains("J")) {
        columnFormat[j] = "long"; //"LONG";
      } else if (columnFormat[j].contains("K")) {
        columnFormat[j] = "long"; //"LONGLONG";
      } else if (columnFormat[j].contains("F")) {
        columnFormat[j] = "double"; //"float";
      } else if (columnFormat[j].contains("E")) {
        columnFormat[j] = "double"; //"double";
      } else if (columnFormat[j].contains("D")) {
        columnFormat[j] = "double"; //"longreal";
      }

      // numTrueCols is the sum of repeat counts, the width of each output row.
      numTrueCols += numColumnsInColumn[j];
    }

    // Determine column names; vector columns get numbered suffixes
    jj = 0;
    String[] trueColumnNames = new String[numTrueCols];
    for (j = 0; j < numCols; j++) {
      for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
        if (numColumnsInColumn[j] > 1) {
          // A column "FLUX" with repeat 3 becomes "FLUX_1", "FLUX_2" and "FLUX_3"; a repeat of 1
          // keeps the plain name.
          trueColumnNames[jj] = columnNames[j] + "_" + String.format("%d", (jjj + 1));
        } else {
          trueColumnNames[jj] = columnNames[j];
        }
        jj += 1;
      }
    }

    // Read contents of FITS table
    if (numRows != 0) {

      // Get list of all column objects stored in a generic object
      Object[] cols = null;
      try {
        // One array per column, in column order; its Java type decides which branch below can read
        // it.
        cols = (Object[]) tableHDU.getColumns();
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table-row object array!\n");
      }

      int i;
      long[] longArray;
      int[] intArray;
      short[] shortArray;
      long[][] longMatrix;
      int[][] intMatrix;
      short[][] shortMatrix;
      byte[] byteArray;

      float[] floatArray;
      float[][] floatMatrix;
      double[] doubleArray;
      double[][] doubleMatrix;

      String[] stringArray;
      // Holds one String per row and expanded column. Cells that no branch below fills get nullString.
      String[][] stringMatrix = new String[numRows][numTrueCols];

      jj = 0;
      for (j = 0; j < numCols; j++) {

        System.out.printf("---->j, columnName, columnFormat = %d, %s, %s\n", j, columnNames[j], columnFormat[j]);

        // Start of this column's output slots, so the fill loop after the branches can tell how
        // many slots remain unwritten.
        int jjStart = jj;
        System.out.printf("cols[j] = %s\n", cols[j].toString());
        System.out.println("The class of " + cols[j] + " is " + cols[j].getClass().getName());

        if (columnFormat[j].equals("String")) {
          stringArray = (String[]) cols[j];
          for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
            for (i = 0; i < numRows; i++) {
              // Character columns always have repeat 1 here, so kk equals the row index.
              kk = jjj * numRows + i;    // index of column form
              // FITS pads character fields with blanks, which are not significant.
              stringMatrix[i][jj] = stringArray[kk].trim();
            }
            jj += 1;
          }
        } else if (columnFormat[j].equals("long")) {
          try {
            // Casts are tried in the order long[], int[], short[], long[][], int[][], short[][],
            // byte[], each in the catch of the one before; the first that succeeds fills the
            // column. In a 1-D array element jjj of row i sits at jjj * numRows + i, so with 4
            // rows element 1 of row 2 is at 6.
            longArray = (long[]) cols[j];

            for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
              for (i = 0; i < numRows; i++) {
                kk = jjj * numRows + i;    // index of column form
                stringMatrix[i][jj] = String.valueOf(longArray[kk]);
              }
              jj += 1;
            }

          } catch (ClassCastException cce) {
            System.out.printf("Caught ClassCastException cce!\n");
            try {
              intArray = (int[]) cols[j];

              for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                for (i = 0; i < numRows; i++) {
                  kk = jjj * numRows + i;    // index of column form
                  stringMatrix[i][jj] = String.valueOf(intArray[kk]);
                }
                jj += 1;
              }

            } catch (ClassCastException cce2) {
              System.out.printf("Caught ClassCastException cce2!\n");
              try {
                shortArray = (short[]) cols[j];

                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                  for (i = 0; i < numRows; i++) {
                    kk = jjj * numRows + i;    // index of column form
                    stringMatrix[i][jj] = String.valueOf(shortArray[kk]);
                  }
                  jj += 1;
                }

              } catch (ClassCastException cce3) {
                            try {
                                // 2-D arrays are indexed [row][element], so no kk offset is
                                // needed.
                                longMatrix = (long[][]) cols[j];

                                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                                  for (i = 0; i < numRows; i++) {
                                    stringMatrix[i][jj] = String.valueOf(longMatrix[i][jjj]);
                                  }
                                  jj += 1;
                                }

                            } catch (ClassCastException cce4) {
                                try {
                                    intMatrix = (int[][]) cols[j];

                                    for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                                      for (i = 0; i < numRows; i++) {
                                        stringMatrix[i][jj] = String.valueOf(intMatrix[i][jjj]);
                                      }
                                      jj += 1;
                                    }

                                } catch (ClassCastException cce5) {
                                    try {
                                        shortMatrix = (short[][]) cols[j];

                                        for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                                          for (i = 0; i < numRows; i++) {
                                            stringMatrix[i][jj] = String.valueOf(shortMatrix[i][jjj]);
                                          }
                                          jj += 1;
                                        }

                                    } catch (ClassCastException cce6) {
                                            System.out.printf("Caught ClassCastException cce6!\n");
                                            try {
                                                // byte[] is tried only after every 2-D shape has
                                                // failed.
                                                byteArray = (byte[]) cols[j];

                                                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                                                  for (i = 0; i < numRows; i++) {
                                                    kk = jjj * numRows + i;    // index of column form
                                                    stringMatrix[i][jj] = String.valueOf(byteArray[kk]);
                                                  }
                                                  jj += 1;
                                                }
                                            } catch (ClassCastException cce7) {
                                                System.out.printf("Caught ClassCastException cce7!\n");
                                                // Unknown column type: fill with a marker value
                                                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                                                  for (i = 0; i < numRows; i++) {
                                                    kk = jjj * numRows + i;    // index of column form
                                                    // Every cell of a column of unrecognised shape gets
                                                    // this literal marker, and jj is advanced, so the
                                                    // fill loop below adds nothing for it.
                                                    stringMatrix[i][jj] = "987654321";
                                                  }
                                                  jj += 1;
                                                }
                                            }
                                        } // end of cce6 catch block
                                } // end of cce5 catch block
                            } // end of cce4 catch block
                    } // end of cce3 catch block
          } // end of cce2 catch block
        } // end of cce catch block
        } else if (columnFormat[j].equals("double")) {
          try {
            // Cast order for floating-point columns: double[], float[], float[][], double[][],
            // with the same indexing as the integer case; if none fits, a message is printed and
            // the fill loop writes nullString.
            doubleArray = (double[]) cols[j];

            System.out.printf("--1-->j,  numColumnsInColumn[j], length of col = %d, %d, %d\n", j, numColumnsInColumn[j], doubleArray.length);
            for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
              for (i = 0; i < numRows; i++) {
                kk = jjj * numRows + i;    // index of column form
                stringMatrix[i][jj] = String.valueOf(doubleArray[kk]);
              }
              jj += 1;
            }

          } catch (ClassCastException cce) {

            try {
              floatArray = (float[]) cols[j];

              System.out.printf("--2-->j,  numColumnsInColumn[j], length of col = %d, %d, %d\n", j, numColumnsInColumn[j], floatArray.length);
              for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                for (i = 0; i < numRows; i++) {
                  kk = jjj * numRows + i;    // index of column form
                  stringMatrix[i][jj] = String.valueOf(floatArray[kk]);
                }
                jj += 1;
              }

            } catch (ClassCastException cce2) {

              try {
                floatMatrix = (float[][]) cols[j];

                System.out.printf("--3-->j,  numColumnsInColumn[j], length of col = %d, %d\n", j, numColumnsInColumn[j]);
                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                  for (i = 0; i < numRows; i++) {
                    stringMatrix[i][jj] = String.valueOf(floatMatrix[i][jjj]);
                  }
                  jj += 1;
                }

              } catch (ClassCastException cce3) {

                try {
                  doubleMatrix = (double[][]) cols[j];

                  System.out.printf("--4-->j,  numColumnsInColumn[j], length of col = %d, %d\n", j, numColumnsInColumn[j]);
                  for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                    for (i = 0; i < numRows; i++) {
                      stringMatrix[i][jj] = String.valueOf(doubleMatrix[i][jjj]);
                    }
                    jj += 1;
                  }

                } catch (ClassCastException cce4) {
                  System.out.printf("--5-->j,  exception raised!\n");
                }
              }
            }
          }

        } // end of double case

        // Columns of other types are filled with nullString
        for (; jj < jjStart + numColumnsInColumn[j]; jj++) {
          // Keeps jj aligned with trueColumnNames: a column of repeat 3 that no branch filled
          // advances jj from jjStart to jjStart + 3 with every cell "null", so the next column's
          // cells land under its own names.
          for (i = 0; i < numRows; i++) {
            stringMatrix[i][jj] = nullString;
          }
        }

      } // end of for-loop over columns

      // Create array of array-lists
      tableDataRows = new Vector<Object[]>();

      // Copy each row in String array to an array in a list of data rows
      Object[] rowOfObjects;
      // Each row becomes an Object[] of numTrueCols Strings, in the order of trueColumnNames.
      for (i = 0; i < numRows; i++) {
        rowOfObjects = new Object[numTrueCols];
        for (j = 0; j < numTrueCols; j++) {
          rowOfObjects[j] = stringMatrix[i][j];
        }
        tableDataRows.add(rowOfObjects);
      }

      System.out.printf("%d rows returned.\n", numRows);

      // From here numCols counts expanded columns; with zero rows the raw count stays and no model
      // is built.
      numCols = numTrueCols;

      // Setup database query-table model
      TableModelBuilder tableModelBuilder = new TableModelBuilder(numRows, numCols, trueColumnNames, tableDataRows, tableModel);
      tableModel = tableModelBuilder.getTableModel();
    }
  } // end of parseFitsTable method

  public String getInputFullFilename() {
    // Null after most failed or empty reads, so callers use it as the success signal.
    return inputFullFilename;
  }

  public int getRowCount() {
    // Data rows from the last read: -1 for a text file with no header line, 0 after a column-count
    // error or an empty table, otherwise the row count.
    return this.numRows;
  }

  // Open file
  private void openFile() {
    // Any earlier Scanner is neither closed nor cleared here.
    System.out.printf("Opening file =  %s\n", inputFullFilename);
    try {
      // new File(null) throws NullPointerException, reported as a missing name; on either failure
      // input keeps its previous value.
      input = new Scanner(new File(inputFullFilename));
    } catch (FileNotFoundException fileNotFoundException) {
      System.err.println("File not found.");
    } catch (NullPointerException nullPointerException) {
      System.err.println("Filename not specified.");
    }
  }

  // Close file
  private void closeFile() {
    // Also reached after a reader has closed the Scanner on an error; Scanner.close on a closed
    // Scanner has no effect.
    if (input != null) {
      input.close();
    }
    System.out.printf("Closed file.\n");
  }

  public void setDelimiter(Pattern d) {
    // Must precede parseTableFile: readFile tokenises the header with this pattern and splits rows
    // with its string form.
    delimiter = d;
  }

  /**
   * Builds a one-value-per-column table from a binary table HDU. Every vector or image column is
   * reduced to a single output column, the fifth column's pixels set up a data cube, and the third
   * column, when int[], supplies cadence numbers; once the model is built an ImageViewPanel is
   * opened on that cube.
   */
  private void parseKeplerData(TableHDU tableHDU) {

    int[] cadenceNumbers;

    numRows = tableHDU.getNRows();
    numCols = tableHDU.getNCols();

    columnNames = new String[numCols];
    String[] columnFormat = new String[numCols];
    String[] columnDims = new String[numCols];
    int[] numColumnsInColumn = new int[numCols];
    // Zero-filled until the third column is read as int[]; otherwise the viewer gets these zeros.
    cadenceNumbers = new int[numRows];

    System.out.printf("numRows, numCols = %d, %d\n", numRows, numCols);

    int k;
    String t, s;
    Pattern p;
    Matcher m;
    int j, jj, jjj;
    int numTrueCols = 0;
    for (j = 0; j < numCols; j++) {

      // Find column name
      columnNames[j] = tableHDU.getColumnName(j);

      // Find column type
      try {
        columnFormat[j] = tableHDU.getColumnFormat(j);
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting column type!\n");
      }

      // Find column dimensions
      s = null;
      // TDIM keywords are numbered from 1, so column index 4 reads TDIM5.
      t = "TDIM" + String.format("%d", j + 1);
      s = tableHDU.getHeader().getStringValue(t);
      if (s != null) {
        s = s.trim();
        System.out.printf("s = %s\n", s);
      } else {
        System.out.printf("s is null.\n");
      }
      if (s == null) {
        // A column without TDIM stores nullString, which later fails the dimension pattern and
        // forces the square-root fallback.
        columnDims[j] = nullString;
      } else {
        columnDims[j] = s;
      }

      System.out.printf("j, columnName, columnFormat, columnDims = %d, %s, [%s], [%s]\n", j, columnNames[j], columnFormat[j], columnDims[j]);

      // Determine repeat count of column from its format
      p = new Pattern("^\\s*(\\d*)(.+)\\s*$");
      m = p.matcher(columnFormat[j]);
      boolean b = m.matches();
      if (b) {
        System.out.printf("Match found: j, group 1 = %d, [%s]\n", j, m.group(1));
        if (m.group(1).equals("")) {
          numColumnsInColumn[j] = 1;
          System.out.printf("--x-->j, numColumnsInColumn = %d, %d\n", j, numColumnsInColumn[j]);
        } else {
          numColumnsInColumn[j] = Integer.parseInt(m.group(1));
          System.out.printf("j, numColumnsInColumn = %d, %d\n", j, numColumnsInColumn[j]);
        }
      } else {
        System.out.printf("Match not found: j = %d\n", j);
      }

      // Counts one output column per FITS column, whatever its repeat count.
      numTrueCols++;
      // Set column type
      if (columnFormat[j].contains("A")) {
        columnFormat[j] = "String";
      } else if (columnFormat[j].contains("I")) {
        columnFormat[j] = "long"; //"integer";
      } else if (columnFormat[j].contains("J")) {
        columnFormat[j] = "long"; //"LONG";
      } else if (columnFormat[j].contains("K")) {
        columnFormat[j] = "long"; //"LONGLONG";
      } else if (columnFormat[j].contains("F")) {
        columnFormat[j] = "double"; //"float";
      } else if (columnFormat[j].contains("E")) {
        columnFormat[j] = "double"; //"double";
      } else if (columnFormat[j].contains("D")) {
        columnFormat[j] = "double"; //"longreal";
      }
    }

    // Image dimensions from the TDIM keyword of the fifth column
    System.out.printf("Special logic: columnDims[4] = [%s].\n", columnDims[4]);
    // The table must have at least five columns, since column index 4 is always read as the image
    // column.
    s = columnDims[4];
    // Accepts "(n1,n2)" with optional spaces just inside the parentheses but none around the
    // comma: "(11,11)" gives 11 and 11, while "(11, 11)" fails and uses the fallback.
    p = new Pattern("^\\(\\s*(\\d+)\\,(\\d+)\\s*\\)$");
    m = p.matcher(s);
    boolean b = m.matches();
    int nSide = 0;
    int nSide1 = 0;
    int nSide2 = 0;
    if (b) {
      System.out.printf("Match found: group 1, 2 = [%s], [%s]\n", m.group(1), m.group(2));
      nSide1 = Integer.parseInt(m.group(1));
      nSide2 = Integer.parseInt(m.group(2));
    } else {
      System.out.printf("Match not found in [%s].\n", s);
      // The side is the truncated square root of the repeat count: 121 gives 11, 120 gives 10.
      nSide = (int) Math.sqrt((double) numColumnsInColumn[4]);
      nSide1 = nSide;
      nSide2 = nSide;
    }

    // Create 3-D data array [time, column, row]
    nSide = (int) Math.sqrt((double) numColumnsInColumn[4]);
    int imageCenter = nSide / 2;
    int i;
    int kk;    // index into pixel matrix
    // Indexed [row][nSide2][nSide1] and filled with NaN; it keeps these NaNs unless column index 4
    // turns out to be float[][][].
    float[][][] dataCube = new float[numRows][nSide2][nSide1];
    for (k = 0; k < numRows; k++) {
      for (i = 0; i < nSide2; i++) {
        for (j = 0; j < nSide1; j++) {
          dataCube[k][i][j] = Float.NaN;
        }
      }
    }

    // Image columns are collapsed to a single integrated column
    jj = 0;
    // The inner loop sets the repeat count to 1 on its first pass, so it stops after one name: a
    // column "IMG" with repeat 121 yields the single name "IMG[integrated]", and every later loop
    // sees repeat 1.
    String[] trueColumnNames = new String[numTrueCols];
    for (j = 0; j < numCols; j++) {
      for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
        if (numColumnsInColumn[j] > 1) {
          numColumnsInColumn[j] = 1;
          trueColumnNames[jj] = columnNames[j] + "[" + "integrated" + "]";
        } else {
          trueColumnNames[jj] = columnNames[j];
        }
        jj += 1;
      }
    }

    // Read contents of binary FITS table file
    if (numRows != 0) {

      // Get list of all column objects stored in a generic object
      Object[] cols = null;
      try {
        cols = (Object[]) tableHDU.getColumns();
      } catch (FitsException fe) {
        System.err.printf("FitsException raised in getting table-row object array!\n");
      }

      long[] longArray;
      int[] intArray;
      short[] shortArray;
      long[][] longMatrix;
      int[][] intMatrix;
      short[][] shortMatrix;
      long[][][] longImage;
      int[][][] intImage;
      short[][][] shortImage;
      float[] floatArray;

      float[][] floatMatrix;
      float[][][] floatImage;

      double[] doubleArray;
      double[][] doubleMatrix;

      String[] stringArray;
      String[][] stringMatrix = new String[numRows][numTrueCols];

      jj = 0;
      kk = 0;
      for (j = 0; j < numCols; j++) {

        System.out.printf("---->j, columnName, columnFormat = %d, %s, %s\n", j, columnNames[j], columnFormat[j]);

        int jjStart = jj;
        if (columnFormat[j].equals("String")) {
          // Unlike parseFitsTable, character values are not trimmed here.
          stringArray = (String[]) cols[j];
          for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
            for (i = 0; i < numRows; i++) {
              kk = jjj * numRows + i;    // index of column form
              stringMatrix[i][jj] = stringArray[kk];
            }
            jj += 1;
          }

        } else if (columnFormat[j].equals("long")) {
          try {
            // Same cast chain as parseFitsTable up to short[][], then 3-D long, int and short
            // images, with no byte[] case and no marker fill. Since every repeat count is now 1,
            // 1-D arrays contribute only their first numRows values and 2-D arrays only element 0
            // of each row.
            longArray = (long[]) cols[j];
            System.out.printf("---->long []\n");
            for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
              for (i = 0; i < numRows; i++) {
                kk = jjj * numRows + i;    // index of column form
                stringMatrix[i][jj] = String.valueOf(longArray[kk]);
              }
              jj += 1;
            }

          } catch (ClassCastException cce) {
            try {
              intArray = (int[]) cols[j];
              System.out.printf("---->int []\n");
              if (j == 2) {
                // Only the int[] shape of column index 2 is kept as cadence numbers for the
                // viewer.
                cadenceNumbers = intArray;
              }
              for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                for (i = 0; i < numRows; i++) {
                  kk = jjj * numRows + i;    // index of column form
                  stringMatrix[i][jj] = String.valueOf(intArray[kk]);
                }
                jj += 1;
              }

            } catch (ClassCastException cce2) {
              try {
                shortArray = (short[]) cols[j];
                System.out.printf("---->short []\n");
                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                  for (i = 0; i < numRows; i++) {
                    kk = jjj * numRows + i;    // index of column form
                    stringMatrix[i][jj] = String.valueOf(shortArray[kk]);
                  }
                  jj += 1;
                }

              } catch (ClassCastException cce3) {

                try {
                  longMatrix = (long[][]) cols[j];
                  System.out.printf("---->long [][]\n");
                  for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                    for (i = 0; i < numRows; i++) {
                      stringMatrix[i][jj] = String.valueOf(longMatrix[i][jjj]);
                    }
                    jj += 1;
                  }

                } catch (ClassCastException cce4) {
                  try {
                    intMatrix = (int[][]) cols[j];
                    System.out.printf("---->int [][]\n");
                    for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                      for (i = 0; i < numRows; i++) {
                        stringMatrix[i][jj] = String.valueOf(intMatrix[i][jjj]);
                      }
                      jj += 1;
                    }

                  } catch (ClassCastException cce5) {
                    try {
                      shortMatrix = (short[][]) cols[j];
                      System.out.printf("---->short [][]\n");
                      for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                        for (i = 0; i < numRows; i++) {
                          stringMatrix[i][jj] = String.valueOf(shortMatrix[i][jjj]);
                        }
                        jj += 1;
                      }

                    } catch (ClassCastException cce6) {
                      try {
                        longImage = (long[][][]) cols[j];
                        System.out.printf("---->long [][][]\n");
                        // Image columns use the value of the central pixel
                        for (i = 0; i < numRows; i++) {
                          // With a side of 11 the value stored is pixel [5][5] of each row's
                          // image.
                          stringMatrix[i][jj] = String.valueOf(longImage[i][imageCenter][imageCenter]);
                        }
                        jj += 1;
                      } catch (ClassCastException cce7) {
                        try {
                          intImage = (int[][][]) cols[j];
                          System.out.printf("---->int [][][]\n");
                          for (i = 0; i < numRows; i++) {
                            stringMatrix[i][jj] = String.valueOf(intImage[i][imageCenter][imageCenter]);
                          }
                          jj += 1;
                        } catch (ClassCastException cce8) {
                          try {
                            shortImage = (short[][][]) cols[j];
                            System.out.printf("---->short [][][]\n");
                            for (i = 0; i < numRows; i++) {
                              stringMatrix[i][jj] = String.valueOf(shortImage[i][imageCenter][imageCenter]);
                            }
                            jj += 1;
                          } catch (ClassCastException cce9) {
                            System.out.printf("--9-->long,  exception raised!\n");
                          }
                        }
                                            } // end of cce7 catch block
                                    } // cce6 catch block
                          } // end of cce5 catch block
                      } // end of cce4 catch block
              } // end of cce3 catch block
                  } // end of cce2 catch block
          } // end of cce catch block

        } else if (columnFormat[j].equals("double")) {
          try {
            // Floating-point chain as in parseFitsTable, followed by float[][][], which is
            // integrated instead of sampled.
            doubleArray = (double[]) cols[j];
            System.out.printf("--1-->j,  numColumnsInColumn[j], length of column = %d, %d, %d\n", j, numColumnsInColumn[j], doubleArray.length);
            for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
              for (i = 0; i < numRows; i++) {
                kk = jjj * numRows + i;    // index of column form
                stringMatrix[i][jj] = String.valueOf(doubleArray[kk]);
              }
              jj += 1;
            }

          } catch (ClassCastException cce) {

            try {
              floatArray = (float[]) cols[j];
              System.out.printf("--2-->j,  numColumnsInColumn[j], length of column = %d, %d, %d\n", j, numColumnsInColumn[j], floatArray.length);
              for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                for (i = 0; i < numRows; i++) {
                  kk = jjj * numRows + i;    // index of column form
                  stringMatrix[i][jj] = String.valueOf(floatArray[kk]);
                }
                jj += 1;
              }

            } catch (ClassCastException cce2) {

              try {
                floatMatrix = (float[][]) cols[j];
                System.out.printf("--3-->j,  numColumnsInColumn[j], length of column = %d, %d\n", j, numColumnsInColumn[j]);
                for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                  for (i = 0; i < numRows; i++) {
                    stringMatrix[i][jj] = String.valueOf(floatMatrix[i][jjj]);
                  }
                  jj += 1;
                }

              } catch (ClassCastException cce3) {

                try {
                  doubleMatrix = (double[][]) cols[j];
                  System.out.printf("--4-->j,  numColumnsInColumn[j], length of column = %d, %d\n", j, numColumnsInColumn[j]);
                  for (jjj = 0; jjj < numColumnsInColumn[j]; jjj++) {
                    for (i = 0; i < numRows; i++) {
                      stringMatrix[i][jj] = String.valueOf(doubleMatrix[i][jjj]);
                    }
                    jj += 1;
                  }

                } catch (ClassCastException cce4) {
                  try {
                    floatImage = (float[][][]) cols[j];
                    if (j == 4) {
                      // Only column index 4 becomes the viewer's cube; other float image columns
                      // are summarised but not shown.
                      dataCube = floatImage;
                    }
                    System.out.printf("--5-->j,  numColumnsInColumn[j], length of column = %d, %d\n", j, numColumnsInColumn[j]);

                    // Median of the good pixels of each image, used as background
                    double[] medians = new double[numRows];
                    for (i = 0; i < numRows; i++) {
                      int iii = 0;
                      double median;
                      double pSelect;
                      double[] data;
                      // One buffer per row, sized from the two sides; pixels that
                      // ExtendedMath.isBadDatum rejects are skipped, so iii ends as the good-pixel
                      // count.
                      data = new double[nSide2 * nSide1];
                      for (jjj = 0; jjj < nSide2; jjj++) {
                        for (kk = 0; kk < nSide1; kk++) {
                          if (!ExtendedMath.isBadDatum(floatImage[i][jjj][kk])) {
                            data[iii] = floatImage[i][jjj][kk];
                            iii++;
                          }
                        }
                      }

                      PercentileSelect percentile = null;
                      // The buffer is cut to the iii good pixels; with none, the whole zero-filled
                      // buffer is passed instead.
                      percentile = new PercentileSelect(iii > 0 ? Arrays.copyOf(data, iii) : data);
                      pSelect = 0.5;
                      median = percentile.select(pSelect);
                      if (i < 5) {
                        System.out.printf("i, median = %d, %f\n", i, median);
                      }

                      medians[i] = median;
                    }

                    // Sum of the good pixels of each image
                    double[] sum = new double[numRows];
                    // count totals pixel positions and is only printed; goodCount holds each row's
                    // own number of good pixels for the flux below.
                    double count = 0.0;
                    double[] goodCount = new double[numRows];
                    // Pixel loops outside, row loop inside, so each pixel position updates every
                    // row's sum before the next position is read.
                    for (jjj = 0; jjj < nSide2; jjj++) {
                      for (kk = 0; kk < nSide1; kk++) {
                        count += 1.0;
                        for (i = 0; i < numRows; i++) {
                          if (!ExtendedMath.isBadDatum(floatImage[i][jjj][kk])) {
                            sum[i] += (double) floatImage[i][jjj][kk];
                            goodCount[i] += 1.0;
                          }
                        }
                      }
                    }
                    System.out.printf("count = %f\n", count);

                    // Background-subtracted integrated flux
                    for (i = 0; i < numRows; i++) {
                      // The flux of each row is its good-pixel sum minus its number of good
                      // pixels times that row's median. A sum of 5000, a median of 30 and 121 good
                      // pixels give 5000 - 3630 = 1370.
                      stringMatrix[i][jj] = String.valueOf(sum[i] - goodCount[i] * medians[i]);
                    }
                    // The integrated image fills one output column, matching the single name built
                    // for it.
                    jj += 1;
                          } catch (ClassCastException cce5) {
                                  System.out.printf("--6-->j,  exception raised!\n");
                      } // end of cce5 catch-block
                      } // end of cce4 catch-block
                  } // cce3 catch-block
                } // cce2 catch-block
              } // cce catch-block
            } // end of double case

        // Columns of other types are filled with nullString
        for (; jj < jjStart + numColumnsInColumn[j]; jj++) {
          // Same alignment fill as in parseFitsTable; with every repeat 1, at most one "null" cell
          // per row for each column.
          for (i = 0; i < numRows; i++) {
            stringMatrix[i][jj] = nullString;
          }
        }

      } // end of for-loop over columns

      // Create array of array-lists
      tableDataRows = new Vector<Object[]>();

      // Copy each row in String array to an array in a list of data rows
      Object[] rowOfObjects;
      for (i = 0; i < numRows; i++) {
        rowOfObjects = new Object[numTrueCols];
        for (j = 0; j < numTrueCols; j++) {
          rowOfObjects[j] = stringMatrix[i][j];
        }
        tableDataRows.add(rowOfObjects);
      }

      System.out.printf("%d rows returned.\n", numRows);

      // numCols equals the number of FITS columns here, since each gave one output column.
      numCols = numTrueCols;

      // Setup database query-table model
      TableModelBuilder tableModelBuilder = new TableModelBuilder(numRows, numCols, trueColumnNames, tableDataRows, tableModel);
      tableModel = tableModelBuilder.getTableModel();

      // The viewer is created only after the model, and only for a table with rows; it gets the
      // cube, its two sides and the cadence numbers.
      ImageViewPanel imageViewPanel = new ImageViewPanel(thoth, inputFullFilename, nSide1, nSide2, dataCube, cadenceNumbers);
      imageViewPanel.createAndShowGUI();
    }

  } // end of parseKeplerData

}
