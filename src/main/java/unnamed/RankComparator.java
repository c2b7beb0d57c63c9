package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class for transactions.    
 *      
 * This class compares two transactions by status, then by group name and then by category.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */

public class RankComparator implements Comparator { 

  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare transaction objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareRank ( (Transaction2) o1 , (Transaction2) o2);
  }
    
  /**
   * Method that compares two transactions by status, then by group name and category using the Collator of the default locale.
   * A return value of 0 means that the two transactions have equal statuses, group names and categories.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * 
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String)  
   */
  public int compareRank(Transaction2 t1, Transaction2 t2)   {
    
    // A Collator for the default locale is fetched per call. It orders group names first, then
    // categories, which is the reverse of RankNameComparator.
    Collator collator = Collator.getInstance();
    int status1=                   t1.getStatus();
    int status2=                   t2.getStatus();
    String code1 =                   t1.getCategory();
    String code2 =                   t2.getCategory();
    String name1 =                   t1.getGroupName();
    String name2 =                   t2.getGroupName();
        
    // Status is compared numerically before any text, so a lower status orders first whatever the
    // names are. Group names and categories must be non-null.
    if (status1 != status2) {            
      if (status1 > status2) return 1;
      else                   return -1;
    }
    else if (!name1.equals(name2)) return (collator.compare(name1, name2));
    else                           return (collator.compare(code1, code2));        
  }
}
