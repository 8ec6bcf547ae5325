package edu.taldetor.ipac.thoth;

/**
 * Placeholder for the type of QueryResultsBar3DChart's unused mySurface3DChart field. The 3-D
 * surface chart itself is Surface3DChart.
 */
public class MySurface3DChart {
}
