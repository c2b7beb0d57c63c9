package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class for transactions by tag.
 *
 * This class compares two transactions by their upper-cased tags, placing empty tags last,
 * then by category and then by group name.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class SecondaryNameComparator implements Comparator {

  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareSecondaryNames ( (Transaction2) o1 , (Transaction2) o2);
  }
    
  /**
   * Method that compares two transactions using the Collator of the default locale.
   * A return value of 0 means that tags, categories and group names are equal.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String)  
   */
  public int compareSecondaryNames(Transaction2 t1, Transaction2 t2)   {
    
    // A Collator for the default locale is fetched per call. It is used for tags, then categories,
    // then group names.
    Collator collator = Collator.getInstance();
    // Tags are upper-cased, so a difference in case alone never decides the order. A null tag
    // throws here.
    String name1 = t1.getTag().toUpperCase();
    String name2 = t2.getTag().toUpperCase();
    String code1 = t1.getCategory();
    String code2 = t2.getCategory();
    String tag1 = t1.getGroupName();
    String tag2 = t2.getGroupName();
    
    // The empty-tag checks run only when the tags differ. Two empty tags fall through to category,
    // then group name.
    if (!name1.equals(name2)) {            
      if ( name1.equals("")&&(!name2.equals(""))) return 1;
      else if ( (!name1.equals(""))&&(name2.equals("")) ) return -1; //records without a tag go to the bottom
      else                                                return (collator.compare(name1, name2));
    }
    
    else if (!code1.equals(code2)) return (collator.compare(code1, code2));
    else                           return (collator.compare(tag1, tag2));        
  }
}
