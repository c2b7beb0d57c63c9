package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class for prices according to text and time.
 *
 * This class compares two prices by their upper-cased texts, and by their times when the texts are equal.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class CodeNameComparator implements Comparator {

  /**
   * Method compares two passed Price objects.
   * The method needs to be matched with the Comparator interface so that it can be used to compare Price objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareCodeNames ( (Price) o1 , (Price) o2);
  }
  
  /**
   * Method that compares two Price objects using the Collator of the default locale.
   * A return value of 0 means that the two objects have equal texts and times.
   * A positive value means that the first object goes after the second one.
   * A negative value means that the first object goes before the second one.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.text.Collator#compare(String, String) 
   */    
  public int compareCodeNames(Price first, Price second)   {
    
    Collator collator = Collator.getInstance();
    // Texts are upper-cased before collation, so case alone never decides the order. A null text
    // throws here.
    String text1 = (first.getText()).toUpperCase();
    String text2 = second.getText().toUpperCase();
    // Times are compared by value. For example, 9 orders before 10.

    if (!text1.equals(text2)) return (collator.compare(text1, text2));
    else                         return (Long.valueOf(first.getTime()).compareTo(second.getTime()));        
  }    
}
