package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;

/**
 * <p> Title: Thoth</p>
 * 
 * <p> Description: Class to make pie charts.</p>
 */

public class PieChart extends JPanel implements ActionListener {
    //------------------------------
    // variables
    //------------------------------
    private boolean make3D;                // true ==> 3D, false ==> flat pie charts
    private boolean showSliceLabels;       // set true if show the slice label

    private int plotTitleFontSize;         // the font size of the plot title
    private int xSize;                     // screen size in x direction
    private int ySize;                     // screen size in y direction
    private int labelSize;                 // labels size
    
    private double explodePieSlice;        // how much to move a slice out from the pie
    private double startAngle;             // start angle of the first slice, in degrees
 
    private String chartTitle;             // title of the chart

    private String [] names;               // slice labels
    private double [] values;              // slice values
    private Color [] sliceColors;           // colors for pie plot slices
    
    private JFrame frame;                  // the JFrame for the chart and buttons
    private JButton closeButton;           // The chart close button
    private PiePlot plot;
    private Thoth thoth;                   // Thoth instance
    private ThothPanel thothPanel;
    private QueryResultsPieChart queryResultsPieChart;
    private JFreeChart chart = null;
    
//--------------------------------------------------------------------
// constructor
//--------------------------------------------------------------------
    public PieChart(QueryResultsPieChart qrpc, Thoth t, String title,
            int ptfs, int xs, 
            int ys, int ls,
            double eps, 
            String[] n, 
            double[] v, 
            boolean m, boolean swl, int sa, Color[] sc) {
        
        // names may be null; the keys then become "0", "1", ... If names is not null it must have
        // at least values.length entries. sliceColors must always have at least values.length
        // entries.
        queryResultsPieChart = qrpc;
        thoth = t;
        thothPanel = thoth.getThothPanel();
        chartTitle = title;
        plotTitleFontSize = ptfs;
        xSize = xs;
        ySize = ys;
        labelSize = ls;
        explodePieSlice = eps;
        names = n;
        values = v;
        make3D = m;
        showSliceLabels = swl;
        startAngle = sa;
        sliceColors = sc;
        
        // chart is null until createChart runs, so the padding must be set afterwards.
        createChart();
        
        // Add some white space padding around the entrire plot
        chart.setPadding(new RectangleInsets(10,10,10,10));  
    }
    
    //---------------------------------------------------------------------
    // createChart
    //---------------------------------------------------------------------
    private void createChart() { 
        DefaultPieDataset dataset = new DefaultPieDataset();
        for(int i=0; i < values.length  ; i++){
            String name;
            // A null names array or a null name gives the index as name. A names array shorter than
            // values still throws ArrayIndexOutOfBoundsException.
            try {
                name = names[i] != null ? names[i] : String.format("%d",i);
            } catch (NullPointerException e) {
                name = String.format("%d",i);
            } 
            // setValue on a key already present replaces its value, so duplicate names give fewer
            // slices than values.
            dataset.setValue(name, values[i]);
        }        

        if(make3D)      
            chart = ChartFactory.createPieChart3D(chartTitle, dataset, true, true, false);
        else {
            chart = ChartFactory.createPieChart(chartTitle, dataset,  true, true,false);
        }
        
        // The factory calls ask for a legend, but the null check keeps font setup from failing if
        // none is created.
        LegendTitle legend = chart.getLegend();
        if(legend != null) {
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 18));
        }
        // This replaces the factory-made title so that plotTitleFontSize takes effect.
        TextTitle newTitle = new TextTitle(chartTitle, new Font("SansSerif", Font.BOLD, plotTitleFontSize));
        chart.setTitle(newTitle);
        chart.setBackgroundPaint(Color.white);
        
        // set the background color etc.
        plot = (PiePlot) chart.getPlot();
        plot.setBackgroundPaint(Color.white);
        
        // Printed to standard output every time a chart is built.
        System.out.printf("explodePieSlice = %f\n", explodePieSlice);
        for(int i=0; i < values.length  ; i++) {
            // same slice key as used in the dataset, including when no names are given
            String key = names != null ? names[i] : String.format("%d",i);
            // Explode percent is looked up by section key, so the key must match the one used in
            // the dataset. Section paint, on the next line, is set by index instead.
            plot.setExplodePercent(key, explodePieSlice);
            plot.setSectionPaint(i, sliceColors[i]);
        }

        // set the labels for all of the slices
        if(showSliceLabels)  {
            // Prints up to eight digits on each side of the point, and no point for whole numbers.
            // A slice "A" of 12.0 that is a quarter of the total shows as "A: 12 (25%)".
            DecimalFormat df = new DecimalFormat("########.########");
            df.setDecimalSeparatorAlwaysShown(false);
            PieSectionLabelGenerator gen = new StandardPieSectionLabelGenerator("{0}: {1} ({2})",df,new DecimalFormat("0%") );
            plot.setLabelGenerator(gen);
            plot.setLabelFont(new Font("SansSerif", Font.PLAIN, labelSize));
        }
        else
            plot.setLabelGenerator(null);

        // The angle was passed as an int and is in degrees.
        plot.setStartAngle(startAngle);
    } 
    
//----------------------------------------------------------------------------------------
//  saveChartAsPNG
//----------------------------------------------------------------------------------------
    public void saveChartAsPNG(String file) {
        File f = new File(file);  
        try {
            // A write failure is printed and rethrown unchecked, so the caller can tell that no file
            // was written.
            ChartUtilities.saveChartAsPNG(f, chart, xSize,ySize);
        } catch(IOException ioe) {
            System.out.printf("Raised IOException for file = %s\n",file);
            throw new UncheckedIOException(ioe);
        } 
    }
 
//----------------------------------------------------------------------------------------
//  createAndShowGUI
//----------------------------------------------------------------------------------------
    public void createAndShowGUI() {

        // create the chartPanel
        ChartPanel chartPanel = new ChartPanel(chart);
        String workingDir = Thoth.getProperties().getProperty("workingDir");
        chartPanel.setDefaultDirectoryForSaveAs(new File(workingDir));
        chartPanel.setPreferredSize(new Dimension(xSize, ySize));
        add(chartPanel);
    
        JPanel buttonPanel = new JPanel();
        // Two rows by one column, with a 10-pixel horizontal gap, so the buttons stack vertically.
        GridLayout buttonPanelLayout = new GridLayout(2,1,10,0);
        buttonPanel.setLayout(buttonPanelLayout);
            
        // make color chooser button        
        JButton changeButton = new JButton("Colors");
        changeButton.setActionCommand("changeColors");
        changeButton.setToolTipText("Change colors in pie chart.");
        changeButton.addActionListener(this);
        buttonPanel.add(changeButton);
        
        // make close button        
        closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
     
        add(buttonPanel);
        // frame exists only after this method runs. Close and dispose() assume it has been called.
        frame = new JFrame("Pie Chart");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        
        //locate the JFrame slightly below the JFrame of the Thoth main GUI
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point( (int) pointOfMainGUI.getX()+100, (int) pointOfMainGUI.getY()+100);
        frame.setLocation(pointOfFrame);

        // The default button lets Enter close the window.
        frame.getRootPane().setDefaultButton(closeButton);  //give close button initial focus
        closeButton.requestFocus();

        frame.setVisible(true);
    }


//----------------------------------------------------------------------------------------
//  actionPerformed
//----------------------------------------------------------------------------------------
@Override
    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals("closeButton")) {
            frame.dispose();
        }
        
        //----------------------------------------------------------------
        // change slice colors
        //----------------------------------------------------------------
        if(evt.getActionCommand().equals("changeColors")) { 
            for(int i=0; i < values.length  ; i++) {
                // get the current color of this section of the pie chart
                Color color = (Color) plot.getSectionPaint(i);
                int r = color.getRed();
                int g = color.getGreen();
                int b = color.getBlue();
                // Rebuilding from red, green and blue drops any alpha before the chooser opens.
                Color c = new Color(r,g,b);
                Color cc = JColorChooser.showDialog(closeButton,"Pie Slice "+String.format("%d",i),c);
                // Cancelling stops the loop. Slices changed before the cancel keep their new
                // colors.
                if(cc == null) 
                    return;
                // set the new color
                plot.setSectionPaint(i, cc);
                // The chosen color is also handed back to the owning QueryResultsPieChart, when
                // one was given.
                if(queryResultsPieChart != null)
                    queryResultsPieChart.setSliceColor(i,cc);
                repaint();
            }
        }
    }
//----------------------------------------------------------------------------------------
//  dispose
//----------------------------------------------------------------------------------------
    public void dispose() {
        // Throws NullPointerException if createAndShowGUI has not run, because frame is still
        // null.
        frame.dispose();
    }
}
