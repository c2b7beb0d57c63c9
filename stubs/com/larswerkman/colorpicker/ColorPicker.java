package com.larswerkman.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the ColorPicker view of the com.larswerkman.colorpicker library (a modified copy
 * in the original app; not served). Written from this app's callers: a hue ring whose colour is
 * set by setColor, by touching the ring, by the attached SaturationBar and ValueBar and by the
 * three RGB EditTexts given to a(...); getColor returns it.
 */
public class ColorPicker extends View {

	private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private final float[] hsv = { 0f, 1f, 1f };
	private int color = Color.RED;
	private SaturationBar saturationBar;
	private ValueBar valueBar;
	private EditText red, green, blue;
	private boolean updatingTexts = false;
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPicker(Context context) {
		super(context);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		return color;
	}

	/** Sets the colour; the bars and the RGB fields follow. */
	public void setColor(int newColor) {
		Color.colorToHSV(newColor, hsv);
		apply(newColor);
	}

	/** Binds the red, green and blue fields (0 to 255) to the colour, both ways. */
	public void a(EditText redText, EditText greenText, EditText blueText) {
		red = redText;
		green = greenText;
		blue = blueText;
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!updatingTexts) {
					fromTexts();
				}
			}
		};
		for (EditText t : new EditText[] { red, green, blue }) {
			if (t != null) {
				t.addTextChangedListener(watcher);
			}
		}
		showTexts();
	}

	public void addSaturationBar(SaturationBar bar) {
		saturationBar = bar;
		if (bar != null) {
			bar.setColorPicker(this);
			bar.show(hsv);
		}
	}

	public void addValueBar(ValueBar bar) {
		valueBar = bar;
		if (bar != null) {
			bar.setColorPicker(this);
			bar.show(hsv);
		}
	}

	void setSaturation(float s) {
		hsv[1] = clamp(s);
		apply(Color.HSVToColor(hsv));
	}

	void setValue(float v) {
		hsv[2] = clamp(v);
		apply(Color.HSVToColor(hsv));
	}

	private void apply(int newColor) {
		color = newColor;
		if (saturationBar != null) {
			saturationBar.show(hsv);
		}
		if (valueBar != null) {
			valueBar.show(hsv);
		}
		showTexts();
		invalidate();
	}

	private void showTexts() {
		if (red == null || green == null || blue == null) {
			return;
		}
		updatingTexts = true;
		red.setText(String.valueOf(Color.red(color)));
		green.setText(String.valueOf(Color.green(color)));
		blue.setText(String.valueOf(Color.blue(color)));
		updatingTexts = false;
	}

	/** Takes the colour from the fields when all three hold numbers from 0 to 255. */
	private void fromTexts() {
		try {
			int r = Integer.parseInt(red.getText().toString().trim());
			int g = Integer.parseInt(green.getText().toString().trim());
			int b = Integer.parseInt(blue.getText().toString().trim());
			if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
				return;
			}
			int c = Color.rgb(r, g, b);
			Color.colorToHSV(c, hsv);
			color = c;
			if (saturationBar != null) {
				saturationBar.show(hsv);
			}
			if (valueBar != null) {
				valueBar.show(hsv);
			}
			invalidate();
		} catch (NumberFormatException e) {
			// incomplete input: the colour stays
		}
	}

	private static float clamp(float f) {
		return Math.max(0f, Math.min(1f, f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		float w = r / 5;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(w);
		ring.setShader(new SweepGradient(cx, cy, HUES, null));
		canvas.drawCircle(cx, cy, r - w / 2, ring);
		center.setColor(color);
		canvas.drawCircle(cx, cy, r - w * 2, center);
	}

	/** A touch on the ring picks the hue at that angle. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
			// the ring's hues run counter-clockwise on screen from red at 3 o'clock
			double angle = Math.toDegrees(Math.atan2(-dy, dx));
			hsv[0] = (float) ((angle + 360) % 360);
			apply(Color.HSVToColor(hsv));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
