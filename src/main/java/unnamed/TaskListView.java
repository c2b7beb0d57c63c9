/*
 * Lists the tasks of one class through the shared filter, narrowed to the term and subject
 * selected on Main. It also offers view, edit, delete and further actions from a context menu.
 * load finds the class, writes the term dates and subject into filter, fills items via listLessons
 * and installs a TaskAdapter. Each row shows a date, subject, title lines and a coloured marker.
 * Rows carry a Cell tag with index 14, which the menu handlers and onItemClick check before acting
 * and then keep in selectedCell. Deletion asks for confirmation, asks again when related entries
 * exist, and removes the row once an animation ends.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass_d.main.SI;
import de.galralor.androclass_d.main.Main;

import java.util.Date;
import java.util.List;

public class TaskListView extends ListPanel3 {

    /**
     * Shared with the adapter. animateRemove takes rows out of it and then notifies the adapter.
     */
    private List<Task> items = null;
    /**
     * Row layout passed to the constructor and inflated for each new row.
     */
    private int layoutRes;

    /**
     * The last row tag a menu action or click worked on; release clears it.
     */
    private Cell selectedCell;

    public TaskListView(BaseTabPage controller, Activity activity, Database query, final View.OnTouchListener touchListener, int w, int rowLayoutRes) {
        super(activity, query);
        this.listView = new ListView(activity);
        this.layoutRes = rowLayoutRes;
        this.headerRes = R.string.msg_assessments;
        this.messageRes = R.string.msg_no_entries;
        this.controller = controller;
    }

    public void refresh() {
        load(classId, true);
    }

    public void refresh(boolean showLoader) {
        load(classId, showLoader);
    }

    @SuppressWarnings("unchecked")
    public void load(final long classId, final boolean showLoader) {
        // filter is created first, because its setters are called below.
        if (filter == null) {
            filter = new Schedule();
        }
        this.classId = classId;
        final Track schoolClass = DbRecordLoader.findItemById(activity, getQuery(), classId);
        // For an unknown class id nothing is loaded, and the list keeps its previous adapter and
        // items.
        if (schoolClass != null) {
            long durationKey = -2;
            if (Main.selectedSubject != null) {
                durationKey = Main.selectedSubject.getId();
            }
            if (Main.selectedTerm != null) {
                Date start = Main.selectedTerm.getStartDate();
                Date end = Main.selectedTerm.getEndDate();
                filter.setStart(start);
                filter.setEnd(end);
            } else {
                // Without a term, the filter is replaced, so dates, text and spinner choices set
                // in the filter dialog are dropped before the query.
                filter = new Schedule();
            }
            // The subject picked on Main is set in both branches. It is -2 when none is selected.
            filter.setDuration(durationKey);
            // The current list is passed in and the returned list is kept as items.
            items = DbRecordLoader.listLessons(getQuery(), schoolClass.getId(), maxItems, filter, items, false);

            if (showLoader) {
                // As in the other list panels, true installs a new adapter, and false only reloads
                // preferences.
                listView.setAdapter(new TaskAdapter(activity, 0, items, this));
            } else {
                loadPreferences();
            }
        }
    }

    public class TaskAdapter extends ArrayAdapter<Task> {
        List<Task> items = null;
        Context context = null;
        View.OnTouchListener touchListener = null;

        public TaskAdapter(Context context, int textViewResourceId, List<Task> items, View.OnTouchListener listener) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
            this.touchListener = listener;
        }

        public View getView(int position, View cellView, ViewGroup parent) {
            // The task is read before a row is inflated or reused; the tag below is then rebuilt
            // for it.
            Task lesson = items.get(position);
            View v = cellView;
            if (v == null) {
                v = UiUtils.inflate(activity, layoutRes);
                v.setOnTouchListener(touchListener);
            }
            activity.registerForContextMenu(v);
            Cell tag = new Cell();
            tag.setId(lesson.getId());
            tag.setValue(lesson);
            tag.setIndex(14);
            v.setTag(tag);

            v.setVisibility(View.VISIBLE);
            v.clearAnimation();
            v.setClickable(true);
            String date = " ";
            Date reminder = lesson.getReminder();
            // A reminder in the far future is shown as a blank date.
            if (!DateUtils2.isFarFuture(reminder)) {
                date = DateUtils2.formatPreferredDateShort(reminder);
            }
            final TextView dateCell = (TextView) v.findViewById(R.id.text_col1);
            dateCell.setText(date);
            final TextView subjectCell = (TextView) v.findViewById(R.id.text_col2);
            // The subject is looked up by the lesson's subject id; an unknown id shows a blank.
            Price subject = CacheUtil.findDefinition(lesson.getParentId());
            if (subject != null) {
                subjectCell.setText(subject.getText());
            } else {
                subjectCell.setText(" ");
            }
            final TextView titleCell = (TextView) v.findViewById(R.id.text_col3);
            final TextView subtitleCell = (TextView) v.findViewById(R.id.text_col4);

            // With text, the title shows the text and the subtitle shows the owner. Example: text
            // empty and owner "A" shows "A" as the title with a blank subtitle. If both are empty,
            // both cells are blank.
            if (lesson.getText() != null && lesson.getText().length() > 0) {
                subtitleCell.setText(lesson.getOwner());
                titleCell.setText(lesson.getText());
            } else if (lesson.getOwner() != null && lesson.getOwner().length() > 0) {
                subtitleCell.setText(" ");
                titleCell.setText(lesson.getOwner());
            } else {
                subtitleCell.setText(" ");
                titleCell.setText(" ");
            }

            final View markerCell = v.findViewById(R.id.detailcolor);
            final int level = lesson.getLevel();
            // Level -1, or a level with no resolved category, gives a white marker; otherwise the
            // category's flags are used as the colour.
            if (level != -1) {
                AxisConfig category = CacheUtil.resolveCategory(level, new RowIdHolder(lesson.getSpent()));
                if (category != null) {
                    markerCell.setBackgroundColor(category.getFlags());
                } else {
                    markerCell.setBackgroundColor(Color.WHITE);
                }
            } else {
                markerCell.setBackgroundColor(Color.WHITE);
            }
            return v;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    @Override
    public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!controller.animating) {
            // Ids 207, 209 and 208 are always added. 211 and 212 appear only when the matching app
            // or add-on is detected, and the base entries follow.
            menu.add(0, 207, 0, R.string.menu_view);
            menu.add(0, 209, 0, R.string.menu_edit);
            menu.add(0, 208, 0, R.string.menu_delete);
            if (SeatPlanUtils.foundApp) {
                menu.add(0, 211, 0, R.string.card_view);
            }
            if (AddonDetector.hasEp2Installed) {
                menu.add(0, 212, 0, R.string.menu_share);
            }
            super.buildContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item, View obj) {
        // Starts as true, so the panel's own ids count as handled even when the tag fails the
        // index check.
        boolean processed = true;
        Cell tag = (Cell) obj.getTag();
        switch (item.getItemId()) {
            case 207:
                // Every handler acts only on row tags (index 14) and remembers the tag in
                // selectedCell.
                if (tag != null && tag.getIndex() == 14) {
                    Task lesson = (Task) tag.getValue();
                    selectedCell = tag;
                    if (lesson != null) {
                        openTask(lesson, false);
                    }
                }
                break;
            case 209:
                if (tag != null && tag.getIndex() == 14) {
                    Task lesson = (Task) tag.getValue();
                    selectedCell = tag;
                    if (lesson != null) {
                        openTask(lesson, true);
                    }
                }
                break;
            case 208:
                deleteTask(tag);
                break;
            case 211:
                archiveTask(tag);
                break;
            case 212:
                shareTask(tag);
                break;
            default:
                // Other ids go to the base handler, which covers 201 and 202.
                processed = super.onMenuItemSelected(item, obj);
        }
        return processed;
    }

    private void deleteTask(Cell tag) {
        // Like the other handlers, it acts only on a row tag, index 14.
        if (tag != null && tag.getIndex() == 14) {
            Task lesson = (Task) tag.getValue();
            MarkNavigator.showCopyEntriesDialog(activity, query, lesson);
            selectedCell = tag;
        }
    }

    private void archiveTask(Cell tag) {
        if (tag != null && tag.getIndex() == 14) {
            Task lesson = (Task) tag.getValue();
            MarkNavigator.openEntryView(activity, query, lesson);
            selectedCell = tag;
        }
    }

    private void shareTask(Cell tag) {
        if (tag != null && tag.getIndex() == 14) {
            Task lesson = (Task) tag.getValue();
            // Passes the class, -1, the task's sequence and its reminder date to the calendar
            // launcher.
            ActivityLauncher.startCalendar(activity, classId, -1, lesson.getSequence(), lesson.getReminder());
            selectedCell = tag;
        }
    }

    @Override
    public void onItemAction(final Activity activity, final Cell tag, final View view) {
        // First dialog confirms removal. If the task has related entries, a second dialog follows:
        // its positive button removes through confirmDelete, and its negative button takes the
        // single path. Without related entries, the single path runs directly.
        if (tag == null || tag.getValue() == null)
            return;
        UiUtils.showConfirmDialog(activity, R.string.msg_remove_entry_q, R.string.msg_sure_remove_selection, R.drawable.ic_trash_grey,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Task lesson = (Task) tag.getValue();
                        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                animateRemove(activity, view, tag, lesson, true);
                            }
                        };

                        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                animateRemove(activity, view, tag, lesson, false);
                            }
                        };

                        if (DbRecordLoader.hasRelatedEntries(activity, getQuery(), lesson.getId())) {
                            UiUtils.showConfirmDialog(activity, R.string.msg_remove_q, R.string.msg_delete_all_entries, null, null, R.drawable.ic_trash_grey,
                                    positiveListener, negativeListener
                            );
                        } else {
                            animateRemove(activity, view, tag, lesson, false);
                        }
                    }
                });
    }

    /**
     * Nothing is removed from the list or database until the animation ends. fillAfter keeps the
     * removed look until the view is hidden.
     */
    private void animateRemove(final Activity activity, final View view, final Cell tag, final Task lesson, final boolean multiple) {
        if (lesson != null) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.grid_cell_remove_transition);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // True removes through DbRecordLoader.confirmDelete, using the tag. False
                    // detaches its entries and then deletes the serial input by id.
                    if (multiple) {
                        DbRecordLoader.confirmDelete(activity, getQuery(), tag);
                    } else {
                        getQuery().clearEntriesSerialInput(lesson.getId());
                        getQuery().deleteSerialInput(lesson.getId());
                    }
                    view.setVisibility(View.GONE);
                    view.setClickable(false);
                    // Removing the task from the shared list and notifying the adapter drops the
                    // row; the view is also hidden and made unclickable first.
                    items.remove(lesson);
                    ((ArrayAdapter<Task>) listView.getAdapter()).notifyDataSetChanged();
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * The item must be a Task; the cast is unchecked. The entry opens with both flags
     * false, unlike openTask.
     */
    @Override
    public void select(Identified item) {
        // pendingAction 101 is set before the session activity starts with request code 101.
        controller.pendingAction = 101;
        MarkNavigator.startSessionActivity(activity, query, (Task) item, "M", false, false, 101);
    }

    /**
     * Non-Task items are ignored. Sets pendingAction to 101 before the activity starts.
     */
    public void openTask(Identified item, boolean edit) {
        if (item instanceof Task) {
            Task lesson = (Task) item;
            controller.pendingAction = 101;
            MarkNavigator.startSessionActivity(activity, query, lesson, "M", true, edit, 101);
        }
    }

    @Override
    public void onOpen() {
        // Starts SI for the class, with its folder id or -1 when it has none. If the class no
        // longer exists, nothing is started and pendingAction is left as it was.
        Intent intent = new Intent(activity, SI.class);
        Track classToEdit = DbRecordLoader.findItemById(activity, getQuery(), classId);
        if (classToEdit != null) {
            // pendingAction 103 is set while the request code passed below is 102.
            controller.pendingAction = 103;
            long folderId = -1;
            if (classToEdit != null && classToEdit.getFolder() != null) {
                folderId = classToEdit.getFolder().getId();
            }
            intent.putExtra("CF", "M");
            intent.putExtra("stId", folderId);
            intent.putExtra("class", classToEdit.getId());
            activity.startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onItemClick() {
        // touchedView is set by onTouch before a tap is confirmed, so it is read here without a
        // null check.
        Cell tag = (Cell) touchedView.getTag();
        if (tag == null || tag.getIndex() != 14)
            return;
        Task lesson = (Task) tag.getValue();
        selectedCell = tag;
        if (lesson != null) {
            select(lesson);
        }
    }

    @Override
    public void showEditDialog() {
        // The base dialog needs a filter, so one is created if load has not run yet.
        if (filter == null) {
            filter = new Schedule();
        }
        super.showEditDialog();
    }

    @Override
    public void release() {
        super.release();
        // The base release drops the activity and database; the remembered row tag goes too.
        this.selectedCell = null;
    }
}
