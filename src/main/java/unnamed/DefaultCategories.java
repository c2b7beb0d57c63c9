/*
 * Seeds the categories table of a given SQLiteDatabase with a fixed set of rows, then has
 * CalendarTables add default calendars and time blocks. insertDefaultCategories writes 73 rows in
 * order: seven type 2 rows with long and short names, then 64 type 1 rows with categoryId 0 to 63,
 * then two type 3 rows. Names and colors are read from the context's resources at insert time, so
 * stored text follows the locale active at that moment. Each row is built in its own ContentValues
 * and inserted on its own.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts the default categories into the categories table.
 */
public class DefaultCategories {

    /**
     * Target of every insert below. Because it is a non-final static, reassigning it before the
     * call redirects all 73 rows.
     */
    protected static String tableName = "categories";

    // Each block inserts one category row.
    public static void insertDefaultCategories( Context context, SQLiteDatabase db) {
        // A new ContentValues per row keeps one row's keys out of the next. This matters because
        // rows differ in which columns they set; the liability row, for example, leaves out
        // option2.
        ContentValues initialValues = new ContentValues();
        String longName = context.getResources().getString(R.string.txtExpenseVariabelObligatory);
        String shortName = context.getResources().getString(R.string.txtExpenseVariabelObligatoryAbr);
        initialValues.put("name", longName);
        // The first seven rows all use type 2. They are told apart by name, short name, cat_icr
        // and cat_fr.
        initialValues.put("type", 2L);
        initialValues.put("option1", 1);
        initialValues.put("option2", 1);
        initialValues.put("option3", 1);
        // categoryValue is -1 on the type 2 and type 3 rows and 1 on every type 1 row.
        initialValues.put("categoryValue", -1);
        // categoryId is 0 on all type 2 and type 3 rows; only type 1 rows number it.
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        // Short names go into cat_sht for type 2 and type 3 rows, while type 1 rows store an empty
        // string.
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        // cat_icr differs per type 2 row: 3, 13, 4, 16, 23, 19 and 21 in insert order. Type 1 and
        // type 3 rows leave it unset.
        initialValues.put("cat_icr", 3);

        initialValues.put("cat_fr", 0);

        // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and the
        // result is not read, so the later rows are still inserted.
        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtExpenseVariabelNonObligatory);
        shortName = context.getResources().getString(R.string.txtExpenseVariabelNonObligatoryAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 2L);
        initialValues.put("option1", 1);
        initialValues.put("option2", 1);
        initialValues.put("option3", 1);
        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        initialValues.put("cat_icr", 13);
        initialValues.put("cat_fr", 0);
        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtExpenseLiability);
        shortName = context.getResources().getString(R.string.txtExpenseLiabilityAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 2L);
        initialValues.put("option1", 1);
        // This row sets option1 and option3 but not option2. The savings row sets only option1,
        // and the transfer and both income rows set none of the three, so those columns get
        // whatever the schema gives an omitted column.
        initialValues.put("option3", 1);
        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        initialValues.put("cat_icr", 4);

        initialValues.put("cat_fr", 0);

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtExpenseSavings);
        shortName = context.getResources().getString(R.string.txtExpenseSavingsAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 2L);
        initialValues.put("option1", 1);
        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        initialValues.put("cat_icr", 16);

        initialValues.put("cat_fr", 0);

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtExpenseTransfer);
        shortName = context.getResources().getString(R.string.txtExpenseTransferAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 2L);
        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        initialValues.put("cat_icr", 23);

        // cat_fr is 1 for this transfer row and the two income rows after it, and 0 for the four
        // type 2 rows before it.
        initialValues.put("cat_fr", 1);

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtIncomeInclude);
        shortName = context.getResources().getString(R.string.txtIncomeIncludeAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 2L);

        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        initialValues.put("cat_icr", 19);

        initialValues.put("cat_fr", 1);

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtIncomeLiability);
        shortName = context.getResources().getString(R.string.txtIncomeLiabilityAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 2L);

        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");
        initialValues.put("cat_icr", 21);

        initialValues.put("cat_fr", 1);

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        String groupCategory = context.getResources().getString(R.string.msgGeneratedEntry);

        initialValues.put("name", groupCategory);
        // Type 1 rows are the numbered categories. Ids 0 to 3 are written out here and ids 4 to 63
        // come from the loop below.
        initialValues.put("type", 1L);
        // option1 is 1 only for ids 0 and 1; ids 2 onward set 0. option2 is 0 on every type 1 row.
        initialValues.put("option1", 1);
        initialValues.put("option2", 0);
        initialValues.put("categoryValue", 1);
        // Only type 1 rows set categoryParent, each to -1.
        initialValues.put("categoryParent", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_category1_ie));

        initialValues.put("cat_sht", "");
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        // cat_on_fi is 1 on all 64 type 1 rows and 0 on every other row.
        initialValues.put("cat_on_fi", 1);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        groupCategory = context.getResources().getString(R.string.msgPeriodicEntry);

        initialValues.put("name", groupCategory);
        initialValues.put("type", 1L);
        initialValues.put("option1", 1);
        initialValues.put("option2", 0);
        initialValues.put("categoryValue", 1);
        initialValues.put("categoryParent", -1);
        // Each written-out type 1 row gets its own categoryId, 0, 1, 2 and 3, and the loop
        // continues from 4.
        initialValues.put("categoryId", 1);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_category2_ie));

        initialValues.put("cat_sht", "");
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 1);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        groupCategory = context.getResources().getString(2131165864);

        initialValues.put("name", groupCategory);
        initialValues.put("type", 1L);
        initialValues.put("option1", 0);
        initialValues.put("option2", 0);
        initialValues.put("categoryValue", 1);
        initialValues.put("categoryParent", -1);
        initialValues.put("categoryId", 2);
        initialValues.put("categoryColor", context.getResources().getColor(2131492951));

        initialValues.put("cat_sht", "");
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 1);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        groupCategory = context.getResources().getString(R.string.msgUserGeneratedCategory);

        initialValues.put("name", groupCategory);
        initialValues.put("type", 1L);
        initialValues.put("option1", 0);
        initialValues.put("option2", 0);
        initialValues.put("categoryValue", 1);
        initialValues.put("categoryParent", -1);
        initialValues.put("categoryId", 3);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_category4_ie));
        initialValues.put("cat_sht", "");
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 1);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");

        db.insert(tableName, null, initialValues);

        // remaining categories 4 .. 63
        for (int index=4; index<=63;  index++) {
            // Runs once for each id from 4 to 63 inclusive, 60 rows. Together with ids 0 to 3
            // above, this makes 64 type 1 rows.
            initialValues = new ContentValues();

            // Every loop row gets the same name text, so rows 4 to 63 differ only in categoryId
            // and color.
            groupCategory = context.getResources().getString(R.string.msgDefaultCategoryName);

            initialValues.put("name", groupCategory);
            initialValues.put("type", 1L);
            initialValues.put("option1", 0);
            initialValues.put("option2", 0);

            initialValues.put("categoryValue", 1);
            initialValues.put("categoryParent", -1);
            initialValues.put("categoryId", index);
            // Loop rows take their color from UiUtils.getCategoryColor for type 1 and the row's
            // index, whereas ids 0 to 3 use color resources directly.
            initialValues.put("categoryColor", UiUtils.getCategoryColor(context, 1L, index));

            initialValues.put("cat_sht", "");
            // cat_srt is 999 for the loop rows and 0 for every other row.
            initialValues.put("cat_srt", 999);
            initialValues.put("cat_on_fo", 0);
            initialValues.put("cat_on_fi", 1);
            initialValues.put("cat_in1", 0);
            initialValues.put("cat_xt1", "");
            initialValues.put("cat_xt2", "");

            db.insert(tableName, null, initialValues);
        };

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtIECash);
        shortName = context.getResources().getString(R.string.txtIECashAbr);
        initialValues.put("name", longName);
        // The last two rows use type 3 and set option1 and option3 to 0. Like the type 1 rows,
        // they leave cat_icr and cat_fr unset.
        initialValues.put("type", 3L);
        initialValues.put("option1", 0);
        initialValues.put("option3", 0);
        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");

        db.insert(tableName, null, initialValues);

        initialValues = new ContentValues();
        longName = context.getResources().getString(R.string.txtIEBank);
        shortName = context.getResources().getString(R.string.txtIEBankAbr);
        initialValues.put("name", longName);
        initialValues.put("type", 3L);
        initialValues.put("option1", 0);
        initialValues.put("option3", 0);
        initialValues.put("categoryValue", -1);
        initialValues.put("categoryId", 0);
        initialValues.put("categoryColor", context.getResources().getColor(R.color.default_accent_ie));
        initialValues.put("cat_sht", shortName);
        initialValues.put("cat_srt",  0);
        initialValues.put("cat_on_fo", 0);
        initialValues.put("cat_on_fi", 0);
        initialValues.put("cat_in1", 0);
        initialValues.put("cat_xt1", "");
        initialValues.put("cat_xt2", "");

        db.insert(tableName, null, initialValues);

        // Calendars and time blocks are inserted after all category rows, on the same database
        // handle.
        CalendarTables.insertDefaultCalendars(context, db);
        CalendarTables.insertDefaultTimeBlocks(context, db);
        return;
    }

    /**
     * Returns its argument unchanged, so true gives true and false gives false. It reads and
     * writes no state.
     */
    public static boolean passThrough(boolean value) {
        return value;
    }
}
