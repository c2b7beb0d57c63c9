package unnamed;

import java.util.Comparator;

/**
 * Comparator class for cached metrics.
 *
 * This class compares transactions based on the cached metrics value looked up for the given progress criteria.
 * Transactions without cached metrics are treated as having the value -1.
 *
 * @see java.util.Comparator
 * @see DataCache
 */
public class ScoreComparator implements Comparator {

  /**
   * Supplies the timestamp passed to every cache lookup. It is set once by the constructor and
   * must not be null when comparing.
   */
  Progress criteria = null;

  /**
   * Method compares two passed transactions based on the value of their cached metrics.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareEntries( (Transaction2) o1 , (Transaction2) o2);
  }

  /**
   * Comparator constructor for the cached metrics comparator class.
   *
   * @param criteria - the progress criteria used to look up the cached metrics of each transaction.
   * @see unnamed.Progress
   */
  public ScoreComparator(Progress criteria) {

    this.criteria = criteria;
  }

  /**
   * Method that compares two transactions based on their cached metrics values.
   * The method first retrieves the cached metrics value for each of the two transactions,
   * then compares them based on which one is larger or smaller.
   * A return value of 0 means that the two transactions have equal values
   * A return value of 1 means that the first transaction is larger
   * A return value of -1 means that the second transaction is larger
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see unnamed.DataCache
   */
  public int compareEntries(Transaction2 entry1, Transaction2 entry2)   {

    // A transaction with no cached metrics keeps -1, so it compares lower than any transaction
    // whose cached value is above -1.
    double d0 =-1;
    double d1 =-1;

    if ((CacheUtil.findCachedMetrics(entry1.getId(), criteria.getUpdatedAt()) !=null) )
      d0 = CacheUtil.findCachedMetrics(entry1.getId(), criteria.getUpdatedAt()).getValue();
    if ((CacheUtil.findCachedMetrics(entry2.getId(), criteria.getUpdatedAt()) !=null) )
      d1 = CacheUtil.findCachedMetrics(entry2.getId(), criteria.getUpdatedAt()).getValue();

    // Only the sign of the difference is used. For example, 2.5 and 1.0 give 1.5 and a result of
    // 1.
    double value = d0 - d1;

    if(value > 0.0F) return 1;
    else if(value < 0.0F) return -1;
    return 0;
  }
}
