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
     * When x is true the class name and day visibility are left as they are. When x is false and w
     * is true, both are hidden, although the day text has already been set.
     */
    public static void fillClassRow(RelativeLayout z, DateEntry y, boolean x, boolean w) {
        TextView f = (TextView) z.findViewById(R.id.classday);
        f.setText(DateUtils2.formatPreferredDateShort(y.getDate()));
        if (!x) {
            TextView ll = (TextView) z.findViewById(R.id.classname);
            if (w) {
                ll.setVisibility(View.GONE);
                f.setVisibility(View.GONE);
            } else {
                ll.setText("");
                ll.setVisibility(View.VISIBLE);
                f.setVisibility(View.VISIBLE);
            }
        }
        TextView kk = (TextView) z.findViewById(R.id.classinfo);
        kk.setText(y.getText());

        TextView k = (TextView) z.findViewById(R.id.class_number);
        // The class_number view shows the entry's year value and class_tardies shows its month
        // value, each turned into a string by concatenation.
        String n = "" + y.getYear();
        k.setText(n);

        TextView k2 = (TextView) z.findViewById(R.id.class_tardies);
        k2.setText("" + y.getMonth());

    }

    public static void openClassEditor(Activity D, Database lb, DateEntry dde, String F, boolean Y, boolean Y2, int W) {
        Intent k = new Intent(D, CLE.class);
        k.putExtra("CLE_AT", 1);
        k.putExtra("CF", F);
        k.putExtra("class", dde.getSequence());
        k.putExtra("_id", dde.getId());
        if (Y) {
            k.putExtra("icId", true);
        }
        if (Y2) {
            k.putExtra("icwcId", true);
        }
        D.startActivityForResult(k, W);
    }

    /**
     * The record copy must be saved before its items, because the id returned by the save is what
     * each copied item points to. When JJJ is false, the counters and item priorities restart at
     * 0.
     */
    public static void duplicateClass(Activity h, Database lb, DateEntry ae, String K, boolean JJ, boolean JJJ, int V) {
        // duplicate
        DateEntry nc = ae.copy();
        nc.setId(-1);
        nc.setText(nc.getText() + "-Copy");
        if (!JJJ) {
            // reset counters
            nc.setYear(0);
            nc.setMonth(0);
        }
        long nid = ChecklistTable.saveChecklistRecord(lb, nc);
        nc.setId(nid);
        // Items are looked up by the original's id, so the copy's items are never picked up again
        // here.
        Collection<Reminder> jj = GroupCursorReader.queryLinks(lb, ae.getId());
        for (Reminder rt : jj) {
            if (!JJJ) {
                rt.setPriority(0);
            }
            rt.setNote(rt.getNote() + "-Copy");
            rt.setId(-1);
            // setStartMillis carries the parent record id here, not a time.
            rt.setStartMillis(nc.getId());
            ChecklistTable.saveChecklistItem(lb, rt);
        }
        openClassEditor(h, lb, nc, K, JJ, JJJ, V);
    }

    /**
     * For each checked class, this saves a new record with sequence set to that class, year 0 and
     * month equal to that class's task count. It then saves one item per task, linking the task id
     * (endMillis) to the new record (startMillis). A class with no tasks gets a record with month
     * 0 and no items.
     */
    public static void copyLessonsToSelectedClasses(final Activity act, final Database lb, final DateEntry ddl) {

        final ItemFilterDialog ad = DbRecordLoader.buildSelectableGroups(lb, act.getResources(), -1);

        ad.showChoiceDialog(act, R.string.chS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ad.resetToDefaults();
                Collection<CheckableItem> gm = ad.getCheckedItems();
                for (CheckableItem fp : gm) {
                    final long cid = fp.getId();
                    /// create checklist of that class
                    List<Transaction2> ln = DbRecordLoader.listTasksSorted(lb, cid, null, false, false);
                    // duplicate
                    DateEntry nc = ddl.copy();
                    nc.setId(-1);
                    nc.setSequence(cid);
                    nc.setYear(0);
                    nc.setMonth(ln.size());
                    nc.setId(ChecklistTable.saveChecklistRecord(lb, nc));

                    for (Transaction2 te : ln) {
                        Reminder rt = new Reminder();
                        rt.setEndMillis(te.getId());
                        rt.setStartMillis(nc.getId());
                        ChecklistTable.saveChecklistItem(lb, rt);

                    }

                }
            }

        });

    }

}
