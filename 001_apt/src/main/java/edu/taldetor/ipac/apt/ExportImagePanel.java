package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import jregex.Matcher;
import jregex.Pattern;

/**
 * ExportImagePanel is a class for exporting the currently displayed image to a file.
 * 
 */
public class ExportImagePanel extends JPanel implements ActionListener, PropertyChangeListener { 

   /**
    * This is static and reset by every constructor, so all instances share the most recent value.
    */
   private static boolean compactFlag;
   
   /**
	 * Constants for the filename extensions. These strings are
	 * used as the labels and action commands of the format radio buttons.
	 */
   private static final String radio1String = "bmp";
	private static final String radio2String = "gif";
	private static final String radio3String = "jpg";
	private static final String radio4String = "png";
   
   private int fontSize;
   private int iImageFirst;
   private int jImageFirst;
   private int iImageSize;
   private int jImageSize;
   private int sizeX;
   private int sizeY;
  
   // String for holding the image format 
	private String exportFormat;
	
	// String for holding the export-image filename 
	private String exportImageFile;
      
	// String for holding the export-image filename base 
	private String exportImageFileBase;
      
	// Slash character
	private String slash;
	
	// Reference to outside classes 
	private ControlJFrame controlJFrame;
	private JFrame frame;
   private JPanel buttonPanel;
   private ControlState controlState;
   private ReadFitsFile readFitsFile;
   
   // Buttons 
   private JButton exportButton;
   private JButton closeButton;
   private JButton resetExportImageFile;
   
   // Layout for button panel
   private GridLayout buttonPanelLayout;
   
   // Images 
   private JLabel iconLabel;
   
   // Other info 
   private JLabel exportImageFileLabel;
   private JLabel progressBarLabel;
   
   // Reference to Properties object
	private Properties properties;
   
	// Radio buttons for allowing choice of the image format 
	private JRadioButton radio1;
	private JRadioButton radio2;
	private JRadioButton radio3;
	private JRadioButton radio4;
	
	// Radio button groups for allowing choice of the image format 
	private ButtonGroup radioGroup;
	
	// Layout managers 
	private GridBagLayout gridbag;
   private GridBagConstraints c;
   
   // Icon 
   private ImageIcon icon = APT.icon;
   
   // Buffered image and pixel object (for image panel) 
   private BufferedImage buffImage;
   private PixelAttributes pixel;
   
   // Other members 
	private JProgressBar progressBar;
   private Task task = null;
   private volatile boolean exportFailed = false;
   
   /**
	 * ExportImagePanel creates a panel for choosing the export filename and
	 * format and exporting the current image. 
	 */
   public ExportImagePanel(ControlJFrame cjf) { 
      
      // Initialize static members 
      compactFlag = APT.getCompactFlag();
      
      // Initialize other members 
      if (compactFlag) fontSize = 11;
      else fontSize = 13;
      
      // Reference to outside classes 
      controlJFrame = cjf;
      readFitsFile  = controlJFrame.getReadFitsFile();
      
      // Reference to Properties object
      properties = APT.getProperties();

      // Global strings 
      slash = System.getProperty("file.separator");
      
      // Create the label for the icon 
      iconLabel = new JLabel(icon);
      
      // Create filename-extension radio buttons and group them.
      radio1 = new JRadioButton(radio1String);
      radio1.setFont(new Font(null, Font.PLAIN, fontSize));
      radio1.setActionCommand(radio1String);
      radio1.addActionListener(this);
      // radio1 starts selected, so exportFormat must start as radio1String to match.
      radio1.setSelected(true);
      
      // Initialize the format of the export file based on the default extension 
      // for the image type selected in radio1 and use it to form the default image 
      // filename. Then simplify the filename by removing any ./ so that the
      // Pattern matcher will not crash in the routine actionPerformed.
      exportFormat = radio1String;
      // This produces, for example, "/data/saved.bmp". When lastImageDir is ".", the result
      // "./saved.bmp" is reduced to "saved.bmp" by the replace below.
      exportImageFileBase = properties.getProperty("lastImageDir")+slash+"saved";
      exportImageFile = exportImageFileBase+"."+exportFormat;
      exportImageFile = exportImageFile.replace("."+slash, "");
         
      radio2 = new JRadioButton(radio2String);
      radio2.setFont(new Font(null, Font.PLAIN, fontSize));
      radio2.setActionCommand(radio2String);
      radio2.addActionListener(this);
         
      radio3 = new JRadioButton(radio3String);
      radio3.setFont(new Font(null, Font.PLAIN, fontSize));
      radio3.setActionCommand(radio3String);
      radio3.addActionListener(this);
         
      radio4 = new JRadioButton(radio4String);
      radio4.setFont(new Font(null, Font.PLAIN, fontSize));
      radio4.setActionCommand(radio4String);
      radio4.addActionListener(this);
         
      // The group makes the four buttons mutually exclusive. The order they are added here does
      // not affect the column order in radioPanel.
      radioGroup = new ButtonGroup();
      radioGroup.add(radio2);
      radioGroup.add(radio1);
      radioGroup.add(radio3);
      radioGroup.add(radio4);
      
      // Put the radio buttons in a column in a panel
      JPanel radioPanel = new JPanel(new GridLayout(5,1,0,0));
      radioPanel.add(radio1);
      radioPanel.add(radio2);
      radioPanel.add(radio3);
      radioPanel.add(radio4);
         
      buttonPanel = new JPanel();
      // The 2x2 grid places the label and progress bar in the top row and Export and Close in the
      // bottom row.
      buttonPanelLayout = new GridLayout(2,2,3,3);
      buttonPanel.setLayout(buttonPanelLayout);
      
      // Create a label for the progress bar 
      progressBarLabel = new JLabel("Click on button below to export:    ");
      progressBarLabel.setForeground(new Color(200,0,0));  // dark red 
      buttonPanel.add(progressBarLabel);

      // Create a progress bar 
      progressBar = new JProgressBar(0, 100);
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
      buttonPanel.add(progressBar);
      
      // Create the export to file button 
      exportButton = new JButton("Export");
      exportButton.setToolTipText("Export image to file.");
      exportButton.setActionCommand("export");
      exportButton.addActionListener(this);
      buttonPanel.add(exportButton);

      // Create the close button 
      closeButton = new JButton("Close");
      closeButton.setToolTipText("Close window.");
      closeButton.setActionCommand("close");
      closeButton.addActionListener(this);
      buttonPanel.add(closeButton);
      
      // Initialize the layout manager 
      gridbag = new GridBagLayout();
      c = new GridBagConstraints();
      setLayout(gridbag);
      
      // The icon sits at the top, spanning two columns and two rows with 5 pixels of internal
      // padding.
      c.ipadx = 5;
      c.ipady = 5;
      c.insets = new Insets(10,10,10,10);   // top,left,bottom,right
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;
      c.gridheight = 2;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(iconLabel,c);
      add(iconLabel);
      
      // Create the export-image filename label 
      exportImageFileLabel = new JLabel("Export image filename: "+exportImageFile);
      
      c.ipadx = 0;
      c.ipady = 0;
      c.insets = new Insets(10,10,10,10);   // top,left,bottom,right
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.gridy = 3;
      // A width of 6 lets a long filename label span past the two-column icon and radio cells.
      c.gridwidth = 6;
      c.gridheight = 1;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(exportImageFileLabel,c);
      add(exportImageFileLabel);
      
      // Allow filename to be reset 
      resetExportImageFile = new JButton("Reset Export Image Filename");
      resetExportImageFile.setActionCommand("resetExportImageFile");
      resetExportImageFile.addActionListener(this);
      
      c.ipadx = 0;
      c.ipady = 0;
      c.insets = new Insets(10,10,10,10);   // top,left,bottom,right
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.gridy = 4;
      c.gridwidth = 6;
      c.gridheight = 1;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(resetExportImageFile,c);
      add(resetExportImageFile);
      
      // Put the radio panel below the reset button 
	   c.fill = GridBagConstraints.NONE;
	   c.gridx = 0;
	   c.gridy = 5;
	   c.gridwidth = 2;
	   c.gridheight = 2;
	   c.weightx = 1.0;
	   c.weighty = 1.0;
	   c.anchor = GridBagConstraints.CENTER;
	   gridbag.setConstraints(radioPanel,c);
	   add(radioPanel);

      // Put the button panel in the bottom of this gridbag layout 
	   c.fill = GridBagConstraints.NONE;
	   c.gridx = 0;
	   c.gridy = 7;
	   // The button panel takes a single cell in row 7, below the radio panel in rows 5 and 6.
	   c.gridwidth = 1;
	   c.gridheight = 1;
	   c.weightx = 1.0;
	   c.weighty = 1.0;
	   c.anchor = GridBagConstraints.CENTER;
	   gridbag.setConstraints(buttonPanel,c);
	   add(buttonPanel);
      
      // Create the border for the entire panel 
      setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10,10,10,10),
                BorderFactory.createTitledBorder("Choose export image filename and format, and then click on the export button below.  It may take some time to complete, so be patient!")));
      
      // Create the frame 
      frame = new JFrame("Export Image to File");
      
	}
   
   /**
    * Sets the image parameters
    */
   private void setImageParameters() {
   	
   	// Set pointer to control state and sub-image boundaries 
   	ControlState controlState = controlJFrame.getControlState();
   	int[] subImageBoundaries = controlState.getSubImageBoundaries();
   	
   	// Index 0 is the first row (i), 1 the first column (j), 2 the row count and 3 the column
   	// count.
   	iImageFirst = subImageBoundaries[0];
      jImageFirst = subImageBoundaries[1];
      iImageSize  = subImageBoundaries[2];
      jImageSize  = subImageBoundaries[3];

     return; 
   }
   
   /**
    * Sets the parameters of the buffered image to those of the sub-image
    * according to the current settings of the pan and zoom controls, and
    * renders the sub-image into the buffered image in four parallel quadrants.
    */
   private void reloadImageDisplay() {
   
   	// Get the current image parameters 
   	setImageParameters();
   	
      // Set the buffered image to be the size of the image window 
   	sizeX = jImageSize;
      sizeY = iImageSize;
      // Width comes from the column count and height from the row count. A sub-image with zero
      // rows or columns makes this constructor throw IllegalArgumentException.
      buffImage = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
      
      // Initialize and update the color pixel for this panel as needed 
      pixel = new PixelAttributes(controlJFrame, readFitsFile, 0);
                 
      // Initialize the range and number of pixels for the loops below 
      int is = 0;
      int ie = sizeY;
      int js = 0;
      int je = sizeX;
      
      // Record the starting time 
		long startTime = System.currentTimeMillis();
     
      // Set up the thread pool executor 
		ExecutorService threadExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setPriority(Thread.MAX_PRIORITY);
				return t;
			}
		});
		// The split points use integer division, so an odd size gives the second band one more row
		// or column. For example, sizeY = 75 splits rows at 37, leaving 37 and 38 rows. All four
		// workers write into the same buffImage and share the same pixel object.
		int istart = 0;
		int iend = sizeY/2;
		int jstart = 0;
		int jend = sizeX/2;
		RenderSubImage worker1 = new RenderSubImage(istart,iend,jstart,jend,iImageSize,pixel,buffImage,null);
		(new Thread(worker1)).setPriority(Thread.MAX_PRIORITY);
      threadExecutor.execute(worker1);
		istart = iend;
		iend = ie;
      RenderSubImage worker2 = new RenderSubImage(istart,iend,jstart,jend,iImageSize,pixel,buffImage,null);
      (new Thread(worker2)).setPriority(Thread.MAX_PRIORITY);
      threadExecutor.execute(worker2);
      istart = 0;
		iend = sizeY/2;
		jstart = jend;
		jend = je;
       RenderSubImage worker3 = new RenderSubImage(istart,iend,jstart,jend,iImageSize,pixel,buffImage,null);
       (new Thread(worker3)).setPriority(Thread.MAX_PRIORITY);
       threadExecutor.execute(worker3);
		istart = iend;
		iend = ie;
      RenderSubImage worker4 = new RenderSubImage(istart,iend,jstart,jend,iImageSize,pixel,buffImage,null);
      (new Thread(worker4)).setPriority(Thread.MAX_PRIORITY);
      threadExecutor.execute(worker4);
      
      // shutdown stops new submissions but lets the four queued quadrants run; isTerminated can
      // only become true after shutdown, so the wait below would never end without it. The wait
      // holds the calling thread until every quadrant is written, so buffImage is complete before
      // performTask writes it out.
      threadExecutor.shutdown();
      
      // Wait until all threads are finished 
      while (!threadExecutor.isTerminated()) {}
      System.out.println("Finished all threads");
      
      // Record the current time 
      long endTime = System.currentTimeMillis();
      long elapsedTime = endTime - startTime;
      System.out.println("Elapsed time for loading buffered image: "+elapsedTime+" milliseconds");
   	
   	return;
   }
   
   /**
    * Create the GUI and show it. For thread safety this method should
    * be invoked from the event-dispatching thread.
    */
   public void createAndShowGUI() {
      
     frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     this.setOpaque(true); 
      
     frame.setContentPane(this);
     frame.pack();
     // setSize after pack overrides the packed size with a fixed 1000x600 window.
     frame.setSize(1000,600);
     
     // Set location relative to main GUI 
     Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
     // The frame opens 100 pixels right of and below the main window. getLocationOnScreen requires
     // controlJFrame to be showing.
     Point pointOfFrame = new Point((int)pointOfMainGUI.getX()+100,(int)pointOfMainGUI.getY()+100);
     frame.setLocation(pointOfFrame);
     
     frame.setVisible(true);
     // Close is the default button, so pressing Enter closes the window instead of starting an
     // export.
     frame.getRootPane().setDefaultButton(closeButton);
     closeButton.requestFocus();
     
     return;
   }
   
   /**
    * Return a reference to the frame in this class 
    */
   public JFrame getFrame() {
   	return frame;
   }
   
   /**
	 * Method to handle actions of the user clicking on a radio button and other buttons 
	 */
	public void actionPerformed(ActionEvent evt) {
		
		if (evt.getActionCommand().equals("export")) {
		   
		   // Check if the file already exists and if it does, get confirmation 
         // from the user that it is okay to overwrite it 
		   int overwriteFlag = 1;
         File selectedFile = new File(exportImageFile);
         
         if (selectedFile.exists()) {
            overwriteFlag = 0;
               
            // Put up a dialog box warning that this file already exists
            JOptionPane optionPane = new JOptionPane();
            int[] optionSelected = new int[2];
            Object[] dialogButtons = new Object[2];
            Object defaultDialogButton = null;
            
            // Check whether this is a Mac and order the buttons accordingly
            if (APT.isMac()) {
               dialogButtons[0] = "Yes";
               dialogButtons[1] = "No";
               optionSelected[0] = JOptionPane.YES_OPTION;
               optionSelected[1] = JOptionPane.NO_OPTION;
               defaultDialogButton = dialogButtons[1];
            } else {
               dialogButtons[0] = "No";
               dialogButtons[1] = "Yes";
               optionSelected[0] = JOptionPane.NO_OPTION;
               optionSelected[1] = JOptionPane.YES_OPTION;
               defaultDialogButton = dialogButtons[0];
            }
            int ans = JOptionPane.showOptionDialog(this,
                     "This file already exists. Are you sure you want to overwrite it?",
                     "File-Overwrite Warning",
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.WARNING_MESSAGE, 
                     icon,
                     dialogButtons,
                     defaultDialogButton);
            // With an options array, showOptionDialog returns the index of the pressed button, and
            // YES_OPTION is 0 and NO_OPTION is 1. optionSelected[0] therefore holds the index of
            // "Yes" in both layouts: 0 on a Mac, 1 elsewhere. Closing the dialog returns -1, which
            // leaves overwriteFlag at 0.
            if (ans == optionSelected[0]) {
               overwriteFlag = 1;
            }
         }
         
         System.out.printf("overwriteFlag =  %d\n",overwriteFlag);
         
         if (overwriteFlag == 1) {
         	
         	// Set the busy/wait cursor 
         	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         	// Re-activate the progress bar which may have been 
            // left in its finished state by a previous export 
         	progressBar.setIndeterminate(true);
         	progressBar.setValue(0);
         	progressBar.setString(null);
         	
         	// Disable the export button so that the user cannot click on it again while the export is taking place 
            exportButton.setEnabled(false);
            
            // Update the label for the progress bar 
            progressBarLabel.setText(String.format("Exporting; please wait... "));
            progressBarLabel.setForeground(new Color(200,0,0));
            
            // Initialize the SwingWorker for the export 
            exportFailed = false;
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
         }
		   
		} else if (evt.getActionCommand().equals("close")) {
		   frame.dispose();
		} else if (evt.getActionCommand().equals("resetExportImageFile")) {
			File currentDir = new File(properties.getProperty("lastImageDir"));
      	JFileChooser fc =  new JFileChooser(currentDir);
         fc.setSelectedFile(new File(exportImageFile));
         fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
         fc.setDialogTitle("Set Export Image Directory/Filename");
         ImageFilter filter = new ImageFilter();
         fc.setFileFilter(filter);
         int returnVal = fc.showDialog(frame,"Choose");
         if (returnVal == JFileChooser.APPROVE_OPTION) {
         	
         	// Check if it is okay to over-write the file 
         	int overwriteFlag = 1;
            System.out.printf("overwriteFlag =  %d\n",overwriteFlag);

            if (overwriteFlag == 1) {
               // The chosen path replaces the whole name; its extension is then reset to match
               // exportFormat, the format of the selected radio button.
               exportImageFile = fc.getSelectedFile().toString();
               
               // Remove any ./ from the selected filename so that the
               // Pattern matcher will not crash in the routine actionPerformed
               exportImageFile = exportImageFile.replace("."+slash,"");
               int dot = exportImageFile.lastIndexOf('.');
               if (dot > exportImageFile.lastIndexOf(slash) + 1) exportImageFile = exportImageFile.substring(0, dot);
               exportImageFile = exportImageFile + "." + exportFormat;
               
               exportImageFileLabel.setText("Export image filename: "+exportImageFile);
               System.out.println("You reset the export-image directory/filename: "+exportImageFile);
            }
         }
		} else {
			
			// Capture the image format desired by the user. Replace all occurrences
			// of /./ by / so that the Pattern matcher will not crash in the following routines.
			exportImageFile = exportImageFile.replace(slash+"."+slash,slash);
			System.out.printf("Current export image file = %s\n",exportImageFile);
			
			// Parse the base filename and export format from the input file 
         Pattern p = new Pattern("(.+\\"+slash+".+)(\\.)(.+)");
         Matcher m = p.matcher(exportImageFile);
         boolean b = m.matches();
         if (b) {
            int gc = m.groupCount();
            System.out.printf("->MATCH (%d)\n",gc);
            exportImageFileBase = m.group(1);
            exportFormat = m.group(3);
         } else {
            // This fallback handles names with no separator and at least one character before it,
            // such as "saved.bmp" (base "saved") or "/saved.bmp" (base "/saved").
            Pattern p2 = new Pattern("(.+)(\\.)(.+)");
            Matcher m2 = p2.matcher(exportImageFile);
            boolean b2 = m2.matches();
            if (b2) {
               int gc = m2.groupCount();
               System.out.printf("->MATCH (%d)\n",gc);
               exportImageFileBase = m2.group(1);
               exportFormat = m2.group(3);
            } else {
               // There is no extension so the whole filename is the base 
               System.out.printf("->DID NOT MATCH\n");
               // With no dot, exportFormat keeps its previous value until the radio choice below
               // replaces it.
               exportImageFileBase = exportImageFile;
            }
         }
         System.out.printf("Base filename parsed from current export image filename = %s\n",exportImageFileBase);
         System.out.printf("File extension parsed from input image file = %s\n",exportFormat);
         
			// Only the radio buttons reach this branch, because "export", "close" and
			// "resetExportImageFile" are handled above.
			if (evt.getActionCommand().equals(radio1String)) {
				exportFormat = radio1String;
			} else if (evt.getActionCommand().equals(radio2String)) {
				exportFormat = radio2String;
			} else if (evt.getActionCommand().equals(radio3String)) {
				exportFormat = radio3String;
			} else if (evt.getActionCommand().equals(radio4String)) {
				exportFormat = radio4String;
			}
			
			// Reform the name of the image file to have the new extension 
			exportImageFile = exportImageFileBase+"."+exportFormat;
			
			// Simplify this filename by removing any ./
	   	exportImageFile = exportImageFile.replace("."+slash,"");
	         
	      // Reset the label for the image extension file 
	      exportImageFileLabel.setText("Export image filename: "+exportImageFile);
		}
	}
	
	/**
	 * performTask actually does the exportation of the current
	 * image to an image file. 
	 */
	private void performTask() {
		
		// Reload the image display to pick up the current zoom and pan values.
		reloadImageDisplay();
		System.out.printf("Finished loading image....\n");
		
		// The field is read once, so the write and both log lines use the same name even if the
		// user changes it during the export.
		String filename = exportImageFile;
		try {
			System.out.printf("Start exporting image (%s)...\n",filename);
         File outputfile = new File(filename);
         ImageIO.write(buffImage,exportFormat,outputfile);
         System.out.printf("Finished exporting image (%s).\n",filename);
		} catch (IOException e) {
			System.out.printf("Could not export image (%s).\n",filename);
			exportFailed = true;
		}
   
      return;
	}
   
   /**
    * Invoked when task's progress property changes.
    */
   public void propertyChange(PropertyChangeEvent evt) {
       
   	if ("progress" == evt.getPropertyName() ) {
         // The "progress" property always carries an Integer in 0..100, which matches the bar's
         // range.
         int progress = (Integer) evt.getNewValue();
         progressBar.setValue(progress);
      }
   }
     
   /**
    * The Task class handles the exporting of the current image to a file
    */
   class Task extends SwingWorker<Void, Void> {
     
      /**
       * Main task executed in a background thread. performTask renders
       * the current image and writes it to the export file.
       */
      @Override
      public Void doInBackground() {
         // This runs off the Event Dispatch Thread, so the window stays responsive during the
         // render and the write.
         performTask();
         return null;
      }
       
      /**
       * Executed on the Event Dispatch Thread after doInBackground finishes.
       */
      @Override
      public void done() {
      	
         // Beep and re-enable the export button 
         Toolkit.getDefaultToolkit().beep();
         // done() runs on the Event Dispatch Thread, so these Swing calls are made from the
         // correct thread.
         exportButton.setEnabled(true);
         progressBar.setIndeterminate(false);
         progressBar.setValue(100);
            
         // Update the label for the progress bar 
         progressBarLabel.setText(String.format("Finished; okay to close window. "));
         // Green marks completion, while the dark red set at line 499 marks work in progress.
         progressBarLabel.setForeground(new Color(0,150,0));  // dark green 
         if (exportFailed) {
            progressBarLabel.setText("Export failed; image was not written. ");
            progressBarLabel.setForeground(new Color(200,0,0));
            JOptionPane.showMessageDialog(frame, "Could not export the image to the chosen file.",
                     "Export Error", JOptionPane.ERROR_MESSAGE);
         }
         
         // Restore the default cursor 
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      
      // Method to update the task 
      public void setTaskProgress(int progress) {
   	   // setProgress is protected in SwingWorker, and this method exposes it. It throws
   	   // IllegalArgumentException outside 0..100 and fires the "progress" event handled in
   	   // propertyChange.
   	   setProgress(progress);
   	}
   }
   
   /**
	 *  Class to filter for image files
	 */
	private class ImageFilter extends FileFilter {
	   
    public boolean accept(File f) {
      // Directories are accepted so the user can navigate through them in the chooser.
      if (f.isDirectory()) {
          return true;
      }
      
      Utils utils =  new Utils();

      String extension = utils.getExtension(f);
      if (extension != null) {
         if (extension.equals("jpg")) {
            return true;
         }
         if (extension.equals("jpeg")) {
            return true;
         }
         if (extension.equals("JPG")) {
            return true;
         }
         if (extension.equals("JPEG")) {
            return true;
         }
         if (extension.equals("gif")) {
            return true;
         }
         if (extension.equals("GIF")) {
            return true;
         }
         if (extension.equals("bmp")) {
            return true;
         }
         if (extension.equals("BMP")) {
            return true;
         }
         if (extension.equals("png")) {
            return true;
         }
         if (extension.equals("PNG")) {
            return true;
         }
         return false;
      }
      return false;
    }
    public String getDescription() {
        return "FITS Images";
    }
	}
	
	 // Helper class for ImageFilter
	 private class Utils {
	  
	    //Return the extension portion of the file's name .
	    public String getExtension(File f) {
	        String ext = null;
	        String s = f.getName();
	        int i = s.lastIndexOf('.');
	
	        // i > 0 rejects names whose only dot leads, such as ".bmp", and i < length-1 rejects a
	        // trailing dot. In both cases null is returned. For example, "img.PNG" gives "png".
	        if (i > 0 &&  i < s.length() - 1) {
	            ext = s.substring(i+1).toLowerCase();
	        }
	        return ext;
	    }
	}
   
}
