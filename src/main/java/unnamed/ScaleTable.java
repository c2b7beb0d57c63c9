/*
 * Stores scales in the psc table, whose psc_ps column holds a comma separated list read in groups
 * of four values. saveScale inserts or updates a row through SqlBase.saveRow, insertDefaults seeds
 * two rows, and getScale and getScales read them back. parseScales turns such a list into a Bounds
 * array, reading it from ChartStyle.getFontName.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ScaleTable extends SqlBase {

    
    public static final String[] columns = new String[] { "_id", "psc_t", "psc_n", "psc_sn", "psc_ps",
            "psc_fo", "psc_r", "psc_lc", "psc_mp", "psc_tt", "psc_ftt", "psc_bp", "psc_bpf", "psc_ppr", "psc_agn" };


    /**
     * psc_bpf, psc_ppr and psc_agn carry defaults, so rows written without them get -1, -1 and 0.
     */
    private static final String createSql = "create table if not exists psc" + primaryKeyColumns
            + "psc_t integer,"
            + "psc_n text,"
            + "psc_sn text,"
            + "psc_ps text,"
            + "psc_fo text,"
            + "psc_r text,"
            + "psc_lc date,"
            + "psc_mp integer,"
            + "psc_tt integer,"
            + "psc_ftt integer,"
            + "psc_bp integer,"
            + "psc_bpf real default -1, "
            + "psc_ppr integer default -1, "
            + "psc_agn integer default 0 );";
    
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createSql);
    }


    public static long saveScale(SQLiteDatabase db, long rowId, long type, String points,
            int maxPoints, String name, String shortName, String remark, String basePoints,
            int textType, int fooTextType, float baseFactor, int pointRoundType, int ageGroup) {
        // psc_lc is stamped with the save time on insert and update alike.
        String time = DateUtils2.formatDateTime(new Date());
    
        ContentValues initialValues = new ContentValues();
        initialValues.put("psc_t", type);
        initialValues.put("psc_n", name);
        initialValues.put("psc_sn", shortName);
        initialValues.put("psc_ps", points);
        initialValues.put("psc_fo", basePoints);
        initialValues.put("psc_r", remark);
        initialValues.put("psc_lc", time);
        initialValues.put("psc_mp", maxPoints);
        initialValues.put("psc_tt", textType);
        initialValues.put("psc_ftt", fooTextType);
        initialValues.put("psc_bpf", baseFactor);
        initialValues.put("psc_ppr", pointRoundType);
        initialValues.put("psc_agn", ageGroup);
    
        // Returns the new id, or -1 on a failed insert; an update returns rowId unchanged.
        return saveRow(db, rowId, initialValues, "psc");
    }


    public static void insertDefaults(SQLiteDatabase db) {
        // Six groups of four values, each ending in 9999, the marker parseScales turns into an
        // empty text.
        String points = "100.0,92.0,1.0,9999,92.0,81.0,2.0,9999,81.0,67.0,3.0,9999,67.0,50.0,4.0,9999,50.0,30.0,5.0,9999,30.0,0.0,6.0,9999";
        // A rowId of -1 inserts, and psc has no unique constraint, so calling this twice gives
        // duplicate rows.
        saveScale(db, -1, -1, points, 100, "Standard %", "Std%", "Max. 100 p", "", 0, 0, 1.0f, -1, 0);

        saveScale(db, -1, -1, "", 60, "Form. 60", "F60", "Max. 60 p", "6-(x/m*5)", -1, 0, 1.0f, -1, 0);
    }


    public static Cursor getScales(Database db) {
        // Builds SELECT psc.* FROM psc ORDER BY psc_n ASC, relying on the spaces inside the
        // SqlBase fragments.
        return db.rawQuery(selectPrefix + "psc" + allColumns + fromClause + "psc" + orderBy + "psc_n" + ascending);
    }


    public static Cursor getScale(SQLiteDatabase db, long rowId) {
        Cursor cursor = db.query("psc", columns, "_id" + equalsOp + rowId, null, null, null, null);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        
        return cursor;
    }


    public static boolean deleteScale(SQLiteDatabase db, long rowId) {
        return db.delete("psc", "_id" + equalsOp + rowId, null) > 0;
    }


    // Entries come in groups of four comma separated values; "9999" stands for an empty text.
    public static Bounds[] parseScales(ChartStyle style) {
        try {
            List<String> parts = new ArrayList<String>();
            // String.split drops trailing empty fields, so "1,2,3," yields three parts and the
            // check below returns null.
            String[] entries = style.getFontName().split(",");
            
            for (String s : entries) {
                parts.add(s);
            }

            if (parts.size() < 4) {
                return null;
            }

            // Integer division: eight parts give two Bounds, twenty-four give six.
            Bounds[] scales = new Bounds[parts.size() / 4];
            int scaleCount = 0;

            int total = parts.size();
            // Each pass consumes one group; "100.0,92.0,1.0,9999" sets left 100, top 92, width 1
            // and an empty text.
            for (int i = 0; i < total; ) {
                
                String points = "0";
                if (i < total) {
                    points = parts.get(i++).trim();
                }

                String percent = "0";
                if (i < total) {
                    percent = parts.get(i++).trim();
                }
                
                String widthPercent = "0";
                if (i < total) {
                    widthPercent = parts.get(i++).trim();
                }

                String text = "";
                if (i < total) {
                    text = parts.get(i++).trim();
                }

                Bounds scale = new Bounds();
                
                scales[scaleCount++] = scale;
                // An empty field becomes 0; any other text that is not a number throws and ends in
                // the catch below.
                scale.setLeft(points.length() > 0 ? Double.parseDouble(points) : 0);
                scale.setTop(percent.length() > 0 ? Double.parseDouble(percent) : 0);
                scale.setWidth(widthPercent.length() > 0 ? Double.parseDouble(widthPercent) : 0);
                
                if (text.equals("9999")) {
                    text = "";
                }
                scale.setText(text);
            }
            
            // The returned order comes from CountDescComparator, not from the order of the list.
            Arrays.sort(scales, new CountDescComparator());
            return scales;
        }
        catch (Exception ex) {
            StorageUtil.logException("PSC A GPSCE", ex);
        }

        return null;
    }


}
