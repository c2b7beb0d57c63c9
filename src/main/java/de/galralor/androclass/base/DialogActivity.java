/*
 * Provides a base activity for edit screens that shows its input dialogs through the managed
 * showDialog/onCreateDialog mechanism and handles save, discard and back navigation. Each show
 * method writes its arguments into the shared dialogState, removes any cached dialog with that id
 * and calls showDialog. onCreateDialog then builds the dialog for that id from dialogState, and
 * onPrepareDialog refreshes the date, title, length limit and line count each time the dialog is
 * shown. Confirming a dialog sets dataChanged, writes the value back to the bound TextView or
 * RowIdHolder and calls the onDialogResult or onItemSelected4 hook. Saving checks canSave and
 * canLeave before finishOnce and finish, and cancelling asks first only when dataChanged is set.
 */
package de.galralor.androclass.base;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galralor.androclass_d.R;
import de.galralor.androclass_d.main.Main;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.CheckableItemList;
import unnamed.CacheUtil;
import unnamed.DateUtils2;
import unnamed.Database;
import unnamed.NamedItem;
import unnamed.PickerSettings;
import unnamed.PreferenceSettings;
import unnamed.RowIdHolder;
import unnamed.UiUtils;

/**
 * Subclasses customise behaviour by overriding canSave, canLeave, onDialogResult, onItemSelected4,
 * onFinishing and onDiscard, which are all no-ops or return true here.
 */
public class DialogActivity extends PasswordLockActivity {

    /**
     * Launching intent and its extras, read once in onCreate; extras is null when the activity was
     * started without any.
     */
    public Intent intent;
    public Bundle extras;
    /**
     * Opened in onCreate and closed in onDestroy, so it is usable only between those two
     * callbacks.
     */
    public Database helper;
    /**
     * Shared scratch state between the show methods and onCreateDialog/onPrepareDialog; its
     * setters hold values under unrelated names, e.g. setMonth stores the title resource id and
     * setYear the maximum text length.
     */
    public PickerSettings dialogState = new PickerSettings();
    public TextView messageView;
    /**
     * Closing guard: finishOnce sets it to 1 and resetClosingGuard returns it to 0 after 300 ms.
     */
    protected int state = 0;
    public int selectedIndex = -1;
    public int lastSelection = -1;
    /**
     * Row id of the edited record, taken from saved state or the "_id" extra; discardAndExit sets
     * it to -999.
     */
    public long itemId = -1;
    public long savedItemId = -1;
    /**
     * Set when the date picker is built and when another dialog confirms or toggles a value;
     * updateTitleBarVisibility uses it to decide whether to ask before discarding, and it survives
     * recreation under "EA_DC".
     */
    public boolean dataChanged = false;
    /**
     * Set to false by clearAllowBackDelayed once its delay has passed.
     */
    public boolean allowBackPress = true;
    /**
     * Set to false by clearOneShotDelayed once its delay has passed.
     */
    public boolean allowResult = false;

    /**
     * Static, so one list is shared by every instance; callers fill it before
     * showMultiChoiceDialog, and dialog 15 reads and updates its checked states.
     */
    public static CheckableItemList multiChoice;
    /**
     * Loaded from R.anim.alpha_in in onCreate.
     */
    protected Animation animation;

    /**
     * Builds a new dialog for the id from dialogState; the framework caches it until removeDialog,
     * which is why the show methods remove the id first to force a rebuild with current values.
     * Ids: 4 date picker, 0 text input, 7 multi-line text, 15 multiple choice, 10 info, 8 and 21
     * lists, 22 text with the online layout; other ids yield null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The show methods clear this flag before showDialog; while it is set no dialog is built.
        if (dialogState.isEnabled()) {
            return dialog;
        }
        switch (id) {
            case 4:
                // Marks the data as changed as soon as the picker is built, before the user picks
                // anything.
                dataChanged = true;

                // Normalises the stored year: 0 or less becomes 2011, 1..19 gets 2000 added (5 ->
                // 2005), and 20..99 gets 1900 added (95 -> 1995); four-digit values pass
                // unchanged.
                if (dialogState.getSelection() <= 0) {
                    dialogState.setSelection(2011);
                }
                if (dialogState.getSelection() > 0 && dialogState.getSelection() < 20) {
                    dialogState.setSelection(dialogState.getSelection() + 2000);
                }
                if (dialogState.getSelection() >= 20 && dialogState.getSelection() < 100) {
                    dialogState.setSelection(dialogState.getSelection() + 1900);
                }
                // Offset and flags are passed below as the month and day arguments; anything
                // outside 1..12 or 1..31 falls back to 1. onPrepareDialog overwrites the date from
                // dialogState.getDate each time the dialog is shown.
                if (dialogState.getOffset() <= 0 || dialogState.getOffset() > 12) {
                    dialogState.setOffset(1);
                }
                if (dialogState.getFlags() <= 0 || dialogState.getFlags() > 31) {
                    dialogState.setFlags(1);
                }
                DatePickerDialog pickerDialog = new DatePickerDialog(this,
                        dialogState.getDateSetListener(), dialogState.getSelection(),
                        dialogState.getOffset(), dialogState.getFlags());
                dialog = pickerDialog;
                // Custom title view: full width, 24sp, centred.
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(titleParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                textView.setGravity(Gravity.CENTER);
                // Below API 24, and for any variant other than the default one, the calendar
                // starts its weeks on Monday.
                if (android.os.Build.VERSION.SDK_INT < 24 && Main.variant != Main.defaultVariant) {
                    pickerDialog.getDatePicker().getCalendarView().setFirstDayOfWeek(Calendar.MONDAY);
                }

                // getMonth holds the title string resource id; 0 means the title view stays empty.
                if (dialogState.getMonth() != 0) {
                    textView.setText(dialogState.getMonth());
                }
                pickerDialog.setCustomTitle(textView);
                break;
            case 0:
                View content0 = UiUtils.inflateLayout(this, R.layout.alert_dialog_edittext);
                EditText textField0 = (EditText) content0.findViewById(R.id.alert_dialog_edittext);
                // -1, the value showTextInput passes on through showTextInputWithType, keeps the
                // layout's own input type.
                if (dialogState.getSelectedPosition() != -1) {
                    textField0.setInputType(dialogState.getSelectedPosition());
                }
                // Stores the field in dialogState so that onPrepareDialog can apply the length
                // filter, line count and current text to it; without a bound TextView none of that
                // happens.
                if (dialogState.getTextView() != null) {
                    textField0.setText(dialogState.getTextView().getText());
                    dialogState.setEditText(textField0);
                }
                AlertDialog editTextDialog = new AlertDialog.Builder(this)
                        .setView(content0)
                        .setPositiveButton(R.string.str_ok,
                                new DialogInterface.OnClickListener() {
                                    // Copies the typed text back to the TextView held in
                                    // dialogState at click time, then calls the onDialogResult
                                    // hook with this id.
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dataChanged = true;
                                        String val0 = textField0.getText()
                                                .toString();
                                        dialogState.getTextView()
                                                .setText(val0);
                                        DialogActivity.this.onDialogResult(0);
                                    }
                                }).create();
                if (dialogState.getMonth() != 0) {
                    editTextDialog.setTitle(dialogState.getMonth());
                }
                showKeyboardOnFocusDialog(textField0, editTextDialog);
                dialog = editTextDialog;
                break;
            case 7:
                View content1 = UiUtils.inflateLayout(this, R.layout.alert_dialog_edittext_multi);
                EditText textField1 = (EditText) content1.findViewById(R.id.alert_dialog_edittext_multi);
                // The title is "title - label" when a non-empty label is set, e.g. title text
                // "Note" and label "Maths" give "Note - Maths"; it is computed only with a bound
                // TextView and applied only when getMonth is non-zero.
                String title1 = "";
                if (dialogState.getTextView() != null) {
                    if (dialogState.getLabel() != null && !dialogState.getLabel().equals("")) {
                        title1 = getText(dialogState.getMonth()) + " - "
                                + dialogState.getLabel();
                    } else {
                        title1 = getText(dialogState.getMonth()).toString();
                    }

                    dialogState.setEditText(textField1);
                }

                AlertDialog multiTextDialog = new AlertDialog.Builder(this)
                        .setView(content1)
                        .setPositiveButton(R.string.str_ok,
                                new DialogInterface.OnClickListener() {
                                    // Same write-back as dialog 0, but it reports id 7.
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dataChanged = true;
                                        dialogState.getTextView().setText(
                                                textField1.getText());
                                        DialogActivity.this
                                                .onDialogResult(7);
                                    }
                                }).create();
                showKeyboardOnFocusDialog(textField1, multiTextDialog);
                if (dialogState.getMonth() != 0) {
                    multiTextDialog.setTitle(title1);

                }
                dialog = multiTextDialog;
                break;
            case 15:
                // With no list, or an empty one, control falls through to the plain alert below.
                if (multiChoice != null && multiChoice.names.size() > 0) {
                    AlertDialog multiChoiceDialog = new AlertDialog.Builder(this)
                            .setIcon(R.drawable.icon_key)
                            .setMultiChoiceItems(multiChoice.getNamesArray(), multiChoice.getCheckedStates(),
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        // Each toggle reaches multiChoice immediately; Cancel only
                                        // removes the dialog and does not revert these calls.
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which, boolean isChecked) {
                                            dataChanged = true;
                                            multiChoice.setCheckedAt(which, isChecked);
                                        }
                                    })
                            .setPositiveButton(R.string.str_ok,
                                    new DialogInterface.OnClickListener() {
                                        // Removing dialog 15 matters because showMultiChoiceDialog
                                        // does not remove it; the next call then builds a fresh
                                        // dialog from the current checked states.
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dataChanged = true;
                                            DialogActivity.this.removeDialog(15);
                                            DialogActivity.this
                                                    .onDialogResult(15);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            DialogActivity.this.removeDialog(15);
                                        }
                                    }).create();
                    if (dialogState.getMonth() != 0) {
                        multiChoiceDialog.setTitle(dialogState.getMonth());
                    }
                    dialog = multiChoiceDialog;
                    break;
                }
                // Empty-list alert titled by getMinValue, the emptyTitle resource stored by
                // prepareAndShow; OK clears the bound TextView.
                AlertDialog emptyChoiceDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon_alert)
                        .setPositiveButton(R.string.str_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dataChanged = true;
                                        dialogState.getTextView().setText("");
                                    }
                                }).create();
                if (dialogState.getMinValue() != 0) {
                    emptyChoiceDialog.setTitle(dialogState.getMinValue());
                }
                dialog = emptyChoiceDialog;
                break;
            case 10:
                View content3 = UiUtils.inflateLayout(this, R.layout.info_field);
                TextView textField3 = (TextView) content3.findViewById(R.id.info_field_et);
                // getMaxValue is the message resource id from showInfoDialog; when it is 0, the
                // plain text from getTitle is shown instead.
                if (dialogState.getMaxValue() != 0) {
                    textField3.setText(dialogState.getMaxValue());
                } else {
                    textField3.setText(dialogState.getTitle());
                }

                AlertDialog infoDialog = new AlertDialog.Builder(this).setView(content3)
                        .setIcon(R.drawable.icon_alert)
                        .setPositiveButton(R.string.str_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // showInfoDialog also removes dialog 10 before showing
                                        // it. Removing it here lets the next call build a fresh
                                        // one with the new text.
                                        DialogActivity.this
                                                .removeDialog(10);
                                    }
                                }).create();
                if (dialogState.getMonth() != 0) {
                    infoDialog.setTitle(dialogState.getMonth());
                }
                dialog = infoDialog;
                break;
            case 8:
                // Counts as empty only when neither items nor options have entries; then just an
                // alert titled by the empty-title resource is shown.
                if ((dialogState.getItems() == null || dialogState.getItems().size() <= 0) &&
                        (dialogState.getOptions() == null || dialogState.getOptions().length <= 0)) {

                    AlertDialog emptyListDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon_alert)
                            .setPositiveButton(R.string.str_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dataChanged = true;
                                            dialogState.getTextView()
                                                    .setText("");
                                        }
                                    }).create();
                    if (dialogState.getMinValue() != 0) {
                        emptyListDialog.setTitle(dialogState.getMinValue());
                    }
                    dialog = emptyListDialog;
                } else {
                    // Rows come from dialogState.getValues(), and the click handler indexes items
                    // or options by the same position.
                    AlertDialog listDialog = new AlertDialog.Builder(this).setItems(dialogState.getValues(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dataChanged = true;

                                    // Items win over options when both are non-empty: an item
                                    // writes its own id to the RowIdHolder and goes to
                                    // onItemSelected4, while an option writes its index (the third
                                    // option gives row id 2) and triggers onDialogResult(8).
                                    if (dialogState.getItems() != null && dialogState.getItems().size() > 0) {
                                        dialogState.getRowRef().setRowId(dialogState.getItems().get(whichButton).getId());
                                        dialogState.getTextView().setText(dialogState.getItems().get(whichButton).getText());
                                        DialogActivity.this.onItemSelected4(8, dialogState.getItems().get(whichButton));
                                    } else if (dialogState.getOptions() != null && dialogState.getOptions().length > 0) {
                                        dialogState.getRowRef().setRowId(whichButton);
                                        dialogState.getTextView().setText(dialogState.getOptions()[whichButton]);
                                        DialogActivity.this.onDialogResult(8);
                                    }

                                    // Removed after each pick so the next showListDialog or
                                    // showArrayDialog builds from new data.
                                    DialogActivity.this.removeDialog(8);
                                }
                            }).create();
                    if (dialogState.getMonth() != 0) {
                        listDialog.setTitle(dialogState.getMonth());
                    }
                    dialog = listDialog;
                }
                break;
            case 21:
                // Same emptiness check as dialog 8.
                if ((dialogState.getItems() == null || dialogState.getItems().size() <= 0) &&
                        (dialogState.getOptions() == null || dialogState.getOptions().length <= 0)) {
                    AlertDialog emptyListDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon_alert)
                            .setPositiveButton(R.string.str_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dataChanged = true;
                                            dialogState.getTextView()
                                                    .setText("");
                                        }
                                    }).create();
                    if (dialogState.getMinValue() != 0) {
                        emptyListDialog.setTitle(dialogState.getMinValue());
                    }
                    dialog = emptyListDialog;
                } else {
                    AlertDialog listDialog = new AlertDialog.Builder(this).setItems(dialogState.getValues(),
                            new DialogInterface.OnClickListener() {
                                // Unlike dialog 8, a pick changes neither the TextView nor the
                                // RowIdHolder; only an item pick is reported through
                                // onItemSelected4, and a pick from options just closes the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dataChanged = true;

                                    if (dialogState.getItems() != null && dialogState.getItems().size() > 0) {
                                        DialogActivity.this.onItemSelected4(21, dialogState.getItems().get(whichButton));
                                    }

                                    DialogActivity.this.removeDialog(21);
                                }
                            }).create();
                    if (dialogState.getMonth() != 0) {
                        listDialog.setTitle(dialogState.getMonth());
                    }
                    dialog = listDialog;
                }
                break;
            case 22:
                // Like dialog 0, but with the online layout, no input type and no length filter,
                // since onPrepareDialog handles only ids 0 and 7.
                View content5 = UiUtils.inflateLayout(this, R.layout.alert_dialog_edittext_online);
                EditText textField5 = (EditText) content5.findViewById(R.id.alert_dialog_edittext_online);
                if (dialogState.getTextView() != null) {
                    textField5.setText(dialogState.getTextView().getText());
                    dialogState.setEditText(textField5);
                }

                AlertDialog onlineTextDialog = new AlertDialog.Builder(this)
                        .setView(content5)
                        .setPositiveButton(R.string.str_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dataChanged = true;
                                        dialogState.getTextView().setText(
                                                textField5.getText());
                                        DialogActivity.this
                                                .onDialogResult(22);

                                    }

                                }).create();
                showKeyboardOnFocusDialog(textField5, onlineTextDialog);
                if (dialogState.getMonth() != 0) {
                    onlineTextDialog.setTitle(dialogState.getMonth());
                }
                dialog = onlineTextDialog;
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * Runs before every display, including reuse of a cached dialog, so values changed since
     * onCreateDialog reach the dialog here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (dialogState != null) {
            // Shows dialogState.getDate, or today when it is null.
            if (id == 4) {
                DatePickerDialog dateDialog = (DatePickerDialog) dialog;
                Calendar c = Calendar.getInstance();
                Date date = dialogState.getDate();
                if (date == null)
                    date = new Date();
                c.setTime(date);
                dateDialog.updateDate(c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            }
            // getYear is the maximum length that showTextInputFull received as maxNumber.
            if (id == 0 || id == 7) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(dialogState.getYear());
                if (dialogState.getEditText() != null) {
                    dialogState.getEditText().setFilters(filters);
                }
                String title = "";
                if (dialogState.getLabel() != null
                        && !dialogState.getLabel().equals("")) {
                    title = getText(dialogState.getMonth()) + " - "
                            + dialogState.getLabel();
                } else {
                    title = getText(dialogState.getMonth()).toString();
                }
                dialog.setTitle(title);
                // Reloads the field from the bound TextView and sets its height to getDay lines,
                // the day argument; more than one line also switches off single-line mode.
                if (dialogState.getEditText() != null) {
                    dialogState.getEditText().setText(dialogState.getTextView().getText());
                    if (dialogState.getDay() > 1)
                        dialogState.getEditText().setSingleLine(false);
                    dialogState.getEditText().setLines(dialogState.getDay());
                }
            }

            // Re-applies the title resource for the info dialog.
            if (id == 10 && dialogState.getMonth() != 0) {
                dialog.setTitle(dialogState.getMonth());
            }
        }

    }


    /**
     * Opens the database, loads preferences if not done yet, makes sure the cache for the class id
     * is loaded, and resolves itemId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new Database(this);
        helper.open();
        intent = getIntent();
        extras = intent.getExtras();
        // PreferenceSettings.Loaded is static, so once it is set, later activities skip reloading.
        if (!PreferenceSettings.Loaded) {
            SharedPreferences pref = getSharedPrefs();
            PreferenceSettings.loadSettings(this, pref);
        }

        // Saved state takes priority; the "class" extra is consulted only while the id is still
        // -1.
        long classId = -1;
        if (savedInstanceState != null) {
            classId = savedInstanceState.getLong("class");
        }
        if (classId == -1) {
            if (extras != null && extras.containsKey("class")) {
                classId = extras != null ? extras.getLong("class") : -1;
            }
        }

        // Receives -1 when neither source supplies a class id.
        CacheUtil.ensureLoaded(this, helper, classId);

        // Same precedence for the record id under "_id", which onSaveInstanceState writes.
        itemId = savedInstanceState != null ? savedInstanceState
                .getLong("_id") : -1;
        if (itemId == -1) {
            if (extras != null && extras.containsKey("_id")) {
                itemId = extras != null ? extras.getLong("_id") : -1;
            }
        }
        animation = AnimationUtils.loadAnimation(this,
                R.anim.alpha_in);
        // onRestoreInstanceState runs after onCreate, so on recreation a saved EA_DC value
        // replaces this reset.
        dataChanged = false;

    }

    /**
     * Dates for which DateUtils2.isFarFuture is true are replaced by today. The listener is stored
     * before removeDialog so the rebuilt picker uses it.
     */
    public void showDatePicker(Date date, int title, DatePickerDialog.OnDateSetListener dateSetListener, int id) {
        if (DateUtils2.isFarFuture(date))
            date = new Date();
        dialogState.setEnabled(false);
        dialogState.setMonth(title);
        dialogState.setDateSetListener(dateSetListener);
        dialogState.setDate(date);
        removeDialog(id);
        showDialog(id);
    }

    /**
     * Uses one line and the layout's default input type.
     */
    public void showTextInput(TextView tv, int maxNumber, int title, int id) {
        showTextInputWithType(tv, maxNumber, title, id, 1);
    }

    /**
     * day becomes the line count applied in onPrepareDialog; input type -1 keeps the layout
     * default.
     */
    public void showTextInputWithType(TextView tv, int maxNumber, int title, int id, int day) {
        showTextInputFull(tv, maxNumber, title, id, day, -1);
    }

    /**
     * maxNumber becomes the length filter and title the title resource; id selects dialog 0, 7 or
     * 22.
     */
    public void showTextInputFull(TextView tv, int maxNumber, int title, int id, int day, int inputType) {
        dialogState.setEnabled(false);
        dialogState.setDay(day);
        dialogState.setTextView(tv);
        dialogState.setYear(maxNumber);
        dialogState.setMonth(title);
        dialogState.setSelectedPosition(inputType);
        removeDialog(id);
        showDialog(id);
    }

    /**
     * Clearing the plain-text title lets dialog 10 show the info resource; removing it first makes
     * the dialog rebuild with that resource.
     */
    public void showInfoDialog(int title, int info) {
        // Callers pass the title first and the message second.
        dialogState.setEnabled(false);
        dialogState.setMonth(title);
        dialogState.setTitle("");
        dialogState.setMaxValue(info);
        removeDialog(10);
        showDialog(10);
    }

    /**
     * Items must implement NamedItem; in dialog 8 a pick writes the item id into rowRef and its
     * text into tv.
     */
    public void showListDialog(TextView tv, int title, int id, List<? extends NamedItem> items, RowIdHolder rowRef, int emptyTitle) {
        dialogState.setEnabled(false);
        dialogState.setItems(items);
        dialogState.setRowRef(rowRef);
        prepareAndShow(tv, title, id, emptyTitle);
    }

    /**
     * Options are indexed by position; in dialog 8 a pick writes that index into rowRef.
     */
    public void showArrayDialog(TextView tv, int title, int id, String[] options, RowIdHolder rowRef, int emptyTitle) {
        dialogState.setEnabled(false);
        dialogState.setOptions(options);
        dialogState.setRowRef(rowRef);
        prepareAndShow(tv, title, id, emptyTitle);
    }

    /**
     * emptyTitle is stored through setMinValue and used as the title of the empty-list alert.
     */
    private void prepareAndShow(TextView tv, int title, int id, int emptyTitle) {
        dialogState.setEnabled(false);
        dialogState.setTextView(tv);
        dialogState.setMonth(title);
        dialogState.setMinValue(emptyTitle);
        removeDialog(id);
        showDialog(id);
    }

    /**
     * Fill multiChoice before calling. Because there is no removeDialog here, a still-cached
     * dialog 15 is shown unchanged; its buttons remove it after each use.
     */
    public void showMultiChoiceDialog(int title) {
        dialogState.setEnabled(false);
        dialogState.setMonth(title);
        showDialog(15);
    }

    /**
     * Hook called with the dialog id after text dialogs 0, 7 and 22, after OK in dialog 15, and
     * after option picks in dialog 8; empty here.
     */
    protected void onDialogResult(int type) {
    }

    /**
     * Hook that receives the picked NamedItem from dialogs 8 and 21; empty here.
     */
    protected void onItemSelected4(int id, Object element) {
    }

    /**
     * Posts to a Handler on the calling thread's looper; after delay ms, allowBackPress becomes
     * false.
     */
    public void clearAllowBackDelayed(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                allowBackPress = false;
            }
        }, delay);
    }

    /**
     * Same delayed pattern, applied to allowResult.
     */
    public void clearOneShotDelayed(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                allowResult = false;
            }
        }, delay);
    }

    /**
     * Adds OK (id 2, save icon) and Cancel (id 1) before the superclass items, and returns true so
     * the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 2, Menu.NONE,
                R.string.str_ok)
                .setIcon(
                        R.drawable.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(
                Menu.NONE, 1, Menu.NONE,
                R.string.cancel)
                .setIcon(
                        R.drawable.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Ignored while isAccessAllowed is false; id 1 takes the cancel path and id 2 goes to
     * confirmSave. The item is passed on to super in every case.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (isAccessAllowed()) {
            switch (item.getItemId()) {
                case 1: {
                    updateTitleBarVisibility();
                    break;
                }
                case 2: {
                    confirmSave();
                }
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }


    /**
     * RESULT_OK is set even when canSave or canLeave refuses, in which case the activity stays
     * open. finishOnce runs onFinishing before onBeforeBack finishes the activity.
     */
    private void confirmSave() {
        setResult(RESULT_OK);
        if (canSave() && canLeave()) {
            finishOnce();
            onBeforeBack();
        }
    }

    /**
     * Acts as the cancel path: with unsaved changes it shows a confirm dialog whose two listeners
     * lead to confirmSave and discardAndExit; without changes it discards at once.
     */
    protected void updateTitleBarVisibility() {
        if (dataChanged) {
            UiUtils.showConfirmDialog(this, R.string.str_attention,
                    R.string.unsaved_changes_cancel, null, null, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            confirmSave();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            discardAndExit();
                        }
                    });
        } else {
            discardAndExit();
        }
    }

    /**
     * Marks the record id as -999, lets subclasses react in onDiscard, and finishes with
     * RESULT_OK.
     */
    protected void discardAndExit() {
        setResult(RESULT_OK);
        itemId = new Long(-999);
        onDiscard();
        finish();
    }

    /**
     * Reopens the closing guard 300 ms later.
     */
    private void resetClosingGuard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                state = 0;
            }
        }, 300);
    }

    /**
     * Runs onFinishing at most once per 300 ms window: a second call, e.g. F5 right after the OK
     * menu item, finds state 1 and does nothing.
     */
    public void finishOnce() {
        if (state != 1) {
            state = 1;
            resetClosingGuard();
            onFinishing();
        }
    }

    /**
     * Hook run by finishOnce; empty here.
     */
    protected void onFinishing() {
    }

    /**
     * Subclasses return false to block saving; confirmSave checks it, and so does onBackPressed
     * when AutoBackupWifi is set.
     */
    public boolean canSave() {
        return true;
    }

    /**
     * Second veto, checked after canSave.
     */
    public boolean canLeave() {
        return true;
    }

    /**
     * Hook run by discardAndExit before finish.
     */
    protected void onDiscard() {
    }

    /**
     * Ends the save path by finishing the activity.
     */
    @Override
    protected void onBeforeBack() {
        finish();
    }

    /**
     * Stores itemId and dataChanged so a recreated activity continues with them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("_id", itemId);
        outState.putBoolean("EA_DC", dataChanged);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A null bundle yields false.
        dataChanged = savedInstanceState != null ? savedInstanceState
                .getBoolean("EA_DC") : false;
    }

    /**
     * With AutoBackupWifi off, back always proceeds. With it on, both canSave and canLeave must
     * return true, and finishOnce then runs onFinishing after the default back handling.
     */
    @Override
    public void onBackPressed() {
        if ((!PreferenceSettings.AutoBackupWifi || canSave()) &&
                (!PreferenceSettings.AutoBackupWifi || canLeave())) {
            super.onBackPressed();
            if (PreferenceSettings.AutoBackupWifi) {
                finishOnce();
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        super.onDestroy();
        helper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Acts on key-down events only, and only while access is allowed: F5 saves like the OK item
     * and F10 cancels like the Cancel item. Every event still goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isAccessAllowed() && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_F5: {
                    confirmSave();
                    break;
                }
                case KeyEvent.KEYCODE_F10: {
                    updateTitleBarVisibility();
                    break;
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

}
