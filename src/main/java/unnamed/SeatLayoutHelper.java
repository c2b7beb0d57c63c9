package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import de.galralor.androclass.view.SeatLayout;

/** 
 * Seat layout helper, to reduce complexity of the seat counter UI Activity class.
 */
public class SeatLayoutHelper {

	/**
	 * Clears the text fields of a seat and hides its photo.
	 */
	public static void clearSeat( Activity activity, SeatLayout seat, int i) {
		// Each view is looked up by id and may be absent from a given seat layout, so every use
		// below is null-checked.
		TextView seatLayoutCodeTextView = (TextView)seat.findViewById( R.id.code);
		TextView seatLayoutTitleTextView = (TextView)seat.findViewById( R.id.title);
		TextView seatLayoutTextView = (TextView)seat.findViewById( R.id.description);
		// reset the colour
		if( seatLayoutTitleTextView != null) 
			seatLayoutTitleTextView.setTextColor( Color.BLACK);
		if( seatLayoutTextView != null) 
			seatLayoutTextView.setTextColor( Color.BLACK);
		// clear the fields
		if( seatLayoutTitleTextView != null) 
			seatLayoutTitleTextView.setText( " ");
		if( seatLayoutTextView != null) 
			seatLayoutTextView.setText( " ");
		if( seatLayoutCodeTextView != null) 
			seatLayoutCodeTextView.setText( " ");
		// The placeholder image is set before hiding. INVISIBLE keeps the photo's space in the
		// layout, unlike GONE.
		ImageView photoImageView = (ImageView)seat.findViewById( R.id.photo);
		if( photoImageView != null) 
			photoImageView.setImageResource( R.drawable.ic_btn_farimage);
		if( photoImageView != null) 
			photoImageView.setVisibility( ImageView.INVISIBLE);		
	}

}
