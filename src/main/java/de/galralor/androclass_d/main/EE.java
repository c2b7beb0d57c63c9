/*
 * Edits one stored entry that ties a pupil, class, category ("type"), subject and optional lesson
 * link to dates, a numeric value, flags, a comment, attachments and an optional reminder. onCreate
 * reads ids and preset values from saved state or intent extras, builds every widget, then calls
 * loadEntry, which fills the fields from the database row or the presets and fills the type
 * spinner, and then loadTypeDetails, which shows or hides fields by the category's option columns.
 * The date fields carry their Date in the view tag, and both saving and state-saving read it from
 * there. Changes are written in onFinishing through helper.saveEntry, whose returned id replaces
 * itemId so later saves update the same row. The dataChanged, allowResult and pendingRequest flags
 * are shared with the base class and coordinate change tracking and the lesson-editor round trip.
 */
package de.galralor.androclass_d.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.AttachmentPage;
import unnamed.AddonDetector;
import unnamed.AxisConfig;
import unnamed.Cell;
import unnamed.DateSetHandler;
import unnamed.DateUtils2;
import unnamed.DbRecordLoader;
import unnamed.Database;
import unnamed.ItemListAdapter;
import unnamed.LessonUtils;
import unnamed.LicenseConstants;
import unnamed.NamedItem;
import unnamed.Task;
import unnamed.Reminder3;
import unnamed.Registry;
import unnamed.ResourceKeys;
import unnamed.RowIdHolder;
import unnamed.StorageUtil;
import unnamed.CalendarListAdapter;
import unnamed.UiUtils;

/**
 * Implements OnTouchListener so touches on the three date separator views go through
 * gestureDetector; a confirmed single tap is replayed as a click on the touched view, which opens
 * the clear-date confirmation.
 */
public class EE extends DialogActivity implements View.OnTouchListener {
	
	/**
	 * Id fields use -1 for "none". pupilId and classId come from extras first and are overwritten
	 * from the stored row in loadEntry. reminderId is replaced by the id that saveReminder returns
	 * and is then passed to saveEntry.
	 */
	private long pupilId = -1L;
	private long classId = -1L;
	private long reminderId = -1L;

	/**
	 * Category row id. It stays -1 until one is chosen, is read by loadTypeDetails, is changed by
	 * the type spinner and is returned to the caller in finish.
	 */
	private long typeId = -1L;
	private String subtitle;
	
	private CheckBox excusedCheckBox;
	private CheckBox reminderCheckBox;
	private CheckBox gddCheckBox;
	private AttachmentPage attachmentPage;
	private TextView commentText, daysText;
	private String typeName;
	private TextView typeNameText;
	private TextView titleText;
	private TextView subtitleText;
	private Spinner typeSpinner;
	private Spinner subjectSpinner;
	private TextView startDateText;
	private TextView endDateText;
	/**
	 * startDate and endDate only mirror the last value passed to the setters. Saving reads the
	 * Date from the view tags instead.
	 */
	private Date startDate;
	private Date endDate;
	private Date restoredDaysDate;
	private TextView valueText;
	private TextView valueLabel;
	private TextView endDateLabel;
	RelativeLayout option1Layout;
	RelativeLayout option2Layout;
	
	/**
	 * Category flags read in loadTypeDetails. A value of 1 shows the option1 row (option1), the
	 * value field (option2) or the end-date field (categoryOn).
	 */
	private int option1;
	private int option2;
	private int categoryOn;
	
	/**
	 * Loaded with a header item at position 0. Selecting position 0 clears the subject, and any
	 * other position maps to that item's id.
	 */
	List<NamedItem> subjectList;
	private long scheduleId = -1L;
	private Date initialDate = null;
	private Date initialEndDate = null;
	/**
	 * Lesson linked through the stored scheduleId. Its id is saved as the link, or -1 when it is
	 * null.
	 */
	private Task selectedItem = null;
	private List<AxisConfig> typeList;
	/**
	 * Lessons of the class preceded by two sentinel items: id -1 is the prompt and id -2 opens the
	 * lesson editor.
	 */
	List<Task> spinnerItems;
	private int detailIndex = -1;
	private String title;
	private TextView daysLabel;
	private Date daysDate = null;
	/**
	 * When true, a stored entry is opened as a copy: itemId, scheduleId and ceId are reset and the
	 * start date becomes today.
	 */
	private boolean fromIcon = false;
	/**
	 * Entry kind. Value 3 shows the detail spinner, hides the option2 row, relabels the excused
	 * checkbox and skips the subject check in canLeave. Value 2 adds the pupil to Registry's
	 * pending ids on save and on delete.
	 */
	private long entryType = -1L;
	private Spinner detailSpinner;
	private long ceId = -1L;
	View startDateView = null;
	View endDateView = null;
	View daysView = null;
	private RowIdHolder subjectHolder = new RowIdHolder();
	/**
	 * Set by the discard dialog so that the next onFinishing returns without saving. onFinishing
	 * resets it there.
	 */
	private boolean skipSave = false;
	private View contextView;
	private View expandButton = null;
	private View collapseButton = null;
	private View detailsPanel = null;
	private View optionsPanel = null;
	private View extraPanel = null;
	/**
	 * Last view passed to onTouch. performTouchClick clicks this view.
	 */
	private View touchedView = null;
	protected GestureDetector gestureDetector;
	private boolean saving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Only a NullPointerException is caught. It is logged with a timestamp and the stack
		// trace, and onBeforeBack then leaves the screen, so a half-built form is not left open.
		try{
		super.onCreate(savedInstanceState);
		layoutId = R.layout.insurance_edit_files;
		setContentView(R.layout.insurance_edit_common);
		setTitleResource(R.string.USER_EETC);
		secondaryView = findViewById(R.id.toolbar_insurances);
		// The detail spinner listener acts only while allowResult is false, so selection events
		// while the spinner is being filled are ignored.
		allowResult = true;

		expandButton = findViewById(R.id.jokemoji);
		collapseButton = findViewById(R.id.jokemoji2);
		detailsPanel = findViewById(R.id.obscene);
		extraPanel = findViewById(R.id.appropriate);
		optionsPanel = findViewById(R.id.refuse);
		// The expand button hides the details and options panels and shows the extra panel; the
		// collapse button reverses this. The panels themselves are not null-checked.
		if (expandButton != null && collapseButton != null)
		{
			expandButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showExtraPanel();
					
				}
				
			});

			collapseButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					expandButton.setVisibility(View.VISIBLE);
					collapseButton.setVisibility(View.GONE);
					detailsPanel.setVisibility(View.VISIBLE);
					optionsPanel.setVisibility(View.VISIBLE);
					extraPanel.setVisibility(View.GONE);
					
				}
				
			});
		}
		
		// Edits count as changes only while allowBackPress is false, which onCreate sets after all
		// fields have been filled.
		final TextWatcher textWatcher = new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
				if (!allowBackPress)
				{
					dataChanged = true;
				}
			}
		};

		pupilId = UiUtils.getLongExtra(savedInstanceState, extras, "pupil_id", -1L);
		classId = UiUtils.getLongExtra(savedInstanceState, extras, "class", -1L);
		subjectList = DbRecordLoader.loadAllWithHeader(helper,classId,0,this);
		fromIcon = UiUtils.getBooleanExtra(savedInstanceState, extras, "icId", false);
		// For string presets, saved state takes precedence, and the extras are consulted only when
		// the saved state has no value for the key.
		subtitle = savedInstanceState != null ? savedInstanceState.getString(Database.pupilNameAlias) : null;
		if (subtitle == null && extras.containsKey(Database.pupilNameAlias))
		{
			subtitle = extras != null ? extras.getString(Database.pupilNameAlias) : null;
		}
		
		title = savedInstanceState != null ? savedInstanceState.getString("title") : null;
		if (title == null && extras.containsKey("title"))
		{
			title = extras != null ? extras.getString("title") : null;
		}
		
		String date = savedInstanceState != null ? savedInstanceState.getString("date") : null;
		if (date == null && extras.containsKey("date"))
		{
			date = extras != null ? extras.getString("date") : null;
		}
		
		// An empty or missing "date" leaves initialDate null, so loadEntry falls back to today.
		if (date != null && date.length() > 0)
		{
			initialDate = DateUtils2.parseDateTime(date);
		}
		
		String endDate = savedInstanceState != null ? savedInstanceState.getString("e_ed") : null;
		if (endDate == null && extras.containsKey("e_ed"))
		{
			endDate =  extras != null ? extras.getString("e_ed") : null;
		}
		
		// An empty or missing "e_ed" leaves initialEndDate null, so loadEntry falls back to the
		// far-future date.
		if (endDate != null && endDate.length() > 0)
		{
			initialEndDate = DateUtils2.parseDateTime(endDate);
		}
		
		typeId = UiUtils.getLongExtra(savedInstanceState, extras, "type", -1L);
		entryType = UiUtils.getLongExtra(savedInstanceState, extras, "CTYPE", -1L);
		
		subjectHolder.setRowId(UiUtils.getLongExtra(savedInstanceState, extras, "subject_id", -1L));
		
		// With no preset subject and a list of exactly two items (the header plus one subject),
		// that single subject is preselected. For example, the list [header, item with id 12] sets
		// the row id to 12.
		if (subjectHolder.getRowId() == -1L && subjectList != null && subjectList.size() == 2 && subjectList.get(1) != null)
		{
			subjectHolder.setRowId(subjectList.get(1).getId());
		}
		
		typeSpinner = (Spinner) findViewById(R.id.ee_type_spinner);
		detailSpinner = (Spinner) findViewById(R.id.ei_additional_spinner);
		if (detailSpinner != null)
		{
			// Only entryType 3 shows the detail spinner and its separator.
			if (entryType == 3L)
			{
				detailSpinner.setVisibility(View.VISIBLE);
				
				View sep = findViewById(R.id.ei_additional_sep);
				if (sep != null)
				{
					sep.setVisibility(View.VISIBLE);
				}
			}
		}
		
		subtitleText = (TextView) findViewById(R.id.rp_entry_d_subtitle);
		subtitleText.setText(subtitle);
		
		typeNameText = (TextView) findViewById(R.id.entry_ee_type);
		
		titleText = UiUtils.createTextField(this, textWatcher,
				R.id.te_elevator, R.id.te_corner);

		subjectSpinner = UiUtils.createSpinner(
				new AdapterView.OnItemSelectedListener()
				{

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3)
					{
						dataChanged = true;
						// Position 0 is the header item, so it maps to -1 instead of an id.
						if (arg2 == 0)
						{
							subjectHolder.setRowId(-1L);
						}
						else
						{
							subjectHolder.setRowId(subjectList.get(arg2).getId());
						}
						
						// Minutes are recomputed on a subject change only when the addon is
						// present. The start-date callback minutesUpdater recomputes them unconditionally.
						if (AddonDetector.hasEp2Installed)
						{
							double duration = LessonUtils.computeMinutesForDay(EE.this, helper, itemId, pupilId, subjectHolder.getRowId(), UiUtils.readDouble(valueText), typeName, (Date)startDateText.getTag());
							valueText.setText(duration>0 ? String.valueOf(duration) : "");
						}
					}

					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				}, R.id.te_subject_spinner_description, R.id.te_subject_spinner, this,subjectList,null,null);
		
		startDateText = UiUtils.createDateField(this, textWatcher,
				R.id.te_date, R.id.te_startdate);
		startDateView = findViewById(R.id.te_date_sep);
		
		
		// Recomputes the value field from the entry, pupil, subject, current value, category name
		// and start-date tag. A result of 0 or less clears the field instead of showing "0.0".
		Runnable minutesUpdater = new Runnable(){

			@Override
			public void run()
			{
				double duration = LessonUtils.computeMinutesForDay(EE.this, helper, itemId, pupilId, subjectHolder.getRowId(), UiUtils.readDouble(valueText), typeName, (Date)startDateText.getTag());
				valueText.setText(duration>0 ? String.valueOf(duration) : "");
			}
			
		};

		DateSetHandler sdHandler = new DateSetHandler(startDateText, minutesUpdater, startDateView);
		startDateText.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				UiUtils.showDatePickerDialog(EE.this, sdHandler,v,startDateText);
			}
		});
		
		// The separator passes touches to the gesture detector. A tap asks for confirmation, and
		// "clearing" then writes the far-future date rather than leaving the field empty.
		startDateView.setOnTouchListener(this);
		
		startDateView.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							DateUtils2.showDate(DateUtils2.getFarFuture(), startDateText,startDateView);	
						}
					};
					UiUtils.showConfirmDialog(EE.this, R.string.clear_date, R.string.clear_date_explanation, -1, positiveListener);
				}

			});

		
		endDateText = UiUtils.createDateField(this, textWatcher,
				R.id.te_date, R.id.te_enddate);
		endDateView = findViewById(R.id.te_enddate_sep);
		endDateLabel = (TextView) findViewById(R.id.te_date_enddate);
		DateSetHandler edHandler = new DateSetHandler(endDateText, null, endDateView);
		endDateText.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				UiUtils.showDatePickerDialog(EE.this, edHandler,v,endDateText);
			}
		});

		
		// The end-date separator works the same way as the start-date one: a confirmed tap offers
		// to reset the date to the far-future value.
		endDateView.setOnTouchListener(this);
		
		endDateView.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						DateUtils2.showDate(DateUtils2.getFarFuture(), endDateText,endDateView);	
					}
				};
				UiUtils.showConfirmDialog(EE.this, R.string.clear_date, R.string.clear_date_explanation, -1, positiveListener);
			}

		});
		
		valueText = UiUtils.createTextField(this, textWatcher,
				R.id.ole_value, R.id.ole_value_sep);
		valueLabel = (TextView) findViewById(R.id.ole_value);
		
		commentText = UiUtils.createTextField(this, textWatcher,
				-1, R.id.ole_comment_separator);
		
		// Reminder due-date field. Its row is shown only while reminderCheckBox is checked, and
		// onFinishing reads its tag when it creates the reminder.
		daysText = UiUtils.createDateField(this, textWatcher, R.id.ole_reminda_sep, R.id.ole_reminda);
		daysLabel = (TextView) findViewById(R.id.ole_reminda);
		daysView = findViewById(R.id.ole_reminda_sep);
		DateSetHandler daysHandler = new DateSetHandler(daysText, null, daysView);
		daysText.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				UiUtils.showDatePickerDialog(EE.this, daysHandler,v,daysText);
			}
		});
				
		daysView.setOnTouchListener(this);
		
		daysView.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
							DateUtils2.showDate(DateUtils2.getFarFuture(), daysText,daysView);	
					}
				};
				
				UiUtils.showConfirmDialog(EE.this, R.string.clear_date, R.string.clear_date_explanation, -1, positiveListener);
			}

		});
				
		reminderCheckBox = (CheckBox)findViewById(R.id.add_reminder);
		
		RelativeLayout daysCell = (RelativeLayout)findViewById(R.id.reminda_row);
		// The checkbox only toggles visibility. Whether a reminder is saved is decided by
		// isChecked in onFinishing.
		reminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					daysText.setVisibility(View.VISIBLE);
					daysView.setVisibility(View.VISIBLE);
					daysLabel.setVisibility(View.VISIBLE);
					
				}
				else
				{
					daysText.setVisibility(View.GONE);
					daysView.setVisibility(View.GONE);
					daysLabel.setVisibility(View.GONE);
					
				}
				
			}
		});
		
		// Bound to the "excused" column. For entryType 3 the label text is replaced.
		excusedCheckBox = (CheckBox) findViewById(R.id.count_days);
		if (entryType == 3L)
		{
			TextView countLabel = (TextView)findViewById(R.id.count_days_label);
			countLabel.setText(this.getText(R.string.email_hint));
		}
		
		option1Layout = (RelativeLayout) findViewById(R.id.count_days_row);
		
		gddCheckBox = (CheckBox) findViewById(R.id.count_gd);
		option2Layout = (RelativeLayout) findViewById(R.id.count_gd_row);
		
		// The attachment page is created with the current itemId. loadEntry and onFinishing call
		// setIds again, because itemId can change after this.
		attachmentPage = new AttachmentPage(this, (ViewGroup)findViewById(R.id.attachment_cpp), (ViewGroup)findViewById(R.id.attachment_holder), prefs, helper, 0, 1L, itemId);
		attachmentPage.setIgnoreSelection(true);
		attachmentPage.onPanelsReady();
		
		gestureDetector = new GestureDetector(this, new GestureHandler());

		// loadEntry runs first, so the stored value is in valueText before loadTypeDetails checks
		// it for the frequency-2 default.
		loadEntry();
		loadTypeDetails();
		
		// A new entry gets an initial value computed from the preset subject, category and start
		// date.
		if (itemId == -1L)
		{
			double duration = LessonUtils.computeMinutesForDay(this, helper, itemId, pupilId, subjectHolder.getRowId(), UiUtils.readDouble(valueText), typeName, (Date)startDateText.getTag());
			valueText.setText(duration>0 ? String.valueOf(duration) : "");
		}
		
		// Filled after loadEntry, so a selectedItem resolved from the stored scheduleId can be
		// preselected.
		if (detailSpinner != null)
		{
			if (entryType == 3L)
			{
				populateDetailSpinner();
			}
		}
	
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		allowBackPress = false;
		clearOneShotDelayed(500);
		}
		catch(java.lang.NullPointerException npe)
		{
			String stackTrace = Log.getStackTraceString(npe);
			StorageUtil.logPlain(new Date().toGMTString()+", EE");
			StorageUtil.logPlain("EE, "+stackTrace);
			onBeforeBack();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Stored because onContextItemSelected gets only the menu item, not the view.
		contextView = v;
		
		Cell cell = (Cell)v.getTag();
		// Views tagged with a Cell of index 14 get their menu from the attachment page's active
		// panel icon. Other views get the default menu.
		if (cell != null && cell.getIndex() == 14)
		{
			attachmentPage.getActivePanel().getIcon().buildContextMenu(menu, v, menuInfo);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Cell cell = (Cell)contextView.getTag();
		if (cell != null && cell.getIndex() == 14)
		{
			return attachmentPage.getActivePanel().getIcon().onMenuItemSelected(item, contextView);
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onAttachedToWindow()
	{
		// A new entry without a preset category opens the type dropdown 500 ms after attachment,
		// so a category is chosen first.
		if (itemId == -1L && typeId == -1L)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){

				@Override
				public void run()
				{
					typeSpinner.performClick();
				}
				
			}, 500);
		}
	}
	
	
	/**
	 * Called from the expand button and from onRestoreInstanceState when the extra panel was open
	 * when state was saved.
	 */
	private void showExtraPanel()
	{
		if (expandButton != null)
		{
			expandButton.setVisibility(View.GONE);
		}
		
		if (collapseButton != null)
		{
			collapseButton.setVisibility(View.VISIBLE);
		}
		
		detailsPanel.setVisibility(View.GONE);
		optionsPanel.setVisibility(View.GONE);
		extraPanel.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Reads the category row for typeId. It does nothing when typeId is -1 or no row exists, and
	 * it closes the cursor in both cases where the query ran.
	 */
	private void loadTypeDetails()
	{
		if (typeId != -1L)
		{
			Cursor cursor = helper.queryCategoryById(typeId);
			if (cursor.getCount() > 0)
			{
				typeName = DbRecordLoader.getStringByName(cursor, "name");
				option1 = DbRecordLoader.getIntByName(cursor, "option1");
				option2 = DbRecordLoader.getIntByName(cursor, "option2");
				categoryOn = DbRecordLoader.getIntByName(cursor, "cat_on_fo");
				int categoryFrequency = DbRecordLoader.getIntByName(cursor, "cat_fr");
				typeNameText.setText(typeName);
				setTitleText(typeName);
				// For category frequency 2, an empty or "0" value becomes "1". For example, a
				// stored 0 is shown as "" by loadEntry and then becomes "1", while "2.5" is kept.
				if (categoryFrequency == 2)
				{
					if (valueText.getText().length() == 0 || 
							(valueText.getText().length() > 0 && valueText.getText().toString().equals("0")))
					{
						valueText.setText("1");
					}
				}
				if (option2 == 1)
				{
					valueText.setVisibility(View.VISIBLE);
					valueLabel.setVisibility(View.VISIBLE);
				}
				else
				{
					valueText.setVisibility(View.GONE);
					valueLabel.setVisibility(View.GONE);
				}
				if (categoryOn == 1)
				{
					endDateText.setVisibility(View.VISIBLE);
					endDateLabel.setVisibility(View.VISIBLE);
					endDateView.setVisibility(View.VISIBLE);
				}
				else
				{
					endDateText.setVisibility(View.GONE);
					endDateLabel.setVisibility(View.GONE);
					endDateView.setVisibility(View.GONE);
				}
				
				if (option1 == 1)
				{
					option1Layout.setVisibility(View.VISIBLE);
				}
				else
				{
					option1Layout.setVisibility(View.GONE);
				}
				
				LinearLayout subjectLayout = (LinearLayout)findViewById(R.id.vexed_manual);
				if (subjectLayout != null)
				{
					subjectLayout.setVisibility(View.VISIBLE);
				}
				
				// For entryType 3, the option2 row is hidden regardless of the category's flags.
				if (entryType==3L)
				{
					option2Layout.setVisibility(View.GONE);
				}
				else
				{	
					option2Layout.setVisibility(View.VISIBLE);
				}
			}
			cursor.close();
		}
	}
	
	@Override
	public void finish()
	{
		// Always returns RESULT_OK. typeId is stored under a key built by
		// LicenseConstants.messageFor from the two static codes assigned just before it, and
		// itemId is stored under "resultIndex".
		Intent intent1 = getIntent();
		LicenseConstants.codeZeroA = 10;
		LicenseConstants.codeZeroB = 50;
		intent1.putExtra(LicenseConstants.messageFor(LicenseConstants.codeZeroA, LicenseConstants.codeZeroB, ResourceKeys.idEeetc,1,null), this.typeId);
		intent1.putExtra("resultIndex", itemId);
		setResult(Activity.RESULT_OK, intent1);
		super.finish();
	}
	
	/**
	 * Fills the type spinner with the options for entryType and preselects the option whose id
	 * equals typeId. Because the loop does not break, the last match wins. With no match, no
	 * selection is set.
	 */
	private void populateTypeSpinner()
	{
		List<AxisConfig> gridItems = new ArrayList<AxisConfig>();
		typeList = DbRecordLoader.listOptionsByLeft(helper,entryType);
		int index = -1;
		int selectedIndex = -1;
		for (AxisConfig row : typeList)
		{
			index++;
			selectedIndex = row.getId() == typeId ? index : selectedIndex;
		}
		CalendarListAdapter<AxisConfig> typeSpinnerAdapter = new CalendarListAdapter<>(this,
				typeList);
		typeSpinner.setAdapter(typeSpinnerAdapter);
		AdapterView.OnItemSelectedListener spinListener = new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				// Choosing a category updates typeId, reapplies field visibility and defaults, and
				// marks the form changed.
				typeId = typeList.get(arg2).getId();
				loadTypeDetails();
				dataChanged = true;
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		};
		typeSpinner.setOnItemSelectedListener(spinListener);
		if (selectedIndex != -1)
		{
			typeSpinner.setSelection(selectedIndex);
		}
	}

	/**
	 * Fills the form from the row for itemId or, for a new entry, from the presets. It then
	 * selects the subject and fills the type spinner. setIds runs before the fromIcon reset below.
	 */
	private void loadEntry()
	{
		
			attachmentPage.setIds(1L, itemId);
			
			if (itemId != -1L)
			{
				Cursor cursor = helper.queryEntryById(itemId);
				
				// The cursor is queried before itemId is reset, so a copy still reads the original
				// row's fields while the next save inserts a new row.
				if (fromIcon)
				{
					// open the stored entry as a new one dated today
					setStartDate(new Date());
					itemId = -1L;
					scheduleId = -1L;
					ceId = -1L;
				}
				
				// With fromIcon set, the stored start date, scheduleId and ceId are skipped and
				// the reset values are kept. All other columns are copied.
				if (cursor.getCount() > 0)
				{
					titleText.setText(DbRecordLoader.getStringByName(cursor, "title"));
					if (!fromIcon)
					{
						setStartDate(DateUtils2.parseDateTime(DbRecordLoader.getStringByName(cursor, "date")));
						scheduleId = DbRecordLoader.getLongByName(cursor, "e_si");
						ceId = DbRecordLoader.getLongByName(cursor, "e_ceid");
					}
					setEndDate(DateUtils2.parseDateTime(DbRecordLoader.getStringByName(cursor, "e_ed")));
					subjectHolder.setRowId(DbRecordLoader.getLongByName(cursor, "subject_id"));
					reminderId = DbRecordLoader.getLongByName(cursor, "reminder_id");
					pupilId = DbRecordLoader.getLongByName(cursor, "pupil_id");
					classId = DbRecordLoader.getLongByName(cursor, "e_cid");
					// The value is read as a float, and values of 0 or less are shown as an empty
					// field.
					double formerValue = cursor.getFloat(cursor.getColumnIndexOrThrow("value"));
					valueText.setText(formerValue > 0.0 ? String.valueOf(formerValue) : "");
					DbRecordLoader.bindCheckBox(cursor, "excused", excusedCheckBox);
					DbRecordLoader.bindCheckBox(cursor, "e_gdd",gddCheckBox);

					// A stored link is resolved to its lesson so the detail spinner can preselect
					// it.
					if (scheduleId != -1L)
					{
						selectedItem = DbRecordLoader.findLessonById(helper, scheduleId);
					}
					
					commentText.setText(DbRecordLoader.getStringByName(cursor, "e_c"));
				}
				cursor.close();
			}
			else
			{
				// For a new entry: the start date is the preset date or today, the end date is the
				// preset end date or the far future, and the title is the preset title if it is
				// non-empty.
				if (initialDate != null)
				{
					setStartDate(initialDate);
				}
				else
				{
					setStartDate(new Date());
				}
				
				if (initialEndDate != null)
				{
					setEndDate(initialEndDate);
				}
				else
				{
					setEndDate(DateUtils2.getFarFuture());
				}
				
				if (title != null && title.length() > 0)
				{
					titleText.setText(title);
				}
			}

		// The days field is seeded with today and its separator is hidden, for both new and stored
		// entries.
		DateUtils2.showDate(new Date(), daysText,daysView);
		daysView.setVisibility(View.GONE);
		
			// Selects the position whose item id matches the subject. If no item matches, the
			// selection is left as it is. With no subject, position 0 (the header) is selected.
			if (subjectHolder != null && subjectHolder.getRowId() != -1L)
			{
				int index = -1;
				if (subjectList.size()>0)
				{
					int index2 = -1;
					for (NamedItem item : subjectList)
					{
						index2++;
						
						if (item.getId() == subjectHolder.getRowId())
						{
							index = index2;
							break;
						}
					}
				}
				if (index != -1)
				{
					subjectSpinner.setSelection(index);
				}
			}
			else
			{
				subjectSpinner.setSelection(0);
			}
		
		if (typeSpinner != null)
		{
			populateTypeSpinner();
		}
	}

	/**
	 * Shows the date in the field and remembers it. Saving reads the view tag, not this field.
	 */
	private void setStartDate(Date sdate)
	{
		DateUtils2.showDate(sdate, startDateText,startDateView);
		this.startDate = sdate;
	}
	
	/**
	 * Like the other setters, but it also hides the separator. It is used only when state is
	 * restored.
	 */
	private void setDaysDate(Date sdate)
	{
		DateUtils2.showDate(sdate, daysText,daysView);
		daysView.setVisibility(View.GONE);
		this.daysDate = sdate;
	}
	
	private void setEndDate(Date edate)
	{
		DateUtils2.showDate(edate, endDateText,endDateView);
		this.endDate = edate;
	}


	/**
	 * Rebuilds the detail list from the class's lessons. Inserting -2 and then -1 at index 0 gives
	 * the order [prompt (-1), editor entry (-2), lessons...]. For example, a selectedItem that is
	 * the third lesson gets index 4. If there is no match, the previous detailIndex is kept.
	 */
	private void populateDetailSpinner()
	{
		spinnerItems = DbRecordLoader.listLessons(helper, classId, 250, null, spinnerItems, false);
		Task item0 = new Task();
		item0.setId(-2L);
		item0.setText(this.getText(R.string.no_details).toString());
		spinnerItems.add(0, item0);
		item0 = new Task();
		item0.setId(-1L);
		item0.setText(this.getText(R.string.select_assessment).toString());
		spinnerItems.add(0, item0);
		if (selectedItem != null)
		{
			int index = 0;
			for (Task task : spinnerItems)
			{
				if (task.getId() == selectedItem.getId())
				{
					detailIndex = index;
					break;
				}
				index++;
			}
		}
		
		ItemListAdapter arrayAdapter = new ItemListAdapter(this, spinnerItems);
		detailSpinner.setAdapter(arrayAdapter);
		if (detailIndex >= 0 && detailIndex < spinnerItems.size())
		{
			detailSpinner.setSelection(detailIndex);
		}
		AdapterView.OnItemSelectedListener spinListener = new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				// Selections are ignored while allowResult is true, which covers programmatic
				// fills. Choosing the prompt (-1) does nothing.
				if (!allowResult)
				{
					detailIndex = arg2;
					selectedItem = spinnerItems.get(detailIndex);
					
					// Choosing -2 first saves the entry through onFinishing, so itemId refers to a
					// stored row. It then passes the entry's values to the lesson editor in a
					// Reminder3 (setPosition gets classId, setSnoozeUntil the subject id,
					// setUpdatedAt ceId) with request code 102. pendingRequest 20 marks the wait
					// for its result.
					if (selectedItem.getId() == -2L)
					{
						onFinishing();
						Reminder3 pendingReminder = new Reminder3();
						pendingReminder.setId(itemId);
						pendingReminder.setPosition(classId);
						pendingReminder.setSnoozeUntil(subjectHolder.getRowId());
						pendingReminder.setTitle(titleText.getText().toString());
						pendingReminder.setTag(commentText.getText().toString());
						pendingReminder.setAlarm((Date)startDateText.getTag());
						pendingReminder.setUpdatedAt(ceId);
						if (LessonUtils.openLessonEditor(EE.this, pendingReminder, 102, helper, "EE"))
						{
							pendingRequest = 20;
						}
					}
					else if (selectedItem.getId() == -1L)
					{
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		};
		detailSpinner.setOnItemSelectedListener(spinListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// If the attachment icon consumes the result, the method returns before pendingRequest is
		// reset.
		if (attachmentPage.getActivePanel().getIcon().onActivityResult(requestCode, resultCode, data))
		{
			return;
		}
		
		// After the lesson editor returns, the lesson id from "resultIndex" becomes the selection.
		// The spinner is then rebuilt with allowResult set true, so the rebuild's own selection
		// event does not reopen the editor.
		if (pendingRequest == 20)
		{
			if (data != null)
			{
			    Bundle bundle = data.getExtras();
			    if (bundle != null)
			    {
			    	if (bundle.containsKey("resultIndex"))
			    	{
			    		long gridId = bundle.getLong("resultIndex");
			    		selectedItem = DbRecordLoader.findLessonById(helper, gridId);
			    	}
			    }
			}
			allowResult = true;
			populateDetailSpinner();
			clearOneShotDelayed(500);
		}
		// Any other result clears the pending marker.
		pendingRequest = -1;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Item id 4 is the delete action handled in onMenuItemSelected.
		menu.add(Menu.NONE, 4, 0,
				R.string.delete_selection).setIcon(
				R.drawable.ic_menu_delete);

		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Menu actions run only when isAccessAllowed returns true.
		if (isAccessAllowed())
		{
			switch (item.getItemId())
			{
			case 4:
				
				// A stored entry is deleted after confirmation. For entryType 2, the pupil is also
				// added to Registry's pending ids. An unsaved entry just closes.
				if (itemId != -1L)
				{
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						helper.deleteEntry(itemId);
						if (entryType == 2L)
						{
							Registry.addPendingId(pupilId);
						}
						EE.this.finish();
					}

				};
				
				UiUtils.showMessageDialog(EE.this, R.string.delete_selection, R.string.delete_selection_confirm, null, null, -1, positiveListener, null);
				}
				else
				{
					this.finish();
				}
				
				return true;
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Returning the detector's result lets onDown claim the touch stream, so the view's own click
	 * handling is bypassed and clicks come only from onSingleTapConfirmed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		touchedView = v;
        return gestureDetector.onTouchEvent(event);
	}
	
	class GestureHandler extends GestureDetector.SimpleOnGestureListener
	{
	    @Override
	    public boolean onDown(MotionEvent e) {
	        return true;
	    }

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	performTouchClick();
	        return true;
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    	handleLongPress();
	    }

	    /**
	     * Double taps are routed to handleLongPress rather than to a click, so they never open the
	     * clear-date dialog.
	     */
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	    	handleLongPress();
	        return true;
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                           float distanceY) {
	    	
	    	if (distanceX > 15.0f && Math.abs(distanceX) > Math.abs(distanceY))
			{
				if (!active)
				{
				}
			}
			else if (distanceX < -15.0f && Math.abs(distanceX) > Math.abs(distanceY))
			{
				if (!active)
				{
				}
			}
			
	        return false;
	    }
	};
	
	public void performTouchClick()
	{
		touchedView.performClick();
	}
	
	public void handleLongPress()
	{
		
	}
	

	
	/**
	 * Field texts and dates go under "ins_" keys and are applied in onRestoreInstanceState. The
	 * ids go under the same keys that onCreate reads back.
	 */
	@Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        attachmentPage.saveState(outState);
        // The extra panel's visibility is saved only on non-tablet layouts, and it is read back
        // under the same condition.
        if (!getResources().getBoolean(R.bool.isTablet))
        {
        	outState.putBoolean("LVM_IS_LVV", extraPanel.getVisibility() == View.VISIBLE);
        }
        outState.putLong("pupil_id", pupilId);
        outState.putString(Database.pupilNameAlias, subtitle);
        outState.putLong("class", classId);
        outState.putLong("type", typeId);
        outState.putLong("subject_id", subjectHolder.getRowId());
        outState.putString("ins_title", titleText.getText().toString());
        outState.putString("ins_value", valueText.getText().toString());
        outState.putString("ins_date", DateUtils2.formatDate((Date)startDateText.getTag()));
        outState.putString("ins_enddate", DateUtils2.formatDate((Date)endDateText.getTag()));
        outState.putString("ins_days", DateUtils2.formatDate((Date)daysText.getTag()));
        outState.putString("ins_com", commentText.getText().toString());
        outState.putLong("CTYPE", entryType);
        outState.putLong("ins_rowid", itemId);
        outState.putLong("e_ceid", ceId);
    }
    
    /**
     * Runs after onCreate has already built the form from the ids, so it overwrites the loaded
     * texts and dates with the values the user had entered. The type spinner is then refilled for
     * the restored typeId.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        String title = savedInstanceState != null ? savedInstanceState.getString("ins_title") : "";
        String value = savedInstanceState != null ? savedInstanceState.getString("ins_value") : "";
        String date = savedInstanceState != null ? savedInstanceState.getString("ins_date") : "";
        String enddate = savedInstanceState != null ? savedInstanceState.getString("ins_enddate") : "";
        String days = savedInstanceState != null ? savedInstanceState.getString("ins_days") : "";
        String comment = savedInstanceState != null ? savedInstanceState.getString("ins_com") : "";
        itemId = savedInstanceState != null ? savedInstanceState.getLong("ins_rowid") : -1L;
        titleText.setText(title);
        valueText.setText(value);
        // Each date is parsed from its saved string and applied through its setter, so the view
        // tag is updated as well.
        startDate = DateUtils2.parseDate(date);
        setStartDate(startDate);
        endDate = DateUtils2.parseDate(enddate);
        setEndDate(endDate);
        restoredDaysDate = DateUtils2.parseDate(days);
        setDaysDate(restoredDaysDate);
        commentText.setText(comment);
        if (!getResources().getBoolean(R.bool.isTablet))
        {
        	boolean extra = savedInstanceState.getBoolean("LVM_IS_LVV");
        	if (extra)
        	{
        		showExtraPanel();
        	}
        }
        attachmentPage.restoreState(savedInstanceState);
        if (typeSpinner != null)
		{
			populateTypeSpinner();
		}
        ceId = savedInstanceState != null ? savedInstanceState.getLong("e_ceid") : -1L;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ArrayList<View> views = new ArrayList<View>(Arrays.asList(titleBar,secondaryView));
		showPasswordPrompt(returnedFromActivity, views);
	}
	
	/**
	 * A new entry with no subject (except for entryType 3) cannot be left silently. Confirming the
	 * discard dialog sets skipSave so the next onFinishing saves nothing, and then leaves the
	 * screen. In every other case the method returns true.
	 */
	@Override
	public boolean canLeave()
	{
		boolean result = true;
		if (itemId == -1L && subjectHolder.getRowId() == -1L && entryType != 3L)
		{
			result = false;
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					skipSave = true;
					finishOnce();
					onBeforeBack();
				}
			};
			UiUtils.showMessageDialog(EE.this, R.string.alert_title_discard, R.string.alert_message_discard, null, null, R.drawable.ic_alert, positiveListener, null);
		}
		return result;
	}
	
	/**
	 * Saves the entry (and optionally a reminder) and refreshes the attachments. skipSave cancels
	 * one call. An itemId of -999 skips saving after the base call. An unchanged new entry of
	 * entryType 3 is not saved.
	 */
	@Override
	public void onFinishing()
	{
		if (skipSave)
		{
			skipSave = false;
			return;
		}
		
		super.onFinishing();
		
		if (itemId == -999L)
		{
			return;
		}
		if (itemId == -1L && !dataChanged && entryType == 3L)
		{
			return;
		}

		if (reminderCheckBox.isChecked())
		{
			// The reminder text joins the category name and the title with " - " only when both
			// are non-empty. For example, "Sick" and "Flu" give "Sick - Flu", while "Sick" with an
			// empty title gives "Sick".
			String desc = typeName;
			if (!desc.equals("") && !titleText.getText().toString().equals(""))
			{
				desc += " - ";
			}
			// Entries of type 2 are saved with the app flag 1 and add the pupil to Registry's
			// pending ids. Without a due date in the days tag, the reminder is due now.
			int isApp = (entryType == 2L) ? 1 : 0;
			if (isApp == 1)
			{
				Registry.addPendingId(pupilId);
			}
			reminderId = helper.saveReminder(-1L, desc + titleText.getText().toString(), isApp, 0.0f, (Date)startDateText.getTag(), (daysText.getTag() == null) ? new Date() : (Date)daysText.getTag(), "", 0.0f, Long.valueOf(subjectHolder.getRowId()), commentText.getText().toString(), 0.0f, 0, Long.valueOf(pupilId), Long.valueOf(classId), -1L);
		}
		if (itemId == -1L)
		{
			StorageUtil.logTimestamped("EE id:"+itemId+titleText.getText().toString()+" T:"+typeId+" P:"+pupilId+" SI:"+scheduleId);
		}
		double value = UiUtils.readDouble(valueText);
		// Passing the current itemId and storing the returned id makes repeated saves, such as the
		// one before opening the lesson editor, update one row instead of inserting duplicates.
		itemId = helper.saveEntry(itemId, titleText.getText().toString(), typeId, value, (Date)startDateText.getTag(), subjectHolder.getRowId(), reminderId, pupilId, excusedCheckBox.isChecked(), (selectedItem == null ? -1L : selectedItem.getId()), (Date)endDateText.getTag(), commentText.getText().toString(), classId, gddCheckBox.isChecked(), ceId);
		// The attachments are re-pointed to the saved id. The active panel icon is refreshed only
		// when the page is collapsed.
		attachmentPage.setIds(1L, itemId);
		if (attachmentPage.getCollapsed())
		{
			attachmentPage.getActivePanel().getIcon().refresh();
		}
	}
	

}
