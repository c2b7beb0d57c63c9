/*
 * Edits one record held as a Track: two names, a date, a detail text, a count, a color pair, a
 * choice from a loaded name list, two Contact blocks, and a set of linked subjects kept in an
 * ItemFilterDialog. onCreate reads the type, name and group id from the saved bundle or the intent
 * extras, wires each form row to a text-input, list or color dialog, builds the attachment page
 * and then calls loadState. loadState fills the views from the database record, or from a
 * RetainedState left by a configuration change. Changes to the subject list are written at once
 * through saveAll and refreshViews. The record and its contacts are written only in onFinishing,
 * which for a new record adopts the new row id and then links the checked subjects.
 */
package de.galralor.androclass_d.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.AxisConfig;
import unnamed.Registry;
import unnamed.NamedItem;
import unnamed.Offer;
import unnamed.SubjectDialogs;
import unnamed.Track;
import unnamed.Contact;
import unnamed.RetainedState;
import unnamed.Cell;
import unnamed.Database;
import unnamed.RowIdHolder;
import unnamed.ItemFilterDialog;
import unnamed.CheckableItem;
import unnamed.ColorUtils;
import unnamed.DbRecordLoader;
import unnamed.CacheUtil;
import unnamed.DateUtils2;
import unnamed.UiUtils;
import unnamed.StorageUtil;
import unnamed.MarkSchemes;
import unnamed.AttachmentPage;

/**
 * SubjectEditActivity Activity - Creates a new or edits an existing subject
 */
public class SubjectEditActivity extends DialogActivity implements OnTouchListener {
	/** Member variables */
	private TextView nameView;
	/**
	 * These text views are filled by loadState and read back by collectSubjectData and the two
	 * collect*Data methods, so a view added here needs an entry in both places.
	 */
	private TextView secondNameView;
	private TextView dateView;
	private TextView detailView;
	private TextView groupView;
	private TextView countView;
	private TextView firstValueView;
	private TextView secondValueView;
	/**
	 * Rows of the first contact block, copied to and from dataA.
	 */
	private TextView firstFieldAView;
	private TextView secondFieldAView;
	private TextView thirdFieldAView;
	private TextView fourthFieldAView;

	/**
	 * Rows of the second contact block, copied to and from dataB.
	 */
	private TextView firstFieldBView;
	private TextView secondFieldBView;
	private TextView thirdFieldBView;
	private TextView fourthFieldBView;
	private TextView emptyView;

	/**
	 * The collapsed/expanded header pair and the detail/edit panel pair always switch together,
	 * through toggleFormPanels or the expanded header's click listener.
	 */
	private View collapsedPanel;
	private View expandedPanel;
	private View detailPanel;
	private View editPanel;
	private Button addButton;
	private Button editButton;
	private AttachmentPage attachmentPage;

	protected GestureDetector gestureDetector;
	/**
	 * Last view passed to onTouch; confirmSave clicks it, so it is null until a touch has arrived.
	 */
	private View touchedView;
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so a menu selection depends on
	 * the menu having been built for the same view.
	 */
	private View contextView;
	private boolean dirty = false;
	/**
	 * True only while onRetainNonConfigurationInstance runs collectSubjectData, which then skips
	 * writing the contacts to the database.
	 */
	private boolean retainingState = false;

	/** Member variables */
	private int type = 0;
	private String pendingName = "";
	/**
	 * Read from the saved bundle or the extras under "cl_gp" and stored on the record through
	 * setDeadline.
	 */
	private long groupId = -1;
	/**
	 * Reused by saveFirstData, so a contact loaded in loadState is updated in place instead of
	 * being replaced by a new object.
	 */
	private Contact dataA = null;
	private Contact dataB = null;
	/**
	 * Loaded in loadState for an existing record; onFinishing fills it through collectSubjectData
	 * and creates a new Track when it is still null.
	 */
	private Track item = null;
	/**
	 * Names shown by the list dialog; loadState uses the record's end time as an index into a
	 * freshly loaded copy of this list.
	 */
	private List<NamedItem> groups;
	private ItemFilterDialog subjectList = new ItemFilterDialog();
	/**
	 * Holds the chosen row id, set by loadState from the record's end time and read back by
	 * collectSubjectData as the end time.
	 */
	private RowIdHolder selectionState = new RowIdHolder();

	/**
	 * Dialog 12 is built only while dialogState is disabled; otherwise every id returns null. For
	 * an unsaved record (itemId -1) only an alert is shown and null is returned. Otherwise a
	 * text-input dialog is built whose confirm button adds a new default-checked CheckableItem
	 * with row id -1 and calls saveAll right away.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (!dialogState.isEnabled()) {
			switch (id) {
			case 12:
				if (itemId == -1) {
					UiUtils.showAlert(this, 2131166314, 2131165455, null);
				} else {
					final View view = UiUtils.inflateLayout(this, 2130903110);
					final EditText input = (EditText) view.findViewById(R.id.text_changeable);
					dialogState.setEditText(input);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog alert = builder.setTitle(dialogState.getMonth()).setView(view).setPositiveButton(2131166271, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = input.getText().toString();
							// Names made only of whitespace add nothing, but the dialog is still
							// removed below.
							if (!name.trim().equals("")) {
								// Records the current checks before the new item joins the list.
								subjectList.saveCheckedState();
								CheckableItem item = new CheckableItem(name, -1, false);
								item.setDefaultChecked(true);
								subjectList.addItem(item);
								saveAll();
							}
							// Removing the managed dialog makes the next showDialog(12) run
							// onCreateDialog again with a fresh layout and input instead of
							// reusing the cached one.
							removeDialog(12);
						}
					}).create();
					showKeyboardOnFocusDialog(input, alert);
					dialog = alert;
				}
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Runs on each showing of dialog 12 and applies the settings stored in dialogState: getYear as
	 * the maximum text length, getMonth as the title when non-zero, and getDay as the number of
	 * lines. For example getDay 3 turns off single-line mode and sets three lines, while getDay 1
	 * only sets one line.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 12) {
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(dialogState.getYear()) };
			if (dialogState.getEditText() != null) {
				dialogState.getEditText().setFilters(inputFilters);
			}
			if (dialogState.getMonth() != 0) {
				dialog.setTitle(dialogState.getMonth());
			}
			if (dialogState.getEditText() != null) {
				if (dialogState.getDay() > 1) {
					dialogState.getEditText().setSingleLine(false);
				}
				dialogState.getEditText().setLines(dialogState.getDay());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// layoutId and setContentView point at different layouts; layoutId is a field of the
			// base class.
			layoutId = 2130903138;
			setContentView(2130903074);
			// Bundle.getInt returns 0 for a missing key, so with a saved bundle the value is never
			// -1 and the extras are consulted only on a first start.
			type = (savedInstanceState != null ? savedInstanceState.getInt("classtype") : -1);
			if ((type == -1) && extras.containsKey("classtype")) {
				type = (extras != null ? extras.getInt("classtype") : -1);
			}

			String value = (savedInstanceState != null ? savedInstanceState.getString("name") : "");
			// getString returns null for a missing key; a null or empty saved name falls back to
			// the extras, the empty case only when the extras hold a name.
			if ((value == null) || ((value.equals("")) && (extras.containsKey("name")))) {
				value = (extras != null ? extras.getString("name") : "");
			}

			// Same pattern as the type: getLong gives 0 for a missing key, so -1 appears only
			// without a saved bundle.
			groupId = savedInstanceState != null ? savedInstanceState.getLong("cl_gp") : -1;
			if ((groupId == -1) && extras.containsKey("cl_gp")) {
				groupId = (extras != null ? extras.getLong("cl_gp") : -1);
			}

			if (type == 0) {
				setTitleResource(2131165486);
			} else {
				setTitleResource(2131165498);
			}

			secondaryView = findViewById(R.id.subject_container);
			emptyView = (TextView) findViewById(R.id.text_empty);

			// The collapsable panels
			collapsedPanel = findViewById(R.id.layout_group_panel_closed);
			expandedPanel = findViewById(R.id.layout_group_panel_open);
			detailPanel = findViewById(R.id.subject_group_detail);
			editPanel = findViewById(R.id.subject_group_edit);
			// The collapsed header opens the edit panel, and a click on the expanded header
			// returns to the detail panel.
			if ((collapsedPanel != null) && (expandedPanel != null)) {
				collapsedPanel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleFormPanels();
					}
				});
				expandedPanel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						collapsedPanel.setVisibility(View.VISIBLE);
						expandedPanel.setVisibility(View.GONE);
						detailPanel.setVisibility(View.VISIBLE);
						editPanel.setVisibility(View.GONE);
					}
				});
			}

			// The list must be built before refreshSubjectList and updateEmptyState, which both
			// read it; itemId comes from the base class.
			subjectList = DbRecordLoader.buildSubjectGroups(helper, getResources(), itemId);
			groups = MarkSchemes.loadSchemeNames(this, helper);
			refreshSubjectList();
			updateEmptyState();

			nameView = (TextView) findViewById(R.id.subject_groupname);
			LinearLayout nameViewWrapper = (LinearLayout) findViewById(R.id.layout_group_name);
			nameViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(nameView, 12, 2131165524, 0);
				}
			});

			secondNameView = (TextView) findViewById(R.id.subject_group_name2);
			LinearLayout secondNameViewWrapper = (LinearLayout) findViewById(R.id.subject_group_name2_wrapper);
			secondNameViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(secondNameView, 12, 2131165500, 0);
				}
			});

			// Type 1 fixes the name to the passed value and removes its click listener, shows the
			// second name row, and further down hides the date and detail rows; other types hide
			// the second name row.
			if (type == 1) {
				nameView.setEnabled(false);
				nameView.setText(value);
				nameViewWrapper.setOnClickListener(null);
				showAll(secondNameViewWrapper);
			} else {
				hideAll(secondNameViewWrapper);
			}

			dateView = (TextView) findViewById(R.id.subject_date);
			LinearLayout dateViewWrapper = (LinearLayout) findViewById(R.id.layout_subject_date);
			dateViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(dateView, 25, 2131165526, 0);
				}
			});

			if (type == 1) {
				hideAll(dateViewWrapper);
			}

			detailView = (TextView) findViewById(R.id.subject_teacher);
			LinearLayout detailViewWrapper = (LinearLayout) findViewById(R.id.layout_subject_teacher);
			detailViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(detailView, 10, 2131165525, 0);
				}
			});
			if (type == 1) {
				hideAll(detailViewWrapper);
			}

			groupView = (TextView) findViewById(R.id.subject_scheme);
			LinearLayout groupViewWrapper = (LinearLayout) findViewById(R.id.layout_subject_scheme);
			groupViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The list dialog offers the loaded groups and records the choice in
					// selectionState, which collectSubjectData stores as the end time.
					showListDialog(groupView, 2131165475, 8, groups, selectionState, 2131166247);
				}
			});

			countView = (TextView) findViewById(R.id.subject_factor);
			LinearLayout countViewWrapper = (LinearLayout) findViewById(R.id.layout_subject_factor);
			countViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(countView, 10, 2131166724, 22);
				}
			});

			firstValueView = (TextView) findViewById(R.id.subject_color_primary);
			LinearLayout firstValueViewWrapper = (LinearLayout) findViewById(R.id.subject_color_primary_wrapper);
			firstValueViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The color rows mark the form as changed before the picker opens; the picker
					// writes its choice to the view, whose tag collectSubjectData reads.
					dataChanged = true;
					ColorUtils.showColorPicker(SubjectEditActivity.this, helper, firstValueView);
				}
			});

			secondValueView = (TextView) findViewById(R.id.subject_color_secondary);
			LinearLayout secondValueViewWrapper = (LinearLayout) findViewById(R.id.subject_color_secondary_wrapper);
			secondValueViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dataChanged = true;
					ColorUtils.showColorPicker(SubjectEditActivity.this, helper, secondValueView);
				}
			});

			// Primary list of specifics
			firstFieldAView = (TextView) findViewById(R.id.subject_general_name);
			LinearLayout firstFieldAViewWrapper = (LinearLayout) findViewById(R.id.subject_general_name_wrapper);
			firstFieldAViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Name and e-mail rows use sentence capitalization through showTextInputFull;
					// the other contact rows use the plain showTextInput.
					showTextInputFull(firstFieldAView, 20, 2131166300, 0, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			});

			secondFieldAView = (TextView) findViewById(R.id.subject_general_email);
			LinearLayout secondFieldAViewWrapper = (LinearLayout) findViewById(R.id.subject_general_email_wrapper);
			secondFieldAViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInputFull(secondFieldAView, 20, 2131166298, 0, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			});

			thirdFieldAView = (TextView) findViewById(R.id.subject_general_phone);
			LinearLayout thirdFieldAViewWrapper = (LinearLayout) findViewById(R.id.subject_general_phone_wrapper);
			thirdFieldAViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(thirdFieldAView, 80, 2131166296, 0);
				}
			});

			fourthFieldAView = (TextView) findViewById(R.id.subject_general_address);
			LinearLayout fourthFieldAViewWrapper = (LinearLayout) findViewById(R.id.subject_general_address_wrapper);
			fourthFieldAViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(fourthFieldAView, 20, 2131166304, 0);
				}
			});

			// Secondary list of specifics
			firstFieldBView = (TextView) findViewById(R.id.subject_general_name2);
			LinearLayout firstFieldBViewWrapper = (LinearLayout) findViewById(R.id.subject_general_name2_wrapper);
			firstFieldBViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInputFull(firstFieldBView, 20, 2131166300, 0, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			});

			secondFieldBView = (TextView) findViewById(R.id.subject_general_email2);
			LinearLayout secondFieldBViewWrapper = (LinearLayout) findViewById(R.id.subject_general_email2_wrapper);
			secondFieldBViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInputFull(secondFieldBView, 20, 2131166298, 0, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}
			});

			thirdFieldBView = (TextView) findViewById(R.id.subject_general_phone2);
			LinearLayout thirdFieldBViewWrapper = (LinearLayout) findViewById(R.id.subject_general_phone2_wrapper);
			thirdFieldBViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(thirdFieldBView, 80, 2131166296, 0);
				}
			});

			fourthFieldBView = (TextView) findViewById(R.id.subject_general_address2);
			LinearLayout fourthFieldBViewWrapper = (LinearLayout) findViewById(R.id.subject_general_address2_wrapper);
			fourthFieldBViewWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextInput(fourthFieldBView, 20, 2131166304, 0);
				}
			});

			addButton = (Button) findViewById(R.id.button_addmark);
			addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Confirming the choice dialog runs saveAll, which writes the changed checks
					// to the database right away.
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveAll();
						}
					};
					subjectList.showChoiceDialog(SubjectEditActivity.this, 2131166906, listener);
				}
			});
			editButton = (Button) findViewById(R.id.button_editmark);
			editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes no target view; the entered text is handled by dialog 12's confirm
					// button, which adds a subject.
					showTextInput(null, 25, 2131165508, 12);
				}
			});
			// Created before loadState, which calls attachmentPage.setIds.
			attachmentPage = new AttachmentPage(this, (ViewGroup) findViewById(R.id.subject_group_page), (ViewGroup) findViewById(R.id.subject_group_page_wrapper), prefs, helper, 0,
					3L, itemId);
			attachmentPage.setIgnoreSelection(true);
			attachmentPage.onPanelsReady();

			// Must exist before any touch reaches onTouch, which passes every event to it.
			gestureDetector = new GestureDetector(this, new GestureHandler());
			loadState();
			RelativeLayout securityButton = (RelativeLayout) findViewById(R.id.button_container);
			// dialogState is disabled first so that onCreateDialog hands id 3 on to the base class
			// instead of returning null.
			securityButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogState.setEnabled(false);
					showDialog(3);
				}
			});
		} catch (NullPointerException exc) {
			String log = Log.getStackTraceString(exc);
			StorageUtil.logPlain(new java.util.Date().toGMTString() + ", CE");
			StorageUtil.logPlain("CE, " + log);
			onBeforeBack();
		}
	}

	/**
	 * Hide or show the empty hint
	 */
	private void updateEmptyState() {
		if (subjectList.getCheckedItems().size() <= 0 && type != 1) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hide all elements of a complex view
	 */
	private void hideAll(ViewGroup wrapper) {
		for (int count = 0; count < wrapper.getChildCount(); count++) {
			wrapper.getChildAt(count).setVisibility(View.GONE);
		}
	}

	/**
	 * Show all elements of a complex view
	 */
	private void showAll(ViewGroup wrapper) {
		for (int count = 0; count < wrapper.getChildCount(); count++) {
			wrapper.getChildAt(count).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Display all the subjects in the form
	 */
	private void refreshSubjectList() {
		// All rows are removed first so that repeated calls do not duplicate entries; one row is
		// then inflated per checked item, in list order.
		LinearLayout subjectWrapper = (LinearLayout) findViewById(R.id.subject_names);
		subjectWrapper.removeAllViews();
		getResources().getColor(2131492974);
		getResources().getColor(2131492975);
		for (CheckableItem entry : subjectList.getCheckedItems()) {
			LinearLayout oneLayout = UiUtils.inflateLayout(this, 2130903250);
			TextView text = (TextView) oneLayout.findViewById(R.id.text_group_name);
			text.setText(entry.getText());
			subjectWrapper.addView(oneLayout);
		}
	}

	/**
	 * Saves all items of the dialog
	 */
	private void saveAll() {
		// First remove all subjects that were previously checked
		for (CheckableItem entry : subjectList.getCheckedNotDefault()) {
			if (itemId != -1) {
				if (DbRecordLoader.hasAnyData(helper, entry.getId())) {
					confirmDelete(this, helper, entry.getId(), entry.getText());
				} else {
					helper.deleteSubjectData(entry.getId());
				}
			}
		}

		// Then create or update all new entries
		for (CheckableItem entry : subjectList.getUncheckedDefault()) {
			if (itemId != -1) {
				createEntry(entry);
			}
		}
		subjectList.resetToDefaults();
		refreshViews();
	}

	/**
	 * Creates a single new entry
	 */
	private void createEntry(CheckableItem entry) {
		long createdId = helper.saveSubject(entry.getText(), 0.0f, 0, 0, Long.valueOf(itemId));
		entry.setId(createdId);
		// The subject cache (Registry.valuesById) learns the new subject at once.
		CacheUtil.loadDefinitions(helper);
		double defWeight = -2;
		if (prefs.getBoolean("b.b.a", false)) {
			defWeight = -1;
		}
		for (AxisConfig course : DbRecordLoader.listOptionsByLeft(helper, 1L)) {
			if (course.getType() == 1) {
				if (CacheUtil.findRelation(createdId, course.getId()) == null) {
					Offer offer = new Offer();
					offer.setSentAt(itemId);
					offer.setStartTime(course.getId());
					offer.setEndTime(createdId);
					// The offer is added to the cached list directly, so the cache matches the
					// saved scale row without a reload.
					Registry.offers.add(offer);
					helper.saveScale(-1L, "", defWeight, createdId, itemId, course.getId(), false, true, -1L);
				}
			}
		}
		for (AxisConfig course : DbRecordLoader.listOptionsByRight(helper, 1L)) {
			if (course.getType() == 1) {
				if (CacheUtil.findRelation(createdId, course.getId()) == null) {
					Offer offer = new Offer();
					offer.setSentAt(itemId);
					offer.setStartTime(course.getId());
					offer.setEndTime(createdId);
					Registry.offers.add(offer);
					helper.saveScale(-1L, "", defWeight, createdId, itemId, course.getId(), false, true, -1L);
				}
			}
		}
	}

	/**
	 * Invoke a function to confirm the deletion of an item
	 * 
	 * @param activity
	 *            Activity that shows the confirmation dialogs
	 * @param helper
	 *            Database, passed on to the second confirmation
	 * @param subjectId
	 *            Item to delete
	 * @param name
	 *            Name of subject for confirmation dialog
	 */
	public void confirmDelete(final Activity activity, final Database helper, final long subjectId, final String name) {
		// The first dialog names the subject; confirming it opens the second confirmation in
		// deleteEntry. The helper argument is only passed on, because deleteEntry deletes through
		// the activity's own helper.
		UiUtils.showConfirmDialog(activity, -1, 2131165451, UiUtils.getStringRes(this, 2131165453) + " \"" + name + "\"", null, 2130837539,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEntry(activity, helper, subjectId, name);
					}
				}, null);
	}

	/**
	 * Second confirmation step; only its confirm button resets the list, deletes the subject, logs
	 * the id and name, and rebuilds the views and caches.
	 */
	private void deleteEntry(final Activity activity, final Database helper, final long subjectId, final String name) {
		UiUtils.showSimpleConfirmDialog(activity, 2131165454, 2131165452, 2130837539, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				subjectList.resetToDefaults();
				// Now you can delete the item.
				SubjectEditActivity.this.helper.deleteSubject(subjectId);
				StorageUtil.logTimestampedFast("CE Subject (+Data) Id:" + subjectId + "  " + name);
				refreshViews();
			}
		});
	}

	private void refreshViews() {
		refreshSubjectList();
		updateEmptyState();
		// The subject and relation caches are rebuilt from the database, and Main.dataChanged
		// tells other screens to reload.
		CacheUtil.resetSessionState();
		CacheUtil.loadDefinitions(helper);
		CacheUtil.loadRelations(helper);
		Main.dataChanged = true;
	}

	/**
	 * Creates all entries in the dialog that were checked
	 */
	private void createAllEntries() {
		for (CheckableItem entry : subjectList.getCheckedItems()) {
			createEntry(entry);
		}
	}

	/**
	 * Load the state of the activity (e.g. from rotation)
	 */
	private void loadState() {
		// Runs on every call so that the attachment page follows the current itemId, which is -1
		// for a new record.
		attachmentPage.setIds(3L, itemId);
		if (itemId != -1) {
			item = DbRecordLoader.findItemById(this, helper, itemId);
			nameView.setText(item.getText());
			getActionBar().setTitle(item.getText());
			dateView.setText(item.getTitle());
			detailView.setText(item.getArtist());
			countView.setText(item.getWeight() + "");
			// Applies the stored colors, and the color returned by applyColorPair replaces the one
			// on the record.
			applyItemColors();
			if ((groups != null) && (groups.size() > 0)) {
				if (item.getEndTime() != -1) {
					// The end time is used as a list position, not as a row id: an end time of 2
					// shows the third loaded name, and the same value becomes the selected row id.
					groupView.setText(MarkSchemes.loadSchemeNames(this, helper).get((int) item.getEndTime()).getText());
					this.selectionState.setRowId(item.getEndTime());
				}
			}

			// A contact is read only for a positive id, and each cursor is closed after reading.
			if (item.getStartTime() > 0) {
				Cursor generalCursor = helper.queryPersonById(item.getStartTime());
				dataA = DbRecordLoader.readContact(generalCursor);
				firstFieldAView.setText(dataA.getName());
				secondFieldAView.setText(dataA.getEmail());
				thirdFieldAView.setText(dataA.getPhone());
				fourthFieldAView.setText(dataA.getAddress());
				generalCursor.close();
			}
			if (item.getGroupId() > 0) {
				Cursor generalCursor = helper.queryPersonById(item.getGroupId());
				dataB = DbRecordLoader.readContact(generalCursor);
				firstFieldBView.setText(dataB.getName());
				secondFieldBView.setText(dataB.getEmail());
				thirdFieldBView.setText(dataB.getPhone());
				fourthFieldBView.setText(dataB.getAddress());
				generalCursor.close();
			}

		} else {
			// A new record starts with the current year formatted by DateUtils2 as its date.
			dateView.setText(DateUtils2.formatYear(new Date()));
		}
		RetainedState state = (RetainedState) getLastNonConfigurationInstance();
		if (state != null) {
			// Both the item and the first contact must be present before any retained value is
			// applied.
			if ((state.item != null) && (state.contact != null)) {
				Track retainedItem = (Track) state.item;
				nameView.setText(retainedItem.getText());
				dateView.setText(retainedItem.getTitle());
				detailView.setText(retainedItem.getArtist());
				countView.setText(retainedItem.getWeight() + "");
				ColorUtils.applyColorPair(this, firstValueView, secondValueView, retainedItem.getOrder(), retainedItem.getColor());

				if ((groups != null) && (groups.size() > 0)) {
					if (retainedItem.getEndTime() != -1) {
						groupView.setText(MarkSchemes.loadSchemeNames(this, helper).get((int) retainedItem.getEndTime()).getText());
						this.selectionState.setRowId(retainedItem.getEndTime());
					}
				}

				Contact firstContact = (Contact) state.contact;
				firstFieldAView.setText(firstContact.getName());
				secondFieldAView.setText(firstContact.getEmail());
				thirdFieldAView.setText(firstContact.getPhone());
				fourthFieldAView.setText(firstContact.getAddress());

				Contact secondContact = (Contact) state.secondContact;
				firstFieldBView.setText(secondContact.getName());
				secondFieldBView.setText(secondContact.getEmail());
				thirdFieldBView.setText(secondContact.getPhone());
				fourthFieldBView.setText(secondContact.getAddress());

				// Replacing the list with the retained one keeps the checks made before the
				// configuration change.
				subjectList = (ItemFilterDialog) state.filter;
				refreshSubjectList();
				updateEmptyState();
			}
		}
	}

	/**
	 * Applies the subject's colors to the color views
	 */
	private void applyItemColors() {
		// The color returned by applyColorPair is written back to the item.
		int color = ColorUtils.applyColorPair(this, firstValueView, secondValueView, item.getOrder(), item.getColor());
		item.setColor(color);
	}

	/**
	 * Collects the first contact into dataA and saves it; the returned id becomes the record's
	 * start time.
	 */
	private long saveFirstData() {
		dataA = collectFirstData(dataA);
		return DbRecordLoader.saveContact(helper, dataA);
	}

	private long saveSecondData() {
		dataB = collectSecondData(dataB);
		return DbRecordLoader.saveContact(helper, dataB);
	}

	/**
	 * With a null argument a new Contact is filled, so the retained state does not touch dataA;
	 * otherwise the given contact is overwritten from the four rows.
	 */
	private Contact collectFirstData(Contact uncompleted) {
		Contact completed = uncompleted;
		if (completed == null) {
			completed = new Contact();
		}

		completed.setName(firstFieldAView.getText().toString());
		completed.setEmail(secondFieldAView.getText().toString());
		completed.setPhone(thirdFieldAView.getText().toString());
		completed.setAddress(fourthFieldAView.getText().toString());

		return completed;
	}

	private Contact collectSecondData(Contact uncompleted) {
		Contact completed = uncompleted;
		if (completed == null) {
			completed = new Contact();
		}

		completed.setName(firstFieldBView.getText().toString());
		completed.setEmail(secondFieldBView.getText().toString());
		completed.setPhone(thirdFieldBView.getText().toString());
		completed.setAddress(fourthFieldBView.getText().toString());

		return completed;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchedView = view;
		return gestureDetector.onTouchEvent(event);
	}

	public void confirmSave() {
		// touchedView is null until onTouch has run.
		touchedView.performClick();
	}

	public void resetClosingGuard() {
	}

	/**
	 * onDown returns true so that the detector keeps getting the rest of the gesture. Double taps
	 * and long presses call resetClosingGuard instead of clicking. onScroll always returns false,
	 * so scrolling is left to the view.
	 */
	class GestureHandler extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			confirmSave();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			resetClosingGuard();
			return;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			resetClosingGuard();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent eventStart, MotionEvent eventEnd, float distanceX, float distanceY) {
			// A scroll counts as horizontal when its step along x exceeds 15 pixels and is larger
			// than the vertical step.
			if ((distanceX > 15.0f) && (Math.abs(distanceX) > Math.abs(distanceY))) {
				if (!active) {
				}
			} else if ((distanceX < -15.0f) && (Math.abs(distanceX) > Math.abs(distanceY))) {
				if (!active) {
				}
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title bar and secondary view are handed to showPasswordPrompt along with
		// returnedFromActivity from the base class.
		ArrayList<View> hiddenElements = new ArrayList<View>(Arrays.asList(titleBar, secondaryView));
		showPasswordPrompt(returnedFromActivity, hiddenElements);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextInfo) {
		super.onCreateContextMenu(contextMenu, view, contextInfo);
		contextView = view;
		// Only views tagged with a Cell of index 14 get menu entries, supplied by the active
		// panel's icon on the attachment page.
		Cell cell = (Cell) view.getTag();
		if ((cell != null) && (cell.getIndex() == 14)) {
			attachmentPage.getActivePanel().getIcon().buildContextMenu(contextMenu, view, contextInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Cell cell = (Cell) contextView.getTag();
		if ((cell != null) && (cell.getIndex() == 14)) {
			return attachmentPage.getActivePanel().getIcon().onMenuItemSelected(item, contextView);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, Menu.FIRST + 3, 0, 2131165504);
		return true;
	}

	/*
	 * Handles the entries of the options menu
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Menu items are handled here only when isAccessAllowed is true; renaming needs a saved
		// record, otherwise an alert is shown.
		if (isAccessAllowed()) {
			switch (item.getItemId()) {
			case Menu.FIRST + 3:
				if (itemId != -1) {
					SubjectDialogs.renameSubject(this, helper, itemId);
				} else {
					UiUtils.showAlert(this, 2131165504, 2131165455, null);
				}
				return (true);
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Causes the list to be loaded
	 */
	public void reloadSubjectList() {
		// Rebuilds the list from the database and flags other screens to reload; the empty hint is
		// not updated here.
		subjectList = DbRecordLoader.buildSubjectGroups(helper, getResources(), itemId);
		refreshSubjectList();
		Main.dataChanged = true;
	}

	/**
	 * Allow the class to retain data while rotating
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The item and both contacts are collected into new objects, so the current fields stay as
		// they are, while the subject list itself is passed on without a copy.
		final RetainedState state = new RetainedState();

		// The contacts are kept in the state and are not written to the database while it is
		// collected.
		retainingState = true;
		state.item = collectSubjectData(null);
		retainingState = false;
		state.contact = collectFirstData(null);
		state.secondContact = collectSecondData(null);
		state.filter = this.subjectList;
		return state;
	}

	/**
	 * On close of activity the subject and his fields are saved
	 */
	@Override
	public void onFinishing() {
		super.onFinishing();
		if ((itemId != -999) && (!nameView.getText().toString().equals(""))) {
			item = collectSubjectData(item);
			long rowId = -1;
			if (item.getTitle().length() == 0) {
				item.setTitle("" + DateUtils2.getYear(new Date()));
			}
			rowId = DbRecordLoader.saveItem(helper, item);

			// Insert all relations when a new subject has been created
			if ((item.getId() == -1) && (rowId > 0)) {
				itemId = rowId;
				item.setRowId(rowId);
				createAllEntries();
				attachmentPage.setIds(3L, itemId);
			}

			// Reload all subjects
			Registry.sources = DbRecordLoader.loadAllWithDefault(this, helper);

			// Refresh the menu handler of the active page
			if (attachmentPage.getCollapsed()) {
				// The active panel's icon is refreshed only while the attachment page is
				// collapsed.
				attachmentPage.getActivePanel().getIcon().refresh();
			}
		}
	}

	/**
	 * Unless retainingState is set, this writes both contacts to the database and stores their ids
	 * as start time and group id, so calling it has side effects. A missing color tag or a tag of
	 * -2 gives the defaults: -1 for the first color, Color.BLACK for the second.
	 */
	private Track collectSubjectData(Track prefilled) {
		Track completed = prefilled;
		if (completed == null) {
			completed = new Track();
		}
		String name = nameView.getText().toString();
		String value = secondNameView.getText().toString();
		completed.setText(name);
		completed.setTitle(dateView.getText().toString());
		completed.setArtist(detailView.getText().toString());
		completed.setEndTime(selectionState.getRowId());
		if (!retainingState) {
			completed.setStartTime(saveFirstData());
			completed.setGroupId(saveSecondData());
		}
		// The count view's text is turned into a number by UiUtils.getIntFromText and stored as
		// the weight.
		completed.setWeight(UiUtils.getIntFromText(countView));
		Integer foreground = (firstValueView.getTag() != null ? (Integer) firstValueView.getTag() : -1);
		if (foreground == -2) {
			foreground = -1;
		}
		Integer background = (secondValueView.getTag() != null ? (Integer) secondValueView.getTag() : Color.BLACK);
		if (background == -2) {
			background = Color.BLACK;
		}
		completed.setOrder(foreground);
		completed.setColor(background);
		// The type, the second name and the group id from onCreate are stored through setBytes,
		// setLabel and setDeadline.
		completed.setBytes(type);
		completed.setLabel(value);
		completed.setDeadline(groupId);

		return completed;
	}

	// Toggles the visibility of the expandable panels
	private void toggleFormPanels() {
		if (collapsedPanel != null) {
			collapsedPanel.setVisibility(View.GONE);
		}
		if (expandedPanel != null) {
			expandedPanel.setVisibility(View.VISIBLE);
		}
		detailPanel.setVisibility(View.GONE);
		editPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The attachment page state is always saved; the edit panel's visibility is saved only
		// when the boolean resource is false, matching the check on restore.
		super.onSaveInstanceState(savedInstanceState);
		attachmentPage.saveState(savedInstanceState);

		if (!getResources().getBoolean(2131296256)) {
			savedInstanceState.putBoolean("LVM_IS_LVV", editPanel.getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Restores the panel state and the attachment page state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// When the saved flag is true the edit panel is reopened before the attachment page
		// restores its own state.
		if (!getResources().getBoolean(2131296256)) {
			if (savedInstanceState.getBoolean("LVM_IS_LVV")) {
				toggleFormPanels();
			}
		}

		attachmentPage.restoreState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed to the active panel's icon, and its return value is not used.
		if (attachmentPage.getActivePanel().getIcon().onActivityResult(requestCode, resultCode, data)) {
		}
	}
}
