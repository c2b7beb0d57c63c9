package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. Something that draws itself. */
public abstract class Shape {

	public abstract void draw(Canvas canvas, Paint paint);
}
