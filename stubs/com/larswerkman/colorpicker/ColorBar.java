package com.larswerkman.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Part of the com.larswerkman.colorpicker stand-in (the library is not served): the common part
 * of SaturationBar and ValueBar, a horizontal bar whose touched position (0 at the left, 1 at
 * the right) is handed to the picker.
 */
abstract class ColorBar extends View {

	ColorPicker picker;
	private final float[] hsv = { 0f, 1f, 1f };
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);

	ColorBar(Context context) {
		super(context);
	}

	ColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	abstract int colorAt(float[] hsv, float f);

	abstract float position(float[] hsv);

	abstract void picked(float f);

	void setColorPicker(ColorPicker p) {
		picker = p;
	}

	void show(float[] current) {
		System.arraycopy(current, 0, hsv, 0, 3);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (200 * d), widthMeasureSpec), resolveSize((int) (24 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		bar.setShader(new LinearGradient(0, 0, w, 0, colorAt(hsv, 0f), colorAt(hsv, 1f), Shader.TileMode.CLAMP));
		canvas.drawRect(0, h / 4, w, h * 3 / 4, bar);
		knob.setColor(colorAt(hsv, position(hsv)));
		canvas.drawCircle(position(hsv) * w, h / 2, h / 2, knob);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (picker != null && getWidth() > 0
				&& (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
			picked(Math.max(0f, Math.min(1f, event.getX() / getWidth())));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
