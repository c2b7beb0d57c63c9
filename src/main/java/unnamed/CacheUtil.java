package unnamed;

import android.content.Context;
import android.database.Cursor;

import de.galralor.androclass_d.main.Main;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* In-memory caches used across the app. */
public class CacheUtil {
    public static void initCaches(Context ctx, Database db) {
        CacheHolder.sources = AttachmentLoader.loadAllWithDefault(ctx, db);
        CryptoUtil.ensureKey();
        for (Sheet tl : CacheHolder.sources) {
            reloadEntries(db, tl.getId());
        }
    }

    public static void loadTypeList(Database db) {
        CacheHolder.tags = AttachmentLoader.listOptionsByLeft(db, 1L);
        countActiveCategories();
    }

    public static void loadItemList(Database db) {
        CacheHolder.categories = AttachmentLoader.listOptionsByRight(db,1L);
    }

    public static List<Category> itemsByGroup(long groupId) {
        List<Category> categories = new ArrayList<>();
        for(Category i : CacheHolder.categories) {
            if(i.getOffset() == groupId) {
                categories.add(i);
            }
        }
        return categories;
    }

    public static List<Category> itemsVisibleTo(long groupId, long personId) {
        List<Category> items = new ArrayList<Category>();
        for(Category i : CacheHolder.categories) {
            MarkWeight a = findRelation(personId, i.getId());
            if(CellUtils.matches(a, i)) {
                if(i.getOffset() == groupId) {
                    items.add(i);
                }
            }
        }
        return items;
    }

    /**
     * Matches on the mode value, not the id, and returns the first hit.
     */
    public static Category findCategoryByCode(int typeId) {
        Category type = null;
        for(Category t : CacheHolder.tags) {
            if(t.getMode() == typeId) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * Returns null for typeId -1. A flex row id above 0 takes precedence and is looked up by id in
     * categories; otherwise the match is by mode in tags.
     */
    public static Category resolveCategory(int typeId, ColorQuery flex) {
        Category item = null;
        if(typeId == -1) {
            item = null;
        } else {
            if(flex != null && flex.getRowId() > 0) {
                item = CacheUtil.findItemById(flex.getRowId());
            } else {
                item = CacheUtil.findCategoryByCode(typeId);
            }
        }
        return item;
    }

    public static Category findItemById(long id) {
        Category item = null;
        for(Category i : CacheHolder.categories) {
            if(i.getId() == id) {
                item = i;
                break;
            }
        }
        return item;
    }

    public static void loadDefinitions(Database db) {
        List<Category2> values = AttachmentLoader.loadAllFor(db, -1L);
        CacheHolder.valuesById = new HashMap<Long, Category2>();
        for(Category2 v : values) {
            CacheHolder.valuesById.put(Long.valueOf(v.getId()), v);
        }
    }

    public static List<Category2> definitionsByGroup(long form) {
        List<Category2> values = new ArrayList<Category2>();
        for(Category2 v : CacheHolder.valuesById.values()) {
            if(v.getOffset() == form) {
                values.add(v);
            }
        }
        Collections.sort(values, new CodeNameComparator());
        return values;
    }

    public static Category2 findDefinition(Long id) {
        Category2 result = null;
        if(CacheHolder.valuesById.containsKey(id)) {
            result = CacheHolder.valuesById.get(id);
        }
        return result;
    }

    public static void loadRelations(Database db) {
        CacheHolder.offers = AttachmentLoader.listRecords(db);
    }

    public static MarkWeight findRelation(long personId, long itemId) {
        MarkWeight result = null;
        if(personId != -1 && itemId != -1) {
            for(MarkWeight a : CacheHolder.offers) {
                if(a.getOffset() == personId && a.getStartTime() == itemId) {
                    result = a;
                    break;
                }
            }
        }
        return result;
    }

    public static Map<Long, MetricsGroup> loadStatistics(Database db, long personId, long entryId, Date start, Date end) {
        int prec = Settings2.RoundingMethod;
        // A rounding setting of 6 is passed on as -1; any other value goes through unchanged.
        int grading = Settings2.GradeRounding == 6 ? -1 : Settings2.GradeRounding;
        int points = Settings2.AverageMethod;
        Map<Long, MetricsGroup> results = null;
        // Returns null, not an empty map, when either id is -1.
        if(personId != -1 && entryId != -1) {
            Cursor data = AttachmentLoader.queryGradeCursor(db, personId, entryId, -1L, -1, start, end);
            results = NumberFormat.collectMarks(db, data, prec, grading, points);
        }
        return results;
    }

    public static void refreshStatistics(Database db, long personId, long entryId, long taskId, Date start, Date end) {
        int prec = Settings2.RoundingMethod;
        int grading = Settings2.GradeRounding == 6 ? -1 : Settings2.GradeRounding;
        int points = Settings2.AverageMethod;
        Map<Long, MetricsGroup> results = null;
        // Both halves of this condition reduce to entryId != -1, so a known entry is enough.
        // personId may be -1, which covers every person.
        if((personId != -1 && entryId != -1) || (personId == -1 && entryId != -1)) {
            Cursor data = AttachmentLoader.queryGradeCursor(db, personId, entryId, taskId, -1, start, end);
            results = NumberFormat.collectMarks(db, data, prec, grading, points);
            // Stale values for this entry are dropped first, so people with no new result for it
            // keep no old value.
            removeMetric(personId, entryId);
            for(MetricsGroup st : results.values()) {
                Summary sum = null;
                if(st.getSeries().containsKey(entryId)) {
                    sum = st.getSeries().get(entryId).getData();
                }
                // When the person already has a group, only this entry's series is merged into it.
                // Otherwise the whole new group is stored, but only when it holds data for the
                // entry.
                if(sum != null && CacheHolder.settingsById.containsKey(st.getLastId()) && CacheHolder.settingsById.get(st.getLastId()) != null) {
                    MetricsGroup st2 = CacheHolder.settingsById.get(st.getLastId());
                    if(st2.getSeries() != null && st2.getSeries().containsKey(entryId) && st2.getSeries().get(entryId) != null) {
                        st2.getSeries().get(entryId).setData(sum);
                    } else {
                        if(st2.getSeries() == null) {
                        }
                        st2.getSeries().put(entryId, st.getSeries().get(entryId));
                    }
                } else {
                    if(sum != null) {
                        CacheHolder.settingsById.put(st.getLastId(), st);
                    }
                }
            }
        } else if(taskId != -1) {
            // Removes the metrics of every person in this list before reloading, so people without
            // new results disappear from the cache.
            removeEntriesFor(taskId);
            Cursor data = AttachmentLoader.queryGradeCursor(db, personId, entryId, taskId, -1, start, end);
            results = NumberFormat.collectMarks(db, data, prec, grading, points);
            CacheHolder.settingsById.putAll(results);
        } else if(personId == -1 && entryId == -1) {
            Cursor data = AttachmentLoader.queryGradeCursor(db, personId, entryId, taskId, -1, start, end);
            results = NumberFormat.collectMarks(db, data, prec, grading, points);
            // With both ids at -1, the whole cache is replaced by the fresh map.
            CacheHolder.settingsById = results;
        }
    }

    public static void refreshStatisticsFor(Database db, Long taskId, Date start, Date end) {
        refreshStatistics(db, -1L, -1L, taskId.longValue(), start, end);
    }

    public static List<ListEntry> reloadEntries(Database db, Long id) {
        List<ListEntry> taskList = AttachmentLoader.listTasks(db, id, CacheHolder.findSource(id), true);
        CacheHolder.getLinesById().remove(id);
        CacheHolder.getLinesById().put(id,taskList);
        return taskList;
    }

    /**
     * Replaces the cached entry that has the same id, keeping its position in the list. Nothing
     * changes when the list is not cached or no id matches.
     */
    public static void updateEntry(Database db, Long tasklistId, ListEntry e) {
        if(tasklistId != -1 && e != null) {
            List<ListEntry> tasklist = CacheHolder.getLinesById().get(tasklistId);
            if (tasklist != null) {
                ListEntry er = null;
                for (ListEntry et : tasklist) {
                    if (et.getId() == e.getId()) {
                        er = et;
                        int index = tasklist.indexOf(er);
                        // The new entry is inserted before the old one, so the old one is removed
                        // afterwards. The break is needed because changing a list while a for-each
                        // loop is iterating over it throws on the next step.
                        tasklist.add(index, e);
                        break;
                    }
                }
                if (er != null) {
                    tasklist.remove(er);
                }
            }
        }
    }

    public static void refreshEntries(Database db, Long tasklistId, Boolean doReload) {
        Cursor cursor = ContactQuery.getPupilClassesByPupil(db.sqlDb, tasklistId.longValue());
        cursor.moveToFirst();
        ListEntry e = AttachmentLoader.findTaskById(db, tasklistId);
        int count = cursor.getCount();
        while(count > 0 && !cursor.isAfterLast()) {
            long id = cursor.getLong(2);
            // When doReload is true, the cached entry is swapped in place. When it is false, the
            // whole list is reloaded from the database.
            if(doReload) {
                updateEntry(db, id, e);
            } else {
                reloadEntries(db, id);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    public static void loadEntries(Database db, Long cl) {
        List<ListEntry> list = AttachmentLoader.listTasks(db, cl, CacheHolder.findSource(cl), false);
        CacheHolder.getLinesById().put(cl, list);
    }

    public static Summary findMetrics(long personId, long itemId, Map<Long, MetricsGroup> groupMap) {
        Summary result = null;
        if(groupMap.containsKey(personId)) {
            MetricsGroup stats = groupMap.get(personId);
            if(stats.getSeries().containsKey(itemId)) {
                result = stats.getSeries().get(itemId).getData();
            }
        }
        return result;
    }

    public static Summary findCachedMetrics(long personId, long itemId) {
        Summary result = null;
        if(CacheHolder.settingsById.containsKey(personId)) {
            MetricsGroup stats = CacheHolder.settingsById.get(personId);
            if(stats.getSeries().containsKey(itemId)) {
                result = stats.getSeries().get(itemId).getData();
            }
        }
        return result;
    }

    public static Map<Long, CellData> getMetricsMap(long personId) {
        Map<Long, CellData> result = null;
        if(CacheHolder.settingsById.containsKey(personId)) {
            result = CacheHolder.settingsById.get(personId).getSeries();
        }
        return result;
    }

    /**
     * Rules: person -1 with an item removes that item from every person. A person with an item
     * removes just that pair. A person with item -1 removes the whole person. Both -1 does
     * nothing.
     */
    public static void removeMetric(long personId, long itemId) {
        if(personId != -1 || itemId != -1) {
            if(personId == -1 && itemId != -1) {
                for(MetricsGroup st : CacheHolder.settingsById.values()) {
                    if(st.getSeries().containsKey(itemId)) {
                        st.getSeries().remove(Long.valueOf(itemId));
                    }
                }
            } else if(personId != -1 && itemId != -1) {
                if(CacheHolder.settingsById.containsKey(personId)) {
                    MetricsGroup st = CacheHolder.settingsById.get(personId);
                    if(st != null && st.getSeries().containsKey(itemId)) {
                        st.getSeries().remove(Long.valueOf(itemId));
                    }
                }
            } else if(personId != -1 && itemId == -1) {
                if(CacheHolder.settingsById.containsKey(personId)) {
                    CacheHolder.settingsById.remove(Long.valueOf(personId));
                }
            }
        }
    }

    public static void removeEntriesFor(long tasklistId) {
        if(tasklistId != -1) {
            if(CacheHolder.getLinesById().containsKey(tasklistId)) {
                List<ListEntry> tasklist = CacheHolder.getLinesById().get(tasklistId);
                for(ListEntry e : tasklist) {
                    removeMetric(e.getId(), -1L);
                }
            }
        }
    }

    /**
     * Returns on the first entry whose date falls on today, within the coming BirthdaysSoonDays,
     * or within the past BirthdaysRecentlyDays. The past range is passed negated, so 3 becomes -3.
     */
    public static boolean hasRecentEntries() {
        Logger.logPlainIfEnabled("BDL Start BD Check");
        Calendar now = Calendar.getInstance();
        for(Sheet tl : CacheHolder.sources) {
            List<ListEntry> tasklist = null;
            if(tl != null && CacheHolder.getLinesById().get(tl.getId()) != null) {
                tasklist = CacheHolder.getLinesById().get(tl.getId());
            }
            if(tasklist != null) {
                for(ListEntry e : tasklist) {
                    if(DateChecker.isDayMatchWithin(e.getDate(), 0, now)) {
                        return true;
                    }
                    if(Settings2.BirthdaysSoonDays > 0 && DateChecker.isDayMatchWithin(e.getDate(), Settings2.BirthdaysSoonDays, now)) {
                        return true;
                    }
                    if(Settings2.BirthdaysRecentlyDays > 0 && DateChecker.isDayMatchWithin(e.getDate(), Settings2.BirthdaysRecentlyDays * -1, now)) {
                        return true;
                    }
                }
            }
        }
        Logger.logPlainIfEnabled("BDL BD Check - None");
        return false;
    }

    public static void countActiveCategories() {
        CacheHolder.pageCount = 0;
        for(Category t : CacheHolder.tags) {
            if(t.getXStart() == 1) {
                CacheHolder.pageCount++;
            }
        }
    }

    /**
     * rowCount restarts at 0 here, but itemCount and lineCount are not reset, so they can only
     * grow across calls. For example, a group with 3 items and 4 subitems raises itemCount to 7 if
     * it was lower.
     */
    public static void computeGroupCounts(Sheet sheet, List<Category2> groups) {
        CacheHolder.rowCount = 0;
        for(Category2 g : groups) {
            int items = 0;
            int subitems = 0;
            for(Category t : CacheHolder.tags) {
                if(CellUtils.matches(g.getId(), t)) {
                    for(Category tt : itemsByGroup(t.getId())) {
                        if(CellUtils.matches(g.getId(), tt)) {
                            subitems++;
                        }
                    }
                    items++;
                }
            }
            if(items > CacheHolder.rowCount) {
                CacheHolder.rowCount = items;
            }
            if((items + subitems) > (CacheHolder.rowCount + CacheHolder.lineCount)) {
                CacheHolder.lineCount = subitems;
            }
            if((items + subitems) > CacheHolder.itemCount) {
                CacheHolder.itemCount = items + subitems;
            }
        }
        sheet.setHeight(CacheHolder.itemCount);
        sheet.setOffsetX(CacheHolder.lineCount);
    }

    public static ListEntry findEntry(long tasklistId, long taskId) {
        ListEntry result = null;
        List<ListEntry> entries = CacheHolder.getLinesById().get(tasklistId);
        if(entries != null) {
            for(ListEntry e : entries) {
                if(e.getId() == taskId) {
                    result = e;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The sum covers every entry that has the item, but the divisor counts only entries whose flag
     * or count at the index is above 0. For example, values 2 and 4 plus a third entry with 0 and
     * no flag or count give 6 / 2 = 3. Only indexes 0 to 63 are read.
     */
    public static double averageMetric(long tasklistId, long itemId, int index) {
        double value = 0;
        int subtotal = 0;
        List<ListEntry> entries = CacheHolder.getLinesById().get(tasklistId);
        if(entries != null && entries.size() > 0 && itemId != -1 && index >= 0 && index <= 63) {
            for(ListEntry e : entries) {
                Map<Long, CellData> metricsMap = CacheUtil.getMetricsMap(e.getId());
                if(metricsMap != null && metricsMap.containsKey(itemId)) {
                    Summary metrics = metricsMap.get(itemId).getData();
                    value += metrics.getXValues()[index];
                    if(metrics.getFlags()[index] > 0 || metrics.getCounts()[index] > 0) {
                        subtotal++;
                    }
                }
            }
            value = value / (double) subtotal;
        }
        return value;
    }

    public static void resetSessionState() {
        for(Sheet sheet : CacheHolder.sources) {
            sheet.setWidth(0);
        }
    }

    /**
     * The copies carry the mode as their id, so callers see mode values rather than row ids.
     */
    public static List<ClassData> buildItemList(long personId) {
        List<ClassData> items = new ArrayList<ClassData>();
        for(Category i : CacheHolder.tags) {
            MarkWeight a = CacheUtil.findRelation(personId, i.getId());
            if(CellUtils.matches(a, i)) {
                Category it = new Category();
                it.setId((long) i.getMode());
                it.setText(i.getText());
                it.setMode(i.getMode());
                items.add(it);
            }
        }
        return items;
    }

    public static boolean hasItemWithType(long ownerId, int typeId) {
        boolean valid = false;
        for(Category i : CacheHolder.tags) {
            MarkWeight a = findRelation(ownerId, i.getId());
            if(CellUtils.matches(a, i)) {
                if(i.getMode() == typeId) {
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

    public static int countEntries(Long tasklistIdId) {
        int count = 0;
        Sheet tl = CacheHolder.findSource(tasklistIdId);
        if(tl != null && CacheHolder.getLinesById().get(tasklistIdId) != null) {
            count = CacheHolder.getLinesById().get(tasklistIdId).size();
        }
        return count;
    }

    /**
     * Each cache is loaded only while it is empty. Tags and categories are loaded together because
     * they are both checked by tags alone.
     */
    public static void ensureLoaded(Context ctx, Database db, long taskId) {
        if(CacheHolder.tags.size() == 0) {
            CacheUtil.loadTypeList(db);
            CacheUtil.loadItemList(db);
        }
        if(CacheHolder.sources.size() == 0) {
            CacheUtil.initCaches(ctx, db);// getItems from every sheet
        }
        if(CacheHolder.valuesById.size() == 0) {
            CacheUtil.loadDefinitions(db);
        }
        if(CacheHolder.offers.size() == 0) {
            CacheUtil.loadRelations(db);
        }
        if(taskId != -1) {
            CacheUtil.loadSessionIfNeeded(db, taskId);
        }
    }

    /**
     * Sheet width serves as a loaded marker: 0 means the statistics still have to be fetched, and
     * 1 is set afterwards. resetSessionState sets every sheet back to 0 so the next call fetches
     * again.
     */
    public static void loadSessionIfNeeded(Database db, long taskId) {
        Sheet sheet = CacheHolder.findSource(taskId);
        if(sheet != null && sheet.getWidth() == 0) {
            // The date range of the current class limits the statistics when one is set; otherwise
            // null is passed for both dates.
            if(Main.currentClassInfo != null) {
                CacheUtil.refreshStatisticsFor(db, taskId, Main.currentClassInfo.getStartDate(), Main.currentClassInfo.getEndDate());
            } else {
                CacheUtil.refreshStatisticsFor(db, taskId, null, null);
            }
            sheet.setWidth(1);
        }
    }
}
