/*
 * Builds the Preferences window and routes each button's action command to a choice sub-panel, the
 * preference list, a save or closing the window. The constructor makes the buttons and a single
 * frame, createAndShowGUI places that frame beside the main Thoth panel and shows it, and "close"
 * disposes of it. Each sub-panel gets this panel and a starting selection index read from Thoth's
 * properties or the prefilter flag. The prefilter button's color follows the flag only as of the
 * last call to setSqlPrefilterButtonColor.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The Preferences window: buttons that open the scientific-notation, celestial-coordinates and
 * SQL-prefilter choices and the list of all preferences, and one that saves the preferences to
 * the run-properties file. The SQL-prefilter button is green while prefiltering is on and red
 * while it is off.
 */
public class PreferencesPanel extends JPanel implements ActionListener {
    private Thoth thoth;
    private ThothPanel thothPanel;
    private Properties properties;
    private JFrame frame;
    private JButton sqlPrefilterButton;
    private JButton closeButton;

    public PreferencesPanel(Thoth t) {
        thoth = t;
        thothPanel = thoth.getThothPanel();
        properties = Thoth.getProperties();

        // Six rows, one per button; a seventh button would push GridLayout into a second column
        // unless the row count grows.
        setLayout(new GridLayout(6, 1, 10, 10));
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Thoth Preferences"),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        add(makeButton("Scientific Notation", "scientificNotation",
                "Use scientific notation for the numbers of the FITS-image viewer, or not."));
        add(makeButton("Celestial-Coordinates Units", "celestialCoordinates",
                "Show celestial coordinates as sexagesimal or decimal degrees."));
        sqlPrefilterButton = makeButton("SQL Prefiltering", "sqlPrefilter", "Turn SQL prefiltering off or on.");
        // Must run after sqlPrefilterButton is assigned, or it throws NullPointerException.
        setSqlPrefilterButtonColor();
        add(sqlPrefilterButton);
        add(makeButton("List Preferences", "list", "Show every preference."));
        add(makeButton("Save Preferences", "save", "Save the preferences in ~/.Thoth/thoth.run.properties."));
        closeButton = makeButton("Close Window", "close", "Close this window.");
        add(closeButton);

        // Made once here, so createAndShowGUI shows this same frame each time.
        frame = new JFrame("Preferences");
    }

    private JButton makeButton(String label, String command, String toolTip) {
        JButton button = new JButton(label);
        button.setActionCommand(command);
        button.setToolTipText(toolTip);
        button.addActionListener(this);
        return button;
    }

    /**
     * Green while SQL prefiltering is on, red while it is off.
     */
    public void setSqlPrefilterButtonColor() {
        if (Thoth.getSqlPrefilterFlag()) {
            sqlPrefilterButton.setForeground(new Color(0, 150, 0)); // green
        } else {
            sqlPrefilterButton.setForeground(new Color(200, 0, 0)); // red
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals("scientificNotation")) {
            // Only the exact text "1" selects index 1; a missing key or "0" gives 0.
            int selectedIndex = "1".equals(properties.getProperty("scientificNotationFlag")) ? 1 : 0;
            new ScientificNotationUsagePanel(this, thoth, selectedIndex).createAndShowGUI();
        } else if (command.equals("celestialCoordinates")) {
            // Only "decimal" selects index 1; a missing key, or any other value such as
            // "sexagesimal", gives 0.
            int selectedIndex = "decimal".equals(properties.getProperty("skyCoordinatesUnits")) ? 1 : 0;
            new CelestialCoordinatesUnitsPanel(this, thoth, selectedIndex).createAndShowGUI();
        } else if (command.equals("sqlPrefilter")) {
            // Index 1 when prefiltering is on, 0 when it is off.
            int selectedIndex = Thoth.getSqlPrefilterFlag() ? 1 : 0;
            new SqlPrefilterControlPanel(this, thoth, selectedIndex).createAndShowGUI();
        } else if (command.equals("list")) {
            new PreferencesList(thoth.getFrame(), properties, thoth.getImageIcon()).createAndShowGUI();
        } else if (command.equals("save")) {
            thoth.savePreferences();
        } else if (command.equals("close")) {
            frame.dispose();
        }
    }

    public void createAndShowGUI() {
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        // Overrides the packed size with a fixed 350 x 400.
        frame.setSize(350, 400);
        // Throws IllegalComponentStateException if the main panel is not showing; the window opens
        // 100 pixels right of and below its corner.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        frame.setLocation(new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100));
        frame.setVisible(true);
        // Enter triggers Close.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocusInWindow();
    }
}
