/*
 * Gathers helpers for lessons and assessments: starting letter-chooser dialogs, listing and
 * excusing timetable entries, binding Reminder3 and Booking data to row views, choosing icons by
 * type, opening the SI and EE editors, and computing minute values from schedules. Database
 * queries are limited to Main.selectedTerm's start and end dates when a term is selected, and use
 * null bounds otherwise. computeMinutesForDay checks the days text against two localized labels
 * and then calls minutesOnDate or minutesToNow. Both of those read PreferenceSettings.ClockDelay
 * and a TaskRecord found by ScheduleCursorReader.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.galralor.androclass_d.main.EE;
import de.galralor.androclass_d.main.Main;
import de.galralor.androclass_d.main.SI;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public class LessonUtils {


    /**
     * The sender chooser opens only when ContactDialogs reports an address entry for cid;
     * otherwise a no-info dialog is shown and nothing else happens.
     */
    public static final void addLessonIfAllowed(final Context lc, Database db, final long cid, final long parentId, final long wpid, final long careid) {
        if (ContactDialogs.hasAnyAddressEntry(db, cid)) {
            final AxisConfig wp = DbRecordLoader.findOption(db, parentId);
            ContactDialogs.showLetterSenderChooser(lc, db, cid, wp, wp.getLabel(), wp.getUnitName(), wpid, null, careid);
        } else {
            UiUtils.showDialog(lc, R.string.noInfoTitle, R.string.noPupilTitleEm, null);
        }
    }

    /**
     * Unlike addLessonIfAllowed, this opens the recipient chooser with no address check.
     */
    public static final void addLessonToClass(final Context lc, Database db, final long cid, final long parentId, final long wpid, final long careid) {
        final AxisConfig wp = DbRecordLoader.findOption(db, parentId);
        ContactDialogs.showLetterRecipientChooser(lc, db, cid, wp, wp.getLabel(), wp.getUnitName(), wpid, null, careid);
    }

    public static final void addWeekLesson(final Context lc, Database db, final long cid, final long parentId, long pupilId, long careid) {
        if (ContactDialogs.hasAnyAddressEntry(db, cid)) {
            final AxisConfig wp = DbRecordLoader.findOption(db, parentId);
            // The label joins four localized strings with single spaces and ends in a trailing
            // space, and the opeints string is passed as the unit name in place of the option's
            // own.
            String pup = lc.getText(R.string.for_pupil).toString() + " " + lc.getText(R.string.lesson_for).toString() + " " +
                    lc.getText(R.string.and_all_pupils).toString() + " " + lc.getText(R.string.for_parents).toString() + " ";
            ContactDialogs.showLetterSenderChooser(lc, db, cid, wp, pup, lc.getText(R.string.opeints).toString(), pupilId, null, careid);
        } else {
            UiUtils.showDialog(lc, R.string.noInfoTitle, R.string.noPupilTitleEm, null);
        }
    }


    // lists the dates of the lessons with their minutes
    public static String describeLessons(Context lc, Database db, long pupilId, long wpid, long careid) {
        DecimalFormat fori = UiUtils.createDecimalFormat("##0.00");
        String result = "";
        // A -1 in either id means no selection, and the method returns the empty string without
        // querying.
        if ((pupilId != -1) && (wpid != -1)) {
            Cursor c;
            if (Main.selectedTerm != null) {
                c = db.queryEntryValues(pupilId, careid, wpid, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
            } else {
                c = db.queryEntryValues(pupilId, careid, wpid, null, null);
            }
            // The count check stops the loop at once on an empty cursor, so an empty result also
            // gives "".
            c.moveToFirst();
            int count = c.getCount();
            while ((count > 0) && !c.isAfterLast()) {
                String day = c.getString(0);
                Date d = DateUtils2.parseDateTime(day);

                // Column 0 holds a date-time string and column 1 a number. With the "##0.00"
                // pattern, 1.5 becomes "1.50", so an item reads like "<date> (1.50)" followed by
                // two spaces, including after the last one.
                result += (DateUtils2.formatPreferredDate(d))
                        + " (" + fori.format(c.getDouble(1)) + ")" + "  ";
                c.moveToNext();
            }
            c.close();
        }
        return result;
    }

    /**
     * Excuses the matching entries only within the selected term's dates, or with no date bounds
     * when no term is selected; restoreInTimetable mirrors this with markEntriesGradeDone.
     */
    public static void removeFromTimetable(Context lc, Database db, final long pupilId, final long wpid, long careid) {
        if (Main.selectedTerm != null) {
            db.excuseEntries(pupilId, wpid, careid, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
        } else {
            db.excuseEntries(pupilId, wpid, careid, null, null);
        }
    }

    public static void restoreInTimetable(Context lc, Database db, final long pupilId, final long wpid, final long careid) {
        if (Main.selectedTerm != null) {
            db.markEntriesGradeDone(pupilId, wpid, careid, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
        } else {
            db.markEntriesGradeDone(pupilId, wpid, careid, null, null);
        }
    }

    public static void bindLessonView(ViewGroup v, Reminder3 l) {
        TextView date = (TextView) v.findViewById(R.id.te_col_1);
        date.setText(DateUtils2.formatPreferredDateShort(l.getAlarm()));
        ((TextView) v.findViewById(R.id.te_col_3)).setText(l.getNotes());

        TextView subjectTV = (TextView) v.findViewById(R.id.te_col_desc2);
        // A -1 snooze value hides the subject line. When a value is set but CacheUtil finds no
        // definition, the view's text and visibility are left as they were.
        if (l.getSnoozeUntil() != -1) {
            Price os = CacheUtil.findDefinition(l.getSnoozeUntil());
            if (os != null) {
                subjectTV.setText(os.getText());
                subjectTV.setVisibility(View.VISIBLE);
            }
        } else {
            subjectTV.setVisibility(View.GONE);
        }

        TextView pupilNameTV = (TextView) v.findViewById(R.id.te_col_txt1);
        // The title and tag lines are shown only when non-null and non-empty, and are hidden
        // otherwise.
        if ((l.getTitle() != null) && !l.getTitle().equals("")) {
            pupilNameTV.setText(l.getTitle());
            pupilNameTV.setVisibility(View.VISIBLE);
        } else {
            pupilNameTV.setVisibility(View.GONE);
        }

        TextView descTV = (TextView) v.findViewById(R.id.te_col_txt3);
        if ((l.getTag() != null) && !l.getTag().equals("")) {
            descTV.setText(l.getTag());
            descTV.setVisibility(View.VISIBLE);
        } else {
            descTV.setVisibility(View.GONE);
        }
    }

    public static void bindAssessmentView(ViewGroup v, Booking booking) {
        TextView startcol = (TextView) v.findViewById(R.id.te_col_1);
        // Only some columns are null-checked, so this binder works with layouts that lack
        // te_col_1, te_col_2, te_col_desc2 or te_col_desc. te_col_3, te_col_txt1 and te_col_txt3
        // must be present.
        if (startcol != null) {
            startcol.setText(DateUtils2.formatPreferredDateShort(booking.getStart()));
        }
        TextView endcol = (TextView) v.findViewById(R.id.te_col_2);
        if (endcol != null) {
            // An end date that DateUtils2 treats as far future is shown as no end: the column is
            // hidden and cleared.
            if (!DateUtils2.isFarFuture(booking.getEnd())) {
                endcol.setVisibility(View.VISIBLE);
                endcol.setText(DateUtils2.formatPreferredDateShort(booking.getEnd()));
            } else {
                endcol.setVisibility(View.GONE);
                endcol.setText("");
            }
        }
        ((TextView) v.findViewById(R.id.te_col_3)).setText(booking.getRoom());

        TextView weight = (TextView) v.findViewById(R.id.te_col_desc2);
        if (weight != null) {
            if ((booking.getNotes() != null) && (booking.getNotes().length() > 0)) {
                weight.setText(booking.getNotes());
                weight.setVisibility(View.VISIBLE);
            } else {
                weight.setVisibility(View.GONE);
            }
        }

        TextView dc1col = (TextView) v.findViewById(R.id.te_col_txt1);
        if ((booking.getGuest() != null) && (booking.getGuest().length() > 0)) {
            dc1col.setText(booking.getGuest());
            dc1col.setVisibility(View.VISIBLE);
        } else {
            dc1col.setVisibility(View.GONE);
        }

        TextView dc3col = (TextView) v.findViewById(R.id.te_col_txt3);
        if ((booking.getSource() != null) && (booking.getSource().length() > 0)) {
            dc3col.setText(booking.getSource());
            dc3col.setVisibility(View.VISIBLE);
        } else {
            dc3col.setVisibility(View.GONE);
        }

        TextView g = (TextView) v.findViewById(R.id.te_col_desc);
        if (g != null) {
            // The guest count appears only when it is above zero, so 0 hides the column.
            if (booking.getGuests() > 0) {
                g.setText("" + booking.getGuests());
                g.setVisibility(View.VISIBLE);
            } else {
                g.setVisibility(View.GONE);
            }
        }
    }

    // if new value is blank, return the shortened old value
    public static String textOrDefault(final String old, String novalue) {
        // Whitespace-only input counts as blank. novalue must not be null, since trim is called on
        // it.
        if (novalue.trim().equals("")) {
            return UiUtils.truncate(old, 5);
        } else {
            return novalue;
        }
    }


    public static int iconForType(int type) {
        // Type 0 and any value outside 1 to 33 keep this default calendar icon.
        int icon = R.drawable.ic_16_calendar_month_v_white;
        switch (type) {
            case 1:
                icon = R.drawable.ic_16_alarm;
                break;
            case 2:
                icon = R.drawable.ic_16_flag_blue;
                break;
            case 3:
                icon = R.drawable.ic_16_group;
                break;
            case 4:
                icon = R.drawable.ic_16_expand_all;
                break;
            case 5:
                icon = R.drawable.ic_16_subscribe;
                break;
            case 6:
                icon = R.drawable.ic_16_lock;
                break;
            case 7:
                icon = R.drawable.ic_16_share;
                break;
            case 8:
                icon = R.drawable.ic_16_park;
                break;
            case 9:
                icon = R.drawable.ic_dialog_alert;
                break;
            case 10:
                icon = R.drawable.ic_16_calendar;
                break;
            case 11:
                icon = R.drawable.ic_16_person1;
                break;
            case 12:
                icon = R.drawable.ic_16_key;
                break;
            case 13:
                icon = R.drawable.ic_16_group_comments;
                break;
            case 14:
                icon = R.drawable.ic_16_beaker;
                break;
            case 15:
                icon = R.drawable.ic_16_case_add;
                break;
            case 16:
                icon = R.drawable.ic_16_field_shapes;
                break;
            case 17:
                icon = R.drawable.ic_channelmatrix_exception;
                break;
            case 18:
                icon = R.drawable.ic_explorer_failure;
                break;
            case 19:
                icon = R.drawable.ic_statistics_decreasingnumber;
                break;
            case 20:
                icon = R.drawable.ic_statistics_increasingnumber;
                break;
            case 21:
                icon = R.drawable.ic_statistics_noincreasenonumber;
                break;
            case 22:
                icon = R.drawable.ic_statistics_chartno;
                break;
            case 23:
                icon = R.drawable.ic_statistics_chartunknown;
                break;
            case 24:
                icon = R.drawable.ic_nodes_desktop;
                break;
            case 25:
                icon = R.drawable.ic_nodes_laptop;
                break;
            case 26:
                icon = R.drawable.ic_nodes_pc;
                break;
            case 27:
                icon = R.drawable.ic_nodes_server;
                break;
            case 28:
                icon = R.drawable.ic_search_monitor;
                break;
            case 29:
                icon = R.drawable.ic_search_notebook;
                break;
            case 30:
                icon = R.drawable.ic_device_display;
                break;
            case 31:
                icon = R.drawable.ic_device_writer;
                break;
            case 32:
                icon = R.drawable.ic_device_projector;
                break;
            case 33:
                icon = R.drawable.ic_device_speaker;
                break;
        }
        return icon;
    }

    public static int iconCount() {
        // Matches the 34 type values 0 through 33 that iconForType maps; 0 takes the default icon.
        return 34;
    }


    public static boolean openLessonEditor(final Activity activity, final Reminder3 entry, int requestCode, Database db, String callerCode) {
        Intent intent = new Intent(activity, SI.class);
        boolean result = false;
        // The class is looked up by the entry's position. When none is found, no editor starts and
        // false is returned.
        Track track = DbRecordLoader.findItemById(activity, db, entry.getPosition());
        if (track != null) {

            // stId is -1 when the class has no folder.
            long stId = track != null && track.getFolder() != null ? track.getFolder().getId() : -1;
            intent.putExtra("CF", callerCode);
            intent.putExtra("_id", entry.getCreatedAt());
            intent.putExtra("stId", stId);
            intent.putExtra("class", track.getId());
            intent.putExtra("subject_id", entry.getSnoozeUntil());
            intent.putExtra("clsEId", entry.getId());
            intent.putExtra("title", entry.getTitle());
            intent.putExtra("e_c", entry.getTag());
            // The alarm date travels as a formatted string in "date", not as a number.
            intent.putExtra("date", DateUtils2.formatDateTime(entry.getAlarm()));
            activity.startActivityForResult(intent, requestCode);
            result = true;
        }
        return result;

    }

    public static void openAssessmentEditor(Activity activity, Booking booking, long classId, String title, String callerCode, int requestCode, boolean JJ) {
        // A null booking starts nothing.
        if (booking != null) {
            Intent groupEditor = new Intent(activity, EE.class);
            groupEditor.putExtra("CF", callerCode);
            groupEditor.putExtra("type", booking.getConfirmedAt());
            groupEditor.putExtra(Database.pupilNameAlias, title);
            groupEditor.putExtra("_id", booking.getId());
            groupEditor.putExtra("class", classId);
            // The L suffixes make CTYPE and pupil_id long extras.
            groupEditor.putExtra("CTYPE", 3L);
            groupEditor.putExtra("pupil_id", -1L);
            if (JJ) {
                groupEditor.putExtra("icId", true);
            }
            activity.startActivityForResult(groupEditor, requestCode);
        }
    }

    // add to more classes
    public static void assignAssessmentToClasses(final Activity pane, final Database db, final Booking booking) {

        final ItemFilterDialog ad = DbRecordLoader.buildSelectableGroups(db, pane.getResources(), -1);

        ad.showChoiceDialog(pane, R.string.chS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ad.resetToDefaults();
                Collection<CheckableItem> gm = ad.getCheckedItems();
                // The entry is looked up by the booking's id, and its fields are reused for every
                // checked class.
                Reminder3 e = DbRecordLoader.findEntry(db, booking.getId());
                for (CheckableItem s2 : gm) {
                    long timeid = e.getSnoozeUntil();
                    // The grade is looked up for each checked class by the entry's snooze value;
                    // when none is found, -1 is stored in its place.
                    Price price = DbRecordLoader.findGradeByClass(db, s2.getId(), timeid);
                    long ctime = price != null ? price.getId() : -1;
                    StorageUtil.logTimestamped("CEVL id:-1 T:" + e.getId2() + " P:-1 SI:" + e.getCreatedAt());
                    // The first argument is -1 and the checked class's id is passed near the end,
                    // so each checked class gets one saved entry built from the same source
                    // values.
                    db.saveEntry(-1, e.getTitle(), e.getId2(), e.getPriority(), e.getAlarm(), ctime, -1, -1, false, -1, e.getDueDate(), e.getTag(), s2.getId(), false, -1);
                }
            }

        });
    }

    public static double computeMinutesForDay(Activity lc, Database db, long pupilId, long wpid, long careid, double mins, String days, Date day) {
        double result;
        // Minutes are recomputed only when no pupil is set but wpid is. Otherwise mins is returned
        // unchanged.
        if ((pupilId == -1) && (wpid != -1)) {

            if (startsWithFirstLabel(lc, days)) {
                mins = minutesOnDate(db, careid, mins, day);
            }
            // Both labels are tested in turn, so when days starts with both, the minutesToNow
            // result replaces the minutesOnDate result.
            if (startsWithSecondLabel(lc, days)) {
                mins = minutesToNow(db, careid, mins);
            }
        }

        result = mins;
        return result;
    }

    public static double minutesOnDate(Database db, long careid, double mins, Date mydate) {
        // A careid of -1 or a ClockDelay of 0 returns the given mins unchanged.
        if (careid == -1) {
            return mins;
        }
        if (PreferenceSettings.ClockDelay == 0) {
            return mins;
        }

        DebugLog.logMessage("day: " + mydate);
        TaskRecord ee;
        // A null date or today's date uses the active schedule; any other date uses the schedule
        // found for that date.
        if ((mydate == null) || DateUtils2.isExactlyToday(mydate)) {
            ee = ScheduleCursorReader.findActiveSchedule(db, careid, false);
        } else {
            ee = ScheduleCursorReader.findUniqueSchedule(db, careid, false, mydate);
        }
        int resolution = PreferenceSettings.ClockDelay;
        // The schedule counts only when its remote id equals careid; a missing or other schedule
        // gives -1.
        if ((ee != null) && (ee.getRemoteId() == careid)) {
            long difb = ee.getEndDate().getTime() - ee.getStartDate().getTime();
            // Integer division truncates to whole minutes, and a span under one minute becomes 1.
            difb = difb / (1000 * 60);
            if (difb == 0) {
                difb = 1;
            }
            // ClockDelay 1 gives the span in minutes, 2 gives floor(span / 39.0), and any other
            // value gives -1. For example, a 90-minute span gives 90 with 1 and 2 with 2.
            mins = resolution == 1 ? difb : -1;
            if (resolution == 2) {
                mins = Math.floor(difb / 39.0);
            }

            return mins;
        } else {
            return -1;
        }
    }

    public static double minutesToNow(Database db, long careid, double mins) {
        if (careid == -1) {
            return mins;
        }
        if (PreferenceSettings.ClockDelay == 0) {
            return mins;
        }
        Date mydate = new Date();
        // Unlike minutesOnDate, this uses the current time as the end and the active schedule, and
        // returns 0 rather than -1 when no matching schedule is found.
        TaskRecord ee = ScheduleCursorReader.findActiveSchedule(db, careid, true);
        if ((ee != null) && (ee.getRemoteId() == careid)) {

            // whole minutes since the start
            mins = (mydate.getTime() - ee.getStartDate().getTime()) / (1000 * 60);
            // Less than a full minute since the start counts as 1.
            if (mins == 0) {
                mins = 1;
            }
        } else {
            mins = 0;
        }
        return mins;
    }

    public static boolean startsWithFirstLabel(Activity lc, String days) {
        boolean result;
        if (days == null) {
            result = false;
        } else {
            String lab = lc.getText(R.string.courses_label).toString();
            // Both strings are trimmed and upper-cased, so the prefix test ignores case and
            // surrounding spaces. A null days value gives false.
            result = days.trim().toUpperCase().startsWith(lab.trim().toUpperCase());
        }
        return result;
    }

    public static boolean startsWithSecondLabel(Activity lc, String days) {
        boolean result;
        if (days == null) {
            result = false;
        } else {
            String lab = lc.getText(R.string.events_label).toString();
            result = days.trim().toUpperCase().startsWith(lab.trim().toUpperCase());
        }
        return result;
    }

}
