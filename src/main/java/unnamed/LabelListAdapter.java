/*
 * Adapts a list of Price objects to a spinner. The closed and drop-down views differ only in the
 * layout they inflate, and both show the element's text through bindRow. A position past the end
 * of the list produces a null row in either view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LabelListAdapter extends ArrayAdapter {

    List items = null;
    Context context = null;

    View.OnClickListener clickListener = null;

    int selection = -1;

    int layoutId = R.layout.label_spinner_item;
    int dropDownLayoutId = R.layout.label_spinner_item_drop_down;

    public LabelListAdapter(Context context, List items) {
        super(context,
                R.layout.label_spinner_item,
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
        // A position at or past the end yields a null row instead of calling bindRow. When items
        // is null the check is skipped and binding goes ahead.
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
            bindRow(position, row);

        }
        return row;
    }

    private void bindRow(int position, View row) {
        // Every element must be a Price. Any other type fails this cast with a ClassCastException.
        // The inflated layout must contain txt_spinner.
        Price tag = (Price) items.get(position);
        TextView txtSpinner = (TextView) row.findViewById(R.id.txt_spinner);
        txtSpinner.setText(tag.getText());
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

            // The drop-down binds the same way as the closed view, so both show identical text for
            // a position.
            bindRow(position, row);

        }
        return row;
    }
}
