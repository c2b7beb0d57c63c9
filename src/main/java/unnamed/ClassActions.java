/*
 * Provides the screen actions for a class record held in a DateEntry: filling a list row, opening
 * the CLE editor, duplicating a record with its linked items, and copying a template record to
 * classes the user picks. duplicateClass saves the record copy first and then points each copied
 * Reminder item at the new id, after which it opens the editor through openClassEditor.
 * copyLessonsToSelectedClasses does the same save-then-link work inside a dialog callback, once
 * for each checked class. All persistence goes through ChecklistTable, and reads go through
 * GroupCursorReader and DbRecordLoader.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass_d.main.CLE;

import java.util.Collection;
import java.util.List;

public class ClassActions {

    /**
     * When showChecked is true the class name and day visibility are left as they are. When
     * showChecked is false and twoPane is true, both are hidden, although the day text has already
     * been set.
     */
    public static void fillClassRow(RelativeLayout row, DateEntry entry, boolean showChecked, boolean twoPane) {
        TextView dayView = (TextView) row.findViewById(R.id.classday);
        dayView.setText(DateUtils2.formatPreferredDateShort(entry.getDate()));
        // When showChecked is false, the two-pane layout hides both views, while the single-pane
        // layout clears the class name and makes both views visible again, so a reused row loses
        // any earlier name.
        if (!showChecked) {
            TextView nameView = (TextView) row.findViewById(R.id.classname);
            if (twoPane) {
                nameView.setVisibility(View.GONE);
                dayView.setVisibility(View.GONE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.VISIBLE);
                dayView.setVisibility(View.VISIBLE);
            }
        }
        TextView infoView = (TextView) row.findViewById(R.id.classinfo);
        infoView.setText(entry.getText());

        // The entry's year and month are shown as plain numbers in the class_number and
        // class_tardies views; the empty-string prefix turns each value into text, so a reset
        // counter shows as "0".
        TextView numberView = (TextView) row.findViewById(R.id.class_number);
        numberView.setText("" + entry.getYear());

        TextView tardiesView = (TextView) row.findViewById(R.id.class_tardies);
        tardiesView.setText("" + entry.getMonth());

    }

    /**
     * The icId and icwcId extras are added only when their flags are true, so the editor sees
     * either true or no extra at all. The db argument is not read here.
     */
    public static void openClassEditor(Activity activity, Database db, DateEntry entry, String mode, boolean withIcId, boolean withIcwcId, int requestCode) {
        Intent intent = new Intent(activity, CLE.class);
        intent.putExtra("CLE_AT", 1);
        intent.putExtra("CF", mode);
        intent.putExtra("class", entry.getSequence());
        intent.putExtra("_id", entry.getId());
        if (withIcId) {
            intent.putExtra("icId", true);
        }
        if (withIcwcId) {
            intent.putExtra("icwcId", true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The record copy must be saved before its items, because the id returned by the save is what
     * each copied item points to. When keepCounters is false, the counters and item priorities
     * restart at 0.
     */
    public static void duplicateClass(Activity activity, Database db, DateEntry original, String mode, boolean withIcId, boolean keepCounters, int requestCode) {
        // duplicate
        DateEntry copy = original.copy();
        // The id is set to -1 before the save, and the id the save returns then replaces it.
        copy.setId(-1);
        copy.setText(copy.getText() + "-Copy");
        if (!keepCounters) {
            // reset counters
            copy.setYear(0);
            copy.setMonth(0);
        }
        copy.setId(ChecklistTable.saveChecklistRecord(db, copy));
        // Links are read by the original's id, so the copies made below are not picked up by this
        // query.
        Collection<Reminder> links = GroupCursorReader.queryLinks(db, original.getId());
        for (Reminder link : links) {
            if (!keepCounters) {
                link.setPriority(0);
            }
            link.setNote(link.getNote() + "-Copy");
            link.setId(-1);
            // Each copied item is tied to the new record by storing the copy's id through
            // setStartMillis.
            link.setStartMillis(copy.getId());
            ChecklistTable.saveChecklistItem(db, link);
        }
        // keepCounters is passed as withIcwcId, so the icwcId extra is present only when the
        // counters were kept.
        openClassEditor(activity, db, copy, mode, withIcId, keepCounters, requestCode);
    }

    public static void copyLessonsToSelectedClasses(final Activity activity, final Database db, final DateEntry template) {

        final ItemFilterDialog classDialog = DbRecordLoader.buildSelectableGroups(db, activity.getResources(), -1);

        classDialog.showChoiceDialog(activity, R.string.chS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                classDialog.resetToDefaults();
                Collection<CheckableItem> checkedClasses = classDialog.getCheckedItems();
                for (CheckableItem checkedClass : checkedClasses) {
                    final long classId = checkedClass.getId();
                    /// create checklist of that class
                    List<Transaction2> tasks = DbRecordLoader.listTasksSorted(db, classId, null, false, false);
                    // duplicate
                    DateEntry copy = template.copy();
                    copy.setId(-1);
                    copy.setSequence(classId);
                    copy.setYear(0);
                    // The month counter starts at the task count. For example, a class with 3
                    // tasks gives month 3, year 0, and three saved items.
                    copy.setMonth(tasks.size());
                    copy.setId(ChecklistTable.saveChecklistRecord(db, copy));

                    for (Transaction2 task : tasks) {
                        // Each new item links a task, through setEndMillis, to the saved copy,
                        // through setStartMillis, so the copy must be saved first to have an id.
                        Reminder link = new Reminder();
                        link.setEndMillis(task.getId());
                        link.setStartMillis(copy.getId());
                        ChecklistTable.saveChecklistItem(db, link);

                    }

                }
            }

        });

    }

}
