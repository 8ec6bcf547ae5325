package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.jfree.ui.RefineryUtilities;

/*
 * This class implements the "side-by-side" comparator for APT
 * This gives a simple side-by-side comparison of up to four images (with
 * current magnification) with image offsets specifiable if desired.
 */ 

public class ImageComparator extends JPanel implements ActionListener {
    /**
     * These labels double as action commands, and actionPerformed matches on them.
     */
    static String radio1String  = "5x";
	static String radio2String  = "10x";
	static String radio3String  = "20x";
    public ImageComparator imageComparator;
	/**
	 * SIZE is the pixel width and height of each magnified panel. MAG starts at 10 to match the
	 * preselected 10x button.
	 */
	private int SIZE = 281;
	private int MAG = 10;
	/**
	 * This is static and read once in the constructor. All instances share it, and images added
	 * later are not shown by an existing comparator.
	 */
	private static int numImages;            // Number of image held in controlJFrame

	// These variables hold the main display panel
    private String imageFilenames[] = new String[4];
    private JRadioButton radio1, radio2, radio3;
    private ButtonGroup   radioGroup;
    private JPanel radioPanel;
	private JPanel mainPanel;
    private JPanel labelPanel;
    private JPanel magnifiedImagePanel;
    private JPanel imagePanels[] = new JPanel[4];
	private JPanel textPanels[] = new JPanel[4];
	private JPanel offsetPanels[] = new JPanel[4];
	private JPanel spinnerPanels[] = new JPanel[4];
	private JSpinner spinnerX[] = new JSpinner[4];
	private JSpinner spinnerY[] = new JSpinner[4];
	private JLabel magnification;
	private JLabel filenameLabels[] = new JLabel[4];
	private JLabel fluxLabels[] = new JLabel[4];
	private JLabel positionLabels[] = new JLabel[4];
	private JLabel offsetLabels[] = new JLabel[4];
	// Other variables
	private ControlJFrame controlJFrame;
	
	// The main GUI
	private JFrame frame;
	
    // Various objects
    public static MagnifiedImage magnifiedImages[] = new MagnifiedImage[4];

    public ImageComparator(ControlJFrame cjf)  {
	    super();
	    controlJFrame = cjf;
	    numImages = controlJFrame.getNumImages();
        
        // Instantiate magnification label and label panel
	    magnification = new JLabel("Magnification:");
		labelPanel = new JPanel(new GridLayout(1,2));
		labelPanel.add(magnification);
		
		// Define magnification layout panel
		magnifiedImagePanel = new JPanel(new GridLayout(1, numImages, 3, 3));
		
		// Configure magnifier classes for all the current images
		for (int i=0; i<numImages; i++) {
			// Instantiate and set layout for offset panels
			offsetPanels[i] = new JPanel();
			BorderLayout smallButtonPanelLayout5 = new BorderLayout();
			offsetPanels[i].setLayout(smallButtonPanelLayout5);
			// Define labels residing in offset panels
			offsetLabels[i] = new JLabel("Offset (X, Y) = ");

			offsetPanels[i].add(offsetLabels[i], BorderLayout.WEST);
			spinnerPanels[i] = new JPanel();
			GridLayout spinnerPanelLayout = new GridLayout(1, 2, 0, 0);
			spinnerPanels[i].setLayout(spinnerPanelLayout);
			spinnerX[i] = new JSpinner();
			spinnerX[i].setValue(0);
			spinnerPanels[i].add(spinnerX[i]);
			spinnerY[i] = new JSpinner();
			spinnerY[i].setValue(0);
			spinnerPanels[i].add(spinnerY[i]);
			// Image 0 is the reference that the other images' offsets are relative to, as the
			// frame title says.
			if (i == 0) {
				// Disable X and Y spinners for first image since it isn't offset
				spinnerX[i].setEnabled(false);
				spinnerY[i].setEnabled(false);
			}
			offsetPanels[i].add(spinnerPanels[i], BorderLayout.CENTER);
			offsetPanels[i].add(new JLabel("     "), BorderLayout.EAST);

			imagePanels[i] = new JPanel(new GridLayout(1, 1, 3, 3));
			textPanels[i] = new JPanel(new GridLayout(4, 1, 3, 3));
			// Index i tells the magnifier which image to read. Passing this lets it call back into
			// setFluxAndCrosshairsPositionLabels.
			magnifiedImages[i] = new MagnifiedImage(SIZE, MAG, controlJFrame, i, this);
			magnifiedImages[i].setPreferredSize(new Dimension(SIZE,SIZE));
			imagePanels[i].add(magnifiedImages[i]);
			imageFilenames[i] = controlJFrame.getImageFilename(i);
			int selectedHduIndex = controlJFrame.getReadFitsFile(i).getSelectedHduIndex();
			int selectedImagePlane = controlJFrame.getReadFitsFile(i).getSelectedImagePlane();
			// The HDU index and plane are shown 1-based. For example, HDU index 0 and plane 2
			// display as "[1:3]".
			filenameLabels[i] = new JLabel(String.format("%s [%d:%d]",imageFilenames[i], selectedHduIndex+1, selectedImagePlane+1));
			fluxLabels[i] = new JLabel(magnifiedImages[i].getFluxStringAtCursorPosition());
			positionLabels[i] = new JLabel(magnifiedImages[i].getPositionStringAtCursorPosition());
			textPanels[i].add(filenameLabels[i]);
			textPanels[i].add(positionLabels[i]);
			textPanels[i].add(fluxLabels[i]);
			textPanels[i].add(offsetPanels[i]);

			JPanel columnPanel = new JPanel();
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			columnPanel.setLayout(gridbag);    	          	                
			// Now add panels to gridbag panel using GridBagLayout tricks
			c.insets = new Insets(0, 5, 3, 5);
			c.fill = GridBagConstraints.NONE; //reset to default
			c.gridx = i;
			c.gridy = 0;
			c.gridwidth = 1;
			// The image spans rows 0 to 2 and its text panel sits in row 3 below it.
			c.gridheight = 3;
			c.weightx = 2.0;
			c.weighty = 2.0;
			c.anchor = GridBagConstraints.CENTER; //center of space
			gridbag.setConstraints(imagePanels[i], c);
			columnPanel.add(imagePanels[i]);
			
			c.insets = new Insets(3, 5, 0, 5);
			c.fill = GridBagConstraints.HORIZONTAL; //stretch horizontally
			c.gridx = i;
			c.gridy = 3;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.anchor = GridBagConstraints.SOUTH; //bottom of space
			gridbag.setConstraints(textPanels[i], c);
			columnPanel.add(textPanels[i]);
			
			magnifiedImagePanel.add(columnPanel);
		}
		
        // Set up the radio buttons
        radio1 = new JRadioButton(radio1String);
    	radio1.setActionCommand(radio1String);
    	radio1.addActionListener(this);
        radio2 = new JRadioButton(radio2String);
    	radio2.setActionCommand(radio2String);
    	radio2.addActionListener(this);
    	// Preselecting 10x keeps the buttons consistent with the initial MAG.
    	radio2.setSelected(true);
        radio3 = new JRadioButton(radio3String);
    	radio3.setActionCommand(radio3String);
    	radio3.addActionListener(this);
        radioGroup = new ButtonGroup();
    	radioGroup.add(radio2);
    	radioGroup.add(radio1);
    	radioGroup.add(radio3);
        JPanel radioPanel = new JPanel(new GridLayout(1, 3, 5, 5));
        radioPanel.add(radio1);
        radioPanel.add(radio2);
        radioPanel.add(radio3);
		labelPanel.add(radioPanel);

		JPanel mainPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    mainPanel.setLayout(gridbag);            
        // Now add panels to main gridbag panel using GridBagLayout tricks
	    c.ipadx = 0;
        c.ipady = 0;
		c.insets = new Insets(3, 10, 0, 10);
		c.fill = GridBagConstraints.NONE; //reset to default
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTH; //top of space
		gridbag.setConstraints(labelPanel, c);
		mainPanel.add(labelPanel);

		c.insets = new Insets(3, 10, 3, 10);
		c.fill = GridBagConstraints.NONE; //reset to default
		c.gridx = 0;
		c.gridy = 1;
		// The magnifier row spans one grid column per image under the label panel.
		c.gridwidth = numImages;
		c.gridheight = 4;
		c.weightx = 2.0;
		c.weighty = 2.0;
		c.anchor = GridBagConstraints.CENTER; //center of space
		gridbag.setConstraints(magnifiedImagePanel, c);
		mainPanel.add(magnifiedImagePanel);
		add(mainPanel);

    }
    
    /**
     * i must be below numImages; higher slots have no labels or magnifier.
     */
    public void setFluxAndCrosshairsPositionLabels(int i) {
		fluxLabels[i].setText(magnifiedImages[i].getFluxStringAtCursorPosition());
		positionLabels[i].setText(magnifiedImages[i].getPositionStringAtCursorPosition());
    }
    
    public JFrame getFrame() {
		return frame;
	}
    public JSpinner getSpinnerX(int i) {
    	return spinnerX[i];
    }
    
    public JSpinner getSpinnerY(int i) {
    	return spinnerY[i];
    }
	
    public MagnifiedImage[] getMagnifiedImages() {
    	return magnifiedImages;
    }

	public void refresh() {
		// Loop over the magnified images
		for (int i=0; i<numImages; i++) {
			magnifiedImages[i].repaint();
		}
	}

    /**
     * Handle user actions.
     */
    public void actionPerformed(ActionEvent evt) {
		// An unmatched command leaves MAG unchanged, but MAG is still pushed to every magnifier.
		if (evt.getActionCommand().equals(radio1String)) {
			MAG = 5;
		}
		else if (evt.getActionCommand().equals(radio2String)) {
			MAG = 10;
		}
		else if (evt.getActionCommand().equals(radio3String)) {
			MAG = 20;
		}
		for (int i=0; i<numImages; i++) {
			magnifiedImages[i].setMagnification(MAG);
		}
	}
   
	/**
	 * The frame is built hidden, so the caller must make it visible. getFrame returns null until
	 * this runs.
	 */
	public void createAndShowGUI() {
        //Create and set up the window.
        frame = new JFrame("Image Comparator (image offsets relative to primary image on left)");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        //Set up content pane; note that the components are custom subclasses of JPanel
        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);
		frame.pack();
		RefineryUtilities.centerFrameOnScreen(frame);
        frame.setVisible(false);
    }

}
