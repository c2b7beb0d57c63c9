package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. A straight line between two points. */
public class LineShape extends Shape {

	private double x1, y1, x2, y2;

	public void setLine(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/** True when some part of the line lies in the rectangle (tested along the line). */
	public boolean intersects(RectShape r) {
		int steps = 64;
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			double x = x1 + (x2 - x1) * t;
			double y = y1 + (y2 - y1) * t;
			if (x >= r.getMinX() && x <= r.getMaxX() && y >= r.getMinY() && y <= r.getMaxY()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, paint);
	}
}
