/*
 * Builds a QueryDatabase model from raw row arrays. It scans each column's text to pick a
 * java.sql.Types code, rewrites the cells of DOUBLE and BIGINT columns in place as Double and Long
 * objects, then hands the rows, names, types and all-zero flags to the model. When the model's
 * flag asks for it and no column already has the model's row-number name, a 1-based row-number
 * column is appended last. The fullest constructor also stores IPAC column types and units, which
 * depend on rowNumberColumnAdded and so must follow setTableModel.
 */
package edu.taldetor.ipac.thoth;

import java.util.List;
import java.util.Vector;

import jregex.Matcher;
import jregex.Pattern;

/**
 * This class fills a {@link QueryDatabase} table model from the supplied
 * rows of data, inferring the type of each column.
 * 
 */
public class TableModelBuilder {
	private QueryDatabase tableModel;
	/**
	 * Set by setTableModel and read by setIpacTableHeader, so the header arrays grow by the same
	 * extra column as the data.
	 */
	private boolean rowNumberColumnAdded;

	/**
	 * Fills a fresh QueryDatabase. numRows and numCols must not exceed the vector's size and each
	 * row's length, since every index below them is read.
	 */
	public TableModelBuilder(int numRows, int numCols, String[] columnNames,
			Vector<Object[]> tableDataRows) {
		tableModel = new QueryDatabase();
		int[] columnTypes = determineColumnTypes(numRows, numCols,
				tableDataRows);
		int[] columnFlags = determineColumnFlags(numCols);
		setTableModel(numRows, numCols, tableDataRows, columnNames,
				columnTypes, columnFlags);
	}

	/**
	 * Fills the caller's model instead, so that model's own row-number flag and name decide
	 * whether setTableModel appends a column.
	 */
	public TableModelBuilder(int numRows, int numCols, String[] columnNames,
			Vector<Object[]> tableDataRows, QueryDatabase tm) {
		tableModel = tm;
		int[] columnTypes = determineColumnTypes(numRows, numCols,
				tableDataRows);
		int[] columnFlags = determineColumnFlags(numCols);
		setTableModel(numRows, numCols, tableDataRows, columnNames,
				columnTypes, columnFlags);
	}

	/**
	 * Also stores the given cards list on the model before the rows are loaded.
	 */
	public TableModelBuilder(int numRows, int numCols, String[] columnNames,
			Vector<Object[]> tableDataRows, List<String> cards, QueryDatabase tm) {
		tableModel = tm;
		int[] columnTypes = determineColumnTypes(numRows, numCols,
				tableDataRows);
		int[] columnFlags = determineColumnFlags(numCols);
		tableModel.setCards(cards);
		setTableModel(numRows, numCols, tableDataRows, columnNames,
				columnTypes, columnFlags);
	}

	public TableModelBuilder(int numRows, int numCols, String[] columnNames,
			Vector<Object[]> tableDataRows, List<String> cards,
			String[] ipacTableColumnTypes, String[] ipacTableColumnUnits,
			QueryDatabase tm) {
		tableModel = tm;
		tableModel.setCards(cards);
		int[] columnTypes = determineColumnTypes(numRows, numCols,
				tableDataRows);
		int[] columnFlags = determineColumnFlags(numCols);
		System.out.printf("TableModelBuilder: Calling setTableModel...\n");
		setTableModel(numRows, numCols, tableDataRows, columnNames,
				columnTypes, columnFlags);
		System.out.printf("TableModelBuilder: Done with setTableModel...\n");
		System.out
				.printf("TableModelBuilder: Calling setIpacTableHeader...\n");
		// Must run after setTableModel, which decides rowNumberColumnAdded. ipacTableColumnTypes
		// must be non-null, while null units leave the model's units unset.
		setIpacTableHeader(numCols, ipacTableColumnTypes, ipacTableColumnUnits);
		System.out
				.printf("TableModelBuilder: Done with setIpacTableHeader...\n");
	}

	public QueryDatabase getTableModel() {
		return tableModel;
	}

	private int[] determineColumnFlags(int numCols) {
		int[] columnFlags = new int[numCols];
		for (int j = 0; j < numCols; j++) {
			columnFlags[j] = 0;
		}
		return columnFlags;
	}

	/**
	 * Works in two passes: first every column gets a type from its non-null values, then DOUBLE
	 * and BIGINT columns have their cells replaced inside the caller's row arrays, so
	 * tableDataRows comes back changed.
	 */
	private int[] determineColumnTypes(int numRows, int numCols,
			Vector<Object[]> tableDataRows) {
		int[] columnTypes = new int[numCols];
		for (int j = 0; j < numCols; j++) {
			boolean isString = true;
			boolean isLong = true;
			boolean isDouble = true;
			boolean containsNull = false;
			boolean isTimestamp = true;
			boolean isDate = false;
			boolean isTime = false;
			boolean allNull = true;
			for (int i = 0; i < numRows; i++) {
				Object[] rowObjects = (Object[]) tableDataRows.get(i);
				Object o = rowObjects[j];
				String s = "asdf";
				// A null cell throws NullPointerException from toString and is then treated like
				// the text null, which is matched in any letter case.
				try {
					s = o.toString();
				} catch (Exception e) {
					System.out.printf(
							"Exception raised for j, i = %d, %d\n", j, i);
					s = "null";
				}
				if (s.toLowerCase().equals("null")) {
					containsNull = true;
				} else {
					allNull = false;
					// The long and double flags only go from true to false, so one non-matching
					// value decides the column. Null cells are skipped and never clear them.
					if (isLong) {
						isLong = isLong(s);
					}
					if (isDouble) {
						isDouble = isDouble(s);
					}
					// While every value so far looks like a timestamp, the first value that does
					// not picks the date or the time path, and after that only that one check
					// runs. For example, a date-only value followed by a time-only value leaves
					// all three flags false.
					if (isTimestamp) {
						isTimestamp = isTimestamp(s);
						if (isTimestamp) {
							isDate = false;
							isTime = false;
						} else {
							isDate = isDate(s);
							if (isDate) {
								isTimestamp = false;
								isTime = false;
							} else {
								isTime = isTime(s);
								if (isTime) {
									isTimestamp = false;
									isDate = false;
								}

							}

						}
					} else if (isDate) {
						isDate = isDate(s);
					} else if (isTime) {
						isTime = isTime(s);
					}
				}
			}
			// Checked in order: all-null gives VARCHAR, and whole numbers give BIGINT, or DOUBLE
			// when any null appears so the nulls can become NaN. After that come DOUBLE,
			// TIMESTAMP, DATE, TIME, else VARCHAR. Example: 3, null, 5 becomes DOUBLE with cells
			// 3.0, NaN, 5.0.
			if (allNull) {
				columnTypes[j] = java.sql.Types.VARCHAR;
			} else {
				if (isLong) {
					if (containsNull) {
						columnTypes[j] = java.sql.Types.DOUBLE;
					} else {
						columnTypes[j] = java.sql.Types.BIGINT;
					}
				} else {
					if (isDouble) {
						columnTypes[j] = java.sql.Types.DOUBLE;
					} else {
						if (isTimestamp) {
							columnTypes[j] = java.sql.Types.TIMESTAMP;
						} else {
							if (isDate) {
								columnTypes[j] = java.sql.Types.DATE;
							} else {
								if (isTime) {
									columnTypes[j] = java.sql.Types.TIME;
								} else {
									columnTypes[j] = java.sql.Types.VARCHAR;
								}
							}
						}
					}
				}
			}
		}
		// Here, make corrections so all the objects in a column are of the same type.
		for (int j = 0; j < numCols; j++) {
			// Nulls, nan, inf and -inf in any case map to NaN and the two infinities. Other text
			// goes through Double.valueOf, which accepts what isDouble already accepted.
			if (columnTypes[j] == java.sql.Types.DOUBLE) {
				for (int i = 0; i < numRows; i++) {
					Object[] rowObjects = (Object[]) tableDataRows.get(i);
					Object o = rowObjects[j];
					String s = (o == null) ? "null" : o.toString();
					double fn = 0.0;
					if (s.toLowerCase().equals("null")) {
						fn = Double.NaN;
					} else if (s.toLowerCase().equals("nan")) {
						fn = Double.NaN;
					} else if (s.toLowerCase().equals("inf")) {
						fn = Double.POSITIVE_INFINITY;
					} else if (s.toLowerCase().equals("-inf")) {
						fn = Double.NEGATIVE_INFINITY;
					} else {
						try {
							fn = Double.valueOf(s);
						} catch (NumberFormatException nfException) {
							System.out
									.printf(
											"DOUBLE: NumberFormatException nfException raised: i, j, s = %d, %d, %s\n",
											j, i, s);
						}
					}
					;
					rowObjects[j] = (Object) fn;
					tableDataRows.set(i, rowObjects);
				}
			} else if (columnTypes[j] == java.sql.Types.BIGINT) {
				// A BIGINT column contains no null cells, so toString is called directly, and
				// Long.valueOf accepts every value isLong accepted.
				for (int i = 0; i < numRows; i++) {
					Object[] rowObjects = (Object[]) tableDataRows.get(i);
					Object o = rowObjects[j];
					String s = o.toString();
					long bi = 0;
					try {
						bi = Long.valueOf(s);
					} catch (NumberFormatException nfException) {
						System.out
								.printf(
										"BIGINT: NumberFormatException nfException raised: i, j, s = %d, %d, %s\n",
										j, i, s);
					}
					;
					rowObjects[j] = (Object) bi;
					tableDataRows.set(i, rowObjects);
				}
			}
		}
		return columnTypes;
	}

	/**
	 * Accepts null, nan, inf and -inf in any letter case, which Double.parseDouble rejects,
	 * besides anything it parses.
	 */
	private boolean isDouble(String s) {
		if (s.toLowerCase().equals("null") ||
			s.toLowerCase().equals("nan") ||
			s.toLowerCase().equals("-inf") ||
			s.toLowerCase().equals("inf")) {
			return true;
		} else {
			try {
				Double.parseDouble(s);
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Long.parseLong does not trim spaces while Double.parseDouble does, so a padded integer such
	 * as " 12 " fails here but passes isDouble and makes the column DOUBLE.
	 */
	private boolean isLong(String s) {
		if (s.toLowerCase().equals("null")) {
			return true;
		}
		try {
			Long.parseLong(s);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	private boolean isTimestamp(String s) {
		// Matches a dash-separated date, one space and a colon-separated time, with optional dots
		// and digits after the seconds and whitespace allowed at both ends. The pattern is
		// compiled on every call.
		Pattern p = new Pattern("^\\s*\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.*\\d*\\s*$");
		Matcher m = p.matcher(s);
		boolean b = m.matches();
		if (b) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isDate(String s) {
		Pattern p = new Pattern("^\\s*\\d\\d\\d\\d-\\d\\d-\\d\\d\\s*$");
		Matcher m = p.matcher(s);
		boolean b = m.matches();
		if (b) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isTime(String s) {
		Pattern p = new Pattern("^\\s*\\d\\d:\\d\\d:\\d\\d\\.*\\d*\\s*$");
		Matcher m = p.matcher(s);
		boolean b = m.matches();
		if (b) {
			return true;
		} else {
			return false;
		}
	}

	private void setTableModel(int nr, int nc, Vector<Object[]> tdr,
			String[] cns, int[] cts, int[] cfs) {
		// The model's flag is overridden when a column already carries the row-number name, so a
		// table that already has one does not get a second.
		boolean myAddRowNumberColumn = tableModel.getAddRowNumberColumnFlag();
		String addedRowNumberColumnName = tableModel
				.getAddedRowNumberColumnName();
		for (int j = 0; j < nc; j++) {
			if (cns[j].equals(addedRowNumberColumnName)) {
				myAddRowNumberColumn = false;
				break;
			}
		}
		int nc2 = nc;
		if (myAddRowNumberColumn) {
			nc2++;
		}
		rowNumberColumnAdded = myAddRowNumberColumn;
		Vector<Object[]> tdr2 = new Vector<Object[]>();
		String[] cns2 = new String[nc2];
		int[] cts2 = new int[nc2];
		int[] cfs2 = new int[nc2];
		// The row-number column goes last with type BIGINT and flag 0, and each row is copied into
		// a new array one wider, leaving the caller's rows at their old width.
		if (myAddRowNumberColumn) {
			int last = nc2 - 1;
			cfs2[last] = 0;
			cns2[last] = addedRowNumberColumnName;
			cts2[last] = java.sql.Types.BIGINT;
			for (int j = 0; j < nc; j++) {
				cns2[j] = cns[j];
				cts2[j] = cts[j];
				cfs2[j] = cfs[j];
			}
			for (int i = 0; i < nr; i++) {
				Object[] rowObjects = (Object[]) tdr.get(i);
				Object[] rowOfObjects2 = new Object[nc2];
				for (int j = 0; j < nc2; j++) {
					if (myAddRowNumberColumn && j == (nc2 - 1)) {
						// Numbers are 1-based: with 3 columns and 2 rows, nc2 is 4, and the rows
						// get 1 and 2 at index 3.
						rowOfObjects2[j] = (Object) new Integer(i + 1);
					} else {
						rowOfObjects2[j] = rowObjects[j];
					}
				}
				tdr2.add(rowOfObjects2);
			}
		} else {
			// Without an added column, the caller's vector and arrays are handed to the model as
			// they are, not copied.
			tdr2 = tdr;
			cns2 = cns;
			cts2 = cts;
			cfs2 = cfs;
		}
		tableModel.setRowCount(nr);
		tableModel.setColumnCount(nc2);
		tableModel.setTableDataRows(tdr2);
		tableModel.setColumnNames(cns2);
		tableModel.setColumnTypes(cts2);
		tableModel.setColumnFlags(cfs2);
		// Called only after the row count, column count, rows, names, types and flags have all
		// been set on the model.
		tableModel.computeLongValues();
	}

	/**
	 * Mirrors setTableModel for the IPAC header. When the row-number column was added, it appends
	 * type int and an empty unit, and fills missing units with empty strings.
	 */
	private void setIpacTableHeader(int nc, String[] itct, String[] itcu) {
		System.out.printf("Function setIpacTableHeader: nc = %d\n", nc);
		boolean myAddRowNumberColumn = rowNumberColumnAdded;
		System.out.printf(
				"Function setIpacTableHeader: myAddRowNumberColumn = %b\n",
				myAddRowNumberColumn);
		int len1 = itct.length;
		System.out.printf("Function setIpacTableHeader: len1 = %d\n", len1);
		boolean haveUnits = false;
		if (itcu != null) {
			haveUnits = true;
		}
		System.out.printf("Function setIpacTableHeader: haveUnits = %b\n",
				haveUnits);
		if (haveUnits) {
			int len2 = itcu.length;
			System.out.printf("Function setIpacTableHeader: len2 = %d\n", len2);
		}
		int nc2 = nc;
		if (myAddRowNumberColumn) {
			nc2 = nc + 1;
		}
		System.out.printf("Function setIpacTableHeader: nc2 = %d\n", nc2);
		String[] itct2 = new String[nc2];
		String[] itcu2 = new String[nc2];
		if (myAddRowNumberColumn) {
			int last = nc2 - 1;
			itct2[last] = "int";
			itcu2[last] = "";
			for (int j = 0; j < nc; j++) {
				itct2[j] = itct[j];
				if (haveUnits) {
					itcu2[j] = itcu[j];
				} else {
					itcu2[j] = "";
				}
			}

		} else {
			itct2 = itct;
			itcu2 = itcu;
		}
		tableModel.setIpacTableColumnTypes(itct2);
		// With null units, the model's units are left unset even though a padded array was built.
		if (haveUnits) {
			tableModel.setIpacTableColumnUnits(itcu2);
		}
	}
}
