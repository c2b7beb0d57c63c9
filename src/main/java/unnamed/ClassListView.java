/*
 * Shows the sessions of one class as a list, loaded for the term and subject selected on Main.
 * load runs two DbRecordLoader queries: assigned sessions fill the items list and unassigned ones
 * are appended after them. It then either installs a fresh ClassAdapter or only reloads
 * preferences. Each row view carries a Cell tag with index 14 and its Session, and the panel
 * itself is passed as every row's touch listener. Taps, menu actions and deletes all read that
 * tag, and release drops the activity and database handle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass_d.main.RE;
import de.galralor.androclass_d.main.Main;

import java.util.Date;
import java.util.List;

public class ClassListView extends ListPanel3 {

    private int viewMode;
    private Lesson selectedTag4;
    /**
     * Sessions currently shown; the adapter, confirmDelete and load all work on this same list.
     */
    private List<Session> items;

    /**
     * Builds its own ListView. The controller is the tab page whose title, animating flag and
     * pendingAction the panel reads or sets later.
     */
    public ClassListView(BaseTabPage walker, Activity a, Database query, View.OnTouchListener touchListener, int w, int viewMode) {
        super(a, query);
        this.listView = new ListView(a);
        this.viewMode = viewMode;
        this.headerRes = R.string.msg_assigned_s;
        this.messageRes = R.string.msg_unassigned;
        this.controller = walker;

    }

    @Override
    public void refresh() {
        // A plain refresh always rebuilds the adapter, because showLoader is passed as true.
        load(classId, true);
    }

    @Override
    public void refresh(boolean showLoader) {
        load(classId, showLoader);
    }

    /**
     * Reads the current period and subject from Main on every call, so a reload always follows
     * the global selection at that moment.
     */
    @Override
    public void load(long classId, boolean showLoader) {
        this.classId = classId;
        // The subject picked on Main; -2 is the key passed when none (all subjects) is selected.
        long durationKey = -2;
        if (Main.selectedSubject != null) {
            durationKey = Main.selectedSubject.getId();
        }
        Date start = null;
        Date end = null;
        if (Main.selectedTerm != null) {
            start = Main.selectedTerm.getStartDate();
            end = Main.selectedTerm.getEndDate();
        } else {
            // Without a term, start and end stay null for both queries, and the filter is reset to
            // a fresh Schedule; the queries here do not take the filter.
            filter = new Schedule();
        }
        // The current list is handed in and the returned list is kept. Unassigned sessions are
        // appended afterwards, so assigned sessions always come first.
        items = DbRecordLoader.listRemindersInto(getQuery(), classId, start, end, durationKey, items);
        List<Session> unassigned = DbRecordLoader.listRemindersFor(getQuery(), classId, start, end, durationKey);
        items.addAll(unassigned);
        // True installs a new adapter over the new list. False keeps the current adapter and only
        // refreshes it through loadPreferences.
        if (showLoader) {
            listView.setAdapter(new ClassAdapter(activity, 0, items, this));
        } else {
            loadPreferences();
        }
    }

    public class ClassAdapter extends ArrayAdapter<Session> {
        List<Session> items = null;
        Context context = null;
        View.OnTouchListener touchListener = null;

        public ClassAdapter(Context context, int textViewResourceId, List<Session> items, View.OnTouchListener listener) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
            this.touchListener = listener;
        }

        public View getView(int position, View cellView, ViewGroup parent) {
            View v = cellView;
            if (v == null) {
                // Only a newly inflated row gets the touch listener; a recycled row keeps the one
                // it was given when it was first created.
                v = UiUtils.inflate(activity, R.layout.task_grid_req_cell);
                v.setOnTouchListener(touchListener);
            }

            Session reminder = items.get(position);

            // The tag is rebuilt on every bind, so a recycled row always points at the session now
            // at this position.
            activity.registerForContextMenu(v);
            Cell tag = new Cell();
            // Index 14 marks a row tag holding a list entry, the same marker TaskListView checks
            // before acting on a tag.
            tag.setIndex(14);
            tag.setId(reminder.getId());
            tag.setValue(reminder);
            v.setTag(tag);

            v.setVisibility(View.VISIBLE);
            v.clearAnimation();
            v.setClickable(true);

            ListRowHelper.bindRow(controller.getTitle(), (ViewGroup) v, reminder, activity);

            return v;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are dropped here instead of being passed on to ArrayAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    @Override
    public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // While the controller is animating, the menu stays empty.
        if (!controller.animating) {
            super.buildContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void onItemAction(Activity ctx, Cell tag, View viewRoot) {
        if (tag == null || tag.getValue() == null)
            return;
        Object o = tag.getValue();
        if (o instanceof Session) {
            // The list and ListView are passed along so the helper can update the shown rows after
            // a delete.
            ListRowHelper.confirmDelete(getQuery(), ctx, tag, viewRoot, null, null, items, listView);
        }
    }

    @Override
    public void select(Identified item) {
        if (item instanceof Session) {
            // pendingAction is set before the detail screen opens.
            controller.pendingAction = 101;
            ListRowHelper.openDetail(getQuery(), (PasswordLockActivity) activity, (Session) item, " ", classId);
        }
    }

    @Override
    public void onOpen() {
        ((PasswordLockActivity) activity).insertRequest = 9;
        // Request code 9 matches the insertRequest value written just before.
        Intent intent = new Intent(activity, RE.class);
        intent.putExtra("CF", "RVL");
        intent.putExtra("class_id", classId);
        intent.putExtra(Database.classNameAlias, controller.getTitle());
        // The class id is sent under both "class_id" and "class".
        intent.putExtra("class", classId);
        activity.startActivityForResult(intent, 9);
    }

    @Override
    public void onItemClick() {
        // Touches on views with no tag are ignored.
        if (touchedView == null || touchedView.getTag() == null)
            return;
        Cell tag = (Cell) touchedView.getTag();
        Object g = tag.getValue();
        if (g instanceof Session) {
            ((PasswordLockActivity) activity).insertRequest = 23;
            ListRowHelper.onItemClick(getQuery(), (PasswordLockActivity) activity, touchedView, " ", classId);
        }
    }

    @Override
    public void showEditDialog() {
        // The base dialog reads and writes filter directly, so one is created here if it is
        // missing.
        if (filter == null) {
            filter = new Schedule();
        }
        super.showEditDialog();
    }

    @Override
    public void release() {
        super.release();
        // After release the panel holds no activity or database.
        this.activity = null;
        this.selectedTag4 = null;
        setQuery(null);
    }
}
