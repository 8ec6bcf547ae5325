package edu.taldetor.ipac.thoth;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Main class of Thoth. It loads the run properties from ~/.Thoth/thoth.run.properties (written
 * with defaults on the first start), builds the list of database connections with Thoth's hidden
 * SQLite connection last, and shows the main window (ThothPanel) in a frame whose menu reaches
 * what the panel has no button for.
 */
public class Thoth implements ActionListener {
    private static final String VERSION = "1.0";
    private static final String PROPERTIES_FILE_NAME = "thoth.run.properties";

    // property keys that only Thoth reads
    private static final String ADD_ROW_NUMBER_COLUMN_KEY = "addRowNumberColumnFlag";
    private static final String SQL_PREFILTER_KEY = "sqlPrefilterFlag";
    private static final String SCRATCH_DATABASE_NAME_KEY = "scratchDatabaseName";

    /**
     * The run properties, shared by every part of Thoth through getProperties.
     */
    private static Properties properties;

    private String slash;
    private String hiddenDir;  // ~/.Thoth
    private String propertiesFile;
    private JFrame frame;
    private ThothPanel thothPanel;  // null while ThothPanel is being built
    private ImageIcon icon;
    private List<Connection> connections = new ArrayList<Connection>();

    /**
     * With no arguments, shows the main window. With [query] settingsFile chartType outputPng,
     * draws one chart to the PNG file with no window (ThothGraph); without the query, the first
     * connection's default query is used.
     */
    public static void main(String[] args) {
        if (args.length == 3 || args.length == 4) {
            Thoth thoth = new Thoth();
            int n = args.length;
            new ThothGraph(thoth, thoth.connections.size() - 1, thoth.connections,
                    (n == 4) ? args[0] : null, args[n - 3], args[n - 2], args[n - 1]);
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Thoth().createAndShowGUI();
            }
        });
    }

    public Thoth() {
        slash = System.getProperty("file.separator");
        hiddenDir = System.getProperty("user.home") + slash + ".Thoth";
        new File(hiddenDir).mkdirs();
        propertiesFile = hiddenDir + slash + PROPERTIES_FILE_NAME;
        loadProperties();
        makeConnections();
    }

    /**
     * Reads the run properties and adds a default for each missing key. The file is written when
     * a default was added, so the first start leaves a complete file behind.
     */
    private void loadProperties() {
        properties = new Properties();
        File file = new File(propertiesFile);
        boolean readFailed = false;
        if (file.exists()) {
            try (InputStream input = new FileInputStream(file)) {
                properties.load(input);
            } catch (IOException e) {
                System.out.println("Thoth: could not read " + propertiesFile + ": " + e.getMessage());
                readFailed = true;
            }
        }
        boolean added = false;
        added |= setDefault("workingDir", System.getProperty("user.home"));
        added |= setDefault("version", VERSION);
        added |= setDefault("mainGUIx", "50");
        added |= setDefault("mainGUIy", "50");
        // Without THOTH_HOME, the resources are those shipped beside this class on the class path;
        // with it, ThothPanel looks in THOTH_HOME/resources.
        URL logo = Thoth.class.getResource("Thoth.gif");
        if (System.getenv("THOTH_HOME") == null && logo != null && logo.getProtocol().equals("file")) {
            try {
                added |= setDefault("resourcesDir", new File(logo.toURI()).getParent());
            } catch (URISyntaxException e) {
                System.out.println("Thoth: no resources directory: " + e.getMessage());
            }
        }
        added |= setDefault(ADD_ROW_NUMBER_COLUMN_KEY, "true");
        added |= setDefault(SQL_PREFILTER_KEY, "false");
        added |= setDefault(SCRATCH_DATABASE_NAME_KEY, "thoth.scratch.db");
        if (added && !readFailed) {
            writeProperties();
        }
    }

    private static boolean setDefault(String key, String value) {
        if (properties.getProperty(key) != null) {
            return false;
        }
        properties.setProperty(key, value);
        return true;
    }

    private void writeProperties() {
        try (OutputStream output = new FileOutputStream(propertiesFile)) {
            properties.store(output, "Thoth run properties");
        } catch (IOException e) {
            System.out.println("Thoth: could not write " + propertiesFile + ": " + e.getMessage());
        }
    }

    /**
     * The user's connections 1, 2, ... from the properties, then the hidden connection to the
     * scratch SQLite database, which stays last.
     */
    private void makeConnections() {
        for (int n = 1; properties.getProperty("connectionMoniker" + n) != null; n++) {
            connections.add(new Connection(
                    properties.getProperty("connectionMoniker" + n),
                    properties.getProperty("jdbcDriver" + n, ""),
                    properties.getProperty("databaseUrl" + n, ""),
                    properties.getProperty("userName" + n, ""),
                    properties.getProperty("password" + n, ""),
                    properties.getProperty("defaultQuery" + n, "")));
        }
        connections.add(new Connection("Thoth", "org.sqlite.JDBC",
                "jdbc:sqlite:" + hiddenDir + slash + getScratchDatabaseName(), "", "",
                "SELECT * FROM " + SqliteTableWriter.VERSION_TABLE_NAME));
    }

    /**
     * The frame comes first, because ThothPanel's constructor may dispose it and end the program
     * when no table can be shown.
     */
    public void createAndShowGUI() {
        frame = new JFrame("Thoth");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quitDialog();
            }
        });

        thothPanel = new ThothPanel(this, connections.size() - 1, connections);

        frame.setJMenuBar(makeMenuBar());
        frame.setContentPane(thothPanel);
        if (getImageIcon().getImage() != null) {
            frame.setIconImage(getImageIcon().getImage());
        }
        frame.pack();
        frame.setSize(1300, 900);
        frame.setLocation((int) Double.parseDouble(properties.getProperty("mainGUIx")),
                (int) Double.parseDouble(properties.getProperty("mainGUIy")));
        frame.setVisible(true);
    }

    private JMenuBar makeMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(makeMenuItem("View FITS Image...", "viewFitsImage"));
        fileMenu.add(makeMenuItem("Save Copy of Scratch Database...", "saveScratchDatabase"));
        menuBar.add(fileMenu);
        JMenu preferencesMenu = new JMenu("Preferences");
        preferencesMenu.add(makeMenuItem("Preferences...", "preferences"));
        preferencesMenu.add(makeMenuItem("Preferences List", "preferencesList"));
        menuBar.add(preferencesMenu);
        return menuBar;
    }

    private JMenuItem makeMenuItem(String label, String command) {
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals("viewFitsImage")) {
            thothPanel.viewFitsImageWithProgressBar();
        } else if (command.equals("saveScratchDatabase")) {
            thothPanel.saveScratchDatabaseToVisibleFile();
        } else if (command.equals("preferences")) {
            new PreferencesPanel(this).createAndShowGUI();
        } else if (command.equals("preferencesList")) {
            new PreferencesList(frame, properties, getImageIcon()).createAndShowGUI();
        }
    }

    // properties -- begin
    public static Properties getProperties() {
        return properties;
    }

    public static void setProperties(Properties p) {
        properties = p;
    }

    /**
     * Writes the run properties, with the main window's current position, to
     * ~/.Thoth/thoth.run.properties.
     */
    public void savePreferences() {
        if (frame != null && frame.isShowing()) {
            Point location = frame.getLocationOnScreen();
            properties.setProperty("mainGUIx", String.valueOf(location.x));
            properties.setProperty("mainGUIy", String.valueOf(location.y));
        }
        writeProperties();
    }

    public static boolean getAddRowNumberColumnFlag() {
        return Boolean.parseBoolean(properties.getProperty(ADD_ROW_NUMBER_COLUMN_KEY));
    }

    public static boolean getSqlPrefilterFlag() {
        return Boolean.parseBoolean(properties.getProperty(SQL_PREFILTER_KEY));
    }

    public static void setSqlPrefilterFlag(boolean flag) {
        properties.setProperty(SQL_PREFILTER_KEY, String.valueOf(flag));
    }

    // scientificNotationFlag and skyCoordinatesUnits are read by the FITS-image viewer
    public static void useScientificNotation() {
        properties.setProperty("scientificNotationFlag", "1");
    }

    public static void doNotUseScientificNotation() {
        properties.setProperty("scientificNotationFlag", "0");
    }

    public static void useSexagesimalCelestialCoordinates() {
        properties.setProperty("skyCoordinatesUnits", "sexagesimal");
    }

    public static void useDecimalCelestialCoordinates() {
        properties.setProperty("skyCoordinatesUnits", "decimal");
    }

    public String getScratchDatabaseName() {
        return properties.getProperty(SCRATCH_DATABASE_NAME_KEY);
    }
    // properties -- end

    public ThothPanel getThothPanel() {
        return thothPanel;
    }

    public JFrame getFrame() {
        return frame;
    }

    public String getHiddenDir() {
        return hiddenDir;
    }

    /**
     * The Thoth logo, Thoth.gif in the resources directory. It is made once resourcesDir is known
     * (ThothPanel stores it while it is built).
     */
    public ImageIcon getImageIcon() {
        if (icon == null) {
            String resourcesDir = properties.getProperty("resourcesDir");
            if (resourcesDir == null) {
                return new ImageIcon();
            }
            icon = new LogoIcon(resourcesDir, slash).getIcon();
        }
        return icon;
    }

    public void displayAboutAndHelp() {
        UneditableTextViewer viewer = new UneditableTextViewer(this, "AboutAndHelp.html", "About & Help");
        viewer.createAndShowGUI_help();
    }

    /**
     * Asks before quitting; on yes, saves the run properties (connections included) and ends the
     * program.
     */
    public void quitDialog() {
        Object[] options = {"Yes", "No"};
        int answer = JOptionPane.showOptionDialog(frame, "Are you sure you want to quit Thoth?", "Quit Thoth",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIcon(), options, options[1]);
        if (answer == 0) {
            savePreferences();
            frame.dispose();
            System.exit(0);
        }
    }
}
