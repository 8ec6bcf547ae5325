package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * This class provides the GUI interface for setting up database connections
 */
public class ConnectionsPanel extends JPanel implements ActionListener
	{
	/**
	 * Equals numConnections while the New tab is selected.
	 */
	private int currentTabbedPaneIndex;         // Index of currently selected tab, corresponds to database connection
	private final boolean DEBUG = false;        // Debugging boolean
	private int numConnections;
	/**
	 * Upper limit on connections; no New tab is built once it is reached.
	 */
	private final int MAXNUMCONNECTIONS = 30;
	/**
	 * Index of the last connection, which the panel shows read-only.
	 */
	private int thothHiddenDatabaseIndex;        // Index of Thoth's specific database
	/**
	 * True while a New form tab is present after the connection tabs.
	 */
	private boolean thereIsNew = false;
	/**
	 * Set at the end of buildPanel; until then the tab change handler leaves the button states
	 * alone.
	 */
	private boolean constructed = false;

	private String currentConnectionMoniker;
	private String currentJdbcDriver;
	private String currentDatabaseUrl;
	private String currentUserName;
	private String currentPassword;
	private String currentDefaultQuery;
	private String newConnectionMoniker;
	private String newJdbcDriver;
	private String newDatabaseUrl;
	private String newUserName;
	private String newPassword;
	private String newDefaultQuery;

	// Buttons for adding and removing database connections in the Database Connections
	// Widgets
	private JButton removeButton;     
	private JButton addButton;
	private JButton closeButton;
	private JButton newButton;

		// Text fields from Database Connections window
	private JTextField currentText1;
	private JTextField currentText2;
	private JTextField currentText3;
	private JTextField currentText4;
	private JTextField currentText6;
	private JTextField newText1;
	private JTextField newText2;
	private JTextField newText3;
	private JTextField newText4;
	private JTextField newText6;
	private JPasswordField currentText5;
	private JPasswordField newText5;

	private JFrame frame;                               // Database Preferences Main Form
	private Thoth thoth;
	private List<Boolean> updateConnectionFlags = new ArrayList<Boolean>();  // List with flags for each tab indicating if current form differs from its connection
	private List<Connection> connections;
	private List<JTextField> textFieldList1 = new ArrayList<JTextField>();
	private List<JTextField> textFieldList2 = new ArrayList<JTextField>();
	private List<JTextField> textFieldList3 = new ArrayList<JTextField>();
	private List<JTextField> textFieldList4 = new ArrayList<JTextField>();
	private List<JPasswordField> textFieldList5 = new ArrayList<JPasswordField>();
	private List<JTextField> textFieldList6 = new ArrayList<JTextField>();
	private JTabbedPane tabbedPane;                                 // Tabbed pane used for displaying widgets for different databases
	private ImageIcon icon;                                         // Thoth icon
	private Properties properties;
	private ThothPanel thothPanel;

	/**
	 * lc is used directly, so adds and removes made here change it, and it is passed on to the
	 * ThothPanel.
	 */
	public ConnectionsPanel(Thoth t, List<Connection> lc, int thdi)
		{
		thoth = t;
		thothPanel = thoth.getThothPanel();
		properties = Thoth.getProperties();
		connections = lc;
		thothHiddenDatabaseIndex = thdi;

		icon = thoth.getImageIcon();

		buildPanel();
		}

	/***************************************************************************
	* Nested class WidgetFocusHandler definition
	***************************************************************************/
	private class WidgetFocusHandler implements FocusListener
		{
		/**
		 * Any field gaining focus rechecks every connection tab for changes, without showing
		 * validation dialogs.
		 */
		@Override
		public void focusGained(FocusEvent e)
			{
			System.out.printf("*** WidgetFocusHandler: currentTabbedPaneIndex = %d\n",
					currentTabbedPaneIndex);

			setAddButtonTextColor();
			}

		@Override
		public void focusLost(FocusEvent e)
			{
			}
		}

	public void setAddButtonTextColor()
		{
		// The New tab sits at index numConnections and has no flag, so it is skipped. An empty
		// flag list is skipped as well.
		if (updateConnectionFlags.size() > 0 && currentTabbedPaneIndex < numConnections)
			{
			boolean flag = checkAllCurrentSettings();
			if (flag)
				{
				System.out.printf("*** WidgetFocusHandler: Setting updateConnectionFlag = true...\n"); 
				updateConnectionFlags.set(currentTabbedPaneIndex, true);
				setAddButtonTextRed();
				}
			else
				{
				System.out.printf("*** WidgetFocusHandler: Setting updateConnectionFlag = false...\n"); 
				updateConnectionFlags.set(currentTabbedPaneIndex, false);
				setAddButtonTextBlack();
				}
			}
		}
     
	private void setAddButtonTextRed()
		{
		// Red font/foreground.
		addButton.setForeground(new Color(255,0,0));
		}
     
	private void setAddButtonTextBlack()
		{
		// Black font/foreground.
		addButton.setForeground(new Color(0,0,0));
		}
     
	/**
	* buildPanel method
	*/
	private void buildPanel()
		{
		//Create an instance of the widget focus handler
		WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

		// Put the new, add, remove, and close buttons in a panel.
		JPanel buttonPanel = new JPanel();
		GridLayout buttonPanelLayout = new GridLayout(1,4,10,10);
		buttonPanel.setLayout(buttonPanelLayout);

		// Create buttons for adding and removing database connections.
		newButton = new JButton("New Connection");
		newButton.setActionCommand("new");
		newButton.addActionListener(this);
		buttonPanel.add(newButton);

		addButton = new JButton("Update Connections");
		addButton.setActionCommand("add");
		addButton.addActionListener(this);
		buttonPanel.add(addButton);
		setAddButtonTextBlack();

		removeButton = new JButton("Remove Connection");
		removeButton.setActionCommand("remove");
		removeButton.addActionListener(this);
		buttonPanel.add(removeButton);

   	closeButton = new JButton("Close Window");
   	closeButton.setActionCommand("close");
   	closeButton.addActionListener(this);
		closeButton.setToolTipText("Save preferences to persist changes permanently.");
   	buttonPanel.add(closeButton);

		// Utilizing JTabbedPane services to create widgets
		tabbedPane = new JTabbedPane();
		ChangeHandler changeHandler = new ChangeHandler();
		tabbedPane.addChangeListener(changeHandler);

		// Create pane for each connection.
		numConnections = connections.size();
		Iterator it = connections.iterator();
		int i=0;
		while(it.hasNext())
			{
			Connection connection = (Connection) it.next();  // i-th database connection
			JTextField text1 = new JTextField(connection.getMoniker(), 50);
			text1.setToolTipText("Enter a short name for the connection (e.g., PTF).");
			text1.addFocusListener(widgetFocusHandler);

			JTextField text2 = new JTextField(connection.getJdbcDriver(), 50);
			text2.setToolTipText("Enter the JDBC Driver (e.g., org.postgresql.Driver).");  
			text2.addFocusListener(widgetFocusHandler);
			
			JTextField text3 = new JTextField(connection.getDatabaseUrl(), 50);
			text3.setToolTipText("Enter the database URL  (e.g., jdbc:postgresql://dbserver.example/survey).");
			text3.addFocusListener(widgetFocusHandler);
			
			JTextField text4 = new JTextField(connection.getUserName(), 50);
			text4.setToolTipText("If required, enter the user name for accessing the database.");
			text4.addFocusListener(widgetFocusHandler);

			JPasswordField text5 = new JPasswordField(connection.getPassword(), 50);
			text5.setToolTipText("If required, enter password (and make sure to chmod 600 ~/.Thoth/thoth.run.properties).");
			text5.addFocusListener(widgetFocusHandler);
			
			JTextField text6 = new JTextField(connection.getDefaultQuery(), 50);
			text6.setToolTipText("Enter a small database query to use for testing the database connection.");
			text6.addFocusListener(widgetFocusHandler);

			JPanel formPanel = buildForm(text1, text2, text3, text4, text5, text6);
			tabbedPane.add(connection.getMoniker(), formPanel);

			// The flags and the six text field lists hold one entry per connection tab in tab
			// order, so tab index i reads entry i in each list.
			updateConnectionFlags.add(Boolean.valueOf(false));
			textFieldList1.add(text1);
			textFieldList2.add(text2);
			textFieldList3.add(text3);
			textFieldList4.add(text4);
			textFieldList5.add(text5);
			textFieldList6.add(text6);

			// Make the text fields for the last connection non-editable since that
			// page represents Thoth's own database access
			i++;
			// i counts from 1 here, so the check is true only for the last connection, which is
			// Thoth's own and is shown read-only.
			if (i == numConnections)
				{
				text1.setEditable(false);
				text2.setEditable(false);
				text3.setEditable(false);
				text4.setEditable(false);
				text5.setEditable(false);
				text6.setEditable(false);
				}
			}
		// At MAXNUMCONNECTIONS no New tab is built, so the tab count equals numConnections.
		if (numConnections<MAXNUMCONNECTIONS && !thereIsNew)
			{
			buildNewForm();
			thereIsNew = true;
			}

		// Set up the overall GridBag layout for the panel.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);
 
		c.ipadx = 5;
		c.ipady = 5;
		c.insets = new Insets(10,10,10,10);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.gridheight = 6;
		// Against the button row's weights of 1.0, these weights give the tabbed pane nearly all
		// extra space when the window grows.
		c.weightx = 1000;
		c.weighty = 1000;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(tabbedPane, c);
		add(tabbedPane);

		// Put the button panel below the tabbed pane.
		c.ipadx = 5;
		c.ipady = 5;
		c.insets = new Insets(10,10,10,10);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(buttonPanel, c);
		add(buttonPanel);

		// Enable the add button, but disable the remove button if there
		// is no more than one database connection.
		addButton.setEnabled(true);
		if (numConnections>1)
			{
			removeButton.setEnabled(true);
			}
		else
			{
			removeButton.setEnabled(false);
			}

		// Create the frame that will hold the panel.
		frame = new JFrame("Database Connections");
		constructed = true;

		System.out.printf("ConnectionsPanel constructed...\n"); 
		}

	/**
	* buildNewForm method
	*/
	private void buildNewForm()
		{
		// For reacting to change in focus
		WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

		// Set up widgets associated with the text fields.
		newText1 = new JTextField("", 50);
		newText1.setToolTipText("Enter a short name for the connection (e.g., PTF).");
		newText1.addFocusListener(widgetFocusHandler);
		
		newText2 = new JTextField("", 50);
		newText2.setToolTipText("Enter the JDBC Driver (e.g., org.postgresql.Driver).");
		newText2.addFocusListener(widgetFocusHandler);
			
		newText3 = new JTextField("", 50);
		newText3.setToolTipText("Enter the database URL  (e.g., jdbc:postgresql://dbserver.example/survey).");
		newText3.addFocusListener(widgetFocusHandler);
		
		newText4 = new JTextField("", 50);
		newText4.setToolTipText("Enter the user name for accessing the database.");
		newText4.addFocusListener(widgetFocusHandler);
			
		newText5 = new JPasswordField("", 50);
		newText5.setToolTipText("Enter the password for accessing the database (this will be hidden).");
		newText5.addFocusListener(widgetFocusHandler);
			
		newText6 = new JTextField("", 50);
		newText6.setToolTipText("Enter a small database query to use for testing the database connection.");
		newText6.addFocusListener(widgetFocusHandler);
			
		JPanel formPanel = buildForm(newText1, newText2, newText3, newText4, newText5, newText6);
		tabbedPane.add("New", formPanel);  // Label chosen for title of tab
		}

	/**
	* setCurrentConnectionMoniker method for getting current connection moniker
	*/
	private void setCurrentConnectionMoniker()
		{
		// Values are trimmed before being stored or compared with the stored connection, so
		// leading or trailing spaces never count as a change.
		String s = currentText1.getText().trim();
		currentConnectionMoniker = s;
		}

	/**
	* setCurrentJdbcDriver method for getting current JDBC driver
	*/
	private void setCurrentJdbcDriver()
		{
		String s = currentText2.getText().trim();
		currentJdbcDriver = s;
		}

	/**
	* setCurrentDatabaseUrl method for getting current database URL
	*/
	private void setCurrentDatabaseUrl()
		{
		String s = currentText3.getText().trim();
		currentDatabaseUrl = s;
		}

	/**
	* setCurrentUserName method for getting current user name
	*/
	private void setCurrentUserName()
		{
		String s = currentText4.getText().trim();
		currentUserName = s;
		}

	/**
	* setCurrentPassword method for getting current password
	*/
	private void setCurrentPassword()
		{
		String s = currentText5.getText().trim();
		currentPassword = s;
		}

	/**
	* setCurrentDefaultQuery method for getting current default query
	*/
	private void setCurrentDefaultQuery()
		{
		String s = currentText6.getText().trim();
		currentDefaultQuery = s;
		}

	/**
	* setNewConnectionMoniker method for getting new connection moniker
	*/
	private void setNewConnectionMoniker()
		{
		String s = newText1.getText().trim();
		newConnectionMoniker = s;
		}

	/**
	* setNewJdbcDriver method for getting new JDBC driver
	*/
	private void setNewJdbcDriver()
		{
		String s = newText2.getText().trim();
		newJdbcDriver = s;
		}

	/**
	* setNewDatabaseUrl method for getting new database URL
	*/
	private void setNewDatabaseUrl()
		{
		String s = newText3.getText().trim();
		newDatabaseUrl = s;
		}

	/**
	* setNewUserName method for getting new user name
	*/
	private void setNewUserName()
		{
		String s = newText4.getText().trim();
		newUserName = s;
		}

	/**
	* setNewPassword method for getting new password
	*/
	private void setNewPassword()
		{
		String s = newText5.getText().trim();
		newPassword = s;
		}

	/**
	* setNewDefaultQuery method for getting new default query
	*/
	private void setNewDefaultQuery()
		{
		String s = newText6.getText().trim();
		newDefaultQuery = s;
		}

	/***************************************************************************
	 * Method definition for buildForm
	 * - - - - - - - - - - - - - - - - - - - - - -
	 * Builds the form panel with database connection specific information.
	 *
	 * Parameters:
	 *   - database connection specific information
	 *
	 * Returns:
	 *    - formPanel panel with form for database connection specific info
	 **************************************************************************/
	private JPanel buildForm(JTextField text1, JTextField text2, JTextField text3, JTextField text4,
			JPasswordField text5, JTextField text6)
		{
		// Put labels next to all the text fields: 
		JLabel label1 = new JLabel("Connection moniker:");
		JLabel label2 = new JLabel("JDBC Driver: ");
		JLabel label3 = new JLabel("Database URL: ");
		JLabel label4 = new JLabel("Database user name: ");
		JLabel label5 = new JLabel("Database password: ");
		JLabel label6 = new JLabel("Default database query: ");

		// Set up the overall GridBag layout for the panel.
		JPanel formPanel = new JPanel();
		GridBagLayout innerGridbag = new GridBagLayout();
		GridBagConstraints d = new GridBagConstraints();
		formPanel.setLayout(innerGridbag);

		//  Add the text field labels
		d.ipadx = 5;
		d.ipady = 5;
		d.insets = new Insets(10,10,10,10);
		d.fill = GridBagConstraints.NONE;
		d.gridx = 0;
		d.gridy = 0;
		d.gridwidth = 1;
		d.gridheight = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(label1, d);
		formPanel.add(label1);

		d.fill = GridBagConstraints.NONE;
		d.gridx = 0;
		d.gridy = 1;
		d.gridwidth = 1;
		d.gridheight = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(label2, d);
		formPanel.add(label2);

		d.fill = GridBagConstraints.NONE;
		d.gridx = 0;
		d.gridy = 2;
		d.gridwidth = 1;
		d.gridheight = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(label3, d);
		formPanel.add(label3);

		d.fill = GridBagConstraints.NONE;
		d.gridx = 0;
		d.gridy = 3;
		d.gridwidth = 1;
		d.gridheight = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(label4, d);
		formPanel.add(label4);

		d.fill = GridBagConstraints.NONE;
		d.gridx = 0;
		d.gridy = 4;
		d.gridwidth = 1;
		d.gridheight = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(label5, d);
		formPanel.add(label5);

		d.fill = GridBagConstraints.NONE;
		d.gridx = 0;
		d.gridy = 5;
		d.gridwidth = 1;
		d.gridheight = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(label6, d);
		formPanel.add(label6);

		// Put the corresponding text fields in the panel.
		d.ipadx = 5;
		d.ipady = 5;
		d.insets = new Insets(10,10,10,10);
		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 0;
		d.gridwidth = 3;
		d.gridheight = 1;
		// The label column weight is 1.0 against 100 here, so the text fields take almost all
		// extra width.
		d.weightx = 100;
		d.weighty = 1;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(text1, d);
		formPanel.add(text1);

		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 1;
		d.gridwidth = 3;
		d.gridheight = 1;
		d.weightx = 100;
		d.weighty = 1;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(text2, d);
		formPanel.add(text2);

		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 2;
		d.gridwidth = 3;
		d.gridheight = 1;
		d.weightx = 100;
		d.weighty = 1;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(text3, d);
		formPanel.add(text3);

		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 3;
		d.gridwidth = 3;
		d.gridheight = 1;
		d.weightx = 100;
		d.weighty = 1;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(text4, d);
		formPanel.add(text4);

		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 4;
		d.gridwidth = 3;
		d.gridheight = 1;
		d.weightx = 100;
		d.weighty = 1;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(text5, d);
		formPanel.add(text5);

		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 5;
		d.gridwidth = 3;
		d.gridheight = 1;
		d.weightx = 100;
		d.weighty = 1;
		d.anchor = GridBagConstraints.CENTER;
		innerGridbag.setConstraints(text6, d);
		formPanel.add(text6);
		return formPanel;
		}

	/**
	 * Method definition for actionPerformed
	 * - - - - - - - - - - - - - - - - - - - - - -
	 * Defines actions performed by the various widgets in the Database Connection
	 * frame.
	 * 
	 * Parameters:
	 *   - actionEvent
	 * 
	 * Other actions:
	 *   - error messages may be produced when options aren't valid
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
		{
		if (evt.getActionCommand().equals("add"))
			{
			System.out.printf("--add-->Selected tab, numConnections = %d, %d\n", currentTabbedPaneIndex,
					numConnections);
			
			// Any tab other than the New tab (index numConnections) updates existing connections;
			// the New tab adds one. With no connections, adding is the only path.
			if (numConnections>0 && currentTabbedPaneIndex != numConnections)
				{
				// Update the properties associated with the existing database connections.
				System.out.printf("Calling updateAllCurrentSettings...\n"); 
				if (updateAllCurrentSettings())
					{
					updateConnectionFlags.set(currentTabbedPaneIndex, false);
					setAddButtonTextBlack();
					}
				}
			else
				{
				// Add the database connection entered in the new form.
				// Check that the maximum number of connections has not been exceeded
				boolean okay = false;
				// The MAXNUMCONNECTIONS cap applies only to adding; updating existing connections
				// is not limited.
				if (numConnections<MAXNUMCONNECTIONS)
					{
					okay = parseNewForm();
					if (okay)
						{
						addConnection();
						setAddButtonTextBlack();
						int index = tabbedPane.getSelectedIndex();
						// The tab that held the New form becomes the tab of the added connection.
						// addConnection put the connection just before Thoth's own, so the tab
						// and its fields go to that same index of the pane and per-tab lists.
						int connectionIndex = thothHiddenDatabaseIndex-1;
						java.awt.Component form = tabbedPane.getComponentAt(index);
						tabbedPane.removeTabAt(index);
						tabbedPane.insertTab(newConnectionMoniker, null, form, null, connectionIndex);
						tabbedPane.setSelectedIndex(connectionIndex);
						addButton.setText("Update Connections");
						newButton.setText("New Connection");
						removeButton.setEnabled(true);
						thereIsNew = false;
       				updateConnectionFlags.add(connectionIndex, Boolean.valueOf(false));
       				textFieldList1.add(connectionIndex, newText1);
       				textFieldList2.add(connectionIndex, newText2);
       				textFieldList3.add(connectionIndex, newText3);
       				textFieldList4.add(connectionIndex, newText4);
       				textFieldList5.add(connectionIndex, newText5);
       				textFieldList6.add(connectionIndex, newText6);
						}
					}

				System.out.printf("thereIsNew, numConnections = %b, %d\n",thereIsNew,numConnections); 
				// A fresh New form is built only after a successful add and while room remains, so
				// at most one New tab exists at a time.
				if (numConnections<MAXNUMCONNECTIONS && !thereIsNew && okay)
					{
					// Just added connection and new form is still on display -- if enough room,
					// build a new form so that other database connections can be added.
					buildNewForm();
					thereIsNew = true;
					}
				else
					{
					thereIsNew = false;
					}
				}
			}
		else if (evt.getActionCommand().equals("remove"))
			{
			// Make sure there are enough database connections to remove one.
			if (numConnections > 1) 
				{
				// Capture the current index.
				int index = tabbedPane.getSelectedIndex();

				// Do some actions.
				removeActions(index);
				tabbedPane.removeTabAt(index);
				// numConnections has already been decremented, so this selects the last connection
				// tab. Both buttons are disabled after the selection so the change handler's
				// settings do not override them.
				tabbedPane.setSelectedIndex(numConnections-1);
				addButton.setEnabled(false);
				removeButton.setEnabled(false);
				}
			if (numConnections==1)
				{
				removeButton.setEnabled(false);
				}
			}

		// Close the database connection window. 
		else if (evt.getActionCommand().equals("close")) 
			{
			frame.setVisible(false);
			frame.dispose();
			}
		else if (evt.getActionCommand().equals("new")) 
			{
			// Index numConnections is the New tab, which is not built once MAXNUMCONNECTIONS is
			// reached. Without that tab there is no New form to clear, so nothing is done.
			if (tabbedPane.getTabCount() <= numConnections) return;
			tabbedPane.setSelectedIndex(numConnections);
			newText1.setText("");
			newText2.setText("");
			newText3.setText("");
			newText4.setText("");
			newText5.setText("");
			newText6.setText("");
			newButton.setText("Clear Form");
			}
		}

	/**
	 * updateAllCurrentSettings method
	 */
	private boolean updateAllCurrentSettings()
		{
		// The last connection is skipped, so Thoth's own entry is never rewritten from its
		// read-only form. The current tab is handled after the loop so the current* fields end up
		// holding its values, and only its validation result is returned.
		for (int i = 0; i < numConnections-1; i++)
			{
			if (i!=currentTabbedPaneIndex)
				{
				if (parseCurrentForm(i))
					{
					System.out.printf("Calling updateConnection for i = %d\n", i);
					updateConnection(i);
					}
				}
			}
		boolean okay = parseCurrentForm(currentTabbedPaneIndex);
		System.out.printf("Calling updateConnection for i = %d\n", currentTabbedPaneIndex);
		if (okay) updateConnection(currentTabbedPaneIndex);

		return okay;
		}
	
	/**
	 * parseCurrentForm method
	 */
	private boolean parseCurrentForm(int tabbedPaneIndex)
		{
		// Fills the shared current* fields from the tab at this index. checkConnection and
		// updateConnection read those fields, so this must run first for the same index. The index
		// must be below the size of the text field lists.
		loadCurrentForm(tabbedPaneIndex);


		// Each empty required field shows its own error dialog, so a caller that parses several
		// tabs can show several dialogs in a row. User name and password may be empty.
		boolean okay = true;
		if (currentText1.getText().equals(""))
			{
			System.out.printf("Connection moniker is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a moniker for the connection.",
					"Empty Connection Moniker", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		if (currentText2.getText().equals(""))
			{
			System.out.printf("JDBC driver is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a JDBC driver for the connection.",
					"Empty JDBC Driver", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		if (currentText3.getText().equals(""))
			{
			System.out.printf("Database URL is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a database URL for the connection.",
					"Empty Database URL", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		if (currentText6.getText().equals(""))
			{
			System.out.printf("Database default query is empty!\n");
			JOptionPane.showMessageDialog(this,
					"Please specify a database default query for the connection.",
					"Empty Database Default Query", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		return okay;
		}
	
	/**
	 * updateConnection method
	 */
	private void updateConnection(int tabbedPaneIndex)
		{
		Connection connection = connections.get(tabbedPaneIndex);
		connection.setMoniker(currentConnectionMoniker);
		connection.setJdbcDriver(currentJdbcDriver);
		connection.setDatabaseUrl(currentDatabaseUrl);
		connection.setUserName(currentUserName);
		connection.setPassword(currentPassword);
		connection.setDefaultQuery(currentDefaultQuery);
		
		// Update Thoth preferences
		int count = tabbedPaneIndex+1;
		properties.setProperty("connectionMoniker" + count, currentConnectionMoniker);
		properties.setProperty("jdbcDriver" + count, currentJdbcDriver);
		properties.setProperty("databaseUrl" + count, currentDatabaseUrl);
		properties.setProperty("userName" + count, currentUserName);
		properties.setProperty("password" + count, currentPassword);
		properties.setProperty("defaultQuery" + count, currentDefaultQuery);

		}

	// Check to see if current connection form differs from database connection at
	// given index
	private boolean checkConnection(int tabbedPaneIndex)
		{
		boolean changeFlag = false;

		// Compares against the current* fields, so parseCurrentForm must have run for this index
		// first. A null stored value throws NullPointerException.
		Connection connection = connections.get(tabbedPaneIndex);
		String storedConnectionMoniker = connection.getMoniker();
		String storedJdbcDriver = connection.getJdbcDriver();
		String storedDatabaseUrl = connection.getDatabaseUrl();
		String storedUserName = connection.getUserName();
		String storedPassword = connection.getPassword();
		String storedDefaultQuery = connection.getDefaultQuery();

		if (!storedConnectionMoniker.equals(currentConnectionMoniker)) changeFlag = true;
		if (!storedJdbcDriver.equals(currentJdbcDriver)) changeFlag = true;
		if (!storedDatabaseUrl.equals(currentDatabaseUrl)) changeFlag = true;
		if (!storedUserName.equals(currentUserName)) changeFlag = true;
		if (!storedPassword.equals(currentPassword)) changeFlag = true;
		if (!storedDefaultQuery.equals(currentDefaultQuery)) changeFlag = true;

		return changeFlag;
		}
	
	// Check to see if any form in the tabbed pane differs from its
	// database connection
	private boolean checkAllCurrentSettings()
		{
		boolean changeFlag = false;

		// Record any differences between the other forms and their connections
		for (int i = 0; i < numConnections; i++)
			{
			if (i!=currentTabbedPaneIndex)
				{
				loadCurrentForm(i);
				System.out.printf("Calling checkConnection for i = %d\n", i);
				boolean flag = checkConnection(i);
				if (flag) changeFlag = true;
				}
			}

		// Record any difference between current form and connection associated with current tabbed pane
		loadCurrentForm(currentTabbedPaneIndex);
		System.out.printf("Calling checkConnection for i = %d\n", currentTabbedPaneIndex);
		boolean currentFlag = checkConnection(currentTabbedPaneIndex);
		if (currentFlag) changeFlag = true;

		return changeFlag;
		}
	
	// Fills the current* fields from the tab at this index without validating them.
	private void loadCurrentForm(int tabbedPaneIndex)
		{
		currentText1 = textFieldList1.get(tabbedPaneIndex);
		currentText2 = textFieldList2.get(tabbedPaneIndex);
		currentText3 = textFieldList3.get(tabbedPaneIndex);
		currentText4 = textFieldList4.get(tabbedPaneIndex);
		currentText5 = textFieldList5.get(tabbedPaneIndex);
		currentText6 = textFieldList6.get(tabbedPaneIndex);
		setCurrentConnectionMoniker();
		setCurrentJdbcDriver();
		setCurrentDatabaseUrl();
		setCurrentUserName();
		setCurrentPassword();
		setCurrentDefaultQuery();
		}

	/**
	 * parseNewForm method
	 */
	private boolean parseNewForm()
		{
		setNewConnectionMoniker();
		setNewJdbcDriver();
		setNewDatabaseUrl();
		setNewUserName();
		setNewPassword();
		setNewDefaultQuery();
		
		boolean okay = true;
		// Every check runs and each failing one shows its own dialog, so several dialogs can
		// appear for one click. Values are trimmed, so input of only spaces counts as empty.
		if (newConnectionMoniker.equals(""))
			{
			System.out.printf("newConnectionMoniker is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a connection moniker.",
					"Empty Connection Moniker", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}

		// Make sure user didn't choose reserved moniker
		if (newConnectionMoniker.equals("Thoth"))
			{
			System.out.printf("newConnectionMoniker is cannot be Thoth!\n");
			JOptionPane.showMessageDialog(this, "Please specify a connection moniker other than \"Thoth\".",
					"Connection Moniker Reserved", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}

		// Make sure user didn't use same name twice as a moniker
		for (int i = 0; i < numConnections-1; i++)
			{
			Connection connection = connections.get(i);
			String connectionMoniker = connection.getMoniker();
			if (newConnectionMoniker.equals(connectionMoniker))
				{
				System.out.printf("newConnectionMoniker is already being used!\n");
				JOptionPane.showMessageDialog(this,
						"Please specify a connection moniker that is not already being used.",
						"Redundant Connection Moniker", JOptionPane.ERROR_MESSAGE, icon);
				okay = false;
				break;
				}
			}

		if (newJdbcDriver.equals(""))
			{
			System.out.printf("newJdbcDriver is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a JDBC driver.",
					"Empty JDBC driver", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		if (newDatabaseUrl.equals(""))
			{
			System.out.printf("newDatabaseUrl is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a database URL.",
					"Empty database URL", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		if (newDefaultQuery.equals(""))
			{
			System.out.printf("newDefaultQuery is empty!\n");
			JOptionPane.showMessageDialog(this, "Please specify a default query.",
					"Empty Default Query", JOptionPane.ERROR_MESSAGE, icon);
			okay = false;
			}
		else
			{
			System.out.printf("newDefaultQuery = %s\n",newDefaultQuery);
			}
		return okay;
		}

	/**
	 * addConnection method
	 */
	private void addConnection()
		{
		Connection connection = new Connection(newConnectionMoniker, newJdbcDriver,
				newDatabaseUrl, newUserName, newPassword, newDefaultQuery);
		// The new connection goes just before the last entry, so Thoth's own connection stays
		// last. An empty list gives index -1, and add then throws IndexOutOfBoundsException.
		int index = connections.size()-1;
		connections.add(index,connection);
		thothPanel.setConnections(connections);
		numConnections++;
		// Inserting ahead of Thoth's entry shifts it down one place, so its index moves with it
		// and the panel is given the new value.
		thothHiddenDatabaseIndex++;
		thothPanel.setThothHiddenDatabaseIndex(thothHiddenDatabaseIndex);
		
		// Update Thoth preferences.
		properties.setProperty("connectionMoniker" + (numConnections-1), newConnectionMoniker);
		properties.setProperty("jdbcDriver" + (numConnections-1), newJdbcDriver);
		properties.setProperty("databaseUrl" + (numConnections-1), newDatabaseUrl);
		properties.setProperty("userName" + (numConnections-1), newUserName);
		properties.setProperty("password" + (numConnections-1), newPassword);
		properties.setProperty("defaultQuery" + (numConnections-1), newDefaultQuery);
		}

	/**
	 * Method definition for removeActions
	 * - - - - - - - - - - - - - - - - - - - - - -
	 * Method for performing the actions required when a database connection
	 * is removed.
	 */
	private void removeActions(int tabbedPaneIndex)
		{
		// Remove the unwanted database connection from Thoth's properties
		System.out.printf("Removing connection with index = %d\n", tabbedPaneIndex);
		connections.remove(tabbedPaneIndex);
		updateConnectionFlags.remove(tabbedPaneIndex);
		textFieldList1.remove(tabbedPaneIndex);
		textFieldList2.remove(tabbedPaneIndex);
		textFieldList3.remove(tabbedPaneIndex);
		textFieldList4.remove(tabbedPaneIndex);
		textFieldList5.remove(tabbedPaneIndex);
		textFieldList6.remove(tabbedPaneIndex);
		thothPanel.setConnections(connections);
		numConnections--;
		// Thoth's index is decremented on every removal, which keeps it right only while the
		// removed entry lies before Thoth's.
		thothHiddenDatabaseIndex--;
		thothPanel.setThothHiddenDatabaseIndex(thothHiddenDatabaseIndex);
		// Entries after the removed one move down one number: each surviving index i is written
		// under key i+1. The last entry, Thoth's own, is never written under a number, so the loop
		// stops below numConnections-1.
		for (int i = tabbedPaneIndex; i < numConnections-1; i++)
			{
			Connection connection = connections.get(i);
			String connectionMoniker = connection.getMoniker();
			String jdbcDriver = connection.getJdbcDriver();
			String databaseUrl = connection.getDatabaseUrl();
			String userName = connection.getUserName();
			String password = connection.getPassword();
			String defaultQuery = connection.getDefaultQuery();

			// Rewrite connection moniker, JDBC driver, database URL, user name, password, and default query
			int count = i+1;
			properties.setProperty("connectionMoniker" + count, connectionMoniker);
			properties.setProperty("jdbcDriver" + count, jdbcDriver);
			properties.setProperty("databaseUrl" + count, databaseUrl);
			properties.setProperty("userName" + count, userName);
			properties.setProperty("password" + count, password);
			properties.setProperty("defaultQuery" + count, defaultQuery);
			}

		// Remove the last database
		int count = numConnections+1-1;
		properties.remove("connectionMoniker" + count);
		properties.remove("jdbcDriver" + count);
		properties.remove("databaseUrl" + count);
		properties.remove("userName" + count);
		properties.remove("password" + count);
		properties.remove("defaultQuery" + count);
		}

	/***************************************************************************
	 * Method definition for CreateAndShowGUI
	 * - - - - - - - - - - - - - - - - - - - - - -
	 * Creates and displays GUI for adding new database connections.
	 */
	public void createAndShowGUI()
		{
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setOpaque(true);
		frame.setContentPane(this);
		// pack lays out the components, then setSize fixes the window at 800 by 400.
		frame.pack();
		frame.setSize(800,400);

		// Set Position of frame
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100,(int)pointOfMainGUI.getY() + 100);
		frame.setLocation(pointOfFrame);

		frame.setVisible(true);
		// Enter closes the window. With focus on the Close button, no text field has focus yet, so
		// the focus check does not run until the user enters a field.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocusInWindow();
		}

	public JFrame getFrame()
		{
		return frame;
		}

	/*
	 * This class is used to capture events when user clicks on a different tab.
  	 * Call the method when the state of the JTabbedPane changes.
	 */
	private class ChangeHandler implements ChangeListener
		{
		@Override
		public void stateChanged(ChangeEvent e)
			{
			// Determine the active tab.
			JTabbedPane source = (JTabbedPane)e.getSource();
			currentTabbedPaneIndex = source.getSelectedIndex();
			System.out.printf("Selected tab, numConnections, thothHiddenDatabaseIndex = %d, %d, %d\n",
					currentTabbedPaneIndex,numConnections,thothHiddenDatabaseIndex);

			// Adding tabs in buildPanel fires this handler. The index is still recorded, but
			// button states are left to buildPanel until it finishes.
			if (!constructed) return;
			// Index numConnections is the New tab: it adds rather than updates, and has nothing to
			// remove.
			if (currentTabbedPaneIndex == numConnections)
				{
				System.out.printf("Enable add and disable del...\n");
				removeButton.setEnabled(false);
				addButton.setEnabled(true);
				addButton.setText("Add Connection");
				setAddButtonTextBlack();
				newButton.setText("Clear Form");
				}
			else
				{
				System.out.printf("Enable del...\n");
				addButton.setText("Update Connections");
				newButton.setText("New Connection");
				if (numConnections>1)
					{
					removeButton.setEnabled(true);
					addButton.setEnabled(true);
					}
				// Thoth's own connection tab can be neither updated nor removed.
				if (currentTabbedPaneIndex == thothHiddenDatabaseIndex)
					{
					removeButton.setEnabled(false);
					addButton.setEnabled(false);
					}
				}
			}
		}
	}
