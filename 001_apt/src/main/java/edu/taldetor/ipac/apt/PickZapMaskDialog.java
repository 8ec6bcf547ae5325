package edu.taldetor.ipac.apt;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Panel to save and restore picks and zaps to/from files.
 */
public class PickZapMaskDialog extends JPanel implements ActionListener {
	private String pickZapMaskFile;

	private String slash;

	private GridBagLayout gridbag;

	private GridBagConstraints c;

	private JLabel panelLabel, pickZapMaskFileLabel;

	private JButton savePicksAndZaps, readPicksAndZaps, resetSourceListFile,
			close;

	private JFrame frame;

	private Properties properties;
	
	private JOptionPane helpDialog;

	private ControlJFrame controlJFrame;

	private PickZapPanel pickZapPanel;
	
	private ImageIcon icon = APT.icon;

	/**
	 * The frame is created here but stays hidden until createAndShowGUI; the same path serves both
	 * Save and Read until Reset Filename changes it.
	 */
	public PickZapMaskDialog(PickZapPanel pzp, ControlJFrame cjf) {
		pickZapPanel = pzp;
		controlJFrame = cjf;

		properties = APT.getProperties();
		slash = System.getProperty("file.separator");
		// The default path is built from the lastImageDir property, e.g. "/data" gives
		// "/data/pickZapMask.dat" with a "/" separator. If that property is absent, string
		// concatenation yields "null/pickZapMask.dat".
		pickZapMaskFile = properties.getProperty("lastImageDir") + slash + 
		"pickZapMask.dat";

		// Create label and buttons.
		panelLabel = new JLabel("     Save (Read) Picks/Zaps To (From) "
				+ "a File", icon, SwingConstants.CENTER);
		pickZapMaskFileLabel = new JLabel("Filename: " + pickZapMaskFile);

		resetSourceListFile = new JButton("Reset Filename");
		resetSourceListFile.setActionCommand("resetPickZapMaskFile");
		resetSourceListFile.addActionListener(this);

		savePicksAndZaps = new JButton("Save");
		savePicksAndZaps.setActionCommand("savePicksAndZaps");
		savePicksAndZaps.addActionListener(this);
		readPicksAndZaps = new JButton("Read");
		readPicksAndZaps.setActionCommand("readPicksAndZaps");
		readPicksAndZaps.addActionListener(this);

		// Buttons to create and close the GUI.
		close = new JButton("Close Window");
		close.setActionCommand("close");
		close.addActionListener(this);

		// Use GridBagLayout for the panel.
		gridbag = new GridBagLayout();
		// One constraints object is reused for every component. setConstraints copies it, so
		// reassigning fields for the next component leaves earlier ones unchanged.
		c = new GridBagConstraints();

		setLayout(gridbag);

		// Label which provides the description of the panel.
		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(10, 10, 10, 10); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 0; // Position of leading edge'x' relative to origin
		c.gridy = 0; // - " - 'y'
		c.gridwidth = 6; // Number of cells in a row for the component.
		// The title spans rows 0 to 2, so the filename label starts at row 3.
		c.gridheight = 3; // Number of cells in a column for the component.
		c.weightx = 1.0; // Relative horizontal size when extra space available.
		c.weighty = 1.0; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		// within its display area if it is smaller than its display area
		// (center of cell).
		gridbag.setConstraints(panelLabel, c);
		add(panelLabel);

		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(10, 10, 10, 10); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 0; // Position of leading edge'x' relative to origin
		c.gridy = 3; // - " - 'y'
		c.gridwidth = 6; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		c.weightx = 1.0; // Relative horizontal size when extra space available.
		c.weighty = 1.0; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		// within its display area if it is smaller than its display area
		// (center of cell).
		gridbag.setConstraints(pickZapMaskFileLabel, c);
		add(pickZapMaskFileLabel);

		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(10, 10, 10, 10); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 0; // Position of leading edge'x' relative to origin
		c.gridy = 4; // - " - 'y'
		c.gridwidth = 6; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		c.weightx = 1.0; // Relative horizontal size when extra space available.
		c.weighty = 1.0; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		gridbag.setConstraints(resetSourceListFile, c);
		add(resetSourceListFile);

		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(10, 10, 10, 10); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 0; // Position of leading edge'x' relative to origin
		c.gridy = 5; // - " - 'y'
		// Save and Read each take two of the six columns, side by side at columns 0 and 2 of row
		// 5.
		c.gridwidth = 2; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		c.weightx = 1.0; // Relative horizontal size when extra space available.
		c.weighty = 1.0; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		gridbag.setConstraints(savePicksAndZaps, c);
		add(savePicksAndZaps);

		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(10, 10, 10, 10); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 2; // Position of leading edge'x' relative to origin
		c.gridy = 5; // - " - 'y'
		c.gridwidth = 2; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		c.weightx = 1.0; // Relative horizontal size when extra space available.
		c.weighty = 1.0; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		gridbag.setConstraints(readPicksAndZaps, c);
		add(readPicksAndZaps);

		// Button to create and close the GUI.
		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(10, 10, 10, 10); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 0; // Position of leading edge'x' relative to origin
		c.gridy = 6; // - " - 'y'
		c.gridwidth = 6; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		c.weightx = 1.0; // Relative horizontal size when extra space available.
		c.weighty = 1.0; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		gridbag.setConstraints(close, c);
		add(close);

		frame = new JFrame("Pick-Zap-Mask I/O Tool");
	}

	public void createAndShowGUI() {
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		setOpaque(true);
		frame.setContentPane(this);

		// Force the frame to determine the preferred size and lay out subviews.
		frame.pack();

		// The fixed size replaces the packed size; pack is still needed so the layout is realized
		// first.
		frame.setSize(850, 430);

		// Place the frame offset from the main GUI.
		Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
		// Offset 200 right and 100 down from the main window, e.g. main at (50, 40) puts this
		// frame at (250, 140). getLocationOnScreen needs the main window to be showing.
		Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 200,
				(int) pointOfMainGUI.getY() + 100);
		frame.setLocation(pointOfFrame);

		frame.setVisible(true);
		frame.getRootPane().setDefaultButton(close);
		close.requestFocus();

	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Dispatches on the action-command strings set in the constructor; each pair of strings must
	 * match exactly.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("savePicksAndZaps")) {
			List<PickZap> list = pickZapPanel.getZoom().getPicksAndZaps();
			// With nothing to save, no file is written and any existing file is left untouched.
			if (list.isEmpty()) {
				JOptionPane helpDialog = this.helpDialog;
				JOptionPane.showMessageDialog(this,
				    "There are no picks or zaps. \n\n" +
				    "Pick/zap-mask file not created.\n\n\n",
				    "No Picks or Zaps",JOptionPane.INFORMATION_MESSAGE,
				    icon);
			} else {
				// Check if overwriting existing file.
				int overwriteFlag = 1;
				if (new File(pickZapMaskFile).exists()) {
					// File exists - Do you want to overwrite?
					overwriteFlag = 0;
					JOptionPane overwritePopupWindow = new JOptionPane();
					// optionSelected[0] holds the index of the "Yes" button in dialogButtons: 0 on
					// Mac, 1 elsewhere. "No" is the default button in both layouts.
					int[] optionSelected = new int[2];
					Object[] dialogButtons = new Object[2];
					Object defaultDialogButton = null;
					
					// Put Yes button on left (0) for Mac and on right (1) for 
					// other systems.
					if (APT.isMac()) {
						dialogButtons[0] = "Yes";
						dialogButtons[1] = "No";
						optionSelected[0] = 0;
						optionSelected[1] = 1;
						defaultDialogButton = dialogButtons[1];
					} else {
						dialogButtons[0] = "No";
						dialogButtons[1] = "Yes";
						optionSelected[0] = 1;
						optionSelected[1] = 0;
						defaultDialogButton = dialogButtons[0];
					}
					int ans = JOptionPane.showOptionDialog(
					    this,
					    "This pick/zap-mask file already exists. Are you sure you " +
					    "want to overwrite it?", "File-Overwrite Warning",
					    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					    icon, dialogButtons, defaultDialogButton);
					// showOptionDialog returns the index of the chosen button, or -1 when the
					// dialog is closed. Only the "Yes" index sets the flag, so closing the dialog
					// means no overwrite.
					if (ans == optionSelected[0]) {
						overwriteFlag = 1;
					}
				}

				if (overwriteFlag == 1) {
					// writePickZapFile catches its own IOExceptions, so the cursor is restored
					// after a failed write too.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Write all picks and zaps to the pick/zap-mask file,
					// overwriting any existing file.
					writePickZapFile(pickZapMaskFile, list);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		} else if (evt.getActionCommand().equals("readPicksAndZaps")) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			List<PickZap> list = readPickZapFile(pickZapMaskFile);
			if (list != null) {
				// A missing path or a non-regular file gives an empty list, and that empty list is
				// still passed on here.
				pickZapPanel.getZoom().putPicksAndZaps(list);
				pickZapPanel.getZoom().getPickZapGraphic().repaint();
				// The mask has changed, so the recompute button is flagged.
				controlJFrame.setRecomputeButtonTextRed();
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else if (evt.getActionCommand().equals("resetPickZapMaskFile")) {
			// Choosing a file only changes the target path; nothing is read or written until Save
			// or Read is pressed.
			JFileChooser fc = new JFileChooser(pickZapMaskFile);
			fc.setSelectedFile(new File(pickZapMaskFile));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setDialogTitle("Set Output Pick-Zap-Mask Directory/Filename");
			fc.setSelectedFile(new File(pickZapMaskFile));
			int returnVal = fc.showDialog(frame, "Choose");

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				int overwriteFlag = 1;
				if (overwriteFlag == 1) {
					pickZapMaskFile = fc.getSelectedFile().toString();
					pickZapMaskFileLabel.setText("Pick-zap-mask filename: " +
					    pickZapMaskFile);
				}
			}
		} else if (evt.getActionCommand().equals("close")) {
			// Disposing frees this frame; PickZapPanel builds a new dialog each time its mask
			// button is pressed.
			frame.dispose();
		}

	} // End of actionPerformed().

	/**
	 * Read a PickZap region file. This routine only gets the position,
	 * datum, and flag of a pick/zap, while it parses the preamble.
	 */
	private List<PickZap> readPickZapFile(String filename) {
		List<PickZap> picksAndZaps = new ArrayList<PickZap>();
		File file = new File(filename);
		if (!file.exists() || !file.isFile())
			return picksAndZaps;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = null;
			Pattern p;
			Matcher m;
			double d;
			boolean f;
			// If the iterator has more lines, read the next.
			// Examine the preamble for keywords|values|coordsType.
			// The values xc,yc should be in relative units.
			int xc = 0, yc = 0;
			// File format: preamble lines start with a backslash and hold key=value. Data lines
			// hold "x y datum flag".
			while ((line = br.readLine()) != null) {
				// This pattern does not caputure the backslash.
				p = new Pattern("^\\\\\\s*(coordsType\\s*=)\\s*(.+)\\s*$");
				m = p.matcher(line);
				if (m.matches() && m.group(1) != null) {
					if (m.group(2).equals("relativePixels")) {
						// Get x,y center. Others covered later.
						line = br.readLine();
						p = new Pattern("^\\\\\\s*(apertureCenterX\\s*=)\\s*(.+)\\s*$");
						m = p.matcher(line);
						if (m.matches())
							xc = Integer.valueOf(m.group(2));
						line = br.readLine();
						p = new Pattern("^\\\\\\s*(apertureCenterY\\s*=)\\s*(.+)\\s*$");
						m = p.matcher(line);
						if (m.matches())
							yc = Integer.valueOf(m.group(2));
					}
					continue;
				}
				// Ignore unknown preamble lines.
				p = new Pattern("^\\\\\\s*(\\w+\\s*=)\\s*(.+)\\s*$");
				m = p.matcher(line);
				if (m.matches())
					continue;
				// Hope the line is a string with x,y. Not all lines contain
				// picks or zaps.
				p = new Pattern("^\\s*(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+)\\s*");
				m = p.matcher(line);
				if (m.matches()) {
					// Stored offsets are relative to the aperture centre, e.g. apertureCenterX=121
					// and "4 5 ..." give x = 125. Non-integer x or y makes Integer.valueOf throw
					// NumberFormatException, and the read then returns null.
					int x = Integer.valueOf(m.group(1))+xc;
					int y = Integer.valueOf(m.group(2))+yc;	
					// Find Datum.
					if (m.group(3).equals("NaN"))
						d = Double.NaN;
					else
						d = Double.valueOf(m.group(3));
					// Find flag.
					f = Boolean.valueOf(m.group(4));
					// Create PickZap and add to List.
					PickZap pz = new PickZap(x, y, d, f);
					picksAndZaps.add(pz);
				}
			}
			br.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		} finally {
			// If an IOException stops the read, the reader is still closed and the picks/zaps
			// gathered so far are returned.
			try {
				if (br != null)
					br.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return picksAndZaps;
	} // End of readPickZapFile().

	/**
	 * Write a PickZap region file.
	 */
	private void writePickZapFile(String filename, List<PickZap> list) {
		BufferedWriter bw = null;
		// Get aperture position.
		int[] aperturePos = controlJFrame.getAperturePos();
		// Without an aperture position nothing is written and the existing file is left as it was.
		if (aperturePos == null)
			return;

		// Get aperture indices.
		int[] subImageBoundaries = controlJFrame.getControlState().
		    getSubImageBoundaries();
		int iImageFirst = subImageBoundaries[0];
		int jImageFirst = subImageBoundaries[1];
		int iImageSize = subImageBoundaries[2];
		int jImageSize = subImageBoundaries[3];

		int[] imageIndices = controlJFrame.getControlState().calcImageIndices(
		    aperturePos[0], aperturePos[1]);
		int i = imageIndices[0];
		int j = imageIndices[1];
		// i (row) and j (column) are zero-based within the sub-image. Adding the sub-image origin
		// plus 1 gives one-based full-image coordinates, e.g. jImageFirst = 100 and j = 20 give x
		// = 121.
		int x = j + jImageFirst + 1;
		int y = i + iImageFirst + 1;

		try {
			// Overwrite the file.
			bw = new BufferedWriter(new FileWriter(filename));

			// Write comments including header (i.e. "\" as the first
			// character of the line).
			String contents = String.format("\\" + "coordsType=relativePixels");
			// coordsType, apertureCenterX and apertureCenterY must be written as the first three
			// consecutive lines, because readPickZapFile reads the two centre lines directly after
			// coordsType.
			bw.write(contents);
			bw.newLine();
			contents = String.format("\\" + "apertureCenterX=%d", x);
			bw.write(contents);
			bw.newLine();
			contents = String.format("\\" + "apertureCenterY=%d", y);
			bw.write(contents);
			bw.newLine();
			contents = String.format("\\" + "ignoreApertureCenter=no");
			bw.write(contents);
			bw.newLine();
			contents = "\\" + "imageFilename="
			    + controlJFrame.getImageFilename(0);
			bw.write(contents);
			bw.newLine();
			contents = String.format("\\" + "dateTime = %s", new Date());
			bw.write(contents);
			bw.newLine();

			// Loop over pick/zaps.
			Iterator it = list.iterator();
			while (it.hasNext()) {
				PickZap pickZap = (PickZap) it.next();
				// Get position - pixels relative to the aperture center.
				contents = String.format(Locale.ROOT, "%d %d %f %b", pickZap.getX() - x,
				    pickZap.getY() - y, pickZap.getDatum(), pickZap.getFlag());
				bw.write(contents);
				bw.newLine();
			} // End of loop over pick/zaps.
			bw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this,
			    "Pick/zap-mask file could not be written:\n" + ioe.getMessage(),
			    "Write Error", JOptionPane.ERROR_MESSAGE, icon);
		} finally {
			try {
				if (bw != null)
					bw.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	} // End of writePickZapFile().
} // End of PickZapMaskDialog class
