package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Series entries keyed by id, plus a last id that stays -1 until setLastId is called.
 */
public class SeriesIndex {

    // Series entries keyed by id
    private Map<Long, SeriesEntry> series = new HashMap<Long, SeriesEntry>();

    // Last id, initially -1
    long lastId = -1;

    /**
     * Returns the last id.
     *
     * @return The last id.
     */
    public long getLastId() {
        return lastId;
    }

    /**
     * Sets the last id.
     *
     * @param lastId The last id.
     */
    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    /**
     * Returns the Map of series entries.
     *
     * @return The Map of series entries.
     */
    public Map<Long, SeriesEntry> getSeries() {
        // Returns the live map; callers add and remove entries directly.
        return series;
    }

}
