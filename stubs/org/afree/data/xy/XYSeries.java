package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use.
 * One named series of (x, y) points, kept sorted by x when autoSort is on; without
 * allowDuplicates a point with an x already present replaces that point's y.
 */
public class XYSeries {

	private final String key;
	private final boolean autoSort;
	private final boolean allowDuplicates;
	private final List<double[]> items = new ArrayList<double[]>();

	public XYSeries(String key) {
		this(key, true, true);
	}

	public XYSeries(String key, boolean autoSort, boolean allowDuplicates) {
		this.key = key;
		this.autoSort = autoSort;
		this.allowDuplicates = allowDuplicates;
	}

	public String getKey() {
		return key;
	}

	public void add(double x, double y) {
		if (!allowDuplicates) {
			for (double[] p : items) {
				if (p[0] == x) {
					p[1] = y;
					return;
				}
			}
		}
		int at = items.size();
		if (autoSort) {
			while (at > 0 && items.get(at - 1)[0] > x) {
				at--;
			}
		}
		items.add(at, new double[] { x, y });
	}

	public int getItemCount() {
		return items.size();
	}

	public double getX(int item) {
		return items.get(item)[0];
	}

	public double getY(int item) {
		return items.get(item)[1];
	}
}
