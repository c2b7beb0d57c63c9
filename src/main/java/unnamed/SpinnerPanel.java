/*
 * Lets the user pick panels through a Spinner as well as by swipes: the constructor adds four
 * panels, plus a fifth when AddonDetector.hasEp2Installed, and onPanelsReady fills the spinner
 * from their titles and icons. A selection stores the index and usually starts animateInNewPanel,
 * while updateButtonVisibility creates the chosen panel's SelectorBase on demand, loads it for
 * lastStateId and attaches its ListView. onStateEvent follows the current class row from a
 * ClassStrip and clears all panels when it changes. Whether lists appear at all comes from two
 * saved booleans read in onPreferencesLoaded.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown mit Panels.
 */
public class SpinnerPanel extends BaseTabPage {

	private EntryListView entryList = null;
	private TaskListView taskList = null;
	private ClassListView classListView = null;
	private ChecklistView checklistView = null;
	private ClassListPage classListPage = null;

	/**
	 * The selection listener saves under this key, while showNext, showPrevious and setIndex save
	 * under prefKey; the constructor passes a null key, so both stay equal.
	 */
	protected final String prefKeyFinal = "LVLK_M";

	/**
	 * Row id of the class last reported by onStateEvent; every panel loads for it.
	 */
	protected long lastStateId;

	/**
	 * BaseTabPage's constructor already runs onPreferencesLoaded before any panel is added.
	 * currentVersion goes into the position parameter.
	 */
	public SpinnerPanel(Activity a, ViewGroup tp, LinearLayout ll,
			SharedPreferences prefs, Database host, int currentVersion) {
		super(a, tp, ll, prefs, host, currentVersion, null);


		addPanelItem(activity.getText(R.string.schedule).toString(),
				R.drawable.ic_action_go_to_today, null, true, true, false);

		addPanelItem(activity.getText(R.string.title_task_list).toString(),
				R.drawable.ic_action_edit, null, true, true, false);

		addPanelItem(activity.getText(R.string.title_class_list).toString(),
				R.drawable.ic_action_group, null, true, true, false);

        addPanelItem(activity.getText(R.string.title_school).toString(),
                R.drawable.ic_action_view_as_list, null, true, true, false);

		// The fifth panel exists only with the addon, matching the index 4 branch in
		// updateButtonVisibility.
		if (AddonDetector.hasEp2Installed) {
			addPanelItem(activity.getText(R.string.title_timegrid).toString(),
					R.drawable.ic_action_go_to_today, null, true, true, false);
		}

		// Called after all items are added so the spinner adapter lists every panel.
		onPanelsReady();

	}

	@Override
	public void onPanelsReady() {

        // The spinner is looked up in the whole activity layout, not in listContainer.
        spinner = (Spinner) activity.findViewById(R.id.spinnerPanel);


		List<TextItem> items = new ArrayList<TextItem>();
		for (Choice ch : panels) {
			// getCount holds the drawable id stored by addPanelItem and supplies the icon.
			items.add(new TextItem(ch.getText(), ch.getCount()));
		}
		IconTextAdapter adapter = new IconTextAdapter(activity, items);

		spinner.setAdapter(adapter);

		AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {


				// Consumes the single callback caused by showNext, showPrevious or setIndex.
				if (ignoreSelection) {
					ignoreSelection = false;
					return;
				}

				index = position;
                PreferenceSettings.putIntPref(prefKeyFinal, index, prefs);


				// During a slide the new index is saved but no new slide starts.
				if (!sliding) {
					if (pendingRefresh) {
						updateButtonVisibility(false);
					} else {
						sliding = true;
						animDuration = animDuration;
						animateInNewPanel();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};

		spinner.setOnItemSelectedListener(selectedListener);

		// Moves the spinner to the saved index.
		onSelectionChanged();
	}

	public void onStateEvent(final ClassStrip classStrip) {

		// Repeated events for the same class row only update the title.
		boolean changed = lastStateId != classStrip.getCurrentRowId();
		lastStateId = classStrip.getCurrentRowId();
        title=classStrip.getCurrentItem()!=null ? classStrip.getCurrentItem().getTextClassname()
                :" ";
        //If the class changed
		if (changed) {
			clearAllPanels();
			// A slide that runs on the dropped views never ends (the host reports the spinner's
			// first selection while the screen is still being built), so it is over here.
			sliding = false;
			// With the lists hidden, listsVisible is raised just for this call so the active panel
			// is still created and loaded for the new class, then lowered again.
			if (listsVisible) {
				needsReload = true;
				onSelectionChanged();
                //And update the UI
				updateButtonVisibility(false);
			} else {
				listsVisible = true;
				updateButtonVisibility(false);
				listsVisible = false;
			}
		}
	}



	/**
	 * Loads the panel again for the current class instead of calling its refresh.
	 */
	@Override
	public void refreshItem(int pos) {
		super.loadItemAt(pos, lastStateId);
	}

	@Override
	protected void onSelectionChanged() {

		// Only moves the spinner when its position differs from index.
		if (spinner.getSelectedItemPosition() != index) {
			spinner.setSelection(index);
		}

	}

	/**
	 * With lists shown: creates the SelectorBase for index if missing, each of indices 0 to 4 with
	 * its own view type, makes it active, loads it for lastStateId when its ListView has no
	 * adapter or needsReload is set, and puts its view into the container. Without listReloaded
	 * the container is emptied first; with it, the old view stays for the slide and the new one is
	 * added invisible. Button visibility then follows through the base class.
	 */
	@Override
	public void updateButtonVisibility(boolean listReloaded) {
		pendingRefresh = false;
		if (listsVisible) {

			if (index == 0 && panels.get(index).getIcon() == null) {
				panels.get(index).setIcon(
						new EntryListView(this, activity, host, (View.OnTouchListener) activity,
								R.layout.search_entry_row, R.layout.entry_row,
								3L));
			}

			if (index == 1 && panels.get(index).getIcon() == null) {
				panels.get(index).setIcon(
						new TaskListView(this, activity, host, (View.OnTouchListener) activity,
								R.layout.search_entry_row, R.layout.task_row));
			}

			if (index == 2 && panels.get(index).getIcon() == null) {
				panels.get(index).setIcon(
						new ClassListView(this, activity, host, (View.OnTouchListener) activity,
								R.layout.search_student_row, R.layout.student_row));
			}

			if (index == 3 && panels.get(index).getIcon() == null) {

				panels.get(index).setIcon(
						new ChecklistView(this, activity, host, (View.OnTouchListener) activity,
								R.layout.search_entry_row, 2130903073));
			}

			if (index == 4 && panels.get(index).getIcon() == null) {
				panels.get(index).setIcon(
						new ClassListPage(this, activity, host, (View.OnTouchListener) activity,
								R.layout.search_entry_row, R.layout.classlist_row,
								3L));
			}

			activePanel = panels.get(index);

			if (!listReloaded)
				container.removeAllViews();

			// Each panel's container is cast to ListView here.
			if (((ListView) activePanel.getIcon().getContainer()).getAdapter() == null
					|| needsReload) {

				activePanel.getIcon().load(lastStateId, true);
				needsReload = false;
			}
			// Removing first keeps the view from being added twice when it is already a child of
			// the container.
			container.removeView(activePanel.getIcon().getContainer());
			container.addView(activePanel.getIcon().getContainer());

			if (listReloaded) {
				activePanel.getIcon().getContainer()
						.setVisibility(View.INVISIBLE);
			}

		}

		super.updateButtonVisibility(listReloaded);
	}

	@Override
	public void onPreferencesLoaded() {

		// Lists show only when SHOWLISTSVIEW (default true) and LISTSVIEWVISIBLE (default false)
		// are both true; both containers follow that result.
		showListsView = prefs.getBoolean("SHOWLISTSVIEW",
				true);
		if (showListsView)
			listsVisible = prefs.getBoolean("LISTSVIEWVISIBLE",
					false);
		else
			listsVisible = false;

		if (listsVisible) {
			listContainer.setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
		} else {
			listContainer.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
		}

	}

	@Override
	public void onListsVisibleChanged(boolean _listsVisible) {
		// Saves the new flag, then reapplies it through onPreferencesLoaded.
		PreferenceSettings.putBooleanPref("LISTSVIEWVISIBLE",
				_listsVisible, prefs);
		onPreferencesLoaded();
	}

	@Override
	public void releaseHost() {
		super.releaseHost();
		if (entryList != null)
			entryList.release();
	}
}
