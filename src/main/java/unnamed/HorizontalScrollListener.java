/*
 * Treats a scroll as handled only when distanceX exceeds 15 and outweighs distanceY; 20 and 5
 * gives true, -20 gives false.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return distanceX > 15F && Math.abs(distanceX) > Math.abs(distanceY);
	}
	
}
