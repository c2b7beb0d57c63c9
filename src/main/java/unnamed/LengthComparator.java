package unnamed;

import java.util.Comparator;

/**
 * Comparator class for strings by length.
 *
 * Longer strings are ordered before shorter ones.
 *
 * @see java.lang.Object
 * @see java.util.Comparator
 */

public class LengthComparator implements Comparator {  

  /**
   * Method compares two strings passed as Objects.
   * The method needs to be matched with the Comparator interface so that it can be used to compare String objects.
   */
  @Override
  public int compare(Object o1, Object o2)   {
    return compareLengths( (String) o1 , (String) o2);
  }
    
  /**
   * Method that compares two strings by their lengths.
   * A return value of 0 means that the two strings are equal.
   * A return value of -1 means that the first string is longer.
   * A return value of 1 means that the second string is longer.
   * @see java.util.Arrays#sort(Object[], java.util.Comparator)
   */
  public int compareLengths(String name1, String name2)   {

    int order = 0;

    // The signs are inverted so that longer strings come first in an ascending sort. For example,
    // "abc" against "ab" gives -1. Equal lengths are ordered by content, so a sorted map keeps
    // different keys of one length apart.
    if(name1.length() > name2.length()) order = -1;
    else if(name1.length() < name2.length()) order = 1;
    else order = name1.compareTo(name2);

    return order;    
  }
}
