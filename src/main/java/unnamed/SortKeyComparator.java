package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class for transactions according to their description.
 *
 * This class compares two transactions by their upper-cased descriptions, placing empty descriptions last,
 * then by category and then by group name.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class SortKeyComparator implements Comparator {
    
  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareSortKeys( (Transaction2)o1 , (Transaction2)o2);
  }
  
  /**
   * Method that compares two transactions using the Collator of the default locale.
   * A return value of 0 means that descriptions, categories and group names are equal.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String) 
   */    
  public int compareSortKeys(Transaction2 t1, Transaction2 t2)   {
    
    int result;
    Collator collator = Collator.getInstance();
    // Descriptions are upper-cased, so a difference in case alone never decides the order. A null
    // description throws here.
    String name1 = t1.getDescription().toUpperCase();
    String name2 = t2.getDescription().toUpperCase();
    String code1 = t1.getCategory();
    String code2 = t2.getCategory();
    String tag1 = t1.getGroupName();
    String tag2 = t2.getGroupName();
    
    // The empty-description checks run only when the descriptions differ. Two empty descriptions
    // fall through to category, then group name.
    if (!name1.equals(name2)) {            
      // An empty description goes after any non-empty one, whatever the collator would return.
      if ( name1.equals("")&&(!name2.equals(""))) result= 1;
      else if ( (!name1.equals(""))&&(name2.equals("")) ) result= -1;
      else result =  collator.compare(name1, name2);
    }
    
    else if (!code1.equals(code2)) result =  (collator.compare(code1, code2));
    else result =  (collator.compare(tag1, tag2));    
    
    return result;
  }
}
