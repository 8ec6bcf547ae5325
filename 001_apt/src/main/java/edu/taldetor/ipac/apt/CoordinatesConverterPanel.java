package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jregex.Matcher;
import jregex.Pattern;

/*                    CoordinatesConverterPanel class
 * Class to convert coordinates between decimal and sexagesimal representation.
  * 
 */               
public class CoordinatesConverterPanel extends JPanel implements ActionListener {
             
     /**
      * The same tip is set on both the label and its field, so hovering either one shows it.
      */
     private final String raTip = "Input either decimal or sexagesimal (e.g., 233.73800 or 15h34m57.12s or 15:34:57.12 with no spaces).";
     private final String decTip = "Input either decimal or sexagesimal (e.g., -23.50319 or -23d30m11.5s or -23:30:11.5 with no spaces).";
         
     private boolean badFormatFlagRA = false;
     private boolean badFormatFlagDec = false;
     
     private String rightAscension , declination;
     private JTextField text1, text2, text3, text4;
     private JButton close;
     private JFrame frame;
     private JOptionPane helpDialog;
     private ControlJFrame controlJFrame;
     
     private ImageIcon icon = APT.icon;
     
    // Constructor for this panel has GridBagLayout, with 2 JPanels: 
    //   - a top panel containing the ra/dec input fields
    //   - a bottom panel containing the converted ra/dec output fields
    public CoordinatesConverterPanel(ControlJFrame cjf) {
       
        controlJFrame = cjf;
        
        // Create a panel that uses GridLayout and place it at the top of the frame:
        JPanel panel;
        GridLayout panelLayout;
        panel = new JPanel();                    
        // Two rows by two columns, filled row by row in add order, so each label must be added
        // just before its field.
        panelLayout = new GridLayout(2, 2, 10, 10);
        panel.setLayout(panelLayout);
         
        // Create a panel that uses GridLayout and place it at the bottom of the frame:
        JPanel panel2;
        GridLayout panelLayout2;
        panel2 = new JPanel();                    
        panelLayout2 = new GridLayout(2, 2, 10, 10);
        panel2.setLayout(panelLayout2);
        
        // Set up the labels to be placed in the panels:
        JLabel iconLabel, titleLabel, label1, label2, label3, label4;
        iconLabel = new JLabel(this.icon);
        titleLabel = new JLabel("Convert Coordinates into Decimal or Sexagesimal Representation");
        
        label1 = new JLabel("Input right ascension: ");
        label1.setToolTipText(this.raTip);
        panel.add(label1);

        text1 = new JTextField("", 5);
        text1.setToolTipText(this.raTip);
        panel.add(text1);
        
        label2 = new JLabel("Input declination: ");
        label2.setToolTipText(this.decTip);
        panel.add(label2);

        text2 = new JTextField("", 5);
        text2.setToolTipText(this.decTip);
        panel.add(text2);
        
        JButton convert = new JButton("Convert");
        convert.setActionCommand("convert");
        convert.addActionListener(this);
        
        close = new JButton("Close");
        close.setActionCommand("close");
        close.addActionListener(this);
        
        label3 = new JLabel("Output right ascension: ");
        label3.setToolTipText("Output from converter.");
        panel2.add(label3);

        text3 = new JTextField("", 5);
        text3.setToolTipText("Output from converter.");
        panel2.add(text3);
        
        label4 = new JLabel("Output declination: ");
        label4.setToolTipText("Output from converter.");
        panel2.add(label4);

       text4 = new JTextField("", 5);
       text4.setToolTipText("Output from converter.");
       panel2.add(text4);

        /************************************************
         *    PUT EVERYTHING TOGETHER WITH GridBag
         ***********************************************/
        //Add Components to this container, using a GridBagLayout:
        GridBagLayout gridbag = new GridBagLayout();
        // One constraints object is reused for every component; setConstraints keeps its own copy,
        // and every field is set again before each add so no value carries over from the previous
        // component.
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.ipadx = 5; // Extra horizontal space give to each component.
        c.ipady = 5; // Extra vertical space given to each component.
        // Insets are T L B R (top=10, left=10, bottom=10, right=10):
        c.insets = new Insets(10,10,10,10); 
        
        // Define the GridBagConstraints for iconLabel (column 0, row 0):
        c.fill = GridBagConstraints.HORIZONTAL; // (NONE, HORIZONTAL, VERTICAL, BOTH)
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        // Icon and title both span rows 0 to 2, side by side; the input panel starts at row 3
        // beneath them.
        c.gridheight = 3;
        c.weightx = 1.0; // Splits left-right space evenly 
        c.weighty = 1.0; // Splits top-bottom space evenly
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(iconLabel, c);
        add(iconLabel);
        
        // Define the GridBagConstraints for titleLabel (column 1, row 0):
        c.fill = GridBagConstraints.HORIZONTAL; // (NONE, HORIZONTAL, VERTICAL, BOTH)
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 3;
        c.weightx = 1.0; // Splits left-right space evenly 
        c.weighty = 1.0; // Splits top-bottom space evenly
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(titleLabel, c);
        add(titleLabel);
        
        // Define the GridBagConstraints for panel (column 0, row 3):
        c.fill = GridBagConstraints.HORIZONTAL; // (NONE, HORIZONTAL, VERTICAL, BOTH)
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        c.gridheight = 2;
        c.weightx = 1.0; // Splits left-right space evenly 
        c.weighty = 1.0; // Splits top-bottom space evenly
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(panel, c);
        add(panel);
        
        
        // Define the GridBagConstraints for convert (column 0, row 5):
        c.fill = GridBagConstraints.HORIZONTAL; // (NONE, HORIZONTAL, VERTICAL, BOTH)
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0; // Splits left-right space evenly
        c.weighty = 1.0; // Splits top-bottom space evenly
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(convert, c);
        add(convert);
        
        // Define the GridBagConstraints for panel2 (column 0, row 6):
        c.fill = GridBagConstraints.HORIZONTAL; // (NONE, HORIZONTAL, VERTICAL, BOTH)
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 2;
        c.gridheight = 2;
        c.weightx = 1.0; // Splits left-right space evenly 
        c.weighty = 1.0; // Splits top-bottom space evenly
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(panel2, c);
        add(panel2);
        
        // Define the GridBagConstraints for close (column 0, row 8):
        c.fill = GridBagConstraints.NONE; // (NONE, HORIZONTAL, VERTICAL, BOTH)
        c.gridx = 0;
        c.gridy = 8;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0; // Splits left-right space evenly 
        c.weighty = 1.0; // Splits top-bottom space evenly
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(close, c);
        add(close);


        
        /******************  End of GridBag definitions ***************/
      
        // Set name of the JFrame (window displayed on screen):
        frame = new JFrame("Decimal/Sexagesimal Coordinates Converter");
        
    } // end of CoordinatesConverterPanel constructor
    
   public JFrame getFrame() {
        return frame;
    }
  
    private void setRightAscension() {
        // Cleared on each conversion so an earlier failure does not carry over. On the exception
        // path the marker text becomes the input and the flag is set.
        this.badFormatFlagRA = false;
        String val;
        try {
           val = this.text1.getText();
        }
        catch (NullPointerException npException) {
           val = "BAD INPUT FORMAT";
           this.badFormatFlagRA = true;
        }
        this.rightAscension = val;
        // Writes the read text back into the field, replacing whatever it held with
        // rightAscension.
        this.text1.setText(this.rightAscension);
    }
    private void setDeclination() {
        this.badFormatFlagDec = false;
        String val;
        try {
           val = this.text2.getText();
        }
        catch (NullPointerException npException) {
           val = "BAD INPUT FORMAT";
           this.badFormatFlagDec = true;
        }
        this.declination = val;
        this.text2.setText(this.declination);
    }
    
    /** 
     * Creates and shows the GUI.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    public void createAndShowGUI() {

        // Closing disposes only this window and leaves the control window running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);  // (EXIT_ON_CLOSE, DISPOSE_ON_CLOSE, HIDE_ON_CLOSE, DO_NOTHING_ON_CLOSE)

        //Add content to the window.
        this.setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // Overrides the packed size with a fixed 650 by 450.
        frame.setSize(650, 450);
        // Set location to be offset from the control window:
        Point pointOfMainGUI = this.controlJFrame.getLocationOnScreen();
        Point pointOfFrame = new Point( (int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100 );
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        
        // Set the "close" button to be the default command for the window:
        frame.getRootPane().setDefaultButton(close);
        close.requestFocus();
    }
    /**
     * Respond to events.
     */
    public void actionPerformed(ActionEvent evt) {

        // Right ascension and declination are handled independently; a failure in one does not
        // stop the other.
        if (evt.getActionCommand().equals("convert")) { 
            
            // Retrieve the modified values at this time:
            setRightAscension();
            setDeclination();
            double[] results;
            double val=0.0;
            String s;
                
            // matches() needs the whole text to fit, so "233.738" takes the decimal path and
            // "15h34m57.12s" does not. Repeated signs or dots such as "--5" or "1..2" still match,
            // but then Double.valueOf throws and the catch flags them.
            Pattern p = new Pattern("[-+]*(\\d+\\.*\\d*)");
            Matcher m = p.matcher(rightAscension);
            boolean b = m.matches(); 
            if (b) {
                try {
                   val = Double.valueOf(rightAscension);
                   // 360 itself is rejected; a value out of range both shows the dialog and marks
                   // the input bad.
                   if ( (val<0.0) || (val>=360.0) ) {
                       String string = "The right ascension is a value in\n" + 
                               "the interval [0.0, +360.0).\n\n\n";
                       helpDialog.showMessageDialog (this, string, "Message", -1, icon);  // -1 == JOptionPane.PLAIN_MESSAGE
                      this.badFormatFlagRA = true;
                   }  else {
                       s = ExtendedMath.convertDecimalToSexagesimalRA(val, 4);
                       this.setGoodRA(s);    }
                }
                catch (NumberFormatException nfException) {
                   this.badFormatFlagRA = true;
                }
            } else { // might be in sexagesimal format, with h/m/s or colon delimiters:
           
                // Any text that ends in a character other than h, m, s, a colon or a digit is
                // rejected before conversion, e.g. "15h34m57.12x".
                Pattern p3 = new Pattern("[-+]*(.+)[^hmsHMS:\\d]");
                Matcher m3 = p3.matcher(rightAscension);
                boolean b3 = m3.matches(); 
                if (b3) {
                    this.badFormatFlagRA = true;
                } else {
                    results = ExtendedMath.convertSexagesimalToDecimalRA(rightAscension);
                    // A first element at or below zero is taken as success, and the second element
                    // is taken as degrees; %f prints six decimals, e.g. 233.738000.
                    if (results[0]<=0.0) {
                        val = results[1];
                        this.setGoodRA( String.format("%f",val) );
                    } else {
                        val = 0.0;
                        this.badFormatFlagRA = true;
                    }
                }
            }
            // Every failure path ends here. setBadRA replaces the typed input with a marker, so
            // the user has to retype it.
            if (this.badFormatFlagRA) {
               this.setBadRA();
            }

            Pattern p5 = new Pattern("[-+]*(\\d+\\.*\\d*)");
            Matcher m5 = p5.matcher(declination);
            boolean b5 = m5.matches(); 
            if (b5) {
                try {
                   val = Double.valueOf(declination);
                   // Both ends are allowed here, unlike the half-open range for right ascension.
                   if ( (val<-90.0) || (val>90.0) ) {
                       String string = "The declination is a value in\n" + 
                               "the interval [-90.0, +90.0].\n\n\n";
                       helpDialog.showMessageDialog (this, string, "Message", -1, icon);  // -1 == JOptionPane.PLAIN_MESSAGE
                      this.badFormatFlagDec = true;
                   }  else {
                       s = ExtendedMath.convertDecimalToSexagesimalDec(val, 4);
                       this.setGoodDec(s);    }
                }
                catch (NumberFormatException nfException) {
                   this.badFormatFlagDec = true;
                }
            } else { // might be in sexagesimal format, with d/m/s or colon delimiters:
           
                // Same check as for right ascension, with d in place of h.
                Pattern p2 = new Pattern("[-+]*(.+)[^dmsDMS:\\d]");
                Matcher m2 = p2.matcher(declination);
                boolean b2 = m2.matches(); 
                if (b2) {
                    this.badFormatFlagDec = true;
                } else {
                    results = ExtendedMath.convertSexagesimalToDecimalDec(declination);
                    if (results[0]<=0.0) {
                        val = results[1];
                        this.setGoodDec( String.format("%f",val) );
                    } else {
                        val = 0.0;
                        this.badFormatFlagDec = true;
                    }
                }
            }
            if (this.badFormatFlagDec) {
               this.setBadDec();
            }


        }
        else if (evt.getActionCommand().equals("close")) { 
           frame.dispose();
        }

    } // end of actionPerformed method
  
    private void setGoodRA(String s) {   
        // Black on both the input and the output undoes any red left by an earlier failure.
        this.text1.setForeground(new Color(0, 0, 0));
        this.text3.setForeground(new Color(0, 0, 0));
        this.text3.setText(s);
    }
    private void setGoodDec(String s) {
        this.text2.setForeground(new Color(0, 0, 0));
        this.text4.setForeground(new Color(0, 0, 0));
        this.text4.setText(s);
    }
    private void setBadRA() {   
        // Red on both the input and the output, with marker texts in place of the input and of the
        // converted result.
        this.text1.setForeground(new Color(255, 0, 0));
        this.text1.setText("BAD INPUT FORMAT");
        this.text3.setForeground(new Color(255, 0, 0));
        this.text3.setText("COULD NOT CONVERT");
    }
    private void setBadDec() {   
        this.text2.setForeground(new Color(255, 0, 0));
        this.text2.setText("BAD INPUT FORMAT");
        this.text4.setForeground(new Color(255, 0, 0));
        this.text4.setText("COULD NOT CONVERT");
    }

} // end of CoordinatesConverterPanel class
