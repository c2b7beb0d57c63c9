package unnamed;

import java.util.Date;
import java.util.GregorianCalendar;

import android.view.View;
import android.widget.TextView;

/**
 * Puts a date picked in the date picker into its field: the text in the date format, the date
 * as the field's tag; shows the clear view and runs the change action, if any.
 */
public class DateSetHandler implements DatePicker2.OnDateSetListener {

	private final TextView field;
	private final Runnable onChanged;
	private final int dateFormat;
	private final View clearView;

	public DateSetHandler(TextView field, Runnable onChanged, View clearView) {
		this(field, onChanged, -1, clearView);
	}

	/** dateFormat -1 uses the DATEFORMAT setting (see DateUtils2.showDateWithFormat). */
	public DateSetHandler(TextView field, Runnable onChanged, int dateFormat, View clearView) {
		this.field = field;
		this.onChanged = onChanged;
		this.dateFormat = dateFormat;
		this.clearView = clearView;
	}

	@Override
	public void onDateSet(DatePicker2 picker, int year, int monthOfYear, int dayOfMonth) {
		Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0, 0).getTime();
		DateUtils2.showDateWithFormat(date, field, clearView, dateFormat, false);
		if (onChanged != null) {
			onChanged.run();
		}
	}
}
