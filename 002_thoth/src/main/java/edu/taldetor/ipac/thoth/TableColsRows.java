package edu.taldetor.ipac.thoth;

/**
 * The block of columns and rows of a table that one printed page holds, each range inclusive.
 */
public class TableColsRows {

    private int colStart;
    private int colEnd;
    private int rowStart;
    private int rowEnd;

    public TableColsRows(int colStart, int colEnd, int rowStart, int rowEnd) {
        this.colStart = colStart;
        this.colEnd = colEnd;
        this.rowStart = rowStart;
        this.rowEnd = rowEnd;
    }

    public int getColStart() {
        return colStart;
    }

    public int getColEnd() {
        return colEnd;
    }

    public int getRowStart() {
        return rowStart;
    }

    public int getRowEnd() {
        return rowEnd;
    }
}
