package edu.taldetor.ipac.thoth;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Writes to the scratch SQLite database, the file hiddenDir/dbName that Thoth's hidden connection
 * queries. Each constructor does one job: reset the database at start-up, copy a new table into
 * it as Thoth&lt;N&gt;, or drop table Thoth&lt;N&gt; when its tab closes. Errors are printed, not
 * thrown, so that a failed copy does not stop the table from being shown.
 */
public class SqliteTableWriter {
    /**
     * The table that the reset leaves in the database. The hidden connection's default query
     * reads it, so that query always returns a row.
     */
    public static final String VERSION_TABLE_NAME = "ThothVersion";

    private String databaseFile;

    /**
     * Resets the scratch database: drops every table left from an earlier session and writes the
     * version table, one row holding the version, the start time and thothIndex (the Thoth number
     * of the first table of this session).
     */
    public SqliteTableWriter(Properties properties, int thothIndex, String version, String dbName) {
        setDatabaseFile(properties, dbName);
        try (java.sql.Connection connection = openConnection();
             Statement statement = connection.createStatement()) {
            List<String> tables = new ArrayList<String>();
            try (ResultSet resultSet = statement.executeQuery(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'")) {
                while (resultSet.next()) {
                    tables.add(resultSet.getString(1));
                }
            }
            for (String table : tables) {
                statement.executeUpdate("DROP TABLE IF EXISTS " + quote(table));
            }
            statement.executeUpdate("CREATE TABLE " + quote(VERSION_TABLE_NAME)
                    + " (version TEXT, started TEXT, firstThothIndex INTEGER)");
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO " + quote(VERSION_TABLE_NAME) + " VALUES (?, ?, ?)")) {
                insert.setString(1, version);
                insert.setString(2, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                insert.setInt(3, thothIndex);
                insert.executeUpdate();
            }
        } catch (SQLException e) {
            printError("resetting", e);
        }
    }

    /**
     * Copies the rows of tableModel into table Thoth&lt;N&gt;, N being its Thoth index, replacing a
     * table of that name. Numerical columns become INTEGER or REAL columns and the others TEXT;
     * NULL (in any case) and NaN become SQL NULL.
     */
    public SqliteTableWriter(Properties properties, QueryDatabase tableModel, String dbName) {
        setDatabaseFile(properties, dbName);
        String table = quote("Thoth" + tableModel.getThothIndex());
        int numberOfColumns = tableModel.getColumnCount();
        int[] columnTypes = tableModel.getColumnTypes();

        // Column names come from any query or file, so they are quoted, and repeated names (e.g.
        // from a join) get a number appended.
        StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
        StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
        Set<String> usedNames = new HashSet<String>();
        for (int j = 0; j < numberOfColumns; j++) {
            String name = tableModel.getColumnName(j);
            for (int k = 2; !usedNames.add(name.toLowerCase()); k++) {
                name = tableModel.getColumnName(j) + "_" + k;
            }
            create.append(j == 0 ? "" : ", ").append(quote(name)).append(' ').append(sqliteType(columnTypes[j]));
            insert.append(j == 0 ? "?" : ", ?");
        }
        create.append(')');
        insert.append(')');

        try (java.sql.Connection connection = openConnection()) {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("DROP TABLE IF EXISTS " + table);
                statement.executeUpdate(create.toString());
            }
            connection.setAutoCommit(false);
            try (PreparedStatement statement = connection.prepareStatement(insert.toString())) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    for (int j = 0; j < numberOfColumns; j++) {
                        setParameter(statement, j + 1, tableModel.getValueAt(i, j));
                    }
                    statement.addBatch();
                }
                statement.executeBatch();
            }
            connection.commit();
        } catch (SQLException e) {
            printError("copying a table to", e);
        }
    }

    /**
     * Drops table Thoth&lt;N&gt;, N being thothIndexToDrop.
     */
    public SqliteTableWriter(Properties properties, int thothIndexToDrop, String dbName) {
        setDatabaseFile(properties, dbName);
        try (java.sql.Connection connection = openConnection();
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP TABLE IF EXISTS " + quote("Thoth" + thothIndexToDrop));
        } catch (SQLException e) {
            printError("dropping a table from", e);
        }
    }

    private void setDatabaseFile(Properties properties, String dbName) {
        String slash = System.getProperty("file.separator");
        String hiddenDir = properties.getProperty("hiddenDir", System.getProperty("user.home") + slash + ".Thoth");
        databaseFile = hiddenDir + slash + dbName;
    }

    private java.sql.Connection openConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
    }

    private void printError(String action, SQLException e) {
        System.out.printf("SqliteTableWriter: SQLException while %s the scratch database %s: %s\n",
                action, databaseFile, e.getMessage());
    }

    /**
     * An SQL identifier in double quotes, inner double quotes doubled.
     */
    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String sqliteType(int type) {
        switch (type) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "INTEGER";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "REAL";
            default:
                return "TEXT";
        }
    }

    private static void setParameter(PreparedStatement statement, int index, Object value) throws SQLException {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d)) {
                statement.setNull(index, Types.NULL);
            } else if (value instanceof Float) {
                statement.setDouble(index, Double.parseDouble(value.toString())); // -1.46f stays -1.46
            } else if (value instanceof Double || value instanceof java.math.BigDecimal) {
                statement.setDouble(index, d);
            } else {
                statement.setLong(index, ((Number) value).longValue());
            }
        } else if (value == null || value.toString().equalsIgnoreCase("null")) {
            statement.setNull(index, Types.NULL);
        } else {
            statement.setString(index, value.toString());
        }
    }
}
