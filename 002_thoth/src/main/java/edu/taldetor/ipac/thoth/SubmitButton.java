package edu.taldetor.ipac.thoth;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The SubmitButton class creates a SubmitButton object that is used 
 * to submit a query when pressed.  
 */
public class SubmitButton extends JButton {
	
	private Thoth thoth;
	private ThothPanel thothPanel;	
	
	// The instance variable firstRed initializes to false.  While it is
	// true, the next call to setSubmitButtonTextRed turns the text back
	// to black and clears the flag.
	private boolean firstRed = false;
	
	public SubmitButton(Thoth t,
			            String label) 
	{
		super(label);
		this.thoth = t;
		thothPanel = thoth.getThothPanel();
	}
	
	/**
	 * The setSubmitButtonTextRed method sets the text of the submit button
	 * to red to indicate that new information has been entered and the
	 * query button must be pressed to receive new results.
	 */
	public void setSubmitButtonTextRed() {
		if (this != null) {
			this.setForeground(new Color(255, 0, 0));
			if (firstRed) {
				// Turn the text back to black and clear the flag.
				setSubmitButtonTextBlack();
				firstRed = false;
			}
		}
	}
	
	/**
	 * The setSubmitButtonTextBlack method sets the text of the submit button 
	 * to black to indicate that no new information has been entered that
	 * differs from the last execution of the query.
	 */
	public void setSubmitButtonTextBlack() {
		if (this != null) {
			this.setForeground(new Color(0, 0, 0));
		}
	}
	
	/**
	 * The executeSubmit method resets the button text to black and updates
	 * the number of rows returned by the query.  It also pops up a warning
	 * if no rows have been returned by the query.
	 * @param tableModel       The QueryDatabase object holding the query results
	 * @param resultsCount     The JLabel containing the result of "Number of rows returned = n"
	 */
	public void executeSubmit(QueryDatabase tableModel,
					          JLabel resultsCount)
	{
		// The text turns black before the row count is read, marking the current inputs as
		// matching the shown results.
		setSubmitButtonTextBlack();
		int numberOfRows = tableModel.getRowCount();
		resultsCount.setText(String.format("Number of rows returned = %d", 
				                           numberOfRows)
		                     );
		// A zero-row result shows a modal warning, which blocks until it is dismissed; the label
		// still shows 0.
		if (numberOfRows == 0) {
			ImageIcon icon = thoth.getImageIcon();
	        JOptionPane.showMessageDialog(thothPanel,
	    		                          "Zero rows returned by query.",
	    		                          "Database Message",
	    		                          JOptionPane.WARNING_MESSAGE,
	    		                          icon);
		}
		
    }

}
