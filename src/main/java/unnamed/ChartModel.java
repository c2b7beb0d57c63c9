/*
 * Holds the shared axis state for a chart: a time span in hours taken from Reading timestamps, a
 * value range taken from Transaction amounts, a direction flag, a selection index and the list of
 * series. Callers refresh the bounds with updateTimeRange and updateValueRange before reading
 * getTimeRange, getValueRange or isAscending. Each ChartSeries adds itself to the list returned by
 * getSeries when it is built, so the model owns that list.
 */
package unnamed;

import org.afree.data.Range;
import org.afree.data.xy.XYSeriesCollection;

import java.util.ArrayList;
import java.util.List;

public class ChartModel {
    private boolean ascending = true;
    private Range startBounds;
    private Range valueBounds;
    private long maxTime;
    private long minTime;
    private int selection;

    private XYSeriesCollection labels = new XYSeriesCollection();

    /**
     * Entries without an update time are skipped; if none have one, both bounds stay 0 and the
     * range becomes Range(0, 0).
     */
    public void updateTimeRange(List<Reading> entries)
    {
        long max = 0;
        long min = 0;

        for (Reading entry : entries) {

            if (entry.getUpdatedAt() != null)
            {
                // Time in hours
                long diff = entry.getUpdatedAt().getTime()/3600000L;

                max = diff > max ? diff : max;
                // A min of 0 doubles as "not yet set", so the first dated entry always replaces
                // it.
                min = diff < min || min == 0 ? diff : min;

            }

        }

        maxTime = max;
        minTime = min;

        // The time axis is relative and starts at 0, so hours 100 and 106 give Range(0, 6).
        startBounds = new Range(0, max - min);
    }

    public void updateValueRange(List<Transaction> entries)
    {
        // Max starts at 0 and min at 999, so if no entry qualifies, min stays above max and the
        // swap below yields Range(0, 999).
        Double max = 0d;
        Double min = 999d;

        if (entries.size() != 0)
            for (Transaction entry:entries) {
                // An amount of exactly 999 ends the scan, so entries after it are ignored; only
                // entries with a non-empty label move the bounds.
                if (entry.getAmount() != 999d) {
                    max = max < entry.getAmount() && entry.getLabel().length() > 0 ? entry.getAmount() : max;
                    min = min > entry.getAmount() && entry.getLabel().length() > 0 ? entry.getAmount() : min;
                }
                else
                    break;
            }
        else
        {
            // An empty list gets a fixed 0 to 100 value axis.
            max = 100d;
            min = 0d;
        }
        if (min > max)
            valueBounds = new Range(max, min);
        else
            valueBounds = new Range(min, max);

        // Ascending needs at least two entries with the first amount not above the second; an
        // empty or single-entry list gives false.
        if (entries.size() > 1 && !(entries.get(0).getAmount() > entries.get(1).getAmount()))
            ascending = true;
        else
            ascending = false;
    }

    public boolean isAscending() {
        return ascending;
    }

    public Range getTimeRange()
    {
        return startBounds;
    }

    public Range getValueRange()
    {
        return valueBounds;
    }

    public XYSeriesCollection getLabels()
    {
        return labels;
    }

    private List<ChartSeries> series = new ArrayList<ChartSeries>();

    public long getMinTime() {
        return minTime;
    }

    public List<ChartSeries> getSeries() {
        return series;
    }

    public long getMaxTime() {
        return maxTime;
    }

    /**
     * True only when the latest hour is after the earliest, e.g. 106 and 100; a single timestamp
     * gives false.
     */
    public boolean hasSpan()
    {
        return getMaxTime() - getMinTime() >0;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }
}
