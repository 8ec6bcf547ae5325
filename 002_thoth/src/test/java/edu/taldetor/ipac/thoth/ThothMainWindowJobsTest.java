/*
 * Builds a temporary home directory with a SQLite star table and Thoth's run and canned-query
 * properties files, starts one Thoth window on the event thread, then drives its main panel
 * through action commands, clicks and dispatched mouse events. The checks cover result tabs, table
 * models, the scratch database, the clipboard and the saved properties. All tests share the static
 * Thoth instance, its panel and its tabbed pane of results, so tabs pile up across tests; each
 * test therefore works from the index that submit returns rather than fixed positions. Most Swing
 * work runs inside onEdt, and anything built in the background is polled with waitFor.
 */
package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, with Thoth started as its main method starts it (properties file with
 * one SQLite connection, the hidden scratch-database connection last), driven through ThothPanel.
 */
class ThothMainWindowJobsTest
{
    /**
     * A static TempDir is created once and shared by every test in the class, so the properties
     * files and databases persist from test to test.
     */
    @TempDir
    static Path home;
    static Thoth thoth;
    static ThothPanel panel;
    static JTabbedPane tables;
    static String starsUrl;

    @BeforeAll
    static void startThoth() throws Exception
    {
        // This must be set before Thoth is constructed, because later checks expect its workingDir
        // and its .Thoth files to lie under this directory.
        System.setProperty("user.home", home.toString());
        starsUrl = "jdbc:sqlite:" + home.resolve("stars.db");
        try (java.sql.Connection c = DriverManager.getConnection(starsUrl); Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE star (name TEXT, vmag REAL)");
            // Capella's NULL magnitude is what makes the vmag filters below return two rows
            // (Sirius, Vega), and vmag < 0 return only Sirius.
            s.executeUpdate("INSERT INTO star VALUES ('Sirius', -1.46), ('Vega', 0.03), ('Capella', NULL)");
        }
        Path hidden = Files.createDirectories(home.resolve(".Thoth"));
        // The keys numbered 1 define the single user connection; its defaultQuery1 fills the first
        // tab with all three rows.
        Files.writeString(hidden.resolve("thoth.run.properties"), "connectionMoniker1=Stars\njdbcDriver1=org.sqlite.JDBC\n"
                + "databaseUrl1=" + starsUrl + "\nuserName1=\npassword1=\ndefaultQuery1=SELECT * FROM star\n");
        // Its q1 is the canned query that the "select" action later offers as a button.
        Files.writeString(hidden.resolve("thoth.query.Test.properties"), "q1=SELECT name FROM star WHERE vmag < 0\n");

        onEdt(() -> {
            thoth = new Thoth();
            thoth.createAndShowGUI();
            panel = thoth.getThothPanel();
            // Only the tabbed pane whose parent is the panel itself is taken, so any tabbed pane
            // nested deeper is not picked up by mistake.
            tables = find(panel, JTabbedPane.class, t -> t.getParent() == panel);
        });
    }

    @AfterAll
    static void closeWindows()
    {
        // Disposes every window, including dialogs and the connections and help frames opened by
        // the tests.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    void startsOnTheFirstConnectionWithDefaultsWrittenAndHiddenConnectionLast() throws Exception
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(home.resolve(".Thoth/thoth.run.properties").toFile())) {
            p.load(in);
        }
        // These keys are not in the file written above, so their presence shows Thoth wrote its
        // defaults back at startup.
        assertEquals(home.toString(), p.getProperty("workingDir"));
        assertEquals("true", p.getProperty("addRowNumberColumnFlag"));
        assertTrue(Files.exists(Path.of(p.getProperty("resourcesDir"), "Thoth.gif")));

        QueryDatabase first = model(0);
        assertEquals(3, first.getRowCount());
        // The star table has two columns (indices 0 and 1), so the added row-number column lands
        // at index 2.
        assertEquals("rownum", first.getColumnName(2));
        // The always-true predicate returns the first combo box in the panel's tree, which is the
        // connection URL selector.
        JComboBox<?> urls = find(panel, JComboBox.class, c -> true);
        assertEquals(2, urls.getItemCount());
        assertEquals(starsUrl, urls.getItemAt(0));
        assertTrue(urls.getItemAt(1).toString().endsWith(".Thoth/thoth.scratch.db"));
    }

    @Test
    void submittedQueryOpensATableCopiedToTheScratchDatabaseAndClipboard() throws Exception
    {
        // Two rows come back, since Capella's NULL vmag is filtered out.
        int n = submit("SELECT name, vmag FROM star WHERE vmag IS NOT NULL");
        QueryDatabase tm = model(n);
        assertEquals(2, tm.getRowCount());

        String scratch = "jdbc:sqlite:" + home.resolve(".Thoth").resolve(thoth.getScratchDatabaseName());
        // The scratch copy is named "Thoth" plus the model's index and is polled for, because
        // count returns -1 until the table exists.
        waitFor(() -> count(scratch, "SELECT count(*) FROM Thoth" + tm.getThothIndex()) == 2);
        // copied by itself (at most 5000 rows): this table, as text
        assertTrue(clipboard().startsWith("name"));
        assertTrue(clipboard().contains("Vega") && !clipboard().contains("Capella"));
    }

    @Test
    void closingATabDropsItsScratchTable() throws Exception
    {
        int n = submit("SELECT name FROM star");
        // A second tab is opened so that, once the first closes, a later table shifts into its
        // position.
        int next = submit("SELECT vmag FROM star");
        int thothIndex = model(n).getThothIndex();
        int nextThothIndex = model(next).getThothIndex();
        String scratch = "jdbc:sqlite:" + home.resolve(".Thoth").resolve(thoth.getScratchDatabaseName());
        // Counts 1 while the scratch table exists and 0 after it is dropped.
        String exists = "SELECT count(*) FROM sqlite_master WHERE name = 'Thoth" + thothIndex + "'";
        waitFor(() -> count(scratch, exists) == 1);

        AtomicReference<JButton> close = new AtomicReference<>();
        // The close button is the first JButton inside the custom tab component at index n.
        onEdt(() -> close.set(find((Container) tables.getTabComponentAt(n), JButton.class, b -> true)));
        // invokeLater leaves this thread free to answer the confirmation with clickInDialog;
        // invokeAndWait would not return if that dialog were modal.
        SwingUtilities.invokeLater(() -> close.get().dispatchEvent(
                new MouseEvent(close.get(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        clickInDialog("Yes");
        waitFor(() -> count(scratch, exists) == 0);
        // The later table now stands at the closed one's position; the status names its own number.
        assertEquals(nextThothIndex, model(n).getThothIndex());
        onEdt(() -> {
            // Example: with n tabs before the first submit, there were n + 2 after both submits,
            // and n + 1, which equals next, after the close.
            assertEquals(next, tables.getTabCount());
            // Selecting another tab first forces a selection change, so the status label is
            // refreshed for the table now at n.
            tables.setSelectedIndex(0);
            tables.setSelectedIndex(n);
            assertTrue(find(panel, JLabel.class, l -> String.valueOf(l.getText()).endsWith("table is displayed below."))
                    .getText().startsWith("Thoth" + nextThothIndex + " "));
        });
    }

    @Test
    void clearAndCannedQueryAndChangeOfDatabaseSetTheQueryArea() throws Exception
    {
        // Commands go straight to actionPerformed, bypassing the buttons.
        onEdt(() -> panel.actionPerformed(new ActionEvent(this, 0, "clear")));
        onEdt(() -> assertEquals("", panel.getQueryArea().getText()));

        onEdt(() -> panel.actionPerformed(new ActionEvent(this, 0, "select")));
        // The canned queries appear as buttons in a separate showing frame, so the search covers
        // all windows.
        onEdt(() -> findInWindows(AbstractButton.class, b -> b.getText().equals("SELECT name FROM star WHERE vmag < 0")).doClick());
        onEdt(() -> assertEquals("SELECT name FROM star WHERE vmag < 0", panel.getQueryArea().getText()));

        // Index 1 is Thoth's hidden scratch connection; choosing it replaces the query area with
        // that connection's default query.
        onEdt(() -> find(panel, JComboBox.class, c -> true).setSelectedIndex(1));
        onEdt(() -> assertEquals("SELECT * FROM ThothVersion", panel.getQueryArea().getText()));
        // Passing null submits whatever the connection change put in the query area.
        int n = submit(null);
        assertEquals("1.0", model(n).getValueAt(0, 0));
        // Switches back to the stars connection so later submits query the star table.
        onEdt(() -> find(panel, JComboBox.class, c -> true).setSelectedIndex(0));
    }

    @Test
    void editedCellReachesTheModel() throws Exception
    {
        int n = submit("SELECT name, vmag FROM star");
        // Waiting for the text table first means the final false can only come from the edit
        // clearing it, not from a build still pending.
        waitFor(() -> model(n).isTextTableMade());    // the text table is built in the background
        onEdt(() -> {
            ResultTable table = find((Container) tables.getComponentAt(n), ResultTable.class, t -> true);
            table.setValueAt("Sirius A", 0, 0);
            // the editor of a numerical column makes numbers, which its renderer needs
            assertEquals(Float.class, table.getColumnClass(1));
            table.setValueAt(Float.valueOf(0.5f), 1, 1);
        });
        assertEquals("Sirius A", model(n).getValueAt(0, 0));
        // The Float stored by the edit is compared by equals with the autoboxed 0.5f.
        assertEquals(0.5f, model(n).getValueAt(1, 1));
        assertFalse(model(n).isTextTableMade());
    }

    @Test
    void addedConnectionComesBeforeThothsOwnAndIsRemovedAgain() throws Exception
    {
        onEdt(() -> panel.actionPerformed(new ActionEvent(this, 0, "connections")));
        AtomicReference<ConnectionsPanel> connections = new AtomicReference<>();
        onEdt(() -> {
            connections.set(findInWindows(ConnectionsPanel.class, c -> true));
            JTabbedPane tabs = find(connections.get(), JTabbedPane.class, t -> true);
            // The last tab holds the form for a new connection.
            tabs.setSelectedIndex(tabs.getTabCount() - 1); // the New form
            List<JTextField> fields = new ArrayList<>();
            collect((Container) tabs.getSelectedComponent(), JTextField.class, fields);
            // The values are assigned in the order collect finds the text fields: moniker, driver,
            // URL, user, password, default query.
            String[] values = {"Other", "org.sqlite.JDBC", "jdbc:sqlite:" + home.resolve("other.db"), "", "", "SELECT 1 AS one"};
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            find(connections.get(), JButton.class, b -> b.getText().equals("Add Connection")).doClick();
            // The added connection is inserted before Thoth's own tab and takes the next number,
            // 2, in the properties.
            assertEquals("Other", tabs.getTitleAt(1));
            assertEquals("Thoth", tabs.getTitleAt(2));
            assertEquals(3, find(panel, JComboBox.class, c -> true).getItemCount());
            assertEquals("Other", Thoth.getProperties().getProperty("connectionMoniker2"));

            tabs.setSelectedIndex(1);
            find(connections.get(), JButton.class, b -> b.getText().equals("Remove Connection")).doClick();
            assertEquals("Thoth", tabs.getTitleAt(1));
            // Removing the connection also drops its numbered keys from the properties.
            assertEquals(null, Thoth.getProperties().getProperty("connectionMoniker2"));
            assertEquals(2, find(panel, JComboBox.class, c -> true).getItemCount());
            // Disposing the frame keeps later findInWindows searches from landing in it.
            connections.get().getFrame().dispose();
        });
    }

    @Test
    void preferencesAreSavedToTheRunPropertiesFile() throws Exception
    {
        onEdt(() -> {
            Thoth.useScientificNotation();
            Thoth.useDecimalCelestialCoordinates();
            Thoth.setSqlPrefilterFlag(true);
            // The static flags set above are what savePreferences writes to the run properties
            // file.
            thoth.savePreferences();
        });
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(home.resolve(".Thoth/thoth.run.properties").toFile())) {
            p.load(in);
        }
        assertEquals("1", p.getProperty("scientificNotationFlag"));
        assertEquals("decimal", p.getProperty("skyCoordinatesUnits"));
        assertEquals("true", p.getProperty("sqlPrefilterFlag"));
        // Saving preferences keeps the connection entries already in the file.
        assertEquals("Stars", p.getProperty("connectionMoniker1"));
    }

    @Test
    void aboutAndHelpShowsTheShippedPage() throws Exception
    {
        onEdt(() -> panel.actionPerformed(new ActionEvent(this, 0, "help")));
        // The page may load after the action returns, so its text is read on the event thread on
        // each poll.
        waitFor(() -> {
            AtomicReference<String> text = new AtomicReference<>("");
            onEdt(() -> {
                JEditorPane page = findInWindows(JEditorPane.class, e -> e.isShowing());
                if (page != null) {
                    text.set(page.getText());
                }
            });
            return text.get().contains("Select Query");
        });
    }

    // helpers -- begin
    /** Submits sql (or the query area's text if null) and returns the new tab's index. */
    private static int submit(String sql) throws Exception
    {
        // The tab count before submitting becomes the new tab's index, which assumes the new tab
        // is appended at the end.
        AtomicReference<Integer> before = new AtomicReference<>();
        onEdt(() -> {
            before.set(tables.getTabCount());
            if (sql != null) {
                panel.getQueryArea().setText(sql);
            }
            panel.actionPerformed(new ActionEvent(panel, 0, "submit"));
        });
        // The tab count is read off the event thread while polling.
        waitFor(() -> tables.getTabCount() == before.get() + 1);
        return before.get();
    }

    private static QueryDatabase model(int tab) throws Exception
    {
        AtomicReference<QueryDatabase> tm = new AtomicReference<>();
        // The first ResultTable inside the tab's component supplies the model, which is cast to
        // QueryDatabase.
        onEdt(() -> tm.set((QueryDatabase) find((Container) tables.getComponentAt(tab), ResultTable.class, t -> true).getModel()));
        return tm.get();
    }

    private static int count(String url, String sql)
    {
        try (java.sql.Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
             ResultSet r = s.executeQuery(sql)) {
            // Returns -1 for an empty result or any error, such as a table that does not exist
            // yet, so callers keep polling.
            return r.next() ? r.getInt(1) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String clipboard()
    {
        try {
            // Returns an empty string when the clipboard holds no text or cannot be read.
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return "";
        }
    }

    private static void clickInDialog(String label) throws Exception
    {
        // Clicks the labelled button in every showing dialog; while no dialog is showing, clicked
        // stays false and polling continues.
        waitFor(() -> {
            AtomicReference<Boolean> clicked = new AtomicReference<>(false);
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        find((JDialog) w, JButton.class, b -> b.getText().equals(label)).doClick();
                        clicked.set(true);
                    }
                }
            });
            return clicked.get();
        });
    }

    interface Check { boolean ok() throws Exception; }

    private static void waitFor(Check check) throws Exception
    {
        // Up to 200 tries, 50 ms apart, give about ten seconds before the final check.
        for (int i = 0; i < 200; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check lets a timeout fail with the "timed out" message.
        assertTrue(check.ok(), "timed out");
    }

    interface EdtAction { void run() throws Exception; }

    private static void onEdt(EdtAction action) throws Exception
    {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Everything the action throws is caught inside the event-thread call and kept, so it can
        // be rethrown on the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // Errors, including JUnit assertion failures, are rethrown unchanged so they report as
        // test failures; checked exceptions are wrapped.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new Exception(failure.get());
        }
    }

    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found)
    {
        // Depth-first and pre-order; a matching container's own children are searched as well.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
    {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // Returns the first match in depth-first order, or null if none passes the test.
        return found.stream().filter(test).findFirst().orElse(null);
    }

    private static <T extends Component> T findInWindows(Class<T> type, Predicate<T> test)
    {
        for (Window w : Window.getWindows()) {
            // Only showing JFrames are searched, so dialogs and hidden frames are skipped.
            if (w.isShowing() && w instanceof JFrame) {
                T t = find(((JFrame) w).getContentPane(), type, test);
                // collect looks only at children, so the content pane itself is checked
                // separately, as it may be the sought type.
                if (t == null && type.isInstance(((JFrame) w).getContentPane())) {
                    t = type.cast(((JFrame) w).getContentPane());
                }
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
    // helpers -- end
}
