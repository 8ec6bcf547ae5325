/*
 * Lets the user choose, separately for X and Y, how a scatter plot's error bars are computed:
 * none, a percentage of each datum, or values taken from a numeric table column. Construction
 * reads column names, flags and numeric types from the table model and fills both column combo
 * boxes with the selectable columns. It then lays out two titled forms above a close button and
 * creates a frame that is not yet shown; createAndShowGUI must be called to display it.
 * actionPerformed is the single listener for every radio button, both combo boxes and the button.
 * It records each choice in fields and, on close, parses the percentages, passes all six settings
 * to the QueryResultsScatterPlot and disposes of the frame.
 */
package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jregex.RETokenizer;

/**
 * The panel is both the frame's content pane and the ActionListener of all its own controls, so
 * the choices are kept in instance fields between events.
 */
public class ErrorBarsPanel extends JPanel implements ActionListener {

    private final boolean DEBUG = false;

    /**
     * Splits column names at each underscore for strip.
     */
    private static final jregex.Pattern delimiters = new jregex.Pattern("_");

    // radio button strings
    private final String radio1String = "None";

    /**
     * The three radio labels also serve as the action commands that actionPerformed compares
     * against, and as the method names passed to the plot, so changing one string changes all
     * three uses.
     */
    private final String radio2String = "Compute from percentage of datum";

    private final String radio3String = "Compute from table column";

    // Info that will be passed to QueryResultsScatterPlot.
    private int xErrorBarColumnIndex;

    private int yErrorBarColumnIndex;

    /**
     * The method number is mapped back to one of the three radio labels when the window is closed,
     * and that label is what the plot receives.
     */
    private int xErrorBarMethod = 0;               // (0, 1, or 2, as above)

    private int yErrorBarMethod = 0;

    /**
     * Index into the combo box items, not a table column index; X always starts at item 0.
     */
    private int xErrorBarComboBoxInitialSelection;

    /**
     * Y starts at item 1 when a second selectable column exists, and at item 0 otherwise.
     */
    private int yErrorBarComboBoxInitialSelection;

    /**
     * Only set from the text field when the close button is pressed; edits made before that are
     * not read.
     */
    private double xErrorBarPercentage;

    private double yErrorBarPercentage;

    private String xErrorBarColumnName;

    private String yErrorBarColumnName;

    private String[] xErrorBarComboBoxItems;

    private String[] yErrorBarComboBoxItems;

    private JTextField xErrorBarTextField;

    private JTextField yErrorBarTextField;

    private JButton closeButton;

    private JFrame frame;

    private JPanel panel;

    private ImageIcon icon;

    private Thoth thoth;

    private ThothPanel thothPanel;

    private QueryResultsScatterPlot queryResultsPlot;

    private JRadioButton xRadio1;

    private JRadioButton xRadio2;

    private JRadioButton xRadio3;

    private JRadioButton yRadio1;

    private JRadioButton yRadio2;

    private JRadioButton yRadio3;

    private QueryDatabase tableModel;

    private JComboBox xErrorBarComboBox;

    private JComboBox yErrorBarComboBox;

    /**
     * Maps a selectable column's name to its zero-based position among all table columns; this is
     * the index handed to the plot.
     */
    private Map<String, Integer> mapColNameToCol;

    /**
     * Maps a selectable column's name to its position in the combo box lists, which counts only
     * selectable columns.
     */
    private Map<String, Integer> mapColNameToComboBoxIndex;




    // public constructor
    public ErrorBarsPanel(Thoth t, QueryResultsScatterPlot qrp, QueryDatabase qd) {
        // Both fields must be set before buildPanel runs, because buildPanel reads the table
        // model.
        queryResultsPlot = qrp;
        tableModel = qd;
        // Reads the main panel and icon from Thoth, builds the controls and layout, and creates
        // the frame.
        buildPanel(t);
    }



    // This builds the panel
    private void buildPanel(Thoth t) {
        thoth = t;
        // The main panel is kept so createAndShowGUI can place this window relative to it.
        thothPanel = thoth.getThothPanel();
        icon = thoth.getImageIcon();

        // add 'Apply and Close Window' button
        JPanel buttonPanel = new JPanel();
        GridLayout buttonPanelLayout = new GridLayout(1, 1, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);
        closeButton = new JButton("Apply and Close Window");
        // actionPerformed matches the command "close" to apply the settings and dispose of the
        // window.
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);


        panel = new JPanel();

        // Initialize JTextFields
        JLabel xLabel = new JLabel("Percentage value:");
        xErrorBarTextField = new JTextField("0.0", 50);
        xErrorBarTextField.setToolTipText("Enter percentage value.");
        // The percentage field stays disabled until the percentage radio button for its axis is
        // chosen.
        xErrorBarTextField.setEnabled(false);

        JLabel yLabel = new JLabel("Percentage value:");
        yErrorBarTextField = new JTextField("0.0", 50);
        yErrorBarTextField.setToolTipText("Enter percentage value.");
        yErrorBarTextField.setEnabled(false);

        // Radio buttons for X error bars
        xRadio1 = new JRadioButton(radio1String);                                                   // None
        // The X and Y buttons share labels and action commands, so actionPerformed tells the axes
        // apart by this accessible description.
        xRadio1.getAccessibleContext().setAccessibleDescription("xErrorBarMethod");
        xRadio1.setActionCommand(radio1String);
        xRadio1.addActionListener(this);
        // "None" is selected initially, which matches the starting method value of 0.
        xRadio1.setSelected(true);

        xRadio2 = new JRadioButton(radio2String);                                   // Computed from percentage of datum
        xRadio2.getAccessibleContext().setAccessibleDescription("xErrorBarMethod");
        xRadio2.setActionCommand(radio2String);
        xRadio2.addActionListener(this);

        xRadio3 = new JRadioButton(radio3String);                                   // Computed from table column
        xRadio3.getAccessibleContext().setAccessibleDescription("xErrorBarMethod");
        xRadio3.setActionCommand(radio3String);
        xRadio3.addActionListener(this);

        // The group makes the three X choices mutually exclusive; selecting one deselects the
        // others.
        ButtonGroup radioGroupX = new ButtonGroup();
        radioGroupX.add(xRadio1);
        radioGroupX.add(xRadio2);
        radioGroupX.add(xRadio3);


        // Radio buttons for Y error bars
        yRadio1 = new JRadioButton(radio1String);                                                   // None
        yRadio1.getAccessibleContext().setAccessibleDescription("yErrorBarMethod");
        yRadio1.setActionCommand(radio1String);
        yRadio1.addActionListener(this);
        yRadio1.setSelected(true);

        yRadio2 = new JRadioButton(radio2String);                                   // Computed from percentage of datum
        yRadio2.getAccessibleContext().setAccessibleDescription("yErrorBarMethod");
        yRadio2.setActionCommand(radio2String);
        yRadio2.addActionListener(this);

        yRadio3 = new JRadioButton(radio3String);                                   // Computed from table column
        yRadio3.getAccessibleContext().setAccessibleDescription("yErrorBarMethod");
        yRadio3.setActionCommand(radio3String);
        yRadio3.addActionListener(this);

        ButtonGroup radioGroupY = new ButtonGroup();
        radioGroupY.add(yRadio1);
        radioGroupY.add(yRadio2);
        radioGroupY.add(yRadio3);


        // get metadata information based on which columns are selectable
        int xFirst = -1;
        int yFirst = -1;
        String xFirstColumnName = null;
        String yFirstColumnName = null;
        // The names, types and flags arrays are indexed from zero. isColumnTypeNumerical below is
        // passed i + 1.
        String[] columnNames = tableModel.getColumnNames();
        int[] columnTypes = tableModel.getColumnTypes();
        int[] columnFlags = tableModel.getColumnFlags();
        int numberOfColumns = tableModel.getColumnCount();

        mapColNameToCol = new Hashtable<String, Integer>();
        mapColNameToComboBoxIndex = new Hashtable<String, Integer>();

        // j counts selectable columns and becomes each one's combo box index. For example, if only
        // columns 2 and 5 qualify, they get combo indices 0 and 1.
        int j = 0;
        for (int i = 0; i < numberOfColumns; i++) {
            int columnType = columnTypes[i];
            int columnFlag = columnFlags[i];
            boolean isNumerical = tableModel.isColumnTypeNumerical(i + 1);
            // A column is offered only if its flag is 0 and its type is numerical.
            if (columnFlags[i] == 0 && isNumerical) {
                mapColNameToComboBoxIndex.put(columnNames[i], j);
                mapColNameToCol.put(columnNames[i], i);

                // Initially, attempt to make the axes be the first selectable ax(i)s.
                if (xFirst == -1) {
                    xFirst = i;
                    xFirstColumnName = columnNames[i];
                }
                // The i != xFirst test stops the column just taken for X from also becoming the
                // first Y choice.
                if (yFirst == -1 && i != xFirst) {
                    yFirst = i;
                    yFirstColumnName = columnNames[i];
                }
                j++;
            }
        }

        // Number of selectable columns, which is also the length of both item arrays.
        int numIndices = j;

        // If there were not more than one selectable axis, make both axes be the same.
        int revertToX = 1;
        if (yFirst == -1) {
            yFirst = xFirst;
            yFirstColumnName = xFirstColumnName;
            revertToX = 0;
        }

        xErrorBarComboBoxItems = new String[numIndices];
        yErrorBarComboBoxItems = new String[numIndices];

        // The Hashtable's key order is not the column order. Each name is written at its stored
        // combo index, so the arrays still follow table order.
        Set<String> keys = mapColNameToComboBoxIndex.keySet();
        for (String key : keys) {
            xErrorBarComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
            yErrorBarComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
        }

        xErrorBarComboBoxInitialSelection = 0;
        yErrorBarComboBoxInitialSelection = revertToX;

        // combo boxes for x-axis data selection
        JLabel xErrorBarComboBoxLabel = new JLabel("Select table column:");
        // Both combo boxes start disabled and are enabled only when "Compute from table column" is
        // chosen for that axis.
        xErrorBarComboBox = new JComboBox<String>(xErrorBarComboBoxItems);
        xErrorBarComboBox.getAccessibleContext().setAccessibleDescription("xErrorBarComboBox");
        // The initial selection is set before the listener is added, so it does not fire a
        // comboBoxChanged event into actionPerformed.
        xErrorBarComboBox.setSelectedIndex(xErrorBarComboBoxInitialSelection);
        xErrorBarComboBox.addActionListener(this);
        xErrorBarComboBox.setEnabled(false);
        xErrorBarColumnName = xErrorBarComboBoxItems[xErrorBarComboBoxInitialSelection];
        // keep the column index in step with the initially selected item
        xErrorBarColumnIndex = mapColNameToCol.get(xErrorBarColumnName);

        // combo boxes for y-axis data selection
        JLabel yErrorBarComboBoxLabel = new JLabel("Select table column:");
        yErrorBarComboBox = new JComboBox<String>(yErrorBarComboBoxItems);
        yErrorBarComboBox.getAccessibleContext().setAccessibleDescription("yErrorBarComboBox");
        yErrorBarComboBox.setSelectedIndex(yErrorBarComboBoxInitialSelection);
        yErrorBarComboBox.addActionListener(this);
        yErrorBarComboBox.setEnabled(false);
        yErrorBarColumnName = yErrorBarComboBoxItems[yErrorBarComboBoxInitialSelection];
        // Looks up the table column of Y's initial item so the index matches the visible selection
        // even if the user never touches the combo box.
        yErrorBarColumnIndex = mapColNameToCol.get(yErrorBarColumnName);


        // build forms
        String formLabelX = "X Error Bars";
        // buildForm is called once per axis with that axis's own controls, producing two forms
        // with the same layout.
        JPanel formPanelX = buildForm(formLabelX, xLabel, xErrorBarTextField, xRadio1, xRadio2, xRadio3, xErrorBarComboBoxLabel, xErrorBarComboBox);

        String formLabelY = "Y Error Bars";
        JPanel formPanelY = buildForm(formLabelY, yLabel, yErrorBarTextField, yRadio1, yRadio2, yRadio3, yErrorBarComboBoxLabel, yErrorBarComboBox);


        // add the forms to the panel
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // The outer layout stacks the X form, the Y form and the button panel in rows 0, 1 and 2
        // of a single column.
        setLayout(gridbag);

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        // The two forms fill their cells and stretch when the window is resized.
        c.fill = GridBagConstraints.BOTH;         // resize panel as set by user
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(formPanelX, c);
        add(formPanelX);

        c.fill = GridBagConstraints.BOTH;         // resize panel as set by user
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(formPanelY, c);
        add(formPanelY);

        // The button keeps its preferred size and stays centred in its cell.
        c.fill = GridBagConstraints.NONE;         // don't resize panel as set by user
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);


        // The frame is only created here; its content, size, position and visibility are set in
        // createAndShowGUI.
        frame = new JFrame("Error-Bar Method Chooser");


    }





    // This builds a form;
    private JPanel buildForm(String formLabel, JLabel label1, JTextField textField1, JRadioButton radio1, JRadioButton radio2, JRadioButton radio3, JLabel yErrorBarColumnLabel, JComboBox yErrorBarColumnComboBox) {
        // Lays out one axis form in five rows: "None" on row 0, the percentage button on row 1,
        // the percentage label and field on row 2, the column button on row 3, and the column
        // label and combo box on row 4. Each input therefore sits just under the radio button that
        // enables it.
        JPanel formPanel = new JPanel();
        formPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(formLabel), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        GridBagLayout innerGridbag = new GridBagLayout();
        GridBagConstraints d = new GridBagConstraints();
        formPanel.setLayout(innerGridbag);

        d.ipadx = 5;
        d.ipady = 5;
        d.insets = new Insets(10, 10, 10, 10);
        d.fill = GridBagConstraints.NONE;         // don't resize panel as set by user
        d.gridx = 0;
        d.gridy = 0;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.WEST;
        innerGridbag.setConstraints(radio1, d);
        formPanel.add(radio1);

        d.fill = GridBagConstraints.NONE;         // don't resize panel as set by user
        d.gridx = 0;
        d.gridy = 1;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.WEST;
        innerGridbag.setConstraints(radio2, d);
        formPanel.add(radio2);

        d.fill = GridBagConstraints.NONE;         // don't resize panel as set by user
        d.gridx = 0;
        d.gridy = 2;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label1, d);
        formPanel.add(label1);

        // Only the text field and the combo box, in the second column, widen with the form. Labels
        // and radio buttons keep their preferred sizes.
        d.fill = GridBagConstraints.HORIZONTAL;         // resize horizontally only
        d.gridx = 1;
        d.gridy = 2;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(textField1, d);
        formPanel.add(textField1);

        d.fill = GridBagConstraints.NONE;         // don't resize panel as set by user
        d.gridx = 0;
        d.gridy = 3;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.WEST;
        innerGridbag.setConstraints(radio3, d);
        formPanel.add(radio3);

        d.fill = GridBagConstraints.NONE;         // don't resize panel as set by user
        d.gridx = 0;
        d.gridy = 4;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(yErrorBarColumnLabel, d);
        formPanel.add(yErrorBarColumnLabel);

        d.fill = GridBagConstraints.HORIZONTAL;         // resize horizontally only
        d.gridx = 1;
        d.gridy = 4;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(yErrorBarColumnComboBox, d);
        formPanel.add(yErrorBarColumnComboBox);

        return formPanel;

    }


    // This handles actions
    @Override
    public void actionPerformed(ActionEvent evt) {

        // JRadioButton
        if (evt.getActionCommand().equals(radio1String)) {
            // Each radio branch sets the axis's method (0, 1 or 2) and enables only the input that
            // method uses. For example, choosing "Compute from table column" for Y sets
            // yErrorBarMethod to 2, disables the Y text field and enables the Y combo box.
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xErrorBarMethod")) {
                setXErrorBarMethodRadioButton(0);
                xErrorBarTextField.setEnabled(false);
                xErrorBarComboBox.setEnabled(false);
            } else if (s.equals("yErrorBarMethod")) {
                setYErrorBarMethodRadioButton(0);
                yErrorBarTextField.setEnabled(false);
                yErrorBarComboBox.setEnabled(false);
            }
        } else if (evt.getActionCommand().equals(radio2String)) {
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xErrorBarMethod")) {
                setXErrorBarMethodRadioButton(1);
                xErrorBarTextField.setEnabled(true);
                xErrorBarComboBox.setEnabled(false);
            } else if (s.equals("yErrorBarMethod")) {
                setYErrorBarMethodRadioButton(1);
                yErrorBarTextField.setEnabled(true);
                yErrorBarComboBox.setEnabled(false);
            }
        } else if (evt.getActionCommand().equals(radio3String)) {
            JRadioButton jrb = (JRadioButton) evt.getSource();
            String s = jrb.getAccessibleContext().getAccessibleDescription();
            if (s.equals("xErrorBarMethod")) {
                setXErrorBarMethodRadioButton(2);
                xErrorBarTextField.setEnabled(false);
                xErrorBarComboBox.setEnabled(true);
            } else if (s.equals("yErrorBarMethod")) {
                setYErrorBarMethodRadioButton(2);
                yErrorBarTextField.setEnabled(false);
                yErrorBarComboBox.setEnabled(true);
            }


            // JComboBox
        } else if (evt.getActionCommand().equals("comboBoxChanged")) {
            // "comboBoxChanged" is the action command a JComboBox sends by default when its
            // selection changes. The accessible description set in buildPanel identifies which
            // axis changed.
            String s = evt.getActionCommand();
            System.out.printf("--->JComboBox.getActionCommand() = %s\n", s);
            JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
            System.out.printf("--->JComboBox = %s\n", s);
            if (s.equals("xErrorBarComboBox")) {
                setXErrorBarComboBox(cb);
            }
            else if (s.equals("yErrorBarComboBox")) {
                setYErrorBarComboBox(cb);
            }


            // JButton
        } else if (evt.getActionCommand().equals("close")) {
            // The percentage fields are parsed only now, so the values sent to the plot are
            // whatever the fields hold at close time. They are read whichever method is selected.
            setXErrorBarTextField();
            setYErrorBarTextField();

            // Turns the method number back into its radio label; any value other than 1 or 2 gives
            // "None".
            String xErrorBarMethodName = radio1String;
            if (xErrorBarMethod == 1) {
                xErrorBarMethodName = radio2String;
            } else if (xErrorBarMethod == 2) {
                xErrorBarMethodName = radio3String;
            }

            String yErrorBarMethodName = radio1String;
            if (yErrorBarMethod == 1) {
                yErrorBarMethodName = radio2String;
            } else if (yErrorBarMethod == 2) {
                yErrorBarMethodName = radio3String;
            }

            System.out.printf("xErrorBarMethod = %d\n", xErrorBarMethod);
            System.out.printf("xErrorBarMethodName = %s\n", xErrorBarMethodName);
            System.out.printf("xErrorBarPercentage = %f\n", xErrorBarPercentage);
            System.out.printf("xErrorBarColumnIndex = %d\n", xErrorBarColumnIndex);
            System.out.printf("xErrorBarColumnName = %s\n", xErrorBarColumnName);
            System.out.printf("yErrorBarMethod = %d\n", yErrorBarMethod);
            System.out.printf("yErrorBarMethodName = %s\n", yErrorBarMethodName);
            System.out.printf("yErrorBarPercentage = %f\n", yErrorBarPercentage);
            System.out.printf("yErrorBarColumnIndex = %d\n", yErrorBarColumnIndex);
            System.out.printf("yErrorBarColumnName = %s\n", yErrorBarColumnName);

            // All six settings go to the plot on every close. The percentage and column are sent
            // even when the chosen method does not use them.
            queryResultsPlot.setErrorBarPercentageX(xErrorBarPercentage);
            queryResultsPlot.setErrorBarPercentageY(yErrorBarPercentage);
            queryResultsPlot.setErrorBarMethodX(xErrorBarMethodName);
            queryResultsPlot.setErrorBarMethodY(yErrorBarMethodName);
            queryResultsPlot.setErrorBarColumnX(xErrorBarColumnIndex);
            queryResultsPlot.setErrorBarColumnY(yErrorBarColumnIndex);

            // Close the window
            frame.setVisible(false);
            // dispose releases the window, so this panel is meant to be used for a single session.
            frame.dispose();
        }
    }




    // Splits a String at underscores and joins the parts with spaces
    // (no space after the last part).
    private static String strip(String s) {
        // Tokens are joined by a space, with no trailing one: "ra_deg" becomes
        // "ra deg".
        StringBuffer sb = new StringBuffer();
        // Rebuilds the name from jregex tokens. A separator is added only when another token
        // follows.
        RETokenizer tok = delimiters.tokenizer(s);
        while (tok.hasMore()) {
            sb.append(tok.nextToken());
            if (tok.hasMore()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }






    // Gets the String of the selected table column.
    private void setXErrorBarComboBox(JComboBox cb) {
        // The item is one of the column names placed in the combo box, so the lookup finds the
        // column index that buildPanel stored for it.
        String key = (String) cb.getSelectedItem();
        xErrorBarColumnIndex = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, xErrorBarColumnIndex);
        // The stored column name has its underscores turned into spaces, while the index comes
        // from the raw name.
        xErrorBarColumnName = strip(key);
    }


    private void setYErrorBarComboBox(JComboBox cb) {
        String key = (String) cb.getSelectedItem();
        yErrorBarColumnIndex = mapColNameToCol.get(key);
        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, yErrorBarColumnIndex);
        yErrorBarColumnName = strip(key);
    }




    /**
     * Only records the method. actionPerformed enables and disables the matching inputs itself.
     */
    private void setXErrorBarMethodRadioButton(int val) {
        xErrorBarMethod = val;
    }

    private void setYErrorBarMethodRadioButton(int val) {
        yErrorBarMethod = val;
    }



    /**
     * Parses the X percentage. Any text that is not a valid double, for example "5%" or an empty
     * field, gives 0.0 instead of an error, while "12.5" gives 12.5.
     */
    private void setXErrorBarTextField() {
        try {
            String s = xErrorBarTextField.getText();
            try {
                // Double.valueOf accepts surrounding whitespace and forms such as "1e2", which
                // gives 100.0.
                xErrorBarPercentage = Double.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                xErrorBarPercentage = 0.0;
            }
        }
        catch (NullPointerException npException) {
            // Falls back to 0.0 if the text comes back as null.
            xErrorBarPercentage = 0.0;
        }
    }


    /**
     * Same parsing as for X, applied to the Y field: invalid or absent text becomes 0.0.
     */
    private void setYErrorBarTextField() {
        try {
            String s = yErrorBarTextField.getText();
            try {
                yErrorBarPercentage = Double.valueOf(s);
            }
            catch (NumberFormatException nfException) {
                yErrorBarPercentage = 0.0;
            }
        }
        catch (NullPointerException npException) {
            yErrorBarPercentage = 0.0;
        }
    }




    /**
     * Call once after construction, while the main Thoth panel is showing on screen.
     * getLocationOnScreen fails for a component that is not showing.
     */
    public void createAndShowGUI() {
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);                //content panes must be opaque
        // Uses this panel as the frame's content pane.
        frame.setContentPane(this);

        frame.pack();
        // The fixed 600x675 size replaces the size chosen by pack.
        frame.setSize(600,675);

        // Position the frame at an offset of (100, 100) from top left corner of main GUI
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        // For example, if the main panel sits at screen point (200, 150), this window opens at
        // (300, 250).
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, (int)pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);

        // Pressing Enter anywhere in the window triggers the close button, which applies the
        // settings.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }




    public JFrame getFrame() {
        return frame;
    }

}
