/*
 * Table cell renderer that returns a fresh right-aligned JLabel for each cell. Numbers are
 * formatted with a DecimalFormat pattern chosen from the value's magnitude, and the pattern given
 * at construction is the fallback. Null cells and the string NULL print as NULL. Odd rows get the
 * alternate background from ResultTable, selection colors override it, and a focused cell swaps
 * the table's selection foreground and background.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class FloatRenderer extends DefaultTableCellRenderer
{
    private String formatString;
    private final String defaultFormatString;
    private DecimalFormat floatFormat;
    /**
     * df is kept as the fallback pattern for magnitudes the ladder below does not cover; the
     * format built here is replaced on every render.
     */
    public FloatRenderer(String df)
    {
        formatString = df;
        defaultFormatString = df;
        floatFormat = new DecimalFormat(df);
        floatFormat.setDecimalSeparatorAlwaysShown(true);
    }

    public Component getTableCellRendererComponent(
        JTable table, Object val,
        boolean isSelected, boolean hasFocus, int row, int col)
    {
        String value = String.valueOf(val);
	    String formattedValue;
        if (val == null || value.equals("NULL")) {
        	formattedValue = "NULL" ;
        }else{
        
	        try {
	
	            double fn = 0.0;
	            // A string that does not parse leaves fn at 0.0, so it takes the 0.0 pattern and
	            // is displayed as 0.0.
	            try {
	                fn = (new Float(value)).floatValue();
	            } catch (NumberFormatException nfe) {
	            }
	
	            // Pick a pattern by magnitude; values of 1e9 or more, and NaN, use the constructor's df.
	            if (fn == 0.0)                     formatString = "0.0";
	            else if (Math.abs(fn) < 0.0000001) formatString = "0.00000000######";
	            else if (Math.abs(fn) < 0.000001)  formatString = "0.0000000######";
	            else if (Math.abs(fn) < 0.00001)   formatString = "0.000000######";
	            else if (Math.abs(fn) < 0.0001)    formatString = "0.00000######";
	            else if (Math.abs(fn) < 0.001)     formatString = "0.0000######";
	            else if (Math.abs(fn) < 0.01)      formatString = "0.000######";
	            else if (Math.abs(fn) < 0.1)       formatString = "0.00######";
	            else if (Math.abs(fn) < 1.0)       formatString = "0.0######";
	            else if (Math.abs(fn) < 10.0)      formatString = "0.######";
	            else if (Math.abs(fn) < 100.0)     formatString = "00.#####";
	            else if (Math.abs(fn) < 1000.0)    formatString = "000.####";
	            else if (Math.abs(fn) < 10000.0)   formatString = "0000.###";
	            else if (Math.abs(fn) < 100000.0)  formatString = "00000.##";
	            else if (Math.abs(fn) < 1000000.0) formatString = "000000.#";
	            else if (Math.abs(fn) < 10000000.0) formatString = "0000000";
	            else if (Math.abs(fn) < 100000000.0) formatString = "00000000";
	            else if (Math.abs(fn) < 1000000000.0) formatString = "000000000";
	            else                               formatString = defaultFormatString;
	
	            // Number values are formatted directly; any other value uses the parsed float.
	            // Example: 123.456 is below 1000, takes 000.#### and prints 123.456, while 0.00042
	            // takes 0.0000###### and prints 0.00042.
	            floatFormat = new DecimalFormat(formatString);
	            formattedValue = floatFormat.format(val instanceof Number ? val : fn);
	
	        }
	        catch(NumberFormatException nfException) {
	            formattedValue = "NULL";
	        }
        }
        JLabel testLabel = new JLabel(formattedValue, SwingConstants.RIGHT);
        // Striping is applied first so that the selection and focus colors below override it.
        if(row % 2 ==1)
        {
            testLabel.setBackground(ResultTable.getAlternateBackgroundColor());
            testLabel.setOpaque(true);
        }
        if(isSelected)
        {
        	testLabel.setBackground(table.getSelectionBackground());
        	testLabel.setOpaque(true);
            testLabel.setForeground(table.getSelectionForeground());
        }
        if( hasFocus)
        {
            testLabel.setForeground(table.getSelectionBackground());
            testLabel.setBackground(table.getSelectionForeground());
            testLabel.setOpaque(true);
        }

        return testLabel;
    }
}
