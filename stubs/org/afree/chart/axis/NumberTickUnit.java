package org.afree.chart.axis;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. The distance between two ticks. */
public class NumberTickUnit {

	private final double size;

	public NumberTickUnit(double size) {
		this.size = size;
	}

	public double getSize() {
		return size;
	}
}
