/*
 * Prints the table model as monospaced text. The constructor measures each column's widest text,
 * splits columns into bands that fit a line and rows into groups that fit a page, renders one
 * block of lines per band and group, and queues a Document page for each block in a Book. Pages
 * run by row group, then by column band within it. Everything happens in the constructor and ends
 * in the print dialog. More than 100 bands or groups raises ArrayIndexOutOfBoundsException, which
 * is caught and reported as too many pages.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class TablePrinter {
	/**
	 * Java2D page units are 1/72 inch, so the 0.05 * 72 margin is 3.6 points.
	 */
	private final static int POINTS_PER_INCH = 72;
	/**
	 * Caps the lines on a page and sizes the second dimension of text.
	 */
	private final static int MAXLINESPERPAGE = 81;
	/**
	 * Budget for the summed column widths of one band; the three-space gaps that setText adds are
	 * not counted.
	 */
	private final static int MAXCHARSPERLINE = 73;
	private final static Font FONT = new Font("Monospaced", Font.PLAIN, 8);
	private int nrows;
	private int ncols;
	private int[] columnWidths;
	private int[] linesInPages;
	private String[][] text;
	private String[] columnNames;
	private QueryDatabase tableModel;
	/**
	 * One entry per printed page, in the order subdivideTable adds them.
	 */
	private List<TableColsRows> divs = new ArrayList<TableColsRows>();
	private JOptionPane errorDialog;
	private ImageIcon icon;
	private Thoth thoth;

	public TablePrinter(Thoth t, QueryDatabase tm) {
		thoth = t;
		tableModel = tm;
		icon = thoth.getImageIcon();
		nrows = tableModel.getRowCount();
		ncols = tableModel.getColumnCount();
		columnNames = new String[ncols];
		columnNames = tableModel.getColumnNames();
		setColumnWidths();
		Book book = new Book();
		PageFormat documentPageFormat = new PageFormat();
		documentPageFormat.setOrientation(PageFormat.PORTRAIT);
		try {
			subdivideTable(documentPageFormat);
			int npages = divs.size();
			Iterator it = divs.iterator();
			text = new String[npages][MAXLINESPERPAGE];
			linesInPages = new int[npages];
			// k counts pages in the same order as divs, so text[k], linesInPages[k] and the kth
			// Book page line up.
			int k = 0;
			while (it.hasNext()) {
				TableColsRows tableColsRows = (TableColsRows) it.next();
				int jstart = tableColsRows.getColStart();
				int jend = tableColsRows.getColEnd();
				int istart = tableColsRows.getRowStart();
				int iend = tableColsRows.getRowEnd();
				setText(k, jstart, jend, istart, iend);
				book.append(new Document(k), documentPageFormat);
				k++;
			}
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setPageable(book);
			// Printing starts only if the user confirms the dialog; a failure is shown with the
			// application's icon.
			if (printJob.printDialog()) {
				try {
					printJob.print();
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null,
							"Printing failed:\n" + e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE, icon);
				}
			}
		} catch (java.lang.ArrayIndexOutOfBoundsException aioobe) {
			// Reached when subdivideTable needs more than 100 column bands or row groups.
			System.err
					.printf("Too many pages!  Aborting print job...\n");
			JOptionPane errorDialog;
			JOptionPane
					.showMessageDialog(
							null,
							"Too many pages!  Aborting print job...\n\n\n",
							"Error", JOptionPane.ERROR_MESSAGE, icon);
		}
	}

	private void subdivideTable(PageFormat pageFormat) throws java.lang.ArrayIndexOutOfBoundsException {
		// Room for 100 bands. k indexes the band being filled, and each jEnds entry is exclusive.
		int[] jStarts = new int[100];
		int[] jEnds = new int[100];
		int k = 0;
		int j = 0;
		int sum = columnWidths[0];
		jStarts[k] = 0;
		jEnds[k] = -1;
		for (j = 1; j < ncols; j++) {
			sum += columnWidths[j];
			// Example with widths 30, 30, 30: 60 fits, so band 0 is columns 0 to 2, and 90 does
			// not, so column 2 opens band 1.
			if (sum < MAXCHARSPERLINE) {
				jEnds[k] = j + 1;
			} else {
				// A band whose first column already fills the budget is closed holding just that
				// column.
				if (jEnds[k] == -1) {
					jEnds[k] = jStarts[k] + 1;
				}
				sum = columnWidths[j];
				k++;
				jStarts[k] = j;
				jEnds[k] = j + 1;
			}
		}
		if (jEnds[k] == -1) {
			jEnds[k] = jStarts[k] + 1;
		}
		for (j = 0; j < (k + 1); j++) {
			System.out.printf("j, jStart, jEnd = %d, %d, %d\n", j, jStarts[j],
					jEnds[j]);
		}
		int[] iStarts = new int[100];
		int[] iEnds = new int[100];
		int kk = 0;
		int i = 0;
		sum = 0;
		// A page holds as many lines as fit below the pen's start at the line height that
		// Document.print advances by, and no more than MAXLINESPERPAGE.
		TextLayout layout = new TextLayout("X", FONT, new FontRenderContext(null, false, false));
		int linesPerPage = Math.min(MAXLINESPERPAGE, (int) ((pageFormat.getImageableHeight() - 0.05 * POINTS_PER_INCH)
				/ (layout.getAscent() + layout.getDescent() + layout.getLeading())));
		iStarts[kk] = 0;
		iEnds[kk] = -1;
		for (i = 0; i < nrows; i++) {
			sum++;
			// Each group holds up to linesPerPage - 1 rows, counting the row that opens it.
			if (sum < linesPerPage) {
				iEnds[kk] = i + 1;
			} else {
				sum = 1;
				kk++;
				iStarts[kk] = i;
				iEnds[kk] = -1;
			}
		}
		if (iEnds[kk] == -1) {
			// A group opened by the last row, or a table with no rows, still gets an end; no rows
			// gives 0 to 0, a page with only the header line.
			iEnds[kk] = Math.min(iStarts[kk] + 1, nrows);
		}
		for (i = 0; i < (kk + 1); i++) {
			System.out.printf("i, iStart, iEnd = %d, %d, %d\n", i, iStarts[i],
					iEnds[i]);
		}
		TableColsRows tableColsRow;
		for (i = 0; i < (kk + 1); i++) {
			int iStart = iStarts[i];
			int iEnd = iEnds[i];
			for (j = 0; j < (k + 1); j++) {
				int jStart = jStarts[j];
				int jEnd = jEnds[j];
				tableColsRow = new TableColsRows(jStart, jEnd, iStart, iEnd);
				divs.add(tableColsRow);
			}
		}
	}

	/**
	 * Column j is as wide as the longest of its name and every cell's toString; for example, name
	 * id with cells 7 and 1234 gives 4.
	 */
	private void setColumnWidths() {
		columnWidths = new int[ncols];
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
	}

	/**
	 * Fills text[k] with a header line of names and one line per row from istart up to iend, each
	 * cell left-aligned in its column width plus three spaces. A page therefore holds at most
	 * linesPerPage lines.
	 */
	private void setText(int k, int jstart, int jend, int istart, int iend) {
		int nlines = 0;
		System.out.printf("===>>>jstart, jend, istart, iend = %d, %d, %d, %d\n",
				jstart, jend, istart, iend);

		StringBuffer textTable = new StringBuffer(1000000);
		for (int j = jstart; j < jend; j++) {
			System.out.printf("j = %d\n", j);
			System.out.printf("colwidth = %d\n", columnWidths[j]);
			System.out.printf("colname = %s\n", columnNames[j]);
			textTable.append(String.format("%-" + columnWidths[j] + "s   ",
					columnNames[j]));

		}
		textTable.append("\n");
		text[k][nlines++] = textTable.toString();
		for (int i = istart; i < iend; i++) {
			StringBuffer textTable2 = new StringBuffer(1000000);
			for (int j = jstart; j < jend; j++) {
				textTable2.append(String.format("%-" + columnWidths[j]
						+ "s   ", tableModel.getValueAt(i, j)));
			}
			textTable2.append("\n");
			text[k][nlines++] = textTable2.toString();
		}
		linesInPages[k] = nlines;
	}

	/**
	 * Draws one precomputed block of text lines, indexed by page, into the printer's graphics.
	 */
	private class Document implements Printable {
		int page;

		public Document(int p) {
			page = p;
			System.out.printf("======>>>>>>page = %d\n", page);
			System.out.printf("======>>>>>>linesInPage = %d\n",
					linesInPages[page]);
		}

		/**
		 * The index the printer passes equals the k this Document was built with, because each
		 * Document is appended to the Book in order. Lines start 3.6 points in from the imageable
		 * corner, and each one moves the pen down by ascent, then by descent plus leading.
		 */
		@Override
		public int print(Graphics g, PageFormat pf, int page)
				throws PrinterException {
			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(pf.getImageableX(), pf.getImageableY());
			g2d.setPaint(Color.black);
			Point2D.Double pen = new Point2D.Double(0.05 * POINTS_PER_INCH,
					0.05 * POINTS_PER_INCH);
			Font font = FONT;
			FontRenderContext frc = g2d.getFontRenderContext();
			for (int i = 0; i < linesInPages[page]; i++) {
				TextLayout layout = new TextLayout(text[page][i], font, frc);
				pen.y += layout.getAscent();
				layout.draw(g2d, (float) pen.x, (float) pen.y);
				pen.y += layout.getDescent() + layout.getLeading();
			}
			// Always claims the page exists; the Book's page count bounds how many pages are
			// requested.
			return PAGE_EXISTS;
		}
	}
}
