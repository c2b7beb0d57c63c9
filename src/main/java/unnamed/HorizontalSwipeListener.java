package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Claims flings that are more horizontal than vertical, in either direction.
 */
public class HorizontalSwipeListener extends GestureDetector.SimpleOnGestureListener {

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return Math.abs(velocityX) > Math.abs(velocityY);
	}

}
