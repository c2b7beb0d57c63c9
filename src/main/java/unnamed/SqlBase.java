/*
 * Holds the SQL text fragments that the table classes concatenate into statements, plus the shared
 * insert-or-update helper saveRow. Most fragments carry their own leading and trailing spaces, so
 * joined pieces stay separate tokens, and endTrigger closes the single statement in a trigger
 * body. Subclasses read these fields directly through inheritance.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SqlBase {

    /**
     * Subclasses append trigger names that start with a space, giving a double space that SQL
     * ignores.
     */
    protected static String triggerCreatePrefix = "CREATE TRIGGER IF NOT EXISTS ";
    protected static String afterDeleteOn = " AFTER DELETE ON ";
    protected static String forEachRowBegin = " FOR EACH ROW BEGIN ";
    protected static String deleteFrom = " DELETE from ";
    protected static String whereOld = " WHERE OLD.";
    protected static String equalsOp = " = ";
    protected static String notEqualsOp = " <> ";
    protected static String endTrigger = "; END";

    protected static String selectPrefix = "SELECT ";
    protected static String whereClause = " WHERE ";
    protected static String andOp = " AND ";
    protected static String fromClause = " FROM ";
    protected static String dot = ".";
    protected static String allColumns = dot + "*";
    protected static String comma = ", ";
    protected static String orderBy = " ORDER BY ";
    protected static String integerComma = " integer,";
    protected static String integerType = " integer";
    protected static String blobComma = " BLOB,";
    protected static String dateComma = " date,";
    protected static String dateType = " date";
    protected static String textComma = " text,";
    protected static String realComma = " real,";
    protected static String integerDefault0Comma = " integer default 0, ";
    protected static String integerDefault0 = " integer default 0 ";
    protected static String integerDefaultMinus1 = " integer default -1 ";
    protected static String integerDefaultMinus1Comma = " integer default -1, ";
    protected static String realDefault1Comma = " real default 1, ";
    protected static String realDefaultMinus1Comma = " real default -1, ";
    protected static String realDefaultMinus1 = " real default -1 ";
    protected static String uniqueClause = " UNIQUE ";
    /**
     * Opens a parenthesis that the caller must close after its subquery conditions.
     */
    protected static String existsSelect = " EXISTS(SELECT * FROM ";
    protected static String createIndexPrefix = "CREATE INDEX IF NOT EXISTS ";
    /**
     * Opens the column list of a create statement; the caller's last column closes it with ");".
     */
    protected static String primaryKeyColumns = " (_id integer primary key autoincrement, ";
    protected static String notExistsSelect = " NOT EXISTS(SELECT * FROM ";
    protected static String orOp = " OR ";
    protected static String limitClause = " LIMIT ";
    protected static String ascending = " ASC ";
    protected static String descending = " DESC ";
    protected static String leftOuterJoin = " LEFT OUTER JOIN ";
    protected static String onClause = " ON ";

    // A row id of -1 inserts a new row, any other id updates the existing one.
    protected static long saveRow(SQLiteDatabase db, long rowId, ContentValues args, String tableName) {
        if (rowId == -1) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so -1
            // also reaches callers as a failure value.
            rowId = db.insert(tableName, null, args);
        }
        else {
            // The update count is ignored: the given rowId comes back even when no row matched.
            db.update(tableName, args, "_id" + equalsOp + rowId, null);
        }
        return rowId;
    }

}
