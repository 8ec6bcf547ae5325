package edu.taldetor.ipac.apt;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * File chooser whose dialog opens at a fixed offset from the ControlJFrame's screen position, not
 * centered on the parent.
 */
public class MyFileChooser extends JFileChooser {
	
	private int xShift;
	private int yShift;
	private ControlJFrame controlJFrame;
	
	//create the dialog at a default offset from the ControlJFrame, given below
	public MyFileChooser(ControlJFrame cjf){
		super();
		controlJFrame = cjf;
		xShift = 600;
		yShift = 100;
	}
	
	//create a dialog at an x,y position at x_off + x and y_off + y of the control frame
	public MyFileChooser(ControlJFrame cjf, int x, int y){
		super();
		controlJFrame = cjf;
		xShift = x;
		yShift = y;
	}
	
	@Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
	        JDialog dlg = super.createDialog(parent);
            // getLocationOnScreen needs the frame to be showing, or it throws
            // IllegalComponentStateException.
            Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
            Point pointOfFrame = new Point((int) pointOfMainGUI.getX()+xShift, (int) pointOfMainGUI.getY()+yShift); 
            // Set after super.createDialog, so it overrides the placement relative to parent made
            // there.
            dlg.setLocation(pointOfFrame);
	        return dlg;
	    }
	
}
