package de.galralor.androclass.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that pans its child in both directions and zooms it with two fingers. While a child
 * moves itself (setMoveChild(true)), touches go to the child and the frame does not pan.
 */
public class XYScrollView extends FrameLayout {
	private ScaleGestureDetector scaleDetector;
	private float scaleFactor = 1.0f;
	private boolean moveChild = false;
	private float lastX;
	private float lastY;

	public XYScrollView(Context context) {
		super(context);
		init(context);
	}

	public XYScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom stays between 0.3 and 3.
				scaleFactor = Math.max(0.3f, Math.min(scaleFactor * detector.getScaleFactor(), 3.0f));
				View child = getChildAt(0);
				if (child != null) {
					child.setPivotX(0);
					child.setPivotY(0);
					child.setScaleX(scaleFactor);
					child.setScaleY(scaleFactor);
				}
				return true;
			}
		});
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setMoveChild(boolean moveChild) {
		this.moveChild = moveChild;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (moveChild) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		}
		// Two fingers or a move of more than 10 px is taken over for panning and zooming.
		return ev.getPointerCount() > 1 || (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - lastX) + Math.abs(ev.getY() - lastY) > 10);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		View child = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (child != null && !moveChild && !scaleDetector.isInProgress()) {
				child.setTranslationX(child.getTranslationX() + ev.getX() - lastX);
				child.setTranslationY(child.getTranslationY() + ev.getY() - lastY);
			}
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		default:
			break;
		}
		return true;
	}
}
