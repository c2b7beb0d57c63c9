/*
 * Static helpers that build explicit intents and start other screens for a result, each with its
 * own fixed request code that the caller matches in its result handler. Almost every helper passes
 * a mode string under "CF", plus the ids the target reads under keys such as "class", "_id" and
 * "pupil_id". Several helpers return their request code so the caller can record it. The class
 * holds no state. createRecordAndStart also writes to the database before it opens the editor.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import de.galralor.androclass_d.main.CAL;
import de.galralor.androclass_d.main.SubjectEditActivity;
import de.galralor.androclass_d.main.CLE;
import de.galralor.androclass_d.main.CLOV;
import de.galralor.androclass_d.main.CO;
import de.galralor.androclass_d.main.COV;
import de.galralor.androclass_d.main.CYC;
import de.galralor.androclass_d.main.CYE;
import de.galralor.androclass_d.main.ExportActivity;
import de.galralor.androclass_d.main.EE;
import de.galralor.androclass_d.main.PupilDetailActivity;
import de.galralor.androclass_d.main.ME;
import de.galralor.androclass_d.main.PE;
import de.galralor.androclass_d.main.PN;
import de.galralor.androclass_d.main.RE;
import de.galralor.androclass_d.main.TB;

import java.util.Date;
import java.util.List;

public class ActivityLauncher {

    /**
     * Opens the list with the object, class and date ids and returns 24. The date id is stored
     * under a key computed at run time, so the receiver must read it with the same computed key.
     */
    public static int startSubjectList(Activity activity, long classId, long objectId, long dateId) {
        Intent i = new Intent(activity, CLOV.class);
        i.putExtra("_id", objectId);
        i.putExtra("CF", "M");
        i.putExtra("class", classId);
        i.putExtra(LicenseConstants.messageFor(LicenseConstants.codeZeroA, LicenseConstants.codeZeroB, ExtraKeys.DATE_CODE, 1, null), dateId);
        activity.startActivityForResult(i, 24);
        return 24;
    }

    /**
     * Same target as startSubjectList but with only the class id and no "_id" or date extra.
     * Request code 26 tells the two results apart.
     */
    public static int startPupilList(Activity activity, long classId) {
        Intent i = new Intent(activity, CLOV.class);
        i.putExtra("CF", "M");
        i.putExtra("class", classId);
        activity.startActivityForResult(i, 26);
        return 26;
    }

    /**
     * Returns 20 even when cls is null and nothing was started, so callers cannot tell from the
     * return value whether a screen opened.
     */
    public static int openRecordDialog(Activity activity, Track cls) {
        if (cls != null) {
            SessionOpener sel = new SessionOpener(cls);
            sel.launchEditorFor(activity, -1L);
        }
        return 20;
    }

    /**
     * The parameters do not map to keys by name: latchId goes under "class", classId under
     * "subject_id" and group0 under "type". CTYPE 2 separates this use of the target from
     * startEventEditor, which sends CTYPE 3.
     */
    public static void startPupilEditor(Activity activity, long puId, String puName, long classId, long group0, String mode, long latchId) {
        Intent i = new Intent(activity, EE.class);
        i.putExtra("CF", mode);
        i.putExtra("pupil_id", puId);
        i.putExtra("class", latchId);
        i.putExtra(Database.pupilNameAlias, puName);
        i.putExtra("subject_id", classId);
        i.putExtra("type", group0);
        i.putExtra("CTYPE", 2L);
        activity.startActivityForResult(i, 13);
    }

    /**
     * With noMark, the option for oId is looked up and its text is sent, so findOption must return
     * non-null. Otherwise only the two kind values are sent, and note and oId are dropped. classId
     * goes under "class" and d0 under "subject_id".
     */
    public static void startMarkEditor(Activity activity, Database db, long puId,
                                       String puName, long classId, long type0, long type1, long d0,
                                       long oId, boolean noMark, String note, String mode) {
        Intent i = new Intent(activity, ME.class);
        i.putExtra("CF", mode);
        i.putExtra("pupil_id", puId);
        i.putExtra("class", classId);
        i.putExtra(Database.pupilNameAlias, puName);
        i.putExtra("subject_id", d0);
        if (noMark) {
            AxisConfig t = DbRecordLoader.findOption(db, oId);
            i.putExtra("type", oId);
            i.putExtra("description", t.getText());
            i.putExtra("note", note);
        } else {
            i.putExtra("kind", type0);
            i.putExtra("subkind", type1);
        }
        activity.startActivityForResult(i, 4);
    }

    public static void startNoteList(Activity activity) {
        Intent i = new Intent(activity, PN.class);
        i.putExtra("CF", "M");
        activity.startActivityForResult(i, 8);
    }

    public static void startEventList(Activity activity) {
        Intent i = new Intent(activity, ExportActivity.class);
        i.putExtra("CF", "M");
        activity.startActivityForResult(i, 11);
    }

    public static void showNoConnectionDialog(Activity activity) {
        UiUtils.showAlert(activity, R.string.label_info, R.string.no_net_connection, null);
    }

    /**
     * Shows the same no-connection alert as showNoConnectionDialog.
     */
    public static void showLoadErrorDialog(Activity activity) {
        UiUtils.showAlert(activity, R.string.label_info, R.string.no_net_connection, null);
    }

    /**
     * The launch is gated by a value from LicenseConstants: it returns without starting anything
     * when subId is greater than that value minus 1000. With a value of 5000, subId 4000 opens the
     * screen and 4001 does not. Any exception is caught and written as two plain log lines, so the
     * caller never sees a failure.
     */
    public static void startPupilPerformance(Activity activity, long puId, long classId, long subId) {
        try {
            long ltime = LicenseConstants.timeIfMatch(31, 1, 6,
                    6);
            if (subId > (ltime - 1000))
                return;
            Intent i = new Intent(activity, PE.class);
            i.putExtra("CF", "M");
            i.putExtra("_id", puId);
            i.putExtra("class", classId);
            activity.startActivityForResult(i, 3);
        } catch (Exception e) {
            String er = Log.getStackTraceString(e);
            Date d = new Date();
            String tst = d.toGMTString() + ", MOPE";
            StorageUtil.logPlain(tst);
            StorageUtil.logPlain(", MOPE, " + er);
        }
    }

    /**
     * An ieinfo of 1 sends the id and name as pupil extras. Any other value sends them as class
     * extras.
     */
    public static void startRecordList(Activity activity, String mode, long gsId, String gsName, long classId, int ieinfo) {
        Intent i = new Intent(activity, RE.class);
        i.putExtra("CF", mode);
        if (ieinfo == 1) {
            i.putExtra("pupil_id", gsId);
            i.putExtra(Database.pupilNameAlias, gsName);
        } else {
            i.putExtra("class_id", gsId);
            i.putExtra(Database.classNameAlias, gsName);
        }
        i.putExtra("class", classId);
        activity.startActivityForResult(i, 9);
    }

    /**
     * The same target as startLessonEditor, told apart by CLE_AT 1 against 0 and request code 22
     * against 56. No "_id" is sent here.
     */
    public static void startLessonPlanList(Activity activity, String mode, long clsId) {
        Intent i = new Intent(activity, CLE.class);
        i.putExtra("CLE_AT", 1);
        i.putExtra("CF", mode);
        i.putExtra("class", clsId);
        activity.startActivityForResult(i, 22);
    }

    /**
     * name must not be null because length() is called on it. An empty name leaves out the "title"
     * extra. Pupil id and type are fixed at -1, and CTYPE 3 with request code 21 separates this
     * from startPupilEditor.
     */
    public static void startEventEditor(Activity activity, String mode, long ssId, String ssName,
                                        long parId, String name, String date, String month) {
        Intent i = new Intent(activity, EE.class);
        i.putExtra("CF", mode);
        i.putExtra("class", ssId);
        i.putExtra("pupil_id", -1L);
        i.putExtra("subject_id", parId);
        i.putExtra(Database.pupilNameAlias, ssName);
        i.putExtra("type", -1L);
        if (name.length() > 0)
            i.putExtra("title", name);
        i.putExtra("date", date);
        i.putExtra("e_ed", month);
        i.putExtra("CTYPE", 3L);
        activity.startActivityForResult(i, 21);
    }

    /**
     * The pupil id goes under "_id", while the "pupil_id" key carries idate.
     */
    public static void startFollowUpList(Activity activity, String mode, long pupilId, long classId, String pupilName, long idate) {
        Intent i = new Intent(activity, PupilDetailActivity.class);
        i.putExtra("CF", mode);
        i.putExtra("_id", pupilId);
        i.putExtra("class", classId);
        i.putExtra(Database.pupilNameAlias, pupilName);
        i.putExtra("pupil_id", idate);
        activity.startActivityForResult(i, 29);
    }

    /**
     * COVT 1. An id of -1 sends neither "ceid" nor "csta", so the target gets no entry.
     */
    public static void startCoverEditor(Activity activity, String mode, long coverId) {
        Intent intent = new Intent(activity, COV.class);
        intent.putExtra("CF", mode);
        intent.putExtra("COVT", 1);
        if (coverId != -1) {
            intent.putExtra("ceid", coverId);
            intent.putExtra("csta", 0);
        }
        activity.startActivityForResult(intent, 41);
    }

    /**
     * Passing -1 makes startCoverCreate omit "ceid".
     */
    public static void startCoverNew(Activity activity, String mode) {
        startCoverCreate(activity, mode, -1L);
    }

    /**
     * COVT 0 and "csta" 0 are always sent. "ceid" is sent only for an id other than -1, and the
     * result arrives under 43.
     */
    public static void startCoverCreate(Activity activity, String mode, long sid) {
        Intent i = new Intent(activity, COV.class);
        i.putExtra("CF", mode);
        i.putExtra("COVT", 0);
        i.putExtra("csta", 0);
        if (sid != -1)
            i.putExtra("ceid", sid);
        activity.startActivityForResult(i, 43);
    }

    public static void startTestBook(Activity activity, String mode) {
        Intent i = new Intent(activity, TB.class);
        i.putExtra("CF", mode);
        activity.startActivityForResult(i, 47);
    }

    /**
     * "date" is added only for a non-null date, formatted by DateUtils2. Returns 45.
     */
    public static int startCalendar(Activity activity, long hostId, long id, long latchId, Date date) {
        Intent i = new Intent(activity, CAL.class);
        i.putExtra("_id", id);
        i.putExtra("CF", "M");
        i.putExtra("class", hostId);
        i.putExtra("e_ceid", latchId);
        if (date != null) {
            i.putExtra("date", DateUtils2.formatDateTime(date));
        }
        activity.startActivityForResult(i, 45);
        return 45;
    }

    /**
     * Editor and viewer both copy the id, offset and mode from the AxisConfig. They differ in
     * target, list resource, KEY_MODE (1 against 2) and request code (54 against 55).
     */
    public static void startCycleEditor(Activity activity, AxisConfig c, String mode) {
        Intent i = new Intent(activity, CYC.class);
        i.putExtra("_id", c.getId());
        i.putExtra("CF", mode);
        i.putExtra(CO.KEY_TYPE, R.array.LIST_TYPES2);
        i.putExtra(CO.KEY_MODE, 1L);
        i.putExtra(CO.KEY_EXTRA_1, c.getOffset());
        i.putExtra(CO.KEY_EXTRA_2, c.getMode());
        activity.startActivityForResult(i, 54);
    }

    public static void startCycleViewer(Activity activity, AxisConfig c, String mode) {
        Intent i = new Intent(activity, CYE.class);
        i.putExtra("_id", c.getId());
        i.putExtra("CF", mode);
        i.putExtra(CO.KEY_TYPE, R.array.LIST_TYPES);
        i.putExtra(CO.KEY_MODE, 2L);
        i.putExtra(CO.KEY_EXTRA_1, c.getOffset());
        i.putExtra(CO.KEY_EXTRA_2, c.getMode());
        activity.startActivityForResult(i, 55);
    }

    public static void startLessonEditor(Activity activity, long classId, long serial,
                                         String mod) {
        Intent i = new Intent(activity, CLE.class);
        i.putExtra("CLE_AT", 0);
        i.putExtra("CF", mod);
        i.putExtra("class", classId);
        i.putExtra("_id", serial);
        activity.startActivityForResult(i, 56);
    }

    /**
     * The caller supplies the request code, so results can be routed per call site.
     */
    public static void startRecordEditor(Activity activity, long recordId, String mode, int activityCode) {
        Intent i = new Intent(activity, SubjectEditActivity.class);
        i.putExtra("CF", mode);
        i.putExtra("_id", recordId);
        activity.startActivityForResult(i, activityCode);
    }

    /**
     * Loads the item for uid, clears its id to -1 and saves it, then takes the id saveItem
     * returns. Each cached entry for uid is linked to that new id before the editor opens on it.
     * findItemById must return non-null.
     */
    public static void createRecordAndStart(Activity activity, Database db, long uid, String mode, int activityCode) {
        Track cls = DbRecordLoader.findItemById(activity, db, uid);
        cls.setId(-1L);
        cls.setId(DbRecordLoader.saveItem(db, cls));
        List<Transaction2> list = DbRecordLoader.listCachedTasks(db, uid, true, null, null); // alle gecachten Pupils werden in die neue Klasse
        // angemeldet
        for (Transaction2 s : list) {
            // This must run after the save, because cls.getId() holds the new id only from that
            // point.
            PupilClassTable.savePupilClass(db.database, -1L, s.getId(), cls.getId());
        }
        ActivityLauncher.startRecordEditor(activity, cls.getId(), mode, activityCode);
    }

}
