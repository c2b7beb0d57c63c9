/*
 * Base callback whose hooks do nothing and return false, so a subclass overrides only the events
 * it handles. It also carries shared title, position, state and flag fields. blockEvents only
 * clears busy after the given number of milliseconds; the caller sets it. The handler binds to the
 * calling thread's Looper, so it must be called from such a thread, such as the UI thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;

import de.galralor.androclass_d.main.COV;

public class CoverCallback {

    public String title;
    public int position;
    protected int state = 0;
    protected boolean loading = false;
    protected boolean busy = false;

    public void onEntryOpened(COV activity, Database db) {
    }

    public void onEntryChanged(COV activity, Database db, Identified entry) {
    }

    public boolean onEntryLongPress(COV activity, Database db, long entry) {
        return false;
    }

    public boolean onCheckChanged(COV activity, Identified entry) {
        return false;
    }

    public void onEntryUpdated(COV activity, Database db, long state, Cell entry) {
    }

    public void onListReady(COV activity, Database db, ListView list) {
    }

    public void onViewReady(COV activity, ViewGroup root) {
    }

    public void onEntryDeleted(COV activity, Database db) {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    protected void blockEvents(int time) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
            }
        }, time);
    }
}
