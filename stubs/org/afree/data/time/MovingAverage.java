package org.afree.data.time;

import org.afree.data.xy.XYDataset;
import org.afree.data.xy.XYSeries;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. */
public class MovingAverage {

	/**
	 * A new series that gives, at every x of the source series from its first x + skip on, the
	 * mean of the source's y values with x in (x - period, x]. NaN values are left out; where no
	 * value is left, no point is made.
	 */
	public static XYSeries createAverageSeries(XYDataset source, int series, String name, double period, double skip) {
		XYSeries result = new XYSeries(name);
		int n = source.getItemCount(series);
		if (n == 0) {
			return result;
		}
		double first = source.getXValue(series, 0);
		for (int i = 0; i < n; i++) {
			double x = source.getXValue(series, i);
			if (x < first + skip) {
				continue;
			}
			double sum = 0;
			int count = 0;
			for (int j = i; j >= 0; j--) {
				double xj = source.getXValue(series, j);
				if (xj <= x - period) {
					break;
				}
				double yj = source.getYValue(series, j);
				if (!Double.isNaN(yj)) {
					sum += yj;
					count++;
				}
			}
			if (count > 0) {
				result.add(x, sum / count);
			}
		}
		return result;
	}
}
