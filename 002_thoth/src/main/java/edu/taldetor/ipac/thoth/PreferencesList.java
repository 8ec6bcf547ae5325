package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

//  PreferencesList displays the current Thoth Preferences by reading the properties set for Thoth.

public class PreferencesList extends JPanel implements ActionListener
{

//  Instance variables.
private JPanel panel;
private JLabel label;
private JButton closeButton;
private JFrame frame, thothFrame;
private Properties properties;
private JOptionPane helpDialog;
private ImageIcon icon;
private JScrollPane jScrollPane;

//  PreferencesList constructor -- creates a panel with one row per property.
public PreferencesList(JFrame tf, Properties p, ImageIcon icn)
{
    thothFrame = tf;
    properties = p;
    icon = icn;

    //  The properties.keySet isn't sorted, which makes it hard to find the property you want.
    //  Therefore, sort the property keys before printing them out.
    Set<Object> keys = properties.keySet();
    // The TreeSet needs mutually comparable keys; the String cast below also needs every key to be
    // a String.
    TreeSet<Object> sortedKeys = new TreeSet<>(keys);

    //  Create a string for displaying each key/property pair. The array is sized to hold
    //  all the properties
    int n=0;
    // Holds one entry per property key.
    String[] s = new String[sortedKeys.size()];
    Iterator<Object> it = sortedKeys.iterator();
    while (it.hasNext())
    {
        String key = (String) it.next();
        s[n++] = String.format(" %s = %s\n", key, properties.getProperty(key));
    }

    boolean onEventDispatchThread = SwingUtilities.isEventDispatchThread();
    System.out.printf("onEventDispatchThread = %b\n", onEventDispatchThread);

    panel = new JPanel();
    // With no properties n is 0, which GridLayout accepts because the column count is 1.
    GridLayout panelLayout = new GridLayout(n,1,2,2);
    panel.setLayout(panelLayout);
    for (int i=0; i<n; i++)
    {
        label = new JLabel(s[i]);
        panel.add(label);
    }

    // Now display the Thoth icon and put the "Close Window" button "under" the list of properties.
    label = new JLabel(icon);
    closeButton = new JButton("Close Window");
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);

    //  Use a scrollpane to show the property panel. A GridBagLayout for the PreferencesList
    //  panel will make sure that the "Close Window" button is always visible.
    jScrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    //  GridBagLayout
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);

    // Add the icon at the top
    c.ipadx = 0;
    c.ipady = 0;
    c.insets = new Insets(10,10,10,10);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(label, c);
    add(label);

    // Put the panel underneath
    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(10,10,10,10);
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    // The scroll pane spans rows 1 to 10, so the button goes in row 11.
    c.gridheight = 10;
    c.weightx = 1.0;
    // The large weight gives the scroll pane nearly all extra height, keeping the button at the
    // bottom.
    c.weighty = 10000.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(jScrollPane, c);
    add(jScrollPane);

    // The Close Window button is now at the bottom of the PreferencesList panel
    c.ipadx = 0;
    c.ipady = 0;
    c.insets = new Insets(10,10,10,10);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 11;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(closeButton, c);
    add(closeButton);

    // Created here so getFrame is non-null before the window is shown.
    frame = new JFrame("Preferences List");
}

public JFrame getFrame()
{
    return frame;
}

//  createAndShowGUI displays the preferences list window.
public void createAndShowGUI()
{
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setOpaque(true);                            //  content panes must be opaque
    frame.setContentPane(this);
    frame.pack();
    // Overrides the packed size.
    frame.setSize(800,700);

    //  Put the preferences list window near the Thoth GUI.
    Point pointOfFrame = null;
    try
    {
        // Throws IllegalComponentStateException when the main window is not on screen.
        Point pointOfMainGUI = thothFrame.getLocationOnScreen();
        pointOfFrame = new Point( (int) pointOfMainGUI.getX()+100,
                                  (int) pointOfMainGUI.getY()+100);
    }
    catch (IllegalComponentStateException icse)
    {
        //  The main window may not be visible. Put the preferences list near the stored main GUI position.
        int mainGUIx = (int)Double.valueOf(properties.getProperty("mainGUIx")).doubleValue();
        int mainGUIy = (int)Double.valueOf(properties.getProperty("mainGUIy")).doubleValue();
        pointOfFrame = new Point( mainGUIx+100, mainGUIy+100);
    }
    frame.setLocation(pointOfFrame);
    frame.setVisible(true);

    //  Want only one button, which can be hit using the Enter key
    frame.getRootPane().setDefaultButton(closeButton);
    closeButton.requestFocus();
}

//  actionPerformed is invoked by the JButton or the Enter key
public void actionPerformed(ActionEvent evt)
{
    if (evt.getActionCommand().equals("close"))
    {
        frame.dispose();
    }
}

}
