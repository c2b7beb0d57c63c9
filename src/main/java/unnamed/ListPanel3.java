/*
 * A SelectorBase that hands out its ListView as the container BaseTabPage attaches and slides;
 * loadPreferences only tells the list's ArrayAdapter that its data changed.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListPanel3 extends SelectorBase {

    protected ListView listView;
    protected int maxItems = 1000;
    protected ListAdapter listAdapter = null;

    @Override
    public ViewGroup getContainer() {
        return getListView();
    }

    public ListPanel3(Activity a, Database h) {
        super(a, h);
    }

    public ListView getListView() {
        return listView;
    }

    public void loadPreferences() {
        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
