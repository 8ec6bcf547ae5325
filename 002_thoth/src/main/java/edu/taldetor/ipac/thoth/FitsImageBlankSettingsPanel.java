package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Window for picking the blank-pixel color of the gray-scale and false-color tables. Picks are
 * held in fields and reach Thoth's properties only when Apply is pressed, so closing without
 * Apply leaves the properties unchanged.
 */
public class FitsImageBlankSettingsPanel extends JPanel implements ActionListener {
  // class for blank pixel settings panels.
//
  // panel and border titles
  private String panelTitle = "Settings for Blank Pixels";
  /**
   * An empty border title makes setUpPanel skip the border entirely.
   */
  private String borderTitle = "Settings for Blank Pixels";
  //
  // size of panel
  private int panelSizeX = 500;
  /**
   * Window size in pixels; createAndShowGUI sets it after pack, so it overrides the packed size.
   */
  private int panelSizeY = 575;
  //
  // main JFrame
  private JFrame frame;
  //
  // panel buttons
  private JButton applyButton;
  private JButton closeButton;
  //
  // Thoth's properties
  private Properties properties;
  //
  // reference to this image panel
  private FitsImageViewer fitsImageViewerPanel;
  //
  // color choosers  
  private JColorChooser grayScaleTableColorChooser;
  private JColorChooser falseColorTableColorChooser;
  //
  // tabbed pane
  private JTabbedPane tabbedPane;
  //
  // blank-pixel colors for gray-scale and false-color tables
  private Color falseColorTableBlankPixelColor;
  /**
   * Latest chooser selections, seeded from the properties in setUpPanel and written back only on
   * Apply.
   */
  private Color grayScaleTableBlankPixelColor;  
  //
  public FitsImageBlankSettingsPanel(FitsImageViewer fivp, Thoth t) {
    //
    // constructor:
    //
    super();
    // reference to current image panel class instance
    fitsImageViewerPanel = fivp;
    // get properties
    properties = Thoth.getProperties();
    //
  } // end FitsImageBlankSettingsPanel()
  //  
  private void setUpPanel() {
    //
    // setup the panel
    //
    // grey scale
    //
    // get current blank-pixel color, red, green, and blue values
    int grayScaleTableBlankRed = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorRed"));
    // All six color keys must exist and hold decimal integers, because Integer.valueOf throws on a
    // missing or non-numeric value. Each must also be 0 to 255, or the Color constructor throws.
    int grayScaleTableBlankGreen = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorGreen"));
    int grayScaleTableBlankBlue = Integer.valueOf(properties.getProperty("grayScaleTableBlankPixelColorBlue"));
    //
    // create blank-pixel color
    grayScaleTableBlankPixelColor = new Color(grayScaleTableBlankRed, grayScaleTableBlankGreen,
        grayScaleTableBlankBlue);
    //    
    // handles color selection
    GrayScaleTableColorChooserChangeHandler grayScaleColorChooserChangeHandler = 
        new GrayScaleTableColorChooserChangeHandler();
    //
    // color chooser
    grayScaleTableColorChooser = new JColorChooser(grayScaleTableBlankPixelColor);
    // The listener copies every new selection into the field, so Apply sees the latest pick
    // without reading the chooser again.
    grayScaleTableColorChooser.getSelectionModel().addChangeListener(grayScaleColorChooserChangeHandler);
    grayScaleTableColorChooser.setBorder(BorderFactory.createTitledBorder("Choose Blank-Pixel Color for Gray-Scale Table"));
    //
    // false color
    //
    // get current blank-pixel color, red, green, and blue values
    int falseColorTableBlankRed = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorRed"));
    int falseColorTableBlankGreen = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorGreen"));
    int falseColorTableBlankBlue = Integer.valueOf(properties.getProperty("falseColorTableBlankPixelColorBlue"));
    //
    // create blank-pixel color
    falseColorTableBlankPixelColor = new Color(falseColorTableBlankRed, falseColorTableBlankGreen,
        falseColorTableBlankBlue);
    //    
    // handles color selection
    FalseColorTableColorChooserChangeHandler falseColorColorChooserChangeHandler = 
        new FalseColorTableColorChooserChangeHandler();
    //
    // color chooser
    falseColorTableColorChooser = new JColorChooser(falseColorTableBlankPixelColor);
    falseColorTableColorChooser.getSelectionModel().addChangeListener(falseColorColorChooserChangeHandler);
    falseColorTableColorChooser.setBorder(BorderFactory.createTitledBorder("Choose Blank-Pixel Color for False-Color Table"));
    //
    // setup tabbed pane with the two color choosers
    tabbedPane = new JTabbedPane();
    // Tab order is gray-scale first, false-color second.
    tabbedPane.add("For Gray-Scale Table...", grayScaleTableColorChooser);
    tabbedPane.add("For False-Color Table...", falseColorTableColorChooser);
    //
    // panel-button subpanel
    JPanel buttonPanel = new JPanel();
    //
    // setup layout for the button panel: 1 row and 2 columns, horiz and vertical gaps
    GridLayout buttonPanelLayout = new GridLayout(1, 2, 10, 10);
    buttonPanel.setLayout(buttonPanelLayout);
    //
    // buttons for the panel
    //
    // apply selected settings
    applyButton = new JButton("Apply");
    applyButton.setToolTipText("Apply selected settings.");
    // These command strings must match the ones tested in actionPerformed.
    applyButton.setActionCommand("apply");
    applyButton.addActionListener(this);
    buttonPanel.add(applyButton);
    //
    // close the window
    closeButton = new JButton("Close");
    closeButton.setToolTipText("Close window.");
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);
    buttonPanel.add(closeButton);
    //
    // define grid bag layout
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);
    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(10, 10, 10, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    // row 1
    c.gridx = 0;  
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 4;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(tabbedPane, c);
    add(tabbedPane);	
    // row 2
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;  
    // Row 4 starts just below the tab pane, which spans rows 0 to 3 through gridheight 4. A
    // smaller gridy would overlap it.
    c.gridy = 4;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel, c);
    add(buttonPanel);
    //
    // add border if there is one
    if (!borderTitle.equals("")) {
      // Outer 10-pixel empty margin, with the titled line drawn inside it.
      setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createEmptyBorder(10, 10, 10, 10),
          BorderFactory.createTitledBorder(borderTitle)));
    }
    //
  } // end setUpPanel()
  //
  public void createAndShowGUI() {
    //
    // Create and set up the panel
    frame = new JFrame(panelTitle);
    //
    // set up panel contents
    setUpPanel();    
    // 
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    // Opaque so the frame shows this panel's own background as its content pane.
    setOpaque(true); 
    //
    // Add content to the GUI window
    frame.setContentPane(this);
    //    
    // display frame
    frame.pack();
    frame.setSize(panelSizeX, panelSizeY);
    //
    // place the window near the main application window
    Point pointOfMainGUI = fitsImageViewerPanel.getLocationOnScreen();
    // getLocationOnScreen above throws if the viewer is not showing on screen. The window opens
    // 100 pixels right of and below the viewer's corner: a viewer at (200, 150) puts it at (300,
    // 250).
    Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
        (int) pointOfMainGUI.getY() + 100);
    frame.setLocation(pointOfFrame);
    //
    // make frame visible
    frame.setVisible(true);  
    //
    // set default button for frame to be the close button
    frame.getRootPane().setDefaultButton(closeButton);
    // Focus is requested after setVisible because a component that is not yet showing cannot take
    // focus. Enter then activates Close, not Apply.
    closeButton.requestFocus();
    //
  } // end createAndShowGUI()
  //
  private class GrayScaleTableColorChooserChangeHandler implements ChangeListener {
    public void stateChanged(ChangeEvent evt) {
      // get the selected color
      Color cc = grayScaleTableColorChooser.getColor();
      // A null pick is ignored, so the field keeps its last valid color.
      if (cc != null) {
        //
        // set current object color to selected color
        grayScaleTableBlankPixelColor = cc;
      } // end if
    } // end GrayScaleTableColorChooserChangeHandler.stateChanged(ChangeEvent evt)  
  } // end GrayScaleTableColorChooserChangeHandler
  //
  private class FalseColorTableColorChooserChangeHandler implements ChangeListener {
    public void stateChanged(ChangeEvent evt) {
      // get the selected color
      Color cc = falseColorTableColorChooser.getColor();
      if (cc != null) {
        //
        // set current object color to selected color
        falseColorTableBlankPixelColor = cc;
      } // end if
    } // end FalseColorTableColorChooserChangeHandler.stateChanged(ChangeEvent evt)  
  } // end FalseColorTableColorChooserChangeHandler    
  //
  public void actionPerformed(ActionEvent evt) {
    // handle button-press events
    if (evt.getActionCommand().equals("close")) {
      // close the window
      frameDispose();
    } else if (evt.getActionCommand().equals("apply")) {
      //
      // apply the user-selected blank-pixel colors and refresh the image view panel
      //
      // gray-scale table
      properties.setProperty("grayScaleTableBlankPixelColorRed", String.format("%d", 
          grayScaleTableBlankPixelColor.getRed()));
      // Values are written as plain decimal strings, the form setUpPanel parses back. Both tables
      // are written on every Apply, and the viewer refresh follows only after all six keys are
      // set.
      properties.setProperty("grayScaleTableBlankPixelColorGreen", String.format("%d", 
          grayScaleTableBlankPixelColor.getGreen()));
      properties.setProperty("grayScaleTableBlankPixelColorBlue", String.format("%d", 
          grayScaleTableBlankPixelColor.getBlue()));
      //
      // false-color table
      properties.setProperty("falseColorTableBlankPixelColorRed", String.format("%d", 
          falseColorTableBlankPixelColor.getRed()));
      properties.setProperty("falseColorTableBlankPixelColorGreen", String.format("%d", 
          falseColorTableBlankPixelColor.getGreen()));
      properties.setProperty("falseColorTableBlankPixelColorBlue", String.format("%d", 
          falseColorTableBlankPixelColor.getBlue()));
      Thoth.setProperties(properties);
      //
      // re-display image with new colors
      fitsImageViewerPanel.refresh("FitsImageBlankSettingsPanel:actionPerformed");
    } // end if
  } // end FitsImageBlankSettingsPanel.actionPerformed(ActionEvent evt)
  //
  public void frameDispose() {
    //
    // dispose of the main GUI frame
    frame.dispose();
    //
  } // end frameDispose
} // end FitsImageBlankSettingsPanel
