/*
 * Keeps the app's shared lookup data in static fields of Registry and answers queries against them
 * by linear scans over in-memory lists. Loaders pull records through DbRecordLoader into Registry:
 * sources, tags, categories, valuesById, offers, one entry list per source in getLinesById, and
 * statistic series per record in settingsById. The finders and filters read only those fields, so
 * the matching loader must have run first; ensureLoaded fills whichever collections are still
 * empty. Statistics come from GradeCalculator over a grade cursor and are merged into
 * settingsById, where removeMetric and removeEntriesFor prune them. Throughout, -1 means "no id".
 */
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
    /**
     * Sources must be assigned before the loop, because the loop walks Registry.sources and
     * reloads each source's entry list. Afterwards getLinesById holds one list per loaded source.
     */
    public static void initCaches(Context ctx, Database db) {
        Registry.sources = DbRecordLoader.loadAllWithDefault(ctx, db);
        CryptoUtil.ensureKey();
        for (Track tl : Registry.sources) {
            reloadEntries(db, tl.getId());
        }
    }

    public static void loadTypeList(Database db) {
        Registry.tags = DbRecordLoader.listOptionsByLeft(db, 1L);
        // countActiveCategories reads Registry.tags, so it has to run after the new list is
        // assigned or pageCount would reflect the old tags.
        countActiveCategories();
    }

    public static void loadItemList(Database db) {
        Registry.categories = DbRecordLoader.listOptionsByRight(db,1L);
    }

    /**
     * Returns a new list of the categories whose offset equals the given id, in cache order. The
     * list is empty when nothing matches.
     */
    public static List<AxisConfig> itemsByGroup(long groupId) {
        List<AxisConfig> categories = new ArrayList<>();
        for(AxisConfig i : Registry.categories) {
            if(i.getOffset() == groupId) {
                categories.add(i);
            }
        }
        return categories;
    }

    public static List<AxisConfig> itemsVisibleTo(long groupId, long personId) {
        List<AxisConfig> items = new ArrayList<AxisConfig>();
        for(AxisConfig i : Registry.categories) {
            // findRelation returns null when the person or item id is -1 or no relation exists.
            // UiUtils.matches then decides with that possibly null relation.
            Offer a = findRelation(personId, i.getId());
            if(UiUtils.matches(a, i)) {
                if(i.getOffset() == groupId) {
                    items.add(i);
                }
            }
        }
        return items;
    }

    /**
     * Returns the first tag whose mode equals the code, or null when none does. Only tags are
     * searched here, not categories.
     */
    public static AxisConfig findCategoryByCode(int typeId) {
        AxisConfig type = null;
        for(AxisConfig t : Registry.tags) {
            if(t.getMode() == typeId) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * A code of -1 always gives null. Otherwise a positive row id in flex wins over the code and
     * is looked up in categories. For example, flex with row id 12 gives findItemById(12) even if
     * a tag has the code, while a null flex or row id 0 falls back to findCategoryByCode.
     */
    public static AxisConfig resolveCategory(int typeId, RowIdHolder flex) {
        AxisConfig item = null;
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

    public static AxisConfig findItemById(long id) {
        AxisConfig item = null;
        for(AxisConfig i : Registry.categories) {
            if(i.getId() == id) {
                item = i;
                break;
            }
        }
        return item;
    }

    public static void loadDefinitions(Database db) {
        List<Price> values = DbRecordLoader.loadAllFor(db, -1L);
        // The map is replaced rather than merged, so definitions no longer returned by the query
        // disappear. When two values share an id, the one loaded last is kept.
        Registry.valuesById = new HashMap<Long, Price>();
        for(Price v : values) {
            Registry.valuesById.put(Long.valueOf(v.getId()), v);
        }
    }

    /**
     * Filters the cached definitions on getTime equal to form and sorts them with
     * CodeNameComparator. A fresh list is built on each call, so callers may reorder it.
     */
    public static List<Price> definitionsByGroup(long form) {
        List<Price> values = new ArrayList<Price>();
        for(Price v : Registry.valuesById.values()) {
            if(v.getTime() == form) {
                values.add(v);
            }
        }
        Collections.sort(values, new CodeNameComparator());
        return values;
    }

    public static Price findDefinition(Long id) {
        Price result = null;
        if(Registry.valuesById.containsKey(id)) {
            result = Registry.valuesById.get(id);
        }
        return result;
    }

    public static void loadRelations(Database db) {
        Registry.offers = DbRecordLoader.listRecords(db);
    }

    public static Offer findRelation(long personId, long itemId) {
        Offer result = null;
        // When either id is -1 the scan is skipped and null is returned. Otherwise the first offer
        // whose endTime equals the person and whose startTime equals the item wins.
        if(personId != -1 && itemId != -1) {
            for(Offer a : Registry.offers) {
                if(a.getEndTime() == personId && a.getStartTime() == itemId) {
                    result = a;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Computes statistics without touching the cache and returns null when either id is -1. A
     * GradeRounding setting of 6 is passed on as -1; other settings pass through unchanged.
     */
    public static Map<Long, SeriesIndex> loadStatistics(Database db, long personId, long entryId, Date start, Date end) {
        int prec = PreferenceSettings.RoundingMethod;
        int grading = PreferenceSettings.GradeRounding == 6 ? -1 : PreferenceSettings.GradeRounding;
        int points = PreferenceSettings.AverageMethod;
        Map<Long, SeriesIndex> results = null;
        if(personId != -1 && entryId != -1) {
            Cursor data = DbRecordLoader.queryGradeCursor(db, personId, entryId, -1L, -1, start, end);
            results = GradeCalculator.collectMarks(db, data, prec, grading, points);
        }
        return results;
    }

    /**
     * Chooses one of three paths. With an entryId (the person may be -1), it recomputes that entry
     * and merges the result per record. With entryId -1 and a taskId, it drops the statistics of
     * every cached entry in that list and adds the new results. With all three ids at -1, it
     * replaces the whole map. When a person is given with entryId and taskId both -1, nothing
     * happens.
     */
    public static void refreshStatistics(Database db, long personId, long entryId, long taskId, Date start, Date end) {
        int prec = PreferenceSettings.RoundingMethod;
        int grading = PreferenceSettings.GradeRounding == 6 ? -1 : PreferenceSettings.GradeRounding;
        int points = PreferenceSettings.AverageMethod;
        Map<Long, SeriesIndex> results = null;
        // The condition reduces to entryId != -1, whatever the personId is.
        if((personId != -1 && entryId != -1) || (personId == -1 && entryId != -1)) {
            Cursor data = DbRecordLoader.queryGradeCursor(db, personId, entryId, taskId, -1, start, end);
            results = GradeCalculator.collectMarks(db, data, prec, grading, points);
            // The old series for this entry are stripped before merging. A record whose new result
            // lacks this entry therefore ends up without it, instead of keeping stale data.
            removeMetric(personId, entryId);
            for(SeriesIndex st : results.values()) {
                DataSeries sum = null;
                if(st.getSeries().containsKey(entryId)) {
                    sum = st.getSeries().get(entryId).getData();
                }
                // Results are keyed by getLastId. A record that is already cached keeps its series
                // for other items and only gets this entry's data replaced or added. A record not
                // yet cached is inserted whole, and results with no series for entryId are
                // skipped.
                if(sum != null && Registry.settingsById.containsKey(st.getLastId()) && Registry.settingsById.get(st.getLastId()) != null) {
                    SeriesIndex st2 = Registry.settingsById.get(st.getLastId());
                    if(st2.getSeries() != null && st2.getSeries().containsKey(entryId) && st2.getSeries().get(entryId) != null) {
                        st2.getSeries().get(entryId).setData(sum);
                    } else {
                        if(st2.getSeries() == null) {
                        }
                        st2.getSeries().put(entryId, st.getSeries().get(entryId));
                    }
                } else {
                    if(sum != null) {
                        Registry.settingsById.put(st.getLastId(), st);
                    }
                }
            }
        } else if(taskId != -1) {
            // Pruning first removes whole records for every entry of the list. putAll then adds
            // the fresh results, so a record absent from the new query does not keep old
            // statistics.
            removeEntriesFor(taskId);
            Cursor data = DbRecordLoader.queryGradeCursor(db, personId, entryId, taskId, -1, start, end);
            results = GradeCalculator.collectMarks(db, data, prec, grading, points);
            Registry.settingsById.putAll(results);
        } else if(personId == -1 && entryId == -1) {
            Cursor data = DbRecordLoader.queryGradeCursor(db, personId, entryId, taskId, -1, start, end);
            results = GradeCalculator.collectMarks(db, data, prec, grading, points);
            Registry.settingsById = results;
        }
    }

    public static void refreshStatisticsFor(Database db, Long taskId, Date start, Date end) {
        // taskId is unboxed here, so a null Long throws NullPointerException.
        refreshStatistics(db, -1L, -1L, taskId.longValue(), start, end);
    }

    /**
     * Requeries the source's entries with the last flag true and replaces the cached list for that
     * id. The same list is also returned to the caller.
     */
    public static List<Transaction2> reloadEntries(Database db, Long id) {
        List<Transaction2> taskList = DbRecordLoader.listTasks(db, id, Registry.findSource(id), true);
        Registry.getLinesById().remove(id);
        Registry.getLinesById().put(id,taskList);
        return taskList;
    }

    /**
     * Swaps a changed entry into the cached list at the position of the entry with the same id.
     * For [A(1), B(2), C(3)] and e with id 2, the add gives [A, e, B, C] and the remove then gives
     * [A, e, C]. Nothing happens when the list is not cached or no id matches.
     */
    public static void updateEntry(Database db, Long tasklistId, Transaction2 e) {
        if(tasklistId != -1 && e != null) {
            List<Transaction2> tasklist = Registry.getLinesById().get(tasklistId);
            if (tasklist != null) {
                Transaction2 oldEntry = null;
                for (Transaction2 et : tasklist) {
                    if (et.getId() == e.getId()) {
                        oldEntry = et;
                        int index = tasklist.indexOf(oldEntry);
                        tasklist.add(index, e);
                        // The break right after add is required, because continuing a for-each
                        // over a list just modified would throw ConcurrentModificationException.
                        // The old entry is removed after the loop for the same reason.
                        break;
                    }
                }
                if (oldEntry != null) {
                    tasklist.remove(oldEntry);
                }
            }
        }
    }

    /**
     * Each row of the cursor names, in column 2, a cached list that contains the given id. When
     * doReload is true, the single entry read by findTaskById is swapped into each such list;
     * otherwise each list is requeried whole.
     */
    public static void refreshEntries(Database db, Long tasklistId, Boolean doReload) {
        Cursor cursor = PupilClassTable.getPupilClassesByPupil(db.database, tasklistId.longValue());
        cursor.moveToFirst();
        Transaction2 e = DbRecordLoader.findTaskById(db, tasklistId);
        int count = cursor.getCount();
        // The count check keeps an empty cursor from being read. The loop then advances until the
        // cursor is past the last row.
        while(count > 0 && !cursor.isAfterLast()) {
            long id = cursor.getLong(2);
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
        // Unlike reloadEntries, this passes false as the last flag to listTasks and returns
        // nothing.
        List<Transaction2> list = DbRecordLoader.listTasks(db, cl, Registry.findSource(cl), false);
        Registry.getLinesById().put(cl, list);
    }

    /**
     * Looks up in a map supplied by the caller, such as the result of loadStatistics, rather than
     * in the cache. It returns null when the record or the item is absent.
     */
    public static DataSeries findMetrics(long personId, long itemId, Map<Long, SeriesIndex> groupMap) {
        DataSeries result = null;
        if(groupMap.containsKey(personId)) {
            SeriesIndex stats = groupMap.get(personId);
            if(stats.getSeries().containsKey(itemId)) {
                result = stats.getSeries().get(itemId).getData();
            }
        }
        return result;
    }

    /**
     * Same lookup as findMetrics, but against the cached settingsById.
     */
    public static DataSeries findCachedMetrics(long personId, long itemId) {
        DataSeries result = null;
        if(Registry.settingsById.containsKey(personId)) {
            SeriesIndex stats = Registry.settingsById.get(personId);
            if(stats.getSeries().containsKey(itemId)) {
                result = stats.getSeries().get(itemId).getData();
            }
        }
        return result;
    }

    /**
     * Returns null when no statistics are cached for the record.
     */
    public static Map<Long, SeriesEntry> getMetricsMap(long personId) {
        Map<Long, SeriesEntry> result = null;
        if(Registry.settingsById.containsKey(personId)) {
            result = Registry.settingsById.get(personId).getSeries();
        }
        return result;
    }

    /**
     * With only an item, that item's series is stripped from every cached record. With both ids,
     * it is stripped from that one record. With only a person, the whole record is dropped. With
     * both ids at -1, nothing is removed.
     */
    public static void removeMetric(long personId, long itemId) {
        if(personId != -1 || itemId != -1) {
            if(personId == -1 && itemId != -1) {
                for(SeriesIndex st : Registry.settingsById.values()) {
                    if(st.getSeries().containsKey(itemId)) {
                        st.getSeries().remove(Long.valueOf(itemId));
                    }
                }
            } else if(personId != -1 && itemId != -1) {
                if(Registry.settingsById.containsKey(personId)) {
                    SeriesIndex st = Registry.settingsById.get(personId);
                    if(st != null && st.getSeries().containsKey(itemId)) {
                        st.getSeries().remove(Long.valueOf(itemId));
                    }
                }
            } else if(personId != -1 && itemId == -1) {
                if(Registry.settingsById.containsKey(personId)) {
                    Registry.settingsById.remove(Long.valueOf(personId));
                }
            }
        }
    }

    /**
     * Entry ids serve as statistics keys, so this drops the cached record of every entry in the
     * list. Nothing happens when the list is not cached.
     */
    public static void removeEntriesFor(long tasklistId) {
        if(tasklistId != -1) {
            if(Registry.getLinesById().containsKey(tasklistId)) {
                List<Transaction2> tasklist = Registry.getLinesById().get(tasklistId);
                for(Transaction2 e : tasklist) {
                    removeMetric(e.getId(), -1L);
                }
            }
        }
    }

    /**
     * Only entry lists already cached are checked. The method returns true at the first entry that
     * DateUtils2.isDayMatchWithin matches against today with offset 0, the positive soon offset,
     * or the negated recent offset. A soon or recent setting of zero or less skips that check.
     */
    public static boolean hasRecentEntries() {
        StorageUtil.logPlainIfEnabled("BDL Start BD Check");
        Calendar now = Calendar.getInstance();
        for(Track tl : Registry.sources) {
            List<Transaction2> tasklist = null;
            if(tl != null && Registry.getLinesById().get(tl.getId()) != null) {
                tasklist = Registry.getLinesById().get(tl.getId());
            }
            if(tasklist != null) {
                for(Transaction2 e : tasklist) {
                    if(DateUtils2.isDayMatchWithin(e.getDate(), 0, now)) {
                        return true;
                    }
                    if(PreferenceSettings.BirthdaysSoonDays > 0 && DateUtils2.isDayMatchWithin(e.getDate(), PreferenceSettings.BirthdaysSoonDays, now)) {
                        return true;
                    }
                    if(PreferenceSettings.BirthdaysRecentlyDays > 0 && DateUtils2.isDayMatchWithin(e.getDate(), PreferenceSettings.BirthdaysRecentlyDays * -1, now)) {
                        return true;
                    }
                }
            }
        }
        StorageUtil.logPlainIfEnabled("BDL BD Check - None");
        return false;
    }

    public static void countActiveCategories() {
        // pageCount is recomputed from zero as the number of tags whose XStart is 1.
        Registry.pageCount = 0;
        for(AxisConfig t : Registry.tags) {
            if(t.getXStart() == 1) {
                Registry.pageCount++;
            }
        }
    }

    /**
     * For each group, items counts the tags matching the group, and subitems counts categories
     * under those tags that also match. rowCount is reset here, but lineCount and itemCount keep
     * values from earlier calls. Starting from zero, groups (2,3) then (4,0) give rowCount 4,
     * lineCount 3 and itemCount 5, so the sheet's height becomes 5 and its offsetX 3.
     */
    public static void computeGroupCounts(Track sheet, List<Price> groups) {
        Registry.rowCount = 0;
        for(Price g : groups) {
            int items = 0;
            int subitems = 0;
            for(AxisConfig t : Registry.tags) {
                if(UiUtils.matches(g.getId(), t)) {
                    for(AxisConfig tt : itemsByGroup(t.getId())) {
                        if(UiUtils.matches(g.getId(), tt)) {
                            subitems++;
                        }
                    }
                    items++;
                }
            }
            if(items > Registry.rowCount) {
                Registry.rowCount = items;
            }
            // This compares against rowCount as just updated for the current group.
            if((items + subitems) > (Registry.rowCount + Registry.lineCount)) {
                Registry.lineCount = subitems;
            }
            if((items + subitems) > Registry.itemCount) {
                Registry.itemCount = items + subitems;
            }
        }
        sheet.setHeight(Registry.itemCount);
        sheet.setOffsetX(Registry.lineCount);
    }

    public static Transaction2 findEntry(long tasklistId, long taskId) {
        Transaction2 result = null;
        List<Transaction2> entries = Registry.getLinesById().get(tasklistId);
        if(entries != null) {
            for(Transaction2 e : entries) {
                if(e.getId() == taskId) {
                    result = e;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Averages the value at index for the item across the entries of a cached list. The guard
     * returns 0 for a missing or empty list, an item id of -1, or an index outside 0..63. The sum
     * takes every entry with a series for the item, while the divisor counts those with a positive
     * flag or count at index. For x values 3.0 and 5.0, both flagged, the result is 4.0; NaN
     * results when none is counted.
     */
    public static double averageMetric(long tasklistId, long itemId, int index) {
        double value = 0;
        int subtotal = 0;
        List<Transaction2> entries = Registry.getLinesById().get(tasklistId);
        if(entries != null && entries.size() > 0 && itemId != -1 && index >= 0 && index <= 63) {
            for(Transaction2 e : entries) {
                Map<Long, SeriesEntry> metricsMap = CacheUtil.getMetricsMap(e.getId());
                if(metricsMap != null && metricsMap.containsKey(itemId)) {
                    DataSeries metrics = metricsMap.get(itemId).getData();
                    value += metrics.getXValues()[index];
                    if(metrics.getFlags()[index] > 0 || metrics.getCounts()[index] > 0) {
                        subtotal++;
                    }
                }
            }
            value = subtotal > 0 ? value / (double) subtotal : Double.NaN;
        }
        return value;
    }

    public static void resetSessionState() {
        for(Track sheet : Registry.sources) {
            // A width of 0 marks a source whose statistics are not loaded, so the next
            // loadSessionIfNeeded recomputes them.
            sheet.setWidth(0);
        }
    }

    /**
     * Builds copies of the visible tags whose id is set to the tag's mode. Callers therefore see
     * codes, not row ids.
     */
    public static List<NamedItem> buildItemList(long personId) {
        List<NamedItem> items = new ArrayList<NamedItem>();
        for(AxisConfig i : Registry.tags) {
            Offer a = CacheUtil.findRelation(personId, i.getId());
            if(UiUtils.matches(a, i)) {
                AxisConfig it = new AxisConfig();
                it.setId((long) i.getMode());
                it.setText(i.getText());
                it.setMode(i.getMode());
                items.add(it);
            }
        }
        return items;
    }

    /**
     * Returns true as soon as a tag visible for the owner has the given mode.
     */
    public static boolean hasItemWithType(long ownerId, int typeId) {
        boolean valid = false;
        for(AxisConfig i : Registry.tags) {
            Offer a = findRelation(ownerId, i.getId());
            if(UiUtils.matches(a, i)) {
                if(i.getMode() == typeId) {
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Returns 0 when the source is unknown or its entry list is not cached.
     */
    public static int countEntries(Long tasklistId) {
        int count = 0;
        Track tl = Registry.findSource(tasklistId);
        if(tl != null && Registry.getLinesById().get(tasklistId) != null) {
            count = Registry.getLinesById().get(tasklistId).size();
        }
        return count;
    }

    public static void ensureLoaded(Context ctx, Database db, long taskId) {
        // Each collection is loaded only while it is empty. Tags and categories are loaded
        // together, keyed on the tags alone.
        if(Registry.tags.size() == 0) {
            CacheUtil.loadTypeList(db);
            CacheUtil.loadItemList(db);
        }
        if(Registry.sources.size() == 0) {
            CacheUtil.initCaches(ctx, db);// getItems from every sheet
        }
        if(Registry.valuesById.size() == 0) {
            CacheUtil.loadDefinitions(db);
        }
        if(Registry.offers.size() == 0) {
            CacheUtil.loadRelations(db);
        }
        if(taskId != -1) {
            // Statistics for a source are loaded only when a real task id is given, and at most
            // once until resetSessionState clears the marker.
            CacheUtil.loadSessionIfNeeded(db, taskId);
        }
    }

    public static void loadSessionIfNeeded(Database db, long taskId) {
        Track sheet = Registry.findSource(taskId);
        // A width of 0 means the source's statistics are not loaded. Setting it to 1 afterwards
        // keeps later calls from recomputing them.
        if(sheet != null && sheet.getWidth() == 0) {
            // The selected term, when present, bounds the statistics by its start and end dates;
            // otherwise null dates are passed.
            if(Main.selectedTerm != null) {
                CacheUtil.refreshStatisticsFor(db, taskId, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
            } else {
                CacheUtil.refreshStatisticsFor(db, taskId, null, null);
            }
            sheet.setWidth(1);
        }
    }
}
