package edu.taldetor.ipac.apt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class <code>MessageDialog</code> implements the GUI for the 
 * message dialog, a popup that shows a message with an OK button.
 * <p>
 * 
 * @see       ControlJFrame
 * 
 */
class MessageDialog extends JPanel implements ActionListener {

    private JFrame frame;
    private JButton button;
    private ControlJFrame controlJFrame;
    private Properties properties;
   

   /** 
    * The <code>javax.swing.ImageIcon</code> 
    * used in the dialog.
    */
	private ImageIcon icon = APT.icon;

  /**
   * Constructor.
   * <p>
   * The constructor initializes the message label and the OK button.
   * 
   * @param       title is the title for the popup.
   * @param       message is the label used for the message
   *              displayed by the popup. 
   */
   public MessageDialog(ControlJFrame cjf, String title, String message) {

       // Read only for the fallback window position.
       properties = APT.getProperties();
       controlJFrame = cjf;

       JLabel label = new JLabel(message,icon,JLabel.CENTER);
       button = new JButton("OK");

       /* The actionCommand for the button */
       button.setActionCommand("button");

       /* The button has an actionListener */
       button.addActionListener(this);

       /* Set up a GridBag for the panel */
       GridBagLayout gridbag = new GridBagLayout();
       GridBagConstraints c = new GridBagConstraints();

       setLayout(gridbag);

      /* label */
       c.ipadx = 0;
       c.ipady = 0;
       // Margins of 20 above and below and 50 at each side surround the message.
       c.insets = new Insets(20,50,20,50);
       c.fill = GridBagConstraints.NONE;
       c.gridx = 0;
       c.gridy = 0;
       // The label spans columns 0-5 and rows 0-2. The button at column 5, row 3 sits below its
       // right edge, anchored EAST.
       c.gridwidth = 6;
       c.gridheight = 3;
       c.weightx = 1.0;
       c.weighty = 1.0;
       c.anchor = GridBagConstraints.CENTER;
       gridbag.setConstraints(label, c);
       add(label);

      /* OK button */
       c.fill = GridBagConstraints.NONE;
       c.gridx = 5;
       c.gridy = 3;
       c.gridwidth = 1;
       c.gridheight = 1;
       c.weightx = 1.0;
       c.weighty = 1.0;
       c.anchor = GridBagConstraints.EAST;
       gridbag.setConstraints(button, c);
       add(button);

       // The frame is only created here. It is shown by createAndShowGUI.
       frame = new JFrame(title);
    }


   /** 
    * The <code>actionPerformed()</code> 
    * disposes of the popup when
    * the OK button is pressed.
    * <p>
    */
    public void actionPerformed(ActionEvent e) {
        // This panel is the frame's content pane, so disposing the frame removes the whole popup.
        frame.dispose();
    }



  /** 
   * Method <code>createAndShowGUI()</code> constructs the GUI.
   * <p>
   */
    public void createAndShowGUI() {

	//Create and set up the window.
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	//Create and set up the content pane.
	setOpaque(true); //content panes must be opaque
	frame.setContentPane(this);

	//Size the window.
	frame.pack();

	/* Position the window */
        try {
            // getLocationOnScreen throws IllegalComponentStateException when the parent is not
            // showing.
            Point pointOfMainGUI = controlJFrame.getLocationOnScreen();

            // The popup is placed 400 right of and 100 below the main window's corner.
            Point pointOfFrame = new Point( (int)pointOfMainGUI.getX() + 400, 
					    (int)pointOfMainGUI.getY() + 100);
						  

            frame.setLocation(pointOfFrame);
        }
        catch (IllegalComponentStateException icse) {
            System.out.printf("%s\n",icse.toString());
            /* In case the parent window is no longer on screen */
	    int mainGUIx = (int) Double.valueOf(properties.getProperty("mainGUIx")).doubleValue() + 400;
	    int mainGUIy = (int) Double.valueOf(properties.getProperty("mainGUIy")).doubleValue() + 100;
            Point pointOfFrame = new Point(mainGUIx,mainGUIy); 
            frame.setLocation(pointOfFrame);
        }

        //Display the window.
        frame.setVisible(true);

        /* Make "OK" the default button */
        frame.getRootPane().setDefaultButton(button);
	// Focus is requested after the frame is visible, so Enter or Space acts on OK at once.
	button.requestFocus();
    }

}
