package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class by currency    
 *      
 * This class compares two transactions by their upper-cased currencies, placing empty currencies last,
 * then by category and then by group name.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class IdentifierComparator implements Comparator {

  /**
   * Method compares two passed transactions.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Transaction2 objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareIdentifiers ((Transaction2)o1 , (Transaction2)o2);
  }

  /**
   * Method that compares two transactions using the Collator of the default locale.
   * A return value of 0 means that currencies, categories and group names are equal.
   * A positive value means that the first transaction goes after the second one.
   * A negative value means that the first transaction goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String)
   */
  public int compareIdentifiers(Transaction2 name1, Transaction2 name2)   {

    Collator collator = Collator.getInstance();
    // Currencies are upper-cased, so "usd" and "USD" count as equal and fall through to category.
    // A null currency throws here.
    String code1 = name1.getCurrency().toUpperCase();
    String code2 = name2.getCurrency().toUpperCase();
    String code3 = name1.getCategory();
    String code4 = name2.getCategory();
    String tag1 =  name1.getGroupName();
    String tag2 =  name2.getGroupName();

    // The empty-currency checks run only when the currencies differ. Two empty currencies go on to
    // category, then group name.
    if (!code1.equals(code2)) {
      if ( code1.equals("")&&(!code2.equals(""))) return 1;
      else if ( (!code1.equals(""))&&(code2.equals("")) ) return -1; //items without currency go to the bottom
      else                                                return (collator.compare(code1, code2));
    }

    else if (!code3.equals(code4)) return (collator.compare(code3, code4));
    else                           return (collator.compare(tag1, tag2));
  }
}
