/*
 * Builds a Swing panel where the user picks a label column and a value column from a query-result
 * table, sets ring-chart options and opens a chart. Checkbox and slider listeners write into the
 * settings fields as soon as those controls change. Text-field values are copied into their fields
 * only when a chart is requested or settings are saved. The Ring Chart button hands the fields,
 * the chosen columns' data and one colour per table row to a new RingChart, which is shown later
 * on the event thread. Save and Load go through a GraphSettingsFileIO made on first use, which
 * stores scalars, both column indices and per-row slice colours as properties. The constructor
 * builds everything but shows nothing; createAndShowGUI must be called afterwards to put the panel
 * in its frame.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartColor;

/**
 * Code to display input for making Ring Charts of the data in a database table in Thoth.
 * 
 */
public class QueryResultsRingChart extends JPanel implements ActionListener {

	// The following are used to qualify entries in Thoth's configuration file...
	
	private final String plotMoniker = "ring";
	/**
	 * Key prefix for this chart's entries in the settings file. It is passed with propFileTitle
	 * and plotMoniker to GraphSettingsFileIO when Save or Load is first clicked.
	 */
	private final String propFilePrefix = "thoth.plot.ring";
	private final String propFileTitle = "Properties of Ring Chart";

	/**
	 * Shared by all instances. Row i's default colour is entry i modulo the array length, so
	 * colours repeat once the table has more rows than the array has entries.
	 */
	private static final Paint[] paintSequence =
			ChartColor.createDefaultPaintArray();

	private final boolean DEBUG = false;
	private final boolean separatorsVisibleDefault = false;
	private final boolean showSectionLabelsDefault = true;
	private final int plotTitleFontSizeDefault = 36;
	private final int xPlotSizeDefault = 900;
	private final int yPlotSizeDefault = 700;
	private final int labelSizeDefault = 24;
	/**
	 * In degrees; the rotation slider accepts 0 to 360.
	 */
	private final int startAngleDefault = 90;
	/**
	 * Section depth and explode amount are stored as fractions, while their sliders show whole
	 * percents, so 0.20 appears as 20.
	 */
	private final double sectionDepthDefault = .20;
	private final double explodeRingSectionDefault = 0.0;
	private final String plotTitleDefault = "Plot title";
	private final String centerTitleDefault = "";
	/**
	 * Fallback that loadSettings uses when a saved label index is outside the label combo box; 0
	 * is the first column.
	 */
	private final int labelColIndexDefault = 0;	
    private final int valueColIndexDefault = 0;
    
	/**
	 * Current chart settings. The checkbox and slider listeners keep the boolean and slider-backed
	 * fields current, while titles and sizes are copied from their text fields only by the set
	 * methods below.
	 */
	private boolean separatorsVisible;
	private boolean showSectionLabels;
	/**
	 * Row count read once in the constructor. It sizes sliceColors and bounds the slice-colour
	 * loops in save and load.
	 */
	private int numberOfRows;
	private int numberOfColumns;
	private int plotTitleFontSize;
	private int xPlotSize;
	private int yPlotSize;
	/**
	 * Zero-based index of the column whose entries label the sections; any column may be chosen.
	 */
	private int labelColIndex;
	/**
	 * Zero-based index of the column holding the section values; only columns that passed the
	 * value test in the constructor are offered.
	 */
	private int valueColIndex;
	private int labelSize;
	private int startAngle;
	private double sectionDepth;
	private double explodeRingSection;
	private String plotTitle;
	private String centerTitle;
	private String labelColNameDefault;
	private String valueColNameDefault;
	private String[] columnNames;
	/**
	 * One colour per table row, in row order. Entry i is saved under the key sliceColor(i+1).
	 */
	private Color sliceColors [];
	
	private JTextField plotTitleFontSizeTextField;
	private JTextField xPlotSizeTextField;
	private JTextField yPlotSizeTextField;
	private JTextField plotTitleTextField;
	private JTextField centerTitleTextField;
	private JCheckBox separatorsVisibleCheckBox;
	private JCheckBox showSectionLabelsCheckBox;
	private JTextField labelSizeTextField;
	private JComboBox labelComboBox;
	private JComboBox valueComboBox;
	/**
	 * Value columns only: the first map gives a column's index, the second its position in
	 * valueComboBox. The two numbers differ when some column fails the value test.
	 */
	private Map<String, Integer> mapColNameToCol;
	private Map<String, Integer> mapColNameToComboBoxIndex;
	/**
	 * All columns: column index and position in labelComboBox. Every column is added in order, so
	 * both numbers are the same for each name.
	 */
	private Map<String, Integer> mapColNameToCol2;
	private Map<String, Integer> mapColNameToComboBoxIndex2;
	
	/**
	 * Kept as a field so that createAndShowGUI can make it the default button and give it focus.
	 */
	private JButton closeButton;
	
	private JSlider startAngleSlider;
	private JSlider sectionDepthSlider;
	private JSlider explodeRingSectionSlider;
	
	private QueryDatabase tableModel;
    /**
     * Created in the constructor but left empty and hidden until createAndShowGUI runs. It is also
     * handed to GraphSettingsFileIO.
     */
    private JFrame frame;
	
    /**
     * Most recent chart built by the Ring Chart button; the Close action disposes it.
     */
    private RingChart ringChart;
    private Thoth thoth;
    private ThothPanel thothPanel;
    /**
     * Created on the first Save or Load click and reused afterwards. loadSettings and saveSettings
     * both need it to be non-null.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

	/**
	 * Builds the option panel from table t: a data panel on top, a parameter panel in the middle
	 * and a button bar at the bottom. thoth1 must already return its ThothPanel, because that
	 * panel is used later for file dialogs and placement.
	 */
	public QueryResultsRingChart(Thoth thoth1, QueryDatabase t) {
		super();

		// Hold the first column seen and the first column that passes the value test; each stays
		// -1 until one is found.
		int xFirst = -1;
		int yFirst = -1;
		String xFirstColumnName = null;
		String yFirstColumnName = null;
		
		thoth = thoth1;
		thothPanel = thoth.getThothPanel();
		tableModel = t;

		//-------------------------------------------------------
		//
		// Create panel for plot parameters
		//
		//-------------------------------------------------------
		
		JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Plot Parameters"),
            BorderFactory.createEmptyBorder(5,5,5,5)));

        //-------------------------------------------------------
        //
        // Create panel for data specifications
        //
        //-------------------------------------------------------

		JPanel buttonPanelData = new JPanel();
		// Two rows of label and combo-box pairs: Labels first, then Values.
		GridLayout buttonPanelDataLayout = new GridLayout(2,2,10,10);
		buttonPanelData.setLayout(buttonPanelDataLayout);

	    buttonPanelData.setBorder(BorderFactory.createCompoundBorder(
	            BorderFactory.createTitledBorder("Data"),
	            BorderFactory.createEmptyBorder(5,5,5,5)));
	    
		//--------------------------- title of plot entry -------------------------

		JLabel plotTitleLabel = new JLabel("Plot title:");
		plotTitle = plotTitleDefault;
		plotTitleTextField = new JTextField(plotTitle, 5);
		
		//----------------------- title of plot font size and entry ---------------

		JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
		plotTitleFontSize = plotTitleFontSizeDefault;
		// The text is parsed back into plotTitleFontSize only by setPlotTitleFontSize.
		plotTitleFontSizeTextField = 
				new JTextField(String.format("%d", plotTitleFontSize), 5);
		
		//--------------------------- title of center label ------------------------

		JLabel centerTitleLabel = new JLabel("Center title (if any):");
		
		centerTitle = centerTitleDefault;
		centerTitleTextField = new JTextField(centerTitle, 5);

		//---------------------------- Check Box Handler ----------------------------
		
		CheckBoxHandler handler = new CheckBoxHandler();
		JLabel showSectionLabelsLabel = new JLabel("Include section labels?");
        showSectionLabels = showSectionLabelsDefault;
		//--- Put JCheckBox on Panel and wire up ---
	    showSectionLabelsCheckBox = new JCheckBox("");
	    // The listener is attached before setSelected runs. Selecting the box here therefore flips
	    // its state and fires the handler, which writes true, the value the field already holds.
	    showSectionLabelsCheckBox.addItemListener(handler);
	    showSectionLabelsCheckBox.setToolTipText("Display section labels on ring chart?");
	    if (showSectionLabels) showSectionLabelsCheckBox.setSelected(true);
	    else showSectionLabelsCheckBox.setSelected(false);
		
		JLabel separatorsVisibleLabel = new JLabel("Show section separators?");
	    separatorsVisible = separatorsVisibleDefault;
		//--- Put JCheckBox on Panel and wire up ---
	    separatorsVisibleCheckBox = new JCheckBox("");
	    separatorsVisibleCheckBox.addItemListener(handler);
	    separatorsVisibleCheckBox.setToolTipText("Cannot explode sections on 3-D ring chart.");
	    if (separatorsVisible) separatorsVisibleCheckBox.setSelected(true);
	    else separatorsVisibleCheckBox.setSelected(false);
		
		//--------------------------- X plot size entry --------------------------

		JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
		
		xPlotSize = xPlotSizeDefault;
		xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);

		//--------------------------- Y plot size entry --------------------------

		JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
		yPlotSize = yPlotSizeDefault;
		yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);

		//------------------------- Label size entry -----------------------------

		JLabel labelSizeLabel = new JLabel("Section-label font size:");
		
		labelSize = labelSizeDefault;
		labelSizeTextField = 
				new JTextField(String.format("%d", labelSize), 5);
		labelSizeTextField.setToolTipText("Enter point size of label font.");

	    //------------------------- Slider Handler ----------------------------
		
		SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
		
		//------------------------ explode ring section entry --------------------
		
		JLabel explodeRingSectionLabel = new JLabel("Explode ring-section amount:");
		// The range 0 to 100 is a percentage of the explode fraction, so 100 means 1.0. The
		// initial 20 is replaced by the setValue call below.
		explodeRingSectionSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 20);
	    explodeRingSectionSlider.setToolTipText("Use this slider to set amount ring sections explode.  Zero means do not explode ring sections.");
        // Added before setValue, so that call fires stateChanged and the listener sets
        // explodeRingSection from the slider, giving 0 -> 0.0 for the default.
        explodeRingSectionSlider.addChangeListener(sliderChangeHandler);
        explodeRingSectionSlider.setMajorTickSpacing(20);
        explodeRingSectionSlider.setMinorTickSpacing(5);
        explodeRingSectionSlider.setPaintTicks(true);
        explodeRingSectionSlider.setPaintLabels(true);
		explodeRingSection = explodeRingSectionDefault;
        explodeRingSectionSlider.setValue( (int) (100.0 * explodeRingSection));
		
        //------------------------ starting angle entry --------------------
        
		JLabel startAngleLabel = new JLabel("Rotation angle (degrees):");
		
		// The range is 0 to 360 degrees. The initial 30 is replaced by the default 90 through
		// setValue, which the listener copies into startAngle.
		startAngleSlider = new JSlider(JSlider.HORIZONTAL, 0, 360, 30);
        startAngleSlider.setToolTipText("Use this slider to rotate ring chart.");
        startAngleSlider.addChangeListener(sliderChangeHandler);
        startAngleSlider.setMajorTickSpacing(30);
        startAngleSlider.setMinorTickSpacing(10);
        startAngleSlider.setPaintTicks(true);
        startAngleSlider.setPaintLabels(true);
	    startAngle = startAngleDefault;
	    startAngleSlider.setValue(startAngle);

		//------------------------ section depth entry --------------------------
		
		JLabel sectionDepthLabel = new JLabel("Ring depth (% of diameter):");
		
		// The range is 10 to 70 percent, so the slider can only set sectionDepth between 0.10 and
		// 0.70. The default 0.20 shows as 20.
		sectionDepthSlider = new JSlider(JSlider.HORIZONTAL, 10, 70, 10);
        sectionDepthSlider.setToolTipText("Use this slider to set ring depth.");
        sectionDepthSlider.addChangeListener(sliderChangeHandler);
        sectionDepthSlider.setMajorTickSpacing(10);
        sectionDepthSlider.setMinorTickSpacing(1);        
        sectionDepthSlider.setPaintTicks(true);
        sectionDepthSlider.setPaintLabels(true);
	    sectionDepth = sectionDepthDefault;
        // The cast truncates; 100.0 * 0.20 comes out as 20. loadSettings rounds instead, so a
        // saved 0.29, whose product is 28.999..., gives 29 there, where truncation would give 28.
        sectionDepthSlider.setValue( (int) (100.0 * sectionDepth) );
        
        
        
		//------------------------ Layout plot parameters panel ------------------

						GridBagLayout buttonPanelGridBag = new GridBagLayout();
						GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
						
						buttonPanel.setLayout(buttonPanelGridBag);
						buttonPanelConstraints.ipadx = 5;
						buttonPanelConstraints.ipady = 5;
						buttonPanelConstraints.insets = new Insets(5,5,5,5);
						
						// Row 0:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 0;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(plotTitleLabel,
								buttonPanelConstraints);
						buttonPanel.add(plotTitleLabel);

						// Row 1:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 1;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(plotTitleFontSizeLabel,
								buttonPanelConstraints);
						buttonPanel.add(plotTitleFontSizeLabel);

						// Row 2:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 2;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(centerTitleLabel,
							buttonPanelConstraints);
						buttonPanel.add(centerTitleLabel);
						
						// Row 3:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 3;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(showSectionLabelsLabel,
							buttonPanelConstraints);
						buttonPanel.add(showSectionLabelsLabel);
						
						// Row 4:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 4;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(separatorsVisibleLabel,
							buttonPanelConstraints);
						buttonPanel.add(separatorsVisibleLabel);
						
						// Row 5:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 5;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(xPlotSizeLabel,
							buttonPanelConstraints);
						buttonPanel.add(xPlotSizeLabel);

						// Row 6:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 6;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(yPlotSizeLabel,
							buttonPanelConstraints);
						buttonPanel.add(yPlotSizeLabel);
						
						// Row 7:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 7;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(labelSizeLabel,
							buttonPanelConstraints);
						buttonPanel.add(labelSizeLabel);
						
						// Row 8:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 8;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(explodeRingSectionLabel,
							buttonPanelConstraints);
						buttonPanel.add(explodeRingSectionLabel);
						
						// Row 9:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 9;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(startAngleLabel,
							buttonPanelConstraints);
						buttonPanel.add(startAngleLabel);
						
						// Row 10:
						
						buttonPanelConstraints.fill = GridBagConstraints.NONE;
						buttonPanelConstraints.gridx = 0;
						buttonPanelConstraints.gridy = 10;
						buttonPanelConstraints.gridwidth = 1;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 1.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.WEST;
						buttonPanelGridBag.setConstraints(sectionDepthLabel,
							buttonPanelConstraints);
						buttonPanel.add(sectionDepthLabel);				
						
						//--- Column 1 ---
						
						// Row 0:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 0;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						// A weight of 100 for the inputs against 1 for the labels hands nearly all
						// extra width to the inputs.
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(plotTitleTextField,
								buttonPanelConstraints);
						buttonPanel.add(plotTitleTextField);						

						// Row 1:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 1;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(plotTitleFontSizeTextField,
								buttonPanelConstraints);
						buttonPanel.add(plotTitleFontSizeTextField);						

						// Row 2:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 2;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(centerTitleTextField,
								buttonPanelConstraints);
						buttonPanel.add(centerTitleTextField);						
						
						// Row 3:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 3;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(showSectionLabelsCheckBox,
								buttonPanelConstraints);
						buttonPanel.add(showSectionLabelsCheckBox);						
						
						// Row 4:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 4;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(separatorsVisibleCheckBox,
								buttonPanelConstraints);
						buttonPanel.add(separatorsVisibleCheckBox);						
						
						// Row 5:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 5;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(xPlotSizeTextField,
								buttonPanelConstraints);
						buttonPanel.add(xPlotSizeTextField);						

						// Row 6:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 6;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(yPlotSizeTextField,
								buttonPanelConstraints);
						buttonPanel.add(yPlotSizeTextField);						
						
						// Row 7:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 7;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(labelSizeTextField,
								buttonPanelConstraints);
						buttonPanel.add(labelSizeTextField);						

						// Row 8:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 8;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(explodeRingSectionSlider,
								buttonPanelConstraints);
						buttonPanel.add(explodeRingSectionSlider);						
						
						// Row 9:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 9;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(startAngleSlider,
								buttonPanelConstraints);
						buttonPanel.add(startAngleSlider);						
						
						// Row 10:
						
						buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
						buttonPanelConstraints.gridx = 1;
						buttonPanelConstraints.gridy = 10;
						buttonPanelConstraints.gridwidth = 2;
						buttonPanelConstraints.gridheight = 1;
						buttonPanelConstraints.weightx = 100.0;
						buttonPanelConstraints.weighty = 1.0;
						buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
						buttonPanelGridBag.setConstraints(sectionDepthSlider,
								buttonPanelConstraints);
						buttonPanel.add(sectionDepthSlider);						
						
		//-------------------------------------------------------
		//
		// Assign default slice colors, one per table row
		//
		//-------------------------------------------------------
		
		numberOfRows = tableModel.getRowCount();
		System.out.printf("Number slices = %d\n", numberOfRows);
        sliceColors = new Color[numberOfRows];
        int i;
	    for (i = 0; i < numberOfRows; i++) {
	    	// Wraps around the paint array. With an array of length n, row n gets the same colour
	    	// as row 0.
	    	int index = i % paintSequence.length;
		    // The cast requires each entry of the default paint array to be a java.awt.Color.
		    sliceColors[i] = (Color) paintSequence[index];
	    }
		
		// Names, types and flags are arrays indexed by zero-based column, in the table's column
		// order.
		columnNames = tableModel.getColumnNames();
		int [] columnTypes = tableModel.getColumnTypes();
		int [] columnFlags = tableModel.getColumnFlags();
		numberOfColumns = tableModel.getColumnCount();
		
		mapColNameToCol = new Hashtable<String, Integer>();
		mapColNameToComboBoxIndex = new Hashtable<String, Integer>();
		mapColNameToCol2 = new Hashtable<String, Integer>();
		mapColNameToComboBoxIndex2 = new Hashtable<String, Integer>();
		
		int j = 0;
		int numValueIndices = 0;
		int k = 0;
		int numLabelIndices = 0;
		
		// Example: with columns name, count and rate, where only count and rate pass the value
		// test, the label box gets name, count, rate at positions 0 to 2. The value box gets count
		// at 0 (column 1) and rate at 1 (column 2). The default label is column 0 and the default
		// value is column 1.
		for (i = 0; i < numberOfColumns; i++) {
			int columnType = columnTypes[i];
			// k advances for every column, so each name maps to its own column index. The label
			// box's setSelectedIndex(labelColIndex) below relies on this equality.
			mapColNameToComboBoxIndex2.put(columnNames[i], k);
			mapColNameToCol2.put(columnNames[i], i);
			// Records the first column, which is column 0 whenever the table has any columns, as
			// the default label.
			if (xFirst == -1) {
				xFirst = i;
				xFirstColumnName = columnNames[i];
			}
			++k;
			// A column counts as a value column only when its flag is 0 and the table reports it
			// as numerical. The check is called with i+1, while the arrays are read with i.
			if (columnFlags[i] == 0 && tableModel.isColumnTypeNumerical(i+1)) {
				mapColNameToComboBoxIndex.put(columnNames[i], j);
				mapColNameToCol.put(columnNames[i], i);
				// The first value column becomes the default value selection.
				if (yFirst == -1) {
					yFirst = i;
					yFirstColumnName = columnNames[i];
				}
				++j;
			}
		}
		// j counts value columns and k counts all columns; each count sizes its combo box's item
		// array.
		numValueIndices = j;
		numLabelIndices = k;
		 
		// Each name is written at its recorded position, which restores column order whatever
		// order the Hashtable iterates in. If a column name repeats, only its last position is
		// kept and the earlier slot stays null.
		String [] labelComboBoxItems = new String[numLabelIndices];
		Set<String> labelKeys = mapColNameToComboBoxIndex2.keySet();
		
		for (String key : labelKeys) {
			labelComboBoxItems[mapColNameToComboBoxIndex2.get(key)] = key;
		}
		
		String [] valueComboBoxItems = new String[numValueIndices];
		Set<String> valueKeys = mapColNameToComboBoxIndex.keySet();
		
		for (String key : valueKeys) {
			valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
		}
		
		// Both stay -1 when no column qualifies. The value lookup below needs valueColIndex to be
		// a column that passed the value test.
		labelColIndex = xFirst;
		valueColIndex = yFirst;

		System.out.printf("numIndices, numIndices2, valueColIndex = %d, %d, %d\n", 
				j, i, numValueIndices, numLabelIndices, valueColIndex);
		
        labelComboBox = new JComboBox(labelComboBoxItems);
        labelComboBox.getAccessibleContext().setAccessibleDescription(
        		"labelComboBox");
        // Selected before the listener is attached, so no comboBoxChanged event runs during
        // construction. The index is a column index, which is valid here because box position
        // equals column index.
        labelComboBox.setSelectedIndex(labelColIndex);
        labelComboBox.addActionListener(this);
        
        valueComboBox = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription(
        		"valueComboBox");
        // The value box has its own numbering, so the column name is translated to its box
        // position. In the example above, column 1 is value item 0.
        valueComboBox.setSelectedIndex(
        		mapColNameToComboBoxIndex.get(columnNames[valueColIndex]));
        valueComboBox.addActionListener(this);
        
		JLabel labelsLabel = new JLabel("Labels:");
		buttonPanelData.add(labelsLabel);
		buttonPanelData.add(labelComboBox);

		JLabel valuesLabel = new JLabel("Values:");
		buttonPanelData.add(valuesLabel);
		buttonPanelData.add(valueComboBox);
		
        labelColNameDefault = xFirstColumnName;
        valueColNameDefault = yFirstColumnName;

		//-------------------------------------------------------------------
        //
        // Button bar panel code:
        //
        //-------------------------------------------------------------------

        JPanel buttonBarPanel = new JPanel();

		//---------------------------- buttonBarPanel ------------------------

        GridLayout buttonBarLayout = new GridLayout(1,4,10,10);
		// Four buttons in one row. Each action command set below is matched by string in
		// actionPerformed, so the two places must agree.
		buttonBarPanel.setLayout(buttonBarLayout);
		
		//----------------------------- Save settings ------------------------

		JButton saveSettingsButton = new JButton("Save Settings");
		saveSettingsButton.setActionCommand("saveSettings");
		saveSettingsButton.addActionListener(this);
        buttonBarPanel.add(saveSettingsButton);
		
		//----------------------------- Load settings ------------------------

		JButton loadSettingsButton = new JButton("Load Settings");
		loadSettingsButton.setActionCommand("loadSettings");
		loadSettingsButton.addActionListener(this);
        buttonBarPanel.add(loadSettingsButton);
		
		//--------------------------- Run ring chart -------------------------
		
		JButton ringChartButton =
				new JButton("Ring Chart");
		ringChartButton.setActionCommand("showRingChart");
		ringChartButton.addActionListener(this);
		buttonBarPanel.add(ringChartButton);
	    
	    //------------------------ Close ------------------------------------

	    closeButton = new JButton("Close Window");
	    closeButton.setActionCommand("close");
	    closeButton.addActionListener(this);
	    buttonBarPanel.add(closeButton);
	    

        //-------------------------------------------------------------------
        //
        // Final code
        //
        //-------------------------------------------------------------------

		GridBagLayout mainGridBag = new GridBagLayout();
		GridBagConstraints mainConstraints = new GridBagConstraints();
		
		// Everything sits in one column: the data panel in rows 0 to 1, the parameters in rows 2
		// to 7 and the button bar in row 8.
		setLayout(mainGridBag);
		mainConstraints.ipadx = 5;
		mainConstraints.ipady = 5;
		mainConstraints.insets = new Insets(10,10,10,10);
		
		// Row 0:
		
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 0;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 2;
		mainConstraints.weightx = 1.0;
		mainConstraints.weighty = 1.0;
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainGridBag.setConstraints(buttonPanelData,
				mainConstraints);
		add(buttonPanelData);
		
		// Row 2:

		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 2;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 6;
		mainConstraints.weightx = 1.0;
		mainConstraints.weighty = 1.0;
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainGridBag.setConstraints(buttonPanel,
				mainConstraints);
		add(buttonPanel);

		// Row 8:
		
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 8;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 1;
		mainConstraints.weightx = 1.0;
		mainConstraints.weighty = 1.0;
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainGridBag.setConstraints(buttonBarPanel,
				mainConstraints);
		add(buttonBarPanel);


        //-------------------------------------------------------------------
        //
        // Create frame
        //
        //-------------------------------------------------------------------

		// Create frame:
		
        frame = new JFrame("Ring Chart of Query Results");
	}
	
	/**
	 * Replaces the colour of one row, which must be from 0 to numberOfRows-1. The next chart built
	 * and the next save both read the new colour.
	 */
	public void setSliceColor(int row, Color sliceColor) {
		sliceColors[row] = sliceColor;
	}
	
	/**
	 * Reads properties through graphSettingsFileIO, which the caller must have set, and takes each
	 * setting with its default for a missing key. It then pushes the values into the controls and
	 * finally restores slice colours. Each field is assigned before its control, because the
	 * slider and checkbox listeners only write a field when the control's state actually changes.
	 */
	private void loadSettings() {
		Properties properties = graphSettingsFileIO.readSettings();
		GraphSettings graphSettings = new GraphSettings(properties);

		// Load scalars:

		plotTitle =
				graphSettings.getGraphSetting(
						"plotTitle", plotTitleDefault);

		plotTitleFontSize =
				graphSettings.getGraphSetting(
						"plotTitleFontSize", plotTitleFontSizeDefault);

		centerTitle =
				graphSettings.getGraphSetting(
						"centerTitle", centerTitleDefault);

		xPlotSize =
				graphSettings.getGraphSetting(
						"xPlotSize", xPlotSizeDefault);

		yPlotSize =
				graphSettings.getGraphSetting(
						"yPlotSize", yPlotSizeDefault);

		showSectionLabels =
				graphSettings.getGraphSetting(
						"showSectionLabels", showSectionLabelsDefault);

		separatorsVisible =
				graphSettings.getGraphSetting(
						"separatorsVisible", separatorsVisibleDefault);

		labelSize =
				graphSettings.getGraphSetting(
						"labelSize", labelSizeDefault);

		explodeRingSection =
				graphSettings.getGraphSetting(
						"explodeRingSection", explodeRingSectionDefault);

		startAngle =
				graphSettings.getGraphSetting(
						"startAngle", startAngleDefault);

		sectionDepth =
				graphSettings.getGraphSetting(
						"sectionDepth", sectionDepthDefault);

		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		// The label box lists every column, so its item count is the column count. An index saved
		// for a wider table falls back to 0.
		if (labelColIndex < 0 || labelColIndex >= labelComboBox.getItemCount()) {
			labelColIndex = labelColIndexDefault;
		}
		
		valueColIndex = graphSettings.getGraphSetting(
				"valueColIndex", valueColIndexDefault);

		//----------------------
		// Place values on GUI:
		//----------------------
		
		plotTitleTextField.setText(plotTitle);
		plotTitleFontSizeTextField.setText(String.format("%d", plotTitleFontSize));
		centerTitleTextField.setText(centerTitle);
		xPlotSizeTextField.setText(String.format("%d", xPlotSize));
		yPlotSizeTextField.setText(String.format("%d", yPlotSize));
		// setSelected fires the item listener only when the state flips, and the field already
		// holds the loaded value either way.
		showSectionLabelsCheckBox.setSelected(showSectionLabels);
		separatorsVisibleCheckBox.setSelected(separatorsVisible);
		labelSizeTextField.setText(String.format("%d", labelSize));
		// The value is rounded to the nearest whole percent; 0.20 gives 20. When a slider's value
		// changes, its listener rewrites the matching field from the slider.
		explodeRingSectionSlider.setValue( (int) Math.round(100.0 * explodeRingSection));
		// The slider's model clamps its value to the slider range, so a saved startAngle of 400
		// puts the slider at 360. The field then changes only if that produces a change event.
		startAngleSlider.setValue(startAngle);
		sectionDepthSlider.setValue( (int) Math.round(100.0 * sectionDepth));
        // Both indices come from the file and are applied to the current table. The label index
        // must be below the column count. A value index naming a column that did not pass the value
        // test keeps the current value selection. These selections also fire actionPerformed,
        // which re-derives both indices from the selected names.
        labelComboBox.setSelectedIndex(labelColIndex);
        // An index outside 0 to columnNames.length-1 is handled like one whose column is not a
        // value column.
        Integer valueComboIndex = (valueColIndex >= 0 && valueColIndex < columnNames.length)
                ? mapColNameToComboBoxIndex.get(columnNames[valueColIndex]) : null;
        if (valueComboIndex == null) valueComboIndex = valueComboBox.getSelectedIndex();
        valueComboBox.setSelectedIndex(valueComboIndex);

		//----------------------------------
		// Unpack and place slice attributes
		// on GUI:
		//----------------------------------
		
		unpackSliceAttributes(properties, graphSettings);
	}
	
	/**
	 * Reads sliceColor1, sliceColor2 and so on into sliceColors in row order and stops at the
	 * first missing key. A file saved for 3 rows therefore updates rows 0 to 2 of a 5-row table
	 * and leaves rows 3 and 4 as they were. Keys past numberOfRows are never read.
	 */
	public void unpackSliceAttributes(
			Properties properties, GraphSettings graphSettings) {
		
		for (int i = 0; i < numberOfRows; i++) {
			int j = i + 1;
			String sliceColorPropertyName = "sliceColor" + j;
			
			// The raw lookup only tests whether the key exists. The value is parsed by
			// getGraphSetting, with the row's current colour as the fallback.
			String x = properties.getProperty(sliceColorPropertyName);
			if (x == null) break;
	
			int savedColor =
				graphSettings.getGraphSetting(
						sliceColorPropertyName, sliceColors[i].getRGB());
			// new Color(int) uses the red, green and blue bytes and sets alpha to 255, so the
			// alpha byte that getRGB saved is dropped.
			sliceColors[i] = new Color(savedColor);
		}	
	}

	/**
	 * Copies the text fields into their settings first, so the file matches what is typed even if
	 * no chart was drawn; checkbox and slider values are already current. It then writes every
	 * scalar, both column indices and one sliceColorN entry per row, and passes the properties to
	 * graphSettingsFileIO, which must be non-null.
	 */
	private void saveSettings() {
		setPlotTitleFontSize();
		setXPlotSize();
		setYPlotSize();
		setPlotTitle();
		setCenterTitle();
		setLabelSize();
		GraphSettings graphSettings = new GraphSettings();
		
		
		// Save scalars:
		
		graphSettings.setGraphSetting(
				"plotTitle", plotTitle);
		
		graphSettings.setGraphSetting(
				"plotTitleFontSize", plotTitleFontSize);
		
		graphSettings.setGraphSetting(
				"centerTitle", centerTitle);

		graphSettings.setGraphSetting(
				"xPlotSize", xPlotSize);

		graphSettings.setGraphSetting(
				"yPlotSize", yPlotSize);

		graphSettings.setGraphSetting(
				"showSectionLabels", showSectionLabels);

		graphSettings.setGraphSetting(
				"separatorsVisible", separatorsVisible);

		graphSettings.setGraphSetting(
				"labelSize", labelSize);
		
		graphSettings.setGraphSetting(
				"explodeRingSection", explodeRingSection);
		
		graphSettings.setGraphSetting(
				"startAngle", startAngle);
		
		graphSettings.setGraphSetting(
				"sectionDepth", sectionDepth);
		
		graphSettings.setGraphSetting(
				"labelColIndex", labelColIndex);
		
		graphSettings.setGraphSetting(
				"valueColIndex", valueColIndex);
		// Save slice colors:

		for (int i = 0; i < numberOfRows; i++) {
			int j = i + 1;
			String sliceColorPropertyName = "sliceColor" + j;
			// getRGB packs alpha into the top 8 bits, followed by red, green and blue.
			graphSettings.setGraphSetting(
					sliceColorPropertyName, sliceColors[i].getRGB());
		}
		
		//-------------------------------------------
		// Save settings to properties file on disk:
		//-------------------------------------------
		
		Properties properties = graphSettings.getProperties();
		graphSettingsFileIO.writeSettings(properties);	}
	
	
	//------------------------ setPlotTitleFontSize ---------------------------
	
	private void setPlotTitleFontSize() {
		// Parses the text as a decimal int. Any text that fails, such as "", "36.5" or " 36" with
		// a leading space, gives the default 36. No range check follows, unlike in setLabelSize.
		try {
			String s = plotTitleFontSizeTextField.getText();
			try {
				plotTitleFontSize = Integer.valueOf(s).intValue();			
			} catch (NumberFormatException nfException) {
				plotTitleFontSize = plotTitleFontSizeDefault;
			}
		} catch (NullPointerException npException) {
			plotTitleFontSize = plotTitleFontSizeDefault;
		}
	}
	
	//------------------------ setXPlotSize ---------------------------
	
	private void setXPlotSize() {
		// Parses the same way as the font size; a failed parse gives 900.
		try {
			String s = xPlotSizeTextField.getText();
			try {
				xPlotSize = Integer.valueOf(s).intValue();			
			} catch (NumberFormatException nfException) {
				xPlotSize = xPlotSizeDefault;
			}
		} catch (NullPointerException npException) {
			xPlotSize = xPlotSizeDefault;
		}
	}
	
	//------------------------- setYPlotSize ----------------------------------
	
	private void setYPlotSize() {
		// Parses the same way; a failed parse gives 700.
		try {
			String s = yPlotSizeTextField.getText();
			try {
				yPlotSize = Integer.valueOf(s).intValue();			
			} catch (NumberFormatException nfException) {
				yPlotSize = yPlotSizeDefault;
			}
		} catch (NullPointerException npException) {
			yPlotSize = yPlotSizeDefault;
		}
	}
	
	//------------------------ setPlotTitle ----------------------------------
	
	private void setPlotTitle() {
		// Takes the text exactly as typed, including an empty string.
		plotTitle = plotTitleTextField.getText();
	}
	
	//------------------------ setCenterTitle ----------------------------------
	
	private void setCenterTitle() {
		// Takes the text exactly as typed; the default is the empty string.
		centerTitle = centerTitleTextField.getText();
	}
	
	//------------------------ setLabelSize ----------------------------------
	
	private void setLabelSize() {

		// Parses like the other size fields, then also requires a value from 0 to 100 inclusive,
		// so "150" and "-3" both become 24.
		try {
			String s = labelSizeTextField.getText();
			try {
				labelSize = Integer.valueOf(s).intValue();			
			} catch (NumberFormatException nfException) {
				labelSize = labelSizeDefault;
			}
		} catch (NullPointerException npException) {
			labelSize = labelSizeDefault;
		}
		if (labelSize < 0 || labelSize > 100) labelSize = labelSizeDefault; 	
	}
	
    //------------------------- actionPerformed --------------------------------
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Dispatches on the action command. Both combo boxes send "comboBoxChanged" and are told
		// apart by the accessible descriptions set in the constructor; the four buttons send the
		// commands assigned to them there.
		if (evt.getActionCommand().equals("comboBoxChanged")) {
			String s = evt.getActionCommand();
	        JComboBox cb = (JComboBox)evt.getSource();
            s = cb.getAccessibleContext().getAccessibleDescription();
			if (s.equals("labelComboBox")) {
		        String key = (String)cb.getSelectedItem();
		        // The label map covers all columns, so any name in the label box resolves to its
		        // column index.
		        labelColIndex = mapColNameToCol2.get(key).intValue();
		        
		        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",
		        		key, labelColIndex);
			}
			
			if (s.equals("valueComboBox")) {
		        String key = (String)cb.getSelectedItem();
		        // Looked up in the value-only map, which holds every name the value box lists.
		        valueColIndex = mapColNameToCol.get(key).intValue();
		        
		        System.out.printf("--->JComboBox selected item: key, index = %s, %d\n",
		        		key, valueColIndex);
			}
	        
		} else if (evt.getActionCommand().equals("showRingChart")) {
			// The text fields are read at the moment of drawing, while slider and checkbox values
			// are already in their fields.
			setPlotTitleFontSize();
			setXPlotSize();
			setYPlotSize();
			setPlotTitle();
			setCenterTitle();
			setLabelSize();
		    
			// Each click builds a new chart and replaces the reference, so Close disposes only the
			// latest chart. The chart gets this panel, the chosen columns' data from the table and
			// the sliceColors array itself, not a copy made here.
			ringChart =
				new RingChart(
						this,
						thoth,
						plotTitle,
						plotTitleFontSize,
						centerTitle,
						xPlotSize,
						yPlotSize,
						labelSize,
						explodeRingSection,
						tableModel.getColumnNamesAt(
								labelColIndex, valueColIndex),
						tableModel.getColumnValuesAt(valueColIndex),
						separatorsVisible,
						showSectionLabels,
						startAngle,
						sectionDepth,
						sliceColors);
			        
			// createAndShowGUI is queued on the event thread and runs after this handler returns.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ringChart.createAndShowGUI();
				}
			});
			
		} else if (evt.getActionCommand().equals("loadSettings")){
			// The file helper is made on first use with thothPanel, this frame and the three
			// naming fields, and later Save or Load clicks reuse it.
			if (graphSettingsFileIO == null) {
				graphSettingsFileIO = new GraphSettingsFileIO(
						thothPanel,
						frame,
						propFilePrefix,
						propFileTitle,
						plotMoniker);
			}
			loadSettings();
			
		} else if (evt.getActionCommand().equals("saveSettings")){
			if (graphSettingsFileIO == null) {
				graphSettingsFileIO = new GraphSettingsFileIO(
						thothPanel,
						frame,
						propFilePrefix,
						propFileTitle,
						plotMoniker);
			}
			saveSettings();
			
		 } else if (evt.getActionCommand().equals("close")) {
			// Hides and disposes this frame, plus the latest chart if one was built. Closing the
			// window with its title-bar button uses DISPOSE_ON_CLOSE instead and leaves the chart
			// open.
			frame.setVisible(false);
			if (ringChart != null) ringChart.dispose();
		    frame.dispose();
    }
	}
	
	/**
	 * Copies a checkbox's new state into the matching field whenever the state changes, including
	 * changes made by setSelected in code.
	 */
	private class CheckBoxHandler implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent event) {
			
			if (event.getSource() == separatorsVisibleCheckBox) {
				boolean val = separatorsVisibleCheckBox.isSelected();
				setSeparatorsVisible(val);
			} else if (event.getSource() == showSectionLabelsCheckBox) {
				boolean val = showSectionLabelsCheckBox.isSelected();
				setShowSectionLabelsCheckBox(val);
			}
			
		}
	}
	
	//----------------------- setShowSectionLabelsCheckBox -----------------------
	
	private void setShowSectionLabelsCheckBox(boolean val) {
		showSectionLabels = val;
	}
	
	//----------------------- setSeparatorsVisible -----------------------
	
	private void setSeparatorsVisible(boolean val) {
		separatorsVisible = val;
	}

	/**
	 * Writes a slider's value to its field only when the slider is not being dragged, so a drag
	 * updates the field once on release. Calls to setValue in code are not adjusting, so they take
	 * effect at once.
	 */
	private class SliderChangeHandler implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent event) {
            JSlider source = (JSlider)event.getSource();
            if (source == startAngleSlider) {
                if (!source.getValueIsAdjusting()) {
                	startAngle = source.getValue();
                }            
            } else if (source == sectionDepthSlider) {
                if (!source.getValueIsAdjusting()) {
                	// Turns the integer percent into a fraction, for example 35 -> 0.35, so the
                	// field stays within 0.10 to 0.70.
                	sectionDepth = (double) source.getValue() / 100.;
                }            	
            } else if (source == explodeRingSectionSlider) {
                if (!source.getValueIsAdjusting()) {
                	// Turns the integer percent into a fraction, so 0 to 100 gives 0.0 to 1.0.
                	explodeRingSection = (double) source.getValue() / 100.;
                }            	
            }
        }
    }

	//---------------------------- createAndShowGUI --------------------------
	
	public void createAndShowGUI() {

		//-------------
		// Set up frame
		//-------------

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		//------------------
		// Populate frame
		//------------------

		this.setOpaque(true);
		// Puts this panel into the frame that the constructor created but left empty, so this
		// method must run after construction.
		frame.setContentPane(this);
		
		//----------------------
		// Display the window.
		//----------------------

		frame.pack();
		// pack lays out the components first, then setSize replaces the packed size with a fixed
		// 800 by 765.
		frame.setSize(800, 765);
		// getLocationOnScreen throws IllegalComponentStateException unless thothPanel is showing,
		// so the main window must be visible. The frame opens 100 pixels right of and below it.
		Point pointOfMainGUI = thothPanel.getLocationOnScreen();
		Point pointOfFrame = new Point(
				(int) pointOfMainGUI.getX() + 100, (int)  pointOfMainGUI.getY() + 100);
   		frame.setLocation(pointOfFrame);
		frame.setVisible(true);
		// Pressing Enter activates Close Window, and keyboard focus starts on that button.
		frame.getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();
	}
	
	/**
	 * Returns the frame made in the constructor, which stays empty until createAndShowGUI runs.
	 */
	public JFrame getFrame() {
		return frame;
	}
}
