/*
 * Builds the settings window for a 3-D surface chart of query results and turns the table's
 * numerical columns into a float image for Surface3DChart. The constructor scans the table once to
 * find the row count and the z range, then lays out general, X, Y and Z parameter panels whose
 * text fields seed the fields of this class. Button presses all arrive in actionPerformed: the
 * chart command copies every field back from the panel, rebuilds the image and opens a chart
 * window, while the load and save commands round-trip the same fields through a
 * GraphSettingsFileIO created on first use. Check boxes update their boolean fields as soon as
 * they change, and the public setters store a view point, which the next chart receives, and image
 * settings; a later save writes both. createAndShowGUI must run after the constructor to place and
 * show the frame.
 */
package edu.taldetor.ipac.thoth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jregex.Pattern;
import jregex.RETokenizer;

/**
 * Serves both as the content pane of its own frame and as the ActionListener for every button it
 * creates, so all commands funnel through one actionPerformed.
 */
public class QueryResultsSurface3DChart extends JPanel implements ActionListener {
  private final boolean DEBUG = true;
  /**
   * The moniker, the prefix derived from it and the title are handed together to
   * GraphSettingsFileIO when settings are first loaded or saved.
   */
  private final String plotMoniker = "surface3d";
  private final String propFilePrefix = "thoth.plot."+plotMoniker;
  private final String propFileTitle = "Properties of 3-D Surface Chart";

    /**
     * Matches each underscore; strip uses it to turn column-style names into axis titles.
     */
    private static final Pattern delimiters = new Pattern("_");

    /**
     * These labels double as the action commands that actionPerformed matches to choose a linear
     * or logarithmic z axis.
     */
    private static final String radio1String = "Linear";
    private static final String radio2String = "Logarithmic";

    /**
     * Starting states for the check boxes; loadSettings falls back to literal true and false
     * rather than to these constants.
     */
    private final boolean showXAxisGridlinesDefault = true;
    private final boolean showYAxisGridlinesDefault = true;
    private final boolean showZAxisGridlinesDefault = true;

    private final boolean invertZAxisDefault = false;

    /**
     * Fallbacks used when a text field does not parse as an integer and when a settings file lacks
     * the key.
     */
    private final int plotTitleFontSizeDefault = 36;
    private final int plotSubtitleFontSizeDefault = 24;
    private final int widthPlotSizeDefault = 900;
    private final int heightPlotSizeDefault = 700;

    private final int axisLabelFontSizeDefault = 18;

    /**
     * View angles in degrees, the unit a settings file stores; loadSettings converts theta, phi
     * and orientation to radians, while rho is used as read.
     */
    private final  double viewThetaDefault = 135.0D;
    private final  double viewPhiDefault = 148.0D;
    private final  double viewRhoDefault = 20.0D;
    private final  double viewOrientationDefault = 0.0D;

    private final String plotTitleDefault = "Plot title";
    private final String plotSubtitleDefault = "Plot subtitle";

    private boolean settingInitialValuesX = false;
    private boolean settingInitialValuesY = false;

    private boolean showXAxisGridlines;
    private boolean showYAxisGridlines;
    private boolean showZAxisGridlines;

    private boolean invertZAxis;

    private int plotTitleFontSize;
    private int plotSubtitleFontSize;
    /**
     * Bounds for the range fields: starting values are fixed at 1, ending values come from the
     * constructor's table scan, and the range setters clamp user input against them.
     */
    private int startingColumnNumberDefault;
    private int endingColumnNumberDefault;
    private int startingRowNumberDefault;
    private int endingRowNumberDefault;
    /**
     * The 1-based range in effect, refreshed from the text fields before each chart and each save.
     */
    private int startingColumnNumber;
    private int endingColumnNumber;
    private int startingRowNumber;
    private int endingRowNumber;

    private int currentTabbedPaneIndex;

    /**
     * numberOfColumns counts every table column; numberOfNumericalColumns counts only those that
     * pass the rownum, flag and numerical-type tests, which is also the width of the image.
     */
    private int numberOfColumns;
    private int numberOfNumericalColumns;
    private int numberOfRows;

    private int widthPlotSize;
    private int heightPlotSize;

    private int xAxisLabelFontSize;
    private int yAxisLabelFontSize;
    private int zAxisLabelFontSize;

    private int zAxisType = 0; // 0 = linear, 1 = logarithmic

    private int xLabelColIndexDefault = 0;
    private int yLabelColIndexDefault = 1;

    /**
     * Parallel arrays indexed by 0-based column position; a column is drawn only when its flag is
     * 0.
     */
    private int[] columnTypes;
    private int[] columnFlags;

    /**
     * Image settings kept as strings; they start null, are written to a file only when the PNG
     * file name is set, and keep their current value on load when a key is absent.
     */
    private String imageSurfaceChart3DPngImageFile = null;
    private String imageSurfaceChart3DGridAxisSamplesX = null;
    private String imageSurfaceChart3DGridAxisSamplesY = null;
    private String imageSurfaceChart3DColorScale = null;
    private String imageSurfaceChart3DCustomColorScaleLowerColor = null;
    private String imageSurfaceChart3DCustomColorScaleUpperColor = null;

    /**
     * Smallest and largest value over all drawn columns, found in the constructor; they are the
     * fallback when a z-limit field does not parse or a file lacks the key.
     */
    private double zAxisMinDefault;
    private double zAxisMaxDefault;
    private double zAxisMin;
    private double zAxisMax;

    /**
     * Held in radians. The constructor does not set them, so until loadSettings or setViewPoint
     * runs they keep Java's default of 0.0, and that is what the chart command passes on.
     */
    private double viewTheta;
    private double viewPhi;
    private double viewRho;
    private double viewOrientation;

    private String plotTitle;
    private String plotSubtitle;
    private String xAxisTitle;
    private String yAxisTitle;
    private String zAxisTitle;
    private String xAxisTitleDefault;
    private String yAxisTitleDefault;
    private String zAxisTitleDefault;

    /**
     * Fixed in the constructor to X and Y and passed through strip to make the default axis
     * titles.
     */
    private String xAxisColNameDefault;

    private String yAxisColNameDefault;

    /**
     * The z title default comes from this name through strip, which leaves a name without
     * underscores unchanged.
     */
    private String zAxisColNameDefault = "Values";

    private String zAxisColFormatDefault;
    private String zAxisColFormat;

    /**
     * Column names from the table model; a column named rownum is left out of both the scan and
     * the image.
     */
    private String columnNames[];

    private JOptionPane helpDialog;

    /**
     * Text fields hold input exactly as typed; nothing is read from them until a set method copies
     * one into its matching field.
     */
    private JTextField plotTitleFontSizeTextField;
    private JTextField plotSubtitleFontSizeTextField;
    private JTextField plotTitleTextField;
    private JTextField plotSubtitleTextField;
    private JTextField widthPlotSizeTextField;
    private JTextField heightPlotSizeTextField;

    private JTextField xAxisTitleTextField;
    private JTextField yAxisTitleTextField;
    private JTextField zAxisTitleTextField;

    private JTextField startingColumnNumberTextField;
    private JTextField endingColumnNumberTextField;
    private JTextField startingRowNumberTextField;
    private JTextField endingRowNumberTextField;

    private JTextField zAxisMinTextField;
    private JTextField zAxisMaxTextField;

    private JTextField xAxisLabelFontSizeTextField;
    private JTextField yAxisLabelFontSizeTextField;
    private JTextField zAxisLabelFontSizeTextField;

    private JTextField zAxisColFormatTextField;

    /**
     * Each check box reports to the shared CheckBoxHandler, which keeps the matching boolean field
     * in step with the box.
     */
    private JCheckBox showXAxisGridlinesCheckBox;
    private JCheckBox showYAxisGridlinesCheckBox;
    private JCheckBox showZAxisGridlinesCheckBox;

    private JCheckBox invertZAxisCheckBox;

    /**
     * buttonPanel holds the general plot parameters; buttonPanel2 holds the row of command
     * buttons.
     */
    private JPanel buttonPanel;
    private JPanel buttonPanel2;
    private GridLayout buttonPanelLayout;
    private GridLayout buttonPanelLayout2;

    /**
     * Kept as a field so createAndShowGUI can make it the default button and give it focus.
     */
    private JButton closeButton;

    private JRadioButton zAxisRadio1;
    private JRadioButton zAxisRadio2;

    /**
     * Source of column names, types, flags and values for both the constructor's scan and the
     * chart command's image.
     */
    private QueryDatabase tableModel;

    private JFrame frame;

    /**
     * The chart from the most recent chart command, or null before the first; the close command
     * disposes it.
     */
    private Surface3DChart surface3DChart;

    private Thoth thoth;

    private ThothPanel thothPanel;

    /**
     * Created on the first load or save command and reused afterwards, so both commands share one
     * instance.
     */
    private GraphSettingsFileIO graphSettingsFileIO = null;

  /**
     * QueryResultsSurface3DChart Constructor.
     *
     */
    public QueryResultsSurface3DChart(Thoth thothApp, QueryDatabase queryData) {

      // The main panel is kept as the anchor for placing this window and is handed to
      // GraphSettingsFileIO.
      thoth = thothApp;
      thothPanel = thoth.getThothPanel();

      tableModel = queryData;

      // One handler instance serves all four check boxes and tells them apart by event source.
      CheckBoxHandler handler = new CheckBoxHandler();

      // Layout the buttons
      buttonPanel = new JPanel();
      // Three rows of four cells give six label-and-field pairs, filled left to right in the order
      // they are added below.
      buttonPanelLayout = new GridLayout(3, 4, 10, 10);
      buttonPanel.setLayout(buttonPanelLayout);
      buttonPanel.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder("Plot Parameters"),
          BorderFactory.createEmptyBorder(5, 5, 5, 5)));


      // The X and Y panels each take five label-and-field pairs and the Z panel takes six;
      // GridLayout fills cells in add order, so moving an add call moves that widget.
      JPanel buttonPanelX = new JPanel();
      GridLayout buttonPanelLayoutX = new GridLayout(5, 2, 20, 20);
      buttonPanelX.setLayout(buttonPanelLayoutX);
      buttonPanelX.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder("X-Axis Parameters"),
          BorderFactory.createEmptyBorder(5, 5, 5, 5)));


      JPanel buttonPanelY = new JPanel();
      GridLayout buttonPanelLayoutY = new GridLayout(5, 2, 20, 20);
      buttonPanelY.setLayout(buttonPanelLayoutY);
      buttonPanelY.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder("Y-Axis Parameters"),
          BorderFactory.createEmptyBorder(5, 5, 5, 5)));


      JPanel buttonPanelZ = new JPanel();
      GridLayout buttonPanelLayoutZ = new GridLayout(6, 2, 5, 5);
      buttonPanelZ.setLayout(buttonPanelLayoutZ);
      buttonPanelZ.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder("Z-Axis Parameters"),
          BorderFactory.createEmptyBorder(5, 5, 5, 5)));


      // Add field for the plot title 
      JLabel plotTitleLabel = new JLabel("Plot title:");
      buttonPanel.add(plotTitleLabel);

      // Each field is set before its text field is built from it, so field and widget agree from
      // the start.
      plotTitle = plotTitleDefault;
      plotTitleTextField = new JTextField(plotTitle, 5);
      buttonPanel.add(plotTitleTextField);


      // Add field for the plot subtitle
      JLabel plotSubtitleLabel = new JLabel("Plot subtitle:");
      buttonPanel.add(plotSubtitleLabel);

      plotSubtitle = plotSubtitleDefault;
      plotSubtitleTextField = new JTextField(plotSubtitle, 5);
      buttonPanel.add(plotSubtitleTextField);


      // Add field for the plot title font size
      JLabel plotTitleFontSizeLabel = new JLabel("Plot-title font size (points):");
      buttonPanel.add(plotTitleFontSizeLabel);

      plotTitleFontSize = plotTitleFontSizeDefault;
      plotTitleFontSizeTextField = new JTextField(String.format("%d", plotTitleFontSize), 5);
      buttonPanel.add(plotTitleFontSizeTextField);


      // Add field for the plot subtitle font size
      JLabel plotSubtitleFontSizeLabel = new JLabel("Plot-subtitle font size (points):");
      buttonPanel.add(plotSubtitleFontSizeLabel);

      plotSubtitleFontSize = plotSubtitleFontSizeDefault;
      plotSubtitleFontSizeTextField = new JTextField(String.format("%d", plotSubtitleFontSize), 5);
      buttonPanel.add(plotSubtitleFontSizeTextField);


      // Add field for the plot-width size
      JLabel widthPlotSizeLabel = new JLabel("Plot width (pixels):");
      buttonPanel.add(widthPlotSizeLabel);

      widthPlotSize = widthPlotSizeDefault;
      widthPlotSizeTextField = new JTextField(String.format("%d", widthPlotSize), 5);
      buttonPanel.add(widthPlotSizeTextField);


      // Add field for the plot height size
      JLabel heightPlotSizeLabel = new JLabel("Plot height (pixels):");
      buttonPanel.add(heightPlotSizeLabel);

      heightPlotSize = heightPlotSizeDefault;
      heightPlotSizeTextField = new JTextField(String.format("%d", heightPlotSize), 5);
      buttonPanel.add(heightPlotSizeTextField);


      // Get the column names
      columnNames = tableModel.getColumnNames();

      // Get the column types
      columnTypes = tableModel.getColumnTypes();

      // Get the column flags
      columnFlags = tableModel.getColumnFlags();


      // Count the columns and get the maximum number of rows
      numberOfColumns = tableModel.getColumnCount();
      // numberOfRows ends as the length of the longest qualifying column, which becomes the
      // default ending row.
      numberOfRows = 0;

      // The minimum starts at a very large value and the maximum at its negative, so the first
      // value seen replaces both. If no column qualifies, the minimum stays above the maximum and
      // the chart command refuses to draw until the z fields are edited.
      zAxisMin = 1.79769E308;
      zAxisMax = -1.79769E308;
      int numericalCount = 0;
      // These nested tests are the same filter the chart command uses, so the counts made here
      // match the image it later builds.
      for (int i = 0; i < numberOfColumns; i++) {
        String columnName = columnNames[i];
        if (!columnName.equals("rownum")) {
          if (columnFlags[i] == 0) {
            // isColumnTypeNumerical takes a 1-based index, while the arrays and
            // getColumnValuesAtIncludingBadPixels take the 0-based i.
            if (tableModel.isColumnTypeNumerical(i + 1)) {
              // Get all the col values
              double[] values = tableModel.getColumnValuesAtIncludingBadPixels(i);
              final int imageRows = values.length;
              if (imageRows>numberOfRows) {
                numberOfRows = imageRows;
              }
              // What are the max and min values of the column?
              for (int ii = 0; ii < imageRows; ii++) {
                // A NaN value fails both comparisons, so NaN cells never set the minimum or
                // maximum.
                if (values[ii] < zAxisMin) zAxisMin = values[ii];
                if (values[ii] > zAxisMax) zAxisMax = values[ii];
              }
              numericalCount++;
            }
          }
        }
      }
      // This count sets the default ending column; for example, a table with rownum and five
      // flag-0 numerical columns gives columns 1 through 5.
      numberOfNumericalColumns = numericalCount;

      // The scanned range is kept as the defaults, since the z setters and loadSettings fall back
      // to these values.
      zAxisMinDefault = zAxisMin;
      zAxisMaxDefault = zAxisMax;



      // Add field for the z axis title
      JLabel zAxisTitleLabel = new JLabel("Z-axis title:");
      buttonPanelZ.add(zAxisTitleLabel);

      // For the name Values nothing changes, so the z title starts as Values.
      zAxisTitleDefault = strip(zAxisColNameDefault);
      zAxisTitle = zAxisTitleDefault;
      zAxisTitleTextField = new JTextField(zAxisTitle, 5);
      buttonPanelZ.add(zAxisTitleTextField);


      // Add field for the x axis title
      JLabel xAxisTitleLabel = new JLabel("X-axis title:            ");
      buttonPanelX.add(xAxisTitleLabel);

      xAxisColNameDefault = "X";
      xAxisTitleDefault = strip(xAxisColNameDefault);
      xAxisTitle = xAxisTitleDefault;
      xAxisTitleTextField = new JTextField(xAxisTitle, 5);
      buttonPanelX.add(xAxisTitleTextField);


      // Add field for the y axis title
      JLabel yAxisTitleLabel = new JLabel("Y-axis title:            ");
      buttonPanelY.add(yAxisTitleLabel);

      yAxisColNameDefault = "Y";
      yAxisTitleDefault = strip(yAxisColNameDefault);
      yAxisTitle = yAxisTitleDefault;
      yAxisTitleTextField = new JTextField(yAxisTitle, 5);
      buttonPanelY.add(yAxisTitleTextField);



      // Add field for the x axis label font size
      JLabel xAxisLabelFontSizeLabel = new JLabel("X-axis label font size:");
      buttonPanelX.add(xAxisLabelFontSizeLabel);

      xAxisLabelFontSize = axisLabelFontSizeDefault;
      xAxisLabelFontSizeTextField = new JTextField(String.format(
          "%d", xAxisLabelFontSize), 5);
      buttonPanelX.add(xAxisLabelFontSizeTextField);


      // Add field for the y axis label font size
      JLabel yAxisLabelFontSizeLabel = new JLabel("Y-axis label font size:");
      buttonPanelY.add(yAxisLabelFontSizeLabel);

      yAxisLabelFontSize = axisLabelFontSizeDefault;
      yAxisLabelFontSizeTextField = new JTextField(String.format(
          "%d", yAxisLabelFontSize), 5);
      buttonPanelY.add(yAxisLabelFontSizeTextField);

      // The column range counts qualifying columns only, since its ending default is their count
      // rather than the table's column count.
      startingColumnNumberDefault = 1;
      endingColumnNumberDefault = numberOfNumericalColumns;


      // Add field for the starting column number
      JLabel startingColumnNumberLabel = new JLabel("Starting column number:");
      buttonPanelX.add(startingColumnNumberLabel);

      startingColumnNumberTextField = new JTextField(String.format(
          "%d", startingColumnNumberDefault), 5);
      buttonPanelX.add(startingColumnNumberTextField);


      // Add field for the ending column number
      JLabel endingColumnNumberLabel = new JLabel("Ending column number:");
      buttonPanelX.add(endingColumnNumberLabel);

      endingColumnNumberTextField = new JTextField(String.format(
          "%d", endingColumnNumberDefault), 5);
      buttonPanelX.add(endingColumnNumberTextField);

      startingColumnNumber = startingColumnNumberDefault;
      endingColumnNumber = endingColumnNumberDefault;


      // Rows likewise run from 1 to the length of the longest qualifying column.
      startingRowNumberDefault = 1;
      endingRowNumberDefault = numberOfRows;


      // Add field for the starting row number
      JLabel startingRowNumberLabel = new JLabel("Starting row number:");
      buttonPanelY.add(startingRowNumberLabel);

      startingRowNumberTextField = new JTextField(String.format(
          "%d", startingRowNumberDefault), 5);
      buttonPanelY.add(startingRowNumberTextField);


      // Add field for the ending row number
      JLabel endingRowNumberLabel = new JLabel("Ending row number:");
      buttonPanelY.add(endingRowNumberLabel);

      endingRowNumberTextField = new JTextField(String.format(
          "%d", endingRowNumberDefault), 5);
      buttonPanelY.add(endingRowNumberTextField);

      startingRowNumber = startingRowNumberDefault;
      endingRowNumber = endingRowNumberDefault;



      // Add field for the z axis label font size
      JLabel zAxisLabelFontSizeLabel = new JLabel("Z-axis label font size:");
      buttonPanelZ.add(zAxisLabelFontSizeLabel);

      zAxisLabelFontSize = axisLabelFontSizeDefault;
      zAxisLabelFontSizeTextField = new JTextField(String.format(
          "%d", zAxisLabelFontSize), 5);
      buttonPanelZ.add(zAxisLabelFontSizeTextField);


      zAxisMin = zAxisMinDefault;
      zAxisMax = zAxisMaxDefault;

      // Add field for the z axis minimum
      JLabel zAxisMinLabel = new JLabel("Z-axis minimum:");
      buttonPanelZ.add(zAxisMinLabel);

      // %f writes six decimal places, so the chart command later reads back this rounded text
      // rather than the exact scanned value; a minimum of 0.0000004 shows and is read as 0.000000.
      zAxisMinTextField = new JTextField(String.format(
          "%f", zAxisMinDefault), 5);
      buttonPanelZ.add(zAxisMinTextField);


      // Add field for the z axis maximum
      JLabel zAxisMaxLabel = new JLabel("Z-axis maximum:");
      buttonPanelZ.add(zAxisMaxLabel);

      zAxisMaxTextField = new JTextField(String.format(
          "%f", zAxisMaxDefault), 5);
      buttonPanelZ.add(zAxisMaxTextField);


      // Add check box for showing x-axis gridlines
      JLabel showXAxisGridlinesLabel = new JLabel("Show x-axis gridlines?");
      buttonPanelX.add(showXAxisGridlinesLabel);
      showXAxisGridlines = showXAxisGridlinesDefault;
      // The handler is attached before setSelected, so selecting the new box here fires the
      // handler, which writes the same true value back.
      showXAxisGridlinesCheckBox = new JCheckBox("");
      showXAxisGridlinesCheckBox.addItemListener(handler);

      if (showXAxisGridlines)
        showXAxisGridlinesCheckBox.setSelected(true);
      else
        showXAxisGridlinesCheckBox.setSelected(false);

      buttonPanelX.add(showXAxisGridlinesCheckBox);


      // Add check box for showing y-axis gridlines
      JLabel showYAxisGridlinesLabel = new JLabel("Show y-axis gridlines?");
      buttonPanelY.add(showYAxisGridlinesLabel);
      showYAxisGridlines = showYAxisGridlinesDefault;
      showYAxisGridlinesCheckBox = new JCheckBox("");
      showYAxisGridlinesCheckBox.addItemListener(handler);

      if (showYAxisGridlines)
        showYAxisGridlinesCheckBox.setSelected(true);
      else
        showYAxisGridlinesCheckBox.setSelected(false);

      buttonPanelY.add(showYAxisGridlinesCheckBox);

      // Add check box for showing z-axis gridlines
      JLabel showZAxisGridlinesLabel = new JLabel("Show z-axis gridlines?");
      buttonPanelZ.add(showZAxisGridlinesLabel);
      showZAxisGridlines = showZAxisGridlinesDefault;
      showZAxisGridlinesCheckBox = new JCheckBox("");
      showZAxisGridlinesCheckBox.addItemListener(handler);

      if (showZAxisGridlines)
        showZAxisGridlinesCheckBox.setSelected(true);
      else
        showZAxisGridlinesCheckBox.setSelected(false);

      buttonPanelZ.add(showZAxisGridlinesCheckBox);



      // Add check box for inverting z axis
      JLabel invertZAxisLabel = new JLabel("Invert z axis?");
      buttonPanelZ.add(invertZAxisLabel);
      invertZAxis = invertZAxisDefault;
      invertZAxisCheckBox = new JCheckBox("");
      invertZAxisCheckBox.addItemListener(handler);

      if (invertZAxis)
        invertZAxisCheckBox.setSelected(true);
      else
        invertZAxisCheckBox.setSelected(false);

      buttonPanelZ.add(invertZAxisCheckBox);


      // One row of command buttons; each button's action command string is what actionPerformed
      // matches.
      buttonPanel2 = new JPanel();
      buttonPanelLayout2 = new GridLayout(1, 6, 10, 10);
      buttonPanel2.setLayout(buttonPanelLayout2);
      // button for saving settings
      JButton saveSettingsButton = new JButton("Save Settings");
      saveSettingsButton.setActionCommand("saveSettings");
      saveSettingsButton.addActionListener(this);
      buttonPanel2.add(saveSettingsButton);
		
      // button for loading settings
      JButton loadSettingsButton = new JButton("Load Settings");
      loadSettingsButton.setActionCommand("loadSettings");
      loadSettingsButton.addActionListener(this);
      buttonPanel2.add(loadSettingsButton);


      // button for displaying surface chart
      JButton surfaceChartButton = new JButton("3-D Surface Chart");
      surfaceChartButton.setActionCommand("showSurfaceChart");
      surfaceChartButton.addActionListener(this);
      buttonPanel2.add(surfaceChartButton);


      // button for canceling dialog
      closeButton = new JButton("Close Window");
      closeButton.setActionCommand("close");
      closeButton.addActionListener(this);
      buttonPanel2.add(closeButton);


      // The three axis panels share grid row 4 in columns 0 to 2, each two rows tall; the
      // parameter panel and the command row span all three columns in rows 6 and 7.
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      setLayout(gridbag);


      // Layout the panel.
      //
      // Add buttons
      //
      c.ipadx = 5;
      c.ipady = 5;

      // add some space around components
      c.insets = new Insets(10,10,10,10);

      // xAxisPanel (JPanel)
      c.fill = GridBagConstraints.BOTH;  //component grows in both directions
      // setConstraints takes a copy of the constraints, so reusing one object and changing its
      // values for the next panel is enough.
      c.gridx = 0;
      c.gridy = 4;
      c.gridwidth = 1;
      c.gridheight = 2;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(buttonPanelX, c);
      add(buttonPanelX);


      // yAxisPanel (JPanel)
      c.fill = GridBagConstraints.BOTH;  //component grows in both directions
      c.gridx = 1;
      c.gridy = 4;
      c.gridwidth = 1;
      c.gridheight = 2;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(buttonPanelY, c);
      add(buttonPanelY);


      // zAxisPanel (JPanel)
      c.fill = GridBagConstraints.BOTH;  //component grows in both directions
      c.gridx = 2;
      c.gridy = 4;
      c.gridwidth = 1;
      c.gridheight = 2;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(buttonPanelZ, c);
      add(buttonPanelZ);


      // layout buttonPanel (JPanel)
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = 6;
      c.gridwidth = 3;
      c.gridheight = 1;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(buttonPanel, c);
      add(buttonPanel);


      // layout buttonPanel2 (JPanel)
      c.fill = GridBagConstraints.NONE;
      // NONE keeps the command buttons at their preferred size, centred, rather than stretched
      // across the row.
      c.gridx = 0;
      c.gridy = 7;
      c.gridwidth = 3;
      c.gridheight = 1;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      gridbag.setConstraints(buttonPanel2, c);
      add(buttonPanel2);

      // Create a JFrame to hold this settings panel
      frame = new JFrame("3-D Surface Chart of Query Results");

    }   // end QueryResultsSurface3DChart Constructor


	    /**
	     * Reads a properties file through graphSettingsFileIO, which must already exist, copies
	     * each key into its field with a fallback, then writes every field into its widget so the
	     * dialog shows what was loaded.
	     */
	    private void loadSettings() {
	    	
	    	settingInitialValuesX = true;
	    	settingInitialValuesY = true;
	    	
	    	// GraphSettings wraps the properties and returns the fallback when a key is missing;
	    	// the fallback's type selects the getGraphSetting overload, so int keys get int
	    	// fallbacks.
	    	Properties properties = graphSettingsFileIO.readSettings();
	    	
	    	GraphSettings graphSettings = new GraphSettings(properties);
	    	
	    	this.plotTitle = graphSettings.getGraphSetting("plotTitle", plotTitleDefault);
	    	this.plotTitleFontSize = graphSettings.getGraphSetting("plotTitleFontSize", plotTitleFontSizeDefault);
	    	this.plotSubtitle = graphSettings.getGraphSetting("plotSubtitle", plotSubtitleDefault);
	    	this.plotSubtitleFontSize = graphSettings.getGraphSetting("plotSubtitleFontSize", plotSubtitleFontSizeDefault);
	    	this.widthPlotSize = graphSettings.getGraphSetting("widthPlotSize", widthPlotSizeDefault);
	    	this.heightPlotSize = graphSettings.getGraphSetting("heightPlotSize", heightPlotSizeDefault);

	    	this.xAxisTitle = graphSettings.getGraphSetting("xAxisTitle", xAxisTitleDefault);
	    	this.yAxisTitle = graphSettings.getGraphSetting("yAxisTitle", yAxisTitleDefault);
	    	this.zAxisTitle = graphSettings.getGraphSetting("zAxisTitle", zAxisTitleDefault);
	    	
	    	this.xAxisLabelFontSize = graphSettings.getGraphSetting("xAxisLabelFontSize", axisLabelFontSizeDefault);
	    	this.yAxisLabelFontSize = graphSettings.getGraphSetting("yAxisLabelFontSize", axisLabelFontSizeDefault);
	    	this.zAxisLabelFontSize = graphSettings.getGraphSetting("zAxisLabelFontSize", axisLabelFontSizeDefault);

	    	// Range keys fall back to the values now in effect rather than the scan defaults and
	    	// are not clamped here; the range setters clamp them at the next chart or save.
	    	this.startingColumnNumber = graphSettings.getGraphSetting("startingColumnNumber", startingColumnNumber);
	    	this.endingColumnNumber = graphSettings.getGraphSetting("endingColumnNumber", endingColumnNumber);
	    	this.startingRowNumber = graphSettings.getGraphSetting("startingRowNumber", startingRowNumber);
	    	this.endingRowNumber = graphSettings.getGraphSetting("endingRowNumber", endingRowNumber);

	    	this.zAxisMin = graphSettings.getGraphSetting("zAxisMin", zAxisMinDefault);
	    	this.zAxisMax = graphSettings.getGraphSetting("zAxisMax", zAxisMaxDefault);

	    	// Boolean fallbacks are literals that match the constructor's defaults.
	    	this.invertZAxis = graphSettings.getGraphSetting("invertZAxis",false);

	    	this.showXAxisGridlines = graphSettings.getGraphSetting("showXAxisGridlines",true);
	    	this.showYAxisGridlines = graphSettings.getGraphSetting("showYAxisGridlines",true);
	    	this.showZAxisGridlines = graphSettings.getGraphSetting("showZAxisGridlines",true);
	    	
	    	// The file stores degrees; the default theta of 135 becomes 135 × π / 180 ≈ 2.356
	    	// radians, and phi 148 becomes about 2.583.
	    	this.viewTheta = Math.PI*graphSettings.getGraphSetting("viewTheta", viewThetaDefault)/180.;
	    	this.viewPhi = Math.PI*graphSettings.getGraphSetting("viewPhi", viewPhiDefault)/180.;
	    	// Rho is used as stored, with no angle conversion.
	    	this.viewRho = graphSettings.getGraphSetting("viewRho", viewRhoDefault);
	    	this.viewOrientation = Math.PI*graphSettings.getGraphSetting("viewOrientation", viewOrientationDefault)/180.;
	    	
	    	// For these strings the fallback is the current value, so a file without them leaves
	    	// them as they were.
	    	this.imageSurfaceChart3DPngImageFile = graphSettings.getGraphSetting("imageSurfaceChart3DPngImageFile", this.imageSurfaceChart3DPngImageFile);
	    	this.imageSurfaceChart3DGridAxisSamplesX = graphSettings.getGraphSetting("imageSurfaceChart3DGridAxisSamplesX", this.imageSurfaceChart3DGridAxisSamplesX);
	    	this.imageSurfaceChart3DGridAxisSamplesY = graphSettings.getGraphSetting("imageSurfaceChart3DGridAxisSamplesY", this.imageSurfaceChart3DGridAxisSamplesY);
	    	this.imageSurfaceChart3DColorScale = graphSettings.getGraphSetting("imageSurfaceChart3DColorScale", this.imageSurfaceChart3DColorScale);
	    	this.imageSurfaceChart3DCustomColorScaleLowerColor = graphSettings.getGraphSetting("imageSurfaceChart3DCustomColorScaleLowerColor", this.imageSurfaceChart3DCustomColorScaleLowerColor);
	    	this.imageSurfaceChart3DCustomColorScaleUpperColor = graphSettings.getGraphSetting("imageSurfaceChart3DCustomColorScaleUpperColor", this.imageSurfaceChart3DCustomColorScaleUpperColor);	    	

	    	
	    	// Update the dialog with the new results from the Properties file
	    	
	    	plotTitleTextField.setText(plotTitle);
	    	// Integers are shown with %d and z limits with %f, the forms the set methods parse
	    	// back.
	    	plotTitleFontSizeTextField.setText(String.format("%d",plotTitleFontSize));
	    	
	    	plotSubtitleTextField.setText(plotSubtitle);
	    	plotSubtitleFontSizeTextField.setText(String.format("%d",plotSubtitleFontSize));
	    	
	    	widthPlotSizeTextField.setText(String.format("%d",widthPlotSize));
	    	heightPlotSizeTextField.setText(String.format("%d",heightPlotSize));
	    	
	    	zAxisTitleTextField.setText(zAxisTitle);

	    	xAxisLabelFontSizeTextField.setText(String.format("%d",xAxisLabelFontSize));
	    	yAxisLabelFontSizeTextField.setText(String.format("%d",yAxisLabelFontSize));
	    	zAxisLabelFontSizeTextField.setText(String.format("%d",zAxisLabelFontSize));
	    	
	    	startingColumnNumberTextField.setText(String.format("%d",startingColumnNumber));
	    	endingColumnNumberTextField.setText(String.format("%d",endingColumnNumber));
	    	startingRowNumberTextField.setText(String.format("%d",startingRowNumber));
	    	endingRowNumberTextField.setText(String.format("%d",endingRowNumber));

	    	zAxisMinTextField.setText(String.format("%f",zAxisMin));
	    	zAxisMaxTextField.setText(String.format("%f",zAxisMax));

	    	// setSelected fires the check-box handler only when the state changes, and the handler
	    	// then writes the value just loaded.
	    	invertZAxisCheckBox.setSelected(invertZAxis);

	    	showXAxisGridlinesCheckBox.setSelected(showXAxisGridlines);
	    	showYAxisGridlinesCheckBox.setSelected(showYAxisGridlines);
	    	showZAxisGridlinesCheckBox.setSelected(showZAxisGridlines);
	    	

	    	xAxisTitleTextField.setText(xAxisTitle);
	    	yAxisTitleTextField.setText(yAxisTitle);
	    	
	    } // end loadSettings
	    
	    /**
	     * Copies every text field into its field first, so the file records what the dialog shows
	     * even if no chart was drawn, then writes all keys through graphSettingsFileIO, which must
	     * already exist. The range setters also rewrite their fields with clamped values.
	     */
	    private void saveSettings() {
	    	

	    	// Save current variable states in case the user hasn't changed the variable yet
	    	// of the displayed plot
	        setPlotTitleFontSize();
	        setPlotSubtitleFontSize();
	        setPlotTitle();
	        setPlotSubtitle();
	        setWidthPlotSize();
	        setHeightPlotSize();
	        setXAxisTitle();
	        setYAxisTitle();
	        setZAxisTitle();
		    setStartingColumnNumber();
		    setEndingColumnNumber();
	        setStartingRowNumber();
	        setEndingRowNumber();
		    setZAxisMin();
		    setZAxisMax();
	        setXAxisAxisLabelFontSize();
	        setYAxisAxisLabelFontSize();
	        setZAxisAxisLabelFontSize();
	        
	        
	        // A fresh GraphSettings holds only the keys set below.
	        GraphSettings graphSettings = new GraphSettings();
	        
	        graphSettings.setGraphSetting("plotTitle", plotTitle);
	        graphSettings.setGraphSetting("plotTitleFontSize", plotTitleFontSize);
	        graphSettings.setGraphSetting("plotSubtitle", plotSubtitle);
	        graphSettings.setGraphSetting("plotSubtitleFontSize", plotSubtitleFontSize);
	        graphSettings.setGraphSetting("widthPlotSize", widthPlotSize);
	        graphSettings.setGraphSetting("heightPlotSize", heightPlotSize);
	        graphSettings.setGraphSetting("xAxisTitle", xAxisTitle);
	        graphSettings.setGraphSetting("yAxisTitle", yAxisTitle);
	        graphSettings.setGraphSetting("zAxisTitle", zAxisTitle);
	        graphSettings.setGraphSetting("xAxisLabelFontSize", xAxisLabelFontSize);
	        graphSettings.setGraphSetting("yAxisLabelFontSize", yAxisLabelFontSize);
	        graphSettings.setGraphSetting("zAxisLabelFontSize", zAxisLabelFontSize);
	        graphSettings.setGraphSetting("startingColumnNumber", startingColumnNumber);
	        graphSettings.setGraphSetting("endingColumnNumber", endingColumnNumber);
	        graphSettings.setGraphSetting("startingRowNumber", startingRowNumber);
	        graphSettings.setGraphSetting("endingRowNumber", endingRowNumber);
	        graphSettings.setGraphSetting("zAxisMin", zAxisMin);
	        graphSettings.setGraphSetting("zAxisMax", zAxisMax);
	        graphSettings.setGraphSetting("invertZAxis", invertZAxis);
	        graphSettings.setGraphSetting("showXAxisGridlines", showXAxisGridlines);
	        graphSettings.setGraphSetting("showYAxisGridlines", showYAxisGridlines);
	        graphSettings.setGraphSetting("showZAxisGridlines", showZAxisGridlines);
	        

	        // Angles go back from radians to degrees, the inverse of loadSettings; π/2 is saved as
	        // 90.
	        graphSettings.setGraphSetting("viewTheta", 180.0D*viewTheta/Math.PI);
	        graphSettings.setGraphSetting("viewPhi", 180.0D*viewPhi/Math.PI);
	        graphSettings.setGraphSetting("viewRho", viewRho);
	        graphSettings.setGraphSetting("viewOrientation", 180.0D*viewOrientation/Math.PI);	        

	        // The image keys are written only as a group and only when a PNG file name has been
	        // set.
	        if (this.imageSurfaceChart3DPngImageFile != null) {
	        	graphSettings.setGraphSetting("imageSurfaceChart3DPngImageFile", this.imageSurfaceChart3DPngImageFile);
	        	graphSettings.setGraphSetting("imageSurfaceChart3DGridAxisSamplesX", this.imageSurfaceChart3DGridAxisSamplesX);
	        	graphSettings.setGraphSetting("imageSurfaceChart3DGridAxisSamplesY", this.imageSurfaceChart3DGridAxisSamplesY);
	        	graphSettings.setGraphSetting("imageSurfaceChart3DColorScale", this.imageSurfaceChart3DColorScale);
	        	graphSettings.setGraphSetting("imageSurfaceChart3DCustomColorScaleLowerColor", this.imageSurfaceChart3DCustomColorScaleLowerColor);
	        	graphSettings.setGraphSetting("imageSurfaceChart3DCustomColorScaleUpperColor", this.imageSurfaceChart3DCustomColorScaleUpperColor);
	        }
	        
	    	Properties properties = graphSettings.getProperties();
	    	
	    	graphSettingsFileIO.writeSettings(properties);
	    	
	    } // end saveSettings


	    /**
	     * Parses the title font size; text that is not a whole number, such as 36.5 or a number
	     * with spaces around it, falls back to 36.
	     */
	    private void setPlotTitleFontSize() {
	      try {
	        String s = plotTitleFontSizeTextField.getText();
	        try {
	          plotTitleFontSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          plotTitleFontSize = plotTitleFontSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
					plotTitleFontSize = plotTitleFontSizeDefault;
				}

    } // end setPlotTitleFontSize


    /**
     * Same pattern as setPlotTitleFontSize, with 24 as the fallback.
     */
    private void setPlotSubtitleFontSize() {
	      try {
	        String s = plotSubtitleFontSizeTextField.getText();
	        try {
	          plotSubtitleFontSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          plotSubtitleFontSize = plotSubtitleFontSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
					plotSubtitleFontSize = plotSubtitleFontSizeDefault;
				}

  } // end setPlotSubtitleFontSize


    /**
     * Only text that is not an integer falls back to 900; any parsed integer is used as it is,
     * with no range check.
     */
    private void setWidthPlotSize() {
	      try {
	        String s = widthPlotSizeTextField.getText();
	        try {
	          widthPlotSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          widthPlotSize = widthPlotSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
					widthPlotSize = widthPlotSizeDefault;
				}

    } // end setWidthPlotSize


    /**
     * Same as setWidthPlotSize, with 700 as the fallback.
     */
    private void setHeightPlotSize() {
	      try {
	        String s = heightPlotSizeTextField.getText();
	        try {
	          heightPlotSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          heightPlotSize = heightPlotSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
					heightPlotSize = heightPlotSizeDefault;
				}

    } // end setHeightPlotSize


    /**
     * Titles are taken as typed; an empty field gives an empty title.
     */
    private void setPlotTitle() {
	      plotTitle = plotTitleTextField.getText();
    } // end setPlotTitle


    private void setPlotSubtitle() {
	      plotSubtitle = plotSubtitleTextField.getText();
    } // end setPlotSubtitle


		private void setXAxisTitle() {
			xAxisTitle = xAxisTitleTextField.getText();
		} // end setXAxisTitle

		
    private void setYAxisTitle() {
	      yAxisTitle = yAxisTitleTextField.getText();
    } // end setYAxisTitle


    private void setZAxisTitle() {
	      zAxisTitle = zAxisTitleTextField.getText();
    } // end setZAxisTitle


    /**
     * Parses the first column, raises anything below 1 to 1 and writes the result back, so the
     * field shows what will be used; 0 or -3 becomes 1.
     */
    private void setStartingColumnNumber() {
      try {
        String s = startingColumnNumberTextField.getText();
        try {
          startingColumnNumber = Integer.valueOf(s).intValue();
        } catch (NumberFormatException nfException) {   //text is not a number
          startingColumnNumber = startingColumnNumberDefault;
        }
      } catch (NullPointerException npException) { //text field not initialized yet
				startingColumnNumber = startingColumnNumberDefault;
			}
			if ( startingColumnNumber < startingColumnNumberDefault) 
				startingColumnNumber = startingColumnNumberDefault;
			// Writing back also replaces unparsable text with the default in the field.
			startingColumnNumberTextField.setText(String.format("%d",startingColumnNumber));	
    } // end setStartingColumnNumber


    /**
     * Parses the last column and lowers anything above the count of drawn columns to that count;
     * with five such columns, 9 becomes 5. Only this upper bound is applied.
     */
    private void setEndingColumnNumber() {
      try {
        String s = endingColumnNumberTextField.getText();
        try {
          endingColumnNumber = Integer.valueOf(s).intValue();
        } catch (NumberFormatException nfException) {   //text is not a number
          endingColumnNumber = endingColumnNumberDefault;
        }
      } catch (NullPointerException npException) { //text field not initialized yet
				endingColumnNumber = endingColumnNumberDefault;
			}
			if ( endingColumnNumber > endingColumnNumberDefault )
				endingColumnNumber = endingColumnNumberDefault;
			endingColumnNumberTextField.setText(String.format("%d",endingColumnNumber));
    } // end setEndingColumnNumber


    /**
     * Rows follow the column rule: anything below 1, or unparsable text, becomes 1.
     */
    private void setStartingRowNumber() {
      try {
        String s = startingRowNumberTextField.getText();
        try {
          startingRowNumber = Integer.valueOf(s).intValue();
        } catch (NumberFormatException nfException) {   //text is not a number
          startingRowNumber = startingRowNumberDefault;
        }
      } catch (NullPointerException npException) { //text field not initialized yet
				startingRowNumber = startingRowNumberDefault;
			}
			if ( startingRowNumber < startingRowNumberDefault) 
				startingRowNumber = startingRowNumberDefault;
			startingRowNumberTextField.setText(String.format("%d",startingRowNumber));
    } // end setStartingRowNumber


    /**
     * Anything above the longest column's length becomes that length; with 200 rows, 500 becomes
     * 200.
     */
    private void setEndingRowNumber() {
      try {
        String s = endingRowNumberTextField.getText();
        try {
          endingRowNumber = Integer.valueOf(s).intValue();
        } catch (NumberFormatException nfException) {   //text is not a number
          endingRowNumber = endingRowNumberDefault;
        }
      } catch (NullPointerException npException) { //text field not initialized yet
				endingRowNumber = endingRowNumberDefault;
			}
			if (endingRowNumber > endingRowNumberDefault) 
				endingRowNumber = endingRowNumberDefault;
			endingRowNumberTextField.setText(String.format("%d",endingRowNumber));
    } // end setEndingRowNumber


    /**
     * Double.valueOf accepts forms such as 1e3 and ignores surrounding spaces; text that still
     * fails falls back to the scanned minimum. Unlike the range setters, nothing is clamped or
     * written back.
     */
    private void setZAxisMin() {
      try {
        String s = zAxisMinTextField.getText();
        try {
          zAxisMin = Double.valueOf(s).doubleValue();
        } catch (NumberFormatException nfException) {   //text is not a number
          zAxisMin = zAxisMinDefault;
        }
      } catch (NullPointerException npException) { //text field not initialized yet
				zAxisMin = zAxisMinDefault;
			}
    } // end setZAxisMin


    /**
     * Same as setZAxisMin, with the scanned maximum as fallback; the check that the minimum is
     * below the maximum happens only in the chart command.
     */
    private void setZAxisMax() {
      try {
        String s = zAxisMaxTextField.getText();
        try {
          zAxisMax = Double.valueOf(s).doubleValue();
        } catch (NumberFormatException nfException) {   //text is not a number
          zAxisMax = zAxisMaxDefault;
        }
      } catch (NullPointerException npException) { //text field not initialized yet
				zAxisMax = zAxisMaxDefault;
			}
    } // end setZAxisMax


    /**
     * Stores the z-axis scale chosen in the radio-button branches of actionPerformed.
     */
    private void setZAxisRadioButton(int val) {
      zAxisType = val;
    } // end setZAxisRadioButton
		

    /**
     * All three axis label font sizes share the fallback of 18.
     */
    private void setXAxisAxisLabelFontSize() {
	      try {
	        String s = xAxisLabelFontSizeTextField.getText();
	        try {
	          xAxisLabelFontSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          xAxisLabelFontSize = axisLabelFontSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
									xAxisLabelFontSize = axisLabelFontSizeDefault;
							}
    } // end setXAxisAxisLabelFontSize


    private void setYAxisAxisLabelFontSize() {
	      try {
	        String s = yAxisLabelFontSizeTextField.getText();
	        try {
	          yAxisLabelFontSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          yAxisLabelFontSize = axisLabelFontSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
									yAxisLabelFontSize = axisLabelFontSizeDefault;
							}
    } // end setYAxisAxisLabelFontSize


    private void setZAxisAxisLabelFontSize() {
	      try {
	        String s = zAxisLabelFontSizeTextField.getText();
	        try {
	          zAxisLabelFontSize = Integer.valueOf(s).intValue();
	        } catch (NumberFormatException nfException) {   //text is not a number
	          zAxisLabelFontSize = axisLabelFontSizeDefault;
	        }
	      } catch (NullPointerException npException) { //text field not initialized yet
									zAxisLabelFontSize = axisLabelFontSizeDefault;
							}
    } // end setZAxisAxisLabelFontSize


  /** Listens to the buttons. */
    @Override
		public void actionPerformed(ActionEvent evt) {
      // Dispatches on the action command set on each button; a command that matches no branch does
      // nothing. A radio event changes the scale only when the button's accessible description is
      // zAxisRadioButton.
      if (evt.getActionCommand().equals(radio1String)) {
        // Radio Button changed
        JRadioButton jrb = (JRadioButton) evt.getSource();
        // The event source is cast to JRadioButton, so these two commands must come from radio
        // buttons.
        String s = jrb.getAccessibleContext().getAccessibleDescription();
        if (s.equals("zAxisRadioButton"))
          setZAxisRadioButton(0);
        // The choice is printed to standard output on each radio event.
        System.out.printf("radio button, choice =  %s, %s\n", s, radio1String);
      } else if (evt.getActionCommand().equals(radio2String)) {
        // Radio Button changed
        JRadioButton jrb = (JRadioButton) evt.getSource();
        String s = jrb.getAccessibleContext().getAccessibleDescription();
        System.out.printf("--->JRadioButton = %s\n", s);
        if (s.equals("zAxisRadioButton"))
          setZAxisRadioButton(1);
        System.out.printf("radio button, choice =  %s, %s\n", s, radio2String);
      } else if (evt.getActionCommand().equals("showSurfaceChart")) {
        // Get values from the panel fields

        setPlotTitleFontSize();
        // Every field is refreshed from the panel before the image is built, so the chart follows
        // the text as shown, including the clamped ranges that the setters write back. Check-box
        // fields need no refresh here, since the handler keeps them current.
        setPlotSubtitleFontSize();
        setPlotTitle();
        setPlotSubtitle();
        setWidthPlotSize();
        setHeightPlotSize();
        setXAxisTitle();
        setYAxisTitle();
        setZAxisTitle();
	    setStartingColumnNumber();
	    setEndingColumnNumber();
        setStartingRowNumber();
        setEndingRowNumber();
	    setZAxisMin();
	    setZAxisMax();
       setXAxisAxisLabelFontSize();
        setYAxisAxisLabelFontSize();
        setZAxisAxisLabelFontSize();

        // Generate the 3D Surface chart
        System.out.printf("zAxisType = %d\n", zAxisType);

        // Construct a float image from the data
        int imageCols = 0;
        int imageRows = 0;
        // This first pass only sizes the image. imageCols counts qualifying columns, and imageRows
        // is taken from the first qualifying column alone. Every column has the table's row
        // count; NULL cells are NaN, which Surface3DChart draws at 0.
        for (int i = 0; i < numberOfColumns; i++) {
          String columnName = columnNames[i];
          if (!columnName.equals("rownum")) {
            if (columnFlags[i] == 0) {
              if (tableModel.isColumnTypeNumerical(i + 1)) {
                imageCols++;
                if (imageRows == 0) {
                  // Get the col values
                  double[] values = tableModel.getColumnValuesAtIncludingBadPixels(i);
                  imageRows = values.length;
                }
              }
            }
          }
        }

        System.out.printf("imageRows, imageCols = %d, %d\n", imageRows, imageCols);
        // Indexed [row][column], so image rows are table rows and image columns are the drawn
        // table columns in table order.
        float[][] floatImage = new float[imageRows][imageCols];


        // jj advances only for drawn columns, packing them into image columns 0 to imageCols - 1;
        // if table columns 0 and 2 pass and column 1 is rownum, they land in image columns 0 and
        // 1.
        for (int i = 0, jj = 0; i < numberOfColumns; i++) {
          int columnType = columnTypes[i];
          String columnName = columnNames[i];
          if (!columnName.equals("rownum")) {
            if (columnFlags[i] == 0) {
              if (tableModel.isColumnTypeNumerical(i + 1)) {
                // Get the col values
                double[] values = tableModel.getColumnValuesAtIncludingBadPixels(i);
                // Each column contributes exactly imageRows values, the length of the first drawn
                // column.
                for (int ii = 0; ii < imageRows; ii++) {
                  // Doubles are narrowed to float; magnitudes beyond float range become infinities
                  // and NaN stays NaN.
                  floatImage[ii][jj] = (float) values[ii];
                }
                jj++;
              }
            }
          }
        }


        // Create the image
        Image imageForSurfacePlot = new Image(imageCols, imageRows,
            floatImage);


        // Does the max value > min value?
        if (zAxisMin >= zAxisMax) {
          // User error -- he/she wants minimum value >= maximum
          JOptionPane helpDialog = this.helpDialog;
          // Display error and return to calling method
          JOptionPane.showMessageDialog(null, 
              "The minimum z-axis value is greater\n" +
                  "than or equal to the maximum z-axis value.\n\n" +
                  "Re-choose appropriate values before proceeding.\n\n\n",
                  "Error in Plot Settings Dialog",
                  JOptionPane.ERROR_MESSAGE);
          // The z check runs after the image is built; returning here creates no chart and leaves
          // any earlier chart as it was.
          return;
        }



        // Create the 3D surface plot chart
        surface3DChart = new Surface3DChart(this,
            thoth,
            plotTitle, plotTitleFontSize,
            plotSubtitle, plotSubtitleFontSize,
            xAxisTitle, yAxisTitle, zAxisTitle,
            widthPlotSize, heightPlotSize,
            invertZAxis, showXAxisGridlines, showYAxisGridlines,
            showZAxisGridlines,
            xAxisLabelFontSize, yAxisLabelFontSize, zAxisLabelFontSize,
            startingColumnNumber, endingColumnNumber,
            startingRowNumber, endingRowNumber,
            zAxisMin, zAxisMax,
            imageForSurfacePlot, viewTheta, viewPhi, viewRho, viewOrientation);


        // Show the chart on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
          // run reads the surface3DChart field when it executes, not when it is queued.
          @Override
          public void run() {
            // Only the chart window is created here; the chart object itself was constructed in
            // the handler above.
            surface3DChart.createAndShowGUI();
          }
        });

      } else if (evt.getActionCommand().equals("loadSettings")) {
      	  // Built on first use with this chart's prefix, title and moniker; the save branch builds
      	  // an identical one, so either command may come first.
      	  if (graphSettingsFileIO==null) {
      		  graphSettingsFileIO = new GraphSettingsFileIO(this.thothPanel,
      				  									this.frame,
      				  									this.propFilePrefix,
      				  									this.propFileTitle,
      				  									this.plotMoniker);
      	  }
      	  loadSettings();
      } else if (evt.getActionCommand().equals("saveSettings")) {
      	  if (graphSettingsFileIO==null) {
      		  graphSettingsFileIO = new GraphSettingsFileIO(this.thothPanel,
														this.frame,
														this.propFilePrefix, 
														this.propFileTitle,
														this.plotMoniker);
      	  }
      	  saveSettings();
      } else if (evt.getActionCommand().equals("close")) {
        // Hide this window, dispose the most recent chart if one exists, then release this frame.
        frame.setVisible(false);
        if (surface3DChart != null)
          surface3DChart.dispose();
        frame.dispose();
      }

    } // end actionPerformed()

    /**
     * Keeps the four boolean fields in step with their boxes; events are matched by identity
     * against the box fields.
     */
    private class CheckBoxHandler implements ItemListener {

      CheckBoxHandler() {
      }

      /** Listens to the check boxes. */
      @Override
			public void itemStateChanged(ItemEvent event) {
        // Each branch reads isSelected from the box rather than the event's state, so the field
        // matches the box after every event.
        if (event.getSource() == invertZAxisCheckBox) {
          boolean val = invertZAxisCheckBox.isSelected();
          setInvertZAxisCheckBox(val);
        } else if (event.getSource() == showXAxisGridlinesCheckBox) {
          boolean val = showXAxisGridlinesCheckBox.isSelected();
          setShowXAxisGridlinesCheckBox(val);
        } else if (event.getSource() == showYAxisGridlinesCheckBox) {
          boolean val = showYAxisGridlinesCheckBox.isSelected();
          setShowYAxisGridlinesCheckBox(val);
        } else if (event.getSource() == showZAxisGridlinesCheckBox) {
          boolean val = showZAxisGridlinesCheckBox.isSelected();
          setShowZAxisGridlinesCheckBox(val);
        }
      } // end itemStateChanged()
    } // end class CheckBoxHandler


    /**
     * Called by CheckBoxHandler; the value is used at the next chart or save.
     */
    private void setShowXAxisGridlinesCheckBox(boolean val) {
      showXAxisGridlines = val;
    } // end setShowXAxisGridlinesCheckBox


    /**
     * Same role as the x-axis gridline setter, for the y axis.
     */
    private void setShowYAxisGridlinesCheckBox(boolean val) {
      showYAxisGridlines = val;
    } // end setShowYAxisGridlinesCheckBox


    /**
     * Same role for the z axis.
     */
    private void setShowZAxisGridlinesCheckBox(boolean val) {
      showZAxisGridlines = val;
    } // end setShowZAxisGridlinesCheckBox



    /**
     * The invert flag is passed to Surface3DChart at the next chart command.
     */
    private void setInvertZAxisCheckBox(boolean val) {
      invertZAxis = val;
    } // end setInvertZAxisCheckBox



  /**
   * Shows this panel in its frame, placed relative to the main panel. The main panel must be
   * showing on screen, since getLocationOnScreen throws otherwise.
   */
  public void createAndShowGUI() {

    // Closing from the title bar disposes this frame but, unlike the close button, leaves any
    // chart window open.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    setOpaque(true); //content panes must be opaque
    frame.setContentPane(this);

    //Display the window.
    frame.pack();
    // setSize after pack replaces the packed size with a fixed 1100 by 490.
    frame.setSize(1100, 490);

    // Identify where (0,0) is for the ThothPanel
    // (probably is not in top left corner of monitor)
    Point pointOfMainGUI = thothPanel.getLocationOnScreen();

    // Now set up a point frame based on the absolute coordinates
    Point pointOfFrame = new Point(
        (int) pointOfMainGUI.getX() + 100,
        (int) pointOfMainGUI.getY() + 100 );
    // The window sits 100 pixels right of and below the main panel's top-left corner; for a panel
    // at (300, 200) the frame goes to (400, 300).
    frame.setLocation(pointOfFrame);

    // Once visible, Close Window becomes the default button and gets focus, so Enter triggers the
    // close command unless a focused component consumes it.
    frame.setVisible(true);

    // Set the Close button as the "default" button
    frame.getRootPane().setDefaultButton(closeButton);

    // Focus the Close button
    closeButton.requestFocus();
  }  // end createAndShowGUI

  
  /**
   * Returns the frame created in the constructor, the same one handed to GraphSettingsFileIO.
   */
  public JFrame getFrame() {
	  return frame;
  }
    
 // Replaces each underscore with a space, with no trailing space
 private static String strip(String s) {
   // Tokens are joined with single spaces; first_second_third becomes first second third.
   StringBuffer sb = new StringBuffer();
   // The pattern is shared and static, but each call makes its own tokenizer, so calls keep no
   // state between them.
   RETokenizer tok = delimiters.tokenizer(s);
   while (tok.hasMore()) {
     sb.append(tok.nextToken());
     if (tok.hasMore()) {
       sb.append(" ");
     }
   }
   return sb.toString();
 }
  
	/**
	 * Stores the view without conversion; saveSettings treats the angles as radians and writes
	 * degrees, so theta, phi and orientation are expected in radians. The next chart command
	 * passes all four to the new Surface3DChart.
	 */
	public void setViewPoint(double theta, double phi, double rho, double orientation) {
		this.viewTheta = theta;
		this.viewPhi = phi;
		this.viewRho = rho;
		this.viewOrientation = orientation;
	}	
	

	/**
	 * In this class the image settings reach a file only through saveSettings and come back only
	 * through loadSettings.
	 */
	public String getImageSurfaceChart3DPngImageFile() {
		return imageSurfaceChart3DPngImageFile;
	}

	/**
	 * A non-null PNG file name makes the next save write all six image keys.
	 */
	public void setImageSurfaceChart3DPngImageFile(String imgSurf3DPngImageFile) {
		this.imageSurfaceChart3DPngImageFile = imgSurf3DPngImageFile;
	}

	/**
	 * Held as text; this class neither parses nor checks it.
	 */
	public String getImageSurfaceChart3DGridAxisSamplesX() {
		return imageSurfaceChart3DGridAxisSamplesX;
	}

	/**
	 * Stored as given and saved only alongside a PNG file name.
	 */
	public void setImageSurfaceChart3DGridAxisSamplesX(String s) {
		this.imageSurfaceChart3DGridAxisSamplesX = s;
	}

	public String getImageSurfaceChart3DGridAxisSamplesY() {
		return imageSurfaceChart3DGridAxisSamplesY;
	}

	public void setImageSurfaceChart3DGridAxisSamplesY(String s) {
		this.imageSurfaceChart3DGridAxisSamplesY = s;
	}

	/**
	 * Like the other image settings, returned as it was last set or loaded.
	 */
	public String getImageSurfaceChart3DColorScale() {
		return imageSurfaceChart3DColorScale;
	}
	/**
	 * Stored as given; loadSettings keeps this value when the file lacks the key.
	 */
	public void setImageSurfaceChart3DColorScale(String s) {
		this.imageSurfaceChart3DColorScale = s;
	}

	public String getImageSurfaceChart3DCustomColorScaleLowerColor() {
		return imageSurfaceChart3DCustomColorScaleLowerColor;
	}

	/**
	 * Stored as given and saved as a group with the other image keys.
	 */
	public void setImageSurfaceChart3DCustomColorScaleLowerColor(String s) {
		this.imageSurfaceChart3DCustomColorScaleLowerColor = s;
	}

	public String getImageSurfaceChart3DCustomColorScaleUpperColor() {
		return imageSurfaceChart3DCustomColorScaleUpperColor;
	}

	/**
	 * Stored as given and saved only when a PNG file name is set.
	 */
	public void setImageSurfaceChart3DCustomColorScaleUpperColor(String s) {
		this.imageSurfaceChart3DCustomColorScaleUpperColor = s;
	}

}
