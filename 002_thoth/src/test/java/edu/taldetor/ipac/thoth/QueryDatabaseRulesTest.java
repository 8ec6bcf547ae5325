package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of QueryDatabase that the tables, statistics and charts rest on, on an SQLite table. */
class QueryDatabaseRulesTest
{
    @TempDir
    static Path dir;
    static String url;

    @BeforeAll
    static void makeDatabase() throws SQLException
    {
        url = "jdbc:sqlite:" + dir.resolve("rules.db");
        try (java.sql.Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE t (name TEXT, x REAL, y REAL, n INTEGER)");
            s.executeUpdate("INSERT INTO t VALUES ('a', 1.0, 10.0, 1), ('b', NULL, 20.0, 2), ('c', 3.0, NULL, 3),"
                    + " ('d', 'oops', 40.0, 4), ('e', 5.0, 50.0, NULL), ('f', 9e999, 60.0, 6)");
        }
    }

    private static QueryDatabase query(String sql, boolean rownum) throws SQLException
    {
        return new QueryDatabase("Rules", "org.sqlite.JDBC", url, "", "", sql, 7, rownum);
    }

    @Test
    void badValuesAreLeftOutAndNoCellIsNull() throws SQLException
    {
        QueryDatabase tm = query("SELECT * FROM t", false);

        assertEquals(6, tm.getRowCount());
        assertEquals("NULL", tm.getValueAt(1, 1));
        // NULL, text and infinity are bad; the rest are the column's values
        assertArrayEquals(new double[] {1, 3, 5}, tm.getColumnValuesAt(1));
        double[] all = tm.getColumnValuesAtIncludingBadPixels(1);
        assertEquals(6, all.length);
        assertTrue(Double.isNaN(all[1]) && Double.isNaN(all[3]) && Double.isNaN(all[5]));
        assertEquals(1, tm.getMinColumnValueAt(1));
        assertEquals(5, tm.getMaxColumnValueAt(1));
        // a text column has no minimum, and asking does not throw
        assertTrue(Double.isNaN(tm.getMinColumnValueAt(0)));
        // the widest sample of a numerical column is a number, as the table's renderers parse it
        assertTrue(tm.getLongValues()[1] instanceof Number);
    }

    @Test
    void pairedColumnsGiveValuesInStep() throws SQLException
    {
        QueryDatabase tm = query("SELECT * FROM t", false);

        assertArrayEquals(new double[] {1, 5}, tm.getColumnValuesAt(1, 2));
        assertArrayEquals(new double[] {10, 50}, tm.getColumnValuesAt(2, 1));
        // labels follow the rows where the value column is good
        assertArrayEquals(new String[] {"a", "c", "e"}, tm.getColumnNamesAt(0, 1));
        // the three-column form (Gantt charts) keeps the rows where none of the three is NULL
        assertArrayEquals(new String[] {"a", "b", "d", "f"}, tm.getColumnNamesAt(0, 3, 2));
        assertArrayEquals(new String[] {"1", "2", "4", "6"}, tm.getColumnNamesAt(3, 0, 2));
    }

    @Test
    void rowNumberColumnIsAddedOnceWithOneBasedTypeChecks() throws SQLException
    {
        QueryDatabase tm = query("SELECT name, x FROM t", true);

        assertArrayEquals(new String[] {"name", "x", "rownum"}, tm.getColumnNames());
        assertEquals("rownum", tm.getAddedRowNumberColumnName());
        assertEquals(6, ((Number) tm.getValueAt(5, 2)).intValue());
        // type checks count columns from 1, data access from 0
        assertEquals(Types.VARCHAR, tm.getColumnType(1));
        assertFalse(tm.isColumnTypeNumerical(1));
        assertTrue(tm.isColumnTypeNumerical(3));
        assertArrayEquals(new double[] {1, 2, 3, 4, 5, 6}, tm.getColumnValuesAt(2));

        assertEquals(2, query("SELECT name, n AS rownum FROM t", true).getColumnCount());
        assertEquals(2, query("SELECT name, x FROM t", false).getColumnCount());
    }

    @Test
    void missingDriverAndBadQueryAreReported()
    {
        IllegalStateException e = assertThrows(IllegalStateException.class, () ->
                new QueryDatabase("Rules", "org.example.NoSuchDriver", url, "", "", "SELECT 1", 0, false));
        assertTrue(e.getMessage().contains("org.example.NoSuchDriver"));
        assertThrows(SQLException.class, () -> query("SELECT * FROM no_such_table", false));
    }
}
