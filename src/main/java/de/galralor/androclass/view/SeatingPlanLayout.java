package de.galralor.androclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The canvas of a seating plan: holds one SeatLayout per seat, placed by its margins. It sits
 * inside an XYScrollView, which pans and zooms it.
 */
public class SeatingPlanLayout extends RelativeLayout {

	public SeatingPlanLayout(Context context) {
		super(context);
	}

	public SeatingPlanLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeatingPlanLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
