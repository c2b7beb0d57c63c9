package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. An axis-parallel rectangle. */
public class RectShape extends Shape {

	private final double x, y, width, height;

	public RectShape(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getMinX() { return x; }
	public double getMinY() { return y; }
	public double getMaxX() { return x + width; }
	public double getMaxY() { return y + height; }
	public double getWidth() { return width; }
	public double getHeight() { return height; }

	@Override
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawRect((float) x, (float) y, (float) (x + width), (float) (y + height), paint);
	}
}
