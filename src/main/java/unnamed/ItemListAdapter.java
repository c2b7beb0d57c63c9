/*
 * Adapts a list of Task to a spinner. The closed view shows a single line: the task's text,
 * otherwise its owner, otherwise a blank. The drop-down row uses the task_item layout, which shows
 * an optional title bar, a short due date, the category name, the text and owner fields, and a
 * colored demarcation strip. CacheUtil lookups by the task's parent id and level supply the
 * category and the color. Every field is set on every bind, so recycled rows never keep stale
 * values.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends ArrayAdapter {

    List<Task> items = null;
    Activity activity = null;

    View.OnClickListener clickListener = null;

    public ItemListAdapter(Activity activity, List<Task> items) {
        super(activity,
                R.layout.spinner_item3, items
        );
        this.items = items;
        this.activity = activity;
    }

    /*
    * (non-Javadoc)
    * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getView(int position, View cellTemplate, ViewGroup parent) {
        Task item = items.get(position);
        View row = null;

        if (cellTemplate == null) {
            // create the view
            row = UiUtils.inflate(activity,
                    R.layout.spinner_item);
        } else {
            row = cellTemplate;
        }
        row = bindItem(row, item);

        return row;
    }

    private View bindItem(View row, Task item) {

        // find the elements
        TextView txtSpinner = (TextView) row.findViewById(R.id.txt_spinner);
        // Fallback order is text, then owner, then a single space. For example, null text with a
        // non-empty owner shows the owner.
        if (item.getText() != null && item.getText().length() > 0) {
            txtSpinner.setText(item.getText());
        } else if (item.getOwner() != null && item.getOwner().length() > 0) {
            txtSpinner.setText(item.getOwner());
        } else {
            txtSpinner.setText(" ");
        }
        return row;
    }

    /*
    * (non-Javadoc)
    * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getDropDownView(int position, View cellTemplate, ViewGroup parent) {
        Task item = items.get(position);
        View row = null;

        if (cellTemplate == null) {
            // create the view
            row = UiUtils.inflate(activity,
                    R.layout.task_item);
        } else {
            row = cellTemplate;
        }

        RelativeLayout layTitle = (RelativeLayout) row.findViewById(R.id.lay_title);
        TextView tvTitle = (TextView) row.findViewById(R.id.tv_title);

        // Only rows whose id is -1 or -2 show the title bar, holding the item's text. Every other
        // row hides the bar and blanks its title.
        if (item.getRowId() != -1 && item.getRowId() != -2) {
            layTitle.setVisibility(View.GONE);
            tvTitle.setText(" ");
        } else {
            layTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(item.getText());
        }

        TextView tvDueTo = (TextView) row.findViewById(R.id.tv_task_item_duedate);
        String dateString = "";
        // Reminders that DateUtils2 treats as far in the future show as blank. Any other reminder
        // is formatted in the preferred short date form.
        if (!DateUtils2.isFarFuture(item.getReminder())) {
            dateString = DateUtils2.formatPreferredDateShort(item.getReminder());
        } else {
            dateString = " ";
        }
        tvDueTo.setText(dateString);


        TextView tvCat = (TextView) row.findViewById(R.id.tv_task_item_cat);
        // The category comes from the cache by the task's parent id. If no definition is found,
        // the field is blanked.
        Price category = CacheUtil.findDefinition(item.getParentId());
        if (category != null) {
            tvCat.setText(category.getText());
        } else {
            tvCat.setText(" ");
        }

        // With non-empty text, the owner goes to tv_owner and the text to the priority field. With
        // only an owner, the owner moves into the priority field and tv_owner is blanked. With
        // neither, both fields are blank.
        TextView tvPriority = (TextView) row.findViewById(R.id.tv_task_item_priority);
        TextView tvOwner = (TextView) row.findViewById(R.id.tv_owner);

        // find the elements
        if (item.getText() != null && item.getText().length() > 0) {
            tvOwner.setText(item.getOwner());
            tvPriority.setText(item.getText());
        } else if (item.getOwner() != null && item.getOwner().length() > 0) {
            tvOwner.setText(" ");
            tvPriority.setText(item.getOwner());
        } else {
            tvOwner.setText(" ");
            tvPriority.setText(" ");
        }
        View demarcation = row.findViewById(R.id.demarcation);
        // A level of -1 skips the lookup. Otherwise the level and the spent value, wrapped in a
        // RowIdHolder, resolve an AxisConfig whose flags are used directly as the strip color.
        // Both no-level and no-config fall back to white.
        if (item.getLevel() != -1) {
            AxisConfig priorityConfig = CacheUtil.resolveCategory(item.getLevel(), new RowIdHolder(item.getSpent()));
            if (priorityConfig != null) {
                demarcation.setBackgroundColor(priorityConfig.getFlags());
            } else {
                demarcation.setBackgroundColor(Color.WHITE);
            }
        } else {
            demarcation.setBackgroundColor(Color.WHITE);
        }
        return row;
    }
}
