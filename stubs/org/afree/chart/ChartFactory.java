package org.afree.chart;

import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.XYDataset;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. */
public class ChartFactory {

	/**
	 * A line chart of the dataset with number axes that fit themselves to the data. Titles,
	 * legend, tooltips and urls are not drawn by this stand-in.
	 */
	public static AFreeChart createXYLineChart(String title, String xAxisLabel, String yAxisLabel, XYDataset dataset,
			PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		XYPlot plot = new XYPlot(dataset, new NumberAxis(), new NumberAxis(), new XYLineAndShapeRenderer(), orientation);
		return new AFreeChart(plot);
	}
}
