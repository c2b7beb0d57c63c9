/*
 * Maps database cursor rows to model objects and writes some of them back, all through static
 * methods. Most list and find methods get a Cursor from Database or a table helper and pass it to
 * a read loop. The loop positions each row and calls a per-row mapper, which reads columns by
 * index or by name through the getXxxByName helpers, and the loop closes the cursor before
 * returning. Task, contact, note and reminder columns are decrypted with CryptoUtil, choosing the
 * legacy scheme (with the shared static cipher) or the current one from a per-row flag. saveTask
 * and saveContact encrypt with the current scheme and store CURRENT_FLAG. Registry is consulted
 * for cached task lists and holds the per-id dropdown entries whose ids loadSortedTasks turns into
 * sort orders; the rest builds filter-dialog lists and runs a confirmed cascading delete.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.widget.CheckBox;

import de.galralor.androclass_d.main.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

public class DbRecordLoader
{
	private static final String nullText = null;
	private static List<NamedItem> itemCache = null;
	
	/**
	 * Shared by every legacy decryption in this class (readTask, readContact, readStrings,
	 * readNote). It is created once when the class is loaded; CryptoUtil.decrypt, used for
	 * current-version rows, does not take it.
	 */
	public static Cipher cipher = CryptoUtil.createCipher();
	/**
	 * Counts decryption failures in readTask across all calls and both branches. The value is
	 * compared before it is incremented, so only the failures seen while it is 0 through 9 are
	 * logged. Nothing in this class resets it.
	 */
	public static int decryptErrorCount = 0;	
	
	/**
	 * Shortest entry point. Position -1 and a null context mean no header row is added, and a null
	 * list means readGradeRows allocates a new one. Returns an empty list when idItem is null.
	 */
	public static <T extends Identified> List<T> loadAllFor(Database reading, Long idItem)
	{
		return loadAllWithHeader(reading, idItem, -1, null);
	}
	
	/**
	 * Passes a null target list so a fresh list is returned. Pass a real position and a non-null
	 * context to get the header row.
	 */
	public static <T extends Identified> List<T> loadAllWithHeader(Database reading, Long idItem, int position, Context context)
	{
        return loadAllWithHeaderInto(reading, idItem, position, context, null);
	}
	
	/**
	 * Fills the given list (cleared first) or a new one with Price rows for idItem, then
	 * optionally inserts a placeholder Price. The placeholder has id -1, its time set to idItem
	 * and its text taken from a string resource. Position 0 puts it first; any other value except
	 * -1 appends it. For example, position 5 on three rows gives the three rows followed by the
	 * placeholder.
	 */
	public static <T extends Identified> List<T> loadAllWithHeaderInto(Database reading, Long idItem, int position, Context context, List<T> list)
	{
        Cursor cursor = null;
        
		// With a null idItem the cursor stays null, and readGradeRows then returns the cleared or
		// new list empty.
		if (idItem != null)
			cursor = reading.querySubjects(idItem);

		list = readGradeRows(reading, cursor, list);

		// Both conditions are needed: the placeholder text comes from a resource, so it needs a
		// context, and -1 is the value meaning "no header".
		if ((position != -1) && (context != null))
		{
			Price grade = new Price();
			grade.setId(-1);
			grade.setTime(idItem);
			grade.setText(UiUtils.getString(context, 2131166245).toString());
			
			if (position == 0)
				list.add(0, (T) grade);
			else
				list.add((T) grade);
		}
		
		return list;
	}
		
	/**
	 * Chooses between all category pairs (parentId -1) and the pairs of one parent. readNodes then
	 * turns the rows into display nodes with group headers inserted.
	 */
	public static List<ValuePair> loadSubjectsInto(Database reading, long parentId, List<ValuePair> list)
	{
		Cursor cursor = null;
	
		if (parentId == -1)
			cursor = reading.queryAllCategoryPairs();
		else 
			cursor = reading.queryCategoryPairs(parentId);
		
		list = readNodes(reading, cursor, list);
		
		return list;		
	}
	
	/**
	 * Expects the columns: 0 start tick, 1 group text, 2 end tick, 3 optional sub text, 4 kind.
	 * When column 3 is non-null the node text becomes "group/sub", and a header node holding only
	 * the group text is inserted before the first row of each new group. Rows (A,x),(A,y),(B,z)
	 * give A, A/x, A/y, B, B/z. Headers are detected only by comparison with the previous grouped
	 * row, so the query must return each group's rows together; the order A,B,A would produce a
	 * second A header.
	 */
	public static List<ValuePair> readNodes(Database reading, Cursor cursor, List<ValuePair> list)
    {		
		if (list == null)
			list = new ArrayList<ValuePair>();
		else
			list.clear();
		
		// Group text of the last header added. It is updated only when a header is inserted, so
		// rows with a null sub text neither add headers nor end a group.
		String oldText = "";

		if (cursor != null)
		{
			int count = cursor.getCount();
			
			for (int i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);

				ValuePair node = new ValuePair();
				// The id is the row index, not a database id. A header gets the same index as the
				// node that follows it.
				node.setId(i);
				node.setStartTick(cursor.getLong(0));
				node.setKind(cursor.getInt(4));
				
				String firstUpdate = cursor.getString(1);
				
				if (cursor.getString(3) != null)
				{
					node.setText(firstUpdate + "/" + cursor.getString(3));
					
					// a header node is added once before each new group
					if (!firstUpdate.equals(oldText)) {
						ValuePair node2 = new ValuePair();
						node2.setId(i);
						node2.setStartTick(cursor.getLong(0));
						node2.setKind(cursor.getInt(4));						
						node2.setText(firstUpdate);
						node2.setEndTick(0);
						// Each findOption call runs its own query, so one cursor row can cost up
						// to three extra queries (header, first option, second option).
						node2.setFirst(findOption(reading, node2.getStartTick()));
						list.add(node2);
						oldText = firstUpdate; 
					}
				} else {
					node.setText(firstUpdate);
				}

				node.setEndTick(cursor.getLong(2));
				node.setFirst(findOption(reading, node.getStartTick()));
				
				// An end tick of 0 or below means the node has no second option, and getSecond
				// stays unset.
				if (node.getEndTick() > 0)
					node.setSecond(findOption(reading, node.getEndTick()));
				
				list.add(node);
			}
			
			// The cursor is closed here, so callers must not use it afterwards.
			cursor.close();
		}

		return list;    	
    }
	
	/**
	 * Same Price mapping as loadAllFor, but the rows come from the PupilClassTable helper for
	 * idItem instead of Database.querySubjects. A null idItem gives an empty list.
	 */
	public static <T extends Identified> List<T> loadRecordsFor(Database reading, Long idItem)
	{
		Cursor cursor = null;
		if (idItem != null)
			cursor = PupilClassTable.getSubjectsOfPupil(reading, idItem);

		List<T> list = readGradeRows(reading, cursor, null);
		
		return list;
	}
	
    /**
     * Passes the fixed argument -1 to querySubjects and returns a new list of Price rows.
     */
    public static <T extends Identified> List<T> loadAllRecords(Database reading)
    {
		Cursor cursor = reading.querySubjects(-1);
		List<T> list = readGradeRows(reading, cursor, null);
		
		return list;
	}
	
    /**
     * Same as loadAllFor without the header options. A null idItem gives an empty list.
     */
    public static <T extends Identified> List<T> loadRecordsByParent(Database reading, Long idItem)
    {
		Cursor cursor = null;
		if (idItem != null)
			cursor = reading.querySubjects(idItem);
		
		List<T> list = readGradeRows(reading, cursor, null);
		
		return list;
	}
		
    /**
     * Reads the columns _id, subject, value and class by name, so getColumnIndexOrThrow throws
     * IllegalArgumentException if a query lacks any of them. Every element is a Price cast to T
     * without a check. A caller that declares another T gets a ClassCastException only when it
     * reads an element. A passed list is cleared and refilled, and the same list object is
     * returned.
     */
    public static <T extends Identified> List<T> readGradeRows(Database reading, Cursor cursor, List<T> list)
    {    	
    	if (list == null)
    		list = new ArrayList<T>();
    	else
    		list.clear();
    	
    	if (cursor != null)
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
    		{
    			cursor.moveToPosition(i);
                Price grade = new Price();
                grade.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                grade.setText(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
                grade.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("value")));
                grade.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("class")));
                list.add((T) grade);
			}
    		
    		cursor.close();
		}
    	
    	return list;
    }
        
    /**
     * Id -1 returns null without querying. Otherwise readGrade maps the cursor's current row when
     * the query found any row, and the cursor is closed in both branches.
     */
    public static Price findGradeById(Database reading, long idItem)
    {
    	Price grade = null;
    	Cursor cursor = null;
    	
    	if (idItem != -1)
    	{
    		cursor = reading.querySubjectById(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			grade = readGrade(cursor);
    			cursor.close();
    		}
    		else
    			cursor.close();
    	}

		return grade;       	
    }
    
    /**
     * The name must not be null, because length() is called on it. An empty name returns null
     * without a query. The result is the current row of the name-and-class query, or null when
     * nothing matched.
     */
    public static Price findGradeByName(Database reading, String name, long context)
    {
    	Price grade = null;
    	Cursor cursor = null;
    	
    	if (name.length() != 0)
    	{
    		cursor = reading.querySubjectByNameAndClass(name, context);
    		
    		if (cursor.getCount() > 0)
    		{
    			grade = readGrade(cursor);
    			cursor.close();
    		}
    		else
    			cursor.close();
    	}

		return grade;       	
    }
    
    /**
     * Reads the row the cursor currently points at and never moves it. A null or empty cursor
     * gives a Price with default fields rather than null, so the find methods check getCount
     * themselves before calling.
     */
    public static Price readGrade(Cursor cursor)
    {
		Price grade = new Price();
		
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
            grade.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            grade.setText(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
            grade.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("value")));
            grade.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("class")));
        }

		return grade;       	
    }
    
    /**
     * Class id -1 returns null. Otherwise maps the current row of the duplicate query for
     * startTick and classId, or returns null if it is empty.
     */
    public static Price findGradeByClass(Database reading, long startTick, long classId)
    {
    	Price grade = null;
    	Cursor cursor = null;
    	
    	if (classId != -1)
    	{
    		cursor = reading.querySubjectDuplicates(startTick, classId);
    		
    		if (cursor.getCount() > 0)
    		{
    			grade = readGrade(cursor);
				cursor.close();
			}
    		else
    			cursor.close();
    	}

		return grade;       	
    }
	
    /**
     * Fixes mode at -1. In queryEvents this means: both ids set selects queryEntriesByType, both
     * -1 selects queryAllMarks, and a mix of -1 and a real id returns an empty list.
     */
    public static List<Reading> listEvents(Database reading, Long context, Long subject, Date startDate, Date endDate)
    {
		return queryEvents(reading, context, subject, -1, startDate, endDate);
    }
    
    /**
     * Returns a new list that is empty when context is null or when no branch matches. With mode
     * -1 and both ids set, the first branch always wins, so queryMarksByKind runs only for a mode
     * other than -1. Example: context 4, subject 9, mode 2 goes to queryMarksByKind; context -1,
     * subject 9 matches nothing.
     */
    private static List<Reading> queryEvents(Database reading, Long context, Long subject, int mode, Date startDate, Date endDate)
    {
    	List<Reading> list = new ArrayList<Reading>();
    	Cursor cursor = null;

    	if ((context != null))
    	{
	    	if ((mode == -1) && (context != -1) && (subject != -1))
				cursor = reading.queryEntriesByType(context, subject, false, startDate, endDate);
	    	else if ((context != -1) && (subject != -1))
				cursor = reading.queryMarksByKind(context, subject, mode, false, startDate, endDate);
	    	else if ((context == -1) && (subject == -1))
				cursor = reading.queryAllMarks(false);
	
			// No branch produced a cursor, so the empty list is returned before fillEvents or
			// close would need one.
			if (cursor == null)
				return list;
			fillEvents(list, cursor);
	    	
			cursor.close();
    	}
    	
        return list;        
    }

    /**
     * Context -1 returns the given list untouched, which may be null. Otherwise the list is
     * refilled from the query, and the lessons that fail the schedule's include/exclude texts are
     * removed through the iterator. A null schedule keeps every lesson, because matchesFilter
     * returns true for it.
     */
    public static List<Task> listLessons(Database reading, long context, int mode, Schedule schedule, List<Task> list, boolean compareAgainstNext)
    {
        if (context != -1)
        {
            Cursor cursor = reading.querySerialInputsForClass(context, mode, schedule, compareAgainstNext);
            list = readLessons(cursor, list);
            // The texts of the filter dialog apply to a lesson's name and description as they do
            // to a class entry's texts.
            for (Iterator<Task> it = list.iterator(); it.hasNext();)
            {
                Task lesson = it.next();
                if (!matchesFilter(schedule, null, lesson.getText(), lesson.getOwner()))
                    it.remove();
            }
        }
        
        return list;        
    }

    /**
     * Reuses the given list: readLessons clears it, refills it from the calendar-entry query and
     * closes the cursor.
     */
    public static List<Task> listRecentLessons(Database reading, long contextId, List<Task> into)
    {
        Cursor cursor = reading.querySerialInputsByCalendarEntry(contextId, 1000);
        into = readLessons(cursor, into);
        return into;        
    }

    /**
     * Always returns a new list filled with the lessons in the date range for the given context
     * id.
     */
    public static List<Task> listLessonsBetween(Database reading, Long contextId, Date startDate, Date endDate)
    {
        Cursor cursor = reading.querySerialInputsBySubject(contextId, startDate, endDate);
        List<Task> into = readLessons(cursor, null);
        return into;        
    }

    /**
     * Returns an open cursor that the caller must close, or null when context is null or no branch
     * matches. mainContext other than -1 takes priority and ignores context, subject and mode.
     * Examples: context 5, subject 7, mode -1 → queryEntriesByType; context -1, subject 7, mode -1
     * → queryMarksByKind; context 5, subject 7, mode 3 → queryMarksByKind; both -1 →
     * queryAllMarks.
     */
    public static Cursor queryGradeCursor(Database reading, Long context, Long subject, Long mainContext, int mode, Date startDate, Date endDate)
    {
        Cursor cursor = null;

        if ((context != null))
    	{
    		if (mainContext != -1)
				cursor = reading.queryMarksList(mainContext, -1L, -1L, false, startDate, endDate);
    		else if ((mode == -1) && (context != -1) && (subject != -1))
				cursor = reading.queryEntriesByType(context, subject, false, startDate, endDate);
    		else if ((context == -1) && (mode == -1) && (subject != -1))
				cursor = reading.queryMarksByKind(context, subject, mode, false, startDate, endDate);
    		else if ((context != -1) && (subject != -1))
				cursor = reading.queryMarksByKind(context, subject, mode, false, startDate, endDate);
    		else if ((context == -1) && (subject == -1))
				cursor = reading.queryAllMarks(false);
    	}   	
    	
        return cursor;        
    }

    /**
     * The cursor must be non-null, and it is not closed here; queryEvents closes it afterwards.
     * The lower-bounded wildcard lets callers collect into a list of any supertype of Reading.
     */
    public static void fillEvents(List<? super Reading> list, Cursor cursor)
    {
    	int count = cursor.getCount();
    	    	
    	for (int i = 0; i < count; i++)
    	{
    		cursor.moveToPosition(i);    		
    		list.add(readEvent(cursor));
		}
    }
    
    /**
     * Maps the current row by fixed column positions, with two values read by name (m_mr, m_mrd).
     * Columns 10, 14 and 15 are not read. A null or empty cursor returns an empty Reading. The
     * layout must match the cursors built by queryEntriesByType, queryMarksByKind and
     * queryAllMarks.
     */
    public static Reading readEvent(Cursor cursor)
    {
    	Reading reading = new Reading();
    	
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		reading.setId(cursor.getLong(0));
    		reading.setText(cursor.getString(1));
    		reading.setLevel(cursor.getInt(2));
    		reading.setElapsed(cursor.getLong(3));
    		reading.setValue(cursor.getDouble(4));
    		reading.setSource(cursor.getString(5));
    		reading.setLabel(cursor.getString(6));
    		// Column 7 holds a date string, which DateUtils2.parseDateTime converts.
    		reading.setUpdatedAt(DateUtils2.parseDateTime(cursor.getString(7)));
    		reading.setPrecision(cursor.getFloat(8));
    		reading.setMinValue(Long.valueOf(cursor.getLong(9)));
    		reading.setFlags(cursor.getInt(11));
    		reading.setMaxValue(Long.valueOf(cursor.getLong(12)));
    		reading.setSequence(cursor.getLong(13));    		
    		reading.setUnit(getStringByName(cursor, "m_mr"));
    		reading.setRecordedAt(getDateByName(cursor, "m_mrd"));
    		reading.setTimestamp(cursor.getLong(16));
    		reading.setGain(cursor.getFloat(17));
    		reading.setMaxPoints(cursor.getFloat(18));
    		reading.setNote(cursor.getString(19));
    		reading.setStatus(cursor.getInt(20));    		
    	}
    	
    	return reading;
    }
    
    /**
     * Maps a serial-input row by position. Columns 15 and 20 are skipped. Columns 16 and 22 are
     * booleans stored as integers, where only 1 counts as true. saveLesson writes the fields back
     * in the same order.
     */
    private static Task readLesson(Cursor cursor)
    {    
    	Task task = new Task();
    	
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		task.setId(cursor.getLong(0));
    		task.setText(cursor.getString(1));
    		task.setLevel(cursor.getInt(2));
    		task.setSpent(cursor.getLong(3));    		
    		task.setCost(cursor.getDouble(4));
    		task.setOwner(cursor.getString(5));
    		task.setTitle(cursor.getString(6));
    		task.setDue(DateUtils2.parseDateTime(cursor.getString(7)));
    		task.setReminder(DateUtils2.parseDateTime(cursor.getString(8)));
    		task.setProgress(cursor.getFloat(9));
    		task.setParentId(Long.valueOf(cursor.getLong(10)));
    		task.setEstimate(cursor.getLong(11));
    		task.setPriority(cursor.getInt(12));
    		task.setOrder(cursor.getInt(13));
    		task.setStatus(cursor.getInt(14));
    		task.setDone(getBoolAt(cursor, 16));
    		task.setModifiedAt(cursor.getLong(17));
    		task.setCreated(DateUtils2.parseDateTime(cursor.getString(18)));
    		task.setSequence(cursor.getLong(19));
    		task.setWeight(cursor.getFloat(21));
    		task.setArchived(getBoolAt(cursor, 22));
    		task.setLabel(cursor.getString(23));   		
    	}
    	
    	return task;
   	
    }	
    
	/**
	 * Loads every class row as a Track and then lets readItemsWithHeader add a placeholder for the
	 * given position.
	 */
	public static <T> List<T> loadWithNone(Context context, Database reading, int position)
	{	       
		Cursor cursor = reading.queryClasses();
		List<T> list = readItemsWithHeader(context, reading, cursor, position);
		
		return list;       
	}

    /**
     * All class rows as Tracks with no placeholder. The cursor from queryClasses must not be null,
     * because readItems calls getCount on it.
     */
    public static <T> List<T> loadAllWithDefault(Context context, Database reading)
    {
        Cursor cursor = reading.queryClasses();
        List<T> list = readItems(context, reading, cursor);
        return list;
    }

    /**
     * Same mapping as loadAllWithDefault, limited to the classes the PupilClassTable helper links
     * to ownerId.
     */
    public static <T> List<T> loadWithOwner(Context mContext,final Database reading, long ownerId)
    {
        Cursor cursor = PupilClassTable.getClassesOfPupil(reading, ownerId);
        List<T> list = readItems(mContext, reading, cursor);

        return list;
    }
    
	/**
	 * Creates a new list and closes the cursor.
	 */
	private static <T> List<T> readItems(Context context, final Database reading, Cursor cursor)
    {
		List<T> list = new ArrayList<T>();
		
		int count = cursor.getCount();
		
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);

			// Each readItem call also resolves the item's dropdown entry. The first call for an
			// item id builds and caches that id's entries, so a first load runs an extra query per
			// class.
			Track item = readItem(context, reading, cursor);
			T t = (T) item;
			list.add(t);
		}
		
		cursor.close();
		
		return list;    	
    }
    
    /**
     * The placeholder has id -1. Position 0 puts it first with one resource text. Positions 2 and
     * 3 append it with another text. Position 1 or any value above 3 adds nothing, and -1 or a
     * null context skips it as well.
     */
    private static <T> List<T> readItemsWithHeader(Context context, final Database reading, Cursor cursor, int position)
    {
    	List<T> list = readItems(context, reading, cursor);
    		
    	if ((position != -1) && (context != null))
    	{
			Track item = new Track();
			item.setId(-1);
			 			
			if (position == 0)
			{
				item.setText(UiUtils.getString(context, 2131166245).toString());
				list.add(0, (T) item);
			}
			else if (position == 0) {
				item.setText(UiUtils.getString(context, 2131166245).toString());
				list.add((T) item);
			}
			else if (position == 2)
			{
				item.setText(UiUtils.getString(context, 2131166244).toString());
				list.add((T) item);
			}
			else if (position == 3)
			{
				item.setText(UiUtils.getString(context, 2131166244).toString());
				list.add((T) item);
			}
		}
		
		return list;    	
    }
    
    // replaces a leading number 0-14 with the letter a-o
    public static String remapPrefix(String path)
	{
		// Strings of length 0 or 1 come back unchanged ("7" stays "7"), and so does a string whose
		// first character is not a digit. The two-digit prefixes 10–14 are tested before the
		// single digits; otherwise "12ab" would match "1" and become "b2ab" instead of "mab".
		// Example: "3xy" → "dxy", "14" → "o".
		if ((path != null) && (path.length() > 1))
		{
			String value = path.substring(1);
			String value2 = path.substring(2);
						 
			if (path.startsWith("10"))
				path = "k" + value2;
			else if (path.startsWith("11"))
				path = "l" + value2;
			else if (path.startsWith("12"))
				path = "m" + value2;
			else if (path.startsWith("13"))
				path = "n" + value2;
			else if (path.startsWith("14"))
				path = "o" + value2;	 
			else if (path.startsWith("0"))
				path = "a" + value;
			else if (path.startsWith("1"))
				path = "b" + value;
			else if (path.startsWith("2"))
				path = "c" + value;
			else if (path.startsWith("3"))
				path = "d" + value;
			else if (path.startsWith("4"))
				path = "e" + value;
			else if (path.startsWith("5"))
				path = "f" + value;
			else if (path.startsWith("6"))
				path = "g" + value;
			else if (path.startsWith("7"))
				path = "h" + value;
			else if (path.startsWith("8"))
				path = "i" + value;
			else if (path.startsWith("9"))
				path = "j" + value;
		}
		
		return path;
	}
    
    /**
     * Returns null for id -1 or a null database. Otherwise it maps the current row of queryClass
     * when one exists, and that mapping includes the dropdown lookup.
     */
    public static Track findItemById(Context context, final Database reading, long idItem)
    {
    	Track item = null;
    	Cursor cursor = null;
    	
    	if ((idItem != -1) && (reading != null))
    	{
    		cursor = reading.queryClass(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			item = readItem(context, reading, cursor);
    			cursor.close();
    		}
    		else 
    			cursor.close();
    	}

		return item;       	
    }
    
    /**
     * Maps a class row by position; columns 1, 5 and 11 are not read. Column 8 is read as an int
     * and widened to long. The folder is the dropdown entry whose id equals that end time,
     * searched among this item's own cached entries, and falls back to the first entry (id -1).
     */
    public static Track readItem(Context context, final Database reading, Cursor cursor)
    {
		Track item = new Track();
		
		item.setId(cursor.getLong(0));
		item.setText(cursor.getString(2));
		item.setTitle(cursor.getString(3));
		item.setArtist(cursor.getString(4));
		item.setOffsetY(cursor.getInt(6));
		item.setStartTime(cursor.getLong(7));
		item.setEndTime((long) cursor.getInt(8));
		item.setLastPlayed(cursor.getLong(9));		
		item.setBytes(cursor.getLong(10));
		item.setWeight(cursor.getInt(12));
		item.setGroupId(cursor.getLong(13));
		item.setRowId(cursor.getLong(14));
		item.setOrder(cursor.getInt(15));
		item.setSortKey(cursor.getLong(16));
		item.setModified(cursor.getLong(17));
		item.setCreated(cursor.getLong(18));
		item.setColor(cursor.getInt(19));
		item.setLabel(cursor.getString(20));
		item.setDeadline(cursor.getLong(21));
		item.setExpiry(cursor.getLong(22));
		item.setFolder(findDropdownItem(context, reading, item.getId(), item.getEndTime()));

		// same text and background color: pick a readable text color instead
		if (item.getOrder() == item.getColor())
		{
			if (ColorUtils.isDarkColor(item.getOrder()))
				item.setColor(Color.BLACK);
			else
    			item.setColor(Color.WHITE);
		}
		
		return item;
    }
    
    /**
     * Id -1 returns null. Otherwise maps the current row of the serial-input query, or returns
     * null if it is empty.
     */
    public static Task findLessonById(Database reading, long idItem)
    {
		Task task = null;
    	Cursor cursor = null;
    	
    	if (idItem != -1)
    	{
    		cursor = reading.querySerialInputById(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			task = readLesson(cursor);
    			cursor.close();
    		}
    		else
    			cursor.close();
    	}

		return task;       	
    }
    
	/**
	 * Always sorts and never passes an explicit sort option, so the order comes from sortedItem's
	 * folder or, without one, from NameCodeComparator.
	 */
	public static List<Transaction2> listTasks(Database reading, Long idItem, Track sortedItem, boolean forceUpdate)
	{
		boolean sort = true;
		
		return loadSortedTasks(reading, idItem, sortedItem, null, forceUpdate, null, null, sort);
	}

	/**
	 * Like listTasks, but the caller decides whether any sorting happens.
	 */
	public static List<Transaction2> listTasksSorted(Database reading, Long idItem, Track sortedItem, boolean forceUpdate, boolean sort)
	{
		return loadSortedTasks(reading, idItem, sortedItem, null, forceUpdate, null, null, sort);
	}
	
	/**
	 * An explicit Progress sort option takes precedence over sortedItem's folder.
	 */
	public static List<Transaction2> listTasksWithSort(Database reading, Long idItem, Track sortedItem, Progress sort, boolean forceUpdate, boolean autoSort)
	{
		return loadSortedTasks(reading, idItem, sortedItem, sort, forceUpdate, null, null, autoSort);
	}

	/**
	 * Tries the per-id list in Registry first and reloads from the class query only when it is
	 * missing or forceUpdate is set. Sorting works in place, so a list taken from Registry is
	 * reordered for every holder of that list. A reloaded list also updates sortedItem's kind with
	 * the row count. At most one comparator runs because the id tests exclude each other. An id
	 * with no branch, such as -16, keeps the loaded order.
	 */
	public static List<Transaction2> loadSortedTasks(Database reading, Long idItem, Track sortedItem, Progress sort, boolean forceUpdate, 
			Date startDate, Date endDate, boolean applySort)
	{
		Cursor cursor = null;
	        
		List<Transaction2> list = Registry.getLinesById().get(idItem);
			
		if ((list == null) || (forceUpdate)) 
		{
			list = new ArrayList<Transaction2>();
				
			cursor = PupilClassTable.getPupilsInClassByBirthday(reading, idItem, startDate, endDate);
			// The loop walks from the first row until isAfterLast. The count test keeps an empty
			// cursor from entering it.
			cursor.moveToFirst();
				
			Transaction2 subject;
			int count = cursor.getCount();
				
			while ((count > 0) && !cursor.isAfterLast())
			{
				subject = readTask(cursor);
		        // Normalized copies of memo and payee are stored next to the original texts on
		        // every loaded task.
		        subject.setGroupName(UiUtils.normalizeText(subject.getMemo()));
		        subject.setCategory(UiUtils.normalizeText(subject.getPayee()));
		        list.add(subject);
				cursor.moveToNext();
			}
				
			cursor.close();
				
			if (sortedItem != null)
				sortedItem.setKind(list.size());
		}
				
		if (applySort)
		{
			// With no explicit option, the folder of sortedItem decides. That folder is a Progress
			// from getCachedDropdownItems, whose ids -1 to -15 and ids from 0 map onto the
			// branches below.
			if ((sort == null) && (sortedItem != null))
				sort = sortedItem.getFolder();

			// negative ids select a fixed ordering, ids from 0 sort by a category column
			if ((sort == null) || (sort.getId() == -1))
				Collections.sort(list, new NameCodeComparator());

			if ((sort != null) && (sort.getId() == -2))
				Collections.sort(list, new TextComparator());

			if ((sort != null) && (sort.getId() == -3))
				Collections.sort(list, new RankNameComparator());

			if ((sort != null) && (sort.getId() == -4))
				Collections.sort(list, new RankComparator());

			if ((sort != null) && (sort.getId() == -7))
				Collections.sort(list, new DateComparator());
			
			if ((sort != null) && (sort.getId() == -8))
				Collections.sort(list, new DateDescComparator());
			
			if ((sort != null) && (sort.getId() == -5))
				Collections.sort(list, new IdentifierComparator());
			
			if ((sort != null) && (sort.getId() == -15))
				Collections.sort(list, new NameComparator());
			
			if ((sort != null) && (sort.getId() == -9))
				Collections.sort(list, new NameKeyComparator());

			if ((sort != null) && (sort.getId() == -6))
				Collections.sort(list, new ValueComparator2());

			if ((sort != null) && (sort.getId() == -10))
				Collections.sort(list, new SortKeyComparator());

			if ((sort != null) && (sort.getId() == -11))
				Collections.sort(list, new ValueComparator());
			
			if ((sort != null) && (sort.getId() == -14))
				Collections.sort(list, new UpdateComparator());

			if ((sort != null) && (sort.getId() == -12))
				Collections.sort(list, new CompositeNameComparator());

			if ((sort != null) && (sort.getId() == -13))
				Collections.sort(list, new SecondaryNameComparator());

			// Category entries from getCachedDropdownItems carry count -1 for their closing
			// per-record entry and a category code 0–63 otherwise. This selects ScoreComparator or
			// IndexedScoreComparator, both built with the option itself.
			if ((sort != null) && (sort.getId() >= 0) && (sort.getCount() == -1))
				Collections.sort(list, new ScoreComparator(sort));
			
			if ((sort != null) && (sort.getId() >= 0) && (sort.getCount() != -1))
				Collections.sort(list, new IndexedScoreComparator(sort));
		}
		
		return list;       
	}
	
	/**
	 * Unlike loadSortedTasks, this bypasses Registry, does no sorting and does not set the
	 * normalized group name and category. Every call returns a new list of tasks in the date and
	 * range window.
	 */
	public static List<Transaction2> listTasksInRange(Database reading, Long idItem, Date startDate, Date endDate, 
			long range1, long range2)
	{
        List<Transaction2> list = new ArrayList<Transaction2>();
		Cursor cursor = null;

		cursor = PupilClassTable.getPupilsInClassByDateAndSubject(reading, idItem, startDate, endDate, 
				range1, range2);
		cursor.moveToFirst();
		
		int count = cursor.getCount();	
	
		while ((count > 0) && !cursor.isAfterLast())
		{
			Transaction2 subject = readTask(cursor);				
					
			list.add(subject);
			
			cursor.moveToNext();
		}
		
		cursor.close();

		return list;
	}

        /**
         * Collects only column 0 of each row as a Long, in query order. An empty cursor gives an
         * empty list.
         */
        public static List<Long> listTaskIdsInRange(Database reading, Long contextId, Date startDate, Date endDate,
                                                long minMillis, long maxMillis)
        {
                List<Long> ids = new ArrayList<Long>();
                Cursor cursor = PupilClassTable.getPupilIdsInClassByDateAndSubject(reading, contextId, startDate, endDate,
                                minMillis, maxMillis);
                cursor.moveToFirst();
                int count = cursor.getCount();
                while ((count > 0) && !cursor.isAfterLast())
                {
                        ids.add(cursor.getLong(0));
                        cursor.moveToNext();
                }
                cursor.close();
                return ids;
        }

	/**
	 * Uses the Registry list for idItem when present and forceUpdate is false. Otherwise it
	 * reloads through readTasks, which also sets the normalized fields. No sorting is applied.
	 */
	public static List<Transaction2> listCachedTasks(Database reading, Long idItem, boolean forceUpdate, Date startDate, Date endDate)
	{
		Cursor cursor = null;
	        
		List<Transaction2> list = Registry.getLinesById().get(idItem);
			
		if ((list == null) || (forceUpdate)) 
		{
			cursor = PupilClassTable.getPupilsInClassByBirthday(reading, idItem, startDate, endDate);
			list = readTasks(reading, cursor);
			cursor.close();
		}
		
		return list;       
	}

    /**
     * Id -1 returns null. Otherwise decrypts the current row of queryPupilById when one exists.
     */
    public static Transaction2 findTaskById(Database reading, long idItem)
    {
    	Transaction2 task = null;
    	Cursor cursor = null;
    	
    	if (idItem != -1)
    	{
    		cursor = reading.queryPupilById(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			task = readTask(cursor);
				cursor.close();
			}
    		else
    			cursor.close();
    	}

		return task;       	
    }
    
    /**
     * A null cursor gives an empty list. Each row is decrypted by readTask and gets the normalized
     * memo and payee, and the cursor is closed at the end.
     */
    public static List<Transaction2> readTasks(Database reading, Cursor cursor)
    {    	
    	List<Transaction2> list = new ArrayList<Transaction2>();
    	
    	if (cursor != null)
    	{
    		cursor.moveToFirst();
    	
    		Transaction2 task;
    		int count = cursor.getCount();
    		
    		while ((count > 0) && !cursor.isAfterLast())
			{
    			task = readTask(cursor);
    			
   	        	task.setGroupName(UiUtils.normalizeText(task.getMemo()));
    	        task.setCategory(UiUtils.normalizeText(task.getPayee()));
				
				list.add(task);
   	    		
				cursor.moveToNext();
			}
    		
    		cursor.close();
		}
    	
    	return list;
    }
    
    /**
     * Column 31 holds the encryption version: LEGACY_FLAG selects the legacy decoders, anything
     * else the current decrypt. Decryption runs field by field, and pos records the last step that
     * finished. A failure leaves that field and every later decrypted field at their defaults,
     * while the plain columns below are still read, so a partly filled task is returned rather
     * than an exception. Column 1 is written to the error log as stored.
     */
    public static Transaction2 readTask(Cursor cursor)
    {
    	// step that was reached when decryption failed, for the error log
    	int pos = 0;
    	
		Transaction2 task = new Transaction2();

		if ((cursor != null) && (cursor.getCount() > 0))
    	{
        	String registerDate = cursor.getString(12);

            task.setId(cursor.getLong(0));

            task.setVersion(cursor.getInt(31));

            // In the legacy branch the date, extra, separator and suffix go through decodeLegacy
            // without the cipher, and the other texts through decryptLegacy with the shared
            // cipher.
            if (task.getVersion() == CryptoUtil.LEGACY_FLAG) {

                try
                {
                    task.setMemo(CryptoUtil.decryptLegacy(cursor.getString(2), cipher));
                    pos = 1;
                    task.setPayee(CryptoUtil.decryptLegacy(cursor.getString(1), cipher));
                    pos = 2;
                    task.setDate(DateUtils2.parseDateTime(CryptoUtil.decodeLegacy(registerDate)));
                    pos = 3;
                    task.setBankCode(CryptoUtil.decryptLegacy(cursor.getString(13), cipher));
                    pos = 4;
                    task.setCheckNumber(CryptoUtil.decryptLegacy(cursor.getString(14), cipher));
                    pos = 5;
                    task.setTag(CryptoUtil.decryptLegacy(cursor.getString(18), cipher));
                    pos = 6;
                    task.setExtra(CryptoUtil.decodeLegacy(cursor.getString(25)));
                    pos = 7;
                    task.setSeparator(CryptoUtil.decodeLegacy(cursor.getString(29)));
                    pos = 8;
                    task.setSuffix(CryptoUtil.decodeLegacy(cursor.getString(30)));
                    pos = 9;
                    String string = CryptoUtil.decryptLegacy(cursor.getString(23), cipher);
                    pos = 10;
                    // the first character carries a number offset by 33
                    if (string.length() > 0)
                    {
                        // Worked example: a decoded "#Room 5" has '#' (35) as its first character,
                        // so dueMillis becomes 2 and the description "Room 5"; saveTask adds the
                        // 33 back when writing.
                        task.setDescription(string.substring(1, string.length()));
                        task.setDueMillis((long) (string.charAt(0) - 33));
                    }
                }
                catch (Exception e)
                {
                    // Shared cap with the current branch: at most ten failures are logged per
                    // process through StorageUtil.
                    if (decryptErrorCount++ < 10)
                    {
                    	StorageUtil.logPlain("PD Err OldEnc pos: " + pos + " N: " + cursor.getString(1));
						StorageUtil.logException("PD", e);
                    }
                }

            } else {
                try {
                    task.setMemo(CryptoUtil.decrypt(cursor.getString(2)));
                    pos = 1;
                    task.setPayee(CryptoUtil.decrypt(cursor.getString(1)));
                    pos = 2;
                    task.setDate(DateUtils2.parseDateTime(CryptoUtil.decrypt(registerDate)));
                    pos = 3;
                    task.setBankCode(CryptoUtil.decrypt(cursor.getString(13)));
                    pos = 4;
                    task.setCheckNumber(CryptoUtil.decrypt(cursor.getString(14)));
                    pos = 5;
                    task.setTag(CryptoUtil.decrypt(cursor.getString(18)));
                    pos = 6;
                    task.setExtra(CryptoUtil.decrypt(cursor.getString(25)));
                    pos = 7;
                    // Column 29 is read as stored in the current branch. saveTask likewise passes
                    // the separator to savePupil without encryption.
                    task.setSeparator(cursor.getString(29));
                    pos = 8;
                    task.setSuffix(CryptoUtil.decrypt(cursor.getString(30)));
                    pos = 9;
                    String string = CryptoUtil.decrypt(cursor.getString(23));
                    pos = 10;
                    if (string.length() > 0)
                    {
                        task.setDescription(string.substring(1, string.length()));
                        task.setDueMillis((long) (string.charAt(0) - 33));
                    }
                    // Step 11 exists only in the current branch; legacy rows never set the code
                    // from column 34.
                    pos = 11;
                    task.setCode(CryptoUtil.decrypt(cursor.getString(34)));
                } catch (Exception e) {
                    if (decryptErrorCount++ < 10) {
                    	StorageUtil.logPlain("PD Err pos: " + pos + "  " + e.getMessage() + " N: " + cursor.getString(1));
                        CryptoUtil.reportError();
                    }
                }
            }

        	task.setReference(cursor.getString(4));
			task.setCurrency(cursor.getString(5));
			task.setTimestamp(cursor.getLong(8));
			task.setAmountCents(cursor.getLong(9));
			task.setBalanceCents(cursor.getLong(10));
			task.setFeeCents(cursor.getLong(16));
			task.setStatus(cursor.getInt(11));
			task.setRetries(cursor.getInt(15));
			task.setFlagsValue(cursor.getInt(20));
			task.setHighlight(cursor.getInt(21));
			task.setRowIndex(cursor.getInt(22));
			
			// A stored 0 means no color was set, and both color fields then default to white. If
			// both were 0, they are now equal and the contrast check below runs.
			if (task.getHighlight() == 0)
				task.setHighlight(Color.WHITE);

			if (task.getRowIndex() == 0)
				task.setRowIndex(Color.WHITE);
			
			task.setStartMillis(cursor.getLong(26));
			task.setEndMillis(cursor.getLong(27));
			task.setLastModified(cursor.getLong(28));
			task.setRate(cursor.getFloat(32));
			task.setFee(cursor.getFloat(33));
			
			// Matching highlight and row colors are separated using ColorUtils.isDarkColor on the
			// row color, as readItem does for Track colors.
			if (task.getRowIndex() == task.getHighlight())
			{
				if (ColorUtils.isDarkColor(task.getRowIndex()))
					task.setHighlight(Color.BLACK);
				else
	    			task.setHighlight(Color.WHITE);
			}
    	}
    	
    	return task;
    }

    /**
     * Column pn_e selects legacy or current decryption. The setters and column names do not line
     * up one to one; this mapping must match saveContact, which passes email as the firstname
     * value and name as the lastname value. A failing field leaves it and every later field in the
     * block at defaults without a log. Status and birthday are read outside the try and always
     * set.
     */
    public static Contact readContact(Cursor cursor)
    {    
    	Contact contact = new Contact();	
    
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		contact.setId(getLongByName(cursor, "_id"));
    		contact.setEncryption(getIntByName(cursor, "pn_e"));
    		
    		if (contact.getEncryption() == CryptoUtil.LEGACY_FLAG) {
	    		try
	    		{
	        		contact.setEmail( 	CryptoUtil.decryptLegacy(getStringByName(cursor, "firstname"), cipher));
	        		contact.setName(  	CryptoUtil.decryptLegacy(getStringByName(cursor, "lastname"), cipher));
	        		contact.setPhone( 	CryptoUtil.decryptLegacy(getStringByName(cursor, "email"), cipher));
	        		contact.setAddress(	CryptoUtil.decryptLegacy(getStringByName(cursor, "phone"), cipher));
	        		contact.setJobTitle(CryptoUtil.decryptLegacy(getStringByName(cursor, "pn_ph2"), cipher));
	        		contact.setNickname(CryptoUtil.decryptLegacy(getStringByName(cursor, "pn_ph3"), cipher));
	        		contact.setCity(	CryptoUtil.decryptLegacy(getStringByName(cursor, "street"), cipher));    		
	        		contact.setState(	CryptoUtil.decryptLegacy(getStringByName(cursor, "streetnumber"), cipher));
	        		contact.setZip(		CryptoUtil.decryptLegacy(getStringByName(cursor, "state"), cipher));
	        		contact.setCountry(	CryptoUtil.decryptLegacy(getStringByName(cursor, "zip"), cipher));
	        		contact.setWebsite(	CryptoUtil.decryptLegacy(getStringByName(cursor, "city"), cipher));
	        		contact.setNotes(  	CryptoUtil.decryptLegacy(getStringByName(cursor, "country"), cipher));
	        		contact.setCompany(CryptoUtil.decryptLegacy(getStringByName(cursor, "pn_px"), cipher));
	    		}
	    		catch (Exception e) {
	    		}   		    			
    		} else {
	    		try
	    		{
	        		contact.setEmail( 	CryptoUtil.decrypt(getStringByName(cursor, "firstname")));
	        		contact.setName(  	CryptoUtil.decrypt(getStringByName(cursor, "lastname")));
	        		contact.setPhone( 	CryptoUtil.decrypt(getStringByName(cursor, "email")));
	        		contact.setAddress(	CryptoUtil.decrypt(getStringByName(cursor, "phone")));
	        		contact.setJobTitle(CryptoUtil.decrypt(getStringByName(cursor, "pn_ph2")));
	        		contact.setNickname(CryptoUtil.decrypt(getStringByName(cursor, "pn_ph3")));
	        		contact.setCity(	CryptoUtil.decrypt(getStringByName(cursor, "street")));    		
	        		contact.setState(	CryptoUtil.decrypt(getStringByName(cursor, "streetnumber")));
	        		contact.setZip(		CryptoUtil.decrypt(getStringByName(cursor, "state")));
	        		contact.setCountry(	CryptoUtil.decrypt(getStringByName(cursor, "zip")));
	        		contact.setWebsite(	CryptoUtil.decrypt(getStringByName(cursor, "city")));
	        		contact.setNotes(  	CryptoUtil.decrypt(getStringByName(cursor, "country")));
	        		contact.setCompany(CryptoUtil.decrypt(getStringByName(cursor, "pn_px")));
	    		}
	    		catch (Exception e) {
	    		}    		
    		}

    		contact.setFlags(getIntByName(cursor, "status"));
    		contact.setBirthday(getDateByName(cursor, "birthday"));
    	}
    	
    	return contact;
   	
    }

    /**
     * Returns null when the task id finds no task or the person query yields a null cursor.
     * Example: fieldOffset 2 queries the reminder id, 3 the pupil id, and 7 passes -1 to
     * queryPersonById. The contact is mapped from the cursor's current row before it is closed.
     */
    public static Contact findContactForTask(Database reading, long taskId, int fieldOffset)
	{
		Transaction2 transaction = DbRecordLoader.findTaskById(reading, taskId);
		if (transaction != null)
		{
			// fieldOffset 1, 2 or 3 picks the linked contact, anything else yields -1
			long subjectId = (fieldOffset == 1) ? transaction.getSubjectId() : -1L;
			long reminderId = (fieldOffset == 2) ? transaction.getReminderId() : subjectId;
			
			Cursor cursor = reading.queryPersonById((fieldOffset == 3) ? transaction.getPupilId() : reminderId);
			
			if (cursor != null)
			{
				Contact contact = DbRecordLoader.readContact(cursor);
				cursor.close();
				return contact;
			}
		}
		
		return null;
	}
    
    /**
     * Id -1 returns null. Otherwise maps the current row of queryEntryById, or returns null if it
     * is empty.
     */
    public static Reminder3 findEntry(Database reading, long idItem)
    {
    	Reminder3 entry = null;
    	Cursor cursor = null;
    	
    	if (idItem != -1)
    	{
    		cursor = reading.queryEntryById(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			entry = readEntry(cursor);
				cursor.close();
			}
    		else 
    			cursor.close();
    	}

		return entry;       	
    }
    
    
    /**
     * Returns null for a null or empty cursor. readGrade and readEvent instead return an empty
     * object, so callers such as findAssessment may get null. Dates in columns 3 and 13 are parsed
     * from strings, and columns 5 and 6 count as true only when they hold 1.
     */
    public static Booking readAssessment(Cursor cursor)
    {
    	Booking assessment = null;
    	
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		assessment = new Booking();
    		
    		assessment.setId(cursor.getLong(0));
    		assessment.setGuest(cursor.getString(1));
    		assessment.setDeposit(cursor.getFloat(2));
    		assessment.setStart(getDateAt(cursor, 3));
    		assessment.setSource(cursor.getString(4));
    		assessment.setPaid(getBoolAt(cursor, 5));
    		assessment.setCancelled(getBoolAt(cursor, 6));
    		assessment.setConfirmedAt(cursor.getLong(7));
    		assessment.setRoom(cursor.getString(8));
    		assessment.setNights(cursor.getInt(9));
    		assessment.setNotes(cursor.getString(10));
    		assessment.setGuests(cursor.getInt(11));
    		assessment.setCheckOut(cursor.getLong(12));
    		assessment.setEnd(getDateAt(cursor, 13));
    		assessment.setCreatedAt(cursor.getLong(14));
		}

    	return assessment;
    }
    
    /**
     * Returns null for a null or empty cursor. All columns are read by name. "name" is optional
     * and gives an empty note when absent, while every other column must exist or
     * getColumnIndexOrThrow throws.
     */
    public static Reminder3 readEntry(Cursor cursor)
    {
    	Reminder3 entry = null;
    	
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		entry = new Reminder3();
    		entry.setId(getLongByName(cursor, "_id"));
    	
    		entry.setTitle(getStringByName(cursor, "title"));
    		entry.setId2(getLongByName(cursor, "type"));
    		entry.setPriority(getFloatByName(cursor, "value"));
    		entry.setAlarm(getDateByName(cursor, "date"));    		
    		entry.setSnoozeUntil(getLongByName(cursor, "subject_id"));
    		entry.setRepeatInterval(getLongByName(cursor, "reminder_id"));
    		entry.setLastFired(getLongByName(cursor, "pupil_id"));
    		entry.setDone(getBoolByName(cursor, "excused"));
    		entry.setNotes(cursor.getColumnIndex("name") != -1 ? getStringByName(cursor, "name") : "");
    		
    		entry.setCreatedAt(getLongByName(cursor, "e_si"));
    		entry.setDueDate(getDateByName(cursor, "e_ed"));
    		entry.setTag(getStringByName(cursor, "e_c"));
    		entry.setPosition(getLongByName(cursor, "e_cid"));    		
    		entry.setArchived(getBoolByName(cursor, "e_gdd"));
    		entry.setUpdatedAt(getLongByName(cursor, "e_ceid"));
    	}
    	
    	return entry;
   	
    }

    /**
     * When encrypted is false, flagColumn is never read. A row whose decryption throws is skipped
     * without trace, so the list can be shorter than the cursor. Example: three rows where the
     * second fails give a two-element list.
     */
    public static List<String> readStrings(Cursor cursor, int column, boolean encrypted, int flagColumn)
    {
    	List<String> list = new ArrayList<String>();
    	
    	if (cursor != null)
    	{
    		cursor.moveToFirst();
   	
    		int count = cursor.getCount();
    		
    		while (count > 0 && !cursor.isAfterLast())
			{
				if (encrypted)
				{
	    			try
	    			{
    					if (cursor.getInt(flagColumn) == CryptoUtil.LEGACY_FLAG)    					
    						list.add(CryptoUtil.decryptLegacy(cursor.getString(column), cipher));
    					else
    						list.add(CryptoUtil.decrypt(cursor.getString(column)));
	    			}
	    			catch(Exception e)
	    			{
	    				
	    			}
				}
				else
					list.add(cursor.getString(column));
				cursor.moveToNext();
			}

    		cursor.close();
    	}
    	
    	return list;
	}
    
    /**
     * Id -1 returns null. Otherwise maps the current row of queryFinalMarkById, or returns null if
     * it is empty.
     */
    public static StyledItem findFormula(Database reading, long idItem)
    {
		StyledItem item = null;
		Cursor cursor = null;
    	
    	if (idItem != -1)
    	{
    		cursor = reading.queryFinalMarkById(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			item = readFormula(cursor);
    			cursor.close();
    		}
    		else
    			cursor.close();
    	}

		return item;       	
    }
    
    /**
     * Returns an empty string for id -1 or when no row matches. Otherwise returns column 3 of the
     * cursor's current row.
     */
    public static String findCategoryName(Database reading, long idItem)
    {
    	Cursor cursor = null;
    	String category = "";
    	
    	if (idItem != -1)
    	{
    		cursor = reading.queryForById(idItem);
    				
    		if (cursor.getCount() > 0)
    		{
				category = cursor.getString(3);
				cursor.close();
    		}
    		else
    			cursor.close();
    	}
		
    	return category;
    }
    
    /**
     * Returns null for a null or empty cursor. fm_fid is read as an int and widened to the long
     * parent id.
     */
    public static StyledItem readFormula(Cursor cursor)
    {
    	StyledItem formula = null;
    	
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		formula = new StyledItem();
    	
    		formula.setId(getLongByName(cursor, "_id"));
        	
    		formula.setText(getStringByName(cursor, "name"));
    		formula.setKey(getLongByName(cursor, "type"));
    		formula.setScale(getFloatByName(cursor, "mvalue"));
    		formula.setOffset(getFloatByName(cursor, "cvalue"));
    		formula.setStartDate(getDateByName(cursor, "sdate"));
    		formula.setEndDate(getDateByName(cursor, "edate"));
    		formula.setStart(getLongByName(cursor, "subject_id"));    		
    		formula.setEnd(getLongByName(cursor, "pupil_id"));
    		formula.setAlpha(getFloatByName(cursor, "fm_weight"));
    		formula.setMode(getIntByName(cursor, "fm_tco"));
    		formula.setColor(getIntByName(cursor, "fm_bco"));
    		
    		formula.setParentId((long) getIntByName(cursor, "fm_fid"));
    		formula.setPrefix(getStringByName(cursor, "fm_m"));
    		formula.setSuffix(getStringByName(cursor, "fm_c"));
    		formula.setDate(getDateByName(cursor, "fm_md"));
    	}
    	
    	return formula;
   	
    }
		
    
    /**
     * Same as listEntriesFiltered with no reference id.
     */
    public static List<Reminder3> listEntries(Database reading, Long parentId, long filterId, boolean paidFilter, Date startDate, Date endDate)
    {
    	return listEntriesFiltered(reading, parentId, filterId, null, paidFilter, startDate, endDate);
    }	
    
    /**
     * Returns null, not an empty list, when parentId is null, so callers must check before
     * iterating.
     */
    public static List<Reminder3> listEntriesFiltered(Database reading, Long parentId, long filterId, Long referenceId, boolean paidFilter, Date startDate, Date endDate)
    {
    	List<Reminder3> list = null;
    	
     	if (parentId != null)
		{
	    	Cursor cursor = reading.queryEntriesWithCategories(parentId, filterId, referenceId, paidFilter, startDate, endDate);
	    	list = readEntries(cursor);
		}
    	
        return list;        
    }
    
    /**
     * Null parentId gives null. Otherwise returns the entries of one calendar entry and type in
     * the date range.
     */
    public static List<Reminder3> listEntriesByType(Database reading, Long parentId, int type, Date startDate, Date endDate)
    {
    	List<Reminder3> list = null;
    	
     	if (parentId != null)
		{
	    	Cursor cursor = reading.queryEntriesByCalendarEntry(parentId, type, startDate, endDate);
	    	list = readEntries(cursor);
		}
    	
        return list;        
    }

    /**
     * A null schedule disables filtering, so every row of the subject query is kept. Null parentId
     * gives null.
     */
    public static List<Booking> listAssessments(Database reading, Long parentId, Date startDate, Date endDate)
    {
    	List<Booking> list = null;
    	
    	if (parentId != null)
		{
	    	Cursor cursor = reading.queryEntriesBySubject(parentId, startDate, endDate);
	    	list = readAssessmentsFiltered(cursor, null, null);
		}
    	
        return list;        
    }
    
    /**
     * With a null parentId the given list is returned unchanged and not cleared. Otherwise it is
     * refilled with the rows that pass the include/exclude texts of filter.
     */
    public static List<Booking> listAssessmentsFiltered(Database reading, Long parentId, int mode, Schedule filter, List<Booking> list, boolean distinctStates)
    {
    	if (parentId != null)
		{
	    	Cursor cursor = reading.queryEntriesFiltered(parentId, mode, filter, distinctStates);
	    	list = readAssessmentsFiltered(cursor, filter, list);
		}
    	
        return list;        
    }

    /**
     * Passes a new Schedule, so matchesFilter runs with that object's default texts rather than
     * skipping the filter.
     */
    public static List<Booking> listAssessmentsInto(Database reading, long idItem, int type, List<Booking> list)
    {
        Cursor cursor = reading.queryEntriesOfCalendarEntry(idItem, type);

        list = readAssessmentsFiltered(cursor, new Schedule(), list);
        
        return list;        
    }    
    
    /**
     * Null contextItem gives null. Otherwise returns the final-mark rows for that pupil, subject
     * and type.
     */
    public static List<StyledItem> listFormulas(Database reading, Long contextItem, Long subject, int type)
    {
		List<StyledItem> list = null;
		Cursor cursor = null;

		if (contextItem != null)
		{
			cursor = reading.queryFinalMarksForPupil(contextItem, subject, type);
			list = readFormulas(cursor);
		}
		
		return list;        
    }
    
    /**
     * Null text gives null. Otherwise returns the final-mark rows matching the name, subject and
     * type.
     */
    public static List<StyledItem> listFormulasByName(Database reading, String text, Long subject, int type)
    {
		List<StyledItem> list = null;
		Cursor cursor = null;
    	
		if (text != null)
		{
			cursor = reading.queryFinalMarksByName(text, subject, type);
			list = readFormulas(cursor);
		}
		
		return list;        
    }
    
    /**
     * A null database gives null. Otherwise every scale row is mapped by readRecord.
     */
    public static List<Offer> listRecords(Database reading)
    {
		List<Offer> list = null;
		Cursor cursor = null;

		if (reading != null)
		{
			cursor = reading.queryScales();
			list = readRecordList(cursor);
		}
		
		return list;        
    }

    /**
     * Returns null without touching the given list when subject or start is -1. The same field
     * value selects the attribute query and the keep rule in filterNotes.
     */
    public static List<DatedNote> listNotes(List<DatedNote> list, Database reading,
    		long subject, long start, int offset, 
			Date startDate, Date endDate, int field)
    {
    	Cursor cursor = null;    	
        
        if ((subject != -1) && (start != -1))
        {
        	cursor = AttributeTable.queryAttributes(reading, subject, start, offset, startDate, endDate, false, field);
        }
        else
        {
			return null;
		}

        list = filterNotes(list, cursor, field);
        
        return list;        
    }
    
    /**
     * Keep rule per field: 1 keeps notes with an empty description, 0 keeps non-empty ones, 2 and
     * 3 keep every note, and any other value keeps none. For example, field 0 with descriptions
     * "", "x" keeps only "x".
     */
    public static List<DatedNote> filterNotes(List<DatedNote> list, Cursor cursor, int field)
    {    	
    	if (list == null)
			list = new ArrayList<DatedNote>();    	

    	if (list == null)
    		list = new ArrayList<DatedNote>();
    	else
    		list.clear();
    	
    	if (cursor != null)
    	{
    		int count = cursor.getCount();    		

    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
    			DatedNote note = readNote(cursor);
    			if (((field == 1) && (note.getDescription().length() < 1)) ||
    					((field == 0) && (note.getDescription().length() >= 1)) || 
    					((field == 2)) || 
    					((field == 3)))
    				list.add(note);
			}
    		
    		cursor.close();
    	}
		
		return list;
        
    }
    
    /**
     * Column 9 equal to -1 selects the legacy decoders, otherwise the current decrypt. A failure
     * leaves title and description at their defaults silently, while the text in column 4 and the
     * date string in column 7 are still read.
     */
    public static DatedNote readNote(Cursor cursor)
    {
    	DatedNote note = new DatedNote();
    	
    	if ((cursor != null) && (cursor.getCount() > 0))
    	{
    		String dateMillis = cursor.getString(7);
    		note.setId(cursor.getLong(0));
    		
    		if (cursor.getInt(9) == -1)
    		{
	    		try
	    		{
	    			note.setTitle(CryptoUtil.decryptLegacy(cursor.getString(6), cipher));
	        		note.setDescription(CryptoUtil.decryptLegacy(cursor.getString(5), cipher));
	    		}
	    		catch (Exception e) {}
    		}
    		else
    		{
	    		try
	    		{
	    			note.setTitle(CryptoUtil.decrypt(cursor.getString(6)));
	        		note.setDescription(CryptoUtil.decrypt(cursor.getString(5)));
	    		}
	    		catch (Exception e) {}    		
    		}
    		
    		note.setText(cursor.getString(4));
    		note.setDate(DateUtils2.parseDateTime(dateMillis));
    	}
    	
    	return note;
   	
    }
    
    public static List<Reminder2> listSubjectsWithDefaults(Activity activity, List<Reminder2> list, Database reading)
    {
		Cursor cursor = TimePeriodTable.queryTimePeriods(reading);
		
        // The returned list always ends with the six built-in period entries, so it is never
        // empty.
        list = readSubjectList(activity, list, cursor);
        
        return list;        
    }
        
    /**
     * Refills the given list from the cursor (or starts a new one), closes the cursor, then
     * appends the built-in entries -2 to -7 even when the cursor is null. The activity must be
     * non-null because the built-in texts come from its resources.
     */
    public static List<Reminder2> readSubjectList(Activity activity, List<Reminder2> list, Cursor cursor)
    {
    	if (list == null)
			list = new ArrayList<Reminder2>();    	

    	if (list == null)
    		list = new ArrayList<Reminder2>();
    	else
    		list.clear();
    	
    	if (cursor != null)
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
				list.add(readSubject(cursor));
			}
    		
    		cursor.close();
 		}
    	
		list.add(buildDefaultSubject(activity,-2));
		list.add(buildDefaultSubject(activity,-3));
		list.add(buildDefaultSubject(activity,-4));
		list.add(buildDefaultSubject(activity,-5));
		list.add(buildDefaultSubject(activity,-6));
		list.add(buildDefaultSubject(activity,-7));
		
		return list;
        
    }		

    // built-in entries with negative ids and fixed date ranges
    private static Reminder2 buildDefaultSubject(Activity activity, long itemId)
	{
		// Ids outside -2 to -7 return null. The dates are computed on each call, so an entry built
		// after midnight describes the new day.
		Reminder2 subject = null;

		if (itemId == -2)
		{
			subject = new Reminder2();
			subject.setId(-2);
			subject.setStartDate(DateUtils2.getWeekStart());
			subject.setEndDate(DateUtils2.getWeekEnd());
			subject.setText(activity.getText(2131166927).toString());
			subject.setTag(activity.getText(2131166928).toString());
		}	
		else if (itemId == -3)
		{
			subject = new Reminder2();
			subject.setId(-3);
			subject.setStartDate(DateUtils2.getLastWeekStart());
			subject.setEndDate(DateUtils2.getLastWeekEnd());
			subject.setText(activity.getText(2131166923).toString());
			subject.setTag(activity.getText(2131166924).toString());
		}
		else if (itemId == -4)
		{
			subject = new Reminder2();
			subject.setId(-4);
			subject.setStartDate(DateUtils2.getMonthStart());
			subject.setEndDate(DateUtils2.getMonthEnd());
			subject.setText(activity.getText(2131166925).toString());
			subject.setTag(activity.getText(2131166926).toString());
		}
		else if (itemId == -5)
		{
			subject = new Reminder2();
			subject.setId(-5);
			subject.setStartDate(DateUtils2.getLastMonthStart());
			subject.setEndDate(DateUtils2.getLastMonthEnd());
			subject.setText(activity.getText(2131166921).toString());
			subject.setTag(activity.getText(2131166922).toString());
		}
		else if (itemId == -6)
		{
			subject = new Reminder2();
			subject.setId(-6);
			subject.setStartDate(DateUtils2.getTodayStart());
			// The end is the end of the same day that getTodayStart returns; entry -7 does the
			// same for yesterday.
			subject.setEndDate(DateUtils2.endOfDay(DateUtils2.getTodayStart()));
			subject.setText(activity.getText(2131166929).toString());
			subject.setTag(activity.getText(2131166930).toString());
		}		
		else if (itemId == -7)
		{
			subject = new Reminder2();
			subject.setId(-7);
			subject.setStartDate(DateUtils2.getYesterdayStart());
			subject.setEndDate(DateUtils2.endOfDay(DateUtils2.getYesterdayStart()));
			subject.setText(activity.getText(2131166931).toString());
			subject.setTag(activity.getText(2131166932).toString());
		}
		
		return subject;
	}
    

    /**
     * Id -1 returns null. Ids below -1 with an activity are built in memory, for example -4 gives
     * the current month and -8 gives null. With a null activity, the same ids are looked up in the
     * database instead.
     */
    public static Reminder2 findSubject(Activity activity, Database reading, long idItem)
	{
		Reminder2 subject = null;
		
		if (idItem != -1)
		{
			if ((idItem < -1) && (activity != null))
			{
    			subject = buildDefaultSubject(activity, idItem);
			}
			else
			{
			   	Cursor cursor = TimePeriodTable.queryTimePeriod(reading.database, idItem);
		    		
		    	if (cursor.getCount() > 0)
	    		{
	    			subject = readSubject(cursor);
	    			cursor.close();
				}
	    		else 
	    			cursor.close();
			}
		}
	
		return subject;       	
	}
    
    /**
     * Maps a time-period row by position, with dates parsed from strings in columns 7 and 8. A
     * null or empty cursor gives an empty Reminder2.
     */
    public static Reminder2 readSubject(Cursor cursor)
	{
		Reminder2 subject = new Reminder2();
		
		if ((cursor != null) && (cursor.getCount() > 0))
    	{
			subject.setId(cursor.getLong(0));
			subject.setEventId(cursor.getLong(1));
			subject.setRemindAt(cursor.getLong(2));
			subject.setMinutesBefore(cursor.getInt(3));
			subject.setText(cursor.getString(4));
			subject.setTag(cursor.getString(5));
			subject.setVolume(cursor.getFloat(6));
			subject.setStartDate(DateUtils2.parseDateTime(cursor.getString(7)));
			subject.setEndDate(DateUtils2.parseDateTime(cursor.getString(8)));
			subject.setRingtone(cursor.getString(9));
    	}
    	
    	return subject;
	}
    
    public static List<ChartStyle> listCategories(Activity activity, List<ChartStyle> list, Database reading)
    {
		Cursor cursor = ScaleTable.getScales(reading);
		
        list = readCategoryList(activity, list, cursor);
        
        return list;        
    }    

    /**
     * Refills the given list or a new one with one ChartStyle per row and closes the cursor. A
     * null cursor gives an empty list.
     */
    public static List<ChartStyle> readCategoryList(Activity activity, List<ChartStyle> list, Cursor cursor)
    {
    	if (list == null)
			list = new ArrayList<ChartStyle>();    	

    	if (list == null)
    		list = new ArrayList<ChartStyle>();
    	else
    		list.clear();
    	
    	if (cursor != null)
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
				list.add(readCategory(cursor));
			}
    		
    		cursor.close();
 		}
        
		return list;
        
    }		
    
    /**
     * Id -1 returns null. Otherwise maps the current row of ScaleTable.getScale, or returns null
     * if it is empty.
     */
    public static ChartStyle findCategory(Database reading, long idItem)
	{
		ChartStyle category = null;
		
		if (idItem != -1)
		{
		   	Cursor cursor = ScaleTable.getScale(reading.database, idItem);
	    		
		    if (cursor.getCount() > 0)
    		{
				category = readCategory(cursor);
    			cursor.close();
			}
    		else 
    			cursor.close();
		}
	
		return category;       	
	}

	/**
	 * Maps a scale row by position, skipping column 7. A null or empty cursor gives a default
	 * ChartStyle.
	 */
	public static ChartStyle readCategory(Cursor cursor)
	{
		ChartStyle category = new ChartStyle();
		
		if ((cursor != null) && (cursor.getCount() > 0))
    	{
			category.setId(cursor.getLong(0));
			category.setSortIndex(cursor.getInt(1));
			category.setText(cursor.getString(2));
			category.setTooltipFormat(cursor.getString(3));
			category.setFontName(cursor.getString(4));
			category.setColorName(cursor.getString(5));
			category.setLabelFormat(cursor.getString(6));
			category.setLeftPadding(cursor.getInt(8));
			category.setRightPadding(cursor.getInt(9));
			category.setAlignment(cursor.getInt(10));
			// a negative value in column 12 falls back to the integer column 11
			if (cursor.getFloat(12) < 0)
				category.setLineWidth((float) cursor.getInt(11));
			else
				category.setLineWidth(cursor.getFloat(12));
			category.setMaxLines(cursor.getInt(13));
			category.setZOrder(cursor.getInt(14));
    	}
    	
    	return category;
	}
    
    /**
     * Refills the given list or a new one with one Session per row. A null cursor just returns the
     * cleared list.
     */
    public static List<Session> readReminders(Cursor cursor, List<Session> list)
    {
    	if (list == null)
    		list = new ArrayList<Session>();
    	else
    		list.clear();
    	
    	if (cursor != null) 
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);    			
				list.add(readReminder(cursor));
			}
    		
    		cursor.close();
		}
    	
		return list;    	
    }
    
    /**
     * Always returns a new list; a null cursor gives an empty one.
     */
    private static List<AxisConfig> readOptionList(Cursor cursor)
    {
    	List<AxisConfig> list = new ArrayList<AxisConfig>();
    	
    	if (cursor != null) 
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);    			
				list.add(readOption(cursor));
			}
    		
    		cursor.close();
		}
		
		return list;    	
    }
    
    /**
     * readEntry returns null only for an empty cursor, which the loop never reaches, so every
     * element is a Reminder3 cast to T without a check.
     */
    public static <T extends EntryRecord> List<T> readEntries(Cursor cursor)
    {
    	List<T> list = new ArrayList<T>();

    	if (cursor != null) 
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
				list.add((T) readEntry(cursor));
			}
    		
    		cursor.close();
		}
		
		return list;    	
    }    
    
    /**
     * Refills the given list or a new one. Each row is kept only if its room or guest text passes
     * the schedule's filter. readAssessment cannot return null here because the count is above 0
     * whenever the loop runs.
     */
    public static List<Booking> readAssessmentsFiltered(Cursor cursor, Schedule schedule, List<Booking> list)
    {
    	if (list == null)
    		list = new ArrayList<Booking>();
    	else
    		list.clear();
    	
    	if (cursor != null)
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
    			Booking assessment = readAssessment(cursor);
    			
    			if (matchesFilter(schedule, list, assessment.getRoom(), assessment.getGuest()))
    				list.add(assessment);
			}
    		
    		cursor.close();
		}
		
		return list;
        
    }

    /**
     * A null cursor or no matching row gives null from readAssessment. A non-null cursor is always
     * closed.
     */
    public static Booking findAssessment(Database reading, long idItem)
    {
    	Cursor cursor = reading.queryUnassignedEntry(idItem);
    	Booking assessment = readAssessment(cursor);
    	if (cursor != null)
    		cursor.close();
    	return assessment;
	}
    
    // texts holding the exclude text are dropped; the rest must hold the include text if one is set
    private static boolean matchesFilter(Schedule schedule, List<Booking> list, String assessmentText1, String assessmentText2)
    {
    	// Examples: exclude "old" with no include keeps a row unless either text contains "old".
    	// No exclude and include "math" keeps a row only if either text contains "math". Both
    	// texts must be non-null whenever the schedule sets an include or exclude text.
    	if (schedule == null)
    		return true;
    	else if (schedule.getSubtitle().length() > 0)    	
    		return !assessmentText1.contains(schedule.getSubtitle()) && !assessmentText2.contains(schedule.getSubtitle())
    				&& ((schedule.getTitle().length() <= 0) || (assessmentText1.contains(schedule.getTitle()) || assessmentText2.contains(schedule.getTitle())));
    	else
    		return (schedule.getTitle().length() <= 0) || (assessmentText1.contains(schedule.getTitle()) || assessmentText2.contains(schedule.getTitle()));    	
    }
    
	/**
	 * Always returns a new list; a null cursor gives an empty one.
	 */
	private static List<StyledItem> readFormulas(Cursor cursor)
    {
		List<StyledItem> list = new ArrayList<StyledItem>();
		
		if (cursor != null)
    	{
    		int count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
    			list.add(readFormula(cursor));
			}
    		
    		cursor.close();
		}
		
		return list;        
    }
    
    /**
     * Each row adds mvalue unless it is -1, in which case cvalue is added instead, and the sum is
     * divided by the row count. Example: rows (mvalue 2, cvalue 9) and (mvalue -1, cvalue 4) give
     * (2 + 4) / 2 = 3. A null or empty cursor leaves count 0, and float division then yields NaN
     * rather than an exception.
     */
    public static float averageValue(Database reading, String subject, long id1, int id2)
    {
    	Cursor cursor = reading.queryFinalMarksByName(subject, id1, id2);
		float value = 0;
		int count = 0;
    	
    	if (cursor != null)
    	{
    		count = cursor.getCount();
    		
    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
    			float temp = getFloatByName(cursor, "mvalue");
    			
    			if (temp != -1)
    				value += temp;
    			else
    				value += getFloatByName(cursor, "cvalue");
			}

    		cursor.close();
		}
		
		return value/count;
    }
    
    private static List<Offer> readRecordList(Cursor cursor)
    {
    	List<Offer> list = new ArrayList<Offer>();
    	
    	if (cursor != null)
    	{
    		int count = cursor.getCount();

    		for (int i = 0; i < count; i++)
			{
    			cursor.moveToPosition(i);
    			list.add(readRecord(cursor));
			}

    		cursor.close();
		}

		return list;        
    }

    /**
     * Refills the given list or a new one and closes the cursor. A null cursor returns the cleared
     * list.
     */
    private static List<Task> readLessons(Cursor cursor, List<Task> list)
    {
        if (list == null)
            list = new ArrayList<Task>();
        else
            list.clear();

        if (cursor != null)
        {
            int count = cursor.getCount();

            for (int i = 0; i < count; i++)
            {
                cursor.moveToPosition(i);
                list.add(readLesson(cursor));
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Reads the row the cursor is positioned on, by column name. Each listed column must exist,
     * and sc_dg and sc_g count as true only when they hold 1.
     */
    public static Offer readRecord(Cursor cursor)
    {
    	Offer item = new Offer();
    	
		item.setId(getLongByName(cursor, "_id"));
		item.setText(getStringByName(cursor, "name"));
		item.setRatio(getFloatByName(cursor, "type"));
		item.setEndTime(getLongByName(cursor, "option1"));
		item.setSentAt(getLongByName(cursor, "option2"));
		item.setStartTime(getLongByName(cursor, "categoryValue"));
		item.setPaused(getBoolByName(cursor, "sc_dg"));
		item.setActive(getBoolByName(cursor, "sc_g"));
		item.setExpiresAt(getLongByName(cursor, "sc_msid"));		

		return item;       	
    }
    
    /**
     * Columns subjectname, gen_clsn, firstname and lastname are optional and are read only when
     * present. p_e equal to 0 selects current decryption, any other value selects decodeLegacy.
     * The whole name block sits in the try, so a missing p_e column or a failed decode leaves host
     * and path unset without an error.
     */
    public static Session readReminder(Cursor cursor)
    {
    	Session reminder = new Session();
    	
    	reminder.setId(getLongByName(cursor, "_id"));
    	reminder.setToken(getStringByName(cursor, "title"));
    	reminder.setAttempts(getIntByName(cursor, "type"));
    	reminder.setLatency(getFloatByName(cursor, "reminder_value"));    	
    	reminder.setStartedAt(getDateByName(cursor, "date"));
    	reminder.setEndedAt(getDateByName(cursor, "targetdate"));
    	reminder.setUserAgent(getStringByName(cursor, "note"));
    	reminder.setSpeed((float) getIntByName(cursor, "priority"));
    	reminder.setUserId(Long.valueOf(getLongByName(cursor, "subject")));
    	reminder.setIp(getStringByName(cursor, "description"));
    	reminder.setRetryCount(getIntByName(cursor, "status"));
    	reminder.setStartOffset(Long.valueOf(getLongByName(cursor, "pupil_id")));
    	reminder.setEndOffset(Long.valueOf(getLongByName(cursor, "class_id")));
    	reminder.setBytesSent(getLongByName(cursor, "r_si"));

    	if (cursor.getColumnIndex("subjectname") != -1)
    		reminder.setQuery(getStringByName(cursor, "subjectname"));
    		
    	if (cursor.getColumnIndex("gen_clsn") != -1)
    		reminder.setReferrer(getStringByName(cursor, "gen_clsn"));
    		
    	try
    	{
    		if (getIntByName(cursor, "p_e") == 0)
    		{
    	    	if (cursor.getColumnIndex("firstname") != -1)
    	    		reminder.setHost(CryptoUtil.decrypt(getStringByName(cursor, "firstname")));
    	    	if (cursor.getColumnIndex("lastname") != -1)
    	    		reminder.setPath(CryptoUtil.decrypt(getStringByName(cursor, "lastname")));
    		}
    		else
    		{
    	    	if (cursor.getColumnIndex("firstname") != -1)
    	    		reminder.setHost(CryptoUtil.decodeLegacy(getStringByName(cursor, "firstname")));
    	    	if (cursor.getColumnIndex("lastname") != -1)
    	    		reminder.setPath(CryptoUtil.decodeLegacy(getStringByName(cursor, "lastname")));    			
    		}
    	}
    	catch(Exception e) {}
    	
		return reminder;       	
    }

    /**
     * Left category -1 gives null, not an empty list. Otherwise returns the main categories under
     * leftCategory.
     */
    public static List<AxisConfig> listOptionsByLeft(Database reading, long leftCategory)
    {
		List<AxisConfig> list = null;
		Cursor cursor = null;

		if (leftCategory != -1)
		{
			cursor = reading.queryMainCategories(leftCategory);
			list = readOptionList(cursor);
		}
		
		return list;        
    }    
    
    public static List<AxisConfig> listOptionsByRight(Database reading, long rightCategory)
    {
		List<AxisConfig> list = null;
		Cursor cursor = null;

		if (rightCategory != -1)
		{
			cursor = reading.querySubCategories(rightCategory);
			list = readOptionList(cursor);
		}
		
		return list;        
    }      
    
    /**
     * Only rightCategory is checked for -1; leftCategory is passed to the query as given.
     */
    public static List<AxisConfig> listOptionsByPair(Database reading, long leftCategory, long rightCategory)
    {
		List<AxisConfig> list = null;
		Cursor cursor = null;

		if (rightCategory != -1)
		{
			cursor = reading.queryCategoryByParent(leftCategory, rightCategory);
			list = readOptionList(cursor);
		}
		
		return list;        
    }    

    /**
     * Id -1 returns null. Otherwise maps the current row of queryCategoryById. readNodes calls
     * this once or twice per row.
     */
    public static AxisConfig findOption(Database reading, long idItem)
    {
    	AxisConfig item = null;
    	Cursor cursor = null;
    	
    	if (idItem != -1)
    	{
    		cursor = reading.queryCategoryById(idItem);
    		
    		if (cursor.getCount() > 0)
    		{
    			item = readOption(cursor);
    			cursor.close();
    		}
    		else
    			cursor.close();
    	}

		return item;       	
    }

    /**
     * Reads the row the cursor is positioned on, by column name. Each listed column must exist or
     * getColumnIndexOrThrow throws.
     */
    public static AxisConfig readOption(Cursor cursor)
    {
    	AxisConfig item = new AxisConfig();
    	
    	item.setId(getLongByName(cursor, "_id"));    	
    	item.setText(getStringByName(cursor, "name"));
    	item.setXStart(getIntByName(cursor, "option1"));
    	item.setYStart(getIntByName(cursor, "option2"));
    	item.setZStart(getIntByName(cursor, "option3"));    	
    	item.setScale(getDoubleByName(cursor, "categoryValue"));
    	item.setOffset(getLongByName(cursor, "categoryParent"));
    	item.setMode(getIntByName(cursor, "categoryId"));
    	item.setFlags(getIntByName(cursor, "categoryColor"));
    	item.setText2(getStringByName(cursor, "cat_sht"));
    	item.setRepeat(getIntByName(cursor, "cat_srt"));
    	item.setCap(getIntByName(cursor, "cat_on_fo"));
    	item.setFloor(getIntByName(cursor, "cat_on_fi"));
    	item.setCeiling(getIntByName(cursor, "cat_in1"));
    	item.setLabel(getStringByName(cursor, "cat_xt1"));
    	item.setUnitName(getStringByName(cursor, "cat_xt2"));
    	item.setSymbol(getStringByName(cursor, "cat_icf"));
    	item.setPrecision(getIntByName(cursor, "cat_icr"));
    	item.setSign(getIntByName(cursor, "cat_fr"));
    	item.setFormat(getStringByName(cursor, "cat_fla"));    	

		return item;       	
    }
    
    /**
     * Null parentId gives null. Otherwise returns a new list of the pupil's reminders in the date
     * range.
     */
    public static List<Session> listReminders(Database reading, Long parentId, Date startDate, Date endDate)
    {
		List<Session> list = null;
		Cursor cursor = null;

		if (parentId != null)
		{
			cursor = reading.queryPupilReminders(parentId, startDate, endDate);
			list = readReminders(cursor, null);
		}
		
		return list;        
    }    
    
    /**
     * With a null parentId the given list is returned unchanged. Otherwise it is cleared and
     * refilled with the class reminders for contextId.
     */
    public static List<Session> listRemindersInto(Database reading, Long parentId, Date startDate, Date endDate, 
    		long contextId, List<Session> list)
    {
		Cursor cursor = null;
		
	    if (parentId != null)
		{
			cursor = reading.queryClassReminders(parentId, startDate, endDate, contextId);
			list = readReminders(cursor, list);
		}
		
		return list;        
    }      

    /**
     * Null parentId gives null. Otherwise returns a new list from the pupil reminder query
     * narrowed by contextId.
     */
    public static List<Session> listRemindersFor(Database reading, Long parentId, Date startDate, Date endDate, long contextId)
    {
		Cursor cursor = null;
		List<Session> list = null;
		
	    if (parentId != null)
		{
			cursor = reading.queryPupilReminderList(parentId, startDate, endDate, contextId);
			list = readReminders(cursor, null);
		}
		
		return list;        
    }      
    
	
	/**
	 * Each element is cast to Price to read its id, so the list must hold Price objects even
	 * though T only needs to be Identified. The first element with a matching id wins, and null is
	 * returned when none matches.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Identified> T findById(List<T> list, long id)
	{
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			T c = (T) iterator.next();
			if (((Price) c).getId() == id)
				return c;
		}
		
		return null;
	}

	/**
	 * Returns -1 without saving if any encryption throws. Otherwise returns the savePupil result,
	 * or -1 when the payee is empty. A null task date is stored as an encrypted empty string.
	 * CURRENT_FLAG is stored as the version, so readTask later takes the current decryption branch
	 * for this row.
	 */
	public static long saveTask(Database database, Transaction2 task)
	{
        String payee = "", memo = "", dateTime = "", bankCode = "", checkNumber = "", tag = "", 
        		description = "", extra = "", suffix = "", code = "";
		
        String formatDateTime = DateUtils2.formatDateTime(task.getDate());

        if (formatDateTime == null)
        	formatDateTime = "";

		try
		{
			payee = CryptoUtil.encrypt(task.getPayee());
			memo = CryptoUtil.encrypt(task.getMemo());
			dateTime = CryptoUtil.encrypt(formatDateTime);
			bankCode = CryptoUtil.encrypt(task.getBankCode());
			checkNumber = CryptoUtil.encrypt(task.getCheckNumber());
			tag = CryptoUtil.encrypt(task.getTag());
			// the number is stored as the first character, offset by 33
			description = CryptoUtil.encrypt((char) ((int) task.getDueMillis() + 33) + task.getDescription());
			extra = CryptoUtil.encrypt(task.getExtra());
        	CryptoUtil.encrypt(task.getSeparator());
        	suffix = CryptoUtil.encrypt(task.getSuffix());
        	code = CryptoUtil.encrypt(task.getCode());
		}
		catch (Exception e)
		{
        	String message = e.getMessage();
        	String stackTrace = Log.getStackTraceString(e);			
        	return -1;
		}
		
		long result = -1;
		
		// The plain payee decides whether anything is written. An existing id is passed along with
		// the fields, so the same call covers a new row and an existing one.
		if (!task.getPayee().equals(""))
        	result = database.savePupil(task.getId(), payee, memo, 0, task.getReference(),
            		task.getCurrency(), 0.0F, 0, task.getTimestamp(),
            		task.getSubjectId(), task.getReminderId(), task.getStatus(), dateTime,
            		bankCode, checkNumber, task.getRetries(), task.getPupilId(), -1, tag,
            		task.getFlagsValue(), task.getHighlight(), task.getRowIndex(), description, -1L,
            		extra, task.getStartMillis(), task.getEndMillis(), task.getLastModified(),
            		task.getSeparator(), suffix, CryptoUtil.CURRENT_FLAG, task.getRate(), task.getFee(), code);
		
		return result;		
	}
	
	/**
	 * The parent id must be non-null because longValue() is called on it. The arguments follow the
	 * column order that readLesson reads back.
	 */
	public static long saveLesson(Database database, Task task)
	{		
		long result = -1;
		
		result = database.saveSerialInput(task.getId(), task.getText(), task.getLevel(), task.getSpent(), 
			task.getCost(), task.getOwner(), task.getTitle(), task.getDue(), task.getReminder(), task.getProgress(), 
			task.getParentId().longValue(), task.getEstimate(), task.getPriority(), task.getOrder(), task.getStatus(), 
			task.getDone(), task.getModifiedAt(), task.getCreated(), task.getSequence(), 0, task.getWeight(), 
			task.getArchived(), task.getLabel());
		
		return result;		
	}	

	/**
	 * If encryption throws, nothing is saved and the entry's own id is returned instead of -1. A
	 * row is written only for an existing id, or when email, name, phone, city or address is
	 * non-empty; otherwise -1. CURRENT_FLAG makes readContact pick the current decryption branch.
	 */
	public static long saveContact(Database database, Contact entry)
	{
        String firstname = "", lastname = "", phone = "", notes = "",
        	address = "", city = "", state = "", zip = "", country = "", website = "", jobTitle = "", nickName = "", company = "";

		long result = -1;

		try
		{
			lastname = CryptoUtil.encrypt(entry.getName());
			firstname = CryptoUtil.encrypt(entry.getEmail());
			phone = CryptoUtil.encrypt(entry.getPhone());
			address = CryptoUtil.encrypt(entry.getAddress());
			city = CryptoUtil.encrypt(entry.getCity());
			state = CryptoUtil.encrypt(entry.getState());
			zip = CryptoUtil.encrypt(entry.getZip());
			country = CryptoUtil.encrypt(entry.getCountry());
			website = CryptoUtil.encrypt(entry.getWebsite());
			notes = CryptoUtil.encrypt(entry.getNotes());
			company = CryptoUtil.encrypt(entry.getCompany());
			jobTitle = CryptoUtil.encrypt(entry.getJobTitle());
			nickName = CryptoUtil.encrypt(entry.getNickname());
		}
		catch (Exception e)
		{
        	String message = e.getMessage();
        	return entry.getId();
		}
		
		
		if ((entry.getId() != -1) || !entry.getEmail().equals("") || 
				!entry.getName().equals("") || 
				!entry.getPhone().equals("") || 
				!entry.getCity().equals("") || 
				!entry.getAddress().equals(""))
        	result = database.savePerson(entry.getId(), lastname, firstname, entry.getBirthday(), phone,
            		address, city, state, zip, country, website, notes, 
            		entry.getFlags(), company, jobTitle, nickName, entry.getRank(), CryptoUtil.CURRENT_FLAG);
        	
		return result;		
	}
	
	/**
	 * The cached dropdown list for this item id is dropped before anything else, even when the
	 * empty text then prevents storing. The next readItem or findDropdownItem for the id therefore
	 * rebuilds the entries.
	 */
	public static long saveItem(Database database, Track item)
	{
		
		long result = -1;
		
		Registry.itemsById.remove(item.getId());

		if (!item.getText().equals(""))
        	result = database.storeItem(item.getId(), item.getText(), item.getTitle(), 
            		item.getArtist(),
            		0.0F, item.getOffsetY(),
            		item.getFlags(), item.getStartTime(),
            		item.getEndTime(), item.getLastPlayed(), item.getBytes(), item.getGroupId(), 
            		item.getWeight(), item.getOrder(), item.getSortKey(), item.getModified(), item.getCreated(), item.getColor(), 
            		item.getDeadline(), item.getExpiry(), item.getLabel());
		
		return result;		
	}	
	
	/**
	 * Text and value travel to saveMark inside a Transaction, and the other fields are passed
	 * directly. An event with empty text is not saved and returns -1.
	 */
	public static long saveEvent(Database reading, Reading event)
	{		
		long result = -1;

		if (event.getText().length() > 0)
		{
        	Transaction transaction = new Transaction();
        	transaction.setText(event.getText());
        	transaction.setAmount(event.getValue());
			
        	result = reading.saveMark(event.getId(), 
	    			transaction, 
	    			event.getLevel(),
	    			event.getElapsed(),
	    			event.getSource(),
	    			event.getLabel(),
	    			event.getUpdatedAt(),
	    			event.getPrecision(),
	    			event.getMinValue(),
	    			0.0F, 
	    			event.getFlags(),
	    			event.getMaxValue(),
	    			event.getSequence(),
					event.getUnit(), 
	    			event.getRecordedAt(),
	    			event.getTimestamp(),
	    			event.getGain(), 
	    			event.getMaxPoints(), 
	    			event.getNote(), 
	    			event.getStatus());
		}
				
		return result;
	}
		
	public static long saveEntry(Database database, EntryRecord entry)
	{
		long result = -1;

		result = database.saveEntry(entry.getId(), entry.getTitle(), entry.getId2(), 
			entry.getPriority(), entry.getAlarm(), entry.getSnoozeUntil(), entry.getRepeatInterval(),
			entry.getLastFired(), entry.getDone(), entry.getCreatedAt(), entry.getDueDate(),
			entry.getTag(), entry.getPosition(), entry.getArchived(), entry.getUpdatedAt());
		
		return result;
		
	}
	
	/**
	 * Starts with every entry of a string-array resource, unchecked and with id -1. Each subject
	 * row is then matched by its text. An unknown text is prepended with the row id. A known item
	 * that is still unchecked takes the row id and is checked when id1 is not -1 and equals column
	 * 5. Once an item is checked, later rows with the same text leave it alone.
	 */
	public static ItemFilterDialog buildSubjectGroups(Database database, Resources resources, long id1)
	{
		String[] taskTypes = resources.getStringArray(2131099681);
		
		ItemFilterDialog taskTypeList = new ItemFilterDialog();
		
		for (int i = 0; i < taskTypes.length; i++)
		{
			taskTypeList.addItem(taskTypes[i], -1L, false);
		}

		Cursor cursor = database.querySubjects(-1);
		
		int count = cursor.getCount();
		
		while (count > 0 && !cursor.isAfterLast())
		{
            Long idItem = cursor.getLong(0);
            Long category = cursor.getLong(5);
        	String text = getStringByName(cursor, "subject");
        	CheckableItem item = taskTypeList.findByName(text);
        	boolean selected = ((id1 != -1) && (id1 == category));

            if (item == null)
            	taskTypeList.prependItem(text, idItem, selected);
            else if (!item.isChecked())
            {
            	item.setChecked(selected);
            	item.setId(idItem);
            }

			cursor.moveToNext();
		}
		
		cursor.close();
		
		return taskTypeList;		
	}
	
	/**
	 * Every class becomes an item, in query order. An item is checked when CacheUtil.findEntry
	 * finds an entry for the class id and idItem, or when the class id equals id2.
	 */
	public static ItemFilterDialog buildNameGroups(Database database, Resources resources, long idItem, long id2)
	{
		ItemFilterDialog filterDialog = new ItemFilterDialog();

		Cursor cursor = database.queryClasses();
		
		cursor.moveToFirst();
		
		int count = cursor.getCount();
		
		while (count > 0 && !cursor.isAfterLast())
		{
            Long id = cursor.getLong(0);
        	String text = getStringByName(cursor, "name");
        	
        	if (CacheUtil.findEntry(id, idItem) != null || (id == id2))
        		filterDialog.addItem(text, id, true);
        	else
        		filterDialog.addItem(text, id, false);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return filterDialog;		
	}
	
    /**
     * Every class becomes an item, and only the one whose id equals idItem is checked.
     */
    public static ItemFilterDialog buildSelectableGroups(Database reading, Resources resources, long idItem)
	{
		ItemFilterDialog filterDialog = new ItemFilterDialog();

		Cursor cursor = reading.queryClasses();
		
		cursor.moveToFirst();
		
		int count = cursor.getCount();
		
		while (count > 0 && !cursor.isAfterLast())
		{
            Long id = cursor.getLong(0);
        	String text = getStringByName(cursor, "name");

        	if (id == idItem)
        		filterDialog.addItem(text, id, true);
        	else
        		filterDialog.addItem(text, id, false);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return filterDialog;		
	}    
            
	    /**
	     * Checks, in order, marks, formulas, serial inputs and entries for classId, and stops at
	     * the first query that has rows. Each cursor is closed before the next query is made. A
	     * null first cursor returns false without trying the others.
	     */
	    public static boolean hasAnyData(Database reading, long classId)
		{
		   	boolean result = false;
				
			Cursor cursor = reading.queryMarksByKind(-1L, classId, -1L, false, null, null);
	    	
		    if (cursor != null)
		    {
		    	if (cursor.getCount() > 0)
		    	{	
		    		cursor.close();
		    		result = true;
		    	}
		    	else
		    	{
		    		cursor.close();
		    		cursor = reading.queryFormulasFor(classId);
	
			    	if (cursor.getCount() > 0)
			    	{	
			    		cursor.close();
			    		result = true;
			    	}
			    	else
			    	{
			    		cursor.close();
			    		cursor = reading.querySerialInputsOfSubject(classId);
			    		
			    		if (cursor.getCount() > 0)
				    	{	
				    		cursor.close();
				    		result = true;
				    	}
				    	else
				    	{
				    		cursor.close();
				    		cursor = reading.queryEntriesOfSubject(classId);
				    		
				    		if (cursor.getCount() > 0)
					    	{	
					    		cursor.close();
					    		result = true;
					    	}
				    		else
				    			cursor.close();
				    	}
			    	}
		    	}
	    	}
		    
	    	return result;
	    }
		
		/**
		 * Loads every task, decrypted by readTasks, and sorts it by NameCodeComparator. With id -1
		 * every task is listed; otherwise tasks that CacheUtil.findEntry links to id are left out.
		 * The all flag sets the initial checked state of each item.
		 */
		public static ItemFilterDialog buildGroupsForTasks(Activity activity, Database database, boolean all, long id)
		{
			ItemFilterDialog itemList = new ItemFilterDialog();
    		
    		List<Transaction2> taskList = readTasks(database, database.queryPupils());
    		Collections.sort(taskList, new NameCodeComparator());
    		
    		for (Transaction2 task : taskList)
    		{
        		if ((id == -1) || (CacheUtil.findEntry(id, task.getId()) == null))
				{
        	    	String text = ContactDialogs.formatFullName(task);
        	    	String description = ContactDialogs.appendClassTag(task, text, -1);
        	    	
        	    	itemList.addItem(description, task.getId(), all);
				}
			}
    		
    		return itemList;
		}
	
		/**
		 * Each item's secondary text is the description plus "Id:" and the tag when a tag exists.
		 * For example, description "A" with tag "7" gives "AId:7", and an empty tag gives just
		 * "A".
		 */
		public static TaggedFilterDialog buildTaskGroups(Database database)
		{
			TaggedFilterDialog itemList = new TaggedFilterDialog();
    		
    		List<Transaction2> taskList = readTasks(database, database.queryPupils());
    		Collections.sort(taskList, new NameCodeComparator());
    		
    		for (Transaction2 task : taskList)
    		{
    	    	String text = ContactDialogs.formatNameWithStyle(task,2);
    	    	String description = ContactDialogs.appendClassTag(task, text, -1);
        	    
    	    	itemList.addTaggedItem(description, task.getDescription() + 
    				(task.getTag().length() > 0 ? "Id:" : "") +
    				task.getTag(), task.getId(), task.getCheckNumber());
			}
    		
    		return itemList;
		}		

		/**
		 * Same load and sort as buildGroupsForTasks, returned as a raw list of Transaction2.
		 */
		public static List loadSortedTaskList(Activity activity, Database database)
		{
            List<Transaction2> taskList = readTasks(database, database.queryPupils());
    		Collections.sort(taskList, new NameCodeComparator());
			return taskList;
		}

		/**
		 * listOptionsByLeft returns null for category -1, so idCategory must be a real id here. A
		 * non-empty short text is shown in parentheses, for example "Math (M)".
		 */
		public static CheckableItemList buildOptionGroups(Activity activity, Database database, boolean all, long idCategory)
		{	
			CheckableItemList itemList = new CheckableItemList();

			List<AxisConfig> taskOptionList = DbRecordLoader.listOptionsByLeft(database, idCategory);

			for (Iterator iterator = taskOptionList.iterator(); iterator.hasNext();) 
			{
				AxisConfig record = (AxisConfig) iterator.next();
				String description = "";
				
				if ((record.getText2() != null) && !record.getText2().equals(""))
					description = " (" + record.getText2() + ")";

				itemList.addItem(record.getText() + description, record.getId(), all);
				
			}		

			return itemList;
		}	
		
		// sort options with negative ids, followed by one entry per category for each record; cached per id
		public static List<NamedItem> getCachedDropdownItems(Context context, Database reading, long idItem)
		{
			// A cache hit returns the stored list itself, so changes to it are visible to every
			// later caller until saveItem removes the id.
			List<NamedItem> items = null;

			if (Registry.itemsById.containsKey(idItem))
				items = Registry.itemsById.get(idItem);
			else
			{
				String none = UiUtils.getString(context, 2131165188).toString();
				String text1 = UiUtils.getString(context, 2131165187).toString();
				String text2 = UiUtils.getString(context, 2131166838).toString();
				String text10 = UiUtils.getString(context, 2131166837).toString();
				String yesterday = UiUtils.getString(context, 2131166836).toString();
				String today = UiUtils.getString(context, 2131166831).toString();
				String text7 = UiUtils.getString(context, 2131166840).toString();
				String text5 = UiUtils.getString(context, 2131166830).toString();
				String text3 = UiUtils.getString(context, 2131166829).toString();
				String text6 = UiUtils.getString(context, 2131166833).toString();
				String text8 = UiUtils.getString(context, 2131166841).toString();
				String text12 = UiUtils.getString(context, 2131166834).toString();
				String text11 = UiUtils.getString(context, 2131166828).toString();
				String text9 = UiUtils.getString(context, 2131166839).toString();
				String text4 = UiUtils.getString(context, 2131166832).toString();
				String zero = UiUtils.getString(context, 2131166842).toString();

				items = new ArrayList<NamedItem>();

				// Category entries are numbered 0, 1, 2, … across all records. For example, two
				// records with qualifying category codes 3 and 5 give ids 0 (record 1, code 3), 1
				// (record 1, code 5), 2 (record 1, count -1), 3 (record 2, code 3), and so on.
				int pos = 0;
				
				Progress item;

				item = new Progress();  item.setText(none);  item.setId(-1); items.add(item);
				item = new Progress();  item.setText(text1); item.setId(-2); items.add(item);
				item = new Progress();  item.setText(text2); item.setId(-3); items.add(item);
				item = new Progress();  item.setText(text10); item.setId(-4); items.add(item);
				item = new Progress();  item.setText(yesterday); item.setId(-7); items.add(item);
				item = new Progress();  item.setText(today); item.setId(-8); items.add(item);
				item = new Progress();  item.setText(text7); item.setId(-5); items.add(item);
				item = new Progress();  item.setText(text9); item.setId(-13); items.add(item);
				item = new Progress();  item.setText(text4); item.setId(-12); items.add(item);
				item = new Progress();  item.setText(text5); item.setId(-9); items.add(item);
				item = new Progress();  item.setText(text3); item.setId(-15); items.add(item);
				item = new Progress();  item.setText(text8); item.setId(-6); items.add(item);
				item = new Progress();  item.setText(text12); item.setId(-10); items.add(item);
				item = new Progress();  item.setText(text11); item.setId(-11); items.add(item);
				item = new Progress();  item.setText(zero); item.setId(-14); items.add(item);

				// With id -1, only the fixed sort entries are built, and they are cached under -1
				// as well.
				if (idItem != -1)
				{					
					for (Iterator iterator = loadAllFor(reading, Long.valueOf(idItem)).iterator(); iterator.hasNext();)
					{
						NamedItem record = (NamedItem) iterator.next();

						// All 64 category codes are tested for each record, and only categories
						// with XStart 1 get an entry. updatedAt keeps the record id and count
						// keeps the code, which ScoreComparator and IndexedScoreComparator receive
						// through the option.
						for (int i = 0; i < 64; i++)
						{
							AxisConfig cat = CacheUtil.findCategoryByCode(i);
							if ((cat != null) && (cat.getXStart() == 1))
							{
								item = new Progress();  
								item.setText(record.getText() + " - " + UiUtils.truncate(cat.getText(), 5));
								item.setUpdatedAt(record.getId());   
								item.setId(pos++); 
								item.setCount(i); 
								items.add(item);
							}
						}

						item = new Progress();  
						item.setText(record.getText() + " - " + UiUtils.truncate(text6, 5));
						item.setUpdatedAt(record.getId());   
						item.setId(pos++); 
						item.setCount(-1); 

						items.add(item);
					}
				}

				Registry.itemsById.put(idItem, items);
			}

			return items;
		}
		
		/**
		 * Returns the cached entry whose id equals code, which may also be one of the negative
		 * sort ids. With no match, the first entry (id -1) is returned, so the result is never
		 * null. Example: code 40 for an id with only the 15 fixed entries gives the id -1 entry.
		 */
		public static Progress findDropdownItem(Context context, Database reading, long contextId, long code)
		{
			List<NamedItem> items = getCachedDropdownItems(context, reading, contextId);
			Progress dropdownItem = null;
			
			Iterator iterator = items.iterator();
			
			for (; iterator.hasNext();)
			{
				NamedItem next = (NamedItem) iterator.next();
				
				if (next.getId() == code)
				{
					dropdownItem = (Progress) next;					
					return dropdownItem;
				}
			}
			
			dropdownItem = (Progress) items.get(0);

			return dropdownItem;
		}
		
		/**
		 * readFirstInt closes the cursor and returns 0 when it is null or empty.
		 */
		public static int countLessons(Activity activity, Database database, long id)
	    {
	    	int result = 0;		 
	
			Cursor cursor = database.countMarksBySubkind(id);
			
	    	result = readFirstInt(cursor);
			
			return result;		
	    }
	
		public static int countNotes(Activity activity, Database database, long id)
		{
			int result = 0;		 
			
			Cursor cursor = database.countEntriesByType(id);
			
			result = readFirstInt(cursor);
			
			return result;		
		}
		
		/**
		 * Checks marks, then entries, then reminders linked to subjectId, and stops at the first
		 * query that has rows. Each cursor that is passed over is closed before the next query.
		 * The final close covers the cursor that ended the search.
		 */
		public static boolean hasRelatedEntries(Activity activity, Database database, long subjectId)
		{
			boolean result = false;		 

			Cursor cursor = database.queryMarksBySerial(subjectId);
			
			if (cursor != null && cursor.getCount() > 0)
				result = true;
			else
			{
				if (cursor != null)
					cursor.close();
				cursor = database.queryEntriesBySerial(subjectId);
				
				if (cursor != null && cursor.getCount() > 0)
					result = true;
				else
				{
					if (cursor != null)
						cursor.close();
					cursor = database.queryReminderBySerial(subjectId);
					
					if (cursor != null && cursor.getCount() > 0)
						result = true;					
				}
			}
			if (cursor != null)
				cursor.close();
			
			return result;		
		}		
		
	    /**
	     * On confirmation, removes a serial input and everything depending on it. The dependent
	     * marks, entries and reminders are deleted, and entry links are cleared, between
	     * beginTransactionSql and commitTransactionSql, so they are committed together. After the
	     * commit it logs the deletion, refreshes statistics for the task's parent, reloads entries
	     * keyed by the task's estimate, and repopulates the list when the activity is a Main.
	     */
	    public static void confirmDelete(final Activity activity, final Database reading, final Cell cell)
	    {
			UiUtils.showConfirmDialog(activity, 2131166804,
	    			2131166802, 
	    			2130837539,
	    			new DialogInterface.OnClickListener() {
	    		    		
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int whichButton) {
		 			    
		            // The cell's value must be a Task; the cast fails on any other type.
		            Task task = (Task) cell.getValue();
			    	         
		                    reading.beginTransactionSql();
		                    
		                    	reading.deleteMarksOfSerialInput(task.getId());
		                    	reading.deleteEntriesOfSerialInput(task.getId());
		                    	reading.deleteSerialInput(task.getId());
		                    	reading.deleteRemindersOfSerial(task.getId());
		                    	reading.clearEntriesSerialInput(task.getId());
		         	    
		                    reading.commitTransactionSql();
		                StorageUtil.logTimestampedFast("SI (+Data) Id:" + task.getId() + " " + task.getText() + " " + task.getCost());
		                    
	                    CacheUtil.refreshStatistics(reading, -1, task.getParentId(), -1, null, null);
	                    CacheUtil.loadEntries(reading, task.getEstimate());
	                    
	                    if (activity instanceof Main)
	                    {
		                    ((Main) activity).populateList(0);
	                    }
	                    
	    		    }
		    		});     
	    	}

			/**
			 * Keeps each distinct color from the query unless it lies within 10 on every RGB
			 * channel of a color already kept, so the result depends on query order. Example:
			 * 0xFF102030 is kept, 0xFF152535 is dropped (5 on each channel), and 0xFF1A2030 is
			 * kept because red differs by exactly 10.
			 */
			public static List<Integer> listDistinctColors(Database database) {
				List<Integer> result = new ArrayList<Integer>();
				Cursor cursor = database.queryDistinctColors();
				
				if (cursor != null)
				{
			    	cursor.moveToFirst();
			    	int count = cursor.getCount();
			    	
			    	while ((count > 0) && !cursor.isAfterLast())
			    	{
			    		int color = Integer.valueOf(cursor.getInt(0));
			    		
			    		if (!isSimilarColor(result, color))
			    			result.add(color);
			    		
			    		cursor.moveToNext();
			    	}
			    		
			    	cursor.close();
				}				
				
				return result;
			}
			
			    // true if a color in the list is within 10 on every RGB channel
			    public static boolean isSimilarColor(List<Integer> list, int color)
		        {
		        	// Alpha is ignored, and an empty list always gives false. The search stops at
		        	// the first close color.
		        	boolean similarColor = false;
		        	
		        	for (Iterator color1 = list.iterator(); color1.hasNext();)
					{
		        		int value = ((Integer) color1.next()).intValue();

		        		if ((Math.abs(Color.red(color)-Color.red(value)) < 10) && 
		        		(Math.abs(Color.green(color)-Color.green(value)) < 10) && 
		        		(Math.abs(Color.blue(color)-Color.blue(value)) < 10))
		        		{
		        			similarColor = true; 
		        			break;
		        		}
					}		        	
		        	
		        	return similarColor;
				}
			    
			    		    /**
			    		     * Joins columns 1 to count with the separator and takes the id from
			    		     * column 0. Example: count 3 with "a", "b", "c" and ", " gives "a, b,
			    		     * c". Count 0 gives an empty text, and a null column is appended by
			    		     * StringBuilder as "null". A null or empty cursor gives an empty
			    		     * NamedItem.
			    		     */
			    		    public static NamedItem readJoinedRow(Cursor cursor, int count, String separator)
		    		    {
		    		    	NamedItem item = new NamedItem();
		    		    	
		    		    	if ((cursor != null) && (cursor.getCount() > 0))
		    		    	{
		    			    	StringBuilder text = new StringBuilder("");
		    			    	
		    			    	for (int i = 1; i <= count; i++)
		    			    	{
		    			    		if (i>1)
		    			    			text.append(separator);
		    			    		
		    			    		text.append(cursor.getString(i));
		    			    	}
		    		    		
		    		    		item.setId(cursor.getLong(0));
		    		        	item.setText(text.toString());
		    		    	}
		    		    	
		    		    	return item;
		    		   	
		    		    }

		    /**
		     * Walks the cursor from its first row, maps each row with readJoinedRow and closes the
		     * cursor. A null cursor gives an empty list.
		     */
		    public static List<NamedItem> readJoinedRows(Database reading,
                                                         Cursor cursor,
                                                         int count,
                                                         String separator)
		    {
		    	List<NamedItem> list = new ArrayList<NamedItem>();

		    	if (cursor != null)
				{
			    	cursor.moveToFirst();
			    	int count2 = cursor.getCount();
			    	
			    	while ((count2 > 0) && !cursor.isAfterLast())
			    	{
			    		NamedItem item = readJoinedRow(cursor, count, separator);
			    		list.add(item);
			    		
			    		cursor.moveToNext();
			    	}
			    		
			    	cursor.close();
				}

		    	return list;
		    }
		    
		    /**
		     * Returns 0 for a null or empty cursor, otherwise the first column of the first row. Closes the cursor.
		     */
		    public static int readFirstInt(Cursor cursor)
	        {
			    	int count = 0;		 
			    	
			    	if (cursor != null)
			    	{
			        	if (cursor.getCount() > 0)
			        	{
			        		cursor.moveToFirst();
			        		count = cursor.getInt(0);
			    		}
			        	cursor.close();
		    		}
	
		    	return count;
			    }
		    
		    public static int parseIntOr(String value, int otherwise)
		    {
		    	try
		    	{
		    		// Integer.parseInt does not trim and rejects null, so " 3", "1.5" and null all
		    		// return otherwise, while "-12" returns -12.
		    		return Integer.parseInt(value);
		    	}
		    	catch(NumberFormatException e) {
		    	} 
		    	
		    	return otherwise;
				
			}
		    
            /**
             * These by-name getters throw IllegalArgumentException when the cursor lacks the
             * column. Use cursor.getColumnIndex first for optional columns, as readEntry and
             * readReminder do.
             */
            public static String getStringByName(Cursor cursor, String columnName)
            {
            	return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            }

            public static long getLongByName(Cursor cursor, String columnName)
            {
				return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
            }

            public static int getIntByName(Cursor cursor, String columnName)
            {
				return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
            }
            
            public static float getFloatByName(Cursor cursor, String columnName)
            {
            	return cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
            }         
            
            public static double getDoubleByName(Cursor cursor, String columnName)
            {
            	return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
            }                     
            
            public static Date getDateByName(Cursor cursor, String columnName)
            {
            	// The column holds a date string, which DateUtils2.parseDateTime converts, as
            	// getDateAt does for a column index.
            	return getDateAt(cursor, cursor.getColumnIndexOrThrow(columnName));
            }
            
            public static Date getDateAt(Cursor cursor, int columnIndex)
            {
            	return DateUtils2.parseDateTime(cursor.getString(columnIndex));            	
            }
            
            public static void bindCheckBox(Cursor cursor, String columnName, CheckBox checkBox)
            {
				// The box is checked only when the column holds exactly 1.
				checkBox.setChecked(getBoolByName(cursor, columnName));
            }
            
            public static boolean getBoolByName(Cursor cursor, String columnName)
            {
				// Only 1 counts as true; 0, 2 or -1 all give false.
				return (getIntByName(cursor, columnName) == 1);
      
            }            

            public static boolean getBoolAt(Cursor cursor, int columnIndex)
            {
				return (cursor.getInt(columnIndex) == 1);      
            }            

}
