/*
 * Turns SeatingPlanTable query results into Product, Event and NamedItem objects. The single-row
 * readers take columns by fixed position from the cursor's current row. The list readers walk a
 * cursor from first to last row, and the finders open their own cursor and close it before
 * returning.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/* Reading rows into domain objects. */
public class RecordReader {
	/**
	 * Returns null for id -1 or when the query yields no rows. The cursor is closed on both
	 * branches.
	 */
	public static Product findSessionById(Database db, long id) {
		Product plan = null;
		if (id != -1) {
			Cursor c = SeatingPlanTable.querySeats(db.database, id);
			if (c.getCount() > 0) {
				plan = RecordReader.readSession(c);
				c.close();
			} else {
				c.close();
			}
		}

		return plan;
	}

	/**
	 * Reads the row the cursor currently points at; an empty or null cursor yields an empty
	 * Product rather than null. Columns 3 and 4 are not read.
	 */
	public static Product readSession(Cursor c) {
		Product plan = new Product();
		if (c!=null && c.getCount() > 0) {
			plan.setId(c.getLong(0));
			plan.setText(c.getString(1));
			plan.setName(c.getString(2));
			plan.setQuantity(c.getInt(5));
			plan.setCreatedAt(c.getLong(6));
			plan.setPrice(c.getFloat(7));
			plan.setHits(c.getInt(8));
			plan.setLikes(c.getInt(9));
			plan.setShares(c.getInt(10));
			plan.setRank(c.getInt(11));
		}
		return plan;
	}


	public static List<NamedItem> listEntries(Database db, Long id, int filter) {
		List<NamedItem> entries = new ArrayList<NamedItem>();
		// The cursor is closed only after readJoinedRows has finished reading the joined rows.
		Cursor cur = SeatingPlanTable.querySeatStudentsForClass(db, id.longValue(), filter);
		entries = DbRecordLoader.readJoinedRows(db, cur, 1, "");
		cur.close();
		return entries;
	}

	/**
	 * The same pattern as listEntries, using a different query and passing 2 and "/" to
	 * readJoinedRows.
	 */
	public static List<NamedItem> listPaths(Database db, int id) {
		List<NamedItem> paths = new ArrayList<NamedItem>();
		Cursor cur = SeatingPlanTable.querySeatNames(db, id);
		paths = DbRecordLoader.readJoinedRows(db, cur, 2, "/");
		cur.close();
		return paths;
	}

	/**
	 * Same rule as readSession: an empty Event for a null or empty cursor. Column 3 is not read.
	 */
	public static Event readResult(Cursor cursor) {
		Event t = new Event();
		if (cursor != null && cursor.getCount() > 0) {
			t.setId(cursor.getLong(0));
			t.setEndTime(cursor.getLong(1));
			t.setStartTime(cursor.getLong(2));
			t.setLocation(cursor.getString(4));
			t.setReminder(cursor.getInt(5));
			t.setColorIndex(cursor.getInt(6));
			t.setPriority(cursor.getInt(7));
			t.setStatus(cursor.getInt(8));
			t.setSyncState(cursor.getInt(9));
			t.setRetries(cursor.getInt(10));
			t.setSortIndex(cursor.getInt(11));
			t.setNotes(cursor.getString(12));
			t.setDuration(cursor.getInt(13));
		}
		return t;
	}

	public static List<Event> readResults(Database db, Cursor cursor) {
		List<Event> appointments = new ArrayList<Event>();
		if (cursor != null) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			// The count check skips an empty cursor. Each row becomes its own Event, and the
			// cursor is closed once it is past the last row.
			while (count > 0 && !cursor.isAfterLast()) {
				Event a = readResult(cursor);
				appointments.add(a);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return appointments;
	}

	public static List<Event> listResults(Database db, Long id) {
		List<Event> appList = new ArrayList<Event>();
		Cursor cursor = SeatingPlanTable.querySeatStudents(db.database, id.longValue());
		appList = readResults(db, cursor);
		cursor.close();
		return appList;
	}

	/**
	 * Returns column 0 of the first-id query for the owner, with filter 1, or -1 when the query
	 * yields no rows.
	 */
	public static long findFirstId(Database db, long ownerId) {
		Cursor cursor = SeatingPlanTable.querySeatStudentsForClass(db, ownerId, 1);
		long id = -1;
		if (cursor.getCount() > 0) {
			id = cursor.getLong(0);
		}
		cursor.close();
		return id;
	}
}
