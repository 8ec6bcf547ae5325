package edu.taldetor.ipac.apt;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The photometry table: one row a record that ControlJFrame.makeOutputRecord made, one column a
 * field of the record. The plot panels read it: column indices are 0-based, except for
 * isColumnTypeNumerical, which takes them 1-based (as the panels call it).
 */
public class PhotometryTableModel extends AbstractTableModel {

    /**
     * The columns, in the order of ControlJFrame.makeOutputRecord's arguments.
     */
    public static final String[] COLUMNNAMES = {
        "Number", "RA", "Dec", "RA_centroid", "Dec_centroid", "ApertureX", "ApertureY",
        "CentroidX", "CentroidY", "UseCentroid", "SourceIntensity", "ApertureCorrection",
        "SourceUncertainty", "DataUnits", "Magnitude", "MagUncertainty", "Interpolation",
        "SkyAlgorithm", "SkyPerPixel", "SkyMode", "SkyAverage", "LocalNonAnnulusSky", "SkyRMS",
        "CustomSky", "SkyStDev", "SkyScale", "CentroidRadius", "MajorRadius", "MinorRadius",
        "RotationAngle", "InnerAnnulusRadius", "OuterAnnulusRadius", "AperturePixels",
        "ApertureRejects", "SkyPixels", "FWHM", "Flags", "ImageFile"};

    private static final int[] COLUMNTYPES = {
        Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER,
        Types.DOUBLE, Types.DOUBLE, Types.INTEGER, Types.DOUBLE, Types.DOUBLE,
        Types.DOUBLE, Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.INTEGER,
        Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE,
        Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.INTEGER, Types.DOUBLE, Types.DOUBLE,
        Types.DOUBLE, Types.INTEGER, Types.INTEGER, Types.DOUBLE,
        Types.DOUBLE, Types.INTEGER, Types.DOUBLE, Types.INTEGER, Types.VARCHAR};

    private int[] columnFlags = new int[COLUMNNAMES.length];
    private List<Object[]> rows = new ArrayList<Object[]>();

    public PhotometryTableModel() {
    }

    /**
     * Adds the record (its fields separated by white space; the last one, the image file, may
     * hold spaces) as a row. A numerical field that is not a number (e.g. NaN) is kept as NaN.
     */
    public void addRecord(String record) {
        String[] fields = record.trim().split("\\s+", COLUMNNAMES.length);
        Object[] row = new Object[COLUMNNAMES.length];
        for (int col = 0; col < COLUMNNAMES.length; col++) {
            String field = (col < fields.length) ? fields[col] : "";
            if (COLUMNTYPES[col] == Types.INTEGER) {
                try {
                    row[col] = Integer.valueOf(field);
                } catch (NumberFormatException nfException) {
                    row[col] = Double.NaN;
                }
            } else if (COLUMNTYPES[col] == Types.DOUBLE) {
                try {
                    row[col] = Double.valueOf(field);
                } catch (NumberFormatException nfException) {
                    row[col] = Double.NaN;
                }
            } else {
                row[col] = field;
            }
        }
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    // TableModel
    @Override
    public int getRowCount() { return rows.size(); }

    @Override
    public int getColumnCount() { return COLUMNNAMES.length; }

    @Override
    public String getColumnName(int col) { return COLUMNNAMES[col]; }

    @Override
    public Object getValueAt(int row, int col) { return rows.get(row)[col]; }

    public String[] getColumnNames() { return COLUMNNAMES; }
    public int[] getColumnTypes() { return COLUMNTYPES; }

    /**
     * 0 for a column that may be plotted.
     */
    public int[] getColumnFlags() { return columnFlags; }

    /**
     * col is 1-based.
     */
    public boolean isColumnTypeNumerical(int col) {
        int type = COLUMNTYPES[col - 1];
        return type == Types.INTEGER || type == Types.DOUBLE;
    }

    private double getDouble(int row, int col) {
        Object value = rows.get(row)[col];
        return (value instanceof Number) ? ((Number) value).doubleValue() : Double.NaN;
    }

    private boolean isGood(int row, int col) {
        return !ExtendedMath.isBadDatum(getDouble(row, col));
    }

    private static double[] toArray(List<Double> list) {
        double[] array = new double[list.size()];
        for (int k = 0; k < array.length; k++) array[k] = list.get(k);
        return array;
    }

    /**
     * The good (finite) values of column col.
     */
    public double[] getColumnValuesAt(int col) {
        List<Double> values = new ArrayList<Double>();
        for (int row = 0; row < rows.size(); row++) {
            if (isGood(row, col)) values.add(getDouble(row, col));
        }
        return toArray(values);
    }

    /**
     * The values of column col on the rows where col and pairedCol are both good, so that
     * getColumnValuesAt(a, b) and getColumnValuesAt(b, a) give pairs.
     */
    public double[] getColumnValuesAt(int col, int pairedCol) {
        List<Double> values = new ArrayList<Double>();
        for (int row = 0; row < rows.size(); row++) {
            if (isGood(row, col) && isGood(row, pairedCol)) values.add(getDouble(row, col));
        }
        return toArray(values);
    }

    /**
     * The text of column labelCol on the rows where column valueCol is good, in step with
     * getColumnValuesAt(valueCol).
     */
    public String[] getColumnNamesAt(int labelCol, int valueCol) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < rows.size(); row++) {
            if (isGood(row, valueCol)) names.add(rows.get(row)[labelCol].toString());
        }
        return names.toArray(new String[0]);
    }

    /**
     * The smallest good value of column col, NaN if it has none.
     */
    public double getMinColumnValueAt(int col) {
        double min = Double.NaN;
        for (double d : getColumnValuesAt(col)) {
            if (Double.isNaN(min) || d < min) min = d;
        }
        return min;
    }

    /**
     * The largest good value of column col, NaN if it has none.
     */
    public double getMaxColumnValueAt(int col) {
        double max = Double.NaN;
        for (double d : getColumnValuesAt(col)) {
            if (Double.isNaN(max) || d > max) max = d;
        }
        return max;
    }

}
