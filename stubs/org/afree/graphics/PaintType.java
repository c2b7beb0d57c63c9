package org.afree.graphics;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. How an area or line is painted. */
public abstract class PaintType {

	/** The colour to paint with (ARGB). */
	public abstract int getColor();
}
