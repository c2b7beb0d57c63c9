/*
 * A StringListAdapter over a names array whose closed view always shows one stored value instead
 * of the name at the selected position. The drop-down is inherited unchanged and still lists every
 * name. setValue and getValue hold that shown text.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextValueAdapter extends StringListAdapter {

    String value = "";

    public TextValueAdapter(Context context, String[] names) {
        super(context, names);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


    @Override
    public View getView(int position, View cellTemplate, ViewGroup parent) {
        View row = null;
        // items stays null because only the array constructor is used, so the names bound check
        // decides when a null row is returned.
        if (items != null && position >= items.size()) {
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
            // The position is ignored here, so every closed row shows the stored value, whichever
            // name is selected.
            textView.setText(value);
        }
        return row;
    }
}
