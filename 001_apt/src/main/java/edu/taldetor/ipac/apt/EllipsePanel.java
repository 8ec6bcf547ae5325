/*
 * Builds a Swing window for editing an elliptical photometry aperture and previews it in a
 * scrollable EllipseGraphic. The window has a text field and a slider each for the major radius,
 * minor radius and rotation angle, plus a lock box that forces a circle, spinners for the centre
 * pixel and magnification radio buttons. Every radius or angle edit goes through setMajorRadius,
 * setMinorRadius or setRotationAngle. Each of these parses its text field, clamps the value and
 * writes it back to both field and slider, keeping the minor radius no larger than the major; the
 * handler then rebuilds the shared Ellipse and repaints. Each edit turns the Apply button red, and
 * applySettings pushes the values to APT, the ControlJFrame and its PhotometryRadii panel before
 * turning it black again. main shows the control frame before this panel's createAndShowGUI,
 * because that method places the window beside the visible control frame.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for setting the elliptical-aperture attributes.
 */
public class EllipsePanel extends JPanel implements ActionListener {

    // Inner class for listening to the text-field focus.
    private class TextFieldFocusHandler implements FocusListener {

        /**
         * Gaining focus in any text field or spinner marks the settings as unapplied, even if no
         * value then changes.
         */
        @Override
        public void focusGained(FocusEvent e) {
            EllipsePanel.this.setApplyButtonTextRed();
        }
        
        /**
         * Losing focus commits nothing; values take effect only through Enter in a field, a slider
         * release or a spinner change.
         */
        @Override
        public void focusLost(FocusEvent e) {                                          
        }
        
    }
    
    // Inner class for listening to the text-field.
    private class TextFieldHandler implements ActionListener {
        
        /**
         * Runs when Enter is pressed in one of the three fields, which all share this handler. The
         * event source picks which setter re-reads and clamps its field. The ellipse is then
         * rebuilt from all three current values, so it also picks up whatever the other fields
         * last committed.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            
            EllipsePanel.this.setApplyButtonTextRed();
            
            if (e.getSource() == text3) {
                // major-radius text field
                setMajorRadius();
            } else if (e.getSource() == text4) {
                // minor-radius text field
                setMinorRadius();
            } else if (e.getSource() == text5) {
                // rotation-angle text field
                setRotationAngle();
            }
            
            ellipse.computeEllipse(majorRadius, minorRadius, rotationAngle);
            ellipseGraphic.repaint();
            
        }
    }
    
    // Inner class for listening to the check box.
    private class CheckBoxHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            EllipsePanel.this.setApplyButtonTextRed();
            if (event.getSource() == ellipseLock) {
                ellipseLockFlag = ellipseLock.isSelected();
                // Locking forces placeholder values and disables the minor-radius and angle
                // inputs. setMajorRadius then sees the lock flag and copies the major radius into
                // the minor radius. For a major radius of 30 the three fields end as 30, 30 and 0,
                // which is a circle.
                if (ellipseLockFlag) {
                    // cannot modify minor radius or rotation angles
                    minorRadius = 0.01;
                    rotationAngle = 0;
                    // (int) 0.01 prints as 0, so the field shows 0 only until setMajorRadius below
                    // overwrites it with the major radius.
                    text4.setText(String.format("%d", (int) minorRadius));
                    text4.setEnabled(false);
                    text5.setText(String.format("%d", (int) rotationAngle));
                    text5.setEnabled(false);
                    
                    // Order matters here. The lock flag must already be set so that setMajorRadius
                    // copies the major radius into the minor field, and text5 must already read 0
                    // so that setRotationAngle stores 0.
                    setMajorRadius();
                    setMinorRadius();
                    setRotationAngle();
                    
                    ellipse.computeEllipse(majorRadius, minorRadius, rotationAngle);
                    ellipseGraphic.repaint();
                    
                    // In the circular case the sliders are no longer coupled, so the major slider
                    // may go down to 0 and the minor slider gets back its full MJ_MAX range while
                    // disabled.
                    BoundedRangeModel brm;
                    brm = majorRadiusSlider.getModel();
                    brm.setMinimum(0);
                    majorRadiusSlider.setModel(brm);

                    brm = minorRadiusSlider.getModel();
                    brm.setMaximum(MJ_MAX);
                    minorRadiusSlider.setModel(brm);
                    minorRadiusSlider.setEnabled(false);
                    
                    rotAngSlider.setValue((int) rotationAngle);
                    rotAngSlider.setEnabled(false);
                    
                } else {
                    // can modify minor radius and rotation angles
                    text4.setEnabled(true);
                    text5.setEnabled(true);
                    
                    // Unlocking re-couples the two sliders while leaving the radii as the lock
                    // left them. The major slider's minimum drops to the minor radius rounded down
                    // to a DELTA step, and the minor slider's maximum rises to the major radius
                    // rounded up. With major 47 and minor 30, these bounds are 20 and 60.
                    BoundedRangeModel brm;
                    brm = majorRadiusSlider.getModel();
                    // The cast applies to the floor result before the multiplication, so the bound
                    // is always a whole multiple of DELTA.
                    brm.setMinimum((int) Math.floor(minorRadius/(double) DELTA)*DELTA);
                    majorRadiusSlider.setModel(brm);
                    
                    brm = minorRadiusSlider.getModel();
                    brm.setMaximum((int) Math.ceil(majorRadius/(double) DELTA)*DELTA);
                    minorRadiusSlider.setModel(brm);
                    minorRadiusSlider.setEnabled(true);
                    
                    rotAngSlider.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Inner class for listening to the major-radius slider.
     */
    private class ChangeHandlerMajorRadius implements ChangeListener {
        
        @Override
        public void stateChanged(ChangeEvent e) {
            
            EllipsePanel.this.setApplyButtonTextRed();
            
            // Only the final value of a drag is used, so the ellipse is not rebuilt for every
            // intermediate slider position.
            JSlider source = (JSlider)e.getSource();
            if (!source.getValueIsAdjusting()) {
                int fps = source.getValue();
                // The slider minimum is only rounded down to a DELTA step, so while unlocked the
                // value can fall below the minor radius and is raised here. For example, minor 35
                // with slider 20 becomes 35.
                if ((!ellipseLockFlag) && (fps < minorRadius)) {
                  fps = ExtendedMath.nint(minorRadius);
                }
                majorRadius = fps;
                text3.setText(String.format("%d", fps));
                // setMajorRadius re-reads the text just written, so typed and dragged values share
                // one path for clamping, the minor-slider range and the locked copy. Its slider
                // setValue may fire this handler once more, which then finds the value unchanged
                // and stops.
                setMajorRadius();
                ellipse.computeEllipse(majorRadius, minorRadius, rotationAngle);
                ellipseGraphic.repaint();
            }
        }    
    }
    
    /**
     * Inner class for listening to the minor-radius slider.
     */
    private class ChangeHandlerMinorRadius implements ChangeListener {
        
        @Override
        public void stateChanged(ChangeEvent e) {
            
            EllipsePanel.this.setApplyButtonTextRed();
            
            JSlider source = (JSlider)e.getSource();
            if (!source.getValueIsAdjusting()) {
                int fps = source.getValue();
                // The minor slider's maximum is rounded up to a DELTA step, so the slider can pass
                // the major radius and is capped here. For example, major 47 lets the slider reach
                // 60, which becomes 47.
                if (fps > majorRadius) {
                  fps = ExtendedMath.nint(majorRadius);
                }
                minorRadius = fps;
                text4.setText(String.format("%d", fps));
                setMinorRadius();
                ellipse.computeEllipse(majorRadius, minorRadius, rotationAngle);
                ellipseGraphic.repaint();
            }
        }    
    }
    
    /**
     * Inner class for listening to the rotation-angle slider.
     */
    private class ChangeHandlerRotAng implements ChangeListener {
        
        @Override
        public void stateChanged(ChangeEvent e) {
            
            EllipsePanel.this.setApplyButtonTextRed();
            
            JSlider source = (JSlider)e.getSource();
            if (!source.getValueIsAdjusting()) {
                // No clamp is needed here because the slider range is already SMIN to SMAX, and
                // setRotationAngle re-applies those limits anyway.
                int fps = source.getValue();
                rotationAngle = fps;
                text5.setText(String.format("%d", fps));
                setRotationAngle();
                ellipse.computeEllipse(majorRadius, minorRadius, rotationAngle);
                ellipseGraphic.repaint();
            }
        }    
    }
    
    // Instance variables are defined.
    private static boolean compactFlag;
    
    // Strings are defined.
    private static final String radio1String = "1x";
    private static final String radio2String = "5x";
    private static final String radio3String = "10x";
    private static final String radio4String = "20x";
    
    // Integer constants are defined.
    private final int MAXAPERTURERADIUS = 1000;
    /**
     * Step to which the coupled slider bounds are rounded: minor-slider maxima up, major-slider
     * minima down. The sliders' major tick spacing of 20 matches it.
     */
    private final int DELTA = 20;
    /**
     * Rotation-angle limits in degrees, used both as the angle slider's range and as the clamp in
     * setRotationAngle.
     */
    private final int SMIN = -90;
    private final int SMAX = 90;
    /**
     * Range of both radius sliders; typed radii are clamped separately to 0 through
     * MAXAPERTURERADIUS.
     */
    private final int MJ_MIN = 0;
    private final int MJ_MAX = 200;
    
    // Boolean instance variables are defined.
    private boolean ellipseLockFlag;
      
    // Integer instance variables are defined.
    private int fontSize;
    /**
     * SIZE is the preview's side length in pixels. MAG is its magnification, starting at 5 to
     * match the preselected 5x radio button.
     */
    private int SIZE, MAG;
    /**
     * Origin and size of the sub-image, copied from the control state. The first two convert
     * between sub-image indices and the 1-based X/Y pixel positions shown in the spinners.
     */
    private int iImageFirst, jImageFirst;
    private int iImageSize, jImageSize;
    /**
     * Row (i) and column (j) of the aperture centre inside the sub-image. They are 0 when no
     * aperture exists at construction, and -1 after unparsable spinner input.
     */
    private int icenter, jcenter;
    
    // Double instance variables are defined.
    private double x0, y0;
    /**
     * Current aperture values, shared by every handler; the setters store a zero radius as 0.01.
     */
    private double majorRadius, minorRadius, rotationAngle;
    
    // JFrame and JPanels
    private JFrame          frame;
    private JPanel          buttonPanel;
    private JPanel          majorRadiusPanel;
    private JPanel          minorRadiusPanel;
    private JPanel          rotAngPanel;
    private JPanel          radioPanel;
    
    // Layout instance variables.
    private GridLayout      buttonPanelLayout;
    private GridLayout      majorRadiusPanelLayout;
    private GridLayout      minorRadiusPanelLayout;
    private GridLayout      rotAngPanelLayout;
    
    // JLabel instance variables.
    private JLabel          iconLabel;
    private JLabel          label1, label2, label3, label4, label5;
    
    // JTextField instance variables
    private JTextField      text3, text4, text5;
    
    // JSlider instance variables
    private JSlider         majorRadiusSlider, minorRadiusSlider, rotAngSlider;
    
    // JSpinner instance variables
    private JSpinner        spinnerX, spinnerY;
    
    // Local JButton instances.
    private JButton         apply, close, skyAnnulus;
    
    // JRadioButton instance variables.
    private JRadioButton    radio1, radio2, radio3, radio4;
   
    // Local button-group.
    private ButtonGroup     radioGroup;
    
    // Layout instance variables.
    private GridBagLayout gridbag;
    /**
     * One constraints object is reused for every component. GridBagLayout.setConstraints keeps a
     * copy, so each block below sets every field it relies on before adding.
     */
    private GridBagConstraints c;
    
    // Ellipse class is instantiated.
    private Ellipse ellipse;
    
    // EllipseGraphic class is instantiated.
    private EllipseGraphic ellipseGraphic;
   
    // JCheckBox for locking ellipse
    private JCheckBox ellipseLock;
    
    // ImageIcon instance variable.
    private ImageIcon icon = APT.icon;
    
    // Control JFrame is instantiated.
    private ControlJFrame controlJFrame;
    
    // JScroll pane.
    private JScrollPane jScrollPane;
    /**
     * Taken from the scroll pane after it is built, and read when the viewport is centred.
     */
    private JScrollBar hScrollBar, vScrollBar;
    
    // Primary constructor for computing the ellipse.
    public EllipsePanel(double x, double y, double major, double minor, double rotationAngleX, boolean elf, ControlJFrame cjf, boolean buttonEnabled) {
        
        compactFlag = APT.getCompactFlag();
        if (compactFlag) {
            fontSize = 11;
        } else {
            fontSize = 13;
        }
        
        // x and y are replaced below by values derived from the control state, whichever way that
        // lookup ends.
        x0 = x;
        y0 = y;
        majorRadius = major;
        minorRadius = minor;
        ellipseLockFlag = elf;
        rotationAngle = rotationAngleX;
        
        controlJFrame = cjf;
        
        // Fetch aperture photometry radii from ControlJFrame object.
        PhotometryRadii photometryRadii = controlJFrame.getPhotometryRadii();
        
        // Compute ellipse.
        ellipse = new Ellipse(majorRadius, minorRadius, rotationAngle);
        
        // Color buffered image.
        SIZE = 801;
        // The preview canvas is SIZE by SIZE, 801 by 801, and starts at magnification 5.
        MAG = 5;
        ellipseGraphic = new EllipseGraphic(SIZE, MAG, this, controlJFrame);
        ellipseGraphic.setPreferredSize(new Dimension(SIZE,SIZE));
        
        int[] subImageBoundaries = controlJFrame.getControlState().getSubImageBoundaries();
        iImageFirst = subImageBoundaries[0];
        jImageFirst = subImageBoundaries[1];
        iImageSize  = subImageBoundaries[2];
        jImageSize  = subImageBoundaries[3];
        
        // Center (X,Y) position in image.
        try {
            // If the control state returns no index array, the indexing throws and the catch marks
            // the centre as undefined with X = Y = -1.
            int[] apertureIndices = controlJFrame.getControlState().getApertureIndices();
            icenter = apertureIndices[0];
            jcenter = apertureIndices[1];
            // X comes from the column and Y from the row, both 1-based in the full image. For
            // example, jcenter 49 with jImageFirst 200 gives X = 250.
            x0 = jcenter + jImageFirst + 1;
            y0 = icenter + iImageFirst + 1;
        } catch (NullPointerException npe) {
            // Aperture position is not defined yet.
            icenter = 0;
            jcenter = 0;
            x0 = -1;
            y0 = -1;
        }
         
        ellipseGraphic.setCursorImageIndices(icenter, jcenter, 0);
        
        // Instantiate button panel.
        buttonPanel = new JPanel();
        
        // Set layout of button panel.
        buttonPanelLayout = new GridLayout(1,3,3,3);
        buttonPanel.setLayout(buttonPanelLayout);
        
        // Instantiate sub-panels.
        majorRadiusPanel      = new JPanel();
        majorRadiusPanelLayout = new GridLayout(1,2,3,3);
        majorRadiusPanel.setLayout(majorRadiusPanelLayout);
        
        minorRadiusPanel      = new JPanel();
        minorRadiusPanelLayout = new GridLayout(1,2,3,3);
        minorRadiusPanel.setLayout(minorRadiusPanelLayout);
         
        rotAngPanel = new JPanel();
        rotAngPanelLayout = new GridLayout(1,2,3,3);
        rotAngPanel.setLayout(rotAngPanelLayout);
        
        // Instantiate focus listener.
        TextFieldFocusHandler textFieldFocusHandler = new TextFieldFocusHandler();
        
        // Instantiate text field handler
        TextFieldHandler textFieldHandler = new TextFieldHandler();
        
        // Instantiate the panel containing the icon to the left of the box
        // surrounding the spinner fields for the center (x,y) pixel position.
        JPanel widgetPanel = new JPanel();
        GridLayout widgetPanelLayout = new GridLayout(1,2,20,20);
        widgetPanel.setLayout(widgetPanelLayout);

        // Icon
        java.awt.Image iconImage = icon.getImage();
        // The shared APT icon is scaled to 100x100 with smooth scaling, and the field is rebound
        // to the scaled copy.
        java.awt.Image newIconImage = iconImage.getScaledInstance(100, 100, java.awt.Image.SCALE_SMOOTH);
        icon = new ImageIcon(newIconImage);
        iconLabel = new JLabel(icon);
        widgetPanel.add(iconLabel);
        
        // Instantiate spinner panel.
        JPanel labelAndSpinnerPanel = new JPanel();
        GridLayout labelAndSpinnerPanelLayout = new GridLayout(2,1,0,0);
        labelAndSpinnerPanel.setLayout(labelAndSpinnerPanelLayout);

        label1 = new JLabel("Center (X, Y):");
        label1.setToolTipText("Ellipse's center (X, Y) position, in pixels.");
        labelAndSpinnerPanel.add(label1);

        JPanel spinnerPanel = new JPanel();
        GridLayout spinnerPanelLayout = new GridLayout(1,2,0,0);
        spinnerPanel.setLayout(spinnerPanelLayout);

        // X spinner
        spinnerX = new JSpinner();
        spinnerX.setToolTipText("Increment/decrement pixel X-position of ellipse center.");
        // The derived centre is truncated to an int. Later changes to these spinners run
        // ChangeHandlerX and ChangeHandlerY, which also move the control frame's spinners.
        spinnerX.setValue((int) x0);
        ChangeHandlerX changeHandlerX = new ChangeHandlerX();
        spinnerX.addChangeListener(changeHandlerX);
        spinnerX.addFocusListener(textFieldFocusHandler);
        spinnerPanel.add(spinnerX);

        // Y spinner
        spinnerY = new JSpinner();
        spinnerY.setToolTipText("Increment/decrement pixel Y-position of ellipse center.");
        spinnerY.setValue((int) y0);
        ChangeHandlerY changeHandlerY = new ChangeHandlerY();
        spinnerY.addChangeListener(changeHandlerY);
        spinnerY.addFocusListener(textFieldFocusHandler);
        spinnerPanel.add(spinnerY);
        
        labelAndSpinnerPanel.add(spinnerPanel);
        
        widgetPanel.add(labelAndSpinnerPanel);
        
        // Sub-panel with a check box for specifying either a circle or an ellipse.
        JPanel checkBoxPanel = new JPanel();
        GridLayout checkBoxPanelLayout = new GridLayout(1,2,3,3);
        checkBoxPanel.setLayout(checkBoxPanelLayout);
        
        ellipseLock = new JCheckBox("");
        ellipseLock.setToolTipText("Check box for setting minor radius equal to major radius for circular aperture.");
        
        // Event handler for ellipse-circle check box.
        CheckBoxHandler checkBoxHandler = new CheckBoxHandler();
        ellipseLock.addItemListener(checkBoxHandler);
        checkBoxPanel.add(ellipseLock);
        
        label2 = new JLabel("Circular aperture only?");
        label2.setToolTipText("Check box for setting minor radius equal to major radius for circular aperture.");
        checkBoxPanel.add(label2);
        
        label3 = new JLabel("Major radius (pixels):");
        label3.setToolTipText("Elliptical aperture's major radius (pixels), which cannot be smaller than its minor radius.");
        majorRadiusPanel.add(label3);
        
        // Major radius text field and slider
        text3 = new JTextField(String.format("%d", ExtendedMath.nint(majorRadius)), 5);
        text3.setToolTipText("Elliptical aperture's major radius (pixels), which cannot be smaller than its minor radius.");
        TextFieldHandler handler3 = textFieldHandler;
        text3.addActionListener(handler3);
        text3.addFocusListener(textFieldFocusHandler);
        majorRadiusPanel.add(text3);
        
        // Created with the current value and tick marks every 20 pixels; its listener is attached
        // before the constructor later sets the value again.
        majorRadiusSlider = new JSlider(JSlider.HORIZONTAL,MJ_MIN,MJ_MAX,ExtendedMath.nint(majorRadius));
        majorRadiusSlider.setToolTipText("Elliptical aperture's major radius (pixels), which cannot be smaller than its minor radius.");
        ChangeHandlerMajorRadius changeHandlerMajorRadius = new ChangeHandlerMajorRadius();
        majorRadiusSlider.addChangeListener(changeHandlerMajorRadius);
        majorRadiusSlider.setOrientation(JSlider.HORIZONTAL);
        majorRadiusSlider.setMajorTickSpacing(20);
        majorRadiusSlider.setMinorTickSpacing(5);
        majorRadiusSlider.setPaintTicks(true);
        majorRadiusSlider.setPaintLabels(true);
        
        label4 = new JLabel("Minor radius (pixels):");
        label4.setToolTipText("Elliptical aperture's minor radius (pixels), which cannot be larger than its major radius.");
        minorRadiusPanel.add(label4);
        
        // Minor radius text field and slider.
        text4 = new JTextField(String.format("%d", ExtendedMath.nint(minorRadius)), 5);
        text4.setToolTipText("Elliptical aperture's minor radius (pixels), which cannot be larger than its major radius.");
        TextFieldHandler handler4 = textFieldHandler;
        text4.addActionListener(handler4);
        text4.addFocusListener(textFieldFocusHandler);
        minorRadiusPanel.add(text4);
        
        // Instantiate minor radius slider.
        minorRadiusSlider = new JSlider(JSlider.HORIZONTAL,MJ_MIN,MJ_MAX,ExtendedMath.nint(minorRadius));
        minorRadiusSlider.setToolTipText("Elliptical aperture's minor radius (pixels), which cannot be larger than its major radius.");
        ChangeHandlerMinorRadius changeHandlerMinorRadius = new ChangeHandlerMinorRadius();
        minorRadiusSlider.addChangeListener(changeHandlerMinorRadius);
        minorRadiusSlider.setOrientation(JSlider.HORIZONTAL);
        minorRadiusSlider.setMajorTickSpacing(20);
        minorRadiusSlider.setMinorTickSpacing(5);
        minorRadiusSlider.setPaintTicks(true);
        minorRadiusSlider.setPaintLabels(true);
        
        label5 = new JLabel("Rotation angle (degrees):");
        label5.setToolTipText("Elliptical aperture's rotation angle (degrees).");
        rotAngPanel.add(label5);
        
        // Rotation-angle text field and slider
        text5 = new JTextField(String.format("%d", ExtendedMath.nint(rotationAngle)), 5);
        text5.setToolTipText("Elliptical aperture's rotation angle (degrees).");
        TextFieldHandler handler5 = textFieldHandler;
        text5.addActionListener(handler5);
        text5.addFocusListener(textFieldFocusHandler);
        rotAngPanel.add(text5);
        
        // Instantiate rotation-angle slider.
        rotAngSlider = new JSlider(JSlider.HORIZONTAL,SMIN,SMAX,ExtendedMath.nint(rotationAngle));
        rotAngSlider.setToolTipText("Rotation angle of ellipse (degrees).");
        ChangeHandlerRotAng changeHandlerRotAng = new ChangeHandlerRotAng();
        rotAngSlider.addChangeListener(changeHandlerRotAng);
        rotAngSlider.setOrientation(JSlider.HORIZONTAL);
        rotAngSlider.setMajorTickSpacing(15);
        rotAngSlider.setMinorTickSpacing(5);
        rotAngSlider.setPaintTicks(true);
        rotAngSlider.setPaintLabels(true);
        
        // Instantiate radio buttons.
        radio1 = new JRadioButton(radio1String);
        radio1.setFont(new Font(null, Font.PLAIN, fontSize));
        radio1.setActionCommand(radio1String);
        radio1.addActionListener(this);
        
        radio2 = new JRadioButton(radio2String);
        radio2.setFont(new Font(null, Font.PLAIN, fontSize));
        radio2.setActionCommand(radio2String);
        radio2.addActionListener(this);
        // The 5x button starts selected so that the radio state agrees with the initial MAG of 5.
        radio2.setSelected(true);
        
        radio3 = new JRadioButton(radio3String);
        radio3.setFont(new Font(null, Font.PLAIN, fontSize));
        radio3.setActionCommand(radio3String);
        radio3.addActionListener(this);
        
        radio4 = new JRadioButton(radio4String);
        radio4.setFont(new Font(null, Font.PLAIN, fontSize));
        radio4.setActionCommand(radio4String);
        radio4.addActionListener(this);
        
        // Group radio buttons.
        radioGroup = new ButtonGroup();
        // The group makes the four buttons mutually exclusive; their on-screen order comes from
        // the panel they are added to, not from this order.
        radioGroup.add(radio2);
        radioGroup.add(radio1);
        radioGroup.add(radio3);
        radioGroup.add(radio4);
        
        // Instantiate radio panel and add radio buttons.
        JPanel radioPanel = new JPanel(new GridLayout(1, 4, 0, 0)); 
        radioPanel.add(radio1);
        radioPanel.add(radio2);
        radioPanel.add(radio3);
        radioPanel.add(radio4);
        
        // "Sky Annulus" button.
        skyAnnulus  = new JButton("Sky Annulus");
        skyAnnulus.setToolTipText("Change sky-annulus major radii.");
        skyAnnulus.setActionCommand("skyAnnulus");
        skyAnnulus.addActionListener(this);
        // buttonEnabled lets the caller open the panel with the sky-annulus button already
        // disabled.
        if (buttonEnabled) {
            skyAnnulus.setEnabled(true);
        } else {
            skyAnnulus.setEnabled(false);
        }
        buttonPanel.add(skyAnnulus);
        
        // "Apply" button.
        apply  = new JButton("Apply");
        apply.setToolTipText("Apply the changes, and recompute the photometry.");
        apply.setActionCommand("apply");
        apply.addActionListener(this);
        buttonPanel.add(apply);
        
        // "Close" button.
        close  = new JButton("Close");
        close.setToolTipText("Close window (may not apply all settings).");
        close.setActionCommand("close");
        close.addActionListener(this);
        buttonPanel.add(close);
        
        // "Center Viewport" button.
        JButton center  = new JButton("Center Viewport");
        center.setToolTipText("Adjust scroll bars so aperture is centered in viewport.");
        center.setActionCommand("center");
        center.addActionListener(this);
        
        // Instantiate grid-bag layout.
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        setLayout(gridbag);
        c.ipadx = 5; // internal horizontal padding
        c.ipady = 5; // internal vertical padding
        c.insets = new Insets(5,5,5,5); // external padding
        
        // Widget panel (icon and center spinners)
        c.fill = GridBagConstraints.NONE;
        // The controls stack in column 0, rows 0 through 10, each centred at its preferred size
        // with equal weight.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(widgetPanel, c);
        add(widgetPanel);
        
        // Ellipse lock (CheckBox)
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(checkBoxPanel, c);
        add(checkBoxPanel);
        
        // Major-radius slider panel            
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(majorRadiusPanel, c);
        add(majorRadiusPanel);
        
        // The sliders use HORIZONTAL fill so they stretch across the column, while their label
        // panels keep their preferred width.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(majorRadiusSlider, c);
        add(majorRadiusSlider);
                
        // Minor-radius slider panel
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(minorRadiusPanel, c);
        add(minorRadiusPanel);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(minorRadiusSlider, c);
        add(minorRadiusSlider);
        
        // Rotation-angle slider panel
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(rotAngPanel, c);
        add(rotAngPanel);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(rotAngSlider, c);
        add(rotAngSlider);
        
        // Magnification radio buttons
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 8;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(radioPanel, c);
        add(radioPanel);
        
        // Center center-panel display in viewport.
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 9;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(center, c);
        add(center);

        // Buttons (Sky Annulus, Apply, Close)
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 10;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        add(buttonPanel);
        
        // Instantiate scroll pane..
        jScrollPane = new JScrollPane(ellipseGraphic,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        
        // Create center panel of graphics display.
        c.fill = GridBagConstraints.BOTH;
        // The preview spans column 1 across all eleven control rows. Its weight of 10 against the
        // controls' 1 gives it most of any extra space when the window grows.
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 11;
        c.gridheight = 11;
        c.weightx = 10.0;
        c.weighty = 10.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jScrollPane, c);
        add(jScrollPane);
       
        // Add border around entire table.
        setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(10, 10, 10, 10),
        BorderFactory.createTitledBorder("The aperture overlay is red, and, if shown, the sky-annulus overlay is green (inner) and yellow (outer).")));
        
        // Instantiate Ellipse JFrame.
        frame = new JFrame("Elliptical-Aperture Attributes");
        
        // These values are applied only now, after every listener exists, so the handlers run. A
        // true lock flag runs the lock branch of CheckBoxHandler, making the minor radius equal
        // the major and the angle 0.
        ellipseLock.setSelected(ellipseLockFlag);
        majorRadiusSlider.setValue(ExtendedMath.nint(majorRadius));
        minorRadiusSlider.setValue(ExtendedMath.nint(minorRadius));
        rotAngSlider.setValue((int)rotationAngle);
        
        // Initialize text color of "apply" button.
        apply.setForeground(new Color(0,0,0));
        
        // Get the horizontal and vertical scroll bars of the scroll pane.
        hScrollBar = jScrollPane.getHorizontalScrollBar();
        vScrollBar = jScrollPane.getVerticalScrollBar();
        
    }

    public JFrame getFrame() {
        return frame;
    }

    public Ellipse getEllipse() {
        return ellipse;
    }
    
    // Set major radius.
    private void setMajorRadius() {
        // Reads text3 and brings the major radius and everything coupled to it into agreement.
        // Unparsable or null text counts as 0. The value is clamped to 0 through MAXAPERTURERADIUS
        // and, when unlocked, raised to the minor radius. The result is then written back as an
        // integer to the field and slider. For example, text 12 with minor radius 20, unlocked,
        // leaves 20 in the field, the slider and majorRadius.
        try {
            String s = text3.getText();
            try {
                majorRadius = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                majorRadius = 0.0;
            }
        } catch (NullPointerException npException) {
            majorRadius = 0.0;
        }
        int val = ExtendedMath.nint(majorRadius);
        if (val > MAXAPERTURERADIUS) {
            val = MAXAPERTURERADIUS;
        }
        if (val < 0) {
            val = 0;
        }
        
        // Major radius cannot be smaller than minor radius.
        if (!ellipseLockFlag) {
            if (val < minorRadius) {
                val = ExtendedMath.nint(minorRadius);
            } 
        }
        
        majorRadius = val;
        // A zero value still shows as 0 in the field and slider but is stored as 0.01, so the
        // ellipse is never built with a zero radius.
        if (majorRadius <= 0.0) {
            majorRadius = 0.01;
        }
        
        text3.setText(String.format("%d", val));
        majorRadiusSlider.setValue(val);
        
        // When locked, the minor radius follows the major through setMinorRadius, which re-reads
        // the field just written. When unlocked, only the minor slider's maximum moves, rounded up
        // to a DELTA step; major 47 gives 60.
        if (ellipseLockFlag) {
            minorRadius = majorRadius;
            text4.setText(String.format("%d", (int)minorRadius));
            setMinorRadius();
            
        } else {
            // Skipped while the minor slider has not been created yet.
            if (minorRadiusSlider != null) {
                BoundedRangeModel brm = minorRadiusSlider.getModel();
                brm.setMaximum((int)Math.ceil(majorRadius/(double) DELTA)*DELTA);
                minorRadiusSlider.setModel(brm);
            }
        }
    }
    
    // Set minor radius.
    private void setMinorRadius() {
        // Uses the same parse-and-clamp path as setMajorRadius, but caps the value at the current
        // major radius. When both radii change, setMajorRadius must therefore run first, as in
        // applySettings. For example, major 30 with text 45 stores 30.
        try {
            String s = text4.getText();
            try {
                minorRadius = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                minorRadius = 0.0;
            }
        } catch (NullPointerException npException) {
            minorRadius = 0.0;
        }
        int val = ExtendedMath.nint(minorRadius);
        if (val > MAXAPERTURERADIUS) {
            val = MAXAPERTURERADIUS;
        }
        if (val < 0) {
            val = 0;
        }
        
        // Minor radius cannot be larger than major radius.
        if (val > majorRadius) {
            val = ExtendedMath.nint(majorRadius);
        }
        
        minorRadius = val;
        if (minorRadius <= 0.0) {
            minorRadius = 0.01;
        }
        
        text4.setText(String.format("%d", val));
        minorRadiusSlider.setValue(val);
        
        // When unlocked, the major slider's minimum follows the minor radius rounded down to a
        // DELTA step; minor 30 gives 20. The slider can therefore still be dragged below the minor
        // radius, and ChangeHandlerMajorRadius raises it.
        if (!ellipseLockFlag) {
            if (majorRadiusSlider != null) {
                BoundedRangeModel brm = majorRadiusSlider.getModel();
                brm.setMinimum((int)Math.floor(minorRadius/(double) DELTA)*DELTA);
                majorRadiusSlider.setModel(brm);
            }
        }
    }

    // Set rotation angle.
    private void setRotationAngle() {
        // Unlike the radii, the angle gets no 0.01 floor. Unparsable text becomes 0, and values
        // past either end are set to that end, so the field never shows more than 90 or less than
        // -90.
        try {
            String s = text5.getText();
            try {
                rotationAngle = Double.valueOf(s);
            } catch (NumberFormatException nfException) {
                rotationAngle = 0.0;
            }
        } catch (NullPointerException npException) {
            rotationAngle = 0.0;
        }
        int val = ExtendedMath.nint(rotationAngle);
        if (val < SMIN) {
            val = SMIN;
        }
        if (val > SMAX) {
            val = SMAX;
        }
        rotationAngle = val;
        text5.setText(String.format("%d", val));
        rotAngSlider.setValue(val);
    }
    
    // Getters
    public JButton getSkyAnnulusButton() {
        return skyAnnulus;
    }
    
    public EllipseGraphic getEllipseGraphic() {
        return ellipseGraphic;
    }
    
    public JSpinner getSpinnerX() {
        return spinnerX;
    }
    
    public JSpinner getSpinnerY() {
        return spinnerY;
    }

    // Create and show an ellipse-parameters GUI.
    public void createAndShowGUI() {
        // Disposing on close frees only this window. pack computes preferred sizes, but the fixed
        // 1100 by 750 set just after is the size the window actually opens at.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        //Create and set up the content pane.
        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);
        
        frame.pack();
        frame.setSize(1100, 750);
        
        // getLocationOnScreen needs the control frame to be showing. This window then opens 100
        // pixels to its right, at the same height.
        Point pointOfMainGUI = (Point) controlJFrame.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY());
        frame.setLocation(pointOfFrame);
        
        frame.setVisible(true);
        frame.getRootPane().setDefaultButton(close);
        close.requestFocus();
        
    }

    // Main method to initiate the Ellipse GUI.
    public static void main(String[] args) {
        // The panel reads the photometry radii from a control frame and opens beside it.
        final ControlJFrame controlJFrame = new ControlJFrame();
        // Starts locked with major 50, so the lock branch run during construction replaces the
        // passed 10 and 20 with a minor radius of 50 and an angle of 0.
        final EllipsePanel ellipsePanel = new EllipsePanel(0.0, 0.0, 50.0, 10.0, 20.0, true, controlJFrame, true);
        
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The control frame is shown first because this panel positions itself from that
                // frame's screen location.
                controlJFrame.createAndShowGUI();
                ellipsePanel.createAndShowGUI();
            }
        });
        
    }
    
    /**
     * Inner class for using the center (X,Y) spinner.
     */
    private class ChangeHandlerX implements ChangeListener {
        
        /**
         * Runs on every spinner change, including the setValue(-1) this handler performs itself
         * after bad input. The apply and recompute buttons are flagged, and the zoom and magnifier
         * refreshed, before the new value is parsed.
         */
        @Override
        public void stateChanged(ChangeEvent e) {

            // Set "Apply" button text color to red.
            EllipsePanel.this.setApplyButtonTextRed();
            
            // Set "Recompute" button text color to red.
            EllipsePanel.this.controlJFrame.setRecomputeButtonTextRed();

            // Refresh zoom and magnified images.
            EllipsePanel.this.controlJFrame.getZoom().refresh();
            EllipsePanel.this.controlJFrame.getMagnifier().getMagnifiedImage().repaint();

            // Set the pixel x-positions.
            int valueX;
            // The spinner value is a 1-based X pixel, and subtracting jImageFirst + 1 gives the
            // sub-image column. For example, X 250 with jImageFirst 200 gives jcenter 49, the
            // inverse of the constructor's formula. Text that is not an integer leaves valueX at 0
            // and jcenter at -1, and resets the spinner to -1.
            String s1 = EllipsePanel.this.spinnerX.getValue().toString();

            try {
                valueX = Integer.valueOf(s1);
                EllipsePanel.this.jcenter = valueX - EllipsePanel.this.jImageFirst - 1;
            } catch (NumberFormatException nfException) {
                valueX = 0;
                EllipsePanel.this.jcenter = -1;
                EllipsePanel.this.spinnerX.setValue(-1);
            }

            // Register the new pixel-X position in the ControlJFrame panel.
            EllipsePanel.this.controlJFrame.getSpinnerX().setValue(valueX);

            // Draw the cursor at the new position.
            EllipsePanel.this.ellipseGraphic.setCursorImageIndices(EllipsePanel.this.icenter, EllipsePanel.this.jcenter, 0);
            // The cursor is redrawn from the stored row and the new column, so an X change keeps
            // whatever row the Y spinner last set.
            EllipsePanel.this.ellipseGraphic.repaint();

        }
    }
    
    /**
     * Inner class for using the center (X,Y) spinner.
     */
    private class ChangeHandlerY implements ChangeListener {
        
        /**
         * Mirrors ChangeHandlerX for the row; for example, Y 151 with iImageFirst 100 gives
         * icenter 50.
         */
        @Override
        public void stateChanged(ChangeEvent ev) {
            
            // Set "Apply" button text color to red.
            EllipsePanel.this.setApplyButtonTextRed();
            
            // Set "Recompute" button text color to red.
            EllipsePanel.this.controlJFrame.setRecomputeButtonTextRed();
            
            // Refresh zoom and magnified images.
            EllipsePanel.this.controlJFrame.getZoom().refresh();
            EllipsePanel.this.controlJFrame.getMagnifier().getMagnifiedImage().repaint();
            
            // Set the pixel y-positions.
            int valueY;
            // The text is parsed twice: once into valueY, which is sent to the control frame's Y
            // spinner, and once for the row index.
            String s2 = EllipsePanel.this.spinnerY.getValue().toString();
            
            try {
                valueY = Integer.valueOf(s2);
                EllipsePanel.this.icenter = Integer.valueOf(s2) - EllipsePanel.this.iImageFirst - 1;
            } catch (NumberFormatException nfException) {
                valueY = 0;
                EllipsePanel.this.icenter = -1;
                EllipsePanel.this.spinnerY.setValue(-1);
            }

            // Register the new pixel-Y position in the ControlJFrame panel.
            EllipsePanel.this.controlJFrame.getSpinnerY().setValue(valueY);

            // Draw the cursor at the new position.
            EllipsePanel.this.ellipseGraphic.setCursorImageIndices(EllipsePanel.this.icenter, EllipsePanel.this.jcenter, 0);
            EllipsePanel.this.ellipseGraphic.repaint();
            
        }
        
    }
    
    // Make "Apply" button text color red.
    public void setApplyButtonTextRed() {
        // Red marks edits not yet applied; applySettings and the constructor set the text back to
        // black.
        apply.setForeground(new Color(255,0,0));
    }

    public JButton getApplyButton() {
        return apply;
    }
    
    // Apply settings, but do not close dialog-box frame.
    public void applySettings() {
        // Re-reads both radius fields, major first so the minor radius is capped against the new
        // major. The angle is not re-read and keeps the value its field or slider last set.
        setMajorRadius();
        setMinorRadius();
        
        // Equal radii switch the lock on. If the box was clear, setSelected fires CheckBoxHandler,
        // whose lock branch zeros the angle and disables the minor and angle inputs before the
        // ellipse is rebuilt.
        if (majorRadius == minorRadius) {
            ellipseLockFlag = true;
            ellipseLock.setSelected(ellipseLockFlag);
        }
        // Everything after this publishes the rebuilt ellipse. The control frame is flagged for
        // recomputation and repainted, and its zoom is refreshed. Its aperture button is
        // relabelled as major/minor/angle in whole numbers, for example 30/20/45->Alter, and the
        // values are stored in APT.
        ellipse.computeEllipse(majorRadius, minorRadius, rotationAngle);
        
        // Re-Compute photometry, since aperture has changed..
        controlJFrame.setRecomputeButtonTextRed();

        // Repaint the control state.
        controlJFrame.repaint();

        // Refresh zoom panel.
        controlJFrame.getZoom().refreshKeep();

        // Refresh the control-panel's aperture-attributes button.
        controlJFrame.getApertureAttributesButton().setText(String.format("%d/%d/%d->Alter",
            (int)majorRadius, (int)minorRadius, (int)rotationAngle));

        // Set parameters in the APT application.
        APT.setMajorRadius(majorRadius);

        // Set aperture correction
        int autoApertureCorrectionFlag = APT.getAutoApertureCorrectionFlag();
        // The aperture correction is looked up only when APT's auto flag is 1 or more. This
        // happens after the new major radius is stored in APT and before the minor radius, angle
        // and lock flag are stored.
        if (autoApertureCorrectionFlag >= 1) {
            PhotometrySettings photometrySettings = controlJFrame.getPhotometrySettings();
            photometrySettings.lookUpAndSetApertureCorrection();
        }

        APT.setMinorRadius(minorRadius);
        APT.setRotationAngle(rotationAngle);
        APT.setEllipseLockFlag(ellipseLockFlag);

        // Set sky-annulus radii.
        PhotometryRadii photometryRadii = controlJFrame.getPhotometryRadii();
        // When a photometry-radii panel exists, the sky annulus is reset to fixed 5-pixel steps
        // beyond the truncated major radius; major 30.7 gives inner 35 and outer 40. That panel's
        // own applySettings then commits the new text.
        if (photometryRadii != null) {

            // Set radius of sky-annulus inner radius.
            int radiusSkyAnnulusInner = (int) majorRadius + 5;
            photometryRadii.getText3().setText(String.format("%d", radiusSkyAnnulusInner));

            // Set radius of sky-annulus outer radius.
            int radiusSkyAnnulusOuter = radiusSkyAnnulusInner + 5;
            photometryRadii.getText4().setText(String.format("%d", radiusSkyAnnulusInner + 5));

            // Set text of alter-button .
            photometryRadii.getApertureAttributesButton().setText(String.format("%d/%d/%d->Alter", (int) majorRadius,
                    (int) minorRadius, (int) rotationAngle));

            // Apply settings in photometric-radii panel.
            photometryRadii.applySettings(1);

        }
        
        // Paint the new ellipse.
        ellipseGraphic.repaint();
        
        // Set the color of the apply button back to black.
        apply.setForeground(new Color(0,0,0));
    }
    
    // Common action-listener for the buttons and magnification radio buttons.
    @Override
    public void actionPerformed(ActionEvent evt) {
        
        // Shared by the four buttons and the four radio buttons. Button commands are matched
        // first, and any other command is treated as a magnification label.
        if (evt.getActionCommand().equals("apply")) {
            
            applySettings();           

        } else if (evt.getActionCommand().equals("center")) {

            // Find center of panel.
            Rectangle bounds = jScrollPane.getViewport().getViewRect();
            // The centring view position is half the slack in each direction; an 801-wide view in
            // a 500-wide viewport gives x 150. The offsets and the scroll-bar ranges and values
            // are then printed to standard output.
            Dimension size = jScrollPane.getViewport().getViewSize();
            int xcenter = (size.width - bounds.width ) / 2;
            int ycenter = (size.height - bounds.height) / 2;

            jScrollPane.getViewport().setViewPosition(new Point(xcenter, ycenter));
            
            System.out.printf("xcenter = %d\n", xcenter);
            System.out.printf("ycenter = %d\n", ycenter);
            
            // debug
            System.out.printf("hsbMin = %d\n", hScrollBar.getMinimum());
            System.out.printf("vsbMin = %d\n", vScrollBar.getMinimum());
            System.out.printf("hsbMax = %d\n", hScrollBar.getMaximum());
            System.out.printf("vsbMax = %d\n", vScrollBar.getMaximum());
            System.out.printf("hsbVal = %d\n", hScrollBar.getValue());
            System.out.printf("vsbVal = %d\n", vScrollBar.getValue());   
            
        } else if (evt.getActionCommand().equals("close")) {

             // Enable the control panel's photometric attributes button.
             PhotometryRadii photometryRadii = controlJFrame.getPhotometryRadii();
             // Closing re-enables the photometry-radii panel's aperture-attributes button and
             // disposes the window; edits that were never applied are not sent to APT.
             photometryRadii.getApertureAttributesButton().setEnabled(true);

            // Close window.
            frame.dispose();
            
        } else if (evt.getActionCommand().equals("skyAnnulus")) {
             
            // Display the sky-annulus panel.
            controlJFrame.displayPhotometryRadiiPanel(false);
                        
            // Disable the sky-annulus button.
            skyAnnulus.setEnabled(false);
            
        } else {
            
            // Set magnification factor.
            if (evt.getActionCommand().equals(radio1String)) {
                // An unmatched command leaves MAG unchanged, but the graphic is still given the
                // current value and repainted.
                MAG = 1;
            } else if (evt.getActionCommand().equals(radio2String)) {
                MAG = 5;
            } else if (evt.getActionCommand().equals(radio3String)) {
                MAG = 10;
            } else if (evt.getActionCommand().equals(radio4String)) {
                MAG = 20;
            }
            ellipseGraphic.setPanelMagnification(MAG);
            ellipseGraphic.repaint();
        }
    }
    
}
