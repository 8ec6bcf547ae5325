/*
 * Renders a table cell as a right-aligned label, rewriting interval text that contains "years"
 * into a compact day-and-clock form. Other values are shown as their string form, with "null"
 * replaced by "NULL". Odd rows get the result table's alternate background, and selection and
 * focus colors are applied on top of that.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import jregex.Matcher;
import jregex.Pattern;

/**
 * This provides a special renderer to show values in interval format
 */

class IntervalRenderer extends DefaultTableCellRenderer {

	public IntervalRenderer() {

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object val,
			boolean isSelected, boolean hasFocus, int row, int col) {

		// String.valueOf turns a null cell into "null", which the check further down shows as
		// "NULL".
		String value, beforeFiltering = String.valueOf(val);
		
		Pattern p1 = new Pattern(".*years.*");
		// matches() must cover the whole string, so the leading and trailing ".*" make this a test
		// for "years" anywhere in the text.
		Matcher m1 = p1.matcher(beforeFiltering);
		boolean b1 = m1.matches();

		if (b1) {
			// Pick the day, hour, minute and second fields and zero-pad them
			String[] t = beforeFiltering.split(" ");
			String[] tt = new String[4];
			tt[0] = t[4];
			if (Integer.valueOf(t[6]) < 10) {
				tt[1] = "0" + t[6];
			} else {
				tt[1] = t[6];
			}
			if (Integer.valueOf(t[8]) < 10) {
				tt[2] = "0" + t[8];
			} else {
				tt[2] = t[8];
			}
			if (Double.valueOf(t[10]) < 10) {
				tt[3] = "0" + t[10];
			} else {
				tt[3] = t[10];
			}
			if (tt[0].equals("0")) {
				value = tt[1] + ":" + tt[2] + ":" + tt[3];
			} else {
				value = tt[0] + " days " + tt[1] + ":" + tt[2] + ":" + tt[3];
			}
		} else {
			value = beforeFiltering;
		}

		String vval = value;

		if (vval == null) {
			vval = "NULL";
		} else {
			vval = value;
			if (vval.equals("null")) {
				vval = "NULL";
			}
		}

		JLabel testLabel = new JLabel(vval, SwingConstants.RIGHT);
		if (row % 2 == 1) {
			testLabel.setBackground(ResultTable.getAlternateBackgroundColor());
			testLabel.setOpaque(true);

		}

		if (isSelected) {
			testLabel.setBackground(table.getSelectionBackground());
			testLabel.setOpaque(true);
			testLabel.setForeground(table.getSelectionForeground());

		}
		if (hasFocus) {
			// A focused cell swaps the selection colors, so it stands out from the other selected
			// cells.
			testLabel.setForeground(table.getSelectionBackground());
			testLabel.setBackground(table.getSelectionForeground());
			testLabel.setOpaque(true);
		}

		return testLabel;
	}

}
