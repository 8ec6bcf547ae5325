package edu.taldetor.ipac.thoth;

import java.math.BigDecimal;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of one Thoth table: the rows of a JDBC query, or rows that TableModelBuilder (or a
 * statistics computation) loads through the bulk setters. Every row is held in memory.
 *
 * Column types are java.sql.Types codes. The type checks (getColumnType, isColumnTypeNumerical,
 * isColumnTypeTimestampOrDateOrTime) take 1-based column numbers, as ResultSetMetaData does; all
 * other column and row indices are 0-based.
 *
 * A SQL NULL is held as the text "NULL", which the cell renderers show as NULL, so getValueAt
 * never returns a Java null. A value is "bad" when it is NULL, NaN, infinite or not a number;
 * the data-access methods leave bad values out.
 */
public class QueryDatabase extends AbstractTableModel {
    private static final String NULL_VALUE = "NULL";
    private static final String ADDED_ROW_NUMBER_COLUMN_NAME = "rownum";

    private String moniker = "";
    private String databaseUrl = "";
    private String query = "";
    private int thothIndex = 0;
    private boolean addRowNumberColumnFlag;
    // read by the text-table worker and by the event thread
    private volatile boolean textTableMade = false;

    private int rowCount = 0;
    private int columnCount = 0;
    private Vector<Object[]> tableDataRows = new Vector<Object[]>();
    private String[] columnNames = new String[0];
    private int[] columnTypes = new int[0];
    private int[] columnFlags = new int[0];
    private Object[] longValues = new Object[0];
    private ResultSetMetaData resultSetMetaData; // null for models not read from a database

    // header pass-through for FITS and IPAC tables
    private List<String> cards;
    private String[] ipacTableColumnTypes;
    private String[] ipacTableColumnUnits;

    /**
     * An empty model, filled later through the bulk setters (TableModelBuilder). It adds the
     * row-number column if Thoth's preference says so.
     */
    public QueryDatabase() {
        addRowNumberColumnFlag = Thoth.getAddRowNumberColumnFlag();
    }

    /**
     * Runs the query and reads every row. A driver that can't be loaded raises
     * IllegalStateException; a failed connection or query raises SQLException. A query that
     * returns no rows gives an empty model. With addRowNumberColumn set, a last column named
     * "rownum" numbers the rows from 1 (unless the query already returns a column of that name).
     */
    public QueryDatabase(String moniker, String jdbcDriver, String databaseUrl, String userName,
                         String password, String query, int thothIndex, boolean addRowNumberColumn)
            throws SQLException {
        this.moniker = moniker;
        this.databaseUrl = databaseUrl;
        this.query = query;
        this.thothIndex = thothIndex;
        this.addRowNumberColumnFlag = addRowNumberColumn;

        try {
            Class.forName(jdbcDriver);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw new IllegalStateException("The JDBC driver " + jdbcDriver + " could not be loaded.\n"
                    + "Check the driver name of connection " + moniker + " and that its jar is on the class path.", e);
        }

        try (java.sql.Connection connection = DriverManager.getConnection(databaseUrl, userName, password);
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(query)) {
            resultSetMetaData = resultSet.getMetaData();
            int numberOfQueryColumns = resultSetMetaData.getColumnCount();
            boolean addRowNumbers = addRowNumberColumn;
            for (int j = 1; j <= numberOfQueryColumns; j++) {
                if (resultSetMetaData.getColumnLabel(j).equals(ADDED_ROW_NUMBER_COLUMN_NAME)) {
                    addRowNumbers = false;
                }
            }
            columnCount = numberOfQueryColumns + (addRowNumbers ? 1 : 0);
            columnNames = new String[columnCount];
            columnTypes = new int[columnCount];
            columnFlags = new int[columnCount];
            for (int j = 0; j < numberOfQueryColumns; j++) {
                columnNames[j] = resultSetMetaData.getColumnLabel(j + 1);
                columnTypes[j] = resultSetMetaData.getColumnType(j + 1);
            }
            if (addRowNumbers) {
                columnNames[columnCount - 1] = ADDED_ROW_NUMBER_COLUMN_NAME;
                columnTypes[columnCount - 1] = Types.BIGINT;
            }

            while (resultSet.next()) {
                Object[] row = new Object[columnCount];
                for (int j = 0; j < numberOfQueryColumns; j++) {
                    Object value = resultSet.getObject(j + 1);
                    row[j] = (value == null) ? NULL_VALUE : value;
                }
                if (addRowNumbers) {
                    row[columnCount - 1] = Integer.valueOf(tableDataRows.size() + 1);
                }
                tableDataRows.add(row);
            }
            rowCount = tableDataRows.size();
        }
        computeLongValues();
    }

    // TableModel -- begin
    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * The Java class of a column's values, by its SQL type, so that the cell editor gives numeric
     * columns numbers. Columns of other types are Object.
     */
    @Override
    public Class<?> getColumnClass(int col) {
        switch (columnTypes[col]) {
            case Types.BIGINT:
                return Long.class;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return Integer.class;
            case Types.DOUBLE:
            case Types.FLOAT:
                return Double.class;
            case Types.REAL:
                return Float.class;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return BigDecimal.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object value = tableDataRows.get(row)[col];
        return (value == null) ? NULL_VALUE : value;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        tableDataRows.get(row)[col] = (value == null) ? NULL_VALUE : value;
    }
    // TableModel -- end

    // column metadata -- begin
    public String[] getColumnNames() {
        return columnNames;
    }

    public int[] getColumnTypes() {
        return columnTypes;
    }

    public int[] getColumnFlags() {
        return columnFlags;
    }

    /**
     * col is 1-based.
     */
    public int getColumnType(int col) {
        return columnTypes[col - 1];
    }

    /**
     * col is 1-based.
     */
    public boolean isColumnTypeNumerical(int col) {
        switch (columnTypes[col - 1]) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    /**
     * col is 1-based.
     */
    public boolean isColumnTypeTimestampOrDateOrTime(int col) {
        int type = columnTypes[col - 1];
        return type == Types.TIMESTAMP || type == Types.DATE || type == Types.TIME;
    }

    /**
     * The query's metadata, or null for a model that was not read from a database.
     */
    public ResultSetMetaData getResultSetMetaData() {
        return resultSetMetaData;
    }

    public Object[] getLongValues() {
        return longValues;
    }

    /**
     * For each column, the value with the longest text, which sets the column's width. In a
     * numerical column only numbers count, and a column with none gets null.
     */
    public void computeLongValues() {
        longValues = new Object[columnCount];
        for (int j = 0; j < columnCount; j++) {
            boolean numerical = isColumnTypeNumerical(j + 1);
            int longest = -1;
            for (int i = 0; i < rowCount; i++) {
                Object value = getValueAt(i, j);
                if (numerical) {
                    double d = toDouble(value);
                    if (Double.isNaN(d)) {
                        continue;
                    }
                    if (!(value instanceof Number)) {
                        value = Double.valueOf(d);
                    }
                } else if (NULL_VALUE.equals(value)) {
                    continue;
                }
                int length = value.toString().length();
                if (length > longest) {
                    longest = length;
                    longValues[j] = value;
                }
            }
            if (longest < 0 && !numerical) {
                longValues[j] = NULL_VALUE;
            }
        }
    }
    // column metadata -- end

    // data access -- begin
    /**
     * The value as a double: NaN for NULL or text that is not a number.
     */
    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private boolean isGood(int row, int col) {
        double d = toDouble(getValueAt(row, col));
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    private static double[] toArray(List<Double> list) {
        double[] array = new double[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * The good values of column col.
     */
    public double[] getColumnValuesAt(int col) {
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < rowCount; i++) {
            if (isGood(i, col)) {
                values.add(toDouble(getValueAt(i, col)));
            }
        }
        return toArray(values);
    }

    /**
     * The values of column col on the rows where both col and pairedCol are good, so that
     * getColumnValuesAt(a, b) and getColumnValuesAt(b, a) give pairs of equal length.
     */
    public double[] getColumnValuesAt(int col, int pairedCol) {
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < rowCount; i++) {
            if (isGood(i, col) && isGood(i, pairedCol)) {
                values.add(toDouble(getValueAt(i, col)));
            }
        }
        return toArray(values);
    }

    /**
     * Every value of column col, with the bad ones as NaN.
     */
    public double[] getColumnValuesAtIncludingBadPixels(int col) {
        double[] values = new double[rowCount];
        for (int i = 0; i < rowCount; i++) {
            values[i] = isGood(i, col) ? toDouble(getValueAt(i, col)) : Double.NaN;
        }
        return values;
    }

    /**
     * The text of column textCol on the rows where column valueCol is good, in step with
     * getColumnValuesAt(valueCol).
     */
    public String[] getColumnNamesAt(int textCol, int valueCol) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rowCount; i++) {
            if (isGood(i, valueCol)) {
                names.add(getValueAt(i, textCol).toString());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The text of column textCol on the rows where none of the three columns is NULL, so that the
     * three calls with the columns in turn first give arrays in step (the columns may be dates).
     */
    public String[] getColumnNamesAt(int textCol, int otherCol1, int otherCol2) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rowCount; i++) {
            if (!isNull(i, textCol) && !isNull(i, otherCol1) && !isNull(i, otherCol2)) {
                names.add(getValueAt(i, textCol).toString());
            }
        }
        return names.toArray(new String[0]);
    }

    private boolean isNull(int row, int col) {
        return getValueAt(row, col).toString().equalsIgnoreCase("null");
    }

    /**
     * The smallest good value of the column, or NaN if it has none (e.g. a text column).
     */
    public double getMinColumnValueAt(int col) {
        double min = Double.NaN;
        for (double d : getColumnValuesAt(col)) {
            if (Double.isNaN(min) || d < min) {
                min = d;
            }
        }
        return min;
    }

    /**
     * The largest good value of the column, or NaN if it has none (e.g. a text column).
     */
    public double getMaxColumnValueAt(int col) {
        double max = Double.NaN;
        for (double d : getColumnValuesAt(col)) {
            if (Double.isNaN(max) || d > max) {
                max = d;
            }
        }
        return max;
    }
    // data access -- end

    // bulk setters, used by TableModelBuilder and the statistics tables -- begin
    public void setRowCount(int n) {
        rowCount = n;
    }

    public void setColumnCount(int n) {
        columnCount = n;
    }

    public void setTableDataRows(Vector<Object[]> rows) {
        tableDataRows = rows;
    }

    public void setColumnNames(String[] names) {
        columnNames = names;
    }

    public void setColumnTypes(int[] types) {
        columnTypes = types;
    }

    public void setColumnFlags(int[] flags) {
        columnFlags = flags;
    }
    // bulk setters -- end

    // row-number column
    public boolean getAddRowNumberColumnFlag() {
        return addRowNumberColumnFlag;
    }

    public String getAddedRowNumberColumnName() {
        return ADDED_ROW_NUMBER_COLUMN_NAME;
    }

    // header pass-through
    public List<String> getCards() {
        return cards;
    }

    public void setCards(List<String> c) {
        cards = c;
    }

    public String[] getIpacTableColumnTypes() {
        return ipacTableColumnTypes;
    }

    public void setIpacTableColumnTypes(String[] types) {
        ipacTableColumnTypes = types;
    }

    public String[] getIpacTableColumnUnits() {
        return ipacTableColumnUnits;
    }

    public void setIpacTableColumnUnits(String[] units) {
        ipacTableColumnUnits = units;
    }

    // bookkeeping
    public String getQuery() {
        return query;
    }

    public void setQuery(String q) {
        query = q;
    }

    public String getMoniker() {
        return moniker;
    }

    public void setMoniker(String m) {
        moniker = m;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String u) {
        databaseUrl = u;
    }

    public int getThothIndex() {
        return thothIndex;
    }

    public void setThothIndex(int i) {
        thothIndex = i;
    }

    public boolean isTextTableMade() {
        return textTableMade;
    }

    public void setTextTableMade(boolean b) {
        textTableMade = b;
    }
}
