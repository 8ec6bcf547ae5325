package edu.taldetor.ipac.apt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**  Create and show JFrame for data for pie chart.
 */  

public class PieChartPanel extends JPanel implements ActionListener {    
    
    /**
     * This only gates the printouts in the field setters.
     */
    private final boolean DEBUG = false;
    
    private final boolean makePlot3DDefault = false;        // default for whether to make pie chart 3D.            
    private final int xPlotSizeDefault = 900;       // default plot width in x dimension (pixels).
    private final int yPlotSizeDefault = 700;       // default plot width in y dimension (pixels).
    private final int labelSizeDefault = 24;        // default point size of labels.
    private final double explodePieSliceDefault = 0.0;  // default amount to explode pie slice.
    private final String plotTitleDefault = "Plot title";   // default title for plot.

    private boolean makePlot3D;         // true if making pie chart 3-D.
    private int numberOfColumns;        // number of columns in table.        
    private int xPlotSize;              // width of plot in x dimension (pixels).
    private int yPlotSize;              // height of plot in y dimension (pixels).
    /**
     * Both hold table column indices, not combo box indices.
     */
    private int labelCol = 0;           // table column used as labels for pie chart series.
    private int valueCol = 0;           // table column used as values for pie chart series.
    private int labelSize;              // point size of labels.
    private double explodePieSlice;     // amount to explode pie slice.
    private String plotTitle;           // title for plot.
    private String labelColNameDefault;     // Default name for labels column.
    private String valueColNameDefault;     // Default name for values column.
    
    private JTextField xPlotSizeTextField;      // text field for x plot size.
    private JTextField yPlotSizeTextField;      // text field for y plot size.
    private JTextField plotTitleTextField;      // text field for the plot title.
    private JTextField explodePieSliceTextField;// text field for how much to explode the pie slice.
    private JCheckBox makePlot3DCheckBox;       // checkbox for selecting 3-D pie chart.
    private JTextField labelSizeTextField;      // field for editing label size (point size).
    private JComboBox labelComboBox;            // combo box for selecting column used for labels.
    private JComboBox valueComboBox;            // Combo box for selecting column used for values.    
    private Map<String,Integer> mapColNameToCol;    // map of column names to column indices in valueComboBox.
    private Map<String,Integer> mapColNameToComboBoxIndex;    // map of column names to combo box indices in valueComboBox.
    private Map<String,Integer> mapColNameToCol2;   // map of column names to column indices in labelComboBox.
    private Map<String,Integer> mapColNameToComboBoxIndex2;   // map of column names to combo box indices in labelComboBox.
    private JButton closeButton;                // button for closing popup window when done.
    private PhotometryTableModel tableModel;    // the photometry table model.
    private JFrame frame;                       // JFrame.
    private PieChart pieChart;                  // the pie chart popup window.
    private ControlJFrame controlJFrame;        // the main GUI.
    
    /**  Constructor.
     *     
     *  @param tm table model.
     */

    public PieChartPanel(ControlJFrame cjf, PhotometryTableModel tm) {

	controlJFrame = cjf;
	//  Set up widgets for the panel.

	tableModel = tm;
	JPanel buttonPanel = new JPanel();     // panel containing plot params widgets.
	// Six rows, two columns, for the six label and field pairs added below.
	GridLayout buttonPanelLayout = new GridLayout(6,2, 10, 10);
	buttonPanel.setLayout(buttonPanelLayout);
	buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plot Parameters"),
	    BorderFactory.createEmptyBorder(5, 5, 5, 5)));	

	JPanel buttonPanelData = new JPanel();     // panel containing data widgets.
	// Two rows for the Labels and Values pairs.
	GridLayout buttonPanelDataLayout = new GridLayout(2,2, 10, 10);
	buttonPanelData.setLayout(buttonPanelDataLayout);
	buttonPanelData.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Data"),
	    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	
	JLabel plotTitleLabel = new JLabel("Plot title:");
	buttonPanel.add(plotTitleLabel);	
	plotTitle = plotTitleDefault;
	plotTitleTextField = new JTextField(plotTitle, 5);
	buttonPanel.add(plotTitleTextField);
	
	JLabel makePlot3DLabel = new JLabel("Make pie chart 3-D?");
	buttonPanel.add(makePlot3DLabel);
	makePlot3D = makePlot3DDefault;
	makePlot3DCheckBox = new JCheckBox("");	
	CheckBoxHandler handler = new CheckBoxHandler();
	makePlot3DCheckBox.addItemListener(handler);
	makePlot3DCheckBox.setToolTipText("Cannot explode slices on 3-D pie chart.");	
	if (makePlot3D) {
	    makePlot3DCheckBox.setSelected(true);
	} else {
	    makePlot3DCheckBox.setSelected(false);
	}
	buttonPanel.add(makePlot3DCheckBox);
		
	JLabel xPlotSizeLabel = new JLabel("X plot size (pixels):");
	buttonPanel.add(xPlotSizeLabel);	
	xPlotSize = xPlotSizeDefault;
	xPlotSizeTextField = new JTextField(String.format("%d", xPlotSize), 5);
	buttonPanel.add(xPlotSizeTextField);

	JLabel yPlotSizeLabel = new JLabel("Y plot size (pixels):");
	buttonPanel.add(yPlotSizeLabel);	
	yPlotSize = yPlotSizeDefault;
	yPlotSizeTextField = new JTextField(String.format("%d", yPlotSize), 5);
	buttonPanel.add(yPlotSizeTextField);
	
	JLabel labelSizeLabel = new JLabel("Slice-label font size:");
	buttonPanel.add(labelSizeLabel);	
	labelSize = labelSizeDefault;
	labelSizeTextField = new JTextField(String.format("%d", labelSize), 5);
	labelSizeTextField.setToolTipText("Enter point size of label font.");	
	buttonPanel.add(labelSizeTextField);
	
	JLabel explodePieSliceLabel = new JLabel("Explode slice amount:");
	buttonPanel.add(explodePieSliceLabel);	
	explodePieSlice = explodePieSliceDefault;
	explodePieSliceTextField = new JTextField(String.format("%f", explodePieSlice), 5);
	explodePieSliceTextField.setToolTipText("Enter value in [0, 1] range.  Zero means do not explode pie slices.");	
	buttonPanel.add(explodePieSliceTextField);

	//  Set up combo boxes for selecting data columns.

	String[] columnNames = tableModel.getColumnNames();
	int[] columnTypes = tableModel.getColumnTypes();
	int[] columnFlags = tableModel.getColumnFlags();
	numberOfColumns = tableModel.getColumnCount();
	
	mapColNameToCol = new Hashtable<String,Integer>();
	mapColNameToComboBoxIndex = new Hashtable<String,Integer>();
	mapColNameToCol2 = new Hashtable<String,Integer>();
	mapColNameToComboBoxIndex2 = new Hashtable<String,Integer>();
	int j = 0;
	int k = 0;
	int xFirst = -1;
	int yFirst = -1;
	String xFirstColumnName = null;
	String yFirstColumnName = null;
	// Every column goes into the label list, so a label combo index equals the table column index.
	// Only numerical columns with a zero flag go into the value list, each with its own running
	// index j.
	for (int i = 0; i < numberOfColumns; i++) {
	    int columnType = columnTypes[i];
	    // Column names are the map keys, so they must be non-null, since Hashtable rejects null
	    // keys. They must also be distinct, because a repeated name keeps only the later column's
	    // index.
	    mapColNameToComboBoxIndex2.put(columnNames[i], k);
	    mapColNameToCol2.put(columnNames[i], i);
	    if (xFirst == -1) {
		xFirst = i;
		xFirstColumnName = columnNames[i];
	    }	    
	    k++;
	    if (((columnFlags[i] == 0) && tableModel.isColumnTypeNumerical(i+1))) {
		mapColNameToComboBoxIndex.put(columnNames[i], j);
		mapColNameToCol.put(columnNames[i], i);
		// The default value column is the first qualifying column that is not also the label
		// column. If columns 0 and 1 are both numerical, labels start at 0 and values move on from
		// 0 to 1.
		if (yFirst == -1 || yFirst == xFirst) {
		    yFirst = i;
		    yFirstColumnName = columnNames[i];
		}	    
		j++;
	    }
	}
	int numIndices = j;
	int numIndices2 = k;

	// Hashtable key order is arbitrary, so each item is placed at its stored index to keep table
	// order.
	String labelComboBoxItems[] = new String[numIndices2];
	Set<String> keys2 = mapColNameToComboBoxIndex2.keySet();		
	for (String key : keys2) {		
	    labelComboBoxItems[mapColNameToComboBoxIndex2.get(key)] = key;
	}	
	String valueComboBoxItems[] = new String[numIndices];
	Set<String> keys = mapColNameToComboBoxIndex.keySet();		
	for (String key : keys) {		
	    valueComboBoxItems[mapColNameToComboBoxIndex.get(key)] = key;
	}
	labelCol = xFirst;
	valueCol = yFirst;
	System.out.printf("numIndices, numIndices2, labelCol, valueCol = %d, %d, %d, %d\n", 
	    numIndices, numIndices2, labelCol, valueCol);
	
	labelComboBox = new JComboBox(labelComboBoxItems);
        // actionPerformed tells the two combo boxes apart by this description, so it must stay
        // "labelComboBox". The same holds for "valueComboBox".
        labelComboBox.getAccessibleContext().setAccessibleDescription("labelComboBox");
        // This works only because label combo indices equal column indices. With no columns xFirst
        // is -1, which leaves nothing selected.
        labelComboBox.setSelectedIndex(labelCol);
        // The listener is added after the initial selection, so setting the default fires no
        // action.
        labelComboBox.addActionListener(this);
	
	valueComboBox = new JComboBox(valueComboBoxItems);
        valueComboBox.getAccessibleContext().setAccessibleDescription("valueComboBox");
        // The value combo box lists only numerical columns, so select by its own index.
        valueComboBox.setSelectedIndex(yFirst == -1 ? -1 : mapColNameToComboBoxIndex.get(yFirstColumnName));
        valueComboBox.addActionListener(this);
	
	JLabel labelsLabel = new JLabel("Labels:");
        buttonPanelData.add(labelsLabel);
        buttonPanelData.add(labelComboBox);
	JLabel valuesLabel = new JLabel("Values:");
        buttonPanelData.add(valuesLabel);
        buttonPanelData.add(valueComboBox);
	// These are the names of the starting columns, and null when the table has no such column.
	labelColNameDefault = xFirstColumnName;
	valueColNameDefault = yFirstColumnName;	
	
	JPanel buttonPanel2 = new JPanel();     // panel containing buttons.
	GridLayout buttonPanelLayout2 = new GridLayout(1,3, 10, 10);
	buttonPanel2.setLayout(buttonPanelLayout2);
	
	JButton pieChartButton = new JButton("Pie Chart");
	pieChartButton.setActionCommand("showPieChart");
	pieChartButton.addActionListener(this);	
	buttonPanel2.add(pieChartButton);	
	
        closeButton = new JButton("Close Window");
	closeButton.setActionCommand("close");
	closeButton.addActionListener(this);	
	buttonPanel2.add(closeButton);
	
	// The panels stack in column 0: parameters in rows 0 to 5, data in rows 6 to 7, buttons in row
	// 8.
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	setLayout(gridbag);

	c.ipadx = 5;
	c.ipady = 5;
	c.insets = new Insets(10,10,10,10);
	
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 6;
	c.weightx = 1.0;
	c.weighty = 1.0;	
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints(buttonPanel, c);
	add(buttonPanel);		
	
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 6;
	c.gridwidth = 1;
	c.gridheight = 2;
	c.weightx = 1.0;
	c.weighty = 1.0;	
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints(buttonPanelData, c);
	add(buttonPanelData);	
	
	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 8;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 1.0;	
	c.anchor = GridBagConstraints.CENTER;
	gridbag.setConstraints(buttonPanel2, c);
	add(buttonPanel2);

	// The frame is made here so that getFrame returns it before createAndShowGUI runs.
	frame = new JFrame("Pie Chart of Query Results");
    }
    
    /**  Validate and set plot x size.
     */
        
    private void setXPlotSize() {
	
	try {
	    String s = xPlotSizeTextField.getText();
	    try {
		// Text that is not an integer, such as "" or "9.5", gives the default 900.
		xPlotSize = Integer.valueOf(s);
	    } catch (NumberFormatException nfException) {
		xPlotSize = xPlotSizeDefault;
	    }
	} catch (NullPointerException npException) {
	    xPlotSize = xPlotSizeDefault;
	}                 
	if (DEBUG) System.out.printf("xPlotSizeTextField value = %d\n", xPlotSize); 
    }

    /**  Validate and set plot y size.
     */
        
    private void setYPlotSize() {
	
	try {
	    String s = yPlotSizeTextField.getText();
	    try {
		// Text that is not an integer gives the default 700.
		yPlotSize = Integer.valueOf(s);
	    } catch (NumberFormatException nfException) {
		yPlotSize = yPlotSizeDefault;
	    }
	} catch (NullPointerException npException) {
	    yPlotSize = yPlotSizeDefault;
	}                 
	if (DEBUG) System.out.printf("yPlotSizeTextField value = %d\n", yPlotSize); 
    }

    /**  Set plot title.
     */
        
    private void setPlotTitle() {
	
	plotTitle =  plotTitleTextField.getText();
	if (DEBUG) System.out.printf("plotTitleTextField value = %s\n", plotTitle); 
    }

    /**  Validate and set explode-pie-slice amount.
     */
        
    private void setExplodePieSlice() {
	
	try {
	    String s = explodePieSliceTextField.getText();
	    try {
		explodePieSlice = Double.valueOf(s);
	    } catch (NumberFormatException nfException) {
		explodePieSlice = explodePieSliceDefault;
	    }
	} catch (NullPointerException npException) {
	    explodePieSlice = explodePieSliceDefault;
	}                 
	// Values outside [0, 1] revert to 0.0, so "1.5" gives no explosion.
	if (explodePieSlice < 0.0 || explodePieSlice > 1.0) {
	    explodePieSlice = explodePieSliceDefault;
	}
	if (DEBUG) System.out.printf("explodePieSlice textField value = %f\n", explodePieSlice); 
    }

    /**  Validate and set the label point size.
     */
        
    private void setLabelSize() {
	
	try {
	    String s = labelSizeTextField.getText();
	    try {
		labelSize = Integer.valueOf(s);
	    } catch (NumberFormatException nfException) {
		labelSize = labelSizeDefault;
	    }
	} catch (NullPointerException npException) {
	    labelSize = labelSizeDefault;
	}          
	// Sizes from 0 to 100 inclusive are kept; "150" becomes 24.
	if (labelSize < 0  || labelSize > 100) {
	    labelSize = labelSizeDefault;
	}
	if (DEBUG) System.out.printf("labelSizeTextField value = %d\n", labelSize);             
    }

    /** Process action performed by combo boxes and buttons.
     *     
     *  @param evt the action event.
     */
	
    public void actionPerformed(ActionEvent evt) {
		
	// "comboBoxChanged" is the command JComboBox sends on a selection. The selected name is mapped
	// back to its table column through the matching map.
	if (evt.getActionCommand().equals("comboBoxChanged")) {
	    String s = evt.getActionCommand();
	    JComboBox cb = (JComboBox)evt.getSource();
	    s = cb.getAccessibleContext().getAccessibleDescription();
	    if (s.equals("labelComboBox")) {
		String key = (String)cb.getSelectedItem();
		labelCol = mapColNameToCol2.get(key);
		System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, labelCol);		
	    }
	    if (s.equals("valueComboBox")) {
		String key = (String)cb.getSelectedItem();			    
		valueCol = mapColNameToCol.get(key);
		System.out.printf("--->JComboBox selected item: key, index = %s, %d\n", key, valueCol);		
	    }

	} else if (evt.getActionCommand().equals("showPieChart")) {	
 	    // All fields are read at click time. An invalid entry falls back to its default instead of
 	    // stopping the chart.
 	    setXPlotSize();
	    setYPlotSize();
	    setPlotTitle();
	    setExplodePieSlice();
	    setLabelSize();
	    // Each click builds a new chart and keeps only the latest one, so Close disposes just that
	    // one.
	    pieChart = new PieChart(controlJFrame, plotTitle, 
		xPlotSize, yPlotSize, labelSize, explodePieSlice, tableModel.getColumnNamesAt(labelCol, valueCol),
		tableModel.getColumnValuesAt(valueCol), makePlot3D);
	    // Showing is deferred to the event queue and runs after this handler returns.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    pieChart.createAndShowGUI();
		}
	    });
	    
	} else if (evt.getActionCommand().equals("close")) {	
	    frame.setVisible(false);
	    if (pieChart != null) {
		pieChart.dispose();
	    }
	    frame.dispose();
	}
    }
    
    /**
     * Keeps makePlot3D in step with the checkbox; the value is read only when a chart is built.
     */
    private class CheckBoxHandler implements ItemListener {
	
	public void itemStateChanged(ItemEvent event) {
	    
	    if (event.getSource() == makePlot3DCheckBox) {
		boolean val =  makePlot3DCheckBox.isSelected();
		setMakePlot3DCheckBox(val);
	    }
	}                           
    }  
    
    private void setMakePlot3DCheckBox(boolean val) {
	
	makePlot3D = val;
    }
    
    /**  Called for creating and showing JFrame.
     */
    
    public void createAndShowGUI() {

	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	setOpaque(true);
	frame.setContentPane(this);
	frame.pack();
	// This fixed size replaces the one pack computed.
	frame.setSize(400, 460);
	// The main window must be on screen; this frame is placed 100 pixels right of and below it.
	Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
	Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, 
				       (int)pointOfMainGUI.getY() + 100);
	frame.setLocation(pointOfFrame);
	frame.setVisible(true);
	frame.getRootPane().setDefaultButton(closeButton);
	closeButton.requestFocus();
    }   
    
    public JFrame getFrame() {
	return frame;
    }

}   /*********** End of PieChartPanel.java. ********************/
