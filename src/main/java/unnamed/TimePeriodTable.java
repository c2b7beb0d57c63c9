/*
 * Defines the SQLite table tp of named time periods with start and end dates, and static helpers
 * to create and index it and to save, list, read and delete rows. Dates are stored as formatted
 * text, and rows are written through saveRow, with rowId choosing the row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class TimePeriodTable extends SqlBase {
    private static String clsFkConstraint = SqlBase.triggerCreatePrefix+" fkc_st_pe_att";
    private static String classFkConstraint = SqlBase.triggerCreatePrefix+" fkc_cl_att";
    private static String classEntryFkConstraint = SqlBase.triggerCreatePrefix+" fkc_cl_e_att";
    private static String studentEntryFkConstraint = SqlBase.triggerCreatePrefix+" fkc_st_e_att";
    private static String studentPositionFkConstraint = SqlBase.triggerCreatePrefix+" fkc_st_po_att";
    private static String dateIndexClause = SqlBase.createIndexPrefix+" tp_date ON ";
    public static final String[] timePeriodColumns = new String[] {"_id", "tp_id", "tp_pid", "tp_t", "tp_n", "tp_sn", "tp_w", "tp_sd", "tp_ed", "tp_r", "tp_lc"};
    /**
     * The weight column tp_w defaults to -1 when a row is inserted without it.
     */
    private static final String createTimePeriodSql = "create table if not exists tp"+ SqlBase.primaryKeyColumns+"tp_id"+ SqlBase.integerComma+"tp_pid"+ SqlBase.integerComma+"tp_t"+ SqlBase.integerComma+"tp_n"+ SqlBase.textComma+"tp_sn"+ SqlBase.textComma+"tp_w"+ SqlBase.realDefaultMinus1Comma+"tp_sd"+ SqlBase.dateComma+"tp_ed"+ SqlBase.dateComma+"tp_r"+ SqlBase.textComma+"tp_lc"+ SqlBase.dateType +");";


    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTimePeriodSql);
    }
    public static void addDateIndex(SQLiteDatabase db) {
        // The index covers the start and end dates, the same columns that queryTimePeriods sorts
        // by.
        db.execSQL(dateIndexClause+"tp(tp_sd, tp_ed);");
    }

    public static void upgradeTable(SQLiteDatabase db) {

    }
    /**
     * Unlike the seating plan table, no creation date is kept here. tp_lc is set to the current
     * time on every save, and both dates are formatted the same way as that stamp.
     */
    public static long insertTimePeriod(SQLiteDatabase db, long rowId, long kId, long type, long parent, float weight, Date sd, Date ed, String bn, String sn, String room)
    {
        String lc = DateUtils2.formatDateTime(new Date());
        String startDate = DateUtils2.formatDateTime(sd);
        String endDate = DateUtils2.formatDateTime(ed);
        ContentValues contentValues = new ContentValues();
        contentValues.put("tp_id", kId);
        contentValues.put("tp_pid", parent);
        contentValues.put("tp_t", type);
        contentValues.put("tp_n", bn);
        contentValues.put("tp_sn", sn);
        contentValues.put("tp_w", weight);
        contentValues.put("tp_sd", startDate);
        contentValues.put("tp_ed", endDate);
        contentValues.put("tp_r", room);
        contentValues.put("tp_lc", lc);
        return saveRow(db, rowId, contentValues, "tp");
    }

    public static Cursor queryTimePeriods(Database database) {
        // The newest start date comes first; periods that start at the same time are ordered by
        // end date, latest first.
        return database.rawQuery(SqlBase.selectPrefix+"tp"+ SqlBase.allColumns+ SqlBase.fromClause+"tp"+ SqlBase.orderBy+"tp_sd"+ SqlBase.descending+ ", tp_ed"+ SqlBase.descending);
    }

    public static Cursor queryTimePeriod(SQLiteDatabase db, long rowId) {
        Cursor mCursor = db.query("tp", timePeriodColumns, "_id"+ SqlBase.equalsOp+rowId, null, null, null, null);
        if (mCursor != null) {
            // The cursor is placed on the matching row, if there is one, before it is returned.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public static boolean deleteTimePeriod(SQLiteDatabase db, long rowId) {
        // Returns false when no row has that id.
        int deletedRows = db.delete("tp", "_id"+ SqlBase.equalsOp+ rowId, null);
        return deletedRows>0;
    }

}
