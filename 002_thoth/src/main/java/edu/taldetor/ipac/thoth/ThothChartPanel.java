package edu.taldetor.ipac.thoth;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * The chart panel of Thoth's histogram plot.
 */
public class ThothChartPanel extends ChartPanel {

    public ThothChartPanel(JFreeChart chart) {
        super(chart);
    }
}
