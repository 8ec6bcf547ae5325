package edu.taldetor.ipac.thoth;

/**
 *  Class for controlling turning off and on SQL prefiltering using radio buttons.
 */
public class SqlPrefilterControlPanel extends RadioButtonPanel {
	
	/**
	 * Order matters: index 0 means Off and 1 means On, matching the branch in
	 * radioButtonActionPerformed.
	 */
	private String[] radioButtonNames = {"Off", "On"};
	private String[] radioButtonToolTips = {"Turn off SQL prefiltering.",
                                            "Turn on SQL prefiltering."};
	private int N = radioButtonNames.length;
	private PreferencesPanel preferencesPanel;
	private Thoth thoth;
	
	public SqlPrefilterControlPanel(PreferencesPanel preferences, Thoth parentThoth, int selectedIndex) {
		
		preferencesPanel = preferences;
		thoth = parentThoth;
		thothPanel = thoth.getThothPanel();
		setSelectedIndex(selectedIndex);
		setPanelTitle("SQL Prefiltering");
		setBorderTitle("Turn off or on");
		setRadioButtonNames(radioButtonNames);
		setRadioButtonToolTips(radioButtonToolTips);
		setPanelSize(300, 175);
		
	}
	
	/**
	 * Handle the SQL prefilter radio button actions associated with the SQL Prefiltering Radio Button List Panel.
	 *
	 * @param i
	 */
	@Override
	public void radioButtonActionPerformed(int i) {
		
		// i must be 0 or 1; any other index throws here, before the flag changes.
		System.out.printf("SqlPrefilterControlPanel: Radio button selected =  %s\n", radioButtonNames[i]);
		if(i == 0) {
			// In both branches the global flag is set first, then the preferences button color is
			// refreshed.
			Thoth.setSqlPrefilterFlag(false);
			preferencesPanel.setSqlPrefilterButtonColor();
		} else {
			Thoth.setSqlPrefilterFlag(true);
			preferencesPanel.setSqlPrefilterButtonColor();
		}
		
	}

}

// End of SqlPrefilterControlPanel.java
