/*
 * Provides a Swing form that collects source-detection settings, saves them in the shared
 * application properties, and builds a source list on a background worker while a progress bar
 * tracks it. The constructor loads each setting from the properties, falling back to a default,
 * builds the form, and can start computing at once. A compute request first checks the output file
 * and then runs every field through its setter, which corrects the value and writes it back to the
 * properties. It then launches Task: thresholding runs in doInBackground, and the list is written
 * in done. Progress passed to setMyProgress reaches the bar through propertyChange.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Serves as the window's content pane and as the listener for its own buttons and for the worker's
 * property-change events.
 */
public class SourceListCreationDialog extends JPanel implements ActionListener, PropertyChangeListener {
   
   // Variables for source-list creation tool:
   private boolean pushComputeButton = false;
   /**
    * Holds 1 when de-blending is disabled and 0 otherwise. The check-box handler keeps it current,
    * and setDisableDeblendingFlag copies it into the properties.
    */
   private int disableDeblendingFlag;
   private int sourceMinimumNumberOfPixels, sourceMaximumNumberOfPixels;
   private int sourceGridSize, sourceWindowSize, numPixelsImageEdgeToSkip;
   private int progress;
   private double sourceDetectionThreshold;
   private double sourceDetectionRadialProfileSigma;
   /**
    * Full path of the output file. It starts as the default name inside the last source-list
    * directory and changes only through the reset-filename chooser.
    */
   private String sourceListFile;
   private String slash;
   private JPanel panel;
   private JTextField text1, text2, text3, text4, text5, text6, text7;
   private JLabel sourceListFileLabel, progressBarLabel;
   private JButton createSourceList, resetSourceListFile, close;
   private JCheckBox disableDeblendingCheckBox;
   private JFrame frame;
   private Properties  properties;
   private JOptionPane helpDialog;
   private ControlJFrame controlJFrame;
   private ReadSourceList readSourceList;
   private ImageIcon icon = APT.icon;
   private JProgressBar progressBar;
   /**
    * Null until computeActions starts the first run, so setMyProgress can only be used while or
    * after a Task exists.
    */
   private Task task = null;
   
   public SourceListCreationDialog(ReadSourceList readSourceList, ControlJFrame controlFrame, int pushButton) {
      this.readSourceList = readSourceList;
      this.controlJFrame = controlFrame;
      // Any value other than 1 leaves the dialog waiting for the user to press the create button.
      if (pushButton==1) pushComputeButton = true;
      properties = APT.getProperties();
      slash = System.getProperty("file.separator");
      // The default filename here is the same name that computeActions exempts from the overwrite
      // prompt.
      sourceListFile = properties.getProperty("lastSourceListDir") + slash + "sourceListByAPT.dat";
      
      // Each setting below is read the same way. A missing property (null) or unparsable text
      // falls back to the default in its catch blocks, so the form always opens with a number in
      // every field. These defaults match the ones the setters use for bad input.
      String s = new String();
      s = properties.getProperty("sourceDetectionThreshold");
      try {
         sourceDetectionThreshold = Double.valueOf(s).doubleValue();
      } catch (NullPointerException npException) {
         sourceDetectionThreshold = 3.0;
      } catch (NumberFormatException nfException) {
         sourceDetectionThreshold = 3.0;
      }
      s = properties.getProperty("sourceMinimumNumberOfPixels");
      try {
         sourceMinimumNumberOfPixels = Integer.valueOf(s).intValue();
      } catch (NullPointerException npException) {
         sourceMinimumNumberOfPixels = 20;
      } catch (NumberFormatException nfException) {
         sourceMinimumNumberOfPixels = 20;
      }
      s = properties.getProperty("sourceMaximumNumberOfPixels");
      try {
         sourceMaximumNumberOfPixels = Integer.valueOf(s).intValue();
      } catch (NullPointerException npException) {
         sourceMaximumNumberOfPixels = 10000;
      } catch (NumberFormatException nfException) {
         sourceMaximumNumberOfPixels = 10000;
      }
      s = properties.getProperty("sourceGridSize");
      try {
         sourceGridSize = Integer.valueOf(s).intValue();
      } catch (NullPointerException npException) {
         sourceGridSize = 64;
      } catch (NumberFormatException nfException) {
         sourceGridSize = 64;
      }
      s = properties.getProperty("sourceWindowSize");
      try {
         sourceWindowSize = Integer.valueOf(s).intValue();
      } catch (NullPointerException npException) {
         sourceWindowSize = 129;
      } catch (NumberFormatException nfException) {
         sourceWindowSize = 129;
      }
      s = properties.getProperty("numPixelsImageEdgeToSkip");
      try {
         numPixelsImageEdgeToSkip = Integer.valueOf(s).intValue();
      } catch (NullPointerException npException) {
         numPixelsImageEdgeToSkip = 10;
      } catch (NumberFormatException nfException) {
         numPixelsImageEdgeToSkip = 10;
      }
      s = properties.getProperty("sourceDetectionRadialProfileSigma");
      try {
         sourceDetectionRadialProfileSigma = Double.valueOf(s).doubleValue();
      } catch (NullPointerException npException) {
         sourceDetectionRadialProfileSigma = 10.0;
      } catch (NumberFormatException nfException) {
         sourceDetectionRadialProfileSigma = 10.0;
      }
      s = properties.getProperty("disableDeblendingFlag");
      try {
         disableDeblendingFlag = Integer.valueOf(s).intValue();
      } catch (NullPointerException npException) {
         disableDeblendingFlag = 0;
      } catch (NumberFormatException nfException) {
         disableDeblendingFlag = 0;
      }
      
      // Holds the ten label/control rows that sit under the title, file label and reset button.
      panel = new JPanel(); // This is the basic panel for everything
      // 10 rows by 2 columns fit exactly the twenty components added below. They fill left to
      // right: seven label/field pairs, the check box, the progress bar with its label, and the
      // two buttons. Adding or removing a row means changing the row count here.
      GridLayout panelLayout = new GridLayout(10, 2, 10, 10);
      panel.setLayout(panelLayout);
      
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      // The outer panel uses GridBag. setConstraints stores a copy of c, so the one constraints
      // object is reset field by field and reused for each component.
      setLayout(gridbag);
      
      JLabel panelLabel = new JLabel(
         "     Create Source List in Image-Pixel Coordinates",
         icon, JLabel.CENTER);
         // The title spans grid rows 0 to 2, so the file label (row 3), the reset button (row 4)
         // and the form (from row 5) stack beneath it.
         c.ipadx = 0;
         c.ipady = 0;
         c.insets = new Insets(10,10,10,10);
         c.fill = GridBagConstraints.NONE;
         c.gridx = 0;
         c.gridy = 0;
         c.gridwidth = 1;
         c.gridheight = 3;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.anchor = GridBagConstraints.CENTER;
         gridbag.setConstraints(panelLabel, c);
      add(panelLabel);
      sourceListFileLabel = new JLabel("Source-list file: " + sourceListFile);
         c.ipadx = 0;
         c.ipady = 0;
         c.insets = new Insets(10,10,10,10);
         c.fill = GridBagConstraints.NONE;
         c.gridx = 0;
         c.gridy = 3;
         c.gridwidth = 6;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.anchor = GridBagConstraints.CENTER;
         gridbag.setConstraints(sourceListFileLabel, c);
      add(sourceListFileLabel);
      resetSourceListFile = new JButton("Reset Source-List Filename");
      resetSourceListFile.setActionCommand("resetSourceListFile");
      resetSourceListFile.addActionListener(this);
         c.ipadx = 0;
         c.ipady = 0;
         c.insets = new Insets(10,10,10,10);
         c.fill = GridBagConstraints.NONE;
         c.gridx = 0;
         c.gridy = 4;
         c.gridwidth = 6;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.anchor = GridBagConstraints.CENTER;
         gridbag.setConstraints(resetSourceListFile, c);
      add(resetSourceListFile);
      
      JLabel label1 = new JLabel("Source detection threshold (\u03c3s above background): ");
      panel.add(label1);
      // Field values are shown with two decimals in the default locale. The setters read them back
      // when a computation starts.
      text1 = new JTextField(String.format("%.2f", sourceDetectionThreshold), 5);
      text1.setToolTipText("Number of data-distribution half widths or sigmas above local median.");
      panel.add(text1); 
      
      JLabel label2 = new JLabel("Source minimum number of pixels: ");
      panel.add(label2);
      text2 = new JTextField(String.format("%d", sourceMinimumNumberOfPixels), 5);
      text2.setToolTipText("Minimum number of contiguous pixels comprising source.");
      panel.add(text2);
      
      JLabel label3 = new JLabel("Source maximum number of pixels: ");
      panel.add(label3);
      text3 = new JTextField(String.format("%d", sourceMaximumNumberOfPixels), 5);
      text3.setToolTipText("Maximum number of contiguous pixels comprising source.");
      panel.add(text3);
      
      JLabel label4 = new JLabel("Grid size for local image calculations: ");
      panel.add(label4);
      text4 = new JTextField(String.format("%d", sourceGridSize), 5);
      text4.setToolTipText("Grid size for local image calculations");
      panel.add(text4);
      
      JLabel label5 = new JLabel("Window size for local image calculations: ");
      panel.add(label5);
      text5 = new JTextField(String.format("%d", sourceWindowSize), 5);
      text5.setToolTipText("Window size for local image calculations; must be an odd number.");
      panel.add(text5);
      
      JLabel label6 = new JLabel("Number of image-edge pixels to skip: ");
      panel.add(label6);
      text6 = new JTextField(String.format("%d", numPixelsImageEdgeToSkip), 5);
      text6.setToolTipText("Number of pixel rows and columns around image edge to omit source detections " +
         "from source list.");
      panel.add(text6);
      
      JLabel label7 = new JLabel("Radial-profile sigma: ");
      panel.add(label7);
      text7 = new JTextField(String.format("%.2f", sourceDetectionRadialProfileSigma), 5);
      text7.setToolTipText("The sigma of the assumed radial-profile model for purposes of peak detection " +
         "(choose a value near or larger than the actual radial-profile sigma).");
      panel.add(text7);
      
      // One handler instance serves the de-blending check box and keeps the radial-profile field's
      // enabled state in step with it.
      CheckBoxHandler handler = new CheckBoxHandler();
      
      JLabel label8 = new JLabel("Check box to disable source de-blending:");
      panel.add(label8);
      disableDeblendingCheckBox = new JCheckBox("");
      disableDeblendingCheckBox.addItemListener(handler);
      panel.add(disableDeblendingCheckBox);
      
      progressBarLabel = new JLabel("The button below starts the computation:");
      progressBarLabel.setForeground(new Color(200, 0, 0));
      panel.add(progressBarLabel);
      progressBar = new JProgressBar(0, 100);
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
      panel.add(progressBar);
      
      createSourceList = new JButton("Create Source List");
      createSourceList.setActionCommand("createSourceList");
      createSourceList.addActionListener(this);
      panel.add(createSourceList);
      close = new JButton("Close Window");
      close.setActionCommand("close");
      close.addActionListener(this);
      panel.add(close);
      
      // The form grid goes below the reset button, in rows 5 to 8 of the outer layout, with a
      // little internal padding.
      c.ipadx = 5;
      c.ipady = 5;
      c.insets = new Insets(10,10,10,10);
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.gridy = 5;
      c.gridwidth = 6;
      c.gridheight = 4;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(panel, c);
      add(panel);
      
      // setSelected(true) changes the state of a box that starts unselected, so it fires the item
      // listener registered above. That disables text7 when the saved flag is 1.
      // setSelected(false) fires nothing, because the state does not change.
      if (disableDeblendingFlag==1) 
         disableDeblendingCheckBox.setSelected(true);
      else
         disableDeblendingCheckBox.setSelected(false);
      
      // Frame that will hold this panel:
      frame = new JFrame("Source-List-Creation Tool");
      // In automatic mode the computation uses the values just loaded into the fields, before
      // createAndShowGUI has been called. The always-on-top setting applies once the frame is
      // shown.
      if (pushComputeButton)  {
         computeActions();
         frame.setAlwaysOnTop(true);
      }
   }
   
   private class CheckBoxHandler implements ItemListener {
      public void itemStateChanged(ItemEvent event) {
         // With de-blending disabled (1), the radial-profile sigma field is greyed out. Its text
         // is still validated and stored when a computation starts.
         if(event.getSource() == disableDeblendingCheckBox) {
            int val = (disableDeblendingCheckBox.isSelected())?1:0;
            setDisableDeblendingCheckBox(val);
            if (val==1) text7.setEnabled(false);
            else  text7.setEnabled(true);
         }
      }
   }
   
   /**
    * Updates only the field. The property is written later by setDisableDeblendingFlag during
    * computeActions.
    */
   private void setDisableDeblendingCheckBox(int val) {
      disableDeblendingFlag = val;
   }
   
   private void setDisableDeblendingFlag() {
      properties.setProperty("disableDeblendingFlag", String.format("%d", this.disableDeblendingFlag));
   }
   
   /**
    * Reads text1 and turns unparsable or negative text into 3.0, writing that back into the field.
    * Values from 0 up to but not including 1.0 are kept but trigger an advisory message. For
    * example, "abc" becomes 3.0, "-2" becomes 3.0 with no message, and "0.5" is stored as 0.5
    * after the message.
    */
   private void setSourceDetectionThreshold() {
      double val;
      try {
         String s = new String();
         s = text1.getText();
         try {
            val = Double.valueOf(s).doubleValue();
         } catch (NumberFormatException nfException) {
            val = 3.0;
            text1.setText(String.format("%.2f", val));
         } catch (IllegalFormatConversionException ifcException) {
            val = 3.0;
            text1.setText(String.format("%.2f", val));
         }
      } catch (NullPointerException npException){
         val = 3.0;
         text1.setText(String.format("%.2f", val));
      }
      if (val < 0.0) {
         val = 3.0;
         text1.setText(String.format("%.2f", val));
      } 
      if (val < 1.0) {
         JOptionPane.showMessageDialog(this, "It is recommended that the source detection threshold\n"+
            "be set to a value 1.0 or greater.\n\n\n", "Message",
            JOptionPane.PLAIN_MESSAGE, icon);
      }
      // Locale.ROOT writes a dot as the decimal separator, so Double.valueOf in the constructor
      // can parse the saved value on the next opening.
      properties.setProperty("sourceDetectionThreshold", String.format(Locale.ROOT, "%f", val));
      sourceDetectionThreshold = val;
   }
   
   /**
    * Values below 1, and text that is not an integer, become 20. For example, "0" is stored as 20,
    * and "35" is stored unchanged.
    */
   private void setSourceMinPixels() {
      int val;
      try {
         String s = new String();
         s = text2.getText();
         try {
            val = Integer.valueOf(s).intValue();
         } catch (NumberFormatException nfException) {
            val = 20;
            text2.setText(String.format("%d", val));
         }
      } catch (NullPointerException npException){
         val = 20;
         text2.setText(String.format("%d", val));
      }
      if (val < 1) {
         val = 20;
         text2.setText(String.format("%d", val));
      } 
      properties.setProperty("sourceMinimumNumberOfPixels", String.format("%d", val));
      sourceMinimumNumberOfPixels = val;    
   }
   
   /**
    * Follows the same rules as the minimum with a default of 10000. Nothing here compares the
    * maximum with the minimum.
    */
   private void setSourceMaxPixels() {
      int val;
      try {
         String s = new String();
         s = text3.getText();
         try {
            val = Integer.valueOf(s).intValue();
         } catch (NumberFormatException nfException) {
            val = 10000;
            text3.setText(String.format("%d", val));
         }
      } catch (NullPointerException npException){
         val = 10000;
         text3.setText(String.format("%d", val));
      }
      if (val < 1) {
         val = 10000;
         text3.setText(String.format("%d", val));
      } 
      properties.setProperty("sourceMaximumNumberOfPixels", String.format("%d", val));
      sourceMaximumNumberOfPixels = val;
   }
   
   /**
    * Values below 1, and text that is not an integer, become 64.
    */
   private void setSourceGridSize() {
      int val;
      try {
         String s = new String();
         s = text4.getText();
         try {
            val = Integer.valueOf(s).intValue();
         } catch (NumberFormatException nfException) {
            val = 64;
            text4.setText(String.format("%d", val));
         }
      } catch (NullPointerException npException){
         val = 64;
         text4.setText(String.format("%d", val));
      }
      if (val < 1) {
         val = 64;
         text4.setText(String.format("%d", val));
      } 
      properties.setProperty("sourceGridSize", String.format("%d", val));
      sourceGridSize = val;
   }
   
   /**
    * First replaces bad or non-positive input with 129, which is odd and so passes the next check
    * silently. Then an even value is bumped by one after a message. For example, "128" becomes 129
    * and "64" becomes 65. The largest even int plus one is Integer.MAX_VALUE, so the increment
    * cannot overflow.
    */
   private void setSourceWindowSize() {
      int val;
      try {
         String s = new String();
         s = text5.getText();
         try {
            val = Integer.valueOf(s).intValue();
         } catch (NumberFormatException nfException) {
            val = 129;
            text5.setText(String.format("%d", val));
         }
      } catch (NullPointerException npException){
         val = 129;
         text5.setText(String.format("%d", val));
      }
      if (val < 1) {
         val = 129;
         text5.setText(String.format("%d", val));
      } 
      if ((val%2)==0) {
         JOptionPane.showMessageDialog(this,
            "The window size must be an odd number.\n" +
            "One will be added to the user-inputted value.\n\n\n", "Message",
            JOptionPane.PLAIN_MESSAGE, icon);
         val = val + 1;
         text5.setText(String.format("%d", val));
      }
      properties.setProperty("sourceWindowSize", String.format("%d", val));
      sourceWindowSize = val;
   }
   
   /**
    * Zero is accepted, meaning no edge rows or columns are skipped. Only negative or unparsable
    * input falls back to 10.
    */
   private void setNumPixelsImageEdgeToSkip() {
      int val;
      try {
         String s = new String();
         s = text6.getText();
         try {
            val = Integer.valueOf(s).intValue();
         } catch (NumberFormatException nfException) {
            val = 10;
            text6.setText(String.format("%d", val));
         }
      } catch (NullPointerException npException){
         val = 10;
         text6.setText(String.format("%d", val));
      }
      if (val < 0) {
         val = 10;
         text6.setText(String.format("%d", val));
      } 
      properties.setProperty("numPixelsImageEdgeToSkip", String.format("%d", val));
      numPixelsImageEdgeToSkip = val;
   }
   
   /**
    * Uses the same rules as the detection threshold, with a default of 10.0. Negative values reset
    * to the default, and values below 1.0 are kept after a message.
    */
   private void setSourceDetectionRadialProfileSigma() {
      double val;
      try {
         String s = new String();
         s = text7.getText();
         try {
            val = Double.valueOf(s).doubleValue();
         } catch (NumberFormatException nfException) {
            val = 10.0;
            text7.setText(String.format("%.2f", val));
         } catch (IllegalFormatConversionException ifcException) {
            val = 10.0;
            text7.setText(String.format("%.2f", val));
         }
      } catch (NullPointerException npException){
         val = 10.0;
         text7.setText(String.format("%.2f", val));
      }
      if (val < 0.0) {
         val = 10.0;
         text7.setText(String.format("%.2f", val));
      } 
      if (val < 1.0) {
         JOptionPane.showMessageDialog(this, "It is recommended that the source detection radialProfileSigma\n"+
            "be set to a value 1.0 or greater.\n\n\n", "Message",
            JOptionPane.PLAIN_MESSAGE, icon);
      }
      properties.setProperty("sourceDetectionRadialProfileSigma", String.format(Locale.ROOT, "%f", val));
      sourceDetectionRadialProfileSigma = val;
   }
   
   // Now create and show the source-list creation window:
   public void createAndShowGUI() {
      //Create and set up the window:
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // Sets the panel opaque before it becomes the content pane.
      setOpaque(true); // content panes must be opaque
      frame.setContentPane(this);
      //Display the window:
      frame.pack();
      // The fixed 700x700 size replaces whatever size pack chose.
      frame.setSize(700, 700);
      // getLocationOnScreen requires the control frame to be showing on screen. The new window
      // opens 200 pixels right of it and 150 pixels below it.
      Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
      Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+200,(int)pointOfMainGUI.getY()+150);
      frame.setLocation(pointOfFrame);
      frame.setVisible(true);
      // Makes Close the default button, so pressing Enter in the window closes it rather than
      // starting a computation.
      frame.getRootPane().setDefaultButton(close);
      close.requestFocus();
   }
   
   public JFrame getFrame() {
      return frame;
   }
   
   /**
    * Dispatches on the action commands set in the constructor.
    */
   public void actionPerformed(ActionEvent evt) {
      // Pressed Create-Source-List button:
      if (evt.getActionCommand().equals("createSourceList")) {
         computeActions();
      // Pressed Reset Source-List File button:
      } else if (evt.getActionCommand().equals("resetSourceListFile")) {
         // Opens the chooser with the current output file preselected. Cancelling leaves the
         // filename and label unchanged.
         JFileChooser fc = new JFileChooser(sourceListFile);
         fc.setSelectedFile(new File(sourceListFile));
         fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
         fc.setDialogTitle("Set Output Source-List Directory/Filename");
         fc.setSelectedFile(new File(sourceListFile));
         int returnVal = fc.showDialog(frame, "Choose");
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            int overwriteFlag = 1;
            if (overwriteFlag==1) {
               sourceListFile = fc.getSelectedFile().toString();
               sourceListFileLabel.setText("Source-list filename: " + sourceListFile);
               // The chooser's current directory is handed to APT as the last source-list
               // directory.
               File currentDir = fc.getCurrentDirectory();
               APT.setLastSourceListDir(currentDir.toString());
               System.out.println("You reset source-list directory/filename: " + sourceListFile);
            }
         }
      // Pressed Close-Window button:
      } else if (evt.getActionCommand().equals("close")) {
         this.closeActions();
      }
   }
   
   /**
    * Runs on the event thread, both from the button and from the constructor in automatic mode.
    * The wait cursor covers only the checks, the setters and the worker launch, since the heavy
    * work runs in Task. If the user declines to overwrite, no setting is saved and no worker
    * starts.
    */
   private void computeActions() {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      System.out.printf("sourceListFile = [%s]\n", sourceListFile);
      // The whole path must end in the default filename. For "/data/sourceListByAPT.dat",
      // matches() is true, with group 1 "/data/" and group 2 the name. For "/data/mine.dat" it is
      // false. matches() runs before the groups are read in the debug print.
      Pattern pattern=new Pattern("^(.*)(sourceListByAPT\\.dat)$");
      Matcher matcher=pattern.matcher(sourceListFile);
      System.out.printf("[%b][%s][%s]\n", matcher.matches(), matcher.group(1), matcher.group(2));
      int overwriteFlag = 1;
      // Ask before overwriting an existing file, unless it is the default source-list file:
      if ((new File(sourceListFile)).exists() && !(matcher.matches())) {
         overwriteFlag = 0;
         new JOptionPane();
         int optionSelected[] = new int[2];
         Object dialogButtons[] = new Object[2];
         Object defaultDialogButton = null;
         // The button order differs by platform, but "No" is the preselected choice on both.
         // optionSelected[0] holds the index of "Yes" in dialogButtons, which is the index
         // showOptionDialog returns. Closing the dialog returns -1, which counts as "No".
         if (APT.isMac()) {
            dialogButtons[0] = new String("Yes");
            dialogButtons[1] = new String("No");
            optionSelected[0] = 0;
            optionSelected[1] = 1;
            defaultDialogButton = dialogButtons[1];
         } else {
            dialogButtons[0] = new String("No");
            dialogButtons[1] = new String("Yes");
            optionSelected[0] = 1;
            optionSelected[1] = 0;
            defaultDialogButton = dialogButtons[0];
         }                                  
         String messageString = "This source-list file already exists. Are you sure you want to overwrite it?";
         int ans = JOptionPane.showOptionDialog(this, messageString, 
            "File-Overwrite Warning", JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            icon, dialogButtons, defaultDialogButton);
         if (ans == optionSelected[0]) { //If overwrite OK
            overwriteFlag = 1;
         }
      }
      if (overwriteFlag==1) {
         // Every setter runs before the worker starts. That way the fields used by performTask and
         // createSourceList, and the properties read downstream, all hold the corrected values.
         setSourceDetectionThreshold();
         setSourceMinPixels();
         setSourceMaxPixels(); 
         setSourceGridSize();
         setSourceWindowSize(); 
         setNumPixelsImageEdgeToSkip(); 
         setSourceDetectionRadialProfileSigma();
         setDisableDeblendingFlag();
         
         controlJFrame.repaint();
         progressBar.setIndeterminate(false);
         progressBar.setValue(0);
         progressBar.setString(null);
         // The create button stays disabled until Task.done re-enables it, so only one worker runs
         // from this dialog at a time.
         createSourceList.setEnabled(false);
         progressBarLabel.setText("Computing; please be patient...");
         progressBarLabel.setForeground(new Color(200, 0, 0));
         // A SwingWorker runs only once, so each computation needs a new Task. Registering this
         // dialog as listener routes progress events to propertyChange.
         task = new Task();
         task.addPropertyChangeListener(this);
         task.execute();
      }
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }
   
   /**
    * Hides and disposes the frame. The default close operation also disposes it when the window's
    * close box is used.
    */
   private void closeActions() {
      System.out.printf("Closing window...\n");
      frame.setVisible(false);
      frame.dispose();
   }
   
   /**
    * Runs on the worker thread, not the event thread. It receives this dialog along with the
    * validated threshold, grid and window sizes.
    */
   private void performTask() {
      ThresholdedImage thresholdedImage = new ThresholdedImage(this, controlJFrame,
         sourceDetectionThreshold, sourceGridSize, sourceWindowSize);
      thresholdedImage.computeThresholdedImage();
   }
   
   /**
    * Writes the list to sourceListFile. The radial-profile sigma and de-blending flag are not
    * passed here: createSourceList reads them from the properties.
    */
   private void createSourceList() {
      // Runs on the event thread inside Task.done, so the interface does not respond until it
      // returns.
      readSourceList.createSourceList(this, sourceDetectionThreshold,
         sourceMinimumNumberOfPixels, sourceMaximumNumberOfPixels,
         sourceGridSize, sourceWindowSize, numPixelsImageEdgeToSkip, sourceListFile);
   }
   
   /**
    * SwingWorker delivers these events on the event thread. Only "progress" updates the bar;
    * "state" events are ignored.
    */
   public void propertyChange(PropertyChangeEvent evt) {
      if ("progress" == evt.getPropertyName()) {
         int progress = (Integer) evt.getNewValue();
         progressBar.setValue(progress);
      }
   }
   
   /**
    * Runs the thresholding off the event thread. The source-list step runs afterwards in done() on
    * the event thread, so it always sees the finished thresholded image; it is skipped when the
    * thresholding threw.
    */
   class Task extends SwingWorker<Void, Void> {
      /**
       * Set when the background work begins. The elapsed time printed in done therefore covers
       * both thresholding and writing the list.
       */
      long startTime;
      
      public Void doInBackground() {
         startTime = System.currentTimeMillis();
         performTask();
         return null;
      }
      
      /**
       * get() rethrows a failure from doInBackground wrapped in ExecutionException. Its cause is
       * what the label shows. In that case the button, bar and cursor are restored and the list is
       * not written.
       */
      public void done() {
         try {
            get();
         } catch (InterruptedException | ExecutionException exception) {
            exception.printStackTrace();
            Toolkit.getDefaultToolkit().beep();
            createSourceList.setEnabled(true);
            progressBar.setIndeterminate(false);
            progressBarLabel.setText("Processing failed: " + exception.getCause());
            progressBarLabel.setForeground(new Color(200, 0, 0));
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }
         createSourceList();
         long endTime = System.currentTimeMillis(); 
         long elapsedTime = endTime - startTime;
         System.out.println("Elapsed time for source-list creation: " + elapsedTime + " milliseconds");
         Toolkit.getDefaultToolkit().beep();
         createSourceList.setEnabled(true);
         progressBar.setIndeterminate(false);
         // The bar is forced to 100 on success, whatever progress was last reported.
         progressBar.setValue(100);
         progressBarLabel.setText("Processing completed.");
         progressBarLabel.setForeground(new Color(0, 150, 0));
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         controlJFrame.repaint();
         // In automatic mode the window closes itself after a successful run. After a failure it
         // stays open.
         if (pushComputeButton) closeActions();
      }
      
      /**
       * Gives code outside Task access to the protected setProgress. SwingWorker accepts only
       * values from 0 to 100 and may merge rapid updates into one event.
       */
      public void setTaskProgress(int progress) {
         setProgress(progress);
      }
   }
   
   /**
    * Can be called from any thread, but only after computeActions has created a Task. The value
    * must lie in 0 to 100 for setProgress to accept it.
    */
   public void setMyProgress(int progressValue) {
      this.progress = progressValue;
      task.setTaskProgress(progress);
   }
}
