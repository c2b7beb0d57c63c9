/*
 * Adapts a list of TextItem to a spinner, showing each item's text and an icon. The closed view
 * and the drop-down view inflate their own layouts and both bind through bindView. The
 * three-argument constructor replaces both layouts with a single one. The item's getPosition value
 * serves as the icon's background resource id, and -1 means no icon.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class IconTextAdapter extends ArrayAdapter {

    List<TextItem> items = null;
    Context context = null;

    View.OnClickListener clickListener = null;

    /**
     * These defaults apply to the two-argument constructor. The layout passed to super is not used
     * for inflation, because both view methods inflate layoutId or dropDownLayoutId themselves.
     */
    int layoutId = R.layout.spinner_item3;
    int dropDownLayoutId = R.layout.spinner_item3_drop;

    public IconTextAdapter(Context context, List<TextItem> items) {
        super(context,
                R.layout.spinner_item3,
                items);
        this.items = items;
        this.context = context;
    }

    public IconTextAdapter(Context context, List<TextItem> items, int layoutId) {
        super(context,
                R.layout.spinner_item3,
                items);
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        this.dropDownLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View cellTemplate, ViewGroup parent) {
        TextItem item = items.get(position);
        View row = null;

        if (cellTemplate == null) {
            // create the view
            row = UiUtils.inflate(context, layoutId);
        } else {
            row = cellTemplate;
        }
        row = bindView(row, item);

        return row;
    }

    private View bindView(View row, TextItem item) {
        // find the elements
        TextView text = (TextView) row.findViewById(R.id.txt_spinner);
        // The text view may be missing from a layout. The icon lookup has no null check, so every
        // layout used must contain spinner_icon.
        if (text != null) {
            text.setText(item.getText());
        }

        // find the elements
        ImageView icon = (ImageView) row.findViewById(R.id.spinner_icon);
        // -1 is the no-icon marker. Clearing the background on that path stops a recycled row from
        // keeping the previous item's icon.
        if (item.getPosition() != -1) {
            icon.setBackgroundResource(item.getPosition());
        } else {
            icon.setBackgroundDrawable(null);
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View cellTemplate, ViewGroup parent) {
        TextItem item = items.get(position);
        View row = null;

        if (cellTemplate == null) {
            // create the view
            row = UiUtils.inflate(context, dropDownLayoutId);
        } else {
            row = cellTemplate;
        }
        row = bindView(row, item);

        return row;
    }
}
