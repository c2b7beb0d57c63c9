/*
 * Writes database contents to a debug log. Most public methods pass a fixed SELECT to dumpQuery,
 * which runs it through Database.rawQuery and logs one line per result row. The two list methods
 * instead load records through DbRecordLoader and log chosen fields with short dates. The
 * compactly flag picks the layout: verbose output goes to DebugLog with blank lines, the query
 * text and column=value pairs, while compact output goes to StorageUtil.logQuick as values
 * separated by "; ".
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Class able to dump data into a debug log when required.
 */
public class DatabaseDumper {

	public static int dumpIndex = 0; 

	/**
	 * Debugging: dumps out all the tables.
	 */
	public static void dumpAllTables( Database db, boolean compactly) {
		dumpQuery( db, "SELECT * FROM  classes", compactly);
		dumpQuery( db, "SELECT * FROM  subjects", compactly);
		dumpQuery( db, "SELECT * FROM  categories WHERE type = 1", compactly);
		dumpQuery( db, "SELECT * FROM " + Database.markSchemasTable, compactly);
		dumpQuery( db, "SELECT * FROM  categories WHERE type = 2", compactly);
		dumpQuery( db, "SELECT * FROM  categories WHERE type = 3", compactly);
		dumpQuery( db, "SELECT * FROM  " + Database.scalesTable, compactly);
		// Names the columns instead of using *, so the marks dump shows exactly these eleven
		// columns in this order.
		dumpQuery( db, "SELECT _id, name, kind, subkind, mark_value, note, date, weight, subject, value, status FROM " + Database.marksTable, compactly);
	}
	
	/**
	 * Debugging: dumps out all entries.
	 */
	public static void dumpEntries( Database db, boolean compactly) {
		dumpQuery( db, "SELECT * FROM  entries", compactly);
	}

	/**
	 * Debugging: dumps out all marks.
	 */
	public static void dumpMarks( Database db, boolean compactly) {
		dumpQuery( db, "SELECT * FROM  marks", compactly);
	}

	/**
	 * Debugging: dumps the sorted task list.
	 */
	public static void dumpTransactionList( Activity activity, Database db, boolean compactly) {
		// Logs one line per loaded item as "payee, memo date", with the date in the short
		// preferred format.
		List<Transaction2> eal = DbRecordLoader.loadSortedTaskList( activity, db);
		for( Transaction2 ea: eal) {
			DebugLog.logMessage( ea.getPayee() + ", " 
							   + ea.getMemo() + " " 
							   + DateUtils2.formatPreferredDateShort( ea.getDate()));
		}
	}

	/**
	 * Debugging: dumps the subject list with its dates.
	 */
	public static void dumpReminderList( Activity activity, Database db, boolean compactly) {
		// Logs one line per subject as text, tag, start date and end date, separated by commas.
		for( Reminder2 ea: DbRecordLoader.listSubjectsWithDefaults( activity, new ArrayList<Reminder2>(), db)) {
			DebugLog.logMessage( ea.getText() + ", " 
							   + ea.getTag()  + ", " 
							   + DateUtils2.formatPreferredDateShort( ea.getStartDate()) + ", " 
							   + DateUtils2.formatPreferredDateShort( ea.getEndDate()));
		}
	}

	/**
	 * Debugging: dumps out the si table.
	 */
	public static void dumpSi( Database db, boolean compactly) {
		dumpQuery( db, "SELECT * FROM  si", compactly);
	}

	/**
	 * Dumps the result of a query.
	 */
	public static void dumpQuery( Database db, String sqlQuery, boolean compactly) {
		StringBuffer sb;
		Cursor cur;
		cur = db.rawQuery( sqlQuery);
		if( !compactly) {
    		DebugLog.logMessage(" ");
    		DebugLog.logMessage(" ");
    		DebugLog.logMessage(" ");
    		DebugLog.logMessage(" ");
    		DebugLog.logMessage( sqlQuery);
    		DebugLog.logMessage(" ");
    		DebugLog.logMessage(" ");
		} else
			StorageUtil.logQuick( UiUtils.lineSeparator );
			
    	// A null cursor skips the row loop and the close, so only the header or separator is
    	// logged.
    	if( cur != null) {
    		int columnCount;
    		int rowCount;
    		int type;

    		rowCount = cur.getCount();
    		String[] columnNames = cur.getColumnNames();
    	
    		for( int i= 0; i < rowCount; i++) {
    			sb = new StringBuffer();
    			
    			// Rows are visited by absolute position from 0 to count-1, so the index prefix
    			// matches the cursor position.
    			cur.moveToPosition( i);
    			columnCount = cur.getColumnCount();
    			// A row prints as "0:5; Math; " in compact mode, or as "0:_id=5 name=Math " in
    			// verbose mode.
    			sb.append( i + ":");
    			for( int j= 0; j < columnCount; j++) {
    				if( !compactly)
    					sb.append( columnNames[j] + "=");
    				// Types other than string, integer and float (NULL, blob) append no value, so
    				// a NULL note shows as "note= " in verbose mode.
    				type = cur.getType( j);
    				// heterogeneous query result types
    				if( type == Cursor.FIELD_TYPE_STRING)
    					sb.append( cur.getString( j));
    				if( type == Cursor.FIELD_TYPE_INTEGER)
    					sb.append( cur.getLong( j));
    				if( type == Cursor.FIELD_TYPE_FLOAT)
    					sb.append( cur.getFloat( j));
    				if( !compactly) 
    					sb.append( " ");
    				else
    					sb.append( "; ");
    			}
    			if( !compactly) 
    				DebugLog.logMessage( sb.toString() + UiUtils.lineSeparator);
    			else
    				StorageUtil.logQuick( sb.toString());
    		}
    	}
    	// The cursor is closed only after every row has been read.
    	if( cur != null)
    		cur.close();
	}

}
