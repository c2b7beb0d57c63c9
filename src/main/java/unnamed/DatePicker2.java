package unnamed;

import android.content.Context;
import android.widget.DatePicker;

/** The app's date picker; its listener is told the picked day (month counted from 0). */
public class DatePicker2 extends DatePicker {

	public interface OnDateSetListener {
		void onDateSet(DatePicker2 picker, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker2(Context context) {
		super(context);
	}
}
