/*
 * An ArrayAdapter whose collapsed and drop-down rows both show a ScheduleItem's text in a label
 * and its getDepth() value as the background colour of a swatch view. Both view methods inflate a
 * row only when no recycled view is passed, then share bindItemView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list must hold ScheduleItem objects, because bindItemView casts each element. The miniday
 * layout given to super is not used by the two view overrides, which inflate their own layouts.
 */
public class CalendarListAdapter2 extends ArrayAdapter {

	List items = null;
	Context context = null;
	View.OnClickListener clickListener = null;

	int selectedIndex = -1;
	/**
	 * Both layouts point at the same resource, so collapsed and drop-down rows look alike unless
	 * one of these fields is changed.
	 */
	int itemLayout = R.layout.spinner_dropdown_item;
    int dropDownLayout = R.layout.spinner_dropdown_item;

	public CalendarListAdapter2(Context context, List items) {
		super(context, R.layout.miniday, items);

		this.items = items;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the end of the list yields a null view instead of an exception from
		// items.get.
		if (items != null && position >= items.size()) {
			convertView = null;
		} else {
			if (convertView == null) {
				convertView = UiUtils.inflateLayout(context, itemLayout);
			}

			bindItemView(position, convertView);
		}

		return convertView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (items != null && position >= items.size()) {
            convertView = null;
        } else {
            if (convertView == null) {
                convertView = UiUtils.inflateLayout(context, dropDownLayout);
            }

            bindItemView(position, convertView);
        }

        return convertView;
    }

	private void bindItemView(int position, View view) {

		// Expects the row layout to contain list_label and list_color views, since their
		// findViewById results are used without a null check.
		final ScheduleItem item = (ScheduleItem) items.get(position);

		TextView t = (TextView) view.findViewById(R.id.list_label);
		t.setText(item.getText());
		view.findViewById(R.id.list_color).setBackgroundColor(item.getDepth());
	}

}
