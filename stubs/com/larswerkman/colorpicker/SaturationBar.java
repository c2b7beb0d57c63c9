package com.larswerkman.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the SaturationBar of the com.larswerkman.colorpicker library (not served): a bar
 * from grey to the full colour that sets the ColorPicker's saturation.
 */
public class SaturationBar extends ColorBar {

	public SaturationBar(Context context) {
		super(context);
	}

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int colorAt(float[] hsv, float f) {
		return android.graphics.Color.HSVToColor(new float[] { hsv[0], f, hsv[2] });
	}

	@Override
	float position(float[] hsv) {
		return hsv[1];
	}

	@Override
	void picked(float f) {
		picker.setSaturation(f);
	}
}
