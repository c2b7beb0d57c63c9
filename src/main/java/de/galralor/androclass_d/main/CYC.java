/*
 * Edits one category record in a dialog. onCreate reads the mode, the parent key and the category
 * id from the saved state or the intent, wires each field to an input dialog, and then calls
 * loadCategory to fill the fields from the database row or from defaults for a new record. When
 * the layout has a flow layout, buildRows adds one row per price entry. Each row is backed by an
 * Offer relation found in the cache or newly added to Registry.offers, and its tick views change
 * that Offer's ratio, paused and active flags directly. onFinishing saves the category with
 * helper.saveCategory, then saves every row's Offer under the returned id and removes duplicate
 * scales.
 */
package de.galralor.androclass_d.main;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.layout.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AxisConfig;
import unnamed.Registry;
import unnamed.ItemViews;
import unnamed.Offer;
import unnamed.Price;
import unnamed.Track;
import unnamed.RetainedState;
import unnamed.Row;
import unnamed.Cell;
import unnamed.CodeNameComparator;
import unnamed.RowIdHolder;
import unnamed.ColorUtils;
import unnamed.DbRecordLoader;
import unnamed.CacheUtil;
import unnamed.UiUtils;

/**
 * data for category editing
 */
public class CYC extends DialogActivity {
   
    /**
     * The checkboxes are looked up by id in onCreate and are null when the current layout lacks
     * them, so most uses check for null first.
     */
    private CheckBox option1Box;
    private CheckBox option2Box;
    private CheckBox option3Box;
    private CheckBox onFoBox;
    private CheckBox onFiBox;

    private TextView nameView;
    private TextView shortNameView;
    private TextView colorView;
    private TextView valueText;
    private TextView sortView;
    private TextView sortViewAlt;
    private TextView parentView;
    private TextView flagsView;
    private FlowLayout rowsLayout;

    /**
     * Holds one Row per price row, each carrying the Offer it edits, and onFinishing saves all of
     * them. buildRows appends to this list, and after a configuration change onCreate replaces it
     * with the retained list.
     */
    private List<Row> rowHolders = new ArrayList<Row>();
    /**
     * Pairs each row's tick view with its value view so findRowValueView can go from one to the
     * other; buildRows clears it before rebuilding.
     */
    private List<ItemViews> rowViews = new ArrayList<ItemViews>();
    private List<AxisConfig> categories = new ArrayList<AxisConfig>();

    /**
     * The Offer of the row whose tick, paused or active view was clicked last.
     */
    private Offer currentItem;
    /**
     * The row and value view whose value dialog is open; onDialogResult reads both to store the
     * entered number.
     */
    private Row selectedHolder;
    private TextView selectedView;
    /**
     * A mutable holder so the parent list dialog can work on the same object; -1 means no parent.
     */
    private RowIdHolder parentKey = new RowIdHolder(-1L);
    private long categoryType = -1L;
    /**
     * The parent id as first loaded; onFinishing compares against it so saveParent runs only when
     * a different parent was picked.
     */
    private long originalParentKey = -1L;
    /**
     * True when the parent id is above 0. It decides whether the parent picker is shown and which
     * default color applies.
     */
    private Boolean isSubcategory = false;
    private int categoryId;
    private int originalCategoryId;
    private int selectedPosition = -1;
    /**
     * These extra values are never edited here and are passed unchanged to saveCategory.
     */
    private String extraText2 = "";
    private int extraSortOrder = -1;
    private int extraCount = 1;

    /**
     * Called when the activity is created.
     * Reads the parameters from the saved state or the intent and wires the input fields.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode uses the same key that onSaveInstanceState writes, and -1 means none was given.
        categoryType = UiUtils.readLong(savedInstanceState, extras, "ist_cat_t", CO.KEY_MODE, -1L);

        // Only mode 1 sets the category layout here.
        if (categoryType == 1L){
            setContentView(R.layout.category);
        }
        setTitleResource(R.string.category_title);

        parentKey.setRowId(UiUtils.readLong(savedInstanceState, extras, "ist_cat_p", CO.KEY_EXTRA_1, -1L));
        // The original parent is captured right after reading, before any pick can change
        // parentKey.
        originalParentKey = parentKey.getRowId();

        // This must be set before the parent row is wired and before loadCategory asks
        // defaultColor.
        isSubcategory = parentKey.getRowId() > 0;

        layoutId = UiUtils.readInt(savedInstanceState, extras, "ist_hlp_id", CO.KEY_TYPE, -1);
        categoryId = UiUtils.readInt(savedInstanceState, extras, "kind", CO.KEY_EXTRA_2, -1);
        originalCategoryId = categoryId;
        categories = Registry.tags;

        nameView = (TextView) findViewById(R.id.ist_category_name_view);
        ((LinearLayout) findViewById(R.id.ist_category_name)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTextInputWithType(nameView, 30, R.string.new_data_input_enter_name, 0, 1);
            }
        });

        shortNameView = (TextView) findViewById(R.id.ist_category_short_view);
        ((LinearLayout) findViewById(R.id.ist_category_short)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTextInputWithType(shortNameView, 4, R.string.category_input_new_short, 0, 1);
            }
        });

        parentView = (TextView) findViewById(R.id.ist_category_parent_view);
        LinearLayout parentElement = (LinearLayout) findViewById(R.id.ist_category_parent);
        if (parentElement != null) {
            if (isSubcategory){
                parentElement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lastSelection 1 and list key 21 are the pair onItemSelected4 checks
                        // before it accepts the picked parent.
                        lastSelection = 1;
                        showListDialog(parentView, R.string.category_parent, 21, Registry.tags, parentKey, R.string.category_parent_empty);
                    }
                });
            }else{
                // A top-level category has no parent to choose, so its parent row is hidden.
                parentElement.setVisibility(View.GONE);
            }
        }

        option1Box = (CheckBox) findViewById(R.id.ist_category_option1);
        option2Box = (CheckBox) findViewById(R.id.ist_category_option2);
        option3Box = (CheckBox) findViewById(R.id.ist_category_option3);
        onFoBox = (CheckBox) findViewById(R.id.ist_category_on_fo);
        onFiBox = (CheckBox) findViewById(R.id.ist_category_on_fi);

        valueText = (TextView) findViewById(R.id.ist_category_value_view);
        if (valueText != null) {
            ((LinearLayout) findViewById(R.id.ist_category_value)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTextInput(valueText, 10, R.string.category_input_new_value, 7);
                }
            });
        }

        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.ist_category_color);
        colorView = (TextView) findViewById(R.id.ist_category_color_view);
        colorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ColorUtils.showColorPicker(CYC.this, helper, colorView);
            }
        });

        TextView defaultColorView = (TextView) findViewById(R.id.ist_category_color_defaults_view);
        defaultColorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the background and the tag are set because onSaveInstanceState and
                // onFinishing read the color from the tag, not from the background.
                int color = UiUtils.getDefaultColor(CYC.this, categoryType, categoryId);
                colorView.setBackgroundColor(color);
                colorView.setTag(new Integer(color));
            }
        });

        sortView = (TextView) findViewById(R.id.ist_category_sort_view);
        if (sortView != null) {
            ((LinearLayout) findViewById(R.id.ist_category_sort)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTextInput(sortView, 3, R.string.category_input_new_position, 22);
                }
            });
        }
        sortViewAlt = (TextView) findViewById(R.id.ist_category_sort_view_alt);
        if (sortViewAlt != null) {
            ((LinearLayout) findViewById(R.id.ist_category_sort_alt)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTextInput(sortViewAlt, 3, R.string.category_input_new_position, 22);
                }
            });
        }
        flagsView = (TextView) findViewById(R.id.ist_category_flags_view);
        ((LinearLayout) findViewById(R.id.ist_category_flags)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTextInputWithType(flagsView, 100, R.string.category_input_new_flags, 0, 1);
            }
        });

        // After a configuration change the row holders from before are reused, so row edits not
        // yet saved are kept.
        RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
        if (retainedState != null) {
            rowHolders = (List<Row>) retainedState.data;
        }

        rowsLayout = (FlowLayout) findViewById(R.id.ist_category_flow_layout);

        // These two views are handed to the password prompt in onResume.
        titleBar = findViewById(R.id.ist_category_title);
        secondaryView = findViewById(R.id.ist_category_layout_category);

        // loadCategory runs last because it writes into every view found above.
        loadCategory();
    }

    /**
     * translate the data from the db record into the layout
     */
    private void loadCategory(){
        // An itemId of -1 marks a new record, which gets defaults instead of a database row.
        if (itemId != -1) {
            Cursor cursor = helper.queryCategoryById(itemId);
            // If the row is not found, the fields are left as they are, but the cursor is still
            // closed below.
            if (cursor.getCount() > 0){
                nameView.setText(DbRecordLoader.getStringByName(cursor, "name"));
                shortNameView.setText(DbRecordLoader.getStringByName(cursor, "cat_sht"));

                if (option1Box != null)
                    DbRecordLoader.bindCheckBox(cursor, "option1", option1Box);
                if (option2Box != null)
                    DbRecordLoader.bindCheckBox(cursor, "option2", option2Box);
                if (option3Box != null)
                    DbRecordLoader.bindCheckBox(cursor, "option3", option3Box);
                if (onFoBox != null)
                    DbRecordLoader.bindCheckBox(cursor, "cat_on_fo", onFoBox);
                if (onFiBox != null)
                    DbRecordLoader.bindCheckBox(cursor, "cat_on_fi", onFiBox);

                if (valueText != null){
                    // -1 in categoryValue means no value, so the field shows empty text instead of
                    // a formatted -1.
                    if (cursor.getFloat(cursor.getColumnIndexOrThrow("categoryValue")) != -1){
                        valueText.setText(UiUtils.createDecimalFormat(UiUtils.VALUE_PATTERN).format(cursor.getFloat(cursor.getColumnIndexOrThrow("categoryValue"))));
                    }else{
                        valueText.setText("");
                    }
                }
                if (sortView != null){
                    // Like the value, a sort position of -1 means none and is shown as empty text.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("cat_srt")) != -1){
                        sortView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("cat_srt"))));
                    }else{
                        sortView.setText("");
                    }
                }
                int color = cursor.getInt(cursor.getColumnIndexOrThrow("categoryColor"));
                // A stored color of 0 counts as unset; for example, a subcategory with color 0
                // shows the fixed green color.
                if (color == 0)
                    color = defaultColor();
                colorView.setBackgroundColor(color);
                colorView.setTag(Integer.valueOf(color));

                flagsView.setText(DbRecordLoader.getStringByName(cursor, "cat_fla"));
            }
            cursor.close();
        } else {
            // A new record gets the default color in the tag, and option1 and onFi ticked.
            int color = defaultColor();
            colorView.setBackgroundColor(color);
            colorView.setTag(Integer.valueOf(color));

            // i add them to every new category
            option1Box.setChecked(true);
            onFiBox.setChecked(true);
        }
        if (parentView != null){
            // When no option matches the parent id, for example -1 for a top-level category, the
            // "no parent" text is shown.
            AxisConfig parent = DbRecordLoader.findOption(helper, parentKey.getRowId());
            if (parent != null) {
                parentView.setText(parent.getText());
            } else {
                parentView.setText(R.string.category_parent_no);
            }
        }

        // Price rows are built only when the layout has the flow layout.
        if (rowsLayout != null) {
            buildRows();
        }
    }

    /**
     * returns the default color: a fixed one for subcategories, else the one of the category type
     * @return
     */
    private int defaultColor() {
        return isSubcategory ? getResources().getColor(R.color.progress_green)
                : UiUtils.getDefaultColor(CYC.this, categoryType, categoryId);
    }

    /**
     * restores the editing data
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so these values override what loadCategory read from
        // the database. With a null bundle, the fields fall back to empty text, false, -1 or gray.
        String name = savedInstanceState != null ? savedInstanceState.getString("ist_cat_n") : "";
        String shortName = savedInstanceState != null ? savedInstanceState.getString("ist_cat_sht") : "";
        String value = savedInstanceState != null ? savedInstanceState.getString("ist_cat_v") : "";
        String sort = savedInstanceState != null ? savedInstanceState.getString("ist_cat_srt") : "";
        String flags = savedInstanceState != null ? savedInstanceState.getString("ist_fla") : "";

        // The tag is set first and the background is then taken from it, so the two stay equal.
        colorView.setTag(savedInstanceState != null ? Integer.valueOf(savedInstanceState.getInt("ist_cat_c")) : Integer.valueOf(Color.GRAY));
        colorView.setBackgroundColor(((Integer) colorView.getTag()).intValue());

        nameView.setText(name);
        shortNameView.setText(shortName);
        if (valueText != null)
            valueText.setText(value);
        if (sortView != null)
            sortView.setText(sort);

        if (option1Box != null){
            boolean checked = savedInstanceState != null ? savedInstanceState.getBoolean("ist_opt1") : false;
            option1Box.setChecked(checked);
        }
        if (option2Box != null){
            boolean checked = savedInstanceState != null ? savedInstanceState.getBoolean("ist_opt2") : false;
            option2Box.setChecked(checked);
        }
        if (option3Box != null){
            boolean checked = savedInstanceState != null ? savedInstanceState.getBoolean("ist_opt3") : false;
            option3Box.setChecked(checked);
        }
        // onFi is stored under "ist_opt5" and onFo under "ist_opt4", matching onSaveInstanceState.
        if (onFiBox != null){
            boolean checked = savedInstanceState != null ? savedInstanceState.getBoolean("ist_opt5") : false;
            onFiBox.setChecked(checked);
        }
        if (onFoBox != null){
            boolean checked = savedInstanceState != null ? savedInstanceState.getBoolean("ist_opt4") : false;
            onFoBox.setChecked(checked);
        }

        // The ids and the mode are restored from the keys onSaveInstanceState writes, overriding
        // those read in onCreate.
        categoryId = savedInstanceState != null ? savedInstanceState.getInt("ist_category_id") : -1;
        parentKey.setRowId(savedInstanceState != null ? savedInstanceState.getLong("ist_cat_p") : -1L);
        originalCategoryId = savedInstanceState != null ? savedInstanceState.getInt("ist_ocat_id") : -1;
        originalParentKey = savedInstanceState != null ? savedInstanceState.getLong("ist_ocat_p") : -1L;
        categoryType = savedInstanceState != null ? savedInstanceState.getLong("ist_cat_t") : -1L;
        layoutId = savedInstanceState != null ? savedInstanceState.getInt("ist_hlp_id") : -1;
        flagsView.setText(flags);
    }

    /**
     * builds one row per price entry with its value and flags for this category
     */
    private void buildRows() {
        // The views and rowViews are cleared for a rebuild, but rowHolders is not cleared, so each
        // call appends new holders to it.
        rowsLayout.removeAllViews();
        rowViews.clear();
        // The price entries are copied out of the registry map and sorted with CodeNameComparator
        // so the row order is fixed.
        List<Price> priceData = new ArrayList<Price>(Registry.valuesById.values());
        Collections.sort(priceData, new CodeNameComparator());
        for (Price price : priceData) {
            // Looks for the relation between this price entry and this category. When none exists,
            // a new Offer links the category (start time) to the price id (end time) and joins
            // Registry.offers. For a new category itemId is still -1 here; onFinishing replaces
            // it.
            final Offer additionCategory = CacheUtil.findRelation(price.getId(), itemId);

            Offer category = additionCategory;
            if (additionCategory == null) {
                category = new Offer();
                category.setSentAt(price.getTime());
                category.setStartTime(itemId);
                category.setEndTime(price.getId());
                Registry.offers.add(category);
            }

            RelativeLayout layout = UiUtils.inflateRelativeLayout(this, R.layout.price_row);

            ItemViews itemViews = new ItemViews();
            rowViews.add(itemViews);

            TextView textView = (TextView) layout.findViewById(R.id.ist_upper_text_field);
            textView.setText(price.getText());

            textView = (TextView) layout.findViewById(R.id.ist_lower_text_field);
            // The lower line shows the source found for the price's time, and keeps the layout's
            // text when none is found.
            Track source = Registry.findSource(price.getTime());
            if (source != null) {
                textView.setText(source.getText());
            }

            final TextView checkView = (TextView) layout.findViewById(R.id.ist_row_first_number);
            itemViews.titleView = checkView;
            final Row rowHolder = new Row();
            rowHolder.setData(category);
            rowHolders.add(rowHolder);
            // The ratio encodes the row state: -1 is not linked, -2 is linked without a value, and
            // 0 or above is linked with that value. For example, 0.5 shows a tick and a value, -2
            // a tick only, and -1 nothing.
            if (category.getRatio() >= 0.0 || category.getRatio() == -2.0)
                checkView.setText("\u2714");
            else
                checkView.setText("");
            checkView.setTag(rowHolder);
            // A tap switches -1 to -2 and any linked state back to -1, clearing the value text
            // both times, so unticking drops a value entered earlier. Any other negative ratio is
            // left unchanged.
            checkView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Row rowHolder = (Row) v.getTag();
                    TextView rowValueView = findRowValueView((TextView) v);
                    currentItem = (Offer) rowHolder.getData();
                    if (currentItem.getRatio() == -1.0) {
                        currentItem.setRatio(-2.0d);
                        if (rowValueView != null)
                            rowValueView.setText("");
                        checkView.setText("\u2714");
                    } else if ((currentItem.getRatio() >= 0.0) || (currentItem.getRatio() == -2.0)) {
                        currentItem.setRatio(-1.0);
                        if (rowValueView != null)
                            rowValueView.setText("");
                        checkView.setText("");
                    }
                }
            });

            textView = (TextView) layout.findViewById(R.id.ist_row_second_number);
            itemViews.subtitleView = textView;
            // With pattern "##0.00###", at least two and at most five decimals are shown, so 0.5
            // appears as 0.50.
            DecimalFormat ratioFormat = UiUtils.createDecimalFormat("##0.00###");
            if ((category != null) && (category.getRatio() != -1.0) && (category.getRatio() != -2.0)) {
                textView.setText(ratioFormat.format(category.getRatio()));
            } else if ((category != null) && ((category.getRatio() == -1.0) || (category.getRatio() == -2.0))) {
                textView.setText("");
            }
            textView.setTag(rowHolder);
            final String name =  price.getText();
            // Tapping the value ticks the row before the dialog opens. onDialogResult then stores
            // the number, or -2 for an empty or non-numeric entry, so the row stays ticked either
            // way.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedHolder = (Row) v.getTag();
                    selectedView = (TextView) v;
                    checkView.setText("\u2714");
                    showValueDialog(name, selectedView);
                }
            });

            // The paused flag is toggled on the row's Offer at once and written to the database
            // only in onFinishing.
            final TextView pausedCheckView = (TextView) layout.findViewById(R.id.ist_row_fifth_number);
            pausedCheckView.setTag(rowHolder);
            if ((category != null) && category.isPaused()) {
                pausedCheckView.setText("\u2714");
            } else if ((category != null) && (!category.isPaused())) {
                pausedCheckView.setText("");
            }
            pausedCheckView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Row rowHolder = (Row) v.getTag();
                    currentItem = (Offer) rowHolder.getData();
                    if (!currentItem.isPaused()) {
                        currentItem.setPaused(true);
                        pausedCheckView.setText("\u2714");
                    } else {
                        currentItem.setPaused(false);
                        pausedCheckView.setText("");
                    }
                }
            });

            // The active flag works like the paused flag: it is toggled on the Offer and saved in
            // onFinishing.
            final TextView activeCheckView = (TextView) layout.findViewById(R.id.ist_row_sixth_number);
            activeCheckView.setTag(rowHolder);
            if ((category != null) && category.isActive()) {
                activeCheckView.setText("\u2714");
            } else if ((category != null) && (!category.isActive())) {
                activeCheckView.setText("");
            }
            activeCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Row rowHolder = (Row) v.getTag();
                    currentItem = (Offer) rowHolder.getData();
                    if (!currentItem.isActive()) {
                        currentItem.setActive(true);
                        activeCheckView.setText("\u2714");
                    } else {
                        currentItem.setActive(false);
                        activeCheckView.setText("");
                    }
                }
            });

            rowsLayout.addView(layout);
        }
    }

    /**
     * Sets lastSelection to 0 so onDialogResult applies the entered value to selectedHolder.
     */
    private void showValueDialog(String name, TextView valueView) {
        lastSelection = 0;
        showTextInput(valueView, 6, R.string.county_dialog_price, 7);
    }

    /**
     * Finds the entry by identity, not by equality, and returns null when the tick view was never
     * registered; the caller checks for that.
     */
    private TextView findRowValueView(TextView checkView) {
        for (ItemViews item : rowViews) {
            if (item.titleView == checkView) {
                return item.subtitleView;
            }
        }
        return null;
    }

    @Override
    protected void onDialogResult(int dialogResult) {
        // Text dialogs are shared, so the result is applied to the selected row only when
        // lastSelection is 0, the state set by showValueDialog. The state is reset to -1 after
        // every result so a later dialog cannot write into a stale row.
        if ((dialogResult == 7 || dialogResult == 0) && lastSelection == 0) {
            Offer item = (Offer) selectedHolder.getData();
            // The entered text is read back from the value view the dialog was opened with.
            String content = selectedView.getText().toString();
            // An empty entry, or one that is not a number, is stored as -2, so the row stays
            // ticked but carries no value. This matches the tick set before the dialog opened.
            if (content.equals("")) {
                content = "-2";
            }
            if (item != null) {
                try {
                    item.setRatio(Double.parseDouble(content));
                } catch (NumberFormatException e) {
                    item.setRatio(-2);
                }
            }
        }
        lastSelection = -1;
    }

    @Override
    protected void onItemSelected4(int key, Object value) {
        // Key 21 and lastSelection 1 are the id and state set when the parent picker is opened in
        // onCreate. Other list results fall through and only reset the state.
        if ((key == 21) && (value != null) && (lastSelection == 1)) {
            AxisConfig parent = (AxisConfig) value;
            if ((parent != null) && (parentView != null)) {
                parentKey.setRowId(parent.getId());
                parentView.setText(parent.getText());
                // The category takes the parent's mode as its categoryId, and onFinishing saves
                // that id with the record.
                categoryId = parent.getMode();
            }
        }
        lastSelection = -1;
    }

    /**
     * saves the row holders if the orientation changes
     * @return
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The same list object is returned and read back in onCreate through
        // getLastNonConfigurationInstance.
        RetainedState retainedState = new RetainedState();
        retainedState.data = rowHolders;
        return retainedState;

    }

    /**
     * builds the menu
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * handles menu-select
     * @param featureId
     * @param item
     * @return
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Menu actions run only when access is allowed. Item 1 reloads the relations through the
        // helper, and every item is still passed to the superclass.
        if (isAccessAllowed()) {
            switch (item.getItemId()) {
                case 1:
                    CacheUtil.loadRelations(helper);
                    break;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * stores the changed parent of the category
     */
    private void saveParent() {
        // The new parent id is written through two helper calls, and the shared dataChanged flag
        // is raised.
        helper.setMarkKind(itemId, parentKey.getRowId());
        helper.setSerialInputKind(itemId, parentKey.getRowId());
        Main.dataChanged = true;
    }

    /**
     * persists the data in the layout
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key here has a matching read in onRestoreInstanceState, and values of views missing
        // from the layout are skipped.
        outState.putLong("ist_cat_t", categoryType);
        outState.putLong("ist_cat_p", parentKey.getRowId());
        outState.putInt("ist_category_id", categoryId);
        outState.putLong("ist_ocat_p", originalParentKey);
        outState.putInt("ist_ocat_id", originalCategoryId);
        outState.putInt("ist_hlp_id", layoutId);
        outState.putString("ist_cat_n", nameView.getText().toString());
        outState.putString("ist_cat_sht", shortNameView.getText().toString());
        if (valueText != null)
            outState.putString("ist_cat_v", valueText.getText().toString());
        if (sortView != null)
            outState.putString("ist_cat_srt", sortView.getText().toString());
        // The color comes from the view's tag, which loadCategory or the default-color link sets
        // as an Integer.
        outState.putInt("ist_cat_c", ((Integer)colorView.getTag()).intValue());
        if (option1Box != null)
            outState.putBoolean("ist_opt1", option1Box.isChecked());
        if (option2Box != null)
            outState.putBoolean("ist_opt2", option2Box.isChecked());
        if (option3Box != null)
            outState.putBoolean("ist_opt3", option3Box.isChecked());
        if (onFiBox != null)
            outState.putBoolean("ist_opt5", onFiBox.isChecked());
        if (onFoBox != null)
            outState.putBoolean("ist_opt4", onFoBox.isChecked());
        outState.putString("ist_fla", flagsView.getText().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title bar and the secondary view are passed to the password prompt, together with
        // whether the activity was returned to from another one.
        ArrayList<View> viewsToHide = new ArrayList<View>(Arrays.asList(new View[] { this.titleBar, this.secondaryView }));
        showPasswordPrompt(returnedFromActivity, viewsToHide);
    }

    /**
     * here the user-input is saved
     */
    @Override
    public void onFinishing() {
        super.onFinishing();

        // With an empty name nothing is saved, including the price rows.
        if (UiUtils.isEmpty(nameView)) {
            return;
        }

        // An itemId of -999 also skips all saving.
        if (itemId == -999L){
            return;
        }

        // The parent is saved through its own calls only when it differs from the one loaded.
        if (parentKey.getRowId() != originalParentKey) {
            saveParent();
        }

        // A checkbox missing from the layout is saved as 0.
        int option1 = 0;
        if (option1Box != null)
            option1 = option1Box.isChecked() ? 1 : 0;
        int option2 = 0;
        if (option2Box != null)
            option2 = option2Box.isChecked() ? 1 : 0;
        int option3 = 0;
        if (option3Box != null)
            option3 = option3Box.isChecked() ? 1 : 0;
        int onFO = 0;
        if (onFoBox != null)
            onFO = onFoBox.isChecked() ? 1 : 0;
        int onFI = 0;
        if (onFiBox != null)
            onFI = onFiBox.isChecked() ? 1 : 0;
        // Without a sort view the position is 0; otherwise it is parsed from the view's text.
        int sortPosition = 0;
        if (sortView != null)
           sortPosition = UiUtils.parseIntValue(sortView);

        // saveCategory returns the record's id, which for a new record is the fresh one. Storing
        // it in itemId lets the rows below link to it.
        itemId = helper.saveCategory(itemId, nameView.getText().toString(), categoryType, option1,
                option2, option3, UiUtils.parseValue(valueText), parentKey.getRowId(), categoryId, ((Integer)colorView.getTag()).intValue(),
                shortNameView.getText().toString(), sortPosition, onFO, onFI,
                -1, "", "", extraText2, extraSortOrder, extraCount, flagsView.getText().toString());

        // The registry's itemsById map is emptied before the relations are written.
        Registry.itemsById.clear();
        // Every row's Offer is saved, including untouched ones whose ratio is still -1.
        for (Cell relationRow : rowHolders) {
            Offer category = (Offer) relationRow.getData();
            if (category != null) {
                // Rows built while the category was new carry start time -1 and receive the id
                // returned by saveCategory here.
                if (category.getStartTime() == -1L) {
                    category.setStartTime(itemId);
                }
                helper.saveScale(category.getId(), category.getText(), category.getRatio(), category.getEndTime(),
                        category.getSentAt(), category.getStartTime(), category.isPaused(), category.isActive(), category.getExpiresAt());
                Main.dataChanged = true;
            }
        }

        // Duplicate scales are removed only after all rows are written.
        helper.deleteDuplicateScales();
    }
}
