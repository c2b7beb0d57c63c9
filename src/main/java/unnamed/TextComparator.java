package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class for transactions by group name and category.
 *
 * This class compares two transactions by the collation order of their group names,
 * and by their categories when the group names are equal.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class TextComparator implements Comparator { 


  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareText( (Transaction2) o1 , (Transaction2) o2); 
  }
    
  /**
   * Method that compares two transactions using the Collator of the default locale.
   * A return value of 0 means that group names and categories are equal.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String) 
   */    
  public int compareText(Transaction2 t1, Transaction2 t2)   {
    
    // A Collator for the default locale is fetched on every call, so the order follows the locale
    // in effect when the comparison runs.
    Collator collator = Collator.getInstance();
    String code1 = t1.getCategory();
    String code2 = t2.getCategory();
    String name1 = t1.getGroupName();
    String name2 = t2.getGroupName();
    
    // Categories are used only when the group names are exactly equal. Names that differ but
    // collate as equal return 0 without checking categories. Both group names must be non-null.
    if (!name1.equals(name2)) return (collator.compare(name1, name2));
    else             return (collator.compare(code1, code2));        
  }
}
