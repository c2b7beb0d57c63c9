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
  public int compareIdentifiers(Transaction2 first, Transaction2 second)   {

    Collator collator = Collator.getInstance();
    // Currencies are upper-cased, so "usd" and "USD" count as equal and fall through to category.
    // A null currency throws here.
    String currency1 = first.getCurrency().toUpperCase();
    String currency2 = second.getCurrency().toUpperCase();
    String category1 = first.getCategory();
    String category2 = second.getCategory();
    String group1 =  first.getGroupName();
    String group2 =  second.getGroupName();

    // The empty-currency checks run only when the currencies differ. Two empty currencies go on to
    // category, then group name.
    if (!currency1.equals(currency2)) {
      if ( currency1.equals("")&&(!currency2.equals(""))) return 1;
      else if ( (!currency1.equals(""))&&(currency2.equals("")) ) return -1; //items without currency go to the bottom
      else                                                return (collator.compare(currency1, currency2));
    }

    else if (!category1.equals(category2)) return (collator.compare(category1, category2));
    else                           return (collator.compare(group1, group2));
  }
}
