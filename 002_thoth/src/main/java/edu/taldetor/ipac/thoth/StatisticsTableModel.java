/*
 * Holds a fixed grid of statistic labels and values for a Swing table; the row count is set once
 * by the constructor, and cells change only through setValueAt.
 */
package edu.taldetor.ipac.thoth;

import javax.swing.table.AbstractTableModel;

/**
 * Two-column table of statistics: a label in column 0 and its value in column 1. Every cell
 * starts as an empty string, never null.
 */
public class StatisticsTableModel extends AbstractTableModel {

    private final String[] columnNames = { "Statistic", "Value" };
    /**
     * Indexed as data[row][col] and sized nRows by two; a negative nRows throws when the array is
     * created.
     */
    private Object[][] data;

    public StatisticsTableModel(int nRows) {
        data = new Object[nRows][columnNames.length];
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < columnNames.length; j++) {
                data[i][j] = "";
            }
        }
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        // Notifying listeners makes a JTable showing this model repaint just this cell.
        fireTableCellUpdated(row, col);
    }
}
