/*
 * Offers a two-option radio-button panel that turns scientific notation off or on: the constructor
 * fills the inherited panel with labels, tool tips and a preselected index, and each selection
 * calls the matching static setting on Thoth.
 */
package edu.taldetor.ipac.thoth;

/**
 * Class ScientificNotationUsagePanel is called in a GUI command
 * to change the scientific notation setting.
 ***************************************************************/
@SuppressWarnings("serial")
public class ScientificNotationUsagePanel extends RadioButtonPanel {

	/**
	 * The order is fixed: index 0 switches notation off and index 1 switches it on.
	 */
	private String[] radioButtonNames = {"Do Not Use Scientific Notation", "Use Scientific Notation"};
	private String[] radioButtonToolTips = {"Do not use scientific notation.", "Use scientific notation."};
	
	private int N = radioButtonNames.length;
	private PreferencesPanel preferencesPanel;
	private Thoth thoth;

	public ScientificNotationUsagePanel(PreferencesPanel p, Thoth t, int d) {
		preferencesPanel = p;
		thoth = t;
		thothPanel = thoth.getThothPanel();
		// d is the preselected index, 0 for off and 1 for on.
		setSelectedIndex(d);
		setPanelTitle("Scientific Notation Usage");
		setBorderTitle("Choose option");
		setRadioButtonNames(radioButtonNames);
		setRadioButtonToolTips(radioButtonToolTips);
		setPanelSize(300, 175);
	}

	@Override
	public void radioButtonActionPerformed(int i) {
		System.out.printf("ScientificNotationUsagePanel: Radio button selected =  %s\n", radioButtonNames[i] );
		// Any index other than 0 turns notation on.
		if (i == 0) {
			Thoth.doNotUseScientificNotation();
		} else {		
		    Thoth.useScientificNotation();
		}
	}

}
