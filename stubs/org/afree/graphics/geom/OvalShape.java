package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. A circle around a point (the item marks of a line chart). */
public class OvalShape extends Shape {

	private final float cx, cy, radius;
	private final boolean filled;

	public OvalShape(float cx, float cy, float radius, boolean filled) {
		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
		this.filled = filled;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		Paint p = new Paint(paint);
		p.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radius, p);
	}
}
