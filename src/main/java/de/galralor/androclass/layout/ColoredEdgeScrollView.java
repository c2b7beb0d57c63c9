/*
 * A ScrollView that reports a fixed dark gray, 0x30 in each channel, as its solid color, which
 * Android uses when drawing the fading edges.
 */
package de.galralor.androclass.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ColoredEdgeScrollView extends ScrollView {
	public ColoredEdgeScrollView(Context context) {
		super(context);
	}

	public ColoredEdgeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getSolidColor() {
		return Color.rgb(0x30, 0x30, 0x30);
	}
}
