/*
 * Runs one SQL query against a configured database connection and turns the result table into a
 * single chart, saved as a PNG file. All the work happens inside the constructor. It resolves the
 * requested graph type to a 1-based index, fills the current-connection fields, queries through
 * queryForTableModel, falls back to the hidden database if that query fails, and then calls
 * exactly one generate method. Each generate method reads the settings file again and builds
 * plot-data objects from the shared tableModel. Numbered series keys decide how many series there
 * are. It then builds the chart object and writes the image, so tableModel must be set before any
 * generate method runs.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Paint;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jfree.chart.ChartColor;
import edu.taldetor.ipac.apt.Pt;

/**
 * One instance serves one chart run. The constructor both loads the data and writes the output
 * file, and no method in the class resets the fields afterwards, so a second chart needs a new
 * object.
 */
public class ThothGraph {
	/**
	 * Passed unchanged to every chart constructor. The row-number flag used for queries is read
	 * statically from Thoth, not through this field.
	 */
	private Thoth thoth;
	/**
	 * Order matters. A name's position plus one is the number tested by the constructor's if
	 * chain, so "pie" is 1, "bar2d" is 3 and "surface3d" is 17. Adding or reordering a name
	 * without changing the chain to match sends the run to the wrong generator. Entries must be
	 * lower case and free of spaces, because the input is lower-cased and trimmed before it is
	 * compared.
	 */
	private static final String[] graphTypes = 
		{"pie", "ring", "bar2d", "stbar2d", "scatt",
		"step", "line", "bubb", "gantt", "hist1d", "hist2d",
		"polar", "area", "boxw", "web", "stbar3d", "surface3d"};
	/**
	 * Default slice colors for the pie and ring charts, shared by all instances. Rows beyond the
	 * array length wrap back to its start in getSliceColorsFromGraphSettings.
	 */
	private static final Paint[] paintSequence = ChartColor.createDefaultPaintArray();
	/**
	 * Lookup table for the lineWidthIndexN settings. A setting selects an entry by position, so
	 * valid values run from 0 to the array length minus one, and any other value throws
	 * ArrayIndexOutOfBoundsException when the series is built.
	 */
	private final String[] lineWidths = LineWidthList.getNames();
	/**
	 * Looked up by position from lineTypeIndexN in the same way as the widths, with the same
	 * bounds.
	 */
	private final String[] lineTypes = LineTypeList.getNames();
	/**
	 * Looked up by position from symbolShapeIndexN. Only the scatter, line and polar charts use
	 * it.
	 */
	private final String[] symbolShapes = SymbolShapeList.getNames();
	/**
	 * Palette names picked by seriesColorIndexN for series and by barColorIndex for Gantt bars.
	 * The chart classes receive the name, not a Color object.
	 */
	private final String[] seriesColors = ColorPalette.getNames();
	/**
	 * Position in connections of the fallback database. It is used only when the first query
	 * returns no model, and then that database's own default query runs instead of the caller's
	 * query.
	 */
	private int thothHiddenDatabaseIndex;
	/**
	 * Never changed here. Passed to QueryDatabase on every query.
	 */
	private int tableIndex = 0;
	/**
	 * Starts at 0, so the first connection in the list is always tried first. It switches to
	 * thothHiddenDatabaseIndex only on the fallback path.
	 */
	private int currentDatabaseIndex = 0;
	/**
	 * 1-based index into graphTypes, set by getGraphTypeIndex and tested by the dispatch chain.
	 */
	private int outputGraphType;
	/**
	 * Together with the next four fields, this describes whichever connection is current.
	 * queryForTableModel reads these fields directly instead of taking a connection argument, so
	 * they must be refreshed before each query.
	 */
	private String connectionMoniker;
	private String jdbcDriver;
	private String databaseUrl;
	private String userName;
	private String password;
	/**
	 * The current connection's stored query. It replaces a null caller query, and it is the only
	 * query run against the fallback database.
	 */
	private String defaultQuery;
	/**
	 * The caller's query text, or the first connection's default query when the caller passed
	 * null. The fallback path never runs it.
	 */
	private String queryToExecute;
	/**
	 * Path read again by every generate method. None of them keeps the parsed properties, so each
	 * run reads the file exactly once through its own generator.
	 */
	private String inputGraphSettingsFile;
	/**
	 * Destination passed to saveChartAsPNG by whichever generator runs.
	 */
	private String outputFilePNG;
	/**
	 * Connection descriptions indexed by position. Both index 0 and thothHiddenDatabaseIndex must
	 * be valid positions, or List.get throws IndexOutOfBoundsException.
	 */
	private List<Connection> connections;
	/**
	 * Query result shared by every generate method. Once a generator runs it is never null,
	 * because both failure paths end the process before the dispatch chain is reached.
	 */
	private QueryDatabase tableModel;

	// Constructor for ThothGraph objects
	public ThothGraph(Thoth thoth, int thothHiddenDatabaseIndex,
			List<Connection> connections, String queryToExecute,
			String inputGraphSettingsFile, String outputGraphType, String outputFilePNG) {
		// Runs the whole job during construction: the arguments are stored, connection 0 is
		// queried, the hidden database is tried if that fails, and one generator writes the PNG.
		// The process can end inside this constructor through System.exit, with status 1 when both
		// queries fail and status 0 when the result has no rows. In those cases the caller never
		// receives the object.
		int numberOfRows, numberOfColumns;
		Connection connection;

		// copy all the input arguments
		this.thoth = thoth;
		this.thothHiddenDatabaseIndex = thothHiddenDatabaseIndex;
		this.connections = connections;
		this.queryToExecute = queryToExecute;
		this.inputGraphSettingsFile = inputGraphSettingsFile;
		// Converted at once, so a name that matches nothing already maps to 1, the pie chart,
		// before any query runs. A null outputGraphType throws NullPointerException inside
		// getGraphTypeIndex.
		this.outputGraphType = getGraphTypeIndex(outputGraphType);
		this.outputFilePNG = outputFilePNG;

		// unpack the contents from the connection object for the default
		// database
		connection = connections.get(currentDatabaseIndex);
		// These copies must come before queryForTableModel, because that method reads the fields
		// rather than the connection object.
		connectionMoniker = connection.getMoniker();
		jdbcDriver = connection.getJdbcDriver();
		databaseUrl = connection.getDatabaseUrl();
		userName = connection.getUserName();
		password = connection.getPassword();
		defaultQuery = connection.getDefaultQuery();

		// if no query was provided, use the default query
		if (this.queryToExecute == null)
			this.queryToExecute = defaultQuery;
		// Printed after the null substitution, so the log shows the query actually sent.
		System.out.printf("------ThothGraph------------->Query to execute = %s\n", this.queryToExecute);
		
		// query the database for the table model
		tableModel = queryForTableModel(this.queryToExecute);
		// A null model means QueryDatabase threw SQLException. An IllegalStateException never
		// returns here, because queryForTableModel ends the process in that case.
		if (tableModel == null) {

			// query failed for default database; try query for Thoth hidden
			// database
			System.out
					.printf("Query failed for default database; try Thoth hidden database instead...\n");
			// Changing the index alone does not redirect the query. The field copies that follow
			// are what point the next queryForTableModel call at the hidden database.
			currentDatabaseIndex = thothHiddenDatabaseIndex;

			// unpack the contents from the connection object for the Thoth
			// hidden database
			connection = connections.get(currentDatabaseIndex);
			connectionMoniker = connection.getMoniker();
			jdbcDriver = connection.getJdbcDriver();
			databaseUrl = connection.getDatabaseUrl();
			userName = connection.getUserName();
			password = connection.getPassword();
			defaultQuery = connection.getDefaultQuery();

			// query the Thoth hidden database to get the table model
			tableModel = queryForTableModel(defaultQuery);
			// The fallback runs the hidden database's own default query, not the caller's text, so
			// the query that failed on connection 0 is never retried elsewhere.
			if (tableModel == null) {

				// Thoth hidden database query failed; exit with error
				System.out.printf("Query failed for Thoth hidden database; quitting...\n");
				// Status 1 marks both queries failing, unlike the status 0 used below for an empty
				// result.
				System.exit(1);
			}
		}
		// Row count from whichever database answered. tableModel is non-null here because both
		// null cases above have exited.
		numberOfRows = tableModel.getRowCount();
		
		// make sure the query returned at least one row; quit if it didn't
		if (numberOfRows < 1) {
			System.out.printf("Default database query must return at least 1 row; quitting...\n");
			// Status 0 ends the run without writing any PNG when the query matched no rows. A
			// one-row result continues normally.
			System.exit(0);
		}
        // Used only for the log line below. Each generator asks tableModel for the columns it
        // needs.
        numberOfColumns = tableModel.getColumnCount();

        System.out.printf("------ThothGraph------------->numberOfRows = %d\n", numberOfRows);
        System.out.printf("------ThothGraph------------->numberOfColumns = %d\n", numberOfColumns);
        
		// generate the appropriate graph
        if (this.outputGraphType == 1) {
    		// Exactly one generator runs. Each reads only the settings keys it knows, so a
    		// settings file written for another graph type leaves this type mostly on its built-in
    		// defaults.
    		generatePieChart();
        }
        else if (this.outputGraphType == 2) {
    		generateRingChart();
        }
        else if (this.outputGraphType == 3) {
        	generateBarChart();
        }
        else if (this.outputGraphType == 4) {
        	generateStackedBarChart();
        }
        else if (this.outputGraphType == 5) {
        	generateScatterPlot();
        }
        else if (this.outputGraphType == 6) {
        	generateStepPlot();
        }
        else if (this.outputGraphType == 7) {
        	generateLineChart();
        }
        else if (this.outputGraphType == 8) {
        	generateBubbleChart();
        }
        else if (this.outputGraphType == 9) {
        	generateGanttChart();
        }
        else if (this.outputGraphType == 10) {
        	generateHistogramPlot();
        }
        else if (this.outputGraphType == 11) {
        	generateHistogram2DPlot();
        }
        else if (this.outputGraphType == 12) {
        	generatePolarChart();
        }
        else if (this.outputGraphType == 13) {
        	generateAreaChart();
        }
        else if (this.outputGraphType == 14) {
        	generateBoxAndWhiskerChart();
        }
        else if (this.outputGraphType == 15) {
        	generateSpiderWebChart();
        }
        else if (this.outputGraphType == 16) {
        	generateStackedBar3DChart();
        }
        else if (this.outputGraphType == 17) {
        	generateSurface3DChart();
        }
        else
		{
        	System.out.printf("*** Error: ------ThothGraph------------->Unsupport graph type = %d\n",
        			this.outputGraphType);
        }
	}

	// sub-method to query the database for the table model
	private QueryDatabase queryForTableModel(String queryText)
	{
		// Builds a QueryDatabase from the current connection fields, so the caller must set those
		// first. It returns the model on success and null when the query raises SQLException. An
		// IllegalStateException ends the process with status 1 instead of returning. tableIndex
		// and the static row-number flag from Thoth are passed on every call.
		String query;
		QueryDatabase tableModel;

		query = queryText;
		// Preset to null so that the SQLException path, which assigns nothing, returns null.
		tableModel = null;
		try {
			tableModel = new QueryDatabase(connectionMoniker, jdbcDriver,
					databaseUrl, userName, password, query, tableIndex,
					Thoth.getAddRowNumberColumnFlag());
		} catch (final IllegalStateException ex) {
			// Ends the run at once, so callers only ever see a model or null.
			System.exit(1);
		} catch (final SQLException sqlException) {
			// query failed; a null table model is returned
		}
		return tableModel;
	}

	// method to get the offset index for a graph type
	public int getGraphTypeIndex(String graphType) {
		// Returns the position plus one of the first graphTypes entry equal to the trimmed,
		// lower-cased input, and 1 when nothing matches, so the result always lies between 1 and
		// 17. Example: " Bar2D " becomes "bar2d", which is found at position 2, giving 3 and the
		// bar chart. "piechart" matches nothing and yields 1, which still draws a pie chart. A
		// null argument throws NullPointerException at toLowerCase.
		int i;
		String s;

		// make sure all characters are lower case and
		// trim the string to eliminate leading or
		// trailing white space
		s = graphType.toLowerCase().trim();

		// find match for input string
		i = 1;
		// i already holds 1 before the scan, so an unmatched name falls back to the pie chart
		// rather than to an out-of-range value.
		for (int j = 0; j < graphTypes.length; j++) {
			if (graphTypes[j].equals(s)) {
				i = j + 1;
				// Stops at the first match. The names in graphTypes are all distinct, so stopping
				// early changes only the number of iterations, not the result.
				break;
			}
		}
		System.out.printf("------ThothGraph------------->i, s = %d, %s\n", i, s);
		return i;
	}
	
	// sub-method to get slice colors
	private Color [] getSliceColorsFromGraphSettings(GraphSettings graphSettings) {
		// Returns one color per result row. It first fills every entry from the default palette,
		// cycling by row number, and then applies overrides from sliceColor1, sliceColor2 and so
		// on. Example with 3 rows where only sliceColor1 and sliceColor3 are set: row 0 takes
		// sliceColor1, the check for sliceColor2 fails and the loop stops, so sliceColor3 is never
		// read and rows 1 and 2 keep palette colors.
		int i, counter, index, rgb, numberOfRows;
		Color [] sliceColors;
		
		numberOfRows = tableModel.getRowCount();
		System.out.printf("Number slices = %d\n", numberOfRows);
		// Sized to the row count, so each pie slice or ring section corresponds to one result row.
		// A one-row result gives a one-element array.
		sliceColors = new Color[numberOfRows];
		for (i=0; i<numberOfRows; i++) {
			// The modulo wraps the palette. With a palette of length L, row L reuses the first
			// color, and row L + 1 the second.
			index = i % paintSequence.length;
    		// The cast assumes each palette entry is a Color. Any other Paint subtype would throw
    		// ClassCastException here.
    		sliceColors[i] = (Color)paintSequence[index];
		}
		for (i=0; i<numberOfRows; i++) {
			// Keys are 1-based, so row 0 reads sliceColor1 and the last row reads sliceColor equal
			// to the row count.
			counter = i + 1;
			// Uses a raw property lookup. The first missing key ends all overrides, so numbering
			// must be contiguous from 1.
			if (graphSettings.getProperties().getProperty("sliceColor" + counter) == null)
				break;
			// The palette color's RGB is the fallback value. new Color(int) below treats the value
			// as opaque RGB, so any alpha bits in the setting or the fallback are dropped.
			rgb = graphSettings.getGraphSetting("sliceColor" + counter, sliceColors[i].getRGB()); 
			sliceColors[i] = new Color(rgb);
		}
		return sliceColors;
	}
	
	// sub-method to create a pie chart
	private void generatePieChart() {
		// Reads the pie settings, builds the slice colors and renders one pie from a single label
		// column and a single value column. There is no numbered series loop, so each result row
		// becomes exactly one slice.
		GraphSettings graphSettings;
		Properties properties;
		Color [] sliceColors;
		PieChart pieChart;
		String plotTitle;
		int plotTitleFontSize, xPlotSize, yPlotSize, labelSize, startAngle;
		int labelColIndex, valueColIndex;
		boolean makePlot3D, showSliceLabels;
		double explodePieSlice;
		String plotTitleDefault = "Plot title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		boolean showSliceLabelsDefault = true;
		boolean makePlot3DDefault = false;
		int labelSizeDefault = 24;
		double explodePieSliceDefault = 0.0;
		int startAngleDefault = 90;
		// Both column indexes default to 0, so without labelColIndex and valueColIndex in the
		// settings the labels and the values are taken from the same column 0.
		int labelColIndexDefault = 0;
		int valueColIndexDefault = 0;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		showSliceLabels = graphSettings.getGraphSetting(
				"showSliceLabels", showSliceLabelsDefault);
		makePlot3D = graphSettings.getGraphSetting(
				"makePlot3D", makePlot3DDefault);
		labelSize = graphSettings.getGraphSetting(
				"labelSize", labelSizeDefault);
		explodePieSlice = graphSettings.getGraphSetting(
				"explodePieSlice", explodePieSliceDefault);
		startAngle = graphSettings.getGraphSetting(
				"startAngle", startAngleDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		valueColIndex = graphSettings.getGraphSetting(
				"valueColIndex", valueColIndexDefault);
		
		// get the colors for the pie chart slices
		sliceColors = getSliceColorsFromGraphSettings(graphSettings);
		
		// create the pie chart
		System.out.printf("Creating pie chart...\n");
		// The first constructor argument is null. The label array comes from labelColIndex with
		// valueColIndex also passed, and the values come from valueColIndex alone, in row order.
		pieChart = new PieChart(null, thoth, plotTitle, plotTitleFontSize,
				xPlotSize, yPlotSize, labelSize, explodePieSlice,
				tableModel.getColumnNamesAt(labelColIndex, valueColIndex),
				tableModel.getColumnValuesAt(valueColIndex),
				makePlot3D, showSliceLabels, startAngle, sliceColors);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		// Nothing is written to outputFilePNG before this call, so an exception in the earlier
		// steps leaves no new output from this run.
		pieChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a ring chart
	private void generateRingChart() {
		// Same flow as the pie chart, adding ring-only settings: centerTitle, separatorsVisible,
		// sectionDepth and explodeRingSection. Section colors come from the same sliceColorN keys
		// through getSliceColorsFromGraphSettings, one per row.
		GraphSettings graphSettings;
		Properties properties;
		Color [] sliceColors;
		RingChart ringChart;
		String plotTitle, centerTitle;
		int plotTitleFontSize, xPlotSize, yPlotSize, labelSize, startAngle;
		int labelColIndex, valueColIndex;
		boolean separatorsVisible, showSectionLabels;
		double explodeRingSection, sectionDepth;
		String plotTitleDefault = "Plot title";
		// An empty center title is the default when the key is absent.
		String centerTitleDefault = "";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		boolean showSectionLabelsDefault = true;
		boolean separatorsVisibleDefault = false;
		int labelSizeDefault = 24;
		double explodeRingSectionDefault = 0.0;
		int startAngleDefault = 90;
		// Passed to RingChart unchanged. The code here does no range check on sectionDepth.
		double sectionDepthDefault = .20;
		int labelColIndexDefault = 0;
		int valueColIndexDefault = 0;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		centerTitle = graphSettings.getGraphSetting(
				"centerTitle", centerTitleDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		showSectionLabels = graphSettings.getGraphSetting(
				"showSectionLabels", showSectionLabelsDefault);
		separatorsVisible = graphSettings.getGraphSetting(
				"separatorsVisible", separatorsVisibleDefault);
		labelSize = graphSettings.getGraphSetting(
				"labelSize", labelSizeDefault);
		explodeRingSection = graphSettings.getGraphSetting(
				"explodeRingSection", explodeRingSectionDefault);
		startAngle = graphSettings.getGraphSetting(
				"startAngle", startAngleDefault);
		sectionDepth = graphSettings.getGraphSetting(
				"sectionDepth", sectionDepthDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		valueColIndex = graphSettings.getGraphSetting(
				"valueColIndex", valueColIndexDefault);
		
		// get the colors for the ring chart sections
		sliceColors = getSliceColorsFromGraphSettings(graphSettings);
		
		// create the ring chart
		System.out.printf("Creating ring chart...\n");
		// Unlike the pie chart, the center title and section depth are passed as well. The label
		// and value arrays are read from the same two column indexes as in the pie chart.
		ringChart = new RingChart(null, thoth, plotTitle,
				plotTitleFontSize, centerTitle, xPlotSize, yPlotSize,
				labelSize, explodeRingSection, tableModel.getColumnNamesAt(
				labelColIndex, valueColIndex), tableModel.getColumnValuesAt(
				valueColIndex), separatorsVisible, showSectionLabels,
				startAngle, sectionDepth, sliceColors);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		ringChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a bar chart
	private void generateBarChart() {
		// Builds one bar series for each numbered group of keys (seriesValueColIndexN,
		// seriesColorIndexN, seriesNameN) and hands the list to BarChart. Every series shares
		// labelColIndex for its category labels. Text labels and mark lines are parsed from the
		// same properties by GraphSettingsFileIO.
		GraphSettings graphSettings;
		BarChart barChart;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		String plotTitle, xAxisTitle, yAxisTitle, yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize, yAxisType;
		int labelColIndex, seriesValueColIndex, seriesColorIndex;
		int barLabelFontSize;
		double yAxisMin, yAxisMax;
		boolean invertPlot, invertRangeAxis, showRangeAxisGridlines;
		boolean showDomainAxisGridlines, showBarOutline, makePlot3D;
		boolean showRangeAxisMinorGridlines;
		String[] names;
		double [] values;
		String seriesName;
		int i, counter;
		String plotTitleDefault = "Plot title";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		// Both limit defaults lie near the largest finite double magnitude and are passed to
		// BarChart unchanged. Nothing here checks that yAxisMin is below yAxisMax.
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		boolean showBarOutlineDefault = false;
		boolean makePlot3DDefault = false;
		int barLabelFontSizeDefault = 18;
		int labelColIndexDefault = 0;
		String seriesNameDefault = "Series";
		int seriesColorIndexDefault = 0;
		int seriesValueColIndexDefault = 0;
		String yAxisColFormatDefault = "0.00E00";
		int yAxisTypeDefault = 0;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		showBarOutline = graphSettings.getGraphSetting(
				"showBarOutline", showBarOutlineDefault);
		makePlot3D = graphSettings.getGraphSetting(
				"makePlot3D", makePlot3DDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		barLabelFontSize = graphSettings.getGraphSetting(
				"barLabelFontSize", barLabelFontSizeDefault);
		// Labels and mark lines are unpacked from the raw Properties, not through GraphSettings,
		// so their keys follow whatever scheme GraphSettingsFileIO defines.
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		
		// get the series values (the Y values)
		plotDataList = new ArrayList<PlotData1D>();
		// Series numbering starts at 1. With keys for series 1 and 2 only, counter runs 1, then 2,
		// then 3 finds a key missing and the loop ends with two series.
		i = 0;
	    while (true) {
			counter = i + 1;
			// All three keys must be present. A series missing any one of them ends the loop, and
			// later series are never read even if they are complete.
			if (properties.getProperty("seriesValueColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("seriesName" + counter) == null) {
					
					// bail if we have uploaded all the series data
					break;
			}
			seriesValueColIndex = graphSettings.getGraphSetting(
					"seriesValueColIndex" + counter, seriesValueColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// Every series takes its labels from the shared labelColIndex, so all bar series use
			// one set of categories taken from the same rows as their values.
			names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
			values = tableModel.getColumnValuesAt(seriesValueColIndex);
			plotData = new PlotData1D(names, values);
			// seriesColorIndexN selects a palette name by position. An index outside 0 to
			// seriesColors.length - 1 throws ArrayIndexOutOfBoundsException.
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesName(seriesName);
		    plotDataList.add(plotData);
		    i++;
		}
		
		// create the bar chart
		System.out.printf("Creating bar chart...\n");
		// When series 1 is incomplete, plotDataList is empty, and the chart is still built and
		// saved.
		barChart = new BarChart(thoth, plotTitle,
				plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize,
				yPlotSize, plotDataList, makePlot3D,
				invertPlot, invertRangeAxis, showBarOutline, yAxisType,
				yAxisMin, yAxisMax, barLabelFontSize, showDomainAxisGridlines, 
				showRangeAxisGridlines, showRangeAxisMinorGridlines,
				yAxisColFormat, graphLabels, graphMarklines);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		barChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a stacked-bar chart
	private void generateStackedBarChart() {
		// Reads exactly the same keys and runs the same series loop as the bar chart; only the
		// chart class differs. A change to the series key format in one method is not reflected in
		// the other.
		GraphSettings graphSettings;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		StackedBarChart stackedBarChart;
		String plotTitle, xAxisTitle, yAxisTitle;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int labelColIndex, yAxisType;
		boolean invertPlot, invertRangeAxis, showRangeAxisGridlines;
		boolean showDomainAxisGridlines, showBarOutline, makePlot3D;
		boolean showRangeAxisMinorGridlines;
		String yAxisColFormat;
		int barLabelFontSize;
		double yAxisMin, yAxisMax;
		String[] names;
		double [] values;
		int i, counter, seriesValueColIndex, seriesColorIndex;
		String seriesName;
		String plotTitleDefault = "Plot title";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		boolean showBarOutlineDefault = false;
		boolean makePlot3DDefault = false;
		int labelColIndexDefault = 0;
		int barLabelFontSizeDefault = 18;
		int seriesValueColIndexDefault = 0;
		String seriesNameDefault = "Series";
		int seriesColorIndexDefault = 0;
		String yAxisColFormatDefault = "0.00E00";
		int yAxisTypeDefault = 0;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		showBarOutline = graphSettings.getGraphSetting(
				"showBarOutline", showBarOutlineDefault);
		makePlot3D = graphSettings.getGraphSetting(
				"makePlot3D", makePlot3DDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		barLabelFontSize = graphSettings.getGraphSetting(
				"barLabelFontSize", barLabelFontSizeDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		
		// get the series values (the Y values)
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// The stop rule is the same as in the bar chart: the first series missing any of its
			// three keys ends the list.
			if (properties.getProperty("seriesValueColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("seriesName" + counter) == null) {
					// bail if we have uploaded all the series data
					break;
			}
			seriesValueColIndex = graphSettings.getGraphSetting(
					"seriesValueColIndex" + counter, seriesValueColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
			values = tableModel.getColumnValuesAt(seriesValueColIndex);
			plotData = new PlotData1D(names, values);
			// Same palette lookup and bounds as the bar chart.
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the stacked bar chart
		System.out.printf("Creating stacked-bar chart...\n");
		// The argument list matches BarChart's, so stacking is decided entirely by the chart
		// class.
		stackedBarChart = new StackedBarChart(thoth, plotTitle,
				plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize,
				yPlotSize, plotDataList, makePlot3D,
				invertPlot, invertRangeAxis, showBarOutline, yAxisType,
				yAxisMin, yAxisMax, barLabelFontSize, showDomainAxisGridlines, 
				showRangeAxisGridlines, showRangeAxisMinorGridlines,
				yAxisColFormat, graphLabels, graphMarklines);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		stackedBarChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a scatter plot
	private void generateScatterPlot() {
		// Each numbered series pairs a domain column with a range column to form points, with
		// optional error bars on each axis. A series needs fifteen keys, and any one missing stops
		// the loop, so the six error-bar keys must be present even for a series that draws no
		// bars. Labels, mark lines and mark areas are attached to the chart as a whole.
		ScatterPlot scatterPlot;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<GraphMarkarea> graphMarkareas;
		List<PlotData2D> plotDataList;
		PlotData2D plotData;
		String plotTitle, xAxisTitle, yAxisTitle;
		String xAxisColFormat, yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int xAxisType, yAxisType;
		int seriesColorIndex, symbolShapeIndex, lineTypeIndex, lineWidthIndex;
		int seriesDomainAxisColIndex, seriesRangeAxisColIndex;
		int i, counter;
		boolean invertPlot, invertDomainAxis, invertRangeAxis, symbolFilled;
		boolean showDomainAxisGridlines, showDomainAxisMinorGridlines;
		boolean showRangeAxisGridlines, showRangeAxisMinorGridlines;
		double xAxisMin, xAxisMax, yAxisMin, yAxisMax, symbolSize;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double xAxisMinDefault = -1.79769E308;
		double xAxisMaxDefault = 1.79769E308;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertDomainAxisDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showDomainAxisMinorGridlinesDefault = false;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		int seriesDomainAxisColIndexDefault = 0;
		int seriesRangeAxisColIndexDefault = 1;
		boolean symbolFilledDefault = false;
		int symbolShapeIndexDefault = 0;
		double symbolSizeDefault = 4.0;
		int seriesColorIndexDefault = 0;
		int lineTypeIndexDefault = 0;
		int lineWidthIndexDefault = 0;
		String seriesNameDefault = "Series";
		double [] xData;
		double [] yData;
		int xAxisTypeDefault = 0;
		int yAxisTypeDefault = 0;
		String xAxisColFormatDefault = "0.00E00";
		String yAxisColFormatDefault = "0.00E00";
		int errorBarColumnXDefault = 0;
		int errorBarColumnYDefault = 0;
		double errorBarPercentageXDefault = 0.0;
		double errorBarPercentageYDefault = 0.0;
		double dataMinusErrorX[], dataPlusErrorX[], dataMinusErrorY[], dataPlusErrorY[];
		// The method text is matched case-sensitively. Exactly "None" means no bar, text
		// containing "percentage" scales the value by a percentage, and text containing "column"
		// reads offsets from a column.
		String errorBarMethodXDefault = "None";
		String errorBarMethodYDefault = "None";
		double [] xError, yError;
		boolean errorBarFlagX, errorBarFlagY;
		String errorBarMethodX, errorBarMethodY;
		double errorBarPercentageX, errorBarPercentageY;
		int errorBarColumnX, errorBarColumnY;
	    Pt [] pts;
			
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertDomainAxis = graphSettings.getGraphSetting(
				"invertDomainAxis", invertDomainAxisDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		xAxisColFormat = graphSettings.getGraphSetting(
				"xAxisColFormat", xAxisColFormatDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		xAxisMin = graphSettings.getGraphSetting(
				"xAxisMin", xAxisMinDefault);
		xAxisMax = graphSettings.getGraphSetting(
				"xAxisMax", xAxisMaxDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		xAxisType = graphSettings.getGraphSetting(
				"xAxisType", xAxisTypeDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showDomainAxisMinorGridlines = graphSettings.getGraphSetting(
				"showDomainAxisMinorGridlines", showDomainAxisMinorGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		// The scatter, step, bubble and both histogram charts also read mark areas. The bar, line
		// and area charts do not.
		graphMarkareas = GraphSettingsFileIO.unpackGraphMarkareas(properties);
		
		// get the series data
		plotDataList = new ArrayList<PlotData2D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Requires all fifteen per-series keys, the six error-bar keys included. Writing a
			// series without them silently ends the list at that series.
			if (properties.getProperty("seriesDomainAxisColIndex" + counter) == null ||
				properties.getProperty("seriesRangeAxisColIndex" + counter) == null || 
				properties.getProperty("symbolShapeIndex" + counter) == null ||
				properties.getProperty("symbolFilled" + counter) == null ||
				properties.getProperty("symbolSize" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null ||
				properties.getProperty("lineTypeIndex" + counter) == null ||
				properties.getProperty("lineWidthIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null ||
				properties.getProperty("errorBarMethodX" + counter) == null ||
				properties.getProperty("errorBarPercentageX" + counter) == null ||
				properties.getProperty("errorBarColumnX" + counter) == null ||
				properties.getProperty("errorBarMethodY" + counter) == null ||
				properties.getProperty("errorBarPercentageY" + counter) == null ||
				properties.getProperty("errorBarColumnY" + counter) == null) {
					
					// bail if we have uploaded all the series data
					break;
			}
			seriesDomainAxisColIndex = graphSettings.getGraphSetting(
					"seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
			seriesRangeAxisColIndex = graphSettings.getGraphSetting(
					"seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);
			symbolFilled = graphSettings.getGraphSetting(
					"symbolFilled" + counter, symbolFilledDefault);
			symbolShapeIndex = graphSettings.getGraphSetting(
					"symbolShapeIndex" + counter, symbolShapeIndexDefault);
			symbolSize = graphSettings.getGraphSetting(
					"symbolSize" + counter, symbolSizeDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			lineTypeIndex = graphSettings.getGraphSetting(
					"lineTypeIndex" + counter, lineTypeIndexDefault);
			lineWidthIndex = graphSettings.getGraphSetting(
					"lineWidthIndex" + counter, lineWidthIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			errorBarMethodX = graphSettings.getGraphSetting(
					"errorBarMethodX" + counter, errorBarMethodXDefault);
			errorBarPercentageX = graphSettings.getGraphSetting(
					"errorBarPercentageX" + counter, errorBarPercentageXDefault);
			errorBarColumnX = graphSettings.getGraphSetting(
					"errorBarColumnX" + counter, errorBarColumnXDefault);
			errorBarMethodY = graphSettings.getGraphSetting(
					"errorBarMethodY" + counter, errorBarMethodYDefault);
			errorBarPercentageY = graphSettings.getGraphSetting(
					"errorBarPercentageY" + counter, errorBarPercentageYDefault);
			errorBarColumnY = graphSettings.getGraphSetting(
					"errorBarColumnY" + counter, errorBarColumnYDefault);
			// The flag is true for any method text other than exactly "None", including text that
			// the bound loops below do not recognise.
			errorBarFlagX = false;
			if (!errorBarMethodX.equals("None"))
				errorBarFlagX = true;
			errorBarFlagY = false;
			if (!errorBarMethodY.equals("None"))
				errorBarFlagY = true;
			// Each read passes the other column as its partner. The arrays are then used index by
			// index, so building pts assumes yData holds at least as many values as xData.
			xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex,
					seriesRangeAxisColIndex);
			yData = tableModel.getColumnValuesAt(seriesRangeAxisColIndex,
					seriesDomainAxisColIndex);
			// The four bound arrays match xData's length and are filled for every point in the
			// loops below, whatever the method.
			pts = new Pt[xData.length];
			dataMinusErrorX = new double[xData.length];
			dataPlusErrorX = new double[xData.length];
			dataMinusErrorY = new double[xData.length];
			dataPlusErrorY = new double[xData.length];
			// Reset for each series so that an error column loaded for an earlier series is never
			// reused.
			xError = null;
			yError = null;
			// The X error column is loaded only when the method text contains "column". The final
			// else branch below reads xError, so any method other than "None" must contain
			// "percentage" or "column".
			if (errorBarMethodX.contains("column"))
				xError = tableModel.getColumnValuesAt(errorBarColumnX,
						seriesDomainAxisColIndex);
			// Same rule for Y, read with the domain column as partner so the error values line up
			// with the same rows as the points.
			if (errorBarMethodY.contains("column"))
				yError = tableModel.getColumnValuesAt(errorBarColumnY,
						seriesDomainAxisColIndex);
			// Points are built in row order, and point k always pairs xData[k] with yData[k].
			for (int k=0; k<xData.length; k++)
				pts[k] = new Pt(xData[k], yData[k]);
			// Computes the lower and upper X bound for each point. With "None" both bounds equal
			// the value, so the bar has zero length.
			for (int k=0; k<xData.length; k++) {
				if (errorBarMethodX.equals("None")) {
					dataMinusErrorX[k] = xData[k];
					dataPlusErrorX[k] = xData[k];
				}
				else if (errorBarMethodX.contains("percentage")) {
					// The percentage test comes before the column case, so text containing both
					// words uses the percentage. Example with p = 10: x = 50 gives 45 and 55,
					// while x = -50 gives -45 and -55, so for negative data the "minus" array
					// holds the larger value.
					dataMinusErrorX[k] = xData[k]*(1.0 - errorBarPercentageX/100.0);
					dataPlusErrorX[k] = xData[k]*(1.0 + errorBarPercentageX/100.0);
				}
				else {
					// Symmetric offset. With an error column value of 2, x = 50 gives bounds 48
					// and 52.
					dataMinusErrorX[k] = xData[k] - xError[k];
					dataPlusErrorX[k] = xData[k] + xError[k];
				}
			}
			// Y bounds follow the same three-way rule using the Y method, percentage and column.
			// For example, y = 20 with p = 5 gives 19 and 21.
			for (int k=0; k<xData.length; k++) {
				if (errorBarMethodY.equals("None")) {
					dataMinusErrorY[k] = yData[k];
					dataPlusErrorY[k] = yData[k];
				}
				else if (errorBarMethodY.contains("percentage")) {
					dataMinusErrorY[k] = yData[k]*(1.0 - errorBarPercentageY/100.0);
					dataPlusErrorY[k] = yData[k]*(1.0 + errorBarPercentageY/100.0);
				}
				else {
					dataMinusErrorY[k] = yData[k] - yError[k];
					dataPlusErrorY[k] = yData[k] + yError[k];
				}
			}
			// PlotData2D receives the points first. The flags and bound arrays are attached
			// afterwards, and they are set even when the flag is false.
			plotData = new PlotData2D(pts);
			plotData.setErrorBarFlagX(errorBarFlagX);
			plotData.setErrorBarFlagY(errorBarFlagY);
			plotData.setDataPointsMinusErrorX(dataMinusErrorX);
			plotData.setDataPointsPlusErrorX(dataPlusErrorX);
			plotData.setDataPointsMinusErrorY(dataMinusErrorY);
			plotData.setDataPointsPlusErrorY(dataPlusErrorY);
			// Style names are looked up by index in the field arrays, and each index must lie
			// within its array's length.
			plotData.setLineType(lineTypes[lineTypeIndex]);
			plotData.setLineWidth(lineWidths[lineWidthIndex]);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSymbolFilled(symbolFilled);
			plotData.setSymbolShape(symbolShapes[symbolShapeIndex]);
			plotData.setSymbolSize(symbolSize);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the scatter plot chart
		System.out.printf("Creating scatter plot...\n");
		// The X and Y limits, formats and axis types go to the chart as a whole, not to each
		// series.
		scatterPlot = new ScatterPlot(thoth,
				plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, plotDataList, xAxisMin, xAxisMax,
				yAxisMin, yAxisMax, xAxisColFormat, yAxisColFormat,
				xAxisType, yAxisType, invertPlot, invertDomainAxis,
				invertRangeAxis, showDomainAxisGridlines,
				showDomainAxisMinorGridlines, showRangeAxisGridlines,
				showRangeAxisMinorGridlines, graphLabels, graphMarklines,
				graphMarkareas);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		scatterPlot.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a step plot
	private void generateStepPlot() {
		// Builds points the same way as the scatter plot, but without symbols or error bars. A
		// series needs six keys, and it is the step rendering in StepChart that sets it apart.
		StepChart stepChart;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<GraphMarkarea> graphMarkareas;
		List<PlotData2D> plotDataList;
		PlotData2D plotData;
		String plotTitle, xAxisTitle, yAxisTitle;
		String xAxisColFormat, yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int xAxisType, yAxisType;
		int seriesColorIndex;
		int lineTypeIndex, lineWidthIndex;
		int seriesDomainAxisColIndex, seriesRangeAxisColIndex;
		int i, counter;
		boolean invertPlot, invertDomainAxis, invertRangeAxis;
		boolean showDomainAxisGridlines, showDomainAxisMinorGridlines;
		boolean showRangeAxisGridlines, showRangeAxisMinorGridlines;
		double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double xAxisMinDefault = -1.79769E308;
		double xAxisMaxDefault = 1.79769E308;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertDomainAxisDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showDomainAxisMinorGridlinesDefault = false;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		int seriesDomainAxisColIndexDefault = 0;
		int seriesRangeAxisColIndexDefault = 1;
		int seriesColorIndexDefault = 0;
		int lineTypeIndexDefault = 0;
		int lineWidthIndexDefault = 0;
		String seriesNameDefault = "Series";
		double [] xData;
		double [] yData;
		int xAxisTypeDefault = 0;
		int yAxisTypeDefault = 0;
		String xAxisColFormatDefault = "0.00E00";
		String yAxisColFormatDefault = "0.00E00";
		Pt [] pts;
			
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertDomainAxis = graphSettings.getGraphSetting(
				"invertDomainAxis", invertDomainAxisDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		xAxisColFormat = graphSettings.getGraphSetting(
				"xAxisColFormat", xAxisColFormatDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		xAxisMin = graphSettings.getGraphSetting(
				"xAxisMin", xAxisMinDefault);
		xAxisMax = graphSettings.getGraphSetting(
				"xAxisMax", xAxisMaxDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		xAxisType = graphSettings.getGraphSetting(
				"xAxisType", xAxisTypeDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showDomainAxisMinorGridlines = graphSettings.getGraphSetting(
				"showDomainAxisMinorGridlines", showDomainAxisMinorGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		graphMarkareas = GraphSettingsFileIO.unpackGraphMarkareas(properties);
		
		// get the series data
		plotDataList = new ArrayList<PlotData2D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs six keys per series. Symbol and error-bar keys are ignored here even if they
			// are present in the file.
			if (properties.getProperty("seriesDomainAxisColIndex" + counter) == null ||
				properties.getProperty("seriesRangeAxisColIndex" + counter) == null || 
				properties.getProperty("seriesColorIndex" + counter) == null ||
				properties.getProperty("lineTypeIndex" + counter) == null ||
				properties.getProperty("lineWidthIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
					
					// bail if we have uploaded all the series data
					break;
			}
			seriesDomainAxisColIndex = graphSettings.getGraphSetting(
					"seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
			seriesRangeAxisColIndex = graphSettings.getGraphSetting(
					"seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			lineTypeIndex = graphSettings.getGraphSetting(
					"lineTypeIndex" + counter, lineTypeIndexDefault);
			lineWidthIndex = graphSettings.getGraphSetting(
					"lineWidthIndex" + counter, lineWidthIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// The partner-column reads and the one-to-one pairing of xData[k] with yData[k] match
			// the scatter plot.
			xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex,
					seriesRangeAxisColIndex);
			yData = tableModel.getColumnValuesAt(seriesRangeAxisColIndex,
					seriesDomainAxisColIndex);
			pts = new Pt[xData.length];
			for (int k=0; k<xData.length; k++)
				pts[k] = new Pt(xData[k], yData[k]);
			plotData = new PlotData2D(pts);
			plotData.setLineType(lineTypes[lineTypeIndex]);
			plotData.setLineWidth(lineWidths[lineWidthIndex]);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the step chart
		System.out.printf("Creating step chart...\n");
		// Takes the same chart-level arguments as ScatterPlot, in the same order.
		stepChart = new StepChart(thoth,
				plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, plotDataList, xAxisMin, xAxisMax,
				yAxisMin, yAxisMax, xAxisColFormat, yAxisColFormat,
				xAxisType, yAxisType, invertPlot, invertDomainAxis,
				invertRangeAxis, showDomainAxisGridlines,
				showDomainAxisMinorGridlines, showRangeAxisGridlines,
				showRangeAxisMinorGridlines, graphLabels, graphMarklines,
				graphMarkareas);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		stepChart.saveChartAsPNG(outputFilePNG);
	}
	
	// method to create a 2-D histogram plot
	private void generateHistogram2DPlot() {
		// Builds one 2-D histogram from a single pair of columns rather than a series list, then
		// renders it with a color table. Histogram2D bins the data using nBins and the axis limits
		// before Histogram2DPlot draws it.
		Histogram2D histogram2D;
		Histogram2DPlot histogram2DPlot;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<GraphMarkarea> graphMarkareas;
		String plotTitle, xAxisTitle, yAxisTitle;
		String xAxisColFormat, yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int xAxisColIndex, yAxisColIndex;
		int nBins, colorTableFontSize, colorTableTypeIndex;
		boolean invertPlot, invertAxisX, invertAxisY, invertAxisZ;
		boolean logAxisZ, invertColorTable;
		double xAxisMin, xAxisMax, yAxisMin, yAxisMax, zAxisMin, zAxisMax;
		String colorTableTitle, colorTableType;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double xAxisMinDefault = -1.79769E308;
		double xAxisMaxDefault = 1.79769E308;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		double zAxisMinDefault = -1.79769E308;
		double zAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertAxisXDefault = false;
		boolean invertAxisYDefault = false;
		boolean invertAxisZDefault = false;
		boolean logAxisZDefault = false;
		boolean invertColorTableDefault = false;
		double [] xData, yData;
		String xAxisColFormatDefault = "0.00E00";
		String yAxisColFormatDefault = "0.00E00";
		// Local table of color-table names. colorTableTypeIndex picks one by position, so valid
		// indexes are 0 to 6, and anything else throws ArrayIndexOutOfBoundsException.
		String colorTableTypes[] = {"Grayscale", "Rainbow", "Contour",
				"Terrain", "Heat", "Circus", "Cubehelix"};
		String colorTableTitleDefault = "Levels";
		int colorTableTypeIndexDefault = 0;
		int colorTableFontSizeDefault = 12;
		int xAxisColIndexDefault = 0;
		int yAxisColIndexDefault = 1;
		// Defaults to 31. The same nBins value goes to both the binning and the plot, so the two
		// always agree.
		int nBinsDefault = 31;

		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		colorTableTitle = graphSettings.getGraphSetting(
				"colorTableTitle", colorTableTitleDefault);
		colorTableTypeIndex = graphSettings.getGraphSetting(
				"colorTableTypeIndex", colorTableTypeIndexDefault);
		colorTableFontSize = graphSettings.getGraphSetting(
				"colorTableFontSize", colorTableFontSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertAxisX = graphSettings.getGraphSetting(
				"invertAxisX", invertAxisXDefault);
		invertAxisY = graphSettings.getGraphSetting(
				"invertAxisY", invertAxisYDefault);
		invertAxisZ = graphSettings.getGraphSetting(
				"invertAxisZ", invertAxisZDefault);
		logAxisZ = graphSettings.getGraphSetting(
				"logAxisZ", logAxisZDefault);
		invertColorTable = graphSettings.getGraphSetting(
				"invertColorTable", invertColorTableDefault);
		xAxisColIndex = graphSettings.getGraphSetting(
				"xAxisColIndex", xAxisColIndexDefault);
		yAxisColIndex = graphSettings.getGraphSetting(
				"yAxisColIndex", yAxisColIndexDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		xAxisColFormat = graphSettings.getGraphSetting(
				"xAxisColFormat", xAxisColFormatDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		nBins = graphSettings.getGraphSetting(
				"nBins", nBinsDefault);
		xAxisMin = graphSettings.getGraphSetting(
				"xAxisMin", xAxisMinDefault);
		xAxisMax = graphSettings.getGraphSetting(
				"xAxisMax", xAxisMaxDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		zAxisMin = graphSettings.getGraphSetting(
				"zAxisMin", zAxisMinDefault);
		zAxisMax = graphSettings.getGraphSetting(
				"zAxisMax", zAxisMaxDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		graphMarkareas = GraphSettingsFileIO.unpackGraphMarkareas(properties);
		
		// create the 2-D histogram plot
		colorTableType = colorTableTypes[colorTableTypeIndex];
		System.out.printf("Creating 2-D histogram plot...\n");
		// x and y come from the same rows: each read names its own column first and passes the
		// other column as partner. Histogram2D receives the two arrays in parallel.
		xData = tableModel.getColumnValuesAt(xAxisColIndex, yAxisColIndex);
		yData = tableModel.getColumnValuesAt(yAxisColIndex, xAxisColIndex);
		// The same axis limits go to both Histogram2D and the plot, so the bins and the drawn axes
		// cover the same range.
		histogram2D = new Histogram2D(nBins, xAxisMin, xAxisMax, yAxisMin, yAxisMax,
				xData, yData);
		histogram2DPlot = new Histogram2DPlot(thoth, plotTitle,
				plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize, yPlotSize,
				xAxisMin, xAxisMax, yAxisMin, yAxisMax, xAxisColFormat,
				yAxisColFormat, invertPlot, invertAxisX, invertAxisY,
				invertAxisZ, logAxisZ, colorTableTitle, colorTableType,
				invertColorTable, nBins, zAxisMin, zAxisMax, colorTableFontSize,
				histogram2D, graphLabels, graphMarklines, graphMarkareas);
		
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		histogram2DPlot.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a 1-D histogram plot
	private void generateHistogramPlot() {
		// Each numbered series is a single column of values binned into a histogram. All series
		// share nBins and the axis settings, and each has its own color, opacity and name; four
		// keys make a series.
		HistogramPlot histogramPlot;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<GraphMarkarea> graphMarkareas;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		String plotTitle, xAxisTitle, yAxisTitle;
		String xAxisColFormat, yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int xAxisType, yAxisType;
		int seriesColorIndex, seriesDomainAxisColIndex;
		int i, counter, seriesOpacityValue, nBins;
		boolean invertPlot;
		boolean showDomainAxisGridlines, showDomainAxisMinorGridlines;
		boolean showRangeAxisGridlines, showRangeAxisMinorGridlines;
		boolean showBarOutline;
		double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Number";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double xAxisMinDefault = -1.79769E308;
		double xAxisMaxDefault = 1.79769E308;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showDomainAxisMinorGridlinesDefault = false;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		boolean showBarOutlineDefault = false;
		int seriesDomainAxisColIndexDefault = 0;
		double [] xData;
		int xAxisTypeDefault = 0;
		int yAxisTypeDefault = 0;
		String xAxisColFormatDefault = "0.00E00";
		String yAxisColFormatDefault = "0.00E00";
		int nBinsDefault = 50;
		int seriesColorIndexDefault = 0;
		// Opacity defaults to 128, the same default as in the bubble and area charts. It is stored
		// per series through setSeriesOpacity.
		int seriesOpacityValueDefault = 128;
		double [] vals;
		String seriesNameDefault = "Series";
			
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		xAxisColFormat = graphSettings.getGraphSetting(
				"xAxisColFormat", xAxisColFormatDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		nBins = graphSettings.getGraphSetting(
				"nBins", nBinsDefault);
				xAxisMin = graphSettings.getGraphSetting(
						"xAxisMin", xAxisMinDefault);
		xAxisMax = graphSettings.getGraphSetting(
				"xAxisMax", xAxisMaxDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		xAxisType = graphSettings.getGraphSetting(
				"xAxisType", xAxisTypeDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showBarOutline = graphSettings.getGraphSetting(
				"showBarOutline", showBarOutlineDefault);
		showDomainAxisMinorGridlines = graphSettings.getGraphSetting(
				"showDomainAxisMinorGridlines", showDomainAxisMinorGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		graphMarkareas = GraphSettingsFileIO.unpackGraphMarkareas(properties);
		
		// get the series data
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs four keys per series. Unlike the scatter plot, there is no range column,
			// because each series is binned from one column.
			if (properties.getProperty("seriesDomainAxisColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("seriesOpacityValue" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
					
					// bail if we have uploaded all the series data
					break;
			}
			seriesDomainAxisColIndex = graphSettings.getGraphSetting(
					"seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesOpacityValue = graphSettings.getGraphSetting(
					"seriesOpacityValue" + counter, seriesOpacityValueDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// Only one column is read, with no partner. Its values are copied into a new array
			// before PlotData1D is built, so the plot data holds its own array rather than the one
			// the table model returned.
			xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex);
			vals = new double[xData.length];
			for (int k=0; k<xData.length; k++)
				vals[k] = xData[k];
			plotData = new PlotData1D(vals);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesOpacity(seriesOpacityValue);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the histogram plot chart
		System.out.printf("Creating histogram plot...\n");
		// nBins is shared by every series, so overlaid histograms are binned with the same count.
		histogramPlot = new HistogramPlot(thoth,
				plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, plotDataList, xAxisMin, xAxisMax,
				xAxisColFormat, yAxisColFormat,
				xAxisType, yAxisType, invertPlot, showBarOutline,
				nBins, showDomainAxisGridlines, showDomainAxisMinorGridlines,
				showRangeAxisGridlines, showRangeAxisMinorGridlines,
				graphLabels, graphMarklines, graphMarkareas);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		histogramPlot.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a line chart
	private void generateLineChart() {
		// Line chart over categories. Each series is a value column labelled by the shared
		// labelColIndex and drawn with its own line style and symbol. A series needs eight keys.
		LineChart lineChart;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		String plotTitle, xAxisTitle, yAxisTitle;
		String yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int labelColIndex, yAxisType;
		boolean invertPlot, showDomainAxisGridlines;
		boolean invertRangeAxis, showRangeAxisGridlines, symbolFilled;
		boolean showRangeAxisMinorGridlines;
		int lineLabelFontSize;
		double yAxisMin, yAxisMax;
		String[] names;
		double [] values;
		int i, counter, seriesValueColIndex, seriesColorIndex, lineTypeIndex;
		int lineWidthIndex, symbolShapeIndex;
		double symbolSize;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		boolean symbolFilledDefault = false;
		int lineLabelFontSizeDefault = 24;
		int labelColIndexDefault = 0;
		String seriesNameDefault = "Series";
		int seriesColorIndexDefault = 0;
		int lineTypeIndexDefault = 0;
		int lineWidthIndexDefault = 0;
		int symbolShapeIndexDefault = 0;
		// The value column defaults to 1 here, unlike the 0 used by the bar chart.
		int seriesValueColIndexDefault = 1;
		double symbolSizeDefault = 4.0;
		String yAxisColFormatDefault = "0.00E00";
		int yAxisTypeDefault = 0;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		lineLabelFontSize = graphSettings.getGraphSetting(
				"lineLabelFontSize", lineLabelFontSizeDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		
		// get the series values (the Y values)
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs eight keys per series, including the three symbol keys, even though the
			// categories come from a single shared label column.
			if (properties.getProperty("seriesValueColIndex" + counter) == null ||
				properties.getProperty("symbolShapeIndex" + counter) == null ||
				properties.getProperty("symbolFilled" + counter) == null ||
				properties.getProperty("symbolSize" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null ||
				properties.getProperty("lineTypeIndex" + counter) == null ||
				properties.getProperty("lineWidthIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
					// bail if we have uploaded all the series data
					break;
			}
			seriesValueColIndex = graphSettings.getGraphSetting(
					"seriesValueColIndex" + counter, seriesValueColIndexDefault);
			symbolFilled = graphSettings.getGraphSetting(
					"symbolFilled" + counter, symbolFilledDefault);
			symbolShapeIndex = graphSettings.getGraphSetting(
					"symbolShapeIndex" + counter, symbolShapeIndexDefault);
			symbolSize = graphSettings.getGraphSetting(
					"symbolSize" + counter, symbolSizeDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			lineTypeIndex = graphSettings.getGraphSetting(
					"lineTypeIndex" + counter, lineTypeIndexDefault);
			lineWidthIndex = graphSettings.getGraphSetting(
					"lineWidthIndex" + counter, lineWidthIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// Labels use the shared labelColIndex with the series column as partner, as in the bar
			// chart.
			names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
			values = tableModel.getColumnValuesAt(seriesValueColIndex);
			plotData = new PlotData1D(names, values);
			plotData.setLineType(lineTypes[lineTypeIndex]);
			plotData.setLineWidth(lineWidths[lineWidthIndex]);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSymbolFilled(symbolFilled);
			plotData.setSymbolShape(symbolShapes[symbolShapeIndex]);
			plotData.setSymbolSize(symbolSize);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the line chart
		System.out.printf("Creating line chart...\n");
		// Unlike the bar chart, no 3-D or bar-outline switch is passed; label size comes from
		// lineLabelFontSize.
		lineChart = new LineChart(thoth,
				plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, plotDataList, invertPlot,
				invertRangeAxis, yAxisType, yAxisMin, yAxisMax, lineLabelFontSize,
				showDomainAxisGridlines, showRangeAxisGridlines, showRangeAxisMinorGridlines,
				yAxisColFormat, graphLabels, graphMarklines);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		lineChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a bubble chart
	private void generateBubbleChart() {
		// Each series turns three columns into x, y and bubble-size points, and carries its own
		// opacity and scale factor. Nine keys make a series.
		BubbleChart bubbleChart;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<GraphMarkarea> graphMarkareas;
		List<PlotData3D> plotDataList;
		PlotData3D plotData;
		String plotTitle, xAxisTitle, yAxisTitle;
		String xAxisColFormat, yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int xAxisType, yAxisType;
		int seriesColorIndex, seriesOpacityValue;
		int lineTypeIndex, lineWidthIndex;
		int seriesDomainAxisColIndex, seriesRangeAxisColIndex;
		int seriesBubbleSizeColIndex;
		int i, counter;
		boolean invertPlot, invertDomainAxis, invertRangeAxis;
		boolean showDomainAxisGridlines, showDomainAxisMinorGridlines;
		boolean showRangeAxisGridlines, showRangeAxisMinorGridlines;
		double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
		double seriesBubbleScaleFactor;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double xAxisMinDefault = -1.79769E308;
		double xAxisMaxDefault = 1.79769E308;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertDomainAxisDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showDomainAxisMinorGridlinesDefault = false;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		int seriesDomainAxisColIndexDefault = 0;
		int seriesRangeAxisColIndexDefault = 1;
		// The bubble-size column defaults to 1, the same as the range column default.
		int seriesBubbleSizeColIndexDefault = 1;
		int seriesColorIndexDefault = 0;
		int seriesOpacityValueDefault = 128;
		int lineTypeIndexDefault = 0;
		int lineWidthIndexDefault = 0;
		double seriesBubbleScaleFactorDefault = 1.0;
		String seriesNameDefault = "Series";
		double [] xData;
		double [] yData;
		double [] zData;
		int xAxisTypeDefault = 0;
		int yAxisTypeDefault = 0;
		String xAxisColFormatDefault = "0.00E00";
		String yAxisColFormatDefault = "0.00E00";
	    Pt3D [] pts;
			
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertDomainAxis = graphSettings.getGraphSetting(
				"invertDomainAxis", invertDomainAxisDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		xAxisColFormat = graphSettings.getGraphSetting(
				"xAxisColFormat", xAxisColFormatDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		xAxisMin = graphSettings.getGraphSetting(
				"xAxisMin", xAxisMinDefault);
		xAxisMax = graphSettings.getGraphSetting(
				"xAxisMax", xAxisMaxDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		xAxisType = graphSettings.getGraphSetting(
				"xAxisType", xAxisTypeDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showDomainAxisMinorGridlines = graphSettings.getGraphSetting(
				"showDomainAxisMinorGridlines", showDomainAxisMinorGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		graphMarkareas = GraphSettingsFileIO.unpackGraphMarkareas(properties);
		
		// get the series data
		plotDataList = new ArrayList<PlotData3D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs nine keys per series. Leaving out seriesBubbleScaleFactorN or
			// seriesOpacityValueN drops that series and every later one.
			if (properties.getProperty("seriesDomainAxisColIndex" + counter) == null ||
				properties.getProperty("seriesRangeAxisColIndex" + counter) == null ||
				properties.getProperty("seriesBubbleSizeColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("seriesOpacityValue" + counter) == null ||
				properties.getProperty("seriesBubbleScaleFactor" + counter) == null ||
				properties.getProperty("lineTypeIndex" + counter) == null ||
				properties.getProperty("lineWidthIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
					
					// bail if we have uploaded all the series data
					break;
			}
			seriesDomainAxisColIndex = graphSettings.getGraphSetting(
					"seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
			seriesRangeAxisColIndex = graphSettings.getGraphSetting(
					"seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);
			seriesBubbleSizeColIndex = graphSettings.getGraphSetting(
					"seriesBubbleSizeColIndex" + counter, seriesBubbleSizeColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesOpacityValue = graphSettings.getGraphSetting(
					"seriesOpacityValue" + counter, seriesOpacityValueDefault);
			lineTypeIndex = graphSettings.getGraphSetting(
					"lineTypeIndex" + counter, lineTypeIndexDefault);
			lineWidthIndex = graphSettings.getGraphSetting(
					"lineWidthIndex" + counter, lineWidthIndexDefault);
			seriesBubbleScaleFactor = graphSettings.getGraphSetting(
					"seriesBubbleScaleFactor" + counter, seriesBubbleScaleFactorDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex,
					seriesRangeAxisColIndex);
			yData = tableModel.getColumnValuesAt(seriesRangeAxisColIndex,
					seriesDomainAxisColIndex);
			// The size column is read with the domain column as partner, like yData, so the three
			// arrays describe the same rows.
			zData = tableModel.getColumnValuesAt(seriesBubbleSizeColIndex,
					seriesDomainAxisColIndex);
			// Every point takes index k from all three arrays, so yData and zData must each hold
			// at least as many values as xData.
			pts = new Pt3D[xData.length];
			for (int k=0; k<xData.length; k++)
				pts[k] = new Pt3D(xData[k], yData[k], zData[k]);
			plotData = new PlotData3D(pts);
			plotData.setLineType(lineTypes[lineTypeIndex]);
			plotData.setLineWidth(lineWidths[lineWidthIndex]);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesOpacity(seriesOpacityValue);
			// The scale factor is stored per series and defaults to 1.0.
			plotData.setSeriesBubbleScaleFactor(seriesBubbleScaleFactor);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the bubble chart
		System.out.printf("Creating bubble chart...\n");
		bubbleChart = new BubbleChart(thoth,
				plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, plotDataList, xAxisMin, xAxisMax,
				yAxisMin, yAxisMax, xAxisColFormat, yAxisColFormat,
				xAxisType, yAxisType, invertPlot, invertDomainAxis,
				invertRangeAxis, showDomainAxisGridlines,
				showDomainAxisMinorGridlines, showRangeAxisGridlines,
				showRangeAxisMinorGridlines, graphLabels, graphMarklines,
				graphMarkareas);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		bubbleChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a polar chart
	private void generatePolarChart() {
		// Each series pairs two columns into points, which the plot data object can treat as
		// Cartesian values to convert. Eleven keys make a series. Only the major gridline switches
		// are read, and no labels, mark lines or mark areas are unpacked.
		PolarChart polarChart;
		GraphSettings graphSettings;
		Properties properties;
		List<PlotData2D> plotDataList;
		PlotData2D plotData;
		String plotTitle;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int seriesColorIndex, symbolShapeIndex, lineTypeIndex, lineWidthIndex;
		int seriesDomainAxisColIndex, seriesRangeAxisColIndex;
		int i, counter;
		boolean symbolFilled;
		boolean connectFirstAndLastDataPoints, dataAreaFilled;
		boolean showDomainAxisGridlines;
		boolean showRangeAxisGridlines;
		boolean counterClockwiseAngles, convertCartesianToPolarData;
		double symbolSize;
		int radialAxisNumberFontSize, angularAxisNumberFontSize;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		boolean connectFirstAndLastDataPointsDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showDomainAxisMinorGridlinesDefault = false;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		boolean counterClockwiseAnglesDefault = false;
		boolean symbolFilledDefault = false;
		boolean dataAreaFilledDefault = false;
		boolean convertCartesianToPolarDataDefault = false;
		int seriesDomainAxisColIndexDefault = 0;
		int seriesRangeAxisColIndexDefault = 1;
		int angularAxisNumberFontSizeDefault = 12;
		int radialAxisNumberFontSizeDefault = 12;
		// The angle offset defaults to -90 and is passed to PolarChart as given.
		int angleOffsetDefault = -90;
		int seriesColorIndexDefault = 0;
		int symbolShapeIndexDefault = 0;
		double symbolSizeDefault = 4.0;
		int lineTypeIndexDefault = 0;
		int lineWidthIndexDefault = 0;
		String seriesNameDefault = "Series";
		double [] xData;
		double [] yData;
		int angleOffset;
	    Pt [] pts;
			
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		connectFirstAndLastDataPoints = graphSettings.getGraphSetting(
				"connectFirstAndLastDataPoints", connectFirstAndLastDataPointsDefault);
		counterClockwiseAngles = graphSettings.getGraphSetting(
				"counterClockwiseAngles", counterClockwiseAnglesDefault);
		radialAxisNumberFontSize = graphSettings.getGraphSetting(
				"radialAxisNumberFontSize", radialAxisNumberFontSizeDefault);
		angularAxisNumberFontSize = graphSettings.getGraphSetting(
				"angularAxisNumberFontSize", angularAxisNumberFontSizeDefault);
		angleOffset = graphSettings.getGraphSetting(
				"angleOffset", angleOffsetDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		
		// get the series data
		plotDataList = new ArrayList<PlotData2D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs eleven keys per series, including dataAreaFilledN and
			// convertCartesianToPolarDataN, which no other chart type requires.
			if (properties.getProperty("seriesDomainAxisColIndex" + counter) == null ||
				properties.getProperty("seriesRangeAxisColIndex" + counter) == null || 
				properties.getProperty("symbolShapeIndex" + counter) == null ||
				properties.getProperty("symbolFilled" + counter) == null ||
				properties.getProperty("dataAreaFilled" + counter) == null ||
				properties.getProperty("convertCartesianToPolarData" + counter) == null ||
				properties.getProperty("symbolSize" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null ||
				properties.getProperty("lineTypeIndex" + counter) == null ||
				properties.getProperty("lineWidthIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
					
					// bail if we have uploaded all the series data
					break;
			}
			seriesDomainAxisColIndex = graphSettings.getGraphSetting(
					"seriesDomainAxisColIndex" + counter, seriesDomainAxisColIndexDefault);
			seriesRangeAxisColIndex = graphSettings.getGraphSetting(
					"seriesRangeAxisColIndex" + counter, seriesRangeAxisColIndexDefault);
			symbolFilled = graphSettings.getGraphSetting(
					"symbolFilled" + counter, symbolFilledDefault);
			dataAreaFilled = graphSettings.getGraphSetting(
					"dataAreaFilled" + counter, dataAreaFilledDefault);
			convertCartesianToPolarData = graphSettings.getGraphSetting(
					"convertCartesianToPolarData" + counter, convertCartesianToPolarDataDefault);
			symbolShapeIndex = graphSettings.getGraphSetting(
					"symbolShapeIndex" + counter, symbolShapeIndexDefault);
			symbolSize = graphSettings.getGraphSetting(
					"symbolSize" + counter, symbolSizeDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			lineTypeIndex = graphSettings.getGraphSetting(
					"lineTypeIndex" + counter, lineTypeIndexDefault);
			lineWidthIndex = graphSettings.getGraphSetting(
					"lineWidthIndex" + counter, lineWidthIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			xData = tableModel.getColumnValuesAt(seriesDomainAxisColIndex,
					seriesRangeAxisColIndex);
			yData = tableModel.getColumnValuesAt(seriesRangeAxisColIndex,
					seriesDomainAxisColIndex);
			pts = new Pt[xData.length];
			for (int k=0; k<xData.length; k++)
				pts[k] = new Pt(xData[k], yData[k]);
			plotData = new PlotData2D(pts);
			plotData.setLineType(lineTypes[lineTypeIndex]);
			plotData.setLineWidth(lineWidths[lineWidthIndex]);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSymbolFilled(symbolFilled);
			plotData.setDataAreaFilled(dataAreaFilled);
			// The conversion choice is stored per series, so converted and unconverted series can
			// share one chart.
			plotData.setConvertCartesianToPolarData(convertCartesianToPolarData);
			plotData.setSymbolShape(symbolShapes[symbolShapeIndex]);
			plotData.setSymbolSize(symbolSize);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the polar chart (minor gridlines are always off)
		System.out.printf("Creating polar chart...\n");
		// connectFirstAndLastDataPoints applies to the whole chart, while area filling and
		// conversion are set per series above.
		polarChart = new PolarChart(thoth,
				plotTitle, plotTitleFontSize, xPlotSize,
				yPlotSize, angleOffset, plotDataList, radialAxisNumberFontSize,
				angularAxisNumberFontSize, counterClockwiseAngles,
				showDomainAxisGridlines, showDomainAxisMinorGridlinesDefault,
				showRangeAxisGridlines, showRangeAxisMinorGridlinesDefault,
				connectFirstAndLastDataPoints);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		polarChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create an area chart
	private void generateAreaChart() {
		// Same structure as the line chart, but each series carries an opacity instead of line and
		// symbol styles. Four keys make a series.
		AreaChart areaChart;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		List<GraphMarkline> graphMarklines;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		String plotTitle, xAxisTitle, yAxisTitle;
		String yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int labelColIndex, yAxisType;
		boolean invertPlot, showDomainAxisGridlines;
		boolean invertRangeAxis, showRangeAxisGridlines;
		boolean showRangeAxisMinorGridlines;
		int lineLabelFontSize;
		double yAxisMin, yAxisMax;
		String[] names;
		double [] values;
		int i, counter, seriesValueColIndex, seriesColorIndex;
		int seriesOpacityValue;
		String seriesName;
		String plotTitleDefault = "Plot title (or empty string)";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean invertRangeAxisDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		int lineLabelFontSizeDefault = 24;
		int labelColIndexDefault = 0;
		String seriesNameDefault = "Series";
		int seriesColorIndexDefault = 0;
		int seriesOpacityValueDefault = 128;
		int seriesValueColIndexDefault = 1;
		String yAxisColFormatDefault = "0.00E00";
		int yAxisTypeDefault = 0;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		invertRangeAxis = graphSettings.getGraphSetting(
				"invertRangeAxis", invertRangeAxisDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		yAxisType = graphSettings.getGraphSetting(
				"yAxisType", yAxisTypeDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		lineLabelFontSize = graphSettings.getGraphSetting(
				"lineLabelFontSize", lineLabelFontSizeDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);
		graphMarklines = GraphSettingsFileIO.unpackGraphMarklines(properties);
		
		// get the series values (the Y values)
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs four keys per series. The opacity key must be present even when the default of
			// 128 is wanted.
			if (properties.getProperty("seriesValueColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("seriesOpacityValue" + counter) == null || 
				properties.getProperty("seriesName" + counter) == null) {
					// bail if we have uploaded all the series data
					break;
			}
			seriesValueColIndex = graphSettings.getGraphSetting(
					"seriesValueColIndex" + counter, seriesValueColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesOpacityValue = graphSettings.getGraphSetting(
					"seriesOpacityValue" + counter, seriesOpacityValueDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// Labels use the shared labelColIndex with the series column as partner, as in the
			// line and bar charts.
			names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
			values = tableModel.getColumnValuesAt(seriesValueColIndex);
			plotData = new PlotData1D(names, values);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesOpacity(seriesOpacityValue);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the area chart
		System.out.printf("Creating area chart...\n");
		areaChart = new AreaChart(thoth,
				plotTitle, plotTitleFontSize, xAxisTitle, yAxisTitle,
				xPlotSize, yPlotSize, plotDataList, invertPlot,
				invertRangeAxis, yAxisType, yAxisMin, yAxisMax, lineLabelFontSize,
				showDomainAxisGridlines, showRangeAxisGridlines, showRangeAxisMinorGridlines,
				yAxisColFormat, graphLabels, graphMarklines);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		areaChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a spider-web chart
	private void generateSpiderWebChart() {
		// Each series is a value column over the shared label column, drawn as one web outline
		// with its own color and line style. Five keys make a series. Fill, offset angle, interior
		// gap and label spacing apply to the whole chart.
		SpiderWebChart spiderWebChart;
		GraphSettings graphSettings;
		Properties properties;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		String plotTitle, plotSubtitle;
		int plotTitleFontSize, plotSubtitleFontSize, xPlotSize, yPlotSize;
		int labelColIndex;
		boolean fillWeb;
		double offsetAngle, interiorGap;
		int spiderWebLabelFontSize, axisLabelGap;
		String[] names;
		double [] values;
		int i, counter, seriesValueColIndex, seriesColorIndex;
		int lineTypeIndex, lineWidthIndex;
		String seriesName;
		String plotTitleDefault = "Plot title (or leave blank)";
		String plotSubtitleDefault = "Plot subtitle (e.g., Max. value = 1)";
		int plotTitleFontSizeDefault = 36;
		int plotSubtitleFontSizeDefault = 24;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		boolean fillWebDefault = false;
		int labelColIndexDefault = 0;
		String seriesNameDefault = "Series";
		int spiderWebLabelFontSizeDefault = 18;
		int seriesColorIndexDefault = 0;
		double offsetAngleDefault = 0.0;
		int axisLabelGapDefault = 10;
		// The interior gap defaults to 0.4 and the axis label gap to 10. Both pass to the chart
		// unchanged.
		double interiorGapDefault = 0.4;
		int seriesValueColIndexDefault = 1;
		int lineTypeIndexDefault = 0;
		int lineWidthIndexDefault = 0;
			
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		fillWeb = graphSettings.getGraphSetting(
				"fillWeb", fillWebDefault);
		plotSubtitle = graphSettings.getGraphSetting(
				"plotSubtitle", plotSubtitleDefault);
		plotSubtitleFontSize = graphSettings.getGraphSetting(
				"plotSubtitleFontSize", plotSubtitleFontSizeDefault);
		offsetAngle = graphSettings.getGraphSetting(
				"offsetAngle", offsetAngleDefault);
		interiorGap = graphSettings.getGraphSetting(
				"interiorGap", interiorGapDefault);
		labelColIndex = graphSettings.getGraphSetting(
				"labelColIndex", labelColIndexDefault);
		spiderWebLabelFontSize = graphSettings.getGraphSetting(
				"spiderWebLabelFontSize", spiderWebLabelFontSizeDefault);
		axisLabelGap = graphSettings.getGraphSetting(
				"axisLabelGap", axisLabelGapDefault);
		
		// get the series values (the Y values)
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs five keys per series. No symbol or opacity keys are read for this chart.
			if (properties.getProperty("seriesValueColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("lineTypeIndex" + counter) == null ||
				properties.getProperty("lineWidthIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
					// bail if we have uploaded all the series data
					break;
			}
			seriesValueColIndex = graphSettings.getGraphSetting(
					"seriesValueColIndex" + counter, seriesValueColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			lineTypeIndex = graphSettings.getGraphSetting(
					"lineTypeIndex" + counter, lineTypeIndexDefault);
			lineWidthIndex = graphSettings.getGraphSetting(
					"lineWidthIndex" + counter, lineWidthIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// Every series uses the same label column, so all webs share one set of axes.
			names = tableModel.getColumnNamesAt(labelColIndex, seriesValueColIndex);
			values = tableModel.getColumnValuesAt(seriesValueColIndex);
			plotData = new PlotData1D(names, values);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setLineType(lineTypes[lineTypeIndex]);
			plotData.setLineWidth(lineWidths[lineWidthIndex]);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the spider-web plot
		System.out.printf("Creating spider-web chart...\n");
		// No axis labels or mark lines are passed. The subtitle and its font size are specific to
		// this chart and the 3-D charts.
		spiderWebChart = new SpiderWebChart(thoth, plotTitle,
				plotTitleFontSize, plotSubtitle, plotSubtitleFontSize,
				xPlotSize, yPlotSize, plotDataList, fillWeb, offsetAngle,
				interiorGap, spiderWebLabelFontSize, axisLabelGap);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		spiderWebChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a 3-D stacked-bar chart
	private void generateStackedBar3DChart() {
		// Each series carries two label arrays, names from xLabelColIndex and places from
		// yLabelColIndex, plus one value column, which places the bars on a grid. View angles are
		// read in degrees and converted to radians before the chart is built.
		StackedBar3DChart stackedBar3DChart;
		GraphSettings graphSettings;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		Properties properties;
		String plotTitle, plotSubtitle;
		String xAxisTitle, yAxisTitle, zAxisTitle;
		int plotTitleFontSize, plotSubtitleFontSize;
		int widthPlotSize, heightPlotSize;
		int xLabelColIndex, yLabelColIndex;
		int xBarLabelFontSize, yBarLabelFontSize, zBarLabelFontSize;
		boolean showXAxisGridlines, showYAxisGridlines, showZAxisGridlines;
		boolean invertZAxis;
		String[] names;
		String[] places;
		double [] values;
		double zAxisMin, zAxisMax;
		int i, counter, seriesValueColIndex, seriesColorIndex;
		String seriesName;
		double viewTheta, viewPhi, viewRho, viewOrientation;
		String plotTitleDefault = "Plot title";
		String plotSubtitleDefault = "Plot subtitle";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		String zAxisTitleDefault = "Z-Axis title";
		int plotTitleFontSizeDefault = 36;
		int plotSubtitleFontSizeDefault = 24;
		int widthPlotSizeDefault = 900;
		int heightPlotSizeDefault = 700;
		double zAxisMinDefault = -1.79769E308;
		double zAxisMaxDefault = 1.79769E308;
		boolean invertZAxisDefault = false;
		boolean showXAxisGridlinesDefault = true;
		boolean showYAxisGridlinesDefault = true;
		boolean showZAxisGridlinesDefault = true;
		int xLabelColIndexDefault = 0;
		int yLabelColIndexDefault = 1;
		String seriesNameDefault = "Series";
		// All three bar-label font sizes fall back to this one default of 18.
		int barLabelFontSizeDefault = 18;
		int seriesColorIndexDefault = 0;
		int seriesValueColIndexDefault = 2;
		// The angle defaults are radian values turned into degrees to match the unit used in the
		// settings file. -2.356194490192345 rad is -135 degrees, and 2.5830872929516078 rad is
		// about 148 degrees. After the reads below convert back, an absent setting yields the
		// original radian value.
		double viewThetaDefault = -2.356194490192345 * 180.0 / Math.PI;
		double viewPhiDefault = 2.5830872929516078 * 180.0 / Math.PI;
		double viewRhoDefault = 20.0;
		double viewOrientationDefault = 2.356194490192345 * 180.0 / Math.PI;
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		plotSubtitle = graphSettings.getGraphSetting(
				"plotSubtitle", plotSubtitleDefault);
		plotSubtitleFontSize = graphSettings.getGraphSetting(
				"plotSubtitleFontSize", plotSubtitleFontSizeDefault);
		widthPlotSize = graphSettings.getGraphSetting(
				"widthPlotSize", widthPlotSizeDefault);
		heightPlotSize = graphSettings.getGraphSetting(
				"heightPlotSize", heightPlotSizeDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		zAxisTitle = graphSettings.getGraphSetting(
				"zAxisTitle", zAxisTitleDefault);
		xBarLabelFontSize = graphSettings.getGraphSetting(
				"xBarLabelFontSize", barLabelFontSizeDefault);
		yBarLabelFontSize = graphSettings.getGraphSetting(
				"yBarLabelFontSize", barLabelFontSizeDefault);
		zBarLabelFontSize = graphSettings.getGraphSetting(
				"zBarLabelFontSize", barLabelFontSizeDefault);
		zAxisMin = graphSettings.getGraphSetting(
				"zAxisMin", zAxisMinDefault);
		zAxisMax = graphSettings.getGraphSetting(
				"zAxisMax", zAxisMaxDefault);
		invertZAxis = graphSettings.getGraphSetting(
				"invertZAxis", invertZAxisDefault);
		showXAxisGridlines = graphSettings.getGraphSetting(
				"showXAxisGridlines", showXAxisGridlinesDefault);
		showYAxisGridlines = graphSettings.getGraphSetting(
				"showYAxisGridlines", showYAxisGridlinesDefault);
		showZAxisGridlines = graphSettings.getGraphSetting(
				"showZAxisGridlines", showZAxisGridlinesDefault);
		xLabelColIndex = graphSettings.getGraphSetting(
				"xLabelColIndex", xLabelColIndexDefault);
		yLabelColIndex = graphSettings.getGraphSetting(
				"yLabelColIndex", yLabelColIndexDefault);
		viewTheta = graphSettings.getGraphSetting(
				"viewTheta", viewThetaDefault);
		// Converted right after reading because the settings are in degrees. viewRho is not an
		// angle and is left as read.
		viewTheta = viewTheta * Math.PI / 180.0;
		viewPhi = graphSettings.getGraphSetting(
				"viewPhi", viewPhiDefault);
		viewPhi = viewPhi * Math.PI / 180.0;
		viewRho = graphSettings.getGraphSetting(
				"viewRho", viewRhoDefault);
		viewOrientation = graphSettings.getGraphSetting(
				"viewOrientation", viewOrientationDefault);
		viewOrientation = viewOrientation * Math.PI / 180.0;
		
		// get the series values
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Needs three keys per series, the same as the 2-D bar chart.
			if (properties.getProperty("seriesValueColIndex" + counter) == null ||
				properties.getProperty("seriesColorIndex" + counter) == null || 
				properties.getProperty("seriesName" + counter) == null) {
					// bail if we have uploaded all the series data
					break;
			}
			seriesValueColIndex = graphSettings.getGraphSetting(
					"seriesValueColIndex" + counter, seriesValueColIndexDefault);
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			// Both label arrays are read with the value column as partner, so names, places and
			// values describe the same rows.
			names = tableModel.getColumnNamesAt(xLabelColIndex, seriesValueColIndex);
			places = tableModel.getColumnNamesAt(yLabelColIndex, seriesValueColIndex);
			values = tableModel.getColumnValuesAt(seriesValueColIndex);
			plotData = new PlotData1D(names, places, values);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the 3-D stacked bar chart
		System.out.printf("Creating 3-D stacked-bar chart...\n");
		// Takes widthPlotSize and heightPlotSize instead of xPlotSize and yPlotSize, so a settings
		// file for a 2-D chart does not size this one.
		stackedBar3DChart = new StackedBar3DChart(thoth, plotTitle,
				plotTitleFontSize, plotSubtitle, plotSubtitleFontSize, xAxisTitle,
				yAxisTitle, zAxisTitle, widthPlotSize, heightPlotSize,
				invertZAxis, showXAxisGridlines, showYAxisGridlines, showZAxisGridlines,
				xBarLabelFontSize, yBarLabelFontSize, zBarLabelFontSize, zAxisMin, zAxisMax,
				plotDataList, viewTheta, viewPhi, viewRho, viewOrientation);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		stackedBar3DChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a box-and-whisker plot
	private void generateBoxAndWhiskerChart() {
		// Each series is one box-and-whisker set built from seven result columns: names plus
		// average, median, 25th and 75th percentiles, minimum and maximum. Only the color and name
		// keys decide whether a series exists. The column index keys are optional and fall back to
		// fixed positions.
		BoxAndWhiskerChart boxAndWhiskerChart;
		GraphSettings graphSettings;
		List<PlotData1D> plotDataList;
		PlotData1D plotData;
		Properties properties;
		String plotTitle, xAxisTitle, yAxisTitle, seriesName;
		String yAxisColFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int xAxisLabelFontSize, yAxisLabelFontSize, seriesColorIndex;
		boolean showDomainAxisGridlines, showRangeAxisGridlines, invertPlot;
		boolean showRangeAxisMinorGridlines;
		boolean showWhiskersOnBoxes;
		boolean plotAverageInBox;
		String [] names;
		double [] averages, medians, p25s, p75s, minimums, maximums;
		int seriesNameIndex, seriesAverageIndex, seriesMedianIndex;
		int seriesPercentile25Index, seriesPercentile75Index;
		int seriesMinimumIndex, seriesMaximumIndex;
		int i, counter;
		double yAxisMin, yAxisMax;
		String plotTitleDefault = "Box and Whisker Chart";
		String xAxisTitleDefault = "Parameters";
		String yAxisTitleDefault = "Values";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		double yAxisMinDefault = -1.79769E308;
		double yAxisMaxDefault = 1.79769E308;
		boolean invertPlotDefault = false;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showRangeAxisGridlinesDefault = true;
		boolean showRangeAxisMinorGridlinesDefault = false;
		boolean showWhiskersOnBoxesDefault = true;
		boolean plotAverageInBoxDefault = false;
		int xAxisLabelFontSizeDefault = 24;
		int yAxisLabelFontSizeDefault = 24;
		String seriesNameDefault = "Series";
		int seriesColorIndexDefault = 0;
		int seriesNameIndexDefault = 0;
		// Default positions of the statistic columns. Any series that omits its index keys reads
		// these positions.
		int seriesAverageIndexDefault = 4;
		int seriesMedianIndexDefault = 5;
		int seriesPercentile25IndexDefault = 15;
		int seriesPercentile75IndexDefault = 16;
		int seriesMinimumIndexDefault = 9;
		int seriesMaximumIndexDefault = 10;
		String yAxisColFormatDefault = "0.00E00";

		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		invertPlot = graphSettings.getGraphSetting(
				"invertPlot", invertPlotDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		xAxisLabelFontSize = graphSettings.getGraphSetting(
				"xAxisLabelFontSize", xAxisLabelFontSizeDefault);
		yAxisColFormat = graphSettings.getGraphSetting(
				"yAxisColFormat", yAxisColFormatDefault);
		yAxisLabelFontSize = graphSettings.getGraphSetting(
				"yAxisLabelFontSize", yAxisLabelFontSizeDefault);
		yAxisMin = graphSettings.getGraphSetting(
				"yAxisMin", yAxisMinDefault);
		yAxisMax = graphSettings.getGraphSetting(
				"yAxisMax", yAxisMaxDefault);
		showWhiskersOnBoxes = graphSettings.getGraphSetting(
				"showWhiskersOnBoxes", showWhiskersOnBoxesDefault);
		plotAverageInBox = graphSettings.getGraphSetting(
				"plotAverageInBox", plotAverageInBoxDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		showRangeAxisMinorGridlines = graphSettings.getGraphSetting(
				"showRangeAxisMinorGridlines", showRangeAxisMinorGridlinesDefault);
		
		// unpack values for box-and-whisker plots
		plotDataList = new ArrayList<PlotData1D>();
		i = 0;
	    while (true) {
			counter = i + 1;
			// Only two keys are required here, fewer than in any other series loop. Every other
			// per-series key falls back to a default.
			if (properties.getProperty("seriesColorIndex" + counter) == null ||
				properties.getProperty("seriesName" + counter) == null) {
				
					// break out once all the series have been read
					break;
				
			}
			seriesColorIndex = graphSettings.getGraphSetting(
					"seriesColorIndex" + counter, seriesColorIndexDefault);
			seriesName = graphSettings.getGraphSetting(
					"seriesName" + counter, seriesNameDefault);
			seriesNameIndex = graphSettings.getGraphSetting(
					"seriesNameIndex" + counter, seriesNameIndexDefault);
			seriesAverageIndex = graphSettings.getGraphSetting(
					"seriesAverageIndex" + counter, seriesAverageIndexDefault);
			seriesMedianIndex = graphSettings.getGraphSetting(
					"seriesMedianIndex" + counter, seriesMedianIndexDefault);
			seriesPercentile25Index = graphSettings.getGraphSetting(
					"seriesPercentile25Index" + counter, seriesPercentile25IndexDefault);
			seriesPercentile75Index = graphSettings.getGraphSetting(
					"seriesPercentile75Index" + counter, seriesPercentile75IndexDefault);
			seriesMinimumIndex = graphSettings.getGraphSetting(
					"seriesMinimumIndex" + counter, seriesMinimumIndexDefault);
			seriesMaximumIndex = graphSettings.getGraphSetting(
					"seriesMaximumIndex" + counter, seriesMaximumIndexDefault);
			// Names are read with the average column as partner. Each statistic is then read as
			// its own column with no partner, in row order.
			names = tableModel.getColumnNamesAt(seriesNameIndex,
					seriesAverageIndex);
			averages = tableModel.getColumnValuesAt(seriesAverageIndex);
			medians = tableModel.getColumnValuesAt(seriesMedianIndex);
			p25s = tableModel.getColumnValuesAt(seriesPercentile25Index);
			p75s = tableModel.getColumnValuesAt(seriesPercentile75Index);
			minimums = tableModel.getColumnValuesAt(seriesMinimumIndex);
			maximums = tableModel.getColumnValuesAt(seriesMaximumIndex);
			// The seven arrays are handed over in a fixed order: names, averages, medians, 25th
			// percentiles, 75th percentiles, minimums, maximums.
			plotData = new PlotData1D(names, averages, medians, p25s,
					p75s, minimums, maximums);
			plotData.setSeriesColor(seriesColors[seriesColorIndex]);
			plotData.setSeriesName(seriesName);
			plotDataList.add(plotData);
			i++;
		}
		
		// create the box-and-whisker chart
		System.out.printf("Creating box-and-whisker chart...\n");
		// Axis limits and the minor-gridline switch are not in this argument list. Whisker display
		// and average marking are chart-wide.
		boxAndWhiskerChart = new BoxAndWhiskerChart(thoth, plotTitle,
				plotTitleFontSize, xAxisTitle, yAxisTitle, xPlotSize, yPlotSize,
				xAxisLabelFontSize, yAxisLabelFontSize, showDomainAxisGridlines,
				showRangeAxisGridlines, plotDataList, showWhiskersOnBoxes,
				invertPlot, plotAverageInBox, yAxisColFormat);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		boxAndWhiskerChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to create a Gantt chart
	private void generateGanttChart() {
		// Draws one bar per result row from a category column and two date columns, all read as
		// text. There is no series loop, and a single palette color fills every bar.
		GanttChart ganttChart;
		GraphSettings graphSettings;
		Properties properties;
		List<GraphLabel> graphLabels;
		String plotTitle, categoryTitle, dateTitle, timestampFormat;
		int plotTitleFontSize, xPlotSize, yPlotSize;
		int categoryColIndex, startDateColIndex, endDateColIndex;
		String [] categoryNames;
		String [] startDates;
		String [] endDates;
		boolean showDomainAxisGridlines, showRangeAxisGridlines;
		int barColorIndex;
		String plotTitleDefault = "Plot title";
		String categoryTitleDefault = "Task";
		String dateTitleDefault = "Date";
		int plotTitleFontSizeDefault = 36;
		int xPlotSizeDefault = 900;
		int yPlotSizeDefault = 700;
		boolean showDomainAxisGridlinesDefault = true;
		boolean showRangeAxisGridlinesDefault = true;
		// Pattern text passed to GanttChart along with the raw date strings. No date parsing
		// happens in this method.
		String timestampFormatDefault = "yyyy-MM-dd HH:mm:ss";
		int categoryColIndexDefault = 0;
		int startDateColIndexDefault = 1;
		int endDateColIndexDefault = 2;
		int barColorIndexDefault = 0;

		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		xPlotSize = graphSettings.getGraphSetting(
				"xPlotSize", xPlotSizeDefault);
		yPlotSize = graphSettings.getGraphSetting(
				"yPlotSize", yPlotSizeDefault);
		categoryTitle = graphSettings.getGraphSetting(
				"categoryTitle", categoryTitleDefault);
		dateTitle = graphSettings.getGraphSetting(
				"dateTitle", dateTitleDefault);
		timestampFormat = graphSettings.getGraphSetting(
				"timestampFormat", timestampFormatDefault);
		showDomainAxisGridlines = graphSettings.getGraphSetting(
				"showDomainAxisGridlines", showDomainAxisGridlinesDefault);
		showRangeAxisGridlines = graphSettings.getGraphSetting(
				"showRangeAxisGridlines", showRangeAxisGridlinesDefault);
		barColorIndex = graphSettings.getGraphSetting(
				"barColorIndex", barColorIndexDefault);
		categoryColIndex = graphSettings.getGraphSetting(
				"categoryColIndex", categoryColIndexDefault);
		startDateColIndex = graphSettings.getGraphSetting(
				"startDateColIndex", startDateColIndexDefault);
		endDateColIndex = graphSettings.getGraphSetting(
				"endDateColIndex", endDateColIndexDefault);
		graphLabels = GraphSettingsFileIO.unpackGraphLabels(properties);

		// unpack the data
		categoryNames = tableModel.getColumnNamesAt(categoryColIndex, startDateColIndex,
				endDateColIndex);
		// Each of the three reads names its own column first and passes the other two, so all
		// three arrays come from the same rows. The dates stay strings.
		startDates = tableModel.getColumnNamesAt(startDateColIndex, categoryColIndex,
				endDateColIndex);
		endDates = tableModel.getColumnNamesAt(endDateColIndex, categoryColIndex,
				startDateColIndex);

		// create the Gantt chart
		System.out.printf("Creating Gantt chart...\n");
		// barColorIndex selects a palette name by position and must be below seriesColors.length.
		ganttChart = new GanttChart(thoth, plotTitle, plotTitleFontSize,
				categoryTitle, dateTitle, xPlotSize, yPlotSize, timestampFormat,
				seriesColors[barColorIndex], categoryNames, startDates, endDates,
				showDomainAxisGridlines, showRangeAxisGridlines, graphLabels);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		ganttChart.saveChartAsPNG(outputFilePNG);
	}
	
	// sub-method to 3-D surface plot
	private void generateSurface3DChart() {
		// Turns each qualifying numerical column of the result into one column of a float grid,
		// with one grid row per table row, and draws the grid as a 3-D surface. The grid is built
		// before the settings are read because its size supplies the default ending row and column
		// numbers. View angles use the same degree-to-radian handling as the 3-D stacked-bar
		// chart.
		Surface3DChart surface3DChart;
		GraphSettings graphSettings;
		Properties properties;
		int imageRows, jj, i, ii, imageCols, xSamples, ySamples;
		int widthPlotSize, heightPlotSize;
		int xAxisLabelFontSize, yAxisLabelFontSize, zAxisLabelFontSize;
		int plotTitleFontSize, plotSubtitleFontSize;
		int startingColumnNumber, endingColumnNumber;
		int startingRowNumber, endingRowNumber;
		double zAxisMin, zAxisMax;
		double viewTheta, viewPhi, viewRho, viewOrientation;
		double [] values;
		String plotTitle, plotSubtitle, xAxisTitle, yAxisTitle, zAxisTitle;
		String imageSurfaceChart3DPngImageFile;
		String imageSurfaceChart3DGridAxisSamplesX, imageSurfaceChart3DGridAxisSamplesY;
		String imageSurfaceChart3DColorScale;
		String imageSurfaceChart3DCustomColorScaleLowerColor;
		String imageSurfaceChart3DCustomColorScaleUpperColor;
		boolean invertZAxis, showXAxisGridlines, showYAxisGridlines, showZAxisGridlines;
		String[] columnNames;
		int[] columnTypes;
		int[] columnFlags;
		int numberOfColumns;
		float [][] floatImage;
		Image imageForSurfacePlot;
		String columnName;
		String plotTitleDefault = "Plot title";
		String plotSubtitleDefault = "Plot subtitle";
		String xAxisTitleDefault = "X-Axis title";
		String yAxisTitleDefault = "Y-Axis title";
		String zAxisTitleDefault = "Z-Axis title";
		int plotTitleFontSizeDefault = 36;
		int plotSubtitleFontSizeDefault = 24;
		int widthPlotSizeDefault = 900;
		int heightPlotSizeDefault = 700;
		double zAxisMinDefault = -1.79769E308;
		double zAxisMaxDefault = 1.79769E308;
		boolean invertZAxisDefault = false;
		boolean showXAxisGridlinesDefault = true;
		boolean showYAxisGridlinesDefault = true;
		boolean showZAxisGridlinesDefault = true;
		int xAxisLabelFontSizeDefault = 18;
		int yAxisLabelFontSizeDefault = 18;
		int zAxisLabelFontSizeDefault = 18;
		double viewThetaDefault = -2.356194490192345 * 180.0 / Math.PI;
		double viewPhiDefault = 2.5830872929516078 * 180.0 / Math.PI;
		double viewRhoDefault = 20.0;
		double viewOrientationDefault = 2.356194490192345 * 180.0 / Math.PI;
		// Starting numbers default to 1 and ending numbers to the grid size, so with no settings
		// the whole grid is passed as the range.
		int startingColumnNumberDefault = 1;
		int endingColumnNumberDefault;
		int startingRowNumberDefault = 1;
		int endingRowNumberDefault;
		String imageSurfaceChart3DPngImageFileDefault = "imageSurfaceChart3D.png";
		// Sample counts are kept as text, and both the text and the parsed integers are passed to
		// Surface3DChart.
		String imageSurfaceChart3DGridAxisSamplesXDefault = "70";
		String imageSurfaceChart3DGridAxisSamplesYDefault = "70";
		String imageSurfaceChart3DColorScaleDefault = "custom";
		String imageSurfaceChart3DCustomColorScaleLowerColorDefault = "0x000000";
		String imageSurfaceChart3DCustomColorScaleUpperColorDefault = "0xffffff";
		
		// unpack the column names, types and flags
		// (do this first so we can determine the number of rows and columns
		// in the overall 2-D grid for the data)
		columnNames = tableModel.getColumnNames();
		columnTypes = tableModel.getColumnTypes();
		columnFlags = tableModel.getColumnFlags();
		// The name and flag arrays are indexed from 0, while isColumnTypeNumerical takes i + 1, so
		// that check uses 1-based column numbers.
		numberOfColumns = tableModel.getColumnCount();
       
		// get the number of columns and rows
		imageCols = 0;
		imageRows = 0;
		// A column qualifies only if its name is not "rownum", its flag is 0 and its type is
		// numerical. Example: columns rownum, a (number), b (text), c (number) give imageCols = 2.
		for (i=0; i<numberOfColumns; i++) {
			columnName = columnNames[i];
			if (!columnName.equals("rownum") &&
				 columnFlags[i] == 0 &&
				 tableModel.isColumnTypeNumerical(i + 1)) {
			    	imageCols++;
			    	// The row count comes from the first qualifying column only. Every qualifying
			    	// column holds one value per table row, NaN for a bad cell, so each has the
			    	// imageRows values the fill loop reads. With no qualifying column the grid is
			    	// 0 by 0.
			    	if (imageRows == 0) {
						values = tableModel.getColumnValuesAtIncludingBadPixels(i);
				    	imageRows = values.length;
			    	}
					
			}
		}
		
		// create the float image to plot
		floatImage = new float[imageRows][imageCols];
		
		// create the float image array
		jj = 0;
		// This must repeat the counting loop's test exactly. If the two tests differed, jj could
		// pass imageCols and throw, or leave grid columns unfilled. In the example, column a fills
		// grid column 0 and column c fills grid column 1.
		for (i=0; i<numberOfColumns; i++) {
			columnName = columnNames[i];
			if (!columnName.equals("rownum") &&
                columnFlags[i] == 0 &&
				tableModel.isColumnTypeNumerical(i + 1)) {
					
					// if we get here then this is a numerical column that we
				    // should include in the surface plot
				    values = tableModel.getColumnValuesAtIncludingBadPixels(i);
				    // Table row ii becomes grid row ii, and each value is narrowed from double to
				    // float. Image then receives the column count first and the row count second,
				    // the reverse of the array's [row][column] order.
				    for (ii=0; ii<imageRows; ii++)
				    	floatImage[ii][jj] = (float)values[ii];
				    jj++;
			}
		}
		
	    // create the 3-D image to plot
	    imageForSurfacePlot = new Image(imageCols, imageRows, floatImage);

		// by default, use the whole image
		endingColumnNumberDefault = imageCols;
		// When no column qualifies, both ending defaults are 0, matching the empty grid.
		endingRowNumberDefault = imageRows;

		// unpack all of the graph parameters
		
		// read the graph settings from the file and unpack the properties
		properties = GraphSettingsFileIO.readSettingsFromFile(inputGraphSettingsFile);
		
		// unpack the properties and create the GraphSettings object
		graphSettings = new GraphSettings(properties);
		
		// unpack the contents from the properties object
		plotTitle = graphSettings.getGraphSetting(
				"plotTitle", plotTitleDefault);
		plotTitleFontSize = graphSettings.getGraphSetting(
				"plotTitleFontSize", plotTitleFontSizeDefault);
		plotSubtitle = graphSettings.getGraphSetting(
				"plotSubtitle", plotSubtitleDefault);
		plotSubtitleFontSize = graphSettings.getGraphSetting(
				"plotSubtitleFontSize", plotSubtitleFontSizeDefault);
		widthPlotSize = graphSettings.getGraphSetting(
				"widthPlotSize", widthPlotSizeDefault);
		heightPlotSize = graphSettings.getGraphSetting(
				"heightPlotSize", heightPlotSizeDefault);
		xAxisTitle = graphSettings.getGraphSetting(
				"xAxisTitle", xAxisTitleDefault);
		yAxisTitle = graphSettings.getGraphSetting(
				"yAxisTitle", yAxisTitleDefault);
		zAxisTitle = graphSettings.getGraphSetting(
				"zAxisTitle", zAxisTitleDefault);
		xAxisLabelFontSize = graphSettings.getGraphSetting(
				"xAxisLabelFontSize", xAxisLabelFontSizeDefault);
		yAxisLabelFontSize = graphSettings.getGraphSetting(
				"yAxisLabelFontSize", yAxisLabelFontSizeDefault);
		zAxisLabelFontSize = graphSettings.getGraphSetting(
				"zAxisLabelFontSize", zAxisLabelFontSizeDefault);
		startingColumnNumber = graphSettings.getGraphSetting(
				"startingColumnNumber", startingColumnNumberDefault);
		endingColumnNumber = graphSettings.getGraphSetting(
				"endingColumnNumber", endingColumnNumberDefault);
		startingRowNumber = graphSettings.getGraphSetting(
				"startingRowNumber", startingRowNumberDefault);
		endingRowNumber = graphSettings.getGraphSetting(
				"endingRowNumber", endingRowNumberDefault);
		zAxisMin = graphSettings.getGraphSetting(
				"zAxisMin", zAxisMinDefault);
		zAxisMax = graphSettings.getGraphSetting(
				"zAxisMax", zAxisMaxDefault);
		invertZAxis = graphSettings.getGraphSetting(
				"invertZAxis", invertZAxisDefault);
		showXAxisGridlines = graphSettings.getGraphSetting(
				"showXAxisGridlines", showXAxisGridlinesDefault);
		showYAxisGridlines = graphSettings.getGraphSetting(
				"showYAxisGridlines", showYAxisGridlinesDefault);
		showZAxisGridlines = graphSettings.getGraphSetting(
				"showZAxisGridlines", showZAxisGridlinesDefault);
		viewTheta = graphSettings.getGraphSetting(
				"viewTheta", viewThetaDefault);
		// Degrees to radians, as in the 3-D stacked-bar chart. A setting of 90 becomes about
		// 1.5708.
		viewTheta = viewTheta * Math.PI / 180.0;
		viewPhi = graphSettings.getGraphSetting(
				"viewPhi", viewPhiDefault);
		viewPhi = viewPhi * Math.PI / 180.0;
		viewRho = graphSettings.getGraphSetting(
				"viewRho", viewRhoDefault);
		viewOrientation = graphSettings.getGraphSetting(
				"viewOrientation", viewOrientationDefault);
		viewOrientation = viewOrientation * Math.PI / 180.0;
	    imageSurfaceChart3DPngImageFile = graphSettings.getGraphSetting(
				"imageSurfaceChart3DPngImageFile", imageSurfaceChart3DPngImageFileDefault);
	    imageSurfaceChart3DGridAxisSamplesX = graphSettings.getGraphSetting(
				"imageSurfaceChart3DGridAxisSamplesX", imageSurfaceChart3DGridAxisSamplesXDefault);
	    imageSurfaceChart3DGridAxisSamplesY = graphSettings.getGraphSetting(
				"imageSurfaceChart3DGridAxisSamplesY", imageSurfaceChart3DGridAxisSamplesYDefault);
	    // Integer.valueOf throws NumberFormatException for text that is not a plain integer. The
	    // default "70" gives 70 samples on each axis.
	    xSamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesX).intValue();
	    ySamples = Integer.valueOf(imageSurfaceChart3DGridAxisSamplesY).intValue();
		imageSurfaceChart3DColorScale = graphSettings.getGraphSetting(
				"imageSurfaceChart3DColorScale", imageSurfaceChart3DColorScaleDefault);
	    imageSurfaceChart3DCustomColorScaleLowerColor = graphSettings.getGraphSetting(
				"imageSurfaceChart3DCustomColorScaleLowerColor", imageSurfaceChart3DCustomColorScaleLowerColorDefault);
	    imageSurfaceChart3DCustomColorScaleUpperColor = graphSettings.getGraphSetting(
				"imageSurfaceChart3DCustomColorScaleUpperColor", imageSurfaceChart3DCustomColorScaleUpperColorDefault);
		
		// create the 3-D surface chart
		System.out.printf("Creating 3-D surface chart...\n");
		// The color scale name and the two custom color strings go through unparsed. The row and
		// column range numbers are not checked against the grid size here.
		surface3DChart = new Surface3DChart(thoth, plotTitle,
				plotTitleFontSize, plotSubtitle, plotSubtitleFontSize, xAxisTitle,
				yAxisTitle, zAxisTitle, widthPlotSize, heightPlotSize,
				invertZAxis, showXAxisGridlines, showYAxisGridlines, showZAxisGridlines,
				xAxisLabelFontSize, yAxisLabelFontSize, zAxisLabelFontSize,
				startingColumnNumber, endingColumnNumber, startingRowNumber, endingRowNumber,
				zAxisMin, zAxisMax, imageForSurfacePlot, imageSurfaceChart3DPngImageFile,
				imageSurfaceChart3DGridAxisSamplesX, imageSurfaceChart3DGridAxisSamplesY,
				xSamples, ySamples,
				imageSurfaceChart3DColorScale, imageSurfaceChart3DCustomColorScaleLowerColor, 
				imageSurfaceChart3DCustomColorScaleUpperColor,
				viewTheta, viewPhi, viewRho, viewOrientation);
				
		// save the chart as a png file
		System.out.printf("Generating PNG file...\n");
		surface3DChart.saveChartAsPNG(outputFilePNG);
	}
}
