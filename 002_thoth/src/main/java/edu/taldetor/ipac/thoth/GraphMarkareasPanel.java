/*
 * Builds a Swing window for editing a list of GraphMarkarea shapes, with one tab per stored
 * markarea followed by a "New" tab for entering another. Each stored tab's widgets are kept in
 * parallel lists indexed like the tabs. loadCurrentForm points the shared current* fields at one
 * tab's widgets and reads their values before that tab is parsed, compared or written back. Add on
 * the New tab validates the new* fields, appends a markarea and turns that tab into a stored one;
 * on a stored tab it writes every valid tab back. Focus, slider, combo and tab events recheck
 * whether any stored tab differs from its markarea and color the add button red or black.
 */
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
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ActionListener for the four buttons and for every combo box. actionPerformed
 * tells them apart by action command and, for combo boxes, by accessible description.
 */
public class GraphMarkareasPanel extends JPanel implements ActionListener {

//Strings for listing menu items to create GUI with.

    private final String[] outlineThicknesses = LineWidthList.getNames();
    /**
     * Option lists for the combo boxes: a combo index is an index into one of these arrays.
     * buildPanel and ChangeHandler map stored strings back to indices by exact equality and fall
     * back to index 0 when nothing matches.
     */
    private final String[] types = LineTypeList.getNamesSansNone();
    private final String[] colors = ColorPalette.getNames();

    /**
     * Order matters here. setCurrentAreaType, setNewAreaType and configureComponents turn a
     * radio-button index into a shape name through this array, with index 0 giving "Line", so it
     * must stay aligned index for index with radioButtonToolTips.
     */
    private final String[] radioButtonNames = {"Line", "Rectangle",
            "Ellipse", "Triangle", "Arrow"
    };

    private final String[] radioButtonToolTips = {
                    "Line segment of arbitrary slope to highlight data.",
                    "Rectangular area to highlight data.  Square is special case of rectangle!",
                    "Ellipsoidal area to highlight data.  Circle is special case of ellipse!",
                    "Triangular area to highlight data.",
                    "Arrow-shaped area to highlight data."
                    };

    /**
     * Starting value of the New tab's opacity slider, which runs from 0 to 255, so 128 is about
     * half (128/255 ≈ 0.50); the "new" action restores it.
     */
    private final int fillOpacityValueDefault = 128;
    /**
     * Starting rotation for the New tab's 0 to 360 angle slider, also restored by the "new"
     * action.
     */
    private final int shapeAngleValueDefault = 0;

    /**
     * Set once a New tab exists. actionPerformed clears it after a successful add so that
     * buildNewForm appends exactly one replacement tab.
     */
    private boolean thereIsNew = false;  //Is there a new markarea being added?
    /**
     * Stays false until buildPanel ends. setSelectedIndex and setValue fire listener events during
     * construction, before the parallel lists are filled; the combo, slider and tab handlers check
     * this flag so those early events stay harmless.
     */
    private boolean constructed = false;   //Has the construction of the panel completed?

    /**
     * Written only by ChangeHandler. Values 0 to numMarkareas-1 select a stored tab, and
     * numMarkareas selects the New tab; actionPerformed, configureComponents and
     * setAddButtonTextColor use that test.
     */
    private int currentTabbedPaneIndex;  //Tab index currently selected.
    /**
     * Number of stored markareas and of entries in each parallel list; it is also the tab index of
     * the New tab.
     */
    private int numMarkareas;  //Number of markareas in panel.
    /**
     * The current* values hold what loadCurrentForm last read from one stored tab. The new* values
     * hold what parseNewForm read from the New tab.
     */
    private int currentFillOpacityValue, newFillOpacityValue;
    private int currentShapeAngleValue, newShapeAngleValue;    //Current = currently displayed in panel; new = added by new button.

    private double currentShapeCoordX, newShapeCoordX;
    private double currentShapeCoordY, newShapeCoordY;
    private double currentShapeWidth, newShapeWidth;
    private double currentShapeHeight, newShapeHeight;
    private float currentOutlineThickness, newOutlineThickness;

    private String currentShapeType, newShapeType;
    private String currentOutlineType, newOutlineType;
    private String currentOutlineColor, newOutlineColor;
    private String currentFillColor, newFillColor;

    /**
     * These current* widget fields refer to entries in the parallel lists and are repointed by
     * loadCurrentForm and removeActions. They stay null until one of those runs.
     */
    private JTextField currentShapeCoordXTextField, newShapeCoordXTextField;
    private JTextField currentShapeCoordYTextField, newShapeCoordYTextField;
    private JTextField currentShapeWidthTextField, newShapeWidthTextField;
    private JTextField currentShapeHeightTextField, newShapeHeightTextField;

    private MyComboBox currentOutlineThicknessComboBox, newOutlineThicknessComboBox;
    private MyComboBox currentOutlineTypeComboBox, newOutlineTypeComboBox;
    private MyComboBox currentOutlineColorComboBox, newOutlineColorComboBox;
    private MyComboBox currentFillColorComboBox, newFillColorComboBox;

    private JSlider currentFillOpacitySlider,newFillOpacitySlider;
    private JSlider currentShapeAngleSlider,newShapeAngleSlider;

    private RadioButtonPanel currentRadioButtonPanel, newRadioButtonPanel;

    private JButton removeButton, addButton, closeButton, newButton;

    /**
     * Created at the end of buildPanel, then filled and shown by createAndShowGUI; the close
     * action disposes it.
     */
    private JFrame frame;
    private JTabbedPane tabbedPane;
    private ImageIcon icon;

    /**
     * Parallel lists: entry k in each belongs to tab k and to graphMarkareas entry k, so every add
     * and remove must touch all of them at the same index. updateLabelFlags keeps, for each stored
     * tab, the last red or black decision made while that tab was selected.
     */
    private List<Boolean> updateLabelFlags = new ArrayList<>();
    /**
     * Markareas being edited. When passed to the second constructor, this is the caller's own
     * list, so updates and removals change that list directly.
     */
    private List<GraphMarkarea> graphMarkareas = new ArrayList<>();
    private List<JTextField> textFieldList1 = new ArrayList<>();
    private List<JTextField> textFieldList2 = new ArrayList<>();
    private List<JTextField> textFieldList3 = new ArrayList<>();
    private List<JTextField> textFieldList4 = new ArrayList<>();
    private List<MyComboBox> comboBoxList2 = new ArrayList<>();
    private List<MyComboBox> comboBoxList3 = new ArrayList<>();
    private List<MyComboBox> comboBoxList4 = new ArrayList<>();
    private List<MyComboBox> comboBoxList5 = new ArrayList<>();
    private List<JSlider> sliderList = new ArrayList<>();
    private List<JSlider> sliderList2 = new ArrayList<>();
    private List<RadioButtonPanel> radioButtonPanelList = new ArrayList<>();

    /**
     * Supplies thothPanel, which is used to place the window, and the icon shown in error dialogs.
     * It is also passed to each radio-button panel.
     */
    private Thoth thoth;
    private ThothPanel thothPanel;

    /**
     * Starts with an empty list, so only the New tab is built and the remove button starts
     * disabled.
     */
    public GraphMarkareasPanel(Thoth t) {
        buildPanel(t);
    }

    /**
     * Keeps gm itself rather than a copy. numMarkareas is set here, but buildPanel recounts it
     * from the tabs it builds.
     */
    public GraphMarkareasPanel(Thoth t, List<GraphMarkarea> gm) {
        this.graphMarkareas = gm;
        numMarkareas = graphMarkareas.size();
        buildPanel(t);
    }

    //Focus handler to handle focus events.
    private class WidgetFocusHandler implements FocusListener {

        /**
         * Any focused widget on any tab triggers a recheck. On the New tab the index test inside
         * setAddButtonTextColor turns it into a no-op.
         */
        @Override
        public void focusGained(FocusEvent e) {

            System.out.printf("*** WidgetFocusHandler: currentTabbedPaneIndex = %d\n", currentTabbedPaneIndex);

            setAddButtonTextColor();

        }

        @Override
        public void focusLost(FocusEvent e) {
        }

    }

    //Set color of "add-markarea" button ("Add Markarea" or "Update Markareas").
    public void setAddButtonTextColor() {

        // Acts only while a stored tab is selected: with 2 markareas, index 0 or 1 passes and
        // index 2 (the New tab) does nothing. The check covers every stored tab, so an unsaved
        // edit on Area1 keeps the button red on a later recheck from Area2. Only the selected
        // tab's flag is updated.
        if (updateLabelFlags.size() > 0 && currentTabbedPaneIndex < numMarkareas) {

            boolean flag = checkAllCurrentSettings();

            if (flag) {
                System.out.printf("*** WidgetFocusHandler: Setting updateLabelFlag = true...\n");

                updateLabelFlags.set(currentTabbedPaneIndex, true);
                setAddButtonTextRed();
            } else {
                System.out.printf("*** WidgetFocusHandler: Setting updateLabelFlag = false...\n");

                updateLabelFlags.set(currentTabbedPaneIndex, false);
                setAddButtonTextBlack();
            }
        }
    }

    /**
     * Method to set color of text of "add-markarea" button to "red".
     */
    private void setAddButtonTextRed() {
        // Red tells the user that at least one stored tab differs from its markarea and that
        // Update would write it.
        addButton.setForeground(new Color(0xFF, 0x00, 0x00));
    }

    /**
     * Method to set color of text of "add-markarea" button to "black".
     */
    private void setAddButtonTextBlack() {
        addButton.setForeground(new Color(0x00, 0x00, 0x00));
    }

    /**
     * Six decimal places, as "%f" gives, with a point whatever the locale; a value that "%f" would
     * round, such as 0.1234567, is shown in full.
     */
    private static String formatValue(double value) {
        // Example: 2.5 formats to "2.500000", which parses back to 2.5 and is kept. 1.0E-7 formats
        // to "0.000000", which parses to 0.0, so the Double.toString text "1.0E-7" is used
        // instead.
        String s = String.format(Locale.ROOT, "%f", value);
        if (Double.valueOf(s).doubleValue() != value) s = Double.toString(value);
        return s;
    }

    /**
     * Method to build panel of graph markarea entries/GUI.
     *
     * @param   t   Thoth reference.
     */
    private void buildPanel(Thoth t) {

        // thoth must already hold its ThothPanel, because createAndShowGUI later reads that
        // panel's screen location.
        this.thoth = t;
        this.thothPanel = thoth.getThothPanel();
        this.icon = thoth.getImageIcon();

        //Create focus handler for widgets.
        WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

        //Create and fill upper-button panel.

        JPanel buttonPanel = new JPanel();
        // One row of four equal cells with 10-pixel gaps, filled left to right in the order New,
        // Add, Remove, Close.
        GridLayout buttonPanelLayout = new GridLayout(1, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);

        // Each button's action command is the string that actionPerformed dispatches on.
        newButton = new JButton("New Markarea");
        newButton.setActionCommand("new");
        newButton.addActionListener(this);
        buttonPanel.add(newButton);

        // The label switches to "Update Markareas" on stored tabs and back to "Add Markarea" on
        // the New tab; ChangeHandler does the switching.
        addButton = new JButton("Add Markarea");
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        //Set the color of the "add-markarea" button text to "black".
        setAddButtonTextBlack();

        removeButton = new JButton("Remove Markarea");
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(this);
        buttonPanel.add(removeButton);

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);

        //Create and fill "Form" panel.

        //First, the tabbedPane itself.
        tabbedPane = new JTabbedPane();
        // Registered before any tab exists, so adding the first tab already fires it. constructed
        // is still false at that point, so the handler only records the selected index.
        ChangeHandler changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);

        // i counts the stored tabs built so far and becomes numMarkareas after the loop; tab k
        // shows graphMarkareas entry k.
        int i = 0;
        Iterator it = graphMarkareas.iterator();
        while (it.hasNext()) {

            GraphMarkarea graphMarkarea = (GraphMarkarea) it.next();

            // Values are shown by formatValue, whose text setCurrentAreaCoordX and its siblings
            // parse back to the stored value.
            JTextField areaCoordXTextField = new JTextField(formatValue(graphMarkarea.getShapeCoordX()), 50);
            areaCoordXTextField.setToolTipText("Enter markarea X coordinate, in data units.");
            areaCoordXTextField.setEditable(true);
            areaCoordXTextField.addFocusListener(widgetFocusHandler);

            JTextField areaCoordYTextField = new JTextField(formatValue(graphMarkarea.getShapeCoordY()), 50);
            areaCoordYTextField.setToolTipText("Enter markarea Y coordinate, in data units.");
            areaCoordYTextField.setEditable(true);
            areaCoordYTextField.addFocusListener(widgetFocusHandler);

            JTextField areaWidthTextField = new JTextField(formatValue(graphMarkarea.getShapeWidth()), 50);
            areaWidthTextField.setToolTipText("Enter markarea width, in data units.  For a line, which is the diagonal " +
                    "of a virtual rectangle, the width is used to compute the ending X coordinate.");
            areaWidthTextField.setEditable(true);
            areaWidthTextField.addFocusListener(widgetFocusHandler);

            JTextField areaHeightTextField = new JTextField(formatValue(graphMarkarea.getShapeHeight()), 50);
            areaHeightTextField.setToolTipText("Enter markarea height, in data units.  For a line, which is the diagonal " +
                    "of a virtual rectangle, the height is used to compute the ending Y coordinate.");
            areaHeightTextField.setEditable(true);
            areaHeightTextField.addFocusListener(widgetFocusHandler);

            //Initialize outline-thickness combobox with String list as argument.
            MyComboBox outlineThicknessComboBox = new MyComboBox(outlineThicknesses);
            outlineThicknessComboBox.setToolTipText("Enter markarea outlineThickness.");
            // Combo changes reach actionPerformed as "comboBoxChanged". This accessible
            // description is how that method recognizes a stored-tab combo.
            outlineThicknessComboBox.getAccessibleContext().setAccessibleDescription("outlineThicknessComboBox");
            outlineThicknessComboBox.addActionListener(this);  //Add action listener to combobox.
            outlineThicknessComboBox.addFocusListener(widgetFocusHandler);

            //Convert stored outline thickness to index.
            int outlineThicknessIndex = 0;
            // The last matching entry wins, and an unmatched value keeps index 0. Each name is
            // parsed as a float and compared exactly, so a stored 1.5 matches a name such as "1.5"
            // only if that name parses to exactly the same float.
            for (int j = 0; j < outlineThicknesses.length; j++) {
                float outlineThickness = Float.valueOf(outlineThicknesses[j]);
                if (graphMarkarea.getOutlineThickness() == outlineThickness) {
                    outlineThicknessIndex = j;
                }
            }

            //Set initial outline-thickness selected index.
            outlineThicknessComboBox.setSelectedIndex(outlineThicknessIndex);  //Int value

            //Initialize outline-type combobox with String list as argument.
            MyComboBox outlineTypeComboBox = new MyComboBox(types);
            outlineTypeComboBox.setToolTipText("Enter markarea outlineType.");
            outlineTypeComboBox.getAccessibleContext().setAccessibleDescription("outlineTypeComboBox");
            outlineTypeComboBox.addActionListener(this);  //Add action listener to combobox.
            outlineTypeComboBox.addFocusListener(widgetFocusHandler);

            //Convert stored outline type to index.
            int outlineTypeIndex = 0;
            // Same mapping by exact string equality; a stored type absent from types leaves index
            // 0 selected.
            for (int j = 0; j < types.length; j++) {
                String outlineType = types[j];
                if (graphMarkarea.getOutlineType().equals(outlineType)) {
                    outlineTypeIndex = j;
                }
            }

            //Set initial outline-type selected index.
            outlineTypeComboBox.setSelectedIndex(outlineTypeIndex);  //Int value

            //Initialize outline-color combobox with String list as argument.
            MyComboBox outlineColorComboBox = new MyComboBox(colors);
            outlineColorComboBox.setToolTipText("Enter markarea outlineColor.");
            outlineColorComboBox.getAccessibleContext().setAccessibleDescription("outlineColorComboBox");
            outlineColorComboBox.addActionListener(this);  //Add action listener to combobox.
            outlineColorComboBox.addFocusListener(widgetFocusHandler);

            //Convert stored outline color to index.
            int outlineColorIndex = 0;
            // Outline and fill colors both map into the same colors array, so the two combos offer
            // identical choices.
            for (int j = 0; j < colors.length; j++) {
                String outlineColor = colors[j];
                if (graphMarkarea.getOutlineColor().equals(outlineColor)) {
                    outlineColorIndex = j;
                }
            }

            //Set initial outline-color selected index.
            outlineColorComboBox.setSelectedIndex(outlineColorIndex);  //Int value

            //Initialize fill-color combobox with String list as argument.
            MyComboBox fillColorComboBox = new MyComboBox(colors);
            fillColorComboBox.setToolTipText("Enter markarea fillColor.");
            fillColorComboBox.getAccessibleContext().setAccessibleDescription("fillColorComboBox");
            fillColorComboBox.addActionListener(this);  //Add action listener to combobox.
            fillColorComboBox.addFocusListener(widgetFocusHandler);

            //Convert stored fill color to index.
            int fillColorIndex = 0;
            for (int j = 0; j < colors.length; j++) {
                String fillColor = colors[j];
                if (graphMarkarea.getFillColor().equals(fillColor)) {
                    fillColorIndex = j;
                }
            }

            //Set initial fill-color selected index.
            fillColorComboBox.setSelectedIndex(fillColorIndex);  //Int value

            //Initialize fill-opacity slider and set to the stored fill opacity.
            JSlider fillOpacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 5);
            fillOpacitySlider.setToolTipText("Set the fill-color opacity.");

            //Slider change handler updates the add-button text color.
            SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
            // One handler instance is shared by this tab's opacity and angle sliders.
            fillOpacitySlider.addChangeListener(sliderChangeHandler);

            // Ticks every 20 and every 5 across 0 to 255, with labels at multiples of 20.
            fillOpacitySlider.setMajorTickSpacing(20);
            fillOpacitySlider.setMinorTickSpacing(5);
            fillOpacitySlider.setPaintTicks(true);
            fillOpacitySlider.setPaintLabels(true);
            // Applying the stored value fires sliderChangeHandler, which does nothing yet because
            // constructed is false.
            fillOpacitySlider.setValue(graphMarkarea.getFillOpacity());
            fillOpacitySlider.addFocusListener(widgetFocusHandler);

            //Create panel of radio buttons to specify type of shape, one at a time.
            RadioButtonPanel radioButtonPanel = new GraphAttributesRadioButtonPanel(this, thoth,
                    radioButtonNames, radioButtonToolTips);
            radioButtonPanel.setAddCloseButton(false);
            radioButtonPanel.setAlign(false);
            radioButtonPanel.setBorderTitle("");  //Hides border.
            radioButtonPanel.setUpPanel();

            //Add focus listener to each radio button.
            for (int j = 0; j < radioButtonNames.length; j++) {
                radioButtonPanel.getRadioButton(j).addFocusListener(widgetFocusHandler);
            }
            //Set default button selected.
            radioButtonPanel.setSelectedIndex(0);

            //Set shape type for radio button panel from stored shape type for graph markarea.
            for (int j = 0; j < radioButtonNames.length; j++) {
                // The first match wins because of the break. An unknown shape type leaves index 0,
                // "Line", selected.
                if (graphMarkarea.getShapeType().equals(radioButtonNames[j])) {
                    radioButtonPanel.setSelectedIndex(j);
                    break;
                }
            }

            // Debug trace comparing the stored type with the index the radio panel reports back.
            String myShapeType = graphMarkarea.getShapeType();
            int myRadioButtonPanelSelectedIndex = radioButtonPanel.getSelectedIndex();
            System.out.printf("-buildPanel-----> i, myShapeType, myRadioButtonPanelSelectedIndex = %d, %s, %d\n",
                    i, myShapeType, myRadioButtonPanelSelectedIndex);

            //Initialize shape-angle slider and set to the stored rotation angle.
            JSlider shapeAngleSlider = new JSlider(JSlider.HORIZONTAL, 0, 360, 10);  //Orientation, min, max, init
            shapeAngleSlider.setToolTipText("Set the rotation angle of the markarea.");
            shapeAngleSlider.addChangeListener(sliderChangeHandler);
            shapeAngleSlider.setMajorTickSpacing(30);
            shapeAngleSlider.setMinorTickSpacing(10);
            shapeAngleSlider.setPaintTicks(true);
            shapeAngleSlider.setPaintLabels(true);
            // Range 0 to 360 with labels every 30. The stored angle is applied after the listener
            // is attached, again while constructed is false.
            shapeAngleSlider.setValue(graphMarkarea.getShapeAngle());
            shapeAngleSlider.addFocusListener(widgetFocusHandler);

            //Disable fill color, fill opacity and rotation angle when "Line" has been selected.
            boolean disableComponent = true;  //True = enabled; false = disabled.
            // Exact, case-sensitive match on "Line"; every other shape keeps fill color, opacity
            // and angle enabled.
            if (graphMarkarea.getShapeType().equals("Line")) {
                disableComponent = false;
            }
            fillColorComboBox.setEnabled(disableComponent);
            fillOpacitySlider.setEnabled(disableComponent);
            shapeAngleSlider.setEnabled(disableComponent);

            //Create form and fill in layout panel to be tabbed later.
            JPanel formPanel = buildForm(radioButtonPanel, areaCoordXTextField, areaCoordYTextField,
                    areaWidthTextField, areaHeightTextField,
                    outlineThicknessComboBox, outlineTypeComboBox, outlineColorComboBox, fillColorComboBox,
                    fillOpacitySlider, shapeAngleSlider);

            //Insert form panel (layout panel) into tabbed pane.
            //Tab is labeled "Area1", "Area2", etc., leaving the "New" tab until last.
            i += 1;
            // Titles are 1-based, so the tab at index 0 is "Area1". buildNewForm later appends
            // "New" after the last of these.
            tabbedPane.add("Area" + i, formPanel);

            // All twelve lists get this tab's entry at the same index, which keeps them aligned
            // with the tab order.
            updateLabelFlags.add(false);
            textFieldList1.add(areaCoordXTextField);
            textFieldList2.add(areaCoordYTextField);
            textFieldList3.add(areaWidthTextField);
            textFieldList4.add(areaHeightTextField);
            comboBoxList2.add(outlineThicknessComboBox);
            comboBoxList3.add(outlineTypeComboBox);
            comboBoxList4.add(outlineColorComboBox);
            comboBoxList5.add(fillColorComboBox);
            sliderList.add(fillOpacitySlider);
            sliderList2.add(shapeAngleSlider);
            radioButtonPanelList.add(radioButtonPanel);
        }
        // For a list of 3 markareas, i ends at 3, and the New tab built next lands at index 3.
        numMarkareas = i;

        // thereIsNew is still false on a freshly constructed panel, so the New tab is always built
        // here.
        if (!thereIsNew) {
            buildNewForm();
            thereIsNew = true;
        }

        //Add the tab panel to the overall panel.

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);

        // create tabbedPane components layout

        c.ipadx = 5;
        c.ipady = 5;
        // The tab pane spans grid cells (0,0) to (2,5). Its weights of 1000, against the button
        // row's 1, give it nearly all extra space.
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.gridheight = 6;
        c.weightx = 1000.0;
        c.weighty = 1000.0;
        c.anchor = GridBagConstraints.CENTER;

        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane);

        // create buttonPane components layout

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        // The button row sits in grid row 6 under the tab pane, centered at its preferred size.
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

        // Add stays enabled even with no markareas, because the New tab is the only place to
        // create one.
        addButton.setEnabled(true);  //Need an "add" button, in case "New" has been selected.
        // With nothing stored, remove has nothing to act on, and the New button reads "Clear Form"
        // because the New tab is the one shown.
        if (numMarkareas >= 1) removeButton.setEnabled(true);  //At least one.
        else {
            removeButton.setEnabled(false);
            newButton.setText("Clear Form");
        }

        // Created but not shown here; createAndShowGUI sets its content, size and position.
        frame = new JFrame("Graph Markareas");

        // From here on, combo, slider and tab events run their full handlers.
        constructed = true;
    }

    /**
     * Build a new entry for the graph markarea.
     */
    private void buildNewForm() {
        //Create focus handler for widgets.
        WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();


        //Create and fill "New" tab panel.

        newShapeCoordXTextField = new JTextField("", 50);
        // Fields start empty, and parseNewForm rejects empty text with a dialog, so the user must
        // fill all four.
        newShapeCoordXTextField.setToolTipText("Enter markarea x coordinate, in data units.");
        newShapeCoordXTextField.addFocusListener(widgetFocusHandler);

        newShapeCoordYTextField = new JTextField("", 50);
        newShapeCoordYTextField.setToolTipText("Enter markarea y coordinate, in data units.");
        newShapeCoordYTextField.addFocusListener(widgetFocusHandler);

        newShapeWidthTextField = new JTextField("", 50);
        newShapeWidthTextField.setToolTipText("Enter markarea width, in data units.  For a line, which is the diagonal " +
                "of a virtual rectangle, the width is used to compute the ending X coordinate.");
        newShapeWidthTextField.addFocusListener(widgetFocusHandler);

        newShapeHeightTextField = new JTextField("", 50);
        newShapeHeightTextField.setToolTipText("Enter markarea height, in data units.  For a line, which is the diagonal " +
                "of a virtual rectangle, the height is used to compute the ending Y coordinate.");
        newShapeHeightTextField.addFocusListener(widgetFocusHandler);

        //Initialize outline-thickness combobox with String list as argument.
        newOutlineThicknessComboBox = new MyComboBox(outlineThicknesses);
        newOutlineThicknessComboBox.setToolTipText("Enter markarea outlineThickness (in points).");
        // New-tab descriptions differ from the four names actionPerformed checks, so changes in
        // this tab's combos never trigger a recheck. They keep these names after the tab becomes a
        // stored one.
        newOutlineThicknessComboBox.getAccessibleContext().setAccessibleDescription("newOutlineThicknessComboBox");
        newOutlineThicknessComboBox.addActionListener(this);  //Add action listener to combobox.
        // Selecting index 0 fires actionPerformed, which the description check then skips.
        newOutlineThicknessComboBox.setSelectedIndex(0);  //Int value
        newOutlineThicknessComboBox.addFocusListener(widgetFocusHandler);

        //Initialize outline-type combobox with String list as argument.
        newOutlineTypeComboBox = new MyComboBox(types);
        newOutlineTypeComboBox.setToolTipText("Enter markarea outlineType.");
        newOutlineTypeComboBox.getAccessibleContext().setAccessibleDescription("newOutlineTypeComboBox");
        newOutlineTypeComboBox.addActionListener(this);  //Add action listener to combobox.
        newOutlineTypeComboBox.setSelectedIndex(0);  //Int value
        newOutlineTypeComboBox.addFocusListener(widgetFocusHandler);

        //Initialize outline-color combobox with String list as argument.
        newOutlineColorComboBox = new MyComboBox(colors);
        newOutlineColorComboBox.setToolTipText("Enter markarea outlineColor.");
        newOutlineColorComboBox.getAccessibleContext().setAccessibleDescription("newOutlineColorComboBox");
        newOutlineColorComboBox.addActionListener(this);  //Add action listener to combobox.
        newOutlineColorComboBox.setSelectedIndex(0);  //Int value
        newOutlineColorComboBox.addFocusListener(widgetFocusHandler);

        //Initialize fill-color combobox with String list as argument.
        newFillColorComboBox = new MyComboBox(colors);
        newFillColorComboBox.setToolTipText("Enter markarea fillColor.");
        newFillColorComboBox.getAccessibleContext().setAccessibleDescription("newFillColorComboBox");
        newFillColorComboBox.addActionListener(this);  //Add action listener to combobox.
        newFillColorComboBox.setSelectedIndex(0);  //Int value
        newFillColorComboBox.addFocusListener(widgetFocusHandler);

        //Initialize fill-opacity slider and set to default value of 50%.
        newFillOpacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 5);
        newFillOpacitySlider.setToolTipText("Set the fill-color opacity.");

        //Slider change handler updates the add-button text color.
        SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
        newFillOpacitySlider.addChangeListener(sliderChangeHandler);

        newFillOpacitySlider.setMajorTickSpacing(20);
        newFillOpacitySlider.setMinorTickSpacing(5);
        newFillOpacitySlider.setPaintTicks(true);
        newFillOpacitySlider.setPaintLabels(true);
        // Default of 128 out of 255, the same value the "new" action restores.
        newFillOpacitySlider.setValue(fillOpacityValueDefault);
        newFillOpacitySlider.addFocusListener(widgetFocusHandler);

        //Create panel of radio buttons to specify type of shape, one at a time.
        newRadioButtonPanel = new GraphAttributesRadioButtonPanel(this, thoth,
                radioButtonNames, radioButtonToolTips);
        newRadioButtonPanel.setAddCloseButton(false);
        newRadioButtonPanel.setAlign(false);
        newRadioButtonPanel.setBorderTitle("");  //Hides border.
        newRadioButtonPanel.setUpPanel();

        //Add focus listener to each radio button.
        for (int j = 0; j < radioButtonNames.length; j++) {
            newRadioButtonPanel.getRadioButton(j).addFocusListener(widgetFocusHandler);
        }
        //Set default button selected.
        int defaultRadioButtonSelectedIndex = 0;  //Line a normal default.
        // Index 0 is "Line", so the test below disables fill color, opacity and angle on a fresh
        // New tab.
        newRadioButtonPanel.setSelectedIndex(defaultRadioButtonSelectedIndex);

        //Initialize shape-angle slider and set to default value of 0 deg.
        newShapeAngleSlider = new JSlider(JSlider.HORIZONTAL, 0, 360, 10);  //Orientation, min, max, init
        newShapeAngleSlider.setToolTipText("Set the rotation angle of the markarea.");
        newShapeAngleSlider.addChangeListener(sliderChangeHandler);
        // Ticks every 20 and every 5 here, while stored tabs built in buildPanel use 30 and 10.
        newShapeAngleSlider.setMajorTickSpacing(20);
        newShapeAngleSlider.setMinorTickSpacing(5);
        newShapeAngleSlider.setPaintTicks(true);
        newShapeAngleSlider.setPaintLabels(true);
        newShapeAngleSlider.setValue(shapeAngleValueDefault);
        newShapeAngleSlider.addFocusListener(widgetFocusHandler);

        //Disable fill color, fill opacity and rotation angle when "Line" has been selected.
        boolean disableComponent = true;  //True = enabled; false = disabled.
        if (radioButtonNames[defaultRadioButtonSelectedIndex].equals("Line")) {
            disableComponent = false;
        }
        newFillColorComboBox.setEnabled(disableComponent);
        newFillOpacitySlider.setEnabled(disableComponent);
        newShapeAngleSlider.setEnabled(disableComponent);

        //Create and build panel form to hold components.
        JPanel formPanel = buildForm(newRadioButtonPanel, newShapeCoordXTextField, newShapeCoordYTextField,
                newShapeWidthTextField, newShapeHeightTextField,
                newOutlineThicknessComboBox, newOutlineTypeComboBox,
                newOutlineColorComboBox, newFillColorComboBox,
                newFillOpacitySlider, newShapeAngleSlider);

        //Insert added-entry form panel into extra tab.
        tabbedPane.add("New", formPanel);
    }

    //Set current settings from the widgets of the current tab.
    private void setCurrentAreaCoordX() {
        // Reads the selected tab's X text. Unparsable text such as "abc" becomes 0, as does a
        // missing field. Double.valueOf ignores surrounding spaces and accepts exponents, so "
        // 1000 " and "1e3" both give 1000.
        try {
            String s = currentShapeCoordXTextField.getText();
            try {
                currentShapeCoordX = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                currentShapeCoordX = 0.;
            }
        } catch (NullPointerException npException) {
            currentShapeCoordX = 0.;
        }
    }

    /**
     * Same rule as X: non-numeric text yields 0.
     */
    private void setCurrentAreaCoordY() {
        try {
            String s = currentShapeCoordYTextField.getText();
            try {
                currentShapeCoordY = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                currentShapeCoordY = 0.;
            }
        } catch (NullPointerException npException) {
            currentShapeCoordY = 0.;
        }
    }

    /**
     * Same fallback to 0. A negative entry such as "-2" is accepted unchanged.
     */
    private void setCurrentAreaWidth() {
        try {
            String s = currentShapeWidthTextField.getText();
            try {
                currentShapeWidth = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                currentShapeWidth = 0.;
            }
        } catch (NullPointerException npException) {
            currentShapeWidth = 0.;
        }
    }

    /**
     * Same fallback to 0 for the height text.
     */
    private void setCurrentAreaHeight() {
        try {
            String s = currentShapeHeightTextField.getText();
            try {
                currentShapeHeight = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                currentShapeHeight = 0.;
            }
        } catch (NullPointerException npException) {
            currentShapeHeight = 0.;
        }
    }

    /**
     * There is no fallback here, unlike the text fields, so every thickness name must parse as a
     * float, as buildPanel also assumes.
     */
    private void setCurrentOutlineThickness() {
        String s = (String) currentOutlineThicknessComboBox.getSelectedItem();
        currentOutlineThickness = Float.valueOf(s);
    }

    /**
     * Outline type, outline color and fill color are stored as the selected names themselves.
     */
    private void setCurrentOutlineType() {
        currentOutlineType = (String) currentOutlineTypeComboBox.getSelectedItem();
    }

    private void setCurrentOutlineColor() {
        currentOutlineColor = (String) currentOutlineColorComboBox.getSelectedItem();
    }

    private void setCurrentFillColor() {
        currentFillColor = (String) currentFillColorComboBox.getSelectedItem();
    }

    /**
     * Opacity is the slider's integer value, from 0 to 255.
     */
    private void setCurrentFillOpacity() {
        currentFillOpacityValue = currentFillOpacitySlider.getValue();
    }

    /**
     * Angle is the slider's integer value, from 0 to 360.
     */
    private void setCurrentShapeAngle() {
        currentShapeAngleValue = currentShapeAngleSlider.getValue();
    }

    /**
     * Maps the radio panel's selected index through radioButtonNames; for example, index 2 gives
     * "Ellipse".
     */
    private void setCurrentAreaType() {
        currentShapeType = radioButtonNames[currentRadioButtonPanel.getSelectedIndex()];
    }

    //Set new settings entered in form.
    private void setNewAreaCoordX() {
        // Mirrors setCurrentAreaCoordX for the New tab's field, with the same fallback to 0.
        try {
            String s = newShapeCoordXTextField.getText();
            try {
                newShapeCoordX = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                newShapeCoordX = 0.;
            }
        } catch (NullPointerException npException) {
            newShapeCoordX = 0.;
        }
    }

    /**
     * Same fallback to 0 for the New tab's Y text.
     */
    private void setNewAreaCoordY() {
        try {
            String s = newShapeCoordYTextField.getText();
            try {
                newShapeCoordY = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                newShapeCoordY = 0.;
            }
        } catch (NullPointerException npException) {
            newShapeCoordY = 0.;
        }
    }

    /**
     * Same fallback to 0 for the New tab's width text.
     */
    private void setNewAreaWidth() {
        try {
            String s = newShapeWidthTextField.getText();
            try {
                newShapeWidth = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                newShapeWidth = 0.;
            }
        } catch (NullPointerException npException) {
            newShapeWidth = 0.;
        }
    }

    /**
     * Same fallback to 0 for the New tab's height text.
     */
    private void setNewAreaHeight() {
        try {
            String s = newShapeHeightTextField.getText();
            try {
                newShapeHeight = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                newShapeHeight = 0.;
            }
        } catch (NullPointerException npException) {
            newShapeHeight = 0.;
        }
    }

    /**
     * Same float parse as the stored-tab version, again without a fallback.
     */
    private void setNewOutlineThickness() {
        String s = (String) newOutlineThicknessComboBox.getSelectedItem();
        newOutlineThickness = Float.valueOf(s);
    }

    private void setNewOutlineType() {
        newOutlineType = (String) newOutlineTypeComboBox.getSelectedItem();
    }

    private void setNewOutlineColor() {
        newOutlineColor = (String) newOutlineColorComboBox.getSelectedItem();
    }

    private void setNewFillColor() {
        newFillColor = (String) newFillColorComboBox.getSelectedItem();
    }

    private void setNewFillOpacity() {
        newFillOpacityValue = newFillOpacitySlider.getValue();
    }

    private void setNewShapeAngle() {
        newShapeAngleValue = newShapeAngleSlider.getValue();
    }

    private void setNewAreaType() {
        // Index 0 gives "Line" and index 4 gives "Arrow".
        newShapeType = radioButtonNames[newRadioButtonPanel.getSelectedIndex()];
    }

    /**
     * Lays out one tab with labels in column 0 and widgets in columns 1 to 3, on rows 0 to 13. The
     * shape, angle and opacity rows are two rows tall and the rest one. The single constraints
     * object d is reused, so each block sets every field it needs. A Swing component can have only
     * one parent, so each widget passed in may appear in only one form.
     */
    private JPanel buildForm(RadioButtonPanel radioButtonPanel,
                             JTextField areaCoordXTextField, JTextField areaCoordYTextField,
                             JTextField areaWidthTextField, JTextField areaHeightTextField,
                             MyComboBox outlineThicknessComboBox, MyComboBox outlineTypeComboBox,
                             MyComboBox outlineColorComboBox, MyComboBox fillColorComboBox,
                             JSlider fillOpacitySlider, JSlider shapeAngleSlider) {
        //Create labels for graph components.
        JLabel areaTypeLabel = new JLabel("Shape: ");
        JLabel areaCoordXLabel = new JLabel("X (data units):");
        JLabel areaCoordYLabel = new JLabel("Y (data units):");
        JLabel areaWidthLabel = new JLabel("Width (data units):");
        JLabel areaHeightLabel = new JLabel("Height (data units):");
        JLabel shapeAngleLabel = new JLabel("Rotation angle: ");
        JLabel outlineThicknessLabel = new JLabel("Outline thickness: ");
        JLabel outlineTypeLabel = new JLabel("Outline type: ");
        JLabel outlineColorLabel = new JLabel("Outline color: ");
        JLabel fillColorLabel = new JLabel("Fill color: ");
        JLabel fillOpacityLabel = new JLabel("Fill opacity: ");

        //Create layout panel to be tabbed later.
        JPanel formPanel = new JPanel();
        GridBagLayout innerGridbag = new GridBagLayout();
        GridBagConstraints d = new GridBagConstraints();
        formPanel.setLayout(innerGridbag);

        // create areaTypePane components layout

        d.ipadx = 1;
        d.ipady = 1;
        // 10 pixels above and below and 5 at the sides. These insets and the pads above carry over
        // to every later block because d is reused.
        d.insets = new Insets(10, 5, 10, 5);
        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 0;
        d.gridwidth = 1;
        // The shape label spans rows 0 and 1, matching the two-row radio panel beside it.
        d.gridheight = 2;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaTypeLabel, d);
        formPanel.add(areaTypeLabel);

        // create areaCoordXPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 2;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaCoordXLabel, d);
        formPanel.add(areaCoordXLabel);

        // create areaCoordYPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 3;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaCoordYLabel, d);
        formPanel.add(areaCoordYLabel);

        // create areaWidthPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 4;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaWidthLabel, d);
        formPanel.add(areaWidthLabel);

        // create areaHeightPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 5;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaHeightLabel, d);
        formPanel.add(areaHeightLabel);

        // create shapeAnglePanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        // The rotation label spans rows 6 and 7, beside the two-row angle slider.
        d.gridy = 6;
        d.gridwidth = 1;
        d.gridheight = 2;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(shapeAngleLabel, d);
        formPanel.add(shapeAngleLabel);

        // create outlineThicknessPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        // Rows continue at 8 after the two-row angle block.
        d.gridy = 8;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(outlineThicknessLabel, d);
        formPanel.add(outlineThicknessLabel);

        // create outlineTypePanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 9;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(outlineTypeLabel, d);
        formPanel.add(outlineTypeLabel);

        // create outlineColorPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 10;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(outlineColorLabel, d);
        formPanel.add(outlineColorLabel);

        // create fillColorPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 11;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(fillColorLabel, d);
        formPanel.add(fillColorLabel);

        // create fillOpacityPanel components layout

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 12;
        d.gridwidth = 1;
        // Opacity spans rows 12 and 13, the last rows of the form.
        d.gridheight = 2;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(fillOpacityLabel, d);
        formPanel.add(fillOpacityLabel);

        // create radioButtonPanel components layout

        d.ipadx = 1;
        d.ipady = 1;
        d.insets = new Insets(10, 5, 10, 5);
        // Widgets fill horizontally across three columns. Their weightx of 100, against the
        // labels' 1, gives them nearly all extra width.
        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 0;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(radioButtonPanel, d);
        formPanel.add(radioButtonPanel);

        // create areaCoordXTextField components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 2;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaCoordXTextField, d);
        formPanel.add(areaCoordXTextField);

        // create areaCoordYTextField components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 3;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaCoordYTextField, d);
        formPanel.add(areaCoordYTextField);

        // create areaWidthTextField components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 4;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaWidthTextField, d);
        formPanel.add(areaWidthTextField);

        // create areaHeightTextField components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 5;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(areaHeightTextField, d);
        formPanel.add(areaHeightTextField);

        // create shapeAngleSlider components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 6;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(shapeAngleSlider, d);
        formPanel.add(shapeAngleSlider);

        // create outlineThicknessComboBox components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 8;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(outlineThicknessComboBox, d);
        formPanel.add(outlineThicknessComboBox);

        // create outlineTypeComboBox components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 9;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(outlineTypeComboBox, d);
        formPanel.add(outlineTypeComboBox);

        // create outlineColorComboBox components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 10;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(outlineColorComboBox, d);
        formPanel.add(outlineColorComboBox);

        // create fillColorComboBox components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 11;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(fillColorComboBox, d);
        formPanel.add(fillColorComboBox);

        // create fillOpacitySlider components layout

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 12;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.0;
        d.weighty = 1.0;
        d.anchor = GridBagConstraints.CENTER;

        innerGridbag.setConstraints(fillOpacitySlider, d);
        formPanel.add(fillOpacitySlider);

        return formPanel;
    }

    /**
     * Enables or disables fill color, opacity and angle for shape index i, where 0 means "Line".
     * On a stored tab it acts on the current* widgets, so loadCurrentForm must have run for the
     * selected tab first. On the New tab, or when nothing is stored, it acts on the new* widgets.
     * Example: with 2 markareas and tab 2 selected, i = 0 disables the New tab's three controls.
     */
    public void configureComponents(int i) {
        if (numMarkareas > 0 && currentTabbedPaneIndex != numMarkareas) {
            System.out.printf("--configureComponents--> Update, index = %d \n", i);
            boolean disableComponent = true;  //True = enabled; false = disabled.
            // i must be a valid index into radioButtonNames, from 0 to 4.
            if (radioButtonNames[i].equals("Line")) {
                disableComponent = false;
            }
            currentFillColorComboBox.setEnabled(disableComponent);
            currentFillOpacitySlider.setEnabled(disableComponent);
            currentShapeAngleSlider.setEnabled(disableComponent);
        } else {
            System.out.printf("--configureComponents--> New, index = %d \n", i);
            boolean disableComponent = true;  //True = enabled; false = disabled.
            if (radioButtonNames[i].equals("Line")) {
                disableComponent = false;
            }
            newFillColorComboBox.setEnabled(disableComponent);
            newFillOpacitySlider.setEnabled(disableComponent);
            newShapeAngleSlider.setEnabled(disableComponent);
        }
    }

    //Respond to user actions from this panel.
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Dispatches on the action command: the four button commands, then "comboBoxChanged",
        // which JComboBox sends when its selection changes.
        if (evt.getActionCommand().equals("add")) {

            //  numMarkareas  =  0  ==> add save markarea
            //  numMarkareas >=  1  ==> add save markareas
            //  currentTabbedPaneIndex == numMarkareas  ==> add save new markarea

            if (numMarkareas > 0 && currentTabbedPaneIndex != numMarkareas) {

                // Writes every stored tab's widgets that pass validation back to its markarea, not
                // only the selected one.
                System.out.printf("Calling updateAllCurrentSettings...\n");

                //Go thru all tabs and update all markareas as needed.
                if (updateAllCurrentSettings()) {

                    // Only the selected tab's flag is cleared before the button turns black. If
                    // any tab failed validation, the button keeps its color and dialogs have
                    // already named the empty fields.
                    updateLabelFlags.set(currentTabbedPaneIndex, false);

                    setAddButtonTextBlack();
                }

            } else {

                //There was no previous markarea saved or no previous markareas saved.
                //Add a markarea or markareas to the list.

                //Parse form elements prior to saving markarea.
                boolean okay = parseNewForm();

                // okay is false when any of the New tab's checked fields is empty. A dialog was
                // shown for each one and nothing is added.
                if (okay) {
                    // Appends the markarea and increases numMarkareas, so the tab being converted
                    // now has index numMarkareas-1.
                    addGraphMarkarea();

                    //Reset the add-button text color just after adding the new markarea.
                    setAddButtonTextBlack();

                    // The selected tab is the New tab; with 3 stored markareas it is index 3 and
                    // is retitled "Area4".
                    int i = tabbedPane.getSelectedIndex();
                    int j = i + 1;
                    tabbedPane.setTitleAt(i, "Area" + j);

                    // The converted tab stays selected, so the buttons switch to their stored-tab
                    // wording.
                    addButton.setText("Update Markareas");
                    newButton.setText("New Markarea");
                    removeButton.setEnabled(true);

                    thereIsNew = false;

                    // The New tab's widgets become this stored tab's entries in every parallel
                    // list. buildNewForm below then assigns fresh widgets to the new* fields.
                    updateLabelFlags.add(false);
                    radioButtonPanelList.add(newRadioButtonPanel);
                    textFieldList1.add(newShapeCoordXTextField);
                    textFieldList2.add(newShapeCoordYTextField);
                    textFieldList3.add(newShapeWidthTextField);
                    textFieldList4.add(newShapeHeightTextField);
                    comboBoxList2.add(newOutlineThicknessComboBox);
                    comboBoxList3.add(newOutlineTypeComboBox);
                    comboBoxList4.add(newOutlineColorComboBox);
                    comboBoxList5.add(newFillColorComboBox);
                    sliderList.add(newFillOpacitySlider);
                    sliderList2.add(newShapeAngleSlider);

                }
                System.out.printf("thereIsNew, numMarkareas = %b, %d\n", thereIsNew, numMarkareas);

                // After a successful add thereIsNew was just cleared, so a fresh New tab is
                // appended at index numMarkareas. When parsing failed, the flag is cleared instead
                // and the existing New tab stays for correction.
                if (!thereIsNew && okay) {
                    //Create form panel for yet another markarea ("new").
                    buildNewForm();
                    thereIsNew = true;
                } else {
                    thereIsNew = false;
                }
            }
        }
        else if (evt.getActionCommand().equals("remove")) {

            // Nothing can be removed while no markarea is stored.
            if (numMarkareas > 0) {

                // The remove button is enabled only while a stored tab is selected, so i indexes a
                // stored markarea here.
                int i = tabbedPane.getSelectedIndex();
                System.out.printf("Current tab, Selected tab = %d, %d\n", currentTabbedPaneIndex, i);

                // Drops entry i from the markarea list and from every widget list before the tab
                // itself is removed.
                removeActions(i);

                tabbedPane.removeTabAt(i);
                // Renumbers the remaining titles: removing index 1 of 3 leaves "Area1" and
                // "Area3", which become "Area1" and "Area2".
                for (int k = 0; k < numMarkareas; k++) {
                    tabbedPane.setTitleAt(k, "Area" + (k + 1));
                }
                // Selects the New tab, now at index numMarkareas; ChangeHandler then sets the
                // buttons for that tab.
                tabbedPane.setSelectedIndex(numMarkareas);

                removeButton.setEnabled(false);

            }
        } else if (evt.getActionCommand().equals("close")) {
            //Close "Graph Markareas" tag panel/window.
            frame.setVisible(false);
            // Only the window is released. graphMarkareas keeps every applied edit and stays
            // reachable through getGraphMarkareas.
            frame.dispose();
        } else if (evt.getActionCommand().equals("new")) {
            //Set values in new markarea tab panel back to initial or default settings.
            tabbedPane.setSelectedIndex(numMarkareas);
            // Switching to the New tab first makes every reset below act on the form the user
            // sees. The combo resets fire "comboBoxChanged", but their descriptions do not pass
            // the check.
            newRadioButtonPanel.setSelectedIndex(0);
            newShapeCoordXTextField.setText("");
            newShapeCoordYTextField.setText("");
            newShapeWidthTextField.setText("");
            newShapeHeightTextField.setText("");
            newOutlineThicknessComboBox.setSelectedIndex(0);
            newOutlineTypeComboBox.setSelectedIndex(0);
            newOutlineColorComboBox.setSelectedIndex(0);
            newFillColorComboBox.setSelectedIndex(0);
            // The sliders go back to 128 and 0 through the same constants that buildNewForm uses.
            newFillOpacitySlider.setValue(fillOpacityValueDefault);
            newShapeAngleSlider.setValue(shapeAngleValueDefault);

            newButton.setText("Clear Form");
        }
        else if (evt.getActionCommand().equals("comboBoxChanged")) {
            String s = evt.getActionCommand();

            // The accessible description, set when each combo was built, tells which form the
            // combo belongs to.
            JComboBox cb = (JComboBox) evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();

            // Only the four descriptions given in buildPanel pass; New-tab combos use different
            // descriptions and are skipped.
            if (s.equals("outlineThicknessComboBox") || s.equals("outlineTypeComboBox") ||
                    s.equals("outlineColorComboBox") || s.equals("fillColorComboBox")) {


                String sd = (String) cb.getSelectedItem();

                System.out.printf("--->comboBox selected item: key, index = %s\n", sd);

                if (constructed) { //Avoids null pointer issues during construction.
                    setAddButtonTextColor();
                }
            }
        }
    }

    /**
     * Writes every stored tab that passes validation back to its markarea. The returned flag is
     * false if any tab failed its checks.
     */
    private boolean updateAllCurrentSettings() {

        //Update all saved markareas, including edited settings in current panel.

        boolean allOkay = true;

        // Example with 3 stored tabs and tab 1 selected: tabs 0 and 2 are parsed and written
        // first, then tab 1, so the current* fields end on the selected tab's widgets. A tab that
        // fails is left unchanged while the others are still written.
        for (int i = 0; i < numMarkareas; i++) {
            if (i != currentTabbedPaneIndex) {
                if (parseCurrentForm(i)) {
                    System.out.printf("Calling updateGrapharea for i = %d\n", i);
                    updateGraphMarkarea(i);
                } else {
                    allOkay = false;
                }
            }
        }

        //Do current tab last.
        boolean okay = parseCurrentForm(currentTabbedPaneIndex);
        System.out.printf("Calling updateGraphMarkarea for i = %d\n", currentTabbedPaneIndex);
        if (okay) {
            updateGraphMarkarea(currentTabbedPaneIndex);
        }

        // True only when every tab, including the selected one, passed.
        return okay && allOkay;
    }

    //Parse current settings entered in form.
    private boolean parseCurrentForm(int tabbedPaneIndex) {

        // Repoints all current* widget fields at tab tabbedPaneIndex. Later calls that use those
        // fields act on this tab until the next call. The setters run before the empty-text
        // checks, so current* values are overwritten even when the form is rejected.
        loadCurrentForm(tabbedPaneIndex);

        boolean okay = true;

        // Only empty text is rejected, so text such as "abc" passes and is written as 0. Each
        // empty field shows its own modal dialog, so a single tab can produce several dialogs in a
        // row.
        if (currentShapeCoordXTextField.getText().equals("")) {
            System.out.printf("CoordX is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify an X coordinate for the markarea.",
                    "Empty Markarea X Coordinate", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (currentShapeCoordYTextField.getText().equals("")) {
            System.out.printf("CoordY is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify a Y coordinate for the markarea.",
                    "Empty Markarea Y Coordinate", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (currentShapeWidthTextField.getText().equals("")) {
            System.out.printf("Width is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify a width for the markarea.",
                    "Empty Markarea Width", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (currentShapeHeightTextField.getText().equals("")) {
            System.out.printf("Height is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify a height for the markarea.",
                    "Empty Markarea Height", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (currentOutlineColor.equals("")) {
            System.out.printf("OutlineColor is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify an outline color for the markarea.",
                    "Empty Markarea Outline Color", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        return okay;
    }

    /**
     * Copies the current* values into the stored markarea at this index. Those values must come
     * from loadCurrentForm for the same index just before, as updateAllCurrentSettings arranges.
     */
    private void updateGraphMarkarea(int tabbedPaneIndex) {

        GraphMarkarea graphMarkarea = graphMarkareas.get(tabbedPaneIndex);

        //Update graph markarea settings in array from GUI.
        graphMarkarea.setShapeType(currentShapeType);
        graphMarkarea.setShapeCoordX(currentShapeCoordX);
        graphMarkarea.setShapeCoordY(currentShapeCoordY);
        graphMarkarea.setShapeWidth(currentShapeWidth);
        graphMarkarea.setShapeHeight(currentShapeHeight);

        graphMarkarea.setOutlineThickness(currentOutlineThickness);
        graphMarkarea.setOutlineType(currentOutlineType);
        graphMarkarea.setOutlineColor(currentOutlineColor);
        graphMarkarea.setFillColor(currentFillColor);
        graphMarkarea.setFillOpacity(currentFillOpacityValue);
        graphMarkarea.setShapeAngle(currentShapeAngleValue);
    }

    /**
     * Compares the current* values, which must be loaded for the same index, with the stored
     * markarea field by field using exact equality. Example: a stored X of 0.1234567 shown as
     * "0.1234567" parses back equal, so there is no change. Shown as "0.123457", it would differ
     * by 3e-7 and count as an edit.
     */
    private boolean checkGraphMarkarea(int tabbedPaneIndex) {

        boolean changeFlag = false;

        GraphMarkarea graphMarkarea = graphMarkareas.get(tabbedPaneIndex);

        //Check settings for potential value changes.
        String storedShapeType = graphMarkarea.getShapeType();
        double storedShapeCoordX = graphMarkarea.getShapeCoordX();
        double storedShapeCoordY = graphMarkarea.getShapeCoordY();
        double storedShapeWidth = graphMarkarea.getShapeWidth();
        double storedShapeHeight = graphMarkarea.getShapeHeight();

        float storedOutlineThickness = graphMarkarea.getOutlineThickness();
        String storedOutlineType = graphMarkarea.getOutlineType();
        String storedOutlineColor = graphMarkarea.getOutlineColor();
        String storedFillColor = graphMarkarea.getFillColor();
        int storedFillOpacityValue = graphMarkarea.getFillOpacity();
        int storedShapeAngleValue = graphMarkarea.getShapeAngle();

        // Every field is compared; any single difference is enough to report a change.
        if (!storedShapeType.equals(currentShapeType)) changeFlag = true;
        if (storedShapeCoordX != currentShapeCoordX) changeFlag = true;
        if (storedShapeCoordY != currentShapeCoordY) changeFlag = true;
        if (storedShapeWidth != currentShapeWidth) changeFlag = true;
        if (storedShapeHeight != currentShapeHeight) changeFlag = true;

        if (storedOutlineThickness != currentOutlineThickness) changeFlag = true;
        if (!storedOutlineType.equals(currentOutlineType)) changeFlag = true;
        if (!storedOutlineColor.equals(currentOutlineColor)) changeFlag = true;
        if (!storedFillColor.equals(currentFillColor)) changeFlag = true;
        if (storedFillOpacityValue != currentFillOpacityValue) changeFlag = true;
        if (storedShapeAngleValue != currentShapeAngleValue) changeFlag = true;

        return changeFlag;

    }

    /**
     * True if any stored tab has unsaved edits. Each tab is reloaded without validation or
     * dialogs, which also repoints the current* widget fields.
     */
    private boolean checkAllCurrentSettings() {

        boolean changeFlag = false;

        // Writes nothing back. It runs on every focus gain, slider release and stored-tab combo
        // change, so its work grows with the number of tabs.
        for (int i = 0; i < numMarkareas; i++) {
            if (i != currentTabbedPaneIndex) {
                loadCurrentForm(i);
                System.out.printf("Calling checkGraphMarkarea for i = %d\n", i);
                //Check for differences between the tab's widgets and its stored markarea.
                boolean flag = checkGraphMarkarea(i);
                if (flag) changeFlag = true;  //Flag if any values are found to be changed.
            }
        }

        // Loading the selected tab last leaves the current* fields on its widgets, which
        // configureComponents relies on.
        loadCurrentForm(currentTabbedPaneIndex);

        //Do current tab last.
        System.out.printf("Calling checkGraphMarkarea for i = %d\n", currentTabbedPaneIndex);
        boolean currentFlag = checkGraphMarkarea(currentTabbedPaneIndex);
        if (currentFlag) changeFlag = true;  //Flag if any values are found to be changed.

        return changeFlag;
    }

    // Loads the current* fields from one tab without validation or dialogs.
    private void loadCurrentForm(int tabbedPaneIndex) {
        // Requires 0 <= index < numMarkareas, the valid range of every parallel list; the New
        // tab's index is out of range here.
        currentRadioButtonPanel = radioButtonPanelList.get(tabbedPaneIndex);
        currentShapeCoordXTextField = textFieldList1.get(tabbedPaneIndex);
        currentShapeCoordYTextField = textFieldList2.get(tabbedPaneIndex);
        currentShapeWidthTextField = textFieldList3.get(tabbedPaneIndex);
        currentShapeHeightTextField = textFieldList4.get(tabbedPaneIndex);
        currentOutlineThicknessComboBox = comboBoxList2.get(tabbedPaneIndex);
        currentOutlineTypeComboBox = comboBoxList3.get(tabbedPaneIndex);
        currentOutlineColorComboBox = comboBoxList4.get(tabbedPaneIndex);
        currentFillColorComboBox = comboBoxList5.get(tabbedPaneIndex);
        currentFillOpacitySlider = sliderList.get(tabbedPaneIndex);
        currentShapeAngleSlider = sliderList2.get(tabbedPaneIndex);
        // The setters read through the widget fields assigned above, so they must follow those
        // assignments.
        setCurrentAreaType();
        setCurrentAreaCoordX();
        setCurrentAreaCoordY();
        setCurrentAreaWidth();
        setCurrentAreaHeight();
        setCurrentOutlineThickness();
        setCurrentOutlineType();
        setCurrentOutlineColor();
        setCurrentFillColor();
        setCurrentFillOpacity();
        setCurrentShapeAngle();
    }

    //Parse new settings entered in form.
    private boolean parseNewForm() {

        // Reads every New-tab widget into the new* fields before validating, so those fields hold
        // the form's values even when it is rejected.
        setNewAreaType();

        setNewAreaCoordX();
        setNewAreaCoordY();
        setNewAreaWidth();
        setNewAreaHeight();

        setNewOutlineThickness();  //Set overall marker shape and line attributes.
        setNewOutlineType();
        setNewOutlineColor();
        setNewFillColor();
        setNewFillOpacity();
        setNewShapeAngle();

        boolean okay = true;

        // Same empty-text checks as parseCurrentForm, with one dialog per empty field.
        if (newShapeCoordXTextField.getText().equals("")) {
            System.out.printf("CoordX is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify an X coordinate for the markarea.",
                    "Empty Markarea X Coordinate", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (newShapeCoordYTextField.getText().equals("")) {
            System.out.printf("CoordY is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify a Y coordinate for the markarea.",
                    "Empty Markarea Y Coordinate", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (newShapeWidthTextField.getText().equals("")) {
            System.out.printf("Width is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify a width for the markarea.",
                    "Empty Markarea Width", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (newShapeHeightTextField.getText().equals("")) {
            System.out.printf("Height is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify a height for the markarea.",
                    "Empty Markarea Height", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        if (newOutlineColor.equals("")) {
            System.out.printf("OutlineColor is empty!\n");
            JOptionPane.showMessageDialog(this,
                    "Please specify an outline color for the markarea.",
                    "Empty Markarea OutlineColor", JOptionPane.ERROR_MESSAGE, icon);
            okay = false;
        }

        return okay;
    }

    private void addGraphMarkarea() {

        // Builds the markarea from the new* values that parseNewForm just read; actionPerformed
        // calls this only after parseNewForm returned true.
        GraphMarkarea graphMarkarea = new GraphMarkarea(newShapeType,
                newShapeCoordX, newShapeCoordY, newShapeWidth, newShapeHeight,
                newOutlineThickness, newOutlineType, newOutlineColor, newFillColor,
                newFillOpacityValue, newShapeAngleValue);
        // Appended last, matching the tab that is about to be retitled "Area" followed by the new
        // count.
        graphMarkareas.add(graphMarkarea);

        //Increment number of markareas.
        numMarkareas += 1;

    }

    //Remove the markarea at the given index and its widgets.
    private void removeActions(int index) {

        System.out.printf("Removing label with index = %d\n", index);

        // The markarea and its flag are removed at the same index as the tab, before the widget
        // lists.
        graphMarkareas.remove(index);
        updateLabelFlags.remove(index);

        // Each remove returns the dropped widget, so the current* fields are left on the removed
        // tab's widgets until the next loadCurrentForm.
        currentRadioButtonPanel = radioButtonPanelList.remove(index);
        currentShapeCoordXTextField = textFieldList1.remove(index);
        currentShapeCoordYTextField = textFieldList2.remove(index);
        currentShapeWidthTextField = textFieldList3.remove(index);
        currentShapeHeightTextField = textFieldList4.remove(index);
        currentOutlineThicknessComboBox = comboBoxList2.remove(index);
        currentOutlineTypeComboBox = comboBoxList3.remove(index);
        currentOutlineColorComboBox = comboBoxList4.remove(index);
        currentFillColorComboBox = comboBoxList5.remove(index);
        currentFillOpacitySlider = sliderList.remove(index);
        currentShapeAngleSlider = sliderList2.remove(index);

        // numMarkareas again equals each list's size, and it becomes the New tab's index once the
        // tab is removed.
        numMarkareas -= 1;

        if (numMarkareas >= 1) {

            for (int i = index; i < numMarkareas; i++) {
                GraphMarkarea graphMarkarea = graphMarkareas.get(i);

                String shapeType = graphMarkarea.getShapeType();
                double shapeCoordX = graphMarkarea.getShapeCoordX();
                double shapeCoordY = graphMarkarea.getShapeCoordY();
                double shapeWidth = graphMarkarea.getShapeWidth();
                double shapeHeight = graphMarkarea.getShapeHeight();

                float outlineThickness = graphMarkarea.getOutlineThickness();
                String outlineType = graphMarkarea.getOutlineType();
                String outlineColor = graphMarkarea.getOutlineColor();
                String fillColor = graphMarkarea.getFillColor();
                int fillOpacityValue = graphMarkarea.getFillOpacity();
                int shapeAngleValue = graphMarkarea.getShapeAngle();

                System.out.printf("i, shapeCoordX = %d, %s\n", i, shapeCoordX);
            }
        }

    }

    //Define slider change handler to respond to slider value changes.
    private class SliderChangeHandler implements ChangeListener {

        /**
         * Ignores events while the knob is being dragged and rechecks once it is released.
         * setValue calls also arrive here with adjusting false.
         */
        @Override
        public void stateChanged(ChangeEvent event) {

            JSlider source = (JSlider) event.getSource();
            if (!source.getValueIsAdjusting()) {
                int alpha = source.getValue();  //Int value of slider.
                System.out.printf("Slider value = %d\n", alpha);

                if (constructed) { //Avoids null pointer issues during construction.
                    setAddButtonTextColor();
                }
            }
        }
    }

    //Create and show GUI.
    public void createAndShowGUI() {

        //Create and set up the window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Add content to the window.
        this.setOpaque(true);
        // The panel becomes the window's whole content. With DISPOSE_ON_CLOSE set above, closing
        // from the title bar matches the Close button.
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // pack computes a preferred size, and setSize then fixes the window at 800 by 700.
        frame.setSize(800, 700);

        // thothPanel must be showing, since getLocationOnScreen throws
        // IllegalComponentStateException otherwise. The window opens 100 pixels right of and below
        // that panel's corner.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);

        // Enter triggers Close Window. Initial focus goes to that button, which has no focus
        // listener, so opening the window fires no recheck.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocusInWindow();
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Returns the list this panel edits, not a copy, so edits applied by Update or Add are visible
     * to the caller.
     */
    public List<GraphMarkarea> getGraphMarkareas() {
        return graphMarkareas;
    }

    //Define change listener to handle tab selection in panel.
    private class ChangeHandler implements ChangeListener {
        // This method is called whenever the selected tab changes
        @Override
        public void stateChanged(ChangeEvent e) {
            // Fires on every selection change, including changes made through setSelectedIndex.
            JTabbedPane source = (JTabbedPane)e.getSource();
            // Recorded before the constructed check, so the index is also correct for events
            // during buildPanel.
            currentTabbedPaneIndex = source.getSelectedIndex();

            System.out.printf("Selected tab, numMarkareas = %d, %d\n",
                    currentTabbedPaneIndex, numMarkareas);

            if (!constructed) return;

            //If the last markarea tab is selected, copy its outline and fill colors
            //to the "new" tab panel; otherwise reset them to the first color.

            int outlineColorIndex = 0;
            int fillColorIndex = 0;

            // Example with 2 stored tabs: selecting index 1 copies Area2's outline and fill colors
            // into the New tab's combos. Selecting index 0, or the New tab at index 2, resets both
            // New-tab combos to index 0.
            if (numMarkareas > 0 && currentTabbedPaneIndex == (numMarkareas - 1)) {
                String s = graphMarkareas.get(currentTabbedPaneIndex).getOutlineColor();
                // The last match in colors wins; an unknown stored color leaves index 0.
                for (int i = 0; i < colors.length; i++) {
                    String outlineColor = colors[i];
                    if (s.equals(outlineColor)) {
                        outlineColorIndex = i;
                    }
                }
                s = graphMarkareas.get(currentTabbedPaneIndex).getFillColor();
                for (int i = 0; i < colors.length; i++) {
                    String fillColor = colors[i];
                    if (s.equals(fillColor)) {
                        fillColorIndex = i;
                    }
                }

            }

            System.out.printf("outlineColorIndex = %s\n", outlineColorIndex);
            System.out.printf("fillColorIndex = %s\n", fillColorIndex);

            //Set the color indexes for the "new" tab panel.
            if (newOutlineColorComboBox != null) newOutlineColorComboBox.setSelectedIndex(outlineColorIndex);
            if (newFillColorComboBox != null) newFillColorComboBox.setSelectedIndex(fillColorIndex);

            //If the "new" tab panel is selected...

            if (currentTabbedPaneIndex == numMarkareas) {
                System.out.printf("Enable add and disable del...\n");
                removeButton.setEnabled(false);
                addButton.setText("Add Markarea");
                setAddButtonTextBlack(); //Set add button text color.
                newButton.setText("Clear Form");
            } else { //Tabbed panel is a markarea tab panel.
                System.out.printf("Disable add...\n");
                // With a stored tab selected, remove is enabled and the labels switch to update
                // wording. The button color stays as the last recheck set it.
                if (numMarkareas > 0) {
                    System.out.printf("Enable del...\n");
                    removeButton.setEnabled(true);

                    addButton.setText("Update Markareas");
                    newButton.setText("New Markarea");

                    GraphMarkarea graphMarkarea = graphMarkareas.get(currentTabbedPaneIndex);

                    String shapeType = graphMarkarea.getShapeType();
                    double shapeCoordX = graphMarkarea.getShapeCoordX();
                    double shapeCoordY = graphMarkarea.getShapeCoordY();
                    double shapeWidth = graphMarkarea.getShapeWidth();
                    double shapeHeight = graphMarkarea.getShapeHeight();

                    float outlineThickness = graphMarkarea.getOutlineThickness();
                    String outlineType = graphMarkarea.getOutlineType();
                    String outlineColor = graphMarkarea.getOutlineColor();
                    String fillColor = graphMarkarea.getFillColor();
                    int fillOpacityValue = graphMarkarea.getFillOpacity();

                    System.out.printf("i, shapeType, shapeCoordX, shapeCoordY, shapeWidth, shapeHeight, " +
                                    "outlineThickness, outlineType, outlineColor, fillColor, " +
                                    "fillOpacityValue = " +
                                    "%d, %s, %f, %f, %f, %f, %f, %s, %s, %s, %d\n",
                            currentTabbedPaneIndex, shapeType, shapeCoordX, shapeCoordY, shapeWidth, shapeHeight,
                            outlineThickness, outlineType, outlineColor, fillColor, fillOpacityValue);
                }

            }
        }
    }
}
