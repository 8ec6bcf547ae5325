/*
 * Builds a panel of mutually exclusive radio buttons with an optional Close button, and can show
 * it in its own window placed relative to the main Thoth panel. The setters only store values, so
 * they must be called before setUpPanel or createAndShowGUI, which read them once to build the
 * buttons. A click on a button is matched by its action command back to a button index, and
 * radioButtonActionPerformed records that index in selectedIndex. The Close button disposes the
 * frame.
 */
package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * <p>Title:RadioButtonPanel</p>
 *
 * <p>Description: Panel of radio buttons with an optional close button.</p>
 *
 */
public class RadioButtonPanel extends JPanel implements ActionListener, RadioButtonListener
{
    private boolean   align             = true;
    private boolean   addCloseButton    = true;
    /**
     * Each name is also its button's action command, so actionPerformed can map a click back to an
     * index; with duplicate names, every click on them resolves to the first one.
     */
    private String[]  radioButtonNames  = { "Option A", "Option B", "Option C", "Option D" };
    /**
     * Read in step with radioButtonNames by index, so it needs at least as many entries as there
     * are names.
     */
    private String[]  radioButtonToolTips = { "Tool tip for option A",
                                              "Tool tip for option B",
                                              "Tool tip for option C",
                                              "Tool tip for option D" };
    /**
     * Button count, taken from radioButtonNames.length in setUpPanel; it bounds the lookup loop in
     * actionPerformed.
     */
    private int N;
    private String panelTitle = "Panel Title";
    private String borderTitle = "Border Title";
    private int    panelSizeX = 300;
    private int    panelSizeY = 300;
    /**
     * Must lie in 0..N-1 when setUpPanel runs, because it indexes the button array directly.
     */
    private int    selectedIndex = 0;

    protected Thoth      thoth;
    protected ThothPanel thothPanel;

    private JFrame        frame;
    private JButton       closeButton;
    private JRadioButton[] radioButton;

    /**
     * Constructor.
     */
    public RadioButtonPanel()
    {
	super();

    }

    /**
     * Constructor.
     */
    public RadioButtonPanel( Thoth thothParam )
    {
	super();

	thoth = thothParam;
	thothPanel  = thoth.getThothPanel();
    }


    /**
     * setAddCloseButton
     *
     */
    public void setAddCloseButton( boolean show )
    {
        addCloseButton = show;

        return;

    }  // end of setAddCloseButton( boolean show )

    /**
     * setUpPanel
     *
     */
    public void setUpPanel()
    {
	int i;

	// Define arrays of radio buttons and their names.
	N = radioButtonNames.length;

	// Create the radio buttons.
	ButtonGroup radioGroup = new ButtonGroup();
	radioButton = new JRadioButton[N];

	JPanel radioPanel = null;

	// With align true, N buttons stack in N rows of one column; with align false, they sit side by
	// side in one row.
	if ( align )
	    radioPanel = new JPanel(new java.awt.GridLayout( N, 1, 0, 0));
	else
	    radioPanel = new JPanel(new java.awt.GridLayout( 1, N, 0, 0));

	for ( i = 0; i < N; ++i )
	{
	    radioButton[i] = new JRadioButton( radioButtonNames[i] );
	    radioButton[i].setActionCommand( radioButtonNames[i] );
	    radioButton[i].setToolTipText( radioButtonToolTips[i] );
	    radioButton[i].addActionListener( this );
	    radioGroup.add( radioButton[i] );
	    radioPanel.add( radioButton[i] );
	}

	// The ButtonGroup keeps this the only selected button until the user clicks another.
	radioButton[selectedIndex].setSelected( true );

	// Create the close button.
	closeButton  = new JButton( "Close" );
	closeButton.setToolTipText( "Close window." );
	closeButton.setActionCommand( "close" );
	closeButton.addActionListener( this );

	// Now create the constraints.
	GridBagLayout       gridbag = new GridBagLayout();
	GridBagConstraints 	c       = new GridBagConstraints();

	setLayout( gridbag );

	// Add panel to panel.
	c.ipadx = 5;
	c.ipady = 5;
	c.insets = new Insets(10, 10, 10, 10);
	c.fill = GridBagConstraints.HORIZONTAL;

	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	// The radio panel spans rows 0..N-2 and the Close button goes in row N; for example, with 4
	// names the panel covers rows 0-2 and the button row 4.
	c.gridheight = N-1;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints( radioPanel, c );
	add( radioPanel );

	// Add closeButton panel to panel.
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = N;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints( closeButton, c );
        // The constraints are set either way, but the button is only placed when addCloseButton is
        // true.
        if ( addCloseButton ) add( closeButton );

	// An empty title means no border at all, not an untitled one.
	if ( !borderTitle.equals("") )
	{
	    setBorder( BorderFactory.createCompoundBorder
		       ( BorderFactory.createEmptyBorder(10,10,10,10), BorderFactory.createTitledBorder( borderTitle ) ));
	}
    }


    public void createAndShowGUI()
    {
        // Create main frame with title.
        frame = new JFrame( panelTitle );

	//Set up panel.
	setUpPanel();

	frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

	//Create and set up the content pane.
	this.setOpaque( true ); // content panes must be opaque
	frame.setContentPane( this );

	//Display the window.
	frame.pack();

	// Applied after pack, so the packed size is replaced by panelSizeX by panelSizeY (300 by 300
	// unless changed).
	frame.setSize( panelSizeX, panelSizeY );

        // The window opens 100 pixels right of and below the main panel. thothPanel is set only by
        // the Thoth constructor, and getLocationOnScreen needs that panel to be showing.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point( (int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100 );
        frame.setLocation( pointOfFrame );

	frame.setVisible( true );

	//Set Close button as default for Enter.
	frame.getRootPane().setDefaultButton( closeButton );
	closeButton.requestFocus();

    }

    /**
     *
     * @return JFrame
     */
    public JFrame getFrame()
    {
        return this.frame;
    }

    /**
     * getRadioButton
     *
     * @param i
     * @return JRadioButton
     */
    public JRadioButton getRadioButton( int i )
    {
	return radioButton[i];
    }

    /**
     * setAlign
     *
     * @param  value
     */
    public void setAlign( boolean value )
    {
	align = value;
    }

    /**
     * setPanelTitle
     *
     * @param  title
     */
    public void setPanelTitle( String title )
    {
	panelTitle = title;
    }

    /**
     * setBorderTitle
     *
     * @param title
     */
    public void setBorderTitle( String title )
    {
	borderTitle = title;
    }

    /**
     * setPanelSizeX
     *
     * @param sizeX
     */
    public void setPanelSizeX( int sizeX )
    {
	panelSizeX = sizeX;
    }

    /**
     * setPanelSizeY
     *
     * @param sizeY
     */
    public void setPanelSizeY( int sizeY )
    {
	panelSizeY = sizeY;
    }

    /**
     * setPanelSize
     *
     * @param sizeX
     * @param sizeY
     */
    public void setPanelSize( int sizeX, int sizeY )
    {
	panelSizeX = sizeX;
	panelSizeY = sizeY;
    }

    /**
     * setRadioButtonNames
     *
     * @param names
     */
    public void setRadioButtonNames( String[] names )
    {
	radioButtonNames = names;
    }

    /**
     * setRadioButtonToolTips
     *
     * @param toolTips
     */
    public void setRadioButtonToolTips( String[] toolTips )
    {
	radioButtonToolTips = toolTips;
    }

    /**
     * setSelectedIndex
     *
     * @param  index
     */
    public void setSelectedIndex( int index )
    {
	selectedIndex = index;
	// Before setUpPanel the index is only stored and applied when the buttons are built; after it,
	// the matching button is selected at once.
	if ( radioButton != null ) radioButton[selectedIndex].setSelected( true );
    }

    /**
     * getSelectedIndex
     *
     * @return  selectedIndex
     */
    public int getSelectedIndex()
    {
	return( selectedIndex );
    }

    /**
     * actionPerformed()
     *
     * @param evt
     */
    public void actionPerformed( ActionEvent evt )
    {
	// Any command other than "close" is compared against the names; the loop stops at the first
	// match.
	if ( !evt.getActionCommand().equals( "close" ) )
	{
	    for ( int i = 0; i < N; i++ )
	    {
		if ( evt.getActionCommand().equals( radioButtonNames[i] ) )
		{
		    radioButtonActionPerformed( i );
		    return;
		}
	    }
	}
	else
	{
	    frameDispose();
	}
    }

    /**
     * radioButtonActionPerformed
     *
     * @param i
     */
    public void radioButtonActionPerformed( int i )
    {
	System.out.printf( "Radio button selected: i =  %d\n", i );
	// Only the stored index changes here; the caller reads it back through getSelectedIndex.
	selectedIndex = i;
	return;

    }

    /**
     * frameDispose
     *
     */
    public void frameDispose()
    {
	// frame is created only in createAndShowGUI, so this needs that call to have run first.
	frame.dispose();
    }

}
