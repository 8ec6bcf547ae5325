/*
 * Edits a list of graph labels (text, font size, color, style, font name and an X/Y position) in a
 * tabbed window, with one tab per label followed by a "New" tab at index numLabels. buildPanel
 * builds a form for each label and keeps its widgets in seven parallel lists, indexed like
 * graphLabels and updateLabelFlags, so any add or remove has to update all of them at the same
 * index. On a label tab the Add button validates every label tab and writes it back into its
 * GraphLabel. On the New tab it appends a GraphLabel, turns that tab into a label tab and builds a
 * fresh New tab. Focus changes on form widgets compare all tabs with their stored labels, and the
 * Add button turns red while any differ. The label list is edited in place, so a list passed to a
 * constructor sees every change; createAndShowGUI shows the frame.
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
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the ActionListener for all four buttons and every combo box; actionPerformed tells them
 * apart by action command and, for combo boxes, by accessible description.
 */
public class GraphLabelsPanel extends JPanel
                        implements ActionListener {

    /**
     * Font size written into an empty size field, formatted as "18", on label tabs and on the New
     * tab alike.
     */
    private final int DEFAULTFONTSIZE = 18;

    // Data labels
    private final String DEFAULTDOMAINAXISDATALABEL = "X position";
    /**
     * Palette names whose order gives the color combo indexes; a stored color that matches no name
     * falls back to index 0, the first name.
     */
    private final String[] labelColors = ColorPalette.getNames();
    /**
     * Style names stored in GraphLabel; a radio button's index maps to the name at the same index,
     * so this order must match the panels built from this array.
     */
    private final String[] radioButtonNames  = { "Plain", "Italic", "Bold",
                                                 "Bold-Italic" };
    private final String[] radioButtonToolTips  = {
              "Label font has plain style.", "Label font has italics style.",
              "Label font has bold style.", "Label font has bold and italics style." };
    /**
     * Font family names, mapped to and from radio button indexes in the same way as
     * radioButtonNames.
     */
    private final String[] radioButtonNames2  = {"SansSerif", "Serif",
                              "Monospaced" };
    private final String[] radioButtonToolTips2  = {
               "SansSerif font for label.", "Serif font for label.",
              "Monospaced font for label."};

    // Flags
    private boolean thereIsNew = false;
    /**
     * False until buildPanel finishes; ChangeHandler and the color-combo branch of actionPerformed
     * skip their work while it is false, because the tabs and lists are still incomplete.
     */
    private boolean constructed = false;
    // Set while checkAllCurrentLabelSettings runs, so that parsing there shows no dialogs.
    private boolean suppressDialogs = false;

    // Current label settings
    private String currentLabelText;
    /**
     * These current* values are trimmed strings read from whichever label tab
     * parseCurrentLabelSettings last pointed at; updateGraphLabel and checkGraphLabel read them.
     */
    private String currentFontSize;
    private String currentLabelColor;
    private String currentLabelStyle;
    private String currentFontName;
    private String currentDataX;
    private String currentDataY;

    // New label settings
    private String newLabelText;
    /**
     * These new* values are read from the New form by parseNewForm and consumed by addGraphLabel.
     */
    private String newFontSize;
    private String newLabelColor;
    private String newLabelStyle;
    private String newFontName;
    private String newDataX;
    private String newDataY;

    // Categorical strings
    private String[] categories = null;

    /**
     * Index of the selected tab, kept up to date by ChangeHandler; it equals numLabels when the
     * New tab is selected.
     */
    private int currentTabbedPaneIndex;
    /**
     * Number of label tabs, which is also the tab index of the New tab; addGraphLabel and
     * removeActions keep it in step with graphLabels.
     */
    private int numLabels;

    // JComponents for existing label tabs
    private JComboBox categoriesComboBox;
    /**
     * Reassigned on each pass of buildPanel's loop, so after the loop these fields hold only the
     * last tab's widgets; per-tab access goes through the lists.
     */
    private MyComboBox labelColorComboBox;
    private RadioButtonPanel radioButtonPanel;
    private RadioButtonPanel radioButtonPanel2;

    // JComponents for currently selected label panel
    private JTextField currentTextField1;
    /**
     * Widgets of one label tab, repointed by parseCurrentLabelSettings, and by removeActions at
     * the removed tab's widgets.
     */
    private JTextField currentTextField2;
    private JTextField currentTextField4;
    private JTextField currentTextField5;

    // JComponents for new label panel
    private JTextField newTextField1;
    /**
     * Widgets of the New tab; buildNewForm replaces them after the add branch has moved the
     * previous ones into the lists.
     */
    private JTextField newTextField2;
    private JTextField newTextField4;
    private JTextField newTextField5;
    private JComboBox newCategoriesComboBox;
    private MyComboBox currentLabelColorComboBox;
    private MyComboBox newLabelColorComboBox;
    private RadioButtonPanel currentRadioButtonPanel;
    private RadioButtonPanel newRadioButtonPanel;
    private RadioButtonPanel currentRadioButtonPanel2;
    private RadioButtonPanel newRadioButtonPanel2;

    private JButton addButton;
    private JButton removeButton;
    private JButton closeButton;
    private JButton newButton;
    /**
     * Created in buildPanel but filled and shown only by createAndShowGUI.
     */
    private JFrame frame;
    private JTabbedPane tabbedPane;
    private ImageIcon icon;

    // Update label flags
    private List<Boolean> updateLabelFlags =
               new ArrayList<Boolean>();

    /**
     * Can be the caller's own list, because the constructors assign it without copying, so adds,
     * removals and edits made here change that list.
     */
    private List<GraphLabel> graphLabels =
               new ArrayList<GraphLabel>();
    /**
     * Seven parallel widget lists with one entry per label tab in tab order: 1 text, 2 size, 3
     * color, 4 X, 5 Y, 6 style, 7 font name.
     */
    private List<JTextField> textFieldList1 = new ArrayList<JTextField>();
    private List<JTextField> textFieldList2 = new ArrayList<JTextField>();
    private List<MyComboBox> comboBoxList3 = new ArrayList<MyComboBox>();
    private List<JTextField> textFieldList4 = new ArrayList<JTextField>();
    private List<JTextField> textFieldList5 = new ArrayList<JTextField>();
    private List<RadioButtonPanel> radioButtonPanelList6 =
               new ArrayList<RadioButtonPanel>();
    private List<RadioButtonPanel> radioButtonPanelList7 =
               new ArrayList<RadioButtonPanel>();

    private Thoth thoth;
    /**
     * Used only for its screen position when the frame is placed.
     */
    private ThothPanel thothPanel;

    // Label of the domain axis data field
    private String domainAxisDataLabel = DEFAULTDOMAINAXISDATALABEL;

    /**
     * Starts with no labels, so only the New tab is built.
     */
    public GraphLabelsPanel( final Thoth t ) {

        thoth = t;

        buildPanel();
    }

    /**
     * numLabels is set here and set again by buildPanel from its loop count.
     */
    public GraphLabelsPanel( final Thoth t, final List<GraphLabel> gl ) {

        graphLabels = gl;
        numLabels = graphLabels.size();
        thoth = t;

        buildPanel();
    }

    /**
     * dadl becomes the caption of the X row in every form.
     */
    public GraphLabelsPanel( final Thoth t, final String dadl ) {

        domainAxisDataLabel = dadl;
        thoth = t;

        buildPanel();
    }

    /**
     * With categories the X row shows a combo box of c instead of a text field.
     */
    public GraphLabelsPanel( final Thoth t, final String dadl,
                             final String[] c ) {

        categories = c;

        domainAxisDataLabel = dadl;
        thoth = t;

        buildPanel();
    }

    public GraphLabelsPanel( final Thoth t, final String dadl, final List<GraphLabel> gl ) {

        domainAxisDataLabel = dadl;
        graphLabels = gl;
        numLabels = graphLabels.size();
        thoth = t;

        buildPanel();
    }

    /**
     * Combines existing labels with categorical X; each label's X is snapped to a category by
     * buildPanel.
     */
    public GraphLabelsPanel( final Thoth t, final String dadl,
                             final List<GraphLabel> gl, final String[] c ) {

        categories = c;

        domainAxisDataLabel = dadl;
        graphLabels = gl;
        numLabels = graphLabels.size();
        thoth = t;

        buildPanel();
    }

    /**
     * Shared by the editable widgets of a tab; gaining focus anywhere re-runs the change check, so
     * the Add button color is refreshed as the user moves between fields.
     */
    private class WidgetFocusHandler implements FocusListener {

        @Override
        public void focusGained( FocusEvent e ) {

             System.out.printf(
                  "*** WidgetFocusHandler: currentTabbedPaneIndex = %d\n",
                             currentTabbedPaneIndex );

             setAddButtonTextColor();
        }

        @Override
        public void focusLost( FocusEvent e ) {
        }
    }

    /**
     * Acts only on a label tab, not the New tab, and only once a flag exists. It stores in the
     * selected tab's flag whether any label differs, even if the change is on another tab.
     * Example: two labels, tab 0 selected and tab 1's text edited gives flag 0 set true and a red
     * button.
     */
    public void setAddButtonTextColor() {

        if ( updateLabelFlags.size() > 0 &&
             currentTabbedPaneIndex < numLabels ) {

             boolean flag = checkAllCurrentLabelSettings();
             if ( flag )
             {
                  System.out.printf(
                       "*** WidgetFocusHandler: Setting updateLabelFlag = true...\n" );
                  updateLabelFlags.set( currentTabbedPaneIndex, true );
                  setAddButtonTextRed();
             }
             else
             {
                  System.out.printf(
                       "*** WidgetFocusHandler: Setting updateLabelFlag = false...\n" );
                  updateLabelFlags.set( currentTabbedPaneIndex, false );
                  setAddButtonTextBlack();
             }
        }
    }

    private void setAddButtonTextRed() {

        addButton.setForeground( new Color( 255, 0, 0 ) );
    }

    private void setAddButtonTextBlack() {

        addButton.setForeground( new Color( 0, 0, 0 ) );
    }

    /**
     * Called once from each constructor, after graphLabels, categories and domainAxisDataLabel are
     * set, because every form reads them; label tabs are built first, then New, then the outer
     * layout.
     */
    private void buildPanel() {

        // thothPanel is kept for placing the frame later.
        thothPanel = thoth.getThothPanel();
        icon = thoth.getImageIcon();
        WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

        JPanel buttonPanel = new JPanel();
        // One row of four equal cells with 10 px gaps.
        GridLayout buttonPanelLayout = new GridLayout(1,4,10,10);
        buttonPanel.setLayout( buttonPanelLayout );

        newButton = new JButton( "New Label" );
        newButton.setActionCommand( "new" );
        newButton.addActionListener( this );
        buttonPanel.add( newButton );

        addButton = new JButton( "Add Label" );
        addButton.setActionCommand( "add" );
        addButton.addActionListener( this );
        buttonPanel.add( addButton );
        // Black means no pending edits; setAddButtonTextColor turns it red.
        setAddButtonTextBlack();

        removeButton = new JButton( "Remove Label" );
        removeButton.setActionCommand( "remove" );
        removeButton.addActionListener( this );
        buttonPanel.add( removeButton );

        closeButton = new JButton( "Close Window" );
        closeButton.setActionCommand( "close" );
        closeButton.addActionListener( this );
        buttonPanel.add( closeButton );

        tabbedPane = new JTabbedPane();
        // Attached before any tab is added, so currentTabbedPaneIndex follows the selection from
        // the first tab on, while the constructed check keeps the handler from touching widgets
        // mid-build.
        ChangeHandler changeHandler = new ChangeHandler();
        tabbedPane.addChangeListener( changeHandler );
        tabbedPane.getAccessibleContext().setAccessibleDescription(
                                                "tabbedPane" );

        JPanel formPanel;
        int i = 0;
        String key;
        String text;
        String fontSize;
        String labelColor;
        String labelStyle;
        String fontName;
        String dataY;

        // i counts the tabs and becomes numLabels after the loop, so the New tab lands at index
        // numLabels.
        for ( GraphLabel graphLabel : graphLabels ) {

              text = graphLabel.getText();
              JTextField textField1 = new JTextField( text, 50 );
              textField1.setToolTipText(
                "Enter label text." );
              textField1.getAccessibleContext().setAccessibleDescription(
                                                "labelTextField" );
              textField1.setEditable( true );
              textField1.addFocusListener( widgetFocusHandler );

              fontSize = graphLabel.getSize();
              JTextField textField2 = new JTextField( fontSize, 50 );
              textField2.setToolTipText(
                "Enter font size of label (points)." );
              textField2.setEditable( true );
              textField2.addFocusListener( widgetFocusHandler );

              // A fresh combo for each tab; the field only keeps the latest one.
              labelColorComboBox = new MyComboBox( labelColors );
              labelColorComboBox.setToolTipText( "Enter label color." );
              labelColorComboBox.getAccessibleContext().setAccessibleDescription( "labelColorComboBox" );
              // Color choices reach actionPerformed, which re-runs the change check once
              // constructed is true.
              labelColorComboBox.addActionListener( this );
              labelColorComboBox.addFocusListener( widgetFocusHandler );

              labelColor = graphLabel.getColor();
              // Stays 0 when the stored color is not a palette name; a stored color equal to the
              // third name gives index 2.
              int labelColorIndex = 0;
              for ( int j = 0; j < labelColors.length; j++ )
              {
                   String labelColor2 = labelColors[j];
                   if ( labelColor.equals( labelColor2 ) )
                   {
                        labelColorIndex = j;
                        break;
                   }
              }
              labelColorComboBox.setSelectedIndex( labelColorIndex );

              // Its radio buttons get the focus handler below, so clicking a style also refreshes
              // the Add button color.
              radioButtonPanel =
                    new GraphAttributesRadioButtonPanel( this, thoth, radioButtonNames,
                                radioButtonToolTips );
              radioButtonPanel.setAddCloseButton( false );
              radioButtonPanel.setAlign( false );
              radioButtonPanel.setBorderTitle( "" );
              radioButtonPanel.setUpPanel();
              for ( int j = 0; j < radioButtonNames.length; j++ ) {

                    radioButtonPanel.getRadioButton( j ).addFocusListener( widgetFocusHandler );
              }

              // If the stored style matches no name, no index is set and the panel keeps its own
              // default selection.
              labelStyle = graphLabel.getStyle();
              for ( int j = 0; j < radioButtonNames.length; j++ )
              {
                   String radioButtonName = radioButtonNames[j];
                   if ( labelStyle.equals( radioButtonName ) )
                   {
                        radioButtonPanel.setSelectedIndex( j );
                        break;
                   }
              }

              radioButtonPanel2 =
                    new GraphAttributesRadioButtonPanel( this, thoth, radioButtonNames2,
                                radioButtonToolTips2 );
              radioButtonPanel2.setAddCloseButton( false );
              radioButtonPanel2.setAlign( false );
              radioButtonPanel2.setBorderTitle( "" );
              radioButtonPanel2.setUpPanel();
              for ( int j = 0; j < radioButtonNames2.length; j++ ) {

                    radioButtonPanel2.getRadioButton( j ).addFocusListener( widgetFocusHandler );
              }

              // Same matching as for style: an unknown font name leaves the panel's default
              // selection.
              fontName = graphLabel.getFontName();
              for ( int j = 0; j < radioButtonNames2.length; j++ )
              {
                   String radioButtonName2 = radioButtonNames2[j];
                   if ( fontName.equals( radioButtonName2 ) )
                   {
                        radioButtonPanel2.setSelectedIndex( j );
                        break;
                   }
              }

              // Created even in categories mode, where it is not shown and holds the chosen
              // category for parsing.
              String s = graphLabel.getDataX();
              JTextField textField4 = new JTextField( s, 50 );
              textField4.setToolTipText(
                "Enter X category or position of label in data units." );
              textField4.setEditable( true );
              textField4.addFocusListener( widgetFocusHandler );

              dataY = graphLabel.getDataY();
              JTextField textField5 = new JTextField( dataY, 50 );
              textField5.setToolTipText(
                "Enter Y position of label in data units." );
              textField5.setEditable( true );
              textField5.addFocusListener( widgetFocusHandler );

              // In categories mode the X row shows a combo box and the hidden text field mirrors
              // its selection.
              if ( categories != null ) {

                   categoriesComboBox = new JComboBox<String>( categories );
                   categoriesComboBox.getAccessibleContext().setAccessibleDescription(
                                                      "categoriesComboBox" );

                   // Set before the listener is attached, so no comboBoxChanged fires. A
                   // non-editable combo ignores an item not in its list, so stored X "C" with
                   // categories {"A","B"} leaves "A" selected, and the next lines copy "A" into
                   // textField4.
                   categoriesComboBox.setSelectedItem( graphLabel.getDataX() );

                   categoriesComboBox.addActionListener( this );
                   categoriesComboBox.addFocusListener( widgetFocusHandler );
                   key = ( String ) categoriesComboBox.getSelectedItem();
                   textField4.setText( key );

                   // The categories overload puts the combo in the X row in place of textField4.
                   formPanel = buildForm( textField1, textField2, labelColorComboBox,
                                 radioButtonPanel, radioButtonPanel2,
                                 categoriesComboBox, textField5 );
              } else
                   formPanel = buildForm( textField1, textField2, labelColorComboBox,
                                          radioButtonPanel, radioButtonPanel2,
                                          textField4, textField5 );

              // Titles are 1-based: the tab at index 0 is "Label1".
              tabbedPane.add( "Label" + (i+1), formPanel );

              // Each list gets its entry at the same index as the tab just added.
              updateLabelFlags.add( false );
              textFieldList1.add( textField1 );
              textFieldList2.add( textField2 );
              comboBoxList3.add( labelColorComboBox );
              textFieldList4.add( textField4 );
              textFieldList5.add( textField5 );
              radioButtonPanelList6.add( radioButtonPanel );
              radioButtonPanelList7.add( radioButtonPanel2 );
              ++i;
        }
        // numLabels now equals the tab count before New; buildNewForm appends New at that index.
        numLabels = i;

        // thereIsNew is false on the first build, so one New tab is added.
        if ( ! thereIsNew ) {

              buildNewForm();
              thereIsNew = true;
        }

        //Use GridBag layout
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout( gridbag );

        //Add tabbedPane
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets( 10, 10, 10, 10 );
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.gridheight = 6;
        // Weight 1000 against the button row's 1 gives nearly all spare space to the tab pane.
        c.weightx = 1000.;
        c.weighty = 1000.;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints( tabbedPane, c );
        add( tabbedPane );

        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets( 10, 10, 10, 10 );
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        // Row 6 lies just below the six rows the tab pane spans.
        c.gridy = 6;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 1.;
        c.weighty = 1.;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints( buttonPanel, c );
        add( buttonPanel );

        addButton.setEnabled( true );
        // With no labels only New exists, so there is nothing to remove and the New button acts as
        // a reset.
        if ( numLabels >= 1 ) {

            removeButton.setEnabled( true );
        } else {

            removeButton.setEnabled( false );
            newButton.setText( "Clear Form" );
        }

        frame = new JFrame( "Graph Labels" );

        // Set last so that listeners fired during construction skip their work.
        constructed = true;
    }

    /**
     * Builds the New tab's widgets and appends the tab at the end, which keeps it at index
     * numLabels only when it runs after all label tabs exist.
     */
    private void buildNewForm() {

        // A separate handler instance that behaves like the one in buildPanel.
        WidgetFocusHandler widgetFocusHandler = new WidgetFocusHandler();

        newTextField1 = new JTextField( "", 50 );
        newTextField1.setToolTipText(
                "Enter label text." );
        newTextField1.addFocusListener( widgetFocusHandler );

        newTextField2 = new JTextField( "", 50 );
        newTextField2.setToolTipText(
                "Enter font size of label (points)." );
        newTextField2.addFocusListener( widgetFocusHandler );

        newLabelColorComboBox = new MyComboBox( labelColors );
        newLabelColorComboBox.setToolTipText( "Enter label color." );
        newLabelColorComboBox.getAccessibleContext().setAccessibleDescription( "newLabelColorComboBox" );
        newLabelColorComboBox.addActionListener( this );
        // The first palette color is preselected; ChangeHandler may change it later.
        newLabelColorComboBox.setSelectedIndex(0);
        newLabelColorComboBox.addFocusListener( widgetFocusHandler );

        newTextField4 = new JTextField( "", 50 );
        newTextField4.setToolTipText(
                "Enter X category or position of label in data units." );
        newTextField4.addFocusListener( widgetFocusHandler );

        newTextField5 = new JTextField( "", 50 );
        newTextField5.setToolTipText(
                "Enter Y position of label in data units." );
        newTextField5.addFocusListener( widgetFocusHandler );

        newRadioButtonPanel =
                      new GraphAttributesRadioButtonPanel( this, thoth, radioButtonNames,
                                  radioButtonToolTips );
        newRadioButtonPanel.setAddCloseButton( false );
        newRadioButtonPanel.setAlign( false );
        newRadioButtonPanel.setBorderTitle( "" );
        newRadioButtonPanel.setUpPanel();
        for ( int j = 0; j < radioButtonNames.length; j++ )

              newRadioButtonPanel.getRadioButton( j ).addFocusListener( widgetFocusHandler );

        newRadioButtonPanel2 =
                      new GraphAttributesRadioButtonPanel( this, thoth, radioButtonNames2,
                                  radioButtonToolTips2 );
        newRadioButtonPanel2.setAddCloseButton( false );
        newRadioButtonPanel2.setAlign( false );
        newRadioButtonPanel2.setBorderTitle( "" );
        newRadioButtonPanel2.setUpPanel();
        for ( int j = 0; j < radioButtonNames2.length; j++ )
               newRadioButtonPanel2.getRadioButton( j ).addFocusListener( widgetFocusHandler );

        JPanel formPanel;

        String key;
        if ( categories != null ) {

             // Its description differs from label tabs' combos, and actionPerformed routes by it;
             // the combo keeps this description after its tab becomes a label tab.
             newCategoriesComboBox = new JComboBox<String>( categories );
             newCategoriesComboBox.getAccessibleContext().setAccessibleDescription(
                                                "newCategoriesComboBox" );

             // Selected before the listener is attached, so no event fires, and newTextField4 is
             // synced by hand below.
             newCategoriesComboBox.setSelectedIndex(0);

             newCategoriesComboBox.addActionListener( this );
             newCategoriesComboBox.addFocusListener( widgetFocusHandler );
             key = ( String ) newCategoriesComboBox.getSelectedItem();
             newTextField4.setText( key );

             formPanel = buildForm( newTextField1, newTextField2, newLabelColorComboBox,
                           newRadioButtonPanel, newRadioButtonPanel2,
                           newCategoriesComboBox, newTextField5 );
        } else
             formPanel = buildForm( newTextField1, newTextField2, newLabelColorComboBox,
                                    newRadioButtonPanel, newRadioButtonPanel2,
                                    newTextField4, newTextField5 );

        // Appended after all label tabs.
        tabbedPane.add( "New", formPanel );
    }

    /**
     * Reads the tab chosen by parseCurrentLabelSettings; trimming turns "  x " into "x".
     */
    private void setCurrentLabelText() {
        String s = currentTextField1.getText().trim();

        currentLabelText = s;
    }

    /**
     * An empty or blank size becomes "18" and is written back into the field, so the user sees the
     * default.
     */
    private void setCurrentFontSize() {
        String s = currentTextField2.getText().trim();

        if ( s.equals( "" ) ) {
            s = String.format( "%d", DEFAULTFONTSIZE );
            currentTextField2.setText( s );
        }

        currentFontSize = s;
    }

    private void setCurrentColor() {
        currentLabelColor = ( String ) currentLabelColorComboBox.getSelectedItem();
    }

    /**
     * Maps the selected radio index to its name; index 2 gives "Bold".
     */
    private void setCurrentStyle() {
        currentLabelStyle = radioButtonNames[
                                     currentRadioButtonPanel.getSelectedIndex()];
    }

    /**
     * Maps the selected radio index to a family; index 1 gives "Serif".
     */
    private void setCurrentFontName() {
        currentFontName = radioButtonNames2[
                                  currentRadioButtonPanel2.getSelectedIndex()];
    }

    /**
     * In categories mode this is the hidden field synced from the combo.
     */
    private void setCurrentDataX() {
        String s = currentTextField4.getText().trim();

        currentDataX = s;
    }

    private void setCurrentDataY() {
        String s = currentTextField5.getText().trim();

        currentDataY = s;
    }

    private void setNewLabelText() {

        String s = newTextField1.getText().trim();

        newLabelText = s;
    }

    /**
     * Same default rule as setCurrentFontSize, applied to the New form.
     */
    private void setNewFontSize() {

        String s = newTextField2.getText().trim();

        if ( s.equals( "" ) ) {

            s = String.format( "%d", DEFAULTFONTSIZE );
            newTextField2.setText( s );
        }

        newFontSize = s;
    }

    private void setNewColor() {

        newLabelColor = ( String ) newLabelColorComboBox.getSelectedItem();
    }

    private void setNewStyle() {

        newLabelStyle = radioButtonNames[
                                newRadioButtonPanel.getSelectedIndex()];
    }

    private void setNewFontName() {

        newFontName = radioButtonNames2[
                             newRadioButtonPanel2.getSelectedIndex()];
    }

    /**
     * In categories mode this holds the category copied from newCategoriesComboBox.
     */
    private void setNewDataX() {

        String s = newTextField4.getText().trim();

        newDataX = s;
    }

    private void setNewDataY() {

        String s = newTextField5.getText().trim();

        newDataY = s;
    }

    /**
     * Captions go in column 0 and editors in columns 1 to 3 at weight 100, so editors take the
     * extra width. Rows are 0 text, 1 size, 2 color, 3-4 style, 5-6 font name, 7 X and 8 Y. The
     * constraints object is reused, so each block resets only what it changes, and ipad and insets
     * carry over from the first block.
     */
    private JPanel buildForm( final JTextField textField1, final JTextField textField2,
              final MyComboBox comboBox, final RadioButtonPanel radioButtonPanel,
              final RadioButtonPanel radioButtonPanel2,
              final JTextField textField4, final JTextField textField5 ) {

        JLabel label1 = new JLabel( "Label text:" );
        JLabel label2 = new JLabel( "Font size: " );
        JLabel label3 = new JLabel( "Color: " );
        // The X caption comes from domainAxisDataLabel, which must therefore be set before forms
        // are built.
        JLabel label4 = new JLabel( domainAxisDataLabel + ":" );
        JLabel label5 = new JLabel( "Y position: " );
        JLabel label6 = new JLabel( "Font style: " );
        JLabel label7 = new JLabel( "Font name: " );

        JPanel formPanel = new JPanel();

        //Use GridBag layout
        GridBagLayout innerGridbag = new GridBagLayout();
        GridBagConstraints d = new GridBagConstraints();
        formPanel.setLayout( innerGridbag );

        d.ipadx = 5;
        d.ipady = 5;
        d.insets = new Insets( 10, 10, 10, 10 );
        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 0;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label1, d );
        formPanel.add( label1 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 1;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label2, d );
        formPanel.add( label2 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 2;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label3, d );
        formPanel.add( label3 );

        // The style and font rows span two grid rows each to fit the radio panels.
        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 3;
        d.gridwidth = 1;
        d.gridheight = 2;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label6, d );
        formPanel.add( label6 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 5;
        d.gridwidth = 1;
        d.gridheight = 2;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label7, d );
        formPanel.add( label7 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 7;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label4, d );
        formPanel.add( label4 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 8;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label5, d );
        formPanel.add( label5 );

        // Editor column, three cells wide.
        d.ipadx = 5;
        d.ipady = 5;
        d.insets = new Insets( 10, 10, 10, 10 );
        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 0;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField1, d );
        formPanel.add( textField1 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 1;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField2, d );
        formPanel.add( textField2 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 2;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( comboBox, d );
        formPanel.add( comboBox );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 3;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( radioButtonPanel, d );
        formPanel.add( radioButtonPanel );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 5;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( radioButtonPanel2, d );
        formPanel.add( radioButtonPanel2 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 7;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField4, d );
        formPanel.add( textField4 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 8;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField5, d );
        formPanel.add( textField5 );

        return formPanel;
    }

    /**
     * Same layout as the other overload except that row 7 holds the category combo instead of a
     * text field, so a layout change has to be made in both.
     */
    private JPanel buildForm( final JTextField textField1, final JTextField textField2,
              final MyComboBox comboBox, final RadioButtonPanel radioButtonPanel,
              final RadioButtonPanel radioButtonPanel2,
              final JComboBox categoriesComboBox, final JTextField textField5) {

        JLabel label1 = new JLabel( "Label text:" );
        JLabel label2 = new JLabel( "Font size: " );
        JLabel label3 = new JLabel( "Color: " );
        JLabel label4 = new JLabel( domainAxisDataLabel + ":" );
        JLabel label5 = new JLabel( "Y position: " );
        JLabel label6 = new JLabel( "Font style: " );
        JLabel label7 = new JLabel( "Font name: " );

        JPanel formPanel = new JPanel();

        //Use GridBag layout
        GridBagLayout innerGridbag = new GridBagLayout();
        GridBagConstraints d = new GridBagConstraints();
        formPanel.setLayout( innerGridbag );

        d.ipadx = 5;
        d.ipady = 5;
        d.insets = new Insets( 10, 10, 10, 10 );
        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 0;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label1, d );
        formPanel.add( label1 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 1;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label2, d );
        formPanel.add( label2 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 2;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label3, d );
        formPanel.add( label3 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 3;
        d.gridwidth = 1;
        d.gridheight = 2;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label6, d );
        formPanel.add( label6 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 5;
        d.gridwidth = 1;
        d.gridheight = 2;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label7, d );
        formPanel.add( label7 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 7;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label4, d );
        formPanel.add( label4 );

        d.fill = GridBagConstraints.NONE;
        d.gridx = 0;
        d.gridy = 8;
        d.gridwidth = 1;
        d.gridheight = 1;
        d.weightx = 1.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( label5, d );
        formPanel.add( label5 );

        d.ipadx = 5;
        d.ipady = 5;
        d.insets = new Insets( 10, 10, 10, 10 );
        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 0;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField1, d );
        formPanel.add( textField1 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 1;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField2, d );
        formPanel.add( textField2 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 2;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( comboBox, d );
        formPanel.add( comboBox );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 3;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( radioButtonPanel, d );
        formPanel.add( radioButtonPanel );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 5;
        d.gridwidth = 3;
        d.gridheight = 2;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( radioButtonPanel2, d );
        formPanel.add( radioButtonPanel2 );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 7;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        // The hidden X text field is not added here; it changes only through actionPerformed.
        innerGridbag.setConstraints( categoriesComboBox, d );
        formPanel.add( categoriesComboBox );

        d.fill = GridBagConstraints.HORIZONTAL;
        d.gridx = 1;
        d.gridy = 8;
        d.gridwidth = 3;
        d.gridheight = 1;
        d.weightx = 100.;
        d.weighty = 1.;
        d.anchor = GridBagConstraints.CENTER;
        innerGridbag.setConstraints( textField5, d );
        formPanel.add( textField5 );

        return formPanel;
    }

    /**
     * Buttons are told apart by action command; combo boxes all send "comboBoxChanged" and are
     * told apart by accessible description.
     */
    @Override
    public void actionPerformed( ActionEvent evt ) {

        String s;
        String key;

        if ( evt.getActionCommand().equals( "add" ) ) {

              System.out.printf(
                      "--add-->Selected tab, numLabels = %d, %d\n", currentTabbedPaneIndex, numLabels );
              // This branch runs on a label tab, where the button reads "Update Labels". It writes
              // back every label tab that passes validation, not only the selected one.
              if ( ( numLabels > 0 ) && ( currentTabbedPaneIndex != numLabels ) ) {

                   System.out.printf( "Calling updateAllCurrentLabelSettings...\n" );
                   // The flag is cleared and the button turns black only if every tab validated;
                   // otherwise the button keeps its color and the failing tabs' labels stay as
                   // they were.
                   if ( updateAllCurrentLabelSettings() ) {

                        updateLabelFlags.set( currentTabbedPaneIndex, false );
                        setAddButtonTextBlack();
                   }
              } else {

                   // On the New tab, or when there are no labels, the New form is validated with a
                   // dialog for each empty field.
                   boolean okay = parseNewForm();
                   if ( okay ) {

                        // Order matters: addGraphLabel raises numLabels, so the retitled tab's
                        // index equals the old numLabels. With two labels and New at index 2, the
                        // label is appended, numLabels becomes 3 and tab 2 becomes "Label3".
                        addGraphLabel();
                        setAddButtonTextBlack();
                        int index = tabbedPane.getSelectedIndex();
                        tabbedPane.setTitleAt( index, "Label" + ( index + 1 ) );

                        // The selected tab is now a label tab below numLabels, but the selection
                        // does not change, so the button texts are set here rather than by
                        // ChangeHandler.
                        addButton.setText( "Update Labels" );
                        newButton.setText( "New Label" );
                        removeButton.setEnabled( true );
                        thereIsNew = false;
                        System.out.printf(
                              "actionPerformed( add ): newTextField4 = %s\n", newTextField4.getText() );

                        // The New widgets become the last entries of the parallel lists, matching
                        // the tab they already sit on; buildNewForm then makes fresh ones.
                        updateLabelFlags.add( false );
                        textFieldList1.add( newTextField1 );
                        textFieldList2.add( newTextField2 );
                        comboBoxList3.add( newLabelColorComboBox );
                        textFieldList4.add( newTextField4 );
                        textFieldList5.add( newTextField5 );
                        radioButtonPanelList6.add( newRadioButtonPanel );
                        radioButtonPanelList7.add( newRadioButtonPanel2 );
                   }
                   System.out.printf(
                         "thereIsNew, numLabels = %b, %d\n", thereIsNew, numLabels );
                   // The fresh New tab lands at index numLabels, after the tab just converted.
                   if ( ! thereIsNew && okay ) {

                        buildNewForm();
                        thereIsNew = true;
                   } else
                         thereIsNew = false;
              }
        } else if ( evt.getActionCommand().equals( "remove" ) ) {

                   // Guards an empty list; ChangeHandler also disables this button while the New
                   // tab is selected.
                   if ( numLabels > 0 ) {

                             int index = tabbedPane.getSelectedIndex();
                             System.out.printf(
                                         "Current tab, Selected tab = %d, %d\n",
                                         currentTabbedPaneIndex, index );
                             // The model and lists shrink before the tab is removed, so any
                             // stateChanged caused by removeTabAt sees counts that already match
                             // the remaining tabs.
                             removeActions( index );
                             tabbedPane.removeTabAt( index );
                             // Renumbers so titles stay 1-based without gaps: removing Label2 of
                             // three leaves Label1 and Label2.
                             for ( int i = 0; i < numLabels; i++ )
                                  tabbedPane.setTitleAt( i, "Label" + ( i + 1 ) );
                             // Selects New, which sits at index numLabels after the decrement.
                             tabbedPane.setSelectedIndex( numLabels );
                             removeButton.setEnabled( false );
                   }
        } else if ( evt.getActionCommand().equals( "close" ) ) {

              // Saved edits are already in graphLabels, so closing drops only form contents that
              // were never added or updated.
              frame.setVisible( false );
              frame.dispose();
        } else if ( evt.getActionCommand().equals( "new" ) ) {

              // Switching to New first makes the form being cleared the visible one.
              tabbedPane.setSelectedIndex( numLabels );

              newTextField1.setText( "" );
              newTextField2.setText( "" );
              newLabelColorComboBox.setSelectedIndex(0);
              newTextField4.setText( "" );
              // In categories mode the X field takes the combo's current selection instead of
              // staying empty, because the combo itself is not reset.
              if ( categories != null ) {

                   key = ( String ) newCategoriesComboBox.getSelectedItem();
                   newTextField4.setText( key );
              }
              newTextField5.setText( "" );
              // Index 0 is "Plain" for style and "SansSerif" for font name.
              newRadioButtonPanel.setSelectedIndex( 0 );
              newRadioButtonPanel2.setSelectedIndex( 0 );

              newButton.setText( "Clear Form" );
        } else if ( evt.getActionCommand().equals( "comboBoxChanged" ) ) {

               s = evt.getActionCommand();
              JComboBox cb = ( JComboBox ) evt.getSource();
               s = cb.getAccessibleContext().getAccessibleDescription();

              // Copies the category into the hidden X field of the selected tab, which assumes the
              // changed combo is on that tab, as it is when the user picks from it.
              if ( s.equals( "categoriesComboBox" ) ) {

                  key = ( String ) cb.getSelectedItem();
                  System.out.printf("--->categoriesComboBox selected item: key, index = %s\n", key );
                  currentTextField4 = textFieldList4.get( currentTabbedPaneIndex );
                  currentTextField4.setText( key );
                  textFieldList4.set( currentTabbedPaneIndex, currentTextField4 );
              } else if ( s.equals( "newCategoriesComboBox" ) ) {

                         key = ( String ) cb.getSelectedItem();
                         System.out.printf(
                                   "--->newCategoriesComboBox selected item: key, index = %s\n", key );
                         // A New-tab combo keeps its description after its tab becomes a label
                         // tab, so when a label tab is selected the choice goes to that tab's X
                         // field.
                         if ( currentTabbedPaneIndex == numLabels )
                              newTextField4.setText( key );
                         else {

                              currentTextField4 = textFieldList4.get( currentTabbedPaneIndex );
                              currentTextField4.setText( key );
                              textFieldList4.set( currentTabbedPaneIndex, currentTextField4 );
                         }
              } else if ( s.equals( "labelColorComboBox" ) ) {

                         key = ( String ) cb.getSelectedItem();
                         System.out.printf(
                                   "--->labelColorComboBox selected item: key, index = %s\n", key );
                          // Skipped during buildPanel, where selections are set before the tabs
                          // and flags are complete.
                          if ( constructed )
                               setAddButtonTextColor();
              }
        }
    }

    private boolean updateAllCurrentLabelSettings() {

        boolean okay;
        boolean allOkay = true;

        // Other tabs are processed first and the current tab last. This leaves the current* fields
        // and widget references pointing at the selected tab. A tab's values are stored only if
        // its parse passes, and the result is false if any tab failed.
        for ( int i = 0; i < numLabels; i++ ) {

              if ( i == currentTabbedPaneIndex )
                   continue;

              if ( parseCurrentLabelSettings( i ) ) {

                   System.out.printf( "Calling updateGraphLabel for i = %d\n", i );
                   updateGraphLabel( i );
              } else
                   allOkay = false;
        }

        // suppressDialogs is false here, so each empty field on each tab raises its own dialog; a
        // tab with two empty fields gives two.
        okay = parseCurrentLabelSettings( currentTabbedPaneIndex );
        System.out.printf( "Calling updateGraphLabel for i = %d\n", currentTabbedPaneIndex );
        if ( okay )
             updateGraphLabel( currentTabbedPaneIndex );

        return okay && allOkay;
    }

    /**
     * Besides validating, this points the current* widget fields at tab i and fills an empty
     * font-size field with the default. It also shows an error dialog for each empty field, unless
     * suppressDialogs is set. It
     * must precede updateGraphLabel or checkGraphLabel for the same i.
     */
    private boolean parseCurrentLabelSettings( final int i ) {

        // Repointing comes first because the setters below read through these fields.
        currentTextField1 = textFieldList1.get( i );
        currentTextField2 = textFieldList2.get( i );
        currentLabelColorComboBox = comboBoxList3.get( i );
        currentTextField4 = textFieldList4.get( i );
        currentTextField5 = textFieldList5.get( i );
        currentRadioButtonPanel = radioButtonPanelList6.get( i );
        currentRadioButtonPanel2 = radioButtonPanelList7.get( i );

        if ( categories != null )
             System.out.printf( "parseCurrentTextFields: currentDataX = %s\n", currentDataX );

        setCurrentLabelText();
        setCurrentFontSize();
        setCurrentColor();
        setCurrentStyle();
        setCurrentFontName();
        setCurrentDataX();
        setCurrentDataY();

        boolean okay = true;

        // All five checks run even after one fails, so every problem is reported in one pass.
        if ( currentLabelText.equals( "" ) ) {

              System.out.printf( "Graph label is empty!\n" );
              if ( ! suppressDialogs ) JOptionPane.showMessageDialog( this, "Please specify a graph label.",
                        "Empty Graph Label", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( currentFontSize.equals( "" ) ) {

              System.out.printf( "Font size is empty!\n" );
              if ( ! suppressDialogs ) JOptionPane.showMessageDialog( this, "Please specify a font size of label.",
                        "Empty Font Size", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( currentLabelColor.equals( "" ) ) {

              System.out.printf( "Color is empty!\n" );
              if ( ! suppressDialogs ) JOptionPane.showMessageDialog( this, "Please specify a color for the label.",
                        "Empty Label Color", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( currentDataX.equals( "" ) ) {

              System.out.printf( "Data X is empty!\n" );
              if ( ! suppressDialogs ) JOptionPane.showMessageDialog( this, "Please specify data X for label position.",
                        "Empty Data X of Label Position", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( currentDataY.equals( "" ) ) {

              System.out.printf( "Data T is empty!\n" );
              if ( ! suppressDialogs ) JOptionPane.showMessageDialog( this, "Please specify data Y for label position.",
                        "Empty Data Y of Label Position", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }

        return okay;
    }

    /**
     * Writes the current* values into the stored label in place. This is valid only right after a
     * successful parse of the same i; otherwise it copies another tab's values. Since graphLabels
     * can be the caller's list, the change shows there at once.
     */
    private void updateGraphLabel( int i ) {

        GraphLabel graphLabel = graphLabels.get( i );
        graphLabel.setText( currentLabelText );
        graphLabel.setSize( currentFontSize );
        graphLabel.setColor( currentLabelColor );
        graphLabel.setStyle( currentLabelStyle );
        graphLabel.setFontName( currentFontName );
        graphLabel.setDataX( currentDataX );
        graphLabel.setDataY( currentDataY );
        System.out.printf(
            "updateGraphLabel: i, text, fontSize, labelColor, dataX, dataY = %d, %s, %s, %s, %s, %s, %s, %s\n",
                 i, currentLabelText, currentFontSize, currentLabelColor, currentLabelStyle,
                 currentFontName, currentDataX, currentDataY );
    }

    /**
     * Compares the stored label with the current* values of the last parse, field by field, and
     * returns true if any differ. Comparison is exact, so a stored " A" against the trimmed "A"
     * counts as a change, and so does a stored empty size against the "18" the parser fills in.
     */
    private boolean checkGraphLabel( int i ) {

        boolean changeFlag = false;
        String storedLabelText;
        String storedFontSize;
        String storedLabelColor;
        String storedLabelStyle;
        String storedDataX;
        String storedDataY;

        GraphLabel graphLabel = graphLabels.get( i );
        storedLabelText = graphLabel.getText();
        storedFontSize = graphLabel.getSize();
        storedLabelColor = graphLabel.getColor();
        storedLabelStyle = graphLabel.getStyle();
        String storedFontName = graphLabel.getFontName();
        storedDataX = graphLabel.getDataX();
        storedDataY = graphLabel.getDataY();
        if ( ! storedLabelText.equals( currentLabelText ) )
              changeFlag = true;
        if ( ! storedFontSize.equals( currentFontSize ) )
              changeFlag = true;
        if ( ! storedLabelColor.equals( currentLabelColor ) )
              changeFlag = true;
        if ( ! storedLabelStyle.equals( currentLabelStyle ) )
              changeFlag = true;
        if ( ! storedFontName.equals( currentFontName ) )
              changeFlag = true;
        if ( ! storedDataX.equals( currentDataX ) )
              changeFlag = true;
        if ( ! storedDataY.equals( currentDataY ) )
              changeFlag = true;

        return changeFlag;
    }

    private boolean checkAllCurrentLabelSettings() {

        boolean changeFlag = false;
        boolean currentFlag;
        boolean flag;

        // Every label is compared, not just the selected one, so the Add button stays red while
        // any tab differs from its stored label. This goes through parseCurrentLabelSettings with
        // its dialogs suppressed, because it runs on every focus gain.
        suppressDialogs = true;
        for ( int i = 0; i < numLabels; i++ ) {

              if ( i == currentTabbedPaneIndex )
                   continue;

              // The result is ignored, so a tab with empty fields is still compared; with dialogs
              // off, the parse only repoints widgets, reads values and fills empty sizes.
              parseCurrentLabelSettings( i );
              System.out.printf( "Calling checkGraphLabel for i = %d\n", i );
              flag = checkGraphLabel( i );
              if ( flag )
                   changeFlag = true;
        }

        // The current tab goes last, which leaves the current* fields pointing at it.
        parseCurrentLabelSettings( currentTabbedPaneIndex );
        System.out.printf( "Calling checkGraphLabel for i = %d\n", currentTabbedPaneIndex );
        currentFlag = checkGraphLabel( currentTabbedPaneIndex );
        if ( currentFlag )
             changeFlag = true;

        // Reset so that later parses from updateAllCurrentLabelSettings show dialogs again.
        suppressDialogs = false;
        return changeFlag;
    }

    /**
     * Reads the New form into the new* fields and validates them like parseCurrentLabelSettings,
     * but always shows dialogs; it must run before addGraphLabel.
     */
    private boolean parseNewForm() {

        setNewLabelText();
        setNewFontSize();
        setNewColor();
        setNewStyle();
        setNewFontName();
        setNewDataX();
        setNewDataY();

        boolean okay = true;

        if ( newLabelText.equals( "" ) ) {

              System.out.printf( "Graph label is empty!\n" );
              JOptionPane.showMessageDialog( this, "Please specify a graph label.",
                        "Empty Graph Label", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( newFontSize.equals( "" ) ) {

              System.out.printf( "Font size is empty!\n" );
              JOptionPane.showMessageDialog( this, "Please specify a font size of label.",
                        "Empty Font Size", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( newLabelColor.equals( "" ) ) {

              System.out.printf( "Color is empty!\n" );
              JOptionPane.showMessageDialog( this, "Please specify a color for the label.",
                        "Empty Label Color", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( newDataX.equals( "" ) ) {

              System.out.printf( "Data X is empty!\n" );
              JOptionPane.showMessageDialog( this, "Please specify data X for label position.",
                        "Empty Data X of Label Position", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }
        if ( newDataY.equals( "" ) ) {

              System.out.printf( "Data T is empty!\n" );
              JOptionPane.showMessageDialog( this, "Please specify data Y for label position.",
                        "Empty Data Y of Label Position", JOptionPane.ERROR_MESSAGE, icon );
              okay = false;
        }

        return okay;
    }

    /**
     * Appends a label built from the new* values, so its index equals the old numLabels, which is
     * the New tab's index; it adds no tab or widgets, because the caller converts the tab and
     * extends the lists.
     */
    private void addGraphLabel() {

        GraphLabel graphLabel = new GraphLabel( newLabelText,
                                    newFontSize, newLabelColor, newLabelStyle,
                                    newFontName, newDataX, newDataY );
        graphLabels.add( graphLabel );

        ++numLabels;
    }

    /**
     * Removes index from the model and from every parallel list in one step to keep them aligned.
     * The current* fields end up on the removed widgets until the next parse. The trailing loop
     * only logs the labels that moved down.
     */
    private void removeActions( final int index ) {

        System.out.printf( "Removing label with index = %d\n", index );
        graphLabels.remove( index );
        updateLabelFlags.remove( index );
        currentTextField1 = textFieldList1.remove( index );
        currentTextField2 = textFieldList2.remove( index );
        currentLabelColorComboBox = comboBoxList3.remove( index );
        currentTextField4 = textFieldList4.remove( index );
        currentTextField5 = textFieldList5.remove( index );
        currentRadioButtonPanel = radioButtonPanelList6.remove( index );
        currentRadioButtonPanel2 = radioButtonPanelList7.remove( index );
        --numLabels;

        if ( numLabels >= 1 ) {

             for ( int i = index; i < numLabels; i++ ) {

                   GraphLabel graphLabel = graphLabels.get( i );
                   String text = graphLabel.getText();
                   graphLabel.getSize();
                   graphLabel.getColor();
                   graphLabel.getStyle();
                   graphLabel.getFontName();
                   graphLabel.getDataX();
                   graphLabel.getDataY();
                   System.out.printf( "i, text = %d, %s\n", i, text );
             }
        }
    }

    /**
     * Puts this panel into the frame and shows it 100 px right of and below the main panel's
     * screen position. getLocationOnScreen requires thothPanel to be showing, and the fixed
     * 800x600 size replaces the size computed by pack.
     */
    public void createAndShowGUI() {

        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

        //Add content to the window.
        setOpaque( true ); //content panes must be opaque
        frame.setContentPane( this );

        //Display the window.
        frame.pack();
        frame.setSize( 800, 600 );
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();

        Point pointOfFrame = new Point( (int) pointOfMainGUI.getX() + 100,
                                  (int) pointOfMainGUI.getY() + 100 );
        frame.setLocation( pointOfFrame );
        frame.setVisible( true );
        // Enter triggers Close; focus starts on Close, which has no focus listener, so no change
        // check runs when the window opens.
        frame.getRootPane().setDefaultButton( closeButton );
        closeButton.requestFocusInWindow();
    }

    public JFrame getFrame() {
           return frame;
    }

    /**
     * Returns the live list, not a copy, reflecting every add, update and removal so far.
     */
    public List<GraphLabel> getGraphLabels() {
           return graphLabels;
    }

    /**
     * Tracks the selected tab and switches the buttons between New-tab mode and label-tab mode.
     */
    private class ChangeHandler implements ChangeListener {

        @Override
        public void stateChanged( ChangeEvent e ) {

              JTabbedPane source = ( JTabbedPane ) e.getSource();
              // Updated before the constructed check so the index is right even for selections
              // made during buildPanel.
              currentTabbedPaneIndex = source.getSelectedIndex();
              System.out.printf( "Selected tab, numLabels = %d, %d\n", currentTabbedPaneIndex, numLabels );

              if ( ! constructed )
                   return;

              // Only the last label tab passes its color to the New form; any other tab, New
              // included, resets it to index 0. With three labels, selecting tab 2 copies its
              // color, while selecting tab 0 or New selects the first palette name.
              int labelColorIndex = 0;
              if ( numLabels > 0 ) {

                   if ( currentTabbedPaneIndex == numLabels - 1 ) {

                        String s = graphLabels.get( currentTabbedPaneIndex ).getColor();
                        for ( int j = 0; j < labelColors.length; j++ )
                        {
                             String labelColor = labelColors[j];
                             if ( s.equals( labelColor ) )
                             {
                                  labelColorIndex = j;
                                  break;
                             }
                        }
                   }
              }
              System.out.printf( "labelColorIndex, labelColor = %d, %s\n", labelColorIndex,
                                 labelColors[labelColorIndex] );

              if ( newLabelColorComboBox != null )
                   newLabelColorComboBox.setSelectedIndex( labelColorIndex );

              // On the New tab there is nothing to remove, and the button is black because nothing
              // is pending there.
              if ( currentTabbedPaneIndex == numLabels ) {

                   System.out.printf( "Enable add and disable del...\n" );
                   removeButton.setEnabled( false );
                   addButton.setText( "Add Label" );
                   setAddButtonTextBlack();
                   newButton.setText( "Clear Form" );
              } else {

                   System.out.printf( "Disable add...\n" );
                   if ( numLabels > 0 ) {

                        System.out.printf( "Enable del...\n" );
                        removeButton.setEnabled( true );
                        addButton.setText( "Update Labels" );
                        newButton.setText( "New Label" );

                        // The stored values are read only for logging; the form already shows
                        // them.
                        GraphLabel graphLabel = graphLabels.get( currentTabbedPaneIndex );
                        String text = graphLabel.getText();
                        String fontSize = graphLabel.getSize();
                        String labelColor = graphLabel.getColor();
                        String labelStyle = graphLabel.getStyle();
                        String fontName = graphLabel.getFontName();
                        String dataX = graphLabel.getDataX();
                        String dataY = graphLabel.getDataY();
                        System.out.printf( "i, text, fontSize, labelColor, dataX, dataY = %d, %s, %s, %s, %s, %s, %s, %s\n",
                            currentTabbedPaneIndex, text, fontSize, labelColor, labelStyle, fontName, dataX, dataY );
                   }
              }
            }
    }
}
