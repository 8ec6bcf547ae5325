/*
 * Renders double-valued table cells as right-aligned labels whose decimal pattern is chosen from
 * the value's magnitude. Each call picks a pattern into the shared formatString and doubleFormat
 * fields, formats the value, then builds a fresh JLabel colored by row parity, selection and
 * focus. The pattern passed to the constructor is kept only as the fallback for magnitudes outside
 * the listed bands.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

  // Cell renderer for double types

    class DoubleRenderer extends DefaultTableCellRenderer {

    private String formatString;
    /**
     * Never reassigned, so the render method can fall back to it after formatString has been
     * overwritten by an earlier cell.
     */
    private final String defaultFormatString;
    private DecimalFormat doubleFormat;

    public DoubleRenderer(String df) {
        super();
        this.formatString = df;
        this.defaultFormatString = df;
            // Format the double with the given pattern
        this.doubleFormat = new DecimalFormat(df);
        this.doubleFormat.setDecimalSeparatorAlwaysShown(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
           Object val, boolean isSelected,
           boolean hasFocus, int row, int col) {
        String s;
        String formattedVal;
        s = String.valueOf(val);
        // A null val, or any value whose string form is exactly "NULL", is shown as the text
        // "NULL" without parsing.
        if ((val != null)&&(!s.equals("NULL"))) {
            try {
                double fn = 0;
                try {
                         String value = String.valueOf(val);
                         // Parsing goes through the string form, so a Double, an Integer or a
                         // numeric String all work; text that does not parse leaves fn at 0, which
                         // then takes the "0.0" pattern and shows as "0.0".
                         fn = Double.valueOf(value).doubleValue();
                }
                catch (NumberFormatException e) {
                }
                // Branches test abs(fn) against rising powers of ten, so the first match fixes the
                // pattern: for 0.00042 the test against .001 matches, giving
                // "0.0000##############" and the text "0.00042"; for -123.4 the test against 1000
                // gives "000.############" and "-123.4".
                if (fn == 0.) {
                    this.formatString = "0.0";
                }
                else if ( Math.abs(fn) < .0000001 ) {
                    this.formatString = "0.00000000##############";
                }
                else if ( Math.abs(fn) < .000001 ) {
                    this.formatString = "0.0000000##############";
                }
                else if ( Math.abs(fn) < .00001 ) {
                    this.formatString = "0.000000##############";
                }
                else if ( Math.abs(fn) < .0001 ) {
                    this.formatString = "0.00000##############";
                }
                else if ( Math.abs(fn) < .001 ) {
                    this.formatString = "0.0000##############";
                }
                else if ( Math.abs(fn) < .01 ) {
                    this.formatString = "0.000##############";
                }
                else if ( Math.abs(fn) < .1 ) {
                    this.formatString = "0.00##############";
                }
                else if ( Math.abs(fn) < 1. ) {
                    this.formatString = "0.0##############";
                }
                else if ( Math.abs(fn) < 10. ) {
                    this.formatString = "0.##############";
                }
                else if ( Math.abs(fn) < 100. ) {
                    // Minimum integer digits equal the band's digit count, and optional fraction
                    // digits shrink as the integer part grows, so these bands show about 15
                    // significant digits.
                    this.formatString = "00.#############";
                }
                else if ( Math.abs(fn) < 1000. ) {
                    this.formatString = "000.############";
                }
                else if ( Math.abs(fn) < 10000. ) {
                    this.formatString = "0000.###########";
                }
                else if ( Math.abs(fn) < 100000. ) {
                    this.formatString = "00000.##########";
                }
                else if ( Math.abs(fn) < 1000000. ) {
                    this.formatString = "000000.#########";
                }
                else if ( Math.abs(fn) < 10000000. ) {
                    this.formatString = "0000000.########";
                }
                else if ( Math.abs(fn) < 100000000. ) {
                    this.formatString = "00000000.#######";
                }
                else if ( Math.abs(fn) < 1000000000. ) {
                    this.formatString = "000000000.#######";
                }
                else {
                    this.formatString = this.defaultFormatString;
                }
                    // Create new double format
                this.doubleFormat = new DecimalFormat(this.formatString);
                // formatString is a field shared across calls. Values of 1e9 or more, and NaN,
                // use the constructor's df.
                // A Number val is formatted as is; other values are formatted as fn.
                formattedVal = this.doubleFormat.format(val instanceof Number ? val : fn);       
            }
            catch (NumberFormatException nfException) {
                formattedVal = "NULL";
            }
        }
        else {
            formattedVal = "NULL";
        }
        // A new label is built on each call, so colors set below for one cell never carry over to
        // another.
        JLabel testLabel = new JLabel(formattedVal, SwingConstants.RIGHT);
            // Alternate background colors for each row
        if (row % 2 == 1) {
            // Odd row indices get the alternating background; the selection and focus checks run
            // afterwards and override it.
            testLabel.setBackground(ResultTable.getAlternateBackgroundColor());
            testLabel.setOpaque(true);
        }
        if (isSelected) {
            testLabel.setBackground(table.getSelectionBackground());
            testLabel.setOpaque(true);
            testLabel.setForeground(table.getSelectionForeground());
        }
        // A focused cell swaps the selection colors, drawing text in the selection background over
        // the selection foreground, so it stands out from other selected cells.
        if (hasFocus) {
            testLabel.setForeground(table.getSelectionBackground());
            testLabel.setBackground(table.getSelectionForeground());
            testLabel.setOpaque(true);
        }
        return testLabel;
    }

}
