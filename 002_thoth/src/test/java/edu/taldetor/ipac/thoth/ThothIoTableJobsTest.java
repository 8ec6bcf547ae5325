/*
 * Tests Thoth's Import Table, Export Table and Statistics jobs by driving the real windows,
 * buttons and file choosers. One Thoth is started on the event thread for the whole class. The
 * tabbed pane of tables inside its panel is the shared state: every import or generated table adds
 * a tab, and tests find their table by the tab count before the action. Helpers open the importer
 * or exporter, approve the program's file choosers, answer its dialogs and poll with waitFor until
 * tabs, files or windows appear. Tables made without the GUI go straight through TableImporter and
 * TableExporter to check parsers and writers on odd input.
 */
package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;
import nom.tam.util.BufferedFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Thoth's Import Table, Export Table and Statistics jobs, with Thoth started as its main method
 * starts it and every file chosen in the program's own file choosers.
 */
class ThothIoTableJobsTest {

    /**
     * Shared by all tests. user.home is pointed here before Thoth starts, and the input and output
     * files are written here too.
     */
    @TempDir
    static Path home;
    static Thoth thoth;
    static ThothPanel panel;
    /**
     * The tabbed pane of tables, found as the direct child of the panel. Each new table appends a
     * tab, so the new table's index equals the count before the action.
     */
    static JTabbedPane tables;

    @BeforeAll
    static void startThoth() throws Exception {
        // This must be set before Thoth is created.
        System.setProperty("user.home", home.toString());
        onEdt(() -> {
            thoth = new Thoth();
            thoth.createAndShowGUI();
            panel = thoth.getThothPanel();
            tables = find(panel, JTabbedPane.class, t -> t.getParent() == panel);
        });
    }

    @AfterAll
    static void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    void everyExportFormatIsReadBackByTheImporter() throws Exception {
        // The CSV holds a comment line, a header and three rows, with a null magnitude for
        // Capella.
        Path csv = Files.writeString(home.resolve("stars.csv"),
                "# a comment line\nname,ra,mag,n\nVega,150.37,10.85,1\nCapella,150.74,null,4\nSirius,151.11,12.55,9\n");
        QueryDatabase source = importFile("Comma-Delimited Table in Plain-Text File", csv);
        // The importer adds a rownum column after the file's own columns.
        assertArrayEquals(new String[] {"name", "ra", "mag", "n", "rownum"}, source.getColumnNames());
        assertEquals(3, source.getRowCount());
        int sourceTab = tables.getTabCount() - 1;

        // exporter choice, importer choice
        String[][] formats = {
            {"Space-Delimited Table in Plain-Text File", "Space-Delimited Table in Plain-Text File"},
            {"Tab-Delimited Table in Plain-Text File", "Tab-Delimited Table in Plain-Text File"},
            {"Comma-Delimited Table in Plain-Text File", "Comma-Delimited Table in Plain-Text File"},
            {"Colon-Delimited Table in Plain-Text File", "Colon-Delimited Table in Plain-Text File"},
            {"Semicolon-Delimited Table in Plain-Text File", "Semicolon-Delimited Table in Plain-Text File"},
            {"Pipe-Delimited Table in Plain-Text File", "Pipe-Delimited Table in Plain-Text File"},
            {"IPAC Table in Plain-Text File", "IPAC Table in Plain-Text File"},
            {"FITS ASCII-Table File", "FITS ASCII-Table or Binary-Table File"},
            {"FITS Binary-Table File", "FITS ASCII-Table or Binary-Table File"},
            {"PostgreSQL Load File", "PostgreSQL Load File"},
            {"PostgreSQL Query File", "PostgreSQL Query File"},
        };
        // all files are written before any is read, as a user may do
        Path[] files = new Path[formats.length];
        for (int k = 0; k < formats.length; k++) {
            // FITS formats are written to .fits files and all others to .txt files.
            files[k] = home.resolve("export" + k + (formats[k][0].startsWith("FITS") ? ".fits" : ".txt"));
            exportTable(sourceTab, formats[k][0], files[k]);
        }
        for (int k = 0; k < formats.length; k++) {
            // Each file is read back with the matching importer choice. Both FITS exports go
            // through the one FITS table importer.
            assertSameTable(source, importFile(formats[k][1], files[k]), formats[k][0]);
        }
    }

    @Test
    void customTableIsComputedFromTheFormulas() throws Exception {
        int before = tabCount();
        openImporterAndChoose("Custom Table from Excel Formulas", null);
        waitFor(() -> frame("Create Custom Table") != null);
        JFrame custom = frame("Create Custom Table");
        onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            collect(custom.getContentPane(), JTextField.class, fields);
            // In field order: column names, the first row, the formulas that make each following
            // row, and the row count. Row k gets x = -1 + 0.01k, y = sqrt(1 - x^2) and n = k + 1,
            // so row 100 gives x = 0 and y = 1.
            String[] values = {"x|y|n", "-1|0|1", "a1+0.01|sqrt(1-a2^2)|c1+1", "201"};
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            find(custom.getContentPane(), JButton.class, b -> b.getText().equals("Create Custom Table")).doClick();
        });
        waitFor(() -> tabCount() == before + 1);
        QueryDatabase tm = model(before);
        assertEquals(201, tm.getRowCount());
        assertEquals(0.0, number(tm, 100, 0), 1e-9);
        assertEquals(1.0, number(tm, 100, 1), 1e-9);
        assertEquals(Math.sqrt(1 - 0.99 * 0.99), number(tm, 1, 1), 1e-9);
        assertEquals(201.0, number(tm, 200, 2), 1e-9);
        // The main panel's buttons are enabled again once the table has been created.
        assertTrue(buttonsEnabled());
    }

    @Test
    void fitsImageBecomesATableAndIsExportedAsTheSameImage() throws Exception {
        float[][] pixels = {{1.5f, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12.25f}};
        Path image = home.resolve("image.fits");
        Fits f = new Fits();
        f.addHDU(FitsFactory.HDUFactory(pixels));
        try (BufferedFile bf = new BufferedFile(image.toString(), "rw")) {
            f.write(bf);
        }

        int before = tabCount();
        QueryDatabase tm = importFitsImage(image);
        assertArrayEquals(new String[] {"rownum", "colnum1", "colnum2", "colnum3", "colnum4"}, tm.getColumnNames());
        assertEquals(3, tm.getRowCount());
        // Column 0 is rownum, so pixel row 2, column 3 (12.25) sits in table column 4.
        assertEquals(12.25, number(tm, 2, 4), 1e-6);

        Path exported = home.resolve("exported-image.fits");
        // before is the tab index of the table just imported.
        exportTable(before, "FITS Image File", exported);
        Fits g = new Fits(exported.toFile());
        BasicHDU hdu = g.readHDU();
        // The image is exported with the same 3 x 4 axes. Its values are read back through
        // reflection, so any element type is accepted.
        assertArrayEquals(new int[] {3, 4}, hdu.getAxes());
        Object kernel = hdu.getKernel();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(pixels[i][j], ((Number) java.lang.reflect.Array.get(java.lang.reflect.Array.get(kernel, i), j)).doubleValue(), 1e-6);
            }
        }
    }

    @Test
    void fitsImageOf64BitIntegersBecomesATable() throws Exception {
        long[][] pixels = {{1, 2, 3}, {4, 5, 6000000}};
        Path image = home.resolve("long-image.fits");
        Fits f = new Fits();
        f.addHDU(FitsFactory.HDUFactory(pixels));
        try (BufferedFile bf = new BufferedFile(image.toString(), "rw")) {
            f.write(bf);
        }
        QueryDatabase tm = importFitsImage(image);
        assertArrayEquals(new String[] {"rownum", "colnum1", "colnum2", "colnum3"}, tm.getColumnNames());
        assertEquals(2, tm.getRowCount());
        assertEquals(2.0, number(tm, 0, 2), 0);
        // 6000000 is pixel row 1, column 2, in table column 3 after rownum.
        assertEquals(6000000.0, number(tm, 1, 3), 0);
        // its text table is built in the background; that build ends by enabling the main buttons
        waitFor(tm::isTextTableMade);
    }

    @Test
    void ipacRowWithoutTrailingSpacesDoesNotShortenTheNextRow() throws Exception {
        // The first row's last field ends before the header's last pipe; the second row is full.
        Path ipac = Files.writeString(home.resolve("short-row.tbl"), "|ra |dec|\n|int|int|\n  10  2\n  30  20\n");
        QueryDatabase tm = importFile("IPAC Table in Plain-Text File", ipac);
        assertEquals("ra", tm.getColumnNames()[0]);
        assertEquals("dec", tm.getColumnNames()[1]);
        assertEquals(2, tm.getRowCount());
        // Row 0 keeps 2 for dec even though its field ends before the header's last pipe.
        assertEquals(2.0, number(tm, 0, 1), 0);
        assertEquals(30.0, number(tm, 1, 0), 0);
        assertEquals(20.0, number(tm, 1, 1), 0);
        waitFor(tm::isTextTableMade);
    }

    @Test
    void statisticsOfAKnownColumnTheirTablesAndTheCorrelation() throws Exception {
        // the first column is text, so the first numerical column is table column 1
        Path csv = Files.writeString(home.resolve("xy.csv"), "name,x,y\na,1,2\nb,2,1\nc,3,4\nd,4,3\ne,5,null\n");
        QueryDatabase tm = importFile("Comma-Delimited Table in Plain-Text File", csv);
        // The new table is the last tab. Selecting it makes the statistics job work on it.
        int tab = tables.getTabCount() - 1;
        onEdt(() -> {
            tables.setSelectedIndex(tab);
            panel.actionPerformed(new ActionEvent(panel, 0, "statistics"));
        });
        JFrame statistics = frame("Column Data Statistics");
        assertNotNull(statistics);
        onEdt(() -> {
            JTable quickLook = find(statistics.getContentPane(), JTable.class, t -> true);
            assertEquals("x", quickLook.getValueAt(0, 1));
            assertEquals("5", quickLook.getValueAt(1, 1));
            // Quick-look column 1 is x: 5 values, sum 15 and mean 3. The squared deviations add up
            // to 10, and 10/4 = 2.5, whose square root is 1.581139.
            assertEquals("15.000000", quickLook.getValueAt(3, 1));
            assertEquals("3.000000", quickLook.getValueAt(4, 1));
            assertEquals("1.581139", quickLook.getValueAt(6, 1));
            // With x correlated against itself the label reads 1.
            assertEquals("1.000000", correlation(statistics));
            combo(statistics, "correlDataColComboBox").setSelectedItem("y");
            // x and y on the four rows where both are good: r = 3 / sqrt(5 * 5)
            assertEquals("0.600000", correlation(statistics));
        });

        int before = tabCount();
        // Each Generate button ends in a confirmation dialog that is answered OK, and adds one
        // table tab.
        clickAndConfirm(statistics, "Generate General Statistics Table");
        waitFor(() -> tabCount() == before + 1);
        QueryDatabase general = model(before);
        assertEquals(2, general.getRowCount());
        assertEquals("y", general.getValueAt(1, 0).toString());
        // Row 1 is y, whose four good values are 2, 1, 4 and 3: minimum 1 and mean 2.5.
        assertEquals(4.0, number(general, 1, 1), 0);
        assertEquals(1.0, number(general, 1, 2), 0);
        assertEquals(2.5, number(general, 1, 4), 1e-9);

        onEdt(() -> {
            combo(statistics, "binDataColComboBox").setSelectedItem("x");
            List<JTextField> fields = new ArrayList<>();
            collect(statistics.getContentPane(), JTextField.class, fields);
            // Choosing x fills the range fields with its minimum 1 and maximum 5. The third field
            // is set to two bins.
            assertEquals(1.0, Double.parseDouble(fields.get(0).getText()), 1e-9);
            assertEquals(5.0, Double.parseDouble(fields.get(1).getText()), 1e-9);
            fields.get(2).setText("2");
        });
        clickAndConfirm(statistics, "Generate Binned-Statistics Table");
        waitFor(() -> tabCount() == before + 2);
        QueryDatabase binned = model(before + 1);
        // bins [1, 3) and [3, 5) of x hold x = 1, 2 and x = 3, 4
        assertEquals(2, binned.getRowCount());
        assertEquals(2.0, number(binned, 0, 0), 1e-9);
        // Column 3 holds 3 and 7, which match 1 + 2 and 3 + 4, the x values in each bin.
        assertEquals(3.0, number(binned, 0, 3), 1e-9);
        assertEquals(7.0, number(binned, 1, 3), 1e-9);

        clickAndConfirm(statistics, "Generate Column-Correlation Table");
        waitFor(() -> tabCount() == before + 3);
        QueryDatabase correlations = model(before + 2);
        assertEquals(1, correlations.getRowCount());
        assertEquals("y x x", correlations.getValueAt(0, 0).toString());
        assertEquals(0.6, number(correlations, 0, 1), 1e-9);
        // The three generated tables each took the next Thoth index after the imported table.
        assertEquals(tm.getThothIndex() + 3, correlations.getThothIndex());
    }

    @Test
    void anUnreadableFileLeavesTheImporterOpenAndCancelGivesTheNumberBack() throws Exception {
        int before = tabCount();
        // Each missing file brings up an error dialog answered OK. The importer stays open, so the
        // second format is chosen in the same window.
        openImporterAndChoose("FITS ASCII-Table or Binary-Table File", home.resolve("missing.fits"));
        clickInDialog("OK");
        openImporterAndChooseAgain("Tab-Delimited Table in Plain-Text File", home.resolve("missing.txt"));
        clickInDialog("OK");
        assertEquals(before, tabCount());
        // While the importer is open the main buttons stay disabled. Cancel enables them again.
        assertFalse(buttonsEnabled());
        onEdt(() -> find(frame("Table Importer").getContentPane(), JButton.class, b -> b.getText().equals("Cancel")).doClick());
        assertTrue(buttonsEnabled());

        Path txt = Files.writeString(home.resolve("one.txt"), "a b\n1 2\n3 4\n");
        // The newest existing tab holds the highest Thoth index. The next import must take the one
        // after it, so the failed attempts used no number.
        int last = model(before - 1).getThothIndex();
        assertEquals(last + 1, importFile("Space-Delimited Table in Plain-Text File", txt).getThothIndex());
    }

    @Test
    void parsersClearTheFileNameOfFilesTheyCannotRead() throws Exception {
        // The load file's header names three columns but its data row has two. The query file has
        // no rows, and the .fits file is really CSV.
        Path load = Files.writeString(home.resolve("short.sql"), "COPY t (a, b, c) FROM stdin;\n1\t2\n\\.\n");
        Path emptyQuery = Files.writeString(home.resolve("empty.out"), " a | b\n---+---\n(0 rows)\n");
        Path notFits = Files.writeString(home.resolve("notfits.fits"), "a,b\n1,2\n");
        String[][] cases = {
            {"load", load.toString()},  // fewer data columns than header columns: a dialog
            {"query", emptyQuery.toString()},
            {"fits", notFits.toString()},
        };
        for (String[] c : cases) {
            QueryDatabase tm = new QueryDatabase();
            TableImporter importer = new TableImporter(thoth, tm);
            importer.setInputFullFilename(c[1]);
            importer.setDelimiter(new jregex.Pattern(","));
            // The parsers run on their own thread, so this thread can answer the dialog the load
            // case shows. The join waits up to 10 seconds.
            Thread parse = new Thread(() -> {
                if (c[0].equals("load")) {
                    importer.parseDatabaseLoadFile();
                } else if (c[0].equals("query")) {
                    importer.parseDatabaseQueryFile();
                } else {
                    importer.parseFitsTableFile();
                }
            });
            parse.start();
            if (c[0].equals("load")) {
                clickInDialog("OK");
            }
            parse.join(10000);
            assertFalse(parse.isAlive(), c[1]);
            // Each failure leaves the file name null and the model with no rows.
            assertNull(importer.getInputFullFilename(), c[1]);
            assertEquals(0, tm.getRowCount(), c[1]);
        }
    }

    @Test
    void nullsAreWrittenAsNaNToFitsAndAsNullToPostgreSQL() throws Exception {
        // an integer column with a NULL and a column of NULLs, as a database query gives them
        java.util.Vector<Object[]> rows = new java.util.Vector<>();
        rows.add(new Object[] {1L, "NULL"});
        rows.add(new Object[] {"NULL", "NULL"});
        QueryDatabase tm = new QueryDatabase();
        tm.setRowCount(2);
        tm.setColumnCount(2);
        tm.setTableDataRows(rows);
        tm.setColumnNames(new String[] {"n", "note"});
        tm.setColumnTypes(new int[] {java.sql.Types.BIGINT, java.sql.Types.VARCHAR});
        tm.setColumnFlags(new int[] {0, 0});

        TableExporter exporter = new TableExporter(thoth, tm);
        Path fits = home.resolve("nulls.fits");
        chooseOutput(exporter, fits);
        // The writers are called on the event thread. Here the output file comes from
        // chooseOutput, not from the exporter window.
        onEdt(exporter::writeFitsBinaryTableFile);
        QueryDatabase back = new QueryDatabase();
        TableImporter importer = new TableImporter(thoth, back);
        importer.setInputFullFilename(fits.toString());
        importer.parseFitsTableFile();
        assertEquals(1.0, number(back, 0, 0), 0);
        // Nulls come back from the FITS table as NaN, both in the integer column and in the
        // all-null text column.
        assertTrue(Double.isNaN(number(back, 1, 0)));
        assertTrue(Double.isNaN(number(back, 0, 1)));

        Path load = home.resolve("nulls.sql");
        chooseOutput(exporter, load);
        onEdt(() -> exporter.writeDatabaseLoadFile("t"));
        // In the load file each null is written as \N, and the data ends with \. on its own line.
        assertEquals(List.of("COPY t (n, note) FROM stdin;", "1\t\\N", "\\N\t\\N", "\\."), Files.readAllLines(load));
    }

    // helpers -- begin
    private static void assertSameTable(QueryDatabase expected, QueryDatabase actual, String format) {
        assertArrayEquals(expected.getColumnNames(), actual.getColumnNames(), format);
        assertEquals(expected.getRowCount(), actual.getRowCount(), format);
        // Columns are counted from the expected table. A cell is compared as a number within 1e-3
        // when both values parse, and as text otherwise.
        for (int i = 0; i < expected.getRowCount(); i++) {
            for (int j = 0; j < expected.getColumnCount(); j++) {
                String e = expected.getValueAt(i, j).toString();
                String a = actual.getValueAt(i, j).toString();
                try {
                    assertEquals(Double.parseDouble(e), Double.parseDouble(a), 1e-3, format);
                } catch (NumberFormatException nfe) {
                    assertEquals(e, a, format);
                }
            }
        }
    }

    private static double number(QueryDatabase tm, int row, int col) {
        // Works on any cell whose text parses as a double, "NaN" included.
        return Double.parseDouble(tm.getValueAt(row, col).toString());
    }

    private static String correlation(JFrame statistics) {
        // The correlation label is the first label whose text is a number with six decimals or
        // NaN.
        return find(statistics.getContentPane(), JLabel.class, l -> l.getText().matches("-?\\d+\\.\\d{6}|NaN")).getText();
    }

    private static JComboBox<?> combo(JFrame f, String description) {
        // The combo boxes are told apart by their accessible description.
        return find(f.getContentPane(), JComboBox.class,
                c -> description.equals(c.getAccessibleContext().getAccessibleDescription()));
    }

    /** Clicks a button whose action ends in ThothPanel's "Created ThothN" message, and answers it. */
    private static void clickAndConfirm(JFrame f, String label) throws Exception {
        onEdt(() -> {
            AbstractButton b = find(f.getContentPane(), JButton.class, x -> x.getText().equals(label));
            // The click is posted for later so this event-thread task can end. The dialog the
            // click opens is then answered from the test thread.
            SwingUtilities.invokeLater(b::doClick);
        });
        clickInDialog("OK");
    }

    private static QueryDatabase importFile(String format, Path file) throws Exception {
        int before = tabCount();
        openImporterAndChoose(format, file);
        waitFor(() -> tabCount() == before + 1);
        // A completed import enables the main buttons again.
        assertTrue(buttonsEnabled());
        return model(before);
    }

    /** Imports a FITS image as a table through the importer's FITS-image window. */
    private static QueryDatabase importFitsImage(Path image) throws Exception {
        int before = tabCount();
        openImporterAndChoose("FITS Image File", null);
        waitFor(() -> frame("Load Table from FITS-Image File") != null);
        JFrame fitsTable = frame("Load Table from FITS-Image File");
        onEdt(() -> {
            AbstractButton read = find(fitsTable.getContentPane(), JButton.class, b -> b.getText().startsWith("Choose and Read"));
            SwingUtilities.invokeLater(read::doClick);
        });
        // The read button opens a file chooser that is approved here. Load Table then turns the
        // image into a new tab.
        approveFile(image.toFile());
        onEdt(() -> find(fitsTable.getContentPane(), JButton.class, b -> b.getText().equals("Load Table")).doClick());
        waitFor(() -> tabCount() == before + 1);
        return model(before);
    }

    /** Opens the importer from the main window, picks the format and, given a file, chooses it. */
    private static void openImporterAndChoose(String format, Path file) throws Exception {
        onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "import")));
        openImporterAndChooseAgain(format, file);
    }

    /**
     * Assumes the Table Importer window is already showing. It picks the format and opens the
     * chooser without sending "import" again.
     */
    private static void openImporterAndChooseAgain(String format, Path file) throws Exception {
        onEdt(() -> {
            Container importer = frame("Table Importer").getContentPane();
            find(importer, AbstractButton.class, b -> b.getText().equals(format)).doClick();
            AbstractButton choose = find(importer, JButton.class, b -> b.getText().equals("Choose File"));
            SwingUtilities.invokeLater(choose::doClick);
        });
        if (file != null) {
            approveFile(file.toFile());
        }
    }

    private static void exportTable(int tab, String format, Path file) throws Exception {
        onEdt(() -> {
            tables.setSelectedIndex(tab);
            panel.actionPerformed(new ActionEvent(panel, 0, "export"));
            Container exporter = frame("Table Exporter").getContentPane();
            find(exporter, AbstractButton.class, b -> b.getText().equals(format)).doClick();
            AbstractButton choose = find(exporter, JButton.class, b -> b.getText().equals("Choose File"));
            SwingUtilities.invokeLater(choose::doClick);
        });
        approveFile(file.toFile());
        // Only the PostgreSQL load export shows an extra dialog that needs an answer.
        if (format.equals("PostgreSQL Load File")) {
            clickInDialog("OK");
        }
        // The export counts as done once the exporter window has closed and the file exists.
        waitFor(() -> frame("Table Exporter") == null && Files.exists(file));
    }

    /** Sets TableExporter's output file through its own chooser. */
    private static void chooseOutput(TableExporter exporter, Path file) throws Exception {
        SwingUtilities.invokeLater(exporter::chooseOutputTableFile);
        approveFile(file.toFile());
        // Waits until every dialog, the chooser included, has closed before the writer is called.
        waitFor(() -> noDialog());
    }

    private static boolean noDialog() throws Exception {
        AtomicReference<Boolean> none = new AtomicReference<>(true);
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    none.set(false);
                }
            }
        });
        return none.get();
    }

    private static void approveFile(File file) throws Exception {
        // Approves the first showing dialog that holds a file chooser. It retries until one
        // appears, up to the waitFor limit.
        waitFor(() -> {
            AtomicReference<Boolean> done = new AtomicReference<>(false);
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JFileChooser chooser = find((JDialog) w, JFileChooser.class, c -> true);
                        if (chooser != null) {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                            done.set(true);
                        }
                    }
                }
            });
            return done.get();
        });
    }

    private static void clickInDialog(String label) throws Exception {
        waitFor(() -> {
            AtomicReference<Boolean> clicked = new AtomicReference<>(false);
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // Clicks the matching button in every showing dialog that has one, and
                        // retries until at least one was clicked.
                        JButton b = find((JDialog) w, JButton.class, x -> label.equals(x.getText()));
                        if (b != null) {
                            b.doClick();
                            clicked.set(true);
                        }
                    }
                }
            });
            return clicked.get();
        });
    }

    private static JFrame frame(String title) {
        for (Window w : Window.getWindows()) {
            // Exact title match. The first showing frame in window order is returned, or null.
            if (w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle())) {
                return (JFrame) w;
            }
        }
        return null;
    }

    private static boolean buttonsEnabled() throws Exception {
        AtomicReference<Boolean> enabled = new AtomicReference<>();
        // The Import Table button stands in for the main buttons, which the tests expect to be
        // enabled or disabled together.
        onEdt(() -> enabled.set(find(panel, JButton.class, b -> b.getText().equals("Import Table")).isEnabled()));
        return enabled.get();
    }

    private static int tabCount() throws Exception {
        AtomicReference<Integer> n = new AtomicReference<>();
        onEdt(() -> n.set(tables.getTabCount()));
        return n.get();
    }

    private static QueryDatabase model(int tab) throws Exception {
        AtomicReference<QueryDatabase> tm = new AtomicReference<>();
        onEdt(() -> tm.set((QueryDatabase) find((Container) tables.getComponentAt(tab), ResultTable.class, t -> true).getModel()));
        return tm.get();
    }

    interface Check { boolean ok() throws Exception; }

    private static void waitFor(Check check) throws Exception {
        // 200 tries 50 ms apart give about 10 seconds. A final failing check reports "timed out".
        for (int i = 0; i < 200; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue(check.ok(), "timed out");
    }

    interface EdtAction { void run() throws Exception; }

    private static void onEdt(EdtAction action) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Anything thrown on the event thread is caught there. Errors, assertion failures among
        // them, are rethrown as they are, and anything else is wrapped in an Exception.
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new Exception(failure.get());
        }
    }

    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        // Depth-first, with each component listed before its children.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // The test is applied after collecting, so the first match in depth-first order wins, or
        // null when nothing matches.
        return found.stream().filter(test).findFirst().orElse(null);
    }
    // helpers -- end
}
