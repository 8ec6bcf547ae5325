package edu.taldetor.ipac.thoth;

import javax.swing.JComboBox;

/**
 * The combo box of text items that the chart and series panels use.
 */
public class MyComboBox extends JComboBox<String> {

    public MyComboBox(String[] items) {
        super(items);
    }
}
