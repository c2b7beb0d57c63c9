/*
 * Edits a single mark for one pupil in a dialog-style screen. It either loads an existing record
 * (itemId not -1) or starts from defaults taken from saved state and intent extras. The user picks
 * the mark value, subject, kind, subkind, date, weight, note and short name. Subject, kind and
 * subkind live in RowIdHolder objects that the inherited list dialogs write into, while
 * selectedIndex and lastSelection tell onItemSelected4 which list answered and whether to go on to
 * the next prompt. canSave prompts for a missing subject and then a missing kind. onFinishing
 * writes the mark through helper.saveMark only when subject, kind, a non-negative value and a
 * pupil are all known, then recomputes the cached statistics.
 */
package de.galralor.androclass_d.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.AddonDetector;
import unnamed.DbRecordLoader;
import unnamed.CacheUtil;
import unnamed.UiUtils;
import unnamed.AxisConfig;
import unnamed.Price;
import unnamed.NamedItem;
import unnamed.Track;
import unnamed.Transaction2;
import unnamed.Transaction;
import unnamed.RowIdHolder;
import unnamed.DateUtils2;
import unnamed.NamedItem;
import unnamed.Database;
import unnamed.MarkSchemes;
import unnamed.ImageUtils;
import unnamed.Task;
import unnamed.StorageUtil;
import unnamed.EvaluationHelper;
import unnamed.LessonUtils;
import unnamed.Assessment;
import unnamed.Reading;

public class ME extends DialogActivity {
    private String title;
    /**
     * -1 means no mark; onFinishing skips saving while it is negative. The value 999 is turned
     * into a mark of 0 with weight 0 on save.
     */
    private double markValue = -1;
    /**
     * Both stay -1 for a new mark and are passed back unchanged to helper.saveMark. For a loaded
     * record, the info row is filled only when averageValue is above -1.
     */
    private float averageValue = -1;
    private float totalValue = -1;
    private long baseId = -1;
    private String defaultDescription;
    private String defaultNote;
    private Date date;
    private String remark;
    /**
     * Set to -1 for a new mark and to the stored rank for an existing one; it is only passed
     * through to helper.saveMark.
     */
    private int rank;
    private String mrdText;
    private Date secondDate;
    private String shortName = "";
    private TextView infoValue;
    private LinearLayout infoLayout;
    private TextView detailView;
    /**
     * Rebuilt from scratch on every click of the subkind panel, so earlier entries never pile up.
     */
    List<NamedItem> subkindChoices = new ArrayList<NamedItem>();
    private TextView nameView;
    private TextView subjectView;
    private TextView subkindView;
    private TextView descriptionView;
    private TextView weightView;
    private TextView noteView;
    private TextView dateView;
    private TextView typeView;
    private TextView shortNameView;
    private TextView secondDateView;
    private TextView infoLabel;
    private TextView kindView;
    private TextView subjectHint;
    private TextView titleView;
    private Animation animStart;
    private Animation animMiddle;
    private Animation animEnd;
    /**
     * pupilId -1 means no pupil; onFinishing then refuses to save. kindId only seeds kindSelection
     * during onCreate.
     */
    private long pupilId = -1, kindId;
    private Transaction2 pupil;
    private long classId = -1;
    /**
     * Stays null when no class id was given; onActivityResult reads its mark system to turn a
     * picked index into a value.
     */
    private Track schoolClass = null;
    private long studentId = -1;
    private String dateText;
    List<NamedItem> subjects;
    /**
     * The list dialogs write the chosen id into these holders. "Nothing chosen" is -1 for subject
     * and kind, and 0 for subkind, which matches the key of the "none" entry in the subkind list.
     */
    private RowIdHolder subjectSelection = new RowIdHolder();
    private RowIdHolder kindSelection = new RowIdHolder(-1);
    private RowIdHolder subkindSelection = new RowIdHolder(0);

    /**
     * When not -1, onFinishing also calls LessonUtils.restoreInTimetable after saving.
     */
    private long typeId = -1;
    private long markSetId = -1;
    /**
     * Chooses the type label in loadFields: 0 and -1 share one text, 1 and 2 each have their own,
     * and any other value leaves typeView untouched.
     */
    private int kindType = 0;
    private boolean changed = false;

    /**
     * Returns null while dialogState is enabled. Id 14 is the value openMarkPicker passes to
     * showTextInput for free mark entry, and it builds an input seeded with the text of
     * dialogState's current view; other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        if (dialogState.isEnabled()) {
            dialog = null;
        } else {
            switch (id) {
                case 14:
                    final View inputView = UiUtils.inflate(ME.this, 2130903104);
                    final EditText input = (EditText) inputView.findViewById(2131558829);
                    input.setText(dialogState.getTextView().getText());
                    // Hands the new field to dialogState alongside the text view it edits.
                    dialogState.setEditText(input);
                    dialog = new AlertDialog.Builder(ME.this)
                            .setTitle(dialogState.getTitle()).setView(inputView)
                            .setPositiveButton(2131166271, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialogState.getTextView().setText(input.getText());
                                    // The typed text is copied to the view first, then parsed into
                                    // markValue. For example, "2.5" gives 2.5, while "2,5" or an
                                    // empty field gives -1, which onFinishing treats as no mark.
                                    if  (!input.getText().toString().equals("")) {

                                        try {
                                            markValue = Double.valueOf(input.getText().toString());
                                        } catch (NumberFormatException e) {
                                            markValue = -1;
                                        }

                                    } else {
                                        markValue = -1;
                                    }
                                }
                            })
                            .create();
                    break;
                default:
                    dialog = super.onCreateDialog(id);
                    break;
            }
        }
        return dialog;
    }

    /**
     * Each value is looked up in saved state first and in the intent extras second. The whole
     * setup sits inside a catch for NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            layoutId = 2130903150;
            setContentView(2130903186);
            setTitleResource(2131166203);
            secondaryView =  findViewById(2131558434);
            animStart = AnimationUtils.loadAnimation(ME.this, 2130968581);
            animStart.setFillAfter(true);
            animMiddle = AnimationUtils.loadAnimation(ME.this, 2130968583);
            animMiddle.setFillAfter(true);
            animEnd = AnimationUtils.loadAnimation(ME.this, 2130968591);
            animEnd.setFillAfter(true);
            weightView = (TextView) findViewById(2131559174);
            subjectHint = (TextView) findViewById(2131559255);
            // Extras are consulted only when the saved state gave -1 or was absent.
            pupilId = (savedInstanceState != null) ?
                    savedInstanceState.getLong("pupil_id") : -1;
            if (pupilId == -1 && extras.containsKey("pupil_id")) {
                pupilId = (extras != null) ? extras.getLong("pupil_id") : -1;
            }
            pupil = DbRecordLoader.findTaskById(helper, pupilId);
            // Unlike pupilId, the saved-state fallback here is 0, and extras are read only when
            // there is no saved state at all.
            studentId =  (savedInstanceState != null) ?
                    savedInstanceState.getLong("stId") : 0;
            if (savedInstanceState == null && extras.containsKey("stId")) {
                studentId = (extras != null) ? extras.getLong("stId") : -1;
            }
            NamedItem mm = new NamedItem();
            mm.setId(studentId);
            classId = (savedInstanceState != null) ?
                    savedInstanceState.getLong("class") : -1;
            if (classId == -1 && extras.containsKey("class")) {
                classId = (extras != null) ? extras.getLong("class")
                        : -1;
            }
            // Loaded even when classId is -1; a one-element list later preselects its only
            // subject.
            subjects = DbRecordLoader.loadAllWithHeader(helper, classId, -1, null);
            if (classId > -1) {
                schoolClass = DbRecordLoader.findItemById(this, helper, classId);
            }
            title = (savedInstanceState != null) ? savedInstanceState.getString(Database.pupilNameAlias) : null;
            if (title == null && extras.containsKey(Database.pupilNameAlias)) {
                title = (extras != null) ? extras.getString(Database.pupilNameAlias) : null;
            }
            // Extras override only when there is no saved state; otherwise the saved kind wins,
            // even if it is -1.
            kindId =  (savedInstanceState != null) ?
                    savedInstanceState.getLong("kind") : -1;
            if (savedInstanceState == null && extras.containsKey("kind")) {
                kindId = (extras != null) ? extras.getLong("kind") : -1;
            }
            kindSelection.setValue(kindId);
            // readLong takes the saved state, the extras and a default. The subkind defaults to 0
            // ("none") and typeId to -1 (no timetable update).
            subkindSelection.setValue(UiUtils.readLong(savedInstanceState, extras, "subkind", 0L));
            typeId = UiUtils.readLong(savedInstanceState, extras, "type", -1L);
            defaultDescription = (savedInstanceState != null) ? savedInstanceState.getString("description") : null;
            if (defaultDescription == null && extras.containsKey("description")) {
                defaultDescription = (extras != null) ? extras.getString("description") : null;
            }
            defaultNote = (savedInstanceState != null) ? savedInstanceState.getString("note") : null;
            if (defaultNote == null && extras.containsKey("note")) {
                defaultNote = (extras != null) ? extras.getString("note") : null;
            }
            // The saved-state key is "subject" but the extras key is "subject_id";
            // onSaveInstanceState writes "subject".
            subjectSelection.setValue((savedInstanceState != null) ? savedInstanceState.getLong("subject") : -1);
            if (savedInstanceState == null && extras.containsKey("subject_id")) {
                subjectSelection.setValue((extras != null) ? extras.getLong("subject_id") : -1);
            }
            titleView = (TextView) findViewById(2131559251);
            titleView.setText(title);
            // A text colour of -1 means none is set, so the layout default stays.
            if (pupil.getTextColor() != -1)
                titleView.setTextColor(pupil.getTextColor());
            ImageView image = (ImageView) findViewById(2131558647);
            if (image != null) {
                // The pupil picture is loaded only when its path is non-empty and the file exists.
                // Otherwise the image view is narrowed to 1 px wide and 30 dp high.
                if (!pupil.getImagePath().equals("") && ImageUtils.fileExists(pupil.getImagePath())) {
                    ImageUtils.loadIntoView(pupil.getImagePath(), image, 100);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                    layoutParams.width = 1;
                    image.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
            }
            View background = findViewById(2131559275);
            if (background != null) {
                // A background colour of -1 means none is set, and white is used instead.
                if (pupil.getBackgroundColor() != -1) {
                    background.setBackgroundColor(pupil.getBackgroundColor());
                } else {
                    background.setBackgroundColor(Color.WHITE);
                }
            }
            TextView tag = (TextView) findViewById(2131559278);
            if (tag != null) {
                // Tag and footnote rows are hidden when their text is empty, rather than showing a
                // blank line.
                if (pupil.getTagText().length() > 0) {
                    tag.setText(pupil.getTagText());
                } else {
                    tag.setVisibility(View.GONE);
                }
            }
            TextView footnote = (TextView) findViewById(2131559217);
            if (footnote != null) {
                if (pupil.getFootnoteText().length() > 0) {
                    footnote.setText(pupil.getFootnoteText());
                } else {
                    footnote.setVisibility(View.GONE);
                }
            }
            nameView =  (TextView) findViewById(2131559254);
            LinearLayout namePanel = (LinearLayout) findViewById(2131559253);
            // Tapping the mark row goes through openMarkPicker, which chooses between the picker
            // activity and free text entry.
            namePanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarkPicker();
                }
            });
            descriptionView = (TextView) findViewById(2131558918);
            LinearLayout descriptionPanel = (LinearLayout) findViewById(2131558917);
            descriptionPanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTextInputWithType(descriptionView, 160, 2131165573, 0, 2);
                }
            });
            subjectView = (TextView) findViewById(2131558927);
            // With exactly one subject for the class, it is preselected. This overrides any
            // subject from saved state or extras, and it means pickSubjectIfMissing never prompts.
            if (subjects != null && subjects.size() == 1 && subjects.get(0) != null) {
                subjectSelection.setValue(subjects.get(0).getId());
            }

            LinearLayout subjectPanel = (LinearLayout) findViewById(2131558926);
            subjectPanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new subject makes the old kind meaningless, because the kind list is built
                    // per subject. So the kind holder is replaced with a fresh -1 one and its text
                    // cleared. selectedIndex 2 marks the answer as a subject for onItemSelected4.
                    subjectHint.setVisibility(TextView.GONE);
                    kindSelection = new RowIdHolder(-1);
                    kindView.setText("");
                    selectedIndex = 2;
                    showListDialog(subjectView, 2131165518, 21, subjects,
                            subjectSelection, 2131166249);
                }
            });
            kindView = (TextView) findViewById(2131559257);
            LinearLayout kindPanel = (LinearLayout) findViewById(2131559256);
            kindPanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a kind resets the subkind to 0 ("none"), since subkinds depend on
                    // the kind. selectedIndex 1 routes the answer to the kind branch of
                    // onItemSelected4.
                    subkindView.setText("");
                    subkindSelection.setValue(0);
                    selectedIndex = 1;
                    showListDialog(kindView, 2131166212,
                            21, CacheUtil.buildItemList(subjectSelection.getValue()),
                            kindSelection, 2131166246);
                }
            });
            subkindView = (TextView) findViewById(2131559259);
            LinearLayout subkindPanel = (LinearLayout) findViewById(2131559258);
            subkindPanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subkindChoices.clear();
                    // Looks up the category for the current kind code and lists the entries
                    // visible for it under the current subject.
                    List<AxisConfig> visibleKinds = CacheUtil.itemsVisibleTo(CacheUtil.findCategoryByCode((int) kindSelection.getValue()).getId(), subjectSelection.getValue());
                    // The "none" entry with key 0 always comes first, so the user can clear the
                    // subkind.
                    AxisConfig noneItem = new AxisConfig();
                    noneItem.setKey(0);
                    noneItem.setName(UiUtils.getResourceText(ME.this, 2131166233).toString());
                    subkindChoices.add(noneItem);
                    // only entries with status 1 are offered
                    for (AxisConfig dv : visibleKinds) {
                        if (dv.getStatus() == 1) {
                            // Copies are built with key set to the entry's id, so the chosen key
                            // is the subkind id that loadSubkindName later looks up.
                            AxisConfig stat = new AxisConfig();
                            stat.setKey(dv.getId());
                            stat.setName(dv.getName());
                            subkindChoices.add(stat);
                        }
                    }
                    // Dialog id 8 is not handled by onItemSelected4, which acts only on 21; the
                    // result reaches subkindSelection through the holder alone.
                    showListDialog(subkindView, 2131166232, 8, subkindChoices,
                            subkindSelection, 2131166246);
                }
            });
            dateView = (TextView) findViewById(2131559171);
            LinearLayout datePanel = (LinearLayout) findViewById(2131559260);
            datePanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker starts at the current date. Its month is zero-based, as in
                    // Android's DatePicker, and is passed to DateUtils2.dateOf unchanged.
                    showDatePicker(date, 2131165348, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker picker, int year, int month, int day) {
                            Date di = DateUtils2.dateOf(year, month, day);
                            showDate(di);
                        }
                    }, 4);
                }
            });
            weightView = (TextView) findViewById(2131559174);
            LinearLayout weightPanel = (LinearLayout) findViewById(2131559261);
            weightPanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTextInput(weightView, 10, 2131166943, 7);
                }
            });
            noteView = (TextView) findViewById(2131559176);
            LinearLayout notePanel = (LinearLayout) findViewById(2131559262);
            notePanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTextInputWithType(noteView, 1000, 2131166270, 0, 4);
                }
            });
            typeView = (TextView) findViewById(2131559274);
            LinearLayout typePanel = (LinearLayout) findViewById(2131559273);
            shortNameView = (TextView) findViewById(2131559264);
            LinearLayout shortPanel = (LinearLayout) findViewById(2131559263);
            shortPanel.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTextInputWithType(shortNameView, 1, 2131166693, 0, 1);
                }
            });
            secondDateView = (TextView) findViewById(2131559265);
            infoLabel = (TextView) findViewById(2131559268);
            infoLayout = (LinearLayout) findViewById(2131559266);
            infoValue = (TextView) findViewById(2131559270);
            detailView = (TextView) findViewById(2131559272);

            // Uses the same test as openMarkPicker. When the mark picker will be used, the class's
            // mark scheme is prepared first, before MarkSchemes.markLabels is read.
            if (!EvaluationHelper.isMarkerSatisfied(false, kindSelection, subkindSelection, subjectSelection)) {
                MarkSchemes.getMarksForCourse(helper, classId);
            }
            // Runs after every view is looked up, because it writes into all of them.
            loadFields();
            nameView.setFocusableInTouchMode(true);
            nameView.requestFocus();
            updateSubjectHint();
        } catch (NullPointerException e) {
            String stack = Log.getStackTraceString(e);
            String stamp = new Date().toGMTString() + ", ME";
            StorageUtil.logPlain(stamp);
            StorageUtil.logPlain("ME, " + stack);
            onBeforeBack();
        }
    }

    /**
     * The hint is visible only while no subject is chosen.
     */
    private void updateSubjectHint() {
        if (subjectSelection.getValue() != -1) {
            subjectHint.setVisibility(TextView.GONE);
        } else {
            subjectHint.setVisibility(TextView.VISIBLE);
        }
    }

    // Opens the mark picker, or a free text input when the selections call for it.
    private void openMarkPicker() {
        // insertRequest 0 means a picker result is still pending, so a second tap or
        // onAttachedToWindow does not open another picker.
        if (insertRequest == 0) {
            return;
        }

        getSharedPrefs();
        if (!EvaluationHelper.isMarkerSatisfied(false, kindSelection, subkindSelection, subjectSelection)) {
            // Set before starting the picker; onActivityResult switches on this field rather than
            // on requestCode, and resets it to -1 afterwards.
            insertRequest = 0;
            Intent input = new Intent(this, InputDialogActivity.class);
            int markColumnCount = EvaluationHelper.getMarkColumnCount(this, prefs);
            EvaluationHelper.putItemExtras(pupil, input, classId);
            input.putExtra("CF", "ME");
            input.putExtra("paraArray", MarkSchemes.markLabels);
            input.putExtra("layoutColumnCount", markColumnCount);
            // With at most one label there is nothing meaningful to pick, so an extra message is
            // passed to the picker.
            if (MarkSchemes.markLabels == null || MarkSchemes.markLabels.length <= 1) {
                input.putExtra("msg", getText(2131166252));
            }
            this.startActivityForResult(input, 0);
        } else {
            showTextInput(nameView, 6, 2131166198, 14);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The password prompt covers the title bar and the secondary view.
        ArrayList<View> registeredViews = new ArrayList<View>(Arrays.asList(titleBar, secondaryView));
        showPasswordPrompt(returnedFromActivity, registeredViews);
    }

    /**
     * For an existing mark, every field is filled from the stored record. For a new one, it uses
     * today's date, the default description and note, an empty remark and rank -1. The kind,
     * subkind and type labels are refreshed in both cases.
     */
    private void loadFields() {
        if (itemId != -1) {
            Cursor cursor = helper.queryMarkById(itemId);
            Assessment datarecord = DbRecordLoader.readEvent(cursor);
            if (cursor.getCount() > 0) {
                nameView.setText(datarecord.getName());
                markValue = datarecord.getMarkValue();
                descriptionView.setText(datarecord.getDescription());
                noteView.setText(datarecord.getNote());
                dateText = DbRecordLoader.getStringByName(cursor, "date");
                showDate(datarecord.getDate());
                // A stored weight of -1 shows as an empty field, for example weight 2.0 shows
                // "2.0". onFinishing turns an empty field back into -1.
                String weightValue = datarecord.getWeight() > -1 ? "" + datarecord.getWeight() : "";
                weightView.setText(weightValue);
                subjectSelection.setValue(datarecord.getSubjectId());
                // Looks the name up in the class subject list loaded in onCreate.
                subjectView.setText(DbRecordLoader.findById(subjects, subjectSelection.getValue()).getName());
                kindSelection.setValue(datarecord.getKindId());
                subkindSelection.setValue(datarecord.getSubkindId());
                pupilId = datarecord.getPupilId();
                markSetId = datarecord.getMarkSetId();
                kindType = datarecord.getKindType();
                shortName = datarecord.getShortName();
                shortNameView.setText(shortName);
                mrdText = DbRecordLoader.getStringByName(cursor, "m_mrd");
                showSecondDate(datarecord.getSecondDate());
                // The detail label defaults to a resource text. It is replaced by the linked
                // lesson's name, or its alternate name when that name is empty.
                String  detailLabel = UiUtils.getResourceText(ME.this,
                        2131166261).toString();
                String lessonText = "";
                if (markSetId != -1) {
                    Task msrd = DbRecordLoader.findLessonById(helper, markSetId);
                    if (msrd != null) {
                        if (msrd.getName().length() > 0) detailLabel = msrd.getName();
                        else detailLabel = msrd.getAlternateName();

                        // An annotation containing "+" is appended in parentheses to the info
                        // value, for example total 12.0 with "+2" shows "12.0 (+2)".
                        if (msrd.getAnnotation().contains("+")) {
                            lessonText = " (" + msrd.getAnnotation() + ")";
                        }
                    }
                }
                baseId = datarecord.getBaseId();
                averageValue = (float) datarecord.getAverage();
                totalValue = (float) datarecord.getTotal();
                remark = datarecord.getRemark();
                rank = datarecord.getRank();
                // The info row is filled only for records with an average and when the addon is
                // detected; without the addon the whole row is hidden below.
                if (averageValue > -1 && AddonDetector.hasEp2Installed) {
                    infoLabel.setText(datarecord.getLabel());
                    infoValue.setText(totalValue + lessonText);
                }
                detailView.setText(detailLabel);
            }
            // Closed only in this branch, since the cursor exists only for an existing mark.
            cursor.close();
        } else {
            loadSubjectName();
            showDate(new Date());
            descriptionView.setText(defaultDescription);
            noteView.setText(defaultNote);
            remark = "";
            rank = -1;
        }
        if (!AddonDetector.hasEp2Installed) {
            infoLayout.setVisibility(View.GONE);
        }
        loadKindName();
        loadSubkindName();
        if (kindType == 0 || kindType == -1) {
            typeView.setText(UiUtils.getResourceText(ME.this, 2131166227).toString());
        }
        if (kindType == 1) {
            typeView.setText(UiUtils.getResourceText(ME.this, 2131166228).toString());
        }
        if (kindType == 2) {
            typeView.setText(UiUtils.getResourceText(ME.this, 2131166229).toString());
        }
    }

    /**
     * Leaves the text unchanged when no subject is chosen or no grade row matches.
     */
    private void loadSubjectName() {
        if (subjectSelection.getValue() != -1) {
            Price grade = DbRecordLoader.findGradeById(helper, subjectSelection.getValue());
            if (grade != null) {
                subjectView.setText(grade.getName());
            }
        }
    }

    /**
     * Kind -1 leaves the current text as it is, so callers clear it themselves when needed.
     */
    private void loadKindName() {
        AxisConfig kind;
        if (kindSelection.getValue() != -1) {
            kind = CacheUtil.findCategoryByCode((int) kindSelection.getValue());
            kindView.setText(kind.getName());
        }
    }

    /**
     * Subkind 0 is "none", and only positive ids are looked up.
     */
    private void loadSubkindName() {
        if (subkindSelection.getValue() > 0) {
            AxisConfig kind = CacheUtil.findItemById(subkindSelection.getValue());
            if (kind != null) {
                subkindView.setText(kind.getName());
            }
        }
    }

    /**
     * Keys read back in onCreate (pupil_id, class, subject, kind, subkind, description, note) and
     * in onRestoreInstanceState (name, mark_value, m_si, date, weight) are written here. Other
     * fields are rebuilt by loadFields from the stored record.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("pupil_id", pupilId);
        bundle.putString(Database.pupilNameAlias, title);
        bundle.putLong("class", classId);
        bundle.putLong("subject", subjectSelection.getValue());
        bundle.putLong("kind", kindSelection.getValue());
        bundle.putLong("subkind", subkindSelection.getValue());
        bundle.putString("name", nameView.getText().toString());
        bundle.putDouble("mark_value", markValue);
        bundle.putString("note", noteView.getText().toString());
        bundle.putString("description", descriptionView.getText().toString());
        bundle.putLong("m_si", markSetId);
        // The date travels as text, written with formatDateTime and read back with parseDateTime.
        dateText = DateUtils2.formatDateTime(date);
        bundle.putString("date", dateText);
        bundle.putString("weight", weightView.getText().toString());
    }

    /**
     * Android calls this after onCreate, so these values replace what loadFields set. The subject,
     * kind and subkind names are then looked up again from the restored ids.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String nameId = (savedInstanceState != null) ?
                savedInstanceState.getString("name") : "";
        nameView.setText(nameId);
        markValue = (savedInstanceState != null) ?
                savedInstanceState.getDouble("mark_value") : -1;
        subjectSelection.setValue((savedInstanceState != null) ? savedInstanceState.getLong("subject") : -1);
        kindSelection.setValue((savedInstanceState != null) ? savedInstanceState.getLong("kind") : -1);
        subkindSelection.setValue((savedInstanceState != null) ? savedInstanceState.getLong("subkind") : 0);
        loadSubjectName();
        loadKindName();
        loadSubkindName();
        markSetId = (savedInstanceState != null) ?
                savedInstanceState.getLong("m_si") : -1;
        String note = (savedInstanceState != null) ?
                savedInstanceState.getString("note") : "";
        noteView.setText(note);
        String description = (savedInstanceState != null) ?
                savedInstanceState.getString("description") : "";
        descriptionView.setText(description);
        dateText = (savedInstanceState != null) ?
                savedInstanceState.getString("date") : "";
        showDate(DateUtils2.parseDateTime(dateText));

        String weight = (savedInstanceState != null) ?
                savedInstanceState.getString("weight") : "";
        weightView.setText(weight);
    }

    /**
     * The date is stored even when formatting gives null; only the displayed text is skipped then.
     */
    private void showDate(Date date) {
        this.date = date;
        String dateToShow = DateUtils2.formatPreferredDateShort(this.date);
        if (dateToShow != null)
            dateView.setText(dateToShow);
    }

    private void showSecondDate(Date date) {
        this.secondDate = date;
        String dateToShow = DateUtils2.formatPreferredDateShort(this.secondDate);
        if (dateToShow != null)
            secondDateView.setText(dateToShow);
    }

    /**
     * Only dialog id 21 is handled here. selectedIndex tells which list answered: 1 means a kind
     * (AxisConfig, stored by key) and 2 means a subject (Price, stored by id).
     */
    @Override
    protected void onItemSelected4(int id, Object item) {
        if (id == 21 && item != null) {
            if (selectedIndex == 1) {
                AxisConfig kind = (AxisConfig) item;
                if (kind != null && kindView != null) {
                    kindSelection.setValue(kind.getKey());
                    kindView.setText(kind.getName());
                }
            }
            if (selectedIndex == 2) {
                Price subject = (Price) item;
                if (subject != null && subjectView != null) {
                    subjectSelection.setValue(subject.getId());
                    loadSubjectName();
                }
            }
        }
        // lastSelection 1 is set by canSave. After the subject is chosen during a save, the kind
        // prompt follows at once if the kind is still missing; otherwise the routing index is
        // cleared.
        if (lastSelection == 1) {
            pickKindIfMissing();
        } else {
            selectedIndex = -1;
        }
        lastSelection = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 4 is the delete entry handled in onMenuItemSelected.
        menu.add(Menu.NONE, 4, Menu.NONE, 2131166200).setIcon(2130837634);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Menu actions run only when access is allowed; otherwise the base class handles the item.
        if (isAccessAllowed()) {
            switch (item.getItemId()) {
                case 4:
                    // A mark never stored has nothing to delete, so the screen just closes.
                    if (itemId == -1) {
                        ME.this.finish();
                    } else {
                        UiUtils.showConfirmDialog(this, 2131166200,
                                2131166201, null, null, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // After the row is deleted, a Reading snapshot of the
                                        // current fields is logged and the statistics are
                                        // refreshed before closing.
                                        helper.deleteMark(itemId);
                                        final Reading fu = new Reading();
                                        fu.setId(itemId);
                                        fu.setKindId((int) kindSelection.getValue());
                                        fu.setSubkindId(subkindSelection.getValue());
                                        fu.setName(nameView.getText().toString());
                                        fu.setDescription(descriptionView.getText().toString());
                                        fu.setDate(date);
                                        fu.setSubjectId(Long.valueOf(subjectSelection.getValue()));
                                        fu.setMarkSetId(markSetId);
                                        fu.setPupilId(Long.valueOf(pupilId));
                                        StorageUtil.logTrackInfo("ME Mark ", fu);
                                        saveMark();
                                        ME.this.finish();
                                    }
                                }, null);
                    }
                    return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only while a picker launched by openMarkPicker is pending. The reset to -1 at the
        // end allows the picker to open again.
        switch (insertRequest) {
            case 0:
                boolean useInput;
                int subjIndex;
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("resultText")) {
                        subjIndex = (int) extras.getLong("resultIndex");
                        useInput = extras.getBoolean("uif");
                        // -999 clears the mark, -998 and -997 leave it unchanged
                        if (subjIndex != -999) {
                            if (subjIndex != -998) {
                                extras.getString("kif1");
                                if (useInput) {
                                    if (subjIndex != -997) {
                                        // The check uses the previous markValue: when it was 0 and
                                        // the weight field parses to 0, the weight becomes 1
                                        // before the new mark is set.
                                        if (markValue == 0 && UiUtils.parseFloat(weightView) == 0) {
                                            weightView.setText("1");
                                        }
                                        String name = extras.getString("resultText");
                                        nameView.setText(name);
                                        // With "uif" true, the picked index is turned into a value
                                        // through the class's mark system. With it false, the
                                        // "kif2" text is shown and parsed as a number.
                                        markValue = MarkSchemes.getMark(helper, subjIndex, schoolClass.getMarkSystem()).getValue();
                                    }
                                } else {
                                    if (subjIndex != -997) {
                                        if (markValue == 0 && UiUtils.parseFloat(weightView) == 0) {
                                            weightView.setText("1");
                                        }
                                        String name = extras.getString("kif2");
                                        nameView.setText(name);
                                        markValue = UiUtils.parseDouble(nameView);
                                    }
                                }
                            }
                        } else {
                            nameView.setText("");
                            markValue = -1;
                        }
                        // Once a mark is chosen, a missing kind is asked for straight away.
                        pickKindIfMissing();
                    }
                }
                break;
            default:
                break;
        }
        insertRequest = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        // A new mark with an empty name opens the mark picker as soon as the screen is attached.
        if (itemId == -1) {
            if (nameView.getText().equals("")) {
                openMarkPicker();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change puts the screen back in portrait.
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true only when it opened the kind list, which happens when no kind is set and the
     * session was not restored; the subkind is reset first.
     */
    private boolean pickKindIfMissing() {
        boolean show = false;
        if (kindSelection.getValue() == -1 && !sessionRestored) {
            subkindView.setText("");
            subkindSelection.setValue(0);
            selectedIndex = 1;
            showListDialog(kindView, 2131166212,
                    21, CacheUtil.buildItemList(subjectSelection.getValue()),
                    kindSelection, 2131166246);
            show = true;
        }
        return show;
    }

    private boolean pickSubjectIfMissing() {
        boolean show = false;
        // Prompts only when there is more than one subject to choose from. Otherwise lastSelection
        // is cleared so onItemSelected4 will not chain to the kind prompt.
        if (subjectSelection.getValue() == -1 && !sessionRestored && subjects.size()>1) {
            selectedIndex = 2;
            showListDialog(subjectView, 2131165518, 8, subjects,
                    subjectSelection, 2131166249);
            show = true;
        } else {
            lastSelection = -1;
        }
        return show;
    }

    /**
     * Allows saving only when neither prompt opens. Short-circuiting means the kind is checked
     * only once a subject exists, and the kind prompt then follows through onItemSelected4.
     */
    @Override
    public boolean canSave() {
        lastSelection = 1;
        return !pickSubjectIfMissing() && !pickKindIfMissing();
    }

    // Stores the mark once subject, kind, value and pupil are known.
    @Override
    public void onFinishing() {
        super.onFinishing();
        // Each early return leaves the database untouched: a picker still pending, no subject, no
        // kind, no valid mark, or no pupil.
        if (insertRequest == 0)
            return;
        if (subjectSelection.getValue() == -1)
            return;
        if (kindSelection.getValue() == -1) {
            return;
        }
        if (markValue < 0)
            return;
        if (pupilId == -1)
            return;
        String noteValue = noteView.getText().toString();
        String descriptionValue = descriptionView.getText().toString();
        // An itemId of -999 skips the write entirely.
        if (itemId != -999) {
            float weight;
            // 999 stands for a mark without weight
            if (markValue == 999) {
                // Both weight and value are stored as 0 for this case.
                weight = 0;
                markValue = 0;
            } else {

                // An empty field is a mark without a given weight (-1), as it is shown on loading.
                weight = UiUtils.parseFloatOr(weightView, -1.0f);
            }
            Transaction ce = new Transaction();
            ce.setName(nameView.getText().toString());
            ce.setValue(markValue);
            // The second date is kept only while the short name is unchanged; a changed short name
            // stores the current time instead.
            helper.saveMark(itemId, ce, (int) kindSelection.getValue(), subkindSelection.getValue(), descriptionValue, noteValue, date, weight, Long.valueOf(subjectSelection.getValue()), 0.0F, kindType, Long.valueOf(pupilId), markSetId, shortNameView.getText().toString(), shortName != null && shortName.equals(shortNameView.getText().toString()) ? secondDate : new Date(), baseId, averageValue, totalValue, remark, rank);
            saveMark();
            // A typeId passed in the extras also puts the lesson back into the timetable for this
            // pupil and subject.
            if (typeId != -1) {
                LessonUtils.restoreInTimetable(this, helper, pupilId, typeId, subjectSelection.getValue());
            }
        }
    }


    /**
     * Writes no mark itself. It recomputes the statistics for this pupil and subject, limited to
     * the selected term's range when a term is set and unbounded otherwise, then reloads the
     * class's entries.
     */
    private void saveMark() {
        if (Main.selectedTerm != null) {
            CacheUtil.refreshStatistics(helper, pupilId, subjectSelection.getValue(), -1, Main.selectedTerm.getRangeStart(), Main.selectedTerm.getRangeEnd());
        } else {
           CacheUtil.refreshStatistics(helper, pupilId, subjectSelection.getValue(), -1, null, null);
        }
        CacheUtil.loadEntries(helper, Long.valueOf(classId));
    }

}
