/*
 * Collects eleven source-detection and aperture settings for an aperture-correction run and starts
 * that run on a background SwingWorker, with a progress bar that tracks it. The constructor seeds
 * each setting from the shared Properties object, falling back to a fixed default, and shows it in
 * a labelled text field. When the Compute button is pressed, or at once in push-compute mode,
 * computeActions runs the eleven setters. Each setter re-reads its field, repairs or clamps the
 * value, writes it back to the properties and stores it in a field, and only then is a Task
 * started. The Task's performTask builds an ApertureCorrections object from those fields, hands it
 * to the ControlJFrame and triggers the aperture-correction lookup; done() then reports success or
 * failure on the event dispatch thread.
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
import java.util.IllegalFormatConversionException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/** ApertureCorrectionsDialog creates a GUI that manages computing
 *  aperture corrections for one or more observations of a source
 *  field or star cluster.
 */
public class ApertureCorrectionsDialog extends JPanel implements ActionListener, PropertyChangeListener {
    /**
     * True only when the constructor receives pcb equal to 2. In that case the constructor starts
     * the computation at once and keeps the frame always on top, and done() closes the window
     * after a successful run.
     */
    private boolean pushComputeButton = false;
    /**
     * The eleven settings declared from here on start from the properties or their defaults in the
     * constructor. Each time computeActions runs, the set methods overwrite them from the text
     * fields, and performTask then passes them positionally to ApertureCorrections.
     */
    private int sourceMinimumNumberOfPixels;
    private int sourceMaximumNumberOfPixels;
    private int sourceGridSize;
    private int sourceWindowSize;
    private int numPixelsImageEdgeToSkip;
    private int maximumRadius;
    /**
     * Last value passed to setMyProgress. Only a copy is kept here; the bar itself is moved by the
     * "progress" property-change events.
     */
    private int progress;

    // Note: numberOfBrightIsolatedSources is assigned
    //         in the performTask method
    //          via the createIsolatedBrightSourceList method
    private int numberOfBrightIsolatedSources = 0; // Initial value only

    private double brightSourceDetectionThreshold;
    private double nearestNeighborDistance;
    private double faintSourceDetectionThreshold;
    private double saturationLevel;
    private double maxPeakToCentroidDistance;

    private JPanel panel;

    /**
     * text1 through text11 hold, in order, the same eleven settings that computeActions validates
     * one setter each, from the bright-source threshold in text1 to the peak-to-centroid distance
     * in text11.
     */
    private JTextField text1;
    private JTextField text2;
    private JTextField text3;
    private JTextField text4;
    private JTextField text5;
    private JTextField text6;
    private JTextField text7;
    private JTextField text8;
    private JTextField text9;
    private JTextField text10;
    private JTextField text11;

    /**
     * Status line under the parameters. It is red while idle, while computing and after a failure,
     * and turns green after a successful run.
     */
    private JLabel progressBarLabel;

    private JButton autoApertureCorrections;
    private JButton close;

    private JFrame frame;

    private Properties properties;
    /**
     * Used only to reach the static JOptionPane.showMessageDialog. Java resolves that call through
     * the class, so the field's value plays no part.
     */
    private JOptionPane helpDialog;
    private ControlJFrame controlJFrame;

    private ImageIcon icon = APT.icon;

    /**
     * Null until performTask has run on the worker thread. After that it holds the object from the
     * latest run.
     */
    private ApertureCorrections apertureCorrections = null;

    /**
     * Null until computeActions creates a Task, so setMyProgress is only usable after that point.
     */
    private Task task = null;
    private JProgressBar progressBar;

    /** Constructor.
     *
     * @param cjf the controlJFrame
     * @param pcb push-compute-button bit
     */
    public ApertureCorrectionsDialog(ControlJFrame cjf, int pcb) {
        super();

        controlJFrame = cjf;

        // Any value of pcb other than 2 leaves the dialog in interactive mode.
        if (pcb == 2) {
            pushComputeButton = true;
        }

        // The setters write accepted values back into this same Properties object, under the same
        // keys that are read below.
        properties = APT.getProperties();

        // Each of the eleven blocks here follows the same rule. A missing key makes
        // Double.valueOf(null) throw NullPointerException, or Integer.valueOf(null) throw
        // NumberFormatException, and non-numeric text throws NumberFormatException. Any of these
        // gives the default, e.g. an absent key gives 10.0 here.
        String s = properties.getProperty("apertureCorrectionsBrightSourceDetectionThreshold");
        try {
            brightSourceDetectionThreshold = Double.valueOf(s);
        } catch (NullPointerException npException) {
            brightSourceDetectionThreshold = 10.0;
        }
        catch (NumberFormatException nfException) {
            brightSourceDetectionThreshold = 10.0;
        }

        s = properties.getProperty("apertureCorrectionsSourceMinimumNumberOfPixels");
        try {
            sourceMinimumNumberOfPixels = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            sourceMinimumNumberOfPixels = 50;
        }
        catch (NumberFormatException nfException) {
            sourceMinimumNumberOfPixels = 50;
        }

        // Values are only parsed here, not range-checked. A stored 0 or even window size therefore
        // appears in its field until computeActions runs the matching setter.
        s = properties.getProperty("apertureCorrectionsSourceMaximumNumberOfPixels");
        try {
            sourceMaximumNumberOfPixels = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            sourceMaximumNumberOfPixels = 1000;
        }
        catch (NumberFormatException nfException) {
            sourceMaximumNumberOfPixels = 1000;
        }

        s = properties.getProperty("apertureCorrectionsSourceGridSize");
        try {
            sourceGridSize = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            sourceGridSize = 64;
        }
        catch (NumberFormatException nfException) {
            sourceGridSize = 64;
        }

        s = properties.getProperty("apertureCorrectionsSourceWindowSize");
        try {
            sourceWindowSize = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            sourceWindowSize = 129;
        }
        catch (NumberFormatException nfException) {
            sourceWindowSize = 129;
        }

        s = properties.getProperty("apertureCorrectionsNumPixelsImageEdgeToSkip");
        try {
            numPixelsImageEdgeToSkip = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            numPixelsImageEdgeToSkip = 40;
        }
        catch (NumberFormatException nfException) {
            numPixelsImageEdgeToSkip = 40;
        }

        s = properties.getProperty("apertureCorrectionsNearestNeighborDistance");
        try {
            nearestNeighborDistance = Double.valueOf(s);
        } catch (NullPointerException npException) {
            nearestNeighborDistance = 30.0;
        }
        catch (NumberFormatException nfException) {
            nearestNeighborDistance = 30.0;
        }

        s = properties.getProperty("apertureCorrectionsMaximumRadius");
        try {
            maximumRadius = Integer.valueOf(s);
        } catch (NullPointerException npException) {
            maximumRadius = 15;
        }
        catch (NumberFormatException nfException) {
            maximumRadius = 15;
        }

        s = properties.getProperty("apertureCorrectionsFaintSourceDetectionThreshold");
        try {
            faintSourceDetectionThreshold = Double.valueOf(s);
        } catch (NullPointerException npException) {
            faintSourceDetectionThreshold = 3.0;
        }
        catch (NumberFormatException nfException) {
            faintSourceDetectionThreshold = 3.0;
        }

        s = properties.getProperty("apertureCorrectionsSaturationLevel");
        try {
            saturationLevel = Double.valueOf(s);
        } catch (NullPointerException npException) {
            saturationLevel = 65535.0;
        }
        catch (NumberFormatException nfException) {
            saturationLevel = 65535.0;
        }

        s = properties.getProperty("apertureCorrectionsMaxPeakToCentroidDistance");
        try {
            maxPeakToCentroidDistance = Double.valueOf(s);
        } catch (NullPointerException npException) {
            maxPeakToCentroidDistance = 1.0;
        }
        catch (NumberFormatException nfException) {
            maxPeakToCentroidDistance = 1.0;
        }

        // Create panel
        panel = new JPanel();
        // The 13 rows are the eleven parameter rows plus one progress row and one button row.
        // GridLayout fills left to right, so each label must be added directly before its
        // component.
        GridLayout panelLayout = new GridLayout(13, 2, 10, 10);
        panel.setLayout(panelLayout);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        // The header spans six columns and rows 0 to 2; the parameter panel is placed below it
        // from row 3.
        JLabel panelLabel = new JLabel("     Compute Aperture Correction vs. Aperture Radius", icon, SwingConstants.CENTER);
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

        JLabel label1 = new JLabel("Bright-source detection threshold (σs above background): ");
        panel.add(label1);

        // The field shows the formatted value, and computeActions parses that text back. Rounding
        // in the display therefore becomes the setting: a stored 7.25 shows as "7.3" and is later
        // read as 7.3.
        text1 = new JTextField(String.format("%.1f", brightSourceDetectionThreshold), 5);
        text1.setToolTipText("Number of data-distribution half widths or sigmas above local median for bright-source detection.");
        panel.add(text1);

        JLabel label2 = new JLabel("Bright-source minimum number of pixels: ");
        panel.add(label2);

        text2 = new JTextField(String.format("%d", sourceMinimumNumberOfPixels), 5);
        text2.setToolTipText("Minimum number of contiguous pixels comprising a bright source.");
        panel.add(text2);

        JLabel label3 = new JLabel("Bright-source maximum number of pixels: ");
        panel.add(label3);

        text3 = new JTextField(String.format("%d", sourceMaximumNumberOfPixels), 5);
        text3.setToolTipText("Maximum number of contiguous pixels comprising a bright source.");
        panel.add(text3);

        JLabel label4 = new JLabel("Grid size for local image calculations (pixels): ");
        panel.add(label4);

        text4 = new JTextField(String.format("%d", sourceGridSize), 5);
        text4.setToolTipText("Grid size for local image calculations (pixels).");
        panel.add(text4);

        JLabel label5 = new JLabel("Window size for local image calculations (pixels): ");
        panel.add(label5);

        text5 = new JTextField(String.format("%d", sourceWindowSize), 5);
        text5.setToolTipText("Window size for local image calculations (pixels); must be an odd number.");
        panel.add(text5);

        JLabel label6 = new JLabel("Number of image-edge pixels to skip: ");
        panel.add(label6);

        text6 = new JTextField(String.format("%d", numPixelsImageEdgeToSkip), 5);
        text6.setToolTipText("Number of pixel rows and columns around image edge to omit source detections from source list.");
        panel.add(text6);

        JLabel label7 = new JLabel("Minimum nearest-neighbor-source distance (pixels): ");
        panel.add(label7);

        // The %.0f format drops fractions. A stored 12.6 appears as "13", and
        // setNearestNeighborDistance later reads 13.0.
        text7 = new JTextField(String.format("%.0f", nearestNeighborDistance), 5);
        text7.setToolTipText("Minimum distance allowed for nearest-neighbor sources (pixels).");
        panel.add(text7);

        JLabel label8 = new JLabel("Maximum aperture radius (pixels): ");
        panel.add(label8);

        text8 = new JTextField(String.format("%d", maximumRadius), 5);
        text8.setToolTipText("Largest aperture radius for which to compute an aperture correction.");
        panel.add(text8);

        JLabel label9 = new JLabel("Faint-source detection threshold (σs above background): ");
        panel.add(label9);

        text9 = new JTextField(String.format("%.1f", faintSourceDetectionThreshold), 5);
        text9.setToolTipText("Number of data-distribution half widths above local median for faint-source detection.");
        panel.add(text9);

        // Determine image-data units used, and put
        //  this string in the label for the next field
        String bunit = APT.getBUNIT();
        JLabel label10 = new JLabel(String.format("Image-data saturation level (%s): ", bunit));
        panel.add(label10);

        // The format string comes from FormatUtilities for this value. setSaturationLevel uses the
        // same call, so the displayed text and the stored text are formatted alike.
        String fd = FormatUtilities.getFormatDescriptor(saturationLevel, "%");
        text10 = new JTextField(String.format(fd, saturationLevel), 5);
        text10.setToolTipText("The value in image-data units that the data are considered to be in the nonlinear regime or saturation.");
        panel.add(text10);

        JLabel label11 = new JLabel("Maximum peak-to-centroid distance (fractional pixels):");
        panel.add(label11);

        text11 = new JTextField(String.format("%.2f", maxPeakToCentroidDistance), 5);
        text11.setToolTipText("The maximum distance allowed between a source's peak and its centroid, in fractional pixels.");
        panel.add(text11);

        progressBarLabel = new JLabel("The button below starts the computation:");
        progressBarLabel.setForeground(new Color(200, 0, 0));
        panel.add(progressBarLabel);

        // The 0 to 100 range matches SwingWorker's progress range. setProgress rejects values
        // outside it, so every value the bar receives falls within these bounds.
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        panel.add(progressBar);

        //Create the "compute" and "close" buttons.
        autoApertureCorrections = new JButton("Compute");
        // actionPerformed dispatches on these action-command strings, not on the button text.
        autoApertureCorrections.setActionCommand("autoApertureCorrections");
        autoApertureCorrections.addActionListener(this);
        panel.add(autoApertureCorrections);

        close = new JButton("Close Window");
        close.setActionCommand("close");
        close.addActionListener(this);
        panel.add(close);

        // GridBagLayout.setConstraints stores a copy of the constraints, so c can be reused for
        // the panel after the header.
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 6;
        c.gridheight = 6;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;

        gridbag.setConstraints(panel, c);
        add(panel);

        //Create the frame.
        frame = new JFrame("Aperture-Correction Tool");

        // In push-compute mode the worker starts before the frame is shown or given its content.
        // Any setter messages therefore appear before the window does.
        if (pushComputeButton) {
            computeActions();
            frame.setAlwaysOnTop(true);
        }
    }

    /** method setBrightSourceDetectionThreshold
     *
     */
    private void setBrightSourceDetectionThreshold() {
        // Parses text1 and falls back to 10.0, written back to the field, on bad text. Negatives
        // are also reset to 10.0, and values below 5.0 get advice but are kept. For example, "-2"
        // becomes 10.0 with no message, while "0" passes the negative check, triggers the message
        // and stays 0.0. The property is stored rounded to one decimal, but the field keeps the
        // full value, so 7.25 is stored as "7.3" and used as 7.25.
        double val;
        try {
            String s = text1.getText();
            try {
                val = Double.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 10.0;
                text1.setText(String.format("%.1f", val));
            }
            catch (IllegalFormatConversionException ifcException) {
                val = 10.0;
                text1.setText(String.format("%.1f", val));
            }
        } catch (NullPointerException npException) {
            val = 10.0;
            text1.setText(String.format("%.1f", val));
        }

        // This forces the value to be positive...
        if (val < 0.0) {
            val = 10.0;
            text1.setText(String.format("%.1f", val));
        }

        if (val < 5.0) {
            // The message dialog is modal, so computeActions waits here before the next setter
            // runs. The messages therefore appear one at a time, before the worker starts.
            helpDialog.showMessageDialog(this,
                    "It is recommended that the bright-source detection threshold\n" +
                            "be set to a value 5.0 or greater.\n\n\n", "Message",
                    JOptionPane.PLAIN_MESSAGE, icon);
        }
        properties.setProperty("apertureCorrectionsBrightSourceDetectionThreshold",
                String.format("%.1f", val));

        brightSourceDetectionThreshold = val;
    }

    /** method setSourceMinPixels
     *
     */
    private void setSourceMinPixels() {
        // Bad text and any value below 1 both give 50. For example, "0", "-5" and "abc" each
        // become 50. No comparison with the maximum pixel count is made here.
        int val;
        try {
            String s = text2.getText();
            try {
                val = Integer.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 50;
                text2.setText(String.format("%d", val));
            }
        } catch (NullPointerException npException) {
            val = 50;
            text2.setText(String.format("%d", val));
        }

        // This forces the value to be positive...
        if (val < 1) {
            val = 50;
            text2.setText(String.format("%d", val));
        }

        properties.setProperty("apertureCorrectionsSourceMinimumNumberOfPixels",
                String.format("%d", val));

        sourceMinimumNumberOfPixels = val;
    }

    /** method setSourceMaxPixels
     *
     */
    private void setSourceMaxPixels() {
        // Same rule as the minimum, with a default of 1000. A minimum larger than the maximum,
        // such as 2000 and 1000, passes both setters unchanged.
        int val;
        try {
            String s = text3.getText();
            try {
                val = Integer.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 1000;
                text3.setText(String.format("%d", val));
            }
        } catch (NullPointerException npException) {
            val = 1000;
            text3.setText(String.format("%d", val));
        }

        // This forces the value to be positive...
        if (val < 1) {
            val = 1000;
            text3.setText(String.format("%d", val));
        }

        properties.setProperty("apertureCorrectionsSourceMaximumNumberOfPixels",
                String.format("%d", val));

        sourceMaximumNumberOfPixels = val;
    }

    /** Method setSourceGridSize.
     *
     */
    private void setSourceGridSize() {
        // Bad text or a value below 1 gives 64; there is no upper bound.
        int val;
        try {
            String s = text4.getText();
            try {
                val = Integer.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 64;
                text4.setText(String.format("%d", val));
            }
        } catch (NullPointerException npException) {
            val = 64;
            text4.setText(String.format("%d", val));
        }

        // This forces the value to be positive...
        if (val < 1) {
            val = 64;
            text4.setText(String.format("%d", val));
        }

        properties.setProperty("apertureCorrectionsSourceGridSize",
                String.format("%d", val));

        sourceGridSize = val;
    }

    /** method setSourceWindowSize
     *
     */
    private void setSourceWindowSize() {
        // A non-positive value or bad text gives 129. An even value is then raised by one after a
        // message, e.g. 128 becomes 129 and 2 becomes 3. Integer.MAX_VALUE is odd, so the
        // increment cannot overflow.
        int val;
        try {
            String s = text5.getText();
            try {
                val = Integer.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 129;
                text5.setText(String.format("%d", val));
            }
        } catch (NullPointerException npException) {
            val = 129;
            text5.setText(String.format("%d", val));
        }

        // This forces the value to be positive...
        if (val < 1) {
            val = 129;
            text5.setText(String.format("%d", val));
        }

        // This forces the value to be odd...
        if ((val % 2) == 0) {
            helpDialog.showMessageDialog(this,
                    "The window size must be an odd number.\n" +  "One will be added to the user-inputted value.\n\n\n", "Message",
                    JOptionPane.PLAIN_MESSAGE, icon);
            val = val + 1;
            text5.setText(String.format("%d", val));
        }

        properties.setProperty("apertureCorrectionsSourceWindowSize",
                String.format("%d", val));

        sourceWindowSize = val;
    }

    /** method setNumPixelsImageEdgeToSkip
     *
     */
    private void setNumPixelsImageEdgeToSkip() {
        // Bad text gives the default 40. Any parsed value below 10, including zero and negatives,
        // is clamped to 10 rather than reset to 40. For example, "5" and "-3" both become 10 after
        // a message.
        int val;
        try {
            String s = text6.getText();
            try {
                val = Integer.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 40;
                text6.setText(String.format("%d", val));
            }
        } catch (NullPointerException npException) {
            val = 40;
            text6.setText(String.format("%d", val));
        }

        // This forces the value to be large enough that the
        //   chosen sources are well inside the valid data...
        if (val < 10) {
            helpDialog.showMessageDialog(this,
                    "The minium allowed value of image edge pixels  \n" +
                            "to skip is 10; reseting it to 10...\n\n\n", "Message",
                    JOptionPane.PLAIN_MESSAGE, icon);
            val = 10;
            text6.setText(String.format("%d", val));
        }

        properties.setProperty("apertureCorrectionsNumPixelsImageEdgeToSkip",
                String.format("%d", val));

        numPixelsImageEdgeToSkip = val;
    }

    /** method setNearestNeighborDistance
     *
     */
    private void setNearestNeighborDistance() {
        // Negatives reset to 30.0. Values from 0 to below 10 get advice but are kept, e.g. 8 stays
        // 8 after the message. The property is stored with no decimals, so 12.6 is saved as "13".
        double val;
        try {
            String s = text7.getText();
            try {
                val = Double.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 30.0;
                text7.setText(String.format("%.0f", val));
            }
            catch (IllegalFormatConversionException ifcException) {
                val = 30.0;
                text7.setText(String.format("%.0f", val));
            }
        } catch (NullPointerException npException) {
            val = 30.0;
            text7.setText(String.format("%f.0", val));
        }

        // This forces the value to be positive...
        if (val < 0.0) {
            val = 30.0;
            text7.setText(String.format("%.0f", val));
        }

        if (val < 10.0) {
            helpDialog.showMessageDialog(this,
                    "It is recommended that the nearest-neighbor\n" +
                            "distance be set to 10 pixels or greater.\n\n\n", "Message",
                    JOptionPane.PLAIN_MESSAGE, icon);
        }
        properties.setProperty("apertureCorrectionsNearestNeighborDistance",
                String.format("%.0f", val));

        nearestNeighborDistance = val;
    }

    /** method setMaximumRadius
     *
     */
    private void setMaximumRadius() {
        // Bad text gives 15 silently, while any parsed value below 15 is raised to 15 with a
        // message, e.g. 8 becomes 15. There is no upper bound, so 40 is accepted as is.
        int val;
        try {
            String s = text8.getText();
            try {
                val = Integer.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 15;
                text8.setText(String.format("%d", val));
            }
        } catch (NullPointerException npException) {
            val = 15;
            text8.setText(String.format("%d", val));
        }

        // This forces the value to be 15 or greater...
        if (val < 15) {
            helpDialog.showMessageDialog(this,
                    "The minium allowed value of the maximum aperture radius \n" +
                            "is 15; reseting it to 15...\n\n\n", "Message",
                    JOptionPane.PLAIN_MESSAGE, icon);
            val = 15;
            text8.setText(String.format("%d", val));
        }

        properties.setProperty("apertureCorrectionsMaximumRadius",
                String.format("%d", val));

        maximumRadius = val;
    }

    /** method setFaintSourceDetectionThreshold
     *
     */
    private void setFaintSourceDetectionThreshold() {
        // Negatives reset to 3.0. Values above 5.0 get advice but are kept, so 6.0 stays 6.0 after
        // the message, while 5.0 passes silently.
        double val;
        try {
            String s = text9.getText();
            try {
                val = Double.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 3.0;
                text9.setText(String.format("%.1f", val));
            }
            catch (IllegalFormatConversionException ifcException) {
                val = 3.0;
                text9.setText(String.format("%.1f", val));
            }
        } catch (NullPointerException npException) {
            val = 3.0;
            text9.setText(String.format("%.1f", val));
        }

        // This forces the value to be positive...
        if (val < 0.0) {
            val = 3.0;
            text9.setText(String.format("%.1f", val));
        }

        if (val > 5.0) {
            helpDialog.showMessageDialog(this,
                    "It is recommended that the faint-source detection threshold\n" +
                            "be set to a value 5.0 or lower.\n\n\n", "Message",
                    JOptionPane.PLAIN_MESSAGE, icon);
        }
        properties.setProperty("apertureCorrectionsFaintSourceDetectionThreshold",
                String.format("%.1f", val));

        faintSourceDetectionThreshold = val;
    }

    /** method setSaturationLevel
     *
     */
    private void setSaturationLevel() {
        // Each branch that substitutes 65535.0 asks FormatUtilities for a format for that value
        // before writing the field. The stored property is formatted again from the final value.
        double val;
        try {
            String s = text10.getText();
            try {
                val = Double.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 65535.0;
                String fd = FormatUtilities.getFormatDescriptor(val, "%");
                text10.setText(String.format(fd, val));
            }
            catch (IllegalFormatConversionException ifcException) {
                val = 65535.0;
                String fd = FormatUtilities.getFormatDescriptor(val, "%");
                text10.setText(String.format(fd, val));
            }
        } catch (NullPointerException npException) {
            val = 65535.0;
            String fd = FormatUtilities.getFormatDescriptor(val, "%");
            text10.setText(String.format(fd, val));
        }

        // This forces the value to be positive...
        if (val < 0.0) {
            val = 65535.0;
            String fd = FormatUtilities.getFormatDescriptor(val, "%");
            text10.setText(String.format(fd, val));
        }

        String fd = FormatUtilities.getFormatDescriptor(val, "%");
        properties.setProperty("apertureCorrectionsSaturationLevel",
                String.format(fd, val));

        saturationLevel = val;
    }

    /** method setMaxPeakToCentroidDistance
     *
     */
    private void setMaxPeakToCentroidDistance() {
        // Negatives reset to 1.0, and zero is accepted. The property is stored with two decimals,
        // so 1.234 is saved as "1.23" while the field keeps 1.234.
        double val;
        try {
            String s = text11.getText();
            try {
                val = Double.valueOf(s);
            } catch(NumberFormatException nfException) {
                val = 1.0;
                text11.setText(String.format("%.2f", val));
            }
            catch (IllegalFormatConversionException ifcException) {
                val = 1.0;
                text11.setText(String.format("%.2f", val));
            }
        } catch (NullPointerException npException) {
            val = 1.0;
            text11.setText(String.format("%.2f", val));
        }

        // This forces the value to be positive...
        if (val < 0.0) {
            val = 1.0;
            text11.setText(String.format("%.2f", val));
        }

        properties.setProperty("apertureCorrectionsMaxPeakToCentroidDistance",
                String.format("%.2f", val));

        maxPeakToCentroidDistance = val;
    }

    /** Shows the dialog frame, placed relative to the main GUI.
     *
     */
    public void createAndShowGUI() {
        // With DISPOSE_ON_CLOSE, closing the window from its title bar releases the frame just as
        // closeActions does.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Add content to the window.
        setOpaque(true); //content panes must be opaque
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // The fixed size set after pack() replaces the packed size.
        frame.setSize(900, 710);

        // The frame is offset from the main GUI by 400 to the right and 100 down, so a main window
        // at (100, 50) puts the dialog at (500, 150). getLocationOnScreen throws
        // IllegalComponentStateException when the main window is not showing, which leads to the
        // fallback.
        try {
            Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
            Point pointOfFrame  = new Point((int) pointOfMainGUI.getX() + 400,
                    (int) pointOfMainGUI.getY() + 100);
            frame.setLocation(pointOfFrame);
        }
        catch  (IllegalComponentStateException icse) {
            System.out.printf("%s\n", icse.toString());

            // Fall back to the main-GUI location stored in the properties
            int mainGUIx = (int) Double.valueOf(properties.getProperty("mainGUIx")).doubleValue() + 400;
            int mainGUIy = (int) Double.valueOf(properties.getProperty("mainGUIy")).doubleValue() + 100;
            Point pointOfFrame  = new Point(mainGUIx, mainGUIy);
            frame.setLocation(pointOfFrame);
        }

        //Manage the window
        frame.setVisible(true);

        // make the 'close' button the default
        frame.getRootPane().setDefaultButton(close);
        // set the focus to the 'close' button
        close.requestFocus();
    }

    /** method getFrame
     *
     * @return frame the dialog box
     */
    public JFrame getFrame() {
        return frame;
    }

    /** method getApertureCorrections
     *  Returns the ApertureCorrections handle held by this dialog.
     * @return handle to ApertureCorrections
     */
    public ApertureCorrections getApertureCorrections() {
        // Returns null before the first run has reached performTask. Because the field is written
        // on the worker thread, it is reliable only after done() has run.
        return apertureCorrections;
    }

    /** method actionPerformed.
     *
     * @param evt - receive action events.
     */
    public void actionPerformed(ActionEvent evt) {
        // The strings compared here are the action commands set on the two buttons in the
        // constructor.
        if (evt.getActionCommand().equals("autoApertureCorrections")) {
            computeActions();
        } else if (evt.getActionCommand().equals("close")) {
            closeActions();
        }
    }

    /** method computeActions.
     *
     */
    private void computeActions() {
        // The order matters. The wait cursor comes first, then all eleven setters run on the
        // calling thread and may block on modal messages, and then the bar is reset. Compute is
        // disabled so that a second Task cannot start until done() re-enables it, and the Task
        // starts only after every field holds its validated value.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setBrightSourceDetectionThreshold();
        setSourceMinPixels();
        setSourceMaxPixels();
        setSourceGridSize();
        setSourceWindowSize();
        setNumPixelsImageEdgeToSkip();
        setNearestNeighborDistance();
        setMaximumRadius();
        setFaintSourceDetectionThreshold();
        setSaturationLevel();
        setMaxPeakToCentroidDistance();
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
        progressBar.setString(null);
        autoApertureCorrections.setEnabled(false);
        progressBarLabel.setText("Computing; please be patient...");
        progressBarLabel.setForeground(new Color(200, 0, 0));
        // A fresh Task is created for each run because a SwingWorker executes only once.
        task = new Task();
        // The listener is registered before execute() so that no early progress event is missed.
        task.addPropertyChangeListener(this);
        task.execute();
    }

    /** method closeActions.
     *
     */
    private void closeActions() {
        System.out.printf("Closing window...\n");
        frame.setVisible(false);
        frame.dispose(); //Destroy the JFrame object
    }

    /** Background task that runs the aperture-correction computation
     *    and reports its progress.
     *
     */
    class Task extends SwingWorker<Void, Void> {
        /** doInBackground.
         */
        @Override
        public Void doInBackground() {
            // Runs on a worker thread. An exception thrown by performTask is captured by the
            // SwingWorker and resurfaces from get() in done().
            performTask();
            return null;
        }

        /** done.
         */
        @Override
        public void done() {
            // This runs on the event dispatch thread after doInBackground returns, so the Swing
            // updates here need no further hand-off. It also runs when doInBackground ends by
            // throwing, which get() reports.
            Toolkit.getDefaultToolkit().beep();
            // Re-enabling Compute here, before the result is checked, lets the user retry after
            // either a success or a failure.
            autoApertureCorrections.setEnabled(true);
            progressBar.setIndeterminate(false);
            // get() rethrows a failure in doInBackground as an ExecutionException, whose
            // getCause() is the original exception shown in the label. Success also guarantees
            // that the worker's writes to the fields are visible on this thread.
            try {
                get();
            } catch (InterruptedException | ExecutionException exception) {
                exception.printStackTrace();
                progressBarLabel.setText("Computation failed: " + exception.getCause());
                progressBarLabel.setForeground(new Color(200, 0, 0));
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            // The bar is forced to 100 whatever the last reported progress was.
            progressBar.setValue(100);
            progressBarLabel.setText(String.format("Computation done for %d sources; okay to close window.", numberOfBrightIsolatedSources));
            progressBarLabel.setForeground(new Color(0, 150, 0));
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            // Push-compute mode closes the window only on success; the failure branch returns
            // earlier and leaves the window open.
            if (pushComputeButton) closeActions();
        }

        /** Update setProgress.
         *
         * @param progress
         */
        public void setTaskProgress(int progress) {
            // setProgress is protected in SwingWorker, and this wrapper exposes it to the outer
            // class. Values outside 0 to 100 throw IllegalArgumentException, and accepted values
            // arrive on the event dispatch thread as "progress" property changes, possibly
            // coalesced.
            setProgress(progress);
        }
    }

    /** performTask is invoked in the Task.doInBackground method,
     *  assuming that the 'compute' button had been pushed.
     */
    private void performTask() {
        // Runs on the worker thread. The constructor arguments are positional and not in
        // field-declaration order: the pixel counts, grid, window, edge and radius come first,
        // then the bright and faint thresholds, neighbour distance, saturation and
        // peak-to-centroid distance.
        apertureCorrections = new ApertureCorrections(this,
                controlJFrame, sourceMinimumNumberOfPixels,
                sourceMaximumNumberOfPixels, sourceGridSize,
                sourceWindowSize, numPixelsImageEdgeToSkip,
                maximumRadius, brightSourceDetectionThreshold,
                faintSourceDetectionThreshold, nearestNeighborDistance,
                saturationLevel, maxPeakToCentroidDistance);
        // The returned source count is stored for done(), which shows it in the success message.
        numberOfBrightIsolatedSources =
                apertureCorrections.createIsolatedBrightSourceList();

        // Always set the apertureCorrections object
        controlJFrame.setApertureCorrections(apertureCorrections);

        // Now look up and set the aperture correction
        controlJFrame.getPhotometrySettings().lookUpAndSetApertureCorrection();
    }

    /** Method propertyChange
     *
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "progress" events from the task move the bar; the task's other property changes,
        // such as state, are ignored.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
        }
    }

    /** method setMyProgress
     *
     * @param p pass along the progress value
     */
    public void setMyProgress(int p) {
        // task must already exist, which holds only after computeActions has run. The value is
        // forwarded to the SwingWorker, which bounds-checks it.
        progress = p;
        task.setTaskProgress(progress);
    }
}
