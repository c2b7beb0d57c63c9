package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator class for transactions by status and date.
 *
 * This class compares two transactions by their status and, for equal statuses, by their dates.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class DateComparator implements Comparator {
  
  /**
   * Method compares two dates passed in the form of two transaction objects.
   * The method needs to be matched with the Comparator interface so that it can be used to compare transaction objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareDates( (Transaction2)o1 , (Transaction2)o2);
  }
  
  /**
   * Method that compares two transactions by status first and then by date.
   * For equal statuses:
   * A return value of 0 means that the two dates are equal or both missing.
   * A return value of 1 means that the second date is older, or that only the first date is missing.
   * A return value of -1 means that the first date is older, or that only the second date is missing.
   * Transactions without a date are placed after those with a date.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   * @see java.util.Date#before(Date) 
   */  
  public int compareDates(Transaction2 t1, Transaction2 t2) {

    // This starting value is always overwritten by one of the branches below.
    int order = 1;
    Collator collator =              Collator.getInstance();
    int status1 =                   t1.getStatus();
    int status2 =                   t2.getStatus();
    // Either date may be null. A missing date orders after any present one, and two missing dates
    // compare as equal.
    Date date1 =                    t1.getDate();
    Date date2 =                    t2.getDate();
        
    // Status decides first, by numeric value, so a lower status always orders first. Dates are
    // checked only when the statuses are equal.
    if (status1 != status2) {      
      if (status1 > status2) order = 1;
      else                   order = -1;
    }
    else if (date1 == null && date2 != null) order = 1;
    else if (date1 != null && date2 == null) order = -1;
    else if (date2 != null && date1 != null && date2.before(date1))  order = 1;    
    else if (date1 != null && date2 != null && date1.before(date2))  order = -1;    
    else                                          order = 0;    
    return (order);    
  }    
}
