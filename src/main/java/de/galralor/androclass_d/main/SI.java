/*
 * Edits one stored record together with a value entry for each group row and tick cells for each
 * column, then writes them all back when the screen finishes. onCreate reads ids and flags from
 * the saved bundle or launch extras, loads the record and its lists through DbRecordLoader, binds
 * the form, and builds one row per TYPE_DEBIT group in entryContainer. Clicks, menu navigation and
 * sliders set the active* fields and insertRequest before InputDialogActivity opens, and
 * onActivityResult writes the answer into that Lesson, its Assessment and its views. onFinishing
 * saves the record, entries and cells in one SQL transaction.
 */
package de.galralor.androclass_d.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.layout.FlowLayout;
import de.galralor.androclass.view.InputField;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.StringListAdapter;
import unnamed.GradeCalculator;
import unnamed.GradeLimits;
import unnamed.AxisConfig;
import unnamed.ValuePair;
import unnamed.Registry;
import unnamed.NamedItem;
import unnamed.ChartStyle;
import unnamed.ViewType;
import unnamed.Transaction;
import unnamed.NamedItem;
import unnamed.ListHelper;
import unnamed.SubjectDialogs;
import unnamed.LessonUtils;
import unnamed.ContactDialogs;
import unnamed.Track;
import unnamed.Progress;
import unnamed.Reminder3;
import unnamed.Assessment;
import unnamed.Transaction2;
import unnamed.Task;
import unnamed.Group;
import unnamed.Lesson;
import unnamed.Cell;
import unnamed.RowIdHolder;
import unnamed.DateSetHandler;
import unnamed.ViewAnimations;
import unnamed.DbRecordLoader;
import unnamed.CacheUtil;
import unnamed.DateUtils2;
import unnamed.UiUtils;
import unnamed.StorageUtil;
import unnamed.EvaluationHelper;
import unnamed.CellFactory;
import unnamed.PreferenceSettings;
import unnamed.MarkSchemes;
import unnamed.StorageUtil2;
import unnamed.Helper;
import unnamed.AddonDetector;
import unnamed.LicenseConstants;
import unnamed.ResourceKeys;
import unnamed.ActivityLauncher;
import unnamed.GradeChartView;
import unnamed.ValueTableView;
import unnamed.PendingHelper;

/**
 * Implements View.OnTouchListener so the two date rows, the formula row, the highlight check box
 * and its label pass their touches to gestureDetector; a confirmed single tap then clicks the view
 * that was touched last.
 */
public class SI extends DialogActivity
        implements View.OnTouchListener {

    /**
     * Prefix of the exported PDF file name in showHelp; the record name with its spaces removed is
     * appended to it. It is resolved once, when the class is loaded.
     */
    private static final String exportPrefix = ResourceKeys.getString(1);
    ViewGroup listPanel;
    /**
     * Choices of the subject spinner, loaded with a header item at index 0. Code that auto-selects
     * a subject reads a size of 2 as the header plus exactly one real subject.
     */
    List<NamedItem> classes;
    /**
     * Panel of summary bars rebuilt by buildSummary; onCreate makes it visible after the first
     * build.
     */
    ViewGroup summaryContainer;
    protected GestureDetector gestureDetector;
    /**
     * Item loaded for classId by loadParentSheet; null when classId is -1 or nothing is found.
     * When present, its text titles the screen and a scheme id other than -1 chooses the grade
     * scheme.
     */
    private Track parentSheet;
    private TextView endDateField;
    /**
     * The active* fields name the entry and views a pending dialog result belongs to. Click
     * handlers, editNextRow, advanceEditing and confirmClearNotes set them just before a dialog
     * opens or a result is applied, and onActivityResult and applyDialogResult write into them.
     */
    private TextView activeValueView;
    private TextView activeNoteView;
    private Lesson activeEntry;
    private TextView activeBadgeView;
    private ImageView activeIconView;
    private TextView activeTextView;
    /**
     * Column cell wrapper whose detail dialog (request 4) is open; activeTextView is the cell view
     * that shows its state.
     */
    private Lesson activeDetailEntry;
    private Progress progressInfo;
    /**
     * The record being edited. A new Task when no record exists for itemId; after a configuration
     * change it is the instance handed over through onRetainNonConfigurationInstance.
     */
    private Task existingRecord;
    /**
     * Groups of the class in sorted order. Only TYPE_DEBIT groups get a row layout, but
     * updateTotals counts all of them.
     */
    private List<Transaction2> itemGroups;
    /**
     * Stored marks of this record; with copyWithGroups the source record's marks are appended and
     * all their ids reset to -1 so they are saved as new rows.
     */
    private List<Assessment> entryRecords;
    /**
     * Stored cell records of this record, searched by findRecord for a column and group pair.
     */
    private List<Reminder3> valueRecords;
    /**
     * Shared by the form fields; edits only mark the form as changed while allowBackPress is
     * false, so text filled in while it is still true does not count.
     */
    TextWatcher inputWatcher;
    /**
     * Holds, in this order, the summary row (child 0), the toggle row (child 1) and one layout per
     * debit group from child 2 on. editNextRow, advanceEditing and findEntryView rely on this
     * order.
     */
    LinearLayout entryContainer;
    private TextView descriptionField;
    private TextView dateField;
    private Date selectedDate;
    private Date endDate;
    private TextView weightField;
    private TextView noteField;
    private TextView formulaField;
    private TextView formulaResultField;
    private TextView formulaLabel;
    private CheckBox useNoteCheck;
    private CheckBox highlightCheck;
    private TextView valueField;
    private TextView nameField;
    private DecimalFormat percentFormat;
    private DecimalFormat decimalFormat;
    private Button toggleButton;
    private RelativeLayout toggleRow;
    /**
     * Ids of groups that already have a task on the selected day; their rows are dimmed and their
     * dialogs get the "X" marker. setStartDate reloads it whenever the start date changes.
     */
    private List<Long> conflictIds;
    private Spinner subjectSpinner;
    private Spinner kindSpinner;
    private Spinner subkindSpinner;
    private Button clearButton;
    private View focusView;
    /**
     * Selected kind, subkind and subject ids. selectKind, loadFields and selectSubject sometimes
     * replace the kindKey and subkindKey holders instead of setting their ids, so other code must
     * read these fields again rather than keep old references.
     */
    private RowIdHolder kindKey = new RowIdHolder(-1L);
    private RowIdHolder subkindKey = new RowIdHolder(0L);
    /**
     * Set once the first kind-1 column with getColumn() == 1 has revealed listPanel, so that panel
     * is shown only once per screen.
     */
    private boolean categoryShown = false;
    private RowIdHolder subjectKey = new RowIdHolder();
    /**
     * Class the record belongs to; -1 when none was given. It scopes the mark scheme, the groups
     * and the saved rows.
     */
    private long classId = -1;
    /**
     * Set by setSeekProgress right before a programmatic setProgress so onProgressChanged ignores
     * the event; each caller sets it back to false afterwards.
     */
    private boolean suppressSeekEvents = false;
    /**
     * Result of EvaluationHelper.isMarkerSatisfied for the current keys. When true a slider maps
     * straight to 0..100; otherwise it picks an entry from valueList.
     */
    private boolean customMode = false;
    /**
     * Slider scale shared by onProgressChanged and setSeekProgress: the size of valueList in grade
     * mode, 100.0 in custom mode, -1 until first computed.
     */
    private double maxValue = -1;
    /**
     * Non-empty marks of the class's scheme, in the order GradeCalculator indexes them.
     */
    private List<Transaction> valueList = null;
    private long statusId = -1;
    List<NamedItem> answerField = new ArrayList<NamedItem>();
    private boolean showDetails = false;
    private boolean detailsAdded = false;
    /**
     * One Lesson per value entry: its owner is the group (Transaction2), its target the
     * Assessment, its text and value mirror the shown mark, with -1 as the value of an empty
     * entry.
     */
    private List<Lesson> allEntries = new ArrayList<Lesson>();
    /**
     * One Lesson per column cell: owner is the AxisConfig column, target the group, entry the
     * Reminder3 record. Its text is "", "S", "SE", "SX" or "C"; onFinishing turns each state into
     * database changes.
     */
    private List<Lesson> editedEntries = new ArrayList<Lesson>();
    /**
     * Every entry value label; onDialogResult refreshes each one from the text of the Lesson in
     * its tag.
     */
    private List<TextView> labelViews = new ArrayList<TextView>();
    private List<SeekBar> seekBars = new ArrayList<SeekBar>();
    private boolean seekBarsVisible = false;
    /**
     * Slider progress at the first change of a touch, or -1 until then; onProgressChanged compares
     * later positions against it.
     */
    private int lastProgress = -1;
    /**
     * Set once a touch has moved the slider more than 10 steps from lastProgress; only then are
     * slider changes applied to the entry.
     */
    private boolean userDragging = false;
    /**
     * deleteEntry and deleteValueRecord only remove stored rows while this is true; it is set by
     * the first button of the save dialog in canLeave.
     */
    private boolean discardChanges = false;
    /**
     * copyFromId turns the loaded record into a new one on save; copyWithGroups also copies the
     * source record's marks.
     */
    private boolean copyFromId = false;
    private boolean copyWithGroups = false;
    /**
     * Width the summary bars are scaled to: the scroll view width on large layouts, the screen
     * width otherwise.
     */
    private int layoutWidth = 0;
    RelativeLayout summaryRow = null;
    private long defaultSubjectKey = -1;
    private boolean mediaPromptShown = false;
    /**
     * Id of a class entry that supplies the date, title and comment of a new record and is linked
     * to the new record's id in saveEntry; -1 when none.
     */
    private long clsEntryId = -1;
    private String titleText = "";
    private String entryComment = "";
    /**
     * Supplies start date, title and comment for a new record; loaded for clsEntryId, otherwise a
     * new Reminder3 dated from "date" or today.
     */
    private Reminder3 dateHolder = null;
    /**
     * Id of the chosen formula category, -1 for none; selectedCategory is loaded from it by
     * loadCategory.
     */
    private long categoryId = -1;
    private ChartStyle pendingCategory = null;
    /**
     * View that received the last touch; clickFocusedView clicks it and onScroll disables it for a
     * second when it is an InputField.
     */
    private View lastTouchedView = null;
    private boolean swipeStarted = false;
    /**
     * Items of the kind spinner, reloaded for each subject; an empty list makes the kind listener
     * do nothing.
     */
    List<ValuePair> subjectEntries = new ArrayList<ValuePair>();
    private ValuePair selectedEntry = null;
    View startDateRow = null;
    View endDateRow = null;
    View formulaRow = null;
    ChartStyle selectedCategory = null;
    /**
     * Categories for the category spinner; index 0 is the added "no category" item with id -1.
     */
    List<ChartStyle> categoryList = new ArrayList<ChartStyle>();
    private PendingHelper pendingHelper = null;
    private LinearLayout summaryPanel = null;
    private GradeChartView formulaPanel = null;
    private ValueTableView tablePanel = null;
    DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
    /**
     * Group rows that stay hidden because all their entries hold a value while highlightCheck is
     * checked; confirmSave keeps them gone and refreshRowVisibility rebuilds the list.
     */
    List<View> hiddenViews = new ArrayList<View>();
    private DecimalFormat valueFormat = UiUtils.createFormat("###.##");
    /**
     * Cursor for row-by-row editing from the menu: menuRow indexes entryContainer children (groups
     * start at 2), menuColumn the entry within a row.
     */
    int menuRow = 1;
    int menuColumn = 1;
    /**
     * Four row display modes, cycled by the toggle button and stored with the record as
     * buttonMode.
     */
    private final int modeFirst = 0;
    private final int modeSecond = modeFirst + 1;
    private final int modeThird = modeSecond + 1;
    private final int modeFourth = modeThird + 1;
    private int buttonMode = modeFirst;

    public SI() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Any exception during setup is logged through StorageUtil and the screen then leaves
        // through onBeforeBack instead of staying half built.
        try {

            super.onCreate(bundle);
            // A fixed '.' separator makes decimalFormat write formula numbers with a dot whatever
            // the device locale is, for example 12.5 rather than 12,5.
            decimalSymbols.setDecimalSeparator('.');
            decimalFormat = new DecimalFormat("###.#", decimalSymbols);
            // Listeners that check !allowResult skip their work while this stays true, so the
            // spinner and check box selections made during setup do not trigger them.
            allowResult = true;
            layoutId = R.layout.bnumpad;
            setContentView(R.layout.si);
            setTitleResource(R.string.si_title);
            percentFormat = UiUtils.createFormat("#0.0");
            secondaryView = findViewById(R.id.shade_si);
            focusView = findViewById(R.id.ins_focus_view);
            summaryPanel = (LinearLayout) findViewById(R.id.SummaryPanel);
            weightField = (TextView) findViewById(R.id.ins_weight);
            // Whether the summary lists each signed mark on its own; stored under "g.d" and
            // switched by the legend panel in buildSummary.
            showDetails = getSharedPrefs().getBoolean("g.d", true);
            // A null lookup means a new record; the class id then comes from the saved bundle or
            // the launch extras instead of from the record.
            existingRecord = DbRecordLoader.findLessonById(helper, itemId);
            if (existingRecord == null) {
                existingRecord = new Task();
                classId = UiUtils.getLong(bundle, extras, "class", -1L);
            } else {
                classId = existingRecord.getClassId();
            }

            // selectedDate may end up null; loadFields and the day range helpers check for that
            // case.
            selectedDate = DateUtils2.parseDate(UiUtils.getString(bundle, extras, "si_d", ""));
            statusId = UiUtils.getLong(bundle, extras, "stId", -1L);
            progressInfo = new Progress();
            progressInfo.setId(statusId);
            // Done after progressInfo is made, because loadParentSheet passes it to the loaded
            // item's setFolder.
            loadParentSheet(classId, progressInfo);
            if (parentSheet != null) {
                ((TextView) findViewById(R.id.ins_title_text)).setText(parentSheet.getText());
            }
            copyFromId = UiUtils.getBoolean(bundle, extras, "icId", false);
            copyWithGroups = UiUtils.getBoolean(bundle, extras, "icwgId", false);

            // Loaded after classId is known, since the subject list is scoped by it.
            classes = DbRecordLoader.loadAllWithHeader(helper, Long.valueOf(classId), 0, this);
            kindKey.setRowId(UiUtils.getInt(bundle, extras, "kind", -1));
            subkindKey.setRowId(UiUtils.getLong(bundle, extras, "subkind", 0L));
            subjectKey.setRowId(UiUtils.getLong(bundle, extras, "subject_id", -1L));
            clsEntryId = UiUtils.getLong(bundle, extras, "clsEId", -1L);
            titleText = UiUtils.getString(bundle, extras, "title", "");
            entryComment = UiUtils.getString(bundle, extras, "e_c", "");
            // An empty "date" string leaves date null, and a new dateHolder then takes today's
            // date.
            String value = UiUtils.getString(bundle, extras, "date", "");
            Date date = null;
            if ((value != null) && (value.length() > 0)) {
                date = DateUtils2.parseDate(value);
            }
            // With a class entry id the stored entry provides the date; in both branches the title
            // and comment below overwrite what it holds.
            if (clsEntryId != -1) {
                dateHolder = DbRecordLoader.findEntry(helper, clsEntryId);
            } else {
                dateHolder = new Reminder3();
                dateHolder.setDate(date == null ? new Date() : date);
            }
            dateHolder.setTitle(titleText);
            dateHolder.setComment(entryComment);
            defaultSubjectKey = PreferenceSettings.getLongPref(ResourceKeys.getString(ResourceKeys.idAPath), "-1", getSharedPrefs());
            // Group ids with a task inside the selected day; updateConflictAlpha dims those rows,
            // and startEditActivity marks their dialog with "X".
            conflictIds = DbRecordLoader.listTaskIdsInRange(helper, Long.valueOf(classId), DateUtils2.startOfDayOrNow(selectedDate),
                    DateUtils2.endOfDayOrNow(selectedDate), subjectKey.getRowId(), defaultSubjectKey);
            inputWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                }

                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                }

                public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                    if (!allowBackPress) {
                        dataChanged = true;
                    }
                }
            };
            // nameField and descriptionField get inputWatcher through bindTextField, so typing in
            // them sets dataChanged once setup is over.
            nameField = UiUtils.bindTextField(this, inputWatcher, R.id.ins_name_label, R.id.ins_name);
            descriptionField = UiUtils.bindTextField(this, inputWatcher, R.id.ins_description_label, R.id.ins_description);
            // A subject choice reloads the kind list for it, re-picks the kind through selectKind
            // and, if a real subject is chosen and sliders are enabled, shows all sliders.
            subjectSpinner = UiUtils.bindSpinner(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
                            if (!allowBackPress) {
                                dataChanged = true;
                            }
                            // The spinner index maps directly into classes, since the spinner was
                            // bound to that list.
                            subjectKey.setRowId(classes.get(i).getId());
                            subjectEntries = DbRecordLoader.loadSubjectsInto(helper, subjectKey.getRowId(), subjectEntries);
                            // The header item (-1) resets kind and subkind and empties the list,
                            // so after addDefaultEntry the kind spinner offers only the default
                            // entry.
                            if (subjectKey.getRowId() == -1) {
                                kindKey.setRowId(-1L);
                                subkindKey.setRowId(-1L);
                                subjectEntries.clear();
                            }
                            ListHelper.addDefaultEntry(SI.this, subjectEntries);
                            ((StringListAdapter) kindSpinner.getAdapter()).notifyDataSetChanged();
                            selectKind();
                            if ((subjectKey.getRowId() != -1) && PreferenceSettings.ShowMarkSliders) {
                                showSeekBars();
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterview) {
                        }
                    }, R.id.ins_subject_label, R.id.ins_subject, this, classes, null, null);
            // A kind choice sets kindKey and subkindKey from the chosen ValuePair and recomputes
            // customMode and the slider scale, because both depend on those keys.
            kindSpinner = UiUtils.bindKindSpinner(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
                            if (subjectEntries.size() > 0) {
                                if ((!allowBackPress)) {
                                    dataChanged = true;
                                }
                                selectedEntry = subjectEntries.get(i);
                                if (selectedEntry != null) {
                                    kindKey.setRowId(selectedEntry.getKind());
                                    subkindKey.setRowId(selectedEntry.getEndTick());
                                }
                                customMode = (EvaluationHelper.isMarkerSatisfied(customMode,
                                        kindKey, subkindKey, subjectKey));
                                // In grade mode the slider gets one step per non-empty mark: with
                                // 6 marks maxValue is 6 and progress 50 maps to 3.0; in custom
                                // mode the scale is 100.
                                if (!customMode) {
                                    MarkSchemes.getMarksForCourse(helper, classId);
                                    valueList = MarkSchemes.getNonEmptyMarks(Main.prefs, helper,
                                            -1L, classId);
                                    maxValue = valueList.size();
                                } else {
                                    maxValue = 100.0;
                                }
                                // Warns about switching the mode only when entries already carry
                                // text and setup has finished.
                                if ((countEditedEntries() > 0) && (!allowResult)) {
                                    UiUtils.showInfo(
                                            (Context) SI.this,
                                            R.string.formula_mode_prompt_title,
                                            R.string.formula_mode_prompt_content,
                                            (DialogInterface.OnClickListener) null);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterview) {
                        }
                    },
                    R.id.ins_kind_label, R.id.ins_kind, this, subjectEntries);
            // Tapping the field opens a date picker whose DateSetHandler writes into dateField and
            // startDateRow.
            dateField = UiUtils.bindDateField(this, inputWatcher, R.id.ins_date_label, R.id.ins_date);
            startDateRow = findViewById(R.id.start_date_row);
            final DateSetHandler dateHandler = new DateSetHandler(dateField, null, startDateRow);
            dateField.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    UiUtils.showDatePickerDialog(SI.this, dateHandler,
                            view, dateField);
                }
            });
            // Touches go to onTouch and the gesture detector; a confirmed single tap clicks the
            // row, which asks whether to clear the date.
            startDateRow.setOnTouchListener(this);
            startDateRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DialogInterface.OnClickListener reset = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int j) {
                            // Clearing stores the far-future date; setStartDate and setEndDate
                            // show such a date as empty text.
                            DateUtils2.showDate(
                                    DateUtils2.getFarFuture(), dateField, startDateRow);
                        }

                    };
                    UiUtils.showConfirm(SI.this, R.string.mark_menu_clear_date, R.string.mark_menu_clear_date_prompt, -1, reset);
                }
            });
            // Rebinding replaces the view found earlier in onCreate with the one bindTextField
            // returns and attaches inputWatcher to it.
            weightField = UiUtils.bindTextField(this, inputWatcher, R.id.ins_weight_label, R.id.ins_weight);
            noteField = UiUtils.bindTextField(this, inputWatcher, R.id.ins_note_label, R.id.ins_note);
            // The check box decides whether noteField fills empty entry comments, both in the edit
            // dialog and when marks are saved.
            useNoteCheck = UiUtils.bindCheckBox(this, inputWatcher, R.id.ins_usenote_label, R.id.ins_usenote);
            valueField = UiUtils.bindTextField(this, inputWatcher, R.id.valuefield_label, R.id.valuefield);
            listPanel = (ViewGroup) findViewById(R.id.list_panel);
            endDateField = UiUtils.bindDateField(this, inputWatcher, R.id.ins_enddate_label, R.id.ins_enddate);
            endDateRow = findViewById(R.id.end_date_row);
            final DateSetHandler endDateHandler = new DateSetHandler(endDateField, null, endDateRow);
            endDateField.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    UiUtils.showDatePickerDialog(SI.this,
                            endDateHandler, view, endDateField);
                }
            });
            endDateRow.setOnTouchListener(this);
            endDateRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DialogInterface.OnClickListener reset = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int j) {
                            DateUtils2.showDate(
                                    DateUtils2.getFarFuture(), endDateField, endDateRow);
                        }

                    };
                    UiUtils.showConfirm(SI.this, R.string.mark_menu_clear_date, R.string.mark_menu_clear_date_prompt, -1, reset);
                }
            });
            // Only with the addon present are the clear button, category spinner and formula field
            // set up; formulaField, formulaRow and subkindSpinner stay null otherwise, so all
            // later use of them sits behind the same check.
            if (AddonDetector.hasEp2Installed) {
                clearButton = (Button) findViewById(R.id.ins_clear_btn);
                // The button hides itself, then confirmClearNotes asks before re-grading every
                // entry that has a stored score input.
                clearButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        clearButton.setVisibility(View.GONE);
                        confirmClearNotes();
                    }

                });
                UiUtils.setChildrenVisibility((ViewGroup) findViewById(R.id.formula_container), View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                // The "no category" item is put at index 0 with id -1, so spinner index 0 means no
                // category and updateCategoryUi hides the formula views for it.
                categoryList = DbRecordLoader.listCategories(this, categoryList, helper);
                ChartStyle emptyCategory = new ChartStyle();
                emptyCategory.setId(-1L);
                emptyCategory.setText(getText(R.string.idNoCategory).toString());
                categoryList.add(0, emptyCategory);
                subkindSpinner = UiUtils.bindSpinner(
                        new AdapterView.OnItemSelectedListener() {
                            // After setup, picking a category loads it and either shows the
                            // formula views, mark badges and chart, or hides them all.
                            public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
                                if (!allowResult) {
                                    if (!allowBackPress) {
                                        dataChanged = true;
                                    }
                                    categoryId = categoryList.get(i).getId();
                                    loadCategory();
                                    if ((categoryId != -1) && (selectedCategory != null)) {
                                        if (selectedCategory.getLeftPadding() != -1) {
                                            // Only a formula of at most one character is replaced
                                            // by the category's default, so a formula the user
                                            // typed is kept.
                                            if (formulaField.getText().length() <= 1) {
                                                formulaField.setText("" + selectedCategory.getLeftPadding());
                                            }
                                        }
                                        formulaField.setVisibility(View.VISIBLE);
                                        formulaResultField.setVisibility(View.VISIBLE);
                                        formulaLabel.setVisibility(View.VISIBLE);
                                        setMarkVisibility(View.VISIBLE);
                                        // A category with a non-empty font name gets the chart
                                        // panel.
                                        if ((selectedCategory != null) && (selectedCategory.getFontName().length() > 0)) {
                                            showFormulaPanel();
                                        } else if ((selectedCategory == null)) {
                                            showTablePanel();
                                        }
                                        formulaRow.setVisibility(View.VISIBLE);
                                        clearButton.setVisibility(View.VISIBLE);
                                    } else {
                                        formulaField.setVisibility(View.GONE);
                                        formulaResultField.setVisibility(View.GONE);
                                        formulaLabel.setVisibility(View.GONE);
                                        clearButton.setVisibility(View.GONE);
                                        formulaRow.setVisibility(View.GONE);
                                        selectedCategory = null;
                                        setMarkVisibility(View.GONE);
                                        resetClosingGuard();
                                    }
                                }
                            }

                            public void onNothingSelected(AdapterView<?> adapterview) {
                            }
                        },
                        R.id.ins_category_label, R.id.ins_category, this, categoryList, null, null);
                formulaLabel = (TextView) findViewById(R.id.formula_label);
                formulaField = UiUtils.bindTextField(this, inputWatcher, R.id.formula_label, R.id.formula_field);
                formulaResultField = (TextView) findViewById(R.id.formula_value);
                // After setup, each formula change shows the clear button, marks the form changed
                // and recomputes the "=" result label.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        if (!allowBackPress) {
                            clearButton.setVisibility(View.VISIBLE);
                            dataChanged = true;
                            updateFormulaResult();
                        }
                    }
                };
                formulaField.addTextChangedListener(watcher);
                formulaRow = findViewById(R.id.formula_panel);
                formulaRow.setOnTouchListener(this);
                // Clicking the formula row starts the cover editor for the current category;
                // onActivityResult reloads the category when requestCode is 43.
                formulaRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ActivityLauncher.startCoverCreate(SI.this, "M", categoryId);
                    }

                });
            }

            // On large layouts the form shares the screen with the numpad; the form's scroll view
            // width then becomes the summary bar width.
            if (getResources().getBoolean(R.bool.large_layout)) {
                ScrollView sv = (ScrollView) findViewById(R.id.ins_scrollview);
                ScrollView bv = (ScrollView) findViewById(R.id.numpad_scrollview);
                UiUtils.setupSplitLayout(this, prefs, "b.a", "60", bv, sv, true);
                layoutWidth = sv.getLayoutParams().width;

            } else {
                layoutWidth = UiUtils.getScreenWidth(this);
            }
            // A new record with no subject anywhere and exactly one real subject (header plus one)
            // takes that subject, with kind reset to -1 and category to 0.
            if ((itemId == -1) && (subjectKey.getRowId() == -1) && (existingRecord.getSubjectKey() == -1)
                    && (classes.size() == 2) && (classes.get(1) != null)) {
                subjectKey.setRowId(classes.get(1).getId());
                existingRecord.setSubjectKey(Long.valueOf(classes.get(1).getId()));
                existingRecord.setKindKey(-1);
                existingRecord.setCategoryId(0L);
            }
            // A stored kind that CacheUtil.hasItemWithType rejects for the subject is reset to -1.
            if ((existingRecord != null) && (!CacheUtil.hasItemWithType(existingRecord.getSubjectKey(),
                    existingRecord.getKindKey()))) {
                existingRecord.setKindKey(-1);
                existingRecord.setCategoryId(0L);
            }
            // A retained Group from a configuration change replaces the lists and the record, so
            // unsaved edits survive; this must happen before the rows are built so entriesOf and
            // findEditedEntry find these wrappers.
            Group cached = (Group) getLastNonConfigurationInstance();
            if (cached != null) {
                editedEntries = cached.hiddenRows;
                allEntries = cached.visibleRows;
                existingRecord = cached.summary;
            }
            itemGroups = DbRecordLoader.listTasksSorted(helper, Long.valueOf(classId), null, false, false);
            // Copying keeps the source id in savedItemId for loadEntries and sets itemId and the
            // record id to -1, so saving inserts a new record.
            if (copyFromId) {
                savedItemId = itemId;
                itemId = -1;
                existingRecord.setId(-1L);
            }
            // Copying without groups skips loading; entriesFor then reads no stored marks, because
            // itemId is -1 and copyWithGroups is false, and each row gets one blank entry.
            if (!copyFromId || copyWithGroups) {
                loadEntries();
            }

            // Formula priority: the stored formula, then the stored weight, then the category's
            // left padding, then "0". categoryId is taken from existingRecord.getModifiedAt().
            if (AddonDetector.hasEp2Installed) {
                categoryId = existingRecord.getModifiedAt();
                loadCategory();
                if (existingRecord.getFormula().length() > 0) {
                    formulaField.setText(existingRecord.getFormula());
                } else if (existingRecord.getWeight() > -1) {
                    formulaField.setText(decimalFormat.format(existingRecord.getWeight()));
                } else if ((selectedCategory != null) && (selectedCategory.getLeftPadding() > -1)) {
                    formulaField.setText(decimalFormat.format(selectedCategory.getLeftPadding()));
                } else {
                    formulaField.setText("0");
                }
            }
            // Fills the fields and selects the subject, which can fire the subject spinner
            // listener and reload the kinds.
            loadFields();
            customMode = EvaluationHelper.isMarkerSatisfied(customMode, kindKey, subkindKey, subjectKey);
            if (!customMode) {
                MarkSchemes.getMarksForCourse(helper, classId);
                valueList = MarkSchemes.getNonEmptyMarks(Main.prefs, helper, -1L, classId);
                maxValue = valueList.size();
            } else {
                maxValue = 100.0;
            }
            // Order matters: rows need itemGroups, the entries and valueList; the summary needs
            // MarkSchemes.currentMarks, which loadGradeScheme loads.
            buildEntryRows();
            updateConflictAlpha();
            loadGradeScheme();
            buildSummary(showDetails);
            summaryContainer.setVisibility(View.VISIBLE);
            if (cached != null) {
                suppressSeekEvents = true;
                suppressSeekEvents = false;
            }
            descriptionField.setFocusableInTouchMode(true);
            descriptionField.requestFocus();
            // Feeds the touches that onTouch receives; GestureListener turns them into clicks and
            // swipe handling.
            gestureDetector = new GestureDetector(this, new GestureListener());
            // Starts the staggered fade-in of rows that are still hidden.
            confirmSave();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The delayed calls end the setup phase after 500 and 1000 ms.
            clearAllowBackDelayed(500);
            clearOneShotDelayed(1000);
        } catch (Exception ex) {
            String trace = Log.getStackTraceString(ex);
            StorageUtil.logPlain(new Date().toGMTString() + ", SI");
            StorageUtil.logPlain("SI, " + trace);
            onBeforeBack();
        }

    }

    /**
     * Shows "=" plus the evaluated sum only for formulas containing '+', and only when the
     * evaluator returns more than -998; for "10+5" the label reads "=15".
     */
    private void updateFormulaResult() {
        String formulaText = "";
        if (hasFormula()) {
            float answer = EvaluationHelper.evaluateExpressionLogged(formulaField.getText().toString(), false);
            if (answer > -998) {
                formulaText = "=" + valueFormat.format(answer);
            }
        }
        formulaResultField.setText(formulaText);
    }

    /**
     * Only a '+' makes a formula count as a sum; a plain number such as "20" gets no result label.
     */
    private boolean hasFormula() {
        return formulaField.getText().toString().contains("+");
    }

    /**
     * Fades in the next hidden row and schedules itself again until no hidden row is left.
     */
    public void confirmSave() {
        boolean found = false;
        ViewGroup layout = entryContainer;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            // Rows in hiddenViews are skipped and kept gone; the first other gone row is shown at
            // alpha 0.1 and faded in over 500 ms.
            if ((view != null) && (view.getVisibility() == View.GONE) && (!hiddenViews.contains(view))) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0.1f);
                ViewAnimations.fadeInDelayed(this, view, 0, 500);
                // found is true whenever the loop breaks on a row, because i is then always below
                // the child count.
                found = i < layout.getChildCount() ? true : false;
                break;
            } else {
                if ((view != null) && (hiddenViews.contains(view))) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        if (found) {
            // Each run reveals one row and schedules the next run 200 ms later, so 10 gone rows
            // appear over about two seconds; the chain stops when no row is left.
            layout.postDelayed(
                    new Runnable() {
                        public void run() {
                            confirmSave();
                        }

                    }, 200);
        }


    }

    /**
     * Removes the formula chart from its panel and forgets it.
     */
    protected void resetClosingGuard() {
        ((ViewGroup) findViewById(R.id.formula_chart_panel)).removeView(formulaPanel);
        formulaPanel = null;
    }

    /**
     * Rebuilds the chart for selectedCategory over all entries, passing the evaluated formula as
     * the maximum, or -1 when the formula has at most one character.
     */
    private void showFormulaPanel() {
        ViewGroup layout = (ViewGroup) findViewById(R.id.formula_chart_panel);
        layout.removeAllViews();
        float value = -1;
        if (AddonDetector.hasEp2Installed) {
            if (formulaField.getText().length() > 1) {
                value = EvaluationHelper.evaluateExpression(formulaField.getText().toString());
            }
        }
        formulaPanel = new GradeChartView(this, selectedCategory, allEntries, value);
        layout.addView(formulaPanel);
    }

    /**
     * Rebuilds the panel as a table of the current marks over all entries.
     */
    private void showTablePanel() {
        ViewGroup layout = (ViewGroup) findViewById(R.id.formula_chart_panel);
        layout.removeAllViews();
        tablePanel = new ValueTableView(this, MarkSchemes.currentMarks, allEntries);
        layout.addView(tablePanel);
    }

    /**
     * A new or copied record starts with empty lists; an existing one reads its marks and cell
     * records by the record id.
     */
    private void loadEntries() {
        if ((itemId == -1) || (existingRecord == null) || (existingRecord.getId() == -1)) {
            entryRecords = new ArrayList<Assessment>();
            valueRecords = new ArrayList<Reminder3>();
        } else {
            entryRecords = new ArrayList<Assessment>();
            Cursor cursor = helper.queryMarksBySerial(existingRecord.getId());
            DbRecordLoader.fillEvents(entryRecords, cursor);
            // The marks cursor is closed here; the second cursor goes to readEntries.
            cursor.close();
            cursor = helper.queryEntriesBySerial(existingRecord.getId());
            valueRecords = DbRecordLoader.readEntries(cursor);
        }
        // Appends the source record's marks, then sets every mark id to -1 so onFinishing inserts
        // them under the new record.
        if (copyWithGroups) {
            Cursor cursor = helper.queryMarksBySerial(savedItemId);
            DbRecordLoader.fillEvents(entryRecords, cursor);
            cursor.close();
            for (Assessment entry : entryRecords) {
                entry.setId(-1L);
            }
        }
    }

    /**
     * Loads the item only for a real id and attaches progressInfo to it through setFolder.
     */
    private void loadParentSheet(long lessonId, Progress progressInfo) {
        if (lessonId > -1) {
            parentSheet = DbRecordLoader.findItemById(this, helper, lessonId);
            if (parentSheet != null) {
                parentSheet.setFolder(progressInfo);
            }
        }
    }

    /**
     * Rebuilds the rows: updateTotals adds the summary row while summaryRow is still null,
     * addToggleRow adds the toggle row, then each debit group gets its entries and one cell per
     * kind-1 column.
     */
    private void buildEntryRows() {
        entryContainer = (LinearLayout) findViewById(R.id.entry_container);
        entryContainer.removeAllViews();
        updateTotals();
        addToggleRow(entryContainer);
        // Columns from listOptionsByLeft(helper, 2L); each one is offered to bindStudentRow, which
        // adds a cell only for columns of kind 1.
        List<AxisConfig> columns = DbRecordLoader.listOptionsByLeft(helper, 2L);
        boolean promptShown = false;
        for (Transaction2 group : itemGroups) {
            if (group.getType() != Transaction2.TYPE_DEBIT) {
                continue;
            }
            RelativeLayout groupLayout = UiUtils.inflate(this, R.layout.ins_subject_row);
            FlowLayout entriesRegion = (FlowLayout) groupLayout.findViewById(R.id.entries_region);
            // A group color of -1 means none; any other value colors both the row and its cell
            // region.
            if (group.getBackgroundColor() != -1) {
                groupLayout.setBackgroundDrawable(new ColorDrawable(group.getBackgroundColor()));
                entriesRegion.setBackgroundDrawable(new ColorDrawable(group.getBackgroundColor()));
            }
            addRowsFor(groupLayout, group);
            // Stays true only while no column added a cell; the default prompt then shows, in the
            // first such group only.
            boolean defaultSet = true;
            for (AxisConfig column : columns) {
                defaultSet = bindStudentRow(entriesRegion, column, group, defaultSet);
            }
            if ((defaultSet) && (!promptShown)) {
                ((TextView) entriesRegion.findViewById(R.id.ins_default_prompt))
                        .setVisibility(View.VISIBLE);
                promptShown = true;
            }
            // The group in the tag lets findGroupFor find this row later.
            groupLayout.setTag(group);
            entryContainer.addView(groupLayout);
        }
        // Reapplies the current display mode to the new rows.
        applyButtonMode(toggleButton);
    }

    /**
     * For each group with more than one entry, keeps the best entry's weight and gives the other
     * valued entries precision 1000, which saveEntryRow stores as weight 0. Values of -1 and 999
     * are ignored.
     */
    private void markBestEntries() {
        for (Transaction2 myOwner : itemGroups) {
            List<Lesson> entries = entriesOf(myOwner);
            if (entries.size() > 1) {
                Lesson best = null;
                double bestVal = 0;
                Lesson altBest = null;
                double altVal = 0;
                for (Lesson entry : entries) {
                    double amount = entry.getValue();
                    if ((amount != -1 && (amount != 999))) {
                        // best tracks the highest value; altBest the lowest, because altVal starts
                        // at 0 and the first valid value replaces it.
                        if (amount > bestVal) {
                            best = entry;
                            bestVal = amount;
                        }
                        if ((amount < altVal) || (altVal == 0)) {
                            altVal = amount;
                            altBest = entry;
                        }
                    }
                }
                // with an ascending grade scale the lowest value is the best one
                if (!EvaluationHelper.isMarkerSatisfied(false, kindKey, subkindKey, subjectKey)
                        && MarkSchemes.currentMarks.size() > 1
                        && !(MarkSchemes.currentMarks.get(0).getAmount() > MarkSchemes.currentMarks.get(1).getAmount())) {
                    best = altBest;
                }
                // Example on an ascending scale: values 2.0, 1.0 and 3.0 keep 1.0 as best; the 2.0
                // and 3.0 entries get precision 1000.
                for (Lesson entry : entries) {
                    if (!entry.equals(best)) {
                        Assessment assessment = (Assessment) entry.getTarget();
                        if ((assessment != null) && (entry.getValue() != -1) && (entry.getValue() != 999)) {
                            assessment.setPrecision(1000.0f);
                        } else {
                            float w = UiUtils.parseWeight(weightField);
                            if (w > 0) {
                                assessment.setPrecision(w);
                            } else {
                                assessment.setPrecision(-1.0f);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds hiddenViews and animates rows: while highlightCheck is checked, rows whose entries
     * all hold a value fade out; otherwise rows not visible fade in.
     */
    private void refreshRowVisibility() {
        hiddenViews.clear();
        int index = 0;
        for (Transaction2 owner : itemGroups) {
            View view = findGroupFor(owner);
            List<Lesson> entries = entriesOf(owner);
            if (view != null) {
                if (highlightCheck.isChecked()) {
                    // rows whose entries all carry a value are hidden
                    boolean allFilled = true;
                    // A single empty entry (-1) keeps the row, making it visible again if needed.
                    for (Lesson entry : entries) {
                        if (entry.getValue() != -1) {
                            continue;
                        }
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                        allFilled = false;
                        break;
                    }
                    // Each animated row starts 150 ms after the previous one, so three rows fade
                    // out at delays 0, 150 and 300 ms.
                    if ((allFilled && view.getVisibility() != View.GONE)) {
                        hiddenViews.add(view);
                        ViewAnimations.fadeOutDelayed(this, view, index, 500);
                        index += 150;
                    }
                } else {
                    if (view.getVisibility() != View.VISIBLE) {
                        ViewAnimations.fadeInDelayed(this, view, index, 500);
                        index += 150;
                    }
                }
            }
        }
    }

    /**
     * Reruns refreshRowVisibility after the given delay, giving slider and dialog changes time to
     * settle first.
     */
    private void delayedRefresh(final int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRowVisibility();
            }

        }, time);
    }

    /**
     * Largest number of entries in any group; 1 when itemGroups is null, 0 for an empty list. The
     * options menu uses it to decide between single items and submenus.
     */
    private int maxEntryCount() {
        int result;
        if (itemGroups == null) {
            result = 1;
        } else {
            result = 0;
            for (Transaction2 myOwner : itemGroups) {
                List<Lesson> entries = entriesOf(myOwner);
                int count = entries.size();
                result = count > result ? count : result;
            }
        }
        return result;
    }

    /**
     * Menu 7: adds one new blank entry to every debit group row.
     */
    private void rebuildRows() {
        for (Transaction2 owner : itemGroups) {
            if (owner.getType() == Transaction2.TYPE_DEBIT) {
                ViewGroup groupLayout = findGroupFor(owner);
                if (groupLayout != null) {
                    addRow(groupLayout, owner);
                }
            }
        }
    }

    /**
     * Shows or hides the mark badge and icon found under each debit group row.
     */
    private void setMarkVisibility(int visibility) {
        for (Transaction2 owner : itemGroups) {
            if (owner.getType() == Transaction2.TYPE_DEBIT) {
                ViewGroup groupLayout = findGroupFor(owner);
                if (groupLayout != null) {
                    TextView badge = (TextView) groupLayout.findViewById(R.id.ins_mark_badge);
                    ImageView icon = (ImageView) groupLayout.findViewById(R.id.ins_mark_icon);
                    icon.setVisibility(visibility);
                    badge.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Rows of groups in conflictIds are drawn at alpha 0.4, the others at full alpha.
     */
    private void updateConflictAlpha() {
        for (Transaction2 owner : itemGroups) {
            if (owner.getType() == Transaction2.TYPE_DEBIT) {
                ViewGroup groupLayout = findGroupFor(owner);
                if (groupLayout != null) {
                    ImageView studentIcon = (ImageView) groupLayout.findViewById(R.id.ins_student_icon);
                    TextView nameField = (TextView) groupLayout.findViewById(R.id.ins_student_name);
                    TextView infoField = (TextView) groupLayout
                            .findViewById(R.id.ins_student_remark);
                    if ((owner != null) && (conflictIds != null) && (conflictIds.contains(owner.getId()))) {
                        studentIcon.setAlpha(0.4f);
                        nameField.setAlpha(0.4f);
                        infoField.setAlpha(0.4f);
                    } else {
                        studentIcon.setAlpha(1.0f);
                        nameField.setAlpha(1.0f);
                        infoField.setAlpha(1.0f);
                    }
                }
            }
        }
    }

    /**
     * For each column, copies the cell state of the first debit group to every later debit group
     * that has a cell. With checkAll, groups in conflictIds other than the first are skipped.
     */
    private void applySelectionToAll(boolean checkAll) {
        StorageUtil.logPlain("FE4ALL");
        for (AxisConfig column : DbRecordLoader.listOptionsByLeft(helper, 2L)) {
            Lesson source = null;
            boolean firstRow = true;
            // Example: rows r1 "S", r2 "" and r3 in conflict; with checkAll false both r2 and r3
            // become "S", with true only r2.
            for (Transaction2 owner : itemGroups) {
                if ((owner.getType() != Transaction2.TYPE_DEBIT)
                        || ((checkAll) && (conflictIds != null)
                        && (conflictIds.contains(owner.getId())) && (!firstRow))) {
                    continue;
                }
                Registry.addPendingId(Long.valueOf(owner.getId()));
                Lesson entry = findEditedEntry(column, owner);
                if (firstRow) {
                    firstRow = false;
                    // If the first row has no cell for this column, the whole column is skipped.
                    if (entry == null) {
                        break;
                    }
                    source = entry;
                } else if (entry != null) {
                    TextView entryView = findEntryView(entry);
                    dataChanged = true;
                    entry.setText(source.getText());
                    entry.setValue(source.getValue());
                    updateCellText(entry, entryView, column);
                }
            }
        }
        updateTotals();
    }

    /**
     * Finds the cell view whose tag is the same Lesson instance, searching group rows from child 2
     * and cells from child 1 of each region; null when none matches.
     */
    private TextView findEntryView(Lesson searchEntry) {
        int groupCount = entryContainer.getChildCount();
        for (int i = 2; i < groupCount; i++) {
            ViewGroup groupLayout = (ViewGroup) ((ViewGroup) entryContainer.getChildAt(i)).findViewById(R.id.entries_region);
            if (groupLayout != null) {
                StorageUtil.logPlain("FES entriesRegion ChildCount: " + groupLayout.getChildCount());
            }
            for (int j = 1; j < groupLayout.getChildCount(); j++) {
                TextView current = (TextView) ((ViewGroup) groupLayout.getChildAt(j)).findViewById(R.id.ins_entry_cell);
                if (current.getTag() == searchEntry) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Builds the toggle row with the display mode button and the highlight check box, whose state
     * comes from the stored record.
     */
    private void addToggleRow(LinearLayout parentView) {
        toggleRow = UiUtils.inflate(this, R.layout.ins_subject_toggle_row);
        toggleButton = (Button) toggleRow.findViewById(R.id.ins_subject_toggle_button);
        toggleButton.setText(R.string.student_hide_groups);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cycleButtonMode(toggleButton);
            }

        });
        highlightCheck = (CheckBox) toggleRow.findViewById(R.id.ins_highlight_checkbox);
        highlightCheck.setOnTouchListener(this);
        highlightCheck.addTextChangedListener(inputWatcher);
        TextView label = (TextView) toggleRow.findViewById(R.id.ins_hide_empty_label);
        if (label != null) {
            label.setOnTouchListener(this);
        }
        highlightCheck.setChecked(existingRecord.isHighlight());
        // After setup, switching the check box rehides or reshows the filled rows at once.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!allowResult) {
                    refreshRowVisibility();
                }
            }
        };
        highlightCheck.setOnCheckedChangeListener(listener);
        parentView.addView(toggleRow);
    }

    /**
     * Picks the kind spinner index: a single kind is taken as is; a known kind or an existing
     * record looks up the kind and subkind; a new record falls back to the idEcCode preference.
     * Returns 0 when nothing matches.
     */
    private int selectKind() {
        int kindIndex = 0;
        if ((subjectEntries.size() == 1) && (subjectEntries.get(0) != null)) {
            kindKey = new RowIdHolder(subjectEntries.get(0).getKind());
            subkindKey = new RowIdHolder(subjectEntries.get(0).getEndTick());
        } else if ((kindKey.getRowId() != -1) || (itemId != -1)) {
            int searchIndex = 0;
            for (ValuePair entry : subjectEntries) {
                // A row matches when its kind equals kindKey and its end tick equals subkindKey.
                if ((entry.getKind() == kindKey.getRowId()) && ((entry.getEndTick() == subkindKey.getRowId()) || (subkindKey.getRowId() == 0 && (entry.getEndTick() == 0)))) {
                    kindIndex = searchIndex;
                    break;
                }
                searchIndex++;
            }
        } else if ((itemId == -1) && (Long.valueOf(prefs.getString(ResourceKeys.getString(ResourceKeys.idEcCode), "-1")).longValue() != -1)) {
            Long selectedEc = Long.valueOf(prefs.getString(ResourceKeys.getString(ResourceKeys.idEcCode), "-1"));
            int searchIndex = 0;
            for (ValuePair entry : subjectEntries) {
                if ((entry.getStartTick() == selectedEc.longValue()) || (entry.getEndTick() == selectedEc.longValue())) {
                    kindIndex = searchIndex;
                    break;
                }
                searchIndex++;
            }
        }
        // Reads both keys back from the selected item, so they match what the spinner shows even
        // when index 0 was chosen by default.
        kindSpinner.setSelection(kindIndex);
        selectedEntry = (ValuePair) kindSpinner.getSelectedItem();
        if (selectedEntry != null) {
            kindKey.setRowId(selectedEntry.getKind());
            subkindKey.setRowId(selectedEntry.getEndTick());
        }
        return kindIndex;
    }

    /**
     * Adds the summary row on first use and refreshes its counts: all groups, value entries with
     * text, and column cells with text.
     */
    private void updateTotals() {
        if (summaryRow == null) {
            summaryRow = UiUtils.inflate(this, R.layout.ins_summary_row);
            entryContainer.addView(summaryRow);
            if (Main.isTablet) {
                findViewById(R.id.SummaryOpenPanel).setVisibility(View.GONE);
            }
        }
        ((TextView) summaryRow.findViewById(R.id.summary_student_amount_field))
                .setText("" + itemGroups.size());
        ((TextView) summaryRow.findViewById(R.id.ins_student_remark_field))
                .setText("" + countEditedEntries());
        ((TextView) summaryRow.findViewById(R.id.ins_student_info_field))
                .setText("" + countFilledEntries());
    }

    /**
     * Applies a display mode to every child of entryContainer: labels are the pick layouts, values
     * the value layouts, groups the cell regions. Rows without these ids are left alone.
     */
    private void setRowVisibility(boolean showLabels, boolean showValues, boolean showGroups) {
        int count = entryContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup groupLayout = (ViewGroup) entryContainer.getChildAt(i);
            View entriesRegion = groupLayout.findViewById(R.id.entries_region);
            ViewGroup entriesList = (ViewGroup) groupLayout.findViewById(R.id.ins_subject_row);
            if (entriesList != null) {
                int max = entriesList.getChildCount();
                for (int k = 0; k < max; k++) {
                    ViewGroup entryLayout = (ViewGroup) entriesList.getChildAt(k);
                    View entryLabel = entryLayout.findViewById(R.id.ins_pick_layout);
                    View entryValue = entryLayout.findViewById(R.id.ins_value_layout);
                    if ((entryLabel == null) || (entryValue == null)) {
                        continue;
                    }
                    if (showLabels) {
                        entryLabel.setVisibility(View.VISIBLE);
                    } else {
                        entryLabel.setVisibility(View.GONE);
                    }
                    if (showValues) {
                        entryValue.setVisibility(View.VISIBLE);
                    } else {
                        entryValue.setVisibility(View.GONE);
                    }
                }
            }
            if (entriesRegion != null) {
                if (showGroups) {
                    entriesRegion.setVisibility(View.VISIBLE);
                } else {
                    entriesRegion.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Finds the row whose tagged group has the same id; the summary and toggle rows have no tag
     * and are passed over. Returns null when nothing matches.
     */
    private ViewGroup findGroupFor(Transaction2 owner) {
        ViewGroup groupLayout = null;
        if (entryContainer != null) {
            int entryCount = entryContainer.getChildCount();
            for (int i = 0; i < entryCount; i++) {
                groupLayout = (ViewGroup) entryContainer.getChildAt(i);
                Transaction2 row = (Transaction2) groupLayout.getTag();
                if ((row != null) && (row.getId() == owner.getId())) {
                    break;
                } else {
                    groupLayout = null;
                }
            }
        }
        return groupLayout;
    }

    /**
     * Cycles the four modes: all shown, cell regions hidden, values also hidden, then only the
     * cell regions shown, and back to all shown.
     */
    private void cycleButtonMode(Button button) {
        if (buttonMode == modeFirst) {
            buttonMode = modeSecond;
            button.setText(R.string.student_hide_marks);
            setRowVisibility(true, true, false);
        } else if (buttonMode == modeSecond) {
            buttonMode = modeThird;
            button.setText(R.string.student_hide_labels);
            setRowVisibility(true, false, false);
        } else if (buttonMode == modeThird) {
            buttonMode = modeFourth;
            button.setText(R.string.student_show_all);
            setRowVisibility(false, false, true);
        } else if (buttonMode == modeFourth) {
            buttonMode = modeFirst;
            button.setText(R.string.student_hide_groups);
            setRowVisibility(true, true, true);
        }

    }

    /**
     * Applies the current mode without moving it on; used after building rows and after restoring
     * state.
     */
    private void applyButtonMode(Button button) {
        if (buttonMode == modeSecond) {
            button.setText(R.string.student_hide_marks);
            setRowVisibility(true, true, false);
        } else if (buttonMode == modeThird) {
            button.setText(R.string.student_hide_labels);
            setRowVisibility(true, false, false);
        } else if (buttonMode == modeFourth) {
            button.setText(R.string.student_show_all);
            setRowVisibility(false, false, true);
        } else if (buttonMode == modeFirst) {
            button.setText(R.string.student_hide_groups);
            setRowVisibility(true, true, true);
        }

    }

    /**
     * Fills one group row with entry rows. On the first build it wraps each stored mark (or one
     * blank) in a new Lesson in allEntries; when cached wrappers exist, it rebinds those instead.
     */
    public void addRowsFor(RelativeLayout groupLayout, Transaction2 owner) {
        ViewGroup insertLayout = (ViewGroup) groupLayout.findViewById(R.id.ins_subject_row);
        boolean allFilled = true;
        List<Lesson> entries = entriesOf(owner);
        if (entries.size() == 0) {
            for (Assessment existingEntry : entriesFor(owner)) {
                Lesson entry = new Lesson();
                entry.setOwner(owner);
                entry.setTarget(existingEntry);
                entry.setValue(Double.valueOf(existingEntry.getValue()));
                // A stored value of 0 with precision 0 gets altValue 999; saveEntryRow then uses
                // the weight field instead of the stored precision.
                if ((existingEntry.getValue() == 0) && (existingEntry.getPrecision() == 0)) {
                    entry.setAltValue(Double.valueOf(999));
                }
                if (existingEntry.getValue() == -1) {
                    allFilled = false;
                }
                allEntries.add(entry);
                bindRow(groupLayout, owner, insertLayout, existingEntry, entry);
            }
        } else {
            for (Lesson existingEntry : entries) {
                Assessment entry = (Assessment) existingEntry.getTarget();
                bindRow(groupLayout, owner, insertLayout, entry, existingEntry);
                if (entry.getValue() == -1) {
                    allFilled = false;
                }
            }
        }
        // Reset here because setSeekFromText in bindRow leaves it set.
        suppressSeekEvents = false;

        ContactDialogs.bindStudentView(owner, groupLayout);
        // With the highlight check box checked, a row whose entries all hold a value goes into
        // hiddenViews, so confirmSave keeps it hidden.
        if ((highlightCheck.isChecked())) {
            if (allFilled) {
                hiddenViews.add(groupLayout);
            }
        }
    }

    /**
     * Adds one new blank entry row; its Lesson value starts from the new Assessment's default
     * value.
     */
    public void addRow(ViewGroup groupLayout, Transaction2 owner) {
        ViewGroup insertLayout = (ViewGroup) groupLayout.findViewById(R.id.ins_subject_row);
        Assessment entry = new Assessment();
        Lesson assessment = new Lesson();
        assessment.setOwner(owner);
        assessment.setTarget(entry);
        assessment.setValue(Double.valueOf(entry.getValue()));
        allEntries.add(assessment);
        bindRow(groupLayout, owner, insertLayout, entry, assessment);
        suppressSeekEvents = false;
        refreshRowVisibility();
    }

    /**
     * Inflates one entry row, applies the group's colors, wires both tap areas to the edit dialog,
     * and fills text, comment, score badge, trend icon and slider from the Assessment.
     */
    private void bindRow(ViewGroup groupLayout, Transaction2 classRecord, ViewGroup subjectLayout,
            Assessment entry, Lesson assessment) {
        ViewGroup entryLayout = UiUtils.inflate(this, R.layout.ins_subject_entry_row);
        subjectLayout.addView(entryLayout);
        entryLayout.setTag(assessment);
        final TextView entryValue = (TextView) entryLayout
                .findViewById(R.id.ins_entry_value);
        labelViews.add(entryValue);
        final TextView badgeView = (TextView) entryLayout.findViewById(R.id.ins_mark_badge);
        final ImageView iconView = (ImageView) entryLayout.findViewById(R.id.ins_mark_icon);
        final TextView commentView = (TextView) entryLayout.findViewById(R.id.ins_note);
        if (classRecord.getTextColor() != -1) {
            TextView entryLabel = (TextView) entryLayout.findViewById(R.id.ins_entry_label);
            entryLabel.setTextColor(classRecord.getTextColor());
            entryValue.setTextColor(classRecord.getTextColor());
            commentView.setTextColor(classRecord.getTextColor());
        }
        if (classRecord.getBackgroundColor() != -1) {
            entryLayout.setBackgroundDrawable(new ColorDrawable(classRecord.getBackgroundColor()));
        }
        ViewGroup pickerLayout = (ViewGroup) entryLayout.findViewById(R.id.ins_pick_layout);
        pickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeValueView = entryValue;
                // The tag is the row's Lesson, set on both tap areas by tagViews at the end of
                // this method.
                activeEntry = (Lesson) v.getTag();
                activeBadgeView = badgeView;
                activeIconView = iconView;
                Transaction2 owner = (Transaction2) activeEntry.getOwner();
                Registry.addPendingId(Long.valueOf(owner.getId()));
                activeNoteView = commentView;
                // lastSelection 1 tells onDialogResult and onItemSelected4 that a value cell
                // started the dialog.
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    startEditActivity(owner, entryValue, 0);
                }
            }

        });
        SeekBar seekBar = createSeekBar(classRecord, entryLayout, entryValue);
        RelativeLayout clickLayout = (RelativeLayout) entryLayout.findViewById(R.id.ins_value_layout);
        clickLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeValueView = entryValue;
                activeNoteView = commentView;
                activeEntry = (Lesson) v.getTag();
                activeBadgeView = badgeView;
                activeIconView = iconView;
                Transaction2 owner = (Transaction2) activeEntry.getOwner();
                Registry.addPendingId(Long.valueOf(owner.getId()));
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    startEditActivity(owner, entryValue, 0);
                }
            }

        });
        if (entry != null) {
            assessment.setText(entry.getText());
            entryValue.setText(entry.getText());
            commentView.setText(entry.getComment());
            // The trend icon and badge show only with the addon, a category and a score above -1;
            // status 1 shows down, 2 up, anything else equal.
            if ((AddonDetector.hasEp2Installed) && (selectedCategory != null) && (entry.getScore() > -1)) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_equal));
                if (entry.getStatus() == 1) {
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_down));
                }
                if (entry.getStatus() == 2) {
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_up));
                }
                iconView.setVisibility(View.VISIBLE);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
            }
            if (entry.getScore() != -1) {
                badgeView.setText("" + UiUtils.formatScore(entry.getScore()));
            }

            // Puts the slider at the mark with this text, or at the mark nearest the raw value
            // when the text is not in the list.
            setSeekFromText(seekBar, entry.getText(), entry.getValue());
        }
        tagViews(entryValue, commentView, pickerLayout, seekBar, clickLayout, assessment);
    }

    /**
     * Tags every view of the row with the same Lesson so click and slider handlers reach it
     * through getTag.
     */
    private void tagViews(TextView entryCell, TextView commentCell,
            ViewGroup rowLayout, SeekBar labelCell, RelativeLayout padLayout,
            Lesson assessment) {
        entryCell.setTag(assessment);
        rowLayout.setTag(assessment);
        commentCell.setTag(assessment);
        padLayout.setTag(assessment);
        labelCell.setTag(assessment);
    }

    /**
     * Adds a slider to the entry row. A touch changes the mark only after it moves more than 10
     * steps, so a tap or small move on the slider leaves the value as it is.
     */
    private SeekBar createSeekBar(Transaction2 classRecord, ViewGroup entryLayout,
            TextView entryValue) {
        final TextView gradeLabel = entryValue;
        final Transaction2 classEntry = classRecord;
        final SeekBar seekBar = (SeekBar) entryLayout.findViewById(R.id.ins_seek_bar);
        seekBar.setFocusable(false);
        seekBars.add(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekbar) {
                // After a real drag the summary is rebuilt and row hiding rechecked one second
                // later; otherwise the slider snaps back to the stored value, or to 0 for an empty
                // entry.
                if (userDragging) {
                    buildSummary(showDetails);
                    delayedRefresh(1000);
                } else {
                    Lesson current = (Lesson) gradeLabel.getTag();
                    if (current.getValue() != -1) {
                        setSeekFromText(seekbar, current.getText(), current.getValue());
                        suppressSeekEvents = false;
                    } else {
                        setSeekProgress(seekbar, 0);
                        suppressSeekEvents = false;
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
                lastProgress = -1;
                userDragging = false;
            }

            public void onProgressChanged(SeekBar sb, int s, boolean flag) {
                if (!suppressSeekEvents) {
                    Lesson current = (Lesson) gradeLabel.getTag();
                    // An empty mark list would give maxValue 0; 1 is used instead so the scale is
                    // never zero.
                    if (maxValue == 0) {
                        maxValue = 1;
                    }
                    if (s > 0) {
                        // Maps 0..100 onto the scale: with 5 marks, progress 60 gives 3.0, which
                        // findGradeFor turns into a mark.
                        double progress = s * (maxValue / 100);
                        // The first change of a touch only records where it started.
                        if (lastProgress == -1) {
                            lastProgress = s;
                            return;
                        }
                        if (!userDragging) {
                            if ((Math.abs(lastProgress - s) > 10)) {
                                userDragging = true;
                            } else {
                                return;
                            }
                        }
                        dataChanged = true;
                        if (!customMode) {
                            if ((valueList != null) && (valueList.size() > 0)) {
                                Transaction entry = GradeCalculator
                                        .findGradeFor(progress, valueList);
                                gradeLabel.setText(entry.getText());
                                current.setValue(Double.valueOf(entry.getAmount()));
                                current.setText(entry.getText());
                                Assessment assessment = (Assessment) current.getTarget();
                                assessment.setText(entry.getText());
                                assessment.setValue(entry.getAmount());
                            } else if (parentSheet != null
                                    && parentSheet.getSchemeId() == -1
                                    && !mediaPromptShown) {
                                mediaPromptShown = true;
                                SubjectDialogs.showNoDataMessage(SI.this);
                            }
                        } else {
                            // Custom mode stores the slider position itself, so progress 73
                            // becomes "73" and 73.0.
                            gradeLabel.setText("" + s);
                            current.setValue(Double.valueOf(s));
                            current.setText("" + s);
                            Assessment assessment = (Assessment) current.getTarget();
                            assessment.setText("" + s);
                            assessment.setValue((double) s);
                        }

                    } else {
                        gradeLabel.setText("");
                        current.setValue(Double.valueOf(-1.0));
                        current.setText("");
                    }
                    Registry.addPendingId(Long.valueOf(classEntry.getId()));
                }

            }

        });
        // Sliders stay hidden until a subject is chosen and sliders are enabled in the
        // preferences.
        if (subjectKey.getRowId() == -1 || !PreferenceSettings.ShowMarkSliders) {
            seekBar.setVisibility(View.GONE);
        }
        return seekBar;
    }

    private void showSeekBars() {
        seekBarsVisible = true;
        for (SeekBar seekbar : seekBars) {
            seekbar.setVisibility(View.VISIBLE);
        }
    }

    private void hideSeekBars() {
        seekBarsVisible = true;
        for (SeekBar seekbar : seekBars) {
            seekbar.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the slider tagged with this exact Lesson instance; null when none is.
     */
    private SeekBar seekBarFor(Lesson assessment) {
        SeekBar result = null;
        for (SeekBar seekbar : seekBars) {
            if (seekbar.getTag() == assessment) {
                result = seekbar;
                break;
            }
        }
        return result;
    }

    /**
     * Stored marks of this group, read only when editing or copying with groups; otherwise, or
     * when none are found, one blank Assessment so every row has an entry.
     */
    private List<Assessment> entriesFor(Transaction2 owner) {
        List<Assessment> result = new ArrayList<Assessment>();
        if ((itemId != -1) || copyWithGroups) {
            for (Assessment record : entryRecords) {
                if (record.getStudentId() == owner.getId()) {
                    result.add(record);
                }
            }
        }
        if (result.size() == 0) {
            result.add(new Assessment());
        }
        return result;
    }

    /**
     * Stored cell record for a column and group when editing an existing record, otherwise a new
     * Reminder3 whose id marks it as unsaved.
     */
    private Reminder3 findRecord(long categoryId, long ownerId) {
        boolean found = false;
        Reminder3 record = null;
        if (itemId != -1) {
            for (Reminder3 entry : valueRecords) {
                if ((entry.getColumnId() == categoryId) && (entry.getStudentId() == ownerId)) {
                    record = entry;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            record = new Reminder3();
        }
        return record;
    }

    /**
     * Adds a tick cell for kind-1 columns and returns false in that case; for other columns it
     * adds nothing and returns refresh unchanged.
     */
    public boolean bindStudentRow(FlowLayout entriesRegion, final AxisConfig column, final Transaction2 owner,
            boolean refresh) {
        if (column.getKind() == 1) {
            refresh = false;
            if ((column.getColumn() == 1) && (!categoryShown)) {
                categoryShown = true;
                UiUtils.setChildrenVisibility(listPanel, View.VISIBLE);
            }
            RelativeLayout cellContainer = UiUtils.inflate(this, R.layout.ins_subject_cell);
            final TextView entryValue = (TextView) cellContainer.findViewById(R.id.ins_entry_cell);
            TextView entryLabel = (TextView) cellContainer.findViewById(R.id.ins_cell_label);
            // The label is the subtitle, or the column text shortened to 5 characters when the
            // subtitle is blank.
            if ((column.getSubtitle() != null) && (!column.getSubtitle().trim().equals(""))) {
                entryLabel.setText(column.getSubtitle());
            } else {
                entryLabel.setText(UiUtils.shorten(column.getText(), 5));
            }
            // Flags of 0 or -1 mean no color; any other value colors the label.
            if ((column.getFlags() != 0) && (column.getFlags() != -1)) {
                entryLabel.setBackgroundColor(column.getFlags());
            }
            Reminder3 entryRecord = findRecord(column.getId(), owner.getId());
            Lesson entry = findEditedEntry(column, owner);
            // A cached wrapper from a configuration change is reused; otherwise the state comes
            // from the stored record: "SE" with a linked task, "SX" when exempted, "S" for any
            // other stored record, "" for none.
            if (entry == null) {
                entry = new Lesson();
                entry.setOwner(column);
                entry.setTarget(owner);
                entry.setEntry(entryRecord);
                entry.setText("");
                entry.setValue(Double.valueOf(entryRecord.getMinutes()));
                if (entryRecord.getId() != -1) {
                    if (entryRecord.getTaskId() != -1) {
                        entry.setText("SE");
                    } else if (entryRecord.isExempted()) {
                        entry.setText("SX");
                    } else {
                        entry.setText("S");
                    }
                }
                editedEntries.add(entry);
            }
            updateCellText(entry, entryValue, column);
            entryValue.setTag(entry);
            entryLabel.setTag(entry);
            entryValue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dataChanged = true;
                    activeDetailEntry = (Lesson) view.getTag();
                    Transaction2 myOwner = (Transaction2) activeDetailEntry.getTarget();
                    Reminder3 personRecord = (Reminder3) activeDetailEntry.getEntry();
                    Registry.addPendingId(Long.valueOf(myOwner.getId()));
                    Lesson entry = (Lesson) view.getTag();
                    AxisConfig myCategory = (AxisConfig) entry.getOwner();
                    // Mode-2 columns count taps: each tap adds 1 to the value and sets the text
                    // "C".
                    if (myCategory.getMode() == 2) {
                        entry.setValue(Double.valueOf(entry.getValue().doubleValue() + 1.0));
                        entry.setText("C");
                    } else {
                        // Other columns cycle "" to "S" to "SE", then to "SX" only for optional
                        // columns, otherwise back to "". An optional column cycles "", S, SE, SX,
                        // "".
                        if (entry.getText().equals("")) {
                            entry.setText("S");
                        } else if (entry.getText().equals("S")) {
                            entry.setText("SE");
                        } else if (entry.getText().equals("SE") && myCategory.isOptional()) {
                            entry.setText("SX");
                        } else if (entry.getText().equals("SX")
                                || (entry.getText().equals("SE") && !myCategory.isOptional())) {
                            entry.setText("");
                        }
                    }
                    // With the addon present, a cell set to "S" while valueField is 0 takes its
                    // minutes from LessonUtils.computeMinutesForDay.
                    if ((AddonDetector.hasEp2Installed) && (entry.getText().equals("S"))
                            && (UiUtils.parseFloatOr(valueField, 0.0f) == 0.0)) {
                        personRecord.setMinutes((float) LessonUtils.computeMinutesForDay(SI.this, helper,
                                personRecord.getId(), owner.getId(), subjectKey.getRowId(),
                                personRecord.getMinutes(), myCategory.getText(), selectedDate));

                    }
                    updateCellText(entry, entryValue, myCategory);
                    updateTotals();
                }

            });
            // Tapping the label opens the detail dialog for this cell (request 4) instead of
            // cycling its state.
            entryLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    activeTextView = entryValue;
                    activeDetailEntry = (Lesson) view.getTag();
                    Transaction2 myOwner = (Transaction2) activeDetailEntry.getTarget();
                    Registry.addPendingId(Long.valueOf(myOwner.getId()));
                    startDetailActivity(myOwner, entryValue, 4);
                }

            });
            entryValue.setContentDescription(owner.getName() + "-" + column.getSubtitle());
            entriesRegion.addView(cellContainer);
        }
        return refresh;
    }

    /**
     * Value entries whose owner group has the same id, in their order in allEntries.
     */
    private List<Lesson> entriesOf(
            Transaction2 owner) {
        List<Lesson> myRows = new ArrayList<Lesson>();
        for (Lesson existingEntry : allEntries) {
            Transaction2 record = (Transaction2) existingEntry.getOwner();
            if (record.getId() == owner.getId()) {
                myRows.add(existingEntry);
            }
        }
        return myRows;
    }

    /**
     * Cell wrapper for a column and group pair, matched by ids; null when none exists yet.
     */
    private Lesson findEditedEntry(AxisConfig column, Transaction2 student) {
        Lesson entry = null;
        for (Lesson existingEntry : editedEntries) {
            if ((((AxisConfig) existingEntry.getOwner()).getId() == column.getId())
                    && ((Transaction2) existingEntry.getTarget()).getId() == student.getId()) {
                entry = existingEntry;
                break;
            }
        }
        return entry;
    }

    /**
     * Renders a cell: mode-2 columns show the whole count and copy it to the record's minutes (2.7
     * shows "2"); "S" shows one tick, "SE" a tick plus "R" or "E" by Main.currentMode, "SX" two
     * ticks.
     */
    private void updateCellText(Lesson entry, TextView entryValue, AxisConfig column) {
        if (column.getMode() == 2) {
            entryValue.setText("" + entry.getValue().intValue());
            ((Reminder3) entry.getEntry()).setMinutes((float) entry.getValue().intValue());
            entryValue.setTextColor(column.getFlags());
        } else if (entry.getText().equals("S")) {
            entryValue.setText("✔");
        } else if (entry.getText().equals("SE")) {
            if (Main.currentMode != Main.defaultMode) {
                entryValue.setText("✔" + "R");
            } else {
                entryValue.setText("✔" + "E");
            }
        } else if (entry.getText().equals("SX")) {
            entryValue.setText("✔" + "✔");
        } else {
            entryValue.setText("");
        }
    }

    /**
     * Opens InputDialogActivity for the active entry with request code 0. mode becomes
     * insertRequest: 0 for a single edit, 2 for row-by-row editing, 3 for copying down a column.
     */
    private void startEditActivity(Transaction2 owner, TextView entryValue, int mode) {
        Helper.codeFeatureE = 3;
        Helper.codeFeatureF = 78;
        Helper.codeSsexes = 312;
        focusView.requestFocus();
        // Without a kind no mark can be entered, so a message is shown instead of the dialog.
        if (kindKey.getRowId() == -1) {
            UiUtils.showMessage(this, R.string.dialog_no_category_title, R.string.dialog_no_category_success, null, null);
        } else {
            LicenseConstants.verify(this);
            // When insertRequest is 0 after LicenseConstants.verify, no dialog opens.
            if (insertRequest == 0) {
                return;
            }
            dataChanged = true;
            getSharedPrefs();
            boolean multi = EvaluationHelper.isMarkerSatisfied(false, kindKey, subkindKey, subjectKey);
            insertRequest = mode;
            Intent dialogIntent = new Intent(this, InputDialogActivity.class);
            int columnCount = EvaluationHelper.getMarkColumnCount(this, prefs);
            dialogIntent.putExtra("CF", "SI");
            EvaluationHelper.putItemExtras(owner, dialogIntent, classId);
            // The entry's own comment is offered; when it is empty and the check box is on, the
            // shared note is offered instead.
            String kif1 = activeNoteView.getText().toString();
            if ((kif1.length() == 0) && (useNoteCheck.isChecked())) {
                kif1 = noteField.getText().toString();
            }

            // Three dialog shapes: free value entry, score entry against the formula when a
            // category is set, or a pick list of the scheme's mark labels.
            if ((multi) || (selectedCategory != null)) {
                if (mode == 2) {
                    insertRequest = mode;
                }
                if (selectedCategory == null) {
                    dialogIntent.putExtra("uif", false);
                    if (owner != null) {
                        dialogIntent.putExtra("kif1h", getText(R.string.idMarkComment));
                        dialogIntent.putExtra("kif1", kif1);
                    }
                    dialogIntent.putExtra("kif2h", getText(R.string.idIcValue));
                    dialogIntent.putExtra("kif2", activeValueView.getText().toString());
                    dialogIntent.putExtra("dialogLabel", getText(R.string.idIcValue));
                } else {
                    Assessment assessment = (Assessment) activeEntry.getTarget();
                    String formula = formulaField.getText().toString();
                    float value = EvaluationHelper.evaluateExpression(formula);
                    // Example: formula "20+10" gives the subtitle "Max: 20+10 = 30.0"; a plain
                    // "20" gives "Max: 20".
                    String subtitle = "Max: " + formula;
                    if (formula.contains("+")) {
                        subtitle += " = " + value;
                    }
                    if (owner != null) {
                        dialogIntent.putExtra("kif1h", getText(R.string.idMarkComment));
                        dialogIntent.putExtra("kif1", kif1);
                    }
                    dialogIntent.putExtra("kif2h", getText(R.string.idscore));
                    dialogIntent.putExtra("kif2", assessment.getScoreInput() != null && assessment.getScoreInput().length() > 0 ? assessment.getScoreInput() : ("" + (assessment.getScore() != -1 ? Float.valueOf(assessment.getScore()) : "")));
                    dialogIntent.putExtra("kif2s", subtitle);
                    dialogIntent.putExtra("unf", true);
                    dialogIntent.putExtra("uif", true);
                }
            } else {
                dialogIntent.putExtra("uif", true);
                dialogIntent.putExtra("paraArray", MarkSchemes.currentMarks.size() > 0 ?
                        MarkSchemes.markLabels : new String[]{""});
                dialogIntent.putExtra("layoutColumnCount", columnCount);
                if (owner != null) {
                    dialogIntent.putExtra("kif1h", getText(R.string.idMarkComment));
                    dialogIntent.putExtra("kif1", kif1);
                    dialogIntent.putExtra("kif2", activeValueView.getText().toString());
                }
                // With at most one mark label a help text is added, since there is hardly anything
                // to pick.
                if (MarkSchemes.markLabels == null || MarkSchemes.markLabels.length <= 1) {
                    dialogIntent.putExtra("msg", getText(R.string.idhelptextGrades));
                }
            }
            if (mode == 2) {
                dialogIntent.putExtra("bif", true);
            }
            // The extra carries "X" when the group already has a task on the selected day,
            // otherwise an empty string.
            String skip = "";
            if ((owner != null) && (conflictIds != null) && (conflictIds.contains(Long.valueOf(owner.getId())))) {
                skip = "X";
            }
            dialogIntent.putExtra(Helper.messageFor(
                    ++Helper.codeFeatureE, Helper.codeFeatureF, 0, Helper.codeSsexes, null), skip);
            startActivityForResult(dialogIntent, 0);
        }
    }

    /**
     * Opens the detail dialog (request 4) for a tick cell with the group's name, note and picture;
     * the options are did, done and, for optional columns, exempted.
     */
    private void startDetailActivity(Transaction2 student, TextView entryValue, int requestMode) {
        String name = ContactDialogs.formatFullName(student);
        String info = ContactDialogs.appendClassTag(student, ContactDialogs.decorateName(student, "", true, PreferenceSettings.CompactView), classId);
        // Nothing opens while insertRequest is already 4.
        if (insertRequest != 4) {
            dataChanged = true;
            getSharedPrefs();
            Reminder3 entry = (Reminder3) activeDetailEntry.getEntry();
            AxisConfig column = (AxisConfig) activeDetailEntry.getOwner();
            insertRequest = requestMode;
            intent.putExtra("CF", "SI");
            Intent dialogIntent = new Intent(this,
                    InputDialogActivity.class);
            dialogIntent.putExtra("CF", "SI");
            dialogIntent.putExtra("name", name);
            dialogIntent.putExtra("note", student.getReference());
            dialogIntent.putExtra("image", student.getCheckNumber());
            dialogIntent.putExtra("si", info.trim());
            dialogIntent.putExtra("uif", true);
            if (column.isOptional()) {
                dialogIntent.putExtra("paraArray", new String[]{getText(R.string.did_label).toString(),
                    getText(R.string.done_label).toString(),
                getText(R.string.exempted_label).toString()});
            } else {
                dialogIntent.putExtra("paraArray",
                        new String[]{getText(R.string.did_label).toString(),
                    getText(R.string.done_label).toString()});
            }
            dialogIntent.putExtra("layoutColumnCount", 1);
            dialogIntent.putExtra("kif1h", getText(R.string.ins_entry_comment));
            dialogIntent.putExtra("kif1", entry.getComment());
            // Only getColumn() == 1 columns ask for minutes; 0 minutes show as an empty field.
            if (column.getColumn() == 1) {
                dialogIntent.putExtra("kif2h", getText(R.string.idMinutes));
                dialogIntent.putExtra("kif2", entry.getMinutes() == 0.0f ? "" : "" + entry.getMinutes());
            }
            startActivityForResult(dialogIntent, 4);
        }
    }

    /**
     * Uses the parent item's scheme when it has one, otherwise the scheme stored in the
     * preferences.
     */
    private void loadGradeScheme() {
        Long schemeId = parentSheet != null && parentSheet.getSchemeId() != -1L
                ? new Long(parentSheet.getSchemeId())
                : new Long(MarkSchemes.getMarkSchemeId(prefs));
        MarkSchemes.loadScheme(helper, schemeId);
    }

    /**
     * A new record gets its dates, title and comment from dateHolder or selectedDate and is marked
     * changed; an existing or copied record fills the form from existingRecord.
     */
    private void loadFields() {
        if (((itemId == -1) && (!copyFromId)) || (existingRecord == null)
                || ((existingRecord.getId() == -1) && (!copyFromId))) {
            if (selectedDate != null) {
                setStartDate(selectedDate);
            } else {
                setStartDate(new Date());
            }
            // Start date from the class entry with the same end date, or an end date 7 days after
            // the start, so a selectedDate of the 3rd ends on the 10th.
            if (clsEntryId != -1) {
                setStartDate(dateHolder.getDate());
                setEndDate(dateHolder.getDate());
            } else if (selectedDate != null) {
                setStartDate(selectedDate);
                setEndDate(DateUtils2.addDays(selectedDate, 7));
            } else {
                setStartDate(new Date());
                setEndDate(DateUtils2.addDays(new Date(), 7));
            }
            descriptionField.setText(dateHolder.getTitle());
            nameField.setText("");
            noteField.setText(dateHolder.getComment());
            if (AddonDetector.hasEp2Installed) {
                formulaField.setText("0");
            }
            // Marked changed so onFinishing saves a new record even if nothing is edited.
            dataChanged = true;
        } else {
            kindKey = new RowIdHolder(existingRecord.getKindKey());
            subkindKey.setRowId(existingRecord.getSubkindKey());
            subjectKey.setRowId(existingRecord.getSubjectKey());
            descriptionField.setText(existingRecord.getOwner());
            noteField.setText(existingRecord.getTitle());
            useNoteCheck.setChecked(existingRecord.isUseNote());
            // A stored weight of -1 shows as a blank field.
            if (existingRecord.getProgress() != -1.0f) {
                weightField.setText("" + existingRecord.getProgress());
            } else {
                weightField.setText(" ");
            }
            valueField.setText("" + existingRecord.getValueNumber());
            // A copy gets today's date for both dates instead of the source dates.
            if (!copyFromId) {
                setStartDate(existingRecord.getReminder());
                setEndDate(existingRecord.getCreated());
            } else {
                setStartDate(new Date());
                setEndDate(new Date());
            }
            nameField.setText(existingRecord.getText());
            buttonMode = existingRecord.getButtonMode();

        }
        // Runs in both cases, since selecting the subject reloads the kinds the record needs.
        selectSubject();
        if (AddonDetector.hasEp2Installed) {
            updateCategoryUi();
            updateFormulaResult();
        }
    }

    /**
     * onFinishing uses this, weightChanged and dateChanged to decide whether Main.dataDirty is
     * set.
     */
    private boolean fieldsChanged() {
        return ((kindKey.getRowId() != existingRecord.getKindKey()) || (subkindKey.getRowId() != existingRecord
                .getSubkindKey()));
    }

    private boolean weightChanged() {
        return ((UiUtils.parseWeight(weightField) != existingRecord
                .getProgress()));
    }

    private boolean dateChanged() {
        return !DateUtils2.isSameDay((Date) dateField.getTag(), existingRecord.getReminder());
    }

    /**
     * Selects the stored subject when it is in classes, otherwise the only real subject when there
     * is exactly one, otherwise the header with kind reset. The spinner listener then reloads the
     * kinds.
     */
    private void selectSubject() {
        int subjectIndex = 0;
        if ((subjectKey.getRowId() != -1) && DbRecordLoader.findById(classes, subjectKey.getRowId()) != null) {
            if (classes.size() > 0) {
                int searchIndex = 0;
                for (NamedItem selectedSubject : classes) {
                    if (selectedSubject.getId() == subjectKey.getRowId()) {
                        subjectIndex = searchIndex;
                        break;
                    }
                    searchIndex++;
                }
            }
            if (subjectIndex != -1) {
                subjectSpinner.setSelection(subjectIndex);
            }
        } else if (classes.size() == 2) {
            subjectSpinner.setSelection(1);
        } else {
            kindKey = new RowIdHolder(-1L);
            subkindKey.setRowId(0L);
            subjectSpinner.setSelection(0);
        }
    }

    /**
     * Hides the formula views, then selects the stored category in the spinner; the views are
     * shown again only when it is not at index 0, the "no category" item.
     */
    private void updateCategoryUi() {
        formulaRow.setVisibility(View.GONE);
        formulaField.setVisibility(View.GONE);
        formulaResultField.setVisibility(View.GONE);
        formulaLabel.setVisibility(View.GONE);
        if (categoryId != -1) {
            loadCategory();
            if (categoryList.size() > 0) {
                int categoryIndex = 0;
                if (selectedCategory != null) {
                    int searchIndex = 0;
                    for (NamedItem category : categoryList) {
                        if (category.getId() == selectedCategory.getId()) {
                            categoryIndex = searchIndex;
                            break;
                        }
                        searchIndex++;
                    }
                }
                if (categoryIndex != -1) {
                    subkindSpinner.setSelection(categoryIndex);
                    if (categoryIndex != 0) {
                        formulaRow.setVisibility(View.VISIBLE);
                        formulaField.setVisibility(View.VISIBLE);
                        formulaResultField.setVisibility(View.VISIBLE);
                        formulaLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            selectedCategory = null;
        }
    }

    private void loadCategory() {
        selectedCategory = EvaluationHelper.loadFormulaItem(helper, categoryId);
    }

    /**
     * A far-future date shows as empty text; the Date itself goes into the field's tag, which
     * saving reads. The day's conflict list and the row dimming are recomputed from the new date.
     */
    private void setStartDate(Date date) {
        selectedDate = date;
        if (!DateUtils2.isFarFuture(date)) {
            String value = DateUtils2.formatDefaultFlagged(selectedDate, true);
            dateField.setText(value);
        } else {
            dateField.setText("");
        }
        dateField.setTag(selectedDate);
        conflictIds = DbRecordLoader.listTaskIdsInRange(helper, Long.valueOf(classId),
                DateUtils2.startOfDayOrNow(selectedDate), DateUtils2.endOfDayOrNow(selectedDate), subjectKey.getRowId(), defaultSubjectKey);
        updateConflictAlpha();
    }

    /**
     * Like setStartDate without the conflict check; the tag holds the Date that saveEntry and
     * saveTracker read.
     */
    private void setEndDate(Date date) {
        endDate = date;
        if (!DateUtils2.isFarFuture(date)) {
            String value = DateUtils2.formatDefaultFlagged(endDate, true);
            endDateField.setText(value);
        } else {
            endDateField.setText("");
        }
        endDateField.setTag(endDate);
    }

    /**
     * The menu is built in onPrepareOptionsMenu each time it opens, because its items depend on
     * the current entry counts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // One entry per group gives plain items 11 and 21; more gives submenus with one item per
        // entry, at most 6 (ids 11 to 16) and 7 (ids 21 to 27). With 3 entries the ids are 11 to
        // 13 and 21 to 23.
        int entryCount = maxEntryCount();
        if (entryCount <= 1) {
            menu.add(0, 11, 0, R.string.insert_field).setIcon(R.drawable.pencil);
            menu.add(0, 21, 0, R.string.entry_column_next_item).setIcon(R.drawable.pencil);
        } else {
            Menu submenu = menu.addSubMenu(R.string.insert_field);
            for (int i = 0; i < Math.min(entryCount, 6); i++) {
                submenu.add(0, 11 + i, 0, (i + 1) + ". " + getText(R.string.idIcDataPointLabel));
            }

            submenu = menu.addSubMenu(R.string.entry_column_next_item);
            for (int i = 0; i < Math.min(entryCount, 7); i++) {
                submenu.add(0, 21 + i, 0, (i + 1) + ". " + getText(R.string.idIcDataPointLabel));
            }
        }
        Menu submenu = menu.addSubMenu(R.string.insert_set_marks);
        submenu.add(0, 4, 0, R.string.insert_set_marks_current);
        submenu.add(0, 5, 0, R.string.insert_clear_marks_current);
        menu.add(0, 7, 0, R.string.idMarkViewSwitch);
        if (entryCount > 1) {
            menu.add(0, 8, 0, R.string.dialog_highlight_best_marks);
        }
        menu.add(0, 6, 0, R.string.insert_delete_marks);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Without access the selection goes to the base class unhandled.
        if (!isAccessAllowed()) {
            return super.onMenuItemSelected(featureId, item);
        }
        switch (item.getItemId()) {
            case 4:
                UiUtils.showConfirm(this, R.string.insert_set_marks,
                        R.string.insert_set_marks_confirm, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int j) {
                                applySelectionToAll(false);
                            }

                        });
                return true;
            case 5:
                UiUtils.showConfirm(this, R.string.insert_clear_marks,
                        R.string.insert_clear_marks_confirm, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int j) {
                                applySelectionToAll(true);
                            }

                        });
                return true;

            case 6:
                confirmDelete();
                return true;
            case 7:
                rebuildRows();
                return true;
            case 8:
                UiUtils.showConfirmWithButtons(
                        this,
                        R.string.dialog_highlight_best_marks,
                        R.string.dialog_highlight_best_marks_msg,
                        -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int j) {
                                markBestEntries();
                            }

                        }, R.string.show, R.string.hide);
                return true;

            // Ids 11 to 16 start row-by-row editing from the first group row (child 2) in entry
            // column id minus 11.
            case 11:
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 0;
                    editNextRow();
                }
                return true;

            case 12:
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 1;
                    editNextRow();
                }
                return true;

            case 13:
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 2;
                    editNextRow();
                }
                return true;

            case 14:
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 3;
                    editNextRow();
                }
                return true;

            case 15:
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 4;
                    editNextRow();
                }
                return true;

            case 16:
                lastSelection = 1;
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 5;
                    editNextRow();
                }
                return true;

            // Ids 21 to 27 edit the first group row in column id minus 21, then copy that value
            // into the same column of every later row.
            case 21:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 0;
                    advanceEditing();
                }
                return true;

            case 22:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 1;
                    advanceEditing();
                }
                return true;

            case 23:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 2;
                    advanceEditing();
                }
                return true;

            case 24:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 3;
                    advanceEditing();
                }
                return true;

            case 25:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 4;
                    advanceEditing();
                }
                return true;

            case 26:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 5;
                    advanceEditing();
                }
                return true;

            case 27:
                if (!isEditLocked() && !isEditBusy()) {
                    menuRow = 2;
                    menuColumn = 6;
                    advanceEditing();
                }
                return true;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Opens the edit dialog for column menuColumn of row menuRow and moves menuRow on, so the next
     * result (insertRequest 2) continues with the following row. It stops past the last row or
     * when the row has no such column.
     */
    private void editNextRow() {
        if (menuRow < entryContainer.getChildCount()) {
            ViewGroup rowLayout = (ViewGroup) entryContainer.getChildAt(menuRow++);
            ViewGroup entriesList = (ViewGroup) rowLayout.findViewById(R.id.ins_subject_row);
            if (menuColumn < entriesList.getChildCount()) {
                ViewGroup entryLayout = (ViewGroup) entriesList.getChildAt(menuColumn);
                TextView entryValue = (TextView) entryLayout
                        .findViewById(R.id.ins_entry_value);
                activeValueView = entryValue;
                activeBadgeView = (TextView) rowLayout.findViewById(R.id.ins_mark_badge);
                activeIconView = (ImageView) rowLayout.findViewById(R.id.ins_mark_icon);
                Lesson assessment = (Lesson) entryValue.getTag();
                activeEntry = assessment;
                activeNoteView = (TextView) entryLayout
                        .findViewById(R.id.ins_note);
                Transaction2 owner = (Transaction2) assessment.getOwner();
                Registry.addPendingId(Long.valueOf(owner.getId()));
                startEditActivity(owner, entryValue, 2);
                buildSummary(showDetails);
            }
        }

    }

    /**
     * menuRow already points past the row just edited, so stepping back 2 reaches the previous
     * one: after row 4 it is 5 and becomes 3.
     */
    private void editPreviousRow() {
        if (menuRow >= 3) {
            menuRow -= 2;
        }
        editNextRow();
    }

    /**
     * At the first group row it opens the dialog (request mode 3) and moves on; the result calls
     * this again, which copies the active value into the same column of each later row, then
     * rebuilds the summary after the last row.
     */
    private void advanceEditing() {
        if (menuRow < entryContainer.getChildCount()) {
            ViewGroup groupLayout = (ViewGroup) entryContainer.getChildAt(menuRow);
            ViewGroup entriesList = (ViewGroup) groupLayout
                    .findViewById(R.id.ins_subject_row);
            TextView entryValue = (TextView) groupLayout.findViewById(R.id.ins_entry_value);
            TextView badgeView = (TextView) groupLayout.findViewById(R.id.ins_mark_badge);
            ImageView iconView = (ImageView) groupLayout.findViewById(R.id.ins_mark_icon);
            Registry.addPendingId(Long.valueOf(((Transaction2) ((Lesson) entryValue.getTag()).getOwner()).getId()));
            // Only the first group row opens a dialog; later rows take the value the user just
            // entered there.
            if (menuRow <= 2) {
                if (menuColumn < entriesList.getChildCount()) {
                    TextView targetView = (TextView) ((ViewGroup) entriesList.getChildAt(menuColumn))
                            .findViewById(R.id.ins_entry_value);
                    TextView commentView = (TextView) ((ViewGroup) entriesList.getChildAt(menuColumn))
                            .findViewById(R.id.ins_note);
                    Lesson toModify = (Lesson) targetView.getTag();
                    activeValueView = targetView;
                    activeNoteView = commentView;
                    activeEntry = toModify;
                    activeBadgeView = badgeView;
                    activeIconView = iconView;
                    startEditActivity(null, targetView, 3);
                }
                menuRow++;
            } else {
                menuRow++;
                TextView sourceView = activeValueView;
                if (menuColumn < entriesList.getChildCount()) {
                    TextView targetView = (TextView) ((ViewGroup) entriesList.getChildAt(menuColumn))
                            .findViewById(R.id.ins_entry_value);
                    Lesson toModify = (Lesson) targetView.getTag();
                    // Copies text and value into both the view and the Assessment and moves the
                    // slider, then recurses on the next row.
                    targetView.setText(sourceView.getText());
                    Lesson fromAssessment = (Lesson) sourceView.getTag();
                    toModify.setValue(fromAssessment.getValue());
                    toModify.setText(fromAssessment.getText());
                    Assessment targetAssessment = (Assessment) toModify.getTarget();
                    targetAssessment.setText(fromAssessment.getText());
                    targetAssessment.setValue(fromAssessment.getValue().doubleValue());
                    setSeekFromValue(seekBarFor(toModify), fromAssessment.getValue().doubleValue());
                }
                advanceEditing();
            }
        } else {
            buildSummary(showDetails);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // Results of edit requests 0, 2 and 3 are applied to the active entry; a missing
            // intent resets insertRequest to -1.
            if ((insertRequest == 0) || (insertRequest == 2)
                    || (insertRequest == 3)) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if ((extras != null) && (extras.containsKey("resultText"))) {
                        int returnIndex = (int) extras.getLong("resultIndex");
                        boolean uif = extras.getBoolean("uif");
                        boolean unf = extras.getBoolean("unf");
                        // resultIndex -999 empties the entry; -998 and -996 leave it unchanged,
                        // with -996 stepping back a row in row-by-row mode.
                        if (returnIndex != -999) {
                            if ((returnIndex != -998) && (returnIndex != -996)) {
                                String kif1 = extras.getString("kif1");
                                // A picked mark in plain grade mode; -997 instead keeps the value
                                // and only stores the comment.
                                if ((!unf) && (uif) && (selectedCategory == null)) {
                                    if (returnIndex != -997) {
                                        String entryText = extras.getString("resultText");
                                        activeValueView.setText(entryText);
                                        activeEntry.setText(entryText);
                                        Assessment entry = (Assessment) activeEntry.getTarget();
                                        entry.setText(entryText);
                                        entry.setValue(UiUtils.parseValue(activeValueView));
                                        entry.setComment(kif1);
                                        activeNoteView.setText(kif1);
                                        // The Lesson value is the amount of the picked mark in the
                                        // scheme, while the Assessment value is parsed from the
                                        // label text.
                                        double idxScore = MarkSchemes.getMark(helper, returnIndex, parentSheet != null
                                                ? parentSheet.getSchemeId()
                                                : Long.valueOf(MarkSchemes.getMarkSchemeId(prefs))).getAmount();
                                        activeEntry.setValue(Double.valueOf(idxScore));
                                        setSeekFromText(seekBarFor(activeEntry), entryText, idxScore);
                                        // A mark with amount 999 is stored as value 0 with
                                        // precision 0, the pair addRowsFor later flags with
                                        // altValue 999.
                                        if (entry.getValue() == 999) {
                                            entry.setPrecision(0.0f);
                                            entry.setValue(0.0);
                                        }
                                    } else {
                                        activeNoteView.setText(kif1);
                                        ((Assessment) activeEntry.getTarget()).setComment(kif1);
                                        // A comment on an entry without a value triggers a hint
                                        // dialog.
                                        if ((!kif1.trim().equals("")) && (activeEntry.getValue() == -1)) {
                                            UiUtils.showInfo((Context) this, R.string.dialog_student_comment,
                                                    R.string.dialog_student_comment_body, (DialogInterface.OnClickListener) null);
                                        }
                                    }
                                } else if (returnIndex == -997
                                        || extras.getString("kif2").equals(getText(R.string.idscore_clear).toString())) {
                                    if (selectedCategory == null) {
                                        String entryText = extras.getString("kif2");
                                        activeValueView.setText(entryText);
                                        activeEntry.setValue(Double.valueOf(UiUtils.parseValue(activeValueView)));
                                        activeEntry.setText(entryText);
                                        Assessment entry = (Assessment) activeEntry.getTarget();
                                        entry.setText(entryText);
                                        entry.setValue(UiUtils.parseValue(activeValueView));
                                        entry.setComment(kif1);
                                        activeNoteView.setText(kif1);
                                    } else {
                                        // With a category, a typed score is graded through
                                        // applyDialogResult; the clear label instead sets value
                                        // 999 and resets the score, status and trend fields.
                                        String entryText = extras.getString("kif2");
                                        if ((entryText.length() > 0) && (!entryText
                                                .equals(getText(R.string.idscore_clear)
                                                        .toString()))) {
                                            Assessment entry = (Assessment) activeEntry.getTarget();
                                            applyDialogResult(entry, entryText);
                                            activeNoteView.setText(kif1);
                                            entry.setComment(kif1);
                                        } else if (entryText
                                                .equals(getText(R.string.idscore_clear).toString())) {
                                            Assessment entry = (Assessment) activeEntry.getTarget();
                                            activeNoteView.setText("");
                                            activeValueView.setText(entryText);
                                            activeEntry.setText(entryText);
                                            activeEntry.setValue(Double.valueOf(999.0));
                                            setSeekProgress(seekBarFor(activeEntry), 0);
                                            entry.setText(entryText);
                                            entry.setValue(999.0);
                                            entry.setCategoryId(-1L);
                                            entry.setScore(-1.0f);
                                            entry.setPercent(-1.0f);
                                            entry.setStatus(-1);
                                            entry.setComment("");
                                            entry.setScoreInput("");
                                            activeBadgeView.setVisibility(View.GONE);
                                            activeIconView.setVisibility(View.GONE);
                                            activeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_equal));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Emptying sets the Lesson value to -1 but the Assessment value to 0,
                            // and resets the score, percent, status, comment and trend views.
                            Assessment entry = (Assessment) activeEntry.getTarget();
                            activeNoteView.setText("");
                            activeValueView.setText("");
                            activeEntry.setText("");
                            activeEntry.setValue(Double.valueOf(-1.0));
                            setSeekProgress(seekBarFor(activeEntry), 0);
                            entry.setText("");
                            entry.setValue(0.0);
                            entry.setCategoryId(-1L);
                            entry.setScore(-1.0f);
                            entry.setPercent(-1.0f);
                            entry.setStatus(-1);
                            entry.setComment("");
                            entry.setScoreInput("");
                            activeBadgeView.setVisibility(View.GONE);
                            activeIconView.setVisibility(View.GONE);
                            activeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_equal));
                        }

                        suppressSeekEvents = false;
                        // In row-by-row mode the next dialog opens right away, or the previous one
                        // for -996.
                        if (insertRequest == 2) {
                            if (returnIndex == -996) {
                                editPreviousRow();
                            } else {
                                editNextRow();
                            }
                        }
                    }
                    buildSummary(showDetails);
                    delayedRefresh(1000);
                    // In copy mode the value just entered is copied down the column.
                    if (insertRequest == 3) {
                        advanceEditing();
                    }
                } else {
                    insertRequest = -1;
                }
            }
            // Detail dialog result: -999 clears the cell and its record; any other index except
            // -998 stores comment and minutes, and 0, 1 and 2 set "S", "SE" and, for optional
            // columns, "SX".
            if ((insertRequest == 4) && (intent != null)) {
                Bundle extras = intent.getExtras();
                if ((extras != null) && (extras.containsKey("resultText"))) {
                    int returnIndex = (int) extras.getLong("resultIndex");
                    Reminder3 entry = (Reminder3) activeDetailEntry.getEntry();
                    AxisConfig column = (AxisConfig) activeDetailEntry.getOwner();
                    if (returnIndex != -999) {
                        if (returnIndex != -998) {
                            String kif1 = extras.getString("kif1");
                            // A kif2 that does not parse gives 0 minutes.
                            Float value = UiUtils.parseFloatValue(extras.getString("kif2"), 0.0f);
                            entry.setComment(kif1);
                            entry.setMinutes(value.floatValue());
                            activeDetailEntry.setValue(Double.valueOf(value.floatValue()));
                            if (returnIndex != -997) {
                                if (returnIndex == 0) {
                                    activeDetailEntry.setText("S");
                                } else if (returnIndex == 1) {
                                    activeDetailEntry.setText("SE");
                                } else if ((returnIndex == 2) && (column.isOptional())) {
                                    activeDetailEntry.setText("SX");
                                }
                            }
                            updateCellText(activeDetailEntry, activeTextView, column);
                        }
                    } else {
                        entry.setComment("");
                        entry.setMinutes(0.0f);
                        entry.setDone(false);
                        entry.setExempted(false);
                        activeDetailEntry.setText("");
                        updateCellText(activeDetailEntry, activeTextView, column);
                    }
                    updateTotals();
                }
            }
            // Reloads the category and shows its chart, or removes the chart when it has no font
            // name.
            if (requestCode == 43) {
                loadCategory();
                if (selectedCategory.getFontName().length() > 0) {
                    showFormulaPanel();
                } else {
                    resetClosingGuard();
                }
                clearButton.setVisibility(View.VISIBLE);
            }
            // insertRequest stays 2 so the next result continues the row-by-row edit; any other
            // request ends here.
            if (insertRequest != 2) {
                insertRequest = -1;
            }
        } catch (Exception ex) {
            // A failure resets insertRequest so the next dialog is not mistaken for this one.
            insertRequest = -1;
            String trace = Log.getStackTraceString(ex);
            StorageUtil.logPlain(new Date().toGMTString() + ", SI AR");
            StorageUtil.logPlain(trace);
        }

    }

    /**
     * Moves the slider to the mark nearest the value and ends suppression at once.
     */
    private void setSeekFromValue(SeekBar bar, double value) {
        setSeekProgress(bar, GradeCalculator.gradeIndexFor(value, valueList));
        suppressSeekEvents = false;
    }

    /**
     * Prefers the mark whose text matches and falls back to the mark nearest the raw value;
     * suppression stays on for the caller to end.
     */
    private void setSeekFromText(SeekBar bar, String gradeString, double rawValue) {
        int index = GradeCalculator.indexOfGrade(gradeString, valueList);
        setSeekProgress(bar, index == -1 ? GradeCalculator.gradeIndexFor(rawValue, valueList) : index);
    }

    /**
     * Index times 100 over maxValue: index 2 of 5 marks gives progress 40. Events are suppressed
     * first so the change is not taken as user input.
     */
    private void setSeekProgress(SeekBar seekbar, int index) {
        if (seekbar != null) {
            suppressSeekEvents = true;
            seekbar.setProgress((int) (index * (100.0 / maxValue)));
        }
    }

    /**
     * Saves the form fields, keys and flags that onRestoreInstanceState reads back; "date" keeps
     * the class entry date for the next onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("class", classId);
        outState.putLong("subject_id", subjectKey.getRowId());
        outState.putLong("ins_mk", kindKey.getRowId());
        outState.putLong("ins_msk", subkindKey.getRowId());
        outState.putString("ins_description", descriptionField.getText().toString());
        outState.putString("ins_note", noteField.getText().toString());
        outState.putBoolean("ins_usenote", useNoteCheck.isChecked());
        if (highlightCheck != null) {
            outState.putBoolean("ins_hgs", highlightCheck.isChecked());
        }
        outState.putString("ins_weight", weightField.getText().toString());
        outState.putString("ins_value", valueField.getText().toString());
        outState.putString("ins_days", endDateField.getText().toString());
        outState.putString("ins_date", DateUtils2.formatDateTime((Date) dateField.getTag()));
        outState.putString("ins_erd", DateUtils2.formatDateTime((Date) endDateField.getTag()));
        outState.putString("ins_name", nameField.getText().toString());
        outState.putLong("ins_psc", categoryId);
        outState.putLong("clsEId", clsEntryId);
        outState.putString("title", titleText);
        outState.putString("e_c", entryComment);
        outState.putString("date", DateUtils2.formatDate(dateHolder.getDate()));
        outState.putInt("si_it", buttonMode);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The base restore can set slider positions, which must not write values into entries.
        suppressSeekEvents = true;
        super.onRestoreInstanceState(savedInstanceState);
        suppressSeekEvents = false;
        Long subjectId = savedInstanceState != null ? savedInstanceState.getLong("subject_id") : -1L;
        Long kindId = savedInstanceState != null ? savedInstanceState.getLong("ins_mk") : -1L;
        Long subkindId = savedInstanceState != null ? savedInstanceState.getLong("ins_msk") : 0L;
        String description = savedInstanceState != null ? savedInstanceState
                .getString("ins_description") : "";
        String note = savedInstanceState != null ? savedInstanceState.getString("ins_note") : "";
        String weight = savedInstanceState != null ? savedInstanceState.getString("ins_weight") : "";
        String value = savedInstanceState != null ? savedInstanceState.getString("ins_value") : "";
        String date = savedInstanceState != null ? savedInstanceState.getString("ins_date") : "";
        String name = savedInstanceState != null ? savedInstanceState.getString("ins_name") : "";
        boolean useNote = savedInstanceState != null ? savedInstanceState
                .getBoolean("ins_usenote") : false;
        boolean highlight = savedInstanceState != null ? savedInstanceState
                .getBoolean("ins_hgs") : false;
        String enddate = savedInstanceState != null ? savedInstanceState
                .getString("ins_erd") : "";
        Long savedCategoryId = savedInstanceState != null ? savedInstanceState.getLong("ins_psc") : -1L;
        descriptionField.setText(description);
        noteField.setText(note);
        useNoteCheck.setChecked(useNote);
        if (highlightCheck != null) {
            highlightCheck.setChecked(highlight);
        }
        weightField.setText(weight);
        valueField.setText(value);
        selectedDate = DateUtils2.parseDateTime(date);
        // Goes through setStartDate so the conflict list and row dimming follow the restored date.
        setStartDate(selectedDate);
        endDate = DateUtils2.parseDateTime(enddate);
        setEndDate(endDate);
        nameField.setText(name);
        kindKey.setRowId(kindId.longValue());
        subkindKey.setRowId(subkindId.longValue());
        subjectKey.setRowId(subjectId.longValue());
        // Must run after the keys are set, since the subject spinner listener reloads the kinds
        // from them.
        selectSubject();
        if (AddonDetector.hasEp2Installed) {
            categoryId = savedCategoryId;
            updateCategoryUi();
        }
        customMode = (EvaluationHelper.isMarkerSatisfied(customMode, kindKey, subkindKey, subjectKey));
        if (!customMode) {
            MarkSchemes.getMarksForCourse(helper, classId);
            valueList = MarkSchemes.getNonEmptyMarks(Main.prefs, helper, -1L, classId);
            maxValue = valueList.size();
        } else {
            maxValue = 100.0;
        }
        // Each slider is put back on its entry's value with the scale recomputed just above.
        for (SeekBar seekbar : seekBars) {
            Lesson lesson = (Lesson) seekbar.getTag();
            setSeekFromValue(seekbar, lesson.getValue().doubleValue());
        }
        buttonMode = savedInstanceState != null ? savedInstanceState.getInt("si_it")
                : modeFirst;
        applyButtonMode(toggleButton);
    }

    /**
     * Result 7 with lastSelection 1 copies the edited text into the active entry and refreshes every
     * value label. Result 0 with lastSelection 3 stores the note view as the comment. In mode 2 it
     * moves on to the next row.
     */
    @Override
    protected void onDialogResult(int resultCode) {
        if ((resultCode == 7) && (lastSelection == 1)) {
            activeEntry.setText(activeValueView.getText().toString());
            activeEntry.setValue(Double.valueOf(UiUtils.parseValue(activeValueView)));
            // Refreshes every value label from the text of its tagged Lesson.
            for (TextView view : labelViews) {
                Lesson entry = (Lesson) view.getTag();
                view.setText(entry.getText());
            }
        }
        if ((resultCode == 0) && (lastSelection == 3)) {
            Assessment entry = (Assessment) activeEntry.getTarget();
            entry.setComment(activeNoteView.getText().toString());
        }
        if (insertRequest == 2) {
            editNextRow();
        }
    }

    /**
     * Clears the current selection and recomputes customMode and the slider scale from the current
     * keys.
     */
    @Override
    protected void onItemSelected4(int resultCode, Object kif) {
        if (lastSelection == 1) {
            isEditBusy();
        } else {
            selectedIndex = -1;
        }
        lastSelection = -1;
        customMode = EvaluationHelper.isMarkerSatisfied(customMode,
                kindKey, subkindKey, subjectKey);
        if (!customMode) {
            MarkSchemes.getMarksForCourse(helper, classId);
            valueList = MarkSchemes.getNonEmptyMarks(Main.prefs, helper,
                    -1L, classId);
            maxValue = valueList.size();
        } else {
            maxValue = 100.0;
        }
    }

    /**
     * Menu 6 asks first when PreferenceSettings.ConfirmDelete is set, then runs showHelp.
     */
    private void confirmDelete() {
        if (PreferenceSettings.ConfirmDelete) {
            UiUtils.showWarning(this, R.string.title_warning,
                    R.string.confirm_delete, R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int j) {
                            showHelp();
                        }

                    });
        } else {
            showHelp();
        }

    }

    /**
     * Exports the form as a PDF: hides sliders and the toggle row, adjusts padding and size, then
     * hands the sections to CellFactory. The runnable afterwards restores the layout and shows the
     * help dialog.
     */
    private void showHelp() {
        hideSeekBars();
        Toast.makeText(this, R.string.student_print_prompt, Toast.LENGTH_LONG).show();
        final View dateRow = findViewById(R.id.ins_enddate_label);
        dateRow.setPadding(0, 0, 0, 50);
        if (Main.isTablet) {
            CellFactory.resizeToDefault(this);
        } else {
            findViewById(R.id.summary_container).setPadding(50, 0, 0, 0);
            CellFactory.resizeView(this, 500, 6000);
        }
        toggleRow.setVisibility(View.INVISIBLE);
        Runnable thread = new Runnable() {
            public void run() {
                if ((subjectKey.getRowId() != -1) && PreferenceSettings.ShowMarkSliders) {
                    showSeekBars();
                }
                dateRow.setPadding(0, 0, 0, 0);
                toggleRow.setVisibility(View.VISIBLE);
                UiUtils.showHelpDialog(SI.this, R.string.dialog_help,
                        R.string.help_student, PasswordLockActivity.extraText, null);
            }

        };
        int[] columnSizes;
        int[] rows;
        // With the addon the export also covers the formula chart panel; each row id in rows has
        // its width at the same index in columnSizes.
        if (AddonDetector.hasEp2Installed) {
            rows = new int[]{R.id.ins_label_row, R.id.summary_container,
                    -1, -1, -1, R.id.formula_chart_panel};
            columnSizes = new int[]{300, 300, 40, 40, 1, 320};
        } else {
            rows = new int[]{R.id.ins_label_row, R.id.summary_container};
            columnSizes = new int[]{300, 300};
        }
        // The file name is exportPrefix plus the record name without spaces, so "Test 1" gives the
        // prefix plus "Test1".
        String name = nameField.getText().toString().replaceAll(" ", "");
        int columns = 2;
        int padding = 260;
        // Single-column print uses 1 column with padding 300 instead of 2 columns with 260.
        if (PreferenceSettings.singleColumnPrint) {
            columns = 1;
            padding = 300;
        }
        List hideAll = CellFactory.addSection(null, R.id.entry_container, null, -1,
                2, -1, -1, columns, padding, true);
        CellFactory.exportPdfDelayed(this, StorageUtil2.getPreferredDir(prefs), exportPrefix + name,
                getResources().getText(R.string.si_title).toString(),
                true, 260, 2, rows, columnSizes, hideAll, true, thread,
                CellFactory.PORTRAIT, PreferenceSettings.PdfQuality, PreferenceSettings.PdfSpare, false);
    }

    /**
     * Rebuilds the mark distribution: one bar per mark sized by its count, then an average row (Ø)
     * and a count row (Σ). Without details, signed marks are left out and counted under their base
     * mark.
     */
    private void buildSummary(boolean details) {
        summaryContainer = (ViewGroup) findViewById(R.id.summary_container);
        summaryContainer.removeAllViews();
        float values = 0;
        boolean modifier = false;
        int maxEntries = 0;
        for (Transaction entry : MarkSchemes.currentMarks) {
            if (entry.getText().contains("+") || entry.getText().contains("-")) {
                modifier = true;
            }
            // Without details, "2+" and "2-" get no bar of their own; countMatchingBase counts
            // them under "2".
            if (!entry.getText().equals("") && (details || !entry.getText().contains("+") && !entry.getText().contains("-"))) {
                int entries;
                if (details) {
                    entries = countExactMatches(entry.getText());
                } else {
                    entries = countMatchingBase(entry.getText());
                }
                if (entries > maxEntries) {
                    maxEntries = entries;
                }
                // Marks with amount 999 or more get a bar but do not add to the total used for
                // percentages.
                if (entry.getAmount() < 999) {
                    values += (float) entries;
                }
            }
        }
        int divisor = maxEntries == 0 ? 1 : maxEntries;
        // Example: width 770 and a largest count of 4 give (770 - 170) / 4 = 150 px per entry, so
        // a mark with 4 entries gets a 600 px bar.
        int barWidth = (layoutWidth - 170) / divisor;
        int markCount = 0;
        double computedAverage = 0;
        for (Transaction entry : MarkSchemes.currentMarks) {
            if (!entry.getText().equals("") && (details || !entry.getText().contains("+") && !entry.getText().contains("-"))) {
                if (entry.getText().contains("+")) {
                    modifier = true;
                }
                RelativeLayout barLayout = UiUtils.inflate(this,
                        R.layout.si_summary_row);
                TextView labelText = (TextView) barLayout
                        .findViewById(R.id.summary_label_text);
                TextView amountText = (TextView) barLayout
                        .findViewById(R.id.summary_amount_text);
                TextView percentText = (TextView) barLayout
                        .findViewById(R.id.summary_percent_text);
                TextView remarkText = (TextView) barLayout
                        .findViewById(R.id.summary_remark_text);
                int entries;
                if (details) {
                    entries = countExactMatches(entry.getText());
                } else {
                    entries = countMatchingBase(entry.getText());
                }
                labelText.setText(entry.getText());
                amountText.setText("" + entry.getAmount());
                if (entry.getAmount() == 999) {
                    amountText.setText("");
                }
                if (entries == 0) {
                    remarkText.setText("");
                    percentText.setText("");
                } else {
                    float percentage;
                    if (values > 0) {
                        // Share of all counted entries: 4 of 6 gives 66.7%.
                        percentage = 100.0f / values * entries;
                    } else {
                        percentage = 0.0f;
                    }
                    if (entry.getAmount() < 999) {
                        remarkText.setText(entries + "x " + percentFormat.format(percentage) + "%");
                        percentText.setText(entries + "x " + percentFormat.format(percentage) + "%");
                    } else {
                        remarkText.setText(entries + "x  ");
                        percentText.setText(entries + "x  ");
                    }
                }
                ((RelativeLayout.LayoutParams) percentText.getLayoutParams()).width = entries * barWidth;
                percentText.invalidate();
                summaryContainer.addView(barLayout);
                if (entry.getAmount() < 999) {
                    // The weighted sum feeds the average: 2 x 1.0 and 4 x 2.0 give 10 / 6, about
                    // 1.667, before rounding.
                    computedAverage += entry.getAmount() * entries;
                    markCount += entries;
                }
            }
        }
        if (!detailsAdded && modifier) {
            RelativeLayout detailsContainer = (RelativeLayout) findViewById(R.id.LegendPanel);
            detailsContainer.setVisibility(View.VISIBLE);
            // Tapping the legend switches details on or off, stores the choice under "g.d" and
            // rebuilds the summary.
            detailsContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (showDetails) {
                        showDetails = false;
                    } else {
                        showDetails = true;
                    }
                    SharedPreferences.Editor editor = PasswordLockActivity.prefs.edit();
                    editor.putBoolean("g.d", showDetails);
                    editor.commit();
                    buildSummary(showDetails);
                }

            });
        }
        List<Transaction> marksForScheme = null;
        ViewType scheme = null;
        // The scheme's marks are passed only when averages are shown as names or rounding method 9
        // is set; otherwise rounding and formatting get null.
        if ((PreferenceSettings.ShowMarkAveragesAsName)
                || (PreferenceSettings.RoundingMethod == 9)) {
            marksForScheme = MarkSchemes.getNonEmptyMarks(Main.prefs, helper, -1L,
                    classId);
            scheme = MarkSchemes.getCachedScheme(helper, classId);
        }
        RelativeLayout summaryLayout = UiUtils.inflate(this, R.layout.si_summary_row);
        TextView labelText = (TextView) summaryLayout.findViewById(R.id.summary_label_text);
        TextView percentText = (TextView) summaryLayout.findViewById(R.id.summary_percent_text);
        TextView remarkText = (TextView) summaryLayout.findViewById(R.id.summary_remark_text);
        if ((markCount > 0) && (computedAverage > 0)) {
            double average = GradeCalculator.roundGrade(computedAverage / markCount,
                    PreferenceSettings.RoundingMethod, marksForScheme);
            percentText.setText(GradeCalculator.formatGrade(UiUtils.decimalFormatFor(PreferenceSettings.DecimalPlaces),
                    average, marksForScheme, scheme, true, false,
                    false, false));
            percentText.setTextColor(Color.BLACK);
            percentText.setBackgroundColor(Color.WHITE);
        } else {
            remarkText.setText(UiUtils.decimalFormatFor(PreferenceSettings.DecimalPlaces).format(0.0));
            percentText.setText(UiUtils.decimalFormatFor(PreferenceSettings.DecimalPlaces).format(0.0));
        }
        labelText.setText("Ø");
        ((RelativeLayout.LayoutParams) percentText.getLayoutParams()).width = barWidth * 3;
        summaryContainer.addView(summaryLayout);
        RelativeLayout countLayout = UiUtils.inflate(this, R.layout.si_summary_row);
        TextView countLabel = (TextView) countLayout.findViewById(R.id.summary_label_text);
        TextView countText = (TextView) countLayout.findViewById(R.id.summary_percent_text);
        TextView countRemark = (TextView) countLayout.findViewById(R.id.summary_remark_text);
        if ((markCount > 0) && (computedAverage > 0)) {
            countRemark.setText("");
            countText.setText("" + markCount);
            countText.setTextColor(Color.BLACK);
            countText.setBackgroundColor(Color.WHITE);
        }
        countLabel.setText("Σ");
        summaryContainer.addView(countLayout);
        updateTotals();
        // The addon's lower panel follows the category: chart with a font name, table without a
        // category.
        if (AddonDetector.hasEp2Installed) {
            if ((selectedCategory != null) && (selectedCategory.getFontName().length() > 0)) {
                showFormulaPanel();
            } else if ((selectedCategory == null)) {
                showTablePanel();
            }
        }
    }

    /**
     * Column cells with any state text.
     */
    private int countFilledEntries() {
        int result = 0;
        for (Lesson entry : editedEntries) {
            if (entry.getText().length() > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Value entries with any text.
     */
    private int countEditedEntries() {
        int result = 0;
        for (Lesson entry : allEntries) {
            if (entry.getText().length() > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Entries whose text equals the mark exactly, for example only "2+" for "2+".
     */
    private int countExactMatches(String searchText) {
        int result = 0;
        for (Lesson entry : allEntries) {
            if (entry.getText().equals(searchText)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Entries whose text equals the mark once signs are stripped from both, so "2", "2+" and "2-"
     * all count for "2".
     */
    private int countMatchingBase(String searchText) {
        int result = 0;
        for (Lesson entry : allEntries) {
            String candidate = stripSigns(entry.getText());
            String match = stripSigns(searchText);
            if (candidate.equals(match)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Removes the first '+' and then the first '-': "2+" gives "2", "1++" gives "1+".
     */
    private String stripSigns(String source) {
        int pos = source.indexOf("+");
        if (pos != -1) {
            source = removeCharAt(source, pos);
        }
        pos = source.indexOf("-");
        if (pos != -1) {
            source = removeCharAt(source, pos);
        }
        return source;
    }

    /**
     * Joins the parts before and after the position, so ("2+", 1) gives "2".
     */
    private static String removeCharAt(String string, int position) {
        StringBuffer buf = new StringBuffer(string.length() - 1);
        buf.append(string.substring(0, position)).append(string.substring(position + 1));
        return buf.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Asks for the password again if required, with the title bar and shade view as the views
        // to cover.
        super.onResume();
        List<View> foci = new ArrayList<View>(Arrays.asList(new View[]{titleBar, secondaryView}));
        showPasswordPrompt(returnedFromActivity, foci);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns the record id as "resultIndex" with result code RESULT_OK.
     */
    @Override
    protected void onBeforeBack() {
        Intent iv = getIntent();
        iv.putExtra("resultIndex", existingRecord.getId());
        setResult(RESULT_OK, iv);
        super.onBeforeBack();
    }

    /**
     * Hands the two wrapper lists and the record to the next instance; onCreate picks them up
     * through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        Group cached = new Group();
        cached.hiddenRows = editedEntries;
        cached.visibleRows = allEntries;
        cached.summary = existingRecord;
        return cached;
    }


    @Override
    public void onAttachedToWindow() {
        if (hasAnyValue() || itemId == -1) {
            isEditLocked();
        }
    }

    private boolean isEditLocked() {
        return false;
    }

    private boolean isEditBusy() {
        return false;
    }

    /**
     * True once any value entry holds something other than -1.
     */
    private boolean hasAnyValue() {
        boolean result = false;
        for (Lesson entry : allEntries) {
            if (entry.getValue().doubleValue() != -1.0) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean canSave() {
        return true;
    }

    /**
     * Returns true only when nothing changed. When something changed, it finishes here itself or
     * after a dialog and returns false.
     */
    @Override
    public boolean canLeave() {
        boolean on_back;
        if (dataChanged) {
            // A new record is saved as it is, but when a license is present and not valid on the
            // due date (or today) a reminder dialog comes first.
            if ((itemId == -1) && (itemId != -999)) {
                if ((Main.licenseInfo != null) && (!Main.licenseInfo.isValidOn(
                        existingRecord.getDue() == null
                                ? new Date()
                                : existingRecord.getDue()))) {
                    UiUtils.showInfo(this, R.string.dialog_backup_reminder,
                            R.string.dialog_backup_reminder_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialoginterface, int j) {
                                    finishOnce();
                                    onBeforeBack();
                                }

                            });
                    return false;
                }
                finishOnce();
                onBeforeBack();
            } else if (hasUnsavedChanges()) {
                UiUtils.showSaveDialog(this, R.string.ins_save, R.string.error_exit_not_save,
                        null, null, R.drawable.ic_menu_save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                discardChanges = true;
                                finishOnce();
                                onBeforeBack();
                            }

                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                discardChanges = false;
                                if (canSave()) {
                                    finishOnce();
                                    onBeforeBack();
                                }
                            }

                        });
            } else {
                finishOnce();
                onBeforeBack();
            }
            on_back = false;
        } else {
            on_back = true;
        }
        return on_back;

    }

    /**
     * Saves nothing when insertRequest is 0, itemId is -999, or a new record was never changed.
     * Otherwise record, entries and cells are written in one SQL transaction.
     */
    @Override
    public void onFinishing() {
        if (insertRequest != 0 && itemId != -999 && (itemId != -1 || dataChanged)) {

            boolean refreshRequested;
            helper.beginTransactionSql();
            // The record is saved first because entries and cells are stored under its returned
            // id.
            existingRecord.setId(saveEntry());
            refreshRequested = false;
            for (Lesson assessment : allEntries) {
                // Blank entries are deleted (when discardChanges is set); all others go to
                // saveEntryRow, which tells whether any mark was written.
                if ((assessment != null) && (assessment.getText() != null)
                        && (assessment.getText().trim().equals(""))) {
                    deleteEntry(assessment);
                } else {
                    refreshRequested = saveEntryRow(refreshRequested, assessment,
                            existingRecord.getId());
                }
            }
            // Statistics are rebuilt only if a mark was saved, limited to the license period when
            // license information exists.
            if (refreshRequested) {
                if (Main.licenseInfo != null) {
                    CacheUtil.refreshStatistics(helper, -1L, subjectKey.getRowId(), -1L,
                            Main.licenseInfo.getValidFrom(), Main.licenseInfo.getValidTo());
                } else {
                    CacheUtil.refreshStatistics(helper, -1L, subjectKey.getRowId(), -1L, null, null);
                }
                CacheUtil.loadEntries(helper, Long.valueOf(classId));
            }
            if (fieldsChanged() || weightChanged() || dateChanged()) {
                Main.dataDirty = true;
            }
            // Cell states map to records: "SE" saves a task and links it, "SX" and "S" drop any
            // linked task and save the value (exempted for "SX"), "C" saves the count, "" removes
            // task and record.
            for (Lesson assessment : editedEntries) {
                if (!assessment.getText().equals("")) {
                    if (assessment.getText().equals("SE")) {
                        long refId = saveTracker(assessment, existingRecord.getId());
                        saveValue(assessment, existingRecord.getId(), false, refId);
                    } else if (assessment.getText().equals("SX")) {
                        deleteRecord(assessment);
                        saveValue(assessment, existingRecord.getId(), true, -1L);
                    } else if (assessment.getText().equals("S")) {
                        deleteRecord(assessment);
                        saveValue(assessment, existingRecord.getId(), false, -1L);
                    } else if (assessment.getText().equals("C")) {
                        saveValue(assessment, existingRecord.getId(), false, -1L);
                    }
                } else {
                    deleteRecord(assessment);
                    deleteValueRecord(assessment);
                }
            }
            helper.commitTransactionSql();
        }
    }

    /**
     * True when a stored mark or cell record was blanked, the cases where leaving needs a choice
     * about deleting them.
     */
    private boolean hasUnsavedChanges() {
        for (Lesson assessment : allEntries) {
            if ((assessment != null) && (assessment.getText() != null)
                    && assessment.getText().trim().equals("")
                    && ((Assessment) assessment.getTarget()).getId() != -1) {
                return true;
            }
        }
        for (Lesson assessment : editedEntries) {
            if (assessment.getText().equals("")
                    && ((Reminder3) assessment.getEntry()).getId() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a stored cell record only after the user chose to discard in canLeave.
     */
    private void deleteValueRecord(Lesson assessment) {
        Reminder3 entryRecord = (Reminder3) assessment.getEntry();
        if ((entryRecord.getId() != -1) && (discardChanges)) {
            Registry.addPendingId(Long.valueOf(((Transaction2) assessment.getTarget()).getId()));
            helper.deleteEntry(entryRecord.getId());
        }
    }

    /**
     * Saves one cell record. The value field is ignored for mode-2 columns; stored minutes win
     * over it; only getColumn() == 1 columns keep a mark. Minutes 0 and a value of 45 give 45 for
     * column 1 and 0 otherwise.
     */
    private void saveValue(Lesson assessment, long entryId, boolean exempted, long refId) {
        Reminder3 entryRecord = (Reminder3) assessment.getEntry();
        long ownerId = ((Transaction2) assessment.getTarget()).getId();
        AxisConfig column = (AxisConfig) assessment.getOwner();
        long columnId = column.getId();
        double value = UiUtils.parseFloatOr(valueField, 0.0f);
        value = column.getMode() == 2 ? 0.0 : value;
        double mark = entryRecord.getMinutes() > 0.0f
                ? entryRecord.getMinutes()
                : value;
        mark = column.getColumn() != 1 ? 0.0 : mark;
        // New records are logged with their column, group and record ids before saving.
        if (entryRecord.getId() == -1) {
            StorageUtil.logTimestamped("SI id:" + itemId + descriptionField.getText().toString()
                    + " T:" + columnId + " P:" + ownerId + " SI:" + entryId);
        }
        helper.saveEntry(
                entryRecord.getId(),
                descriptionField.getText().toString(),
                columnId,
                mark,
                selectedDate,
                subjectKey.getRowId(),
                refId,
                ownerId,
                exempted,
                entryId,
                entryRecord.getDueDate(),
                entryRecord.getComment(),
                classId,
                entryRecord.getArchived(),
                entryRecord.getTaskId());
    }

    /**
     * Removes the task linked to the cell and resets the link to -1, so a later save does not
     * point at a deleted task.
     */
    private void deleteRecord(Lesson assessment) {
        Reminder3 entryRecord = (Reminder3) assessment.getEntry();
        if (entryRecord.getTaskId() != -1) {
            Registry.addPendingId(Long.valueOf(((Transaction2) assessment.getTarget()).getId()));
            helper.deleteReminder(entryRecord.getTaskId());
            entryRecord.setTaskId(-1L);
        }
    }

    /**
     * Saves the task for an "SE" cell and returns its id. The title joins description and column
     * text with " - ", so "Essay" and "Draft" give "Essay - Draft"; when either is empty only the
     * other is used.
     */
    private long saveTracker(Lesson assessment, long sourceId) {
        endDate = (Date) endDateField.getTag();
        String description = descriptionField.getText().toString();
        String categoryText = ((AxisConfig) assessment.getOwner()).getText();
        String prefix = !description.equals("") && !categoryText.equals("") ? description + " - " : description;
        Reminder3 entryRecord = (Reminder3) assessment.getEntry();
        long ownerId = ((Transaction2) assessment.getTarget()).getId();
        return helper.saveReminder(entryRecord.getTaskId(), prefix + categoryText,
                1, 0.0f, selectedDate, endDate, "", 0.0f, Long.valueOf(subjectKey.getRowId()),
                entryRecord.getComment(), 0.0f, 0, Long.valueOf(ownerId), Long.valueOf(classId), sourceId);
    }

    /**
     * Deletes a stored mark only after the user chose to discard in canLeave.
     */
    private void deleteEntry(Lesson assessment) {
        Assessment entry = (Assessment) assessment.getTarget();
        if ((entry.getId() != -1) && (discardChanges)) {
            Registry.addPendingId(Long.valueOf(((Transaction2) assessment.getOwner()).getId()));
            helper.deleteMark(entry.getId());
            StorageUtil.logTrackInfo("SI Mark ", entry);
        }
    }

    /**
     * Saves a value entry that is not -1 and returns true when saveMark succeeds. The comment is
     * the entry's own or, with the check box on, the shared note.
     */
    private boolean saveEntryRow(boolean refreshRequested, Lesson assessment, long parentId) {
        Assessment entry = (Assessment) assessment.getTarget();
        if (assessment.getValue().doubleValue() != -1.0) {
            String note = noteField.getText().toString();
            String entryText = !useNoteCheck.isChecked() ? "" : note;
            String comment = entry.getComment() != null && !entry.getComment().trim().equals("") ?
                    entry.getComment()
                    : entryText;
            String description = descriptionField.getText().toString();
            float weight;
            // Normal marks keep their stored weight when the weight field is unchanged and the
            // entry exists; precision 1000 from markBestEntries is saved as weight 0.
            if (!assessment.getText().equals(getText(R.string.idscore_clear).toString())
                    && assessment.getValue().doubleValue() != 999.0) {
                float w = UiUtils.parseWeight(weightField);
                float chosen = !weightChanged() && (entry.getId() != -1L)
                        && (assessment.getAltValue().doubleValue() != 999.0)
                        ? entry.getPrecision() : w;
                weight = entry.getPrecision() == 1000.0f ? 0.0f : chosen;
            } else {
                weight = 0.0f;
                assessment.setValue(Double.valueOf(0.0));
                entry.setScore(-1.0f);
            }
            Transaction entryData = new Transaction();
            entryData.setText(assessment.getText());
            entryData.setAmount(assessment.getValue().doubleValue());
            // Copies with groups always insert new mark rows.
            if (copyWithGroups) {
                entry.setId(-1L);
            }
            if (helper.saveMark(entry.getId(), entryData, (int) kindKey.getRowId(),
                    subkindKey.getRowId(), description, comment, (Date) dateField.getTag(), weight,
                    Long.valueOf(subjectKey.getRowId()), 0.0f, entry.getFlags(),
                    Long.valueOf(((Transaction2) assessment.getOwner()).getId()), parentId, entry.getUnit(),
                    entry.getRecordedAt(), entry.getTimestamp(), entry.getScore(),
                    entry.getMaxPoints(), entry.getScoreInput(), entry.getStatus()) != -1L) {
                refreshRequested = true;
            }
        }
        return refreshRequested;
    }

    /**
     * Writes the record and returns its id. With the addon and a formula of more than one
     * character the formula and its evaluated value are stored; otherwise "" and -1.
     */
    private long saveEntry() {
        if (endDateField.getText().toString().equals("")) {
        }
        String note = noteField.getText().toString();
        String title = descriptionField.getText().toString();
        String newFormula = "";
        float value;
        if (AddonDetector.hasEp2Installed && formulaField.getText().length() > 1) {
            newFormula = formulaField.getText().toString();
            value = EvaluationHelper.evaluateExpression(newFormula);
        } else {
            value = -1;
        }
        long result = helper.saveSerialInput(
                existingRecord.getId(),
                nameField.getText().toString(),
                (int) kindKey.getRowId(),
                subkindKey.getRowId(),
                UiUtils.parseFloatOr(valueField, 0.0f),
                title,
                note,
                existingRecord.getDue() == null ? new Date() : existingRecord
                        .getDue(),
                (Date) dateField.getTag(),
                UiUtils.parseWeight(weightField),
                subjectKey.getRowId(),
                classId,
                0,
                0,
                buttonMode,
                useNoteCheck.isChecked(),
                categoryId,
                (Date) endDateField.getTag(),
                (!copyFromId && !copyWithGroups) ? existingRecord.getSequence() : -1L,
                0,
                value,
                highlightCheck.isChecked(),
                newFormula);
        // A new record is linked back to the class entry it came from, when such an entry exists.
        if (itemId == -1) {
            Reminder3 record = DbRecordLoader.findEntry(helper, clsEntryId);
            if (record != null) {
                record.setLessonId(result);
                DbRecordLoader.saveEntry(helper, record);
            }
        }
        return result;
    }

    /**
     * Clears active 300 ms after a swipe so the next swipe can register.
     */
    private void clearScrollFlag() {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        active = false;
                    }

                }, 300);
    }

    /**
     * Turns the field back on one second after a swipe disabled it.
     */
    private void reenableField(final InputField field) {
        new Handler().postDelayed(
                new Runnable() {
                @Override
                public void run() {
                    field.setEnabled(true);

                }

            }, 1000);

    }

    /**
     * Remembers the view and lets the gesture detector decide; its answer tells whether the touch
     * was consumed.
     */
    @Override
    public boolean onTouch(View itemView, MotionEvent event) {

        lastTouchedView = itemView;
        return gestureDetector.onTouchEvent(event);
    }

    public void clickFocusedView() {
        lastTouchedView.performClick();
    }

    public void onLongTap() {
    }

    /**
     * Re-grades every entry that has a stored score input, other than the clear label, against the
     * current formula, after confirmation; with no such entry nothing is shown.
     */
    private void confirmClearNotes() {
        boolean dataFound = false;
        for (Transaction2 myOwner : itemGroups) {
            List<Lesson> entries = entriesOf(myOwner);
            for (final Lesson assessment : entries) {
                String input = ((Assessment) assessment.getTarget()).getScoreInput();
                if (input != null && input.length() > 0
                        && !input.equals(getText(R.string.idscore_clear).toString())) {
                    dataFound = true;
                    break;
                }
            }
            if (dataFound) {
                break;
            }
        }
        if (dataFound) {
            UiUtils.showConfirm(this, R.string.idMarkCommentsDeleteTitle,
                    R.string.idMarkCommentsDelete, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int j) {
                            for (Transaction2 myOwner : itemGroups) {
                                List<Lesson> entries = entriesOf(myOwner);
                                for (Lesson assessment : entries) {
                                    Assessment entry = (Assessment) assessment.getTarget();
                                    String input = entry.getScoreInput();
                                    if (input != null && input.length() > 0
                                            && !input.equals(getText(R.string.idscore_clear).toString())) {
                                        // applyDialogResult writes into the active* views, so they
                                        // are pointed at this entry's row first.
                                        ViewGroup layout = findRowFor(assessment);
                                        activeIconView = (ImageView) layout
                                                .findViewById(R.id.ins_mark_icon);
                                        activeValueView = (TextView) layout
                                                .findViewById(R.id.ins_entry_value);
                                        activeBadgeView = (TextView) layout
                                                .findViewById(R.id.ins_mark_badge);
                                        activeEntry = assessment;
                                        applyDialogResult(entry, input);
                                        suppressSeekEvents = false;
                                    }
                                }
                            }
                            buildSummary(showDetails);
                        }

                    });
        }
    }

    /**
     * Entry row under the entry's group whose tagged Lesson equals the one searched; null when
     * none does.
     */
    private ViewGroup findRowFor(Lesson searchEntry) {
        ViewGroup entryLayout = (ViewGroup) findGroupFor((Transaction2) searchEntry.getOwner()).findViewById(R.id.ins_subject_row);
        if (entryLayout != null) {
            int entryCount = entryLayout.getChildCount();
            for (int i = 0; i < entryCount; i++) {
                ViewGroup groupLayout = (ViewGroup) entryLayout.getChildAt(i);
                Lesson assessment = (Lesson) groupLayout.getTag();
                if ((assessment != null) && (assessment.equals(searchEntry))) {
                    return groupLayout;
                }
            }
        }
        return null;
    }

    /**
     * Grades a typed score with GradeLimits against the formula sum as maximum and writes text,
     * value, score, percent and trend into the views and the Assessment. On failure it logs and
     * shows "ERR!"; the typed input is stored in either case.
     */
    private void applyDialogResult(Assessment entry, String comment) {
        try {
            float sum = EvaluationHelper.evaluateExpression(formulaField.getText().toString());
            boolean custom = (EvaluationHelper.isMarkerSatisfied(false,
                    kindKey, subkindKey, subjectKey));
            GradeLimits grade = new GradeLimits();
            grade.compute(helper, classId, comment, sum, selectedCategory,
                    valueList, true, custom);
            setSeekFromText(seekBarFor(activeEntry), grade.getText(), grade.getRawValue());
            activeIconView.setVisibility(View.VISIBLE);
            activeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_equal));
            // The icon is set in order equal, down, up, so up shows when both limits changed,
            // while status below takes 1 first.
            if (grade.hasLowerChanged()) {
                activeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_down));
            }
            if (grade.hasUpperChanged()) {
                activeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_up));
            }
            activeValueView.setText(grade.getText());
            activeEntry.setValue(Double.valueOf(grade.getRawValue()));
            activeEntry.setText(grade.getText());
            activeBadgeView.setVisibility(View.VISIBLE);
            activeBadgeView.setText(UiUtils.formatScore(grade.getBase()));
            entry.setText(grade.getText());
            entry.setValue((double) grade.getRawValue());
            entry.setCategoryId(categoryId);
            entry.setScore(grade.getBase());
            entry.setPercent(grade.getPercent());
            entry.setStatus(grade.hasLowerChanged() ? 1 : grade.hasUpperChanged() ? 2 : 0);
            ViewAnimations.showAnimatedMessage(this, grade.getText(), grade.getBase());
        } catch (Exception ex) {
            StorageUtil.logException("SIOAR", ex);
            ViewAnimations.showAnimatedMessage(this, "ERR!", 0.0f);
        }
        entry.setScoreInput(comment);
    }

    /**
     * Turns the touches passed through onTouch into actions: a confirmed single tap clicks the
     * last touched view, a horizontal swipe briefly blocks input.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true for the down event is what lets the detector see the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickFocusedView();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongTap();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onLongTap();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            // A horizontal move of more than 15 px counts as a swipe once per active period: a
            // touched InputField is disabled for a second and active is set for 300 ms.
            if ((distanceX > 15) && (Math.abs(distanceX) > Math.abs(distanceY))) {
                if ((!active)) {
                    if (lastTouchedView instanceof InputField) {
                        ((InputField) lastTouchedView).setEnabled(false);
                        reenableField((InputField) lastTouchedView);
                    }
                    active = true;
                    swipeStarted = true;
                    clearScrollFlag();
                    result = true;
                }
            } else if ((distanceX < -15) && (Math.abs(distanceX) > Math.abs(distanceY))) {
                if ((!active)) {
                    if (lastTouchedView instanceof InputField) {
                        ((InputField) lastTouchedView).setEnabled(false);
                        reenableField((InputField) lastTouchedView);
                    }
                    active = true;
                    swipeStarted = true;
                    clearScrollFlag();
                    result = true;
                }
            }
            return result;
        }

    }
}
