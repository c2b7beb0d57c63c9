/*
 * Turns calendar and time-block cursors into ScheduleItem, DailyRange and TaskRecord objects by
 * fixed column index, and picks entries from a day's list. Query helpers get a Cursor from
 * CalendarTables and hand it to a plural reader, which walks every row, closes the cursor and
 * fills a reused or new list. The find methods built on querySchedulesOnDate scan that list in
 * cursor order, so which entry wins depends on the query's row order.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleCursorReader {


    /**
     * Reads columns 0 to 6 of the current row; a null or empty cursor gives a blank ScheduleItem
     * rather than null.
     */
    public static ScheduleItem readCategory(Cursor c) {
        ScheduleItem cat = new ScheduleItem();
        if (c != null && c.getCount() > 0) {
            cat.setId(c.getLong(0));
            cat.setText(c.getString(1));
            cat.setTitle(c.getString(2));
            cat.setStartDate(DbRecordLoader.getDateAt(c, 3));
            cat.setEndDate(DbRecordLoader.getDateAt(c, 4));
            cat.setRank(c.getInt(5));
            cat.setDepth(c.getInt(6));
        }
        return cat;
    }

    /**
     * Reads columns 0 to 4 of the current row, with a blank DailyRange for a null or empty cursor.
     */
    public static DailyRange readSlot(Cursor c) {
        DailyRange slot = new DailyRange();
        if (c != null && c.getCount() > 0) {
            slot.setId(c.getLong(0));
            slot.setText(c.getString(1));
            slot.setFrom(DbRecordLoader.getDateAt(c, 2));
            slot.setTo(DbRecordLoader.getDateAt(c, 3));
            slot.setCreated(DbRecordLoader.getDateAt(c, 4));
        }
        return slot;
    }

    public static List<DailyRange> readSlots(
            Database db, Cursor c,
            List<DailyRange> slots) {
        // Clears and refills a passed-in list, else creates one; the cursor is closed when done.
        if (slots == null) {
            slots = new ArrayList<DailyRange>();
        } else {
            slots.clear();
        }

        if (c != null) {
            c.moveToFirst();
            int cnt1 = c.getCount();
            while (cnt1 > 0 && !c.isAfterLast()) {
                slots.add(readSlot(c));
                c.moveToNext();
            }
            c.close();
        }

        return (slots);
    }

    public static List<ScheduleItem> readCategories(
            Database db, Cursor c,
            List<ScheduleItem> cats) {
        if (cats == null) {
            cats = new ArrayList<ScheduleItem>();
        } else {
            cats.clear();
        }

        if (c != null) {
            c.moveToFirst();
            int cnt1 = c.getCount();
            while (cnt1 > 0 && !c.isAfterLast()) {
                cats.add(readCategory(c));
                c.moveToNext();
            }
            c.close();
        }

        return (cats);
    }

    public static List<ScheduleItem> queryCategories(
            Database db,
            List<ScheduleItem> cats) {
        List<ScheduleItem> result = new ArrayList<ScheduleItem>();
        Cursor c = CalendarTables.queryCalendars(db);
        // The returned list is the cats argument refilled, or a new list when cats is null.
        cats = readCategories(db, c, cats);
        c.close();
        return cats;
    }

    public static List<DailyRange> querySlots(
            Database db,
            List<DailyRange> slots) {
        List<DailyRange> result = new ArrayList<DailyRange>();
        Cursor c = CalendarTables.queryTimeBlocks(db);
        slots = readSlots(db, c, slots);
        c.close();
        return slots;
    }

    public static TaskRecord findScheduleById(Database db, long id) {
        TaskRecord result = null;
        // Null for id -1 or no rows; the cursor is closed either way.
        if (id != -1) {
            Cursor c = CalendarTables.getEntry(db.database, id);
            int cnt = c.getCount();
            if (cnt > 0) {
                result = readSchedule(c);
                c.close();
            } else {
                c.close();
            }
        }
        return result;
    }

    public static TaskRecord findScheduleByPair(Database db,
                                                     long masterId,
                                                     long refId) {
        TaskRecord result = null;
        // Only masterId is checked for -1; refId is passed to the query unchanged.
        if (masterId != -1) {
            Cursor c = CalendarTables.queryDistinctEntries(db, masterId, refId);
            int cnt = c.getCount();
            if (cnt > 0) {
                result = readSchedule(c);
                c.close();
            } else {
                c.close();
            }
        }
        return result;
    }

    /**
     * Columns 0 to 28 are required and column 29 is never read. Columns 30 to 35 are each read
     * only when the cursor has enough columns. A 33-column cursor therefore fills extra, group
     * index and description but leaves parent, min and max index at their defaults.
     */
    public static TaskRecord readSchedule(Cursor c) {
        TaskRecord booking = new TaskRecord();
        if (c != null && c.getCount() > 0) {
            booking.setId(c.getLong(0));
            booking.setLocalId(c.getLong(1));
            booking.setRemoteId(c.getLong(2));
            booking.setCreated(DbRecordLoader.getDateAt(c, 3));
            booking.setTitle(c.getString(4));
            booking.setStatus(c.getInt(5));
            booking.setStartTime(c.getLong(6));
            booking.setNotes(c.getString(7));
            booking.setStartDate(DbRecordLoader.getDateAt(c, 8));
            booking.setEndDate(DbRecordLoader.getDateAt(c, 9));
            booking.setOffsetMs(c.getLong(10));
            booking.setLevel(c.getInt(11));
            booking.setPhase(c.getInt(12));
            booking.setDeadline(DbRecordLoader.getDateAt(c, 13));
            booking.setWeight(c.getInt(14));
            booking.setCode(c.getString(15));
            booking.setMarker(c.getInt(16));
            booking.setStage(c.getInt(17));
            booking.setExtent(c.getInt(18));
            booking.setTags(c.getString(19));
            booking.setSortKey(c.getLong(20));
            booking.setRepeatCount(c.getInt(21));
            booking.setLocked(DbRecordLoader.getBoolAt(c, 22));
            booking.setMode(c.getInt(23));
            booking.setColour(c.getInt(24));
            booking.setPinned(DbRecordLoader.getBoolAt(c, 25));
            booking.setArchived(DbRecordLoader.getBoolAt(c, 26));
            booking.setStarred(DbRecordLoader.getBoolAt(c, 27));
            booking.setFlagged(DbRecordLoader.getBoolAt(c, 28));
            // optional columns, present only in newer queries
            if (c.getColumnCount() >= 31) {
                booking.setExtra(c.getString(30));
            }
            if (c.getColumnCount() >= 32) {
                booking.setGroupIndex(c.getInt(31));
            }
            if (c.getColumnCount() >= 33) {
                booking.setDescription(c.getString(32));
            }
            if (c.getColumnCount() >= 34) {
                booking.setParentIndex(c.getInt(33));
            }
            if (c.getColumnCount() >= 35) {
                booking.setMinIndex(c.getInt(34));
            }
            if (c.getColumnCount() >= 36) {
                booking.setMaxIndex(c.getInt(35));
            }
            // Hidden is true for any offset of 0 or more, and false only for negatives such as -1.
            booking.setHidden(booking.getOffsetMs() > -1);
        }
        return booking;
    }

    /**
     * Same refill-and-close pattern as readSlots; a null cursor leaves the list empty.
     */
    public static List<TaskRecord> readSchedules(
            Database db, Cursor c, List<TaskRecord> bookings) {
        List<TaskRecord> result = new ArrayList<TaskRecord>();
        if (bookings == null) {
            bookings = new ArrayList<TaskRecord>();
        } else {
            bookings.clear();
        }

        if (c != null) {
            c.moveToFirst();
            int cnt1 = c.getCount();
            while (cnt1 > 0 && !c.isAfterLast()) {
                bookings.add(readSchedule(c));
                c.moveToNext();
            }
            c.close();
        }

        return (bookings);
    }

    /**
     * All filters are passed straight to CalendarTables.queryEntries; results is refilled in place
     * when not null.
     */
    public static List<TaskRecord> querySchedulesInRange(
            Database db, Long calendarId, Date startDate,
            Date endDate, List<TaskRecord> results,
            int typeId, boolean showOnlyFixedEntries, long classId) {
            Cursor c =
                    CalendarTables.queryEntries(
                            db, calendarId, startDate, endDate, typeId, showOnlyFixedEntries, classId);
            results = readSchedules(db, c, results);
            c.close();
        return results;
    }

    public static List<TaskRecord> querySchedulesForId(
            Database db, Long remoteId, List<TaskRecord> results) {
        Cursor c = CalendarTables.queryEntriesBySeries(db, remoteId, null);
        results = readSchedules(db, c, results);
        c.close();
        return results;
    }

    public static List<TaskRecord> querySchedulesOnDate(
            Database db, Date startDate) {
        Cursor c = CalendarTables.queryEntriesForDay(db, startDate);
        // Passing null as the list means each call returns a fresh list.
        List<TaskRecord> result = readSchedules(db, c, null);
        c.close();
        return result;
    }


    /**
     * Scans entries in list order and returns getStartTime of the first one running now or
     * starting later. If none qualifies it returns the last entry's start time, and -1 when the
     * list is empty. With entries 08:00-09:00 and 10:00-11:00 at 09:30, the first fails both tests
     * and the second starts later, so its start time is returned. Every entry needs non-null start
     * and end dates.
     */
    public static long findCurrentScheduleId(Database db) {
        List<TaskRecord> cals;
        cals = querySchedulesOnDate(db, null);

        TaskRecord found = null;
        long result = -1;
        Date now = new Date();
        for (TaskRecord cal : cals) {
            found = cal;
            if (cal.getStartDate().getTime() <= now.getTime() &&
                    cal.getEndDate().getTime() >= now.getTime()) {
                return cal.getStartTime();
            } else if (cal.getStartDate().getTime() > now.getTime()) {
                return cal.getStartTime();
            }
        }
        if (found != null) {
            result = found.getStartTime();
        }

        return result;
    }

    public static TaskRecord findActiveSchedule(
            Database db, long masterId, boolean endOfDay) {
        List<TaskRecord> cals;
        cals = querySchedulesOnDate(db, null);

        TaskRecord result = null;
        Date now = new Date();
        for (TaskRecord cal : cals) {
            // Entries with remote id -1 are ignored, and masterId -1 accepts any remote id.
            if (cal.getRemoteId() != -1 && (masterId == -1 || cal.getRemoteId() == masterId)) {
                // running now or starting within the next five minutes
                if ((cal.getStartDate().getTime() <= now.getTime() &&
                        cal.getEndDate().getTime() >= now.getTime())  ||
                        cal.getStartDate().getTime() <= now.getTime() + 5 * 60000 &&
                                cal.getEndDate().getTime() >= now.getTime()) {
                    // The second test alone also covers the first. At 10:00, an entry from 10:03
                    // to 11:00 starts within 300000 ms and has not ended, so it is chosen and the
                    // scan stops.
                    result = cal;
                    break;
                } else if (cal.getStartDate().getTime() < now.getTime() && !endOfDay) {
                    result = cal;
                }
            }
        }

        return result;
    }

    /**
     * Counts matching entries on the start date with the same remote-id rule as
     * findActiveSchedule. Returns the match only when exactly one exists; zero or several give
     * null.
     */
    public static TaskRecord findUniqueSchedule(
            Database db, long masterId, boolean put, Date start) {
        List<TaskRecord> cals;
        cals = querySchedulesOnDate(db, start);

        TaskRecord found = null;
        TaskRecord result = null;
        int cnt = 0;
        Date now = new Date();
        for (TaskRecord cal : cals) {
            if (cal.getRemoteId() != -1 && (masterId == -1 || cal.getRemoteId() == masterId)) {
                found = cal;
                cnt++;
            }
        }

        if (cnt == 1) {
            result = found;
        } else if (cnt > 1) {
            result = null;
        }


        return result;
    }

}
