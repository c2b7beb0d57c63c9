package com.larswerkman.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ValueBar of the com.larswerkman.colorpicker library (not served): a bar from
 * black to the full colour that sets the ColorPicker's value (brightness).
 */
public class ValueBar extends ColorBar {

	public ValueBar(Context context) {
		super(context);
	}

	public ValueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int colorAt(float[] hsv, float f) {
		return android.graphics.Color.HSVToColor(new float[] { hsv[0], hsv[1], f });
	}

	@Override
	float position(float[] hsv) {
		return hsv[2];
	}

	@Override
	void picked(float f) {
		picker.setValue(f);
	}
}
