package unnamed;

import java.util.Comparator;

/**
 * Comparator class for cached metrics.
 *
 * This class compares transactions based on one entry of their cached metrics values,
 * the entry being selected by the progress criteria.
 * Transactions without cached metrics are treated as having the value -1.
 *
 * @see java.util.Comparator
 * @see DataCache
 */
public class IndexedScoreComparator implements Comparator {

  /**
   * Supplies the timestamp for the cache lookups and, through getCount(), the index into each
   * cached values array.
   */
  Progress criteria = null;

  /**
   * Method compares two passed transactions based on the selected entry of their cached metrics values.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareIndexedScores( (Transaction2) o1 , (Transaction2) o2);
  }

  /**
   * Comparator constructor for the cached metrics comparator class that compares only the value
   * at the index given by the progress criteria.
   *
   * @param criteria - the progress criteria used to look up the cached metrics and to select the compared entry.
   * If its index is -1, all transactions get the value -1.
   * @see unnamed.Progress
   */
  public IndexedScoreComparator(Progress criteria) {

    this.criteria = criteria;
  }

  /**
   * Method that compares two transactions based on the selected entry of their cached metrics values.
   * A return value of 0 means that the values for the two transactions are equal
   * A return value of 1 means that the value for the first transaction is larger
   * A return value of -1 means that the value for the second transaction is larger
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see unnamed.DataCache
   */
  public int compareIndexedScores(Transaction2 entry1, Transaction2 entry2)   {

    double d0 =-1;
    double d1 =-1;

    // Without cached metrics or with an index of -1 the value stays -1.
    if ( ((CacheUtil.findCachedMetrics(entry1.getId(), criteria.getUpdatedAt()) !=null)&& (criteria.getCount() != -1)) )
     d0 = CacheUtil.findCachedMetrics(entry1.getId(), criteria.getUpdatedAt()).getValues()[criteria.getCount()];
    // When the index is not -1, it must lie within every cached values array, or the lookup throws
    // ArrayIndexOutOfBoundsException.
    if ( ((CacheUtil.findCachedMetrics(entry2.getId(), criteria.getUpdatedAt()) !=null)&& (criteria.getCount() != -1)) )
     d1 = CacheUtil.findCachedMetrics(entry2.getId(), criteria.getUpdatedAt()).getValues()[criteria.getCount()];

    // The values are compared directly rather than subtracted. For example, 3.0 against a missing
    // entry (-1) returns 1. A NaN value compares as equal to everything.
    if(d0 > d1) return 1;
    else if(d0 < d1) return -1;
    return 0;

  }
}
