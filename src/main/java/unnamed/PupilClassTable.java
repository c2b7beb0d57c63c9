/*
 * Maintains pucl, the link table recording which pupil belongs to which class, and runs the
 * queries that join it with the pupils, classes, subjects and entries tables. createTable must run
 * before createIndex and createTriggers, which both need the table to exist. The UNIQUE pair on
 * pu_cl_p and pu_cl_c allows one link per pupil and class, and two AFTER DELETE triggers drop
 * links when either side is deleted. Date filters come from Database.buildDateRange and are
 * appended after a WHERE that already holds a condition.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class PupilClassTable extends SqlBase {

    private static String pupilFkTrigger = triggerCreatePrefix + " fkc_pupil_pupil_class";

    private static String classFkTrigger = triggerCreatePrefix + " fkc_class_pupil_class";

    /**
     * Serves lookups by pupil such as getPupilClassesByPupil and getClassesOfPupilWithColumns.
     */
    private static String relationIndex = createIndexPrefix + " pupil_class_relation ON ";
    
    public static final String[] columns = new String[] { "_id", "pu_cl_p", "pu_cl_c", "pu_cl_lc" };
    
    /**
     * A second link for the same pupil and class violates the UNIQUE pair.
     */
    private static final String createSql = "create table if not exists pucl" + primaryKeyColumns
            + "pu_cl_p integer,"
            + "pu_cl_c integer,"
            + "pu_cl_lc date,"
            + uniqueClause + "(pu_cl_p,pu_cl_c));";
    
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    public static void createIndex(SQLiteDatabase db) {
        db.execSQL(relationIndex + "pucl(pu_cl_p);");
    }

    public static void createTriggers(SQLiteDatabase db) {
        // Removes a deleted pupil's links to every class.
        String trigger = 
            pupilFkTrigger + afterDeleteOn + Database.pupilsTable + forEachRowBegin 
            + deleteFrom + "pucl"  + whereOld + "_id"  + equalsOp + "pucl" + dot + "pu_cl_p"
            + endTrigger;

        db.execSQL(trigger);

        // Removes every link of a deleted class; the pupils themselves stay.
        trigger = 
            classFkTrigger + afterDeleteOn + Database.classesTable + forEachRowBegin 
            + deleteFrom + "pucl" + whereOld + "_id"  + equalsOp + "pucl" + dot + "pu_cl_c" 
            + endTrigger;

        db.execSQL(trigger);
    }

    /**
     * Returns the pupil's row only when that pupil is linked to classId, otherwise an empty
     * cursor. A null id becomes the text null, and an equality with NULL is never true, so no rows
     * come back.
     */
    public static Cursor getPupilsInClass(Database db, Long pupilId, Long classId) {
        return db.rawQuery(selectPrefix + Database.pupilsTable  + ".* "
                     + fromClause + Database.pupilsTable + comma + "pucl "
                     + whereClause +  Database.pupilsTable + dot + "_id=" + pupilId
                     + andOp + Database.pupilsTable + dot + "_id=pucl" + dot + "pu_cl_p"
                     + andOp + "pucl" + dot + "pu_cl_c" + equalsOp + classId);
    }

    public static long savePupilClass(SQLiteDatabase db, long rowId, Long pupilId, Long classId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("pu_cl_p", pupilId);
        initialValues.put("pu_cl_c", classId);
        // pu_cl_lc records the time of the last save.
        initialValues.put("pu_cl_lc", DateUtils2.formatDateTime(new Date()));
        
        // Inserting an existing pupil and class pair makes the insert return -1.
        return saveRow(db, rowId, initialValues, "pucl");
    }

    public static Cursor getPupilClassesByPupil(SQLiteDatabase db, long pupilId) {
        // Unlike the single-row helpers in ChecklistTable, this cursor is returned without
        // moveToFirst.
        return db.query("pucl", columns, "pu_cl_p" + " = " + pupilId, null, null, null, null);
    }

    public static Cursor getClassesOfPupil(Database db, long pupilId) {
        return getClassesOfPupilWithColumns(db, pupilId, Database.classesTable + ".* ");
    }

    public static Cursor getClassNamesOfPupil(Database db, long pupilId) {
        return getClassesOfPupilWithColumns(db, pupilId, Database.classesTable + ".name ");
    }

    /**
     * columns is pasted raw into the select list, so it must be SQL text such as the two wrappers
     * above pass. Classes come sorted by class_six, then name.
     */
    public static Cursor getClassesOfPupilWithColumns(Database db, long pupilId, String columns) {
        return db.rawQuery(selectPrefix + columns 
                + fromClause + Database.classesTable + ", pucl "
                + whereClause + Database.classesTable + dot + "_id=pucl" + dot + "pu_cl_c"
                + andOp + "pucl" + dot + "pu_cl_p" + equalsOp + pupilId + orderBy + "class_six, name ASC");
    }

    public static Cursor getPupilsInClassByBirthday(Database db, long classId, Date startDate, Date endDate) {
        // Every call builds the range, which follows the class condition without a joiner added
        // here; pupils come sorted by last then first name.
        String range = Database.buildDateRange(
                Database.pupilsTable + dot + "birthday",
                startDate,
                endDate,
                true);

        return db.rawQuery(selectPrefix + Database.pupilsTable  + ".* "
                + fromClause + Database.pupilsTable + comma + "pucl "
                + whereClause + Database.pupilsTable + dot + "_id=pucl" + dot + "pu_cl_p"
                + andOp + "pucl" + dot + "pu_cl_c" + equalsOp + classId
                + range + orderBy +  "lastname" + ", " + "firstname" + " ASC");
    }

    public static Cursor getPupilsByBirthday(Database db, Date startDate, Date endDate) {
        String range = Database.buildDateRange(
                Database.pupilsTable + dot + "birthday",
                startDate,
                endDate,
                true);

        // With an empty range there is no WHERE. The range starts with its own joiner, so it is
        // appended after an always true condition.
        return db.rawQuery(selectPrefix
                + Database.pupilsTable  + ".* "
                + fromClause + Database.pupilsTable + " "
                + (range.length() == 0 ? "" : "where 1=1" + range)
                + orderBy +  "lastname" + ", " + "firstname" + " ASC");
    }

    public static Cursor getPupilsWithClassByBirthday(Database db, Date startDate, Date endDate) {
        String range = Database.buildDateRange(Database.pupilsTable + dot + "birthday",
                startDate, endDate, true);

        // The EXISTS subquery keeps only pupils linked to at least one class, each listed once
        // however many classes they have; the range follows the closing parenthesis of EXISTS, so
        // it filters pupils by birthday.
        return db.rawQuery(selectPrefix + Database.pupilsTable + ".* "
                + fromClause + Database.pupilsTable + " "
                + whereClause + existsSelect + "pucl" + whereClause + Database.pupilsTable + dot + "_id"
                + equalsOp + "pucl" + dot + "pu_cl_p" + ") "
                + range + orderBy + "lastname, firstname ASC");
    }

    public static Cursor getPupilsInClassByDateAndSubject(Database db, long classId, Date startDate, Date endDate, long subjectId, long type) {
        String range = Database.buildDateRange(Database.entriesTable + dot + "date", startDate, endDate, true);

        // Returns the class's pupils with no entry of the given type for subjectId, or with
        // subject_id -1, inside the date range; the range sits inside NOT EXISTS, so it narrows
        // the entries checked, not the pupils.
        return db.rawQuery(selectPrefix + Database.pupilsTable  + ".* "
                + fromClause + Database.pupilsTable + comma + "pucl "
                + whereClause + Database.pupilsTable + dot + "_id=pucl" + dot + "pu_cl_p"
                + andOp + "pucl" + dot + "pu_cl_c" + equalsOp + classId
                + andOp + notExistsSelect + Database.entriesTable
                + whereClause + Database.entriesTable + dot + "pupil_id" + equalsOp + Database.pupilsTable + dot + "_id"
                + andOp + " ( " + Database.entriesTable + dot + "subject_id" + equalsOp + subjectId
                + orOp + Database.entriesTable + dot + "subject_id" + equalsOp + "-1) "
                + andOp + Database.entriesTable + dot + "type" + equalsOp + type + range + ") "
                + orderBy +  "lastname" + ", " + "firstname" + " ASC");
    }

    /**
     * Mirrors getPupilsInClassByDateAndSubject with EXISTS instead of NOT EXISTS: for the same
     * arguments it returns the ids of the class's pupils that do have such an entry, so the two
     * results split the class between them. No ORDER BY is applied.
     */
    public static Cursor getPupilIdsInClassByDateAndSubject(Database db, long classId, Date startDate, Date endDate, long subjectId, long type) {
        String range = Database.buildDateRange(Database.entriesTable + dot + "date", startDate, endDate, true);

        return db.rawQuery(selectPrefix + Database.pupilsTable  + dot + "_id"
                + fromClause + Database.pupilsTable + comma + "pucl "
                + whereClause + Database.pupilsTable + dot + "_id=pucl" + dot + "pu_cl_p"
                + andOp + "pucl" + dot + "pu_cl_c" + equalsOp + classId
                + andOp + existsSelect + Database.entriesTable
                + whereClause + Database.entriesTable + dot + "pupil_id" + equalsOp + Database.pupilsTable + dot + "_id"
                + andOp + " ( " + Database.entriesTable + dot + "subject_id" + equalsOp + subjectId
                + orOp + Database.entriesTable + dot + "subject_id" + equalsOp + "-1) "
                + andOp + Database.entriesTable + dot + "type" + equalsOp + type + range + ") ");
    }


    public static Cursor getSubjectsOfPupil(Database db, long pupilId) {
        // Subjects whose class column matches a class the pupil is linked to; the UNIQUE pair
        // leaves at most one matching link per subject, so each subject appears once.
        return db.rawQuery(selectPrefix + Database.subjectsTable + ".* "
                + fromClause + Database.subjectsTable + comma + "pucl "
                + whereClause + Database.subjectsTable + dot + "class" + equalsOp + "pucl"
                + dot + "pu_cl_c" + andOp + "pucl" + dot + "pu_cl_p=" + pupilId
                + orderBy + "subject" + " ASC");
    }


    public static boolean deletePupilClass(SQLiteDatabase db, long pupilId, long classId) {
        // Removes only the link; the pupil and the class rows stay.
        return db.delete("pucl", "pu_cl_p" + equalsOp + pupilId
                + andOp + "pu_cl_c" + equalsOp + classId, null) > 0;
    }

    public static void deletePupilsOfClass(Database db, long classId) {
        // Deletes the pupil rows themselves for every pupil linked to classId, not only the links.
        // Each deletion fires the pupil triggers created here and in ChecklistTable, so those
        // pupils also lose their links to other classes and their chkl_pup rows.
        String query =
            deleteFrom + Database.pupilsTable + whereClause 
            + existsSelect + "pucl" + whereClause + "pu_cl_c" + equalsOp + classId
            + andOp + Database.pupilsTable + dot + "_id" + equalsOp + "pucl" + dot + "pu_cl_p" + " )";
        
        db.database.execSQL(query);
    }


}
