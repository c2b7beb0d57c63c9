/*
 * Shows the stored daily time ranges as editable rows, each with a name field, a from time, a to
 * time and a delete button, and a plus button appends an empty row. Each row view and its name
 * field carry the row's DailyRange as their tag, and each time view carries its TimeOfDay as its
 * tag. Tapping a time opens TimePickerFragment, which changes that tag and text and then posts a
 * runnable that adjusts the other end of the range. Saving instance state calls onFinishing, which
 * writes every named row back through CalendarTables. Restoring state calls confirmSave, which
 * rebuilds the rows from the database.
 */
package de.galralor.androclass_d.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.view.InputField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.CalendarTables;
import unnamed.DailyRange;
import unnamed.DateUtils2;
import unnamed.ScheduleCursorReader;
import unnamed.StorageUtil;
import unnamed.TimeOfDay;
import unnamed.UiUtils;

public class TB extends DialogActivity  implements View.OnTouchListener{

	/**
	 * Only onTouch uses this, handing it each touch event.
	 */
	protected GestureDetector gestureDetector;
	private View lastTouchedView=null;
	private boolean handled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception during setup writes the stack trace, prefixed by a GMT timestamp line, to
		// the plain log and then calls onBeforeBack.
		try {
			super.onCreate(savedInstanceState);

			layoutId = R.layout.a_tb;

			setContentView(R.layout.fr_blank_a);
			
			setTitleResource(2131165404);
			secondaryView = this.findViewById(R.id.list_holder);
			
			((ImageView)findViewById(R.id.b_plus)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ViewGroup holder=(ViewGroup)findViewById(R.id.holder);
					// The new range goes through bindTimeFields, which uses its from date to
					// choose between an 08:00 start with an empty end and the stored times.
					DailyRange tb = new DailyRange();
					
					UiUtils.prepareLayout(TB.this,R.layout.tb_entry);
					View tb_entry = UiUtils.inflate(TB.this, R.layout.a_ts_row);
					// onFinishing later reads the range from the name field's tag, not from the
					// row's tag.
					tb_entry.setTag(tb);
					tb_entry.setVisibility(View.VISIBLE);
					
					InputField input = (InputField)tb_entry.findViewById(R.id.input);
					input.setText(tb.getText());
					input.setTag(tb);

					bindTimeFields(tb_entry, tb);
					bindDeleteButton(holder, tb_entry, tb);

					holder.addView(tb_entry);
				}
			});

			
			allowResult=true;

			// Fills the holder from the database; the plus button only appends rows after these.
			confirmSave();
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			allowBackPress=false;
			
			clearOneShotDelayed(500);

		} catch (Exception e) {
			String stacktrace = Log.getStackTraceString(e);

			StorageUtil.logPlain(new Date().toGMTString()+", TB");
			StorageUtil.logPlain("TB, " +stacktrace);
			onBeforeBack();
		}

	}
	
	protected void bindDeleteButton(final ViewGroup holder, final View tb_entry, final DailyRange tb) {
		ImageView deleteView=(ImageView) tb_entry.findViewById(R.id.b_delete);
		// The click handler reads the range back from this tag instead of capturing the parameter.
		deleteView.setTag(tb);
		
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DailyRange tb=(DailyRange) v.getTag();
				// The row is deleted from the database at once, not at the next save, and removing
				// the view keeps onFinishing from writing it again.
				CalendarTables.deleteTimeBlock(helper.database, tb.getId());
				holder.removeView(tb_entry);
			}
		});
	}


	public static class TimePickerFragment extends DialogFragment
			implements TimePickerDialog.OnTimeSetListener {

		/**
		 * The TimeOfDay in this view's tag is changed in place, so the row keeps the same object
		 * that onFinishing reads.
		 */
		TextView targetView;
		Runnable afterSet = null;

		/**
		 * Starting at construction time means a callback soon after creation is dropped too:
		 * created at 1000 ms, a call at 1200 ms fails 1000+300<=1200 and is ignored.
		 */
		long lastSetTime=System. currentTimeMillis();

		public TimePickerFragment() {
		}

		public TimePickerFragment(TextView targetView, Runnable afterSet) {
			this.targetView = targetView;
			this.afterSet = afterSet;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A picker that a rotation rebuilds through the empty constructor has no text view
			// to set, so it shows no dialog.
			if (targetView == null) {
				setShowsDialog(false);
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Without a tag, the dialog opens at 00:00.
			int hour=0,min=0;

			if (targetView.getTag()!=null) {
				TimeOfDay current=(TimeOfDay) targetView.getTag();
				hour = current.getHour();
				min = current.getMinute();
			}

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, min,
					DateFormat.is24HourFormat(getActivity()));
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// ignore repeated callbacks within 300 ms
			if (lastSetTime+300<=System.currentTimeMillis()) {
				lastSetTime=System.currentTimeMillis();

				if (targetView.getTag()!=null) {
					TimeOfDay current=(TimeOfDay) targetView.getTag();
					current.setHour(hourOfDay);
					current.setMinute(minute);
				}
				else {
					TimeOfDay td = new TimeOfDay(hourOfDay, minute, 0);
					targetView.setTag(td);
				}
				// The calendar on today's date serves only to format the shown text; the stored
				// value is the TimeOfDay.
				final Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(new Date());
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);


				targetView.setText(formatTime(calendar.getTime()));
				if(afterSet!=null){
					// Posting runs the follow-up after the current callback returns, on the view's
					// UI thread.
					targetView.post(afterSet);
				}
				
			}
		}

		protected String formatTime(final Date time) {
			return DateUtils2.formatTime(time);
		}

	}
	
	
	
	
public void showTimePicker(View view, final TextView targetView, final Runnable afterSet) {

    DialogFragment newFragment = new TimePickerFragment(targetView, afterSet);
    newFragment.show(getFragmentManager(), "timePicker");

}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// Every state save writes the rows to the database.
	onFinishing();
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// The rows are rebuilt from the database, which onFinishing updated when the state was saved.
	confirmSave();
}



public void confirmSave() {
	ViewGroup holder=(ViewGroup) findViewById(R.id.holder);
	// Existing rows are dropped, so any edit not yet written by onFinishing is lost here.
	holder.removeAllViews();


	for (DailyRange tb: ScheduleCursorReader.querySlots(helper,null)) {
		View tb_entry = UiUtils.inflate(this, R.layout.a_ts_row);
		tb_entry.setTag(tb);
		tb_entry.setVisibility(View.VISIBLE);

		InputField input = (InputField)tb_entry.findViewById(R.id.input);
		input.setText(tb.getText());
		input.setTag(tb);

		bindTimeFields(tb_entry, tb);
		bindDeleteButton(holder, tb_entry, tb);


		holder.addView(tb_entry);
	}
}

protected void bindTimeFields(View ts_entry, DailyRange tb) {
	final TextView fromView=(TextView) ts_entry.findViewById(R.id.t_from);
	final TextView toView=(TextView)ts_entry.findViewById(R.id.t_to);
	
	// After the from time is picked, the to time is set equal to it if it was unset or lies
	// earlier: from 10:00 and to 09:30 become 10:00 and 10:00.
	final Runnable runnableFrom=new Runnable() {
		@Override
		public void run() {
			TimeOfDay from = (TimeOfDay) fromView.getTag();
			TimeOfDay to = (TimeOfDay) toView.getTag();

			if (from != null && to==null
					|| from.isAfter(to)) {

				toView.setText(fromView.getText());
				if (to==null) {
					// A separate TimeOfDay is made so that picking one end later does not also
					// change the other end's object.
					toView.setTag(new TimeOfDay(from));
				}
				else {
					to.copyFrom(from);
				}
			}
		}
			};
	fromView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showTimePicker(v, fromView, runnableFrom);
		}
	});

	// This mirrors runnableFrom: after the to time is picked, an unset or later from time is set
	// equal to it.
	final Runnable runnableTo=new Runnable() {
		@Override
		public void run() {
			TimeOfDay from = (TimeOfDay) fromView.getTag();
			TimeOfDay to = (TimeOfDay) toView.getTag();

			if (to != null && from==null
					|| from.isAfter(to)) {

				fromView.setText(toView.getText());
				if (from==null) {
					fromView.setTag(new TimeOfDay(to));
				}
				else {
					from.copyFrom(to);
				}
			}
		}
			};
	toView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showTimePicker(v, toView, runnableTo);
		}
	});

	
	
	// A far-future from date is treated as no time set yet, so the row shows 08:00 and an empty
	// end.
	if(DateUtils2.isFarFuture(tb.getFrom())){
		TimeOfDay from = new TimeOfDay(8,0,0);
		fromView.setTag(from);
		fromView.setText(from.format());
		toView.setTag(null);
		toView.setText("");
	}
	else{
		TimeOfDay from = new TimeOfDay(tb.getFrom());
		TimeOfDay to = new TimeOfDay(tb.getTo());



		fromView.setTag(from);
		fromView.setText(from.format());

		toView.setTag(to);
		toView.setText(to.format());
	}
}


public boolean onCreateOptionsMenu(Menu menu) {  

	super.onCreateOptionsMenu(menu);

	menu.removeItem(3);
	
    return true;  
}

@Override
public boolean onTouch(View v, MotionEvent event) {
	
	// The view is remembered before the gesture detector decides whether the event is consumed.
	lastTouchedView=v;
	return gestureDetector.onTouchEvent(event);
}

@Override
public void onFinishing() {
	Calendar cal=Calendar.getInstance();
	
	ViewGroup holder=(ViewGroup) findViewById(R.id.holder);
	int l=holder.getChildCount();
	View v;
	TextView input;
	DailyRange tb;
	TextView fromView,toView;
	TimeOfDay from,to;

	for (int i=0;i<l;i++) {
		v=holder.getChildAt(i);
		input=((TextView)v.findViewById(R.id.input));
		String name = (input).getText().toString();

		// Rows with an empty name are neither stored nor deleted.
		if (name.length()>0) {
			tb = (DailyRange) input.getTag();
			tb.setText(name);

			fromView=((TextView)v.findViewById(R.id.t_from));
			toView=	((TextView)v.findViewById(R.id.t_to));
			
			from=(TimeOfDay) fromView.getTag();
			to=(TimeOfDay) toView.getTag();

			// An unset end counts as 00:00.
			if (from==null) from = new TimeOfDay(0, 0, 0);
			if (to==null) to = new TimeOfDay(0, 0, 0);

			
			// Times are anchored on today's date, and only hour and minute are set, so seconds and
			// milliseconds come from now: at 14:05:37, a from time of 08:00 becomes 08:00:37
			// today.
			cal.setTime(new Date());
			
			
			cal.set(Calendar.HOUR_OF_DAY, from.getHour());
			cal.set(Calendar.MINUTE, from.getMinute());
			tb.setFrom(cal.getTime());

			// The same calendar is reused, so both ends fall on the same date.
			cal.set(Calendar.HOUR_OF_DAY, to.getHour());
			cal.set(Calendar.MINUTE, to.getMinute());
			tb.setTo(cal.getTime());

			// The new id is kept, so a second save updates the row instead of inserting it again.
			tb.setId(CalendarTables.insertTimeBlock(helper.database, tb));
		}
	}
}




@Override
protected void onDestroy() {
	super.onDestroy();
	// The database helper is closed when the activity is destroyed.
	helper.close();
}


@Override
protected void onResume() {
	super.onResume();

    // The title bar and the list holder are passed together with returnedFromActivity.
    ArrayList<View> vs=new ArrayList<View>(Arrays.asList(titleBar,secondaryView));

    showPasswordPrompt(returnedFromActivity,vs);
    
}

}
