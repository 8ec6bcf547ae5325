/*
 * Renders the whole QueryDatabase model as fixed-width plain text in a read-only text area. A
 * first pass finds each column's width in characters. Header cards from the model are then written
 * as backslash-prefixed lines, followed by the column names, the optional type and unit rows, and
 * every data row, each left-justified to those widths. Each call rebuilds the text from the
 * model's current contents.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextArea;

import jregex.Matcher;
import jregex.Pattern;

//-----------------------------------------------------------------------
// Class ResultTextTable generates the data from the table model to a long 
// spaces formatted string for display.
//-----------------------------------------------------------------------
public class ResultTextTable extends JTextArea {
	private QueryDatabase tableModel;
	
	public ResultTextTable( QueryDatabase tm ) {  
		tableModel = tm;
	}
		
	public void convertTableModelToText( String source ) throws OutOfMemoryError  {
          int nrows = tableModel.getRowCount();
          int ncols = tableModel.getColumnCount();    
          System.out.printf( "ResultTextTable class: source = %s, nrows = %d, ncols = %d\n", source, nrows, ncols );

          String[] columnNames = tableModel.getColumnNames();
          String[] ipacTableColumnTypes = tableModel.getIpacTableColumnTypes();
          String[] ipacTableColumnUnits = tableModel.getIpacTableColumnUnits();

          // Width is the longest of the column name, its type, its unit and every cell's string,
          // in characters; for example, name "ra", type "double" and values up to 9 characters
          // give a width of 9.
          int columnWidths[] = new int[ ncols ];
          for( int j = 0; j < ncols; j++ ) {
		       columnWidths[ j ] = columnNames[ j ].length();
	   	       if( ipacTableColumnTypes != null ) {
 	   	           if( ipacTableColumnTypes[ j ].length() > columnWidths[ j ] ) {
	  	               columnWidths[ j ] = ipacTableColumnTypes[ j ].length();
	   	           }
		       }
  	   	       if( ipacTableColumnUnits != null ) {
 	   	           if( ipacTableColumnUnits[ j ].length() > columnWidths[ j ] ) {
	  	               columnWidths[ j ] = ipacTableColumnUnits[ j ].length();
	   	           }
		       }
    		  for( int i = 0; i < nrows; i++ ) {
	        	  String s = tableModel.getValueAt( i, j ).toString();
        		  if( s != null && s.length() > columnWidths[ j ] ) {
	                  columnWidths[ j ] = s.length();
        		  }
		      }
		   }

           System.out.printf( "ResultTextTable class: ===============>StringBuilder textTable = new StringBuilder( 100000 )\n" );
   	       // The capacity is only an initial size, and the builder grows as needed.
   	       StringBuilder textTable = new StringBuilder( 100000 ); // TODO: Calculate exact size given # of entries nxm and average digits needed per cell? 
           System.out.printf( "ResultTextTable class: ===============>Start\n" );
           List<String> cards = tableModel.getCards();
		   if( cards != null ) {
		      int nCards = cards.size();
		      if( nCards > 0 ) {
		          int n = 80;
		          char[] chars = new char[ n ];
		          // Each delimiter line is a backslash followed by these 80, so 81 backslashes in
		          // total; two such lines open the card block and two close it.
		          Arrays.fill( chars, '\\' );
		          String delimiter = new String( chars );
		          textTable.append( String.format( "\\%s\n", delimiter ) );
		          textTable.append( String.format( "\\%s\n", delimiter ) );
		          Iterator it = cards.iterator();
		          // A card made of END, whitespace and more text is followed by an extra delimiter
		          // line unless it is the last card, which keeps a third delimiter from appearing
		          // before the closing pair.
		          Pattern kw = new Pattern( "^END\\s+.+" );
		          int j = 0;
		          while( it.hasNext() ) {
		        	 String s = (String)it.next();
		             textTable.append( String.format( "\\%s\n", s ) );
		             j++;
		             Matcher m = kw.matcher( s );
		             if( m.matches() && j != cards.size() ) {
		                 textTable.append( String.format( "\\%s\n", delimiter ) );
		              }
		           }
		           textTable.append( String.format( "\\%s\n", delimiter ) );
		           textTable.append( String.format( "\\%s\n", delimiter ) );
		           textTable.append( "\n" );
		        }
		    }

   	   	 for( int j = 0; j < ncols; j++ ) {
  	            // Each cell is padded on the right to its column width and followed by three
  	            // spaces, so with width 5, "ra" becomes "ra" plus six spaces.
  	            textTable.append(  String.format( "%-" + columnWidths[ j ] + "s" + "   ", columnNames[ j ] ) );
	     }
	     textTable.append( "\n" );
	     
   	     if( ipacTableColumnTypes != null ) {
 	   	    for( int j = 0; j < ncols; j++ ) {
  	           textTable.append(  String.format( "%-" + columnWidths[ j ] + "s" + "   ", ipacTableColumnTypes[ j ] ) );
		     }
			 textTable.append( "\n" );
      	 }

   	     if( ipacTableColumnUnits != null ) {
 	   	    for( int j = 0; j < ncols; j++ ) {
  	           textTable.append(  String.format( "%-" + columnWidths[ j ] + "s" + "   ", ipacTableColumnUnits[ j ] ) );
		    }
			textTable.append( "\n" );
		 }

   		 for( int i = 0; i < nrows; i++ ) {
	    	for( int j = 0; j < ncols; j++ ) {
      		    textTable.append(  String.format( "%-" + columnWidths[ j ] + "s" + "   ", tableModel.getValueAt( i, j ) ) );
		    }
    		textTable.append( "\n" );
		}
        System.out.printf( "ResultTextTable class: ===============>End\n" );

		setText( textTable.toString() );
		// A monospaced font is needed for the character-count padding to line up as columns.
		Font customFont = new Font( Font.MONOSPACED, Font.PLAIN, 10 );
		setFont( customFont );
		setEditable( false );  // Should check if this should be turned off - need to see when view is changed to avoid this.
		setMargin( new Insets( 5, 5, 5, 5 ) ); //(5, 5, 5, 5) is top, left, bottom, right

	} // convertTableModelToText

} // class
//-----------------------------------------------------------------------
