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
import java.util.List;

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

public class GraphMarklinesPanel extends JPanel implements ActionListener {

    private final String [] widths = LineWidthList.getNames();
    private final String [] types  = LineTypeList.getNamesSansNone();
    private final String [] colors = ColorPalette.getNames();

    // Radio buttons.
    private final String [] radioButtonNames = {"Horizontal", "Vertical"};

    private final String [] radioButtonToolTips =
            {"Horizontal markline intersects value on range (Y) axis.",
                    "Vertical markline intersects value on domain (X) axis."};

    // Default opacity value for newly created marklines.
    private final int opacityValueDefault = 128;

    // Boolean indicating whether or not there is a 'New' tab.
    private boolean thereIsNew = false;
    // Set once the panel is fully built; listeners ignore events before that.
    private boolean constructed = false;
    /**
     * The current* fields are scratch space, filled by parseCurrentForm for one tab at a time. The
     * new* fields hold the New form's values after parseNewForm.
     */
    private boolean currentAlign, newAlign;
    /**
     * ChangeHandler keeps currentTabbedPaneIndex up to date. numMarklines equals
     * graphMarklines.size() and is also the New tab's index.
     */
    private int currentTabbedPaneIndex, numMarklines, currentOpacityValue, newOpacityValue;
    private float currentWidth, newWidth;
    private String currentValue, currentType, currentColor, newValue, newType, newColor;
    private JTextField currentTextField1, newTextField1;

    private MyComboBox currentWidthComboBox, newWidthComboBox, currentTypeComboBox, newTypeComboBox,
            currentColorComboBox,  newColorComboBox;
    private RadioButtonPanel currentRadioButtonPanel, newRadioButtonPanel;
    private JSlider currentOpacitySlider, newOpacitySlider;
    private JButton removeButton, addButton, closeButton, newButton;
    private JFrame frame;
    private JTabbedPane tabbedPane;
    private ImageIcon icon;

    // Using a List of Boolean's; there is no BooleanArrayList class.
    // This List has the same size as the List of GraphMarklines
    // (i.e. this List does not include the 'New' line).
    private List<Boolean> updateLabelFlags = new ArrayList<Boolean>();

    // Various Lists used to store markline settings.
    private List<GraphMarkline> graphMarklines = new ArrayList<GraphMarkline>();
    /**
     * These lists run parallel to graphMarklines: entry i of each holds the widgets of tab i, and
     * tab i shows markline i. The 'New' tab always sits at index numMarklines. Its widgets live in
     * the new* fields until Add appends them here.
     */
    private List<JTextField>   textFieldList1 = new ArrayList<JTextField>();
    private List<MyComboBox>  comboBoxList2 = new ArrayList<MyComboBox>();
    private List<MyComboBox>  comboBoxList3 = new ArrayList<MyComboBox>();
    private List<MyComboBox>  comboBoxList4 = new ArrayList<MyComboBox>();
    private List<RadioButtonPanel> radioButtonPanelList5 = new ArrayList<RadioButtonPanel>();
    private List<JSlider>      sliderList   = new ArrayList<JSlider>();

    private Thoth thoth;
    private ThothPanel thothPanel;

    public GraphMarklinesPanel(Thoth t) {
        super();
        buildPanel(t);
    }

    /**
     * The caller's list object is kept, not copied. Add and Remove change that same list, and
     * getGraphMarklines hands it back.
     */
    public GraphMarklinesPanel(Thoth t, List<GraphMarkline> gm) {
        super();
        graphMarklines = gm;
        numMarklines = graphMarklines.size();
        buildPanel(t);
    }

    //////////////////////////////////////////////////
    //////// Begin WidgetFocusHandler class. /////////
    //////////////////////////////////////////////////
    // FocusListener for various settings.
    private class WidgetFocusHandler implements FocusListener {

        /**
         * Text fields have no action listener. An edited value is noticed only when some form
         * widget gains focus afterwards.
         */
        @Override
        public void focusGained(FocusEvent e) {

            System.out.printf("*** WidgetFocusHandler: currentTabbedPaneIndex = %d\n", currentTabbedPaneIndex);

            // Change Add button text to red if any of
            // the marklines have changed from the stored values.
            setAddButtonTextColor();

        } // End focusGained method.

        @Override
        public void focusLost(FocusEvent e) { }

    } // End WidgetFocusHandler class.


    //////////////////////////////////////////////////
    /////////// setAddButtonTextColor method. ////////
    //////////////////////////////////////////////////
    public void setAddButtonTextColor() {

        // Change Add button text to red if any of
        // the marklines have changed from the stored values.
        if (updateLabelFlags.size() > 0
                && currentTabbedPaneIndex < numMarklines) {

            // Check settings and set flags.
            boolean flag = checkAllCurrentSettings();
            // This only runs with at least one line and an existing line's tab selected; on the
            // New tab the button color is left as it is. flag covers all lines, but it is stored
            // only under the selected tab's index.
            if (flag) {
                System.out.printf("*** WidgetFocusHandler: Setting updateLabelFlag = true...\n");

                // Set flag.
                updateLabelFlags.set(currentTabbedPaneIndex, true);

                // Set button text to red.
                setAddButtonTextRed();
            }
            else {
                System.out.printf("*** WidgetFocusHandler: Setting updateLabelFlag = false...\n");

                // Set flag.
                updateLabelFlags.set(currentTabbedPaneIndex, false);

                // Set button text to black.
                setAddButtonTextBlack();
            }

        } // End if then block.

    } // End setAddButtonTextColor method.


    //////////////////////////////////////////////////
    //////////////// setAddButtonTextRed method. /////
    //////////////////////////////////////////////////
    private void setAddButtonTextRed() {
        addButton.setForeground(new Color(255,0,0));
    } // End setAddButtonTextRed method.


    //////////////////////////////////////////////////
    //////////////// setAddButtonTextBlack method. ///
    //////////////////////////////////////////////////
    private void setAddButtonTextBlack() {
        addButton.setForeground(new Color(0,0,0));
    } // End setAddButtonTextBlack method.


    //////////////////////////////////////////////////
    ///////////////////// buildPanel method. /////////
    //////////////////////////////////////////////////
    private void buildPanel(Thoth t) {

        thoth      = t;
        thothPanel = thoth.getThothPanel();
        icon       = thoth.getImageIcon();

        // Set up a focus listener.
        WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

        ///////////////////////////////
        ///////////// buttons /////////
        ///////////////////////////////
        // Initialize the button panel with a GridLayout
        JPanel buttonPanel = new JPanel();
        // This gives one row of four equal cells with 10-pixel gaps, one cell per button.
        GridLayout buttonPanelLayout = new GridLayout(1, 4, 10, 10);
        buttonPanel.setLayout(buttonPanelLayout);

        // Add the buttons and set the action commands and listener.
        newButton = new JButton("New Markline");
        newButton.setActionCommand("new");
        newButton.addActionListener(this);
        buttonPanel.add(newButton);

        addButton = new JButton("Add Markline");
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);
        setAddButtonTextBlack();

        removeButton = new JButton("Remove Markline");
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(this);
        buttonPanel.add(removeButton);

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);


        ///////////////////////////////
        //////////// "tabs" ///////////
        ///////////////////////////////
        // Initialize the JTabbedPane container.
        tabbedPane = new JTabbedPane();
        ChangeHandler changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener(changeHandler);


        int i = 0;
        // Iterate over the List of GraphMarkline's.
        for(GraphMarkline graphMarkline : graphMarklines) {

            // Create widgets.
            JTextField textField1 = new JTextField(graphMarkline.getValue(), 50);
            textField1.setToolTipText("Ensure markline value is within limits on domain or range axis.");
            textField1.setEditable(true);
            textField1.addFocusListener(widgetFocusHandler);

            MyComboBox widthComboBox = new MyComboBox(widths);
            widthComboBox.setToolTipText("Enter markline width.");
            widthComboBox.getAccessibleContext().setAccessibleDescription("widthComboBox");
            widthComboBox.addActionListener(this);
            widthComboBox.addFocusListener(widgetFocusHandler);

            // Loop over names to select the appropriate one.
            int widthIndex = 0;
            // Each width name is matched exactly as a float. The last match wins, and no match
            // falls back to index 0. Every width name must parse as a float, or Float.valueOf
            // throws NumberFormatException.
            for (int j=0; j<widths.length; j++) {
                float width = Float.valueOf(widths[j]);
                if (graphMarkline.getWidth() == width) {
                    widthIndex = j;
                }
            }
            // This selection fires actionPerformed. constructed is still false at this point, so
            // the change check there is skipped.
            widthComboBox.setSelectedIndex(widthIndex);


            MyComboBox typeComboBox = new MyComboBox(types);
            typeComboBox.setToolTipText("Enter markline type.");
            typeComboBox.getAccessibleContext().setAccessibleDescription("typeComboBox");
            typeComboBox.addActionListener(this);
            typeComboBox.addFocusListener(widgetFocusHandler);

            // Loop over names to select the appropriate one.
            int typeIndex = 0;
            for (int j=0; j<types.length; j++) {
                String type = types[j];
                if (graphMarkline.getType().equals(type)) {
                    typeIndex = j;
                }

            }
            typeComboBox.setSelectedIndex(typeIndex);


            MyComboBox colorComboBox = new MyComboBox(colors);
            colorComboBox.setToolTipText("Enter markline color.");
            colorComboBox.getAccessibleContext().setAccessibleDescription("colorComboBox");
            colorComboBox.addActionListener(this);
            colorComboBox.addFocusListener(widgetFocusHandler);

            // Loop over names to select the appropriate one.
            int colorIndex = 0;
            for (int j=0; j<colors.length; j++) {
                String color = colors[j];
                if (graphMarkline.getColor().equals(color)) {
                    colorIndex = j;
                }
            }
            colorComboBox.setSelectedIndex(colorIndex);


            // The range is 0..255 with a start value of 5, which setValue below replaces. Major
            // ticks every 20 carry the labels 0, 20, ..., 240; minor ticks fall every 5.
            JSlider opacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 5);
            opacitySlider.setToolTipText("Set the color opacity. ");
            SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
            opacitySlider.addChangeListener(sliderChangeHandler);
            //Turn on labels at major tick marks.
            opacitySlider.setMajorTickSpacing(20);
            opacitySlider.setMinorTickSpacing(5);
            opacitySlider.setPaintTicks(true);
            opacitySlider.setPaintLabels(true);
            opacitySlider.setValue(graphMarkline.getOpacity());
            opacitySlider.addFocusListener(widgetFocusHandler);


            RadioButtonPanel radioButtonPanel =
                    new GraphAttributesRadioButtonPanel(this, thoth, radioButtonNames, radioButtonToolTips);
            radioButtonPanel.setAddCloseButton(false);
            radioButtonPanel.setAlign(false);
            radioButtonPanel.setBorderTitle("");
            radioButtonPanel.setUpPanel();
            for(int j=0; j<radioButtonNames.length; j++) {
                radioButtonPanel.getRadioButton(j).addFocusListener(widgetFocusHandler);
            }

            // Radio index 1 ("Vertical") means align true and index 0 ("Horizontal") means align
            // false. setCurrentAlign and setNewAlign read it back the same way.
            if (graphMarkline.getAlign()) {
                radioButtonPanel.setSelectedIndex(1);
            }
            else {
                radioButtonPanel.setSelectedIndex(0);
            }


        // Method to build the GUI form panels.
        JPanel formPanel = buildForm(textField1, widthComboBox,
                typeComboBox, colorComboBox, radioButtonPanel, opacitySlider);


            // Add to the panel container. Increment the index first.
            int counter = ++i;
            // Tab titles are one-based: the tab at index 0 is "Line1".
            tabbedPane.add("Line" + counter, formPanel);

            // Add a new Boolean entry to updateLabelFlags List.
            updateLabelFlags.add(false);

            textFieldList1.add(textField1);
            comboBoxList2.add(widthComboBox);
            comboBoxList3.add(typeComboBox);
            comboBoxList4.add(colorComboBox);
            sliderList.add(opacitySlider);
            radioButtonPanelList5.add(radioButtonPanel);


        } // End for loop over List of GraphMarkline's.

        // Set private variable.
        numMarklines = i;

        // Build an empty form panel/tab for defining new markline.
        if (!thereIsNew) {
            // buildPanel runs once per panel, so thereIsNew is still false here. The New tab
            // therefore always becomes the last tab, at index numMarklines.
            buildNewForm();
            thereIsNew = true;
        }


        ////////////////////////////
        ////////////// Lay it out.
        ////////////////////////////
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        // Tabbed pane.
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.gridheight = 6;
        // A weight of 1000 against the button panel's 1 gives the tabbed pane almost all extra
        // space when the window grows.
        c.weightx = 1000.0;
        c.weighty = 1000.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tabbedPane, c);
        add(tabbedPane);

        // Button panel.
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 3;
        c.gridheight =  1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);


        // Enable/disable buttons as appropriate.
        addButton.setEnabled(true);
        // With no lines, the New tab is the only tab and is selected. So Remove is off and the New
        // button only clears the form.
        if (numMarklines >= 1) {
            removeButton.setEnabled(true);
        } else {
            removeButton.setEnabled(false);
            newButton.setText("Clear Form");
        }

        // The frame is created here but is shown only by createAndShowGUI.
        frame = new JFrame("Graph Marklines");

        // This is set last, so that listeners fired by the setup above skip their work.
        constructed = true;

    } // End buildPanel method.


    //////////////////////////////////////////////////
    ///////////////////// buildNewForm method. ///////
    //////////////////////////////////////////////////
    private void buildNewForm() {

        // Set up a focus listener.
        WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

        // Create widgets.
        newTextField1 = new JTextField("", 50);
        newTextField1.setToolTipText("Ensure markline value is within limits on domain or range axis.");
        newTextField1.addFocusListener(widgetFocusHandler);

        newWidthComboBox = new MyComboBox(widths);
        newWidthComboBox.setToolTipText("Enter markline width (in points).");
        newWidthComboBox.getAccessibleContext().setAccessibleDescription("newWidthComboBox");
        newWidthComboBox.addActionListener(this);
        // This selection fires actionPerformed, but the "new..." description keeps it out of the
        // change check.
        newWidthComboBox.setSelectedIndex(0);
        newWidthComboBox.addFocusListener(widgetFocusHandler);

        newTypeComboBox = new MyComboBox(types);
        newTypeComboBox.setToolTipText("Enter markline type.");
        newTypeComboBox.getAccessibleContext().setAccessibleDescription("newTypeComboBox");
        newTypeComboBox.addActionListener(this);
        newTypeComboBox.setSelectedIndex(0);
        newTypeComboBox.addFocusListener(widgetFocusHandler);

        newColorComboBox = new MyComboBox(colors);
        newColorComboBox.setToolTipText("Enter markline color.");
        newColorComboBox.getAccessibleContext().setAccessibleDescription("newColorComboBox");
        newColorComboBox.addActionListener(this);
        newColorComboBox.setSelectedIndex(0);
        newColorComboBox.addFocusListener(widgetFocusHandler);


        newOpacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 5);
        newOpacitySlider.setToolTipText("Set the color opacity. ");
        SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
        newOpacitySlider.addChangeListener(sliderChangeHandler);
        //Turn on labels at major tick marks.
        newOpacitySlider.setMajorTickSpacing(20);
        newOpacitySlider.setMinorTickSpacing(5);
        newOpacitySlider.setPaintTicks(true);
        newOpacitySlider.setPaintLabels(true);
        // New lines start at opacity 128 on the 0..255 scale.
        newOpacitySlider.setValue(opacityValueDefault);


        newRadioButtonPanel =
                new GraphAttributesRadioButtonPanel(this, thoth, radioButtonNames, radioButtonToolTips);
        newRadioButtonPanel.setAddCloseButton(false);
        newRadioButtonPanel.setAlign(false);
        newRadioButtonPanel.setBorderTitle("");
        newRadioButtonPanel.setUpPanel();
        for(int j=0; j<radioButtonNames.length; j++) {
            newRadioButtonPanel.getRadioButton(j).addFocusListener(widgetFocusHandler);
        }
        // We want to do this to get the font to appear correctly.
        int defaultRadioButtonSelectedIndex = 0;
        newRadioButtonPanel.setSelectedIndex(defaultRadioButtonSelectedIndex);


        // Method to build the GUI form panels.
        JPanel formPanel = buildForm(newTextField1, newWidthComboBox,
                newTypeComboBox, newColorComboBox, newRadioButtonPanel, newOpacitySlider);
        tabbedPane.add("New", formPanel);

    } // End buildNewForm method.



    //////////////////////////////////////////////////
    //////////////// setCurrentValue method.  ////////
    //////////////////////////////////////////////////
    private void setCurrentValue() {
        // This falls back to "0.0" only when the text field reference itself is null.
        try {
            String s = currentTextField1.getText();
            currentValue = s;
        } catch (NullPointerException npException) {
            currentValue = "0.0";
        }
    } // End setCurrentValue method.


    //////////////////////////////////////////////////
    //////////////// setCurrentWidth method.  ////////
    //////////////////////////////////////////////////
    private void setCurrentWidth() {

        // The selected width name must parse as a float, or Float.valueOf throws
        // NumberFormatException.
        String s = (String) currentWidthComboBox.getSelectedItem();
        currentWidth = Float.valueOf(s);

    } // End setCurrentWidth method.


    //////////////////////////////////////////////////
    //////////////// setCurrentType method. //////////
    //////////////////////////////////////////////////
    private void setCurrentType() {
        currentType = (String) currentTypeComboBox.getSelectedItem();
    } // End setCurrentType method.


    //////////////////////////////////////////////////////
    ///////////////////// setCurrentColor method. ////////
    //////////////////////////////////////////////////////
    private void setCurrentColor() {
        currentColor = (String) currentColorComboBox.getSelectedItem();
    } // End setCurrentColor method.


    //////////////////////////////////////////////////////
    ///////////////////// setCurrentAlign method. ////////
    //////////////////////////////////////////////////////
    private void setCurrentAlign() {
        if(currentRadioButtonPanel.getSelectedIndex() == 1) {
            currentAlign = true;
        } else {
            currentAlign = false;
        }
    } // End setCurrentAlign method.


    //////////////////////////////////////////////////////
    ///////////////////// setCurrentOpacity method. //////
    //////////////////////////////////////////////////////
    private void setCurrentOpacity() {
        currentOpacityValue = currentOpacitySlider.getValue();
    } // End setCurrentOpacity method.


    //////////////////////////////////////////////////////
    ///////////////////// setNewValue method.  ///////////
    //////////////////////////////////////////////////////
    private void setNewValue() {
        try {
            String s = newTextField1.getText();
            newValue = s;
        } catch (NullPointerException npException) {
            newValue = "0.0";
        }
    } // End setNewValue method.


    //////////////////////////////////////////////////////
    ///////////////////// setNewWidth method.  ///////////
    //////////////////////////////////////////////////////
    private void setNewWidth() {

        String s = (String) newWidthComboBox.getSelectedItem();
        newWidth = Float.valueOf(s);

    } // End setNewWidth method.


    //////////////////////////////////////////////////////
    ///////////////////// setNewType method. /////////////
    //////////////////////////////////////////////////////
    private void setNewType() {
        newType = (String) newTypeComboBox.getSelectedItem();
    } // End setNewType method.


    //////////////////////////////////////////////////////
    ///////////////////// setNewColor method. ////////////
    //////////////////////////////////////////////////////
    private void setNewColor() {
        newColor = (String) newColorComboBox.getSelectedItem();
    } // End setNewColor method.


    //////////////////////////////////////////////////////
    ///////////////////// setNewAlign method. ////////////
    //////////////////////////////////////////////////////
    private void setNewAlign() {
        if(newRadioButtonPanel.getSelectedIndex() == 1) {
            newAlign = true;
        } else {
            newAlign = false;
        }
    } // End setNewAlign method.


    //////////////////////////////////////////////////////
    ///////////////////// setNewOpacity method. //////////
    //////////////////////////////////////////////////////
    private void setNewOpacity() {
        newOpacityValue = newOpacitySlider.getValue();
    } // End setNewOpacity method.


    //////////////////////////////////////////////////////
    ///////////////////// buildForm method. //////////////
    //////////////////////////////////////////////////////
    private JPanel buildForm(JTextField textField1, MyComboBox widthComboBox,
                             MyComboBox typeComboBox, MyComboBox colorComboBox,
                             RadioButtonPanel radioButtonPanel, JSlider opacitySlider) {

        // Create labels.
        JLabel label1 = new JLabel("Value or Category:");
        // Labels are added out of row order; gridy alone sets their rows. The rows are 0 value,
        // 1-2 alignment, 3 width, 4 type, 5 color and 6-7 opacity.
        JLabel label2 = new JLabel("Width: ");
        JLabel label3 = new JLabel("Type: ");
        JLabel label4 = new JLabel("Color: ");
        JLabel label5 = new JLabel("Alignment: ");
        JLabel label6 = new JLabel("Opacity: ");


        JPanel formPanel = new JPanel();

        GridBagLayout  innerGridbag  = new GridBagLayout();
        GridBagConstraints d = new GridBagConstraints();
        formPanel.setLayout(innerGridbag);

        // Labels.
        d.ipadx  = 5; d.ipady  = 5; d.insets = new Insets(10, 10, 10, 10); d.fill       = GridBagConstraints.NONE;
        d.gridx  = 0; d.gridy  = 0; d.gridwidth = 1; d.gridheight = 1;
        d.weightx = 1.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label1, d); formPanel.add(label1);

        d.fill  = GridBagConstraints.NONE;
        // The alignment and opacity rows span two grid rows, to line up with the taller radio
        // panel and slider beside them.
        d.gridx  = 0; d.gridy  = 1; d.gridwidth = 1; d.gridheight = 2;
        d.weightx = 1.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label5, d); formPanel.add(label5);

        d.fill  = GridBagConstraints.NONE;
        d.gridx  = 0; d.gridy  = 3; d.gridwidth = 1; d.gridheight = 1;
        d.weightx = 1.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label2, d); formPanel.add(label2);

        d.fill  = GridBagConstraints.NONE;
        d.gridx  = 0; d.gridy  = 4; d.gridwidth = 1; d.gridheight = 1;
        d.weightx = 1.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label3, d); formPanel.add(label3);

        d.fill  = GridBagConstraints.NONE;
        d.gridx  = 0; d.gridy  = 5; d.gridwidth = 1; d.gridheight = 1;
        d.weightx = 1.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label4, d); formPanel.add(label4);

        d.fill  = GridBagConstraints.NONE;
        d.gridx  = 0; d.gridy  = 6; d.gridwidth = 1; d.gridheight = 2;
        d.weightx = 1.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(label6, d); formPanel.add(label6);


        // Widgets.
        d.ipadx  = 5; d.ipady  = 5; d.insets = new Insets(10, 10, 10, 10); d.fill       = GridBagConstraints.HORIZONTAL;
        // Widgets get weightx 100 against 1 for the labels, so the widget column takes nearly all
        // extra width.
        d.gridx  = 1; d.gridy  = 0; d.gridwidth = 3; d.gridheight = 1;
        d.weightx = 100.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(textField1, d); formPanel.add(textField1);

        d.fill  = GridBagConstraints.HORIZONTAL;
        d.gridx  = 1; d.gridy  = 1; d.gridwidth = 3; d.gridheight = 2;
        d.weightx = 100.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(radioButtonPanel, d); formPanel.add(radioButtonPanel);

        d.fill  = GridBagConstraints.HORIZONTAL;
        d.gridx  = 1; d.gridy  = 3; d.gridwidth = 3; d.gridheight = 1;
        d.weightx = 100.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(widthComboBox, d); formPanel.add(widthComboBox);

        d.fill  = GridBagConstraints.HORIZONTAL;
        d.gridx  = 1; d.gridy  = 4; d.gridwidth = 3; d.gridheight = 1;
        d.weightx = 100.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(typeComboBox, d); formPanel.add(typeComboBox);

        d.fill  = GridBagConstraints.HORIZONTAL;
        d.gridx  = 1; d.gridy  = 5; d.gridwidth = 3; d.gridheight = 1;
        d.weightx = 100.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(colorComboBox, d); formPanel.add(colorComboBox);

        d.fill  = GridBagConstraints.HORIZONTAL;
        d.gridx  = 1; d.gridy  = 6; d.gridwidth = 3; d.gridheight = 2;
        d.weightx = 100.0; d.weighty = 1.0; d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints(opacitySlider, d); formPanel.add(opacitySlider);

        return formPanel;

    } // End buildForm method.


    ////////////////////////////////////////////////
    ///////////// actionPerformed method. //////////
    ////////////////////////////////////////////////
    @Override
    public void actionPerformed(ActionEvent evt) {

        boolean okay;

        // 'Add Markline' button.
        if (evt.getActionCommand().equals("add")) {

            System.out.printf("--add-->Selected tab, numMarklines = %d, %d\n", currentTabbedPaneIndex, numMarklines);

            // Add works in two modes. On an existing line's tab, it writes every tab's widgets
            // back into their marklines. On the New tab, or when there are no lines at all, it
            // validates the New form and appends a markline.
            if (numMarklines > 0 &&
                    currentTabbedPaneIndex != numMarklines) {

                System.out.printf("Calling updateAllCurrentSettings...\n");
                // Update all the marklines with current settings.
                okay = updateAllCurrentSettings();

                if (okay) {
                    // Want to reset button text to black now, and set the
                    // appropriate flag.
                    updateLabelFlags.set(currentTabbedPaneIndex, false);

                    // Set button text to black.
                    setAddButtonTextBlack();
                }

            } // End if then block for updating existing marklines.

            else {

                okay = parseNewForm();

                if (okay) {
                    // addGraphMarkline increments numMarklines, so the tab renamed below now
                    // counts as a line. The buildNewForm call further down then adds the next
                    // 'New' tab at the new numMarklines index. Adding a tab to a non-empty
                    // JTabbedPane leaves the selection unchanged, so ChangeHandler does not run
                    // and the button states are set here by hand.
                    addGraphMarkline();

                    // Set button text to black.
                    setAddButtonTextBlack();

                    // Rename the current tab.
                    int index = tabbedPane.getSelectedIndex();
                    int counter = index + 1;
                    tabbedPane.setTitleAt(index, "Line" + counter);

                    // Toggle the appropriate buttons.
                    addButton.setText("Update Marklines");
                    newButton.setText("New Markline");
                    removeButton.setEnabled(true);

                    // The 'New' tab has just become a regular line.
                    thereIsNew = false;

                    // Add components to the Lists.
                    updateLabelFlags.add(false);

                    // The New tab's widgets become the widgets of the line just appended to
                    // graphMarklines, keeping each list index-aligned with it. buildNewForm later
                    // replaces the new* fields with fresh widgets, so these appends must come
                    // first.
                    textFieldList1.add(newTextField1);
                    comboBoxList2.add(newWidthComboBox);
                    comboBoxList3.add(newTypeComboBox);
                    comboBoxList4.add(newColorComboBox);
                    radioButtonPanelList5.add(newRadioButtonPanel);
                    sliderList.add(newOpacitySlider);

                } // End if block.

                System.out.printf("thereIsNew, numMarklines = %b, %d\n", thereIsNew, numMarklines);
                if (!thereIsNew && okay) {
                    buildNewForm();
                    thereIsNew = true;
                }
                else {
                    thereIsNew = false;
                }

            } // End else block for adding new markline.

        } // End if to add new markline.

        // 'Remove Markline' button.
        else if (evt.getActionCommand().equals("remove")) {

            // Do nothing if there are no marklines.
            if (numMarklines > 0) {
                // The Remove button is disabled while the New tab is selected (see ChangeHandler).
                // That keeps index below numMarklines here.
                int index = tabbedPane.getSelectedIndex();
                System.out.printf("Current tab, Selected tab = %d, %d\n", currentTabbedPaneIndex, index);
                removeActions(index);
                tabbedPane.removeTabAt(index);
                for (int i = 0; i < numMarklines; i++) {
                    tabbedPane.setTitleAt(i, "Line" + (i + 1));
                }
                // After the decrement in removeActions, numMarklines is the New tab's index. For
                // example, with three lines and tab 1 removed, numMarklines becomes 2 and the New
                // tab moves from index 3 to index 2.
                tabbedPane.setSelectedIndex(numMarklines);
                removeButton.setEnabled(false);
            } // End if block.

        } // End if/else block for removing existing marklines.

        // 'Close window' button.
        else if (evt.getActionCommand().equals("close")) {
            // Close the frame.
            frame.setVisible(false);
            frame.dispose();
        }

        else if (evt.getActionCommand().equals("new")) {

            // Index numMarklines is always the New tab. Selecting it also triggers ChangeHandler,
            // which turns Remove off.
            tabbedPane.setSelectedIndex(numMarklines);

            // Set default values for new form.
            newTextField1.setText("");
            // These resets match the defaults that buildNewForm sets: the first entry of each
            // list, Horizontal, and opacity 128.
            newWidthComboBox.setSelectedIndex(0);
            newTypeComboBox.setSelectedIndex(0);
            newColorComboBox.setSelectedIndex(0);
            newRadioButtonPanel.setSelectedIndex(0);
            newOpacitySlider.setValue(opacityValueDefault);

            newButton.setText("Clear Form");

        } // End if block for 'New' button.

        // Combo box selection changes.
        else if(evt.getActionCommand().equals("comboBoxChanged")) {

            String s = evt.getActionCommand();
            JComboBox cb = (JComboBox)evt.getSource();
            s   = cb.getAccessibleContext().getAccessibleDescription();

            // Only the combo boxes of existing lines carry these descriptions. The New form's
            // boxes are named with a "new" prefix, so editing them never turns the Add button red.
            if(s.equals("widthComboBox") || s.equals("typeComboBox") || s.equals("colorComboBox")) {

                String key = (String)cb.getSelectedItem();
                System.out.printf("--->comboBox selected item: key, index = %s\n", key);

                // Change Add button text to red if any of
                // the marklines have changed from the stored values.
                if (constructed) {
                    // The selections made in buildPanel fire this branch before the widget lists
                    // are complete. numMarklines can already count lines whose widgets are not yet
                    // listed. The constructed check keeps setAddButtonTextColor from indexing past
                    // the lists.
                    setAddButtonTextColor();
                }

            } // End if confirming existence of certain comboBox actions.

        } // End if for selecting a comboBox action.


    } // End actionPerformed method with ActionEvent argument.


    //////////////////////////////////////////////////////
    ///////////////// updateAllCurrentSettings method. ///
    //////////////////////////////////////////////////////
    private boolean updateAllCurrentSettings() {

        boolean allOkay = true;

        // Loop over all marklines.
        for (int i=0; i<numMarklines; i++)
        {

            // The current tab is handled after the loop.
            if (i != currentTabbedPaneIndex) {

                // A tab is written back only if it passes validation. Each tab is written back
                // right after it is parsed, because the current* fields are reused for every tab.
                if (parseCurrentForm(i)) {
                    // Now store the values just grabbed.
                    System.out.printf("Calling updateGraphMarkline for i = %d\n", i);
                    updateGraphMarkline(i);
                } else {
                    allOkay = false;
                }

            } // End if block for checking markline index against tab index.

        } // End for loop over markline indices.


        boolean okay;

        // Parse the current form.
        okay = parseCurrentForm(currentTabbedPaneIndex);

        // Now store the values just grabbed.
        System.out.printf("Calling updateGraphMarkline for i = %d\n", currentTabbedPaneIndex);
        if (okay) {
            updateGraphMarkline(currentTabbedPaneIndex);
        }

        return okay && allOkay;

    } // End updateAllCurrentSettings method.


    //////////////////////////////////////////////////////
    ///////////////////// parseCurrentForm method. ///////
    //////////////////////////////////////////////////////
    private boolean parseCurrentForm(int tabbedPaneIndex) {

        // Get the text field, combo boxes, and radio buttons for the current tab, and their values.
        loadCurrentForm(tabbedPaneIndex);

        // Error checking.
        boolean okay = true;

        // Only an empty string is rejected; whitespace or a value outside the axis limits passes.
        // Both checks always run, so one call can show two dialogs.
        if( currentTextField1.getText().equals("") ) {
            System.out.printf("Value is empty!\n");
            JOptionPane.showMessageDialog(this, "Please specify a value for the markline.",
                    "Empty Markline Value",
                    JOptionPane.ERROR_MESSAGE,
                    icon);
            okay = false;
        } // End if for checking currentValue.

        if( currentColor.equals("") ) {
            System.out.printf("Color is empty!\n");
            JOptionPane.showMessageDialog(this, "Please specify a color for the markline.",
                    "Empty Markline Color",
                    JOptionPane.ERROR_MESSAGE,
                    icon);
            okay = false;
        } // End if for checking currentColor.

        return okay;

    } // End parseCurrentForm method.


    //////////////////////////////////////////////////////
    ///////////////////// updateGraphMarkline method. ////////
    //////////////////////////////////////////////////////
    private void updateGraphMarkline(int tabbedPaneIndex) {

        // Extract the corresponding markline object from the List.
        GraphMarkline graphMarkline = (GraphMarkline) graphMarklines.get(tabbedPaneIndex);

        // Update the GraphMarkline objects.
        graphMarkline.setValue(currentValue);
        graphMarkline.setWidth(currentWidth);
        graphMarkline.setType(currentType);
        graphMarkline.setColor(currentColor);
        graphMarkline.setAlign(currentAlign);
        graphMarkline.setOpacity(currentOpacityValue);

    } // End updateGraphMarkline method.


    //////////////////////////////////////////////////////
    ///////////////////// checkGraphMarkline method. /////
    //////////////////////////////////////////////////////
    private boolean checkGraphMarkline(int tabbedPaneIndex) {

        // Set boolean change flag to false.
        boolean changeFlag = false;

        // Extract the corresponding markline object from the List.
        GraphMarkline graphMarkline = (GraphMarkline) graphMarklines.get(tabbedPaneIndex);

        // Get the stored values.
        String storedValue      = graphMarkline.getValue();
        // This must run right after parseCurrentForm for the same index, since the comparison
        // reads the current* fields. Value is compared as text, so "1" against "1.0" counts as a
        // change.
        float  storedWidth      = graphMarkline.getWidth();
        String storedType       = graphMarkline.getType();
        String storedColor      = graphMarkline.getColor();
        boolean storedAlign     = graphMarkline.getAlign();
        int storedOpacityValue  = graphMarkline.getOpacity();

        // Compare the values.
        if (!storedValue.equals(currentValue)) {
            changeFlag = true;
        }
        // currentWidth always comes from Float.valueOf of a width name. A stored width that is not
        // exactly one of those values therefore always reads as changed.
        if (storedWidth != currentWidth) {
            changeFlag = true;
        }
        if (!storedType.equals(currentType)) {
            changeFlag = true;
        }
        if (!storedColor.equals(currentColor)) {
            changeFlag = true;
        }
        if (storedAlign != currentAlign) {
            changeFlag = true;
        }
        if (storedOpacityValue != currentOpacityValue) {
            changeFlag = true;
        }

        return changeFlag;

    } // End checkGraphMarkline method.


    //////////////////////////////////////////////////////
    ///////////////// checkAllCurrentSettings method. ////
    //////////////////////////////////////////////////////
    private boolean checkAllCurrentSettings() {

        // Set boolean change flag to false.
        boolean changeFlag = false;

        // Loop over all marklines.
        for (int i=0; i<numMarklines; i++)
        {

            // The current tab is handled after the loop.
            if (i != currentTabbedPaneIndex) {

                // This call loads the current* fields from tab i without validating them.
                loadCurrentForm(i);

                // Now compare the values just grabbed.
                System.out.printf("Calling checkGraphMarkline for i = %d\n", i);

                boolean flag = checkGraphMarkline(i);

                if (flag) {
                    changeFlag = true;
                }

            } // End if block for checking markline index against tab index.

        } // End for loop over markline indices.

        loadCurrentForm(currentTabbedPaneIndex);

        // Now compare the values just grabbed.
        System.out.printf("Calling checkGraphMarkline for i = %d\n", currentTabbedPaneIndex);
        // The selected tab is parsed last, so the current* fields end up holding its values. Every
        // tab is compared, so the Add button turns red if any line differs from its stored values,
        // not only the selected one.
        boolean currentFlag = checkGraphMarkline(currentTabbedPaneIndex);
        if (currentFlag) {
            changeFlag = true;
        }

        return changeFlag;

    } // End checkAllCurrentSettings method.


    // Loads the current* fields from one tab without validation or dialogs.
    private void loadCurrentForm(int tabbedPaneIndex) {
        currentTextField1 = textFieldList1.get(tabbedPaneIndex);
        currentWidthComboBox = comboBoxList2.get(tabbedPaneIndex);
        currentTypeComboBox = comboBoxList3.get(tabbedPaneIndex);
        currentColorComboBox = comboBoxList4.get(tabbedPaneIndex);
        currentRadioButtonPanel = radioButtonPanelList5.get(tabbedPaneIndex);
        currentOpacitySlider = sliderList.get(tabbedPaneIndex);
        setCurrentValue();
        setCurrentWidth();
        setCurrentType();
        setCurrentColor();
        setCurrentAlign();
        setCurrentOpacity();
    } // End loadCurrentForm method.


    //////////////////////////////////////////////////////
    ///////////////////// parseNewForm method. ///////////
    //////////////////////////////////////////////////////
    private boolean parseNewForm() {

        // Get the current values.
        setNewValue();
        setNewWidth();
        setNewType();
        setNewColor();
        setNewAlign();
        setNewOpacity();

        // Error checking.
        boolean okay = true;

        // These are the same checks as in parseCurrentForm, applied to the New form.
        if( newTextField1.getText().equals("") ) {
            System.out.printf("Value is empty!\n");
            JOptionPane.showMessageDialog(this, "Please specify a value for the markline.",
                    "Empty Markline Value",
                    JOptionPane.ERROR_MESSAGE,
                    icon);
            okay = false;
        } // End if for checking newValue.

        if( newColor.equals("") ) {
            System.out.printf("Color is empty!\n");
            JOptionPane.showMessageDialog(this, "Please specify a color for the markline.",
                    "Empty Markline Color",
                    JOptionPane.ERROR_MESSAGE,
                    icon);
            okay = false;
        } // End if for checking newColor.

        return okay;

    } // End parseNewForm method.


    //////////////////////////////////////////////////////
    ///////////////// addGraphMarkline method. ///////////
    //////////////////////////////////////////////////////
    private void addGraphMarkline() {

        // Create a new markline and append it to the List.
        GraphMarkline graphMarkline = new GraphMarkline(newValue,
                newWidth, newType, newColor, newAlign, newOpacityValue);
        // numMarklines must grow with every append so it stays equal to graphMarklines.size().
        // ChangeHandler and actionPerformed use it as the New tab's index.
        graphMarklines.add(graphMarkline);

        // Increment number of markline objects.
        numMarklines++;

    } // End addGraphMarkline method.


    //////////////////////////////////////////////////////
    ////////////////////// removeActions method. /////////
    //////////////////////////////////////////////////////
    // Method to remove all the elements from the data structures.
    private void removeActions(int index) {

        System.out.printf("Removing label with index = %d\n", index);

        // graphMarklines and each widget list must drop the same index, so that entry i still
        // matches tab i.
        graphMarklines.remove(index);
        updateLabelFlags.remove(index);

        // Remove the corresponding element from each list.
        currentTextField1        = (JTextField) textFieldList1.remove(index);
        currentWidthComboBox     = (MyComboBox) comboBoxList2.remove(index);
        currentTypeComboBox      = (MyComboBox) comboBoxList3.remove(index);
        currentColorComboBox     = (MyComboBox) comboBoxList4.remove(index);
        currentRadioButtonPanel  = (RadioButtonPanel) radioButtonPanelList5.remove(index);
        currentOpacitySlider     = (JSlider) sliderList.remove(index);

        // Decrement numMarklines.
        --numMarklines;

        // This loop only prints the lines that shifted down; it changes nothing.
        if (numMarklines >= 1) {
            // Loop over and print out array.
            for (int i=index; i<numMarklines; i++) {
                GraphMarkline graphMarkline = graphMarklines.get(i);
                String value   = graphMarkline.getValue();
                float  width   = graphMarkline.getWidth();
                String color   = graphMarkline.getColor();
                System.out.printf("i, value = %d, %s\n", i, value);
            }
        }

    } // End removeActions method.


    //////////////////////////////////////////////////
    ///////////// SliderChangeHandler class. /////////
    //////////////////////////////////////////////////
    // The changes are set when mouse button released.
    private class SliderChangeHandler implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent event) {

            // Only the final value after a drag is handled; events with getValueIsAdjusting true
            // are skipped. setValue calls made during construction also arrive here, hence the
            // constructed check.
            JSlider source = (JSlider)event.getSource();

            //If the slider is done adjusting.
            if (!source.getValueIsAdjusting()) {

                //Get new value.
                int alpha = source.getValue();

                System.out.printf("Slider value = %d\n", alpha);

                // Change Add button text to red if any of
                // the marklines have changed from the stored values.
                if (constructed) {
                    setAddButtonTextColor();
                }

            }

        }
    } // End SliderChangeHandler class.


    //////////////////////////////////////////////////////
    ///////////////// createAndShowGUI method. ///////////
    //////////////////////////////////////////////////////
    public void createAndShowGUI() {
        // Decide what happens when user attempts to close window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);

        frame.pack();
        // Because it runs after pack, this fixed 800 by 425 size overrides the packed size.
        frame.setSize(800, 425);

        // Get the location of the parent gui.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();

        // Offset the new frame from that location.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,
                (int)pointOfMainGUI.getY()+100);

        // Set location of top-left corner of the frame.
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);

        // Set close button to be active.  Enter will actuate the close.
        frame.getRootPane().setDefaultButton(closeButton);

        // Request focus on close button so you can just hit Enter.
        closeButton.requestFocusInWindow();

    } // End createAndShowGUI method.


    //////////////////////////////////////////////////////
    //////////////////// getFrame method. ////////////////
    //////////////////////////////////////////////////////
    public JFrame getFrame() {
        return frame;
    } // End getFrame method.


    //////////////////////////////////////////////////////
    //////////////////// getGraphMarklines method. ///////
    //////////////////////////////////////////////////////
    public List<GraphMarkline> getGraphMarklines() {
        // This returns the same list the panel edits, not a copy.
        return graphMarklines;
    } // End getGraphMarklines method.


    //////////////////////////////////////////////////
    ////////// ChangeHandler class. //////////////////
    //////////////////////////////////////////////////
    private class ChangeHandler implements ChangeListener {

        // Invoked when target of the listener has changed its state.
        @Override
        public void stateChanged(ChangeEvent e) {
            JTabbedPane source = (JTabbedPane) e.getSource();

            // Set global variable.
            currentTabbedPaneIndex = source.getSelectedIndex();
            System.out.printf("Selected tab, numMarklines = %d, %d\n", currentTabbedPaneIndex, numMarklines);

            // Updating text fields might spawn false color updates.
            // Make sure that things are ready.
            if (!constructed) {
                // While buildPanel is still adding tabs, change events stop here. The selected
                // index above is still recorded first, so it is correct once construction ends.
                // newColorComboBox may not exist yet at that point.
                return;
            }


            // The selected markline object will help us get the current color.
            int colorIndex = 0;


            // If the last markline is selected, get its color.
            if (numMarklines > 0 && currentTabbedPaneIndex == numMarklines-1) {
                // When the last existing line is selected, the New form's color is preset to that
                // line's color; every other tab presets the first color. For example, with three
                // lines, selecting tab 2 copies line 3's color into the New form.
                String s = graphMarklines.get(currentTabbedPaneIndex).getColor();
                for (int i = 0; i< colors.length; i++) {
                    String color = colors[i];
                    if (s.equals(color)) {
                        colorIndex = i;
                    }
                }
            }

            System.out.printf("colorIndex, color = %d, %s\n", colorIndex, colors[colorIndex]);
            // If we hit the 'New' the first time, numMarklines = 0 and newColorComboBox is not yet defined.
            if (newColorComboBox != null) {
                // Selecting an item here fires actionPerformed with "comboBoxChanged". This box's
                // description is "newColorComboBox", so the change-detection branch there ignores
                // it.
                newColorComboBox.setSelectedIndex(colorIndex);
            }


            // If we are on the 'New' tab.
            if (currentTabbedPaneIndex == numMarklines) {
                // On the New tab, Add appends a line, so Remove is disabled and the Add text goes
                // back to black.
                System.out.printf("Enable add and disable del...\n");
                // Disable Remove button.
                removeButton.setEnabled(false);
                addButton.setText("Add Markline");

                // Set button text to black.
                setAddButtonTextBlack();

                newButton.setText("Clear Form");
            }

            // Else an existing markline tab is selected.
            else {
                // On an existing line's tab, Add writes all lines back, so it is relabeled "Update
                // Marklines".
                System.out.printf("Disable add...\n");
                // Enable Remove button.
                if (numMarklines > 0) {
                    System.out.printf("Enable del...\n");

                    // Enable buttons.
                    removeButton.setEnabled(true);
                    addButton.setText("Update Marklines");
                    newButton.setText("New Markline");

                    // Print the settings of the selected markline.
                    GraphMarkline graphMarkline = graphMarklines.get(currentTabbedPaneIndex);
                    String value    = graphMarkline.getValue();
                    float  width    = graphMarkline.getWidth();
                    String color    = graphMarkline.getColor();
                    String type     = graphMarkline.getType();
                    boolean  align  = graphMarkline.getAlign();
                    int      opacity= graphMarkline.getOpacity();
                    System.out.printf("i, value, width, color, type, align, opacity = %d, %s, %f, %s, %s, %b, %d\n",
                            currentTabbedPaneIndex, value, width, color, type, align, opacity);
                }

            } // End else for switching tabs.


        } // End stateChanged method.


    } // End ChangeHandler class.


} // End GraphMarklinesPanel class.
