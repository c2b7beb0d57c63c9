package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. A cubic Bezier curve from (x0, y0) through control points 1 and 2 to (x3, y3). */
public class CubicCurveShape extends Shape {

	private final float x0, y0, cx1, cy1, cx2, cy2, x3, y3;

	public CubicCurveShape(float x0, float y0, float cx1, float cy1, float cx2, float cy2, float x3, float y3) {
		this.x0 = x0;
		this.y0 = y0;
		this.cx1 = cx1;
		this.cy1 = cy1;
		this.cx2 = cx2;
		this.cy2 = cy2;
		this.x3 = x3;
		this.y3 = y3;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		Path path = new Path();
		path.moveTo(x0, y0);
		path.cubicTo(cx1, cy1, cx2, cy2, x3, y3);
		canvas.drawPath(path, paint);
	}
}
