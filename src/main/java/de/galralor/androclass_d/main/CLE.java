/*
 * Shows a scrolling form for one checklist of a class and, on finishing, saves the checklist and
 * one link row per pupil. onCreate loads the checklist by itemId, or starts a blank one tied to
 * the class. It indexes the existing links by pupil id, so each pupil's box starts ticked when its
 * link has priority 1. The pupils and boxes lists are filled in the same order, so onFinishing
 * pairs pupil i with box i.
 */
package de.galralor.androclass_d.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChecklistTable;
import unnamed.ContactDialogs;
import unnamed.DateEntry;
import unnamed.DateUtils2;
import unnamed.DbRecordLoader;
import unnamed.GroupCursorReader;
import unnamed.Reminder;
import unnamed.Transaction2;

/**
 * Checklist editor: name, remark and target date of one checklist (`chkl`) of a class and a tick
 * per pupil of the class (`chkl_pup`). Extras: "class", "_id" (the checklist; none or -1 makes a
 * new one). "CLE_AT" (0 from a pupil's checklist item, 1 from the class lists) changes nothing here. Saved by
 * the OK menu (DialogActivity.onFinishing).
 */
public class CLE extends DialogActivity {

	private long classId = -1;
	private DateEntry checklist;
	private Date targetDate;
	private EditText nameField;
	private EditText remarkField;
	private TextView dateView;
	private final List<Transaction2> pupils = new ArrayList<Transaction2>();
	private final List<CheckBox> boxes = new ArrayList<CheckBox>();
	private final Map<Long, Reminder> links = new HashMap<Long, Reminder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is only a starting value: a checklist found in the database replaces it with its
		// own sequence.
		classId = extras != null ? extras.getLong("class", -1L) : -1L;
		checklist = GroupCursorReader.findGroupById(helper, itemId);
		// No checklist under itemId means a new one is being made.
		if (checklist == null) {
			checklist = new DateEntry();
			checklist.setId(-1);
			checklist.setText("");
			checklist.setLabel("");
			// A new checklist stores its class in the sequence field, which is read back as
			// classId when it is opened again.
			checklist.setSequence(classId);
		} else {
			classId = checklist.getSequence();
			for (Reminder link : GroupCursorReader.queryLinks(helper, checklist.getId())) {
				// Links are keyed by endMillis, which holds the pupil id (set when a link is
				// created in onFinishing), so pupil ids find them.
				links.put(link.getEndMillis(), link);
			}
		}
		// Without a stored date, the form starts on the current day.
		targetDate = checklist.getDate() != null ? checklist.getDate() : new Date();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		nameField = new EditText(this);
		nameField.setHint(R.string.name);
		nameField.setText(checklist.getText());
		remarkField = new EditText(this);
		remarkField.setHint(R.string.comment);
		remarkField.setText(checklist.getLabel());
		dateView = new TextView(this);
		dateView.setText(DateUtils2.formatDate(targetDate));
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(targetDate);
				new DatePickerDialog(CLE.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						// DatePicker months are zero-based, as Calendar's are, so they pass
						// straight through; the time of day stays the current time from
						// getInstance.
						picked.set(year, month, day);
						targetDate = picked.getTime();
						dateView.setText(DateUtils2.formatDate(targetDate));
						dataChanged = true;
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		root.addView(nameField);
		root.addView(remarkField);
		root.addView(dateView);

		// The order of this list fixes the order of the boxes, which onFinishing relies on.
		pupils.addAll(DbRecordLoader.listTasksSorted(helper, Long.valueOf(classId), null, false, false));
		for (Transaction2 pupil : pupils) {
			CheckBox box = new CheckBox(this);
			box.setText(ContactDialogs.formatFullName(pupil));
			Reminder link = links.get(pupil.getId());
			// A pupil without a link, or whose link has any priority other than 1, starts
			// unticked.
			box.setChecked(link != null && link.getPriority() == 1);
			root.addView(box);
			boxes.add(box);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);
		setTitleResource(R.string.ui_checklists);
	}

	/**
	 * Writes the checklist, then one `chkl_pup` row per pupil (ticked = check status 1). The
	 * checklist keeps the numbers of ticked and open pupils (DateEntry year / month).
	 */
	@Override
	protected void onFinishing() {
		int checked = 0;
		for (CheckBox box : boxes) {
			if (box.isChecked()) {
				checked++;
			}
		}
		checklist.setText(nameField.getText().toString());
		checklist.setLabel(remarkField.getText().toString());
		checklist.setDate(targetDate);
		checklist.setSequence(classId);
		// Example: 30 pupils with 12 ticked store year 12 and month 18.
		checklist.setYear(checked);
		checklist.setMonth(boxes.size() - checked);
		// The checklist is saved first because the links below store its id in startMillis; a new
		// checklist only has its id after this save.
		checklist.setId(ChecklistTable.saveChecklistRecord(helper, checklist));
		itemId = checklist.getId();
		for (int i = 0; i < pupils.size(); i++) {
			Reminder link = links.get(pupils.get(i).getId());
			if (link == null) {
				link = new Reminder();
				link.setId(-1);
				link.setName("");
				link.setEndMillis(pupils.get(i).getId());
			}
			link.setStartMillis(checklist.getId());
			link.setPriority(boxes.get(i).isChecked() ? 1 : 0);
			// The id returned by the save replaces -1 on new links.
			link.setId(ChecklistTable.saveChecklistItem(helper, link));
			// Keeping the saved link means a later pass reuses this Reminder instead of building a
			// new one.
			links.put(pupils.get(i).getId(), link);
		}
	}
}
