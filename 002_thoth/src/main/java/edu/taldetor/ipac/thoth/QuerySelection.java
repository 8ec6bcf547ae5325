package edu.taldetor.ipac.thoth;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jregex.Matcher;
import jregex.Pattern;

/**
 * One tab per canned query file and one radio button per query in it. Choosing a button copies
 * that query into the shared query area and reports its tab and choice indices to the thoth panel.
 */
public class QuerySelection extends JPanel implements ActionListener
{
    private final boolean DEBUG = false;
    private int currentTabbedPaneIndex = 0;
    private int indexOfQueryTabbedPane = 0;
    private int indexOfQueryChoice;
    private String currentQuery;
    private List<List<String>> listOfQueryStrings = new ArrayList<List<String>>();
    private List<String> tabbedPaneTitles = new ArrayList<String>();
    private JButton       closeButton;
    private SubmitButton  submitButton;
    private JFrame frame;
    private JOptionPane   helpDialog;
    private Properties    properties;
    private JTextArea      queryArea;
    private Thoth thoth;
    private JTabbedPane tabbedPane;
    private ThothPanel thothPanel;

    /**
     *
     * @param thothParam
     * @param queryAreaParam
     * @param propertiesParam
     * @param submitButtonParam
     * @param tabIndex
     * @param choiceIndex
     */
    public QuerySelection( Thoth thothParam, JTextArea queryAreaParam,
	                       Properties propertiesParam, SubmitButton submitButtonParam,
	                       int tabIndex, int choiceIndex )
    {
	// tabIndex must be below the number of tabs loaded, or setSelectedIndex below throws. If
	// choiceIndex matches no query in that tab, no button starts selected and currentQuery stays
	// null.
	super();

	Iterator it, it2;

	thoth       = thothParam;
	thothPanel        = thoth.getThothPanel();

	queryArea   = queryAreaParam;
	properties  = propertiesParam;
	submitButton    = submitButtonParam;

	indexOfQueryTabbedPane = tabIndex;
	indexOfQueryChoice     = choiceIndex;

	submitButton.setSubmitButtonTextRed();
	submitButton.requestFocusInWindow();

        // This must run before the tab loop, which reads tabbedPaneTitles and listOfQueryStrings
        // by the same index j.
        readCannedQueries();

	// Create the tabbed pane
	tabbedPane = new JTabbedPane();
	// The listener is added before any tab, so adding the first tab and the setSelectedIndex call
	// below both keep currentTabbedPaneIndex in step.
	ChangeHandler changeHandler = new ChangeHandler();
	tabbedPane.addChangeListener( changeHandler );

	it2 = listOfQueryStrings.iterator();
	int j = 0;
	while( it2.hasNext() )
	{
	    List<String>queryStrings = (List<String>)it2.next();

	    it = queryStrings.iterator();
	    int nQueries = queryStrings.size();
	    // One row per query, so the scroll pane grows vertically with the file.
	    JPanel queryRadioPanel = new JPanel( new java.awt.GridLayout( nQueries, 1 ));

	    ButtonGroup queryRadioGroup = new ButtonGroup();

	    int i = 0;
	    while( it.hasNext() )
	    {
		String queryString = (String)it.next();
		JRadioButton queryRadioButton = new JRadioButton( queryString );

		if ( j == indexOfQueryTabbedPane && i == indexOfQueryChoice )
		{
		    queryRadioButton.setSelected( true );
		    currentQuery = queryString;
		}
		// The index of the query is carried in the accessible description.
		queryRadioButton.getAccessibleContext().setAccessibleDescription( String.valueOf(i) );
		queryRadioButton.setActionCommand( "queryRadioButton" );
		queryRadioButton.addActionListener( this );
		queryRadioGroup.add( queryRadioButton );
		queryRadioPanel.add( queryRadioButton );
		i++;
	    }

	    JPanel buttonPanel = new JPanel();
	    GridLayout buttonPanelLayout = new GridLayout( 1, 1, 10, 10);
	    buttonPanel.setLayout( buttonPanelLayout );
	    buttonPanel.add( queryRadioPanel );

	    JScrollPane scrollPane = new JScrollPane( buttonPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	                                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );

	    scrollPane.setMinimumSize( new Dimension(800, 350) );
	    scrollPane.setPreferredSize( new Dimension(800, 350) );
	    // Title j and query list j come from the same query file.
	    tabbedPane.add( tabbedPaneTitles.get( j ), scrollPane );
	    j++;
	}

	tabbedPane.setSelectedIndex( indexOfQueryTabbedPane );

	// Create the close button.
	closeButton  = new JButton( "Close Window" );

	closeButton.setActionCommand( "close" );
	closeButton.addActionListener( this );

	// Now create the constraints.
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	setLayout( gridbag );

	// Add tabbedPane to panel.
	c.ipadx = 5;
	c.ipady = 5;
	c.insets = new Insets(10, 10, 10, 10);
	c.fill = GridBagConstraints.BOTH;

	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	// The tabbed pane spans rows 0 to 5 and the close button sits in row 6. Both have weight 1.0,
	// so they share the extra space.
	c.gridheight = 6;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints( tabbedPane, c );
	add( tabbedPane );

	// Add closeButton panel to panel.
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 6;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints( closeButton, c );
	add( closeButton );

	// Create main frame with title.
	frame = new JFrame( "Query Selection" );


    }  // end of constructor

    private void setQueryRadioButton( int val )
    {
        indexOfQueryChoice = val;
        return;
    }

    /**
     * actionPerformed
     *
     */
    public void actionPerformed( ActionEvent evt )
    {
	int i;

        // This is the tab last reported by ChangeHandler. A clicked radio button is always on the
        // visible tab, so its index is valid in this list.
        List<String>queryStrings = listOfQueryStrings.get( currentTabbedPaneIndex );

	if ( evt.getActionCommand().equals( "queryRadioButton" ) )
	{
	    submitButton.setSubmitButtonTextRed();

	    // Set current query now...
	    JRadioButton jrb = (JRadioButton) evt.getSource();
	    String s = jrb.getAccessibleContext().getAccessibleDescription();

	    // This reads back the position that the constructor stored as the accessible description.
	    i = Integer.valueOf( s );

	    // Save indices so that these variable are always up to date.
	    setQueryRadioButton( i );

	    // Set indices for display on thoth panel.
	    thothPanel.setIndicesOfQueryChoice( currentTabbedPaneIndex, i );

	    // Set currentQuery.
	    currentQuery = queryStrings.get( i );

	    // Now set query on thoth panel.
	    queryArea.setText( currentQuery );
	}
	else if ( evt.getActionCommand().equals( "submit" ) )
	{
	    // Red after a new choice, black once the submit command arrives.
	    submitButton.setSubmitButtonTextBlack();
	}
	else if ( evt.getActionCommand().equals( "close" ) )
	{
	    frame.setVisible( false );
	    frame.dispose();
	}

    }


    public void createAndShowGUI()
    {
	//Set up the window.
	frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

	//Create and set up the content pane.
	setOpaque( true ); // content panes must be opaque
	frame.setContentPane( this );

	//Display the window.
	frame.pack();

	// This runs after pack, so the fixed 900 by 525 size replaces the packed size.
	frame.setSize( 900, 525 );

	// thothPanel must be showing, or getLocationOnScreen throws. The window opens 100 pixels right
	// of and below it.
	Point pointOfMainGUI = thothPanel.getLocationOnScreen();
	Point pointOfFrame = new Point( (int)pointOfMainGUI.getX()+100, (int)pointOfMainGUI.getY()+100 );
	frame.setLocation( pointOfFrame );

	frame.setVisible( true );

	//Set Close Window button as default for Enter.
	frame.getRootPane().setDefaultButton( closeButton );
	closeButton.requestFocus();

    }

    /**
     *
     * @return
     */
    public JFrame getFrame()
    {
	return this.frame;
    }


    /**
     * readCannedQueries
     *
     */
    public void readCannedQueries()
    {
        // The directories are tried in order: hidden, home, resources. The search stops at the
        // first one holding at least one matching file, and only that directory's queries are
        // loaded.
        String hiddenDir = properties.getProperty( "hiddenDir" );
        boolean ifound = true;

        // Read canned queries from hidden directory first.
        ifound = readCannedQueries( hiddenDir );

        // Read canned queries from home directory next.
        if ( !ifound )
        {
            String homeDir = properties.getProperty( "homeDir" );
            ifound = readCannedQueries( homeDir );

            // Read canned queries from resources directory next.
            if ( !ifound )
            {
                String resourcesDir = properties.getProperty( "resourcesDir" );
                ifound = readCannedQueries( resourcesDir );
                if ( !ifound )
                {
                    System.out.printf( "No canned queries loaded...\n" );
                }
            }
        }

	return;
    }


    /**
     * readCannedQueries
     *
     * @param  dir
     */
    public boolean readCannedQueries( String dir )
    {
	int i;

	File file = new File( dir );
	// listFiles returns null for a missing or non-directory path. Arrays.sort then throws
	// NullPointerException, which is caught so the null check below can return false.
	File[] files = file.listFiles();

	// Sort the files/directories to make sure they are in alphabetical order.
	// Otherwise, they have their own order based on when
	// they were written to disk.
	try
	{
	    Arrays.sort( files );
	}
	catch ( NullPointerException npe )
	{
		System.out.printf( "NullPointerException when calling Arrays.sort( files )!  Continuing...\n" );
	}

	// Directory missing or unreadable: nothing found here.
	if ( files == null ) return false;

	boolean ifound = false;
	Properties queries;
	String queryFile;
	int j = 0;
	for( i = 0; i < files.length; i++ )
	{
	    String filesi = files[i].toString();

	    System.out.printf( "Testing file = %s\n", filesi );

	    // Match file names like .../thoth.query.<tab title>.properties
	    Pattern p = new Pattern( "(.+?)thoth\\.query\\.(.+?)\\.properties$" );

	    Matcher m = p.matcher( filesi );
	    boolean b = m.matches();

	    if ( b == true )
	    {
		System.out.printf( "Found: i, file = %d, %s\n", i, filesi );

		// The title is added once per matched file, and loadQueriesIntoGUI below adds exactly one
		// list, so titles and lists stay paired by index.
		tabbedPaneTitles.add( m.group( 2 ) );

		queryFile = filesi;
		System.out.println( "Attemping to load canned queries from " + queryFile );
		File f = new File( queryFile );
		queries = null;
		if ( f.exists() )
		{
		    queries = loadQueries( queryFile );
		}

		j++;
		ifound = true;
		loadQueriesIntoGUI( queries );

	    }
	    else
	    {
		System.out.printf( "Not matched!\n" );
	    }
	}

	return ifound;

    }  // end of readCannedQueries( String dir )


    /***
     *
     * @param queryFile
     * @return
     */
    private Properties loadQueries( String queryFile )
    {
	// If the file cannot be read, the stack trace is printed and an empty or partly filled
	// Properties is returned.
	Properties queries = new Properties();
	FileInputStream input;

	try
	{
	    input = new FileInputStream( queryFile );
	    // Properties ==> a Properties object in which to load key value pairs.
	    // input      ==> an InputStream to load the key value pairs.
	    queries.load( input );
	    input.close();
	}
	catch( IOException ioException )
	{
	    ioException.printStackTrace();
	}

	return queries;

    }  // end of loadQueries( String queryFile )


    /**
     * Appends one list of query strings, ordered by key, for the tab of the file just read.
     */
    public void loadQueriesIntoGUI( Properties queries )
    {
	List<String> queryStrings = new ArrayList<String>();

	//Obtain a Set with the keys contained in this properties object.
	Set<Object> keys = queries.keySet();

	//Sort keys so that query results appear in alphabetical order.
	TreeSet<Object> sortedKeys = new TreeSet<Object>( keys );

	// Load query strings into list.
	java.util.Iterator it3 = sortedKeys.iterator();
	while( it3.hasNext() )
	{
	    Object k = it3.next();
	    String key    = (String) k;
	    String queryString = queries.getProperty( key );
	    queryStrings.add( queryString );
	}

	listOfQueryStrings.add( queryStrings );

    }   // end of loadQueriesIntoGUI( Properties queries )


    // Handle change events on the tabbed pane.
    private class ChangeHandler implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            // Get the source of the change.
            JTabbedPane source  = (JTabbedPane)e.getSource();
            // This fires when tabs are added, on setSelectedIndex, and when the user switches
            // tabs.
            currentTabbedPaneIndex = source.getSelectedIndex();
            System.out.printf( "Selected tab = %d\n", currentTabbedPaneIndex );
        }
    }

}  // end of QuerySelection.java
