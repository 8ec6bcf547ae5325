package edu.taldetor.ipac.thoth;

/**
 *
 * <p>Title:RadioButtonListener</p>
 *
 * <p>Description: To handle multiple instances of RadioButtonPanel,
 *                 it is necessary to identify the radio button that was selected.
 *                 The RadioButtonListener interface makes this possible.
 *
 */
public interface RadioButtonListener {

    // Use this method to listen for a specific radio button.
    void radioButtonActionPerformed( int i );

}
