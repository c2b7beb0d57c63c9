/*
 * Adapts either a List or a String array to a spinner, and the constructor decides which. The list
 * constructor sets items and the array constructor sets names, so only one source is used. The
 * closed and drop-down views inflate separately configurable layouts, and both must contain
 * txt_spinner. List elements appear through toString. A position past the end of the active source
 * yields a null row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StringListAdapter extends ArrayAdapter {

    List items = null;
    String[] names = null;
    Context context = null;

    View.OnClickListener clickListener = null;

    int selection = -1;

    /**
     * The setters only change which layout is inflated for new rows. A recycled row passed back in
     * keeps the layout it was inflated with.
     */
    int layoutId = R.layout.spinner_item;
    int dropDownLayoutId = R.layout.text_item_drop_down;

    public StringListAdapter(Context context, List items) {
        super(context,
                R.layout.spinner_item,
                items);
        this.items = items;
        this.context = context;
    }

    /**
     * This constructor leaves items null, which both view methods take as the signal to read from
     * names.
     */
    public StringListAdapter(Context context, String[] names) {
        super(context,
                R.layout.spinner_item,
                names
        );
        this.names = names;
        this.context = context;
    }

    /*
    * (non-Javadoc)
    * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getView(int position, View cellTemplate, ViewGroup parent) {
        View row = null;
        // The range check follows whichever source is set. For example, with three names, position
        // 3 returns null and position 2 is bound.
        if (items != null && position >= items.size()
        ) {
            row = null;
        } else if (names != null && position >= names.length) {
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
            // A null items means array mode, so the name is shown as is. In list mode the
            // element's toString is shown.
            if (items == null) {
                textView.setText(names[position]);
            } else {
                textView.setText(items.get(position).toString());
            }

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
        } else if (names != null && position >= names.length) {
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
            // The drop-down uses the same source selection as getView and differs only in the
            // layout it inflates.
            if (items == null) {
                textView.setText(names[position]);
            } else {
                textView.setText(items.get(position).toString());
            }

        }
        return row;
    }

    /**
     * @param layoutId the layoutId to set
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * @param dropDownLayoutId the dropDownLayoutId to set
     */
    public void setDropDownLayoutId(int dropDownLayoutId) {
        this.dropDownLayoutId = dropDownLayoutId;
    }

}
