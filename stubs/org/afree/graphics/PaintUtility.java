package org.afree.graphics;

import android.graphics.Paint;
import android.graphics.PathEffect;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. */
public class PaintUtility {

	/** A line paint: the given Paint flags, colour of the paint type, stroke width and effect. */
	public static Paint createPaint(int flags, PaintType type, float stroke, PathEffect effect) {
		Paint p = new Paint(flags);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(type != null ? type.getColor() : 0xFF000000);
		p.setStrokeWidth(stroke);
		p.setPathEffect(effect);
		return p;
	}
}
