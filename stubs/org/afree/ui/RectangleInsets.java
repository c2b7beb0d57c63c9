package org.afree.ui;

import org.afree.graphics.geom.RectShape;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. Space kept free on the four sides of an area. */
public class RectangleInsets {

	private final double top, left, bottom, right;

	public RectangleInsets(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public RectShape shrink(RectShape area) {
		return new RectShape(area.getMinX() + left, area.getMinY() + top,
				Math.max(0, area.getWidth() - left - right), Math.max(0, area.getHeight() - top - bottom));
	}
}
