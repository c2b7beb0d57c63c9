/*
 * Builds the rows of a list shown inside an AlertDialog, each giving an item's text, its
 * description and an image loaded from the item's value, with a fixed placeholder drawable when
 * the image cannot be loaded. Every row stores its item's id as the view tag. Tapping a row hands
 * that id to the hosting Main activity's selectClassOrCreate and then dismisses the dialog. The
 * context must therefore be a Main instance, and the dialog must be set by the time any row is
 * tapped.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

import java.util.List;

public class CheckableItemAdapter2 extends ArrayAdapter {

    List<DescribedItem> items = null;
    Context context = null;

    View.OnClickListener clickListener = null;
    private boolean multiSelect = false;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private AlertDialog dialog = null;

    public CheckableItemAdapter2(Context context, List<DescribedItem> items, boolean multiSelect, CompoundButton.OnCheckedChangeListener checkListener, AlertDialog dialog) {
        super(context,
                R.layout.checkable_item2,
                items);
        this.items = items;
        this.context = context;
        this.multiSelect = multiSelect;
        this.checkListener = checkListener;
        this.dialog = dialog;
    }

    /*
    * (non-Javadoc)
    * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getView(final int position, View cellTemplate, ViewGroup parent) {
        View row = null;

        // A position at or past the end of the list yields a null row instead of an
        // IndexOutOfBoundsException.
        if (items != null && position >= items.size()) {
            row = null;
        } else {
            if (cellTemplate == null) {
                // create the view
                row = UiUtils.inflate(context, R.layout.checkable_item2);
            } else {
                row = cellTemplate;
            }

            // find the elements
            TaggedItem item = (TaggedItem) items.get(position);

            TextView name = (TextView) row.findViewById(R.id.txt_spinner);
            name.setText(item.getText());

            TextView descView = (TextView) row.findViewById(R.id.txt_spinner_owner);
            descView.setText(item.getDescription());

            ImageView imageView = (ImageView) row.findViewById(R.id.spinner_icon);

            // loadIntoView returning false means no image was put into the view. The bitmap is
            // cleared first so a recycled row does not keep the previous item's picture under the
            // placeholder.
            if (imageView != null && !ImageUtils.loadIntoView(item.getValue(), imageView, 80)) {
                imageView.setImageBitmap(null);
                imageView.setImageResource(R.drawable.camera_clear);
                imageView.setVisibility(View.VISIBLE);
            }
            // The id travels on the view itself, so the click handler reads it from the tapped
            // view and casts it back to Long. getId must therefore yield a value that boxes to
            // Long.
            row.setTag(item.getId());
            // A fresh listener is attached on every bind, which replaces the one left on a
            // recycled row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Main) context).selectClassOrCreate((Long) view.getTag());
                    // The dialog closes only after the selection has been handed to the activity.
                    dialog.dismiss();
                }
            });
        }


        return row;
    }


}
