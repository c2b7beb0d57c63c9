package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders transactions by category, then by group name, with no status step. Both fields must be
 * non-null.
 */
public class NameCodeComparator implements Comparator {

  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareNameCode ((Transaction2)o1 , (Transaction2)o2);
  }

  /**
   * Method that compares two transactions by category and then by group name using the Collator of the default locale.
   * A return value of 0 means that categories and group names are equal.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String)  
   */
  public int compareNameCode(Transaction2 o1, Transaction2 o2)   {

    Collator collator = Collator.getInstance();
    String code1 =                   o1.getCategory();
    String code2 =                   o2.getCategory();
    String name1 =                   o1.getGroupName();
    String name2 =                   o2.getGroupName();

    // Group names are used only when the categories are exactly equal. Categories that differ but
    // collate as equal return 0.
    if (!code1.equals(code2)) return (collator.compare(code1, code2));
    else                           return (collator.compare(name1, name2));
  }
}
