package edu.taldetor.ipac.apt;

/**
 * Class to create a radio-button panel for choice of regular or large crosshair cursor.
 */

public class CrosshairCursorTypePanel extends RadioButtonPanel {

    private String[] radioButtonNames = {
         "Regular",    
         "Large"
    };
    private int N = radioButtonNames.length;

    public CrosshairCursorTypePanel(ControlJFrame cjf, int d) {

        this.controlJFrame    = cjf;
        
        // Set the initial values of the index of selected radiobutton:
        setSelectedIndex(d); // 0 == Regular, 1 == Large
        
        setPanelTitle("Set Crosshair-Cursor Type");
        setBorderTitle("Choose regular or large crosshair cursor");
        setRadioButtonNames(radioButtonNames);
        
    } // end of CrosshairCursorTypePanel Constructor

    
    /**
     * Any index other than 0 selects the large cursor. The index must lie within radioButtonNames,
     * or the print throws ArrayIndexOutOfBoundsException before either cursor is chosen.
     */
    public void radioButtionActionPerformed(int i) {
           
           System.out.printf("Radio button selected =  %s\n",radioButtonNames[i]);
           
           if (i==0) {
               APT.useRegularCrosshairCursor();
           } else {
               APT.useLargeCrosshairCursor();
           }
           
    } // end of radioButtionActionPerformed method
    
} // end of CrosshairCursorTypePanel class
