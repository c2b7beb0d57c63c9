package org.afree.chart.plot;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. VERTICAL: x runs to the right and y upwards; HORIZONTAL swaps them. */
public enum PlotOrientation {
	HORIZONTAL, VERTICAL
}
