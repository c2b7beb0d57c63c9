/*
 * In-memory LRU cache of bitmaps keyed by string, budgeted at one eighth of the VM's maximum heap
 * and measured in kilobytes. Each put, get and remove also writes cache statistics to the debug
 * log.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // Example: a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8; // Verwende 1/8 des zur Verfügung stehenden Speichers für diesen Memory Cache.
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return entrySize(key, bitmap);
            }

            protected int entrySize(String key, Bitmap bitmap) {
                // Die Cachegröße wird in KiloByte gemessen
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * An existing entry wins and the new bitmap is ignored. The lookup through getBitmap counts a
     * miss on a new key and refreshes recency on an old one.
     */
    public void cacheBitmap(String key, Bitmap photo) {
        Bitmap old = getBitmap(key);
        if (old == null) {
            cache.put(key, photo);
        }
        logStats();
    }

    public void removeBitmap(String key) {
        cache.remove(key);
        logStats();
    }

    public Bitmap getBitmap(String key) {
        logStats();
        return cache.get(key);
    }

    private void logStats() {
        // snapshot().size() is the number of entries, while size() is their total in KB.
        DebugLog.logMessage("PhotoCache - " + " Size: " + cache.snapshot().size() + "  " + cache.size() + "  MissCount: " + cache.missCount());
    }
}
