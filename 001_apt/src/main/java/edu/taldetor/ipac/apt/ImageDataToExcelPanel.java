/*
 * Exports a user-chosen rectangle of the primary image's pixel values to a CSV file, through a
 * small window opened from the control frame. The constructor reads the sub-image bounds from the
 * control state and the last-used coordinates from the shared properties. When the user exports,
 * computeActions validates the four coordinate fields, saves them back to the properties and
 * starts a SwingWorker Task. That task writes one CSV row per image row on a background thread and
 * reports progress back to the progress bar. When it finishes, done() restores the buttons,
 * reports success or failure and closes the window.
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Formatter;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class ImageDataToExcelPanel extends JPanel implements ActionListener, PropertyChangeListener
{
    /**
     * File name appended to the last image directory to form the default output path.
     */
    private static final String newExcelFile = "imageDataExcelFile.csv";
    /**
     * Inclusive 1-based coordinate limits of the sub-image, computed once in the constructor. For
     * example, jImageFirst 100 and jImageSize 50 give X limits 101 to 150. Every coordinate the
     * user enters is clamped against these.
     */
    private int DEFAULTIMAGECOORDMINX, DEFAULTIMAGECOORDMAXX, DEFAULTIMAGECOORDMINY, DEFAULTIMAGECOORDMAXY;
    /**
     * The four imageCoord fields hold the current 1-based inclusive export rectangle. X selects
     * columns (the j index) and Y selects rows (the i index).
     */
    private int progress, imageCoordMinX, imageCoordMaxX, imageCoordMinY, imageCoordMaxY;
    /**
     * Zero-based start offsets and sizes of the sub-image, copied from subImageBoundaries in the
     * order row start, column start, row count, column count.
     */
    private int iImageFirst, jImageFirst, iImageSize, jImageSize;
    private int [] subImageBoundaries;
    private String excelFile, slash;

    private JPanel panel;
    private GridLayout panelLayout;
    private GridBagLayout gridbag;
    private GridBagConstraints c;

    private JTextField text1, text2, text3, text4;
    private JLabel progressBarLabel, label1, label2, label3, label4, panelLabel, excelFileLabel;
    private JButton createOutputFile, resetExcelFile, close;
    private JFrame frame;
    private Properties properties;
    private JOptionPane helpDialog;
    private ControlJFrame controlJFrame;
    private ImageIcon icon = APT.icon;

    /* Members for the progress bar: */
    private JProgressBar progressBar;
    /**
     * Stays null until the first export, and setMyProgress dereferences it. So progress may only
     * be reported from inside a running Task.
     */
    private Task task = null;
    /**
     * Set by the background writer and read in done() on the event thread. It is reset at the
     * start of each write, so it reflects only the latest export.
     */
    private boolean writeFailed = false;

    public ImageDataToExcelPanel (ControlJFrame controlFrame)
    {	
	/* Create and populate the panel: */
        controlJFrame = controlFrame;
        properties = APT.getProperties();
        slash = System.getProperty("file.separator");
        excelFile = properties.getProperty("lastImageDir") + slash + newExcelFile;

        // Index 0 and 2 describe rows (Y) and index 1 and 3 describe columns (X); the defaults
        // below rely on that order.
        subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        iImageFirst = subImageBoundaries[0];
        jImageFirst = subImageBoundaries[1];
        iImageSize = subImageBoundaries[2];
        jImageSize = subImageBoundaries[3];

        DEFAULTIMAGECOORDMINX = jImageFirst + 1;
        DEFAULTIMAGECOORDMAXX = jImageFirst + jImageSize;

        DEFAULTIMAGECOORDMINY = iImageFirst + 1;
        DEFAULTIMAGECOORDMAXY = iImageFirst + iImageSize;

        // Saved coordinates are loaded without a range check; a missing or non-numeric value falls
        // back to the sub-image limit. Clamping to the sub-image happens only later, in the
        // setters called by computeActions.
        String s = properties.getProperty("imageCoordMinX");
        try {
            imageCoordMinX = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            imageCoordMinX = DEFAULTIMAGECOORDMINX;
        } catch (NumberFormatException nfException) {
            imageCoordMinX = DEFAULTIMAGECOORDMINX;
        }
        s = properties.getProperty("imageCoordMaxX");
        try {
            imageCoordMaxX = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            imageCoordMaxX = DEFAULTIMAGECOORDMAXX;
        } catch (NumberFormatException nfException) {
            imageCoordMaxX = DEFAULTIMAGECOORDMAXX;
        }
        s = properties.getProperty("imageCoordMinY");
        try {
            imageCoordMinY = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            imageCoordMinY = DEFAULTIMAGECOORDMINY;
        } catch (NumberFormatException nfException) {
            imageCoordMinY = DEFAULTIMAGECOORDMINY;
        }
        s = properties.getProperty("imageCoordMaxY");
        try {
            imageCoordMaxY = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            imageCoordMaxY = DEFAULTIMAGECOORDMAXY;
        } catch (NumberFormatException nfException) {
            imageCoordMaxY = DEFAULTIMAGECOORDMAXY;
        }

	/* The first inner panel: */
	panel = new JPanel();
        // Six rows of two cells: four label/field pairs, the progress label with its bar, then the
        // two action buttons. They are filled in that order.
        panelLayout = new GridLayout(6, 2, 10, 10);
        panel.setLayout (panelLayout);
	gridbag = new GridBagLayout ();
	c = new GridBagConstraints ();
	setLayout (gridbag);

        /* panelLabel at top: */
        panelLabel = new JLabel("     Export Selected Primary-Image Data to CSV (Comma-Separated-Value) File", 
                                icon, JLabel.CENTER);
        // The single GridBagConstraints object is reused for every outer component, so each block
        // resets all its fields. Otherwise values from the previous component would carry over.
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        // The title spans grid rows 0 to 2, so the file label starts at row 3, the reset button at
        // row 4 and the inner panel at row 5.
        c.gridheight = 3;
        c.weightx = 1.00;
        c.weighty = 1.00;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints (panelLabel, c);
        add (panelLabel);

        /* Excel filename: */
        excelFileLabel = new JLabel("Output filename: " + excelFile);
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 6;
        c.gridheight = 1;
        c.weightx = 1.00;
        c.weighty = 1.00;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints (excelFileLabel, c);
        add (excelFileLabel);

        /*** External buttons. ***/
        /* Button to reset Excel output filename: */
        resetExcelFile = new JButton ("Reset Output Filename");
        resetExcelFile.setActionCommand("resetExcelFile");
        resetExcelFile.addActionListener (this);
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 6;
        c.gridheight = 1;
        c.weightx = 1.00;
        c.weighty = 1.00;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints (resetExcelFile, c);
        add (resetExcelFile);

	/* Create the first row: */
	label1 = new JLabel ("Minimum X image coordinate: ");
	panel.add(label1);
	text1 = new JTextField (String.format ("%d", imageCoordMinX), 5);
        text1.setToolTipText("Minimum X image coordinate.");
	panel.add (text1);

	/* Create the second row: */
	label2 = new JLabel ("Maximum X image coordinate: ");
	panel.add (label2);
	text2 = new JTextField (String.format ("%d", imageCoordMaxX), 5);
        text2.setToolTipText("Maximum X image coordinate.");
	panel.add (text2);

	/* Create the third row: */
	label3 = new JLabel ("Minimum Y image coordinate: ");
	panel.add (label3);
	text3= new JTextField (String.format ("%d", imageCoordMinY), 5);
        text3.setToolTipText("Minimum Y image coordinate.");
	panel.add (text3);

	/* Create the fourth row: */
	label4 = new JLabel ("Maximum Y image coordinate: ");
	panel.add (label4);
	text4= new JTextField (String.format ("%d", imageCoordMaxY), 5);
        text4.setToolTipText("Maximum Y image coordinate.");
	panel.add (text4);

	/* progressBarLabel: */
	progressBarLabel = new JLabel ("The left button below starts the data-exporting process:");
	progressBarLabel.setForeground (new Color(200, 0, 0));
	panel.add (progressBarLabel);

	progressBar = new JProgressBar(0, 100);
	progressBar.setValue(0);
        progressBar.setStringPainted(true);
	panel.add (progressBar);

	/*** Close buttons. ***/
	/* Create Output File button: */
	createOutputFile = new JButton ("Create Output File");
        createOutputFile.setActionCommand("createOutputFile");
	createOutputFile.addActionListener (this);
	panel.add (createOutputFile);

	/* Close button: */
	close = new JButton ("Close Window");
        close.setActionCommand("close");
	close.addActionListener (this);
	panel.add (close);

	/* Add the first inner panel to the main GUI: */
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 6;
        c.gridheight = 4;
        c.weightx = 1.00;
        c.weighty = 1.00;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints (panel, c);
	add (panel);
 
        /* Create the main GUI frame: */
	frame = new JFrame ("Export Selected Primary-Image Data to CSV File for Importing into Excel");
    } // End of the ImageDataToExcelPanel constructor.

    /**
     * Reads the minimum-X field into imageCoordMinX and mirrors it into the properties. Unparsable
     * text and values outside DEFAULTIMAGECOORDMINX..DEFAULTIMAGECOORDMAXX are both replaced by
     * the minimum limit, and the field is rewritten to show the value actually used. For example,
     * with limits 101..150, "abc" and "200" both become 101.
     */
    private void setImageCoordMinX ()
    {
        int val;
        String s;

        try {
            s = text1.getText();
            try {
                val = Integer.valueOf (s);
            } catch (NumberFormatException nfException) {
                val = DEFAULTIMAGECOORDMINX;
                text1.setText (String.format ("%d", val));
            }
        } catch (NullPointerException npException) {
            val = DEFAULTIMAGECOORDMINX;
            text1.setText (String.format ("%d", val));
        }
	if (val < DEFAULTIMAGECOORDMINX || val > DEFAULTIMAGECOORDMAXX) {
            val = DEFAULTIMAGECOORDMINX;
            text1.setText (String.format ("%d", val));
        }
        properties.setProperty("imageCoordMinX", String.format ("%d", val));
        imageCoordMinX = val;
    }

    /**
     * Same scheme as the minimum-X setter, but bad or out-of-range input falls back to the maximum
     * X limit. With limits 101..150, "0" becomes 150. It does not compare against the minimum
     * field; computeActions handles that ordering.
     */
    private void setImageCoordMaxX ()
    {
        int val;
        String s;

        try {
            s = text2.getText();
            try {
                val = Integer.valueOf (s);
            } catch (NumberFormatException nfException) {
                val = DEFAULTIMAGECOORDMAXX;
                text2.setText (String.format ("%d", val));
            }
        } catch (NullPointerException npException) {
            val = DEFAULTIMAGECOORDMAXX;
            text2.setText (String.format ("%d", val));
        }
	if (val < DEFAULTIMAGECOORDMINX || val > DEFAULTIMAGECOORDMAXX) {
            val = DEFAULTIMAGECOORDMAXX;
            text2.setText (String.format ("%d", val));
        }
        properties.setProperty("imageCoordMaxX", String.format ("%d", val));
        imageCoordMaxX = val;
    }

    /**
     * Row counterpart of the minimum-X setter: it validates against the Y limits and falls back to
     * DEFAULTIMAGECOORDMINY.
     */
    private void setImageCoordMinY ()
    {
        int val;
        String s;

        try {
            s = text3.getText();
            try {
                val = Integer.valueOf (s);
            } catch (NumberFormatException nfException) {
                val = DEFAULTIMAGECOORDMINY;
                text3.setText (String.format ("%d", val));
            }
        } catch (NullPointerException npException) {
            val = DEFAULTIMAGECOORDMINY;
            text3.setText (String.format ("%d", val));
        }
	if (val < DEFAULTIMAGECOORDMINY || val > DEFAULTIMAGECOORDMAXY) {
            val = DEFAULTIMAGECOORDMINY;
            text3.setText (String.format ("%d", val));
        }
        properties.setProperty("imageCoordMinY", String.format ("%d", val));
        imageCoordMinY = val;
    }

    /**
     * Row counterpart of the maximum-X setter: it validates against the Y limits and falls back to
     * DEFAULTIMAGECOORDMAXY.
     */
    private void setImageCoordMaxY ()
    {
        int val;
        String s;

        try {
            s = text4.getText();
            try {
                val = Integer.valueOf (s);
            } catch (NumberFormatException nfException) {
                val = DEFAULTIMAGECOORDMAXY;
                text4.setText (String.format ("%d", val));
            }
        } catch (NullPointerException npException) {
            val = DEFAULTIMAGECOORDMAXY;
            text4.setText (String.format ("%d", val));
        }
	if (val < DEFAULTIMAGECOORDMINY || val > DEFAULTIMAGECOORDMAXY) {
            val = DEFAULTIMAGECOORDMAXY;
            text4.setText (String.format ("%d", val));
        }
        properties.setProperty("imageCoordMaxY", String.format ("%d", val));
        imageCoordMaxY = val;
    }

    /**
     * Must be called after construction to display the window. It uses the control frame's screen
     * position, so that frame has to be showing when this runs.
     */
    public void createAndShowGUI ()
    {
	/* Show the GUI: */
	frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
	setOpaque (true); // Content panel is opaque.
	frame.setContentPane(this);
	frame.pack ();

	/* Adjust the position and size: */
	frame.setSize (850, 530);
        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 200, (int)pointOfMainGUI.getY() + 100);
	frame.setLocation (pointOfFrame);

	/* Show the GUI: */
	frame.setVisible (true);
        // Making Close the default button means pressing Enter closes the window rather than
        // starting an export.
        frame.getRootPane().setDefaultButton(close);
        close.requestFocus();
    } // End of the createAndShowGUI method.

    /**
     * Dispatches on the action commands set in the constructor: createOutputFile starts an export,
     * resetExcelFile picks a new output path and close hides and disposes the window.
     */
    public void actionPerformed (ActionEvent evt)
    {
	/* If the user clicks the "Create Output File" button: */
        if (evt.getActionCommand().equals("createOutputFile")) {
            computeActions();

        } else if (evt.getActionCommand().equals("resetExcelFile")) {
/* Have user enter name of new Excel .csv directory/file: */
        	JFileChooser fc = new JFileChooser(excelFile);
        	fc.setSelectedFile(new File(excelFile));
            	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Set Output Excel CSV Directory/Filename");
                fc.setSelectedFile(new File(excelFile));

/* Ask user to accept directory/filename input: */
        	int returnVal = fc.showDialog(frame, "Choose");
		if (returnVal == JFileChooser.APPROVE_OPTION) {

/* Ask before overwriting an existing Excel .csv file: */
                    int overwriteFlag = 1;
                    // A path that does not exist yet is accepted without asking. Only an existing
                    // file triggers the confirmation dialog.
                    if (fc.getSelectedFile().exists()) {
                        overwriteFlag = 0;
                        JOptionPane jOptionPane = new JOptionPane();
                        Object [] dialogButtons = new Object[2];
                        int [] optionSelected = new int[2];

			Object defaultDialogButton = null;
                        if (APT.isMac()) {
                            dialogButtons[0] = "Yes";
                            dialogButtons[1] = "No";
                            optionSelected[0] = JOptionPane.YES_OPTION;
                            optionSelected[1] = JOptionPane.NO_OPTION;
                            defaultDialogButton = dialogButtons[1];

                        } else {

/* On other platforms the order of the options in the option-dialog box is reversed: */
                            dialogButtons[0] = "No";
                            dialogButtons[1] = "Yes";
                            optionSelected[0] = JOptionPane.NO_OPTION;
                            optionSelected[1] = JOptionPane.YES_OPTION;
                            defaultDialogButton = dialogButtons[0];
                        }
                        // With a custom options array, showOptionDialog returns the index of the
                        // clicked button, or CLOSED_OPTION (-1) if the dialog is dismissed.
                        int ans = jOptionPane.showOptionDialog (
                                this, 
                                "This file already exists. Are you sure you want to overwrite it?",
                                "File-Overwrite Warning",
                                JOptionPane.YES_NO_OPTION, 
                                JOptionPane.WARNING_MESSAGE, 
                                icon, dialogButtons, defaultDialogButton);

/* Overwrite only if the user confirms: */
                        if (ans == optionSelected[0]) {
                            overwriteFlag = 1;
                        }
                    }
            	    System.out.printf("overwriteFlag =  %d\n", overwriteFlag);

                    if (overwriteFlag == 1) {
/* Reset directory/filename in label on main panel: */
                        excelFile = fc.getSelectedFile().toString();
                        excelFileLabel.setText("Output filename: " + excelFile);
                        System.out.println("CSV directory/filename reset to " + excelFile);

/* Set directory/filename to properties file: */
                        setImageDataExcelFile();
                    }
                }

	} else if (evt.getActionCommand().equals("close")) {
            closeActions();
        }
    } // End of the actionPerformed method.

    /**
     * Stores the current output path under imageDataExcelFile. The constructor builds its default
     * path from lastImageDir instead, so this key is written here but not read in this class.
     */
    private void setImageDataExcelFile ()
    {
        properties.setProperty("imageDataExcelFile", excelFile);
    }

    /**
     * Runs on the Task's background thread. It writes a header row "row,colN,..." and then, for
     * each selected image row, a line starting with its 1-based row number followed by one value
     * per selected column. Values use %+11.4e, and bad data is written as NaN. If the file cannot
     * be opened, writeFailed is set and nothing is written.
     */
    private void writeImageDataToExcelFile ()
    {
        /*** Write the image data in the region selected by the user to the .csv file: ***/
        String file = excelFile;
        writeFailed = false;
        try {
            Formatter output = new Formatter(file);
            String s = "row";
            int j;
            // i and j index the sub-image from 0; the labels are the 1-based image coordinates.
            int iEnd = imageCoordMaxY - iImageFirst;
            int jEnd = imageCoordMaxX - jImageFirst;
            for (j = imageCoordMinX - jImageFirst - 1; j < jEnd; j++) {
                s += String.format (",col%d", j+jImageFirst+1);
            }
            output.format ("%s\n", s);

/* Loop over selected rows: */
            for (int i = (imageCoordMinY - iImageFirst - 1); i < iEnd; i++) {
                s = String.format("%d", i+iImageFirst+1);

/* Loop over selected columns: */
                for (j = imageCoordMinX - jImageFirst - 1; j < jEnd; j++) {
                    // The pixel is fetched with the zero-based offsets inside the sub-image, not
                    // with the 1-based labels written to the file.
                    double imageDatum = controlJFrame.getImageCalculator().getImagePixelDatum(i, j);
                    if (! (ExtendedMath.isBadDatum(imageDatum))) {
                        s += String.format (",%+11.4e", imageDatum);
                    } else {
                        s += String.format (",%s", "NaN");
                    }
                }
                output.format ("%s\n", s);
                // The percentage counts rows already finished before this one. For 10 rows, i = 5
                // gives 50 and the last row gives 90; done() sets the bar to 100 at the end.
                progress = ExtendedMath.nint(((i - (imageCoordMinY - iImageFirst - 1)) * 100) / (iEnd - (imageCoordMinY - iImageFirst - 1)));
                this.setMyProgress (progress);
            }

/* Close the output file: */
            if (output != null) {
                output.close();
            }
        } catch (SecurityException sException) {
            System.err.printf ("Security: Error opening %s\n", file);
            writeFailed = true;
        } catch (FileNotFoundException fnfException) {
            System.err.printf ("Not Found: Error opening %s\n", file);
            writeFailed = true;
        }
    } // End of the writeImageDataToExcelFile method.

    /**
     * The order matters: all four fields are validated before comparing min and max. A reversed
     * pair is swapped in the text fields and then re-run through the setters, so the fields and
     * the saved properties agree. For example, min X 120 and max X 110 become 110 and 120.
     */
    private void computeActions ()
    {
        /* Set the selected Excel filename in the properties list: */
        setImageDataExcelFile();

        /* Reset ImageCoord-variables in the case of user error: */
        setImageCoordMinX ();
        setImageCoordMaxX ();
        setImageCoordMinY ();
        setImageCoordMaxY ();
	if (imageCoordMinX > imageCoordMaxX) {
            text1.setText(String.format("%d", imageCoordMaxX));
            text2.setText(String.format("%d", imageCoordMinX));
            setImageCoordMinX ();
            setImageCoordMaxX ();
        }
	if (imageCoordMinY > imageCoordMaxY) {
            text3.setText(String.format("%d", imageCoordMaxY));
            text4.setText(String.format("%d", imageCoordMinY));
            setImageCoordMinY ();
            setImageCoordMaxY ();
        }

        /* Inform user about possible limitations in writing to Excel: */
        if ((imageCoordMaxX - imageCoordMinX + 1) > 255) {
            JOptionPane.showMessageDialog (this,
"Be advised that the maximum number of columns that\n" +
"Excel will plot is 255.  Note that exporting a large\n" +
"amount of image data may take some time (e.g., the \n" +
"entire image), so please be patient, and a surprisingly\n" +
"large CSV plain-text file will be created!\n\n\n", "Message", JOptionPane.PLAIN_MESSAGE, icon);
        }

	/*  Do the calculations as a background task: */
	setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
	progressBar.setIndeterminate (false);
        progressBar.setValue(0);
        progressBar.setString(null);
	// The create button stays disabled until done() runs, so only one export task is active at a
	// time.
	createOutputFile.setEnabled (false);
	progressBarLabel.setText ("Exporting data; please be patient...");
	progressBarLabel.setForeground (new Color(200, 0, 0));
	// A new Task is created for each export because a SwingWorker can be executed only once.
	task = new Task ();
	task.addPropertyChangeListener (this);
	task.execute();
	setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    } // End of the computeActions method.

    private void closeActions ()
    {
	/* Close and dispose the GUI. */
        System.out.printf ("Closing window...\n");
	frame.setVisible (false);
	frame.dispose ();
    } // End of the closeActions method.

    /**
     * Called only from Task.doInBackground, so the file write and its progress updates run off the
     * event thread.
     */
    private void performTask ()
    {
        /* Extract data from main-GUI display, and write it to specified Excel .csv file: */
        writeImageDataToExcelFile();
	frame.dispose ();
	setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
        System.out.printf ("----->ImageDataToExcelPanel.performTask: excelFile = %s\n", excelFile);
    } // End of the performTask method.

    /**
     * Invoked when task's progress property changes.
     */
    public void propertyChange (PropertyChangeEvent evt)
    {
	// SwingWorker delivers its bound "progress" changes to this listener on the event thread, so
	// the progress bar is updated there.
	if ("progress" == evt.getPropertyName()) {
	    int progress = (Integer) evt.getNewValue();
	    progressBar.setValue (progress);
        }
    } // End of the propertyChange method.
    
    /**
     * doInBackground does the export through performTask. done() then runs on the event thread to
     * beep, re-enable the create button, show the result in the progress label and close the
     * window.
     */
    class Task extends SwingWorker<Void, Void>
    {
	/**
	 * Set on the worker thread and read in done(), which measures the whole export.
	 */
	long startTime;

        /* Main task. Executed in background thread: */
        public Void doInBackground ()
	{
            startTime = System.currentTimeMillis();
	    performTask();
            return null;
        } // End of the doInBackground method.

        /* Executed in event dispatching thread: */
        public void done()
        {
	    long endTime = System.currentTimeMillis();
	    long elapsedTime = endTime - startTime;
	    System.out.println("Elapsed time for source-list creation: " + elapsedTime + 
	    	" milliseconds");

            Toolkit.getDefaultToolkit().beep();
	    createOutputFile.setEnabled (true);
	    progressBar.setIndeterminate (false);
	    progressBar.setValue(100);
	    // A failure to open the file is reported both in the label and in a modal error dialog
	    // over the control frame. The window is closed afterwards either way.
	    if (writeFailed) {
		progressBarLabel.setText ("Error opening output file.");
		progressBarLabel.setForeground (new Color(200, 0, 0));
		JOptionPane.showMessageDialog (controlJFrame, "Could not open output file " + excelFile,
					       "Error", JOptionPane.ERROR_MESSAGE);
	    } else {
	    progressBarLabel.setText ("Processing completed.");
	    progressBarLabel.setForeground (new Color(0, 150, 0));
	    }
	    setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
	    closeActions();
        } // End of the done method.

        /**
         * SwingWorker.setProgress is protected, so this wrapper lets the outer panel report
         * progress. setProgress accepts only values from 0 to 100.
         */
        public void setTaskProgress (int progress)
	{
	    setProgress (progress);
        }

    } // End of the Task class.

    /**
     * Keeps the panel's progress field in step and forwards the value to the running Task. Calling
     * this before computeActions has created a Task fails, because task is still null.
     */
    public void setMyProgress (int value)
    {
        progress = value;
        task.setTaskProgress(progress);
    } // End of the setMyProgress method.

} // End of the ImageDataToExcelPanel class.
