package de.galralor.androclass.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Holds the agenda and the calendar grids as its children and shows one of them at a time.
 */
public class CalendarAnimator extends ViewAnimator {

	private long dateMillis;

	public CalendarAnimator(Context context) {
		super(context);
	}

	public CalendarAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The day the views were opened on. */
	public void setDateMillis(long dateMillis) {
		this.dateMillis = dateMillis;
	}

	public long getDateMillis() {
		return dateMillis;
	}
}
