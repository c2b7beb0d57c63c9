package org.afree.chart.axis;

import org.afree.data.Range;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. An axis mapping values onto a side of the data area. */
public abstract class ValueAxis {

	private Range range = new Range(0, 1);
	private boolean autoRange = true;
	private boolean inverted = false;
	private boolean tickLabelsVisible = true;
	private Font tickLabelFont = new Font("SansSerif", 0, 10);

	public Range getRange() {
		return range;
	}

	/** A fixed range; the axis no longer fits itself to the data. */
	public void setRange(Range range) {
		this.range = range;
		this.autoRange = false;
	}

	/** The range the plot found for the data, used while auto range is on. */
	public void setAutoRangeFrom(Range dataRange) {
		if (autoRange && dataRange != null) {
			range = dataRange;
		}
	}

	public boolean isAutoRange() {
		return autoRange;
	}

	public void setAutoRange(boolean autoRange) {
		this.autoRange = autoRange;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public void setTickLabelsVisible(boolean visible) {
		this.tickLabelsVisible = visible;
	}

	public Font getTickLabelFont() {
		return tickLabelFont;
	}

	public void setTickLabelFont(Font font) {
		this.tickLabelFont = font;
	}

	/**
	 * The screen coordinate of a value: along x for an axis at the top or bottom (growing to the
	 * right), along y for one at the left or right (growing upwards); inverted turns it round.
	 */
	public double valueToJava2D(double value, RectShape area, RectangleEdge edge) {
		double length = range.getLength();
		double f = length == 0 ? 0.5 : (value - range.getLowerBound()) / length;
		if (inverted) {
			f = 1 - f;
		}
		if (edge.isHorizontal()) {
			return area.getMinX() + f * area.getWidth();
		}
		return area.getMaxY() - f * area.getHeight();
	}
}
