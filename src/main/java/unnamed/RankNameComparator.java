package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class for transactions by status, category and group name.
 *
 * This class compares two transactions by status, then by category and then by group name.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class RankNameComparator implements Comparator {

  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareRankName ((Transaction2)o1 , (Transaction2)o2);
  }

  /**
   * Method that compares two transactions by status, then by category and group name using the Collator of the default locale.
   * A return value of 0 means that statuses, categories and group names are equal.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String)  
   */
  public int compareRankName(Transaction2 o1, Transaction2 o2)   {

    // A Collator for the default locale is fetched per call. It orders categories first, then
    // group names, which is the reverse of RankComparator.
    Collator collator = Collator.getInstance();
    int status1=                   o1.getStatus();
    int status2=                   o2.getStatus();
    String code1 =                   o1.getCategory();
    String code2 =                   o2.getCategory();
    String name1 =                   o1.getGroupName();
    String name2 =                   o2.getGroupName();
        
    // Status is compared numerically before any text, so a lower status orders first whatever the
    // categories are. Categories and group names must be non-null.
    if (status1 != status2) {            
      if (status1 > status2) return 1;
      else                   return -1;
    }
    else if (!code1.equals(code2)) return (collator.compare(code1, code2));
    else                           return (collator.compare(name1, name2));        
  }    
}
