/*
 * Base for list panels that turns touches on rows into taps, long presses, double taps and
 * horizontal swipes, and supplies a date picker and a filter dialog. onTouch records the touched
 * view and feeds the event to a GestureDetector. Its GestureListener then calls onItemClick,
 * showContextMenu, or the controller's showNext or showPrevious. Subclasses override the empty
 * hooks such as load, refresh and onItemClick to supply data. getQuery opens the Database lazily,
 * and release drops it. The filter dialog copies its fields back into the shared Schedule filter
 * and then calls refresh.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.base.PasswordLockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Base of a presentation page: handles touch gestures, the context menu, the date picker and the filter dialog.
 */

public class SelectorBase implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {

    /**
     * Overwritten in init with the int preference stored under "a.a", using "1000" as the default.
     */
    protected int refreshDelay = 1000;

    /**
     * Opened on first use by getQuery and set to null by release.
     */
    protected Database query = null;

    protected Activity activity;

    protected ViewGroup container;

    private ItemFilterDialog formatter = null;

    /**
     * -1 until a subclass's load stores the class it shows.
     */
    protected long classId = -1;

    protected int headerRes;
    protected int messageRes;

    /**
     * Null until a subclass creates it. showEditDialog reads it without a check, so subclasses
     * create one first.
     */
    protected Schedule filter = null;

    protected GestureDetector gestureDetector;

    protected BaseTabPage controller;

    /**
     * The last view passed to onTouch; onItemClick and showContextMenu act on it.
     */
    protected View touchedView = null;

    /**
     * Swipe lock: the first qualifying scroll sets it, and resetScrollLock clears it 500 ms later,
     * so one swipe moves only one page.
     */
    protected boolean scrolling = false;

    protected Row selectedTag = null;

    protected Identified selectedItem = null;

    /**
     * -1 means nothing is selected.
     */
    protected long selectedKey = -1;

    /**
     * The TextView whose date picker is open; onDateSet writes the chosen date into it.
     */
    protected TextView dateView;

    /**
     * Starts at construction time, so a date set within 300 ms of creating the panel is ignored.
     */
    long lastDateSetTime = System.currentTimeMillis();

    public SelectorBase(Activity a, Database query) {
        init(a, query, -1);
    }

    /**
     * activity must be set before loadPreferences, because the preferences are read from it and
     * the detector is built on it.
     */
    public void init(Activity context, Database query, int w) {
        this.activity = context;
        setQuery(query);
        loadPreferences();
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Built once on first use and then cached for all later choice dialogs.
     */
    protected ItemFilterDialog getFormatter() {
        if (formatter == null) {
            formatter = DbRecordLoader.buildSelectableGroups(getQuery(), activity.getResources(), -1);
        }
        return formatter;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void release() {
        activity = null;

        container = null;

        setQuery(null);
    }

    public void onItemAction(Activity ctx, Cell tag, View viewRoot) {
        //Do nothing here
    }

    /**
     * item must be non-null, since its id is read at once.
     */
    public void select(Identified item) {
        selectedItem = item;
        selectedKey = item.getId();
    }

    /**
     * Clears the selection: tag, item and key, which goes back to -1.
     */
    public void onOpen() {
        selectedTag = null;
        selectedItem = null;
        selectedKey = -1;
    }

    public void onStart() {
        //Do nothing here
    }

    /**
     * Adds the entries with ids 201 and 202, which onMenuItemSelected handles, under a header
     * title.
     */
    public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(2131166160);
        menu.add(0, 201, 0, 2131165585);
        menu.add(0, 202, 0, 2131165560);
    }

    public void refresh() {
        //Do nothing here
    }

    public void refresh(boolean showLoader) {
        //Do nothing here
    }

    public void load(long classId, boolean showLoader) {
        //Do nothing here
    }

    /**
     * Returns false for ids it does not know, so the caller can handle them. For 201 and 202 the
     * view must carry a Cell tag.
     */
    public boolean onMenuItemSelected(MenuItem item, View view) {
        boolean processed = false;
        // The cast runs before the id is checked, so the view's tag must be a Cell or null for any
        // menu id.
        Cell tag = (Cell) view.getTag();
        switch (item.getItemId()) {
            case 201:
                controller.onEntryClicked((Identified) tag.getValue());
                processed = true;
                break;
            case 202:
                controller.onEntryMenuAction(tag, view);
                processed = true;
                break;
        }
        return processed;
    }

    public void onRefresh() {
        //Do nothing here
    }

    protected void showSelectClassDialog(int groupId, DialogInterface.OnClickListener listener) {
        getFormatter().showChoiceDialog(activity, groupId, listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        // Nothing is handled here, so the caller keeps the result.
        return false;
    }

    /**
     * The view's tag must be a Date or null; with null the picker opens on today.
     */
    public void showDatePickerDialog(View v) {
        this.dateView = (TextView) v;
        DialogFragment newFragment = new DatePickerFragment(this, (Date) v.getTag());
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        newFragment.show(ft, "ddg");
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Example: a date set at t=1000 stores 1000. A second call at t=1200 is dropped, since
        // 1000+300 > 1200, and a call at t=1300 is accepted.
        if (lastDateSetTime + 300 <= System.currentTimeMillis()) { //Ignores repeated calls within 300 ms
            lastDateSetTime = System.currentTimeMillis();
            // DatePicker months are zero-based, as GregorianCalendar expects. The Date is stored
            // in the tag, which the filter dialog reads back.
            GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            dateView.setText(formatDate(cal.getTime()));
            dateView.setTag(cal.getTime());
        }
    }

    protected String formatDate(Date date) {
        String res = "";
        // A null date gives an empty string.
        if (date != null) {
            res = DateUtils2.formatPreferredDateShort(date);
        }
        return res;
    }

    /**
     * The fragment keeps its listener in a field set by the constructor. The no-argument
     * constructor leaves the listener null and starts on today.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener listener;

        private Date date;

        public DatePickerFragment() {
            this(null, null);
        }

        public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, Date initialDate) {
            this.listener = listener;
            this.date = initialDate;
            if (date == null) {
                date = new Date();
            }
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the given date as the default date in the picker
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event lets the detector receive the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap fires only once the double-tap window has passed, so a double
            // tap does not also click the item.
            onItemClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            showContextMenu();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            showContextMenu();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so a leftward drag is positive.
            // Example: distanceX 20, distanceY 5 shows the next page. distanceX 10, or 20 against
            // distanceY 30, does nothing.
            if (distanceX > 15 && Math.abs(distanceX) > Math.abs(distanceY)) {
                if (!scrolling) {
                    scrolling = true;
                    resetScrollLock();
                    controller.showNext();
                }
            } else if (distanceX < -15 && Math.abs(distanceX) > Math.abs(distanceY)) {
                if (!scrolling) {
                    scrolling = true;
                    resetScrollLock();
                    controller.showPrevious();
                }
            }
            // Returning false leaves the scroll for other handlers.
            return false;
        }
    }

    private void resetScrollLock() {
        Runnable resetRunnable = new Runnable() {
            public void run() {
                scrolling = false;
            }
        };
        // Posted on the container, so a subclass must have set container before any swipe.
        getContainer().postDelayed(resetRunnable, 500);
    }

    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.refreshDelay = PreferenceSettings.getIntPref("a.a", "1000", prefs);
    }

    protected Database getQuery() {
        if (query == null) {
            // Opened once and reused until release or setQuery replaces it.
            query = new Database(activity);
            query.open();
        }
        return query;
    }

    protected void setQuery(Database query) {
        this.query = query;
    }

    public void onResume() {
        //Do nothing here
    }

    public void onPause() {
        //Do nothing here
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Stored before the detector runs, because the listener callbacks act on touchedView.
        this.touchedView = view;
        return gestureDetector.onTouchEvent(event);
    }

    public void onItemClick() {
        //Do nothing here
    }

    public void showContextMenu() {
        // Row views are registered for context menus by the adapters, so this opens the menu for
        // the touched row.
        activity.openContextMenu(touchedView);
    }

    public long getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(long selectedKey) {
        this.selectedKey = selectedKey;
    }

    /**
     * Builds the filter dialog from the current filter. Update copies every field back into filter
     * and calls refresh, while Cancel changes nothing.
     */
    public void showEditDialog() {
        final RelativeLayout layout;
        layout = UiUtils.inflateRelativeLayout(activity, R.layout.date_range_layout);
        DialogInterface.OnClickListener setListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TextView fromDate = (TextView) layout.findViewById(R.id.text_from_date);
                TextView toDate = (TextView) layout.findViewById(R.id.text_to_date);
                EditText subtitleFilter = (EditText) layout.findViewById(R.id.text_subtitle_filter);
                EditText titleFilter = (EditText) layout.findViewById(R.id.text_title_filter);
                Spinner order = (Spinner) layout.findViewById(R.id.serial_order_selection);
                Spinner priority = (Spinner) layout.findViewById(R.id.priority_selection);
                Spinner directionality = (Spinner) layout.findViewById(R.id.directionality_order_selection);
                // A null tag, including one cleared with the clear button, clears the filter's
                // date.
                filter.setStart((Date) fromDate.getTag());
                filter.setEnd((Date) toDate.getTag());
                filter.setSubtitle(subtitleFilter.getText().toString());
                filter.setTitle(titleFilter.getText().toString());
                // A spinner with no adapter reports position -1, the same value that the reopened
                // dialog treats as no stored choice.
                filter.setOrder(order.getSelectedItemPosition());
                filter.setPriority(priority.getSelectedItemPosition());
                filter.setRank(directionality.getSelectedItemPosition());
                refresh();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        // Each date field keeps its Date in the tag, and that tag is what Update writes back.
        final TextView fromDate = (TextView) layout.findViewById(R.id.text_from_date);
        final TextView toDate = (TextView) layout.findViewById(R.id.text_to_date);
        ImageView clearDate = (ImageView) layout.findViewById(R.id.image_clear_date);
        fromDate.setText(formatDate(filter.getStart()));
        fromDate.setTag(filter.getStart());
        toDate.setText(formatDate(filter.getEnd()));
        toDate.setTag(filter.getEnd());
        fromDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        // Clears both dates at once, text and tag.
        clearDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fromDate.setText("");
                fromDate.setTag(null);
                toDate.setText("");
                toDate.setTag(null);
            }
        });
        final EditText subtitleFilter = (EditText) layout.findViewById(R.id.text_subtitle_filter);
        final EditText titleFilter = (EditText) layout.findViewById(R.id.text_title_filter);
        ImageView subtitleClear = (ImageView) layout.findViewById(R.id.image_clear_filter1);
        ImageView titleClear = (ImageView) layout.findViewById(R.id.image_clear_filter2);
        if (filter.getSubtitle() != null) {
            subtitleFilter.setText(filter.getSubtitle());
        }
        if (filter.getTitle() != null) {
            titleFilter.setText(filter.getTitle());
        }
        subtitleClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subtitleFilter.setText("");
            }
        });
        titleClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                titleFilter.setText("");
            }
        });

        TextView seriallabel = (TextView) layout.findViewById(R.id.label_serial_order_selection);
        Spinner serialOrder = (Spinner) layout.findViewById(R.id.serial_order_selection);
        // The serial order spinner appears only when the filter has labels; otherwise it and its
        // label are hidden.
        if (filter.getLabels() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, filter.getLabels());
            serialOrder.setAdapter(adapter);
        } else {
            seriallabel.setVisibility(View.GONE);
            serialOrder.setVisibility(View.GONE);
        }
        // A stored order is restored only when it is not -1 and the filter has at least one sorted
        // id.
        if (filter.getOrder() != -1 && (filter.getSortedIds() != null) && filter.getSortedIds().size() > 0) {
            serialOrder.setSelection(filter.getOrder());
        }
        TextView priorityLabel = (TextView) layout.findViewById(R.id.label_priority_selection);
        Spinner priority = (Spinner) layout.findViewById(R.id.priority_selection);
        Spinner directionality = (Spinner) layout.findViewById(R.id.directionality_order_selection);
        // With notes, the priority spinner lists them and the direction spinner offers ascending
        // at 0 and descending at 1. Without notes, all three views are hidden.
        if (filter.getNotes() != null) {
            ArrayAdapter<String> defaultAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, filter.getNotes());
            priority.setAdapter(defaultAdapter);
            List<CharSequence> orderList = new ArrayList<CharSequence>();
            orderList.add(activity.getText(R.string.validity_ascending).toString());
            orderList.add(activity.getText(R.string.validity_descending).toString());
            ArrayAdapter<CharSequence> orderAdapter = new ArrayAdapter<CharSequence>(activity, R.layout.spinner_item, orderList);
            directionality.setAdapter(orderAdapter);
        } else {
            priorityLabel.setVisibility(View.GONE);
            priority.setVisibility(View.GONE);
            directionality.setVisibility(View.GONE);
        }
        // -1 means no stored choice, so the spinner keeps its default position.
        if (filter.getPriority() != -1) {
            priority.setSelection(filter.getPriority());
        }
        if (filter.getRank() != -1) {
            directionality.setSelection(filter.getRank());
        }
        Dialog dialog = new AlertDialog.Builder(activity).setView(layout).setPositiveButton(R.string.button_update, setListener).
                setNegativeButton(R.string.button_cancel, cancelListener).create();
        dialog.setTitle(R.string.msg_set_filter);
        // Tied to the subtitle field, so the keyboard opens when that field takes focus.
        PasswordLockActivity.showKeyboardOnFocusDialog(subtitleFilter, (AlertDialog) dialog);
        dialog.show();
    }
}
