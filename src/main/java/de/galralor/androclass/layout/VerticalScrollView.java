package de.galralor.androclass.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
	private GestureDetector gestureDetector;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Create a GestureDetector to handle onTouch messages
		gestureDetector = new GestureDetector(context, new ScrollGestureListener());
		// set the view's fading edge
		setFadingEdgeLength(0);
	}
	
	// Trigger the gesture detector when it handles the event
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only when the scroll view would and the gesture is mainly vertical, leaving
		// horizontal drags to the children.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}
	
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Vertical only if |dy| exceeds |dx| by more than 2 px, e.g. dy 5 and dx 3 does not
			// count.
			return Math.abs(distanceY) > Math.abs(distanceX) + 2.0f;
		}
	}
}
