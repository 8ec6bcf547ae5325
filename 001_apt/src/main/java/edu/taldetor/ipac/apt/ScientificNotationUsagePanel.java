package edu.taldetor.ipac.apt;

/**
 * Panel for choosing between using scientific notation or not.
 * 
 * 
 * @see ControlJFrame
 */
public class ScientificNotationUsagePanel extends RadioButtonPanel {

    /** Radio button labels. */
    private String[] radioButtonNames = {
                    "Do Not Use Scientific Notation",
		    "Use Scientific Notation",
    };

    /** Number of radio buttons. */
    private int N = radioButtonNames.length;

    /**
     * Constructor.
     * 
     * @param cjf the APT control panel class
     * @param d the default radio button index
     */
    public ScientificNotationUsagePanel(ControlJFrame cjf, int d) {
        // controlJFrame is inherited from RadioButtonPanel.
        this.controlJFrame = cjf;
        // d is an index into radioButtonNames, so 0 or 1.
        setSelectedIndex(d);
        setPanelTitle("Scientific Notation Usage");
        setBorderTitle("Choose option");
        setRadioButtonNames(radioButtonNames);
    }

    /**
     * This method is called by the RadioButtonPanel class when a radio button selection event occurs.
     * 
     * @param i
     *            the currently selected radio button.
     */
    @Override
    public void radioButtionActionPerformed(int i) {
        System.out.printf("Radio button selected =  %s\n", radioButtonNames[i]);
 
        // Index 0 turns scientific notation off; every other index turns it on.
        if (i == 0) {
            APT.doNotUseScientificNotation();
        }
        else {
            APT.useScientificNotation();
        }   
    }
}
