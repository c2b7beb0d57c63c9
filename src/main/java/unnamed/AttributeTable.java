package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * Table "uat" holding attribute records attached to records of other tables.
 * The attribute file name and the "uat_r" value are stored encrypted.
 * @see unnamed.Database
 */

public class AttributeTable extends SqlBase {

  /**
   * Each name below is combined with triggerCreatePrefix and used in createIndexes to create one
   * delete trigger.
   */
  private static String idxStatePeriod = triggerCreatePrefix + " fkc_st_pe_att";

  private static String idxClassAtt = triggerCreatePrefix + " fkc_cl_att";

  private static String idxClassEvent = triggerCreatePrefix + " fkc_cl_e_att";

  private static String idxStateEvent = triggerCreatePrefix + " fkc_st_e_att";

  private static String idxStatePosition = triggerCreatePrefix + " fkc_st_po_att";

  /**
   * Index statement prefix. createDateIndex appends the table and its columns to it.
   */
  private static String attTypeAnkerDateIndex = createIndexPrefix + " att_type_anker_date ON ";


  /**
   * The names after _id follow the order in which the columns are declared in createTableSql.
   */
  public static final String[] columns =     {  "_id",
                                        "uat_id",
                                        "uat_t",
                                        "uat_a",
                                        "uat_n",
                                        "uat_afn",
                                        "uat_r",
                                        "uat_d",
                                        "uat_lc",
                                        "uat_e",
                                        "uat_lt"};

// Database table creation SQL statement
  private static final String createTableSql =
    "create table if not exists uat" +
    primaryKeyColumns +
    "uat_id"  + integerComma +
    "uat_t"   + integerComma +
    "uat_a"   + integerComma +
    "uat_n"   + textComma +
    "uat_afn" + textComma +
    "uat_r"   + textComma +
    "uat_d"   + dateComma +
    "uat_lc"   + dateComma +
    "uat_e"   + integerComma +
    "uat_lt"  + integerType + ");";
  
  /**
   * Method creates the database table that holds the attribute records.
   * @see unnamed.Database
   */
  public static void createTable(SQLiteDatabase db) {
    // "if not exists" lets this run again on a database that already has the table.
    db.execSQL(createTableSql);
  }

  /**
   * Method creates the index on type, anchor id and date of the uat table.
   * @param db database to be accessed
   */
  public static void createDateIndex(SQLiteDatabase db) {
    // The column order (type, anchor, date) matches queryAttributes, which filters on uat_t and
    // uat_a and orders by uat_d.
    db.execSQL(attTypeAnkerDateIndex + "uat(uat_t, uat_a, uat_d);");
  }

   /**
   * Method creates the triggers that delete attributes of a given type when the record they refer to is deleted.
   */
  public static void createIndexes(SQLiteDatabase db) {

    // Each trigger deletes the attributes whose uat_a equals the deleted row's _id and whose uat_t
    // is the type tied to that table. The types are 0 and 4 for the state table, 3 for the class
    // table, and 1 and 2 for the event table. These numbers must match the uat_t values that
    // callers pass to insertAttribute, or the attributes outlive their records.
    db.execSQL(idxStatePeriod + afterDeleteOn + Database.pupilsTable + forEachRowBegin + deleteFrom + "uat" + whereOld + "_id" + equalsOp + "uat" + dot + "uat_a" + andOp + "uat" + dot + "uat_t" + equalsOp + "0" + endTrigger);
    db.execSQL(idxStatePosition + afterDeleteOn + Database.pupilsTable + forEachRowBegin + deleteFrom + "uat" + whereOld + "_id" + equalsOp + "uat" + dot + "uat_a" + andOp + "uat" + dot + "uat_t" + equalsOp + "4" + endTrigger);
    db.execSQL(idxClassAtt + afterDeleteOn + Database.classesTable + forEachRowBegin + deleteFrom + "uat" + whereOld + "_id" + equalsOp + "uat" + dot + "uat_a" + andOp + "uat" + dot + "uat_t" + equalsOp + "3" + endTrigger);
    db.execSQL(idxClassEvent + afterDeleteOn + Database.entriesTable + forEachRowBegin + deleteFrom + "uat" + whereOld + "_id" + equalsOp + "uat" + dot + "uat_a" + andOp + "uat" + dot + "uat_t" + equalsOp + "1" + endTrigger);
    db.execSQL(idxStateEvent + afterDeleteOn + Database.entriesTable + forEachRowBegin + deleteFrom + "uat" + whereOld + "_id" + equalsOp + "uat" + dot + "uat_a" + andOp + "uat" + dot + "uat_t" + equalsOp + "2" + endTrigger);
  }
  
  /**
   * Method stores an attribute record in the uat table.
   * If encryption fails, the file name and "uat_r" value are stored as empty strings.
   */
  public static long insertAttribute(SQLiteDatabase db, long db_id, long localId, long type, long attributeId, String attributeName, String attributeFileName, String attibuteGroup, Date attributeDate, int attributeExported,  int attributeLastType   ) {

    // uat_lc records when the row was written, while uat_d holds the attribute's own date.
    String date0 = DateUtils2.formatDateTime(new Date());
    String date1 = DateUtils2.formatDateTime(attributeDate);
    String encryptedDescription = "";
    String encryptedAttributeFileName = "";
    
    // Both encryptions share one try. If the first throws, both values stay empty. If only the
    // second throws, the group is stored encrypted and the file name stays empty.
    try {
      encryptedDescription =  CryptoUtil.encrypt(attibuteGroup);
      encryptedAttributeFileName =  CryptoUtil.encrypt(attributeFileName);
    } catch (Exception e) {
      String errorMessage = e.getMessage();
    }
    
    ContentValues initialValues = new ContentValues();
    initialValues.put("uat_id", localId);
    initialValues.put("uat_t", type);                   //attribute type
    initialValues.put("uat_a", attributeId);            //id of the record the attribute belongs to
    initialValues.put("uat_n", attributeName);          //attribute name
    initialValues.put("uat_afn", encryptedAttributeFileName);                // attachment filename, encrypted
    initialValues.put("uat_r", encryptedDescription);               // encrypted
    initialValues.put("uat_d", date1);                  // attribute date
    initialValues.put("uat_lc", date0);                  // time of this change
    initialValues.put("uat_e", attributeExported);
    initialValues.put("uat_lt", attributeLastType);
    
    return saveRow(db, db_id, initialValues, "uat");
  }

  /**
   * Method returns the attributes of the given type and anchor record within the date range, ordered by date.
   * For a type of 0 or 1, attributes with "uat_lt" of -1 are included as well.
   * @see Database
   */
  public static Cursor queryAttributes(Database db, long attributeType, long attributeId, int attributeLastType, Date from, Date to,  boolean ordering, int type) {

    String selection0 = "";
    String filter = Database.buildDateRange("uat_d", from, to, true);
    // For type 0 or 1, rows with a uat_lt of -1 match too. For example, type 1 matches uat_lt -1
    // and 1, while type 2 matches only 2. The parentheses keep the OR inside the surrounding AND
    // conditions.
    if((type != 0)&&(type != 1)) selection0= andOp+"uat"+dot+"uat_lt"+equalsOp+type;
    else  selection0= andOp+"(uat"+dot+"uat_lt"+equalsOp+"-1"+orOp+"uat"+dot+"uat_lt"+equalsOp+type+")";
    // When ordering is true the oldest dates come first, and when false the newest come first.
    String query = selectPrefix + "uat" + allColumns
                                + fromClause + "uat" 
                                + whereClause +"uat"+ dot +"uat_t"+  equalsOp + attributeType 
                                + andOp + "uat" + dot + "uat_a" + equalsOp + attributeId
                                + selection0
                                + filter
                                + orderBy  + "uat_d" + (ordering ? " ASC" : " DESC");  
    return db.rawQuery(query);
  }


  /**
   * Method builds the query counting attributes of type 1 for the given anchor id.
   */
  public static String buildCountQuery(String d) {

    // Counts only type 1 attributes, the same type that the trigger on the event table removes for
    // this anchor.
    return  "SELECT count(*)" + fromClause + "uat" + whereClause + "uat" + dot + "uat_a" + equalsOp + d + andOp + "uat"+dot+"uat_t"+ equalsOp + "1";
  }
  
  
  /**
   * Method removes the attribute with the given row id from the uat table.
   */
  public static boolean deleteAttribute(SQLiteDatabase db, long attributeId) {

    // Returns true only if a row with that _id existed and was removed.
    return (db.delete("uat", "_id" + equalsOp + attributeId, null) > 0);
  }  
}
