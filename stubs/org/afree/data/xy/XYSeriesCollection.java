package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. The series of a chart, numbered in the order they were added. */
public class XYSeriesCollection implements XYDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public XYSeries getSeries(int index) {
		return series.get(index);
	}

	@Override
	public int getSeriesCount() {
		return series.size();
	}

	@Override
	public int getItemCount(int s) {
		return series.get(s).getItemCount();
	}

	@Override
	public double getXValue(int s, int item) {
		return series.get(s).getX(item);
	}

	@Override
	public double getYValue(int s, int item) {
		return series.get(s).getY(item);
	}
}
