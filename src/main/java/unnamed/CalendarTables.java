/*
 * Stores the app's calendar data in three SQLite tables: calendars (cldr), entries (cldr_ent) and
 * time blocks (cldr_tb). It also seeds those tables with default calendars, school time blocks and
 * regional holidays. The save methods turn a model object into ContentValues, format every date
 * with DateUtils2.formatDateTime and pass the row to saveRow along with the object's id. The read
 * methods build SQL text from fragments inherited from SqlBase and return raw cursors, and most of
 * them left-join each entry to its calendar, class and subject. Holidays are stored as ordinary
 * entries with calendar -1, type 1 and the fixed flag set, so the entry queries show them under
 * any calendar.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

/**
 * Every member is static, so the class holds no per-instance state and acts only on the database
 * handle passed into each call. Methods that take an SQLiteDatabase call its delete, query and
 * execSQL directly. Methods that take a Database use its one-argument rawQuery instead.
 * insertHolidayRange moves between the two by passing db.database to insertEntry.
 */
public class CalendarTables extends SqlBase
{

    /**
     * Opens a correlated subquery. The caller adds the WHERE part and the closing parenthesis, as
     * queryDistinctEntries does through NOT_EXISTS_PREFIX.
     */
    private static String EXISTS_PREFIX = " EXISTS(SELECT * FROM ";
    /**
     * Built from EXISTS_PREFIX during static initialisation. Java rejects a forward reference to a
     * static field in an initializer, so EXISTS_PREFIX must stay declared above this line.
     */
    private static String NOT_EXISTS_PREFIX = " NOT" + EXISTS_PREFIX;
    /**
     * Begins each table's column list with an autoincrement integer key named _id. The CREATE
     * strings below append the remaining column definitions after it.
     */
    private static String COLUMNS_HEADER = " (_id integer primary key autoincrement, ";
    /**
     * Separates selected columns, ORDER BY keys and index columns in the statements built below.
     */
    private static String COMMA = ",";


    /**
     * Used with SET_KEYWORD to build the UPDATE bodies of the delete triggers in
     * createForeignKeys. The surrounding spaces let both be concatenated directly with table and
     * column names.
     */
    private static String UPDATE_KEYWORD= "UPDATE ";
    private static String SET_KEYWORD = " SET ";

    /**
     * Column names of cldr in the same order as CREATE_CALENDAR_SQL, with _id first.
     */
    public static final String[] CALENDAR_COLUMNS = new String[] { "_id", "cldr_n", "cldr_rem", "cldr_cd", "cldr_lc", "cldr_s", "cldr_bc" };
    /**
     * Each column name is followed by an inherited type fragment, and the last one is closed with
     * ");". Because of "if not exists", a cldr table that is already present is left as it is.
     * Columns added to this string therefore never reach a database created before the change.
     */
    private static final String CREATE_CALENDAR_SQL = "create table if not exists " + "cldr" + COLUMNS_HEADER + "cldr_n" + textComma +
                                                               "cldr_rem" + textComma + "cldr_cd" + dateComma + "cldr_lc" + dateComma + "cldr_s" + integerComma + "cldr_bc" + integerDefaultMinus1 + ");";

    /**
     * Lists every entry column in the order of CREATE_ENTRY_SQL. getEntry passes this array as its
     * projection, so a column index from that cursor matches the index here. For example, index 1
     * is cldr_e_cldr, the calendar id that insertEntry fills from getLocalId().
     */
    public static final String[] ENTRY_COLUMNS = new String[] { "_id", "cldr_e_cldr", "cldr_e_s", "cldr_e_lc", "cldr_e_r", "cldr_e_stts", "cldr_e_c", "cldr_e_t",
                                                         "cldr_e_s_d", "cldr_e_e_d", "cldr_e_s_e", "cldr_e_s_f", "cldr_e_s_f_e", "cldr_e_s_e_d", "cldr_e_s_c", "cldr_e_s_wd", "cldr_e_typ", "cldr_e_rt", "cldr_e_co", "cldr_e_w", "cldr_e_sp",
                                                         "cldr_e_s_e_t", "cldr_e_v", "cldr_e_lov", "cldr_e_tco", "cldr_e_ca", "cldr_e_sti", "cldr_e_sti2", "cldr_e_sti3" };

    /**
     * Every column except the last is followed by an inherited comma fragment, and cldr_e_sti3
     * ends with integerType before ");". Appending a column therefore means changing that final
     * fragment as well. Besides _id there are 28 columns, and insertEntry writes a value into each
     * of them.
     */
    private static final String CREATE_ENTRY_SQL = "create table if not exists " + "cldr_ent (_id integer primary key autoincrement, cldr_e_cldr" + integerComma + "cldr_e_s" + integerComma + "cldr_e_lc" + dateComma  + "cldr_e_r" + textComma + "cldr_e_stts" + integerComma + "cldr_e_c" + integerComma + "cldr_e_t" + textComma +
            "cldr_e_s_d" + dateComma + "cldr_e_e_d" + dateComma + "cldr_e_s_e" + integerComma + "cldr_e_s_f" + integerComma + "cldr_e_s_f_e" + integerComma + "cldr_e_s_e_d" + dateComma + "cldr_e_s_c" + dateComma + "cldr_e_s_wd" + textComma + "cldr_e_typ" + integerComma + "cldr_e_rt" + integerComma + "cldr_e_co" + integerComma + "cldr_e_w" + textComma + "cldr_e_sp" + integerComma + "cldr_e_s_e_t" + integerComma+
                                              "cldr_e_v" + integerComma + "cldr_e_lov" + integerComma + "cldr_e_tco" + integerComma + "cldr_e_ca" + integerComma + "cldr_e_sti" + integerComma  + "cldr_e_sti2" + integerComma + "cldr_e_sti3" + integerType + ");";

    /**
     * Column names of cldr_tb in the order of CREATE_TIME_BLOCK_SQL.
     */
    public static final String[] TIME_BLOCK_COLUMNS = new String[] { "_id", "cldr_tb_n", "cldr_tb_st", "cldr_tb_et", "cldr_tb_lc" };
    /**
     * Start and end are stored as full date-time text from formatDateTime, not as a time of day
     * alone. Each stored value therefore also carries the day of the Date it was built from.
     */
    private static final String CREATE_TIME_BLOCK_SQL = "create table if not exists " + "cldr_tb" + COLUMNS_HEADER + "cldr_tb_n" + textComma +
                                                   "cldr_tb_st" + dateComma + "cldr_tb_et" + dateComma +
                                                   "cldr_tb_lc" + dateType + ");";

    /**
     * Each statement does nothing when its table already exists, so this can be run again on an
     * existing database without error. createForeignKeys needs cldr_ent to exist, so it has to run
     * after this method.
     */
    public static void createTables(SQLiteDatabase db)
    {
        db.execSQL(CREATE_CALENDAR_SQL);
        db.execSQL(CREATE_ENTRY_SQL);
        db.execSQL(CREATE_TIME_BLOCK_SQL);
    }

    /**
     * These indexes support the entry filters. calendar_date covers the start-date bound on
     * cldr_e_s_d. calendar_ser pairs the serId column cldr_e_s_e with the start date, matching the
     * lookups in deleteEntriesFrom and queryEntriesBySeries. calendar_class pairs cldr_e_c with
     * the start date for the class filter of queryEntries. Whether a repeated call fails depends
     * on the inherited createIndexPrefix.
     */
    public static void createIndexes(SQLiteDatabase db)
    {
        db.execSQL(createIndexPrefix + "calendar_date ON cldr_ent(cldr_e_s_d);");
        db.execSQL(createIndexPrefix + "calendar_ser ON cldr_ent(cldr_e_s_e" + COMMA + "cldr_e_s_d);");
        db.execSQL(createIndexPrefix + "calendar_class ON cldr_ent(cldr_e_c" + COMMA + "cldr_e_s_d);");
    }

    /**
     * Call after createTables and after Database.classesTable exists. SQLite rejects CREATE TRIGGER
     * when the table named after ON is not there, while the tables inside the trigger body are
     * looked up only when it fires.
     */
    public static void createForeignKeys(SQLiteDatabase db)
    {
        // Rows in Database.entriesTable that referenced the deleted entry stay in place with
        // e_ceid set to -1. From then on they no longer count in the EC column of queryEntries.
        db.execSQL(triggerCreatePrefix + " dt_cal_calentry_classentry" + afterDeleteOn + "cldr_ent" + forEachRowBegin +
                   UPDATE_KEYWORD + Database.entriesTable + SET_KEYWORD + "e_ceid" + equalsOp + " -1 " + whereOld + "_id" + equalsOp + Database.entriesTable + dot + "e_ceid" + endTrigger);
        // Does the same for Database.serialInputsTable. When the referenced entry is deleted, its
        // si_ceid is set to -1, so those rows drop out of the SC count that queryEntries computes.
        db.execSQL(triggerCreatePrefix + " dt_cal_calentry_si" + afterDeleteOn + "cldr_ent" + forEachRowBegin +
                   UPDATE_KEYWORD + Database.serialInputsTable + SET_KEYWORD + "si_ceid" + equalsOp + " -1 " + whereOld + "_id" + equalsOp + Database.serialInputsTable + dot + "si_ceid" + endTrigger);
        // Deleting a class deletes the calendar entries whose cldr_e_c holds its id. SQLite fires
        // the two triggers above for every row this trigger deletes. So rows in
        // Database.entriesTable and Database.serialInputsTable that pointed at those entries are kept
        // with -1, not removed.
        db.execSQL(triggerCreatePrefix + " fkc_class_calendar_entry" + afterDeleteOn + Database.classesTable + forEachRowBegin + deleteFrom + "cldr_ent" +
                   whereOld + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_c" + endTrigger);
    }

    /**
     * Saves a ScheduleItem as a cldr row and returns whatever saveRow returns for cal.getId() in
     * table cldr. getText goes to cldr_n, getTitle to cldr_rem, getRank to cldr_s and getDepth to
     * cldr_bc.
     */
    public static long insertCalendar(SQLiteDatabase db, ScheduleItem cal)
    {
        // One timestamp serves both cldr_lc and, for a new row, cldr_cd. When a calendar is
        // created, the two columns therefore hold the identical string.
        String currentTime = DateUtils2.formatDateTime(new Date());

        ContentValues values = new ContentValues();
        values.put("cldr_n", cal.getText());
        values.put("cldr_rem", cal.getTitle());

        values.put("cldr_lc", currentTime);
        values.put("cldr_s", cal.getRank());
        values.put("cldr_bc", cal.getDepth());
        // cldr_cd is supplied only when the id is -1. For any other id it is left out of the
        // values, so the write does not set it.
        if(cal.getId() == -1)
            values.put("cldr_cd", currentTime);

        return saveRow(db, cal.getId(), values, "cldr");
    }

    /**
     * Maps every field of a TaskRecord onto its cldr_ent column and passes the row to saveRow with
     * entry.getId(). The return value is saveRow's own.
     */
    public static long insertEntry(SQLiteDatabase db, TaskRecord entry)
    {
        // All three dates go through the same formatter that the queries use for their bounds.
        // Stored values and query bounds are therefore written in one format, which the textual
        // comparisons in the WHERE clauses rely on.
        String startDate = DateUtils2.formatDateTime(entry.getStartDate());
        String endDate = DateUtils2.formatDateTime(entry.getEndDate());
        String seriesEndDate = DateUtils2.formatDateTime(entry.getDeadline());

        ContentValues values = new ContentValues();
        // cldr_e_cldr holds the calendar id. A value of -1, as insertHolidayRange sets, makes the
        // entry match any calId in queryEntries.
        values.put("cldr_e_cldr", entry.getLocalId());
        // cldr_e_s is the column that the queries join to the subjects table's _id.
        // queryDistinctEntries compares the same column with its serId argument.
        values.put("cldr_e_s", entry.getRemoteId());
        values.put("cldr_e_r", entry.getTitle());
        values.put("cldr_e_stts", entry.getStatus());
        // cldr_e_c is the column read by the class join, by the class filter of queryEntries and
        // by the fkc_class_calendar_entry trigger. Deleting a class removes every entry whose
        // value here equals that class's _id.
        values.put("cldr_e_c", entry.getStartTime());

        values.put("cldr_e_t", entry.getNotes());
        // cldr_e_s_d and cldr_e_e_d are the pair that buildDateRangeClause tests for overlap.
        // cldr_e_s_d on its own is also the bound for the series deletes and lookups and for the
        // exact-day match in queryEntriesByType.
        values.put("cldr_e_s_d", startDate);
        values.put("cldr_e_e_d", endDate);
        // cldr_e_s_e is the serId that deleteEntriesBySeries, deleteEntriesFrom and
        // queryEntriesBySeries match on.
        values.put("cldr_e_s_e", entry.getOffsetMs());
        values.put("cldr_e_s_f", entry.getLevel());

        values.put("cldr_e_s_f_e", entry.getPhase());
        values.put("cldr_e_s_e_d", seriesEndDate);
        values.put("cldr_e_s_c", entry.getWeight());
        values.put("cldr_e_s_wd", entry.getCode());
        // cldr_e_typ is the type that queryEntries compares with typeId and that
        // queryEntriesForDay requires to be 1.
        values.put("cldr_e_typ", entry.getMarker());

        values.put("cldr_e_rt", entry.getStage());
        values.put("cldr_e_co", entry.getExtent());
        values.put("cldr_e_w", entry.getTags());
        values.put("cldr_e_sp", entry.getSortKey());
        values.put("cldr_e_s_e_t", entry.getRepeatCount());

        // queryEntries tests cldr_e_v = 1 both in its type filter and in its fixed-only filter. An
        // entry with this flag set therefore passes the type filter whatever its cldr_e_typ holds.
        values.put("cldr_e_v", entry.isLocked());
        values.put("cldr_e_lov", entry.getMode());
        values.put("cldr_e_tco", entry.getColour());
        values.put("cldr_e_ca", entry.isPinned());
        values.put("cldr_e_sti", entry.isArchived());
        values.put("cldr_e_sti2", entry.isStarred());
        values.put("cldr_e_sti3", entry.isFlagged());
        // The last-change column is set to the current time on every save, whether the row is new
        // or already exists.
        values.put("cldr_e_lc", DateUtils2.formatDateTime(new Date()));
        return saveRow(db, entry.getId(), values, "cldr_ent");
    }

    /**
     * Saves a DailyRange into cldr_tb under timeBlock.getId() and returns saveRow's result. The id
     * is read as a value, so this method cannot change the object's id. cldr_tb_lc records the
     * moment of the save.
     */
    public static long insertTimeBlock(SQLiteDatabase db, DailyRange timeBlock)
    {
        String startTime = DateUtils2.formatDateTime(timeBlock.getFrom());
        String endTime = DateUtils2.formatDateTime(timeBlock.getTo());

        String currentTime = DateUtils2.formatDateTime(new Date());

        ContentValues values = new ContentValues();
        values.put("cldr_tb_n", timeBlock.getText());
        values.put("cldr_tb_st", startTime);
        values.put("cldr_tb_et", endTime);
        values.put("cldr_tb_lc", currentTime);
        return saveRow(db, timeBlock.getId(), values, "cldr_tb");
    }

    /**
     * SQLiteDatabase.delete returns the number of rows removed, so the result is true only when a
     * time block with that _id existed.
     */
    public static boolean deleteTimeBlock(SQLiteDatabase db, long rowId)
    {
        return db.delete("cldr_tb", "_id" + equalsOp + rowId, null) > 0;
    }

    /**
     * Returns every time block sorted by cldr_tb_st, and by cldr_tb_et where starts are equal.
     * Both keys are compared as the stored text.
     */
    public static Cursor queryTimeBlocks(Database db)
    {
        return db.rawQuery(selectPrefix + "cldr_tb" + allColumns +
                    fromClause + "cldr_tb" + orderBy + "cldr_tb_st" + COMMA + "cldr_tb_et");
    }

    /**
     * Removing the row fires the two dt_cal_calentry triggers. Rows in the other tables that
     * pointed at it stay, with their reference set to -1. The result is true when a row was
     * removed.
     */
    public static boolean deleteEntry(SQLiteDatabase db, long rowId)
    {
        return db.delete("cldr_ent", "_id" + equalsOp + rowId, null) > 0;
    }

    /**
     * Deletes the entries of series serId whose start is at or after fromDate itself. Unlike
     * queryEntriesBySeries, the bound is not moved to the start of the day. So, with formatted
     * values that sort in time order, an entry at 08:00 survives a fromDate of 10:00 on the same
     * day, while a 10:00 entry is deleted.
     */
    public static boolean deleteEntriesFrom(SQLiteDatabase db, long serId, Date fromDate)
    {
        String fromDateString = DateUtils2.formatDateTime(fromDate);
        return db.delete("cldr_ent", "cldr_e_s_e" + equalsOp + serId + andOp +
                   "cldr_e_s_d >= '" + fromDateString + "'", null) > 0;
    }

    /**
     * Removes every entry of the series whatever its dates. The result is false when no entry
     * carried that serId.
     */
    public static boolean deleteEntriesBySeries(SQLiteDatabase db, long serId)
    {
        return db.delete("cldr_ent", "cldr_e_s_e" + equalsOp + serId, null) > 0;
    }

    /**
     * Each filter is optional: calId, typeId or classId of -1 switches its filter off, and so does
     * showOnlyFixedEntries being false. The date range applies only when both dates are given. A
     * clause gets a leading " and " only when an earlier clause is non-empty, and WHERE is added
     * only when their joined text is non-empty. For example, calId 3 and classId 7 alone give
     * roughly WHERE (cldr_e_cldr = 3 or cldr_e_cldr = -1) and cldr_e_c = 7.
     */
    public static Cursor queryEntries(Database db, long calId, Date startDate, Date endDate, int typeId,
                                      boolean showOnlyFixedEntries, long classId)
    {
        String calendarClause = "";

        // A calendar filter also admits entries with calendar -1, which is where
        // insertHolidayRange puts holidays. Holidays therefore show under whichever calendar is
        // selected.
        if(calId != -1)
            calendarClause = "(cldr_e_cldr" + equalsOp + calId + orOp + "cldr_e_cldr" + equalsOp + " -1) ";

        String typeClause = "";
        // Fixed entries pass the type filter whatever their cldr_e_typ. For example, typeId 2
        // still returns a holiday, which is stored with type 1 and cldr_e_v = 1.
        if(typeId != -1)
        {
             typeClause = (calendarClause.length() > 0 ? " and " : "") + "(" + "cldr_e_typ" + equalsOp + typeId +
                            orOp + "cldr_e_v" + equalsOp + "1)";
        }

        String validClause = "";
        // This requirement is ANDed with the type filter. Together with a typeId, (type or fixed)
        // and fixed reduces to the fixed entries alone.
        if(showOnlyFixedEntries)
            validClause = (typeClause.length() > 0 || calendarClause.length() > 0 ? " and " : "") +
                     "cldr_e_v" + equalsOp + "1";

        String classClause = "";
        // Filters on cldr_e_c, the same column that the class join below and the class delete
        // trigger use.
        if(classId != -1)
        {
            classClause = (validClause.length() > 0 || typeClause.length() > 0 || calendarClause.length() > 0 ? " and " : "") +
                            "cldr_e_c" + equalsOp + classId;
        }

        String dateClause = "";
        // Both dates are widened to whole days, so a startDate and endDate on the same day cover
        // that full day. The last argument is true when any of the four clauses above is
        // non-empty, so the range gets the joining and it needs.
        if(startDate != null && endDate != null)
        {
             Date startDateDay = DateUtils2.startOfDay(startDate);
             Date endDateDay = DateUtils2.endOfDay(endDate);

             dateClause = buildDateRangeClause("cldr_e_s_d", "cldr_e_e_d", startDateDay,
                                               endDateDay, validClause.length() > 0 || calendarClause.length() > 0 || typeClause.length() > 0 || classClause.length() > 0);
        }

        // EC and SC count the rows in Database.entriesTable and Database.serialInputsTable whose
        // e_ceid or si_ceid equals this entry's _id. The LEFT OUTER JOINs keep entries that have
        // no matching calendar, class or subject, and return null in those joined columns.
        String q_str = selectPrefix + "cldr_ent" + allColumns + COMMA +  "cldr" + dot + "cldr_bc" + COMMA +
                       Database.classesTable + dot + "name" + COMMA + Database.classesTable + dot + "class_bc" + COMMA +
                       Database.subjectsTable + dot + "subject" + COMMA + Database.classesTable + dot + "cl_tc,"
                + " (SELECT count(*) " + fromClause +  Database.entriesTable + whereClause +  Database.entriesTable + dot + "e_ceid" + equalsOp + "cldr_ent" + dot + "_id) AS EC,"
                + " (SELECT count(*) " + fromClause +  Database.serialInputsTable + whereClause + Database.serialInputsTable + dot + "si_ceid" + equalsOp + "cldr_ent" + dot + "_id) AS SC"
                + fromClause + "cldr_ent" + leftOuterJoin + "cldr" + onClause + "cldr" + dot + "_id" + equalsOp + "cldr_ent" +
                dot + "cldr_e_cldr" +
                leftOuterJoin + Database.classesTable + onClause + Database.classesTable + dot + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_c" +
                leftOuterJoin + Database.subjectsTable + onClause + Database.subjectsTable + dot + "_id" + equalsOp +
                "cldr_ent" + dot + "cldr_e_s" + ((calendarClause + typeClause + validClause + classClause + dateClause).length() > 0 ? whereClause : "") +
                calendarClause + typeClause + validClause + classClause + dateClause;
        return db.rawQuery(q_str);
    }

    /**
     * Returns null when seriesId is -1, so callers must check before reading. With fromDate, only
     * entries starting at or after the start of that day are returned. Same columns as
     * queryEntries without EC and SC.
     */
    public static Cursor queryEntriesBySeries(Database db, long seriesId, Date fromDate)
    {
        Cursor c = null;
        if(seriesId != -1)
        {
            String seriesClause = "";
            if(seriesId != -1)
                seriesClause = "cldr_e_s_e" + equalsOp + seriesId;

            String dateClause = "";
            // Only a lower bound is applied. Every later entry of the series is returned, with no
            // upper limit.
            if(fromDate != null)
            {
                // For example, a fromDate at 15:00 still returns an entry of the series at 08:00
                // on that same day.
                String fromDateStr = DateUtils2.formatDateTime(DateUtils2.startOfDay(fromDate));
                dateClause = (seriesClause.length() > 0 ? " and " : "") +
                         "cldr_e_s_d" + " >= '" + fromDateStr + "'";
            }


            // seriesClause is always non-empty here, so, unlike in queryEntries, WHERE is appended
            // without a check.
            String q_str = selectPrefix + "cldr_ent" + allColumns + COMMA +  "cldr" + dot + "cldr_bc" + COMMA +
                           Database.classesTable + dot + "name" + COMMA + Database.classesTable + dot + "class_bc" + COMMA +
                           Database.subjectsTable + dot + "subject" + COMMA + Database.classesTable + dot + "cl_tc" + fromClause + "cldr_ent" +
                           leftOuterJoin + "cldr" + onClause + "cldr" + dot + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_cldr" +
                           leftOuterJoin + Database.classesTable + onClause + Database.classesTable + dot + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_c" +
                           leftOuterJoin + Database.subjectsTable + onClause + Database.subjectsTable + dot + "_id" + equalsOp +
                           "cldr_ent" + dot + "cldr_e_s" + whereClause +
                           seriesClause + dateClause;


            c = db.rawQuery(q_str);
        }
        return c;
    }

    /**
     * Finds entries whose cldr_e_t equals the given text exactly, with case and trailing spaces
     * counted. With searchDate it also requires cldr_e_s_d to equal the start of that day.
     * insertHolidayRange uses this to find an earlier copy of a holiday before saving it.
     */
    public static Cursor queryEntriesByType(Database db, String type, Date searchDate)
    {
        // single quotes are doubled so the title stays inside the SQL literal
        String typeClause = "cldr_e_t" + equalsOp + "'" +  (type != null ? type.replace("'", "''") : null) + "'";
        String dateClause = "";
        if(searchDate != null)
        {
            // This is an equality test, not a range. Only entries whose stored start is exactly
            // the startOfDay value match. That holds for holidays, because insertHolidayRange
            // stores startOfDay as their start.
            String fromDate = DateUtils2.formatDateTime(DateUtils2.startOfDay(searchDate));
            // andOp supplies the connecting and, since typeClause always comes first.
            dateClause = andOp + "cldr_e_s_d = " + "'" + fromDate + "'";
        }

        return db.rawQuery(selectPrefix + "cldr_ent" + allColumns +
                   fromClause + "cldr_ent" + whereClause +
                   typeClause + dateClause);
    }

    /**
     * Returns the entries of type 1 that overlap a single day, joined the same way as in
     * queryEntries but without EC and SC.
     */
    public static Cursor queryEntriesForDay(Database db, Date day)
    {
        Date startDateDay = null;
        Date endDateDay = null;
        // Without a day, both bounds come from the current moment, one through DateUtils2.now()
        // and one through Calendar. They are then widened to the start and end of today.
        if(day == null)
        {
            startDateDay = DateUtils2.startOfDay(DateUtils2.now());
            endDateDay = DateUtils2.endOfDay(Calendar.getInstance().getTime());
        }
        else
        {
            startDateDay  = DateUtils2.startOfDay(day);
            endDateDay = DateUtils2.endOfDay(day);
        }

        // The type filter is always present. That is why buildDateRangeClause gets leadingAnd true
        // and WHERE is appended without a check.
        String typeClause = "cldr_e_typ" + equalsOp + "1";
        String dateClause = buildDateRangeClause("cldr_e_s_d", "cldr_e_e_d", startDateDay,
                                       endDateDay, true);

        String q_str = selectPrefix + "cldr_ent" + allColumns + COMMA +  "cldr" + dot + "cldr_bc" + COMMA +
                         Database.classesTable + dot + "name" + COMMA + Database.classesTable + dot + "class_bc" + COMMA +
                         Database.subjectsTable + dot + "subject" + COMMA + Database.classesTable + dot + "cl_tc" + fromClause + "cldr_ent" +
                         leftOuterJoin + "cldr" + onClause + "cldr" + dot + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_cldr" +
                         leftOuterJoin + Database.classesTable + onClause + Database.classesTable + dot + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_c" +
                         leftOuterJoin + Database.subjectsTable + onClause + Database.subjectsTable + dot + "_id" + equalsOp +
                         "cldr_ent" + dot + "cldr_e_s" + whereClause +
                         typeClause + dateClause;
        return db.rawQuery(q_str);
    }

    /**
     * Queries the single row by _id with the ENTRY_COLUMNS projection and moves to the first row.
     * For an unknown id the cursor is empty and moveToFirst returns false. Callers should check
     * getCount() before reading a column.
     */
    public static Cursor getEntry(SQLiteDatabase db, long rowId)
    {
        Cursor cursor = db.query("cldr_ent", ENTRY_COLUMNS, "_id" + equalsOp + rowId, null, null, null, null);
        if(cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * Returns at most one row. Among the entries with class classId and cldr_e_s equal to serId,
     * the NOT EXISTS keeps only the row that no other matching row beats with a larger _id. For
     * example, matching rows with _id 4, 9 and 12 yield only row 12. cldr_bc of its calendar comes
     * along through the join.
     */
    public static Cursor queryDistinctEntries(Database db, long classId, long serId)
    {
        String q_str = selectPrefix + "cldr_ent" + allColumns + COMMA +  "cldr" + dot + "cldr_bc" +
                       fromClause + "cldr_ent" + leftOuterJoin +
                       "cldr" + onClause + "cldr" + dot + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_cldr" +
                       whereClause + "cldr_ent" + dot + "cldr_e_c" + equalsOp + classId + andOp + "cldr_ent" +dot + "cldr_e_s" + equalsOp + serId +
                       andOp + NOT_EXISTS_PREFIX + "cldr_ent as cldrecomp " +
                       whereClause + "cldr_ent" + dot + "_id < cldrecomp" + dot + "_id" + andOp +  "cldrecomp" +dot + "cldr_e_c" + equalsOp + classId + andOp +
                       "cldrecomp" + dot + "cldr_e_s" + equalsOp + serId + ")";
        return db.rawQuery(q_str);
    }

    /**
     * Returns every calendar with no ORDER BY, so the row order is whatever SQLite produces.
     */
    public static Cursor queryCalendars(Database db)
    {
        return db.rawQuery(selectPrefix + "cldr" + allColumns +
                       fromClause + "cldr");
    }

    /**
     * Returns true when a row with that _id was removed. createForeignKeys defines no trigger on
     * cldr.
     */
    public static boolean deleteCalendar(SQLiteDatabase db, long rowId)
    {
        return db.delete("cldr", "_id" + equalsOp + rowId, null) > 0;
    }

    /**
     * Nothing here checks for existing calendars. Each call builds two new ScheduleItem objects
     * and hands each to insertCalendar.
     */
    public static void insertDefaultCalendars(Context ctx, SQLiteDatabase db)
    {
        // add standard local calendar
        ScheduleItem localCal = new ScheduleItem();
        localCal.setText(ctx.getResources().getString(R.string.local_calendar));
        // The title is looked up by a numeric resource id rather than an R constant, and the
        // second calendar uses the same id.
        localCal.setTitle(ctx.getResources().getString(2131166976));
        // insertCalendar stores this value in cldr_bc. Each default calendar gets its own value.
        localCal.setDepth(0xFF0000FF);
        insertCalendar(db, localCal);

        // add default task calendar
        ScheduleItem taskCal = new ScheduleItem();
        taskCal.setText(ctx.getResources().getString(R.string.task_calendar));
        taskCal.setTitle(ctx.getResources().getString(2131166976));
        taskCal.setDepth(0xFFFFFF00);
        insertCalendar(db, taskCal);

    }


    /**
     * Seeds eleven numbered blocks and four whole_day entries, fifteen inserts in all. Each
     * whole_day spans the two blocks inserted just before it. For example, whole_day1 runs from
     * the start of block1 (8:00) to the end of block2 (9:30).
     */
    public static void insertDefaultTimeBlocks(Context ctx, SQLiteDatabase db)
    {
         // add default time blocks
        DailyRange timeBlock = new DailyRange();

        // Only HOUR_OF_DAY and MINUTE are set below. Every stored time therefore keeps today's
        // date and the seconds and milliseconds of the moment this runs.
        Calendar tmpCal = Calendar.getInstance();
        Date currentDate = new Date();
        tmpCal.setTime(currentDate);

        // One DailyRange and one Calendar are reused for all fifteen inserts. The object's id is
        // never changed here, so each call hands saveRow the same id.
        tmpCal.set(Calendar.HOUR_OF_DAY, 8);
        tmpCal.set(Calendar.MINUTE, 0);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 8);
        tmpCal.set(Calendar.MINUTE, 45);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block1));
        // insertTimeBlock formats from and to into strings at call time. Changing tmpCal and
        // timeBlock afterwards does not alter the values already passed on.
        insertTimeBlock(db, timeBlock);

        //block 2
        tmpCal.set(Calendar.HOUR_OF_DAY, 8);
        tmpCal.set(Calendar.MINUTE, 45);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 30);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block2));
        insertTimeBlock(db, timeBlock);

        // wholeday 1
        tmpCal.set(Calendar.HOUR_OF_DAY, 8);
        tmpCal.set(Calendar.MINUTE, 0);
        // whole_day1 starts with block1 at 8:00 and ends with block2 at 9:30.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 30);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.whole_day1));
        insertTimeBlock(db, timeBlock);

        // block 3
        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 30);
        // block3 (9:30 to 9:50) lies between whole_day1 and whole_day2, so no whole_day range
        // covers it.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 50);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block3));
        insertTimeBlock(db, timeBlock);

        //block 4
        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 50);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 10);
        tmpCal.set(Calendar.MINUTE, 35);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block4));
        insertTimeBlock(db, timeBlock);

        tmpCal.set(Calendar.HOUR_OF_DAY, 10);
        tmpCal.set(Calendar.MINUTE, 35);
        // block5 runs from 10:35 to 11:20. It is the second block covered by whole_day2, which
        // starts at block4's 9:50.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 11);
        tmpCal.set(Calendar.MINUTE, 20);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block5));
        insertTimeBlock(db, timeBlock);

        // wholeday 2
        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 50);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 11);
        tmpCal.set(Calendar.MINUTE, 20);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.whole_day2));
        insertTimeBlock(db, timeBlock);

        tmpCal.set(Calendar.HOUR_OF_DAY, 11);
        tmpCal.set(Calendar.MINUTE, 20);
        // block6 (11:20 to 11:40) falls in the gap between whole_day2 and whole_day3.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 11);
        tmpCal.set(Calendar.MINUTE, 40);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block6));
        insertTimeBlock(db, timeBlock);

        tmpCal.set(Calendar.HOUR_OF_DAY, 11);
        tmpCal.set(Calendar.MINUTE, 40);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 12);
        tmpCal.set(Calendar.MINUTE, 25);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block7));
        insertTimeBlock(db, timeBlock);


        //block8
        tmpCal.set(Calendar.HOUR_OF_DAY, 12);
        tmpCal.set(Calendar.MINUTE, 25);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 13);
        tmpCal.set(Calendar.MINUTE, 10);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block8));
        insertTimeBlock(db, timeBlock);

        //wholeday3

        tmpCal.set(Calendar.HOUR_OF_DAY, 11);
        tmpCal.set(Calendar.MINUTE, 40);
        // whole_day3 covers block7 and block8, from 11:40 to 13:10.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 13);
        tmpCal.set(Calendar.MINUTE, 10);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.whole_day3));
        insertTimeBlock(db, timeBlock);

        //block9
        tmpCal.set(Calendar.HOUR_OF_DAY, 13);
        tmpCal.set(Calendar.MINUTE, 10);
        // block9 (13:10 to 13:25) is the third short block that no whole_day range covers.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 13);
        tmpCal.set(Calendar.MINUTE, 25);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block9));
        insertTimeBlock(db, timeBlock);

        //block 10

        tmpCal.set(Calendar.HOUR_OF_DAY, 13);
        tmpCal.set(Calendar.MINUTE, 25);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 14);
        tmpCal.set(Calendar.MINUTE, 10);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block10));
        insertTimeBlock(db, timeBlock);

        //block 11
        tmpCal.set(Calendar.HOUR_OF_DAY, 14);
        tmpCal.set(Calendar.MINUTE, 10);
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 14);
        tmpCal.set(Calendar.MINUTE, 55);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.block11));
        insertTimeBlock(db, timeBlock);


        //wholeday4
        tmpCal.set(Calendar.HOUR_OF_DAY, 13);
        tmpCal.set(Calendar.MINUTE, 25);
        // whole_day4 covers block10 and block11, from 13:25 to 14:55.
        timeBlock.setFrom(tmpCal.getTime());

        tmpCal.set(Calendar.HOUR_OF_DAY, 14);
        tmpCal.set(Calendar.MINUTE, 55);
        timeBlock.setTo(tmpCal.getTime());
        timeBlock.setText(ctx.getResources().getString(R.string.whole_day4));
        insertTimeBlock(db, timeBlock);
    }

    /**
     * Inserts holidays only when stateId and countryCode name the same region, for example 0 with
     * "DE-Baden-Württemberg" or 24 with "Ö-Wien". Any other pair, including a matching code with
     * another id, inserts nothing. countryCode is dereferenced in every test, so it must not be
     * null. Ids 0 to 15 start with insertGermanCommonHolidays and ids 16 to 24 with
     * insertAustrianCommonHolidays. Each branch then adds the region's own days and school holiday
     * ranges.
     */
    public static void insertStateHolidays(Database db, int stateId, String countryCode)
    {
        if(stateId == 0 && countryCode.equals("DE-Baden-Württemberg"))
        {
            insertGermanCommonHolidays(db);
            insertHoliday(db, "Heilige Drei Könige","06.01.2016");
            insertHoliday(db, "Fronleichnam","26.05.2016");
            // Titles are stored as written, trailing space included, and the lookup in
            // insertHolidayRange compares exact text. "Allerheiligen " and "Allerheiligen"
            // therefore count as different holidays.
            insertHoliday(db, "Allerheiligen ","01.11.2016");
            // A range runs from the start of its first day to the end of its last. It may cross
            // into the next year and is still stored as one entry.
            insertHolidayRange(db, "Winterferien ","23.12.2015", "09.01.2016");
            insertHolidayRange(db, "Osterferien ","24.03.2016", "02.04.2016");
            insertHolidayRange(db, "Pfingstferien ","17.05.2016", "28.05.2016");
            insertHolidayRange(db, "Sommerferien ","28.07.2016", "10.09.2016");
            insertHolidayRange(db, "Herbstferien ","31.10.2016", "04.11.2016");
            insertHolidayRange(db, "Winterferien ","23.12.2016", "07.01.2017");

            // holidays 2017
            insertHoliday(db, "Heilige Drei Könige", "06.01.2017");
            insertHoliday(db, "Fronleichnam", "15.06.2017");
            insertHoliday(db, "Allerheiligen ", "01.11.2017");

            insertHolidayRange(db, "Osterferien ", "10.04.2017", "21.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "06.06.2017", "16.06.2017");
            insertHolidayRange(db, "Sommerferien ", "27.07.2017", "09.09.2017");
            insertHolidayRange(db, "Herbstferien ", "30.10.2017", "03.11.2017");
            insertHolidayRange(db, "Winterferien ", "22.12.2017", "05.01.2018");

        }
        else if(stateId == 1 && countryCode.equals("DE-Bayern"))
        {
            // bayern
            insertGermanCommonHolidays(db);
            insertHoliday(db, "Heilige Drei Könige","06.01.2016");
            insertHoliday(db, "Fronleichnam","26.05.2016");
            insertHoliday(db, "Mariä Himmelfahrt","15.08.2016");
            insertHoliday(db, "Allerheiligen ","01.11.2016");

            // Titles matter for the lookup. Here the year-end break is stored as Weihnachtsferien,
            // while Baden-Württemberg stores its year-end break as Winterferien.
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "05.01.2016");
            insertHolidayRange(db, "Winterferien ","08.02.2016", "12.02.2016");
            insertHolidayRange(db, "Osterferien ","21.03.2016", "01.04.2016");
            insertHolidayRange(db, "Pfingstferien ","17.05.2016", "28.05.2016");
            insertHolidayRange(db, "Sommerferien ","30.07.2016", "12.09.2016");
            insertHolidayRange(db, "Herbstferien ","31.10.2016", "04.11.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "05.01.2017");

            // holidays 2017
            insertHoliday(db, "Heilige Drei Könige", "06.01.2017");
            insertHoliday(db, "Fronleichnam", "15.06.2017");
            insertHoliday(db, "Mariä Himmelfahrt", "15.08.2017");
            insertHoliday(db, "Allerheiligen ", "01.11.2017");
            insertHolidayRange(db, "Winterferien ", "27.02.2017", "03.03.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "22.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "06.06.2017", "16.06.2017");
            insertHolidayRange(db, "Sommerferien ", "29.07.2017", "11.09.2017");
            insertHolidayRange(db, "Herbstferien ", "30.10.2017", "03.11.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "23.12.2017", "05.01.2018");
        }
        else if(stateId == 2 && countryCode.equals("DE-Berlin"))
        {
            insertGermanCommonHolidays(db);
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "02.01.2016");
            insertHolidayRange(db, "Winterferien ","01.02.2016", "06.02.2016");
            insertHolidayRange(db, "Osterferien ","21.03.2016", "02.04.2016");
            // A one-day entry can share its title with a range, as Pfingstferien does here.
            // Because the lookup also matches the first day, the single day and the later range
            // stay separate entries.
            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday

            insertHolidayRange(db, "Pfingstferien ","17.05.2016", "18.05.2016");
            insertHolidayRange(db, "Sommerferien ","21.07.2016", "02.09.2016");
            insertHolidayRange(db, "Herbstferien ","17.10.2016", "28.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2016", "03.01.2017");

            // holidays 2017
            insertHolidayRange(db, "Winterferien ", "30.01.2017", "04.02.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "18.04.2017");
            // Unterrichtsfrei is inserted twice on separate days. Each lookup uses its own start
            // day, so this gives two entries.
            insertHoliday(db, "Unterrichtsfrei ", "24.05.2017");
            insertHoliday(db, "Unterrichtsfrei ", "26.05.2017"); // ascension day friday
            insertHolidayRange(db, "Pfingstferien ", "06.06.2017", "09.06.2017");
            insertHolidayRange(db, "Sommerferien ", "20.07.2017", "01.09.2017");
            insertHoliday(db, "Brückentag ", "02.10.2017");
            insertHolidayRange(db, "Herbstferien ", "23.10.2017", "04.11.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "21.12.2017", "02.01.2018");
        }
        else if(stateId == 3 && countryCode.equals("DE-Brandenburg"))
        {
            insertGermanCommonHolidays(db);
            insertHoliday(db, "Reformationstag", "31.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "02.01.2016");
            insertHolidayRange(db, "Winterferien ","01.02.2016", "06.02.2016");
            insertHolidayRange(db, "Osterferien ","23.03.2016", "02.04.2016");

            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday
            insertHoliday(db, "Pfingstferien ","17.05.2016");
            insertHolidayRange(db, "Sommerferien ","21.07.2016", "03.09.2016");
            insertHolidayRange(db, "Herbstferien ","17.10.2016", "28.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2016", "03.01.2017");

            insertHoliday(db, "Reformationstag", "31.10.2017");
            insertHolidayRange(db, "Winterferien ","30.01.2017", "04.02.2017");
            insertHolidayRange(db, "Osterferien ","10.04.2017", "18.04.2017");
            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday
            insertHolidayRange(db, "Sommerferien ", "20.07.2017", "01.09.2017");
            insertHoliday(db, "Brückentag ", "02.10.2017");
            insertHolidayRange(db, "Herbstferien ", "23.10.2017", "04.11.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "21.12.2017", "02.01.2018");
        }
        else if(stateId == 4 && countryCode.equals("DE-Bremen"))
        {
            insertGermanCommonHolidays(db);

            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "06.01.2016");
            insertHolidayRange(db, "Winterferien ","28.01.2016", "29.01.2016");
            insertHolidayRange(db, "Osterferien ","18.03.2016", "02.04.2016");

            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday
            insertHoliday(db, "Pfingstferien ","17.05.2016");

            insertHolidayRange(db, "Sommerferien ","23.06.2016", "03.08.2016");
            insertHolidayRange(db, "Herbstferien ","04.10.2016", "15.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","21.12.2016", "06.01.2017");

            insertHolidayRange(db, "Winterferien ","30.01.2017", "31.01.2017");
            insertHolidayRange(db, "Osterferien ","10.04.2017", "22.04.2017");

            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday

            insertHoliday(db, "Pfingstferien ", "06.06.2017");

            insertHolidayRange(db, "Sommerferien ","22.06.2017", "02.08.2017");
            insertHoliday(db, "Unterrichtsfrei ", "30.10.2017");
            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "14.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "22.12.2017", "06.01.2018");
        }
        else if(stateId == 5 && countryCode.equals("DE-Hamburg"))
        {
            // Hamburg
            insertGermanCommonHolidays(db);

            insertHolidayRange(db, "Weihnachtsferien ","21.12.2015", "01.01.2016");
            insertHoliday(db, "Winterferien ","29.01.2016");
            insertHolidayRange(db, "Osterferien ","07.03.2016", "18.03.2016");
            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday
            insertHolidayRange(db, "Pfingstferien ","17.05.2016", "20.05.2016");
            insertHolidayRange(db, "Sommerferien ","21.07.2016", "31.08.2016");
            insertHolidayRange(db, "Herbstferien ","17.10.2016", "28.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","27.12.2016", "06.01.2017");

            insertHoliday(db, "Winterferien ", "30.01.2017");
            insertHolidayRange(db, "Osterferien ", "06.03.2017", "17.03.2017");

            insertHolidayRange(db, "Pfingstferien ", "22.05.2017", "26.05.2017");


            insertHolidayRange(db, "Sommerferien ", "20.07.2017", "30.08.2017");
            insertHoliday(db, "Brückentag ", "02.10.2017");
            insertHolidayRange(db, "Herbstferien ", "16.10.2017", "27.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "22.12.2017", "05.01.2018");
        }
        else if(stateId == 6 && countryCode.equals("DE-Hessen"))
        {
            // Hessen
            insertGermanCommonHolidays(db);

            // Only the states that observe Fronleichnam add it in their own branch, because
            // insertGermanCommonHolidays leaves it out.
            insertHoliday(db, "Fronleichnam", "26.05.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "10.01.2016");
            insertHolidayRange(db, "Osterferien ","29.03.2016", "09.04.2016");
            insertHolidayRange(db, "Sommerferien ","18.07.2016", "26.08.2016");
            insertHolidayRange(db, "Herbstferien ","17.10.2016", "29.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","22.12.2016", "07.01.2017");

            insertHoliday(db, "Fronleichnam", "15.06.2017");
            insertHolidayRange(db, "Osterferien ", "03.04.2017", "15.04.2017");
            insertHolidayRange(db, "Sommerferien ", "03.07.2017", "11.08.2017");
            insertHolidayRange(db, "Herbstferien ", "09.10.2017", "21.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "13.01.2018");
        }
        else if(stateId == 7 && countryCode.equals("DE-Mecklenburg-Vorpommern"))
        {
            insertGermanCommonHolidays(db);

            // Reformationstag is added per state as well. Here and in the other eastern branches
            // it is a one-day entry.
            insertHoliday(db, "Reformationstag", "31.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","21.12.2015", "02.01.2016");
            insertHolidayRange(db, "Winterferien ","01.02.2016", "13.02.2016");
            insertHolidayRange(db, "Osterferien ","21.03.2016", "30.03.2016");
            insertHolidayRange(db, "Pfingstferien ", "14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","25.07.2016", "03.09.2016");
            insertHolidayRange(db, "Herbstferien ","24.10.2016", "28.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","22.12.2016", "02.01.2017");

            insertHoliday(db, "Reformationstag", "31.10.2017");

            insertHolidayRange(db, "Winterferien ", "06.02.2017", "08.02.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "19.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "02.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "24.07.2017", "02.09.2017");
            insertHolidayRange(db, "Herbstferien ", "23.10.2017", "30.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "21.12.2017", "03.01.2018");
        }
        else if(stateId == 8 && countryCode.equals("DE-Niedersachsen"))
        {
            // Niedersaschen
            insertGermanCommonHolidays(db);

            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "06.01.2016");
            insertHolidayRange(db, "Winterferien ","28.01.2016", "29.01.2016");
            insertHolidayRange(db, "Osterferien ","18.03.2016", "02.04.2016");

            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday
            insertHoliday(db, "Pfingstferien ","17.05.2016");

            insertHolidayRange(db, "Sommerferien ","23.06.2016", "03.08.2016");
            insertHolidayRange(db, "Herbstferien ","04.10.2016", "15.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","21.12.2016", "06.01.2017");

            insertHolidayRange(db, "Winterferien ","30.01.2017", "31.01.2017");
            insertHolidayRange(db, "Osterferien ","10.04.2017", "22.04.2017");

            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday

            insertHoliday(db, "Pfingstferien ", "06.06.2017");

            insertHolidayRange(db, "Sommerferien ","22.06.2017", "02.08.2017");
            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "13.10.2017");
            insertHoliday(db, "Brückentag ", "30.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "22.12.2017", "05.01.2018");
        }
        else if(stateId == 9 && countryCode.equals("DE-Nordrhein-Westfalen"))
        {
            insertGermanCommonHolidays(db);

            insertHoliday(db, "Fronleichnam", "26.05.2016");
            insertHoliday(db, "Allerheiligen ","01.11.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "06.01.2016");
            insertHolidayRange(db, "Osterferien ","21.03.2016", "02.04.2016");
            insertHoliday(db, "Pfingstferien ", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","11.07.2016", "23.08.2016");
            insertHolidayRange(db, "Herbstferien ","10.10.2016", "21.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2016", "06.01.2017");

            insertHoliday(db, "Fronleichnam", "15.06.2017");
            insertHoliday(db, "Allerheiligen ", "01.11.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "22.04.2017");

            insertHoliday(db, "Pfingstferien ", "06.06.2017");

            insertHolidayRange(db, "Sommerferien ", "17.07.2017", "29.08.2017");
            insertHolidayRange(db, "Herbstferien ", "23.10.2017", "04.11.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "27.12.2017", "06.01.2018");
        }
        else if(stateId == 10 && countryCode.equals("DE-Rheinland-Pfalz"))
        {
            insertGermanCommonHolidays(db);

            insertHoliday(db, "Fronleichnam", "26.05.2016");
            insertHoliday(db, "Allerheiligen ","01.11.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "08.01.2016");
            insertHolidayRange(db, "Osterferien ","18.03.2016", "01.04.2016");

            insertHolidayRange(db, "Sommerferien ","18.07.2016", "26.08.2016");
            insertHolidayRange(db, "Herbstferien ","10.10.2016", "21.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","22.12.2016", "06.01.2017");

            insertHoliday(db, "Fronleichnam", "15.06.2017");
            insertHoliday(db, "Allerheiligen ", "01.11.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "21.04.2017");

            insertHolidayRange(db, "Sommerferien ", "03.07.2017", "11.08.2017");
            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "13.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "22.12.2017", "09.01.2018");
        }
        else if(stateId == 11 && countryCode.equals("DE-Saarland"))
        {
            insertGermanCommonHolidays(db);

            insertHoliday(db, "Mariä Himmelfahrt","15.08.2016");
            insertHoliday(db, "Allerheiligen ","01.11.2016");

            insertHolidayRange(db, "Weihnachtsferien ","21.12.2015", "02.01.2016");
            insertHolidayRange(db, "Winterferien ","08.02.2016", "13.02.2016");
            insertHolidayRange(db, "Osterferien ","29.03.2016", "09.04.2016");
            insertHolidayRange(db, "Sommerferien ","18.07.2016", "27.08.2016");
            insertHolidayRange(db, "Herbstferien ","10.10.2016", "22.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","19.12.2016", "31.12.2016");

            insertHoliday(db, "Mariä Himmelfahrt", "15.08.2017");
            insertHoliday(db, "Allerheiligen ", "01.11.2017");
            insertHolidayRange(db, "Winterferien ", "27.02.2017", "04.03.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "22.04.2017");
            insertHolidayRange(db, "Sommerferien ", "03.07.2017", "14.08.2017");
            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "14.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "21.12.2017", "05.01.2018");
        }
        else if(stateId == 12 && countryCode.equals("DE-Sachsen"))
        {
            insertGermanCommonHolidays(db);

            insertHoliday(db, "Reformationstag", "31.10.2016");
            insertHoliday(db, "Buß- und Bettag","16.11.2016");
            insertHolidayRange(db, "Weihnachtsferien ","21.12.2015", "02.01.2016");
            insertHolidayRange(db, "Winterferien ","08.02.2016", "20.02.2016");
            insertHolidayRange(db, "Osterferien ","25.03.2016", "02.04.2016");

            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday

            insertHolidayRange(db, "Sommerferien ","27.06.2016", "05.08.2016");
            insertHolidayRange(db, "Herbstferien ","03.10.2016", "15.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2016", "02.01.2017");

            insertHoliday(db, "Reformationstag", "31.10.2017");
            insertHoliday(db, "Buß- und Bettag","16.11.2017");
            insertHolidayRange(db, "Winterferien ","13.02.2017", "24.02.2017");
            insertHolidayRange(db, "Osterferien ","13.04.2017", "22.04.2017");
            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday
            insertHolidayRange(db, "Sommerferien ", "26.06.2017", "04.08.2017");

            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "14.10.2017");
            insertHoliday(db, "Brückentag ", "30.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "23.12.2017", "02.01.2018");
        }
        else if(stateId == 13 && countryCode.equals("DE-Sachsen-Anhalt"))
        {
            insertGermanCommonHolidays(db);

            insertHoliday(db, "Heilige Drei Könige","06.01.2016");
            insertHoliday(db, "Reformationstag", "31.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","21.12.2015", "05.01.2016");
            insertHolidayRange(db, "Winterferien ","01.02.2016", "10.02.2016");
            insertHoliday(db, "Osterferien ","24.03.2016");
            insertHolidayRange(db, "Pfingstferien ", "06.05.2016", "14.05.2016");
            insertHolidayRange(db, "Sommerferien ","27.06.2016", "10.08.2016");
            insertHolidayRange(db, "Herbstferien ","04.10.2016", "15.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","19.12.2016", "02.01.2017");


            insertHoliday(db, "Heilige Drei Könige", "06.01.2017");
            insertHoliday(db, "Reformationstag", "31.10.2017");
            insertHolidayRange(db, "Winterferien ", "04.02.2017", "11.02.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "13.04.2017");
            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday
            insertHolidayRange(db, "Sommerferien ", "26.06.2017", "09.08.2017");
            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "13.10.2017");
            insertHoliday(db, "Brückentag ", "30.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "21.12.2017", "03.01.2018");
        }
        else if(stateId == 14 && countryCode.equals("DE-Schleswig-Holstein"))
        {
            insertGermanCommonHolidays(db);

            insertHolidayRange(db, "Weihnachtsferien ","21.12.2015", "06.01.2016");
            insertHolidayRange(db, "Osterferien ","24.03.2016", "09.04.2016");
            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday
            insertHolidayRange(db, "Sommerferien ","25.07.2016", "03.09.2016");
            insertHolidayRange(db, "Herbstferien ","17.10.2016", "29.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2016", "06.01.2017");

            insertHolidayRange(db, "Osterferien ", "07.04.2017", "21.04.2017");
            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday
            insertHolidayRange(db, "Sommerferien ", "24.07.2017", "02.09.2017");
            insertHolidayRange(db, "Herbstferien ", "16.10.2017", "27.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "21.12.2017", "06.01.2018");
        }
        else if(stateId == 15 && countryCode.equals("DE-Thüringen"))
        {
            insertGermanCommonHolidays(db);

            insertHoliday(db, "Reformationstag", "31.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2015", "02.01.2016");
            insertHolidayRange(db, "Winterferien ","01.02.2016", "06.02.2016");
            insertHolidayRange(db, "Osterferien ","24.03.2016", "02.04.2016");

            insertHoliday(db, "Pfingstferien ", "06.05.2016"); // Ascension day friday

            insertHolidayRange(db, "Sommerferien ","27.06.2016", "10.08.2016");
            insertHolidayRange(db, "Herbstferien ","10.10.2016", "22.10.2016");
            insertHolidayRange(db, "Weihnachtsferien ","23.12.2016", "31.12.2016");


            insertHoliday(db, "Reformationstag", "31.10.2017");
            insertHolidayRange(db, "Winterferien ", "06.02.2017", "11.02.2017");
            insertHolidayRange(db, "Osterferien ", "10.04.2017", "21.04.2017");
            insertHoliday(db, "Pfingstferien ", "26.05.2017"); // ascension day friday
            insertHolidayRange(db, "Sommerferien ", "26.06.2017", "09.08.2017");
            insertHolidayRange(db, "Herbstferien ", "02.10.2017", "14.10.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "22.12.2017", "05.01.2018");
        }
        else if(stateId == 16 && countryCode.equals("Ö-Burgenland"))
        {
            // The Austrian common set already contains Heilige Drei Könige, Fronleichnam, Mariä
            // Himmelfahrt and Allerheiligen. The Austrian branches therefore add only regional
            // days and school holidays.
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "St.Martin", "11.11.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","08.02.2016", "13.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","02.07.2016", "03.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "St.Martin", "11.11.2017");
            insertHolidayRange(db, "Semesterferien ", "13.02.2017", "18.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "01.07.2017", "03.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 17 && countryCode.equals("Ö-Kärnten"))
        {
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "Tag der Volksabstimmung", "10.10.2016");
            // St.Josef and the first Osterferien range start on the same day but have different
            // titles, so the lookup keeps them as two entries.
            insertHoliday(db, "St.Josef", "19.03.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","08.02.2016", "13.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","09.07.2016", "10.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "Tag der Volksabstimmung", "10.10.2017");
            insertHoliday(db, "St.Josef", "19.03.2017");
            insertHolidayRange(db, "Semesterferien ", "13.02.2017", "18.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "08.07.2017", "10.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 18 && countryCode.equals("Ö-Niederösterreich"))
        {
            insertAustrianCommonHolidays(db);

            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","01.02.2016", "06.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");
            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","02.07.2016", "03.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHolidayRange(db, "Semesterferien ", "06.02.2017", "11.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "01.07.2017", "03.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 19 && countryCode.equals("Ö-Oberösterreich"))
        {
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "St.Florian","04.05.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","15.02.2016", "20.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","09.07.2016", "10.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "St.Florian","04.05.2017");
            insertHolidayRange(db, "Semesterferien ", "20.02.2017", "25.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "08.07.2017", "10.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 20 && countryCode.equals("Ö-Salzburg"))
        {
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "St.Rupert","24.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","08.02.2016", "13.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","09.07.2016", "10.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "St.Rupert","24.09.2017");
            insertHolidayRange(db, "Semesterferien ", "13.02.2017", "18.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "08.07.2017", "10.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 21 && countryCode.equals("Ö-Steiermark"))
        {
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "St.Josef","19.03.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","15.02.2016", "20.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","09.07.2016", "10.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "St.Josef","19.03.2017");
            insertHolidayRange(db, "Semesterferien ", "20.02.2017", "25.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "08.07.2017", "10.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 22 && countryCode.equals("Ö-Tirol"))
        {
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "St.Josef","19.03.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","08.02.2016", "13.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","09.07.2016", "10.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "St.Josef","19.03.2017");
            insertHolidayRange(db, "Semesterferien ", "13.02.2017", "18.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "08.07.2017", "10.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 23 && countryCode.equals("Ö-Vorarlberg"))
        {
            insertAustrianCommonHolidays(db);

            insertHoliday(db, "St.Josef","19.03.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","13.02.2016", "21.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "28.03.2016");

            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "16.05.2016");
            insertHolidayRange(db, "Sommerferien ","09.07.2016", "10.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHoliday(db, "St.Josef","19.03.2017");
            insertHolidayRange(db, "Semesterferien ", "13.02.2017", "18.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "08.07.2017", "10.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
        else if(stateId == 24 && countryCode.equals("Ö-Wien"))
        {
            insertAustrianCommonHolidays(db);

            insertHolidayRange(db, "Weihnachtsferien ","24.12.2015", "06.01.2016");
            insertHolidayRange(db, "Semesterferien ","01.02.2016", "06.02.2016");
            insertHolidayRange(db, "Osterferien ","19.03.2016", "29.03.2016");
            insertHolidayRange(db, "Pfingstferien ","14.05.2016", "17.05.2016");
            insertHolidayRange(db, "Sommerferien ","02.07.2016", "03.09.2016");
            insertHolidayRange(db, "Weihnachtsferien ","24.12.2016", "07.01.2017");

            insertHolidayRange(db, "Semesterferien ", "06.02.2017", "11.02.2017");
            insertHolidayRange(db, "Osterferien ", "08.04.2017", "18.04.2017");
            insertHolidayRange(db, "Pfingstferien ", "03.06.2017", "06.06.2017");
            insertHolidayRange(db, "Sommerferien ", "01.07.2017", "03.09.2017");
            insertHolidayRange(db, "Weihnachtsferien ", "24.12.2017", "06.01.2018");
        }
    }

    /**
     * Nationwide German days shared by branches 0 to 15, inserted ahead of each state's own list.
     * Days that only some states observe, such as Fronleichnam or Reformationstag, are not here.
     */
    private static void insertGermanCommonHolidays(Database db)
    {
        insertHoliday(db, "1.Weihnachtsfeiertag", "25.12.2015");
        insertHoliday(db, "2.Weihnachtsfeiertag", "26.12.2015");
        insertHoliday(db, "Neujahr", "01.01.2016");
        insertHoliday(db, "Karfreitag","25.03.2016");

        insertHoliday(db, "Ostersonntag","27.03.2016");
        insertHoliday(db, "Ostermontag", "28.03.2016");
        insertHoliday(db, "Tag der Arbeit","01.05.2016");
        insertHoliday(db, "Christi Himmelfahrt","05.05.2016");
        insertHoliday(db, "Pfingstsonntag", "15.05.2016");
        insertHoliday(db, "Pfingstmontag ", "16.05.2016");
        insertHoliday(db, "Tag der Deutschen Einheit","03.10.2016");
        insertHoliday(db, "1.Weihnachtsfeiertag", "25.12.2016");
        insertHoliday(db, "2.Weihnachtsfeiertag", "26.12.2016");
        insertHoliday(db, "Neujahr", "01.01.2017");
        insertHoliday(db, "Karfreitag","14.04.2017");
        insertHoliday(db, "Ostersonntag","16.04.2017");
        insertHoliday(db, "Ostermontag", "17.04.2017");
        insertHoliday(db, "Tag der Arbeit","01.05.2017");
        insertHoliday(db, "Christi Himmelfahrt","25.05.2017");
        insertHoliday(db, "Pfingstsonntag", "04.06.2017");
        insertHoliday(db, "Pfingstmontag ", "05.06.2017");
        insertHoliday(db, "Tag der Deutschen Einheit","03.10.2017");

        // planned holidays for next year
        insertHoliday(db, "1.Weihnachtsfeiertag", "25.12.2017");
        insertHoliday(db, "2.Weihnachtsfeiertag", "26.12.2017");
        insertHoliday(db, "Neujahr", "01.01.2018");
    }

    /**
     * Nationwide Austrian days shared by branches 16 to 24, inserted before the regional entries.
     * Allerheiligen is written here without the trailing space that the German branches use, so
     * the two titles never match each other in the lookup.
     */
    private static void insertAustrianCommonHolidays(Database db)
    {
        insertHoliday(db, "Mariä Empfängnis","08.12.2015");
        insertHoliday(db, "Heiliger Abend","24.12.2015");

        insertHoliday(db, "Weihnachten", "25.12.2015");
        insertHoliday(db, "Stefanitag","26.12.2015");
        insertHoliday(db, "Silvester", "31.12.2015");
        insertHoliday(db, "Neujahr", "01.01.2016");
        insertHoliday(db, "Heilige Drei Könige","06.01.2016");
        insertHoliday(db, "Karfreitag","25.03.2016");
        insertHoliday(db, "Ostermontag", "28.03.2016");
        insertHoliday(db, "Staatsfeiertag","01.05.2016");
        insertHoliday(db, "Christi Himmelfahrt","05.05.2016");
        insertHoliday(db, "Pfingstmontag ", "16.05.2016");
        insertHoliday(db, "Fronleichnam","26.05.2016");
        insertHoliday(db, "Mariä Himmelfahrt","15.08.2016");
        insertHoliday(db, "Nationalfeiertag ", "26.10.2016");
        insertHoliday(db, "Allerheiligen","01.11.2016");
        insertHoliday(db, "Mariä Empfängnis","08.12.2016");
        insertHoliday(db, "Heiliger Abend","24.12.2016");
        insertHoliday(db, "Weihnachten", "25.12.2016");
        insertHoliday(db, "Stefanitag","26.12.2016");
        insertHoliday(db, "Silvester", "31.12.2016");
        insertHoliday(db, "Neujahr", "01.01.2017");
        insertHoliday(db, "Heilige Drei Könige","06.01.2017");
        insertHoliday(db, "Karfreitag","14.04.2017");
        insertHoliday(db, "Ostermontag", "17.04.2017");
        insertHoliday(db, "Staatsfeiertag","01.05.2017");
        insertHoliday(db, "Christi Himmelfahrt","25.05.2017");
        insertHoliday(db, "Pfingstmontag ", "05.06.2017");
        insertHoliday(db, "Fronleichnam","15.06.2017");
        insertHoliday(db, "Mariä Himmelfahrt","15.08.2017");
        insertHoliday(db, "Nationalfeiertag ", "26.10.2017");
        insertHoliday(db, "Allerheiligen","01.11.2017");
        insertHoliday(db, "Mariä Empfängnis","08.12.2017");
        insertHoliday(db, "Heiliger Abend","24.12.2017");
        insertHoliday(db, "Weihnachten", "25.12.2017");
        insertHoliday(db, "Stefanitag","26.12.2017");
        insertHoliday(db, "Silvester", "31.12.2017");
        insertHoliday(db, "Neujahr", "01.01.2018");
    }

    /**
     * A single day is a range from and to the same date, so the entry still spans from startOfDay
     * to endOfDay of that day.
     */
    private static void insertHoliday(Database db, String eventName, String date)
    {
        insertHolidayRange(db, eventName, date, date);
    }

    /**
     * Parses both dates, widens them to whole days and saves a TaskRecord with the title in
     * cldr_e_t, calendar -1, the fixed flag and type 1. The lookup uses only the title and the
     * first day. A second call with the same title and first day but a different last day
     * therefore starts from the entry already found, not from a new TaskRecord.
     */
    private static void insertHolidayRange(Database db, String eventName, String holiday_from, String holiday_to)
    {
        // Every caller in this class passes day.month.year text, so parseDateTime has to accept
        // that form.
        Date holiday_from_date = DateUtils2.parseDateTime(holiday_from);
        Date holiday_to_date = DateUtils2.parseDateTime(holiday_to);

        Date holiday_from_start = DateUtils2.startOfDay(holiday_from_date);
        // Widening the range makes even a one-day holiday overlap a day query for that date in
        // buildDateRangeClause.
        Date holiday_to_end = DateUtils2.endOfDay(holiday_to_date);

        // reuse an existing entry with the same title on the same day
        TaskRecord hday = new TaskRecord();
        Cursor holidays_check_c = queryEntriesByType(db, eventName, holiday_from_start);
        // With no match, hday stays the new TaskRecord and keeps its default for every field not
        // set below.
        if(holidays_check_c.getCount() > 0)
            hday = ScheduleCursorReader.readSchedule(holidays_check_c);
        holidays_check_c.close();

        // cldr_e_t carries the title, which is what queryEntriesByType matches the next time this
        // holiday is inserted.
        hday.setNotes(eventName);
        // setLocked maps to cldr_e_v. The holiday therefore passes both the fixed-only filter and
        // the type filter of queryEntries.
        hday.setLocked(true);
        // Calendar -1 makes the holiday appear under any calendar filter in queryEntries.
        hday.setLocalId(-1);
        hday.setStartDate(holiday_from_start);
        hday.setEndDate(holiday_to_end);
        // setMarker maps to cldr_e_typ. Type 1 is what queryEntriesForDay selects, so holidays
        // appear in its results.
        hday.setMarker(1);
        // setExtent goes to cldr_e_co and setStage to cldr_e_rt, and both get the same fixed value
        // for every holiday.
        hday.setExtent(0xFFD2D2D2);
        hday.setStage(-1);
        // insertEntry takes the underlying SQLiteDatabase, reached here through db.database.
        insertEntry(db.database, hday);
    }

    /**
     * An entry is kept when it starts before endDate and ends after startDate, so entries that
     * begin before the range or end after it still count. For a one-day range, an entry from the
     * previous evening to this morning passes, while one ending exactly at the range start does
     * not, because both comparisons are strict. The values are compared as formatted strings, so
     * this follows time order only as far as formatDateTime output sorts that way.
     */
    public static String buildDateRangeClause(String startColumn, String endColumn,
                                              Date startDate, Date endDate, boolean leadingAnd)
    {
        String dateRangeClause = "";
        // Returns an empty string when both dates are null. Callers append the result directly, so
        // an empty string adds no condition.
        if(startDate != null || endDate != null)
        {
            // Both bounds use the formatter that insertEntry used for cldr_e_s_d and cldr_e_e_d,
            // so each side of the comparison has the same layout.
            String earliestDate = DateUtils2.formatDateTime(startDate);
            String onePassedLastDate = DateUtils2.formatDateTime(endDate);

            // startColumn before the range end and endColumn after the range start
            dateRangeClause = (leadingAnd ? "" + andOp : "");
            // The end bound is used as given. queryEntries and queryEntriesForDay pass an endOfDay
            // value, so an entry starting late on the last day still falls inside.
            dateRangeClause += startColumn + " < '" + onePassedLastDate + "'";

            dateRangeClause += " " + andOp;

            dateRangeClause += endColumn + " > '" + earliestDate + "'";
        }
        return dateRangeClause;
    }
}
