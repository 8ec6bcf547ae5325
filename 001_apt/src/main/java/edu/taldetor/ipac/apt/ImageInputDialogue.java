package edu.taldetor.ipac.apt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jfree.ui.RefineryUtilities;

/**
* ImageInputDialogue.java:  prompts user for action when reading in 
* <br>
* a new primary or comparator image.  Set with radio buttons.
*/

 public class ImageInputDialogue extends JPanel implements ActionListener {
   
    // Radio button strings ---
    private final static String radio1String = 
    		    "Read in new image and clear all comparator image(s)";
    /**
     * Each label string doubles as the action command, and actionPerformed matches on it, so
     * changing the text keeps both in step.
     */
    private final static String radio2String = 
    		    "Clear all comparator image(s) and read in new comparator image";
    private final static String radio3String = 
    		    "Read in new comparator image (up to three are allowed)";
    private final static String radio4String = 
    		    "Do nothing and cancel this dialogue";
    
    /**
     * taskFlag starts at 0 to match radio1, which is selected by default. It changes when a
     * radio button is clicked or refreshSettings runs. setSelected fires no ActionEvent, so
     * refreshSettings sets it directly.
     */
    private int taskFlag = 0;
    
    // --- Setup labels.
    private JLabel label10;
    
    // --- Create buttons.
    private JButton apply;
    private JRadioButton radio1, radio2, radio3, radio4;
    
    private ButtonGroup radioGroup;
	
    private JFrame frame;
    private JPanel radioPanel;
    private JPanel buttonPanel, buttonPanel2;
    private GridLayout buttonPanelLayout;
    private GridBagLayout gridbag;
    private GridBagConstraints c;
    
    private ControlState controlState;
    private ControlJFrame controlJFrame;
    
    /**
    * Constructor
    */
  public ImageInputDialogue(ControlJFrame cjf, 
  				    ControlState cs
					) {
      
      super();
    
      controlJFrame = cjf;
      controlState = cs;
      
      // Initialize panels. 
      buttonPanel = new JPanel();
      buttonPanel2 = new JPanel();
    
      // Initialize labels; then set layout manager 
      //   and add to panel buttonPanel.
      buttonPanelLayout = new GridLayout(2, 1);		// Use default values.
      buttonPanel.setLayout( buttonPanelLayout );
    	
    
      // ---- radioPanel ----
      label10 = new JLabel("Select task: ");
      
      buttonPanel.add(label10);	// Panel title  
  
    
	// Radio buttons ----
		radio1 = new JRadioButton(radio1String);
      	radio1.setActionCommand(radio1String);
      	radio1.addActionListener(this);
      	
		// The order of creation has no effect. The panel order below sets the display order, and
		// actionPerformed maps radio1 to radio4 onto task values 0 to 3.
		radio3 = new JRadioButton(radio3String);
      	radio3.setActionCommand(radio3String);
      	radio3.addActionListener(this);
      
		radio2 = new JRadioButton(radio2String);
      	radio2.setActionCommand(radio2String);
      	radio2.addActionListener(this);

		radio4 = new JRadioButton(radio4String);
      	radio4.setActionCommand(radio4String);
      	radio4.addActionListener(this);
		
	  //  Turn on the first radio button by default.
	radio1.setSelected(true);
	
      	// Group the radio buttons.
      	radioGroup = new ButtonGroup();
      	radioGroup.add(radio1);
      	radioGroup.add(radio2);
      	radioGroup.add(radio3);
      	radioGroup.add(radio4);
	
      	JPanel radioPanel = new JPanel(new GridLayout(4, 1));
      	radioPanel.add(radio1);
	radioPanel.add(radio2);
	radioPanel.add(radio3);
	radioPanel.add(radio4);
	
	// label10, radioPanel and apply are later added to this panel as well. A component has only
	// one parent, so those adds move them out of buttonPanel and buttonPanel2.
	buttonPanel.add(radioPanel);
	
      	apply = new JButton("Perform Task");
      	apply.setActionCommand("apply");
      	apply.addActionListener(this);
	
	buttonPanel2.add(apply);
	
    
      	// -- Set grid bag layout manager.
      	gridbag = new GridBagLayout();
      	c = new GridBagConstraints();
	
      	setLayout(gridbag);
	c.ipadx = 5; // padding
	c.ipady = 5; // padding
	c.insets = new Insets(5, 5, 5, 5);
      
      	// Add the label, the radio panel and the apply button.
	
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 2.0;
	c.weighty = 2.0;
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints(label10, c);
	add(label10);
      
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 1;
	// The radio panel takes rows 1 to 3, so the apply button goes in row 4.
	c.gridheight = 3;
	c.weightx = 2.0;
	c.weighty = 2.0;
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints(radioPanel, c);
	add(radioPanel);
	
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 4;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.anchor = GridBagConstraints.SOUTH;
	gridbag.setConstraints(apply, c);
	add(apply);
	
		
	
	// Create frame.
	frame = new JFrame("Image Input Dialogue");
	
  }  //  end of constructor
  
  /**
    * Refresh settings: selects the first radio button again.
    */
  public void refreshSettings() {
  
  	// Turn on the first radio button.
      	radio1.setSelected(true);
      	setTask(0);
	
  }
    
  /**
    * createAndShowGUI()
    */
  public void createAndShowGUI() {
  	
	// Set close operation.
      	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  	
	// Set up content pane.
  	this.setOpaque(true);    //content panes must be opaque
  	frame.setContentPane(this);
    
  	// Lay out the window, kept hidden for now.
  	frame.pack();
	// The frame is centered after pack, once it has its final size. It stays hidden until a caller
	// shows it through getFrame.
	RefineryUtilities.centerFrameOnScreen(frame);	// org.jfree.ui
  	frame.setVisible(false);
	
  }
  
  /**
    * getFrame(), to return frame on which dialogue content is located.
    */
  public JFrame getFrame() {
  
  	// Callers show and hide this frame. createAndShowGUI must run first so that it has content and
  	// a size.
  	return frame;
	
  }
  	
  /**
    * setTask
    */
  private void setTask(int val) {

	// The value is 0 to 3, in the order listed at getTask.
	taskFlag = val;

  }
  
  /**
    * Get taskFlag:
	*	0:  "Read in new image and clear all comparator image(s)"
	*	1:  "Clear all comparator image(s) and read in new comparator image"
	*	2:  "Read in new comparator image (up to three are allowed)"
	*	3:  "Do nothing and cancel this dialogue"
	*	
    */
  public int getTask() {
  
  		return taskFlag;
  
  }

  /**
  * actionPerformed(ActionEvent evt)
  */
  public void actionPerformed(ActionEvent evt) {
      
  // Apply only hides the frame, which is kept for reuse. The chosen task was already recorded when
  // its radio button was clicked, so callers read getTask afterwards.
  if (evt.getActionCommand().equals("apply")) { 
  	       
	frame.setVisible(false);
	
  } else if (evt.getActionCommand().equals(radio1String)) {
  	       
		setTask(0);
  	  	
  } else if (evt.getActionCommand().equals(radio2String)) {
  	       
		setTask(1);
  	  	
  } else if (evt.getActionCommand().equals(radio3String)) {
  	       
		setTask(2);
  	  	
  } else if (evt.getActionCommand().equals(radio4String)) {
  	  	 
		setTask(3);
  	  	
  }

 }
     
}
