/*
 * Shows each item's own text in a spinner, both in the closed field and in each row of the
 * drop-down list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter listing named rows (dated groups, calendars' classes, entry types) by their text.
 */
public class CalendarListAdapter<T extends NamedItem> extends ArrayAdapter<T> {

	public CalendarListAdapter(Context context, List<T> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		// The closed field and the open list use separate platform layouts, so the drop-down one
		// must be set here as well.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// ArrayAdapter would show the item's toString, so the text is overwritten with getText.
		view.setText(getItem(position).getText());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getText());
		return view;
	}
}
