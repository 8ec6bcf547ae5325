/*
 * Radio-button group shared by the labels, marker-lines and marker-areas panels. Each constructor
 * wires one owner panel and passes the names and tooltips to the base class. The selection
 * callback records the index and then notifies whichever owner was set.
 */
package edu.taldetor.ipac.thoth;

// This class holds the radio buttons of the labels, marker lines, and
//  marker areas panels.

public class GraphAttributesRadioButtonPanel extends RadioButtonPanel {
    private String[] radioButtonNames;
    private String[] radioButtonToolTips;
    /**
     * Each constructor sets just one of these three owner fields, so only one is non-null.
     */
    private GraphLabelsPanel graphLabelsPanel;
    private GraphMarklinesPanel graphMarklinesPanel;
    private GraphMarkareasPanel graphMarkareasPanel;
    private Thoth thoth;

    public GraphAttributesRadioButtonPanel(GraphLabelsPanel p, 
    Thoth t, String[] rbn, String[] rbtt) {
	graphLabelsPanel = p;
	thoth = t;
	radioButtonNames = rbn;
	radioButtonToolTips = rbtt;
	// thothPanel is not declared here, so it is an inherited field.
	thothPanel = thoth.getThothPanel();
	setRadioButtonNames(radioButtonNames);
	setRadioButtonToolTips(radioButtonToolTips);
    }

    public GraphAttributesRadioButtonPanel(GraphMarklinesPanel p, 
    Thoth t, String[] rbn, String[] rbtt) {
	graphMarklinesPanel = p;
	thoth = t;
	radioButtonNames = rbn;
	radioButtonToolTips = rbtt;
	thothPanel = thoth.getThothPanel();
	setRadioButtonNames(radioButtonNames);
	setRadioButtonToolTips(radioButtonToolTips);
    }

    public GraphAttributesRadioButtonPanel(GraphMarkareasPanel p, 
    Thoth t, String[] rbn, String[] rbtt) {
	graphMarkareasPanel = p;
	thoth = t;
	radioButtonNames = rbn;
	radioButtonToolTips = rbtt;
	thothPanel = thoth.getThothPanel();
	setRadioButtonNames(radioButtonNames);
	setRadioButtonToolTips(radioButtonToolTips);
    }

    @Override
    public void radioButtonActionPerformed(int i) {
	System.out.printf("Radio button selected: i, name =  %d, %s\n", i, 
	radioButtonNames[i]);
	setSelectedIndex(i);
	if (graphLabelsPanel != null) {
	    graphLabelsPanel.setAddButtonTextColor();
	} else if (graphMarklinesPanel != null) {
	    graphMarklinesPanel.setAddButtonTextColor();
	} else if (graphMarkareasPanel != null) {
	    graphMarkareasPanel.setAddButtonTextColor();
	    graphMarkareasPanel.configureComponents(i);
	}
    }
}
