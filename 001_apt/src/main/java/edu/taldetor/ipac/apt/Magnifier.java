package edu.taldetor.ipac.apt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Class <code>Magnifier</code> implements the GUI for the magnifying glass
 * and lets the user choose its magnification level.
 * <p>
 * 
 * @see       MagnifiedImage
 * 
 */
  public class Magnifier extends JPanel implements ActionListener {

    private static final String radio1String = "5x";
    private static final String radio2String = "10x";
    private static final String radio3String = "20x";

    /**
     * Used both as the size passed to MagnifiedImage and as its preferred width and height, so the
     * two always agree.
     */
    private final int SIZE = 321;     /* size of the magnified image */
    

    /**
     * Default level. It matches the 10x button, which is also the button chosen for any level
     * other than 5 or 20.
     */
    private final int MAG = 10;


    /**
     * Static, so every Magnifier shares it. It is re-read from APT each time one is constructed.
     */
    private static boolean compactFlag;

    private int fontSize;

    public MagnifiedImage magnifiedImage;

    private int magnificationLevel;


    private int defaultMagnificationLevel = MAG;
    private JRadioButton radio1;
    private JRadioButton radio2;
    private JRadioButton radio3;
    private ButtonGroup radioGroup;

    private JPanel radioPanel;
    private JPanel mainPanel;

    private JPanel labelPanel;
    private JLabel magnificationLabel;

    private ControlJFrame controlJFrame;


  /** 
   * Constructor with argument specifying magnification level. 
   */
    public Magnifier(ControlJFrame cjf, int defMagLevel) {
	// Must be set before constructMagnifier, which copies defaultMagnificationLevel into the image
	// and the radio selection.
	defaultMagnificationLevel = defMagLevel;
	constructMagnifier(cjf);
    }


  /** 
   * Constructor.
   * <p>
   * The GUI is constructed.
   */
    public Magnifier(ControlJFrame cjf) {
	constructMagnifier(cjf);
    }



    public void constructMagnifier(ControlJFrame cjf) {

	controlJFrame = cjf;

        // Compact mode uses 11-point text instead of 13.
        compactFlag = APT.getCompactFlag();
        if (compactFlag) {
	    fontSize = 11;
	}
	else {
	    fontSize = 13;
	}

	/* The magnified image */
        magnificationLevel = defaultMagnificationLevel;
        // The image is created with the default level, so it starts in step with the button that
        // resetDefaultMagnification selects below.
        magnifiedImage = new MagnifiedImage(SIZE, magnificationLevel, controlJFrame, 0);
        magnifiedImage.setPreferredSize(new Dimension(SIZE, SIZE));


        /* The Magnifying Text */
        magnificationLabel = new JLabel("Magnify Image [1]:");
        magnificationLabel.setFont(new Font(null, Font.PLAIN, fontSize));

        /* Magnifier labelPanel */
        /* Use 1row by n Column GridLayout */
        JPanel labelPanel = new JPanel(new GridLayout(1,2,0,0));

        /* Add the magnification text to the labelPanel */
        labelPanel.add(magnificationLabel);

        /* radio1 button for magnification level 5 */
        radio1 = new JRadioButton(radio1String);
        radio1.setFont(new Font(null, Font.PLAIN, fontSize));
        radio1.setActionCommand(radio1String);
        radio1.addActionListener(this);

        /* radio2 button for magnification level 10 */
        radio2 = new JRadioButton(radio2String);
        radio2.setFont(new Font(null, Font.PLAIN, fontSize));
        radio2.setActionCommand(radio2String);
        radio2.addActionListener(this);

        /* radio3 button for magnification level 20 */
        radio3 = new JRadioButton(radio3String);
        radio3.setFont(new Font(null, Font.PLAIN, fontSize));
        radio3.setActionCommand(radio3String);
        radio3.addActionListener(this);

        /* Group the radio buttons */
        radioGroup = new ButtonGroup();
        // Grouping makes the buttons mutually exclusive. Their on-screen order comes from
        // radioPanel, not from this order.
        radioGroup.add(radio2);
        radioGroup.add(radio1);
        radioGroup.add(radio3);

        /* Add radio buttons to the radioPanel */
	JPanel radioPanel = new JPanel(new GridLayout(1,3,0,0));
        radioPanel.add(radio1);
        radioPanel.add(radio2);
        radioPanel.add(radio3);

	/* Add the radioPanel to the labelPanel */
	labelPanel.add(radioPanel);

        /* set the default magnificationLevel */
	resetDefaultMagnification();

        JPanel mainPanel = new JPanel();
	GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(gridbag);


        /* labelPanel */
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // fill NONE keeps both children at their preferred sizes. The image's larger weights (2.0
        // against 1.0) give it more of any spare space.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(labelPanel, c);
        mainPanel.add(labelPanel);


        /* magnified image */
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 3;
        c.weightx = 2.0;
        c.weighty = 2.0;
        // SOUTH pins the image to the bottom of its three-row cell.
        c.anchor = GridBagConstraints.SOUTH;
        gridbag.setConstraints(magnifiedImage, c);
        mainPanel.add(magnifiedImage);

        add(mainPanel);
    }


    public MagnifiedImage getMagnifiedImage() {
	return magnifiedImage;
    }
	
    /**
     * Update the label when the FITS image is blinked.
     **/
    public void refresh() {
	// The blink index is shown 1-based, so index 0 reads "[1]" like the initial label text.
	magnificationLabel.setText(String.format("Magnify Image [%d]", controlJFrame.getBlinkIndex() + 1));
        /* Repaint the Magnifing Glass */
        magnifiedImage.repaint();
    }


  /** 
   * Method <code>resetDefaultMagnification()</code> sets the magnification level
   * back to the default.  The radio botton associated with that value is also selected.
   * <p>
   */
    public void resetDefaultMagnification() {
	// Needs the radio buttons to exist already. Only this field and the selection change;
	// magnifiedImage keeps its level until setMagnification is called.
	magnificationLevel = defaultMagnificationLevel;
	// Any value other than 5 or 20 selects the 10x button, even if the level itself is something
	// else, such as 15.
	if (magnificationLevel == 5 ) {
	    radio1.setSelected(true);
	}
	else if (magnificationLevel == 20) {
	    radio3.setSelected(true);
	}
	else {
	    radio2.setSelected(true);
	}
    }



  /** 
   * Method <code>setDefaultMagnification()</code> sets the magnification level
   * via an argument that specifies it.  The radio botton associated with that value is also selected.
   * <p>
   *
   * @param       ml is the magnification level.
   */
   public void setDefaultMagnification(int ml) {
       defaultMagnificationLevel = ml;
       magnificationLevel = defaultMagnificationLevel;
       if (magnificationLevel == 5 ) {
	   radio1.setSelected(true);
       }
       else if (magnificationLevel == 20) {
	   radio3.setSelected(true);
       }
       else {
	   radio2.setSelected(true);
       }
       // Unlike resetDefaultMagnification, this also pushes the level to the image.
       magnifiedImage.setMagnification(magnificationLevel);
    }


  /** 
   * Method <code>actionPerformed()</code> reacts to the adjustment of the radio buttons.
   * The magnifying level is updated by setting the value of <code>magnificationLevel</code>
   * within the class <code>MagnifiedImage</code>.
   */
    public void actionPerformed(ActionEvent evt) {

	// Action commands equal the button labels, so renaming a label string changes the command too.
	// An unknown command leaves the level unchanged.
	if (evt.getActionCommand().equals(radio1String)) {
	    magnificationLevel = 5;
	}
	else if (evt.getActionCommand().equals(radio2String)) {
	    magnificationLevel = 10;
	}
	else if (evt.getActionCommand().equals(radio3String)) {
	    magnificationLevel = 20;
	}

	/* Update the image, not only the text */
	magnifiedImage.setMagnification(magnificationLevel);

    }
}
