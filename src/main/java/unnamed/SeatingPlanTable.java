/*
 * Defines two SQLite tables, seating plans (sps) and the placements of students in them (sps_st),
 * together with triggers that remove dependent rows, and static helpers to save, query and delete
 * rows. The tables are created first and the triggers added afterwards; rows are then written
 * through insertSeat and insertSeatStudent and read back through cursors. A placement is linked to
 * its plan by sps_st_sp and to its student by sps_st_s, and a plan is linked to its class by
 * sps_cl.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class SeatingPlanTable extends SqlBase{
    private static String seatsFkConstraint = SqlBase.triggerCreatePrefix+" fkc_seatingplan_seats";
    private static String studentFkConstraint = SqlBase.triggerCreatePrefix+" fkc_seatingplan_seats_student";
    private static String existsClause = " EXISTS(SELECT * FROM ";
    private static String notExistsClause = " NOT EXISTS(SELECT * FROM ";
    private static String columnsClause=" (_id integer primary key autoincrement, ";
    /**
     * Columns, in order, of the cursor that querySeats returns.
     */
    public static final String[] seatColumns = new String[] {"_id", "sps_n", "sps_rem", "sps_cd", "sps_lc", "sps_s", "sps_cl", "sps_z", "sps_xs", "sps_ys", "sps_sla", "sps_bc"};
    /**
     * Columns, in order, of the cursor that querySeatStudents returns.
     */
    public static final String[] seatStudentColumns = new String[] {"_id", "sps_st_sp", "sps_st_s", "sps_st_lc", "sps_st_r", "sps_st_stts", "sps_st_x_p", "sps_st_y_p", "sps_st_x_s", "sps_st_y_s", "sps_st_rot", "sps_st_typ", "sps_st_igu", "sps_st_co"};
    private static final String createSeatsSql = "create table if not exists sps"+columnsClause+"sps_n"+ SqlBase.textComma+"sps_rem"+ SqlBase.textComma+"sps_cd"+ SqlBase.dateComma+"sps_lc"+ SqlBase.dateComma+"sps_s"+ SqlBase.integerComma+"sps_cl"+ SqlBase.integerComma+"sps_z"+ SqlBase.realDefault1Comma+"sps_xs"+ SqlBase.integerDefault0Comma+"sps_ys"+ SqlBase.integerDefault0Comma+"sps_sla"+SqlBase.integerDefault0Comma+"sps_bc"+ SqlBase.integerDefaultMinus1 +");";
    /**
     * The unique clause on plan and student allows each student at most one placement per plan, so
     * the database rejects a second row for the same pair.
     */
    private static final String createSeatStudentsSql = "create table if not exists sps_st (_id integer primary key autoincrement, sps_st_sp"+ SqlBase.integerComma+"sps_st_s"+ SqlBase.integerComma+"sps_st_lc"+ SqlBase.dateComma+"sps_st_r"+ SqlBase.textComma+"sps_st_stts"+ SqlBase.integerComma+ "sps_st_x_p" +SqlBase.integerComma+"sps_st_y_p"+SqlBase.integerComma+"sps_st_x_s"+SqlBase.integerComma+"sps_st_y_s"+SqlBase.integerComma+"sps_st_rot"+SqlBase.integerComma+"sps_st_typ"+SqlBase.integerComma+"sps_st_igu"+ SqlBase.textComma+"sps_st_co"+ SqlBase.integerComma+SqlBase.uniqueClause+"(sps_st_sp,sps_st_s));";

    /**
     * Both statements use if not exists, so calling this on an existing database leaves the tables
     * as they are.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(createSeatsSql);
        db.execSQL(createSeatStudentsSql);
    }

    public static void upgradeTables(SQLiteDatabase db) {

    }

    public static void addForeignKeys(SQLiteDatabase database) {
        // After a plan row is deleted, the placements whose sps_st_sp equals the old _id are
        // deleted as well.
        database.execSQL(seatsFkConstraint+ SqlBase.afterDeleteOn+"sps"+ SqlBase.forEachRowBegin+ SqlBase.deleteFrom+"sps_st"+ SqlBase.whereOld+"_id"+ SqlBase.equalsOp+"sps_st.sps_st_sp"+ SqlBase.endTrigger);
        // Deleting a pupil removes that pupil's placements in every plan.
        database.execSQL(studentFkConstraint+ SqlBase.afterDeleteOn+Database.pupilsTable+ SqlBase.forEachRowBegin+ SqlBase.deleteFrom+"sps_st"+ SqlBase.whereOld+"_id"+ SqlBase.equalsOp+"sps_st"+ SqlBase.dot+"sps_st_s"+ SqlBase.endTrigger);
        // Deleting a class removes the plans whose sps_cl equals the class id.
        database.execSQL(SqlBase.triggerCreatePrefix+" fkc_class_seating_plan"+ SqlBase.afterDeleteOn+Database.classesTable+ SqlBase.forEachRowBegin+ SqlBase.deleteFrom+"sps"+ SqlBase.whereOld+"_id"+ SqlBase.equalsOp+"sps"+ SqlBase.dot+"sps_cl"+ SqlBase.endTrigger);
    }

    /**
     * Writes a plan row. A rowId of -1 marks a new row and is the only case that sets the creation
     * date sps_cd, so an update keeps the original date while sps_lc is refreshed on every save.
     */
    public static long insertSeat(SQLiteDatabase db, long rowId, String planName, String remarks, int seats, long kId, float zoom, int xOffset, int yOffset, int slantAngle, int boardColor)
    {
        String now = DateUtils2.formatDateTime(new Date());
        ContentValues contentValues = new ContentValues();
        contentValues.put("sps_n", planName);
        contentValues.put("sps_rem", remarks);
        contentValues.put("sps_lc", now);
        contentValues.put("sps_s", seats);
        contentValues.put("sps_cl", kId);
        contentValues.put("sps_z", zoom);
        contentValues.put("sps_xs", xOffset);
        contentValues.put("sps_ys", yOffset);
        contentValues.put("sps_sla", slantAngle);
        contentValues.put("sps_bc", boardColor);
        if (rowId==-1)
        {
            contentValues.put("sps_cd", now);
        }
        return saveRow(db, rowId, contentValues, "sps");
    }

    public static long insertSeatRecord(Database database, Event event)
    {
        // Event fields are mapped by position: getId becomes the row id, getStartTime the student
        // id, getEndTime the plan id and getLocation the role, and so on down to getDuration as
        // the colour.
        return insertSeatStudent(database.database, event.getId(), event.getStartTime(), event.getEndTime(), event.getLocation(), event.getReminder(), event.getColorIndex(), event.getPriority(), event.getStatus(), event.getSyncState(), event.getRetries(), event.getSortIndex(), event.getNotes(), event.getDuration());
    }

    public static long insertSeatAssignment(Database database, Product product)
    {
        // Product fields are mapped by position onto insertSeat: getText is the plan name, getName
        // the remarks, getQuantity the seat count, getCreatedAt the class id, getPrice the zoom
        // and getRank the board colour.
        return insertSeat(database.database, product.getId(), product.getText(), product.getName(), product.getQuantity(), product.getCreatedAt(), product.getPrice(), product.getHits(), product.getLikes(), product.getShares(), product.getRank());
    }

    /**
     * Stores kId as the plan reference and sId as the student, which is the reverse of the
     * parameter order; sps_st_lc is set to the current time on every save.
     */
    public static long insertSeatStudent(SQLiteDatabase db, long rowId, Long sId, Long kId, String role, int status, int x_p, int y_p, int x_s, int y_s, int rotation, int type, String igu, int color)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sps_st_sp", kId);
        contentValues.put("sps_st_s", sId);
        contentValues.put("sps_st_r", role);
        contentValues.put("sps_st_stts", status);
        contentValues.put("sps_st_x_p", x_p);
        contentValues.put("sps_st_y_p", y_p);
        contentValues.put("sps_st_x_s", x_s);
        contentValues.put("sps_st_y_s", y_s);

        contentValues.put("sps_st_rot", rotation);
        contentValues.put("sps_st_typ", type);
        contentValues.put("sps_st_igu", igu);
        contentValues.put("sps_st_co", color);
        contentValues.put("sps_st_lc", DateUtils2.formatDateTime(new Date()));
        return saveRow(db, rowId, contentValues, "sps_st");
    }

    public static boolean deleteSeatStudent(SQLiteDatabase db, long rowId) {
        // Returns true when at least one row was removed; the id is a long, so it is concatenated
        // into the where clause without quoting.
        int deletedRows = db.delete("sps_st", "_id"+ SqlBase.equalsOp+ rowId, null);
        return deletedRows>0;
    }

    public static Cursor querySeatStudents(SQLiteDatabase db, long spId) {
        Cursor mCursor = db.query("sps_st", seatStudentColumns, "sps_st_sp"+ SqlBase.equalsOp+spId, null, null, null, null);
        if (mCursor != null) {
            // The cursor is moved to its first row before it is returned, so it can be read at
            // once; when nothing matches, an empty cursor is returned.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public static Cursor querySeatStudentsForClass(Database database, long classId, int limit)
    {
        // Returns the id and name of up to limit plans that belong to classId.
        return database.rawQuery(SqlBase.selectPrefix+"sps"+ SqlBase.dot+"_id"+ SqlBase.comma+"sps"+ SqlBase.dot+"sps_n"+ SqlBase.fromClause+"sps"+ SqlBase.whereClause+"sps"+ SqlBase.dot+"sps_cl"+ SqlBase.equalsOp+classId+ SqlBase.limitClause+limit);
    }

    public static Cursor querySeatNames(Database database, int limit)
    {
        // Joins plans with their class and returns the plan id, the plan name and the class name
        // for up to limit plans across all classes.
        return database.rawQuery(SqlBase.selectPrefix+"sps"+ SqlBase.dot+"_id"+ SqlBase.comma+"sps"+ SqlBase.dot+"sps_n"+ SqlBase.comma+ Database.classesTable+ SqlBase.dot+"name"+ SqlBase.fromClause+"sps"+ SqlBase.comma+ Database.classesTable+ SqlBase.whereClause+"sps"+ SqlBase.dot+"sps_cl"+ SqlBase.equalsOp+ Database.classesTable+ SqlBase.dot+"_id"+ SqlBase.limitClause+limit);
    }

    public static Cursor querySeats(SQLiteDatabase db, long rowId) {
        Cursor mCursor = db.query("sps", seatColumns, "_id"+ SqlBase.equalsOp+rowId, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Provide a cursor over the students of a certain class that have no place yet in the given seating plan.
     *
     * @param cId ID of the class.
     * @param sp ID of the seating plan.
     *
     * @return A Cursor with id, first name, last name and p_vis of those students.
     */
    public static Cursor querySeatingByClass(SQLiteDatabase db, long cId, long sp)
    {
        Cursor mCursor = null;
        mCursor = db.rawQuery(buildPupilSeatQuery(cId, sp), null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Build the raw query to be used for querySeatingByClass.
     */
    public static String buildPupilSeatQuery(long cId, long sp)
    {
        // Selects the pupils linked to class cId through pucl whose id has no sps_st row for plan
        // sp. For cId 3 and sp 7, it lists the pupils of class 3 that are not yet placed in plan
        // 7.
        return SqlBase.selectPrefix+Database.pupilsTable+ SqlBase.dot+"_id"+ SqlBase.comma+Database.pupilsTable+ SqlBase.dot+"firstname"+ SqlBase.comma+Database.pupilsTable+ SqlBase.dot+"lastname"+ SqlBase.comma+Database.pupilsTable+ SqlBase.dot+"p_vis"+ SqlBase.fromClause+Database.pupilsTable+ SqlBase.comma+ "pucl"+ SqlBase.whereClause+"pu_cl_c"+ SqlBase.equalsOp+cId+ SqlBase.andOp+Database.pupilsTable+ SqlBase.dot+"_id"+ SqlBase.equalsOp+"pu_cl_p"+ SqlBase.andOp+ notExistsClause+"sps_st"+ SqlBase.whereClause+"sps_st"+ SqlBase.dot+"sps_st_sp"+ SqlBase.equalsOp+sp+ SqlBase.andOp+"sps_st"+ SqlBase.dot+"sps_st_s"+ SqlBase.equalsOp+Database.pupilsTable+ SqlBase.dot+"_id)";
    }

    public static boolean deleteSeat(SQLiteDatabase db, long rowId) {
        // Once addForeignKeys has run, deleting a plan here also fires the trigger that removes
        // its placements.
        int deletedRows = db.delete("sps", "_id"+ SqlBase.equalsOp+ rowId, null);
        return deletedRows>0;
    }
}
