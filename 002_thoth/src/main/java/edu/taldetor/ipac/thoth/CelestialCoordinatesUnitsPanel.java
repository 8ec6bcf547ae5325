package edu.taldetor.ipac.thoth;

/**
 * Radio buttons to choose sexagesimal or decimal celestial coordinates. The choice is applied
 * through static Thoth methods.
 */
public class CelestialCoordinatesUnitsPanel extends RadioButtonPanel {
	
	// Define the names of the radio buttons for the celestial-coordinates units
	private String[] radioButtonNames = new String[] {"Sexagesimal", "Decimal"};
	
	private int N = radioButtonNames.length;  // Specify the number of radio button options
	
	private PreferencesPanel preferencesPanel;
	
	private Thoth thoth;
	

	
	/**
	 * d is the index of the button selected at start.
	 */
	public CelestialCoordinatesUnitsPanel(PreferencesPanel p, Thoth t, int d) {
		
		preferencesPanel = p;
		
		thoth = t;
		
		thothPanel = thoth.getThothPanel();
		
		setSelectedIndex(d);
			
		setPanelTitle("Set Celestial-Coordinates Units");

		setBorderTitle("Choose units of celestial coordinates");
		
		setRadioButtonNames(radioButtonNames);
		
	}
	
	
	/**
	 * Carry out the appropriate action based on which celestial-coordinates units radio button was clicked
	 * Arguments: 
	 *		i -  Index of button that was clicked; 0 corresponds to the first button in the list, 1 to the second, etc.
	 **/
	public void radioButtonActionPerformed(int i) {
		
		System.out.printf("CelestialCoordinatesUnitsPanel: Radio button selected =  %s\n", radioButtonNames[i]);
		
		
		// Set the desired units of celestial coordinates
		if (i == 0) {
			Thoth.useSexagesimalCelestialCoordinates();
		}
		else {
			Thoth.useDecimalCelestialCoordinates();
		}
		
		return;
	}
	

}
