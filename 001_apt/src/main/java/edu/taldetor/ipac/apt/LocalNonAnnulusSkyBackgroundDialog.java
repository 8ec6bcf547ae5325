/*
 * A Swing panel, shown in its own frame, that collects a median-filter choice, a grid size and an
 * odd window size, saves each in the shared APT properties, and runs the sky-background
 * computation on a SwingWorker. The constructor loads the three values from the properties,
 * falling back to 0, 64 and 129. The Compute button, or the constructor itself when pcb is 2,
 * calls computeActions, which checks the text fields and starts a Task. On its background thread,
 * Task calls performTask, which builds a LocalNonAnnulusSkyBackground from the current settings,
 * runs it and passes it to the ControlJFrame to write a FITS file. Progress given to setMyProgress
 * reaches the bar through SwingWorker's "progress" property and propertyChange.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/** This is a GUI class to generate the sky-background image using an algorithm
 *  that does not use annuli. The user picks the median filtering, the grid size
 *  and the (odd) window size for the local image calculations.
 *
 */
public class LocalNonAnnulusSkyBackgroundDialog extends JPanel implements ActionListener, PropertyChangeListener {
  /**
   * Each string is both a radio label and its action command; actionPerformed maps them, in order,
   * to filter types 0 to 3.
   */
  private final static String radio1String = "No median filtering";
  private final static String radio2String = "3x3 median filtering";
  private final static String radio3String = "5x5 median filtering";
  private final static String radio4String = "7x7 median filtering";
  /**
   * True only when the constructor gets pcb == 2; the computation then starts without user input,
   * and done() closes the window.
   */
  private boolean pushComputeButton = false;
  /**
   * After setGridSize and setWindowSize run, gridSize is at least 1 and windowSize is odd and at
   * least 1.
   */
  private int gridSize, windowSize, filterType;
  private int progress;
  private JPanel panel;
  private JButton autoLocalNonAnnulusSkyBackground, close;
  private JFrame frame;
  private JLabel progressBarLabel;
  private JTextField text1, text2;
  private Properties properties;
  private JOptionPane helpDialog;
  private ControlJFrame controlJFrame;
  private ImageIcon icon;
  private LocalNonAnnulusSkyBackground localNonAnnulusSkyBackground = null;
  /**
   * Stays null until the first computeActions call, so setMyProgress may only be called while a
   * Task exists.
   */
  private Task task = null;
  private JProgressBar progressBar;
  private JRadioButton radio1, radio2, radio3, radio4;

  public LocalNonAnnulusSkyBackgroundDialog(ControlJFrame cjf, int pcb) { // pushComputeButton
    controlJFrame = cjf;
    icon = APT.icon;
    if (pcb == 2) {
      pushComputeButton = true;
    }
    properties = APT.getProperties();

    // A missing or non-numeric stored value falls back to filter type 0, which is no median
    // filtering.
    String s = properties.getProperty("localNonAnnulusSkyBackgroundFilterType");
    try {
      filterType = Integer.valueOf(s);
    } catch (NullPointerException npException) {
      filterType = 0;
    } catch (NumberFormatException nfException) {
      filterType = 0;
    }

    s = properties.getProperty("localNonAnnulusSkyBackgroundGridSize");
    try {
      gridSize = Integer.valueOf(s);
    } catch (NullPointerException npException) {
      gridSize = 64;
    } catch (NumberFormatException nfException) {
      gridSize = 64;
    }

    // The stored window size is not checked for oddness here; setWindowSize enforces that when
    // Compute runs.
    s = properties.getProperty("localNonAnnulusSkyBackgroundWindowSize");
    try {
      windowSize = Integer.valueOf(s);
    } catch (NullPointerException npException) {
      windowSize = 129;
    } catch (NumberFormatException nfException) {
      windowSize = 129;
    }

    panel = new JPanel();
    // Four rows of two cells, filled in the order they are added: the grid label and field, the
    // window label and field, the progress label and bar, then the two buttons.
    GridLayout panelLayout = new GridLayout(4, 2, 10, 10);
    panel.setLayout(panelLayout);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);
    // The outer GridBag stacks the title at rows 0-2, the radio buttons at rows 3-4 and the
    // field-and-button panel from row 5 on.
    JLabel panelLabel = new JLabel("     Compute Local Non-Annulus-Based Sky Background",
                                   icon, SwingConstants.CENTER);
    c.ipadx = 0;
    c.ipady = 0;
    c.insets = new Insets(10, 10, 10, 10);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 6;
    c.gridheight = 3;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(panelLabel, c);
    add(panelLabel);

    JPanel radioButtonPanel = new JPanel();
    GridLayout radioButtonPanelLayout = new GridLayout(4, 1, 3, 3);
    radioButtonPanel.setLayout(radioButtonPanelLayout);

    radio1 = new JRadioButton(radio1String);
    radio1.setActionCommand(radio1String);
    radio1.addActionListener(this);

    radio2 = new JRadioButton(radio2String);
    radio2.setActionCommand(radio2String);
    radio2.addActionListener(this);

    radio3 = new JRadioButton(radio3String);
    radio3.setActionCommand(radio3String);
    radio3.addActionListener(this);

    radio4 = new JRadioButton(radio4String);
    radio4.setActionCommand(radio4String);
    radio4.addActionListener(this);

    // Writes the parsed value back to the properties, so a bad stored value is saved as 0. A
    // stored value outside 0 to 3, such as 7, is kept, and no radio button is selected.
    setFilterType(filterType);

    if (filterType == 0) {
      radio1.setSelected(true);
    } else if (filterType == 1) {
      radio2.setSelected(true);
    } else if (filterType == 2) {
      radio3.setSelected(true);
    } else if (filterType == 3) {
      radio4.setSelected(true);
    }

    // The group makes the four radio buttons mutually exclusive; only the ActionListener changes
    // filterType.
    ButtonGroup radioGroup = new ButtonGroup();
    radioGroup.add(radio1);
    radioGroup.add(radio2);
    radioGroup.add(radio3);
    radioGroup.add(radio4);

    radioButtonPanel.add(radio1);
    radioButtonPanel.add(radio2);
    radioButtonPanel.add(radio3);
    radioButtonPanel.add(radio4);

    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(10, 10, 10, 10);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 6;
    c.gridheight = 2;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(radioButtonPanel, c);
    add(radioButtonPanel);

    JLabel label1 = new JLabel("Grid size for local image calculations (pixels): ");
    panel.add(label1);

    // The fields show the loaded values and are parsed again only when a computation starts.
    text1 = new JTextField(String.format("%d",gridSize), 5);
    text1.setToolTipText("Grid size for local image calculations (pixels).");
    panel.add(text1);

    JLabel label2 = new JLabel("Window size for local image calculations (pixels): ");
    panel.add(label2);

    text2 = new JTextField(String.format("%d",windowSize), 5);
    text2.setToolTipText("Window size for local image calculations (pixels); must be an odd number.");
    panel.add(text2);

    APT.getBUNIT();

    progressBarLabel = new JLabel("The button below starts the computation:");
    progressBarLabel.setForeground(new Color(200, 0, 0));
    panel.add(progressBarLabel);

    progressBar = new JProgressBar(0, 100);
    progressBar.setValue(0);
    progressBar.setStringPainted(true);
    panel.add(progressBar);

    autoLocalNonAnnulusSkyBackground = new JButton("Compute");
    autoLocalNonAnnulusSkyBackground.setActionCommand("autoLocalNonAnnulusSkyBackground");
    autoLocalNonAnnulusSkyBackground.addActionListener(this);
    panel.add(autoLocalNonAnnulusSkyBackground);

    close = new JButton("Close Window");
    close.setActionCommand("close");
    close.addActionListener(this);
    panel.add(close);

    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(10, 10, 10, 10);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = 6;
    c.gridheight = 6;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(panel, c);
    add(panel);

    frame = new JFrame("Local Non-Annulus Sky-Background Tool");
    // The frame is created first because done() disposes it in automatic mode; the computation
    // starts before createAndShowGUI shows anything.
    if (pushComputeButton) { // Execute all in this dialog at once, with no user input.
      computeActions();
      frame.setAlwaysOnTop(true);
    }
  }

  /** setFilterType
   *      Function to set the "filterType" parameter
   *
   */
  private void setFilterType(int val) {
    properties.setProperty("localNonAnnulusSkyBackgroundFilterType", String.format("%d",val));
    filterType = val;
  }

  /** setGridSize
   *      Function to set the "gridSize" parameter
   *
   */
  private void setGridSize() {
    // Text that is non-numeric or below 1 is replaced by 64 and written back into the field; for
    // example, "abc" or "0" both give 64. The result is saved to the properties and to gridSize.
    int val;
    try {
      String s = text1.getText();
      try {
        val = Integer.valueOf(s);
      } catch (NumberFormatException nfException) {
        val = 64;
        text1.setText(String.format("%d",val));
      }
    } catch (NullPointerException npException) {
      val = 64;
      text1.setText(String.format("%d",val));
    }
    if (val < 1) {
      val = 64;
      text1.setText(String.format("%d",val));
    }
    properties.setProperty("localNonAnnulusSkyBackgroundGridSize", String.format("%d",val));
    gridSize = val;
  }

  /** setWindowSize
   *      Function to set the "windowSize" parameter
   *
   */
  private void setWindowSize() {
    // Works like setGridSize with a default of 129, then makes the value odd. For example, "128"
    // gives 129 after a message, while "-4" is first reset to 129, which is odd, so no message
    // appears.
    int val;
    try {
      String s = text2.getText();
      try {
        val = Integer.valueOf(s);
      } catch (NumberFormatException nfException) {
        val = 129;
        text2.setText(String.format("%d",val));
      }
    } catch (NullPointerException npException) {
      val = 129;
      text2.setText(String.format("%d",val));
    }
    if (val < 1) {
      val = 129;
      text2.setText(String.format("%d",val));
    }
    if (val % 2 == 0) {
      // showMessageDialog is modal, so the Task does not start until the user dismisses this
      // message, even in automatic mode.
      JOptionPane.showMessageDialog(this, "The window size must be an odd number.\nOne will be added to the user-inputted value.\n\n\n", "Message", JOptionPane.PLAIN_MESSAGE, icon);
      val++;
      text2.setText(String.format("%d",val));
    }
    properties.setProperty("localNonAnnulusSkyBackgroundWindowSize", String.format("%d",val));
    windowSize = val;
  }

  public void createAndShowGUI() {
        //Create and set up the window.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Set up the content pane.
    this.setOpaque(true);  //content panes must be opaque
    frame.setContentPane(this);

        //Display the window.
    frame.pack();
    // The fixed size set after pack replaces the packed preferred size.
    frame.setSize(700, 510);
    Point pointOfFrame;
    try {
      // getLocationOnScreen throws IllegalComponentStateException when the control frame is not
      // showing; the fallback uses the stored mainGUIx and mainGUIy, parsed as doubles and
      // truncated, with the same +400, +100 offset.
      Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
      pointOfFrame = new Point((int)pointOfMainGUI.getX() + 400, (int)pointOfMainGUI.getY() + 100);
    } catch (IllegalComponentStateException icse) {
      // Fall back to the main GUI position stored in the properties.
      System.out.printf("%s\n",icse.toString());
      int mainGUIx = (int)Double.valueOf(properties.getProperty("mainGUIx")).doubleValue() + 400;
      int mainGUIy = (int)Double.valueOf(properties.getProperty("mainGUIy")).doubleValue() + 100;
      pointOfFrame = new Point(mainGUIx, mainGUIy);
    }
    frame.setLocation(pointOfFrame);
    frame.setVisible(true);
    // Making close the default button lets Enter close the window.
    frame.getRootPane().setDefaultButton(close);
    close.requestFocus();
  }

  public JFrame getFrame() {
    return frame;
  }

  /**
   * Null until performTask runs; the reference is set before the computation finishes, so during a
   * run it points to an unfinished object.
   */
  public LocalNonAnnulusSkyBackground getLocalNonAnnulusSkyBackground() {
    return localNonAnnulusSkyBackground;
  }

  public void actionPerformed(ActionEvent evt) {
    // Dispatches on the action command set for each button and radio button in the constructor.
    if (evt.getActionCommand().equals("autoLocalNonAnnulusSkyBackground")) {
      computeActions();
    } else if (evt.getActionCommand().equals("close")) {
      closeActions();
    } else if (evt.getActionCommand().equals(radio1String)) {
      setFilterType(0);
    } else if (evt.getActionCommand().equals(radio2String)) {
      setFilterType(1);
    } else if (evt.getActionCommand().equals(radio3String)) {
      setFilterType(2);
    } else if (evt.getActionCommand().equals(radio4String)) {
      setFilterType(3);
    }
  }

  private void computeActions() {
    // The fields are validated before the Task starts, so performTask on the worker thread reads
    // final values. The Compute button stays disabled until done() so that only one Task runs at a
    // time.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setGridSize();
    setWindowSize();
    progressBar.setIndeterminate(false);
    progressBar.setValue(0);
    progressBar.setString(null);
    autoLocalNonAnnulusSkyBackground.setEnabled(false);
    progressBarLabel.setText("Computing; please be patient...");
    progressBarLabel.setForeground(new Color(200, 0, 0));
    // A new worker is made for each run because a SwingWorker can be executed only once.
    task = new Task();
    task.addPropertyChangeListener(this);
    task.execute();
  }

  private void closeActions() {
    System.out.printf("Closing window...\n");
    frame.setVisible(false);
    frame.dispose();
  }

  class Task extends SwingWorker<Void,Void> {
    /**
     * Main task. Executed in background thread.
     */
    @Override
    public Void doInBackground() {
      performTask(); // <--- THE ACTION
      return null;
    }

    /**
     * Executed in event dispatching thread
     */
    @Override
    public void done() {
      // done() runs on the event dispatch thread after doInBackground returns or throws, so the
      // button is re-enabled and the bar set to 100 in both cases.
      Toolkit.getDefaultToolkit().beep();
      autoLocalNonAnnulusSkyBackground.setEnabled(true);

      progressBar.setIndeterminate(false);
      progressBar.setValue(100);
      progressBarLabel.setText(String.format("Computation done; okay to close window.") );
      progressBarLabel.setForeground(new Color(0, 150, 0));

      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      if (pushComputeButton) {
        closeActions();
      }

    }

    /** setTaskProgress
     *      Function to use SwingWorker.setProgress to update the progress bar.
     *
     */
    public void setTaskProgress(int progress) {
      // SwingWorker.setProgress is protected; this public wrapper lets outside code report
      // progress. Values outside 0-100 throw IllegalArgumentException, and rapid updates may be
      // merged into one event.
      setProgress(progress);
    }

  }

  /**
   * Runs on the worker thread and reads the filterType, gridSize and windowSize fields; the object
   * must be computed before it is handed over for writing.
   */
  private void performTask() {
    // This function calls the code that does the computation:
    localNonAnnulusSkyBackground = new LocalNonAnnulusSkyBackground(this,controlJFrame,filterType,gridSize,windowSize);
    localNonAnnulusSkyBackground.computeLocalNonAnnulusSkyBackground();
    controlJFrame.writeSkyBkgImagetoFitsFile(localNonAnnulusSkyBackground);
  }

  /** propertyChange:
   *      Function to give a progress bar that updates during computations.
   *
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // SwingWorker fires its property events on the event dispatch thread; events other than
    // "progress", such as "state", are ignored.
    if ("progress" == evt.getPropertyName() ) {
      int progress = (Integer) evt.getNewValue();
      progressBar.setValue(progress);
    }
  }

  /**
   * Stores p and forwards it to the current Task, whose progress event then updates the bar.
   */
  public void setMyProgress(int p) {
    progress = p;
    task.setTaskProgress(progress);
  }
}// Done with class
