package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**  Popup window with pie chart.
 */  

public class PieChart extends JPanel implements ActionListener {    
    
    private int xSize;                  // size of plot in x dimension (pixels).
    private int ySize;                  // size of plot in y dimension (pixels).
    private int labelSize;              // point size of labels.
    private double explodePieSlice;     // amount to explode piechart's slice.
    private String chartTitle;          // title of pie chart.
    private String names[];             // names of each column.
    private double values[];            // value of each column.
    private JFrame frame;               // frame for window.
    private JButton closeButton;        // button for closing popup window when done.
    private PiePlot plot;               // the pie chart.
    private ControlJFrame controlJFrame;    // the main GUI.
    
    /**  Constructor.
     *     
     *  @param cjf controlJFrame.
     *  @param title title of the pie chart.
     *  @param xs size of plot in x dimension (pixels).
     *  @param ys size of plot in y dimension (pixels).
     *  @param ls point size of plot labels.
     *  @param eps amount to explode pie slices.
     *  @param n names for each column.
     *  @param v values for each column.
     *  @param m make pie chart 3D? 
     */

    public PieChart(ControlJFrame cjf, String title, int xs, int ys, int ls, double eps, String n[], double v[], boolean m) {

        controlJFrame = cjf;
        chartTitle = title;
        xSize = xs;
        ySize = ys;
        labelSize = ls;
        explodePieSlice = eps;
        names = n;
        values = v;
        boolean make3D = m;
	String name = null;
	
	//  Create dataset. 

	DefaultPieDataset dataset = new DefaultPieDataset();
	// When names or a name is null the slice is keyed by its index, so the first value becomes slice
	// "0". A repeated name replaces the earlier value under that key instead of adding a second slice.
	for (int i = 0; i < values.length; i++) {
	    try {
		name = names[i] != null ? names[i] : String.format("%d", i);
	    } catch (NullPointerException e) {
		name = String.format("%d", i);
	    }			
	    dataset.setValue(name, values[i]);
	}
	
	//  Create plot and set colors, etc.
	
	JFreeChart chart = null;	
	if (make3D) {
	    chart = ChartFactory.createPieChart3D(chartTitle, dataset, true, // legend
		    true, false);
	} else {
	    chart = ChartFactory.createPieChart(chartTitle, dataset, true, // legend
		    true, false);
	}
	chart.setBackgroundPaint(java.awt.Color.white);

	// The 3-D chart's plot is also a PiePlot, so this cast serves both branches.
	plot = (PiePlot) chart.getPlot();	
        plot.setBackgroundPaint(java.awt.Color.white);

        //  Explode slices, set label generator, set label font size, etc.

	System.out.printf("explodePieSlice = %f\n", explodePieSlice);	
	// Explode amounts are looked up by the same name keys the dataset was filled with.
	for (int i = 0; i < values.length; i++) {
	    plot.setExplodePercent(names == null ? String.format("%d", i) : names[i], explodePieSlice);
	}

	// Each label shows the key, the value rounded to a whole number, and its share of the total. A
	// value of 12.4 out of 49.6 reads "A: 12 (25%)".
	PieSectionLabelGenerator gen = new  StandardPieSectionLabelGenerator("{0}: {1} ({2})",
	    new DecimalFormat("0"), new DecimalFormat("0%"));
	plot.setLabelGenerator(gen);

	plot.setLabelFont(new Font("SansSerif", Font.PLAIN, labelSize));
	
	ChartPanel chartPanel = new ChartPanel(chart); 
	chartPanel.setPreferredSize(new java.awt.Dimension(xSize, ySize));
	add(chartPanel);

	//  Create button panel and buttons.

	JPanel buttonPanel = new JPanel();     // panel containing buttons.
	GridLayout buttonPanelLayout = new GridLayout(2,1, 10, 0);
	buttonPanel.setLayout(buttonPanelLayout);
	
	JButton changeButton = new JButton("Colors");
	changeButton.setActionCommand("changeColors");
	changeButton.setToolTipText("Change colors in pie chart.");
	changeButton.addActionListener(this);
	buttonPanel.add(changeButton);		
	
        closeButton = new JButton("Close");
	closeButton.setActionCommand("closeButton");
	closeButton.addActionListener(this);	
	buttonPanel.add(closeButton);
	
	add(buttonPanel);
    }
    
    /**  Called for creating and showing popup window.
     */
    
    public void createAndShowGUI() {
        frame = new JFrame("Pie Chart");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
	// The main window must be showing on screen, because its location is read here. The popup is
	// placed 100 pixels right of it and 100 pixels below it.
	Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
	Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100, 
				       (int)pointOfMainGUI.getY() + 100);
	frame.setLocation(pointOfFrame);
	// Pressing Enter in the popup activates Close.
	frame.getRootPane().setDefaultButton(closeButton);
	closeButton.requestFocus();
        frame.setVisible(true);
    }
            
    /**  Process action. 
     *     
     *  @param evt the action event.
     */
	
    public void actionPerformed(ActionEvent evt) {
		
	if (evt.getActionCommand().equals("closeButton")) {
	    frame.dispose();	    
	    return;
	}
	if (evt.getActionCommand().equals("changeColors")) {
	    for (int i = 0; i < values.length; i++) {
		// The slice's current colour is offered as the chooser's starting choice.
		Color color = (Color)plot.getSectionPaint(i);
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
                Color c = new Color(r, g, b);
		// Cancelling the chooser ends the pass over the slices; slices already recoloured keep
		// their new colour.
		Color cc = JColorChooser.showDialog(closeButton, "Pie Slice " + String.format("%d", i), c);
		if (cc == null) {
		    return;
		}		
		plot.setSectionPaint(i, cc); 
		repaint();
	    }
	}
    }

    
    /**
     * frame is only created in createAndShowGUI, so that must run before this.
     */
    public void dispose() {
	frame.dispose();
    }

}   /*********** End of PieChart.java. ********************/
