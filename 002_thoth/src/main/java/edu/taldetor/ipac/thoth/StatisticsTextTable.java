/*
 * Renders a StatisticsTableModel as read-only monospaced text. It sizes each column to its longest
 * header or cell, then writes the header line and one line per row. Each entry is left-justified
 * to that width and followed by three spaces, so the columns line up.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;

// This class displays the statistics in monospace text

public class StatisticsTextTable extends JTextArea {

  public StatisticsTextTable( StatisticsTableModel tableModel ) {

      // constructor
      int nrows = tableModel.getRowCount();
      int ncols = tableModel.getColumnCount();
      String[] columnNames = tableModel.getColumnNames();
      int[] columnWidths = new int[ncols];
      
      // Each width starts at zero and grows to the longest header or cell text. Every cell must be
      // non-null, because toString is called on it here.
      for (int j = 0; j < ncols; j++) {
          
          if (columnNames[j].length() > columnWidths[j]) {

              columnWidths[j] = columnNames[j].length();
              
          }
          
          for (int i = 0; i < nrows; i++) {
              
              String s = tableModel.getValueAt(i, j).toString();
              
              if (s.length() > columnWidths[j]) {

                  columnWidths[j] = s.length();

              }
              
          }
          
      }

    StringBuilder textTable = new StringBuilder(10000);

    // table header
    for (int j = 0; j < ncols; j++) {

        // The width goes into the format pattern; a width of 7 gives "%-7s   ", which pads to
        // seven characters and then adds a three-space gap.
        textTable.append(String.format(("%-"+ columnWidths[j] + "s   "), columnNames[j]));
        
    }

    textTable.append("\n");

    // table rows
    for (int i = 0; i < nrows; i++) {

        for (int j = 0; j < ncols; j++) {

            // The same width pattern is used as for the header, which is what keeps rows and
            // header aligned.
            textTable.append
                 (String.format(("%-"+ columnWidths[j] + "s   "), tableModel.getValueAt(i, j)));
            
        }

        textTable.append("\n");

    } // for each row

    setText(textTable.toString());
    
    // The alignment holds only with a fixed-width font such as this one.
    Font customFont = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    setFont(customFont);
    setEditable(false);
    setMargin(new Insets(5, 5, 5, 5));

  }

}
