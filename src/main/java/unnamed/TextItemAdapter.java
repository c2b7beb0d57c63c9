/*
 * Adapts a list whose elements are NamedItem to a spinner. The closed view inflates layoutId and
 * the drop-down view inflates dropDownLayoutId. Both show the element's getText in the txt_spinner
 * view. A position past the end of the list gives a null row instead of an exception. A recycled
 * view is reused as is and is only rebound.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter {

    List items = null;
    Context context = null;

    View.OnClickListener clickListener = null;

    int selection = -1;

    int layoutId = R.layout.spinner_item;
    int dropDownLayoutId = R.layout.text_item_drop_down;

    public TextItemAdapter(Context context, List items) {
        super(context,
                R.layout.spinner_item,
                items);
        this.items = items;
        this.context = context;
    }

    /*
    * (non-Javadoc)
    * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getView(int position, View cellTemplate, ViewGroup parent) {
        View row = null;
        // A position at or past the list size yields null. When items is null the check is skipped
        // and binding goes ahead.
        if (items != null && position >= items.size()
                ) {
            row = null;
        } else {
            if (cellTemplate == null) {
                // create the view
                row = UiUtils.inflate(context, layoutId);
            } else {
                row = cellTemplate;
            }

            // find the elements
            TextView textView = (TextView) row.findViewById(R.id.txt_spinner);
            // The cast requires every element to be a NamedItem. Any other element throws a
            // ClassCastException while the row is being bound.
            textView.setText(((NamedItem) items.get(position)).getText());

        }
        return row;
    }


    /*
    * (non-Javadoc)
    * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getDropDownView(int position, View cellTemplate, ViewGroup parent) {
        View row = null;
        if (items != null && position >= items.size()) {
            row = null;
        } else {
            if (cellTemplate == null) {
                // create the view
                row = UiUtils.inflate(context, dropDownLayoutId);
            } else {
                row = cellTemplate;
            }

            // find the elements
            TextView textView = (TextView) row.findViewById(R.id.txt_spinner);
            // The drop-down applies the same cast and text as getView, so a position shows the
            // same label in both views.
            textView.setText(((NamedItem) items.get(position)).getText());

        }
        return row;
    }
}
