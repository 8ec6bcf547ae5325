package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Window with buttons for choosing which kind of plot to make from a query results table.
 */
public class PlotSelection extends JPanel
  implements ActionListener {

  /**
   * This flag is not read by any code shown here.
   */
  private final boolean DEBUG = true;

  /**
   * Taken from the table model at construction and used only in the window title.
   */
  private int thothIndex;
  // Table model for query results
  private QueryDatabase tableModel;
  /**
   * One field per chart type holds the window opened most recently for that type. Each is null
   * until its first successful open. The matching show method disposes it before opening another.
   */
  private QueryResultsPieChart queryResultsPieChart;
  private QueryResultsRingChart queryResultsRingChart;
  private QueryResultsBarChart queryResultsBarChart;
  private QueryResultsStackedBarChart queryResultsStackedBarChart;
  private QueryResultsBoxAndWhiskerChart queryResultsBoxAndWhiskerChart;
private QueryResultsGanttChart queryResultsGanttChart;
private QueryResultsScatterPlot queryResultsScatterPlot;
private QueryResultsHistogramPlot queryResultsHistogramPlot;
private QueryResultsHistogram2DPlot queryResultsHistogram2DPlot;

  private QueryResultsLineChart queryResultsLineChart;
  private QueryResultsAreaChart queryResultsAreaChart;
  private QueryResultsStepChart queryResultsStepChart;
  private QueryResultsBubbleChart queryResultsBubbleChart;
  private QueryResultsPolarChart queryResultsPolarChart;
  private QueryResultsSpiderWebChart queryResultsSpiderWebChart;
  // 3D Charts
  private QueryResultsBar3DChart queryResultsBar3DChart;
  private QueryResultsSurface3DChart queryResultsSurface3DChart;
  
  private JButton closeButton;
  private JFrame frame;

  private Thoth thoth;
  /**
   * The main panel's screen position anchors this window's placement in createAndShowGUI.
   */
  private ThothPanel thothPanel;

  //Constructor
  public PlotSelection(Thoth t, QueryDatabase qd) {
    thoth = t;
    thothPanel = thoth.getThothPanel();
    tableModel =  qd;
    thothIndex = tableModel.getThothIndex();

    // Button panels for 2-D and 3-D graphs
    JPanel buttonPanel;
    JPanel buttonPanel3D;

    //Create a container so that we can add a title around the buttons.
    buttonPanel = new JPanel();
    // Five rows of three hold exactly the fifteen 2-D buttons added below. GridLayout keeps the
    // row count fixed and works out the columns from it, so a sixteenth button would make four
    // columns, not a sixth row.
    GridLayout buttonPanelLayout = new GridLayout(5,3,10,10);
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("2-D Graphs:"),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));            // pad top, left, bottom, right
    //Create a container so that we can add a title around the buttons.
    buttonPanel3D = new JPanel();
    // One row of two, matching the two 3-D buttons added below.
    GridLayout buttonPanel3DLayout = new GridLayout(1,2,10,10);
    buttonPanel3D.setLayout(buttonPanel3DLayout);
    buttonPanel3D.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("3-D Graphs:"),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));            // pad top, left, bottom, right

    // Pie Chart Button
    JButton pieChartButton = new JButton("Pie Chart");
    // Every action command string set here must match a branch in actionPerformed. A command with
    // no matching branch does nothing when clicked.
    pieChartButton.setActionCommand("showPieChartPanel");
    pieChartButton.addActionListener(this);
    buttonPanel.add(pieChartButton);

    // Ring Chart Button
    JButton ringChartButton = new JButton("Ring Chart");
    ringChartButton.setActionCommand("showRingChartPanel");
    ringChartButton.addActionListener(this);
    buttonPanel.add(ringChartButton);

    JButton barChartButton = new JButton("2-D Bar Chart");
    barChartButton.setActionCommand("showBarChartPanel");
    barChartButton.addActionListener(this);
    buttonPanel.add(barChartButton);

    JButton stackedBarChartButton = new JButton("2-D Stacked Bar Chart");
    stackedBarChartButton.setActionCommand("showStackedBarChartPanel");
    stackedBarChartButton.addActionListener(this);
    buttonPanel.add(stackedBarChartButton);

    // Scatter Plot Button
    JButton scatterPlotButton = new JButton("Scatter Plot");
    scatterPlotButton.setActionCommand("showScatterPlotPanel");
    scatterPlotButton.addActionListener(this);
    buttonPanel.add(scatterPlotButton);

    // Step Chart Button
    JButton stepChartButton = new JButton("Step Chart");
    stepChartButton.setActionCommand("showStepChartPanel");
    stepChartButton.addActionListener(this);
    buttonPanel.add(stepChartButton);    
    
    // Line Chart Button
    JButton lineChartButton = new JButton("Line Chart");
    lineChartButton.setActionCommand("showLineChartPanel");
    lineChartButton.addActionListener(this);
    buttonPanel.add(lineChartButton);

    // Bubble Chart Button
    JButton bubbleChartButton = new JButton("Bubble Chart");
    bubbleChartButton.setActionCommand("showBubbleChartPanel");
    bubbleChartButton.addActionListener(this);
    buttonPanel.add(bubbleChartButton);
    
    JButton ganttChartButton = new JButton("Gantt Chart");
    ganttChartButton.setActionCommand("showGanttChartPanel");
    ganttChartButton.addActionListener(this);
    buttonPanel.add(ganttChartButton);

    // Histogram Plot Button
    JButton histogramPlotButton = new JButton("1-D Histogram Plot");
    histogramPlotButton.setActionCommand("showHistogramPlotPanel");
    histogramPlotButton.addActionListener(this);
    buttonPanel.add(histogramPlotButton);

    // 2-D Histogram Plot Button
    JButton histogram2DPlotButton = new JButton("2-D Histogram Plot");
    histogram2DPlotButton.setActionCommand("showHistogram2DPlotPanel");
    histogram2DPlotButton.addActionListener(this);
    buttonPanel.add(histogram2DPlotButton);

    // Polar Chart Button
    JButton polarChartButton = new JButton("Polar Chart");
    polarChartButton.setActionCommand("showPolarChartPanel");
    polarChartButton.addActionListener(this);
    buttonPanel.add(polarChartButton);
    
    // Area Chart Button
    JButton areaChartButton = new JButton("Area Chart");
    areaChartButton.setActionCommand("showAreaChartPanel");
    areaChartButton.addActionListener(this);
    buttonPanel.add(areaChartButton);

    // Box And Whisker Chart Button
    JButton boxAndWhiskerChartButton = new JButton("Box-and-Whisker Chart");
    boxAndWhiskerChartButton.setActionCommand("showBoxAndWhiskerChartPanel");
    boxAndWhiskerChartButton.addActionListener(this);
    buttonPanel.add(boxAndWhiskerChartButton);
   
    // Spider Web Chart Button
    JButton spiderWebChartButton = new JButton("Spider-Web Chart");
    spiderWebChartButton.setActionCommand("showSpiderWebChartPanel");
    spiderWebChartButton.addActionListener(this);
    buttonPanel.add(spiderWebChartButton);
    
    // Stacked Bar 3-D Chart Button
    JButton stackedBar3DChartButton = new JButton("3-D Stacked Bar Chart");
    stackedBar3DChartButton.setActionCommand("showStackedBar3DChartPanel");
    stackedBar3DChartButton.addActionListener(this);
    buttonPanel3D.add(stackedBar3DChartButton);

    // Surface 3-D Chart Button
    JButton surface3DChartButton = new JButton("3-D Surface Chart");
    surface3DChartButton.setActionCommand("showSurface3DChartPanel");
    surface3DChartButton.addActionListener(this);
    buttonPanel3D.add(surface3DChartButton);

    // Not added to either button panel. It goes straight onto this panel in its own grid row, and
    // createAndShowGUI makes it the default button.
    closeButton = new JButton("Close Window");
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);

    // Set layout
    GridBagLayout gridbag = new GridBagLayout();
    // One constraints object is reused for all three components. GridBagLayout.setConstraints
    // stores a copy, so every field used is reset before each component is added.
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);

    // Add components
    c.ipadx = 5;
    c.ipady = 5;
    c.insets = new Insets(10,10,10,10);
    c.fill = GridBagConstraints.NONE; //component does not grow
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 3;
    // The 2-D panel takes grid rows 0 and 1 across three columns. The 3-D panel therefore starts
    // at row 2 and the close button at row 3.
    c.gridheight = 2;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel, c);
    this.add(buttonPanel);

    c.fill = GridBagConstraints.NONE; //component does not grow
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 3;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel3D, c);
    this.add(buttonPanel3D);

    c.fill = GridBagConstraints.NONE; //component does not grow
    // Column 1 of the three columns spanned by the panels above, so the close button sits in the
    // middle under them.
    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(closeButton, c);
    this.add(closeButton);
    
    // The frame is built here but only filled, sized and shown in createAndShowGUI. Its title
    // carries the table's Thoth index.
    frame = new JFrame("Plot Query Results for Table Thoth" + thothIndex);
    
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Dispatches on the command strings set in the constructor. An unknown command falls through
    // every branch and is ignored.
    if (evt.getActionCommand().equals("showPieChartPanel")) {
      showPieChartPanel();
    } else if (evt.getActionCommand().equals("showRingChartPanel")) {
      showRingChartPanel();
    } else if (evt.getActionCommand().equals("showBoxAndWhiskerChartPanel")) {
      showBoxAndWhiskerChartPanel();
    } else if (evt.getActionCommand().equals("showBarChartPanel")) {
      showBarChartPanel();
    } else if (evt.getActionCommand().equals("showStackedBarChartPanel")) {
      showStackedBarChartPanel();
    } else if (evt.getActionCommand().equals("showScatterPlotPanel")) {
      showScatterPlotPanel();
    } else if (evt.getActionCommand().equals("showHistogramPlotPanel")) {
      showHistogramPlotPanel();
    } else if (evt.getActionCommand().equals("showHistogram2DPlotPanel")) {
      showHistogram2DPlotPanel();
    } else if (evt.getActionCommand().equals("showGanttChartPanel")) {
      showGanttChartPanel();
    } else if (evt.getActionCommand().equals("showLineChartPanel")) {
      showLineChartPanel();
    } else if (evt.getActionCommand().equals("showAreaChartPanel")) {
      showAreaChartPanel();
    } else if (evt.getActionCommand().equals("showStepChartPanel")) {
      showStepChartPanel();      
    } else if (evt.getActionCommand().equals("showBubbleChartPanel")) {
      showBubbleChartPanel();
    } else if (evt.getActionCommand().equals("showPolarChartPanel")) {
      showPolarChartPanel();
    } else if (evt.getActionCommand().equals("showSpiderWebChartPanel")) {
      showSpiderWebChartPanel();
    } else if (evt.getActionCommand().equals("showStackedBar3DChartPanel")) {
      showStackedBar3DChartPanel();
    }
    else if (evt.getActionCommand().equals("showSurface3DChartPanel")) {
      showSurface3DChartPanel();
    }
    else if (evt.getActionCommand().equals("close")) {
      // Close the frame window
      frame.setVisible(false);
      // This only closes the selection window. Chart windows already opened from it stay open.
      frame.dispose();
    }
  }

  /**
   * Returns true only when all six statistics columns are present. Names are matched
   * case-insensitively but must otherwise match exactly, so "Average" matches and "avg" does not.
   * Column order and duplicates do not matter. A table with no columns returns false.
   */
  public boolean doesTableModelForBoxAndWhiskerPlotHaveAllRequiredColumns() {
    String[] columnNames = tableModel.getColumnNames();
    int numberOfColumns =  tableModel.getColumnCount();
    boolean hasAverage = false;
    boolean hasMedian = false;
    boolean hasPercentile25 = false;
    boolean hasPercentile75 = false;
    boolean hasMinimum = false;
    boolean hasMaximum = false;

    // Loops over getColumnCount() entries, so getColumnNames() must return at least that many
    // names.
    for(int i=0; i < numberOfColumns; i++) {
      // Each name is checked against every target independently, with no else, because a column
      // can match at most one target anyway.
      if (columnNames[i].toLowerCase().equals("average")) {
        hasAverage = true;
      }
      if (columnNames[i].toLowerCase().equals("median")) {
        hasMedian = true;
      }

      if (columnNames[i].toLowerCase().equals("percentile25")) {
        hasPercentile25 = true;
      }
      if (columnNames[i].toLowerCase().equals("percentile75")) {
        hasPercentile75 = true;
      }

      if (columnNames[i].toLowerCase().equals("minimum")) {
        hasMinimum = true;
      }
      if (columnNames[i].toLowerCase().equals("maximum")) {
        hasMaximum = true;
      }
    }

    // Prints the result of each check to standard output on every call, whether or not the chart
    // is then drawn.
    System.out.printf("hasAverage = %b\n", hasAverage);
    System.out.printf("hasMedian = %b\n", hasMedian);
    System.out.printf("hasPercentile25 = %b\n", hasPercentile25);
    System.out.printf("hasPercentile75 = %b\n", hasPercentile75);
    System.out.printf("hasMinimum = %b\n", hasMinimum);
    System.out.printf("hasMaximum = %b\n", hasMaximum);

    return(hasAverage && hasMedian && hasPercentile25 && hasPercentile75 && hasMinimum && hasMaximum);
  }

  /**
   * Each show method follows the same pattern. It first disposes the window this selector opened
   * last time for that chart type, then checks the table. If the table qualifies, it opens a new
   * window; if not, it shows an error dialog. So at most one window per chart type is open from
   * this selector.
   */
  public void showPieChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsPieChart != null) {
      // Hide/close the pie chart frame window
      queryResultsPieChart.setVisible(false);
      queryResultsPieChart.getFrame().dispose();
    }

    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A pie chart needs at least one numerical column. The message below states the same minimum
    // and must change with it.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate PieChart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsPieChart = new QueryResultsPieChart(thoth, tableModel);
      queryResultsPieChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a pie chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showRingChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsRingChart != null) {
      // Hide/close the ring chart frame window
      queryResultsRingChart.setVisible(false);
      queryResultsRingChart.getFrame().dispose();
    }

    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A ring chart has the same minimum as the pie chart: one numerical column.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate RingChart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsRingChart = new QueryResultsRingChart(thoth, tableModel);
      queryResultsRingChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a ring chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }


  public void showBoxAndWhiskerChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsBoxAndWhiskerChart != null) {
      queryResultsBoxAndWhiskerChart.setVisible(false);
      queryResultsBoxAndWhiskerChart.getFrame().dispose();
    }

    // Check if current table has the required numerical statistics columns
    ResultTable resultTable = new ResultTable(tableModel);
    // Both conditions must hold. There must be at least six numerical columns, and the six
    // statistics names must be present. The name check does not look at each named column's type;
    // it only tests the names.
    if (resultTable.numericalColumnsCount() >= 6 && doesTableModelForBoxAndWhiskerPlotHaveAllRequiredColumns()) {
      // Generate Box-and-Whisker chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsBoxAndWhiskerChart = new QueryResultsBoxAndWhiskerChart(thoth, tableModel);
      queryResultsBoxAndWhiskerChart.createAndShowGUI();
    }
    else {
      // Table does not have the required columns
      ImageIcon icon = thoth.getImageIcon();
      // The hint refers to the statistics table whose column names are the ones checked above.
      String message = "For a box and whisker chart, the data table must have at least six columns that are numerical, with\n" +
              "the following column names: average, median, percentile25, percentile75, minimum, and maximum.\n" +
              "Hint: Generate a statistics table for this table, and then from it make a box and whisker chart.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);
    }
  }

  public void showBarChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsBarChart != null) {
      queryResultsBarChart.setVisible(false);
      queryResultsBarChart.getFrame().dispose();
    }

    ResultTable resultTable = new ResultTable(tableModel);
    // A 2-D bar chart needs one or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate bar chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsBarChart = new QueryResultsBarChart(thoth, tableModel);
      queryResultsBarChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a 2-D bar chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);
    }

  }

  public void showStackedBarChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsStackedBarChart != null) {
      queryResultsStackedBarChart.setVisible(false);
      queryResultsStackedBarChart.getFrame().dispose();
    }

    ResultTable resultTable = new ResultTable(tableModel);
    // A stacked bar chart needs one or more numerical columns, the same as the plain bar chart.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate stacked bar chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsStackedBarChart = new QueryResultsStackedBarChart(thoth, tableModel);
      queryResultsStackedBarChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a 2-D stacked bar chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);
    }

  }
  
  public void showHistogramPlotPanel() {
    // Remove previous panel if one was defined
    if (queryResultsHistogramPlot != null) {
      queryResultsHistogramPlot.setVisible(false);
      queryResultsHistogramPlot.getFrame().dispose();
    }

    //create Plot
    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A 1-D histogram needs one or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate histogram plot
      // Pass-in Thoth to update data table and its querymodel
      queryResultsHistogramPlot = new QueryResultsHistogramPlot(thoth, tableModel);
      queryResultsHistogramPlot.createAndShowGUI();
    }
    else {
      // Table does not have at least one numerical column
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a 1-D histogram plot, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);
    }
  }
  
  public void showScatterPlotPanel() {
    // Remove previous panel if one was defined
    if (queryResultsScatterPlot != null) {
      queryResultsScatterPlot.setVisible(false);
      queryResultsScatterPlot.getFrame().dispose();
    }

    //create Plot
    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A scatter plot needs two or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 2) {
      // Generate XY Plot chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsScatterPlot = new QueryResultsScatterPlot(thoth, tableModel);
      queryResultsScatterPlot.createAndShowGUI();
    }
    else {
      // Table does not have at least two numerical columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a scatter plot, the data table must have \nat least two columns that are numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);
    }
  }
  public void showHistogram2DPlotPanel() {
    // Remove previous panel if one was defined
    if (queryResultsHistogram2DPlot != null) {
      queryResultsHistogram2DPlot.setVisible(false);
      queryResultsHistogram2DPlot.getFrame().dispose();
    }

    //create Plot
    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A 2-D histogram needs two or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 2) {
      // Generate 2-D histogram plot
      // Pass-in Thoth to update data table and its querymodel
      queryResultsHistogram2DPlot = new QueryResultsHistogram2DPlot(thoth, tableModel);
      queryResultsHistogram2DPlot.createAndShowGUI();
    }
    else {
      // Table does not have at least two numerical columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a 2-D histogram plot, the data table must have \nat least two columns that are numerical."; 
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);
    }
  }


  public void showGanttChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsGanttChart != null) {
      queryResultsGanttChart.setVisible(false);
       // This local variable hides the selector's own frame field. Only the Gantt chart's window
       // is disposed here, and only when getFrame() returned one.
       JFrame frame =  queryResultsGanttChart.getFrame();
       if (frame != null) {
           frame.dispose();
       }
    }

    // Check if current table has enough timestamp columns
    ResultTable resultTable = new ResultTable(tableModel);
    // Unlike the other charts, this one counts timestamp columns, not numerical ones. It needs two
    // or more.
    if (resultTable.timestampColumnsCount() >= 2) {
      // Generate gantt chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsGanttChart = new QueryResultsGanttChart(thoth, tableModel);
      queryResultsGanttChart.createAndShowGUI();
    }
    else {
      // Table does not have at least two timestamp columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a Gantt chart, the data table must have \nat least two columns that are timestamps.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }
  
  public void showLineChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsLineChart != null) {
      queryResultsLineChart.setVisible(false);
      queryResultsLineChart.getFrame().dispose();
    }

    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A line chart needs one or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate line chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsLineChart = new QueryResultsLineChart(thoth, tableModel);
      queryResultsLineChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a line chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showStepChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsStepChart != null) {
      queryResultsStepChart.setVisible(false);
      queryResultsStepChart.getFrame().dispose();
    }

    // Check if current table has enough numerical columns
    ResultTable resultTable = new ResultTable(tableModel);
    // A step chart needs two or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 2) {
      // Generate step chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsStepChart = new QueryResultsStepChart(thoth, tableModel);
      queryResultsStepChart.createAndShowGUI();
    }
    else {
      // Table does not have at least two numerical columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a step chart, the data table must have \nat least two columns that are numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showBubbleChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsBubbleChart != null) {
      queryResultsBubbleChart.setVisible(false);
      queryResultsBubbleChart.getFrame().dispose();
    }

    // Check if current table has enough numerical columns
    ResultTable resultTable = new ResultTable(tableModel);
    // A bubble chart has the highest minimum apart from box-and-whisker: three numerical columns.
    if (resultTable.numericalColumnsCount() >= 3) {
      // Generate bubble chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsBubbleChart = new QueryResultsBubbleChart(thoth, tableModel);
      queryResultsBubbleChart.createAndShowGUI();
    }
    else {
      // Table does not have at least three numerical columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a bubble chart, the data table must have \nat least three columns that are numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showPolarChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsPolarChart != null) {
      queryResultsPolarChart.setVisible(false);
      queryResultsPolarChart.getFrame().dispose();
    }

    //create Polar Chart
    // Check if current table has enough numerical columns
    ResultTable resultTable = new ResultTable(tableModel);
    // A polar chart needs two or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 2) {
      // Generate polar chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsPolarChart = new QueryResultsPolarChart(thoth, tableModel);
      queryResultsPolarChart.createAndShowGUI();
    }
    else {
      // Table does not have at least two numerical columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a polar chart, the data table must have \nat least two columns that are numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showAreaChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsAreaChart != null) {
      queryResultsAreaChart.setVisible(false);
      queryResultsAreaChart.getFrame().dispose();
    }

    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // An area chart needs one or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate area chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsAreaChart = new QueryResultsAreaChart(thoth, tableModel);
      queryResultsAreaChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a area chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showSpiderWebChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsSpiderWebChart != null) {
      queryResultsSpiderWebChart.setVisible(false);
      queryResultsSpiderWebChart.getFrame().dispose();
    }

    //create Spider Web Chart
    // Check if current table has at least one numerical column
    ResultTable resultTable = new ResultTable(tableModel);
    // A spider-web chart needs one or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate Spider Web Chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsSpiderWebChart = new QueryResultsSpiderWebChart(thoth, tableModel);
      queryResultsSpiderWebChart.createAndShowGUI();
    }
    else {
      // Table does not have at least one numerical column
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a spider-web chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showStackedBar3DChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsBar3DChart != null) {
      queryResultsBar3DChart.setVisible(false);
      queryResultsBar3DChart.getFrame().dispose();
    }

    // Check if current table has any columns with numerical data
    ResultTable resultTable = new ResultTable(tableModel);
    // A 3-D stacked bar chart needs one or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 1) {
      // Generate 3-D stacked bar chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsBar3DChart = new QueryResultsBar3DChart(thoth, tableModel);
      queryResultsBar3DChart.createAndShowGUI();
    }
    else {
      // Table does not have any numerical data
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a stacked bar 3-D chart, the data table must have \nat least one column that is numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  public void showSurface3DChartPanel() {
    // Remove previous panel if one was defined
    if (queryResultsSurface3DChart != null) {
      queryResultsSurface3DChart.setVisible(false);
      queryResultsSurface3DChart.getFrame().dispose();
    }

    // Check if current table has enough numerical columns
    ResultTable resultTable = new ResultTable(tableModel);
    // A 3-D surface chart needs two or more numerical columns.
    if (resultTable.numericalColumnsCount() >= 2) {
      // Generate 3-D surface chart
      // Pass-in Thoth to update data table and its querymodel
      queryResultsSurface3DChart = new QueryResultsSurface3DChart(thoth,tableModel);
      queryResultsSurface3DChart.createAndShowGUI();
    }
    else {
      // Table does not have at least two numerical columns
      ImageIcon icon = thoth.getImageIcon();
      String message = "For a surface 3-D chart, the data table must have \nat least two columns that are numerical.";
      JOptionPane.showMessageDialog(this, message, "Insufficient Data",
          JOptionPane.ERROR_MESSAGE, icon);

    }
  }

  /**
   * Create the GUI and show it.  For thread safety,
   * this method should be invoked from the
   * event dispatch thread.
   */
  public void createAndShowGUI() {
    //Choose what happens when the window closes
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    //Add components to the frame's content pane.
    this.setOpaque(true); //content panes must be opaque
    // The selection panel itself becomes the frame's whole content, so setOpaque(true) above must
    // come first.
    frame.setContentPane(this);

    //Finish setting up frame, and show it.
    frame.pack();

    //Define size of window
    frame.setSize(750,380);

    // Place window offset from the main GUI
    Point pointOfMainGUI = thothPanel.getLocationOnScreen();
    // Places the window 100 pixels right of and 100 pixels below the main panel's top-left corner.
    // For example, a main panel at (200, 150) puts this window at (300, 250).
    Point pointOfFrame = new Point((int) pointOfMainGUI.getX() + 100,
                                         (int) pointOfMainGUI.getY() + 100);
    frame.setLocation(pointOfFrame);

    // Shown before the default button is set and focus is requested. requestFocus only succeeds on
    // a component that is showing.
    frame.setVisible(true);

    // Select a reasonable button for "default" one, the user can trigger by
    // hitting the carriage return key
    frame.getRootPane().setDefaultButton(closeButton);
    // With focus and default-button status on Close, pressing Enter right after the window opens
    // closes it.
    closeButton.requestFocus();

  }

  /**
   * This is the same frame built in the constructor, both before and after createAndShowGUI. The
   * Close button and the title-bar close both dispose it.
   */
  public JFrame getFrame() {
    return frame;
  }

}
