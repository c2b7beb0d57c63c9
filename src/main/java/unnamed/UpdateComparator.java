package unnamed;

import java.util.Comparator;

/**
 * Comparator class for transactions by highlight value.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */
public class UpdateComparator implements Comparator {  

  /**
   * Method compares two transactions passed as Objects.
   * The method needs to be matched with the Comparator interface so that it can be used to compare transactions objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareUpdates( (Transaction2) o1 , (Transaction2) o2);
  }
    
  /**
   * Method that compares two transactions based on their highlight values.
   * A return value of 0 means that the two values are equal.
   * A return value 1 means that the first value is larger.
   * A return value -1 means that the second value is larger.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   */
  
 public int compareUpdates(Transaction2 t1, Transaction2 t2)   {
   
   // Plain comparisons keep the result to exactly -1, 0 or 1. In an ascending sort, lower
   // highlight values order first.
   if(t1.getHighlight() > t2.getHighlight()) return 1;
   else if(t1.getHighlight() < t2.getHighlight()) return -1;
   return 0;
  }
}
