/*
 * Maps checklist rows to DateEntry objects and checklist links to Reminder objects by fixed column
 * index. Query helpers get a Cursor from ChecklistTable, and the plural readers walk it row by row
 * and close it. The single-row readers read whichever row the cursor is on. sortGroupsByColor tags
 * groups with a color and reorders them into three buckets.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupCursorReader {
    /**
     * Returns null for id -1 or when the query finds no rows, otherwise the row read by readGroup.
     * The cursor is closed in both branches.
     */
    public static DateEntry findGroupById(Database db, long id) {
        DateEntry result = null;
        if (id != -1) {
            Cursor c = ChecklistTable.getChecklist(db.database, id);
            int cnt = c.getCount();
            if (cnt > 0) {
                result = readGroup(c);
                c.close();
            } else {
                c.close();
            }
        }
        return result;
    }

    /**
     * Reads the cursor's current row, skipping columns 3 and 5. A null or empty cursor yields a
     * blank DateEntry, never null.
     */
    public static DateEntry readGroup(Cursor c) {
        DateEntry group = new DateEntry();
        if (c != null && c.getCount() > 0) {
            group.setId(c.getLong(0));
            group.setText(c.getString(1));
            group.setLabel(c.getString(2));
            group.setDate(DbRecordLoader.getDateAt(c, 4));
            group.setYear(c.getInt(6));
            group.setMonth(c.getInt(7));
            group.setDay(c.getInt(8));
            group.setSequence(c.getLong(9));
            group.setStatus(c.getInt(10));
        }
        return group;
    }

    public static List<DateEntry> readGroups(
            Database db, Cursor c, List<DateEntry> groups) {
        // A passed-in list is cleared and refilled, so callers holding it see the new contents;
        // null gets a fresh list.
        if (groups == null) {
            groups = new ArrayList<DateEntry>();
        } else {
            groups.clear();
        }

        if (c != null) {
            c.moveToFirst();
            int cnt1 = c.getCount();
            while (cnt1 > 0 && !c.isAfterLast()) {
                groups.add(readGroup(c));
                c.moveToNext();
            }
            // The cursor is closed here, so callers must not read from it afterwards.
            c.close();
        }

        return (groups);
    }

    public static List<DateEntry> queryGroups(Database db, Long startDate, int minutes, Schedule schedule, List<DateEntry> groupList) {
        if (groupList == null) {
            groupList = new ArrayList<DateEntry>();
        } else {
            groupList.clear();
        }

        Cursor c = ChecklistTable.getChecklistsInRange(db, startDate, minutes, schedule);
        groupList = readGroups(db, c, groupList);
        c.close();
        return groupList;
    }


    public static Reminder readLink(Cursor c) {
        Reminder entityLink = new Reminder();
        if (c != null && c.getCount() > 0) {
            entityLink.setId(c.getLong(0));
            entityLink.setStartMillis(c.getLong(1));
            entityLink.setEndMillis(c.getLong(2));
            entityLink.setName(c.getString(4));
            entityLink.setPriority(c.getInt(5));
            entityLink.setLevel(c.getInt(6));
            // Columns 7 to 9 are read only when the query returned them; column 3 is never read.
            if (c.getColumnCount() > 7) {
                entityLink.setStartDate(DbRecordLoader.getDateAt(c, 7));
            }
            if (c.getColumnCount() > 8) {
                entityLink.setEndDate(DbRecordLoader.getDateAt(c, 8));
            }
            if (c.getColumnCount() > 9) {
                entityLink.setNote(c.getString(9));
            }
        }
        return entityLink;
    }

    public static List<Reminder> readLinks(Database db, Cursor c) {
        List<Reminder> links = new ArrayList<Reminder>();
        if (c != null) {
            c.moveToFirst();
            int cnt1 = c.getCount();
            while (cnt1 > 0 && !c.isAfterLast()) {
                links.add(readLink(c));
                c.moveToNext();
            }
            c.close();
        }

        return (links);
    }

    /**
     * Returns the links for one checklist id, built by readLinks.
     */
    public static List<Reminder> queryLinks(Database db, Long id) {
        List<Reminder> result = new ArrayList<Reminder>();
        Cursor c = ChecklistTable.getPupilChecklistsByChecklist(db.database, id);
        result = readLinks(db, c);
        c.close();
        return result;
    }

    /**
     * Always returns a Reminder; when no row matches, its fields keep their defaults.
     */
    public static Reminder findLink(Database db, Long pupilId, Long checklistId) {
        Cursor c = ChecklistTable.getPupilChecklistByPupil(db.database, pupilId, checklistId);
        Reminder aLink = readLink(c);
        c.close();
        return aLink;
    }

    public static List<Reminder> queryLinksInRange(
                Database db, Long pupilId,
                Date startDate, Date endDate) {
        Cursor c;
        c = ChecklistTable.getPupilChecklistsBetween(db, pupilId, startDate, endDate);
        List<Reminder> entityLinks = readLinks(db, c);
        c.close();
        return entityLinks;
    }

    /**
     * Three passes fill the result. First come groups with month above 0 that have no date or for
     * which isDayBefore(now, date) is false (lightsalmon). Next come those with month above 0, a
     * date, and isDayBefore true (sandybrown). Last come those with month 0 or less (light_green).
     * Input order is kept within each bucket, the color goes into setCount, and the input list is
     * cleared and refilled in the new order.
     */
    public static List<DateEntry> sortGroupsByColor(Context context, List<DateEntry> groups) {
        List<DateEntry> sortedGroups = new ArrayList<DateEntry>();
        for (DateEntry group : groups) {
            if (group.getMonth() > 0 && (group.getDate() == null || !DateUtils2.isDayBefore(new Date(), group.getDate()))) {
                group.setCount(context.getResources().getColor(R.color.lightsalmon));
                sortedGroups.add(group);
            }
        }
        for (DateEntry group : groups) {
            if (group.getMonth() > 0 && group.getDate() != null && DateUtils2.isDayBefore(new Date(), group.getDate())) {
                group.setCount(context.getResources().getColor(R.color.sandybrown));
                sortedGroups.add(group);
            }
        }
        for (DateEntry group : groups) {
            if (group.getMonth() <= 0) {
                group.setCount(context.getResources().getColor(R.color.light_green));
                sortedGroups.add(group);
            }
        }
        if (groups != null) {
            groups.clear();
            groups.addAll(sortedGroups);
        } else {
            groups = sortedGroups;
        }
        return groups;
    }
}
