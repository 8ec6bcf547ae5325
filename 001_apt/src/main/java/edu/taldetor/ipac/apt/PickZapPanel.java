package edu.taldetor.ipac.apt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.ui.RefineryUtilities;

/**
 * In this class, the variables and GUI components for the pick/zap dialog.
 */
public class PickZapPanel extends JPanel implements ActionListener {
	/**
	 * Static, so it is shared by all instances and overwritten by each constructor.
	 */
	private static boolean compactFlag;

	private Zoom zoom;

	private JFrame frame;

	private ControlJFrame controlJFrame;

	private JButton close, hideButton, clearButton, maskButton;

	private JPanel buttonPanel;

	private GridLayout buttonPanelLayout;

	private PickZapMaskDialog pickZapMaskDialog;

	public PickZapPanel(Zoom z, ControlJFrame cjf) {

		controlJFrame = cjf;
		zoom = z;
		compactFlag = APT.getCompactFlag();
		
		// Panel for the buttons on the right hand side of the GUI.
		buttonPanel = new JPanel();
		// Four rows for the four buttons added below; the add order sets their top-to-bottom
		// order.
		buttonPanelLayout = new GridLayout(4, 1, 0, 40); // 4 rows, 1 column,
		// horizontal space between cells = 0, vertical space between cells =
		// 40.
		buttonPanel.setLayout(buttonPanelLayout);

		clearButton = new JButton("Clear Picks/Zaps");
		clearButton.setToolTipText("Clear the picks and zaps from the "
				+ "display. ");
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		buttonPanel.add(clearButton);

		maskButton = new JButton("P/Z Mask");
		maskButton.setToolTipText("Save/read the picks and zaps to/from a "
				+ "file. ");
		maskButton.setActionCommand("mask");
		maskButton.addActionListener(this);
		buttonPanel.add(maskButton);

		hideButton = new JButton("Hide Aperture");
		hideButton.setToolTipText("...for an unobstructed view of the "
				+ "image data. ");
		hideButton.setActionCommand("hide");
		hideButton.addActionListener(this);
		buttonPanel.add(hideButton);

		// Buttons to create and close the GUI.
		close = new JButton("Close Window");
		close.setActionCommand("close");
		close.addActionListener(this);
		buttonPanel.add(close);

		// Use GridBagLayout for the panel.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// Create the panel and layout.
		setLayout(gridbag);

		// The zoom images.
		c.ipadx = 0; // Amount to add to the minimum width of the component.
		c.ipady = 0; // Amount to add to the minimum height of the component.
		c.insets = new Insets(0, 0, 0, 0); // (top, left, bottom, right)
		c.fill = GridBagConstraints.BOTH; // Component's display area size?
		// Resize compnent both horizontally and vertically.
		c.gridx = 0; // Position of leading edge'x' relative to origin
		c.gridy = 0; // - " - 'y'
		c.gridwidth = 7; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		// A weight of 100 against the button panel's 1 gives the zoom view nearly all extra
		// horizontal space. The button panel sits at column 7, just past the zoom's seven columns.
		c.weightx = 100.00; // Relative horizontal size when extra space
		// available.
		c.weighty = 1.00; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component
		gridbag.setConstraints(zoom, c);
		add(zoom);


		// Button panel.
		c.insets = new Insets(0, 0, 0, 0); // (top, left, bottom, right)
		c.fill = GridBagConstraints.NONE; // Component's display area size?
		// Do not resize compnent if display area exceeds the default size.
		c.gridx = 7; // Position of leading edge'x' relative to origin
		c.gridy = 0; // - " - 'y'
		c.gridwidth = 1; // Number of cells in a row for the component.
		c.gridheight = 1; // Number of cells in a column for the component.
		c.weightx = 1.00; // Relative horizontal size when extra space
		// available.
		c.weighty = 1.00; // Relative vertical size when extra space available.
		c.anchor = GridBagConstraints.CENTER; // Position of the component.
		gridbag.setConstraints(buttonPanel, c);
		add(buttonPanel);
		
		frame = new JFrame("Pick/Zap Tool");
	}

	/**
	 * Create the GUI; the frame is left hidden.
	 */
	public void createAndShowGUI() {
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setOpaque(true);
		frame.setContentPane(this);

		// Force the frame to determine the preferred size and lay out subviews.
		frame.pack();

		if (compactFlag)
			frame.setSize(1250, 850);
		else
			frame.setSize(1250,850);
		RefineryUtilities.centerFrameOnScreen(frame);

		// The frame is only prepared here; other code shows it through getFrame.
		frame.setVisible(false);
		frame.getRootPane().setDefaultButton(close);
		close.requestFocus();
	}

	/**
	 * Act on different buttons.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("close")) {
			// Reload the image display and repaint other components.
			controlJFrame.getImageJPanel().reloadImageDisplay(1);
			controlJFrame.getImageJPanel().repaint();
			controlJFrame.getMagnifiedImage().repaint();
			
			// The frame is hidden, not disposed, so the same frame and zoom can be shown again
			// with their picks and zaps.
			frame.setVisible(false);
		} else if (evt.getActionCommand().equals("mask")) {
			// Only one mask dialog exists at a time. The new one rebuilds its path from
			// lastImageDir, so a filename chosen earlier with Reset Filename is not carried over.
			if (pickZapMaskDialog != null) {
				pickZapMaskDialog.getFrame().setVisible(false);
				pickZapMaskDialog.getFrame().dispose();
			}
			pickZapMaskDialog = new PickZapMaskDialog(this, controlJFrame);
			pickZapMaskDialog.createAndShowGUI();			
		} else if (evt.getActionCommand().equals("clear")) {
			zoom.refresh();
			controlJFrame.getImageJPanel().reloadImageDisplay(1);
			controlJFrame.getImageJPanel().repaint();
			controlJFrame.getMagnifiedImage().repaint();
			// Clearing changes the mask, so the recompute button is flagged.
			controlJFrame.setRecomputeButtonTextRed();
		} else if (evt.getActionCommand().equals("hide")) {
			int hideApertureFlag = controlJFrame.getControlState().
			    getHideApertureFlag();
			// Only 0 counts as shown; any other value is treated as hidden and set back to 0. Both
			// hide buttons get the same text so they stay in step.
			if (hideApertureFlag == 0) {
				controlJFrame.getControlState().setHideApertureFlag(1);
				controlJFrame.getHideButton().setText("Show Aperture");
				hideButton.setText("Show Aperture");
			} else {
				controlJFrame.getControlState().setHideApertureFlag(0);
				controlJFrame.getHideButton().setText("Hide Aperture");
				hideButton.setText("Hide Aperture");
			}		
			controlJFrame.getImageJPanel().reloadImageDisplay(1);
			controlJFrame.getImageJPanel().repaint();
			controlJFrame.getMagnifiedImage().repaint();
			zoom.refreshKeep();
		}
	}

	public JFrame getFrame() {
		return frame;
	}
	
	public JButton getHideButton() {
		return hideButton;
	}
	
	public Zoom getZoom() {
		return zoom;
	}

} // End of PickZapPanel class.
