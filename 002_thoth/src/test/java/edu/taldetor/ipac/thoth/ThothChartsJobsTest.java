/*
 * Starts one Thoth GUI for the whole class against a five-row SQLite table in a temporary home
 * directory, then drives its Swing windows from the test thread. Each test opens Plot Results,
 * clicks a chart button, may add a series or fill dialogs, clicks the plot button and reads the
 * drawn plot's dataset back as text through describe. All GUI work runs through onEdt on the event
 * dispatch thread, and newWindow finds the window an action opens by comparing against the windows
 * showing before it. The static thoth, panel and mainFrame are shared by every test, so
 * closeChartWindows disposes all other windows after each one. Settings save and load are
 * redirected to a fixed file by swapping a chart window's GraphSettingsFileIO through reflection.
 */
package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.RendererUtilities;
import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.data.category.CategoryDataset3D;
import org.jfree.chart3d.plot.CategoryPlot3D;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.PieDataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.ui.Layer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The seventeen charts of Plot Results, each opened on the first table of a started Thoth,
 * drawn from its window and checked on the dataset it was built from; then the graph settings
 * round trip and the command line's chart-type rule.
 */
class ThothChartsJobsTest
{
    /**
     * Static so one directory serves the whole class; it becomes user.home, so the database and
     * the .Thoth settings live there and are removed afterwards.
     */
    @TempDir
    static Path home;
    /**
     * Assigned once on the event thread in startThoth and read by every test; mainFrame is kept so
     * the per-test cleanup can spare it.
     */
    static Thoth thoth;
    static ThothPanel panel;
    static Window mainFrame;

    @BeforeAll
    static void startThoth() throws Exception
    {
        // Set before Thoth is created, so any user.home lookup it makes resolves to the temporary
        // directory holding the .Thoth settings written below.
        System.setProperty("user.home", home.toString());
        // The SQLite driver creates the file on first connection, so the table needs no prior
        // setup.
        String url = "jdbc:sqlite:" + home.resolve("obs.db");
        try (java.sql.Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            // The text columns come first, then x, y, z, the two timestamps and six statistics
            // columns that the box-and-whisker chart reads.
            s.executeUpdate("CREATE TABLE obs (name TEXT, category TEXT, x REAL, y REAL, z REAL, start TIMESTAMP,"
                    + " finish TIMESTAMP, average REAL, median REAL, percentile25 REAL, percentile75 REAL,"
                    + " minimum REAL, maximum REAL)");
            // The x column is 1, 2, 3, 4, 4 and z is 3, 1, 4, 2, 5; delta and epsilon share x 4
            // and y 6, which several expected outputs rely on.
            s.executeUpdate("INSERT INTO obs VALUES"
                    + " ('alpha', 'A', 1, 2, 3, '2024-01-01 00:00:00', '2024-01-05 00:00:00', 5, 5, 3, 7, 1, 9),"
                    + " ('beta', 'B', 2, 4, 1, '2024-01-03 00:00:00', '2024-01-10 00:00:00', 4, 4, 2, 6, 0, 8),"
                    + " ('gamma', 'A', 3, 3, 4, '2024-01-07 00:00:00', '2024-01-12 00:00:00', 6, 6, 4, 8, 2, 10),"
                    + " ('delta', 'B', 4, 6, 2, '2024-01-11 00:00:00', '2024-01-20 00:00:00', 5, 5, 3, 7, 1, 9),"
                    + " ('epsilon', 'A', 4, 6, 5, '2024-01-15 00:00:00', '2024-01-25 00:00:00', 5, 5, 3, 7, 1, 9)");
        }
        Path hidden = Files.createDirectories(home.resolve(".Thoth"));
        // Describes connection 1, named Obs, with the SQLite driver, this database, an empty user
        // and password, and a default query over all of obs.
        Files.writeString(hidden.resolve("thoth.run.properties"), "connectionMoniker1=Obs\njdbcDriver1=org.sqlite.JDBC\n"
                + "databaseUrl1=" + url + "\nuserName1=\npassword1=\ndefaultQuery1=SELECT * FROM obs\n");
        // Swing components must be built on the event thread, so the whole start-up runs inside
        // onEdt and its failures reach JUnit.
        onEdt(() -> {
            thoth = new Thoth();
            thoth.createAndShowGUI();
            panel = thoth.getThothPanel();
            mainFrame = thoth.getFrame();
        });
    }

    @AfterEach
    void closeChartWindows() throws Exception
    {
        // Disposing every window but the main frame, including the Plot Results selection window,
        // lets the next test's waitForWindow see only windows it opens itself.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w != mainFrame) {
                    w.dispose();
                }
            }
        });
    }

    @AfterAll
    static void closeWindows()
    {
        // Also disposes the main frame, ending the shared GUI once all tests are done.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    void pieChart() throws Exception
    {
        Window w = open("Pie Chart");
        // The expected slices are the x values keyed by name in row order, the defaults the window
        // starts with.
        assertEquals("alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0", describe(draw(w, "Pie Chart")));
    }

    @Test
    void ringChart() throws Exception
    {
        Window w = open("Ring Chart");
        assertEquals("alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0", describe(draw(w, "Ring Chart")));
    }

    @Test
    void barChartWithTwoSeries() throws Exception
    {
        Window w = open("2-D Bar Chart");
        // The first series keeps its default x column; the added one reads z, giving 3, 1, 4, 2,
        // 5.
        addSeries(w, "valueComboBox", "z");
        assertEquals("Series0: alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0\n"
                + "Series1: alpha=3.0 beta=1.0 gamma=4.0 delta=2.0 epsilon=5.0", describe(draw(w, "Bar Chart")));
    }

    @Test
    void stackedBarChartWithTwoSeries() throws Exception
    {
        Window w = open("2-D Stacked Bar Chart");
        addSeries(w, "valueComboBox", "z");
        assertEquals("Series0: alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0\n"
                + "Series1: alpha=3.0 beta=1.0 gamma=4.0 delta=2.0 epsilon=5.0", describe(draw(w, "Bar Chart")));
    }

    @Test
    void scatterPlotWithTwoSeriesErrorBarsLabelMarklineAndMarkarea() throws Exception
    {
        Window w = open("Scatter Plot");
        // y error bars of 10 percent on the first series
        Window errorBars = newWindow(() -> click(w, "Choose Error-Bar Methods"));
        onEdt(() -> {
            List<JRadioButton> radios = new ArrayList<>();
            collect(errorBars, JRadioButton.class, radios);
            // Several radio buttons share this text; skip(1) takes the second in component order,
            // which the comment above treats as the y axis.
            radios.stream().filter(r -> r.getText().equals("Compute from percentage of datum")).skip(1).findFirst().get().doClick();
        });
        // The null leaves the first showing field as it is and puts 10 in the second.
        fill(errorBars, null, "10");
        onEdt(() -> click(errorBars, "Apply and Close Window"));
        addSeries(w, "yAxisComboBox", "z");

        Window labels = newWindow(() -> click(w, "Graph Labels"));
        // Fills the first four showing fields of the label dialog in order.
        fill(labels, "peak", "14", "4", "6");
        onEdt(() -> click(labels, "Add Label"));
        Window marklines = newWindow(() -> click(w, "Graph Marklines"));
        fill(marklines, "5");
        onEdt(() -> click(marklines, "Add Markline"));
        Window markareas = newWindow(() -> click(w, "Graph Markareas"));
        // Rectangle is selected before filling, so the four values are entered with that shape
        // chosen.
        onEdt(() -> click(markareas, "Rectangle"));
        fill(markareas, "2", "3", "2", "2");
        onEdt(() -> click(markareas, "Add Markarea"));

        XYPlot plot = (XYPlot) draw(w, "Show Plot");
        assertEquals("Series0: (1.0,2.0) (2.0,4.0) (3.0,3.0) (4.0,6.0) (4.0,6.0)\n"
                + "Series1: (1.0,3.0) (2.0,1.0) (3.0,4.0) (4.0,2.0) (4.0,5.0)", describe(plot));
        IntervalXYDataset d = (IntervalXYDataset) plot.getDataset();
        // Worked example: the first point has y = 2, and 10 percent of it is 0.2, so the bar runs
        // from 1.8 to 2.2.
        assertEquals(1.8, d.getStartYValue(0, 0), 1e-9);
        assertEquals(2.2, d.getEndYValue(0, 0), 1e-9);
        // The second series has no error bars, so its interval ends at the value itself.
        assertEquals(d.getYValue(1, 0), d.getEndYValue(1, 0));
        // the label and the rectangle, the horizontal line at 5
        assertEquals(2, plot.getAnnotations().size());
        // The markline is a range marker, not an annotation, which is why the annotation count
        // above is two.
        assertEquals(5.0, ((ValueMarker) plot.getRangeMarkers(Layer.FOREGROUND).iterator().next()).getValue());
    }

    @Test
    void stepChartWithTwoSeries() throws Exception
    {
        Window w = open("Step Chart");
        addSeries(w, "yAxisComboBox", "z");
        assertEquals("Series0: (1.0,2.0) (2.0,4.0) (3.0,3.0) (4.0,6.0) (4.0,6.0)\n"
                + "Series1: (1.0,3.0) (2.0,1.0) (3.0,4.0) (4.0,2.0) (4.0,5.0)", describe(draw(w, "Show Plot")));
    }

    @Test
    void lineChartWithTwoSeries() throws Exception
    {
        Window w = open("Line Chart");
        addSeries(w, "valueComboBox", "z");
        assertEquals("Series0: alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0\n"
                + "Series1: alpha=3.0 beta=1.0 gamma=4.0 delta=2.0 epsilon=5.0", describe(draw(w, "Line Chart")));
    }

    @Test
    void bubbleChartWithTwoSeries() throws Exception
    {
        Window w = open("Bubble Chart");
        addSeries(w, "yAxisComboBox", "z");
        // The third value is the z column in both series; the second series also reads z as its y,
        // so its y and z match.
        assertEquals("Series0: (1.0,2.0,3.0) (2.0,4.0,1.0) (3.0,3.0,4.0) (4.0,6.0,2.0) (4.0,6.0,5.0)\n"
                + "Series1: (1.0,3.0,3.0) (2.0,1.0,1.0) (3.0,4.0,4.0) (4.0,2.0,2.0) (4.0,5.0,5.0)", describe(draw(w, "Show Plot")));
    }

    @Test
    void ganttChart() throws Exception
    {
        Window w = open("Gantt Chart");
        CategoryPlot plot = (CategoryPlot) draw(w, "Gantt Chart");
        TaskSeriesCollection tasks = (TaskSeriesCollection) plot.getDataset();
        // The task keys are the names in row order.
        assertEquals(Arrays.asList("alpha", "beta", "gamma", "delta", "epsilon"), tasks.getColumnKeys());
        // beta runs from 3 to 10 January
        assertEquals(7 * 86400000L, tasks.getEndValue(0, 1).longValue() - tasks.getStartValue(0, 1).longValue());
    }

    @Test
    void histogramWithTwoSeries() throws Exception
    {
        Window w = open("1-D Histogram Plot");
        addSeries(w, "xAxisComboBox", "z");
        // Worked example: x holds 1, 2, 3, 4, 4, so the bins hold 1, 1, 1 and 2; z has five
        // distinct values, each counted once. describe drops empty bins.
        assertEquals("Series0: (1.0,1.0) (2.0,1.0) (3.0,1.0) (4.0,2.0)\n"
                + "Series1: (1.0,1.0) (2.0,1.0) (3.0,1.0) (4.0,1.0) (5.0,1.0)", describe(draw(w, "Histogram Plot")));
    }

    @Test
    void histogram2D() throws Exception
    {
        Window w = open("2-D Histogram Plot");
        // the boxes list the numerical columns alone (the text columns come first in the table)
        onEdt(() -> assertEquals("x y", axisColumns(w)));
        // The field is found by its starting text 31, so this fails if that default changes.
        onEdt(() -> find(w, JTextField.class, f -> f.getText().equals("31")).setText("16")); // bins per axis
        XYPlot plot = (XYPlot) draw(w, "2-D Histogram Plot");
        // x against y: delta and epsilon share a block
        assertEquals("f(x,y): (1.0,2.0,1.0) (3.0,3.1,1.0) (2.0,4.1,1.0) (4.0,6.0,2.0)", describe(plot));
        // the plot draws the blocks of every row (the very last may lie a rounding error past the axis)
        XYDataset d = plot.getDataset();
        // findLiveItems gives the first and last item indexes inside the domain axis bounds.
        int[] drawn = RendererUtilities.findLiveItems(d, 0, plot.getDomainAxis().getLowerBound(), plot.getDomainAxis().getUpperBound());
        // The last live index may be one short of the final item, which allows the final block to
        // fall just past the axis.
        assertTrue(drawn[0] == 0 && drawn[1] >= d.getItemCount(0) - 2);

        // x against average, saved, then loaded into another window: the same columns
        Path file = home.resolve("hist2d.properties");
        // Switching y to average before drawing means the saved settings carry that choice, which
        // the second window must reproduce.
        onEdt(() -> axisBox(w, "y").setSelectedItem("average"));
        String averages = describe(draw(w, "2-D Histogram Plot"));
        useSettingsFile(w, file);
        onEdt(() -> click(w, "Save Settings"));
        Window other = open("2-D Histogram Plot");
        useSettingsFile(other, file);
        onEdt(() -> click(other, "Load Settings"));
        onEdt(() -> assertEquals("x average", axisColumns(other)));
        // The reloaded window must draw the same dataset, not just show the same column names.
        assertEquals(averages, describe(draw(other, "2-D Histogram Plot")));
    }

    /** The columns selected in a 2-D histogram window's x and y boxes. */
    private static String axisColumns(Window w)
    {
        return axisBox(w, "x").getSelectedItem() + " " + axisBox(w, "y").getSelectedItem();
    }

    private static JComboBox<?> axisBox(Window w, String axis)
    {
        // Boxes are told apart by accessible description, xAxisComboBox or yAxisComboBox, not by
        // position.
        return find(w, JComboBox.class, b -> (axis + "AxisComboBox").equals(b.getAccessibleContext().getAccessibleDescription()));
    }

    @Test
    void polarChartWithTwoSeries() throws Exception
    {
        Window w = open("Polar Chart");
        addSeries(w, "yAxisComboBox", "z");
        // angle (the y column) first, radius (the x column) second
        assertEquals("Series0: (2.0,1.0) (3.0,3.0) (4.0,2.0) (6.0,4.0) (6.0,4.0)\n"
                + "Series1: (1.0,2.0) (2.0,4.0) (3.0,1.0) (4.0,3.0) (5.0,4.0)", describe(draw(w, "Show Plot")));
    }

    @Test
    void areaChartWithTwoSeries() throws Exception
    {
        Window w = open("Area Chart");
        addSeries(w, "valueComboBox", "z");
        assertEquals("Series0: alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0\n"
                + "Series1: alpha=3.0 beta=1.0 gamma=4.0 delta=2.0 epsilon=5.0", describe(draw(w, "Area Chart")));
    }

    @Test
    void areaChartAddsASeriesAfterOneIsRemoved() throws Exception
    {
        Window w = open("Area Chart");
        onEdt(() -> {
            click(w, "Add Series");
            click(w, "Add Series");
            click(w, "Remove Series");
            click(w, "Add Series");
            // Matching on a first tab title starting with Series skips any other tabbed pane in
            // the window.
            JTabbedPane series = find(w, JTabbedPane.class, t -> t.getTabCount() > 0 && t.getTitleAt(0).startsWith("Series"));
            // Three tabs after add, add, remove, add means the window starts with one series: 1 +
            // 2 − 1 + 1 = 3. The newest tab, index 2, is selected.
            assertEquals(3, series.getTabCount());
            assertEquals(2, series.getSelectedIndex());
        });
    }

    @Test
    void boxAndWhiskerChart() throws Exception
    {
        Window w = open("Box-and-Whisker Chart");
        Object plot = draw(w, "Box and Whisker Chart");
        // one box per row, from the columns average, median, percentile25/75, minimum, maximum
        assertEquals(": alpha=5.0 beta=4.0 gamma=6.0 delta=5.0 epsilon=5.0", describe(plot));
        BoxAndWhiskerCategoryDataset d = (BoxAndWhiskerCategoryDataset) ((CategoryPlot) plot).getDataset();
        // Column 1 is beta, whose percentile25 is 2 and whose maximum is 8.
        assertEquals(2.0, d.getQ1Value(0, 1).doubleValue());
        assertEquals(8.0, d.getMaxRegularValue(0, 1).doubleValue());
    }

    @Test
    void spiderWebChartWithTwoSeries() throws Exception
    {
        Window w = open("Spider-Web Chart");
        addSeries(w, "valueComboBox", "z");
        assertEquals("Series0: alpha=1.0 beta=2.0 gamma=3.0 delta=4.0 epsilon=4.0\n"
                + "Series1: alpha=3.0 beta=1.0 gamma=4.0 delta=2.0 epsilon=5.0", describe(draw(w, "Spider-Web Chart")));
    }

    @Test
    void stackedBar3DChartWithTwoSeries() throws Exception
    {
        Window w = open("3-D Stacked Bar Chart");
        addSeries(w, "valueComboBox", "z");
        // Rows are names and columns are categories; describe lists only non-null cells, and each
        // name has just one category.
        assertEquals("Series0: alpha/A=1.0 beta/B=2.0 gamma/A=3.0 delta/B=4.0 epsilon/A=4.0\n"
                + "Series1: alpha/A=3.0 beta/B=1.0 gamma/A=4.0 delta/B=2.0 epsilon/A=5.0", describe(draw(w, "3-D Stacked Bar Chart")));
    }

    @Test
    void surface3DChart() throws Exception
    {
        Window w = open("3-D Surface Chart");
        // the nine numerical columns but rownum, the five rows, their smallest and largest value
        assertEquals("columns Range[0.0, 8.0] rows Range[0.0, 4.0] values Range[0.0, 10.0]", describe(draw(w, "3-D Surface Chart")));
    }

    @Test
    void graphSettingsSavedFromOneWindowAreLoadedIntoAnother() throws Exception
    {
        Path file = home.resolve("bar.properties");
        Window w = open("2-D Bar Chart");
        addSeries(w, "valueComboBox", "z");
        // The title field is found by its default text, Plot title.
        onEdt(() -> find(w, JTextField.class, f -> f.getText().equals("Plot title")).setText("Fluxes"));
        Window marklines = newWindow(() -> click(w, "Graph Marklines"));
        fill(marklines, "3");
        onEdt(() -> click(marklines, "Add Markline"));
        // Drawing before saving gives the reference text that the reloaded window must match.
        String drawn = describe(draw(w, "Bar Chart"));
        useSettingsFile(w, file);
        onEdt(() -> click(w, "Save Settings"));

        Window other = open("2-D Bar Chart");
        useSettingsFile(other, file);
        onEdt(() -> click(other, "Load Settings"));
        CategoryPlot plot = (CategoryPlot) draw(other, "Bar Chart");
        assertEquals(drawn, describe(plot));
        onEdt(() -> assertNotNull(find(other, JTextField.class, f -> f.getText().equals("Fluxes"))));
        // The markline set at 3 must come back as the first foreground range marker of the
        // reloaded plot.
        assertEquals(3.0, ((ValueMarker) plot.getRangeMarkers(Layer.FOREGROUND).iterator().next()).getValue());
    }

    @Test
    void loadedMarkareaReadsBackUnderADecimalCommaLocale() throws Exception
    {
        Path file = home.resolve("scatter.properties");
        Window w = open("Scatter Plot");
        Window markareas = newWindow(() -> click(w, "Graph Markareas"));
        onEdt(() -> click(markareas, "Rectangle"));
        // The fractional 2.5 is what shows how the value is written under one locale and read
        // under another.
        fill(markareas, "2.5", "3", "2", "2");
        onEdt(() -> click(markareas, "Add Markarea"));
        useSettingsFile(w, file);
        onEdt(() -> click(w, "Save Settings"));

        Locale running = Locale.getDefault();
        // Saving happened under the running locale; loading runs under a comma-decimal locale to
        // exercise reading the value back.
        Locale.setDefault(Locale.GERMANY);
        try {
            Window other = open("Scatter Plot");
            useSettingsFile(other, file);
            onEdt(() -> click(other, "Load Settings"));
            Window loaded = newWindow(() -> click(other, "Graph Markareas"));
            onEdt(() -> {
                List<JTextField> fields = new ArrayList<>();
                collect(loaded, JTextField.class, fields);
                fields.removeIf(f -> !f.isShowing());
                // Double.valueOf accepts only a point as the decimal mark, so a comma-formatted
                // 2,5 would fail here.
                assertEquals(2.5, Double.valueOf(fields.get(0).getText()));
            });
        } finally {
            // Restored in finally so a failure here cannot leave later tests under the German
            // locale.
            Locale.setDefault(running);
        }
    }

    @Test
    void commandLineDrawsTheNamedChartAndAPieForAnUnknownName() throws Exception
    {
        Path settings = home.resolve("pie.properties");
        // Column 0 is name and column 2 is x, so the pie matches the one drawn in pieChart.
        Files.writeString(settings, "labelColIndex=0\nvalueColIndex=2\nplotTitle=Fluxes\n");
        // main may replace the static properties, so the running ones are put back for the GUI
        // tests that follow.
        Properties running = Thoth.getProperties();
        try {
            for (String type : new String[] {"pie", " PIE ", "nonsense", "ring"}) {
                // Output names use the trimmed type, so " PIE " writes PIE.png; the spaced
                // uppercase name and an unknown name both test the chart-type rule.
                Thoth.main(new String[] {"SELECT * FROM obs", settings.toString(), type, home.resolve(type.trim() + ".png").toString()});
            }
        } finally {
            Thoth.setProperties(running);
        }
        byte[] pie = Files.readAllBytes(home.resolve("pie.png"));
        assertTrue(pie.length > 0);
        assertArrayEquals(pie, Files.readAllBytes(home.resolve("PIE.png")));
        // The unknown name produces the same bytes as pie, so it fell back to a pie chart.
        assertArrayEquals(pie, Files.readAllBytes(home.resolve("nonsense.png")));
        // A ring must differ, which shows the byte comparisons above are not trivially equal.
        assertFalse(Arrays.equals(pie, Files.readAllBytes(home.resolve("ring.png"))));
    }

    // helpers -- begin
    /** Points a chart window's settings file at one path instead of the file dialog. */
    private static void useSettingsFile(Window w, Path file) throws Exception
    {
        Container window = ((JFrame) w).getContentPane();
        // Replaces the private graphSettingsFileIO field of the content pane's class;
        // getDeclaredField fails if that class does not declare it.
        Field io = window.getClass().getDeclaredField("graphSettingsFileIO");
        io.setAccessible(true);
        io.set(window, new GraphSettingsFileIO(panel, (JFrame) w, "thoth.plot.test", "Test", "test") {
            @Override
            public void writeSettings(Properties properties) {
                try (OutputStream out = Files.newOutputStream(file)) {
                    properties.store(out, "test");
                } catch (Exception e) {
                    // The override cannot throw checked exceptions, so they are wrapped, and the
                    // Save click fails visibly.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public Properties readSettings() {
                // Reads back through the inherited file reader, so loading follows the same
                // parsing path as a real file.
                return readSettingsFromFile(file.toString());
            }
        });
    }

    /** Opens Plot Results on the first table and, from it, the window of the given chart. */
    private static Window open(String chartButton) throws Exception
    {
        // The plots command opens the Plot Results window, recognised by its PlotSelection
        // component.
        onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "plots")));
        Window selection = waitForWindow(w -> find(w, PlotSelection.class, p -> true) != null);
        return newWindow(() -> click(selection, chartButton));
    }

    /** Adds a series to the chart window and points its combo box (by description) at a column. */
    private static void addSeries(Window w, String comboBox, String column) throws Exception
    {
        onEdt(() -> {
            // The new series tab is expected to be the selected one, so its combo box is the
            // showing one.
            find(w, AbstractButton.class, b -> b.getText().equals("Add Series")).doClick();
            // Boxes on hidden tabs are not showing, so this picks the box of the current series;
            // String.valueOf guards a missing description.
            JComboBox<?> box = find(w, JComboBox.class, b -> b.isShowing()
                    && String.valueOf(b.getAccessibleContext().getAccessibleDescription()).startsWith(comboBox));
            box.setSelectedItem(column);
            // A non-editable JComboBox ignores an item that is not in its list, so this catches a
            // column name the box does not offer.
            assertEquals(column, box.getSelectedItem());
        });
    }

    /** Clicks the window's plot button and returns the plot of the chart window it opens. */
    private static Object draw(Window w, String plotButton) throws Exception
    {
        Window chartWindow = newWindow(() -> click(w, plotButton));
        AtomicReference<Object> plot = new AtomicReference<>();
        onEdt(() -> {
            // 2-D charts come in a ChartPanel and 3-D charts in a Chart3DPanel; whichever is
            // absent is null.
            ChartPanel chartPanel = find(chartWindow, ChartPanel.class, c -> true);
            Chart3DPanel chart3DPanel = find(chartWindow, Chart3DPanel.class, c -> true);
            plot.set(chartPanel != null ? chartPanel.getChart().getPlot() : ((Chart3D) chart3DPanel.getDrawable()).getPlot());
        });
        return plot.get();
    }

    /** The dataset that a plot was drawn from, as text. */
    private static String describe(Object plot)
    {
        List<String> lines = new ArrayList<>();
        if (plot instanceof PiePlot) {
            PieDataset d = ((PiePlot) plot).getDataset();
            List<String> items = new ArrayList<>();
            for (Object key : d.getKeys()) {
                // Keys and values in the dataset's key order, as name=value.
                items.add(key + "=" + d.getValue((Comparable<?>) key));
            }
            lines.add(String.join(" ", items));
        } else if (plot instanceof CategoryPlot || plot instanceof SpiderWebPlot) {
            // Spider-web plots are not CategoryPlots but hold a CategoryDataset, so both share
            // this format.
            CategoryDataset d = (plot instanceof CategoryPlot) ? ((CategoryPlot) plot).getDataset()
                    : ((SpiderWebPlot) plot).getDataset();
            for (int r = 0; r < d.getRowCount(); r++) {
                List<String> items = new ArrayList<>();
                for (int c = 0; c < d.getColumnCount(); c++) {
                    items.add(d.getColumnKey(c) + "=" + d.getValue(r, c));
                }
                lines.add(d.getRowKey(r) + ": " + String.join(" ", items));
            }
        } else if (plot instanceof XYPlot || plot instanceof PolarPlot) {
            // Polar plots hold an XYDataset, so they print like XY plots.
            XYDataset d = (plot instanceof XYPlot) ? ((XYPlot) plot).getDataset() : ((PolarPlot) plot).getDataset();
            for (int s = 0; s < d.getSeriesCount(); s++) {
                List<String> items = new ArrayList<>();
                for (int i = 0; i < d.getItemCount(s); i++) {
                    // histograms: only the bins that hold values (the empty 2-D blocks hold -1)
                    double count = (d instanceof HistogramDataset) ? d.getYValue(s, i)
                            : (d instanceof XYZDataset) ? ((XYZDataset) d).getZValue(s, i) : 1;
                    // Histograms count by y and XYZ data by z; other datasets use 1, so all their
                    // items are kept.
                    if (count > 0) {
                        // Locale.ROOT forces a point decimal, so the text stays the same when a
                        // test changes the default locale.
                        items.add(String.format(Locale.ROOT, "(%.1f,%.1f", d.getXValue(s, i), d.getYValue(s, i))
                                + (d instanceof XYZDataset ? String.format(Locale.ROOT, ",%.1f", count) : "") + ")");
                    }
                }
                lines.add(d.getSeriesKey(s) + ": " + String.join(" ", items));
            }
        } else if (plot instanceof CategoryPlot3D) {
            CategoryDataset3D<?, ?, ?> d = ((CategoryPlot3D) plot).getDataset();
            for (int s = 0; s < d.getSeriesCount(); s++) {
                List<String> items = new ArrayList<>();
                for (int r = 0; r < d.getRowCount(); r++) {
                    for (int c = 0; c < d.getColumnCount(); c++) {
                        // Null cells are skipped so that each name shows only under its own
                        // category.
                        if (d.getValue(s, r, c) != null) {
                            items.add(d.getRowKey(r) + "/" + d.getColumnKey(c) + "=" + d.getValue(s, r, c));
                        }
                    }
                }
                lines.add(d.getSeriesKey(s) + ": " + String.join(" ", items));
            }
        } else if (plot instanceof XYZPlot) {
            // columns across, rows deep, values up
            XYZPlot p = (XYZPlot) plot;
            // Only axis ranges are compared, since the surface data itself is not listed.
            lines.add("columns " + p.getXAxis().getRange() + " rows " + p.getZAxis().getRange()
                    + " values " + p.getYAxis().getRange());
        }
        return String.join("\n", lines);
    }

    /** Runs an action on the event thread and waits for the window it opens. */
    private static Window newWindow(Runnable action) throws Exception
    {
        // Windows already showing are recorded first so that only a newly opened JFrame is
        // returned.
        Set<Window> before = new HashSet<>();
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    before.add(w);
                }
            }
        });
        // The action is queued without waiting, so this thread goes straight on to polling; an
        // exception inside the action is not rethrown here.
        SwingUtilities.invokeLater(action);
        return waitForWindow(w -> !before.contains(w));
    }

    private static void click(Container root, String button)
    {
        // Takes the first showing button with exactly this text; if none matches, find returns
        // null and doClick throws NullPointerException.
        find(root, AbstractButton.class, b -> b.getText().equals(button) && b.isShowing()).doClick();
    }

    /** Fills the showing text fields of a window, in order, skipping the null values. */
    private static void fill(Window w, String... values) throws Exception
    {
        onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            collect(w, JTextField.class, fields);
            // Hidden fields are dropped, so the index counts only the visible fields, in
            // component-tree order.
            fields.removeIf(f -> !f.isShowing());
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    // More values than showing fields throws IndexOutOfBoundsException.
                    fields.get(i).setText(values[i]);
                }
            }
        });
    }

    private static Window waitForWindow(Predicate<Window> test) throws Exception
    {
        AtomicReference<Window> found = new AtomicReference<>();
        // Polls up to 200 times at 50 ms, about ten seconds; only showing JFrames count, and if
        // several match, the last one in getWindows order wins.
        for (int i = 0; i < 200 && found.get() == null; i++) {
            Thread.sleep(50);
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JFrame && test.test(w)) {
                        found.set(w);
                    }
                }
            });
        }
        assertNotNull(found.get(), "no window opened");
        return found.get();
    }

    /**
     * Unlike Runnable, this lets the action throw checked exceptions.
     */
    interface EdtAction { void run() throws Exception; }

    private static void onEdt(EdtAction action) throws Exception
    {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // Errors, including JUnit assertion failures, are rethrown as they are so the test reports
        // them directly; anything else is wrapped in an Exception.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new Exception(failure.get());
        }
    }

    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found)
    {
        // Depth-first and pre-order, including components that are not showing.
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
        // Returns the first match in depth-first pre-order, checking a component before its
        // children, or null when nothing matches.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
    // helpers -- end
}
