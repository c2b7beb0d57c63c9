/*
 * Static store shared across the process. It holds lists of tracks, axis configs and offers, maps
 * keyed by id, four counters and a list of pending ids. None of its methods are synchronized, and
 * its collections are plain ArrayList and HashMap instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Registry
{
  public static List<Track> sources = new ArrayList();
  public static List<AxisConfig> tags = new ArrayList();
  public static List<AxisConfig> categories = new ArrayList();
  /**
   * Private, and read through getLinesById, which recreates it if it is null.
   */
  private static Map<Long, List<Transaction2>> linesById = new HashMap();
  public static Map<Long, Price> valuesById = new HashMap();
  public static List<Offer> offers = new ArrayList();
  public static int pageCount = 0;
  public static int rowCount = 0;
  public static int lineCount = 0;
  public static int itemCount = 0;
  public static Map<Long, List<NamedItem>> itemsById = new HashMap();
  public static List<Long> pendingIds = new ArrayList();
  public static Map<Long, SeriesIndex> settingsById;

  static
  {
    settingsById = new HashMap();
  }

  // Replaces the last source with the same id, otherwise appends it.
  public static void putSource(Track source)
  {
    // A null source is ignored. The loop scans the whole list even after a match.
    if (source != null)
    {
      // i stays -1 unless a track with the same id is found.
      int i = -1;
      Iterator iterator = sources.iterator();
      while (iterator.hasNext())
      {
        Track track = (Track)iterator.next();
        int j = i;
        if (track.getId() == source.getId())
          j = sources.indexOf(track);
        i = j;
      }
      if (i > -1)
        sources.set(i, source);
      else
        sources.add(source);
    }
  }

  /**
   * Returns the first track with the given id, or null if none matches.
   */
  public static Track findSource(long id)
  {
    Iterator iterator = sources.iterator();
    while (iterator.hasNext())
    {
      Track track = (Track)iterator.next();
      if (track.getId() == id)
        return track;
    }
    return null;
  }

  /**
   * Same scan as findSource, but returns the track's text, or an empty string when no track
   * matches.
   */
  public static String getSourceName(long id)
  {
    Iterator iterator = sources.iterator();
    while (iterator.hasNext())
    {
      Track track = (Track)iterator.next();
      if (track.getId() == id)
        return track.getText();
    }
    return "";
  }

  /**
   * Ignores null and ids already present, so each id is held once. The contains check makes each
   * add linear in the list size.
   */
  public static void addPendingId(Long id)
  {
    if ((id != null) && (!pendingIds.contains(id)))
      pendingIds.add(id);
  }

  public static void clearPendingIds()
  {
    pendingIds.clear();
  }

  public static Map<Long, List<Transaction2>> getLinesById()
  {
    if (linesById == null)
      linesById = new HashMap();
    return linesById;
  }
}
