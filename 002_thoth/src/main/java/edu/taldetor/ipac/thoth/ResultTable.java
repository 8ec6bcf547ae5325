/*
 * Wraps a QueryDatabase result model in a Swing table whose column widths and cell renderers are
 * chosen from each column's SQL type. The constructor measures the custom font first, then sizes
 * the columns from the model's sample long values, and then installs one renderer per column. Both
 * of those steps query the model with 1-based column numbers, while the table's column model is
 * 0-based. Edits are written back to the model and clear its text-table flag. Two count methods
 * report how many columns are numeric and how many hold dates or times.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//-----------------------------------------------------------------------
// Class ResultTable extends JTable class to pass in our custom 
// tableModel and set up custom rendering classes per column.
//-----------------------------------------------------------------------
public class ResultTable extends JTable {
	private static final boolean DEBUG = false;
	private static final Color CELLFOREGROUND = Color.BLUE;
	private static final Color ALTBKGCOLOR = new Color(220, 240, 255);
	/**
	 * This font is measured here for column widths and is also applied to every cell in
	 * prepareRenderer, so the measured and drawn text widths agree.
	 */
	private static final Font customFont = new Font("Lucida Console",
			Font.PLAIN, 10);
	private final String timestampFormatDefault = "yyyy-MM-dd HH:mm:ss"; // Format.
	private final String dateFormatDefault = "yyyy-MM-dd"; // Format.
	private final String timeFormatDefault = "HH:mm:ss"; // Format.
	private int customRowWidth;
	private int customRowHeight;
	private boolean firstRed = true;
	private QueryDatabase tableModel;
	private FontMetrics metrics;

	public ResultTable(QueryDatabase tm) {
		super(tm);
		tableModel = tm;
		// Auto-resize is off so that the minimum and preferred widths set in initColumnSizes hold,
		// rather than the columns being shrunk to fit the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Preclude the possibility that the user can move columns.
		getTableHeader().setReorderingAllowed(false);

		// Use custom font.
		metrics = getFontMetrics(customFont);

		customRowWidth = metrics.charWidth('a');
		// Row height is the font's line height plus 5 pixels, and the row gets one more pixel
		// below; for example, a 13-pixel font height gives rows 19 pixels tall.
		customRowHeight = metrics.getHeight() + 5;

		setRowHeight(customRowHeight + 1);

		// Set up column sizes initially and according to cell sizes.
		initColumnSizes();

		// Set up cell formatting within a column:
		initColumnFormats();
	} // constructor

	@Override
	public boolean isCellEditable( int rowIndex, int mColIndex ) {
	    // Every cell accepts editing regardless of column type, and the edited value arrives
	    // through setValueAt.
	    return true;
	}

	@Override
	public void setValueAt( Object value, int rowIndex, int mColIndex ) {
        // The model is updated first, then listeners are told about the single changed cell, and
        // then the model's text-table-made flag is cleared so its text form is marked as out of
        // date.
        tableModel.setValueAt( value, rowIndex, mColIndex );
        tableModel.fireTableCellUpdated( rowIndex, mColIndex );
        tableModel.setTextTableMade( false );
       // A null value is printed as "null".
       System.out.printf( "ResultTable.setValueAt(): row, col, val = %d, %d, %s\n" , rowIndex, mColIndex, value );
	} // setValueAt
 	

	//-----------------------------------------------------------
	// Method initColumnSizes sets custom type column widths.
	//-----------------------------------------------------------
	public void initColumnSizes() {
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		// Holds one sample value per column, indexed from 0; the printed width of each sample is
		// the starting estimate for that column.
		Object[] longValues = tableModel.getLongValues();

		TableCellRenderer headerRenderer = getTableHeader()
				.getDefaultRenderer();
		tableModel.getResultSetMetaData();

		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			column = getColumnModel().getColumn( i );

			// Header width comes from the header's default renderer, so a column is never narrower
			// than its title.
			comp = headerRenderer.getTableCellRendererComponent(
					null, column.getHeaderValue(), false, false, 0, 0 );
			headerWidth = comp.getPreferredSize().width;

			// Column types are numbered from 1, hence i+1.
			int columnType = tableModel.getColumnType(i+1);

			String s = String.valueOf( longValues[ i ] );
			int size = s.length();
			char[] array = s.toCharArray();
			// Pixel width of the sample value in the custom font; for ordinary types such as text,
			// this remains the final cell estimate.
			cellWidth = metrics.charsWidth( array, 0, size );

			if( tableModel.getColumnClass( i ) != null ) {
				comp = getDefaultRenderer( tableModel.getColumnClass( i ) )
						.getTableCellRendererComponent( this, longValues[ i ], false,
								false, 0, i );
				// Types other than FLOAT, REAL and DECIMAL land here, and only DOUBLE and OTHER
				// get fixed widths, so a VARCHAR, for example, keeps the width of its sample text.
				if( (columnType != Types.FLOAT) && (columnType != Types.REAL) && (columnType != Types.DECIMAL) ) {
					if( columnType == Types.DOUBLE ) {
						if( (longValues[ i ] != null) && !s.equals("NULL") ) {
							// Nonzero doubles get room for the full formatted value.
							if( Float.parseFloat( String.valueOf( longValues[ i ] ) ) != 0.0f ) {
								String s2 = "0000000000000000000000000";
								size = s2.length();
								char[] array2 = s2.toCharArray();
								cellWidth = metrics.charsWidth( array2, 0, size );
							}
						}
						else {
							String s2 = "NULL";
							size = s2.length();
							char[] array2 = s2.toCharArray();
							cellWidth = metrics.charsWidth( array2, 0, size );
						}
					}
					else if( columnType == Types.OTHER ) {
						if( (longValues[ i ] != null) && !s.equals("NULL") ) {
							// Room for a long interval value.
							String s2 = "10000000 days 00:00:00.000000";
							size = s2.length();
							char[] array2 = s2.toCharArray();
							cellWidth = metrics.charsWidth( array2, 0, size );
						}
						else {
							String s2 = "NULL";
							size = s2.length();
							char[] array2 = s2.toCharArray();
							cellWidth = metrics.charsWidth( array2, 0, size );
						}
					}
				}
				else if( (longValues[ i ] != null) && !s.equals("NULL") ) {
					// Nonzero floats get room for the full formatted value.
					if( Float.parseFloat( String.valueOf( longValues[ i ] ) ) != 0.0f ) {
						// FLOAT, REAL and DECIMAL get 17 digit widths, fewer than the 25 used for
						// DOUBLE.
						String s2 = "00000000000000000";
						size = s2.length();
						char[] array2 = s2.toCharArray();
						cellWidth = metrics.charsWidth( array2, 0, size );
					}
				}
				else {
					String s2 = "NULL";
					size = s2.length();
					char[] array2 = s2.toCharArray();
					cellWidth = metrics.charsWidth( array2, 0, size );
				}
			} else {
				// With no column class there is no renderer to consult, so a fixed 100 pixels is
				// used.
				cellWidth = 100;
			} //if

			// Every branch below leaves the margin at 20 pixels.
			int margin = 20;
			if( (columnType != Types.DOUBLE) && (columnType != Types.FLOAT) && (columnType != Types.REAL) && (columnType != Types.DECIMAL) ) {
				if( (columnType == Types.TIMESTAMP) || (columnType == Types.DATE) || (columnType == Types.TIME) ) {
					margin = 20;
				}
			}
			else {
				margin = 20;  // Add some space to this to get it all to show.
			}

			// For example, a 60-pixel header with a 75-pixel cell estimate gives max(60, 95) = 95.
			// Setting the minimum as well as the preferred width stops the user from dragging the
			// column narrower than that.
			int width = Math.max( headerWidth, cellWidth + margin );
			column.setMinWidth(width);
			column.setPreferredWidth(width);

		} // for
	}  // initColumnSizes

	//-----------------------------------------------------------
	// Method initColumnFormats sets custom type column formats.
	//-----------------------------------------------------------
	public void initColumnFormats() {
		 // Index 0 is plain decimal notation and index 1 is exponential; the double patterns allow
		 // more fractional digits than the float ones.
		 String[] doubleFormat = { "#######0.0################", "0.0#############E0#####" }; 
		 String[] floatFormat = { "#######0.0#######", "0.0#####E0##" };
		// One renderer instance per pattern is shared by all columns that use that pattern.
		DoubleRenderer dblRenders[] = { new DoubleRenderer( doubleFormat[ 0 ] ),
					  new DoubleRenderer( doubleFormat[ 1 ] ) };
		FloatRenderer fltRenders[] = { new FloatRenderer( floatFormat[ 0 ] ),
					  new FloatRenderer( floatFormat[ 1 ] ) };
		StringRenderer strRender = new StringRenderer();
		IntervalRenderer intervalRender = new IntervalRenderer();

		TableColumnModel tableColumnModel = getColumnModel();
		int numberOfColumns = tableModel.getColumnCount();
		tableModel.getResultSetMetaData();

		for( int i = 1; i <= numberOfColumns; i++ ) {// i from 1 to numberOfCols
			int j = 0;	    

		    // Min and max are read with 0-based indexes, while the type query below uses the
		    // 1-based i.
		    double minVal = tableModel.getMinColumnValueAt( i-1 );
		    double maxVal = tableModel.getMaxColumnValueAt( i-1 );
			// Use the exponential format for very small or very large values.
			if(( Math.abs(minVal) > 0.0 && Math.abs(minVal) < 1e-8 ) || ( Math.abs(maxVal) > 1e9 )) {
				j = 1;
			}
			
			int columnType = tableModel.getColumnType(i);

			// Get index of the column before positioning:
			TableColumn column = tableColumnModel.getColumn(i - 1);
			
			// DOUBLE gets the double renderers; FLOAT, REAL and DECIMAL get the float renderers;
			// OTHER gets the interval renderer; every other type gets the string renderer.
			if (columnType == Types.DOUBLE ) {
				column.setCellRenderer(dblRenders[j]);
			} else if ((columnType != Types.FLOAT)
					&& (columnType != Types.REAL)
					&& (columnType != Types.DECIMAL)) {
				if( columnType == Types.OTHER ) { 
					column.setCellRenderer(intervalRender);
				}
				else {
					column.setCellRenderer(strRender); // Left justified string
				}
			}
			else {
				column.setCellRenderer(fltRenders[j]);// Right justified float
			}

		} // for
	} // initColumnFormats

	/*-----------------------------------------------------------------------
	// method numericalColumnsCount returns number of numerical columns.
	//-----------------------------------------------------------------------*/
	public int numericalColumnsCount() {
		int numberOfColumns = tableModel.getColumnCount();
		tableModel.getResultSetMetaData();
		int count = 0;

		// Column numbers passed to the model run from 1 up to the column count.
		for (int j = 1; j <= numberOfColumns; j++) { 
			boolean ans = tableModel.isColumnTypeNumerical(j);
			if( ans == true ) {
				count++;
			}
		}
		return count;
	}

	//-----------------------------------------------------------------
	// method timestampColumnsCount returns number of timestamp columns,
	// including columns whose first value parses as a date/time.
	//-----------------------------------------------------------------
	public int timestampColumnsCount() {
		int numberOfColumns = tableModel.getColumnCount();
		tableModel.getResultSetMetaData();
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
		Date sd;
		df1.setLenient( true );
		df2.setLenient( true );
		df3.setLenient( true );
		int count = 0;

		for (int j = 1; j <= numberOfColumns; j++) { 
			// Columns typed as timestamp, date or time count directly, and all others are tested
			// by their content.
			boolean ans = tableModel.isColumnTypeTimestampOrDateOrTime(j);
			if( ans ) {
				count++;
		    } else {
			    boolean c = false;
				// Only row 0 is sampled; an empty result or a null value there is not counted.
				Object v = ( tableModel.getRowCount() > 0 ) ? tableModel.getValueAt( 0, j-1 ) : null;
				String s = ( v != null ) ? v.toString() : "";
				// Parsing with a ParsePosition returns null instead of throwing, and only a
				// leading match is needed, so trailing text is ignored. Formats are tried from the
				// longest to the shortest; for example, "12:30:00" fails the timestamp pattern and
				// is counted by the time-only one, while an empty string fails all three.
				sd = df1.parse( s, new ParsePosition( 0 ) );
				if( sd == null ) {
				   sd = df2.parse( s, new ParsePosition( 0 ) );
				   if( sd == null ) {
				       sd = df3.parse( s, new ParsePosition( 0 ) );
				       if( sd == null ) {
					      System.out.println( "Null returned from parsing start date/time..." );
				       } else {
					       c = true;
				       }
				   } else {
					   c = true;
				   }
				} else {
					c = true;
				}
				if( c ) {
                   count++;
				}
			
			}
		}
		return count;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int r, int c) {
		// Every rendered cell gets the custom font, whose metrics drove the column widths.
		Component comp = super.prepareRenderer(renderer, r, c);
		if( customFont != null ) {
			comp.setFont(customFont);
		}
		return comp;
	}

	public static Color getAlternateBackgroundColor() {
		return ALTBKGCOLOR;
	}

} // class
//-----------------------------------------------------------------------
