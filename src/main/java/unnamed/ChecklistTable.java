/*
 * Defines and maintains two SQLite tables: chkl, holding checklists that belong to a class, and
 * chkl_pup, holding one row per checklist and pupil with a remark and check and answer statuses.
 * Setup runs createTables first, then createIndexes and createTriggers, because an index or an
 * AFTER DELETE trigger needs its table to exist already. The triggers keep references consistent
 * by hand: deleting a class removes its checklists, and deleting a checklist or a pupil removes
 * the matching chkl_pup rows. Saves go through SqlBase.saveRow, where a row id of -1 inserts, and
 * reads return cursors built either with SQLiteDatabase.query or with raw SQL text through
 * Database.rawQuery.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class ChecklistTable extends SqlBase {

    /**
     * Joins the entries of the select list in getPupilChecklistsBetween.
     */
    private static String separator = ",";

    
    private static String pupilFkTrigger = triggerCreatePrefix + " fkc_pupil_checklist_pupil";

    private static String checklistFkTrigger = triggerCreatePrefix + " fkc_checlist_pupil";

    /**
     * Index over chkl_cl, chkl_s and chkl_td, the filter and sort columns of getChecklistsInRange.
     */
    private static String finishedIndex = createIndexPrefix + " checklist_class_finished ON ";

    /**
     * Index that leads with chkl_pup_chkl, the column both lookups by checklist filter on.
     */
    private static String pupilIndex = createIndexPrefix + " checklist_pupil ON ";

    private static String classFkTrigger = triggerCreatePrefix + " fkc_class_checklist";

    
    /**
     * Projection for getChecklist; its order fixes the column indexes in the returned cursor.
     */
    public static final String[] columns = new String[] { "_id", "chkl_n", "chkl_rem",
            "chkl_cd", "chkl_td", "chkl_lc", "chkl_chke", "chkl_uchke", "chkl_s", "chkl_cl",
            "chkl_hchke" };


    /**
     * Projection for the chkl_pup queries; its order fixes the column indexes in their cursors.
     */
    public static final String[] pupilColumns = new String[] { "_id", "chkl_pup_chkl", "chkl_pup_p",
            "chkl_pup_lc", "chkl_pup_r", "chkl_pup_chks", "chkl_pup_as" };


    private static final String createChecklistSql = "create table if not exists chkl" + primaryKeyColumns
            + "chkl_n text,"
            + "chkl_rem text,"
            + "chkl_cd date,"
            + "chkl_td date,"
            + "chkl_lc date,"
            + "chkl_chke integer,"
            + "chkl_uchke integer,"
            + "chkl_s integer,"
            + "chkl_cl integer,"
            + "chkl_hchke integer);";

    
    /**
     * The UNIQUE pair allows at most one row per checklist and pupil.
     */
    private static final String createPupilSql = "create table if not exists chkl_pup (_id integer primary key autoincrement, "
            + "chkl_pup_chkl integer,"
            + "chkl_pup_p integer,"
            + "chkl_pup_lc date,"
            + "chkl_pup_r text,"
            + "chkl_pup_chks integer,"
            + "chkl_pup_as integer,"
            + uniqueClause + "(chkl_pup_chkl,chkl_pup_p));";


    public static void createTables(SQLiteDatabase db) {
        db.execSQL(createChecklistSql);
        db.execSQL(createPupilSql);
    }

    public static void createIndexes(SQLiteDatabase db) {
        db.execSQL(finishedIndex + "chkl(chkl_cl, chkl_s, chkl_td);");
        db.execSQL(pupilIndex + "chkl_pup(chkl_pup_chkl, chkl_pup_as, chkl_pup_chks);");
    }

    public static void createTriggers(SQLiteDatabase db) {
        // Deleting a checklist deletes its chkl_pup rows; OLD is the deleted chkl row, so the body
        // reads DELETE from chkl_pup WHERE OLD._id = chkl_pup.chkl_pup_chkl.
        String trigger = 
            checklistFkTrigger + afterDeleteOn + "chkl" + forEachRowBegin
            + deleteFrom + "chkl_pup" + whereOld + "_id" + equalsOp + "chkl_pup.chkl_pup_chkl" 
            + endTrigger;
        db.execSQL(trigger);

        // Deleting a pupil deletes every chkl_pup row that references it.
        trigger = 
            pupilFkTrigger + afterDeleteOn + Database.pupilsTable + forEachRowBegin 
            + deleteFrom + "chkl_pup"  + whereOld + "_id"  + equalsOp + "chkl_pup" + dot + "chkl_pup_p"
            + endTrigger;
        db.execSQL(trigger);

        // Deleting a class deletes its checklists.
        trigger = 
            classFkTrigger + afterDeleteOn + Database.classesTable + forEachRowBegin 
            + deleteFrom + "chkl" + whereOld + "_id"  + equalsOp + "chkl" + dot + "chkl_cl" 
            + endTrigger;

        db.execSQL(trigger);
    }


    public static long saveChecklist(SQLiteDatabase db, long rowId, String name, String remark,
            Date targetDate, int checkedExcellent, int uncheckedExcellent, int status, long classId,
            int hiddenChecked) {
        // Both dates are stored in DateUtils2's text form, the same form deleteChecklistsBetween
        // compares against.
        String nowDate = DateUtils2.formatDateTime(new Date());
        String target = DateUtils2.formatDateTime(targetDate);
        
        ContentValues initialValues = new ContentValues();
        initialValues.put("chkl_n", name);
        initialValues.put("chkl_rem", remark);
        initialValues.put("chkl_td", target);
        initialValues.put("chkl_lc", nowDate);
        initialValues.put("chkl_chke", checkedExcellent);
        initialValues.put("chkl_uchke", uncheckedExcellent);
        initialValues.put("chkl_s", status);
        initialValues.put("chkl_cl", classId);
        initialValues.put("chkl_hchke", hiddenChecked);

        // chkl_cd is written only on insert, so an update keeps the creation date while chkl_lc
        // moves to now.
        if (rowId == -1) {
            initialValues.put("chkl_cd", nowDate);
        }
        // Returns the new id, or -1 if the insert fails; an update returns rowId even when no row
        // matched.
        return saveRow(db, rowId, initialValues, "chkl");
    }


    /**
     * Passes the entry's getters positionally to savePupilChecklist, so the value after getId
     * lands in pupilId and so on; reordering either side changes which column receives which
     * value.
     */
    public static long saveChecklistItem(Database db, Reminder entry) {
        return savePupilChecklist(
                db.database, entry.getId(), entry.getEndMillis(), entry.getStartMillis(), entry.getName(),
                entry.getPriority(), entry.getLevel());
    }


    /**
     * Passes nine getter results positionally to saveChecklist's parameters after the database, so
     * their order decides which chkl column each one fills.
     */
    public static long saveChecklistRecord(Database db, DateEntry entry) {
        return saveChecklist(
                db.database, entry.getId(), entry.getText(), entry.getLabel(), entry.getDate(),
                entry.getYear(), entry.getMonth(), entry.getDay(), entry.getSequence(),
                entry.getStatus());
    }


    public static long savePupilChecklist(SQLiteDatabase db, long rowId, Long pupilId,
            Long checklistId, String remark, int checkStatus, int answerStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("chkl_pup_chkl", checklistId);
        initialValues.put("chkl_pup_p", pupilId);
        initialValues.put("chkl_pup_r", remark);
        initialValues.put("chkl_pup_chks", checkStatus);
        initialValues.put("chkl_pup_as", answerStatus);
        // chkl_pup_lc gets the save time on insert and update alike.
        initialValues.put("chkl_pup_lc", DateUtils2.formatDateTime(new Date()));
        
        // Inserting a checklist and pupil pair that already exists breaks the UNIQUE pair, so the
        // insert returns -1.
        return saveRow(db, rowId, initialValues, "chkl_pup");
    }


    public static Cursor getPupilChecklistsByChecklist(SQLiteDatabase db, long checklistId) {
        // The id is concatenated into the WHERE text, and rows come sorted by chkl_pup_chks.
        Cursor cursor = db.query("chkl_pup", pupilColumns, "chkl_pup_chkl" + equalsOp + checklistId,
                null, null, null, "chkl_pup_chks");
        
        if (cursor != null) {
            // Positions the cursor on the first row; with no match moveToFirst returns false and
            // the cursor stays empty, so the count has to be checked before reading.
            cursor.moveToFirst();
        }
        
        return cursor;
    }


    public static Cursor getPupilChecklistByPupil(SQLiteDatabase db, long checklistId, long pupilId) {
        Cursor cursor = db.query("chkl_pup", pupilColumns, "chkl_pup_chkl" + equalsOp + checklistId
                + andOp + "chkl_pup_p" + equalsOp + pupilId, null, null, null, "chkl_pup_chks");
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        
        return cursor;
    }


    public static Cursor getPupilChecklistsBetween(Database db, long pupilId, Date start, Date end) {
        // Unless both dates are given, the range stays empty and no date filter applies.
        String range = "";
        
        if (start != null && end != null) {
            range = Database.buildDateRange("chkl.chkl_td", start, end, true);
        }
        
        // For pupil 7 this keeps that pupil's rows with chkl_pup_as = 1, joins each to its
        // checklist, adds the checklist's target date, creation date and name after chkl_pup.*,
        // and sorts by check status, then newest target date first. The range text follows the
        // last condition with no joiner added here.
        String query = selectPrefix
                + "chkl_pup.*" + separator
                + "chkl.chkl_td" + separator + "chkl.chkl_cd" + separator + "chkl.chkl_n"
                + " FROM chkl_pup, chkl "
                + " WHERE chkl_pup.chkl_pup_p = " + pupilId
                + " AND chkl_pup.chkl_pup_chkl = chkl._id AND chkl_pup.chkl_pup_as = 1" + range
                + " ORDER BY chkl_pup.chkl_pup_chks ASC , chkl.chkl_td DESC ";
        
        Cursor checklists = db.rawQuery(query);

        return checklists;
    }


    public static Cursor getChecklistsInRange(Database db, long classId, int limit,
            Schedule range) {
        Cursor data = null;

        String rangeClause = "";
        if (range != null) {
            rangeClause = Database.buildDateRange("chkl.chkl_td", range.getStart(), range.getEnd(), true);
        }

        // SQLite treats a negative LIMIT as no bound; a limit of 10 returns at most ten checklists
        // of the class, lowest status first, then latest target date.
        String query = selectPrefix
                + "chkl.* "
                + "FROM chkl "
                + "WHERE chkl.chkl_cl" + equalsOp + classId + rangeClause
                + " ORDER BY chkl_s ASC , chkl_td DESC " + limitClause + limit;

        data = db.rawQuery(query);
        return data;
    }


    public static Cursor getChecklist(SQLiteDatabase db, long rowId) {
        Cursor chk = db.query("chkl", columns, "_id" + equalsOp + rowId, null, null, null, null);
        
        if (chk != null) {
            chk.moveToFirst();
        }
        
        return chk;
    }


    public static boolean deleteChecklist(SQLiteDatabase db, long rowId) {
        // True only when a row was removed; the checklist trigger then removes that checklist's
        // chkl_pup rows.
        return db.delete("chkl", "_id" + equalsOp + rowId, null) > 0;
    }


    public static void deleteChecklistsBetween(SQLiteDatabase db, Date start, Date end, long classId) {
        String startDate = DateUtils2.formatDateTime(start);
        String endDate = DateUtils2.formatDateTime(end);

        // Deletes the class's checklists whose target date lies in the half-open span, so a row
        // dated exactly at end stays. The comparison is on text written by the same DateUtils2
        // call that saveChecklist uses.
        String query = "DELETE FROM chkl" +
            whereClause + "chkl_td" + " >= " + "'" + startDate + "'" + andOp + "chkl_td" + " < " + "'" +
            endDate + "'" + andOp + "chkl_cl" + equalsOp + classId;
        
        // Each deleted chkl row fires the checklist trigger, which also clears its chkl_pup rows.
        db.execSQL(query);
    }


}
