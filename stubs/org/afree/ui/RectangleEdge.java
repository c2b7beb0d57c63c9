package org.afree.ui;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. The side of the data area an axis lies on. */
public enum RectangleEdge {
	TOP, BOTTOM, LEFT, RIGHT;

	public boolean isHorizontal() {
		return this == TOP || this == BOTTOM;
	}
}
