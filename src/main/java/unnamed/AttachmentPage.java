/*
 * Hosts a tabbed page whose spinner switches between two or four lazily built panels, plus an edit
 * container of name, rate, date and file fields that replaces the panel list while it is open. The
 * constructor registers the panel items and wires the edit views. onPanelsReady then fills the
 * spinner and applies the stored index. Each selection saves the index and calls
 * updateButtonVisibility, which builds the panel for that index on first use and mounts its
 * container. setIds pushes the parent and current ids into the panels and forces a reload, while
 * saveState and restoreState carry the edit fields, expansion flag and active panel key through a
 * Bundle.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.view.InputField;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttachmentPage extends BaseTabPage
{
	// --- keys for properties
	private static String KEY_COLLAPSED = "LVM_IS_FV";
	/**
	 * These keys and KEY_COLLAPSED above are the Bundle keys shared by saveState and restoreState;
	 * each value is read back under the same key it was written with.
	 */
	private static String KEY_NAME = "LVM_IS_FN";
	private static String KEY_DATE = "LVM_IS_FD";
	private static String KEY_RATE = "LVM_IS_FR";
	private static String KEY_FILE = "LVM_IS_FF";
	private static String KEY_CLASS_ID = "LVM_IS_CI";

	public int selectedIndex = -1;

	private AttachmentsView primaryHandler = null;
	private ItemListPanel secondaryHandler = null;

	/**
	 * Both ids stay -1 until setIds supplies them, and setIds treats a current id of -1 as always
	 * needing a refresh.
	 */
	protected long currentId = -1;
	protected long parentId = -1;

	// --- input fields of the edit container
	public InputField rateField = null;
	public InputField nameField = null;

	// --- date and file views of the edit container
	public TextView dateView = null;
	public TextView fileView = null;
	public View dateClearButton = null;

	// --- the two buttons in the container
	public View cancelButton = null;
	public View saveButton = null;

	// --- container of the edit fields
	ViewGroup container2 = null;

	// --- flags the panel expansion state
	protected boolean collapsed = false;

	/**
	 * constructs a new panel with attachments information.
	 */
	public AttachmentPage(Activity activity1, ViewGroup layout, ViewGroup eContainer, SharedPreferences preferences1, Database db,
			int appearance, long member, long policy)
	{
		// The preference key is suffixed with the member value, so each member keeps its own
		// stored spinner index.
		super(activity1, layout, eContainer, preferences1, db, appearance, "LVLK_ATT" + member);
		listsVisible = true;

		addPanelItem(activity.getText(R.string.label_enddate).toString(), R.drawable.ic_btn_insurances, null, false, true, true);
		addPanelItem(activity.getText(R.string.label_payment_view).toString(), R.drawable.ic_btn_movements, null, false, true, false);
		// Tariff and discounts panels are added only for member 0 with the addon detected, so the
		// page has either two or four panels; indexes 2 and 3 in updateButtonVisibility are
		// reachable only in the second case.
		if (member == 0 && AddonDetector.hasEp2Installed)
		{
			addPanelItem(activity.getText(R.string.label_tariff).toString(), R.drawable.ic_btn_rates, null, false, true, false);
			addPanelItem(activity.getText(R.string.label_discounts).toString(), R.drawable.ic_btn_expenses, null, false, true, false);
		}
		initViews();
	}

	/**
	 * initializes the inner container.
	 */
	private void initViews()
	{
		// The edit container is found through the list container's parent, so it must already be
		// in that layout before initViews runs.
		container2 = (ViewGroup) ((ViewGroup) this.getContainer().getParent()).findViewById(R.id.list_edit_container);

		nameField = UiUtils.createInputField(activity, -1, R.id.input_name, container2);
		rateField = UiUtils.createInputField(activity, -1, R.id.input_rate, container2);
		dateView = UiUtils.createTextView(activity, -1, R.id.input_date, container2);
		dateClearButton = container2.findViewById(R.id.btn_clear_date);

		// One handler, built around dateView and the clear button, serves every date picker dialog
		// opened by tapping the date.
		DateSetHandler dateHandler = new DateSetHandler(dateView, null, dateClearButton);
		dateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UiUtils.showDatePickerDialog(activity, dateHandler, v, dateView);
			}
		});
		dateClearButton.setOnTouchListener(this);
		dateClearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Clearing shows the far-future date rather than empty text, and only after the
				// user confirms the dialog.
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						DateUtils2.showDate(DateUtils2.getFarFuture(), dateView, dateClearButton);
					}
				};
				UiUtils.showConfirmDialog(activity, R.string.title_clear_date, R.string.msg_clear_date, -1, positiveListener);

			}
		});

		fileView = UiUtils.createTextView(activity, -1, R.id.input_file, container2);

		fileView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the file chooser rooted at the path currently shown in fileView; the
				// chosen file comes back through the activity's onActivityResult under request
				// code 39.
				Intent i = new Intent(activity, FileChooserActivity.class);
				i.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile((fileView.getText().toString())));
				i.putExtra(FileChooserActivity._RegexFilenameFilter, ".*\\.*$");
				i.putExtra("useLastUsedFolder", true);
				activity.startActivityForResult(i, 39);
			}
		});

		cancelButton = container2.findViewById(R.id.btn_cancel_edit);
		cancelButton.setOnTouchListener(this);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				collapse();
			}
		});

		saveButton = container2.findViewById(R.id.btn_add_item);
		saveButton.setOnTouchListener(this);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saving runs the active panel's onPause before the edit container closes;
				// restoreState calls the matching onResume when it reopens the container.
				getActivePanel().getIcon().onPause();
				collapse();
			}
		});

	}

	public void onDeleteClicked()
	{
		// Only the visible text is reset; the Date kept in dateView's tag, which saveState reads,
		// is left as it was.
		nameField.setText("");
		rateField.setText("");
		dateView.setText("");
		fileView.setText("");
	}

	/**
	 * called to expand the inner container.
	 */
	public void expand()
	{
		// The collapsed flag is true while the edit container is shown and the panel list is
		// hidden; saveState stores it, and restoreState calls expand when it is set.
		container.setVisibility(View.INVISIBLE);
		collapsed = true;

		if (container2 != null)
		{
			container2.setVisibility(View.VISIBLE);
			nameField.setVisibility(View.VISIBLE);
			rateField.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.VISIBLE);
			fileView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * called to collapse the inner container.
	 */
	public void collapse()
	{
		container.setVisibility(View.VISIBLE);
		collapsed = false;
		if (container2 != null)
		{
			container2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * called to add a new panel to this page.
	 */
	@Override
	public void addPanel(String label, int image, SelectorBase panel, boolean margins, boolean adjust, boolean accept)
	{
		super.addPanelItem(label, image, panel, margins, adjust, accept);
	}

	@Override
	public void onPanelsReady()
	{
		// Each spinner entry mirrors one panel item's text and count, so spinner positions equal
		// indexes into panels.
		spinner = (Spinner) activity.findViewById(R.id.main_form_selection);
		List<TextItem> list = new ArrayList<TextItem>();

		for (Choice info : panels)
			list.add(new TextItem(info.getText(), info.getCount()));

		IconTextAdapter adapter = new IconTextAdapter(activity, list);
		spinner.setAdapter(adapter);

		AdapterView.OnItemSelectedListener listener = new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// While ignoreSelection is set, a selection only clears the flag, so restoring the
				// stored index by code neither collapses the editor nor restarts the slide.
				if (ignoreSelection)
					resetIgnoreFlag();
				else
				{
					collapse();
					index = position;
					PreferenceSettings.putIntPref(prefKey, index, prefs);

					// While a slide is running, the new index is stored but nothing is redrawn;
					// with a pending refresh, the panel is swapped in directly instead of
					// animated.
					if (!sliding)
					{
						if (pendingRefresh)
							updateButtonVisibility(false);
						else
						{
							sliding = true;
							animateInNewPanel();
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		};

		spinner.setOnItemSelectedListener(listener);

		// The flag is set before onSelectionChanged so that the listener ignores the selection
		// which setSelection triggers there.
		ignoreSelection = true;
		onSelectionChanged();
	}

	public void setIds(long pId, long id)
	{
		// Example: calling setIds(5, 7) twice reloads only on the first call, since the second
		// finds currentId already 7, while setIds(5, -1) reloads every time.
		boolean changed = currentId != id;
		currentId = id;
		parentId = pId;

		if (changed || currentId == -1)
		{
			for (Choice ch : panels)
			{
				// Only PeriodSelector icons receive the new ids; panels not yet created are
				// skipped, and their constructors in updateButtonVisibility take parentId and
				// currentId later.
				if (ch.getIcon() != null && ch.getIcon() instanceof PeriodSelector)
				{
					PeriodSelector sel = (PeriodSelector) ch.getIcon();
					sel.setPeriod(pId, id);
				}

			}
			for (Choice ch : panels)
			{
				if (ch.getIcon() != null)
					ch.getIcon().refresh();
			}
			// needsReload makes updateButtonVisibility refresh the active panel even when its
			// container already has children.
			needsReload = true;
			updateButtonVisibility(false);

		}
	}

	@Override
	protected void onSelectionChanged()
	{
		if (spinner != null)
		{
			if (spinner.getSelectedItemPosition() != index)
			{
				// The stored index may exceed the spinner's size, for example index 3 saved while
				// four panels existed but only two entries now; it then falls back to 0.
				if (index >= spinner.getCount())
					index = 0;
				spinner.setSelection(index);
			}
		}
	}

	/**
	 * shows the selected panel, creating it on first use.
	 */
	@Override
	public void updateButtonVisibility(boolean animate)
	{
		pendingRefresh = false;

		// Each panel is created only the first time its index is shown: index 0 is an
		// AttachmentsView, and 1 to 3 are item lists whose last argument equals the index.
		if (index == 0 && panels.get(index).getIcon() == null)
			panels.get(index).setIcon(new AttachmentsView(this, activity, host, (View.OnTouchListener) activity, parentId, currentId));

		if (index == 1 && panels.get(index).getIcon() == null)
			panels.get(index).setIcon(new ItemListPanel(this, activity, host, (View.OnTouchListener) activity, parentId, currentId, 1));

		if (index == 2 && panels.get(index).getIcon() == null)
			panels.get(index).setIcon(new ItemListPanel(this, activity, host, (View.OnTouchListener) activity, parentId, currentId, 2));

		if (index == 3 && panels.get(index).getIcon() == null)
			panels.get(index).setIcon(new ItemListPanel(this, activity, host, (View.OnTouchListener) activity, parentId, currentId, 3));

		activePanel = panels.get(index);

		// Without animation, all views are cleared before the panel is added; with animation, the
		// old panel stays, and only an earlier copy of this panel's container is removed, so it is
		// never added twice.
		if (!animate)
			container.removeAllViews();
		if (activePanel.getIcon().getContainer().getChildCount() == 0 || needsReload)
		{
			activePanel.getIcon().refresh();
			needsReload = false;
		}

		if (animate)
			container.removeView(activePanel.getIcon().getContainer());
		container.addView(activePanel.getIcon().getContainer());
		// When animating, the new container starts invisible, and super.updateButtonVisibility
		// receives the same flag.
		if (animate)
			activePanel.getIcon().getContainer().setVisibility(View.INVISIBLE);
		super.updateButtonVisibility(animate);

	}

	@Override
	public void releaseHost()
	{
		super.releaseHost();
		if (primaryHandler != null)
			primaryHandler.release();
		if (secondaryHandler != null)
			secondaryHandler.release();
	}

	/**
	 * stores the page's state. can be used to restore the state using
	 * restoreState later.
	 * 
	 * @param bundle
	 *            container in which state information of the page is stored.
	 */
	public void saveState(Bundle bundle)
	{
		bundle.putBoolean(KEY_COLLAPSED, collapsed);

		if (nameField != null)
			bundle.putString(KEY_NAME, nameField.getText().toString());

		// The date is stored as a formatted string of the Date in dateView's tag, not as the
		// displayed text; restoreState parses it back into both the tag and the text.
		if (dateView != null)
			bundle.putString(KEY_DATE, DateUtils2.formatDateTime((Date) dateView.getTag()));

		if (rateField != null)
			bundle.putString(KEY_RATE, rateField.getText().toString());

		if (fileView != null)
			bundle.putString(KEY_FILE, fileView.getText().toString());

		if (getActivePanel() != null && getActivePanel().getIcon() != null)
		{
			// The active panel's selected key is handed back on restore to whichever panel is
			// active then.
			bundle.putLong(KEY_CLASS_ID, getActivePanel().getIcon().getSelectedKey());
		}

		// For index 0, the AttachmentsView is created if needed so that it can write its own state
		// into the same bundle.
		if (index == 0)
		{
			if (panels.get(index).getIcon() == null)
				panels.get(index).setIcon(new AttachmentsView(this, activity, host, (View.OnTouchListener) activity, parentId, currentId));

			((AttachmentsView) panels.get(index).getIcon()).saveState(bundle);
		}

	}

	/**
	 * restores the page's state.
	 * 
	 * @param bundle
	 *            container in which the state information is found.
	 */
	public void restoreState(Bundle bundle)
	{
		// A saved expanded state reopens the edit container and resumes the active panel, matching
		// the onPause run by the save button.
		if (bundle.getBoolean(KEY_COLLAPSED))
		{
			expand();
			getActivePanel().getIcon().onResume();
		}

		if (nameField != null)
			nameField.setText(bundle.getString(KEY_NAME));

		if (dateView != null)
		{
			dateView.setText(DateUtils2.formatParsedDate(bundle.getString(KEY_DATE)));
			dateView.setTag(DateUtils2.parseDateTime(bundle.getString(KEY_DATE)));
		}

		if (rateField != null)
			rateField.setText(bundle.getString(KEY_RATE));

		if (fileView != null)
			fileView.setText(bundle.getString(KEY_FILE));

		if (getActivePanel() != null && getActivePanel().getIcon() != null)
		{
			getActivePanel().getIcon().setSelectedKey(bundle.getLong(KEY_CLASS_ID));
		}

		if (index == 0 && index == 0)
		{
			if (panels.get(index).getIcon() == null)
				panels.get(index).setIcon(new AttachmentsView(this, activity, host, (View.OnTouchListener) activity, parentId, currentId));
			((AttachmentsView) panels.get(index).getIcon()).restoreState(bundle);
		}

	}

	public boolean getCollapsed()
	{
		return collapsed;
	}

}
