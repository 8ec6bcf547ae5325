/*
 * Renders each table cell as a new left-aligned label holding the value's text, shows NULL for
 * null, shades odd rows with ResultTable's alternate background, and then applies selection and
 * focus colors on top.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This provides a renderer that shows text left justified, with NULL for null values
 */

class StringRenderer extends DefaultTableCellRenderer {

	public StringRenderer() {

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object val,
			boolean isSelected, boolean hasFocus, int row, int col) {

		String vval = String.valueOf(val);
		// A real null and the string "null" both show as NULL, because String.valueOf turns null
		// into "null".
		if (vval.equals("null")) {
			vval = "NULL";
		}

		JLabel testLabel = new JLabel(vval, SwingConstants.LEFT);
		if (row % 2 == 1) {
			testLabel.setBackground(ResultTable.getAlternateBackgroundColor());
			testLabel.setOpaque(true);
		}

		if (isSelected) {
			testLabel.setBackground(table.getSelectionBackground());
			testLabel.setOpaque(true);
			testLabel.setForeground(table.getSelectionForeground());
		}
		// This runs last and swaps the selection colors, so a focused cell shows the reverse of a
		// selected one.
		if (hasFocus) {
			testLabel.setForeground(table.getSelectionBackground());
			testLabel.setBackground(table.getSelectionForeground());
			testLabel.setOpaque(true);
		}

		return testLabel;
	}

}
